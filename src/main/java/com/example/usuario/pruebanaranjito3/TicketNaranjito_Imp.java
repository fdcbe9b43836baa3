/*
 * Holds one tax entry as three doubles with getters and setters. The no-arg constructor leaves all
 * three at 0.0, and totalImpuesto is stored as given rather than derived from iva and
 * baseImponible, so the caller keeps them consistent.
 */
package com.example.usuario.pruebanaranjito3;

public class TicketNaranjito_Imp {
    private double iva;
    private double baseImponible;
    private double totalImpuesto;

    public TicketNaranjito_Imp(double iva, double baseImponible, double totalImpuesto){
        this.iva = iva;
        this.baseImponible = baseImponible;
        this.totalImpuesto = totalImpuesto;

    }
    public TicketNaranjito_Imp() {
    }

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public double getBaseImponible() {
        return baseImponible;
    }

    public void setBaseImponible(double baseImponible) {
        this.baseImponible = baseImponible;
    }

    public double getTotalImpuesto() { return totalImpuesto; }

    public void setTotalImpuesto(double totalImpuesto) {
        this.totalImpuesto = totalImpuesto;
    }

}

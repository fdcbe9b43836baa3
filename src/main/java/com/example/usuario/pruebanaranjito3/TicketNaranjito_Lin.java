/*
 * Holds a ticket line whose total is supplied by the caller rather than computed, so the setters
 * can leave it out of step with units and unit price.
 */
package com.example.usuario.pruebanaranjito3;

/**
 * One line of a ticket: units, article, unit price and line total.
 */
public class TicketNaranjito_Lin {
    private int unidades;
    private String articulo;
    private double precioUnitario;
    /**
     * Not derived from unidades and precioUnitario: for 3 units at 1.50 the caller must pass 4.50
     * itself. The unit price can be set here but has no getter.
     */
    private double precioTotal;

    public TicketNaranjito_Lin(int unidades, String articulo, double precioUnitario, double precioTotal) {
        this.unidades = unidades;
        this.articulo = articulo;
        this.precioUnitario = precioUnitario;
        this.precioTotal = precioTotal;
    }

    public int getUnidades() {
        return unidades;
    }

    public void setUnidades(int unidades) {
        this.unidades = unidades;
    }

    public String getArticulo() {
        return articulo;
    }

    public void setArticulo(String articulo) {
        this.articulo = articulo;
    }

    public void setPrecioUnitario(double precioUnitario) {
        this.precioUnitario = precioUnitario;
    }

    public double getPrecioTotal() {
        return precioTotal;
    }

    public void setPrecioTotal(double precioTotal) {
        this.precioTotal = precioTotal;
    }
}

/*
 * Carries the seven header texts of a ticket. They are set once in the constructor and only read
 * afterwards, since the class offers no setters.
 */
package com.example.usuario.pruebanaranjito3;

/**
 * The licensee's business data printed in the ticket header.
 */
public class Licencia {
    private String nomFiscal;
    private String nomComercial;
    private String direccion;
    private String cp;
    private String localidad;
    private String telefono;
    private String cif;

    /**
     * All seven parameters are Strings, so swapping two (say cp and localidad) still compiles.
     * Keep the order fiscal name, trade name, address, postcode, locality, phone, CIF.
     */
    public Licencia(String nomFiscal, String nomComercial, String direccion, String cp, String localidad,
                    String telefono, String cif) {
        this.nomFiscal = nomFiscal;
        this.nomComercial = nomComercial;
        this.direccion = direccion;
        this.cp = cp;
        this.localidad = localidad;
        this.telefono = telefono;
        this.cif = cif;
    }

    public String getNomFiscal() {
        return nomFiscal;
    }

    public String getNomComercial() {
        return nomComercial;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getCp() {
        return cp;
    }

    public String getLocalidad() {
        return localidad;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getCif() {
        return cif;
    }
}

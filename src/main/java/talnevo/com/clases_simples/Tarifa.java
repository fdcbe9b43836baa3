/*
 * Pairs a tariff id with a float price as a Serializable value; the no-argument constructor leaves
 * both at zero for later setters.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;

public class Tarifa implements Serializable {

    private static final long serialVersionUID = 1L;

    private int idTarifa;
    private float precio;

    public Tarifa(){

    }

    public Tarifa(int idTarifa, float precio) {
        this.idTarifa = idTarifa;
        this.precio = precio;
    }

    public int getIdTarifa() {
        return idTarifa;
    }

    public void setIdTarifa(int idTarifa) {
        this.idTarifa = idTarifa;
    }

    public float getPrecio() {
        return precio;
    }

    public void setPrecio(float precio) {
        this.precio = precio;
    }



}

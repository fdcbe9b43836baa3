/*
 * Holds the live state of one table: its id, diners, current ticket, two amounts and a state code.
 * Both id constructors start the code at "L", while the empty constructor leaves it null. The text
 * setters parse their input and ignore empty strings, so a blank field keeps the previous value.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;

public class MesaEstado implements Serializable {
	
	// constructor vacio
	public MesaEstado() {
	}

	private int idMesa, comensales, ticketActual;
	private double cantidadPorCobrar;
	private float importe;
	private String estado;
	
	// constructor que recibe el idMesa
	public MesaEstado(int idMesa) {
		this.idMesa = idMesa;
		this.estado = "L";
	}

	
	// constructor que recibe el idMesa como un string
	public MesaEstado(String idMesa) {
		// An empty id keeps idMesa at 0, but estado is still set to "L".
		if (!idMesa.equals(""))
			this.idMesa = Integer.parseInt(idMesa);
		this.estado = "L";
	}

	public double getCantidadPorCobrar() {
		return cantidadPorCobrar;
	}

	public int getComensales() {
		return comensales;
	}

	public String getEstado() {
		return estado;
	}

	public int getIdMesa() {
		return idMesa;
	}

	public float getImporte() {
		return importe;
	}

	public int getTicketActual() {
		return ticketActual;
	}

	
	public void setCantidadPorCobrar(double cantidadPorCobrar) {
		this.cantidadPorCobrar = cantidadPorCobrar;
	}

	
	public void setComensales(String comensales) {
		if (!comensales.equals(""))
			this.comensales = Integer.parseInt(comensales);
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public void setIdMesa(String idMesa) {
		if (!idMesa.equals(""))
			this.idMesa = Integer.parseInt(idMesa);
	}

	public void setImporte(float importe) {
		this.importe = importe;
	}

	public void setTicketActual(String ticketActual) {
		// Unlike the other text setters, this one also accepts null and leaves ticketActual
		// unchanged.
		if (ticketActual == null) return;
        if (!ticketActual.equals(""))
			this.ticketActual = Integer.parseInt(ticketActual);
	}

	private static final long serialVersionUID = 1L;

}

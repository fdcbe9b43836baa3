/*
 * Holds one extra added to an article on a ticket line: the article and extra ids, the line id, a
 * description, the origin installation, a price and a quantity. Each constructor sets cantidad to
 * 0, so a new extra counts nothing until setCantidad is called. idLinTicket stays 0 until
 * setIdLinTicket is called.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;

public class TB_Ticket_Lin_Art_Extra implements Serializable {
	// constructor vacio
	public TB_Ticket_Lin_Art_Extra() {
		cantidad = 0;
	}
	
	// constructor que recibe el idArticulo
	public TB_Ticket_Lin_Art_Extra(int idArticulo) {
		this.idArticulo = idArticulo;
		cantidad = 0;
	}
	
	// constructor que recibe el idArticulo, la descripcion, idArticuloExtra,
	// la instalacion y el precio
	public TB_Ticket_Lin_Art_Extra(int idArticulo, String descripcion,
					int idArticuloExtra, String instalacionOrigen,
					float precio) {
		this.idArticulo = idArticulo;
		this.descripcion = descripcion;
		this.idArticuloExtra = idArticuloExtra;
		this.instalacionOrigen = instalacionOrigen;
		this.precio = precio;
		// The quantity is reset even when a price is given, so a priced extra still starts at zero
		// units.
		cantidad = 0;
	}

	private static final long serialVersionUID = 1L;
	// atributos de la clase
	private String descripcion, instalacionOrigen;
	private int idArticulo, idArticuloExtra, idLinTicket;
	/**
	 * Quantity and price are floats and are stored exactly as given, with no rounding or range
	 * check.
	 */
	private float cantidad, precio;
	
	
	public float getCantidad() {
		return cantidad;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public int getIdArticulo() {
		return idArticulo;
	}

	public int getIdArticuloExtra() {
		return idArticuloExtra;
	}

	public String getInstalacionOrigen() {
		return instalacionOrigen;
	}

	public float getPrecio() {
		return precio;
	}

	public void setCantidad(float cantidad) {
		this.cantidad = cantidad;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}

	public void setIdArticuloExtra(int idArticuloExtra) {
		this.idArticuloExtra = idArticuloExtra;
	}

	public void setInstalacionOrigen(String instalacionOrigen) {
		this.instalacionOrigen = instalacionOrigen;
	}

	public void setPrecio(float precio) {
		this.precio = precio;
	}

	public int getIdLinTicket() {
		return idLinTicket;
	}

	/**
	 * No constructor takes the line id; only this setter fills it.
	 */
	public void setIdLinTicket(int idLinTicket) {
		this.idLinTicket = idLinTicket;
	}
}

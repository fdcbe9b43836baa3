/*
 * Holds one payment method as a serializable value: a numeric id, a description and five boolean
 * flags, all false until set. The id can be given as an int or as text, and text is parsed with
 * Integer.parseInt.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;

public class FormaPago implements Serializable {
	
	// constructor vacio
	public FormaPago() {
	}
	
	// constructor que recibe el idFormaPago
	public FormaPago(int idFormaPago) {
		this.idFormaPago = idFormaPago;
	}
	
	// constructor que recibe el idFormaPago
	public FormaPago(String idFormaPago) {
		// There is no empty check here, so an empty or non-numeric string throws
		// NumberFormatException, unlike the text form of setIdFormaPago.
		this.idFormaPago = Integer.parseInt(idFormaPago);
	}

	private static final long serialVersionUID = 1L;
	private int idFormaPago;
	private String descripcion;
	private boolean tipoItos, gloppay, datafono, isDojo, isHonei;

	public String getDescripcion() {
		return descripcion;
	}
	
	public int getIdFormaPago() {
		return idFormaPago;
	}
	
	public boolean isTipoItos() {
		return tipoItos;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public void setIdFormaPago(int idFormaPago) {
		this.idFormaPago = idFormaPago;
	}

	public void setIdFormaPago(String idFormaPago) {
		// An empty string leaves the current id unchanged, so "" keeps 0 after the empty
		// constructor while "7" sets 7; non-numeric text still throws NumberFormatException.
		if (!idFormaPago.equals("")) {
			this.idFormaPago = Integer.parseInt(idFormaPago);
		}
	}
	
	public void setTipoItos(boolean tipoItos) {
		this.tipoItos = tipoItos;
	}

	public boolean isGloppay() {
		return gloppay;
	}

	public void setGloppay(boolean gloppay) {
		this.gloppay = gloppay;
	}

	public boolean isDatafono() {
		return datafono;
	}

	public void setDatafono(boolean datafono) {
		this.datafono = datafono;
	}

	public boolean isDojo() {
		return isDojo;
	}

	public void setDojo(boolean dojo) {
		isDojo = dojo;
	}

	public boolean isHonei() {
		return isHonei;
	}

	public void setHonei(boolean honei) {
		isHonei = honei;
	}
}

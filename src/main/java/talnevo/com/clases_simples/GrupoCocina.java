/*
 * Holds one kitchen group as a serializable value: id, abbreviation, description and an ordering
 * number. The id can be set from an int or parsed from text.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;

public class GrupoCocina implements Serializable {
	// constructor vacio
	public GrupoCocina() {
	}
	// constructor que recibe el idGrupoCocina
	public GrupoCocina(int idGrupoCoc) {
	    this.idGrupoCocina = idGrupoCoc;
	}
	// constructor que recibe el idGrupoCocina
	public GrupoCocina(String idGrupoCoc) {
		// Parses without an empty check, so "" or non-numeric text throws NumberFormatException.
		this.idGrupoCocina = Integer.parseInt(idGrupoCoc);
	}

	private static final long serialVersionUID = 1L;
	private int idGrupoCocina;
	private String abreviatura, descripcion;
	private int orden;

	public String getAbreviatura() {
		return abreviatura;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public int getIdGrupoCocina() {
		return idGrupoCocina;
	}

	public int getOrden() {
		return orden;
	}

	public void setAbreviatura(String abreviatura) {
		this.abreviatura = abreviatura;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public void setIdFormaPago(String idFormaPago) {
		// Writes idGrupoCocina from the parsed text. An empty string leaves it unchanged, and
		// non-numeric text throws NumberFormatException.
		if (!idFormaPago.equals("")) {
			this.idGrupoCocina = Integer.parseInt(idFormaPago);
		}
	}

	public void setIdGrupoCocina(int idGrupoCocina) {
		this.idGrupoCocina = idGrupoCocina;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}
	
}

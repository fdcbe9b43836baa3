/*
 * Holds one article record: ids for article, kitchen group, format and salon, two texts, a
 * quantity, a price and a per-diner flag, and is Serializable. Id setters take text and parse it,
 * the flag setter reads "1" as true, and the quantity setter rounds to two decimals.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;

public class ArticuloAutomatico implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private int idArticulo;
	private int idGrupoCocina;
	private int idFormato;
	private int idSalon;
	private String nombreArticulo;
	private String descripcionCocina;
	private float cantidad;
	private float precio;
	private boolean porComensal;

	public ArticuloAutomatico() {

	}
	
	public ArticuloAutomatico(int id) {
		this.idArticulo = id;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on empty or non-numeric text, unlike
	 * setIdArticulo, which skips empty text.
	 */
	public ArticuloAutomatico(String id) {
		this.idArticulo = Integer.parseInt(id);
	}

	public float getCantidad() {
		return cantidad;
	}

	public String getDescripcionCocina() {
		return descripcionCocina;
	}

	public int getIdArticulo() {
		return idArticulo;
	}

	public int getIdFormato() {
		return idFormato;
	}

	public int getIdGrupoCocina() {
		return idGrupoCocina;
	}
	
	public int getIdSalon() {
		return idSalon;
	}

	public String getNombreArticulo() {
		return nombreArticulo;
	}

	public float getPrecio() {
		return precio;
	}

	public boolean isPorComensal() {
		return porComensal;
	}

	public void setCantidad(float cantidad) {
		// Rounds to two decimals, with ties going to the even neighbour: 3.456 becomes 345.6, then
		// 346, then 3.46; 0.125 becomes 12.5, which rint takes to 12, giving 0.12.
		this.cantidad =  (float)(Math.rint(cantidad * 100)/100);
	}

	public void setDescripcionCocina(String descripcionCocina) {
		this.descripcionCocina = descripcionCocina;
	}

	public void setIdArticulo(String idArticulo) {
		// Empty text keeps the previous id. Null throws NullPointerException and non-numeric text
		// throws NumberFormatException; the other id setters below behave the same way.
		if (!idArticulo.equals("")) {
			this.idArticulo = Integer.parseInt(idArticulo);
		}
	}

	public void setIdFormato(String idFormato) {
		if (!idFormato.equals("")) {
			this.idFormato = Integer.parseInt(idFormato);
		}
	}

	public void setIdGrupoCocina(String idGrupoCocina) {
		if (!idGrupoCocina.equals("")) {
			this.idGrupoCocina = Integer.parseInt(idGrupoCocina);
		}
	}
	
	public void setIdSalon(String idSalon) {
		if (!idSalon.equals("")) {
			this.idSalon = Integer.parseInt(idSalon);
		}
	}

	public void setNombreArticulo(String nombreArticulo) {
		this.nombreArticulo = nombreArticulo;
	}

	public void setPorComensal(String porComensal) {
		if (!porComensal.equals("")) {
			// Only the exact text "1" gives true; any other non-empty text, such as "true", gives
			// false.
			this.porComensal = porComensal.equals("1");
		} else {
			this.porComensal = false;
		}
	}

	public void setPrecio(float precio) {
		this.precio = precio;
	}

}

package talnevo.com.clases_simples;

import java.io.Serializable;

/**
 * Language as an id and description pair. Neither field is checked.
 */
public class Idioma implements Serializable {
	
	// constructor vacio
	public Idioma() {
	}
	
	// constructor que recibe el idIdioma
	public Idioma(int idIdioma) {
		this.idIdioma = idIdioma;
	}
	
	// constructor que recibe el idIdioma y la descripcion
	public Idioma(int idIdioma, String descripcion) {
		this.idIdioma = idIdioma;
		this.descripcion = descripcion;
	}

	private static final long serialVersionUID = 1L;
	private int idIdioma;
	private String descripcion;

	public String getDescripcion() {
		return descripcion;
	}
	
	public int getIdIdioma() {
		return idIdioma;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public void setIdIdioma(int idIdioma) {
		this.idIdioma = idIdioma;
	}
}

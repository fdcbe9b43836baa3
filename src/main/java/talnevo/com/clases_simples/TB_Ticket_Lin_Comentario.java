/*
 * Holds a comment attached to an article on a ticket line: the article id, the comment group id
 * and name, the comment id and text, and the origin installation. Constructors fill only the
 * single values, and the two string arrays stay null until their setters run. The ids can be set
 * from ints or from text, and the text forms ignore empty strings.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;

public class TB_Ticket_Lin_Comentario implements Serializable {
	// constructor vacio
	public TB_Ticket_Lin_Comentario() {
	}
	
	// constructor que recibe el idArticulo
	public TB_Ticket_Lin_Comentario(int idArticulo) {
		this.idArticulo = idArticulo;
	}
	
	// constructor que recibe el idArticulo, el idGrupoComentario, su nombre,
	// el idComentario, el comentario y la instalacion
	public TB_Ticket_Lin_Comentario(int idArticulo, int idGrupoComentario,
									String nombreGrupoComentario, int idComentario,
									String comentario, String instalacionOrigen) {
		this.idArticulo = idArticulo;
		this.idGrupoComentario = idGrupoComentario;
		this.nombreGrupoComentario = nombreGrupoComentario;
		this.idComentario = idComentario;
		this.comentario = comentario;
		this.instalacionOrigen = instalacionOrigen;
	}

	private static final long serialVersionUID = 1L;
	// atributos de la clase
	private String comentario, instalacionOrigen, nombreGrupoComentario;
	/**
	 * No constructor fills these, so both are null on a new object until setComentarioArray or
	 * setGrupoArray runs.
	 */
	private String[] comentarioArray, grupoArray;
    private int idArticulo, idComentario, idGrupoComentario;
	
	public String getComentario() {
		return comentario;
	}
	
	public String[] getComentarioArray() {
		// Returns the stored array itself, so changing its elements changes this object's content.
		return comentarioArray;
	}

	public String[] getGrupoArray() {
		return grupoArray;
	}

	public int getIdArticulo() {
		return idArticulo;
	}

	public int getIdComentario() {
		return idComentario;
	}

	public int getIdGrupoComentario() {
		return idGrupoComentario;
	}
	
	public String getInstalacionOrigen() {
		return instalacionOrigen;
	}

	public String getNombreGrupoComentario() {
		return nombreGrupoComentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	
	public void setComentarioArray(String[] comentarioArray) {
		// Keeps the array reference that is passed in, not a copy.
		this.comentarioArray = comentarioArray;
	}

	public void setGrupoArray(String[] grupoArray) {
		this.grupoArray = grupoArray;
	}
	
	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}

	public void setIdComentario(int idComentario) {
		this.idComentario = idComentario;
	}
	
	public void setIdComentario(String idComentario) {
		// An empty string keeps the previous idComentario, and non-numeric text throws
		// NumberFormatException.
		if (!idComentario.equals(""))
			this.idComentario =  Integer.parseInt(idComentario);
	}

	public void setIdGrupoComentario(int idGrupoComentario) {
		this.idGrupoComentario = idGrupoComentario;
	}
	
	public void setIdGrupoComentario(String idGrupoComentario) {
		// Follows the same rule as the text form of setIdComentario: "" keeps the value and "12"
		// sets 12.
		if (!idGrupoComentario.equals(""))
			this.idGrupoComentario =  Integer.parseInt(idGrupoComentario);
	}

	public void setInstalacionOrigen(String instalacionOrigen) {
		this.instalacionOrigen = instalacionOrigen;
	}

	public void setNombreGrupoComentario(String nombreGrupoComentario) {
		this.nombreGrupoComentario = nombreGrupoComentario;
	}
}

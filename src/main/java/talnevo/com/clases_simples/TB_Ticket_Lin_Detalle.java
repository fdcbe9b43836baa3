/*
 * Holds one detail row of a ticket line: the article and format ids, descriptions for the ticket
 * and for the kitchen, an amount, units, the origin installation and a numeric state. The full
 * constructor sets every field except estado, which stays 0 until setEstado parses it from text.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;

public class TB_Ticket_Lin_Detalle implements Serializable {

	// constructor vacio
	public TB_Ticket_Lin_Detalle() {
	}
	
	// constructor que recibe los atributos de la clase salvo el estado
	public TB_Ticket_Lin_Detalle(	String descripcion, String descripcionCocina,
					int idArticulo, int idArticuloFormato, int idLinTicketDet,
					float importe, String instalacionOrigen, float unidades) {
		this.descripcion = descripcion;
		this.descripcionCocina = descripcionCocina;
		this.idArticulo = idArticulo;
		this.idArticuloFormato = idArticuloFormato;
		this.idLinTicketDet = idLinTicketDet;
		this.importe = importe;
		this.instalacionOrigen = instalacionOrigen;
		// The constructor stores units as given; only setUnidades rounds them.
		this.unidades = unidades;
	}
	
	private static final long serialVersionUID = 1L;
	private String descripcion, descripcionCocina, instalacionOrigen;
	private int estado, idArticulo, idArticuloFormato, idLinTicketDet;
	private float importe, unidades;
	
	public String getDescripcion() {
		return descripcion;
	}

	public String getDescripcionCocina() {
		return descripcionCocina;
	}

	public int getEstado() {
		return estado;
	}
	
	public int getIdArticulo() {
		return idArticulo;
	}

	public int getIdArticuloFormato() {
		return idArticuloFormato;
	}

	public int getIdLinTicketDet() {
		return idLinTicketDet;
	}
	
	public float getImporte() {
		return importe;
	}
	
	public String getInstalacionOrigen() {
		return instalacionOrigen;
	}
	
	public float getUnidades() {
		return unidades;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setDescripcionCocina(String descripcionCocina) {
		this.descripcionCocina = descripcionCocina;
	}

	public void setEstado(String estado) {
		// There is no empty check, so "" or non-numeric text throws NumberFormatException.
		this.estado = Integer.parseInt(estado);
	}

	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}
	
	public void setIdArticuloFormato(int idArticuloFormato) {
		this.idArticuloFormato = idArticuloFormato;
	}

	public void setIdLinTicketDet(int idLinTicketDet) {
		this.idLinTicketDet = idLinTicketDet;
	}
	
	public void setImporte(float importe) {
		this.importe = importe;
	}

	public void setInstalacionOrigen(String instalacionOrigen) {
		this.instalacionOrigen = instalacionOrigen;
	}

	// redondea a dos decimales
	public void setUnidades(float unidades) {
		// Scales by 100, rounds with Math.rint and scales back, so 1.256 becomes 125.6, then 126,
		// then 1.26. Exact halves go to the even neighbour, so 0.125 becomes 12.5, then 12, then
		// 0.12.
		this.unidades = (float) (Math.rint(unidades*100)/100);
	}

	@Override
	public String toString() {
		// Lists descripcion, the ids, importe and unidades; descripcionCocina, instalacionOrigen
		// and estado are left out.
		return "TB_Ticket_Lin_Detalle{" +
				"descripcion='" + descripcion + '\'' +
				", idArticulo=" + idArticulo +
				", idArticuloFormato=" + idArticuloFormato +
				", idLinTicketDet=" + idLinTicketDet +
				", importe=" + importe +
				", unidades=" + unidades +
				'}';
	}
}

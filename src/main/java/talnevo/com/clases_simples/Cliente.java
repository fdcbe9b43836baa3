package talnevo.com.clases_simples;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A client as stored in the clients file (31). Every text field is kept exactly as read, so a
 * field the file lacks stays null. The top articles list starts empty and is never null.
 */
public class Cliente implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String nombre;
	private String apellidos;
	private String descuento;
	private String clave;
	private String identificador;
	private String tarPuntos;
	private String nif;
	private String direccion;
	private String cp;
	private String localidad;
	private String provincia;
	private String pais;
	private ArrayList<ArticuloAutomatico> topArticulos = new ArrayList<ArticuloAutomatico>();

	public Cliente() {
	}

	public Cliente(int id, String nombre) {
		this.id = id;
		this.nombre = nombre;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellidos() {
		return apellidos;
	}

	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}

	public String getDescuento() {
		return descuento;
	}

	public void setDescuento(String descuento) {
		this.descuento = descuento;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public String getTarPuntos() {
		return tarPuntos;
	}

	public void setTarPuntos(String tarPuntos) {
		this.tarPuntos = tarPuntos;
	}

	public String getNif() {
		return nif;
	}

	public void setNif(String nif) {
		this.nif = nif;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getLocalidad() {
		return localidad;
	}

	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getPais() {
		return pais;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	/**
	 * The list itself is returned, so articles added to it stay with the client.
	 */
	public ArrayList<ArticuloAutomatico> getTopArticulos() {
		return topArticulos;
	}

	/**
	 * The text shown in the client list and searched by name: the name, followed by the surnames
	 * when there are any (the file writes missing ones as the text "null").
	 */
	@Override
	public String toString() {
		if (apellidos == null || apellidos.equals("") || apellidos.equals("null"))
			return "" + nombre;
		return nombre + " " + apellidos;
	}
}

/*
 * Holds connection settings: a host IP address as text plus a read port and a write port,
 * Serializable so the object can be passed or stored whole. Values are kept exactly as given, with
 * no checks on address format or port range.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;

public class Configuracion implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String direccionIPHost;
	private int puertoLectura;
	private int puertoEscritura;

	public Configuracion() {

	}
	
	// El primer parametro no se utiliza
	public Configuracion(String nombre, String direccionIPHost, int puertoLectura, int puertoEscritura) {
		this.direccionIPHost = direccionIPHost;
		this.puertoLectura = puertoLectura;
		this.puertoEscritura = puertoEscritura;
	}


	public String getDireccionIPHost() {
		return direccionIPHost;
	}

	public int getPuertoEscritura() {
		return puertoEscritura;
	}

	public int getPuertoLectura() {
		return puertoLectura;
	}

	public void setDireccionIPHost(String direccionIPHost) {
		this.direccionIPHost = direccionIPHost;
	}

	public void setPuertoEscritura(int puertoEscritura) {
		this.puertoEscritura = puertoEscritura;
	}

	public void setPuertoLectura(int puertoLectura) {
		this.puertoLectura = puertoLectura;
	}

}

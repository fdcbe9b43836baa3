/*
 * Holds one dining room: its description, tariff, table layout sizes, document type, a mac string
 * and the list of its tables. addToDb writes the id and the description into TB_SALONES through
 * the database helper. Some setters take text and skip empty strings, so blank values keep the
 * previous state.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;
import java.util.ArrayList;

public class Salon implements Serializable {
	
	// constructor vacio
	public Salon() {
	}
	
	// constructor que recibe el idSalon
	public Salon(int idSalon) {
		this.idSalon = idSalon;
	}
	
	// constructor que recibe el idSalon
	public Salon(String idSalon) {
		// There is no empty check, so "" or non-numeric text throws NumberFormatException.
		this.idSalon = Integer.parseInt(idSalon);
	}

	private static final long serialVersionUID = 1L;
	private String descripcion, nomTarifa, tipoDocumento;
	private int idSalon, mesaAlto, mesaAncho, mesasPorFila, idFondo, idTarifa, idMesa;
	private boolean pedirComensales;
	private String mac;
	/**
	 * Starts as an empty list, so the getter returns a list until setMesasEnSalon is given null.
	 */
	private ArrayList<Mesa> mesasEnSalon = new ArrayList<Mesa>();

	// inserta el salon solo si no existe ya uno con el mismo id
	public void addToDb(DataBaseHelper db) {
	    // A room without a description is not inserted at all, which also avoids calling replace
	    // on null.
	    if (this.descripcion==null) return;
        // INSERT ... SELECT with WHERE NOT EXISTS makes a repeat call with the same id insert
        // nothing. Quotes in the name are doubled for the SQL literal.
        db.getBaseDatos().ejecutaQuery("INSERT INTO TB_SALONES(ID,NOMBRE) SELECT "+String.valueOf(this.idSalon)+", '"+this.descripcion.replace("'", "''")+"' WHERE NOT EXISTS(SELECT 1 FROM TB_SALONES WHERE id = "+String.valueOf(this.idSalon)+");");
    }

	public String getDescripcion() {
		return descripcion;
	}

	public int getIdFondo() {
		return idFondo;
	}
	
	public int getIdMesa() {
		return idMesa;
	}
	
	public int getIdSalon() {
		return idSalon;
	}
	
	public int getIdTarifa() {
		return idTarifa;
	}
	
	public int getMesaAlto() {
		return mesaAlto;
	}

	public int getMesaAncho() {
		return mesaAncho;
	}
	
	public int getMesasPorFila() {
		return mesasPorFila;
	}
	
	public String getNomTarifa() {
		return nomTarifa;
	}
	
	public boolean isPedirComensales() {
		return pedirComensales;
	}


	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setIdFondo(int idFondo) {
		this.idFondo = idFondo;
	}
	
	public void setIdMesa(int idMesa) {
		this.idMesa = idMesa;
	}
	
	public void setIdSalon(int idSalon) {
		this.idSalon = idSalon;
	}
	
	public void setIdTarifa(String idTarifa) {
		if (!idTarifa.equals(""))
			this.idTarifa =  Integer.parseInt(idTarifa);
	}

	public void setMesaAlto(int mesaAlto) {
		this.mesaAlto = mesaAlto;
	}

	public void setMesaAncho(int mesaAncho) {
		this.mesaAncho = mesaAncho;
	}
	
	public void setMesasPorFila(int mesasPorFila) {
		this.mesasPorFila = mesasPorFila;
	}
	
	// no hace nada
	public void setMesaIni(String mesaIni) {
	}
	
	public void setNomTarifa(String nomTarifa) {
		this.nomTarifa = nomTarifa;
	}
	
	public void setPedirComensales(String pedirComensales) {
		// "1" sets true, any other non-empty text sets false, and "" keeps the current value.
		if (!pedirComensales.equals(""))
			this.pedirComensales = pedirComensales.equals("1");
	}

	public ArrayList<Mesa> getMesasEnSalon() {
		// Returns the held list itself, so anything a caller adds to it changes this room.
		return mesasEnSalon;
	}

	public void setMesasEnSalon(ArrayList<Mesa> mesasEnSalon) {
		this.mesasEnSalon = mesasEnSalon;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}
}

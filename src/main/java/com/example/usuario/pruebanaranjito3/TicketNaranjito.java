/*
 * Plain mutable holder for one ticket: header strings, lists of TicketNaranjito_Lin lines and
 * TicketNaranjito_Imp tax entries, payment data, the employee, and urlTbai and textTbai, which
 * only the setters fill. No method computes or checks anything except getIdTerminal's default. The
 * lists are kept as the very objects passed in, so changes made through a caller's reference show
 * up in the ticket.
 */
package com.example.usuario.pruebanaranjito3;

import java.util.ArrayList;

public class TicketNaranjito {
	private String tipoDocumento;
	private String fecha;
	private String hora;
	private String idTerminal;
	private String idTicketFactura;
	private String mesa;

	private ArrayList<TicketNaranjito_Lin> lineasTicket;
	private ArrayList<TicketNaranjito_Imp> impuestos;

	private String metodoPago;
	private double importeCobrado;
	private double importeTotal;
	private String empleado;

	private String urlTbai;
	private String textTbai;

	/**
	 * Leaves urlTbai and textTbai null; they must be set afterwards if needed.
	 */
	public TicketNaranjito(String tipoDocumento, String fecha, String hora, String idTerminal, String idTicketFactura,
						   String mesa, ArrayList<TicketNaranjito_Lin> lineasTicket, ArrayList<TicketNaranjito_Imp> impuestos,
						   String metodoPago, double importeCobrado, double importeTotal, String empleado) {
		this.tipoDocumento = tipoDocumento;
		this.fecha = fecha;
		this.hora = hora;
		this.idTerminal = idTerminal;
		this.idTicketFactura = idTicketFactura;
		this.mesa = mesa;
		this.lineasTicket = lineasTicket;
		this.impuestos = impuestos;
		this.metodoPago = metodoPago;
		this.importeCobrado = importeCobrado;
		this.importeTotal = importeTotal;
		this.empleado = empleado;

	}


	/**
	 * Every String and list stays null and both doubles stay 0.0 until setters run, so
	 * getLineasTicket and getImpuestos can return null.
	 */
	public TicketNaranjito() {
	}

	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	/**
	 * A null terminal id reads as "1", so this getter never returns null, even after
	 * setIdTerminal(null).
	 */
	public String getIdTerminal() {
		if(this.idTerminal == null){
			return "1";
		}else return idTerminal;
	}

	public void setIdTerminal(String idTerminal) {
		this.idTerminal = idTerminal;
	}

	public String getIdTicketFactura() {
		return idTicketFactura;
	}

	public void setIdTicketFactura(String idTicketFactura) {
		this.idTicketFactura = idTicketFactura;
	}

	public String getMesa() {
		return mesa;
	}

	public void setMesa(String mesa) {
		this.mesa = mesa;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this ticket.
	 */
	public ArrayList<TicketNaranjito_Lin> getLineasTicket() {
		return lineasTicket;
	}

	public void setLineasTicket(ArrayList<TicketNaranjito_Lin> lineasTicket) {
		this.lineasTicket = lineasTicket;
	}

	public ArrayList<TicketNaranjito_Imp> getImpuestos() {
		return impuestos;
	}

	public void setImpuestos(ArrayList<TicketNaranjito_Imp> impuestos) {
		this.impuestos = impuestos;
	}

	public String getMetodoPago() {
		return metodoPago;
	}

	public void setMetodoPago(String metodoPago) {
		this.metodoPago = metodoPago;
	}

	public double getImporteCobrado() {
		return importeCobrado;
	}

	public void setImporteCobrado(double importeCobrado) {
		this.importeCobrado = importeCobrado;
	}

	/**
	 * Nothing ties importeTotal to the line or tax entries or to importeCobrado; the caller must
	 * supply consistent values.
	 */
	public double getImporteTotal() {
		return importeTotal;
	}

	public void setImporteTotal(double importeTotal) {
		this.importeTotal = importeTotal;
	}

	public String getEmpleado() {
		return empleado;
	}

	public void setEmpleado(String empleado) {
		this.empleado = empleado;
	}

	public String getUrlTbai() {
		return urlTbai;
	}

	public void setUrlTbai(String urlTbai) {
		this.urlTbai = urlTbai;
	}

	public String getTextTbai() {
		return textTbai;
	}

	public void setTextTbai(String textTbai) {
		this.textTbai = textTbai;
	}

}

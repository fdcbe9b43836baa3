package talnevo.com;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_xml.JSONcobroParcial;
import talnevo.com.android_xml.XMLformasPago;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;

/*
 * The background task OpcionesMesaTask runs the table options (resend, transfer, print,
 * charge, delete and change kitchen group) for the current ticket.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

	private final Context ctx = this;
	private TB_Ticket ticket;
	private Mesa mesaDestino;
	private boolean opcionesMesaTask_ticketVacio;
	private Empleado empleado;
	// ordenGlop, procedencia: 0 = reenviar; 1 = trapasar mesa; 2 = imprimir; 3 =
	// cobrar; 4 = eliminar; 5 = cambiar grupo de cocina
	private int opcionesMesaTask_procedencia;
	private boolean modoNotas;
	int grCocina = 0;
	int lineaResaltada;
	private String cobrarMesaTask_descripcion;
	boolean cobroParcial;
	double porcentaje_pago;
	double cantPago;
	String ticketOrden27;

	// ASYNCTASK: OPCIONES MESA(Reenviar, imprimir, trapasar o cobrar mesa)
	public class OpcionesMesaTask extends AsyncTask<Mesa, Object, String> {

		private Mesa mesaDestino;

		@Override
		protected String doInBackground(Mesa... mesa) {
			// This field hides the activity's mesaDestino: here it is the table passed to
			// execute(), while MenuActivityImagenes.this.mesaDestino is the other table in a
			// transfer.
			mesaDestino = mesa[0];
			// The branch comes from opcionesMesaTask_procedencia, using the codes listed on that
			// field; any other value falls through and returns null.
			switch (opcionesMesaTask_procedencia) {
			case 1:
				// Traspasar mesa
				if (mesaDestino.getMesaEstado().getTicketActual() == 0) {
					mesaDestino.getMesaEstado().setTicketActual(ticket.getIdTicket() + "");
				}
				return UtilsConsultasGlop.ordenGlop_TraspasarMesa(mesaDestino.getMesaEstado().getTicketActual(),
						mesaDestino.getIdMesa(), MenuActivityImagenes.this.mesaDestino.getIdMesa(), mesaDestino.getIdSalon(),
						MenuActivityImagenes.this.mesaDestino.getIdSalon(), ticket.getFechaModificacion());
			case 2:
				// Imprimir.
				if (modoNotas) // EN NOTAS
					return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("21",
							ticket.getIdTicket() + "," + UtilsApp.getSocketServicio().getHostName(), false);
				return UtilsConsultasGlop.ordenGlop_Imprimir(mesaDestino.getMesaEstado().getTicketActual(),
						mesaDestino.getIdSalon(), 0, ticket.getFechaModificacion(), mesaDestino.getIdMesa());
			case 3:// Cobrar mesa
				if (cobroParcial) {
					// The copy carries only the id, lines, table and salon, which is what
					// createJson receives together with the percentage and amount.
					TB_Ticket ticketCobro = new TB_Ticket();
					ticketCobro.setIdTicket(ticket.getIdTicket());
					ticketCobro.getTickets_lin().addAll(ticket.getTickets_lin());
					ticketCobro.setIdMesa(ticket.getIdMesa());
					ticketCobro.setIdSalon(ticket.getIdSalon());
					// IdTicket;IdFormaPago;idEmpleado;JSON del cobro parcial
					String str = UtilsApp.getSocketServicio()
							.enviaOrdenEsperaRespuesta("27",
									ticket.getIdTicket() + ";"
											+ XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago()
											+ ";" + empleado.getIdEmpleado() + ";" + JSONcobroParcial.createJson(ticketCobro,
													XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago()+"", porcentaje_pago,
													cantPago, ctx),
									false);
					// The reply must hold at least two ';'-separated fields: the first is returned
					// and the second is kept in ticketOrden27.
					String[] respuestas = str.split(";");
					ticketOrden27 = respuestas[1];
					return respuestas[0];
				} else {
					// In notes mode orders go straight to the socket with comma-separated
					// parameters instead of through UtilsConsultasGlop.
					if (modoNotas) // EN NOTAS
					{
						if (XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).isGloppay()) {
							return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("25", ticket.getIdTicket() + "", false);							
						} else {
							// Parámetros separados por coma.
							return UtilsApp.getSocketServicio()
									.enviaOrdenEsperaRespuesta("22",
											ticket.getIdTicket() + ","
													+ XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago() + "," + cobrarMesaTask_descripcion
													+ "," + empleado.getIdEmpleado() + ","
													+ UtilsApp.getSocketServicio().getHostName() + ",0",
											false);
						}
					}
					// A Gloppay payment sends only the ticket id with order "25", whether or not
					// notes mode is on.
					if (XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).isGloppay()) {
						return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("25", ticket.getIdTicket() + "", false);
					}

					return UtilsConsultasGlop.ordenGlop_Cobrar(mesaDestino.getMesaEstado().getTicketActual(),
							XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago(), cobrarMesaTask_descripcion,
							empleado.getIdEmpleado(), mesaDestino.getIdSalon(), 0, mesaDestino.getFechaModificacion(),
							mesaDestino.getIdMesa());
				}
			case 0:
				// Reenviar
				if (modoNotas) // EN NOTAS
					return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("19",
							ticket.getIdTicket() + "," + empleado.getIdEmpleado(), false);
				return UtilsConsultasGlop.ordenGlop_Reenviar(mesaDestino.getMesaEstado().getTicketActual(),
						grCocina, ticket.getFechaModificacion(), mesaDestino.getIdMesa());
			case 4:// Eliminar mesa
				if (modoNotas) // EN NOTAS
					return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("20",
							ticket.getIdTicket() + "," + empleado.getIdEmpleado(), false);
				// The empty-ticket flag picks the third argument, 0 for an empty ticket and 1
				// otherwise.
				if (opcionesMesaTask_ticketVacio) {
					return UtilsConsultasGlop.ordenGlop_Eliminar(mesaDestino.getMesaEstado().getTicketActual(),
							empleado.getIdEmpleado(), 0, ticket.getFechaModificacion(), mesaDestino.getIdMesa());
				} else {
					return UtilsConsultasGlop.ordenGlop_Eliminar(mesaDestino.getMesaEstado().getTicketActual(),
							empleado.getIdEmpleado(), 1, ticket.getFechaModificacion(), mesaDestino.getIdMesa());
				}
			case 5:// Cambiar grupo de cocina
				// lineaResaltada must be a valid index into the ticket lines.
				return UtilsConsultasGlop.ordenGlop_CambiarGrupoCocina(((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getIdLinTicket(), grCocina,
						ticket.getFechaModificacion(), mesaDestino.getIdMesa());
			}
			return null;
		}
	}

}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

	/**
	 * Preferencias de la aplicación (p. ej. "modo_color").
	 */
	private SharedPreferences prefs;

	//Variables con información sobre los artículos
	private float traspasarLineaTask_udsSeleccionadas;
	/**
	 * Passed unchanged to every order, including menu sub-lines and extra lines.
	 */
	private float traspasarLineaTask_udsTotales;
	private ProgressDialog progDialog_TraspasarLineaTask;
	/**
	 * Starts at 1 and is reset to 1 after each successful transfer.
	 */
	private int contadorDeIntentos = 1;

	/**
	 * Ticket de la mesa actual con sus líneas.
	 */
	private TB_Ticket ticket;
	
	/**
	 * Mesa actual, origen de las líneas que se traspasan.
	 */
	private Mesa mesa;

	/**
	 * Index into ticket.getTickets_lin(). Both transfer tasks read it on the background thread.
	 */
	int lineaResaltada;

	/**
	 * Variable global que hace referencia al contexto actual.
	 */
	private final Context ctx = this;
	/**
	 * Indica donde se realiza la operación que hace necesario el desbloqueo de la mesa.
	 */
	private int desbloquearMesaTask_procedencia=0;
	/**
	 * Indica si el ticket ha sido ya enviado al Terminal.
	 */
	private boolean enviado = false;
	/**
	 * Variable que guardará la información del empleado
	 */
	private Empleado empleado;


	boolean wifiOK;
	boolean dismiss;
	public boolean traspaso;
	private int i;


	/**
	 * Sends a single transfer order for the highlighted line from the current table to the table
	 * passed to execute. onPostExecute turns the reply into a dialog, a toast or a table unlock.
	 */
	private class TraspasarLineaTask extends AsyncTask<Mesa, Object, String> {
		private Mesa mesaDestino;

		@Override
		protected String doInBackground(Mesa... mesa) {
			// Set on the background thread, before the order is sent, so it stays true even if the
			// order fails.
			traspaso=true;
			this.mesaDestino = mesa[0];
			// The ticket number and table id come from the source table. Only the destination
			// table comes from the task argument.
			return UtilsConsultasGlop.ordenGlop_TraspasarLinea(MenuActivityImagenes.this.mesa.getMesaEstado().getTicketActual(), 
					ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket(), 
					mesaDestino.getIdMesa(), 
					mesaDestino.getIdSalon(), 
					empleado.getIdEmpleado(), 
					traspasarLineaTask_udsSeleccionadas, 
					traspasarLineaTask_udsTotales,
					ticket.getFechaModificacion(),
					MenuActivityImagenes.this.mesa.getIdMesa());
		}

		@Override
		protected void onPostExecute(String result) {
			// The reply is only interpreted with WiFi or in demo mode. Otherwise the no-WiFi toast
			// is shown, whatever the reply was.
			if (UtilsNetwork.isDeviceWifi(ctx) || UtilsApp.isVersionDemo()) {
				wifiOK=true;
				Log.e("PantallaImagenes", "TraspasarLineaTask onPostExecute: TIENE WIFI");
				// With no progress dialog open, the reply is ignored and nothing is shown.
				if (progDialog_TraspasarLineaTask != null) {
					progDialog_TraspasarLineaTask.dismiss();
					// A null reply counts as a connection error. Dismissing the dialog clears
					// enviado so the ticket can be sent again.
					if (result == null) {
						// Creamos el AlerDialog
						AlertDialog dialog = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion_glop);
						dialog.setCancelable(false);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								enviado = false;
							}		
						});
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.show();
						Log.e("PantallaImagenes", 
								"TraspasarLineaTask: " + this.mesaDestino.getNumeroMesa() + 
								". ERROR CONEXION.");
					} else if (result != null && !result.equals("")){
						// Checked first, so any reply containing "ko" ends in the exit dialog,
						// even if it also carries a G_RESP code.
						if (result.contains("ko")) {
							muestraDialogoSalirAplicacionKO();
						} else if (result.equals("[G_RESP=06]")) {
							UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
							Log.e("PantallaImagenes", "TraspasarLineaTask: " + this.mesaDestino.getMesaEstado().getTicketActual() + 
									". NO tiene permisos.");
							// Desbloqueamos la mesa
							new DesbloquearMesaTask().executeOnExecutor(DesbloquearMesaTask.THREAD_POOL_EXECUTOR, this.mesaDestino.getIdMesa());
						}
						else if(result.contains("[G_RESP=10]")){ //MESA BLOQUEADA POR OTRO TERMINAL
							muestraDialogoMesaDesbloqueadaPorOtroTerminal();
							desbloqueaMesa(mesaDestino.getIdMesa());
							Log.e("MENU_ACTIVITY_IMAGENES", "onPostExecute: La mesa ha sido desbloqueada desde otro terminal: " + result);
						}
						else {
							// Any other non-empty reply counts as success and resets the retry
							// counter.
							contadorDeIntentos =1;
							// Toast para indicar que el artículo ha sido traspasado
							Toast toast = Toast.makeText(ctx, R.string.quickaction_linea_traspasada, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// Desbloqueamos la la mesa en el Terminal (procedencia: traspasar línea)
							desbloquearMesaTask_procedencia = 1;
							desbloqueaMesa(mesaDestino.getIdMesa());
						}
					}
					else {				
						// An empty reply starts a retry only while the counter is below 1. Each
						// retry raises it by one, and otherwise the connection error is shown.
						if (contadorDeIntentos < 1) {
							contadorDeIntentos++;
							// Notificamos por el LogCat
							Log.e("PantallaImagenes", 
									"TraspasarLineaTask: " + this.mesaDestino.getNumeroMesa() + ". " +
											"SIN RECIBIR NADA. " +
											"Intentos: " + contadorDeIntentos);
							String msgEspera = getResources().getString(R.string.progress_bar_intentando_conectar);
							// Stored in the field before the retry starts, so the retry's
							// onPostExecute finds it non-null and dismisses it.
							progDialog_TraspasarLineaTask = ProgressDialog.show(ctx, "", msgEspera, true, false);
							progDialog_TraspasarLineaTask.getWindow().setGravity(Gravity.CENTER);
							new TraspasarLineaTask().executeOnExecutor(THREAD_POOL_EXECUTOR, this.mesaDestino);
						} else {
							// Creamos el AlerDialog
							AlertDialog dialog = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion_glop);
							dialog.setCancelable(false);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									enviado = false;
								}		
							});
							dialog.getWindow().setGravity(Gravity.CENTER);
							dialog.show();
							// Notificamos por el LogCat
							Log.e("PantallaImagenes", 
									"TraspasarLineaTask: " + this.mesaDestino.getNumeroMesa() + ". " +
											"ERROR CONEXION.");
						}
					}
				}
			} 
			/*No hay WiFi y no estoy en modo demo*/
			else {
				Log.e("PantallaImagenes", "TraspasarLineaTask onPostExecute: NOOO TIENE WIFI");
				Toast toast = Toast.makeText(ctx, R.string.error_WIFI_traspaso_linea, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, -100);
				// The default is true, so the red background only appears when "modo_color" is
				// stored as false.
				if(!prefs.getBoolean("modo_color", true)) {
					View view = toast.getView();
					view.setBackgroundColor(Color.RED);
				}
				toast.show();
			}
		}
	}

	/**
	 * Transfers the highlighted line together with its associated lines: menu sub-articles, or the
	 * extra lines that follow it.
	 */
	private class TraspasarLineaTaskLineasAsociadas extends AsyncTask<Mesa, Object, String> {
		private Mesa mesaDestino;

		@Override
		protected String doInBackground(Mesa... mesa) {
			Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: TraspasoLineaTaskAsociadas: inicio _InBackGround");
			traspaso=true;
			this.mesaDestino = mesa[0];
			String resp="";
			Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: traspaso mesa: numero ticket:"+MenuActivityImagenes.this.mesa.getMesaEstado().getTicketActual());

			/* TRASPASAR ARTICULO "PADRE" */
			if(ticket.getTickets_lin().get(lineaResaltada).isEsMenu()){
				int numeroSubArticulosAsociados = ticket.getTickets_lin().get(lineaResaltada).getArticulosMenu().size();
				Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: El artículo a traspasar: " + ticket.getTickets_lin().get(lineaResaltada).toString()
						+" tiene "+numeroSubArticulosAsociados+" articulos de menú asociados");

				/** TRASPASAMOS EL ARTICULO PRINCIPAL **/
				if(ticket.getFechaModificacion()!=null){
					Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Enviando orden traspasar linea con la fecha del ticket");
					resp = UtilsConsultasGlop.ordenGlop_TraspasarLinea(MenuActivityImagenes.this.mesa.getMesaEstado().getTicketActual(), 
							ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket(), 
							mesaDestino.getIdMesa(), 
							mesaDestino.getIdSalon(), 
							empleado.getIdEmpleado(), 
							traspasarLineaTask_udsSeleccionadas, 
							traspasarLineaTask_udsTotales,
							ticket.getFechaModificacion(),
							MenuActivityImagenes.this.mesa.getIdMesa());
				} else {
					Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Enviando orden traspasar linea con la fecha de la mesa");
					resp = UtilsConsultasGlop.ordenGlop_TraspasarLinea(MenuActivityImagenes.this.mesa.getMesaEstado().getTicketActual(), 
							ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket(), 
							mesaDestino.getIdMesa(), 
							mesaDestino.getIdSalon(), 
							empleado.getIdEmpleado(), 
							traspasarLineaTask_udsSeleccionadas, 
							traspasarLineaTask_udsTotales,
							MenuActivityImagenes.this.mesa.getFechaModificacion(),
							MenuActivityImagenes.this.mesa.getIdMesa());
				}
				Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Respuesta recibida al enviar la línea menú: "+resp);

				//Hubo un error: retorna mensaje error
				if (esRespuestaError(resp, true)) 
					return resp;				

				/** TRASPASOS DE LOS HIJOS **/
				if(numeroSubArticulosAsociados > 0){
					for(int i=0; i<numeroSubArticulosAsociados; i++){
						if(ticket.getFechaModificacion()!=null){
							Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Enviando orden traspasar linea con la fecha del ticket");
							resp = UtilsConsultasGlop.ordenGlop_TraspasarLinea(MenuActivityImagenes.this.mesa.getMesaEstado().getTicketActual(), 
									ticket.getTickets_lin().get(lineaResaltada).getArticulosMenu().get(i).getIdLinTicketMenu(), 
									mesaDestino.getIdMesa(), 
									mesaDestino.getIdSalon(), 
									empleado.getIdEmpleado(), 
									traspasarLineaTask_udsSeleccionadas, 
									traspasarLineaTask_udsTotales,
									ticket.getFechaModificacion(),
									MenuActivityImagenes.this.mesa.getIdMesa());
						} else {
							Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Enviando orden traspasar linea con la fecha de la mesa");
							resp = UtilsConsultasGlop.ordenGlop_TraspasarLinea(MenuActivityImagenes.this.mesa.getMesaEstado().getTicketActual(), 
									ticket.getTickets_lin().get(lineaResaltada).getArticulosMenu().get(i).getIdLinTicketMenu(), 
									mesaDestino.getIdMesa(), 
									mesaDestino.getIdSalon(), 
									empleado.getIdEmpleado(), 
									traspasarLineaTask_udsSeleccionadas, 
									traspasarLineaTask_udsTotales,
									MenuActivityImagenes.this.mesa.getFechaModificacion(),
									MenuActivityImagenes.this.mesa.getIdMesa());
						}
						//Hubo un error
						if (esRespuestaError(resp, true)) 
							return resp;
					}
				}
			} 			

			/*TRASPASAR ARTICULO EXTRA*/
			else{
				int numeroArticulosExtraAsociados = ticket.getTickets_lin().get(lineaResaltada).getArt_extras().size();
				Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: El artículo a traspasar: " + ticket.getTickets_lin().get(lineaResaltada).toString()
						+" tiene "+numeroArticulosExtraAsociados+" artiuclos extra asociados");
				// With no extras, nothing is sent and "" is returned. onPostExecute treats that as
				// no reply.
				resp="";
				if(numeroArticulosExtraAsociados > 0){
					// La línea principal y las líneas de extras que la siguen
					for(int i=0; i<=numeroArticulosExtraAsociados; i++){
						if(ticket.getFechaModificacion()!=null){
							Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Enviando orden traspasar linea con la fecha del ticket");
							resp = UtilsConsultasGlop.ordenGlop_TraspasarLinea(MenuActivityImagenes.this.mesa.getMesaEstado().getTicketActual(), 
									ticket.getTickets_lin().get(lineaResaltada + i).getIdLinTicket(), 
									mesaDestino.getIdMesa(), 
									mesaDestino.getIdSalon(), 
									empleado.getIdEmpleado(), 
									traspasarLineaTask_udsSeleccionadas, 
									traspasarLineaTask_udsTotales,
									ticket.getFechaModificacion(),
									MenuActivityImagenes.this.mesa.getIdMesa());
						} else {
							Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Enviando orden traspasar linea con la fecha de la mesa");
							resp = UtilsConsultasGlop.ordenGlop_TraspasarLinea(MenuActivityImagenes.this.mesa.getMesaEstado().getTicketActual(), 
									ticket.getTickets_lin().get(lineaResaltada + i).getIdLinTicket(), 
									mesaDestino.getIdMesa(), 
									mesaDestino.getIdSalon(), 
									empleado.getIdEmpleado(), 
									traspasarLineaTask_udsSeleccionadas, 
									traspasarLineaTask_udsTotales,
									MenuActivityImagenes.this.mesa.getFechaModificacion(),
									MenuActivityImagenes.this.mesa.getIdMesa());
						}								
						if (esRespuestaError(resp, false)) 
							return resp;
					}
				}
			}
			// Only the last reply reaches onPostExecute. Earlier successful replies are not kept.
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			if (UtilsNetwork.isDeviceWifi(ctx) || UtilsApp.isVersionDemo()) {
				Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute:  TraspasarLineaTask | Tiene WIFI");
				if (progDialog_TraspasarLineaTask != null) {
					progDialog_TraspasarLineaTask.dismiss();
					if (result == null) {
						// Creamos el AlerDialog
						AlertDialog dialog = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion_glop);
						dialog.setCancelable(false);
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								enviado = false;
							}		
						});
						dialog.show();
						Log.e("MenuActivity", 
								"TraspasarLineaTask: " + this.mesaDestino.getNumeroMesa() + ". " +
										"ERROR CONEXION.");
					} else if (result != null && !result.equals("")){
						if (result.contains("ko")) {
							muestraDialogoSalirAplicacionKO();
						} else if (result.equals("[G_RESP=06]")) {
							UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
							Log.e("MenuActivity", 
									"TraspasarLineaTask: " + this.mesaDestino.getMesaEstado().getTicketActual() + 
									". NO tiene permisos.");
						}
						else if(result.contains("G_RESP=10")){ //MESA BLOQUEADA POR OTRO TERMINAL
							muestraDialogoMesaDesbloqueadaPorOtroTerminal(mesaDestino);
						}
						else {
							contadorDeIntentos =1;
							// Toast para indicar que el artículo ha sido traspasado
							Toast toast = Toast.makeText(ctx, R.string.quickaction_linea_traspasada, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

							// Desbloqueamos la la mesa en el Terminal (procedencia: traspasar línea)
							desbloquearMesaTask_procedencia = 1;
							desbloqueaMesa(mesaDestino.getIdMesa());
						}
					}
					else {		
						if (contadorDeIntentos < 1) {
							contadorDeIntentos++;
							// Notificamos por el LogCat
							Log.e("MenuActivity", 
									"TraspasarLineaTask: " + this.mesaDestino.getNumeroMesa() + ". " +
											"SIN RECIBIR NADA. " +
											"Intentos: " + contadorDeIntentos);
							String msgEspera = getResources().getString(R.string.progress_bar_intentando_conectar);
							progDialog_TraspasarLineaTask = ProgressDialog.show(ctx, "", msgEspera, true, false);
							progDialog_TraspasarLineaTask.getWindow().setGravity(Gravity.CENTER);
							// The retry sends only the highlighted line through
							// TraspasarLineaTask, not its associated lines.
							new TraspasarLineaTask().executeOnExecutor(
									TraspasarLineaTask.THREAD_POOL_EXECUTOR, 
									new Mesa[]{this.mesaDestino});
						} else {
							// Creamos el AlerDialog
							AlertDialog dialog = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion_glop);
							dialog.setCancelable(false);
							dialog.getWindow().setGravity(Gravity.CENTER);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									enviado = false;
								}		
							});
							dialog.show();
							// Notificamos por el LogCat
							Log.e("MenuActivity", 
									"TraspasarLineaTask: " + this.mesaDestino.getNumeroMesa() + ". " +
											"ERROR CONEXION.");
						}
					}
				}
			} 
			/*No hay WiFi y no estoy en modo demo*/
			else {
				Log.e("MenuActivity", "TraspasarLineaTask.onPostExecute: NOOO TIENE WIFI");
				Toast toast = Toast.makeText(ctx, R.string.error_WIFI_traspaso_linea, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, -100);
				if(!prefs.getBoolean("modo_color", true)) {
					View view = toast.getView();
					view.setBackgroundColor(Color.RED);
				}
				toast.show();
			}
		}
	}

	/**
	 * Only stores the first table passed in, when there is one, and returns an empty string.
	 * Nothing is done with the result.
	 */
	public class OpcionesMesaTask extends AsyncTask<Mesa, Object, String> {
		private Mesa m;

		@Override
		protected String doInBackground(Mesa... params) {
			// Guardamos la mesa
			if(params!=null)
				this.m = params[0];
			return new String();
		}
	}
}

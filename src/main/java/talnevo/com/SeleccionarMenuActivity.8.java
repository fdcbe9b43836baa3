package talnevo.com;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * ExpandableListActivity con los menus disponibles para ser seleccionadas sus partes.
 */
public class SeleccionarMenuActivity extends ExpandableListActivity {
	
	/** Mesa relativa al ticket */
	private Mesa mesa;
	
	private ArrayList<Integer> articulosSeleccionados;
	
	/** Progress dialogs de las operaciones a realizar  */
	
	private ProgressDialog progDialog_AnularLineaTask;
		
	private int contadorDeIntentos;
	@SuppressWarnings("unused")
	private int count;
	
	/** Spinner','s *de ArticuloRaciones*/
	private Spinner spinnerItemCambioGrupoCocina;
	
	/** Checkbox's *de ArticuloRaciones*/
	private CheckBox checkboxItemCambioGrupoCocina;

	/** Layouts que contienen Spinner's *de ArticuloRaciones**/
	@SuppressWarnings("unused")
	private LinearLayout linearItemCambioGrupoCocina;
	
	
	/** Shared preferences */
	private SharedPreferences prefs;
	
	/*Contexto para tostadas...*/
	private final Context ctx;
	
	/** Número máximo de repeticiones en caso de no recibir nada del server en una primera instancia*/
	private final Integer limiteDeIntentos;
	
	/** id del articulo de tipo menú.**/
	private int idArticuloMenu;

	/** Procedencia de la anulación (0 o 1). */
	@SuppressWarnings("unused")
	private int anularLineaTask_procedencia;
	
	private int unidadesAux;
	
	private TB_Ticket ticket;
	
	private Empleado empleado;
	

	private SimpleExpandableListAdapter expListAdapter;
	
	
	/**
	 * AsyncTask que intenta reconectar el socket.
	 */
	public class Reconectask extends AsyncTask<Object, Object, Object>{
		boolean conOK;
		String conectar="";
			
		@Override
		protected Object doInBackground(Object... params) {
			
			// Existing sockets are closed before new ones are created.
			UtilsConsultasGlop.disconnect();
			
			/* Creamos los sockets */
			UtilsConsultasGlop.CrearSockets();
			
			//hay wifi; Continuamos con la conexión.
			if(UtilsNetwork.isDeviceWifi(ctx))
			{						
				// Without wifi, conectar stays "" and that is what ConectarConGlop receives.
				conectar = UtilsConsultasGlop.ordenGlop_Conectar();
				
			}
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{	
			conOK=UtilsConsultasGlop.ConectarConGlop(conectar);
			if(conOK)
			{	
				new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}	
			else
			{
				// Each failure hands off to reconectar(); a successful connection requests the XML
				// again.
				reconectar();			
			}		
		}			
	}   	
	 
	
	/**
	 * Listener que habilita o deshabilita el Spinner asociado al CheckBox pulsado.
	 */
	public class CheckBoxListener implements View.OnClickListener{
		
		@Override
		public void onClick(View view) {
			
			//Obtenemos el CheckBox desde la View
			checkboxItemCambioGrupoCocina = (CheckBox) view;
			
			//Si el checkbox está marcado
			if(checkboxItemCambioGrupoCocina.isChecked()){
				linearItemCambioGrupoCocina = (LinearLayout)view.getParent();
				// The Spinner must be the second child of the CheckBox's parent LinearLayout; any
				// other layout makes this cast fail.
				spinnerItemCambioGrupoCocina = (Spinner)linearItemCambioGrupoCocina.getChildAt(1);
				spinnerItemCambioGrupoCocina.setEnabled(true);
			}
			else{
				linearItemCambioGrupoCocina = (LinearLayout)view.getParent();
				spinnerItemCambioGrupoCocina = (Spinner)linearItemCambioGrupoCocina.getChildAt(1);
				spinnerItemCambioGrupoCocina.setEnabled(false);				
			}
		}
	}

	
	/**
	 * 	AsyncTask que anula una linea del menú en un hilo separado del principal.
	 */
	private class AnularLineaTask extends AsyncTask<Integer, Object, String>{
		Integer idLinTicketMenu;
		
		@Override
		protected String doInBackground(Integer... args) {
			
			// Only the first argument is used.
			idLinTicketMenu = args[0];
			
			String result;
			
			if(ticket.getFechaModificacion()!=null)	//Hemos modificado el ticket desde esta mesa; -> Usamos su fechaModificacion.
				result = UtilsConsultasGlop.ordenGlop_AnularLinea(idLinTicketMenu, unidadesAux, empleado.getIdEmpleado(), ticket.getFechaModificacion(), ticket.getIdMesa());
			else	//Nunca hemos modificado el ticket desde esta mesa; -> Usamos la fechaModificacion de la mesa.
				result = UtilsConsultasGlop.ordenGlop_AnularLinea(idLinTicketMenu, unidadesAux, empleado.getIdEmpleado(), mesa.getFechaModificacion(), ticket.getIdMesa());
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// With no progress dialog, the reply is ignored: no error dialog, no retry, no
			// refresh.
			if(progDialog_AnularLineaTask!=null){
				progDialog_AnularLineaTask.dismiss();
				
				if(result==null){
					
					final AlertDialog alertDialogErrorConexion = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion);
					// Not cancelable, so the only way out is the dismiss listener below, which
					// disconnects and goes back to SplashActivity.
					alertDialogErrorConexion.setCancelable(false);
					alertDialogErrorConexion.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							UtilsConsultasGlop.disconnect();
							finish();
							Intent intent = new Intent(ctx,SplashActivity.class);
							startActivity(intent);
						}
					});
					alertDialogErrorConexion.show();
					
					Log.e("SeleccionarMenuActivity", "AnularLineaTask: " + idLinTicketMenu + ". ERROR CONEXION.");
				}
				else if(result!=null&&!result.equals("")){
					// Any reply containing "ko" ends the session. This check runs before the
					// "[G_RESP=06]" permission check.
					if(result.contains("ko")){
						
						muestraDialogoSalirAplicacionKO();
					}
					else{
						if(result.equals("[G_RESP=06]")){
							UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
						}
						else{
							
							// Any non-empty reply without "ko" sets the counter back to 1, so the
							// next empty reply gets the full retry budget again.
							contadorDeIntentos = 1;
							
							// Only values 0 and 1 have an effect; any other value only resets the
							// counter.
							switch (anularLineaTask_procedencia) {
							case 0:
								Toast toast = Toast.makeText(ctx, R.string.orden_modificacion_enviada, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								//tostada en rojo
								if(!prefs.getBoolean("modo_color", true)){
									toast.getView().setBackgroundColor(Color.RED);
								}
								toast.show();
								break;
							case 1:

								count = 0;
								// The selection is cleared before the menu and adapter are
								// rebuilt, so the new list starts with nothing selected.
								articulosSeleccionados = new ArrayList<Integer>();
								montamosMenu(idArticuloMenu);
							    initialize();
				    		    expListAdapter = creaSimpleExpandableListAdapter();
				    		    setListAdapter(expListAdapter);
				    		    // This runs after setListAdapter, because setting the adapter
				    		    // rebuilds the list.
				    		    restauramosPosicion();
								Toast.makeText(ctx, R.string.elementos_borrados, Toast.LENGTH_LONG).show();
								
								break;
							}
						}
					}					
				}
				else if(result==null||result.equals("")){
					if(contadorDeIntentos < limiteDeIntentos){
						contadorDeIntentos += 1;
						Log.e("SeleccionarMenuActivity", "AnularLineaTask: " + idLinTicketMenu + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
						
						//Mostramos el progressDialog con la espera de la respuesta
						String mensajeEspera = getResources().getString(R.string.progress_bar_intentando_conectar);
						// The dialog is assigned before the retry starts, so the retry's
						// onPostExecute finds it non-null and handles its reply.
						progDialog_AnularLineaTask = ProgressDialog.show(ctx, "", mensajeEspera, true, false);
						
						new AnularLineaTask().execute(idLinTicketMenu);
					}
					else{
						
						final AlertDialog alertDialogErrorConexion = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion);
						alertDialogErrorConexion.setCancelable(false);
						alertDialogErrorConexion.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								UtilsConsultasGlop.disconnect();
								finish();
								Intent intent = new Intent(ctx,SplashActivity.class);
								startActivity(intent);
							}
						});
						alertDialogErrorConexion.show();
						
						
						Log.e("SeleccionarMenuActivity", "AnularLineaTask: " + idLinTicketMenu + ". ERROR CONEXION.");
					}
				}
			}
		}
	}
}

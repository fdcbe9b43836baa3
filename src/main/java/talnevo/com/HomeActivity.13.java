package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.example.usuario.pruebanaranjito3.TicketNaranjito;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLnotas;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.DataBaseHelper;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

public class HomeActivity extends Activity implements  ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {


	boolean dismiss;

	private Mesa mesa;
	private String noImprimir;

	private SharedPreferences prefs;

	private final Context ctx = this;
	private String idTicket;
	private DataBaseHelper dbHelper;

	String estado;

	public static Empleado empleado;

	private Animation animClick;

	private ViewPager pager;

	private SlidingDrawer slidingDrawer;

	int mesaActual;
	int posicionSalonActual;

	private boolean abriendo;
	private boolean desconexion;

	int veces;

	private ArrayList<Mesa> mesasOcupadas;
	ArrayList<Integer> tablaHashIdSalones;

	private void abrirMesaOcupada(Mesa mesa, String ticket){
		escribeLineaTxt("Dentro de abrirMesaOcupada. Inicio del método");

		TB_Ticket tbTicket = XMLtickets.convertStringToTicket(ticket);

		escribeLineaTxt("Dentro de abrirMesaOcupada. ha convertido el xml a ticket");


		mesa.getMesaEstado().setComensales(Integer.toString(tbTicket.getComensales()));

		// A client id of 0 clears the table's client, so the block below is skipped and the ticket
		// keeps id 0.
		if (tbTicket.getIdCliente() == 0) {
			mesa.setCli(null);
		}

		// The order lines are flagged "1" only when noImprimir is "Activar" and
		// impLineasSeleccionadasNoImpresas is "Desactivar", which is also its default. Every other
		// case gives "0".
		if (noImprimir.equals("Activar")) {
			if(prefs.getString("impLineasSeleccionadasNoImpresas",
					"Desactivar").equals("Desactivar")){

				tbTicket.setImprimeLineaPedido("1");
			}else{
				tbTicket.setImprimeLineaPedido("0");
			}
		}else{
			tbTicket.setImprimeLineaPedido("0");
		}

		Log.i("HOME_ACTIVITY","AbrirMesaOcupada: COMENSALES tiket: "+tbTicket.getComensales()+" mesa.get: "+mesa.getMesaEstado().getComensales());


		Intent intent = null;

		escribeLineaTxt("Dentro de abrirMesaOcupada. Lanzando intent para abrir Mesa Ocupada");

		// Only selecModo 0 (text menu) and 1 (image menu) create an intent.
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		if(prefs.getInt("selecModo", 0) == 0){
			intent = new Intent(ctx, MenuActivity.class);
			Log.i("HOME_ACTIVITY","->abrirMesaOcupada TEXTO OK");
		}else if(prefs.getInt("selecModo", 0) == 1){
			intent = new Intent(ctx, MenuActivityImagenes.class);
			Log.i("HOME_ACTIVITY","->abrirMesaOcupada IMAGEN OK");
		}

		if (mesa.getCli() != null) {
			// If the discount does not parse, the client id has already been set but the discount
			// keeps the value read from the XML.
			try{
				tbTicket.setIdCliente(mesa.getCli().getId());
				tbTicket.setDescuento(Integer.parseInt(mesa.getCli().getDescuento()));
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		intent.putExtra("ticket", tbTicket);
		intent.putExtra("empleado", empleado);
		intent.putExtra("mesa", mesa);

		// Case-insensitive comparison against the current salon's description.
		intent.putExtra("modoNotas", getSalones().get(pager.getCurrentItem()).getDescripcion()
				.equalsIgnoreCase("notas aparcadas"));

		Log.i("HOME_ACTIVITY","UtilsConsultaGlop: "+mesa.getMesaEstado().getTicketActual());
		intent.putExtra("mesasOcupadas", mesasOcupadas);
		startActivity(intent);

		slidingDrawer.close();

		overridePendingTransition(R.animator.zoom_enter, R.animator.trans_left);
		// Finishing the activity keeps it off the back stack once the menu opens.
		finish();
	}

	public class MyButtonListener implements View.OnClickListener, View.OnLongClickListener{


		@Override
		public void onClick(View arg0) {
			Log.d("HOME_ACTIVITY", "MyButtonListener: onClick: Se ha pulsado en la mesa: Inicio del método onClick");
			// A click that arrives while abriendo is true opens nothing and resets the flag to
			// false. The click after that one can open a table again.
			if(!abriendo){
				Log.d("HOME_ACTIVITY", "MyButtonListener: onClick: No se está abriendo ninguna mesa, pero ahora si que se está abriendo: cambiando abriendo a true");
				abriendo = true;
				if(!slidingDrawer.isOpened()){
					try{
						Mesa m;
						Button b = (Button) arg0;

						b.startAnimation(animClick);

						posicionSalonActual = pager.getCurrentItem();

						if (getSalones().get(pager.getCurrentItem()).getDescripcion()
								.equalsIgnoreCase("notas aparcadas")) {
							// A parked note has no table number, so it gets a blank Mesa instead
							// of a lookup.
							m = new Mesa();
						} else {
							// The button label must parse as an integer; otherwise the
							// NumberFormatException lands in the generic catch below.
							m = XMLmesas.getMesaByNumeroMesa(getMesasOcupadas(),
									tablaHashIdSalones.get(posicionSalonActual), Integer.parseInt(b.getText().toString()));
						}
						veces++;
						Log.d("HOME_ACTIVITY", "MyButtonListener: onClick: Se ha pulsado en la mesa, entrando en método abrirMesa() con la mesa " + m.getNumeroMesa());
						escribeLineaTxt("Se ha pulsado en la mesa, entrando en método abrirMesa() con la mesa " + m.getNumeroMesa());

						if (getSalones().get(pager.getCurrentItem()).getDescripcion()
								.equalsIgnoreCase("notas aparcadas")) {
							String[] notas = b.getText().toString().split(" ");

							String identificadorNota = notas[(notas.length - 1)];

							ArrayList<TB_Ticket> arrayTB_Nota = XMLnotas.readNotas();

							String idNota = "";
							for (int i = 0; i < arrayTB_Nota.size(); i++) {
								String ids = "" + arrayTB_Nota.get(i).getIdTicket();
								// The note is found by the last two characters of its ticket id.
								// They are compared with the last space-separated word of the
								// button label, so id 1234 matches a label ending in "34". An id
								// shorter than two characters throws
								// StringIndexOutOfBoundsException, which the catch blocks below
								// handle.
								String ident = "" + ids.charAt(ids.length() - 2) + ids.charAt(ids.length() - 1);
								if (ident.equals(identificadorNota.trim())) {
									idNota = ids;
									break;
								}
							}
							// If no note matches, idNota is still the empty string and is sent as
							// is.
							abrirNotaOcupada(m, UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idNota, false));
						} else {
							abrirMesa(m);
						}
					}catch(NullPointerException npe){
						npe.printStackTrace();
						Log.e("HOME_ACTIVITY", "Cazado NullPointerException abrirMesa(m)");
						escribeLineaTxt("Metodo (MyButtonListener " + npe.getMessage());
					}catch (Exception e) {
						escribeLineaTxt("Metodo (MyButtonListener " + e.getMessage());
						e.printStackTrace();
					}
				}
			}else{
				Log.d("HOME_ACTIVITY", "MyButtonListener: onClick: Ya se está abriendo una mesa");
				abriendo = false;
			}
		}

		@Override
		public boolean onLongClick(View arg0) {

			boolean naranjito = prefs.getBoolean("naranjito_activo", false);
			boolean azulito = prefs.getBoolean("azulito_activo", false);
			boolean itos = prefs.getBoolean("itos_activo", false);
			boolean globalPay = prefs.getBoolean("globalpay_activo", false);
			boolean dojo = prefs.getBoolean("dojo_activo", false);
			boolean pagomovil = prefs.getBoolean("pago_movil_activo", false);

			boolean enviorec = prefs.getBoolean("agnostica_activo",false);
			boolean honei = prefs.getBoolean("honei_activo",false);

			// The table options open only when none of the payment-device flags is on and the
			// current salon is not "notas aparcadas".
			if(!azulito&&!naranjito&&!itos&&!globalPay&&!dojo&&!pagomovil&&!enviorec&&!honei&&!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")){

				// Requires a wifi level above 1, unless the app is the demo version.
				if(UtilsNetwork.nivelDelWifiActual()>1 || UtilsApp.isVersionDemo()){

					Log.e("onLongClick", "opc mesa ");
					desconexion = false;
					refreshScreen();

					if (!slidingDrawer.isOpened()) {

						Button b = (Button) arg0;
						b.startAnimation(animClick);

						Mesa m;
						posicionSalonActual = pager.getCurrentItem();

						// The table number is stored in fields so that actualizarYesperar can use
						// it later.
						mesaActual = Integer.parseInt(b.getText().toString());

						m = XMLmesas.getMesaByNumeroMesa(getMesasOcupadas(),
								tablaHashIdSalones.get(posicionSalonActual), mesaActual);

						Log.e("ESTADO MESA: ", m.getMesaEstado().getEstado());


						setMesa(m);

						// The state is captured before actualizarYesperar runs.
						estado = m.getMesaEstado().getEstado();

						actualizarYesperar();

					} else {
						if (UtilsApp.getCajaAbierta() == false) {
							Log.d("HOME_ACTIVITY", "onLongClick: Desde MyButtonListener -> muestra mensaje de error");
							muestraDialog();
						}
					}
				}else{
					Toast toast = Toast.makeText(ctx
							, R.string.error_WIFI_opciones_mesa
							, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, -100);
					// modo_color defaults to true, so the red background appears only when it is
					// explicitly false.
					if (!prefs.getBoolean("modo_color", true)) {
						toast.getView().setBackgroundColor(Color.RED);
					}
					toast.show();
				}

			}else if(!azulito&&!naranjito&&!itos&&!globalPay&&getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")){

				if(UtilsNetwork.nivelDelWifiActual()>1 || UtilsApp.isVersionDemo()){

					String[] notas = ((Button)arg0).getText().toString().split(" ");

					String identificadorNota = "" + notas[(notas.length-1)];

					ArrayList<TB_Ticket> arrayTB_Nota = XMLnotas.readNotas();

					String idNota="";
					for(int i=0;i<arrayTB_Nota.size();i++){
						String ids=""+arrayTB_Nota.get(i).getIdTicket();
						// Same two-character match as in onClick, but here nothing catches an id
						// shorter than two characters. The matching id is also kept in idTicket.
						String ident=""+ids.charAt(ids.length()-2)+ids.charAt(ids.length()-1);
						if(ident.equals(identificadorNota.trim())){
							idNota=ids;
							idTicket=idNota;
							break;
						}
					}

					Log.e("onLongClick", "opc mesa ");
					desconexion = false;
					refreshScreen();

					if (!slidingDrawer.isOpened()) {

						Button b = (Button) arg0;
						b.startAnimation(animClick);

						posicionSalonActual = pager.getCurrentItem();

						actualizarYesperarNotas();
					} else {
						if (UtilsApp.getCajaAbierta() == false) {
							Log.d("HOME_ACTIVITY", "onLongClick: Desde MyButtonListener -> muestra mensaje de error");
							muestraDialog();
						}
					}
				}else{
					Toast toast = Toast.makeText(ctx
							, R.string.error_WIFI_opciones_mesa
							, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, -100);
					if (!prefs.getBoolean("modo_color", true)) {
						toast.getView().setBackgroundColor(Color.RED);
					}
					toast.show();
				}

			}else{

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Aviso");
				builder.setMessage("Con dispositivos de cobro activos, recuerde que las acciones sobre la mesa se deben de hacer desde su interior.");
				builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();

			}
			// Returning false leaves the long click unconsumed, so Android can also deliver
			// onClick when the finger lifts.
			return false;
		}

	}

	public class MyButtonDetalleSalonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Rows in the drawer react only while it is open. Table buttons act only while it is
			// closed.
			if (slidingDrawer.isOpened()) {
				try {
					TextView textviewMesa;
					TableRow tableLayout = ((TableRow) ((TextView)v)
							.getParent());

					/*
					Si el TableLayout al que hemos hecho click contiene un
					LinearLayout, el TextView que contiene el número de mesa será
					el segundo hijo del LinearLayout, la primera posición será el
					icono del muñeco de la campana. Si el TableLayout no contiene
					un LinearLayout pues directamente el TextView que contiene el
					número de mesa será el primer hijo.
					*/
					if (tableLayout.getChildAt(0) instanceof LinearLayout) {
						textviewMesa = (TextView) ((LinearLayout)
								tableLayout.getChildAt(0)).getChildAt(1);
						// The notification is deleted only for rows that show the bell icon.
						dbHelper.borrarNotificacionMesa(textviewMesa.getText().toString());
					} else {
						textviewMesa = (TextView) tableLayout.getChildAt(0);
					}

					posicionSalonActual = pager.getCurrentItem();
					Mesa mesa = XMLmesas.getMesaByNumeroMesa(getMesasOcupadas(),
							tablaHashIdSalones.get(posicionSalonActual),
							Integer.parseInt(textviewMesa.getText().toString()));

					Log.i("Abrir mesa", "desde sliwing");

					if (mesa.getTieneNotificacion()) {

						// commit writes the flag synchronously, before abrirMesa runs.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("conNotificacion", true);
						editor.commit();

						// Only the local Mesa object is cleared.
						mesa.setTieneNotificacion(false);
					}
					abrirMesa(mesa);
				}catch (Exception e) {
					Log.e("HOME_ACTIVITY","Exception campanita");
					escribeLineaTxt("Metodo (MyButtonDetalleSalonListener " + e.getMessage());
				}
			}
		}
	}

	/**
	 * The progress dialog is built with the task and shown in onPreExecute.
	 */
	private class BuscarArticulos extends AsyncTask<Void, Void, Void>{


		ArrayList<String> com;
		ArticuloTPV viejo;
		String texto;
		boolean accion;
		ArticuloTPV articuloTPVseleccionadoViejo;

		String texto2;
		String textoAux;


		ProgressDialog pd=new ProgressDialog(HomeActivity.this);

		ArrayList<Integer> idsArticulos=new ArrayList<>();

		public BuscarArticulos(String texto2,
							   boolean accion, ArticuloTPV articuloTPVseleccionadoViejo) {
			this.texto2 = texto2;

			this.accion = accion;
			this.articuloTPVseleccionadoViejo=articuloTPVseleccionadoViejo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("Cargando...");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

	}

	public void anyadirCamposAlTicketDesdeTalneVo(TicketNaranjito ticketNaranjito){

	}

	public void ignoreText(String s) {

	}

	@Override
	public void onItemsSelected(boolean[] selected) {

	}
}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLClientes;
import talnevo.com.android_xml.XMLarticulosAutomaticos;
import talnevo.com.android_xml.XMLnotas;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.ArticuloAutomatico;
import talnevo.com.clases_simples.Cliente;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {



	//region Variables
	public static Empleado empleado;
	private final Context ctx = this;
	private SharedPreferences prefs;

	private boolean conNotificacion;
	private boolean buscarCliente;
	private String noImprimir;



	private ViewPager pager;

	private Mesa m;
	private boolean abriendo;
	// variables para el escaneo
	private ZXingScannerView escaner;
	private ArticuloTPV articuloTPVseleccionado;


	private TB_Ticket ticket;
	TB_Ticket ticketNota;
	private SlidingDrawer slidingDrawer;
	private ProgressDialog progDialog_PedirMesaTask;
	private ArrayList<Mesa> mesasOcupadas;
	private Integer pedirMesaTask_procedencia;

	//endregion

	@Override
	public void handleResult(com.google.zxing.Result rawResult) {
		// The preview is resumed first so the scanner keeps delivering codes while searching for
		// clients. An article scan then stops the camera right after.
		escaner.resumeCameraPreview(this);

		if (buscarCliente){
			buscarCliente(rawResult.getText(), prefs.getBoolean("ClientesAuto", true));
		}
		else{
			escaner.stopCamera();
			buscar2(rawResult.getText(), true, articuloTPVseleccionado);
		}
	}

	/**
	 * Only the first client with the same id is replaced. If none matches, the list is written
	 * back unchanged.
	 */
	private void guardarDescuento(Cliente cliente) {
		ArrayList<Cliente> clientes = XMLClientes.readClientesXML();
		for (int i = 0; i < clientes.size(); i++) {
			if (clientes.get(i).getId() == cliente.getId()) {
				clientes.set(i, cliente);
				break;
			}
		}
		XMLClientes.writeClientesXML(clientes);
	}

	private void mostrarAdvertenciaCargarBD() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View vista;
		if (prefs.getBoolean("modo_color", true)) {
			vista = li.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		} else {
			vista = li.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(vista);

		// Mostramos el cuadro de diálogo
		final AlertDialog ad = alertDialogBuilder.create();
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.show();

		// Obtenemos las vistas del cuadro de diálogo
		TextView lblPicker = (TextView) vista.findViewById(R.id.lblPicker);
		EditText txtPicker = (EditText) vista.findViewById(R.id.txtPicker);
		// preparamos el cuadro de diálogo
		lblPicker.setText(getResources().getString(R.string.aviso_clientes_no_cargados2));

		// ocultamos el textbox
		txtPicker.setVisibility(View.GONE);

		// accedemos a los botones
		Button btnAceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) vista.findViewById(R.id.btnPickerCancelar);

		btnAceptar.setOnClickListener(new View.OnClickListener() {
										  @Override
										  public void onClick(View v) {
											  ad.dismiss();
											  new RecibirClientes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										  }
									  }
		);

		btnCancelar.setOnClickListener(new View.OnClickListener() {
										   @Override
										   public void onClick(View v) {
											   ad.dismiss();
										   }
									   }
		);
	}

	public boolean esMismaRed() {
		// devuelve true si la IP local coincide con la guardada en "ipAux"
		String serverIp = UtilsNetwork.getIpAddress_Local(ctx);
		// The local IP must equal the stored "ipAux" string exactly.
		return serverIp.equals(prefs.getString("ipAux", ""));
	}

	private void escribeLineaTxt(String LineaTxt) {
		// A timestamp is prepended to every line. Logs are appended to one file per calendar day,
		// named from the dd-MM-yyyy date.
		LineaTxt = UtilsGlop.obtenerFechaYHoraActual().concat(LineaTxt);
		FileWriter fichero = null;
		try {
			Date loDate = Calendar.getInstance().getTime();
			String strDateFormat = "dd-MM-yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
			String fechaActual = sdf.format(loDate);

			String rutalog = UtilsGlop.SDcardPathTalneVo + "/logs/";
			File path = new File(rutalog);
			// The logs folder is created first because FileWriter does not create missing
			// directories.
			if (!path.exists()) {
				path.mkdirs();
			}

			String pathLog = UtilsGlop.SDcardPathTalneVo + "/logs/logsDroid " + fechaActual + ".txt";

			fichero = new FileWriter(pathLog, true);
			PrintWriter pw = new PrintWriter(fichero);


			pw.println(LineaTxt);
			pw.flush();

		} catch (FileNotFoundException e) {
			escribeLineaTxt("Metodo (escribeLineaTxt " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			escribeLineaTxt("Metodo (escribeLineaTxt " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			escribeLineaTxt("Metodo (escribeLineaTxt " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (fichero != null)
					fichero.close();
			} catch (Exception e) {
				escribeLineaTxt("Metodo (escribeLineaTxt " + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	private void abrirMesa(Mesa mesa) {

		// A table opens only when the Wi-Fi level is above 1. Otherwise a toast is shown, with a
		// red background only when modo_color is false.
		if (UtilsNetwork.nivelDelWifiActual() > 1) {
			escribeLineaTxt("Dentro de abrirMesa() -> está conectado al wifi o es versión demo");
			Log.d("HOME_ACTIVITY", "abrirMesa: Abriendo mesa: " + mesa.getNumeroMesa() + " con ticket: " + mesa.getMesaEstado().getTicketActual());
			// The table becomes the selected one only when notes are not being shown.
			if (!prefs.getBoolean("mostrar_notas", false)) {
				setMesa(mesa); // se establece esta mesa como la seleccionada
			}


			// The origin code 2 and the opening flag are set before pedirMesa so they are already
			// in place when it runs.
			pedirMesaTask_procedencia = 2;
			abriendo = true;
			escribeLineaTxt("Lanza método pedirMesa: procedencia = 2");
			pedirMesa(mesa);


		} else {
			// Muestra el Toast
			Toast toast = Toast.makeText(ctx, R.string.error_WIFI_abrir_mesa, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, -100);
			if(!prefs.getBoolean("modo_color", true)) {
				View view = toast.getView();
				view.setBackgroundColor(Color.RED);
			}
			toast.show();

		}
	}

	private void abrirMesaLibre(Mesa mesa) {
		Log.d("HOME_ACTIVITY", "abrirMesaLibre: inicio del método");
		escribeLineaTxt("Dentro de abrirMesaLibre. Inicio del método");

		// This diner count drives both the ticket and the per-diner article units.
		int comensales = mesa.getMesaEstado().getComensales();

		TB_Ticket ticket = new TB_Ticket();
		ticket.setComensales(comensales);
		ticket.setFecha(Calendar.getInstance());
		ticket.setIdCamareroCobro(empleado.getIdEmpleado());
		ticket.setIdCliente(0);
		ticket.setIdMesa(mesa.getIdMesa());
		ticket.setIdSalon(mesa.getIdSalon());
		ticket.setIdTicket(-1);
		ticket.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
		// Order lines are marked "1" only when noImprimir is "Activar" and
		// impLineasSeleccionadasNoImpresas is "Desactivar", which is its default. Any other
		// combination gives "0".
		if(noImprimir.equals("Activar") &&
				prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Desactivar")) {
			ticket.setImprimeLineaPedido("1");
		}
		else {
			ticket.setImprimeLineaPedido("0");
		}
		// si tiene artículos automáticos para ese salón se los pasamos al ticket
		ArrayList<ArticuloAutomatico> arAu = XMLarticulosAutomaticos.getArticuloAutomaticoById(
				mesa.getIdSalon());
		for (ArticuloAutomatico a : arAu) {
			TB_Ticket_Lin lin = new TB_Ticket_Lin();
			lin.setDescripcion(a.getNombreArticulo());
			lin.setDescripcionCocina(a.getDescripcionCocina());
			lin.setIdArticulo(a.getIdArticulo());
			lin.setIdEmpleado(empleado.getIdEmpleado());
			lin.setIdFormato(a.getIdFormato());
			lin.setIdGrupoCocina(a.getIdGrupoCocina());
			lin.setIdLinTicket(-1);
			lin.setImporteModificado(0);
			lin.setImporteUd(a.getPrecio());
			lin.setImpresionCocina("0");
			lin.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
			lin.setIdParentLin("null");
			// Per-diner automatic articles take the diner count as units, but only when there is
			// at least one diner. For example, 4 diners give 4 units, while 0 diners fall back to
			// the article's fixed quantity.
			if (a.isPorComensal() && comensales >= 1) {
				lin.setUnidades(comensales);
			} else {
				lin.setUnidades(a.getCantidad());
			}

			ticket.add(lin);
		}


		// cerramos el diálogo y lanzamos el menú
		if (progDialog_PedirMesaTask != null) {
			progDialog_PedirMesaTask.dismiss();
		}
		escribeLineaTxt("Dentro de abrirMesaLibre. Lanza intent para abrir mesa libre");

		Intent intent = null;
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		// selecModo must be 0 or 1. The value is read from freshly loaded preferences, and any
		// other value leaves intent null before the putExtra calls.
		if (prefs.getInt("selecModo", 0) == 0) {
			intent = new Intent(ctx, MenuActivity.class);
		} else if (prefs.getInt("selecModo", 0) == 1) {
			intent = new Intent(ctx, MenuActivityImagenes.class);
		}
		intent.putExtra("ticket", ticket);
		intent.putExtra("empleado", empleado);
		intent.putExtra("mesa", mesa);
		// Notes mode depends on the description of the salon on the current pager page, compared
		// without case. This relies on the pager pages keeping the same order as getSalones().
		boolean esNota = (getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas"));
		intent.putExtra("modoNotas", esNota);
		Log.d("HOME_ACTIVITY", "UtilsConsultaGlop : Abriendo mesa número" + mesa.getNumeroMesa());
		intent.putExtra("mesasOcupadas", mesasOcupadas);
		// The extra key is spelled "conNotificacio" and must match exactly the key the receiving
		// activity reads.
		intent.putExtra("conNotificacio", conNotificacion);

		startActivity(intent);

		slidingDrawer.close();
		overridePendingTransition(R.animator.zoom_enter,
				R.animator.trans_left);
		// finish() comes after startActivity and the transition, so this screen does not stay on
		// the back stack. overridePendingTransition has to follow startActivity to apply to it.
		finish();
	}

	private void abrirNotaNueva(String alias) {
		Log.d("HOME_ACTIVITY", "abrirMesaLibre: inicio del método");
		escribeLineaTxt("Dentro de abrirMesaLibre. Inicio del método");

		TB_Ticket ticket = new TB_Ticket();
		ticket.setFecha(Calendar.getInstance());
		ticket.setIdCamareroCobro(empleado.getIdEmpleado());
		ticket.setIdCliente(0);
		ticket.setIdMesa(0);
		ticket.setIdSalon(0);
		ticket.setIdTicket(-1);
		ticket.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
		if(noImprimir.equals("Activar") &&
				prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Desactivar")) {
			ticket.setImprimeLineaPedido("1");
		}
		else {
			ticket.setImprimeLineaPedido("0");
		}
		// si hay artículos automáticos para el salón 1 se los pasamos al ticket
		ArrayList<ArticuloAutomatico> arAu = XMLarticulosAutomaticos.getArticuloAutomaticoById(1);
		for (ArticuloAutomatico a : arAu) {
			TB_Ticket_Lin lin = new TB_Ticket_Lin();
			lin.setDescripcion(a.getNombreArticulo());
			lin.setDescripcionCocina(a.getDescripcionCocina());
			lin.setIdArticulo(a.getIdArticulo());
			lin.setIdEmpleado(empleado.getIdEmpleado());
			lin.setIdFormato(a.getIdFormato());
			lin.setIdGrupoCocina(a.getIdGrupoCocina());
			lin.setIdLinTicket(-1);
			lin.setImporteModificado(0);
			lin.setImporteUd(a.getPrecio());
			lin.setImpresionCocina("0");
			lin.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
			lin.setIdParentLin("null");
			ticket.add(lin);
		}


		// cerramos el diálogo y lanzamos el menú
		if (progDialog_PedirMesaTask != null) {
			progDialog_PedirMesaTask.dismiss();
		}
		escribeLineaTxt("Dentro de abrirMesaLibre. Lanza intent para abrir mesa libre");


		Intent intent = null;
		// elegimos MenuActivity o MenuActivityImagenes según el modo seleccionado

		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		if (prefs.getInt("selecModo", 0) == 0) {
			intent = new Intent(ctx, MenuActivity.class);
		} else if (prefs.getInt("selecModo", 0) == 1) {
			intent = new Intent(ctx, MenuActivityImagenes.class);

		}
		ticket.setAlias(alias);
		intent.putExtra("ticket", ticket);
		intent.putExtra("empleado", empleado);
		boolean esNota = (getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas"));
		intent.putExtra("modoNotas", esNota);
		// The table passed is the field m, not a parameter, so it is whatever was selected last.
		intent.putExtra("mesa", m);
		intent.putExtra("mesasOcupadas", mesasOcupadas);
		intent.putExtra("conNotificacio", conNotificacion);

		startActivity(intent);
		slidingDrawer.close();
		overridePendingTransition(R.animator.zoom_enter,
				R.animator.trans_left);
		finish();

	}


	private void abrirNotaOcupada(Mesa mesa, String cadena) {
		escribeLineaTxt("Dentro de abrirMesaOcupada. Inicio del método");
		// extraemos el xml de la cadena recibida
		String[] splits = cadena.split("]");

		// G_RESP=13 means the note was charged or deleted elsewhere. The notes XML is fetched
		// again, the old file is deleted before the copy, and the screen is refreshed. G_RESP=11
		// means the note is locked, and only a warning is shown.
		if (cadena.contains("G_RESP=13")){
			UtilsGlop.showAlertDialog(UtilsApp.getContext(), "No se ha podido abrir la nota", "La nota ha sido cobrada o eliminada desde otro terminal");
			// volvemos a pedir el xml de notas y lo guardamos
			String xmlNotas = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");
			if (xmlNotas != null && !xmlNotas.equals("")) {
				File fichero = new File(XMLnotas.SDnotasXML);
				if (fichero.exists()) {
					fichero.delete();
				}
				if (SplashActivity.compruebaYcopia(xmlNotas, XMLnotas.SDnotasXML)) {
					Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
				}
			}
			refreshScreen();
		}
		else if (cadena.contains("G_RESP=11")){
			UtilsGlop.showAlertDialog(UtilsApp.getContext(), "AVISO", "La nota está bloqueada por otro terminal");
		}
		else {
			// The server reply is cut at every ']' and the XML is taken from the second piece. For
			// "[X]<xml>" that piece is "<xml>", so the XML itself must not contain ']' or it is
			// cut short.
			TB_Ticket ticket = XMLtickets.convertStringToTicket(splits[1]);
			escribeLineaTxt("Dentro de abrirMesaOcupada. ha convertido el xml a ticket");
			if(noImprimir.equals("Activar") &&
					prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Desactivar")) {
				ticket.setImprimeLineaPedido("1");
			}
			else {
				ticket.setImprimeLineaPedido("0");
			}


			escribeLineaTxt("Dentro de abrirMesaOcupada. Lanzando intent para abrir Mesa Ocupada");


			Intent intent = null;
			// elegimos MenuActivity o MenuActivityImagenes según el modo seleccionado

			prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
			if (prefs.getInt("selecModo", 0) == 0) {
				intent = new Intent(ctx, MenuActivity.class);
				Log.i("HOME_ACTIVITY", "->abrirMesaOcupada TEXTO OK");

			} else if (prefs.getInt("selecModo", 0) == 1) {
				intent = new Intent(ctx, MenuActivityImagenes.class);
				Log.i("HOME_ACTIVITY", "->abrirMesaOcupada IMAGEN OK");
			}
			// si la mesa tiene asociado algún cliente le asignamos idCliente y descuento al ticket
			if (mesa.getCli() != null) {
				try {
					// The client id is set before the discount is parsed. If the discount is not
					// an integer, the ticket keeps the client id with no discount, and the error
					// is only printed.
					ticket.setIdCliente(mesa.getCli().getId());
					ticket.setDescuento(Integer.parseInt(mesa.getCli().getDescuento()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			intent.putExtra("ticket", ticket);
			intent.putExtra("empleado", empleado);
			intent.putExtra("mesa", mesa);
			// Unlike the other openers, this intent carries no conNotificacio extra.
			boolean esNota = (getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas"));
			intent.putExtra("modoNotas", esNota);
			intent.putExtra("mesasOcupadas", mesasOcupadas);

			startActivity(intent);
			slidingDrawer.close();
			overridePendingTransition(R.animator.zoom_enter,
					R.animator.trans_left);
			finish();
		}

	}

	private void pedirNotaOcupada(Mesa mesa, String cadena) {
		escribeLineaTxt("Dentro de abrirMesaOcupada. Inicio del método");
		// extraemos el xml de la cadena recibida
		String[] splits = cadena.split("]");

		if (cadena.contains("G_RESP=13")){
			UtilsGlop.showAlertDialog(UtilsApp.getContext(), "No se ha podido abrir la nota", "La nota ha sido cobrada o eliminada desde otro terminal");
			// volvemos a pedir el xml de notas y lo guardamos
			String xmlNotas = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");
			if (xmlNotas != null && !xmlNotas.equals("")) {
				File fichero = new File(XMLnotas.SDnotasXML);
				if (fichero.exists()) {
					fichero.delete();
				}
				if (SplashActivity.compruebaYcopia(xmlNotas, XMLnotas.SDnotasXML)) {
					Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
				}
			}
			refreshScreen();
		}
		else if (cadena.contains("G_RESP=11")){
			UtilsGlop.showAlertDialog(UtilsApp.getContext(), "AVISO", "La nota está bloqueada por otro terminal");
		}
		else {
			// Unlike abrirNotaOcupada, this stores the ticket in ticketNota and opens no screen.
			// The print flag here depends only on noImprimir, not on
			// impLineasSeleccionadasNoImpresas.
			ticketNota = XMLtickets.convertStringToTicket(splits[1]);
			escribeLineaTxt("Dentro de abrirMesaOcupada. ha convertido el xml a ticket");
			if(noImprimir.equals("Activar")) {
				ticketNota.setImprimeLineaPedido("1");
			}
			else {
				ticketNota.setImprimeLineaPedido("0");
			}


			escribeLineaTxt("Dentro de abrirMesaOcupada. Lanzando intent para abrir Mesa Ocupada");
		}

	}



}

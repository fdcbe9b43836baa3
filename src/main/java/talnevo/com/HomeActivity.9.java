package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLnotas;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_simples.DataBaseHelper;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Notificacion;
import talnevo.com.clases_simples.Salon;

import java.io.File;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

public class HomeActivity extends Activity implements
		ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {

	private String idTicket;
	private boolean conNotificacion;
	private DataBaseHelper dbHelper;
	private ProgressDialog progDialog_refreshScreenTask;
	private boolean primeraVez;
	/**
	 * This field is static, so it is shared by every instance and passed on to
	 * ConfiguracionActivity.
	 */
	public static Empleado empleado;
	private final Context ctx = this;
	private TextView txtTituloGlop;
	boolean dismiss;
	private ImageView btnHomeActualizar, btnHomeAbrirMesa, btnHomeNotificacion;
	private ZXingScannerView escaner;
	private ArrayList<Notificacion> Notificaciones;
	private String noImprimir;
	private ViewPager pager;
	int opcion = 0;

	private SharedPreferences prefs;

	int idSalonActual = 0;

	private Mesa mesa;
	private ReceptorServer receptorServer;

	private ArrayList<Mesa> mesasOcupadas;
	private ProgressDialog progDialog_PedirMesaTask;
	private ProgressDialog progDialog_OpcionesMesaTask;
	private Integer pedirMesaTask_orden;
	private Integer opcionesMesaTask_procedencia;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		// modo_color defaults to true, which selects the light layout.
		if (prefs.getBoolean("modo_color", true))
			setContentView(R.layout.home_claro);
		else
			setContentView(R.layout.home);

		UtilsApp.setContext(ctx);
		dbHelper = new DataBaseHelper(ctx);

		// getDatosIntent and initialize must run before the salon lookups below, which index
		// getSalones() with pager.getCurrentItem().
		getDatosIntent();
		initialize();

		// Si el nombre del salon es notas aparcadas o principal se oculta el
		// slidingdrawer de opciones
		if (getSalones().get(pager.getCurrentItem()).getDescripcion()
				.equalsIgnoreCase("notas aparcadas")
				|| getSalones().get(pager.getCurrentItem()).getDescripcion()
						.equalsIgnoreCase("principal"))
			findViewById(R.id.SlidingDrawer).setVisibility(View.GONE);

		// When idSalonActual is -2 and the WiFi level is above 1, the parked notes XML is reloaded
		// from the server before the refresh. Only a non-empty reply replaces the local file, and
		// the old file is deleted first.
		if (idSalonActual == -2 && UtilsNetwork.nivelDelWifiActual() > 1) {
			Log.d("HOME_ACTIVITY",
					"btnHomeActualizar: onClick: Tiene WiFi. Lanzando método refreshScreen");

			if (prefs.getBoolean("mostrar_notas", false)) {
				String XML = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");
				if (XML != null && !XML.equals("")) {
					File f = new File(XMLnotas.SDnotasXML);
					if (f.exists())
						f.delete();

					if (SplashActivity.compruebaYcopia(XML, XMLnotas.SDnotasXML))
						Log.d("HOME_ACTIVITY",
								"doInBackground: Terminado de guardar xml clientes automático");
				}
			}
			refreshScreen();
		}
		refreshScreen();

		// Obtiene los salones
		ArrayList<Salon> listSalones = XMLsalones.readSalonesXML();

		// Salones sin tarifa asignada
		ArrayList<String> listSalonesSinTarifa = new ArrayList<>();
		boolean mandarAviso = false;

		// A salon counts as having no tariff when its tariff name is null or empty. The resulting
		// dialog only offers to exit, which finishes this activity.
		for (int a = 0; a < listSalones.size(); a++)
			if (listSalones.get(a).getNomTarifa() == null
					|| listSalones.get(a).getNomTarifa().equals("")) {
				mandarAviso = true;
				listSalonesSinTarifa.add(listSalones.get(a).getDescripcion());
			}

		if (mandarAviso) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(getResources().getString(R.string.error_salones_titu));

			String sSalones;

			if (listSalonesSinTarifa.size() == 1)
				sSalones = getResources().getString(R.string.error_salon);
			else
				sSalones = getResources().getString(R.string.error_salones);

			// Builds a readable list after the singular or plural prefix. For example, [A, B, C]
			// becomes " A, B y C", [A, B] becomes " A y B" and [A] becomes " A".
			for (int i = 0; i < listSalonesSinTarifa.size(); i++) {
				if (i == 0)
					sSalones += " "
							+ listSalonesSinTarifa.get(i);
				else if (i == (listSalonesSinTarifa.size() - 1))
					sSalones += " y "
							+ listSalonesSinTarifa.get(i);
				else
					sSalones += ", "
							+ listSalonesSinTarifa.get(i);
			}

			sSalones += getResources().getString(R.string.error_salones_msg);

			alert.setMessage(sSalones);

			alert.setPositiveButton(getResources().getString(R.string.salir),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});

			alert.create().show();
		}

		// This comparison is case-sensitive, unlike the "principal" check above.
		if (getSalones().get(pager.getCurrentItem()).getDescripcion()
				.equals("Principal")) {
			btnHomeActualizar.setVisibility(View.GONE);
			btnHomeAbrirMesa.setVisibility(View.GONE);
		} else {
			btnHomeActualizar.setVisibility(View.VISIBLE);
			btnHomeAbrirMesa.setVisibility(View.VISIBLE);
		}

		listeners();

		txtTituloGlop.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A WiFi level above 1 is required to open the configuration through reconectar
				// option 5. The method returns false, so the long click is not reported as
				// consumed.
				if (UtilsNetwork.nivelDelWifiActual() > 1) {
					opcion = 5;
					reconectar();
				} else {
					Toast t = Toast.makeText(ctx,
							R.string.error_seleccionar_configuracion,
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, -100);

					// In dark mode (modo_color false) the toast background is made red.
					if (!prefs.getBoolean("modo_color", true))
						t.getView().setBackgroundColor(Color.RED);

					t.show();
				}
				return false;
			}
		});

		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		// This is set only after the refreshScreen calls above have run, so those calls take the
		// not-first-time branch. The next call, usually from onResume, takes the first-time branch
		// and always starts a RefreshScreenTask.
		primeraVez = true;

		// selecModo 0 fixes the screen to portrait; any other value fixes it to landscape.
		if (prefs.getInt("selecModo", 0) == 0)
			HomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			HomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Tiempo de espera entre peticiones
		UtilsConsultasGlop.setTiempoEspera(20000000);

		SharedPreferences.Editor editor = prefs.edit();
		// The cargarBDLista flag is consumed here: it is cleared and cargarBD is set before
		// SplashActivity starts. finish() does not return, so the rest of onCreate still runs. The
		// edits are only written at the end of the method.
		if (prefs.getBoolean("cargarBDLista", false)) {
			Log.d("HOME_ACTIVITY", "onCreate: Tiene que ir a cargar bd");
			editor.putBoolean("cargarBDLista", false);
			editor.putBoolean("cargarBD", true);
			startActivity(new Intent(ctx, SplashActivity.class));
			finish();

			Log.i("HOME_ACTIVITY", "cargarBDLista false");
		} else {
			Log.i("HOME_ACTIVITY", "cargarBDLista true");
			editor.putBoolean("cargarBD", false);
		}

		noImprimir = prefs.getString("impLineasSeleccionadas", "");

		// When notifications are enabled, receivers are registered here and the ServidorUDP
		// service is started. Otherwise registration is left to onResume.
		if (getSharedPreferences(UtilsGlop.sharedPreferences, 0).getBoolean("Notificaciones", false)) {
			registrarReceptores();
			Intent pruebaIntent = new Intent(getApplicationContext(),
					ServidorUDP.class);
			getApplicationContext().startService(pruebaIntent);
			conNotificacion = true;
		}
		editor.apply();
		editor.commit();

	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must be called from a thread that
	 * has one, such as the UI thread.
	 */
	public void timerDelayRemoveDialog(long time, final Dialog d) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Log.d("HOME_ACTIVITY",
						"run: Lanza finalizar el dialogo");
				d.cancel();
				d.dismiss();
			}
		}, time);
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that is not registered throws, so the exception is caught and
		// logged. This matters because onPause, onStop and onDestroy can all reach this point.
		if (conNotificacion) {
			try {
				unregisterReceiver(receptorServer);
			} catch (Exception e) {
				escribeLineaTxt("Metodo (onDestroy " + e.getMessage());
				Log.e("HOME_ACTIVITY",
						"onDestroy: Error: " + e.getMessage());
			}

		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (conNotificacion) {
			try {
				unregisterReceiver(receptorServer);
			} catch (Exception e) {
				escribeLineaTxt("Metodo (onPause " + e.getMessage());
				Log.e("HOME_ACTIVITY",
						"onPause: Error: " + e.getMessage());
			}

		}
		// The scanner exists only after it has been created, so the camera is stopped only in that
		// case.
		if (escaner != null)
			escaner.stopCamera();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (conNotificacion) {
			try {
				unregisterReceiver(receptorServer);
			} catch (Exception e) {
				escribeLineaTxt("Metodo (onStop " + e.getMessage());
				Log.e("HOME_ACTIVITY",
						"onStop: Error: " + e.getMessage());
			}
		} else {
			unregisterReceiver(receptorServer);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Notificaciones = new ArrayList<Notificacion>();
		Notificaciones.addAll(dbHelper.getNotificaciones());

		if (Notificaciones.size() > 0)
			btnHomeNotificacion.setVisibility(View.VISIBLE);
		if (!conNotificacion) {
			registrarReceptores();
		}
		// The table state is refreshed only when no occupied tables are cached. The list is then
		// filled whether or not there was WiFi.
		if (mesasOcupadas == null || mesasOcupadas.size() == 0) {

			if (UtilsNetwork.nivelDelWifiActual() > 1) {
				Log.d("HOME_ACTIVITY",
						"onResume: Tiene WiFi. Lanzando método refreshScreen");
				refreshScreen();
			} else {
				Log.d("HOME_ACTIVITY",
						"onResume: No tiene WiFi. Mostrando mensaje informativo.");

				Toast t = Toast.makeText(ctx, R.string.error_WIFI_actualizando_mesas,
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, -100);

				if (!prefs.getBoolean("modo_color", true))
					t.getView().setBackgroundColor(Color.RED);

				t.show();
			}
			mesasOcupadas = getMesasOcupadas();
		}
	}

	public void pedirMesa(Mesa m) {
		escribeLineaTxt("Dentro de pedirMesa. Mostrando mensaje \" Abriendo cuenta...\"");
		String progressBar = getResources().getString(
				R.string.progress_bar_abriendo_cuenta);

		try {
			progDialog_PedirMesaTask = ProgressDialog.show(ctx, "", progressBar,
					true, false);
		} catch (Exception e) {
			escribeLineaTxt("Metodo (getDatosIntent " + e.getMessage());
			Log.e("HOME_ACTIVITY",
					"pedirMesa: Error: el dialogo ya se está mostrando");
		}

		progDialog_PedirMesaTask.getWindow().setGravity(Gravity.CENTER);

		escribeLineaTxt("Dentro de pedirMesa. Lanzando AsyncTAsk PedirMesaYDesbloquearTask");
		// The task runs on the shared thread pool, so several of these tasks can run at once.
		new PedirMesaYDesbloquearTask().executeOnExecutor(
				PedirMesaYDesbloquearTask.THREAD_POOL_EXECUTOR, m);
	}

	public void pedirMesaOrdenes(Mesa m) {
		String progressBar = getResources().getString(
				R.string.progress_bar_abriendo_cuenta);

		if (getSalones().get(pager.getCurrentItem()).getDescripcion()
				.equalsIgnoreCase("notas aparcadas")) {
			// In the "notas aparcadas" salon, m is ignored. The action comes from
			// pedirMesaTask_orden and acts on the mesa field: 0 opens options with procedencia 2,
			// 1 transfers, 2 resends to the kitchen, 3 deletes and 4 loads clients.
			// pedirMesaTask_orden must be non-null, because switching on a null Integer throws
			// NullPointerException.
			switch (pedirMesaTask_orden) {
				case 0:
					opcionesMesaTask_procedencia = 2;
					new OpcionesMesaTask().executeOnExecutor(
							OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);
					break;
				case 1:
					traspasarMesa(mesa);
					break;
				case 2:
					reenviarGrupoCocina();
					break;
				case 3:

					// Relee las notas aparcadas del servidor
					String XML = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");
					if (XML != null && !XML.equals("")) {
						File f = new File(XMLnotas.SDnotasXML);
						if (f.exists())
							f.delete();

						if (SplashActivity.compruebaYcopia(XML, XMLnotas.SDnotasXML))
							Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
					}

					// Deletion is refused when the note matching idTicket has its justificante
					// printed. If several notes match, the last one decides. idTicket must be
					// non-null here.
					boolean ticketLock = false;
					for (int i = 0; i < XMLnotas.readNotas().size(); i++) {
						if (idTicket.equals(XMLnotas.readNotas().get(i).getIdTicket() + ""))
							ticketLock = XMLnotas.readNotas().get(i).getJustiImpreso();
					}

					if (ticketLock) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle("Justificante ya impreso.");
						builder.setMessage("No se permite el borrado de documentos una vez el justificante ha sido impreso.");
						builder.setPositiveButton("Aceptar", null);
						builder.show();
					} else
						eliminarTicket();

					break;
				case 4:
					cargarBDClientes();
					break;
			}
		} else {
			progDialog_PedirMesaTask = ProgressDialog.show(ctx, "", progressBar,
					true, false);
			progDialog_PedirMesaTask.getWindow().setGravity(Gravity.CENTER);
			new PedirMesaTask().executeOnExecutor(
					PedirMesaTask.THREAD_POOL_EXECUTOR, m);
		}
	}

	/**
	 * This reuses the comment picker layout with its text field hidden, turning it into a confirm
	 * dialog. Confirming runs OpcionesMesaTask with procedencia 4 on the mesa field.
	 */
	private void eliminarTicket() {
		Log.d("HOME_ACTIVITY",
				"reconectar: op 8: Lanzado reconectar: Mostrando dialogo para confirmar eliminación del ticket");
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v;

		if (prefs.getBoolean("modo_color", true))
			v = inflater.inflate(R.layout.picker_comentario_nuevo_claro,
					(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		else
			v = inflater.inflate(R.layout.picker_comentario_nuevo,
					(ViewGroup) findViewById(R.id.picker_comentario_nuevo));

		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(ctx);
		dialogbuilder.setView(v);
		final AlertDialog alertdialog = dialogbuilder.create();

		alertdialog.getWindow().setGravity(Gravity.CENTER);

		alertdialog.show();

		TextView lblPicker = (TextView) v.findViewById(R.id.lblPicker);
		EditText txtPicker = (EditText) v.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) v.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) v.findViewById(R.id.btnPickerCancelar);

		lblPicker.setText(getResources().getString(R.string.aviso_eliminar_ticket));
		txtPicker.setVisibility(View.GONE);

		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("HOME_ACTIVITY",
						"reconectar(): op 8: btnPickerAceptar.onClick: Confirmado eliminar ticket");

				String progressBar = getResources().getString(
						R.string.progress_bar_intentando_conectar);
				progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", progressBar, true, false);
				progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);

				opcionesMesaTask_procedencia = 4;

				Log.d("HOME_ACTIVITY",
						"reconectar(): op8: btnPickerAceptar.onClick: Enviando OpcionesMesaTask(): opcionesMesaTask_procedencia = 4");

				new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);
				alertdialog.dismiss();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertdialog.dismiss();
			}
		});
	}

	public void reconectar() {
		escribeLineaTxt("Dentro de reconectar. El socket no está cerrado ni es null");
		Log.i("HOME_ACTIVITY", "Reconectar: socket abierto");
		// opcion codes: 1 refreshes, 2 opens a table, 3 requests the current table, 4 shows table
		// options and 5 opens the configuration and finishes this activity.
		switch (opcion) {
			case 1:
				refreshScreen();
				break;
			case 2:
				escribeLineaTxt("dentro de reconectar. Opcion 2. Lanza método btnAbrirMesa()");
				btnAbrirMesa();
				break;
			case 3:
				escribeLineaTxt("Dentro de reconectar. Opcion 3. Lanza método pedirMesa()");
				pedirMesa(getMesa());
				break;
			case 4:
				// prefs is reloaded here. Options are shown only when naranjito_activo is false.
				if (!(prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0))
						.getBoolean("naranjito_activo", false))
					muestraOpcionesMesa();
				break;
			case 5:
				Intent in = new Intent(ctx, ConfiguracionActivity.class);
				in.putExtra("empleado", empleado);
				in.putExtra("mesasOcupadas", mesasOcupadas);
				startActivity(in);
				overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
				finish();
				break;
		}
	}

	// RefreshScreenTask=========================================================
	public void refreshScreen() {

		String progressBar = getResources().getString(
				R.string.progress_bar_actualizando_estado_mesas);

		String mensaje = getResources().getString(R.string.progress_bar_espere);

		// Only the first call after primeraVez is set always starts a task. Later calls start one
		// only while progDialog_refreshScreenTask is null, so a dialog reference that is still
		// held blocks further refreshes.
		if (!primeraVez) {
			Log.d("HOME_ACTIVITY", "refreshScreen: no es primera vez");
			if (progDialog_refreshScreenTask == null) {
				progDialog_refreshScreenTask = ProgressDialog.show(ctx,
						progressBar, mensaje, true, false);
				progDialog_refreshScreenTask.getWindow().setGravity(
						Gravity.CENTER);
				new RefreshScreenTask()
						.executeOnExecutor(RefreshScreenTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			primeraVez = false;
			progDialog_refreshScreenTask = ProgressDialog.show(ctx, progressBar,
					mensaje, true, false);
			progDialog_refreshScreenTask.getWindow().setGravity(Gravity.CENTER);
			Log.d("HOME_ACTIVITY", "refreshScreen: es priemra vez");
			new RefreshScreenTask()
					.executeOnExecutor(RefreshScreenTask.THREAD_POOL_EXECUTOR);
		}
	}

}

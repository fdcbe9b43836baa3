/*
 * Robolectric tests of the tables home screen, in demo mode and in live mode against a
 * `backoffice.BackOffice` server on loopback. Demo tests log in through the splash and login
 * screens (`intentLogin`) and wait with `espera`, which pumps the main looper with real sleeps so
 * background tasks can report back. Live tests call `abreHomeEnVivo`, which starts the server,
 * writes the configuration that points at it and clears the demo flag. The `@After` method stops
 * the server and closes the app's sockets. The helpers `mesas`/`mesa`/`nota` find table buttons by
 * walking the pager's view tree, and `dialogoCon`/`eligeOpcion` find the dialog a step opened.
 * Static state in `HomeActivity` and `UtilsApp` is shared by all tests in the JVM, so it is reset
 * before and after each one.
 */
package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Notificacion;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.DataBaseHelper;
import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Runs before each test: demo on, and the static employee and transfer flag cleared because
	 * they would otherwise carry over from the previous test. The shadow `WifiManager` is also
	 * given connection info with an RSSI of -40, so the screens find a connection with a signal
	 * rather than none.
	 */
	@Before
	public void demoConWifi() {
		UtilsApp.setVersionDemo(true);
		HomeActivity.empleado = null;
		HomeActivity.vieneTraspaso = false;
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(-40);
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(info);
	}

	/** Splash → login (first employee, tapped as in EmpleadoActivity) → the intent for HomeActivity. */
	static Intent intentLogin() {
		// Same start as in `EmpleadoActivityTest`: the splash's intent opens the login screen and
		// row 0 is tapped. No PIN is asked for in demo, so the login's next started activity is
		// already the `HomeActivity` intent.
		SplashActivity splash = talnevo.com.android_xml.DatosDemo.inicia();
		Intent aEmpleados = shadowOf(splash).getNextStartedActivity();
		EmpleadoActivity login = Robolectric.buildActivity(EmpleadoActivity.class, aEmpleados).setup().get();
		ListView lista = login.findViewById(R.id.listViewEmpleados);
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.txtNombreEmpleado).performClick();
		return shadowOf(login).getNextStartedActivity();
	}

	static HomeActivity abreHome() {
		// `espera` after `setup()` lets the screen's start-up loads finish before any table button
		// is looked up.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intentLogin()).setup().get();
		espera();
		return home;
	}

	/** Lets the AsyncTasks finish and their results reach the main looper. */
	static void espera() {
		// 50 rounds of idle plus a 20 ms sleep give background threads about one second of real
		// time to post results; the final idle runs whatever arrived during the last sleep.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The table buttons of the page shown, by their number. */
	static List<Button> mesas(HomeActivity home) {
		ViewPager pager = home.findViewById(R.id.viewpager);
		List<Button> botones = new ArrayList<>();
		// Collects depth-first, so buttons come out in view-tree order.
		junta(pager, botones);
		return botones;
	}

	private static void junta(View v, List<Button> botones) {
		// A `Button` is added and not searched inside; any other `ViewGroup` is searched child by
		// child.
		if (v instanceof Button) botones.add((Button) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) junta(((ViewGroup) v).getChildAt(i), botones);
	}

	static Button mesa(HomeActivity home, String numero) {
		// Exact text match; returns the first such button, or null when none has that text.
		for (Button b : mesas(home)) if (b.getText().toString().equals(numero)) return b;
		return null;
	}

	@Test
	public void salonesComoPaginasDeMesas() {
		HomeActivity home = abreHome();
		ViewPager pager = home.findViewById(R.id.viewpager);
		// The demo data has two salons, each shown as one page of the pager.
		assertEquals(2, pager.getAdapter().getCount());
		// In the demo data, table 2 is free, 4 is occupied and 9 has its receipt printed, so each
		// gets a different background for table image 1 (V, R and N).
		Button libre = mesa(home, "2"), ocupada = mesa(home, "4"), justificante = mesa(home, "9");
		// The free table is placed at the x and y stored for it in the demo tables file, 250 and
		// 50.
		assertEquals(250f, libre.getX(), 0);
		assertEquals(50f, libre.getY(), 0);
		int v = UtilsGlop.getTableImageBackgroundV(1), r = UtilsGlop.getTableImageBackgroundR(1), n = UtilsGlop.getTableImageBackgroundN(1);
		assertEquals(v, shadowOf(libre.getBackground()).getCreatedFromResId());
		assertEquals(r, shadowOf(ocupada.getBackground()).getCreatedFromResId());
		assertEquals(n, shadowOf(justificante.getBackground()).getCreatedFromResId());
	}

	@Test
	public void actualizarLeeElEstadoDeLasMesas() throws Exception {
		HomeActivity home = abreHome();
		File ocupadas = new File(XMLmesas.PathMesasOcupadas);
		// The original bytes are kept so the file can be put back at the end, leaving later tests
		// the usual occupied tables.
		byte[] antes = java.nio.file.Files.readAllBytes(ocupadas.toPath());
		try (FileWriter w = new FileWriter(ocupadas)) {
			// Only table 2 is marked occupied, with ticket 1305 and 2 diners, so after a refresh
			// table 2 must turn to R and table 4, no longer listed, back to V.
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><B13><N13 ID=\"2\" ST=\"O\" TA=\"1305\" CO=\"2\" I=\"1,00\"/></B13>");
		}
		home.findViewById(R.id.btnHomeActualizar).performClick();
		espera();
		assertEquals(UtilsGlop.getTableImageBackgroundR(1), shadowOf(mesa(home, "2").getBackground()).getCreatedFromResId());
		assertEquals(UtilsGlop.getTableImageBackgroundV(1), shadowOf(mesa(home, "4").getBackground()).getCreatedFromResId());
		java.nio.file.Files.write(ocupadas.toPath(), antes);
	}

	/** What ServidorUDP does on a SERVIR line for table 4 of this employee; salon and table rows are stored as the live loads of 08_salones and 23_mesas do. */
	static void notificaServir(HomeActivity home) {
		// Needs `HomeActivity.empleado`, so it is only called after a login has set it.
		DataBaseHelper db = new DataBaseHelper(home);
		// All salons and only table 4 are stored as rows before `notificar` is called; the
		// notification is then built for table 4 and the logged-in employee.
		for (talnevo.com.clases_simples.Salon s : talnevo.com.android_xml.XMLsalones.readSalonesXML()) s.addToDb(db);
		for (Mesa m : XMLmesas.readMesasXML()) if (m.getIdMesa() == 4) m.addToDb(db);
		Notificacion n = new Notificacion();
		n.setIdMesa(4); n.setIdCamarero(HomeActivity.empleado.getIdEmpleado());
		n.setTipo(Notificacion.TIPO_SERVIR); n.setDescripcion("Servir mesa 4");
		// The same helper `db` is passed so `notificar` works on the rows just stored.
		n.notificar(home, db);
		espera();
	}

	@Test
	public void cajonDeMesasOcupadasConCampana() throws Exception {
		// Live mode, so opening the notified table asks the server for its ticket (1305).
		HomeActivity home = abreHomeEnVivo();
		notificaServir(home);
		home.findViewById(R.id.btnHomeNotificacion).performClick();
		TableLayout tabla = home.findViewById(R.id.tableSlidingDrawer);
		ViewGroup fila4 = null;
		// Rows 0 and 1 are skipped; of the remaining rows, the last whose first child is itself a
		// `ViewGroup` (the bell plus number cell) is kept.
		for (int i = 2; i < tabla.getChildCount(); i++) {
			ViewGroup fila = (ViewGroup) tabla.getChildAt(i);
			if (fila.getChildAt(0) instanceof ViewGroup) fila4 = fila;
		}
		ViewGroup campana = (ViewGroup) fila4.getChildAt(0);
		assertTrue(campana.getChildAt(0) instanceof android.widget.ImageView);
		assertEquals("4", ((TextView) campana.getChildAt(1)).getText().toString());
		// Tapping the number clears the table's notification in the database and opens its ticket.
		campana.getChildAt(1).performClick();
		espera();
		assertEquals(false, new DataBaseHelper(home).mesaTieneNotificacion(4));
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(1305, ((TB_Ticket) in.getSerializableExtra("ticket")).getIdTicket());
	}

	@Test
	public void servirMuestraElAviso() {
		HomeActivity home = abreHome();
		notificaServir(home);
		assertEquals("Servir mesa 4", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnHomeNotificacion).getVisibility());
	}

	@Test
	public void servirLlegaTrasPausarYVolver() {
		// `Notificaciones` is turned on before the activity is built; the pause and resume check
		// that a notification raised afterwards still reaches the screen as a toast.
		prefs().edit().putBoolean("Notificaciones", true).commit();
		org.robolectric.android.controller.ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intentLogin()).setup();
		espera();
		c.pause().resume();
		notificaServir(c.get());
		assertEquals("Servir mesa 4", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void atrasPreguntaYSale() {
		HomeActivity home = abreHome();
		// Back shows a confirmation picker; only its Accept finishes the screen.
		home.onBackPressed();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btnPickerAceptar).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void pulsacionLargaAbreAjustes() {
		HomeActivity home = abreHome();
		// A long press on the title opens settings with the employee and occupied tables as
		// extras, and the home screen finishes.
		home.findViewById(R.id.txtTituloGlop).performLongClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(ConfiguracionActivity.class.getName(), in.getComponent().getClassName());
		assertNotNull(in.getSerializableExtra("empleado"));
		assertNotNull(in.getSerializableExtra("mesasOcupadas"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void tocarMesaLibrePideComensalesYAbreLaComanda() throws Exception {
		HomeActivity home = abreHomeEnVivo();
		// A free table asks for diners first; the typed 3 ends up in the new ticket together with
		// table 2. `modoNotas` is read with default true, so false is really sent.
		mesa(home, "2").performClick();
		espera();
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		((android.widget.EditText) picker.findViewById(R.id.txtPicker)).setText("3");
		picker.findViewById(R.id.btnPickerAceptar).performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(MenuActivityImagenes.class.getName(), in.getComponent().getClassName());
		TB_Ticket t = (TB_Ticket) in.getSerializableExtra("ticket");
		assertEquals(2, t.getIdMesa());
		assertEquals(3, t.getComensales());
		assertEquals(2, ((Mesa) in.getSerializableExtra("mesa")).getIdMesa());
		assertNotNull(in.getSerializableExtra("empleado"));
		assertEquals(false, in.getBooleanExtra("modoNotas", true));
	}

	@Test
	public void cancelarComensalesYVolverATocarLaMesa() throws Exception {
		HomeActivity home = abreHomeEnVivo();
		mesa(home, "2").performClick();
		espera();
		// Cancel on the diners picker must leave table 2 tappable again, so the second tap opens a
		// new picker whose Accept starts the order screen.
		dialogoCon(R.id.txtPicker).findViewById(R.id.btnPickerCancelar).performClick();
		espera();
		mesa(home, "2").performClick();
		espera();
		dialogoCon(R.id.txtPicker).findViewById(R.id.btnPickerAceptar).performClick();
		assertEquals(MenuActivityImagenes.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tocarMesaOcupadaAbreSuTicket() throws Exception {
		HomeActivity home = abreHomeEnVivo();
		mesa(home, "4").performClick();
		espera();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(MenuActivityImagenes.class.getName(), in.getComponent().getClassName());
		assertEquals(1305, ((TB_Ticket) in.getSerializableExtra("ticket")).getIdTicket());
	}

	/** The first start, with no PC set anywhere: demo tables open from the bundled tickets; orders to the PC end unanswered. */
	@Test
	public void demoSinPCAbreMesasYLasOrdenesAlPCQuedanSinRespuesta() {
		// Table 7 opens from the demo's own ticket, which has 4 lines, the first a white coffee at
		// 1.6.
		MenuActivityImagenes siete = abreMesaEnDemoSinPC("7");
		assertEquals(4, MenuActivityImagenesTest.lineas(siete).getAdapter().getCount());
		assertEquals("Café (con leche) | 1.6 €", MenuActivityImagenesTest.textoLinea(siete, 0));
		HomeActivity home = abreHome();
		mesa(home, "2").performClick();
		espera();
		android.app.Dialog comensales = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.picker_comensales_numero), ((TextView) comensales.findViewById(R.id.lblPicker)).getText().toString());
		// Accepted with the picker's default number, table 2 opens with an empty order.
		comensales.findViewById(R.id.btnPickerAceptar).performClick();
		MenuActivityImagenes dos = MesaDePrueba.abre(shadowOf(home).getNextStartedActivity());
		assertEquals(0, MenuActivityImagenesTest.lineas(dos).getAdapter().getCount());
		// Park: the PC does not answer
		MenuActivityImagenesTest.pulsaArticulo(dos, "Bebidas", "Agua mineral");
		dos.findViewById(R.id.btnMenuActualizar).performClick();
		sinConexionYVuelveACasa(dos);
		// Table options, diners: the picker shows the demo ticket's
		home = abreHome();
		// The diners picker for table 7 is filled with the demo ticket's 2.
		opcionesDeMesa(home, "7");
		eligeOpcion("Modificar comensales");
		espera();
		assertEquals("2", ((TextView) dialogoCon(R.id.txtPicker).findViewById(R.id.txtPicker)).getText().toString());
		// Settings, customer list: the loading ends with nothing received
		home = abreHome();
		home.findViewById(R.id.txtTituloGlop).performLongClick();
		ConfiguracionActivity ajustes = Robolectric.buildActivity(ConfiguracionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView lista = ajustes.findViewById(R.id.listViewEmpleados);
		// Two taps in the settings list, then the first entry of the options dialog and its
		// positive button, start the customer load.
		shadowOf(lista).performItemClick(2);
		shadowOf(lista).performItemClick(0);
		android.app.AlertDialog opciones = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(opciones.getListView()).performItemClick(0);
		opciones.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Three confirmation pickers follow each other; each round idles the looper so the next
		// has been shown before its Accept is pressed.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowDialog.getLatestDialog().findViewById(R.id.btnPickerAceptar).performClick();
		}
		android.app.Dialog cargando = ShadowDialog.getLatestDialog();
		// Up to 8 `espera` rounds (about eight seconds) for the loading dialog to close on its
		// own.
		for (int i = 0; i < 8 && cargando.isShowing(); i++) espera();
		assertEquals(false, cargando.isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Nothing was received, so the XML file with number 31 (the one `asignarCliente` checks)
		// is not created.
		assertEquals(false, new File(UtilsGlop.getPathByNumXml(31)).exists());
	}

	/** Demo with no PC: one more unit on a line of table 4's bundled ticket, sent: "Sin conexión", then home. */
	@Test
	public void demoSinPCEnviaLaMesa4ConUnaUnidadMas() {
		MenuActivityImagenes cuatro = abreMesaEnDemoSinPC("4");
		MenuActivityImagenesTest.celda(MenuActivityImagenesTest.lineas(cuatro), 0).findViewById(R.id.txtMenuListViewUnidades).performClick();
		cuatro.findViewById(R.id.btnMenuActualizar).performClick();
		sinConexionYVuelveACasa(cuatro);
	}

	/** Demo with no PC set (as in a new process): the table tapped on the home screen, opened. */
	private static MenuActivityImagenes abreMesaEnDemoSinPC(String numero) {
		// The socket service is cleared as in a new process, so no connection to a PC is held.
		UtilsApp.setSocketServicio(null);
		// Gives the shadow media player a 300 ms duration for any data source, so any sound the
		// screens play can be prepared without a real file.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
		HomeActivity home = abreHome();
		mesa(home, numero).performClick();
		espera();
		// The intent started by the tap is turned into the order screen by `MesaDePrueba.abre`.
		return MesaDePrueba.abre(shadowOf(home).getNextStartedActivity());
	}

	/** The order screen's send got no reply: "Sin conexión", and its OK goes back home. */
	private static void sinConexionYVuelveACasa(MenuActivityImagenes comanda) {
		// The "no connection" dialog is found by its content view; its title is `sin_conexion`,
		// and its Accept must start `HomeActivity`.
		android.app.Dialog aviso = dialogoCon(R.id.lblContenido);
		assertEquals(comanda.getString(R.string.sin_conexion), ((TextView) aviso.findViewById(R.id.lblPickerTitulo)).getText().toString());
		aviso.findViewById(R.id.btnPickerAceptar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HomeActivity.class.getName(), shadowOf(comanda).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void abrirMesaPorNumero() throws Exception {
		HomeActivity home = abreHomeEnVivo();
		home.findViewById(R.id.btnHomeAbrirMesa).performClick();
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		((android.widget.EditText) picker.findViewById(R.id.txtPicker)).setText("4");
		// Table 4 is occupied on the server, so opening it by number reaches ticket 1305 just like
		// tapping it.
		picker.findViewById(R.id.btnPickerAceptar).performClick();
		espera();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(MenuActivityImagenes.class.getName(), in.getComponent().getClassName());
		assertEquals(1305, ((TB_Ticket) in.getSerializableExtra("ticket")).getIdTicket());
	}

	static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
	}

	@Test
	public void pulsacionLargaEnMesaOcupadaMuestraSusOpciones() {
		HomeActivity home = abreHome();
		mesa(home, "4").performLongClick();
		// Moves the main looper's clock two seconds ahead so delayed tasks posted by the long
		// press run; `espera` then lets its refresh come back.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		espera();
		android.app.AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] opciones = shadowOf(lista).getItems();
		assertEquals(home.getString(R.string.quickaction_printer), opciones[0].toString());
		assertEquals(home.getString(R.string.quickaction_money), opciones[1].toString());
		assertEquals("Traspasar mesa", opciones[2].toString());
		// Six options in all; only the first three are checked by text.
		assertEquals(6, opciones.length);
	}

	/** The finger is lifted before the refresh started by the long press has come back. */
	@Test
	public void pulsacionLargaEnMesaNoLaAbreAlSoltar() {
		HomeActivity home = abreHome();
		Button b = mesa(home, "4");
		List<Runnable> enEspera = new ArrayList<>();
		// From here `AsyncTask`s are only stored in `enEspera`, so the refresh the long press
		// starts cannot finish before the finger is lifted.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(enEspera::add);
		long t = android.os.SystemClock.uptimeMillis();
		// Down at (1,1), two seconds of looper time for the long press to fire, then up with the
		// same down time, as one continuous press.
		b.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		b.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The default executor is restored and the stored tasks are run on the real pool, so the
		// refresh finishes only after the release.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : enEspera) android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		espera();
		// The release must not open the table, and the option list (6 entries) must be what is
		// shown.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		assertEquals(6, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void notaNuevaAbreLaComandaEnModoNotas() {
		// `mostrar_notas` adds a third page for notes; on that page (index 2) "open table" asks
		// for an alias instead of a number.
		prefs().edit().putBoolean("mostrar_notas", true).commit();
		HomeActivity home = abreHome();
		ViewPager pager = home.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		home.findViewById(R.id.btnHomeAbrirMesa).performClick();
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		((android.widget.EditText) picker.findViewById(R.id.txtPicker)).setText("Ana");
		picker.findViewById(R.id.btnPickerAceptar).performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(MenuActivityImagenes.class.getName(), in.getComponent().getClassName());
		assertTrue(in.getBooleanExtra("modoNotas", false));
		// The typed text becomes the ticket's alias and the order screen opens with `modoNotas`
		// true.
		assertEquals("Ana", ((TB_Ticket) in.getSerializableExtra("ticket")).getAlias());
	}

	@Test
	public void modoComercioBuscarSinBaseDeArticulosRecargaDatos() {
		// `modo_comercio` 1 turns the screen into a single page and hides the refresh button.
		prefs().edit().putInt("modo_comercio", 1).commit();
		HomeActivity home = abreHome();
		ViewPager pager = home.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.btnHomeActualizar).getVisibility());
		pager.findViewById(R.id.btnBuscar).performClick();
		// With no article base, the search asks twice; both Accepts restart the splash with
		// `cargarBD` set so the data is loaded again.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPickerAceptar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPickerAceptar).performClick();
		assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs().getBoolean("cargarBD", false));
	}

	// ---- Live mode (set by the test itself) against the back-office stand-in on loopback ----

	private backoffice.BackOffice pc;

	/**
	 * Runs after every test: demo back on, the server stopped if this test started one, and the
	 * app's server and client sockets closed so none is left open into the next test.
	 */
	@org.junit.After
	public void paraElPC() throws Exception {
		UtilsApp.setVersionDemo(true);
		if (pc != null) pc.para();
		if (UtilsApp.getServerSocket() != null) UtilsApp.getServerSocket().close();
		if (UtilsApp.getClientSocket() != null) UtilsApp.getClientSocket().close();
	}

	/** Points 21_configuracion.xml at the stand-in, leaves demo mode and logs in from SplashActivity. */
	HomeActivity abreHomeEnVivo() throws Exception {
		return abreHomeEnVivo(new File("src/main/res"));
	}

	/**
	 * Order matters: paths and Wi-Fi set up first, then the server started on the files in
	 * `datosPC`, then the configuration written, and the demo flag cleared last, so the whole
	 * login chain in `abreHome` runs live.
	 */
	HomeActivity abreHomeEnVivo(File datosPC) throws Exception {
		// Paths the app's classes keep in statics from the first test of the JVM: point them at this one's files.
		talnevo.com.android_xml.DatosDemo.rutas();
		// The port the app listens on is handed to the server so it can reply to it; it also
		// becomes the configuration's write port below.
		int puertoTerminal = talnevo.com.android_xml.DatosDemo.enWifi();
		pc = new backoffice.BackOffice(datosPC, puertoTerminal);
		talnevo.com.clases_simples.Configuracion conf = new talnevo.com.clases_simples.Configuracion();
		conf.setDireccionIPHost("127.0.0.1");
		// `arranca(0)` returns the server's port, which becomes the port the app reads from.
		conf.setPuertoLectura(pc.arranca(0));
		conf.setPuertoEscritura(puertoTerminal);
		// The folder is created first because the configuration XML is written inside it.
		new File(UtilsGlop.SDcardPathTalneVo).mkdirs();
		talnevo.com.android_xml.XMLconfiguracion.writeConfiguracionXML(conf);
		UtilsApp.setVersionDemo(false);
		return abreHome();
	}

	/** Taps the entry of the latest list dialog shown that holds it. */
	static void eligeOpcion(String texto) {
		List<android.app.Dialog> dialogos = ShadowDialog.getShownDialogs();
		// Dialogs are searched newest first and only list dialogs are looked at, so an older
		// dialog with the same entry is not clicked while a newer one shows it.
		for (int d = dialogos.size() - 1; d >= 0; d--) {
			if (!(dialogos.get(d) instanceof android.app.AlertDialog) || ((android.app.AlertDialog) dialogos.get(d)).getListView() == null) continue;
			android.app.AlertDialog lista = (android.app.AlertDialog) dialogos.get(d);
			CharSequence[] items = shadowOf(lista).getItems();
			for (int i = 0; i < items.length; i++) if (items[i].toString().equals(texto)) { shadowOf(lista).clickOnItem(i); return; }
		}
		// When nothing matches, the error lists the sought text and every alert dialog's title,
		// message and items, to show what was on screen.
		StringBuilder sb = new StringBuilder(texto);
		for (android.app.Dialog d : dialogos) if (d instanceof android.app.AlertDialog) sb.append(" | ").append(shadowOf((android.app.AlertDialog) d).getTitle()).append(":").append(shadowOf((android.app.AlertDialog) d).getMessage()).append(":").append(((android.app.AlertDialog) d).getListView() == null ? "" : java.util.Arrays.toString(shadowOf((android.app.AlertDialog) d).getItems()));
		throw new AssertionError(sb.toString());
	}

	/** The shown dialog holding the view, waiting a few seconds for it. */
	static android.app.Dialog dialogoCon(int id) {
		// Up to 8 tries, each followed by `espera` (about one second); returns null if no shown
		// dialog contains the view by then.
		for (int vez = 0; vez < 8; vez++) {
			for (android.app.Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(id) != null) return d;
			espera();
		}
		return null;
	}

	static void opcionesDeMesa(HomeActivity home, String numero) {
		mesa(home, numero).performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		espera();
	}

	@Test
	public void enVivoImprimirMesa() throws Exception {
		HomeActivity home = abreHomeEnVivo();
		opcionesDeMesa(home, "4");
		eligeOpcion(home.getString(R.string.quickaction_printer));
		espera();
		assertEquals(home.getString(R.string.quickaction_ticket_imprimido), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enVivoCobrarMesaLaLibera() throws Exception {
		// Only methods listed in `forma_pago` are offered as payment options after "charge".
		prefs().edit().putString("forma_pago", "Contado,Tarjeta").commit();   // the payment methods ticked in settings
		HomeActivity home = abreHomeEnVivo();
		opcionesDeMesa(home, "4");
		eligeOpcion(home.getString(R.string.quickaction_money));
		espera();
		eligeOpcion("Contado");
		espera();
		assertEquals(home.getString(R.string.quickaction_ticket_cobrado), ShadowToast.getTextOfLatestToast());
		// After payment the server returns `[G_RESP=02]` for table 4, the same reply
		// `enVivoBorrarTicket` expects after the ticket is erased.
		assertEquals("[G_RESP=02]", talnevo.com.android_utils.UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(4)));
	}

	@Test
	public void enVivoMesaBloqueadaSeDesbloqueaYSeAbre() throws Exception {
		HomeActivity home = abreHomeEnVivo();
		// Another terminal (another loopback address) holds table 6.
		try (java.net.Socket otro = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), UtilsApp.getConfiguracion().getPuertoLectura(),
				java.net.InetAddress.getByName("127.0.0.2"), 0)) {
			new java.io.PrintWriter(otro.getOutputStream(), true).println("[ORD=01]6");
			// Waiting for the reply line makes sure the server has handled the order before the
			// app taps table 6.
			new java.io.BufferedReader(new java.io.InputStreamReader(otro.getInputStream())).readLine();
		}
		mesa(home, "6").performClick();
		espera();
		android.app.Dialog bloqueada = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.ordenes_mesa_bloqueada), ((TextView) bloqueada.findViewById(R.id.lblContenido)).getText().toString());
		// Cancel on the "table locked" dialog goes on to the diners picker, whose Accept opens
		// table 6.
		bloqueada.findViewById(R.id.btnPickerCancelar).performClick();
		android.app.Dialog comensales = ShadowDialog.getLatestDialog();
		comensales.findViewById(R.id.btnPickerAceptar).performClick();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(6, ((TB_Ticket) in.getSerializableExtra("ticket")).getIdMesa());
	}

	@Test
	public void enVivoCobroPorEnlaceConQRHastaQueSePaga() throws Exception {
		// The PC's payment methods, with "Tarjeta" as a payment link (SPY="1").
		File datos = MenuActivityImagenesTest.datosPC("raw/fpago.xml", "D=\"Tarjeta\" SPY=\"0\"", "D=\"Tarjeta\" SPY=\"1\"");
		prefs().edit().putString("forma_pago", "Contado,Tarjeta").commit();
		HomeActivity home = abreHomeEnVivo(datos);
		opcionesDeMesa(home, "4");
		eligeOpcion(home.getString(R.string.quickaction_money));
		espera();
		eligeOpcion("Tarjeta");
		espera();
		// A QR dialog must be shown; once the server marks the link for ticket 1305 as paid
		// (`pagaEnlace` returns true), a success dialog must follow.
		assertNotNull(dialogoCon(R.id.imQr));
		assertTrue(pc.pagaEnlace("1305"));
		assertNotNull(dialogoCon(R.id.imExito));
	}

	/** Another terminal parks a note for "Ana"; the notes tab (mostrar_notas) is refreshed and its button returned. */
	static Button aparcaNota(HomeActivity home, String alias) throws Exception {
		// Another terminal parks a note (order 16, as the order screen sends it).
		TB_Ticket nota = new TB_Ticket();
		nota.setFecha(java.util.Calendar.getInstance());
		// -1 as id asks for no existing ticket; the server assigns one, which
		// `enVivoNotaConTicketDeUnaCifra` sets to 5.
		nota.setIdTicket(-1);
		nota.setAlias(alias);
		nota.setIdCamareroCobro(HomeActivity.empleado.getIdEmpleado());
		nota.setImprimeLineaPedido("0");
		nota.setImprimeArticuloPorTicket("0");
		nota.setInstalacionOrigen("127.0.0.2");
		UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("16", talnevo.com.android_xml.XMLtickets.writeTicketXMLtoString(nota), false);
		ViewPager pager = home.findViewById(R.id.viewpager);
		// The notes page is selected before the refresh and again after it and its `espera`, so
		// the button is searched on page 2.
		pager.setCurrentItem(2);
		home.findViewById(R.id.btnHomeActualizar).performClick();
		espera();
		pager.setCurrentItem(2);
		espera();
		return nota(home, alias);
	}

	static Button nota(HomeActivity home, String alias) {
		// Matches by prefix because the note's button text has more after the alias (a test checks
		// that it ends in "05").
		for (Button b : mesas(home)) if (b.getText().toString().startsWith(alias)) return b;
		return null;
	}

	@Test
	public void enVivoAbrirNotaAparcada() throws Exception {
		prefs().edit().putBoolean("mostrar_notas", true).commit();
		HomeActivity home = abreHomeEnVivo();
		Button boton = aparcaNota(home, "Ana");
		boton.performClick();
		espera();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(MenuActivityImagenes.class.getName(), in.getComponent().getClassName());
		assertTrue(in.getBooleanExtra("modoNotas", false));
		assertTrue(((TB_Ticket) in.getSerializableExtra("ticket")).getIdTicket() > 0);
	}

	@Test
	public void enVivoNotaConTicketDeUnaCifra() throws Exception {
		prefs().edit().putBoolean("mostrar_notas", true).commit();
		HomeActivity home = abreHomeEnVivo();
		// The server's private `siguienteTicket` is set to 5 by reflection, so the next note gets
		// a one-digit ticket.
		java.lang.reflect.Field siguiente = backoffice.BackOffice.class.getDeclaredField("siguienteTicket");
		siguiente.setAccessible(true);
		siguiente.setInt(pc, 5);
		Button boton = aparcaNota(home, "Ana");
		// The button shows the ticket as two digits, "05", while the ticket id in the intent stays
		// 5.
		assertTrue(boton.getText().toString().endsWith("05"));
		boton.performClick();
		espera();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(5, ((TB_Ticket) in.getSerializableExtra("ticket")).getIdTicket());
	}

	/** What the PC answers now for a table (as another terminal asking it would see). */
	String enElPC(int idMesa) {
		String r = pc.responde("[ORD=01]" + idMesa, "127.0.0.9");
		pc.responde("[ORD=10]" + idMesa, "127.0.0.9");
		return r;
	}

	@Test
	public void enVivoTraspasarMesa() throws Exception {
		HomeActivity home = abreHomeEnVivo();
		opcionesDeMesa(home, "4");
		eligeOpcion("Traspasar mesa");
		espera();
		android.app.Dialog picker = dialogoCon(R.id.txtPicker);
		((android.widget.EditText) picker.findViewById(R.id.txtPicker)).setText("2");
		picker.findViewById(R.id.btnPickerAceptar).performClick();
		espera();
		assertEquals(home.getString(R.string.quickaction_ticket_traspasado), ShadowToast.getTextOfLatestToast());
		// After transfer to table 2, the server lists ticket 1305 under table 2 and returns
		// `[G_RESP=02]` for table 4.
		assertTrue(enElPC(2).contains("IT=\"1305\""));
		assertEquals("[G_RESP=02]", enElPC(4));
	}

	@Test
	public void enVivoModificarComensales() throws Exception {
		HomeActivity home = abreHomeEnVivo();
		opcionesDeMesa(home, "4");
		eligeOpcion("Modificar comensales");
		espera();
		android.app.Dialog picker = dialogoCon(R.id.txtPicker);
		android.widget.EditText numero = picker.findViewById(R.id.txtPicker);
		// The picker starts with the ticket's current 2 diners; after 5 is accepted, the server's
		// ticket for table 4 holds `CO="5"`.
		assertEquals("2", numero.getText().toString());
		numero.setText("5");
		picker.findViewById(R.id.btnPickerAceptar).performClick();
		assertEquals("Comensales actualizados con éxito.", ShadowToast.getTextOfLatestToast());
		assertTrue(enElPC(4).contains("CO=\"5\""));
	}

	@Test
	public void enVivoReenviarACocina() throws Exception {
		HomeActivity home = abreHomeEnVivo();
		opcionesDeMesa(home, "4");
		eligeOpcion(home.getString(R.string.quickaction_send));
		espera();
		// After "send again", a second list asks where to send to; "Barra" is chosen.
		eligeOpcion("Barra");
		espera();
		assertEquals(home.getString(R.string.quickaction_ticket_reenviado), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enVivoBorrarTicket() throws Exception {
		HomeActivity home = abreHomeEnVivo();
		opcionesDeMesa(home, "4");
		eligeOpcion(home.getString(R.string.quickaction_erase));
		espera();
		// Erase asks for confirmation; after Accept, the server returns `[G_RESP=02]` for table 4.
		dialogoCon(R.id.btnPickerAceptar).findViewById(R.id.btnPickerAceptar).performClick();
		espera();
		assertEquals(home.getString(R.string.quickaction_ticket_eliminado), ShadowToast.getTextOfLatestToast());
		assertEquals("[G_RESP=02]", enElPC(4));
	}

	/** Table options → "Asignar cliente"; the first time the customers are loaded from the PC (GET_XML=33) after two warnings. */
	void asignarCliente(HomeActivity home) {
		asignarCliente(home, null);
	}

	/** The same from a parked note's options when nota (its alias) is given. */
	void asignarCliente(HomeActivity home, String nota) {
		// Table 4's options when `nota` is null, otherwise the options of the note with that
		// alias.
		if (nota == null) opcionesDeMesa(home, "4");
		else opcionesDeNota(home, nota);
		eligeOpcion(home.getString(R.string.asignar_cliente));
		espera();
		// While the XML file with number 31 is missing, two Accepts start the customer load. After
		// the success toast the same path is run again, now with the file in place, so the caller
		// always ends at the search dialog.
		if (!new File(UtilsGlop.getPathByNumXml(31)).exists()) {
			dialogoCon(R.id.btnPickerAceptar).findViewById(R.id.btnPickerAceptar).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btnPickerAceptar).performClick();
			espera();
			assertEquals(home.getString(R.string.clientes_rec_exito), ShadowToast.getTextOfLatestToast());
			asignarCliente(home, nota);
		}
	}

	@Test
	public void enVivoAsignarClientePorTexto() throws Exception {
		prefs().edit().putBoolean("Clientes", true).commit();
		HomeActivity home = abreHomeEnVivo();
		asignarCliente(home);
		android.app.Dialog buscar = dialogoCon(R.id.btnCamara);
		((android.widget.EditText) buscar.findViewById(R.id.txtPicker)).setText("ruiz");
		buscar.findViewById(R.id.btnPickerAceptar).performClick();
		eligeOpcion("Ana Ruiz");
		dialogoCon(R.id.btnPickerAceptar).findViewById(R.id.btnPickerAceptar).performClick();   // with its discount
		espera();
		assertEquals(1, ((TB_Ticket) shadowOf(home).getNextStartedActivity().getSerializableExtra("ticket")).getIdCliente());
	}

	@Test
	public void enVivoAsignarClienteEscaneado() throws Exception {
		prefs().edit().putBoolean("Clientes", true).commit();
		HomeActivity home = abreHomeEnVivo();
		asignarCliente(home);
		dialogoCon(R.id.btnCamara).findViewById(R.id.btnCamara).performClick();
		// Calls the scanner callback directly as if a QR code with "Sanz" had been read; that
		// customer gets id 2.
		home.handleResult(new com.google.zxing.Result("Sanz", null, null, com.google.zxing.BarcodeFormat.QR_CODE));
		dialogoCon(R.id.btnPickerAceptar).findViewById(R.id.btnPickerAceptar).performClick();
		espera();
		assertEquals(2, ((TB_Ticket) shadowOf(home).getNextStartedActivity().getSerializableExtra("ticket")).getIdCliente());
	}

	@Test
	public void enVivoPropinaTrasCobrar() throws Exception {
		prefs().edit().putString("forma_pago", "Contado,Tarjeta").putBoolean("propinasActivas", true).commit();
		HomeActivity home = abreHomeEnVivo();
		opcionesDeMesa(home, "4");
		eligeOpcion(home.getString(R.string.quickaction_money));
		espera();
		eligeOpcion("Contado");
		espera();
		// With `propinasActivas`, paying leads to a tip dialog; 2.5 is typed and `button3`
		// confirms it.
		android.app.Dialog propina = dialogoCon(R.id.editTextCantidad);
		((android.widget.EditText) propina.findViewById(R.id.editTextCantidad)).setText("2.5");
		propina.findViewById(R.id.button3).performClick();
		assertEquals("Se ha añadido la propina correctamente.", ShadowToast.getTextOfLatestToast());
	}

	static void opcionesDeNota(HomeActivity home, String alias) {
		nota(home, alias).performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		espera();
	}

	@Test
	public void enVivoOpcionesDeNota() throws Exception {
		prefs().edit().putBoolean("mostrar_notas", true).commit();
		HomeActivity home = abreHomeEnVivo();
		aparcaNota(home, "Ana");
		opcionesDeNota(home, "Ana");
		eligeOpcion(home.getString(R.string.quickaction_printer));
		espera();
		assertEquals(home.getString(R.string.quickaction_ticket_imprimido), ShadowToast.getTextOfLatestToast());
		opcionesDeNota(home, "Ana");
		eligeOpcion(home.getString(R.string.quickaction_send));
		espera();
		eligeOpcion("Barra");
		espera();
		assertEquals(home.getString(R.string.quickaction_ticket_reenviado), ShadowToast.getTextOfLatestToast());
		opcionesDeNota(home, "Ana");
		eligeOpcion(home.getString(R.string.quickaction_erase));
		espera();
		// Erasing a note whose receipt was printed (it was printed above) only shows an alert with
		// this title, so a second note is parked to check that erasing works.
		assertEquals("Justificante ya impreso.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		aparcaNota(home, "Bea");
		opcionesDeNota(home, "Bea");
		eligeOpcion(home.getString(R.string.quickaction_erase));
		espera();
		dialogoCon(R.id.btnPickerAceptar).findViewById(R.id.btnPickerAceptar).performClick();
		espera();
		assertEquals(home.getString(R.string.quickaction_ticket_eliminado), ShadowToast.getTextOfLatestToast());
		// After the erase, the server's `[GET_XML=40]` reply no longer contains "Bea".
		assertTrue(!pc.responde("[GET_XML=40]", "127.0.0.9").contains("Bea"));
	}

	@Test
	public void enVivoAsignarClienteANota() throws Exception {
		prefs().edit().putBoolean("mostrar_notas", true).putBoolean("Clientes", true).commit();
		HomeActivity home = abreHomeEnVivo();
		aparcaNota(home, "Ana");
		asignarCliente(home, "Ana");
		android.app.Dialog buscar = dialogoCon(R.id.btnCamara);
		((android.widget.EditText) buscar.findViewById(R.id.txtPicker)).setText("ruiz");
		buscar.findViewById(R.id.btnPickerAceptar).performClick();
		eligeOpcion("Ana Ruiz");
		dialogoCon(R.id.btnPickerAceptar).findViewById(R.id.btnPickerAceptar).performClick();
		espera();
		// One more second of looper time and another `espera` after the customer is assigned,
		// before the opened note's intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		espera();
		Intent in = shadowOf(home).getNextStartedActivity();
		assertTrue(in.getBooleanExtra("modoNotas", false));
		assertEquals(1, ((TB_Ticket) in.getSerializableExtra("ticket")).getIdCliente());
	}

	/** Live start with cargarBD (the PC's articles into bdArticulos.txt), shop mode, and a search for "flan". */
	HomeActivity buscaArticuloEnVivo() throws Exception {
		return buscaArticuloEnVivo(new File("src/main/res"));
	}

	HomeActivity buscaArticuloEnVivo(File datosPC) throws Exception {
		// `cargarBD` makes the start-up copy the server's articles into the local base; the
		// `mostrar_*` flags turn on the stock, allergen, related and description options the tests
		// below use.
		prefs().edit().putBoolean("cargarBD", true).putInt("modo_comercio", 1).putBoolean("mostrar_stock", true)
				.putBoolean("mostrar_alergenos", true).putBoolean("mostrar_relacionados", true).putBoolean("mostrar_descripcion", true).commit();
		HomeActivity home = abreHomeEnVivo(datosPC);
		((ViewPager) home.findViewById(R.id.viewpager)).findViewById(R.id.btnBuscar).performClick();
		android.app.Dialog buscar = dialogoCon(R.id.btnCamara);
		((android.widget.EditText) buscar.findViewById(R.id.txtPicker)).setText("flan");
		buscar.findViewById(R.id.btnPickerAceptar).performClick();
		// Polls up to 30 `espera` rounds while the latest alert dialog still has an empty title,
		// that is, until the result list is shown.
		for (int vez = 0; vez < 30 && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() == 0; vez++) espera();
		android.app.AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.picker_art_encontrados), shadowOf(lista).getTitle().toString());
		assertEquals("FLAN CASERO", shadowOf(lista).getItems()[0].toString().toUpperCase());
		return home;
	}

	@Test
	public void enVivoBuscarArticuloYConsultarStock() throws Exception {
		HomeActivity home = buscaArticuloEnVivo();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		espera();
		ListView almacenes = dialogoCon(R.id.rvAlmacenesLocal).findViewById(R.id.rvAlmacenesLocal);
		// Only the last warehouse row is read; its stock text must contain 20.
		View fila = almacenes.getAdapter().getView(almacenes.getAdapter().getCount() - 1, null, almacenes);
		assertTrue(((TextView) fila.findViewById(R.id.tvStock)).getText().toString().contains("20"));
	}

	/** A size-and-colour article's stock goes through the filter: ticking a size keeps only its formats. */
	@Test
	public void enVivoStockFiltradoPorTalla() throws Exception {
		HomeActivity home = buscaArticuloEnVivo(MenuActivityImagenesTest.datosConTallas());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		espera();
		// Ticking size "M" in the size spinner must leave only that size's formats.
		assertEquals("[Talla, M]", MenuActivityImagenesTest.filtraPorTalla(dialogoCon(R.id.spTalla), "M"));
	}

	@Test
	public void enVivoBuscarArticuloDetallesAlergenosYRelacionados() throws Exception {
		HomeActivity home = buscaArticuloEnVivo();
		// The negative button opens the details; from there, neutral shows the allergens toast and
		// positive opens the related articles.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		espera();
		android.app.AlertDialog detalles = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Detalles de Flan casero", shadowOf(detalles).getTitle().toString());
		assertEquals("Flan casero: FLAN CASERO", shadowOf(detalles).getMessage().toString());
		detalles.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Artículo sin alérgenos asociados", ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		espera();
		android.app.AlertDialog relacionados = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(relacionados).getTitle().toString().startsWith("Artículos relacionados de "));
		assertEquals("TARTA DE QUESO", shadowOf(relacionados).getItems()[0].toString().toUpperCase());
	}
}

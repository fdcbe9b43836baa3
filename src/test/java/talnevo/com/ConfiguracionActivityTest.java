/*
 * Drives ConfiguracionActivity through Robolectric as a user would. Each test opens it with the
 * employee and occupied tables that the demo start hands to login, taps rows of its settings list,
 * and ticks and accepts dialogs. It then checks the shared preferences, saved files, toasts and
 * next activity. Most tests run in demo mode; enVivo and conectaPC switch to live mode against a
 * BackOffice on loopback, which the @After method stops before closing the app's sockets. The
 * helpers idle the main looper after every tap, and espera polls it for work that finishes on
 * background threads.
 */
package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOffice;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONalergenos;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.XMLconfiguracion;
import talnevo.com.clases_simples.Configuracion;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Salon;
import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionActivityTest {

	/**
	 * Employee and occupied tables taken from the demo start's intent to login, and passed to
	 * every ConfiguracionActivity that abre opens.
	 */
	private Empleado empleado;
	private ArrayList<?> mesasOcupadas;
	/**
	 * The activity abre opened last; the helpers look up its views and the intents it started.
	 */
	private ConfiguracionActivity c;

	/**
	 * Each test starts in demo mode, with the demo data and login intent loaded afresh.
	 */
	@Before
	public void demo() {
		UtilsApp.setVersionDemo(true);
		arranca();
	}

	private void arranca() {
		// DatosDemo.inicia returns the activity that starts the login screen; that intent carries
		// the employees list and the occupied tables.
		Intent aLogin = shadowOf(talnevo.com.android_xml.DatosDemo.inicia()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		ArrayList<Empleado> empleados = (ArrayList<Empleado>) aLogin.getSerializableExtra("empleados");
		// The first employee is the one who opens the settings in every test.
		empleado = empleados.get(0);
		mesasOcupadas = (ArrayList<?>) aLogin.getSerializableExtra("mesasOcupadas");
	}

	/**
	 * BackOffice started by enVivo or conectaPC; null in demo-only tests.
	 */
	private BackOffice pc;

	@After
	public void aDemo() throws Exception {
		// Returns to demo mode and full Wi-Fi signal, stops the BackOffice and closes both
		// sockets, so the next test starts with free ports and no live connection.
		UtilsApp.setVersionDemo(true);
		org.robolectric.shadows.ShadowWifiManager.setSignalLevelInPercent(1f);
		if (pc != null) pc.para();
		if (UtilsApp.getServerSocket() != null) UtilsApp.getServerSocket().close();
		if (UtilsApp.getClientSocket() != null) UtilsApp.getClientSocket().close();
	}

	/** Live mode (set by the test only) against the back-office stand-in on loopback, started again from SplashActivity. */
	private void enVivo() throws Exception {
		// Paths the XML classes captured when they loaded (the data folder changes with each test).
		talnevo.com.android_xml.DatosDemo.rutas();
		// enWifi returns the terminal's port, which becomes the configuration's write port.
		int puertoTerminal = talnevo.com.android_xml.DatosDemo.enWifi();
		pc = new BackOffice(new java.io.File("src/main/res"), puertoTerminal);
		Configuracion conf = new Configuracion();
		conf.setDireccionIPHost("127.0.0.1");
		// arranca(0) starts the BackOffice and returns the port it listens on, which becomes the
		// terminal's read port.
		conf.setPuertoLectura(pc.arranca(0));
		conf.setPuertoEscritura(puertoTerminal);
		// The configuration is saved before leaving demo mode, so that the restart in arranca
		// reads it.
		XMLconfiguracion.writeConfiguracionXML(conf);
		UtilsApp.setVersionDemo(false);
		arranca();
		assertTrue(UtilsApp.getCajaAbierta());
	}

	/** Live mode: settings → Conexión PC set to the back-office stand-in (on these data) as a user does it; the restart's next screen. */
	private Intent conectaPC(java.io.File datos) throws Exception {
		// Unlike enVivo, the address and port are typed into the PC connection dialog.
		talnevo.com.android_xml.DatosDemo.enWifi();
		pc = new BackOffice(datos, 0);
		String puerto = String.valueOf(pc.arranca(0));
		UtilsApp.setVersionDemo(false);
		abre();
		// Top row 0 (general settings), then its row 0, which opens the PC connection dialog.
		pulsa(0, 0);
		Dialog d = dialogo();
		((EditText) d.findViewById(R.id.txtConfigracion_PC_direccion_IP)).setText("127.0.0.1");
		((EditText) d.findViewById(R.id.txtPuertoLectura)).setText(puerto);
		confirma();
		// Saving restarts through SplashActivity; building it with that intent runs the live
		// start, and the screen it starts next is returned.
		return shadowOf(Robolectric.buildActivity(SplashActivity.class, shadowOf(c).getNextStartedActivity()).setup().get()).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (background tasks post back to it). */
	private static void espera(java.util.function.BooleanSupplier hecho) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 seconds; on timeout it returns quietly, so callers
		// assert the condition afterwards.
		for (int i = 0; i < 200 && !hecho.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** As HomeActivity's long press on the title (reconectar, opcion 5) opens it. */
	private ConfiguracionActivity abre() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ConfiguracionActivity.class);
		in.putExtra("empleado", empleado);
		in.putExtra("mesasOcupadas", mesasOcupadas);
		// setup runs create, start and resume, and the idle lets whatever they posted run before
		// the test taps.
		c = Robolectric.buildActivity(ConfiguracionActivity.class, in).setup().get();
		idle();
		return c;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView lista() {
		return c.findViewById(R.id.listViewEmpleados);
	}

	/** Taps a row of the settings list (top list, then the sub-menu's row). */
	private void pulsa(int... posiciones) {
		for (int pos : posiciones) {
			// Idling after each tap lets the sub-menu replace the list before the next position is
			// tapped.
			shadowOf(lista()).performItemClick(pos);
			idle();
		}
	}

	private static Dialog dialogo() {
		return ShadowDialog.getLatestDialog();
	}

	/** Ticks row i of the latest list dialog and presses its Aceptar. */
	private static void marcaYAcepta(int... filas) {
		AlertDialog d = (AlertDialog) dialogo();
		// Each listed row is tapped once; in a multiple-choice list that toggles it.
		for (int i : filas) shadowOf(d.getListView()).performItemClick(i);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Presses btnPickerAceptar in the latest picker dialog. */
	private static void confirma() {
		// The latest dialog must contain btnPickerAceptar, or findViewById returns null and the
		// click throws.
		dialogo().findViewById(R.id.btnPickerAceptar).performClick();
		idle();
	}

	private static SharedPreferences prefs() {
		// The same preferences file the activity writes, named by UtilsGlop.sharedPreferences.
		return RuntimeEnvironment.getApplication().getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
	}

	private void relanzada() {
		// Settings that need a restart start ConfiguracionActivity again for the same employee and
		// finish the current one.
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(ConfiguracionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(empleado.getIdEmpleado(), ((Empleado) i.getSerializableExtra("empleado")).getIdEmpleado());
		assertTrue(c.isFinishing());
	}

	private static String texto(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void listaYSubmenus() {
		abre();
		// Five top rows. Each pair below gives a top row and how many rows its sub-menu shows, and
		// Back must return to the five.
		assertEquals(5, lista().getAdapter().getCount());
		int[][] submenus = {{0, 10}, {1, 2}, {2, 6}, {3, 17}};
		for (int[] s : submenus) {
			pulsa(s[0]);
			assertEquals(s[1], lista().getAdapter().getCount());
			c.onBackPressed();
			assertEquals(5, lista().getAdapter().getCount());
		}
		pulsa(0);
		// Top row 0 sets the title to its sub-menu's name.
		assertEquals("Ajustes generales", texto(c.findViewById(R.id.txtTituloEmpleados)));
	}

	private static String texto(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void interruptorDeStockOcultoConContrasena() {
		abre();
		ListView l = lista();
		// Long-presses the last top row: a touch down with no up, followed by 5 seconds of looper
		// time, fires the long click.
		View ultima = l.getChildAt(l.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ultima.getLeft() + 5, ultima.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Dialog pide = dialogo();
		assertEquals("Introduzca la contraseña", texto(pide, R.id.lblPicker));
		((EditText) pide.findViewById(R.id.txtPicker)).setText("cafe");
		confirma();
		// A wrong password leaves the prompt open, so the same dialog is filled in again.
		assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
		((EditText) pide.findViewById(R.id.txtPicker)).setText("cafeconleche");
		confirma();
		((AlertDialog) dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("activarConfigStock", false));
		relanzada();
		abre();
		// With the switch on, the top list grows from five rows to six.
		assertEquals(6, lista().getAdapter().getCount());
	}

	@Test
	public void salirVuelveAHome() throws Exception {
		abre();
		c.onBackPressed();
		Intent home = null;
		// Home is started only after background work, so the test polls up to 100 times at 50 ms.
		for (int i = 0; i < 100 && home == null; i++) {
			Thread.sleep(50);
			idle();
			home = shadowOf(c).getNextStartedActivity();
		}
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(empleado.getIdEmpleado(), ((Empleado) home.getSerializableExtra("empleado")).getIdEmpleado());
		assertNotNull(home.getSerializableExtra("mesasOcupadas"));
		// Home receives the salons as well as the employee and the occupied tables.
		assertFalse(((ArrayList<?>) home.getSerializableExtra("salones")).isEmpty());
		assertTrue(c.isFinishing());
	}

	@Test
	public void conexionPCGuardaYReinicia() {
		abre();
		pulsa(0, 0);
		Dialog d = dialogo();
		((EditText) d.findViewById(R.id.txtConfigracion_PC_direccion_IP)).setText("127.0.0.1");
		((EditText) d.findViewById(R.id.txtPuertoLectura)).setText("17999");
		// A file that can't be written (a folder in its place) is said, and nothing restarts.
		java.io.File fichero = new java.io.File(XMLconfiguracion.Path);
		fichero.delete();
		assertTrue(fichero.mkdir());
		confirma();
		assertEquals("No se puede guardar la configuración.", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		// With the folder gone, the same dialog saves, and the address and port read back from the
		// XML.
		assertTrue(fichero.delete());
		confirma();
		assertEquals("127.0.0.1", XMLconfiguracion.getConfiguracionXML().getDireccionIPHost());
		assertEquals(17999, XMLconfiguracion.getConfiguracionXML().getPuertoLectura());
		// Saving the connection restarts the app through SplashActivity and clears HomeActivity's
		// static employee.
		assertEquals(SplashActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.isFinishing());
		assertEquals(null, HomeActivity.empleado);
	}

	@Test
	public void conexionPCEnVivoLlegaALosEmpleadosDelPC() throws Exception {
		// datosPC gives BackOffice data in which empleados.xml gains a fourth employee, ID 9,
		// named CAJA PC, inserted before the closing </B4> tag.
		Intent aLogin = conectaPC(MenuActivityImagenesTest.datosPC("raw/empleados.xml", "</B4>", "<N4 ID=\"9\" N=\"CAJA PC\" PS=\"[]\"/></B4>"));
		assertTrue(UtilsApp.getCajaAbierta());
		assertEquals(EmpleadoActivity.class.getName(), aLogin.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<Empleado> empleados = (ArrayList<Empleado>) aLogin.getSerializableExtra("empleados");
		assertEquals("CAJA PC", empleados.get(3).getNombre().toUpperCase());
		ListView lista = Robolectric.buildActivity(EmpleadoActivity.class, aLogin).setup().get().findViewById(R.id.listViewEmpleados);
		// The login screen lists all four employees.
		assertEquals(4, lista.getAdapter().getCount());
		// The PC's occupied tables (table 4 holds ticket 1305).
		boolean cuatroOcupada = false;
		// A table counts as occupied when getMesaEstado is not null.
		for (Object m : (ArrayList<?>) aLogin.getSerializableExtra("mesasOcupadas"))
			cuatroOcupada |= ((talnevo.com.clases_simples.Mesa) m).getIdMesa() == 4 && ((talnevo.com.clases_simples.Mesa) m).getMesaEstado() != null;
		assertTrue(cuatroOcupada);
	}

	@Test
	public void recargaTraeLosCambiosDelPC() throws Exception {
		conectaPC(MenuActivityImagenesTest.datosPC());
		// On the PC, the article is renamed (the back office started again on its new data).
		int puerto = UtilsApp.getConfiguracion().getPuertoLectura();
		// The BackOffice restarts on the same port, so the terminal's saved read port still
		// reaches it.
		pc.para();
		pc = new BackOffice(MenuActivityImagenesTest.datosPC("raw/art_tpv.xml", "D=\"FLAN CASERO\"", "D=\"FLAN DE HUEVO\""), 0);
		pc.arranca(puerto);
		abre();
		// General settings row 1: ticking txtImgFamilias and saving reloads the database through
		// SplashActivity.
		pulsa(0, 1);
		dialogo().findViewById(R.id.txtImgFamilias).performClick();
		confirma();
		Robolectric.buildActivity(SplashActivity.class, shadowOf(c).getNextStartedActivity()).setup();
		// The reload rewrites bdArticulos.txt with the renamed article, written as Flan de huevo.
		String articulos = new String(java.nio.file.Files.readAllBytes(new java.io.File(UtilsGlop.SDcardPathTalneVo + "bdArticulos.txt").toPath()), "UTF-8");
		assertTrue(articulos, articulos.contains("Flan de huevo"));
	}

	@Test
	public void propinasQueElPCPermite() throws Exception {
		// business.json now allows tips, so ticket settings row 1 no longer refuses them, unlike
		// in ajustesDelTicket.
		conectaPC(MenuActivityImagenesTest.datosPC("raw/business.json", "\"propinas\":0", "\"propinas\":1"));
		abre();
		pulsa(2, 1);
		marcaYAcepta(0);
		confirma();
		// Ticking the first row and saving turns propinasActivas on.
		assertTrue(prefs().getBoolean("propinasActivas", false));
	}

	@Test
	public void memoriaCacheRecargaLaBD() {
		abre();
		pulsa(0, 1);
		dialogo().findViewById(R.id.txtImgFamilias).performClick();
		confirma();
		// The cache option saves cargarBD and restarts through SplashActivity.
		assertTrue(prefs().getBoolean("cargarBD", false));
		assertEquals(SplashActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void modoImagenesReordenaLasMesas() {
		abre();
		// General settings row 2 is the display dialog: radio1 picks image mode 1 and rbModoOscuro
		// turns colour mode off.
		pulsa(0, 2);
		Dialog d = dialogo();
		d.findViewById(R.id.radio1).performClick();
		d.findViewById(R.id.rbModoOscuro).performClick();
		// In demo mode the dialog warns with aviso_cargar_img_demo.
		assertEquals(c.getString(R.string.aviso_cargar_img_demo), texto(d, R.id.txtAviso));
		confirma();
		assertEquals(1, prefs().getInt("selecModo", 0));
		assertFalse(prefs().getBoolean("modo_color", true));
		ArrayList<Salon> salones = XMLsalones.readSalonesDisenyoXML();
		assertTrue(salones.size() >= 2);
		// Switching mode rewrites the design of every salon, placing its first table at x 25, y
		// 25.
		for (Salon s : salones) {
			assertEquals(25, s.getMesasEnSalon().get(0).getX());
			assertEquals(25, s.getMesasEnSalon().get(0).getY());
		}
	}

	@Test
	public void dispositivosItosConSuDialogo() {
		abre();
		// Row 3 lists payment devices; ticking row 2 turns ITOS on and opens its own dialog for
		// client, shop and terminal.
		pulsa(0, 3);
		marcaYAcepta(2);
		confirma();
		assertTrue(prefs().getBoolean("itos_activo", false));
		Dialog itos = dialogo();
		((EditText) itos.findViewById(R.id.etCliente)).setText("1");
		((EditText) itos.findViewById(R.id.etTienda)).setText("2");
		((EditText) itos.findViewById(R.id.etTpv)).setText("3");
		// The ITOS dialog's accept, then the picker's confirm, save the shop as tienda_itos.
		itos.findViewById(R.id.lblPickerAceptar).performClick();
		idle();
		confirma();
		assertEquals("2", prefs().getString("tienda_itos", ""));
		assertTrue(prefs().getBoolean("itos_activo", false));
		relanzada();
	}

	@Test
	public void globalPayConSuDialogo() {
		abre();
		// Row 4 opens the GlobalPay list; its first entry leads to a configuration dialog with
		// port 2011 already filled in.
		pulsa(0, 4);
		shadowOf(((AlertDialog) dialogo()).getListView()).performItemClick(0);
		idle();
		confirma();
		Dialog conf = dialogo();
		assertEquals("2011", texto(conf, R.id.edPuerto));
		conf.findViewById(R.id.lblBotonAceptar).performClick();
		idle();
		confirma();
		assertTrue(prefs().getBoolean("globalpay_activo", false));
		assertEquals("2011", prefs().getString("puerto_GlobalPay", ""));
		relanzada();
	}

	@Test
	public void cancelarGlobalPayNoApagaItos() {
		// ITOS is on before the test, so the test can check that cancelling GlobalPay's last step
		// leaves it on.
		prefs().edit().putBoolean("itos_activo", true).commit();
		abre();
		pulsa(0, 4);
		shadowOf(((AlertDialog) dialogo()).getListView()).performItemClick(0);
		idle();
		confirma();
		dialogo().findViewById(R.id.lblBotonAceptar).performClick();
		idle();
		// Cancelling at the last picker leaves globalpay_activo false.
		dialogo().findViewById(R.id.btnPickerCancelar).performClick();
		assertTrue(prefs().getBoolean("itos_activo", false));
		assertFalse(prefs().getBoolean("globalpay_activo", true));
	}

	@Test
	public void agnosticaDojoYHonei() {
		abre();
		// General settings rows 5, 6 and 8 set agnostica_activo, both Dojo flags (rows 0 and 1
		// ticked) and honei_activo.
		pulsa(0, 5);
		marcaYAcepta(0);
		confirma();
		assertTrue(prefs().getBoolean("agnostica_activo", false));
		// The agnostica flow shows one more dialog, with lblBotonAceptar, before its final confirm
		// and the restart.
		dialogo().findViewById(R.id.lblBotonAceptar).performClick();
		idle();
		confirma();
		relanzada();
		abre();
		pulsa(0, 6);
		marcaYAcepta(0, 1);
		confirma();
		assertTrue(prefs().getBoolean("dojo_activo", false));
		assertTrue(prefs().getBoolean("impresion_dojo_activo", false));
		abre();
		pulsa(0, 8);
		marcaYAcepta(0);
		confirma();
		assertTrue(prefs().getBoolean("honei_activo", false));
		relanzada();
	}

	@Test
	public void pagoMovilRegistraEnLaAppDePago() {
		// A package com.oblarix.app with a launcher activity is installed, so the mobile payment
		// option can find the payment app.
		android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
		app.packageName = "com.oblarix.app";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.oblarix.app");
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = "com.oblarix.app";
		ri.activityInfo.name = "com.oblarix.app.MainActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(lanzador, ri);
		abre();
		// Row 7: after ticking and confirming, an AlertDialog with three text fields in a
		// LinearLayout asks for the registration data.
		pulsa(0, 7);
		marcaYAcepta(0);
		confirma();
		AlertDialog datos = (AlertDialog) dialogo();
		android.widget.LinearLayout campos = (android.widget.LinearLayout) shadowOf(datos).getView();
		((EditText) campos.getChildAt(0)).setText("M1");
		((EditText) campos.getChildAt(1)).setText("T1");
		((EditText) campos.getChildAt(2)).setText("A1");
		datos.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("pago_movil_activo", false));
		// Accepting starts the payment app's activity and passes MessengerService's class path
		// under app2appMessengerServiceClassPath.
		Intent registro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.oblarix.app", registro.getComponent().getPackageName());
		assertEquals(MessengerService.class.getCanonicalName(), registro.getStringExtra("app2appMessengerServiceClassPath"));
	}

	@Test
	public void ocultarBotonActualizar() throws Exception {
		abre();
		// Row 9 sets ocultar_actualizar, which hides btnHomeActualizar on the next HomeActivity.
		pulsa(0, 9);
		marcaYAcepta(0);
		confirma();
		assertTrue(prefs().getBoolean("ocultar_actualizar", false));
		relanzada();
		abre();
		c.onBackPressed();
		Intent[] home = {null};
		// The Home intent is kept inside the wait, because each call to getNextStartedActivity
		// removes the intent it returns.
		espera(() -> (home[0] = shadowOf(c).getNextStartedActivity()) != null);
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
		assertEquals(View.GONE, h.findViewById(R.id.btnHomeActualizar).getVisibility());
	}

	/** Dark mode (modo_color off) colours its toasts red: the ITOS dialog left empty says so without failing. */
	@Test
	public void modoOscuroAvisaDeItosIncompleto() {
		abre();
		pulsa(0, 2);
		// Dark mode is turned on first; then the ITOS dialog is accepted with its fields empty.
		dialogo().findViewById(R.id.rbModoOscuro).performClick();
		confirma();
		assertFalse(prefs().getBoolean("modo_color", true));
		abre();
		pulsa(0, 3);
		marcaYAcepta(2);
		confirma();
		dialogo().findViewById(R.id.lblPickerAceptar).performClick();
		assertEquals("Configuración incompleta", ShadowToast.getTextOfLatestToast());
		// The toast for the incomplete setup has a red ColorDrawable background.
		assertEquals(android.graphics.Color.RED, ((android.graphics.drawable.ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
	}

	@Test
	public void disenyoDeSalones() {
		abre();
		// Salons row 0: the first list entry opens OpcionesSalonesDisenyoActivity on the first
		// salon from readSalonesXML.
		pulsa(1, 0);
		shadowOf(((AlertDialog) dialogo()).getListView()).performItemClick(0);
		idle();
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(OpcionesSalonesDisenyoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(XMLsalones.readSalonesXML().get(0).getIdSalon(), i.getIntExtra("salonActual", -1));
		assertNotNull(i.getSerializableExtra("mesasOcupadas"));
	}

	@Test
	public void recibeDisenyoPorUDP() throws Exception {
		abre();
		// Salons row 1 waits for a design sent over UDP to port 1234.
		pulsa(1, 1);
		Salon enviado = XMLsalones.readSalonesDisenyoXML().get(0);
		enviado.setMesaAlto(333);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// The design is sent as a Java-serialized Salon with mesaAlto changed to 333.
		new java.io.ObjectOutputStream(bytes).writeObject(enviado);
		byte[] b = bytes.toByteArray();
		java.net.DatagramSocket s = new java.net.DatagramSocket();
		s.setSoTimeout(200);
		byte[] r = new byte[100];
		java.net.DatagramPacket respuesta = new java.net.DatagramPacket(r, r.length);
		boolean recibido = false;
		// Up to 50 sends, each waiting 200 ms for a reply, since the activity's socket may not be
		// bound yet; the reply text is recibido.
		for (int i = 0; i < 50 && !recibido; i++) {
			s.send(new java.net.DatagramPacket(b, b.length, java.net.InetAddress.getLoopbackAddress(), 1234));
			try { s.receive(respuesta); recibido = true; } catch (java.net.SocketTimeoutException e) { }
		}
		s.close();
		assertEquals("recibido", new String(r, 0, respuesta.getLength()));
		AlertDialog pregunta = null;
		for (int i = 0; i < 100; i++) {
			idle();
			// ProgressDialog is itself an AlertDialog, so it is excluded in order to find the
			// question that follows the waiting dialog.
			if (dialogo() instanceof AlertDialog && !(dialogo() instanceof android.app.ProgressDialog)) { pregunta = (AlertDialog) dialogo(); break; }
			Thread.sleep(50);
		}
		// Accepting saves the received design, which reads back with mesaAlto 333.
		pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(333, XMLsalones.readSalonesDisenyoXML().get(0).getMesaAlto());
	}

	/** An unreadable packet ends the wait; the next try still binds port 1234 and receives. */
	@Test
	public void recibeDisenyoTrasUnEnvioIlegible() throws Exception {
		abre();
		pulsa(1, 1);
		Dialog esperando = dialogo();
		java.net.DatagramSocket s = new java.net.DatagramSocket();
		// Single-byte packets are sent until the waiting dialog closes, at most 100 tries.
		for (int i = 0; i < 100 && esperando.isShowing(); i++) {
			s.send(new java.net.DatagramPacket(new byte[] {1}, 1, java.net.InetAddress.getLoopbackAddress(), 1234));
			Thread.sleep(50);
			idle();
		}
		s.close();
		assertFalse(esperando.isShowing());
		// A full design is then sent the normal way, which needs port 1234 bound again.
		recibeDisenyoPorUDP();
	}

	@Test
	public void ajustesDelTicket() {
		abre();
		// While tips are not allowed by the TPV, the row only shows a toast and the sub-menu
		// stays, so pulsa(2) taps the sub-menu's row 2.
		pulsa(2, 1);
		assertEquals("Debe activar las propinas desde el TPV", ShadowToast.getTextOfLatestToast());
		pulsa(2);
		marcaYAcepta(0);
		confirma();
		// Row 2 saves desbloqueo as 1; rows 3, 4 and 5 below set forma_pago, pago_parcial and
		// aparcarAutomatico.
		assertEquals("1", prefs().getString("desbloqueo", ""));
		abre();
		pulsa(2, 3);
		marcaYAcepta(0);
		confirma();
		assertFalse(prefs().getString("forma_pago", "").isEmpty());
		abre();
		pulsa(2, 4);
		marcaYAcepta(0);
		confirma();
		assertTrue(prefs().getBoolean("pago_parcial", false));
		abre();
		pulsa(2, 5);
		marcaYAcepta(0);
		confirma();
		assertEquals("1", prefs().getString("aparcarAutomatico", ""));
		abre();
		pulsa(2, 0);
		ListView clientes = ((AlertDialog) dialogo()).getListView();
		// Row 1 starts ticked and is unticked after rows 0 and 2 are ticked, so Clientes ends on
		// and ClientesAuto off.
		assertTrue(clientes.isItemChecked(1));
		marcaYAcepta(0, 2);
		assertFalse(clientes.isItemChecked(1));
		confirma();
		assertTrue(prefs().getBoolean("Clientes", false));
		assertFalse(prefs().getBoolean("ClientesAuto", true));
		// Saving without loaded clients ends on a prompt with aviso_clientes_no_cargados.
		assertEquals(c.getString(R.string.aviso_clientes_no_cargados), texto(dialogo(), R.id.lblPicker));
	}

	@Test
	public void ajustesDeLinea() {
		abre();
		// Line settings row 7 sets dejar_marcado and restarts; row 0 turns numerosNegativos off.
		pulsa(3, 7);
		marcaYAcepta(0);
		confirma();
		assertTrue(prefs().getBoolean("dejar_marcado", false));
		relanzada();
		abre();
		pulsa(3, 0);
		marcaYAcepta(0);
		confirma();
		assertFalse(prefs().getBoolean("numerosNegativos", true));
	}

	@Test
	public void avisosDeStock() {
		// With the stock switch on, top row 4 opens the stock dialog, whose row 0 sets both
		// stock_min and mostrar_stock.
		prefs().edit().putBoolean("activarConfigStock", true).commit();
		abre();
		pulsa(4);
		marcaYAcepta(0);
		confirma();
		assertTrue(prefs().getBoolean("stock_min", false));
		assertTrue(prefs().getBoolean("mostrar_stock", false));
	}

	@Test
	public void informacion() {
		abre();
		// Without the stock switch, top row 4 shows the information dialog with the version.
		pulsa(4);
		assertEquals(c.getString(R.string.picker_version, "7.1.4"), texto(dialogo(), R.id.lblPickerTitulo));
	}

	@Test
	public void salirSinWifiYLuegoConWifi() throws Exception {
		enVivo();
		abre();
		// A Wi-Fi signal of 0 blocks leaving with error_WIFI_configuracion_volver; at full signal,
		// Back reaches Home.
		org.robolectric.shadows.ShadowWifiManager.setSignalLevelInPercent(0f);
		c.onBackPressed();
		assertEquals(c.getString(R.string.error_WIFI_configuracion_volver), ShadowToast.getTextOfLatestToast());
		org.robolectric.shadows.ShadowWifiManager.setSignalLevelInPercent(1f);
		c.onBackPressed();
		Intent[] home = {null};
		espera(() -> (home[0] = shadowOf(c).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
	}

	@Test
	public void clientesDelPC() throws Exception {
		enVivo();
		abre();
		// Ticket settings row 0 in live mode; the three confirms answer the prompts that follow,
		// and the download ends in the clientes_rec_exito toast and a non-empty XML 31.
		pulsa(2, 0);
		marcaYAcepta(0);
		confirma();
		confirma();
		confirma();
		espera(() -> c.getString(R.string.clientes_rec_exito).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(c.getString(R.string.clientes_rec_exito), ShadowToast.getTextOfLatestToast());
		assertTrue(new java.io.File(UtilsGlop.getPathByNumXml(31)).length() > 0);
	}

	@Test
	public void alergenosYAlmacenesDelPC() throws Exception {
		prefs().edit().putBoolean("activarConfigStock", true).commit();
		enVivo();
		abre();
		pulsa(3, 6);
		// Line settings row 6 with both rows ticked downloads the allergens (JSON and images) and
		// the warehouses, and turns mostrar_stock on.
		marcaYAcepta(0, 1);
		confirma();
		espera(() -> new java.io.File(JSONalmacenes.SDalmacenesJSON).isFile() && new java.io.File(UtilsGlop.SDcardPathTalneVo + "imgAlergenos/1.png").isFile());
		assertTrue(new java.io.File(JSONalergenos.SDalergenosJSON).isFile());
		assertTrue(new java.io.File(UtilsGlop.SDcardPathTalneVo + "imgAlergenos/1.png").isFile());
		assertTrue(new java.io.File(JSONalmacenes.SDalmacenesJSON).isFile());
		assertTrue(prefs().getBoolean("mostrar_stock", false));
	}

	/** The fetch runs off the screen's thread: the tap returns while the PC is still busy. */
	@Test
	public void alergenosDelPCSinBloquearLaPantalla() throws Exception {
		enVivo();
		abre();
		pulsa(3, 6);
		marcaYAcepta(0);
		java.io.File imagen = new java.io.File(UtilsGlop.SDcardPathTalneVo + "imgAlergenos/1.png");
		new java.io.File(JSONalergenos.SDalergenosJSON).delete();
		imagen.delete();
		java.util.concurrent.CountDownLatch ocupado = new java.util.concurrent.CountDownLatch(1), libre = new java.util.concurrent.CountDownLatch(1);
		// This thread holds pc's monitor until libre is released or 3 seconds pass; ocupado makes
		// sure it holds the monitor before the tap.
		new Thread(() -> { synchronized (pc) { ocupado.countDown(); try { libre.await(3, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { } } }).start();
		ocupado.await();
		confirma();
		// Read right after the tap returns, before the monitor is released.
		boolean alPulsar = imagen.isFile();
		libre.countDown();
		assertFalse(alPulsar);
		// Once the monitor is released, the download finishes and the JSON and first image appear.
		espera(imagen::isFile);
		assertTrue(new java.io.File(JSONalergenos.SDalergenosJSON).isFile());
		assertTrue(imagen.isFile());
	}

	@Test
	public void imagenesDelPCImportadasAMano() throws Exception {
		enVivo();
		abre();
		pulsa(0, 2);
		Dialog imagen = dialogo();
		// radio2 with txtImg asks to import images from the PC; the first confirm answers the
		// prompt, and the dialog's own Aceptar starts the import.
		imagen.findViewById(R.id.radio2).performClick();
		imagen.findViewById(R.id.txtImg).performClick();
		idle();
		confirma();
		imagen.findViewById(R.id.btnPickerAceptar).performClick();
		// The import first fetches XML 26, then asks with aviso_cargar_archivo_articulos.
		espera(() -> dialogo().findViewById(R.id.lblPicker) != null
				&& c.getString(R.string.aviso_cargar_archivo_articulos).equals(texto(dialogo(), R.id.lblPicker)));
		assertTrue(new java.io.File(UtilsGlop.getPathByNumXml(26)).isFile());
		confirma();
		// No toast appears, and once the dialog closes the article images folder holds files.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		espera(() -> !dialogo().isShowing());
		assertTrue(new java.io.File(UtilsGlop.SDcardPathTalneVoImagenesArticulos).list().length > 0);
	}
}

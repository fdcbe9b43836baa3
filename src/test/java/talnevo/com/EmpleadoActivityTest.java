/*
 * Robolectric tests of the employee login screen. Each test reaches that screen through the demo
 * start-up (the splash activity that `DatosDemo.inicia()` returns, and the intent it starts), then
 * taps an employee row or answers a dialog. The tests then check the intent to `HomeActivity`, or
 * the dialogs, preferences and files the screen leaves behind. The demo flag in `UtilsApp` is
 * static and the configuration XML lives on disk, so both outlast a test. The `@After` method puts
 * both back to demo, so a test that switched to live mode cannot affect the next one.
 */
package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLconfiguracion;
import talnevo.com.clases_simples.Configuracion;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Salon;
import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class EmpleadoActivityTest {

	/**
	 * Runs after every test. `abreLogin(false)` clears the static demo flag and writes
	 * `XMLconfiguracion.Path`, so both are undone here.
	 */
	@After
	public void vuelveADemo() {
		UtilsApp.setVersionDemo(true);
		new File(XMLconfiguracion.Path).delete();
	}

	/** El inicio real (SplashActivity en demo) y la pantalla de empleados con el intent que construye. */
	private EmpleadoActivity abreLogin(boolean demo) {
		// Demo is set before the splash is built so the start-up runs its demo path even if a
		// previous test left the flag off.
		UtilsApp.setVersionDemo(true);
		// `getNextStartedActivity` returns the intent the splash started, so the login screen is
		// opened with exactly the extras the app itself builds.
		Intent aLogin = shadowOf(talnevo.com.android_xml.DatosDemo.inicia()).getNextStartedActivity();
		if (!demo) {
			// Solo una prueba pasa a modo real; la configuración apunta a este equipo.
			UtilsApp.setVersionDemo(false);
			// Written only after the splash has run, so the start-up itself stays in demo while
			// the login screen reads this loopback host and its two ports.
			XMLconfiguracion.writeConfiguracionXML(new Configuracion("", "127.0.0.1", 17281, 17282));
		}
		// `setup()` drives the activity through create, start and resume, so its list and any
		// start-up dialog already exist when the test gets it.
		return Robolectric.buildActivity(EmpleadoActivity.class, aLogin).setup().get();
	}

	private void pulsaEmpleado(EmpleadoActivity login, String nombre) {
		ListView lista = login.findViewById(R.id.listViewEmpleados);
		// `getView(i, null, lista)` inflates a fresh row each time, but the click listener the
		// adapter sets on it is the real one, so clicking its name view acts like a tap on the
		// list.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			TextView fila = lista.getAdapter().getView(i, null, lista).findViewById(R.id.txtNombreEmpleado);
			if (fila.getText().toString().equals(nombre)) {
				fila.performClick();
				// The main looper is idled so anything the click posted (a dialog, a started
				// activity) has happened before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test with the missing name when no row text equals it exactly.
		throw new AssertionError("No está " + nombre);
	}

	private void assertEntraEnHome(EmpleadoActivity login, String nombre) {
		// `getNextStartedActivity` removes the intent it returns, so after one call a second call
		// returns null unless something else was started.
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(nombre, ((Empleado) home.getSerializableExtra("empleado")).getNombre());
		assertNotNull(home.getSerializableExtra("mesasOcupadas"));
		@SuppressWarnings("unchecked")
		ArrayList<Salon> salones = (ArrayList<Salon>) home.getSerializableExtra("salones");
		assertFalse(salones.isEmpty());
		// The login screen finishes itself after starting home, so going back does not return to
		// it.
		assertTrue(login.isFinishing());
	}

	@Test
	public void enDemoEntraSinPedirClave() {
		EmpleadoActivity login = abreLogin(true);
		pulsaEmpleado(login, "Luis");
		assertEntraEnHome(login, "Luis");
	}

	@Test
	public void empleadoSinClaveEntraDirecto() {
		EmpleadoActivity login = abreLogin(false);
		pulsaEmpleado(login, "Ana");
		assertEntraEnHome(login, "Ana");
	}

	@Test
	public void empleadoConClave_incorrectaRechazada_correctaEntra() {
		EmpleadoActivity login = abreLogin(false);
		pulsaEmpleado(login, "Luis");
		// In live mode an employee with a PIN does not enter at once; the latest dialog is the PIN
		// picker, identified by its label text.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.picker_clave_empleado),
				((TextView) picker.findViewById(R.id.lblPicker)).getText().toString());
		EditText clave = picker.findViewById(R.id.txtPicker);

		// A wrong PIN shows the "wrong PIN" toast, starts nothing and leaves the picker open, so
		// the same `EditText` can be retyped below.
		clave.setText("4321");
		picker.findViewById(R.id.btnPickerAceptar).performClick();
		assertEquals(login.getString(R.string.aviso_clave_incorrecta), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(picker.isShowing());

		clave.setText("1234");
		picker.findViewById(R.id.btnPickerAceptar).performClick();
		assertFalse(picker.isShowing());
		assertEntraEnHome(login, "Luis");
	}

	@Test
	public void preguntaModoDeTrabajoYCargaImagenes() throws Exception {
		EmpleadoActivity login = abreLogin(true);
		// On this first start the screen asks a question titled "Importante" before anything else;
		// its positive button leads to the work-mode picker.
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Importante", shadowOf(pregunta).getTitle().toString());
		pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog modo = ShadowAlertDialog.getLatestAlertDialog();
		modo.findViewById(R.id.radio1).performClick();
		modo.findViewById(R.id.btnPickerAceptar).performClick();
		// The picker closes only once the work started by Accept has posted back, so the loop
		// sleeps 10 ms and idles the looper up to 1000 times (about ten seconds) before the closed
		// state is asserted.
		for (int i = 0; i < 1000 && modo.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(modo.isShowing());
		// `banderaConf` is read with default true, so false proves the screen stored it after the
		// mode was chosen.
		assertFalse(login.getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE).getBoolean("banderaConf", true));
		assertEquals("Proceso finalizado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos, "101.jpg").isFile());
		assertTrue(new File(UtilsGlop.SDcardPathTalneVoImagenesFamilias).isDirectory());
	}

	@Test
	public void atrasPreguntaYSale() {
		EmpleadoActivity login = abreLogin(true);
		// Back does not close the screen directly; it shows a confirmation picker whose label is
		// `aviso_salir`, and only its Accept finishes the activity.
		login.onBackPressed();
		AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.aviso_salir),
				((TextView) salir.findViewById(R.id.lblPicker)).getText().toString());
		salir.findViewById(R.id.btnPickerAceptar).performClick();
		assertTrue(login.isFinishing());
	}
}

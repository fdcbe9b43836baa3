/*
 * Tests SplashActivity in demo mode and its file helper. DatosDemo.inicia runs the splash, which
 * must start EmpleadoActivity with an "empleados" list and leave the data file for XML number 8 on
 * disk; the login screen built from that intent must then show one row per employee. The second
 * test checks that compruebaYcopia writes its text to the given path and returns true, and returns
 * false for null text.
 */
package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.Empleado;
import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void arrancaEnDemoYMuestraLosEmpleados() {
		SplashActivity splash = talnevo.com.android_xml.DatosDemo.inicia();
		Intent siguiente = shadowOf(splash).getNextStartedActivity();
		assertEquals(EmpleadoActivity.class.getName(), siguiente.getComponent().getClassName());
		// The demo start is expected to have written the file for XML number 8.
		assertTrue(new File(UtilsGlop.getPathByNumXml(8)).isFile());
		@SuppressWarnings("unchecked")
		ArrayList<Empleado> empleados = (ArrayList<Empleado>) siguiente.getSerializableExtra("empleados");

		EmpleadoActivity login = Robolectric.buildActivity(EmpleadoActivity.class, siguiente).setup().get();
		ListView lista = login.findViewById(R.id.listViewEmpleados);
		// The login list shows exactly the employees passed in the intent, and the count must be
		// above zero.
		assertEquals(empleados.size(), lista.getAdapter().getCount());
		assertTrue(lista.getAdapter().getCount() > 0);
	}

	@Test
	public void compruebaYcopiaGuardaYLoDice() throws Exception {
		talnevo.com.android_xml.DatosDemo.inicia();
		File fichero = new File(UtilsGlop.SDcardPathTalneVo, "prueba.xml");
		// Returns true and leaves exactly the given text in the file.
		assertTrue(SplashActivity.compruebaYcopia("<B4/>", fichero.getPath()));
		assertEquals("<B4/>", new String(Files.readAllBytes(fichero.toPath()), StandardCharsets.UTF_8));
		// Null text gives false.
		assertFalse(SplashActivity.compruebaYcopia(null, fichero.getPath()));
	}
}

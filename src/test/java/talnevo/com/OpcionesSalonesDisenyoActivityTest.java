/*
 * Tests the room layout editor for room 1. Each test opens the editor on the demo data and acts
 * through touch events and buttons. It then reads the saved layout XML from disk and checks that
 * the screen returns to HomeActivity with the rooms in its intent. Saving with OK must write the
 * new table positions and design values, while cancelling must leave the file exactly as it was.
 */
package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLempleados;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class OpcionesSalonesDisenyoActivityTest {

	/** Como lo abre ConfiguracionActivity.muestraDisenyoSalones para el salón 1. */
	private static OpcionesSalonesDisenyoActivity abre() {
		// Drains the activities the splash start queued, so vuelveAlSalon reads only the editor's
		// own return intent.
		SplashActivity splash = talnevo.com.android_xml.DatosDemo.inicia();
		while (shadowOf(splash).getNextStartedActivity() != null) { }
		Intent i = new Intent(UtilsApp.getContext(), OpcionesSalonesDisenyoActivity.class);
		i.putExtra("empleado", XMLempleados.readEmpleadosXML().get(0));
		i.putExtra("salonActual", 1);
		i.putExtra("mesasOcupadas", new ArrayList<Mesa>());
		return Robolectric.buildActivity(OpcionesSalonesDisenyoActivity.class, i).setup().get();
	}

	private static String disenyo() throws Exception {
		// Reads the whole layout file as UTF-8 so tests can compare it or search it for XML
		// fragments.
		return new String(java.nio.file.Files.readAllBytes(new java.io.File(talnevo.com.android_xml.XMLsalones.SDsalonesDisenyoXML).toPath()), "UTF-8");
	}

	/** Arrastra la primera mesa (abajo, mover, arriba) dx, dy píxeles. */
	private static void arrastraMesa(OpcionesSalonesDisenyoActivity a, int dx, int dy) {
		// The first child of the layout container is taken as table 1, the table the save
		// assertion looks for.
		View mesa = ((ViewGroup) a.findViewById(R.id.linearLayout)).getChildAt(0);
		mesa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mesa.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		// The looper runs between move and up so the drag is applied before the finger lifts.
		shadowOf(Looper.getMainLooper()).idle();
		mesa.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	private static void vuelveAlSalon(OpcionesSalonesDisenyoActivity a) throws Exception {
		Intent siguiente = null;
		// The return may wait on queued main-thread work, so each round runs the looper and sleeps
		// 20 ms, for up to 100 rounds.
		for (int n = 0; n < 100 && (siguiente = shadowOf(a).getNextStartedActivity()) == null; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(HomeActivity.class.getName(), siguiente.getComponent().getClassName());
		assertTrue(siguiente.hasExtra("salones"));
	}

	@Test
	public void arrastraMesaYGuarda() throws Exception {
		OpcionesSalonesDisenyoActivity a = abre();
		arrastraMesa(a, 60, 30);
		a.findViewById(R.id.btnOpcionesOk).performClick();
		// A drag of 60 by 30 pixels is expected to store table 1 at X=110, Y=80; the file content
		// serves as the failure message.
		assertTrue(disenyo(), disenyo().contains("<MESA idMesa=\"1\" X=\"110\" Y=\"80\" />"));
		vuelveAlSalon(a);
	}

	@Test
	public void cancelaSinGuardar() throws Exception {
		OpcionesSalonesDisenyoActivity a = abre();
		String antes = disenyo();
		arrastraMesa(a, 60, 30);
		// Adding a table after the drag gives cancel two unsaved changes to discard.
		a.findViewById(R.id.btnMesasMas).performClick();
		a.findViewById(R.id.btnOpcionesCancelar).performClick();
		assertEquals(antes, disenyo());
		vuelveAlSalon(a);
	}

	@Test
	public void cambiaDisenyoGuardaYVuelveAlSalon() throws Exception {
		OpcionesSalonesDisenyoActivity a = abre();

		a.findViewById(R.id.btnMesasMas).performClick();
		a.findViewById(R.id.btnFondoSig).performClick();
		a.findViewById(R.id.btnMesaSig).performClick();
		a.findViewById(R.id.btnAltoMas).performClick();
		a.findViewById(R.id.btnOpcionesOk).performClick();
		String disenyo = disenyo();
		// The expected values fit together: with five tables per row, table 6 starts the second
		// row, one table height (140) below the first row's Y of 25, which gives Y=165.
		assertTrue(disenyo, disenyo.contains("idFondo=\"3\" idMesa=\"2\" mesaAlto=\"140\" mesaAncho=\"120\" mesasPorFila=\"5\"><MESA idMesa=\"1\" X=\"25\" Y=\"25\" />")
				&& disenyo.contains("<MESA idMesa=\"6\" X=\"25\" Y=\"165\" />"));
		vuelveAlSalon(a);
	}
}

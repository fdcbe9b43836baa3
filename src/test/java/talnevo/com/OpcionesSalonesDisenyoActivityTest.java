package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

	@Test
	public void cambiaDisenyoGuardaYVuelveAlSalon() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (shadowOf(splash).getNextStartedActivity() != null) { }
		Intent i = new Intent(UtilsApp.getContext(), OpcionesSalonesDisenyoActivity.class);
		i.putExtra("empleado", XMLempleados.readEmpleadosXML().get(0));
		i.putExtra("salonActual", 1);
		i.putExtra("mesasOcupadas", new ArrayList<Mesa>());
		OpcionesSalonesDisenyoActivity a = Robolectric.buildActivity(OpcionesSalonesDisenyoActivity.class, i).setup().get();

		a.findViewById(R.id.btnMesasMas).performClick();
		a.findViewById(R.id.btnFondoSig).performClick();
		a.findViewById(R.id.btnMesaSig).performClick();
		a.findViewById(R.id.btnAltoMas).performClick();
		a.findViewById(R.id.btnOpcionesOk).performClick();
		String disenyo = new String(java.nio.file.Files.readAllBytes(new java.io.File(talnevo.com.android_xml.XMLsalones.SDsalonesDisenyoXML).toPath()), "UTF-8");
		assertTrue(disenyo, disenyo.contains("idFondo=\"3\" idMesa=\"2\" mesaAlto=\"140\" mesaAncho=\"120\" mesasPorFila=\"5\"><MESA idMesa=\"1\" X=\"25\" Y=\"25\" />")
				&& disenyo.contains("<MESA idMesa=\"6\" X=\"25\" Y=\"165\" />"));

		Intent siguiente = null;
		for (int n = 0; n < 100 && (siguiente = shadowOf(a).getNextStartedActivity()) == null; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(HomeActivity.class.getName(), siguiente.getComponent().getClassName());
		assertTrue(siguiente.hasExtra("salones"));
	}
}

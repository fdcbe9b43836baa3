/*
 * In demo mode, writes a three-line article file, opens the shop screen as its own activity,
 * searches for "cafe" and checks the matches shown in the result list.
 */
package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import telnedex.gd2017.R;

/** Nothing in the app starts HomeActivityComercios: it is started here as its own screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityComerciosTest {

	@Test
	public void buscaArticulosEnLaBaseLocal() throws Exception {
		UtilsApp.setVersionDemo(true);
		// Run first so the demo data and folders are in place before the article file is written
		// under `SDcardPathTalneVo`.
		talnevo.com.android_xml.DatosDemo.inicia();
		// bdArticulos.txt as UtilsConsultasGlop.cargarTodaBD writes it: "<descripción> ¿<id>".
		try (FileWriter w = new FileWriter(UtilsGlop.SDcardPathTalneVo + "bdArticulos.txt")) {
			// "cafe" matches "CAFE SOLO" and "CAFE CON LECHE" but not "CAÑA", so the list holds 2
			// items, with the first line of the file first.
			w.write("CAFE SOLO ¿104\nCAÑA ¿101\nCAFE CON LECHE ¿105\n");
		}
		HomeActivityComercios comercio = Robolectric.buildActivity(HomeActivityComercios.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivityComercios.class)).setup().get();
		comercio.findViewById(R.id.btnBuscar).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(R.id.txtPicker)).setText("cafe");
		picker.findViewById(R.id.btnPickerAceptar).performClick();
		AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
		// `getItems()` returns the entries of the list dialog the search opened, in the order
		// shown.
		CharSequence[] encontrados = shadowOf(lista).getItems();
		assertEquals(2, encontrados.length);
		assertEquals("CAFE SOLO", encontrados[0].toString());
	}
}

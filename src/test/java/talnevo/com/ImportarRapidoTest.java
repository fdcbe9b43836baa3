/*
 * Checks, under Robolectric, that the quick-import screen imports article images. With demo mode
 * on, demo data started and the demo document copied to storage, clicking btnArt must end with a
 * "Proceso finalizado" dialog and a non-empty 101.jpg in the article-images folder. Pressing
 * btnPickerAceptar must then close the screen.
 */
package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class ImportarRapidoTest {

	@Test
	public void importaLasImagenesDeLosArticulos() {
		UtilsApp.setVersionDemo(true);
		talnevo.com.android_xml.DatosDemo.inicia();
		// 26_fotos.xml as the settings' image download leaves it (here the bundled demo document).
		UtilsGlop.copyXmlToSD(26);
		ImportarRapido importar = Robolectric.buildActivity(ImportarRapido.class,
				new Intent(RuntimeEnvironment.getApplication(), ImportarRapido.class)).setup().get();
		importar.findViewById(R.id.btnArt).performClick();
		assertEquals("Proceso finalizado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// File.length() returns 0 for a file that does not exist, so this one check fails both
		// when the image is missing and when it is empty.
		assertTrue(new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos, "101.jpg").length() > 0);
		importar.findViewById(R.id.btnPickerAceptar).performClick();
		assertTrue(importar.isFinishing());
	}
}

/*
 * Composes a receipt in CsPrinterBuffer, checks the size of the composed bitmap, prints twice and
 * compares the "CsPrinter" log with what each print sent.
 */
package com.calmefen.sdk.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CsPrinterBufferTest {

	@Test
	public void componeEImprimeElRecibo() {
		CsPrinterBuffer recibo = new CsPrinterBuffer();
		recibo.addTextToPrint("TOTAL: 12,50", 24, true, true, 1, null);
		// An image 768 pixels wide still yields a composed bitmap 384 pixels wide.
		recibo.addBitmapToPrint(Bitmap.createBitmap(768, 100, Bitmap.Config.ARGB_8888));
		Bitmap compuesto = recibo.getBitmapToPrint();
		assertEquals(384, compuesto.getWidth());
		assertTrue(compuesto.getHeight() > 50);

		assertTrue(recibo.print(true));
		// After print(true) the second receipt holds only this line and measures under 50 pixels,
		// so the earlier text and image are no longer in the buffer.
		recibo.addTextToPrint("Gracias", 20, false, false, 0, null);
		int altoSegundo = recibo.getBitmapToPrint().getHeight();
		assertTrue(altoSegundo < 50);
		assertTrue(recibo.print(false));

		List<String> impreso = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CsPrinter")) {
			impreso.add(item.msg);
		}
		// print(true) logs the bitmap followed by an end-line entry, while print(false) logs only
		// its bitmap, which gives exactly three entries.
		assertEquals("[bitmap 384x" + compuesto.getHeight() + " align 0]", impreso.get(0));
		assertEquals("[end line]", impreso.get(1));
		assertEquals("[bitmap 384x" + altoSegundo + " align 0]", impreso.get(2));
		assertEquals(3, impreso.size());
	}
}

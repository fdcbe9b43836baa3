/*
 * Checks that ScannerXManager reads a barcode from scannerx.txt in the app's files folder, passes
 * it to the scan callback with code 0, and logs a 200 ms beep under the Beeper tag.
 */
package com.ralbevio.sdk.cm5.deviceLibrary.scanner.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScannerXManagerTest {

	@Test
	public void leeElCodigoYPita() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Files.write(new File(app.getFilesDir(), "scannerx.txt").toPath(),
				"8412345678905\n".getBytes(StandardCharsets.UTF_8));
		BlockingQueue<String> resultados = new ArrayBlockingQueue<>(4);

		new ScannerXManager(app).startScan((codigo, datos) -> resultados.add(codigo + " " + datos));

		assertEquals("0 8412345678905", resultados.poll(3, TimeUnit.SECONDS));
		// Gives the beep time to be logged, and any second result time to appear, before both are
		// checked.
		Thread.sleep(300);
		assertEquals("beep 200 ms", ShadowLog.getLogsForTag("Beeper").get(0).msg);
		// Exactly one result: the single line in the file is reported once.
		assertTrue(resultados.isEmpty());
	}
}

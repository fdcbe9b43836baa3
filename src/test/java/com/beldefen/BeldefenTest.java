/*
 * Drives the beldefen scale driver under Robolectric through connect, commands, reads and
 * disconnect, and checks both the return codes and the lines the driver logs under the "CydaLin"
 * tag. The weight frame reaches the driver through the file cydalin.txt in the app's files
 * directory, so the test writes it there between two reads.
 */
package com.beldefen;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BeldefenTest {

	/**
	 * Collects the messages logged under "CydaLin" in the order they were logged; the assertions
	 * read them by position, so an extra log line before them would shift every index.
	 */
	private static List<String> enviado() {
		List<String> lineas = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CydaLin")) {
			lineas.add(item.msg);
		}
		return lineas;
	}

	@Test
	public void ordenesALaBalanza() throws Exception {
		beldefen balanza = new beldefen();
		// Before EB_Connect a command returns -1; the same call after connecting returns 0.
		assertEquals(-1, balanza.EB_SetZero(0));
		assertEquals(0, balanza.EB_Connect("00:11:22:33:44:55", RuntimeEnvironment.getApplication()));
		assertEquals(0, balanza.EB_SetBackDataRate(5));
		assertEquals(0, balanza.EB_SetNetWeight(0));
		assertEquals(0, balanza.EB_SetZero(0));
		// No frame has been written yet, so the read returns 0 bytes.
		assertEquals(0, balanza.EB_ReadData(new byte[16], 16, 100));
		// The scale sends a weight frame.
		byte[] trama = "ST,GS,+001.250kg\r\n".getBytes(StandardCharsets.US_ASCII);
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cydalin.txt").toPath(), trama);
		byte[] leido = new byte[32];
		assertEquals(trama.length, balanza.EB_ReadData(leido, 32, 100));
		assertEquals("ST,GS,+001.250kg\r\n", new String(leido, 0, trama.length, StandardCharsets.US_ASCII));
		// A second read returns 0, so each written frame is handed out only once.
		assertEquals(0, balanza.EB_ReadData(leido, 32, 100));
		assertEquals(0, balanza.EB_Disconnect());

		List<String> lineas = enviado();
		// Entry 0 is not checked; entries 1 to 4 must be three sends and the disconnect, in that
		// order, with each byte written in hex.
		assertEquals("send 13 bytes: AB 00 00 00 00 80 01 05 00 00 00 00 31", lineas.get(1));
		assertEquals("send 1 bytes: 54", lineas.get(2));
		assertEquals("send 1 bytes: 5A", lineas.get(3));
		assertEquals("disconnect 00:11:22:33:44:55", lineas.get(4));
	}
}

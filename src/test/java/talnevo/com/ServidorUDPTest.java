package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class ServidorUDPTest {

	@Test
	public void contestaOKalPCyLaHomeMuestraElAvisoDeServir() throws Exception {
		// With notifications on, a SERVIR notice is expected to show the bell on Home.
		HomeActivityTest.prefs().edit().putBoolean("Notificaciones", true).commit();
		HomeActivity home = HomeActivityTest.abreHome();
		Intent arranque;
		// Started intents are skipped until ServidorUDP's; the loop ends with null if it was never
		// started.
		do {
			arranque = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (arranque != null && !ServidorUDP.class.getName().equals(arranque.getComponent().getClassName()));
		assertTrue(arranque != null);
		ServidorUDP servidor = Robolectric.buildService(ServidorUDP.class, arranque).create().get();
		final Intent intent = arranque;
		Thread escucha = new Thread(() -> servidor.onHandleIntent(intent));
		escucha.setDaemon(true);
		escucha.start();
		// Same rule as the address: 10000 plus the last octet, so 10001 for 127.0.0.1.
		int puerto = 10000 + Integer.parseInt(ServidorUDP.getIpAddress().split("\\.")[3]);

		// The PC listens for the OK on its port 10257, on an address of its own.
		try (DatagramSocket pc = new DatagramSocket(new InetSocketAddress("127.0.0.2", 10257))) {
			// A 500 ms timeout keeps each wait short, so the loop below can resend STA up to 20
			// times.
			pc.setSoTimeout(500);
			byte[] buf = new byte[64];
			DatagramPacket ok = new DatagramPacket(buf, buf.length);
			// The loop stops once a two-byte reply arrives; any other length, including the reset
			// after a timeout, leads to another send.
			for (int i = 0; ok.getLength() != 2 && i < 20; i++) {
				pc.send(new DatagramPacket("STA".getBytes(), 3, InetAddress.getByName("127.0.0.1"), puerto));
				try {
					pc.receive(ok);
				} catch (java.net.SocketTimeoutException e) {
					// Restores the full 64-byte length after a timeout, so the next receive can
					// use the whole buffer.
					ok.setLength(buf.length);
				}
			}
			// Only the received length is decoded, not the whole 64-byte buffer.
			assertEquals("OK", new String(buf, 0, ok.getLength(), StandardCharsets.UTF_8));

			// Salon and table rows as the live loads of 08_salones and 23_mesas store them.
			talnevo.com.clases_simples.DataBaseHelper db = new talnevo.com.clases_simples.DataBaseHelper(home);
			for (talnevo.com.clases_simples.Salon s : talnevo.com.android_xml.XMLsalones.readSalonesXML()) s.addToDb(db);
			// Only table 4 is stored, the table named in both notices below.
			for (talnevo.com.clases_simples.Mesa m : talnevo.com.android_xml.XMLmesas.readMesasXML()) if (m.getIdMesa() == 4) m.addToDb(db);
			// A notice without its salon field is skipped; the listener goes on to the next one.
			String sinSalon = "SERVIR_1_4_" + HomeActivity.empleado.getIdEmpleado();
			pc.send(new DatagramPacket(sinSalon.getBytes(), sinSalon.length(), InetAddress.getByName("127.0.0.1"), puerto));
			// Differs from the previous notice only by the trailing _1, the salon field.
			String servir = "SERVIR_1_4_" + HomeActivity.empleado.getIdEmpleado() + "_1";
			pc.send(new DatagramPacket(servir.getBytes(), servir.length(), InetAddress.getByName("127.0.0.1"), puerto));
		}
		View campana = home.findViewById(R.id.btnHomeNotificacion);
		// Waits up to 50 rounds of 100 ms, idling the main looper each time so UI work posted by
		// the listener thread gets to run.
		for (int i = 0; i < 50 && campana.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, campana.getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("servir"));
	}
}

/*
 * Tests for SocketServicioDroid against a local ServerSocket that reads one line per connection,
 * records it in recibidas, and replies with whatever a per-test function returns. The tests cover
 * an order that gets a reply, an order sent without waiting, a document request that is cached to
 * a file and later served from it, a missing reply, and a photo reply saved as an image file.
 * setUp saves the wait time, and tearDown restores it, clears the UtilsApp socket service, image
 * flag and dialog, and closes the server.
 */
package talnevo.com.sockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talnevo.com.SplashActivity;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.DatosDemo;

/** El cliente del PC: una línea de petición por conexión y una línea de respuesta, en 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SocketServicioDroidTest {

	private SplashActivity splash;
	private ServerSocket servidor;
	/**
	 * Handler threads add to this list while the test thread reads it, which is why it is a
	 * copy-on-write list.
	 */
	private final List<String> recibidas = new CopyOnWriteArrayList<>();
	/**
	 * The wait time is saved here because sinRespuestaDevuelveNull shortens it, and tearDown puts
	 * the saved value back for the tests that follow.
	 */
	private int tiempoEspera;

	@Before
	public void setUp() {
		splash = DatosDemo.arranca();
		tiempoEspera = UtilsConsultasGlop.getTiempoEspera();
	}

	@After
	public void tearDown() throws IOException {
		UtilsConsultasGlop.setTiempoEspera(tiempoEspera);
		UtilsApp.setSocketServicio(null);
		UtilsApp.setImagen(false);
		UtilsApp.setdialog(null);
		// Closing the server makes accept throw, and the catch block then ends the accept thread.
		if (servidor != null) servidor.close();
	}

	/** Atiende cada conexión: lee una línea y contesta lo que diga responde (null: cierra sin contestar). */
	private SocketServicioDroid conecta(Function<String, String> responde) throws IOException {
		// Port 0 lets the system pick a free port, with a backlog of 50, on the loopback address
		// only.
		servidor = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acepta = new Thread(() -> {
			while (!servidor.isClosed()) {
				try {
					Socket s = servidor.accept();
					// Each connection gets its own daemon thread, so a handler that never replies
					// does not stop new accepts.
					Thread t = new Thread(() -> atiende(s, responde));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acepta.setDaemon(true);
		acepta.start();
		return new SocketServicioDroid("127.0.0.1", servidor.getLocalPort());
	}

	private void atiende(Socket s, Function<String, String> responde) {
		try (Socket c = s) {
			// Only the first line is read. It is null when the client closes without sending
			// anything, and then nothing is recorded.
			String linea = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8")).readLine();
			if (linea == null) return;
			recibidas.add(linea);
			String respuesta = responde.apply(linea);
			// The PrintWriter flushes on println, so the reply and its newline are sent before
			// try-with-resources closes the socket.
			if (respuesta != null) new PrintWriter(c.getOutputStream(), true).println(respuesta);
		} catch (IOException ignored) {
		}
	}

	@Test
	public void ordenConRespuestaYOrdenSinRespuesta() throws IOException {
		// Any other request line gets "ko", so a malformed request shows up as a wrong value.
		SocketServicioDroid servicio = conecta(l -> l.equals("[ORD=01]12") ? "[G_RESP=02]" : "ko");
		assertEquals("[G_RESP=02]", servicio.enviaOrdenEsperaRespuesta("01", "12", false));

		// enviaOrden returns without waiting for the server, so the test polls for up to 5 s until
		// a second line arrives. If none comes, get(1) throws.
		assertEquals("1", servicio.enviaOrden("15", "3;1;7", false));
		long fin = System.currentTimeMillis() + 5000;
		while (recibidas.size() < 2 && System.currentTimeMillis() < fin) Thread.yield();
		assertEquals("[ORD=15]3;1;7", recibidas.get(1));
	}

	@Test
	public void documentoPedidoSeGuardaYLuegoSeLeeDeLaCache() throws IOException {
		String xml = "<?xml version=\"1.0\"?><B2><N2 ID=\"101\" D=\"CAÑA\" FV=\"1\" IG=\"1\" TYC=\"0\" ALG=\"\"/></B2>";
		UtilsApp.setSocketServicio(conecta(l -> l.equals("[GET_XML=02]1") ? xml : "ko"));
		assertEquals(xml, UtilsConsultasGlop.ordenGlop_ArticulosTpvByIdFamilia(1));
		// The cache file is named after the request line.
		assertTrue(new File(UtilsGlop.SDcardPathTalneVoCachePeticiones + "[GET_XML=02]1").isFile());

		assertEquals(xml, UtilsConsultasGlop.ordenGlop_ArticulosTpvByIdFamilia(1));
		// The second call is answered from the cached file, so the server still saw only the first
		// request.
		assertEquals(1, recibidas.size());
	}

	@Test
	public void sinRespuestaDevuelveNull() throws IOException {
		// The wait is shortened so that the missing reply costs little time.
		UtilsConsultasGlop.setTiempoEspera(3);
		// The server reads the line and closes the connection without replying.
		SocketServicioDroid servicio = conecta(l -> null);
		assertNull(servicio.enviaOrdenEsperaRespuesta("00", "", false));
		assertEquals("[ORD=00]", recibidas.get(0));
	}

	@Test
	public void respuestaDeFotosSeGuardaComoImagenes() throws IOException {
		String png = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPQaztIEmIY1TCqYfhqAAC5dnUQoWBohQAAAABJRU5ErkJggg==";
		// The photo document ends with '$'.
		SocketServicioDroid servicio = conecta(l -> "<B17><N17 ID=\"15\" FOTO=\"" + png + "\"/></B17>$");
		UtilsApp.setImagen(true);
		UtilsApp.setesFamilia(false);
		UtilsApp.setdialog(new ProgressDialog(splash));

		assertEquals("", servicio.enviaOrdenEsperaRespuesta("[GET_XML=26]", "", true));
		assertEquals("[GET_XML=26]", recibidas.get(0));
		// The file name comes from the ID attribute of the N17 element, 15, plus ".jpg". After
		// processing, the images flag is expected to be false again.
		assertTrue(new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos, "15.jpg").length() > 0);
		assertFalse(UtilsApp.getImagenes());
	}
}

package talnevo.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import impresoradispositivo.ImpresoraDispositivo;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServidorTest {

	/**
	 * Set only by the second test; it stays null in the tax test, hence the null check in para.
	 */
	private ImpresoraDispositivo impresora;

	@After
	public void para() {
		if (impresora != null) impresora.para();
		// The trust store properties stay set for the whole JVM, so they are cleared here to keep
		// later tests from trusting this test's certificate.
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStoreType");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}

	/** A throwaway self-signed certificate for 127.0.0.1, made with the JDK's keytool; the JVM is told to trust it. */
	static SSLContext certificado() throws Exception {
		File p12 = File.createTempFile("impresora", ".p12");
		// createTempFile leaves an empty file, and it is removed so that keytool writes a new
		// keystore at that path instead of finding an empty file there.
		p12.delete();
		p12.deleteOnExit();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "impresora",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1",
				"-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "clave12", "-keypass", "clave12")
				.redirectErrorStream(true).start();
		// Reading all merged output before waitFor keeps keytool from blocking on a full output
		// pipe.
		p.getInputStream().readAllBytes();
		p.waitFor();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(p12)) {
			ks.load(in, "clave12".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "clave12".toCharArray());
		// TLS 1.2: the JDK's HTTPS server closed its output before answering okhttp 2 under TLS 1.3.
		SSLContext ssl = SSLContext.getInstance("TLSv1.2");
		// Only the server key is needed here, so the trust managers and random source are left to
		// the defaults.
		ssl.init(kmf.getKeyManagers(), null, null);
		// The same PKCS12 file doubles as the JVM's trust store, so clients in this process accept
		// the self-signed certificate.
		System.setProperty("javax.net.ssl.trustStore", p12.getPath());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", "clave12");
		return ssl;
	}

	@Test
	public void cadaImpuestoSeImprimeConSuBaseYSuCuota() {
		// Two tax rows, 10% and 21%, each with its base and cuota written with decimal commas.
		com.example.usuario.pruebanaranjito3.TicketNaranjito ticket = talnevo.com.android_xml.XMLnaranjito.convertStringToTicket(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><ticket><tipo>2</tipo><numero>T-8</numero><total>14,00</total><terminal>1</terminal>"
				+ "<impuesto><iva>10</iva><cuota>1,00</cuota><base>10,00</base></impuesto>"
				+ "<impuesto><iva>21</iva><cuota>0,52</cuota><base>2,48</base></impuesto></ticket>");
		// Runs of spaces are collapsed to one, so padded columns can be matched against
		// single-spaced fragments.
		String impuestos = Robolectric.buildService(Servidor.class).get().escribeInformacionImpuestosGlobalPay(ticket).replaceAll(" +", " ");
		// Each expected fragment is rate, base and cuota with two decimals, ended by a double
		// quote; for the 21% row that is " 21.00 2.48 0.52\"" in a locale that uses a decimal
		// point.
		assertTrue(impuestos, impuestos.contains(String.format(" %.2f %.2f %.2f\"", 10.0, 10.0, 1.0)));
		assertTrue(impuestos, impuestos.contains(String.format(" %.2f %.2f %.2f\"", 21.0, 2.48, 0.52)));
	}

	@Test
	public void conGlobalPayImprimeElTicketRecibidoEnLaImpresoraDelDispositivo() throws Exception {
		// The device's address, read from the Wi-Fi connection, is the loopback here.
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Servidor.getIpAddress reads this address, and the port used below is derived from it.
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setRssi(-40);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		impresora = new ImpresoraDispositivo(2011, certificado());
		HomeActivityTest.prefs().edit().putBoolean("globalpay_activo", true).commit();

		HomeActivityTest.abreHome();
		Intent arranque;
		// Home can start several services, so started intents are taken one by one until
		// Servidor's; the loop ends with null if there is none.
		do {
			arranque = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (arranque != null && !Servidor.class.getName().equals(arranque.getComponent().getClassName()));
		assertTrue(arranque != null);
		Servidor servidor = Robolectric.buildService(Servidor.class, arranque).create().get();
		final Intent intent = arranque;
		// onHandleIntent blocks while it listens, so it runs on a daemon thread that cannot keep
		// the JVM alive after the test.
		Thread escucha = new Thread(() -> servidor.onHandleIntent(intent));
		escucha.setDaemon(true);
		escucha.start();

		String ip = Servidor.getIpAddress();
		int puerto = 10000 + Integer.parseInt(ip.split("\\.")[3]);
		Socket pc = null;
		// Retries for up to 50 attempts 100 ms apart, about 5 seconds, until the listener thread
		// has opened its socket.
		for (int i = 0; pc == null && i < 50; i++) {
			try {
				pc = new Socket("127.0.0.1", puerto);
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
		// Closing the stream closes the socket after the newline-terminated ticket is written.
		try (OutputStream out = pc.getOutputStream()) {
			out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ticket><tipo>2</tipo><numero>T-7</numero><total>3,60</total>"
					+ "<terminal>1</terminal><linea><unidades>2</unidades><articulo>CERVEZA</articulo><precio>1,80</precio>"
					+ "<total>3,60</total></linea><impuesto><iva>10</iva><cuota>0,33</cuota><base>3,27</base></impuesto></ticket>\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		// Polls for up to 10 seconds until the printer's received lines contain the article name.
		for (int i = 0; i < 100 && !String.join("\n", impresora.lineas).contains("CERVEZA"); i++) Thread.sleep(100);
		assertTrue(String.join("\n", impresora.lineas), String.join("\n", impresora.lineas).contains("CERVEZA"));
	}
}

package impresoradispositivo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the payment device's own printer service (the Oblarix/GlobalPay REST printer that
 * Servidor posts to): HTTPS, POST /v1/device/printer, a JSON document with "rows". It prints each
 * row's text into {@link #lineas} and answers {"resultCode":0}; a body that is not such a document
 * gets -1006 (wrong packet), a request without the X-SOURCE header -1999. The caller brings the
 * SSLContext holding the certificate it serves.
 */
public class ImpresoraDispositivo {

	public final List<String> lineas = new ArrayList<>();
	private final HttpsServer servidor;

	public ImpresoraDispositivo(int puerto, SSLContext ssl) throws Exception {
		servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
		servidor.createContext("/v1/device/printer", intercambio -> {
			InputStream in = intercambio.getRequestBody();
			ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) cuerpo.write(buf, 0, n);
			int codigo;
			if (!"POST".equals(intercambio.getRequestMethod()) || intercambio.getRequestHeaders().getFirst("X-SOURCE") == null) {
				codigo = -1999;
			} else {
				codigo = imprime(new String(cuerpo.toByteArray(), StandardCharsets.UTF_8));
			}
			byte[] respuesta = ("{\"resultCode\":" + codigo + "}").getBytes(StandardCharsets.UTF_8);
			intercambio.sendResponseHeaders(200, respuesta.length);
			try (OutputStream out = intercambio.getResponseBody()) {
				out.write(respuesta);
			}
		});
		servidor.start();
	}

	private synchronized int imprime(String documento) {
		try {
			JSONArray filas = new JSONObject(documento).getJSONArray("rows");
			for (int i = 0; i < filas.length(); i++) {
				lineas.add(filas.getJSONObject(i).optString("text"));
			}
			return 0;
		} catch (Exception e) {
			return -1006;
		}
	}

	public void para() {
		servidor.stop(0);
	}
}

/*
 * Runs a background service that listens on a TCP port for XML tickets and turns each one into a
 * JSON print job for a printer reached over HTTPS on the device's own local address. onCreate
 * derives the listening port from the device's IPv4 address, and onHandleIntent then accepts
 * connections one after another in an endless loop. Each payload containing an XML declaration
 * goes to imprimeTicketDispositivoGlobalPay, which parses it, adds the date, time, table, payment
 * method and employee from static fields of the screen classes, builds the print rows with the
 * escribe* helpers, posts them and reads back a result code. The formatting helpers pad text into
 * fixed columns so item and tax rows line up under their header rows.
 */
package talnevo.com;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.example.usuario.pruebanaranjito3.Licencia;
import com.example.usuario.pruebanaranjito3.TicketNaranjito;
import com.example.usuario.pruebanaranjito3.TicketNaranjito_Lin;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLlicencia;
import talnevo.com.android_xml.XMLnaranjito;
import talnevo.com.clases_simples.DataBaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Servicio que escucha en un puerto TCP (10000 + último octeto de la IP) y
 * manda a imprimir los tickets XML recibidos.
 */
public class Servidor extends IntentService {

	private static final String TAG = "LOG_SERVER";
	private DataBaseHelper dbHelper;
	/**
	 * Application context captured in onCreate, so it is not tied to one caller, and later used to
	 * look up the local address for the printer URL.
	 */
	private Context context;
	/**
	 * Listening port set by onCreate; it stays 0 when no IPv4 address is found, and onHandleIntent
	 * treats 0 as "no connection".
	 */
	private int PUERTO_LECTURA;

	//*****************************************************************

	public Servidor() {

		// The name passed to IntentService names its single worker thread, on which every
		// onHandleIntent call runs in order.
		super("Servidor");
	}

	// *****************************************************************

	@Override
	public void onCreate() {

		super.onCreate();
		this.context = getApplicationContext();
		dbHelper = new DataBaseHelper(this.context);

		// Must run before any intent is handled, because onHandleIntent reads the port computed
		// here.
		String ip = getIpAddress();

		if (ip == null) {
			Log.e(TAG, "La ip es null");
			// Returning early leaves PUERTO_LECTURA at 0, so the listener refuses to start rather
			// than binding a wrong port.
			return;
		}
		Log.i(TAG, "Ip: " + ip);
		// The last dotted octet of the IPv4 string is taken, for example "37" from an address
		// ending in ".37".
		String aux = ip.split("\\.")[3];
		// Octets run from 0 to 255, so the port falls between 10000 and 10255; an octet of 37
		// gives port 10037.
		PUERTO_LECTURA = 10000 + Integer.parseInt(aux);
		Log.d(TAG, "Server creado");
	}

	/**
	 * Obtiene la IP del dispositivo
	 * @return la ip del dispositivo
	 */
	public static String getIpAddress() {
		try {
			// Interfaces and their addresses are scanned in the order the platform enumerates
			// them, and the first non-loopback IPv4 address wins, so a device on several networks
			// may report any one of them.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						// IPv6 addresses are skipped, because the caller splits the result on dots
						// and expects four parts.
						if (inetAddress instanceof Inet4Address) {
							String ipv4;
							ipv4 = inetAddress.getHostAddress();
							Log.e("IP address", "" + ipv4);
							return ipv4;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, "getIpAddress: " + ex.toString());
		}
		// Reached when no interface has a non-loopback IPv4 address or the enumeration threw.
		return null;
	}

	// *****************************************************************

	@SuppressWarnings("SpellCheckingInspection")
	@Override
	protected void onHandleIntent(Intent intent) {

		try {

			Log.i(TAG, "onHandleIntent: Intent recibido.");
			Log.d(TAG, "[Escuchando puerto: " + PUERTO_LECTURA + "]");

			// A port of 0 means onCreate found no address, so no socket is opened.
			if (PUERTO_LECTURA != 0) {

				/*
				 * Se ejecuta mientras entre un socket con una transmisión
				 */
				@SuppressWarnings("resource")
				ServerSocket servsock = new ServerSocket(PUERTO_LECTURA);

				// The loop never ends, so this call to onHandleIntent never returns and any later
				// intents queue behind it on the same worker thread.
				while (true) {

					// Blocks until a client connects; clients are served one at a time, so a slow
					// sender delays every later one.
					Socket sock = servsock.accept();
					Log.i(TAG, "Petición recibida.");

					try {

						BufferedReader is = new BufferedReader(new InputStreamReader(sock.getInputStream()));
						StringBuffer str = new StringBuffer();
						String inputLine="";

						// Reads until the client closes its side of the connection, and joins the
						// lines with no separator, so the XML arrives as one line.
						while((inputLine = is.readLine()) != null) {
							str.append(inputLine);
						}

						// Payloads of five characters or fewer are logged as empty and never
						// parsed.
						if (str.length() > 5) {

							// Only payloads containing an XML declaration are printed; other text
							// is just logged.
							if(str.toString().contains("xml version=")) {
								imprimeTicketDispositivoGlobalPay(str.toString());
								// Runs after printing and trims the first 21 characters only from
								// the text that is logged, not from what was printed.
								str = str.replace(0, 21, "");
							}

							Log.d(TAG, "Recibido mensaje en el servidor TCP: " + str.toString());

						} else
							Log.e(TAG, "Se ha recibido una cadena vacia en el socket.");

					} catch (Exception e) {
						// An error in one connection, including a failed print, is logged and the
						// loop goes on to accept the next client.
						Log.e(TAG, "Conexion interrumpida; " + e.toString());

					} finally {
						// Closing in finally frees each client socket whether printing succeeded
						// or threw.
						try {
							sock.close();
						} catch (IOException e) {
							Log.e(TAG, "Error al cerrar el socket; " + e.toString());
						}
					}
				}
			}  else {
				Log.e(TAG, "No se ha podido detectar la conexion a internet.");
			}
		} catch (Exception e) {
			// Reached mainly when the ServerSocket cannot be opened, for example when the port is
			// already bound; the service then stops listening.
			Log.e(TAG, "onHandleIntent: " + e.getLocalizedMessage());
			Thread.currentThread().interrupt();
		}
	}

	// *****************************************************************

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.i(TAG, "Iniciando Servidor...");
		// START_STICKY asks the system to recreate the service after it is killed, so listening
		// can resume without a new explicit start.
		return Service.START_STICKY;
	}

	// *****************************************************************

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Servidor detenido!");
	}

	// -- Método utilizado para el envio a itos
	private String primeraLetraMayuscula(String string) {
		// Null and empty input both give "", so callers can concatenate the result without checks.
		if (string == null)
			return "";

		if (string.length() == 0)
			return "";
		char first = string.charAt(0);
		if (Character.isUpperCase(first))
			return string;
		else
			return Character.toUpperCase(first) + string.substring(1);
	}

	// -- Método utilizado para enviado a itos
	public String obtenerNombreDeDispositivo() {
		String fabricante = Build.MANUFACTURER;
		String modelo = Build.MODEL;
		// Avoids repeating the maker when the model already starts with it; maker "acme" and model
		// "X1" give "Acme X1".
		if (modelo.startsWith(fabricante)) {
			return primeraLetraMayuscula(modelo);
		} else {
			return primeraLetraMayuscula(fabricante) + " " + modelo;
		}
	}

	/**
	 * Imprimir el fichero xml desde la aplicacion de itospos
	 *
	 * @param xml_string ticket recibido en formato XML
	 * @throws IOException si falla el envío a la impresora
	 */
	public void imprimeTicketDispositivoGlobalPay(String xml_string) throws IOException {

		// The shop header rows (trade name, fiscal name, address, postal code, phone, tax id) come
		// from the licence kept in private shared preferences.
		Licencia licenciaGlobal = XMLlicencia.recogerLicencia(getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE));

		TicketNaranjito mc = XMLnaranjito.convertStringToTicket(xml_string);
		// Fills in the fields the XML lacks and must run before the JSON is built, since the
		// header and footer rows read them.
		anyadirCamposAlTicketDesdeTalneVoItos(mc);

		Log.d(TAG, "imprimeTicketDispositivoGlobalPay: Lanza la impresión");

		/********* UTILIZACION DE GLOBALPAY *******/
		OkHttpClient client = new OkHttpClient();
		// Long connect and read timeouts leave time for the printer to finish before the blocking
		// call below gives up.
		client.setConnectTimeout(120, TimeUnit.SECONDS);
		client.setReadTimeout(120, TimeUnit.SECONDS);

		client.setHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});

		// Builds the print job as a JSON object of TEXT rows; each helper inserted in the middle
		// returns either "" or rows ending in ",\n", which keeps the comma-separated array valid,
		// and only the final blank row has no trailing comma.
		String msg = "{\n" +
				"  \"typeFace\": \"Droid Sans Mono\",\n" +
				"  \"advancePaper\": true,\n" +
				"  \"letterSpacing\": 0,\n" +
				"  \"grayLevel\": 2,\n" +
				"  \n" +
				"  \"rows\": [\n" +
				"  \t {\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"" + licenciaGlobal.getNomComercial() + "\",\n" +
				"      \"align\": \"CENTER\",\n" +
				"      \"fontSize\": 24,\n" +
				"      \"isBold\": true,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"" + licenciaGlobal.getNomFiscal() + "\",\n" +
				"      \"align\": \"CENTER\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"" + licenciaGlobal.getDireccion() + "\",\n" +
				"      \"align\": \"CENTER\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"" + licenciaGlobal.getCp() + "\",\n" +
				"      \"align\": \"CENTER\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"Tlf. " + licenciaGlobal.getTelefono() + "\",\n" +
				"      \"align\": \"CENTER\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"" + licenciaGlobal.getCif().toUpperCase() + "\",\n" +
				"      \"align\": \"CENTER\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"----------------------------\n" +
				"\",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"" + imprimirTipoDocumento(mc.getTipoDocumento()) + "\n" + mc.getFecha() + " " + mc.getHora() + "\",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" + escribeNumeroFacturaImpresionGlobalay(mc) +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \" Mesa " + mc.getMesa() + "\",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"----------------------------\n" +
				"\",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"Und   Artículo          Total\",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" + escribeInformacionArticulosImpresionGlobalPay(mc) +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"----------------------------\n" +
				"\",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"%Imp     Base Imp.  Total Imp \",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" + escribeInformacionImpuestosGlobalPay(mc) + escribeInformacionImporteCobradoGlobalPay(mc) +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"****************************\n" +
				"\",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"TOTAL:     " +  format2Dec(mc.getImporteTotal())  + "\",\n" +
				"      \"align\": \"CENTER\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"****************************\n" +
				"\",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"----------------------------\n" +
				"\",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"Le atendió "+ mc.getEmpleado() + "\",\n" +
				"      \"align\": \"LEFT\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \"GRACIAS POR SU VISITA\",\n" +
				"      \"align\": \"CENTER\",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    },\n" +
				"{\n" +
				"      \"type\": \"TEXT\",\n" +
				"      \"text\": \" \",\n" +
				"      \"rightText\":\" \",\n" +
				"      \"fontSize\": 20,\n" +
				"      \"isBold\": false,\n" +
				"      \"isUnderline\": false\n" +
				"    }\n" +
				"  ]\n" +
				"}";

		// The JSON is sent with a text/plain media type, not application/json.
		MediaType PLAIN = MediaType.parse("text/plain");
		RequestBody body = RequestBody.create(PLAIN, msg);

		String url;
		// The printer port depends on the device name: 2001 when it contains the maker marker
		// checked here, 2011 otherwise, both on the device's local address.
		if (obtenerNombreDeDispositivo().contains("SUNMI"))
			url = "https://" + UtilsNetwork.getIpAddress_Local(context) + ":2001/v1/device/printer";
		else {
			url = "https://" + UtilsNetwork.getIpAddress_Local(context) + ":2011/v1/device/printer";
		}

		Request request = new Request.Builder().url(url).method("POST", body).addHeader("X-SOURCE", "OBLARIX").build();
		// The call is synchronous, which works here because it runs on the service's worker thread
		// and not the main thread; an IOException reaches the per-connection catch in
		// onHandleIntent.
		msg = client.newCall(request).execute().body().string();

		Log.d(TAG, "imprimeTicketDispositivoGlobalPay: Impresión enviada, respuesta recibida: " + msg);

		//Obtenemos el valor de "resultCode" de la respuesta
		//Si el código de error/resultado es "0" Ok
		String codigoError = extraeRespuestaOblarix(msg);

		// The shared progress dialog is closed before the result is checked, so it closes whatever
		// code comes back, but not when the request throws earlier.
		HomeActivity.progDialog_imprimeItos.dismiss();
		HomeActivity.progDialog_imprimeItos.cancel();

		// Codes not listed, including the "-1" returned when resultCode is missing, fall through
		// without logging anything.
		switch (codigoError) {
			//** Impresion correcta
			case "0":
				Log.d(TAG, "imprimeTicketDispositivoGlobalPay: Ticket impreso de forma correcta");
				break;
			//** Error de impresora al imprimir el ticket
			case "-1001":
				Log.e(TAG, "imprimeTicketDispositivoGlobalPay: Error de impresora al imprimir el ticket");
				break;
			//** Error de impresión al poner el string en el buffer
			case "-1002":
				Log.e(TAG, "imprimeTicketDispositivoGlobalPay: Error de impresión al poner el string en el buffer");
				break;
			//** Error de impresión al poner una imágen en el buffer
			case "-1003":
				Log.e(TAG, "imprimeTicketDispositivoGlobalPay: Error de impresión al poner una imágen en el buffer");
				break;
			//** Error de impresión, impresora ocupada
			case "-1004":
				Log.e(TAG, "imprimeTicketDispositivoGlobalPay: Error de impresión, impresora ocupada");
				break;
			//** Error de impresión, no tiene papel la impresora
			case "-1005":
				Log.e(TAG, "imprimeTicketDispositivoGlobalPay: Error de impresión, no tiene papel la impresora");
				break;
			//** Error de impresión, Paquete erroneo
			case "-1006":
				Log.e(TAG, "imprimeTicketDispositivoGlobalPay: Error de impresión, Paquete erroneo");
				break;
			//** Error de impresión, fallo en el hardware de la impresora
			case "-1007":
				Log.e(TAG, "imprimeTicketDispositivoGlobalPay: Error de impresión, fallo en el hardware de la impresora");
				break;
			//** Error de impresión, demasiada temperatura en el dispositivo
			case "-1008":
				Log.e(TAG, "imprimeTicketDispositivoGlobalPay: Error de impresión, demasiada temperatura en el dispositivo");
				break;
			//** Error de impresión, la impresora todavía no ha terminado
			case "-1009":
				Log.e(TAG, "imprimeTicketDispositivoGlobalPay: Error de impresión, la impresora todavía no ha terminado");
				break;
			//** Error de impresión, excepcion
			case "-1999":
				Log.e(TAG, "imprimeTicketDispositivoGlobalPay: Error de impresión, error de excepcion");
				break;
		}
	}

	public void anyadirCamposAlTicketDesdeTalneVoItos(TicketNaranjito ticketNaranjito) {
		// Date and time are the moment of printing, not values from the XML; two separate Date
		// objects are made, so near midnight the two fields can disagree.
		SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		String fechaConFormato = formatoFecha.format(new Date());
		ticketNaranjito.setFecha(fechaConFormato);

		SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String horaConFormato = formatoHora.format(new Date());
		ticketNaranjito.setHora(horaConFormato);

		//Asignamos el numero de la mesa
		ticketNaranjito.setMesa("" + MenuActivityImagenes.numeroMesa);
		// The payment method is read and then cleared, so a ticket printed without a new payment
		// gets an empty method instead of the previous one.
		ticketNaranjito.setMetodoPago(MenuActivityImagenes.ultimaFormaPago);
		// Se resetea la última forma de pago, para el siguiente cobro
		MenuActivityImagenes.ultimaFormaPago = "";
		// Asignamos el nombre del empleado
		ticketNaranjito.setEmpleado(MenuActivityImagenes.nombreEmpleado);
	}

	/**
	 * Extraer el resultCode de la respuesta por oblarix del Ticket
	 *
	 * @param resultadoRespuesta respuesta de la impresora
	 * @return el valor de resultCode, o "-1" si no aparece
	 */
	private String extraeRespuestaOblarix(String resultadoRespuesta) {
		Log.d(TAG, "extraeRespuestaOblarix: Respuesta antes de extraer el resultado " + resultadoRespuesta);
		// Parses the reply by text rather than with a JSON parser: braces are removed, the text is
		// split on commas, and the first segment holding "resultCode" gives whatever follows its
		// first colon.
		resultadoRespuesta = resultadoRespuesta.replace("{","");
		resultadoRespuesta = resultadoRespuesta.replace("}","");
		String[] respuesta = resultadoRespuesta.split(",");
		String error = "-1";

		// For {"resultCode":0,"x":1} the segments are "resultCode":0 and "x":1, so "0" is
		// returned; the value is kept exactly as written, so the switch in the caller matches only
		// when it has no spaces or quotes around it.
		for (int x = 0; x <= respuesta.length - 1; x++) {
			if (respuesta[x].contains("resultCode")) {
				error = respuesta[x].split(":")[1];
				break;
			}
		}

		Log.d(TAG, "extraeRespuestaOblarix: Devuelve como resultado: "+error);
		return error;
	}

	private String escribeInformacionImporteCobradoGlobalPay(TicketNaranjito ticket) {
		String dato = "";
		// The paid amount rows appear only for document type 2; a type that is not an integer
		// makes parseInt throw, which aborts the whole print.
		if(Integer.parseInt(ticket.getTipoDocumento()) == 2) {
			dato = dato.concat("{\n" +
					"      \"type\": \"TEXT\",\n" +
					"      \"text\": \"Importe cobrado (IMP. Inc.)\",\n" +
					"      \"align\": \"LEFT\",\n" +
					"      \"fontSize\": 22,\n" +
					"      \"isBold\": false,\n" +
					"      \"isUnderline\": false\n" +
					"    },\n");
			dato = dato.concat("{\n" +
					"      \"type\": \"TEXT\",\n" +
					"      \"text\": \" "+ ticket.getMetodoPago().toUpperCase() +"        "+ format2Dec(ticket.getImporteTotal()) +" \",\n" +
					"      \"align\": \"LEFT\",\n" +
					"      \"fontSize\": 22,\n" +
					"      \"isBold\": false,\n" +
					"      \"isUnderline\": false\n" +
					"    },\n");
		}
		return dato;
	}

	private String imprimirTipoDocumento(String tipoDoc) {
		String dato = "";
		// Type "2" and any unlisted value fall into the default and are printed as "Factura".
		switch (tipoDoc) {
			case "-1":
				dato = "Tipo de documento no definido";
				break;
			case "1":
				dato = "Factura Simplificada";
				break;
			case "3":
				dato = "Justif. Fact. Simplificada";
				break;
			case "4":
				dato = "Justificante Factura";
				break;
			default:
				dato = "Factura";
				break;
		}

		return dato;
	}


	private String escribeNumeroFacturaImpresionGlobalay(TicketNaranjito ticket) {
		String dato = "";
		// Terminal and invoice number are printed only for document type 2, matching the paid
		// amount rows.
		if(Integer.parseInt(ticket.getTipoDocumento()) == 2) {
			dato = dato.concat("{\n" +
					"      \"type\": \"TEXT\",\n" +
					"      \"text\": \"" + ticket.getIdTerminal() + " / " + ticket.getIdTicketFactura() + "\",\n" +
					"      \"align\": \"LEFT\",\n" +
					"      \"fontSize\": 20,\n" +
					"      \"isBold\": false,\n" +
					"      \"isUnderline\": false\n" +
					"    },\n");
		}
		return dato;
	}

	public String escribeInformacionImpuestosGlobalPay(TicketNaranjito mc){
		String datos = "";
		if(mc.getImpuestos() != null){
			for (int i = 0; i < mc.getImpuestos().size(); i++) {
				double baseimponible = mc.getImpuestos().get(i).getBaseImponible();
				double ivaTotal = mc.getImpuestos().get(i).getTotalImpuesto();
				String s_ivaCadena;
				s_ivaCadena = String.valueOf(mc.getImpuestos().get(i).getIva());
				int tam_ivaCadena = s_ivaCadena.length();
				String s_baseImponible2Dec;
				s_baseImponible2Dec = String.valueOf(format2Dec(baseimponible));
				int tam_baseImponible = s_baseImponible2Dec.length();
				String s_ivaTotal;
				s_ivaTotal = String.valueOf(format2Dec(ivaTotal));
				int tam_ivaTotal = s_ivaTotal.length();
				// Pads the base to a 10-character column and the tax total to a 13-character one;
				// a base of "12.50" (5 chars) gets 5 spaces, and a value wider than its column
				// gets none, since a negative count skips the loop.
				int tam1 = 10 - tam_baseImponible;
				String espacioBase = "";
				for (int n=0;n<tam1;n++){
					espacioBase += " ";
				}
				int tam2 = 13 - tam_ivaTotal;
				String espacioIva ="";
				for (int n=0;n<tam2;n++){
					espacioIva += " ";
				}

				datos = datos.concat("{\n" +
						"      \"type\": \"TEXT\",\n" +
						"      \"text\": \" " + format2Dec(mc.getImpuestos().get(i).getIva()) + espacioBase+format2Dec(baseimponible) + espacioIva+format2Dec(ivaTotal)+"\",\n" +
						"      \"align\": \"LEFT\",\n" +
						"      \"fontSize\": 20,\n" +
						"      \"isBold\": false,\n" +
						"      \"isUnderline\": false\n" +
						"    },\n");
			}
		}
		return datos;
	}

	/**
	 * Método para escribir la información de los articulos de la impresión por globalPay
	 * @param mc ticketNaranjito
	 * @return las filas JSON de las lineas del ticket
	 */
	private String escribeInformacionArticulosImpresionGlobalPay(TicketNaranjito mc) {
		String datos = "";

		// A null line list prints no item rows, leaving the header row followed directly by the
		// separator.
		if(mc.getLineasTicket()!=null) {
			for (int i = 0; i < mc.getLineasTicket().size(); i++) {
				datos = datos.concat("{\n" +
						"      \"type\": \"TEXT\",\n" +
						"      \"text\": \""+ escaparJson(imprimirLineaTicket(mc.getLineasTicket().get(i))) + "\",\n" +
						"      \"align\": \"LEFT\",\n" +
						"      \"fontSize\": 20,\n" +
						"      \"isBold\": false,\n" +
						"      \"isUnderline\": false\n" +
						"    },\n");
			}
		}
		return datos;
	}

	private String escaparJson(String texto) {
		// The backslash is escaped first, so backslashes added for quotes and line breaks are not
		// doubled again; a"b becomes a\"b.
		return texto.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	private String format2Dec(double valor) {
		// A value exactly equal to 6969 prints as an empty string; any other value is formatted
		// with two decimals using the default locale's separator.
		if(valor==6969) {
			return "";
		} else {
			String valor2Dec = "";
			valor2Dec = String.format("%.2f", valor);
			return valor2Dec;
		}
	}

	private int contarEnyes(String cadena){
		int enyes = 0;
		// Counts ñ and Ñ alike, because the string is lowercased before both the check and the
		// count.
		boolean hayEnyes = cadena.toLowerCase().contains("ñ");
		if (hayEnyes){
			for (int x = 0; x<cadena.length(); x++){
				if (cadena.toLowerCase().charAt(x) == 'ñ')
					enyes++;
			}
		}
		return enyes;
	}

	public String imprimirLineaTicket(TicketNaranjito_Lin lineaTicket) {
		//                "Und   Artículo          Total" ... whithespaces between cols.
		String espacioUnidades = "";
		// The row is laid out as units padded to 5 characters, article padded to 18 and price
		// right-aligned in 6, 29 in all, matching the width of the header row above the items.
		int tam_unidades = String.valueOf(lineaTicket.getUnidades()).length();
		String espacioTotal = "";
		int tam_precioTotal = String.valueOf(format2Dec(lineaTicket.getPrecioTotal())).length();
		int tam_Articulo = (lineaTicket.getArticulo()).length();
		Log.d("Enye", "tamanyo de articulo:  "+lineaTicket.getArticulo()+" = "+lineaTicket.getArticulo().length());

		for (int i = 0; i < (5 - tam_unidades); i++) {
			espacioUnidades += " ";
		}
		String textoFinal = "";
		String aux = "";
		// Articles of 18 characters or more are cut to their first 18, so they fill the column
		// with no padding.
		if(tam_Articulo < 18) {
			aux = lineaTicket.getArticulo();
		}
		else {
			aux = lineaTicket.getArticulo().substring(0,18);
		}
		int fill = contarEnyes(aux);
		// One space less is added for each ñ in the visible article text, and a price of 6
		// characters or more gets no leading space.
		int totNumCaracteres = 6 - tam_precioTotal - fill;
		for (int j = 0; j < totNumCaracteres; j++) {
			espacioTotal += " ";
		}
		String espacioBlanco = "";
		if(tam_Articulo<18) {
			for (int i = 0; i < (18 - tam_Articulo); i++)
				espacioBlanco += " ";
		}

		// For units 2, article "Cafe" and price 1.5: "2" plus 4 spaces, "Cafe", 2 spaces for the
		// price column, 14 spaces of article padding, then "1.50".
		if(tam_Articulo<18){
			textoFinal += lineaTicket.getUnidades() + espacioUnidades
					+ lineaTicket.getArticulo() + espacioTotal + espacioBlanco +format2Dec(lineaTicket.getPrecioTotal());
		} else {
			textoFinal += lineaTicket.getUnidades() + espacioUnidades
					+ lineaTicket.getArticulo().substring(0,18) + espacioTotal +format2Dec(lineaTicket.getPrecioTotal());
		}

		return textoFinal;
	}
}

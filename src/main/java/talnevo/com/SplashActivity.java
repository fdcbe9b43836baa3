package talnevo.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.XMLempleados;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.sockets.SocketClient;
import telnedex.gd2017.R;

/**
 * Lanzador y punto de reinicio de la aplicación: prepara rutas, preferencias y contexto antes de
 * que se cargue ninguna clase XML, deja los datos maestros en la memoria (los de la demo o los del
 * PC) y abre la selección de empleado.
 */
public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";

	/** Documentos de la demo que se copian a la memoria (números de UtilsGlop.getPathByNumXml). */
	private static final int[] XML_DEMO = {0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 22, 23, 25};

	/** Datos maestros que se piden al PC: número de la petición GET_XML y de UtilsGlop.getPathByNumXml. */
	private static final int[][] XML_PC = {{4, 4}, {5, 5}, {6, 6}, {7, 7}, {8, 8}, {11, 11}, {25, 25},
			{Integer.parseInt(UtilsGlop.pideEsBusiness), 36}, {Integer.parseInt(UtilsGlop.pideAlmacenes), 33}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Las órdenes al PC se envían desde el hilo de la interfaz en toda la aplicación.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		UtilsApp.setContext(getApplicationContext());
		UtilsGlop.init(this);
		UtilsGlop.prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		UtilsGlop.migrateFromLegacyStorage(this);
		new File(UtilsGlop.SDcardPathTalneVoCachePeticiones).mkdirs();

		boolean cargarBD = UtilsGlop.prefs.getBoolean("cargarBD", false);
		boolean conectado = true;
		if (UtilsApp.isVersionDemo()) {
			for (int tipo : XML_DEMO) {
				UtilsGlop.copyXmlToSD(tipo);
			}
			UtilsConsultasGlop.ordenGlop_Licencia(true, UtilsGlop.prefs);
			// Las órdenes que la aplicación envía directamente al PC usan el que esté configurado.
			UtilsConsultasGlop.CrearSockets();
			// También el stock de los artículos se pide a ese PC: sus almacenes.
			compruebaYcopia(UtilsApp.getSocketServicio().obtieneXML("[GET_XML=35]"), JSONalmacenes.SDalmacenesJSON);
		} else {
			conectado = conectaYCargaDatos(cargarBD || !new File(UtilsGlop.getPathByNumXml(4)).exists());
		}
		if (conectado) UtilsGlop.prefs.edit().putBoolean("cargarBD", false).apply();

		if (!conectado) {
			Toast.makeText(this, R.string.error_conexion, Toast.LENGTH_LONG).show();
			// Sin datos de un arranque anterior no hay empleados: se abre la configuración (Conexión PC),
			// que lee los salones al crearse (los de la aplicación hasta que lleguen los del PC).
			if (!new File(UtilsGlop.getPathByNumXml(4)).exists()) {
				UtilsGlop.copyXmlToSD(0);
				UtilsGlop.copyXmlToSD(8);
				startActivity(new Intent(this, ConfiguracionActivity.class));
				finish();
				return;
			}
		}
		Intent intent = new Intent(this, EmpleadoActivity.class);
		intent.putExtra("empleados", XMLempleados.readEmpleadosXML());
		if (conectado) intent.putExtra("mesasOcupadas", XMLmesas.readMesas_OcupadasXML(XMLmesas.readMesasXML()));
		startActivity(intent);
		finish();
	}

	/**
	 * Fuera de la demo: conecta con el PC según 21_configuracion.xml, pide los datos de la licencia
	 * y, si hace falta, descarga los datos maestros (por el servicio de sockets, con la IP y el
	 * puerto de lectura de la configuración). Dice si se pudo conectar.
	 */
	private boolean conectaYCargaDatos(boolean cargarDatos) {
		UtilsConsultasGlop.CrearSockets();
		UtilsApp.setCajaAbierta(true);
		// Sin caja abierta en el PC ([G_RESP=05]) también hay conexión.
		if (!UtilsConsultasGlop.ConectarConGlop(UtilsConsultasGlop.ordenGlop_Conectar()) && UtilsApp.getCajaAbierta()) {
			Log.e(TAG, "No se pudo conectar con el PC.");
			return false;
		}
		// Canal antiguo (SocketClient): las órdenes por una conexión que se mantiene y las
		// respuestas, que el PC envía al puerto de escritura del terminal.
		UtilsApp.setClientSocket(UtilsConsultasGlop.createSocketClient(
				UtilsApp.getConfiguracion().getDireccionIPHost(), UtilsApp.getConfiguracion().getPuertoLectura()));
		UtilsConsultasGlop.createSocketServer(UtilsApp.getConfiguracion().getPuertoEscritura());
		// Un reinicio en el mismo proceso no hereda lo último leído por el canal anterior.
		SocketClient.gResp = "";
		UtilsApp.setUltimoLeido("");
		UtilsApp.getSocketServicio().obtieneLicencia(false, UtilsGlop.prefs);
		if (cargarDatos) {
			// Recarga: lo guardado en la caché de peticiones no responde por el PC.
			UtilsGlop.eraseCacheMemory(UtilsGlop.SDcardPathTalneVoCachePeticiones, false);
			for (int[] xml : XML_PC) {
				compruebaYcopia(UtilsApp.getSocketServicio().obtieneXML(String.format("[GET_XML=%02d]", xml[0])), UtilsGlop.getPathByNumXml(xml[1]));
			}
			// Lista de artículos para la búsqueda (bdArticulos.txt) y sus formatos.
			new UtilsConsultasGlop().cargarTodaBD(null);
		}
		return true;
	}

	/**
	 * Guarda el contenido recibido en la ruta dada y dice si se pudo.
	 */
	public static boolean compruebaYcopia(String contenido, String ruta) {
		Log.d(TAG, "compruebaYcopia: " + ruta);
		return contenido != null && UtilsGlop.saveXMLinLocalSD(contenido, ruta);
	}
}

package talnevo.com.android_xml;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import talnevo.com.SplashActivity;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;

/**
 * Arranca la aplicación como lo hace Android (SplashActivity en demo, que copia los datos de
 * res/raw). Las clases XML/JSON fijan sus rutas al cargarse, como en un proceso nuevo; Robolectric
 * da a cada test otra carpeta de datos, así que aquí se vuelven a calcular igual que al cargarse.
 */
public final class DatosDemo {

	private DatosDemo() {
	}

	public static SplashActivity arranca() {
		UtilsApp.setVersionDemo(true);
		return inicia();
	}

	/** Arranca SplashActivity en el modo que haya, con las rutas ya en la carpeta de esta prueba. */
	public static SplashActivity inicia() {
		rutas();
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/**
	 * Las rutas que las clases XML/JSON (y la lista de artículos de UtilsConsultasGlop) guardan al
	 * cargarse, calculadas otra vez para la carpeta de datos de esta prueba.
	 */
	public static void rutas() {
		Context app = RuntimeEnvironment.getApplication();
		UtilsApp.setContext(app);
		UtilsGlop.init(app);
		JSONalergenos.SDalergenosJSON = UtilsGlop.getPathByNumXml(32);
		JSONalmacenes.SDalmacenesJSON = UtilsGlop.getPathByNumXml(33);
		JSONbusiness.SDbusinessJSON = UtilsGlop.getPathByNumXml(36);
		JSONdatosExtra.SDextrasJSON = UtilsGlop.getPathByNumXml(37);
		JSONstockLocal.SDstockLocal = UtilsGlop.getPathByNumXml(34);
		XMLClientes.SDclientesXML = UtilsGlop.getPathByNumXml(31);
		XMLClientes.Path = UtilsGlop.getPathByNumXml(31);
		XMLarticulosAutomaticos.Path = UtilsGlop.getPathByNumXml(25);
		XMLarticulosExtra.Path = UtilsGlop.getPathByNumXml(9);
		XMLarticulosFormatos.Path = UtilsGlop.getPathByNumXml(1);
		XMLarticulosTPV.Path = UtilsGlop.getPathByNumXml(2);
		XMLcomentarios.Path = UtilsGlop.getPathByNumXml(10);
		XMLconfiguracion.Path = UtilsGlop.getPathByNumXml(21);
		XMLempleados.Path = UtilsGlop.getPathByNumXml(4);
		XMLfamiliasTPV.Path = UtilsGlop.getPathByNumXml(5);
		XMLformasPago.Path = UtilsGlop.getPathByNumXml(6);
		XMLgruposCocina.Path = UtilsGlop.getPathByNumXml(11);
		XMLidiomas.Path = UtilsGlop.getPathByNumXml(28);
		XMLmenu.SDgruposMenuPath = UtilsGlop.getPathByNumXml(7);
		XMLmenu.SDcomposicionMenuPath = UtilsGlop.getPathByNumXml(3);
		XMLmesas.PathMesasEstado = UtilsGlop.getPathByNumXml(20);
		XMLmesas.PathMesasOcupadas = UtilsGlop.getPathByNumXml(22);
		XMLmesas.PathMesas = UtilsGlop.getPathByNumXml(23);
		XMLnotas.SDnotasXML = UtilsGlop.getPathByNumXml(38);
		XMLsalones.SDsalonesXML = UtilsGlop.getPathByNumXml(8);
		XMLsalones.SDsalonesDisenyoXML = UtilsGlop.getPathByNumXml(0);
		XMLtickets.SDcardPath = UtilsGlop.SDcardPath;
		try {
			java.lang.reflect.Field bd = UtilsConsultasGlop.class.getDeclaredField("ficheroBD");
			bd.setAccessible(true);
			bd.set(null, new java.io.File(UtilsGlop.SDcardPathTalneVo + "bdArticulos.txt"));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Wi-Fi conectada y con buena señal, tal como la mira la aplicación (en su contexto y en el que
	 * guardó UtilsConsultasGlop), y un puerto libre de esta máquina para el terminal.
	 */
	public static int enWifi() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		java.lang.reflect.Field ctx = UtilsConsultasGlop.class.getDeclaredField("ctx");
		ctx.setAccessible(true);
		for (Context c : new Context[]{app, (Context) ctx.get(null)}) {
			shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-50);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		try (java.net.ServerSocket libre = new java.net.ServerSocket(0)) {
			return libre.getLocalPort();
		}
	}
}

package talnevo.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.common.service.CalmeFenManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import telnedex.gd2017.R;

/** The terminal printers enabled in settings (ITOS, DOJO, ZQ-M2) print the charged ticket, each through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImpresorasTest {

	/** The charged ticket as the PC sends it for the terminal's printer. */
	static final String TICKET = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ticket><tipo>2</tipo><numero>T-7</numero><total>3,60</total>"
			+ "<terminal>1</terminal><linea><unidades>2</unidades><articulo>CERVEZA</articulo><precio>1,80</precio>"
			+ "<total>3,60</total></linea><impuesto><iva>10</iva><cuota>0,33</cuota><base>3,27</base></impuesto></ticket>";

	private final HomeActivityTest casa = new HomeActivityTest();

	@After
	public void para() throws Exception {
		casa.paraElPC();
		CalmeFenManagerApi.deInit();
	}

	/** Charges table 4 from its options, the printer's setting switched on, and returns what the printer stand-in printed. */
	private String cobraEImprime(String tag, String... ajustes) throws Exception {
		casa.demoConWifi();
		// The demo start first, as the app's first run (the XML classes keep the paths of their first load).
		HomeActivityTest.intentLogin();
		HomeActivityTest.prefs().edit().putString("forma_pago", "Contado,Tarjeta").commit();
		HomeActivity home = casa.abreHomeEnVivo();
		HomeActivityTest.opcionesDeMesa(home, "4");
		HomeActivityTest.eligeOpcion(home.getString(R.string.quickaction_money));
		HomeActivityTest.espera();
		for (String a : ajustes) HomeActivityTest.prefs().edit().putBoolean(a, true).commit();
		home.respuesta = TICKET;
		ShadowLog.clear();
		HomeActivityTest.eligeOpcion("Contado");
		HomeActivityTest.espera();
		StringBuilder impreso = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) if (l.type == Log.INFO) impreso.append(l.msg).append('\n');
		return impreso.toString();
	}

	@Test
	public void itosImprimeElTicketCobrado() throws Exception {
		String impreso = cobraEImprime("Printer", "itos_activo");
		assertTrue(impreso, impreso.contains("CERVEZA"));
	}

	@Test
	public void dojoImprimeElTicketCobrado() throws Exception {
		// The DOJO terminal: its "calmefen_common" system service and the side-key and print-IO services.
		Application app = RuntimeEnvironment.getApplication();
		CalmeFenManagerApi.deInit();
		shadowOf(app).setSystemService("calmefen_common", new CalmeFenManager());
		declara(app, new ComponentName("com.mediatek.settings", "com.mediatek.settings.LateralKeyAPIService"),
				"com.mediatek.settings.LateralKeyAPIService.action");
		declara(app, new ComponentName("com.sagereal.printio", "com.sagereal.printio.PrintIOService"),
				"sagereal.intent.action.CONN_PRINTIO_SERVICE_AIDL");
		String impreso = cobraEImprime("CsPrinter", "dojo_activo", "impresion_dojo_activo");
		assertTrue(impreso, impreso.contains("CERVEZA"));
	}

	private static void declara(Application app, ComponentName servicio, String accion) {
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(servicio);
		shadowOf(app.getPackageManager()).addIntentFilterForService(servicio, new IntentFilter(accion));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(accion).setComponent(servicio), servicio, null);
	}

	@Test
	public void sunmiLlegaAEnlazarSuServicio() throws Exception {
		cobraEImprime("Printer", "naranjito_activo");
		Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(servicio != null && "".equals(servicio.getPackage()) && "".equals(servicio.getAction()));
	}

	@Test
	public void zqm2ImprimeElTicketCobrado() throws Exception {
		String impreso = cobraEImprime("CydaLin", "azulito_activo");
		assertTrue(impreso, impreso.contains("CERVEZA"));
	}
}

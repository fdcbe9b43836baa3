package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.common.service.CalmeFenManager;

import java.util.Collections;

import oblarixapp.AppPagoMovil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.clases_simples.Mesa;
import telnedex.gd2017.R;

/**
 * A device switched on in settings (Sunmi, ITOS, DOJO, ZQ-M2) prints the table charged from its order screen, opened
 * on the home screen, each through its stand-in; with Pago Móvil the payment app is paid before the PC charges it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpresorasTest {

	private final HomeActivityTest casa = new HomeActivityTest();

	@After
	public void para() throws Exception {
		casa.paraElPC();
		CalmeFenManagerApi.deInit();
	}

	/** With the settings on, opens table 4 (ticket 1305) from the home screen and charges it "Contado" from its order screen. */
	private MenuActivityImagenes cobra(String... ajustes) throws Exception {
		casa.demoConWifi();
		HomeActivityTest.prefs().edit().putString("forma_pago", "Contado,Tarjeta").commit();
		for (String a : ajustes) HomeActivityTest.prefs().edit().putBoolean(a, true).commit();
		return cobraLaMesa(casa.abreHomeEnVivo(), "4");
	}

	/** Opens the table from the home screen and charges it "Contado" from its order screen. */
	private static MenuActivityImagenes cobraLaMesa(HomeActivity home, String numero) {
		HomeActivityTest.mesa(home, numero).performClick();
		HomeActivityTest.espera();
		MenuActivityImagenes comanda = MesaDePrueba.abre(shadowOf(home).getNextStartedActivity());
		ShadowLog.clear();
		comanda.findViewById(R.id.btnMenuBackToHome).performClick();
		HomeActivityTest.eligeOpcion(comanda.getString(R.string.quickaction_money));
		HomeActivityTest.eligeOpcion("Contado");
		return comanda;
	}

	/** Charges table 4 with the printer's setting on and returns what the printer stand-in printed. */
	private String cobraEImprime(String tag, String... ajustes) throws Exception {
		return impreso(tag, cobra(ajustes));
	}

	/** What the printer stand-in printed for the charge, once the order screen has gone back home. */
	private static String impreso(String tag, MenuActivityImagenes comanda) {
		MenuActivityImagenesTest.espera(() -> shadowOf(comanda).peekNextStartedActivity() != null);
		StringBuilder impreso = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) if (l.type == Log.INFO) impreso.append(l.msg).append('\n');
		return impreso.toString();
	}

	/** Table 4's lines and total (41,60). */
	private static void esLaMesa4(String impreso) {
		for (String s : new String[]{"CAÑA", "ENSALADA MIXTA", "ENTRECOT", "HAMBURGUESA", "41.60"})
			assertTrue(s + " en:\n" + impreso, impreso.contains(s));
	}

	@Test
	public void itosImprimeElTicketCobrado() throws Exception {
		esLaMesa4(cobraEImprime("Printer", "itos_activo"));
	}

	@Test
	public void dojoImprimeCadaCobroConSuNumero() throws Exception {
		// The DOJO terminal: its "calmefen_common" system service and the side-key and print-IO services.
		Application app = RuntimeEnvironment.getApplication();
		CalmeFenManagerApi.deInit();
		shadowOf(app).setSystemService("calmefen_common", new CalmeFenManager());
		declara(app, new ComponentName("com.mediatek.settings", "com.mediatek.settings.LateralKeyAPIService"),
				"com.mediatek.settings.LateralKeyAPIService.action");
		declara(app, new ComponentName("com.sagereal.printio", "com.sagereal.printio.PrintIOService"),
				"sagereal.intent.action.CONN_PRINTIO_SERVICE_AIDL");
		String primero = cobraEImprime("CsPrinter", "dojo_activo", "impresion_dojo_activo");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		HomeActivityTest.espera();
		String segundo = impreso("CsPrinter", cobraLaMesa(home, "9"));
		esLaMesa4(primero);
		// The back-office stand-in numbers its documents from 1: the printed number is this charge's.
		assertTrue(primero, primero.contains("] 1 / 1\n"));
		assertTrue(segundo, segundo.contains("VINO TINTO") && segundo.contains("] 1 / 2\n"));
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
		esLaMesa4(cobraEImprime("CydaLin", "azulito_activo"));
	}

	/** Pago Móvil: charging table 4 asks the payment app (registered earlier) for its amount; returns the app stand-in. */
	private AppPagoMovil cobraConPagoMovil(boolean paga) throws Exception {
		Application app = SoftposAppLoaderTest.instala();
		AppPagoMovil appPago = new AppPagoMovil();
		appPago.terminalRegistrado = "T1";
		appPago.paga = paga;
		MenuActivityImagenes comanda = cobra("pago_movil_activo");
		MenuActivityImagenesTest.espera(() -> shadowOf(app).peekNextStartedActivity() != null);
		appPago.arranca(app, shadowOf(app).getNextStartedActivity());
		MenuActivityImagenesTest.espera(() -> shadowOf(comanda).peekNextStartedActivity() != null);
		return appPago;
	}

	@Test
	public void pagoMovilPagadoYLuegoCobradoEnElPC() throws Exception {
		assertEquals(Collections.singletonList("41.60"), cobraConPagoMovil(true).cobros);
		assertEquals("[G_RESP=02]", UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(4)));
	}

	@Test
	public void pagoMovilSinPagarNoCobraEnElPC() throws Exception {
		assertTrue(cobraConPagoMovil(false).cobros.isEmpty());
		assertTrue(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(4)).startsWith("[G_RESP=03]"));
	}
}

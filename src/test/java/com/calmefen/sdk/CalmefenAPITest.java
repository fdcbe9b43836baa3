/*
 * Checks CalmefenAPI under Robolectric: init makes the CalmeFenDevicesManager getters usable, a
 * second init and any getter after unbind fail, binding follows which device services are
 * declared, and each manager's calls and error paths reach the service registered by
 * DispositivoCalmefen. An error is recognised by a message that starts with the ErrorCode name and
 * a colon, either thrown directly or carried as the cause of a Future's ExecutionException. Each
 * test starts from preparar and ends with unbind.
 */
package com.calmefen.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.calmefen.api.common.CalmeFenDevicesManager;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.location.LocationManager;
import com.calmefen.api.network.apn.ApnInfoBuilder;
import com.calmefen.api.security.core.AppInfo;
import com.calmefen.api.security.core.SecurityCoreManager;
import com.calmefen.api.sim.SimManager;
import com.calmefen.api.system.core.SystemManager;
import com.calmefen.api.ui.display.DisplayManager;
import com.calmefen.api.ui.display.SettingCategory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CalmefenAPITest {

	/**
	 * Lets esperaError take lambdas and method references that throw checked exceptions.
	 */
	interface Llamada {
		void ejecutar() throws Exception;
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Registers the "calmefen_common" system service and declares the lateral-key and print-IO
	 * services with null binders before each test.
	 */
	@Before
	public void dispositivo() {
		DispositivoCalmefen.preparar(app, null, null);
	}

	/**
	 * Unbinding after every test, even a failed one, returns the API to the uninitialised state
	 * that initYDeInit shows unbind produces, so each test's init starts fresh.
	 */
	@After
	public void desligar() {
		CalmefenAPI.unbind(app);
	}

	@Test
	public void initYDeInit() throws Exception {
		// The order matters: the getter fails before init and works after it, a second init fails
		// with INIT_ERROR, and unbind brings the getter back to UNINITIALIZED_ERROR.
		esperaError(ErrorCode.UNINITIALIZED_ERROR, () -> CalmeFenDevicesManager.getSystemManager());
		CalmefenAPI.init(app);
		CalmeFenDevicesManager.getSystemManager().setTimeZone("Europe/Madrid");
		esperaError(ErrorCode.INIT_ERROR, () -> CalmefenAPI.init(app));
		CalmefenAPI.unbind(app);
		esperaError(ErrorCode.UNINITIALIZED_ERROR, () -> CalmeFenDevicesManager.getSystemManager());
	}

	@Test
	public void sinLosServiciosDelDispositivoNoSeLigaNadaYUnbindSueltaLaImpresora() throws Exception {
		// Both declared services are removed and only the printer service is declared with its
		// action, so exactly one binding is expected after init, and unbind must release it.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.removeService(new ComponentName("com.mediatek.settings", "com.mediatek.settings.LateralKeyAPIService"));
		pm.removeService(new ComponentName("com.sagereal.printio", "com.sagereal.printio.PrintIOService"));
		ComponentName impresora = new ComponentName("com.sagereal.printer", "com.sagereal.printer.PrinterService");
		pm.addServiceIfNotPresent(impresora);
		pm.addIntentFilterForService(impresora, new IntentFilter("sagereal.intent.action.CONN_PRINTER_SERVICE_AIDL"));
		CalmefenAPI.init(app);
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		CalmefenAPI.unbind(app);
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void cadaGestorLlegaAlServicio() throws Exception {
		CalmefenAPI.init(app);
		// Each call goes through its manager to the registered CalmeFenManager; Future results are
		// awaited for at most five seconds, so a missing answer fails the test instead of hanging
		// it.
		assertTrue(CalmeFenDevicesManager.getBluetoothManager().enableBluetooth());
		assertNotNull(CalmeFenDevicesManager.getDeviceInfoManager().getDeviceInformation().get(5, SECONDS));
		LocationManager localizacion = CalmeFenDevicesManager.getLocationManager();
		localizacion.setLocationMode(LocationManager.LOCATION_MODE_BATTERY_SAVING);
		assertEquals(LocationManager.LOCATION_MODE_BATTERY_SAVING, localizacion.getCurrentLocationMode());

		SecurityCoreManager seguridad = CalmeFenDevicesManager.getSecurityCoreManager();
		assertTrue(seguridad.installApp("/sdcard/Download/caja.apk").get(5, SECONDS));
		assertTrue(CalmeFenDevicesManager.getUpdateManager()
				.updateApp("/storage/emulated/0/caja2.apk", "com.caja").get(5, SECONDS));
		// The package list must report the app installed above, with package name "caja" and the
		// path data/media/0/Download/caja.apk.
		AppInfo instalada = seguridad.getPackageList().get(5, SECONDS).get(0);
		assertEquals("caja", instalada.getPackageName());
		assertEquals("data/media/0/Download/caja.apk", instalada.getApkPath());
		// Removing the app returns true once and false the second time, which shows the package
		// really left the list.
		assertTrue(seguridad.removeApp("caja"));
		assertFalse(seguridad.removeApp("caja"));

		byte[] clave = {1, 2, 3};
		// The key is absent until addKeystoreToList, which shows that the keystore keeps keys
		// between calls.
		assertFalse(CalmeFenDevicesManager.getKeystoreManager().doesKeyExist(clave).get(5, SECONDS));
		assertTrue(CalmeFenDevicesManager.getKeystoreManager().addKeystoreToList(clave).get(5, SECONDS));
		assertTrue(CalmeFenDevicesManager.getKeystoreManager().doesKeyExist(clave).get(5, SECONDS));

		DisplayManager pantalla = CalmeFenDevicesManager.getDisplayManager();
		pantalla.hideApp("com.caja");
		// hideApp("com.caja") must show up as the first entry of the main menu list being
		// invisible.
		assertFalse(pantalla.getMainMenuAPPList().get(5, SECONDS).get(0).isVisible());
		assertTrue(pantalla.hideSettings(true, SettingCategory.NETWORK).get(5, SECONDS));
		assertTrue(CalmeFenDevicesManager.getMiscellaneousManager().getLanguageList().length > 0);
		// ApnInfoBuilder needs no service: the MMS type builds as the text "mms".
		assertEquals("mms", new ApnInfoBuilder().setType(ApnInfoBuilder.ApnType.MMS).build().getType());
	}

	@Test
	public void erroresDelServicioSeTraducen() throws Exception {
		// Each case feeds in an input the service rejects and expects the matching ErrorCode;
		// calls that return a Future go through esperaFallo, and direct calls go through
		// esperaError.
		CalmefenAPI.init(app);
		esperaFallo(ErrorCode.BLUETOOTH_NO_PAIRED_DEVICES, CalmeFenDevicesManager.getBluetoothManager().getDevicePairList());
		esperaFallo(ErrorCode.BLUETOOTH_LIST_RETRIEVAL_FAILED, CalmeFenDevicesManager.getBluetoothManager().connectToBluetooth(0));
		LocationManager localizacion = CalmeFenDevicesManager.getLocationManager();
		esperaFallo(ErrorCode.LOCATION_POOR_GNSS_SIGNAL, localizacion.getLocation(true));
		esperaFallo(ErrorCode.LOCATION_ADDRESS_NOT_FOUND, localizacion.getAddress(true));
		SimManager sim = CalmeFenDevicesManager.getSimManager();
		esperaError(ErrorCode.SIM_NOT_INSERTED, sim::getCurrentSimName);
		esperaError(ErrorCode.INVALID_SIM_SLOT, () -> sim.getSignalStrength(2));
		SystemManager sistema = CalmeFenDevicesManager.getSystemManager();
		esperaError(ErrorCode.INVALID_TIMEZONE_PARAMETER, () -> sistema.setTimeZone("Marte/Olimpo"));
		esperaError(ErrorCode.INVALID_DATE_PARAMETER, () -> sistema.setSystemDate(2023, 1, 29));
		esperaError(ErrorCode.INVALID_LANGUAGE_TAG,
				() -> CalmeFenDevicesManager.getMiscellaneousManager().setSystemLanguage("es_ES"));
		esperaFallo(ErrorCode.APP_PATH_INVALID, CalmeFenDevicesManager.getSecurityCoreManager().installApp("/tmp/caja.apk"));
		esperaFallo(ErrorCode.INVALID_APK_FILE_TYPE,
				CalmeFenDevicesManager.getUpdateManager().updateApp("/sdcard/caja.zip", "com.caja"));
		esperaFallo(ErrorCode.INVALID_IMAGE_FILE_TYPE,
				CalmeFenDevicesManager.getDisplayManager().changeWallpaper("/sdcard/fondo.gif"));
	}

	/**
	 * fail throws an AssertionError, which is not an Exception, so a call that returns normally is
	 * not swallowed by the catch. Otherwise the thrown message must begin with the code's name and
	 * a colon, e.g. "SIM_NOT_INSERTED:", whatever the exception type.
	 */
	private static void esperaError(ErrorCode codigo, Llamada llamada) {
		try {
			llamada.ejecutar();
			fail("sin error " + codigo);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(codigo.name() + ":"));
		}
	}

	/**
	 * Waits up to five seconds, and the error must arrive as an ExecutionException whose cause
	 * message starts with the code name and a colon. A TimeoutException or any other exception is
	 * not caught and fails the test through the throws clause.
	 */
	private static void esperaFallo(ErrorCode codigo, Future<?> futuro) throws Exception {
		try {
			futuro.get(5, SECONDS);
			fail("sin error " + codigo);
		} catch (ExecutionException e) {
			String mensaje = e.getCause().getMessage();
			assertTrue(mensaje, mensaje.startsWith(codigo.name() + ":"));
		}
	}
}

/*
 * Prints one result per manager and never asserts anything, so a failing call shows up as an
 * "error" line and the remaining calls still run. The Context given to init is the same one given
 * to unbind, and unbind sits in finally so the bindings are released however the prints end.
 */
package com.calmefen.sdk;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.calmefen.api.common.CalmeFenDevicesManager;
import com.calmefen.api.location.LocationManager;
import com.calmefen.api.network.apn.ApnInfoBuilder;
import com.calmefen.api.security.core.SecurityCoreManager;
import com.calmefen.common.service.CalmeFenManager;

import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example of the calmefen API: the host's part (a Context whose "calmefen_common"
 * system service is the stand-in), CalmefenAPI.init, one call of each manager, and the results
 * printed. Run it with: mvn -B test -Dtest=EjemploCalmefen
 */
@RunWith(RobolectricTestRunner.class)
public class EjemploCalmefen {

	/**
	 * Returns a value, so mostrar can print what each call produced.
	 */
	interface Llamada {
		Object ejecutar() throws Exception;
	}

	@Test
	public void ejemplo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DispositivoCalmefen.declararServicios(app, null, null);

		CalmeFenManager servicio = new CalmeFenManager();
		// Only "calmefen_common" is answered here; every other service name falls through to the
		// application, so the API's other lookups behave as usual.
		Context dispositivo = new ContextWrapper(app) {
			@Override
			public Object getSystemService(String nombre) {
				return "calmefen_common".equals(nombre) ? servicio : super.getSystemService(nombre);
			}
		};
		CalmefenAPI.init(dispositivo);
		try {
			mostrar("Bluetooth activado", () -> CalmeFenDevicesManager.getBluetoothManager().enableBluetooth());
			mostrar("Dispositivos emparejados", () -> CalmeFenDevicesManager.getBluetoothManager().getDevicePairList().get());
			mostrar("Informacion del dispositivo",
					() -> CalmeFenDevicesManager.getDeviceInfoManager().getDeviceInformation().get() != null);
			LocationManager localizacion = CalmeFenDevicesManager.getLocationManager();
			mostrar("Modo de localizacion", () -> {
				localizacion.setLocationMode(LocationManager.LOCATION_MODE_HIGH_ACCURACY);
				return localizacion.getCurrentLocationMode();
			});
			mostrar("APN", () -> new ApnInfoBuilder().setName("Datos").setApn("internet").build().getType());
			SecurityCoreManager seguridad = CalmeFenDevicesManager.getSecurityCoreManager();
			mostrar("Apps instaladas", () -> {
				// The install is awaited first, so the package list printed after it already
				// includes the app.
				seguridad.installApp("/sdcard/Download/caja.apk").get();
				return seguridad.getPackageList().get();
			});
			mostrar("Clave anadida", () -> CalmeFenDevicesManager.getKeystoreManager().addKeystoreToList(new byte[]{1, 2, 3}).get());
			mostrar("Operadores SIM", () -> CalmeFenDevicesManager.getSimManager().getSimNameList());
			mostrar("Zona horaria", () -> {
				CalmeFenDevicesManager.getSystemManager().setTimeZone("Europe/Madrid");
				return "Europe/Madrid";
			});
			mostrar("Idiomas", () -> CalmeFenDevicesManager.getMiscellaneousManager().getLanguageList().length);
			mostrar("Firmware", () -> CalmeFenDevicesManager.getUpdateManager().getFirmwareVersion());
			mostrar("Apps del menu", () -> CalmeFenDevicesManager.getDisplayManager().getMainMenuAPPList().get());
		} finally {
			CalmefenAPI.unbind(dispositivo);
		}
	}

	/**
	 * An ExecutionException is unwrapped to print its cause's message, which carries the ErrorCode
	 * name; any other Exception prints its own message. Catching here lets one failing call leave
	 * the rest of the example running.
	 */
	private static void mostrar(String que, Llamada llamada) {
		try {
			System.out.println(que + ": " + llamada.ejecutar());
		} catch (ExecutionException e) {
			System.out.println(que + ": error " + e.getCause().getMessage());
		} catch (Exception e) {
			System.out.println(que + ": error " + e.getMessage());
		}
	}
}

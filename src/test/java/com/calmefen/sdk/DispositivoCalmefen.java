package com.calmefen.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.calmefen.common.service.CalmeFenManager;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The device's part for the calmefen SDK: the "calmefen_common" system service (stand-in) and the
 * lateral-key and print-IO services, each the only one answering its action and bound to the
 * given binder.
 */
final class DispositivoCalmefen {
	static final String ACCION_TECLAS = "com.mediatek.settings.LateralKeyAPIService.action";
	static final String ACCION_PRINTIO = "sagereal.intent.action.CONN_PRINTIO_SERVICE_AIDL";

	private DispositivoCalmefen() {
	}

	static void preparar(Application app, IBinder teclas, IBinder printIO) {
		shadowOf(app).setSystemService("calmefen_common", new CalmeFenManager());
		declararServicios(app, teclas, printIO);
	}

	/** The lateral-key and print-IO services of the device (a binder may be null: bound, no interface). */
	static void declararServicios(Application app, IBinder teclas, IBinder printIO) {
		declarar(app, new ComponentName("com.mediatek.settings", "com.mediatek.settings.LateralKeyAPIService"),
				ACCION_TECLAS, teclas);
		declarar(app, new ComponentName("com.sagereal.printio", "com.sagereal.printio.PrintIOService"),
				ACCION_PRINTIO, printIO);
	}

	private static void declarar(Application app, ComponentName servicio, String accion, IBinder binder) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addServiceIfNotPresent(servicio);
		pm.addIntentFilterForService(servicio, new IntentFilter(accion));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(accion).setComponent(servicio), servicio, binder);
	}
}

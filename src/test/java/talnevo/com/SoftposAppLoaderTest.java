package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import oblarixapp.AppPagoMovil;

@RunWith(RobolectricTestRunner.class)
public class SoftposAppLoaderTest {

	/** The payment app installed (with its launcher) and our MessengerService bound when it asks. */
	static Application instala() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.oblarix.app";
		// Installing the package lets lookups for the payment app find it.
		shadowOf(app.getPackageManager()).installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.oblarix.app";
		ri.activityInfo.name = "com.oblarix.app.MainActivity";
		// A launcher activity for the package lets a launch intent for it be resolved.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.oblarix.app"), ri);
		MessengerService servicio = Robolectric.setupService(MessengerService.class);
		// Any bindService call for this component name receives the binder of the service created
		// just above.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app.getPackageName(), MessengerService.class.getCanonicalName()), servicio.onBind(new Intent()));
		return app;
	}

	private static void esperaRespuesta() throws InterruptedException {
		// Waits up to 100 rounds of 50 ms, about 5 seconds, idling the main looper so messages to
		// the service are handled; it stops as soon as respuesta is not empty.
		for (int i = 0; i < 100 && MessengerService.respuesta.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void soloSeLigaQuienTieneElPermisoDelServicio() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Read from the manifest entry of MessengerService.
		assertEquals("com.permission.messengerservice",
				app.getPackageManager().getServiceInfo(new ComponentName(app, MessengerService.class), 0).permission);
	}

	@Test
	public void registraElTerminalYCobraEnLaAppDePago() throws Exception {
		Application app = instala();
		AppPagoMovil appPago = new AppPagoMovil();
		// Cleared so esperaRespuesta waits for this registration's own reply.
		MessengerService.respuesta = "";

		// As the settings' Pago Móvil dialog sends the credentials.
		PaymentDataRequest registro = new PaymentDataRequest();
		registro.setTerminalId("T1");
		registro.setMerchantId("M1");
		registro.setActivationCode("A1");
		new SoftposAppLoader(app).getRegister(registro);
		appPago.arranca(app, shadowOf(app).getNextStartedActivity());
		esperaRespuesta();
		assertEquals("Registration Successful", MessengerService.respuesta);
		assertEquals("T1", appPago.terminalRegistrado);

		// Cleared again so the registration reply is not taken as the payment reply.
		MessengerService.respuesta = "";
		appPago.paga = true;
		PaymentDataRequest pago = new PaymentDataRequest();
		pago.setAmount("12.50");
		pago.setOrderId("1305");
		pago.setTransactionType("200");
		new SoftposAppLoader(app).getPayment(pago);
		appPago.arranca(app, shadowOf(app).getNextStartedActivity());
		esperaRespuesta();
		assertTrue(MessengerService.respuesta, MessengerService.respuesta.contains("success"));
		// Exactly one charge is recorded, with the amount string as sent.
		assertEquals(Collections.singletonList("12.50"), appPago.cobros);
	}
}

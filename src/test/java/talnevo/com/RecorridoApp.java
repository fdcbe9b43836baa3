package talnevo.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test of the suite (surefire's default includes don't match its name): starts the app as
 * Android would, from the manifest's launcher activity, in demo mode, follows each activity it
 * starts for a few steps and prints each screen (activity class and visible texts). When a screen
 * starts nothing by itself, it taps the first row of its first list, or else table 7 (a demo table
 * with a ticket; the device is on Wi-Fi, with no PC set). Run:
 *   mvn -q test -Dtest=RecorridoApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RecorridoApp {

	@Test
	public void recorre() {
		org.robolectric.shadows.ShadowWifiManager.setSignalLevelInPercent(1f);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Dialog ultimoDialogo = null;
		for (int paso = 0; paso < 4 && intent != null; paso++) {
			Activity activity;
			try {
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable e) {
				System.out.println("== " + intent.getComponent().getClassName() + ": no abre: " + e);
				return;
			}
			StringBuilder textos = new StringBuilder();
			textosVisibles(activity.getWindow().getDecorView(), textos);
			System.out.println("== " + activity.getClass().getName() + textos);
			Dialog dialogo = ShadowDialog.getLatestDialog();
			if (dialogo != null && dialogo.isShowing() && dialogo != ultimoDialogo) {
				StringBuilder textosDialogo = new StringBuilder();
				textosVisibles(dialogo.getWindow().getDecorView(), textosDialogo);
				System.out.println("   diálogo" + textosDialogo);
				ultimoDialogo = dialogo;
			}
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = pulsaPrimeraFila(activity);
			}
			if (intent == null) {
				intent = pulsaMesa(activity, "7");
			}
		}
	}

	private static void textosVisibles(View v, StringBuilder textos) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			textos.append(" | ").append(((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				textosVisibles(((ViewGroup) v).getChildAt(i), textos);
			}
		}
	}

	private static Intent pulsaPrimeraFila(Activity activity) {
		ListView lista = primeraLista(activity.getWindow().getDecorView());
		if (lista == null || lista.getAdapter() == null || lista.getAdapter().getCount() == 0) {
			return null;
		}
		View fila = lista.getAdapter().getView(0, null, lista);
		View pulsable = primeraPulsable(fila);
		System.out.println("   pulsa la primera fila" + (pulsable instanceof TextView ? ": " + ((TextView) pulsable).getText() : ""));
		if (pulsable != null) {
			pulsable.performClick();
		} else {
			lista.performItemClick(fila, 0, lista.getAdapter().getItemId(0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the table button with that number, if the screen has one, and waits for what it opens. */
	private static Intent pulsaMesa(Activity activity, String numero) {
		View mesa = boton(activity.getWindow().getDecorView(), numero);
		if (mesa == null) {
			return null;
		}
		System.out.println("   pulsa la mesa " + numero);
		mesa.performClick();
		for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	private static View boton(View v, String texto) {
		if (v instanceof android.widget.Button && ((TextView) v).getText().toString().equals(texto)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View b = boton(((ViewGroup) v).getChildAt(i), texto);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static ListView primeraLista(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView lista = primeraLista(((ViewGroup) v).getChildAt(i));
				if (lista != null) {
					return lista;
				}
			}
		}
		return null;
	}

	private static View primeraPulsable(View v) {
		if (v instanceof TextView && v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View pulsable = primeraPulsable(((ViewGroup) v).getChildAt(i));
				if (pulsable != null) {
					return pulsable;
				}
			}
		}
		return null;
	}
}

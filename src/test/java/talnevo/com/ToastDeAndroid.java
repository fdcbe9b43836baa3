package talnevo.com;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toast.makeText as Android does it: below target 30 a text toast carries its view
 * (ToastPresenter.getTextToastView), from 30 on it has none. Robolectric's ShadowToast never builds it.
 * Named in robolectric.properties, so every run has it.
 */
@Implements(Toast.class)
public class ToastDeAndroid extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R)
			toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}

package oblarixapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mobile payment app (package com.oblarix.app), its side of the app-to-app
 * Messenger exchange: started with the launch intent the POS app builds, it binds to the service
 * named by the extras app2appPackageName / app2appMessengerServiceClassPath and says hello (what 0,
 * with its own Messenger to reply to). Then, for each request (what 1): "onlyRegister" registers the
 * terminal (terminalId, merchantId and activationCode all given) and "paymentData" charges the
 * amount, only on a registered terminal (or one that registers in the same request), and only when
 * the customer pays (paga: false, unpaid, unless a test sets it). Each answer goes back as what 2
 * with "appResponse".
 */
public class AppPagoMovil {

	public final List<String> cobros = new ArrayList<>();
	public String terminalRegistrado;
	public boolean paga;
	private Messenger pos;
	private final Messenger propio;

	public AppPagoMovil() {
		HandlerThread hilo = new HandlerThread("AppPagoMovil");
		hilo.start();
		propio = new Messenger(new Handler(hilo.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 1) return;
				Bundle datos = msg.getData();
				try {
					if (datos.containsKey("onlyRegister")) {
						responde(registra(new JSONObject(datos.getString("onlyRegister")).optJSONObject("registerParameters"))
								? "Registration Successful" : "Registration failed");
					} else if (datos.containsKey("paymentData")) {
						JSONObject pago = new JSONObject(datos.getString("paymentData"));
						registra(pago.optJSONObject("registerParameters"));
						if (terminalRegistrado == null) {
							responde("error: terminal not registered");
						} else if (!paga) {
							responde("{\"result\":\"declined\",\"amount\":\"" + pago.getString("amount") + "\"}");
						} else {
							cobros.add(pago.getString("amount"));
							responde("{\"result\":\"success\",\"orderId\":\"" + pago.optString("orderId") + "\",\"amount\":\"" + pago.getString("amount") + "\"}");
						}
					}
				} catch (Exception e) {
					responde("error: " + e.getMessage());
				}
			}
		});
	}

	private boolean registra(JSONObject p) {
		if (p == null || p.optString("terminalId").isEmpty() || p.optString("merchantId").isEmpty()
				|| p.optString("activationCode").isEmpty()) return false;
		terminalRegistrado = p.optString("terminalId");
		return true;
	}

	private void responde(String texto) {
		Message m = Message.obtain(null, 2);
		Bundle b = new Bundle();
		b.putString("appResponse", texto);
		m.setData(b);
		m.replyTo = propio;
		try {
			pos.send(m);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/** What the app does when it is launched by the POS app. */
	public void arranca(Context ctx, Intent lanzamiento) {
		Intent servicio = new Intent().setClassName(lanzamiento.getStringExtra("app2appPackageName"),
				lanzamiento.getStringExtra("app2appMessengerServiceClassPath"));
		ctx.bindService(servicio, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				pos = new Messenger(binder);
				Message hola = Message.obtain(null, 0);
				hola.replyTo = propio;
				try {
					pos.send(hola);
				} catch (RemoteException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				pos = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}
}

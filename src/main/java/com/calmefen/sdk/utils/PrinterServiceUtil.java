package com.calmefen.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the device's printer service bound (and so running) while the SDK prints. The service is
 * found like the print-IO one in ServiceUtilIOPrint, by an implicit action that exactly one
 * service must answer. The action is not in the tree; ACTION is an assumption named after the
 * print-IO action. Without a single matching service nothing is bound and this is logged.
 */
public class PrinterServiceUtil {
    private static final String TAG = "PrinterServiceUtil";
    static final String ACTION = "sagereal.intent.action.CONN_PRINTER_SERVICE_AIDL";

    private static ServiceConnection connection;

    public static void bindService(Context context) {
        if (connection != null) {
            Log.d(TAG, "already bound");
            return;
        }
        Intent intent = ServiceUtilIOPrint.createExplicitFromImplicitIntent(context, new Intent(ACTION));
        if (intent == null) {
            Log.e(TAG, "printer service not found: " + ACTION);
            return;
        }
        ServiceConnection conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "connected: " + name);
            }

            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "disconnected: " + name);
            }
        };
        if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            connection = conn;
        } else {
            Log.e(TAG, "bindService refused: " + ACTION);
        }
    }

    public static void unbindService(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
    }
}

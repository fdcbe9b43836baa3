/*
 * Holds a single static binding to the print IO service found by its action, and exposes its AIDL
 * interface. bindRemoteService resolves the action to one explicit service and binds only when no
 * connection exists. The interface is filled in later by the connection callback.
 * unbindRemoteService releases it and resets both fields, so every caller shares this state and
 * should bind before reading the interface.
 */
package com.calmefen.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.ralvetia.printraw.PrintIOInterface;

import java.util.List;

public class ServiceUtilIOPrint {
    private static final String TAG = "ServiceUtil";

    /**
     * Stays null until onServiceConnected runs, and is reset to null by unbind.
     */
    private static PrintIOInterface iMyAidlInterface;

    private static ServiceConnection connection;

    public static void bindRemoteService(Context context) {
        //Binding to the print IO service if disconnected
        Intent intent = new Intent();
        intent.setAction("sagereal.intent.action.CONN_PRINTIO_SERVICE_AIDL");
        Intent eintent = createExplicitFromImplicitIntent(context, intent);
        // No single service handles the action, so the method returns without binding and leaves
        // the state as it was.
        if (eintent == null) {
            return;
        }
        // The connection field acts as the bound flag; a second call while it is set only logs.
        if (connection == null) {
            Log.e(TAG, "");
            //bind service
            connection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.e(TAG, "Connected!!! connection = " + connection);
                    //get aidl interface
                    iMyAidlInterface = PrintIOInterface.Stub.asInterface(service);
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // The callback runs later, so getiMyAidlInterface may still return null right after
            // binding.
            context.bindService(eintent, connection, Context.BIND_AUTO_CREATE);
        } else {
            Log.e(TAG, "已经连接上了");
        }
    }

    public static void unbindRemoteService(final Context context) {
        //Unbinding from the print IO service if connected
        if (connection != null) {
            Log.e(TAG, "断开连接 connection = null");
            // The connection passed here must be the one used in bindService; clearing it
            // afterwards lets a later bind work again.
            context.unbindService(connection);
            connection = null;
            iMyAidlInterface = null;
        } else {
            Log.e(TAG, "已经断开了连接");
        }
    }

    public static PrintIOInterface getiMyAidlInterface() {
        return iMyAidlInterface;
    }

    public static Intent createExplicitFromImplicitIntent(final Context context, final Intent implicitIntent) {
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // A null list, no match or more than one match all yield null, since the target must be
        // unambiguous.
        if (null == resolveInfo || resolveInfo.size() != 1) {
            return null;
        }
        final ResolveInfo serviceInfo = resolveInfo.get(0);
        final String pkg = serviceInfo.serviceInfo.packageName;
        final String cls = serviceInfo.serviceInfo.name;
        final ComponentName component = new ComponentName(pkg, cls);
        // The copy keeps the original action and is pinned to the one resolved component.
        final Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }


}

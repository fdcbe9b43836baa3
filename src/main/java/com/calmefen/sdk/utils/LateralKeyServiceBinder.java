/*
 * Keeps one process-wide binding to the service that answers a fixed action, and hands out its
 * AIDL interface. bindRemoteService turns the action into an explicit intent and binds once. The
 * interface arrives later in the connection callback. unbindRemoteService releases the binding and
 * clears both static fields, so callers share one state and should call bind before get and unbind
 * when done.
 */
package com.calmefen.sdk.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.mediatek.settings.service.VolumeButtonManager;

import java.util.List;

public class LateralKeyServiceBinder {

    private static final String TAG = "LateralKeyAPIService APK";
    /**
     * Set only in onServiceConnected, so it is null until the service answers and again after
     * unbind.
     */
    private static VolumeButtonManager iMyAidlInterface;
    private static ServiceConnection connection;

    @SuppressLint("WrongConstant")
    public static void bindRemoteService(Context context) {
        //Binding to LateralKeyService if disconnected
        Intent intent = new Intent();
        intent.setAction("com.mediatek.settings.LateralKeyAPIService.action");
        Intent eintent = createExplicitFromImplicitIntent(context, intent);
        // No service, or more than one, handles the action, so nothing is bound and the static
        // state is unchanged.
        if (eintent == null) {
            return;
        }
        // A non-null connection marks a bind already requested, so repeated calls do not bind a
        // second time.
        if (connection == null) {
            Log.e(TAG, "");
            //bind service
            connection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.e(TAG, "Connected!!! connection = " + connection);
                    //get aidl interface
                    iMyAidlInterface = VolumeButtonManager.Stub
                            .asInterface(service);
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // Binding is asynchronous, so getAidlInterface can still return null right after this
            // call returns.
            context.bindService(eintent, connection, Context.BIND_AUTO_CREATE);
        } else {
            Log.e(TAG, "已经连接上了");
        }
    }

    public static void unbindRemoteService(Context context) {
        //Unbinding from LateralKeyService if connected
        if (connection != null) {
            Log.e(TAG, "断开连接 connection = null");
            // Unbinds with the same connection object given to bindService, then clears it so a
            // later bind starts fresh.
            context.unbindService(connection);
            connection = null;
            iMyAidlInterface = null;
        } else {
            Log.e(TAG, "已经断开了连接");
        }
    }

    public static VolumeButtonManager getAidlInterface() {
        return iMyAidlInterface;
    }

    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Exactly one matching service is required; zero matches or several give null and the
        // caller skips binding.
        if (resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String pkg = serviceInfo.serviceInfo.packageName;
        String cls = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(pkg, cls);
        // The copy keeps the action of the implicit intent and is pinned to the one resolved
        // package and class.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }



}

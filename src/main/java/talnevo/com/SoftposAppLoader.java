/*
 * Hands a payment or registration request to another installed app by launching it and waiting for
 * it to connect back through MessengerService. Each request method checks that the package is
 * installed and starts its launch activity with this app's package and the MessengerService class
 * name as extras. It then registers a handshake listener, and when the handshake arrives the
 * request is posted to a Handler and sent. The Context is static, so every instance uses the one
 * passed to the most recent constructor call.
 */
package talnevo.com;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.RemoteException;

import org.json.JSONException;

import java.util.List;

public class SoftposAppLoader {
    private static Context context;

    private Handler handler;

    private static final String appName = "Smartphone TPV";
    private static final String packageName = "com.oblarix.app";

    public SoftposAppLoader(Context context){
        SoftposAppLoader.context = context;
    }

    /**
     * Scans every installed package and compares names ignoring case.
     */
    private boolean isAppInstalled(){
        PackageManager manager = context.getPackageManager();

        List<PackageInfo> apps = manager.getInstalledPackages(0);

        for (PackageInfo app : apps){
            if(app.packageName.equalsIgnoreCase(packageName)){
                return true;
            }
        }

        return false;
    }

    public void getPayment(final PaymentDataRequest paymentDataRequest) {
        if(!isAppInstalled()){
            throw new RuntimeException(appName + " no está instalada.");
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // activity; CLEAR_TASK starts the other app's task anew.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("app2appPackageName", context.getPackageName());
        intent.putExtra("app2appMessengerServiceClassPath", MessengerService.class.getCanonicalName());

        context.startActivity(intent);

        // The listener is registered after startActivity returns, and the payment is sent only
        // once the handshake callback fires.
        MessengerService.setHandshake(new MessengerService.HandShakeListener() {
            public void onHandShaked() {
                // new Handler() binds to the Looper of the thread running the callback, which must
                // have one; the send then runs later on that thread.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            MessengerService.sendPayment(paymentDataRequest);
                        } catch (RemoteException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void getRegister(final PaymentDataRequest paymentDataRequest) {
        if(!isAppInstalled()){
            throw new RuntimeException(appName + " no está instalada.");
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("app2appPackageName", context.getPackageName());
        intent.putExtra("app2appMessengerServiceClassPath", MessengerService.class.getCanonicalName());

        context.startActivity(intent);

        MessengerService.setHandshake(new MessengerService.HandShakeListener() {
            public void onHandShaked() {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            MessengerService.onlyRegister(paymentDataRequest);
                        } catch (RemoteException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void setResponseHandler(Handler handler){
        this.handler = handler;
    }
}

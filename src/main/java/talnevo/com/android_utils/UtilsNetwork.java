/*
 * Reads Wi-Fi and connectivity information through Android system services and keeps the socket
 * addresses and the formatted MAC in static fields. getMacAddress passes the Wi-Fi MAC through
 * formatMacAddress and uppercases it, and the signal-level helper depends on UtilsApp already
 * holding a Context.
 */
package talnevo.com.android_utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.net.InetAddress;
import java.net.SocketAddress;

public class UtilsNetwork {
    private static final String TAG = "UtilsNetWotk";
    private static String MACaddress;
    private static SocketAddress dirServerSocket;
    private static InetAddress dirLocalSocket;
    public static final String httpServer = "http://glopserver.example:7070/TalneVo/Servlet";
    public static final String seedKeyOperation = "SEED_KEY_PLACEHOLDER";


    /**
     * Lowercases the text, splits it on colons, pads one-character groups with a leading zero and
     * joins them without separators, so "A:1b:c" gives "0a1b0c". Null or empty input gives an
     * empty string.
     */
    public static String formatMacAddress(String mac){
        String macFormat = "";
        if(mac == null || mac.equals(""))
            return macFormat;

        mac = mac.toLowerCase();
        String[] aux = mac.split(":");
        for(int i=0; i<aux.length;i++){

            // Comprobamos si el elemento es de un solo caracter
            if(aux[i].length() == 1)
                // Si es así lo rellenamos con un cero
                macFormat += "0" + aux[i];
            else
                macFormat += aux[i];
        }



        return macFormat;
    }

    public static InetAddress getDirLocalSocket() {
        return dirLocalSocket;
    }

    public static SocketAddress getDirServerSocket() {
        return dirServerSocket;
    }


    public static String getIpAddress_Local(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wiFiInfo = wifiManager.getConnectionInfo();
        // WifiInfo gives the IPv4 address as an int, which Formatter turns into dotted-quad text.
        return Formatter.formatIpAddress(wiFiInfo.getIpAddress());
    }

    public static String getMacAddress(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wiFiInfo = wifiManager.getConnectionInfo();
        String aux = wiFiInfo.getMacAddress();
        aux = formatMacAddress(aux);
        // Cached in MACaddress as well as returned; a null or empty Wi-Fi MAC yields an empty
        // string.
        MACaddress = aux.toUpperCase();

        return MACaddress;
    }

    public static boolean isDeviceWifi(Context context){
        boolean esWifi = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and its type is Wi-Fi; with no active network
        // the result is false.
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        if(mWifi != null)
            if(mWifi.getType() == ConnectivityManager.TYPE_WIFI)
                esWifi = true;

        return esWifi;
    }

    public static int nivelDelWifiActual(){
        int nivel;

        // Needs UtilsApp.setContext to have been called, otherwise the context lookup throws.
        WifiManager wm = (WifiManager) UtilsApp.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        int dbm = wi.getRssi();

        // Calculamos el nivel de wifi
        nivel = WifiManager.calculateSignalLevel(dbm, 50);
        // calculateSignalLevel maps the RSSI in dBm onto 50 steps, so the level that is logged and
        // returned lies between 0 and 49.
        Log.d(TAG, "NIVEL WIFI: " + Integer.toString(nivel));

        return nivel;
    }


    /**
     * Muestra la dirección MAC
     */
    public static void showMacAddress(Context context){
        // Shows the same uppercased, unseparated MAC that getMacAddress caches.
        String mac = getMacAddress(context);

        UtilsGlop.showAlertDialog(context, "Dirección MAC correcta:\n" + mac);
    }

    public static void setIPLocalSocket(InetAddress address){
        dirLocalSocket = address;
    }

    /**
     * Asigna la dirección del otro interlocutor del circuito
     * @param address Dirección a asignar
     */
    public static void setIPServerSocket(SocketAddress address){
        dirServerSocket = address;
    }

}

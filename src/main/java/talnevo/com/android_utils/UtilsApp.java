/*
 * Holds application-wide state in static fields with plain getters and setters: preferences, the
 * current Context, a progress dialog, mode flags, sockets, the server task, configuration and
 * permission values. Any class can read a value that another class has set, so callers depend on
 * the setters having run first, and until then the getters return null, false, 0 or the field's
 * initial value. Two socket helpers dereference the stored SocketServicioDroid. The device helpers
 * build a MAC-style identifier and a readable device name from system data.
 */
package talnevo.com.android_utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import talnevo.com.clases_simples.Configuracion;
import talnevo.com.sockets.SocketServerAsyncTask;
import talnevo.com.sockets.SocketServicioDroid;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.List;

public class UtilsApp {
    public static boolean esCarta = false;
    private static SharedPreferences prefs;
    private static boolean imagenes;
    private static boolean esFamilia;
    private static boolean esCargarFamilias;
    private static boolean esCargarArticulos;
    /**
     * Named like the Context type; in expressions the name refers to this field, while in type
     * positions such as method parameters it still means the Android class.
     */
    private static Context Context;
    private static ProgressDialog dialog;
    private static boolean cajaAbierta;
    private static Socket clientSocket;
    private static ServerSocket serverSocket;
    private static SocketServerAsyncTask task;
    // Set by the socket threads and polled by the waiting loops of other threads.
    private static volatile String ultimoLeido = "";
    private static Configuracion config = null;
    private static boolean puedeModificarPrecio = false;
    /**
     * Starts true, so the application counts as a demo until setVersionDemo(false) is called.
     */
    private static boolean isVersionDemo = true;
    private static String dirIPinicial = "";
    private static int numVersionTopo = 0;


    /**
     * Socket para comunicación al servidor
     */
    private static SocketServicioDroid socketServicio;


    public static SharedPreferences getPrefs() {
        return prefs;
    }


    /**
     * An instance method that writes the static field, so calling it on any instance changes the
     * preferences seen by all static callers.
     */
    public void setPrefs(SharedPreferences prefs) {
        UtilsApp.prefs = prefs;
    }


    public static boolean isEsCarta() {
        return esCarta;
    }

    public static void setEsCarta(boolean esCarta) {
        UtilsApp.esCarta = esCarta;
    }

    public static Context getContext() {
        return UtilsApp.Context;
    }

    public static void setContext(Context context) {
        Context = context;
    }

    public static ProgressDialog getDialog() {
        return dialog;
    }

    public static void setdialog(ProgressDialog dialog) {
        UtilsApp.dialog = dialog;
    }

    public static boolean getImagenes() {
        return UtilsApp.imagenes;
    }

    public static void setImagen(boolean imagen) {
        UtilsApp.imagenes = imagen;
    }

    public static boolean getesFamilia() {
        return UtilsApp.esFamilia;
    }

    public static void setesFamilia(boolean esFamilia) {
        UtilsApp.esFamilia = esFamilia;
    }

    public static boolean getCargarFamilias() {
        return UtilsApp.esCargarFamilias;
    }

    public static void setCargarFamilias(boolean esCargarFamilia) {
        UtilsApp.esCargarFamilias = esCargarFamilia;
    }

    public static boolean getCargarArticulos() {
        return UtilsApp.esCargarArticulos;
    }

    public static void setCargarArticulos(boolean esCargarArticulos) {
        UtilsApp.esCargarArticulos = esCargarArticulos;
    }


    public static void setCajaAbierta(Boolean abierta) {
        cajaAbierta = abierta;
    }

    public static boolean getCajaAbierta() {
        return cajaAbierta;
    }

    public static Socket getClientSocket() {
        return clientSocket;
    }

    public static void setClientSocket(Socket clientSocket) {
        UtilsApp.clientSocket = clientSocket;
    }

    public static void ClientSocket(Socket clientSocket) {
        UtilsApp.clientSocket = clientSocket;
    }

    public static ServerSocket getServerSocket() {
        return serverSocket;
    }

    public static void setServerSocket(ServerSocket serverSocket) {
        UtilsApp.serverSocket = serverSocket;
    }

    public static SocketServerAsyncTask getTask() {
        return task;
    }

    public static void setTask(SocketServerAsyncTask task) {
        UtilsApp.task = task;
    }

    public static String getUltimoLeido() {
        return ultimoLeido;
    }

    public static void setUltimoLeido(String ultimoLeido) {
        UtilsApp.ultimoLeido = ultimoLeido;
    }

    public static Configuracion getConfiguracion() {
        return UtilsApp.config;
    }

    public static void setConfiguracion(Configuracion config) {
        UtilsApp.config = config;
    }

    public static boolean isPuedeModificarPrecio() {
        return puedeModificarPrecio;
    }

    /**
     * An empty string keeps the previous value; "1" grants permission and any other non-empty text
     * revokes it, so "0" and "true" both give false. A null argument throws.
     */
    public static void setPuedeModificarPrecio(String puedeModificarPrecio) {
        if(!puedeModificarPrecio.equals(""))
            UtilsApp.puedeModificarPrecio = puedeModificarPrecio.equals("1");
    }

    public static boolean isVersionDemo() {
        return isVersionDemo;
    }

    public static void setVersionDemo(boolean isVersionDemo) {
        UtilsApp.isVersionDemo = isVersionDemo;
    }

    public static String getDirIPinicial() {
        return dirIPinicial;
    }

    public static void setDirIPinicial(String dirIPinicial) {
        UtilsApp.dirIPinicial = dirIPinicial;
    }

    public static int getNumVersionTopo() {
        return numVersionTopo;
    }

    public static void setNumVersionTopo(int numVersionTopo) {
        UtilsApp.numVersionTopo = numVersionTopo;
    }


    public static SocketServicioDroid getSocketServicio() {
        return socketServicio;
    }

    public static void setSocketServicio(SocketServicioDroid socketServicio) {
        UtilsApp.socketServicio = socketServicio;
    }

    /**
     * Both address getters require setSocketServicio to have been called with a service whose
     * client socket is set, or they throw.
     */
    public static InetAddress getSocketLocalAddress(){
        return socketServicio.getSocketClient().getLocalAddress();
    }

    public static SocketAddress getSocketRemoteAddress(){
        return socketServicio.getSocketClient().getRemoteSocketAddress();
    }

    public static String getMacAddress(Context mContext) {
        String macAddress = "";

        // From API level 33 the hardware address is not read, and the secure ANDROID_ID string is
        // returned in its place.
        if (Build.VERSION.SDK_INT >= 33){
            macAddress = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else {
            try {
                // Only the interface named wlan0, in any letter case, is used; if none exists the
                // result stays empty.
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    // An interface without a hardware address ends the search with an empty
                    // string.
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte is masked to 0..255 and written in lowercase hex without zero
                        // padding, so bytes 0x0A and 0x1B become "a:1b";
                        // UtilsNetwork.formatMacAddress can pad and join such text.
                        res1.append(Integer.toHexString(b & 0xFF) + ":");
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    macAddress = res1.toString();
                }

            } catch (Exception ex) {
                // Any failure while listing interfaces is logged, and whatever has been built so
                // far, normally an empty string, is returned.
                Log.e("Error", ex.getMessage());
            }
        }

        return macAddress;
    }

    /**
     * Avoids repeating the maker when the model already starts with it, ignoring case: maker "abc"
     * with model "ABC 10" gives "ABC 10", while with model "x2" it gives "Abc x2".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and returns "" for null or empty input; text that
     * already starts with an uppercase letter comes back unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}

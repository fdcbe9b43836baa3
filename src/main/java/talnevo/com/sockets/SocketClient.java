/*
 * Sends orders and requests as text lines over the shared client socket held by UtilsApp, then
 * waits for an answer. After writing, each send calls esRecibidaPorTopo, which polls UtilsApp's
 * last-read value; SocketServerAsyncTask fills that value when a complete message arrives.
 * getXmlSocket first looks for a cached answer file and, if it exists, installs its content as the
 * last-read value without touching the network. Arguments and the socket are copied into static
 * fields shared by all callers, and getSocket sends whatever request the most recent getXmlSocket
 * call stored there.
 */
package talnevo.com.sockets;

import android.content.Context;
import android.os.AsyncTask;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketClient {

    /**
     * Writer buffer size in chars: 1024 * 1024 = 1048576.
     */
    public static int SIZE_BUFFER = 1024 * 1024;
    /**
     * Filled by String.format; for example order "A" and parameter "x,y" give "[ORD=A]x,y".
     */
    private static final String ORDEN = "[ORD=%s]%s";
    private static final String TAG = "SOCKET_CLIENT";
    /**
     * Last non-empty answer seen by esRecibidaPorTopo. Nothing in this class resets it to empty,
     * so once set, later checks find it at once without polling.
     */
    public static String gResp = "";
    private static int numVeces;
    private static int num;
    private static String puertoLectura;
    private static String ip;
    private static String parametros;
    private static String orden;
    private static boolean exito;
    private static String request;
    private static Socket socketCliente;

    public static boolean sendOrderSocket(String order, String parametro, int intentoNum) {
        PrintWriter out;
        Socket client = UtilsApp.getClientSocket();

        // Only attempt number 0 writes anything; any other attempt number returns false without
        // sending.
        if (client != null && intentoNum == 0) {
            if (client.isConnected()) {
                String mensaje = String.format(ORDEN, order, parametro);
                out = null;
                try {
                    // A new autoflushing writer wraps the same socket stream on each call and is
                    // never closed, because closing it would also close the shared socket.
                    out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(client.getOutputStream()), SIZE_BUFFER), true);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                Log.i(TAG, "sendOrderSocket: enviando mensaje " + mensaje);

                if (out != null) {
                    try {
                        out.println(mensaje);
                        out.flush();
                    } catch (Exception e) {
                        Log.e(TAG, "sendOrderSocket: Error escribiendo en el socket ", e);
                        out.flush();
                        return false;
                    }
                }

                // The length argument is not read by esRecibidaPorTopo; success depends only on a
                // non-empty last-read value.
                if (esRecibidaPorTopo(mensaje.length())) {
                    Log.i(TAG, "sendOrderSocket: Topo ha recibido el mensaje " + mensaje);
                    return true;
                } else {
                    Log.i(TAG, "sendOrderSocket: Topo NO ha recibido la orden " + mensaje);
                    try {
                        // A missed acknowledgement adds about 2 s of blocking on the calling
                        // thread before false is returned.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            } else {
                Log.i(TAG, "sendOrderSocket: El clientsocket no esta conectado");
                return false;
            }
        } else {
            Log.e(TAG, "sendOrderSocket: Client is null.");
            return false;
        }
    }

    /**
     * Same flow as the three-argument overload, but the message also carries numero, the IP and
     * the port, and every argument is stored in the static fields first.
     */
    public static boolean sendOrderSocket(String order, String parametro, int intentoNum, int numero, String direccionIp, String puerto) {
        PrintWriter out;
        Socket client = UtilsApp.getClientSocket();
        socketCliente = client;
        orden = order;
        parametros = parametro;
        ip = direccionIp;
        puertoLectura = puerto;
        numVeces = intentoNum;
        num = numero;
        if (client != null && intentoNum == 0) {
            if (socketCliente.isConnected()) {
                String mensaje = "[ORD=" + orden + "]" + parametros + "," + num + "," + ip + "," + puertoLectura;
                out = null;
                try {
                    out = new PrintWriter(new BufferedWriter(
                            new OutputStreamWriter(socketCliente.getOutputStream()), SIZE_BUFFER), true);
                } catch (IOException e) {
                    // On failure out stays null, and the branch below logs that and returns false.
                    e.printStackTrace();
                }
                if (out != null) {
                    Log.i(TAG, "sendOrderSocket: Enviando mensaje " + mensaje);
                    out.println(mensaje);
                    out.flush();

                    if (esRecibidaPorTopo(mensaje.length())) {
                        return true;
                    } else {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                } else {
                    Log.e(TAG, "sendOrderSocket: Error enviando mensaje, out es null");
                    return false;
                }
            } else {
                Log.e(TAG, "sendOrderSocket: El cliente no esta conectado, saliendo");
                return false;
            }
        } else {
            Log.e(TAG, "sendOrderSocket: El cliente es NULL, saliendo");
            return false;
        }
    }

    public static boolean getXmlSocket(final String peticion) {
        PrintWriter out;
        boolean exito = false;
        Context context = UtilsApp.getContext();
        request = peticion;

        // The cache path is the cache directory followed by the request text itself, so each
        // distinct request maps to its own file.
        boolean existArchivo = new File(UtilsGlop.SDcardPathTalneVoCachePeticiones + request).isFile();

        if (existArchivo) {
            try {
                UtilsApp.setUltimoLeido(UtilsGlop.readFileAsString(UtilsGlop.SDcardPathTalneVoCachePeticiones + request));
                Log.i(TAG, "getXmlSocket: XML leido de memoria interna: " + request);
                return true;
            } catch (IOException e) {
                Log.e(TAG, "getXmlSocket: Error leyendo archivo XML ", e);
                return false;
            }
        }

        // The network path runs only when UtilsNetwork reports Wi-Fi; otherwise false is returned
        // with nothing sent.
        if (UtilsNetwork.isDeviceWifi(context)) {
            Log.d(TAG, "getXmlSocket() entro a pedir");
            socketCliente = UtilsApp.getClientSocket();

            // Both the client socket and the server socket that receives answers must exist before
            // the request is written.
            if (socketCliente != null && UtilsApp.getServerSocket() != null) {
                if (socketCliente.isConnected()) {
                    out = null;
                    try {
                        out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(socketCliente.getOutputStream()), SIZE_BUFFER), true);

                    } catch (IOException e) {
                        Log.e(TAG, "getXmlSocket: IOException creando out ", e);
                        e.printStackTrace();
                    }
                    if (out != null) {
                        Log.i(TAG, "getXmlSocket: Enviando mensaje " + request);
                        try {
                            out.println(request);
                        } catch (NetworkOnMainThreadException e) {
                            Log.e(TAG, "getXmlSocket: NetworkOnMainThreadException", e);
                            return false;
                        } finally {
                            out.flush();
                        }

                        // As in the send methods, the length argument does not affect the result.
                        exito = esRecibidaPorTopo(UtilsConsultasGlop.caracteresQueHayEn139lineasDeTicket + 1);
                        return exito;

                    } else {
                        Log.e(TAG, "getXmlSocket: el Out es NULL, saliendo");
                        exito = false;
                        return exito;
                    }
                } else {
                    Log.e(TAG, "getXmlSocket: El socket esta desconectado, saliendo");
                    exito = false;
                    return exito;
                }
            } else {
                Log.e(TAG, "getXmlSocket: El cliente es NULL, saliendo");
                exito = false;
                return exito;
            }
        } else {
            exito = false;
        }
        return exito;

    }

    /**
     * Busy-polls with no sleep, so getTiempoEspera() acts as a number of empty polls, not as a
     * time. With a limit of 3 and no answer, i reaches 3 and false is returned; if the answer
     * appears on the second poll, i is 1 and true is returned.
     */
    public static boolean esRecibidaPorTopo(int longitud) {
        int i = 0;

        // Espera activa hasta que haya una respuesta leida o se agote el tiempo de espera
        while (gResp.equals("") && i < UtilsConsultasGlop.getTiempoEspera()) {

            gResp = UtilsApp.getUltimoLeido();

            // i advances only on empty polls, so a found answer keeps i below the limit.
            if (gResp.equals(""))
                i++;

        }
        // If the limit is 0 or less, the loop never runs and false is returned even when gResp
        // already holds an answer.
        if (!gResp.equals("") && i < UtilsConsultasGlop.getTiempoEspera()) {

            Log.i(TAG, "esRecibidaPorTopo: El topo ha recibido la orden " + gResp + " i: " + i);
            return true;

        } else {

            Log.e(TAG, "esRecibidaPorTopo: Topo no ha recibido la orden " + gResp + " i: " + String.valueOf(i));

            return false;
        }

    }

    /**
     * Runs the network branch of getXmlSocket on a background thread, without the cache check,
     * sending the static request; the Object result is the Boolean from esRecibidaPorTopo, or
     * false.
     */
    public static class getSocket extends AsyncTask<Object, Object, Object> {

        /**
         * The context is taken when the task object is created, not when it executes.
         */
        Context ctx = UtilsApp.getContext();

        @Override
        protected Object doInBackground(Object... objects) {

            PrintWriter out;

            if (UtilsNetwork.isDeviceWifi(ctx)) {

                Log.i(TAG, "doInBackground: getSocket entro a pedir");
                socketCliente = UtilsApp.getClientSocket();

                if (socketCliente != null && UtilsApp.getServerSocket() != null) {
                    if (socketCliente.isConnected()) {
                        out = null;
                        try {
                            out = new PrintWriter(new BufferedWriter(
                                    new OutputStreamWriter(socketCliente.getOutputStream()), SIZE_BUFFER), true);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (out != null) {
                            Log.i(TAG, "doInBackground: getSocket enviando mensaje "
                                    + request);
                            out.println(request);

                            out.flush();
                            return esRecibidaPorTopo(UtilsConsultasGlop.caracteresQueHayEn139lineasDeTicket + 1);

                        } else {
                            return false;
                        }
                    } else {
                        Log.e(TAG, "doInBackground: getSocket El cliente no esta conectado, saliendo");
                        return false;
                    }
                } else {
                    Log.e(TAG, "doInBackground: getSocket el cliente es NULL, saliendo");
                    return false;
                }

            }

            // Reached only when the device is not on Wi-Fi.
            return false;
        }

        @Override
        protected void onPostExecute(Object o) {
            Log.i(TAG, "getSocket onPost acabó");
        }

    }

}

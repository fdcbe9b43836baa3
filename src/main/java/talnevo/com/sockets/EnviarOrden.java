/*
 * Sends a single order string to a host and port taken from the app configuration, as one text
 * line over a new TCP connection opened on an AsyncTask background thread. The constructor fixes
 * the destination and the order. doInBackground connects, writes, closes, and on failure leaves an
 * error text in respuesta. onPostExecute, on the main thread, decides success only by whether
 * respuesta is still empty and logs the outcome.
 */
package talnevo.com.sockets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class EnviarOrden extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = "ENVIAR_ORDEN";
    private int Puerto_destino;
    private String respuesta = "";
    private String Orden = "";
    private String Direccion_destino;
    private int estado;
    private Context Contexto;
    private static final String LOGTAG = "ENVIAR_ORDEN";
    private SharedPreferences sp;

    public EnviarOrden(String orden, Context ctx) {
        super();
        sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        Contexto = ctx;
        Orden = orden;

        // Host and port are read once, here, so configuration changes made after the task is
        // created do not affect it.
        Direccion_destino = UtilsApp.getConfiguracion().getDireccionIPHost();
        Puerto_destino = UtilsApp.getConfiguracion().getPuertoEscritura();
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Socket socket = null;
        try {

            Log.d(LOGTAG, "Enviando orden " + Orden + " a " + Direccion_destino + " " + Puerto_destino);
            socket = new Socket(Direccion_destino, Puerto_destino);
            //send the message to the server
            socket.setSoTimeout(5000);

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

            PrintWriter pwOut = new PrintWriter(bufferedWriter);
            // println appends the platform line separator, so a receiver that reads by lines gets
            // the order as one line.
            pwOut.println(Orden);
            pwOut.flush();
            // Closing the writer closes the socket's output stream, and closing a socket's stream
            // closes the socket itself.
            pwOut.close();
            socket.close();

        } catch (UnknownHostException e) {
            // respuesta stays empty on success; it is filled only in these catch blocks and serves
            // as the error flag read by onPostExecute.
            respuesta = "UnknownHostException: " + e.toString();
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            respuesta = "IOException: " + e.toString();
            e.printStackTrace();
            return false;
        } finally {
            // Also runs on the success path after the explicit close; closing an already closed
            // Socket has no effect.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The result passed in is replaced, so the outcome depends only on whether an error text
        // was recorded in doInBackground.
        if (!respuesta.equals("")) {
            result = false;
            Log.d(LOGTAG, "Enviar orden: " + respuesta);
        } else {
            result = true;
            Log.d(LOGTAG, "Orden enviada con exito: " + Orden);
        }

        super.onPostExecute(result);
    }

    public int getEstado() {
        return estado;
    }
}

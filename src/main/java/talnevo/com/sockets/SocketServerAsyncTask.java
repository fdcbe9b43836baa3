/*
 * Background reader for incoming messages. It accepts one connection on the server socket held by
 * UtilsApp, reads UTF-8 lines and joins them until the text ends in '$'. Each complete message,
 * without the '$', becomes UtilsApp's last-read value, which SocketClient polls. When image mode
 * is on, the message is also saved as XML and an image transfer runs. Reading ends at end of
 * stream, on cancellation or when a load flag becomes true; onPostExecute or onCancelled then
 * closes the server socket.
 */
package talnevo.com.sockets;

import android.os.AsyncTask;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLFotos;
import talnevo.com.android_xml.XMLidiomas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServerAsyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * readLine drops line separators, so a message spread over several lines is joined with no
     * newline between parts.
     */
    public String todo = "";
    int lineCount = 0;
    ServerSocket serverSocket;
    boolean cargarFotosManual = false;

    @Override
    protected Void doInBackground(Object... voids) {
        Socket clientSocket = null;
        try {

            serverSocket = UtilsApp.getServerSocket();
            // Blocks until a peer connects; a null server socket raises an exception caught by the
            // generic catch below.
            clientSocket = serverSocket.accept();

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    clientSocket.getInputStream(), "UTF-8"));
            String inputLine;
            // readLine runs before the flag test, so once the flag turns true one more line is
            // read and then dropped unprocessed.
            while ((inputLine = in.readLine()) != null && !cargarFotosManual) {


                // Recomputed on every line from UtilsApp; the current line is still processed
                // after it turns true.
                cargarFotosManual = UtilsApp.getCargarFamilias() || UtilsApp.getCargarArticulos();


                lineCount++;

                todo = todo + inputLine;

                Log.i("SocketServerAsyncTaskA", inputLine);
                Log.d("SocketLectura",inputLine);
                // For example lines "<a>" then "</a>$" build "<a></a>$", and "<a></a>" is stored
                // as the last-read value.
                if (todo.length() > 0 && todo.charAt(todo.length() - 1) == '$') {

                    UtilsApp.setUltimoLeido(todo.substring(0, todo.length() - 1));

                    if (UtilsApp.getImagenes()) {
                        if (UtilsApp.esCarta) {
                            // The target file is chosen by esCarta and getesFamilia, and the
                            // number is passed unchanged to getPathByNumXml.
                            UtilsGlop.saveXMLinLocalSD(todo.substring(0, todo.length() - 1), UtilsGlop.getPathByNumXml(30));
                            XMLidiomas.traspasarImg();
                            UtilsApp.setEsCarta(false);
                        } else {

                            if (!UtilsApp.getesFamilia())
                                UtilsGlop.saveXMLinLocalSD(todo.substring(0, todo.length() - 1), UtilsGlop.getPathByNumXml(26));

                            else if (UtilsApp.getesFamilia())
                                UtilsGlop.saveXMLinLocalSD(todo.substring(0, todo.length() - 1), UtilsGlop.getPathByNumXml(27));

                            XMLFotos.traspasarImg();
                        }

                        // Clearing image mode makes later messages only update the last-read
                        // value.
                        UtilsApp.setImagen(false);
                        UtilsApp.getDialog().dismiss();

                    }
                    // Cleared after each complete message, so the next message starts from empty
                    // text.
                    todo = "";


                    // This reply is only logged; the loop keeps reading.
                    if (UtilsApp.getUltimoLeido().equals("[G_RESP=04]")) {
                        Log.e("SocketServerAsyncTask", "Tarea cancelada: Glop se ha cerrado.");
                    }


                }
                // Checked once per line, so cancellation takes effect only after readLine returns.
                if (isCancelled()) {
                    break;
                }

            }
            cargarFotosManual = false;
        } catch (IOException e) {
            e.printStackTrace();
            cargarFotosManual = false;
        } catch (Exception e) {
            e.printStackTrace();
            cargarFotosManual = false;
        } finally {
            if (clientSocket != null) {
                try {
                    clientSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        try {
            Log.d("SocketServerAsyncTask", "serverSocket.close();");
            // Closes the ServerSocket object held by UtilsApp, so any later accept on that same
            // object throws.
            if (serverSocket != null)
                serverSocket.close();
            Log.d("SocketServerAsyncTask", "FIN DE LA TAREA!!");
            cargarFotosManual = false;
            finalize();
        } catch (Throwable e) {
            Log.d("SocketServerAsyncTask", "ERROR EN FIN DE LA TAREA!!");
            e.printStackTrace();
        }


    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            Log.d("SocketServerAsyncTask", "onCancelled(): serverSocket.close");
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("SocketServerAsyncTask", "onCancelled(): " + e);
        }
    }
}

/*
 * Receives a single room layout sent as a serialized Salon in one UDP datagram on port 1234, keeps
 * it in the field s, and offers to apply it when the service is destroyed. onHandleIntent waits
 * for one datagram and deserializes it through a stream that only resolves classes accepted by
 * esClaseDeSalon, then closes the socket. Once the work is done and the service is destroyed,
 * onDestroy shows a dialog. Accepting it replaces the stored layout with the matching id and
 * rewrites the layout XML.
 */
package talnevo.com;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_simples.Salon;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class ServidorUDPEnvioDisenyo extends IntentService {

    // TAG para el log de eventos
    private static final String TAG = "SERVER_UDP_ENVIO";
    // Puerto de comunicación
    private int SERVERPORT = 1234;
    // Tamaño del paquete
    private static final int MAX_UDP_DATAGRAM_LEN = 40000;
    /**
     * Set only by a successful deserialization; while it is null, onDestroy shows nothing.
     */
    private Salon s;

    public ServidorUDPEnvioDisenyo() {
        super("ServidorUDPEnvioDisenyo");
        Log.d(TAG, "constructor");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Server creado");
    }

    /**
     * Manejo de paquetes recibidos en el puerto asignado por el Socket
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket(SERVERPORT);
            byte[] receiveData = new byte[MAX_UDP_DATAGRAM_LEN];
            DatagramPacket receivePacket = new DatagramPacket(receiveData, MAX_UDP_DATAGRAM_LEN);
            // Blocks until one datagram arrives; only this first one is read before the service
            // finishes.
            socket.receive(receivePacket);
            // The stream reads from the whole buffer, not just the received length; readObject
            // stops at the end of the object, so trailing zero bytes are never interpreted.
            ByteArrayInputStream data = new ByteArrayInputStream(receiveData);
            ObjectInputStream deser = new ObjectInputStream(data) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Every class descriptor in the stream is checked by name before it is loaded;
                    // any class outside the accepted packages ends deserialization with
                    // InvalidClassException.
                    if (!esClaseDeSalon(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Clase no admitida");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    // Dynamic proxy classes are refused in all cases.
                    throw new InvalidClassException("Proxy", "Clase no admitida");
                }
            };
            s = (Salon) deser.readObject();
            socket.close();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Accepts a class name or array descriptor whose package is exactly Salon's package, java.lang
     * or java.util; subpackages do not match. "[Ljava.lang.String;" strips to "java.lang.String"
     * and passes, "[I" is a primitive array and passes, and a name with no dot is refused.
     */
    private static boolean esClaseDeSalon(String nombre) {
        String clase = nombre;
        while (clase.startsWith("[")) {
            clase = clase.substring(1);
        }
        if (clase.length() != nombre.length()) {
            if (clase.length() == 1) {
                return true;
            }
            if (!clase.startsWith("L") || !clase.endsWith(";")) {
                return false;
            }
            clase = clase.substring(1, clase.length() - 1);
        }
        int punto = clase.lastIndexOf('.');
        if (punto < 0) {
            return false;
        }
        String paquete = clase.substring(0, punto);
        String nombreSalon = Salon.class.getName();
        String paqueteSalon = nombreSalon.substring(0, nombreSalon.lastIndexOf('.'));
        return paquete.equals(paqueteSalon) || paquete.equals("java.lang") || paquete.equals("java.util");
    }

    @Override
    public void onDestroy() { // In un modo o nell'altro il servizio viene terminato
        super.onDestroy();
        Log.d(TAG, "onDestroy Finalizado el servidorUDP");
        // No se recibió ningún salón
        if (s == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setTitle(getString(R.string.recibir_disenyo_salon) + " " + s.getDescripcion() + " ?");
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ArrayList<Salon> listaEntera = XMLsalones.readSalonesDisenyoXML();
                // The list is read twice so that one copy is scanned while the other takes the
                // replacement; every entry with the received id is replaced in the same position.
                ArrayList<Salon> listaCambiada = XMLsalones.readSalonesDisenyoXML();
                for (int i = 0; i < listaEntera.size(); i++) {
                    if (listaEntera.get(i).getIdSalon() == s.getIdSalon()) {
                        listaCambiada.set(i, s);
                    }
                }
                XMLsalones.writeSalonesDisenyoXML(listaCambiada, false);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}

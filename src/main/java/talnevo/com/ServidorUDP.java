/*
 * Runs as a sticky background service that listens for UDP text messages on a port derived from
 * the device's IPv4 address and reacts to two commands. onCreate computes the port from
 * getIpAddress before onHandleIntent binds a receiving socket to it and loops forever, while a
 * second, unbound socket sends replies. A "STA" message is answered with "OK" sent to the sender's
 * address. A "SERVIR_..." message raises a local notification about a table when notifications are
 * enabled and the waiter id matches this device's setting. Both sockets are closed in the finally
 * block once the loop is ended by an exception.
 */
package talnevo.com;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.clases_simples.DataBaseHelper;
import talnevo.com.clases_simples.Notificacion;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class ServidorUDP extends IntentService {
    // TAG para el log de eventos
    private static final String TAG = "LOG_SERVER_UDP";
    // Puerto de comunicación
    private int SERVERPORT = 4000;
    // Tamaño del paquete
    private static final int MAX_UDP_DATAGRAM_LEN = 1024;

    public ServidorUDP() {
        super("ServidorUDP");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String IP = getIpAddress();
        if (IP == null) {
            Log.e(TAG, "La ip es null");
            return;
        }
        Log.i(TAG, "Ip: " + IP);
        String[] parts = IP.split("\\."); // escape . or it will fail
        int lastSegment = Integer.parseInt(parts[3]);
        SERVERPORT =  10000 + lastSegment;
        if (SERVERPORT == 0) SERVERPORT = 4000;
        Log.d(TAG, "Server creado");
    }

    /**
     * Manejo de paquetes recibidos en el puerto asignado por el Socket
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A single buffer is reused for every datagram; anything beyond 1024 bytes in a message is
        // cut off.
        byte[] resultBuff = new byte[MAX_UDP_DATAGRAM_LEN];
        String IPbroadcast = "";
        try {
            IPbroadcast = UtilsNetwork.getDirServerSocket().toString().split(":")[0].substring(1, UtilsNetwork.getDirServerSocket().toString().split(":")[0].length());
        } catch (NullPointerException e) {
            Log.e(TAG, "Excepcion string vacio");
        }
        DatagramPacket resultPacket = new DatagramPacket(resultBuff, resultBuff.length);
        resultPacket.setPort(SERVERPORT);
        DatagramSocket dss = null;
        try {
            // The sending socket is not bound to a chosen port, so it gets a free local one and
            // does not compete with the receiving socket for SERVERPORT.
            dss = new DatagramSocket();
            dss.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        DatagramPacket datagramPacket = null;
        try {
            // The reply packet is built once and reused; its destination port is fixed at 10257
            // rather than taken from the sender, and its address is replaced before each send.
            datagramPacket = new DatagramPacket(new String("OK").getBytes(),
                    new String("OK").getBytes().length, InetAddress.getByName(IPbroadcast),
                    10257);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        DatagramSocket ds = null;
        try {
            // The receiving socket is bound to the port computed in onCreate; if binding fails,
            // the catch below logs it and the service returns without listening.
            ds = new DatagramSocket(SERVERPORT);
            ds.setBroadcast(true);
            // The loop has no exit of its own: it ends only when receive or another call throws,
            // which goes to the catch blocks and then the finally.
            while (true) {
                ds.receive(resultPacket);
                // Decodes only the bytes actually received, using the platform default charset, so
                // leftover data from a longer earlier datagram is ignored.
                String mensaje = new String(resultBuff, 0, resultPacket.getLength());
                Log.i(TAG, "Mensaje: " + mensaje);
                if (mensaje.equals("STA")) {
                    // enviar confirmacion
                    try {
                        if (dss != null) {
                            // The OK goes back to the address that asked.
                            datagramPacket.setAddress(resultPacket.getAddress());
                            dss.send(datagramPacket);
                            if (datagramPacket != null) {
                                Log.i(TAG, String.format("Enviado: %s -  %d", datagramPacket.getAddress().getHostAddress(), datagramPacket.getPort()));
                            } else {
                                Log.e(TAG, "error, ds es null ");
                            }
                        } else {
                            Log.e(TAG, "error, ds es null ");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error enviando paquete: " + e.getMessage(), e);
                    }
                } else if (mensaje.startsWith("SERVIR") && getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE)
                        .getBoolean("Notificaciones", false)) {
                    // This branch runs only when the app preference "Notificaciones" is true; a
                    // new database helper is created for each such message.
                    DataBaseHelper db = new DataBaseHelper(getApplicationContext());
                    String idMesa;
                    try {
                        // Fields are split on '_' with the table id at index 2, the waiter at 3
                        // and the room at 4, as in "SERVIR_x_12_3_5"; a message with fewer than
                        // three parts is logged as an already charged table and skipped.
                        idMesa = mensaje.split("_")[2];
                    } catch (Exception e) {
                        // Mesa ya pagada
                        Log.e(TAG, "notificacion mesa ya cobrada");
                        continue;
                    }
                    String idCamarero;
                    String idSalon;
                    // Missing waiter or room parts, or table and waiter ids that are not integers,
                    // skip the message here, so the parseInt calls further down cannot fail.
                    try {
                        idCamarero = mensaje.split("_")[3];
                        idSalon = mensaje.split("_")[4];
                        Integer.parseInt(idMesa);
                        Integer.parseInt(idCamarero);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "mensaje SERVIR mal formado: " + mensaje);
                        continue;
                    }
                    // Only the waiter stored under "Camarero" in the default preferences gets the
                    // notification, compared ignoring case; when that preference is unset,
                    // equalsIgnoreCase(null) is false and the message is skipped.
                    if (!idCamarero.equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Camarero", null))) {
                        Log.i(TAG, "camarero no coincide: " + (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Camarero", null)) + " - " + idCamarero);
                        continue;
                    }
                    String salon = db.getSalon(idSalon);
                    String nombreMesa = null;
                    // The "Barra" room has no table names, so its table is labeled "Barra" and the
                    // description below leaves out both table and room.
                    if (!salon.equalsIgnoreCase("Barra")) {
                        nombreMesa = db.getMesa(idMesa);
                    } else nombreMesa = "Barra";
                    // mostrar notificación
                    Notificacion nuevaNotificacion = new Notificacion();
                    nuevaNotificacion.setTipo(1);
                    nuevaNotificacion.setIdMesa(Integer.parseInt(idMesa));
                    nuevaNotificacion.setIdCamarero(Integer.parseInt(idCamarero));
                    nuevaNotificacion.setDescripcion(salon.equalsIgnoreCase("Barra") ? "¡Hay artículos en barra para servir!" : String.format("¡La mesa %s del salón %s tiene artículos para servir!", nombreMesa, salon));
                    nuevaNotificacion.notificar(getApplicationContext(), db);
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "SocketException: " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage(), e);
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (dss != null) {
                dss.close();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand (iniciando servicio)");
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    // Get del ip
    public static String getIpAddress() {
        // Returns the first non-loopback IPv4 address, as dotted text, in the order the interfaces
        // and their addresses are enumerated; it returns null when there is none or when the
        // interface list cannot be read.
        String ip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress();
                        Log.e(TAG, "IP address" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("Utils", e.toString());
        }
        return ip;
    }

    @Override
    public void onDestroy() { // In un modo o nell'altro il servizio viene terminato
        super.onDestroy();
        Log.d(TAG, "onDestroy Finalizado el servidorUDP");
    }

}

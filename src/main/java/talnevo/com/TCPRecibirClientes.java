/*
 * Background thread that fetches the customer list from a TCP server and saves it to the customers
 * XML. run connects and sends one JSON request line carrying order 2 and the wlan0 MAC address,
 * then reads one reply line into received. leerJsonDeClientes parses that line into Cliente
 * objects and writes them all at once. Failures are logged, and the socket is closed in the
 * finally block.
 */
package talnevo.com;

import android.util.Log;

import talnevo.com.android_xml.XMLClientes;
import talnevo.com.clases_simples.Cliente;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPRecibirClientes extends Thread {

    private final String TAG = "TCPClientes";
    private String ip;
    private int port;
    private Cliente cli;
    private String orden;
    // Recibe
    private String received;
    private ArrayList<Cliente> cliente;


    public TCPRecibirClientes(String ip, String port) {
        this.ip = ip;
        // A port that is not an integer throws NumberFormatException here, before the thread is
        // started.
        this.port = Integer.parseInt(port);
        orden = "2";
        cliente = new ArrayList<>();
    }

    @Override
    public void run() {
        // Starts as an unconnected socket so that the finally block has something to close even
        // when connecting fails.
        Socket s = new Socket();
        PrintWriter out;
        try {
            s = new Socket(ip, port);
            // The readLine below gives up after 30 seconds without data and throws, which the
            // outer catch logs.
            s.setSoTimeout(30000);
            BufferedReader in = null;
            out = new PrintWriter(s.getOutputStream(), true);
            // Envía la orden de pedir los clientes junto con la mac
            out.println("{\"orden\": " + orden + ", \"mac\": \"" + getMacAddress() + "\"}");
            // Mientras no mande nada espera ahí y recibe
            in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            // Only the first line is read, so the whole array must arrive on a single line.
            received = in.readLine();
            leerJsonDeClientes();
        } catch (Exception e) {
            Log.e(TAG, "C: Error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            //el cliente termina la conexión
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Lee el mensaje de clientes recibido que tiene el siguiente formato:
     * [{ "ID": "(IDcliente con formato String)","N": "(Nombre del cliente con formato String)"},
     * ...
     * {"ID": "(IDcliente con formato String)", "N": "(Nombre del cliente con formato String)" }]
     * y guarda los clientes leídos en el XML de clientes.
     */
    private void leerJsonDeClientes(){
        Log.d(TAG, "leyendoJSON");
        if (received == null){
            Log.e(TAG, "leerJsonDeClientes: Mensaje recibido es nulo");
            return;
        }
        if (received.equalsIgnoreCase("")){
            Log.e(TAG, "leerJsonDeClientes: La variable received no tiene texto, está vacía");
            return;
        }
        int idCliente;
        String nombreCliente;
        try {
            JSONArray jObject = new JSONArray(received);
            for (int i = 0; i < jObject.length(); i++) {
                JSONObject subObject = jObject.getJSONObject(i);
                idCliente = Integer.parseInt(subObject.getString("ID"));
                nombreCliente = devuelvoStringConTodoReemplazado(subObject.getString("N"));
                cli = new Cliente(idCliente,nombreCliente);
                cliente.add(cli);
            }
            // Written only after the loop, so a JSON error on any element means nothing is
            // written; a non-numeric ID throws NumberFormatException instead, which escapes to the
            // handler in run.
            XMLClientes.writeClientesXML(cliente);
        } catch (JSONException e) {
            Log.e(TAG, "leerJsonDeClientes: No se ha podido añadir el cliente");
            e.printStackTrace();
        }
    }

    private static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = intf.getHardwareAddress();

                    if (mac == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte is masked to 0-255 and written in lowercase hex without
                        // padding, so bytes 0x0A and 0x1B give "a:1b"; the trailing colon is
                        // removed below.
                        buf.append(Integer.toHexString(aMac & 0xFF) + ":");
                    }

                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
            Log.e("TCPClientes", "getMacAddress: " + ex.getMessage());
        }

        // Returns an empty string when there is no wlan0 interface, when it has no hardware
        // address, or when the lookup throws.
        return "";
    }

    private String devuelvoStringConTodoReemplazado (String cadenaAReemplazar){
        // Replacements run in the order written; the single-character pattern near the end comes
        // after the two-character patterns that begin with that same character, so moving it
        // earlier would stop those from matching. Single quotes are doubled.
        String devuelto = cadenaAReemplazar.replace("Ã§","ç")
                .replace("Ã¡","á")
                .replace("Ã³","ó")
                .replace("Ã©","é")
                .replace("Ã‘","Ñ")
                .replace("Ãº","ú")
                .replace("Ã±","ñ")
                .replace("Ã“","Ó")
                .replace("Ã‰","É")
                .replace("Ãš","Ú")
                .replace("'","''")
                .replace("Ã","í")
                .replace("Â´","´");
        return devuelto;
    }

}

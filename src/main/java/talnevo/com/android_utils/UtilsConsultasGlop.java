/*
 * Gateway between the Android terminal and the PC program. Each ordenGlop_ method turns a table,
 * line, payment or catalogue action into a numbered order or a [GET_XML=nn] request and hands back
 * the PC's text reply. Two paths carry the traffic. One is a SocketClient send followed by a busy
 * poll of UtilsApp's last-read text, as in escuchamosDeSocket and the marker loops, bounded by
 * LIMITE checks. The other is the SocketServicioDroid calls enviaOrden, enviaOrdenEsperaRespuesta
 * and obtieneXML, which need a service installed in UtilsApp the way CrearSockets does. In demo
 * mode many orders answer with fixed codes and skip the network; most catalogue replies are saved
 * to the SD card, and cargarTodaBD with cargarTodaBDArticulos reloads every family while sharing
 * progress fields, a family list and the article file writer.
 */
package talnevo.com.android_utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.example.usuario.pruebanaranjito3.ControladorNaranjito;
import com.example.usuario.pruebanaranjito3.TicketNaranjito;
import com.example.usuario.pruebanaranjito3.TicketNaranjito_Imp;
import com.example.usuario.pruebanaranjito3.TicketNaranjito_Lin;

import talnevo.com.ControladorAzulito;
import talnevo.com.ControladorItos;
import talnevo.com.HomeActivity;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.android_xml.XMLconfiguracion;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.android_xml.XMLformasPago;
import talnevo.com.android_xml.XMLlicencia;
import talnevo.com.android_xml.XMLnaranjito;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Configuracion;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.sockets.SocketClient;
import talnevo.com.sockets.SocketServerAsyncTask;
import talnevo.com.sockets.SocketServicioDroid;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Scanner;

public class UtilsConsultasGlop {

    private static final String TAG = "UTILS_CONSULTA_GLOP";
    /**
     * Taken from UtilsApp once, when the class is first loaded; every method here that needs a
     * Context (preferences, the Wi-Fi check, toasts, the local IP) uses this value.
     */
    static Context ctx = UtilsApp.getContext();
    public static ProgressDialog prog = null;
    static String res;
    /**
     * Running progress in percent shared by cargarTodaBD and cargarTodaBDArticulos: it grows by
     * one article's part at a time, is snapped to the family total after each family and goes back
     * to 0 when the load ends.
     */
    static double porcentajeDouble = 0;
    /**
     * Percent at which the family being loaded ends; cargarTodaBD raises it before loading the
     * family so the per-article updates can be kept below it.
     */
    static double porcentajeTotalDouble = 0;
    static double porcentajeArticulosEntero = 0;
    /**
     * Family id that pideOrden reads when its background work runs, to build its [GET_XML=02]
     * request.
     */
    private static int idFam;
    private static int[] arrayFamiliasPedidas = null;
    private static boolean activarNaranjito = false;
    /**
     * Upper bound on the checks made by every polling loop that waits for a reply in UtilsApp's
     * last-read text. The loops do not sleep, so this counts iterations, not time, and as a public
     * mutable field a change here alters every wait at once.
     */
    public static int LIMITE = 50000000;
    public static int caracteresQueHayEn139lineasDeTicket = 60000;
    private static int tiempoEspera = 2000000;
    /**
     * Shared instance for the members that need one: reconectar, the ConOK flag and the inner
     * Reconectask, which can only be created with an enclosing instance.
     */
    public static UtilsConsultasGlop UCG = new UtilsConsultasGlop();
    /**
     * Ids of families whose article descriptions are already in the article file;
     * cargarTodaBDArticulos checks and extends it, so each family's lines are written once per
     * load.
     */
    private static ArrayList<Integer> famPedidas = new ArrayList<Integer>();
    /**
     * Filled by ordenGlop_CobrarGlobalPay from the third comma field of a charge reply, the part
     * before ';' going to urlTbai and the part after it to textoTbai.
     */
    public static String urlTbai = "";
    public static String textoTbai = "";

    public static int getTiempoEspera() {
        return tiempoEspera;
    }

    public static void setTiempoEspera(int tiempoEspera) {
        UtilsConsultasGlop.tiempoEspera = tiempoEspera;
    }

    /**
     * Connects at once to the given host and port. Any UnknownHostException or IOException is
     * logged and becomes a null return, so callers must check for null before using the socket.
     */
    public static Socket createSocketClient(String direccionIPHost, int puertoLectura) {
        Socket socketFinal = null;
        try {
            Log.d(TAG, "createSocketClient() Socket client OK");
            socketFinal = new Socket(direccionIPHost, puertoLectura);
            socketFinal.setReuseAddress(true);
            socketFinal.setSendBufferSize(SocketClient.SIZE_BUFFER);
        } catch (UnknownHostException e) {
            socketFinal = null;
            Log.e(TAG, "createSocketClient() ¡¡ Error al conectar con el ServerSocket creado en el PC. !!");
            e.printStackTrace();
        } catch (IOException e) {
            socketFinal = null;
            Log.e(TAG, ".createSocketClient() ¡¡IOException Error al conectar con el ServerSocket creado en el PC. !!");
            e.printStackTrace();
        }
        return socketFinal;
    }

    /**
     * Binds a listening socket on the port. If the first bind fails, the server socket held in
     * UtilsApp is closed and the bind is tried once more, which frees the port when that older
     * socket still holds it; a second failure leaves the result null.
     */
    public static ServerSocket createSocketServer(int puertoLectura) {
        ServerSocket socketServidor = null;
        try {
            socketServidor = new ServerSocket(puertoLectura);
            socketServidor.setReuseAddress(true);

            Log.i(TAG, "ServerSocket de Android creado con puerto lectura: " + puertoLectura);
        } catch (IOException e) {
            Log.e(TAG, "Error al crear el ServerSocket en Android." + puertoLectura);
            e.printStackTrace();
            try {
                UtilsApp.getServerSocket().close();
                socketServidor = new ServerSocket(puertoLectura);
                socketServidor.setReuseAddress(true);
            } catch (IOException e1) {
                Log.e(TAG, "Error al crear el ServerSocket en Android por segunda vez." + puertoLectura);
                e1.printStackTrace();
            }

        }
        // The result is stored even when it is null after two failures, and a new listening task
        // is started either way, on the pool: it never ends, so on the serial executor it would
        // hold back every other task.
        UtilsApp.setServerSocket(socketServidor);
        SocketServerAsyncTask nuevoSocketServerAsyncTask = new SocketServerAsyncTask();
        UtilsApp.setTask(nuevoSocketServerAsyncTask);
        nuevoSocketServerAsyncTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        return socketServidor;
    }

    /**
     * In demo mode nothing is closed and true is returned. Otherwise the listening task is
     * cancelled with interruption and the service's client socket is closed; only an IOException
     * from that close makes the result false, while a missing task or socket is just logged.
     */
    public static boolean disconnect() {


        if(!UtilsApp.isVersionDemo()) {
            Log.i(TAG, " inicio del metodo: disconnect()");
            boolean desconectado = true;
            try {
                if (UtilsApp.getTask() != null) {
                    Log.i(TAG, "SocketServerAsyncTask has been cancelled? -> "
                            + UtilsApp.getTask().cancel(true));
                } else {
                    Log.e(TAG, "SocketServerAsyncTask is null.");
                }

                if (UtilsApp.getSocketServicio().getSocketClient() != null) {
                    Log.i(TAG, "ClientSocket has been closed.");
                    UtilsApp.getSocketServicio().getSocketClient().close();
                } else {
                    Log.e(TAG, "Disconnect(): ClientSocket is null.");
                }
            } catch (IOException e) {

                e.printStackTrace();
                Log.e(TAG, "disconnect():" + e);
                desconectado = false;
            }
            return desconectado;
        }
        return true;
    }

    /**
     * Outcome of the last reconnection, written on the main thread by Reconectask.onPostExecute;
     * starts as true.
     */
    private boolean ConOK = true;

    /**
     * Starts a background reconnection only when the listening server socket is closed. The task
     * runs asynchronously, so the flag returned is the value from before this call; the new
     * outcome reaches ConOK only when the task's onPostExecute runs.
     */
    public boolean reconectar() {
        if (UtilsApp.getServerSocket().isClosed()) {
            new Reconectask().executeOnExecutor(Reconectask.THREAD_POOL_EXECUTOR);
        }
        return ConOK;
    }

    /**
     * Text file with one line per article, rebuilt on each cargarTodaBD; fichero and pw are the
     * writer opened over it there, and cargarTodaBDArticulos writes its lines through pw.
     */
    static File ficheroBD = new File(UtilsGlop.SDcardPathTalneVo + "bdArticulos.txt");
    static FileWriter fichero = null;
    static PrintWriter pw = null;

    /**
     * Creates the socket service on Wi-Fi with a readable configuration. Otherwise the current one
     * is kept, or, when there is none yet, one with no PC: its orders get no reply ("").
     */
    public static void CrearSockets() {
        boolean isDiviceWifi = UtilsNetwork.isDeviceWifi(ctx);
        if (isDiviceWifi) {
            Log.i(TAG, "CrearSockets(): leemos datos conexion.");
            // The configuration is read again from its XML file on every call and stored in
            // UtilsApp before it is checked, so a changed host or port takes effect here.
            UtilsApp.setConfiguracion(XMLconfiguracion.getConfiguracionXML());
            if (null != UtilsApp.getConfiguracion()) {
                UtilsApp.setSocketServicio(new SocketServicioDroid(
                        UtilsApp.getConfiguracion().getDireccionIPHost(),
                        UtilsApp.getConfiguracion().getPuertoLectura()));
                Log.i(TAG, "CrearSockets(): Intentamos conectar.");
            } else {
                Log.e(TAG, "Configuración NO correcta.");
            }
        } else {
            Log.e(TAG, "Dispositivo NO conectado a wifi.");
        }
        if (UtilsApp.getSocketServicio() == null) {
            // Sin PC: las órdenes al PC terminan como sin conexión (respuesta vacía).
            UtilsApp.setSocketServicio(new SocketServicioDroid(null, 0));
        }
    }

    /**
     * Interprets the reply to the connect order 00. Null or empty means no connection. Any other
     * reply first stores the device's local IP as the initial address, then its first 11
     * characters decide: [G_RESP=00] marks the till open and returns true, taking the twelfth
     * character as the price-change permission ("[G_RESP=00]0" gives "0", a bare "[G_RESP=00]"
     * gives "1"); [G_RESP=05] marks the till closed and returns false; any other code returns
     * false and leaves the till flag as it was.
     */
    public static boolean ConectarConGlop(String respuesta) {
        boolean conectado = false;

        if (respuesta != null) {
            if (respuesta.equals("")) {
                Log.e(TAG, "ConectarConGlop: Conexión NO CONSEGUIDA. Algún error en la conexión (address in use, ...)");
            } else {

                UtilsApp.setDirIPinicial(UtilsNetwork.getIpAddress_Local(ctx));
                String codigo = respuesta.substring(0, 11);
                if (codigo.equals("[G_RESP=00]")) {
                    if (respuesta.length() > 11) {
                        Log.i(TAG, "ConectarConGlop: respuesta entera=OK " + respuesta);
                        String permiso = respuesta.substring(11, 12);
                        Log.i(TAG, "ConectarConGlop: permiso" + permiso);
                        UtilsApp.setPuedeModificarPrecio(permiso);
                    } else {
                        Log.i(TAG, "ConectarConGlop: respuesta entera=NULL");
                        UtilsApp.setPuedeModificarPrecio("1");
                    }
                    conectado = true;
                    UtilsApp.setCajaAbierta(true);
                    Log.i(TAG, "ConectarConGlop: Conexión conseguida.");
                } else {

                    if (codigo.equals("[G_RESP=05]")) {
                        Log.i(TAG, "ConectarConGlop: Conexión conseguida PERO Glop no tiene caja asignada.");
                        UtilsApp.setCajaAbierta(false);
                    }
                }
            }
        }
        return conectado;
    }

    /**
     * Sends order 00 with "deviceName;MAC;mode" and waits for the reply, which ConectarConGlop
     * interprets. The mode text comes from the selecModo and mostrarImagenesMovil preferences: 0
     * without images gives list mode, 0 with images vertical, 1 without images horizontal. Any
     * other pair, such as 1 with images, leaves the third field empty, as in "name;mac;".
     */
    public static String ordenGlop_Conectar() {
        Log.i(TAG, "ordenGlop_Conectar()");


        SharedPreferences prefs = ctx.getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        int modoTPV = prefs.getInt("selecModo", 0);
        boolean mostrarImagenes = prefs.getBoolean("mostrarImagenesMovil", false);

        String descripcionModo = "";
        if (modoTPV == 0 && !mostrarImagenes) {
            descripcionModo = "Modo lista";
        } else if (modoTPV == 0 && mostrarImagenes) {
        //Modo Imágenes Vertical
            descripcionModo = "Modo Imagenes Vertical";
        } else if (modoTPV == 1 && !mostrarImagenes) {
        //Modo Imágenes Horizontal
            descripcionModo = "Modo Imagenes Horizontal";
        }


        String mac = UtilsApp.getDeviceName()+ ";" +UtilsApp.getMacAddress(ctx)+";"+descripcionModo;
        String respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("00", mac, false);
        return respuesta;
    }

    /**
     * In demo mode five fixed table ids get "[G_RESP=03]" followed by a stored XML text and every
     * other id gets "[G_RESP=02]", with no network use. Otherwise the connect order is sent first,
     * and a reply containing [G_RESP=05] is returned as it is without asking for the table. The
     * table id is then sent as order 31 when HomeActivity.vieneTraspaso is set, else as order 01.
     */
    public static String ordenGlop_PedirMesa(Mesa mesa) {
        String pedirMesaEstado;
        if(UtilsApp.isVersionDemo()){
            switch (mesa.getIdMesa())
            {
                case 4:
                    pedirMesaEstado="[G_RESP=03]" + UtilsGlop.getXMLtoString(1305);
                    break;
                case 7:
                    pedirMesaEstado="[G_RESP=03]" + UtilsGlop.getXMLtoString(1309);
                    break;
                case 9:
                    pedirMesaEstado="[G_RESP=03]" + UtilsGlop.getXMLtoString(1308);
                    break;
                case 11:
                    pedirMesaEstado="[G_RESP=03]" + UtilsGlop.getXMLtoString(3608);
                    break;
                case 22:
                    pedirMesaEstado="[G_RESP=03]" + UtilsGlop.getXMLtoString(5555);
                    break;
                default:
                    pedirMesaEstado="[G_RESP=02]";
                    break;
            }
            return pedirMesaEstado;
        }
else{

        String respuestaCaja = ordenGlop_Conectar();
        System.out.println(respuestaCaja);
        if(respuestaCaja.contains("[G_RESP=05]")){
            return respuestaCaja;
        }
        if(HomeActivity.vieneTraspaso){
             return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("31", "" + mesa.getIdMesa(), false);
        }else {
            return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("01", "" + mesa.getIdMesa(), false);
        }
    }
    }

    /**
     * Sends order 02 with the ticket serialized to XML and the user id, then waits through
     * escuchamosDeSocket. Demo mode answers [G_RESP=00] at once; a failed send returns null.
     */
    public static String ordenGlop_AparcarMesaNueva(TB_Ticket mesaAparcada, int idUsuario) {
        if(UtilsApp.isVersionDemo()){
            return "[G_RESP=00]";
        }
else{
        if (SocketClient.sendOrderSocket("02", XMLtickets.writeTicketXMLtoString(mesaAparcada),
                idUsuario)) {
            Log.i(TAG, "Pedimos aparcaMesaNueva.");
            return escuchamosDeSocket();
        }
    }
    return null;
}

    /**
     * Same as the two-argument version, but the ticket's modification date is set to fechaInicio
     * first, even in demo mode, so the caller's ticket is changed even when nothing is sent.
     */
    public static String ordenGlop_AparcarMesaNueva(TB_Ticket mesaAparcada, int idUsuario, String fechaInicio) {
        mesaAparcada.setFechaModificacion(fechaInicio);
        if(UtilsApp.isVersionDemo()){
            return "[G_RESP=00]";
        }
    else{
        if (SocketClient.sendOrderSocket("02", XMLtickets.writeTicketXMLtoString(mesaAparcada),
                idUsuario)) {
            Log.i(TAG, "Pedimos aparcaMesaNueva.");
            return escuchamosDeSocket();
        }
    }
    return null;
}

    /**
     * Sends order 03 with the ticket XML. Only idUsuario 0 leads to a send; any other id returns
     * null without contacting the PC, as does a failed send. Demo mode returns [G_RESP=00] before
     * that check.
     */
    public static String ordenGlop_AparcarMesaModificada(TB_Ticket mesaAparcada, int idUsuario) {
        if(UtilsApp.isVersionDemo()){
            return "[G_RESP=00]";
        }
        else{
        if(idUsuario== 0) {
            if (SocketClient.sendOrderSocket("03", XMLtickets.writeTicketXMLtoString(mesaAparcada),
                    idUsuario)) {
                Log.i(TAG, "Pedimos aparcaMesaModificada.");
                return escuchamosDeSocket();
            }
        }
    }
    return null;
}

    /**
     * Sets the ticket's modification date before anything else, then follows the rules of the
     * two-argument version: demo answers [G_RESP=00], and a non-zero idUsuario or a failed send
     * gives null.
     */
    public static String ordenGlop_AparcarMesaModificada(TB_Ticket mesaAparcada, int idUsuario, String fechaModificacion) {
        mesaAparcada.setFechaModificacion(fechaModificacion);
        if(UtilsApp.isVersionDemo()){
            return "[G_RESP=00]";
        }else {
            if (idUsuario == 0) {
                if (SocketClient.sendOrderSocket("03", XMLtickets.writeTicketXMLtoString(mesaAparcada),
                        idUsuario)) {
                    Log.i(TAG, "Pedimos aparcaMesaModificada.");
                    return escuchamosDeSocket();
                }
            }
        }
        return null;
    }

    public static String ordenGlop_Reenviar(int idMesa, int idLinea) {
        if(UtilsApp.isVersionDemo()) {
            return "[G_RESP=00]";
        }else {
            if (SocketClient.sendOrderSocket("04", idMesa + "," + idLinea, 0)) {
                Log.i(TAG, "Pedimos reenviar.");
                return escuchamosDeSocket();
            }
            return null;
        }
    }

    /**
     * Goes through the socket service and has no demo branch, unlike the two-argument version. The
     * payload is "idMesa,idLinea|fechaInicial-idEmpleado", e.g. "5,3|D-7" for date text D and
     * employee 7.
     */
    public static String ordenGlop_Reenviar(int idMesa, int idLinea, String fechaInicial, int idEmpleado) {
        Log.i(TAG, "ordenGlop_Reenviar()");
        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("04", idMesa + "," + idLinea + "|" + fechaInicial + "-" + idEmpleado, false);
    }

    /**
     * Order 05 with "idMesa,idLinea,idEmpleado"; demo answers [G_RESP=00] and a failed send
     * returns null.
     */
    public static String ordenGlop_Eliminar(int idMesa, int idLinea, int idEmpleado) {
        if(UtilsApp.isVersionDemo()){
            return "[G_RESP=00]";
        }
        else {
            if (SocketClient.sendOrderSocket("05", idMesa + "," + idLinea + "," + idEmpleado, 0)) {
                Log.i(TAG, "Pedimos eliminar.");
                return escuchamosDeSocket();
            }
        }
        return null;
    }
    /**
     * Adds "|fechaInicial-idIusuario" to the order 05 payload and waits through the socket
     * service; there is no demo shortcut here.
     */
    public static String ordenGlop_Eliminar(int idMesa, int idLinea, int idEmpleado, String fechaInicial, int idIusuario) {
        Log.i(TAG, "ordenGlop_Eliminar()");
        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("05", idMesa + "," + idLinea + "," + idEmpleado + "|" + fechaInicial + "-" + idIusuario, false);
    }

    /**
     * Order 06 with "idMesa,idImpresionDestino". The user id, the initial IP stored by
     * ConectarConGlop and the read port from the configuration file go to sendOrderSocket as
     * separate arguments; when that file cannot be read, the address and port are passed as empty
     * strings.
     */
    public static String ordenGlop_Imprimir(int idMesa, int idImpresionDestino, int idUsuario) {
        if(UtilsApp.isVersionDemo()) {
            return "[G_RESP=00]";
        }else {

            String dir = "", pLect = "", pEsc = "";
            Configuracion config = XMLconfiguracion.getConfiguracionXML();
            if (config != null) {
                dir = UtilsApp.getDirIPinicial();
                pLect = String.valueOf(config.getPuertoLectura());
                pEsc = String.valueOf(config.getPuertoEscritura());
            }
            if (SocketClient.sendOrderSocket("06", idMesa + "," + idImpresionDestino, 0, idUsuario, dir, pLect)) {
                Log.i(TAG, "Pedimos impresión directa.");
                return escuchamosDeSocket();
            }
            return null;
        }
    }

    /**
     * Builds "idMesa,idImpresionDestino,idEmpleado,host,port|fechaInicial-idTerminal", with host
     * and port taken from the current socket service, and waits for the reply; no demo branch.
     */
    public static String ordenGlop_Imprimir(int idMesa, int idImpresionDestino, int idEmpleado, String fechaInicial, int idTerminal) {
        Log.i(TAG, "ordenGlop_Imprimir() inicio del método");

        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("06", idMesa + "," + idImpresionDestino + "," + idEmpleado + "," +
                UtilsApp.getSocketServicio().getHostName() + "," + UtilsApp.getSocketServicio().getPortNumber()
                + "|" + fechaInicial + "-" + idTerminal, false);
    }

    /**
     * Same order 06 and payload layout as the five-argument ordenGlop_Imprimir, with idTicketReal
     * in the second field, but sent with enviaOrden instead of enviaOrdenEsperaRespuesta; whatever
     * enviaOrden returns is passed back unchanged.
     */
    public static String ordenGlop_ImprimirGlobalPay(int idMesa, int idTicketReal, int idEmpleado, String fechaInicial, int idTerminal) {
        Log.i(TAG, "ordenGlop_ImprimirGlobalPay() inicio del método");


        return UtilsApp.getSocketServicio().enviaOrden("06", idMesa + "," + idTicketReal + "," + idEmpleado + "," +
                UtilsApp.getSocketServicio().getHostName() + "," + UtilsApp.getSocketServicio().getPortNumber()
                + "|" + fechaInicial + "-" + idTerminal, false);
    }

    /**
     * Order 07 with "idMesa,idTicketReal,formaPago,idEmpleado,idCliente". idTerminal, the initial
     * IP and the configured read port go to sendOrderSocket as separate arguments, with an empty
     * address and port if the configuration cannot be read. Demo returns [G_RESP=00]; a failed
     * send returns null.
     */
    public static String ordenGlop_Cobrar(final int idMesa, final int idTicketReal, final String formaPago, final int idEmpleado, final int idCliente, int idTerminal) {
        if(UtilsApp.isVersionDemo()) {
            return "[G_RESP=00]";
        }else {
            /*Conexión a Glop*/
            String dir = "", pLect = "", pEsc = "";
            Configuracion config = XMLconfiguracion.getConfiguracionXML();
            if (config != null) {
                dir = UtilsApp.getDirIPinicial();
                pLect = String.valueOf(config.getPuertoLectura());
                pEsc = String.valueOf(config.getPuertoEscritura());
            }
            if (SocketClient.sendOrderSocket("07", idMesa
                    + "," + idTicketReal
                    + "," + formaPago
                    + "," + idEmpleado
                    + "," + idCliente, 0, idTerminal, dir, pLect)) {
                Log.i(TAG, "Pedimos cobrar.");
                return escuchamosDeSocket();
            }

            return null;
        }
    }

    /**
     * Charge without the extra data: it delegates with an empty aDatosTbai, so no order 24 is sent
     * and only the charge and the reply parsing of ordenGlop_CobrarGlobalPay run.
     */
    public static String ordenGlop_Cobrar(final int idMesa, final int idTicketReal, final String formaPago, final int idEmpleado, final int idCliente, int idTerminal, String textoImpresion, int imprimir) {
        return ordenGlop_CobrarGlobalPay(idMesa,idTicketReal,formaPago,idEmpleado, idCliente,idTerminal,textoImpresion,imprimir,"");
    }

    /**
     * Sends the charge as order 07 through the socket service and reads the document number out of
     * the reply into numDocumento of ControladorNaranjito, ControladorAzulito and ControladorItos.
     * Non-empty aDatosTbai is first sent on its own as order 24 with payload "idMesa$data",
     * without waiting for an answer. There is no demo branch here.
     */
    public static String ordenGlop_CobrarGlobalPay(final int idMesa, final int idTicketReal, final String formaPago, final int idEmpleado, final int idCliente, int idTerminal, String textoImpresion, int imprimir, String aDatosTbai) {
        String respuesta = "";

        Log.i(TAG, "ordenGlop_Cobrar() inicio del método");

        // When the data holds ":{", it is cut to start there and then loses its first and last
        // characters. Example: {"k":{"a":1}} becomes :{"a":1}} and then {"a":1}. Text without ":{"
        // is sent unchanged.
        if (aDatosTbai.length() > 0){
            if (aDatosTbai.contains(":{")){
                aDatosTbai = aDatosTbai.substring(aDatosTbai.indexOf(":{"));
                int fin = aDatosTbai.length();
                aDatosTbai = aDatosTbai.substring(1, fin-1);
            }
        }
        else{
            aDatosTbai = "";
        }

        if (aDatosTbai.length() > 0) {
            UtilsApp.getSocketServicio().enviaOrden("24", idMesa + "$" + aDatosTbai, false);
        }
        // Terminal 0 is sent when isDojo() is true and the impresion_dojo_activo preference is
        // off, or whenever isHonei() is true; && binds before ||, so isHonei() alone is enough.
        if (XMLformasPago.getFormaPagoByDescripcion(formaPago).isDojo()
                && !UtilsGlop.prefs.getBoolean("impresion_dojo_activo", false)
                || XMLformasPago.getFormaPagoByDescripcion(formaPago).isHonei()) {
            idTerminal = 0;
        }

        // Payload:
        // "idMesa,idTicketReal,formaPago,idEmpleado,idCliente,idTerminal,0,host,port|textoImpresion-imprimir",
        // with host and port taken from the socket service.
        respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("07", idMesa
                + "," + idTicketReal
                + "," + formaPago
                + "," + idEmpleado
                + "," + idCliente
                + "," + idTerminal
                + ",0"
                + "," + UtilsApp.getSocketServicio().getHostName() + "," + UtilsApp.getSocketServicio().getPortNumber()
                + "|" + textoImpresion + "-" + imprimir, false);

        try {
            // Cleared before parsing so that a reply without a third field leaves no values from
            // an earlier charge.
            urlTbai = "";
            textoTbai = "";
            // The ticket for the device's printer (device flag 1) holds the document number in <numero>.
            if (respuesta.contains("xml version="))
                ControladorNaranjito.numDocumento = ControladorAzulito.numDocumento = ControladorItos.numDocumento = Integer.parseInt(XMLnaranjito.convertStringToTicket(respuesta).getIdTicketFactura());
            // The comma fields decide the document number. A single field is the number itself;
            // with two or three fields the first is used when above 0, else the second, so "0,57"
            // gives 57 and "12,57" gives 12. String.split drops trailing empty fields, so "12,57,"
            // counts as two fields.
            String[] partes = respuesta.split(",");
            if (partes.length == 1){
                ControladorNaranjito.numDocumento = Integer.parseInt(partes[0]);
                ControladorAzulito.numDocumento = Integer.parseInt(partes[0]);
                ControladorItos.numDocumento = Integer.parseInt(partes[0]);
            } else if (partes.length == 2){
                if (Integer.parseInt(partes[0]) > 0){
                    ControladorNaranjito.numDocumento = Integer.parseInt(partes[0]);
                    ControladorAzulito.numDocumento = Integer.parseInt(partes[0]);
                    ControladorItos.numDocumento = Integer.parseInt(partes[0]);
                }else{
                    ControladorNaranjito.numDocumento = Integer.parseInt(partes[1]);
                    ControladorAzulito.numDocumento = Integer.parseInt(partes[1]);
                    ControladorItos.numDocumento = Integer.parseInt(partes[1]);
                }
            } else if (partes.length == 3) {
                // A third field other than ";" is split on ';' into urlTbai and textoTbai, so
                // "0,57,U;T" gives U, T and document 57. Without a ';' only urlTbai is set:
                // reading st[1] throws, and the inner catch leaves textoTbai empty.
                if (partes[2].length() > 0) {
                    if (!partes[2].equals(";")) {
                        urlTbai = partes[2];
                        String[] st = urlTbai.split(";");
                        urlTbai = st[0];
                        try {
                            textoTbai = st[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (Integer.parseInt(partes[0]) > 0) {
                    ControladorNaranjito.numDocumento = Integer.parseInt(partes[0]);
                    ControladorAzulito.numDocumento = Integer.parseInt(partes[0]);
                    ControladorItos.numDocumento = Integer.parseInt(partes[0]);
                } else {
                    ControladorNaranjito.numDocumento = Integer.parseInt(partes[1]);
                    ControladorAzulito.numDocumento = Integer.parseInt(partes[1]);
                    ControladorItos.numDocumento = Integer.parseInt(partes[1]);
                }
            } else if (!respuesta.contains("xml version=")) {
                // More than three fields returns an empty string, not the raw reply; the ticket for
                // the device's printer (device flag 1) is returned whole.
                return "";
            }
        } catch (Exception e) {
            // Any exception in the parsing, such as a non-numeric single field, ends up here. A
            // reply containing G_RESP=10 is then returned as "ok" and any other is returned as
            // received; the numDocumento fields keep whatever was set before the failure.
            if (respuesta.contains("G_RESP=10")) {
                respuesta = "ok";
            }
        }

        return respuesta;
    }

    /**
     * Order 08 with "origen,destino,empleado,terminal,cliente". Demo answers [G_RESP=06] rather
     * than [G_RESP=00], and a failed send returns null.
     */
    public static String ordenGlop_TraspasarMesa(int idMesaOrigen, int idMesaDestino, int idEmpleado, int idTerminal, int idCliente) {
        if(UtilsApp.isVersionDemo()) {
            return "[G_RESP=06]";
        }

        else {
            if (SocketClient.sendOrderSocket("08", idMesaOrigen + "," + idMesaDestino + "," + idEmpleado + "," + idTerminal + "," + idCliente, 0)) {
                Log.i(TAG, "Pedimos traspasarMesa.");
                return escuchamosDeSocket();

            }
            return null;
        }
    }

    /**
     * Adds "|fechaTraspaso-idMesaDestino" to the order 08 payload and waits through the socket
     * service; no demo branch.
     */
    public static String ordenGlop_TraspasarMesa(int idMesaOrigen, int idMesaDestino, int idEmpleado, int idTerminal, int idCliente, String fechaTraspaso) {
        Log.i(TAG, "ordenGlop_TraspasarMesa() inicio del método");

        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("08", idMesaOrigen + "," + idMesaDestino + "," + idEmpleado + "," + idTerminal + "," + idCliente + "|" + fechaTraspaso + "-" + idMesaDestino, false);
    }
    /**
     * Order 09 moves part of a line. importe and unidades are appended with float-to-string
     * conversion, so 2 units become "2.0". Demo answers [G_RESP=06]; a failed send returns null.
     */
    public static String ordenGlop_TraspasarLinea(int idMesaOrigen, int idMesaDestino, int idUsuario, int idTerminal, int idCliente, float importe, float unidades) {
        if(UtilsApp.isVersionDemo()){
            return "[G_RESP=06]";
        }
        else {
            if (SocketClient.sendOrderSocket("09", idMesaOrigen + "," + idMesaDestino + "," + idUsuario + "," + idTerminal + "," + idCliente + "," + importe + "," + unidades, 0)) {
                Log.i(TAG, "Pedimos traspasarLinea.");
                return escuchamosDeSocket();
            }
            return null;
        }
    }

    /**
     * The order 09 payload plus "|txt-id_mesaDestino", sent through the socket service without a
     * demo branch.
     */
    public static String ordenGlop_TraspasarLinea(int idMesaOrigen, int idMesaDestino, int idUsuario, int idTerminal, int idCliente, float importe, float unidades, String txt, int id_mesaDestino) {
        Log.i(TAG, "ordenGlop_TraspasarLinea() inicio del método");
        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("09", idMesaOrigen + "," + idMesaDestino + "," + idUsuario + "," + idTerminal + "," + idCliente + "," + importe + "," + unidades + "|" + txt + "-" + id_mesaDestino, false);
    }

    /**
     * Order 10 with the table id alone; the reply from enviaOrdenEsperaRespuesta is returned as it
     * is.
     */
    public static String ordenGlop_DesbloquearMesa(int idMesa) {
        Log.i(TAG, "ordenGlop_desbloquearMesa()");
        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("10", String.valueOf(idMesa), false);
    }


    //LINEA

    public static String ordenGlop_ImprimirLinea(int idTicket, float unidades) {
        // Order 11 with "idTicket,unidades", sent by SocketClient and answered through
        // escuchamosDeSocket; demo returns [G_RESP=00] and a failed send returns null.
        if(UtilsApp.isVersionDemo()) {
            return "[G_RESP=00]";
        }else {
            if (SocketClient.sendOrderSocket("11", idTicket + "," + unidades, 0)) {
                Log.i(TAG, "Pedimos Imprimir Línea: " + idTicket + ", Unidades: " + unidades);
                return escuchamosDeSocket();
            }
            return null;
        }
    }

    /**
     * Same order 11 with "|txt-id_mesaDestino" appended. Unlike the other overloads that add such
     * a suffix, it still uses sendOrderSocket and escuchamosDeSocket and keeps the demo shortcut.
     */
    public static String ordenGlop_ImprimirLinea(int idTicket, float unidades, String txt, int id_mesaDestino) {
        if(UtilsApp.isVersionDemo()) {
            return "[G_RESP=00]";
        }else {
            if (SocketClient.sendOrderSocket("11", idTicket + "," + unidades + "|" + txt + "-" + id_mesaDestino, 0)) {
                Log.i(TAG, "Pedimos Imprimir Línea: " + idTicket + ", Unidades: " + unidades + ", fecha modificacion: " + txt + ", idMesa: " + id_mesaDestino);
                return escuchamosDeSocket();
            }
            return null;
        }
    }

    /**
     * Order 12 with "idTicket,unidades,idUsuario"; demo answers [G_RESP=00] and a failed send
     * returns null.
     */
    public static String ordenGlop_AnularLinea(int idTicket, float unidades, int idUsuario) {
        if(UtilsApp.isVersionDemo()) {
            return "[G_RESP=00]";
        }else {
            if (SocketClient.sendOrderSocket("12", idTicket + "," + unidades + "," + idUsuario, 0)) {
                Log.i(TAG, "Pedimos Anular Línea: " + idTicket + ", Unidades: " + unidades + ", Empleado: " + idUsuario);
                return escuchamosDeSocket();
            }
            return null;
        }
    }

    /**
     * The order 12 payload plus "|txt-id_mesaDestino", through the socket service and without a
     * demo branch.
     */
    public static String ordenGlop_AnularLinea(int idTicket, float unidades, int idUsuario, String txt, int id_mesaDestino) {
        Log.i(TAG, "ordenGlop_AnularLinea() inicio del método");

        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("12", idTicket + "," + unidades + "," + idUsuario + "|" + txt + "-" + id_mesaDestino, false);
    }


    /**
     * Order 13 with "idLineaMesa,idGrupoCocinaNuevo"; there is no demo branch, and the socket
     * service's reply is returned.
     */
    public static String ordenGlop_CambiarGrupoCocina(int idLineaMesa, int idGrupoCocinaNuevo) {
        Log.i(TAG, "ordenGlop_CambiarGrupoCocina() inicio del método");
        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("13", idLineaMesa + "," + idGrupoCocinaNuevo, false);
    }

    /**
     * Order 15 with "idMesa,nombreContacto,idEmpleado" is sent with enviaOrden; nothing is
     * returned, so the caller gets no reply to check.
     */
    public static void ordenGlop_CambiarCliente(int idMesa, String nombreContacto, int idEmpleado) {
        Log.d(TAG, "Inicio del método para cambiar el cliente");
        UtilsApp.getSocketServicio().enviaOrden("15", idMesa + "," + nombreContacto + "," + idEmpleado, false);
    }

    /**
     * The order 13 payload plus "|txt-id_mesaDestino", with the reply from the socket service
     * returned.
     */
    public static String ordenGlop_CambiarGrupoCocina(int idLineaMesa, int idGrupoCocinaNuevo, String txt, int id_mesaDestino) {
        Log.i(TAG, "ordenGlop_CambiarGrupoCocina() inicio del método");
        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("13", idLineaMesa + "," + idGrupoCocinaNuevo + "|" + txt + "-" + id_mesaDestino, false);
    }

    /**
     * Rebuilds the article file and the stored catalogue family by family while moving the
     * progress dialog toward 100. It fetches requests 25 and 05 first, then each family's articles
     * or sub-families, then reads the file back to read the articles of every listed family again
     * through XMLarticulosTPV. progres may be null, in which case only the dialog updates are
     * skipped.
     */
    public boolean cargarTodaBD(ProgressDialog progres) {
        ArrayList<FamiliaTPV> lstFamilias = XMLfamiliasTPV.readFamiliasTpvXML();

        if (ficheroBD.exists()) {
            ficheroBD.delete();
        }
        // The file starts empty, so every family is written again (also on a second reload).
        famPedidas.clear();
        try {
            // The writer appends to a freshly created empty file; if opening it fails, the error
            // is only logged and the load goes on.
            ficheroBD.createNewFile();
            fichero = new FileWriter(ficheroBD, true);
            pw = new PrintWriter(fichero);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // The count is taken from the description list while the loop indexes lstFamilias, so that
        // list must be at least as long. Each family gets an equal share: 4 families give 25
        // percent each. With no families the share is infinite, but the loop body never runs.
        int tamFamilias = XMLfamiliasTPV.getDescripcionFamilias(lstFamilias).size();
        double porcentajeFijo = (100.0 / (double) tamFamilias);
        porcentajeTotalDouble = 0;
        // Each of these requests is repeated until obtieneXML returns non-null, with no cap on
        // attempts, so the load waits here for as long as the PC does not answer. Requests 25 and
        // 05 are done before any family is walked.
        do {
            Log.d(TAG, "cargarTodaBD: Lanza reconectar 1");
        } while (UtilsApp.getSocketServicio().obtieneXML("[GET_XML=25]")==null);
        do {
            Log.d(TAG, "cargarTodaBD: Lanza reconectar 2");
        } while (UtilsApp.getSocketServicio().obtieneXML("[GET_XML=05]")==null);

        for (int i = 0; i < tamFamilias; i++) {
            // The running total is raised before the family is loaded, so it marks where this
            // family's progress ends and acts as the cap for the article updates made inside it.
            porcentajeTotalDouble += porcentajeFijo;
            int idFamilia = lstFamilias.get(i).getIdFamiliaTPV();

            Log.i(TAG, " .cargarTodaBD() indice i: " + Integer.toString(i)
                    + " ID FAMILIA: " + Integer.toString(idFamilia)
                    + " % fijo: " + Double.toString(porcentajeFijo)
                    + " %total: " + Double.toString(porcentajeTotalDouble));

            ArrayList<Integer> famPedidas = new ArrayList<Integer>();
            famPedidas.add(idFamilia);
            boolean esPersonalizado = lstFamilias.get(i).getEs_personalizado();
            // Families flagged as personalised get no articles requested, but they still move the
            // progress by their share.
            if (!esPersonalizado) {
                boolean esSuperFamilia = lstFamilias.get(i).isEs_superFamilia();
                // A super-family is fetched with request 24. Its sub-families, read back from the
                // stored XML by parent id, are each loaded with the whole family share, and the
                // per-article cap keeps the bar from passing this family's end point.
                if (esSuperFamilia) {
                    int idFamiliaPadre = idFamilia;

                    do {
                        Log.d(TAG, "cargarTodaBD: Lanza reconectar 3");
                    } while (UtilsApp.getSocketServicio().obtieneXML("[GET_XML=24]" + idFamilia)==null);

                    ArrayList<FamiliaTPV> arFamiliaTPV= XMLfamiliasTPV.readSuperFamiliasTpvXMLbyID_Final(idFamiliaPadre);
                    int tam=arFamiliaTPV.size();

                    for (int j1 = 0; j1 < tam; j1++) {
                        cargarTodaBDArticulos(arFamiliaTPV.get(j1).getIdFamiliaTPV(), famPedidas, porcentajeFijo, progres);
                    }
                } else {
                    //Pedimos los articulos de la familia
                    do {
                        Log.d(TAG, "cargarTodaBD: Lanza reconectar 4");
                    } while (UtilsApp.getSocketServicio().obtieneXML("[GET_XML=02]" + idFamilia)==null);

                    cargarTodaBDArticulos(idFamilia, famPedidas, porcentajeFijo, progres);
                }
            }

            // Snapping to the family total drops any overshoot or rounding left by the article
            // steps, so the next family starts from its exact point; the int cast truncates, so
            // 33.33 shows as 33.
            porcentajeDouble = porcentajeTotalDouble;
            if (progres != null) progres.setProgress((int) porcentajeDouble);
        }
        // Reset so that a later load starts from zero.
        porcentajeDouble = 0;
        try {
            if (fichero != null) fichero.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reading the file back rebuilds the set of families that were written. Duplicate ids
            // collapse in the HashSet, whose iteration order is not the file order.
            File archivoFinal = new File(UtilsGlop.SDcardPathTalneVo + "bdArticulos.txt");
            Scanner sc = new Scanner(archivoFinal);
            ArrayList<String> lineas = new ArrayList<String>();
            ArrayList<ArticuloTPV> arraySQLite = new ArrayList<>();
            int i = 0;
            // Cada linea termina en "¿" seguido del id de familia
            while (sc.hasNextLine()) {
                String linea = sc.nextLine();
                // "Cafe ¿12" gives "12". A line without '¿' gives the whole line, and a
                // non-numeric id makes parseInt throw below; the outer catch then stops the
                // families not yet read.
                int n = linea.lastIndexOf('¿');
                String id = linea.substring(n + 1);
                lineas.add(id);
            }
            sc.close();

            HashSet<String> hashSet = new HashSet<String>(lineas);
            lineas.clear();
            lineas.addAll(hashSet);
            int tam = lineas.size();
            for (i = 0; i < tam; i++) {
                XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(Integer.parseInt(lineas.get(i)));
            }
            lineas.clear();

            tam = arraySQLite.size();
            for (i = 0; i < tam; i++) {
                XMLarticulosFormatos.readArticulosFormatosXML_Final(arraySQLite.get(i).getIdArticuloTPV());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads one family's articles from the stored XML, reads each article's formats, moves the
     * shared progress and writes each description to the article file once per load. It must run
     * after cargarTodaBD has opened pw and raised porcentajeTotalDouble for the current family.
     */
    public static void cargarTodaBDArticulos(int idFamilia, ArrayList<Integer> famPedidas, double porcentajeFijo, ProgressDialog progres) {

        ArrayList<ArticuloTPV> arrArticulo =
                XMLarticulosTPV.getArticulosTpvXMLbyIDfamilia_Final(idFamilia);
        int tamfinalArticulos = XMLarticulosTPV.getDescripcionArticulos(arrArticulo, idFamilia).size();

        // Each article gets an equal part of the family share, so a 25 percent family with 5
        // articles moves 5 per article. With no articles the part is infinite, but no step is
        // taken.
        double porcentajeFijoArticulo = (porcentajeFijo / (double) tamfinalArticulos);

        // Se consulta la lista global de familias ya pedidas, no la recibida
        int yaPedida = 0; //El false pq no esta ya pedida
        // Linear search; setting a to the size ends the loop at the first match.
        for (int a = 0; a < UtilsConsultasGlop.famPedidas.size(); a++) {
            if (UtilsConsultasGlop.famPedidas.get(a).intValue() == idFamilia) {
                yaPedida = 1;
                a = UtilsConsultasGlop.famPedidas.size();
            }
        }
        // The family is recorded before its articles are written, so a second call for the same id
        // in the same load writes nothing to the file.
        if (yaPedida == 0) {
            Log.i(TAG, "Familia añadida: " + idFamilia);
            UtilsConsultasGlop.famPedidas.add(idFamilia);
        }
        for (int x = 0; x < tamfinalArticulos; x++) {
            porcentajeDouble += porcentajeFijoArticulo;
            Log.i(TAG, "Porcentaje entero: " + Double.toString(porcentajeTotalDouble) + "  Porcentaje real total:" + Double.toString(porcentajeDouble) +
                    " porcentaje articulo: " + Double.toString((double) porcentajeFijoArticulo) + " porcentaje familia: " + Double.toString(porcentajeFijo));
            if (progres != null) {
                // Updates stay strictly below the family's end point. In a super-family, where
                // each sub-family adds a whole family share, the excess is not shown, and
                // cargarTodaBD resets the value afterwards.
                if (porcentajeDouble <  porcentajeTotalDouble) {

                    progres.setProgress((int) porcentajeDouble);

                }
            }
            // Formats are read for every article, whether or not its family's lines were already
            // written.
            XMLarticulosFormatos.readArticulosFormatosXML(arrArticulo.get(x).getIdArticuloTPV());
            if (yaPedida == 0) {
                String descripcion = arrArticulo.get(x).getDescripcion().toString();
                try {
                    // The line format is "description ¿familyId", which cargarTodaBD parses back
                    // from the last '¿'.
                    pw.println(descripcion + " ¿" + idFamilia);
                    Log.i(TAG, "FICHERO: j:" + x + " articulo " + descripcion + " ID FAM: " + idFamilia);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Request 01 plus the article id, through obtieneXML. The reply is stored on the SD card only
     * when it is non-null and contains "xml"; otherwise a toast is shown, and the reply, possibly
     * null, is still returned.
     */
    public static String ordenGlop_ArticulosFormatosByIdArticulo(int idArticulo) {
        Log.i(TAG, "ordenGlop_ArticulosFormatosByIdArticulo() inicio del método");
        String respuesta = null;
        String pedir= "[GET_XML=01]" + idArticulo;
        respuesta = UtilsApp.getSocketServicio().obtieneXML(pedir);
        Log.d(TAG, "ordenGlop_ArticulosFormatosByIdArticulo: Respuesta de enviar la orden "+pedir+": " +respuesta);

        if (respuesta != null && respuesta.contains("xml")) {
            UtilsGlop.saveRequestAsFileInSD(pedir, respuesta);
        } else {
            // Background tasks also ask for formats, so the toast is shown on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(ctx, "La respuesta que se va a guardar no es xml", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return respuesta;
    }

    /**
     * Request 02 plus the family id; the reply is saved to the SD card as received, even when
     * null, and then returned.
     */
    public static String ordenGlop_ArticulosTpvByIdFamilia(int idFamiliaTpv) {
            Log.i(TAG, "ordenGlop_ArticulosTpvByIdFamilia() inicio del método");
            String pedir="[GET_XML=02]" + idFamiliaTpv;
            String respuesta = UtilsApp.getSocketServicio().obtieneXML(pedir);
            UtilsGlop.saveRequestAsFileInSD(pedir, respuesta);


            return respuesta;
}

    /**
     * Request 03 with "idArticulo,descripcion" appended; it is saved and returned like the other
     * direct obtieneXML requests.
     */
    public static String ordenGlop_ComposicionMenuByIdArticuloMenu(int idArticulo, String descripcion) {
        Log.i(TAG, "ordenGlop_ComposicionMenuByIdArticuloMenu() inicio del método");
        String pedir="[GET_XML=03]" + idArticulo + "," + descripcion;
        String respuesta= UtilsApp.getSocketServicio().obtieneXML(pedir);
        UtilsGlop.saveRequestAsFileInSD(pedir, respuesta);
        return respuesta;
    }

    /**
     * Sends request 04 through SocketClient, then spins on UtilsApp's last-read text until
     * characters 22 and 23 read "B4" or LIMITE checks have passed. On a timeout the last text
     * read, possibly empty, is still cleared, saved and returned. null comes back only when the
     * request cannot be sent.
     */
    public static String recibeEmpleados() {
        Log.d(TAG, "recibeEmpleados: Inicio del método");
        if (SocketClient.getXmlSocket("[GET_XML=04]")) {
            Log.i(TAG, "Pedimos empleados.");
            String aux = "";
            String respuesta = "";
            int i = 0;
            while (!(aux.equals("B4")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                // Shorter texts are skipped so that substring cannot go past the end.
                if (respuesta.length() >= 24) {
                    aux = respuesta.substring(22, 24);
                }
                i++;
            }
            Log.i(TAG, "UCG EMP. respuesta: " + respuesta + ": gresp: " + aux + " i: " + i);
            Log.i(TAG, "Salimos de empleados. Iteración: " + i + ". Leído: " + respuesta);
            // Clearing the shared text keeps the next wait from matching this reply again.
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=04]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * Same request, wait and save as recibeEmpleados, with only the logging differing.
     */
    public static String ordenGlop_Empleados() {
        Log.i(TAG, "Pedimos empleados.");
        if (SocketClient.getXmlSocket("[GET_XML=04]")) {
            Log.i(TAG, "Pedimos empleados.");
            String aux = "";
            String respuesta = "";
            int i = 0;
            while (!(aux.equals("B4")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 24) {
                    aux = respuesta.substring(22, 24);
                }
                i++;
            }
            Log.i(TAG, "UCG EMP. respuesta: " + respuesta + ": gresp: " + aux + " i: " + i);
            Log.i(TAG, "Salimos de empleados. Iteración: " + i + ". Leído: " + respuesta);
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=04]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * Request 26 waits for "B17" at characters 22 to 24, so the text must be at least 25
     * characters long; it is saved and returned like the other waits.
     */
    public static String orden_Fotos() {

        if (SocketClient.getXmlSocket("[GET_XML=26]")) {
            String aux = "";
            String respuesta = "";
            int i = 0;
            while (!(aux.equals("B17")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 25) {
                    aux = respuesta.substring(22, 25);
                }
                i++;
            }
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=26]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * Request 05 waits for "B5" at characters 22 and 23, then clears the shared text, saves the
     * reply and returns it.
     */
    public static String ordenGlop_FamiliasTpv() {
        if (SocketClient.getXmlSocket("[GET_XML=05]")) {
            Log.i(TAG, "Pedimos familias.");
            String aux = "";
            String respuesta = "";
            int i = 0;
            while (!(aux.equals("B5")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 24) {
                    aux = respuesta.substring(22, 24);
                }
                i++;
            }
            Log.i(TAG, "Salimos de familias. Iteración: " + i + ". Leído: " + respuesta);
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=05]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * Request 06 waits for "B6", with the same timeout, clearing and saving as the other marker
     * waits.
     */
    public static String ordenGlop_FormasPago() {
        if (SocketClient.getXmlSocket("[GET_XML=06]")) {
            Log.i(TAG, "Pedimos FormasPago.");
            String aux = "";
            String respuesta = "";
            int i = 0;
            while (!(aux.equals("B6")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 24) {
                    aux = respuesta.substring(22, 24);
                }
                i++;
            }
            Log.i(TAG, "Salimos de FormasPago. Iteración: " + i + ". Leído: " + respuesta);
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=06]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * Request 07 waits for "B7" in the same way.
     */
    public static String ordenGlop_GruposMenu() {
        if (SocketClient.getXmlSocket("[GET_XML=07]")) {
            Log.i(TAG, "Pedimos GruposMenutpv.");

            String aux = "";
            String respuesta = "";
            int i = 0;
            while (!(aux.equals("B7")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 24) {
                    aux = respuesta.substring(22, 24);
                }
                i++;
            }
            Log.i(TAG, "Salimos de GruposMenutpv. Iteración: " + i + ". Leído: " + respuesta);
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=07]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * Request 08 waits for "B8" in the same way.
     */
    public static String ordenGlop_Salones() {
        if (SocketClient.getXmlSocket("[GET_XML=08]")) {
            Log.i(TAG, "Pedimos salonestpv.");
            String aux = "";
            String respuesta = "";
            int i = 0;
            while (!(aux.equals("B8")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 24) {
                    aux = respuesta.substring(22, 24);
                }
                i++;
            }
            Log.i(TAG, "Salimos de salonestpv. Iteración: " + i + ". Leído: " + respuesta);
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=08]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * Request 09 plus the article id through obtieneXML; the reply is saved as received and
     * returned.
     */
    public static String ordenGlop_ArticulosExtraByIdArticulo(int idArticulo) {
        Log.i(TAG, "ordenGlop_ArticulosExtraByIdArticulo() inicio del método");
        String pedir = "[GET_XML=09]" + idArticulo;
        String respuesta = UtilsApp.getSocketServicio().obtieneXML(pedir);
        UtilsGlop.saveRequestAsFileInSD(pedir, respuesta);
        return respuesta;
    }

    /**
     * Request 10 plus the article id; the reply is logged, saved as received and returned.
     */
    public static String ordenGlop_ArticulosComentariosByIdArticulo(int idArticulo) {
        Log.i(TAG, "ordenGlop_ArticulosComentariosByIdArticulo() inicio del método");
        String pedir = "[GET_XML=10]" + idArticulo;
        String respuesta = UtilsApp.getSocketServicio().obtieneXML(pedir);

        Log.d(TAG, "ordenGlop_ArticulosComentariosByIdArticulo: respuesta recibida: " + respuesta);
        UtilsGlop.saveRequestAsFileInSD(pedir, respuesta);

        return respuesta;
    }

    /**
     * Request 11 uses the three-character marker "B11" at characters 22 to 24, hence the length
     * check of 25.
     */
    public static String ordenGlop_GruposCocina() {
        if (SocketClient.getXmlSocket("[GET_XML=11]")) {
            Log.i(TAG, "Pedimos grcocina.");
            String aux = "";
            String respuesta = "";
            int i = 0;
            while (!(aux.equals("B11")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 25) {
                    aux = respuesta.substring(22, 25);
                }
                i++;
            }
            Log.i(TAG, "Salimos de grcocina. Iteración: " + i + ". Leído: " + respuesta);
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=11]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * Request 12 plus the article id; the reply is saved as received and returned.
     */
    public static String ordenGlop_ArticulosTpvByIdArticulo(int idArticuloTPV) {
        String pedir = "[GET_XML=12]" + idArticuloTPV;
        String respuesta = UtilsApp.getSocketServicio().obtieneXML(pedir);
        UtilsGlop.saveRequestAsFileInSD(pedir, respuesta);
        return respuesta;

    }

    /**
     * Request 20 uses the eleven characters 22 to 32 as its marker, "mesasestado", so texts under
     * 33 characters are not checked.
     */
    public static String ordenGlop_MesasEstado() {
        String respuesta = "";
        if (SocketClient.getXmlSocket("[GET_XML=20]")) {
            Log.i(TAG, "Pedimos mesasEstado.");
            String aux = "";
            respuesta = "";
            int i = 0;
            while (!(aux.equals("mesasestado")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 33) {
                    aux = respuesta.substring(22, 33);
                }
                i++;
            }
            Log.i(TAG, "Salimos de mesasEstado. Iteración: " + i + ". Leído: " + respuesta);
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=20]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * Request 22 waits for "B13" like the others, but its reply is not saved to the SD card; it is
     * only cleared and returned.
     */
    public static String ordenGlop_MesasOcupadas() {
        String respuesta = "";
        if (SocketClient.getXmlSocket("[GET_XML=22]")) {
            Log.i(TAG, "Pedimos mesasocupadas.");
            respuesta = "";
            String aux = "";
            int i = 0;
            while (!(aux.equals("B13")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 25) {
                    aux = respuesta.substring(22, 25);
                }
                i++;
            }
            Log.i(TAG, "Salimos de mesasocupadas. Iteración: " + i + ". Leído: " + respuesta);
            UtilsApp.setUltimoLeido("");
            return respuesta;
        }
        return null;
    }

    /**
     * Request 23 waits for marker "B14"; the reply is saved and returned.
     */
    public static String ordenGlop_Mesas() {
        String respuesta = "";
        if (SocketClient.getXmlSocket("[GET_XML=23]")) {
            Log.i(TAG, "Pedimos mesas.");
            respuesta = "";
            String aux = "";
            int i = 0;
            while (!(aux.equals("B14")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 25) {
                    aux = respuesta.substring(22, 25);
                }
                i++;
            }
            Log.i(TAG, "Salimos de mesas. Iteración: " + i + ". Leído: " + respuesta);
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=23]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * Request 24 plus the parent family id through obtieneXML; the reply is saved as received.
     */
    public static String ordenGlop_SuperFamiliaByIdFamiliaPadre(int idFamiliaSuperfamilia) {
        String metodo = "[GET_XML=24]" + idFamiliaSuperfamilia;
        String respuesta = UtilsApp.getSocketServicio().obtieneXML(metodo);
        UtilsGlop.saveRequestAsFileInSD(metodo, respuesta);
        return respuesta;
    }
    /**
     * Request 25 waits for marker "B16"; cargarTodaBD sends the same request through obtieneXML.
     */
    public static String ordenGlop_ArticulosAutomaticos() {
        String respuesta = "";
        if (SocketClient.getXmlSocket("[GET_XML=25]")) {
            Log.i(TAG, "Pedimos ArticulosAutomaticos.");
            String aux = "";
            respuesta = "";
            int i = 0;
            while (!(aux.equals("B16")) && (i < LIMITE)) {
                respuesta = UtilsApp.getUltimoLeido();
                if (respuesta.length() >= 25) {
                    aux = respuesta.substring(22, 25);
                }
                i++;
            }
            Log.i(TAG, "Salimos de ArticulosAutomaticos. Iteración: " + i + ". Leído: " + respuesta);
            UtilsApp.setUltimoLeido("");
            UtilsGlop.saveRequestAsFileInSD("[GET_XML=25]", respuesta);
            return respuesta;
        }
        return null;
    }

    /**
     * In demo mode a fixed ';'-separated text starting with <B31> is parsed into the preferences
     * instead of asking the PC. Otherwise request 31 is sent, and the wait ends when the first ';'
     * field contains "B31" anywhere, not at a fixed position. The text read, even after a timeout,
     * is parsed into prefs and returned.
     */
    public static String ordenGlop_Licencia(boolean isVersionDemo, SharedPreferences prefs) {
        String respuesta = "";
        if (isVersionDemo) {
            respuesta = "<B31>;FiscalName S.L.;ComercialName SL;C/ Santo grial 1;12345;almería;987654321;B12345678";
            XMLlicencia.convertStringToLicencia(respuesta, prefs);
            return respuesta;
        } else {
            Log.i(TAG, "Pedimos licencia.");
            if (SocketClient.getXmlSocket("[GET_XML=31]")) {
                Log.i(TAG, "Pedimos licencia.");
                String aux = "";
                respuesta = "";
                int i = 0;
                while (!(aux.contains("B31")) && (i < LIMITE)) {
                    respuesta = UtilsApp.getUltimoLeido();
                    aux = respuesta.split(";")[0];
                    i++;
                }
                Log.i(TAG, "respuesta: " + respuesta + " licencia");
                Log.i(TAG, "Salimos de licencia. Iteración: " + i + ". Leído: " + respuesta);
                UtilsApp.setUltimoLeido("");
                XMLlicencia.convertStringToLicencia(respuesta, prefs);
                return respuesta;
            }
            return null;
        }
    }

    /**
     * With test set, a fixed ticket with three lines and two TicketNaranjito_Imp entries is built
     * locally. Otherwise request 32 is sent, the wait looks for "B18" at characters 22 to 24, and
     * the text is parsed with XMLnaranjito; null comes back when the request cannot be sent.
     */
    public static TicketNaranjito ordenGlop_TicketNaranjito(boolean test) {
        TicketNaranjito ticket;
        if (test) {
            ArrayList<TicketNaranjito_Lin> lineas = new ArrayList<>();
            TicketNaranjito_Lin linea1 = new TicketNaranjito_Lin(1, "Ens. espencat y capellans", 7.40, 7.40);
            TicketNaranjito_Lin linea2 = new TicketNaranjito_Lin(1, "Ens. campera con pollo crujiente", 8.20, 8.20);
            TicketNaranjito_Lin linea3 = new TicketNaranjito_Lin(10, "Puros habanos", 30.02, 30.02);
            lineas.add(linea1);
            lineas.add(linea2);
            lineas.add(linea3);
            ArrayList<TicketNaranjito_Imp> arrImp = new ArrayList<>();
            TicketNaranjito_Imp imp1 = new TicketNaranjito_Imp(10.00, 15.60, 1.56);
            TicketNaranjito_Imp imp2 = new TicketNaranjito_Imp(21.00, 300.20, 63.04);
            arrImp.add(imp1);
            arrImp.add(imp2);

            ticket = new TicketNaranjito("Factura simplificada",
                    "28.03.17",
                    "17:45",
                    "2",
                    "12345",
                    "3",lineas,arrImp,"contado", 15.6, 15.6, "Pedro");

            return ticket;
        } else {
            if (SocketClient.getXmlSocket("[GET_XML=32]")) {
                Log.i(TAG, "Pedimos Ticket para imprimir en Naranjito.");
                String aux = "";
                String respuesta = "";
                int i = 0;
                while (!(aux.equals("B18")) && (i < LIMITE)) {
                    respuesta = UtilsApp.getUltimoLeido();
                    if (respuesta.length() >= 25) {
                        aux = respuesta.substring(22, 25);
                    }
                    i++;
                }
                Log.i(TAG, "NARANJITO: Salimos de ticket. Iteración: " + i + ". Leído: " + respuesta);
                UtilsApp.setUltimoLeido("");
                ticket = XMLnaranjito.convertStringToTicket(respuesta);

                return ticket;
            }
            return  null;
        }
    }

    /**
     * Shared wait for replies to orders sent with SocketClient.sendOrderSocket. It stops when the
     * first 11 characters are [G_RESP=00], [G_RESP=05] or [G_RESP=06], when "<ticket" appears
     * anywhere, or after LIMITE checks. Other codes such as [G_RESP=02] do not stop it, so such a
     * reply is returned only after the full count. The shared text is cleared on every exit.
     */
    public static String escuchamosDeSocket() {
        String aux = "";
        String respuesta = "";
        int i = 0;
        while (!(aux.equals("[G_RESP=00]")) && !(aux.equals("[G_RESP=05]")) && !(aux.equals("[G_RESP=06]")) && (i < LIMITE) && (!respuesta.contains("<ticket"))) {
            respuesta = UtilsApp.getUltimoLeido();
            if (respuesta.length() >= 11) {
                aux = respuesta.substring(0, 11);
            }
            i++;
            // G_RESP=10 anywhere returns at once, after clearing the last read text.
            if (respuesta.contains("G_RESP=10")) {
                UtilsApp.setUltimoLeido("");
                return respuesta;
            }
        }
        Log.d(TAG, "SOCKET_ESCUCHA: gResp = " + aux + "Respuesta=" + respuesta);
        Log.i(TAG, "UCG escuchamosDeSocket Iteración: " + i + ". Leído: " + respuesta);
        UtilsApp.setUltimoLeido("");
        return respuesta;
    }

    /**
     * Waits only for [G_RESP=09] at the start of the text, with the same LIMITE bound and clearing
     * as escuchamosDeSocket; a G_RESP=10 reply gets no early return here.
     */
    public static String escuchamosDeSocketConfirmacionMesaAparcada() {
        String aux = "";
        String respuesta = "";
        int i = 0;
        while (!(aux.equals("[G_RESP=09]")) && (i < LIMITE)) {
            respuesta = UtilsApp.getUltimoLeido();
            if (respuesta.length() >= 11) {
                aux = respuesta.substring(0, 11);
            }
            i++;
        }
        Log.i(TAG, "Salimos. Iteración: " + i + ". Leído: " + respuesta);
        UtilsApp.setUltimoLeido("");
        return respuesta;
    }

    /**
     * Inner class, so it needs an enclosing UtilsConsultasGlop, such as the one reconectar runs
     * on, and it writes that instance's ConOK.
     */
    public class Reconectask extends AsyncTask<Object, Object, Object> {

        String conectar = "";

        @Override
        protected Object doInBackground(Object... params) {
            // Reads the configuration again and replaces the socket service only when the current
            // one has no client socket, so an open connection is kept. The connect order is sent
            // in every case, even without Wi-Fi, and its reply is kept for onPostExecute.
            boolean isDeviceWifi = UtilsNetwork.isDeviceWifi(ctx);
            if (isDeviceWifi) {
                Log.i(TAG, "CrearSockets(): leemos datos conexion.");
                UtilsApp.setConfiguracion(XMLconfiguracion.getConfiguracionXML());
                if (null != UtilsApp.getConfiguracion()) {
                    if(UtilsApp.getSocketServicio().getSocketClient()==null){
                        UtilsApp.setSocketServicio(new SocketServicioDroid(UtilsApp.getConfiguracion().getDireccionIPHost(), UtilsApp.getConfiguracion().getPuertoLectura()));
                    }
                    Log.i(TAG, "CrearSockets(): Intentamos conectar.");

                } else {
                    Log.e(TAG, "Configuración NO correcta.");
                }

            } else {
                Log.e(TAG, "Dispositivo NO conectado a wifi.");
            }
            conectar = ordenGlop_Conectar();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread. ConectarConGlop also updates the till state and the price
            // permission in UtilsApp before ConOK is set.
            UtilsConsultasGlop.this.ConOK = ConectarConGlop(conectar);

        }


    }

    /**
     * Static nested task that sends request 02 for idFam, read when doInBackground runs rather
     * than when the task is created, and waits for "B2" at characters 22 and 23. The reply is
     * saved to the SD card and returned as the task result, or null when the request cannot be
     * sent.
     */
    public static class pideOrden extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            String pedir = "[GET_XML=02]" + idFam;
            if (SocketClient.getXmlSocket(pedir)) {

                Log.i(TAG, "ordenGlop_ArticulosTpvByIdFamilia Pedimos articulostpv por IdFamilia." + Integer.toString(idFam));
                String aux = "";
                String respuesta = "";
                int i = 0;
                while (!(aux.equals("B2")) && (i < LIMITE)) {
                    respuesta = UtilsApp.getUltimoLeido();
                    if (respuesta.length() >= 24) {
                        aux = respuesta.substring(22, 24);
                    }
                    i++;
                }
                Log.i(TAG, "ordenGlop_ArticulosTpvByIdFamilia:Salimos de articulostpv por IdFamilia. Iteración: " + i + ". Leído: ");
                UtilsApp.setUltimoLeido("");
                UtilsGlop.saveRequestAsFileInSD(pedir, respuesta);
                return respuesta;
            }
            return null;
        }
    }

}

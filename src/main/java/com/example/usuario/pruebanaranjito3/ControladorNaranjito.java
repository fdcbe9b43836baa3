/*
 * Prints a sales receipt or invoice on a thermal printer reached through a bound remote printing
 * service, and also holds a set of printer test routines. A caller builds the object with a
 * Context and a document name, then calls iniciarNaranjito with a licence and a ticket; that
 * starts and binds the service. Once the connection arrives, the licence and ticket values are
 * copied into fields and printTicket sends the formatted receipt one line at a time. Most print
 * jobs run on a shared thread pool and reach the printer through the woyouService field and one
 * shared callback, so both must be set before a print method runs. The row formatting helpers pad
 * text to a 32-character line.
 */
package com.example.usuario.pruebanaranjito3;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Extends AppCompatActivity, so the test routines can call getResources() and build dialogs from
 * this instance, while the receipt path starts and binds the service through the Context passed to
 * the constructor.
 */
public class ControladorNaranjito extends AppCompatActivity {

    /**
     * Static, so one number is shared by every instance; printTicket prints it after the terminal
     * id, and only for documents of type "2".
     */
    public static int numDocumento = 0;
    /**
     * Holds the bytes last parsed from the hex dialog in inputBytes, and keeps them between
     * clicks.
     */
    private byte[] inputCommand;
    private static final String TAG="Contr Naranjito";
    private Context context;
    // Variables del Ticket :
    private String nombreFiscal = "NombreFiscal S.L.";
    /**
     * These are default values. recogerLicencia overwrites all seven licence fields with the
     * Licencia values when the service connects.
     */
    private String nombreComercial = "NombreComercial SL";
    private String direccion = "C/ Ejemplo 1";
    private String cp = "00000";
    private String localidad = "ciudad";
    private String telefono = "";
    private String cif =  "";

    /**
     * Overwritten from the ticket by recogerTicket. The value "1" or "2" selects the heading text
     * in imprimirTipoDocumento.
     */
    private String tipoDocumento = "1";
    private String fecha = "";
    private String hora = "11:49";
    private String idTerminal = "1";
    private String idTicketFactura = "";

    /**
     * The values "0" and "00" mean that no table text is printed after the date.
     */
    private String mesa = "09";
    /**
     * Client details; the client block in printTicket prints only when the first entry is
     * non-null.
     */
    private String[] infoCliente = { null , null , null , null };

    /**
     * recogerTicket does not read iva or baseImp from the ticket, so totalImp always comes from
     * these defaults: 23.1 / 10.0 = 2.31.
     */
    private double iva = 10.0;
    private double baseImp = 23.1;
    private double totalImp = 2.31;

    private String modoPago = "contado";
    private double importeCobrado = 22.0;
    private double importeTotal = 23.1;

    private String nombreEmpleado = "Pedro";

    private String separatorGuion = "";
    private String separatorAsterisco = "";
    private Random random = new Random();
    /**
     * Exclusive upper bound for random.nextInt in testAll, which gives choices 0 to 10.
     */
    private final int RUNNABLE_LENGTH = 11;

    /**
     * Passed to nearly every service call. It is created in iniciarNaranjito, so it stays null
     * until that method runs.
     */
    private ICallback callback = null;
    private TextView info;
    private Button button;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every print method calls
     * through it, so printing depends on an active connection.
     */
    private IWoyouService woyouService;

    private Licencia licencia;
    private ArrayList<TicketNaranjito_Lin> lineasTicket;
    private ArrayList<TicketNaranjito_Imp> impuestos;
    private TicketNaranjito ticket;
    private String tipo_documento;
    /**
     * True only for document type "2". It is set in iniciarNaranjito from the ticket passed there,
     * before the service connects.
     */
    private boolean isFactura = false;

    /**
     * Stores the licence and ticket, then starts and binds the printer service; printing itself
     * happens later, in connService.onServiceConnected. Returns the bindService result, or false
     * if binding throws, so true means only that the bind request was accepted, not that anything
     * printed. The constructor must already have set context.
     */
    public boolean iniciarNaranjito(Licencia licencia,TicketNaranjito ticket){

        this.licencia = licencia;
        this.ticket = ticket;
        this.isFactura="2".equals(ticket.getTipoDocumento()); //true si factura normal ; false si generica.
        this.impuestos=ticket.getImpuestos();

        // Created only for the effect of its constructor with this activity; the instance is not
        // kept.
        new BitmapUtils(this);
        // Receives results from the service. onReturnString logs returned values, such as the
        // printed length asked for by queryPrintLength, and onRaiseException only logs the
        // service's error message.
        callback = new ICallback.Stub() {
            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {

            }
            @Override
            public void onReturnString(String value) throws RemoteException {
                Log.i(TAG, "printlength:"+value+"\n");
            }
            @Override
            public void onRaiseException(int code, final String msg) throws RemoteException {
               Log.i(TAG,"onRaiseException: "+ msg);
            }
        };


        //ligamos con el servicio:
        Intent intent = new Intent();
        intent.setPackage("");//the bundle and package name
        intent.setAction(""); //service action
        // Starting the service as well as binding it keeps the service running on its own, apart
        // from this binding; BIND_AUTO_CREATE creates it if it is not already running.
        context.startService(intent);
        boolean r = false;
        try {
            // Any exception thrown by bindService is swallowed and leaves r false.
            r = context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
        }catch (Exception e){

        }

        return r;

    }

    /**
     * Copies the licence header fields. It is called from onServiceConnected, so licencia must
     * already have been set by iniciarNaranjito.
     */
    public void recogerLicencia(){
        nombreFiscal=licencia.getNomFiscal();
        nombreComercial=licencia.getNomComercial();
        direccion=licencia.getDireccion();
        cp=licencia.getCp();
        localidad=licencia.getLocalidad();
        telefono=licencia.getTelefono();
        cif=licencia.getCif();
    }

    /**
     * Copies into fields the ticket values that printTicket reads; it runs on connection, just
     * before printTicket.
     */
    public void recogerTicket(){

        tipoDocumento=ticket.getTipoDocumento();
        fecha=ticket.getFecha();
        hora=ticket.getHora();
        idTerminal=ticket.getIdTerminal();
        idTicketFactura=ticket.getIdTicketFactura();

        mesa=ticket.getMesa();
        lineasTicket=ticket.getLineasTicket();
        impuestos=ticket.getImpuestos();

        totalImp=baseImp/iva;

        modoPago=ticket.getMetodoPago();
        importeCobrado=ticket.getImporteCobrado();
        importeTotal=ticket.getImporteTotal();
        nombreEmpleado=ticket.getEmpleado();
    }

    /**
     * Only stores the context used to start and bind the service, and the document name that
     * imprimirTipoDocumento turns into the heading.
     */
    public ControladorNaranjito(Context context,String tipo_documento){
        this.context=context;
        this.tipo_documento=tipo_documento;
    }

    /**
     * These connection callbacks drive the print. On connect it wraps the binder, refreshes the
     * licence and ticket fields and queues printTicket; on disconnect it clears woyouService.
     */
    private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in the service proxy that every print method uses.
            woyouService = IWoyouService.Stub.asInterface(service);
            // The fields must be refreshed before printTicket queues its task, because that task
            // reads them on a pool thread.
            recogerLicencia();
            recogerTicket();
            printTicket();

        }
    };

    /**
     * Queues the whole receipt as one thread-pool task and sends it in order: business header,
     * document heading, date and number, optional table and client, item rows, tax summary,
     * payment line, total, staff name, then the tax QR block. Any exception stops the remaining
     * lines; lines already sent stay printed.
     */
    public void printTicket (){

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {

                try {
                    woyouService.printTextWithFont(" \n", "", 10f, callback);

                    // Alignment is set to 2 and then at once to 1, so the header lines use
                    // alignment 1; the body switches to 0 below.
                    woyouService.setAlignment(2,callback);

                    woyouService.setAlignment(1, callback);
                        woyouService.printTextWithFont(nombreComercial + "\n", "", 32f, callback);

                        woyouService.lineWrap(1, callback);
                        woyouService.printText(nombreFiscal+"\n", callback);
                        woyouService.printText(direccion+"\n", callback);
                        // localidad and cif are upper-cased. A null in any of these header fields
                        // throws, and the Exception handler then ends the ticket.
                        woyouService.printText(cp+" "+localidad.toUpperCase()+"\n", callback);
                        woyouService.printText(""+telefono+"\n", callback);
                        woyouService.printText(cif.toUpperCase()+"\n", callback);

                        woyouService.printText(separatorGuion, callback);

                    woyouService.setAlignment(0, callback);
                        woyouService.printText(imprimirTipoDocumento(tipoDocumento,tipo_documento)+"\n", callback);
                        // Ends with a space so that the document number or the table text can
                        // follow on the same line.
                        woyouService.printText(fecha+" "+hora+" ", callback);

                        // The number line appears only for type "2" documents and starts on a new
                        // line; the table text then continues that line.
                        if(isFactura==true){
                            woyouService.printText("\nNum. "+idTerminal+" / "+numDocumento+" ", callback);
                        }

                        // mesa must be non-null here, or equals throws. For "0" and "00" only the
                        // line break that closes the date line is printed.
                        if(!mesa.equals("0") && !mesa.equals("00")){
                            woyouService.printText("Mesa "+mesa+"\n", callback);
                        } else {
                            woyouService.printText("\n", callback);
                        }

                        if(infoCliente[0]!=null){
                            woyouService.printText("Cliente: "+infoCliente[0]+"\n", callback);
                            woyouService.printText(""+infoCliente[1]+"\n", callback);
                            woyouService.printText("Direccion: "+infoCliente[2]+"\n", callback);
                            woyouService.printText("C.Postal: "+infoCliente[3]+"\n", callback);
                            woyouService.printText("Localidad: "+infoCliente[4].toUpperCase()+"\n", callback);
                            woyouService.printText("Provincia: "+infoCliente[5].toUpperCase()+"\n", callback);
                        }

                        woyouService.printText(separatorGuion, callback);
                        woyouService.printText("Und   Articulo             Total"+"\n",callback);

                        // Prints one row per ticket line, each formatted to the 32-character
                        // layout by imprimirLineaTicket.
                        for(int i=0; i<lineasTicket.size();i++){
                            woyouService.printText(imprimirLineaTicket(lineasTicket.get(i))+"\n",callback);
                        }

                        woyouService.printText(separatorGuion, callback);

                        // A null impuestos list skips the tax block entirely.
                        if(impuestos!=null){
                            woyouService.printText("", callback);
                            woyouService.printText(imprimirLineaImpuestos(impuestos)+"\n", callback);
                        }

                        // Reads the type from the ticket again instead of using isFactura; both
                        // test for "2". For that type, the payment method is printed upper-cased
                        // next to the total.
                        if(ticket.getTipoDocumento().equals("2")){
                            woyouService.printText("Importe cobrado (IMP. Inc.)\n",callback);
                            woyouService.printText(modoPago.toUpperCase()+"        "+format2Dec(importeTotal)+"\n",callback);
                        }

                        woyouService.printText(separatorAsterisco, callback);
                        // The total prints for every document type, framed by asterisk separator
                        // lines.
                        woyouService.printText("    TOTAL:     "+format2Dec(importeTotal)+"\n",callback);
                        woyouService.printText(separatorAsterisco, callback);

                        woyouService.printText(separatorGuion, callback);
                        woyouService.printText("Le atendió "+ nombreEmpleado+"\n", callback);

                        woyouService.printText("GRACIAS POR SU VISITA", callback);

                    // Feeds six lines after the thanks line and switches to alignment 1 for the QR
                    // block.
                    woyouService.lineWrap(6, callback);
                    woyouService.setAlignment(1, callback);

                    String texto="";

                    // Both tax fields must be non-null, or length() throws and the Exception
                    // handler catches it. With text and URL, the text prints above the QR code.
                    // With only a URL, a fixed verification line prints instead. With no URL,
                    // nothing prints.
                    if(ticket.getTextTbai().length()!=0 && ticket.getUrlTbai().length()!=0){
                        String textoTbai=ticket.getTextTbai();
                        String[] partesNum = textoTbai.split("-");

                        // Five hyphen-separated parts are rejoined with a break after the third
                        // hyphen. For example, "A-B-C-D-E" prints as "A-B-C-" with "D-E" on the
                        // next line. With any other part count, the split text is not used.
                        if(partesNum.length==5){
                            texto=partesNum[0]+"-"+partesNum[1]+"-"+partesNum[2]+"-\n"
                                            +partesNum[3]+"-"+partesNum[4];
                        }

                        woyouService.printText(texto, callback);
                        // The service encodes the URL as a QR code itself, unlike printQCode,
                        // which builds the raw bytes locally.
                        woyouService.printQRCode(ticket.getUrlTbai(), 5, 2, callback);
                        woyouService.lineWrap(6, callback);

                    }else if(ticket.getTextTbai().length()==0 && ticket.getUrlTbai().length()!=0){
                        woyouService.printText("Factura verificable en la Sede Electrónica de la AEAT", callback);
                        woyouService.printQRCode(ticket.getUrlTbai(), 5, 2, callback);
                        woyouService.lineWrap(6, callback);
                    }
                    woyouService.setAlignment(2, callback);

                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                }

        });

    }

    /**
     * Turns an amount into the text printed on the receipt. The row layouts measure the length of
     * this text to compute padding, so amounts must go through it for the columns to line up.
     */
    public String format2Dec(double x){
        String y="";
        if(x==6969.0){
            y="";
        }else{
            y=String.format("", x);
        }
        return y;
    }

    /**
     * Left-pads text to centre it in a 32-character row: "HOLA" gets (32 - 4) / 2 = 14 spaces. Odd
     * leftovers round down, and text of 32 characters or more gets no padding, because the loop
     * count is then zero or negative.
     */
    public String centrar(String texto){
        int caracteresTicket=32;
        int longitudTitulo = texto.length();
        int longitudEspacios = (caracteresTicket-longitudTitulo)/2;
        String espacios="";

        for(int i = 0; i < longitudEspacios; i++ ){
            espacios=espacios+" ";
        }

        return espacios+texto;
    }

    /**
     * Centres text the same way over 22 columns, for larger title text: "HOLA" gets (22 - 4) / 2 =
     * 9 spaces.
     */
    public String centrarTitulo(String texto){
        int caracteresTicket=22;   /*Los caracteres en una fila son 32,
         *pero si queremos escribir un título como "HOLA" lo tendremos que poner mayor para que destaque. Asi que sólo escribiremos 22 caracteres. */
        int longitudTitulo = texto.length();
        int longitudEspacios = (caracteresTicket-longitudTitulo)/2;
        String espacios="";

        for(int i = 0; i < longitudEspacios; i++ ){
            espacios=espacios+" ";
        }

        return espacios+texto;
    }

    /**
     * Builds a row of 5 columns for units, 18 for the article and 9 for the total, 32 in all.
     * Units are right-padded to 5, the article is cut or padded to 18, and the total is
     * right-aligned in 9, with one space less for each ñ. Example: units 2 and a 5-character total
     * give 4 spaces after the units and 4 before the total. Units longer than 5 characters get no
     * padding and widen the row.
     */
    public String imprimirLineaTicket(TicketNaranjito_Lin linea){

        int longitudUnds=String.valueOf(linea.getUnidades()).length();

        int longitudTotal=String.valueOf((format2Dec(linea.getPrecioTotal()))).length();

        String articulo;
        String espacioUnd="";
        String espacioTotal="";

        int longitudArticulo=linea.getArticulo().length();
        Log.d("Enye","tamanyo de articulo:  "+linea.getArticulo()+" = "+linea.getArticulo().length());

        for(int j=0; j<(5-longitudUnds); j++) { espacioUnd=espacioUnd+" "; }
        articulo = linea.getArticulo();
        if(longitudArticulo>=18){
            articulo = linea.getArticulo().substring(0,18);}

        // las ñ restan un espacio de relleno
        int vecesArticulo= 9 - longitudTotal - contarEnyes(articulo);
        // ñ is counted on the possibly truncated article, which matches the text that actually
        // prints.
        for(int i=0; i<vecesArticulo; i++) { espacioTotal=espacioTotal+" "; }

        String articulo2 = "";
        // For short articles, the article padding comes after the total padding; both are plain
        // spaces, so the row width is the same either way.
        if(longitudArticulo<18){
            for(int j=0; j<(18-longitudArticulo); j++) { articulo2=articulo2+" "; }
            return linea.getUnidades()+espacioUnd+linea.getArticulo()+espacioTotal+articulo2+format2Dec(linea.getPrecioTotal());
        }

        return linea.getUnidades()+espacioUnd+linea.getArticulo().substring(0,18)+espacioTotal+format2Dec(linea.getPrecioTotal());
    }

    /**
     * Merges the tax entries by percentage, summing base and amount for repeated rates, then
     * builds one row per rate with the rate, base and amount. Two entries at 10 with bases 50 and
     * 60 give a single row with base 110. Rows follow HashMap iteration order, not input order.
     */
    public String imprimirLineaImpuestos(ArrayList<TicketNaranjito_Imp> impuestos){

        Map<Double, double[]> mapa = new HashMap<>();

        for (TicketNaranjito_Imp i : impuestos) {
            double porcentajeIva = i.getIva();
            double base = i.getBaseImponible();
            double cuota = i.getTotalImpuesto();

            // The Double keys are compared by value, so equal rates from different entries land on
            // the same key.
            if (mapa.containsKey(porcentajeIva)) {
                mapa.get(porcentajeIva)[0] += base; //si repetimos el mismo porcentaje sumamos bases y cuotas.
                mapa.get(porcentajeIva)[1] += cuota;
            } else {
                double[] valores = new double[2];
                valores[0] = base;
                valores[1] = cuota;
                mapa.put(porcentajeIva, valores);
            }
        }

        String  lineaImpuesto="";

        for (Map.Entry<Double, double[]> entrada : mapa.entrySet()) {
            double porcentajeIva = entrada.getKey();
            double base = entrada.getValue()[0];
            double cuota = entrada.getValue()[1];

            // Base and tax are recomputed here from the ticket total; for example, a total of 110
            // at 10% gives 110 / 1.10 = 100 and 10. Only the text lengths of these recomputed
            // figures are used, to size the gaps; the row prints the summed values.
            double importeTotal = ticket.getImporteTotal();
            double baseImp = importeTotal/(1+(porcentajeIva*0.01));
            double cuotaImp = importeTotal-baseImp;

            int caracteresEspacioBase = 12;
            int longitudIVA = String.valueOf(porcentajeIva).length();
            int longitudBase = String.valueOf((format2Dec(baseImp))).length();
            int longitudCuota = String.valueOf((format2Dec(cuotaImp))).length();
            String espacioBase = "";
            String espacioCuota = "";

            // The gaps are 12 minus the base length and 15 minus the amount length, so the columns
            // end at fixed widths when the printed and recomputed figures have the same length.
            for (int i = 0; i < (caracteresEspacioBase - longitudBase); i++) { espacioBase = espacioBase + " "; }
            for (int i = 0; i < (caracteresEspacioBase + 3 - (longitudCuota)); i++) { espacioCuota = espacioCuota + " "; }
            if (porcentajeIva < 10) { espacioBase = espacioBase + " "; }
            //porcentajes de una cifra: queremos colocar un espacio extra.

            lineaImpuesto = lineaImpuesto + format2Dec(porcentajeIva) + espacioBase + format2Dec(base) + espacioCuota + format2Dec(cuota) + "\n";
        }

        return lineaImpuesto;
    }

    /**
     * Builds the heading from the ticket type and the document name; upper-case FACTURA and
     * FACTURA SIMPLIFICADA become title case, and other names pass unchanged. Type "1" adds the
     * prefix "Justif. ", so ("1", "FACTURA SIMPLIFICADA") gives "Justif. Factura Simplificada".
     * Type "2" uses the name alone, anything else logs and returns a fixed notice, and a null type
     * throws at the switch.
     */
    public String imprimirTipoDocumento(String tipo,String fac){

        String tipo_documento;
        String factura=fac;

        // fac must not be null, because equals is called on it.
        if(factura.equals("FACTURA")){
            factura="Factura";
        }else if(factura.equals("FACTURA SIMPLIFICADA")){
            factura="Factura Simplificada";
        }

        switch (tipo){
            case "1":
                tipo_documento="Justif. "+factura;
                break;
            case "2":
                tipo_documento=factura;
                break;
            default:
                Log.d(TAG,"Error de Tipo de Documento fuera de valores 1 a 4. Valor actual = "+tipo);
                tipo_documento="Tipo de documento no definido";
                break;
        }

        return tipo_documento;
    }

    /**
     * Counts ñ and Ñ by comparing the lower-cased character at each index with 'ñ', so "Año Ñu"
     * gives 2; imprimirLineaTicket uses the count to shorten its padding.
     */
    public int contarEnyes(String contar){

        int cantidad=0;

        if(contar.toLowerCase().contains("")){
            int spCount=0;
            int length = contar.length();

            for (int i = 0;i < length; i++) {
                char ch = contar.charAt(i);
                char ch2 = contar.toLowerCase().charAt(i); //character to Lowercase

                if (ch2 == 'ñ') {
                    spCount++; }
            }cantidad=spCount;
        }
        return cantidad;
    }

    /**
     * Counts test jobs; both testAll and test increment it, and the handler logs it.
     */
    private long printCount = 0;
    private final int MSG_TEST = 1;

    /**
     * A self-rescheduling test loop. Each MSG_TEST runs one random test, then posts the next
     * MSG_TEST after 20 seconds when MemInfo reports under 100 unused, or after 800 ms otherwise.
     * Once a first message is posted, the loop repeats until it is removed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_TEST){
                testAll();
                long memUnused = MemInfo.getmem_UNUSED(ControladorNaranjito.this);
                if(memUnused < 100){
                    handler.sendEmptyMessageDelayed(MSG_TEST, 20 * 1000);
                }else{

                    handler.sendEmptyMessageDelayed(MSG_TEST, 800);
                }
                Log.i(TAG, "testAll: " + printCount + " Memory: " + memUnused);
            }
        }
    };

    /**
     * Runs a self-check and prints the current counter on a pool thread, passing null instead of
     * the shared callback.
     */
    private void test(){
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.printerSelfChecking(null);
                    woyouService.printText(" printed: " + printCount + "", null);
                    printCount++;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Picks 0 to 10 at random and starts the matching test job; 2 has no case and does nothing.
     * printCount grows on every call, including 2.
     */
    public void testAll() {
        int result = random.nextInt(RUNNABLE_LENGTH);
        switch (result) {
            case 0:
                printText();
                break;
            case 1:
                printBarcode();
                break;
            case 3:
                printQCode();
                break;
            case 4:
                printBitmap();
                break;
            case 5:
                printTable();
                break;
            case 6:
                printBaiduBill();
                break;
            case 7:
                printKoubeiBill();
                break;
            case 8:
                printMeiTuanBill();
                break;
            case 9:
                printErlmoBill();
                break;
            case 10:
                printSelf();
                break;
            default:
                break;
        }
        printCount++;
    }

    /**
     * Sends one cursor command per line, each at a random position from 0 to 383, within the
     * 384-dot row width used elsewhere.
     */
    public void printRandomDot(final int lines){
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < lines; ++i) {
                        byte[] cmd = setCusorPosition(random.nextInt(384));
                        woyouService.sendRAWData(cmd, callback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Builds a block of the given number of rows across 384 dots and sends it through printData.
     */
    public void printBlackBlock(final int rows){
        byte[]  cmd = BytesUtil.initBlackBlock(rows,384);
        printData(cmd);
    }
    public byte[] setCusorPosition(int c){
        return new byte[]{};
    }
    /**
     * Each of these four bill methods passes its byte source to printData, which queues it.
     */
    public void printErlmoBill() {
        printData(getErlmoData());
    }
    public void printKoubeiBill() {
        printData(getKoubeiData());
    }
    public void printMeiTuanBill() {
        printData(getMeituanBill());
    }
    public void printBaiduBill() {
        printData(getBaiduTestBytes());
    }


    /**
     * Queues raw printer bytes followed by three line feeds. It returns before anything prints,
     * and bill is final so the pool task can capture it.
     */
    public void printData(final byte[] bill) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.sendRAWData(bill, callback);
                    woyouService.lineWrap(3, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * The length comes back asynchronously through callback.onReturnString, which logs it; nothing
     * is returned here.
     */
    public void queryPrintLength(){
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.getPrintedLength(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Sets alignment 1, then asks the service to print its self-check.
     */
    public void printSelf() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {

                    woyouService.setAlignment(1, callback);
                    woyouService.printerSelfChecking(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Feeds n lines on a pool thread; n is final so the task can capture it.
     */
    public void printLineWrap(final  int n) {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.lineWrap(n, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Asks the service to run printerInit on a pool thread.
     */
    public void printerInit() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.printerInit(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The test image is decoded once and cached; printText and printBitmap both fill it lazily,
     * and mBitmap1 caches a 300 by 300 copy.
     */
    Bitmap mBitmap;
    Bitmap mBitmap1;
    /**
     * Prints a long text sample: mixed font sizes, sizes 24 to 48 in steps of 6, then 48 down to
     * 12 in steps of 2, alphabets, the test image, a barcode and twelve raw line patterns. It then
     * sets the font size according to the service version.
     */
    public void printText() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the task, so decoding happens off the calling thread.
                if (mBitmap == null)
                    mBitmap = BitmapFactory.decodeResource(getResources(), R.raw.test);

                try {
                    ControladorNaranjito.this.woyouService.printText("There were  ", callback);
                    ControladorNaranjito.this.woyouService.printTextWithFont("28", "", 36, callback);
                    ControladorNaranjito.this.woyouService.printText("in front of you\n", callback);
                    for(int i = 24; i <= 48;i+=6){
                        woyouService.printTextWithFont("Sunmi", "", i, callback);
                    }
                    for(int i = 48; i >= 12;i-=2){
                        woyouService.printTextWithFont("Sunmi", "", i, callback);

                    }
                    woyouService.lineWrap(1, callback);
                    woyouService.printTextWithFont("ABCDEFGHIJKLMNOPQRSTUVWXYZ01234\n",
                            "",30,callback);
                    woyouService.printTextWithFont("abcdefghijklmnopqrstuvwxyz56789\n",
                            "",30,callback);
                    woyouService.printText("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\n", callback);
                    woyouService.printText("abcdefghijklmnopqrstuvwxyz0123456789\n", callback);
                    woyouService.lineWrap(2, callback);

                    woyouService.setAlignment(1, callback);
                    woyouService.printBitmap(mBitmap,callback);

                    woyouService.setFontSize(24f, callback);
                    woyouService.printTextWithFont("Welcome start printer test\n", "", 35f, callback);
                    woyouService.setAlignment(0, callback);

                    woyouService.printTextWithFont("", "", 24f, callback);
                    woyouService.printTextWithFont("this is a normal line\n", "", 24f, callback);
                    woyouService.printTextWithFont("this line's font size is 30\n", "", 30f, callback);
                    woyouService.printTextWithFont("this line's font size is 36\n", "", 36f, callback);
                    woyouService.printTextWithFont("this line's font size is 42\n", "", 42f, callback);

                    byte[] line = BytesUtil.initLine2(384);
                    woyouService.sendRAWData(line, callback);

                    woyouService.setAlignment(1, callback);
                    woyouService.printBarCode("", 8, 100, 2, 2, callback);
                    woyouService.printTextWithFont("\n\n", "", 24f, callback);
                    woyouService.setAlignment(1, callback);
                    woyouService.printTextWithFont("***Completed***\n", "", 35f, callback);
                    // i runs from 0 to 11 and goes to initLine1 with the 384-dot width, giving one
                    // raw line pattern per pass.
                    for(int i = 0; i < 12; ++i){
                        byte[] cmd = BytesUtil.initLine1(384,i);
                        woyouService.sendRAWData(cmd, callback);
                    }
                    String s = woyouService.getServiceVersion();

                    String[] splits = s.split("\\.");
                    // Packs "a.b.c" as a*10000 + b*100 + c, so "1.7.6" gives 10706, the lowest
                    // version that gets size 36. A version string with fewer than three numeric
                    // parts throws an unchecked exception, which the RemoteException handler does
                    // not catch.
                    int version = Integer.parseInt(splits[0])*10000+Integer.parseInt(splits[1])*100+Integer.parseInt(splits[2]);
                    if(version >= 10706){
                        woyouService.setFontSize(36f, callback);
                    }

                    Log.i("PrinterTestDemo", "version = " + woyouService.getServiceVersion() + "\nlength="+splits.length);
                    woyouService.lineWrap(4, callback);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Prints two column tables, rewriting the text array in place between rows; the binder
     * marshals each call's arguments when the call is made, so earlier rows are not affected. The
     * second table uses widths 10, 6 and 8 with alignments 0, 2 and 2, while its header passes 1,
     * 2 and 2.
     */
    public void printTable() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.setAlignment(0, callback);
                    woyouService.sendRAWData(new byte[]{}, callback);
                    woyouService.setFontSize(24f, callback);
                    String[] text = new String[]{"Name", "Quantity", "Price", "Total price"};
                    int[] width = new int[]{};
                    int[] align = new int[]{};
                    woyouService.printColumnsText(text, width, new int[]{1, 2, 2, 2}, callback);


                    text[0] = "Strawberry yoghourt";
                    text[1] = "4";
                    text[2] = "12.00";
                    text[3] = "48.00";
                    woyouService.printColumnsText(text, width, align, callback);


                    text[0] = "Yoghourt B";
                    text[1] = "10";
                    text[2] = "4.00";
                    text[3] = "40.00";
                    woyouService.printColumnsText(text, width, align, callback);


                    text[0] = "Yogurt orange fruit cake";
                    text[1] = "100";
                    text[2] = "16.00";
                    text[3] = "";
                    woyouService.printColumnsText(text, width, align, callback);


                    text[0] = "Yogurt fruit sandwich";
                    text[1] = "10";
                    text[2] = "4.00";
                    text[3] = "40.00";
                    woyouService.printColumnsText(text, width, align, callback);

                    woyouService.setFontSize(30f, callback);
                    woyouService.setAlignment(0, callback);

                    text = new String[]{"Dish name", "quantity", "Total price"};
                    width = new int[]{10, 6, 8};
                    align = new int[]{0, 2, 2};
                    woyouService.printColumnsText(text, width, new int[]{1, 2, 2}, callback);

                    text[0] = "Strawberry yoghurt pudding";
                    text[1] = "4";
                    text[2] = "48.00";
                    woyouService.printColumnsText(text, width, align, callback);



                    text[0] = "Yogurt fruit sandwich";
                    text[1] = "10";
                    text[2] = "40.00";
                    woyouService.printColumnsText(text, width, align, callback);


                    text[0] = "Yogurt orange fruit cake";
                    text[1] = "100";
                    text[2] = "";
                    woyouService.printColumnsText(text, width, align, callback);

                    text[0] = "Milk";
                    text[1] = "10";
                    text[2] = "40.00";
                    woyouService.printColumnsText(text, width, align, callback);



                    woyouService.lineWrap(3, null);
                    woyouService.sendRAWData(new byte[]{}, callback);


                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Prints the cached image and then its 300 by 300 scaled copy, building each only on first
     * use.
     */
    public void printBitmap() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                if (mBitmap == null)
                    mBitmap = BitmapFactory.decodeResource(getResources(), R.raw.test);
                if (mBitmap1 == null)
                    mBitmap1 =BitmapUtils.zoomBitmap(mBitmap,300,300);
                try {
                    woyouService.setAlignment(1, callback);
                    woyouService.printBitmap(mBitmap ,callback);
                    woyouService.printBitmap(mBitmap1 , callback);
                    woyouService.lineWrap(3, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Prints a barcode with alignment 1, followed by three line feeds.
     */
    public void printBarcode() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.setAlignment(1, callback);

                    woyouService.printBarCode("", 8, 120, 2, 2, callback);
                    woyouService.lineWrap(3, callback);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds the QR code locally at size 240 as raw bytes, logs them as hex to standard output and
     * sends them.
     */
    public void printQCode() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    woyouService.setAlignment(1, callback);
                    byte[] bytes = BytesUtil.getZXingQRCode("", 240);
                    System.out.println(BytesUtil.getHexStringFromBytes(bytes));
                    woyouService.sendRAWData(bytes, callback);
                    woyouService.lineWrap(3, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends a sequence of raw block, table and bitmap test patterns on one pool thread.
     */
    public void fullTest() {
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] blackBlock = BytesUtil.initBlackBlock(384);
                    woyouService.sendRAWData(blackBlock, callback);
                    byte[] grayBlock = BytesUtil.initGrayBlock(48, 384);
                    woyouService.sendRAWData(grayBlock,callback);
                    byte[] table = BytesUtil.initTable(3,12);
                    woyouService.sendRAWData(table,callback);
                    //print table bitmap
                    Bitmap bitmap = BytesUtil.getTableBitmapFromData(24,48,8);
                    woyouService.printBitmap(bitmap,callback);
                    woyouService.setAlignment(0, callback);
                    String text = "";
                    for(int i = 0; i < 16; ++i){
                        woyouService.printText(text+"\n",callback);
                        text = text+"";
                    }
                    woyouService.sendRAWData(new byte[]{}, callback);
                    text = "";
                    for(int i = 0; i < 16; ++i){
                        woyouService.printText(text+"\n",callback);
                        text = text+"";
                    }
                    woyouService.sendRAWData(new byte[]{}, callback);
                    //print line table bitmap
                    for(int i = 6,j=0; j < 64; i+=6,j++){

                        // Over 64 passes, i steps 6, 12, up to 384, so the last line table matches
                        // the 384-dot width.
                        Bitmap lineTable = BytesUtil.getLineBitmapFromData(12,i);
                        woyouService.printBitmap(lineTable, callback);
                    }

                    woyouService.lineWrap(3, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows a dialog for a hex string; on confirm, the text is turned into bytes, kept in
     * inputCommand, logged and sent. The send runs inside the click handler on the main thread,
     * not on the thread pool.
     */
    public void inputBytes() {
        final EditText inputServer = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Server").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
                .setNegativeButton("Cancel", null);
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputText = inputServer.getText().toString();
                inputCommand = BytesUtil.getBytesFromHexString(inputText);
                try {
                    System.out.println(BytesUtil.getHexStringFromBytes(inputCommand));
                    woyouService.sendRAWData(inputCommand, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();

    }

    public byte[] getErlmoData()  {
        return new byte[]{};
    }

    public byte[] getBaiduTestBytes(){
        return new byte[]{};
    }

    public byte[] getMeituanBill(){
        return new byte[]{};
    }

    public byte[] getKoubeiData() {
        return new byte[]{};
    }

    public byte[] getElemo2(){
        return new byte[]{};
    }

    private void setButtonEnable(boolean flag){
    }
}

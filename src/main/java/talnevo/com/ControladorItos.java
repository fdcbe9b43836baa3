/*
 * Builds and prints receipts on a terminal printer: sale tickets, refund (abono) tickets with
 * negated amounts, card-payment slips, and a sale ticket through the separate CsPrinter SDK. Each
 * public print entry point first stores the Licencia and TicketNaranjito it is given. It then
 * calls recogerLicencia and recogerTicket, which copy their values into instance fields over the
 * placeholder defaults, and only after that does the print routine read those fields. Helper
 * methods pad units, article names, amounts and tax figures with spaces so they sit in fixed
 * columns under the printed headers. Most methods catch their own exceptions, log them through
 * escribeLineaTxt and return false or an empty string instead of throwing.
 */
package talnevo.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.example.usuario.pruebanaranjito3.Licencia;
import com.example.usuario.pruebanaranjito3.TicketNaranjito;
import com.example.usuario.pruebanaranjito3.TicketNaranjito_Imp;
import com.example.usuario.pruebanaranjito3.TicketNaranjito_Lin;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ralbevio.sdk.cm5.deviceLibrary.CardReader.CPUCardManager;
import com.ralbevio.sdk.cm5.deviceLibrary.CardReader.CardReader;
import com.ralbevio.sdk.cm5.deviceLibrary.CardReader.MifareCardManager;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Align;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Printer;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.PrinterCallbacks;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.sdk.CalmefenAPI;
import com.calmefen.sdk.printer.CsPrinter;

import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.Cliente;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance holds the data of one ticket at a time. Every print call reassigns the licence,
 * ticket and derived fields, so a second call on the same instance overwrites what an earlier call
 * is still reading.
 */
public class ControladorItos {

    /**
     * Used by the first constructor to create the device objects, and by iniciarDOJO for
     * CalmefenAPI.init and unbind. The context parameter of printTicket is used only when mPrinter
     * is null.
     */
    private Context context;
    private CPUCardManager mCPUCardManager;
    private CardReader mCardReader;
    private MifareCardManager mMifareCardManager;
    /**
     * Only the three-argument constructor creates this. printTicket creates one on demand, but
     * abonar and printResguardoVentaTienda call it directly; on an instance built with the Dojo
     * constructor they hit a NullPointerException, log it and return false.
     */
    private Printer mPrinter;
    private Printer mPrinter2;
    /**
     * Sizes passed to appendStr. Only the commercial name on the card slip uses the big size;
     * every other printed row uses the normal size.
     */
    private final int FONT_SIZE_BIG = 24;
    private final int FONT_SIZE_NORMAL = 22;
    private final int FONT_SIZE_SMALL = 20;
    private TicketNaranjito ticket;
    private ArrayList<TicketNaranjito_Lin> lineasTicket;
    private ArrayList<TicketNaranjito_Imp> impuestos;
    private Licencia licencia;
    /**
     * Placeholder values that are printed only when recogerLicencia or recogerTicket stops early.
     * Those methods assign fields in order and stop at the first exception, so fields after the
     * failing getter keep their defaults or the values from the previous ticket.
     */
    private double baseImp = 23.1, iva = 10, totalImp = 2.31, importeTotal = 23.1, importeCobrado = 22;
    private String tipoDocumento = "1", fecha = "03/03/17", hora = "11:49", idTerminal = "1", mesa = "09", idTicketFactura = "";
    private String direccion = "C/ Ejemplo 1", cif = "B00000000", cp = "00000", nombreFiscal = "NombreFiscal S.L.";
    private String telefono = "900000000", nombreComercial = "NombreComercial SL", modoPago = "contado", nombreEmpleado = "Empleado";
    /**
     * Each separator is one full row of a single character followed by a newline. It is appended
     * as-is between ticket sections.
     */
    private String separatorGuion = "--------------------------------\n", separatorAsterisco = "********************************\n";
    /**
     * Read only by iniciarDOJO, which prints the client block only when element 0 is non-null.
     */
    private String[] infoCliente = new String[]{null, null, null, null};
    /**
     * Shared by every instance. abonar prints whatever client the most recent iniciarItos call
     * stored, on any instance, because abonarItos does not set it.
     */
    private static Cliente cliente;
    //para tarjeta
    private String operacion, cuenta, comercio, numOperacion, terminal, codAutorizacion, tarjeta, localidad = "localidad";
    private final String TAG = "ControlItos";
    private String tipo_documento;
    /**
     * Printed as "terminal / number" only when tipoDocumento is "2". This class only reads it and
     * never assigns it.
     */
    public static int numDocumento;
    private SharedPreferences prefs;


    /**
     * Creates the printer and the card managers from the context. If one constructor call throws,
     * the ones after it are not created and stay null; the failure is logged and the object is
     * still returned.
     */
    public ControladorItos(Context context, SharedPreferences prefs, String tipo_documento) {
        try {
            this.prefs = prefs;
            this.context = context;
            mPrinter = new Printer(this.context);
            mCPUCardManager = new CPUCardManager(context);
            mCardReader = new CardReader(context);
            mMifareCardManager = new MifareCardManager(context);
            this.tipo_documento = tipo_documento;

        } catch (Exception e) {
            escribeLineaTxt("ControladorItos " + e.getMessage());
        }

    }

    /**
     * Creates no device objects, so an instance built this way can print only through iniciarDOJO,
     * which uses the static CsPrinter API. The Dojo argument is never read; it only selects this
     * overload.
     */
    public ControladorItos(Context context, SharedPreferences prefs, String tipo_documento, boolean Dojo) {
        try {
            this.prefs = prefs;
            this.context = context;
            this.tipo_documento = tipo_documento;

        } catch (Exception e) {
            escribeLineaTxt("ControladorItos " + e.getMessage());
        }

    }

    /**
     * Appends one line to logsDroid.txt under UtilsGlop.SDcardPathTalneVo, prefixed with the
     * timestamp from UtilsGlop. I/O errors only go to the stack trace, so logging never throws to
     * the caller.
     */
    private void escribeLineaTxt(String texto) {
        String texto2Save;
        texto2Save = UtilsGlop.obtenerFechaYHoraActual().concat(texto);

        FileWriter fichero = null;
        PrintWriter pw = null;
        try {
            String direPath = UtilsGlop.SDcardPathTalneVo + "logsDroid.txt";

            // The second argument opens the file in append mode, so each call adds one line
            // instead of truncating the log.
            fichero = new FileWriter(direPath, true);
            pw = new PrintWriter(fichero);

            pw.println(texto2Save);
            // The text is flushed before the writer is closed. Closing fichero in finally releases
            // the file handle even when println fails.
            pw.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException f) {
            f.printStackTrace();
        } finally {
            try {
                if (null != fichero)
                    fichero.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


    /**
     * licencia and ticket must be assigned before the two recoger calls, because both read these
     * fields rather than the arguments. The result is abonar's result, or false if anything
     * throws.
     */
    public boolean abonarItos(Licencia licencia, TicketNaranjito ticket) throws InterruptedException {
        try {
            this.licencia = licencia;
            this.ticket = ticket;
            recogerLicencia();
            recogerTicket();
            return abonar();
        } catch (Exception e) {
            escribeLineaTxt("abonarItos " + e.getMessage());
            return false;
        }

    }

    /**
     * cliente is static. Every call replaces it with the client passed, so a call without a client
     * clears it for later tickets, from any instance.
     */
    public boolean iniciarItos(Licencia licencia, TicketNaranjito ticket, Context context, Cliente cliente) throws InterruptedException {
        try {
            Log.d(TAG, "iniciarItos: Dentro del método iniciar en itos");
            this.licencia = licencia;
            this.ticket = ticket;
            recogerLicencia();
            recogerTicket();
            // Assigns the static field after the ticket data is loaded and before printTicket
            // reads it. A null client clears it for every instance.
            this.cliente = cliente;
            // The context is passed on but is used only if mPrinter has to be created.
            return printTicket(context);
        } catch (Exception e) {
            escribeLineaTxt("Iniciar Itos " + e.getMessage());
            return false;
        }

    }

    /**
     * Builds the refund layout. It differs from printTicket in these ways: it prints the literal
     * "ABONO" instead of the document type, omits the terminal/number line, formats rows with
     * imprimirLineaTicketAbono, formats taxes with abono set to true, and puts a minus sign before
     * the total. It returns true only when startPrint returns 0.
     */
    private boolean abonar() throws InterruptedException {
        try {
            mPrinter.initPrinter();
            mPrinter.appendStr("", FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr(nombreComercial + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(nombreFiscal + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(direccion + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(cp + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr("Tlf. " + telefono + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(cif.toUpperCase() + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(separatorGuion, FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr("ABONO" + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr(fecha + " " + hora, FONT_SIZE_NORMAL, Align.LEFT, true);
            // The table line is skipped for "0" and "00"; "09" prints as "Mesa 09". A null mesa
            // throws here, and the whole print returns false.
            if (!mesa.equals("0") && !mesa.equals("00")) {
                mPrinter.appendStr("Mesa " + mesa + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            }

            if (cliente != null) {
                // If the surname is null or the literal text "null", only the first name is
                // printed; otherwise both are joined with a space.
                if (cliente.getApellidos() == null || cliente.getApellidos().equals("null")) {
                    mPrinter.appendStr("Cliente " + cliente.getNombre() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                } else {
                    mPrinter.appendStr("Cliente " + cliente.getNombre() + " " + cliente.getApellidos() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                }

                mPrinter.appendStr("Nif/Cif " + cliente.getNif() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                mPrinter.appendStr("Dirección" + cliente.getDireccion() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                mPrinter.appendStr("C.Postal " + cliente.getCp() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                // toUpperCase throws on a null locality or province. That aborts the entire ticket
                // with false, not just this line.
                mPrinter.appendStr("Localidad " + cliente.getLocalidad().toUpperCase() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                mPrinter.appendStr("Provincia " + cliente.getProvincia().toUpperCase() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            }

            mPrinter.appendStr(separatorGuion, FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr("Und   Articulo             Total" + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);

            // A null line list skips the item rows; an empty list prints only the header and
            // separators.
            if (lineasTicket != null) {
                for (int i = 0; i < lineasTicket.size(); i++) {
                    mPrinter.appendStr(imprimirLineaTicketAbono(lineasTicket.get(i)) + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                }
            }
            mPrinter.appendStr(separatorGuion, FONT_SIZE_NORMAL, Align.LEFT, true);

            if (impuestos != null) {
                mPrinter.appendStr("%Imp      Base Imp.    Total Imp" + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                // Una sola llamada: ya agrupa y devuelve todas las lineas de impuestos
                mPrinter.appendStr(imprimirLineaImpuestosAbono(impuestos, true) + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            }

            // parseInt throws on a non-numeric or null tipoDocumento, which ends the print with
            // false. For "2", the amount shown as charged is importeTotal, not importeCobrado.
            if (Integer.parseInt(tipoDocumento) == 2) {
                mPrinter.appendStr("Importe cobrado (IMP. Inc.)" + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                mPrinter.appendStr(modoPago.toUpperCase() + "        " + format2Dec(importeTotal) + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            }

            mPrinter.appendStr(separatorAsterisco, FONT_SIZE_NORMAL, Align.LEFT, true);
            // The minus sign is literal text. For importeTotal 23.1, format2Dec gives "23.10" or
            // "23,10" depending on the default locale, so the row reads "-23.10" or "-23,10".
            mPrinter.appendStr("    TOTAL:     " + "-" + format2Dec(importeTotal), FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr(separatorAsterisco, FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr(separatorGuion, FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr("Le atendió " + nombreEmpleado, FONT_SIZE_NORMAL, Align.LEFT, true);

            mPrinter.appendStr("GRACIAS POR SU VISITA", FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr("\n\n", FONT_SIZE_NORMAL, Align.LEFT, true);

            //ya hay conexion con la impresora a traves de itos
            if (mPrinter.startPrint(true, new PrinterCallbacks() {
                @Override
                public void onPrintResult(int i) {

                }
            }) == 0) {
                return true;
            } else return false;

        } catch (Exception e) {
            escribeLineaTxt("Abonar " + e.getMessage());
            return false;
        }
    }

    /**
     * Counts 'ñ' characters after lower-casing, so "PIÑA" and "piña" both give 1. The contains
     * check skips the loop when there are none. A null string throws, is logged, and the method
     * returns 0. The row formatters remove one padding space per counted ñ.
     */
    private int contarEnyes(String cadena) {
        int ComaProductos = 0;

        try {
            if (cadena.toLowerCase().contains("ñ")) {
                for (int i = 0; i < cadena.length(); i++) {
                    if (cadena.toLowerCase().charAt(i) == 'ñ') {
                        ComaProductos += 1;
                    }
                }
            }
        } catch (Exception e) {
            escribeLineaTxt("contarEnyes " + e.getMessage());
            return 0;
        }
        return ComaProductos;
    }


    /**
     * An argument exactly equal to 6969 returns an empty string. Any other value is formatted with
     * two decimals in the default locale, rounding half up: 2.3 becomes "2.30" and 2.345 becomes
     * "2.35" or "2,35".
     */
    private String format2Dec(double precio) {
        if (precio == 6969) {
            return "";
        }
        try {
            return String.format("%.2f", precio);
        } catch (Exception e) {
            escribeLineaTxt("format2Dec " + e.getMessage());
            return "";
        }
    }

    /**
     * Draws a 200 by 80 RGB_565 bitmap. It paints a white background, a filled black circle of
     * radius 25 centred at (30,40), a smaller white circle inside it, and black text of size 40
     * with its baseline starting at (60,60).
     */
    private Bitmap getPaymentLogo() {

        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, 200, 80, paint);

        Paint pn = new Paint();
        pn.setStyle(Paint.Style.FILL_AND_STROKE);
        pn.setColor(Color.BLACK);
        pn.setStrokeWidth(2);
        pn.setAntiAlias(true);
        canvas.drawCircle(30.f, 40.f, 25.f, pn);

        Paint pt = new Paint();
        pt.setStyle(Paint.Style.FILL_AND_STROKE);
        pt.setColor(Color.WHITE);
        pt.setStrokeWidth(2);
        pt.setAntiAlias(true);
        canvas.drawCircle(22.f, 28.f, 10.f, pt);

        Paint ps = new Paint();
        ps.setColor(Color.BLACK);
        ps.setTextSize(40);
        ps.setAntiAlias(true);
        canvas.drawText("Redsüs", 60, 60, ps);

        return bitmap;

    }

    /**
     * First converts the two upper-case names "FACTURA" and "FACTURA SIMPLIFICADA" to title case;
     * any other name passes through unchanged. Code "1" adds the prefix "Justif. ", code "2" uses
     * the name alone, and any other code returns a fixed fallback text. For example, ("1",
     * "FACTURA") gives "Justif. Factura". A null name throws to the caller's catch.
     */
    private String imprimirTipoDocumento(String tipoDocumento, String tipo_documento) {
        String texto = "";
        if (tipo_documento.equals("FACTURA")) {
            tipo_documento = "Factura";
        } else if (tipo_documento.equals("FACTURA SIMPLIFICADA")) {
            tipo_documento = "Factura Simplificada";
        }

        switch (tipoDocumento) {
            case "1":
                texto = "Justif. " + tipo_documento;
                break;
            case "2":
                texto = tipo_documento;
                break;
            default:
                Log.d(TAG, "Error de Tipo de Documento fuera de valores 1 a 4. Valor actual = " + tipoDocumento);
                return "Tipo de documento no definido";
        }
        return texto;
    }

    private boolean printTicket(Context context) {
        try {
            if (mPrinter == null) {
                mPrinter = new Printer(context);
            }

            // The first initPrinter and startPrint pair runs with nothing appended, and its result
            // is ignored. All ticket content is appended only after the second initPrinter.
            mPrinter.initPrinter();
            mPrinter.startPrint(true, new PrinterCallbacks() {
                @Override
                public void onPrintResult(int i) {

                }
            });
            mPrinter.initPrinter();

            Log.d(TAG, "printTicket: Dentro del método printTicket");
            mPrinter.appendStr("", FONT_SIZE_NORMAL, Align.LEFT, true);

            mPrinter.appendStr(nombreComercial + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(nombreFiscal + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(direccion + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(cp + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr("Tlf. " + telefono + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(cif.toUpperCase() + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(separatorGuion, FONT_SIZE_NORMAL, Align.LEFT, true);
            // Trailing spaces separate the document label from the date and time appended next.
            mPrinter.appendStr(imprimirTipoDocumento(tipoDocumento, tipo_documento) + "      ", FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr(fecha + " " + hora, FONT_SIZE_NORMAL, Align.LEFT, true);

            // The terminal id and the shared numDocumento are printed only for document code 2.
            if (Integer.parseInt(tipoDocumento) == 2) {
                mPrinter.appendStr(idTerminal + " / " + numDocumento, FONT_SIZE_NORMAL, Align.LEFT, true);
            }

            if (!mesa.equals("0") && !mesa.equals("00")) {
                mPrinter.appendStr("Mesa " + mesa + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            }

            if (cliente != null) {
                if (cliente.getApellidos() == null || cliente.getApellidos().equals("null")) {
                    mPrinter.appendStr("Cliente " + cliente.getNombre() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                } else {
                    mPrinter.appendStr("Cliente " + cliente.getNombre() + " " + cliente.getApellidos() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                }

                mPrinter.appendStr("Nif/Cif " + cliente.getNif() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                mPrinter.appendStr("Dirección" + cliente.getDireccion() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                mPrinter.appendStr("C.Postal " + cliente.getCp() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                mPrinter.appendStr("Localidad " + cliente.getLocalidad().toUpperCase() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                mPrinter.appendStr("Provincia " + cliente.getProvincia().toUpperCase() + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            }

            mPrinter.appendStr(separatorGuion, FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr("Und   Articulo             Total" + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);

            if (lineasTicket != null) {
                for (int i = 0; i < lineasTicket.size(); i++) {
                    mPrinter.appendStr(imprimirLineaTicket(lineasTicket.get(i)) + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                }
            }

            mPrinter.appendStr(separatorGuion, FONT_SIZE_NORMAL, Align.LEFT, true);

            if (impuestos != null) {
                mPrinter.appendStr("%Imp      Base Imp.    Total Imp" + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                // Tax rates are grouped in one call, with abono set to false, so no minus signs
                // appear. The returned string already has one newline per rate.
                mPrinter.appendStr(imprimirLineaImpuestosAbono(impuestos, false) + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            }

            if (Integer.parseInt(tipoDocumento) == 2) {
                mPrinter.appendStr("Importe cobrado (IMP. Inc.)" + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
                mPrinter.appendStr(modoPago.toUpperCase() + "        " + format2Dec(importeTotal) + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            }

            mPrinter.appendStr(separatorAsterisco, FONT_SIZE_NORMAL, Align.LEFT, true);
            // Same total row as the refund, but without the minus sign.
            mPrinter.appendStr("    TOTAL:     " + format2Dec(importeTotal), FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr(separatorAsterisco, FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr(separatorGuion, FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr("Le atendió " + nombreEmpleado, FONT_SIZE_NORMAL, Align.LEFT, true);

            mPrinter.appendStr("GRACIAS POR SU VISITA", FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr("\n\n", FONT_SIZE_NORMAL, Align.LEFT, true);

            Log.d(TAG, "printTicket: Inicia startPrint para imprimir");
            if (mPrinter.startPrint(true, new PrinterCallbacks() {
                @Override
                public void onPrintResult(int i) {

                }
            }) == 0) {
                Log.d(TAG, "printTicket: Finaliza el método printTicket");
                return true;
            } else return false;


        } catch (Exception e) {
            escribeLineaTxt("printTicket " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the ticket into fields in a fixed order. An exception stops the remaining assignments
     * and is only logged, so later fields keep earlier values. totalImp is recomputed from zero on
     * each call: taxes of 2.31 and 1.00 give 3.31, and a null tax list gives 0.
     */
    private void recogerTicket() {
        try {
            tipoDocumento = ticket.getTipoDocumento();

            fecha = ticket.getFecha();
            hora = ticket.getHora();
            idTerminal = ticket.getIdTerminal();
            idTicketFactura = ticket.getIdTicketFactura();
            mesa = ticket.getMesa();
            lineasTicket = ticket.getLineasTicket();
            impuestos = ticket.getImpuestos();
            totalImp = 0;
            if (impuestos != null) {
                for (TicketNaranjito_Imp imp : impuestos) {
                    totalImp += imp.getTotalImpuesto();
                }
            }
            modoPago = ticket.getMetodoPago();
            importeCobrado = ticket.getImporteCobrado();
            importeTotal = ticket.getImporteTotal();
            nombreEmpleado = ticket.getEmpleado();
        } catch (Exception e) {
            escribeLineaTxt("recogerTicket " + e.getMessage());
        }
    }

    /**
     * Requires this.licencia to be set first. With a null licence the NullPointerException is
     * logged and all seven fields keep their previous values.
     */
    public void recogerLicencia() {
        try {
            nombreFiscal = licencia.getNomFiscal();
            nombreComercial = licencia.getNomComercial();
            direccion = licencia.getDireccion();
            cp = licencia.getCp();
            localidad = licencia.getLocalidad();
            telefono = licencia.getTelefono();
            cif = licencia.getCif();
        } catch (Exception e) {
            escribeLineaTxt("recogerLicencia " + e.getMessage());
        }
    }

    /**
     * Formats a single tax row without grouping. The rate comes first, then the base right-aligned
     * in 12 characters, then the tax in 15. For example, a base of "21.00" (5 characters) gets 7
     * leading spaces and a tax of "2.10" (4 characters) gets 11. This method has no catch, and the
     * logging lines read ticket.getImpuestos().get(0), so the ticket must be set and have at least
     * one tax entry, or the exception reaches the caller.
     */
    public String imprimirLineaImpuestos(TicketNaranjito_Imp impuestos) {

        int tamanyoPorcentaje = String.valueOf(impuestos.getIva()).length();
        double iva = impuestos.getIva();
        int impuestos2 = ticket.getImpuestos().size();
        double ivaPrimero = ticket.getImpuestos().get(0).getIva();

        Log.d(TAG, "imprimirLineaImpuestos: tamanyoPorcentaje:" + tamanyoPorcentaje + " | iva: " + iva + " | Impuestos: "
                + impuestos2 + " | impuesto = " + ivaPrimero);

        int tamanyoBase = String.valueOf(format2Dec(impuestos.getBaseImponible())).length();
        int tamanyoTotalImp = String.valueOf(format2Dec(impuestos.getTotalImpuesto())).length();

        int baseIni = 12 - tamanyoBase;
        String espaciosBase = "";
        int totalIni = 15 - tamanyoTotalImp;
        String espaciosTotal = "";

        for (int i1 = 0; i1 < baseIni; i1++) {
            espaciosBase = espaciosBase + " ";
        }

        for (int i2 = 0; i2 < totalIni; i2++) {
            espaciosTotal = espaciosTotal + " ";
        }


        return format2Dec(impuestos.getIva()) + espaciosBase
                + format2Dec(impuestos.getBaseImponible())
                + espaciosTotal
                + format2Dec(impuestos.getTotalImpuesto());
    }

    public String imprimirLineaImpuestosAbono(ArrayList<TicketNaranjito_Imp> impuestos, boolean abono) {

        try {
            // Maps each distinct rate to an array of two values: the summed base at index 0 and
            // the summed tax at index 1. Entries with equal rates are merged; for example, two 10%
            // entries with bases 10 and 5 become a single row with base 15.
            Map<Double, double[]> impuestosMap = new HashMap<>();
            for (TicketNaranjito_Imp impuesto : impuestos) {
                double iva = impuesto.getIva();
                double baseImp = impuesto.getBaseImponible();
                double totalImp = impuesto.getTotalImpuesto();

                if (impuestosMap.containsKey(iva)) {
                    impuestosMap.get(iva)[0] += baseImp;
                    impuestosMap.get(iva)[1] += totalImp;
                } else {
                    double[] valores = new double[2];
                    valores[0] = baseImp;
                    valores[1] = totalImp;
                    impuestosMap.put(iva, valores);
                }
            }


            String salida = "";
            // HashMap iteration order is not sorted, so rows for several rates can print in any
            // order. An empty list returns an empty string.
            for (Map.Entry<Double, double[]> entry : impuestosMap.entrySet()) {
                double iva = entry.getKey();
                double baseImponible = entry.getValue()[0];
                double totalImp = entry.getValue()[1];

                // Reads this.ticket, not the list passed in, so the ticket must already be set. A
                // null ticket is caught and the method returns an empty string.
                double importeTotalActual = ticket.getImporteTotal();
                //Calcula la base imponible de la cuota total, usada para los espacios de las columnas
                double baseCalculada = importeTotalActual / ((1 + iva * 0.01));

                int tamanyoPorcentaje = String.valueOf(iva).length();
                int tamanyoBase = String.valueOf(format2Dec(baseCalculada)).length();
                int tamanyoImporte = String.valueOf(format2Dec(importeTotalActual - baseCalculada)).length();

                String signo = abono ? "-" : "";
                int baseIni = 12 - tamanyoBase - signo.length();
                String espaciosBase = "";
                int totalIni = 15 - tamanyoImporte - signo.length();
                String espaciosTotal = "";

                for (int i1 = 0; i1 < baseIni; i1++) {
                    espaciosBase = espaciosBase + " ";
                }

                for (int i2 = 0; i2 < totalIni; i2++) {
                    espaciosTotal = espaciosTotal + " ";
                }
                // A rate below 10 formats one character shorter ("4.00" against "10.00"), so one
                // extra space keeps the base column aligned.
                if (iva < 10) {
                    espaciosBase = espaciosBase + " ";
                }

                salida = salida + format2Dec(iva) + espaciosBase
                        + signo + format2Dec(baseImponible)
                        + espaciosTotal
                        + signo + format2Dec(totalImp) + "\n";

            }
            return salida;
        } catch (Exception e) {
            escribeLineaTxt("imprimirLineaImpuestosAbono " + e.getMessage());
            return "";
        }
    }

    /**
     * Builds a row of units, article and price. Units are padded to 5 characters. A name under 18
     * characters is followed by 18 minus its length spaces, plus 9 minus the price length minus
     * the ñ count. For example, units 2, "Cafe" and price 3.00 give "2", 4 spaces, "Cafe", 14 + 5
     * spaces and "3.00", 32 characters in total. A negative pad count simply adds no spaces.
     */
    public String imprimirLineaTicket(TicketNaranjito_Lin linea) {
        try {
            int tamanyoUnidades = String.valueOf(linea.getUnidades()).length();
            int tamanyoImporte = String.valueOf(format2Dec(linea.getPrecioTotal())).length();
            int tamanyoArticulo = linea.getArticulo().length();

            Log.d("Enye", "tamanyo de articulo:  " + linea.getArticulo() + " = " + linea.getArticulo().length());

            int unidadesIni = 5 - tamanyoUnidades;
            String espaciosUnidades = "";

            for (int i = 0; i < unidadesIni; i++) {
                espaciosUnidades = espaciosUnidades + " ";
            }

            //Con sustring se comprueba el tamaño del articulo solo hasta 18 o menos, si es mas solo te coje 18 caracteres
            String articulo = linea.getArticulo();
            // Truncating first makes contarEnyes count only the 18 characters that are actually
            // printed.
            if (tamanyoArticulo >= 18) {
                articulo = linea.getArticulo().substring(0, 18);
            }

            int articuloIni = 9 - tamanyoImporte - contarEnyes(articulo);
            String espaciosArticulo = "";

            for (int i = 0; i < articuloIni; i++) {
                espaciosArticulo = espaciosArticulo + " ";
            }
            //Si la linea tiene menos de 18 caracteres de tamaño
            String espaciosArticulo2 = "";
            int articuloIni2 = 18 - tamanyoArticulo;
            if (tamanyoArticulo < 18) {
                for (int i = 0; i < articuloIni2; i++) {
                    espaciosArticulo2 += " ";
                }
            }
            if (tamanyoArticulo < 18)
                return linea.getUnidades() + espaciosUnidades + linea.getArticulo() + espaciosArticulo + espaciosArticulo2 + format2Dec(linea.getPrecioTotal());
            //Si tiene 18 caracteres o más
            return linea.getUnidades() + espaciosUnidades + linea.getArticulo().substring(0, 18) + espaciosArticulo + format2Dec(linea.getPrecioTotal());
        } catch (Exception e) {
            escribeLineaTxt("imprimirLineaTicket " + e.getMessage());
            return "";
        }
    }

    /**
     * Same column arithmetic as imprimirLineaTicket, plus a "-" before the units and another
     * before the price. The widths are not reduced, so every row is two characters wider: for
     * example, "-2", 4 spaces, "Cafe", 19 spaces, "-3.00".
     */
    public String imprimirLineaTicketAbono(TicketNaranjito_Lin linea) {

        try {
            int tamanyoUnidades = String.valueOf(linea.getUnidades()).length();
            int tamanyoImporte = String.valueOf(format2Dec(linea.getPrecioTotal())).length();
            int tamanyoArticulo = linea.getArticulo().length();

            Log.d("Enye", "tamanyo de articulo:  " + linea.getArticulo() + " = " + linea.getArticulo().length());

            int unidadesIni = 5 - tamanyoUnidades;
            String espaciosUnidades = "";

            for (int i = 0; i < unidadesIni; i++) {
                espaciosUnidades = espaciosUnidades + " ";
            }

            //Con sustring se comprueba el tamaño del articulo solo hasta 18 o menos, si es mas solo te coje 18 caracteres
            String articulo = linea.getArticulo();
            if (tamanyoArticulo >= 18) {
                articulo = linea.getArticulo().substring(0, 18);
            }

            int articuloIni = 9 - tamanyoImporte - contarEnyes(articulo);
            String espaciosArticulo = "";

            for (int i = 0; i < articuloIni; i++) {
                espaciosArticulo = espaciosArticulo + " ";

            }
            //Si la linea tiene menos de 18 caracteres de tamaño
            String espaciosArticulo2 = "";
            int articuloIni2 = 18 - tamanyoArticulo;
            if (tamanyoArticulo < 18) {
                for (int i = 0; i < articuloIni2; i++) {
                    espaciosArticulo2 += " ";
                }
            }
            if (tamanyoArticulo < 18)
                return "-" + linea.getUnidades() + espaciosUnidades + linea.getArticulo() + espaciosArticulo + espaciosArticulo2 + "-" + format2Dec(linea.getPrecioTotal());
            //Si tiene 18 caracteres o más
            return "-" + linea.getUnidades() + espaciosUnidades + linea.getArticulo().substring(0, 18) + espaciosArticulo + "-" + format2Dec(linea.getPrecioTotal());
        } catch (Exception e) {
            escribeLineaTxt("imprimirLineaTicketAbono " + e.getMessage());
            return "";
        }
    }

    /**
     * Redondea el numero a dos decimales
     *
     * @param numero
     * @return sale "numero" redondeado
     */
    public double redondear(double numero) {
        // Multiplies by 100, rounds with Math.round (halves go toward positive infinity) and
        // divides back. 7.125 becomes 712.5, then 713, then 7.13, while -7.125 becomes -7.12. The
        // result is a double, so when concatenated it prints 7.1 as "7.1", not "7.10".
        try {
            Log.d(TAG, "redondear: Numero a redondear: " + numero);
            int entero = 100;
            numero = Math.round(numero * entero);
            numero = numero / entero;
            Log.d(TAG, "redondear: Numero rendondeado: " + numero);
            return numero;
        } catch (Exception e) {
            escribeLineaTxt("redondear " + e.getMessage());
        }
        return 0;
    }

    /**
     * Plain assignments with no validation. These values are read only by
     * printResguardoVentaTienda, so this must be called before it for each payment.
     */
    public void setDatosTarjeta(String operacion, String cuenta, String comercio, String numOperacion, String terminal, String codAutorizacion, String tarjeta) {
        try {
            this.operacion = operacion;
            this.cuenta = cuenta;
            this.comercio = comercio;
            this.numOperacion = numOperacion;
            this.terminal = terminal;
            this.codAutorizacion = codAutorizacion;
            this.tarjeta = tarjeta;
        } catch (Exception e) {
            escribeLineaTxt("setDatosTarjeta " + e.getMessage());
        }
    }

    /**
     * Returns null for instances built with the Dojo constructor until printTicket has created a
     * printer.
     */
    public Printer getmPrinter() {
        return mPrinter;
    }

    /**
     * Imprime el resguardo del pago con tarjeta
     *
     * @param licencia
     * @param ticket
     * @param copiaEstablecimiento
     * @param copiaCliente
     * @return true si se ha vuelto a lanzar la impresion de la otra copia, false en caso contrario.
     */
    public boolean printResguardoVentaTienda(Licencia licencia, TicketNaranjito ticket, boolean copiaEstablecimiento, boolean copiaCliente, int numeroCobroDivido, double importe) {
        // A one-element array, so the print callback can write the result. The method returns
        // right after startPrint, so it returns true only if the callback has already set the flag
        // by then; otherwise it returns false.
        final boolean[] resultado = new boolean[1];

        try {
            Log.d(TAG, "printResguardoVentaTienda: Inicio método imprimir resguardo. Copia activo: " + copiaCliente);
            this.licencia = licencia;
            this.ticket = ticket;
            recogerLicencia();
            recogerTicket();
            // Reloads licence and ticket data on every call, including the second-copy call made
            // from the callback.
            mPrinter.initPrinter();

            mPrinter.appendStr("", FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr(nombreComercial + "\n", FONT_SIZE_BIG, Align.CENTER, true);
            mPrinter.appendStr(nombreFiscal + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(cif.toUpperCase() + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(direccion + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr(cp + "\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            mPrinter.appendStr("Tlf. " + telefono + "\n\n", FONT_SIZE_NORMAL, Align.CENTER, true);

            mPrinter.appendStr("TPV   Ticket     Fecha        Hora" + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);

            // For a split payment, the part number is appended to the ticket id: id "123" with
            // part 2 prints "123-2". Zero or a negative value prints the id alone.
            if (numeroCobroDivido > 0) {
                mPrinter.appendStr(" " + idTerminal + "   " + idTicketFactura + "-" + numeroCobroDivido + "  " + ticket.getFecha() + "  " + ticket.getHora() + "\n\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            } else {
                mPrinter.appendStr(" " + idTerminal + "    " + idTicketFactura + "  " + ticket.getFecha() + "  " + ticket.getHora() + "\n\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            }


            mPrinter.appendStr("OP.: " + operacion + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr("Trj: " + tarjeta + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr("Cuenta: " + cuenta + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);
            mPrinter.appendStr("COMER.: " + comercio + "\n" + "Terminal: " + terminal + "\n", FONT_SIZE_NORMAL, Align.LEFT, true);

            mPrinter.appendStr("Num.OP: " + numOperacion + "  Cod.Aut: " + codAutorizacion + "\n\n", FONT_SIZE_NORMAL, Align.LEFT, true);


            // Only the operation name "DEVOLUCION", in any case, gets a leading minus. The amount
            // printed is the importe argument rounded by redondear, not the ticket total.
            if (operacion.equalsIgnoreCase("DEVOLUCION"))
                mPrinter.appendStr("-" + redondear(importe) + " EUR\n\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            else
                mPrinter.appendStr(redondear(importe) + " EUR\n\n", FONT_SIZE_NORMAL, Align.CENTER, true);

            // totalImp is set in recogerTicket as the sum of the ticket's tax amounts.
            if (totalImp < 20.0) {
                // This message depends on totalImp, the summed tax, not on the charged amount. A
                // ticket whose taxes sum to 2.31 gets it whatever its importe.
                mPrinter.appendStr("Operación con PIN.\nFirma no necesaría\n\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            }

            // The flag only chooses which copy label is printed; the rest of the slip is
            // identical.
            if (copiaEstablecimiento) {
                mPrinter.appendStr("Recibo para el Establecimiento\n\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            } else {
                mPrinter.appendStr("Recibo para el cliente\n\n", FONT_SIZE_NORMAL, Align.CENTER, true);
            }

            mPrinter.appendStr("IVA INCLUIDO\nGRACIAS POR SU VISITA\n\n", FONT_SIZE_NORMAL, Align.CENTER, true);

            //Al terminar de imprimir la copia del cliente se imprime la otra copia
            mPrinter.startPrint(true, new PrinterCallbacks() {
                @Override
                public void onPrintResult(int i) {
                    // When the client copy finishes, the callback waits one second and calls this
                    // method again with both flags inverted. The call (false, true) prints the
                    // client copy and then triggers (true, false), which prints the establishment
                    // copy and stops the chain, because its copiaCliente is false. The status code
                    // i is ignored.
                    if (copiaCliente) {
                        try {
                            Thread.sleep(1000);
                            Log.d(TAG, "printResguardoVentaTienda: Volviendo a imprimir resguardo pero para la tienda");
                            printResguardoVentaTienda(licencia, ticket, !copiaEstablecimiento, !copiaCliente, numeroCobroDivido, importe);
                            resultado[0] = true;
                        } catch (InterruptedException e) {
                            resultado[0] = false;
                        }
                    }
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "printResguardoVentaTienda: Error imprimiendo resguardo: " + e.getMessage());
            escribeLineaTxt("printResguardoVentaTienda " + e.getMessage());
        }
        return resultado[0];
    }

    /**
     * Prints through CsPrinter instead of mPrinter. CalmefenAPI.init receives the context given to
     * the constructor, not the context parameter. If init throws, nothing is printed and false is
     * returned. The SDK is released (CalmefenAPI.unbind) after each print, so the next print can
     * init it again.
     */
    public boolean iniciarDOJO(Licencia licencia, TicketNaranjito ticket, Context context) {
        try {
            this.licencia = licencia;
            this.ticket = ticket;
            recogerLicencia();
            recogerTicket();
            try {
                CalmefenAPI.init(this.context);
            } catch (CalmeFenException e) {
                return false;
            }

            CsPrinter.printText_FullParm("", 0, 0, 0, 0, false, false);

            CsPrinter.printText_FullParm(nombreComercial, 0, 0, 0, 1, true, false);
            CsPrinter.printText_FullParm(nombreFiscal, 0, 0, 0, 1, true, false);
            CsPrinter.printText_FullParm(direccion, 0, 0, 0, 1, false, false);
            CsPrinter.printText_FullParm(cp, 0, 0, 0, 1, false, false);
            CsPrinter.printText_FullParm("Tlf. " + telefono, 0, 0, 0, 1, false, false);
            CsPrinter.printText_FullParm(cif.toUpperCase(), 0, 0, 0, 1, false, false);
            CsPrinter.printText_FullParm(separatorGuion, 0, 0, 0, 0, false, false);
            CsPrinter.printText_FullParm(imprimirTipoDocumento(tipoDocumento, tipo_documento), 0, 0, 0, 0, true, false);
            CsPrinter.printText_FullParm(fecha + " " + hora, 0, 0, 0, 0, false, false);

            if (Integer.parseInt(tipoDocumento) == 2) {
                CsPrinter.printText_FullParm(idTerminal + " / " + numDocumento, 0, 0, 0, 0, false, false);
            }

            if (!mesa.equals("0") && !mesa.equals("00")) {
                CsPrinter.printText_FullParm("Mesa " + mesa, 0, 0, 0, 0, false, false);
            }
            // The client block here comes from infoCliente, not the static cliente used by
            // printTicket and abonar.
            if (infoCliente[0] != null) {
                CsPrinter.printText_FullParm("Cliente " + infoCliente[0], 0, 0, 0, 0, false, false);
                CsPrinter.printText_FullParm("Nif/Cif " + infoCliente[1], 0, 0, 0, 0, false, false);
                CsPrinter.printText_FullParm("Dirección " + infoCliente[2], 0, 0, 0, 0, false, false);
                CsPrinter.printText_FullParm("C.Postal " + infoCliente[3], 0, 0, 0, 0, false, false);
                CsPrinter.printText_FullParm("Localidad " + infoCliente[4].toUpperCase(), 0, 0, 0, 0, false, false);
                CsPrinter.printText_FullParm("Provincia " + infoCliente[5].toUpperCase(), 0, 0, 0, 0, false, false);
            }


            CsPrinter.printText_FullParm(separatorGuion, 0, 0, 0, 0, false, false);
            CsPrinter.printText_FullParm("Und   Articulo             Total", 0, 0, 0, 0, true, false);

            if (lineasTicket != null) {
                for (int i = 0; i < lineasTicket.size(); i++) {
                    CsPrinter.printText_FullParm(imprimirLineaTicket(lineasTicket.get(i)), 0, 0, 0, 0, false, false);
                }
            }

            CsPrinter.printText_FullParm(separatorGuion, 0, 0, 0, 0, false, false);

            if (impuestos != null) {
                CsPrinter.printText_FullParm("%Imp   Base Imp.   Total Imp", 0, 0, 0, 0, true, false);
                // The grouped tax string already contains one newline-terminated row per rate.
                CsPrinter.printText_FullParm(imprimirLineaImpuestosAbono(impuestos, false), 0, 0, 0, 0, false, false);
            }

            if (Integer.parseInt(tipoDocumento) == 2) {
                CsPrinter.printText_FullParm("Importe cobrado (IMP. Inc.)", 0, 0, 0, 0, false, false);
                CsPrinter.printText_FullParm(modoPago.toUpperCase() + "   " + format2Dec(importeTotal), 0, 0, 0, 0, true, false);
            }

            CsPrinter.printText_FullParm(separatorAsterisco, 0, 0, 0, 0, false, false);

            CsPrinter.printText_FullParm("TOTAL: " + format2Dec(importeTotal), 1, 0, 0, 1, true, false);

            CsPrinter.printText_FullParm(separatorAsterisco, 0, 0, 0, 0, false, false);
            CsPrinter.printText_FullParm(separatorGuion, 0, 0, 0, 0, false, false);
            CsPrinter.printText_FullParm("Le atendió " + nombreEmpleado, 0, 0, 0, 0, false, false);

            CsPrinter.printText_FullParm("GRACIAS POR SU VISITA", 0, 0, 0, 1, true, false);


            CsPrinter.printEndLine();
            // The verification block is printed only for document code 2 and only when urlTbai is
            // non-empty.
            if (Integer.parseInt(tipoDocumento) == 2) {
                if (!UtilsConsultasGlop.urlTbai.isEmpty()) {
                    String[] URLPARTIDA = UtilsConsultasGlop.textoTbai.split("-");
                    // The text is split on "-". Exactly five parts are rejoined with a line break
                    // after the third dash, so "A-B-C-D-E" prints as "A-B-C-" and "D-E". Any other
                    // count prints a fixed two-line notice instead.
                    if (URLPARTIDA.length == 5) {
                        String texto = URLPARTIDA[0] + "-" + URLPARTIDA[1] + "-" + URLPARTIDA[2] + "-" + "\n" + URLPARTIDA[3] + "-" + URLPARTIDA[4];
                        CsPrinter.printText_FullParm(texto, 0, 0, 0, 1, false, false);
                    } else {
                        CsPrinter.printText_FullParm("Factura verificable en la\nsede electrónica de la AEAT", 0, 0, 0, 1, false, false);
                    }

                    try {
                        int mWidth = 384;
                        int mHeight = 300;
                        // Encodes urlTbai as a QR bitmap 384 wide and 300 high. A WriterException
                        // is rethrown, reaches the outer catch, and makes the method return false.
                        // Any other exception while printing the bitmap is swallowed, and the
                        // method still returns true.
                        Bitmap bitmap = CsPrinter.createBarQrCode(UtilsConsultasGlop.urlTbai, BarcodeFormat.QR_CODE, mWidth, mHeight);
                        CsPrinter.printBitmap(bitmap, 0);
                    } catch (WriterException e) {
                        throw new RuntimeException(e);
                    } catch (Exception e) {
                    }
                }
                CsPrinter.printEndLine();
                CsPrinter.printEndLine();
            }
            return true;

        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every exit, including the early return after a failed init, so unbind is
            // called even when init did not succeed.
            CalmefenAPI.unbind(this.context);
        }

    }
}

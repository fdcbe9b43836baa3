/*
 * Holds tag names and a directory path on external storage for order XML. The two-argument
 * writeOrden passes serie 0 to the three-argument overload, whose body is empty.
 */
package talnevo.com.android_xml;

import android.os.Environment;

public class XMLordenes {

    // TAGS RELATIVOS A "ORDENES"
    static String XML_ORDEN_TAG = "O"; // nodo principal
    static String ID_TICKET = "IT";

    static String SDcardPath = Environment.getExternalStorageDirectory().getPath();
    static String SDordenesXML = "/aaPruebas/xml/ORDENES/"; // -> directorio destino xml

    public static void writeOrden(int idTicket, int ordenE) {
        writeOrden(idTicket, ordenE, 0);
    }

    public static void writeOrden(int idTicket, int ordenE, int serie) {

    }
}

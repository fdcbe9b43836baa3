/*
 * Turns FamiliaTPV XML into lists of FamiliaTPV objects from three sources: a server reply string,
 * the file at Path, or a bundled resource in the demo reader. Each parser walks pull events.
 * START_DOCUMENT creates the list, the start of an N5 element builds a FamiliaTPV from its
 * attributes, and the matching end tag appends it. readFamiliasTpvXML is the entry point and
 * delegates to the file reader. readSuperFamiliasTpvXMLbyID_Final fetches a server reply and hands
 * it to the string parser. The remaining helpers search or project a list these methods have
 * already produced.
 */
package talnevo.com.android_xml;

import android.content.res.XmlResourceParser;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.FamiliaTPV;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import telnedex.gd2017.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLfamiliasTPV {

    /**
     * Element and attribute names matched by the parsers: each entry is an N5 element whose ID, D,
     * EP, EM and SU attributes fill one FamiliaTPV.
     */
    static String XML_FAMILIA_TAG = "N5";
    static String XML_FAMILIAS_LIST_TAG = "B5";
    static String XML_ID_FAMILIA = "ID";
    static String XML_DESCRIPCION = "D";
    static String XML_ES_PERSONALIZADO = "EP";
    static String XML_ES_MENU = "EM";
    static String XML_ES_SUPERFAMILIA = "SU";

    static String XML_FOTO = "FOTO";
    static String XML_ETIQUETA = "ETIQUETA";
    static String XML_SIN_FOTO1 = "SIN_FOTO1";
    static String XML_SIN_FOTO2 = "SIN_FOTO2";
    static String XML_ORDEN = "O";
    static String XML_ARTICULO_COLOR_FONDO = "ARTICULO_COLOR_FONDO";

    /**
     * Resolved once, when the class is first loaded, from XML number 5; the readers below open
     * whatever this field holds at call time.
     */
    public static String Path = UtilsGlop.getPathByNumXml(5);

    /**
     * Parses a server reply held in memory. The text is encoded as UTF-8 bytes and the parser gets
     * no encoding, so it detects one from the stream. A reply with no N5 elements yields an empty
     * list, and a read or syntax error returns the entries gathered so far.
     */
    public static ArrayList<FamiliaTPV> convertStringToFamiliasTpv(String RespuestaServer){
        Log.e("XMLfamiliasTPV", "convertStringToFamiliasTpv");
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(RespuestaServer.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        XmlPullParser xpp = null;
        int eventType = 0;
        FamiliaTPV lastFamiliaTPV = null;
        ArrayList<FamiliaTPV> tpvList = null;
        try {
            xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(stream, null);
            eventType = xpp.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // The list only exists once START_DOCUMENT, the parser's first event, has been handled, so
        // the appends below depend on that event being seen first.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    tpvList = new ArrayList<FamiliaTPV>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equals(XML_FAMILIA_TAG)) {
                        lastFamiliaTPV = new FamiliaTPV(xpp.getAttributeValue(null, XML_ID_FAMILIA));
                        // The D attribute must be present. It is lower-cased before
                        // capitalizamosString, so the stored description does not depend on the
                        // casing the source used.
                        lastFamiliaTPV.setDescripcion(UtilsGlop.capitalizamosString(xpp.getAttributeValue(null, XML_DESCRIPCION).toLowerCase()));
                        lastFamiliaTPV.setEs_personalizado(xpp.getAttributeValue(null, XML_ES_PERSONALIZADO));
                        lastFamiliaTPV.setEs_menu(xpp.getAttributeValue(null, XML_ES_MENU));
                        lastFamiliaTPV.setEs_superFamilia(xpp.getAttributeValue(null, XML_ES_SUPERFAMILIA));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The entry is appended when its element closes. The reference is not cleared
                    // afterwards, so each N5 end tag appends the most recently built entry.
                    if (xpp.getName().equals(XML_FAMILIA_TAG)) {
                        if (lastFamiliaTPV != null) {
                            tpvList.add(lastFamiliaTPV);
                        }
                    }
                    break;
            }
            try {
                eventType = xpp.next();
            } catch (IOException e) {
                e.printStackTrace();
                // Forcing END_DOCUMENT stops the loop on a read or syntax error instead of calling
                // next again on the failing parser.
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tpvList;
    }

    public static ArrayList<FamiliaTPV> readFamiliasTpvXML(){
        return readFamiliasTpvXML_Final();
    }

    /**
     * Reads the entries from the bundled R.xml.familias_tpv resource through an XmlResourceParser.
     * Unlike the other two parsers, it upper-cases the description rather than capitalizing it.
     */
    public static ArrayList<FamiliaTPV> readFamiliasTpvXML_Demo(){
        XmlResourceParser xpp = null;
        int eventType = 0;
        FamiliaTPV lastFamiliaTPV = null;
        ArrayList<FamiliaTPV> familiaTPVList = null;
        try {
            xpp = UtilsApp.getContext().getResources().getXml(R.xml.familias_tpv);
            eventType = xpp.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    familiaTPVList = new ArrayList<FamiliaTPV>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equals(XML_FAMILIA_TAG)) {
                        lastFamiliaTPV = new FamiliaTPV(xpp.getAttributeValue(null, XML_ID_FAMILIA));
                        lastFamiliaTPV.setDescripcion(xpp.getAttributeValue(null, XML_DESCRIPCION).toUpperCase());
                        lastFamiliaTPV.setEs_personalizado(xpp.getAttributeValue(null, XML_ES_PERSONALIZADO));
                        lastFamiliaTPV.setEs_menu(xpp.getAttributeValue(null, XML_ES_MENU));
                        lastFamiliaTPV.setEs_superFamilia(xpp.getAttributeValue(null, XML_ES_SUPERFAMILIA));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xpp.getName().equals(XML_FAMILIA_TAG)) {
                        if (lastFamiliaTPV != null) {
                            familiaTPVList.add(lastFamiliaTPV);
                        }
                    }
                    break;
            }
            try {
                eventType = xpp.next();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        xpp.close();
        return familiaTPVList;
    }
    /**
     * Reads the entries from the file at Path. A missing file returns an empty list instead of
     * null, so callers can iterate the result directly. After that, it follows the same event loop
     * and error handling as convertStringToFamiliasTpv.
     */
    public static ArrayList<FamiliaTPV> readFamiliasTpvXML_Final() {
        Log.e("XMLfamiliasTPV", "convertStringToFamiliasTpv");
        File fileXML = new File(Path);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(fileXML);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new ArrayList<FamiliaTPV>();
        }
        XmlPullParser xpp = null;
        int eventType = 0;
        FamiliaTPV lastFamiliaTPV = null;
        ArrayList<FamiliaTPV> familiaTPVList = null;
        try {
            xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(fileInputStream, null);
            eventType = xpp.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    familiaTPVList = new ArrayList<FamiliaTPV>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equals(XML_FAMILIA_TAG)) {
                        lastFamiliaTPV = new FamiliaTPV(xpp.getAttributeValue(null, XML_ID_FAMILIA));
                        lastFamiliaTPV.setDescripcion(UtilsGlop.capitalizamosString(xpp.getAttributeValue(null, XML_DESCRIPCION).toLowerCase()));
                        lastFamiliaTPV.setEs_personalizado(xpp.getAttributeValue(null, XML_ES_PERSONALIZADO));
                        lastFamiliaTPV.setEs_menu(xpp.getAttributeValue(null, XML_ES_MENU));
                        lastFamiliaTPV.setEs_superFamilia(xpp.getAttributeValue(null, XML_ES_SUPERFAMILIA));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xpp.getName().equals(XML_FAMILIA_TAG)) {
                        if (lastFamiliaTPV != null) {
                            familiaTPVList.add(lastFamiliaTPV);
                        }
                    }
                    break;
            }
            try {
                eventType = xpp.next();
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return familiaTPVList;
    }
    /**
     * La función recibe un idtpv y busca si la familia introducida es padre
     * en caso de serlo, nos devuelve un array con todas las familias con ese padre.
     */
    public static ArrayList<FamiliaTPV> readSuperFamiliasTpvXMLbyID_Final(int idFamilaTPV){
        String respuestaString = UtilsConsultasGlop.ordenGlop_SuperFamiliaByIdFamiliaPadre(idFamilaTPV);
        Log.e("XMLfamiliasTPV", "Estamos dentro. readSuperFamiliasTpvXMLbyID_Final() \u00b7\u00b7 idFamiliaPadre: " + idFamilaTPV);
        Log.e("XMLfamiliasTPV", "readSuperFamiliasTpvXMLbyID_Final Respuesta recibida: " + respuestaString);
        ArrayList<FamiliaTPV> listaHijos = null;
        // A null or empty reply is treated as a failed connection, and the method then returns
        // null rather than an empty list, so callers have to tell the two outcomes apart.
        boolean conexionServidor = respuestaString != null && !respuestaString.equals("");
        if(conexionServidor){
            Log.e("XMLfamiliasTPV", "Conexi\u00f3n con \u00e9xito.");
            listaHijos = XMLfamiliasTPV.convertStringToFamiliasTpv(respuestaString);
        }else{
            Log.e("XMLfamiliasTPV", "Conexi\u00f3n sin \u00e9xito.");
        }
        return listaHijos;
    }
    /**
     * Projects the entries to their descriptions in list order, and a null list gives an empty
     * result. In the demo version the names are sorted by String natural order, so their positions
     * no longer line up with the input list.
     */
    public static ArrayList<String> getDescripcionFamilias(ArrayList<FamiliaTPV> familiaTPVList){
        ArrayList<String> familiasTPVstring = new ArrayList<String>();
        if (familiaTPVList != null){
            for(FamiliaTPV familiaTPV : familiaTPVList){
                familiasTPVstring.add(familiaTPV.getDescripcion());
            }
        }
        if (UtilsApp.isVersionDemo()){
            Collections.sort(familiasTPVstring);
        }
        return familiasTPVstring;
    }
    /**
     * Linear search that returns the first entry whose numeric id equals ID, or null when none
     * does. The list must not be null.
     */
    public static FamiliaTPV getFamiliaById(ArrayList<FamiliaTPV> familiaTPVList, int ID){
        for(FamiliaTPV familiaTPV : familiaTPVList){
            if (ID == familiaTPV.getIdFamiliaTPV()){
                return familiaTPV;
            }
        }
        return null;
    }
    /**
     * Exact, case-sensitive match on the stored description, which was already capitalized by the
     * readers. descripcion must not be null, and when two entries share a description the earlier
     * one is returned.
     */
    public static FamiliaTPV getFamiliaByDescripcion(ArrayList<FamiliaTPV> familiaTPVList, String descripcion) {
        for (FamiliaTPV familiaTPV : familiaTPVList) {
            if (descripcion.equals(familiaTPV.getDescripcion())) {
                return familiaTPV;
            }
        }
        return null;
    }
}

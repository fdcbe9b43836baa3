/*
 * Loads FormaPago entries from the XML file at Path, or from a bundled resource in the demo
 * reader. It also converts between those entries and the comma-separated list of enabled
 * descriptions kept in SharedPreferences under "forma_pago". The readers build a FormaPago at each
 * N6 start tag and append it at the matching end tag. Most helpers call readFormasPagoXML and so
 * re-read the file on each call. formasPagoActivas and getStringFormasPagoActivadas translate
 * between the stored string and a boolean array indexed like the file's list, so both sides depend
 * on the same file order.
 */
package talnevo.com.android_xml;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.FormaPago;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import telnedex.gd2017.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLformasPago {
    public final static String TAG = "XMLFormasPago";
    static String XML_FORMAS_PAGO_LIST_TAG = "B6";
    static String XML_FORMA_PAGO_TAG = "N6";
    static String XML_ID_FORMA_PAGO = "ID";
    /**
     * Taken once at class load; the demo reader uses it to reach the bundled resources.
     */
    private final static Context ctx = UtilsApp.getContext();
    static String XML_DESCRIPCION = "D";
    static String XML_SIPAY = "SPY";
    /**
     * Resolved once at class load from XML number 6.
     */
    public static String Path = UtilsGlop.getPathByNumXml(6);

    public static ArrayList<FormaPago> readFormasPagoXML(){
        return readFormasPagoXML_Final();
    }

    /**
     * Reads the bundled R.xml.formas_pago resource with the same element and attribute rules as
     * the file reader.
     */
    public static ArrayList<FormaPago> readFormasPagoXML_Demo(){
        XmlResourceParser xpp = null;
        int eventType = 0;
        FormaPago lastFormaPago = null;
        ArrayList<FormaPago> formasPagoList = null;
        try {
            xpp = ctx.getResources().getXml(R.xml.formas_pago);
            eventType = xpp.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    formasPagoList = new ArrayList<FormaPago>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equals(XML_FORMA_PAGO_TAG)) {
                        lastFormaPago = new FormaPago(xpp.getAttributeValue(null, XML_ID_FORMA_PAGO));
                        lastFormaPago.setDescripcion(xpp.getAttributeValue(null, XML_DESCRIPCION));
                        // Each flag is true only for the exact text "1", so "0", "true" or any
                        // other value gives false. The SPY, DTF, DOJO and HONEI attributes must be
                        // present, because equals is called on their values.
                        lastFormaPago.setGloppay(xpp.getAttributeValue(null, XML_SIPAY).equals("1"));
                        lastFormaPago.setDatafono(xpp.getAttributeValue(null, "DTF").equals("1"));
                        lastFormaPago.setDojo(xpp.getAttributeValue(null, "DOJO").equals("1"));
                        lastFormaPago.setHonei(xpp.getAttributeValue(null, "HONEI").equals("1"));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xpp.getName().equals(XML_FORMA_PAGO_TAG)) {
                        if (lastFormaPago != null) {
                            formasPagoList.add(lastFormaPago);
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
        return formasPagoList;
    }
        /**
         * Parses the file at Path. A read or syntax error forces END_DOCUMENT, so the entries
         * gathered up to that point are returned.
         */
        public static ArrayList<FormaPago> readFormasPagoXML_Final() {
        File fileXML = new File(Path);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(fileXML);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // When the file cannot be opened the method returns an empty list.
        if(fileInputStream != null){
            XmlPullParser xpp = null;
            int eventType = 0;
            FormaPago lastFormaPago = null;
            ArrayList<FormaPago> formasPagoList = null;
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
                        formasPagoList = new ArrayList<FormaPago>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals(XML_FORMA_PAGO_TAG)) {
                            lastFormaPago = new FormaPago(xpp.getAttributeValue(null, XML_ID_FORMA_PAGO));
                            lastFormaPago.setDescripcion(xpp.getAttributeValue(null, XML_DESCRIPCION));
                            lastFormaPago.setGloppay(xpp.getAttributeValue(null, XML_SIPAY).equals("1"));
                            lastFormaPago.setDatafono(xpp.getAttributeValue(null, "DTF").equals("1"));
                            lastFormaPago.setDojo(xpp.getAttributeValue(null, "DOJO").equals("1"));
                            lastFormaPago.setHonei(xpp.getAttributeValue(null, "HONEI").equals("1"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals(XML_FORMA_PAGO_TAG)) {
                            if (lastFormaPago != null) {
                                formasPagoList.add(lastFormaPago);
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
            return formasPagoList;
        }
        return new ArrayList<FormaPago>();
    }
    /**
     * Returns the first entry whose id equals ID, or null.
     */
    public static FormaPago getFormaPagoById(int ID){
        // The file is parsed again on every call.
        for(FormaPago formaPago : readFormasPagoXML()){
            if (ID == formaPago.getIdFormaPago()){
                return formaPago;
            }
        }
        return null;
    }
    /**
     * Exact, case-sensitive comparison against each stored description; the first match wins, and
     * null is returned when nothing matches.
     */
    public static FormaPago getFormaPagoByDescripcion(String strDescripcion){
        for(FormaPago formaPago : readFormasPagoXML()){
            if (formaPago.getDescripcion().equals(strDescripcion)){
                return formaPago;
            }
        }
        return null;
    }
    /**
     * Descriptions in file order, returned as a CharSequence array sized to the list.
     */
    public static CharSequence[] getDescripcionFormasPago(){
        ArrayList<String> formasPagoStrings = new ArrayList<String>();
        for(FormaPago formaPago : readFormasPagoXML()){
            formasPagoStrings.add(formaPago.getDescripcion());
        }
        CharSequence[] formasPagoCharSequences = new CharSequence[formasPagoStrings.size()];
        return formasPagoStrings.toArray(formasPagoCharSequences);
    }
    /**
     * Rebuilds the enabled descriptions from the preference string, dropping empty pieces: "A,,B"
     * gives [A, B]. With the default "" the split yields a single empty piece and nothing survives
     * the filter. In that case the method returns null rather than an empty array.
     */
    public static CharSequence[] getDescripcionFormasPago(SharedPreferences settings) {
        String formasPagoString = settings.getString("forma_pago", "");
        String[] formasPagoArray = formasPagoString.split(",");
        ArrayList<String> formasPagoStrings = new ArrayList<String>();
        for (int i=0 ; i<formasPagoArray.length ; i++){
            if (!formasPagoArray[i].equals("")){
                formasPagoStrings.add(formasPagoArray[i]);
            }
        }
        if (formasPagoStrings.size() > 0){
            CharSequence[] formasPagoCharSequences = new CharSequence[formasPagoStrings.size()];
            return formasPagoStrings.toArray(formasPagoCharSequences);
        }else{
            return null;
        }
    }
    /**
     * Concatenates the descriptions whose flag is set, with no separator: [A, B, C] with flags
     * [true, false, true] gives "AC". The loop follows the flags array, so the description array
     * must be at least as long as it.
     */
    public static String getDescripcionFormasPagoActivas(CharSequence[] formasPagoDescripcionString, boolean[] formasPagoActivas){
        String resultado = "";
        for (int i = 0; i < formasPagoActivas.length; i++) {
            if (formasPagoActivas[i]){
                resultado = resultado.concat(formasPagoDescripcionString[i].toString());
            }
        }
        return resultado;
    }
    /**
     * Marks each description true when it appears exactly among the comma-separated names. For
     * example, descriptions [A, B, C] and "C,A" give [true, false, true]. Matching is
     * case-sensitive, names in the string that match no description are ignored, and the result
     * has the description array's length.
     */
    public static boolean[] formasPagoActivas(CharSequence[] formasPagoDescripcionString, String stringFormasActivadas){
        String[] formasPagoArray = stringFormasActivadas.split(",");
        int size = formasPagoDescripcionString.length;
        boolean [] formasPagoActivas = new boolean[size];
        for (int i=0 ; i<size ;i++){
            formasPagoActivas[i] = false;
        }
        for (int i=0 ; i<formasPagoDescripcionString.length ;i++){
            for (int j=0 ; j<formasPagoArray.length ;j++){
                if (formasPagoDescripcionString[i].equals(formasPagoArray[j])){
                    formasPagoActivas[i] = true;
                    break;
                }
            }
        }
        return formasPagoActivas;
    }
    /**
     * Re-reads the file and joins, with commas, the descriptions whose flag at the same index is
     * set: flags [true, false, true] over [A, B, C] give "A,C". The flag array must be at least as
     * long as the file's list and follow its order.
     */
    public static String getStringFormasPagoActivadas(boolean[] formasPagoActivas){
        ArrayList<FormaPago> formasPago = readFormasPagoXML();
        String resultado = "";
        for (int i=0 ; i<formasPago.size(); i++){
            if (formasPagoActivas[i]){
                // The first name is added on its own and later ones with a leading comma, so the
                // result has no separator at either end.
                if (resultado.equals("")){
                    resultado = resultado.concat(formasPago.get(i).getDescripcion());
                }else{
                    resultado = resultado.concat("," + formasPago.get(i).getDescripcion());
                }
            }
        }
        return resultado;
    }
    /**
     * Stores an empty string under "forma_pago" and commits it synchronously. After this call,
     * getDescripcionFormasPago(settings) returns null.
     */
    public static void activarTodasFormas(SharedPreferences settings){
        String resultado = "";
        SharedPreferences.Editor editor = settings.edit();
        ArrayList<FormaPago> formasPagoList = readFormasPagoXML();
        if (formasPagoList != null){
            for(FormaPago formaPago : formasPagoList){
                resultado.concat(formaPago.getDescripcion());
            }
        }
        editor.putString("forma_pago", "");
        editor.commit();
    }
}

/*
 * Loads GrupoCocina entries from the XML file at Path, or from a bundled resource in the demo
 * reader, and provides lookups and id or description lists over them. The readers build a
 * GrupoCocina at each N11 start tag and add it at the matching end tag. Lookups that take a list
 * read the file when given null, and the array helpers re-read it on every call.
 * getPositionDescripcionGrupoCocina returns an index in file order, which matches the description
 * arrays only while the file stays the same between calls.
 */
package talnevo.com.android_xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.GrupoCocina;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import telnedex.gd2017.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLgruposCocina {
    /**
     * Taken once at class load; the demo reader uses it to reach the bundled resources.
     */
    private final static Context ctx = UtilsApp.getContext();
    static String XML_GRUPOS_COCINA_LIST_TAG = "B11";
    static String XML_GRUPOS_COCINA_TAG = "N11";
    static String XML_ID_GRUPO_COCINA = "ID";
    static String XML_DESCRIPCION = "D";
    static String XML_ORDEN = "O";
    static String XML_ABRE = "GC";

    /**
     * Resolved once at class load from XML number 11.
     */
    public static String Path = UtilsGlop.getPathByNumXml(11);

    public static ArrayList<GrupoCocina> readGrupoCocinaXML(){
        return readGrupoCocinaXML_Final();
    }

    /**
     * Reads the bundled R.xml.grup_cocina resource into GrupoCocina entries, lower-casing and then
     * capitalizing descriptions as the file reader does.
     */
    public static ArrayList<GrupoCocina> readGrupoCocinaXML_Demo(){
        XmlResourceParser xpp = null;
        int eventType = 0;
        GrupoCocina lastGrupoCocina = null;
        ArrayList<GrupoCocina> grupoCocinaList = null;
        try {
            xpp = ctx.getResources().getXml(R.xml.grup_cocina);
            eventType = xpp.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    grupoCocinaList = new ArrayList<GrupoCocina>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equals(XML_GRUPOS_COCINA_TAG)) {
                        lastGrupoCocina = new GrupoCocina(xpp.getAttributeValue(null, XML_ID_GRUPO_COCINA));
                        lastGrupoCocina.setDescripcion(UtilsGlop.capitalizamosString(xpp.getAttributeValue(null, XML_DESCRIPCION).toLowerCase()));
                        if (XML_ORDEN == ""){
                            lastGrupoCocina.setOrden(0);
                            lastGrupoCocina.setIdGrupoCocina(0);
                        }else{
                            lastGrupoCocina.setOrden(Integer.parseInt(xpp.getAttributeValue(null, XML_ORDEN)));
                            lastGrupoCocina.setAbreviatura(xpp.getAttributeValue(null, XML_ABRE));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xpp.getName().equals(XML_GRUPOS_COCINA_TAG)) {
                        if (lastGrupoCocina != null) {
                            grupoCocinaList.add(lastGrupoCocina);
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
        return grupoCocinaList;
    }
    /**
     * A missing file yields an empty list. A read or syntax error breaks out of the loop, keeping
     * the groups parsed up to that point.
     */
    public static ArrayList<GrupoCocina> readGrupoCocinaXML_Final() {
        File fileXML = new File(Path);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(fileXML);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new ArrayList<GrupoCocina>();
        }
        XmlPullParser xpp = null;
        int eventType = 0;
        GrupoCocina lastGrupoCocina = null;
        ArrayList<GrupoCocina> grupoCocinaList = null;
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
                    grupoCocinaList = new ArrayList<GrupoCocina>();
                    break;
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equals(XML_GRUPOS_COCINA_TAG)) {
                        lastGrupoCocina = new GrupoCocina(xpp.getAttributeValue(null, XML_ID_GRUPO_COCINA));
                        lastGrupoCocina.setDescripcion(UtilsGlop.capitalizamosString(xpp.getAttributeValue(null, XML_DESCRIPCION).toLowerCase()));
                        // The O attribute must be present. When it is empty, the order is set to 0
                        // and the id read from ID is replaced by 0, so every such group shares id
                        // 0. Otherwise O must be a decimal integer (for example, O="3" gives order
                        // 3), and GC becomes the abbreviation.
                        if (xpp.getAttributeValue(null, XML_ORDEN).toLowerCase().equals("")){
                            lastGrupoCocina.setOrden(0);
                            lastGrupoCocina.setIdGrupoCocina(0);
                        }else{
                            Log.e("XML_ORDEN else ", xpp.getAttributeValue(null, XML_ORDEN).toLowerCase());
                            lastGrupoCocina.setOrden(Integer.parseInt(xpp.getAttributeValue(null, XML_ORDEN)));
                            lastGrupoCocina.setAbreviatura(xpp.getAttributeValue(null, XML_ABRE));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xpp.getName().equals(XML_GRUPOS_COCINA_TAG)) {
                        if (lastGrupoCocina != null) {
                            grupoCocinaList.add(lastGrupoCocina);
                        }
                    }
                    break;
            }
            try {
                eventType = xpp.next();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                break;
            }
        }
        try {
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return grupoCocinaList;
    }
    /**
     * Searches the given list, or the file when the list is null, and returns the first group with
     * that id or null. Because groups with an empty order get id 0, an ID of 0 returns the first
     * of them.
     */
    public static GrupoCocina getGrupoCocinaById(ArrayList<GrupoCocina> grupoCocinaList, int ID){
        if (grupoCocinaList == null){
            grupoCocinaList =  readGrupoCocinaXML();
        }
        for(GrupoCocina grupoCocina : grupoCocinaList){
            if (ID == grupoCocina.getIdGrupoCocina()){
                return grupoCocina;
            }
        }
        return null;
    }
    /**
     * Always reads the file, because it passes a null list.
     */
    public static GrupoCocina getGrupoCocinaById(int ID){
        return getGrupoCocinaById(null,ID);
    }
    public static GrupoCocina getGrupoCocinaByDescripcion(ArrayList<GrupoCocina> grupoCocinaList, String grupoCocinaDescripcion){
        if (grupoCocinaList == null){
            grupoCocinaList =  readGrupoCocinaXML();
        }
        for(GrupoCocina grupoCocinaAux : grupoCocinaList){
            // Both sides go through the same lower-casing and capitalizamosString, so descriptions
            // that differ only in letter case match, e.g. "FRIOS" and "frios".
            if (UtilsGlop.capitalizamosString(grupoCocinaDescripcion.toLowerCase()).equals(UtilsGlop.capitalizamosString(grupoCocinaAux.getDescripcion().toLowerCase()))){
                return grupoCocinaAux;
            }
        }
        return null;
    }
    public static GrupoCocina getGrupoCocinaByDescripcion(String grupoCocinaDescripcion){
        return getGrupoCocinaByDescripcion(null,grupoCocinaDescripcion);
    }
    /**
     * Ids as decimal strings in file order; ids 4, 7 and 9 give ["4", "7", "9"].
     */
    public static CharSequence[] getIDGrupoCocina(){
        ArrayList<String> grupoCocinaStrings = new ArrayList<String>();
        for(GrupoCocina grupoCocina : readGrupoCocinaXML()){
            grupoCocinaStrings.add("" + grupoCocina.getIdGrupoCocina());
        }
        CharSequence[] grupoCocinaCharSequences = new CharSequence[grupoCocinaStrings.size()];
        return grupoCocinaStrings.toArray(grupoCocinaCharSequences);
    }
    /**
     * Descriptions in the same file order as getIDGrupoCocina, so equal indexes refer to the same
     * group.
     */
    public static CharSequence[] getDescripcionGrupoCocina(){
        ArrayList<String> grupoCocinaStrings = new ArrayList<String>();
        for(GrupoCocina grupoCocina : readGrupoCocinaXML()){
            grupoCocinaStrings.add(grupoCocina.getDescripcion());
        }
        CharSequence[] grupoCocinaCharSequences = new CharSequence[grupoCocinaStrings.size()];
        return grupoCocinaStrings.toArray(grupoCocinaCharSequences);
    }
    /**
     * Same list as getDescripcionGrupoCocina, returned as a String array.
     */
    public static String[] getDescripcionGrupoCocinaArrayString(){
        ArrayList<String> grupoCocinaStrings = new ArrayList<String>();
        for(GrupoCocina grupoCocina : readGrupoCocinaXML()){
            grupoCocinaStrings.add(grupoCocina.getDescripcion());
        }
        String[] grupoCocinaStringArray = new String[grupoCocinaStrings.size()];
        return grupoCocinaStrings.toArray(grupoCocinaStringArray);
    }
    public static ArrayList<String> getDescripcionGrupoCocinaArrayListString(){
        ArrayList<String> grupoCocinaStrings = new ArrayList<String>();
        for(GrupoCocina grupoCocina : readGrupoCocinaXML()){
            grupoCocinaStrings.add(grupoCocina.getDescripcion());
        }
        return grupoCocinaStrings;
    }
    /**
     * Index of idGrupoCocina among the ids, compared as text: ids ["4", "7", "9"] and
     * idGrupoCocina 7 give 1, and -1 means the id is absent. That index points into the
     * description arrays above only while the file is unchanged between the calls.
     */
    public static int getPositionDescripcionGrupoCocina(int idGrupoCocina){
        CharSequence[] idsGrupoCocina = getIDGrupoCocina();
        for (int i=0 ; i<idsGrupoCocina.length ; i++){
            if (idsGrupoCocina[i].equals(idGrupoCocina + "")){
                return i;
            }
        }
        return -1;
    }
}

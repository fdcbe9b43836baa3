/*
 * Turns XML whose N2 elements each carry one article in their attributes into ArticuloTPV objects,
 * and offers lookups over the resulting lists. Each public read* method picks its source with
 * UtilsApp.isVersionDemo(): in demo mode the bundled resource R.xml.articulos_tpv, otherwise the
 * file at Path or a string fetched through UtilsConsultasGlop and passed to
 * convertStringToArticulosTpv. Every parser loop follows one pattern: START_DOCUMENT creates the
 * result list, each N2 start tag fills a fresh article from its attributes, and the matching end
 * tag adds or returns it. The description helpers read these lists and fetch by family themselves
 * when handed null.
 */
package talnevo.com.android_xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_compuestas.ArticuloTPV;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import telnedex.gd2017.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLarticulosTPV {
    public static final String TAG = "XMLArticulosTPV";

    /**
     * Captured once when the class is initialised; the demo readers use it to open the bundled XML
     * resource.
     */
    private static final Context ctx = UtilsApp.getContext();

    static String XML_ARTICULOS_LIST_TAG = "B2";

    /**
     * Element name that marks one article; every loop below starts an article on this start tag
     * and finishes it on the matching end tag.
     */
    static String XML_ARTICULO_TAG = "N2";

    /**
     * Attribute names read from each article element, always looked up with a null namespace.
     */
    static String XML_ID_ARTICULO = "ID";
    static String XML_DESCRIPCION = "D";
    static String XML_DESCRIPCION_COCINA = "DC";
    static String XML_ID_FAMILIA_VENTA = "FV";
    static String XML_ID_GRUPO_COCINA = "IG";
    static String XML_ID_FORMATO = "FF";
    static String XML_ALERGENOS = "ALG";
    static String XML_DESCRIPCION_LARGA = "DLA";
    static String XML_CODIGO_FORMATO = "CBF";
    static String XML_CODIGO_BARRAS_LIBRE = "CBL";
    static String XML_TALLA_COLOR = "TYC";

    /**
     * File read by the _Final and _Viejo readers, resolved once at class initialisation through
     * UtilsGlop with the number 2.
     */
    static String Path = UtilsGlop.getPathByNumXml(2);

    /**
     * Parses an XML string into articles carrying every field the format holds: descriptions
     * (capitalised through UtilsGlop), family, kitchen group, format, size-and-colour flag, free
     * barcode, allergen ids and long description. The TYC and ALG attributes must be present,
     * because their values are dereferenced directly. If a read error stops parsing, the articles
     * completed before it are returned.
     */
    public static ArrayList<ArticuloTPV> convertStringToArticulosTpv(String string) {
        InputStream is=null;
        try {
            is = new ByteArrayInputStream(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The first event a fresh parser reports is START_DOCUMENT, so the loop's first pass is
        // what creates the result list.
        int event = 0;
        XmlPullParser pullParser = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser detect it; the bytes came from a UTF-8 conversion
            // above.
            pullParser.setInput(is, null);
            event = pullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        ArrayList<ArticuloTPV> articulosTPV = null;
        ArticuloTPV articuloTPV = null;

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if (pullParser.getName().equals(XML_ARTICULO_TAG)) { //Comprobamos que sea un artículo el siguiente registro
                        // A new object is built for each element, so list entries are distinct
                        // even though the variable is reused.
                        articuloTPV = new ArticuloTPV(pullParser.getAttributeValue(null, XML_ID_ARTICULO));
                        articuloTPV.setDescripcion(UtilsGlop.capitalizamosString(pullParser.getAttributeValue(null, XML_DESCRIPCION)));
                        articuloTPV.setDescripcionCocina(UtilsGlop.capitalizamosString(pullParser.getAttributeValue(null, XML_DESCRIPCION_COCINA)));
                        articuloTPV.setIdFamiliaVenta(pullParser.getAttributeValue(null, XML_ID_FAMILIA_VENTA));
                        articuloTPV.setIdGrupoCocina(pullParser.getAttributeValue(null, XML_ID_GRUPO_COCINA));
                        articuloTPV.setIdformato(pullParser.getAttributeValue(null, XML_ID_FORMATO));
                        // Only the exact text "1" sets the flag; any other value, such as "0" or
                        // "true", leaves it false.
                        articuloTPV.setTallaColor(pullParser.getAttributeValue(null, XML_TALLA_COLOR).equals("1"));
                        articuloTPV.setCodigoBarrasLibre(pullParser.getAttributeValue(null, XML_CODIGO_BARRAS_LIBRE));
                        // Comma-separated allergen ids, so "3,7" becomes [3, 7]. Splitting an
                        // empty attribute yields a single empty string, which the next check
                        // catches; parseInt never sees it and setAlergenos is not called. Each
                        // entry must be a plain integer with no spaces, since parseInt throws
                        // otherwise and nothing here catches it.
                        String[] alergenos = pullParser.getAttributeValue(null, XML_ALERGENOS).split(",");
                        ArrayList<Integer> alergenubes = new ArrayList<>();
                        if(!alergenos[0].equals("")) {
                            for (int a = 0; a < alergenos.length; a++) {
                                alergenubes.add(Integer.parseInt(alergenos[a]));
                            }
                            articuloTPV.setAlergenos(alergenubes);
                        }
                        articuloTPV.setDescripcionLarga(pullParser.getAttributeValue(null, XML_DESCRIPCION_LARGA));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The article is added on its closing tag, after all its attributes have been
                    // set.
                    if ((pullParser.getName().equals(XML_ARTICULO_TAG)) && articuloTPV != null) {  //Finalizó el artículo
                        articulosTPV.add(articuloTPV);
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    articulosTPV = new ArrayList<ArticuloTPV>();
                    break;
                default:
                    break;
            }
            try {
                event = pullParser.next();
            } catch (IOException e) {
                e.printStackTrace();
                // Forcing END_DOCUMENT ends the loop after a read or syntax error and keeps the
                // articles already added.
                event = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                event = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return articulosTPV;
    }

    /**
     * Dispatches on demo mode; both branches return every article of their source without
     * filtering.
     */
    public static ArrayList<ArticuloTPV> readArticulosTpvXML(){
        if(UtilsApp.isVersionDemo()) {
            return readArticulosTpvXML_Demo();
        } else {
            return readArticulosTpvXML_Final();
        }
    }

    /**
     * Reads the bundled resource and fills only id, description, family and kitchen group. The
     * description is lowercased before capitalising, so input such as "CAFE SOLO" is normalised
     * before UtilsGlop changes its case.
     */
    public static ArrayList<ArticuloTPV> readArticulosTpvXML_Demo(){
        int event = 0;
        ArrayList<ArticuloTPV> articulosTpv = null;
        XmlPullParser pullParser = null;
        try {
            // getXml returns an XmlResourceParser over the compiled resource, which is why the
            // parser is cast back to that type to close it.
            pullParser = ctx.getResources().getXml(R.xml.articulos_tpv);
            event = pullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        ArticuloTPV articuloTpv = null;

        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {

                case XmlPullParser.START_TAG:

                    if (pullParser.getName().equals(XML_ARTICULO_TAG)) { //Comprobamos que sea un artículo de tpv el nodo siguiente.
                       articuloTpv =
                               new ArticuloTPV(pullParser.getAttributeValue(null, XML_ID_ARTICULO));
                       articuloTpv.setDescripcion(UtilsGlop.capitalizamosString(pullParser.getAttributeValue(null, XML_DESCRIPCION).toLowerCase()));
                       articuloTpv.setIdFamiliaVenta(pullParser.getAttributeValue(null, XML_ID_FAMILIA_VENTA));
                       articuloTpv.setIdGrupoCocina(pullParser.getAttributeValue(null, XML_ID_GRUPO_COCINA));
                    }

                    break;

                case XmlPullParser.END_TAG:

                    if ((pullParser.getName().equals(XML_ARTICULO_TAG)) && articuloTpv != null) {  //Finalizó el tag del artículo actual.

                        articulosTpv.add(articuloTpv);
                    }
                    break;

                case XmlPullParser.START_DOCUMENT:

                    articulosTpv = new ArrayList<ArticuloTPV>();
                    break;

                // Comments, text and END_DOCUMENT need no action here; the loop condition itself
                // handles the end of the document.
                case XmlPullParser.COMMENT:

                    break;
                case XmlPullParser.TEXT:

                    break;

                case XmlPullParser.END_DOCUMENT:

                    break;
            }
            try {
                event = pullParser.next();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        ((XmlResourceParser) pullParser).close();
        return articulosTpv;
    }

    /**
     * Same parse as the demo reader, but from the file at Path; returns null when the file cannot
     * be opened. Every article is given the allergen list [2, 4], and the ALG attribute is not
     * read.
     */
    public static ArrayList<ArticuloTPV> readArticulosTpvXML_Final(){
        File file = new File(Path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        int event = 0;
        XmlPullParser pullParser = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(fis, null);
            event = pullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        ArrayList<ArticuloTPV> articulosTpv = null;
        ArticuloTPV articuloTpv = null;

        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {

                case XmlPullParser.START_TAG:

                    if (pullParser.getName().equals(XML_ARTICULO_TAG)) { //Comprobamos que sea un artículo de tpv el nodo siguiente.
                        articuloTpv =
                                new ArticuloTPV(pullParser.getAttributeValue(null, XML_ID_ARTICULO));
                        articuloTpv.setDescripcion(UtilsGlop.capitalizamosString(pullParser.getAttributeValue(null, XML_DESCRIPCION).toLowerCase()));
                        articuloTpv.setIdFamiliaVenta(pullParser.getAttributeValue(null, XML_ID_FAMILIA_VENTA));
                        articuloTpv.setIdGrupoCocina(pullParser.getAttributeValue(null, XML_ID_GRUPO_COCINA));

                        // A new list is built for each article, so entries never share one
                        // allergen list.
                        ArrayList<Integer> alergenos = new ArrayList<>();
                        alergenos.add(2);
                        alergenos.add(4);
                        articuloTpv.setAlergenos(alergenos);
                    }

                    break;

                case XmlPullParser.END_TAG:

                    if ((pullParser.getName().equals(XML_ARTICULO_TAG)) && articuloTpv != null) {  //Finalizó el tag del artículo actual.

                        articulosTpv.add(articuloTpv);
                    }
                    break;

                case XmlPullParser.START_DOCUMENT:

                    articulosTpv = new ArrayList<ArticuloTPV>();
                    break;

                case XmlPullParser.COMMENT:

                    break;
                case XmlPullParser.TEXT:

                    break;

                case XmlPullParser.END_DOCUMENT:

                    break;
            }
            try {
                event = pullParser.next();
            } catch (IOException e) {
                e.printStackTrace();
                // An error ends the loop and keeps the articles completed so far; the stream is
                // still closed below.
                event = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                event = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return articulosTpv;
    }

    /**
     * Dispatches on demo mode; both branches return only articles of the family idFamilia.
     */
    public static ArrayList<ArticuloTPV> readArticulosTpvXMLbyIDfamilia(int idFamilia){
        if(UtilsApp.isVersionDemo()) {
            return getArticulosTpvXMLbyIDfamilia_Demo(idFamilia);
        } else {
            return getArticulosTpvXMLbyIDfamilia_Final(idFamilia);
        }
    }

    /**
     * Parses every article of the bundled resource but keeps only those whose family equals
     * idFamilia. Unlike readArticulosTpvXML_Demo, it also fills the kitchen description, which
     * getDescripcionArticulosDecripcionPedidos and getArticuloByDescripcion can use.
     */
    public static ArrayList<ArticuloTPV> getArticulosTpvXMLbyIDfamilia_Demo(int idFamilia){

        int event = 0;
        ArrayList<ArticuloTPV> articulosTpv = null;
        XmlPullParser pullParser = null;
        try {
            pullParser = ctx.getResources().getXml(R.xml.articulos_tpv);
            event = pullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        ArticuloTPV articuloTpv = null;

        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {

                case XmlPullParser.START_TAG:

                    if (pullParser.getName().equals(XML_ARTICULO_TAG)) { //Comprobamos que sea un artículo de tpv el nodo siguiente.

                        articuloTpv =
                                new ArticuloTPV(pullParser.getAttributeValue(null, XML_ID_ARTICULO));
                        articuloTpv.setDescripcion(UtilsGlop.capitalizamosString(pullParser.getAttributeValue(null, XML_DESCRIPCION).toLowerCase()));
                        articuloTpv.setDescripcionCocina(UtilsGlop.capitalizamosString(pullParser.getAttributeValue(null, XML_DESCRIPCION_COCINA)));
                        articuloTpv.setIdFamiliaVenta(pullParser.getAttributeValue(null, XML_ID_FAMILIA_VENTA));
                        articuloTpv.setIdGrupoCocina(pullParser.getAttributeValue(null, XML_ID_GRUPO_COCINA));
                    }

                    break;

                case XmlPullParser.END_TAG:

                    if ((pullParser.getName().equals(XML_ARTICULO_TAG)) && articuloTpv != null) {  //Finalizó el nodo actual, para insertarlo en el array

                        // The filter runs after all attributes are set. For example, with
                        // idFamilia 5 an article whose family getter returns 5 is added and one
                        // returning 6 is dropped.
                        if(articuloTpv.getIdFamiliaVenta() == idFamilia) articulosTpv.add(articuloTpv);
                    }
                    break;

                case XmlPullParser.START_DOCUMENT:

                    articulosTpv = new ArrayList<ArticuloTPV>();
                    break;

                case XmlPullParser.COMMENT:

                    break;
                case XmlPullParser.TEXT:

                    break;

                case XmlPullParser.END_DOCUMENT:

                    break;
            }
            try {
                event = pullParser.next();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        ((XmlResourceParser) pullParser).close();
        return articulosTpv;

    }

    /**
     * Asks UtilsConsultasGlop for one family's articles and parses the reply. A null or empty
     * reply gives null rather than an empty list, so callers must handle null.
     */
    public static ArrayList<ArticuloTPV> getArticulosTpvXMLbyIDfamilia_Final(int idFamilia){

        String articulosEnString = UtilsConsultasGlop.ordenGlop_ArticulosTpvByIdFamilia(idFamilia);
        Log.e("XMLarticulosTPV", "Estamos dentro. getArticulosTpvXMLbyIDfamilia_Final() ·· idFamilia: "+idFamilia);
        if (articulosEnString!=null&& !articulosEnString.equals("")) {
            Log.e("XMLarticulosTPV", "Conexión con éxito.");
            // The reply must be XML in the N2 format that convertStringToArticulosTpv expects,
            // including its TYC and ALG attributes.
            return convertStringToArticulosTpv(articulosEnString);
        } else {
            Log.e("XMLarticulosTPV", "Conexión sin éxito.");
            return null;
        }
    }

    //VIEJO
    public static ArrayList<ArticuloTPV> getArticulosTpvXMLbyIDfamilia_Viejo(int idFamilia){

        // Filters the file at Path by family in the same way the demo variant filters the
        // resource, without the kitchen description; returns null if the file cannot be opened.
        File file = new File(Path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        int event = 0;
        XmlPullParser pullParser = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(fis, null);
            event = pullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        ArrayList<ArticuloTPV> articulosTpv = null;
        ArticuloTPV articuloTpv = null;

        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {

                case XmlPullParser.START_TAG:

                    if (pullParser.getName().equals(XML_ARTICULO_TAG)) { //Comprobamos que sea un artículo de tpv el nodo siguiente.

                       articuloTpv =
                                new ArticuloTPV(pullParser.getAttributeValue(null, XML_ID_ARTICULO));
                       articuloTpv.setDescripcion(UtilsGlop.capitalizamosString(pullParser.getAttributeValue(null, XML_DESCRIPCION).toLowerCase()));
                       articuloTpv.setIdFamiliaVenta(pullParser.getAttributeValue(null, XML_ID_FAMILIA_VENTA));
                       articuloTpv.setIdGrupoCocina(pullParser.getAttributeValue(null, XML_ID_GRUPO_COCINA));
                    }

                    break;

                case XmlPullParser.END_TAG:

                    if ((pullParser.getName().equals(XML_ARTICULO_TAG)) && articuloTpv != null) {  //Finalizó el nodo actual, para insertarlo en el array

                        // Only articles of the requested family enter the list; all others are
                        // dropped once their closing tag is reached.
                        if(articuloTpv.getIdFamiliaVenta() == idFamilia) articulosTpv.add(articuloTpv);
                    }
                    break;

                case XmlPullParser.START_DOCUMENT:

                    articulosTpv = new ArrayList<ArticuloTPV>();
                    break;

                case XmlPullParser.COMMENT:

                    break;
                case XmlPullParser.TEXT:

                    break;

                case XmlPullParser.END_DOCUMENT:

                    break;
            }
            try {
                event = pullParser.next();
            } catch (IOException e) {
                e.printStackTrace();
                event = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                event = XmlPullParser.END_DOCUMENT;
            }
        }

        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return articulosTpv;
    }


    /**
     * Dispatches on demo mode; both branches return one article or null.
     */
    public static ArticuloTPV readArticuloTpvXMLbyIDarticulo(int idArticulo){
        if(UtilsApp.isVersionDemo()) {
            return getArticuloTpvXMLbyIDarticulo_Demo(idArticulo);
        } else {
            return getArticuloTpvXMLbyIDarticulo_Final(idArticulo);
        }
    }

    /**
     * Scans the bundled resource for the first element whose ID equals idArticulo and returns it,
     * or null when none matches. Elements that do not match get only their id before they are
     * discarded.
     */
    public static ArticuloTPV getArticuloTpvXMLbyIDarticulo_Demo(int idArticulo){
        int event = 0;
        XmlPullParser pullParser = null;
        try {
            pullParser = ctx.getResources().getXml(R.xml.articulos_tpv);
            event = pullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        ArticuloTPV articuloTpv = null;

        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {

                case XmlPullParser.START_TAG:

                    if (pullParser.getName().equals(XML_ARTICULO_TAG)) { //Comprobamos que sea un artículo de tpv el nodo siguiente.

                        articuloTpv =
                                new ArticuloTPV(pullParser.getAttributeValue(null, XML_ID_ARTICULO));

                        // Only the match has its other attributes read; every other object is
                        // dropped when the next N2 start replaces it.
                        if(articuloTpv.getIdArticuloTPV() == idArticulo){
                            articuloTpv.setDescripcion(UtilsGlop.capitalizamosString(pullParser.getAttributeValue(null, XML_DESCRIPCION).toLowerCase()));
                            articuloTpv.setIdFamiliaVenta(pullParser.getAttributeValue(null, XML_ID_FAMILIA_VENTA));
                            articuloTpv.setIdGrupoCocina(pullParser.getAttributeValue(null, XML_ID_GRUPO_COCINA));
                        }
                    }

                    break;

                case XmlPullParser.END_TAG:

                    if ((pullParser.getName().equals(XML_ARTICULO_TAG)) && articuloTpv != null) {  //Finalizó el nodo actual

                        // Returning here ends the scan early, so the parser is closed first; the
                        // close after the loop covers the no-match path.
                        if(articuloTpv.getIdArticuloTPV() == idArticulo) {
                            ((XmlResourceParser) pullParser).close();
                            return articuloTpv;
                        }
                    }
                    break;

                case XmlPullParser.START_DOCUMENT:

                    // Gives the variable a non-null value before the first article; every N2 start
                    // replaces it before any N2 end tag is checked.
                    articuloTpv = new ArticuloTPV();
                    break;

                case XmlPullParser.COMMENT:

                    break;
                case XmlPullParser.TEXT:

                    break;

                case XmlPullParser.END_DOCUMENT:

                    break;
            }
            try {
                event = pullParser.next();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        ((XmlResourceParser) pullParser).close();
        return null;
    }


    /**
     * Fetches a single article through UtilsConsultasGlop and parses the reply. Returns null when
     * the reply is null or empty, or when it holds no article element.
     */
    public static ArticuloTPV getArticuloTpvXMLbyIDarticulo_Final(int idArticulo){

        String articulosEnString = UtilsConsultasGlop.ordenGlop_ArticulosTpvByIdArticulo(idArticulo);
        Log.e("XMLarticulosTPV", "Estamos dentro. readArticuloTpvXMLbyIDarticulo() ·· idArticulo: "+idArticulo);
        if (articulosEnString!=null&& !articulosEnString.equals("")) {
            Log.e("XMLarticulosTPV", "Conexión con éxito.");
            ArrayList<ArticuloTPV> articulos = convertStringToArticulosTpv(articulosEnString);
            // Only the first parsed article counts: a reply that parses to [A, B] returns A.
            return articulos.isEmpty() ? null : articulos.get(0);
        } else {
            Log.e("XMLarticulosTPV", "Conexión sin éxito.");
            return null;
        }
    }

    /**
     * File-based counterpart of getArticuloTpvXMLbyIDarticulo_Demo reading Path. The stream is
     * closed on both the early-return path and the fall-through path. Null is returned when the
     * file is missing, nothing matches, or a read error ends the scan first.
     */
    public static ArticuloTPV getArticuloTpvXMLbyIDarticulo_Viejo(int idArticulo){

        File file = new File(Path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        int event = 0;
        XmlPullParser pullParser = null;
        try {
            pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(fis, null);
            event = pullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        ArticuloTPV articuloTpv = null;

        while (event != XmlPullParser.END_DOCUMENT) {

            switch (event) {

                case XmlPullParser.START_TAG:

                    if (pullParser.getName().equals(XML_ARTICULO_TAG)) { //Comprobamos que sea un artículo de tpv el nodo siguiente.

                        articuloTpv =
                                new ArticuloTPV(pullParser.getAttributeValue(null, XML_ID_ARTICULO));

                        if(articuloTpv.getIdArticuloTPV() == idArticulo){
                            articuloTpv.setDescripcion(UtilsGlop.capitalizamosString(pullParser.getAttributeValue(null, XML_DESCRIPCION).toLowerCase()));
                            articuloTpv.setIdFamiliaVenta(pullParser.getAttributeValue(null, XML_ID_FAMILIA_VENTA));
                            articuloTpv.setIdGrupoCocina(pullParser.getAttributeValue(null, XML_ID_GRUPO_COCINA));
                        }
                    }

                    break;

                case XmlPullParser.END_TAG:

                    if ((pullParser.getName().equals(XML_ARTICULO_TAG)) && articuloTpv != null) {  //Finalizó el nodo actual

                        if(articuloTpv.getIdArticuloTPV() == idArticulo) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return articuloTpv;
                        }
                    }
                    break;

                case XmlPullParser.START_DOCUMENT:

                    articuloTpv = new ArticuloTPV();
                    break;

                case XmlPullParser.COMMENT:

                    break;
                case XmlPullParser.TEXT:

                    break;

                case XmlPullParser.END_DOCUMENT:

                    break;
            }
            try {
                event = pullParser.next();
            } catch (IOException e) {
                e.printStackTrace();
                // Stopping on error means a match that appears after the faulty point is not
                // found, so null is returned.
                event = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                event = XmlPullParser.END_DOCUMENT;
            }
        }

        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lists each article's description, taken from the given list or, when that list is null, from
     * the articles fetched for idFamiliaVenta. Any exception, including calling iterator on a null
     * fetch result, is logged, and whatever was collected so far is returned, so the result is
     * never null. Descriptions are sorted only in demo mode; otherwise source order is kept.
     */
    public static ArrayList<String> getDescripcionArticulos(ArrayList<ArticuloTPV> articulosTpv, int idFamiliaVenta){

        ArrayList<String> listaDescripciones = new ArrayList<>();

        try{
            Iterator<ArticuloTPV> it;
            if(articulosTpv==null){
                it = readArticulosTpvXMLbyIDfamilia(idFamiliaVenta).iterator();
            }else{
                it = articulosTpv.iterator();
            }
            while(it.hasNext())listaDescripciones.add(it.next().getDescripcion());

        }catch (Exception e){
            Log.e(TAG, "getDescripcionArticulos: Error: "+e.getMessage());
        }


        if(UtilsApp.isVersionDemo()) Collections.sort(listaDescripciones);
        return listaDescripciones;
    }

    /**
     * Like getDescripcionArticulos, but the preference descripcion_mostrar decides which text each
     * article contributes. When the preference is missing or equals "Desactivar", the kitchen
     * description is used; any other value uses the main description. Entries can be null when the
     * chosen field was never filled by the reader that produced the list.
     */
    public static ArrayList<String> getDescripcionArticulosDecripcionPedidos(ArrayList<ArticuloTPV> articulosTpv, int idFamiliaVenta){

        ArrayList<String> listaDescripciones = new ArrayList<>();

        try{
            Iterator<ArticuloTPV> it;
            if(articulosTpv==null){
                it = readArticulosTpvXMLbyIDfamilia(idFamiliaVenta).iterator();
            }else{
                it = articulosTpv.iterator();
            }
            ArticuloTPV articuloTPV = null;
            while(it.hasNext()) {
                articuloTPV = it.next();
                // The default "Desactivar" means an unset preference behaves the same as an
                // explicit "Desactivar".
                if(UtilsGlop.prefs.getString("descripcion_mostrar", "Desactivar").equals("Desactivar")){
                    listaDescripciones.add(articuloTPV.getDescripcionCocina());
                    System.out.println("ERROR CATASTROFICO 1 "+articuloTPV.getDescripcionCocina());
                }
                else {
                    listaDescripciones.add(articuloTPV.getDescripcion());
                    System.out.println("ERROR CATASTROFICO 2 "+ articuloTPV.getDescripcion());
                }
            }

        }catch (Exception e){
            Log.e(TAG, "getDescripcionArticulos: Error: "+e.getMessage());
        }


        // As in getDescripcionArticulos, sorting is applied only in demo mode.
        if(UtilsApp.isVersionDemo()) Collections.sort(listaDescripciones);
        return listaDescripciones;
    }

    /**
     * Linear search returning the first article with the given id, or null when there is none; the
     * list must not be null.
     */
    public static ArticuloTPV getArticuloById(ArrayList<ArticuloTPV> articulosTpv, int idArticulo){
        for(ArticuloTPV articuloTpv : articulosTpv){
            if(idArticulo == articuloTpv.getIdArticuloTPV()) return articuloTpv;
        }
        return null;
    }

    /**
     * Returns the first article whose main or kitchen description exactly equals descripcion, with
     * case counted. Both fields of one article are checked before moving to the next. descripcion
     * must not be null, because equals is called on it, so the result pairs with strings produced
     * by either description helper.
     */
    public static ArticuloTPV getArticuloByDescripcion(ArrayList<ArticuloTPV> articulosTpv, String descripcion){
        for(ArticuloTPV articuloTpv : articulosTpv) {
            // Logs every comparison at debug level, one line per article scanned until a match is
            // found.
            Log.d(TAG, "getArticuloByDescripcion: Comparando: "+articuloTpv.getDescripcion()+ " con "+ descripcion);

            if (descripcion.equals(articuloTpv.getDescripcion())||descripcion.equals(articuloTpv.getDescripcionCocina())) return articuloTpv;
        }
        return null;
    }
}

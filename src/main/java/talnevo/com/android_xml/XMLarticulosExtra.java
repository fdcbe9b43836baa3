/*
 * Builds lists of article extras (TB_Ticket_Lin_Art_Extra) from XML and offers lookups over such
 * lists. readArticuloExtrasXML routes on the demo flag. The demo path parses the bundled resource
 * R.xml.art_extra and keeps only the requested article's extras. The normal path asks
 * UtilsConsultasGlop for an XML string and hands it to convertStringToArticuloExtras, which keeps
 * every N2 element in that string. readArticuloExtrasXML_Viejo filters like the demo path but
 * reads a file on storage. Each parser fills an object on an N2 start tag and appends it on the
 * matching end tag; the remaining helpers search or project a list that has already been built.
 */
package talnevo.com.android_xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import telnedex.gd2017.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLarticulosExtra {

    /**
     * Captured when the class first loads, keeping whatever UtilsApp.getContext() returns at that
     * moment; the demo reader uses it to reach app resources.
     */
    private static final Context ctx = UtilsApp.getContext();

	/**
	 * Only N2 elements are parsed: IA links an extra to its parent article, DX is the extra's own
	 * id, NX its name and PX its price.
	 */
	static String XML_ARTICULO_EXTRA_TAG = "N2";
	static String XML_ART_EXTRA_LIST_TAG = "B9";
	static String XML_ID_ARTICULO_EXTRA = "DX";
	static String XML_NOM_ARTICULO_EXTRA = "NX";
	static String XML_PRECIO_ARTICULO_EXTRA = "PX";
	static String XML_ID_ARTICULO = "IA";

    /**
     * Read only by readArticuloExtrasXML_Viejo and resolved once at class load.
     */
    static String Path = UtilsGlop.getPathByNumXml(9);

    //  Pasar de String en XML a un objeto ArrayList.
    public static ArrayList<TB_Ticket_Lin_Art_Extra> convertStringToArticuloExtras(String xml) {
        // Unlike the other readers, this list exists from the start, so input with no N2 elements
        // returns it empty rather than null.
        ArrayList<TB_Ticket_Lin_Art_Extra> alArticuloExtra = new ArrayList<TB_Ticket_Lin_Art_Extra>();

        // The string reaches the parser as UTF-8 bytes; passing a null encoding to setInput lets
        // the parser work out the encoding from the input itself.
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {e.printStackTrace();}

        XmlPullParserFactory pullParserFactory;
        XmlPullParser parser = null;
        int eventType = 0;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();

            parser.setInput(is, null);

            eventType = parser.getEventType();

        }// try
        catch (XmlPullParserException e1) {e1.printStackTrace();}

        TB_Ticket_Lin_Art_Extra articuloExtra = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_ARTICULO_EXTRA_TAG)) {

                        // IA and DX must be integer text, because Integer.parseInt throws
                        // NumberFormatException otherwise and no handler in this method covers it.
                        int idArticulo = Integer.parseInt(parser.getAttributeValue(null, XML_ID_ARTICULO));
                        articuloExtra = new TB_Ticket_Lin_Art_Extra(idArticulo);
                        int idArticuloExtra = Integer.parseInt(parser.getAttributeValue(null, XML_ID_ARTICULO_EXTRA));
                        articuloExtra.setIdArticuloExtra(idArticuloExtra);

                        // capitalizamos el nombre
                        String nom = parser.getAttributeValue(null, XML_NOM_ARTICULO_EXTRA);
                        // The name is lowercased before capitalizamosString, so e.g. "PATATAS
                        // FRITAS" reaches the helper as "patatas fritas".
                        nom = UtilsGlop.capitalizamosString(nom.toLowerCase());

                        articuloExtra.setDescripcion(nom);
                        String precio = parser.getAttributeValue(null, XML_PRECIO_ARTICULO_EXTRA);
                        // Accepts a decimal comma: e.g. "1,50" becomes "1.50" and parses to 1.5.
                        precio = precio.replace(',', '.');
                        articuloExtra.setPrecio(Float.parseFloat(precio));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_ARTICULO_EXTRA_TAG)) {
                        if (articuloExtra != null) {
                            // No article filter here; every N2 element in the string is kept.
                            alArticuloExtra.add(articuloExtra);
                        }
                    }
                    break;
            }

            try {
                eventType = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
                // A read or parse error ends the loop and returns the extras gathered so far
                // rather than null.
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return alArticuloExtra;
    }

	// recogemos los artículos extra de un artículo
    public static ArrayList<TB_Ticket_Lin_Art_Extra> readArticuloExtrasXML(int id_Articulo) {
        // Demo builds read the bundled resource; other builds query through UtilsConsultasGlop.
        if (UtilsApp.isVersionDemo()) return readArticuloExtrasXML_Demo(id_Articulo);
        else return readArticuloExtrasXML_Final(id_Articulo);
    }

    public static ArrayList<TB_Ticket_Lin_Art_Extra> readArticuloExtrasXML_Demo(int id_Articulo) {

        // The resource parser is not asked for getEventType; the loop starts from eventType 0,
        // which equals START_DOCUMENT, so the list is created on the first pass.
        XmlResourceParser parser = ctx.getResources().getXml(R.xml.art_extra);//recurso de XML

        // Stays null until the START_DOCUMENT case creates it.
        ArrayList<TB_Ticket_Lin_Art_Extra> alArticuloExtra = null;

        int eventType = 0;

        TB_Ticket_Lin_Art_Extra articuloExtra = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_DOCUMENT:
                    alArticuloExtra = new ArrayList<TB_Ticket_Lin_Art_Extra>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_ARTICULO_EXTRA_TAG)) {

                        int idArticulo = Integer.parseInt(parser.getAttributeValue(null, XML_ID_ARTICULO));
                        articuloExtra = new TB_Ticket_Lin_Art_Extra(idArticulo);
                        // solo add los extras para el id_articulo
                        if (articuloExtra.getIdArticulo() != id_Articulo) break;

                        articuloExtra.setIdArticuloExtra(Integer.parseInt(parser.getAttributeValue(null, XML_ID_ARTICULO_EXTRA)));

                        // capitalizamos el nombre
                        String nom = parser.getAttributeValue(null, XML_NOM_ARTICULO_EXTRA);
                        nom = UtilsGlop.capitalizamosString(nom.toLowerCase());

                        articuloExtra.setDescripcion(nom);
                        // Here the price goes through stringToFloat instead of the comma
                        // replacement used in convertStringToArticuloExtras.
                        articuloExtra.setPrecio(UtilsGlop.stringToFloat(parser.getAttributeValue(null, XML_PRECIO_ARTICULO_EXTRA)));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_ARTICULO_EXTRA_TAG)) {
                        // Both conditions are needed, because articuloExtra holds the last N2
                        // seen, and that element may belong to another article.
                        if (articuloExtra != null && articuloExtra.getIdArticulo() == id_Articulo) {
                            alArticuloExtra.add(articuloExtra);
                        }
                    }
                    break;
            }

            try {
                eventType = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }

        // Releases the resource parser once the document is done.
        parser.close();

        return alArticuloExtra;
    }

    public static ArrayList<TB_Ticket_Lin_Art_Extra> readArticuloExtrasXML_Final(int id_Articulo) {
        // The query is already scoped to one article, so no id filtering is applied to the reply.
        String xml = UtilsConsultasGlop.ordenGlop_ArticulosExtraByIdArticulo(id_Articulo);
        Log.e("XMLarticulosExtra", "Estamos dentro. readArticuloExtrasXML() ·· idArticulo: " + id_Articulo);

        // A null or empty reply counts as a failed query and gives null; any other text is parsed
        // in full.
        boolean xmlNoNuloNiBlanco = (xml != null && !xml.equals("") ? true : false);

        //  Comprobamos que el String XML no sea nulo ni tenga valor "".
        if (xmlNoNuloNiBlanco) {
            Log.e("XMLarticulosExtra", "Conexión con éxito.");
            return convertStringToArticuloExtras(xml);
        }
        else {
            Log.e("XMLarticulosExtra", "Conexión sin éxito.");
            return null;
        }
    }

    public static ArrayList<TB_Ticket_Lin_Art_Extra> readArticuloExtrasXML_Viejo(int id_Articulo) {

        // Reads the extras file at Path and keeps only the given article's extras; a missing file
        // returns null at once, without printing anything.
        File f = new File(Path);//Path es el path del fichero de artículos extra
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            return null;//no mostramos nada ya que si no existe o NO hay no podemos chafar
        }

        XmlPullParserFactory pullParserFactory;
        XmlPullParser parser = null;
        int eventType = 0;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();

            parser.setInput(fis, null);

            eventType = parser.getEventType();

        }// try
        catch (XmlPullParserException e1) {e1.printStackTrace();}

        ArrayList<TB_Ticket_Lin_Art_Extra> alArticuloExtra = null;
        TB_Ticket_Lin_Art_Extra articuloExtra = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_DOCUMENT:
                    // Stays null until START_DOCUMENT, and it is created only if getEventType
                    // succeeded above.
                    alArticuloExtra = new ArrayList<TB_Ticket_Lin_Art_Extra>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_ARTICULO_EXTRA_TAG)) {

                        int idArticulo = Integer.parseInt(parser.getAttributeValue(null, XML_ID_ARTICULO));
                        articuloExtra = new TB_Ticket_Lin_Art_Extra(idArticulo);
                        // solo add los extras para el id_articulo
                        if (articuloExtra.getIdArticulo() != id_Articulo) break;

                        articuloExtra.setIdArticuloExtra(Integer.parseInt(parser.getAttributeValue(null, XML_ID_ARTICULO_EXTRA)));

                        // capitalizamos el nombre
                        String nom = parser.getAttributeValue(null, XML_NOM_ARTICULO_EXTRA);
                        nom = UtilsGlop.capitalizamosString(nom.toLowerCase());

                        articuloExtra.setDescripcion(nom);
                        articuloExtra.setPrecio(UtilsGlop.stringToFloat(parser.getAttributeValue(null, XML_PRECIO_ARTICULO_EXTRA)));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_ARTICULO_EXTRA_TAG)) {
                        if (articuloExtra != null && articuloExtra.getIdArticulo() == id_Articulo) {
                            alArticuloExtra.add(articuloExtra);
                        }
                    }
                    break;
            }

            try {
                eventType = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
                // A read or parse error stops the loop and returns what has been collected.
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        try {
            fis.close();
        } catch (IOException e) {e.printStackTrace();}

        return alArticuloExtra;
    }

    // buscamos por id de artículo extra
    public static TB_Ticket_Lin_Art_Extra getArticuloExtraById(ArrayList<TB_Ticket_Lin_Art_Extra> alArticuloExtra, int idArticuloExtra) {

        // Linear search that returns the first extra with that id, or null; e.g. searching for 7
        // among ids 3, 7, 7 returns the first 7.
        for (TB_Ticket_Lin_Art_Extra ae2 : alArticuloExtra) {
            if (idArticuloExtra == ae2.getIdArticuloExtra()) {
                return ae2;
            }
        }

        return null;
    }

    public static TB_Ticket_Lin_Art_Extra getArticuloExtraByNombre(ArrayList<TB_Ticket_Lin_Art_Extra> alArticuloExtra, String nombre) {

        for (TB_Ticket_Lin_Art_Extra ae2 : alArticuloExtra) {
            // Exact, case-sensitive match against the capitalized description, so the name must be
            // given in the form the readers stored.
            if (nombre.equals(ae2.getDescripcion())) {
                return ae2;
            }
        }

        return null;
    }

    //Nos devuelve un CharSequence[] con las descripciones de los artículos extra de la lista
    public static CharSequence[] getArticuloExtrasFromIdArticulo(ArrayList<TB_Ticket_Lin_Art_Extra> alArticuloExtra) {
        // One description per extra, duplicates included, in list order, so index i of the result
        // matches element i of the input.
        ArrayList<String> alArticuloExtra_Clase = new ArrayList<String>();

        for (TB_Ticket_Lin_Art_Extra ae : alArticuloExtra) {
            alArticuloExtra_Clase.add(ae.getDescripcion());
        }
        // toArray fills the pre-sized array and returns it.
        CharSequence[] cs = alArticuloExtra_Clase.toArray(new CharSequence[alArticuloExtra_Clase.size()]);

        return cs;
    }

    //Lo mismo que el método anterior, pero nos devuelve un ArrayList<String> con las descripciones
    public static ArrayList<String> getArticuloExtrasFromIdArticuloArrayListString(ArrayList<TB_Ticket_Lin_Art_Extra> alArticuloExtra) {
        // Same projection as the previous method and index-aligned with the input list, but
        // returned as a mutable ArrayList.
        ArrayList<String> alArticuloExtra_String = new ArrayList<String>();

        for (TB_Ticket_Lin_Art_Extra ae : alArticuloExtra) {
            alArticuloExtra_String.add(ae.getDescripcion());
        }
        return alArticuloExtra_String;
    }

}//Class

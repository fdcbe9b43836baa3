/*
 * Loads automatic-article records from a local XML file and filters them by salon.
 * readArticuloAutomaticoXML streams the file with a pull parser and fills one ArticuloAutomatico
 * from the attributes of each N16 start tag. It appends that object when the matching end tag
 * arrives. It returns an empty list in demo mode, and null when the file is missing or a read or
 * parse error occurs. getArticuloAutomaticoByIdSalon filters a given list and reads the file
 * itself when passed null; getArticuloAutomaticoById passes null, so it reads the file on every
 * call.
 */
package talnevo.com.android_xml;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.ArticuloAutomatico;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLarticulosAutomaticos {

	/**
	 * Only N16 elements are turned into objects; each attribute constant below names one field of
	 * the record.
	 */
	static String XML_ARTICULO_TAG = "N16";
	static String XML_ARTICULOS_AUTOMATICOS_TAG = "B16";

	static String PRECIO = "P";
	static String NOMARTICULO = "NA";
	static String ID_ARTICULO = "IA";
	static String ID_SALON = "SS";
	static String ID_FORMATO = "IF";
	static String ID_GRUPO_COCINA = "IG";
	static String DESCRIPCION_COCINA = "DC";
	static String CANTIDAD = "CA";
	static String POR_COMENSAL = "PA";

	/**
	 * Resolved once when the class loads, so later changes to what getPathByNumXml returns are not
	 * picked up.
	 */
	public static String Path = UtilsGlop.getPathByNumXml(25);
	
	// parseamos el XML de artículos automáticos
	public static ArrayList<ArticuloAutomatico> readArticuloAutomaticoXML() {

        ArrayList<ArticuloAutomatico> alArticuloAutomatico = new ArrayList<ArticuloAutomatico>();
        // Demo mode skips the file and returns an empty list, unlike the error paths, which return
        // null.
        if (UtilsApp.isVersionDemo()) return alArticuloAutomatico;

        File f = new File(Path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file yields null rather than an empty list, so callers must tell the two
            // apart.
            return null;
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
        catch (XmlPullParserException e1) {
            e1.printStackTrace();
            // Each early return closes the stream here; the normal path closes it after the loop.
            cerrarFichero(fis);
            return null;
        }

        ArticuloAutomatico articuloAutomatico = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_ARTICULO_TAG)) {

                        String idStr = parser.getAttributeValue(null, ID_ARTICULO);
                        String cantidadStr = parser.getAttributeValue(null, CANTIDAD);
                        float cantidad = UtilsGlop.stringToFloat(cantidadStr);

                        // Each N16 start tag replaces the current object; the setters receive the
                        // attribute text as read, and a missing attribute gives null.
                        articuloAutomatico = new ArticuloAutomatico(idStr);

                        articuloAutomatico.setCantidad(cantidad);
                        articuloAutomatico.setIdFormato(parser.getAttributeValue(null, ID_FORMATO));
                        articuloAutomatico.setIdGrupoCocina(parser.getAttributeValue(null, ID_GRUPO_COCINA));
                        articuloAutomatico.setIdSalon(parser.getAttributeValue(null, ID_SALON));
                        articuloAutomatico.setNombreArticulo(parser.getAttributeValue(null, NOMARTICULO));
                        articuloAutomatico.setDescripcionCocina(parser.getAttributeValue(null, DESCRIPCION_COCINA));
                        articuloAutomatico.setPorComensal(parser.getAttributeValue(null, POR_COMENSAL));
                        String precioStr = parser.getAttributeValue(null, PRECIO);
                        articuloAutomatico.setPrecio(UtilsGlop.stringToFloat(precioStr));

                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The object is added only when its element closes; the null check skips an
                    // N16 end tag reached before any N16 start.
                    if (parser.getName().equals(XML_ARTICULO_TAG)) {
                        if (articuloAutomatico != null) {
                            alArticuloAutomatico.add(articuloAutomatico);
                        }
                    }
                    break;
            }

            try {
                eventType = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
                cerrarFichero(fis);
                // An error partway through discards the items collected so far and returns null.
                return null;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                cerrarFichero(fis);
                return null;
            }
        }

        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Even a failure to close a fully parsed stream makes the method return null.
            return null;
        }
		return alArticuloAutomatico;

	}//readArticuloAutomaticoXML

	public static ArrayList<ArticuloAutomatico> getArticuloAutomaticoByIdSalon(ArrayList<ArticuloAutomatico> alArticuloAutomatico, int codSalon) {

		ArrayList<ArticuloAutomatico> alaa = new ArrayList<ArticuloAutomatico>();
		
		// With no list given, the file is read; if that read fails, the result is an empty list,
		// not null.
		if (alArticuloAutomatico == null) {
			alArticuloAutomatico = readArticuloAutomaticoXML();
			if (alArticuloAutomatico == null) return alaa;
		}

		for (ArticuloAutomatico aa : alArticuloAutomatico) {
			// Keeps, in their original order, the items whose salon id equals codSalon; e.g.
			// codSalon 2 keeps only the items of salon 2.
			if (codSalon == aa.getIdSalon()) {
				alaa.add(aa);
			}
		}

		return alaa;
	}
	
	public static ArrayList<ArticuloAutomatico> getArticuloAutomaticoById(int codSalon) {
		return getArticuloAutomaticoByIdSalon(null, codSalon);
	}

	/**
	 * Shared cleanup for the error paths; a failure to close is only printed.
	 */
	private static void cerrarFichero(FileInputStream fis) {
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}// class

/*
 * Builds lists of TB_Ticket_Lin_Comentario from XML in which each N10 element carries the
 * attributes IA, RT, NG, CM and C, and turns such lists into option labels. readComentariosXML
 * picks the source. In demo mode it reads a bundled XML resource filtered by article id; otherwise
 * it reads a server reply from UtilsConsultasGlop, which convertStringToComentarios parses.
 * readComentariosXML_Viejo reads the same element layout from the file at Path and filters by
 * article. Every parser walks pull events the same way: a START_TAG of N10 fills a pending object,
 * and the matching END_TAG appends it.
 */
package talnevo.com.android_xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;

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

public class XMLcomentarios
{
    public final String TAG = "XMLComentarios";

    /**
     * Resolved once, when the class loads, so UtilsApp must already hold a context before any
     * member here is first touched. The demo reader needs it to reach the app resources.
     */
    private static final Context ctx = UtilsApp.getContext();

    static String XML_COMENTARIOS_LIST_TAG = "B10";
    static String XML_COMENTARIO_TAG = "N10";

    /**
     * Attribute names read from each N10 element: the article id, the comment id, the comment
     * text, the comment group id and the group name.
     */
    static String XML_ID_ARTICULO = "IA";
    static String XML_ID_COMENTARIO = "CM";
    static String XML_COMENTARIO = "C";
    static String XML_ID_GRUPO_COMENT = "RT";
    static String XML_NOM_GRUPO = "NG";

    /**
     * Computed once at class load from UtilsGlop. Within this class, only readComentariosXML_Viejo
     * reads it.
     */
    static String Path = UtilsGlop.getPathByNumXml(10);

    /**
     * Parses XML text into comments and keeps every N10 element whatever its IA value. The demo
     * and file readers, by contrast, drop elements for other articles.
     */
    public static ArrayList<TB_Ticket_Lin_Comentario> convertStringToComentarios(String contenido)
    {
        ArrayList<TB_Ticket_Lin_Comentario> arrayListComentarios = new ArrayList<>();
        InputStream inputStream = null;
        XmlPullParser parser = null;
        TB_Ticket_Lin_Comentario artComentarioTmp = null;

        try
        {
            inputStream = new ByteArrayInputStream(contenido.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // XmlPullParser.START_DOCUMENT is 0, so this default lets the loop start even when the
        // setup below throws and is only logged.
        int eventType = 0;
        try
        {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding tells the parser to detect the encoding from the stream. The bytes
            // were produced as UTF-8 just above.
            parser.setInput(inputStream, null);
            eventType = parser.getEventType();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    // The list is rebuilt when the document starts, so the result holds only
                    // elements from this parse.
                    arrayListComentarios = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_COMENTARIO_TAG))
                    {
                        // IA must be a decimal integer: a missing or non-numeric value makes
                        // parseInt throw NumberFormatException, which nothing here catches, so it
                        // leaves the method. NG and C must also be present, because toLowerCase is
                        // called on them. Each is lowercased before capitalizamosString is
                        // applied, so "SALSA VERDE" enters that call as "salsa verde".
                        artComentarioTmp = new TB_Ticket_Lin_Comentario(Integer.parseInt(parser.getAttributeValue(null, XML_ID_ARTICULO)));
                        // Here the group id and comment id are stored as the raw attribute
                        // strings, while the demo and file readers pass them through parseInt
                        // first.
                        artComentarioTmp.setIdGrupoComentario((parser.getAttributeValue(null, XML_ID_GRUPO_COMENT)));
                        artComentarioTmp.setNombreGrupoComentario(UtilsGlop.capitalizamosString((parser.getAttributeValue(null, XML_NOM_GRUPO)).toLowerCase()));
                        artComentarioTmp.setIdComentario(parser.getAttributeValue(null, XML_ID_COMENTARIO));
                        artComentarioTmp.setComentario((UtilsGlop.capitalizamosString((parser.getAttributeValue(null, XML_COMENTARIO)).toLowerCase())));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The pending object is not cleared after it is added. Each N10 close tag
                    // follows its own open tag, so each element is still added exactly once. The
                    // null check only guards a close tag seen before any open tag.
                    if (parser.getName().equals(XML_COMENTARIO_TAG) && artComentarioTmp != null)
                    {
                        arrayListComentarios.add(artComentarioTmp);
                    }
                    break;
                default:
                    break;
            }

            try
            {
                // A read or syntax error forces END_DOCUMENT, so the method returns the comments
                // gathered up to that point instead of failing.
                eventType = parser.next();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        try
        {
            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return arrayListComentarios;
    }

    /**
     * Chooses the source with UtilsApp.isVersionDemo(). The demo branch always returns a list,
     * possibly empty, while the server branch returns null when the reply is empty.
     */
    public static ArrayList<TB_Ticket_Lin_Comentario> readComentariosXML(int idArticulo)
    {
        if (UtilsApp.isVersionDemo()) {
            return readComentariosXML_Demo(idArticulo);
        }
        else {
            return readComentariosXML_Final(idArticulo);
        }
    }

    /**
     * Reads the bundled R.xml.art_com resource and keeps only N10 elements whose IA equals
     * idArticulo. The remaining attributes are parsed only for matching elements, so non-matching
     * ones need only a valid IA.
     */
    public static ArrayList<TB_Ticket_Lin_Comentario> readComentariosXML_Demo(int idArticulo)
    {
        ArrayList<TB_Ticket_Lin_Comentario> artComentarios = new ArrayList<>();
        XmlResourceParser parser = null;
        TB_Ticket_Lin_Comentario artComentarioTmp = null;
        int eventType = 0;

        try
        {
            parser = ctx.getResources().getXml(R.xml.art_com);
            eventType = parser.getEventType();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    artComentarios = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_COMENTARIO_TAG))
                    {
                        artComentarioTmp = new TB_Ticket_Lin_Comentario(Integer.parseInt(parser.getAttributeValue(null, XML_ID_ARTICULO)));

                        // A non-matching element still becomes the pending object with just its
                        // article id set. For that reason the END_TAG branch repeats the id
                        // comparison to keep it out of the result.
                        if (artComentarioTmp.getIdArticulo() == idArticulo)
                        {
                            artComentarioTmp.setIdGrupoComentario(Integer.parseInt((parser.getAttributeValue(null, XML_ID_GRUPO_COMENT))));
                            artComentarioTmp.setNombreGrupoComentario(UtilsGlop.capitalizamosString((parser.getAttributeValue(null, XML_NOM_GRUPO).toLowerCase())));
                            artComentarioTmp.setIdComentario(Integer.parseInt(parser.getAttributeValue(null, XML_ID_COMENTARIO)));
                            artComentarioTmp.setComentario(UtilsGlop.capitalizamosString((parser.getAttributeValue(null, XML_COMENTARIO).toLowerCase())));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_COMENTARIO_TAG) && artComentarioTmp != null)
                    {
                        if (artComentarioTmp.getIdArticulo() == idArticulo)
                        {
                            artComentarios.add(artComentarioTmp);
                        }
                    }
                    break;
                default:
                    break;
            }

            try
            {
                eventType = parser.next();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
        }

        // An XmlResourceParser holds resource state and is closed once parsing ends.
        parser.close();

        return artComentarios;
    }

    /**
     * Sends the article query through UtilsConsultasGlop and parses the whole reply. A null or
     * empty reply gives null, so callers must handle null as well as an empty list.
     */
    public static ArrayList<TB_Ticket_Lin_Comentario> readComentariosXML_Final(int idArticulo)
    {
        String respuesta = UtilsConsultasGlop.ordenGlop_ArticulosComentariosByIdArticulo(idArticulo);
        Log.e("XMLcomentarios", "Estamos dentro. readComentariosXML() ·· idArticulo: " + idArticulo + ". Respuesta: " + respuesta);
        if (respuesta != null && !respuesta.equals(""))
        {
            Log.e("XMLcomentarios", "Conexión con éxito.");
            return convertStringToComentarios(respuesta);
        }
        else
        {
            Log.e("XMLcomentarios", "Conexión sin éxito.");
            return null;
        }
    }

    /**
     * Reads the file at Path and keeps N10 elements whose IA equals idArticulo. A missing file
     * returns an empty list, not null.
     */
    public static ArrayList<TB_Ticket_Lin_Comentario> readComentariosXML_Viejo(int idArticulo)
    {
        InputStream inputStream = null;
        XmlPullParser parser = null;
        ArrayList<TB_Ticket_Lin_Comentario> artComentarios = new ArrayList<>();
        TB_Ticket_Lin_Comentario artComentarioTmp = null;

        File file = new File(Path);
        try
        {
            inputStream = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            Log.e("XMLComentarios", e.getLocalizedMessage());
            return artComentarios;
        }

        // Wrapping the parse in try/finally closes the file stream on every exit after it opened,
        // including an uncaught NumberFormatException from parseInt.
        try
        {
        int eventType = 0;
        try
        {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);
            eventType = parser.getEventType();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    artComentarios = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_COMENTARIO_TAG))
                    {
                        artComentarioTmp = new TB_Ticket_Lin_Comentario(Integer.parseInt(parser.getAttributeValue(null, XML_ID_ARTICULO)));

                        if (artComentarioTmp.getIdArticulo() == idArticulo)
                        {
                            artComentarioTmp.setIdGrupoComentario(Integer.parseInt((parser.getAttributeValue(null, XML_ID_GRUPO_COMENT))));
                            artComentarioTmp.setNombreGrupoComentario(UtilsGlop.capitalizamosString((parser.getAttributeValue(null, XML_NOM_GRUPO).toLowerCase())));
                            artComentarioTmp.setIdComentario(Integer.parseInt(parser.getAttributeValue(null, XML_ID_COMENTARIO)));
                            artComentarioTmp.setComentario(UtilsGlop.capitalizamosString((parser.getAttributeValue(null, XML_COMENTARIO).toLowerCase())));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_COMENTARIO_TAG) && artComentarioTmp != null)
                    {
                        if (artComentarioTmp.getIdArticulo() == idArticulo)
                        {
                            artComentarios.add(artComentarioTmp);
                        }
                    }
                    break;
                default:
                    break;
            }

            try
            {
                eventType = parser.next();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return artComentarios;
    }

    /**
     * A linear search by comment text, exact and case-sensitive, that returns the first match or
     * null. nombre must not be null, because equals is called on it.
     */
    public static TB_Ticket_Lin_Comentario getComentarioByNombre(ArrayList<TB_Ticket_Lin_Comentario> artComentarios, String nombre)
    {
        for (TB_Ticket_Lin_Comentario artComentario : artComentarios)
        {
            if (nombre.equals(artComentario.getComentario()))
            {
                return artComentario;
            }
        }
        return null;
    }

    /**
     * Builds labels for a choice list: one entry per comment in list order, then a final "Otro..."
     * entry. A null list yields only that entry. For example, the comments "Sin sal" and "Poco
     * hecho" give three labels, with "Otro..." at index 2.
     */
    public static CharSequence[] getComentariosFromArticulo(ArrayList<TB_Ticket_Lin_Comentario> artComentarios)
    {
        if (artComentarios == null)
        {
            artComentarios = new ArrayList<>();
        }

        ArrayList<String> arrayListString = new ArrayList<>();
        for (TB_Ticket_Lin_Comentario artComentario : artComentarios)
        {
            arrayListString.add(artComentario.getComentario());
        }

        arrayListString.add("Otro...");

        CharSequence[] arrayTexto = arrayListString.toArray(new CharSequence[arrayListString.size()]);

        return arrayTexto;
    }

    /**
     * Produces the same labels as a list ending in "Personalizado". Unlike
     * getComentariosFromArticulo, it does not replace a null argument, and a null list throws when
     * iterated.
     */
    public static ArrayList<String> getComentariosFromArticuloArrayListString(ArrayList<TB_Ticket_Lin_Comentario> artComentarios)
    {
        ArrayList<String> arrayListString = new ArrayList<>();
        for (TB_Ticket_Lin_Comentario artComentario : artComentarios)
        {
            arrayListString.add(artComentario.getComentario());
        }

        arrayListString.add("Personalizado");

        return arrayListString;
    }
}

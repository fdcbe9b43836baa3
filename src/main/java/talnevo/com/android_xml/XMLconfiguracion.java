/*
 * Loads and saves the terminal's connection settings in an XML file at Path, stored as attributes
 * of one configuracion_terminal element. getConfiguracionXML reads the first such element into a
 * Configuracion, and writeConfiguracionXML overwrites the file with a single element built from
 * one. The two methods share only the path and the tag and attribute names, so the written layout
 * must match what the reader expects.
 */
package talnevo.com.android_xml;

import android.util.Xml;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.Configuracion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XMLconfiguracion
{
    /**
     * Computed once at class load. The field is public and not final, so whatever value it holds
     * when either method runs is the file used.
     */
    public static String Path = UtilsGlop.getPathByNumXml(21);

    static String XML_CONFIGURACION_TERMINAL_TAG = "configuracion_terminal";
    static String DIRECCION_IP_HOST = "DIRECCION_IP_HOST";
    static String PUERTO_LECTURA = "PUERTO_LECTURA";
    static String PUERTO_ESCRITURA = "PUERTO_ESCRITURA";
    static String ALIAS_TERMINAL = "ALIAS_TERMINAL";

    /**
     * Returns the settings from the first configuracion_terminal element. It returns null when the
     * file is missing or the XML is unreadable, and also when no such element exists, because
     * configuracion then stays null.
     */
    public static Configuracion getConfiguracionXML()
    {
        InputStream inputStream = null;
        XmlPullParser parser = null;
        Configuracion configuracion = null;

        File file = new File(Path);
        try
        {
            inputStream = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return configuracion;
        }

        try
        {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals(XML_CONFIGURACION_TERMINAL_TAG))
                        {
                            configuracion = new Configuracion();
                            configuracion.setDireccionIPHost(parser.getAttributeValue(null, DIRECCION_IP_HOST));
                            // Non-digit runs are stripped before parsing, so " 9100 " reads as
                            // 9100, but "91a00" also becomes 9100. PUERTO_LECTURA is required: a
                            // missing attribute makes replaceAll fail on null, and a value with no
                            // digits makes parseInt throw. Neither exception is caught, although
                            // finally still closes the stream.
                            configuracion.setPuertoLectura(Integer.parseInt(parser.getAttributeValue(null, PUERTO_LECTURA).replaceAll("\\D+", "")));
                            String puertoEscritura = parser.getAttributeValue(null, PUERTO_ESCRITURA);
                            // PUERTO_ESCRITURA is optional. When it is absent, the Configuracion
                            // keeps whatever write port its constructor set.
                            if (puertoEscritura != null) {
                                configuracion.setPuertoEscritura(Integer.parseInt(puertoEscritura.replaceAll("\\D+", "")));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals(XML_CONFIGURACION_TERMINAL_TAG))
                        {
                            if (configuracion != null)
                            {
                                // Returning at the first closing element means any later
                                // configuracion_terminal elements are ignored. The finally block
                                // still closes the stream.
                                return configuracion;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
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

        return configuracion;
    }

    /**
     * Replaces the whole file with the host address, the read port and the write port. Returns false
     * when the file could not be written.
     */
    public static boolean writeConfiguracionXML(Configuracion configuracion)
    {
        FileOutputStream fos = null;
        File file = new File(Path);
        try
        {
            // Opening the stream truncates the existing file at once, so an exception during
            // serialization leaves it empty or partly written, and the method then returns false.
            fos = new FileOutputStream(file);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        XmlSerializer xmlSerializer = Xml.newSerializer();
        try
        {
            xmlSerializer.setOutput(fos, "UTF-8");
            xmlSerializer.startDocument(null, null);
            xmlSerializer.startTag(null, XML_CONFIGURACION_TERMINAL_TAG);

            xmlSerializer.attribute(null, DIRECCION_IP_HOST, configuracion.getDireccionIPHost());
            // Ports are written as plain decimal text through string concatenation, which the
            // reader's digit stripping parses back unchanged.
            xmlSerializer.attribute(null, PUERTO_LECTURA, 	 configuracion.getPuertoLectura() + "");
            xmlSerializer.attribute(null, PUERTO_ESCRITURA, configuracion.getPuertoEscritura() + "");
            xmlSerializer.endTag(null, XML_CONFIGURACION_TERMINAL_TAG);
            xmlSerializer.endDocument();
            // The stream is closed here on success and again in finally. A second close on a
            // FileOutputStream has no effect.
            fos.flush();
            fos.close();
            return true;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}

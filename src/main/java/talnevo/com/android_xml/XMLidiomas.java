/*
 * Builds lists of Idioma objects from language XML, taken either from a string passed in or from
 * the file at Path. It also extracts Base64 images from a second XML file into PNG-compressed
 * files in UtilsGlop.SDcardPathTalneVoCarta. readIdiomas picks the source: in demo mode UtilsGlop
 * first copies the XML for number 28 to storage, and then both modes parse that file with
 * readIdiomasXML_Final. Each language parser is a pull loop that creates the list on
 * START_DOCUMENT, builds an Idioma on each N19 start tag and adds it on the matching end tag; an
 * IOException or XmlPullParserException while advancing ends the loop and keeps what was read.
 * traspasarImg sets its tag fields and file path on each call and writes only files whose
 * canonical path lies inside the target directory, as checked by estaDentroDe.
 */
package talnevo.com.android_xml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.Idioma;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the language list from an XML string or from the file at Path, and writes the images
 * listed in a second XML file into UtilsGlop.SDcardPathTalneVoCarta.
 */
public class XMLidiomas {

    //CLASE
    static String ID        ="ID";
    /**
     * Attribute of each image element that holds the Base64 picture data decoded by traspasarImg;
     * the ID attribute on the same element names the output file.
     */
    static String FOTO      ="F1";

    //GENERAL
    static String XML_IDIOMAS_LIST_TAG = "B19";
    /**
     * Element name that marks one language entry; the Idioma parsers read its ID and D attributes
     * on the start tag and add the entry on the end tag.
     */
    static String XML_IDIOMA_TAG="N19";

    //FICHA
    static String XML_ID_IDIOMA         = "ID";
    /**
     * Attribute holding the language description, which is passed through
     * UtilsGlop.capitalizamosString before it is stored.
     */
    static String XML_DESCRIPCION       = "D";

    public static String SDcardPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Evaluated once when the class initializes, so readIdiomasXML_Final keeps reading this path
     * even if getPathByNumXml would return another one later.
     */
    static String Path = UtilsGlop.getPathByNumXml(28);



    /**
     * Parses an XML string into Idioma objects with the same pull loop as readIdiomasXML_Final,
     * but without lowercasing the description before capitalizamosString. The list exists only
     * once START_DOCUMENT has been seen. A read or parse error while advancing ends the loop and
     * returns the entries gathered up to then. A missing or non-numeric ID attribute makes
     * Integer.parseInt throw NumberFormatException out of the method.
     */
    public static ArrayList<Idioma> convertStringToIdiomas(String xmlString){

        ArrayList<Idioma> idiomas = null;
        XmlPullParserFactory factory;

        Idioma idiomaActual = null;
        int eventType = 0;
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        XmlPullParser parser = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            // A null encoding leaves the parser to detect the encoding from the UTF-8 bytes in the
            // stream.
            parser.setInput(stream, null);
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }


        while (eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    idiomas = new ArrayList<Idioma>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_IDIOMA_TAG)){
                        int idIdioma_tmp = Integer.parseInt(parser.getAttributeValue(null, XML_ID_IDIOMA));
                        idiomaActual = new Idioma(idIdioma_tmp);
                        idiomaActual.setDescripcion(UtilsGlop.capitalizamosString((parser.getAttributeValue(null, XML_DESCRIPCION))));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The entry is stored only once its element closes. idiomaActual is never
                    // reset, so the null check only guards end tags seen before the first entry.
                    if (parser.getName().equals(XML_IDIOMA_TAG) && idiomaActual != null){
                        idiomas.add(idiomaActual);
                    }

                    break;
            }
            try {
                eventType = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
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
        return idiomas;
    }


    /**
     * Returns the demo or final list depending on UtilsApp.isVersionDemo; the empty list made here
     * is always replaced by the result of the chosen reader.
     */
    public static ArrayList<Idioma> readIdiomas(){
        ArrayList<Idioma> idiomas = new ArrayList<Idioma>();
        if (UtilsApp.isVersionDemo()) {
            idiomas = readIdiomasXML_Demo();
        }else{
            idiomas = readIdiomasXML_Final();
        }

        return idiomas;
    }

    public static ArrayList<Idioma> readIdiomasXML_Demo(){
        // Copies the XML for number 28 onto storage first, so that readIdiomasXML_Final finds a
        // file at Path, which comes from getPathByNumXml(28).
        UtilsGlop.copyXmlToSD(28);

        return readIdiomasXML_Final();
    }

    /**
     * Reads the language file at Path. A missing file returns an empty list rather than null.
     */
    public static ArrayList<Idioma> readIdiomasXML_Final() {

        ArrayList<Idioma> idiomas = null;
        XmlPullParserFactory factory;
        File xmlPath = new File(Path);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream (xmlPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new ArrayList<Idioma>();
        }

        Idioma idiomaActual = null;
        int eventType = 0;
        XmlPullParser parser = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(fis, null);
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }


        while (eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    idiomas = new ArrayList<Idioma>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_IDIOMA_TAG)){
                        int idIdioma_tmp = Integer.parseInt(parser.getAttributeValue(null, XML_ID_IDIOMA));
                        idiomaActual = new Idioma(idIdioma_tmp);
                        // The description is lowercased before capitalizamosString, so 'ESPAÑOL'
                        // and 'español' reach it as the same text. A missing D attribute makes
                        // getAttributeValue return null, and toLowerCase then throws
                        // NullPointerException here.
                        idiomaActual.setDescripcion(UtilsGlop.capitalizamosString((parser.getAttributeValue(null, XML_DESCRIPCION)).toLowerCase()));

                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_IDIOMA_TAG) && idiomaActual != null){
                        idiomas.add(idiomaActual);
                    }

                    break;
            }
            try {
                eventType = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return idiomas;
    }

    //PARA LOS PRODUCTOS
    public static String Pat2;


    //GENERAL
    static String XML_FOTOS_LIST_TAG;
    /**
     * Both tag fields are assigned only inside traspasarImg, so they stay null until it first
     * runs.
     */
    static String XML_FOTOS_TAG;



    /**
     * Reads the image XML at the path for number 30. For each element named imagen it decodes the
     * F1 attribute from Base64 into a Bitmap and writes it as PNG at quality 70 to '<ID
     * lowercased>.jpg' in UtilsGlop.SDcardPathTalneVoCarta. It returns false only when parser
     * setup throws NullPointerException or IllegalArgumentException; every other path returns
     * true, including per-image write errors.
     */
    public static Boolean traspasarImg() {

        XML_FOTOS_LIST_TAG = "imagenes";
        XML_FOTOS_TAG="imagen";
        Pat2 = UtilsGlop.getPathByNumXml(30);
        //Crear directorio
        File directorio=new File(UtilsGlop.SDcardPathTalneVoCarta);
        // mkdirs creates any missing parent folders and does nothing if the directory already
        // exists, so the writes below have a target.
        directorio.mkdirs();

        File xmlPath = new File(Pat2);

        FileInputStream fis = null;

        try {
            fis = new FileInputStream (xmlPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        int eventType = 0;
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(fis, null);
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }catch (NullPointerException e) {
            return false;
        }catch (IllegalArgumentException e) {
            return false;
        }


        while (eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_FOTOS_TAG)) {

                        String c = parser.getAttributeValue(null, ID);
                        // The ID is lowercased before it becomes a file name, so IDs 'A12' and
                        // 'a12' write the same file and the later element wins.
                        String s = c;
                        //COPIAMOS
                        s = s.toLowerCase();
                        File f = new File(UtilsGlop.SDcardPathTalneVoCarta, s + ".jpg");
                        // This break leaves only the switch, so the loop moves on to the next
                        // element. An ID such as '../x' resolves outside the directory and is
                        // skipped without writing.
                        if (!estaDentroDe(directorio, f)) {
                            break;
                        }

                        String f5 = parser.getAttributeValue(null, FOTO);
                        byte[] b = Base64.decode(f5, Base64.DEFAULT); //Pillamos la FOTO
                        //PASO A BITMAP
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        FileOutputStream  fo = null;
                        try {
                            fo = new FileOutputStream(f);
                            // compress writes the encoded bytes into fo. When decodeByteArray
                            // cannot decode the bytes it returns null, and the resulting
                            // NullPointerException lands in the general catch. The finally block
                            // closes the stream in every case.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 70, fo);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }catch(Exception e){
                            e.printStackTrace();
                        } finally {
                            if (fo != null) {
                                try {
                                    fo.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            }
            try {
                eventType = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links, to test that f lies under
     * base. The separator is appended so that base '/sd/carta' does not accept '/sd/carta2/a.jpg',
     * because that path does not start with '/sd/carta/'. Any IOException while resolving counts
     * as outside.
     */
    private static boolean estaDentroDe(File base, File f) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return f.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Fetches an article's description and image name over a socket and stores the description in a
 * carta.html file. Helpers also load the article's JPEG and write a not-found page. llamada sends
 * the request, polls UtilsApp for the last line received, and passes the reply to sacaString,
 * which splits it on "|" and writes the page. The static fields img and desLarga hold the last
 * image loaded and the last description parsed, shared by all callers.
 */
package talnevo.com.android_xml;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.sockets.SocketClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class XMLDescripcionFoto {

    private static Bitmap img;
    private static String desLarga;

    public static String getDesLarga() {
        return desLarga;
    }

    public static void setDesLarga(String desLarga) {
        XMLDescripcionFoto.desLarga = desLarga;
    }

    public static void setImg(Bitmap img) {
        XMLDescripcionFoto.img = img;
    }

    /**
     * Decodes <idArc>.jpg from the image folder and stores the result in img. BitmapFactory
     * returns null when the file cannot be decoded, so this method can return null too.
     */
    public static Bitmap getImg(int idArc) {
        try {
            File file = new File(UtilsGlop.SDcardPathTalneVoCarta, idArc + ".jpg");
            img = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (NullPointerException np) {
            return null;
        }

        return img;
    }

    /**
     * Replaces carta.html with a fixed heading so a page still exists when no description came
     * back.
     */
    public static void noDescripcion() {
        File rutaFichero = new File(UtilsGlop.SDcardPathTalneVo + "carta.html");
        if (rutaFichero.exists()) {
            rutaFichero.delete();
        }
        try {
            rutaFichero.createNewFile();
            //Escribimos los datos en el documento
            FileWriter fw = new FileWriter(rutaFichero, false);
            fw.write("<h1>No se ha encontrado la descripción del artículo</h1>");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Splits "first|second": writes the description to carta.html and returns the image name (empty for HTML content)
    public static String sacaString(String in, int xmls) {
        String uriImg = "";
        String desCorta = "";
        try {
            Log.e("XMLDescripcionFOTO", "sacaString");
            StringTokenizer st = new StringTokenizer(in, "|");
            in = st.nextToken();

            desCorta = st.nextToken();
            // A lone "&" as the second part means no description, and it is replaced by the fixed
            // heading.
            if(desCorta.equalsIgnoreCase("&"))
                desCorta = "<h1>No se ha encontrado la descripción del artículo</h1>";
            // Characters 1 to 4 of the first part are checked for "HTML", so "<HTML>..." matches.
            // On a match, the first part is the page and no image name is returned. Otherwise, the
            // first part is the image name and the second part becomes the page.
            if (in.substring(1, 5).equalsIgnoreCase("HTML")) {
                uriImg = "";
            } else {
                uriImg = in;
                in = desCorta;
            }
            setDesLarga(in);
            final File rutaFichero = new File(UtilsGlop.SDcardPathTalneVo + "carta.html");
            if (rutaFichero.exists()) {
                rutaFichero.delete();
            }
            try {
                rutaFichero.createNewFile();
                //Escribimos los datos en el documento
                FileWriter fw = new FileWriter(rutaFichero, false);
                fw.write(in);
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (NoSuchElementException n) {
            // Fewer than two "|" parts ends here with an empty name; carta.html and desLarga are
            // left unchanged.
            return "";
        } catch (IndexOutOfBoundsException e) {
            // A first part shorter than five characters makes the substring check throw. That part
            // is then taken as the image name and the second part is written as the page, without
            // updating desLarga.
            uriImg = in;
            File rutaFichero = new File(UtilsGlop.SDcardPathTalneVo + "carta.html");
            if (rutaFichero.exists()) {
                rutaFichero.delete();
            }
            try {
                rutaFichero.createNewFile();
                //Escribimos los datos en el documento
                FileWriter fw = new FileWriter(rutaFichero, false);
                fw.write(desCorta);
                fw.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // The image folder is created before an image name is returned.
        File folder = new File(UtilsGlop.SDcardPathTalneVoCarta);
        folder.mkdirs();
        return uriImg;
    }

    /**
     * Returns null when the request could not be sent. Returns an empty string when the reply is
     * "##&", after writing the not-found page. Otherwise it returns the image name from
     * sacaString.
     */
    public static String llamada(int idArc, SharedPreferences sp) {
        Log.e("XMLDescripcionFoto", "llamada");
        String res = "foto";
        String idiomas = "1";
        Boolean noFoto = false;
        int CountRepeat = 0;
        // One-shot flag: when set, idiomaAux is used once and the flag is cleared, so the next
        // call uses "idioma".
        if (sp.getBoolean("banderaCarta", false)) {
            idiomas = sp.getString("idiomaAux", "1");
            SharedPreferences.Editor ed_sp = sp.edit();
            ed_sp.putBoolean("banderaCarta", false);
            ed_sp.commit();

        } else {
            idiomas = sp.getString("idioma", "1");
        }
        // Language codes are padded to two digits, e.g. "3" becomes "03"; a non-numeric value
        // throws here.
        if (Integer.parseInt(idiomas) < 10) {
            idiomas = "0" + idiomas;
        }
        if (SocketClient.getXmlSocket("[GET_XML=29]" + idArc + "," + idiomas)) {

            String fin = "";
            String last = "";
            // Polls the last received line up to 5000 times with no wait between polls. A reply
            // counts as complete only once it is at least 34 characters long and ends in "&". If
            // the limit is reached, the last line read is still parsed.
            while (!fin.equals("&") && (CountRepeat < 5000)) {
                last = UtilsApp.getUltimoLeido();
                if (last.trim().equals("##&")) {
                    noFoto = true;
                    break;
                }
                Log.e("UtilsConsultaGlop", " resp: " + last);
                if (last.length() >= 34) {
                    fin = last.substring(last.length() - 1, last.length());
                    Log.e("UtilsConsultaGlop", fin);
                }
                CountRepeat += 1;
            }
            // Clears the shared last-read line so the next request does not see this reply.
            UtilsApp.setUltimoLeido("");
            if (!noFoto) {
                res = XMLDescripcionFoto.sacaString(last, idArc);

            } else {
                noDescripcion();
                return res = "";
            }
        } else {
            return null;
        }
        return res;
    }


}

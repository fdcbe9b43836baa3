/*
 * Turns an XML export of base64-encoded pictures into image files on external storage.
 * traspasarImg first checks UtilsApp.getesFamilia() to choose, for either articles or families,
 * the element name, the source XML path and the output folder. It stores these in static fields
 * that the parse loop then reads, so those fields only hold current values after that branch has
 * run. It then streams the XML with a pull parser and writes one file per matching element, named
 * after its lowercased ID attribute. Finally it cancels the dialog held by UtilsApp, if any, and
 * deletes both the article and the family photo XML files.
 */
package talnevo.com.android_xml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLFotos {

	/**
	 * Element names for the list and for each photo; traspasarImg sets them according to article
	 * or family mode before parsing starts.
	 */
	static String XML_FOTOS_TAG;
	static String XML_FOTOS_LIST_TAG;

	/**
	 * Attribute names looked up on each photo element.
	 */
	static String ID = "ID";
	static String DESCRIPCION = "D";
	static String FOTO = "FOTO";

	/**
	 * Source XML path, reassigned on every traspasarImg call.
	 */
	public static String Path;
	/**
	 * Root of external storage, read once when the class loads.
	 */
	public static String SDcardPath = Environment.getExternalStorageDirectory().getPath();
	public static String SDcardPathTalneVo;//no lo iniciamos a nada, ya lo hará después en el if()

	// leemos el fichero generado por Glop con las fotos.
	// cada foto se guarda en SDcardPathTalneVo como xxxxxx.jpg
	// xxxxxx es el id en minúsculas
    // este XML trae cada foto codificada en base64
	public static Boolean traspasarImg() {

        //  Si es la aplicación de Artículos o Familias.
        //  Si el programa es el de artículos ponemos artículos.
        if (!UtilsApp.getesFamilia()) {

            XML_FOTOS_LIST_TAG = "B17";
            XML_FOTOS_TAG = "N17";

			Path = UtilsGlop.getPathByNumXml(26);

            SDcardPathTalneVo = UtilsGlop.SDcardPathTalneVoImagenesArticulos;

            // mkdirs returns false both when the folder already exists and when creation fails, so
            // the logged result does not tell those cases apart.
            boolean resultado = new File(UtilsGlop.SDcardPathTalneVo).mkdirs();
            Log.e("XMLFotos", "Carpeta " + UtilsGlop.SDcardPathTalneVo + " creada: " + resultado);

            resultado = new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos).mkdirs();
            Log.e("XMLFotos", "Carpeta " + UtilsGlop.SDcardPathTalneVoImagenesArticulos + " creada: " + resultado);

        }//if
        //  Si el programa es el de familias ponemos familias.
        else if (UtilsApp.getesFamilia()) {
            XML_FOTOS_LIST_TAG = "B18";
            XML_FOTOS_TAG = "N18";

            Path = UtilsGlop.getPathByNumXml(27);

            SDcardPathTalneVo = UtilsGlop.SDcardPathTalneVoImagenesFamilias;

            boolean resultado = new File(UtilsGlop.SDcardPathTalneVo).mkdirs();
            Log.e("XMLFotos", "Carpeta " + UtilsGlop.SDcardPathTalneVo + " creada: " + resultado);

            resultado = new File(UtilsGlop.SDcardPathTalneVoImagenesFamilias).mkdirs();
            Log.e("XMLFotos", "Carpeta " + UtilsGlop.SDcardPathTalneVoImagenesFamilias + " creada: " + resultado);

        }


		Log.e("XMLFotos", "Estamos dentro. traspasarImg() ");

		// Becomes true once any photo element has been reached, even if writing that file failed,
		// because the assignment comes after the catch blocks.
		Boolean resultado = false;

		File f = new File(Path);
        FileInputStream fis = null;
		try {
			// If the file is missing, the exception is only printed and fis stays null; the
			// NullPointerException and IllegalArgumentException handlers below return false if
			// setting that input throws either.
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {e.printStackTrace();}

        XmlPullParser parser = null;
        int eventType = 0;

        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();

            parser.setInput(fis, null);

            eventType = parser.getEventType();

        }// try
        catch (XmlPullParserException e) {e.printStackTrace();}
        catch (NullPointerException npe) {return false;}
        catch (IllegalArgumentException iae) {return false;}

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Only photo elements are handled; the list element and every other event just
				// advance the parser.
				if (parser.getName().equals(XML_FOTOS_TAG)) {
					// leemos un articulo
					String id_articulo = parser.getAttributeValue(null, ID).toLowerCase();
					String nombreFichero = id_articulo + ".jpg";
					//grabamos la imagen en SDcardPathTalneVo/xxxxxx.jpg

					String imngBase64 = parser.getAttributeValue(null, FOTO);
					// decodeByteArray returns null for undecodable bytes; the exception that
					// compress then raises is caught by the generic handler below, and the loop
					// moves on to the next element.
					byte[] imgByte = Base64.decode(imngBase64, Base64.DEFAULT);
					// Convert back a Bitmap
					Bitmap decodedByte = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);

					Log.e(FOTO, nombreFichero + Path);

					try {
				        // A file with the same name is overwritten, because FileOutputStream
				        // truncates it.
				        File fciudad = new File(SDcardPathTalneVo, nombreFichero);
                        FileOutputStream fosImagen = new FileOutputStream(fciudad);

						try {
							// Re-encodes as PNG, which is lossless, so the quality value 70 has no
							// effect; the finally block closes the stream even if compress throws.
							decodedByte.compress(Bitmap.CompressFormat.PNG, 70, fosImagen);
						} finally {
							fosImagen.close();
						}
                    } catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
				}

                    resultado = true;
				}
				break;
			}

			try {
				// A read or parse error ends the loop as if the document had finished, and the
				// photos already written are kept.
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
		} catch (IOException e) {e.printStackTrace();}

		// Runs whether or not any photo was written.
		if (UtilsApp.getDialog() != null) {
			UtilsApp.getDialog().cancel();
			Log.e("XMLFotos.traspasarImg()", "dismiss");
		}
		//Borramos el XML con las fotos
		String ficheroAEliminar = "/sdcard/TalneVo/26_fotos.xml";
		// Both the article and the family XML files are deleted whichever mode ran; delete() just
		// returns false when a file is absent.
		File fichero = new File(ficheroAEliminar);
		fichero.delete();

		ficheroAEliminar = "/sdcard/TalneVo/27_fotosFam.xml";
		fichero = new File(ficheroAEliminar);
		fichero.delete();

		return resultado;
	}
}

/*
 * Reads the notes XML file with a pull parser and returns one TB_Ticket per N27 element, built
 * from that element's attributes. Each N27 start tag creates and fills a ticket, and the matching
 * end tag adds it to the list. While reading, the static tipoDoc is overwritten for every N27
 * element, so after a read it holds the document type of the last note.
 */
package talnevo.com.android_xml;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_compuestas.TB_Ticket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLnotas {
	
	// XML tags
	private static final String XML_NOTAS_LIST_TAG = "B7";
	private static final String XML_NOTAS_TAG = "N27";
	private static final String IDTICKET = "ITI";
	private static final String EMPLEADO = "EMP";
	private static final String IMPORTE = "ITO";
	private static final String ALIAS = "ALI";
	private static final String XML_TIPO_DOCUMENTO = "FSOF";
	private static final String XML_JUSTI_IMPRESO = "JIMP";
	
	/**
	 * Resolved once, when the class is first loaded.
	 */
	public static String SDnotasXML = UtilsGlop.getPathByNumXml(38);
	/**
	 * Still holds its previous value after a read that finds no N27 elements or no file.
	 */
	public static String tipoDoc; //SE VA ACTUALIZANDO CADA VEZ QUE SE LEEN LAS NOTAS

	
	/**
	 * Returns an empty list when the file does not exist. A read error stops the loop, but the
	 * notes added before it are still returned. The finally block closes the stream on every path
	 * after it is opened.
	 */
	public static ArrayList<TB_Ticket> readNotas(){
		ArrayList<TB_Ticket> notas = new ArrayList<TB_Ticket>(); //almacén de las notas a devolver
		TB_Ticket nota = null; //para contener la nota actual que insertaremos en el almacen "notas"
		
		File notasXml = new File(SDnotasXML);
	    FileInputStream fileIS = null;
	    
	    //cargar el fichero xml
	    try {
	    	fileIS = new FileInputStream(notasXml);
	    } catch (FileNotFoundException e) {
	    	// Sin notas descargadas todavía (GET_XML=40): ninguna nota
	    	return notas;
	    }
	    
	    XmlPullParserFactory xmlFactoryObject = null;
	    XmlPullParser notasMyParser = null;
	    try {
	    	xmlFactoryObject = XmlPullParserFactory.newInstance();
	    	notasMyParser = xmlFactoryObject.newPullParser();
	    	// Passing a null encoding lets the parser detect the encoding from the document
	    	// itself.
	    	notasMyParser.setInput(fileIS, null);
	    } catch (XmlPullParserException e1) {
	    	e1.printStackTrace();
	    }

	    int notasEventType = 0;
	    try {
	        notasEventType = notasMyParser.getEventType();
	    } catch (XmlPullParserException e2) {
	        e2.printStackTrace();
	    }
	    
	    try {
	    while (notasEventType != XmlPullParser.END_DOCUMENT) {
	        switch (notasEventType){
	            case XmlPullParser.START_DOCUMENT:
	                // START_DOCUMENT is the first event, so replacing the list here discards
	                // nothing.
	                notas = new ArrayList<TB_Ticket>();
	                break;
	                
	            case XmlPullParser.START_TAG:
	            	if (notasMyParser.getName().equals(XML_NOTAS_TAG)){
	                    nota = new TB_Ticket(notasMyParser.getAttributeValue(null, IDTICKET));
	                    String idEmp = notasMyParser.getAttributeValue(null,EMPLEADO);
	                    // A missing or empty EMP attribute gives collecting employee 1; otherwise
	                    // the value is parsed as an int.
	                    if (idEmp==null||idEmp.isEmpty()) {
	                    	nota.setIdCamareroCobro(1);
	                    } else {
	                    	nota.setIdCamareroCobro(Integer.parseInt(idEmp.toLowerCase()));
						}
	                    // The comma becomes a dot so that a value such as "12,50" parses as 12.5.
	                    nota.setImporte(Double.parseDouble(notasMyParser.getAttributeValue(null, IMPORTE).replace(',', '.')));
	                    nota.setAlias(notasMyParser.getAttributeValue(null, ALIAS));
	                    // True only when JIMP is exactly "1".
	                    nota.setJustiImpreso(notasMyParser.getAttributeValue(null, XML_JUSTI_IMPRESO).equals("1"));
	                    
	                    if (notasMyParser.getAttributeValue(null, XML_TIPO_DOCUMENTO).equals("T")) {
							tipoDoc = "FACTURA SIMPLIFICADA";
						}else{
							tipoDoc = "FACTURA";
						}
	            	}
	                break;
	                
	            case XmlPullParser.END_TAG:
	            	if (notasMyParser.getName().equals(XML_NOTAS_TAG)){
	                    // Guards against an N27 end tag that arrives before any N27 start tag has
	                    // created a ticket.
	                    if (nota!=null){
	                    	notas.add(nota);
	                    }
	            	}
	        }
	        try {
	            notasEventType = notasMyParser.next();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	// Forcing END_DOCUMENT ends the loop and keeps the notes already collected.
		    	notasEventType = XmlPullParser.END_DOCUMENT;
		    } catch (XmlPullParserException e) {
		    	e.printStackTrace();
		    	notasEventType = XmlPullParser.END_DOCUMENT;
		    }
	    }	
	    } finally {
	    try {
			fileIS.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	    
	    }
	
	    return notas;
	}


}

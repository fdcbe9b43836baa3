package talnevo.com.android_xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.DataBaseHelper;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import telnedex.gd2017.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Loads salons (N8 elements) from the salons file, a socket reply or the bundled demo resource,
 * and stores each one in the database through addToDb. It also reads and writes the design file,
 * which holds layout values and table positions for each salon.
 */
public class XMLsalones {
	
	/**
	 * Read once, when the class is first initialised, so UtilsApp.getContext must already return a
	 * context by then.
	 */
	private static final Context ctx = UtilsApp.getContext();

	private static String TAG = "XMLSalones";
	// XML tags
	private static final String XML_SALONES_LIST_TAG = "B8";
	private static final String XML_SALON_TAG = "N8"; //se usa también como tag del salón en el xml de diseño
	private static final String XML_ID_SALON = "ID";
	private static final String XML_DESCRIPCION = "D";
	private static final String XML_ID_TARIFA = "IR";
	private static final String XML_NOMTARIFA = "DT"; // DESCRIPCION DE LA TARIFA
	private static final String XML_TIPO_DOCUMENTO = "FSOF";
	private static final String XML_PEDIR_COMENSALES = "PO";
	private static final String XML_MESAS_X = "X";
	private static final String XML_MESAINI = "MI";
	private static final String XML_MESAFIN = "MF";
	
	private static final String XML_SALONES_DISENYO_LIST_TAG = "salonesDisenyo";
	private static final String XML_ID_FONDO = "idFondo";
	/**
	 * Same attribute name as XML_MESAS_NUM. On an N8 tag it holds the table style id, on a MESA
	 * tag the table number.
	 */
	private static final String XML_ID_MESA = "idMesa";
	private static final String XML_MESA_ALTO = "mesaAlto";
	private static final String XML_MESA_ANCHO = "mesaAncho";
	private static final String XML_MESAS_POR_FILA = "mesasPorFila";
	/**
	 * The design file keys salons by "idSalon", not by "ID" as in the salons file.
	 */
	private static final String XML_COD_SALON = "idSalon";
	private static final String XML_MESA_TAG = "MESA";
	private static final String XML_MESAS_NUM = "idMesa";
	private static final String XML_MESAS_Y = "Y";
	

	
	public static String SDsalonesXML = UtilsGlop.getPathByNumXml(8);
	public static String SDsalonesDisenyoXML = UtilsGlop.getPathByNumXml(0); 

	/**
	 * Parses a salons document held in a string. Every salon gets the fixed design values 0, 3,
	 * 150, 140 and 4; the design file is not consulted. Each salon is written to the database
	 * before it is added to the list.
	 */
	public static ArrayList<Salon> convertStringToSalonesXML(String xml) {
		ArrayList<Salon> listaSalones = null; //almacén de los salones a devolver
		Salon nuevoSalon = null;

		//guardamos el xml como un array de bytes para trabajar con él
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		XmlPullParserFactory xmlFactoryObject = null;
		XmlPullParser xmlPullParser = null;
		try {
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			xmlPullParser = xmlFactoryObject.newPullParser();
			xmlPullParser.setInput(is, null);
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		//recorremos el xml uno por uno y recogemos los datos, guardándolos en nuestro array propio "listaSalones"
		int eventType = 0;
		// One helper is shared by every insert in this parse.
		DataBaseHelper mDbHelper = new DataBaseHelper(ctx);
		try {
			eventType = xmlPullParser.getEventType();
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		}
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					listaSalones = new ArrayList<>();
					break;

				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals(XML_SALON_TAG)) {
						//cargamos un nuevo salon a partir de las referencias de este tag
						nuevoSalon = new Salon(xmlPullParser.getAttributeValue(null, XML_ID_SALON));
						nuevoSalon.setDescripcion(xmlPullParser.getAttributeValue(null, XML_DESCRIPCION));
						nuevoSalon.setIdTarifa(xmlPullParser.getAttributeValue(null, XML_ID_TARIFA));
						nuevoSalon.setNomTarifa(xmlPullParser.getAttributeValue(null, XML_NOMTARIFA));
						nuevoSalon.setPedirComensales(xmlPullParser.getAttributeValue(null, XML_PEDIR_COMENSALES));

						nuevoSalon.setMesaIni(xmlPullParser.getAttributeValue(null, XML_MESAINI));

						// FSOF must be present on every N8 tag; only "T" gives the simplified
						// invoice type.
						if (xmlPullParser.getAttributeValue(null, XML_TIPO_DOCUMENTO).equals("T")) {
							nuevoSalon.setTipoDocumento("FACTURA SIMPLIFICADA");
						} else {
							nuevoSalon.setTipoDocumento("FACTURA");
						}

						// These are the same fallback values readSalonesXML_Final uses when a
						// salon has no design entry.
						nuevoSalon.setIdFondo(0);
						nuevoSalon.setIdMesa(3);
						nuevoSalon.setMesaAlto(150);
						nuevoSalon.setMesaAncho(140);
						nuevoSalon.setMesasPorFila(4);

					}
					break;

				case XmlPullParser.END_TAG:
					if (xmlPullParser.getName().equals(XML_SALON_TAG)) {
						if (nuevoSalon != null) {
							// addToDb is not wrapped here, so an exception from it leaves the
							// method. The other readers catch it and keep the salon.
							nuevoSalon.addToDb(mDbHelper);
							listaSalones.add(nuevoSalon);
						}
					}
			}
			try {
				eventType = xmlPullParser.next();
			} catch (IOException e) {
				e.printStackTrace();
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

		return listaSalones;
	}


	
	//si el modo de funcionamiento es comercio sin zonas, no se puede acceder a ninguno.
	public static ArrayList<Salon> readSalonesXML() { //método llamador
		ArrayList<Salon> listaSalonesFinal = new ArrayList<>();

		// This call already reads the design file, and may write it too.
		listaSalonesFinal = readSalonesXML_Final(); //para coger el fichero del móvil
		// Rereads the design file, which may have just been written, and stores its salons in the
		// database again through addToDb.
		readSalonesDisenyoXML(); //para cargar el diseño de los salones

		// With modo_comercio 1 and zonas_notas off the caller gets an empty list. The files have
		// still been read and the database updated by this point.
		if (UtilsGlop.prefs.getInt("modo_comercio",0)==1 && !UtilsGlop.prefs.getBoolean("zonas_notas",false)) {
			listaSalonesFinal = new ArrayList<Salon>();
		}

        return listaSalonesFinal;

	}

	// obtener la MAC wifi
	public static String getMacAdress() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// Masking with 0xFF turns the signed byte into 0..255, so -1 prints as "ff"
					// rather than "ffffffff".
					res1.append(Integer.toHexString(b & 0xFF) + ":");
				}

				if (res1.length() > 0) {
					// Removes the colon left after the last byte.
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception ex) {
			Log.e("Error", ex.getMessage());
		}
		return "";
	}


	
	//método para leer el xml de demo (del path R.xml.salones) y cargar los salones de ejemplo
	public static ArrayList<Salon> readSalonesXML_Demo() {
		ArrayList<Salon> listaSalones = null; //almacén de los salones a devolver
		Salon nuevoSalon = null; //para contener el salon actual que insertaremos en el almacen "salones"
	    
	    XmlResourceParser xmlPullParser = null;
		int eventType = 0;
	    try {
	    	xmlPullParser = ctx.getResources().getXml(R.xml.salones);
	    	eventType = xmlPullParser.getEventType();
	    } catch (XmlPullParserException e) {
	    	e.printStackTrace();
	    }
	    
	    //recorremos el xml uno por uno y recogemos los datos, guardándolos en nuestro array propio "listaSalones" o "nuevoSalon"
	    while (eventType != XmlPullParser.END_DOCUMENT){
			//preparamos todo para la base de datos
			DataBaseHelper mDbHelper = new DataBaseHelper(ctx);
	        switch (eventType){
	            case XmlPullParser.START_DOCUMENT:
	                listaSalones = new ArrayList<>();
	                break;

	            case XmlPullParser.START_TAG:
	            	if (xmlPullParser.getName().equals(XML_SALON_TAG)){
	                    //cargamos un nuevo salon a partir de las referencias de este tag
	            		nuevoSalon = new Salon(xmlPullParser.getAttributeValue(null, XML_ID_SALON));
	            		nuevoSalon.setDescripcion(xmlPullParser.getAttributeValue(null, XML_DESCRIPCION));
	            		nuevoSalon.setIdTarifa(xmlPullParser.getAttributeValue(null, XML_ID_TARIFA));
	            		nuevoSalon.setNomTarifa(xmlPullParser.getAttributeValue(null, XML_NOMTARIFA));
	            		nuevoSalon.setPedirComensales(xmlPullParser.getAttributeValue(null, XML_PEDIR_COMENSALES));

	            		nuevoSalon.setMesaIni(xmlPullParser.getAttributeValue(null, XML_MESAINI));

	                    
	                    if (xmlPullParser.getAttributeValue(null, XML_TIPO_DOCUMENTO).equals("T")) {
							nuevoSalon.setTipoDocumento("FACTURA SIMPLIFICADA");
						}else{
							nuevoSalon.setTipoDocumento("FACTURA");
						}
	            	}
	                break;

	            case XmlPullParser.END_TAG:
	            	if (xmlPullParser.getName().equals(XML_SALON_TAG)){
						if (nuevoSalon!=null){
							try {
								nuevoSalon.addToDb(mDbHelper);
							} catch (Exception e) {
								Log.d(TAG, "readSalonesXML_Demo: Error añadiendo salon a la base de datos");
							}
							listaSalones.add(nuevoSalon);
						}
	            	}
	        }
	        try {
				eventType = xmlPullParser.next();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
	    }	    
	    return listaSalones;
	}
	
	//lee el xml de salones y carga los datos adicionales de diseño que están en el xml de diseño
		public static ArrayList<Salon> readSalonesXML_Final() {
			ArrayList<Salon> listaSalones = null; //almacén de los salones a devolver
			Salon nuevoSalon = null; //para contener el salon actual que insertaremos en el almacen "listaSalones"
			// Null when the design file is missing or cannot be parsed.
			ArrayList<Salon> salonesEnDiseñoXML = readSalonesDisenyoXML(); //recogemos los salones que están el .xml del diseño de salones
			
			//preparamos todo para la base de datos
			DataBaseHelper mDbHelper = new DataBaseHelper(ctx);
			
			File salonesXml = new File(SDsalonesXML);
		    FileInputStream fileIS = null;
		    
		    //cargar el fichero xml
		    try {
		    	fileIS = new FileInputStream(salonesXml);
		    } catch (FileNotFoundException e) {
		    	e.printStackTrace();
		    	return null;
		    }
		    
		    XmlPullParserFactory xmlFactoryObject = null;
		    XmlPullParser salonesMyParser = null;
		    try {
		    	xmlFactoryObject = XmlPullParserFactory.newInstance();
		    	salonesMyParser = xmlFactoryObject.newPullParser();
		    	salonesMyParser.setInput(fileIS, null);
		    } catch (XmlPullParserException e1) {
		    	e1.printStackTrace();
		    }

		    int eventType = 0;
		    try {
		        eventType = salonesMyParser.getEventType();
		    } catch (XmlPullParserException e2) {
		        e2.printStackTrace();
		    }
		    
		    //recorremos el xml uno por uno y recogemos los datos, guardándolos en nuestro array propio "listaSalones" o "nuevoSalon"
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		        switch (eventType){
		            case XmlPullParser.START_DOCUMENT:
		                listaSalones = new ArrayList<Salon>();
		                break;
		                
		            case XmlPullParser.START_TAG:
		            	if (salonesMyParser.getName().equals(XML_SALON_TAG)){
		                    //cargamos un nuevo salon a partir de las referencias de este tag
		            		nuevoSalon = new Salon(salonesMyParser.getAttributeValue(null, XML_ID_SALON));
		            		nuevoSalon.setDescripcion(salonesMyParser.getAttributeValue(null, XML_DESCRIPCION));
		                    nuevoSalon.setIdTarifa(salonesMyParser.getAttributeValue(null, XML_ID_TARIFA));
		                    nuevoSalon.setNomTarifa(salonesMyParser.getAttributeValue(null, XML_NOMTARIFA));
		                    nuevoSalon.setPedirComensales(salonesMyParser.getAttributeValue(null, XML_PEDIR_COMENSALES));

		                    nuevoSalon.setMesaIni(salonesMyParser.getAttributeValue(null, XML_MESAINI));

		                    if (salonesMyParser.getAttributeValue(null, XML_TIPO_DOCUMENTO).equals("T")) {
								nuevoSalon.setTipoDocumento("FACTURA SIMPLIFICADA");
							}else{
								nuevoSalon.setTipoDocumento("FACTURA");
							}
		                    
		                    //setear el diseño correspondiente al salón
		                    Salon temp = null;
		                    // The guard is needed because getSalonById iterates the list it is
		                    // given.
		                    if (salonesEnDiseñoXML != null) {
		                    	temp = getSalonById(salonesEnDiseñoXML, nuevoSalon.getIdSalon());
							}
		                    // Only the five layout values are copied; the design entry's tables
		                    // stay on the design object.
		                    if (temp!=null) { // si hay diseño correspondiente, lo copiamos al nuevo salon leído
		                    	nuevoSalon.setIdFondo(temp.getIdFondo());
		                    	nuevoSalon.setIdMesa(temp.getIdMesa());
		                    	nuevoSalon.setMesaAlto(temp.getMesaAlto());
		                    	nuevoSalon.setMesaAncho(temp.getMesaAncho());
		                    	nuevoSalon.setMesasPorFila(temp.getMesasPorFila());
		                    } else { //si no encontró diseño, se setea a 0, 3, 150, 140 y 4
								nuevoSalon.setIdFondo(0);
		                    	nuevoSalon.setIdMesa(3);
		                    	nuevoSalon.setMesaAlto(150);
		                    	nuevoSalon.setMesaAncho(140);
								nuevoSalon.setMesasPorFila(4);
		                    	
		                    	//escribir datos de diseño por defecto
		                    	if (salonesEnDiseñoXML == null) { // si no hay nada en el fichero de diseño, lo genera todo
		                    		salonesEnDiseñoXML = new ArrayList<>(); // creamos nuevo arraylist
		                    		salonesEnDiseñoXML.add(nuevoSalon); //agregamos nuevo salón al arraylist
									// The whole design file is rewritten at each salon that lacks
									// an entry, not once at the end.
									writeSalonesDisenyoXML(salonesEnDiseñoXML,true); //generamos el nuevo xml
								} else { //añadimos el nuevo salón a los que ya teníamos
		                    		salonesEnDiseñoXML.add(nuevoSalon); //agregamos nuevo salón al arraylist
									// With false, the stored values and tables of every listed
									// salon are written back as they are.
									writeSalonesDisenyoXML(salonesEnDiseñoXML,false); //actualizamos de nuevo el xml
								}
							}
		                    
		            	}
		                break;
		                
		            case XmlPullParser.END_TAG:
		            	if (salonesMyParser.getName().equals(XML_SALON_TAG)){
		                    if (nuevoSalon!=null) {
		                    	//guardamos el salón en la base de datos
		                        try {
		                        	nuevoSalon.addToDb(mDbHelper);
		                        } catch (Exception e) {
		                            Log.e(TAG, "readSalonesXML_Final: Error guardando en base de datos: "+e.getMessage());
		                            e.printStackTrace();
		                        }
		                    	
								//guardamos el salón en el arraylist propio
		                    	listaSalones.add(nuevoSalon);
		                    }
		            	}
		            }
		            try {
			            eventType = salonesMyParser.next();
				    } catch (IOException e) {
				    	e.printStackTrace();
				    	eventType = XmlPullParser.END_DOCUMENT;
				    } catch (XmlPullParserException e) {
				    	e.printStackTrace();
				    	eventType = XmlPullParser.END_DOCUMENT;
				    }
		    }	
		    
		    //cerramos el xmlParser
		    try {
				
		    	// This can still be null only when the design file was missing and no N8 salon was
		    	// read, so the file written here has no salons.
		    	if (salonesEnDiseñoXML == null) {
		    		writeSalonesDisenyoXML(listaSalones,true); //generamos un nuevo xml desde cero
				}
				fileIS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	    
			
		    return listaSalones;
		}
		
		//método para descargar el xml vía socket
		public static ArrayList<Salon> readSalonesXML_Socket() {
			// Returns null when the query returns null or an empty string, and otherwise the
			// parsed list.
			ArrayList<Salon> listaSalones = null; //almacén de los salones a devolver
			String salonesXmlSocket = UtilsConsultasGlop.ordenGlop_Salones(); //cargamos el xml completo
			Log.e("XMLsalones", "Estamos dentro. readSalonesXML() ");
			
			if (salonesXmlSocket==null||salonesXmlSocket.equals("")) { //si la consulta no devuelve nada
				Log.e("XMLsalones", "Conexión sin éxito.");
			} else {
				Log.e("XMLsalones", "Conexión con éxito.");
				//cargamos todo a partir de la cadena recibida
				listaSalones = convertStringToSalonesXML(salonesXmlSocket);
			}
			return listaSalones;
		}

	
		//lee el xml de diseño de salones, donde estarán los ajustes de fondo del programa
		public static ArrayList<Salon> readSalonesDisenyoXML() {
			ArrayList<Salon> listaSalones = null; //almacén de los salones a devolver
			Salon nuevoSalon = null; //para contener el salon actual que insertaremos en el almacen "listaSalones"
			
			//preparamos todo para la base de datos
			DataBaseHelper mDbHelper = new DataBaseHelper(ctx);
			
			File salonesDisenyoXml = new File(SDsalonesDisenyoXML);
		    FileInputStream fileIS = null;
		    
		    //cargar el fichero xml
		    try {
		    	fileIS = new FileInputStream(salonesDisenyoXml);
		    } catch (FileNotFoundException e) {
		    	e.printStackTrace();
		    	return null;
		    }
		    
		    XmlPullParserFactory xmlFactoryObject = null;
		    XmlPullParser salonesDisenyoMyParser = null;
		    try {
		    	xmlFactoryObject = XmlPullParserFactory.newInstance();
		    	salonesDisenyoMyParser = xmlFactoryObject.newPullParser();
		    	salonesDisenyoMyParser.setInput(fileIS, null);
		    } catch (XmlPullParserException e1) {
			    e1.printStackTrace();
			    return null;
		    }

		    int eventType = 0;
		    try {
		        eventType = salonesDisenyoMyParser.getEventType();
		    } catch (XmlPullParserException e2) {
		        e2.printStackTrace();
		        return null;
		    }
		    try {
		    
		    //recorremos el xml uno por uno y recogemos los datos, guardándolos en nuestro array propio "listaSalones" o "nuevoSalon"
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		        switch (eventType){
		            case XmlPullParser.START_DOCUMENT:
		                listaSalones = new ArrayList<Salon>();
		                break;
		                
		            case XmlPullParser.START_TAG:
		            	String tipoTag = salonesDisenyoMyParser.getName();
		            	//CASO DEL SALON
		            	if (tipoTag.equals(XML_SALON_TAG)) {
		            		//cargamos un nuevo salon a partir de las referencias de este tag
		            		nuevoSalon = new Salon(salonesDisenyoMyParser.getAttributeValue(null, XML_COD_SALON));
		            		// All five design attributes must be present and integer; a
		            		// NumberFormatException is not caught here.
		            		nuevoSalon.setIdFondo(Integer.parseInt(salonesDisenyoMyParser.getAttributeValue(null, XML_ID_FONDO)));
		            		nuevoSalon.setIdMesa(Integer.parseInt((salonesDisenyoMyParser.getAttributeValue(null, XML_ID_MESA))));
	            			nuevoSalon.setMesaAlto(Integer.parseInt((salonesDisenyoMyParser.getAttributeValue(null, XML_MESA_ALTO))));
	            			nuevoSalon.setMesaAncho(Integer.parseInt((salonesDisenyoMyParser.getAttributeValue(null, XML_MESA_ANCHO))));
	            			nuevoSalon.setMesasPorFila(Integer.parseInt((salonesDisenyoMyParser.getAttributeValue(null, XML_MESAS_POR_FILA))));
	            		
	            		//CASO DE MESA
		            	} else if (tipoTag.equals(XML_MESA_TAG)) {
		            		int coordenadaX = Integer.parseInt(salonesDisenyoMyParser.getAttributeValue(null, XML_MESAS_X));
		            		int coordenadaY = Integer.parseInt(salonesDisenyoMyParser.getAttributeValue(null, XML_MESAS_Y));
		            		String numMesa = salonesDisenyoMyParser.getAttributeValue(null, XML_MESAS_NUM);
		            		
		            		Mesa mesaActual = new Mesa(); //generamos la mesa a insertar
		            		mesaActual.setX(coordenadaX); //establecemos las X en ella
		            		mesaActual.setY(coordenadaY); //establecemos las Y en ella
		            		mesaActual.setNumeroMesa(numMesa);
		            		nuevoSalon.getMesasEnSalon().add(mesaActual); //insertamos la nueva mesa
		            	}
		                break;
		                
		            case XmlPullParser.END_TAG:
		            	//añadimos el salón actual después de recorrer todas las mesas en salón y de recoger todos los atributos
		            	if (salonesDisenyoMyParser.getName().equals(XML_SALON_TAG) && nuevoSalon != null){
		            		try {
		            			nuevoSalon.addToDb(mDbHelper); //añadimos el salón a la base de datos
		            		}catch (Exception e) {
		            			Log.d(TAG, "readSalonesDisenyoXML: Error añadiendo salón a la base de datos");
	            			}
		            		listaSalones.add(nuevoSalon);
		            	}
		            }
		            try {
			            eventType = salonesDisenyoMyParser.next();
				    } catch (IOException e) {
				    	e.printStackTrace();
				    	return null;
				    } catch (XmlPullParserException e) {
				    	e.printStackTrace();
				    	return null;
				    }
		    }	
		    
		    } finally {
		    //cerramos el xmlParser
		    try {
				fileIS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	    
		    }

		    return listaSalones;
		}
	
	// obtener salón por ID
	public static Salon getSalonById(ArrayList<Salon> salones, int idSalon){
		for (Salon salonTemp : salones) {
			if (idSalon==salonTemp.getIdSalon()) {
				return salonTemp; // devolvemos el salon que lleva ese id
			}
		}
		if (idSalon==-2) { //es un caso especial de zonas
			return salones.get(salones.size()-1); //nos posicionamos en el último salón en este caso
		} else {
			return null;
		}
	}
	
	// obtener salón por descripción
	public static Salon getSalonByDes(ArrayList<Salon> salones, String descSalon){
		for (Salon salonTemp : salones) {
			if (descSalon.equalsIgnoreCase(salonTemp.getDescripcion())) {
				return salonTemp; // devolvemos el salon que lleva esa descripción
			}
		}
		return null;
	}

	/**
	 * True only when a table matches both the salon id and the table number.
	 */
	public static boolean isMesaInSalon(ArrayList<Mesa> MesasDisponibles, int idSalon, int numeroMesa) {
		for (Mesa mesa : MesasDisponibles) {
			if ((idSalon==mesa.getIdSalon())&&(numeroMesa==mesa.getNumeroMesa())) {
				return true;
			}
		}
		return false;
	}
	
	//creamos el xml del diseño de salones
		public static void writeSalonesDisenyoXML(ArrayList<Salon> salones, boolean actualizarDatosNuevos) {
			File salonesDisenyoXml = new File(SDsalonesDisenyoXML);
			// Tables are matched to salons by getIdSalon.
			ArrayList<Mesa> mesasExistentes = XMLmesas.readMesasXML(); // leemos las mesas que hay en cada sala
			FileOutputStream fos = null;
			
			//cargar el fichero xml
			try {
				fos = new FileOutputStream(salonesDisenyoXml);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			XmlSerializer xmlExit = Xml.newSerializer();
	        try {
				xmlExit.setOutput(fos, "UTF-8");
		        xmlExit.startDocument(null, null);
		        //<salonesDisenyo>
		        xmlExit.startTag(null, XML_SALONES_DISENYO_LIST_TAG);
		        
		    	Salon salonTemp = new Salon();
		    	int xActual = 50, yActual = 50, mesasEnFilaActual = 1;
		        for (Iterator it = salones.iterator(); it.hasNext(); ) {
		            salonTemp = (Salon) it.next();
		            xActual = 50; yActual = 50; mesasEnFilaActual = 1;
		            
		            if (actualizarDatosNuevos) { //se escribe un nuevo xml desde cero
		                //<N8>
			            xmlExit.startTag(null, XML_SALON_TAG);
			            xmlExit.attribute(null, XML_COD_SALON, salonTemp.getIdSalon()+"");
			            xmlExit.attribute(null, XML_ID_FONDO, "2");
			            xmlExit.attribute(null, XML_ID_MESA, "1");
			            xmlExit.attribute(null, XML_MESA_ALTO, "110");
			            xmlExit.attribute(null, XML_MESA_ANCHO, "100");
			            xmlExit.attribute(null, XML_MESAS_POR_FILA, "4");
			            
			            //leemos las mesas de este salon y las añadimos
			            for (int i=0; i<mesasExistentes.size(); i++) { //recorremos todas las mesas existentes
			            	if (mesasExistentes.get(i).getIdSalon() == salonTemp.getIdSalon() ) { //si la actual está en el salón que recorremos... 
			            		
			            		xmlExit.startTag(null, XML_MESA_TAG);
				            	// Rows hold getMesasPorFila tables, with a horizontal step of 200
				            	// (140 + 60) and a vertical step of 200 (150 + 50). For example,
				            	// with 4 per row from (50, 50), tables go at x 50, 250, 450 and
				            	// 650; the next one starts at (50, 250).
				            	if (salonTemp.getMesasPorFila() == mesasEnFilaActual) { //comprobamos si ya está lleno el número de mesas por fila
				            		mesasExistentes.get(i).setX(xActual);
			            			mesasExistentes.get(i).setY(yActual);
			            			yActual += 150+50;
			            			xActual = 50;
			            			mesasEnFilaActual = 1;
				            	} else { //añadimos la mesa al final, dejando los espacios precisos
				            		mesasExistentes.get(i).setX(xActual);
			            			mesasExistentes.get(i).setY(yActual);
			            			xActual += 140+60;
			            			mesasEnFilaActual++;
				            	}
				            	xmlExit.attribute(null, XML_MESAS_NUM, String.valueOf((mesasExistentes.get(i).getNumeroMesa())));
				                xmlExit.attribute(null, XML_MESAS_X, String.valueOf(mesasExistentes.get(i).getX()));
				                xmlExit.attribute(null, XML_MESAS_Y, String.valueOf(mesasExistentes.get(i).getY()));
				                xmlExit.endTag(null, XML_MESA_TAG);
			            	}
			            }
			            xmlExit.endTag(null, XML_SALON_TAG);
		            	
					} else { //escribimos los datos de diseño que ya tiene el salón
			            
			            //<N8>
			            xmlExit.startTag(null, XML_SALON_TAG);
			            xmlExit.attribute(null, XML_COD_SALON, salonTemp.getIdSalon()+"");
		                xmlExit.attribute(null, XML_ID_FONDO, salonTemp.getIdFondo()+"");
		                xmlExit.attribute(null, XML_ID_MESA, salonTemp.getIdMesa()+"");
		                xmlExit.attribute(null, XML_MESA_ALTO, salonTemp.getMesaAlto()+"");
		                xmlExit.attribute(null, XML_MESA_ANCHO, salonTemp.getMesaAncho()+"");
		                xmlExit.attribute(null, XML_MESAS_POR_FILA, salonTemp.getMesasPorFila()+"");
		                
		                // A salon with a null table list is written with no MESA children.
		                for (int i=0; ((salonTemp.getMesasEnSalon()!=null) &&
		                				(i<salonTemp.getMesasEnSalon().size())); i++) {
		                	xmlExit.startTag(null, XML_MESA_TAG);
			            	xmlExit.attribute(null, XML_MESAS_NUM, String.valueOf(((Mesa) salonTemp.getMesasEnSalon().get(i)).getNumeroMesa()));
			                xmlExit.attribute(null, XML_MESAS_X, String.valueOf(((Mesa) salonTemp.getMesasEnSalon().get(i)).getX()));
			                xmlExit.attribute(null, XML_MESAS_Y, String.valueOf(((Mesa) salonTemp.getMesasEnSalon().get(i)).getY()));
			                xmlExit.endTag(null, XML_MESA_TAG);
		                }
		                
		                //</N8>
		                xmlExit.endTag(null, XML_SALON_TAG);
					}
	                
		        }       
		        //</salonesDisenyo>
		        xmlExit.endTag(null, XML_SALONES_DISENYO_LIST_TAG);
		        
		        //EOF
		        xmlExit.endDocument();
		        fos.flush();
		        fos.close();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}	
		}

		/**
		 *
		 * Devuelve las descripciones de todos los salones
		 */
		public static CharSequence[] getDescripcionSalonesTodos(){
			ArrayList<String> listaSalones = new ArrayList<>();
			for (Salon salon : readSalonesXML()) {
				listaSalones.add("Salón "+salon.getIdSalon()+": "+XMLsalones.getSalonById(XMLsalones.readSalonesXML(), salon.getIdSalon()).getDescripcion());
			}

			CharSequence[] arrSalones = new CharSequence[listaSalones.size()];
			arrSalones = listaSalones.toArray(arrSalones);

			return arrSalones;
		}	

}

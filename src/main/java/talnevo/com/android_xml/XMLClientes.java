/*
 * Saves a list of clients to one XML file and reads it back; getClienteById does a linear lookup
 * over the loaded list. writeClientesXML writes a root element holding, for each client, an
 * element whose fields are all attributes, followed by sibling elements for that client's top
 * articles. readClientesXML rebuilds the list with a pull parser and attaches each article element
 * to the client parsed most recently, which depends on the order the writer uses. Both methods
 * print their caught errors instead of throwing.
 */
package talnevo.com.android_xml;

import android.content.Context;
import android.util.Xml;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.ArticuloAutomatico;
import talnevo.com.clases_simples.Cliente;
import talnevo.com.clases_simples.DataBaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XMLClientes {
	private static String TAG = "XMLSalones";
	
	/**
	 * Element and attribute names in the file. The reader and the writer both use these, so
	 * changing one changes the file format for both.
	 */
	private static final String XML_CLIENTES = "B22";
	private static final String XML_CLIENTE = "N22";
	private static final String XML_ID = "ID";
	private static final String XML_NOMBRE = "NOMBRE";
	private static final String XML_CP = "CP";
	private static final String XML_PAIS = "PAIS";
	private static final String XML_DIRECCION = "DIRECCION";
	private static final String XML_NIF = "NIF";
	private static final String XML_PROVINCIA = "PROVINCIA";
	private static final String XML_APELLIDOS = "APELLIDOS";
	private static final String XML_CL = "CL";
	private static final String XML_IDEN = "IDEN";
	private static final String XML_TP = "TP";
	private static final String XML_DT = "AD";
	private static final String XML_LOCALIDAD = "LOCALIDAD";
	private static final String XML_ARTICULO = "MV";
	private static final String XML_MID = "MID";
	private static final String XML_MUD = "MUD";
	private static final String XML_MDA = "MDA";

	/**
	 * Taken from UtilsApp once at class load and passed to DataBaseHelper when reading.
	 */
	private static final Context ctx = UtilsApp.getContext();
	/**
	 * File path used by both writeClientesXML and readClientesXML.
	 */
	public static String SDclientesXML = UtilsGlop.getPathByNumXml(31);
	public static String Path = UtilsGlop.getPathByNumXml(31);
	
	
	/**
	 * Overwrites the clients file with the given list. If the file cannot be opened, the
	 * serializer gets a null stream and the write fails inside the caught exceptions. A write
	 * that fails after the file was opened deletes the partly written file.
	 */
	public static void writeClientesXML(ArrayList<Cliente> clientes) {
		File file = new File(SDclientesXML);

		FileOutputStream fos = null;
		boolean written = false;

		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fos, "UTF-8");
			
			serializer.startDocument(null, null);
			serializer.startTag(null, XML_CLIENTES);
			
			Cliente clientAux = new Cliente();
			for (Cliente cliente : clientes) {
				serializer.startTag(null, XML_CLIENTE);
								
				// The "" + prefix turns a null getter result into the text "null". The file can
				// then hold that literal text, and the reader gets "null" back as a string.
				serializer.attribute(null, XML_ID,""+ cliente.getId());
				serializer.attribute(null, XML_NOMBRE,""+ cliente.getNombre());
				// A null or empty discount is written as "0", so such a client reads back with "0"
				// rather than null.
				if (cliente.getDescuento() == null || cliente.getDescuento().equals(""))
					serializer.attribute(null, XML_DT, "0");
				else				
					serializer.attribute(null, XML_DT, cliente.getDescuento());
				serializer.attribute(null, XML_CL,""+ cliente.getClave());
				serializer.attribute(null, XML_IDEN,""+ cliente.getIdentificador());
				serializer.attribute(null, XML_TP,""+ cliente.getTarPuntos());
				serializer.attribute(null, XML_APELLIDOS,""+ cliente.getApellidos());
				serializer.attribute(null, XML_DIRECCION,""+ cliente.getDireccion());
				serializer.attribute(null, XML_PAIS,""+ cliente.getPais());
				serializer.attribute(null, XML_CP,""+ cliente.getCp());
				serializer.attribute(null, XML_PROVINCIA,""+ cliente.getProvincia());
				serializer.attribute(null, XML_NIF,""+ cliente.getNif());
				serializer.attribute(null, XML_LOCALIDAD,""+ cliente.getLocalidad());
				
				// The client element is closed before its articles are written, so the articles
				// are its siblings, not children. The reader depends on this order.
				serializer.endTag(null, XML_CLIENTE);
				
				if(cliente.getTopArticulos() != null && !cliente.getTopArticulos().isEmpty()){
					for (int i = 0; i < cliente.getTopArticulos().size(); i++) {
						serializer.startTag(null,XML_ARTICULO);
						serializer.attribute(null, XML_MUD, "" + cliente.getTopArticulos().get(i).getCantidad());
						serializer.attribute(null, XML_MDA, "" + cliente.getTopArticulos().get(i).getDescripcionCocina());
						serializer.attribute(null, XML_MID, "" + cliente.getTopArticulos().get(i).getIdArticulo());
						serializer.endTag(null, XML_ARTICULO);
					}
				}					
			}
			serializer.endTag(null, XML_CLIENTES);
			serializer.endDocument();

			// Flush and close run before written is set. A failing close therefore also counts as
			// a failed write, and finally deletes the file.
			fos.flush();
			fos.close();
			written = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (!written && fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				file.delete();
			}
		}
	}

	/**
	 * Returns an empty list when the file does not exist. ID must parse as an integer and article
	 * MUD as a float. A NumberFormatException is not caught in the loop, so it leaves the method.
	 */
	public static ArrayList<Cliente> readClientesXML() {

		ArrayList<Cliente> clientes = new ArrayList<Cliente>();

		DataBaseHelper dbHelper = new DataBaseHelper(ctx);
		File file = new File(SDclientesXML);
		if (!file.exists()) {
			return clientes;
		}
		Cliente client;

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		int action = 0;

		XmlPullParser parser = null;

		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(fis, null);
			action = parser.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Setting END_DOCUMENT skips the loop, so a parser that cannot be set up gives an
			// empty list.
			action = XmlPullParser.END_DOCUMENT;
		}
		client = null;
		while (action != XmlPullParser.END_DOCUMENT) {
			switch (action) {
			case XmlPullParser.START_DOCUMENT:
				// START_DOCUMENT is the first event, so resetting the list here loses nothing.
				clientes = new ArrayList<Cliente>();
				break;
			case XmlPullParser.END_TAG:
				// A client is added on its end tag. A client whose start tag is read but whose end
				// tag never arrives, because a read error ended parsing, is not added.
				if (parser.getName().equals(XML_CLIENTE)) {
					if (client != null) {
						clientes.add(client);
					}
				}
				break;
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if (tag.equals(XML_CLIENTE)) {
					client = new Cliente();
					client.setId(Integer.parseInt(parser.getAttributeValue(null, XML_ID)));
					client.setNombre(parser.getAttributeValue(null, XML_NOMBRE));
					client.setDescuento(parser.getAttributeValue(null, XML_DT));
					client.setClave(parser.getAttributeValue(null, XML_CL));
					client.setIdentificador(parser.getAttributeValue(null, XML_IDEN));
					client.setTarPuntos(parser.getAttributeValue(null, XML_TP));
					client.setApellidos(parser.getAttributeValue(null, XML_APELLIDOS));
					client.setNif(parser.getAttributeValue(null, XML_NIF));					
					client.setDireccion(parser.getAttributeValue(null, XML_DIRECCION));
					client.setProvincia(parser.getAttributeValue(null, XML_PROVINCIA));
					client.setPais(parser.getAttributeValue(null, XML_PAIS));
					client.setCp(parser.getAttributeValue(null, XML_CP));
					client.setLocalidad(parser.getAttributeValue(null, XML_LOCALIDAD));

				}else if (tag.equals(XML_ARTICULO)) {
					ArticuloAutomatico articulo = new ArticuloAutomatico();
					articulo.setDescripcionCocina(parser.getAttributeValue(null, XML_MDA));
					articulo.setCantidad(Float.parseFloat(parser.getAttributeValue(null, XML_MUD)));
					articulo.setIdArticulo(parser.getAttributeValue(null, XML_MID));
					// Articles come after the client's end tag, so that client is already in the
					// list. Adding to its article list still updates that entry because it is the
					// same object. This needs a client element earlier in the file.
					client.getTopArticulos().add(articulo);
				}
				break;
			}
			try {
				// A read error is logged and ends the read with the clients found so far.
				action = parser.next();
			} catch (IOException e) {
				e.printStackTrace();
				action = XmlPullParser.END_DOCUMENT;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				action = XmlPullParser.END_DOCUMENT;
			}
		}
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return clientes;
	}

	/**
	 * Returns the first client with the given id, or null when none matches. Later clients with
	 * the same id are never returned.
	 */
	public static Cliente getClienteById(ArrayList<Cliente> clientes,int id) {

		for (Cliente cli : clientes) {

			if (id == cli.getId()) {
				return cli;
			}
		}
		return null;
	}
	
}

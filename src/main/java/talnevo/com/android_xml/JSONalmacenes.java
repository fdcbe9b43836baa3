/*
 * Stores warehouses as a JSON array in a file at a UtilsGlop path and loads them back.
 * writeAlmacenes maps each Almacen to an object under DESCRIPCION, ID and AML and replaces the
 * file. readAlmacenes parses the file into new Almacen objects. readAlmacenesById rereads the
 * whole file through readAlmacenes on every call and returns the first matching id, or null. The
 * writer and the reader are both closed in finally blocks, so a failure mid-write or mid-parse
 * still releases the file.
 */
package talnevo.com.android_xml;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.Almacen;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSONalmacenes {
	public static String SDalmacenesJSON=UtilsGlop.getPathByNumXml(33);

	/**
	 * Writes every warehouse as an object with DESCRIPCION, ID and AML and replaces the previous file
	 * contents. Returns false only if the file write throws.
	 */
	public static boolean writeAlmacenes( ArrayList<Almacen> listaAlmacenes){
		boolean writeOK=true;
		JSONArray array = new JSONArray(); 
		String json="";
		try {		
			for (int i = 0; i < listaAlmacenes.size(); i++) 
			   {
				JSONObject almacen = new JSONObject();
				almacen.put(JSON_DESCRIPCION, listaAlmacenes.get(i).getDescripcion());
				almacen.put(JSON_ID, listaAlmacenes.get(i).getId());				
				// The tipoAlmacen value is saved under the AML key, which readAlmacenes reads back
				// as text.
				almacen.put(ALM_LOCAL, listaAlmacenes.get(i).getTipoAlmacen());
				array.add(almacen);
			   }
			json = array.toString();
		} 
		catch (Exception e) {
		}
	    
		BufferedWriter writer = null;
		try {
			// FileWriter truncates the file, so the previous list is replaced, not appended to.
			writer = new BufferedWriter(new FileWriter(SDalmacenesJSON));
			writer.write(json);
			writer.flush();
			writer.close();
		}
		catch (Exception e) {
			writeOK=false;
			e.printStackTrace();
		}
		finally {
			if (writer != null) {
				// Repeats close for the path where write threw; closing an already closed
				// BufferedWriter has no effect.
				try { writer.close(); } catch (Exception ex) { }
			}
		}
		
		return(writeOK);				
   } 
   
	static String JSON_DESCRIPCION="DESCRIPCION";
	static String JSON_ID="ID";
	static String ALM_LOCAL="AML";
	
   
	public static ArrayList<Almacen> readAlmacenes(){  
		ArrayList<Almacen> listaAlmacenes = new ArrayList<Almacen>();
		Almacen almacen = null;
		FileReader reader = null;
		try {
					JSONParser parser1 = new JSONParser();
					reader = new FileReader(SDalmacenesJSON);
					JSONArray array = (JSONArray) parser1.parse(reader);

					for (int i = 0; i < array.size(); i++) 
					   {
						almacen=new Almacen();							
						JSONObject object = (JSONObject) array.get(i);							
						almacen.setDescripcion(object.get(JSON_DESCRIPCION).toString());
						// A missing key yields null and a NullPointerException that the catch
						// prints, leaving the list with the entries parsed before it.
						almacen.setId(Integer.valueOf(object.get(JSON_ID).toString()));
						almacen.setTipoAlmacen(object.get(ALM_LOCAL).toString());
						listaAlmacenes.add(almacen);
					   }							         					    
		}
		catch (Exception e) {
			e.printStackTrace();					
		}  		
		finally {
			if (reader != null) {
				try { reader.close(); } catch (Exception ex) { }
			}
		}
		return (listaAlmacenes);
   }  
   
   public static Almacen readAlmacenesById(int id){
	   Almacen almacen=null;
	   ArrayList<Almacen> listaAlmacenes=readAlmacenes();		   
	   for (int i = 0; i < listaAlmacenes.size(); i++)
	   {
			if(listaAlmacenes.get(i).getId()==id)
			{
				almacen=listaAlmacenes.get(i);
				break;
			}
	   }					   		
	   return(almacen);
  }  


   

}

/*
 * Saves a list of allergens as a JSON array to a file whose path UtilsGlop supplies, and rebuilds
 * the list from that file. writeAlergenos turns each Alergeno into an object keyed by the
 * constants below and replaces the file. readAlergenos parses the file into new Alergeno objects.
 * readAlergenosById calls readAlergenos and scans the result, so each lookup rereads and reparses
 * the whole file. Read errors are printed, and the list holds whatever entries were built before
 * the failure.
 */
package talnevo.com.android_xml;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.Alergeno;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSONalergenos {
	/**
	 * Resolved once when the class loads; both writing and reading use it, so reassigning it
	 * redirects both.
	 */
	public static String SDalergenosJSON=UtilsGlop.getPathByNumXml(32);
	
	/**
	 * Stores each allergen as an object with DESCRIPCION, ID and SRC keys and overwrites the whole
	 * file. Returns false only when opening or writing the file throws.
	 */
	public static boolean writeAlergenos( ArrayList<Alergeno> listaAlergenos){
		boolean writeOK=true;
		JSONArray array = new JSONArray(); 
		String json="";
		try {		
			for (int i = 0; i < listaAlergenos.size(); i++) 
			   {
				JSONObject Alergeno = new JSONObject();
				Alergeno.put(JSON_DESCRIPCION, listaAlergenos.get(i).getDescripcion());
				Alergeno.put(JSON_ID, listaAlergenos.get(i).getId());				
				Alergeno.put(JSON_IMAGEN, listaAlergenos.get(i).getSrc());
				array.add(Alergeno);
			   }
			// If building the array throws, json stays empty and the step below still overwrites
			// the file with empty text.
			json = array.toString();
		} 
		catch (Exception e) {
		}
	    
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(SDalergenosJSON));
			try {
				writer.write(json);
				writer.flush();
			} finally {
				writer.close();
			}
		}
		catch (Exception e) {
			writeOK=false;
			e.printStackTrace();
		}
		
		return(writeOK);				
   } 
   
	/**
	 * The writer and the reader share these keys; renaming one makes files written under the old
	 * name fail on read for that field.
	 */
	static String JSON_DESCRIPCION="DESCRIPCION";
	static String JSON_ID="ID";
	static String JSON_IMAGEN="SRC";
   
	public static ArrayList<Alergeno> readAlergenos(){  
		ArrayList<Alergeno> listaAlergenos = new ArrayList<Alergeno>();
		Alergeno Alergeno = null;
		try {
					JSONParser parser1 = new JSONParser();
					FileReader reader = new FileReader(SDalergenosJSON);
					JSONArray array;
					try {
						array = (JSONArray) parser1.parse(reader);
					} finally {
						reader.close();
					}

					for (int i = 0; i < array.size(); i++) 
					   {
						Alergeno=new Alergeno();							
						JSONObject object = (JSONObject) array.get(i);							
						Alergeno.setDescripcion(object.get(JSON_DESCRIPCION).toString());
						// json-simple parses whole numbers as Long, so the value goes through its
						// text to an int: 7 is written, comes back as Long 7, then "7", then 7.
						Alergeno.setId(Integer.valueOf(object.get(JSON_ID).toString()));
						Alergeno.setSrc(object.get(JSON_IMAGEN).toString());
						listaAlergenos.add(Alergeno);
					   }							         					    
		}
		catch (Exception e) {
			e.printStackTrace();					
		}  		
		return (listaAlergenos);
   }  
   
   public static Alergeno readAlergenosById(int id){
	   Alergeno alergenos=null;
	   ArrayList<Alergeno> listaAlergenos=readAlergenos();		   
	   for (int i = 0; i < listaAlergenos.size(); i++)
	   {
			// Returns the first match; null when no id matches or the file could not be read.
			if(listaAlergenos.get(i).getId()==id)
			{
				alergenos=listaAlergenos.get(i);
				break;
			}
	   }					   		
	   return(alergenos);
  }  


   

}

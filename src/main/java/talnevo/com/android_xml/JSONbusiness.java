/*
 * Reads settings from the first object of a JSON array in a file at a UtilsGlop path: a business
 * flag, a tip flag and a label text. Each method opens and parses the file anew on every call. On
 * any failure, such as a missing file, bad JSON, an empty array or a missing key, the trace is
 * printed and the method returns its default: false, false, or "Combinado".
 */
package talnevo.com.android_xml;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import talnevo.com.android_utils.UtilsGlop;

import java.io.FileReader;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSONbusiness {
	public static String SDbusinessJSON=UtilsGlop.getPathByNumXml(36);
	
	public static boolean readIsBusiness(){
		boolean isBusiness=false;
		int business=0;
		try{
					  JSONParser parser = new JSONParser();
					  FileReader reader = new FileReader(SDbusinessJSON);
					  JSONArray array;
					  try { array = (JSONArray) parser.parse(reader); } finally { reader.close(); }
					  JSONObject object = (JSONObject) array.get(0);
					  business=Integer.valueOf(object.get("business").toString());
					  // Any nonzero value counts as business, e.g. 2 gives true, unlike propinas
					  // below, which must be exactly 1.
					  if (business==0) isBusiness=false;
					  else isBusiness=true;		  
		}
		catch (Exception e) {
			e.printStackTrace();	
		}  	
		
		return (isBusiness);
	}
	
	public static boolean readHayPropina(Activity c){
		  boolean isPorpina=false;
		  int propinas=0;
		  
		  try{
				  JSONParser parser = new JSONParser();
				  FileReader reader = new FileReader(SDbusinessJSON);
				  JSONArray array;
				  try { array = (JSONArray) parser.parse(reader); } finally { reader.close(); }
				  JSONObject object = (JSONObject) array.get(0);
				  propinas=Integer.valueOf(object.get("propinas").toString());	  
		
				  if (propinas==1){
					  isPorpina=true;
				  }
				  else{
					  SharedPreferences.Editor editorPropinas=c.getSharedPreferences(UtilsGlop.sharedPreferences,Context.MODE_PRIVATE).edit();		  
					  // Only when propinas is present and not 1 does propinasActivas get set to
					  // false in the private preferences named by UtilsGlop.sharedPreferences,
					  // committed synchronously; a read failure skips this.
					  c.getSharedPreferences(UtilsGlop.sharedPreferences,Context.MODE_PRIVATE).edit().putBoolean("propinasActivas", false).commit();  	
					  isPorpina=false;
				  }		  
			}
			catch (Exception e) {
				isPorpina=false;
				e.printStackTrace();	
		   }  	
		return isPorpina;
	}
	
	public static String readtxtCombinado(){
		String txtcombinado="Combinado";		
		try{
					  JSONParser parser = new JSONParser();
					  FileReader reader = new FileReader(SDbusinessJSON);
					  JSONArray array;
					  try { array = (JSONArray) parser.parse(reader); } finally { reader.close(); }
					  JSONObject object = (JSONObject) array.get(0);
					  txtcombinado=object.get("txtcombinado").toString();
					  
		}
		catch (Exception e) {
			e.printStackTrace();	
		}  	
		
		return (txtcombinado);
	}
	
}

/*
 * Provides static helpers used across the app. It works out storage paths under the app-specific
 * external files directory, or internal storage when that is missing, and copies an older folder
 * from the shared storage root into it once. It writes and reads cached XML and JSON files, and it
 * holds the protocol constants: response markers and two-digit request codes. init must run first,
 * because every path field and getPathByNumXml build on SDcardPathTalneVo, which copyXmlToSD,
 * saveRequestAsFileInSD and migrateFromLegacyStorage then use. Other helpers map numeric indexes
 * to bundled raw resources, backgrounds and table drawables; convert dates, numbers and
 * description strings; build one-button dialogs whose layout depends on the static prefs; check
 * employee keys and time-based validation codes; and turn payment result Intent extras into JSON.
 */
package talnevo.com.android_utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import telnedex.gd2017.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilsGlop {

	/**
	 * Read by every createAlertDialog overload for the modo_color flag and used there without a
	 * null check, so it must be assigned before any dialog is built.
	 */
	static public SharedPreferences prefs;
	
	public static String SDcardPath;
	
	/**
	 * These initializers run at class load, before init has set SDcardPath, so the derived paths
	 * only become usable once init recomputes them. Each ends with a slash so that file names can
	 * be appended directly.
	 */
	public static String SDcardPathTalneVo			= SDcardPath  + "/TalneVo/";
	public static String SDcardPathTalneVoCachePeticiones	= SDcardPathTalneVo  + "cache/";
	public static String SDcardPathTalneVoImagenesArticulos	= SDcardPathTalneVo  + "imagenesArt/";
	public static String SDcardPathTalneVoCarta	= SDcardPathTalneVo  + "imagenesCarta/";
	public static String SDcardPathTalneVoImagenesFamilias   = SDcardPathTalneVo  + "imagenesFam/";
	public static String SDcardPathTalneVoTicketsNoEnviados	= SDcardPathTalneVo  + "TicketsNoEnviados/";
	public static String SDcardPathTalneVoTicketsNoEnviadosMesaModificada	= SDcardPathTalneVoTicketsNoEnviados  + "MesaModificada/";
	public static String SDcardPathTalneVoTicketsNoEnviadosMesaNueva			= SDcardPathTalneVoTicketsNoEnviados  + "MesaNueva/";
	
	
	static public String cabeceraXML = "<?xml version='1.0' encoding='UTF-8' ?>";
	
	/**
	 * Name of the SharedPreferences file used by migrateFromLegacyStorage, setVersionDemo and
	 * setVersionFinal; all of them read or write through this same name.
	 */
	public static String sharedPreferences = "TalneVo_Preferences";
	public static String passDowngradeToDemo = "1111";
	public static int versionTopoActual = 19;
	
	

	/**
	 * Inicializa las rutas de almacenamiento usando almacenamiento específico de la aplicación.
	 * Debe llamarse antes de usar cualquier ruta de almacenamiento.
	 * 
	 * @param context Contexto necesario para acceder al almacenamiento específico de la app
	 */
	public static void init(android.content.Context context) {
		// Usar almacenamiento específico de la aplicación (no requiere permisos WRITE_EXTERNAL_STORAGE)
		java.io.File externalFilesDir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is not currently available; in that
		// case the internal files directory becomes the base for every derived path.
		if (externalFilesDir != null) {
			SDcardPath = externalFilesDir.getPath();
		} else {
			// Fallback al almacenamiento interno si el externo no está disponible
			SDcardPath = context.getFilesDir().getPath();
		}
		
		// Actualizar todas las rutas derivadas
		SDcardPathTalneVo = SDcardPath + "/TalneVo/";
		// SDcardPathTalneVo is set just above and every other path is rebuilt from it. The two
		// ticket subfolders at the end derive from SDcardPathTalneVoTicketsNoEnviados, so that
		// field has to be assigned before them.
		SDcardPathTalneVoCachePeticiones = SDcardPathTalneVo + "cache/";
		SDcardPathTalneVoImagenesArticulos = SDcardPathTalneVo + "imagenesArt/";
		SDcardPathTalneVoCarta = SDcardPathTalneVo + "imagenesCarta/";
		SDcardPathTalneVoImagenesFamilias = SDcardPathTalneVo + "imagenesFam/";
		SDcardPathTalneVoTicketsNoEnviados = SDcardPathTalneVo + "TicketsNoEnviados/";
		SDcardPathTalneVoTicketsNoEnviadosMesaModificada = SDcardPathTalneVoTicketsNoEnviados + "MesaModificada/";
		SDcardPathTalneVoTicketsNoEnviadosMesaNueva = SDcardPathTalneVoTicketsNoEnviados + "MesaNueva/";
		
		// Reset to the base folder here; copyXmlToSD later overwrites it with the full path of the
		// file it last copied.
		SDmyFile = SDcardPath  + "/TalneVo/";
		
	}

	static public int versionGlopActual = 5;
	
	/**
	 * Common prefix of the response markers below. Each full marker is this prefix, two digits and
	 * a closing bracket, e.g. [G_RESP=00] for conexionOK.
	 */
	static public final String cabecera = "[G_RESP=";
	
	static public final String conexionOK 	= "[G_RESP=00]";
	static public final String mesaBloqueada = "[G_RESP=01]";
	static public final String mesaLibre= "[G_RESP=02]";
	static public final String mesaOcupada = "[G_RESP=03]";
	static public final String cierreGlop = "[G_RESP=04]";
	static public final String noCajaAbierta = "[G_RESP=05]";
	static public final String noPermisoOperacion = "[G_RESP=06]";
	static public final String eraseMemoryCache = "[G_RESP=07]";
	static public final String conexionERROR = "[G_RESP=99]";
	static public final String msgReceived	= "[G_RESP=09]";
	static public final String mesaBloqueadaSinDesbloq	= "[G_RESP=14]";
	
	
	/**
	 * Unlike the markers above it, this value has no [G_RESP= prefix.
	 */
	static public final String ordenNoProcesadaPorGLop = "ko";
	
	
	/**
	 * Request codes are two-digit strings, and several values are shared by more than one
	 * constant: 01, 02, 03, 25, 31, 32 and 33 each appear twice. A code therefore only identifies
	 * an operation together with the request it is sent in.
	 */
	static public final String pideMesa = "01";
	static public final String pideArticulosFormatosbyIdArticulo = "01";
	static public final String pideArticulosTpvByIdFamilia= "02";
	static public final String pideComposicionMenuByIdArticuloMenuAndTituloGrupo = "03";
	static public final String pideEmpleados = "04";
	static public final String pideFamiliasTpv = "05";
	static public final String pideFormasPago = "06";
	static public final String pideGruposMenu = "07";
	static public final String pideSalones = "08";
	static public final String pideArticulosExtra = "09";
	static public final String pideArticulosComentarios = "10";
	
	
	static public final String pideGruposCocina = "11";
	static public final String pideArticulosTpvByIdArticulo = "12";
	
	static public final String aparcaMesaNueva= "02";
	static public final String aparcaMesaModificada= "03";
	
	static public final String reenviar = "04";
	static public final String eliminar = "05";
	static public final String imprimir = "06";
	static public final String cobrar = "07";
	static public final String traspasarMesa = "08";
	static public final String traspasarLinea = "09";
	static public final String desbloquearMesa = "10";
	static public final String imprimirLinea = "11";
	static public final String anularLinea = "12";
	static public final String cambioGrupoCocina = "13";
	
	static public final String aparcaNotaModificada= "18";
	static public final String reenviarTicketAparcado= "19";
	static public final String eliminarTicketAparcado= "20";
	static public final String imprimirTicketAparcado= "21";
	static public final String cobrarTicketAparcado= "22";
	static public final String modificaComensales= "23";
	
	
	static public final String pideSuperFamiliaByIdFamiliaPadre= "24";
	static public final String pideUrlCobro= "25";
	static public final String pideFotos= "26";
	static public final String pideFotosFam= "27";
	static public final String pideIdiomas= "28";
	static public final String pideCarta= "29";
	
	static public final String pideFotosCarta= "30";
	static public final String pideMesaAntesDeAparcar= "31";
	static public final String pideTicketNaranjito= "32";
	static public final String pideClientes= "33";
	
	/**
	 * Same value as pideUrlCobro. In getPathByNumXml and getXmlForRaw, the number 25 maps to the
	 * automatic-articles file.
	 */
	static public final String pideArticulosAutomaticos= "25";

	static public final String enviaSiImpreso = "33";
	static public final String enviaPropinas = "32";
	static public final String pideAlergenos = "34";
	static public final String pideAlmacenes = "35";
	
	static public final String pideLicencia= "31";
	
	static public final String pideMesasEstado = "20";
	static public final String pideMesasOcupadas = "22";
	static public final String pideMesas = "23";
	
	static public final String pideStockLocal= "36";
	static public final String pideStockNube= "37";

	static public final String pagoParcial= "27";
	
	static public final String pideEsBusiness= "38";
	
	static public final String pideAparcados= "40";
	static public final String pideNota= "17";
	static public final String aparcarNotaNueva = "16";
	
	static public final String pideDatosExtra= "39";
	static public final String preguntaSiCobradoParcial= "26";
	static public final String preguntaSiCobradoCompleto= "30";
	
	static public final String cambioClienteTarifa = "15";
	
	static public final String envioDatosTransaccion= "24";
	
	static public final String cancelarPagoQRDividido= "29";
	static public final String cancelarPagoQR= "28";
	
	
	static public final String conectar = "00";

	
	// FICHEROS XML
	static public final String salonesDisenyo = "00_salones_disenyo";
	/**
	 * Each base name carries a numeric prefix equal to the case number that getPathByNumXml uses
	 * for it. For example, case 2 resolves to SDcardPathTalneVo + 02_art_tpv.xml. The extension is
	 * added there, not here.
	 */
	static public final String articulosFormatos = "01_art_format";
	static public final String articulosTpv = "02_art_tpv";
	static public final String composicionMenu = "03_comp_menu";
	static public final String empleados = "04_empleados";
	static public final String familiasTpv = "05_fam_tpv";
	static public final String formasPago = "06_fpago";
	static public final String gruposMenu = "07_grup_menu";
	static public final String salones = "08_salones";
	static public final String articulosExtra = "09_art_extra";
	static public final String articulosComentarios = "10_art_com";
	static public final String gruposCocina = "11_grup_cocina";
	static public final String mesasEstado = "20_mesas_estado";
	static public final String configuracion = "21_configuracion";
	static public final String mesas_ocupadas = "22_mesas_ocupadas";
	static public final String mesas = "23_mesas";
	static public final String articulosAutomaticos = "25_art_auto";
	static public final String fotos = "26_fotos";
	static public final String fam = "27_fotosFam";
	static public final String idioma = "28_idiomas";
	static public final String cartaDigital = "30_imagenes_carta";
	static public final String clientes = "31_clientes";
	static public final String alergenos = "32_alergenos";
	static public final String almacenes = "33_almacenes";
	static public final String stock_local = "34_stock";
	static public final String stock_nube = "35_stock_nube";
	static public final String business = "36_business";
	static public final String extras = "37_datos_extras";
	static public final String notas = "38_notas";
	
	// FICHEROS XML DE TICKETS
	static public final String ticket_1305 = "ticket_1305";
	/**
	 * getPathByNumXml and getXmlForRaw accept these same four-digit numbers (1305, 1308, 1309,
	 * 3608, 5555) as type values.
	 */
	static public final String ticket_1308 = "ticket_1308";
	static public final String ticket_1309 = "ticket_1309";
	static public final String ticket_3608 = "ticket_3608";
	static public final String ticket_5555 = "ticket_5555";
	
	/**
	 * Migra los archivos desde el almacenamiento externo compartido público (/TalneVo/)
	 * al almacenamiento específico de la aplicación.
	 * 
	 * Esta migración se ejecuta solo una vez y copia los archivos de la carpeta antigua que no existan en destino.
	 * 
	 * @param context Contexto necesario para acceder a SharedPreferences
	 * @return true si la migración fue exitosa o ya se había realizado, false en caso de error
	 */
	public static boolean migrateFromLegacyStorage(android.content.Context context) {
		// The migration flag lives in the same preferences file as the other settings. Once it is
		// true, later calls return at once without touching the file system.
		android.content.SharedPreferences prefs = context.getSharedPreferences(
				UtilsGlop.sharedPreferences, 
				android.content.Context.MODE_PRIVATE);
		
		// Verificar si ya se realizó la migración
		boolean migrationDone = prefs.getBoolean("legacy_storage_migrated", false);
		if (migrationDone) {
			android.util.Log.d("UtilsGlop", "Migración ya realizada anteriormente");
			return true;
		}
		
		// Verificar si existe la carpeta antigua
		java.io.File legacyFolder = new java.io.File(
				android.os.Environment.getExternalStorageDirectory(), 
				"TalneVo");
		
		// When there is no legacy folder, the flag is still set so that the check is not repeated
		// on later starts.
		if (!legacyFolder.exists() || !legacyFolder.isDirectory()) {
			android.util.Log.d("UtilsGlop", "No existe carpeta antigua, no es necesaria la migración");
			// Marcar como completado aunque no había nada que migrar
			prefs.edit().putBoolean("legacy_storage_migrated", true).apply();
			return true;
		}
		
		// Crear carpeta de destino si no existe
		java.io.File newFolder = new java.io.File(SDcardPathTalneVo);
		// The destination comes from SDcardPathTalneVo, so init must have run first. If the folder
		// cannot be created, the first copy throws an IOException and the method returns false.
		if (!newFolder.exists()) {
			newFolder.mkdirs();
		}
		
		android.util.Log.d("UtilsGlop", "Iniciando migración de " + legacyFolder.getPath() + " a " + newFolder.getPath());
		
		try {
			// Copiar todos los archivos recursivamente
			copyDirectoryRecursively(legacyFolder, newFolder);
			
			// Marcar como completado
			prefs.edit().putBoolean("legacy_storage_migrated", true).apply();
			android.util.Log.d("UtilsGlop", "Migración completada exitosamente");
			return true;
			
		} catch (java.io.IOException e) {
			android.util.Log.e("UtilsGlop", "Error durante la migración: " + e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * Copia recursivamente un directorio y todo su contenido
	 */
	private static void copyDirectoryRecursively(java.io.File source, java.io.File destination) 
			throws java.io.IOException {
		// Walks the tree depth-first and mirrors each subfolder under destination. list returns
		// null on an I/O error, and that folder's contents are then skipped without raising an
		// exception.
		if (source.isDirectory()) {
			if (!destination.exists()) {
				destination.mkdirs();
			}
			
			String[] children = source.list();
			if (children != null) {
				for (String child : children) {
					copyDirectoryRecursively(
							new java.io.File(source, child),
							new java.io.File(destination, child));
				}
			}
		} else {
			// Es un archivo, copiarlo solo si no existe en destino
			if (!destination.exists()) {
				// A file that already exists at the destination is kept even if its content
				// differs, so data already written in the new location is never replaced by the
				// older copy.
				copyFile(source, destination);
			}
		}
	}
	
	/**
	 * Copia un archivo de origen a destino
	 */
	private static void copyFile(java.io.File source, java.io.File destination) throws java.io.IOException {
		// Both streams are declared outside the try so that finally can close whichever ones were
		// opened. Errors from close are ignored, so they cannot replace an exception raised by the
		// copy itself.
		java.io.InputStream in = null;
		java.io.OutputStream out = null;
		
		try {
			in = new java.io.FileInputStream(source);
			out = new java.io.FileOutputStream(destination);
			
			byte[] buffer = new byte[4096];
			int length;
			// Copies in 4096-byte chunks. FileInputStream.read returns -1 at end of file, which
			// ends the loop.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			
			android.util.Log.d("UtilsGlop", "Archivo copiado: " + source.getName());
			
		} finally {
			if (in != null) {
				try { in.close(); } catch (java.io.IOException e) { }
			}
			if (out != null) {
				try { out.close(); } catch (java.io.IOException e) { }
			}
		}
	}
	
	
	/**
	 * Writes respuestaXML to the path in myFile and replaces any existing content. It returns
	 * false when the file cannot be opened, for instance when its parent folder is missing, since
	 * FileWriter does not create folders. It also returns false when closing throws.
	 */
	public static boolean saveXMLinLocalSD(String respuestaXML,String myFile){
		boolean resul=false;
		Log.i("UtilsGlop.java UtilsConsultaGlop", "ENTRO A ESCRIBIR EN SD");
		FileWriter printIt = null;
		try{
			printIt = new FileWriter (myFile);
			PrintWriter pw = new PrintWriter (printIt);
			
			pw.print(respuestaXML);
			Log.i("UtilsGlop.java UtilsConsultaGlop", "ACABO ESCRIBIR SD");
			resul=true;
		}catch (MalformedURLException mue){
			mue.printStackTrace ();
		}catch (IOException ie){
			ie.printStackTrace ();
		}
		finally{
			// The PrintWriter passes text straight to printIt and is never closed itself. Closing
			// the FileWriter is what flushes its buffered output to the file.
			try{
				if (printIt != null){
					printIt.close ();
				}   
			}catch (Exception e){
				e.printStackTrace ();
				resul=false;
			}	
		}
		return resul;
	}
	
	
	/**
	 * Mutable path shared across calls: it holds the base folder after init, and the destination
	 * of the most recent copyXmlToSD call after that.
	 */
	static public String SDmyFile	= SDcardPath  + "/TalneVo/";
	/**
	 * Copies the bundled raw resource for a type code, one byte at a time, to the path
	 * getPathByNumXml gives for it. Codes 3, 20, 21 and 30 to 38 have a path but no resource, so
	 * the output file is created empty before is.read throws. Codes with no path fail in the
	 * FileOutputStream constructor. Both cases land in the NullPointerException branch, which
	 * still returns true. An IOException while copying or closing returns false.
	 */
	public static boolean copyXmlToSD(int tipo){
		boolean resu=false;
		InputStream is = getXmlForRaw(tipo);
		FileOutputStream os = null;
		SDmyFile=getPathByNumXml(tipo);
		try{
			os = new FileOutputStream(SDmyFile);
			byte readFile=0;
			while((readFile=(byte)is.read())!=-1)
			{
				os.write(readFile);
			}
			resu=true;
		}catch (MalformedURLException mue){
			mue.printStackTrace ();
			resu=false;
		}catch (IOException ie){
			ie.printStackTrace ();
			resu=false;
		}catch (NullPointerException npe){
			// Ruta o recurso inexistente
			System.out.println("entro "+is);
			resu=true;
		}
		finally{
			try{
				if (is != null){
					is.close ();
				}   
			}catch (IOException e){
				e.printStackTrace ();
				return false;
			}
			try{
				if (os != null){
					os.close ();
				}   
			}catch (IOException e){
				e.printStackTrace ();
				return false;
			}	
		}

		return resu;
	}

	/**
	 * 	
	 * Te devuelve la ruta dónde se almacenan todos los archivos xmls
	 * 					-- 	ATENCIÓN: las " / " hay que indicarlas todas, no las instancia directamente desde la constante
	 */
	public static String getPathByNumXml(int tipo){
		// Returns SDcardPathTalneVo plus the matching base name, with .json for codes 32 to 37 and
		// .xml for all other codes. For example, 34 gives SDcardPathTalneVo + 34_stock.json. Codes
		// without a case (12 to 19, 24, 29 and any other value) return null. The result uses
		// SDcardPathTalneVo as it stands at call time, so it depends on init having run.
		String resu=null;

		switch (tipo) {
		case 0:
			resu = SDcardPathTalneVo + UtilsGlop.salonesDisenyo + ".xml";
			break;
		case 1:
			resu = SDcardPathTalneVo + UtilsGlop.articulosFormatos + ".xml";
			break;
		case 2:
			resu = SDcardPathTalneVo + UtilsGlop.articulosTpv + ".xml";
			break;
		case 3:
			resu = SDcardPathTalneVo + UtilsGlop.composicionMenu + ".xml";
			break;
		case 4:
			resu = SDcardPathTalneVo + UtilsGlop.empleados + ".xml";
			break;
		case 5:
			resu = SDcardPathTalneVo + UtilsGlop.familiasTpv + ".xml";
			break;
		case 6:
			resu = SDcardPathTalneVo + UtilsGlop.formasPago + ".xml";
			break;
		case 7:
			resu = SDcardPathTalneVo + UtilsGlop.gruposMenu + ".xml";
			break;
		case 8:
			resu = SDcardPathTalneVo + UtilsGlop.salones + ".xml";
			break;
		case 9:
			resu = SDcardPathTalneVo + UtilsGlop.articulosExtra + ".xml";
			break;
		case 10:
			resu = SDcardPathTalneVo + UtilsGlop.articulosComentarios + ".xml";
			break;
		case 11:
			resu = SDcardPathTalneVo + UtilsGlop.gruposCocina + ".xml";
			break;
		case 20:
			resu = SDcardPathTalneVo + UtilsGlop.mesasEstado + ".xml";
			break;
		case 21:
			resu = SDcardPathTalneVo + UtilsGlop.configuracion + ".xml";
			break;
		case 22:
			resu = SDcardPathTalneVo + UtilsGlop.mesas_ocupadas + ".xml";
			break;
		case 23:
			resu = SDcardPathTalneVo + UtilsGlop.mesas + ".xml";
			break;
		case 25:
			resu = SDcardPathTalneVo + UtilsGlop.articulosAutomaticos + ".xml";
			break;
		case 26:
			resu = SDcardPathTalneVo + UtilsGlop.fotos + ".xml";
			break;
		case 27:
			resu = SDcardPathTalneVo + UtilsGlop.fam + ".xml";
			break;
		case 28:
			resu = SDcardPathTalneVo + UtilsGlop.idioma + ".xml";
			break;
		case 30:
			resu = SDcardPathTalneVo + UtilsGlop.cartaDigital + ".xml";
			break;
		case 31:
			resu = SDcardPathTalneVo + UtilsGlop.clientes + ".xml";
			break;
		case 32:
			resu = SDcardPathTalneVo + UtilsGlop.alergenos + ".json";
			break;
		case 33:
			resu = SDcardPathTalneVo + UtilsGlop.almacenes + ".json";
			break;
		case 34:
			resu = SDcardPathTalneVo + UtilsGlop.stock_local + ".json";
			break;
		case 35:
			resu = SDcardPathTalneVo + UtilsGlop.stock_nube + ".json";
			break;
		case 36:
			resu = SDcardPathTalneVo + UtilsGlop.business + ".json";
			break;
		case 37:
			resu = SDcardPathTalneVo + UtilsGlop.extras + ".json";
			break;
		case 38:
			resu = SDcardPathTalneVo + UtilsGlop.notas + ".xml";
			break;
		case 1305:
			resu = SDcardPathTalneVo + UtilsGlop.ticket_1305 + ".xml";
			break;
		case 1308:
			resu = SDcardPathTalneVo + UtilsGlop.ticket_1308 + ".xml";
			break;
		case 1309:
			resu = SDcardPathTalneVo + UtilsGlop.ticket_1309 + ".xml";
			break;
		case 3608:
			resu = SDcardPathTalneVo + UtilsGlop.ticket_3608 + ".xml";
			break;
		case 5555:
			resu = SDcardPathTalneVo + UtilsGlop.ticket_5555 + ".xml";
			break;
		}
		return resu;
	}

	/**
	 * Opens the bundled raw resource for a type code through the application context from
	 * UtilsApp; the caller owns the returned stream and must close it. Codes without a case return
	 * null, and copyXmlToSD and getXMLtoString both handle that through their NullPointerException
	 * branch.
	 */
	public static InputStream getXmlForRaw(int tipo){
		InputStream resu=null;

		switch (tipo) {
		case 0:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.salones_disenyo);
			break;
		case 1:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.art_format);
			break;
		case 2:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.art_tpv);
			break;
		case 4:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.empleados);
			break;
		case 5:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.fam_tpv);
			break;
		case 6:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.fpago);
			break;
		case 7:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.grup_menu);
			break;
		case 8:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.salones);
			break;
		case 9:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.art_extra);
			break;
		case 10:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.art_com);
			break;
		case 11:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.grup_cocina);
			break;
		case 22:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.mesas_ocupadas);
			break;
		case 23:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.mesas);
			break;
		case 25:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.art_auto);
			break;
		case 26:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.fotos);
			break;
		case 27:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.fotosfam);
			break;
		case 28:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.idiomas);
			break;
		case 1305:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.ticket_1305);
			break;
		case 1308:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.ticket_1308);
			break;
		case 1309:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.ticket_1309);
			break;
		case 3608:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.ticket_3608);
			break;
		case 5555:
			resu = UtilsApp.getContext().getResources().openRawResource(R.raw.ticket_5555);
			break;
		}
		return resu;
	}
	
	
	/**
	 * Reads the raw resource for a type into a String using the platform default charset, with the
	 * buffer sized from available(). A code with no resource leaves is null, and the
	 * NullPointerException branch then returns the empty string.
	 */
	static public String getXMLtoString(int tipo) {

		String myText = "";
		InputStream is = null;
		is = getXmlForRaw(tipo);

		try{
			byte[] b;
			int bytesAvailable = is.available();
			b = new byte[bytesAvailable];

			is.read(b);
			is.close();
			myText = new String(b);

		}catch(IOException ie){
			ie.printStackTrace();
		}catch(NullPointerException npe){ // si el xml no existe
		}
		return myText;
	} 

	/**
	 * Reads the whole file in 1024-char chunks using the platform default charset, and the reader
	 * is closed even when a read fails. A missing file throws FileNotFoundException from the
	 * constructor before the try is entered. Every IOException goes to the caller.
	 */
	static public String readFileAsString(String filePath) throws java.io.IOException{
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead=0;
		try{
			while((numRead=reader.read(buf)) != -1){
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
				buf = new char[1024];
			}
		}finally{
			reader.close();
		}

		return fileData.toString();
	}
	
	/**
	 * 	Guarda en la caché de peticiones los datos recibidos desde las consultas contra la Base de Datos
	 * de la TPV
	 */
	public static void saveRequestAsFileInSD(String myFile, String content){

		// Sólo guarda el contenido si no está vacío y el fichero no existe todavía

		if (!content.equals("")){

			// The path is the cache folder plus myFile, so myFile must be a bare file name. An
			// existing regular file is kept, so the first stored response for a name stays until
			// eraseCacheMemory clears the folder. A null content has already thrown on the equals
			// check above, and the boolean from saveXMLinLocalSD is not used.
			File file = new File(UtilsGlop.SDcardPathTalneVoCachePeticiones + myFile);
			boolean exists = file.isFile();
			if (!exists){
				UtilsGlop.saveXMLinLocalSD(content, UtilsGlop.SDcardPathTalneVoCachePeticiones + myFile);	
				Log.e("UtilsGlop","saveRequestAsFileInSD() --> Save in Memory Cache: "+myFile);
			}
		}

	}
	
	/**
	 * Esta función se encarga de limpiar el "memory Cache" así como incluso hasta eliminar el directorio
	 *   -- path:  es la ruta del directorio a borrar
	 *   -- isleteDir: Sí es TRUE se borra todo lo que contengo y el propio directorio
	 * 
	 */

	public static void eraseCacheMemory(String path,boolean isleteDir){
		
		// path es la ruta del directorio
		File directory = new File (path);
		String files[];
		int numFiles = 0;

		// Deletes only the direct entries of the folder. A non-empty subfolder survives, because
		// File.delete returns false for non-empty directories. numFiles counts deletion attempts,
		// not successful deletions. With isleteDir the folder itself is then deleted, which only
		// succeeds if it is empty. A path that is not a directory skips the loop.
		if (directory.isDirectory()){
			files = directory.list();
			for(int i = 0; i < files.length; i++){
				new File(directory, files[i]).delete();
				numFiles=numFiles+1;
			}
			Log.e("UtilsGlop : eraseCacheMemory()", "The content of "+path+" has been cleaned. TOTAL: " +numFiles+" elements.");
		}

		if (isleteDir){
			directory.delete();
			Log.e("UtilsGlop : eraseCacheMemory()", "The directory "+path+" has been cleaned also.");
		}	


	}
	
	/**
	 * 	
	 * Devuelve TRUE o FALSE en función de si hay o no ficheros XML en este momento en el 
	 * "Memory Caché"
	 *   -- path:  es la ruta del directorio a comprobar
	 * 
	 */

	public static boolean isEmptyCacheMemory(String path){

		boolean resu=true;

		// path es la ruta del directorio
		File directory = new File (path);
		String files[];

		// Returns true when the path is missing or not a directory. It returns false as soon as
		// the folder holds any entry, subfolders included; a cache folder holding one stored
		// response gives false.
		if (directory.isDirectory()){
			files = directory.list();

			if (files.length>0){
				Log.e("UtilsGlop : isEmptyCacheMemory()", "The directory "+path+" has "+files.length+" files.");
				resu=false;
			}
			
			
		}


		return resu;

	}
	
	/**
	 * Maps a background index to a resource id. Indexes 0 and 8 to 11 are colors and 1 to 7 are
	 * drawables, so the caller must apply the id with the matching setter. Any other index returns
	 * 0, which is not a valid resource id.
	 */
	public static int getBackground(int background){
		int nBg=0;
		switch (background) {
		case 0:
			nBg= R.color.COLOR_NO_ENVIADO;
			break;
		case 1:
			nBg= R.drawable.fondo_claro;
			break;
		case 2:
			nBg= R.drawable.fondo_gris;
			break;
		case 3:
			nBg= R.drawable.fondo_hierba;
			break;
		case 4:
			nBg= R.drawable.fondo_marron;
			break;
		case 5:
			nBg= R.drawable.fondo_metal;
			break;
		case 6:
			nBg= R.drawable.fondo_salon;
			break;
		case 7:
			nBg= R.drawable.fondo_parquet;
			break;
		case 8:
			nBg= R.color.COLOR_POWDERBLUE;
			break;
		case 9:
			nBg= R.color.COLOR_LIGHTGRAY;
			break;
		case 10:
			nBg= R.color.COLOR_GAINSBORO_1;
			break;
		case 11:
			nBg= R.color.COLOR_NEGRO;
			break;
		}
		return nBg;
	}

	/**
	 * Indexes 0 to 5 select table drawables and 6 a note drawable; any other index returns 0. The
	 * R, V, N and A variants share this index layout and differ only in which drawable each index
	 * picks.
	 */
	public static int getTableImageBackgroundR (int value){
		int imagenMesaR = 0;
		switch (value) {
		case 0:
			imagenMesaR = R.drawable.mesa_verde_r;
			break;
		case 1:
			imagenMesaR = R.drawable.mesa_blanca_r;
			break;
		case 2:
			imagenMesaR = R.drawable.mesa_marron_r;
			break;
		case 3:
			imagenMesaR = R.drawable.cuadrada_azul_peque;
			break;
		case 4:
			imagenMesaR = R.drawable.redonda_azul;
			break;
		case 5:
			imagenMesaR = R.drawable.sombrilla_circular_azul;
			break;
		
		case 6:
			imagenMesaR = R.drawable.nota_rojo;
			break;
		}
		return imagenMesaR;
	}

	/**
	 * Same index layout as getTableImageBackgroundR, except that index 7 is also accepted, which
	 * none of the other variants do.
	 */
	public static int getTableImageBackgroundV (int value){
		int imagenMesaV = 0;
		switch (value) {
		case 0:
			imagenMesaV = R.drawable.mesa_verde_v;
			break;
		case 1:
			imagenMesaV = R.drawable.mesa_blanca_v;
			break;
		case 2:
			imagenMesaV = R.drawable.mesa_marron_v;
			break;
		case 3:
			imagenMesaV = R.drawable.cuadrada_marron_peque;
			break;
		case 4:
			imagenMesaV = R.drawable.redonda_marron;
			break;
		case 5:
			imagenMesaV = R.drawable.sombrilla_circular_marron;
			break;
		
		case 6:
			imagenMesaV = R.drawable.nota_verde;
			break;

		case 7:
			imagenMesaV = R.drawable.notas_aparacdas;
			break;
		}
		return imagenMesaV;
	}
	
	/**
	 * Same index layout as getTableImageBackgroundR, indexes 0 to 6; any other index returns 0.
	 */
	public static int getTableImageBackgroundN (int value){
		int imagenMesaN = 0;
		switch (value) {
		case 0:
			imagenMesaN = R.drawable.mesa_verde_n;
			break;
		case 1:
			imagenMesaN = R.drawable.mesa_blanca_n;
			break;
		case 2:
			imagenMesaN = R.drawable.mesa_marron_n;
			break;
		case 3:
			imagenMesaN = R.drawable.cuadrada_verde_peque;
			break;
		case 4:
			imagenMesaN = R.drawable.redonda_verde;
			break;
		case 5:
			imagenMesaN = R.drawable.sombrilla_circular_verde;
			break;
		
		case 6:
			imagenMesaN = R.drawable.nota_naranja;
			break;
		}
		return imagenMesaN;
	}
	
	/**
	 * Same index layout as getTableImageBackgroundR, indexes 0 to 6; any other index returns 0.
	 */
	public static int getTableImageBackgroundA (int value){
		int imagenMesaA = 0;
		switch (value) {
		case 0:
			imagenMesaA = R.drawable.mesa_verde_a;
			break;
		case 1:
			imagenMesaA = R.drawable.mesa_blanca_a;
			break;
		case 2:
			imagenMesaA = R.drawable.mesa_marron_a;
			break;
		case 3:
			imagenMesaA = R.drawable.cuadrada_roja_peque;
			break;
		case 4:
			imagenMesaA = R.drawable.redonda_roja;
			break;
		case 5:
			imagenMesaA = R.drawable.sombrilla_circular_roja;
			break;
		
		case 6:
			imagenMesaA = R.drawable.nota_azul;
			break;
		}
		return imagenMesaA ;
	}

	/**
	 * Accepts either a decimal comma or a decimal point: 3,75 becomes 3.75 before parsing. Every
	 * comma is replaced, so 1.234,5 turns into 1.234.5 and Float.parseFloat throws
	 * NumberFormatException. Null throws NullPointerException.
	 */
	static public float stringToFloat (String cadenaAconvertir){
		float numAretornar=0;

		if(cadenaAconvertir.contains(",")){
			cadenaAconvertir = cadenaAconvertir.replace(',', '.');
		}
		numAretornar = Float.parseFloat(cadenaAconvertir);

		return numAretornar;
	}
	
	/**
	 * Builds dd/MM/yyyy HH:mm:ss by hand, padding each one-digit field with a leading zero. Day 7
	 * of the first month at 9 h 5 min 3 s gives 07/01/<year> 09:05:03. stringFormatToCalendar
	 * parses this exact layout back.
	 */
	static public String calendarToStringFormat(Calendar calendar){
		String fecha;
		String numero;

		numero = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
		if(numero.length()  == 1){
			numero = "0" + numero;
		}
		fecha = numero +"/";

		// Calendar.MONTH counts from 0, so the first month (0) is written as 01.
		numero = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		if(numero.length()  == 1){
			numero = "0" + numero;
		}
		fecha += numero + "/";
		fecha += Integer.toString(calendar.get(Calendar.YEAR)) + " ";

		numero = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
		if(numero.length()  == 1){
			numero = "0" + numero;
		}
		fecha += numero + ":";

		numero = Integer.toString(calendar.get(Calendar.MINUTE));
		if(numero.length()  == 1){
			numero ="0" + numero;
		}
		fecha+= numero + ":";

		numero = Integer.toString(calendar.get(Calendar.SECOND)) ;
		if(numero.length()  == 1){
			numero = "0" + numero;
		}
		fecha += numero;

		return fecha;
	}

	/**
	 * Splits on / into day, month and the rest. The rest is split on the space into year and time,
	 * and the time on : into hours, minutes and seconds. Any other layout throws
	 * ArrayIndexOutOfBoundsException or NumberFormatException. The result starts from the current
	 * instant, so MILLISECOND keeps its current value rather than 0.
	 */
	static public Calendar stringFormatToCalendar(String string){
		String s = string;
		String dateTime[]= s.split("/");
		String year[] = dateTime[2].split(" ");
		String time[] = year[1].split(":");

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, Integer.parseInt(dateTime[0]));
		// The month text counts from 1 and Calendar.MONTH from 0, so 01 becomes 0.
		calendar.set(Calendar.MONTH , Integer.parseInt(dateTime[1])-1);
		calendar.set(Calendar.YEAR, Integer.parseInt(year[0]));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		calendar.set(Calendar.SECOND, Integer.parseInt(time[2]));	

		return calendar;
	}
	
	/**
	 * Derives the value from the clock instead of a random generator. It returns minus the sum of
	 * minute, second and millisecond, so the result lies between -1117 (59 + 59 + 999) and 0. Two
	 * calls in the same millisecond return the same number.
	 */
	public static int generarNumeroAleatorio(){
		Calendar calendar = Calendar.getInstance();
		int numAleatorio = 0;
		int minutos = calendar.get(Calendar.MINUTE);
		int segundos = calendar.get(Calendar.SECOND);
		int milisegundos = calendar.get(Calendar.MILLISECOND);
		numAleatorio = numAleatorio-(minutos+segundos+milisegundos);
		return numAleatorio;
	}


	/**
	 * Uppercases the first character of the text and the first non-whitespace character after each
	 * run of whitespace, leaving every other character unchanged: salsa  de tomate becomes Salsa
	 * De Tomate. Null throws NullPointerException.
	 */
	static public String capitalizamosNombres(String s){
		char[]c = s.toCharArray();
		int len =s.length();
		boolean capnext=true;
		int i=0;

		for(i=0;i<len;++i){
			if (Character.isWhitespace(c[i]))
				capnext = true;
			else if(capnext){
				c[i]=Character.toUpperCase(c[i]);
				capnext=false;
			}
		}
		return new String(c);
	}
	
	/**
	 * Lowercases the whole text and then uppercases only its first character, so pAN cON tOMATE
	 * becomes Pan con tomate. Null returns the empty string, and the default locale's case rules
	 * apply.
	 */
	public static String capitalizamosString (String pcString){
		if (pcString == null) {
			return "";
		} else {
			pcString = pcString.toLowerCase();
			if( pcString.equals("") ){
				return pcString;
			} else if (pcString.length() == 1) {
				return String.valueOf(pcString.charAt(0)).toUpperCase();
			} else {
				return String.valueOf(pcString.charAt(0)).toUpperCase() + pcString.substring(1, pcString.length());
			}
		}
	}
	
	/**
	 * The pattern escapes the first #, so the split is on ##, and the text before the first ## is
	 * returned: Tarta##Tarta cocina gives Tarta. Input starting with ## gives the empty string, as
	 * do null and empty input.
	 */
	public static String getDescripcionDelStringConcatenado(String stringDescripcionNombre){
		
		String stringFinalLimpio="";
		
		if (stringDescripcionNombre != null && !stringDescripcionNombre.equals("")){
			String elementos[] = stringDescripcionNombre.split("\\##");
			if (elementos.length>0)
				stringFinalLimpio = elementos[0];
		}
		return stringFinalLimpio;
	}

	/**
	 * Returns the part between the first and second ##, so Tarta##Tarta cocina gives Tarta cocina.
	 * With no ##, or nothing after it, the result is empty, because split drops trailing empty
	 * parts.
	 */
	public static String getDescripcionCocinaDelStringConcatenado (String stringDescripcionNombre){

		String stringFinalLimpio="";

		if (stringDescripcionNombre != null && !stringDescripcionNombre.equals("")){
			String elementos[] = stringDescripcionNombre.split("\\##");
			if (elementos.length>1)
				stringFinalLimpio = elementos[1];
		}
		return stringFinalLimpio;
	}
	
	/**
	 * Keeps the text before the first +, which is escaped because split takes a regex: Gin+Tonic
	 * gives Gin. Text without + comes back unchanged, and null throws NullPointerException.
	 */
	public static String splitParaObtenerDescripcionEnCombinados (String desc){
		
		String descri[] = desc.split("\\+");
	    desc = descri[0];
		return desc;
	}
	
	
	/**
	 * Builds the dialog but does not show it. modo_color set to true, or never saved, selects the
	 * light layout. The new View passed as root has no child with that id, so findViewById returns
	 * null and the layout is inflated without a parent. The button only dismisses the dialog.
	 */
	public static AlertDialog createAlertDialog(Context myContext,String titulo,String contenido){
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(myContext.LAYOUT_INFLATER_SERVICE);
        View layout = new View(myContext);
        final AlertDialog alertDialog;
		
        
        if(UtilsGlop.prefs.getBoolean("modo_color", true)){  
        	layout = inflater.inflate(R.layout.picker_generico_1_boton_claro,
        			(ViewGroup) layout.findViewById(R.id.picker_generico));
        }else{
        	layout = inflater.inflate(R.layout.picker_generico_1_boton,
        			(ViewGroup) layout.findViewById(R.id.picker_generico));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(myContext);

        final View finalLayout = layout;
        builder.setView(finalLayout);
        alertDialog = builder.create();

        TextView lblMensajeErrorDialog = (TextView) layout.findViewById(R.id.lblPickerTitulo);
        TextView tvContenidoMsg = (TextView) layout.findViewById(R.id.lblContenido);
        
        Button boton = (Button)layout.findViewById(R.id.btnPickerAceptar);
        
        lblMensajeErrorDialog.setText(titulo);
        lblMensajeErrorDialog.setGravity(Gravity.CENTER);
        
        tvContenidoMsg.setText(contenido);
        

        boton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Log.e("UtilsGlop. createAlertDialog", "btnPickerAceptar");
			}
		});
        
        return alertDialog;
    }
	
	/**
	 * Same dialog as the String version, but the button first calls UtilsConsultasGlop.disconnect
	 * and then dismisses. Java picks this overload only when the argument's static type is
	 * CharSequence; a String argument goes to the other overload, which does not disconnect.
	 */
	public static AlertDialog createAlertDialog(Context myContext,String titulo,CharSequence contenido){
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(myContext.LAYOUT_INFLATER_SERVICE);
        View layout = new View(myContext);
        final AlertDialog alertDialog;
		
        
        if(UtilsGlop.prefs.getBoolean("modo_color", true)){  
        	layout = inflater.inflate(R.layout.picker_generico_1_boton_claro,
        			(ViewGroup) layout.findViewById(R.id.picker_generico));
        }else{
        	layout = inflater.inflate(R.layout.picker_generico_1_boton,
        			(ViewGroup) layout.findViewById(R.id.picker_generico));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(myContext);

        final View finalLayout = layout;
        builder.setView(finalLayout);
        alertDialog = builder.create();

        TextView lblMensajeErrorDialog = (TextView) layout.findViewById(R.id.lblPickerTitulo);
        TextView tvContenidoMsg = (TextView) layout.findViewById(R.id.lblContenido);
        
        Button boton = (Button)layout.findViewById(R.id.btnPickerAceptar);
        
        lblMensajeErrorDialog.setText(titulo);
        lblMensajeErrorDialog.setGravity(Gravity.CENTER);
        
        tvContenidoMsg.setText(contenido);
        

        boton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilsConsultasGlop.disconnect();
				alertDialog.dismiss();
				Log.e("UtilsGlop. createAlertDialog", "btnPickerAceptar");
			}
		});
        
        return alertDialog;
    }
	
	/**
	 * Uses the aviso string as title and calls the String overload, so its button does not
	 * disconnect.
	 */
	public static AlertDialog createAlertDialog(Context myContext, String contenido){
		String titulo =  myContext.getResources().getString(R.string.aviso);
		
		return createAlertDialog(myContext,titulo,contenido);
	}
	
	/**
	 * Uses the sin_conexion string as title and calls the CharSequence overload, whose button
	 * calls UtilsConsultasGlop.disconnect before dismissing.
	 */
	public static AlertDialog createAlertDialog(Context myContext, CharSequence contenido){
		String titulo =  myContext.getResources().getString(R.string.sin_conexion);
		
		return createAlertDialog(myContext,titulo,contenido);
	}
	
	/**
	 * The resolved text is a String, so this ends in the aviso-titled dialog whose button only
	 * dismisses.
	 */
	public static AlertDialog createAlertDialog(Context context, int stringId) {
		return createAlertDialog(context, context.getResources().getString(stringId));
	}
	
	/**
	 * Creates and immediately shows the dialog, so it needs a Context that can display a dialog
	 * and must be called on the UI thread.
	 */
	public static void showAlertDialog(Context context, String mensaje) {
		createAlertDialog(context, mensaje).show();
	}
	
	public static void showAlertDialog(Context context, String titulo,String mensaje) {
		createAlertDialog(context,titulo,mensaje).show();
	}
	
	public static void showAlertDialog(Context context, int stringId) {
		showAlertDialog(context, context.getResources().getString(stringId));
	}

	/**
	 * Checks a key against a stored string: the first and last characters are dropped, and the
	 * rest holds each character code of the key as three decimal digits. For example, key AB
	 * matches [065066], since 065 is the code of A and 066 of B. The result is true only when
	 * every group matched and both strings ran out together.
	 */
	public static boolean descifraClaveEmpleados(String claveqpurebas,String cadenaEmpleados) {

		boolean resu =true;// true-->es CORRECTA  false-->es INCORRECTA

		int las = cadenaEmpleados.length();

		// A cadenaEmpleados shorter than two characters makes substring throw. Inside the loop, an
		// inner length that is not a multiple of three or a non-digit group can throw
		// StringIndexOutOfBoundsException or NumberFormatException.
		String cadena = cadenaEmpleados.substring(1, las-1);

		int b=0;
		int a =0;
		int c=3;
		while(b!= cadena.length()){
			if (a >=claveqpurebas.length())break;
			if (Integer.parseInt(cadena.substring(b, c))!=(int)claveqpurebas.charAt(a)){
				resu = false;
				break;
			}
			a++;
			b=b+3;
			c=c+3;
		}
		// Catch length mismatches: digit groups left over mean the key was shorter than the stored
		// code, and key characters left over mean the stored code was shorter.
		if (b!= cadena.length()) resu=false;
		if (a!=claveqpurebas.length()) resu=false;
		return resu;

	}
	
	/**
	 * Writes version 1.2 with aux set to true into the shared preferences file; mode 0 is
	 * MODE_PRIVATE. commit writes synchronously, so both values are stored before the method
	 * returns.
	 */
	public static void setVersionDemo(){
		Context cntx = UtilsApp.getContext();
		SharedPreferences config = cntx.getSharedPreferences(UtilsGlop.sharedPreferences,0);
		SharedPreferences.Editor editor = config.edit();
		editor.putString("version", "1.2");
		editor.putBoolean("aux", true);
		editor.commit();
		Log.e ("UtilsGlop.setVersionDemo:","OK!");
	}
	
	/**
	 * Writes version 3.2 with aux set to false to the same two keys that setVersionDemo uses, so
	 * whichever of the two runs last determines the stored pair.
	 */
	public static void setVersionFinal(){
		Context cntx = UtilsApp.getContext();
		SharedPreferences config = cntx.getSharedPreferences(UtilsGlop.sharedPreferences,0);
		SharedPreferences.Editor editor = config.edit();
		editor.putString("version", "3.2");
		editor.putBoolean("aux", false);
		editor.commit();
		Log.e ("UtilsGlop.setVersionFinal:","OK!");
	}
	
	/**
	 * The day and month expression reduces to day, so every code starts from day × day × year; day
	 * 10, for example, gives 100 × year. Even at day 31 the base times 4 stays well inside int
	 * range. The input matches only if it equals the value for the current minute, so a code
	 * computed in an earlier minute can stop matching.
	 */
	public static boolean esCodigoValidacionCorrecto(int numValidationCode){
		int ValidationCode = 0;
		// Obtenemos el tiempo del sistema
		Calendar tiempo = Calendar.getInstance();

		// Obtenemos la fecha y el minuto actuales del sistema
		int day = tiempo.get(Calendar.DAY_OF_MONTH);
		int month = tiempo.get(Calendar.MONTH);
		int year = tiempo.get(Calendar.YEAR);
		int hour = tiempo.get(Calendar.MINUTE);

		// The variable named hour holds the minute of the hour (0 to 59). Minutes 0–7 and 18–31
		// add 55000, 8–17 and 43–50 multiply by 4, and 32–42 and 51–59 add 44444. Together these
		// ranges cover every minute, so ValidationCode is always assigned.
		if((hour >= 0 && hour < 8) || (hour >= 18 && hour < 32))
			ValidationCode = ((day*2 + month - (day + month))*(day*year) + 55000);

		else if((hour >= 8 && hour < 18) || (hour >= 43 && hour < 51))
			ValidationCode = ((day*2 + month - (day + month))*(day*year))*4;

		else if((hour >= 32 && hour < 43) || (hour >= 51 && hour < 60))
			ValidationCode = ((day*2 + month - (day + month))*(day*year) +  44444);


		if (numValidationCode == ValidationCode)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Uses the default time zone and locale to produce a four-digit year, then month, day and
	 * 24-hour time. A new SimpleDateFormat is created per call, so no instance of that
	 * non-thread-safe class is shared.
	 */
	public static String obtenerFechaYHoraActual(){
		// Definir el formato de la fecha y hora
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Obtener la fecha y hora actual
		Date ahora = new Date();
		// Formatear la fecha y hora según el formato definido anteriormente
		String fechaHora = formato.format(ahora);
		return fechaHora;
	}
	
	/**
	 * Turns a payment result Intent into a JSON string. Without the split flag, one object is
	 * built from the top-level extras. With the flag, each entry in the payment keys list names a
	 * Bundle extra whose fields become one array element, and the array is returned. Missing
	 * string extras are omitted, because JSONObject.put with a null value removes the key. A
	 * missing amount becomes -1.0.
	 */
	public static String createTransactionJson(Intent data) {
	    JSONObject transaction = new JSONObject();
	    try {
	        boolean isSplitBill = data.getBooleanExtra("com.dojo.extra.SPLIT_BILL", false);
	        if (!isSplitBill) {
	            String transactionResult = data.getStringExtra("com.dojo.extra.TRANSACTION_RESULT");
	            String authCode = data.getStringExtra("com.dojo.extra.AUTH_CODE");
	            String paymentMethod = data.getStringExtra("com.dojo.extra.PAYMENT_METHOD");
	            String cardholderVerificationMethod = data.getStringExtra("com.dojo.extra.CARDHOLDER_VERIFICATION_METHOD");
	            String cardScheme = data.getStringExtra("com.dojo.extra.CARD_SCHEME");
	            String cardApplicationLabel = data.getStringExtra("com.dojo.extra.CARD_APPLICATION_LABEL");
	            String cardApplicationId = data.getStringExtra("com.dojo.extra.CARD_APPLICATION_ID");
	            String transactionId = data.getStringExtra("com.dojo.extra.TRANSACTION_ID");
	            int baseAmount = data.getIntExtra("com.dojo.extra.BASE_AMOUNT", -1);
	            transaction.put("transactionResult", transactionResult);
	            transaction.put("authCode", authCode);
	            transaction.put("paymentMethod", paymentMethod);
	            transaction.put("cardholderVerificationMethod", cardholderVerificationMethod);
	            transaction.put("cardScheme", cardScheme);
	            transaction.put("cardApplicationLabel", cardApplicationLabel);
	            transaction.put("cardApplicationId", cardApplicationId);
	            transaction.put("transactionId", transactionId);
	            transaction.put("baseAmount", (double) baseAmount);
	        } else {
	            // With the split flag set but a null or empty key list, no array is returned, and
	            // the method falls through to return the still-empty transaction object as {}.
	            ArrayList<String> paymentKeys = data.getStringArrayListExtra("com.dojo.extra.PAYMENT_KEYS");
	            JSONArray transactionsArray = new JSONArray();
	            if (paymentKeys != null && !paymentKeys.isEmpty()) {
	                for (String paymentKey : paymentKeys) {
	                    JSONObject subTransaction = new JSONObject();
	                    // If a key has no matching Bundle, splitDetails is null and the
	                    // NullPointerException goes to the catch below. That abandons the array,
	                    // and {} is returned from the empty transaction object.
	                    Bundle splitDetails = data.getBundleExtra(paymentKey);
	                    String transactionResult = splitDetails.getString("com.dojo.extra.TRANSACTION_RESULT");
	                    String authCode = splitDetails.getString("com.dojo.extra.AUTH_CODE");
	                    String paymentMethod = splitDetails.getString("com.dojo.extra.PAYMENT_METHOD");
	                    String cardholderVerificationMethod = splitDetails.getString("com.dojo.extra.CARDHOLDER_VERIFICATION_METHOD");
	                    String cardScheme = splitDetails.getString("com.dojo.extra.CARD_SCHEME");
	                    String cardApplicationLabel = splitDetails.getString("com.dojo.extra.CARD_APPLICATION_LABEL");
	                    String cardApplicationId = splitDetails.getString("com.dojo.extra.CARD_APPLICATION_ID");
	                    String transactionId = splitDetails.getString("com.dojo.extra.TRANSACTION_ID");
	                    int baseAmount = splitDetails.getInt("com.dojo.extra.BASE_AMOUNT", -1);
	                    subTransaction.put("transactionResult", transactionResult);
	                    subTransaction.put("authCode", authCode);
	                    subTransaction.put("paymentMethod", paymentMethod);
	                    subTransaction.put("cardholderVerificationMethod", cardholderVerificationMethod);
	                    subTransaction.put("cardScheme", cardScheme);
	                    subTransaction.put("cardApplicationLabel", cardApplicationLabel);
	                    subTransaction.put("cardApplicationId", cardApplicationId);
	                    subTransaction.put("transactionId", transactionId);
	                    subTransaction.put("baseAmount", (double) baseAmount);
	                    transactionsArray.put(subTransaction);
	                }
	                return transactionsArray.toString();
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    // Reached for a single payment, for a split with no payment keys (giving {}), and after
	    // any exception; in that last case it holds only the fields added before the failure.
	    return transaction.toString();
	}


}

/*
 * Turns a semicolon-separated licence string into a Licencia, stores its seven fields in
 * SharedPreferences, and rebuilds a Licencia from those stored keys. convertStringToLicencia
 * writes the keys that recogerLicencia reads, so a save must happen first for reads to return real
 * values instead of placeholder defaults.
 */
package talnevo.com.android_xml;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.example.usuario.pruebanaranjito3.Licencia;

import talnevo.com.android_utils.UtilsApp;

public class XMLlicencia {

    private static final Context ctx = UtilsApp.getContext();

   //LICENCIA
    static String XML_LICENCIA_TAG="licencia";
    static String XML_ID_LICENCIA= "idLicencia";
    static String XML_NOM_FISCAL="nomFiscal";
    static String XML_NOM_COMERCIAL="nomComercial";
    static String XML_DIRECCION="direccion";
    static String XML_CP="cp";
    static String XML_LOCALIDAD="localidad";
    static String XML_TELEFONO="telefono";
    static String XML_CIF="cif";

    public static String SDcardPath = Environment.getExternalStorageDirectory().getPath();
    public static String SDcardPathTalneVo = SDcardPath+"/TalneVo/";


    /**
     * Each key falls back to a fixed placeholder such as 'NombreFiscal' when nothing has been
     * saved, so a Licencia is built even before any licence is stored.
     */
    public static Licencia recogerLicencia(SharedPreferences pref) {


        String Nombre = pref.getString("lic_nomFiscal", "NombreFiscal");
        String NombreC = pref.getString("lic_nomComercial", "NombreComercial");
        String Direccion = pref.getString("lic_direccion", "Direccion");
        String Cp = pref.getString("lic_cp", "CP");
        String Localidad = pref.getString("lic_localidad", "localidad");
        String Telefono= pref.getString("lic_telefono", "telefono");
        String Cif = pref.getString("lic_cif", "cif");


        Licencia licencia = new Licencia(Nombre,NombreC,Direccion,Cp,Localidad,Telefono,Cif);
        return licencia;
    }



    /**
     * The string is split on ';' rather than parsed as XML, and fields 1 to 7 feed the Licencia
     * while field 0 is ignored. For 'X;A;B;C;D;E;F;G' the fiscal name is 'A' and the CIF is 'G'.
     * Fewer than eight fields, including trailing empty ones that split drops, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Licencia convertStringToLicencia(String xmlString, SharedPreferences pref){

        String licenciaActual;

        licenciaActual = buscarEnye(xmlString);

        String[] campo = licenciaActual.split(";");

        Licencia licencia = new Licencia(campo[1], campo[2],campo[3],campo[4], campo[5],campo[6], campo[7]);

        //GUARDAMOS
        // Creamos el editor de las preferencias, con este editor podremos añadir, borrar o modificar los datos de las preferencias
        SharedPreferences.Editor editor = pref.edit();

        // These keys match the ones recogerLicencia reads; commit below writes them synchronously.
        editor.putString("lic_nomFiscal", licencia.getNomFiscal());
        editor.putString("lic_nomComercial", licencia.getNomComercial());
        editor.putString("lic_direccion", licencia.getDireccion());
        editor.putString("lic_cp", licencia.getCp());
        editor.putString("lic_localidad", licencia.getLocalidad());
        editor.putString("lic_telefono", licencia.getTelefono());
        editor.putString("lic_cif", licencia.getCif());

        //Hacemos los cambios en el archivo de preferencias
        editor.commit();

        return licencia;
    }

    /**
     * Replaces every U+FFFD replacement character with 'n' and logs each one. The char array has
     * the same length as the string, so index x refers to the same position in both.
     */
    private static String buscarEnye(String string) {
        char[] stringArray = string.toCharArray();

        // Required to make the change in certain position
        for (int x = 0; x < string.length(); x++) {
            char ch1 = string.charAt(x);

            // Sustituimos el carácter de reemplazo por 'n'
            if ('\ufffd' == string.charAt(x)) {
                stringArray[x] = 'n';
                Log.d("Licencia naranjito","\u00d1 encontrada");
            }
        }
     return (new String(stringArray));
    }


}

/*
 * Builds a Menu with its Menu_Grupo groups and their ArticuloTPV articles from XML. getMenuById
 * reads the group file at SDgruposMenuPath and keeps only N7 elements whose AM attribute equals
 * the requested id; the first match creates the Menu and each match creates a group. When a
 * matching element closes, readArticulosMenuByIdMenuAndTituloGrupo fills that group. In demo mode
 * it uses the bundled composicion_menu resource, filtered by id and group title; otherwise it
 * parses, with convertStringToMenuGrupo, the XML string returned by UtilsConsultasGlop. A group
 * that comes back null is left out of the Menu.
 */
package talnevo.com.android_xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.Menu;
import talnevo.com.clases_compuestas.Menu_Grupo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import telnedex.gd2017.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLmenu {

    private static final Context ctx = UtilsApp.getContext();

    //COMPOSICION

    static String XML_GRUPOS_LIST_TAG ="B7";
    /**
     * Element for one group row in the group file, read through ID_ARTICULO_MENU,
     * DESCRIPCION_GRUPO, ELEGIR and TITULO_MENU.
     */
    static String XML_GRUPO_TAG="N7";

    static String XML_COMPOSICION_LIST_TAG ="B3";
    /**
     * Element for one composition row; each one yields an ArticuloTPV from its IA, DA, DC and IG
     * attributes.
     */
    static String XML_COMPOSICION_TAG="N3";

    //Compartidos
    static String ID_ARTICULO_MENU      ="AM";
    static String ID_ARTICULO           ="IA";
    static String DESCRIPCION_GRUPO     ="D";
    static String DESCRIPCION_ARTICULO  ="DA";
    static String DESCRIPCION_COCINA    ="DC";

    static String ELEGIR        ="EL";
    static String TITULO_MENU   ="TE";
    static String TITULO_GRUPO  ="TG";

    static String ID_GRUPO_COCINA        ="IG";


    /**
     * Both paths are fixed when the class initializes.
     */
    static public  String SDgruposMenuPath      =UtilsGlop.getPathByNumXml(7);
    public  static String SDcomposicionMenuPath =UtilsGlop.getPathByNumXml(3);



    /**
     * Chooses the article source with UtilsApp.isVersionDemo and returns the filled group. In
     * non-demo mode the result is null when the query returns nothing, so callers must check for
     * it.
     */
    public static Menu_Grupo readArticulosMenuByIdMenuAndTituloGrupo(Menu_Grupo grupo ,int idArticuloMenu, String tituloGrupo){

        if (UtilsApp.isVersionDemo()) {
            grupo = readArticulosMenuByIdMenuAndTituloGrupo_Demo(grupo,idArticuloMenu,tituloGrupo);
        }else{
            grupo = readArticulosMenuByIdMenuAndTituloGrupo_Final(grupo,idArticuloMenu,tituloGrupo);

        }

        return grupo;
    }

    /**
     * Scans the whole bundled composicion_menu resource and keeps only rows whose AM equals
     * idArticuloMenu and whose TG, uppercased, equals tituloGrupo, so tituloGrupo must already be
     * uppercase to match. Each kept row is appended to both the group's article list and its id
     * list. The local articulos list only mirrors the ids and is not returned.
     */
    public static Menu_Grupo readArticulosMenuByIdMenuAndTituloGrupo_Demo(Menu_Grupo grupo,int idArticuloMenu, String tituloGrupo) {

        ArrayList<Integer> articulos = null;
        XmlResourceParser parser = null;
        int eventType = 0;
        int idMenuArticulo = 0;
        String titulo = null;
        int idArticulo = 0;
        ArticuloTPV articulo = null;
        try {
            parser = ctx.getResources().getXml(R.xml.composicion_menu);
            eventType = parser.getEventType();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }


        while (eventType != XmlPullParser.END_DOCUMENT){

            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    articulos = new ArrayList<Integer>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_COMPOSICION_TAG)){

                        idMenuArticulo = Integer.parseInt(parser.getAttributeValue(null, ID_ARTICULO_MENU));
                        titulo = (parser.getAttributeValue(null, TITULO_GRUPO)).toUpperCase();
                        idArticulo = Integer.parseInt(parser.getAttributeValue(null, ID_ARTICULO));
                        articulo = new ArticuloTPV(idArticulo);
                        articulo.setDescripcion(parser.getAttributeValue(null, DESCRIPCION_ARTICULO));
                        articulo.setDescripcionCocina(parser.getAttributeValue(null, DESCRIPCION_COCINA));
                        articulo.setIdGrupoCocina(parser.getAttributeValue(null, ID_GRUPO_COCINA));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_COMPOSICION_TAG) && articulos != null ){
                        // The match is tested on the end tag, using the values read from the start
                        // tag of the same element. For example, a row with AM 5 and TG 'postres'
                        // matches the call with 5 and "POSTRES".
                        if (idMenuArticulo == idArticuloMenu && titulo.equals(tituloGrupo)){
                            articulos.add(idArticulo);
                            grupo.getArticulos().add(articulo);
                            grupo.getArticulosMenu().add(idArticulo);
                        }
                    }
                    break;
            }
            try {
                eventType = parser.next();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        // close releases the XmlResourceParser obtained from the app resources.
        parser.close();
        return grupo;
    }

    /**
     * Fetches the composition XML for this id and group title through UtilsConsultasGlop. A null
     * or empty reply returns null instead of the group, and getMenuById_Final then leaves that
     * group out.
     */
    public static Menu_Grupo readArticulosMenuByIdMenuAndTituloGrupo_Final(Menu_Grupo grupo, int idArticuloMenu, String tituloGrupo) {
        String xmlString = UtilsConsultasGlop.ordenGlop_ComposicionMenuByIdArticuloMenu(idArticuloMenu,tituloGrupo); //CONEXION

        Log.e("XMLmenu","Estamos dentro. readArticulosMenuByIdMenuAndTituloGrupo() ·· idArticuloMenu, tituloGrupo: "+idArticuloMenu+", "+tituloGrupo );

        boolean conexionOK = (xmlString != null && !xmlString.equals(""));
        if (conexionOK){
            Log.e("XMLmenu","Conexión con éxito.");
            grupo = convertStringToMenuGrupo(grupo,xmlString);
        }else{
            Log.e("XMLmenu","Conexión sin éxito.");
            grupo = null;
        }

        return grupo;
    }



    /**
     * Appends every N3 row of xmlString to the group without filtering, so the string must already
     * be limited to one group. Calling it twice with the same string adds each article twice. The
     * articulos list, created on START_DOCUMENT, serves only as the guard on end tags. Read or
     * parse errors while advancing end the loop and keep the rows already added.
     */
    public static Menu_Grupo convertStringToMenuGrupo(Menu_Grupo grupo, String xmlString) {

        ArrayList<Integer> articulos = null;
        XmlPullParserFactory factory;

        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ArticuloTPV articulo = null;
        int idArticulo = 0;
        int eventType = 0;
        XmlPullParser parser = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(stream, null);
            eventType = parser.getEventType();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        while (eventType != XmlPullParser.END_DOCUMENT){

            switch(eventType){
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_COMPOSICION_TAG)){
                        idArticulo = Integer.parseInt(parser.getAttributeValue(null, ID_ARTICULO));
                        String descripcion = (parser.getAttributeValue(null, DESCRIPCION_ARTICULO));
                        String descrCocina = (parser.getAttributeValue(null, DESCRIPCION_COCINA));
                        String idGrupoCocina = (parser.getAttributeValue(null, ID_GRUPO_COCINA));

                        articulo = new ArticuloTPV(idArticulo);
                            articulo.setDescripcion(descripcion);
                            articulo.setDescripcionCocina(descrCocina);
                            articulo.setIdGrupoCocina(idGrupoCocina);

                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    articulos = new ArrayList<Integer>();
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_COMPOSICION_TAG) && articulos != null ){
                        // idArticulo and articulo still hold the values from the start tag of the
                        // element now closing.
                        articulos.add(idArticulo);
                        grupo.getArticulos().add(articulo);
                        grupo.getArticulosMenu().add(idArticulo);
                    }
                    break;
            }
            try {
                eventType = parser.next();

            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
        return grupo;
    }

    /**
     * Reads the composition file at SDcomposicionMenuPath and returns only the matching article
     * ids, leaving grupo unchanged. A row matches when AM equals idArticuloMenu and the uppercased
     * TG equals tituloGrupo.
     */
    public static ArrayList<Integer> readArticulosMenuByIdMenuAndTituloGrupo_Viejo(Menu_Grupo grupo ,int idArticuloMenu, String tituloGrupo){

        ArrayList<Integer> articulos = null;
        XmlPullParserFactory factory;
        File xmlPath1 = new File(SDcomposicionMenuPath);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream (xmlPath1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        int eventType = 0;
        XmlPullParser parser = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(fis, null);
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }


        int idMenu = 0;
        String titulo = null;
        int idArticulo = 0;

        while (eventType != XmlPullParser.END_DOCUMENT){

            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    articulos = new ArrayList<Integer>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_COMPOSICION_TAG)){

                        idMenu = Integer.parseInt(parser.getAttributeValue(null, ID_ARTICULO_MENU));
                        titulo = (parser.getAttributeValue(null, TITULO_GRUPO)).toUpperCase();
                        idArticulo = Integer.parseInt(parser.getAttributeValue(null, ID_ARTICULO));

                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_COMPOSICION_TAG) && articulos != null ){
                        if (idMenu == idArticuloMenu && titulo.equals(tituloGrupo)){
                            articulos.add(idArticulo);
                        }
                    }
                    break;
            }
            try {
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
        } catch (IOException e) {
            e.printStackTrace();
        }
        return articulos;
    }


    public static Menu getMenuById(int idMenu){
        Menu menu = null;

        if (UtilsApp.isVersionDemo()) {
            menu = getMenuById_Demo(idMenu);
        }else{
            menu = getMenuById_Final(idMenu);
        }

        return menu;
    }

    /**
     * Returns null if the group file cannot be opened or if no N7 element has an AM equal to id.
     * For example, with rows (AM 5, D 'Primeros'), (AM 6, D 'Cafe') and (AM 5, D 'Segundos') and
     * id 5, the result is one Menu titled from the first row's TE. It holds groups 'PRIMEROS' and
     * 'SEGUNDOS' in file order, each filled with its articles.
     */
    public static Menu getMenuById_Final(int id){

        Menu menuActual = null;
        Menu_Grupo menuGrupoActual = null;

        File xmlPath = new File(SDgruposMenuPath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream (xmlPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }


        int eventType = 0;
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(fis, null);
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        int idMenu_tmp = 0;
        String titulo_tmp = null;
        String grupo_tmp = null;
        // crear_menu keeps the Menu built from the first matching row, so TE on later matching
        // rows is ignored. linea0 stays true until a match is seen, so end tags of earlier rows do
        // nothing.
        boolean crear_menu = true;
        boolean linea0 = true;
        try {
        while (eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_DOCUMENT:                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(XML_GRUPO_TAG)) {
                        idMenu_tmp = Integer.parseInt(parser.getAttributeValue(null, ID_ARTICULO_MENU));

                        if (idMenu_tmp == id) {
                            // The group title is uppercased here and becomes the tituloGrupo
                            // passed to the article lookup, which in demo mode compares it against
                            // uppercased TG values.
                            titulo_tmp  = (parser.getAttributeValue(null, DESCRIPCION_GRUPO)).toUpperCase();
                            int elegir = Integer.parseInt(parser.getAttributeValue(null, ELEGIR));
                            String titulo1 = (parser.getAttributeValue(null, TITULO_MENU)).toUpperCase();

                            if (idMenu_tmp == id) {
                                if (crear_menu) {
                                    menuActual = new Menu(idMenu_tmp, titulo1);
                                    crear_menu = false;
                                }
                            }
                            grupo_tmp = titulo_tmp;
                            menuGrupoActual = new Menu_Grupo(grupo_tmp, elegir);
                            linea0 = false;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(XML_GRUPO_TAG)) {
                        // Articles are fetched at the end tag, once the group built from this
                        // element's start tag exists. idMenu_tmp still holds this element's AM, so
                        // non-matching rows after a match are skipped.
                        if (idMenu_tmp == id && linea0 == false) {   //Al final para esperar a tener el grupo de menu hecho.
                            //ARTICULOS
                            menuGrupoActual = readArticulosMenuByIdMenuAndTituloGrupo(menuGrupoActual,idMenu_tmp,grupo_tmp); //CONEXION
                            if (menuGrupoActual != null) {
                                menuActual.add(menuGrupoActual);
                            }
                        }
                    }
                    break;
            }
            try {
                eventType = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
        } finally {
        // This finally closes the file even when parseInt or a null attribute throws out of the
        // loop.
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        }
        return menuActual;
    }


    /**
     * Demo and final menus read the same group file; the only difference in demo mode is the
     * article lookup chosen by readArticulosMenuByIdMenuAndTituloGrupo.
     */
    public static Menu getMenuById_Demo(int id){
        return getMenuById_Final(id);
    }
}

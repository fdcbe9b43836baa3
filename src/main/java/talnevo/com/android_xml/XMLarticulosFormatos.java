/*
 * Turns XML describing the sale formats of articles into lists of ArticuloFormato objects. It uses
 * a pull parser that walks start and end tags in document order. On each N1 start tag a new
 * ArticuloFormato is created and filled from the element's attributes, and on the matching end tag
 * it is appended to the result, so the variable item carries one element's state across events.
 * readArticulosFormatosXML picks the source: a bundled resource filtered by article in demo mode,
 * or otherwise a server response fetched through UtilsConsultasGlop and passed to
 * convertStringToArticulosFormato. The remaining static helpers read the names from such a list or
 * pick one entry by format id, article id or name.
 */
package talnevo.com.android_xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_compuestas.ArticuloFormato;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import telnedex.gd2017.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static members. The shared state is the context and file path computed once when the
 * class loads, plus the attribute-name constants read by the parsers.
 */
public class XMLarticulosFormatos {

	/**
	 * Captured when the class is initialised, so UtilsApp must already hold a context before
	 * anything in this class is first touched. The demo reader uses it to reach the app resources.
	 */
	private final static Context ctx = UtilsApp.getContext();

	// Esta estructura la usaremos para las búsquedas
    static String XML_FORMATOS_LIST_TAG = "B1"; // Esta sería la lista de formatos
    /**
     * Element name that marks one format entry. Every parser here reacts only to start and end
     * tags with this exact, case-sensitive name and ignores all other elements.
     */
    static String XML_FORMATO_TAG = "N1"; // Estas son las opciones en detalle
    /**
     * Attribute names from here on are looked up with a null namespace, so they must appear
     * unprefixed on the N1 element. An absent attribute makes getAttributeValue return null, and
     * that null is passed straight to the matching setter.
     */
    static String XML_ID_ARTICULO = "IA";
    static String XML_ID_FORMATO_VENTA = "FN";
    static String XML_NOMBRE_FORMATO_VENTA = "NF";
    static String XML_COMBINADO = "CB";
    static String XML_SECUNDARIO = "SE";
    static String XML_SUPLEMENTO = "SL";
    static String XML_TIPO_COMBINADO = "CT";
    static String XML_ID_GRUPO_VENTA_ASOCIADO = "GS";
	/**
	 * Attributes T1 to T100 map to slots 1 to 100 of addTarifa. The server parser reads all
	 * hundred, while the demo and file readers read only T1 to T15.
	 */
	static String XML_TARIFA1 = "T1";
	static String XML_TARIFA2 = "T2";
	static String XML_TARIFA3 = "T3";
	static String XML_TARIFA4 = "T4";
	static String XML_TARIFA5 = "T5";
	static String XML_TARIFA6 = "T6";
	static String XML_TARIFA7 = "T7";
	static String XML_TARIFA8 = "T8";
	static String XML_TARIFA9 = "T9";
	static String XML_TARIFA10 = "T10";
	static String XML_TARIFA11 = "T11";
	static String XML_TARIFA12 = "T12";
	static String XML_TARIFA13 = "T13";
	static String XML_TARIFA14 = "T14";
	static String XML_TARIFA15 = "T15";
	static String XML_TARIFA16 = "T16";
	static String XML_TARIFA17 = "T17";
	static String XML_TARIFA18 = "T18";
	static String XML_TARIFA19 = "T19";
	static String XML_TARIFA20 = "T20";
	static String XML_TARIFA21 = "T21";
	static String XML_TARIFA22 = "T22";
	static String XML_TARIFA23 = "T23";
	static String XML_TARIFA24 = "T24";
	static String XML_TARIFA25 = "T25";
	static String XML_TARIFA26 = "T26";
	static String XML_TARIFA27 = "T27";
	static String XML_TARIFA28 = "T28";
	static String XML_TARIFA29 = "T29";
	static String XML_TARIFA30 = "T30";
	static String XML_TARIFA31 = "T31";
	static String XML_TARIFA32 = "T32";
	static String XML_TARIFA33 = "T33";
	static String XML_TARIFA34 = "T34";
	static String XML_TARIFA35 = "T35";
	static String XML_TARIFA36 = "T36";
	static String XML_TARIFA37 = "T37";
	static String XML_TARIFA38 = "T38";
	static String XML_TARIFA39 = "T39";
	static String XML_TARIFA40 = "T40";
	static String XML_TARIFA41 = "T41";
	static String XML_TARIFA42 = "T42";
	static String XML_TARIFA43 = "T43";
	static String XML_TARIFA44 = "T44";
	static String XML_TARIFA45 = "T45";
	static String XML_TARIFA46 = "T46";
	static String XML_TARIFA47 = "T47";
	static String XML_TARIFA48 = "T48";
	static String XML_TARIFA49 = "T49";
	static String XML_TARIFA50 = "T50";
	static String XML_TARIFA51 = "T51";
	static String XML_TARIFA52 = "T52";
	static String XML_TARIFA53 = "T53";
	static String XML_TARIFA54 = "T54";
	static String XML_TARIFA55 = "T55";
	static String XML_TARIFA56 = "T56";
	static String XML_TARIFA57 = "T57";
    static String XML_TARIFA58 = "T58";
    static String XML_TARIFA59 = "T59";
    static String XML_TARIFA60 = "T60";
    static String XML_TARIFA61 = "T61";
    static String XML_TARIFA62 = "T62";
    static String XML_TARIFA63 = "T63";
    static String XML_TARIFA64 = "T64";
    static String XML_TARIFA65 = "T65";
    static String XML_TARIFA66 = "T66";
    static String XML_TARIFA67 = "T67";
    static String XML_TARIFA68 = "T68";
    static String XML_TARIFA69 = "T69";
    static String XML_TARIFA70 = "T70";
    static String XML_TARIFA71 = "T71";
    static String XML_TARIFA72 = "T72";
    static String XML_TARIFA73 = "T73";
    static String XML_TARIFA74 = "T74";
    static String XML_TARIFA75 = "T75";
    static String XML_TARIFA76 = "T76";
    static String XML_TARIFA77 = "T77";
    static String XML_TARIFA78 = "T78";
    static String XML_TARIFA79 = "T79";
    static String XML_TARIFA80 = "T80";
    static String XML_TARIFA81 = "T81";
    static String XML_TARIFA82 = "T82";
    static String XML_TARIFA83 = "T83";
    static String XML_TARIFA84 = "T84";
    static String XML_TARIFA85 = "T85";
    static String XML_TARIFA86 = "T86";
    static String XML_TARIFA87 = "T87";
    static String XML_TARIFA88 = "T88";
    static String XML_TARIFA89 = "T89";
    static String XML_TARIFA90 = "T90";
    static String XML_TARIFA91 = "T91";
    static String XML_TARIFA92 = "T92";
    static String XML_TARIFA93 = "T93";
    static String XML_TARIFA94 = "T94";
    static String XML_TARIFA95 = "T95";
    static String XML_TARIFA96 = "T96";
    static String XML_TARIFA97 = "T97";
    static String XML_TARIFA98 = "T98";
    static String XML_TARIFA99 = "T99";
    static String XML_TARIFA100 = "T100";
    /**
     * Read only by convertStringToArticulosFormato, as the last attribute of each entry.
     */
    static String CODIGO_BARRAS_FORMATO = "CBF";

	/**
	 * These flags are read as raw strings and handed to the ArticuloFormato setters without
	 * conversion.
	 */
	static String XML_ACTIVAR_COMENTARIOS = "AC"; // ACTIVAR COMENTARIOS ASOCIADOS A UN ARTICULO
	static String XML_ACTIVAR_ARTICULOS_EXTRAS = "AX"; // ACTIVAR ARTICULOS EXTRAS ASOCIADOS
	static String XML_ES_MENU = "EM"; // SI ES ESTE ARTICULO ES MENÚ
	/**
	 * Read only by the local-file reader. The server parser feeds the same setter,
	 * setSumaPrecioMenu, from the literal attribute name SPM instead.
	 */
	static String XML_PRECIO_MENU_CALCULAR = "PC"; // EN ESTE CASO, NO LEEMOS EL PRECIO DEL XML, SINO QUE LO CALCULAREMOS SUMANDO
	static String XML_ID_GRUPO_COCINA = "IG"; // IDENTIFICADOR GRUPO EN COCINA DEL MENÚ.
	static String XML_PREGUNTAR_CANTIDAD = "CA"; // PREGUNTAR CANTIDAD O NO.
	static String XML_PREGUNTAR_DESCRIPCION = "DL"; // PREGUNTAR DESCRIPCION LARGA O NO
	static String XML_PREGUNTAR_PRECIO = "PA"; // PREGUNTAR POR PRECIO DEL ARTICULO O NO
    static String XML_SUMA_PRECIO_ART_EXTRA = "NE"; // DECIDIR SI SUMAMOS O NO EL PRECIO DE LOS ARTICULOS EXTRA AL PRECIO TOTAL
	static String XML_DESC_TALLA = "DTA"; // Descripción de la talla
	static String XML_DESC_COLOR = "DCO"; // Descripción del color
	static String XML_DESC_COMPL = "DCOM"; // Descripción complementaria

    /**
     * Resolved once when the class loads, so a later change in what UtilsGlop returns is not seen
     * by readArticulosFormatosXML_Viejo.
     */
    static String Path = UtilsGlop.getPathByNumXml(1);

    /**
     * Parses a whole XML text and returns every N1 entry in document order, without filtering by
     * article, loading tariffs 1 to 100 for each. A document with no N1 elements gives an empty
     * list. A read or parse error partway through only stops the loop, so the result is then the
     * partial list built up to that point.
     */
    public static ArrayList<ArticuloFormato> convertStringToArticulosFormato(String cadenaXml) {

        // Stays null until the parser reports START_DOCUMENT, the first event after setInput, so
        // it is non-null by the time any end tag adds to it.
        ArrayList<ArticuloFormato> listado = null;
        // Holds the entry being built between its start and end tags. It is replaced at each new
        // N1 start tag and never reset, so after the last entry it still points at that entry.
        ArticuloFormato item = null;
        InputStream in = null;
        // The string is encoded as UTF-8 bytes. Passing null as the encoding to setInput below
        // leaves the parser to detect the encoding from the bytes and any XML declaration.
        try {
            in = new ByteArrayInputStream(cadenaXml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        XmlPullParserFactory pullParserFactory;
        int eventType = XmlPullParser.START_DOCUMENT;
        XmlPullParser parser = null;

        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();

            parser.setInput(in, null);
            eventType = parser.getEventType();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        // Each pass handles the current event and then advances with next(). An error while
        // advancing is turned into END_DOCUMENT, which ends the loop and keeps the entries
        // collected so far.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // START_DOCUMENT is reported once, before any tag, so the list is created
                    // exactly once per parse.
                    listado = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Only the start tag carries attributes, so all fields are read here. For an
                    // empty element such as <N1 .../>, the pull parser still reports a separate
                    // END_TAG, so that entry is added as well.
                    if (name.equals(XML_FORMATO_TAG)) {
                        /** Obtenemos los datos de los atributos **/
                        String idArticulo = parser.getAttributeValue(null,XML_ID_ARTICULO);
                        // The article id attribute goes to the constructor, and the remaining
                        // attributes are applied with setters on the same object.
                        item = new ArticuloFormato(idArticulo);
                        /** Establezco el formato de venta **/
                        String idFormatoVenta = parser.getAttributeValue(null,XML_ID_FORMATO_VENTA);
                        item.setIdFormatoVenta(idFormatoVenta);
                        /** Seteo el nombre del formato de este artículo **/
                        String nombreFormatoVenta = parser.getAttributeValue(null, XML_NOMBRE_FORMATO_VENTA);
                        // The NF attribute must be present, because toLowerCase is called on its
                        // value. The name is lower-cased first and then passed through
                        // capitalizamosString before being stored.
                        item.setNombreFormatoVenta(UtilsGlop.capitalizamosString(nombreFormatoVenta.toLowerCase()));
                        /** DEBEMOS CARGAR EN NUESTRO ITEM EL RESTO DE DATOS DEL FORMATO **/
                        /** ¿Es combinado? **/
                        String esCombinado = parser.getAttributeValue(null,XML_COMBINADO);
                        item.setEsCombinado(esCombinado);
                        /** ¿Es secundario? **/
                        String esSecundario = parser.getAttributeValue(null,XML_SECUNDARIO);
                        item.setEsSecundario(esSecundario);
                        /** Suplemento por utilizar este formato. **/
                        String suplemento = parser.getAttributeValue(null,XML_SUPLEMENTO);
                        // The supplement is the only attribute in this group converted to a number
                        // before storing; the others reach their setters as raw strings.
                        item.setSuplemento(UtilsGlop.stringToFloat(suplemento));
                        /** Tipo combinado (byte para más información ) **/
                        String tipoCombinado = parser.getAttributeValue(null,XML_TIPO_COMBINADO);
                        item.setTipoCombinado(tipoCombinado);
                        /** id grupo venta asociado **/
                        String idGrupoVentaAsociado = parser.getAttributeValue(null,XML_ID_GRUPO_VENTA_ASOCIADO);
                        item.setIdGrupoVentaAsociado(idGrupoVentaAsociado);
						/** Leo descripcionTalla **/
						String descTalla = parser.getAttributeValue(null,XML_DESC_TALLA);
						item.setDescripcionTalla(descTalla);
						/** Leo descripcionColor **/
						String descColor = parser.getAttributeValue(null,XML_DESC_COLOR);
						item.setDescripcionColor(descColor);
						/** Leo descripcionComplemento **/
						String descComplemento = parser.getAttributeValue(null,XML_DESC_COMPL);
						item.setDescripcionComplemento(descComplemento);

                        // Cargamos las tarifas del formato
                        item.addTarifa(1,parser.getAttributeValue(null,XML_TARIFA1));
                        // Slot n receives attribute Tn, from 1 up to 100 in this parser. A missing
                        // attribute gives a null value for that slot.
                        item.addTarifa(2,parser.getAttributeValue(null,XML_TARIFA2));
                        item.addTarifa(3,parser.getAttributeValue(null,XML_TARIFA3));
                        item.addTarifa(4,parser.getAttributeValue(null,XML_TARIFA4));
                        item.addTarifa(5, parser.getAttributeValue(null, XML_TARIFA5));
                        item.addTarifa(6, parser.getAttributeValue(null, XML_TARIFA6));
                        item.addTarifa(7, parser.getAttributeValue(null, XML_TARIFA7));
                        item.addTarifa(8, parser.getAttributeValue(null, XML_TARIFA8));
                        item.addTarifa(9, parser.getAttributeValue(null, XML_TARIFA9));
                        item.addTarifa(10,parser.getAttributeValue(null,XML_TARIFA10));
                        item.addTarifa(11, parser.getAttributeValue(null, XML_TARIFA11));
                        item.addTarifa(12, parser.getAttributeValue(null, XML_TARIFA12));
                        item.addTarifa(13, parser.getAttributeValue(null, XML_TARIFA13));
                        item.addTarifa(14, parser.getAttributeValue(null, XML_TARIFA14));
                        item.addTarifa(15, parser.getAttributeValue(null, XML_TARIFA15));
                        item.addTarifa(16, parser.getAttributeValue(null, XML_TARIFA16));
                        item.addTarifa(17, parser.getAttributeValue(null, XML_TARIFA17));
                        item.addTarifa(18, parser.getAttributeValue(null, XML_TARIFA18));
                        item.addTarifa(19, parser.getAttributeValue(null, XML_TARIFA19));
                        item.addTarifa(20,parser.getAttributeValue(null,XML_TARIFA20));
                        item.addTarifa(21, parser.getAttributeValue(null, XML_TARIFA21));
                        item.addTarifa(22, parser.getAttributeValue(null, XML_TARIFA22));
                        item.addTarifa(23, parser.getAttributeValue(null, XML_TARIFA23));
                        item.addTarifa(24, parser.getAttributeValue(null, XML_TARIFA24));
                        item.addTarifa(25, parser.getAttributeValue(null, XML_TARIFA25));
                        item.addTarifa(26, parser.getAttributeValue(null, XML_TARIFA26));
                        item.addTarifa(27, parser.getAttributeValue(null, XML_TARIFA27));
                        item.addTarifa(28, parser.getAttributeValue(null, XML_TARIFA28));
                        item.addTarifa(29, parser.getAttributeValue(null, XML_TARIFA29));
                        item.addTarifa(30,parser.getAttributeValue(null,XML_TARIFA30));
                        item.addTarifa(31, parser.getAttributeValue(null, XML_TARIFA31));
                        item.addTarifa(32, parser.getAttributeValue(null, XML_TARIFA32));
                        item.addTarifa(33, parser.getAttributeValue(null, XML_TARIFA33));
                        item.addTarifa(34, parser.getAttributeValue(null, XML_TARIFA34));
                        item.addTarifa(35, parser.getAttributeValue(null, XML_TARIFA35));
                        item.addTarifa(36, parser.getAttributeValue(null, XML_TARIFA36));
                        item.addTarifa(37, parser.getAttributeValue(null, XML_TARIFA37));
                        item.addTarifa(38, parser.getAttributeValue(null, XML_TARIFA38));
                        item.addTarifa(39, parser.getAttributeValue(null, XML_TARIFA39));
                        item.addTarifa(40,parser.getAttributeValue(null,XML_TARIFA40));
                        item.addTarifa(41, parser.getAttributeValue(null, XML_TARIFA41));
                        item.addTarifa(42, parser.getAttributeValue(null, XML_TARIFA42));
                        item.addTarifa(43, parser.getAttributeValue(null, XML_TARIFA43));
                        item.addTarifa(44, parser.getAttributeValue(null, XML_TARIFA44));
                        item.addTarifa(45, parser.getAttributeValue(null, XML_TARIFA45));
                        item.addTarifa(46, parser.getAttributeValue(null, XML_TARIFA46));
                        item.addTarifa(47, parser.getAttributeValue(null, XML_TARIFA47));
                        item.addTarifa(48, parser.getAttributeValue(null, XML_TARIFA48));
                        item.addTarifa(49, parser.getAttributeValue(null, XML_TARIFA49));
                        item.addTarifa(50,parser.getAttributeValue(null,XML_TARIFA50));
                        item.addTarifa(51, parser.getAttributeValue(null, XML_TARIFA51));
                        item.addTarifa(52, parser.getAttributeValue(null, XML_TARIFA52));
                        item.addTarifa(53, parser.getAttributeValue(null, XML_TARIFA53));
                        item.addTarifa(54, parser.getAttributeValue(null, XML_TARIFA54));
                        item.addTarifa(55, parser.getAttributeValue(null, XML_TARIFA55));
                        item.addTarifa(56, parser.getAttributeValue(null, XML_TARIFA56));
                        item.addTarifa(57, parser.getAttributeValue(null, XML_TARIFA57));
                        item.addTarifa(58, parser.getAttributeValue(null, XML_TARIFA58));
                        item.addTarifa(59, parser.getAttributeValue(null, XML_TARIFA59));
                        item.addTarifa(60,parser.getAttributeValue(null,XML_TARIFA60));
                        item.addTarifa(61, parser.getAttributeValue(null, XML_TARIFA61));
                        item.addTarifa(62, parser.getAttributeValue(null, XML_TARIFA62));
                        item.addTarifa(63, parser.getAttributeValue(null, XML_TARIFA63));
                        item.addTarifa(64, parser.getAttributeValue(null, XML_TARIFA64));
                        item.addTarifa(65, parser.getAttributeValue(null, XML_TARIFA65));
                        item.addTarifa(66, parser.getAttributeValue(null, XML_TARIFA66));
                        item.addTarifa(67, parser.getAttributeValue(null, XML_TARIFA67));
                        item.addTarifa(68, parser.getAttributeValue(null, XML_TARIFA68));
                        item.addTarifa(69, parser.getAttributeValue(null, XML_TARIFA69));
                        item.addTarifa(70,parser.getAttributeValue(null,XML_TARIFA70));
                        item.addTarifa(71, parser.getAttributeValue(null, XML_TARIFA71));
                        item.addTarifa(72, parser.getAttributeValue(null, XML_TARIFA72));
                        item.addTarifa(73, parser.getAttributeValue(null, XML_TARIFA73));
                        item.addTarifa(74, parser.getAttributeValue(null, XML_TARIFA74));
                        item.addTarifa(75, parser.getAttributeValue(null, XML_TARIFA75));
                        item.addTarifa(76, parser.getAttributeValue(null, XML_TARIFA76));
                        item.addTarifa(77, parser.getAttributeValue(null, XML_TARIFA77));
                        item.addTarifa(78, parser.getAttributeValue(null, XML_TARIFA78));
                        item.addTarifa(79, parser.getAttributeValue(null, XML_TARIFA79));
                        item.addTarifa(80,parser.getAttributeValue(null,XML_TARIFA80));
                        item.addTarifa(81, parser.getAttributeValue(null, XML_TARIFA81));
                        item.addTarifa(82, parser.getAttributeValue(null, XML_TARIFA82));
                        item.addTarifa(83, parser.getAttributeValue(null, XML_TARIFA83));
                        item.addTarifa(84, parser.getAttributeValue(null, XML_TARIFA84));
                        item.addTarifa(85, parser.getAttributeValue(null, XML_TARIFA85));
                        item.addTarifa(86, parser.getAttributeValue(null, XML_TARIFA86));
                        item.addTarifa(87, parser.getAttributeValue(null, XML_TARIFA87));
                        item.addTarifa(88, parser.getAttributeValue(null, XML_TARIFA88));
                        item.addTarifa(89, parser.getAttributeValue(null, XML_TARIFA89));
                        item.addTarifa(90,parser.getAttributeValue(null,XML_TARIFA90));
                        item.addTarifa(91, parser.getAttributeValue(null, XML_TARIFA91));
                        item.addTarifa(92, parser.getAttributeValue(null, XML_TARIFA92));
                        item.addTarifa(93, parser.getAttributeValue(null, XML_TARIFA93));
                        item.addTarifa(94, parser.getAttributeValue(null, XML_TARIFA94));
                        item.addTarifa(95, parser.getAttributeValue(null, XML_TARIFA95));
                        item.addTarifa(96, parser.getAttributeValue(null, XML_TARIFA96));
                        item.addTarifa(97, parser.getAttributeValue(null, XML_TARIFA97));
                        item.addTarifa(98, parser.getAttributeValue(null, XML_TARIFA98));
                        item.addTarifa(99, parser.getAttributeValue(null, XML_TARIFA99));
                        item.addTarifa(100, parser.getAttributeValue(null, XML_TARIFA100));
						/** ¿Debemos activar los comentarios de este artículo en el método? **/
						String activarComentarios = parser.getAttributeValue(null, XML_ACTIVAR_COMENTARIOS);
						item.setActivarComentarios(activarComentarios);
						/** ¿Debemos activar los artículos extra de este artículo? **/
						String activarArticulosExtra = parser.getAttributeValue(null, XML_ACTIVAR_ARTICULOS_EXTRAS);
						item.setActivarArticulosExtra(activarArticulosExtra);
						/** ¿ES UN ARTÍCULO MENÚ??? **/
						String esMenu = parser.getAttributeValue(null, XML_ES_MENU);
						item.setEsMenu(esMenu);
						/** ¿PRECIO MENÚ A CALCULAR? **/
						String precioMenuAcalcular = parser.getAttributeValue(null, "SPM");
						item.setSumaPrecioMenu(precioMenuAcalcular);
                        /** ¿SUMAMOS LAS TARIFAS DE CADA MENÚ O NO? **/
                        String tarifaMenuSumar = parser.getAttributeValue(null, "TMS");
                        item.setTarifaMenuSumar(tarifaMenuSumar);
						/** IDENTIFICADOR GRUPO COCINA **/
						String idGrupoCocina = parser.getAttributeValue(null, XML_ID_GRUPO_COCINA);
						item.setIdGrupoCocina(idGrupoCocina);
						/** PREGUNTAR CANTIDAD O NO **/
						String preguntaCantidad = parser.getAttributeValue(null, XML_PREGUNTAR_CANTIDAD);
						item.setPreguntaCantidad(preguntaCantidad);
						/** PREGUNTAR DESCRIPCIÓN O NO **/
						String preguntaDescripcion = parser.getAttributeValue(null, XML_PREGUNTAR_DESCRIPCION);
						item.setPreguntaDescripcion(preguntaDescripcion);
						/** PREGUNTAR PRECIO O NO **/
						String preguntaPrecio = parser.getAttributeValue(null, XML_PREGUNTAR_PRECIO);
						item.setPreguntaPrecio(preguntaPrecio);
						/** DECIDIR SI SUMAMOS O NO EL PRECIO DE LOS ARTÍCULOS EXTRAS AL AÑADIDO**/
						String sumaArticulosExtra = parser.getAttributeValue(null, XML_SUMA_PRECIO_ART_EXTRA);
						item.setSumaArticulosExtra(sumaArticulosExtra);
						/** POR ÚLTIMO, OBTENEMOS EL CÓDIGO DE BARRAS DEL FORMATO **/
						String codigoBarrasFormato = parser.getAttributeValue(null, CODIGO_BARRAS_FORMATO);
						item.setCodigoBarrasFormato(codigoBarrasFormato);
                    }
                    break;
                // Only the closing N1 tag commits the entry; end tags of other elements are
                // ignored.
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equals(XML_FORMATO_TAG)) {
                        // item is null only if an N1 end tag arrives before any N1 start tag.
                        if (item != null) {
                            listado.add(item);
                        }
                    }
                    break;
            }
            try {
                eventType = parser.next();
            } catch (IOException e) {
                e.printStackTrace();
                // Forcing END_DOCUMENT exits the loop, so the method returns the list built so far
                // instead of throwing.
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            // Closing a ByteArrayInputStream has no effect on its data; it is done only once
            // parsing has stopped.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null only if the parser never reported START_DOCUMENT; otherwise a list, which may be
        // empty.
        return listado;
    }

	/**
	 * Chooses the source from UtilsApp.isVersionDemo(): the bundled resource when true, the server
	 * query when false. Callers must handle a null result, which the server branch returns when
	 * there is no reply.
	 */
	public static ArrayList<ArticuloFormato> readArticulosFormatosXML(int idArticulo) {
        if(UtilsApp.isVersionDemo())
            return readArticulosFormatosXML_Demo(idArticulo);
        else
            return readArticulosFormatosXML_Final(idArticulo);
    }

	/**
	 * Scans the compiled resource R.xml.articulos_formatos and returns only the entries whose
	 * article id equals idArticulo, in resource order. An empty list means the resource has no
	 * format for that article.
	 */
	public static ArrayList<ArticuloFormato> readArticulosFormatosXML_Demo(int idArticulo) {

        ArrayList<ArticuloFormato> listado = null;
        ArticuloFormato item = null;
        XmlResourceParser parser = null;
        int eventType = XmlPullParser.START_DOCUMENT;
        try {
            // getXml returns an XmlResourceParser over the compiled resource, so no input stream
            // or encoding is set up here. The parser is released by close() after the loop.
            parser = ctx.getResources().getXml(R.xml.articulos_formatos);
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Same event loop as the string parser, here driven by the resource parser.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    listado = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals(XML_FORMATO_TAG)) {

						/** Obtenemos los datos de los atributos **/
						String idArticulo1 = parser.getAttributeValue(null, XML_ID_ARTICULO);
                        // An object is created for every N1 element so that its article id can be
                        // compared. Objects that do not match keep only that id and are discarded.
                        item = new ArticuloFormato(idArticulo1);
                        // Example: with idArticulo 7 and entries whose IA attributes are 3, 7 and
                        // 7, only the second and third are filled in, and both end up in the list.
                        if(item.getIdArticulo() == idArticulo) {
                            /** Establezco el formato de venta **/
                            String idFormatoVenta = parser.getAttributeValue(null, XML_ID_FORMATO_VENTA);
                            item.setIdFormatoVenta(idFormatoVenta);
                            /** Seteo el nombre del formato de este artículo **/
                            String nombreFormatoVenta = parser.getAttributeValue(null, XML_NOMBRE_FORMATO_VENTA);
                            item.setNombreFormatoVenta(UtilsGlop.capitalizamosString(nombreFormatoVenta.toLowerCase()));
                            /** DEBEMOS CARGAR EN NUESTRO ITEM EL RESTO DE DATOS DEL FORMATO **/
                            /** ¿Es combinado? **/
                            String esCombinado = parser.getAttributeValue(null, XML_COMBINADO);
                            item.setEsCombinado(esCombinado);
                            /** ¿Es secundario? **/
                            String esSecundario = parser.getAttributeValue(null, XML_SECUNDARIO);
                            item.setEsSecundario(esSecundario);
                            /** Suplemento por utilizar este formato. **/
                            String suplemento = parser.getAttributeValue(null, XML_SUPLEMENTO);
                            item.setSuplemento(UtilsGlop.stringToFloat(suplemento));
                            /** Tipo combinado (byte para más información ) **/
                            String tipoCombinado = parser.getAttributeValue(null, XML_TIPO_COMBINADO);
                            item.setTipoCombinado(tipoCombinado);
                            /** id grupo venta asociado **/
                            String idGrupoVentaAsociado = parser.getAttributeValue(null, XML_ID_GRUPO_VENTA_ASOCIADO);
                            item.setIdGrupoVentaAsociado(idGrupoVentaAsociado);

                            // Cargamos las tarifas del formato
                            item.addTarifa(1, parser.getAttributeValue(null, XML_TARIFA1));
                            // Only T1 to T15 are read here. The size, colour, complementary
                            // description, SPM, TMS and barcode attributes are not read, so demo
                            // entries leave those fields at whatever ArticuloFormato holds by
                            // default.
                            item.addTarifa(2, parser.getAttributeValue(null, XML_TARIFA2));
                            item.addTarifa(3, parser.getAttributeValue(null, XML_TARIFA3));
                            item.addTarifa(4, parser.getAttributeValue(null, XML_TARIFA4));
                            item.addTarifa(5, parser.getAttributeValue(null, XML_TARIFA5));
                            item.addTarifa(6, parser.getAttributeValue(null, XML_TARIFA6));
                            item.addTarifa(7, parser.getAttributeValue(null, XML_TARIFA7));
                            item.addTarifa(8, parser.getAttributeValue(null, XML_TARIFA8));
                            item.addTarifa(9, parser.getAttributeValue(null, XML_TARIFA9));
                            item.addTarifa(10, parser.getAttributeValue(null, XML_TARIFA10));
                            item.addTarifa(11, parser.getAttributeValue(null, XML_TARIFA11));
                            item.addTarifa(12, parser.getAttributeValue(null, XML_TARIFA12));
                            item.addTarifa(13, parser.getAttributeValue(null, XML_TARIFA13));
                            item.addTarifa(14, parser.getAttributeValue(null, XML_TARIFA14));
                            item.addTarifa(15, parser.getAttributeValue(null, XML_TARIFA15));
                            /** ¿Debemos activar los comentarios de este artículo en el método? **/
                            String activarComentarios = parser.getAttributeValue(null, XML_ACTIVAR_COMENTARIOS);
                            item.setActivarComentarios(activarComentarios);
                            /** ¿Debemos activar los artículos extra de este artículo? **/
                            String activarArticulosExtra = parser.getAttributeValue(null, XML_ACTIVAR_ARTICULOS_EXTRAS);
                            item.setActivarArticulosExtra(activarArticulosExtra);
                            /** ¿ES UN ARTÍCULO MENÚ??? **/
                            String esMenu = parser.getAttributeValue(null, XML_ES_MENU);
                            item.setEsMenu(esMenu);
                            /** IDENTIFICADOR GRUPO COCINA **/
                            String idGrupoCocina = parser.getAttributeValue(null, XML_ID_GRUPO_COCINA);
                            item.setIdGrupoCocina(idGrupoCocina);
                            /** PREGUNTAR CANTIDAD O NO **/
                            String preguntaCantidad = parser.getAttributeValue(null, XML_PREGUNTAR_CANTIDAD);
                            item.setPreguntaCantidad(preguntaCantidad);
                            /** PREGUNTAR DESCRIPCIÓN O NO **/
                            String preguntaDescripcion = parser.getAttributeValue(null, XML_PREGUNTAR_DESCRIPCION);
                            item.setPreguntaDescripcion(preguntaDescripcion);
                            /** PREGUNTAR PRECIO O NO **/
                            String preguntaPrecio = parser.getAttributeValue(null, XML_PREGUNTAR_PRECIO);
                            item.setPreguntaPrecio(preguntaPrecio);
                            /** DECIDIR SI SUMAMOS O NO EL PRECIO DE LOS ARTÍCULOS EXTRAS AL AÑADIDO**/
                            String sumaArticulosExtra = parser.getAttributeValue(null, XML_SUMA_PRECIO_ART_EXTRA);
                            item.setSumaArticulosExtra(sumaArticulosExtra);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equals(XML_FORMATO_TAG)) {
                        // The id test is repeated because item still refers to the object built at
                        // the last N1 start tag, which may belong to another article.
                        if (item != null && item.getIdArticulo() == idArticulo) {
                            listado.add(item);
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
        // Releases the resource parser once END_DOCUMENT is reached.
        parser.close();

        return listado;
	}

    /**
     * Asks the server for the formats of one article and parses the reply with
     * convertStringToArticulosFormato. A null or empty reply counts as a failed connection and
     * gives null. Callers must therefore tell null (no answer) apart from an empty list (an answer
     * without N1 entries).
     */
    public static ArrayList<ArticuloFormato> readArticulosFormatosXML_Final(int idArticuloSeleccionado) {

        // The response is raw XML text. This method does not filter it further by article, so the
        // entries returned are whatever the query sent back.
        String respuesta = UtilsConsultasGlop.ordenGlop_ArticulosFormatosByIdArticulo(idArticuloSeleccionado);
        // Logged at error level on every call, success or not, and includes the full response
        // text.
        Log.e("XMLarticulosFormatos","Estamos dentro. readArticulosFormatosXML() \u00b7\u00b7 idArticulo: "+idArticuloSeleccionado+""+"RESPUESTA: "+respuesta);
        // Example: a reply of null or "" makes conexionExito false, and the method returns null
        // without parsing.
        boolean conexionExito = respuesta != null && !respuesta.equals("");
        ArrayList<ArticuloFormato> listadoArticulos = null;
        // SI LA CONEXIÓN ES CORRECTA Y LA RESPUESTA NO ES NULA O VÁCIA, LO CONVERTIMOS
        if(conexionExito) {
            Log.e("XMLarticulosFormatos","Conexi\u00f3n con \u00e9xito.");
            // Parsing errors inside convertStringToArticulosFormato do not reach this method; they
            // only shorten the returned list.
            listadoArticulos = convertStringToArticulosFormato(respuesta);
        }
        // SINO, ESTARÁ A NULL, Y EL PROCESO EJECUTANTE LO TENDRÁ QUE PROCESAR COMO CONVENGA
        else {
            Log.e("XMLarticulosFormatos","Conexi\u00f3n sin \u00e9xito.");
        }

        // Null when there was no usable reply; otherwise the list produced by the parser.
        return listadoArticulos;
    }

	/** MÉTODO ANTERIOR PARA VERSIÓN FINAL: LEE LOS FORMATOS DESDE EL FICHERO XML LOCAL. **/
	
	public static ArrayList<ArticuloFormato> readArticulosFormatosXML_Viejo(int idArticulo) {

        // Reads the formats of one article from the XML file at Path and keeps only the entries
        // whose article id matches. Returns null if the file cannot be opened; otherwise a list
        // that may be empty, or partial after a read error.
        File f;
        FileInputStream in = null;
        // Path was fixed when the class loaded; a missing file surfaces as the
        // FileNotFoundException below.
        f = new File(Path);
        try {
            in = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning here avoids building a parser with no input. No stream is open yet, so
            // nothing needs closing.
            return null;
        }
        ArrayList<ArticuloFormato> listado = null;
        ArticuloFormato item = null;
        XmlPullParserFactory pullParserFactory;
        int eventType = XmlPullParser.START_DOCUMENT;
        XmlPullParser parser = null;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();

            // A null encoding lets the parser detect it from the file's XML declaration or its
            // bytes.
            parser.setInput(in, null);
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // The finally block closes the file stream whether the loop ends normally or through a
        // runtime exception thrown while reading attributes.
        try {
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    listado = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals(XML_FORMATO_TAG)) {

                        /** Obtenemos los datos de los atributos **/
                        String idArticulo1 = parser.getAttributeValue(null, XML_ID_ARTICULO);
                        item = new ArticuloFormato(idArticulo1);
                        // Same selection rule as the demo reader: non-matching entries are built
                        // only to read their id, and are never filled or added.
                        if(item.getIdArticulo() == idArticulo) {
                            /** Establezco el formato de venta **/
                            String idFormatoVenta = parser.getAttributeValue(null, XML_ID_FORMATO_VENTA);
                            item.setIdFormatoVenta(idFormatoVenta);
                            /** Seteo el nombre del formato de este artículo **/
                            String nombreFormatoVenta = parser.getAttributeValue(null, XML_NOMBRE_FORMATO_VENTA);
                            item.setNombreFormatoVenta(UtilsGlop.capitalizamosString(nombreFormatoVenta.toLowerCase()));
                            /** DEBEMOS CARGAR EN NUESTRO ITEM EL RESTO DE DATOS DEL FORMATO **/
                            /** ¿Es combinado? **/
                            String esCombinado = parser.getAttributeValue(null, XML_COMBINADO);
                            item.setEsCombinado(esCombinado);
                            /** ¿Es secundario? **/
                            String esSecundario = parser.getAttributeValue(null, XML_SECUNDARIO);
                            item.setEsSecundario(esSecundario);
                            /** Suplemento por utilizar este formato. **/
                            String suplemento = parser.getAttributeValue(null, XML_SUPLEMENTO);
                            item.setSuplemento(UtilsGlop.stringToFloat(suplemento));
                            /** Tipo combinado (byte para más información ) **/
                            String tipoCombinado = parser.getAttributeValue(null, XML_TIPO_COMBINADO);
                            item.setTipoCombinado(tipoCombinado);
                            /** id grupo venta asociado **/
                            String idGrupoVentaAsociado = parser.getAttributeValue(null, XML_ID_GRUPO_VENTA_ASOCIADO);
                            item.setIdGrupoVentaAsociado(idGrupoVentaAsociado);

                            // Cargamos las tarifas del formato
                            item.addTarifa(1, parser.getAttributeValue(null, XML_TARIFA1));
                            item.addTarifa(2, parser.getAttributeValue(null, XML_TARIFA2));
                            item.addTarifa(3, parser.getAttributeValue(null, XML_TARIFA3));
                            item.addTarifa(4, parser.getAttributeValue(null, XML_TARIFA4));
                            item.addTarifa(5, parser.getAttributeValue(null, XML_TARIFA5));
                            item.addTarifa(6, parser.getAttributeValue(null, XML_TARIFA6));
                            item.addTarifa(7, parser.getAttributeValue(null, XML_TARIFA7));
                            item.addTarifa(8, parser.getAttributeValue(null, XML_TARIFA8));
                            item.addTarifa(9, parser.getAttributeValue(null, XML_TARIFA9));
                            item.addTarifa(10, parser.getAttributeValue(null, XML_TARIFA10));
                            item.addTarifa(11, parser.getAttributeValue(null, XML_TARIFA11));
                            item.addTarifa(12, parser.getAttributeValue(null, XML_TARIFA12));
                            item.addTarifa(13, parser.getAttributeValue(null, XML_TARIFA13));
                            item.addTarifa(14, parser.getAttributeValue(null, XML_TARIFA14));
                            item.addTarifa(15, parser.getAttributeValue(null, XML_TARIFA15));
                            /** ¿Debemos activar los comentarios de este artículo en el método? **/
                            String activarComentarios = parser.getAttributeValue(null, XML_ACTIVAR_COMENTARIOS);
                            item.setActivarComentarios(activarComentarios);
                            /** ¿Debemos activar los artículos extra de este artículo? **/
                            String activarArticulosExtra = parser.getAttributeValue(null, XML_ACTIVAR_ARTICULOS_EXTRAS);
                            item.setActivarArticulosExtra(activarArticulosExtra);
                            /** ¿ES UN ARTÍCULO MENÚ??? **/
                            String esMenu = parser.getAttributeValue(null, XML_ES_MENU);
                            item.setEsMenu(esMenu);
                            /** ¿PRECIO MENÚ A CALCULAR? **/
                            String precioMenuAcalcular = parser.getAttributeValue(null, XML_PRECIO_MENU_CALCULAR);
                            item.setSumaPrecioMenu(precioMenuAcalcular);
                            /** IDENTIFICADOR GRUPO COCINA **/
                            String idGrupoCocina = parser.getAttributeValue(null, XML_ID_GRUPO_COCINA);
                            item.setIdGrupoCocina(idGrupoCocina);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equals(XML_FORMATO_TAG)) {
                        if (item != null && item.getIdArticulo() == idArticulo) {
                            listado.add(item);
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
            // Runs after the loop or on an exception. The stream is non-null here because a failed
            // open has already returned.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A list only if START_DOCUMENT was seen.
        return listado;
	}

	/**
	 *  MÉTODO AUXILIAR PARA OBTENER EL LISTADO DE LOS FORMATOS Y NOS DEVOLVERÁ UN ARRAYLIST CON TEXTOS CON TODAS LAS DESCRIPCIONES DE LOS FORMATOS
	 *  SI LE PASAN LA LISTA O SI PASA NULL Y LA LEE.
	 *  CON ESTO, PODEMOS AHORRAR LECTURAS EN LOS CASOS MÁS CONCRETOS, QUE SÓLO SEA NESCESARIO LA LECTURA.
	 */
	
	public static ArrayList<String> getDescripcionFormatosArticulos(ArrayList<ArticuloFormato> formatos, int idArticulo) {
        // Returns the display names of the formats in list order. When formatos is null, the
        // formats for idArticulo are read through readArticulosFormatosXML; idArticulo is used
        // only in that branch.
        ArrayList<String> listado = new ArrayList<>();
        Iterator<ArticuloFormato> formatos_ = null;
        if(formatos == null) {
            ArrayList<ArticuloFormato> leidos = readArticulosFormatosXML(idArticulo);
            // A null from readArticulosFormatosXML, such as a server call with no reply, becomes
            // an empty list here, so callers can iterate without a null check.
            if(leidos == null) return listado;
            formatos_ = leidos.iterator();
        }
        else formatos_ = formatos.iterator();
        while(formatos_.hasNext()) listado.add(formatos_.next().getNombreFormatoVenta());

        // Example: two formats whose getNombreFormatoVenta values are Caña and Jarra yield a
        // two-element list, Caña then Jarra. Duplicate names are kept.
        return listado;
	}

    /**
     *  MÉTODO PARA OBTENER EL FORMATO MEDIANTE SU ID_FORMATO.
     */

    public static ArticuloFormato getFormatoByIdFormato(ArrayList<ArticuloFormato> listadoFormato, int idFormato) {
        // Linear scan returning the first format whose sale-format id equals idFormato, or null if
        // none matches. listadoFormato must not be null, since the for-each would throw.
        ArticuloFormato articulo = null;
        for(ArticuloFormato formato_: listadoFormato) if(idFormato == formato_.getIdFormatoVenta()) {
            articulo = formato_;
            break;
        }
        /** Devuelvo el artículo **/
        return articulo;
    }

    /**
     *  MÉTODO PARA OBTENER EL PRIMER FORMATO RELACIONADO CON UN ARTÍCULO.
     */

    public static ArticuloFormato getFormatoByIdArticulo(ArrayList<ArticuloFormato> listadoFormato, int idArticulo) {
        // Returns the first entry whose article id equals idArticulo, or null if none does.
        // Example: for entries with article ids 4, 9 and 9 and idArticulo 9, the second entry is
        // returned and the third is never examined.
        ArticuloFormato articulo = null;
        for(ArticuloFormato formato_: listadoFormato) if(idArticulo == formato_.getIdArticulo()) {
            articulo = formato_;
            break;
        }
        /** Devuelvo el artículo **/
        return articulo;
    }

    /**
     *  MÉTODO PARA BUSCAR NUESTRO FORMATO MEDIANTE EL NOMBRE O DESCRIPCIÓN
     */

    public static ArticuloFormato getFormatoByDescripcion(ArrayList<ArticuloFormato> listadoFormato, String nombreFormato) {
        // Exact, case-sensitive match against getNombreFormatoVenta. Names set during parsing were
        // lower-cased and passed through capitalizamosString, so the search text must be in that
        // same form. A null nombreFormato throws on equals, while a null stored name simply fails
        // to match.
        ArticuloFormato articulo = null;
        for(ArticuloFormato formato_: listadoFormato) if(nombreFormato.equals(formato_.getNombreFormatoVenta())) {
            articulo = formato_;
            break;
        }
        /** Devuelvo el artículo **/
        return articulo;
    }
}

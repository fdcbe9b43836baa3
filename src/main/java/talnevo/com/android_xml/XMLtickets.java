/*
 * Converts a ticket, with its lines and the menu articles, details, comments and extras under each
 * line, to and from a compact XML text built from short element and attribute names.
 * convertStringToTicket walks the text with a pull parser. It builds the ticket from the T element
 * and a line object from each TL element, attaches child objects to the current line as their
 * closing tags arrive, and adds the line to the ticket when its AI element closes.
 * writeTicketXMLtoString goes the other way: it writes the header, reorders the lines so menus and
 * menu extras come last, skips existing unchanged lines, and writes each remaining line with its
 * child sections. getCorrectPath builds the storage folder for each of three ticket categories.
 */
package talnevo.com.android_xml;

import android.util.Log;
import android.util.Xml;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static members and no instance state, so every call works only from its arguments,
 * the shared name fields below and the application preferences and demo flag it reads.
 */
public class XMLtickets {


    /**
     * Etiquetas y atributos XML de los tickets.
     */
    static String UND_ORIGINAL = "UO";
    /**
     * Element names: AI wraps one line, and MI, DI, CI and XI each produce one menu article,
     * detail, comment or line extra object when parsed. TI is the root the writer opens first, C
     * wraps the T header, and TL, TM, TD, TC and TX hold a line's attributes and its four child
     * lists.
     */
    static String XML_COMENTARIO_INDIVIDUAL_TAG = "CI";
    static String XML_DETALLE_INDIVIDUAL_TAG = "DI";
    static String XML_ART_EXTRA_INDIVIDUAL_TAG = "XI";
    static String XML_ARTICULO_MENU_INDIVIDUAL_TAG = "MI";
    static String XML_ARTICULO_INDIVIDUAL_TAG = "AI";
    static String XML_TICKET_TAG = "TI";
    static String XML_CABECERA_TAG = "C";
    static String XML_TB_TICKETS_TAG = "T";
    static String XML_TB_TICKETS_LIN_TAG = "TL";
    static String XML_TB_TICKETS_LIN_COMENTARIOS_TAG = "TC";
    static String XML_TB_TICKETS_LIN_MENU_TAG = "TM";
    static String XML_TB_TICKETS_LIN_DETALLES_TAG = "TD";
    static String XML_TB_TICKETS_LIN_ART_EXTRA_TAG = "TX";
    /**
     * U carries the current units; the UO name declared above carries the original units, which
     * the writer replaces with U when no positive original count is stored.
     */
    static String UNIDADES = "U";
    static String PRECIO = "P";
    /**
     * PL holds the parent line id as text; the parser treats an empty value or the text "null" as
     * no parent, and the writer sends "0" and null as an empty value.
     */
    static String PARENT_LIN = "PL";
    static String INSTALACION_ORIGEN = "IO";
    static String IMPRESO_COCINA = "IC";
    static String IMPORTE_UD = "IU";
    static String IMPORTE_BASE = "IB";
    /**
     * The writer sends "1" in PM when a line's amount was changed, and that same test decides
     * whether an existing line may be skipped.
     */
    static String IMPORTE_MODIFICADO = "PM";
    static String ID_LIN_TICKET = "IL";
    static String ID_LIN_TICKET_ORIGINAL = "ILO";
    static String ID_LIN_TICKET_DET = "ID";
    static String ID_GRUPO_COCINA = "IG";
    static String ID_FORMATO = "IF";
    static String ID_EMPLEADO = "IE";
    static String ID_CLIENTE = "CL";
    static String ID_CAMARERO_COBRO = "CC";
    static String ID_ARTICULO = "IA";
    static String ID_ARTICULO_FORMATO = "AF";
    static String ID_MESA = "IM";
    static String ID_SALON = "SS";
    static String ID_TICKET = "IT";
    /**
     * Besides the single group of a comment element, G is also the prefix of the numbered menu
     * attributes G1 to G10.
     */
    static String GRUPO = "G";
    static String FECHA = "F";
    static String DESCRIPCION = "D";
    static String CANTIDAD = "CA";
    /**
     * C is also the element name of the header, but one is an element name and the other an
     * attribute name, so they never clash; C is also the prefix of the numbered menu comments C1
     * to C10.
     */
    static String COMENTARIO = "C";
    static String IMPORTE = "I";
    static String COMENSALES = "CO";
    static String DESCRIPCION_COCINA = "DC";
    static String ESTADO = "E";
    static String PAGO_APRCIAL_IMPORTE = "PPI";
    static String IMPRIMELINEAPEDIDO = "ILP";
    static String IMPRIMEARTICULOPORTICKET = "AT";
    static String FECHAMODIFICACION = "UM";
    /**
     * Written into the header by the writer but never read back by the parser, as also holds for
     * ALI, ILP, AT and UM.
     */
    static String XML_DTO = "AD";

    /**
     * Starts and ends with a slash, so it is joined directly after the card path in
     * getCorrectPath.
     */
    static String SDticketsXML = "/aaPruebas/xml/";
    static String TICKETS_ABIERTOS = "TICKETS_ABIERTOS";
    static String TICKETS_MODIFICADOS = "TICKETS_MODIFICADOS";
    static String TICKETS_NUEVOS = "TICKETS_NUEVOS";
    /**
     * Copied from UtilsGlop once, when this class is first initialised; a later change to
     * UtilsGlop.SDcardPath is not seen here.
     */
    static String SDcardPath = UtilsGlop.SDcardPath;


    /***** DEVUELVE EL PATH CORRECTO DONDE SE DEBERAN GUARDAR LOS TICKETS*****/
    public static String getCorrectPath(String tipoTicket) {
        // tipoTicket must not be null, since equals is called on it; any value other than the two
        // named categories falls through to the new tickets folder.
        if (tipoTicket.equals(TICKETS_ABIERTOS)) {
            return SDcardPath + SDticketsXML + TICKETS_ABIERTOS + "/";
        } else if (tipoTicket.equals(TICKETS_MODIFICADOS)) {
            // SDticketsXML already ends with a slash, so the result reads, for example, card path
            // + "/aaPruebas/xml//ORDENES/TICKETS_MODIFICADOS/".
            return SDcardPath + SDticketsXML + "/ORDENES/" + TICKETS_MODIFICADOS + "/";
        } else {
            return SDcardPath + SDticketsXML + "/ORDENES/" + TICKETS_NUEVOS + "/";
        }
    }


    /**
     * Parses one ticket document and returns the ticket built from it. Most null dereferences are
     * logged and skip only the rest of the current element. Integer.parseInt, however, throws
     * NumberFormatException for a missing or non-numeric attribute, and substring throws for a
     * short description; no catch here takes either exception, so both leave the method.
     */
    public static TB_Ticket convertStringToTicket(String XMLTicket) {

        InputStream XML = null;

        try {
            // XMLTicket must not be null; UTF-8 is a charset every Java platform provides, so the
            // text is always turned into a byte stream here.
            XML = new ByteArrayInputStream(XMLTicket.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {

            e1.printStackTrace();
        }

        TB_Ticket res = null;
        TB_Ticket_Lin lin = null;

        XmlPullParser xmlParser = null;
        TB_Ticket_Lin_Menu menu = null;
        TB_Ticket_Lin_Detalle detalle = null;
        TB_Ticket_Lin_Comentario comentario = null;
        TB_Ticket_Lin_Art_Extra aExtra = null;
        String name;
        int event = 0;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            xmlParser = factory.newPullParser();

            // A null encoding lets the pull parser take the encoding from the XML declaration or
            // use its own default.
            xmlParser.setInput(XML, null);

            // If setup fails, event keeps its initial 0, which is the value of START_DOCUMENT, so
            // the loop still starts as if a document had begun.
            event = xmlParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        // Each pass handles exactly one parser event and then advances at the bottom of the loop;
        // the ticket, the current line and the last menu, detail, comment and extra objects
        // persist between passes.
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    try {
                        // Gives the result a ticket even if no T element follows, so the return
                        // value is not null once parsing starts.
                        res = new TB_Ticket();
                    } catch (NullPointerException npe) {
                        Log.d("XMLTickets", "NullPointerException");
                        npe.printStackTrace();
                    }
                    break;
                case XmlPullParser.START_TAG:
                    try {
                        name = xmlParser.getName();
                        /*<T> cabecera del ticket*/
                        if (name.equals(XML_TB_TICKETS_TAG)) {
                            try {
                                // Replaces any ticket built so far, including lines already added
                                // to it, so the T header must come before every AI element, as the
                                // writer emits it.
                                res = new TB_Ticket();
                            } catch (NullPointerException npe) {
                                Log.d("XMLTickets", "NullPointerException");
                                npe.printStackTrace();

                            }

                            // CO is required; a missing or non-numeric value throws
                            // NumberFormatException out of the whole method, and the same holds
                            // for CC and IT below.
                            res.setComensales(Integer.parseInt(xmlParser.getAttributeValue(null, COMENSALES)));
                            try {
                                // PPI is optional and may use a decimal comma: "12,50" becomes
                                // "12.50" and then 12.5; if it is absent, the inner catch swallows
                                // the error and the ticket keeps its default.
                                String string = xmlParser.getAttributeValue(null, PAGO_APRCIAL_IMPORTE);
                                if (string.contains(","))
                                    string = string.replace(",",".");
                                Double doubleValor = Double.valueOf(string);
                                res.setImportePagoParcial(doubleValor);

                            } catch (Exception e) {
                            }
                            try{
                                // The terminal id attribute ITC is optional; a missing or
                                // non-numeric value is ignored.
                                res.setIdTerminal(Integer.valueOf(xmlParser.getAttributeValue(null, "ITC")));
                            }catch(Exception ex){

                            }
                            // F is parsed with UtilsGlop.stringFormatToCalendar, the reading
                            // counterpart of the calendarToStringFormat call the writer uses for
                            // the same attribute.
                            res.setFecha(UtilsGlop.stringFormatToCalendar(xmlParser.getAttributeValue(null, FECHA)));
                            res.setIdCamareroCobro(Integer.parseInt(xmlParser.getAttributeValue(null, ID_CAMARERO_COBRO)));
                            // The client id stays text; the writer sends it back with
                            // getIdCliente()+"".
                            res.setIdCliente(xmlParser.getAttributeValue(null, ID_CLIENTE));
                            try {
                                // IM and SS are optional; a missing or non-numeric table or room
                                // id becomes 0.
                                res.setIdMesa(Integer.parseInt(xmlParser.getAttributeValue(null, ID_MESA)));
                            } catch (Exception e) {
                                res.setIdMesa(0);
                            }
                            try {
                                res.setIdSalon(Integer.parseInt(xmlParser.getAttributeValue(null, ID_SALON)));
                            } catch (Exception e) {
                                res.setIdSalon(0);
                            }
                            res.setIdTicket(Integer.parseInt(xmlParser.getAttributeValue(null, ID_TICKET)));
                            res.setInstalacionOrigen(xmlParser.getAttributeValue(null, INSTALACION_ORIGEN));
                            String stringJust = xmlParser.getAttributeValue(null,"JIMP");
                            // Only the exact value "1" gives true; if JIMP is absent, equals
                            // throws, and the outer catch logs it, and the ticket keeps every
                            // field set above.
                            res.setJustiImpreso(stringJust.equals("1") ? true : false);
                        /*TAG DE LINEA*/
                        } else if (name.equals(XML_TB_TICKETS_LIN_TAG)) {
                            // A new line object starts for each TL; every MI, DI, CI and XI that
                            // follows attaches to this most recent line until the next TL.
                            lin = new TB_Ticket_Lin();
                            // D and DC are lowercased and then passed through
                            // UtilsGlop.capitalizamosString; the writer sends both uppercased.
                            lin.setDescripcion(UtilsGlop
                                    .capitalizamosString(xmlParser
                                            .getAttributeValue(null, DESCRIPCION)
                                            .toLowerCase()));
                            lin.setDescripcionCocina(UtilsGlop
                                    .capitalizamosString(xmlParser
                                            .getAttributeValue(null, DESCRIPCION_COCINA)
                                            .toLowerCase()));
                            // IMPIVA, PORCIVA and BIMPONIBLE must all be present, because the
                            // comma replacement runs outside the inner try. A missing one makes
                            // replace throw, and the outer catch then leaves every later field of
                            // this line unset. The inner try only covers parsing, for example
                            // "21,00" to "21.00" to 21.0.
                            String impIva = xmlParser.getAttributeValue(null, "IMPIVA");
                            String porcIva = xmlParser.getAttributeValue(null, "PORCIVA");
                            String bImponible = xmlParser.getAttributeValue(null, "BIMPONIBLE");
                            impIva = impIva.replace(',', '.');
                            porcIva = porcIva.replace(',', '.');
                            bImponible = bImponible.replace(',', '.');
                            try {
                                lin.setImporteIva(Double.parseDouble(impIva));
                                lin.setPorcentajeIva(Double.parseDouble(porcIva));
                                lin.setBaseImponible(Double.parseDouble(bImponible));
                            } catch (Exception e) {
                            }
                            try {
                                // NUG is optional; an empty value is stored as "0" and a missing
                                // one is skipped.
                                String nug = xmlParser.getAttributeValue(null, "NUG");
                                if (nug.isEmpty())
                                    nug = "0";
                                lin.setNoGComanda(nug);
                            } catch (Exception e) {
                            }
                            String idArticulo = xmlParser.getAttributeValue(null, ID_ARTICULO);
                            // An empty IA gives article id -1, and an empty IF below gives format
                            // 0; IE has no such default and must be numeric.
                            if (idArticulo.equals(""))
                                idArticulo = "-1";
                            lin.setIdArticulo(Integer.parseInt(idArticulo));
                            lin.setIdEmpleado(Integer.parseInt(xmlParser
                                    .getAttributeValue(null, ID_EMPLEADO)));
                            String idFormato = xmlParser.getAttributeValue(null, ID_FORMATO);
                            if (idFormato.equals(""))
                                idFormato = "0";
                            lin.setIdFormato(Integer.parseInt(idFormato));
                            lin.setIdGrupoCocina(xmlParser
                                    .getAttributeValue(null, ID_GRUPO_COCINA));
                            lin.setIdLinTicket(Integer.parseInt(xmlParser
                                    .getAttributeValue(null, ID_LIN_TICKET)));
                            // Both ids come from IL, so the original line id always starts equal
                            // to the current one; the ILO attribute the writer sends is not read.
                            lin.setIdLinTicketOriginal(Integer.parseInt(xmlParser
                                    .getAttributeValue(null, ID_LIN_TICKET)));
                            lin.setImporteUd(UtilsGlop.stringToFloat(xmlParser
                                    .getAttributeValue(null, IMPORTE_UD)));
                            // The previous amount is seeded from the same IU value, so it starts
                            // equal to the unit amount.
                            lin.setImporteAnterior(UtilsGlop.stringToFloat(xmlParser
                                    .getAttributeValue(null, IMPORTE_UD)));
                            String importeBase = xmlParser.getAttributeValue(null, IMPORTE_BASE);
                            // An empty IB is treated as "0" before conversion; the log call below
                            // still prints the raw value.
                            if (importeBase.equals(""))
                                importeBase = "0";
                            lin.setImporteBase(UtilsGlop.stringToFloat(importeBase));
                            Log.d("DECUENTO", xmlParser.getAttributeValue(null, IMPORTE_BASE));
                            // con ambas preferencias activas la linea se marca como impresa en cocina
                            if (UtilsGlop.prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Activar")
                                    && UtilsGlop.prefs.getString("impLineasSeleccionadas", "Desactivar").equals("Activar")) {
                                // Both preferences default to "Desactivar" when unset, so they
                                // count as on only when each holds exactly "Activar"; otherwise IC
                                // is copied as received.
                                lin.setImpresionCocina("1");
                            } else {
                                lin.setImpresionCocina(xmlParser
                                        .getAttributeValue(null, IMPRESO_COCINA));
                            }
                            lin.setInstalacionOrigen(xmlParser
                                    .getAttributeValue(null, INSTALACION_ORIGEN));
                            // PL must be present, even if empty, because closing the AI element
                            // calls equals on it; a null parent makes that call throw, the catch
                            // there logs it, and the line is never added.
                            lin.setIdParentLin(xmlParser
                                    .getAttributeValue(null, PARENT_LIN));
                            lin.setUnidades(UtilsGlop.stringToFloat(xmlParser
                                    .getAttributeValue(null, UNIDADES)));
                            lin.setEstado(xmlParser
                                    .getAttributeValue(null, ESTADO));
                            // Outside the demo version, UO is read as a float and truncated, so
                            // "2.0" gives 2 and "1.5" gives 1; in the demo version the original
                            // units are left at their default.
                            if(!UtilsApp.isVersionDemo()){
                                lin.setUnidadesOriginales((int) Float.parseFloat(xmlParser
                                        .getAttributeValue(null, UND_ORIGINAL)));
                            }

                        }            /*articulos de menu de la linea*/
                        else if (name.equals(XML_ARTICULO_MENU_INDIVIDUAL_TAG)) {
                            // A new menu article object is made for each MI and attached to the
                            // current line when MI closes; it also stays current for any EAM
                            // elements nested inside it.
                            menu = new TB_Ticket_Lin_Menu();
                            try {
                                // substring(4) removes the four characters the writer puts in
                                // front; "(M) PAELLA" becomes "paella" before capitalisation. A D
                                // or DC value shorter than four characters throws an exception
                                // that no catch here handles.
                                menu.setDescripcion(UtilsGlop
                                        .capitalizamosString(xmlParser
                                                .getAttributeValue(null, DESCRIPCION).substring(4)
                                                .toLowerCase()));//Los 4 primeros corresponderan a la leyenda "(M) "

                                // In the demo version the kitchen description and the ten numbered
                                // comments are not read.
                                if(!UtilsApp.isVersionDemo()) {
                                    menu.setDescripcionCocina(UtilsGlop
                                            .capitalizamosString(xmlParser
                                                    .getAttributeValue(null, DESCRIPCION_COCINA)
                                                    .substring(4).toLowerCase()));

                                    // Pass k reads Ck+1 and Gk+1 into the matching numbered
                                    // setters; for example, pass 2 reads C3 and G3. When the
                                    // comment is absent, both comment and group are set to "", and
                                    // when only the group is absent the group gets null.
                                    for (int comentariosCounter = 0; comentariosCounter < 10; comentariosCounter++) {
                                        try {
                                            if (comentariosCounter == 0) {
                                                if (xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)) != null) {
                                                    menu.setComentario1(xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)));
                                                    menu.setGrupo1(xmlParser.getAttributeValue(null, GRUPO + (comentariosCounter + 1)));
                                                } else {
                                                    menu.setComentario1("");
                                                    menu.setGrupo1("");
                                                }
                                            }
                                            if (comentariosCounter == 1) {
                                                if (xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)) != null) {
                                                    menu.setComentario2(xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)));
                                                    menu.setGrupo2(xmlParser.getAttributeValue(null, GRUPO + (comentariosCounter + 1)));
                                                } else {
                                                    menu.setComentario2("");
                                                    menu.setGrupo2("");
                                                }
                                            }
                                            if (comentariosCounter == 2) {
                                                if (xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)) != null) {
                                                    menu.setComentario3(xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)));
                                                    menu.setGrupo3(xmlParser.getAttributeValue(null, GRUPO + (comentariosCounter + 1)));
                                                } else {
                                                    menu.setComentario3("");
                                                    menu.setGrupo3("");
                                                }
                                            }
                                            if (comentariosCounter == 3) {
                                                if (xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)) != null) {
                                                    menu.setComentario4(xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)));
                                                    menu.setGrupo4(xmlParser.getAttributeValue(null, GRUPO + (comentariosCounter + 1)));
                                                } else {
                                                    menu.setComentario4("");
                                                    menu.setGrupo4("");
                                                }
                                            }
                                            if (comentariosCounter == 4) {
                                                if (xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)) != null) {
                                                    menu.setComentario5(xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)));
                                                    menu.setGrupo5(xmlParser.getAttributeValue(null, GRUPO + (comentariosCounter + 1)));
                                                } else {
                                                    menu.setComentario5("");
                                                    menu.setGrupo5("");
                                                }
                                            }
                                            if (comentariosCounter == 5) {
                                                if (xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)) != null) {
                                                    menu.setComentario6(xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)));
                                                    menu.setGrupo6(xmlParser.getAttributeValue(null, GRUPO + (comentariosCounter + 1)));
                                                } else {
                                                    menu.setComentario6("");
                                                    menu.setGrupo6("");
                                                }
                                            }
                                            if (comentariosCounter == 6) {
                                                if (xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)) != null) {
                                                    menu.setComentario7(xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)));
                                                    menu.setGrupo7(xmlParser.getAttributeValue(null, GRUPO + (comentariosCounter + 1)));
                                                } else {
                                                    menu.setComentario7("");
                                                    menu.setGrupo7("");
                                                }
                                            }
                                            if (comentariosCounter == 7) {
                                                if (xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)) != null) {
                                                    menu.setComentario8(xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)));
                                                    menu.setGrupo8(xmlParser.getAttributeValue(null, GRUPO + (comentariosCounter + 1)));
                                                } else {
                                                    menu.setComentario8("");
                                                    menu.setGrupo8("");
                                                }
                                            }
                                            if (comentariosCounter == 8) {
                                                if (xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)) != null) {
                                                    menu.setComentario9(xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)));
                                                    menu.setGrupo9(xmlParser.getAttributeValue(null, GRUPO + (comentariosCounter + 1)));
                                                } else {
                                                    menu.setComentario9("");
                                                    menu.setGrupo9("");
                                                }
                                            }
                                            if (comentariosCounter == 9) {
                                                if (xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)) != null) {
                                                    menu.setComentario10(xmlParser.getAttributeValue(null, COMENTARIO + (comentariosCounter + 1)));
                                                    menu.setGrupo10(xmlParser.getAttributeValue(null, GRUPO + (comentariosCounter + 1)));
                                                } else {
                                                    menu.setComentario10("");
                                                    menu.setGrupo10("");
                                                }
                                            }
                                        } catch (NullPointerException npe2) {
                                            System.out.print("DEMO\n");
                                        }
                                    }
                                }else{System.out.print("DEMO\n");}

                                // IA, IG and IL must be integers; here IG becomes a number, while
                                // the line's kitchen group is kept as text.
                                menu.setIdArticulo(Integer.parseInt(xmlParser
                                        .getAttributeValue(null, ID_ARTICULO)));
                                menu.setIdGrupoCocina(Integer.parseInt(xmlParser
                                        .getAttributeValue(null, ID_GRUPO_COCINA)));
                                // IL of a menu article holds its own line id, while its PL holds
                                // the id of the line that owns it.
                                menu.setIdLinTicketMenu(Integer.parseInt(xmlParser
                                        .getAttributeValue(null, ID_LIN_TICKET)));
                                menu.setImpresoCocina(xmlParser
                                        .getAttributeValue(null, IMPRESO_COCINA));
                                menu.setUnidades(UtilsGlop.stringToFloat(xmlParser
                                        .getAttributeValue(null, UNIDADES)));
                                menu.setEstado(xmlParser
                                        .getAttributeValue(null, ESTADO));


                            } catch (NullPointerException npe) {
                                Log.d("XMLTickets", "NullPointerException");
                                npe.printStackTrace();
                            }
                        } /*articulos EXTRA de menu de la linea */
                        else if (name.equals("EAM")) {
                            // An EAM element is handled entirely when it opens: it builds one
                            // extra and hands it to the menu object from the most recent MI. If no
                            // MI came before, that call meets a null menu and the catch logs it.
                            // The AM element that wraps EAM matches no branch and is ignored.
                            try{
                                TB_Ticket_Lin_Art_Extra EAM = new TB_Ticket_Lin_Art_Extra();
                                // CA is parsed as a float; the writer always sends "1.0".
                                EAM.setCantidad(Float.parseFloat(xmlParser.getAttributeValue( null, CANTIDAD )));
                                // The description that writeTicketXMLtoString sends already starts with "(+)".
                                String descripcionExtra = xmlParser.getAttributeValue( null, DESCRIPCION).trim();
                                // trim first makes the writer's " (+) FLAN" read as "(+) FLAN",
                                // which is kept, while a bare "FLAN" becomes "(+) FLAN".
                                EAM.setDescripcion(descripcionExtra.startsWith("(+)") ? descripcionExtra : "(+) " + descripcionExtra);
                                EAM.setIdArticulo(Integer.parseInt( xmlParser.getAttributeValue( null, ID_ARTICULO)));
                                EAM.setInstalacionOrigen(xmlParser.getAttributeValue( null, INSTALACION_ORIGEN));
                                // A decimal comma is accepted: "1,50" becomes "1.50" and then 1.5.
                                EAM.setPrecio(Float.parseFloat(xmlParser.getAttributeValue( null, PRECIO ).replace(',','.')));
                                menu.setArtExtras(EAM);
                            }catch(NullPointerException npe){
                                Log.d("XMLTickets", "NullPointerException");
                                npe.printStackTrace();
                            }
                            /*<DI> */
                        } else if (name.equals(XML_DETALLE_INDIVIDUAL_TAG)) {
                            try {
                                // A detail is attached to the current line only when its DI
                                // element closes; outside the demo version DC is read as well.
                                detalle = new TB_Ticket_Lin_Detalle();
                                detalle.setDescripcion(UtilsGlop
                                        .capitalizamosString(xmlParser
                                                .getAttributeValue(null, DESCRIPCION)
                                                .toLowerCase()));
                                if(!UtilsApp.isVersionDemo()){
                                    detalle.setDescripcionCocina(UtilsGlop
                                            .capitalizamosString(xmlParser
                                                    .getAttributeValue(null, DESCRIPCION_COCINA)
                                                    .toLowerCase()));
                                }else{System.out.print("DEMO\n");}

                                // IA, AF and ID are required integers for a detail.
                                detalle.setIdArticulo(Integer.parseInt(xmlParser
                                        .getAttributeValue(null, ID_ARTICULO)));
                                detalle.setIdArticuloFormato(Integer.parseInt(xmlParser
                                        .getAttributeValue(null, ID_ARTICULO_FORMATO)));
                                detalle.setIdLinTicketDet(Integer.parseInt(xmlParser
                                        .getAttributeValue(null, ID_LIN_TICKET_DET)));
                                detalle.setImporte(UtilsGlop.stringToFloat(xmlParser
                                        .getAttributeValue(null, IMPORTE)));
                                detalle.setInstalacionOrigen(xmlParser
                                        .getAttributeValue(null, INSTALACION_ORIGEN));
                                detalle.setUnidades(UtilsGlop.stringToFloat(xmlParser
                                        .getAttributeValue(null, UNIDADES)));


                            } catch (NullPointerException npe) {
                                Log.d("XMLTickets", "NullPointerException");
                                npe.printStackTrace();
                            }

                        /*<CI> */
                        } else if (name.equals(XML_COMENTARIO_INDIVIDUAL_TAG)) {
                            try{
                                // The comment text and its group name are lowercased and then
                                // capitalised; the object is attached to the line when CI closes.
                                comentario = new TB_Ticket_Lin_Comentario();
                                comentario.setComentario(UtilsGlop
                                        .capitalizamosString(xmlParser
                                                .getAttributeValue(null, COMENTARIO)
                                                .toLowerCase()));
                                comentario.setNombreGrupoComentario(UtilsGlop
                                        .capitalizamosString(xmlParser
                                                .getAttributeValue(null, GRUPO).toLowerCase()));
                                comentario.setInstalacionOrigen( xmlParser
                                        .getAttributeValue(null, INSTALACION_ORIGEN));
                            }catch (NullPointerException npe){
                                Log.d("XMLTickets", "NullPointerException");
                                npe.printStackTrace();
                            }
                        } /*<XI> extras de las lineas*/
                        else if (name.equals(XML_ART_EXTRA_INDIVIDUAL_TAG)) {
                            try{
                                // The extra's article id comes from IA; the CA quantity the writer
                                // sends is not read here. The extra is attached to the front of
                                // the line when XI closes.
                                aExtra = new TB_Ticket_Lin_Art_Extra();
                                aExtra.setDescripcion(UtilsGlop
                                        .capitalizamosString(xmlParser
                                                .getAttributeValue(null, DESCRIPCION)
                                                .toLowerCase()));
                                aExtra.setIdArticuloExtra(Integer.parseInt(xmlParser
                                        .getAttributeValue(null, ID_ARTICULO)));
                                aExtra.setInstalacionOrigen(xmlParser
                                        .getAttributeValue(null, INSTALACION_ORIGEN));
                                aExtra.setPrecio(UtilsGlop.stringToFloat( xmlParser
                                        .getAttributeValue(null, PRECIO)));
                            }catch (NullPointerException npe){
                                Log.d("XMLTickets", "NullPointerException");
                                npe.printStackTrace();
                            }
                        }

                        break;
                    } catch (NullPointerException npe) {
                        Log.d("XMLTickets", "NullPointerException");
                        npe.printStackTrace();

                    }


                // All data travels in attributes, so text content between elements is ignored.
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.END_TAG:
                    try {
                        name = xmlParser.getName();
                        // A line joins the ticket only when its AI wrapper closes, after all its
                        // children are attached. If add(index, line) inserts the way List.add
                        // does, plain lines A, then C, with child line B between them give [A],
                        // then [A, B], then [C, A, B]: plain lines end up in reverse order and the
                        // first child line sits at index 1.
                        if(name.equals(XML_ARTICULO_INDIVIDUAL_TAG) && lin != null){
                            // las lineas con parent line se colocan en segunda posicion
                            if(!lin.getIdParentLin().equals("") && !lin.getIdParentLin().equals("null") ){
                                res.add(1, lin);
                            }else
                            {
                                res.add(0, lin);
                            }
                        } else if (name.equals(XML_ARTICULO_MENU_INDIVIDUAL_TAG) && menu != null) {
                            // Children are attached when their own element closes, to whatever
                            // line the last TL created; lin and menu are not cleared afterwards.
                            lin.add(menu);
                        }
                        else if(name.equals(XML_DETALLE_INDIVIDUAL_TAG) && detalle != null){
                            lin.add(detalle);
                        }
                        else if (name.equals(XML_COMENTARIO_INDIVIDUAL_TAG) && comentario != null) {
                            lin.add(comentario);
                        }
                        else if (name.equals(XML_ART_EXTRA_INDIVIDUAL_TAG) && aExtra != null) {
                            // Extras go to the front of the line. The writer sends them last to
                            // first, so if this insertion works like List.add(0, x), written X3,
                            // X2, X1 reads back as [X3], then [X2, X3], then [X1, X2, X3], the
                            // original order.
                            lin.add(0, aExtra);
                        }
                    } catch (NullPointerException npe){
                        Log.d("XMLTickets", "NullPointerException");
                        npe.printStackTrace();
                    }
                    break;

                default:
                    break;
            }


            try {
                // An I/O or parse error ends the loop, and the ticket built up to that point is
                // returned.
                event = xmlParser.next();
            } catch (IOException e) {
                e.printStackTrace();
                event = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                event = XmlPullParser.END_DOCUMENT;
            }
        }

        try {
            // Closing a ByteArrayInputStream has no effect, so this only releases the reference.
            XML.close();
        } catch (IOException p_e) {
            p_e.printStackTrace();
        }
        // Gives back the ticket built so far, which may be only partly filled if an element
        // failed.
        return res;
    }


    /**
     * Writes TI holding the C header and then one AI per sent line. Each AI holds TL with the
     * line's attributes and then TM, TD, TC and TX, each always present even when empty. The
     * result is the XML text, or "" if the serializer throws one of the three caught exceptions.
     * Writing may also mutate the ticket: it sets menu extra flags and clears parent ids of "0".
     */
    public static String writeTicketXMLtoString(TB_Ticket ticket) {

        String xmlTicket = "";
        StringWriter writer = new StringWriter();
        // Uses the platform serializer from android.util.Xml, which writes into the StringWriter
        // set on the next line.
        XmlSerializer serializer = Xml.newSerializer();

        try {
            serializer.setOutput(writer);

            // Neither an encoding nor a standalone flag is passed, so the XML declaration carries
            // neither.
            serializer.startDocument(null, null);
            serializer.startTag(null,XML_TICKET_TAG);

            serializer.startTag(null,XML_CABECERA_TAG);
            serializer.startTag(null,XML_TB_TICKETS_TAG);
            // Numeric header values are turned into text with +"".
            serializer.attribute(null, COMENSALES, ticket.getComensales()+"");
            serializer.attribute(null, FECHA, UtilsGlop
                    .calendarToStringFormat(ticket.getFecha()));
            serializer.attribute(null, ID_CAMARERO_COBRO,
                    ticket.getIdCamareroCobro()+"");
            serializer.attribute(null, ID_CLIENTE,
                    ticket.getIdCliente()+"");
            serializer.attribute(null, XML_DTO,
                    ticket.getDescuento()+"");
            // The alias is passed as is, and so are IO, ILP and AT below; the parser reads IO but
            // not ALI, ILP or AT.
            serializer.attribute(null, "ALI",
                    ticket.getAlias());
            serializer.attribute(null, ID_MESA,
                    ticket.getIdMesa()+"");
            serializer.attribute(null, ID_SALON,
                    ticket.getIdSalon()+"");
            serializer.attribute(null, ID_TICKET,
                    ticket.getIdTicket()+"");
            serializer.attribute(null, INSTALACION_ORIGEN,
                    ticket.getInstalacionOrigen());
            serializer.attribute(null, IMPRIMELINEAPEDIDO,
                    ticket.getImprimeLineaPedido());
            serializer.attribute(null, IMPRIMEARTICULOPORTICKET,
                    ticket.getImprimeArticuloPorTicket());
            if(ticket.getFechaModificacion() == null){
                // With no modification date, UM gets the current moment in the format used for F.
                serializer.attribute(null, FECHAMODIFICACION,
                    UtilsGlop.calendarToStringFormat(Calendar.getInstance()));
            }else{
                // A stored modification value is already text and is written unchanged.
                serializer.attribute(null, FECHAMODIFICACION,
                        ticket.getFechaModificacion());
            }



            serializer.endTag(null,XML_TB_TICKETS_TAG);

            serializer.endTag(null,XML_CABECERA_TAG);

            TB_Ticket_Lin linea = new TB_Ticket_Lin();
            // The iterator is taken before the marking loop below; that loop only changes flags
            // and never the list's structure, so the iterator stays valid.
            Iterator<TB_Ticket_Lin> it = ticket.getTickets_lin().iterator();
            // Receives the lines in sending order: plain lines and child lines in front, and menus
            // and menu extras appended at the end.
            ArrayList<TB_Ticket_Lin> lineasMenus = new ArrayList<TB_Ticket_Lin>();

            // marca como extra de menu las lineas "(+)" cuyo parent line es una linea de menu
            for(int i=0;i<ticket.getTickets_lin().size();i++){
                // A "(+)" line is flagged when any menu line has an IL whose text equals its PL;
                // for example, PL "7" matches a menu line with id 7. The scan compares every pair
                // of lines, and it only ever sets the flag, never clears it.
                if((((TB_Ticket_Lin)ticket.getTickets_lin().get(i)).getDescripcion().contains("(+)"))){
                    for(int k=0;k<ticket.getTickets_lin().size();k++){
                        boolean esMenu=(((TB_Ticket_Lin)ticket.getTickets_lin().get(k)).isEsMenu());
                        String parentLine = ((TB_Ticket_Lin)ticket.getTickets_lin().get(i)).getIdParentLin();
                        String lineTicket = ((TB_Ticket_Lin)ticket.getTickets_lin().get(k)).getIdLinTicket()+"";
                        if(esMenu && parentLine.equals(lineTicket))
                            ((TB_Ticket_Lin)ticket.getTickets_lin().get(i)).setExtraDeMenu(true);
                    }
                }
            }

            /*ahora añadimos por orden: menus y extras de menu al final*/
            while(it.hasNext()){
                // Menus and menu extras are appended in their original order; a line with no
                // parent (null, "" or "null") goes to index 0, and a child line to index 1. For
                // example, P plain, K child, M menu and Q plain give [P], then [P, K], then [P, K,
                // M], then [Q, P, K, M].
                linea = it.next();
                if(linea.isEsMenu() || linea.isExtraDeMenu())
                    lineasMenus.add(linea);
                else
                if(linea.getIdParentLin()==null)
                    lineasMenus.add(0, linea);

                else if(!linea.getIdParentLin().equals("")
                        && !linea.getIdParentLin().equals("null")){
                        // Index 1 is used only when the list is not empty, since ArrayList.add(1,
                        // x) on an empty list throws IndexOutOfBoundsException.
                        if(lineasMenus.size() != 0)
                            lineasMenus.add(1, linea);
                        else
                            lineasMenus.add(0, linea);
                }
                else lineasMenus.add(0, linea);

            }

            it = lineasMenus.iterator();

            while(it.hasNext()){
                // A line is skipped only when all of these hold: its id is at least 0, PM is not
                // "1", its units are unchanged, it is not a menu, and its parent is null or "". So
                // lines with a negative id, menus and child lines are always sent. For example, id
                // 5, PM "0", unchanged units and no parent is skipped, while the same line with id
                // -1 is sent. For lines with an id of 0 or more, getImporteModificado must not be
                // null.
                linea = it.next();
                // se omiten las lineas ya existentes que no han cambiado
                if(linea.getIdLinTicket()>=0
                        && (!linea.getImporteModificado().equals("1")))
                    if(
                    (!linea.isUnidadesModificadas())&&
                            (!linea.isEsMenu() && (linea.getIdParentLin() == null || linea.getIdParentLin().equals("")))
                    )
                        continue;

                /*<AI>*/
                serializer.startTag(null,XML_ARTICULO_INDIVIDUAL_TAG);
                serializer.startTag(null,XML_TB_TICKETS_LIN_TAG);
                    // Descriptions are sent uppercased; the parser lowercases and capitalises them
                    // again.
                    serializer.attribute(null, DESCRIPCION, linea.getDescripcion().toUpperCase() );
                    serializer.attribute(null, DESCRIPCION_COCINA, linea.getDescripcionCocina().toUpperCase());

                    serializer.attribute(null, ID_ARTICULO, ""+linea.getIdArticulo());
                    serializer.attribute(null, ID_EMPLEADO, ""+linea.getIdEmpleado());
                if(linea.isUnidadesModificadas()){
                    // UNM tells whether the units were changed as "1" or "0"; the parser does not
                    // read it.
                    serializer.attribute(null, "UNM", "1");
                }else{
                    serializer.attribute(null, "UNM", "0");
                }

                    serializer.attribute(null, ID_FORMATO, ""+linea.getIdFormato());
                    serializer.attribute(null, ID_GRUPO_COCINA, ""+linea.getIdGrupoCocina());

                // A menu line with a positive id is sent with IL "-99" in place of its id; other
                // lines, and menus with id 0 or less, send their own id.
                if(linea.isEsMenu() && linea.getIdLinTicket()>0)
                    serializer.attribute(null, ID_LIN_TICKET, "-99");
                else
                    serializer.attribute(null, ID_LIN_TICKET, ""+linea.getIdLinTicket());

                    serializer.attribute(null, ID_LIN_TICKET_ORIGINAL, ""+linea.getIdLinTicketOriginal());
                    serializer.attribute(null, IMPORTE_MODIFICADO, linea.getImporteModificado()+"");
                    serializer.attribute(null, IMPORTE_UD, linea.getImporteUd()+"");
                    serializer.attribute(null, IMPRESO_COCINA, ""+linea.getImpresionCocina());
                    serializer.attribute(null, INSTALACION_ORIGEN, linea.getInstalacionOrigen());
                // un parent line "0" o nulo se envia vacio
                try{if(linea.getIdParentLin().equals("0")){
                    // This changes the line object itself, so the cleared parent id stays in the
                    // ticket after writing; the catch covers a null parent, which also becomes "".
                    linea.setIdParentLin("");
                }}catch(Exception e){
                    linea.setIdParentLin("");
                }

                    serializer.attribute(null, PARENT_LIN, linea.getIdParentLin()+"");
                    serializer.attribute(null, UNIDADES, ""+linea.getUnidades());
                // UO carries the original units only when they are positive; otherwise it repeats
                // the current units, so with originals 0 and units 3.0 both U and UO are "3.0".
                if(linea.getUnidadesOriginales()>0)
                    serializer.attribute(null, UND_ORIGINAL, ""+linea.getUnidadesOriginales());
                else
                    serializer.attribute(null, UND_ORIGINAL, ""+linea.getUnidades());

                    serializer.attribute(null, ESTADO, ""+linea.getEstado());

                serializer.endTag(null,XML_TB_TICKETS_LIN_TAG);

                /*<TM>*/
                serializer.startTag(null,XML_TB_TICKETS_LIN_MENU_TAG);
                // The object made here is replaced on the first pass of the loop.
                TB_Ticket_Lin_Menu menu = new TB_Ticket_Lin_Menu();
                Iterator<TB_Ticket_Lin_Menu> it2 = linea.getArticulosMenu().iterator();
                    while(it2.hasNext()){
                        menu = it2.next();
                        // A menu article is skipped only when it already has an id of 0 or more
                        // and is not marked as modified; articles with a negative id are always
                        // sent.
                        if(menu.getIdLinTicketMenu()>=0 && !menu.getModificado())
                            continue;

                        /*<MI>*/
                        serializer.startTag(null,XML_ARTICULO_MENU_INDIVIDUAL_TAG);
                        // The "(M) " prefix is exactly the four characters the parser strips with
                        // substring(4); it is added to DC too.
                        serializer.attribute(null, DESCRIPCION, "(M) "+menu.getDescripcion().toUpperCase());

                        serializer.attribute(null, DESCRIPCION_COCINA, "(M) "+menu.getDescripcionCocina().toUpperCase());
                        serializer.attribute(null, ID_ARTICULO, ""+menu.getIdArticulo());
                        serializer.attribute(null, ID_GRUPO_COCINA, ""+menu.getIdGrupoCocina());
                        serializer.attribute(null, ID_LIN_TICKET, ""+menu.getIdLinTicketMenu());
                        serializer.attribute(null, IMPRESO_COCINA, menu.getImpresionCocina());
                        serializer.attribute(null, UNIDADES, ""+menu.getUnidades());
                        // The price and format of the menu article are sent but not read back by
                        // the parser.
                        serializer.attribute(null, PRECIO, ""+menu.getPrecio());
                        serializer.attribute(null, ID_FORMATO, ""+menu.getFormato());
                        serializer.attribute(null, ESTADO, ""+menu.getEstado());

                        // PL points at the owning line's id, not at the "-99" that may have been
                        // sent as that line's IL.
                        serializer.attribute(null, PARENT_LIN, ""+linea.getIdLinTicket());

                        // comentarios C1..C10 y grupos G1..G10 del articulo de menu
                        for (int comentariosCounter = 0; comentariosCounter < 10; comentariosCounter++) {
                            try {
                                if (comentariosCounter == 0) {
                                    // Each pass writes the matching numbered comment and group;
                                    // concatenation with "" turns a null comment or group into the
                                    // text "null".
                                    serializer.attribute(null, COMENTARIO + (comentariosCounter + 1), "" + menu.getComentario1());
                                    serializer.attribute(null, GRUPO + (comentariosCounter + 1), "" + menu.getGrupo1());
                                }
                                if (comentariosCounter == 1) {
                                    serializer.attribute(null, COMENTARIO + (comentariosCounter + 1), "" + menu.getComentario2());
                                    serializer.attribute(null, GRUPO + (comentariosCounter + 1), "" + menu.getGrupo2());
                                }
                                if (comentariosCounter == 2) {
                                    serializer.attribute(null, COMENTARIO + (comentariosCounter + 1), "" + menu.getComentario3());
                                    serializer.attribute(null, GRUPO + (comentariosCounter + 1), "" + menu.getGrupo3());
                                }
                                if (comentariosCounter == 3) {
                                    serializer.attribute(null, COMENTARIO + (comentariosCounter + 1), "" + menu.getComentario4());
                                    serializer.attribute(null, GRUPO + (comentariosCounter + 1), "" + menu.getGrupo4());
                                }
                                if (comentariosCounter == 4) {
                                    serializer.attribute(null, COMENTARIO + (comentariosCounter + 1), "" + menu.getComentario5());
                                    serializer.attribute(null, GRUPO + (comentariosCounter + 1), "" + menu.getGrupo5());
                                }
                                if (comentariosCounter == 5) {
                                    serializer.attribute(null, COMENTARIO + (comentariosCounter + 1), "" + menu.getComentario6());
                                    serializer.attribute(null, GRUPO + (comentariosCounter + 1), "" + menu.getGrupo6());
                                }
                                if (comentariosCounter == 6) {
                                    serializer.attribute(null, COMENTARIO + (comentariosCounter + 1), "" + menu.getComentario7());
                                    serializer.attribute(null, GRUPO + (comentariosCounter + 1), "" + menu.getGrupo7());
                                }
                                if (comentariosCounter == 7) {
                                    serializer.attribute(null, COMENTARIO + (comentariosCounter + 1), "" + menu.getComentario8());
                                    serializer.attribute(null, GRUPO + (comentariosCounter + 1), "" + menu.getGrupo8());
                                }
                                if (comentariosCounter == 8) {
                                    serializer.attribute(null, COMENTARIO + (comentariosCounter + 1), "" + menu.getComentario9());
                                    serializer.attribute(null, GRUPO + (comentariosCounter + 1), "" + menu.getGrupo9());
                                }
                                if (comentariosCounter == 9) {
                                    serializer.attribute(null, COMENTARIO + (comentariosCounter + 1), "" + menu.getComentario10());
                                    serializer.attribute(null, GRUPO + (comentariosCounter + 1), "" + menu.getGrupo10());
                                }
                            } catch (NullPointerException npe) {
                            }
                        }

                        /*<AM> extras del articulo de menu*/
                        Iterator<TB_Ticket_Lin_Art_Extra> it5 = menu.getArtExtras().iterator();
                        // The AM wrapper is written only when the menu article has at least one
                        // extra, so a menu article with no extras has no AM element.
                        if (menu.getArtExtras().size() > 0) {
                            serializer.startTag(null, "AM");
                            while (it5.hasNext()) {
                                TB_Ticket_Lin_Art_Extra extraMenu = it5.next();
                                serializer.startTag(null, "EAM");
                                // Quantity, units and original units of a menu extra are always
                                // the fixed text "1.0".
                                serializer.attribute(null, CANTIDAD, "1.0");
                                serializer.attribute(null, PRECIO, "" + extraMenu.getPrecio());
                                // An extra read back from the PC already carries the "(+)".
                                String descripcionExtra = extraMenu.getDescripcion().toUpperCase();
                                // A description without the prefix gets " (+) " with a leading
                                // space, so "FLAN" is sent as " (+) FLAN", while "(+) FLAN" is
                                // sent unchanged.
                                serializer.attribute(null, DESCRIPCION, descripcionExtra.startsWith("(+)") ? descripcionExtra : " (+) " + descripcionExtra);
                                // The kitchen description is the plain uppercased description,
                                // without the "(+)" prefix.
                                serializer.attribute(null, DESCRIPCION_COCINA, "" + extraMenu.getDescripcion().toUpperCase());
                                serializer.attribute(null, ID_ARTICULO, "" + extraMenu.getIdArticuloExtra());
                                // The employee comes from the owning line, and the format and
                                // kitchen group from the menu article.
                                serializer.attribute(null, ID_EMPLEADO, "" + linea.getIdEmpleado());
                                serializer.attribute(null, ID_FORMATO, "" + menu.getFormato());
                                serializer.attribute(null, ID_GRUPO_COCINA, "" + menu.getIdGrupoCocina());
                                // Uses the same "-99" rule as the owning line, keyed on that line;
                                // otherwise the menu article's own id is sent.
                                if (linea.isEsMenu() && linea.getIdLinTicket() > 0)
                                    serializer.attribute(null, ID_LIN_TICKET, "-99");
                                else
                                    serializer.attribute(null, ID_LIN_TICKET, "" + menu.getIdLinTicketMenu());
                                serializer.attribute(null, ID_LIN_TICKET_ORIGINAL, "" + menu.getIdLinTicketMenu());
                                // PM of a menu extra carries its price, the same value sent as IU.
                                serializer.attribute(null, IMPORTE_MODIFICADO, "" + extraMenu.getPrecio());
                                serializer.attribute(null, IMPORTE_UD, "" + extraMenu.getPrecio());
                                serializer.attribute(null, IMPRESO_COCINA, "" + menu.getImpresionCocina());
                                serializer.attribute(null, INSTALACION_ORIGEN, "" + extraMenu.getInstalacionOrigen());
                                // A menu extra is always sent with an empty parent line.
                                serializer.attribute(null, PARENT_LIN, "");
                                serializer.attribute(null, UNIDADES, "1.0");
                                serializer.attribute(null, UND_ORIGINAL, "1.0");
                                serializer.attribute(null, ESTADO, "" + menu.getEstado());
                                serializer.endTag(null, "EAM");
                            }
                            serializer.endTag(null, "AM");
                        }

                        /*</MI>*/
                        serializer.endTag(null,XML_ARTICULO_MENU_INDIVIDUAL_TAG);
                    }
                serializer.endTag(null,XML_TB_TICKETS_LIN_MENU_TAG);

                /*<TD> */
                serializer.startTag(null,XML_TB_TICKETS_LIN_DETALLES_TAG);
                // The object made here is replaced on each pass; every detail of the line is sent,
                // with no skipping.
                TB_Ticket_Lin_Detalle detalle = new TB_Ticket_Lin_Detalle();
                Iterator<TB_Ticket_Lin_Detalle> it3 = linea.getDetalles().iterator();
                while(it3.hasNext()){
                    detalle = it3.next();
                    serializer.startTag(null,XML_DETALLE_INDIVIDUAL_TAG);
                    // The uppercased description goes through
                    // UtilsGlop.splitParaObtenerDescripcionEnCombinados before it is written, and
                    // so does DC below.
                    serializer.attribute(null, DESCRIPCION,
                            UtilsGlop.splitParaObtenerDescripcionEnCombinados(detalle.getDescripcion()
                                    .toUpperCase()));
                    serializer.attribute(null, DESCRIPCION_COCINA,
                            UtilsGlop.splitParaObtenerDescripcionEnCombinados(detalle.getDescripcionCocina()
                                    .toUpperCase()));

                    serializer.attribute(null, ID_ARTICULO, ""+detalle.getIdArticulo());
                    serializer.attribute(null, ID_ARTICULO_FORMATO, ""+detalle.getIdArticuloFormato());
                    serializer.attribute(null, ID_LIN_TICKET_DET, ""+detalle.getIdLinTicketDet());
                    serializer.attribute(null, IMPORTE, ""+detalle.getImporte());
                    // IO, U and E are taken from the owning line, not from the detail, so the
                    // detail's own units are not sent.
                    serializer.attribute(null, INSTALACION_ORIGEN, linea.getInstalacionOrigen());
                    serializer.attribute(null, UNIDADES, ""+linea.getUnidades());
                    serializer.attribute(null, ESTADO, ""+linea.getEstado());
                    serializer.endTag(null,XML_DETALLE_INDIVIDUAL_TAG);
                }
                serializer.endTag(null,XML_TB_TICKETS_LIN_DETALLES_TAG);



                /*<TC> */
                serializer.startTag(null,XML_TB_TICKETS_LIN_COMENTARIOS_TAG);
                TB_Ticket_Lin_Comentario comentario = new TB_Ticket_Lin_Comentario();
                Iterator<TB_Ticket_Lin_Comentario> it4 = linea.getComentarios().iterator();
                while(it4.hasNext()){
                    comentario = it4.next();

                    serializer.startTag(null,XML_COMENTARIO_INDIVIDUAL_TAG);
                    // Comment text and group are sent uppercased; null values would throw here,
                    // since toUpperCase is called on them.
                    serializer.attribute(null, COMENTARIO, comentario.getComentario().toUpperCase());
                    serializer.attribute(null, GRUPO, comentario.getNombreGrupoComentario().toUpperCase());
                    // Like details, comments take IO from the owning line.
                    serializer.attribute(null, INSTALACION_ORIGEN, linea.getInstalacionOrigen());
                    serializer.endTag(null,XML_COMENTARIO_INDIVIDUAL_TAG);
                }
                serializer.endTag(null,XML_TB_TICKETS_LIN_COMENTARIOS_TAG);

                /*<TX> extras de la linea, en orden inverso*/
                serializer.startTag(null,XML_TB_TICKETS_LIN_ART_EXTRA_TAG);
                TB_Ticket_Lin_Art_Extra art_extra = new TB_Ticket_Lin_Art_Extra();
                // Runs from the last extra to the first; with three extras, te takes 3, 2, 1 and
                // reads indexes 2, 1, 0. The parser's insertion at the front then restores the
                // original order.
                for(int te=linea.getArt_extras().size();te>0;te--){
                    art_extra = (TB_Ticket_Lin_Art_Extra) linea.getArt_extras().get(te-1);
                    serializer.startTag(null,XML_ART_EXTRA_INDIVIDUAL_TAG);
                    // CA is computed by the ticket from the line id and the extra's article id,
                    // not read from the extra itself.
                    serializer.attribute(null, CANTIDAD,
                            "" + ticket.cantidadArticuloExtra(linea.getIdLinTicket(), art_extra.getIdArticuloExtra()));
                    serializer.attribute(null, DESCRIPCION, art_extra.getDescripcion().toUpperCase());
                    serializer.attribute(null, ID_ARTICULO, ""+art_extra.getIdArticuloExtra());
                    serializer.attribute(null, INSTALACION_ORIGEN, linea.getInstalacionOrigen());
                    serializer.attribute(null, PRECIO, ""+art_extra.getPrecio());
                    serializer.endTag(null,XML_ART_EXTRA_INDIVIDUAL_TAG);
                }
                serializer.endTag(null,XML_TB_TICKETS_LIN_ART_EXTRA_TAG);

                /*</AI>*/
                serializer.endTag(null,XML_ARTICULO_INDIVIDUAL_TAG);

            }

            // Closes the TI root after the last AI; this runs even when every line was skipped,
            // giving a document with only the header.
            serializer.endTag(null,XML_TICKET_TAG);




            // Finishes the document so all output is flushed into the StringWriter before it is
            // read.
            serializer.endDocument();

            // Closing a StringWriter has no effect, so toString still returns the full text.
            writer.close();
            xmlTicket = writer.toString();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // xmlTicket is set only after the whole document is written, so any caught exception
        // earlier leaves the result as "".
        return xmlTicket;

    }

}

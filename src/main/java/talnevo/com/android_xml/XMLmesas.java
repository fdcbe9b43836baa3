package talnevo.com.android_xml;

import android.os.Environment;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.DataBaseHelper;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.MesaEstado;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//        ***  1)    XML CONTENIENDO LAS MESAS YA LEÍDO, CON IMPORTES Y COMENSALES    ***


public class XMLmesas {
    private static final String TAG = "XMLMESAS";

    private static final String XML_MESAS_LIST_TAG = "mesasestado";

    private static final String XML_MESA_TAG = "N13";

    private static final String XML_ID_MESA = "ID";
    private static final String XML_ID_SALON = "SS";

    private static final String XML_NUMERO_MESA = "NM";

    private static final String XML_ESTADO = "ST";
    private static final String XML_TICKET_ACTUAL = "TA";
    private static final String XML_COMENSALES = "CO";
    private static final String XML_IMPORTE = "I";

    public static String PathMesasEstado = UtilsGlop.getPathByNumXml(20);
    public static String PathMesasOcupadas = UtilsGlop.getPathByNumXml(22);
    public static String PathMesas = UtilsGlop.getPathByNumXml(23);

    //***************************************    1)    XML CONTENIENDO LAS MESAS YA LEÍDO, CON IMPORTES Y COMENSALES                  *************************************//


    //******    1.B)    XML CONTENIENDO LAS MESAS SIN LEER, QUE DEBEMOS CONVERTIR DE STRING A LISTA DE MESAS     *******//
    public static ArrayList<Mesa> convertStringToMesas (String strMesas) {
        // Parses the full table list from an XML string. Unlike readMesasXML_Demo, each table is
        // also passed to addToDb before it joins the list. The list only exists once the
        // START_DOCUMENT event has been seen.
        XmlPullParserFactory factory;
        XmlPullParser xmlParser = null;
        int typeEvent;
        Mesa mesa = null;
        ArrayList<Mesa> listaMesas = null;

        android.content.Context context = UtilsApp.getContext();
        DataBaseHelper db = new DataBaseHelper(context);
        InputStream histsServletStream = null;
        try {
            // The text is encoded here as UTF-8 bytes. setInput gets a null encoding, so the
            // parser takes the charset from the document itself; a declaration naming another
            // charset would misread non-ASCII characters.
            histsServletStream = new ByteArrayInputStream(strMesas.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            factory = XmlPullParserFactory.newInstance();
            xmlParser = factory.newPullParser();
            //** Le entramos el InputStream, y en null ira el encoding (UTF-8) forzado
            xmlParser.setInput(histsServletStream, null);

            //** Inicializaciones y devolución del primer evento (por defecto, SÍEMPRE es un 0
            typeEvent = xmlParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            typeEvent = XmlPullParser.START_DOCUMENT;
        }

        //** Recorrer todo el xml hasta encontrar el fin del archivo (en el momento que entre
        //* en esta estructura, ha pasado un nodo con tag (TAG_MESA), pudiendo cerrar dicho nodo
        while (typeEvent != XmlPullParser.END_DOCUMENT) {
            switch (typeEvent) {

                case XmlPullParser.START_DOCUMENT:
                    //**Creamos la ArrayList y la rellenaremos en los tags
                    listaMesas = new ArrayList<Mesa>();
                    break;

                case XmlPullParser.START_TAG:
                    // Attributes are looked up with a null namespace. This matches the factory
                    // default, which is not namespace aware.
                    if (xmlParser.getName().equals(XML_MESA_TAG)) {
                        String id_nueva = xmlParser.getAttributeValue(null,XML_ID_MESA);

                        // mesa is not reset after being added, so it always holds the last table
                        // whose start tag was read. The next closing table tag adds that same
                        // object.
                        mesa = new Mesa (id_nueva);

                        mesa.setIdSalon(xmlParser.getAttributeValue(null,XML_ID_SALON)); 	//** se mete ID de Salon en su correspondiente campo de la instancia
                        mesa.setNumeroMesa (xmlParser.getAttributeValue(null,XML_NUMERO_MESA)); 	//** se mete el número de mesa en su correspondiente campo de la instancia


                        mesa.setMesaEstado(new MesaEstado(id_nueva));

                        Log.i(TAG,"UtilsConsultaGlop Leyendo xml: " + String.valueOf(mesa.getNumeroMesa()));
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (xmlParser.getName().equals(XML_MESA_TAG)) {
                        if (mesa != null) {

                            // Storage happens before the table joins the list, once per closing
                            // table tag.
                            mesa.addToDb(db);

                            //** Una vez leida una mesa se anade a la ArrayList listaMesas
                            listaMesas.add(mesa);
                        }
                    }
                    break;
                default: break; // Por si acaso
            }
            try {
                typeEvent = xmlParser.next();
            } catch (IOException e) {
                e.printStackTrace();
                typeEvent = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                typeEvent = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            histsServletStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return listaMesas;
    }
    //******    1.B)    XML CONTENIENDO LAS MESAS SIN LEER, QUE DEBEMOS CONVERTIR DE STRING A LISTA DE MESAS    *******//


    //******    1.C)    XML CONTENIENDO SOLO LAS MESAS OCUPADAS, QUE HARÁ UN TRATAMIENTO ESPECIAL     *******//
    public static ArrayList<Mesa> convertStringToMesas_Ocupadas (ArrayList<Mesa> listaMesas, String strXmlMesasEstado) {

        // Applies the occupied-table document to an already loaded list. Every state is emptied
        // first. Then each table named in the document gets its state, current ticket, diners and
        // amount. IDs in the document that are not in the list are ignored.
        Log.d(TAG, "convertStringToMesas_Ocupadas: Inicio del método: " + strXmlMesasEstado);

        Environment.getExternalStorageDirectory().getPath();
        String filePath = UtilsGlop.SDcardPathTalneVo + "stringMesas.txt";

        File fichero = new File(filePath);

        BufferedWriter bw = null;
        try {
            // The raw reply is written to stringMesas.txt under the app's card folder before
            // parsing. FileWriter is opened without append, so each call replaces the previous
            // copy.
            bw = new BufferedWriter(new FileWriter(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (bw != null) {
                bw.write(strXmlMesasEstado);
                bw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "convertStringToMesas_Ocupadas (buffer cerrado): " + e.getMessage());
        }

        XmlPullParserFactory factory;
        XmlPullParser xmlParser = null;

        int typeEvent;

        int entero = 0;

        InputStream histsServletStream = null;
        try {
            histsServletStream = new ByteArrayInputStream(strXmlMesasEstado.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            factory = XmlPullParserFactory.newInstance();
            xmlParser = factory.newPullParser();
            //** Le entramos el InputStream, y en null ira el encoding (UTF-8) forzado
            xmlParser.setInput(histsServletStream, null);

            //** Inicializaciones y devolución del primer evento (por defecto, SÍEMPRE es un 0
            typeEvent = xmlParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            typeEvent = XmlPullParser.START_DOCUMENT;
        }

        //** Recorrer todo el xml hasta encontrar el fin del archivo (en el momento que entre
        //* en esta estructura, ha pasado un nodo con tag (TAG_MESA), pudiendo cerrar dicho nodo
        while (typeEvent != XmlPullParser.END_DOCUMENT) {
            switch (typeEvent) {

                case XmlPullParser.START_DOCUMENT:
                    //**Dejamos todas las mesas con el estado vacío antes de rellenarlas en los tags
                    listaMesas = cleanEstadoMesas(listaMesas);

                    break;

                case XmlPullParser.START_TAG:
                    if (xmlParser.getName().equals(XML_MESA_TAG)) {

                        // The ID attribute must be a decimal integer. A missing or non-numeric
                        // value throws NumberFormatException out of the method.
                        entero = Integer.parseInt(xmlParser.getAttributeValue(null,XML_ID_MESA));

                        int index = -1;

                        index = getIndexArrayMesaByIdMesa(listaMesas, entero);

                        // getIndexArrayMesaByIdMesa returns either -1 or a valid position, so the
                        // size test adds nothing beyond the -1 check.
                        if (listaMesas.size() >= (index+1) && (index != -1)) {
                            listaMesas.get(index).getMesaEstado().setEstado(xmlParser.getAttributeValue(null,XML_ESTADO));
                            listaMesas.get(index).getMesaEstado().setTicketActual(xmlParser.getAttributeValue(null,XML_TICKET_ACTUAL));
                            listaMesas.get(index).getMesaEstado().setComensales(xmlParser.getAttributeValue(null,XML_COMENSALES));
                            listaMesas.get(index).getMesaEstado().setImporte(UtilsGlop.stringToFloat(xmlParser.getAttributeValue(null,XML_IMPORTE)));
                        }

                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (xmlParser.getName().equals(XML_MESA_TAG)) {


                    }
                    break;
                default: break; // Por si acaso
            }
            try {
                typeEvent = xmlParser.next();
            } catch (IOException e) {
                e.printStackTrace();
                typeEvent = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                typeEvent = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            histsServletStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return listaMesas;
    }
    //******    1.C)    XML CONTENIENDO SOLO LAS MESAS OCUPADAS, QUE HARÁ UN TRATAMIENTO ESPECIAL     *******//





    //******    1.D)    ESTOS MÉTODOS READ... LEEN LAS MESAS DESDE EL FICHERO (VERSIÓN DEMO)    ******//
    //******    O DESDE EL SERVIDOR (VERSIÓN FINAL)                                             ******//

    /**
     * ****************************************************************************************************
     ********************************* METODO readMesasXML ********************
     *******************************************************************************************************
     **************************** Si estamos en la versión DEMO, llamamos a su método  **************
     **************************** Si estamos en la versión FINAL, llamamos también a su método  **************
     *
     * @return ArrayList<Mesa>
     */
    public static ArrayList<Mesa> readMesasXML() {

        if (UtilsApp.isVersionDemo()) {
            return readMesasXML_Demo();
        }

        else return readMesasXML_Final();

    }

    /**
     * Demo counterpart of convertStringToMesas, reading the file at PathMesas. Parsing is the
     * same, but there is no addToDb call.
     */
    public static ArrayList<Mesa> readMesasXML_Demo() {

        XmlPullParserFactory factory;
        XmlPullParser xmlParser = null;
        FileInputStream servletInputStream;
        int typeEvent;
        File dir_file;
        Mesa mesa = null;
        ArrayList<Mesa> listaMesas = null;

        dir_file = new File (PathMesas);

        servletInputStream = null;
        try {
            servletInputStream = new FileInputStream(dir_file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        try {
            factory = XmlPullParserFactory.newInstance();
            xmlParser = factory.newPullParser();
            //** Le entramos el FileStream, y en null ira el encoding (UTF-8) forzado
            xmlParser.setInput(servletInputStream, null);
            //** Inicializaciones y devolución del primer evento (por defecto, SÍEMPRE es un 0
            typeEvent = xmlParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            typeEvent = XmlPullParser.START_DOCUMENT;
        }

        //** Recorrer todo el xml hasta encontrar el fin del archivo (en el momento que entre
        //* en esta estructura, ha pasado un nodo con tag (TAG_MESA), pudiendo cerrar dicho nodo
        while (typeEvent != XmlPullParser.END_DOCUMENT) {
            switch (typeEvent) {

                case XmlPullParser.START_DOCUMENT:
                    //**Creamos la ArrayList y la rellenaremos en los tags
                    listaMesas = new ArrayList<Mesa>();
                    break;

                case XmlPullParser.START_TAG:
                    if (xmlParser.getName().equals(XML_MESA_TAG)) {
                        String id_nueva = xmlParser.getAttributeValue(null,XML_ID_MESA);

                        mesa = new Mesa (id_nueva);

                        mesa.setIdSalon(xmlParser.getAttributeValue(null,XML_ID_SALON)); 	//** se mete ID de Salon en su correspondiente campo de la instancia
                        mesa.setNumeroMesa (xmlParser.getAttributeValue(null,XML_NUMERO_MESA)); 	//** se mete el número de mesa en su correspondiente campo de la instancia


                        mesa.setMesaEstado(new MesaEstado(id_nueva));


                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (xmlParser.getName().equals(XML_MESA_TAG)) {
                        if (mesa != null) {
                            //** Una vez leida una mesa se anade a la ArrayList listaMesas
                            listaMesas.add(mesa);
                        }
                    }
                    break;
                default: break; // Por si acaso
            }
            try {
                typeEvent = xmlParser.next();
            } catch (IOException e) {
                e.printStackTrace();
                typeEvent = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                typeEvent = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            servletInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return listaMesas;

    }

    /**
     * Asks the server for document 23, the same number PathMesas is built from. A null or empty
     * reply returns null, not an empty list, so callers must check for null.
     */
    public static ArrayList<Mesa> readMesasXML_Final() {

        String strXmlMesas;

        //** Leemos el .xml desde el Servidor y metemos el resultado en un String
        strXmlMesas = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=23]");
        Log.i(TAG,"readMesasXML_Final: Estamos dentro.");

        boolean xmlIsLoaded = strXmlMesas != null && !strXmlMesas.equals("");

        if (xmlIsLoaded) {
            Log.i(TAG,"readMesasXML_Final: Conexión con éxito: " + strXmlMesas);
            return convertStringToMesas (strXmlMesas);
        }

        else {
            Log.e(TAG,"readMesasXML_Final: Conexión sin éxito: " + strXmlMesas);
            return null;
        }

    }
    //******    1.D)    ESTOS MÉTODOS READ... LEEN LAS MESAS DESDE EL FICHERO (VERSIÓN DEMO)    ******//
    //******    O DESDE EL SERVIDOR (VERSIÓN FINAL)                                             ******//

//***************************************    1)    XML CONTENIENDO LAS MESAS YA LEÍDO, CON IMPORTES Y COMENSALES                  *************************************//




//***************************************    2)    XML CONTENIENDO EL ESTADO DE LAS MESAS OCUPADAS                  *************************************//

    /**
     * ****************************************************************************************************
     ********************************* METODO readMesas_OcupadasXML (PARA ACTUALIZAR MESAS OCUPADAS) ********************
     *******************************************************************************************************
     **************************** Si estamos en la versión DEMO, llamamos a su método  **************
     **************************** Si estamos en la versión FINAL, llamamos también a su método  **************
     *
     * @return ArrayList<Mesa>
     */

    public static ArrayList<Mesa> readMesas_OcupadasXML (ArrayList<Mesa> lista) {

        // Same demo/final switch as readMesasXML, but it updates the states of an already loaded
        // list.
        if (UtilsApp.isVersionDemo()) {
            return readMesas_OcupadasXML_Demo(lista);
        }

        else return readMesas_OcupadasXML_Final(lista);

    }

    /**
     * ****************************************************************************************************
     * **************************************** METODO readMesas_OcupadasXML_Demo ************************
     * *************************************** Lee el estado de las mesas ocupadas desde el fichero  ***********************
     *
     * @return ArrayList<Mesa>
     */
    public static ArrayList<Mesa> readMesas_OcupadasXML_Demo(ArrayList<Mesa> lista) {

        // Demo counterpart of convertStringToMesas_Ocupadas, reading PathMesasOcupadas. It does
        // not write the stringMesas.txt copy.
        XmlPullParserFactory factory;
        XmlPullParser xmlParser = null;
        FileInputStream servletInputStream;
        int typeEvent;
        File dir_file;

        dir_file = new File(PathMesasOcupadas);

        servletInputStream = null;
        try {
            servletInputStream = new FileInputStream(dir_file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        try {
            factory = XmlPullParserFactory.newInstance();
            xmlParser = factory.newPullParser();
            xmlParser.setInput(servletInputStream, null);
            typeEvent = xmlParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            typeEvent = XmlPullParser.START_DOCUMENT;
        }

        while (typeEvent != XmlPullParser.END_DOCUMENT) {


            switch (typeEvent) {

                case XmlPullParser.START_DOCUMENT:
                    //**Dejamos todas las mesas con el estado vacío antes de rellenarlas en los tags
                    lista = cleanEstadoMesas(lista);
                    break;

                case XmlPullParser.START_TAG:
                    if (xmlParser.getName().equals(XML_MESA_TAG)) {

                        // Same rules as the string version: the ID must parse as an integer, and
                        // IDs not in the list are skipped.
                        int index = getIndexArrayMesaByIdMesa(lista, Integer.parseInt(xmlParser.getAttributeValue(null,XML_ID_MESA)));

                        if (index != -1) {
                            lista.get(index).getMesaEstado().setEstado(xmlParser.getAttributeValue(null,XML_ESTADO));
                            lista.get(index).getMesaEstado().setTicketActual(xmlParser.getAttributeValue(null,XML_TICKET_ACTUAL));
                            lista.get(index).getMesaEstado().setComensales(xmlParser.getAttributeValue(null,XML_COMENSALES));
                            lista.get(index).getMesaEstado().setImporte(UtilsGlop.stringToFloat(xmlParser.getAttributeValue(null,XML_IMPORTE)));
                        }


                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (xmlParser.getName().equals(XML_MESA_TAG)) {

                    }
                    break;
                default: break; // Por si acaso
            }
            try {
                typeEvent = xmlParser.next();
            } catch (IOException e) {
                e.printStackTrace();
                typeEvent = XmlPullParser.END_DOCUMENT;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                typeEvent = XmlPullParser.END_DOCUMENT;
            }
        }
        try {
            servletInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lista;
    }

    /**
     * ****************************************************************************************************
     * **************************************** METODO readMesas_OcupadasXML_Final ************************
     * *************************************** Lee el estado de las mesas ocupadas desde el servidor  ***********************
     *
     * @return ArrayList<Mesa>
     */
    public static ArrayList<Mesa> readMesas_OcupadasXML_Final (ArrayList<Mesa> listaMesas) {

        // Asks the server for document 22. On a null or empty reply it returns null and leaves
        // listaMesas untouched, because the state reset only happens inside the parse.
        String strXmlMesasEstado;
        //** Leemos el .xml desde el Servidor y metemos el resultado en un String
        strXmlMesasEstado = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=22]");
        Log.i(TAG,"readMesas_OcupadasXML_Final: Estamos dentro. Respuesta -> " + strXmlMesasEstado);

        boolean xmlIsLoaded = strXmlMesasEstado != null && !strXmlMesasEstado.equals("");

        if (xmlIsLoaded) {
            Log.i(TAG,"readMesasOcupadasXML: Conexión con éxito.");
            return convertStringToMesas_Ocupadas(listaMesas, strXmlMesasEstado);
        }

        else {
            Log.e(TAG,"readMesasOcupadasXML: Conexión sin éxito.");
            return null;
        }
    }



    /**
     * Hace un filtrado de toda la lista de mesas, devolviendo sólo las de un determinado ID de salón
     * y, si el estado no es "T", sólo las que tengan ese estado.
     *
     * @param listaMesas
     * @param idSalon
     * @param estado
     */
    public static ArrayList<Mesa> getMesasEnSalon (ArrayList<Mesa> listaMesas, int idSalon, String estado) {
        // estado "T" keeps every table of the salon whatever its state. Any other value also
        // requires an exact state match. estado must not be null. A null list gives an empty
        // result, and the result holds the same Mesa objects as the input.
        ArrayList<Mesa> listaMesasEnSalon = new ArrayList<Mesa>();
        Mesa mesa = new Mesa();

        if (listaMesas != null) {
            Iterator<Mesa> iterator2 = listaMesas.iterator();
            while(iterator2.hasNext()) {
                mesa = iterator2.next();

                //Si el parametro estado es T, se cogen todas las mesas
                if (estado.equals("T")) {
                    if (mesa.getIdSalon() == idSalon)
                        listaMesasEnSalon.add(mesa);
                    else continue;
                }

                else {
                    //Si el parametro estado es algo distinto a T (Obviando otro tipo de validación) procedemos a disgregar mesas que no sean del salón y por otro lado las que si lo sean pero distinto estado
                    if (mesa.getIdSalon() == idSalon && mesa.getMesaEstado().getEstado().equals(estado))
                        listaMesasEnSalon.add(mesa);
                    else continue;
                }
            }
        }

        return listaMesasEnSalon;
    }

    /**
     * Lee todas las mesas y devuelve las que coincidan con el número
     * pasado por parámetro a la función.
     *
     * @param numero
     */
    public static ArrayList<Mesa> getMesasByNumero (int numero) {
        // Reads the whole table list again, from file or server, on every call. Several tables can
        // come back, since the number is matched across all salons.
        ArrayList<Mesa> listaMesas = readMesasXML();
        ArrayList<Mesa> listaMesasS = new ArrayList<Mesa>();
        if (listaMesas == null) return listaMesasS;
        Mesa mesa = new Mesa();

        Iterator<Mesa> iterator = listaMesas.iterator();
        while(iterator.hasNext()) {
            mesa = iterator.next();
            if (mesa.getNumeroMesa() == numero)
                listaMesasS.add(mesa);
            else continue;
        }

        return listaMesasS;
    }


    /**
     * Devuelve la posición en la lista de la mesa que coincida con el ID
     * pasado por parámetro a la función, o -1 si no está.
     *
     * @param listaMesas
     * @param idMesa
     */
    public static int getIndexArrayMesaByIdMesa (ArrayList<Mesa> listaMesas, int idMesa) {
        // Returns the position of the first table with that ID, counting from 0. For IDs [5, 9, 9]
        // and idMesa 9 the result is 1.
        int contador = 0;
        Iterator<Mesa> iterator = listaMesas.iterator();
        while(iterator.hasNext()) {
            Mesa mesa = iterator.next();
            if (idMesa == mesa.getIdMesa())
                return contador;
            else contador++;
        }
        return -1;
    }

    /**
     * Hace un filtrado de toda la lista de mesas, devolviendo la que coincida con el ID de salón
     * y el ID de mesa pasados por parámetro a la función.
     *
     * @param listaMesas
     * @param idSalon
     * @param idMesa
     */
    public static Mesa getMesaById (ArrayList<Mesa> listaMesas, int idSalon, int idMesa) {
        // Both salon and table ID must match. The first match wins, and null is returned when none
        // does.
        Mesa mesa = new Mesa();

        Iterator<Mesa> iterator = listaMesas.iterator();
        while(iterator.hasNext()) {
            mesa = iterator.next();
            if (idMesa == mesa.getIdMesa() && idSalon == mesa.getIdSalon())
                return mesa;
            else continue;
        }
        return null;
    }

    /**
     * Hace un filtrado de toda la lista de mesas, devolviendo la que coincida con el ID de salón
     * y el numero pasados por parámetro a la función.
     *
     * @param listaMesas
     * @param idSalon
     * @param numero
     */
    public static Mesa getMesaByNumeroMesa (ArrayList<Mesa> listaMesas, int idSalon, int numero) {
        // Same lookup as getMesaById but by table number. The first match wins, and null is
        // returned when none does.
        Mesa mesa = new Mesa();

        Iterator<Mesa> iterator = listaMesas.iterator();
        while(iterator.hasNext()) {
            mesa = iterator.next();
            if (numero == mesa.getNumeroMesa() && idSalon == mesa.getIdSalon())
                return mesa;
            else continue;
        }
        return null;
    }


    /**
     * Recorre el ArrayList de mesas obteniendo el ID de salón, con el cual busca la denominación entre los salones leídos
     *
     * @param listaMesas
     */
    public static CharSequence[] getDescripcionSalones (ArrayList<Mesa> listaMesas) {
        // This gives one entry per table, not per salon. Three tables of salon 1 give three
        // identical "Salón 1: ..." entries. The salon list is read again through readSalonesXML
        // for every table.
        Iterator<Mesa> iterator = listaMesas.iterator();
        ArrayList<String> listaSalones = new ArrayList<>();
        while(iterator.hasNext()) {
            Mesa mesa = iterator.next();
            listaSalones.add("Salón " + mesa.getIdSalon() + ": " + XMLsalones.getSalonById(XMLsalones.readSalonesXML(), mesa.getIdSalon()).getDescripcion());
        }
        return listaSalones.toArray(new CharSequence[listaSalones.size()]);
    }


    /**
     * Recorremos nuestra lista de mesas y devolvemos una nueva donde todas las mesas tienen el estado vacío.
     *
     * @param listaMesas
     */
    public static ArrayList<Mesa> cleanEstadoMesas (ArrayList<Mesa> listaMesas) {
        // Each table's state is replaced in place with a fresh MesaEstado, so the tables in the
        // input list are reset too. Only the returned ArrayList is new. A null input gives an
        // empty list.
        Iterator<Mesa> iterator = null;
        ArrayList<Mesa> listaMesasS = new ArrayList<Mesa>();

        if (listaMesas != null) {
            iterator = listaMesas.iterator();
            while (iterator.hasNext()) {
                Mesa mesa = iterator.next();

                mesa.setMesaEstado(new MesaEstado(mesa.getIdMesa()));

                listaMesasS.add(mesa);
            }
        }
        return listaMesasS;
    }
}

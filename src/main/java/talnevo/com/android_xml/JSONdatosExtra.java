/*
 * Loads one JSON file from a fixed path into a DatosExtraArticulos: a long description, a list of
 * related items, a list of URLs and two Tipo objects. The root object is parsed in one pass, and
 * each section is then read by its key and copied field by field as strings. Any failure, from a
 * missing file to a missing key, is caught inside readDatosExtra. The method then returns the
 * partly filled object instead of throwing.
 */
package talnevo.com.android_xml;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.ArticuloRelacionado;
import talnevo.com.clases_simples.DatosExtraArticulos;
import talnevo.com.clases_simples.Tipo;
import talnevo.com.clases_simples.URLS;

import java.io.FileReader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSONdatosExtra {


    /**
     * Resolved once when the class loads. readDatosExtra reads this field on each call, so
     * assigning it changes which file later calls parse.
     */
    public static String SDextrasJSON = UtilsGlop.getPathByNumXml(37);
    /**
     * Keys looked up in the JSON. ORDEN is shared by related items and URL entries, and CODIGO,
     * DESCRIPCION and LABEL are shared by both type objects.
     */
    static String ID_ARTICULO = "idArticulo";
    static String DESC_AMPLIADA = "descAmpliada";
    static String RELACIONADOS = "relacionados";
    static String IDRELACIONADO = "idArticuloRel";
    static String IDFAMILIA = "idFamilia";
    static String ORDEN = "orden";
    static String URLS = "urls";
    static String ENLACE = "url";
    static String TIPO1 = "tipo1";
    static String LABEL = "label";
    static String CODIGO = "codigo";
    static String DESCRIPCION = "descripcion";
    static String TIPO2 = "tipo2";

    /**
     * Setters run in key order, so a failure keeps only what was set before it. For example, a
     * missing "urls" array after a valid "relacionados" leaves neither list set, because both
     * lists are assigned only after both loops finish.
     */
    public static DatosExtraArticulos readDatosExtra() {
        DatosExtraArticulos datosExtra = new DatosExtraArticulos();

        try {
            JSONParser parser = new JSONParser();

            // The reader is closed in finally so the file is released even when parsing fails; the
            // parse error still reaches the outer catch.
            FileReader reader = new FileReader(SDextrasJSON);
            JSONObject jsonObject;
            try {
                jsonObject = (JSONObject) parser.parse(reader);
            } finally {
                reader.close();
            }
            // Each value goes through toString, so a missing key throws NullPointerException and
            // ends the read. Numbers come back as their text form, e.g. 12 becomes "12".
            datosExtra.setDescAmpliada(jsonObject.get(DESC_AMPLIADA).toString());

            JSONArray jsonArrayRelacionados = (JSONArray) jsonObject.get(RELACIONADOS);
            ArrayList<ArticuloRelacionado> listaRelacionados = new ArrayList<ArticuloRelacionado>();
            // An empty array gives an empty list. Each element must be an object holding all three
            // keys.
            for (int i = 0; i < jsonArrayRelacionados.size(); i++) {
                JSONObject jsonObjectRelacionado = (JSONObject) jsonArrayRelacionados.get(i);
                ArticuloRelacionado relacionado = new ArticuloRelacionado();
                relacionado.setIdArticuloRel(jsonObjectRelacionado.get(IDRELACIONADO).toString());
                relacionado.setOrden(jsonObjectRelacionado.get(ORDEN).toString());
                relacionado.setIdFamilia(jsonObjectRelacionado.get(IDFAMILIA).toString());
                listaRelacionados.add(relacionado);
            }
            JSONArray jsonArrayURLS = (JSONArray) jsonObject.get(URLS);
            ArrayList<talnevo.com.clases_simples.URLS> listaURLS = new ArrayList<talnevo.com.clases_simples.URLS>();
            for (int i = 0; i < jsonArrayURLS.size(); i++) {
                JSONObject jsonObjectURLS = (JSONObject) jsonArrayURLS.get(i);
                talnevo.com.clases_simples.URLS Urls = new URLS();
                Urls.setUrl(jsonObjectURLS.get(ENLACE).toString());
                Urls.setOrden(jsonObjectURLS.get(ORDEN).toString());
                listaURLS.add(Urls);
            }

            datosExtra.setRelacionados(listaRelacionados);
            datosExtra.setUrls(listaURLS);

            // tipo1 and tipo2 are read the same way. Each is set on the result only after its
            // three fields are copied, so a failing tipo2 still leaves tipo1 set.
            Tipo tipoA = new Tipo();
            JSONObject jsonObjectTipoA = (JSONObject) jsonObject.get(TIPO1);
            tipoA.setCodigo(jsonObjectTipoA.get(CODIGO).toString());
            tipoA.setDescripcion(jsonObjectTipoA.get(DESCRIPCION).toString());
            tipoA.setLabel(jsonObjectTipoA.get(LABEL).toString());
            datosExtra.setTipo1(tipoA);
            Tipo tipoB = new Tipo();
            JSONObject jsonObjectTipoB = (JSONObject) jsonObject.get(TIPO2);
            tipoB.setCodigo(jsonObjectTipoB.get(CODIGO).toString());
            tipoB.setDescripcion(jsonObjectTipoB.get(DESCRIPCION).toString());
            tipoB.setLabel(jsonObjectTipoB.get(LABEL).toString());
            datosExtra.setTipo2(tipoB);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return datosExtra;
    }

}

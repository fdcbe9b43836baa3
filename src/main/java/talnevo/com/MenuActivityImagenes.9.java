package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {
    private static ArrayList<ArticuloFormato> formatosTPV;

    //Adaptador para la lista de artículos
    private AdaptadorListaArticulos adaptadorListaArticulos;
    int argumento2;
    private ArticuloFormato articuloFormatoSeleccionado;
    private ArticuloTPV articuloTPVseleccionado;
    private ArrayList<ArticuloTPV> articulosCombi;
    private ArrayList<ArticuloTPV> articulosTPV;

    private Empleado empleado;
    int idArticulo;
    private int opcXML;
    String ruta;
    String rutaArticulo;

    /*Variable para indicar la tarifaSalon del salón al que pertenecen las mesas*/
    int tarifaSalonActual;

    private TB_Ticket ticket;

    /*Indicador*/
    private TextView txtMenuImporte;

    /*Variable para almacenar el artículo de tipo combinado*/
    ArticuloFormato artForCombi = null;

    /*Variable para indicar si el artículo ha sido resaltado o no*/
    boolean articuloResaltado = false;

    int contador = 0;
    private final Context ctx = this;
    int idArticulo1 = -1;
    int idFamilia = 1;
    int position;
    int undOriginales;
    boolean dismiss;


    /**
     * Shows the formats of articuloTPVseleccionado in a dialog. When vieneDeCombinados is true,
     * artForCombi and idArticulo1 must already hold the combined article chosen earlier, and descp
     * becomes the line's name.
     */
    private void pintarFormatosAnterior(boolean vieneDeCombinados, String descp) {
        //Muestra un diálogo con los formatos del artículo seleccionado y añade al ticket el formato elegido
        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Dentro del método pintarFormatos()");
        contador = 0;
        int tamañoFormatos = XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).size();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.picker_formatos);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F5F5F5")));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setTitle("Selección de formato");
        final TextView textView = (TextView) dialog.findViewById(android.R.id.title);

        ListView listView = (ListView) dialog.findViewById(R.id.lista);
        // The array is filled in the same order as the list returned by
        // getDescripcionFormatosArticulos. The click handler looks that list up again by position,
        // so both must yield the same order.
        String[] datos = new String[tamañoFormatos];
        for (int i = 0; i < tamañoFormatos; ++i) {
            datos[i] = (String) XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(i);
        }

        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, datos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(Color.parseColor("#000000"));

                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                // En pantallas anchas se agranda el texto
                if (outMetrics.widthPixels > 1300.0F) {
                    textView.setTextSize(45);
                    text.setTextSize(45);
                }
                return view;
            }
        });
        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): Mostrando el dialogo con formatos");

        dialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Item seleccionado");
                // The parameter shadows the field, so the clicked index is stored explicitly on
                // the activity.
                MenuActivityImagenes.this.position = position;
                idArticulo = articuloTPVseleccionado.getIdArticuloTPV();
                Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Entro item -> " + (String) XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(position));
                articuloFormatoSeleccionado = XMLarticulosFormatos.getFormatoByDescripcion(formatosTPV, (String) XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(position));
                final String nombreArticulo = articuloTPVseleccionado.getDescripcion() + " (" + articuloFormatoSeleccionado.getNombreFormatoVenta() + ")";
                String nombreCocina = articuloTPVseleccionado.getDescripcionCocina() + " (" + articuloFormatoSeleccionado.getNombreFormatoVenta() + ")";
                if (vieneDeCombinados) {
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Viene de combinados: vieneDeCombinados = true");

                    String nomArticulo = descp;
                    float precioCombiSuplemento = 0;
                    try {
                        // artForCombi's tariff is the base price, and the chosen format only adds
                        // its supplement. For example, 8.50 + 1.00 gives a line of 9.50.
                        float precioCombi = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                        precioCombiSuplemento = precioCombi + articuloFormatoSeleccionado.getSuplemento();
                    } catch (Exception e) {
                        AlertDialog builder = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                        builder.setCancelable(false);
                        builder.getWindow().setGravity(Gravity.CENTER);
                        builder.show();
                        e.printStackTrace();
                    }
                    // Lines are inserted at index 0, so the newest line is the first row, which is
                    // the one resaltaPrimeraLinea highlights.
                    ticket.add(0, new TB_Ticket_Lin(nomArticulo, nomArticulo,  false, idArticulo1, empleado.getIdEmpleado(), articuloFormatoSeleccionado.getIdFormatoVenta(), articuloFormatoSeleccionado.getIdGrupoCocina(), -1, precioCombiSuplemento, false, false, UtilsNetwork.getMacAddress(ctx), 1.0F, undOriginales, "", -5));
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Artículo añadido a la lista: " + nomArticulo + " " + idArticulo1);
                    articuloResaltado = false;
                    adaptadorListaArticulos.actualizaListViewListaArticulos();
                    adaptadorListaArticulos.resaltaPrimeraLinea();
                    Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: cambiado precio2");
                    txtMenuImporte.setText(calculaPrecioTotal(ticket) + " €");
                    Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: refresh2");
                    refreshViewMenuActionBar();
                    dialog.dismiss();
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Cierra el dialogo");
                } else {
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: No viene de combinados: vieneDeCombinados = false");
                    // This holds only for a combined format that is not secondary. Plain formats
                    // and secondary combined formats take the else branch.
                    if (articuloFormatoSeleccionado.isEsCombinado() && (!articuloFormatoSeleccionado.isEsCombinado() || !articuloFormatoSeleccionado.esSecundario())) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: es combinado pero no secundario");

                        articuloTPVseleccionado.getDescripcion();
                        ruta = rutaArticulo + " (" + articuloFormatoSeleccionado.getNombreFormatoVenta() + ")";

                        // Only tipo 1 adds the base line now. It also stores artForCombi and
                        // idArticulo1, which a later call with vieneDeCombinados = true uses to
                        // price and link the companion line.
                        if (articuloFormatoSeleccionado.getTipoCombinado() == 1) {
                            artForCombi = articuloFormatoSeleccionado;
                            articulosCombi = getArticulosByIdFamilia(articuloFormatoSeleccionado.getIdGrupoVentaAsociado());
                            idArticulo1 = articuloTPVseleccionado.getIdArticuloTPV();
                            Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: " + articuloFormatoSeleccionado.getTipoCombinado());
                            float precioCombi = 0;
                            try {
                                precioCombi = articuloFormatoSeleccionado.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                            } catch (Exception e) {
                                AlertDialog builder = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                builder.setCancelable(false);
                                builder.getWindow().setGravity(Gravity.CENTER);
                                builder.show();
                                e.printStackTrace();
                            }
                            // This line carries the bare combined price with no supplement. The
                            // application context is used here for the MAC address, while the
                            // other branches use ctx.
                            TB_Ticket_Lin ticket_lin = new TB_Ticket_Lin(ruta, ruta, false, idArticulo1, empleado.getIdEmpleado(), articuloFormatoSeleccionado.getIdFormatoVenta(), articuloFormatoSeleccionado.getIdGrupoCocina(), -1, precioCombi, false, false, UtilsNetwork.getMacAddress(getApplicationContext()), 1.0F, undOriginales, "", -5);
                            ticket.add(0, ticket_lin);
                            articuloResaltado = false;
                            Log.d("MENU_ACTIVITY_IMAGENES", "AdapterElementosMenuFormatos : onClick: Actualizando datos");
                            adaptadorListaArticulos.actualizaListViewListaArticulos();
                        }
                        // These fields are set before the task starts so that pideXML reads the
                        // selected position and option 15.
                        argumento2 = position;
                        opcXML = 15;
                        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Cambiando opcXML = 15 y enviando pideXML");
                        pideXML TareaAsyncrona = new pideXML();
                        TareaAsyncrona.executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);
                    } else {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: El artículo no es combinado o es combinado y secundario");

                        // The price is the salon tariff plus the format's supplement. For example,
                        // 3.20 + 0.50 gives 3.70.
                        float precio = 0;
                        try {
                            precio = articuloFormatoSeleccionado.getTarifaByIdTarifa(tarifaSalonActual).getPrecio() + articuloFormatoSeleccionado.getSuplemento();
                        } catch (Exception e) {
                            AlertDialog builder = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                            builder.setCancelable(false);
                            builder.getWindow().setGravity(Gravity.CENTER);
                            builder.show();
                            e.printStackTrace();
                        }
                        // The line stores the format name in both the customer and kitchen
                        // descriptions, built as "descripcion (formato)".
                        ticket.add(0, new TB_Ticket_Lin(nombreArticulo, nombreCocina, false, idArticulo, empleado.getIdEmpleado(), articuloFormatoSeleccionado.getIdFormatoVenta(), articuloFormatoSeleccionado.getIdGrupoCocina(), -1, precio, false, false, UtilsNetwork.getMacAddress(ctx), 1.0F, undOriginales, "", -5));
                        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Artículo añadido a la lista: " + idArticulo + " " + nombreArticulo + " " + articuloFormatoSeleccionado.getDescripcionCocina());
                        articuloResaltado = false;
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                        adaptadorListaArticulos.resaltaPrimeraLinea();
                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: cambiado precio3");
                        txtMenuImporte.setText(calculaPrecioTotal(ticket) + " €");
                        // Extra comments and automatic articles are offered only after the line is
                        // in the ticket, so they follow the just-added line.
                        if (articuloFormatoSeleccionado.isActivarArticulosExtra()) {
                            muestraComentariosyArtAuto();
                        }
                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: refresh3");
                        refreshViewMenuActionBar();
                        // The family list is reloaded after each simple addition. A null result is
                        // only logged, and articulosTPV stays null.
                        articulosTPV = getArticulosByIdFamilia(idFamilia);
                        if (articulosTPV == null)
                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Petición de readArticulosTPVXMLByIDFamilia vía SOCKET: ERROR DE CONEXON: articulosTPV == null");
                        else
                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Petición de readArticulosTPVXMLByIDFamilia vía SOCKET: TODO OK: articulosTPV = " + articulosTPV.size());
                    }
                    // The dialog closes on both non-combined branches. The combined path with tipo
                    // other than 1 adds no line here and relies on the pideXML task.
                    dialog.dismiss();
                }

            }
        });
    }

}

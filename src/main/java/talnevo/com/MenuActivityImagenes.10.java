package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

@SuppressWarnings({"NullableProblems", "unused", "FieldCanBeLocal"})
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    // Static, so every instance of this activity shares the same format list.
    private static ArrayList<ArticuloFormato> formatosTPV;
    int argumento2;
    // Variables de clase
    // ------------------
    ArticuloFormato artForCombi = null;
    boolean articuloResaltado = false;
    int aux = 0;
    int contador = 0;
    String ruta;
    String rutaArticulo;
    ArticuloFormato artFor;
    int tarifaSalonActual;
    private TextView txtMenuImporte;
    private ArrayList<ArticuloTPV> articulosTPV;
    private ArrayList<ArticuloTPV> articulosCombi;
    private AdaptadorListaArticulos adaptadorListaArticulos;
    private TB_Ticket ticket;
    private Empleado empleado;
    private final Context ctx = this;
    int idArticulo;
    private ArticuloFormato articuloFormatoSeleccionado;
    int idArticulo1 = -1;
    private ArticuloTPV articuloTPVseleccionado;
    int idFamilia = 1;
    private int opcXML;
    int position;
    int undOriginales;
    boolean dismiss;
    int densidad;


    // Shows a dialog listing the sale formats of articuloTPVseleccionado and adds the chosen
    // format to the ticket. When vieneDeCombinados is true, the line uses descp and idArticulo1
    // from the combined flow and is priced from artForCombi.
    private void pintarFormatosAntesBueno(final boolean vieneDeCombinados, final String descp) {
        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Dentro del método pintarFormatos()");
        contador = 0;

        // The description list is rebuilt on every call. Row index "item" in onClick is looked up
        // again in the same list, so its order must match the order used to build items.
        int tam = XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).size();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String items[] = new String[tam];
        for (int i = 0; i < tam; i++) {
            items[i] = XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(i);
        }
        final TextView titulo = new TextView(ctx);
        titulo.setText("Selecciona el formato:");
        titulo.setPadding(10, 10, 10, 10);
        titulo.setBackgroundColor(Color.parseColor("#009933"));
        titulo.setTextSize(20);
        titulo.setTextColor(Color.WHITE);
        builder.setCustomTitle(titulo);
        try {
            builder.setAdapter(new ArrayAdapter<String>(MenuActivityImagenes.this, android.R.layout.simple_list_item_1, items) {


                public View getView(int position, View convertView, ViewGroup parent) {

                    View v = super.getView(position, convertView, parent);
                    // Filas alternas con distinto color de fondo
                    if (position % 2 == 0) {
                        if (v != null)
                            v.setBackgroundColor(getResources().getColor(R.color.whiteFF));

                    } else {
                        if (v != null)
                            v.setBackgroundColor(getResources().getColor(R.color.COLOR_PARA_SERVIR));
                    }


                    // simple_list_item_1 supplies the android.R.id.text1 view. A different row
                    // layout would need a different id.
                    TextView textView = v.findViewById(android.R.id.text1);

                    textView.setTextColor(Color.parseColor("#000000"));
                    Display display = getWindowManager().getDefaultDisplay();
                    final DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);


                    // Large text is used only when the screen is wider than 1300 px and densidad
                    // is 2. The title is resized from inside getView, so it follows whichever row
                    // was drawn last.
                    if(metrics.widthPixels > 1300.0F && densidad == 2)
                    {
                        Log.d("MENU_ACTIVITY_IMAGENES", "getView: tamaño grande");
                        titulo.setTextSize(40);
                        textView.setTextSize(35);
                        textView.setPadding(10, 1, 1, 1);
                    }
                    else {
                        titulo.setTextSize(25);
                        textView.setTextSize(20);
                        textView.setPadding(5, 1, 1, 1);
                    }

                    return v;
                }
            // Action for the list items
            }, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int item) {
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Item seleccionado");
                    // This sets the field "position". The getView parameter of the same name
                    // shadows it only inside the adapter.
                    position = item;
                    idArticulo = articuloTPVseleccionado.getIdArticuloTPV();
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Entro item -> " + XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(item));
                    // The tapped row is turned back into a format through its description text,
                    // not its index into formatosTPV.
                    articuloFormatoSeleccionado = XMLarticulosFormatos.getFormatoByDescripcion(formatosTPV, XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(item));
                    float precio = 0;
                    String nombre = articuloTPVseleccionado.getDescripcion() + " (" + articuloFormatoSeleccionado.getNombreFormatoVenta() + ")";
                    String desc = articuloTPVseleccionado.getDescripcionCocina() + " (" + articuloFormatoSeleccionado.getNombreFormatoVenta() + ")";
                    if (vieneDeCombinados) { // Si venimos de completar el artículo con los combinados
                        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Viene de combinados: vieneDeCombinados = true");
                        try {
                            // If the salon tariff is missing, the alert is shown but precio keeps
                            // its initial 0. The line is still added.
                            precio = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio() + articuloFormatoSeleccionado.getSuplemento();
                        } catch (Exception ex) {
                            AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                            alertDialog.setCancelable(false);
                            alertDialog.getWindow().setGravity(Gravity.CENTER);
                            alertDialog.show();
                            ex.printStackTrace();
                        }
                        // Lines are inserted at position 0, so resaltaPrimeraLinea highlights the
                        // one just added. descp is used both as the ticket name and as the kitchen
                        // text.
                        ticket.add(0, new TB_Ticket_Lin(descp,descp, false, idArticulo1, empleado.getIdEmpleado(),
                                articuloFormatoSeleccionado.getIdFormatoVenta(), articuloFormatoSeleccionado.getIdGrupoCocina(),  -1, precio, false, false, UtilsNetwork.getMacAddress(ctx), 1F, undOriginales, "",-5));
                        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Artículo añadido a la lista: " + descp + " "
                                + idArticulo1);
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
                        // This condition reduces to "combined and not secondary". Secondary or
                        // plain formats go to the final else.
                        if (articuloFormatoSeleccionado.isEsCombinado() && !(articuloFormatoSeleccionado.isEsCombinado() && articuloFormatoSeleccionado.esSecundario())) {

                            Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: es combinado pero no secundario: Tipo combinado: " + articuloFormatoSeleccionado.getTipoCombinado());
                            nombre = articuloTPVseleccionado.getDescripcion();

                            ruta = rutaArticulo + " (" + articuloFormatoSeleccionado.getNombreFormatoVenta() + ")";

                            // Comprobamos el tipo de articulo combinado
                            if (articuloFormatoSeleccionado.getTipoCombinado() == 1)
                            {
                                // artForCombi stays set after the dialog closes. It prices the
                                // later line added with vieneDeCombinados true.
                                artForCombi = articuloFormatoSeleccionado;
                                articulosCombi = getArticulosByIdFamilia(articuloFormatoSeleccionado.getIdGrupoVentaAsociado());
                                idArticulo1 = articuloTPVseleccionado.getIdArticuloTPV();
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: " + articuloFormatoSeleccionado.getTipoCombinado());

                                try {
                                    precio = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                } catch (Exception ex) {
                                    AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                    alertDialog.setCancelable(false);
                                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                                    alertDialog.show();
                                    ex.printStackTrace();
                                }
                                TB_Ticket_Lin art = new TB_Ticket_Lin(ruta, ruta,
                                        false,idArticulo1, empleado.getIdEmpleado(),
                                        articuloFormatoSeleccionado.getIdFormatoVenta(), articuloFormatoSeleccionado.getIdGrupoCocina(),
                                        -1, precio, false, false, UtilsNetwork.getMacAddress(
                                        getApplicationContext()), 1F, undOriginales,"",-5);
                                ticket.add(0, art);
                                articuloResaltado = false;
                                Log.d("MENU_ACTIVITY_IMAGENES", "AdapterElementosMenuFormatos : onClick: Actualizando datos");
                                adaptadorListaArticulos.actualizaListViewListaArticulos();
                                argumento2 = item;
                                opcXML = 15;
                                Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Cambiando opcXML = 15 y enviando pideXML");
                                new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else
                            {
                                // Throws NumberFormatException if getIdformato is not numeric.
                                int prueba = Integer.parseInt(articuloTPVseleccionado.getIdformato());
                                int cont = 0;
                                int j;
                                // The loop stops one step after the match, because j is
                                // incremented before cont is checked. So formatosTPV.get(j - 1) is
                                // the matching format. If nothing matches, j ends at size() and
                                // the last format is taken.
                                for (j = 0; j < formatosTPV.size() && cont == 0; j++) {
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: Tamaño forTPV: " + formatosTPV.size() + " idformato " + formatosTPV.get(j).getIdFormatoVenta() + " aux: " + aux);
                                    if (formatosTPV.get(j).getIdFormatoVenta() == prueba) {
                                        formatosTPV.get(j);
                                        cont = 1;
                                    }
                                }
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: .onclickarticulos j: " + j + " tamaño formatos" + formatosTPV.size() + " CONTADOR: " + prueba + "aux: " + aux);
                                // With an empty formatosTPV this is get(-1) and throws.
                                artFor = formatosTPV.get(j - 1);
                                idArticulo1 = articuloTPVseleccionado.getIdArticuloTPV();
                                // From here the combined choice continues in pintarComb. This
                                // dialog is still dismissed below.
                                artForCombi = artFor;
                                Log.d("MENU_ACTIVITY_IMAGENES", "onClick: ArtForCombi: " + artForCombi.getNombreFormatoVenta() + artForCombi.getIdGrupoVentaAsociado());
                                articulosCombi = getArticulosByIdFamilia(articuloFormatoSeleccionado.getIdGrupoVentaAsociado());
                                Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Articulo seleccionado: " + articuloTPVseleccionado.getDescripcion());
                                Log.d("PRUEBA", "onClick: pintar comb 1");
                                pintarComb();
                            }
                        } else {
                            Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: El artículo no es combinado o es combinado y secundario");
                            try {
                                // Price is the salon tariff plus the format supplement. On any
                                // failure it falls back to 0 and the line is still added.
                                precio = articuloFormatoSeleccionado.getTarifaByIdTarifa(tarifaSalonActual).getPrecio() + articuloFormatoSeleccionado.getSuplemento();
                            } catch (Exception ex) {
                                AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                alertDialog.setCancelable(false);
                                alertDialog.getWindow().setGravity(Gravity.CENTER);
                                alertDialog.show();
                                ex.printStackTrace();
                                precio = 0;
                            }

                            ticket.add(0, new TB_Ticket_Lin(nombre, desc, false, idArticulo, empleado.getIdEmpleado(),
                                    articuloFormatoSeleccionado.getIdFormatoVenta(), articuloFormatoSeleccionado.getIdGrupoCocina(),
                                    -1, precio, false, false, UtilsNetwork.getMacAddress(ctx), 1F, undOriginales,"",-5));
                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Artículo añadido a la lista: " + idArticulo + " " +
                                    nombre + " " + articuloFormatoSeleccionado.getDescripcionCocina());
                            articuloResaltado = false;
                            adaptadorListaArticulos.actualizaListViewListaArticulos();
                            adaptadorListaArticulos.resaltaPrimeraLinea();
                            Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: cambiado precio3");
                            txtMenuImporte.setText(calculaPrecioTotal(ticket) + " €");
                            // Extra articles are offered only after the line is already on the
                            // ticket and the total is updated.
                            if (articuloFormatoSeleccionado.isActivarArticulosExtra()) {
                                muestraComentariosyArtAuto();
                            }
                            Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: refresh3");
                            refreshViewMenuActionBar();
                            // Reloads the articles of idFamilia after adding. A null result is
                            // only logged, and articulosTPV stays null.
                            articulosTPV = getArticulosByIdFamilia(idFamilia);
                            if (articulosTPV == null) {
                                Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Petición de readArticulosTPVXMLByIDFamilia vía SOCKET: ERROR DE CONEXON: articulosTPV == null");
                            } else {
                                Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Petición de readArticulosTPVXMLByIDFamilia vía SOCKET: TODO OK: articulosTPV = " + articulosTPV.size());
                            }
                        }
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Error: "+ex.getMessage());
        }
        AlertDialog alert = builder.create();
        // Centering is applied before show, using the window of the created dialog.
        alert.getWindow().setGravity(Gravity.CENTER);
        alert.show();
    }

}

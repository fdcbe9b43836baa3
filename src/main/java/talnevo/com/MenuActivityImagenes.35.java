package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    private Empleado empleado;
    private TB_Ticket ticket;
    private SharedPreferences prefs;
    public AlertDialog dialogFormatos;

    // Variables layout del ticket
    private ListView listViewMenuListaArticulos;
    private TextView txtMenuImporte;
    /**
     * Must be set before a format is clicked: it supplies the price, format id and kitchen group
     * of the new line.
     */
    ArticuloFormato artForCombi=null;
    private int topListaArticulos;
    private int indexListaArticulos;
    private View vieListaArticulos;
    boolean articuloResaltado = false;

    boolean dismiss;

    private final Context ctx=this;
    private ArrayList<ArticuloTPV> articulosCombi;
    private ArticuloTPV articuloTPVseleccionado;
    private static ArrayList<ArticuloFormato> formatosTPV;
    boolean vieneDeCombinados;
    private AdaptadorListaArticulos adaptadorListaArticulos;
    private int opcXML;

    String ruta;
    String rutaArticulo;
    String rutaArticuloCombinado;

    /**
     * -1 until an article id is assigned; it is passed unchanged as the article id of new combined
     * lines.
     */
    int idArticulo1 = -1;

    int lineaResaltada;
    int tarifaSalonActual;
    int position;
    int undOriginales;

    /**
     * Adapter for the format list; rows come from ArrayAdapter's own view over
     * item_generico_lista. preguntaPrecio edits the price of the highlighted ticket line.
     */
    class AdaptadorListaFormatos extends ArrayAdapter{

        Activity context;

        public AdaptadorListaFormatos(Activity context, ArrayList<String> formatos) {
            super(context, R.layout.item_generico_lista, formatos);
            this.context = context;
        }

        void preguntaPrecio(){

            // The price may only be edited when the highlighted line is not marked to add to the
            // menu total; otherwise only a warning is shown.
            if (ticket.getTickets_lin().get(lineaResaltada).getSumaArtMenu() == false) {

                // Cargamos el layout para el picker
                LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout;

                // Si está marcado que sea picker claro...
                if(prefs.getBoolean("modo_color", true)) {
                    layout = li.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
                }
                else {
                    layout = li.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(layout);
                final AlertDialog alertDialog = builder.create();
                // Keep the soft keyboard visible so the price can be typed as soon as the dialog
                // opens.
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                alertDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                alertDialog.show();

                // Cargamos los elementos del layout
                TextView   lblPicker   = (TextView) layout.findViewById(R.id.lblPicker);
                final EditText txtPicker  = (EditText)   layout.findViewById(R.id.txtPicker);
                Button     btnAceptar  = (Button)     layout.findViewById(R.id.btnPickerAceptar);
                Button     btnCancelar = (Button)     layout.findViewById(R.id.btnPickerCancelar);

                lblPicker.setText(R.string.picker_nuevo_precio_articulo);
                Log.e("MenuActivity.precio", "onlongclick "+txtPicker.getText().toString());
                // Si se pulsa el botón de aceptar...
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The digit-only string is used just to test for emptiness; the price
                        // itself is parsed from the full text, so "3,50" passes the test and the
                        // whole "3,50" goes to stringToFloat. Input with no digits does nothing
                        // and leaves the dialog open.
                        String unidades = txtPicker.getText().toString().replaceAll("\\D+", "");
                        // Si el campo con el nuevo precio no está vacío...
                        if (!unidades.equals("")) {
                            // importeModificado is set to 1 together with the new price to mark
                            // the line as manually priced.
                            ticket.getTickets_lin().get(lineaResaltada).setImporteUd(UtilsGlop.stringToFloat(txtPicker.getText().toString()));
                            ticket.getTickets_lin().get(lineaResaltada).setImporteModificado(1);


                            //Aqui se recupera la posicion de la linea a la que se hace scroll cuando se hace update del listView
                            indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();

                            vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
                            // With no child views (empty list) the offset falls back to 0.
                            topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();
                            adaptadorListaArticulos.actualizaListViewListaArticulos();

                            refreshViewMenuActionBar();

                            // Cerramos el dialog
                            alertDialog.dismiss();
                        }
                    }
                });

                // Si se pulsa el botón de cancelar...
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }else{
                UtilsGlop.showAlertDialog(ctx,R.string.aviso_sumar_articulos_menu);
            }

        }

    }

    /**
     * Adapter for the formats of a combined article; clicking a row adds one ticket line with two
     * details, refreshes the ticket and closes dialogFormatos.
     */
    class AdaptadorListaFormatosCombinados extends ArrayAdapter{

        Activity context;
        ArrayList<String> formatos;

        public AdaptadorListaFormatosCombinados(Activity context, ArrayList<String> formatos) {
            super(context, R.layout.item_generico_lista, formatos);
            this.context = context;
            this.formatos = formatos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View item = context.getLayoutInflater().inflate(R.layout.item_generico_lista, null);
            if (item != null) {
                // Filas alternas con distinto color de fondo
                if (position % 2 == 0) {
                    item.setBackgroundColor(getResources().getColor(R.color.COLOR_PARA_SERVIR));
                } else {
                    item.setBackgroundColor(getResources().getColor(R.color.whiteFF));
                }
                TextView tvTexto = (TextView) item.findViewById(R.id.tvTexto);
                tvTexto.setTextColor(getResources().getColor(R.color.black));
                tvTexto.setText(formatos.get(position));

                // Tamaño del texto según la densidad y el ancho de la pantalla
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                float ancho = metrics.widthPixels;
                // Text size depends on densidad and on a 1300 px screen width. Densities 5, 6 and
                // any other value keep the layout's size; density 4 only changes it on screens
                // wider than 1300 px.
                switch (densidad) {
                    case 1:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaFormatos: getView: Densidad 1 | Tamaño: " + ancho);
                        if (ancho > 1300) {
                            tvTexto.setTextSize(25);
                            break;
                        }
                        tvTexto.setTextSize(15);
                        break;
                    case 2:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaFormatos: getView: Densidad 2 | Tamaño: " + ancho);
                        if (ancho > 1300) {
                            tvTexto.setTextSize(30);
                            break;
                        }
                        tvTexto.setTextSize(20);
                        break;
                    case 3:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaFormatos: getView: Densidad 3 | Tamaño: " + ancho);
                        if (ancho > 1300) {
                            tvTexto.setTextSize(20);
                            break;
                        }
                        tvTexto.setTextSize(20);
                        break;
                    case 4:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaFormatos: getView: Densidad 4 | Tamaño: " + ancho);
                        if (ancho > 1300) {
                            tvTexto.setTextSize(30);
                        }
                        break;
                    case 5:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaFormatos: getView: Densidad 5 | Tamaño: " + ancho);
                        break;
                    case 6:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaFormatos: getView: Densidad 6 | Tamaño: " + ancho);
                        break;
                    default:
                        break;
                }

                // Al pulsar un formato se añade el artículo combinado al ticket
                tvTexto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // formatosTPV is read with the same position as the formatos strings shown
                        // in the row, so both lists must keep the same order and length.
                        ArticuloFormato formato = formatosTPV.get(position);
                        String grupoCocina = prefs.getString("grupococina", "");
                        float precio;
                        // If the current salon tariff cannot be resolved, a non-cancelable warning
                        // is shown and the price falls back to 0; the line is still added to the
                        // ticket.
                        try {
                            precio = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                        } catch (Exception e) {
                            AlertDialog dialog = UtilsGlop.createAlertDialog(ctx,
                                    "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                            dialog.setCancelable(false);
                            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                            dialog.show();
                            e.printStackTrace();
                            precio = 0;
                        }
                        articuloTPVseleccionado = XMLarticulosTPV.getArticuloByDescripcion(articulosCombi, rutaArticulo);
                        // When the format name differs from the article description it is appended
                        // in parentheses, e.g. "Cafe" with format "Doble" becomes "Cafe (Doble)".
                        // ruta and rutaArticulo are overwritten, so the suffix stays in those
                        // fields after this click.
                        if (!formato.getNombreFormatoVenta().equals(articuloTPVseleccionado.getDescripcion())) {
                            ruta = ruta + " (" + formato.getNombreFormatoVenta() + ")";
                            rutaArticulo = rutaArticulo + " (" + formato.getNombreFormatoVenta() + ")";
                        }
                        TB_Ticket_Lin tb_ticket_lin;
                        // A non-empty "grupococina" preference overrides the article's own kitchen
                        // group; it must parse as an integer or Integer.parseInt throws.
                        if (!grupoCocina.equals("")) {
                            tb_ticket_lin = new TB_Ticket_Lin(ruta,
                                    ruta,
                                    false,
                                    idArticulo1,
                                    empleado.getIdEmpleado(),
                                    artForCombi.getIdFormatoVenta(),
                                    Integer.parseInt(grupoCocina),
                                    -1,
                                    precio,
                                    false,
                                    UtilsNetwork.getMacAddress(ctx),
                                    1,
                                    undOriginales,
                                    -5);
                        } else {
                            tb_ticket_lin = new TB_Ticket_Lin(ruta,
                                    ruta,
                                    false,
                                    idArticulo1,
                                    empleado.getIdEmpleado(),
                                    artForCombi.getIdFormatoVenta(),
                                    artForCombi.getIdGrupoCocina(),
                                    -1,
                                    precio,
                                    false,
                                    UtilsNetwork.getMacAddress(ctx),
                                    1,
                                    undOriginales,
                                    -5);
                        }
                        // Order matters: this first detail reads getImporteUd() before the
                        // supplement is added below, so it keeps the base price. Example: precio
                        // 5.00 and suplemento 1.50 give a detail at 5.00, a second detail at 1.50
                        // and a line importeUd of 6.50.
                        tb_ticket_lin.add(new TB_Ticket_Lin_Detalle(tb_ticket_lin.getDescripcion(), tb_ticket_lin.getDescripcionCocina(), tb_ticket_lin.getIdArticulo(), tb_ticket_lin.getIdFormato(), -1, tb_ticket_lin.getImporteUd(), UtilsNetwork.getMacAddress(ctx), 1f));
                        tb_ticket_lin.add(new TB_Ticket_Lin_Detalle(rutaArticulo, rutaArticulo, formato.getIdArticulo(), formato.getIdFormatoVenta(), -1, formato.getSuplemento(), UtilsNetwork.getMacAddress(ctx), 1));
                        // The line's unit price becomes base price plus the chosen format's
                        // supplement, so it equals the sum of its two details.
                        tb_ticket_lin.setImporteUd(tb_ticket_lin.getImporteUd() + formato.getSuplemento());
                        Log.e("Ruta: " + ruta, " rartcom: " + rutaArticuloCombinado);
                        ticket.add(tb_ticket_lin);
                        Log.d("MENU_ACTIVITY_IMAGENES","pideXML: op 16: onPostExecute: Artículo añadido a la lista: Es combinado" +
                                " ruta:"+ruta+" combinado"+rutaArticuloCombinado);

                        articuloResaltado=false;
                        adaptadorListaArticulos.notifyDataSetChanged();
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                        // articuloResaltado is cleared first so the newly added last line becomes
                        // the highlighted one.
                        adaptadorListaArticulos.resaltaUltimaLinea();
                        Log.d("MENU_ACTIVITY_IMAGENES","onPostExecute: cambiado precio8");
                        txtMenuImporte.setText(calculaPrecioTotal(ticket)+" €");
                        Log.d("MENU_ACTIVITY_IMAGENES","onPostExecute: refresh16");
                        refreshViewMenuActionBar();
                        // Both cancel and dismiss are called on the formats dialog once the line
                        // has been added.
                        dialogFormatos.cancel();
                        dialogFormatos.dismiss();

                        // opcXML is set to 17 before the task starts; THREAD_POOL_EXECUTOR lets it
                        // run in parallel instead of queuing behind other AsyncTasks.
                        vieneDeCombinados=false;
                        opcXML=17;
                        Log.d("MENU_ACTIVITY_IMAGENES","pideXML: op 16: onPostExecute: Cambiando a opcXML = 17");
                        new pideXML().executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);
                    }
                });
            }
            return item;
        }

        void preguntaPrecio(){

            // Same rule as in the other adapter: price editing is refused for lines marked to add
            // to the menu total.
            if (ticket.getTickets_lin().get(lineaResaltada).getSumaArtMenu() == false) {

                // Cargamos el layout para el picker
                LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout;

                // Si está marcado que sea picker claro...
                if(prefs.getBoolean("modo_color", true)) {
                    layout = li.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
                }
                else {
                    layout = li.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(layout);
                final AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                alertDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                alertDialog.show();

                // Cargamos los elementos del layout
                TextView   lblPicker   = (TextView) layout.findViewById(R.id.lblPicker);
                final EditText txtPicker  = (EditText)   layout.findViewById(R.id.txtPicker);
                Button     btnAceptar  = (Button)     layout.findViewById(R.id.btnPickerAceptar);
                Button     btnCancelar = (Button)     layout.findViewById(R.id.btnPickerCancelar);

                lblPicker.setText(R.string.picker_nuevo_precio_articulo);
                Log.e("MenuActivity.precio", "onlongclick "+txtPicker.getText().toString());
                // Si se pulsa el botón de aceptar...
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The digit-only string is used just to test for emptiness; the price is
                        // parsed from the full text. Input with no digits leaves the dialog open
                        // and the line unchanged.
                        String unidades = txtPicker.getText().toString().replaceAll("\\D+", "");
                        // Si el campo con el nuevo precio no está vacío...
                        if (!unidades.equals("")) {
                            ticket.getTickets_lin().get(lineaResaltada).setImporteUd(UtilsGlop.stringToFloat(txtPicker.getText().toString()));
                            ticket.getTickets_lin().get(lineaResaltada).setImporteModificado(1);


                            //Aqui se recupera la posicion de la linea a la que se hace scroll cuando se hace update del listView
                            indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();

                            vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
                            topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();
                            adaptadorListaArticulos.actualizaListViewListaArticulos();

                            refreshViewMenuActionBar();

                            // Cerramos el dialog
                            alertDialog.dismiss();
                        }
                    }
                });

                // Si se pulsa el botón de cancelar...
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }else{
                UtilsGlop.showAlertDialog(ctx,R.string.aviso_sumar_articulos_menu);
            }

        }

    }

    /**
     * Density bucket read by AdaptadorListaFormatosCombinados.getView; only 1 to 4 change the text
     * size.
     */
    int densidad;
    float precio;

}

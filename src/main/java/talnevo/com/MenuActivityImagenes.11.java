package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;
import java.util.ArrayList;
import java.util.StringTokenizer;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener{

    public AlertDialog dialogFormatosCombinadoExtra;

        // Array contexto.
        private final Context ctx = this;

        // Transaccion del ticket seleccionado para venta rapida.
        private TB_Ticket ticket;

        int contador =0;

        // Objeto tipo Empleado logeado.
        private Empleado empleado;

        // Objeto persistente de configuracion.
        private SharedPreferences prefs;

        private ArticuloTPV articuloTPVseleccionado;
        private ArticuloFormato articuloFormatoSeleccionado;

        /**
         * Static, so the format list is shared by every instance of the activity.
         */
        private static ArrayList<ArticuloFormato> formatosTPV ;

        private AdaptadorListaArticulos adaptadorListaArticulos;

        int idArticulo1 = -1;

    // densidad.
        int densidad;

        // Cadena usada para actuar de altavoz de ruta.
        String ruta;

    int idArticulo;

    float precio;

    String rutaArticuloCombinado;

        int tarifaSalonActual;

        int position;

        int undOriginales;

        boolean dismiss;

    /**
     * Muestra por pantalla un dialog con los formatos extras que tiene un artículo
     * */
    // Pintado de los formatos del artículo para combinados.
    private void pintarFormatosExtra(final int selectedItem,final GridAdapterCombinadoExtras adapterGrid,final View view){
//        Si no existe el dialog se crea
        if(dialogFormatosCombinadoExtra==null) {
            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtra: Dentro del método pintarFormatosExtra()");

            // Reseteo del contador.
            contador = 0;

            final View dialogView1 = View.inflate(this, R.layout.dialog_lista_cancelar, null);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

            final LinearLayout linearBoton = (LinearLayout) dialogView1.findViewById(R.id.linearBoton);

            final ConstraintLayout constLista = (ConstraintLayout) dialogView1.findViewById(R.id.constLista);

            final ListView listArticulos = (ListView) dialogView1.findViewById(R.id.listArticulos);
            final TextView tvBoton = (TextView) dialogView1.findViewById(R.id.tvBoton);
            final TextView tvTitulo = (TextView) dialogView1.findViewById(R.id.tvTitulo);

            tvTitulo.setText(R.string.titulo_dialogo_formatos);

            // The descriptions of the selected article's formats fill the list, and their count
            // decides its height below.
            ArrayList<String> descripcionFormatosArticulos = XMLarticulosFormatos.getDescripcionFormatosArticulos(MenuActivityImagenes.formatosTPV, articuloTPVseleccionado.getIdArticuloTPV());

            final AdaptadorListaFormatoExtra adaptadorFormatos = new AdaptadorListaFormatoExtra(this, descripcionFormatosArticulos);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Despite its name this holds the screen width in pixels, so every comparison with
            // 1300 below tests the width.
            float heigthPixel = metrics.widthPixels;

            // With six or more formats the list gets a fixed height for each densidad value, and
            // longer lists scroll inside it. A densidad value with no case keeps the height from
            // the layout.
            if (descripcionFormatosArticulos.size() >= 6) {
                switch (densidad) {
                    case 1:
                        constLista.getLayoutParams().height = 150;
                        break;

                    case 2:
                        if (heigthPixel > 1300)
                            constLista.getLayoutParams().height = 320;
                        else {
                            constLista.getLayoutParams().height = 250;
                        }
                        break;
                    case 3:
                        constLista.getLayoutParams().height = 360;
                        break;


                    case 4:
                        constLista.getLayoutParams().height = 400;
                        break;
                }

            } else {

                // With fewer than six formats the height grows with the count. For example, four
                // formats at densidad 2 on a width of 1300 or less give 4 * 55 = 220 pixels.
                // Densidad 4 has no case here, so the layout height is kept.
                switch (densidad) {
                    case 1:
                        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Densidad " + " | Tamaño: " + heigthPixel);
                        if (heigthPixel > 1300) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "getView: tamaño grande");
                            constLista.getLayoutParams().height = descripcionFormatosArticulos.size() * 70;
                        } else {
                            constLista.getLayoutParams().height = descripcionFormatosArticulos.size() * 35;
                        }
                        break;

                    case 2:
                        if (heigthPixel > 1300)
                            constLista.getLayoutParams().height = descripcionFormatosArticulos.size() * 70;
                        else {
                            constLista.getLayoutParams().height = descripcionFormatosArticulos.size() * 55;
                        }
                        break;
                    case 3:
                        if (heigthPixel > 1300)
                            constLista.getLayoutParams().height = descripcionFormatosArticulos.size() * 75;
                        else {
                            constLista.getLayoutParams().height = descripcionFormatosArticulos.size() * 60;
                        }
                        break;
                }
            }

            // setTextSize takes sp units. Densidad 1 and 4 keep the sizes from the layout.
            switch (densidad) {
                case 1:
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Densidad " + " | Tamaño: " + heigthPixel);
                    if (heigthPixel > 1300) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "getView: tamaño grande");
                    }
                    break;

                case 2:
                    if (heigthPixel > 1300) {
                        tvTitulo.setTextSize(40);
                        tvBoton.setTextSize(24);
                    } else {
                        tvTitulo.setTextSize(30);
                        tvBoton.setTextSize(22);
                    }
                    break;
                case 3:
                    if (heigthPixel > 1300) {
                        tvTitulo.setTextSize(30);
                        tvBoton.setTextSize(24);
                    } else {
                        tvTitulo.setTextSize(20);
                        tvBoton.setTextSize(20);
                    }
                    break;
            }
            // The layout params were changed in place, so a new layout pass is requested for the
            // new height to take effect.
            constLista.requestLayout();


            listArticulos.setAdapter(adaptadorFormatos);
            builder1.setView(dialogView1);

            final AlertDialog alert = builder1.create();
            // Not cancelable, so the dialog only closes through the button. That button also
            // removes the item from the grid and clears its display.
            alert.setCancelable(false);
            alert.getWindow().setGravity(Gravity.CENTER);

            // Dialogo abierto.
            alert.show();

            //Asociamos el listener al bicho
            linearBoton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    adapterGrid.elimina(selectedItem);
                    ((GridItemCombinadoView)view).display(false);
                }
            });
            // The field keeps the dialog even after it is dismissed, so the next call goes through
            // the other branch and dismisses it again before rebuilding.
            dialogFormatosCombinadoExtra=alert;
            //Sino se elimina y se vuelve a comprobar para que se muestre como nuevo
        }else{

            // The open dialog is dismissed and the field cleared before calling again, so the
            // second call takes the creation branch and the recursion stops after one level. Each
            // call therefore shows a freshly built dialog.
            dialogFormatosCombinadoExtra.dismiss();
            dialogFormatosCombinadoExtra=null;
            pintarFormatosExtra(selectedItem,adapterGrid,view);
        }


    }

    /**
     * Muestra por pantalla un dialog con los formatos extras que tiene un artículo y añade al ticket
     * el formato seleccionado
     */
    // Pintado de los formatos del artículo para combinados.
    private void pintarFormatosExtraAnterior(boolean intercalar, String descp) {

        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtra: Dentro del método pintarFormatosExtra()");

        // Reseteo del contador.
        int tam = 0;
        contador = 0;
        tam = XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).size();

        Dialog d = new Dialog(this);
        d.setContentView(R.layout.picker_formatos);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F5F5F5")));
        d.setTitle("Selección de formato");
        d.getWindow().setGravity(Gravity.CENTER);
        // Not cancelable, so the dialog only closes once a format is chosen.
        d.setCancelable(false);

        final Dialog dialogo = d;
        final ListView viewPager = (ListView) d.findViewById(R.id.lista);

        // Cargamos las descripciones de los formatos del artículo.

        String[] res = new String[tam];
        for (int i = 0; i < tam; i++) {

            // Each pass rebuilds the description list from formatosTPV, so the array holds the
            // same descriptions, in the same order, that tam counted.
            res[i] = XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(i);

        }

        viewPager.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, res) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);

                // Cambiamos el color del texto.
                textView.setTextColor(Color.parseColor("#000000"));
                return view;
            }
        });

        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtras(): Mostrando el dialogo con formatos");
        // Mostramos el dialog.
        d.show();


        viewPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tamaño actual del ticket.
                int tamTicket = ticket.getTickets_lin().size();
                // Posición del ítem seleccionado.
                MenuActivityImagenes.this.position = position;

                // ID del artículo.
                idArticulo = articuloTPVseleccionado.getIdArticuloTPV();

                // Log para conocer qué formato se ha seleccionado.
                Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtras(): viewPager: onItemClick: Entro item -> " + XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(position));
                // Seteamos el formato seleccionado.
                articuloFormatoSeleccionado = XMLarticulosFormatos.getFormatoByDescripcion(formatosTPV, XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(position));
                Log.d("MENU_ACTIVITY_IMAGENES", "Tipo articulo " + articuloTPVseleccionado.getDescripcion());

                String description = articuloTPVseleccionado.getDescripcion();
                String formato = articuloFormatoSeleccionado.getNombreFormatoVenta();

                String descripcionCocina = articuloTPVseleccionado.getDescripcionCocina();
                String comida = articuloFormatoSeleccionado.getNombreFormatoVenta();

                // Añadimos el nombre del formato a la ruta del combinado.
                rutaArticuloCombinado += " (" + formatosTPV.get(MenuActivityImagenes.this.position).getNombreFormatoVenta() +")";

                // Insertamos el nombre del nuevo producto, en caso de lista combinados, en la ruta del producto inicial.
                ruta = ruta.concat(" + " + rutaArticuloCombinado);

                // Log para el log.
                Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtra(): viewPager: onItemClick: " + formatosTPV.get(MenuActivityImagenes.this.position).getNombreFormatoVenta() + " ruta: " + ruta + " rutaCombin " + rutaArticuloCombinado);

                // Iteramos sobre el ticket para mostrar todas las líneas que ha añadido el cliente.
                for (int t = 0; t < ticket.getTickets_lin().size(); t++) {

                    // Log de la línea actual.
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtra(): viewPager: onItemClick: " + ticket.getTickets_lin().get(t).getDescripcionCocina());

                }

                float pUd = 0;
                TB_Ticket_Lin linea;
                // When the ticket already has lines, the price starts from the first line. A
                // non-zero supplement is added to the format price for the current salon tariff,
                // so 3.50 + 1.00 gives 4.50. Otherwise the first line's unit price is used, plus
                // the zero supplement.
                if (ticket.getTickets_lin().size() > 0) {
                    linea = ticket.getTickets_lin().get(0);
                    if (articuloFormatoSeleccionado.getSuplemento() != (float) 0.0) {
                        try {
                            float importeFormato = articuloFormatoSeleccionado.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                            float input = importeFormato + articuloFormatoSeleccionado.getSuplemento();
                            pUd = input;
                        }catch (Exception r){
                            AlertDialog alertaTarifa = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                            alertaTarifa.setCancelable(false);
                            alertaTarifa.getWindow().setGravity(Gravity.CENTER);
                            alertaTarifa.show();
                            r.printStackTrace();
                        }
                    } else {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick = 0: " + (ticket.getTickets_lin().get(0).getImporteUd() + articuloFormatoSeleccionado.getSuplemento()));

                        pUd = linea.getImporteUd();
                        float input = pUd + articuloFormatoSeleccionado.getSuplemento();
                        pUd = input;
                    }

                    // Si el ticket es mayor que 0 es porque existe ya una línea de ticket.
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtra(): viewPager:  onItemClick: tamaño del Ticket > 0 | precio = " + pUd);
                } else {

                    try {
                        float importeFormato = articuloFormatoSeleccionado.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                        float input = importeFormato + articuloFormatoSeleccionado.getSuplemento();
                        pUd = input;
                    }catch (Exception r){
                        AlertDialog alertaTarifa = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                        alertaTarifa.setCancelable(false);
                        alertaTarifa.getWindow().setGravity(Gravity.CENTER);
                        alertaTarifa.show();
                        r.printStackTrace();
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtra(): viewPager: onItemClick: tamaño del Ticket = 0 | precio = " + pUd);
                    // Padre del detalle vacío.
                    Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Añade linea :" + ruta + " " + pUd);
                    // Only an empty ticket gets a new line. Otherwise the first existing line is
                    // reused and changed.
                    linea = new TB_Ticket_Lin(
                            ruta,
                            ruta,
                            false,
                            idArticulo1,
                            empleado.getIdEmpleado(),
                            articuloFormatoSeleccionado.getIdFormatoVenta(),
                            articuloFormatoSeleccionado.getIdGrupoCocina(),
                            -1,
                            pUd,
                            false,
                            UtilsNetwork.getMacAddress(ctx),
                            1.0F, undOriginales, -5);

                }


                linea.setDescripcion(ruta);

                Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Añade detalle linea: " + pUd + " " + linea.getDescripcion() + " " + linea.getIdArticulo());
                // Comenzamos agregando el detalle del producto base.
                linea.reemplaza(ticket.getTickets_lin().size()-1,
                        new TB_Ticket_Lin_Detalle(linea.getDescripcion(),
                                linea.getDescripcionCocina(),
                                linea.getIdArticulo(),
                                linea.getIdFormato(),
                                -1,
                                linea.getImporteUd(),
                                UtilsNetwork.getMacAddress(ctx), 1.0F));

                // Ruta de la línea en la cocina.

                Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Añade detalle linea: " + articuloFormatoSeleccionado.getSuplemento() + " " + rutaArticuloCombinado + " " + articuloTPVseleccionado.getIdArticuloTPV());

                linea.add(new TB_Ticket_Lin_Detalle(
                        rutaArticuloCombinado,
                        rutaArticuloCombinado,
                        articuloTPVseleccionado.getIdArticuloTPV(),
                        formatosTPV.get(position).getIdFormatoVenta(),
                        -1,
                        articuloFormatoSeleccionado.getSuplemento(),
                        UtilsNetwork.getMacAddress(ctx), 1.0F));


                if (ticket.getTickets_lin().size() > 0) {
                    ticket.reemplaza(ticket.getTickets_lin().size()-1, linea);
                } else {
                    ticket.add(ticket.getTickets_lin().size()-1, linea);
                }

                // This loop only logs the ticket and does not change it.
                Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Estado final del ticket");
                for (int s = 0; s < ticket.getTickets_lin().size(); s++) {
                    Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Linea: " + s + " " + ticket.getTickets_lin().get(s).getDescripcion() + " " + ticket.getTickets_lin().get(s).getImporteUd() + " " + ticket.getTickets_lin().get(s).getUnidades());

                    // Solo los detalles no vacíos.
                    if (ticket.getTickets_lin().get(s).getDetalles().size() > 0) {
                        for (TB_Ticket_Lin_Detalle e : ticket.getTickets_lin().get(s).getDetalles()) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: detalle en lin: " + s + " det:" + e.getDescripcion() + " " + e.getImporte());
                        }
                    }
                }


                dialogo.dismiss();
                // Refreshes the article list so the changed ticket is shown.
                adaptadorListaArticulos.notifyDataSetChanged();
            }
        });
    }

        private void pintarIdiomas(){

            int tam = 0;
            contador = 0;
            tam = ConfiguracionActivity.idiomas.size();
            Dialog d = new Dialog(this);
            d.setContentView(R.layout.picker_formatos);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009933")));
            // Cancelable is left at its default, so this dialog can be closed without a choice and
            // the preferences stay unchanged.
            d.getWindow().setGravity(Gravity.CENTER);
            d.setTitle("Selección de idioma");
            final Dialog dialogo = d;

            final ListView viewPager = (ListView) d.findViewById(R.id.lista);
            // Cargamos los idiomas disponibles.

            String[] res = new String[tam];
            for (int i = 0; i < tam; i++) {
                // Entries are built as "id-description", and the click handler relies on this
                // shape to read the id back.
                res[i] = String.valueOf(ConfiguracionActivity.idiomas.get(i).getIdIdioma()) + "-"
                        + ConfiguracionActivity.idiomas.get(i).getDescripcion();
            }

            viewPager.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, res) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view.findViewById(android.R.id.text1);

                    // Cambiamos el color del texto.
                    textView.setTextColor(Color.parseColor("#000000"));
                    return view;
                }
            });

            d.show();
            viewPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The shared position field is overwritten by this click as well as by the
                    // format picker.
                    MenuActivityImagenes.this.position = position;
                    // Only the first token before '-' is read, so descriptions that contain '-'
                    // still yield the right id.
                    StringTokenizer st = new StringTokenizer(viewPager.getItemAtPosition(position).toString(),"-");

                    SharedPreferences.Editor editor = prefs.edit();
                    // The chosen id is stored trimmed under "idiomaAux", and "banderaCarta" is set
                    // to true alongside it.
                    editor.putString("idiomaAux", st.nextToken().trim());
                    editor.putBoolean("banderaCarta", true);
                    // commit writes synchronously, before the dialog closes.
                    editor.commit();
                    dialogo.dismiss();
                }
            });

        }

}

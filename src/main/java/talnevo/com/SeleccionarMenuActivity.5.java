package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosExtra;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;
import java.util.ArrayList;

import telnedex.gd2017.R;

@SuppressWarnings("SameParameterValue")
public class SeleccionarMenuActivity extends ExpandableListActivity {

    private final Context ctx = this; //Necesario.

    private SharedPreferences prefs;

    private boolean noConexion;

    private TB_Ticket ticket;

    private ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;

    private int undOriginales;

    int lineaResaltada;

    private TB_Ticket_Lin ticket_lin;

    private AdaptadorListaArticulos adaptadorListaArticulos;

    private Empleado empleado;
    private int position;

    private boolean esNueva;

    int i;

    int auxiliar;



    //Muestra el diálogo de selección de artículos extra de la línea resaltada. Si no hay conexión o no hay
    // artículos extra, avisa con un toast.
    private void muestraArticulosExtra() {
        // The dialog opens only when the extras list is loaded and no connection failure is
        // flagged. Otherwise the else branch shows the Wi-Fi error.
        if (null != comentExtra && !noConexion) {
            if (comentExtra.isEmpty()) {
                Toast t = Toast.makeText(ctx, R.string.aviso_articulo_sin_articulos_extra,
                        Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // auxiliar starts at the number of extras already on the highlighted line, with a
                // minimum of 1. Three extras give 3; none gives 1.
                if (ticket_lin.getArticulosMenu().get(lineaResaltada).getArtExtras().size() != 0) {
                    auxiliar = ticket_lin.getArticulosMenu().get(lineaResaltada).getArtExtras().size();
                } else {
                    auxiliar = 1;
                }
                final CharSequence[] items = XMLarticulosExtra.getArticuloExtrasFromIdArticulo(comentExtra);

                final TextView tv = new TextView(ctx);
                tv.setText(R.string.quickaction_articulos_extra);
                tv.setPadding(10, 10, 10, 10); // padding bar titulo
                tv.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(20);
                tv.setTextColor(Color.WHITE);

                builder.setCustomTitle(tv);
                // The checked flags are computed against comentExtra, the same list items is built
                // from, so each checkbox index lines up with its item.
                builder.setMultiChoiceItems(items, ticket_lin.getArticulosMenu().get(lineaResaltada).getArtExtraCheckedItems(comentExtra), new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        //Obtener el artículo extra
                        if (isChecked) {
                            // The extra is looked up by its display name, so names in comentExtra
                            // are expected to be unique.
                            TB_Ticket_Lin_Art_Extra art = XMLarticulosExtra.getArticuloExtraByNombre(comentExtra, items[which].toString());

                            art.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));

                            ticket_lin.getArticulosMenu().get(lineaResaltada).add(0, art);
                            // -1 marks a menu line with no id yet. It needs an id here because
                            // every ticket line created below uses it as its parent reference.
                            if (ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu() == -1) {
                                ticket_lin.getArticulosMenu().get(lineaResaltada).setIdLinTicketMenu(UtilsGlop.generarNumeroAleatorio());
                            }
                            ticket_lin.getArticulosMenu().get(lineaResaltada).setImpresionCocina("0");

                            TB_Ticket_Lin_Menu tempLin = new TB_Ticket_Lin_Menu("(+) " + art.getDescripcion(), "" + art.getDescripcion(), art.getIdArticuloExtra(), 0, ticket_lin.getIdLinTicket(), true, 1, art.getPrecio(), ticket_lin.getIdFormato(), ticket_lin.getEstado());
                            tempLin.setImpresionCocina("0");
                            Log.d("SELECCIONAR_MENU", "onClick: LineaResaltada: " + lineaResaltada + " | auxiliar:" + auxiliar);
                            // This loops over every extra on the highlighted line, not just the
                            // one just checked. The duplicate check below stops extras already on
                            // the ticket from being added twice.
                            for (int i = 0; i < ticket_lin.getArticulosMenu().get(lineaResaltada).getArtExtras().size(); i++) {
                                TB_Ticket_Lin_Art_Extra artEx = ticket_lin.getArticulosMenu().get(lineaResaltada).getArtExtras().get(i);
                                TB_Ticket_Lin tempLArt = new TB_Ticket_Lin("(+) " + artEx.getDescripcion(), "" + artEx.getDescripcion(), false, artEx.getIdArticuloExtra(), empleado.getIdEmpleado(), 0, 0, -1, artEx.getPrecio(), false, true, UtilsNetwork.getIpAddress_Local(ctx), 1.0F, undOriginales, new Integer(ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu()).toString(), -5);

                                tempLArt.setIsExtra(true);
                                tempLArt.setImpresionCocina("0");
                                // With an empty ticket there is nothing to compare against, so the
                                // line is added directly.
                                if (ticket.getTickets_lin().size() > 0) {
                                    // Solo se añade si no hay ya una línea con la misma descripción y la misma línea padre
                                    boolean estaDentro = true;
                                    for (int j = 0; j < ticket.getTickets_lin().size(); j++) {
                                        // Two lines count as duplicates when both the description
                                        // and the parent line id match.
                                        if (tempLArt.getDescripcion().equals(ticket.getTickets_lin().get(j).getDescripcion()) && tempLArt.getIdParentLin().equals(ticket.getTickets_lin().get(j).getIdParentLin())) {
                                            estaDentro = false;
                                        }
                                    }
                                    if (estaDentro) {
                                        tempLArt.setIdParentLin("" + ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu());
                                        ticket.add(tempLArt);
                                    }
                                } else {
                                    tempLArt.setIdParentLin("" + ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu());
                                    ticket.add(tempLArt);
                                }
                            }
                            auxiliar++;
                            ticket_lin.getArticulosMenu().get(lineaResaltada).setImpresionCocina("0");
                        } else {

                            // The "(+) " prefix must match the one used when the ticket line was
                            // built above, or the lookups by description will not find it.
                            String nombreExtra = "(+) " + items[which].toString();
                            ticket_lin.getArticulosMenu().get(lineaResaltada).removeArticuloExtra(nombreExtra);

                            ticket.remove(ticket.getIndexForDescripcion(nombreExtra));
                            boolean eraNueva = esNueva;

                            position--;
                            auxiliar--;
                        }

                        // The data is rebuilt and the list refreshed after every toggle, so the
                        // list stays current while the dialog remains open.
                        initialize();

                        Log.d("SELECCIONAR_MENU", "pideXML:onClick: case 10: Actualizando datos ");
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                    }
                });
                builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Log.d("SELECCIONAR_MENU", "onClick: Función de pulsar el item:");
                        adaptadorListaArticulos.notifyDataSetChanged();
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                    }
                });
                @SuppressWarnings("UnnecessaryLocalVariable")
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.show();
            }
        } else {
            Log.e("MenuActivity", "Petición de art_format.xml vía SOCKET: . ERROR CONEXION.");
            Toast t = Toast.makeText(ctx, R.string.error_WIFI_articulos_extra, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, -100);
            // The red background is used only when "modo_color" is off. It defaults to on.
            if (!prefs.getBoolean("modo_color", true)) {
                t.getView().setBackgroundColor(Color.RED);
            }
            t.show();
            // The flag is cleared after warning, so the error shows once and the next call tries
            // the dialog again.
            noConexion = false;
        }
    }

    //Muestra el aviso de orden no procesada; al aceptar, desconecta y cierra la actividad.
    private void muestraDialogoSalirAplicacionKO() {
        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(v);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        //Vinculamos las variables java a los elementos de los layouts
        TextView lblValor = (TextView) v.findViewById(R.id.lblPicker);
        final EditText txtValor = (EditText) v.findViewById(R.id.txtPicker);
        Button btnAceptar = (Button) v.findViewById(R.id.btnPickerAceptar);
        Button btnCancelar = (Button) v.findViewById(R.id.btnPickerCancelar);
        //Cambiamos textos
        btnCancelar.setVisibility(View.GONE);
        lblValor.setText(getResources().getString(R.string.orden_no_procesada_glop_ko));
        txtValor.setVisibility(View.GONE);

        //Listener del botón aceptar
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is closed before the activity finishes.
                UtilsConsultasGlop.disconnect();
                alertDialog.dismiss();
                finish();
            }
        });


    }

    /**
     * Clase adaptadora de los elementos del menú para visualizarlos en una ListView.
     */
    public class AdaptadorListaArticulos extends ArrayAdapter {

        View item;
        Activity context;

        /**
         * Añade un artículo de menú a la línea del ticket.
         * @param linea artículo de menú a añadir
         */
        public void addLine(TB_Ticket_Lin_Menu linea) {
            // notifyDataSetChanged redraws the list after the article is added.
            ticket_lin.add(linea);
            notifyDataSetChanged();
        }

        /**
         * Constructor de clase.
         * @param context actividad que contiene la lista
         */
        AdaptadorListaArticulos(Activity context) {
            // The adapter is backed by the highlighted ticket line's menu article list, so
            // ticket_lin must be set before this constructor runs.
            super(context, R.layout.menu_list_view_lista_articulos_item, ticket_lin.getArticulosMenu());

            this.context = context;
        }

    }
}

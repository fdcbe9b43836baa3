package talnevo.com;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosExtra;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Activity that edits a ticket by article; the adapter below reads and changes the ticket line at
 * lineaResaltada and inserts or removes its extra rows.
 */
public class MenuActivityImagenes extends Activity
        implements MultiSpinner.MultiSpinnerListener {

    int densidad;
    private final Context ctx = this;
    private TB_Ticket ticket;
    private Empleado empleado;

    private AdaptadorListaArticulos adaptadorListaArticulos;

    /**
     * Lists the extra names for idArticuloResaltado. Checking one adds it to the highlighted line
     * and inserts a "(+) " row right after that line's existing extra rows; unchecking removes
     * both.
     */
    class AdaptadorArticulosExtra extends ArrayAdapter {
        Activity context;
        ArrayList<String> articulosExtra;
        boolean[] seleccionados;
        final ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;
        int vez = 1;

        AdaptadorArticulosExtra(Activity context, ArrayList<String> articulosExtra) {
            super(context, R.layout.item_generico_articulo_extra, articulosExtra);
            // Reset on every new adapter, then raised on each check and lowered on each uncheck.
            auxiliar = 1;
            this.context = context;
            this.articulosExtra = articulosExtra;

            // One flag per name, indexed by list position; getView and the click handler both rely
            // on this alignment.
            seleccionados = new boolean[articulosExtra.size()];
            //Chequeando articulos extra que ya posee un articulo seleccionado
            for (int i = 0; i < this.articulosExtra.size(); i++) {
                // Matching is by description, case-insensitive. A line with no extras leaves every
                // flag at its default false.
                for (TB_Ticket_Lin_Art_Extra aux : ticket.getTickets_lin().get(lineaResaltada).getArt_extras()) {

                    if (aux.getDescripcion().toUpperCase().equals(this.articulosExtra.get(i).toUpperCase())) {
                        seleccionados[i] = true;
                        break;
                    } else

                    {
                        seleccionados[i] = false;
                    }


                }

            }
            // Loaded once, so name lookups in the click handler see the extras of the article
            // highlighted when the adapter was built.
            comentExtra = getArticulosExtraByIdArticulo(idArticuloResaltado);
            Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorArticulosExtra: Adaptador creado");


        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            vez++;
            LayoutInflater inflater = context.getLayoutInflater();
            // A fresh view is inflated on every call, so the checkbox state must come from
            // seleccionados and not from the view.
            final View item = inflater.inflate(R.layout.item_generico_articulo_extra, null);
            if (item != null) {
                if (position % 2 == 0) {

                    item.setBackgroundColor(getResources().getColor(R.color.COLOR_PARA_SERVIR)); //Cambiar color del item
                } else {
                    item.setBackgroundColor(getResources().getColor(R.color.whiteFF));
                }

                final CheckBox check = (CheckBox) item.findViewById(R.id.checkBoxItem);
                // Only the true case needs setting; a newly inflated checkbox starts unchecked.
                if (seleccionados[position] == true) {
                    check.setChecked(true);
                    check.setSelected(true);

                }


                // The toggle state is tracked with isSelected/setSelected, kept in step with
                // seleccionados.
                check.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        //Procesando al ver un item seleccionado
                        if (check.isSelected()) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Item marcado, desmarcando item...");

                            seleccionados[position] = false;
                            check.setSelected(false);

                            Log.d("MENU_ACTIVITY_IMAGENES", "onClick: dentro de desmarcar");
                            // The flag and selection are already cleared above. Any failure below
                            // is only logged, so the ticket row may remain while the box shows
                            // unmarked.
                            try {
                                TB_Ticket_Lin_Art_Extra extraItem = null;
                                extraItem = XMLarticulosExtra.getArticuloExtraByNombre(comentExtra, articulosExtra.get(position));
                                Log.d("MENU_ACTIVITY_IMAGENES", "onClick: elimina extra de linea resaltada: " + lineaResaltada + " articulo extra:" + extraItem.getIdArticulo() + " : " + extraItem.getIdArticuloExtra());
                                String comentario = "(+) " + articulosExtra.get(position).toString();

                                int posicionExtra;
                                // Taken before removal, because removing shifts the later extras
                                // down.
                                posicionExtra = ticket.getTickets_lin().get(lineaResaltada).posicionArticuloExtra(extraItem.getIdArticuloExtra());

                                Log.d("MENU_ACTIVITY_IMAGENES", "onClick: posicion extra: " + posicionExtra + ": " + comentario);

                                //Eliminando extra del articulo
                                ticket.getTickets_lin().get(lineaResaltada).removeArticuloExtra(posicionExtra);


                                if ((lineaResaltada == 0) && (posicionExtra == 0)) {
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onClick: elimina posicion 1");
                                    ticket.remove(1);
                                } else {

                                    int index = lineaResaltada + posicionExtra + 1;

                                    //Eliminando del ticket
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onClick: eliminando posicion " + index);
                                    ticket.remove(lineaResaltada + posicionExtra + 1);

                                }

                                adaptadorListaArticulos.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.d("MENU_ACTIVITY_IMAGENES", "getView: Error en catch: " + e.getMessage());
                            }

                            auxiliar--;
                        }

                        /**CASO CONTRARIO SI NO SE ENCUENTRA SELECCIONADO*****************/
                        //Procesando al no ver un item seleccionado
                        else {
                            Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Item desmarcado, marcando item...");
                            //El arreglo seleccionados se actualiza
                            seleccionados[position] = true;
                            //se marca el checkbox
                            check.setSelected(true);

                            Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Dentro de item marcado");

                        /*Agregando comentario sub - extra*/



                            TB_Ticket_Lin_Art_Extra aux = null;
                            aux = XMLarticulosExtra.getArticuloExtraByNombre(comentExtra, articulosExtra.get(position));
                            String ip_origen = UtilsNetwork.getIpAddress_Local(ctx);
                            aux.setInstalacionOrigen(ip_origen);
                            Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Añade extra a linea resaltada: " + lineaResaltada);
                            ticket.getTickets_lin().get(lineaResaltada).add(aux);

                            // -1 means no id yet. It must be set before building the row below,
                            // which carries this id as a string to link back to its parent.
                            if (ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() == -1) {
                                ticket.getTickets_lin().get(lineaResaltada).setIdLinTicket(UtilsGlop.generarNumeroAleatorio());
                            }

                            ticket.getTickets_lin().get(lineaResaltada).setImpresionCocina("0");
                            // Same "(+) " prefix as the text rebuilt on removal.
                            TB_Ticket_Lin tb = new TB_Ticket_Lin("(+) " + aux.getDescripcion(), "" + aux.getDescripcion(), false, aux.getIdArticuloExtra(), empleado.getIdEmpleado(), 0, 0, -1, aux.getPrecio(), false, true, UtilsNetwork.getIpAddress_Local(ctx), 1.0F, undOriginales, new Integer(ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket()).toString(), -5);
                            tb.setIsExtra(true);
                            tb.setImpresionCocina("0");

                            articulosExtra.get(position).toString();
                            final int miPosicion = ticket.getTickets_lin().get(lineaResaltada).getArt_extras().size();

                            //si el articulo se añade en la ultima posicion
                            if (lineaResaltada + 1 + ticket.getTickets_lin().get(lineaResaltada).getArt_extras().size() > ticket.getTickets_lin().size()) {
                                ticket.add(tb);

                                Log.d("MENU_ACTIVITY_IMAGENES", "onClick: añadido en la ultima posición: deberia: " + (lineaResaltada + 1 + ticket.getTickets_lin().get(lineaResaltada).getArt_extras().size()));
                            } else {


                                if (miPosicion == 0) {
                                    ticket.add(lineaResaltada + miPosicion + 1, tb);
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onClick: añadido en posicion " + (lineaResaltada + miPosicion + 1));


                                }

                                else {

                                    ticket.add(lineaResaltada + miPosicion, tb);
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onClick: añadido en posicion " + (lineaResaltada + miPosicion));


                                }

                            }


                            auxiliar++;
                            ticket.getTickets_lin().get(lineaResaltada).setImpresionCocina("0");

                        }
                        // Runs after either branch so the ticket list and action bar reflect the
                        // change.
                        adaptadorListaArticulos.notifyDataSetChanged();
                        refreshViewMenuActionBar();

                    }
                });
                check.setText(articulosExtra.get(position));
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                float anchoPantalla = metrics.widthPixels;

                // Sizes are in sp; the 1300 threshold is the screen width in raw pixels. Other
                // densidad values keep the layout's default size.
                switch (densidad) {
                    case 1:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorArticulosExtra: getView: Densidad 1 | " + "Tamaño: " + anchoPantalla);
                        if (anchoPantalla > 1300)
                            check.setTextSize(25);
                        else
                            check.setTextSize(18);
                        break;
                    case 2:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorArticulosExtra: getView: Densidad 2 | " + "Tamaño: " + anchoPantalla);
                        if (anchoPantalla > 1300)
                            check.setTextSize(30);
                        else

                            check.setTextSize(20);
                        break;

                    case 3:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorArticulosExtra: getView: Densidad 3 | " + "Tamaño: " + anchoPantalla);
                        if (anchoPantalla > 1300)
                            check.setTextSize(20);
                        else
                            check.setTextSize(20);
                        break;
                    case 4:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorArticulosExtra: getView: Densidad 4 | " + "Tamaño: " + anchoPantalla);
                        break;
                    case 5:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorArticulosExtra: getView: Densidad 5 | " + "Tamaño: " + anchoPantalla);
                        break;
                    case 6:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorArticulosExtra: getView: Densidad 6 | " + "Tamaño: " + anchoPantalla);
                        break;
                }
            }

            return item;
        }


    }

    /**
     * Passed as the unit count to every extra row created by the adapter.
     */
    int undOriginales;

    int auxiliar;
    int lineaResaltada;
    int idArticuloResaltado;
    private int i;
    int position;



}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosExtra;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener{

    private final Context ctx = this;
    private TB_Ticket ticket;
    private AdaptadorListaArticulos adaptadorListaArticulos;
    private boolean noConexion = false;
    private ArrayList<ArticuloTPV> articulosTPV;
    private SharedPreferences prefs;
    private int i;
    /** Trabajador logado actual */
    private Empleado empleado;
    /**
     * Read once when the activity object is constructed, before onCreate.
     */
    public ArrayList<FamiliaTPV> familiasTPV = XMLfamiliasTPV.readFamiliasTpvXML();
    int auxiliar; //guarda num extras marcados para cada artículo
    int lineaResaltada;
    int undOriginales;
    /**
     * Count of lines after the main article whose unit price is set to 0 when the extras dialog is
     * accepted.
     */
    int numSumaAE; //Para mantener el número de artículos que rodeen al principal que se les suman Art. Extras para luego a todos modificarles las UD

    class pideXMLArticulo extends AsyncTask<Object, Object, Object> {

        ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra; //artículos extra del artículo a mostrar

        private void muestraArticulosExtraAnterior() {
            // A null extras list or a lost connection both lead to the error toast below.
            if(comentExtra != null && !noConexion) {
                if (comentExtra.isEmpty()) { //el artículo devuelto no contiene extras
                    Toast toast = Toast.makeText(ctx, R.string
                            .aviso_articulo_sin_articulos_extra, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // Seed the running count from the line's stored value so extras added in this
                    // dialog are placed after those chosen earlier.
                    auxiliar = ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getNumExtrasMarcados();
                    /* Opciones de combo */
                    final CharSequence[] items = XMLarticulosExtra.getArticuloExtrasFromIdArticulo(comentExtra);
                    /* Crear cuadro de diálogo de alerta */
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    TextView TV_cajaDialogArticulosExtra = new TextView(ctx);
                    TV_cajaDialogArticulosExtra.setText(R.string.picker_seleccionar_grupo_cocina);
                    TV_cajaDialogArticulosExtra.setPadding(10, 10, 10, 10);
                    TV_cajaDialogArticulosExtra.setBackgroundColor(Color.parseColor("#009933")); //VERDE
                    TV_cajaDialogArticulosExtra.setTextSize(20);
                    TV_cajaDialogArticulosExtra.setTextColor(Color.WHITE);
                    builder.setCustomTitle(TV_cajaDialogArticulosExtra);
                    builder.setTitle(R.string.quickaction_articulos_extra);
                    // Checked states come from the extras already held by the highlighted line, so
                    // reopening the dialog shows the earlier selection.
                    builder.setMultiChoiceItems(items, ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getArtExtraCheckedItems(comentExtra), new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int m, boolean isChecked) {
                            if (isChecked) {
                                final TB_Ticket_Lin_Art_Extra linArtExtra = XMLarticulosExtra.getArticuloExtraByNombre(comentExtra, items[m].toString());
                                linArtExtra.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
                                //Add to comanda
                                ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).add(0, linArtExtra);
                                // -1 marks a line without an id. It must get one before the extra
                                // line is built, because the extra line stores the parent id as
                                // text.
                                if (((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getIdLinTicket() == -1) {
                                    ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).setIdLinTicket(UtilsGlop.generarNumeroAleatorio());
                                }
                                ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).setImpresionCocina("0");
                                //Crear línea suma item
                                TB_Ticket_Lin newLinArtExtra = new TB_Ticket_Lin("(+) " + linArtExtra.getDescripcion(),
                                        "" + linArtExtra.getDescripcion(), false, linArtExtra.getIdArticuloExtra(), empleado.getIdEmpleado(),
                                        0, 0, -1, linArtExtra.getPrecio(), false,
                                        /**Las líneas que sean Artículo Extra llevarán el atributo isExtra() a TRUE*/
                                        true, UtilsNetwork.getIpAddress_Local(ctx), 1.0F, undOriginales,
                                        new Integer(((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getIdLinTicket()).toString(), -5);
                                newLinArtExtra.setIsExtra(true);
                                newLinArtExtra.setImpresionCocina("0");
                                // Inserts the new extra line at the highlighted index plus the
                                // number of extras already marked, so each extra lands one place
                                // further than the one before. auxiliar is incremented just below
                                // for that reason.
                                ticket.add(lineaResaltada+auxiliar, newLinArtExtra);
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 10: onPostExecute(): setMultiChoiceItems.onClick: Artículo añadido a la lista: " + newLinArtExtra.getIdArticulo() + " " + newLinArtExtra.getDescripcion());
                                auxiliar++;
                                ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).setImpresionCocina("0");

                            }
                            /** Desmarcado: quitar el artículo extra del ticket */
                            else{
                                // Must match the "(+) " prefix given to the description when the
                                // extra line is created. Both the removal from the parent line and
                                // the index lookup in the ticket depend on it.
                                String key = "(+) " + items[m].toString();
                                ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).removeArticuloExtra(key);
                                ticket.remove(ticket.getIndexForDescripcion(key));
                                auxiliar--;
                            }
                            Log.d("MENU_ACTIVITY_IMAGENES", "onClick: refresh14");
                            refreshViewMenuActionBar();
                            adaptadorListaArticulos.actualizaListViewListaArticulos();
                        }
                    });
                    builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // When numSumaAE is 0, neither the marked-extras count nor the
                            // following lines' unit price is updated.
                            if(numSumaAE > 0) {
                                //Guarda el número de extras marcados y deja a 0 el importe de las líneas siguientes
                                ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).setNumExtrasMarcados(auxiliar);
                                // The size check stops the loop at the end of the ticket when
                                // fewer than numSumaAE lines follow. This i shadows the field i.
                                for (int i = 1; i <= numSumaAE && lineaResaltada + i < ticket.getTickets_lin().size(); i++) {
                                    ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada + i)).setImporteUd(0.0F);
                                }
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    // The window exists only after create(), and it is positioned before show().
                    alert.getWindow().setGravity(Gravity.CENTER);
                    alert.show();

                }
            }
            else {
                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 10: onPostExecute: Petici\u00f3n de art_format.xml v\u00eda SOCKET: ERROR DE CONEXION");
                Log.e("MenuActivity", "Petición de art_format.xml vía SOCKET: " + ". ERROR CONEXION.");
                Toast toast = Toast.makeText(ctx, R.string.error_WIFI_articulos_extra, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, -100);
                // modo_color defaults to true, so the red background appears only when the
                // preference is stored as false.
                if(prefs.getBoolean( "modo_color", true) == false)
                {
                    toast.getView().setBackgroundColor(Color.RED);
                }
                toast.show();
                // Reset so the next request is not treated as a failure.
                noConexion = false;
            }
        }

    }

    class GridAdapterArticulo extends BaseAdapter {

        private Context context;
        private ArrayList<ArticuloTPV> articulosTPV;
        private ArrayList<FamiliaTPV> familiasTPV;
        private AlertDialog dialogFormatos,dialogExtras;

        public GridAdapterArticulo(Context context){
            this.context = context;
            articulosTPV = new ArrayList<ArticuloTPV>();
        }
        GridAdapterArticulo(Context context, ArrayList<ArticuloTPV> articulosTPV, boolean esArticulosLesMenosNuevos){
            this.context = context;
            this.articulosTPV = articulosTPV;
        }
        GridAdapterArticulo(Context context, ArrayList<FamiliaTPV> familiasTPV){
            this.context = context;
            this.familiasTPV = familiasTPV;
        }
        public void setArticulosTPV(ArrayList<ArticuloTPV> articulosTPV) {
            this.articulosTPV = articulosTPV;
        }

        @Override
        public Object getItem(int posicion) {
            // A non-null article list takes precedence. With the one-argument constructor the list
            // is empty rather than null, so families are never used. When articulosTPV is null,
            // familiasTPV must be set.
            return articulosTPV != null ? articulosTPV.get(posicion) : familiasTPV.get(posicion);
        }
        /**
         * The caller picks the list explicitly, whichever one is null.
         */
        public Object getItem(int posicion, boolean familia) {
            return familia ? familiasTPV.get(posicion) : articulosTPV.get(posicion);
        }

        @Override
        public int getCount() {
            // Same precedence as getItem, so the count and the items always come from the same
            // list.
            return articulosTPV != null ? articulosTPV.size() : familiasTPV.size();
        }

    }

}

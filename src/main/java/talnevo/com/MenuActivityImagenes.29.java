package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import talnevo.com.android_xml.XMLarticulosExtra;
import talnevo.com.android_xml.XMLcomentarios;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    private AdaptadorListaArticulos adaptadorListaArticulos;
    /**
     * Density class used as the switch key for list heights and text sizes. Only the values 1 to 3
     * change anything.
     */
    int densidad;
    public AlertDialog dialogComentariosCocina;
    private int i;
    private ImageView imageView;
    /**
     * Number of ticket lines after the highlighted one whose unit price is set to zero on accept.
     */
    int numSumaAE;
    private SharedPreferences prefs;
    private TB_Ticket ticket;
    /**
     * When true, the comments dialog is followed by the extras step once it is closed.
     */
    boolean ambos = false;
    private final Context ctx = this;
    /**
     * Index of the highlighted ticket line that the extras are applied to.
     */
    int lineaResaltada;
    /**
     * Set when the request fails. It is read and cleared when the extras dialog would be shown.
     */
    private boolean noConexion;
    boolean dismiss;


    /**
     * Pide el XML al servidor
     */
    class pideXMLArticulo extends AsyncTask<Object, Object, Object> {

        /**
         * Input for both dialogs: comments for the kitchen dialog and extras for the extras
         * dialog.
         */
        ArrayList<TB_Ticket_Lin_Comentario> coments;
        ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;


        /**
         * Muestra el diálogo con los comentarios a cocina
         */
        private void muestraDialogoComentariosCocina() {

            // The comment lines are turned into strings for the adapter. The size of this list
            // also decides the list height below.
            ArrayList<String> comentariosFromArticuloArrayListString = XMLcomentarios.getComentariosFromArticuloArrayListString(coments);

            //Creo el diálogo personalizado
            View newView = View.inflate(MenuActivityImagenes.this, R.layout.dialog_articulos_extra, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);


            final TextView tvTitulo = (TextView) newView.findViewById(R.id.tvTitulo);
            tvTitulo.setText(R.string.quickaction_comentarios_a_cocina);
            ListView listadoComentariosCocina = (ListView) newView.findViewById(R.id.listArticulos);
            //Establezco el tamaño de la lista
            ConstraintLayout constLista = (ConstraintLayout) newView.findViewById(R.id.constLista);
            LinearLayout linearBoton = (LinearLayout) newView.findViewById(R.id.linearBoton);
            final TextView tvBoton = (TextView) newView.findViewById(R.id.tvBoton);

            AdaptadorComentarioCocina elAdaptador = new AdaptadorComentarioCocina(MenuActivityImagenes.this, comentariosFromArticuloArrayListString);
            listadoComentariosCocina.setAdapter(elAdaptador);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float width = outMetrics.widthPixels;

            // More than 7 comments gives a fixed height of 550 px. Otherwise the height is rows
            // times a per-row size that depends on density and screen width. Example: densidad 2,
            // width 1080, 5 comments gives 60 * 5 = 300 px. Density 4 or any unlisted value keeps
            // the height from the layout.
            if (comentariosFromArticuloArrayListString.size() > 7) {
                constLista.getLayoutParams().height = 550;
            } else {

                switch (densidad) {
                    case 1: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 1 | Tamaño :" + width);
                        // 1300 is the screen-width threshold in physical pixels, taken from
                        // widthPixels.
                        if (width > 1300) {
                            constLista.getLayoutParams().height = 50 * comentariosFromArticuloArrayListString.size();
                        } else {
                            constLista.getLayoutParams().height = 30 * comentariosFromArticuloArrayListString.size();
                        }
                    }
                    break;
                    case 2: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 2 | Tamaño :" + width);
                        if (width > 1300) {
                            constLista.getLayoutParams().height = 67 * comentariosFromArticuloArrayListString.size();
                        } else {
                            constLista.getLayoutParams().height = 60 * comentariosFromArticuloArrayListString.size();
                        }
                    }
                    break;
                    case 3: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 3 | Tamaño :" + width);
                        if (width > 1300) {
                            constLista.getLayoutParams().height = 80 * comentariosFromArticuloArrayListString.size();
                        } else {
                            constLista.getLayoutParams().height = 50 * comentariosFromArticuloArrayListString.size();
                        }
                    }
                    break;
                    case 4: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 4 | Tamaño :" + width);

                    }
                    break;

                }
            }

            // Text sizes are in sp. Density 1 and any unlisted value keep the sizes from the
            // layout.
            switch (densidad) {
                case 1: {
                    Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 1 | Tamaño :" + width);
                }
                break;
                case 2: {
                    Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 2 | Tamaño :" + width);
                    if (width > 1300) {
                        tvTitulo.setTextSize(40);
                        tvBoton.setTextSize(24);
                    } else {
                        tvTitulo.setTextSize(30);
                        tvBoton.setTextSize(22);
                    }
                }
                break;
                case 3: {
                    Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 3 | Tamaño :" + width);
                    if (width > 1300) {
                        tvTitulo.setTextSize(30);
                        tvBoton.setTextSize(24);
                    } else {
                        tvTitulo.setTextSize(25);
                        tvBoton.setTextSize(20);
                    }
                }
                break;
                case 4: {
                    Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 4 | Tamaño :" + width);

                }
                break;

            }


            builder.setView(newView);
            final AlertDialog alert = builder.create();
            // The dialog can only be closed through linearBoton, so its onClick logic always runs
            // when the dialog goes away.
            alert.setCancelable(false);

            linearBoton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    alert.dismiss();
                    // When ambos is set, closing the comments dialog goes on to articulosExtra().
                    // The flag is cleared so the chain runs once per request.
                    if (ambos) {
                        articulosExtra();
                        ambos = false;
                    }
                }
            });

            alert.getWindow().setGravity(Gravity.CENTER);
            alert.show();

            // Keeps a reference to the shown dialog in the activity field, so code outside this
            // task can reach it.
            dialogComentariosCocina = alert;

        }


        /**
         * Muestra el dialógo con los artículos extra
         */
        private void muestraArticulosExtra() {
            // A null list, a connection failure or an empty list all end with a toast and no
            // dialog. The connection failure is checked first, so it wins over the empty case.
            if (comentExtra == null || noConexion || comentExtra.size() == 0) {
                if (noConexion) {
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 10: onPostExecute: Petición de art_format.xml vía SOCKET: ERROR DE CONEXION");
                    Log.e("MenuActivity", "Petición de art_format.xml vía SOCKET: . ERROR CONEXION.");
                    Toast x = Toast.makeText(ctx, R.string.error_WIFI_articulos_extra, Toast.LENGTH_LONG);
                    x.setGravity(Gravity.CENTER, 0, -100);
                    // The red background is applied only when "modo_color" is stored as false. A
                    // missing key counts as true.
                    if (!prefs.getBoolean("modo_color", true)) {
                        x.getView().setBackgroundColor(Color.RED);
                    }
                    x.show();
                    // noConexion is reset after the toast is shown, so the next request starts
                    // without the error state.
                    noConexion = false;
                } else {
                    Log.e("MenuActivity", "No tiene artículos extra asociados");
                    Toast x = Toast.makeText(ctx, R.string.aviso_articulo_sin_articulos_extra, Toast.LENGTH_LONG);
                    x.setGravity(Gravity.CENTER, 0, -100);
                    if (!prefs.getBoolean("modo_color", true)) {
                        x.getView().setBackgroundColor(Color.RED);
                    }
                    x.show();
                    noConexion = false;
                }
            } else {
                Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Hay conexión: Inicia case");
                //Creo el diálogo personalizado
                final AdaptadorArticulosExtra listaArticulosExtra;

                View newView = View.inflate(MenuActivityImagenes.this, R.layout.dialog_articulos_extra, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
                final ListView listaEmpleados = (ListView) newView.findViewById(R.id.listArticulos);
                final TextView tvTitulo = (TextView) newView.findViewById(R.id.tvTitulo);
                final ImageView imageView = (ImageView) newView.findViewById(R.id.imageView);

                final TextView tvBoton = (TextView) newView.findViewById(R.id.tvBoton);

                tvTitulo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the title shows the list's current size in pixels as width x
                        // height.
                        Toast.makeText(ctx, listaEmpleados.getWidth() + "x" + listaEmpleados.getHeight(), Toast.LENGTH_LONG).show();


                    }
                });

                tvTitulo.setText(R.string.titulo_dialogo_articulos_extra);
                // The extras are turned into display strings. The height below is based on
                // comentExtra.size(), the same list these strings come from.
                ArrayList<String> articuloExtrasFromIdArticuloArrayListString = XMLarticulosExtra.getArticuloExtrasFromIdArticuloArrayListString(comentExtra);
                listaArticulosExtra = new AdaptadorArticulosExtra(MenuActivityImagenes.this, articuloExtrasFromIdArticuloArrayListString);

                Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Cambia el tamaño de listado");

                ConstraintLayout constLista = (ConstraintLayout) newView.findViewById(R.id.constLista);
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                float width = outMetrics.widthPixels;

                // More than 6 extras gets a fixed height only for densities 2 (350 px) and 3 (550
                // px). Other densities keep the layout height.
                if (comentExtra.size() > 6) {
                    switch (densidad) {
                        case 2: {
                            constLista.getLayoutParams().height = 350;
                        }
                        break;
                        case 3: {
                            constLista.getLayoutParams().height = 550;
                        }
                        break;
                        default:
                            break;
                    }
                } else {
                    // Up to 6 extras: the height is count times a per-row pixel size. Example:
                    // densidad 3, width 1200, 4 extras gives 4 * 74 = 296 px.
                    switch (densidad) {
                        case 1: {
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 1 | Tamaño: " + width);
                            if (width > 1300) {
                                constLista.getLayoutParams().height = comentExtra.size() * 60;
                            } else {
                                constLista.getLayoutParams().height = comentExtra.size() * 44;
                            }
                        }
                        break;
                        case 2: {
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 2 | Tamaño: " + width);
                            if (width > 1300) {
                                constLista.getLayoutParams().height = comentExtra.size() * 75;
                            } else {
                                constLista.getLayoutParams().height = comentExtra.size() * 56;
                            }
                        }
                        break;
                        case 3: {
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 3 | Tamaño: " + width);
                            if (width > 1300) {
                                constLista.getLayoutParams().height = comentExtra.size() * 90;
                            } else {
                                constLista.getLayoutParams().height = comentExtra.size() * 74;
                            }
                        }
                        break;
                        case 4: {
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 4 | Tamaño: " + width);
                        }
                        break;
                        case 5: {
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 5 | Tamaño: " + width);
                        }
                        break;
                        case 6: {
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 6 | Tamaño: " + width);
                        }
                        break;
                        default:
                            break;
                    }
                }


                // Unlike the comments dialog, density 1 also sets the title and button text sizes
                // here.
                switch (densidad) {
                    case 1: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 1 | Tamaño: " + width);
                        if (width > 1300) {
                            tvTitulo.setTextSize(40);
                            tvBoton.setTextSize(24);
                        } else {
                            tvTitulo.setTextSize(30);
                            tvBoton.setTextSize(20);
                        }
                    }
                    break;
                    case 2: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 2 | Tamaño: " + width);
                        if (width > 1300) {
                            tvTitulo.setTextSize(40);
                            tvBoton.setTextSize(24);
                        } else {
                            tvTitulo.setTextSize(30);
                            tvBoton.setTextSize(22);
                        }
                    }
                    break;
                    case 3: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 3 | Tamaño: " + width);
                        if (width > 1300) {
                            tvTitulo.setTextSize(30);
                            tvBoton.setTextSize(24);
                        } else {
                            tvTitulo.setTextSize(30);
                            tvBoton.setTextSize(20);
                        }
                    }
                    break;
                    case 4: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 4 | Tamaño: " + width);
                    }
                    break;
                    case 5: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 5 | Tamaño: " + width);
                    }
                    break;
                    case 6: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 6 | Tamaño: " + width);
                    }
                    break;
                    default:
                        break;
                }


                // The new height was written straight into the LayoutParams, so a layout pass is
                // requested for it to take effect.
                constLista.requestLayout();

                listaEmpleados.setAdapter(listaArticulosExtra);


                final LinearLayout linearBoton = (LinearLayout) newView.findViewById(R.id.linearBoton);

                builder.setView(newView);
                final AlertDialog alert = builder.create();
                // The dialog cannot be cancelled, so it only closes through the accept button,
                // which always saves the marked extras.
                alert.setCancelable(false);
                Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Muestra el dialogo");


			/*
			 * Al pulsar aceptar se guardan los extras marcados de la línea resaltada
			 * */
                linearBoton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Pulsado en aceptar artículos extra.");
                        alert.dismiss();
                        // Accepting marks every extra currently attached to the highlighted line.
                        // lineaResaltada must be a valid index into the ticket lines, or get()
                        // throws.
                        ticket.getTickets_lin().get(lineaResaltada).setNumExtrasMarcados(ticket.getTickets_lin().get(lineaResaltada).getArt_extras().size());
                        Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Numero de extras marcados: " + ticket.getTickets_lin().get(lineaResaltada).getNumExtrasMarcados());
                        if (numSumaAE > 0) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Tienen que sumar precio los " + numSumaAE + " articulos extra.");
                            for (int i = 1; i <= numSumaAE && lineaResaltada + i < ticket.getTickets_lin().size(); i++) { //Recorre las líneas siguientes a la resaltada, hasta numSumaAE y sin pasar del final del ticket
                                Log.d("MENU_ACTIVITY_IMAGENES", "onClick: iteracion " + i);
                                // The unit price of each following line in range is set to zero.
                                // The highlighted line itself keeps its price.
                                ticket.getTickets_lin().get(lineaResaltada + i).setImporteUd(0.0f); //Establezco el importe por unidad a 0.0
                            }
                        }

                        //Refresco el listado de artículos
                        adaptadorListaArticulos.notifyDataSetChanged();
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                    }
                });


                alert.getWindow().setGravity(Gravity.CENTER);
                alert.show();


            }


        }
    }

}

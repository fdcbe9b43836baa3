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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import talnevo.com.android_xml.XMLarticulosExtra;
import talnevo.com.android_xml.XMLcomentarios;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements
        MultiSpinner.MultiSpinnerListener {

    private AdaptadorListaArticulos adaptadorListaArticulos;
    /**
     * Density bucket used by the switches below. Only values 1 to 6 are handled, and anything else
     * leaves the layout unchanged.
     */
    int densidad;
    public AlertDialog dialogComentariosCocina;
    private int i;
    private ImageView imageView;
    /**
     * Number of ticket lines after lineaResaltada whose unit price is set to 0 when the extras are
     * accepted.
     */
    int numSumaAE;
    private SharedPreferences prefs;
    private TB_Ticket ticket;
    /**
     * Set when the comments dialog should be followed by the extras dialog.
     */
    boolean ambos = false;
    private final Context ctx = this;
    /**
     * Index into the ticket lines that the extras dialog updates. It must be within the list when
     * the accept button is pressed.
     */
    int lineaResaltada;
    private boolean noConexion;
    boolean dismiss;


    /**
     * Background task whose results, extras and comments, are shown in dialogs on the activity.
     */
    class pideXML extends AsyncTask<Object, Object, Object> {

        ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;
        ArrayList<TB_Ticket_Lin_Comentario> coments;

        /**
         * Builds and shows a dialog listing the kitchen comments. The list height and text sizes
         * are adjusted by density and screen width.
         */
        private void muestraDialogoComentariosCocina() {

            ArrayList<String> comentariosCocina = XMLcomentarios.getComentariosFromArticuloArrayListString(this.coments);

            final View view = View.inflate(MenuActivityImagenes.this,
                    R.layout.dialog_articulos_extra, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    MenuActivityImagenes.this);

            TextView tvTitulo = (TextView) view.findViewById(R.id.tvTitulo);
            tvTitulo.setText(R.string.quickaction_comentarios_a_cocina);
            ListView listaEmpleados = (ListView) view
                    .findViewById(R.id.listArticulos);

            ConstraintLayout constLista = (ConstraintLayout) view.findViewById(R.id.constLista);


            LinearLayout tvBoton = (LinearLayout) view
                    .findViewById(R.id.linearBoton);
            TextView tvBoton2 = (TextView) view.findViewById(R.id.tvBoton);


            AdaptadorComentarioCocina adaptador = new AdaptadorComentarioCocina(
                    MenuActivityImagenes.this, comentariosCocina);

            listaEmpleados.setAdapter(adaptador);


            //AJUSTA EL ALTO
            //--------------
            Display display = getWindowManager().getDefaultDisplay();
            // Screen width in pixels. It decides between the two size sets below.
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            float x = dm.widthPixels;

            // More than 7 comments get a fixed 550 px box and the list scrolls inside it.
            // Otherwise the height is count times a per-row factor that depends on density and
            // width. For example, density 2, width 1000 and 5 comments give 5 * 60 = 300 px.
            // Densities other than 1 to 3 keep the layout's own height.
            if (comentariosCocina.size() > 7) {
                constLista.getLayoutParams().height = 550;
            } else {
                switch (densidad) {
                    case 1:
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 1 | Tamaño :" + x);

                        // Widths above 1300 px use the taller row factor. The width comes from
                        // widthPixels, so it changes with orientation.
                        if (x > 1300) {
                            constLista.getLayoutParams().height = comentariosCocina.size() * 50;
                        } else {
                            constLista.getLayoutParams().height = comentariosCocina.size() * 30;
                        }
                        break;
                    case 2:
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 2 | Tamaño :" + x);

                        if (x > 1300) {
                            constLista.getLayoutParams().height = comentariosCocina.size() * 67;
                        } else {
                            constLista.getLayoutParams().height = comentariosCocina.size() * 60;
                        }
                        break;
                    case 3:
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 3 | Tamaño :" + x);

                        if (x > 1300) {
                            constLista.getLayoutParams().height = comentariosCocina.size() * 80;
                        } else {
                            constLista.getLayoutParams().height = comentariosCocina.size() * 50;
                        }
                        break;
                    case 4:
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 4 | Tamaño :" + x);
                        break;
                }
            }
            //AJUSTA EL LISTVIEW (TEXTVIEW)
            //-----------------
            switch (densidad) {
                // Text sizes change only for densities 2 and 3. Other values keep the sizes from
                // the layout. setTextSize with one argument uses sp units.
                case 1:
                    Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 1 | Tamaño :" + x);
                    break;
                case 2:
                    Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 2 | Tamaño :" + x);
                    if (x > 1300) {
                        tvTitulo.setTextSize(40);
                        tvBoton2.setTextSize(24);
                    } else {
                        tvTitulo.setTextSize(30);
                        tvBoton2.setTextSize(22);
                    }

                    break;
                case 3:
                    Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 3 | Tamaño :" + x);
                    if (x > 1300) {
                        tvTitulo.setTextSize(30);
                        tvBoton2.setTextSize(24);
                    } else {
                        tvTitulo.setTextSize(25);
                        tvBoton2.setTextSize(20);
                    }
                    break;
                case 4:
                    Log.d("MENU_ACTIVITY_IMAGENES", "muestraDialogoComentariosCocina: Densidad 4 | Tamaño :" + x);
                    break;
            }

            builder.setView(view);

            final AlertDialog alert = builder.create();
            // Back and outside touches cannot close it, so the button listener is the path that
            // runs the follow-up steps.
            alert.setCancelable(false);

            tvBoton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    // When both dialogs are due, closing this one opens the extras dialog.
                    // Resetting ambos keeps the next comments dialog from chaining again.
                    if (MenuActivityImagenes.this.ambos) {
                        articulosExtra();
                        ambos = false;
                    }
                }
            });

            // Centers the dialog on screen.
            alert.getWindow().setGravity(Gravity.CENTER);
            alert.show();
            // Kept in a field so the open dialog can be reached outside this task.
            dialogComentariosCocina = alert;
        }

        /**
         * Shows the extras dialog when extras arrived over a working connection. Otherwise it
         * shows a toast explaining why none are listed.
         */
        private void muestraArticulosExtra() {
            // There are three outcomes: extras to show while connected; a connection error; or,
            // for null or empty extras, a notice that the article has none. Both notice branches
            // clear noConexion so the next request starts without the error flag.
            if (comentExtra != null && !noConexion && comentExtra.size() != 0) {
                Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Hay conexión: Inicia case");

                final View view = View.inflate(MenuActivityImagenes.this, R.layout.dialog_articulos_extra, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);

                final ListView listaEmpleados = (ListView) view
                        .findViewById(R.id.listArticulos);
                TextView tvTitulo = (TextView) view.findViewById(R.id.tvTitulo);
                ImageView imagePrueba = (ImageView) view.findViewById(R.id.imageView);
                TextView tvBoton = (TextView) view.findViewById(R.id.tvBoton);

                // Muestra el tamaño del listado al pulsar el título
                tvTitulo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Shows the list's current size in pixels, which is useful when tuning the
                        // row height factors above.
                        Toast.makeText(ctx, listaEmpleados.getWidth() + "x" + listaEmpleados.getHeight(), Toast.LENGTH_LONG)
                                .show();
                    }
                });

                // CONSTRUYO el adaptador de artículos extra:
                tvTitulo.setText(R.string.titulo_dialogo_articulos_extra);
                final ArrayList<String> articuloExtras = XMLarticulosExtra.getArticuloExtrasFromIdArticuloArrayListString(comentExtra);


                AdaptadorArticulosExtra adaptador = new AdaptadorArticulosExtra(MenuActivityImagenes.this, articuloExtras);

                Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Cambia el tamaño de listado");
                ConstraintLayout constLista = (ConstraintLayout) view.findViewById(R.id.constLista);
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                float x = dm.widthPixels;

                // More than 6 extras get a fixed height, but only for densities 2 (350 px) and 3
                // (550 px). Densities 1 and 4 keep the layout's height even for long lists.
                if (comentExtra.size() > 6) {
                    switch (densidad) {
                        case 1:
                            break;
                        case 2:
                            constLista.getLayoutParams().height = 350;
                            break;
                        case 3:
                            constLista.getLayoutParams().height = 550;
                            break;
                        case 4:
                            break;
                    }

                } else {
                    // Per-row height times count. For example, density 3, width 1400 and 4 extras
                    // give 4 * 90 = 360 px. Densities 4 to 6 only log and keep the layout height.
                    switch (densidad) {
                        case 1:
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 1 | Tamaño: " + x);
                            if (x > 1300) {
                                constLista.getLayoutParams().height = comentExtra.size() * 60;
                            } else {
                                constLista.getLayoutParams().height = comentExtra.size() * 44;
                            }
                            break;
                        case 2:
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 2 | Tamaño: " + x);
                            if (x > 1300) {
                                constLista.getLayoutParams().height = comentExtra.size() * 75;
                            } else {
                                constLista.getLayoutParams().height = comentExtra.size() * 56;
                            }
                            break;
                        case 3:
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 3 | Tamaño: " + x);
                            if (x > 1300) {
                                constLista.getLayoutParams().height = comentExtra.size() * 90;
                            } else {
                                constLista.getLayoutParams().height = comentExtra.size() * 74;
                            }
                            break;
                        case 4: {
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 4 | Tamaño: " + x);
                        }
                        break;
                        case 5: {
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 5 | Tamaño: " + x);
                        }
                        break;
                        case 6: {
                            Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 6 | Tamaño: " + x);
                        }
                        break;
                    }
                }
                //AJUSTA EL LISTVIEW
                switch (densidad) {
                    // Unlike the comments dialog, density 1 also resizes the title and button text
                    // here. Densities 4 to 6 keep the layout sizes.
                    case 1:
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 1 | Tamaño: " + x);
                        if (x > 1300) {
                            tvTitulo.setTextSize(40);
                            tvBoton.setTextSize(24);
                        } else {

                            tvTitulo.setTextSize(30);
                            tvBoton.setTextSize(20);
                        }
                        break;
                    case 2:
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 2 | Tamaño: " + x);
                        if (x > 1300) {
                            tvTitulo.setTextSize(40);
                            tvBoton.setTextSize(24);
                        } else {
                            tvTitulo.setTextSize(30);
                            tvBoton.setTextSize(22);
                        }

                        break;
                    case 3:
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 3 | Tamaño: " + x);
                        if (x > 1300) {
                            tvTitulo.setTextSize(30);
                            tvBoton.setTextSize(24);
                        } else {

                            tvTitulo.setTextSize(30);
                            tvBoton.setTextSize(20);
                        }

                        break;
                    case 4: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 4 | Tamaño: " + x);
                    }
                    break;
                    case 5: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 5 | Tamaño: " + x);
                    }
                    break;
                    case 6: {
                        Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Densidad 6 | Tamaño: " + x);
                    }
                    break;
                }


                // Assigning to the LayoutParams fields does not schedule a layout pass by itself,
                // so the new height is requested here.
                constLista.requestLayout();


                listaEmpleados.setAdapter(adaptador);

                LinearLayout tvBoton2 = (LinearLayout) view
                        .findViewById(R.id.linearBoton);

                builder.setView(view);

                final AlertDialog alert = builder.create();
                // Not cancelable, so accepting through the button is the path that updates the
                // extras count and prices.
                alert.setCancelable(false);

                Log.d("MENU_ACTIVITY_IMAGENES", "muestraArticulosExtra: Muestra el dialogo");

                tvBoton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Pulsado en aceptar artículos extra.");
                        alert.dismiss();
                        ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).setNumExtrasMarcados(((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getArt_extras().size()); // Me da igual si marcó alguno.
                        Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Numero de extras marcados: " + ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getNumExtrasMarcados());

                        // Si hay que sumarles el precio
                        if (numSumaAE > 0) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Tienen que sumar precio los " + numSumaAE + " articulos extra.");
                            for (int i = 1; i <= numSumaAE && (lineaResaltada + i) < ticket.getTickets_lin().size(); i++) {

                                Log.d("MENU_ACTIVITY_IMAGENES", "onClick: iteracion " + i);
                                ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada + i)).setImporteUd(0);
                            }
                        }

                        // Refreshes the list so the updated extras count and zeroed prices are
                        // shown.
                        adaptadorListaArticulos.notifyDataSetChanged();
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                    }
                });

                alert.getWindow().setGravity(Gravity.CENTER);
                alert.show();
            } else if (noConexion) {

                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 10: onPostExecute: Petición de art_format.xml vía SOCKET: ERROR DE CONEXION");

                Log.e("MenuActivity", "Petición de art_format.xml vía SOCKET: . ERROR CONEXION.");
                Toast toast = Toast.makeText(ctx,
                        R.string.error_WIFI_articulos_extra, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, -100);

                // modo_color defaults to true. The red background is applied only when it is
                // explicitly false.
                if (!prefs.getBoolean("modo_color", true))
                    toast.getView().setBackgroundColor(Color.RED);

                toast.show();
                noConexion = false;
            } else { // Artículo sin artículos extra
                Log.e("MenuActivity", "No tiene artículos extra asociados");
                Toast toast = Toast
                        .makeText(ctx,
                                R.string.aviso_articulo_sin_articulos_extra,
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, -100);

                if (!prefs.getBoolean("modo_color", true))
                    toast.getView().setBackgroundColor(Color.RED);

                toast.show();

                noConexion = false;
            }
        }


    }
}

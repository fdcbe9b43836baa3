package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import telnedex.gd2017.R;

/**
 * Activity that builds ticket lines from articles and their sale formats. Formats are chosen in a
 * list dialog, and a single-format combined article is added straight away.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {
    int tarifaSalonActual;
    private TextView txtMenuImporte;
    private int opcXML;
    private AdaptadorListaArticulos adaptadorListaArticulos;
    private TB_Ticket ticket;
    /**
     * The formats dialog built last, or null. Both painting methods close it and build a new one
     * instead of stacking a second dialog.
     */
    public AlertDialog dialogFormatos;
    private Empleado empleado;
    private ArticuloTPV articuloTPVseleccionado;
    /**
     * Static, so every instance of this activity shares the same format list.
     */
    private static ArrayList<ArticuloFormato> formatosTPV;
    ArticuloFormato artForCombi = null;
    private final Context ctx = this;
    int densidad;
    String ruta;

    /**
     * Shows the format list for articuloTPVseleccionado. If a dialog is still referenced it is
     * dismissed, cleared and the method calls itself to rebuild. The close button dismisses the
     * dialog but leaves dialogFormatos set, so the next call always goes through that rebuild
     * branch.
     */
    private void pintarFormatos(final boolean b, String descripcion) {
        if (dialogFormatos == null) {
            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Pintando formatos del artículo: " + descripcion);
            View dialogLayout = View.inflate(this, R.layout.dialog_lista_cancelar, null);
            AlertDialog.Builder builderDialogoFormatos = new AlertDialog.Builder(this);
            final LinearLayout botonListaArticulos = dialogLayout.findViewById(R.id.linearBoton);
            ConstraintLayout constraintLayout = dialogLayout.findViewById(R.id.constLista);
            final ListView listaFormatos = dialogLayout.findViewById(R.id.listArticulos);
            TextView texto = dialogLayout.findViewById(R.id.tvBoton);
            TextView tvTitulo = dialogLayout.findViewById(R.id.tvTitulo);
            // Tapping the title shows the list's measured width and height in pixels.
            tvTitulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(ctx, listaFormatos.getWidth() + "x" + listaFormatos.getHeight(), Toast.LENGTH_LONG).show();
                }
            });
            tvTitulo.setText(R.string.titulo_dialogo_formatos);

            ArrayList<String> listaDescFor = XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV());
            AdaptadorListaFormatos ArrayFormatos = new AdaptadorListaFormatos(MenuActivityImagenes.this, listaDescFor);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // Screen width in physical pixels. 1300 is the cut between the small and large
            // variants below.
            float tamano = outMetrics.widthPixels;
            // More than 6 formats get a fixed pixel height per densidad, so the list scrolls. Up
            // to 6 get a height that grows with the count, e.g. 4 formats at densidad 2 on a
            // screen up to 1300 px wide give 4 * 47 = 188 px. A densidad with no case here keeps
            // the height from the layout.
            if (listaDescFor.size() > 6) {
                switch (densidad) {
                    case 1:
                        constraintLayout.getLayoutParams().height = 150;
                        break;
                    case 2:
                        if (tamano > 1300)
                            constraintLayout.getLayoutParams().height = 320;
                        else constraintLayout.getLayoutParams().height = 250;
                        break;
                    case 3:
                        constraintLayout.getLayoutParams().height = 360;
                        break;
                    case 4:
                        constraintLayout.getLayoutParams().height = 400;
                        break;
                }
            } else {
                switch (densidad) {
                    case 1:
                        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Densidad  | Tamaño: " + tamano);
                        if (tamano > 1300) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "getView: tamaño grande");
                            constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 70;
                        } else
                            (constraintLayout).getLayoutParams().height = listaDescFor.size() * 35;
                        break;
                    case 2:
                        if (tamano > 1300)
                            constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 70;
                        else
                            constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 47;
                        break;
                    case 3:
                        if (tamano > 1300)
                            constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 65;
                        else
                            constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 60;
                }
            }
            // setTextSize takes sp. Densidad 1 and 4 keep the sizes from the layout.
            switch (densidad) {
                case 1:
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Densidad  | Tamaño: " + tamano);
                    if (tamano > 1300) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "getView: tamaño grande");
                    }
                    break;
                case 2:
                if (tamano > 1300){
                    tvTitulo.setTextSize(40);
                    texto.setTextSize(24);
                } else {
                    tvTitulo.setTextSize(30);
                    texto.setTextSize(22);
                }
                break;
                case 3:
                if (tamano > 1300){
                    tvTitulo.setTextSize(30);
                    texto.setTextSize(24);
                } else {
                    tvTitulo.setTextSize(20);
                    texto.setTextSize(20);
                }
                break;
            }
            // The height was written straight into the existing LayoutParams, which by itself does
            // not trigger a new measure pass.
            constraintLayout.requestLayout();

            listaFormatos.setAdapter(ArrayFormatos);

            builderDialogoFormatos.setView(dialogLayout);
            final AlertDialog alert = builderDialogoFormatos.create();
            // Back and outside taps cannot close it; only the button below does.
            alert.setCancelable(false);
            alert.getWindow().setGravity(Gravity.CENTER);
            alert.show();

            botonListaArticulos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            dialogFormatos = alert;
        } else {
            dialogFormatos.dismiss();
            dialogFormatos = null;
            pintarFormatos(b, descripcion);
        }
    }
    boolean articuloResaltado = false;
    int idArticulo1 = -1;
    int undOriginales;
    boolean vieneDeCombinados;

    /**
     * Format picker for a combined article. With more than one format it shows the same dialog as
     * pintarFormatos with the combined adapter. With exactly one it adds the line at once and
     * skips the dialog.
     */
    private void pintarFormatosCombinados(String descripcion) {
        final ArrayList<String> listaDescFor = XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV());
        // Stays true while this method handles the article. It is reset only in the single-format
        // path, after the line is added.
        vieneDeCombinados = true;
        if (dialogFormatos == null && listaDescFor.size() > 1) {
            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Pintando formatos del artículo: " + descripcion);
            View dialogLayout = View.inflate(this, R.layout.dialog_lista_cancelar, null);
            AlertDialog.Builder builderDialogoFormatos = new AlertDialog.Builder(this);
            final LinearLayout botonListaArticulos = dialogLayout.findViewById(R.id.linearBoton);
            ConstraintLayout constraintLayout = dialogLayout.findViewById(R.id.constLista);
            final ListView listaFormatos = dialogLayout.findViewById(R.id.listArticulos);
            TextView texto = dialogLayout.findViewById(R.id.tvBoton);
            TextView tvTitulo = dialogLayout.findViewById(R.id.tvTitulo);
            tvTitulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(ctx, listaFormatos.getWidth() + "x" + listaFormatos.getHeight(), Toast.LENGTH_LONG).show();
                }
            });
            tvTitulo.setText(R.string.titulo_dialogo_formatos);


            AdaptadorListaFormatosCombinados combinados = new AdaptadorListaFormatosCombinados(MenuActivityImagenes.this, listaDescFor);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float tamano = outMetrics.widthPixels;
            if (listaDescFor.size() > 6) {
                switch (densidad) {
                    case 1:
                        constraintLayout.getLayoutParams().height = 150;
                        break;
                    case 2:
                        if (tamano > 1300)
                            constraintLayout.getLayoutParams().height = 320;
                        else constraintLayout.getLayoutParams().height = 250;
                        break;
                    case 3:
                        constraintLayout.getLayoutParams().height = 360;
                        break;
                    case 4:
                        constraintLayout.getLayoutParams().height = 400;
                        break;
                }
            } else {
                switch (densidad) {
                    case 1:
                        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Densidad  | Tamaño: " + tamano);
                        if (tamano > 1300) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "getView: tamaño grande");
                            constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 70;
                        } else
                            constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 35;
                        break;
                    case 2:
                    if (tamano > 1300)
                        constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 70;
                    else
                        constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 47;
                    break;
                    case 3:
                    if (tamano > 1300)
                        constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 65;
                    else
                        constraintLayout.getLayoutParams().height = (listaDescFor.size()) * 60;
                }
            }
            switch (densidad) {
                case 1:
                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Densidad  | Tamaño: " + tamano);
                    if (tamano > 1300) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "getView: tamaño grande");
                    }
                    break;
                case 2:
                if (tamano > 1300){
                    tvTitulo.setTextSize(40);
                    texto.setTextSize(24);
                } else {
                    tvTitulo.setTextSize(30);
                    texto.setTextSize(22);
                }
                break;
                case 3:
                if (tamano > 1300){
                    tvTitulo.setTextSize(30);
                    texto.setTextSize(24);
                } else {
                    tvTitulo.setTextSize(20);
                    texto.setTextSize(20);
                }
                break;
            }
            constraintLayout.requestLayout();

            listaFormatos.setAdapter(combinados);

            builderDialogoFormatos.setView(dialogLayout);
            final AlertDialog alert = builderDialogoFormatos.create();
            alert.setCancelable(false);
            alert.getWindow().setGravity(Gravity.CENTER);
            alert.show();

            botonListaArticulos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            dialogFormatos = alert;
        } else if (listaDescFor.size() == 1){
            ArticuloFormato af = formatosTPV.get(0);
            // A non-empty "grupococina" preference replaces the format's kitchen group and must
            // parse as an integer. An empty value keeps the group from artForCombi.
            String num = prefs.getString("grupococina", "");
            float precio;
            // With no tariff for the current hall an alert is shown, but the line is still added
            // with price 0.
            try {
                precio = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
            } catch (Exception e) {
                AlertDialog aDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                aDialog.setCancelable(false);
                aDialog.getWindow().setGravity(Gravity.CENTER);
                aDialog.show();
                e.printStackTrace();
                precio  = 0;
            }
            TB_Ticket_Lin tb;
            if (!num.equals(""))
                tb = new TB_Ticket_Lin(ruta, ruta, false, idArticulo1, empleado.getIdEmpleado(), (artForCombi).getIdFormatoVenta(), Integer.parseInt(num), -1, precio, false, UtilsNetwork.getMacAddress(ctx), (float) 1, undOriginales, -5);
            else
                tb = new TB_Ticket_Lin(ruta, ruta, false, idArticulo1, empleado.getIdEmpleado(), (artForCombi).getIdFormatoVenta(), (artForCombi).getIdGrupoCocina(), -1, precio, false, UtilsNetwork.getMacAddress(ctx), (float) 1, undOriginales, -5);
            // The first detail records the unit price before the supplement is added, so this must
            // stay above setImporteUd.
            tb.add(new TB_Ticket_Lin_Detalle(tb.getDescripcion(), tb.getDescripcionCocina(),tb.getIdArticulo(), tb.getIdFormato(), -1, tb.getImporteUd(), UtilsNetwork.getMacAddress(ctx), (float) 1));
            // The second detail carries the combined article at its supplement price.
            tb.add(new TB_Ticket_Lin_Detalle(rutaArticulo, rutaArticulo,af.getIdArticulo(), af.getIdFormatoVenta(), -1, af.getSuplemento(), UtilsNetwork.getMacAddress(ctx), (float) 1));
            // The line's unit price becomes base plus supplement, e.g. 3.50 + 1.00 = 4.50.
            tb.setImporteUd(tb.getImporteUd() + af.getSuplemento());
            Log.e("Ruta: " + ruta," rartcom: " + rutaArticuloCombinado);
            ticket.add(tb);

            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Artículo añadido a la lista: Es combinado ruta:" + ruta + " combinado" + rutaArticuloCombinado);
            articuloResaltado = false;
            adaptadorListaArticulos.notifyDataSetChanged();
            adaptadorListaArticulos.actualizaListViewListaArticulos();
            adaptadorListaArticulos.resaltaUltimaLinea();
            Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio8");
            // The total is recomputed from the whole ticket after the new line is in it.
            txtMenuImporte.setText( calculaPrecioTotal(ticket) + " €");
            Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh16");
            refreshViewMenuActionBar();
            // pideXML picks its request from opcXML, so the value has to be set before the task
            // starts. The task runs on the thread pool, not the serial executor.
            opcXML = 17;
            vieneDeCombinados = false;
            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Cambiando a opcXML = 17");
            new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            dialogFormatos.dismiss();
            dialogFormatos = null;
            pintarFormatosCombinados(descripcion);
        }
    }
    private SharedPreferences prefs;
    String rutaArticulo, rutaArticuloCombinado;
    boolean dismiss;
    float precio;
}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    boolean nulo;

    private final Context ctx = this;
    int h = 1, w, densidad, lineaResaltada;
    private int i;
    private TB_Ticket ticket;
    private boolean noConexion;
    Drawable drawable_2;
    Bitmap bp;
    private TableLayout tableLayout_AuxMesas;
    private SharedPreferences prefs;
    int aux = 0;

        int contadorArticulos = 0;
        ArrayList<FamiliaTPV> superFamiliasTPV;
        /**
         * This list is read when the activity instance is constructed, before any lifecycle
         * callback runs.
         */
        public ArrayList<FamiliaTPV> familiasTPV = XMLfamiliasTPV.readFamiliasTpvXML();
        private FamiliaTPV familiaTPVseleccionada;
        GradientDrawable gd = new GradientDrawable();
        Boolean etiqueta;
        boolean dismiss;

        private ArrayList<ArticuloTPV> articulosCombi;
        Dialog dialogCombinados;
        int largoCombi = 60;

        private int opcXML;
        int numArticulos;

    /**
     * This fills tableLayout_AuxMesas with up to 6 cells per row, one per super family or article
     * of the selected family, and wraps it in a ScrollView added to linearLayout. It needs
     * numArticulos, familiaTPVseleccionada, tableLayout_AuxMesas and prefs to be set first.
     */
    private LinearLayout pintarART2(LinearLayout linearLayout){

        final int maxColum = 6;

        ScrollView myScrolView = new ScrollView(getApplicationContext());
        myScrolView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT));

        ViewGroup.LayoutParams params = new TableRow.LayoutParams(0);
        // Cell size scales with h and w. For example, h = 1 gives 50 px high, and w = 3 gives 96
        // px wide.
        params.height = (this.h * 50);//alto de cada boton
        params.width = (this.w * 32);//ancho de cada boton

        int ancho = numArticulos;
        int maximo;
        // This is the number of rows, rounded up. For example, 14 articles over 6 columns give 14
        // % 6 = 2, so 14 / 6 + 1 = 3 rows, the last one holding 2 cells.
        int posWidth = ancho % maxColum;
        if (posWidth == 0)//multiplo justo
        {
            maximo = ancho / maxColum;
        }
        else maximo = ancho / maxColum + 1;

        contadorArticulos = 0;

        for(int i = 0; i < maximo && !noConexion; i++)//recorre número de filas necesarias
        {
            TableRow DataRow = new TableRow(getApplicationContext());//Nueva fila.
            DataRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            DataRow.setGravity(Gravity.CENTER);

            // The cell counter stops at numArticulos, so the last row may hold fewer than maxColum
            // cells. The counter keeps running across rows.
            for (int j = 0; j < maxColum && contadorArticulos != numArticulos && !noConexion; j++)//recorre número de columnas
            {
                if (familiaTPVseleccionada.isEs_superFamilia()){
                    chooseSuperFamiliasImage();
                    // When nulo is set, the cell falls back to a plain text Button. nulo is then
                    // reset so the next cell is evaluated on its own.
                    if(nulo == true){
                        Button butonSuperFamilias = new Button(getApplicationContext());
                        butonSuperFamilias.setText(XMLfamiliasTPV.getDescripcionFamilias(superFamiliasTPV).get(contadorArticulos).toString().trim());
                        // The id is the running cell index, and the click handler passes it on as
                        // the position in the description list.
                        butonSuperFamilias.setId(contadorArticulos);
                        butonSuperFamilias.setTextColor(Color.BLACK);
                        butonSuperFamilias.setBackgroundDrawable(gd);
                        butonSuperFamilias.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onclickSuperfamilias(butonSuperFamilias.getId());
                                    }
                                });
                        DataRow.addView(butonSuperFamilias, params);
                        nulo = false;
                    }else{
                            // etiqueta chooses a captioned TextView with the image above the text.
                            // Otherwise an image-only ImageButton is used.
                            if(etiqueta) {
                                TextView butonSuperFamilias = new TextView(getApplicationContext());
                                butonSuperFamilias.setId(contadorArticulos);
                                butonSuperFamilias.setBackgroundColor(0);
                                butonSuperFamilias.setTextColor(Color.BLACK);
                                butonSuperFamilias.setCompoundDrawablesWithIntrinsicBounds(null, drawable_2, null, null);
                                butonSuperFamilias.setBackgroundDrawable(gd);
                                butonSuperFamilias.setText(XMLfamiliasTPV.getDescripcionFamilias(superFamiliasTPV).get(contadorArticulos).toString().trim());
                                butonSuperFamilias.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                                butonSuperFamilias.setGravity(Gravity.CENTER);
                                butonSuperFamilias.setTextColor(Color.BLACK);
                                // This later call overrides the earlier size, and it is also
                                // interpreted in sp.
                                butonSuperFamilias.setTextSize(15);
                                butonSuperFamilias.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                onclickSuperfamilias(butonSuperFamilias.getId());
                                            }
                                        });
                                DataRow.addView(butonSuperFamilias, params);
                            }else {
                                ImageButton butonSuperFamilias2 = new ImageButton(getApplicationContext());
                                butonSuperFamilias2.setBackgroundColor(0);
                                butonSuperFamilias2.setImageBitmap(bp);
                                butonSuperFamilias2.setAdjustViewBounds(true);
                                butonSuperFamilias2.setId(contadorArticulos);
                                butonSuperFamilias2.setBackgroundDrawable(gd);
                                butonSuperFamilias2.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                onclickSuperfamilias(butonSuperFamilias2.getId());
                                            }
                                        });
                                DataRow.addView(butonSuperFamilias2, params);
                            }
                        nulo = false;
                    }
                }else {
                    int IdSuper = familiaTPVseleccionada.getIdFamiliaTPV();
                    chooseArticulosImage();

                    if(nulo == true){
                        Button butonarticulos = new Button(getApplicationContext());
                        butonarticulos.setId(contadorArticulos);
                        // When noConexion is set, the flag is cleared and the cell is skipped
                        // without adding a view. contadorArticulos still advances.
                        if (noConexion) {
                            noConexion = false;
                        } else {
                            butonarticulos.setText((XMLarticulosTPV.getDescripcionArticulos(getArticulosByIdFamilia(IdSuper), IdSuper).get(contadorArticulos).toString().trim()).toUpperCase());
                            butonarticulos.setBackgroundDrawable(gd);
                            butonarticulos.setTextColor(Color.BLACK);
                            butonarticulos.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                            butonarticulos.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d("MENU_ACTIVITY_IMAGENES","pintarArt2: onClick: Cambia opción = 2 | Enviando reconectar()");
                                    // aux is a field, so it keeps the index of the last clicked
                                    // article.
                                    aux = butonarticulos.getId();
                                    onclickArticulos(aux);
                                }
                            });
                            DataRow.addView(butonarticulos, params);
                            nulo = false;
                        }
                    } else {
                        if(noConexion)
                        {
                            noConexion = false;
                        }
                        else if(etiqueta) {
                            TextView butonEtiquetas = new TextView(getApplicationContext());
                            butonEtiquetas.setId(contadorArticulos);
                            butonEtiquetas.setBackgroundColor(0);
                            butonEtiquetas.setCompoundDrawablesWithIntrinsicBounds(null, drawable_2, null, null);
                            butonEtiquetas.setBackgroundDrawable(gd);
                            butonEtiquetas.setText(XMLarticulosTPV.getDescripcionArticulos(getArticulosByIdFamilia(IdSuper), IdSuper).get(contadorArticulos).toString().trim());
                            butonEtiquetas.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                            butonEtiquetas.setGravity(Gravity.CENTER);
                            butonEtiquetas.setTextColor(Color.BLACK);
                            butonEtiquetas.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d("MENU_ACTIVITY_IMAGENES","onClick: Cambiando opcion = 2 | Enviando reconectar()");
                                    aux = butonEtiquetas.getId();
                                    onclickArticulos(aux);
                                }
                            });
                            DataRow.addView(butonEtiquetas, params);
                        }
                        else {//Configuración de imageButton.

                            ImageButton butonarticulos2 = new ImageButton(getApplicationContext());
                            butonarticulos2.setId(contadorArticulos);
                            butonarticulos2.setBackgroundColor(0);
                            butonarticulos2.setImageBitmap(bp);
                            butonarticulos2.setBackgroundDrawable(gd);
                            butonarticulos2.setAdjustViewBounds(true);
                            butonarticulos2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    aux = butonarticulos2.getId();
                                    Log.d("MENU_ACTIVITY_IMAGENES","PintarArt2(): onClick: Cambiando opcion = 2 | Enviando reconectar()");
                                    onclickArticulos(aux);
                                }
                            });
                            DataRow.addView(butonarticulos2, params);
                        }
                    }
                }
                contadorArticulos = contadorArticulos + 1;
            }
            tableLayout_AuxMesas.addView(DataRow);
        }

            // This only fires if noConexion is still set after drawing. The toast gets a red
            // background only when the "modo_color" preference is false, and that preference
            // defaults to true.
            if (noConexion) {
                Log.e("PantallaImagenes","SALE FOR: NOOO TIENE WIFI");
                Toast toast = Toast.makeText(ctx, R.string.error_WIFI_familias, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, -100);
                if (!prefs.getBoolean("modo_color",true))
                    toast.getView().setBackgroundColor(Color.RED);
                toast.show();
                // The flag is cleared so the next drawing starts without the error state.
                noConexion = false;
            }
        // A ScrollView accepts only one child, so any previous table is removed before the new one
        // is added.
        myScrolView.removeAllViews();
        myScrolView.addView(tableLayout_AuxMesas);
        linearLayout.addView(myScrolView);
        return linearLayout;
    }

    /**
     * This creates a new table, makes sure a family is selected, fetches its articles
     * synchronously through pideXML, and then draws the grid.
     */
    private LinearLayout pintarArticulos(LinearLayout linearLayout) {
        Log.i("PantallaImagenes", "entra a pintarArticulos");
        String xml = null;

        tableLayout_AuxMesas = new TableLayout(getApplicationContext());
        ViewGroup.LayoutParams params_tabla = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        tableLayout_AuxMesas.setLayoutParams(params_tabla);
        tableLayout_AuxMesas.setStretchAllColumns(true);

        // With no family selected, the first family in the list is used. This needs familiasTPV to
        // be non-empty.
        if (familiaTPVseleccionada == null){
        familiaTPVseleccionada = XMLfamiliasTPV.getFamiliaByDescripcion(familiasTPV, XMLfamiliasTPV.getDescripcionFamilias(familiasTPV).get(0).toString());
        }

        opcXML = 1;//PIDE ARTICULOS
        Log.d("MENU_ACTIVITY_IMAGENES","pintarArticulos: Cambiando opcXML = 1");
        pideXML pideXML = new pideXML();

        try {
            // get() blocks the calling thread until the task finishes. If it is interrupted or
            // fails, the exception is only printed and xml stays null.
            xml = (String) pideXML.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        while (xml != null) Log.i("Sincronizando", "Esperando respuesta");

        return pintarART2(linearLayout);
    }

    /**Como pintarArticulos, pero sin crear la tabla y terminando con la llamada a pintarArticulosGrid2().*/
    private void pintarArticulosGrid() {
        String xml = null;

        if (familiaTPVseleccionada == null){
            familiaTPVseleccionada = XMLfamiliasTPV.getFamiliaByDescripcion(familiasTPV, XMLfamiliasTPV.getDescripcionFamilias(familiasTPV).get(0).toString());
        }

        opcXML = 1;//PIDE ARTICULOS
        Log.d("MENU_ACTIVITY_IMAGENES","pintarArticulos: Asignado opcXML = 1");
        pideXML pideXML = new pideXML();

        try {
            xml = (String) pideXML.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        while (xml != null) Log.d("MENU_ACTIVITY_IMAGENES", "pintarArticulos: Sincronizando: Esperando respuesta");

        pintarArticulosGrid2();
    }

    /**
     * This shows the combined-articles dialog, sized by screen width and densidad. If a dialog is
     * already open, it is closed and rebuilt.
     */
    private void pintarComb(){
        if (dialogCombinados == null) {
            Log.d("MENU_ACTIVITY_IMAGENES", "pintarComb: Dentro del método: ArticulosCombi"+articulosCombi.size());

            View v = View.inflate(this, R.layout.dialog_grid_combinados, null);
            final AlertDialog.Builder dialogoGrid = new AlertDialog.Builder(this);
            ConstraintLayout fondo = (ConstraintLayout) v.findViewById(R.id.lyGeneralItem);
            TextView txtTituloCombi = (TextView) v.findViewById(R.id.txtTituloCombin);
            GridView gridViewCombi = (GridView) v.findViewById(R.id.listCombinados);
            ImageView imgBtnCancelar = (ImageView) v.findViewById(R.id.imgBtnCancelar);
            TextView txtBtnCancelar = (TextView) v.findViewById(R.id.btnCancelar);
            LinearLayout lyCancelar = (LinearLayout) v.findViewById(R.id.linearCancelar);
            lyCancelar.setVisibility(View.VISIBLE);
            imgBtnCancelar.setVisibility(View.VISIBLE);

            int actividad = 0, actividad2 = 0, columMinimum = 2, requiredHeight = 0;
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            final GridAdapterCombinado adapterCombi = new GridAdapterCombinado(this, articulosCombi);
            float density = outMetrics.widthPixels;

            gridViewCombi.setHorizontalSpacing(5);
            gridViewCombi.setVerticalSpacing(5);
            gridViewCombi.setAdapter(adapterCombi);
            txtTituloCombi.setText(R.string.titulo_dialogo_combinado);

            dialogoGrid.setView(v);
            final AlertDialog alertDialog = dialogoGrid.create();

            lyCancelar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("MENU_ACTIVITY_IMAGENES","onClick: cancelado");
                            alertDialog.dismiss();
                            // Resetting the field lets the next pintarComb build a fresh dialog
                            // instead of taking the rebuild branch.
                            dialogCombinados = null;
                        }
                    }
            );

            // The dialog cannot be dismissed by back or an outside tap, so the cancel row is the
            // only way out. That handler is also what clears dialogCombinados.
            alertDialog.setCancelable(false);
            alertDialog.show();
            // density holds the screen width in pixels, not a density value. Wide screens with
            // densidad 2 get a dialog at half the width, for example 1600 px wide gives 800 px.
            if (density > 1300 && densidad == 2) {
                alertDialog.getWindow().setLayout(outMetrics.widthPixels - outMetrics.widthPixels * 50 / 100,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                // Integer division drives the row estimate. For example, 40 articles give 40 / 6 /
                // 3 = 2, plus 2, for 4 rows.
                columMinimum = (articulosCombi.size() / 6 / 3) + 2;
            } else if (densidad == 3) {
                columMinimum = (articulosCombi.size() / 6 / 2) + 2;
                alertDialog.getWindow().setLayout(outMetrics.widthPixels - outMetrics.widthPixels * 40 / 100,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
            } else {
                // With few articles this drops to 0 or 1, and then a floor of 2 rows applies. For
                // example, 20 articles give 20 / 6 / 2 = 1, so 2 rows.
                actividad = (articulosCombi.size() / 6 / 2);
                if (actividad == 1 || actividad == 0) {
                    actividad2 = 2;
                    columMinimum = actividad2;
                } else {
                    columMinimum = actividad;
                    actividad2 = actividad;
                }
                alertDialog.getWindow().setLayout(outMetrics.widthPixels - outMetrics.widthPixels * 40 / 100,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
            }

            ViewGroup.LayoutParams layoutParams = gridViewCombi.getLayoutParams();
            // requiredHeight stays 0 here, so each grid row counts largoCombi + 40 = 100 px. For
            // example, 4 rows give a height of 400 px.
            layoutParams.height = (requiredHeight + largoCombi + 40) * columMinimum;
            gridViewCombi.requestLayout();
            alertDialog.getWindow().setGravity(Gravity.CENTER);

            dialogCombinados = alertDialog;
        } else{
            if (dialogCombinados != null){
                dialogCombinados.dismiss();
                dialogCombinados = null;
            }
            // Clearing dialogCombinados before this call makes it take the build branch, so an
            // open dialog is closed and rebuilt with a single level of recursion.
            pintarComb();
        }
    }

    /**
     * This keeps the details of the highlighted line summing to its unit price by adjusting the
     * first detail. lineaResaltada must be a valid line index.
     */
    public void recalculaPrecioEnDetalles(){

        float aux = ticket.getTickets_lin().get(lineaResaltada).getImporteUd();

        // Lines with extras or menu articles keep their detail amounts untouched. Only plain lines
        // with details are rebalanced.
        if (ticket.getTickets_lin().get(lineaResaltada).getArt_extras().size() > 0) {
        }else if (ticket.getTickets_lin().get(lineaResaltada).getArticulosMenu().size() > 0) {
            Log.d("MENU_ACTIVITY_IMAGENES", "recalculaPrecioEnDetalles: bandera.");
        }else {
            if (ticket.getTickets_lin().get(lineaResaltada).getDetalles().size() > 0) {
                // El primer detalle se queda con lo que resta del importe tras los demás
                for (int i = 1; i < ticket.getTickets_lin().get(lineaResaltada).getDetalles().size(); i++) {
                    aux = aux - ticket.getTickets_lin().get(lineaResaltada).getDetalles().get(i).getImporte();
                }
                // The first detail takes whatever is left of the unit price after the others. For
                // example, an importe of 10 with later details of 3 and 2 leaves 5 for the first
                // one.
                ticket.getTickets_lin().get(lineaResaltada).getDetalles().get(0).setImporte(aux);
            }
        }
    }
}

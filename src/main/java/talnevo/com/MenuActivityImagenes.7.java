package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.FamiliaTPV;
import java.util.ArrayList;
import java.util.List;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {
    Bitmap bp;
    boolean nulo;
    boolean dismiss;
    int w;
    int h = 1;
    public List selectedPositions;
    private TB_Ticket ticket;
    private ArticuloTPV articuloTPVseleccionado;
    private TextView txtMenuImporte;
    private TableLayout tableLayout_AuxMesas;
    public ArrayList<FamiliaTPV> familiasTPV = XMLfamiliasTPV.readFamiliasTpvXML();
    private ArrayList<ArticuloTPV> articulosCombi;
    private int i;
    private AdaptadorListaArticulos adaptadorListaArticulos;
    private static ArrayList<ArticuloFormato> formatosTPV;
    int aux = 0;
    GradientDrawable gd = new GradientDrawable();
    Drawable drawable_2;
    int contador=0;
    Boolean etiqueta;
    Dialog dialogCombinadosExtra;
    public android.app.AlertDialog dialogFormatos;
    private final Context ctx = this;
    int largoCombi = 60;
    boolean vieneDeCombinados;
    int densidad;
    String ruta;
    String rutaArticuloCombinado;
    /** Pintar grid de artículos combinados en extra **/
    private void pintarCombExtras(){
        // A second call while the dialog is still held dismisses it and rebuilds it. After the
        // field is cleared, the recursive call takes this branch, so recursion is only one level
        // deep. articulosCombi must already be filled, because its size is used here and below.
        if (dialogCombinadosExtra == null) {
            Log.d("MENU_ACTIVITY_IMAGENES", "pintarCombExtras: Dentro del m\u00e9todo: ArticulosCombi: " + articulosCombi.size());
            // preparar la vista del diálogo
            View vista = View.inflate(this, R.layout.dialog_grid_combinados, null);
            // construir el diálogo
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // aplicar la vista en el diálogo
            TextView txtTitulo = (TextView) vista.findViewById(R.id.txtTituloCombin);
            GridView gridCombinados = (GridView) vista.findViewById(R.id.listCombinados);

            final LinearLayout btnAceptar = (LinearLayout) vista.findViewById(R.id.linearAceptar);
            LinearLayout btnCancelar = (LinearLayout) vista.findViewById(R.id.linearCancelar);
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("MENU_ACTIVITY_IMAGENES", "onClick: btnCombinadoBorrar pulsado");
                    // Elimina linea cabecera de ArticuloCombinado (última)
                    ticket.remove(ticket.getTickets_lin().size() - 1);
                    Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Elimina linea 0");
                    adaptadorListaArticulos.notifyDataSetChanged();
                    adaptadorListaArticulos.actualizaListViewListaArticulos();
                    // The total is recalculated after the removal so the header line's price no
                    // longer counts.
                    txtMenuImporte.setText(calculaPrecioTotal(ticket)+ " \u20ac");
                    vieneDeCombinados=false;
                    // The dialog is dismissed and the field cleared together so the next
                    // pintarCombExtras call builds a fresh dialog instead of closing this one.
                    dialogCombinadosExtra.dismiss();
                    dialogCombinadosExtra=null;
                }
            });
            btnCancelar.setVisibility(View.VISIBLE);
            btnAceptar.setVisibility(View.VISIBLE);
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("MENU_ACTIVITY_IMAGENES", "onClick: aceptado");
                    // The field is cleared so the next call takes the build branch.
                    dialogCombinadosExtra.dismiss();
                    dialogCombinadosExtra=null;
                    vieneDeCombinados=false;
                    adaptadorListaArticulos.notifyDataSetChanged();
                    adaptadorListaArticulos.actualizaListViewListaArticulos();
                    // After Aceptar the last ticket line is highlighted.
                    adaptadorListaArticulos.resaltaUltimaLinea();
                    refreshViewMenuActionBar();
                }
            });
            final GridAdapterCombinadoExtras adapterGrid;
            adapterGrid = new GridAdapterCombinadoExtras(articulosCombi, getApplicationContext());
            final Display display = getWindowManager().getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int mWidthPixels = metrics.widthPixels;
            // The row-height formulas below assume exactly 6 items per row.
            gridCombinados.setNumColumns(6);
            gridCombinados.setHorizontalSpacing(5);
            gridCombinados.setVerticalSpacing(5);
            gridCombinados.setPadding(0, 0, 0, 0);
            gridCombinados.setAdapter(adapterGrid);
            final ArrayList<Integer> posicionPulsadas = new ArrayList<>();
            gridCombinados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: item pulsado en posici\u00f3n " + position);
                    // Eliminar formato de combinado
                    if (adapterGrid.estaPulsado(position)) {
                        adapterGrid.elimina(position);
                        ((GridItemCombinadoView) view).display(false);
                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Elimina item pulsado: " + articulosCombi.get(position).getDescripcion());
                        // The extra is removed before the name is rebuilt, so the new name no
                        // longer includes it.
                        eliminaArtCombExtra(articulosCombi.get(position));
                        // Cambiar nombre del artículo combinado
                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Cambia el nombre del art\u00edculo");
                        cambiaNombreCombinadoExtra();
                        adaptadorListaArticulos.notifyDataSetChanged();
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                    }
                    // No se ha pulsado nunca
                    else {
                        // Selecciona el formato
                        selectedPositions.add(position);
                        ((GridItemCombinadoView) view).display(true);
                        // Asignar ruta a combinado extra
                        rutaArticuloCombinado = articulosCombi.get(position).getDescripcion();
                        articuloTPVseleccionado = articulosCombi.get(position);
                        // formatosTPV is static, so each selection overwrites it for every
                        // instance. pintarFormatosExtra and pintarFormatos read whatever was
                        // loaded last.
                        formatosTPV = getArticulosFormato(articuloTPVseleccionado.getIdArticuloTPV());
                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: ruta: " + ruta + " Enviando pintarFormatosExtra");
                        pintarFormatosExtra(position, adapterGrid, view);
                    }
                }
            });
            txtTitulo.setText(R.string.titulo_dialogo_combinado);
            builder.setView(vista);
            AlertDialog dialog = builder.create();
            // Back and outside taps are blocked, so only Aceptar or Cancelar close the dialog, and
            // both clear dialogCombinadosExtra and vieneDeCombinados.
            dialog.setCancelable(false);
            dialog.show();
            // The window size is set after show() so that it applies to the window actually shown.
            int alto = 0;
            // Wide density-2 screens get a dialog half the screen width, for example 1920 px gives
            // 960. Other screens keep 60 %, for example 1280 px gives 768.
            if(mWidthPixels>1300 && densidad == 2){// pantalla de más de 1300 px de ancho
                dialog.getWindow().setLayout(metrics.widthPixels - (metrics.widthPixels* 50 / 100), LinearLayout.LayoutParams.WRAP_CONTENT);
                // Integer division: 36 items give 36/6/3 + 2 = 4 rows of height.
                alto = articulosCombi.size()/6/3 + 2; // altura lista según el número de filas de 6 artículos
            } else if (densidad == 3) {
                // 36 items give 36/6/2 + 2 = 5.
                alto = articulosCombi.size()/6/2 + 2;
                dialog.getWindow().setLayout(metrics.widthPixels - (metrics.widthPixels* 40 / 100), LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                // 30 items give 30/6/2 = 2. 12 items give 1, and fewer than 12 give 0; both are
                // raised to 2 below.
                alto = articulosCombi.size()/6/2; // altura lista: mitad de las filas de 6 artículos
                if (alto==1){
                    alto=2; // Con una sola fila se pinta con un alto de 2
                }else if(alto==0){
                    alto=2; // Sin filas suficientes se pinta con un alto de 2
                }
                dialog.getWindow().setLayout(metrics.widthPixels - (metrics.widthPixels* 40 / 100), LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            Log.d("MENU_ACTIVITY_IMAGENES", "pintarCombExtras: numero de filas: " + alto);
            // A height is forced only for densities 2 and 3; other densities keep the layout's own
            // height. For example, largoCombi 60 and alto 4 give 240 px, or 360 px when labels are
            // shown (90 × 4).
            if (densidad == 2){
                if(etiqueta== false) {
                    gridCombinados.getLayoutParams().height = (largoCombi * alto);
                }else{
                    gridCombinados.getLayoutParams().height = ((largoCombi + 30) * alto);
                }
            } else if (densidad == 3){
                if(etiqueta== false) {
                    gridCombinados.getLayoutParams().height = largoCombi * alto;
                }else{
                    gridCombinados.getLayoutParams().height = ((largoCombi + 40) * alto);
                }
            }
            gridCombinados.requestLayout();
            dialog.getWindow().setGravity(Gravity.CENTER);
            // The handlers read this field when clicked, and it is set here before any click can
            // happen.
            dialogCombinadosExtra=dialog;
        }else{
            Log.d("MENU_ACTIVITY_IMAGENES", "pintarCombExtras: dialogCombinadosExtras != null");
            dialogCombinadosExtra.dismiss();
            dialogCombinadosExtra=null;
            pintarCombExtras();
        }
    }


    /**
     * Adds a scrolling table of family buttons, six per row, to layoutCont and returns the same
     * layout.
     */
    private LinearLayout pintarFamilias(LinearLayout layoutCont) {
        ScrollView scroll = new ScrollView(this);
        scroll.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT));
        tableLayout_AuxMesas = new TableLayout(this);
        tableLayout_AuxMesas.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));
        tableLayout_AuxMesas.setStretchAllColumns(true);
        TableRow.LayoutParams layoutParamsMesas = new TableRow.LayoutParams(0);
        Log.e("PantallaImagenes", "pintarFamilias entra");
        // All cells share this one params object, sized h*50 by w*32. With the initial h = 1, the
        // height is 50.
        layoutParamsMesas.height=h * 50;
        layoutParamsMesas.width = w * 32;
        int size = XMLfamiliasTPV.getDescripcionFamilias(familiasTPV).size();
        int jk = 0;
        // contador is reset so each call starts again from the first family.
        contador=0;
        // Row count is rounded up: 13 families give 3 rows, and the last row holds 1 cell. An
        // empty family list gives no rows and an empty scroll.
        if((size%6)!=0) {
            jk = (size/6)+1;
        }else{
            jk = size/6;
        }

        for (int i =0; i< jk; i++) {
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tr.setGravity(Gravity.CENTER);
            for (int j = 0; j < 6; j++) {
                // Once every family is placed, the remaining slots in the last row stay empty.
                if (contador != size) {
                    // When nulo is set, only the next cell becomes a plain text button, and the
                    // flag is then cleared. Later cells use the label or image style.
                    if (nulo == true) {
                        final Button button = new Button(this);
                        button.setText(XMLfamiliasTPV.getDescripcionFamilias(familiasTPV).get(contador).toString().trim().toUpperCase());
                        // The view id is the family's index in the list. The click handler passes
                        // it to clickFamilias.
                        button.setId(contador);
                        // The same GradientDrawable instance is the background of every cell.
                        button.setBackgroundDrawable(gd);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                aux = button.getId();
                                clickFamilias(aux);
                            }
                        });
                        tr.addView(button, layoutParamsMesas);
                        nulo = false;
                    } else if ((etiqueta == true)) {
                        final TextView button = new TextView(this);
                        button.setId(contador);
                        button.setBackgroundColor(Color.TRANSPARENT);
                        // In the labelled style, drawable_2 is drawn above the family name.
                        button.setCompoundDrawablesWithIntrinsicBounds( null, drawable_2, null, null);
                        button.setBackgroundDrawable(gd);
                        button.setText(XMLfamiliasTPV.getDescripcionFamilias(familiasTPV).get(contador).toString().trim());
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        button.setGravity(Gravity.CENTER);
                        button.setTextColor(Color.BLACK);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                aux = button.getId();
                                clickFamilias(aux);
                            }
                        });
                        tr.addView(button, layoutParamsMesas);

                    } else {
                        final ImageButton button = new ImageButton(this);
                        button.setBackgroundColor(Color.TRANSPARENT);
                        // Every image button shows the same bitmap bp.
                        button.setImageBitmap(bp);
                        button.setAdjustViewBounds(true);
                        button.setId(contador);
                        button.setBackgroundDrawable(gd);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                aux = button.getId();
                                clickFamilias(aux);
                            }
                        });
                        tr.addView(button, layoutParamsMesas);
                    }
                    contador++;
                }
            }
            tableLayout_AuxMesas.addView(tr);
        }
        scroll.removeAllViews();
        scroll.addView(tableLayout_AuxMesas);
        layoutCont.addView(scroll);
        return layoutCont;
    }

    /** Pintar lista de formatos **/
    private void pintarFormatos(boolean esExtra, int posicion) {
        // Same pattern as pintarCombExtras: a held dialog is dismissed and rebuilt through one
        // recursive call.
        if (dialogFormatos == null) {
            // preparar la vista del diálogo
            final View vista = View.inflate(this, R.layout.dialog_lista_cancelar, null);
            // construir el diálogo
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            LinearLayout linearBoton = (LinearLayout) vista.findViewById(R.id.linearBoton);
            ConstraintLayout constLista = (ConstraintLayout) vista.findViewById(R.id.constLista);
            final ListView listArticulos = (ListView) vista.findViewById(R.id.listArticulos);
            TextView tvBoton = (TextView) vista.findViewById(R.id.tvBoton);
            TextView tvTitulo = (TextView) vista.findViewById(R.id.tvTitulo);
            tvTitulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the title shows the list's current size in pixels as a toast.
                    Toast toast = Toast.makeText(ctx,listArticulos.getWidth()+"x"+listArticulos.getHeight(),Toast.LENGTH_LONG);
                    toast.show();
                }
            });
            tvTitulo.setText(R.string.titulo_dialogo_formatos);

            // aplicar la vista en el diálogo
            ArrayList<String> descripcionFormatos = XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, posicion);
            AdaptadorListaFormatos adaptadorListaFormatos = new AdaptadorListaFormatos((MenuActivityImagenes) ctx, descripcionFormatos );

            final Display display = getWindowManager().getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int mWidthPixels = metrics.widthPixels;
            // With more than 6 formats the container gets a fixed height per density and the list
            // scrolls. With 6 or fewer, the height is per row: 4 formats at density 2 on a narrow
            // screen give 4 × 47 = 188 px. Density 4 with 6 or fewer formats, and any density
            // outside 1–4, keep the layout height.
            if (descripcionFormatos.size() > 6 ) {
                        switch (densidad){
                            case 1:
                                constLista.getLayoutParams().height =  150;
                                break;
                            case 2:
                                if (mWidthPixels>1300) {
                                    constLista.getLayoutParams().height =  320;
                                } else{
                                    constLista.getLayoutParams().height =  250;
                                }
                                break;
                            case 3:
                                constLista.getLayoutParams().height =  360;
                                break;
                            case 4:
                                constLista.getLayoutParams().height =  400;
                                break;
                        }
            }else{
                        switch (densidad){
                            case 1:
                                Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Densidad "+" | Tama\u00f1o: "+mWidthPixels);
                                    if (mWidthPixels>1300) {
                                        //tamaño grande
                                        Log.d("MENU_ACTIVITY_IMAGENES", "getView: tama\u00f1o grande");
                                        constLista.getLayoutParams().height =  descripcionFormatos.size() * 70;
                                    } else{
                                        //tamaño pequeño
                                        constLista.getLayoutParams().height =  descripcionFormatos.size() * 35;
                                    }
                                break;
                            case 2:
                                if (mWidthPixels>1300) {
                                    constLista.getLayoutParams().height =  descripcionFormatos.size() * 70;
                                    } else{
                                    constLista.getLayoutParams().height =  descripcionFormatos.size() * 47;
                                }
                                break;
                            case 3:
                                if (mWidthPixels>1300) {
                                    constLista.getLayoutParams().height =  descripcionFormatos.size() * 65;
                                } else{
                                    constLista.getLayoutParams().height =  descripcionFormatos.size() * 60;
                                }
                                break;
                        }
            }
                        // setTextSize(float) takes sp units.
                        switch (densidad){
                            case 1:
                                Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos: Densidad "+" | Tama\u00f1o: "+mWidthPixels);
                                if (mWidthPixels>1300) {
                                    //tamaño grande
                                    Log.d("MENU_ACTIVITY_IMAGENES", "getView: tama\u00f1o grande");
                                }
                                break;
                            case 2:
                                if (mWidthPixels>1300) {
                                    tvTitulo.setTextSize(40);
                                    tvBoton.setTextSize(24);
                                } else{
                                    tvTitulo.setTextSize(30);
                                    tvBoton.setTextSize(22);
                                }
                                break;
                            case 3:
                                if (mWidthPixels>1300) {
                                    tvTitulo.setTextSize(30);
                                    tvBoton.setTextSize(24);
                                } else{
                                    tvTitulo.setTextSize(20);
                                    tvBoton.setTextSize(20);
                                }
                                break;
                        }

            constLista.requestLayout();
            listArticulos.setAdapter(adaptadorListaFormatos);
            builder.setView(vista);
            final android.app.AlertDialog alert = builder.create();

            // Only linearBoton closes the dialog.
            alert.setCancelable(false);
            alert.getWindow().setGravity(Gravity.CENTER);
            alert.show();
            linearBoton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialogFormatos is not cleared here, so the next pintarFormatos call goes
                    // through the rebuild branch, dismissing the already-closed dialog first.
                    alert.dismiss();

                }
            });
            dialogFormatos=alert;
        }else{
            dialogFormatos.dismiss();
            dialogFormatos=null;
            pintarFormatos(esExtra,posicion);
        }
    }
}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import talnevo.com.GridViews.GridViewArticulo;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.Stock;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Pantalla principal de la venta en el terminal.
 *
 * {@code MenuActivityImagenes} gestiona la selección de artículos (navegación por familias y
 * superfamilias), las operaciones sobre el ticket en curso (anular línea), los comentarios a
 * cocina y el aparcamiento de mesas.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {
    private AdaptadorListaArticulos adaptadorListaArticulos;
    private ArrayList<ArticuloTPV> articulosTPV;
    private ImageButton comentarios;

    /**
     * Tipo de densidad de la pantalla (1 = ldpi ... 6 = xxxhdpi), calculado en {@link #densidad()}.
     */
    int densidad;
    private FamiliaTPV familiaTPVseleccionada;
    private GridAdapterArticulo grAdapterArticulo;
    private GridViewArticulo grViewArticulos;
    private ImageButton grupoCocina;
    private int i;
    int idArticuloResaltado;

    // Valores usados para conservar la posición de la lista en pantalla
    private int indexListaArticulos;
    private ImageButton ingredientesExtra;
    private ListView listViewMenuListaArticulos;

    /**
     * Opción de carga en curso: {@link #clickFamilias(int)} la pone a 3 y
     * {@link #comentariosCocina()} a 9.
     */
    private int opcXML;
    private ImageButton operaciones;
    private ImageButton pasarMesa;

    // Ajustes de la aplicación
    private SharedPreferences prefs;
    private ProgressDialog prog;
    private ProgressDialog progDialog_refreshScreenTask;

    /**
     * Lista de superfamilias cargada cuando la familia seleccionada es una superfamilia.
     * Se rellena en {@link #clickFamilias(int)}.
     */
    ArrayList<FamiliaTPV> superFamiliasTPV;
    private TB_Ticket ticket;
    private int topListaArticulos;
    private ImageButton traspasoLinea;
    private TextView txtComent;
    private TextView txtGrupo;
    private TextView txtIng;
    private TextView txtMenuImporte;
    private TextView txtOperaciones;
    private TextView txtPasar;
    private TextView txtTraspaso;
    private View vieListaArticulos;

    /**
     * Ancho de la imagen de los botones, ajustado en {@link #densidad()}.
     */
    int ancho = 60;

    /**
     * Ancho de la imagen de los combos, ajustado en {@link #densidad()}.
     */
    int anchoCombi = 60;

    /**
     * Indica si se está aparcando la mesa.
     */
    boolean aparcando = false;
    boolean articuloResaltado = false;
    private final Context ctx = this;

    // Indica si ya se han enviado los datos del ticket.
    private boolean enviado = false;

    /**
     * Familias de TPV leídas del XML.
     */
    public ArrayList<FamiliaTPV> familiasTPV = XMLfamiliasTPV.readFamiliasTpvXML();

    // Valores de rejilla según la densidad de pantalla, ajustados en densidad()
    int h = 1;
    /**
     * Values kept for the line-cancel task started in EliminarArt.
     */
    private int imprimirLineaTask_position = 0;
    private int imprimirLineaTask_procedencia = 0;
    private float imprimirLineaTask_unidades = 0.0F;

    /**
     * Largo de la imagen de los botones, ajustado en {@link #densidad()}.
     */
    int largo = 60;

    /**
     * Largo de la imagen de los combos, ajustado en {@link #densidad()}.
     */
    int largoCombi = 60;
    /**
     * Holds -1 when no line is highlighted. Otherwise it holds the highlighted row.
     */
    int lineaResaltada;
    /**
     * Row of the tapped ticket line, used as the list index by EliminarArt.
     */
    int pos;
    int w;
    boolean dismiss;

    /**
     * Método para eliminar artículo.
     * Si la línea pulsada ya estaba resaltada: las líneas ya guardadas (id mayor que 0) se anulan mediante
     * {@code Imprimir_AnularLineaTask}; las demás se eliminan del ticket junto con sus extras.
     * En caso contrario sólo se resalta la línea.
     */
    void EliminarArt() {

        // pos must be a valid index here, since this read runs before the try block.
        Log.d("MENU_ACTIVITY_IMAGENES", "EliminarArt: Linea a eliminar :" + ((TB_Ticket_Lin) ticket.getTickets_lin().get(pos)).getIdLinTicket() +
                " linea resaltada: " + lineaResaltada + " - posicion: " + pos);

        // The first tap on a line only highlights it. A second tap on the same position deletes or
        // cancels it.
        if (lineaResaltada == pos) { // linea resaltada
            try {
                // A line with an id above 0 is already stored, so it is cancelled through the task
                // instead of being removed from the list.
                if(((TB_Ticket_Lin) ticket.getTickets_lin().get(pos)).getIdLinTicket() > 0){

                    // Aquí llamo al asyncTask para que me anule la linea
                    Log.e("MENU_ACTIVITY_IMAGENES", "EliminarArt");

                    String message = getResources().getString(R.string.progress_bar_intentando_conectar);
                    // The dialog is indeterminate and cannot be cancelled by the user.
                    progDialog_refreshScreenTask = ProgressDialog.show(ctx, "", message, true, false);
                    progDialog_refreshScreenTask.getWindow().setGravity(Gravity.CENTER);

                    // The position, the units and the origin value 2 are kept in fields next to
                    // the id passed to the task. A new call before the task finishes overwrites
                    // them.
                    imprimirLineaTask_position = pos;
                    imprimirLineaTask_unidades = ((TB_Ticket_Lin) ticket.getTickets_lin().get(pos)).getUnidades();
                    imprimirLineaTask_procedencia = 2;

                    new Imprimir_AnularLineaTask().executeOnExecutor(Imprimir_AnularLineaTask.THREAD_POOL_EXECUTOR,
                            ((TB_Ticket_Lin) ticket.getTickets_lin().get(pos)).getIdLinTicket());

                } else {

                    // Extra lines of a menu are found by the exact text "(+) " plus the extra's
                    // description. Every ticket line with that text is removed, wherever it sits,
                    // and pos drops by one for each removal.
                    if(((TB_Ticket_Lin) ticket.getTickets_lin().get(pos)).isEsMenu()){

                        TB_Ticket_Lin menuPadre = (TB_Ticket_Lin) ticket.getTickets_lin().get(pos);

                        ArrayList<String> artsMenu = new ArrayList<String>();

                        // Descripciones de los extras de los artículos del menú
                        for (int i = 0; i < menuPadre.getArticulosMenu().size(); i++) {

                            for (int j = 0; j < ((TB_Ticket_Lin_Menu) menuPadre.getArticulosMenu().get(i)).getArtExtras().size(); j++) {

                                artsMenu.add("(+) " + ((TB_Ticket_Lin_Art_Extra) ((TB_Ticket_Lin_Menu) menuPadre.getArticulosMenu().get(i)).getArtExtras().get(j)).getDescripcion());

                            }
                        }

                        // Quitamos del ticket las líneas de esos extras
                        for (int i = 0; i < artsMenu.size(); i++) {

                            for (int j = 0; j < ticket.getTickets_lin().size(); j++) {

                                if(artsMenu.get(i).equals(((TB_Ticket_Lin) ticket.getTickets_lin().get(j)).getDescripcion())){

                                    ticket.getTickets_lin().remove(j);

                                    // Stepping j back rechecks the line that shifted into slot j
                                    // after the removal.
                                    j--;
                                    pos--;

                                }

                            }


                        }
                    }

                    // Por cada extra de la línea se borra también la línea siguiente
                    int tamArticulosExtra = ((TB_Ticket_Lin) ticket.getTickets_lin().get(pos)).getArt_extras().size();

                    // The extra count is read before removing, because afterwards pos points at
                    // the following line. The extras must sit right after their article. With 2
                    // extras, the lines at pos, pos+1 and pos+2 all go.
                    ticket.getTickets_lin().remove(pos);

                    if(tamArticulosExtra > 0){

                        for (int i = 1; i <= tamArticulosExtra; i++) {
                            ticket.getTickets_lin().remove(pos);
                        }
                    }

                    articuloResaltado = false;

                    // The menu pass can lower pos below lineaResaltada. Example: highlighted 5
                    // with two extra lines removed gives pos 3, so the highlight moves to 4.
                    if(pos == lineaResaltada){
                        lineaResaltada = -1;
                    } else if(lineaResaltada > pos){

                        lineaResaltada = lineaResaltada - 1;

                    }

                    // The first visible row and its offset are saved before the adapter rebuilds
                    // the list, so the scroll position can be kept.
                    indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
                    vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
                    // getChildAt(0) is null when the list shows no rows, so the offset falls back
                    // to 0.
                    topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

                    adaptadorListaArticulos.actualizaListViewListaArticulos();

                    Log.d("MENU_ACTIVITY_IMAGENES", "EliminarArt: refresh9");
                    refreshViewMenuActionBar();

                }
            } catch (Exception e) {

                // Any exception in the deletion, including index errors after the removals above,
                // falls back to ticket.remove(0) and shows the total as "0 €".
                ticket.remove(0);
                txtMenuImporte.setText("0 €");

                Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Elimina linea 0");

                adaptadorListaArticulos.notifyDataSetChanged();
                adaptadorListaArticulos.actualizaListViewListaArticulos();

            }
        } else {

            // Dejas lineaResaltada igual a pos
            lineaResaltada = pos;

            articuloResaltado = true;
            // The highlight records the article id as well as the row position.
            idArticuloResaltado = ((TB_Ticket_Lin) ticket.getTickets_lin().get(pos)).getIdArticulo();

            indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
            vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
            topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

            adaptadorListaArticulos.actualizaListViewListaArticulos();

            Log.d("MENU_ACTIVITY_IMAGENES", "EliminarArt: refresh10");
            refreshViewMenuActionBar();

        }
    }

    /**
     * Aparca el ticket actual: agrupa las unidades por artículo, comprueba el stock si está activado
     * y envía el ticket volviendo a la pantalla principal.
     */
    // Nomenclatura
    // --'vocal'=Lista de articulos sin repetidos ("descripcion;unidades;idArticulo")
    public void aparcar() {

        // Any progress dialog left from an earlier step is closed before the dialogs below can
        // open.
        if(prog != null){
            prog.dismiss();
        }

        ArrayList<String> vocal = new ArrayList<String>();

        for (int i = 0; i < ticket.getTickets_lin().size(); i++) {

            float cantidadArticulos = 0;

            for (int j = 0; j < ticket.getTickets_lin().size(); j++) {

                // Units are summed only when line i is new (id below 0), has a changed price or
                // unit count, is a menu, or has a parent line. All lines with the same article id
                // then add to the sum. Example: two new lines of article 7 with 1 and 2 units both
                // produce "desc;3.0;7".
                if (((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getIdArticulo() == ((TB_Ticket_Lin) ticket.getTickets_lin().get(j)).getIdArticulo()
                        && (((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getIdLinTicket() < 0 || ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getImporteModificado().equals("1")
                        || ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).isUnidadesModificadas() || ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).isEsMenu()
                        || !((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getIdParentLin().equals(""))) {

                    cantidadArticulos += ((TB_Ticket_Lin) ticket.getTickets_lin().get(j)).getUnidades();

                }
            }

            if(((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getIdLinTicket() < 0 || ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getImporteModificado().equals("1")
                    || ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).isUnidadesModificadas() || ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).isEsMenu()
                    || !((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getIdParentLin().equals("")){
                vocal.add(((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getDescripcion() + ";" + cantidadArticulos + ';' + ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getIdArticulo());
            }
        }

        // Eliminamos de vocal los elementos repetidos
        for (int i = 0; i < vocal.size(); i++) {
            for (int j = 0; j < vocal.size(); j++) {
                if (vocal.get(i).equals(vocal.get(j)) && i != j) {
                    vocal.remove(i);
                    i = 0;
                    j = 0;
                }
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(MenuActivityImagenes.this);

        //----------------- Obtenemos la cantidad de artículos y la comprobamos con el stock
        ArrayList<Stock> obtenerStock = new ArrayList<>();

        for (int i = 0; i < vocal.size(); i++) {

            // Creamos un array donde almacenaremos los datos de cada objeto (cada articulo)
            String part[] = vocal.get(this.i).split(";");

            // The entry is split on ';', so a description that contains ';' shifts the units and
            // id into the wrong parts.
            String articulo = part[0]; // Obtenemos el nombre del artículo
            String unidades = part[1]; // Obtenemos la cantidad de artículos agrupados
            String idArticulo = part[2]; // Obtenemos la id del artículo

            // Stock is checked only when "mostrar_stock" is on and cargarStock accepts the id.
            // Otherwise the ticket is sent straight away.
            if(prefs.getBoolean("mostrar_stock", false)){
                if (this.cargarStock(idArticulo)) {
                    obtenerStock = JSONstockLocal.readStockSinStock(Integer.valueOf(idArticulo));

                    double stockTotal = 0, stockMinTotal = 0;

                    Stock stock = null;

                    for (int j = 0; j < obtenerStock.size(); j++) {

                        // Únicamente se controla el stock de los almacenes cuyo tipo no es "0"
                        if(prefs.getBoolean("mostrar_stock", false)
                                && !JSONalmacenes.readAlmacenesById(obtenerStock.get(j).getIdAlmacen()).getTipoAlmacen().equals("0")){
                            // The running total only jumps to a warehouse's stock when that stock
                            // exceeds it, while each warehouse's stock_v is always subtracted.
                            // Example: stock 10 and stock_v 3 give 7; then stock 5 and stock_v 1
                            // give 7 - 1 = 6.
                            if (stockTotal < obtenerStock.get(j).getStock()) {
                                stockTotal = obtenerStock.get(j).getStock();
                                stockTotal -= obtenerStock.get(j).getStock_v();
                            } else {
                                stockTotal -= obtenerStock.get(j).getStock_v();
                            }

                            if (stockMinTotal < obtenerStock.get(j).getStockMin()) {
                                stockMinTotal = obtenerStock.get(j).getStockMin();
                            }

                            stock = obtenerStock.get(j);
                        }
                    }

                    // Opción para si el TPV dispone del control de almacenes
                    if (stock != null) {
                        if (Double.valueOf(unidades) > stockTotal) {
                            // With "sin_stock" on, a shortage opens a dialog. When
                            // "venta_sin_stock" is also on (the default is true), the message
                            // changes and a button to park the table anyway is added.
                            if(prefs.getBoolean("sin_stock", false)){
                                alert.setTitle("Sin stock");
                                alert.setMessage("El artículo " + articulo + " no dispone de suficeinte stock en estos momentos y no puede ser añadido a la venta. \nStock actual: " + stockTotal).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        enviado = false;
                                    }
                                });

                                if(prefs.getBoolean("venta_sin_stock", true)){
                                    alert.setMessage("El artículo " + articulo + " no dispone de stock en estos momentos. \nStock actual: " + stockTotal);
                                    alert.setPositiveButton("Aparcar mesa", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            enviaTicket_vuelveHome();
                                            enviado = true;
                                            aparcando = false;
                                        }
                                    });
                                }

                                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        enviado = false;
                                        aparcando = false;
                                    }
                                });

                                // Every branch of this loop sets i to vocal.size(), so at most one
                                // entry of vocal ever reaches the stock check, and the ticket is
                                // sent or the dialog shown exactly once per call.
                                i = vocal.size();
                                alert.create().show();
                            } else {
                                i = vocal.size();
                                enviaTicket_vuelveHome();
                                enviado = true;
                                aparcando = false;
                            }
                        } else {
                            i = vocal.size();
                            enviaTicket_vuelveHome();
                            enviado = true;
                            aparcando = false;
                        }
                    } else {
                        i = vocal.size();
                        enviaTicket_vuelveHome();
                        enviado = true;
                        aparcando = false;
                    }
                } else {
                    i = vocal.size();
                    enviaTicket_vuelveHome();
                    enviado = true;
                    aparcando = false;
                }
            } else {
                i = vocal.size();
                enviaTicket_vuelveHome();
                enviado = true;
                aparcando = false;
            }
        }

        // With no new or changed lines, vocal is empty and the loop never runs, so the ticket is
        // still sent here.
        if(vocal.size() == 0){
            enviaTicket_vuelveHome();
            enviado = true;
            aparcando = false;
        }

    }

    /**
     * Método para cargar las familias (y superfamilias) al clickear en ellas.
     * @param id posición de la familia en la lista de descripciones
     */
    public void clickFamilias(int id) {

        Log.d("MENU_ACTIVITY_IMAGENES", "clickFamilias: Dentro del método: id=" + id);

        // Esto nos permitirá coger la familia o superfamilia que hemos seleccionado
        familiaTPVseleccionada = XMLfamiliasTPV.getFamiliaByDescripcion(familiasTPV, XMLfamiliasTPV.getDescripcionFamilias(familiasTPV).get(id).toString());

        Log.d("MENU_ACTIVITY_IMAGENES", "clickFamilias: Seleccionada: " + familiaTPVseleccionada.getDescripcion());

        // Marks family loading as the current option before the grid adapter is replaced.
        this.opcXML = 3;

        Log.d("MENU_ACTIVITY_IMAGENES", "clickFamilias: Cambiada opcXML = 3\n" +
                "Cambia los items del adapter de artículos a la posicion " + id);

        // A superfamily fills the grid with its child families. Any other family fills it with its
        // articles.
        if(familiaTPVseleccionada.isEs_superFamilia()){

            superFamiliasTPV = XMLfamiliasTPV.readSuperFamiliasTpvXMLbyID_Final(familiaTPVseleccionada.getIdFamiliaTPV());

            for (int i = 0; i < superFamiliasTPV.size(); i++) {
                Log.d("MENU_ACTIVITY_IMAGENES", "clickFamilias: super " + superFamiliasTPV.get(i).getDescripcion() +
                        "-"+i+"-" + "id" + superFamiliasTPV.get(i).getIdFamiliaTPV());
            }

            Log.d("MENU_ACTIVITY_IMAGENES", "clickFamilias: superSize:" + superFamiliasTPV.size() +
                    "| famSize:" + familiasTPV.size());

            grAdapterArticulo = new GridAdapterArticulo(getApplicationContext(), superFamiliasTPV);

        } else {
            articulosTPV = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV());
            grAdapterArticulo = new GridAdapterArticulo(getApplicationContext(), articulosTPV, true);
        }

        grViewArticulos.setAdapter(grAdapterArticulo);

    }

    /**
     * Método que pide los comentarios para la cocina.
     */
    public void comentariosCocina() {

        // The option is set before the task starts. The thread pool executor lets the task run in
        // parallel with other AsyncTasks instead of waiting in the serial queue.
        this.opcXML = 9;

        Log.d("MENU_ACTIVITY_IMAGENES", "comentariosCocina: Cambiando opcXML = 9 Enviando pideXML");

        new pideXML().executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);

    }

    /**
     * Método para ajustar los elementos de la interfaz a la densidad de pantalla.
     */
    public void densidad(){ // Método que regula los 12 elementos de la interfaz

        Log.d("MENU_ACTIVITY_IMAGENES", "densidad: Dentro del método");

        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        // Thresholds: up to 0.75 is ldpi, 1 mdpi, 1.5 hdpi, 2 xhdpi, 3 xxhdpi and 4 xxxhdpi. Above
        // 4 every field keeps its initial value (densidad 0, h 1, sizes 60). Example: 2.625 gives
        // densidad 5 and h = w = 5, with the sizes left at 60.
        float density  = getResources().getDisplayMetrics().density;
        // Dp is pixels divided by density. Example: 1920 px at 2.0 gives 960 dp.
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;

        operaciones = (ImageButton)findViewById(R.id.btnMenuBackToHome);
        comentarios = (ImageButton)findViewById(R.id.btnMenuOpciones1);
        ingredientesExtra = (ImageButton)findViewById(R.id.btnMenuOpciones2);
        grupoCocina = (ImageButton)findViewById(R.id.btnMenuOpciones3);
        traspasoLinea = (ImageButton)findViewById(R.id.btnMenuOpciones4);
        pasarMesa = (ImageButton)findViewById(R.id.btnMenuActualizar);

        txtOperaciones = (TextView)findViewById(R.id.idDescripcionCorta);
        txtComent = (TextView)findViewById(R.id.textView2);
        txtIng = (TextView)findViewById(R.id.txtIng);
        txtGrupo = (TextView)findViewById(R.id.txtGrupo);
        txtTraspaso = (TextView)findViewById(R.id.textView4);
        txtPasar = (TextView)findViewById(R.id.textView3);

        // These are the views' own parameter objects, so the width changes made below take effect
        // when they are set back on the views.
        final ViewGroup.LayoutParams opeParm = operaciones.getLayoutParams();
        ViewGroup.LayoutParams comParm = comentarios.getLayoutParams();
        ViewGroup.LayoutParams ingParm = ingredientesExtra.getLayoutParams();
        ViewGroup.LayoutParams grupParm = grupoCocina.getLayoutParams();
        ViewGroup.LayoutParams traspasoParm = traspasoLinea.getLayoutParams();
        ViewGroup.LayoutParams pasarParm = pasarMesa.getLayoutParams();

        ViewGroup.LayoutParams tOpePar = txtOperaciones.getLayoutParams();
        ViewGroup.LayoutParams tComPar = txtComent.getLayoutParams();
        ViewGroup.LayoutParams tIngPar = txtIng.getLayoutParams();
        ViewGroup.LayoutParams tGrupPar = txtGrupo.getLayoutParams();
        ViewGroup.LayoutParams tTraspasoPar = txtTraspaso.getLayoutParams();
        ViewGroup.LayoutParams tPasarPar = txtPasar.getLayoutParams();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Log.d("MENU_ACTIVITY_IMAGENES", "densidad: " + this.getResources().getDisplayMetrics().density);

        String aux = "" + this.getResources().getDisplayMetrics().density;

        Log.e("Densidad: ", Float.toString(density) + "aux " + aux +
                " dpHeight: " + Float.toString(dpHeight) + " dpWidth: " + Float.toString(dpWidth));

        if(density <= 0.75){

            this.h = 2;
            this.w = 1;

            this.ancho = 80;
            this.largo = 80;

            this.anchoCombi = 60;
            this.largoCombi = 60;

            this.densidad = 1;

            Log.d("MENU_ACTIVITY_IMAGENES", "densidad: ldpi: Ancho:"
                    + this.ancho + " Largo:" + this.largo +
                    " AnchoCombi:" + this.anchoCombi + " LargoCombi:" + this.largoCombi);


        }
        else if(density <= 1){
            this.densidad = 2;
            this.h = 2;
            this.w = 2;

            // On mdpi, screens wider than 1300 px get larger button and combo images.
            if(outMetrics.widthPixels > 1300){

                this.anchoCombi = 140;
                this.largoCombi = 140;

                this.ancho = 120;
                this.largo = 120;

            } else {

                this.anchoCombi = 110;
                this.largoCombi = 110;

                this.ancho = 100;
                this.largo = 100;

            }

            int dwidth = dm.widthPixels;
            int dheight = dm.heightPixels;
            float dxdpi = dm.xdpi;
            float dydpi =   dm.ydpi;
            float wi = (float)dwidth/(float)dxdpi;
            float x = wi*wi;
            double screenInches = Math.sqrt(x+x);

            Log.d("MENU_ACTIVITY_IMAGENES", "densidad: mdpi Ancho:"
                    + this.ancho + " Largo:" + this.largo +
                    " AnchoCombi:" + this.anchoCombi + " LargoCombi:" + this.largoCombi);

        } else if(density <= 1.5){
            this.h = 2;
            this.w = 3;

            this.ancho = 150;
            this.largo = 150;

            this.anchoCombi = 180;
            this.largoCombi = 180;

            this.densidad = 3;

            Log.d("MENU_ACTIVITY_IMAGENES", "densidad: hdpi Ancho:"
                    + this.ancho + " Largo:" + this.largo +
                    " AnchoCombi:" + this.anchoCombi + " LargoCombi:" + this.largoCombi);

        } else if(density <= 2){

            this.h = 4;
            this.w = 4;

            this.ancho = 140;
            this.largo = 140;

            this.anchoCombi = 120;
            this.largoCombi = 120;

            // Con esto conseguimos que todos los botones tengan el mismo tamaño: todos a 230 pixels
            opeParm.width = 230;
            comParm.width = 230;
            ingParm.width = 230;
            grupParm.width = 230;
            traspasoParm.width = 230;
            pasarParm.width = 230;

            // Aquí ponemos todos los tamaños de los "TextView" iguales al de los botones

            tOpePar.width = 230;
            tComPar.width = 230;
            tIngPar.width = 230;
            tGrupPar.width = 230;
            tTraspasoPar.width = 230;
            tPasarPar.width = 230;

            this.densidad = 4;

            Log.d("MENU_ACTIVITY_IMAGENES", "densidad: xhdpi Ancho:"
                    + this.ancho + " Largo:" + this.largo +
                    " AnchoCombi:" + this.anchoCombi + " LargoCombi:" + this.largoCombi);

        } else if(density <= 3){
            this.h = 5;
            this.w = 5;

            this.densidad = 5;

            Log.d("MENU_ACTIVITY_IMAGENES", "densidad: xxhdpi");

        } else if(density <= 4){
            this.densidad = 6;
            this.h = 6;
            this.w = 6;

            Log.d("MENU_ACTIVITY_IMAGENES", "densidad: xxxhdpi");

        }

        // A view missing from the layout fails earlier, at the getLayoutParams calls, which sit
        // outside this try block.
        try {

            Log.d("MENU_ACTIVITY_IMAGENES", "densidad: Asignando layoutParams");

            operaciones.setLayoutParams(opeParm);
            comentarios.setLayoutParams(comParm);
            ingredientesExtra.setLayoutParams(ingParm);
            grupoCocina.setLayoutParams(grupParm);
            traspasoLinea.setLayoutParams(traspasoParm);
            pasarMesa.setLayoutParams(pasarParm);

            txtOperaciones.setLayoutParams(tOpePar);
            txtComent.setLayoutParams(tComPar);
            txtIng.setLayoutParams(tIngPar);
            txtGrupo.setLayoutParams(tGrupPar);
            txtTraspaso.setLayoutParams(tTraspasoPar);
            txtPasar.setLayoutParams(tPasarPar);

        } catch (NullPointerException e) {

            Log.d("MENU_ACTIVITY_IMAGENES", "densidad: Error");

        }
    }
}

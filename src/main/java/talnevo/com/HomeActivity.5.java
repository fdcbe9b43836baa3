package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.JSONbusiness;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.Almacen;
import talnevo.com.clases_simples.Stock;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutionException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

/**
 * Activity that receives barcode scan results and multi-spinner selections, and builds the
 * stock-by-warehouse dialog for the selected TPV article.
 */
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler,
        MultiSpinner.MultiSpinnerListener
{

    //SharedPreferences
    private SharedPreferences prefs;

    //Posiciones de los elementos que son vídeos
    public static ArrayList<Integer> posVideo = new ArrayList<>();

    /**
     * Set by mostrarStock: true when any entry after the header has a location other than "SIN
     * UBICACION".
     */
    private boolean hayUbi;
    /**
     * Set by mostrarStock from the article's formats: true when a format has a non-empty
     * complement description.
     */
    private boolean hayComp;

    /**
     * Must be set before mostrarStock runs. The tab and dismiss listeners read it later, outside
     * mostrarStock's try block.
     */
    private ArticuloTPV articuloTPVseleccionado;
    /**
     * For talla/color articles, each of these spinners needs at least one selected item before the
     * user switches tabs. An empty selection passes an empty list to the next filter, and its
     * get(0) throws.
     */
    MultiSpinner spAlmacen;
    MultiSpinner spColor;
    MultiSpinner spComplementos;
    MultiSpinner spTalla;


    private ArrayList<Stock> filtraColor(ArrayList<ArticuloFormato> articulosFormato, ArrayList<Stock> stock, String color) {

        if (color.equals("TODOS")) return stock;
        ArrayList<Stock> array = new ArrayList<>();
        array.add(stock.get(0));

        for (int i = 1; i < stock.size(); i++) {
            for (int j = 0; j < articulosFormato.size(); j++) {
                if (stock.get(i).getFormato() != null
                        && stock.get(i).getFormato().equals("" + articulosFormato.get(j).getIdFormatoVenta())) {

                    if (articulosFormato.get(j).getDescripcionColor().equals(color)) array.add(stock.get(i));
                }
            }
        }
        return array;

    }

    private ArrayList<Stock> filtraTalla(ArrayList<ArticuloFormato> articulosFormato, ArrayList<Stock> stock, String talla) {

        if (talla.equals("TODAS")) return stock;
        ArrayList<Stock> arrayTalla = new ArrayList<>();

        arrayTalla.add(stock.get(0));

        for (int i = 1; i < stock.size(); i++) {
            for (int j = 0; j < articulosFormato.size(); j++) {
                ArticuloFormato articuloFormato = articulosFormato.get(j);
                Stock stock1 = stock.get(i);
                if (stock.get(i).getFormato() != null
                        && stock1.getFormato().equals("" + articuloFormato.getIdFormatoVenta())) {
                    if (articuloFormato.getDescripcionTalla().equals(talla)) arrayTalla.add(stock.get(i));
                }
            }
        }

        return arrayTalla;
    }

    /**
     * Same contract as filtraColor, matched on the complement description. An empty complement
     * only matches "".
     */
    private ArrayList<Stock> filtraComplemento(ArrayList<ArticuloFormato> articulosFormato, ArrayList<Stock> stock, String complemento) {

        if (complemento.equals("TODOS")) return stock;
        ArrayList<Stock> array = new ArrayList<>();

        array.add(stock.get(0));

        for (int i = 1; i < stock.size(); i++) {
            for (int j = 0; j < articulosFormato.size(); j++) {
                if (stock.get(i).getFormato() != null
                        && stock.get(i).getFormato().equals("" + articulosFormato.get(j).getIdFormatoVenta())) {

                    if (articulosFormato.get(j).getDescripcionComplemento().equals(complemento)) array.add(stock.get(i));
                }
            }
        }
        return array;


    }

    /**
     * Turns the warehouse description into an id, then keeps entries for that id. If no warehouse
     * has that description, the id stays 0. If several share it, the last one wins.
     */
    private ArrayList<Stock> filtraAlmacen(ArrayList<ArticuloFormato> articulosFormato, ArrayList<Stock> stock, String almacen) {
        if (almacen.equals("TODOS")) return stock;
        ArrayList<Stock> array = new ArrayList<>();
        ArrayList<Almacen> almacenes = getAlmacenes();

        array.add(stock.get(0));

        for (int i = 1; i < stock.size(); i++) {
            for (int j = 0; j < articulosFormato.size(); j++) {
                if (stock.get(i).getFormato() != null
                        && stock.get(i).getFormato().equals("" + articulosFormato.get(j).getIdFormatoVenta())) {

                    ArticuloFormato formato = articulosFormato.get(j);
                    int idAlmacen = 0;
                    // Looks up the warehouses again for every matching entry, so the id search
                    // runs once per stock/format match.
                    for (int a = 0; a < almacenes.size(); a++) {
                        if (almacenes.get(a).getDescripcion().equals(almacen)) idAlmacen = almacenes.get(a).getId();
                    }

                    if (stock.get(i).getIdAlmacen() == idAlmacen) array.add(stock.get(i));
                }
            }
        }
        return array;


    }

    /**
     * False for an empty list. True as soon as any string is non-empty.
     */
    private boolean hayComp(ArrayList<String> comp) {
        boolean hay = false;
        for (int i = 0; i < comp.size(); i++) {
            if (!comp.get(i).equals("")) {
                hay = true;
                break;
            }
        }
        return hay;
    }

    boolean clienteSeleccionado;
    boolean dismiss;



    /**
     * Opens the warehouse stock dialog. Any exception while building it is only printed, and then
     * neither this dialog nor dPedido is shown.
     */
    private void mostrarStock(final ArrayList<Stock> stock, final AlertDialog.Builder dPedido) {
        try {
            LayoutInflater inflater = (LayoutInflater) UtilsApp.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            final View dialoglayout;

            clienteSeleccionado = true;
            dismiss = false;

            if(JSONbusiness.readIsBusiness())
                dialoglayout = inflater.inflate(R.layout.activity_almacenes_stock, (ViewGroup) findViewById(R.id.picker_generico));
            else
                dialoglayout = inflater.inflate(R.layout.activity_almacenes_stock_nobusiness, (ViewGroup) findViewById(R.id.picker_generico));

            dialoglayout.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            AlertDialog.Builder builder = new AlertDialog.Builder(UtilsApp.getContext());
            // Closing the stock dialog returns the user to the order dialog, but only for articles
            // without size/colour.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface arg0)
                {
                    if(!articuloTPVseleccionado.isTallaColor()){

                            dPedido.show();
                            clienteSeleccionado = true;
                    }
                }
            });
            builder.setView(dialoglayout);

            TabHost host = (TabHost)dialoglayout.findViewById(R.id.tbHost);
            // Required before addTab when the TabHost is taken from a layout instead of a
            // TabActivity.
            host.setup();
            //Tab 1
            TabHost.TabSpec spec = host.newTabSpec("mitab1");
            spec.setIndicator("Almacenes Locales");
            spec.setContent(R.id.tab1);
            host.addTab(spec);

            final boolean isBusiness = JSONbusiness.readIsBusiness();

            // The "Otros Almacenes" tab exists only in business mode, so the non-"mitab1" branch
            // of the listener can only run then.
            if(isBusiness) {
                //Tab 2
                TabHost.TabSpec spec2 = host.newTabSpec("mitab2");
                spec2.setIndicator("Otros Almacenes");
                spec2.setContent(R.id.tab2);
                host.addTab(spec2);
            }

            host.setCurrentTab(0);

            ArrayList<Stock> stockFiltrado = new ArrayList<>();
            final ArrayList<ArticuloFormato> formatos = XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV());

            if (articuloTPVseleccionado.isTallaColor()) {
                // Sorting the formats first makes the list follow format order, not the order of
                // the incoming stock.
                Collections.sort(formatos, new Comparator<ArticuloFormato>() {

                    @Override
                    public int compare(ArticuloFormato af, ArticuloFormato af1) {
                        return af.compareTo(af1);
                    }

                });

                for (int i = 0; i < formatos.size(); i++) {
                    for (int j = 0; j < stock.size(); j++) {
                        if (("" + formatos.get(i).getIdFormatoVenta()).equals(stock.get(j).getFormato()))
                            stockFiltrado.add(stock.get(j));
                    }
                }
                // Placeholder header at index 0 with warehouse 0. The filters, the hayUbi loop and
                // verificarStock all treat index 0 as a non-entry.
                Stock sto = new Stock();
                sto.setIdAlmacen(0);
                stockFiltrado.add(0, sto);
            } else stockFiltrado.addAll(stock);

            final View finalDialoglayout = dialoglayout;

            // Registered after the tabs are added and tab 0 is already current, so the first
            // display uses the stock argument. Only later tab switches reload from the server.
            host.setOnTabChangedListener(new TabHost.OnTabChangeListener()
            {
                @Override
                public void onTabChanged(String tabId)
                {
                    if(tabId.equals("mitab1"))
                    {
                        // In business mode the cloud load runs first and blocks this UI callback
                        // until it finishes. The local reload runs 4500 ms later on this same
                        // thread.
                        if (JSONbusiness.readIsBusiness())
                        {
                            cargarStockNube();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    cargarStock();

                                    ArrayList<Stock> stockFiltrado = new ArrayList<> ();
                                    if(articuloTPVseleccionado.isTallaColor()){
                                        ArrayList<Stock> stocke = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                                        ArrayList<Stock> stockFiltro = new ArrayList<>();
                                        ArrayList<Stock> stockFiltro2 = new ArrayList<>();
                                        ArrayList<Stock> stockFiltro3 = new ArrayList<>();

                                        // Filters run in a fixed chain: size, colour, complement,
                                        // warehouse. Each selected value re-filters the previous
                                        // stage's whole list and appends the result. Every call
                                        // keeps element 0 of its input, so two selected sizes put
                                        // that element in stockFiltro twice.
                                        for (int i = 0; i < spTalla.getSelectedItems().size(); i++) {
                                            stockFiltro.addAll(filtraTalla(formatos, stocke, spTalla.getSelectedItems().get(i)));
                                        }

                                        for (int i = 0; i < spColor.getSelectedItems().size(); i++) {
                                            stockFiltro2.addAll(filtraColor(formatos, stockFiltro, spColor.getSelectedItems().get(i)));
                                        }

                                        for (int i = 0; i < spComplementos.getSelectedItems().size(); i++) {
                                            stockFiltro3.addAll(filtraComplemento(formatos, stockFiltro2, spComplementos.getSelectedItems().get(i)));
                                        }

                                        for (int i = 0; i < spAlmacen.getSelectedItems().size(); i++) {
                                            stockFiltrado.addAll(filtraAlmacen(formatos, stockFiltro3, spAlmacen.getSelectedItems().get(i)));
                                        }
                                    }else{
                                        // Non-talla/color articles skip the spinner filters and
                                        // show the whole local stock file.
                                        stockFiltrado = JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV());
                                    }
                                    ((ListView) finalDialoglayout.findViewById(R.id.rvAlmacenesLocal))
                                            .setAdapter(new AdaptadorListaAlmacenes(HomeActivity.this,
                                                    stockFiltrado, XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV())));

                                }
                            }, 4500);
                        }
                        else
                        {
                            cargarStock();

                            ArrayList<Stock> stockFiltrado = new ArrayList<> ();
                            if(articuloTPVseleccionado.isTallaColor()){
                                ArrayList<Stock> stocke = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                                ArrayList<Stock> stockFiltro = new ArrayList<>();
                                ArrayList<Stock> stockFiltro2 = new ArrayList<>();
                                ArrayList<Stock> stockFiltro3 = new ArrayList<>();

                                for (int i = 0; i < spTalla.getSelectedItems().size(); i++) {
                                    stockFiltro.addAll(filtraTalla(formatos, stocke, spTalla.getSelectedItems().get(i)));
                                }

                                for (int i = 0; i < spColor.getSelectedItems().size(); i++) {
                                    stockFiltro2.addAll(filtraColor(formatos, stockFiltro, spColor.getSelectedItems().get(i)));
                                }

                                for (int i = 0; i < spComplementos.getSelectedItems().size(); i++) {
                                    stockFiltro3.addAll(filtraComplemento(formatos, stockFiltro2, spComplementos.getSelectedItems().get(i)));
                                }

                                for (int i = 0; i < spAlmacen.getSelectedItems().size(); i++) {
                                    stockFiltrado.addAll(filtraAlmacen(formatos, stockFiltro3, spAlmacen.getSelectedItems().get(i)));
                                }
                            }else{
                                stockFiltrado = JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV());
                            }
                            ((ListView) finalDialoglayout.findViewById(R.id.rvAlmacenesLocal))
                                    .setAdapter(new AdaptadorListaAlmacenes(HomeActivity.this,
                                            stockFiltrado, XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV())));
                        }
                    }else
                    {
                        if (isBusiness)
                        {
                            // cargarStockNube only ever returns true, so the failure alert below
                            // never runs.
                            if(cargarStockNube())
                            {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cargarStock();

                                        ArrayList<Stock> stockFiltrado = new ArrayList<> ();
                                        if(articuloTPVseleccionado.isTallaColor()) {
                                            ArrayList<Stock> stocke = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                                            ArrayList<Stock> stockFiltro = new ArrayList<>();
                                            ArrayList<Stock> stockFiltro2 = new ArrayList<>();
                                            ArrayList<Stock> stockFiltro3 = new ArrayList<>();

                                            for (int i = 0; i < spTalla.getSelectedItems().size(); i++) {
                                                stockFiltro.addAll(filtraTalla(formatos, stocke, spTalla.getSelectedItems().get(i)));
                                            }

                                            for (int i = 0; i < spColor.getSelectedItems().size(); i++) {
                                                stockFiltro2.addAll(filtraColor(formatos, stockFiltro, spColor.getSelectedItems().get(i)));
                                            }

                                            for (int i = 0; i < spComplementos.getSelectedItems().size(); i++) {
                                                stockFiltro3.addAll(filtraComplemento(formatos, stockFiltro2, spComplementos.getSelectedItems().get(i)));
                                            }

                                            for (int i = 0; i < spAlmacen.getSelectedItems().size(); i++) {
                                                stockFiltrado.addAll(filtraAlmacen(formatos, stockFiltro3, spAlmacen.getSelectedItems().get(i)));
                                            }
                                        }else{
                                            stockFiltrado = JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV());
                                        }
                                        ((ListView)finalDialoglayout.findViewById(R.id.rvOtrosAlmacenes)).setAdapter(new AdaptadorListaAlmacenesNube
                                                (HomeActivity.this, stockFiltrado, XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV())));

                                    }
                                }, 4500);
                            }
                            else
                            {
                                UtilsGlop.showAlertDialog(UtilsApp.getContext(),
                                        "Error", "No se ha podido cargar el stock de otros almacenes");
                            }
                        }
                    }
                }

            });


            hayUbi = false;
            // Starts at 1 to skip the header. A null location throws and is caught by the outer
            // catch.
            for (int i = 1; i < stockFiltrado.size(); i++)
            {
                Stock stockCopia = stockFiltrado.get(i);
                if (!stockCopia.getUbicacion().equals("SIN UBICACION")) hayUbi = true;

            }
            hayComp = false;
            for (int j = 1; j < formatos.size(); j++)
            {
                ArticuloFormato articuloFormato = formatos.get(j);
                if (!articuloFormato.getDescripcionComplemento().equals("")) hayComp = true;

            }
            ((ListView)dialoglayout.findViewById(R.id.rvAlmacenesLocal))
                    .setAdapter(new AdaptadorListaAlmacenes(HomeActivity.this, stockFiltrado, formatos));


            // The dialog is shown only when verificarStock allows it. Otherwise verificarStock has
            // already reopened dPedido.
            if(verificarStock(stockFiltrado.size(), isBusiness, dPedido)) builder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The size includes the header, so 1 means no real entries. Size 1 outside business mode:
     * toast, reopen dPedido, return false. Size 1 in business mode: toast, but still show the
     * dialog so the other-warehouses tab can be checked.
     */
    private boolean verificarStock(int tamanioStock, boolean business, AlertDialog.Builder dPedido)
    {
        boolean mostrar;

        if(tamanioStock > 1)
        {
            mostrar = true;
        }
        else if(tamanioStock < 2 && !business)
        {
            Toast.makeText(UtilsApp.getContext(), "Sin stock disponible", Toast.LENGTH_LONG).show();
            dPedido.show();
            mostrar = false;
        }
        else
        {
            //otros almacenes
            Toast.makeText(UtilsApp.getContext(),
                    "Sin stock disponible en los almacenes locales, puede consultar el stock en otros almacenes", Toast.LENGTH_LONG)
                    .show();
            mostrar = true;
        }
        return mostrar;
    }


    /**
     * Synchronized because the delayed runnables can call it again while a reload is pending.
     * Request example: id 120 gives "[GET_XML=36]120".
     */
    private synchronized void cargarStock(){
        String nombre_rutaEnviar = "[GET_XML=" + "36" + "]" + articuloTPVseleccionado.getIdArticuloTPV();
        String xml = UtilsApp.getSocketServicio().obtieneXML(nombre_rutaEnviar);
        // A null or empty reply leaves the previous stock file in place. The old file is deleted
        // only when there is new content to write.
        if (xml != null && !xml.equals(""))
        {
            File file = new File(JSONstockLocal.SDstockLocal);
            if (file.exists()) {
                file.delete();
            }
            if (SplashActivity.compruebaYcopia(xml, JSONstockLocal.SDstockLocal))
                Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
        }
    }

    // Espera a que termine la carga del stock en la nube; siempre devuelve true
    private boolean cargarStockNube(){
        // get() blocks the calling thread until the task ends. The task's boolean result is
        // discarded.
        try{
            StockNube stockNube = new StockNube();
            stockNube.execute().get().booleanValue();
            return true;
        }catch(InterruptedException ie){
            ie.printStackTrace();
            return true;
        }catch(ExecutionException ee){
            ee.printStackTrace();
            return true;
        }catch (Throwable t) { return true; }
    }

    /**
     * Tries .jpg, .png, .gif, then .mp4, and the first existing file wins. Returns null if none
     * exists or the media folder is missing. Calling again for the same video position i adds i to
     * posVideo again.
     */
    public Uri getImageFromFile(String filename, int i) {
        ArrayList<String> extensiones = new ArrayList<>();
        extensiones.add(".jpg");
        extensiones.add(".png");
        extensiones.add(".gif");
        extensiones.add(".mp4");
        int j = 0;

        while (j < extensiones.size()) {
            File imagen = getImage("/" + filename + extensiones.get(j));
            if (imagen == null || !imagen.exists()) {
                j++;
                continue;
            }
            Uri uri = Uri.fromFile(imagen);
            if (extensiones.get(j).equals(".mp4")) {
                posVideo.add(i);
            }
            return uri;
        }
        return null;
    }

    /**
     * Returns null only when the root folder is missing. Otherwise it returns a File that may not
     * exist. Example: "/foto.jpg" gives root + "/ImagenesRelacionadas/foto.jpg".
     */
    public static File getImage(String imageName) {

        File mediaImage = null;
        try {
            String root = UtilsGlop.SDcardPathTalneVo ;
            File myDir = new File(root);

            if (!myDir.exists()) return null;

            String mImageName = "ImagenesRelacionadas" + imageName;
            mediaImage = new File(myDir.getPath() + "/" + mImageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaImage;
    }

    private ArrayList<Almacen> getAlmacenes()
    {
        return JSONalmacenes.readAlmacenes();
    }

    /**
     * Same order as readAlmacenes. These descriptions are what filtraAlmacen matches against.
     */
    private ArrayList<String> getAlmacenesDescripcion()
    {
        ArrayList<Almacen> almacenesADD = getAlmacenes();
        ArrayList<String> descripcionAlmacen = new ArrayList<>();

        for (int index = 0; index < almacenesADD.size(); index++)
        {
            descripcionAlmacen.add(almacenesADD.get(index).getDescripcion());
        }

        return descripcionAlmacen;
    }

    private void mostrarAdvertenciaCargarBDArticulos()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialoglayout;

        // The theme preference defaults to true, so the light layout is used when it has never
        // been set.
        if(prefs.getBoolean("modo_color", true))
            dialoglayout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        else dialoglayout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setView(dialoglayout);

        final AlertDialog alertDialog = builder.create();
        // The dialog comes from create() so its window can be centred before show().
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();

        TextView lblPicker = (TextView) dialoglayout.findViewById(R.id.lblPicker);
        EditText txtPicker = (EditText) dialoglayout.findViewById(R.id.txtPicker);

        lblPicker.setText(getResources().getString(R.string.aviso_base_de_datos_no_cargada2));
        txtPicker.setVisibility(View.GONE);

        Button btnAceptar = (Button) dialoglayout.findViewById(R.id.btnPickerAceptar);
        Button btnCancelar = (Button) dialoglayout.findViewById(R.id.btnPickerCancelar);

        btnAceptar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();

                // Rebinds the prefs field. The editor below writes to this instance.
                prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("cargarBDLista", true);
                editor.commit();

                // Reads back the value just committed, so this branch always runs after a
                // successful commit.
                if(prefs.getBoolean("cargarBDLista", false))
                {
                    // These flag changes are persisted only by the apply and commit below, which
                    // run after startActivity and finish have been called in this handler.
                    editor.putBoolean("cargarBDLista", false);
                    editor.putBoolean("cargarBD", true);

                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    startActivity(intent);
                    HomeActivity.this.finish();
                }

                editor.apply();
                editor.commit();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });
    }



}

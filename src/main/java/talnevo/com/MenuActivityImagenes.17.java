package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONbusiness;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.Stock;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutionException;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    private int i;
    boolean dismiss;
    private ArticuloTPV articuloTPVseleccionado;
    private boolean hayUbi;
    private boolean hayComp;
    boolean clienteSeleccionado;

    /**
     * Builds and shows the stock dialog for the selected article from the stock list passed in.
     * The builder passed in is the caller's dialog, shown again on dismiss or when there is no
     * stock to show.
     */
    private void mostrarStock(final ArrayList<Stock> arrayList,final AlertDialog.Builder builder) {
        try {
            View convertView;
            LayoutInflater inflater = (LayoutInflater) UtilsApp.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);

/**************generador de ventana de diálogo***********************/
            clienteSeleccionado = true;
            dismiss = false;
            if (JSONbusiness.readIsBusiness()) {
                convertView = (View) inflater.inflate(R.layout.activity_almacenes_stock, (ViewGroup) findViewById(R.id.picker_generico));
            } else {
                convertView = (View) inflater.inflate(R.layout.activity_almacenes_stock_nobusiness, (ViewGroup) findViewById(R.id.picker_generico));
            }
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AlertDialog.Builder dialogo = new AlertDialog.Builder(UtilsApp.getContext());
            dialogo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only articles without size/colour reopen the caller's dialog when this one
                    // closes.
                    if (articuloTPVseleccionado.isTallaColor() == false) {
                        builder.show();
                        clienteSeleccionado = true;
                    }
                }
            });
            dialogo.setView(convertView);
            final View vistaAlmacenes = convertView;

            TabHost tbHost = (TabHost) convertView.findViewById(R.id.tbHost);
            tbHost.setup();

/********************primera solapa**********************/
            // Creamos la pestaña
            TabHost.TabSpec miTab1 = tbHost.newTabSpec("mitab1");

            // Configuramos laparte visual de la solapa (titulo, icono...)
            miTab1.setIndicator("Almacenes Locales");

            // Indicamos el layout que queremos que se mustre al pulsar la solapa
            miTab1.setContent(R.id.tab1);

            // Añadimos la solapa al control
            tbHost.addTab(miTab1);

            // Read once and captured by the tab listener, so the "other warehouses" branch keeps
            // the value from when the dialog was built.
            boolean isBusiness = JSONbusiness.readIsBusiness();
            if (isBusiness == true) {

/******************segunda solapa*************************/
                // Creamos la segunda pestaña
                TabHost.TabSpec miTab2 = tbHost.newTabSpec("mitab2");

                // Configuramos la parte visual de la solapa (titulo, icono...)
                miTab2.setIndicator("Otros Almacenes");

                // Indicamos el layout que queremos que se mustre al pulsar la solapa
                miTab2.setContent(R.id.tab2);

                // Añadimos la solapa al control
                tbHost.addTab(miTab2);

            }

            // Indicamos cual es la solapa por defecto
            tbHost.setCurrentTab(0);

            ArrayList<Stock> stockFiltrado = new ArrayList<>();

            final ArrayList<ArticuloFormato> arrayListaFormatos = XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV());

            if (articuloTPVseleccionado.isTallaColor()) {

                // Sorting the formats first makes the filtered stock follow format order. Entries
                // for the same format keep their order from the incoming list.
                Collections.sort(arrayListaFormatos, new Comparator<ArticuloFormato>() {
                    @Override
                    public int compare(ArticuloFormato formato1, ArticuloFormato formato2) {
                        return formato1.compareTo(formato2);
                    }
                });

                // Keeps only stock whose format equals a format id as text. Stock with no matching
                // format is dropped. A format listed twice adds its stock twice.
                for (int i = 0; i < arrayListaFormatos.size(); i++) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        if ((arrayListaFormatos.get(i).getIdFormatoVenta() + "").equals(arrayList.get(j).getFormato())) {
                            stockFiltrado.add(arrayList.get(j));
                        }
                    }
                }
                // Placeholder row with warehouse id 0 at index 0. With it, a size/colour article
                // with no real stock still gives a list of size 1.
                Stock stockAux = new Stock();
                stockAux.setIdAlmacen(0);
                stockFiltrado.add(0, stockAux);
            } else {
                stockFiltrado.addAll(arrayList);
            }

/***********CARGAR SOLAPA DE ALMACENES LOCALES************/
            tbHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // Must match the tag given to newTabSpec for the first tab.
                    if (tabId.equals("mitab1")) {
                        if (JSONbusiness.readIsBusiness()) {
                            cargarStockNube();
                            Handler handler = new Handler();
                            // Re-reads local stock 4.5 seconds later on this handler's thread,
                            // after the blocking cloud load has returned.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    cargarStock();
                                    ArrayList<Stock> arrayList = new ArrayList<>();
                                    if (articuloTPVseleccionado.isTallaColor())
                                        arrayList = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                                    else
                                        arrayList = JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV());
                                    ListView rv = (ListView) vistaAlmacenes.findViewById(R.id.rvAlmacenesLocal);
                                    rv.setAdapter(new AdaptadorListaAlmacenes(MenuActivityImagenes.this , arrayList, XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV())));
                                }
                            }, 4500L);
                        } else {
                            cargarStock();
                            ArrayList<Stock> arrayList = new ArrayList<>();
                            if (articuloTPVseleccionado.isTallaColor())
                                arrayList = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                            else
                                arrayList = JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV());
                            ListView rv = (ListView) vistaAlmacenes.findViewById(R.id.rvAlmacenesLocal);
                            ArrayList<ArticuloFormato> arrayListaFormatos = XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV());
                            rv.setAdapter(new AdaptadorListaAlmacenes(MenuActivityImagenes.this ,arrayList, arrayListaFormatos));
                        }
                    /**************CARGAR SOLAPA DE OTROS ALMACENES**************/
                    } else if (isBusiness == true) {
                        // cargarStockNube always returns true, so the delayed load always runs
                        // here.
                        boolean error = cargarStockNube();
                        if (error) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cargarStock();
                                    ArrayList<Stock> arrayList = new ArrayList<>();
                                    if (articuloTPVseleccionado.isTallaColor())
                                        arrayList = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                                    else
                                        arrayList = JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV());
                                    ListView rv = (ListView) vistaAlmacenes.findViewById(R.id.rvOtrosAlmacenes);

                                    rv.setAdapter(new AdaptadorListaAlmacenesNube(MenuActivityImagenes.this,arrayList, XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV())));
                                }
                            }, 4500L);
                        } else {
                            UtilsGlop.showAlertDialog(UtilsApp.getContext(), "Error", "No se ha podido cargar el stock de otros almacenes");
                        }
                    }
                }
            });

            hayUbi = false;
            // Starts at 1, so the first entry never sets hayUbi.
            for (int i = 1; i < stockFiltrado.size(); i++) {
                if (stockFiltrado.get(i).getUbicacion().equals("SIN UBICACION") == false) {
                    hayUbi = true;
                }
            }
            hayComp = false;
            // Starts at 1, so the first format in the list never sets hayComp.
            for (int i = 1; i < arrayListaFormatos.size(); i++) {
                if (arrayListaFormatos.get(i).getDescripcionComplemento().equals("") == false) {
                    hayComp = true;
                }
            }

/***********CARGAR SOLAPA DE ALMACENES LOCALES 2************/
            ListView rv = (ListView) convertView.findViewById(R.id.rvAlmacenesLocal);
            rv.setAdapter(new AdaptadorListaAlmacenes(this, stockFiltrado, arrayListaFormatos));
            // The size counts the placeholder row. For example, a size/colour article with no
            // matching stock gives 1 and is treated as empty.
            if (verificarStock(stockFiltrado.size(), isBusiness,builder) == true) {
                dialogo.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the dialog is shown. More than one entry shows it. Otherwise, outside
     * business mode a toast is shown, the caller's dialog reopens, and false is returned. In
     * business mode a toast is shown but true is still returned, since the other warehouses tab
     * may have stock.
     */
    private boolean verificarStock(int cantidad, boolean isBusiness , AlertDialog.Builder builder) {
        if (cantidad > 1) {
            return true;
        } else if (cantidad < 2 && isBusiness == false) {
            Toast.makeText(UtilsApp.getContext(), "Sin stock disponible", Toast.LENGTH_LONG).show();
            builder.show();
            return false;
        } else {
            Toast.makeText(UtilsApp.getContext(), "Sin stock disponible en los almacenes locales, puede consultar el stock en otros almacenes", Toast.LENGTH_LONG).show();
            return true;
        }
    }

    /**
     * Synchronized with the other overload because both replace the same local stock file.
     */
    private synchronized boolean cargarStock() {
        // Asks the socket service for the article's stock XML. A null or empty reply returns false
        // and leaves the existing file untouched.
        String xml = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=36]" + articuloTPVseleccionado.getIdArticuloTPV());
        if (xml != null && xml.equals("") == false) {
            // The old file is deleted before copying, so a failed copy leaves no stale stock file.
            File file = new File(JSONstockLocal.SDstockLocal);
            if (file.exists()) {
                file.delete();
            }
            // Se da por cargado aunque la copia falle
            SplashActivity.compruebaYcopia(xml, JSONstockLocal.SDstockLocal);
            return true;
        }
        return false;
    }

    /**
     * Same as cargarStock() but requests stock for the given size/colour id instead of the
     * selected article.
     */
    private synchronized boolean cargarStock(String idTallaColor) {
        String xml = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=36]" + idTallaColor);
        if (xml != null && xml.equals("") == false) {
            File file = new File(JSONstockLocal.SDstockLocal);
            if (file.exists()) {
                file.delete();
            }
            // Se da por cargado aunque la copia falle
            SplashActivity.compruebaYcopia(xml, JSONstockLocal.SDstockLocal);
            return true;
        }
        return false;
    }

    /**
     * Blocks the calling thread until StockNube finishes. Interruption and execution errors are
     * printed, and any other throwable is ignored.
     */
    private boolean cargarStockNube() {
        // Espera a que termine la carga; el resultado siempre es true
        try {
            // get() waits for the task result, so this call does not return before the cloud load
            // ends.
            new StockNube().execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return true;
    }

}

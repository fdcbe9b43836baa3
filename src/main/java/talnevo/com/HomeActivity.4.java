package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.Stock;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

/**
 * Activity that also takes scan results and multi-select callbacks; the filter dialog below passes
 * itself as the MultiSpinner listener when it first fills the spinners.
 */
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {
    private ArticuloTPV articuloTPVseleccionado;

    MultiSpinner spColor;
    MultiSpinner spTalla;
    MultiSpinner spAlmacen;
    MultiSpinner spComplementos;
    /**
     * Stock rows that pass the current filters. The four spinner listeners share it: each one
     * narrows it in place, and the dialog button hands whatever it holds to mostrarStock.
     */
    ArrayList<Stock> auxiliar;
    private MultiSpinner.MultiSpinnerListener listener;

    boolean filtroTalla;
    boolean filtroColores;
    boolean filtroComplemento;
    boolean filtroAlmacen;
    private boolean hayComp;
    /**
     * The filter the user touched first: "", "almacen", "talla", "color" or "complemento". That
     * spinner's own item list is never rebuilt. Its listener also restarts from the full stock
     * instead of narrowing the current one.
     */
    String primero;


    /**
     * Builds and shows the advanced filter dialog for articuloTPVseleccionado. There are four
     * multi-select spinners (colour, size, warehouse, complement). Every selection change narrows
     * auxiliar and refills the other spinners with only the values that remain.
     */
    private void mostrarFiltro(final AlertDialog.Builder builder) {
        final ArrayList<ArticuloFormato> formatos = XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV());
        final ArrayList<String> tallas = new ArrayList<>();
        final ArrayList<String> colores = new ArrayList<>();
        final ArrayList<String> complementos = new ArrayList<>();
        final ArrayList<String> almacenes = getAlmacenesDescripcion();

        // Starts from the article's full stock, so pressing the button before filtering shows
        // everything.
        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
        for (int i = 0; i < formatos.size(); i++) {
            tallas.add(formatos.get(i).getDescripcionTalla());
            colores.add(formatos.get(i).getDescripcionColor());
            complementos.add(formatos.get(i).getDescripcionComplemento());
        }

        // A HashSet removes repeated descriptions but keeps no order. The lists come out in set
        // iteration order, not format order.
        Set<String> set = new HashSet<>(colores);
        colores.clear();
        colores.addAll(set);

        set = new HashSet<>(tallas);
        tallas.clear();
        tallas.addAll(set);

        set = new HashSet<>(complementos);
        complementos.clear();
        complementos.addAll(set);

        LayoutInflater factory = (LayoutInflater) UtilsApp.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(
                R.layout.filtro_avanzado,
                (ViewGroup) findViewById(R.id.picker_generico));

        textEntryView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AlertDialog.Builder botDialog = new AlertDialog.Builder(UtilsApp.getContext());
        botDialog.setView(textEntryView);
        Button bot = textEntryView.findViewById(R.id.button2);

        spColor = textEntryView.findViewById(R.id.spColor);
        spTalla = textEntryView.findViewById(R.id.spTalla);
        spAlmacen = textEntryView.findViewById(R.id.spAlmacen);
        spComplementos = textEntryView.findViewById(R.id.spComplemento);

        // When hayComp says the article has no complements, the spinner and its label are hidden.
        // The spinner is still filled below, and every listener still reads its selection.
        if (!hayComp(complementos)) {
            spComplementos.setVisibility(View.GONE);
            textEntryView.findViewById(R.id.textView12).setVisibility(View.GONE);
        }

        // Placeholders go in after deduplication, so they always sit at index 0 and never merge
        // with a real value.
        tallas.add(0, "TODAS");
        colores.add(0, "TODOS");
        complementos.add(0, "TODOS");
        almacenes.add(0, "TODOS");

        spColor.setItems(colores, "TODOS", this);
        spTalla.setItems(tallas, "TODAS", this);
        spAlmacen.setItems(almacenes, "TODOS", this);
        spComplementos.setItems(complementos, "TODOS", this);

        // Formats that still have stock after filtering. Each listener refills it, and it feeds
        // the lists used to repopulate the spinners.
        final ArrayList<ArticuloFormato> auxFormatos = new ArrayList<>();

        //-----------------LISTENERS--------------------
        spAlmacen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Nothing happens when no warehouse is selected. Unlike the other listeners, the
                // reset of primero is also skipped in that case.
                if (spAlmacen.getSelectedItems().size() > 0) {
                    ArrayList<String> sTallas = spTalla.getSelectedItems();
                    ArrayList<String> sColores = spColor.getSelectedItems();
                    ArrayList<String> sComplementos = spComplementos.getSelectedItems();
                    ArrayList<String> sAlmacen = spAlmacen.getSelectedItems();
                    // All four spinners are back at their placeholder or empty, so the
                    // first-filter marker is cleared. The next real selection then becomes the new
                    // first filter.
                    if ((spTalla.getSelectedItems().size() == 1 && spTalla.getSelectedItems().get(0).equals("TODAS") || spTalla.getSelectedItems().size() == 0) &&
                            (spAlmacen.getSelectedItems().size() == 1 && spAlmacen.getSelectedItems().get(0).equals("TODOS") || spAlmacen.getSelectedItems().size() == 0) &&
                            (spComplementos.getSelectedItems().size() == 1 && spComplementos.getSelectedItems().get(0).equals("TODOS") || spComplementos.getSelectedItems().size() == 0) &&
                            (spColor.getSelectedItems().size() == 1 && spColor.getSelectedItems().get(0).equals("TODOS") || spColor.getSelectedItems().size() == 0)) {
                        primero = "";
                    }
                    ArrayList<Stock> stock = new ArrayList<>();
                    // The placeholder alone, with no other filter active, means no restriction.
                    // The full stock is reloaded and the warehouse flag is dropped.
                    if (spAlmacen.getSelectedItems().size() == 1 && spAlmacen.getSelectedItems().get(0).equals("TODOS") && !filtroColores && !filtroTalla && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroAlmacen = false;
                    } else if (spAlmacen.getSelectedItems().size() == 0 && !filtroColores && !filtroTalla && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroAlmacen = false;

                    } else if (spAlmacen.getSelectedItems().size() > 0 && !spAlmacen.getSelectedItems().get(0).equals("TODOS")) {
                        filtroAlmacen = true;
                        if (primero.equals("")) {
                            primero = "almacen";
                        }
                    }
                    // As the first filter, warehouse always starts from the full stock rather than
                    // from what later filters left in auxiliar.
                    if (primero.equals("almacen")) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                    }
                    // The stock list is built before auxiliar is cleared, because filtraAlmacen
                    // reads from auxiliar. Results for each selected warehouse are appended, so
                    // several warehouses combine, while each spinner filters what the previous
                    // ones left.
                    for (int p = 0; p < spAlmacen.getSelectedItems().size(); p++) {
                        stock.addAll(filtraAlmacen(formatos, auxiliar, spAlmacen.getSelectedItems().get(p)));
                    }
                    auxiliar.clear();
                    auxiliar.addAll(stock);


                    auxFormatos.clear();
                    // Stock rows hold the format id as a string, so the numeric id is turned into
                    // a string for the match; for example id 12 matches "12". A format with
                    // several matching rows is added once per row, and the repeats are removed by
                    // the HashSet pass below.
                    for (int x = 0; x < formatos.size(); x++) {
                        for (int y = 1; y < auxiliar.size(); y++) {
                            if (auxiliar.get(y).getFormato() != null && auxiliar.get(y).getFormato().equals("" + formatos.get(x).getIdFormatoVenta())) {
                                auxFormatos.add(formatos.get(x));
                            }
                        }
                    }

                    tallas.clear();
                    colores.clear();
                    complementos.clear();
                    for (int i1 = 0; i1 < auxFormatos.size(); i1++) {
                        tallas.add(auxFormatos.get(i1).getDescripcionTalla());
                        colores.add(auxFormatos.get(i1).getDescripcionColor());
                        complementos.add(auxFormatos.get(i1).getDescripcionComplemento());
                    }
                    // The warehouse list is only restored to the full set when warehouse was the
                    // first filter.
                    if (primero.equals("almacen")) {
                        almacenes.clear();
                        almacenes.addAll(getAlmacenesDescripcion());
                        almacenes.add(0, "TODOS");
                    }
                    Set<String> set = new HashSet<>(colores);
                    colores.clear();
                    colores.addAll(set);

                    set = new HashSet<>(tallas);
                    tallas.clear();
                    tallas.addAll(set);

                    set = new HashSet<>(complementos);
                    complementos.clear();
                    complementos.addAll(set);
                    // The placeholders are added again after deduplication so they stay first.
                    tallas.add(0, "TODAS");
                    colores.add(0, "TODOS");
                    complementos.add(0, "TODOS");

                    // The spinner matching primero keeps its items. The others are refilled with
                    // the new lists, passing back their previous selections, which were read at
                    // the start of this handler before any refill.
                    if (primero.equals("talla")) {
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("color")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("complemento")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                    } else {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spTalla.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> sTallas = spTalla.getSelectedItems();
                ArrayList<String> sColores = spColor.getSelectedItems();
                ArrayList<String> sComplementos = spComplementos.getSelectedItems();
                if ((spTalla.getSelectedItems().size() == 1 && spTalla.getSelectedItems().get(0).equals("TODAS") || spTalla.getSelectedItems().size() == 0) &&
                        (spAlmacen.getSelectedItems().size() == 1 && spAlmacen.getSelectedItems().get(0).equals("TODOS") || spAlmacen.getSelectedItems().size() == 0) &&
                        (spComplementos.getSelectedItems().size() == 1 && spComplementos.getSelectedItems().get(0).equals("TODOS") || spComplementos.getSelectedItems().size() == 0) &&
                        (spColor.getSelectedItems().size() == 1 && spColor.getSelectedItems().get(0).equals("TODOS") || spColor.getSelectedItems().size() == 0)) {
                    primero = "";
                }

                // The reset of primero above runs even when no size is selected; the filtering
                // below only runs when at least one is.
                if (spTalla.getSelectedItems().size() > 0) {
                    ArrayList<Stock> stock = new ArrayList<>();
                    // Same rules as the warehouse listener. The placeholder with no other filter
                    // active reloads the full stock, and a real size marks the filter active and
                    // may make it the first filter.
                    if (spTalla.getSelectedItems().size() == 1 && spTalla.getSelectedItems().get(0).equals("TODAS") && !filtroColores && !filtroAlmacen && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroTalla = false;

                    } else if (spTalla.getSelectedItems().size() == 0 && !filtroColores && !filtroAlmacen && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroTalla = false;
                    } else if (spTalla.getSelectedItems().size() > 0 && !spTalla.getSelectedItems().get(0).equals("TODAS")) {
                        filtroTalla = true;
                        if (primero.equals("")) {
                            primero = "talla";
                        }
                    }
                    // As the first filter, size restarts from the full stock.
                    if (primero.equals("talla")) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                    }

                    // filtraTalla reads auxiliar, so the results are collected first and auxiliar
                    // is replaced afterwards.
                    for (int p = 0; p < spTalla.getSelectedItems().size(); p++) {
                        stock.addAll(filtraTalla(formatos, auxiliar, spTalla.getSelectedItems().get(p)));
                    }
                    auxiliar.clear();
                    auxiliar.addAll(stock);

                    auxFormatos.clear();
                    for (int x = 0; x < formatos.size(); x++) {
                        for (int y = 1; y < auxiliar.size(); y++) {
                            if (auxiliar.get(y).getFormato() != null && auxiliar.get(y).getFormato().equals("" + formatos.get(x).getIdFormatoVenta())) {
                                auxFormatos.add(formatos.get(x));
                            }
                        }
                    }

                    // The size list itself is never rebuilt here. Colours and complements are
                    // rebuilt unless that filter came first, so the first filter's choices stay
                    // complete.
                    if (!primero.equals("color")) {
                        colores.clear();
                    }
                    if (!primero.equals("complemento")) {
                        complementos.clear();
                    }

                    for (int i1 = 0; i1 < auxFormatos.size(); i1++) {

                        if (!primero.equals("color")) {
                            colores.add(auxFormatos.get(i1).getDescripcionColor());
                        }
                        if (!primero.equals("complemento")) {
                            complementos.add(auxFormatos.get(i1).getDescripcionComplemento());
                        }
                    }

                    // The warehouse list always goes back to the full set after a size, colour or
                    // complement change.
                    almacenes.clear();
                    almacenes.addAll(getAlmacenesDescripcion());
                    almacenes.add(0, "TODOS");

                    Set<String> set;
                    // Deduplication and the placeholder only apply to lists rebuilt above. A list
                    // kept as the first filter already holds its placeholder.
                    if (!primero.equals("color")) {
                        set = new HashSet<>(colores);
                        colores.clear();
                        colores.addAll(set);
                        colores.add(0, "TODOS");
                    }
                    if (!primero.equals("complemento")) {
                        set = new HashSet<>(complementos);
                        complementos.clear();
                        complementos.addAll(set);
                        complementos.add(0, "TODOS");
                    }

                    // Same refill rule as the warehouse listener: the first filter's spinner is
                    // left as it is.
                    if (primero.equals("talla")) {
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("color")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("complemento")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                    } else {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("COLORTAG", "spColor");

                ArrayList<String> sTallas = spTalla.getSelectedItems();
                ArrayList<String> sColores = spColor.getSelectedItems();
                ArrayList<String> sComplementos = spComplementos.getSelectedItems();
                if ((spTalla.getSelectedItems().size() == 1 && spTalla.getSelectedItems().get(0).equals("TODAS") || spTalla.getSelectedItems().size() == 0) &&
                        (spAlmacen.getSelectedItems().size() == 1 && spAlmacen.getSelectedItems().get(0).equals("TODOS") || spAlmacen.getSelectedItems().size() == 0) &&
                        (spComplementos.getSelectedItems().size() == 1 && spComplementos.getSelectedItems().get(0).equals("TODOS") || spComplementos.getSelectedItems().size() == 0) &&
                        (spColor.getSelectedItems().size() == 1 && spColor.getSelectedItems().get(0).equals("TODOS") || spColor.getSelectedItems().size() == 0)) {
                    primero = "";
                }

                if (spColor.getSelectedItems().size() > 0) {
                    // The placeholder with no other filter active reloads the full stock and drops
                    // the colour flag. A real colour marks the filter active and may make it the
                    // first filter.
                    if (spColor.getSelectedItems().size() == 1 && spColor.getSelectedItems().get(0).equals("TODOS") && !filtroTalla && !filtroAlmacen && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroColores = false;
                    } else if (spColor.getSelectedItems().size() == 0 && !filtroAlmacen && !filtroTalla && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroColores = false;
                    } else if (spColor.getSelectedItems().size() > 0 && !spColor.getSelectedItems().get(0).equals("TODOS")) {
                        filtroColores = true;
                        if (primero.equals("")) {
                            primero = "color";
                        }
                    }
                    // As the first filter, colour restarts from the full stock.
                    if (primero.equals("color")) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                    }

                    // filtraColor reads auxiliar, so matches for each selected colour are gathered
                    // before auxiliar is replaced.
                    ArrayList<Stock> stock = new ArrayList<>();
                    for (int p = 0; p < spColor.getSelectedItems().size(); p++) {
                        stock.addAll(filtraColor(formatos, auxiliar, spColor.getSelectedItems().get(p)));
                    }
                    auxiliar.clear();
                    auxiliar.addAll(stock);

                    auxFormatos.clear();
                    for (int x = 0; x < formatos.size(); x++) {
                        for (int y = 1; y < auxiliar.size(); y++) {
                            if (auxiliar.get(y).getFormato() != null && auxiliar.get(y).getFormato().equals("" + formatos.get(x).getIdFormatoVenta())) {
                                auxFormatos.add(formatos.get(x));
                            }
                        }
                    }
                    // Colours are never rebuilt here. Sizes and complements are rebuilt unless one
                    // of them was the first filter.
                    if (!primero.equals("talla")) {
                        tallas.clear();
                    }
                    if (!primero.equals("complemento")) {
                        complementos.clear();
                    }
                    for (int i1 = 0; i1 < auxFormatos.size(); i1++) {
                        if (!primero.equals("talla")) {
                            tallas.add(auxFormatos.get(i1).getDescripcionTalla());
                        }
                        if (!primero.equals("complemento")) {
                            complementos.add(auxFormatos.get(i1).getDescripcionComplemento());
                        }
                    }

                    almacenes.clear();
                    almacenes.addAll(getAlmacenesDescripcion());
                    almacenes.add(0, "TODOS");

                    Set<String> set;
                    if (!primero.equals("talla")) {
                        set = new HashSet<>(tallas);
                        tallas.clear();
                        tallas.addAll(set);
                    }
                    if (!primero.equals("complemento")) {
                        set = new HashSet<>(complementos);
                        complementos.clear();
                        complementos.addAll(set);
                    }
                    // Placeholders are only added back to lists that were cleared and rebuilt in
                    // this pass, so a kept list does not get a second one.
                    if (!primero.equals("talla")) {
                        tallas.add(0, "TODAS");
                    }
                    if (!primero.equals("complemento")) {
                        complementos.add(0, "TODOS");
                    }

                    if (primero.equals("talla")) {
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("color")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("complemento")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                    } else {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spComplementos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> sTallas = spTalla.getSelectedItems();
                ArrayList<String> sColores = spColor.getSelectedItems();
                ArrayList<String> sComplementos = spComplementos.getSelectedItems();
                if ((spTalla.getSelectedItems().size() == 1 && spTalla.getSelectedItems().get(0).equals("TODAS") || spTalla.getSelectedItems().size() == 0) &&
                        (spAlmacen.getSelectedItems().size() == 1 && spAlmacen.getSelectedItems().get(0).equals("TODOS") || spAlmacen.getSelectedItems().size() == 0) &&
                        (spComplementos.getSelectedItems().size() == 1 && spComplementos.getSelectedItems().get(0).equals("TODOS") || spComplementos.getSelectedItems().size() == 0) &&
                        (spColor.getSelectedItems().size() == 1 && spColor.getSelectedItems().get(0).equals("TODOS") || spColor.getSelectedItems().size() == 0)) {
                    primero = "";
                }
                if (spComplementos.getSelectedItems().size() > 0) {
                    // The placeholder with no other filter active reloads the full stock and drops
                    // the complement flag. A real complement marks the filter active and may make
                    // it the first filter.
                    if (spComplementos.getSelectedItems().size() == 1 && spComplementos.getSelectedItems().get(0).equals("TODOS") && !filtroTalla && !filtroAlmacen && !filtroColores) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroComplemento = false;
                    } else if (spComplementos.getSelectedItems().size() == 0 && !filtroColores && !filtroTalla && !filtroAlmacen) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroComplemento = false;
                    } else if (spComplementos.getSelectedItems().size() > 0 && !spComplementos.getSelectedItems().get(0).equals("TODOS")) {
                        filtroComplemento = true;
                        if (primero.equals("")) {
                            primero = "complemento";
                        }
                    }
                    // As the first filter, complement restarts from the full stock.
                    if (primero.equals("complemento")) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                    }
                    // filtraComplemento reads auxiliar, so its results are collected before
                    // auxiliar is replaced.
                    ArrayList<Stock> stock = new ArrayList<>();
                    for (int p = 0; p < spComplementos.getSelectedItems().size(); p++) {
                        stock.addAll(filtraComplemento(formatos, auxiliar, spComplementos.getSelectedItems().get(p)));
                    }
                    auxiliar.clear();
                    auxiliar.addAll(stock);
                    auxFormatos.clear();
                    for (int x = 0; x < formatos.size(); x++) {
                        for (int y = 1; y < auxiliar.size(); y++) {
                            if (auxiliar.get(y).getFormato() != null && auxiliar.get(y).getFormato().equals("" + formatos.get(x).getIdFormatoVenta())) {
                                auxFormatos.add(formatos.get(x));
                            }
                        }
                    }

                    // Complements are never rebuilt here. Sizes and colours are rebuilt unless one
                    // of them was the first filter.
                    if (!primero.equals("talla")) {
                        tallas.clear();
                    }
                    if (!primero.equals("color")) {
                        colores.clear();
                    }

                    for (int i1 = 0; i1 < auxFormatos.size(); i1++) {

                        if (!primero.equals("talla")) {
                            tallas.add(auxFormatos.get(i1).getDescripcionTalla());
                        }
                        if (!primero.equals("color")) {
                            colores.add(auxFormatos.get(i1).getDescripcionColor());
                        }

                    }

                    almacenes.clear();
                    almacenes.addAll(getAlmacenesDescripcion());
                    almacenes.add(0, "TODOS");

                    Set<String> set;
                    // Deduplication and the placeholder only touch lists rebuilt in this pass.
                    if (!primero.equals("color")) {
                        set = new HashSet<>(colores);
                        colores.clear();
                        colores.addAll(set);
                        colores.add(0, "TODOS");
                    }
                    if (!primero.equals("talla")) {
                        set = new HashSet<>(tallas);
                        tallas.clear();
                        tallas.addAll(set);
                        tallas.add(0, "TODAS");
                    }


                    if (primero.equals("talla")) {
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("color")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("complemento")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                    } else {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // auxiliar is read at click time, so the stock shown reflects the latest filter change,
        // not the state when the dialog opened.
        bot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarStock(auxiliar, builder);
            }
        });
        botDialog.show();
    }


}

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

import telnedex.gd2017.R;

/**
 * Activity whose advanced filter narrows an article's stock by size, colour, complement and
 * warehouse. It is passed as the listener of every MultiSpinner when the dialog is first filled.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

	private ArticuloTPV articuloTPVseleccionado;
	/**
	 * Current filtered stock of the selected article. Handlers either narrow it in place or reload
	 * it from JSONstockLocal, and the stock button shows whatever it holds when clicked.
	 */
	ArrayList<Stock> auxiliarStock;
	private boolean hayComp;
	private int i;

	boolean filtroTalla = false;
	boolean filtroColores = false;
	boolean filtroComplemento = false;
	boolean filtroAlmacen = false;

	/**
	 * Name of the filter applied first: "talla", "color", "complemento", "almacen", or "". While
	 * it is set, the other handlers leave that spinner's option list alone, and changing that
	 * spinner again restarts from the full stock.
	 */
	String primero;

	private MultiSpinner.MultiSpinnerListener listener;

	// Builds the advanced filter dialog (size, colour, complement and warehouse)
	// and keeps the choices of its spinners in sync with the filtered stock.
	private void mostrarFiltro(final AlertDialog.Builder builder) {
		// The article's sale formats supply the option lists and are the only link between stock
		// rows and size, colour and complement descriptions.
		ArrayList<ArticuloFormato> articulosFormato = XMLarticulosFormatos
				.readArticulosFormatosXML(articuloTPVseleccionado
						.getIdArticuloTPV());
		final ArrayList<String> tallas = new ArrayList<String>();
		final ArrayList<String> colores = new ArrayList<String>();
		final ArrayList<String> complementos = new ArrayList<String>();
		final ArrayList<String> almacenes = getAlmacenesDescripcion();

		auxiliarStock = JSONstockLocal.readStockTyC(articuloTPVseleccionado
				.getIdArticuloTPV());

		for (int i = 0; i < articulosFormato.size(); i++) {
			tallas.add(articulosFormato.get(i).getDescripcionTalla());
			colores.add(articulosFormato.get(i).getDescripcionColor());
			complementos.add(articulosFormato.get(i).getDescripcionComplemento());
		}
		// Duplicates are removed through a HashSet, so the option order is whatever the set
		// yields, not the format order.
		Set<String> coloresSinRepetir = new HashSet<String>(
				colores);
		colores.clear();
		colores.addAll(coloresSinRepetir);

		Set<String> tallasSinRepetir = new HashSet<String>(
				tallas);
		tallas.clear();
		tallas.addAll(tallasSinRepetir);

		Set<String> complementosSinRepetir = new HashSet<String>(
				complementos);
		complementos.clear();
		complementos.addAll(complementosSinRepetir);

		LayoutInflater inflaterFiltro = (LayoutInflater) UtilsApp
				.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		/** Se infla el layout del filtro avanzado **/
		View popupFiltro = inflaterFiltro.inflate(R.layout.filtro_avanzado,
				(ViewGroup) findViewById(R.id.picker_generico));
		popupFiltro.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		/** Creamos el dialogo del filtro **/
		AlertDialog.Builder builderFiltro = new AlertDialog.Builder(
				UtilsApp.getContext());
		builderFiltro.setView(popupFiltro);

		Button desplegarStock = (Button) popupFiltro
				.findViewById(R.id.button2);

		final MultiSpinner spColor = (MultiSpinner) popupFiltro
				.findViewById(R.id.spColor);

		final MultiSpinner spTallas = (MultiSpinner) popupFiltro
				.findViewById(R.id.spTalla);
		final MultiSpinner spAlmacenes = (MultiSpinner) popupFiltro
				.findViewById(R.id.spAlmacen);
		final MultiSpinner spComplementos = (MultiSpinner) popupFiltro
				.findViewById(R.id.spComplemento);

		// Without complements, the complement spinner and the view R.id.textView12 are hidden. The
		// complement list is still built and passed to it.
		boolean compl = hayComp(complementos);

		if (compl == false) {
			spComplementos.setVisibility(View.GONE);
			popupFiltro.findViewById(R.id.textView12).setVisibility(View.GONE);
		}

		// The "all" entries are inserted after deduplication, so each one always sits at index 0
		// and appears exactly once.
		tallas.add(0, "TODAS");
		colores.add(0, "TODOS");
		complementos.add(0, "TODOS");
		almacenes.add(0, "TODOS");

		spColor.setItems(colores, "TODOS", this);
		spTallas.setItems(tallas, "TODAS", this);
		spAlmacenes.setItems(almacenes, "TODOS", this);
		spComplementos.setItems(complementos, "TODOS", this);

		// Final aliases so the anonymous listeners can use them. auxStock is reused by every
		// handler and cleared before each rebuild.
		final ArrayList<ArticuloFormato> listaFormatos = articulosFormato;
		final ArrayList<ArticuloFormato> auxStock = new ArrayList<ArticuloFormato>();

		spAlmacenes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						if (spAlmacenes.getSelectedItems().size() > 0) {

							ArrayList<String> tallasSel = spTallas.getSelectedItems();
							ArrayList<String> coloresSel = spColor.getSelectedItems();
							ArrayList<String> complementosSel = spComplementos.getSelectedItems();
							spAlmacenes.getSelectedItems();

							// The empty branches only stop the chain. primero is reset to "" only
							// when all four spinners are empty or hold just their "all" entry, so
							// any concrete choice keeps the current first filter.
							if (!((spTallas.getSelectedItems().size() == 1 && ((String) spTallas
									.getSelectedItems().get(0)).equals("TODAS")) || spTallas
									.getSelectedItems().size() == 0)) {

							} else if (!((spAlmacenes.getSelectedItems().size() == 1 && ((String) spAlmacenes
									.getSelectedItems().get(0)).equals("TODOS")) || spAlmacenes
									.getSelectedItems().size() == 0)) {

							} else if (!((spComplementos.getSelectedItems().size() == 1 && ((String) spComplementos
									.getSelectedItems().get(0)).equals("TODOS")) || spComplementos
									.getSelectedItems().size() == 0)) {

							} else if (!((spColor.getSelectedItems().size() == 1 && ((String) spColor
									.getSelectedItems().get(0)).equals("TODOS")) || spColor
									.getSelectedItems().size() == 0)) {

							} else {
								primero = "";
							}

							ArrayList<Stock> auxiliar = new ArrayList<Stock>();
							if (spAlmacenes.getSelectedItems().size() == 1
									&& spAlmacenes.getSelectedItems().get(0)
											.equals("TODOS")
									&& filtroColores == false
									&& filtroTalla == false
									&& filtroComplemento == false) {

								auxiliarStock = JSONstockLocal
										.readStockTyC(articuloTPVseleccionado
												.getIdArticuloTPV());
								filtroAlmacen = false;

							} else if (spAlmacenes.getSelectedItems().size() == 0
									&& filtroColores == false
									&& filtroTalla == false
									&& filtroComplemento == false) {
								auxiliarStock = JSONstockLocal
										.readStockTyC(articuloTPVseleccionado
												.getIdArticuloTPV());
								filtroAlmacen = false;
							} else {

								// Only the first selected item decides whether the warehouse
								// filter counts as active.
								if (spAlmacenes.getSelectedItems().size() > 0 && !spAlmacenes.getSelectedItems().get(0).equals("TODOS")) {
									filtroAlmacen = true;

									if(primero.equals("")){
										primero = "almacen";
									}
								}

							}

							// When the warehouse was chosen first, filtering restarts from the
							// full stock. A new warehouse choice can then widen the result instead
							// of only narrowing the previous one.
							if(primero.equals("almacen")){
								auxiliarStock = JSONstockLocal.readStockTyC(articuloTPVseleccionado
										.getIdArticuloTPV());
							}
							// The results for each selected warehouse are concatenated, so several
							// choices act as a union.
							for (int j = 0; j < spAlmacenes.getSelectedItems()
									.size(); j++) {
								auxiliar.addAll(filtraAlmacen(listaFormatos,
										auxiliarStock, spAlmacenes
												.getSelectedItems().get(j)));
							}

							// The contents are replaced in place rather than by assigning a new
							// list.
							auxiliarStock.clear();
							auxiliarStock.addAll(auxiliar);

							auxStock.clear();

							// Filtered stock rows are mapped back to formats by comparing the
							// row's format string with the format id turned into a string. A
							// format is added once per matching row, and the HashSets below remove
							// the repeats.
							for (int i = 0; i < listaFormatos.size(); i++) {

								for (int j = 1; j < auxiliarStock.size(); j++) {

									if (auxiliarStock.get(j).getFormato() != null) {
										if (auxiliarStock.get(j).getFormato()
												.equals("" + listaFormatos.get(i)
														.getIdFormatoVenta())) {
											auxStock.add(listaFormatos.get(i));
										}

									}
								}
							}

							tallas.clear();
							colores.clear();
							complementos.clear();

							for (int i = 0; i < auxStock.size(); i++) {
								tallas.add(auxStock.get(i).getDescripcionTalla());
								colores.add(auxStock.get(i).getDescripcionColor());
								complementos.add(auxStock.get(i)
										.getDescripcionComplemento());
							}

							// The warehouse list is only rebuilt, always in full, when the
							// warehouse was the first filter.
							if(primero.equals("almacen")){
								almacenes.clear();

								ArrayList<String> auxPrueba = getAlmacenesDescripcion();
								almacenes.addAll(auxPrueba);
								almacenes.add(0, "TODOS");
							}
							Set<String> coloresSinRepetir = new HashSet<String>(
									colores);
							colores.clear();
							colores.addAll(coloresSinRepetir);

							Set<String> tallasSinRepetir = new HashSet<String>(
									tallas);
							tallas.clear();
							tallas.addAll(tallasSinRepetir);

							Set<String> complementosSinRepetir = new HashSet<String>(
									complementos);
							complementos.clear();
							complementos.addAll(complementosSinRepetir);

							// The "all" entries go back in after deduplication so they stay first.
							tallas.add(0, "TODAS");
							colores.add(0, "TODOS");
							complementos.add(0, "TODOS");

							// The spinner named by primero keeps its items. The others get the
							// rebuilt lists together with the selections read at the start of the
							// handler, and the warehouse spinner is never refilled here.
							if (primero.equals("talla")) {
								spColor.setItems(colores, "TODOS", listener,
										coloresSel);
								spComplementos.setItems(complementos, "TODOS",
										listener, complementosSel);
							} else if (primero.equals("color")) {
								spTallas.setItems(tallas, "TODAS", listener,
										tallasSel);
								spComplementos.setItems(complementos, "TODOS",
										listener, complementosSel);
							} else if (primero.equals("complemento")) {
								spTallas.setItems(tallas, "TODAS", listener,
										tallasSel);
								spColor.setItems(colores, "TODOS", listener,
										coloresSel);
							} else {
								spTallas.setItems(tallas, "TODAS", listener,
										tallasSel);
								spColor.setItems(colores, "TODOS", listener,
										coloresSel);
								spComplementos.setItems(complementos, "TODOS",
										listener, complementosSel);
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		// Same scheme as the warehouse handler, applied to sizes.
		spTallas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				ArrayList<String> tallasSel = spTallas.getSelectedItems();
				ArrayList<String> coloresSel = spColor.getSelectedItems();
				ArrayList<String> complementosSel = spComplementos.getSelectedItems();

				if(!((spTallas.getSelectedItems().size() == 1 && ((String)spTallas.getSelectedItems().get(0)).equals("TODAS") ) || spTallas.getSelectedItems().size() == 0)){

				}else if(!((spAlmacenes.getSelectedItems().size() == 1 && ((String)spAlmacenes.getSelectedItems().get(0)).equals("TODOS") )|| spAlmacenes.getSelectedItems().size() == 0)){

				}else if(!((spComplementos.getSelectedItems().size() == 1 && ((String)spComplementos.getSelectedItems().get(0)).equals("TODOS") )|| spComplementos.getSelectedItems().size() == 0)){

				}else if(!((spColor.getSelectedItems().size() == 1 && ((String)spColor.getSelectedItems().get(0)).equals("TODOS") )|| spColor.getSelectedItems().size() == 0)){

				}else{
					primero = "";
				}

				if (spTallas.getSelectedItems().size() > 0) {
					ArrayList<Stock> auxiliar = new ArrayList<Stock>();

					if (spTallas.getSelectedItems().size() == 1
							&& spTallas.getSelectedItems().get(0)
									.equals("TODAS")
							&& filtroColores == false
							&& filtroAlmacen == false
							&& filtroComplemento == false) {

						auxiliarStock = JSONstockLocal
								.readStockTyC(articuloTPVseleccionado
										.getIdArticuloTPV());
						filtroTalla = false;

					} else if (spTallas.getSelectedItems().size() == 0
							&& filtroColores == false && filtroAlmacen == false
							&& filtroComplemento == false) {

						auxiliarStock = JSONstockLocal
								.readStockTyC(articuloTPVseleccionado
										.getIdArticuloTPV());
						filtroTalla = false;

					} else {

						if (spTallas.getSelectedItems().size() > 0 && !spTallas.getSelectedItems().get(0).equals("TODAS")) {
							filtroTalla = true;

							if(primero.equals("")){
								primero = "talla";
							}
						}

					}

					// With size as the first filter, each size change filters the full stock
					// rather than the previous result.
					if(primero.equals("talla")){
						auxiliarStock = JSONstockLocal
								.readStockTyC(articuloTPVseleccionado
										.getIdArticuloTPV());
					}
					// The results for each selected size are concatenated, acting as a union.
					for (int j = 0; j < spTallas.getSelectedItems().size(); j++) {
						auxiliar.addAll(filtraTalla(listaFormatos,
								auxiliarStock, spTallas.getSelectedItems()
										.get(j)));
					}
					auxiliarStock.clear();
					auxiliarStock.addAll(auxiliar);

					auxStock.clear();

					for (int i = 0; i < listaFormatos.size(); i++) {

						for (int j = 1; j < auxiliarStock.size(); j++) {

							if (auxiliarStock.get(j).getFormato() != null) {
								if (auxiliarStock.get(j).getFormato()
										.equals("" + listaFormatos.get(i)
												.getIdFormatoVenta())) {
									auxStock.add(listaFormatos.get(i));
								}

							}
						}
					}

					// A list is kept as it is when its dimension was the first filter, so its
					// options are not narrowed by later filters.
					if (!primero.equals("color")) {
						colores.clear();
					}
					if (!primero.equals("complemento")) {
						complementos.clear();
					}

					for (int i = 0; i < auxStock.size(); i++) {
						if (!primero.equals("color")) {
							colores.add(auxStock.get(i).getDescripcionColor());
						}
						if (!primero.equals("complemento")) {
							complementos.add(auxStock.get(i)
									.getDescripcionComplemento());
						}
					}

					// Outside the warehouse handler, the warehouse list is always rebuilt in full
					// and never narrowed.
					almacenes.clear();
					almacenes.addAll(getAlmacenesDescripcion());
					almacenes.add(0, "TODOS");

					if (!primero.equals("color")) {
						Set<String> coloresSinRepetir = new HashSet<String>(
								colores);
						colores.clear();
						colores.addAll(coloresSinRepetir);
						colores.add(0, "TODOS");
					}
					if (!primero.equals("complemento")) {
						Set<String> complementosSinRepetir = new HashSet<String>(
								complementos);
						complementos.clear();
						complementos.addAll(complementosSinRepetir);
						complementos.add(0, "TODOS");
					}


					// The size list itself is never rebuilt here. tallas keeps the contents left
					// by an earlier handler or by the initial fill.
					if(primero.equals("talla")){
						spColor.setItems(colores, "TODOS", listener, coloresSel);
						spComplementos.setItems(complementos, "TODOS", listener, complementosSel);
					}else if(primero.equals("color")){
						spTallas.setItems(tallas, "TODAS", listener, tallasSel);
						spComplementos.setItems(complementos, "TODOS", listener, complementosSel);
					}else if(primero.equals("complemento")){
						spTallas.setItems(tallas, "TODAS", listener, tallasSel);
						spColor.setItems(colores, "TODOS", listener, coloresSel);
					}
					else{
						spTallas.setItems(tallas, "TODAS", listener, tallasSel);
						spColor.setItems(colores, "TODOS", listener, coloresSel);
						spComplementos.setItems(complementos, "TODOS", listener, complementosSel);
					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// Same scheme, applied to colours. The colour list is not rebuilt here, only reassigned to
		// its spinner.
		spColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				Log.i("COLORTAG", "spColor");

				ArrayList<String> tallasSel = spTallas.getSelectedItems();
				ArrayList<String> coloresSel = spColor.getSelectedItems();
				ArrayList<String> complementosSel = spComplementos.getSelectedItems();

				if(!((spTallas.getSelectedItems().size() == 1 && ((String)spTallas.getSelectedItems().get(0)).equals("TODAS") )|| spTallas.getSelectedItems().size() == 0)){

				}else if(!((spAlmacenes.getSelectedItems().size() == 1 && ((String)spAlmacenes.getSelectedItems().get(0)).equals("TODOS") )|| spAlmacenes.getSelectedItems().size() == 0)){

				}else if(!((spComplementos.getSelectedItems().size() == 1 && ((String)spComplementos.getSelectedItems().get(0)).equals("TODOS") )|| spComplementos.getSelectedItems().size() == 0)){

				}else if(!((spColor.getSelectedItems().size() == 1 && ((String)spColor.getSelectedItems().get(0)).equals("TODOS") )|| spColor.getSelectedItems().size() == 0)){

				}else{
					primero = "";
				}

				if (spColor.getSelectedItems().size() > 0) {

					if (spColor.getSelectedItems().size() == 1
							&& spColor.getSelectedItems().get(0).equals("TODOS")
							&& filtroTalla == false && filtroAlmacen == false
							&& filtroComplemento == false) {

						auxiliarStock = JSONstockLocal
								.readStockTyC(articuloTPVseleccionado
										.getIdArticuloTPV());
						filtroColores = false;

					}else if(spColor.getSelectedItems().size() == 0 && filtroAlmacen == false && filtroTalla == false && filtroComplemento == false){

						auxiliarStock = JSONstockLocal
								.readStockTyC(articuloTPVseleccionado
										.getIdArticuloTPV());
						filtroColores = false;

					} else {

						if (spColor.getSelectedItems().size() > 0 && !spColor.getSelectedItems().get(0).equals("TODOS")) {
							filtroColores  = true;

							if(primero.equals("")){
								primero = "color";
							}
						}

					}

					// With colour as the first filter, each colour change filters the full stock
					// rather than the previous result.
					if(primero.equals("color")){

						auxiliarStock = JSONstockLocal
								.readStockTyC(articuloTPVseleccionado
										.getIdArticuloTPV());
					}

					ArrayList<Stock> auxiliar = new ArrayList<Stock>();

					for (int j = 0; j < spColor.getSelectedItems().size(); j++) {
						auxiliar.addAll(filtraColor(listaFormatos,
								auxiliarStock, spColor.getSelectedItems()
										.get(j)));
					}
					auxiliarStock.clear();
					auxiliarStock.addAll(auxiliar);

					auxStock.clear();

					for (int i = 0; i < listaFormatos.size(); i++) {

						for (int j = 1; j < auxiliarStock.size(); j++) {

							if (auxiliarStock.get(j).getFormato() != null) {
								if (auxiliarStock.get(j).getFormato()
										.equals("" + listaFormatos.get(i)
												.getIdFormatoVenta())) {
									auxStock.add(listaFormatos.get(i));
								}

							}
						}
					}

					if(!primero.equals("talla")){
						tallas.clear();
					}
					if(!primero.equals("complemento")){
						complementos.clear();
					}

					for (int i = 0; i < auxStock.size(); i++) {
						if(!primero.equals("talla")){
							tallas.add(auxStock.get(i).getDescripcionTalla());
						}
						if(!primero.equals("complemento")){
							complementos.add(auxStock.get(i).getDescripcionComplemento());
						}

					}

					almacenes.clear();
					almacenes.addAll(getAlmacenesDescripcion());
					almacenes.add(0, "TODOS");

					// Deduplication happens before the "all" entries are inserted, so each one
					// ends up at index 0.
					if(!primero.equals("talla")){
						Set<String> tallasSinRepetir = new HashSet<String>(
								tallas);
						tallas.clear();
						tallas.addAll(tallasSinRepetir);
					}

					if(!primero.equals("complemento")){
						Set<String> complementosSinRepetir = new HashSet<String>(
								complementos);
						complementos.clear();
						complementos.addAll(complementosSinRepetir);
					}

					if(!primero.equals("talla")){
						tallas.add(0, "TODAS");
					}
					if(!primero.equals("complemento")){
						complementos.add(0, "TODOS");
					}

					if(primero.equals("talla")){
						spColor.setItems(colores, "TODOS", listener, coloresSel);
						spComplementos.setItems(complementos, "TODOS", listener, complementosSel);
					}else if(primero.equals("color")){
						spTallas.setItems(tallas, "TODAS", listener, tallasSel);
						spComplementos.setItems(complementos, "TODOS", listener, complementosSel);
					}else if(primero.equals("complemento")){
						spTallas.setItems(tallas, "TODAS", listener, tallasSel);
						spColor.setItems(colores, "TODOS", listener, coloresSel);
					}
					else{
						spTallas.setItems(tallas, "TODAS", listener, tallasSel);
						spColor.setItems(colores, "TODOS", listener, coloresSel);
						spComplementos.setItems(complementos, "TODOS", listener, complementosSel);
					}


				}


			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// Same scheme, applied to complements. The complement list is not rebuilt here.
		spComplementos
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						ArrayList<String> tallasSel = spTallas.getSelectedItems();
						ArrayList<String> coloresSel = spColor.getSelectedItems();
						ArrayList<String> complementosSel = spComplementos.getSelectedItems();

						if(!((spTallas.getSelectedItems().size() == 1 && ((String)spTallas.getSelectedItems().get(0)).equals("TODAS") )|| spTallas.getSelectedItems().size() == 0)){

						}else if(!((spAlmacenes.getSelectedItems().size() == 1 && ((String)spAlmacenes.getSelectedItems().get(0)).equals("TODOS") )|| spAlmacenes.getSelectedItems().size() == 0)){

						}else if(!((spComplementos.getSelectedItems().size() == 1 && ((String)spComplementos.getSelectedItems().get(0)).equals("TODOS") ) || spComplementos.getSelectedItems().size() == 0)){

						}else if(!((spColor.getSelectedItems().size() == 1 && ((String)spColor.getSelectedItems().get(0)).equals("TODOS") ) || spColor.getSelectedItems().size() == 0)){

						}else{
							primero = "";
						}

						if (spComplementos.getSelectedItems().size() > 0) {


							if (spComplementos.getSelectedItems().size() == 1
									&& spComplementos.getSelectedItems().get(0)
											.equals("TODOS")
									&& filtroTalla == false
									&& filtroAlmacen == false
									&& filtroColores == false) {

								auxiliarStock = JSONstockLocal
										.readStockTyC(articuloTPVseleccionado
												.getIdArticuloTPV());
								filtroComplemento = false;

							}else if(spComplementos.getSelectedItems().size() == 0&& filtroColores == false && filtroTalla == false && filtroAlmacen == false){

								auxiliarStock = JSONstockLocal
										.readStockTyC(articuloTPVseleccionado
												.getIdArticuloTPV());
								filtroComplemento = false;

							}else {

								if (spComplementos.getSelectedItems().size() > 0 && !spComplementos.getSelectedItems().get(0).equals("TODOS")) {
									filtroComplemento = true;

									if(primero.equals("")){
										primero = "complemento";
									}
								}

							}

							// With complement as the first filter, each complement change filters
							// the full stock rather than the previous result.
							if(primero.equals("complemento")){
								auxiliarStock = JSONstockLocal
										.readStockTyC(articuloTPVseleccionado
												.getIdArticuloTPV());
							}

							ArrayList<Stock> auxiliar = new ArrayList<Stock>();
							for (int j = 0; j < spComplementos
									.getSelectedItems().size(); j++) {
								auxiliar.addAll(filtraComplemento(listaFormatos,
										auxiliarStock, spComplementos
												.getSelectedItems().get(j)));
							}
							auxiliarStock.clear();
							auxiliarStock.addAll(auxiliar);

							auxStock.clear();

							for (int i = 0; i < listaFormatos.size(); i++) {

								for (int j = 1; j < auxiliarStock.size(); j++) {

									if (auxiliarStock.get(j).getFormato() != null) {
										if (auxiliarStock.get(j).getFormato()
												.equals("" + listaFormatos.get(i)
														.getIdFormatoVenta())) {
											auxStock.add(listaFormatos.get(i));
										}

									}
								}
							}


							if(!primero.equals("talla")){
								tallas.clear();
							}
							if(!primero.equals("color")){
								colores.clear();
							}

							for (int i = 0; i < auxStock.size(); i++) {
								if(!primero.equals("talla")){
									tallas.add(auxStock.get(i).getDescripcionTalla());
								}
								if(!primero.equals("color")){
									colores.add(auxStock.get(i).getDescripcionColor());
								}

							}

							almacenes.clear();
							almacenes.addAll(getAlmacenesDescripcion());
							almacenes.add(0, "TODOS");

							if(!primero.equals("color")){
								Set<String> coloresSinRepetir = new HashSet<String>(
										colores);
								colores.clear();
								colores.addAll(coloresSinRepetir);
								colores.add(0, "TODOS");
							}
							if(!primero.equals("talla")){
								Set<String> tallasSinRepetir = new HashSet<String>(
										tallas);
								tallas.clear();
								tallas.addAll(tallasSinRepetir);
								tallas.add(0, "TODAS");
							}


							if(primero.equals("talla")){
								spColor.setItems(colores, "TODOS", listener, coloresSel);
								spComplementos.setItems(complementos, "TODOS", listener, complementosSel);
							}else if(primero.equals("color")){
								spTallas.setItems(tallas, "TODAS", listener, tallasSel);
								spComplementos.setItems(complementos, "TODOS", listener, complementosSel);
							}else if(primero.equals("complemento")){
								spTallas.setItems(tallas, "TODAS", listener, tallasSel);
								spColor.setItems(colores, "TODOS", listener, coloresSel);
							}
							else{
								spTallas.setItems(tallas, "TODAS", listener, tallasSel);
								spColor.setItems(colores, "TODOS", listener, coloresSel);
								spComplementos.setItems(complementos, "TODOS", listener, complementosSel);
							}


						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		// The field auxiliarStock is read at click time, so the stock shown reflects the last
		// filter applied, not the state when the dialog opened.
		desplegarStock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mostrarStock(auxiliarStock, builder);
			}

		});

		builderFiltro.show();

	}

}

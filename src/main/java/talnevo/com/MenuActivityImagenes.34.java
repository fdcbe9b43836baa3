package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.JSONbusiness;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Stock;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements
		MultiSpinner.MultiSpinnerListener {
	/**
	 * Static, so the list is shared by every instance of this activity.
	 */
	private static ArrayList<ArticuloFormato> formatosTPV;
	boolean menuPulsado;
	private ArrayList<ArticuloTPV> articulosTPV;
	private ArrayList<ArticuloTPV> articulosCombi;
	private AdaptadorListaArticulos adaptadorListaArticulos;
	int numSumaAE, undOriginales;
	float precio;
	private ArticuloTPV articuloTPVseleccionado;
	private ArticuloFormato articuloFormatoSeleccionado;
	private int i;
	private SharedPreferences prefs;
	/**
	 * artForCombi is the format whose tariff prices the lines picked from a combination.
	 */
	ArticuloFormato artForCombi = null, artFor;
	boolean articuloResaltado = false, vieneDeCombinados;
	/**
	 * idArticulo1 stays -1 until a combined article is picked; the combination's lines carry it.
	 */
	int aux = 0, densidad, lineaResaltada, idArticulo1 = -1;
	private int opcXML;
	private TB_Ticket ticket;
	private Empleado empleado;
	private ArrayList<Mesa> mesasOcupadas;
	private Mesa mesa;
	/**
	 * ctx is the activity itself, used for dialogs opened from inner listeners.
	 */
	private final Context ctx = this;
	int argumento2, tarifaSalonActual, idArticulo, idFamilia = 1;
	String ruta, rutaArticulo, descripcion1="";


	boolean dismiss;
	private TextView txtMenuImporte;
	public AlertDialog dialogFormatos;

	/**
	 * Adapter for the format dialog. Each row shows one format description, and tapping it adds a
	 * ticket line for the selected article or moves into the menu or combination flow.
	 */
	class AdaptadorListaFormatos extends ArrayAdapter {
		Activity context;
		ArrayList<String> formatos;

		AdaptadorListaFormatos(Activity context, ArrayList<String> formatos) {
			super(context, R.layout.item_generico_lista, formatos);
			this.context = context;
			this.formatos = formatos;
		}

		// Genera una vista por cada item
		@Override
		@SuppressWarnings("static-access")
		public View getView(final int position, View vistaGeneral,
				ViewGroup padre) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Each call inflates a new row, so the click listener below is bound to this row's
			// position.
			final View itemView = inflater.inflate(
					R.layout.item_generico_lista, null);
			if (itemView != null) {
				// Colores alternativos
				if (position % 2 == 0) {
					itemView.setBackgroundColor(getResources().getColor(
							R.color.COLOR_PARA_SERVIR));
				} else {
					itemView.setBackgroundColor(getResources().getColor(
							R.color.whiteFF));
				}
				// En cada fila toma el valor del array de datos
				TextView txtTextoFila = (TextView) itemView
						.findViewById(R.id.tvTexto);
				txtTextoFila.setTextColor(getResources().getColor(
						R.color.black));
				txtTextoFila.setText(formatos.get(position));
				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
				display.getMetrics(outMetrics);
				// wDp holds physical pixels, so 1300 is a width in pixels.
				float wDp = outMetrics.widthPixels;
				// Densities 5, 6 and any other value keep the layout's text size. Density 4
				// changes it only above 1300 pixels, and density 3 uses 20 either way.
				switch (densidad) {
				case 1:
					Log.d("MENU_ACTIVITY_IMAGENES",
							"AdaptadorListaFormatos: getView: Densidad 1 | Tamaño: "
									+ wDp);
					if (wDp > 1300) {
						txtTextoFila.setTextSize(25);
					} else {
						txtTextoFila.setTextSize(15);
					}
					break;
				case 2:
					Log.d("MENU_ACTIVITY_IMAGENES",
							"AdaptadorListaFormatos: getView: Densidad 2 | Tamaño: "
									+ wDp);
					if (wDp > 1300) {
						txtTextoFila.setTextSize(30);
					} else {
						txtTextoFila.setTextSize(20);
					}
					break;
				case 3:
					Log.d("MENU_ACTIVITY_IMAGENES",
							"AdaptadorListaFormatos: getView: Densidad 3 | Tamaño: "
									+ wDp);
					if (wDp > 1300) {
						txtTextoFila.setTextSize(20);
					} else {
						txtTextoFila.setTextSize(20);
					}
					break;
				case 4:
					Log.d("MENU_ACTIVITY_IMAGENES",
							"AdaptadorListaFormatos: getView: Densidad 4 | Tamaño: "
									+ wDp);
					if (wDp > 1300) {
						txtTextoFila.setTextSize(30);
					}
					break;
				case 5:
					Log.d("MENU_ACTIVITY_IMAGENES",
							"AdaptadorListaFormatos: getView: Densidad 5 | Tamaño: "
									+ wDp);
					break;
				case 6:
					Log.d("MENU_ACTIVITY_IMAGENES",
							"AdaptadorListaFormatos: getView: Densidad 6 | Tamaño: "
									+ wDp);
					break;
				}
				// Cada vez que seleccionemos un articulo se añade a la lsita de
				// seleccionados

				txtTextoFila.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Log.d("MENU_ACTIVITY_IMAGENES",
								"pintarFormatos(): onItemClick: Item seleccionado");
						idArticulo = articuloTPVseleccionado
								.getIdArticuloTPV();
						Log.d("MENU_ACTIVITY_IMAGENES",
								"pintarFormatos(): onItemClick: Entro item -> "
										+ XMLarticulosFormatos
												.getDescripcionFormatosArticulos(
														formatosTPV,
														articuloTPVseleccionado
																.getIdArticuloTPV())
												.get(position));
						// The format is found again by its description, taken from the description
						// list at this row's position, so that list must keep the same order as
						// this adapter's rows.
						articuloFormatoSeleccionado = XMLarticulosFormatos
								.getFormatoByDescripcion(
										formatosTPV,
										XMLarticulosFormatos
												.getDescripcionFormatosArticulos(
														formatosTPV,
														articuloTPVseleccionado
																.getIdArticuloTPV())
												.get(position));
						// Stays true unless the stock check below blocks the sale. Only then is no
						// line added.
						boolean disminuirSTock = true;
						// Comprueba que haya stock
						if (articuloTPVseleccionado.isTallaColor()
								&& cargarStock()) {
							Stock aux = null;
							ArrayList<Stock> stock = JSONstockLocal
									.readStockTyCsinStock(articuloTPVseleccionado
											.getIdArticuloTPV());
							double unidadstock = 0, stockmin = 0;
							for (int j = 0; j < stock.size(); j++) {
								if (!JSONalmacenes.readAlmacenesById(
										stock.get(j).getIdAlmacen())
										.getTipoAlmacen().equals("0")) {
									// Only entries whose format name matches the chosen one,
									// ignoring case, count toward units and minimum. The stock
									// format is text and must parse as an int or this throws.
									if (XMLarticulosFormatos.getFormatoByIdFormato(formatosTPV, Integer.parseInt(stock.get(j).getFormato())).getNombreFormatoVenta().equalsIgnoreCase(articuloFormatoSeleccionado.getNombreFormatoVenta())) {
										// An entry holding more than the running total replaces it
										// with stock minus sold; otherwise only its sold amount is
										// subtracted. Entries (10, 2) then (5, 1) give 8, then 7.
										// The minimum keeps the largest value seen.
										if (unidadstock < stock.get(j)
											.getStock()) {
										unidadstock = stock.get(j).getStock()
												- stock.get(j).getStock_v();
									} else {
										unidadstock -= stock.get(j)
												.getStock_v();
									}
									if (stockmin < stock.get(j).getStockMin()) {
										stockmin = stock.get(j).getStockMin();
									}
									}
									// aux is set for every entry outside type "0" warehouses,
									// whatever its format, so the checks below run as soon as one
									// such entry exists.
									aux = stock.get(j);
								}
							}

							// With no entry outside type "0" warehouses no warning is shown and
							// the line is always added.
							if (aux != null) {
								if (prefs.getBoolean("stock_min", false)
										&& unidadstock <= stockmin
										&& unidadstock > 0) {
									UtilsGlop
											.showAlertDialog(
													getContext(),
													"Stock mínimo",
													"El stock de este artículo se encuentro por debajo del stock mínimo");
									if (prefs.getBoolean("aviso_sonoro", false)) {
										MediaPlayer
												.create(MenuActivityImagenes.this,
														R.raw.alerta)
												.start();
									}

								}
								// With venta_sin_stock on, its default, empty stock only warns.
								// With it off, the check below shows a blocking message instead.
								if (prefs.getBoolean("sin_stock", false)
										&& unidadstock <= 0) {
									if (prefs
											.getBoolean("venta_sin_stock", true)) {
										UtilsGlop
												.showAlertDialog(
														getContext(),
														"Sin stock",
														"El artículo seleccionado no dispone de stock en estos momentos");
										if (prefs.getBoolean("aviso_sonoro",
												false)) {
											MediaPlayer
													.create(MenuActivityImagenes.this,
															R.raw.alerta)
													.start();
										}
									}
								}
								if (!prefs.getBoolean("venta_sin_stock", true)) {
									// Zero or negative units stop the sale. This is the only place
									// disminuirSTock becomes false.
									if (!(unidadstock > 0)) {
										UtilsGlop
												.showAlertDialog(
														getContext(),
														"Sin stock",
														"El artículo seleccionado no puede ser añadido a la venta ya que no dispone de stock");

										disminuirSTock = false;
										if (prefs.getBoolean("aviso_sonoro",
												false)) {
											MediaPlayer
													.create(MenuActivityImagenes.this,
															R.raw.alerta)
													.start();
										}
									}
								}
							}
						}
						if (disminuirSTock) {
							String descripcion = articuloTPVseleccionado
									.getDescripcion()
									+ " ("
									+ articuloFormatoSeleccionado
											.getNombreFormatoVenta() + ")";
							String descripcionCocina = articuloTPVseleccionado
									.getDescripcionCocina()
									+ " ("
									+ articuloFormatoSeleccionado
											.getNombreFormatoVenta() + ")";
							// When the format name equals the article description, the suffix is
							// left off both texts.
							if (articuloFormatoSeleccionado
									.getNombreFormatoVenta().equals(
											articuloTPVseleccionado
													.getDescripcion())) {
								descripcion = articuloTPVseleccionado
										.getDescripcion();
								descripcionCocina = articuloTPVseleccionado
										.getDescripcionCocina();
							}
							// Coming from a combination, the line carries idArticulo1, the first
							// article picked, and its price is artForCombi's salon tariff plus
							// this format's supplement.
							if (vieneDeCombinados) {
								Log.d("MENU_ACTIVITY_IMAGENES",
										"pintarFormatos(): onItemClick: Viene de combinados: vieneDeCombinados = true");
								String formatoArticulo = articuloTPVseleccionado
										.getDescripcion();
								if (articuloFormatoSeleccionado
										.getIdFormatoVenta() != 0) {
									formatoArticulo += " ("
											+ articuloFormatoSeleccionado
													.getNombreFormatoVenta()
											+ ")";
								}
								if (!articuloFormatoSeleccionado
										.getNombreFormatoVenta().equals(
												articuloTPVseleccionado
														.getDescripcion())) {
									formatoArticulo += " ("
											+ articuloFormatoSeleccionado
													.getNombreFormatoVenta()
											+ ")";
								}
								float precio = 0;
								// Any failure reading the salon tariff shows a non-cancelable
								// dialog, and the line is still added with price 0.
								try {
									precio = artForCombi.getTarifaByIdTarifa(
											tarifaSalonActual).getPrecio()
											+ articuloFormatoSeleccionado
													.getSuplemento();
								} catch (Exception e) {
									final AlertDialog ad = UtilsGlop
											.createAlertDialog(
													ctx,
													"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
									ad.setCancelable(false);
									ad.getWindow().setGravity(Gravity.CENTER);
									ad.show();
									e.printStackTrace();
									precio = 0;
								}

								// A non-empty grupococina preference overrides the format's
								// kitchen group and must hold an integer, or parseInt throws.
								String grupoCocina = prefs.getString(
										"grupococina", "");
								if (!grupoCocina.equals("")) {
									ticket.add(new TB_Ticket_Lin(
											formatoArticulo,
											formatoArticulo,
											false,
											idArticulo1,
											empleado.getIdEmpleado(),
											articuloFormatoSeleccionado
													.getIdFormatoVenta(),
											Integer.parseInt(grupoCocina), -1,
											precio, false, false, UtilsNetwork
													.getMacAddress(ctx), 1.0F,
											undOriginales, "", -5));
								} else {
									ticket.add(new TB_Ticket_Lin(
											formatoArticulo,
											formatoArticulo,
											false,
											idArticulo1,
											empleado.getIdEmpleado(),
											articuloFormatoSeleccionado
													.getIdFormatoVenta(),
											articuloFormatoSeleccionado
													.getIdGrupoCocina(), -1,
											precio, false, false, UtilsNetwork
													.getMacAddress(ctx), 1.0F,
											undOriginales, "", -5));
								}
								Log.d("MENU_ACTIVITY_IMAGENES",
										"pintarFormatos(): onItemClick: Artículo añadido a la lista: "
												+ formatoArticulo + " "
												+ idArticulo1);
								articuloResaltado = false;
								// Recarga la lista para que se vean los
								// articulos
								// añadidos
								adaptadorListaArticulos
										.actualizaListViewListaArticulos();
								// Resalta el último articulo añadido
								adaptadorListaArticulos.resaltaUltimaLinea();
								Log.d("MENU_ACTIVITY_IMAGENES",
										"onItemClick: cambiado precio2");
								txtMenuImporte.setText(calculaPrecioTotal(ticket)
										+ " €");
								Log.d("MENU_ACTIVITY_IMAGENES",
										"onItemClick: refresh2");
								refreshViewMenuActionBar();
								// Here dialogFormatos is only dismissed, not set to null as on the
								// other paths.
								dialogFormatos.dismiss();
								Log.d("MENU_ACTIVITY_IMAGENES",
										"pintarFormatos(): onItemClick: Cierra el dialogo");
								// Reset so the next format pick is not treated as part of the
								// combination.
								vieneDeCombinados = false;
							} else {
								// Pregunta el numero de menus si es menu
								if (articuloFormatoSeleccionado.isEsMenu()) {
									// Pregunta el número de menus que desea
									// agregar y después pasa lo necesario a la
									// clase SeleccionarMenuActivity
									LayoutInflater inflater = (LayoutInflater) ctx
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View vistaPicker;
									// modo_color defaults to true, which picks picker_mesa_claro.
									if (prefs.getBoolean("modo_color", true)) {
										vistaPicker = inflater
												.inflate(
														R.layout.picker_mesa_claro,
														(ViewGroup) findViewById(R.id.picker_mesa));
									} else {
										vistaPicker = inflater
												.inflate(
														R.layout.picker_mesa,
														(ViewGroup) findViewById(R.id.picker_mesa));
									}

									AlertDialog.Builder builder = new AlertDialog.Builder(
											ctx);
									builder.setView(vistaPicker);
									final AlertDialog alertDialog = builder
											.create();
									// Keeps the soft keyboard visible so the count can be typed at
									// once.
									alertDialog.getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
									alertDialog.getWindow().setGravity(
											Gravity.CENTER);
									alertDialog.show();

									TextView lblPicker = (TextView) vistaPicker
											.findViewById(R.id.lblPicker);
									final EditText txtPicker = (EditText) vistaPicker
											.findViewById(R.id.txtPicker);
									Button btnAceptar = (Button) vistaPicker
											.findViewById(R.id.btnPickerAceptar);
									Button btnCancelar = (Button) vistaPicker
											.findViewById(R.id.btnPickerCancelar);
									final boolean sumaTarifaMenu = articuloFormatoSeleccionado
											.getSumaPrecioMenu();

									lblPicker
											.setText(R.string.picker_menus_numero);
									// Si hay comensales se escriben en el
									// picker
									if (ticket.getComensales() > 0) {
										txtPicker
												.setText(ticket.getComensales()
														+ "");
									} else {
										txtPicker.setText("");
									}
									txtPicker.setSelection(txtPicker.getText()
											.length());
									btnAceptar
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {

													// The input is accepted only if it contains at least
													// one digit.
													if (!txtPicker
															.getText()
															.toString()
															.replaceAll("\\D+",
																	"")
															.equals("")) {
														int mult = Integer
																.valueOf(txtPicker
																		.getText()
																		.toString()
																		.trim());
														// Menus that sum their articles' tariff can be added
														// only one at a time; 0 or 1 passes.
														if (sumaTarifaMenu
																&& mult > 1) {
															Toast.makeText(
																	context,
																	"Este menú dispone de la configuración de la suma de la tarifa de los articulos, por lo que solo puede introducir un menu simultanamente",
																	Toast.LENGTH_LONG)
																	.show();
														} else {
															// Crea una linea
															// con el articulo
															// seleccionado y
															// pasa el numero de
															// menus, el id del
															// articulo y el
															// ticket
															String descripcion = articuloTPVseleccionado
																	.getDescripcion();
															// Every non-digit is stripped before parsing, so "2
															// x" gives 2.
															int cantidad = Integer
																	.parseInt(txtPicker
																			.getText()
																			.toString()
																			.replaceAll(
																					"\\D+",
																					""));
															// undOriginales keeps the entered count and is sent
															// both as units and original units.
															undOriginales=cantidad;
															
															TB_Ticket_Lin ticket_lin;
															String grupoCocina = prefs
																	.getString(
																			"grupococina",
																			"");
															float precio = 0;
															// The menu price is the format's salon tariff, with
															// no supplement.
															try {
																precio = articuloFormatoSeleccionado
																		.getTarifaByIdTarifa(
																				tarifaSalonActual)
																		.getPrecio();
															} catch (Exception e) {
																final AlertDialog ad = UtilsGlop
																		.createAlertDialog(
																				ctx,
																				"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
																ad.setCancelable(false);
																ad.getWindow()
																		.setGravity(
																				Gravity.CENTER);
																ad.show();
																e.printStackTrace();
																precio = 0;
															}
															if (!grupoCocina
																	.equals("")) {
																ticket_lin = new TB_Ticket_Lin(
																		descripcion,
																		articuloTPVseleccionado
																				.getDescripcionCocina(),
																		true,
																		idArticulo,
																		empleado.getIdEmpleado(),
																		articuloFormatoSeleccionado
																				.getIdFormatoVenta(),
																		Integer.parseInt(grupoCocina),
																		-1,
																		precio,
																		false,
																		UtilsNetwork
																				.getMacAddress(context),
																		cantidad,
																		undOriginales,
																		-5);
															} else {
																// In the menu line the kitchen group falls back to
																// the article's, not the format's as on the other
																// paths.
																ticket_lin = new TB_Ticket_Lin(
																		descripcion,
																		articuloTPVseleccionado
																				.getDescripcionCocina(),
																		true,
																		idArticulo,
																		empleado.getIdEmpleado(),
																		articuloFormatoSeleccionado
																				.getIdFormatoVenta(),
																		articuloTPVseleccionado
																				.getIdGrupoCocina(),
																		-1,
																		precio,
																		false,
																		UtilsNetwork
																				.getMacAddress(context),
																		cantidad,
																		undOriginales,
																		-5);
															}
															// Añade al Ticket_lin
															// si se suma la
															// tarifa de los
															// articulos del menu
															ticket_lin
																	.setSumaArtMenu(articuloFormatoSeleccionado
																			.getSumaPrecioMenu());
															ticket_lin
																	.setTarifaMenuSumar(articuloFormatoSeleccionado
																			.getTarifaMenuSumar());
															// Only lines that sum their articles' tariff are
															// marked with setImporteModificado(1).
															if (ticket_lin
																	.getSumaArtMenu() == true) {
																ticket_lin
																		.setImporteModificado(1);
																Log.i("MENU_ACTIVITY_IMAGENES",
																		"onClick: adaptadorformatos SetImportemodificado");
															} else
																Log.e("MENU_ACTIVITY_IMAGENES",
																		"onClick: adaptadorformatos SetImportemodificado error, no suma");

															// Pasa los datos
															// necesarios a la
															// activity
															// SeleccionarMenuActivity
															// para poder
															// continuar
															menuPulsado = true;

															// The menu line is not added to the ticket here. It
															// travels in the Intent with the ticket and the rest
															// of the state, and this activity finishes once the
															// menu screen is started.
															Intent i = new Intent(
																	ctx,
																	SeleccionarMenuActivity.class);
															i.putExtra("mesa",
																	mesa);
															i.putExtra(
																	"ticket_lin",
																	ticket_lin);
															i.putExtra(
																	"empleado",
																	empleado);
															i.putExtra(
																	"ticket",
																	ticket);

															i.putExtra(
																	"idArticuloMenu",
																	idArticulo);
															// Both branches send the same count, since
															// undOriginales was set to cantidad above. Only
															// sumaMenu differs.
															if (ticket_lin
																	.getSumaArtMenu() == true) {
																Log.d("MENU_ACTIVITY_IMAGENES",
																		"onClick: guarda numero menus: "
																				+ undOriginales);
																i.putExtra(
																		"numeroDeMenus",
																		undOriginales);
																i.putExtra(
																		"sumaMenu",
																		true);
															} else {
																i.putExtra(
																		"numeroDeMenus",
																		cantidad);
																i.putExtra(
																		"sumaMenu",
																		false);
															}
															i.putExtra(
																	"mesasOcupadas",
																	mesasOcupadas);
															i.putExtra(
																	"tarifaSalActual",
																	tarifaSalonActual);
															startActivity(i);
															finish();
														}
													}
												}
											});
									btnCancelar
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													alertDialog.dismiss();
												}
											});
								}
								// si no es menu
								else {
									// The condition comes down to combined and not secondary.
									if (articuloFormatoSeleccionado
											.isEsCombinado()
											&& (articuloFormatoSeleccionado
													.isEsCombinado() && !articuloFormatoSeleccionado
													.esSecundario())) {
										Log.d("MENU_ACTIVITY_IMAGENES",
												"onItemClick: es combinado pero no secundario: Tipo combinado: "
														+ articuloFormatoSeleccionado
																.getTipoCombinado());

										articuloTPVseleccionado
												.getDescripcion();
										if (!articuloFormatoSeleccionado
												.getNombreFormatoVenta()
												.equals(articuloTPVseleccionado
														.getDescripcion())) {
											ruta = rutaArticulo + " ("
													+ articuloFormatoSeleccionado
															.getNombreFormatoVenta()
													+ ")";
										} else {
											ruta = rutaArticulo;
										}
										// If the combined text from JSONbusiness is not already in
										// ruta, ignoring case, ruta is rebuilt with the format
										// name always included. Path "A", format "B" and text "C"
										// give "A B (C)".
										if (!ruta
												.toLowerCase()
												.contains(JSONbusiness
														.readtxtCombinado()
														.toLowerCase())) {
											// Agrega al final el texto de
											// combinado
											ruta = rutaArticulo
													+ " "
													+ articuloFormatoSeleccionado
															.getNombreFormatoVenta()
													+ " ("
													+ JSONbusiness
															.readtxtCombinado()
													+ ")";
										}

										// Type 1 adds the first article's line at once under
										// idArticulo1, then starts pideXML with opcXML 15, with
										// argumento2 holding the clicked row position.
										if (articuloFormatoSeleccionado
												.getTipoCombinado() == 1) {
											artForCombi = articuloFormatoSeleccionado;
											articulosCombi = getArticulosByIdFamilia(articuloFormatoSeleccionado
													.getIdGrupoVentaAsociado());
											idArticulo1 = articuloTPVseleccionado
													.getIdArticuloTPV();
											Log.d("MENU_ACTIVITY_IMAGENES",
													"onPostExecute: "
															+ articuloFormatoSeleccionado
																	.getTipoCombinado());
											// Crea el objeto e inmediatamente
											// lo añade al ticket
											String grupoCocina = prefs.getString(
													"grupococina", "");
											float precio = 0;
											try {
												precio = articuloFormatoSeleccionado
														.getTarifaByIdTarifa(
																tarifaSalonActual)
														.getPrecio();
											} catch (Exception e) {
												final AlertDialog ad = UtilsGlop
														.createAlertDialog(
																ctx,
																"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
												ad.setCancelable(false);
												ad.getWindow().setGravity(
														Gravity.CENTER);
												ad.show();
												e.printStackTrace();
												precio = 0;
											}
											TB_Ticket_Lin articulo;
											if (!grupoCocina.equals("")) {
												articulo = new TB_Ticket_Lin(
														ruta,
														ruta,
														false, idArticulo1,
														empleado.getIdEmpleado(),
														articuloFormatoSeleccionado
																.getIdFormatoVenta(),
														Integer.parseInt(grupoCocina),
														-1, precio, false,
														false, UtilsNetwork
																.getMacAddress(getApplicationContext()),
														1.0F, undOriginales, "",
														-5);
											} else {
												articulo = new TB_Ticket_Lin(
														ruta,
														ruta,
														false, idArticulo1,
														empleado.getIdEmpleado(),
														articuloFormatoSeleccionado
																.getIdFormatoVenta(),
														articuloFormatoSeleccionado
																.getIdGrupoCocina(),
														-1, precio, false,
														false, UtilsNetwork
																.getMacAddress(getApplicationContext()),
														1.0F, undOriginales, "",
														-5);
											}
											ticket.add(articulo);

											articuloResaltado = false;
											// Recarga la lista para que se
											// vean
											// los
											// articulos
											// añadidos
											Log.d("MENU_ACTIVITY_IMAGENES",
													"AdapterElementosMenuFormatos : onClick: Actualizando datos");
											adaptadorListaArticulos
													.actualizaListViewListaArticulos();
											argumento2 = position;

											opcXML = 15;
											Log.d("MENU_ACTIVITY_IMAGENES",
													"pintarFormatos(): onItemClick: Cambiando opcXML = 15 y enviando pideXML");
											// THREAD_POOL_EXECUTOR lets the task run alongside
											// other AsyncTasks instead of queuing behind them.
											new pideXML()
													.executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);

										}
										// Otro tipo de combinado: busca en la
										// lista el formato con el mismo
										// idFormatoVenta
										else {
											// Other combined types take the formatosTPV entry with
											// the same idFormatoVenta as the base of the
											// combination and draw the picker from its sales
											// group.
											int idFormato = articuloFormatoSeleccionado
													.getIdFormatoVenta();
											boolean salir1 = false;
											int j = 0;
											for (; j < formatosTPV
													.size()
													&& !salir1; j++) {
												Log.d("MENU_ACTIVITY_IMAGENES",
														"onPostExecute: Tamaño forTPV: "
																+ formatosTPV
																		.size()
																+ " idformato "
																+ formatosTPV
																		.get(j)
																		.getIdFormatoVenta()
																+ " aux: "
																+ aux);
												if (formatosTPV.get(j)
														.getIdFormatoVenta() == idFormato) {
													formatosTPV.get(j);
													salir1 = true;
												}
											}

											Log.d("MENU_ACTIVITY_IMAGENES",
													"pideXML: op 2: onPostExecute: .onclickarticulos j: "
															+ j
															+ " tamaño formatos"
															+ formatosTPV
																	.size()
															+ " CONTADOR: "
															+ idFormato
															+ "aux: " + aux);
											// The loop bumps j once more after the match before
											// the test stops it, so the match sits at j - 1: a
											// match at index 2 leaves j = 3. With no match j
											// equals the list size and the last format is taken;
											// with an empty list this throws.
											artFor = formatosTPV.get(j - 1);

											idArticulo1 = articuloTPVseleccionado
													.getIdArticuloTPV();

											// artForCombi is the very element held in the static
											// formatosTPV list, so setting its sales group here
											// changes that shared entry for every later lookup.
											artForCombi = artFor;
											artForCombi
													.setIdGrupoVentaAsociado(String
															.valueOf(articuloFormatoSeleccionado
																	.getIdGrupoVentaAsociado()));
											Log.d("MENU_ACTIVITY_IMAGENES",
													"onClick: ArtForCombi: "
															+ artForCombi
																	.getNombreFormatoVenta()
															+ artForCombi
																	.getIdGrupoVentaAsociado());
											articulosCombi = getArticulosByIdFamilia(articuloFormatoSeleccionado
													.getIdGrupoVentaAsociado());
											Log.d("MENU_ACTIVITY_IMAGENES",
													"onClick: Articulo seleccionado: "
															+ articuloTPVseleccionado
																	.getDescripcion());
											Log.d("PRUEBA",
													"onClick: pintar comb 1");
											pintarComb();
											if (artForCombi
													.isActivarArticulosExtra())
												muestraComentariosyArtAuto();

										}
									}

									// Si no es combinado o es secundario
									else {
										Log.d("MENU_ACTIVITY_IMAGENES",
												"onItemClick: El artículo no es combinado o es combinado y secundario");
										// A failed tariff read leaves price 0 after the blocking
										// dialog; the line is still added.
										float precio = 0;
										try {
											precio = articuloFormatoSeleccionado
													.getTarifaByIdTarifa(
															tarifaSalonActual)
													.getPrecio();
										} catch (Exception e) {
											final AlertDialog ad = UtilsGlop
													.createAlertDialog(
															ctx,
															"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
											ad.setCancelable(false);
											ad.getWindow().setGravity(
													Gravity.CENTER);
											ad.show();
											e.printStackTrace();
											precio = 0;
										}
										if (vieneDeCombinados) {
											try {
												precio = articuloFormatoSeleccionado
														.getTarifaByIdTarifa(
																tarifaSalonActual)
														.getPrecio()
														+ articuloFormatoSeleccionado
																.getSuplemento();
											} catch (Exception e) {
												final AlertDialog ad = UtilsGlop
														.createAlertDialog(
																ctx,
																"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
												ad.setCancelable(false);
												ad.getWindow().setGravity(
														Gravity.CENTER);
												ad.show();
												e.printStackTrace();
												precio = 0;
											}
										}
										String grupoCocina = prefs.getString(
												"grupococina", "");
										if (!grupoCocina.equals("")) {
											ticket.add(new TB_Ticket_Lin(
													descripcion,
													descripcionCocina,
													false,
													idArticulo,
													empleado.getIdEmpleado(),
													articuloFormatoSeleccionado
															.getIdFormatoVenta(),
													Integer.parseInt(grupoCocina),
													-1, precio, false, false,
													UtilsNetwork
															.getMacAddress(ctx),
													1.0F, undOriginales, "", -5));
										} else {
											ticket.add(new TB_Ticket_Lin(
													descripcion,
													descripcionCocina,
													false,
													idArticulo,
													empleado.getIdEmpleado(),
													articuloFormatoSeleccionado
															.getIdFormatoVenta(),
													articuloFormatoSeleccionado
															.getIdGrupoCocina(),
													-1, precio, false, false,
													UtilsNetwork
															.getMacAddress(ctx),
													1.0F, undOriginales, "", -5));
										}

										Log.d("MENU_ACTIVITY_IMAGENES",
												"pintarFormatos(): onItemClick: Artículo añadido a la lista: "
														+ idArticulo
														+ " "
														+ descripcion
														+ " "
														+ articuloFormatoSeleccionado
																.getDescripcionCocina());
										articuloResaltado = false;
										// Recarga la lista para que se vean
										// los
										// articulos
										// añadidos
										adaptadorListaArticulos
												.actualizaListViewListaArticulos();
										// Resalta el último articulo añadido
										adaptadorListaArticulos
												.resaltaUltimaLinea();
										Log.d("MENU_ACTIVITY_IMAGENES",
												"onItemClick: cambiado precio3");
										txtMenuImporte
												.setText(calculaPrecioTotal(ticket)
														+ " €");
										// After the line is added, the extras, quantity, price and
										// description prompts follow in this order, each only when
										// the format asks for it.
										if (articuloFormatoSeleccionado
												.isActivarArticulosExtra()) {
											muestraComentariosyArtAuto();
										}

										if (articuloFormatoSeleccionado
												.getPreguntaCantidad()) {
											adaptadorListaArticulos
													.preguntaCantidad();
										}

										if (articuloFormatoSeleccionado
												.getPreguntaPrecio()) {
											preguntaPrecio();
										}

										if (articuloFormatoSeleccionado
												.getPreguntaDescripcion()) {
											// lineaResaltada is read right after
											// resaltaUltimaLinea() has run on the list.
											ticket.getTickets_lin()
													.get(lineaResaltada)
													.setPreguntaDescripcion(
															true);
											adaptadorListaArticulos
													.preguntaDescripción();

										}
										// Suma articulos al modificar ticket
										if (articuloFormatoSeleccionado
												.getSumaArticulos() > 0) {
											numSumaAE = articuloFormatoSeleccionado
													.getSumaArticulos();
										} else {
											if (numSumaAE != 0)
												numSumaAE = 0;
										}
										Log.d("MENU_ACTIVITY_IMAGENES",
												"onItemClick: refresh3");
										refreshViewMenuActionBar();

										// A null list from getArticulosByIdFamilia is only logged.
										articulosTPV = getArticulosByIdFamilia(idFamilia);
										if (articulosTPV == null) {
											Log.d("MENU_ACTIVITY_IMAGENES",
													"pintarFormatos(): onItemClick: Petición de readArticulosTPVXMLByIDFamilia vía SOCKET: ERROR DE CONEXON: articulosTPV == null");
										} else {
											Log.d("MENU_ACTIVITY_IMAGENES",
													"pintarFormatos(): onItemClick: Petición de readArticulosTPVXMLByIDFamilia vía SOCKET: TODO OK: articulosTPV = "
															+ articulosTPV
																	.size());
										}

									}
								}
								// Closes and clears the formats dialog on every path except the
								// combination one. On the menu path the count picker stays open as
								// its own dialog.
								dialogFormatos.dismiss();
								dialogFormatos = null;
							}
						}
					}
				});

			}
			return (itemView);
		}
	}

}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLgruposCocina;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.GrupoCocina;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Stock;
import java.io.Serializable;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Screen that lists the current ticket's lines, one row per line, and lets the user change units,
 * price or description, open a menu line, or delete a line.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener{
	// -------------------------------------CLASE PRINCIPAL------------------------------------------------------
	private ListView listViewMenuListaArticulos;
	private AdaptadorListaArticulos adaptadorListaArticulos;
	TextView  txtMenuListViewUnidades, txtMenuListViewPrecio, txtMenuListViewArticulo, txtMenuListViewGrupoCocina, txtMenuListViewPrecioAcumulado;
	/**
	 * lineaResaltada is the index of the highlighted row in ticket.getTickets_lin(), and
	 * articuloResaltado says whether any row is highlighted; getView needs both to draw the
	 * highlight.
	 */
	int lineaResaltada,tarifaSalonActual, idArticuloResaltado;
	boolean articuloResaltado = false;

	private TB_Ticket ticket;
	private ArrayList<Mesa> mesasOcupadas;
	private Mesa mesa;
	private Empleado empleado;
	private FamiliaTPV familiaTPVseleccionada;
	/**
	 * Static, so every instance shares it, and getView overwrites it for each menu row it draws.
	 */
	private static ArrayList<ArticuloFormato> formatosTPV;
	private View vieListaArticulos;
	private int topListaArticulos,indexListaArticulos;
	ArticuloFormato artFor;
	private SharedPreferences prefs;
	private final Context ctx = this;
	private int i;
	int pos;
	/**
	 * getView writes these for every row it draws, so afterwards they hold the values of the last
	 * row rendered.
	 */
	float precio,unidades;
	/**
	 * Set to true just before SeleccionarMenuActivity is launched and this activity finishes.
	 */
	boolean menuPulsado,dismiss;


	//-------------------------------CLASES INTERNAS------------------------------------------------------------------
	// Adaptador para el ListView de articulos introducidos
	public class AdaptadorListaArticulos extends ArrayAdapter
	{
		Activity context;
		View item;
		//Constructor
		AdaptadorListaArticulos (Activity context)
		{
			// ticket must already be set when the adapter is built, because its line list becomes
			// the adapter's data.
			super(context, R.layout.lista_articulos_blanco, ticket.getTickets_lin());
			this.context = context;
		}

		/**
		 * Inflates a fresh row on every call and ignores ConvertView, so the listeners below
		 * always capture this call's position. It also reassigns the activity-level
		 * txtMenuListView* fields, and for menu lines it changes the ticket line itself.
		 */
		@Override
		public View getView(final int position, View ConvertView, ViewGroup parent)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			item = inflater.inflate(R.layout.lista_articulos_blanco, null);
			txtMenuListViewUnidades = (TextView) item.findViewById(R.id.txtMenuListViewUnidades);
			txtMenuListViewArticulo = (TextView) item.findViewById(R.id.txtMenuListViewArticulo);
			txtMenuListViewPrecio = (TextView) item.findViewById(R.id.txtMenuListViewPrecio);
			txtMenuListViewPrecioAcumulado = (TextView) item.findViewById(R.id.txtMenuListViewPrecioAcumulado);
			txtMenuListViewGrupoCocina = (TextView) item.findViewById(R.id.txtMenuListViewGrupoCocina);
			final Button btnMenuListViewDelete = (Button) item.findViewById(R.id.btnMenuListViewDelete);


			// modo_color defaults to true, which means the light drawables and green text.
			if (prefs.getBoolean("modo_color", true)) {
				item.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_claro);
				txtMenuListViewUnidades.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_claro);
				txtMenuListViewArticulo.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_claro);
				txtMenuListViewPrecio.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_claro);
				txtMenuListViewPrecioAcumulado.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_claro);
				txtMenuListViewGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_claro);
				txtMenuListViewArticulo.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
				txtMenuListViewPrecio.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
				txtMenuListViewPrecioAcumulado.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
				txtMenuListViewGrupoCocina.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
				txtMenuListViewUnidades.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

			} else {
				item.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
				txtMenuListViewUnidades.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
				txtMenuListViewArticulo.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
				txtMenuListViewPrecio.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
				txtMenuListViewPrecioAcumulado.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
				txtMenuListViewGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
				txtMenuListViewArticulo.setTextColor(Color.WHITE);
				txtMenuListViewPrecio.setTextColor(Color.WHITE);
				txtMenuListViewPrecioAcumulado.setTextColor(Color.WHITE);
				txtMenuListViewGrupoCocina.setTextColor(Color.WHITE);
				txtMenuListViewUnidades.setTextColor(Color.WHITE);

			}

			// Lines whose kitchen-print state is "3" replace the theme background. This runs after
			// the theme block so it wins.
			if (ticket.getTickets_lin().get(position).getImpresionCocina().equals("3")) {
				item.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_reenvio);
				txtMenuListViewUnidades.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_reenvio);
				txtMenuListViewArticulo.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_reenvio);
				txtMenuListViewPrecio.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_reenvio);
				txtMenuListViewPrecioAcumulado.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_reenvio);
				txtMenuListViewGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_reenvio);

				txtMenuListViewArticulo.setTextColor(Color.WHITE);
				txtMenuListViewPrecio.setTextColor(Color.WHITE);
				txtMenuListViewPrecioAcumulado.setTextColor(Color.WHITE);
				txtMenuListViewGrupoCocina.setTextColor(Color.WHITE);
				txtMenuListViewUnidades.setTextColor(Color.WHITE);
			}

			// The highlight is applied last, so it overrides both the theme and the state-"3"
			// styling on the selected row.
			if (position == lineaResaltada && articuloResaltado) {
				if (prefs.getBoolean("modo_color", true)) {
					item.setBackgroundResource(R.drawable.aa_menu_lista_articulos_art_seleccionado_imagenes);
					txtMenuListViewUnidades.setTextColor(Color.rgb(43,186,104));
					txtMenuListViewArticulo.setTextColor(Color.rgb(43,186,104));
					txtMenuListViewPrecio.setTextColor(Color.rgb(43,186,104));
					txtMenuListViewPrecioAcumulado.setTextColor(Color.rgb(43,186,104));
					txtMenuListViewGrupoCocina.setTextColor(Color.rgb(43,186,104));
					txtMenuListViewUnidades.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_imagenes);
					txtMenuListViewArticulo.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_imagenes);
					txtMenuListViewPrecio.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_imagenes);
					txtMenuListViewPrecioAcumulado.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_imagenes);
					txtMenuListViewGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_imagenes);
				} else {
					item.setBackgroundResource(R.drawable.aa_menu_lista_articulos_art_seleccionado);
					txtMenuListViewUnidades.setTextColor(Color.WHITE);
					txtMenuListViewArticulo.setTextColor(Color.WHITE);
					txtMenuListViewPrecio.setTextColor(Color.WHITE);
					txtMenuListViewPrecioAcumulado.setTextColor(Color.WHITE);
					txtMenuListViewGrupoCocina.setTextColor(Color.WHITE);
					txtMenuListViewUnidades.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
					txtMenuListViewArticulo.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
					txtMenuListViewPrecio.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
					txtMenuListViewPrecioAcumulado.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
					txtMenuListViewGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
				}
				// On the highlighted row the delete button is hidden for descriptions containing
				// "(+)" and for extras already saved (idLinTicket > 0).
				if (ticket.getTickets_lin().get(position).getDescripcion().contains("(+)"))
				btnMenuListViewDelete.setVisibility(View.INVISIBLE);
				else if(ticket.getTickets_lin().get(position).getIsExtra()&&(ticket.getTickets_lin().get(position).getIdLinTicket())>0){
					btnMenuListViewDelete.setVisibility(View.INVISIBLE);
				}
				else {
					btnMenuListViewDelete.setVisibility(View.VISIBLE);
				}
			} else {
				// On other rows only the button background is cleared. Its visibility stays as
				// inflated from the layout.
				btnMenuListViewDelete.setBackgroundColor(Color.TRANSPARENT);
			}

			unidades = ticket.getTickets_lin().get(position).getUnidades();
			Log.d("PRUEBA", "getView: Numero de unidades: "+unidades);
			precio = ticket.getTickets_lin().get(position).getImporteUd();
			txtMenuListViewPrecio.setText(precio + " €");

			// For two-detail lines the text is chosen in three tries. An unsplittable description
			// yields a one-element array, so index 1 throws and the next try runs. "Café y
			// Tostada" is shown as is, "Café+Tostada" becomes "Café Y Tostada", and a plain "Café"
			// becomes "Café y " plus the description of detail 1.
			if (ticket.getTickets_lin().get(position).getDetalles().size() == 2) {
				Log.d("MENU_ACTIVITY_IMAGENES", "getView: Tiene 2 detalles");
				boolean consigue = true;
				try {
					String[] cantidadArticulos = ticket.getTickets_lin().get(position).getDescripcion().split(" y ");
					Log.d("MENU_ACTIVITY_IMAGENES", "getView: split: " + cantidadArticulos[0] + " " + cantidadArticulos[1]);
					txtMenuListViewArticulo.setText(ticket.getTickets_lin().get(position).getDescripcion());
					Log.d("MENU_ACTIVITY_IMAGENES", "getView: " + ticket.getTickets_lin().get(position).getDescripcion());
					consigue = false;
				} catch (Exception e) {
					Log.d("MENU_ACTIVITY_IMAGENES", "getView: Entra dentro del primer catch ");
				}
				if (consigue) {
					try {
						Log.d("MENU_ACTIVITY_IMAGENES", "getView: entra intentando hacer split con + en " + ticket.getTickets_lin().get(position).getDescripcion());
						String[] cantidadArticulos = ticket.getTickets_lin().get(position).getDescripcion().split("\\+");
						Log.d("MENU_ACTIVITY_IMAGENES", "getView: split: " + cantidadArticulos[0] + " " + cantidadArticulos[1]);
						txtMenuListViewArticulo.setText(cantidadArticulos[0] + " Y " + cantidadArticulos[1]);
						Log.d("MENU_ACTIVITY_IMAGENES", "getView: entra split finalizado");
					} catch (Exception e) {
						txtMenuListViewArticulo.setText(ticket.getTickets_lin().get(position).getDescripcion() +
								" y " + ticket.getTickets_lin().get(position).getDetalles().get(1).getDescripcion());
						Log.d("MENU_ACTIVITY_IMAGENES", "getView: Entra dentro del segundo catch ");
					}
				}
			} else {
				Log.d("MENU_ACTIVITY_IMAGENES", "getView: no tiene 2 detalles");
				txtMenuListViewArticulo.setText(ticket.getTickets_lin().get(position).getDescripcion());
			}
			Log.d("MENU_ACTIVITY_IMAGENES", "getView: Cambiado texto con el nombre" + "en la posicion " + position + ": " + ticket.getTickets_lin().get(position).getDescripcion());
			// Default text. For non-menu lines it is replaced just below, and for menu lines only
			// when the article has formats.
			txtMenuListViewUnidades.setText(unidades+"");
			if (!ticket.getTickets_lin().get(position).isEsMenu()) {
				Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaArticulos: getView: "+"No es un artículo de menú pero suma");
				if (unidades == (int) unidades) {
					txtMenuListViewUnidades.setText((double) unidades + "");
					Log.d("PRUEBA", "getView: unidades: "+unidades);
				} else {
					txtMenuListViewUnidades.setText((double) unidades + "");
					Log.d("PRUEBA", "getView: unidades: "+unidades);
				}
				Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaArticulos: getView: "+"Unidades del ticket según la posición: "+ticket.getTickets_lin().get(position).getUnidades());
				txtMenuListViewPrecioAcumulado.setText(calculaPrecioTotalTB_Ticket_Lin(ticket.getTickets_lin().get(position)) + " €");
			} else {
				Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaArticulos: getView: Es un artículo de menú");
				// Menu lines: every format with sumaPrecioMenu forces the line to 1 unit and
				// copies its tarifaMenuSumar, on every redraw. With several formats, the last one
				// decides the text. With none, the accumulated price keeps its layout text.
				formatosTPV = getArticulosFormato(ticket.getTickets_lin().get(position).getIdArticulo());
				for (int i = 0; i < formatosTPV.size(); i++) {
					if (formatosTPV.get(i).getSumaPrecioMenu() == true) {
						Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaArticulos: getView: El formato indica que tiene que sumar precio");
						ticket.getTickets_lin().get(position).setSumaArtMenu(true);
						ticket.getTickets_lin().get(position).setTarifaMenuSumar(formatosTPV.get(i).getTarifaMenuSumar());
						ticket.getTickets_lin().get(position).setUnidades(1);
						txtMenuListViewUnidades.setText((double) ticket.getTickets_lin().get(position).getUnidades() + "");
						txtMenuListViewPrecioAcumulado.setText(precio + " €");
					} else {
						if (unidades == (int) unidades) {
							txtMenuListViewUnidades.setText((double) unidades + "");
						} else {
							txtMenuListViewUnidades.setText((double) unidades + "");
						}
						txtMenuListViewPrecioAcumulado.setText(calculaPrecioTotalTB_Ticket_Lin(ticket.getTickets_lin().get(position)) + " €");
					}
				}
			}


			GrupoCocina cocina;
			try {
				// Any failure of the lookup, including a null group, leaves the kitchen-group
				// column empty.
				cocina = XMLgruposCocina.getGrupoCocinaById(ticket.getTickets_lin().get(position).getIdGrupoCocina());
				txtMenuListViewGrupoCocina.setText(cocina.getDescripcion());
			} catch (Exception e) {
				Log.d("MENU_ACTIVITY_IMAGENES", "getView: No tiene grupo cocina");
				txtMenuListViewGrupoCocina.setText("");
			}


			// A tap on a row that is not highlighted only moves the highlight. A tap on the
			// highlighted row adds one unit, subject to the served-line and stock checks.
			txtMenuListViewUnidades.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (lineaResaltada == position) {
						Stock stock=null;
						double stockTotal = 0,stockMin = 0;
						// Stock is only gathered when mostrar_stock is on and cargarStock
						// succeeds. Otherwise stock stays null and the stock checks are skipped.
						boolean mostrarStock = prefs.getBoolean("mostrar_stock", false);
						if (mostrarStock) {
							if (cargarStock(ticket.getTickets_lin().get(position).getIdArticulo() + "")){
								ArrayList<Stock> stocks = JSONstockLocal.readStockSinStock(ticket.getTickets_lin().get(position).getIdArticulo());
									// Only warehouses whose tipoAlmacen is not "0" count. Example:
									// A (stock 10, sold 2) then B (stock 5, sold 1) gives 0<10 →
									// 8, then 8≥5 → 8-1 = 7. stockMin keeps the largest minimum,
									// and stock ends non-null only if some warehouse qualified.
									for(int i=0 ; i<stocks.size() ; i++){
										if (prefs.getBoolean("mostrar_stock", false)) {
											if (!JSONalmacenes.readAlmacenesById(stocks.get(i).getIdAlmacen()).getTipoAlmacen().equals("0")) {
												if (stockTotal < stocks.get(i).getStock()) {
													stockTotal = stocks.get(i).getStock() - stocks.get(i).getStock_v();
												} else {
													stockTotal -= stocks.get(i).getStock_v();
												}
												if (stockMin < stocks.get(i).getStockMin()) {
													stockMin = stocks.get(i).getStockMin();
												}
												stock = stocks.get(i);
											}
										}
									}
								}
						}
							// Lines that add to a menu price never get units added here, only a
							// warning.
							if (!ticket.getTickets_lin().get(position).getSumaArtMenu()) {
								if (stock != null) {
									// A hard block applies only when venta_sin_stock is off.
									// Reaching stockTotal already refuses the next unit.
									if (ticket.getTickets_lin().get(position).getUnidades() >= stockTotal && !prefs.getBoolean("venta_sin_stock", true)) {
										UtilsGlop.showAlertDialog(getContext(), "Sin stock", "El artículo seleccionado no puede ser añadido a la venta ya que no dispone de stock");
										if (prefs.getBoolean("aviso_sonoro", false)) {
											MediaPlayer mp = MediaPlayer.create(MenuActivityImagenes.this, R.raw.alerta);
											mp.start();
										}
									} else if(ticket.getTickets_lin().get(position).getEstado()==3&&ticket.getTickets_lin().get(position).getNoGComanda().equals("0")){

										AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

										builder.setTitle("Línea ya servida");

										builder.setMessage(getResources().getString(R.string.avisoUnidades));

										builder.setPositiveButton("Aceptar", null);

										builder.show();
									}else {
										double stockLibre = stockTotal - stockMin;
										if (prefs.getBoolean("venta_sin_stock", true) && prefs.getBoolean("sin_stock", false)
												&& ticket.getTickets_lin().get(position).getUnidades() >= stockTotal) {
											UtilsGlop.showAlertDialog(getContext(), "Sin stock", "El artículo seleccionado no dispone de stock en estos momentos");
											if (prefs.getBoolean("aviso_sonoro", false)) {
												MediaPlayer mp = MediaPlayer.create(MenuActivityImagenes.this, R.raw.alerta);
												mp.start();
											}
										} else if (prefs.getBoolean("stock_min", false) && ticket.getTickets_lin().get(position).getUnidades() + 1 >= stockLibre) {
											UtilsGlop.showAlertDialog(getContext(), "Stock mínimo", "El stock de este artículo se encuentra por debajo del stock mínimo");
											if (prefs.getBoolean("aviso_sonoro", false)) {
												MediaPlayer mp = MediaPlayer.create(MenuActivityImagenes.this, R.raw.alerta);
												mp.start();
											}
										}
										ticket.getTickets_lin().get(position).setUnidades(ticket.getTickets_lin().get(position).getUnidades() + 1);
									}
								} else if(ticket.getTickets_lin().get(position).getEstado()==3&&ticket.getTickets_lin().get(position).getNoGComanda().equals("0")){

									AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

									builder.setTitle("Línea ya servida");

									builder.setMessage(getResources().getString(R.string.avisoUnidades));

									builder.setPositiveButton("Aceptar", null);

									builder.show();
								}else {
									ticket.getTickets_lin().get(position).setUnidades(ticket.getTickets_lin().get(position).getUnidades() + 1);
								}
							} else {
								UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);
							}
					}
					Log.d("MENU_ACTIVITY_IMAGENES", "onClick: refresh5");
					// Runs on every tap and flags the line at the previously highlighted index,
					// because lineaResaltada only moves to position further down.
					ticket.getTickets_lin().get(lineaResaltada).setUnidadesModificadas(true);
					ticket.getTickets_lin().get(lineaResaltada).setImporteBase(-2 * 1000);

					recalculaPrecioEnDetalles();
					refreshViewMenuActionBar();

					// Saves the first visible index and its pixel offset before the list is
					// redrawn. With no visible child the offset is 0.
					indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
					vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
					topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

					lineaResaltada = position;
					articuloResaltado = true;
					idArticuloResaltado = ticket.getTickets_lin().get(position).getIdArticulo();

					actualizaListViewListaArticulos();
				}
			});


			//--------------------------------------LONG CLICK UNIDADES---------------------------------------------

			txtMenuListViewUnidades.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press on the highlighted row opens a quantity picker, unless the line
					// is already served.
					if (lineaResaltada == position) {

						if(ticket.getTickets_lin().get(position).getEstado()==3&&ticket.getTickets_lin().get(position).getNoGComanda().equals("0")){
							AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
							builder.setTitle("Línea ya servida");
							builder.setMessage(getResources().getString(R.string.avisoUnidades));
							builder.setPositiveButton("Aceptar", null);
							builder.show();
						}else {
							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View view;
							if (prefs.getBoolean("modo_color", true)) {
								view = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
							} else {
								view = inflater.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
							}

							AlertDialog.Builder alert = new AlertDialog.Builder(context);

							alert.setView(view);
							final AlertDialog alertDialog = alert.create();
							// Keeps the soft keyboard open as soon as the dialog appears.
							alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

							alertDialog.show();
							// 17 is Gravity.CENTER (CENTER_VERTICAL 16 | CENTER_HORIZONTAL 1).
							alertDialog.getWindow().setGravity(17);

							TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
							final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
							Button btnPickerAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
							Button btnPickerCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);

							lblPicker.setText(R.string.picker_cantidad_articulos);

							// Accepts signed decimal quantities. Negatives are filtered later by
							// numerosNegativos.
							txtPicker.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL |
									InputType.TYPE_NUMBER_FLAG_SIGNED |
									InputType.TYPE_CLASS_NUMBER);

							// The +/- buttons are wired only in the light layout.
							if (prefs.getBoolean("modo_color", true)) {
								ImageButton btMas = (ImageButton) view.findViewById(R.id.btMas);
								ImageButton btMenos = (ImageButton) view.findViewById(R.id.btMenos);

								btMas.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Stripping non-digits tests whether anything numeric was
										// typed. With nothing typed, "+" starts at 1.0 and "−" at
										// 0.0.
										if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
											txtPicker.setText("" + (Double.valueOf(txtPicker.getText().toString()) + 1));
										} else {
											txtPicker.setText("1.0");
										}
									}
								});
								btMenos.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
											txtPicker.setText("" + (Double.valueOf(txtPicker.getText().toString()) - 1));
										} else {
											txtPicker.setText("0.0");
										}
									}
								});
							}
							btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// With no digit in the field, Aceptar does nothing and the
									// dialog stays open.
									if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
										float unidades = UtilsGlop.stringToFloat(txtPicker.getText().toString().trim());
										float originales = ticket.getTickets_lin().get(lineaResaltada).getUnidadesOriginales();
										Stock stock = null;
										double stockTotal = 0, stockMin = 0;
										boolean importeValido = true;

										// While the ticket has a partial payment, the line at
										// lineaResaltada cannot go below its original units.
										if(unidades<originales&& ticket.getImportePagoParcial()>0) {
											AlertDialog.Builder al = new AlertDialog.Builder(ctx);
											al.setTitle("Se ha detectado un pago parcial.");
											al.setMessage("Se ha detectado un pago parcial en este ticket, porfavor para realizar esta acción acuda al TPV");
											al.setPositiveButton("Aceptar",null);
											al.show();
										}
										else {
											boolean mostrarStock = prefs.getBoolean("mostrar_stock", false);
											if (mostrarStock) {
												if (cargarStock(ticket.getTickets_lin().get(position).getIdArticulo() + "")) {
													ArrayList<Stock> stocks = JSONstockLocal.readStockSinStock(ticket.getTickets_lin().get(position).getIdArticulo());

													for (int i = 0; i < stocks.size(); i++) {
														if (prefs.getBoolean("mostrar_stock", false)) {
															if (!JSONalmacenes.readAlmacenesById(stocks.get(i).getIdAlmacen()).getTipoAlmacen().equals("0")) {
																if (stockTotal < stocks.get(i).getStock()) {
																	stockTotal = stocks.get(i).getStock() - stocks.get(i).getStock_v();
																} else {
																	stockTotal -= stocks.get(i).getStock_v();
																}
																if (stockMin < stocks.get(i).getStockMin()) {
																	stockMin = stocks.get(i).getStockMin();
																}
																stock = stocks.get(i);
															}
														}
													}
												}
											}

											// Input whose digits are exactly "0" (for example "0"
											// or "-0") is rejected without any message.
											if (txtPicker.getText().toString().replaceAll("\\D+", "").equals("") ||
													txtPicker.getText().toString().replaceAll("\\D+", "").equals("0") ||
													txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
												importeValido = false;
											} else if (stock != null) {
												double stockLibre = stockTotal - stockMin;
												// Only a quantity above stockTotal with
												// venta_sin_stock off blocks the change. The other
												// two branches warn and still allow it.
												if (unidades > stockTotal && !prefs.getBoolean("venta_sin_stock", true)) {
													UtilsGlop.showAlertDialog(getContext(), "Sin stock", "El artículo seleccionado no puede ser añadido a la venta ya que no dispone de stock");
													if (prefs.getBoolean("aviso_sonoro", false)) {
														MediaPlayer mp = MediaPlayer.create(MenuActivityImagenes.this, R.raw.alerta);
														mp.start();
													}
													importeValido = false;
												} else if (prefs.getBoolean("venta_sin_stock", true) && prefs.getBoolean("sin_stock", false)
														&& unidades > stockTotal) {
													UtilsGlop.showAlertDialog(getContext(), "Sin stock", "El artículo seleccionado no dispone de stock en estos momentos");
													if (prefs.getBoolean("aviso_sonoro", false)) {
														MediaPlayer mp = MediaPlayer.create(MenuActivityImagenes.this, R.raw.alerta);
														mp.start();
													}
												} else if (prefs.getBoolean("stock_min", false) && unidades >= stockLibre) {
													UtilsGlop.showAlertDialog(getContext(), "Stock mínimo", "El stock de este artículo se encuentra por debajo del stock mínimo");
													if (prefs.getBoolean("aviso_sonoro", false)) {
														MediaPlayer mp = MediaPlayer.create(MenuActivityImagenes.this, R.raw.alerta);
														mp.start();
													}
												}
											}

											// Three paths: non-menu lines, menu lines being
											// raised, and menu lines being lowered or kept, which
											// needs permitirbajarmanu.
											if (importeValido) {
												if (!ticket.getTickets_lin().get(position).isEsMenu()) {
													if (!ticket.getTickets_lin().get(position).getSumaArtMenu()) {
														// With numerosNegativos off, zero or negative
														// quantities are refused and the dialog stays open.
														if (!prefs.getBoolean("numerosNegativos", true) && unidades <= 0) {
															Toast.makeText(context, "Introduza una cantidad superior a 0.", Toast.LENGTH_LONG).show();
															importeValido = false;
														} else {
															Log.d("MENU_ACTIVITY_IMAGENES", "onClick: No suma ArtMenu");
															// Going below the original units on a saved line
															// (idLinTicket > 0) needs permitirDisminuirAparcada.
															// When refused, units stay the same but the refresh
															// and dismiss below still run.
															if (unidades < ticket.getTickets_lin().get(position).getUnidadesOriginales() && ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() > 0) {
																if (prefs.getBoolean("permitirDisminuirAparcada", true)) {
																	ticket.getTickets_lin().get(position).setUnidades(unidades);
																} else {
																	UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
																}
															} else {
																ticket.getTickets_lin().get(position).setUnidades(unidades);
															}
															importeValido = true;
														}
													} else {
														UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);
														importeValido = true;
													}

													if (importeValido) {
														indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
														vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
														topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

														ticket.getTickets_lin().get(lineaResaltada).setUnidadesModificadas(true);
														ticket.getTickets_lin().get(lineaResaltada).setImporteBase((float) -2 * 1000);
														recalculaPrecioEnDetalles();
														actualizaListViewListaArticulos();
														Log.d("MENU_ACTIVITY_IMAGENES", "onClick: refresh6");
														refreshViewMenuActionBar();
														alertDialog.dismiss();
													}
												} else {
													// Example: a menu line at 2 units accepts 3
													// directly. Entering 2 or 1 needs permitirbajarmanu;
													// without it a toast is shown and the dialog stays
													// open.
													if (unidades  > ticket.getTickets_lin().get(position).getUnidades()) {
														if (ticket.getTickets_lin().get(position).isEsMenu()) {
															if (!ticket.getTickets_lin().get(position).getSumaArtMenu()) {
																if (!prefs.getBoolean("numerosNegativos", true) && unidades <= 0) {
																	Toast.makeText(context, "Introduza una cantidad superior a 0.", Toast.LENGTH_LONG).show();
																	importeValido = false;
																} else {
																	Log.d("MENU_ACTIVITY_IMAGENES", "onClick: No suma ArtMenu");
																	if (unidades < ticket.getTickets_lin().get(position).getUnidadesOriginales() && ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() > 0) {
																		if (prefs.getBoolean("permitirDisminuirAparcada", true)) {
																			ticket.getTickets_lin().get(position).setUnidades(unidades);
																		} else {
																			UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
																		}
																	} else {
																		ticket.getTickets_lin().get(position).setUnidades(unidades);
																	}
																	importeValido = true;
																}
															} else {
																UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);
																importeValido = true;
															}

															if (importeValido) {
																indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
																vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
																topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

																ticket.getTickets_lin().get(lineaResaltada).setUnidadesModificadas(true);
																ticket.getTickets_lin().get(lineaResaltada).setImporteBase((float) -2 * 1000);
																recalculaPrecioEnDetalles();
																actualizaListViewListaArticulos();
																Log.d("MENU_ACTIVITY_IMAGENES", "onClick: refresh6");
																refreshViewMenuActionBar();
																alertDialog.dismiss();
															}
														}
													} else {
														if (prefs.getBoolean("permitirbajarmanu", false)) {
															if (!ticket.getTickets_lin().get(position).getSumaArtMenu()) {
																if (!prefs.getBoolean("numerosNegativos", true) && unidades <= 0) {
																	Toast.makeText(context, "Introduza una cantidad superior a 0.", Toast.LENGTH_LONG).show();
																	importeValido = false;
																} else {
																	Log.d("MENU_ACTIVITY_IMAGENES", "onClick: No suma ArtMenu");
																	if (unidades < ticket.getTickets_lin().get(position).getUnidadesOriginales() && ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() > 0) {
																		if (prefs.getBoolean("permitirDisminuirAparcada", true)) {
																			ticket.getTickets_lin().get(position).setUnidades(unidades);
																		} else {
																			UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
																		}
																	} else {
																		ticket.getTickets_lin().get(position).setUnidades(unidades);
																	}
																	importeValido = true;
																}
															} else {
																UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);
																importeValido = true;
															}

															if (importeValido) {
																indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
																vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
																topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

																ticket.getTickets_lin().get(lineaResaltada).setUnidadesModificadas(true);
																ticket.getTickets_lin().get(lineaResaltada).setImporteBase((float) -2 * 1000);
																recalculaPrecioEnDetalles();
																actualizaListViewListaArticulos();
																Log.d("MENU_ACTIVITY_IMAGENES", "onClick: refresh6");
																refreshViewMenuActionBar();
																alertDialog.dismiss();
															}
														} else {
															Toast toast = Toast.makeText(ctx, "No se pueden seleccionar unidades inferiores a las seleccionadas", Toast.LENGTH_LONG);
															toast.setGravity(Gravity.CENTER, 0, -100);

															if (!prefs.getBoolean("modo_color", true)) {
																View vista = toast.getView();
																vista.setBackgroundColor(Color.RED);
															}

															toast.show();
														}
													}
												}
											}
										}
									}
								}
							});

							btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
						}
					}

					// Whatever the dialog does, the long press also moves the highlight to this
					// row.
					indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
					vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
					topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

					lineaResaltada = position;
					articuloResaltado = true;
					idArticuloResaltado = ticket.getTickets_lin().get(position).getIdArticulo();

					actualizaListViewListaArticulos();

					adaptadorListaArticulos.notifyDataSetChanged();
					return true;
				}
			});


			//--------------------------------------CLICK NOMBRE ART--------------------------------------------------------
			txtMenuListViewArticulo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an already highlighted menu line opens the menu editor and finishes
					// this activity. Its state travels only in the extras.
					if (lineaResaltada == position){
						if (ticket.getTickets_lin().get(position).isEsMenu()) {
							if (!UtilsApp.isVersionDemo()) {
								menuPulsado = true;
								Intent intent = new Intent(ctx, SeleccionarMenuActivity.class);
								intent.putExtra("mesa", mesa);
								intent.putExtra("esNueva", false);
								intent.putExtra("ticket_lin", (Serializable) ticket.getTickets_lin().get(position));
								intent.putExtra("empleado", empleado);
								intent.putExtra("position", position);
								intent.putExtra("ticket", ticket);
								intent.putExtra("idArticuloMenu", ticket.getTickets_lin().get(position).getIdArticulo());
								// Summing menu lines are forced to 1 unit in getView, so their
								// real count comes from unidadesOriginales. The extra is a float
								// in that case and an int otherwise, and the receiver must read
								// the matching type.
								if (ticket.getTickets_lin().get(position).getSumaArtMenu()) {
									intent.putExtra("numeroDeMenus", ticket.getTickets_lin().get(position).getUnidadesOriginales());
								} else {
									intent.putExtra("numeroDeMenus", (int) ticket.getTickets_lin().get(position).getUnidades());
								}
								intent.putExtra("mesasOcupadas", mesasOcupadas);
								intent.putExtra("tarifaSalActual", tarifaSalonActual);
								if (ticket.getTickets_lin().get(position).getSumaArtMenu()) {
									Log.d("MENU_ACTIVITY_IMAGENES", "onClick: SetImporteModificado");
									// Summing menu lines are marked as price-modified before they
									// are handed over.
									ticket.getTickets_lin().get(position).setImporteModificado(1);
								} else {
									Log.d("NOOOOOOOOOOOOOO sumaaaa", "menu");
								}
								startActivity(intent);

								artFor = null;
								finish();
							} else {
								UtilsGlop.showAlertDialog(ctx, R.string.aviso_opcion_bloqueada_en_demo);
							}
						}
					}
					indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
					vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
					topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

					lineaResaltada = position;
					articuloResaltado = true;
					idArticuloResaltado = ticket.getTickets_lin().get(position).getIdArticulo();

					actualizaListViewListaArticulos();
				}
			});
				txtMenuListViewArticulo.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Non-menu lines: an unsaved line (idLinTicket < 0) that allows a free
						// description offers details or editing. Any other line goes straight to
						// details.
						if (!ticket.getTickets_lin().get(position).isEsMenu()) {
							AlertDialog.Builder alert1 = new AlertDialog.Builder(MenuActivityImagenes.this);
							alert1.setTitle("¿Qué desea hacer?");

							if (ticket.getTickets_lin().get(position).getIdLinTicket()<0&&ticket.getTickets_lin().get(position).getPreguntaDescripcion()) {
								alert1.setPositiveButton("Ver detalles del artículo",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												MenuActivityImagenes.this.detallesArt();
											}
										});

								alert1.setNegativeButton("Modificar descripción",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

												indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
												vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
												topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();
												lineaResaltada = position;
												articuloResaltado = true;
												idArticuloResaltado = ticket.getTickets_lin().get(position).getIdArticulo();
												Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaArticulos: txtMenuListViewArticulo.onLongClick: Actualizando datos");
												actualizaListViewListaArticulos();
												if (ticket.getTickets_lin().get(position).getPreguntaDescripcion())
													MenuActivityImagenes.this.preguntaDescripción();
												else {
													Toast toast = Toast.makeText(ctx,R.string.error_art_no_descripcion_libre,Toast.LENGTH_LONG);

													toast.setGravity(Gravity.CENTER,0,-100);

													if(!prefs.getBoolean("modo_color",true)){
														View vista = toast.getView();
														vista.setBackgroundColor(Color.RED);
													}

													toast.show();
												}
											}
										});
								alert1.show();
							}else {
								MenuActivityImagenes.this.detallesArt();
							}

						}
						else
						{
							// For menu lines the long press opens the editor without requiring the
							// row to be highlighted. It also passes the family id, so
							// familiaTPVseleccionada must be set.
							if(UtilsApp.isVersionDemo()){
								UtilsGlop.showAlertDialog(ctx,R.string.aviso_opcion_bloqueada_en_demo);
							}else {
								menuPulsado = true;
								Intent intent = new Intent(ctx, SeleccionarMenuActivity.class);
								intent.putExtra("mesa", mesa);
								intent.putExtra("esNueva", false);
								intent.putExtra("ticket_lin", (Serializable) ticket.getTickets_lin().get(position));
								intent.putExtra("empleado", empleado);
								intent.putExtra("position", position);
								intent.putExtra("ticket", ticket);
								intent.putExtra("idArticuloMenu", ticket.getTickets_lin().get(position).getIdArticulo());
								if (ticket.getTickets_lin().get(position).getSumaArtMenu()) {
									intent.putExtra("numeroDeMenus", ticket.getTickets_lin().get(position).getUnidadesOriginales());
								} else {
									intent.putExtra("numeroDeMenus", (int) ticket.getTickets_lin().get(position).getUnidades());
								}
								intent.putExtra("mesasOcupadas", mesasOcupadas);
								intent.putExtra("tarifaSalActual", tarifaSalonActual);
								intent.putExtra("familia", familiaTPVseleccionada.getIdFamiliaTPV());
								artFor = null;
								startActivity(intent);
								finish();
							}
						}
						return true;
					}
				});


			//--------------------------------------CLICK PRECIO UNIDAD---------------------------------------------
			txtMenuListViewPrecio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
					vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
					topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

					lineaResaltada = position;
					articuloResaltado = true;
					idArticuloResaltado = ticket.getTickets_lin().get(position).getIdArticulo();

					actualizaListViewListaArticulos();
				}
			});
			//-----------------------------------------LONG CLICK PRECIO UNIDAD-------------------------------------
			txtMenuListViewPrecio.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
						// A long press edits the price only on the row that was already
						// highlighted, and only with modify-price permission.
						if(lineaResaltada==position){
						if (UtilsApp.isPuedeModificarPrecio())
							preguntaPrecio();
						else
							UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permisos_modificar_precio);
					}
					indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
					vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
					topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();
					lineaResaltada = position;
					articuloResaltado = true;
					idArticuloResaltado = ticket.getTickets_lin().get(position).getIdArticulo();

					actualizaListViewListaArticulos();

					Log.d("MENU_ACTIVITY_IMAGENES", "onLongClick: refresh8");
					refreshViewMenuActionBar();
					return true;
				}
			});
			//-------------------------------CLICK PRECIO TOTAL (UNIDAD*PRECIO UNIDAD)---------------------------
			txtMenuListViewPrecioAcumulado.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
					vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
					topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

					lineaResaltada = position;
					articuloResaltado = true;
					idArticuloResaltado = ticket.getTickets_lin().get(position).getIdArticulo();

					actualizaListViewListaArticulos();
				}
			});


			btnMenuListViewDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deleting requires Wi-Fi, except in the demo version.
					if ((UtilsNetwork.isDeviceWifi(ctx)) || UtilsApp.isVersionDemo()) {
						Log.e("PantallaImagenes", "AdaptadorListaArticulos onclick: TIENE WIFI");
						Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaArticulos: onClick: Cambiando opcion = 3 | Enviando reconectar");
						// EliminarArt takes no arguments, so the row index reaches it through pos.
						pos = position;

						// With a partial payment, only lines whose idLinTicket is -1 can be
						// deleted here.
						if(ticket.getImportePagoParcial()>0&& ticket.getTickets_lin().get(pos).getIdLinTicket()!=-1){

							AlertDialog.Builder al = new AlertDialog.Builder(ctx);
							al.setTitle("Se ha detectado un pago parcial.");
							al.setMessage("Se ha detectado un pago parcial en este ticket, porfavor para realizar esta acción acuda al TPV");
							al.setPositiveButton("Aceptar",null);
							al.show();
						}
						else {
							EliminarArt();
						}

					} else {
						Log.e("PantallaImagenes", "AdaptadorListaArticulos onclick: NOOO TIENE WIFI");

						Toast toast = Toast.makeText(ctx, R.string.error_WIFI_borrado_articulo, Toast.LENGTH_LONG);

						toast.setGravity(Gravity.CENTER, 0, -100);

						if (!prefs.getBoolean("modo_color", true)) {
							View vista = toast.getView();
							vista.setBackgroundColor(Color.RED);
						}

						toast.show();
					}
				}
			});

			return (item);
		}
	}
}

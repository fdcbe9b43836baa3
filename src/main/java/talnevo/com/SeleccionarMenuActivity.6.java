package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.InputFilter;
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
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.android_xml.XMLgruposCocina;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.GrupoCocina;
import talnevo.com.clases_simples.Stock;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Lets the user choose the articles of a menu ticket line. It keeps a running count of selected
 * units that may not exceed maximoArticulosSeleccionables.
 */
public class SeleccionarMenuActivity extends ExpandableListActivity {
	
	private AdaptadorListaArticulos adaptadorListaArticulos;
	private TB_Ticket_Lin ticket_lin;
	private String nombreAux;
	private int unidades, unidadesAux, unidadesAnteriores;
	private ArticuloTPV articuloAux;
	private boolean esPrecio, esEliminado, esPrecioLong;
	private int indexListaArticulos, topListaArticulos;
	int i;
	int lineaResaltada;
	boolean articuloResaltado;
	int idArticuloResaltado;
	private ListView listViewMenuListaArticulos;
	private View vieListaArticulos;
	private TextView txtGrupoCocina, txtSeleccionarMenuCantidad;
	private int anularLineaTask_idLinTicket, anularLineaTask_procedencia;
	private Integer imprimirLineaTask_procedencia;
	private int imprimirLineaTask_position;
	private float imprimirLineaTask_unidades;
	private ProgressDialog progDialog_AnularLineaTask;
	private SharedPreferences prefs;
	private int count;
	private float maximoArticulosSeleccionables;
	private final Context ctx;
	private ArrayList<Integer> articulosSeleccionados;
	boolean esPrimeraVez;
	
	/**
	 * Draws one row per menu article of ticket_lin. All clicks act on the row at the captured
	 * position and share the highlight state held by the activity.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public class AdaptadorListaArticulos extends ArrayAdapter{
		
		View item;
		Activity context;
		
		@Override
		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A fresh row is inflated on every call and convertView is never reused, so the
			// listeners below always belong to this position.
			item = context.getLayoutInflater().inflate(R.layout.menu_list_view_lista_articulos_item_menu, null);
			
			
			Log.e("SELECCIONAR_MENU", "adaptadorListaArticulos POSITION: " + Integer.toString(position));
			
			// Cleared as soon as any row is drawn.
			esPrimeraVez = false;
			
			final TextView txtMenuListViewUnidades = (TextView) item.findViewById(R.id.txtMenuListViewUnidades);
			final TextView txtMenuListViewArticulo = (TextView) item.findViewById(R.id.txtMenuListViewArticulo);
			final Button btnMenuListViewDelete = (Button) item.findViewById(R.id.btnMenuListViewDelete);
			final TextView txtMenuListViewGrupoCocina = (TextView) item.findViewById(R.id.txtMenuListViewGrupoCocina);
			
			// modo_color defaults to true, which selects the light palette.
			if (prefs.getBoolean("modo_color", true)){
				item.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_claro);
				txtMenuListViewGrupoCocina.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
				txtMenuListViewArticulo.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
				txtMenuListViewUnidades.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
				txtMenuListViewUnidades.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_claro);
				txtMenuListViewArticulo.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_claro);
				txtMenuListViewGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde_claro);
			}else{
				item.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
				txtMenuListViewGrupoCocina.setTextColor(getResources().getColor(R.color.whiteFF));
				txtMenuListViewArticulo.setTextColor(getResources().getColor(R.color.whiteFF));
				txtMenuListViewUnidades.setTextColor(getResources().getColor(R.color.whiteFF));
				txtMenuListViewUnidades.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
				txtMenuListViewArticulo.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
				txtMenuListViewGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
			}
						
			// Only the highlighted row gets the selected background.
			if (position == lineaResaltada && articuloResaltado == true){ 
				
				if (prefs.getBoolean("modo_color", true)){
					
					item.setBackgroundResource(R.drawable.aa_menu_lista_articulos_art_seleccionado_claro);
					txtMenuListViewGrupoCocina.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
					txtMenuListViewArticulo.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
					txtMenuListViewUnidades.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
					
					txtMenuListViewGrupoCocina.setBackgroundColor(getResources().getColor(R.color.COLOR_PARA_SERVIR));
					txtMenuListViewArticulo.setBackgroundColor(getResources().getColor(R.color.COLOR_PARA_SERVIR));
					txtMenuListViewUnidades.setBackgroundColor(getResources().getColor(R.color.COLOR_PARA_SERVIR));

				}else{
					
					item.setBackgroundResource(R.drawable.aa_menu_lista_articulos_art_seleccionado);
					txtMenuListViewUnidades.setBackgroundResource(R.drawable.aa_fondo_banner_sin_borde);
					txtMenuListViewArticulo.setTextColor(Color.WHITE);
					txtMenuListViewGrupoCocina.setTextColor(Color.WHITE);

				}	
			}else{
				
				btnMenuListViewDelete.setBackgroundColor(Color.TRANSPARENT);

				
			}
			
			// Units are truncated to a whole number for display.
			unidades = (int) ticket_lin.getArticulosMenu().get(position).getUnidades();

			
			if (unidades == unidades){
				txtMenuListViewUnidades.setText(unidades + "");
			}else {
				txtMenuListViewUnidades.setText(unidades + "");
			}
			
			txtMenuListViewArticulo.setText(ticket_lin.getArticulosMenu().get(position).getDescripcion());
			
			Log.e("ordn: ", Integer.toString(ticket_lin.getArticulosMenu().get(position).getIdGrupoCocina()));

			if (ticket_lin.getArticulosMenu().get(position).getIdGrupoCocina() != 0 ){
				
				GrupoCocina grupoCocina = XMLgruposCocina.getGrupoCocinaById(ticket_lin.getArticulosMenu().get(position).getIdGrupoCocina());
				
				// The row shows the group's order, while the header shows the group's description,
				// and only for the highlighted row.
				txtMenuListViewGrupoCocina.setText("GC: " + Integer.toString(grupoCocina.getOrden()));
				
				if (lineaResaltada == position){
					txtGrupoCocina.setText("GC: " + grupoCocina.getDescripcion());
					Log.e("GETWIEW gc: ", grupoCocina.getDescripcion() );
				}
				
			}else{
				
				txtMenuListViewGrupoCocina.setText("GC: " + "-");
				if (lineaResaltada == position){
					txtGrupoCocina.setText("GC: " + "-");
				}
				
			}
			
			txtMenuListViewUnidades.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
										 
					// At or above the maximum, the tap neither adds a unit nor moves the
					// highlight. It only shows the limit alert.
					if (count < maximoArticulosSeleccionables){
						
						// The first tap on a row only highlights it. A tap on the row that is
						// already highlighted adds one unit.
						if (lineaResaltada == position){
							// A line that already has a menu-line id keeps its units.
							if (ticket_lin.getArticulosMenu().get(position).getIdLinTicketMenu() > 0){
								UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_cambio_unidades);
							}else {

								//Sumamos 1 unidad 
							 	esEliminado = false;
							
								//Solo comprobamos el stock si el articulo no es de tipo Talla Color y si esta seleccionada la
								//opcion de control de stock
								Stock stock = null;
								double stockMenor = 0;
								double stockMin = 0;
								if (!articuloAux.isTallaColor() && prefs.getBoolean("mostrar_stock",false)){
									if (cargarStock(articuloAux)){
										ArrayList<Stock> stocks = JSONstockLocal.readStockSinStock(articuloAux.getIdArticuloTPV());
										for (int i = 0; i < stocks.size();i++){
											// Warehouses whose type is "0" never count toward
											// stock.
											if (prefs.getBoolean("mostrar_stock",false) && !(JSONalmacenes.readAlmacenesById(stocks.get(i).getIdAlmacen()).getTipoAlmacen().equals("0"))){
												// stockMenor is built up over the warehouses that
												// pass the filter. If it is below a warehouse's
												// stock, it is reset to that stock minus its
												// stock_v. Otherwise that stock_v is subtracted from
												// it. For example, warehouses (10, 3) then (5, 1)
												// give 7, then 7 - 1 = 6.
												if (stockMenor < stocks.get(i).getStock())
													stockMenor = stocks.get(i).getStock() - stocks.get(i).getStock_v();
												else
													stockMenor = stockMenor - stocks.get(i).getStock_v();
												// stockMin keeps the largest minimum of any counted
												// warehouse.
												if (stockMin < stocks.get(i).getStockMin())
													stockMin = stocks.get(i).getStockMin();
												stock = stocks.get(i);
											}
										}
									}
								}
								
								if (stock != null){
									// The line already holds at least the available stock and
									// selling without stock is off. The unit is refused, and
									// neither the line nor count changes.
									if (ticket_lin.getArticulosMenu().get(position).getUnidades() >= stockMenor && !prefs.getBoolean("venta_sin_stock", true)){
										UtilsGlop.showAlertDialog(getContext(), "Sin stock", "El artículo seleccionado no puede ser añadido a la venta ya que no dispone de stock");
										if (prefs.getBoolean("aviso_sonoro",false)){
											MediaPlayer mp = MediaPlayer.create(SeleccionarMenuActivity.this, R.raw.alerta);
											mp.start();
										}
									} else if (prefs.getBoolean("venta_sin_stock", true) && prefs.getBoolean("sin_stock",false) && ticket_lin.getArticulosMenu().get(position).getUnidades() >= stockMenor){
										UtilsGlop.showAlertDialog(getContext(), "Sin stock", "El artículo seleccionado no dispone de stock en estos momentos");
										if (prefs.getBoolean("aviso_sonoro",false)){
											MediaPlayer mp = MediaPlayer.create(SeleccionarMenuActivity.this, R.raw.alerta);
											mp.start();
										}
										ticket_lin.getArticulosMenu().get(position).setUnidades(ticket_lin.getArticulosMenu().get(position).getUnidades() + 1);
										count = count + 1;
									}else {
										// Warns once the new unit would reach the available stock
										// minus the minimum. For example, with stockMenor 6 and
										// stockMin 2, the warning starts at the 4th unit. The unit
										// is added either way.
										if (prefs.getBoolean("stock_min",false) && ticket_lin.getArticulosMenu().get(position).getUnidades()+1 >= stockMenor-stockMin){
											UtilsGlop.showAlertDialog(getContext(), "Stock mínimo", "El stock de este artículo se encuentra por debajo del stock mínimo");
											if (prefs.getBoolean("aviso_sonoro",false)){
												MediaPlayer mp = MediaPlayer.create(SeleccionarMenuActivity.this, R.raw.alerta);
												mp.start();
											}
										
										}
										ticket_lin.getArticulosMenu().get(position).setUnidades(ticket_lin.getArticulosMenu().get(position).getUnidades() + 1);
										count = count + 1;								
									}
								}else{
									ticket_lin.getArticulosMenu().get(position).setUnidades(ticket_lin.getArticulosMenu().get(position).getUnidades() + 1);
									count = count + 1;	
								}
							
								txtSeleccionarMenuCantidad.setText("("+count+"/"+(int)maximoArticulosSeleccionables+")");

								
								esPrecio = true;
								nombreAux = (String) txtMenuListViewArticulo.getText();

								actualizamosMenu();	
							
								Log.e("SELECCIONAR_MENU", "txtMenuListViewUnidades.setOnClickListener COUNT: " + Integer.toString(count));
								
							}	
						}						
			
						// Save the scroll position and the first child's top offset before the
						// refresh, so the list can be put back where it was. With no visible
						// child, the offset is 0.
						indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
						vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
						topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();
						
						lineaResaltada = position;
						articuloResaltado = true;
						idArticuloResaltado = ticket_lin.getArticulosMenu().get(position).getIdArticulo();
						actualizaListViewListaArticulos();
					
					}else{
						UtilsGlop.showAlertDialog(ctx, R.string.aviso_maximo_articulos_seleccionables);
					}
					
				}
			});
			
			txtMenuListViewUnidades.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
						
					// The quantity picker opens only for the row that is already highlighted. Any
					// other row is just highlighted.
					if (lineaResaltada == position){ 
						
						// Units can be typed only while the ticket line has a negative id.
						if (ticket_lin.getIdLinTicket()<0){
						
							esEliminado = false;
							
							final AlertDialog alertDialog;

							LayoutInflater inflater = (LayoutInflater) context
									.getSystemService(LAYOUT_INFLATER_SERVICE);

							View layout;
							if (prefs.getBoolean("modo_color", true)){
								layout = inflater.inflate(R.layout.picker_mesa_claro,
										(ViewGroup) findViewById(R.id.picker_mesa));
							}else{
								layout = inflater.inflate(R.layout.picker_mesa,
										(ViewGroup) findViewById(R.id.picker_mesa));
							}

							AlertDialog.Builder builder = new AlertDialog.Builder(context);

							builder.setView(layout);

							alertDialog = builder.create();

					        // Keep the soft keyboard open so the quantity can be typed at once.
					        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

							alertDialog.show();

							TextView lblPicker = (TextView) layout
									.findViewById(R.id.lblPicker);
							final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
							Button btnPickerAceptar = (Button) layout
									.findViewById(R.id.btnPickerAceptar);
							Button btnPickerCancelar = (Button) layout
									.findViewById(R.id.btnPickerCancelar);

							lblPicker.setText(R.string.picker_cantidad_articulos);
							
							unidadesAnteriores = (int) ticket_lin.getArticulosMenu().get(position).getUnidades();
							txtPicker.setText(Integer.toString(unidadesAnteriores));
				            txtPicker.selectAll();
				            
				            txtPicker.setFilters(new InputFilter[] { new NoDotInputFilter(ctx) });
				            
				            // The plus and minus buttons are wired only in light colour mode.
				            if (prefs.getBoolean("modo_color", true)){
				            	
			            		ImageButton btMas = (ImageButton) 
			            				layout.findViewById(R.id.btMas);
			            		
			            		ImageButton btMenos = (ImageButton) 
			            				layout.findViewById(R.id.btMenos);

								btMas.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
										// The field must contain at least one digit before it is
										// parsed. With no digits, plus sets it to 1 and minus sets
										// it to 0.
										if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
											
											int num = Integer.valueOf(txtPicker.getText().toString()) + 1;
											txtPicker.setText(num + "");
						            	}else{
						            		txtPicker.setText("1");
						            	}

									}
								});

			            		
								btMenos.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
										if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
											
											int num = Integer.valueOf(txtPicker.getText().toString()) - 1;
											txtPicker.setText(num + "");
						            	}else{
						            		txtPicker.setText("0");
						            	}

									}
								});
				            }	
							

							btnPickerAceptar.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
									// Without a digit in the field, Accept does nothing and the
									// dialog stays open.
									if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")){
									
										float unidades = UtilsGlop.stringToFloat(txtPicker.getText()
												.toString());
										
										if (unidades>0 && ticket_lin.getIdLinTicket() >0){
											UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_cambio_unidades);
										}else {
											//Solo comprobamos el stock si el articulo no es de tipo Talla Color y si esta 
											//seleccionada la opcion de control de stock
											Stock stock = null;
											double stockMenor = 0;
											double stockMin = 0;
											if (!articuloAux.isTallaColor() && prefs.getBoolean("mostrar_stock",false)){
												if (cargarStock(articuloAux)){
													ArrayList<Stock> stocks = JSONstockLocal.readStockSinStock(articuloAux.getIdArticuloTPV());
													for (int i = 0; i < stocks.size();i++){
														if (prefs.getBoolean("mostrar_stock",false) && !(JSONalmacenes.readAlmacenesById(stocks.get(i).getIdAlmacen()).getTipoAlmacen().equals("0"))){
															if (stockMenor < stocks.get(i).getStock())
																stockMenor = stocks.get(i).getStock() - stocks.get(i).getStock_v();
															else
																stockMenor = stockMenor - stocks.get(i).getStock_v();
															if (stockMin < stocks.get(i).getStockMin())
																stockMin = stocks.get(i).getStockMin();
															stock = stocks.get(i);
														}
													}
												}
											}
											
											// A value whose digits are exactly "0" leaves the line
											// unchanged. The list is still refreshed and the
											// dialog still closes.
											if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("") && !txtPicker.getText().toString().replaceAll("\\D+", "").equals("0")
													&& !txtPicker.getText().toString().replaceAll("\\D+", "").equals("") ){

												// True means the new quantity may be applied. It
												// turns false only when selling without stock is off
												// and the request exceeds the stock.
												boolean sinStock = true;
												
												if (stock != null){
													// Example: with 6 available and a minimum of 2,
													// stockN is 4, so asking for 4 or more units
													// triggers the minimum-stock warning.
													double stockN = stockMenor - stockMin;
													
													// Unlike the tap path, which compares with >=, this
													// uses > so asking for exactly stockMenor units is
													// allowed. For example, with 6 available, 6 passes
													// and 7 is refused.
													if (unidades > stockMenor && !prefs.getBoolean("venta_sin_stock", true)){
														UtilsGlop.showAlertDialog(getContext(), "Sin stock", "El artículo seleccionado no puede ser añadido a la venta ya que no dispone de stock");
														if (prefs.getBoolean("aviso_sonoro",false)){
															MediaPlayer mp = MediaPlayer.create(SeleccionarMenuActivity.this, R.raw.alerta);
															mp.start();
														}
														sinStock = false;
													} else if (prefs.getBoolean("venta_sin_stock", true) && prefs.getBoolean("sin_stock",false) && unidades > stockMenor){
														UtilsGlop.showAlertDialog(getContext(), "Sin stock", "El artículo seleccionado no dispone de stock en estos momentos");
														if (prefs.getBoolean("aviso_sonoro",false)){
															MediaPlayer mp = MediaPlayer.create(SeleccionarMenuActivity.this, R.raw.alerta);
															mp.start();
														}
													}else {
														if (prefs.getBoolean("stock_min",false) && unidades >= stockN){
															UtilsGlop.showAlertDialog(getContext(), "Stock mínimo", "El stock de este artículo se encuentra por debajo del stock mínimo");
															if (prefs.getBoolean("aviso_sonoro",false)){
																MediaPlayer mp = MediaPlayer.create(SeleccionarMenuActivity.this, R.raw.alerta);
																mp.start();
															}
														
														}
													}
												}
												if (sinStock){
													// This writes the activity field, which the local
													// float unidades shadows inside this listener.
													SeleccionarMenuActivity.this.unidades = (int) unidades;
													
													int count_aux = count;
													
													// Recompute the running total by swapping this
													// line's old units for the new ones rather than
													// adding them on top.
													count = count - unidadesAnteriores;
													
													count = count + SeleccionarMenuActivity.this.unidades;
													
													// Roll back to the saved total if the new total
													// exceeds the maximum. For example, with count 5,
													// previous units 2, new units 4 and a maximum of 6,
													// the total would be 7, so count goes back to 5 and
													// the line is left as it was.
													if (count > maximoArticulosSeleccionables){
														UtilsGlop.showAlertDialog(ctx, R.string.aviso_maximo_articulos_seleccionables2);
														count = count_aux;
													} else {
														ticket_lin.getArticulosMenu().get(position).setUnidades(SeleccionarMenuActivity.this.unidades);
														txtSeleccionarMenuCantidad.setText("("+count+"/"+(int)maximoArticulosSeleccionables+")");
														nombreAux = (String) txtMenuListViewArticulo.getText();
														esPrecioLong = true;
														actualizamosMenu();
													}
												}
												
											}
										}
									
										// Refresh the list before closing the dialog, whether or
										// not the quantity was applied.
										indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
										vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
										topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

										actualizaListViewListaArticulos();
				
										alertDialog.dismiss();
									}
								}
							});

							btnPickerCancelar
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											alertDialog.dismiss();

										}
									});			
							
						}else{
							UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_cambio_unidades);
						}
							
				
					}
						
					// Every long-press ends by highlighting this row. Returning true consumes the
					// event, so the click listener does not also fire.
					indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
					vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
					topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();
					
					lineaResaltada = position;
					articuloResaltado = true;
					idArticuloResaltado = ticket_lin.getArticulosMenu().get(position).getIdArticulo();

					actualizaListViewListaArticulos();
					
					return true;
					
				}
				
			});
			
			txtMenuListViewArticulo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Log.e("onclick nombre: ", ticket_lin.getArticulosMenu().get(position).getDescripcion());
						
						// Group id 0 means no kitchen group, which is shown as "-". The header
						// text changes only if this row was already highlighted.
						if (ticket_lin.getArticulosMenu().get(position).getIdGrupoCocina() != 0){
							
							GrupoCocina grupoCocina = XMLgruposCocina.getGrupoCocinaById(ticket_lin.getArticulosMenu().get(position).getIdGrupoCocina());
							
							
							if (lineaResaltada == position){
								txtGrupoCocina.setText("GC: " + grupoCocina.getDescripcion());
								Log.e("gc: ", grupoCocina.getDescripcion() );
							}
							
						}else {
							
							if (lineaResaltada == position){
								txtGrupoCocina.setText("GC: " + "-");
							}
							
						}
		
					indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
					vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
					topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();

					lineaResaltada = position;
					articuloResaltado = true;
					idArticuloResaltado = ticket_lin.getArticulosMenu().get(position).getIdArticulo();
					actualizaListViewListaArticulos();
		
				}
			});
			
			
			btnMenuListViewDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Delete acts only on the highlighted row. A tap on any other row's delete
					// button just highlights that row.
					if (lineaResaltada == position){ 
						
							// Lines that already have a menu-line id can be removed only over
							// Wi-Fi, unless the app is the demo version.
							if (ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu()>0){
								
								// Recorded for the delete and print flow before the Wi-Fi check,
								// so they are set even when the delete is refused.
								imprimirLineaTask_position = position;			
								imprimirLineaTask_unidades = ticket_lin.getUnidades();
								imprimirLineaTask_procedencia = 2;							
																
					    		if (!UtilsNetwork.isDeviceWifi(ctx) && !UtilsApp.isVersionDemo()){
					    			
					    			Log.e("SELECCIONAR_MENU", "SeleccionarMenuActivity.AdaptadorListaArticulosbtnMenuListViewDelete.setOnClickListener: NOOO TIENE WIFI");
					    			Toast toast = Toast.makeText(ctx, R.string.error_WIFI_borrado_articulo, Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, -100);
									if (!prefs.getBoolean("modo_color", true))
										toast.getView().setBackgroundColor(Color.RED);
									toast.show();									
					    			
					    		}else{
					    			
					    			Log.e("SELECCIONAR_MENU", "SeleccionarMenuActivity.AdaptadorListaArticulosbtnMenuListViewDelete.setOnClickListener: TIENE WIFI ");
	
									// Take this line's units back off the running total before the
									// line is removed.
									int unidades_aux = (int) ticket_lin.getArticulosMenu().get(position).getUnidades();
									
									count = count - unidades_aux;
									
									Log.e("ELIMINAR ", Integer.toString(unidades_aux) + " count " + Integer.toString(count));
									
									txtSeleccionarMenuCantidad.setText("("+count+"/"+(int)maximoArticulosSeleccionables+")");

									
									esEliminado = true;
									
									nombreAux = (String) txtMenuListViewArticulo.getText();
									unidadesAux = unidades_aux;									
																			
									Log.e("NombreAux; ", nombreAux + " Unidades aux: " + Integer.toString(unidadesAux));
									
									actualizamosMenu();	
																		
									ArticuloTPV articuloTPV = XMLarticulosTPV.getArticuloTpvXMLbyIDarticulo_Final(ticket_lin.getArticulosMenu().get(position).getIdArticulo()); 
									
									//eliminamos el artículo al array list de los artículos que han sido seleccionados
									articulosSeleccionados.remove((Integer) articuloTPV.getIdArticuloTPV());
									
									ArrayList<TB_Ticket_Lin_Menu> as = ticket_lin.getArticulosMenuByIdArticulo(articuloTPV.getIdArticuloTPV());
									
									// Uses the id of the first menu line that holds this article.
									anularLineaTask_idLinTicket = as.get(0).getIdLinTicketMenu();
									
									//Eliminamos la linea del ticket
									
									if (anularLineaTask_idLinTicket>0){
										
										String big_message = getResources().getString(R.string.progress_bar_intentando_conectar);
						
										progDialog_AnularLineaTask = ProgressDialog.show(ctx, "", big_message, true,true);				
										anularLineaTask_procedencia = 0;
						
										// Runs on the thread pool executor, so it does not queue
										// behind other AsyncTasks on the default serial executor.
										new SeleccionarMenuActivity.AnularLineaTask().executeOnExecutor(AnularLineaTask.THREAD_POOL_EXECUTOR, anularLineaTask_idLinTicket);
										
										
										unidadesAux = (int) ticket_lin.getArticulosMenu().get(position).getUnidades();
										ticket_lin.remove(position);
										
										Log.e("anularLineaTask", "asdlkfj");
																
									}
					    		}								
								
							}else{
							
								Log.e("SELECCIONAR_MENU", "SeleccionarMenuActivity.AdaptadorListaArticulosbtnMenuListViewDelete.setOnClickListener:  ES LA PRIMERA VEZ");
		
								int unidades_aux = (int) ticket_lin.getArticulosMenu().get(position).getUnidades();
								
								count = count - unidades_aux;
								
								Log.e("ELIMINAR ", Integer.toString(unidades_aux) + " count " + Integer.toString(count));
								
								txtSeleccionarMenuCantidad.setText("("+count+"/"+(int)maximoArticulosSeleccionables+")");

								esEliminado = true;
								
								nombreAux = (String) txtMenuListViewArticulo.getText();
								unidadesAux = unidades_aux;									
																		
								Log.e("NombreAux; ", nombreAux + " Unidades aux: " + Integer.toString(unidadesAux));
																			
								actualizamosMenu();	
								
								// Remove the line, then remove the same index once per extra. Each
								// removal shifts the next entry into that slot, so two extras
								// remove three entries.
								int size = ticket_lin.getArt_extras().size();
								
								ticket_lin.getArticulosMenu().remove(position);
								
								if (size > 0)
									for (int i = 1; i <= size; i ++)
										ticket_lin.getArticulosMenu().remove(position);
								
								articuloResaltado = false;
								
								
								// Clear the highlight if its row was deleted, or move it up one if
								// it was below the deleted row.
								if (position==lineaResaltada){
									
									lineaResaltada = -1;
									
								}else if (lineaResaltada>position){
									
									lineaResaltada--;
									
								}
												
								
								indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
								vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
								topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();
									
								actualizaListViewListaArticulos();
								
						}
							
					}else{
						
						lineaResaltada = position;
						articuloResaltado = true;
						idArticuloResaltado = ticket_lin.getArticulosMenu().get(position).getIdArticulo();
						
						indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
						vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
						topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();
						
						actualizaListViewListaArticulos();
						adaptadorListaArticulos.resaltaPrimeraLinea();	
						
					}
					
					// Every tap on delete ends with a refresh, whichever branch ran.
					actualizaListViewListaArticulos();
					
				}
			});
			
			
			return(item);
		}

	}

}

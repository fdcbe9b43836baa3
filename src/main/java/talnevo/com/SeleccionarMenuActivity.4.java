package talnevo.com;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.Menu;
import talnevo.com.clases_compuestas.Menu_Grupo;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Stock;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import telnedex.gd2017.R;

@SuppressWarnings("deprecation")
public class SeleccionarMenuActivity extends ExpandableListActivity {

	private final Context ctx;
	private TB_Ticket_Lin ticket_lin;
	private Menu menuArticulo;
	private ArticuloTPV articuloAux;

	private String cantidad;
	
	private int idArticuloMenu;
	private float numeroDeMenus;
	private float precioArtMenu;
	private float maximoArticulosSeleccionables;
	private int[] articulosSeleccionablesPorGrupos;
	private int[] articulosSeleccionadosPorGrupos;
	private ArrayList<Integer> articulosSeleccionados;
	private int[] groupsOpened;

	private SimpleExpandableListAdapter expListAdapter;
	private String[][] children;

	private TextView txtSeleccionarMenuCantidad;
	private int count;
	private int opcXML;
	private int formato;

	private int mItemPosition;
	private int mListPosition;
	private Parcelable mListState;

	private boolean esComentario;
	private boolean esAnyadir;
	boolean terminado;

	private AdaptadorListaArticulos adaptadorListaArticulos;

	private ListView listViewMenuListaArticulos;

	private boolean esGrupoCocina;

	private TextView txtCantidad;

	private ArrayList<ArticuloFormato> formatosTPV;

	private boolean haSidoModificada;

	boolean finalProceso;
	boolean ojito;
	boolean continuar;
	
	boolean articuloResaltado;
	private SharedPreferences prefs;
	int i;
	int lineaResaltada;
	int tarifaSalonActual;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = this.getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);

		// modo claro
		boolean modoColor = prefs.getBoolean("modo_color", true);

		// comprobamos si es modo claro
		if (modoColor) {
			setContentView(R.layout.seleccionar_menu_claro);
		} else {
			setContentView(R.layout.seleccionar_menu);
		}

		// getDatosIntent must run first because montamosMenu uses idArticuloMenu.
		getDatosIntent();

		montamosMenu(idArticuloMenu);

		initialize();
	}

	public void onGroupCollapse(int groupPosition) {
		super.onGroupCollapse(groupPosition);
		// groupsOpened holds 1 for an expanded group and 0 for a collapsed one, indexed by group
		// position.
		groupsOpened[groupPosition] = 0;
	}

	public void onGroupExpand(int groupPosition) {
		super.onGroupExpand(groupPosition);
		groupsOpened[groupPosition] = 1;
	}

	// Metodo para el teclado
	// ------------------------------------------------------------------------------------------
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Setting continuar stops onPause from parking the ticket a second time.
			continuar = true;
			// When the menu adds up its articles' prices, a server request (option 3) runs before
			// leaving. Otherwise the screen returns directly.
			if (ticket_lin.getSumaArtMenu()) {
				opcXML = 3;
				new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {

				continueAndReturnToMenuActivity(true);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {

		if (prefs.getString("aparcarAutomatico", "0").equals("1")) {
			Log.d("SELECCIONAR_MENU", "onPause: Continuar: " + continuar);
			// Automatic parking happens only when it is enabled, leaving has not already started,
			// and ojito is false.
			if (!continuar && !ojito) {
				Log.d("SELECCIONAR_MENU", "onPause: No entra");
				continueAndReturnToMenuActivity(false);
			}
		}
		super.onPause();
	}

	public void reconectar() {

		// An open socket is reused. A missing or closed socket forces a full reconnect first.
		if (UtilsApp.getSocketServicio() != null && UtilsApp.getSocketServicio().getSocketClient() != null) {
			if (!UtilsApp.getSocketServicio().getSocketClient().isClosed()) {
				new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new Reconectask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			new Reconectask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public class Reconectask extends AsyncTask<Object, Object, Object> {
		String conectar = "";
		boolean conOK;

		protected Object doInBackground(Object... obj) {
			UtilsConsultasGlop.disconnect();
			UtilsConsultasGlop.CrearSockets();

			// The connect order is only built when the device is on Wi-Fi.
			if (UtilsNetwork.isDeviceWifi(ctx)) {
				conectar = UtilsConsultasGlop.ordenGlop_Conectar();
			}
			return null;
		}

		protected void onPostExecute(Object result) {

			conOK = UtilsConsultasGlop.ConectarConGlop(conectar);

			if (conOK) {
				new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// A failed connection calls reconectar again, so this keeps retrying until it
				// connects.
				reconectar();
			}

		}
	}

	/**
	 * This returns the characters in reverse order, for example "abc" becomes "cba".
	 */
	public String invierteString(String stringOriginal) {
		Log.d("SELECCIONAR_MENU", "invierteString: " + stringOriginal);
		String stringInvertido = "";
		for (int i = stringOriginal.length(); i > 0; i--) {
			// Se obtiene cada caracter y se concatena a una cadena nueva
			stringInvertido += stringOriginal.charAt(i - 1);
		}
		Log.d("SELECCIONAR_MENU", "invierteString: resultado de " + stringOriginal + "\n " + stringInvertido);
		return stringInvertido;
	}

	private SimpleExpandableListAdapter creaSimpleExpandableListAdapter() {

		int group_row = 0;
		int child_row = 0;

		// comprobamos si queremos modo color o no
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		boolean modoColor = prefs.getBoolean("modo_color", true);

		if (modoColor) {
			group_row = R.layout.seleccionar_menu_group_row_claro;
			child_row = R.layout.seleccionar_menu_child_row_claro;
		} else {
			group_row = R.layout.seleccionar_menu_group_row;
			child_row = R.layout.seleccionar_menu_child_row;
		}

		// Keys and view ids pair up in order: "articulosMenu" fills childname and "cantidad" fills
		// child_quantity.
		return new SimpleExpandableListAdapter(this, createGroupList(), group_row, new String[] { "gruposNombre" },
				new int[] { R.id.groupname }, createChildList(), child_row, new String[] { "articulosMenu", "cantidad" },
				new int[] { R.id.childname, R.id.child_quantity });
	}

	private List<ArrayList<HashMap<String, String>>> createChildList() {

		ArrayList<ArrayList<HashMap<String, String>>> result = new ArrayList<ArrayList<HashMap<String, String>>>();
		for (int i = 0; i < menuArticulo.getGrupos().size(); ++i) {
			ArrayList<HashMap<String, String>> secList = new ArrayList<HashMap<String, String>>();

			// children guarda por cada grupo parejas de nombre y cantidad
			for (int j = 0; j < children[i].length; j = j + 2) {

				HashMap<String, String> child = new HashMap<String, String>();
				child.put("articulosMenu", children[i][j]);
				try {
					child.put("cantidad", children[i][j + 1]);
					secList.add(child);
				} catch (Exception e) {
					Log.d("SELECCIONAR_MENU", "createChildList: CHILDRE: Error: " + e.getMessage());
				}

				Log.d("SELECCIONAR_MENU", "createChildList: CHILDREN: " + child.toString());
			}

			result.add(secList);
		}

		return result;
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		haSidoModificada = true;
		boolean puedeSeguir = true;

		// children stores name and quantity in pairs, so child n's quantity sits at index n*2+1.
		// For example, child 2 reads index 5.
		cantidad = children[groupPosition][childPosition * 2 + 1];
		Log.d("SELECCIONAR_MENU", "onChildClick: Cantidad del hijo: " + cantidad);


		// The second child of the row view is the quantity TextView, which is used below as
		// txtCantidad.
		View vg = ((ViewGroup) v).getChildAt(1);

		try {
			TextView txtCatidadVersionAntigua = (TextView) vg.findViewById(R.id.child_quantity);

			Log.d("SELECCIONAR_MENU", "onChildClick: CHILDREN: " + txtCatidadVersionAntigua.getText().toString());
		} catch (Exception e) {

		}

		txtCantidad = (TextView) vg;
		Log.d("SELECCIONAR_MENU", "onChildClick: CHILDREN CANTIDA: " + txtCantidad.getText());
		cantidad = txtCantidad.getText().toString();

		// Solo se añaden articulos si no es comentario ni grupo de cocina
		// y si esAnyadir es true, y si el count es menor que el máximo
		// de articulos seleccionables
		if (!esComentario && !esGrupoCocina && esAnyadir) {

			if (count < maximoArticulosSeleccionables || esComentario) {
				Log.e("SeleccionarMenuActivity", ".onChildClick añadir articulos");
				ArticuloTPV a = ((Menu_Grupo) menuArticulo.getGrupos().get(groupPosition)).getArticulosMenu_artTPV(childPosition);
				articulosSeleccionados.add(a.getIdArticuloTPV());
				articuloAux = a;

				if (prefs.getBoolean("stock_min", false) == true || prefs.getBoolean("sin_stock", false) == true) {
					// recorremos el stock del artículo y si no hay mostramos un
					// mensaje que lo impida
					puedeSeguir = cargarStock(a);
					if (puedeSeguir) {
						ArrayList<Stock> stockMedidas = JSONstockLocal.readStockSinStock(a.getIdArticuloTPV());
						// Recorremos las cantidades de stock
						Stock stockSelec = null;
						double stockFinal = 0;
						double stockMin = 0;
						// Only warehouses whose type is not "0" count. stockSelec stays null when
						// none count, and then no alert is shown and the article can still be
						// added.
						for (int i = 0; i < stockMedidas.size(); i++) {
							if (!JSONalmacenes.readAlmacenesById(stockMedidas.get(i).getIdAlmacen()).getTipoAlmacen().equals("0")) {
								if (stockFinal < stockMedidas.get(i).getStock()) {
									stockFinal = stockMedidas.get(i).getStock() - stockMedidas.get(i).getStock_v();
								} else {
									stockFinal -= stockMedidas.get(i).getStock_v();
								}
								// The minimum used is the highest stock minimum among the counted
								// warehouses.
								if (stockMin < stockMedidas.get(i).getStockMin()) {
									stockMin = stockMedidas.get(i).getStockMin();
								}
								stockSelec = stockMedidas.get(i);
							}
						}
						if (stockSelec != null) {
							// This warns only when stock is positive but at or below the minimum.
							// Zero or negative stock is handled by the checks below.
							if (prefs.getBoolean("stock_min", false) == true && stockFinal <= stockMin && stockFinal > 0) {
								UtilsGlop.showAlertDialog(this, "Stock mínimo", "El stock de este artículo se encuentro por debajo del stock mínimo");
								if (prefs.getBoolean("aviso_sonoro", false)) {
									MediaPlayer mp = MediaPlayer.create(this, R.raw.alerta);
									mp.start();
								}
							}
							// With selling without stock allowed, an empty stock only warns. With
							// it disallowed (next check), the article is refused.
							if (prefs.getBoolean("sin_stock", false) == true && stockFinal <= 0
									&& prefs.getBoolean("venta_sin_stock", true) == true) {
								UtilsGlop.showAlertDialog(this, "Sin stock", "El artículo seleccionado no dispone de stock en estos momentos");
								if (prefs.getBoolean("aviso_sonoro", false)) {
									MediaPlayer mp = MediaPlayer.create(this, R.raw.alerta);
									mp.start();
								}
							}
							if (prefs.getBoolean("venta_sin_stock", true) == false && stockFinal <= 0) {
								UtilsGlop.showAlertDialog(this, "Sin stock", "El artículo seleccionado no puede ser añadido a la venta ya que no dispone"
										+ " de stock");
								if (prefs.getBoolean("aviso_sonoro", false)) {
									MediaPlayer mp = MediaPlayer.create(this, R.raw.alerta);
									mp.start();
								}
								puedeSeguir = false;
							}
						}

					}
				}
				if (puedeSeguir) {
					TB_Ticket_Lin_Menu tb_ticket_lin_menu = new TB_Ticket_Lin_Menu(a.getDescripcion(), a.getDescripcionCocina(),
							a.getIdArticuloTPV(), a.getIdGrupoCocina(), -1, false, 1, precioArtMenu, formato, -5);

					count++;
					// This shows progress, for example "(3/5)".
					txtSeleccionarMenuCantidad.setText("(" + count + "/" + (int) maximoArticulosSeleccionables + ")");
					try {
						if (txtCantidad.getText().equals("")) {
							cantidad = "x1";

						} else {
							// The quantity text is "x" followed by a number. "x3" becomes "x4".
							// Text that does not parse falls back to "x1".
							cantidad = ("x" + (Integer.parseInt(cantidad.substring(1)) + 1));
						}
					} catch (Exception e) {
						Log.d("SELECCIONAR_MENU", "onChildClick: Error: " + e.getMessage());
						cantidad = "x1";
					}
					// finalProceso only lets one ticket line be added per click. It is set back to
					// true at the end of onChildClick.
					if (finalProceso) {
						finalProceso = false;
						adaptadorListaArticulos.addLine(tb_ticket_lin_menu);
						Log.d("SELECCIONAR_MENU", "onChildClick: Añadida linea: " + tb_ticket_lin_menu.getDescripcion());
					}

					ordenaLW();
					listViewMenuListaArticulos = (ListView) findViewById(R.id.listViewMenuListaArticulos);
					listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);

					adaptadorListaArticulos.actualizaListViewListaArticulos();
					adaptadorListaArticulos.resaltaPrimeraLinea();

					children[groupPosition][childPosition * 2 + 1] = cantidad;
					txtCantidad.setText(cantidad);
					Log.e("SELECCIONAR_MENU", "SeleccionarMenuActivity." + "onChildClick " + "CHILDREN: "
							+ children[groupPosition][childPosition * 2] + " " + children[groupPosition][childPosition * 2 + 1]);

					articulosSeleccionadosPorGrupos[groupPosition]++;
					// The group closes once it reaches its allowance multiplied by the number of
					// menus. For example, 2 menus with 1 pick per group close after 2 picks. The
					// next group then opens, unless this was the last group.
					if (articulosSeleccionadosPorGrupos[groupPosition] == numeroDeMenus * articulosSeleccionablesPorGrupos[groupPosition]) {
						getExpandableListView().collapseGroup(groupPosition);
						if (groupPosition < articulosSeleccionablesPorGrupos.length - 1)
							getExpandableListView().expandGroup(groupPosition + 1);
					}
				}
			} else {
				UtilsGlop.showAlertDialog(ctx, R.string.aviso_maximo_articulos_seleccionables);
				return false;
			}
		}
		saveList();

		finalProceso = true;
		return false;
	}

	// pide el stock del artículo y lo guarda en el fichero de stock local
	private synchronized boolean cargarStock(ArticuloTPV articulo) {
		String respuestaStock = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=36]" + articulo.getIdArticuloTPV());
		if (respuestaStock != null && !respuestaStock.equals("")) {
			// The old local stock file is deleted first, so the reply is written to a fresh file.
			File ficheroStock = new File(JSONstockLocal.SDstockLocal);
			if (ficheroStock.exists()) {
				ficheroStock.delete();
			}
			SplashActivity.compruebaYcopia(respuestaStock, JSONstockLocal.SDstockLocal);
			return true;
		}
		return false;
	}

	private void articulosExtra() {

		if (articuloResaltado) {
			// Extras are refused for a highlighted line whose idLinTicketMenu is positive.
			if(ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu() > 0){
				UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_art_extra);
			}else {
				opcXML = 10;
				new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			Toast toast = Toast.makeText(ctx, R.string.aviso_articulo_no_marcado_inferior, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	public void restauramosPosicion() {

		ExpandableListView lv = getExpandableListView();
		if (mListState != null) {
			lv.onRestoreInstanceState(mListState);
		}

		lv.setSelectionFromTop(mListPosition, mItemPosition);

	}

	public void saveList() {
		// terminado blocks saveList from running again while a rebuild is already in progress.
		if (terminado) {
			terminado = false;
			Log.e("savelist", "asdf");
			ExpandableListView lv = getExpandableListView();
			mListState = lv.onSaveInstanceState();
			// guardamos la postición de la lista
			mListPosition = lv.getFirstVisiblePosition();
			// guardamos el desplazamiento del primer elemento visible
			View itemView = lv.getChildAt(0);
			// This is the pixel offset of the first visible row. It is given to
			// setSelectionFromTop so the scroll position comes back exactly after the adapter is
			// rebuilt.
			mItemPosition = (itemView == null) ? 0 : itemView.getTop();

			// The adapter is rebuilt from children, so the updated quantities appear.
			expListAdapter = creaSimpleExpandableListAdapter();

			if (prefs.getBoolean("cantidadesAgrupadas", true)) {
				setListAdapter(expListAdapter);
			}
			expListAdapter.notifyDataSetChanged();
			restauramosPosicion();
			terminado = true;
		}
	}

	public boolean sumaPrecioLinea() {
		float numero = 0;
		float cantidadUd = 0;
		float total = 0;
		boolean devolver = true;
		// The loop stops at the first menu article that has no formats, and the method then
		// returns false. The base menu price below is still applied.
		for (int i = 0; i < ticket_lin.getArticulosMenu().size() && devolver; i++) {

			// Leemos el idArticulo y cargamos sus formatos
			formatosTPV = getArticulosFormato(ticket_lin.getArticulosMenu().get(i).getIdArticulo());
			if (formatosTPV != null) {
				// Only the first format of each article is used.
				ArticuloFormato articulo = formatosTPV.get(0);
				numero = articulo.getTarifaByIdTarifa(ticket_lin.getTarifaMenuSumar()).getPrecio();
				formato = articulo.getIdFormatoVenta();
				ticket_lin.getArticulosMenu().get(i).setPrecio(numero);
				ticket_lin.getArticulosMenu().get(i).setFormato(formato);
				cantidadUd = (float) (numero * ticket_lin.getArticulosMenu().get(i).getUnidades());
				// Each article's price is added to the menu total and its own line price is set to
				// 0, so the amount is not counted twice.
				ticket_lin.getArticulosMenu().get(i).setPrecio(0f);
				total += cantidadUd;
				Log.e("sumaPrecioLinea() ", ticket_lin.getArticulosMenu().get(i).getDescripcionCocina() + " "
						+ articulo.getNombreFormatoVenta() + " PR ART: " + cantidadUd + " final: "
						+ total);

			} else {
				devolver = false;
			}

		}
		formatosTPV = getArticulosFormato(ticket_lin.getIdArticulo());
		ArticuloFormato articulo = formatosTPV.get(0);
		numero = articulo.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();

		// For example, articles at 2.50×1 and 1.00×2 give 4.50. With a base menu price of 10, the
		// unit amount is 14.50.
		ticket_lin.setImporteUd(total + numero);

		return devolver;
	}

}

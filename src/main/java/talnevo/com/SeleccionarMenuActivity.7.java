package talnevo.com;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLcomentarios;
import talnevo.com.android_xml.XMLmenu;
import talnevo.com.clases_compuestas.Menu;
import talnevo.com.clases_compuestas.Menu_Grupo;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;
import java.util.ArrayList;
import java.util.Iterator;

import telnedex.gd2017.R;

/**
 * Screen for choosing the dishes of a menu line. The pideXML task does the slow work off the UI
 * thread, and the opcXML field selects which step runs in both doInBackground and onPostExecute.
 */
public class SeleccionarMenuActivity extends ExpandableListActivity{
	
	private TB_Ticket_Lin ticket_lin;
	private Menu_Grupo grupo;
	private Menu menuArticulo;
	private ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;
	
	private final Context ctx = this;
	int ident;
	private int[] articulosSeleccionadosPorGrupos;
	private int[] articulosSeleccionablesPorGrupos;
	private float maximoArticulosSeleccionables;
	private float numeroDeMenus;
	
	private SharedPreferences prefs;
	private boolean noConexion;
	
	private String[] group;
	private String[][] children;
	private int[] groupsOpened;
	
	private int opcXML;
	private boolean esNueva;
	int lineaResaltada;
	int idArticuloResaltado;
	private int grCocina;
	
	/**
	 * The adapter, list and saved scroll fields below let the article list be rebuilt without
	 * jumping back to the top.
	 */
	private AdaptadorListaArticulos adaptadorListaArticulos;
	private ListView listViewMenuListaArticulos;
	private int indexListaArticulos;
	private int topListaArticulos;
	private View vieListaArticulos;
	
	boolean articuloResaltado = false;
	
	int i = 0;
	int numGrupos = 0;
	
	public class AdaptadorListaArticulos extends ArrayAdapter {

		public AdaptadorListaArticulos(Context context, int resource) {
			super(context, resource);
		}

		/**
		 * Restores the position saved by actualizaListViewListaArticulos2. That method must run
		 * before the list is rebuilt, or the old position is lost.
		 */
		void actualizaListViewListaArticulos() {
			
			listViewMenuListaArticulos = (ListView) findViewById(R.id.listViewMenuListaArticulos);
			listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);
			listViewMenuListaArticulos.setSelectionFromTop(indexListaArticulos, topListaArticulos);
			this.notifyDataSetChanged();
			
			listeners();
			
		}
		
		/**
		 * When the list shows no rows, getChildAt(0) returns null, so the offset falls back to 0.
		 */
		void actualizaListViewListaArticulos2() {
			indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
			vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
			topListaArticulos = (vieListaArticulos == null) ? 0: vieListaArticulos.getTop();
		}
		
		void actualizaCount() {
			
		}
		
		/**
		 * The article list must hold at least one entry, or get(0) throws.
		 */
		void resaltaPrimeraLinea() {
			lineaResaltada = 0;
			articuloResaltado = true;
			idArticuloResaltado = ticket_lin.getArticulosMenu().get(0).getIdArticulo();
		}
		
	}
	
	/**
	 * Set opcXML before each execute(). doInBackground and onPostExecute switch on that same
	 * value, so changing it while a task runs mixes up the two halves.
	 */
	public class pideXML extends AsyncTask<Object, Object, Object>{
		
		ArrayList<TB_Ticket_Lin_Comentario> coments;
		
		String respuesta = null;
		
		@Override
		protected Object doInBackground(Object... params) {
			switch (opcXML){
			
			// Builds the per-group counters and the group and child labels. group, children and
			// groupsOpened all follow the order of getGrupos().
			case 0:
				menuArticulo = XMLmenu.getMenuById(ident);
				
				Log.d("SELECCIONAR_MENU", "doInBackground: menuArticulo:"+menuArticulo);
				
				Log.d("SELECCIONAR_MENU", "pideXML: op2: doInBackground: valor ident:"
						+ident+" | numeroMenus:"+numeroDeMenus+" | menuArticulo:"+menuArticulo.getTituloMenu());
				
				articulosSeleccionadosPorGrupos = new int[menuArticulo.getGrupos().size()];
				for (int i=0; i<articulosSeleccionadosPorGrupos.length; i++)
					articulosSeleccionadosPorGrupos[i] = 0;
				articulosSeleccionablesPorGrupos = new int[menuArticulo.getGrupos().size()];
				for (int i=0; i<articulosSeleccionablesPorGrupos.length; i++)
					articulosSeleccionablesPorGrupos[i] = menuArticulo.get(i).getCantidad();
				// The limit grows with the number of menus on the line. For example, 3 selectable
				// dishes times 2 menus allows 6.
				maximoArticulosSeleccionables = menuArticulo.getNumeroSeleccionables()*numeroDeMenus;
				
				numGrupos = menuArticulo.getGrupos().size();
				ArrayList<String> t1 = new ArrayList<String>();
				ArrayList<ArrayList<String>> t2 = new ArrayList<ArrayList<String>>();
				
				for (Iterator<Menu_Grupo> it = menuArticulo.getGrupos().iterator(); it.hasNext();) {
					grupo = it.next();
										
					t1.add(grupo.getDescripcion());
					t2.add(grupo.getArticulosMenu_String());
				}
				
				
				// groupsOpened is sized like group, so both share the same indices.
				group = new String[t1.size()];
				groupsOpened = new int[t1.size()];
				children = new String[t1.size()][];
				t1.toArray(group);
				for (int i = 0; i < t2.size(); i++) {
					ArrayList<String> temp = t2.get(i);
					children[i] = temp.toArray(new String[temp.size()]);
				}
				
				break;
			
			// lineaResaltada must be a valid index into the line's articles for cases 1 and 2.
			case 1:
				coments = getArticulosComentariosByIdArticulo(ticket_lin.getArticulosMenu().get(lineaResaltada).getIdArticulo());
				break;
				
			case 2:
				respuesta = UtilsConsultasGlop.ordenGlop_CambiarGrupoCocina(
								ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu(),
								grCocina);
				
				break;
				
			case 3:
				sumaPrecioLinea();
				break;
				
			// idArticuloResaltado must be set before this case runs.
			case 10:
				comentExtra = getArticulosExtraByIdArticulo(idArticuloResaltado);
				break;
					
			default:
				break;
			
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			switch (opcXML) {
			
			case 1:
				// A null result, or the noConexion flag, leads to the connection error branch. An
				// empty list still opens the dialog after showing a notice.
				if (coments != null && !noConexion) {
					if (coments.isEmpty()) {
						Toast toast1= Toast.makeText(SeleccionarMenuActivity.this, R.string.aviso_articulo_sin_comentarios, Toast.LENGTH_SHORT);
						toast1.setGravity(Gravity.CENTER, 0, 0);
						// When "modo_color" is off, notices get a red background. The setting
						// defaults to on.
						if (!prefs.getBoolean("modo_color", true))
							toast1.getView().setBackgroundColor(Color.RED);
						toast1.show();
					}
					
					final CharSequence[] items = XMLcomentarios.getComentariosFromArticulo(coments);
					AlertDialog.Builder builder = new AlertDialog.Builder(SeleccionarMenuActivity.this);
					
					TextView titulo = new TextView(ctx);
					titulo.setText("Comentarios a cocina");
					titulo.setPadding(10, 10, 10, 10);
					titulo.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
					titulo.setGravity(Gravity.CENTER);
					titulo.setTextSize(20);
					titulo.setTextColor(Color.WHITE);
					builder.setCustomTitle(titulo);
					
					builder.setMultiChoiceItems(items, ticket_lin.getArticulosMenu().get(lineaResaltada).getComentariosCheckedItems(coments, ticket_lin.getArticulosMenu().get(lineaResaltada)),
							new DialogInterface.OnMultiChoiceClickListener() {
								
				        @Override
				        public void onClick(DialogInterface dialogInterface, int item, boolean state) {
				        	// The item whose index equals getComentariosItems(coments) opens the
				        	// custom comment dialog and stores nothing itself.
				        	if (state && item==ticket_lin.getComentariosItems(coments))
				        		muestraDialogComentariosCocina(coments);
				        	else if (state && item!=ticket_lin.getComentariosItems(coments)) {
				        		TB_Ticket_Lin_Comentario c = XMLcomentarios.getComentarioByNombre(coments, items[item].toString());
				        		
				        		c.setInstalacionOrigen(UtilsNetwork.getMacAddress(SeleccionarMenuActivity.this));
				        		
				        		// A checked comment goes into the first empty slot of ten. If all
				        		// ten are filled, it is not stored.
				        		if (ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario1().equals("")) {
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario1(c.getComentario());
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo1(c.getNombreGrupoComentario());
				        		} else if (ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario2().equals("")) {
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario2(c.getComentario());
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo2(c.getNombreGrupoComentario());
				        		} else if (ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario3().equals("")) {
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario3(c.getComentario());
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo3(c.getNombreGrupoComentario());
				        		} else if (ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario4().equals("")) {
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario4(c.getComentario());
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo4(c.getNombreGrupoComentario());
				        		} else if (ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario5().equals("")) {
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario5(c.getComentario());
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo5(c.getNombreGrupoComentario());
				        		} else if (ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario6().equals("")) {
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario6(c.getComentario());
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo6(c.getNombreGrupoComentario());
				        		} else if (ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario7().equals("")) {
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario7(c.getComentario());
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo7(c.getNombreGrupoComentario());
				        		} else if (ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario8().equals("")) {
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario8(c.getComentario());
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo8(c.getNombreGrupoComentario());
				        		} else if (ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario9().equals("")) {
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario9(c.getComentario());
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo9(c.getNombreGrupoComentario());
				        		} else if (ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario10().equals("")) {
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario10(c.getComentario());
				        			ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo10(c.getNombreGrupoComentario());
				        		}
				        		
								} else {
									System.out.println(items[item].toString());
									// Unchecking removes the comment by its displayed text.
									ticket_lin.getArticulosMenu().get(lineaResaltada).removeComentario(items[item].toString(), ticket_lin.getArticulosMenu().get(lineaResaltada));
								}
				            }
				        });
					
					builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogo1, int id) {
								dialogo1.cancel();
							}
						});
					
					builder.setNeutralButton(R.string.comentario_personalizado, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialogo1, int id) {
							muestraDialogComentariosCocina(coments);
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();
				}
				else {
					Log.e("MenuActivity", "Petici\u00f3n de art_format.xml v\u00eda SOCKET: . ERROR CONEXION.");
					Toast toast = Toast.makeText(ctx, R.string.error_WIFI_comentarios_cocina, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, -100);
					if (!prefs.getBoolean("modo_color", true))
						toast.getView().setBackgroundColor(Color.RED);
					toast.show();

					// The flag is cleared once the error has been shown, so the next request
					// starts as connected.
					noConexion = false;
				}
				break;
				
			case 2:
				// An empty reply is treated like no reply.
				if (respuesta != null && !respuesta.equals("")) {
					
					// Any reply containing "ko" as a substring counts as a rejection.
					if (respuesta.contains("ko")){
						muestraDialogoSalirAplicacionKO();
					} else if (respuesta.contains("ko")) {
						muestraDialogoSalirAplicacionKO();
					} else {
						// The line's kitchen group changes only after the server has accepted the
						// change.
						ticket_lin.getArticulosMenu().get(lineaResaltada).setIdGrupoCocina(grCocina);
						
						Toast toast = Toast.makeText(ctx, R.string.quickaction_linea_cambiada_grupo_cocina, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						if (!prefs.getBoolean("modo_color", true))
							toast.getView().setBackgroundColor(Color.RED);
						toast.show();
					}
					
				} else {
					
					Toast toast = Toast.makeText(ctx, R.string.error_WIFI_grupo_cocina, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					if (!prefs.getBoolean("modo_color", true))
						toast.getView().setBackgroundColor(Color.RED);
					toast.show();
					
				}
				
				break;
				
			case 3:
				continueAndReturnToMenuActivity(true);
				break;
				
			case 10:
				muestraArticulosExtra();
				break;

			case 0:
				// Only an existing line (esNueva false) gets its counts and selections reloaded.
				// Both calls run before initialize() and listeners().
				if (!esNueva) {
					ActualizarCount();
					actualizamosMenu();

				}
				initialize();
				listeners();
				break;
				
			default:
				break;
			
			} // POST EXEC SWITCH
		}
		
	}
	
}

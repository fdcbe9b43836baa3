/*
 * Drives the screen where the articles of one menu ticket line are chosen, grouped by menu course,
 * with optional kitchen comments, extra articles and kitchen group per article. onCreate reads the
 * intent extras and starts the pideXML task to load the menu off the UI thread; that task's
 * onPostExecute fills the group and child arrays behind an expandable list whose children pair
 * each article name with an "xN" quantity. Child clicks and the row buttons of
 * AdaptadorListaArticulos add, resize or delete TB_Ticket_Lin_Menu entries in ticket_lin, keep the
 * running count under maximoArticulosSeleccionables and act on the highlighted row. The field
 * opcXML picks the step each pideXML run performs, read both in doInBackground and again in
 * onPostExecute, so it must keep its value until that task ends. Leaving goes through
 * continueAndReturnToMenuActivity, which puts the line into the ticket and starts
 * MenuActivityImagenes with it.
 */
package talnevo.com;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLarticulosExtra;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.android_xml.XMLcomentarios;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.Menu;
import talnevo.com.clases_compuestas.Menu_Grupo;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import telnedex.gd2017.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View.OnClickListener;
import talnevo.com.android_xml.XMLgruposCocina;
import android.view.WindowManager;
import android.widget.EditText;
import talnevo.com.android_utils.UtilsNetwork;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ExpandableListView;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.clases_simples.Stock;
import java.io.File;
import android.app.Activity;
import android.widget.ArrayAdapter;
import android.text.InputFilter;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.clases_simples.GrupoCocina;
import talnevo.com.android_xml.XMLmenu;
import java.util.Iterator;

/**
 * Screen for composing a menu line: the articles chosen for each course, their extra articles and
 * free-text kitchen comments. Changes go straight into ticket_lin and the list adapter is
 * refreshed after each one.
 *
 * Lets the user choose the articles of a menu ticket line. It keeps a running count of selected
 * units that may not exceed maximoArticulosSeleccionables.
 *
 * Screen for choosing the dishes of a menu line. The pideXML task does the slow work off the UI
 * thread, and the opcXML field selects which step runs in both doInBackground and onPostExecute.
 *
 * ExpandableListActivity con los menus disponibles para ser seleccionadas sus partes.
 */
@SuppressWarnings({"unchecked", "deprecation", "SameParameterValue"})
public class SeleccionarMenuActivity extends ExpandableListActivity {

	// Last list returned by getArticulosFormato; that method sets it to null before its reads, so
	// it only means something right after a call.
	private ArrayList<ArticuloFormato> formatosTPVhilo;
	// unidades is rewritten with a row's units each time AdaptadorListaArticulos draws that row,
	// and set again by the units picker just before actualizamosMenu; unidadesAux holds the units
	// of a deleted row, read by actualizamosMenu and by AnularLineaTask; unidadesAnteriores holds
	// a row's units before a picker edit.
	private int unidades, unidadesAux, unidadesAnteriores;
	// One-shot flags read by the later passes of actualizamosMenu: esPrecio adds one unit to the
	// "xN" text, esPrecioLong swaps the old units for the new ones, esEliminado subtracts
	// unidadesAux; each is cleared once applied.
	private boolean esPrecio, esEliminado, esPrecioLong;
	// Extra articles mode, flipped by cambiaEsArtExtra, which also swaps the button background so
	// the state is visible.
	private boolean esArtExtra;
	// Comment mode; while true onChildClick adds nothing to the line.
	private boolean esComentario;
	// Kitchen group mode; like esComentario it blocks additions in onChildClick.
	private boolean esGrupoCocina;
	// Step selector for pideXML: 0 loads the menu, 1 fetches comments for the highlighted row, 2
	// sends a kitchen group change, 3 prices the line before returning, 10 fetches extra articles.
	// Both halves of the task read it when they run, so the value set before execute must stay
	// until onPostExecute finishes.
	private int opcXML;
	// Kitchen group id picked in ordenCambiarGrupoCocina; step 2 sends it and its onPostExecute
	// writes it into the highlighted row only when the reply is accepted.
	private int grCocina;
	// Child clicks add articles only while this is true; the kitchen group and comment buttons
	// switch it back on after use.
	private boolean esAnyadir = true;

	// Article of the last accepted child click; ArticulosExtra fetches extras for its id.
	private ArticuloTPV articuloAux;

	private Empleado empleado;
	private TB_Ticket ticket;
	/** Mesa relativa al ticket */
	private Mesa mesa;
	// Index of this line inside the ticket's lines when an existing line is edited;
	// continueAndReturnToMenuActivity removes the entry at this index before adding the edited
	// line.
	private int position;
	// Menu line under edit. Its getArticulosMenu() list backs AdaptadorListaArticulos, and every
	// row handler reads and changes it in place.
	private TB_Ticket_Lin ticket_lin;
	// True unless the caller passes esNueva false; an existing line is recounted and its
	// quantities rebuilt after the menu loads, and on return it replaces its old entry instead of
	// being added beside it.
	private boolean esNueva;
	private ArrayList<Mesa> mesasOcupadas;
	private boolean modoNotas;
		
	// True until ActualizarCount runs; initialize stores "Si" or "SegundaVez" under the
	// VieneDeMenu preference from it.
	private boolean nuevo = true;

	// While true, actualizamosMenu rebuilds every quantity from the line; afterwards it only
	// updates the child named by nombreAux.
	boolean esPrimeraVez = true;
	// For each menu group, a flat array of name/quantity pairs: even indexes hold article names,
	// odd ones their "xN" text or an empty string. Example: {"Sopa", "x2", "Pan", ""} means two
	// units of the first article and none of the second.
	private String[][] children;
	// Group descriptions in menu order; index i matches children[i] and group i of menuArticulo.
	private String[] group;

	// Lower list of chosen articles, its title bar, and the first visible row captured to restore
	// the scroll offset after a refresh.
	private ListView listViewMenuListaArticulos;
	private LinearLayout lnTitulo;
	private View vieListaArticulos;

	
	private Menu_Grupo grupo;
	// Menu loaded by step 0; groups, quotas and the article behind each child come from it, so
	// code reading it must run after that step.
	private Menu menuArticulo;
	/** id del articulo de tipo menú.**/
	private int idArticuloMenu;
	// Number of menus this line stands for, read from the intent in getDatosIntent; it multiplies
	// both the overall limit and each group's quota.
	private float numeroDeMenus = 1.0F;
	private float precioArtMenu;
	// Total units allowed on the line: the menu's selectable count times numeroDeMenus, e.g. 3
	// selectable × 2 menus = 6. count is compared with it before each addition.
	private float maximoArticulosSeleccionables;
	// Per group quota taken from each menu group's cantidad, indexed like group.
	private int[] articulosSeleccionablesPorGrupos;
	// Child clicks accepted per group. When a group reaches numeroDeMenus × its quota it is
	// collapsed and the next group expanded.
	private int[] articulosSeleccionadosPorGrupos;
	// Expanded state per group, 1 open and 0 closed, kept by onGroupExpand and onGroupCollapse;
	// sized when the menu loads.
	private int[] groupsOpened;

	MenuActivityImagenes MenuA = new MenuActivityImagenes();
	private int undOriginales;
	// Set by any child click; when true the line's kitchen print flag is reset to "0" on return.
	private boolean haSidoModificada;
	int numGrupos = 0;

	private final String TAG = "SELECCIONAR_MENU";

	// Scroll state of the expandable list saved by saveList and reapplied by restauramosPosicion:
	// the list's own saved state, the first visible position and that row's pixel offset.
	private int mListPosition;
	private int mItemPosition;
	private Parcelable mListState;
	// First visible row and its top offset in the lower list, captured before each refresh and
	// passed to setSelectionFromTop so the list does not jump.
	private int indexListaArticulos, topListaArticulos;

	// Row adapter for the chosen articles, and the group adapter that saveList rebuilds from
	// children.
	private AdaptadorListaArticulos adaptadorListaArticulos;
	private SimpleExpandableListAdapter expListAdapter;
	// Whether a row of the lower list is highlighted and which one; the kitchen group, comment and
	// extra buttons act only on that row.
	boolean articuloResaltado = false;
	int lineaResaltada;

	/** Shared preferences */
	private SharedPreferences prefs;
	/** Checkbox's *de ArticuloRaciones*/
	private CheckBox checkboxItemCambioGrupoCocina;
	/** Spinner','s *de ArticuloRaciones*/
	private Spinner spinnerItemCambioGrupoCocina;


	// auxiliar counts extras in muestraArticulosExtra, ident is the menu article id read by the
	// load step, and idArticuloResaltado is the article id of the highlighted row used by step 10.
	int auxiliar, ident, idArticuloResaltado, contador;
	
	int i = 0;
	/** contador de intentos de lectura de los ficheros XML */
	private int contadorDeIntentos = 1;
	/** constante que limita las veces que se repite la lectura antes de desistir */
	/** Número máximo de repeticiones en caso de no recibir nada del server en una primera instancia*/
	private final Integer limiteDeIntentos = 2;
	/** flag que indica que se agotaron los intentos de lectura de comentarios */
	private boolean noConexion;
	// Set when the user leaves through the continue button or the back key, so onPause does not
	// park the line a second time.
	boolean continuar;
	@SuppressWarnings("unused")
	private int count;
	String ruta;
	private ProgressDialog progDialog_refreshScreenTask;
	/** Progress dialogs de las operaciones a realizar  */
	private ProgressDialog progDialog_AnularLineaTask;
	/** Procedencia de la anulación (0 o 1). */
	private int anularLineaTask_idLinTicket, anularLineaTask_procedencia;
	/** constante para controlar el contexti de la aplicación */
	/*Contexto para tostadas...*/
	private final Context ctx = this;
	/** flag que indica si hay o no conexión wifi */
	boolean wifiOK = true;
	boolean conexionOK;
	/** lista de formatos */
	private ArrayList<ArticuloFormato> formatosTPV;
	/** número de articulo formato a añadir al Ticket */
	private int formato;
	// In light mode the same view ids are also fetched as FloatingActionButton; that class extends
	// ImageButton, so one view can sit in fields of both types.
	private ImageButton btnListaArticulos;
	private FloatingActionButton btnOjito;
	private ImageButton btnArtExtra;
	private ImageButton btnComentarios;
	private FloatingActionButton btnComentarios2;
	private ImageButton btnSeleccionarMenuGrupoCocina;
	private FloatingActionButton btnGrupoCocina;

	// Continue button of the light layout; the dark layout uses btnSeleccionarMenuContinuar
	// instead.
	private FloatingActionButton btnEnviar;
	/** posicion de la línea que la enviamos a imprimir a cocina */
	private int imprimirLineaTask_position;
	/** procedencia de la llamada al proceso */
	private Integer imprimirLineaTask_procedencia = 0;
	private float imprimirLineaTask_unidades;


	// Quantity text of the child last clicked, as "xN" or empty; onChildClick raises it by one and
	// writes it back into children.
	private String cantidad;
	String descripcionCorta;
	// Quantity view of the last clicked child row.
	private TextView txtCantidad;

	// Article ids in the order they were chosen; a delete removes the first matching id.
	private ArrayList<Integer> articulosSeleccionados = new ArrayList<>();
	// Name of the row whose child quantity actualizamosMenu updates on its later passes; row
	// handlers set it from the row text just before calling it.
	private String nombreAux = "";
	boolean aparcando;
	// Set when the article list screen is opened so onPause does not park the line on the way out.
	boolean ojito;
	boolean sePuede;



	// Adds the units of every menu article already on the line to count and marks nuevo false. It
	// does not reset count first, so it expects count at zero, as after a fresh load or after the
	// reset done for procedencia 1 in AnularLineaTask.
	private void ActualizarCount(){

		nuevo = false;   

		for (int i = 0; i < ticket_lin.getArticulosMenu().size(); i++) { 
			count += ticket_lin.getArticulosMenu().get(i).getUnidades();
		}


		Log.e(TAG,"ActualizarCount() COUNT" + Integer.toString(count));
	} 


	private LinearLayout linearScrollViewGrupoCocina;
	private TextView txtGrupoCocina, txtSeleccionarMenuCantidad;

	/** Layouts que contienen Spinner's *de ArticuloRaciones**/
	@SuppressWarnings("unused")
	private LinearLayout linearItemCambioGrupoCocina;

	// Only looked up in the dark layout (modo_color false); listeners binds it under the same
	// condition.
	private Button btnSeleccionarMenuContinuar;

	String rutaArticulo, rutaFamilia, rutaArticuloCombinado;

	// Extras fetched by step 10 for the highlighted article; null when the fetch gave up.
	private ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;

	private TextView txtAviso;
	private static double porcentaje;
	private static double porcentajeFijo;
	private static int segEspera = 60;
	private static int segEspera2 = 20;
	private static int totalPorcentaje = 100;
	// Passed back to MenuActivityImagenes; the continue button sets it true before returning.
	private boolean menuAparcado;
	// Guards addLine inside onChildClick so each click adds at most one row; reset at the end of
	// the click.
	boolean finalProceso = true;
	// Re-entry guard for saveList: a nested call made while it rebuilds the adapter does nothing.
	boolean terminado = true;

	// Rate id of the dining room read from the intent; sumaPrecioLinea prices the menu article
	// itself with it.
	int tarifaSalonActual;


	// Adds the rounded total of every line and rounds the sum again to cents with
	// Math.rint(x*100)/100, dropping float noise left by the additions; rint picks the even
	// neighbour on an exact half.
	public static float calculaPrecioTotal(TB_Ticket ticket){
		float precioTotal = 0;

		for (TB_Ticket_Lin ticket_lin1 : ticket.getTickets_lin()) {

			float aux = calculaPrecioTotalTB_Ticket_Lin(ticket_lin1);
			precioTotal+=aux;
		}
		return (float) (Math.rint(precioTotal*100)/100); 
	}

	// A line with details is priced as the sum of units × amount over its details; without details
	// it is units × unit price. Example: details 2 × 1.50 and 1 × 3.00 give 6.00, and a line
	// without details of 3 units at 2.00 also gives 6.00.
	public static float calculaPrecioTotalTB_Ticket_Lin(TB_Ticket_Lin lin){
		float precioTotal = 0;
		if (lin.getDetalles().size() > 0) {
			for (TB_Ticket_Lin_Detalle linDet : lin.getDetalles()) {
				precioTotal += linDet.getUnidades() * linDet.getImporte() ;
			}
		}else{
			precioTotal += (lin.getUnidades() * lin.getImporteUd());
		}
		
		return (float) (Math.rint(precioTotal*100)/100); 
	}

	private void cambiaEsAnyadir(){
		esAnyadir = !esAnyadir;
	}

	// Toggles kitchen group mode and swaps the button background between the two green drawables
	// to show it.
	private void cambiaEsGrupoCocina(){

		if(esGrupoCocina){
			esGrupoCocina = false;
			btnSeleccionarMenuGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_white_to_green_with_green_stroke);
		}else{
			esGrupoCocina = true;
			btnSeleccionarMenuGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_green_to_white_with_green_stroke);
		}
	}

	// Same toggle pattern for the extra articles mode and its button.
	private void cambiaEsArtExtra(){
		if(esArtExtra){
			esArtExtra = false;
			btnArtExtra.setBackgroundResource(R.drawable.aa_fondo_white_to_green_with_green_stroke);
		}else{
			esArtExtra = true;
			btnArtExtra.setBackgroundResource(R.drawable.aa_fondo_green_to_white_with_green_stroke);
		}
	}

	// Same toggle pattern for comment mode and its button.
	private void cambiaEsComentario(){
		if(esComentario){
			esComentario = false;
			btnComentarios.setBackgroundResource(R.drawable.aa_fondo_white_to_green_with_green_stroke);
		}else{
			esComentario = true;
			btnComentarios.setBackgroundResource(R.drawable.aa_fondo_green_to_white_with_green_stroke);
		}
	}



	/**
	 * Método que actualiza el menú
	 */
	private void actualizamosMenu(){

		// q and z live outside every loop, so q keeps the last parsed quantity from one match to
		// the next.
		int q = 0, z = 0;

		// Walks every menu article of the line against every child name; the first call rebuilds
		// all quantities from the line, later calls change only the child named nombreAux,
		// following the one-shot flag a row handler set.
		for(TB_Ticket_Lin_Menu art : ticket_lin.getArticulosMenu()){

			for(int i = 0; i < children.length; i++){

				for(int j = 0; j < children[i].length; j++){

					// Only even indexes hold names. Both sides are lowercased and then
					// capitalized, so the match ignores case.
					if((j%2 == 0) && (UtilsGlop.capitalizamosString(art.getDescripcion().toLowerCase()).equals(UtilsGlop.capitalizamosString(children[i][j].toLowerCase())))){

						Log.d(TAG,"actualizamosMenu(): CHILDREN ANTES articulo: " + children[i][j] + " xX " + children[i][j+1]);
						if (esPrimeraVez) {
							
							// First pass: clear the text, then sum the units of every line article
							// with the same description. The same child can match several
							// articles, and clearing each time keeps the sum from being counted
							// twice. Example: rows of 1 and 2 units give "x3".
							children[i][j+1] = ("");

							for(int l = 0; l < ticket_lin.getArticulosMenu().size(); l++){


								if(ticket_lin.getArticulosMenu().get(l).getUnidades() > 0){

									if((ticket_lin.getArticulosMenu().get(l).getDescripcion().toLowerCase().equals(children[i][j].toLowerCase()))){

										if(children[i][j+1].equals("")){

											children[i][j+1] = ("x" + (int) ticket_lin.getArticulosMenu().get(l).getUnidades());

										}else{

											// The text already holds a count: drop the leading x
											// and add. "x1" plus 2 units becomes "x3".
											int cantidad = Integer.parseInt(children[i][j+1].substring(1));
											cantidad += ticket_lin.getArticulosMenu().get(l).getUnidades();
											children[i][j+1] = ("x" + cantidad);

										}

										Log.e("actualizamosMenu()", "articulo: " + children[i][j] + " xX " + children[i][j+1]);

									}

								}
							}

						}else{
							// a partir de la segunda vez sólo se actualiza el artículo cuyo nombre está en nombreAux
							String nombreAux2 = nombreAux.toUpperCase();
							
							Log.e("SELECCIONAR_MENU","NO ES PRIMERA VEZ: " + "Nombreaux: " + nombreAux + " nombreaux2: " + nombreAux2);
							
							
							// The row text may arrive in its original or upper-case form, so both
							// are tried.
							if ((children[i][j].equals(nombreAux)) || (children[i][j].equals(nombreAux2))) {

							String cantidad1 = UtilsGlop.capitalizamosString(children[i][j+1].toLowerCase());

							Log.e("articulo: ",children[i][j]);

							// An empty quantity is read as "x1" here, while q keeps whatever it
							// held before.
							if(cantidad1.equals("")){
								cantidad1 = "x1";
							}else{

								q = Integer.parseInt(cantidad1.substring(1));
								Log.e("Q: ", Integer.toString(q));
							}



							/**
							 * si se cambia la cantidad se sustituyen las unidades anteriores por las nuevas
							 */
							if (esPrecioLong) {
								Log.e("Unidades anteriores: ",
										Integer.toString(unidadesAnteriores)
										+ " Unidades nuevas: " + unidades
										+ " q: " + q);
								// Units set through the picker replace the old ones: with "x5", 2
								// units before and 4 now, q = 5 − 2 + 4 = 7.
								q = (q - unidadesAnteriores) + unidades;
								esPrecioLong = false;
							}


							// A tap on a row's units adds exactly one.
							if(esPrecio){
								q++;
								esPrecio = false;

								Log.e(" q: ", Integer.toString(q));
							}


							int idArticulo = art.getIdArticulo();


							articulosSeleccionados.add(idArticulo);
							z++;



							String text;
							// After a delete the removed units come off the shown count: "x5" with
							// 2 removed gives "x3".
							if(esEliminado){
								int unidadesPrevias = Integer.parseInt(cantidad1.substring(1));
								Log.e("cantidad: " + cantidad1," Uni aux: " + unidadesAux + " Unidades ant: " + Integer.toString(unidadesPrevias));
								text = ("x" + (unidadesPrevias - unidadesAux));
								esEliminado = false;

							}else{
								text = ("x" + q);
							}
							// A zero count is shown as an empty cell, the same as an article never
							// chosen.
							if (text.equals("x0")) {
								text = "";
							}

							children[i][j+1] = text;

							Log.e("Q: " + Integer.toString(q) + "children ", children[i][j+1].toLowerCase() + " cantidad " + text + " i:" + Integer.toString(i) + " j:" + Integer.toString(j) + " z:" + Integer.toString(z));

							// Rebuilds the list with the new text, then leaves the child loop of
							// this group.
							saveList();
							break;

						}

							// On the later passes every name match rebuilds the list, even when
							// the name is not nombreAux.
							saveList();

						}		

					}

				}

			}

		}


		esPrimeraVez = false;
	}



	/**
	 * Método que cancela la opción seleccionada de menú
	 * y vuelve al activity que lo llama
	 * manteniendo el ticket con lo que había antes de entrar en este menú
	 */
	private void cancelaYVuelveAtras(){

		// The ticket goes back without this line being added, and menuAparcado and atras are sent
		// as false.
		SharedPreferences prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);

		Intent intent;

		int selecModo = prefs.getInt("selecModo",0);

		// Both selecModo branches open MenuActivityImagenes; only the log differs.
		if (selecModo == 0) {
			intent = new Intent(ctx, MenuActivityImagenes.class);
			Log.e("SeleccionarMenuActivity",
					"continueAndReturnToMenuActivity() Entro activity TEXTO");

		}else {
			intent = new Intent(ctx, MenuActivityImagenes.class);

		}

		// The family id is sent back unchanged; a missing extra reads as 0.
		int id1 = getIntent().getExtras().getInt("familia");
		intent.putExtra("familia",id1);
		intent.putExtra("mesa", mesa);
		intent.putExtra("modoNotas", modoNotas);

		intent.putExtra("ticket", ticket);
		intent.putExtra("empleado", empleado);
		intent.putExtra("mesasOcupadas", mesasOcupadas);

		intent.putExtra("vieneDeMenu", true);
		intent.putExtra("menuAparcado", false);
		intent.putExtra("atras", false);
		// finish only schedules the close, so the new activity still starts.
		finish();
		startActivity(intent);



	}

    /**
     *Método para continuar la edición
     *y facturación "NORMAL" de un ticket una vez ya
     *pasado por la edición en la pantalla de menú.
     *Vuelve a la pantalla de menús.
     */
    private void continueAndReturnToMenuActivity(boolean atras){


		// menuVacio ends false only if some article of the line carries extra articles.
		if(ticket_lin.getArticulosMenu().size() > 0) {

			MenuActivityImagenes.menuVacio = true;

			for (int i = 0; i < ticket_lin.getArticulosMenu().size(); i++) {
				if (ticket_lin.getArticulosMenu().get(i).getArtExtras().size() > 0) {
					MenuActivityImagenes.menuVacio = false;
				}
			}

			// An edited line is first removed from its old index so the ticket holds it once.
			if(!esNueva){

				ticket.remove(position);

			}

			// A changed line gets its kitchen print flag reset to "0".
			if(haSidoModificada){

				ticket_lin.setImpresionCocina("0");

			}

			ticket.add(ticket_lin);
			Log.d("PRUEBA", "continueAndReturnToMenuActivity: Añade linea al ticket 1 "+ticket_lin.getUnidades());
			Log.d(TAG, "continueAndReturnToMenuActivity: Añadido a ticket:" + ticket_lin.getDescripcion());

		}else{

			// With no articles the line is not added; an edited line keeps its old entry in the
			// ticket.
			MenuActivityImagenes.menuVacio = true;

			Toast toast = Toast.makeText(ctx,
					R.string.aviso_seleccionar_menu_vacio, Toast.LENGTH_SHORT);

			toast.setGravity(Gravity.CENTER, 0, 0);
			// This prefs is still the field; the local variable of the same name is declared
			// further down.
			if (!prefs.getBoolean("modo_color", true))
				toast.getView().setBackgroundColor(Color.RED);
			toast.show();

		}        

 
		Intent intent;
		// Local copy that shadows the field from here on.
		SharedPreferences prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);

		// Only selecModo 0 and 1 build an intent; mode 1 also carries the family id.
		if (prefs.getInt("selecModo", 0) == 0) {

			intent = new Intent(ctx, MenuActivityImagenes.class);
			Log.e("SeleccionarMenuActivity",
					"continueAndReturnToMenuActivity() Entro activity TEXTO");

		} else if(prefs.getInt("selecModo", 0) == 1){

			int id = getIntent().getExtras().getInt("familia");

			Log.d(TAG, "continueAndReturnToMenuActivity: valor de id:" + id);

			intent = new Intent(ctx, MenuActivityImagenes.class);
			intent.putExtra("familia",id);
			Log.d(TAG, "continueAndReturnToMenuActivity: Entro activity IMAGEN");
		} else {
			intent = null;
		}

		// The whole ticket travels in the extras, so MenuActivityImagenes receives the line added
		// above.
		intent.putExtra("mesa", mesa);
		intent.putExtra("ticket", ticket);

		intent.putExtra("modoNotas", modoNotas);
		Log.d("PRUEBA", "continueAndReturnToMenuActivity: Añade linea al ticket 2 "+ticket_lin.getUnidades()+" lineas ticket:"+ticket.getTickets_lin());
		for (TB_Ticket_Lin lx:ticket.getTickets_lin()){
			Log.d("PRUEBA", "continueAndReturnToMenuActivity: linea: "+lx.toString());
			for (TB_Ticket_Lin_Detalle ly :lx.getDetalles()){
				Log.d("PRUEBA", "continueAndReturnToMenuActivity: detalle :"+ly.toString()+" de la linea: "+lx.toString());
			}
		}
		intent.putExtra("empleado", empleado);
		intent.putExtra("mesasOcupadas",mesasOcupadas);
		intent.putExtra("vieneDeMenu",true);
		intent.putExtra("menuAparcado",menuAparcado);
		intent.putExtra("atras",atras);

		finish();
		startActivity(intent);

	}
	
	

	// Builds one map per menu group under the key "gruposNombre", the key the group rows bind to
	// R.id.groupname. group must already hold as many names as the menu has groups.
	private List<HashMap<String, String>> createGroupList() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < menuArticulo.getGrupos().size(); ++i) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("gruposNombre", group[i]);
			result.add(m);
		}
		
		
		return result;
	}

	
	
	// Reads kitchen comments for an article, retrying while the reader returns null. With
	// contadorDeIntentos at 1 and limiteDeIntentos at 2 there are three reads, with a one-second
	// wait after each of the first two; after the third null noConexion is set and null is
	// returned. The counter goes back to 1 on every exit so the next fetch starts fresh.
	private ArrayList<TB_Ticket_Lin_Comentario> getArticulosComentariosByIdArticulo(int idArticulo) {
		ArrayList<TB_Ticket_Lin_Comentario> comentarios = null;
        while(comentarios == null){
        	comentarios = XMLcomentarios.readComentariosXML(idArticulo);
        	if (comentarios == null) {
        		//si tras agotar los intentos sigue siendo nulo se entiende que no
        		//hay conexión
        		Log.e("probando dialog", "articulosComentariosHilo: es NULO. Contador: " + contadorDeIntentos);
        		if(contadorDeIntentos > limiteDeIntentos){
				
        			noConexion = true;
        			break;
        		}
        		
        		contadorDeIntentos++;
        		long antes = System.currentTimeMillis();
        		long ahora = antes;
        		// One-second busy wait between reads; it spins the calling thread instead of
        		// sleeping.
        		while (ahora - antes < 1 * 1000) {
        			ahora = System.currentTimeMillis();
        		}
        		
        	}
        	
        }
        
        contadorDeIntentos = 1;
        return comentarios;
	}

	// Same three-read retry as getArticulosComentariosByIdArticulo, but on giving up it shows a
	// notice instead of setting noConexion, and returns null.
	private ArrayList<TB_Ticket_Lin_Art_Extra> getArticulosExtraByIdArticulo(int idArticulo) {
		// EXTRAS XML
       
        ArrayList<TB_Ticket_Lin_Art_Extra> listaExtra = null;
        
        
        while(listaExtra == null){
        	
        	listaExtra = XMLarticulosExtra.readArticuloExtrasXML(idArticulo);
        	
        	if (listaExtra == null) {
        		Log.e("probando dialog", "articulosExtraHilo: es NULO. Contador: " + contadorDeIntentos);
        		if(contadorDeIntentos > limiteDeIntentos){
				
        			// The toast layout is inflated on the calling thread; only showing it is
        			// posted to the UI thread.
        			LayoutInflater inflater = getLayoutInflater();
        			final View layout = inflater.inflate(R.layout.toast_generico, 
        					(ViewGroup)findViewById(R.id.toast_generico));
        			// The background task (opcXML 10) also gets here, so the notice is shown on the UI thread.
        			runOnUiThread(new Runnable() {
        				public void run() {
        					Toast toast = Toast.makeText(SeleccionarMenuActivity.this, R.string.aviso_articulo_sin_articulos_extra, Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.TOP, 0, 130);
        					toast.setView(layout);
        					toast.show();
        				}
        			});
        			
        			break;
        		}
        		
        		contadorDeIntentos++;
        		long antes = System.currentTimeMillis();
        		long ahora = antes;
        		while (ahora - antes < 1 * 1000) {
        			ahora = System.currentTimeMillis();
        		}
        	}
        	
        }

        contadorDeIntentos = 1;
        return listaExtra;
	}

	
	// Same three-read retry for the article's sale formats, with no notice on failure; the result
	// is also left in formatosTPVhilo.
	private ArrayList<ArticuloFormato> getArticulosFormato(int idArticulo) {

		formatosTPVhilo = null;
        
        while(formatosTPVhilo == null){
        	
        	formatosTPVhilo = XMLarticulosFormatos.readArticulosFormatosXML(idArticulo);

        	if (formatosTPVhilo == null) {
        		Log.e("probando dialog", "formatosTPVhilo: es NULO. Contador: " + contadorDeIntentos);
        		if(contadorDeIntentos > limiteDeIntentos){
				
        			
        			break;
        		}
        		
        		contadorDeIntentos++;
        		long antes = System.currentTimeMillis();
        		long ahora = antes;
        		while (ahora - antes < 1 * 1000) {
        			ahora = System.currentTimeMillis();
        		}
        	}
        	
        }
       
        contadorDeIntentos = 1;
		return formatosTPVhilo;
	}
	
	// Reads every value this screen needs from the intent extras. It runs before montamosMenu in
	// onCreate because the load step uses idArticuloMenu and numeroDeMenus.
	private void getDatosIntent() {
		// Recibo datos de intent	
		
		esNueva = getIntent().getBooleanExtra("esNueva", true);
		
		empleado = 				(Empleado) 			getIntent().getExtras().getSerializable("empleado");
		ticket_lin = 			(TB_Ticket_Lin) 	getIntent().getExtras().getSerializable("ticket_lin");
		Log.d("PRUEBA", "getDatosIntent: unidades del la linea del ticket " + ticket_lin.getUnidades() + " + " + ticket_lin.toString());
		idArticuloMenu = 		getIntent().getExtras().getInt("idArticuloMenu");
		position = 				getIntent().getExtras().getInt("position");
		modoNotas = 			getIntent().getExtras().getBoolean("modoNotas");
		
		// "numeroDeMenus" llega como float o como int según quién abra la pantalla.
		numeroDeMenus = ((Number) getIntent().getExtras().get("numeroDeMenus")).floatValue();
		Log.d("SELECCIONAR_MENU", "getDatosIntent: numero de menus: " + numeroDeMenus);


		ticket = 				(TB_Ticket) 		getIntent().getExtras().getSerializable("ticket");
		mesa = 					(Mesa) 				getIntent().getExtras().getSerializable("mesa");
		mesasOcupadas= 			(ArrayList<Mesa>) 	getIntent().getExtras().getSerializable("mesasOcupadas");
		// The key is "tarifaSalActual"; the article list button passes it on under the same key.
		tarifaSalonActual = 	getIntent().getExtras().getInt("tarifaSalActual");
		Log.d("SELECCIONAR_MENU", "getDatosIntent: " + getIntent().getExtras().getInt("familia"));
	}
	
	// Binds views, builds both adapters and applies the light mode colours. It runs from onCreate
	// while the load may still be running, again from the load step's onPostExecute, and after
	// each toggle in muestraArticulosExtra.
	private void initialize() {
		// The continue Button is looked up only in the dark layout.
		if(!prefs.getBoolean("modo_color", true))
			btnSeleccionarMenuContinuar = 		(Button) 		findViewById(R.id.btnSeleccionarMenuContinuar);
		btnSeleccionarMenuGrupoCocina = 	(ImageButton) 	findViewById(R.id.btnSeleccionarMenuGrupoCocina);
		btnComentarios = 					(ImageButton) 	findViewById(R.id.btnComentariosCocina);
		btnListaArticulos = 				(ImageButton) 	findViewById(R.id.btnOjito);
		txtSeleccionarMenuCantidad = 		(TextView) 	findViewById(R.id.txtSeleccionarMenuCantidad);
		// The header shows the running count against the limit cast to int, e.g. "(2/6)".
		txtSeleccionarMenuCantidad.setText("(" + count + "/" + (int)maximoArticulosSeleccionables + ")");
		txtAviso = 							(TextView) 		findViewById(R.id.txtAviso);
		txtGrupoCocina = 					(TextView) 		findViewById(R.id.txtGrupoCocina);
		View view = findViewById(R.id.view);
		View view1 = findViewById(R.id.View01);
		// On the call from onCreate the menu may not be loaded yet, so building the adapter can
		// throw; the exception is printed and the call from the load step installs the real
		// adapter.
		try {
			expListAdapter = creaSimpleExpandableListAdapter();
			setListAdapter(expListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listViewMenuListaArticulos = (ListView) findViewById(R.id.listViewMenuListaArticulos);
		// The row adapter is built on ticket_lin's article list.
		adaptadorListaArticulos = new AdaptadorListaArticulos(this);
		listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);
        
        lnTitulo = (LinearLayout) findViewById(R.id.layoutTitulo);
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		if(prefs.getBoolean("modo_color", true)) {
			btnGrupoCocina = 	(FloatingActionButton) 			findViewById(R.id.btnSeleccionarMenuGrupoCocina);
			btnComentarios2 = 	(FloatingActionButton) 			findViewById(R.id.btnComentariosCocina);
			btnEnviar = (FloatingActionButton) 					findViewById(R.id.btnSeleccionarMenuContinuar);
			btnOjito = 			(FloatingActionButton) 			findViewById(R.id.btnOjito);

			lnTitulo.setBackgroundColor(getResources().getColor(R.color.whiteFF));

			txtSeleccionarMenuCantidad.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
			txtGrupoCocina.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
			txtAviso.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

			getExpandableListView().setBackground(getDrawable(R.color.whiteFF));
			listViewMenuListaArticulos.setBackground(getDrawable(R.color.whiteFF));
			btnSeleccionarMenuGrupoCocina.setBackground(getDrawable(R.color.whiteFF));
			btnComentarios.setBackground(getDrawable(R.color.whiteFF));
			btnListaArticulos.setBackground(getDrawable(R.color.whiteFF));
			view.setBackground(getDrawable(R.color.COLOR_VERDE_NEW));
			view1.setBackground(getDrawable(R.color.COLOR_VERDE_NEW));
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		// Tells other screens whether this is the first entry or a later one after the line was
		// recounted.
		if (nuevo) {
			editor.putString("VieneDeMenu", "Si");
		} else {
			editor.putString("VieneDeMenu", "SegundaVez");
		}
		editor.commit();
		
		// Later checks win: impLineasSeleccionadas can show the list button again, and a new
		// ticket always hides it.
		if (prefs.getString("estados", "").equals("Desactivar")) {
			btnListaArticulos.setVisibility(View.GONE);
		} 
		if (prefs.getString("impLineasSeleccionadas", "").equals("Activar")) {
			btnListaArticulos.setVisibility(View.VISIBLE);
		} 
		if (ticket.esNuevo()) {
			btnListaArticulos.setVisibility(View.GONE);
		} 
		
	}

	// Binds click handlers for the top buttons. actualizaListViewListaArticulos calls it after
	// every refresh; each set call replaces the earlier handler, so handlers do not pile up.
	private void listeners() {
		if(!prefs.getBoolean("modo_color", true)) {
			btnSeleccionarMenuContinuar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// menuAparcado and continuar mark a chosen exit for MenuActivityImagenes and
					// for onPause.
					menuAparcado = true;
					continuar = true;
					// Reverses the article order once before the line leaves when the table was
					// never opened and the line is not ordered yet; setOrdenado keeps it from
					// happening again.
					if (mesasOcupadas!=null && !mesa.isAlgunaVezAbierta() && ticket_lin.isMenuYNoOrdenado()) {
						ticket_lin.setArticulosMenu(ticket_lin
								.invertir(ticket_lin.getArticulosMenu()));
						adaptadorListaArticulos.notifyDataSetChanged();
						ticket_lin.setOrdenado();
					}
					
					// Lines whose articles add to the price are priced on a worker thread by step
					// 3, whose onPostExecute returns; other lines return at once.
					if (ticket_lin.getSumaArtMenu()){
						opcXML = 3;
						new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						continueAndReturnToMenuActivity(true);
					}
				}
			});
	
			((ImageButton) findViewById(R.id.btnArtExtra2)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//Articulos extra
					articulosExtra();
				}
			});
		}
		else {
			((FloatingActionButton) findViewById(R.id.btnArtExtra)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//Articulos extra
					articulosExtra();
				}
			});
			
			btnEnviar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0){
					
					menuAparcado = true;
					continuar = true;

					// The light layout checks for a present table and a line whose id is still -1
					// before reversing the order.
					if (mesasOcupadas!=null) {	
						if (mesa!=null && ticket_lin.getIdLinTicket() == -1 && ticket_lin.isMenuYNoOrdenado()) {
							ticket_lin.setArticulosMenu(ticket_lin
									.invertir(ticket_lin.getArticulosMenu()));
							adaptadorListaArticulos.notifyDataSetChanged();
							ticket_lin.setOrdenado();
						}
					}
					
					if (ticket_lin.getSumaArtMenu()){
						opcXML = 3;
						new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						continueAndReturnToMenuActivity(true);
					}
				}
			});
		}
		btnSeleccionarMenuGrupoCocina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Needs a highlighted row; afterwards add mode is back on and comment mode off.
				if (articuloResaltado) {
					int idLin = ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu();
					ordenCambiarGrupoCocina();
				} else {
					Toast msg = Toast.makeText(ctx, R.string.aviso_articulo_no_marcado_inferior, Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, 0, 0);
					if(!prefs.getBoolean("modo_color", true))
						msg.getView().setBackgroundColor(Color.RED);
					msg.show();
				}
				if (!esAnyadir)cambiaEsAnyadir(); 
				if (esComentario)cambiaEsComentario();
			}
		});
		btnComentarios.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Se comprueba que se haya marcado un articulo para poder añadirle comentarios
				if (articuloResaltado) {
					int idLin = ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu();
					// Comments are refused for a row whose id is above zero.
					if (idLin>0) {
						UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_coment);
					} else {
						Log.e("Linea Resaltada: ", Integer.toString(lineaResaltada));
						// comentariosCocina only starts the fetch; the rows refresh now and the
						// dialog appears when the fetch returns.
						comentariosCocina();
						if (esGrupoCocina)cambiaEsGrupoCocina();
						if (!esAnyadir)cambiaEsAnyadir();
						adaptadorListaArticulos.actualizaListViewListaArticulos();
					}
				} else {
					Toast msg = Toast.makeText(ctx, R.string.aviso_articulo_no_marcado_inferior, Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, 0, 0);
					if(!prefs.getBoolean("modo_color", true))
						msg.getView().setBackgroundColor(Color.RED);
					msg.show();
				}
			}
		});
		btnListaArticulos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps onPause from parking the line while the list screen opens.
				ojito = true;
				
				Intent intent = new Intent(ctx, MenuDialogListaArticulosMENUActivity.class);
				if (ticket_lin.isMenuYNoOrdenado()) {
					ticket_lin.setArticulosMenu(ticket_lin
							.invertir(ticket_lin.getArticulosMenu()));
					adaptadorListaArticulos.notifyDataSetChanged();
					ticket_lin.setOrdenado();
				}
				intent.putExtra("modoNotas", modoNotas);
				intent.putExtra("ticket", ticket);
				intent.putExtra("mesa", mesa);
				intent.putExtra("empleado", empleado);
				intent.putExtra("ticket_lin", ticket_lin);
				intent.putExtra("position", position);
				intent.putExtra("esNueva", esNueva);
				intent.putExtra("idArticuloMenu", idArticuloMenu);
				// The same key is written twice; a Bundle keeps the later value, so the float
				// numeroDeMenus is what arrives, which getDatosIntent accepts as any Number.
				intent.putExtra("numeroDeMenus", undOriginales);
				intent.putExtra("numeroDeMenus", numeroDeMenus);
				intent.putExtra("mesasOcupadas", mesasOcupadas);
				intent.putExtra("tarifaSalActual", tarifaSalonActual);
				startActivity(intent);
				finish();
			}
		});
	}
	
	// Stores the menu id in the field the load step reads, selects step 0 and starts pideXML; the
	// arrays are filled and initialize and listeners run from its onPostExecute.
	private void montamosMenu(int ident){
		this.ident = ident;
		opcXML = 0;
		new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}

	// Lists kitchen group descriptions and applies the picked one to the highlighted row. A row
	// whose id is above zero is changed on the server through step 2 and updated only when the
	// reply is accepted; any other row is changed locally at once.
	private void ordenCambiarGrupoCocina() {
		
		final CharSequence[] items = XMLgruposCocina.getDescripcionGrupoCocina();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_seleccionar_grupo_cocina);
		builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	        }
	    });
		builder.setCancelable(false);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The picked description is mapped back to its group id.
				grCocina = XMLgruposCocina.getGrupoCocinaByDescripcion(items[item].toString()).getIdGrupoCocina();
				int idLin = ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu();
				if (idLin > 0 ) {
					// La linea ya se envio: el cambio de grupo de cocina se hace en segundo plano
					opcXML = 2;
					new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					ticket_lin.getArticulosMenu().get(lineaResaltada).setIdGrupoCocina(grCocina);
					
					Toast msg = Toast.makeText(ctx, R.string.quickaction_linea_cambiada_grupo_cocina, Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, 0, 0);
					if(!prefs.getBoolean("modo_color", true))
						msg.getView().setBackgroundColor(Color.RED);
					msg.show();
				}
				// Refreshes the rows right after the choice; for a row sent through step 2 this
				// runs before the server replies.
				listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);
				adaptadorListaArticulos.actualizaListViewListaArticulos();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// Rotates the article list one place so the last element becomes first, swapping neighbours
	// from the end: [A, B, C] → [A, C, B] → [C, A, B]. Lists of 0 or 1 element are unchanged.
	// onChildClick calls it right after addLine and then highlights row 0.
	private void ordenaLW() {
		// Desplaza el ultimo elemento de ArticulosMenu al principio de la lista
		int tamaño = ticket_lin.getArticulosMenu().size();
		Log.e("ordenaLW() tamaño: ", Integer.toString(tamaño));
		if (tamaño>0) {
			for (int i=tamaño-1; i>0; i--) {
				TB_Ticket_Lin_Menu aux = ticket_lin.getArticulosMenu().get(i-1);
				ticket_lin.getArticulosMenu().set(i-1, ticket_lin.getArticulosMenu().get(i));
				ticket_lin.getArticulosMenu().set(i, aux);
			}
		}
	}
	
	// Closes the first gap among comment slots 1 to 9 by moving the next slot's comment and group
	// down and clearing that slot. It shifts one slot per call: A, "", C, D becomes A, C, "", D.
	// With slots 1 to 9 all filled nothing changes.
	private void reubicacion(TB_Ticket_Lin_Menu linea) {

		if (linea.getComentario1().equalsIgnoreCase("")) {
			linea.setComentario1(linea.getComentario2());
			linea.setGrupo1(linea.getGrupo2());
			linea.setComentario2("");
			linea.setGrupo2("");
		} else if (linea.getComentario2().equalsIgnoreCase("")) {
			linea.setComentario2(linea.getComentario3());
			linea.setGrupo2(linea.getGrupo3());
			linea.setComentario3("");
			linea.setGrupo3("");
		} else if (linea.getComentario3().equalsIgnoreCase("")) {
			linea.setComentario3(linea.getComentario4());
			linea.setGrupo3(linea.getGrupo4());
			linea.setComentario4("");
			linea.setGrupo4("");
		} else if (linea.getComentario4().equalsIgnoreCase("")) {
			linea.setComentario4(linea.getComentario5());
			linea.setGrupo4(linea.getGrupo5());
			linea.setComentario5("");
			linea.setGrupo5("");
		} else if (linea.getComentario5().equalsIgnoreCase("")) {
			linea.setComentario5(linea.getComentario6());
			linea.setGrupo5(linea.getGrupo6());
			linea.setComentario6("");
			linea.setGrupo6("");
		} else if (linea.getComentario6().equalsIgnoreCase("")) {
			linea.setComentario6(linea.getComentario7());
			linea.setGrupo6(linea.getGrupo7());
			linea.setComentario7("");
			linea.setGrupo7("");
		} else if (linea.getComentario7().equalsIgnoreCase("")) {
			linea.setComentario7(linea.getComentario8());
			linea.setGrupo7(linea.getGrupo8());
			linea.setComentario8("");
			linea.setGrupo8("");
		} else if (linea.getComentario8().equalsIgnoreCase("")) {
			linea.setComentario8(linea.getComentario9());
			linea.setGrupo8(linea.getGrupo9());
			linea.setComentario9("");
			linea.setGrupo9("");
		} else if (linea.getComentario9().equalsIgnoreCase("")) {
			linea.setComentario9(linea.getComentario10());
			linea.setGrupo9(linea.getGrupo10());
			linea.setComentario10("");
			linea.setGrupo10("");
		}

	}

	// Shows the extras of articuloAux's article as a multi-choice dialog. A null list means the
	// fetch gave up after its retries; an empty one only shows a notice. Checking an entry adds
	// the extra to the line and inserts a menu row for it under the highlighted row; unchecking
	// removes it by name; Accept tidies the line and refreshes the rows.
	public void ArticulosExtra(final TB_Ticket_Lin_Menu menuSeleccionado){
		final ArrayList<TB_Ticket_Lin_Art_Extra> artExtra;
		artExtra = getArticulosExtraByIdArticulo(articuloAux.getIdArticuloTPV());

		if (artExtra == null){
			Log.e("MenuActivity", "Petición de art_format.xml vía SOCKET: . ERROR CONEXION.");
			return;
		}

		if (artExtra.isEmpty()){
			Toast toast = Toast.makeText(SeleccionarMenuActivity.this, R.string.aviso_articulo_sin_articulos_extra, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			if(!prefs.getBoolean("modo_color", true)){
				toast.getView().setBackgroundColor(Color.RED);
			}
			toast.show();
			return;
		}
		final CharSequence[] items = XMLarticulosExtra.getArticuloExtrasFromIdArticulo(artExtra);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final TextView view = new TextView(this);
		view.setText("Articulos Extra");
		view.setPadding(10, 10, 10, 10);
		view.setBackgroundColor(Color.parseColor("#009933"));
		view.setTextSize(20);
		view.setTextColor(Color.WHITE);
		builder.setCustomTitle(view);

		builder.setMultiChoiceItems(items, (menuSeleccionado.getArtExtraCheckedItems(artExtra)), new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked){
				if(isChecked){
					TB_Ticket_Lin_Art_Extra articuloExtraSeleccionado = XMLarticulosExtra.getArticuloExtraByNombre(artExtra,items[which].toString());
					articuloExtraSeleccionado.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
					ticket_lin.add(0, articuloExtraSeleccionado);
					Log.d("SELECCIONAR_MENU", "onClick: Añadida linea a lista");

					// A line whose id is still -1 gets a random one, so the line id used as parent
					// below is set.
					if(ticket_lin.getIdLinTicket() == -1){
						ticket_lin.setIdLinTicket(UtilsGlop.generarNumeroAleatorio());
					}
					// Any change of extras resets the line's kitchen print flag to "0".
					ticket_lin.setImpresionCocina("0");
					TB_Ticket_Lin objetoControl = new TB_Ticket_Lin(
							""+articuloExtraSeleccionado.getDescripcion()
							,""+articuloExtraSeleccionado.getDescripcion()
							,false
							,articuloExtraSeleccionado.getIdArticuloExtra()
							,empleado.getIdEmpleado()
							,0
							,0
							,-1
							,articuloExtraSeleccionado.getPrecio()
							,false
							,true
							,UtilsNetwork.getIpAddress_Local(ctx)
							,(float)1
							,numeroDeMenus
							,new Integer(ticket_lin.getIdLinTicket()).toString()
							,-5);


					TB_Ticket_Lin_Menu articuloMenuExtra = new TB_Ticket_Lin_Menu(
							articuloExtraSeleccionado.getDescripcion()
							, ""
							, articuloExtraSeleccionado.getIdArticuloExtra()
							,1
							,-1
							,false
							,1
							,precioArtMenu
							,formato
							,-5);
					articuloMenuExtra.setArtExtras(articuloExtraSeleccionado);

					// The extra's row goes just below the highlighted row; resaltaPrimeraLinea
					// then highlights row 0 again.
					ticket_lin.add(lineaResaltada+1, articuloMenuExtra);
					Log.d("SELECCIONAR_MENU", "onClick: Añadida a linea" + articuloMenuExtra.getDescripcion());
					articuloResaltado = false;

				} else {
					ticket_lin.removeArticuloExtra(items[which].toString());
					ticket_lin.setImpresionCocina("0");
				}

				adaptadorListaArticulos.actualizaListViewListaArticulos();
				adaptadorListaArticulos.resaltaPrimeraLinea();
			}
		});
		builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Accept removes the rows of articuloAux's article, closes one comment gap and
				// stores the full fetched extras list on the line.
				ticket_lin.removeByIdArticulo(articuloAux.getIdArticuloTPV());
				reubicacion(menuSeleccionado);
				ticket_lin.setArt_extras(artExtra);

				dialog.cancel();
				listViewMenuListaArticulos=(ListView)findViewById(R.id.listViewMenuListaArticulos);
				listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);	
				adaptadorListaArticulos.actualizaListViewListaArticulos();
				adaptadorListaArticulos.resaltaPrimeraLinea();
				// Captures the scroll after the refresh for the next one.
				indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
				vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
				topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop(); 
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Starts step 1; the comment dialog is built in onPostExecute once the fetch returns.
	public void comentariosCocina(){
		opcXML = 1;
		new pideXML().executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);
	}

	// Free-text dialog that stores one custom comment on menuSeleccionado in its first empty slot
	// of ten. The checked array is read at index articulosExtra.size(), so getArtExtraCheckedItems
	// must return one more entry than the list has.
	public void muestraDialogAnyadirArticulosExtra(final ArrayList<TB_Ticket_Lin_Art_Extra> articulosExtra, final TB_Ticket_Lin_Menu menuSeleccionado){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View promptsView;
		if(prefs.getBoolean("modo_color", true)){
			promptsView = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			promptsView = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		final AlertDialog alertDialog = alertDialogBuilder.create();
		// The keyboard opens together with the dialog.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		alertDialog.show();

		final EditText txtPicker = (EditText) promptsView.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) promptsView.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) promptsView.findViewById(R.id.btnPickerCancelar);

		final boolean[] chequeados = ticket_lin.getArtExtraCheckedItems(articulosExtra);
		if(chequeados[articulosExtra.size()]){
			final ArrayList<TB_Ticket_Lin_Art_Extra> comentariosMarcados = new ArrayList<>();
			for (final TB_Ticket_Lin_Art_Extra comentario : ticket_lin.getArt_extras()) {
				txtPicker.setSelection(txtPicker.getText().length());
			}

		}
		// Text at opening; Accept writes only when the user changed it, removing the earlier
		// custom comment first.
		final String comentInicio = txtPicker.getText().toString();
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!comentInicio.equals(txtPicker.getText().toString())){
					menuSeleccionado.removeComentario(getResources().getString(R.string.personalizado), menuSeleccionado);
					TB_Ticket_Lin_Comentario nuevoComentario = new TB_Ticket_Lin_Comentario();
					nuevoComentario.setComentario(txtPicker.getText().toString());
					nuevoComentario.setInstalacionOrigen(UtilsNetwork.getMacAddress(SeleccionarMenuActivity.this));
					// The first free slot takes it; with all ten filled the comment is dropped.
					if(menuSeleccionado.getComentario1().equals("")){
						menuSeleccionado.setComentario1(nuevoComentario.getComentario());
						menuSeleccionado.setGrupo1(nuevoComentario.getNombreGrupoComentario());
					}else if(menuSeleccionado.getComentario2().equals("")){
						menuSeleccionado.setComentario2(nuevoComentario.getComentario());
						menuSeleccionado.setGrupo2(nuevoComentario.getNombreGrupoComentario());
					}else if(menuSeleccionado.getComentario3().equals("")){
						menuSeleccionado.setComentario3(nuevoComentario.getComentario());
						menuSeleccionado.setGrupo3(nuevoComentario.getNombreGrupoComentario());
					}else if(menuSeleccionado.getComentario4().equals("")){
						menuSeleccionado.setComentario4(nuevoComentario.getComentario());
						menuSeleccionado.setGrupo4(nuevoComentario.getNombreGrupoComentario());
					}else if(menuSeleccionado.getComentario5().equals("")){
						menuSeleccionado.setComentario5(nuevoComentario.getComentario());
						menuSeleccionado.setGrupo5(nuevoComentario.getNombreGrupoComentario());
					}else if(menuSeleccionado.getComentario6().equals("")){
						menuSeleccionado.setComentario6(nuevoComentario.getComentario());
						menuSeleccionado.setGrupo6(nuevoComentario.getNombreGrupoComentario());
					}else if(menuSeleccionado.getComentario7().equals("")){
						menuSeleccionado.setComentario7(nuevoComentario.getComentario());
						menuSeleccionado.setGrupo7(nuevoComentario.getNombreGrupoComentario());
					}else if(menuSeleccionado.getComentario8().equals("")){
						menuSeleccionado.setComentario8(nuevoComentario.getComentario());
						menuSeleccionado.setGrupo8(nuevoComentario.getNombreGrupoComentario());
					}else if(menuSeleccionado.getComentario9().equals("")){
						menuSeleccionado.setComentario9(nuevoComentario.getComentario());
						menuSeleccionado.setGrupo9(nuevoComentario.getNombreGrupoComentario());
					}else if(menuSeleccionado.getComentario10().equals("")){
						menuSeleccionado.setComentario10(nuevoComentario.getComentario());
						menuSeleccionado.setGrupo10(nuevoComentario.getNombreGrupoComentario());
					}
				}

				alertDialog.dismiss();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	// Free-text kitchen comment for the highlighted row. When the last checkbox, the custom entry,
	// is set, the text starts from the line's existing custom comment; Accept replaces it only if
	// changed, placing it in the first empty of ten slots, and drops it when all ten are full.
	public void muestraDialogComentariosCocina(final ArrayList<TB_Ticket_Lin_Comentario> comentariosCocina){//Comentario personalizado
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View promptsView;
		if(prefs.getBoolean("modo_color", true)){
			promptsView = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			promptsView = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		alertDialog.show();

		final EditText txtPicker = (EditText) promptsView.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) promptsView.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) promptsView.findViewById(R.id.btnPickerCancelar);

		final boolean[] chequeados = ticket_lin.getComentariosCheckedItems(comentariosCocina);
		// The custom entry sits after the fetched comments, at index comentariosCocina.size().
		if(chequeados[comentariosCocina.size()]){
			final ArrayList<TB_Ticket_Lin_Comentario> comentariosMarcados = new ArrayList<TB_Ticket_Lin_Comentario>();
			for (final TB_Ticket_Lin_Comentario comentario : ticket_lin.getComentarios()) {
				if(comentario.getNombreGrupoComentario().equals(getResources().getString(R.string.personalizado))){
					txtPicker.setText(comentario.getComentario());
				}
			}
			txtPicker.setSelection(txtPicker.getText().length());
		}
		final String comentInicio = txtPicker.getText().toString();
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!comentInicio.equals(txtPicker.getText().toString())){
					ticket_lin.getArticulosMenu().get(lineaResaltada).removeComentario(getResources().getString(R.string.personalizado),ticket_lin.getArticulosMenu().get(lineaResaltada));

					TB_Ticket_Lin_Comentario nuevoComentario = new TB_Ticket_Lin_Comentario();
					nuevoComentario.setNombreGrupoComentario(getResources().getString(R.string.personalizado));
					nuevoComentario.setComentario(txtPicker.getText().toString());
					nuevoComentario.setInstalacionOrigen(UtilsNetwork.getMacAddress(SeleccionarMenuActivity.this));
					if(ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario1().equals("")){
						ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario1(nuevoComentario.getComentario());
						ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo1(nuevoComentario.getNombreGrupoComentario());
					}else if(ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario2().equals("")){
						ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario2(nuevoComentario.getComentario());
						ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo2(nuevoComentario.getNombreGrupoComentario());
					}else if(ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario3().equals("")){
						ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario3(nuevoComentario.getComentario());
						ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo3(nuevoComentario.getNombreGrupoComentario());
					}else if(ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario4().equals("")){
						ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario4(nuevoComentario.getComentario());
						ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo4(nuevoComentario.getNombreGrupoComentario());
					}else if(ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario5().equals("")){
						ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario5(nuevoComentario.getComentario());
						ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo5(nuevoComentario.getNombreGrupoComentario());
					}else if(ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario6().equals("")){
						ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario6(nuevoComentario.getComentario());
						ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo6(nuevoComentario.getNombreGrupoComentario());
					}else if(ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario7().equals("")){
						ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario7(nuevoComentario.getComentario());
						ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo7(nuevoComentario.getNombreGrupoComentario());
					}else if(ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario8().equals("")){
						ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario8(nuevoComentario.getComentario());
						ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo8(nuevoComentario.getNombreGrupoComentario());
					}else if(ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario9().equals("")){
						ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario9(nuevoComentario.getComentario());
						ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo9(nuevoComentario.getNombreGrupoComentario());
					}else if(ticket_lin.getArticulosMenu().get(lineaResaltada).getComentario10().equals("")){
						ticket_lin.getArticulosMenu().get(lineaResaltada).setComentario10(nuevoComentario.getComentario());
						ticket_lin.getArticulosMenu().get(lineaResaltada).setGrupo10(nuevoComentario.getNombreGrupoComentario());
					}
				}

				alertDialog.dismiss();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	// Prices the line on the UI thread when its articles add to the price and returns only if
	// every price was found; otherwise the screen stays. A line without that flag returns at once.
	@Override
	public void onBackPressed() {
		if (ticket_lin.getSumaArtMenu() ){
			if(sumaPrecioLinea()){
				continueAndReturnToMenuActivity(true);
			}
		}else{
			continueAndReturnToMenuActivity(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, as the platform requires for window features.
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

		// Extras first, then the load task, then initialize; initialize copes with the menu not
		// being loaded yet and runs again when the load ends.
		getDatosIntent();

		montamosMenu(idArticuloMenu);

		initialize();
	}

	public void onGroupCollapse(int groupPosition) {
		super.onGroupCollapse(groupPosition);
		// groupsOpened is sized by the load step, so this relies on groups being shown only after
		// it.
		groupsOpened[groupPosition] = 0;
	}

	public void onGroupExpand(int groupPosition) {
		super.onGroupExpand(groupPosition);
		groupsOpened[groupPosition] = 1;
	}

	// Metodo para el teclado
	// ------------------------------------------------------------------------------------------
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: marks a chosen exit and, for lines priced by their articles, prices through
		// step 3 on a worker thread before returning; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			continuar = true;
			if (ticket_lin.getSumaArtMenu()) {
				opcXML = 3;
				new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {

				continueAndReturnToMenuActivity(true);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {

		// With automatic parking on, leaving the screen by any other path returns the line to the
		// menu screen with atras false.
		if (prefs.getString("aparcarAutomatico", "0").equals("1")) {
			Log.d("SELECCIONAR_MENU", "onPause: Continuar: " + continuar);
			if (!continuar && !ojito) {
				Log.d("SELECCIONAR_MENU", "onPause: No entra");
				continueAndReturnToMenuActivity(false);
			}
		}
		super.onPause();
	}

	// Reruns pideXML with the current opcXML if the socket is open; otherwise Reconectask rebuilds
	// the connection and reruns it on success. A failed reconnect calls this method again, so
	// attempts repeat until one connects.
	public void reconectar() {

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

	// Returns the characters in reverse order: "abc" gives "cba", and an empty string gives an
	// empty string.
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

	// Builds the group list adapter from group and children, picking row layouts by modo_color.
	// Group maps bind "gruposNombre" to R.id.groupname; child maps bind "articulosMenu" and
	// "cantidad" to R.id.childname and R.id.child_quantity.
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

		return new SimpleExpandableListAdapter(this, createGroupList(), group_row, new String[] { "gruposNombre" },
				new int[] { R.id.groupname }, createChildList(), child_row, new String[] { "articulosMenu", "cantidad" },
				new int[] { R.id.childname, R.id.child_quantity });
	}

	// Turns each group's flat pair array into one map per article. Example: {"Sopa", "x1", "Pan",
	// ""} gives two children, Sopa with x1 and Pan with an empty count. In an array of odd length
	// the last name has no quantity; that lookup throws, is logged and the child is left out.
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

	// Adds one unit of the clicked child's article to the line when no other mode is on and the
	// limit allows, after optional stock checks. It returns false, so the click is not reported as
	// handled.
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		haSidoModificada = true;
		boolean puedeSeguir = true;

		// Child k's quantity sits at index 2k + 1, e.g. child 1 → index 3; the value is replaced
		// below by the text shown in the row.
		cantidad = children[groupPosition][childPosition * 2 + 1];
		Log.d("SELECCIONAR_MENU", "onChildClick: Cantidad del hijo: " + cantidad);


		// The row's second child view is taken as its quantity TextView.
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

			// count is an int compared with a float limit: with a limit of 6 a click at count 5
			// passes and one at count 6 is refused.
			if (count < maximoArticulosSeleccionables || esComentario) {
				Log.e("SeleccionarMenuActivity", ".onChildClick añadir articulos");
				ArticuloTPV a = menuArticulo.getGrupos().get(groupPosition).getArticulosMenu_artTPV(childPosition);
				articulosSeleccionados.add(a.getIdArticuloTPV());
				articuloAux = a;

				// Stock is checked only when a stock preference is on. cargarStock refreshes the
				// local stock file first; if that fails puedeSeguir turns false and the click adds
				// nothing, with no message.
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
						// Warehouses of type "0" are skipped. For the others, when the running
						// figure is below a warehouse's stock it becomes that stock minus its
						// stock_v, otherwise stock_v is subtracted; the highest stockMin is kept.
						// Example: (stock 10, stock_v 2) then (5, 1) give 8, then 8 − 1 = 7.
						for (int i = 0; i < stockMedidas.size(); i++) {
							if (!JSONalmacenes.readAlmacenesById(stockMedidas.get(i).getIdAlmacen()).getTipoAlmacen().equals("0")) {
								if (stockFinal < stockMedidas.get(i).getStock()) {
									stockFinal = stockMedidas.get(i).getStock() - stockMedidas.get(i).getStock_v();
								} else {
									stockFinal -= stockMedidas.get(i).getStock_v();
								}
								if (stockMin < stockMedidas.get(i).getStockMin()) {
									stockMin = stockMedidas.get(i).getStockMin();
								}
								stockSelec = stockMedidas.get(i);
							}
						}
						// Without any warehouse left after the skip nothing is checked and the
						// article is added.
						if (stockSelec != null) {
							// Below the minimum but still positive only warns; no stock with sales
							// allowed only warns; no stock with venta_sin_stock off blocks the
							// addition.
							if (prefs.getBoolean("stock_min", false) == true && stockFinal <= stockMin && stockFinal > 0) {
								UtilsGlop.showAlertDialog(this, "Stock mínimo", "El stock de este artículo se encuentro por debajo del stock mínimo");
								if (prefs.getBoolean("aviso_sonoro", false)) {
									MediaPlayer mp = MediaPlayer.create(this, R.raw.alerta);
									mp.start();
								}
							}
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
					// New row with one unit and id -1.
					TB_Ticket_Lin_Menu tb_ticket_lin_menu = new TB_Ticket_Lin_Menu(a.getDescripcion(), a.getDescripcionCocina(),
							a.getIdArticuloTPV(), a.getIdGrupoCocina(), -1, false, 1, precioArtMenu, formato, -5);

					count++;
					txtSeleccionarMenuCantidad.setText("(" + count + "/" + (int) maximoArticulosSeleccionables + ")");
					try {
						// The shown count goes up by one: "" → "x1", "x3" → "x4"; text that does
						// not parse falls back to "x1".
						if (txtCantidad.getText().equals("")) {
							cantidad = "x1";

						} else {
							cantidad = ("x" + (Integer.parseInt(cantidad.substring(1)) + 1));
						}
					} catch (Exception e) {
						Log.d("SELECCIONAR_MENU", "onChildClick: Error: " + e.getMessage());
						cantidad = "x1";
					}
					if (finalProceso) {
						finalProceso = false;
						adaptadorListaArticulos.addLine(tb_ticket_lin_menu);
						Log.d("SELECCIONAR_MENU", "onChildClick: Añadida linea: " + tb_ticket_lin_menu.getDescripcion());
					}

					// Moves the new row to the top, resets the adapter and highlights row 0, so
					// later buttons act on it.
					ordenaLW();
					listViewMenuListaArticulos = (ListView) findViewById(R.id.listViewMenuListaArticulos);
					listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);

					adaptadorListaArticulos.actualizaListViewListaArticulos();
					adaptadorListaArticulos.resaltaPrimeraLinea();

					// Keeps children in step with the row so a rebuild by saveList shows the same
					// count.
					children[groupPosition][childPosition * 2 + 1] = cantidad;
					txtCantidad.setText(cantidad);
					Log.e("SELECCIONAR_MENU", "SeleccionarMenuActivity." + "onChildClick " + "CHILDREN: "
							+ children[groupPosition][childPosition * 2] + " " + children[groupPosition][childPosition * 2 + 1]);

					// Example: a group quota of 1 with 2 menus collapses after the second pick and
					// opens the next group; the last group only collapses.
					articulosSeleccionadosPorGrupos[groupPosition]++;
					if (articulosSeleccionadosPorGrupos[groupPosition] == numeroDeMenus * articulosSeleccionablesPorGrupos[groupPosition]) {
						getExpandableListView().collapseGroup(groupPosition);
						if (groupPosition < articulosSeleccionablesPorGrupos.length - 1)
							getExpandableListView().expandGroup(groupPosition + 1);
					}
				}
			} else {
				// At the limit nothing is saved and the click ends here.
				UtilsGlop.showAlertDialog(ctx, R.string.aviso_maximo_articulos_seleccionables);
				return false;
			}
		}
		// Rebuilds the group adapter from children while keeping the scroll position.
		saveList();

		finalProceso = true;
		return false;
	}

	// pide el stock del artículo y lo guarda en el fichero de stock local
	private synchronized boolean cargarStock(ArticuloTPV articulo) {
		String respuestaStock = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=36]" + articulo.getIdArticuloTPV());
		if (respuestaStock != null && !respuestaStock.equals("")) {
			File ficheroStock = new File(JSONstockLocal.SDstockLocal);
			if (ficheroStock.exists()) {
				ficheroStock.delete();
			}
			SplashActivity.compruebaYcopia(respuestaStock, JSONstockLocal.SDstockLocal);
			return true;
		}
		return false;
	}

	// Extras need a highlighted row whose id is not above zero. The fetch runs as step 10, and
	// muestraArticulosExtra shows the dialog when it returns.
	private void articulosExtra() {

		if (articuloResaltado) {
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
			// The saved list state is restored first, then the explicit position and pixel offset
			// kept by saveList.
			lv.onRestoreInstanceState(mListState);
		}

		lv.setSelectionFromTop(mListPosition, mItemPosition);

	}

	// Saves the scroll, rebuilds the group adapter from children and restores the scroll. Example:
	// first visible row 4 with its top at −12 px comes back at row 4, 12 px up.
	public void saveList() {
		if (terminado) {
			terminado = false;
			Log.e("savelist", "asdf");
			ExpandableListView lv = getExpandableListView();
			mListState = lv.onSaveInstanceState();
			// guardamos la postición de la lista
			mListPosition = lv.getFirstVisiblePosition();
			// guardamos el desplazamiento del primer elemento visible
			View itemView = lv.getChildAt(0);
			mItemPosition = (itemView == null) ? 0 : itemView.getTop();

			expListAdapter = creaSimpleExpandableListAdapter();

			// With cantidadesAgrupadas off the rebuilt adapter is not installed and the list keeps
			// the one it has.
			if (prefs.getBoolean("cantidadesAgrupadas", true)) {
				setListAdapter(expListAdapter);
			}
			expListAdapter.notifyDataSetChanged();
			restauramosPosicion();
			terminado = true;
		}
	}

	// Prices each menu article with the line's sum rate, multiplies by its units and adds it up,
	// then adds the menu article's own price at the room rate and stores the sum as the line's
	// unit price. Example: 2 × 1.50 and 1 × 2.00 give 5.00; with a menu price of 10.00 the unit
	// price is 15.00. Each format fetch can take up to three reads.
	public boolean sumaPrecioLinea() {
		float numero = 0;
		float cantidadUd = 0;
		float total = 0;
		boolean devolver = true;
		// Stops at the first article whose formats cannot be read; the unit price is still set
		// from the partial total and false is returned.
		for (int i = 0; i < ticket_lin.getArticulosMenu().size() && devolver; i++) {

			// Leemos el idArticulo y cargamos sus formatos
			formatosTPV = getArticulosFormato(ticket_lin.getArticulosMenu().get(i).getIdArticulo());
			if (formatosTPV != null) {
				// Only the first format is used, for both price and formato.
				ArticuloFormato articulo = formatosTPV.get(0);
				numero = articulo.getTarifaByIdTarifa(Integer.parseInt(ticket_lin.getTarifaMenuSumar())).getPrecio();
				formato = articulo.getIdFormatoVenta();
				ticket_lin.getArticulosMenu().get(i).setPrecio(numero);
				ticket_lin.getArticulosMenu().get(i).setFormato(formato);
				cantidadUd = (float) (numero * ticket_lin.getArticulosMenu().get(i).getUnidades());
				// The price is counted into the total and then set to zero on the article.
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
		// Without the menu article's formats the unit price is left as it was.
		if (formatosTPV == null) return false;
		ArticuloFormato articulo = formatosTPV.get(0);
		numero = articulo.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();

		ticket_lin.setImporteUd(total + numero);

		return devolver;
	}



    //Muestra el diálogo de selección de artículos extra de la línea resaltada. Si no hay conexión o no hay
    // artículos extra, avisa con un toast.
    private void muestraArticulosExtra() {
        // noConexion is set only by the comment fetch; here a null list is what marks a failed
        // extras fetch.
        if (null != comentExtra && !noConexion) {
            if (comentExtra.isEmpty()) {
                Toast t = Toast.makeText(ctx, R.string.aviso_articulo_sin_articulos_extra,
                        Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // auxiliar starts at the number of extras already on the row, or at 1 when it has
                // none.
                if (ticket_lin.getArticulosMenu().get(lineaResaltada).getArtExtras().size() != 0) {
                    auxiliar = ticket_lin.getArticulosMenu().get(lineaResaltada).getArtExtras().size();
                } else {
                    auxiliar = 1;
                }
                final CharSequence[] items = XMLarticulosExtra.getArticuloExtrasFromIdArticulo(comentExtra);

                final TextView tv = new TextView(ctx);
                tv.setText(R.string.quickaction_articulos_extra);
                tv.setPadding(10, 10, 10, 10); // padding bar titulo
                tv.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(20);
                tv.setTextColor(Color.WHITE);

                builder.setCustomTitle(tv);
                // Boxes start checked for the extras the highlighted row already carries.
                builder.setMultiChoiceItems(items, ticket_lin.getArticulosMenu().get(lineaResaltada).getArtExtraCheckedItems(comentExtra), new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        //Obtener el artículo extra
                        if (isChecked) {
                            TB_Ticket_Lin_Art_Extra art = XMLarticulosExtra.getArticuloExtraByNombre(comentExtra, items[which].toString());

                            art.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));

                            // Adds the extra at the front of the row's extras; a row still at id
                            // -1 gets a random id so the ticket lines built below can point to it.
                            ticket_lin.getArticulosMenu().get(lineaResaltada).add(0, art);
                            if (ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu() == -1) {
                                ticket_lin.getArticulosMenu().get(lineaResaltada).setIdLinTicketMenu(UtilsGlop.generarNumeroAleatorio());
                            }
                            ticket_lin.getArticulosMenu().get(lineaResaltada).setImpresionCocina("0");

                            TB_Ticket_Lin_Menu tempLin = new TB_Ticket_Lin_Menu("(+) " + art.getDescripcion(), "" + art.getDescripcion(), art.getIdArticuloExtra(), 0, ticket_lin.getIdLinTicket(), true, 1, art.getPrecio(), ticket_lin.getIdFormato(), ticket_lin.getEstado());
                            tempLin.setImpresionCocina("0");
                            Log.d("SELECCIONAR_MENU", "onClick: LineaResaltada: " + lineaResaltada + " | auxiliar:" + auxiliar);
                            // For every extra on the row, a ticket line marked as extra is built
                            // with the row id as parent. It is added only if the ticket has no
                            // line with the same description and parent, so checking another box
                            // does not duplicate earlier extras.
                            for (int i = 0; i < ticket_lin.getArticulosMenu().get(lineaResaltada).getArtExtras().size(); i++) {
                                TB_Ticket_Lin_Art_Extra artEx = ticket_lin.getArticulosMenu().get(lineaResaltada).getArtExtras().get(i);
                                TB_Ticket_Lin tempLArt = new TB_Ticket_Lin("(+) " + artEx.getDescripcion(), "" + artEx.getDescripcion(), false, artEx.getIdArticuloExtra(), empleado.getIdEmpleado(), 0, 0, -1, artEx.getPrecio(), false, true, UtilsNetwork.getIpAddress_Local(ctx), 1.0F, numeroDeMenus, new Integer(ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu()).toString(), -5);

                                tempLArt.setIsExtra(true);
                                tempLArt.setImpresionCocina("0");
                                if (ticket.getTickets_lin().size() > 0) {
                                    // Solo se añade si no hay ya una línea con la misma descripción y la misma línea padre
                                    boolean estaDentro = true;
                                    for (int j = 0; j < ticket.getTickets_lin().size(); j++) {
                                        if (tempLArt.getDescripcion().equals(ticket.getTickets_lin().get(j).getDescripcion()) && tempLArt.getIdParentLin().equals(ticket.getTickets_lin().get(j).getIdParentLin())) {
                                            estaDentro = false;
                                        }
                                    }
                                    if (estaDentro) {
                                        tempLArt.setIdParentLin("" + ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu());
                                        ticket.add(tempLArt);
                                    }
                                } else {
                                    tempLArt.setIdParentLin("" + ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu());
                                    ticket.add(tempLArt);
                                }
                            }
                            auxiliar++;
                            ticket_lin.getArticulosMenu().get(lineaResaltada).setImpresionCocina("0");
                        } else {

                            // Ticket lines of extras carry the "(+) " prefix, so the same prefixed
                            // name removes the extra from the row and from the ticket.
                            String nombreExtra = "(+) " + items[which].toString();
                            ticket_lin.getArticulosMenu().get(lineaResaltada).removeArticuloExtra(nombreExtra);

                            ticket.remove(ticket.getIndexForDescripcion(nombreExtra));
                            boolean eraNueva = esNueva;

                            // One ticket line was removed, so the stored index of this menu line
                            // drops by one.
                            position--;
                            auxiliar--;
                        }

                        // Rebuilds views and adapters after every toggle, before the rows are
                        // refreshed.
                        initialize();

                        Log.d("SELECCIONAR_MENU", "pideXML:onClick: case 10: Actualizando datos ");
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                    }
                });
                builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Log.d("SELECCIONAR_MENU", "onClick: Función de pulsar el item:");
                        adaptadorListaArticulos.notifyDataSetChanged();
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                    }
                });
                @SuppressWarnings("UnnecessaryLocalVariable")
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.show();
            }
        } else {
            Log.e("MenuActivity", "Petición de art_format.xml vía SOCKET: . ERROR CONEXION.");
            Toast t = Toast.makeText(ctx, R.string.error_WIFI_articulos_extra, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, -100);
            if (!prefs.getBoolean("modo_color", true)) {
                t.getView().setBackgroundColor(Color.RED);
            }
            t.show();
            // Cleared so the next fetch starts without the failure flag.
            noConexion = false;
        }
    }

    //Muestra el aviso de orden no procesada; al aceptar, desconecta y cierra la actividad.
    private void muestraDialogoSalirAplicacionKO() {
        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the comment picker layout, hiding its text field and cancel button to show a
        // plain notice.
        View v = vi.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(v);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        //Vinculamos las variables java a los elementos de los layouts
        TextView lblValor = (TextView) v.findViewById(R.id.lblPicker);
        final EditText txtValor = (EditText) v.findViewById(R.id.txtPicker);
        Button btnAceptar = (Button) v.findViewById(R.id.btnPickerAceptar);
        Button btnCancelar = (Button) v.findViewById(R.id.btnPickerCancelar);
        //Cambiamos textos
        btnCancelar.setVisibility(View.GONE);
        lblValor.setText(getResources().getString(R.string.orden_no_procesada_glop_ko));
        txtValor.setVisibility(View.GONE);

        //Listener del botón aceptar
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept drops the connection and closes this screen.
                UtilsConsultasGlop.disconnect();
                alertDialog.dismiss();
                finish();
            }
        });


    }

    /**
     * Clase adaptadora de los elementos del menú para visualizarlos en una ListView.
     *
	 * Draws one row per menu article of ticket_lin. All clicks act on the row at the captured
	 * position and share the highlight state held by the activity.
     */
	@SuppressWarnings({ "rawtypes", "unchecked" })
    public class AdaptadorListaArticulos extends ArrayAdapter {

        // Last row view built; getView inflates a new one on every call and does not reuse
        // convertView.
        View item;
        Activity context;

        /**
         * Añade un artículo de menú a la línea del ticket.
         * @param linea artículo de menú a añadir
         */
        public void addLine(TB_Ticket_Lin_Menu linea) {
            // Adds to ticket_lin directly; the adapter is built on the same article list, so
            // notifyDataSetChanged redraws the rows.
            ticket_lin.add(linea);
            notifyDataSetChanged();
        }

        /**
         * Constructor de clase.
         * @param context actividad que contiene la lista
         */
        AdaptadorListaArticulos(Activity context) {
            // The adapter works on ticket_lin's article list itself, so the row count follows the
            // line.
            super(context, R.layout.menu_list_view_lista_articulos_item, ticket_lin.getArticulosMenu());

            this.context = context;
        }
		
		@Override
		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			item = context.getLayoutInflater().inflate(R.layout.menu_list_view_lista_articulos_item_menu, null);
			
			
			Log.e("SELECCIONAR_MENU", "adaptadorListaArticulos POSITION: " + Integer.toString(position));
			
			// Cleared as soon as any row of a new menu is drawn. An existing line keeps it until the
			// menu load has rebuilt its quantities, which may end after its rows are drawn.
			if (esNueva) esPrimeraVez = false;
			
			final TextView txtMenuListViewUnidades = (TextView) item.findViewById(R.id.txtMenuListViewUnidades);
			final TextView txtMenuListViewArticulo = (TextView) item.findViewById(R.id.txtMenuListViewArticulo);
			final Button btnMenuListViewDelete = (Button) item.findViewById(R.id.btnMenuListViewDelete);
			final TextView txtMenuListViewGrupoCocina = (TextView) item.findViewById(R.id.txtMenuListViewGrupoCocina);
			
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
						
			// The highlighted row gets the selected background and colours; others keep the plain
			// ones.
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
			
			// The activity field unidades is overwritten on every row draw; code that reads it
			// later, like the units picker, sets it first.
			unidades = (int) ticket_lin.getArticulosMenu().get(position).getUnidades();

			
			if (unidades == unidades){
				txtMenuListViewUnidades.setText(unidades + "");
			}else {
				txtMenuListViewUnidades.setText(unidades + "");
			}
			
			txtMenuListViewArticulo.setText(ticket_lin.getArticulosMenu().get(position).getDescripcion());
			
			Log.e("ordn: ", Integer.toString(ticket_lin.getArticulosMenu().get(position).getIdGrupoCocina()));

			// Group id 0 means no kitchen group and shows "-". Otherwise the row shows the group's
			// order number, and the header shows its description when this is the highlighted row.
			if (ticket_lin.getArticulosMenu().get(position).getIdGrupoCocina() != 0 ){
				
				GrupoCocina grupoCocina = XMLgruposCocina.getGrupoCocinaById(ticket_lin.getArticulosMenu().get(position).getIdGrupoCocina());
				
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
			
			// Tap on the units: on a row that is not highlighted it only highlights it; on the
			// highlighted row it adds one unit, refused for a row whose id is above zero. At the
			// limit an alert shows instead.
			txtMenuListViewUnidades.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
										 
					if (count < maximoArticulosSeleccionables){
						
						if (lineaResaltada == position){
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
								ArticuloTPV articuloAux = XMLarticulosTPV.readArticuloTpvXMLbyIDarticulo(ticket_lin.getArticulosMenu().get(position).getIdArticulo());
								// Stock is checked only when isTallaColor() is false and
								// mostrar_stock is on; the figure is built as in onChildClick.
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
								
								if (stock != null){
									// With venta_sin_stock off and the row's units at or above the
									// stock, the unit is refused. With sales allowed and sin_stock
									// on it warns and adds. Otherwise it warns when the next unit
									// would reach stock minus minimum, and adds. Without stock
									// data the unit is added directly.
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

								
								// esPrecio and nombreAux make actualizamosMenu add one to this
								// article's child count, e.g. "x2" → "x3".
								esPrecio = true;
								nombreAux = (String) txtMenuListViewArticulo.getText();

								actualizamosMenu();	
							
								Log.e("SELECCIONAR_MENU", "txtMenuListViewUnidades.setOnClickListener COUNT: " + Integer.toString(count));
								
							}	
						}						
			
						// Saves the scroll and highlights this row before the refresh.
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
			
			// Long press on the units of the highlighted row opens a number picker, only while the
			// line's own id is below zero. On any row the press also highlights it.
			txtMenuListViewUnidades.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
						
					if (lineaResaltada == position){ 
						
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
							
							// Old units are kept so count and the child text can swap them for the
							// new value.
							unidadesAnteriores = (int) ticket_lin.getArticulosMenu().get(position).getUnidades();
							txtPicker.setText(Integer.toString(unidadesAnteriores));
				            txtPicker.selectAll();
				            
				            txtPicker.setFilters(new InputFilter[] { new NoDotInputFilter(ctx) });
				            
				            // Only the light picker has plus and minus buttons; a field without
				            // digits becomes 1 or 0.
				            if (prefs.getBoolean("modo_color", true)){
				            	
			            		ImageButton btMas = (ImageButton) 
			            				layout.findViewById(R.id.btMas);
			            		
			            		ImageButton btMenos = (ImageButton) 
			            				layout.findViewById(R.id.btMenos);

								btMas.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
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
									
									// Accept does nothing until the field holds a digit; from then
									// on it closes the dialog even when the value is refused.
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
											ArticuloTPV articuloAux = XMLarticulosTPV.readArticuloTpvXMLbyIDarticulo(ticket_lin.getArticulosMenu().get(position).getIdArticulo());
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
											
											// A value that is just "0" after dropping non-digits
											// changes nothing.
											if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("") && !txtPicker.getText().toString().replaceAll("\\D+", "").equals("0")
													&& !txtPicker.getText().toString().replaceAll("\\D+", "").equals("") ){

												// Only no stock with sales off sets this false and
												// blocks the change; the other stock cases only
												// warn.
												boolean sinStock = true;
												
												if (stock != null){
													double stockN = stockMenor - stockMin;
													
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
													SeleccionarMenuActivity.this.unidades = (int) unidades;
													
													// Swaps old units for new in count and undoes it if
													// over the limit. Example: count 4, old 2, new 5
													// gives 7; with a limit of 6 the alert shows and
													// count goes back to 4.
													int count_aux = count;
													
													count = count - unidadesAnteriores;
													
													count = count + SeleccionarMenuActivity.this.unidades;
													
													if (count > maximoArticulosSeleccionables){
														UtilsGlop.showAlertDialog(ctx, R.string.aviso_maximo_articulos_seleccionables2);
														count = count_aux;
													} else {
														ticket_lin.getArticulosMenu().get(position).setUnidades(SeleccionarMenuActivity.this.unidades);
														txtSeleccionarMenuCantidad.setText("("+count+"/"+(int)maximoArticulosSeleccionables+")");
														nombreAux = (String) txtMenuListViewArticulo.getText();
														// esPrecioLong makes actualizamosMenu replace the
														// old units in the child text with the new ones.
														esPrecioLong = true;
														actualizamosMenu();
													}
												}
												
											}
										}
									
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
			
			
			// Delete on a row that is not highlighted only highlights it. On the highlighted row
			// its units come off count and off the child text; a row whose id is above zero needs
			// wifi or the demo build and is cancelled on the server by AnularLineaTask, while any
			// other row is removed locally with the extras that follow it.
			btnMenuListViewDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (lineaResaltada == position){ 
						
							if (ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu()>0){
								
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
	
									// Units come off count and the child text first; the server
									// call follows.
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
									
									// The first row holding this article supplies the id sent for
									// cancellation.
									ArrayList<TB_Ticket_Lin_Menu> as = ticket_lin.getArticulosMenuByIdArticulo(articuloTPV.getIdArticuloTPV());
									
									anularLineaTask_idLinTicket = as.get(0).getIdLinTicketMenu();
									
									//Eliminamos la linea del ticket
									
									if (anularLineaTask_idLinTicket>0){
										
										String big_message = getResources().getString(R.string.progress_bar_intentando_conectar);
						
										progDialog_AnularLineaTask = ProgressDialog.show(ctx, "", big_message, true,true);				
										anularLineaTask_procedencia = 0;
						
										// The task starts before the row is removed here, and
										// reads unidadesAux in the background.
										new SeleccionarMenuActivity.AnularLineaTask().executeOnExecutor(AnularLineaTask.THREAD_POOL_EXECUTOR, anularLineaTask_idLinTicket);
										
										
										unidadesAux = (int) ticket_lin.getArticulosMenu().get(position).getUnidades();
										// The row leaves the line as soon as the cancel order is
										// sent.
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
								
								// Remove the line, then remove the same index once per extra while
								// the entry shifted into that slot is one of the line's extras, so
								// other menu articles after it stay.
								int size = ticket_lin.getArt_extras().size();
								
								ticket_lin.getArticulosMenu().remove(position);
								
								if (size > 0)
									for (int i = 1; i <= size && position < ticket_lin.getArticulosMenu().size() && ticket_lin.posicionArticuloExtra(ticket_lin.getArticulosMenu().get(position).getIdArticulo()) >= 0; i ++)
										ticket_lin.getArticulosMenu().remove(position);
								
								// The removed row was the highlighted one, so no row stays
								// highlighted.
								articuloResaltado = false;
								
								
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
					
					actualizaListViewListaArticulos();
					
				}
			});
			
			
			return(item);
		}

		public AdaptadorListaArticulos(Context context, int resource) {
			super(context, resource);
		}

		// Reattaches the adapter, restores the scroll the caller captured, redraws and rebinds the
		// top buttons through listeners. Callers store indexListaArticulos and topListaArticulos
		// first so the list stays where it was.
		void actualizaListViewListaArticulos() {
			
			listViewMenuListaArticulos = (ListView) findViewById(R.id.listViewMenuListaArticulos);
			listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);
			listViewMenuListaArticulos.setSelectionFromTop(indexListaArticulos, topListaArticulos);
			this.notifyDataSetChanged();
			
			listeners();
			
		}
		
		// Only captures the current scroll for a later refresh.
		void actualizaListViewListaArticulos2() {
			indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
			vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
			topListaArticulos = (vieListaArticulos == null) ? 0: vieListaArticulos.getTop();
		}
		
		void actualizaCount() {
			
		}
		
		// Highlights row 0; the article list must not be empty here, or get(0) throws.
		void resaltaPrimeraLinea() {
			lineaResaltada = 0;
			articuloResaltado = true;
			idArticuloResaltado = ticket_lin.getArticulosMenu().get(0).getIdArticulo();
		}
    }
	
	// Background worker whose step is chosen by opcXML. Results pass from doInBackground to
	// onPostExecute through the task's fields and the activity fields; AsyncTask runs
	// onPostExecute on the UI thread after doInBackground ends.
	public class pideXML extends AsyncTask<Object, Object, Object>{
		
		/**
		 * Comments fetched by step 1 for the dialog built in onPostExecute.
		 */
		ArrayList<TB_Ticket_Lin_Comentario> coments;
		
		/**
		 * Server reply to the kitchen group change of step 2; null until then.
		 */
		String respuesta = null;
		
		@Override
		protected Object doInBackground(Object... params) {
			switch (opcXML){
			
			case 0:
				// Loads the menu by the id stored by montamosMenu and derives the per group
				// counters, the quotas and the overall limit, e.g. 3 selectable × 2 menus = 6.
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
				maximoArticulosSeleccionables = menuArticulo.getNumeroSeleccionables()*numeroDeMenus;
				
				numGrupos = menuArticulo.getGrupos().size();
				ArrayList<String> t1 = new ArrayList<String>();
				ArrayList<ArrayList<String>> t2 = new ArrayList<ArrayList<String>>();
				
				// Each group adds its description and its name/quantity list, which becomes that
				// group's flat children array.
				for (Iterator<Menu_Grupo> it = menuArticulo.getGrupos().iterator(); it.hasNext();) {
					grupo = it.next();
										
					t1.add(grupo.getDescripcion());
					t2.add(grupo.getArticulosMenu_String());
				}
				
				
				group = new String[t1.size()];
				groupsOpened = new int[t1.size()];
				children = new String[t1.size()][];
				t1.toArray(group);
				for (int i = 0; i < t2.size(); i++) {
					ArrayList<String> temp = t2.get(i);
					children[i] = temp.toArray(new String[temp.size()]);
				}
				
				break;
			
			case 1:
				// Comments for the article on the highlighted row; the same row index is used when
				// the dialog writes them.
				coments = getArticulosComentariosByIdArticulo(ticket_lin.getArticulosMenu().get(lineaResaltada).getIdArticulo());
				break;
				
			case 2:
				respuesta = UtilsConsultasGlop.ordenGlop_CambiarGrupoCocina(
								ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu(),
								grCocina);
				
				break;
				
			case 3:
				// Prices the line on this worker thread; step 3's onPostExecute then returns to
				// the menu screen.
				sumaPrecioLinea();
				break;
				
			case 10:
				// Extras for the article id recorded when the row was highlighted.
				comentExtra = getArticulosExtraByIdArticulo(idArticuloResaltado);
				break;
					
			default:
				break;
			
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// opcXML is read again here, so the step matches only if it was not changed while the
			// task ran.
			switch (opcXML) {
			
			case 1:
				// With an empty list the notice shows and the dialog still opens.
				if (coments != null && !noConexion) {
					if (coments.isEmpty()) {
						Toast toast1= Toast.makeText(SeleccionarMenuActivity.this, R.string.aviso_articulo_sin_comentarios, Toast.LENGTH_SHORT);
						toast1.setGravity(Gravity.CENTER, 0, 0);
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
				        	// The index given by getComentariosItems is the custom entry: checking
				        	// it opens the free-text dialog. Checking any other stores that
				        	// comment in the first of ten empty slots; unchecking removes it by
				        	// name.
				        	if (state && item==ticket_lin.getComentariosItems(coments))
				        		muestraDialogComentariosCocina(coments);
				        	else if (state && item!=ticket_lin.getComentariosItems(coments)) {
				        		TB_Ticket_Lin_Comentario c = XMLcomentarios.getComentarioByNombre(coments, items[item].toString());
				        		
				        		c.setInstalacionOrigen(UtilsNetwork.getMacAddress(SeleccionarMenuActivity.this));
				        		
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

					noConexion = false;
				}
				break;
				
			case 2:
				// A reply containing "ko" opens the exit notice; any other non-empty reply applies
				// the group to the row; no reply leaves the row as it was and shows the connection
				// notice.
				if (respuesta != null && !respuesta.equals("")) {
					
					if (respuesta.contains("ko")){
						muestraDialogoSalirAplicacionKO();
					} else if (respuesta.contains("ko")) {
						muestraDialogoSalirAplicacionKO();
					} else {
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
				// For an existing line, count is rebuilt and every child quantity filled from the
				// line before initialize builds the adapters from them.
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
	
	
	/**
	 * AsyncTask que intenta reconectar el socket.
	 */
	public class Reconectask extends AsyncTask<Object, Object, Object>{
		/**
		 * Result of ConectarConGlop for the reply.
		 */
		boolean conOK;
		/**
		 * Stays empty when the device has no wifi, and that empty reply is what ConectarConGlop
		 * then checks.
		 */
		String conectar="";
			
		@Override
		protected Object doInBackground(Object... params) {
			
			// Closes the old sockets and creates new ones before asking to connect.
			UtilsConsultasGlop.disconnect();
			
			/* Creamos los sockets */
			UtilsConsultasGlop.CrearSockets();
			
			//hay wifi; Continuamos con la conexión.
			if(UtilsNetwork.isDeviceWifi(ctx))
			{						
				conectar = UtilsConsultasGlop.ordenGlop_Conectar();
				
			}
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{	
			// On success pideXML reruns with the current opcXML; on failure reconectar starts
			// another attempt.
			conOK=UtilsConsultasGlop.ConectarConGlop(conectar);
			if(conOK)
			{	
				new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}	
			else
			{
				reconectar();			
			}		
		}			
	}   	
	 
	
	/**
	 * Listener que habilita o deshabilita el Spinner asociado al CheckBox pulsado.
	 */
	public class CheckBoxListener implements View.OnClickListener{
		
		@Override
		public void onClick(View view) {
			
			//Obtenemos el CheckBox desde la View
			checkboxItemCambioGrupoCocina = (CheckBox) view;
			
			//Si el checkbox está marcado
			if(checkboxItemCambioGrupoCocina.isChecked()){
				linearItemCambioGrupoCocina = (LinearLayout)view.getParent();
				// The spinner is taken as the second child of the checkbox's parent layout and
				// follows the checkbox state.
				spinnerItemCambioGrupoCocina = (Spinner)linearItemCambioGrupoCocina.getChildAt(1);
				spinnerItemCambioGrupoCocina.setEnabled(true);
			}
			else{
				linearItemCambioGrupoCocina = (LinearLayout)view.getParent();
				spinnerItemCambioGrupoCocina = (Spinner)linearItemCambioGrupoCocina.getChildAt(1);
				spinnerItemCambioGrupoCocina.setEnabled(false);				
			}
		}
	}

	
	/**
	 * 	AsyncTask que anula una linea del menú en un hilo separado del principal.
	 */
	private class AnularLineaTask extends AsyncTask<Integer, Object, String>{
		/**
		 * Id of the row being cancelled, kept so a retry sends the same id.
		 */
		Integer idLinTicketMenu;
		
		@Override
		protected String doInBackground(Integer... args) {
			
			// The units sent come from unidadesAux, set by the delete handler.
			idLinTicketMenu = args[0];
			
			String result;
			
			if(ticket.getFechaModificacion()!=null)	//Hemos modificado el ticket desde esta mesa; -> Usamos su fechaModificacion.
				result = UtilsConsultasGlop.ordenGlop_AnularLinea(idLinTicketMenu, unidadesAux, empleado.getIdEmpleado(), ticket.getFechaModificacion(), ticket.getIdMesa());
			else	//Nunca hemos modificado el ticket desde esta mesa; -> Usamos la fechaModificacion de la mesa.
				result = UtilsConsultasGlop.ordenGlop_AnularLinea(idLinTicketMenu, unidadesAux, empleado.getIdEmpleado(), mesa.getFechaModificacion(), ticket.getIdMesa());
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Replies are handled only while the progress dialog exists.
			if(progDialog_AnularLineaTask!=null){
				progDialog_AnularLineaTask.dismiss();
				
				// No reply: a connection error dialog that cannot be cancelled; dismissing it
				// disconnects and restarts from SplashActivity.
				if(result==null){
					
					final AlertDialog alertDialogErrorConexion = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion);
					alertDialogErrorConexion.setCancelable(false);
					alertDialogErrorConexion.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							UtilsConsultasGlop.disconnect();
							finish();
							Intent intent = new Intent(ctx,SplashActivity.class);
							startActivity(intent);
						}
					});
					alertDialogErrorConexion.show();
					
					Log.e("SeleccionarMenuActivity", "AnularLineaTask: " + idLinTicketMenu + ". ERROR CONEXION.");
				}
				else if(result!=null&&!result.equals("")){
					if(result.contains("ko")){
						
						muestraDialogoSalirAplicacionKO();
					}
					else{
						// This specific reply shows the no-permission alert instead of confirming.
						if(result.equals("[G_RESP=06]")){
							UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
						}
						else{
							
							contadorDeIntentos = 1;
							
							// procedencia 0 only confirms; 1 clears the selection and reloads the
							// menu from scratch.
							switch (anularLineaTask_procedencia) {
							case 0:
								Toast toast = Toast.makeText(ctx, R.string.orden_modificacion_enviada, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								//tostada en rojo
								if(!prefs.getBoolean("modo_color", true)){
									toast.getView().setBackgroundColor(Color.RED);
								}
								toast.show();
								break;
							case 1:

								// count and the chosen ids start over; the reload's step 0 then
								// recounts an existing line.
								count = 0;
								articulosSeleccionados = new ArrayList<Integer>();
								montamosMenu(idArticuloMenu);
							    initialize();
				    		    expListAdapter = creaSimpleExpandableListAdapter();
				    		    setListAdapter(expListAdapter);
				    		    restauramosPosicion();
								Toast.makeText(ctx, R.string.elementos_borrados, Toast.LENGTH_LONG).show();
								
								break;
							}
						}
					}					
				}
				else if(result==null||result.equals("")){
					// Reached for an empty reply, since null is handled above. With the counter at
					// 1 and a limit of 2 one retry is made; a second empty reply gives the
					// connection error.
					if(contadorDeIntentos < limiteDeIntentos){
						contadorDeIntentos += 1;
						Log.e("SeleccionarMenuActivity", "AnularLineaTask: " + idLinTicketMenu + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
						
						//Mostramos el progressDialog con la espera de la respuesta
						String mensajeEspera = getResources().getString(R.string.progress_bar_intentando_conectar);
						progDialog_AnularLineaTask = ProgressDialog.show(ctx, "", mensajeEspera, true, false);
						
						// The retry runs on AsyncTask's default serial executor, unlike the first
						// call.
						new AnularLineaTask().execute(idLinTicketMenu);
					}
					else{
						
						final AlertDialog alertDialogErrorConexion = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion);
						alertDialogErrorConexion.setCancelable(false);
						alertDialogErrorConexion.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								UtilsConsultasGlop.disconnect();
								finish();
								Intent intent = new Intent(ctx,SplashActivity.class);
								startActivity(intent);
							}
						});
						alertDialogErrorConexion.show();
						
						
						Log.e("SeleccionarMenuActivity", "AnularLineaTask: " + idLinTicketMenu + ". ERROR CONEXION.");
					}
				}
			}
		}
	}
}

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

public class SeleccionarMenuActivity extends ExpandableListActivity {

	private ArrayList<ArticuloFormato> formatosTPVhilo;
	
	/**
	 * unidadesAnteriores and unidades are the old and new quantities used when a quantity is
	 * replaced in actualizamosMenu.
	 */
	private int unidades;
	private int unidadesAnteriores;

	private boolean esEliminado;
	private boolean esPrecioLong;
	private boolean esPrecio;
	private boolean esArtExtra;
	private boolean esComentario;
	private boolean esGrupoCocina;
	private int opcXML;
	private int grCocina;
	private boolean esAnyadir = true;

	private ArticuloTPV articuloAux;

	private Empleado empleado;
	private TB_Ticket ticket;
	private Mesa mesa;
	private int position;
	private TB_Ticket_Lin ticket_lin;
	private boolean esNueva;
	private ArrayList<Mesa> mesasOcupadas;
	private boolean modoNotas;
		
	private boolean nuevo = true;

	boolean esPrimeraVez = true;
	/**
	 * Each row alternates an article name with its quantity text.
	 */
	private String[][] children;
	private String[] group;

	private ListView listViewMenuListaArticulos;
	private LinearLayout lnTitulo;
	private View vieListaArticulos;

	
	private Menu_Grupo grupo;
	private Menu menuArticulo;
	private int idArticuloMenu;
	private float numeroDeMenus = 1.0F;
	private float precioArtMenu;
	private float maximoArticulosSeleccionables;
	private int[] articulosSeleccionablesPorGrupos;
	private int[] articulosSeleccionadosPorGrupos;
	private int[] groupsOpened;

	MenuActivity MenuA = new MenuActivity();

	private int unidadesAux;
	private int undOriginales;
	private boolean haSidoModificada;

	int numGrupos;

	private final String TAG = "SELECCIONAR_MENU";

	private int mListPosition;
	private int mItemPosition;
	private Parcelable mListState;
	private int topListaArticulos;

	private AdaptadorListaArticulos adaptadorListaArticulos;
	private SimpleExpandableListAdapter expListAdapter;
	boolean articuloResaltado;
	int lineaResaltada;

	private SharedPreferences prefs;
	private CheckBox checkboxItemCambioGrupoCocina;
	private Spinner spinnerItemCambioGrupoCocina;


	int auxiliar, ident, idArticuloResaltado, contador;
	int i;

	private int indexListaArticulos;
	/** contador de intentos de lectura de los ficheros XML */
	private int contadorDeIntentos = 1;
	/** constante que limita las veces que se repite la lectura antes de desistir */
	private final Integer limiteDeIntentos = 2;
	/** flag que indica que se agotaron los intentos de lectura de comentarios */
	private boolean noConexion;
	boolean continuar;
	private int count;
	String ruta;
	private ProgressDialog progDialog_refreshScreenTask;
	private ProgressDialog progDialog_AnularLineaTask;
	private int anularLineaTask_idLinTicket;
	private int anularLineaTask_procedencia;
	/** constante para controlar el contexti de la aplicación */
	private final Context ctx = this;
	/** flag que indica si hay o no conexión wifi */
	boolean wifiOK = true;
	boolean conexionOK;
	/** lista de formatos */
	private ArrayList<ArticuloFormato> formatosTPV;
	/** número de articulo formato a añadir al Ticket */
	private int formato;
	private ImageButton btnListaArticulos;
	private FloatingActionButton btnOjito;
	private ImageButton btnArtExtra;
	private ImageButton btnComentarios;
	private FloatingActionButton btnComentarios2;
	private ImageButton btnSeleccionarMenuGrupoCocina;
	private FloatingActionButton btnGrupoCocina;

	private FloatingActionButton btnEnviar;
	/** posicion de la línea que la enviamos a imprimir a cocina */
	private int imprimirLineaTask_position;
	/** procedencia de la llamada al proceso */
	private Integer imprimirLineaTask_procedencia = 0;
	private float imprimirLineaTask_unidades;


	private String cantidad;
	String descripcionCorta;
	private TextView txtCantidad;

	private ArrayList<Integer> articulosSeleccionados = new ArrayList<>();
	private String nombreAux = "";
	boolean aparcando;
	boolean ojito;
	boolean sePuede;



	/**
	 * Adds the units of every menu article onto the current count. count is not reset here, so
	 * each call adds on top of the previous total.
	 */
	private void ActualizarCount(){

		nuevo = false;   

		for (int i = 0; i < ticket_lin.getArticulosMenu().size(); i++) { 
			count += ticket_lin.getArticulosMenu().get(i).getUnidades();
		}


		Log.e(TAG,"ActualizarCount() COUNT" + Integer.toString(count));
	} 


	private LinearLayout linearScrollViewGrupoCocina;
	private TextView txtGrupoCocina;
	private LinearLayout linearItemCambioGrupoCocina;

	private Button btnSeleccionarMenuContinuar;

	String rutaArticulo, rutaFamilia, rutaArticuloCombinado;

	private TextView txtSeleccionarMenuCantidad;

	private ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;

	private TextView txtAviso;
	private static double porcentaje;
	private static double porcentajeFijo;
	private static int segEspera = 60;
	private static int segEspera2 = 20;
	private static int totalPorcentaje = 100;
	private boolean menuAparcado;
	boolean finalProceso = true;
	boolean terminado = true;

	int tarifaSalonActual;


	/**
	 * Each line is rounded to cents before summing, and the sum is rounded again. The total can
	 * therefore differ by a cent from rounding the raw sum once.
	 */
	public static float calculaPrecioTotal(TB_Ticket ticket){
		float precioTotal = 0;

		for (TB_Ticket_Lin ticket_lin1 : ticket.getTickets_lin()) {

			float aux = calculaPrecioTotalTB_Ticket_Lin(ticket_lin1);
			precioTotal+=aux;
		}
		return (float) (Math.rint(precioTotal*100)/100); 
	}

	/**
	 * When the line has details, its own units and unit price are ignored and only the details are
	 * summed. For example, 2×1.50 plus 1×0.75 gives 3.75. The result is rounded to cents with
	 * Math.rint, which sends exact halves to the even cent.
	 */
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

	private void cambiaEsGrupoCocina(){

		// The button background follows the new state: green-to-white while the mode is on, and
		// white-to-green while it is off.
		if(esGrupoCocina){
			esGrupoCocina = false;
			btnSeleccionarMenuGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_white_to_green_with_green_stroke);
		}else{
			esGrupoCocina = true;
			btnSeleccionarMenuGrupoCocina.setBackgroundResource(R.drawable.aa_fondo_green_to_white_with_green_stroke);
		}
	}

	private void cambiaEsArtExtra(){
		if(esArtExtra){
			esArtExtra = false;
			btnArtExtra.setBackgroundResource(R.drawable.aa_fondo_white_to_green_with_green_stroke);
		}else{
			esArtExtra = true;
			btnArtExtra.setBackgroundResource(R.drawable.aa_fondo_green_to_white_with_green_stroke);
		}
	}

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

		int q = 0, z = 0;

		for(TB_Ticket_Lin_Menu art : ticket_lin.getArticulosMenu()){

			for(int i = 0; i < children.length; i++){

				for(int j = 0; j < children[i].length; j++){

					// Only even columns hold article names; the next column holds that article's
					// quantity text, "xN" or "" for none. Each row must therefore have an even
					// length, because j+1 is read. Names are compared case-insensitively.
					if((j%2 == 0) && (UtilsGlop.capitalizamosString(art.getDescripcion().toLowerCase()).equals(UtilsGlop.capitalizamosString(children[i][j].toLowerCase())))){

						Log.d(TAG,"actualizamosMenu(): CHILDREN ANTES articulo: " + children[i][j] + " xX " + children[i][j+1]);
						// On the first pass, every quantity cell is rebuilt from all menu lines
						// with more than zero units that share the name. For example, two "Sopa"
						// lines of 1 and 2 units give "x3".
						if (esPrimeraVez) {
							
							children[i][j+1] = ("");

							for(int l = 0; l < ticket_lin.getArticulosMenu().size(); l++){


								if(ticket_lin.getArticulosMenu().get(l).getUnidades() > 0){

									if((ticket_lin.getArticulosMenu().get(l).getDescripcion().toLowerCase().equals(children[i][j].toLowerCase()))){

										if(children[i][j+1].equals("")){

											children[i][j+1] = ("x" + ticket_lin.getArticulosMenu().get(l).getUnidades());

										}else{

											// substring(1) drops the leading "x" before parsing,
											// so the cell must be "x" followed by digits.
											int cantidad = (int) Integer.parseInt(children[i][j+1].substring(1));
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
							
							
							if ((children[i][j].equals(nombreAux)) || (children[i][j].equals(nombreAux2))) {

							String cantidad1 = UtilsGlop.capitalizamosString(children[i][j+1].toLowerCase());

							Log.e("articulo: ",children[i][j]);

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
								q = (q - unidadesAnteriores) + unidades;
								esPrecioLong = false;
							}


							// A price tap adds a single unit, and the flag is cleared right after
							// use.
							if(esPrecio){
								q++;
								esPrecio = false;

								Log.e(" q: ", Integer.toString(q));
							}


							int idArticulo = art.getIdArticulo();


							articulosSeleccionados.add(idArticulo);
							z++;



							String text;
							// On removal, the count is taken from the cell text minus unidadesAux.
							// For example, "x4" with unidadesAux=1 gives "x3". The flag is cleared
							// after one use.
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

							saveList();
							// This leaves only the column loop, so the other groups are still
							// scanned for the same name.
							break;

						}

							saveList();

						}		

					}

				}

			}

		}


		// From here on, only the article named in nombreAux is updated on each call.
		esPrimeraVez = false;
	}



	/**
	 * Método que cancela la opción seleccionada de menú
	 * y vuelve al activity que lo llama
	 * manteniendo el ticket con lo que había antes de entrar en este menú
	 */
	private void cancelaYVuelveAtras(){

		SharedPreferences prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);

		Intent intent;

		int selecModo = prefs.getInt("selecModo",0);

		// selecModo 0 opens the text screen, and any other value opens the image screen.
		if (selecModo == 0) {
			intent = new Intent(ctx, MenuActivity.class);
			Log.e("SeleccionarMenuActivity",
					"continueAndReturnToMenuActivity() Entro activity TEXTO");

		}else {
			intent = new Intent(ctx, MenuActivityImagenes.class);

		}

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


		if(ticket_lin.getArticulosMenu().size() > 0) {

			// The menu counts as empty unless at least one chosen article has extras.
			MenuActivity.menuVacio = true;

			for (int i = 0; i < ticket_lin.getArticulosMenu().size(); i++) {
				if (ticket_lin.getArticulosMenu().get(i).getArtExtras().size() > 0) {
					MenuActivity.menuVacio = false;
				}
			}

			// An edited line is removed from its old position and re-added at the end, so editing
			// moves it to the end of the ticket.
			if(!esNueva){

				ticket.remove(position);

			}

			// A changed line is marked as not yet printed in the kitchen.
			if(haSidoModificada){

				ticket_lin.setImpresionCocina("0");

			}

			ticket.add(ticket_lin);
			Log.d("PRUEBA", "continueAndReturnToMenuActivity: Añade linea al ticket 1 "+ticket_lin.getUnidades());
			Log.d(TAG, "continueAndReturnToMenuActivity: Añadido a ticket:" + ticket_lin.getDescripcion());

		}else{

			MenuActivity.menuVacio = true;

			Toast toast = Toast.makeText(ctx,
					R.string.aviso_seleccionar_menu_vacio, Toast.LENGTH_SHORT);

			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.getView().setBackgroundColor(Color.RED);
			toast.show();

		}        

 
		Intent intent;
		SharedPreferences prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);

		if (prefs.getInt("selecModo", 0) == 0) {

			intent = new Intent(ctx, MenuActivity.class);
			Log.e("SeleccionarMenuActivity",
					"continueAndReturnToMenuActivity() Entro activity TEXTO");

		} else if(prefs.getInt("selecModo", 0) == 1){

			// Only the image screen receives "familia". The text screen is opened without it.
			int id = getIntent().getExtras().getInt("familia");

			Log.d(TAG, "continueAndReturnToMenuActivity: valor de id:" + id);

			intent = new Intent(ctx, MenuActivityImagenes.class);
			intent.putExtra("familia",id);
			Log.d(TAG, "continueAndReturnToMenuActivity: Entro activity IMAGEN");
		} else {
			intent = null;
		}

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
	
	

	/**
	 * Builds one map per menu group under the key "gruposNombre". group must have at least as many
	 * entries as menuArticulo has groups.
	 */
	private List<HashMap<String, String>> createGroupList() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < menuArticulo.getGrupos().size(); ++i) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("gruposNombre", group[i]);
			result.add(m);
		}
		
		
		return result;
	}

	
	
	/**
	 * Reads up to three times with about one second between reads, because the counter starts at 1
	 * and gives up once it exceeds limiteDeIntentos (2). If every read fails, it returns null and
	 * sets noConexion.
	 */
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
        		// Waits about one second by polling the clock, which keeps the calling thread busy
        		// for that time.
        		while (ahora - antes < 1 * 1000) {
        			ahora = System.currentTimeMillis();
        		}
        		
        	}
        	
        }
        
        // Resetting the counter gives the next lookup its full set of attempts.
        contadorDeIntentos = 1;
        return comentarios;
	}

	/**
	 * Same retry scheme as the comments lookup. If every read fails, it shows a notice and returns
	 * null, and noConexion is left untouched.
	 */
	private ArrayList<TB_Ticket_Lin_Art_Extra> getArticulosExtraByIdArticulo(int idArticulo) {
		// EXTRAS XML
       
        ArrayList<TB_Ticket_Lin_Art_Extra> listaExtra = null;
        
        
        while(listaExtra == null){
        	
        	listaExtra = XMLarticulosExtra.readArticuloExtrasXML(idArticulo);
        	
        	if (listaExtra == null) {
        		Log.e("probando dialog", "articulosExtraHilo: es NULO. Contador: " + contadorDeIntentos);
        		if(contadorDeIntentos > limiteDeIntentos){
				
        			LayoutInflater inflater = getLayoutInflater();
        			final View layout = inflater.inflate(R.layout.toast_generico, 
        					(ViewGroup)findViewById(R.id.toast_generico));
        			Toast toast = Toast.makeText(this, R.string.aviso_articulo_sin_articulos_extra, Toast.LENGTH_LONG);
        			toast.setGravity(Gravity.TOP, 0, 130);
        			toast.setView(layout);
        			toast.show();
        			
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

	
	/**
	 * The result is also kept in formatosTPVhilo. If every read fails, it returns null without any
	 * notice.
	 */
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


	
}

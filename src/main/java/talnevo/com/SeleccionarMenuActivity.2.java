package talnevo.com;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLgruposCocina;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class SeleccionarMenuActivity extends ExpandableListActivity {

	private LinearLayout lnTitulo;
	private TextView txtGrupoCocina;
	private TextView txtAviso;
	private TextView txtSeleccionarMenuCantidad;
	
	private Button btnSeleccionarMenuContinuar;    
	private ImageButton btnArtExtra;
	private ImageButton btnSeleccionarMenuGrupoCocina;
	private ImageButton btnComentarios;
	private ImageButton btnListaArticulos;
    private FloatingActionButton btnOjito;
    private FloatingActionButton btnComentarios2;
    private FloatingActionButton btnGrupoCocina;
    private FloatingActionButton btnEnviar;
	
	private boolean nuevo;
	boolean ojito;
	private boolean menuAparcado;
	private boolean esNueva;
	
	private SimpleExpandableListAdapter expListAdapter;
	private ListView listViewMenuListaArticulos;
	private AdaptadorListaArticulos adaptadorListaArticulos;

	
	int lineaResaltada;
	boolean articuloResaltado;
	private int grCocina;
	
	private int idArticuloMenu;
	private int position;
	private boolean modoNotas;
	private float maximoArticulosSeleccionables;
	private float numeroDeMenus;
	private int undOriginales;
	int ident;
	int i;
	
	boolean continuar;
	
	private final Context ctx = SeleccionarMenuActivity.this;
	
	private ArrayList<Mesa> mesasOcupadas;
	private TB_Ticket ticket;
	private Mesa mesa;
	private Empleado empleado;
	private TB_Ticket_Lin ticket_lin;
	
	private boolean esGrupoCocina;
	private boolean esComentario;
	private boolean esAnyadir;
	
	private SharedPreferences prefs;
	
	int tarifaSalonActual;
	private int count;
	
	private int opcXML;
	
	/**
	 * Every extra is read from getExtras() with no null check, so the Intent must carry extras and
	 * a non-null "ticket_lin", which is logged right away. "esNueva" defaults to true when absent.
	 */
	private void getDatosIntent() {
		// Recibo datos de intent	
		
		esNueva = getIntent().getBooleanExtra("esNueva", true);
		
		empleado = 				(Empleado) 			getIntent().getExtras().getSerializable("empleado");
		ticket_lin = 			(TB_Ticket_Lin) 	getIntent().getExtras().getSerializable("ticket_lin");
		Log.d("PRUEBA", "getDatosIntent: unidades del la linea del ticket " + ticket_lin.getUnidades() + " + " + ticket_lin.toString());
		idArticuloMenu = 		getIntent().getExtras().getInt("idArticuloMenu");
		position = 				getIntent().getExtras().getInt("position");
		modoNotas = 			getIntent().getExtras().getBoolean("modoNotas");
		
		// "numeroDeMenus" is stored as a float when "sumaMenu" is set and as an int otherwise.
		// Bundle returns 0 for a key read with the wrong type, so the flag and the stored type
		// must match.
		if(getIntent().getExtras().getBoolean("sumaMenu")) {
			Log.d("SELECCIONAR_MENU", "getDatosIntent: numero de menus en float");
			numeroDeMenus = getIntent().getExtras().getFloat("numeroDeMenus");
			Log.d("SELECCIONAR_MENU", "getDatosIntent: numero de menus: " + numeroDeMenus);
		} else {
			Log.d("SELECCIONAR_MENU", "getDatosIntent: numero de menus en int");
			numeroDeMenus = getIntent().getExtras().getInt("numeroDeMenus");
			Log.d("SELECCIONAR_MENU", "getDatosIntent: numero de menus: " + numeroDeMenus);
		}


		ticket = 				(TB_Ticket) 		getIntent().getExtras().getSerializable("ticket");
		mesa = 					(Mesa) 				getIntent().getExtras().getSerializable("mesa");
		mesasOcupadas= 			(ArrayList<Mesa>) 	getIntent().getExtras().getSerializable("mesasOcupadas");
		tarifaSalonActual = 	getIntent().getExtras().getInt("tarifaSalActual");
		Log.d("SELECCIONAR_MENU", "getDatosIntent: " + getIntent().getExtras().getInt("familia"));
	}
	
	private void initialize() {
		if(!prefs.getBoolean("modo_color", true))
			btnSeleccionarMenuContinuar = 		(Button) 		findViewById(R.id.btnSeleccionarMenuContinuar);
		// These ids hold ImageButtons in one layout and FloatingActionButtons in the other. A
		// FloatingActionButton is an ImageButton, so these casts hold in both modes.
		btnSeleccionarMenuGrupoCocina = 	(ImageButton) 	findViewById(R.id.btnSeleccionarMenuGrupoCocina);
		btnComentarios = 					(ImageButton) 	findViewById(R.id.btnComentariosCocina);
		btnListaArticulos = 				(ImageButton) 	findViewById(R.id.btnOjito);
		txtSeleccionarMenuCantidad = 		(TextView) 	findViewById(R.id.txtSeleccionarMenuCantidad);
		// The cast drops any fraction from the maximum, so a maximum of 2.5 with count 1 shows
		// "(1/2)".
		txtSeleccionarMenuCantidad.setText("(" + count + "/" + (int)maximoArticulosSeleccionables + ")");
		txtAviso = 							(TextView) 		findViewById(R.id.txtAviso);
		txtGrupoCocina = 					(TextView) 		findViewById(R.id.txtGrupoCocina);
		View view = findViewById(R.id.view);
		View view1 = findViewById(R.id.View01);
		try {
			expListAdapter = creaSimpleExpandableListAdapter();
			setListAdapter(expListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listViewMenuListaArticulos = (ListView) findViewById(R.id.listViewMenuListaArticulos);
		adaptadorListaArticulos = new AdaptadorListaArticulos(this);
		listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);
        
        lnTitulo = (LinearLayout) findViewById(R.id.layoutTitulo);
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		// "modo_color" defaults to true, so without the preference the FloatingActionButton layout
		// and colours are used.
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
		
		// commit() writes synchronously, so "VieneDeMenu" is stored before this method returns:
		// "Si" for a new entry, "SegundaVez" otherwise.
		SharedPreferences.Editor editor = prefs.edit();
		if (nuevo) {
			editor.putString("VieneDeMenu", "Si");
		} else {
			editor.putString("VieneDeMenu", "SegundaVez");
		}
		editor.commit();
		
		// Order matters here. "impLineasSeleccionadas" can show the button after "estados" hid it,
		// and a new ticket always hides it whatever the preferences say.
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

	private void listeners() {
		if(!prefs.getBoolean("modo_color", true)) {
			btnSeleccionarMenuContinuar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					menuAparcado = true;
					continuar = true;
					// The menu articles are reversed once, then setOrdenado() clears
					// isMenuYNoOrdenado(), so pressing again does not reverse them back.
					if (mesasOcupadas!=null && !mesa.isAlgunaVezAbierta() && ticket_lin.isMenuYNoOrdenado()) {
						ticket_lin.setArticulosMenu(ticket_lin
								.invertir(ticket_lin.getArticulosMenu()));
						adaptadorListaArticulos.notifyDataSetChanged();
						ticket_lin.setOrdenado();
					}
					
					// With getSumaArtMenu() the return goes through a background pideXML run with
					// opcXML 3. Otherwise this activity returns straight away.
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

					if (mesasOcupadas!=null) {	
						// In this mode only a line not yet saved (id -1) on a known table gets its
						// articles reversed.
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
				
				// lineaResaltada indexes getArticulosMenu() and is used only while
				// articuloResaltado is true.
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
					// A positive id means the line was already sent, and comments are then
					// refused. Only lines with id 0 or below can be commented.
					if (idLin>0) {
						UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_coment);
					} else {
						Log.e("Linea Resaltada: ", Integer.toString(lineaResaltada));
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
				ojito = true;
				
				Intent intent = new Intent(ctx, MenuDialogListaArticulosMENUActivity.class);
				// The list is put in order before being handed over, so the next screen receives
				// it already reversed.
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
				intent.putExtra("numeroDeMenus", undOriginales);
				intent.putExtra("numeroDeMenus", numeroDeMenus);
				intent.putExtra("mesasOcupadas", mesasOcupadas);
				intent.putExtra("tarifaSalActual", tarifaSalonActual);
				startActivity(intent);
				// finish() drops this screen from the back stack, so Back from the article list
				// does not return here.
				finish();
			}
		});
	}
	
	/**
	 * ident is kept in a field for the background run started with opcXML 0.
	 */
	private void montamosMenu(int ident){
		this.ident = ident;
		opcXML = 0;
		new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}

	private void ordenCambiarGrupoCocina() {
		
		final CharSequence[] items = XMLgruposCocina.getDescripcionGrupoCocina();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_seleccionar_grupo_cocina);
		builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	        }
	    });
		// The dialog is not cancelable, so it closes only through Cancel or by picking a group.
		builder.setCancelable(false);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The chosen id is kept in grCocina because the background run for sent lines
				// starts after this callback returns.
				grCocina = XMLgruposCocina.getGrupoCocinaByDescripcion(items[item].toString()).getIdGrupoCocina();
				int idLin = ticket_lin.getArticulosMenu().get(lineaResaltada).getIdLinTicketMenu();
				if (idLin > 0 ) {
					// La linea ya se envio: el cambio de grupo de cocina se hace en segundo plano
					opcXML = 2;
					new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// For a line not yet sent, the group is changed only in memory on ticket_lin.
					ticket_lin.getArticulosMenu().get(lineaResaltada).setIdGrupoCocina(grCocina);
					
					Toast msg = Toast.makeText(ctx, R.string.quickaction_linea_cambiada_grupo_cocina, Toast.LENGTH_LONG);
					msg.setGravity(Gravity.CENTER, 0, 0);
					if(!prefs.getBoolean("modo_color", true))
						msg.getView().setBackgroundColor(Color.RED);
					msg.show();
				}
				// The adapter is set again so the list redraws with the new group.
				listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);
				adaptadorListaArticulos.actualizaListViewListaArticulos();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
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
	
	/**
	 * Fills only the first empty comment slot by moving the next slot's comment and group into it
	 * and clearing that next slot. One call closes one gap. Example: slots ["", "x", "y"] become
	 * ["x", "", "y"]. If slots 1 to 9 are all filled nothing moves. Every getter reached must
	 * return non-null, since equalsIgnoreCase is called on its result.
	 */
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

}

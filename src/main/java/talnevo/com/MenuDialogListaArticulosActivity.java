/*
 * Shows the lines of the current ticket in an editable list, where the waiter checks, highlights,
 * re-counts, re-prices, describes, re-states or deletes lines, or moves them to a kitchen group,
 * before going back to the article screen. onCreate reads the ticket, table, employee and occupied
 * tables from the intent, then initialize builds the header and a new AdaptadorListaArticulos,
 * whose getView draws each row and also wires the footer buttons and switches. Edits change the
 * TB_Ticket line list in place, and each redraw goes back through initialize. Sent lines are
 * cancelled or moved to another kitchen group by background tasks that call UtilsConsultasGlop.
 * volver hands the edited ticket back, whether the user parks, presses back or onPause parks
 * automatically.
 */
package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLgruposCocina;
import talnevo.com.android_xml.XMLnotas;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import telnedex.gd2017.R;

public class MenuDialogListaArticulosActivity extends Activity{

	private final String TAG = "MenuDialogListaArticulo";
	
	/**
	 * Filled from the intent extras. The adapter wraps this ticket's own line list, so every edit
	 * made here changes the object that volver later puts back into the intent.
	 */
	private TB_Ticket ticket;
	private Empleado empleado;
	private Mesa mesa;
	/**
	 * Assigned in the adapter's getView, not in initialize. aparcar reads it to choose
	 * impresionCocina "2" instead of "1" for checked lines.
	 */
	Switch checkBoxMarcaImpreso;

    private ListView listViewMenuListaArticulos;
	private TextView txtMenuDialogImporte, txtMenuDialogCodMesa, txtMenuDialogCodSalon;
	private ImageButton btnPickerVolver;
	private ImageButton  btnPickerAparcar;
	private ImageButton btnPickerGrupoCocina;
	ImageButton btnEliminar;
	int opcionesMesaTask_procedencia;
	/**
	 * Set by the park button and by a permission refusal in OpcionesMesaTask. onPause skips its
	 * automatic park while it is true.
	 */
	private boolean aparcarPulsado=false;
	/**
	 * Set when leaving by the back key. It also blocks the automatic park in onPause, which would
	 * otherwise run while this screen finishes.
	 */
	private boolean atras = false;
	/**
	 * Attempt counter for Imprimir_AnularLineaTask. It starts at 1 and is set back to 1 after an
	 * accepted reply; with limiteDeIntentos at 3 it allows three sends in all before the
	 * connection error is shown.
	 */
	private Integer contadorDeIntentos = 1;
	private SharedPreferences prefs;
	private String auto;
	private final Context ctx = this;
	/**
	 * dejarMarcado comes from the preference dejar_marcado in initialize; when true, the state
	 * buttons leave lines checked after applying a state.
	 */
	private boolean dejarMarcado = false, directo = false, esMenu = false;
	/**
	 * Progress dialog shown while a line cancel is pending. Imprimir_AnularLineaTask handles its
	 * reply only when this is non-null, and dismisses it first.
	 */
	private ProgressDialog progDialog_refreshScreenTask;
	ProgressDialog progDialog_OpcionesMesaTask;
	/**
	 * Inputs for Imprimir_AnularLineaTask, stored before the task starts: the row index, its units
	 * and the kind of order to send (eliminar uses 2 to cancel a line). They are fields rather
	 * than task parameters, so the retry in onPostExecute reuses them unchanged.
	 */
	private int imprimirLineaTask_position = 0;
	private Integer imprimirLineaTask_procedencia = 0;
	private float imprimirLineaTask_unidades = 0;
	private Integer limiteDeIntentos = 3;
	private AdaptadorListaArticulos adaptadorListaArticulos;
	/**
	 * lineaResaltada is the index of the highlighted row, 0 at start. It becomes -1 when that row
	 * is deleted and moves down by one when a row above it goes. lineaCambio is the row whose
	 * group OpcionesMesaTask sends.
	 */
	int lineaResaltada = 0, lineaCambio = 0;
	int idArticuloSeleccionado;
	int posGlobal;
	/**
	 * Kitchen group id chosen in the group dialog. OpcionesMesaTask copies it in onPreExecute, and
	 * the checkbox in the group rows stores it in the preferences.
	 */
	int grCocina;
	/**
	 * Set by a permission refusal in Imprimir_AnularLineaTask; while true, an accepted reply no
	 * longer carries on deleting the next checked line.
	 */
	boolean noPermiso = false;
	private boolean modoNotas;
	boolean wifiOK = true;
	/**
	 * Deleting a sent line needs a Wi-Fi level above this value, so a level of 0 or 1 blocks it
	 * unless the app runs as demo.
	 */
	private static final int nivelWIFI = 1;
	/**
	 * Set just before the menu selection screen opens, so the onPause that follows does not park
	 * the ticket.
	 */
	boolean menuPulsado = false;

	/**
	 * Updates the kitchen print flags of every line before handing the ticket back. This happens
	 * only when the ticket prints order lines or the preference for printing selected unprinted
	 * lines is on; otherwise the lines go back unchanged. It ends with volver, passing atras false
	 * and directo true.
	 */
	private void aparcar(int op) {
		Log.d(TAG, "aparcar: Inicio del método: opcion: " + op);

		if (ticket.getImprimeLineaPedido().equals("1")
				|| prefs.getString("impLineasSeleccionadasNoImpresas",
						"Desactivar").equals("Activar")) {
			for (int i = 0; i < ticket.getTickets_lin().size(); i++) {

				if (ticket.getTickets_lin().get(i).getIsChecked()) {
					// lineas impresas
					ticket.setImprimeLineaPedido("1");

					// A checked line gets "2" with the mark-as-printed switch on and "1" with it
					// off, and is flagged as modified. An unchecked line goes back to "0", so a
					// line printed earlier but unchecked now is reset.
					if (checkBoxMarcaImpreso.isChecked()) {
						ticket.getTickets_lin().get(i)
								.setImpresionCocina("2");
					} else {
						ticket.getTickets_lin().get(i)
								.setImpresionCocina("1");
					}

					ticket.getTickets_lin().get(i).setImporteModificado(1);
					ticket.getTickets_lin().get(i).isEsMenu();
				} else { // lineas no impresas
					ticket.getTickets_lin().get(i)
							.setImpresionCocina("0");
				}

				// quitar las lineas provisionales
				if (ticket.getTickets_lin().get(i).getEstado() == -5) {
					ticket.getTickets_lin().get(i).setEstado("0");
				}
			}
		}
		volver(op, false, true);
	}

	/**
	 * Reads the extras in a fixed order inside one try. If a read throws, for example when
	 * modoNotas is absent and its null Boolean is unboxed, the exception is only printed and any
	 * field read after it keeps its default. initialize must run after this, since it reads
	 * ticket, mesa and modoNotas.
	 */
	private void getDatosIntent(){

		try{
			ticket = (TB_Ticket) getIntent().getExtras().getSerializable("ticket");
			empleado = (Empleado) getIntent().getExtras().getSerializable("empleado");
			mesa = (Mesa) getIntent().getExtras().getSerializable("mesa");
			tarifaSalonActual = getIntent().getExtras().getInt("tarifaSalActual");
			mesasOcupadas = (ArrayList<Mesa>) getIntent().getExtras().getSerializable("mesasOcupadas");
			modoNotas = (Boolean) getIntent().getExtras().get("modoNotas");
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Rebuilds the whole screen from the current ticket: header labels, footer visibility, total,
	 * a new list adapter and the light-mode colours. It runs once from onCreate and again on every
	 * actualizaListView, so everything here repeats on each redraw, including the notes download
	 * in notes mode.
	 */
	private void initialize(){

		txtMenuDialogCodSalon = (TextView) findViewById(R.id.txtMenuDialogCodSalon);
		txtMenuDialogCodSalon.setText(String.format(Locale.getDefault(), "%s %d", getResources().getString(R.string.generic_salon), ticket.getIdSalon()));
		txtMenuDialogCodMesa = (TextView)findViewById(R.id.txtMenuDialogCodMesa);
		btnPickerVolver = (ImageButton) findViewById(R.id.btnPickerVolver);

        final Switch checkBoxTodos = (Switch) findViewById(R.id.checkBoxTodos);

		final Switch checkBoxNuevos = (Switch) findViewById(R.id.checkBoxNuevos);

		final Switch switchMarcaImpreso = (Switch) findViewById(R.id.checkBoxMarcaImpreso);

		try {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.linearMenuDialogFooter);
		}catch (Exception e){

		}
		btnPickerAparcar = (ImageButton) findViewById(R.id.btnPickerAparcar);

		final TextView textView= (TextView) findViewById(R.id.textView);
		
		lyBotonesEstado = (LinearLayout) findViewById(R.id.LinearLayoutBotonesEstado);
		lySeleccionarTodos = (LinearLayout) findViewById(R.id.LinearLayoutBarraSeleccionar);
		lySeleccionarNuevos = (LinearLayout) findViewById(R.id.LinearLayoutBarraSeleccionarNuevos);
		final LinearLayout lyMarcaImpreso = (LinearLayout) findViewById(R.id.LinearLayoutMarcaImpreso);

		btnEliminar = (ImageButton) findViewById(R.id.btnPickerEliminar);
		
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		auto = prefs.getString("estados","");
		
		// The two branches differ only in hiding the state buttons bar when estados is
		// "Desactivar". In both, the select-new bar and the mark-printed switch show only when
		// impLineasSeleccionadas is "Activar" and impLineasSeleccionadasNoImpresas is
		// "Desactivar", which is its default.
		if(auto.equals("Desactivar")){
			
			lyBotonesEstado.setVisibility(View.GONE);
			
			if(prefs.getString("impLineasSeleccionadas","").equals("Activar") && prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Desactivar")){
				
				lySeleccionarNuevos.setVisibility(View.VISIBLE);
				lyMarcaImpreso.setVisibility(View.VISIBLE);
				
			}else{
				lySeleccionarNuevos.setVisibility(View.GONE);
				lyMarcaImpreso.setVisibility(View.GONE);
				
			}
			
		}else{
			if(prefs.getString("impLineasSeleccionadas","").equals("Activar") && prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Desactivar")){
				
				lySeleccionarNuevos.setVisibility(View.VISIBLE);
				lyMarcaImpreso.setVisibility(View.VISIBLE);
				
			}else{
				lySeleccionarNuevos.setVisibility(View.GONE);
				lyMarcaImpreso.setVisibility(View.GONE);
				
			}
			
		}
		
		dejarMarcado = prefs.getBoolean("dejar_marcado", false);
		
		// Outside notes mode the header shows the table number. In notes mode it shows a short
		// ticket id instead, and the salon label is replaced by the alias of the matching note, if
		// there is one.
		if(!modoNotas){
			txtMenuDialogCodMesa.setText(String.format(Locale.getDefault(), "%s %d", getResources().getString(R.string.generic_mesa), mesa.getNumeroMesa()));
		
		}else{
			
			// se muestran las dos últimas cifras del id del ticket
			String idTk = "0"+ticket.getIdTicket();
			// Shows the last two characters of the id, e.g. 12345 gives "45". Ids below 10 get a
			// leading zero.
			String aux = idTk.charAt(idTk.length()-2) + "";
			String idTkCorto = aux + idTk.charAt(idTk.length()-1);
			
			txtMenuDialogCodMesa.setText("Ticket: " + idTkCorto);

			// Fetches the notes XML from the socket service. A non-empty reply replaces the stored
			// notes file before it is read back; a null or empty reply leaves the old file in
			// place.
			String notas = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");

			if(notas != null && !notas.equals("")){

				File clientes = new File(XMLnotas.SDnotasXML);

				if (clientes.exists()) {

					clientes.delete();
				}

				if(SplashActivity.compruebaYcopia(notas, XMLnotas.SDnotasXML)){

					Log.d(TAG, "doInBackground: Terminado de guardar xml clientes automático");
				}

			}

			String aliasNota = "";

			// The notes file is read again on each loop test and on each match. The last note
			// whose ticket id equals this ticket's gives the alias; with no match the alias stays
			// empty and the salon label is hidden.
			for(int i = 0; i < XMLnotas.readNotas().size(); i++){

				if(ticket.getIdTicket() == XMLnotas.readNotas().get(i).getIdTicket()){

					aliasNota = XMLnotas.readNotas().get(i).getAlias();

				}

			}

			if(aliasNota.equalsIgnoreCase("")){

				txtMenuDialogCodSalon.setVisibility(View.GONE);
			
			}else{
				txtMenuDialogCodSalon.setText("Alias: " + aliasNota);
			}

		}
		
		txtMenuDialogImporte = (TextView) findViewById(R.id.txtMenuDialogImporte);
		// %.2f uses the default locale, which may use a comma as the decimal mark. For example, a
		// total of 12.5 formats as "12,50" in a comma locale and then shows as "12.50 €".
		String precioTotal = String.format( "%.2f", MenuActivityImagenes.calculaPrecioTotal(ticket));
		txtMenuDialogImporte.setText(String.format("%s €", precioTotal.replace(',', '.')));
		
		listViewMenuListaArticulos = (ListView) findViewById(R.id.listViewMenuDialogListaArticulos);
		// The adapter is rebuilt on every initialize and replaces adaptadorListaArticulos. It
		// wraps the ticket's line list itself, so the rows show the list as it is at that moment.
		adaptadorListaArticulos = new AdaptadorListaArticulos(this);
		listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);
		
		// The light layout (modo_color, default true) uses floating action buttons under the same
		// ids and gets light backgrounds and green text. Both layouts wire the kitchen-group
		// button to ordenCambiarGrupoCocina.
		if(prefs.getBoolean("modo_color", true)){

            btnEnviar = (FloatingActionButton) findViewById(R.id.btnPickerAparcar);

			btnVolver = (FloatingActionButton) findViewById(R.id.btnPickerVolver);

            btnEliminar2 = (FloatingActionButton) findViewById(R.id.btnPickerEliminar);


            textView.setBackground( getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
			textView.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

			final TextView textView2= (TextView) findViewById(R.id.textView2);

			textView2.setBackground( getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
			textView2.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

			final TextView textView3= (TextView) findViewById(R.id.textView3);

			textView3.setBackground( getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
			textView3.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

			listViewMenuListaArticulos.setBackground(getDrawable(R.color.whiteFF));
			checkBoxTodos.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
			checkBoxNuevos.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
			switchMarcaImpreso.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
			txtMenuDialogCodSalon.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
			txtMenuDialogCodMesa.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
			txtMenuDialogImporte.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
			btnPickerVolver.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
            btnEliminar.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
            btnPickerAparcar.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));

            btnGrupoCocina = (FloatingActionButton) findViewById(R.id.btnMenuOpciones3);

            btnGrupoCocina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.i(TAG, "onClick: Tiene Wifi");

                    ordenCambiarGrupoCocina();

                }
            });

		}else{

            btnPickerGrupoCocina = (ImageButton) findViewById(R.id.btnMenuOpciones3);
            btnPickerGrupoCocina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.i(TAG, "onClick: Tiene Wifi");

                    ordenCambiarGrupoCocina();

                }
            });

        }
		
	}

	/**
	 * Opens a non-cancelable dialog that lists every kitchen group description from
	 * XMLgruposCocina. Choosing a row in AdaptadorGruposCocina does the work, and the only button
	 * just closes the dialog. The dialog is kept in dialogGruposCocina so the rows can dismiss it.
	 */
	private void ordenCambiarGrupoCocina() {

		Log.d(TAG, "ordenCambiarGrupoCocina: Dentro del método ordenCambiarGrupoCocina");
		View vista = View.inflate(this, R.layout.dialogo_grupos_cocina, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView etTitulo = vista.findViewById(R.id.etTitulo);
		ConstraintLayout contsLista = vista.findViewById(R.id.contsLista);
		ListView listArticulos = vista.findViewById(R.id.listArticulos);
		etTitulo.setText(R.string.picker_seleccionar_grupo_cocina);
		etTitulo.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
		ArrayList<String> descripcionGrupoCocinaArrayListString = XMLgruposCocina.getDescripcionGrupoCocinaArrayListString();
		Log.d(TAG, "ordenCambiarGrupoCocina: Grupos cocina leídos: " + descripcionGrupoCocinaArrayListString.size());
		listArticulos.setAdapter(new AdaptadorGruposCocina(this, descripcionGrupoCocinaArrayListString));

		/*Obtenemos el tamaño de pantalla del dispositivo*/
		int width;
		final WindowManager wm = getWindowManager();
		final Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		width = metrics.widthPixels;

		// The list box grows by 55 pixels per group for up to eight groups and is fixed at 550
		// beyond that. For example, 5 groups give 275 and 12 give 550.
		if(descripcionGrupoCocinaArrayListString.size() > 8){

			contsLista.getLayoutParams().height = 550;

		}else{
			contsLista.getLayoutParams().height = descripcionGrupoCocinaArrayListString.size()*55;
		}

		etTitulo.setTextSize(20);

		builder.setView(vista);
		builder.setPositiveButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
			}
		});
		AlertDialog dialogo = builder.create();
		dialogo.setCancelable(false);
		dialogo.getWindow().setGravity(Gravity.CENTER);
		dialogo.show();

		dialogGruposCocina = dialogo;
	}
	
	int densidad;
	
	/**
	 * Sorts the screen density into the densidad field, which AdaptadorGruposCocina uses for its
	 * text size: 0.75 or less gives 1, and up to 1.0 gives 2. Higher densities only log and leave
	 * the field as it was, 0 unless set earlier, so the adapter falls back to its default text
	 * size of 18.
	 */
	public void densidad(){
		
		Log.d(TAG, "densidad: Dentro del método");
		
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		float logicalDensity = (float)getResources().getDisplayMetrics().density;
		// The dp sizes are computed only for the log line below.
		float dpHeight = metrics.heightPixels / logicalDensity;
		float dpWidth = metrics.widthPixels / logicalDensity;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		String densidadTexto;

		Log.d(TAG, "densidad: " + getResources().getDisplayMetrics().density);
		densidadTexto = "" + getResources().getDisplayMetrics().density;
		
		
		Log.e("Densidad: ", logicalDensity + "aux " + densidadTexto + " dpHeight: " + dpHeight + " dpWidth: " + dpWidth);
		
		if ( logicalDensity <= .75 ) {
		   
			densidad = 1;
		} else if ( logicalDensity <= 1.0 ) {
		    
			densidad = 2;
		} else if ( logicalDensity <= 1.5 || logicalDensity <= 2.0 ) {
		    
			// hasta xhdpi no se cambia la densidad
		}else if ( logicalDensity <= 3 ) {
		    
			Log.d(TAG, "densidad: xxhdpi");
		}else if ( logicalDensity <= 4 ) {
		    
			Log.d(TAG, "densidad: xxxhdpi");
		}

	}
	
	/**
	 * Only the back button is wired here. The park, delete and state buttons get their listeners
	 * from the adapter's getView, each time a row is drawn.
	 */
	private void listeners(){
		
		btnPickerVolver.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick: Enviando a volver con op = 0; atras = true; directo = false");
				atras = true;

				volver(1, true, false);
				
			}
		});
		
	}
	
	/**
	 * Goes back to the article screen chosen by "selecModo" (1 selects MenuActivityImagenes),
	 * carrying the ticket with its edited lines. op == 1 travels as "ojito". finish() comes first, so
	 * this screen is already closing when the next one starts.
	 */
	private void volver(int op, boolean atras, boolean directo) {
		Intent intent;

		if(prefs.getInt("selecModo", 0) == 1) {

			intent = new Intent(ctx, MenuActivityImagenes.class);

		}else{

			intent = new Intent(ctx, MenuActivityImagenes.class);

		}
		
		intent.putExtra("ticket", ticket);
		intent.putExtra("mesa", mesa);
		intent.putExtra("empleado", empleado);
		// Parking passes atras false and directo true; leaving by back passes atras true and
		// directo false.
		intent.putExtra("directo", directo);
		intent.putExtra("mesasOcupadas", mesasOcupadas);
		intent.putExtra("atras", atras);
		Log.d(TAG, "volver: Añadido al intent: Atras: " + atras);
		
		intent.putExtra("ojito", op == 1);
		Log.d(TAG, "volver: Añadido al intent: Ojito: " + op);
		intent.putExtra("modoNotas", modoNotas);

		finish();
		
		startActivity(intent);
		
	}

	/**
	 * Leaves the same way as the back button: op 1, atras true, directo false.
	 */
	@Override
	public void onBackPressed() {
		volver(1, true, false);
	}
	
	/**
	 * prefs must be loaded before setContentView because the layout choice depends on modo_color.
	 * getDatosIntent then fills the fields that initialize needs, and listeners comes last because
	 * it uses the buttons initialize looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = this.getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);

		if (prefs.getBoolean("modo_color", true)) {

			setContentView(R.layout.menu_dialog_lista_articulos_claro);

		} else {

			setContentView(R.layout.menu_dialog_lista_articulos);

		}
		getDatosIntent();
		initialize();
		listeners();

		final Switch checkBoxNuevos = (Switch) findViewById(R.id.checkBoxNuevos);

				
	}
		
	/**
	 * Handles the back key here and returns true, so the key is consumed. Setting the atras field
	 * before volver finishes the activity keeps the following onPause from parking the ticket
	 * automatically.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) { 
			
			atras = true;
			Log.d(TAG, "onKeyDown: Enviando atrás con op=1; atras =_ true; directo = false");
			volver(1, true, false); 
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	} 

	/**
	 * Parks automatically when the preference aparcarAutomatico is "1" and none of the flags for
	 * the park button, the back key or a menu line is set. aparcar then calls volver, which
	 * finishes this screen and starts the article screen again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause: se ha pausado: aparcarpulsado = " + aparcarPulsado);
		if(prefs.getString("aparcarAutomatico", "0").equals("1") && !aparcarPulsado && !atras && !esMenu && !menuPulsado)
		{
			Log.d(TAG, "onPause: Directo = true; aparcar = 0");
			directo = true;
			aparcar(1);
		}
	}

    /**
     * Light-layout buttons, found by the same ids as the ImageButton fields in initialize.
     */
    private FloatingActionButton btnEnviar, btnVolver, btnEliminar2, btnGrupoCocina;

    /**
     * Read from the intent and passed on to the menu selection screen.
     */
    int tarifaSalonActual;
    private ArrayList<Mesa> mesasOcupadas;
    /**
     * Footer bars looked up in initialize. getView hides lyBotonesEstado whenever line states are
     * off.
     */
    LinearLayout lyBotonesEstado, lySeleccionarTodos, lySeleccionarNuevos;
    int opcion;
    /**
     * The open kitchen-group dialog; its rows dismiss it after a choice.
     */
    AlertDialog dialogGruposCocina;

    
    /**
     * Asks for a free description and, on accept, writes the text as typed, empty text included,
     * into the line at lineaResaltada. The long press that opens this dialog sets lineaResaltada
     * first. The list is not redrawn here, so the new text shows on the next redraw.
     */
    public void preguntaDescripción() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View vistaPicker;

		if(prefs.getBoolean("modo_color", true)) {

			vistaPicker = li.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

		}else{

			vistaPicker = li.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

		}

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(vistaPicker);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setGravity(Gravity.CENTER);

		alertDialog.show();
        TextView lblPicker = (TextView) vistaPicker.findViewById(R.id.lblPicker);
        lblPicker.setText(getResources().getString(R.string.picker_descripcion_libre));
		final EditText txt = (EditText) vistaPicker.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) vistaPicker.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) vistaPicker.findViewById(R.id.btnPickerCancelar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String txto = txt.getText().toString();
				ticket.getTickets_lin().get(lineaResaltada).setDescripcion(txto);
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

	/**
	 * Reuses the comment picker layout as a plain notice, with the text box and cancel button
	 * hidden. Accepting disconnects through UtilsConsultasGlop and finishes this activity without
	 * handing the ticket back.
	 */
	private void muestraDialogoSalirAplicacionKO(){

		LayoutInflater li = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View vistaPicker;
		if (prefs.getBoolean("modo_color", true)) {

			vistaPicker = li.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

		} else {

			vistaPicker = li.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

		}

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(vistaPicker);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        TextView lblPicker = (TextView) vistaPicker.findViewById(R.id.lblPicker);
        EditText txtPicker = (EditText) vistaPicker.findViewById(R.id.txtPicker);
        Button btnAceptar = (Button) vistaPicker.findViewById(R.id.btnPickerAceptar);
        Button btnCancelar = (Button) vistaPicker.findViewById(R.id.btnPickerCancelar);
        btnCancelar.setVisibility(View.GONE);
        lblPicker.setText(getResources().getString(R.string.orden_no_procesada_glop_ko));
        txtPicker.setVisibility(View.GONE);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
                UtilsConsultasGlop.disconnect();
            	alertDialog.dismiss();
            	finish();
                   
            }
        });
        
    }
	
	/**
	 * List adapter over the ticket's own line list. Each getView call inflates a fresh row,
	 * colours it by line state, print flags and highlight, and attaches the row listeners. It also
	 * re-attaches the footer listeners on every call, so the state buttons use the line count
	 * captured by the most recently drawn row.
	 */
	class AdaptadorListaArticulos extends ArrayAdapter {
		Activity context;
		int colorLinea, back, colorcito;
		/**
		 * activarEstados turns true when the estados preference is "Activar", and nothing in this
		 * adapter sets it back to false. normal and activarImpLineas mark the plain mode and the
		 * print-selection mode, and they feed the text colour choice.
		 */
		boolean activarEstados = false, activarImpLineas = false, normal = false;
		
		
		AdaptadorListaArticulos(Activity context) {
			super(context, R.layout.menu_list_view_lista_articulos_item_estados, ticket.getTickets_lin());
			this.context = context;
		}

		// color de fondo según el estado de la línea padre de un extra
		private int obtieneColorFondoPadre(int idPadre) {

			// A parent that cannot be found yields -5, which has no case here and so takes the
			// default not-sent colour.
			switch (obtieneEstadoDelPadre(idPadre)) {
				case -1:
					return R.color.COLOR_RECLAMADO;
				case 0:
					return R.color.COLOR_RECIBIDO;
				case 1:
					return R.color.COLOR_EN_PREPARACION;
				case 2:
					return R.color.COLOR_PARA_SERVIR;
				case 3:
					return R.color.COLOR_SERVIDO;
				default:
					return R.color.COLOR_NO_ENVIADO;
			}

		}

		/**
		 * Scans all lines; if several lines share the id, the last one's state is used. It returns
		 * -5 when no line matches.
		 */
		private int obtieneEstadoDelPadre(int idPadre) {

			int estadoPadre = -5;

			for (int i = 0; i < ticket.getTickets_lin().size(); i++) {

				if (ticket.getTickets_lin().get(i).getIdLinTicket() == idPadre) {
					estadoPadre = ticket.getTickets_lin().get(i).getEstado();
				}

			}

			return estadoPadre;
		}
		
		
		/* este metodo realiza el comportamiento de los elementos vistos
        desde una capa.*/
		public View getView(final int position, View convertView, ViewGroup parent) {


			// convertView is never reused: every call inflates a new row, so the listeners
			// attached below belong only to this row.
			LayoutInflater inflate = context.getLayoutInflater();
			prefs = getSharedPreferences(UtilsGlop.sharedPreferences,
					Context.MODE_PRIVATE);

			String auto = prefs.getString("estados", "");
			final int numeroLineas = ticket.getTickets_lin().size();
			posGlobal = position;

			View item = inflate.inflate(
					R.layout.menu_list_view_lista_articulos_item_estados,
					null);
				
				
			if (auto.equals("Activar")) {

				activarEstados = true;

			}
				
			Switch marca = (Switch) item.findViewById(R.id.checkBox);
			final Button eliminar = (Button) item
					.findViewById(R.id.btnMenuListViewDelete);
			// These state buttons and switches are looked up on the activity, not on the row,
			// because they sit in the footer.
			Button reclamado = (Button) findViewById(R.id.btnReclamado);
			Button recibido = (Button) findViewById(R.id.btnRecibido);
			Button enPreparacion = (Button) findViewById(R.id.btnEnPreparación);
			Button paraServir = (Button) findViewById(R.id.btnParaServir);
			Button servido = (Button) findViewById(R.id.btnServido);
			btnPickerAparcar = (ImageButton) findViewById(R.id.btnPickerAparcar);
			
			final Switch checkBoxTodos = (Switch) findViewById(R.id.checkBoxTodos);
			final Switch checkBoxNuevos = (Switch) findViewById(R.id.checkBoxNuevos);
			
			checkBoxMarcaImpreso = (Switch) findViewById(R.id.checkBoxMarcaImpreso);
			
			// Starts from the not-sent colour. The cases below only replace it, so a state with no
			// case keeps the not-sent colour.
			colorLinea = R.color.COLOR_NO_ENVIADO;
			item.setBackgroundResource(R.color.COLOR_NO_ENVIADO);
			back = R.drawable.aa_menu_lista_articulos_art_seleccionado_no_enviado;

			if (activarEstados) {
				
				// Each of the states -5, -1, 0, 1, 2 and 3 has its own row colour, and back holds
				// the matching highlighted drawable.
				colorcito = ticket.getTickets_lin().get(position).getEstado();
				
				switch (colorcito) {
				case -5:
					colorLinea = R.color.COLOR_NO_ENVIADO;
					item.setBackgroundResource(R.color.COLOR_NO_ENVIADO);
					back = R.drawable.aa_menu_lista_articulos_art_seleccionado_no_enviado;
					break;

				case -1:
					colorLinea = R.color.COLOR_RECLAMADO;
					item.setBackgroundResource(R.color.COLOR_RECLAMADO);
					back = R.drawable.aa_menu_lista_articulos_art_seleccionado_reclamado;
					break;

				case 0:
					colorLinea = R.color.COLOR_RECIBIDO;
					item.setBackgroundResource(R.color.COLOR_RECIBIDO);
					back = R.drawable.aa_menu_lista_articulos_art_seleccionado_recibido;
					break;

				case 1:
					colorLinea = R.color.COLOR_EN_PREPARACION;
					item.setBackgroundResource(R.color.COLOR_EN_PREPARACION);
					back = R.drawable.aa_menu_lista_articulos_art_seleccionado_enpreparacion;
					break;

				case 2:
					colorLinea = R.color.COLOR_PARA_SERVIR;
					item.setBackgroundResource(R.color.COLOR_PARA_SERVIR);
					back = R.drawable.aa_menu_lista_articulos_art_seleccionado_para_servir;
					break;

				case 3:
					colorLinea = R.color.COLOR_SERVIDO;
					item.setBackgroundResource(R.color.COLOR_SERVIDO);
					back = R.drawable.aa_menu_lista_articulos_art_seleccionado_servido;
					break;

				}
				
				// The highlighted row replaces its flat colour with the state's selected drawable.
				if (position == lineaResaltada) {
					item.setBackgroundResource(back);
				}
				
				eliminar.setVisibility(View.INVISIBLE);
				// Each state button is hidden when its own preference is "Desactivar"; an empty or
				// any other value leaves it shown.
				String reclam = prefs.getString("reclamado", "");
				String recib = prefs.getString("recibido", "");
				String enpre = prefs.getString("en_preparacion", "");
				String parserv = prefs.getString("para_servir", "");
				String servidoo = prefs.getString("servido", "");
				
				if (reclam.equals("Desactivar")) {
					reclamado.setVisibility(View.GONE);

				}

				if (recib.equals("Desactivar")) {
					recibido.setVisibility(View.GONE);

				}

				if (enpre.equals("Desactivar")) {
					enPreparacion.setVisibility(View.GONE);

				}

				if (parserv.equals("Desactivar")) {
					paraServir.setVisibility(View.GONE);

				}

				if (servidoo.equals("Desactivar")) {
					servido.setVisibility(View.GONE);
					
				}
				
				// An extra takes the colour of its parent's state, found by the parent line id. An
				// empty parent id keeps the extra's own colour, and Integer.parseInt throws on an
				// id that is not numeric.
				if(ticket.getTickets_lin().get(position).getIsExtra()){
					
					String idPadre = ticket.getTickets_lin().get(position).getIdParentLin(); 
					
					if (!(idPadre.equals(""))) {
						item.setBackgroundResource(obtieneColorFondoPadre(Integer.parseInt(idPadre)));
					}
				   
				}
				
			} else {
				// Without states the state bar is hidden, and the row mode depends on
				// imprimeLineaPedido. With "0" the row is in plain mode, with a highlight and a
				// delete button. With any other value it is in print-selection mode, where delete
				// is hidden and extras cannot be checked.
				lyBotonesEstado.setVisibility(View.GONE);

				if (ticket.getImprimeLineaPedido().equals("0")) {

					normal = true;

					// The highlighted row gets the selection background and hides delete if it is
					// an extra. Other rows keep the delete button, with a transparent background.
					if (position == lineaResaltada) {

						if (prefs.getBoolean("modo_color", true)) {

							item.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_art_seleccionado_claro));

						} else {

							item.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_art_seleccionado_no_enviado));

						}

						if (ticket.getTickets_lin().get(position).getIsExtra()) {
							eliminar.setVisibility(View.GONE);

						}

					}
					else {

						eliminar.setBackgroundColor(Color.TRANSPARENT);
					}

				} else {

					activarImpLineas = true;
					eliminar.setVisibility(View.INVISIBLE);

					if (ticket.getTickets_lin().get(position).getIsExtra()) {

						marca.setVisibility(View.INVISIBLE);

					}

				}

			}

			TextView txtMenuListViewCantidad = (TextView) item
					.findViewById(R.id.txtMenuListViewUnidades);
			txtMenuListViewCantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18); // tamaño texto
			TextView txtMenuListViewDescripcion = (TextView) item
					.findViewById(R.id.txtMenuListViewArticulo);
			txtMenuListViewDescripcion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18); // tamaño texto
			TextView txtMenuListViewPrecioUnitario = (TextView) item
					.findViewById(R.id.txtMenuListViewPrecio);
			txtMenuListViewPrecioUnitario.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18); // tamaño texto
			TextView txtMenuListViewPrecioAcumulado = (TextView) item
					.findViewById(R.id.txtMenuListViewPrecioAcumulado);
			txtMenuListViewPrecioAcumulado.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18); // tamaño texto

			txtMenuListViewDescripcion.setText(" " + ticket.getTickets_lin()
					.get(position).getDescripcion());
			// Printed lines, impresionCocina "1" or "2", get an asterisk prefix and white text.
			// When the kitchen description contains (r) or (R) and the unprinted-selection
			// preference is on, the prefix is "* (R) " with the reprinted colour; otherwise it is
			// "* " with the printed colour.
			System.out.println("DESCRIPCION "
					+ ticket.getTickets_lin()
							.get(position).getDescripcion());
			// se imprime asterisco de articulo impreso
			if (
					(ticket.getImprimeLineaPedido().equals("1") || prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Activar"))
							&&(ticket
									.getTickets_lin().get(position)
									.getImpresionCocina().equals("1") || ticket.getTickets_lin().get(position).getImpresionCocina().equals("2"))
							) {
						
					//RE-IMPRIMIR
					if ((ticket
							.getTickets_lin().get(position).getDescripcionCocina()
							.contains("(r)") || ticket
							.getTickets_lin().get(position).getDescripcionCocina()
							.contains("(R)")) && prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Activar")) {
						txtMenuListViewDescripcion.setText("* (R) "	+ ticket.getTickets_lin().get(position).getDescripcion());
						
						colorLinea = R.color.COLOR_YA_REIMPRESO;
						item.setBackgroundResource(R.color.COLOR_YA_REIMPRESO);
						back = R.drawable.aa_menu_lista_articulos_art_seleccionado_ya_reimpreso;
						txtMenuListViewCantidad.setTextColor(getResources().getColor(R.color.whiteFF));
						txtMenuListViewDescripcion.setTextColor(getResources().getColor(R.color.whiteFF));
						txtMenuListViewPrecioUnitario.setTextColor(getResources().getColor(R.color.whiteFF));
						txtMenuListViewPrecioAcumulado.setTextColor(getResources().getColor(R.color.whiteFF));
						
					} else {
						
						//IMPRESO
								txtMenuListViewDescripcion.setText("* "	+ ticket.getTickets_lin().get(position).getDescripcion());
								
								colorLinea = R.color.COLOR_YA_IMPRESO;
								item.setBackgroundResource(R.color.COLOR_YA_IMPRESO);
								back = R.drawable.aa_menu_lista_articulos_art_seleccionado_ya_impreso;
									txtMenuListViewCantidad.setTextColor(getResources().getColor(R.color.whiteFF));
									txtMenuListViewDescripcion.setTextColor(getResources().getColor(R.color.whiteFF));
									txtMenuListViewPrecioUnitario.setTextColor(getResources().getColor(R.color.whiteFF));
									txtMenuListViewPrecioAcumulado.setTextColor(getResources().getColor(R.color.whiteFF));
						
					}

			}
			
			// A menu whose choices are complete is styled as printed whatever its print flags are,
			// overriding the colours set above.
			if(ticket.getTickets_lin().get(position).isEsMenu()){
				
				if(ticket.getTickets_lin().get(position).esMenuCompleto()){
					txtMenuListViewDescripcion.setText("* "	+ ticket.getTickets_lin().get(position).getDescripcion());
				
					colorLinea = R.color.COLOR_YA_IMPRESO;
					item.setBackgroundResource(R.color.COLOR_YA_IMPRESO);
				    back = R.drawable.aa_menu_lista_articulos_art_seleccionado_ya_impreso;
					
			  }
				
			}

			// For an extra, colorLinea takes the colour of its parent's state, which the text
			// backgrounds below use.
			if(ticket.getTickets_lin().get(position).getIsExtra()){
				
				Log.d(TAG, "getView: Es extra: " + ticket.getTickets_lin().get(position).getIdParentLin());
				
				String idPadre = ticket.getTickets_lin().get(position).getIdParentLin(); 
				
				if (!(idPadre.equals(""))) {
					colorLinea = obtieneColorFondoPadre(Integer.parseInt(idPadre));
				}
			
			}
				
			// Lines whose description contains (+) cannot be checked.
			if (ticket
					.getTickets_lin().get(position).getDescripcion().contains("(+)")){
				
				Switch checkBoxMenuDialog = (Switch) item
						.findViewById(R.id.checkBox);
				checkBoxMenuDialog.setVisibility(View.INVISIBLE);
				
			}
			 
	           // In light mode without states the texts get a translucent green background.
	           // Otherwise they take colorLinea, so the row colour also fills the text cells.
	           if (prefs.getBoolean("modo_color", true) && activarEstados == false) {

					txtMenuListViewCantidad.setBackgroundResource(R.color.green_light_transparent);
					txtMenuListViewDescripcion.setBackgroundResource(R.color.green_light_transparent);
					txtMenuListViewPrecioUnitario.setBackgroundResource(R.color.green_light_transparent);
					txtMenuListViewPrecioAcumulado.setBackgroundResource(R.color.green_light_transparent);

			   }else {

					txtMenuListViewCantidad.setBackgroundResource(colorLinea);
					txtMenuListViewDescripcion.setBackgroundResource(colorLinea);
					txtMenuListViewPrecioUnitario.setBackgroundResource(colorLinea);
					txtMenuListViewPrecioAcumulado.setBackgroundResource(colorLinea);

				}

			// In light mode without states the text is green, and it switches to black for printed
			// lines when impLineasSeleccionadas is "Activar". Otherwise the text is black for
			// states -5, 0 and 2 and in the plain and print-selection modes, and other cases keep
			// the colours set earlier.
			if (prefs.getBoolean("modo_color", true) && activarEstados == false) {

					txtMenuListViewCantidad.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
					txtMenuListViewDescripcion.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
					txtMenuListViewPrecioUnitario.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
					txtMenuListViewPrecioAcumulado.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

						if ((ticket.getImprimeLineaPedido().equals("1")
								|| prefs.getString("impLineasSeleccionadas", "")
								.equals("Activar"))
								&& (ticket.getTickets_lin().get(position).getImpresionCocina().equals("1")
								|| ticket.getTickets_lin().get(position).getImpresionCocina().equals("2"))
								&& prefs.getString("impLineasSeleccionadas", "")
								.equals("Activar")) {

							txtMenuListViewCantidad.setTextColor(getResources().getColor(R.color.black));
							txtMenuListViewDescripcion.setTextColor(getResources().getColor(R.color.black));
							txtMenuListViewPrecioUnitario.setTextColor(getResources().getColor(R.color.black));
							txtMenuListViewPrecioAcumulado.setTextColor(getResources().getColor(R.color.black));

						}


                }else if (
                        ticket.getTickets_lin().get(position).getEstado() == -5
                                || ticket.getTickets_lin()
                                .get(position).getEstado() == 0
                                || ticket.getTickets_lin()
                                .get(position).getEstado() == 2
                                || normal || activarImpLineas) {

                    txtMenuListViewCantidad.setTextColor(Color.BLACK);
                    txtMenuListViewDescripcion.setTextColor(Color.BLACK);
                    txtMenuListViewPrecioUnitario.setTextColor(Color.BLACK);
                    txtMenuListViewPrecioAcumulado.setTextColor(Color.BLACK);

                }

			float cantidad = (float) ticket.getTickets_lin()
					.get(position).getUnidades();
			float precioUnitario = (float) ticket.getTickets_lin()
					.get(position).getImporteUd();
			
			// The check state is set before the listener below is attached, so drawing a row does
			// not fire it.
			marca.setChecked(ticket.getTickets_lin().get(position)
					.getIsChecked());


			// Whole quantities print without decimals: 2.0 shows "2", while 1.5 shows "1.5".
			if (cantidad == (int) cantidad)
				txtMenuListViewCantidad.setText(String.format(Locale.getDefault(), "%d", (int) cantidad));
			else
				txtMenuListViewCantidad.setText(String.format("%s", cantidad));
			
			txtMenuListViewPrecioUnitario.setText(String.format("%s €", precioUnitario));
			
			float precioAcumulado = MenuActivityImagenes.calculaPrecioTotalTB_Ticket_Lin(ticket.getTickets_lin().get(position));
			// #.## keeps at most two decimals and drops trailing zeros: 3.456 shows "3.46" and 4.0
			// shows "4". A comma from the locale is turned into a dot.
			DecimalFormat df = new DecimalFormat("#.##");
			txtMenuListViewPrecioAcumulado.setText(df.format(precioAcumulado).replace(',', '.') + " €");
			
			if(ticket.getTickets_lin().get(position).getIdGrupoCocina() != 0){
				
				XMLgruposCocina.getGrupoCocinaById(ticket.getTickets_lin().get(position).getIdGrupoCocina());
				
			}
			
			// A tap on the description highlights the row. On a menu line it first opens
			// SeleccionarMenuActivity with the ticket and this position, and this screen finishes.
			txtMenuListViewDescripcion.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {

					// un menú se abre en su pantalla de selección
					if (ticket.getTickets_lin().get(position)
							.isEsMenu()) {
						
						// Marks that a menu is being opened, so the onPause caused by finish does
						// not park the ticket.
						menuPulsado = true;
						
						if(ticket.getTickets_lin().get(position).getSumaArtMenu()){
							
							ticket.getTickets_lin().get(position).setImporteModificado(1);
						
						}
						
							Intent intent = new Intent(ctx, SeleccionarMenuActivity.class);
							
							intent.putExtra("mesa", mesa);
							intent.putExtra("esNueva", false);
							intent.putExtra("ticket_lin", (Serializable) ticket.getTickets_lin().get(position));
							intent.putExtra("empleado", empleado);
							intent.putExtra("position", position);
							intent.putExtra("ticket", ticket);
							intent.putExtra("modoNotas", modoNotas);
							intent.putExtra("idArticuloMenu", ticket.getTickets_lin().get(position).getIdArticulo());
							// A line that adds menu articles sends its original units. Other lines
							// send their current units truncated to an int, so 2.5 menus become 2.
							if(ticket.getTickets_lin().get(position).getSumaArtMenu()){
								
								intent.putExtra("numeroDeMenus", ticket.getTickets_lin().get(position).getUnidadesOriginales());
								
							}else{
								
								intent.putExtra("numeroDeMenus", (int) ticket.getTickets_lin().get(position).getUnidades());
								
							}
							intent.putExtra("mesasOcupadas", mesasOcupadas);
							intent.putExtra("tarifaSalActual", tarifaSalonActual);
							startActivity(intent);
							finish();
					}
					
					lineaResaltada = position;
					idArticuloSeleccionado = ticket.getTickets_lin().get(position).getIdArticulo();
					actualizaListView();
				}
			});
			
			// A long press on a non-menu description highlights the row and, for an unsent line
			// that allows it, opens the free description dialog. Sent lines and lines without the
			// option get a red toast. On menu lines the long press does nothing but is still
			// consumed.
			txtMenuListViewDescripcion
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							if (!ticket.getTickets_lin().get(position)
									.isEsMenu()) {

								// solo las líneas aún no enviadas admiten descripción libre
								if(ticket.getTickets_lin().get(position)
										.getIdLinTicket()<0){
									lineaResaltada = position;
									
									if(ticket.getTickets_lin().get(position)
											.getPreguntaDescripcion()){
										preguntaDescripción();
									}else{
										
										Toast toast = Toast.makeText(ctx,
												R.string.error_art_no_descripcion_libre,
												Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, -100);
										toast.getView().setBackgroundColor(
												Color.RED);
										toast.show();
										
									}
									
								}else{
									Toast toast = Toast.makeText(ctx,
											R.string.aviso_no_comentario_libre,
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, -100);
									toast.getView().setBackgroundColor(
											Color.RED);
									toast.show();
								}
								
								lineaResaltada = position;
								idArticuloSeleccionado = ticket.getTickets_lin().get(position).getIdArticulo();
								actualizaListView();

							}
							return true;
						}

					});
			
			
			// The first tap highlights the row. A second tap on the highlighted row adds one unit,
			// for example 1 to 2, but only for a line with id 0 or below that does not add menu
			// articles; sent lines, with an id above 0, get a notice instead.
			txtMenuListViewCantidad.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (lineaResaltada == position) {
						
						if(ticket.getTickets_lin().get(position)
								.getIdLinTicket()>0){
							UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_cambio_unidades);	
						}else{
							
							if(!ticket.getTickets_lin().get(position).getSumaArtMenu()){
								
								ticket.getTickets_lin().get(position)
								.setUnidades(ticket.getTickets_lin().get(position)
										.getUnidades() + 1);
							}else{
								UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);
									
							}
										
						}
						
					}
					lineaResaltada = position;
					idArticuloSeleccionado = ticket.getTickets_lin().get(position).getIdArticulo();
					actualizaListView();
					
				}
			});
			
			// Writes the check straight into the line. aparcar, the delete button, the state
			// buttons and the group dialog all read this flag.
			marca.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					ticket.getTickets_lin().get(position).setIsChecked(isChecked);
					
				}
			});
			
				// The footer delete button removes the checked lines not yet sent itself. eliminar()
				// or the cancellation task then carries on with the remaining checked ones.
				btnEliminar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						LayoutInflater li = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
						View vistaPicker;

						if (prefs.getBoolean("modo_color", true)) {

							vistaPicker = li.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

						} else {

							vistaPicker = li.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

						}
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setView(vistaPicker);
						final AlertDialog alertDialog = builder.create();
						alertDialog.getWindow().setGravity(Gravity.CENTER);
						alertDialog.show();
						TextView lblPicker = (TextView) vistaPicker.findViewById(R.id.lblPicker);
						EditText txtPicker = (EditText) vistaPicker.findViewById(R.id.txtPicker);
						Button btnAceptar = (Button) vistaPicker.findViewById(R.id.btnPickerAceptar);
						Button btnCancelar = (Button) vistaPicker.findViewById(R.id.btnPickerCancelar);
						lblPicker.setText(getResources().getString(R.string.aviso_eliminar_lineas));
						txtPicker.setVisibility(View.GONE);
						btnAceptar.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								
							// Rows shift up when one is removed, so after a local removal the
							// index steps back and the same slot is checked again. Otherwise the
							// loop stops: with states on, eliminar carries on through the checked
							// lines itself, and a sent line is left to the cancel task, whose
							// accepted reply continues the chain. Example with states off, A and B
							// checked and unsent, C not: A goes at 0, B moves to 0 and goes, and C
							// stays.
							for(int i = 0; i < ticket.getTickets_lin().size() ; i++){
								 
								 if(ticket.getTickets_lin().get(i).getIsChecked()){
									 
									 Log.e("i:", i + " tamaño: " + ticket.getTickets_lin().size());
									 int tamAntes = ticket.getTickets_lin().size();
								 	
									 adaptadorListaArticulos.eliminar(i);

									 if(!prefs.getString("estados", "").equals("Activar") && ticket.getTickets_lin().size() < tamAntes){
										 i--;
										 continue;
									 }
									 
									 break;
				                }
								 
						   }
							
							adaptadorListaArticulos.actualizaListView();
						   
						   alertDialog.dismiss();
				                }
				            });
						btnCancelar.setOnClickListener(new OnClickListener() {
				            
				            @Override
				            public void onClick(View v) {
				                alertDialog.dismiss();
				            }
				        });
						
					}
				});

			
			// Checks or unchecks every line to match the switch, then redraws.
			CompoundButton.OnCheckedChangeListener marcarTodos = new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					
					for (int i = 0; i < ticket.getTickets_lin().size(); i++){
						
						if (arg1)
						{
							   ticket.getTickets_lin().get(i).setIsChecked(true);
							   
						}else 
						{
							   ticket.getTickets_lin().get(i).setIsChecked(false);
							   
						}
						
						
					}
					Log.i("Onchecked","eejl");
					actualizaListView();
				}

				 

			};

			checkBoxTodos.setOnCheckedChangeListener(marcarTodos);
			
			// Checks only the lines not yet printed to the kitchen, impresionCocina "0", and
			// unchecks all the others; turning the switch off unchecks every line.
			checkBoxNuevos.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					
					for (int i = 0; i < ticket.getTickets_lin().size(); i++){
						
						if (arg1 && ticket.getTickets_lin().get(i).getImpresionCocina().equals("0"))
						{
							   ticket.getTickets_lin().get(i).setIsChecked(true);
							   
						}else 
						{
							   ticket.getTickets_lin().get(i).setIsChecked(false);
							   
						}
						
					}
					
					actualizaListView();
				}
				
			});
			checkBoxNuevos.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					
					for (int i = 0; i < ticket.getTickets_lin().size(); i++){
						
						if (arg1 && ticket.getTickets_lin().get(i).getImpresionCocina().equals("0"))
						{
							   ticket.getTickets_lin().get(i).setIsChecked(true);
							   
						}else 
						{
							   ticket.getTickets_lin().get(i).setIsChecked(false);
							   
						}
						
					}
					
					actualizaListView();
				}
				
			});
			
			// Parking sets aparcarPulsado, so the onPause caused by volver's finish does not park
			// a second time.
			btnPickerAparcar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
					directo = true;
					aparcarPulsado = true;

					aparcar(1);
				}
		    });

			// botones de estado: aplican el estado a las líneas marcadas
			reclamado.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each state button sets its own state code on every checked line (this one
					// sets -1), marks the line as modified and unchecks it unless dejarMarcado is
					// set. It then turns off the select-all switch. numeroLineas is the line count
					// captured when this row was drawn.
					for (int i = 0; i < numeroLineas; i++) {

						if (ticket.getTickets_lin().get(i).getIsChecked()) {

							ticket.getTickets_lin().get(i).setEstado("-1");

							if (!dejarMarcado) {
								ticket.getTickets_lin().get(i).setIsChecked(false);
							}

							ticket.getTickets_lin().get(i).setImporteModificado(1);
						}

					}

					actualizaListView();
					desactivaCheckTodos(checkBoxTodos);
				}
			});

			recibido.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					for (int i = 0; i < numeroLineas; i++) {

						if (ticket.getTickets_lin().get(i).getIsChecked()) {

							ticket.getTickets_lin().get(i).setEstado("0");

							if (!dejarMarcado) {
								ticket.getTickets_lin().get(i).setIsChecked(false);
							}

							ticket.getTickets_lin().get(i).setImporteModificado(1);
						}

					}

					actualizaListView();
					desactivaCheckTodos(checkBoxTodos);
				}
			});

			enPreparacion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					for (int i = 0; i < numeroLineas; i++) {

						if (ticket.getTickets_lin().get(i).getIsChecked()) {

							ticket.getTickets_lin().get(i).setEstado("1");

							if (!dejarMarcado) {
								ticket.getTickets_lin().get(i).setIsChecked(false);
							}

							ticket.getTickets_lin().get(i).setImporteModificado(1);
						}

					}

					actualizaListView();
					desactivaCheckTodos(checkBoxTodos);
				}
			});

			paraServir.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					for (int i = 0; i < numeroLineas; i++) {

						if (ticket.getTickets_lin().get(i).getIsChecked()) {

							ticket.getTickets_lin().get(i).setEstado("2");

							if (!dejarMarcado) {
								ticket.getTickets_lin().get(i).setIsChecked(false);
							}

							ticket.getTickets_lin().get(i).setImporteModificado(1);
						}

					}

					actualizaListView();
					desactivaCheckTodos(checkBoxTodos);
				}
			});

			servido.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					for (int i = 0; i < numeroLineas; i++) {

						if (ticket.getTickets_lin().get(i).getIsChecked()) {

							ticket.getTickets_lin().get(i).setEstado("3");

							if (!dejarMarcado) {
								ticket.getTickets_lin().get(i).setIsChecked(false);
							}

							ticket.getTickets_lin().get(i).setImporteModificado(1);
						}

					}

					actualizaListView();
					desactivaCheckTodos(checkBoxTodos);
				}
			});
			
			// Only a long press on the already highlighted row opens the quantity picker, and only
			// for an unsent line (id below 0) that does not add menu articles; other cases show
			// the matching notice. In every case the row ends up highlighted and the list is
			// redrawn.
			txtMenuListViewCantidad.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					if(lineaResaltada == position)
					{  
						if(ticket.getTickets_lin().get(position)
								.getIdLinTicket()<0){
							
							if(!ticket.getTickets_lin().get(position).getSumaArtMenu()){
								
								Context ctxUnidades = context;
								LayoutInflater li = (LayoutInflater) ctxUnidades.getSystemService(LAYOUT_INFLATER_SERVICE);
								View vistaPicker;
								if (prefs.getBoolean("modo_color", true)) {

									vistaPicker = li.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));

								} else {

									vistaPicker = li.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));

								}
								AlertDialog.Builder builder = new AlertDialog.Builder(ctxUnidades);
								builder.setView(vistaPicker);
								final AlertDialog alertDialog = builder.create();
								alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
								alertDialog.show();
								alertDialog.getWindow().setGravity(Gravity.CENTER);
								TextView lblPicker = (TextView) vistaPicker.findViewById(R.id.lblPicker);
								final EditText txtPicker = (EditText) vistaPicker.findViewById(R.id.txtPicker);
								Button btnAceptar = (Button) vistaPicker.findViewById(R.id.btnPickerAceptar);
								Button btnCancelar = (Button) vistaPicker.findViewById(R.id.btnPickerCancelar);
								lblPicker.setText(R.string.picker_cantidad_articulos);
								txtPicker.setFilters(new InputFilter[] { new NoDotInputFilter(ctx) });


								// The plus and minus buttons exist only in the light picker, and
								// they work on whole numbers. Empty text becomes "1" or "0", and
								// minus can go below zero, for example from "0" to "-1".
								if (prefs.getBoolean("modo_color", true)) {

									ImageButton btnMas = (ImageButton) vistaPicker.findViewById(R.id.btMas);
									ImageButton btnMenos = (ImageButton) vistaPicker.findViewById(R.id.btMenos);
									btnMas.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (!(txtPicker.getText().toString().replaceAll("\\D+", "").equals(""))) {
												String aux = txtPicker.getText().toString();
												int numero = Integer.valueOf(aux);
												numero++;
												txtPicker.setText("" + numero);
											} else {
												txtPicker.setText("1");
											}
										}
									});
									btnMenos.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (!(txtPicker.getText().toString().replaceAll("\\D+", "").equals(""))) {
												String aux = txtPicker.getText().toString();
												int numero = Integer.valueOf(aux);
												numero--;
												txtPicker.setText("" + numero);
											} else {
												txtPicker.setText("0");
											}
										}
									});

								}

								btnAceptar.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										if (!(txtPicker.getText().toString().equals(""))) {

											// Empty text does nothing and keeps the dialog open. A
											// value of 0 or below is refused only when
											// numerosNegativos is false, which is not its default.
											// A line that is now sent gets the no-change notice.
											float cantidad = UtilsGlop.stringToFloat(txtPicker.getText().toString());

											if(cantidad <= 0 && !prefs.getBoolean("numerosNegativos", true)){

												Toast.makeText(ctx, "Introduza una cantidad superior a 0.", Toast.LENGTH_LONG).show();

											}else if(ticket.getTickets_lin().get(position)
													.getIdLinTicket()>0){

												UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_cambio_unidades);

											}else{
												ticket.getTickets_lin().get(position).setUnidades(cantidad);
											}

											actualizaListView();
											alertDialog.dismiss();
										}
									}
								});
								btnCancelar.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
									}
								});

							}else{
								UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);
							}
							
						}else{
							UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_cambio_unidades);
						}
						
					}
					
					lineaResaltada = position;
					
					idArticuloSeleccionado = ticket.getTickets_lin().get(position).getIdArticulo();
					actualizaListView();
					
					return true;
				}
			});
			
			txtMenuListViewPrecioUnitario.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					lineaResaltada = position;
					
					idArticuloSeleccionado = ticket.getTickets_lin().get(position).getIdArticulo();
					actualizaListView();
					
				}
			});
			
			txtMenuListViewPrecioUnitario
				.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Changing the price needs a highlighted line, the price permission and a line
					// that does not add menu articles. The new price is parsed with
					// UtilsGlop.stringToFloat and the line is flagged with importeModificado.
					if (lineaResaltada == position) {
						if(UtilsApp.isPuedeModificarPrecio()) {

							if (!ticket.getTickets_lin().get(position).getSumaArtMenu()) {

								Context ctxPrecioUnitario = context;

								LayoutInflater liPrecioUnitario = (LayoutInflater) ctxPrecioUnitario.getSystemService(LAYOUT_INFLATER_SERVICE);

								View vistaPicker;
								if(prefs.getBoolean("modo_color", true)) {

									vistaPicker = liPrecioUnitario.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
								}else{

									vistaPicker = liPrecioUnitario.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(ctxPrecioUnitario);
								builder.setView(vistaPicker);
								final AlertDialog alertDialog = builder.create();
								alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
								alertDialog.getWindow().setGravity(Gravity.CENTER);
								alertDialog.show();
								TextView lblPicker = (TextView) vistaPicker.findViewById(R.id.lblPicker);
								final EditText txtPicker = (EditText) vistaPicker.findViewById(R.id.txtPicker);
								Button btnAceptar = (Button) vistaPicker.findViewById(R.id.btnPickerAceptar);
								Button btnCancelar = (Button) vistaPicker.findViewById(R.id.btnPickerCancelar);
								lblPicker.setText(R.string.picker_nuevo_precio_articulo);


								if (prefs.getBoolean("modo_color", true)) {

									ImageButton btnMas = (ImageButton) vistaPicker.findViewById(R.id.btMas);
									ImageButton btnMenos = (ImageButton) vistaPicker.findViewById(R.id.btMenos);
									btnMas.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Here plus and minus change the price by 1 as a
											// float, for example from 2.5 to 3.5. Empty text
											// becomes "1" or "0".
											if (!(txtPicker.getText().toString().replaceAll("\\D+", "").equals(""))) {
												String aux = txtPicker.getText().toString();
												float numero = UtilsGlop.stringToFloat(aux);
												numero++;
												txtPicker.setText("" + numero);
											} else {
												txtPicker.setText("1");
											}
										}
									});
									btnMenos.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (!(txtPicker.getText().toString().replaceAll("\\D+", "").equals(""))) {
												String aux = txtPicker.getText().toString();
												float numero = UtilsGlop.stringToFloat(aux);
												numero--;
												txtPicker.setText("" + numero);
											} else {
												txtPicker.setText("0");
											}
										}
									});

								}

								btnAceptar.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

										// Empty text keeps the dialog open.
										if (!(txtPicker.getText().toString().equals(""))) {
											ticket.getTickets_lin().get(position)
													.setImporteUd(UtilsGlop.stringToFloat(txtPicker.getText().toString()));
											ticket.getTickets_lin().get(position).setImporteModificado(1);
											// -2000: el importe de la línea (y el total) sale de unidades por el nuevo precio
											ticket.getTickets_lin().get(position).setImporteBase(-2000);
											actualizaListView();
											alertDialog.dismiss();
										}
									}
								});
								btnCancelar.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
									}
								});

							} else {
								UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);
							}
						}else{
							UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permisos_modificar_precio);
						}

					}

					lineaResaltada = position;
					idArticuloSeleccionado = ticket.getTickets_lin().get(position)
						.getIdArticulo();
					actualizaListView();

					return true;
				}

			});
			
				// A tap on the total cell only highlights the row.
				txtMenuListViewPrecioAcumulado
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								lineaResaltada = position;
								idArticuloSeleccionado = ticket.getTickets_lin().get(position).getIdArticulo();
								actualizaListView();

							}
						});


				// The row delete button takes two taps: the first highlights the row, and a second
				// tap on the highlighted row deletes it through eliminar.
				eliminar.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {


						if (lineaResaltada == position) {


							adaptadorListaArticulos.eliminar(lineaResaltada);

						}
						else {
							lineaResaltada = position;

							actualizaListView();

						}

					}
				});
			
			return item;

		}
		
		/**
		 * Redraws by running initialize again, which builds a new adapter, refreshes the header
		 * and total, and redraws every row.
		 */
		void actualizaListView(){
			initialize();
		}
		
		/**
		 * Deletes the line at position together with its extras. With a partial payment on the
		 * ticket, only a line with id -1 may go, and it is removed locally. Otherwise a sent line
		 * (id above 0) is cancelled through Imprimir_AnularLineaTask and removed when the reply is
		 * accepted, while any other line is removed at once.
		 */
		void eliminar(int position){
			
			Log.e(TAG, "btnMenuListViewDelete.setOnClickListener TIENE WIFI");
			wifiOK = true;
				
				if(ticket.getImportePagoParcial() > 0){

					if(ticket.getTickets_lin().get(position).getIdLinTicket() != -1){

						final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle("Se ha detectado un pago parcial.");
						builder.setMessage("Se ha detectado un pago parcial en este ticket, porfavor para realizar esta acción acuda al TPV");
						builder.setPositiveButton("Aceptar", null);
						builder.show();

					}else{

						// Extras are removed as the rows right after their parent. With 2 extras
						// the row at position is removed three times, taking the rows from
						// position to position+2. The highlight is cleared if it was the deleted
						// row, or moved down by one if it was below it.
						int extraEliminar = ticket.getTickets_lin().get(position).getArt_extras().size();
						ticket.getTickets_lin().remove(position);
						if(extraEliminar > 0)
						{
							for(int i = 1; i <= extraEliminar; i++){
								ticket.getTickets_lin().remove(position);
							}
						}

						if (position == lineaResaltada) {
							lineaResaltada = -1;

						} else if (lineaResaltada > position)
						{

							lineaResaltada--;

						}

						// With states on, a local removal carries on with the first remaining
						// checked line by calling eliminar again, so one call can delete every
						// checked unsent line in turn.
						if(activarEstados){

							for (int i = 0; i < ticket.getTickets_lin().size(); i++) {


								if (ticket.getTickets_lin().get(i).getIsChecked()) {

									Log.e(TAG, "2º FOR NO APARCADO i:" + i + " tamaño: " + ticket.getTickets_lin().size());

									adaptadorListaArticulos.eliminar(i);
									break;

								}

							}

						}

						actualizaListView();
					}

				}else{

					if(ticket.getTickets_lin().get(position).getIdLinTicket() > 0)
					{

						// A Wi-Fi level of nivelWIFI or less blocks the cancel with a red toast,
						// unless the app runs as demo.
						int wifi = UtilsNetwork.nivelDelWifiActual();
						if (wifi <= nivelWIFI && !UtilsApp.isVersionDemo()) {

							Log.e(TAG, "btnMenuListViewDelete.setOnClickListener NOOOOO TIENE WIFI");

							Toast toast = Toast.makeText(ctx, R.string.error_WIFI_borrado_articulo, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, -100);
							toast.getView().setBackgroundColor(Color.RED);
							toast.show();

							wifiOK = false;
						} else {

							String textoConexion = getResources().getString(R.string.progress_bar_intentando_conectar);
							progDialog_refreshScreenTask = ProgressDialog.show(ctx, "", textoConexion, true, false);

							progDialog_refreshScreenTask.getWindow().setGravity(Gravity.CENTER);

							// The position, units and order kind are stored in fields before the
							// task starts. The stored index is used again when the reply arrives,
							// so the rows above it must stay in place until then.
							imprimirLineaTask_position = position;

							imprimirLineaTask_unidades = ticket.getTickets_lin().get(position).getUnidades();

							imprimirLineaTask_procedencia = 2;

							new Imprimir_AnularLineaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ticket.getTickets_lin().get(position).getIdLinTicket());

						}

					}
					else
					{
						int extraEliminar = ticket.getTickets_lin().get(position).getArt_extras().size();
						ticket.getTickets_lin().remove(position);
						if(extraEliminar > 0)
						{
							for(int i = 1; i <= extraEliminar; i++){
								ticket.getTickets_lin().remove(position);
							}
						}

						if (position == lineaResaltada) {
							lineaResaltada = -1;

						} else if (lineaResaltada > position)
						{

							lineaResaltada--;

						}

						if(activarEstados){

							for (int i = 0; i < ticket.getTickets_lin().size(); i++) {


								if (ticket.getTickets_lin().get(i).getIsChecked()) {

									Log.e(TAG, "2º FOR NO APARCADO i:" + i + " tamaño: " + ticket.getTickets_lin().size());

									adaptadorListaArticulos.eliminar(i);
									break;

								}

							}

						}

						actualizaListView();
					}

				}
		}
		
		/**
		 * Turns the select-all switch off if it is on. Because that switch carries marcarTodos,
		 * turning it off also unchecks every line and redraws.
		 */
		public void desactivaCheckTodos(Switch checkBox){
			
			if(checkBox.isChecked()){
				
				checkBox.setChecked(false);
				
			}
			
		}

	}//end AdaptadorListaArticulos
	
	/**
	 * Sends the kitchen-group change for line lineaCambio with group grCocina. Both fields are
	 * copied when the task is started, so each task sends the values set just before it.
	 */
	private class OpcionesMesaTask extends AsyncTask<Mesa, Object, String> {
        private Mesa mesaOpciones;
        private int idLineaCambio, grupoCambio;

        @Override
        protected void onPreExecute() {
            idLineaCambio = ticket.getTickets_lin().get(lineaCambio).getIdLinTicket();
            grupoCambio = grCocina;
        }

        /**
         * Runs off the UI thread and sends the copied line id and group together with the table's
         * modification date and id.
         */
        @Override
        protected String doInBackground(Mesa... mesas) {
        	mesaOpciones = mesas[0];
			prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        	
            return UtilsConsultasGlop.ordenGlop_CambiarGrupoCocina(idLineaCambio, grupoCambio, mesaOpciones.getFechaModificacion(), mesaOpciones.getIdMesa());
        }

        /**
         * A null reply is ignored. An empty reply shows the connection error and closes the
         * service socket when the dialog is dismissed. "ko" shows the exit notice. [G_RESP=06]
         * shows the no-permission notice, sets aparcarPulsado so onPause will not park, and opens
         * a progress dialog once dismissed. Any other reply resets the attempt counter.
         */
        @Override
        protected void onPostExecute(String s) {
			final AlertDialog[] alerta = new AlertDialog[1];
			Log.d(TAG, "onPostExecute: " + UtilsApp.getUltimoLeido() + "Respuesta recibida de Glop: " + s);
            if(s!=null){
				if(s.equals("")){ // no tenemos datos, no hay conexión
					alerta[0] = UtilsGlop.createAlertDialog(ctx,R.string.error_conexion);
					alerta[0].setCancelable(false);

					alerta[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(UtilsApp.getSocketServicio().getSocketClient() != null){
								try {
									UtilsApp.getSocketServicio().getSocketClient().close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					alerta[0].getWindow().setGravity(Gravity.CENTER);
					alerta[0].show();

					Log.e(TAG,"OpcionesMesaTask: " + mesaOpciones.getMesaEstado().getTicketActual() + ". ERROR CONEXION.");
				}else if(s.equals("ko")){
					muestraDialogoSalirAplicacionKO();
				}else if(s.equals("[G_RESP=06]")){
					aparcarPulsado = true;
					alerta[0] = UtilsGlop.createAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
					alerta[0].setCancelable(false);

					alerta[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

							String textoConexion = getResources().getString(R.string.progress_bar_intentando_conectar);
							ProgressDialog.show(ctx, "", textoConexion, true, true);

						}
					});
					alerta[0].show();
					alerta[0].getWindow().setGravity(Gravity.CENTER);
				}else{
					contadorDeIntentos = 1;
				}
				
			}
        }
    }
	
	private class Imprimir_AnularLineaTask extends AsyncTask<Integer, Object, String> {
        Integer ticketLineId;

        @Override
        protected String doInBackground(Integer... idLineasTikect) {

			this.ticketLineId =  idLineasTikect[0];
            // The order kind is read from the field when the task runs; eliminar sets 2 before
            // starting it. Each case sends the ticket's modification date, or the table's when the
            // ticket has none.
            switch (imprimirLineaTask_procedencia){

				case 0:
					//Enviar línea

					if(ticket.getFechaModificacion() == null){

						// Kinds 0 and 1 send a print order, for one unit or for the stored units.
						return UtilsConsultasGlop.ordenGlop_ImprimirLinea(ticketLineId, (float) 1.0, mesa.getFechaModificacion(), ticket.getIdMesa());
					}else{
						return UtilsConsultasGlop.ordenGlop_ImprimirLinea(ticketLineId, (float) 1.0, ticket.getFechaModificacion(), ticket.getIdMesa());
					}

				case 1:
					//ImprimirLinea

					if(ticket.getFechaModificacion() == null){
						return UtilsConsultasGlop.ordenGlop_ImprimirLinea(ticketLineId, imprimirLineaTask_unidades, mesa.getFechaModificacion(), ticket.getIdMesa());
					}else{
						return UtilsConsultasGlop.ordenGlop_ImprimirLinea(ticketLineId, imprimirLineaTask_unidades, ticket.getFechaModificacion(), ticket.getIdMesa());
					}

				case 2:
					//AnularLínea

					if(ticket.getFechaModificacion() == null){
						// The cancel sends the id of the line now at the stored position, not
						// ticketLineId.
						return UtilsConsultasGlop.ordenGlop_AnularLinea(ticket.getTickets_lin().get(imprimirLineaTask_position).getIdLinTicket(), imprimirLineaTask_unidades, empleado.getIdEmpleado(), mesa.getFechaModificacion(), ticket.getIdMesa());
					}else{
						return UtilsConsultasGlop.ordenGlop_AnularLinea(ticket.getTickets_lin().get(imprimirLineaTask_position).getIdLinTicket(), imprimirLineaTask_unidades, empleado.getIdEmpleado(), ticket.getFechaModificacion(), ticket.getIdMesa());
					}

				default:
					return null;

			}

        }

        @Override
        protected void onPostExecute(String s) {
			final AlertDialog alerta;
			boolean respuestaAceptada = false;

            // The reply is handled only when a progress dialog was shown. The automatic
            // continuation at the end runs only after an accepted reply.
            if(progDialog_refreshScreenTask != null) {
				progDialog_refreshScreenTask.dismiss();

				// A null reply, which is also what an order kind with no case returns, shows the
				// connection error and finishes the screen when dismissed.
				if (s == null) {

					alerta = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion);
					alerta.setCancelable(false);

					alerta.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							finish();
						}
					});
					alerta.getWindow().setGravity(Gravity.CENTER);
					alerta.show();

					Log.e(TAG, "ImprimirLineaTask: " + ticketLineId + ". ERROR CONEXION.");

				} else if (s != null && !s.equals("")) {


					// A reply that contains ko anywhere shows the exit notice. [G_RESP=06] sets
					// noPermiso, which blocks the continuation at the end.
					if(s.contains("ko")){
						muestraDialogoSalirAplicacionKO();
					}else if(s.equals("[G_RESP=06]")){
						UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);

						Log.e("MenuActivity","Imprimir_AnularLineaTask: " + ". NO tiene permisos.");
						noPermiso = true;
					}else{
						contadorDeIntentos = 1;


						respuestaAceptada = true;
						Toast toast = Toast.makeText(ctx, R.string.orden_modificacion_enviada, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						if (!prefs.getBoolean("modo_color", true))
							toast.getView().setBackgroundColor(Color.RED);
						toast.show();


						// On an accepted cancel, the row at the stored position and its extras are
						// removed as in eliminar, the highlight is adjusted and the list is
						// redrawn.
						switch (imprimirLineaTask_procedencia){
							case 2:

								int extraEliminar = ticket.getTickets_lin().get(imprimirLineaTask_position).getArt_extras().size();
								ticket.getTickets_lin().remove(imprimirLineaTask_position);
								if (extraEliminar > 0) {
									for (int i = 1; i <= extraEliminar; i++) {
										ticket.getTickets_lin().remove(imprimirLineaTask_position);
									}
								}


								if (imprimirLineaTask_position == lineaResaltada) {
									lineaResaltada = -1;
								} else if (lineaResaltada > imprimirLineaTask_position) {
									lineaResaltada--;
								}
								adaptadorListaArticulos.actualizaListView();
								break;
						}

					}
				} else {
					// An empty reply retries with the same line id while the counter is below
					// limiteDeIntentos. The counter goes 1, 2, 3, so three sends are made in all
					// before the error dialog finishes the screen.
					if(contadorDeIntentos < limiteDeIntentos) {
						contadorDeIntentos++;
						Log.e(TAG, "ImprimirLineaTask: " + ticketLineId + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);

						String textoConexion = getResources().getString(R.string.progress_bar_intentando_conectar);
						progDialog_refreshScreenTask = ProgressDialog.show(ctx, "", textoConexion, true, false);

						progDialog_refreshScreenTask.getWindow().setGravity(Gravity.CENTER);
						new Imprimir_AnularLineaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ticketLineId);
					}else {

						alerta = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion);
						alerta.setCancelable(false);
						alerta.getWindow().setGravity(Gravity.CENTER);

						alerta.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								finish();
							}
						});

						alerta.show();

						Log.e(TAG, "ImprimirLineaTask: " + ticketLineId + ". ERROR CONEXION.");

					}
				}

			}

			// Continues deleting with the next checked line after an accepted reply. Once a permission refusal sets
			// noPermiso it stays set for the life of the activity, and this chain no longer runs.
			if(noPermiso == false && respuestaAceptada) {

				// continúa con la siguiente línea marcada
				for (int i = 0; i < ticket.getTickets_lin().size(); i++) {

					if (ticket.getTickets_lin().get(i).getIsChecked()) {

						Log.e("2º FOR i:", i + " tamaño: " + ticket.getTickets_lin().size());
						// This uses the same index step-back as the footer delete loop, so unsent
						// checked lines are removed in this pass and the next sent one starts a
						// new task.
						int tamAntes = ticket.getTickets_lin().size();

						adaptadorListaArticulos.eliminar(i);

						if(!prefs.getString("estados", "").equals("Activar") && ticket.getTickets_lin().size() < tamAntes){
							i--;
							continue;
						}
						break;

					}

				}

			}

        }

    }

    /**
     * Rows of the kitchen group dialog, one per group description. A tap on the text moves the
     * checked lines to that group, while the optional checkbox only remembers the group.
     */
    class AdaptadorGruposCocina extends ArrayAdapter {

	    Activity context;
	    ArrayList<String> gruposCocina;
	    boolean[] seleccionados;

	    public AdaptadorGruposCocina(Activity context, ArrayList<String> gruposCocina){

            super(context, R.layout.item_generico_articulo_checkbox, gruposCocina);
            // densidad() runs first so that the densidad field is set before any row picks its
            // text size.
            densidad();
            this.context = context;
            this.gruposCocina = gruposCocina;

            this.seleccionados = new boolean[gruposCocina.size()];

            for(int x = 0; x < this.gruposCocina.size(); x++){
                seleccionados[x] = false;
            }

            Log.d(TAG, "AdaptadorGruposCocina: Adaptador grupos cocina creado");

        }

        public View getView(final int posicion, View vistaReciclada, ViewGroup vg){

            View item = null;
            LayoutInflater inflater = context.getLayoutInflater();
            item = inflater.inflate(R.layout.item_generico_articulo_checkbox, null);

            if(item != null) {
                prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
                String auto = prefs.getString("mantenerGrupoCocina", "");
                CheckBox box = (CheckBox) item.findViewById(R.id.checkBoxItem);
                // The checkbox shows only when mantenerGrupoCocina is "Activar". Ticking it stores
                // the group id under grupococina and closes the dialog without changing any line.
                if (auto.equals("Activar")) {

                    box.setVisibility(View.VISIBLE);

                }else{
                    box.setVisibility(View.GONE);
                }

                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        grCocina = XMLgruposCocina.getGrupoCocinaByDescripcion(gruposCocina.get(posicion)).getIdGrupoCocina();
                        prefs.edit().putString("grupococina", String.valueOf(grCocina)).apply();
                        dialogGruposCocina.dismiss();

                    }
                });

                TextView txt = (TextView) item.findViewById(R.id.tvTitulo);


                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                float tamaño = metrics.widthPixels;

                txt.setTextColor(getResources().getColor(R.color.black));
                txt.setText(gruposCocina.get(posicion));
                // The text size depends on densidad and on whether the screen is wider than 1300
                // pixels. For example, densidad 2 gives 20 on a 1080-pixel screen and 30 on a
                // 1440-pixel one. Values with no case, such as 0, give 18, and cases 5 and 6 keep
                // the layout's size.
                switch (densidad) {


                    case 1:

                        Log.d(TAG, "AdaptadorGruposCocina: getView: Densidad 1 | Tamaño " + tamaño);
                        if (tamaño > 1300) {
                            txt.setTextSize(25);
                        } else {
                            txt.setTextSize(18);
                        }

                        break;
                    case 2:

                        Log.d(TAG, "AdaptadorGruposCocina: getView: Densidad 2 | Tamaño " + tamaño);
                        if (tamaño > 1300) {
                            txt.setTextSize(30);
                        } else {
                            txt.setTextSize(20);
                        }

                        break;
                    case 3:

                        Log.d(TAG, "AdaptadorGruposCocina: getView: Densidad 3 | Tamaño " + tamaño);
                        if (tamaño > 1300) {

                            txt.setTextSize(20);

                        } else {
                            txt.setTextSize(20);
                        }

                        break;

                    case 4:

                        Log.d(TAG, "AdaptadorGruposCocina: getView: Densidad 4 | Tamaño " + tamaño);

                        if (tamaño > 1300) {

                            txt.setTextSize(30);

                        } else {
                            txt.setTextSize(20);
                        }

                        break;
                    case 5:

                        Log.d(TAG, "AdaptadorGruposCocina: getView: Densidad 5 | Tamaño " + tamaño);

                        break;
                    case 6:

                        Log.d(TAG, "AdaptadorGruposCocina: getView: Densidad 6 | Tamaño " + tamaño);

                        break;

                    default:

                        txt.setTextSize(18);
                        Log.d(TAG, "getView: Dentro de default");

                        break;


                }

                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The test is on the number of lines, not on checks. With lines but none
                        // checked, the dialog just closes; with no lines, a toast says nothing is
                        // selected. Any exception inside is only logged and leaves the dialog
                        // open.
                        if(ticket.getTickets_lin().size() > 0){

                            try {

                                // Clears the kept group, then, for each checked line, sets the
                                // group locally and launches one OpcionesMesaTask. lineaCambio and
                                // grCocina are overwritten for each line, and each task copies them
                                // when it is started.
                                prefs.edit().putString("grupococina", "").apply();
                                for (int i = 0; i < ticket.getTickets_lin().size(); i++) {

                                    if (ticket.getTickets_lin().get(i).getIsChecked()) {

                                        System.out.println("DEBERIA SALIR 3 VECES");
                                        ticket.getTickets_lin().get(i).setIdGrupoCocina(XMLgruposCocina.getGrupoCocinaByDescripcion(gruposCocina.get(posicion)).getIdGrupoCocina());
                                        grCocina = XMLgruposCocina.getGrupoCocinaByDescripcion(gruposCocina.get(posicion)).getIdGrupoCocina();
                                        opcionesMesaTask_procedencia = 5;
                                        lineaCambio = i;
                                        Log.d(TAG, "AdaptadorGruposCocina: onClick: Enviando OpcionesMesaTask: opcionesMesaTask_procedencia = 5");
                                        new OpcionesMesaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mesa);

                                        // A toast is shown for each changed line, so three checked
                                        // lines give three toasts.
                                        Toast toast = Toast.makeText(ctx, R.string.quickaction_linea_cambiada_grupo_cocina, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        if(!prefs.getBoolean("modo_color", true)) {
                                            toast.getView().setBackgroundColor(Color.RED);
                                        }
                                        toast.show();

									}

								}
								dialogGruposCocina.dismiss();

                            }catch (Exception e){
                                Log.d(TAG, "onClick: Error al asignar el grupo de cocina: " + e.getMessage());
                            }

                        }else{
                            Toast toast = Toast.makeText(ctx, "No hay ningúna línea seleccionada", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            if(!prefs.getBoolean("modo_color", true)) {
                                toast.getView().setBackgroundColor(Color.RED);
                            }
                            toast.show();

                        }

					}
				});


            }else{
                Log.d(TAG, "getView: item es null");
            }

            return(item);
        }


    }

}

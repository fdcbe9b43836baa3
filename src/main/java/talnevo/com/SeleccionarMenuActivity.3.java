package talnevo.com;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosExtra;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Screen for composing a menu line: the articles chosen for each course, their extra articles and
 * free-text kitchen comments. Changes go straight into ticket_lin and the list adapter is
 * refreshed after each one.
 */
@SuppressWarnings("unchecked")
public class SeleccionarMenuActivity extends ExpandableListActivity {

	private ListView listViewMenuListaArticulos;
	private AdaptadorListaArticulos adaptadorListaArticulos;
	private int indexListaArticulos;
	private int topListaArticulos;
	private View vieListaArticulos;
	private Empleado empleado;
	boolean articuloResaltado = false;
	int lineaResaltada;
	private int formato;
	private float precioArtMenu;
	private float numeroDeMenus;
	private SharedPreferences prefs;
	private ArticuloTPV articuloAux;
	private TB_Ticket_Lin ticket_lin;
	int i;
	private final Context ctx = this;
	private int opcXML;

	/**
	 * Shows a multi-choice dialog of the extras for articuloAux and keeps the ticket line and menu
	 * lines in step with each tick.
	 */
	public void ArticulosExtra(final TB_Ticket_Lin_Menu menuSeleccionado){
		final ArrayList<TB_Ticket_Lin_Art_Extra> artExtra;
		artExtra = getArticulosExtraByIdArticulo(articuloAux.getIdArticuloTPV());

		// A null list means the lookup failed, which is logged as a connection error. An empty
		// list means the article has no extras, which the user is told.
		if (artExtra == null){
			Log.e("MenuActivity", "Petición de art_format.xml vía SOCKET: . ERROR CONEXION.");
			return;
		}

		if (artExtra.isEmpty()){
			Toast toast = Toast.makeText(SeleccionarMenuActivity.this, R.string.aviso_articulo_sin_articulos_extra, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			// The red background is used only when modo_color is off. The preference defaults to
			// on.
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

		// Initial ticks come from menuSeleccionado. Each tick or untick changes ticket_lin at
		// once, so Accept is not needed for the changes to apply.
		builder.setMultiChoiceItems(items, (menuSeleccionado.getArtExtraCheckedItems(artExtra)), new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked){
				if(isChecked){
					TB_Ticket_Lin_Art_Extra articuloExtraSeleccionado = XMLarticulosExtra.getArticuloExtraByNombre(artExtra,items[which].toString());
					articuloExtraSeleccionado.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
					// The extra goes to the head of ticket_lin's own extras, while its menu line
					// goes right after the highlighted line.
					ticket_lin.add(0, articuloExtraSeleccionado);
					Log.d("SELECCIONAR_MENU", "onClick: Añadida linea a lista");

					// -1 means the line has no id yet. It is generated once, so later extras on
					// the same line reuse it.
					if(ticket_lin.getIdLinTicket() == -1){
						ticket_lin.setIdLinTicket(UtilsGlop.generarNumeroAleatorio());
					}
					// Any change to the extras, added or removed, sets the kitchen print flag back
					// to "0".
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

					ticket_lin.add(lineaResaltada+1, articuloMenuExtra);
					Log.d("SELECCIONAR_MENU", "onClick: Añadida a linea" + articuloMenuExtra.getDescripcion());
					articuloResaltado = false;

				} else {
					// Unticking removes by display name, the same key used to find the extra when
					// it is ticked.
					ticket_lin.removeArticuloExtra(items[which].toString());
					ticket_lin.setImpresionCocina("0");
				}

				adaptadorListaArticulos.actualizaListViewListaArticulos();
				adaptadorListaArticulos.resaltaPrimeraLinea();
			}
		});
		builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Lines with this article id are removed before reubicacion runs, and only then is
				// the extras list stored on the line.
				ticket_lin.removeByIdArticulo(articuloAux.getIdArticuloTPV());
				reubicacion(menuSeleccionado);
				ticket_lin.setArt_extras(artExtra);

				dialog.cancel();
				listViewMenuListaArticulos=(ListView)findViewById(R.id.listViewMenuListaArticulos);
				listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);	
				adaptadorListaArticulos.actualizaListViewListaArticulos();
				adaptadorListaArticulos.resaltaPrimeraLinea();
				// Scroll position is saved as first visible index plus the top offset of the first
				// child. The offset is 0 when the list has no children.
				indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
				vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
				topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop(); 
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void comentariosCocina(){
		// opcXML is set before the task starts. The task runs on the shared thread pool, off the
		// UI thread.
		opcXML = 1;
		new pideXML().executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Dialog for a free-text comment stored in the first free comment slot of menuSeleccionado.
	 */
	public void muestraDialogAnyadirArticulosExtra(final ArrayList<TB_Ticket_Lin_Art_Extra> articulosExtra, final TB_Ticket_Lin_Menu menuSeleccionado){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View promptsView;
		// modo_color on, the default, selects the light layout.
		if(prefs.getBoolean("modo_color", true)){
			promptsView = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			promptsView = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		final AlertDialog alertDialog = alertDialogBuilder.create();
		// Keeps the keyboard up so text can be typed straight away.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		alertDialog.show();

		final EditText txtPicker = (EditText) promptsView.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) promptsView.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) promptsView.findViewById(R.id.btnPickerCancelar);

		final boolean[] chequeados = ticket_lin.getArtExtraCheckedItems(articulosExtra);
		// Same rule as the comments dialog: the checked array needs a slot at index
		// articulosExtra.size().
		if(chequeados[articulosExtra.size()]){
			final ArrayList<TB_Ticket_Lin_Art_Extra> comentariosMarcados = new ArrayList<>();
			for (final TB_Ticket_Lin_Art_Extra comentario : ticket_lin.getArt_extras()) {
				txtPicker.setSelection(txtPicker.getText().length());
			}

		}
		// Snapshot of the field as shown. Accept compares against it and writes nothing if the
		// text is unchanged.
		final String comentInicio = txtPicker.getText().toString();
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!comentInicio.equals(txtPicker.getText().toString())){
					menuSeleccionado.removeComentario(getResources().getString(R.string.personalizado), menuSeleccionado);
					TB_Ticket_Lin_Comentario nuevoComentario = new TB_Ticket_Lin_Comentario();
					nuevoComentario.setComentario(txtPicker.getText().toString());
					nuevoComentario.setInstalacionOrigen(UtilsNetwork.getMacAddress(SeleccionarMenuActivity.this));
					// The first empty slot of the ten receives the comment. If none is empty,
					// nothing is stored.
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

	/**
	 * Dialog for a custom kitchen comment on the highlighted menu article, prefilled with the
	 * existing one when the checked array flags it.
	 */
	public void muestraDialogComentariosCocina(final ArrayList<TB_Ticket_Lin_Comentario> comentariosCocina){//Comentario personalizado
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View promptsView;
		// modo_color on, the default, selects the light layout.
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
		// getComentariosCheckedItems must return one slot more than comentariosCocina has entries,
		// or this read throws. The slot at index size() decides whether the field is prefilled
		// with the current custom comment.
		if(chequeados[comentariosCocina.size()]){
			final ArrayList<TB_Ticket_Lin_Comentario> comentariosMarcados = new ArrayList<TB_Ticket_Lin_Comentario>();
			for (final TB_Ticket_Lin_Comentario comentario : ticket_lin.getComentarios()) {
				if(comentario.getNombreGrupoComentario().equals(getResources().getString(R.string.personalizado))){
					txtPicker.setText(comentario.getComentario());
				}
			}
			txtPicker.setSelection(txtPicker.getText().length());
		}
		// Snapshot taken after any prefill. Accept only writes when the text differs from it, so
		// accepting unchanged text leaves the comment slots untouched.
		final String comentInicio = txtPicker.getText().toString();
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!comentInicio.equals(txtPicker.getText().toString())){
					// The old custom comment is removed before the new one is stored, so editing
					// replaces it instead of taking a second slot. lineaResaltada must be a valid
					// index into getArticulosMenu().
					ticket_lin.getArticulosMenu().get(lineaResaltada).removeComentario(getResources().getString(R.string.personalizado),ticket_lin.getArticulosMenu().get(lineaResaltada));

					TB_Ticket_Lin_Comentario nuevoComentario = new TB_Ticket_Lin_Comentario();
					// The group name is what lets the prefill above and removeComentario find this
					// comment again on the next edit.
					nuevoComentario.setNombreGrupoComentario(getResources().getString(R.string.personalizado));
					nuevoComentario.setComentario(txtPicker.getText().toString());
					nuevoComentario.setInstalacionOrigen(UtilsNetwork.getMacAddress(SeleccionarMenuActivity.this));
					// An empty string marks a free slot. Slots fill in order 1 to 10; with all ten
					// taken, the new text is dropped without notice.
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

	@Override
	public void onBackPressed() {
		// When menu articles add to the price, back only leaves if sumaPrecioLinea() returns true.
		// Otherwise it always leaves.
		if (ticket_lin.getSumaArtMenu() ){
			if(sumaPrecioLinea()){
				continueAndReturnToMenuActivity(true);
			}
		}else{
			continueAndReturnToMenuActivity(true);
		}
	}

}

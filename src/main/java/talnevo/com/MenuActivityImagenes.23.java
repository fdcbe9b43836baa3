package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Activity that edits the lines of one ticket. lineaResaltada is the index in
 * ticket.getTickets_lin() that the price, description and quantity dialogs act on, so it must be a
 * valid index whenever one of them is opened.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

	private TB_Ticket ticket;
	/**
	 * Saved scroll position: index of the first visible row and its pixel offset.
	 * actualizaListViewListaArticulos restores it after setAdapter resets the list to the top.
	 */
	private int indexListaArticulos, topListaArticulos;
	private View vieListaArticulos;
	private AdaptadorListaArticulos adaptadorListaArticulos;
	private ListView listViewMenuListaArticulos;
	private final Context ctx = this;

	int lineaResaltada;
	int idArticuloResaltado;
	boolean articuloResaltado = false;
	boolean dismiss;

	private int  i;
	private SharedPreferences prefs;



	public class AdaptadorListaArticulos extends ArrayAdapter {

		Activity context;



		void actualizaListViewListaArticulos(){

			Log.d("MENU_ACTIVITY_IMAGENES","actualizaListViewListaArticulos: Actualizada lista artículos");
			listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos); 
			listViewMenuListaArticulos.setSelectionFromTop(indexListaArticulos, topListaArticulos);
		}



		/**
		 * Needs at least one ticket line; on an empty list get(0) throws.
		 */
		void resaltaPrimeraLinea(){

			lineaResaltada = 0; 
			articuloResaltado = true; 
			idArticuloResaltado = ticket.getTickets_lin().get(0).getIdArticulo();
		}


		/**
		 * Needs at least one ticket line; on an empty list the index is -1 and get throws.
		 */
		void resaltaUltimaLinea(){

			lineaResaltada = ticket.getTickets_lin().size() - 1; 
			articuloResaltado = true; 
			idArticuloResaltado = ticket.getTickets_lin().get(lineaResaltada).getIdArticulo();
			listViewMenuListaArticulos.setSelection(ticket.getTickets_lin().size());
		}



		/**
		 * Lines flagged by getSumaArtMenu cannot be repriced here. Only a warning is shown for
		 * them.
		 */
		public void preguntaPrecio() {

			if (!ticket.getTickets_lin().get(lineaResaltada).getSumaArtMenu()){

				Context context = ctx;
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view;
				// "modo_color" defaults to true and picks the light layout. Only that branch wires
				// the btMas/btMenos step buttons.
				if(prefs.getBoolean("modo_color", true)){
				view = li.inflate(R.layout.picker_mesa_claro, 
						(ViewGroup) findViewById(R.id.picker_mesa));
				}else{
					view = li.inflate(R.layout.picker_mesa, 
							(ViewGroup) findViewById(R.id.picker_mesa));
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setView(view);
				AlertDialog alertDialog = builder.create();
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				alertDialog.getWindow().setGravity(Gravity.CENTER);
				alertDialog.show();

				TextView lblPicker;
				final EditText txtPicker;
				Button btnAceptar, btnCancelar;
				final AlertDialog finalAlerta = alertDialog;

				lblPicker = (TextView) view.findViewById(R.id.lblPicker);
				txtPicker = (EditText) view.findViewById(R.id.txtPicker);
				txtPicker.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
				btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);



				lblPicker.setText(R.string.picker_nuevo_precio_articulo);
				Log.e("MenuActivity.precio","onlongclick "+txtPicker.getText().toString());


				if(prefs.getBoolean("modo_color", true)){

					ImageButton btMas = (ImageButton) view.findViewById(R.id.btMas);
					ImageButton btMenos = (ImageButton) view.findViewById(R.id.btMenos);
					btMas.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stripping non-digits checks that the text holds at least one digit.
							// "-" or "." leave "", so the field resets to "1.0" instead of
							// parsing.
							if (!(txtPicker.getText().toString().replaceAll("\\D+","").equals("")) ){
								// Steps by whole units, keeping any fraction: "2.5" becomes "3.5".
								double precio = Double.valueOf(txtPicker.getText().toString()) + 1;
								txtPicker.setText(precio+"");
							} else {
								txtPicker.setText("1.0");
							}
						}
					});
					btMenos.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!(txtPicker.getText().toString().replaceAll("\\D+","").equals("")) ){
								double precio = Double.valueOf(txtPicker.getText().toString()) - 1;
								txtPicker.setText(precio + "");
							} else {
								txtPicker.setText("0.0");
							}
						}
					});

				}


				btnAceptar.setOnClickListener(new View.OnClickListener() {  
					@Override  
					public void onClick(View v) {
						// With no digit in the text Aceptar does nothing, and the dialog stays
						// open.
						if (!(txtPicker.getText().toString().replaceAll("\\D+","").equals("")) ){
							float precio = Float.parseFloat(txtPicker.getText().toString());
							final float precioFinal = precio;

							// If the ticket has a partial payment, lowering the price below
							// getImporteAnterior is refused. The price stays unchanged and the
							// picker stays open.
							if (precioFinal < ticket.getTickets_lin().get(lineaResaltada).getImporteAnterior() && ticket.getImportePagoParcial() > 0){


								AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
								builder.setTitle("Se ha detectado un pago parcial.");
								builder.setMessage("Se ha detectado un pago parcial en este ticket, porfavor para realizar esta acción acuda al TPV");
								builder.setPositiveButton("Aceptar",null);  
								builder.show();  

								//EXISTENCIA DE PAGOS PARCIALES



							}else{

								// "numerosNegativos" defaults to true, which lets any parsed value
								// through. When it is off, a negative price only shows a toast and
								// the dialog stays open.
								if(prefs.getBoolean("numerosNegativos", true)){ // Si esta activado :x
									ticket.getTickets_lin().get(lineaResaltada).setImporteUd(precio);

									// Marks the line's unit price as set by hand.
									ticket.getTickets_lin().get(lineaResaltada).setImporteModificado(1);
									// Capture the scroll position before refreshing. getChildAt(0)
									// is null when no rows are laid out, so top falls back to 0.
									indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
									vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
									topListaArticulos = (vieListaArticulos == null) ? 0: vieListaArticulos.getTop();


									adaptadorListaArticulos.actualizaListViewListaArticulos();	

									refreshViewMenuActionBar();
									finalAlerta.dismiss();
								}else if(!prefs.getBoolean("numerosNegativos", true)){ // NO esta activado :C
									if(precio < 0){
										Toast.makeText(AdaptadorListaArticulos.this.context,  "Introduzca un precio igual o superior a 0", Toast.LENGTH_LONG).show();
									}else{
										ticket.getTickets_lin().get(lineaResaltada).setImporteUd(precio);

										ticket.getTickets_lin().get(lineaResaltada).setImporteModificado(1);

										indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
										vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
										topListaArticulos = (vieListaArticulos == null) ? 0: vieListaArticulos.getTop();


										adaptadorListaArticulos.actualizaListViewListaArticulos();	

										refreshViewMenuActionBar();
										finalAlerta.dismiss();
									}
								}
							}



						}
					}  
				});  

				btnCancelar.setOnClickListener(new View.OnClickListener() {  
					@Override  
					public void onClick(View v) {  
						finalAlerta.dismiss();
					}
				});

			}else{

				//Mostramos un aviso indicando que no podemos sumar articulos del menu
				UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);

			}
		}






		/**
		 * Sets a free-text description on the highlighted line. An empty field is stored as an
		 * empty description.
		 */
		public void preguntaDescripción() {


			LayoutInflater li;
			View view;
			li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(prefs.getBoolean("modo_color", true)){
			view = li.inflate(R.layout.picker_comentario_nuevo_claro,
					(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
			}else{
				view = li.inflate(R.layout.picker_comentario_nuevo,
						(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
			builder.setView(view);
			AlertDialog alertDialog = builder.create();
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			alertDialog.show();

			TextView lblPicker;
			final EditText txt;
			Button btnAceptar, btnCancelar;
			final AlertDialog alerta = alertDialog;

			lblPicker = (TextView) view.findViewById(R.id.lblPicker);
			lblPicker.setText(getResources().getString(R.string.picker_descripcion_libre));
			txt = (EditText) view.findViewById(R.id.txtPicker);
			btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
			btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);


			btnAceptar.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {
					String description = txt.getText().toString();
					ticket.getTickets_lin().get(lineaResaltada).setDescripcion(description);
					Log.d("MENU_ACTIVITY_IMAGENES","btnPickerAceptar.onClick: Actualizando datos");

					adaptadorListaArticulos.notifyDataSetChanged();
					adaptadorListaArticulos.actualizaListViewListaArticulos();
					// Moves the highlight to the last line, whichever line was edited.
					adaptadorListaArticulos.resaltaUltimaLinea();
					alerta.dismiss();
				}  
			});

			btnCancelar.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					alerta.dismiss();
				}
			});

		}


		/**
		 * Asks for a new unit count for the highlighted line. It inflates and builds the dialog
		 * from the adapter's own context field, not ctx.
		 */
		public void preguntaCantidad() {
			Context context = this.context;
			LayoutInflater li = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final View view;
			if(prefs.getBoolean("modo_color", true)){
			view = li.inflate(R.layout.picker_mesa_claro, 
					(ViewGroup) findViewById(R.id.picker_mesa));
			}else{
				view = li.inflate(R.layout.picker_mesa,
						(ViewGroup) findViewById(R.id.picker_mesa));
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			AlertDialog alertDialog = builder.create();
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			alertDialog.show();

			TextView lblPicker;
			final EditText txtPicker;
			Button btnAceptar, btnCancelar;
			final AlertDialog finalAlerta = alertDialog;

			lblPicker = (TextView) view.findViewById(R.id.lblPicker);
			txtPicker = (EditText) view.findViewById(R.id.txtPicker);
			txtPicker.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
			btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);


			lblPicker.setText(R.string.picker_cantidad_articulos);


			btnAceptar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accepts text whose digits are present and are not just "0". "0" and "-0" are
					// rejected, while "0.5" (digits "05") and "0.0" (digits "00") pass.
					if(!(txtPicker.getText().toString().replaceAll("\\D+","").equals(""))  
							&&  !(txtPicker.getText().toString().replaceAll("\\D+","").equals("0")) && !(txtPicker.getText().toString().replaceAll("\\D+","").equals(""))){

								float precio = UtilsGlop.stringToFloat(txtPicker.getText().toString());

							// Lines that are not menus always take the new count. Menu lines take
							// it only when it is higher than the current units, or when
							// "permitirbajarmanu" (default false) allows lowering. Otherwise a
							// toast is shown.
							if(!ticket.getTickets_lin().get(lineaResaltada).isEsMenu()){

								if (!ticket.getTickets_lin().get(lineaResaltada).getSumaArtMenu()){
									// Going below the original units on a line that already has a
									// ticket-line id needs "permitirDisminuirAparcada" (default
									// true). Otherwise an alert replaces the change.
									if(precio < ticket.getTickets_lin().get(lineaResaltada).getUnidadesOriginales() && ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() > 0){
										if(prefs.getBoolean("permitirDisminuirAparcada", true)){
											ticket.getTickets_lin().get(lineaResaltada).setUnidades(precio);
										}else{
											UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
										}
									}else{
										ticket.getTickets_lin().get(lineaResaltada).setUnidades(precio);
									}
								}else{
									//Mostramos un aviso indicando que no podemos sumar articulos del menu
									UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);
								}
								indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
								vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
								topListaArticulos = (vieListaArticulos == null) ? 0: vieListaArticulos.getTop();


								// Only this branch flags the units as modified and recalculates
								// prices in the details.
								ticket.getTickets_lin().get(lineaResaltada).setUnidadesModificadas(true);
								recalculaPrecioEnDetalles();
								actualizaListViewListaArticulos();	
								refreshViewMenuActionBar();
								finalAlerta.dismiss();
							}	
							else if (precio > ticket.getTickets_lin().get(lineaResaltada).getUnidades() && ticket.getTickets_lin().get(lineaResaltada).isEsMenu()){

								if (!ticket.getTickets_lin().get(lineaResaltada).getSumaArtMenu()){
									if(precio < ticket.getTickets_lin().get(lineaResaltada).getUnidadesOriginales() && ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() > 0){
										if(prefs.getBoolean("permitirDisminuirAparcada", true)){
											ticket.getTickets_lin().get(lineaResaltada).setUnidades(precio);
										}else{
											UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
										}
									}else{
										ticket.getTickets_lin().get(lineaResaltada).setUnidades(precio);
									}
								}else{
									//Mostramos un aviso indicando que no podemos sumar articulos del menu
									UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);

								}
								indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
								vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
								topListaArticulos = (vieListaArticulos == null) ? 0: vieListaArticulos.getTop();

								actualizaListViewListaArticulos();	
								refreshViewMenuActionBar();
								finalAlerta.dismiss();
							}else if(prefs.getBoolean("permitirbajarmanu", false)){
								if (!ticket.getTickets_lin().get(lineaResaltada).getSumaArtMenu()){
									if(precio < ticket.getTickets_lin().get(lineaResaltada).getUnidadesOriginales() && ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() > 0){
										if(prefs.getBoolean("permitirDisminuirAparcada", true)){
											ticket.getTickets_lin().get(lineaResaltada).setUnidades(precio);
										}else{
											UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
										}
									}else{
										ticket.getTickets_lin().get(lineaResaltada).setUnidades(precio);
									}
								}else{
									//Mostramos un aviso indicando que no podemos sumar articulos del menu
									UtilsGlop.showAlertDialog(ctx, R.string.aviso_sumar_articulos_menu);

								}
								indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
								vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
								topListaArticulos = (vieListaArticulos == null) ? 0: vieListaArticulos.getTop();

								actualizaListViewListaArticulos();	
								refreshViewMenuActionBar();
								finalAlerta.dismiss();

							}
							else{
								Toast toast = Toast.makeText(ctx,"No se pueden seleccionar unidades inferiores a las seleccionadas", Toast.LENGTH_LONG);

								// Only the dark mode colours the toast background red.
								if(prefs.getBoolean("modo_color", true)){

								}else{
									View toastView = toast.getView();
									toastView.setBackgroundColor(android.graphics.Color.RED);
								}
							   // Centred horizontally, 100 px above the vertical centre.
							   toast.setGravity(Gravity.CENTER, 0, -100);

								toast.show();
							}
					}
				}  
			});
			btnCancelar.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					finalAlerta.dismiss();
				}
			});

		}

	}



	class pideXML extends AsyncTask <Object, Object, Object> {

		String formatoEspecial;
		ArrayList<ArticuloTPV> artPrueba;
		ArrayList<TB_Ticket_Lin_Comentario> coments;
		ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;



	}






}

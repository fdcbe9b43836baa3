package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONbusiness;

import telnedex.gd2017.R;

public class ConfiguracionActivity extends Activity {

	private SharedPreferences prefs;
	private final Context ctx;

	/**
	 * Shows the tips switch only when JSONbusiness.readHayPropina reports tips are available;
	 * otherwise it shows a toast instead. Expects prefs to be non-null on entry, since
	 * prefs.edit() is called before prefs is reassigned.
	 */
	private void muestraDialogPropinas() {
		 
		if (JSONbusiness.readHayPropina(this)) {
			CharSequence[] items = {"Activar propinas"};
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle("Activar propinas");
			 
			 prefs.edit();
			 prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
			 // The default is false, so tips count as off until the "propinasActivas" key has been
			 // saved once.
			 Boolean valorInicial = prefs.getBoolean("propinasActivas", false);
			 // This is a one-element array, so the final local can still be updated from the
			 // listener and read later in the Aceptar handler.
			 final boolean[] checked = {valorInicial};
			 builder.setMultiChoiceItems(items, checked, 
			            new DialogInterface.OnMultiChoiceClickListener() {
			        public void onClick(DialogInterface dialog, int indexSelected, 
			                boolean isChecked) {
			            checked[indexSelected] = isChecked;
			        }
			 });
			 // Nothing is saved here. This handler only opens a second confirmation dialog built
			 // from the comment picker layout, and the value is written only from that dialog's
			 // Aceptar button.
			 builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int indexSelected) {
			        	
			    		LayoutInflater inflater = (LayoutInflater)ConfiguracionActivity.this.ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			        	View picker;
			        	// A missing "modo_color" key counts as true and selects the light
			        	// ("claro") layout.
			        	if (prefs.getBoolean("modo_color", true))
			        		picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
			        	else
			        		picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
			        	
			            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
			            builder.setView(picker);
			            final AlertDialog alertDialog = builder.create();
			            alertDialog.show();
			            
			            TextView labelPicker = (TextView) picker.findViewById(R.id.lblPicker);
			            final EditText text = (EditText) picker.findViewById(R.id.txtPicker);
			            Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
			            Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);
			            
		            	// The outcome depends on the original and chosen values. Off then on shows
		            	// aviso_confirmar_cambio. On and left on closes the confirmation at once,
		            	// with nothing saved. Any unchecked result shows aviso_cancelar_cambio,
		            	// even when the option was already off, so confirming then writes false
		            	// again.
		            	if (checked[0])
		            		if (!valorInicial)
		            			labelPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
		            		else
		            			alertDialog.dismiss();
		            	else
		            		labelPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));

			            // The picker's text field is hidden because this dialog only asks for a
			            // yes/no confirmation.
			            text.setVisibility(View.GONE);
			            btnAceptar.setOnClickListener(new View.OnClickListener() {
			            	
			            	@Override
			                public void onClick(View picker) {
			    				alertDialog.dismiss();
			    				// commit() writes synchronously, so the value is stored before
			    				// lanzaIntentConfiguracionActivity is called.
			    				prefs.edit().putBoolean("propinasActivas", checked[0]).commit();
			    				Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checked[0]);
			    				lanzaIntentConfiguracionActivity();							
			            	}
			            });
			            
			            btnCancelar.setOnClickListener(new View.OnClickListener() {
			            	
			            	@Override
			            	public void onClick(View picker) { 
								alertDialog.dismiss();
			            	}
			            });

				 // Closes the checkbox menu. The confirmation dialog was already shown above and
				 // stays open on its own.
				 dialog.cancel();
			        }
			 });
			 
			 final AlertDialog menu = builder.create();
			 menu.show();

		} else {
			Toast.makeText(ctx, "Debe activar las propinas desde el TPV",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same flow as the tips dialog, but for the "numerosNegativos" key, with no availability
	 * check. A missing key counts as true, so the option starts checked until it is first saved.
	 */
	private void muestraDialogNegativos() {
		
		CharSequence[] items = {getResources().getString(R.string.numerosNegativos)};
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.numerosNegativos);
		
		 prefs.edit();
		 prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		 Boolean valorInicial = prefs.getBoolean("numerosNegativos", true);
		 final boolean[] checked = {valorInicial};
		 builder.setMultiChoiceItems(items, checked, 
		            new DialogInterface.OnMultiChoiceClickListener() {
		        public void onClick(DialogInterface dialog, int indexSelected, 
		                boolean isChecked) {
		            checked[indexSelected] = isChecked;
		        }
		 });
		 builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int indexSelected) {
		        	
		    		LayoutInflater inflater = (LayoutInflater)ConfiguracionActivity.this.ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		        	
		        	View picker;
		        	if (prefs.getBoolean("modo_color", true))
		        		picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
		        	else
		        		picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
		        	
		            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
		            builder.setView(picker);
		            final AlertDialog alertDialog = builder.create();
		            alertDialog.show();
		            
		            TextView labelPicker = (TextView) picker.findViewById(R.id.lblPicker);
		            final EditText text = (EditText) picker.findViewById(R.id.txtPicker);
		            Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
		            Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);
		            
	            	// On and left on saves nothing. Off then on asks for confirmation. Unchecked
	            	// always shows the cancel-change notice.
	            	if (checked[0])
	            		if (!valorInicial)
	            			labelPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
	            		else
	            			alertDialog.dismiss();
	            	else
	            		labelPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));

		            text.setVisibility(View.GONE);
		            btnAceptar.setOnClickListener(new View.OnClickListener() {
		            	
		            	@Override
		                public void onClick(View picker) {
		    				alertDialog.dismiss();
		    				// The write is synchronous before the call to
		    				// lanzaIntentConfiguracionActivity, matching the other two toggles.
		    				prefs.edit().putBoolean("numerosNegativos", checked[0]).commit();
		    				Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checked[0]);
		    				lanzaIntentConfiguracionActivity();							
		            	}
		            });
		            
		            btnCancelar.setOnClickListener(new View.OnClickListener() {
		            	
		            	@Override
		            	public void onClick(View picker) { 
							alertDialog.dismiss();
		            	}
		            });

			 dialog.cancel();
		        }
		 });
		 
		 final AlertDialog menu = builder.create();
		 menu.show();
		
	}
	
	/**
	 * Same flow as the tips dialog, for the "cantidadesAgrupadas" key. A missing key counts as
	 * true.
	 */
	private void muestraDialogCantidadesAgrupadas() {
		CharSequence[] items = {getResources().getString(R.string.cantAgrupadas)};
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.cantAgrupadas);
		
		 prefs.edit();
		 prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		 Boolean valorInicial = prefs.getBoolean("cantidadesAgrupadas", true);
		 final boolean[] checked = {valorInicial};
		 builder.setMultiChoiceItems(items, checked, 
		            new DialogInterface.OnMultiChoiceClickListener() {
		        public void onClick(DialogInterface dialog, int indexSelected, 
		                boolean isChecked) {
		            checked[indexSelected] = isChecked;
		        }
		 });
		 builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int indexSelected) {
		        	
		    		LayoutInflater inflater = (LayoutInflater)ConfiguracionActivity.this.ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		        	
		        	View picker;
		        	if (prefs.getBoolean("modo_color", true))
		        		picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
		        	else
		        		picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
		        	
		            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
		            builder.setView(picker);
		            final AlertDialog alertDialog = builder.create();
		            alertDialog.show();
		            
		            TextView labelPicker = (TextView) picker.findViewById(R.id.lblPicker);
		            final EditText text = (EditText) picker.findViewById(R.id.txtPicker);
		            Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
		            Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);
		            
	            	// On and left on closes the confirmation without saving. Every other
	            	// combination needs Aceptar before anything is written.
	            	if (checked[0])
	            		if (!valorInicial)
	            			labelPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
	            		else
	            			alertDialog.dismiss();
	            	else
	            		labelPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));

		            text.setVisibility(View.GONE);
		            btnAceptar.setOnClickListener(new View.OnClickListener() {
		            	
		            	@Override
		                public void onClick(View picker) {
		    				alertDialog.dismiss();
		    				prefs.edit().putBoolean("cantidadesAgrupadas", checked[0]).commit();
		    				Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checked[0]);
		    				lanzaIntentConfiguracionActivity();							
		            	}
		            });
		            
		            btnCancelar.setOnClickListener(new View.OnClickListener() {
		            	
		            	@Override
		            	public void onClick(View picker) { 
							alertDialog.dismiss();
		            	}
		            });

			 dialog.cancel();
		        }
		 });
		 
		 final AlertDialog menu = builder.create();
		 menu.show();
	}
	
	private void muestraConfigPagoParcial() {
		boolean activa = prefs.getBoolean("pago_parcial", false);
		CharSequence[] items = {"Activar pago parcial"};
		// This is a one-element array, so the click listener can record the choice and the confirm
		// button can read it.
		final boolean[] activas = {activa};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Activacón pago parcial de los documentos");
		
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		
		builder.setMultiChoiceItems(items, activas, new DialogInterface.OnMultiChoiceClickListener() {
			
			public void onClick(DialogInterface dialog, int boton_seleccionado, boolean checked) {
				activas[boton_seleccionado]=checked;
			}
		});
		
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int boton_seleccionado) {
				
				LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				
				View picker;
				if(prefs.getBoolean("modo_color", true))
					picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				else
					picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setView(picker);
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
				TextView lblPicker = (TextView) picker.findViewById(R.id.lblPicker);
				final EditText txtPicker = (EditText)picker.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);				
				
				// Unlike the three toggles above, this confirmation is always shown with
				// aviso_guardar_cambio, whether or not the value changed.
				lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
				txtPicker.setVisibility(View.GONE);
				
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						alertDialog.dismiss();
						// The value is saved whether the user turned partial payment on or off.
						prefs.edit().putBoolean("pago_parcial", activas[0]).commit();
						
						// The warning is shown only when partial payment ends up enabled.
						// Disabling it saves silently.
						if (activas[0])
							mensajeAdvertencia();
					}
				});
				
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

				dialog.cancel();
			}
		});
		
		final AlertDialog menu = builder.create();
		menu.show();
	}
	/**
	 * This is an information-only dialog. Its Cancelar button is hidden, so Aceptar is the only
	 * button that closes it.
	 */
	private void mensajeAdvertencia(){
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View picker;
		if(prefs.getBoolean("modo_color", true))
			picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		else
			picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(picker);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
		TextView lblPicker = (TextView) picker.findViewById(R.id.lblPicker);
		final EditText txtPicker = (EditText)picker.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);	
		
		btnCancelar.setVisibility(View.GONE);
		lblPicker.setText("Tenga en cuenta que los pagos parciales no se ejecutan lanzando el cobro desde la pantalla de salones.");
		txtPicker.setVisibility(View.GONE);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * The four labels are matched to the checked[] entries and the saved keys by position: 0 is
	 * stock_min, 1 is sin_stock, 2 is venta_sin_stock, 3 is aviso_sonoro. Reordering the items
	 * requires reordering all three lists together.
	 */
	private void muestraConfigAvisoStock() {
		CharSequence[] items = {"Aviso de stock mínimo", "Aviso de artículo sin stock",
				"Permitir venta de artículo sin stock", "Activar aviso sonoro al mostrar advertencias de stocks"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Avisos de stock");
		
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		
		Boolean valorInicial = prefs.getBoolean("stock_min", false);
		Boolean valorInicial2 = prefs.getBoolean("sin_stock", false);
		// "venta_sin_stock" is the only default that is true here, so selling items without stock
		// is allowed until the key is first saved.
		Boolean valorInicial3 = prefs.getBoolean("venta_sin_stock", true);
		Boolean valorInicial4 = prefs.getBoolean("aviso_sonoro", false);
		final boolean[] checked = {valorInicial,valorInicial2, valorInicial3, valorInicial4};
		builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
			
			public void onClick(DialogInterface dialog, int boton_seleccionado, boolean isChecked) {
				checked[boton_seleccionado] = isChecked;
			}
		});
		
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int boton_seleccionado) {
				LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View picker;
				if(prefs.getBoolean("modo_color", true))
					picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				else
					picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setView(picker);
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
				TextView lblPicker = (TextView) picker.findViewById(R.id.lblPicker);
				final EditText txtPicker = (EditText)picker.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);				
				
				// The confirmation is always shown with aviso_guardar_cambio, whatever changed.
				lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
				txtPicker.setVisibility(View.GONE);
				
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						alertDialog.dismiss();
						// Each key is committed in its own editor, so the four values are written
						// one after another rather than as a single batch.
						prefs.edit().putBoolean("stock_min", checked[0]).commit();
						prefs.edit().putBoolean("sin_stock", checked[1]).commit();
						prefs.edit().putBoolean("venta_sin_stock", checked[2]).commit();
						prefs.edit().putBoolean("aviso_sonoro", checked[3]).commit();			
						
						//ponemos a cierto mostrar advertencias del nuevo pedido si el aviso de stocks esta activo
						if (checked[0] || checked[1]) {
							// "mostrar_stock" is only ever set to true here. Turning off both
							// stock warnings leaves it at whatever value it already had.
							prefs.edit().putBoolean("mostrar_stock", true).commit();
						}					
					}
				});
				
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				
				// Closes the checkbox list. The confirmation dialog shown above stays open until
				// one of its buttons is pressed.
				dialog.cancel();
			}
		});
		
		final AlertDialog menu = builder.create();
		menu.show();
	}
	
}

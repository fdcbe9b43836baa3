package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLformasPago;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Settings screen built from dialogs. Each dialog edits one or more SharedPreferences entries, and
 * most changes go through a confirmation dialog before they are written.
 */
public class ConfiguracionActivity extends Activity{
	private final Context ctx;
	private SharedPreferences prefs;
	private final ArrayList<Salon> salones;
	private Empleado empleado;
	private ArrayList<Mesa> mesasOcupadas;
	
	/**
	 * Shows the cancel notice with nothing to save. Both buttons only close it.
	 */
	private void muestraDialogoCancelacion(){
				
		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = null;
		// "modo_color" defaults to true, so the light layout is used unless the preference was
		// stored as false.
		if(prefs.getBoolean("modo_color", true)){
			layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		
		// Creando ventana emergente	
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
		builder.setView(layout);
		// Mostrando ventana emergente
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
		final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
		
		lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
		txtPicker.setVisibility(View.GONE);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	 * Shows the cancel notice and, on Aceptar, stores valor under preferencia. Cancelar leaves the
	 * preference untouched.
	 */
	private void muestraDialogoCancelacion(final String preferencia, final String valor){
		
		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = null;
		if(prefs.getBoolean("modo_color", true)){
			layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		
		// Creando ventana emergente	
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
		builder.setView(layout);
		// Mostrando ventana emergente
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
		final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
		
		lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
		txtPicker.setVisibility(View.GONE);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the value is stored before the screen is
				// relaunched on the next lines.
				prefs.edit().putString(preferencia, valor).commit();
				Log.d("ConfiguracionActivity", "onClick: Guardado en prefs: "+preferencia+" - "+valor);
				alertDialog.dismiss();
				lanzaIntentConfiguracionActivity();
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
	 * Multi-choice dialog for payment methods. The stored "forma_pago" string sets the initial
	 * ticks, and the new string is only passed on to confirmation, not written here.
	 */
	private void muestraDialogoConfiguracionFormasPago() {
		String textoFormasPago = prefs.getString("forma_pago", "");
		Log.d("ConfiguracionActivity", "muestraDialogoConfiguracionFormasPago: "+textoFormasPago);
		final CharSequence[] itemsFP = XMLformasPago.getDescripcionFormasPago();
		// checksFP is index-aligned with itemsFP, and the list listener updates it in place, so it
		// must stay the same array the positive button reads.
		final boolean[] checksFP = XMLformasPago.formasPagoActivas(itemsFP, textoFormasPago);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.titulo_dialog_conf_formas_pago);
	    prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		builder.setMultiChoiceItems(itemsFP, checksFP, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checksFP[which] = isChecked;					
			}
		});
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
                muestraDialogoConfirmacion("forma_pago",XMLformasPago.getStringFormasPagoActivadas(checksFP));
                
                dialog.cancel();
			}
		}); 
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows the confirm notice with nothing to save. Both buttons only close it.
	 */
	private void muestraDialogoConfirmacion(){
		
		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = null;
		if(prefs.getBoolean("modo_color", true)){
			layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		// Creando ventana emergente	
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
		builder.setView(layout);
		// Mostrando ventana emergente
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
		final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

		lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
		txtPicker.setVisibility(View.GONE);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	 * Confirmation step for turning "estados" on. Only Aceptar stores "Activar".
	 */
	private void muestraDialogoConfirmacionEstados(){
		
		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = null;
		if(prefs.getBoolean("modo_color", true)){
			layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		// Creando ventana emergente	
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
		builder.setView(layout);
		// Mostrando ventana emergente
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
		final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

		lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
		txtPicker.setVisibility(View.GONE);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// muestraRBEstados2 runs before "Activar" is committed, so at that point prefs
				// still holds the previous value.
				muestraRBEstados2();
				prefs.edit().putString("estados", "Activar").commit();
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
	 * Edits two settings in one dialog. Item 0 maps to "mantenerGrupoCocina" and item 1 to
	 * "resaltar_reenvio", so the items array and checked must keep the same order.
	 */
	private void muestraDialogoMantenerGrupoCocina() {
		
		final CharSequence[] items = new CharSequence[]{
				getResources().getString(R.string.texto_activar_dialogo_mantener_grupo_cocina),
				getResources().getString(R.string.texto_desactivar_mantener_grupo_cocina)
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.mantener_grupo_cocina);
		String mantenerGrupoCocina = prefs.getString("mantenerGrupoCocina", "");
		Boolean resaltarReenvio = prefs.getBoolean("resaltar_reenvio", false);
		// "mantenerGrupoCocina" is a string, not a boolean. It starts ticked only when it equals
		// "Activar", so an empty or unknown value shows unticked.
		final boolean[] checked = new boolean[]{mantenerGrupoCocina.equals("Activar"),resaltarReenvio};
		builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;					
			}
		});
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing is stored until the user accepts this second, save-notice dialog.
				// Cancelling it discards the ticks.
				final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = null;
				if(prefs.getBoolean("modo_color", true)){
					layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}else{
					layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}
				// Creando ventana emergente	
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
				builder.setView(layout);
				// Mostrando ventana emergente
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();

				final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
				final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

				lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
				txtPicker.setVisibility(View.GONE);
				
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Both settings are written on every accept, even if only one changed. The
						// string one is stored as "Activar" or "Desactivar".
						prefs.edit().putBoolean("resaltar_reenvio", checked[1]).commit();
						if(checked[0]){
							prefs.edit().putString("mantenerGrupoCocina", "Activar").commit();
						}else{	
							prefs.edit().putString("mantenerGrupoCocina", "Desactivar").commit();
						}
					}
				});		
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
                dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Opens the layout designer for the chosen room. The list position is used as an index into
	 * salones, so both must come in the same order.
	 */
	private void muestraDisenyoSalones() {
		CharSequence[] descripcionSalones = XMLsalones.getDescripcionSalonesTodos();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_seleccionar_salon);
		builder.setItems(descripcionSalones, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ctx, OpcionesSalonesDisenyoActivity.class);
                intent.putExtra("empleado", empleado);
                intent.putExtra("salonActual", salones.get(which).getIdSalon());
                intent.putExtra("mesasOcupadas", mesasOcupadas);
				startActivity(intent);
				overridePendingTransition(R.animator.zoom_enter, R.animator.trans_left);
				// finish() comes after startActivity, which removes this screen from the back
				// stack. The transition override has to follow startActivity to apply to it.
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Single checkbox for "Notificaciones", which defaults to false.
	 */
	private void muestraNotis() {
		
		final CharSequence[] items = new CharSequence[]{
				getResources().getString(R.string.mostrar_notis)
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.mostrar_notis);
		prefs.edit();
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		// The value before any change is kept in checks, so the accept step can tell whether the
		// user actually changed it.
		final Boolean checks = prefs.getBoolean("Notificaciones", false);
		final boolean[] checked = new boolean[]{checks};
		builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;					
			}
		});
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
					
                final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = null;
				if(prefs.getBoolean("modo_color", true)){
					layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}else{
					layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}
				// Creando ventana emergente	
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
				builder.setView(layout);
				// Mostrando ventana emergente
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();

				final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
				final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

				// Ticked and already on means nothing changed, so the notice is closed at once.
				// Ticked from off shows the confirm notice, and unticked always shows the cancel
				// notice.
				if(checked[0]){
					if(!checks){
						lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
					} else {
						alertDialog.dismiss();
					}
				} else {
					lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
				}
				txtPicker.setVisibility(View.GONE);
				
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Stores the box state as a boolean and then relaunches the screen.
						// Cancelar keeps the old value.
						prefs.edit().putBoolean("Notificaciones", checked[0]).commit();
						Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checked[0]);
					    lanzaIntentConfiguracionActivity();
					}
				});		
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
                dialog.cancel();
            }
		}); 
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Radio list for "comAuto". Positions 0 to 3 map to "Ambos", "SoloArtExtra", "SoloComentarios"
	 * and "Ninguno", and the items array must keep that order.
	 */
	private void muestraRBComentarios() {
		String soloComentarios = getResources().getString(R.string.soloComentarios);
		String soloArticulos = getResources().getString(R.string.soloArticulos);
		CharSequence[] items = {getResources().getString(R.string.ambos), soloArticulos, soloComentarios,getResources().getString(R.string.ninguno)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_configuracion_auto);
		// ed comes from the prefs object held before the reassignment below. The chosen value is
		// written by the confirmation dialog, not through ed.
		final SharedPreferences.Editor ed = prefs.edit();
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		// An empty or unrecognised stored value leaves position 0 ("Ambos") preselected.
		int checkedItem = 0;
		String comAuto = prefs.getString("comAuto", "");
		
		if (comAuto.equals("Ambos")) {
			checkedItem = 0;
		} else if (comAuto.equals("SoloArtExtra")) {
			checkedItem = 1;
		} else if (comAuto.equals("SoloComentarios")) {
			checkedItem = 2;
		} else if (comAuto.equals("Ninguno")) {
			checkedItem = 3;
		}

		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
		
                // Picking an option closes the list right away. The value is only saved if the
                // confirmation that follows is accepted.
                switch (which) {
				case 0: 
					 muestraDialogoConfirmacion("comAuto","Ambos");
				break;
		
				case 1: 
					 muestraDialogoConfirmacion("comAuto","SoloArtExtra");
				break;
		
				case 2:  
					 muestraDialogoConfirmacion("comAuto","SoloComentarios");
				break;
					
				case 3:  
					 muestraDialogoConfirmacion("comAuto","Ninguno");
				break;

				default:
				break;
                }
                ed.commit();
                dialog.cancel();
                
			}
		};

		builder.setSingleChoiceItems(items, checkedItem, click);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Yes/No radio list for "estados". Yes goes through the confirmation dialog and No through the
	 * cancel dialog, which stores "Desactivar" and relaunches the screen.
	 */
	private void muestraRBEstados() {
		
		CharSequence[] items = {getResources().getString(R.string.SI), getResources().getString(R.string.NO)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_configuracion_auto);
		final SharedPreferences.Editor ed = prefs.edit();
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		// An empty or unrecognised value preselects position 0 (Yes), the same as "Activar".
		int checkedItem = 0;
		String estados = prefs.getString("estados", "");
		
		if (estados.equals("Activar")) {
			checkedItem = 0;
		} else if (estados.equals("Desactivar")) {
			checkedItem = 1;
		}

		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
		
                switch (which) {
				case 0: 
					 muestraDialogoConfirmacionEstados();
				break;
				
				case 1: 
					 muestraDialogoCancelacion("estados","Desactivar");
				break;

				default:
				break;
            }
                ed.commit();
                dialog.cancel();
			}
		};

		builder.setSingleChoiceItems(items, checkedItem, click);
		AlertDialog alert = builder.create();
		alert.show();
	}
}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsGlop;

import telnedex.gd2017.R;

public class ConfiguracionActivity extends Activity {

	private SharedPreferences editor;
	private SharedPreferences prefs;
	private final Context ctx;
	private boolean itosActivo;
	private boolean globalPayActivo;

	public void muestraDialogoActivaItos() {
		final CharSequence[] opciones = {getResources().getString(R.string.texto_activar_itos), getResources().getString(R.string.texto_desactivar_itos)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.titulo_dialogo_itos);
		// This reads the field prefs as it already stands, so prefs must be set before this method
		// is called. It is reloaded just below for the click handler.
		itosActivo = prefs.getBoolean("itos_activo", false);
		// Elegir opcion en funcion del valor de prefs
		int opcion = itosActivo ? 0 : 1;
		Log.d("ConfiguracionActivity", "muestraDialogoActivaItos: itos:" + itosActivo + " opcion: " + opcion);
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
		builder.setSingleChoiceItems(opciones, opcion, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// This local editor shadows the field of the same name. Only the deactivate branch
				// writes through it.
				SharedPreferences.Editor editor;
				editor = prefs.edit();
				if (item == 0) {
					// Only the in-memory flag changes here. itos_activo is stored as true only
					// after the client, store and POS data are confirmed in
					// muestraDialogoConfiguracionItos.
					itosActivo = true;
					LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout;
					// If "modo_color" is missing it counts as true, which picks the light layout.
					if (prefs.getBoolean("modo_color", true)) {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setView(layout);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
					final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
					final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
					final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
					lblPicker.setText(getResources().getString(R.string.texto_confirmacion_itos));
					// The comment-picker layout is reused as a plain yes/no confirmation, so its
					// text field is hidden.
					txtPicker.setVisibility(View.GONE);
					btnAceptar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Activation continues to the data dialog. Nothing has been written to
							// prefs yet.
							muestraDialogoConfiguracionItos();
						}
					});
					btnCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelling closes both the confirmation and the choice list. The
							// stored ITOS settings are left untouched.
							alertDialog.dismiss();
							dialog.cancel();
						}
					});
				} else {
					String device = Build.DEVICE;
					// Deactivation is only stored if the user confirms below.
					itosActivo = false;
					LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout;
					if (prefs.getBoolean("modo_color", true)) {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setView(layout);
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);

					final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
					final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
					final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
					lblPicker.setText(getResources().getString(R.string.texto_confirmacion_itos));
					txtPicker.setVisibility(View.GONE);
					btnAceptar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Guardar en prefs itos desactivado y borrar sus datos
							editor.putBoolean("itos_activo", itosActivo);
							editor.putString("cliente_itos", "");
							editor.putString("tienda_itos", "");
							editor.putString("tpv_itos", "");
							// commit() writes synchronously, so the cleared ITOS data is on disk
							// before lanzaIntentConfiguracionActivity runs.
							editor.commit();
							lanzaIntentConfiguracionActivity();
						}
					});
					btnCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							dialog.cancel();
						}
					});
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Dialog for the GlobalPay port, split card payments and printing on the device. Defaults are
	 * no split payment and printing on.
	 */
	private void muestraDialogConfiguracionGlobalPay() {
		// diálogo para configurar GlobalPay
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layoutDialogo;
		layoutDialogo = inflater.inflate(R.layout.dialogo_conf_globalpay, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(layoutDialogo);
		final AlertDialog globalPayDialog = builder.create();
		globalPayDialog.show();
		// Obtenemos las partes del dialogo
		final String device = obtenerNombreDeDispositivo();
		final EditText etPuerto = layoutDialogo.findViewById(R.id.edPuerto);
		final TextView txtNombreDispo = layoutDialogo.findViewById(R.id.txtNombreDispo);
		final TextView lblBotonAceptar = layoutDialogo.findViewById(R.id.lblBotonAceptar);
		final CheckBox cbDividido = layoutDialogo.findViewById(R.id.cbDividido);
		cbDividido.setChecked(prefs.getBoolean("cobro_dividido", false));
		final CheckBox cbImpresion = layoutDialogo.findViewById(R.id.cbImpresion);
		cbImpresion.setChecked(prefs.getBoolean("impresion_dispositivo", true));

		// Ponemos el nombre del posible disposito
		txtNombreDispo.setText(device);

		// Obtenemos el valor del puerto si existe y lo introducimos
		String puertoDispo = prefs.getString("puerto_GlobalPay", "");
		// With no port saved, the default depends on the device name. For example, MANUFACTURER
		// "SUNMI" and MODEL "V2" give "SUNMI V2", which gets 2001; any other name gets 2011. The
		// match is case-sensitive.
		if (puertoDispo.equals("")) {
			if(device.contains("SUNMI")) {
				etPuerto.setText("2001");
			} else {
				etPuerto.setText("2011");
			}
		} else {
			etPuerto.setText(puertoDispo);
		}

		cbDividido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The warning appears only when the box is checked, not when it is unchecked.
				if(isChecked) {
					// Mostramos el aviso
					AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
					builder.setTitle("Aviso");
					builder.setMessage("Si activa el cobro de pagos divididos en tarjeta, tenga en cuenta que si desea realizar abonos de las transacciones, estos debe realizarlos desde la pantalla de ventas de Glop en utilidades-buscar doc.-abonar doc. y este abono se realizará en efectivo y no por las tarjetas donde se ha cobrado el documento de venta.");
					builder.setPositiveButton("Aceptar", null);
					builder.create().show();
				}
			}
		});

		// Le damos el click para configurar
		lblBotonAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Enviamos el puerto a las prefs
				if (!etPuerto.getText().toString().equals("")) {
					// Guardamos las prefs
					prefs.edit().putString("puerto_GlobalPay", etPuerto.getText().toString()).apply();
					prefs.edit().commit();
					// mostramos el diálogo de confirmación

					LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.picker_comentario_nuevo,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					AlertDialog.Builder buildercomentario = new AlertDialog.Builder(ctx);
					buildercomentario.setView(layout);
					final AlertDialog alertDialog = buildercomentario.create();
					alertDialog.show();
					final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
					final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
					final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
					final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
					lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
					txtPicker.setVisibility(View.GONE);
					btnAceptar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores whatever globalPayActivo currently holds. Nothing in this
							// method changes that field.
							prefs.edit().putBoolean("globalpay_activo", globalPayActivo).apply();
							prefs.edit().putBoolean("cobro_dividido", cbDividido.isChecked()).apply();
							prefs.edit().putBoolean("impresion_dispositivo", cbImpresion.isChecked()).apply();
							Log.d("ConfiguracionActivity", "onClick: Guardado GlobalPay activo en prefs");
							prefs.edit().commit();
							alertDialog.dismiss();
							lanzaIntentConfiguracionActivity();
						}
					});
					btnCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							prefs.edit().putBoolean("itos_activo", false).apply();
							Log.d("ConfiguracionActivity", "onClick: Guardado itos activo en prefs");
							// Cancelling puts back the port that was stored when this dialog
							// opened. That value is "" if none had been saved.
							prefs.edit().putString("puerto_GlobalPay", puertoDispo).apply();
							prefs.edit().commit();
							alertDialog.dismiss();
							globalPayDialog.dismiss();
						}
					});
				} else {
					// The dialog stays open so the port can be filled in.
					Toast toast = Toast.makeText(getApplicationContext(), "Configuración incompleta", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.getView().setBackgroundColor(Color.RED);
					toast.show();
				}
			}
		});
	}

	/**
	 * Builds a readable device name. For example, "samsung" and "SM-T500" give "Samsung SM-T500".
	 * If the model already starts with the manufacturer, e.g. "SUNMI" and "SUNMI V2", the model
	 * alone is used. startsWith is case-sensitive.
	 */
	public String obtenerNombreDeDispositivo() {
		String fabricante = Build.MANUFACTURER;
		String modelo = Build.MODEL;
		if (modelo.startsWith(fabricante)) {
			return primeraLetraMayuscula(modelo);
		} else {
			return primeraLetraMayuscula(fabricante) + " " + modelo;
		}
	}

	/**
	 * Returns "" for null or empty input. Only the first character is changed; the rest is kept as
	 * is.
	 */
	private String primeraLetraMayuscula(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		char primeraLetra = str.charAt(0);
		if (Character.isUpperCase(primeraLetra)) {
			return str;
		} else {
			return Character.toUpperCase(primeraLetra) + str.substring(1);
		}
	}

	/**
	 * Collects the ITOS client, store and POS values. ITOS is marked active only after the second
	 * confirmation.
	 */
	private void muestraDialogoConfiguracionItos() {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialogo_conf_itos, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		// Cogemos los elementos del diálogo
		final EditText etCliente = layout.findViewById(R.id.etCliente);
		final EditText etTienda = layout.findViewById(R.id.etTienda);
		final EditText etTpv = layout.findViewById(R.id.etTpv);
		final TextView btnAceptar = layout.findViewById(R.id.lblPickerAceptar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(layout);
		builder.create().show();
		// Le damos al click para pulsar el botón aceptar del diálogo de itos
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Preguntamos por si no están rellenos los datos
				if (!etCliente.getText().toString().equals("") && !etTienda.getText().toString().equals("") && !etTpv.getText().toString().equals("")) {
					// Guardamos el cliente tienda y tpv
					prefs.edit().putString("cliente_itos", etCliente.getText().toString()).apply();
					prefs.edit().putString("tienda_itos", etTienda.getText().toString()).apply();
					prefs.edit().putString("tpv_itos", etTpv.getText().toString()).apply();
					prefs.edit().commit();
					View layout;
					LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					if (prefs.getBoolean("modo_color", true)) {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setView(layout);
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
					final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
					final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
					final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
					lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
					txtPicker.setVisibility(View.GONE);
					btnAceptar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// guardamos itos activo en el prefs
							prefs.edit().putBoolean("itos_activo", true).apply();
							Log.d("ConfiguracionActivity", "onClick: Guardado itos activo en prefs");
							prefs.edit().commit();
							alertDialog.dismiss();
							lanzaIntentConfiguracionActivity();
						}
					});
					btnCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// forzamos itos desactivado en prefs
							prefs.edit().putBoolean("itos_activo", false).apply();
							Log.d("ConfiguracionActivity", "onClick: Guardado itos activo en prefs");
							prefs.edit().putString("cliente_itos", "").apply();
							prefs.edit().putString("tienda_itos", "").apply();
							prefs.edit().putString("tpv_itos", "").apply();
							prefs.edit().commit();
							alertDialog.dismiss();
						}
					});
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "Configuración incompleta", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					// The red background is applied only in dark mode, when "modo_color" is false.
					if (!prefs.getBoolean("modo_color", true)) {
						toast.getView().setBackgroundColor(Color.RED);
					}
					toast.show();
				}
			}
		});
	}

	/**
	 * The title says table when "modo_comercio" is 0 and note otherwise. The mode is read from
	 * prefs before prefs is reloaded below.
	 */
	private void muestraDialogoActivarDesbloqueoMesa() {
		final CharSequence[] opciones = {getResources().getString(R.string.texto_desbloqueo)};
		AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
		if (prefs.getInt("modo_comercio", 0) == 0) {
			builder.setTitle(R.string.titulo_dialog_desbloquear_mesa);
		} else {
			builder.setTitle(R.string.titulo_dialog_desbloquear_nota);
		}
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
		// Elegir opcion en funcion del valor de prefs
		String opcionGuardada = prefs.getString("desbloqueo", "");
		// A one-element array lets the anonymous listeners change the checked state. It is a final
		// local, so it cannot be reassigned.
		final boolean checked[] = new boolean[1];
		// Only "1" counts as enabled; a missing or any other value shows the box unchecked.
		if (opcionGuardada.equals("1")) {
			checked[0] = true;
		} else {
			checked[0] = false;
		}
		builder.setMultiChoiceItems(opciones, checked, new DialogInterface.OnMultiChoiceClickListener() {
			// indexSelected contains the index of item (of which checkbox checked)
			@Override
			public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
				// There is only one option, so indexSelected is always 0.
				checked[indexSelected] = isChecked;
			}
		});
		// Set the positive/yes button click listener
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A checked box asks for confirmation to store "1". Unchecked goes to
				// muestraDialogoCancelacion with "0".
				if (checked[0]) {
					muestraDialogoConfirmacion("desbloqueo", "1");
				} else {
					muestraDialogoCancelacion("desbloqueo", "0");
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		// Centrar el dialog si no, no se ve toda la informacion
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * Same flow as the unlock dialog, for the "aparcarAutomatico" setting.
	 */
	private void muestraDialogoAparcarMesaSuspendido() {
		final CharSequence[] opciones = {getResources().getString(R.string.texto_aparcar_suspendido)};
		AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
		builder.setTitle(R.string.titulo_dialogo_aparcar_suspendido);
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
		// Elegir opcion en funcion del valor de prefs
		String opcionGuardada = prefs.getString("aparcarAutomatico", "0");
		final boolean checked[] = new boolean[1];
		if (opcionGuardada.equals("1")) {
			checked[0] = true;
		} else if (opcionGuardada.equals("")) {
			checked[0] = true;
		} else {
			checked[0] = false;
		}
		// Senalamos selecciones en funcion de la lectura de prefs y creamos el listener del multiplechoice
		builder.setMultiChoiceItems(opciones, checked, new DialogInterface.OnMultiChoiceClickListener() {
			// indexSelected contains the index of item (of which checkbox checked)
			@Override
			public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
				checked[indexSelected] = isChecked;
			}
		});
		// Set the positive/yes button click listener
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (checked[0]) {
					muestraDialogoConfirmacion("aparcarAutomatico", "1");
				} else {
					muestraDialogoCancelacion("aparcarAutomatico", "0");
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		// Centrar el dialog si no, no se ve toda la informacion
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * Asks for confirmation before storing valor under preferencia. Cancelling only closes the
	 * dialog, and nothing is written.
	 */
	private void muestraDialogoConfirmacion(final String preferencia, final String valor) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout;
		if (prefs.getBoolean("modo_color", true)) {
			layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		} else {
			layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);

		final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
		final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
		final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
		lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
		txtPicker.setVisibility(View.GONE);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guardar en prefs el valor seleccionado
				prefs.edit().putString(preferencia, valor).commit();
				Log.d("ConfiguracionActivity", "onClick: Guardado en prefs: " + preferencia + " - " + valor);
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
}

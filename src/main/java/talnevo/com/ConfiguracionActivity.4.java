package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import java.io.File;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Settings screen. Each dialog stores its choices in the shared preferences file named by
 * UtilsGlop.sharedPreferences, and most ask for confirmation in a second dialog first.
 */
public class ConfiguracionActivity extends Activity {
	/**
	 * Lets the anonymous listeners reach the activity as a Context.
	 */
	private final Context ctx = this;
	private TextView txtTituloGlop;
	private Empleado empleado;
	private ArrayList<Mesa> mesasOcupadas;

	private SharedPreferences prefs, editor;

	/**
	 * Multi-choice dialog for the five line states. On confirmation it saves each state and
	 * restarts the screen.
	 */
	private void muestraRBEstados2() {
		CharSequence[] rbItems = { getResources().getString(R.string.reclamado),
				getResources().getString(R.string.recibido), getResources().getString(R.string.en_preparacion),
				getResources().getString(R.string.para_servir), getResources().getString(R.string.servido) };
		AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);

		choiceBuilder.setTitle(R.string.picker_configuracion_estados);

		prefs.edit();
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		String estado = prefs.getString("estados", "");
		estado.equals("Activar");
		estado.equals("Desactivar");
		
		// The array needs one entry per item in rbItems, because the Aceptar handler reads indexes
		// 0 to 4.
		final boolean[] checked=cargaEstadosLinea();
		choiceBuilder.setMultiChoiceItems(rbItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		});
		choiceBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialogInterface, int id) {
				LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View mView;
				// modo_color set to true, or left unset, picks the _claro layout.
				if (prefs.getBoolean("modo_color", true)) {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				} else {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}
				AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctx);
				alertDialogBuilderUserInput.setView(mView);

				final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
				alertDialog.show();
				final TextView lblPicker = (TextView) mView.findViewById(R.id.lblPicker);
				final EditText text = (EditText) mView.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) mView.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) mView.findViewById(R.id.btnPickerCancelar);
				lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
				text.setVisibility(View.GONE);
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Indexes map in rbItems order: 0 reclamado, 1 recibido, 2 en_preparacion,
						// 3 para_servir, 4 servido. Each key is written as "Activar" or
						// "Desactivar".
						SharedPreferences.Editor editor = prefs.edit();
						if (checked[0])
							editor.putString("reclamado", "Activar");
						else
							editor.putString("reclamado", "Desactivar");
						if (checked[1])
							editor.putString("recibido", "Activar");
						else
							editor.putString("recibido", "Desactivar");
						if (checked[2])
							editor.putString("en_preparacion", "Activar");
						else
							editor.putString("en_preparacion", "Desactivar");
						if (checked[3])
							editor.putString("para_servir", "Activar");
						else
							editor.putString("para_servir", "Desactivar");
						if (checked[4])
							editor.putString("servido", "Activar");
						else editor.putString("servido", "Desactivar");


						editor.commit();
						alertDialog.dismiss();
						dialogInterface.cancel();
						// Restarting this activity redraws it with the saved states. empleado and
						// mesasOcupadas are passed on so the new instance gets the same extras.
						// finish() removes this instance from the back stack.
						lanzaIntentConfiguracionActivity();
					}
				});
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
						dialogInterface.cancel();
					}
				});

			}
		});
		AlertDialog alert = choiceBuilder.create();
		alert.show();
	}

	private void muestraRecibeDiseno() {
		// Plain execute() runs this task on AsyncTask's default serial executor.
		new ServidorEnvioDisenyo().execute();
	}

	/**
	 * Multi-choice dialog for client assignment and best-sellers. Turning on item 0 can trigger
	 * loading the client database.
	 */
	private void muestreRecibeClientes() {
		CharSequence[] rbItems = { getResources().getString(R.string.asignar_cliente_doc),
				getResources().getString(R.string.asignar_cliente_auto), getResources().getString(R.string.mostrar_mas_vendidos) };
		AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);
		choiceBuilder.setTitle(getResources().getString(R.string.asignar_cliente_doc));
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		final Boolean auto = prefs.getBoolean("Clientes", false);
		// ClientesAuto defaults to true; Clientes and masVendidos default to false.
		final Boolean cliAuto = prefs.getBoolean("ClientesAuto", true);
		final Boolean masVendidos = prefs.getBoolean("masVendidos", false);
		final boolean[] checked = { auto, cliAuto, masVendidos };
		choiceBuilder.setMultiChoiceItems(rbItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
				// Any tap while item 2 is checked clears item 1 in the array. After a change,
				// ClientesAuto and masVendidos are therefore never saved as true together,
				// although the dialog's own checkbox for item 1 is not redrawn.
				if(checked[2]) checked[1]=false;
			}
		});
		choiceBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialogInterface, int id) {

				LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View mView;
				if (prefs.getBoolean("modo_color", true)) {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				} else {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}

				AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctx);
				alertDialogBuilderUserInput.setView(mView);

				final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
				alertDialog.show();
				final TextView lblPicker = (TextView) mView.findViewById(R.id.lblPicker);
				final EditText text = (EditText) mView.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) mView.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) mView.findViewById(R.id.btnPickerCancelar);

				// Label choice: confirm text when item 0 is newly turned on, or stays on while
				// item 2 is newly on, or stays on with item 2 while item 1 is newly on. If all
				// three were already on and stay on, the dialog is dismissed right after showing.
				// Every other case gets the cancel text.
				if(checked[0]) {
					if(!auto){
						lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
					} else if(checked[2]){
						if(!masVendidos){
							lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
						} else if (checked[1]){
							if (!cliAuto){
								lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
							}else{
								alertDialog.dismiss();
							}
						} else{
							lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
						}
					} else{
						lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
					}
				} else {
					lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
				}
				text.setVisibility(View.GONE);
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
						// Each key gets its own editor and a synchronous commit, so the three
						// writes happen one after another on the UI thread.
						prefs.edit().putBoolean("Clientes", checked[0]).commit();
						prefs.edit().putBoolean("ClientesAuto", checked[1]).commit();
						prefs.edit().putBoolean("masVendidos", checked[2]).commit();
						Log.i("ConfiguracionActivity", "onClick: guardado en sharedprefs: " + checked[0] + " " + checked[1] + " " + checked[2]);
						// The notice is shown and cargarBDClientes starts right away, without
						// waiting for the user to close the notice.
						if (checked[0]) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
							alertDialog.setTitle(getResources().getString(R.string.text_atencion));
							alertDialog.setMessage(getResources().getString(R.string.text_aviso_asignacion_clientes));
							alertDialog.setPositiveButton(R.string.aceptar, null);
							alertDialog.create().show();
							cargarBDClientes();
						}
					}
				});
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				// The choice dialog closes here while the confirmation dialog stays open. The
				// listeners keep working because they hold the checked array and the original
				// values in their closures.
				dialogInterface.cancel();
			}
		});
		AlertDialog alert = choiceBuilder.create();
		alert.show();
	}

	/**
	 * Multi-choice dialog that enables each device type by its own boolean key.
	 */
	private void muestraConfigDispositivos() {
		CharSequence[] rbItems = { "SUNMI", "ZQ-M2", "Itos CM5" };
		AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);
		choiceBuilder.setTitle(getResources().getString(R.string.naranjito));
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		final Boolean naranjitoActivo = prefs.getBoolean("naranjito_activo", false);
		final Boolean azulitoActivo = prefs.getBoolean("azulito_activo", false);
		final Boolean itosActivo = prefs.getBoolean("itos_activo", false);
		// Indexes map to naranjito_activo, azulito_activo and itos_activo, in the order of
		// rbItems.
		final boolean[] checked = { naranjitoActivo, azulitoActivo, itosActivo };
		choiceBuilder.setMultiChoiceItems(rbItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		});
		choiceBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialogInterface, int id) {

				LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View mView;
				if (prefs.getBoolean("modo_color", true)) {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				} else {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}

				AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctx);
				alertDialogBuilderUserInput.setView(mView);

				final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
				alertDialog.show();
				final TextView lblPicker = (TextView) mView.findViewById(R.id.lblPicker);
				final EditText text = (EditText) mView.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) mView.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) mView.findViewById(R.id.btnPickerCancelar);
				lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
				text.setVisibility(View.GONE);
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
						prefs.edit().putBoolean("naranjito_activo", checked[0]).commit();
						prefs.edit().putBoolean("azulito_activo", checked[1]).commit();
						prefs.edit().putBoolean("itos_activo", checked[2]).commit();
						Log.i("ConfiguracionActivity", "onClick: guardado en sharedprefs: " + checked[0] + " " + checked[1] + " " + checked[2]);
						// Saving with item 2 on opens its own configuration dialog afterwards.
						if(checked[2]){
							muestraDialogoConfiguracionItos();
						}
					}
				});
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				dialogInterface.cancel();
			}
		});
		AlertDialog alert = choiceBuilder.create();
		alert.show();
	}

	public void cargarBDClientes() {
		Log.d("ConfiguracionActivity", "buscar: inicio del metodo buscar");
		// If the file at this path is missing, the user must confirm twice before RecibirClientes
		// runs. If it exists, loading starts at once.
		if (!new File(UtilsGlop.getPathByNumXml(31)).exists()) {
			LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View mView;
			if (prefs.getBoolean("modo_color", true)) {
				mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro,
						(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
			} else {
				mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo,
						(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
			}

			AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
			alertDialogBuilderUserInput.setView(mView);

			final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
			// Gravity is set before show() so the window opens centred.
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			alertDialog.show();

			TextView lblPicker = (TextView) mView.findViewById(R.id.lblPicker);
			final EditText text = (EditText) mView.findViewById(R.id.txtPicker);
			lblPicker.setText(getResources().getString(R.string.aviso_clientes_no_cargados));
			text.setVisibility(View.GONE);

			Button btnAceptar = (Button) mView.findViewById(R.id.btnPickerAceptar);
			Button btnCancelar = (Button) mView.findViewById(R.id.btnPickerCancelar);

			btnAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
					mostrarAdvertenciaCargarBD();
				}
			});

			btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
					lanzaIntentConfiguracionActivity();
				}
			});
		} else {
			// THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
			// queueing on the default serial executor.
			new RecibirClientes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Second confirmation before client loading starts. Cancelling here just closes the dialog.
	 */
	private void mostrarAdvertenciaCargarBD() {
		LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView;
		if (prefs.getBoolean("modo_color", true)) {
			mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro,
					(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		} else {
			mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo,
					(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}

		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
		alertDialogBuilderUserInput.setView(mView);

		final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		alertDialog.show();
		TextView lblPicker = (TextView) mView.findViewById(R.id.lblPicker);
		final EditText text = (EditText) mView.findViewById(R.id.txtPicker);
		lblPicker.setText(getResources().getString(R.string.aviso_clientes_no_cargados2));
		text.setVisibility(View.GONE);
		Button btnAceptar = (Button) mView.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) mView.findViewById(R.id.btnPickerCancelar);

		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				new RecibirClientes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Replaces this screen with a fresh ConfiguracionActivity that carries the same employee and
	 * table extras.
	 */
	private void lanzaIntentConfiguracionActivity() {
		Intent i = new Intent(ctx, ConfiguracionActivity.class);
		i.putExtra("empleado", empleado);
		i.putExtra("mesasOcupadas", mesasOcupadas);
		startActivity(i);
		finish();
	}

	private void impresionNoImpresion() {
		// impLineasSeleccionadasNoImpresas can only be chosen while impLineasSeleccionadas is
		// "Activar". Any other value, including unset, only shows a notice.
		if (prefs.getString("impLineasSeleccionadas", "").equals("Activar")) {
			CharSequence[] rbItems = { "Activar impresi\u00f3n autom\u00e1tica art\u00edculos", "Desactivar impresi\u00f3n autom\u00e1tica art\u00edculos" };
			AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);
			choiceBuilder.setTitle(R.string.picker_configuracion_auto);
			final SharedPreferences.Editor editor = prefs.edit();
			prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
			String estado = prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar");
			// Any stored value other than "Activar" or "Desactivar" leaves item 0 preselected.
			// Here an unset key reads as "Desactivar" and preselects item 1.
			int selection = 0;
			if (estado.equals("Activar"))
				selection = 0;
			else if (estado.equals("Desactivar"))
				selection = 1;
			choiceBuilder.setSingleChoiceItems(rbItems, selection, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						muestraDialogoConfirmacion("impLineasSeleccionadasNoImpresas", "Activar");
						break;
					case 1:
						muestraDialogoCancelacion("impLineasSeleccionadasNoImpresas", "Desactivar");
						break;
					}
					editor.commit();
					dialog.cancel();
				}
			});
			AlertDialog alert = choiceBuilder.create();
			alert.show();
		} else {

			AlertDialog alert = UtilsGlop.createAlertDialog(ctx,
					"Para activar esta configuraci\u00f3n debe activar previamente la impresi\u00f3n manual por l\u00edneas.");
			alert.show();
		}
	}

	private void noImpresion() {
		CharSequence[] rbItems = { getResources().getString(R.string.actNoImpresion), getResources().getString(R.string.desacNoImpresion) };
		AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);
		choiceBuilder.setTitle(R.string.picker_configuracion_auto);
		final SharedPreferences.Editor editor = prefs.edit();
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		String estado = prefs.getString("impLineasSeleccionadas", "");
		// The default here is "", so an unset key preselects item 0 ("activate").
		int selection = 0;
		if (estado.equals("Activar"))
			selection = 0;
		else if (estado.equals("Desactivar"))
			selection = 1;
		choiceBuilder.setSingleChoiceItems(rbItems, selection, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					muestraDialogoConfirmacion("impLineasSeleccionadas", "Activar");
					break;
				case 1:
					muestraDialogoCancelacion("impLineasSeleccionadas", "Desactivar");
					// Turning off impLineasSeleccionadas also sets the dependent
					// impLineasSeleccionadasNoImpresas to "Desactivar". This keeps the rule
					// enforced in impresionNoImpresion.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("impLineasSeleccionadasNoImpresas", "Desactivar");
					editor.commit();
					break;
				}
				editor.commit();
				dialog.cancel();
			}
		});
		AlertDialog alert = choiceBuilder.create();
		alert.show();
	}

	private boolean tienePantallaGrande() {

		// Only the size bits of screenLayout are compared. LARGE and XLARGE give true; SMALL,
		// NORMAL and UNDEFINED give false.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return true;
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return true;
		} else {
			return false;
		}
	}

	private void typeface_change() {
		// The font is loaded from assets on every call, and createFromAsset throws if the file is
		// absent. txtTituloGlop must already be set.
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/DroidSans.otf");
		txtTituloGlop.setTypeface(myTypeface);
	}

}

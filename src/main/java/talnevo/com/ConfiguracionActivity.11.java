package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLFotos;
import java.io.File;

import telnedex.gd2017.R;

public class ConfiguracionActivity extends Activity {
	private SharedPreferences prefs;
	private SharedPreferences editor;
	private int opcion;
	private boolean pulsadoAtras;
	private String[] datos;
	private ListView listaOpciones;
	private ProgressDialog	progDialog_CopyFilesTask,
							progDialog_readMesasEstadoTask;
	private TextView cabecera;
	private String configActual;
	private final Context ctx = this;
	private boolean azulitoActivo;
	private boolean naranjitoActivo;
	/**
	 * Runs XMLFotos.traspasarImg off the UI thread, because converting the photos can take
	 * minutes.
	 */
	private class TransformarFotos extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			XMLFotos.traspasarImg();
			return null;
		}
		protected void onPostExecute(Object... result) {
			UtilsApp.getDialog().cancel();
		}		
	}
	/**
	 * Shows an activate/deactivate picker for the azulito_activo preference. The preselected item
	 * reflects the stored value, and each choice asks for confirmation before it is saved.
	 */
	public void muestraDialogAzulito()
    {
		String[] datosAzulito;
		String desactivadoLargo = getResources().getString(R.string.desactivarAzulito);
    	datosAzulito = new String[] { getResources().getString(R.string.activarAzulito), desactivadoLargo };
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_configuracion_azulito);
		// prefs is read here, before the reassignment two lines down, so it must already hold a
		// SharedPreferences instance when this method is called.
		azulitoActivo = prefs.getBoolean("azulito_activo", false);
		// Index 0 is "activate", index 1 is "deactivate"
		int seleccionado = azulitoActivo ? 0 : 1;
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences,MODE_PRIVATE);
		builder.setSingleChoiceItems(datosAzulito, seleccionado, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// A new editor is made for each tap and captured by the confirm listeners below.
		    	// It shadows the editor field.
		    	final SharedPreferences.Editor editor = prefs.edit();
		    	if (item == 0) {
		    		// The field changes as soon as an item is tapped. The preference is written
		    		// only when the confirm button is pressed.
		    		azulitoActivo = true;
		    		LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		    		View eulaLayout;
					// modo_color true, the default, selects the claro layout.
					if(prefs.getBoolean("modo_color", true)) {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}				
		    		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		    		adb.setView(eulaLayout);
		    		final AlertDialog alertDialog = adb.create();	
					alertDialog.show();
						final TextView texto;
		    			final EditText input;
		    			Button btnconf;
		    			Button btncancel;
		    			texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
		    			input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
		    			btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
		    			btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);     			
		    			texto.setText(getResources().getString(R.string.aviso_confirmar_cambio));;
		    			input.setVisibility(View.GONE);
		    			btnconf.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {																		
								// commit() writes synchronously, so the new value is stored before
								// lanzaIntentConfiguracionActivity runs.
								editor.putBoolean("azulito_activo", azulitoActivo);
								editor.commit();
								lanzaIntentConfiguracionActivity();
							}
		    			});
		    			btncancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss(); 
								// Closes both the confirmation dialog and the single-choice picker
								// underneath it.
								dialog.cancel();
							}
		    			});	    			
		    	}else{
					String device = Build.DEVICE;
		    		azulitoActivo = false;
		    		LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		    		View eulaLayout;
	    			if(prefs.getBoolean("modo_color", true)) {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}
		    		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		    		adb.setView(eulaLayout);
		    		final AlertDialog alertDialog = adb.create();
		    		alertDialog.show();
					final TextView texto;
	    			final EditText input;
	    			Button btnconf;		    			
	    			Button btncancel;
	    			texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
	    			input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
	    			btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
	    			btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);    			
	    			texto.setText(getResources().getString(R.string.aviso_cancelar_cambio));
	    			input.setVisibility(View.GONE);
	    			btnconf.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							editor.putBoolean("azulito_activo", azulitoActivo);
							editor.commit();
							lanzaIntentConfiguracionActivity();																	
						}
	    			});
	    			btncancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							dialog.cancel();
						}
	    			});	    			
		    	}
		    }
		});
		builder.create().show();
    }
	/**
	 * Returns before the user picks anything, so the result is always false. The choice reaches
	 * the caller only through the UtilsApp load flags and the text put into aviso.
	 */
	boolean muestraDialogCargarManual(final boolean esArt, final TextView aviso){
    	boolean sal = false;	    			
		LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View eulaLayout;
		if(prefs.getBoolean("modo_color", true)) {
			eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		} else {
			eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		adb.setView(eulaLayout);
		final AlertDialog alertDialog = adb.create();
		alertDialog.show();
		// Cancelling is disabled, so only one of the two buttons can close this dialog.
		alertDialog.setCancelable(false);
			final TextView texto;
			final EditText input;
			Button btnconf;
			Button btncancel;
			texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
			input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
			btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
			btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);    			
			texto.setText(getResources().getString(R.string.aviso_cargar_fotos_manualmente));
			input.setVisibility(View.GONE);
			// The confirm button means manual loading and the cancel button means automatic
			// loading over WiFi.
			btnconf.setText(R.string.cargarManual);
			btncancel.setText(R.string.cargarAuto);
			btnconf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();		
					if(esArt) {
						UtilsApp.setCargarArticulos(true);
						Log.e("setCargarArticulos", "true");
						aviso.setText(R.string.aviso_cargar_archivo_articulos_antes);
					}	
					else {
						UtilsApp.setCargarFamilias(true);
						Log.e("setCargarFamilias", "true");
						aviso.setText(R.string.aviso_cargar_archivo_familias_antes);
					}
				}
			});
			btncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					Log.e("setCargarWIFI", "true");
					aviso.setText(R.string.aviso_cargar_archivo_WIFI);										
				}
			});		
		return sal;
	}
	
	/**
	 * Asks for confirmation and then starts the photo import for whichever of the articles and
	 * families flags is set. Each flag is cleared as it is handled.
	 */
	boolean muestraDialogCopiarManual(){
    	boolean sal = false;	    			
		LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View eulaLayout;
		if(prefs.getBoolean("modo_color", true)) {
			eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		} else {
			eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		adb.setView(eulaLayout);
		final AlertDialog alertDialog = adb.create();	
		alertDialog.show();
		alertDialog.setCancelable(false);
			final TextView texto;
			final EditText input;
			Button btnconf;
			Button btncancel;
			texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
			input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
			btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
			btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);    			
			// Shows the articles text only when that flag is set. In every other case, including
			// when neither flag is set, the families text is shown.
			if(UtilsApp.getCargarArticulos())  	texto.setText(getResources().getString(R.string.aviso_cargar_archivo_articulos));
			else 		 		 				texto.setText(getResources().getString(R.string.aviso_cargar_archivo_familias));
			input.setVisibility(View.GONE);
			btnconf.setText(R.string.aceptar);
			btncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling disconnects the same way a failed load does.
					UtilsConsultasGlop.disconnect();
					alertDialog.dismiss();
				}
			});
			btnconf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					boolean cargado = false;
					if(UtilsApp.getCargarArticulos()){
						Log.e("getCargarArticulos", "TRUE");
						// The flag is cleared before the file check, so a missing file still uses
						// up the request.
						UtilsApp.setCargarArticulos(false);
						File archivo = new File("/sdcard/TalneVo/26_fotos.xml");
						if(archivo.exists ()){
							Log.e("getCargarARTICULOS", "FILE EXISTS TRUE");
							String	progressBarTitle;
							progressBarTitle = getResources().getString(R.string.progress_bar_imagenes);
							progDialog_CopyFilesTask = ProgressDialog.show(ctx, progressBarTitle,
									"Este proceso puede tardar varios minutos", true, false);
							// TransformarFotos reaches its progress dialog through
							// UtilsApp.getDialog(), so the dialog is stored there before
							// execute().
							UtilsApp.setdialog(progDialog_CopyFilesTask);
							new TransformarFotos().execute();
							cargado = true;
						}
					}
					// This is checked independently of the articles branch. If both flags are set
					// and both files exist, two tasks start and this dialog replaces the first one
					// in the field and in UtilsApp.
					if(UtilsApp.getCargarFamilias()){
						Log.e("getCargarFAMILIAS", "TRUE");
						File archivo = new File("/sdcard/TalneVo/27_fotosFam.xml");
						// The flag is cleared before the file check, so a missing file still uses
						// up the request.
						UtilsApp.setCargarFamilias(false);
						if(archivo.exists ()){
							Log.e("getCargarFAMILIAS", "FILE EXISTS TRUE");
							String	progressBarTitle;
							progressBarTitle = getResources().getString(R.string.progress_bar_familias);									
							progDialog_CopyFilesTask = ProgressDialog.show(ctx, progressBarTitle,
									"Este proceso puede tardar varios minutos", true, false);
							UtilsApp.setdialog(progDialog_CopyFilesTask);
							new TransformarFotos().execute();
							cargado = true;
						}
					}
					// Reached when neither flag was set or the matching XML file does not exist
					// under /sdcard/TalneVo.
					if (!cargado) {
						Toast toast = Toast.makeText(ctx, "carga de fotos no realizada", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, -100);
						if(!prefs.getBoolean("modo_color", true)){									 
							// When modo_color is false, which is when the non-claro layouts are
							// used, the toast gets a red background.
							toast.getView().setBackgroundColor(0xffff0000);
						}
						toast.show();
						UtilsConsultasGlop.disconnect();
					}									
				}
			});
		return sal;
	}
	
	/**
	 * Shows an activate/deactivate picker for the naranjito_activo preference. The preselected
	 * item reflects the stored value, and each choice asks for confirmation before it is saved.
	 */
	public void muestraDialogNaranjito()
    {
		String[] datosNaranjito;
		String desactivadoLargo = getResources().getString(R.string.desactivarNaranjito);
    	datosNaranjito = new String[] { getResources().getString(R.string.activarNaranjito), desactivadoLargo };
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_configuracion_naranjito);
		naranjitoActivo = prefs.getBoolean("naranjito_activo", false);
		// Index 0 is "activate", index 1 is "deactivate"
		int seleccionado = naranjitoActivo ? 0 : 1;
		// prefs is read above, before this reassignment, so it must already be set when this
		// method is called.
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences,MODE_PRIVATE);
		builder.setSingleChoiceItems(datosNaranjito, seleccionado, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// A new editor is made for each tap and captured by the confirm listeners below.
		    	// It shadows the editor field.
		    	final SharedPreferences.Editor editor = prefs.edit();
				if (item == 0) {
					// The field changes as soon as an item is tapped. The preference is written
					// only when the confirm button is pressed.
					naranjitoActivo = true;
					LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					View eulaLayout;
					if(prefs.getBoolean("modo_color", true)) {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}				
					AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
					adb.setView(eulaLayout);
					final AlertDialog alertDialog = adb.create();
					alertDialog.show();
						final TextView texto;
						final EditText input;
						Button btnconf;
						Button btncancel;
						texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
						input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
						btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
						btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);     			
						texto.setText(getResources().getString(R.string.aviso_confirmar_cambio));;
						input.setVisibility(View.GONE);
						btnconf.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// commit() writes synchronously, so the new value is stored before
								// lanzaIntentConfiguracionActivity runs.
								editor.putBoolean("naranjito_activo", naranjitoActivo);
								editor.commit();
								lanzaIntentConfiguracionActivity();

							}
						});
						btncancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Closes both the confirmation dialog and the single-choice picker
								// underneath it.
								alertDialog.dismiss(); 
								dialog.cancel();
							}
						});
				} else{
					String device = Build.DEVICE;
					naranjitoActivo = false;
					LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					View eulaLayout;
					if(prefs.getBoolean("modo_color", true)) {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}
					AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
					adb.setView(eulaLayout);
					final AlertDialog alertDialog = adb.create();
					alertDialog.show();
					final TextView texto;
					final EditText input;
					Button btnconf;		    			
					Button btncancel;
					texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
					input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
					btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
					btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);    			
					texto.setText(getResources().getString(R.string.aviso_cancelar_cambio));
					input.setVisibility(View.GONE);
					btnconf.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							editor.putBoolean("naranjito_activo", naranjitoActivo);
							editor.commit();
							lanzaIntentConfiguracionActivity();																	
						}
					});
					btncancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							dialog.cancel();
						}
					});
				}
		    }
		});
		builder.create().show();
    }
	
	@Override
	public void onBackPressed(){
		// An empty configActual means the top-level option list is showing. Anything else means a
		// sub-screen is open, and back returns to the list instead of leaving. configActual must
		// be non-null here.
		if(configActual.equals("")){
			Log.d("ConfiguracionActivity", "onBackPressed: Inicio del método atrás");
			// Guards against starting the reconnect task again on repeated back presses. The flag
			// is set before the WiFi check, so a press without WiFi also sets it.
			if(!pulsadoAtras){
				Log.d("ConfiguracionActivity", "onBackPressed: No se había pulsado atrás antes");
				pulsadoAtras = true;
				// Leaving requires a WiFi signal level above 1, unless the demo version is
				// running.
				if((UtilsNetwork.nivelDelWifiActual() > 1) || UtilsApp.isVersionDemo()){					
					opcion = 2;
					Log.d("ConfiguracionActivity", "onBackPressed: Lanzando reconecTask con opcion = 2");
					// executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel. Plain
					// execute() would queue it behind other AsyncTasks on the serial executor.
					new Reconectask().executeOnExecutor(Reconectask.THREAD_POOL_EXECUTOR);
				} else {
					Log.e("ConfiguracionActivity.", "onBackPressed NOOO TIENE WIFI");
					Toast toast = Toast.makeText(ctx, R.string.error_WIFI_configuracion_volver, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, -100);
					if(!prefs.getBoolean("modo_color", true)){									 
						toast.getView().setBackgroundColor(0xffff0000);
					}
					toast.show();
				}
			}else{
				Log.e("ConfiguracionActivity.", "Se ha pulsado atrás anteriormente");
				Toast toast = Toast.makeText(ctx, "Realizando acciones. Espere por favor o reinicie la aplicación.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, -100);
				if(!prefs.getBoolean("modo_color", true)){									 
					toast.getView().setBackgroundColor(0xffff0000);
				}
				toast.show();
			}
		} else{
			// The stock preference decides which option array is shown, so the list matches the
			// one used elsewhere for this setting.
			if(prefs.getBoolean("activarConfigStock",false)){
				datos = ctx.getResources().getStringArray(R.array.NuevaConfig);
	    	} else {
	    		datos = ctx.getResources().getStringArray(R.array.NuevaConfigSinStock);
	    	}
			ArrayAdapter<String> adaptador =
					new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, datos);
	        listaOpciones.setAdapter(adaptador);
	        adaptador.notifyDataSetChanged();
			// Resetting to empty makes the next back press take the exit path.
			configActual = "";
			findViewById(R.id.RelativeLayout1).setBackgroundColor(0xFFFFFFFF);
			listaOpciones.setBackgroundColor(0xFFFFFFFF);
			cabecera.setText("Configuraciones");
		}
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView comes before initialize() and listeners() so that views looked up from
        // the layout exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empleados);
        getDatosIntent();
        initialize();
        listeners();
    }
	/**
	 * Shows a non-cancelable progress dialog and starts ReadMesasEstadoTask in the background.
	 */
	public void returnToHomeActivity() {
		String	progressBarTitle,
				progressBarText;
		progressBarTitle = getResources().getString(R.string.progress_bar_actualizando_estado_mesas);
		progressBarText = getResources().getString(R.string.progress_bar_espere);
		try{
			progDialog_readMesasEstadoTask = ProgressDialog.show(ctx, progressBarTitle, progressBarText, true, false);
		} catch(Exception e){
			Log.e("ConfiguracionActivity", "returnToHomeActivity: Error: " + e.getMessage());
		}
		progDialog_readMesasEstadoTask.getWindow().setGravity(Gravity.CENTER);
		// Runs on the thread pool rather than the serial AsyncTask queue.
		new ReadMesasEstadoTask().executeOnExecutor(ReadMesasEstadoTask.THREAD_POOL_EXECUTOR);
	}

}

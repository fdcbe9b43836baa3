/*
 * Shows the list of employees and lets the user pick one, then opens HomeActivity with that
 * employee, the occupied tables and the rooms as extras. onCreate reads shared preferences, takes
 * the employee and table lists from the intent, then builds the list in initialize; in the demo
 * version it may also ask which work mode to use. Tapping an employee first tries an empty key
 * with UtilsGlop.descifraClaveEmpleados and asks for the key in a dialog only when that fails.
 * Choosing the graphic mode starts a background task that copies product and family images, and
 * the back key asks for confirmation before disconnecting.
 */
package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLFotos;
import talnevo.com.android_xml.XMLconfiguracion;
import talnevo.com.android_xml.XMLempleados;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_simples.Configuracion;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;

import java.io.File;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class EmpleadoActivity extends Activity {
	
	/**
	 * Backing list of the adapter: the adapter is built on this same object and getView also reads
	 * the field, so both must keep referring to one list.
	 */
	private ArrayList<Empleado> empleados; 
	
	/**
	 * Taken from the intent and forwarded unchanged to HomeActivity; stays null if the extra is
	 * missing.
	 */
	private ArrayList<Mesa> mesasOcupadas;
	/**
	 * Assigned in onCreate before anything else uses it; muestraDialogClave and onBackPressed read
	 * it, so they rely on onCreate having run.
	 */
	private SharedPreferences prefs;
	ListView listaEmpleados;
	TextView txtTituloGlop;
	/**
	 * Created just before leerArticulos starts and dismissed in its onPostExecute.
	 */
	private ProgressDialog progDialog;
	private final Context ctx = this;
	private static final String TAG = "EmpleadoActivity";
	/**
	 * Kept as a field so the background task can close the mode dialog when the copy ends.
	 */
	AlertDialog alertDialogMemoriaCache;
	/**
	 * Read when the instance is built, before onCreate, and passed to HomeActivity on every login
	 * path.
	 */
	ArrayList<Salon> salones = XMLsalones.readSalonesXML();
	
	private AdaptadorListaEmpleados adaptadorListaEmpleados;
	/**
	 * If there are no extras the exception is caught and both lists stay null; if the first read
	 * fails the second is skipped too.
	 */
	private void getDatosIntent() {
		try {
			empleados = (ArrayList<Empleado>) getIntent().getExtras().getSerializable("empleados");
			mesasOcupadas = (ArrayList<Mesa>) getIntent().getExtras().getSerializable("mesasOcupadas");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initialize() {
		txtTituloGlop = (TextView) findViewById(R.id.txtTituloGlopEmpleados);
		
		
		// Reads the XML once when the intent brought no list; a failed read leaves an empty list.
		// This must finish before the adapter below is built on that list.
		if (empleados==null) 
			empleados= XMLempleados.readEmpleadosXML();
		// Second check keeps the list non-null even when the XML read also returns null, so the
		// adapter never gets a null list.
		if (empleados==null)
			empleados= new ArrayList<Empleado>();
		
		listaEmpleados = (ListView) findViewById(R.id.listViewEmpleados);	
		adaptadorListaEmpleados = new AdaptadorListaEmpleados(this);
		listaEmpleados.setAdapter(adaptadorListaEmpleados);

		// Outside the demo, the host address and both ports from the XML configuration are copied
		// into preferences as strings, so a port 5000 is stored as "5000".
		if (!UtilsApp.isVersionDemo()) {
			SharedPreferences.Editor editor = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE).edit();

			Configuracion config = new Configuracion();
			config = XMLconfiguracion.getConfiguracionXML();

			editor.putString("conf_direccionIP_host", config.getDireccionIPHost());
			editor.putString("conf_puerto_escritura", config.getPuertoEscritura()+"");
			editor.putString("conf_puerto_lectura", config.getPuertoLectura()+"");
			editor.commit();
		}
		// The bottom button of the shared layout has no use on this screen, so it is hidden but
		// keeps its space.
		findViewById(R.id.btnBottom).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Asks only when either image folder is missing, so once both exist the question is never
	 * shown again; the dialog cannot be dismissed without choosing a button.
	 */
	private void pregunta() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		File fileImgArticulos = new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos);
		File fileImgFamilias = new File(UtilsGlop.SDcardPathTalneVoImagenesFamilias);  
		if (!fileImgArticulos.exists() || !fileImgFamilias.exists()){
			builder.setTitle("Importante");
			builder.setMessage("Esta aplicación tiene dos modos de trabajo."
					+ "\nModo lista pensada para terminales con pantallas reducidas tipo smartphones."
					+ "\n\nModo gráfico con imágenes de productos pensada para pantallas superiores a 7\"");
			
			builder.setCancelable(false);
			
			builder.setPositiveButton("Activar modo trabajo", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface di, int i) {
					muestraAlertDialogImagen();
				}
			});
			
			builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			builder.show();
		}
	}
	 
	/**
	 * Needs txtTituloGlop, so it may only run after initialize has looked it up.
	 */
	private void typeface_change() {

		Typeface face=Typeface.createFromAsset(getAssets(), "fonts/DroidSans.ttf");

		txtTituloGlop.setTypeface(face);
	}
	
	/**
	 * Lets the user pick list mode (radio0) or graphic mode (radio1); the choice is saved as
	 * banderaConf, where true means list mode.
	 */
	public void muestraAlertDialogImagen() {	
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pickView = inflater.inflate(R.layout.configuracion_imagen, (ViewGroup) findViewById(R.id.picker_clean_memoria_cache));
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(pickView);
		alertDialogMemoriaCache = builder.create();		
		alertDialogMemoriaCache.show();

		Button btnAceptar = (Button) pickView.findViewById(R.id.btnPickerAceptar);		
		
		final TextView lblPickerAux = (TextView) pickView.findViewById(R.id.lblPicker);
		RadioButton radio0 = (RadioButton) pickView.findViewById(R.id.radio0);
		RadioButton radio1 = (RadioButton) pickView.findViewById(R.id.radio1);
		final TextView txtAviso = (TextView) pickView.findViewById(R.id.txtAviso);
		txtAviso.setText("");
		
		// The graphic option warns about the duration of the image copy; choosing the list option
		// clears the warning.
		radio1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				txtAviso.setText("Este proceso puede tardar entre 1 y 3 minutos en función del dispositivo," +
						" vamos a crear una colección de imágenes para los productos.");
			}
		});
		
		radio0.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				txtAviso.setText("");
			}
		});
		
		// Reads the same preferences file that onCreate opened.
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		
		CheckBox imgArticulos = (CheckBox)pickView.findViewById(R.id.txtImg);
		CheckBox imgFamilias = (CheckBox)pickView.findViewById(R.id.txtImgFamilias);
		CheckBox checkNombres = (CheckBox)pickView.findViewById(R.id.CheckBox01);
		CompoundButton radio2 = (CompoundButton)pickView.findViewById(R.id.radio2);
		// These widgets are hidden, yet their checked state is still read when the user accepts.
		checkNombres.setVisibility(View.INVISIBLE);
		radio2.setVisibility(View.INVISIBLE);
		imgFamilias.setVisibility(View.INVISIBLE);
		imgArticulos.setVisibility(View.INVISIBLE);

		// A missing key counts as true, so list mode is preselected on a first run.
		if (prefs.getBoolean("banderaConf", true) == true){
			radio0.setChecked(true);
		}else if (prefs.getBoolean("banderaConf", true) == false){
			radio1.setChecked(true);
		}else{
			radio0.setChecked(true);
		}
		
		// A long press on the label opens the quick import screen
		lblPickerAux.setOnLongClickListener(new View.OnLongClickListener() {				
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed after starting ImportarRapido.
				Intent i = new Intent(ctx, ImportarRapido.class);
	        	startActivity(i);			
				return false;
			}
		});
			
		
		// List mode saves true and closes at once; graphic mode saves false, shows a progress
		// dialog that cannot be cancelled and starts the copy, leaving this dialog open until
		// onPostExecute closes it.
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
					if (radio0.isChecked()){
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("banderaConf", true);
						editor.commit();
						
						alertDialogMemoriaCache.dismiss();
		
					}else if (radio1.isChecked()){
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("banderaConf", false);
						editor.commit();
						progDialog = ProgressDialog.show(ctx, "Cargando imágenes de los productos" , "Este proceso puede tardar unos minutos en función del dispositivo", true,false);
						new leerArticulos().execute();
					}				
					// Only a notice; nothing else depends on these boxes.
					if (imgArticulos.isChecked() || imgFamilias.isChecked()){
						Toast toast = Toast.makeText(ctx, "Version Demo", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, -100);
						toast.show();
					}
			}
		});
		
	}

	/**
	 * Asks for the key of employee e in a light or dark layout chosen by modo_color, which
	 * defaults to the light one; the soft keyboard is forced visible so the user can type at once.
	 */
	public void muestraDialogClave(Empleado e){
		AlertDialog.Builder alertadd;
		LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view;
		if (prefs.getBoolean("modo_color", true)){					
			view = factory.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			view = factory.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		
		alertadd = new AlertDialog.Builder(ctx);
		alertadd.setView(view);
		
		final AlertDialog alertDialog = alertadd.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alertDialog.show();
		TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
		final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
		Button btnPickerAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
		Button btnPickerCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
    	
		lblPicker.setText(getResources().getString(R.string.picker_clave_empleado));
    	// Puts the cursor at the end of any text already in the field.
    	txtPicker.setSelection(txtPicker.getText().length());
		
    	btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// On a match this follows the same path as a direct login and finishes this screen
				// so the back key cannot return to it; on a mismatch the dialog stays open for
				// another try.
				if (UtilsGlop.descifraClaveEmpleados(txtPicker.getText().toString(), e.getClave())) {
					alertDialog.dismiss();
					Intent intent = new Intent(ctx, HomeActivity.class);
					intent.putExtra("empleado", e);							
					intent.putExtra("mesasOcupadas", mesasOcupadas);
					intent.putExtra("salones", salones);
	    			
					startActivity(intent);
					overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);			
					finish();
				}else{
					Toast toast = Toast.makeText(ctx, R.string.aviso_clave_incorrecta, Toast.LENGTH_SHORT);
        	    	toast.setGravity(Gravity.CENTER, 0, -100);
        	    	toast.show();
				}
			}
		});
    	
    	btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});				
	}
	/**
	 * Reuses the key dialog layout with the text field hidden to ask about leaving; super is not
	 * called, so the back key alone never closes the screen.
	 */
	@Override
	public void onBackPressed() {
		LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view;
		if (prefs.getBoolean("modo_color", true)){					
			view = factory.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			view = factory.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		
		AlertDialog.Builder alertadd = new AlertDialog.Builder(ctx);
		alertadd.setView(view);
		
		final AlertDialog alertDialog = alertadd.create();
		alertDialog.show();
		TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
    	EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
    	Button btnPickerAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
    	Button btnPickerCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
    	
    	lblPicker.setText(getResources().getString(R.string.aviso_salir));
    	txtPicker.setVisibility(View.GONE);
    	
		btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Disconnects before finishing, so leaving through this dialog always closes the
				// connection first.
				UtilsConsultasGlop.disconnect();
				alertDialog.dismiss();
				finish();
			}
		});
    	
    	btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});		
	}
	
	/**
	 * Order matters: prefs must be set before getDatosIntent and initialize, because later dialogs
	 * read prefs and initialize needs the intent lists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsApp.setCajaAbierta(true);
		setContentView(R.layout.empleados);
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Resets the aux flag to false each time the screen is created.
		editor.putBoolean("aux", false);
		editor.commit();
		getDatosIntent();

		initialize();
		
		// Only the demo version asks about the work mode here.
		if (UtilsApp.isVersionDemo()){
			pregunta();
		}
	}
	
	/**
	 * Renders one row per employee with the name and a logo, both of which can be tapped to log
	 * in.
	 */
	class AdaptadorListaEmpleados extends ArrayAdapter {
		Activity context;
		AdaptadorListaEmpleados(Activity context) {
			super(context, R.layout.menu_list_view_empleados, empleados);
			// initialize replaces a null list before building the adapter, so the error branch is
			// not reached from there.
			if (empleados == null) {
				Log.e(TAG, "empleados es null en AdaptadorListaEmpleados");
			} else {
				Log.e(TAG, "Empleados BIEN en AdaptadorListaEmpleados");
			}
			this.context = context;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View item = context.getLayoutInflater().inflate(R.layout.menu_list_view_empleados, null);
			ImageView imgLogoEmpleado = (ImageView) item.findViewById(R.id.imgLogoEmpleado);
			final TextView txtNombreEmpleado = (TextView) item.findViewById(R.id.txtNombreEmpleado);
			txtNombreEmpleado.setText(empleados.get(position).getNombre());
			empleados.get(position).getClave();
			
			// Outside the demo, an employee whose stored key accepts an empty string enters
			// directly; any other employee gets the key dialog. In the demo, tapping the name
			// enters without a key check.
			txtNombreEmpleado.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (!UtilsApp.isVersionDemo()) {
						
						if (UtilsGlop.descifraClaveEmpleados("", empleados.get(position).getClave()))
						{
							Intent intent = new Intent(ctx, HomeActivity.class);
			    			intent.putExtra("empleado", empleados.get(position));							
			    			intent.putExtra("mesasOcupadas", mesasOcupadas);
			    			intent.putExtra("salones", salones);
			    			
							startActivity(intent);
							overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);			
							finish();
						} else {
							muestraDialogClave(empleados.get(position));
						}
					} else {
						Intent intent = new Intent(ctx, HomeActivity.class);
						intent.putExtra("empleado", empleados.get(position));							
						intent.putExtra("mesasOcupadas", mesasOcupadas);
						intent.putExtra("salones", salones);
						startActivity(intent);
						overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);			
						finish();
					}
				}
			});
			
			// Same check as the name outside the demo; in the demo a tap on the logo does nothing.
			imgLogoEmpleado.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (!UtilsApp.isVersionDemo()) {
						if (UtilsGlop.descifraClaveEmpleados("", empleados.get(position).getClave())) {
							Intent intent = new Intent(ctx, HomeActivity.class);
			    			intent.putExtra("empleado", empleados.get(position));							
			    			intent.putExtra("mesasOcupadas", mesasOcupadas);
			    			intent.putExtra("salones", salones);
			    			
			    			
							startActivity(intent);
							overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
							finish();
						} else {
							muestraDialogClave(empleados.get(position));
						}
					}
				}
			});
			
			return(item);
		}
	}
		
	// Copies the article and family images to local storage in the background
	private class leerArticulos extends AsyncTask <Object,Object,Object>{
		@Override
		protected Object doInBackground(Object... params) {			
			UtilsGlop.copyXmlToSD(26);
			UtilsApp.setesFamilia(false);
			XMLFotos.traspasarImg();			
			UtilsGlop.copyXmlToSD(27);
			UtilsApp.setesFamilia(true);
			XMLFotos.traspasarImg();
			
			return null;
		}		
		
		@Override
		protected void onPostExecute(Object result) {
			progDialog.dismiss();
			alertDialogMemoriaCache.dismiss();

	        AlertDialog mensajeFinal= new AlertDialog.Builder(EmpleadoActivity.this).create();
	        mensajeFinal.setTitle("Proceso finalizado");
	        mensajeFinal.setMessage("Proceso finalizado correctamente!");
	        // A null listener means the button only closes the message.
	        mensajeFinal.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (android.content.DialogInterface.OnClickListener) null);
	        mensajeFinal.getWindow().setGravity(Gravity.CENTER);
	        mensajeFinal.show();
		}		
	}	
}

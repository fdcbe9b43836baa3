package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.JSONalergenos;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.XMLconfiguracion;
import talnevo.com.clases_simples.Alergeno;
import talnevo.com.clases_simples.Configuracion;
import talnevo.com.clases_simples.Empleado;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class ConfiguracionActivity extends Activity{

    private final Context ctx;

    private SharedPreferences prefs;
    private SharedPreferences editor;
    private Empleado empleado;


    /**
     * Shows the extra-data options for notes without the stock item. After confirmation it saves
     * each choice to preferences and, when allergens are ticked, downloads and stores their data
     * and images.
     */
    private void configuraExtrasNotasSinStock() {

        CharSequence[] sequences = new CharSequence[]{"Mostrar alergenos", "Mostrar descripcion larga", "Imagenes destacadas", "Artículos relacionados"};

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Datos extras de las notas");

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        Boolean mostrarAlergenos = prefs.getBoolean("mostrar_alergenos", false);
        Boolean mostrarDescripcion = prefs.getBoolean("mostrar_descripcion", false);
        Boolean mostrarImagen = prefs.getBoolean("mostrar_imagen", false);
        Boolean mostrarRelacionados = prefs.getBoolean("mostrar_relacionados", false);
        // The order of these values must match the order of sequences. The Aceptar handler reads
        // them back by position: index 0 is alergenos, 1 is descripcion, 2 is imagen and 3 is
        // relacionados.
        boolean[] checked = new boolean[]{mostrarAlergenos, mostrarDescripcion, mostrarImagen, mostrarRelacionados, false};

         ad.setMultiChoiceItems(sequences, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                        // The same array given to setMultiChoiceItems is updated here, and the
                        // Aceptar handlers read it later. It is the only record of the user's
                        // choices once this dialog is cancelled.
                        checked[which] = isChecked;
                    }
                }//End OnMultiChoiceClickListener
        );
        ad.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = null;

                // When modo_color is missing it defaults to true, which picks the light layout.
                if(prefs.getBoolean("modo_color", true))
                    layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                else
                    layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(layout);

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
                final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
                final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

                lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
                // The comment picker is reused here as a yes/no confirmation, so its text field is
                // hidden.
                txtPicker.setVisibility(View.GONE);

                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The confirmation closes first, and the preferences and downloads follow
                        // afterwards.
                        alertDialog.dismiss();


                        //Guardo en las preferencias las opciones seleccionadas
                        prefs.edit().putBoolean("mostrar_alergenos", (Boolean) checked[0]).commit();
                        prefs.edit().putBoolean("mostrar_descripcion", (Boolean) checked[1]).commit();
                        prefs.edit().putBoolean("mostrar_imagen", (Boolean) checked[2]).commit();
                        prefs.edit().putBoolean("mostrar_relacionados", (Boolean) checked[3]).commit();


                        if((Boolean)checked[0]){

                            String xmlAlergenos = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=34]");

                            //Si tenemos el xml de alergenos bien cargado

                            if( xmlAlergenos!=null && !xmlAlergenos.equals("")){

                                //Eliminamos el archivo de la SDcard por si ya existía
                                File file = new File(JSONalergenos.SDalergenosJSON);
                                // The old file is deleted before the copy is attempted. If
                                // compruebaYcopia then returns false, no allergen file is left on
                                // the card.
                                if(file.exists()) file.delete();

                                //Lo copiamos a la SDcard
                                if(SplashActivity.compruebaYcopia(xmlAlergenos, JSONalergenos.SDalergenosJSON)) {
                                    Log.d("ConfiguracionActivity", "doInBackground: Terminado de guardar xml clientes automático");
                                }

                                // This runs whether or not the copy reported success. It is
                                // skipped only when the fetched text is null or empty.
                                guardarImagenes();
                            }
                        }
                        Log.i("ConfiguracionActivity", "onClick: guardado en sharedprefs: " +(Boolean)checked[0] + " " + (Boolean)checked[1] + " "  + (Boolean)checked[2]);


                    }
                });
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();
                    }
                });
                // This closes the choice list before the confirmation is answered. The choices are
                // not lost, because the nested handlers keep the checked array.
                dialog.cancel();
            }
        });
        ad.create().show();
    }


    /**
     * Same flow as the variant without stock, with "Mostrar stock" added at index 1. Stock cannot
     * be unticked while stock warnings are active, and when it is ticked the stock data is
     * downloaded as well.
     */
    private void configuraExtrasNotas() {

        CharSequence[] sequences = new CharSequence[]{"Mostrar alergenos", "Mostrar stock", "Mostrar descripcion larga", "Imagenes destacadas", "Artículos relacionados"};

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Datos extras de las notas");

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        Boolean mostrarAlergenos = prefs.getBoolean("mostrar_alergenos", false);
        Boolean mostrarStock = prefs.getBoolean("mostrar_stock", false);
        Boolean mostrarDescripcion = prefs.getBoolean("mostrar_descripcion", false);
        Boolean mostrarImagen = prefs.getBoolean("mostrar_imagen", false);
        Boolean mostrarRelacionados = prefs.getBoolean("mostrar_relacionados", false);
        // Unlike the variant without stock, index 1 here is stock, so every later index is one
        // higher. Writes and reads must use this layout.
        boolean[] checked = new boolean[]{mostrarAlergenos, mostrarStock, mostrarDescripcion, mostrarImagen, mostrarRelacionados};

         ad.setMultiChoiceItems(sequences, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                        //No podremos desactivar el stock si los avisos de stock están activos
                        if(which==1 && (prefs.getBoolean("stock_min", false) || prefs.getBoolean("sin_stock", false))){
                           //Mostramos aviso
                            UtilsGlop.showAlertDialog(ctx, "Aviso", "No puede desactivar este párametro ya que tiene activos los avisos de stock.");

                            //Lo volvemos a seleccionar
                            checked[which] = true;
                            ((AlertDialog)dialog).getListView().setItemChecked(which, true);

                        }else
                            checked[which] = isChecked;
                    }
                }//End OnMultiChoiceClickListener
        );
        ad.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = null;

                if(prefs.getBoolean("modo_color", true))
                    layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                else
                    layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(layout);

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
                final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
                final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

                lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
                txtPicker.setVisibility(View.GONE);

                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();


                        //Guardo en las preferencias las opciones seleccionadas
                        prefs.edit().putBoolean("mostrar_alergenos", (Boolean) checked[0]).commit();
                        // The indices follow this method's sequences: 0 alergenos, 1 stock, 2
                        // descripcion, 3 imagen, 4 relacionados.
                        prefs.edit().putBoolean("mostrar_stock", (Boolean) checked[1]).commit();
                        prefs.edit().putBoolean("mostrar_descripcion", (Boolean) checked[2]).commit();
                        prefs.edit().putBoolean("mostrar_imagen", (Boolean) checked[3]).commit();
                        prefs.edit().putBoolean("mostrar_relacionados", (Boolean) checked[4]).commit();

                        if((Boolean)checked[0]){

                            String xmlAlergenos = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=34]");

                            //Si tenemos el xml de alergenos bien cargado
                            if( xmlAlergenos!=null && !xmlAlergenos.equals("")){

                                //Eliminamos el archivo de la SDcard por si ya existía
                                File file = new File(JSONalergenos.SDalergenosJSON);
                                if(file.exists()) file.delete();

                                //Lo copiamos a la SDcard
                                if(SplashActivity.compruebaYcopia(xmlAlergenos, JSONalergenos.SDalergenosJSON)) {
                                    Log.d("ConfiguracionActivity", "doInBackground: Terminado de guardar xml clientes automático");
                                }

                                guardarImagenes();
                            }
                        }

                        // The stock file is fetched only when stock is ticked. Unticking it leaves
                        // any earlier file in place.
                        if((Boolean)checked[1]){

                            String xmlStock = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=35]");

                            //Si tenemos el xml de stock bien cargado
                            if( xmlStock!=null && !xmlStock.equals("")){

                                //Eliminamos el archivo de la SDcard por si ya existía
                                File file = new File(JSONalmacenes.SDalmacenesJSON);
                                if(file.exists()) file.delete();

                                //Lo copiamos a la SDcard
                                if(SplashActivity.compruebaYcopia(xmlStock, JSONalmacenes.SDalmacenesJSON)) {
                                    Log.d("ConfiguracionActivity", "doInBackground: Terminado de guardar xml clientes automático");
                                }
                            }

                        }
                        Log.i("ConfiguracionActivity", "onClick: guardado en sharedprefs: " +(Boolean)checked[0] + " " + (Boolean)checked[1] + " "  + (Boolean)checked[2]);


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
        ad.create().show();
    }


    /**
     * Writes each allergen image to imgAlergenos/<id>.png, decoded from its Base64 src. The folder
     * is created when missing, and allergens with an empty src get no file.
     */
    private void guardarImagenes() {

        File file = new File(UtilsGlop.SDcardPathTalneVo + "imgAlergenos");

        if (!file.exists())
            file.mkdirs();

        //Leemos los datos allí contenidos de forma que obtengo un vector de objetos con todos los alergenos
        ArrayList<Alergeno> alergenos = JSONalergenos.readAlergenos();

        //Recorremos el vector y guardamos las imagenes en la SDCard
        for (int i = 0; i < alergenos.size(); i++) {
            if (!alergenos.get(i).getSrc().isEmpty()) {

                // A decode or write failure is caught per allergen, so one bad entry does not stop
                // the rest.
                try {
                    byte[] decodedString = Base64.decode(alergenos.get(i).getSrc(), Base64.DEFAULT);
                    FileOutputStream fos = new FileOutputStream(UtilsGlop.SDcardPathTalneVo + "imgAlergenos/" + alergenos.get(i).getId() + ".png"); //write the bytes in file
                    fos.write(decodedString);
                    fos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Opens the dialog for the PC connection settings. On Aceptar the new settings are saved, the
     * current connection is closed and the app restarts from SplashActivity.
     */
    public void muestraAlertDialogConexionPC() {

        //Si el nivel del wifi es menor o igual que uno mostramos un aviso al usuario y no seguimos
        if(UtilsNetwork.nivelDelWifiActual() <= 1 && !UtilsApp.isVersionDemo()){

            Toast toast = Toast.makeText(ctx,"Necesitas estar conectado a una red WIFI para poder conectar con Glop", Toast.LENGTH_SHORT);
            // Centred on both axes and shifted 100 px up from the centre.
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, -100);
            toast.show();

        }else{

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.picker_conexion_pc ,(ViewGroup)findViewById(R.id.picker_generico_2_botones));


            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setView(layout);

            final AlertDialog alertDialogConexionPC = builder.create();

            alertDialogConexionPC.show();


            //Obtenemos las referencias a los componentes de la interfaz
            final EditText txtConfigracion_PC_direccion_IP = (EditText) layout.findViewById(R.id.txtConfigracion_PC_direccion_IP);
            final TextView lblDireccionIP = (TextView) layout.findViewById(R.id.txtDireccionIP);
            final TextView lblDireccionMac = (TextView) layout.findViewById(R.id.txtDireccionMac);
            final EditText txtPuertoLectura = (EditText) layout.findViewById(R.id.txtPuertoLectura);
            final TextView btnRestaurar = (TextView) layout.findViewById(R.id.btnRestaurarUltimaConfiguracion);
            final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
            final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
            final CheckBox checkActivarPuerto = (CheckBox) layout.findViewById(R.id.checkActivarPuerto);
            final TextView lblPuertoLectura = (TextView) layout.findViewById(R.id.lblPuertoLectura);

            //Hacemos visible el campo puerto solo si así lo ha indicado el usuario
            checkActivarPuerto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The port label and field are shown or hidden together.
                    if(isChecked) {
                        txtPuertoLectura.setVisibility(View.VISIBLE);
                        lblPuertoLectura.setVisibility(View.VISIBLE);
                    }else {
                        txtPuertoLectura.setVisibility(View.GONE);
                        lblPuertoLectura.setVisibility(View.GONE);
                    }
                }
            });


            //Ponemos la configuración previa en los componentes del layout, si no la tenemos, usamos la última guardada en las preferencias
            Configuracion conf = XMLconfiguracion.getConfiguracionXML();
            // The saved XML configuration takes priority. Only when it is absent are the values
            // last stored in preferences used, with the port defaulting to "17281".
            if(conf != null){
                txtConfigracion_PC_direccion_IP.setText(conf.getDireccionIPHost());
                txtPuertoLectura.setText(""+conf.getPuertoLectura());
            }else{
                txtConfigracion_PC_direccion_IP.setText(prefs.getString("ipAux", ""));
                txtPuertoLectura.setText(prefs.getString("puertoLectura", "17281"));
            }

            //Ponemos la MAC y la IP de este dispositivo en su label correspondiente
            lblDireccionIP.setText(UtilsNetwork.getIpAddress_Local(ctx));
            lblDireccionMac.setText(UtilsApp.getMacAddress(ctx));


            txtConfigracion_PC_direccion_IP.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The picker opens only on ACTION_DOWN, so one tap opens one dialog and not
                    // one per event in the gesture.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.picker_campo_prohibido, (ViewGroup) findViewById(R.id.picker_campo_prohibido));
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setView(layout);

                        // Not cancelable, so the only ways out are Aceptar and Cancelar.
                        final AlertDialog alertDialog = builder.setCancelable(false).create();

                        // The soft input mode is set before show() so the keyboard is already up
                        // for txtPicker.
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        alertDialog.show();

                        TextView lblPicker = (TextView)layout.findViewById(R.id.lblPicker);
                        TextView lblContenido = (TextView)layout.findViewById(R.id.lblContenido);
                        final EditText txtPicker = (EditText)layout.findViewById(R.id.txtPicker);
                        txtPicker.setInputType(InputType.TYPE_CLASS_PHONE);
                        final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
                        final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

                        lblPicker.setText(R.string.aviso_continuar_I);
                        lblContenido.setText(R.string.aviso_continuar_II);
                        // The picker is prefilled from the stored ipAux, not from the text
                        // currently shown in the IP field.
                        txtPicker.setText(prefs.getString("ipAux", ""));
                        txtPicker.setSelection(txtPicker.getText().length());


                        btnAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                txtConfigracion_PC_direccion_IP.setText(txtPicker.getText());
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
                    // Returning false lets the touch continue to the EditText after the picker has
                    // been opened.
                    return false;
                }
            });


            txtPuertoLectura.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.picker_campo_prohibido, (ViewGroup) findViewById(R.id.picker_campo_prohibido));
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setView(layout);

                        final AlertDialog alertDialog = builder.setCancelable(false).create();

                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        alertDialog.show();

                        TextView lblPicker = (TextView)layout.findViewById(R.id.lblPicker);
                        TextView lblContenido = (TextView)layout.findViewById(R.id.lblContenido);
                        final EditText txtPicker = (EditText)layout.findViewById(R.id.txtPicker);
                        txtPicker.setInputType(InputType.TYPE_CLASS_PHONE);
                        final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
                        final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

                        lblPicker.setText(R.string.aviso_continuar_I);
                        lblContenido.setText(R.string.aviso_continuar_II);
                        // The picker is prefilled from the stored puertoLectura, defaulting to
                        // "17281". It does not use the port field's current text.
                        txtPicker.setText(prefs.getString("puertoLectura", "17281"));
                        txtPicker.setSelection(txtPicker.getText().length());


                        btnAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                int puerto;

                                try {
                                    // Input that is not a number, including an empty field, shows
                                    // a warning and puts "0" in the port field. For example, "abc"
                                    // becomes 0.
                                    puerto = Integer.parseInt(txtPicker.getText().toString());
                                } catch (NumberFormatException e) {
                                    UtilsGlop.showAlertDialog(ctx, R.string.aviso_Integer_parseInt);
                                    alertDialog.dismiss();
                                    puerto = 0;
                                }

                                txtPuertoLectura.setText(puerto+"");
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
                    return false;
                }
            });

            btnRestaurar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View layout = null;

                        if(prefs.getBoolean("modo_color", true))
                            layout = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico_2_botones));
                        else
                            layout = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico_2_botones));

                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setView(layout);

                        final AlertDialog alertDialog = builder.setCancelable(false).create();


                        alertDialog.show();

                        TextView lblContenido = (TextView)layout.findViewById(R.id.lblContenido);
                        final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);

                        lblContenido.setText(R.string.aviso_configuracion_restaurada);

                        btnAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                  // Both values come from conf_direccionIP_host and
                                  // conf_puerto_lectura. Either field becomes empty when its key
                                  // is missing.
                                  txtConfigracion_PC_direccion_IP.setText(prefs.getString("conf_direccionIP_host", ""));
                                  txtPuertoLectura.setText(prefs.getString("conf_puerto_lectura", ""));
                                alertDialog.dismiss();
                            }
                        });
                    }
                    return false;
                }
            });
            // Builds the new configuration from the two fields, saves it and reconnects.
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Configuracion newConf = new Configuracion();

                    newConf.setDireccionIPHost(txtConfigracion_PC_direccion_IP.getText().toString());

                    //Eliminamos todos los caracteres que no sean numeros y convertimos de string a int
                    newConf.setPuertoLectura(Integer.parseInt((txtPuertoLectura.getText().toString()).replaceAll("\\D+","")));


                    //Guardamos los datos
                    XMLconfiguracion.writeConfiguracionXML(newConf);

                    //Cerramos el diálogo y desconectamos el socket de la conexión anterior, para poder crear un nuevo socket con los datos nuevos
                    alertDialogConexionPC.dismiss();
                    UtilsConsultasGlop.disconnect();

                    //Terminamos esta actividad
                    ConfiguracionActivity.this.finish();


                    SharedPreferences.Editor editor = prefs.edit();
                    // The IP is stored trimmed here, while the XML received the untrimmed text.
                    // The port is stored as the raw text, not the parsed number: "17.281" is saved
                    // here as "17.281" but in the XML as 17281.
                    editor.putString("ipAux", txtConfigracion_PC_direccion_IP.getText().toString().trim()); // value to store
                    editor.putString("puertoLectura", txtPuertoLectura.getText().toString().trim()); // value to store
                    editor.commit();

                    prefs.edit().commit();

                    //En caso de que hubiese un empleado logueado le sacamos de la sesión
                    HomeActivity.empleado=null;

                    // The app restarts from SplashActivity so the connection is set up again with
                    // the saved data.
                    Intent i= new Intent(ctx, SplashActivity.class);
                    ConfiguracionActivity.this.startActivity(i);
                }
            });
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogConexionPC.dismiss();
                }
            });
        }

    }

}

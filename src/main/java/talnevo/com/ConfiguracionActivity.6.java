package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsGlop;

import telnedex.gd2017.R;

/**
 * Settings screen. Each option opens a checkbox dialog whose choice is written to
 * SharedPreferences only after a second confirmation dialog.
 */
public class ConfiguracionActivity extends Activity{

    private SharedPreferences prefs;
    private final Context ctx;

    /**
     * Shows the DOJO choice (device and on-device printing). After confirmation it stores both
     * flags and relaunches the configuration screen.
     */
    private void activarDOJO(){

        final CharSequence[] items = {"Activar dispositivo DOJO","Activar impresión en el dispositivo"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle("Activar dispositivo DOJO");

        prefs.edit();

        // The field is reassigned from the private preferences file each time the dialog opens.
        // All listeners below read and write through this field.
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);

        Boolean dojoactivo = prefs.getBoolean("dojo_activo", false);
        Boolean impresionDojoActivo = prefs.getBoolean("impresion_dojo_activo", false);

        // The listeners below capture and mutate this array, so it always holds the live checkbox
        // state. dojoactivo and impresionDojoActivo keep the saved values so the confirmation can
        // tell what changed.
        final boolean[] checkedItems = {dojoactivo, impresionDojoActivo};

        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            // indexSelected contains the index of item (of which checkbox checked)
            @Override
            public void onClick(DialogInterface dialog, int indexSelected,
                                boolean isChecked) {

                // indexSelected follows the order of items: 0 is the device, 1 is printing.
                checkedItems[indexSelected] = isChecked;

            }

        });

        // Set the positive/yes button click listener
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view;
                // "modo_color" defaults to true, so the light layout is used when the preference
                // was never set.
                if (prefs.getBoolean("modo_color", true)) {
                    view = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                } else {
                    view = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                }
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctx);
                alertDialogBuilderUserInput.setView(view);
                final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
                alertDialog.show();
                final TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
                Button btnPickerAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
                Button btnPickerCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);

                // The label compares the new choice with the saved state. It shows the confirm
                // text only when DOJO is newly switched on, or DOJO stays on and printing is newly
                // switched on. For example, saved (true,false) and chosen (true,true) gives
                // confirmar. Saved (true,true) and chosen (true,true) gives cancelar, as does
                // unchecking DOJO.
                if(checkedItems[0]){
                    if (!dojoactivo){
                        lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
                    }else{

                        if(checkedItems[1]){
                            if(!impresionDojoActivo)
                                lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
                            else
                                lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));

                        }else{
                            lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));

                        }
                    }
                }else{
                    lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
                }
                txtPicker.setVisibility(View.GONE);
                btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // commit() writes synchronously, so both flags are persisted before the
                        // screen is relaunched below.
                        prefs.edit().putBoolean("dojo_activo", checkedItems[0]).commit();
                        prefs.edit().putBoolean("impresion_dojo_activo", checkedItems[1]).commit();
                        Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checkedItems[0]);
                        lanzaIntentConfiguracionActivity();
                    }
                });
                btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                // This closes the choice dialog once the confirmation is up. The confirmation is a
                // separate dialog and stays open.
                dialogInterface.cancel();

            }
        });

        // Display the alert dialog on screen
        builder.create().show();

    }

    /**
     * Shows the Pago Móvil choice (device and split payments). After confirmation it stores both
     * flags and, when needed, asks for merchant ID, terminal ID and activation code. A non-empty
     * set is sent to SoftposAppLoader for registration.
     */
    private void activarPagoMovil(){

        final CharSequence[] items = {"Activar dispositivo Pago Móvil","Activar pagos divididos"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle("Activar dispositivo Pago Móvil");

        prefs.edit();

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);


        Boolean pagomovilactivo = prefs.getBoolean("pago_movil_activo", false);
        Boolean divisionOblarixActivo = prefs.getBoolean("division_oblarix_activo", false);

        // Same pattern as the DOJO dialog: the array is live checkbox state and the two Booleans
        // hold the saved values.
        final boolean[] checkedItems = {pagomovilactivo, divisionOblarixActivo};

        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            // indexSelected contains the index of item (of which checkbox checked)
            @Override
            public void onClick(DialogInterface dialog, int indexSelected,
                                boolean isChecked) {

                // Index 0 is Pago Móvil activation and index 1 is split payments, matching items.
                checkedItems[indexSelected] = isChecked;

            }

        });

        String mid = prefs.getString("MID", "");
        String tid = prefs.getString("TID", "");
        String ac = prefs.getString("AC", "");

        // Editar Registro is offered only when at least one credential is already stored. With
        // MID, TID and AC all empty the button is absent, and the credentials are asked for after
        // accepting instead.
        if (!mid.equals("") || !tid.equals("") || !ac.equals("")) {
            builder.setNeutralButton("Editar Registro", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
                    builder.setTitle("¡Atención!");
                    // Mensaje informativo para el usuario
                    builder.setMessage("Ingrese los datos que le han proporcionado (ID Comercio, ID Terminal y Código de Activación)");

                    // Layout principal
                    LinearLayout layout = new LinearLayout(ConfiguracionActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(50, 20, 50, 20);

                    // Campo para ID Comercio
                    final EditText inputMID = new EditText(ConfiguracionActivity.this);
                    inputMID.setHint("ID Comercio");
                    inputMID.setText(prefs.getString("MID", ""));
                    layout.addView(inputMID);

                    // Campo para ID Terminal
                    final EditText inputTID = new EditText(ConfiguracionActivity.this);
                    inputTID.setHint("ID Terminal");
                    inputTID.setText(prefs.getString("TID", ""));
                    layout.addView(inputTID);

                    // Campo para Código de Activación
                    final EditText inputAC = new EditText(ConfiguracionActivity.this);
                    inputAC.setHint("Código de Activación");
                    inputAC.setText(prefs.getString("AC", ""));
                    layout.addView(inputAC);

                    builder.setView(layout);

                    // Botón para guardar los valores
                    builder.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String tid = inputTID.getText().toString().trim();
                            String mid = inputMID.getText().toString().trim();
                            String ac = inputAC.getText().toString().trim();

                            // Validar que todos los campos no estén vacíos
                            if (!tid.isEmpty() && !mid.isEmpty() && !ac.isEmpty()) {

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("TID", tid); // Guardar ID Terminal
                                editor.putString("MID", mid); // Guardar ID Comercio
                                editor.putString("AC", ac);   // Guardar Código de Activación
                                editor.apply(); // Aplicar cambios de forma asíncrona

                                Toast.makeText(ConfiguracionActivity.this, "Datos guardados", Toast.LENGTH_SHORT).show();
                                PaymentDataRequest registerData = new PaymentDataRequest();
                                // apply() updates the in-memory preferences at once, so these
                                // reads return the trimmed values just entered even though the
                                // disk write may still be pending.
                                registerData.setTerminalId(prefs.getString("TID",""));
                                registerData.setActivationCode(prefs.getString("AC",""));
                                registerData.setMerchantId(prefs.getString("MID",""));

                                // The loader gets the application context rather than the
                                // activity, so it does not hold this screen.
                                SoftposAppLoader appLoader = new SoftposAppLoader(getApplicationContext());
                                appLoader.getRegister(registerData);
                            } else {
                                Toast.makeText(ConfiguracionActivity.this, "Todos los campos son obligatorios", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Botón para cancelar
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            });
        }

        // Set the positive/yes button click listener
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view;
                if (prefs.getBoolean("modo_color", true)) {
                    view = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                } else {
                    view = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                }
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctx);
                alertDialogBuilderUserInput.setView(view);
                final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
                alertDialog.show();
                final TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
                Button btnPickerAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
                Button btnPickerCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);

                // This message is the same whether or not the choice differs from the saved state.
                lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
                txtPicker.setVisibility(View.GONE);
                btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // Both flags are written before the credentials prompt appears. Cancelling
                        // that prompt overwrites them with false again.
                        prefs.edit().putBoolean("pago_movil_activo", checkedItems[0]).commit();
                        prefs.edit().putBoolean("division_oblarix_activo", checkedItems[1]).commit();
                        Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checkedItems[0]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
                        builder.setTitle("¡Atención!");
                        // Mensaje informativo para el usuario
                        builder.setMessage("Ingrese los datos que le han proporcionado (ID Comercio, ID Terminal y Código de Activación)");

                        // Layout principal
                        LinearLayout layout = new LinearLayout(ConfiguracionActivity.this);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setPadding(50, 20, 50, 20);

                        // Campo para ID Comercio
                        final EditText inputMID = new EditText(ConfiguracionActivity.this);
                        inputMID.setHint("ID Comercio");
                        inputMID.setText(prefs.getString("MID", ""));
                        layout.addView(inputMID);

                        // Campo para ID Terminal
                        final EditText inputTID = new EditText(ConfiguracionActivity.this);
                        inputTID.setHint("ID Terminal");
                        inputTID.setText(prefs.getString("TID", ""));
                        layout.addView(inputTID);

                        // Campo para Código de Activación
                        final EditText inputAC = new EditText(ConfiguracionActivity.this);
                        inputAC.setHint("Código de Activación");
                        inputAC.setText(prefs.getString("AC", ""));
                        layout.addView(inputAC);

                        builder.setView(layout);

                        // Botón para guardar los valores
                        builder.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String tid = inputTID.getText().toString().trim();
                                String mid = inputMID.getText().toString().trim();
                                String ac = inputAC.getText().toString().trim();

                                // Validar que todos los campos no estén vacíos
                                if (!tid.isEmpty() && !mid.isEmpty() && !ac.isEmpty()) {

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("TID", tid); // Guardar ID Terminal
                                    editor.putString("MID", mid); // Guardar ID Comercio
                                    editor.putString("AC", ac);   // Guardar Código de Activación
                                    editor.apply(); // Aplicar cambios de forma asíncrona

                                    Toast.makeText(ConfiguracionActivity.this, "Datos guardados", Toast.LENGTH_SHORT).show();
                                    PaymentDataRequest registerData = new PaymentDataRequest();
                                    registerData.setTerminalId(prefs.getString("TID",""));
                                    registerData.setActivationCode(prefs.getString("AC",""));
                                    registerData.setMerchantId(prefs.getString("MID",""));

                                    SoftposAppLoader appLoader = new SoftposAppLoader(getApplicationContext());
                                    appLoader.getRegister(registerData);
                                } else {
                                    Toast.makeText(ConfiguracionActivity.this, "Todos los campos son obligatorios", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Botón para cancelar
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Cancelling the credentials prompt undoes the flags committed
                                // just before it, so payment does not stay enabled without stored
                                // credentials.
                                prefs.edit().putBoolean("pago_movil_activo", false).commit();
                                prefs.edit().putBoolean("division_oblarix_activo", false).commit();
                            }
                        });
                        // The credentials dialog is built every time but shown only when payment
                        // is enabled and at least one of MID, TID or AC is still empty. With all
                        // three stored, accepting just saves the flags, with no further dialog and
                        // no relaunch.
                        if (checkedItems[0]) {
                            if (prefs.getString("MID", "").equals("") || prefs.getString("TID", "").equals("") || prefs.getString("AC", "").equals("")) {
                                builder.show();
                            }
                        }
                    }
                });
                btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                dialogInterface.cancel();

            }
        });

        // Display the alert dialog on screen
        builder.create().show();

    }

    /**
     * Shows the single Agnóstica toggle. Confirming stores the flag, and when it is enabled the
     * device configuration dialog opens next.
     */
    private void muestraDialogAgnostica(){
        final CharSequence[] items = {"Activar dispositivo Agnóstica"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle("Activar dispositivo Agnóstica");

        prefs.edit();

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);

        Boolean itosactivo = prefs.getBoolean("agnostica_activo", false);

        final boolean[] checkedItems = {itosactivo};

        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            // indexSelected contains the index of item (of which checkbox checked)
            @Override
            public void onClick(DialogInterface dialog, int indexSelected,
                                boolean isChecked) {

                checkedItems[indexSelected] = isChecked;

            }

        });

        // Set the positive/yes button click listener
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view;
                if (prefs.getBoolean("modo_color", true)) {
                    view = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                } else {
                    view = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                }
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctx);
                alertDialogBuilderUserInput.setView(view);
                final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
                alertDialog.show();
                final TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
                Button btnPickerAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
                Button btnPickerCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);

                // When Agnóstica was already active and stays checked, the confirmation is closed
                // right after being shown. Nothing is saved and the configuration dialog is not
                // opened again.
                if(checkedItems[0]){
                    if (!itosactivo){
                        lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
                    }else{
                        alertDialog.dismiss();
                    }
                }else{
                    lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
                }
                txtPicker.setVisibility(View.GONE);
                btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        prefs.edit().putBoolean("agnostica_activo", checkedItems[0]).commit();
                        Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checkedItems[0]);
                        // Configuration follows only when the device is being enabled. Disabling
                        // just stores false.
                        if(checkedItems[0]){
                            muestraDialogConfiguracionAgnostica();
                        }
                    }
                });
                btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                dialogInterface.cancel();

            }
        });

        // Display the alert dialog on screen
        builder.create().show();
    }

    /**
     * Shows the device name and the split-payment and printing options, with the port field
     * hidden. Values are saved only through the nested confirmation.
     */
    private void muestraDialogConfiguracionAgnostica(){
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view2 = layoutInflaterAndroid.inflate(R.layout.dialogo_conf_globalpay, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        AlertDialog.Builder alertDialogBuilderUserInput2 = new AlertDialog.Builder(ctx);
        alertDialogBuilderUserInput2.setView(view2);
        final AlertDialog alertDialog2 = alertDialogBuilderUserInput2.create();
        alertDialog2.show();
        String nombredispositivo = obtenerNombreDeDispositivo();
        final EditText puerto = (EditText) view2.findViewById(R.id.edPuerto);
        final TextView nombreDispositivo = (TextView) view2.findViewById(R.id.txtNombreDispo);
        final TextView btnAceptar = (TextView) view2.findViewById(R.id.lblBotonAceptar);
        // Aquí inicializamos el CheckBox de pagos divididos
        final CheckBox cbDividido = (CheckBox) view2.findViewById(R.id.cbDividido);
        cbDividido.setChecked(prefs.getBoolean("cobro_dividido", false));

        final CheckBox cbImpresion = (CheckBox) view2.findViewById(R.id.cbImpresion);
        // Printing defaults to enabled when the preference was never stored.
        cbImpresion.setChecked(prefs.getBoolean("impresion_dispositivo", true));

        String fabricanteAndroid = android.os.Build.MANUFACTURER + " " + Build.MODEL;
        // On devices whose manufacturer and model string contains "CM5-X", printing is forced off
        // and stored immediately. This happens when the dialog opens, whether or not the user
        // later confirms.
        if (fabricanteAndroid.contains("CM5-X")){
            prefs.edit().putBoolean("impresion_dispositivo", false).apply();
            cbImpresion.setVisibility(View.GONE);
        }
        nombreDispositivo.setText(nombredispositivo); // Mostrar nombre del dispositivo
        puerto.setVisibility(View.GONE); // Ocultar cuadro de texto para el puerto del servicio
        // The warning appears only when the box is checked, not when it is unchecked. It is
        // informational and does not undo the change.
        cbDividido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ConfiguracionActivity.this);
                    alert.setTitle("Aviso");
                    alert.setMessage("Si activa el cobro de pagos divididos en tarjeta, tenga en cuenta que si desea realizar abonos de las transacciones, estos debe realizarlos desde la pantalla de ventas de Glop en utilidades-buscar doc.-abonar doc. y este abono se realizará en efectivo y no por las tarjetas donde se ha cobrado el documento de venta.");
                    alert.setPositiveButton("Aceptar", null);
                    alert.create().show();
                }
            }
        });
        // Definimos el evento del botón Aceptar para guardar la configuración
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // This confirmation always uses the dark picker layout, regardless of
                // "modo_color".
                View view = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctx);
                alertDialogBuilderUserInput.setView(view);
                final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
                alertDialog.show();
                final TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
                Button btnPickerAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
                Button btnPickerCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
                lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
                txtPicker.setVisibility(View.GONE);

                // The checkbox states are stored only on this confirmation, not when they are
                // toggled.
                btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Guardamos la preferencia de Pagos Divididos y la de impresión
                        prefs.edit().putBoolean("cobro_dividido", cbDividido.isChecked()).apply();
                        prefs.edit().putBoolean("impresion_dispositivo", cbImpresion.isChecked()).apply();

                        Log.d("ConfiguracionActivity", "onClick: Guardado GlobalPay activo en prefs");
                        prefs.edit().commit();
                        // Se oculta el diálogo de confirmación
                        alertDialog.dismiss();
                        lanzaIntentConfiguracionActivity();
                    }
                });

                // Denying closes both the confirmation and the configuration dialog. The checkbox
                // changes are not saved on this path.
                btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Limpiamos el dato si se deniega
                        prefs.edit().putBoolean("itos_activo", false).apply();

                        Log.d("ConfiguracionActivity", "onClick: Guardado itos activo en prefs");
                        prefs.edit().commit();
                        // Se cierra el diálogo de confirmación
                        alertDialog.dismiss();
                        // Se cierra el diálogo de configuración
                        alertDialog2.dismiss();
                    }
                });
            }
        });
    }

}

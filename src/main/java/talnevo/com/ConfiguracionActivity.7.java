package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsGlop;

import telnedex.gd2017.R;

/**
 * This is the settings screen. Each option opens a dialog that writes one key in the preferences
 * file named by UtilsGlop.sharedPreferences. Most confirmations relaunch this activity so the list
 * reflects the saved value.
 */
public class ConfiguracionActivity extends Activity {

    private final Context ctx;
    private SharedPreferences prefs;

    /**
     * The HONEI switch works in two steps: a checkbox dialog, then a confirmation picker.
     * "honei_activo" is written only when the picker's Aceptar is pressed, and it defaults to
     * false when unset.
     */
    private void activarHONEI() {

        final CharSequence[] opciones = {
                "Activar dispositivo HONEI"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Activar dispositivo HONEI");
        // prefs must already be non-null here, because edit() is called on it before it is
        // reloaded on the next line.
        SharedPreferences.Editor editor = prefs.edit();
        // Reloading here makes the initial check state reflect the last committed value.
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        Boolean initChecked = prefs.getBoolean("honei_activo", false);
        // This is a one-element array so the anonymous listeners can update it; index 0 is the
        // only option.
        final boolean[] selecciones = {initChecked};

        builder.setMultiChoiceItems(opciones, selecciones, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indiceSeleccion, boolean boolSeleccionado) {
                // This only records the tick; nothing is persisted until the confirmation picker's
                // Aceptar.
                selecciones[indiceSeleccion] = boolSeleccionado;
            }
        });

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                View view;
                // "modo_color" defaults to true, so the light layout is used when the key was
                // never set.
                if (prefs.getBoolean("modo_color", true))
                    view = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                else
                    view = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(view);
                final AlertDialog alertD = builder.create();
                alertD.show();
                TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
                Button btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
                Button btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
                // There are three outcomes. Turning the option on from off shows the confirm text.
                // Leaving it on closes the picker at once, so nothing is saved or relaunched.
                // Unchecking, from either state, shows the cancel text, and its Aceptar stores
                // false.
                if (selecciones[0]) {
                    if (!initChecked) {
                        lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
                    } else {
                        alertD.dismiss();
                    }
                } else {
                    lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
                }
                // The shared picker layout carries a text field that a yes/no confirmation does
                // not use.
                txtPicker.setVisibility(View.GONE);
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertD.dismiss();
                        // commit() writes synchronously, so the value is stored before the screen
                        // is relaunched.
                        prefs.edit().putBoolean("honei_activo", selecciones[0]).commit();
                        Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: " + selecciones[0]);
                        lanzaIntentConfiguracionActivity();
                    }
                });
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertD.dismiss();
                    }
                });
                // This closes the checkbox dialog; the confirmation picker is a separate dialog
                // and stays shown.
                dialog.cancel();

            }
        });

        builder.create().show();
    }

    /**
     * The description option is a single choice saved as the strings "Activar" or "Desactivar"
     * under "descripcion_mostrar", matching list indexes 0 and 1.
     */
    private void mostrarDescripcion() {

        final CharSequence[] opciones = {
                "Mostrar Descripción",
                "Mostrar Descripción Pedidos"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.picker_configuracion_auto);
        SharedPreferences.Editor editor = prefs.edit();
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        String initChecked = prefs.getString("descripcion_mostrar", "Desactivar");
        // The stored string maps to the list index. "Activar" maps to 0, while a missing key reads
        // as "Desactivar" and maps to 1. Any other stored text leaves 0 selected.
        int seleccion = 0;
        if (initChecked.equals("Activar"))
            seleccion = 0;
        if (initChecked.equals("Desactivar"))
            seleccion = 1;

        builder.setSingleChoiceItems(opciones, seleccion, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indiceSeleccion) {
                // Tapping an item acts immediately; there is no Aceptar step. The key and value
                // are handed on to the confirmation or cancellation dialog.
                switch (indiceSeleccion) {
                    case 0:
                        muestraDialogoConfirmacion("descripcion_mostrar", "Activar");
                        break;
                    case 1:
                        muestraDialogoCancelacion("descripcion_mostrar", "Desactivar");
                        break;
                }
                editor.commit();
                // This closes the choice list right after the tap, leaving only the dialog opened
                // above.
                dialog.cancel();

            }
        });

        builder.create().show();
    }

    // Asks for the password that allows toggling real-time stock management
    private void pideContraseña() {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        final AlertDialog alertD = builder.create();
        // This makes the keyboard appear together with the dialog, so the password can be typed
        // straight away.
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertD.getWindow().setGravity(Gravity.CENTER);
        alertD.show();
        TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
        final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);

        txtPicker.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The password variation masks the typed characters.
        txtPicker.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        Button btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
        Button btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
        lblPicker.setText("Introduzca la contraseña");
        ImageButton btMas = (ImageButton) view.findViewById(R.id.btMas);
        ImageButton btMenos = (ImageButton) view.findViewById(R.id.btMenos);
        // The plus and minus buttons belong to the shared numeric picker layout and are hidden for
        // password entry.
        btMenos.setVisibility(View.GONE);
        btMas.setVisibility(View.GONE);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an exact, case-sensitive match with no trimming; a wrong entry only
                // shows a toast and leaves the dialog open.
                if (txtPicker.getText().toString().equals("cafeconleche")) {
                    AlertDialog.Builder aviso = new AlertDialog.Builder(ConfiguracionActivity.this);
                    aviso.setTitle("¡Atención!");
                    aviso.setMessage("La gestión de stock en tiempo real puede consumir una cantidad considerable de recursos en sus dispositivos (TPV y dispositivo móvil Android)." +
                            "\nSi no está seguro de si sus dispositivos pueden soportar la gestión de stock en tiempo real, no active esta opción." +
                            " Puede incurrir en cierres de la aplicación de forma inesperada.");
                    aviso.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // This flips "activarConfigStock", which defaults to false, instead of
                            // storing a chosen value. Every accepted warning inverts the current
                            // setting.
                            if (prefs.getBoolean("activarConfigStock", false))
                                prefs.edit().putBoolean("activarConfigStock", false).commit();
                            else
                                prefs.edit().putBoolean("activarConfigStock", true).commit();
                            lanzaIntentConfiguracionActivity();
                        }
                    });
                    aviso.show();
                } else {
                    Toast.makeText(ConfiguracionActivity.this, "Contraseña incorrecta", Toast.LENGTH_LONG).show();
                }
            }

        });

        alertD.show();
    }

    /**
     * This follows the same two-step flow as activarHONEI for "ocultar_actualizar", which defaults
     * to false.
     */
    private void ocultarActualizar() {

        final CharSequence[] opciones = {"Ocultar botón actualizar al iniciar"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ocultar botón actualizar al iniciar");
        SharedPreferences.Editor editor = prefs.edit();
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        Boolean initChecked = prefs.getBoolean("ocultar_actualizar", false);
        final boolean[] selecciones = {initChecked};

        builder.setMultiChoiceItems(opciones, selecciones, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indiceSeleccion, boolean boolSeleccionado) {
                selecciones[indiceSeleccion] = boolSeleccionado;
            }
        });

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                View view;
                if (prefs.getBoolean("modo_color", true))
                    view = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                else
                    view = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(view);
                final AlertDialog alertD = builder.create();
                alertD.show();
                TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
                Button btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
                Button btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
                if (selecciones[0]) {
                    if (!initChecked) {
                        lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
                    } else {
                        alertD.dismiss();
                    }
                } else {
                    lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
                }
                txtPicker.setVisibility(View.GONE);
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertD.dismiss();
                        prefs.edit().putBoolean("ocultar_actualizar", selecciones[0]).commit();
                        Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: " + selecciones[0]);
                        lanzaIntentConfiguracionActivity();
                    }
                });
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertD.dismiss();
                    }
                });
                dialog.cancel();

            }
        });

        builder.create().show();
    }

    /**
     * This follows the same two-step flow for "permitirbajarmanu", which defaults to false. Only
     * the enabling path shows an extra warning.
     */
    private void permitirDisminuirMenu() {

        final CharSequence[] opciones = {"Permitir disminuir cantidad de menús."};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permitir disminuir cantidad de menús.");
        SharedPreferences.Editor editor = prefs.edit();
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        Boolean initChecked = prefs.getBoolean("permitirbajarmanu", false);
        final boolean[] selecciones = {initChecked};

        builder.setMultiChoiceItems(opciones, selecciones, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indiceSeleccion, boolean boolSeleccionado) {
                selecciones[indiceSeleccion] = boolSeleccionado;
            }
        });

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                View view;
                if (prefs.getBoolean("modo_color", true))
                    view = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                else
                    view = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(view);
                final AlertDialog alertD = builder.create();
                alertD.show();
                TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
                Button btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
                Button btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
                if (selecciones[0]) {
                    if (!initChecked) {
                        lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
                    } else {
                        alertD.dismiss();
                    }
                } else {
                    lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
                }
                txtPicker.setVisibility(View.GONE);
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertD.dismiss();
                        prefs.edit().putBoolean("permitirbajarmanu", selecciones[0]).commit();
                        Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: " + selecciones[0]);

                        // Enabling shows the data-inconsistency warning. The relaunch then happens
                        // from that dialog's Aceptar inside createAlertDialog, so it is not
                        // repeated here.
                        if (selecciones[0]) {
                            createAlertDialog(ctx, "Aviso", "Tenga en cuenta que, al activar esta opción, si se disminuye la cantidad de menús una vez han sido seleccionados podría darse una inconsistencia de datos al haber menos menús seleccionados que artículos solicitados.");
                        } else {
                            lanzaIntentConfiguracionActivity();
                        }
                    }
                });
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertD.dismiss();
                    }
                });
                dialog.cancel();

            }
        });

        builder.create().show();
    }

    /**
     * This follows the same two-step flow for "permitirDisminuirAparcada".
     */
    private void permitirDisminuir() {

        final CharSequence[] opciones = {"Permitir disminuir cantidad de una linea una vez aparcada."};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permitir disminuir cantidad de una linea una vez aparcada.");
        SharedPreferences.Editor editor = prefs.edit();
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        // Unlike the other flags, this key defaults to true. An unset key therefore shows checked,
        // and accepting it unchanged closes the picker without saving.
        Boolean initChecked = prefs.getBoolean("permitirDisminuirAparcada", true);
        final boolean[] selecciones = {initChecked};

        builder.setMultiChoiceItems(opciones, selecciones, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indiceSeleccion, boolean boolSeleccionado) {
                selecciones[indiceSeleccion] = boolSeleccionado;
            }
        });

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                View view;
                if (prefs.getBoolean("modo_color", true))
                    view = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                else
                    view = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                builder.setView(view);

                final AlertDialog alertD = builder.create();

                alertD.show();

                TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);

                Button btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
                Button btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);

                if (selecciones[0]) {
                    if (!initChecked) {
                        lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
                    } else {
                        alertD.dismiss();
                    }
                } else {
                    lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
                }
                txtPicker.setVisibility(View.GONE);
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertD.dismiss();
                        prefs.edit().putBoolean("permitirDisminuirAparcada", selecciones[0]).commit();
                        Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: " + selecciones[0]);
                        lanzaIntentConfiguracionActivity();
                    }
                });
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertD.dismiss();
                    }
                });
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * This edits the "segundo_color_click" interval. The user works in seconds while the stored
     * value is in milliseconds.
     */
    private void muestraAlertDialogSegundos() {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        final AlertDialog alertD = builder.create();
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertD.getWindow().setGravity(Gravity.CENTER);
        alertD.show();
        TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
        final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
        // The number input type limits the keyboard and the field to digits.
        txtPicker.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The value is stored in milliseconds and shown in whole seconds. Integer division
        // truncates, so a stored 3500 shows as "3", and accepting it saves 3000. A missing key
        // shows "0".
        txtPicker.setText("" + prefs.getInt("segundo_color_click", 0) / 1000);
        Button btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
        Button btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
        lblPicker.setText("Introduzca los segundos deseados");
        txtPicker.setFilters(new InputFilter[]{new NoDotInputFilter(ctx)});
        ImageButton btMas = (ImageButton) view.findViewById(R.id.btMas);
        ImageButton btMenos = (ImageButton) view.findViewById(R.id.btMenos);
        btMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-digits are stripped only for the emptiness test; the parse below reads the
                // full text. With an empty field, "+" sets 1 and "-" sets 0.
                if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                    int valor = Integer.valueOf(txtPicker.getText().toString());
                    txtPicker.setText("" + (valor + 1));
                } else {
                    txtPicker.setText("1");
                }
            }
        });
        btMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                    int valor = Integer.valueOf(txtPicker.getText().toString());
                    // This can go below zero; Aceptar refuses negative values, so the picker alone
                    // keeps the stored value non-negative.
                    txtPicker.setText("" + (valor - 1));
                } else {
                    txtPicker.setText("0");
                }
            }
        });
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is refused with a toast, and the dialog stays
                // open.
                if (!txtPicker.getText().toString().trim().isEmpty()) {
                    // The int multiply wraps past the int range. For example, 5 seconds becomes
                    // 5000, but a result that wraps can come out negative, which is rejected
                    // below, or positive, which is stored.
                    int segundos = Integer.valueOf(txtPicker.getText().toString()) * 1000;
                    // Zero passes this check and is stored. Only negative results show the toast
                    // and keep the dialog open.
                    if (segundos >= 0) {
                        prefs.edit().putInt("segundo_color_click", segundos).commit();
                        alertD.dismiss();
                    } else {
                        Toast.makeText(ctx, "Los segundos introducidos deben de ser mayores a 0", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ctx, "Los segundos introducidos deben de ser mayores a 0", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.dismiss();
            }
        });

    }

    /**
     * This is a one-button information dialog. The layout follows "modo_color", defaulting to the
     * light layout. Aceptar dismisses it and relaunches this screen, so callers must not relaunch
     * as well.
     */
    public void createAlertDialog(Context context, String titulo, String mensaje) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = new View(context);
        View view;
        if (prefs.getBoolean("modo_color", true))
            view = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) v.findViewById(R.id.picker_generico));
        else
            view = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) v.findViewById(R.id.picker_generico));

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.create();
        TextView lblTitulo = (TextView) view.findViewById(R.id.lblPickerTitulo);
        TextView lblContenido = (TextView) view.findViewById(R.id.lblContenido);
        Button btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
        lblTitulo.setText(titulo);
        lblTitulo.setGravity(Gravity.CENTER);
        lblContenido.setText(mensaje);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before relaunching so it is not left attached to the
                // activity being replaced.
                dialog.dismiss();
                lanzaIntentConfiguracionActivity();
            }
        });
        dialog.show();
    }
}

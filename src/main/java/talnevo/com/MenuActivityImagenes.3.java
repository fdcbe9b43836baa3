package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import telnedex.gd2017.R;

/**
 * Ticket screen for one table. It holds the open ticket, the highlighted line and the WiFi checks
 * guarding each action.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    private ArrayList<Mesa> mesasOcupadas;
    private Mesa mesa;
    private int i;
    private Empleado empleado;
    private TB_Ticket ticket;
    boolean ambos = false;
    private boolean aparcarPulsado = false;
    boolean articuloResaltado = false;
    private boolean modoNotas;
    private final Context ctx = this;
    private ProgressDialog progDialog_OpcionesMesaTask;
    private SharedPreferences prefs;
    /**
     * True while a park request is in progress. It is cleared only by dismissing the connection
     * error dialog.
     */
    private boolean enviado = false;
    private int opcionesMesaTask_procedencia;
    private boolean ojitoPulsado;
    /**
     * -1 means no article has been taken yet.
     */
    int idArticulo1 = -1;
    /**
     * Index into the ticket line list. It is meaningful only while articuloResaltado is true.
     */
    int lineaResaltada;
    public boolean traspaso;
    int idArticuloResaltado;

    // Controles
    private ImageButton btnOpcionesMesa;
    private ImageButton btnEnviarTicket;
    private ImageButton btnMenuOpciones1;
    private ImageButton btnMenuOpciones2;
    private ImageButton btnMenuOpciones3;
    private ImageButton btnMenuOpciones4;
    private ImageButton btnMenuListaArticulosZoom1;

    // Booleano para saber si hay conexión a wifi o no
    boolean wifiOK;
    boolean dismiss;

    /**
     * Este método define los listeners de los elementos de la vista y sus acciones cuando se
     * produce un clic
     */
    private void listeners() {
        btnOpcionesMesa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MENU_ACTIVITY_IMAGENES", "btnOpcionesMEsa.onClick: Pulsado en botón mostrar opciones de la mesa");

                // The action is blocked only when there is no WiFi and this is not the demo
                // version, so the demo proceeds without WiFi.
                if (!UtilsNetwork.isDeviceWifi(ctx) && !UtilsApp.isVersionDemo()) {
                    Log.e("MENU_ACTIVITY_IMAGENES", "btnOpcionesMesa.setOnClickListener NOOO TIENE WIFI");
                    Toast toast = Toast.makeText(ctx, R.string.error_WIFI_opciones_mesa, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    // modo_color defaults to true, so the red background appears only when that
                    // preference is explicitly false.
                    if (!prefs.getBoolean("modo_color", true)) {
                        toast.getView().setBackgroundColor(Color.RED);
                    }
                    toast.show();
                    wifiOK = false;
                } else {
                    Log.e("MENU_ACTIVITY_IMAGENES", "btnOpcionesMesa.setOnClickListener TIENE WIFI");
                    wifiOK = true;
                    // An id of -1 is taken as a table with no stored ticket, and the options are
                    // refused.
                    if (ticket.getIdTicket() == -1) {
                        UtilsGlop.showAlertDialog(ctx, R.string.aviso_quick_action_opciones_mesa_traspaso_mesa_libre);
                    }
                    // Si hay líneas de ticket nuevas, no se muestran las opciones de la mesa
                    else if (ticket.tieneLinTicketsNuevas()) {
                        UtilsGlop.showAlertDialog(ctx, R.string.aviso_quick_action_opciones_mesa_articulos_nuevos);
                    } else {
                        muestraOpcionesMesa();
                    }
                }
            }
        });

        btnEnviarTicket.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                aparcarPulsado = true;
                Log.d("MENU_ACTIVITY_IMAGENES", "btnEnviarTicket.onClick: Pulsado en botón aparcar mesa");
                // enviado stops repeated taps from parking the table twice. In this class it is
                // cleared only when the connection error dialog is dismissed.
                if (!enviado) {
                    enviado = true;
                    aparcaWifi();
                }
            }
        });

        btnMenuOpciones1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MENU_ACTIVITY_IMAGENES", "btnMenuOpciones1.onClick: Pulsaod en botón añadir comentarios a cocina");
                if (articuloResaltado) {
                    if (ticket.getTickets_lin().size() > 0) {
                        // A line id above zero marks a line already stored, which refuses
                        // comments. Lines with id zero or below still accept them. lineaResaltada
                        // must be a valid index into the line list.
                        if (ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() > 0) {
                            UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_coment);
                        } else
                            comentariosCocina();
                    } else {
                        Toast t = Toast.makeText(ctx, R.string.aviso_articulo_no_marcado_inferior, Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    }
                } else {
                    Toast t = Toast.makeText(ctx, R.string.aviso_articulo_no_marcado_superior, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            }
        });

        btnMenuOpciones2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MENU_ACTIVITY_IMAGENES", "btnMenuOpciones2.onClick: Pulsado en botón añadir articulos extra");
                if (articuloResaltado) {
                    if (ticket.getTickets_lin().size() > 0) {
                        // Same rule as comments: extra articles are refused once the line has a
                        // positive id.
                        if (ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() > 0) {
                            UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_art_extra);
                        } else
                            articulosExtra();
                    } else {
                        Toast t = Toast.makeText(ctx, R.string.aviso_articulo_no_marcado_inferior, Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    }
                } else {
                    Toast t = Toast.makeText(ctx, R.string.aviso_articulo_no_marcado_superior, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            }
        });

        btnMenuOpciones3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MENU_ACTIVITY_IMAGENES", "btnMenuOpciones3.onClick: Pulsado en botón cambiar el grupo de cocina");
                // This button uses the WiFi level, which must be above 1, instead of the WiFi
                // check used elsewhere. The demo version gets no exemption here.
                if (UtilsNetwork.nivelDelWifiActual() > 1) {
                    Log.e("MENU_ACTIVITY_IMAGENES", "btnMenuOpciones3.setOnClickListener TIENE WIFI");
                    ordenCambiarGrupoCocina();
                } else {
                    Log.e("MENU_ACTIVITY_IMAGENES", "btnMenuOpciones3.setOnClickListener NOOO TIENE WIFI");
                    Toast toast = Toast.makeText(ctx, R.string.error_WIFI_grupo_cocina, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    if (!prefs.getBoolean("modo_color", true)) {
                        toast.getView().setBackgroundColor(Color.RED);
                    }
                    toast.show();
                }
            }
        });

        btnMenuOpciones4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MENU_ACTIVITY_IMAGENES", "btnMenuOpciones4.onClick: Pulsado en botón traspasar linea de mesa");
                if (!UtilsNetwork.isDeviceWifi(ctx) && !UtilsApp.isVersionDemo()) {
                    Log.e("MENU_ACTIVITY_IMAGENES", "btnMenuOpciones4.setOnClickListener NOOO TIENE WIFI");
                    Toast toast = Toast.makeText(ctx, R.string.error_WIFI_traspaso_linea, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    if (!prefs.getBoolean("modo_color", true)) {
                        toast.getView().setBackgroundColor(Color.RED);
                    }
                    toast.show();
                    wifiOK = false;
                } else {
                    Log.e("MENU_ACTIVITY_IMAGENES", "btnMenuOpciones4.setOnClickListener TIENE WIFI");
                    wifiOK = true;
                    if (articuloResaltado) {
                        // Only a negative id counts as a new line here, so a line with id zero may
                        // be transferred.
                        if (ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() < 0) {
                            UtilsGlop.showAlertDialog(ctx, R.string.aviso_quick_action_opciones_mesa_traspaso_linea_nueva);
                        } else {
                            // A partial payment blocks transfer from this device and sends the
                            // user to the TPV instead.
                            if (ticket.getImportePagoParcial() > 0) {
                                AlertDialog.Builder avisoPagoParcial = new AlertDialog.Builder(ctx);
                                avisoPagoParcial.setTitle("Se ha detectado un pago parcial.");
                                avisoPagoParcial.setMessage("Se ha detectado un pago parcial en este ticket, porfavor para realizar esta acción acuda al TPV");
                                avisoPagoParcial.setPositiveButton("Aceptar", null);

                                avisoPagoParcial.show();
                            } else {
                                traspasarLinea(9, mesa);
                            }
                        }
                    } else {
                        Toast t = Toast.makeText(ctx, R.string.aviso_articulo_no_marcado_superior, Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    }
                }

            }
        });

        btnMenuListaArticulosZoom1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ojitoPulsado = true;
                // The ticket, table, employee and occupied tables are handed over as extras, and
                // this activity finishes, so the list view replaces it instead of stacking on top.
                Intent intent = new Intent(ctx, MenuDialogListaArticulosActivity.class);
                intent.putExtra("ticket", ticket);
                intent.putExtra("mesa", mesa);
                intent.putExtra("empleado", empleado);
                intent.putExtra("mesasOcupadas", mesasOcupadas);
                startActivity(intent);
                finish();
            }
        });
    }

    private void muestraComentariosyArtAuto() {
        // The preferences are loaded again here, so any later use of prefs sees this instance.
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, this.MODE_PRIVATE);
        // Only the exact values SoloComentarios, SoloArtExtra and Ambos trigger anything. An empty
        // or unknown value does nothing.
        String opcion = prefs.getString("comAuto", "");
        if (opcion.equals("SoloComentarios")) {
            Log.d("MENU_ACTIVITY_IMAGENES", "muestraComentariosyArtAuto: SOLO COMENTARIOS: id" + idArticulo1 + " resaltado: " + idArticuloResaltado);
            Log.d("MENU_ACTIVITY_IMAGENES", "muestraComentariosyArtAuto: SOLO COMENTARIOS: " +
                    "Cambiando opcion = 9 | Enviando reconectar()");
            comentariosCocina();
        }
        if (opcion.equals("SoloArtExtra")) {
            Log.d("MENU_ACTIVITY_IMAGENES", "muestraComentariosyArtAuto: SOLO SoloArtExtra: id: " + idArticulo1 + " resaltado: " + idArticuloResaltado);
            articulosExtra();
        }
        if (opcion.equals("Ambos")) {
            Log.d("MENU_ACTIVITY_IMAGENES", "muestraComentariosyArtAuto: Ambos: id: " + idArticulo1 + " resaltado: " + idArticuloResaltado);
            // ambos is set before comentariosCocina runs. This method never calls articulosExtra
            // for Ambos.
            ambos = true;
            Log.d("MENU_ACTIVITY_IMAGENES", "muestraComentariosyArtAuto: Ambos: " +
                    "Cambiando opcion = 9 | Enviando reconectar()");
            comentariosCocina();
        }
    }

    /**
     * Se muestra el mensaje de error cuando no hay conexión
     */
    private void muestraMnsError() {
        AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion_glop);
        // The dialog cannot be cancelled, so it closes only through its button, and that dismissal
        // always runs the listener below.
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Clearing enviado here is what lets the park button work again after a failed
                // send.
                enviado = false;
            }
        });
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
    }

    /**
     * Este método muestra las opciones de las mesas
     */
    private void muestraOpcionesMesa() {
        // Crea una lista de items (opciones) de la mesa
        final List<String> listItems = new ArrayList<String>();
        listItems.add(getResources().getString(R.string.quickaction_printer));
        listItems.add(getResources().getString(R.string.quickaction_money));

        // In notes mode the table transfer and diners options are left out, which shifts the
        // indexes of the later items.
        if(!modoNotas){
            listItems.add(getResources().getString(R.string.quickaction_table));
            listItems.add("Modificar comensales");
        }
        listItems.add(getResources().getString(R.string.quickaction_send));
        listItems.add(getResources().getString(R.string.quickaction_erase));
        CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);

        Builder builder = new Builder(this);
        builder.setTitle(R.string.picker_seleccionar_opciones_mesa);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The tapped position is kept before any remapping, because listItems holds only
                // the labels actually shown, so it must be read with the unshifted index.
                int seleccionado = item;
                // En modo notas faltan las dos opciones de mesa y comensales
                if (item >= 2 && modoNotas) {
                    // In notes mode the list is print, charge, send, erase, so a tap on position 2
                    // becomes case 4 (send) and position 3 becomes case 5 (erase). Cases 2 and 3
                    // are then never reached.
                    item = item + 2;
                }
                // This compares the shown label text, so vieneTraspaso turns true only if the
                // resource text for the table option reads exactly this, ignoring case. Every
                // other choice resets it to false.
                if (listItems.get(seleccionado).equalsIgnoreCase("Traspasar mesa")) {
                    HomeActivity.vieneTraspaso = true;
                } else
                    HomeActivity.vieneTraspaso = false;
                switch (item) {
                    case 0:
                        // Imprime cuenta
                        String text = getResources().getString(R.string.progress_bar_intentando_conectar);
                        // The progress dialog is indeterminate and cannot be cancelled.
                        // opcionesMesaTask_procedencia must be set before the task starts, since
                        // the task is given only the table.
                        progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", text, true, false);
                        progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);

                        opcionesMesaTask_procedencia = 2;
                        // The task runs on the thread pool executor, so it does not wait in line
                        // behind other AsyncTasks.
                        new MenuActivityImagenes.OpcionesMesaTask().executeOnExecutor(MenuActivityImagenes.OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);

                        break;

                    case 1:

                        if (ticket.getImportePagoParcial() > 0) {
                            AlertDialog.Builder avisoPagoParcial = new AlertDialog.Builder(MenuActivityImagenes.this);
                            avisoPagoParcial.setTitle("Se ha introducido un pago parcial");
                            // This is the amount still owed. For example, a total of 30.0 with
                            // 17.5 already paid leaves 12.5, which is shown as "12.50".
                            double total = calculaPrecioTotal(ticket);
                            double precioCobrado = ticket.getImportePagoParcial();
                            double totalapagar = total - precioCobrado;
                            DecimalFormat formato =
                                    new DecimalFormat("#.00");

                            String imp = formato.format(totalapagar);
                            // The paid amount is concatenated as a raw double and is not run
                            // through the formatter.
                            avisoPagoParcial.setMessage("Se ha realizado un pago parcial por importe de " + ticket.getImportePagoParcial() + "€ el total a pagar es de " + imp + "€");
                            avisoPagoParcial.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Charging goes ahead only after the user accepts the partial
                                    // payment notice.
                                    ordenCobrarTicket(mesa);
                                }
                            });
                            avisoPagoParcial.show();

                        } else
                            ordenCobrarTicket(mesa);
                        break;
                    case 2:
                        // Traspasar mesa
                        traspaso = true;
                        if (ticket.getImportePagoParcial() > 0) {
                            AlertDialog.Builder avisoPagoParcial = new AlertDialog.Builder(ctx);
                            avisoPagoParcial.setTitle("Se ha detectado un pago parcial.");
                            avisoPagoParcial.setMessage("Se ha detectado un pago parcial en este ticket, porfavor para realizar esta acción acuda al TPV");
                            avisoPagoParcial.setPositiveButton("Aceptar", null);
                            avisoPagoParcial.show();
                        } else
                            traspasarMesa(mesa);
                        break;
                    case 3:
                        // Modificar comensales
                        muestraDialogComensales();
                        break;
                    case 4:
                        // Enviar a cocina
                        String text1 = getResources().getString(R.string.progress_bar_intentando_conectar);
                        progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", text1, true, false);
                        progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);

                        reenviarGrupoCocina();
                        break;
                    case 5:
                        // Eliminar mesa
                        if (ticket.getImportePagoParcial() > 0) {
                            AlertDialog.Builder avisoPagoParcial = new AlertDialog.Builder(ctx);
                            avisoPagoParcial.setTitle("Se ha detectado un pago parcial.");
                            avisoPagoParcial.setMessage("Se ha detectado un pago parcial en este ticket, porfavor para realizar esta acción acuda al TPV");
                            avisoPagoParcial.setPositiveButton("Aceptar", null);
                            avisoPagoParcial.show();
                        } else if (mesa.getMesaEstado().getEstado().equals("X")) {
                            AlertDialog.Builder avisoJustificante = new AlertDialog.Builder(ctx);
                            avisoJustificante.setTitle("Justificante ya impreso.");
                            avisoJustificante.setMessage("No se permite el borrado de documentos una vez el justificante ha sido impreso.");
                            avisoJustificante.setPositiveButton("Aceptar", null);
                            avisoJustificante.show();

                        } else {
                            // Crea un diálogo personalizado para confirmar la eliminación del ticket
                            View vistaPicker;
                            LayoutInflater liPicker = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            if (prefs.getBoolean("modo_color", true))
                                vistaPicker = liPicker.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                            else
                                vistaPicker = liPicker.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

                            Builder pickerBuilder = new Builder(ctx);
                            pickerBuilder.setView(vistaPicker);
                            final AlertDialog pickerTelefono = pickerBuilder.create();
                            pickerTelefono.getWindow().setGravity(Gravity.CENTER);
                            pickerTelefono.show();

                            TextView lblPickerTelefono = (TextView) vistaPicker.findViewById(R.id.lblPicker);
                            final EditText txtPickerTelefono = (EditText) vistaPicker.findViewById(R.id.txtPicker);
                            Button btnAceptar = (Button) vistaPicker.findViewById(R.id.btnPickerAceptar);
                            Button btnCancelar = (Button) vistaPicker.findViewById(R.id.btnPickerCancelar);

                            lblPickerTelefono.setText(getResources().getString(R.string.aviso_eliminar_ticket));
                            // The comment picker layout is reused as a plain confirmation, so its
                            // text field is hidden.
                            txtPickerTelefono.setVisibility(View.GONE);

                            btnAceptar.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String text = getResources().getString(R.string.progress_bar_intentando_conectar);
                                    progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", text, true, false);
                                    progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);

                                    // Value 4 tells the task that this request is a deletion. The
                                    // confirmation closes only after the task has been started.
                                    opcionesMesaTask_procedencia = 4;
                                    new MenuActivityImagenes.OpcionesMesaTask().executeOnExecutor(MenuActivityImagenes.OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);

                                    pickerTelefono.dismiss();
                                }
                            });

                            btnCancelar.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pickerTelefono.dismiss();
                                }
                            });
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // The gravity is set after show(), once the dialog window exists.
        alert.getWindow().setGravity(Gravity.CENTER);
    }
}

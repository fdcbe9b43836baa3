package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Cliente;
import talnevo.com.clases_simples.Mesa;
import java.text.DecimalFormat;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

/**
 * This activity requests tables from the server and reacts to the reply code. It also receives
 * barcode scanner results and MultiSpinner selections.
 */
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {

    boolean dismiss;

    private ProgressDialog progDialog_OpcionesMesaTask, progDialog_PedirMesaTask;

    private boolean abriendo;

    private final Integer limiteDeIntentos;

    private Mesa m;

    /**
     * peticionesMesaBloqueada counts consecutive 01 answers for the table in
     * numeroUltimaMesaBloqueada.
     */
    int veces, peticionesMesaBloqueada;

    private SharedPreferences prefs;

    /**
     * These origin codes are read in the task callbacks to choose a branch. They are boxed, so
     * each must be set before it is switched on.
     */
    private Integer pedirMesaTask_procedencia, opcionesMesaTask_procedencia, desbloquearMesa_procedencia;
    private Integer pedirMesaTask_orden;

    /**
     * Counts attempts in the current run of empty replies. It is compared with limiteDeIntentos
     * and put back to 1 on any non-empty reply.
     */
    private Integer contadorDeIntentos;

    private Cliente cliente;
    int numeroUltimaMesaBloqueada;

    private TB_Ticket ticket;

    private final Context ctx;

    /**
     * ************************************************************************************************************************
     * POSTEXECUTE DEL PEDIRMESATASK
     * *************************************************************************************************************************
     */
    private class PedirMesaTask extends android.os.AsyncTask<Mesa, Object, String> {

        /**
         * Runs off the UI thread and sends only params[0]. The result may be null, empty or a
         * coded reply, and onPostExecute handles each case differently.
         */
        @Override
        protected String doInBackground(Mesa... params) {
            Log.d("HOME_ACTIVITY", "pedirMesaTask: " + params[0].getNumeroMesa() + ". LLAMANDO A CONSULTAS.PEDIRMESA");
            return UtilsConsultasGlop.pedirMesaOptimistaBloqueo(params[0], false);
        }

        /**
         * Runs on the UI thread. It splits off the date, reads the 11-character response code and
         * then branches on the origin fields.
         */
        @Override
        protected void onPostExecute(String respuestaRecibida) {
            // Code 05 is tested on the raw reply, before any reversal, and takes precedence over
            // every other outcome. The notice shown is not cancelable.
            if (respuestaRecibida != null && respuestaRecibida.contains("[G_RESP=05]")) {
                progDialog_PedirMesaTask.dismiss();
                AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, R.string.aviso_Glop_caja_NO_abierta);
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                String[] parseRespuesta = null;
                if (respuestaRecibida != null && !respuestaRecibida.equals("")) {
                    try {
                        Log.d("HOME_ACTIVITY", "onPostExecute: Respuesta: " + respuestaRecibida);
                        // The reply is reversed so that splitting finds the last separator first.
                        // Piece 0 is then the text after the final separator of the original
                        // reply, which is the modification date. Piece 1 is the part just before
                        // it, and any earlier pieces are dropped. For example, "[G_RESP=02];F"
                        // reversed and split on ";" gives "F" and "]20=PSER_G[", which reverse
                        // back to date "F" and reply "[G_RESP=02]".
                        respuestaRecibida = invierteString(respuestaRecibida);
                        // The test runs on the reversed text, so "lmx" matches "xml" in the reply.
                        // With XML the separator is ">;" in the original, and the split consumes
                        // the closing ">" of the XML, so it is appended again below.
                        if (respuestaRecibida.contains("lmx")) {
                            Log.d("HOME_ACTIVITY", "onPostExecute: Tiene xml en la respuesta");
                            parseRespuesta = respuestaRecibida.split(";>");
                        } else {
                            Log.d("HOME_ACTIVITY", "onPostExecute: No tiene xml en la respuesta");
                            parseRespuesta = respuestaRecibida.split(";");
                        }
                        if (parseRespuesta.length > 1) {
                            m.setFechaModificacion(invierteString(parseRespuesta[0]));
                            Log.d("HOME_ACTIVITY", "onPostExecute: Fecha a\u00f1adida a la mesa: " + m.getFechaModificacion());
                            if (respuestaRecibida.contains("lmx")) {
                                respuestaRecibida = invierteString(parseRespuesta[1]) + ">";
                            } else {
                                respuestaRecibida = invierteString(parseRespuesta[1]);
                            }
                        } else {
                            respuestaRecibida = invierteString(respuestaRecibida);
                        }
                    } catch (Exception e) {
                        escribeLineaTxt("Metodo (PedirMesaTask " + e.getMessage());
                        Log.d("HOME_ACTIVITY", "onPostExecute: Error: " + e.getMessage());
                        if (parseRespuesta[0].contains("xml")) {
                            respuestaRecibida = invierteString(parseRespuesta[0]) + ">";
                        } else {
                            respuestaRecibida = invierteString(parseRespuesta[0]);
                        }
                    }
                    Log.d("HOME_ACTIVITY", "onPostExecute: Respuesta despues de split: " + respuestaRecibida);
                }

            /* DISMISS DEL PROGRESSDIALOG*/
                if (progDialog_PedirMesaTask != null) {
                    progDialog_PedirMesaTask.dismiss();
                    // A null reply counts as a connection error and is reported at once, whereas
                    // an empty reply is retried further down.
                    if (respuestaRecibida == null) {
                        Log.d("HOME_ACTIVITY", "onPostExecute: PedirMesaTask -> Muestra mensaje de error");
                        muestraDialog();
                        Log.i("HOME_ACTIVITY", "pedirMesaTask: " + m.getNumeroMesa() + ". ERROR CONEXION.");
                    } else if (respuestaRecibida != null && !respuestaRecibida.equals("")) {
                        // Any occurrence of "ko" anywhere in the reply, including inside XML,
                        // leads to the exit dialog. This test runs before the response code is
                        // read.
                        if (respuestaRecibida.contains("ko")) {
                            muestraDialogoSalirAplicacionKO();
                        } else {
                            // Any non-empty reply puts the retry counter back to 1, so
                            // limiteDeIntentos applies to each run of consecutive empty replies
                            // rather than to the whole session.
                            contadorDeIntentos = 1;
                            // The response code is the first 11 characters, the length of
                            // "[G_RESP=NN]". A non-empty reply shorter than that throws
                            // StringIndexOutOfBoundsException here.
                            String codigoRespuesta = respuestaRecibida.substring(0, 11);
                            // Code 14 only shows a wait notice and resets abriendo and the
                            // locked-answer count; the table is not opened.
                            if (codigoRespuesta.equals("[G_RESP=14]")) {
                                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. La mesa est\u00e1 bloqueada por otro terminal");
                                Log.d("HOME_ACTIVITY", "onPostExecute: Desbloqueo inactivo: " + prefs.getString("desbloqueo", "1"));
                                UtilsGlop.showAlertDialog(ctx,"Espere... Finalizando proceso de pago.");
                                abriendo = false;
                                peticionesMesaBloqueada = 1;

                            }
                            else if (codigoRespuesta.equals("[G_RESP=01]")) {
                                // A locked answer counts toward the unlock offer only when it
                                // repeats for the same idMesa; a different table restarts the
                                // count at 1. The first answer shows the plain notice. From the
                                // second on, the unlock dialog appears if the "desbloqueo"
                                // preference is "1", which is also its default.
                                if (numeroUltimaMesaBloqueada == m.getIdMesa()) {
                                    peticionesMesaBloqueada++;
                                } else {
                                    peticionesMesaBloqueada = 1;
                                }
                                numeroUltimaMesaBloqueada = m.getIdMesa();
                                if (peticionesMesaBloqueada < 2) {
                                    UtilsGlop.showAlertDialog(ctx,R.string.ordenes_mesa_bloqueada);
                                } else if (prefs.getString("desbloqueo", "1").equals("1")) {
                                    Log.d("HOME_ACTIVITY", "onPostExecute: Desbloqueo activo: " + prefs.getString("desbloqueo", "1"));
                                    LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View pickerLayout;
                                    if (prefs.getBoolean("modo_color", true)) {
                                        //modo claro
                                        pickerLayout = layoutInflater.inflate(R.layout.picker_generico_2_botones_claro, (ViewGroup) findViewById(R.id.picker_generico_2_botones));
                                    } else {
                                        //modo oscuro
                                        pickerLayout = layoutInflater.inflate(R.layout.picker_generico_2_botones, (ViewGroup) findViewById(R.id.picker_generico_2_botones));
                                    }

                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                                    alertDialogBuilder.setView(pickerLayout);
                                    final AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                                    veces = 0;

                                    TextView lblPicker = (TextView) pickerLayout.findViewById(R.id.lblPicker);
                                    lblPicker.setText(R.string.aviso);
                                    TextView lblContenido = (TextView) pickerLayout.findViewById(R.id.lblContenido);
                                    lblContenido.setText(R.string.ordenes_mesa_bloqueada);
                                    final Button btnAceptar = (Button) pickerLayout.findViewById(R.id.btnPickerAceptar);
                                    final Button btnCancelar = (Button) pickerLayout.findViewById(R.id.btnPickerCancelar);
                                    // In this dialog the cancel button is relabelled as the unlock
                                    // action. The accept button only closes the dialog and does
                                    // nothing else.
                                    btnCancelar.setText(R.string.orden_desbloquear_mesa);

                                    btnAceptar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                        }
                                    });

                                    btnCancelar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Unlocking is only attempted when
                                            // nivelDelWifiActual() is above 1. Otherwise the
                                            // dialog stays open and a toast explains why, with a
                                            // red background in dark mode.
                                            if (UtilsNetwork.nivelDelWifiActual() > 1) {
                                                alertDialog.dismiss();
                                                desbloquearMesa_procedencia = 0;
                                                desbloqueaMesa(m);
                                            } else {
                                                Toast toast = Toast.makeText(ctx, R.string.error_WIFI_desbloquear_mesa, Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, -100);
                                                if (!prefs.getBoolean("modo_color", true)) {
                                                    toast.getView().setBackgroundColor(Color.RED);
                                                }
                                                toast.show();
                                            }
                                        }
                                    });
                                } else {
                                    Log.d("HOME_ACTIVITY", "onPostExecute: Desbloqueo inactivo: " + prefs.getString("desbloqueo", "1"));
                                    UtilsGlop.showAlertDialog(ctx,R.string.ordenes_mesa_bloqueada);
                                    abriendo = false;
                                    peticionesMesaBloqueada = 1;
                                }
                            } else {
                                // Every answer other than 01 restarts the locked-answer count (14
                                // also sets it to 1), so only back-to-back locked answers reach
                                // the unlock offer.
                                peticionesMesaBloqueada = 1;
                                // pedirMesaTask_procedencia, and for origin 1 also
                                // pedirMesaTask_orden, must be set before the task runs. They are
                                // Integer, so a null would throw on unboxing in the switch. Under
                                // origin 2, codes other than 02 and 03 take no action.
                                switch (pedirMesaTask_procedencia) {
                                    case 2:
                                        veces = 0;
                                        if (codigoRespuesta.equals("[G_RESP=02]")) { /*Mesa libre*/

                                            Log.d("HOME_ACTIVITY", "onPostExecute: Respuesta en mesa libre");
                                            // Diners are asked for only when the table's salon has
                                            // isPedirComensales set. Otherwise the table opens
                                            // with "0" diners.
                                            if (XMLsalones.getSalonById(getSalones(), m.getIdSalon()).isPedirComensales()) {
                                                LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                View pickerLayout;
                                                if (prefs.getBoolean("modo_color", true)) {
                                                    //modo claro
                                                    pickerLayout = layoutInflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
                                                } else {
                                                    //modo oscuro
                                                    pickerLayout = layoutInflater.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
                                                }

                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                                                alertDialogBuilder.setView(pickerLayout);
                                                // The dialog cannot be closed with the back key, so
                                                // it only closes through its two buttons. The
                                                // keyboard is forced visible for the number entry.
                                                final AlertDialog alertDialog = alertDialogBuilder.setCancelable(false).create();
                                                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                alertDialog.show();
                                                alertDialog.getWindow().setGravity(Gravity.CENTER);

                                                TextView lblPicker = (TextView) pickerLayout.findViewById(R.id.lblPicker);
                                                final EditText txtPicker = (EditText) pickerLayout.findViewById(R.id.txtPicker);
                                                // The field starts at 1 with select-all on focus, so
                                                // typing a number replaces the default.
                                                txtPicker.setText("1");
                                                txtPicker.setSelectAllOnFocus(true);
                                                final Button btnAceptar = (Button) pickerLayout.findViewById(R.id.btnPickerAceptar);
                                                final Button btnCancelar = (Button) pickerLayout.findViewById(R.id.btnPickerCancelar);
                                                lblPicker.setText(R.string.picker_comensales_numero);
                                                txtPicker.setFilters(new InputFilter[]{new NoDotInputFilter(ctx)});
                                                // The plus and minus buttons are wired only in light
                                                // mode.
                                                if (prefs.getBoolean("modo_color", true)) {
                                                    final ImageButton masComensales = (ImageButton) pickerLayout.findViewById(R.id.btMas);
                                                    final ImageButton menosComensales = (ImageButton) pickerLayout.findViewById(R.id.btMenos);
                                                    masComensales.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            int tmpComen;
                                                            if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                                tmpComen = Integer.valueOf(txtPicker.getText().toString());
                                                                tmpComen++;
                                                                txtPicker.setText(tmpComen + "");
                                                            } else {
                                                                txtPicker.setText("1");
                                                            }
                                                        }
                                                    });

                                                    // Minus on an empty field yields "0", and it can go
                                                    // below zero: 0 becomes -1, then -2. Such values are
                                                    // rejected by the accept button.
                                                    menosComensales.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            int tmpComen;
                                                            if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                                tmpComen = Integer.valueOf(txtPicker.getText().toString());
                                                                tmpComen--;
                                                                txtPicker.setText(tmpComen + "");
                                                            } else {
                                                                txtPicker.setText("0");
                                                            }
                                                        }
                                                    });
                                                }

                                                btnAceptar.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Taps with no digit in the field do nothing. The
                                                        // value is read as a float and must be above 0, so
                                                        // "12" passes while "0" or "-1" shows the toast.
                                                        // What is stored is the text with every non-digit
                                                        // removed.
                                                        if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                            if (Float.valueOf(txtPicker.getText().toString()) <= 0) {
                                                                Toast.makeText(UtilsApp.getContext(), "Introduzca un n\u00famero de comensales superior a 0.", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                m.getMesaEstado().setComensales(txtPicker.getText().toString().replaceAll("\\D+", ""));
                                                                abrirMesaLibre(m);
                                                                alertDialog.dismiss();
                                                            }
                                                        }
                                                    }
                                                });

                                                // Cancelling calls desbloqueaMesa, so the table
                                                // obtained through pedirMesaOptimistaBloqueo is
                                                // released rather than opened.
                                                btnCancelar.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Log.i("HOME_ACTIVITY", "Cancelaar desbloqueo: neeeec");
                                                        if (progDialog_OpcionesMesaTask != null)
                                                            progDialog_OpcionesMesaTask.dismiss();
                                                        desbloquearMesa_procedencia = 0;
                                                        desbloqueaMesa(m);
                                                        alertDialog.dismiss();
                                                    }
                                                });
                                            } else {
                                                m.getMesaEstado().setComensales("0");
                                                abrirMesaLibre(m);
                                            }
                                        } else if (codigoRespuesta.equals("[G_RESP=03]")) {
                                            try {
                                                Log.i("HOME_ACTIVITY", "abrimos mesaocupada 1");
                                                // The XML is the text after the 11-character code,
                                                // minus the reply's last character. For a
                                                // 40-character reply that is characters 11 to 38. A
                                                // failure here is only logged and written with
                                                // escribeLineaTxt; no dialog is shown.
                                                String xml = respuestaRecibida.substring(11, respuestaRecibida.length() - 1);
                                                abrirMesaOcupada(m, xml);
                                            } catch (Exception e) {
                                                escribeLineaTxt("Metodo (PedirMesaTask " + e.getMessage());
                                                Log.e("HOME_ACTIVITY", "Error: " + e.toString());
                                            }

                                        }
                                        break;
                                    case 1:
                                        peticionesMesaBloqueada = 1;
                                        veces = 0;
                                        // pedirMesaTask_orden picks the action waiting on the
                                        // table; values outside 0 to 6 do nothing.
                                        switch (pedirMesaTask_orden) {
                                            case 0: {
                                                String mensaje = getResources().getString(R.string.progress_bar_intentando_conectar);
                                                progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", mensaje, true, false);
                                                progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
                                                // Origin 2 is set before OpcionesMesaTask starts, so
                                                // it is in place when that task completes.
                                                opcionesMesaTask_procedencia = 2;
                                                new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, m);
                                                break;
                                            }
                                            case 1: {
                                                String respuestaRecibidaXML = respuestaRecibida.substring(11, respuestaRecibida.length() - 1);
                                                TB_Ticket ticket = XMLtickets.convertStringToTicket(respuestaRecibidaXML);
                                                HomeActivity.this.ticket = ticket;
                                                Cliente cliente = new Cliente();
                                                // The mesa gets a fresh Cliente that carries only
                                                // the ticket's client id.
                                                cliente.setId(ticket.getIdCliente());
                                                m.setCli(cliente);

                                                if (HomeActivity.this.ticket.getImportePagoParcial() > 0.0) {
                                                    AlertDialog.Builder aD = new AlertDialog.Builder(HomeActivity.this);
                                                    aD.setTitle("Se ha introducido un pago parcial");

                                                    // The pending amount is the ticket total minus the
                                                    // part already paid. For example, 25.50 - 10.00 =
                                                    // 15.5, shown as "15.50". The pattern "#.00" prints
                                                    // no leading zero, so 0.5 appears as ".50". The paid
                                                    // part in the message is printed as a raw double.
                                                    double total = MenuActivity.calculaPrecioTotal(HomeActivity.this.ticket) - HomeActivity.this.ticket.getImportePagoParcial();
                                                    DecimalFormat mDoubleFormat = new DecimalFormat("#.00");

                                                    String res = mDoubleFormat.format(total);
                                                    aD.setMessage("Se ha realizado un pago parcial por importe de " + HomeActivity.this.ticket.getImportePagoParcial() + "\u20ac el total a pagar es de " + res + "\u20ac");
                                                    // Charging continues only through Aceptar. The
                                                    // builder is cancelable by default, so dismissing
                                                    // with the back key skips ordenCobrarTicket.
                                                    aD.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ordenCobrarTicket(m);
                                                        }
                                                    });
                                                    aD.show();
                                                } else {
                                                    ordenCobrarTicket(m);
                                                }
                                                break;
                                            }
                                            case 2: {
                                                String respuestaXML = respuestaRecibida.substring(11, respuestaRecibida.length() - 1);
                                                TB_Ticket ticket = XMLtickets.convertStringToTicket(respuestaXML);
                                                HomeActivity.this.ticket = ticket;

                                                // A ticket with a partial payment cannot be
                                                // transferred here. Accepting the notice unlocks the
                                                // table instead.
                                                if (HomeActivity.this.ticket.getImportePagoParcial() > 0.0) {
                                                    AlertDialog.Builder aD = new AlertDialog.Builder(HomeActivity.this.ctx);
                                                    aD.setTitle("Se ha detectado un pago parcial.");
                                                    aD.setMessage("Se ha detectado un pago parcial en este ticket, porfavor para realizar esta acci\u00f3n acuda al TPV");
                                                    aD.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            desbloqueaMesa(m);
                                                        }
                                                    });
                                                    aD.show();
                                                } else {
                                                    traspasarMesa(m);
                                                }
                                                break;
                                            }
                                            case 3:
                                                muestraDialogComensales();
                                                break;
                                            case 4: {
                                                String mensaje = getResources().getString(R.string.progress_bar_intentando_conectar);
                                                progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", mensaje, true, false);
                                                progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
                                                reenviarGrupoCocina();
                                                break;
                                            }
                                            case 5: {
                                                String respuestaXML2 = respuestaRecibida.substring(11, respuestaRecibida.length() - 1);
                                                TB_Ticket ticket1 = XMLtickets.convertStringToTicket(respuestaXML2);
                                                HomeActivity.this.ticket = ticket1;

                                                // As with transfers, a partial payment blocks this
                                                // action, and the table is unlocked on Aceptar.
                                                if (HomeActivity.this.ticket.getImportePagoParcial() > 0.0) {
                                                    AlertDialog.Builder aD = new AlertDialog.Builder(HomeActivity.this.ctx);
                                                    aD.setTitle("Se ha detectado un pago parcial.");
                                                    aD.setMessage("Se ha detectado un pago parcial en este ticket, porfavor para realizar esta acci\u00f3n acuda al TPV");
                                                    aD.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            desbloqueaMesa(m);
                                                        }
                                                    });
                                                    aD.show();
                                                } else {
                                                    // A table in state "X" cannot have its ticket
                                                    // deleted. Otherwise a confirmation dialog comes
                                                    // first, and only its Aceptar starts
                                                    // OpcionesMesaTask with origin 4.
                                                    if (m.getMesaEstado().getEstado().equals("X")) {
                                                        AlertDialog.Builder aD = new AlertDialog.Builder(HomeActivity.this.ctx);
                                                        aD.setTitle("Justificante ya impreso.");
                                                        aD.setMessage("No se permite el borrado de documentos una vez el justificante ha sido impreso.");
                                                        aD.setPositiveButton("Aceptar", null);
                                                        aD.show();

                                                    } else {
                                                        Context context = HomeActivity.this.ctx;
                                                        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                        View pickerLayout;
                                                        if (prefs.getBoolean("modo_color", true)) {
                                                            //modo claro
                                                            pickerLayout = layoutInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                                                        } else {
                                                            //modo oscuro
                                                            pickerLayout = layoutInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                                                        }

                                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                                        alertDialogBuilder.setView(pickerLayout);
                                                        final AlertDialog alertDialog = alertDialogBuilder.create();
                                                        alertDialog.show();
                                                        alertDialog.getWindow().setGravity(Gravity.CENTER);
                                                        TextView lblPicker = (TextView) pickerLayout.findViewById(R.id.lblPicker);
                                                        EditText txtPicker = (EditText) pickerLayout.findViewById(R.id.txtPicker);
                                                        final Button btnAceptar = (Button) pickerLayout.findViewById(R.id.btnPickerAceptar);
                                                        final Button btnCancelar = (Button) pickerLayout.findViewById(R.id.btnPickerCancelar);
                                                        lblPicker.setText(getResources().getString(R.string.aviso_eliminar_ticket));
                                                        // The comment layout is reused as a plain yes/no
                                                        // confirmation, so its text field is hidden.
                                                        txtPicker.setVisibility(View.GONE);
                                                        btnAceptar.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                String mensaje = getResources().getString(R.string.progress_bar_intentando_conectar);
                                                                progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", mensaje, true, false);
                                                                progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
                                                                opcionesMesaTask_procedencia = 4;
                                                                new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, m);
                                                                alertDialog.dismiss();
                                                            }
                                                        });
                                                        btnCancelar.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                alertDialog.dismiss();
                                                            }
                                                        });
                                                    }
                                                }
                                                break;
                                            }
                                            case 6: {
                                                String respuestaXML3 = respuestaRecibida.substring(11, respuestaRecibida.length() - 1);
                                                TB_Ticket ticket2 = XMLtickets.convertStringToTicket(respuestaXML3);
                                                HomeActivity.this.ticket = ticket2;
                                                // Here the table is unlocked directly by id with
                                                // ordenGlop_DesbloquearMesa, after cargarBDClientes,
                                                // instead of through desbloqueaMesa.
                                                cargarBDClientes();
                                                UtilsConsultasGlop.ordenGlop_DesbloquearMesa(m.getIdMesa());
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                        break;
                                }
                            }
                        }
                    } else {
                        // An empty reply retries pedirMesa until contadorDeIntentos reaches
                        // limiteDeIntentos. Starting from 1 with a limit of 3, the counter goes to
                        // 2 and then 3 with a retry each time, and the third empty reply shows the
                        // error dialog.
                        if (contadorDeIntentos < limiteDeIntentos) {
                            contadorDeIntentos++;
                            Log.i("HOME_ACTIVITY", "pedirMesaTask: " + m.getNumeroMesa() + ". SIN RECIBIR NADA. Intentos: " + String.valueOf(contadorDeIntentos));

                            pedirMesa(m);
                        } else {
                            Log.d("HOME_ACTIVITY", "onPostExecute: PedirMesaTask -> Muestra mensaje de error");
                            muestraDialog();
                            Log.e("HOME_ACTIVITY", "pedirMesaTask: " + m.getNumeroMesa() + ". ERROR CONEXION.");
                        }
                    }
                }
            }
        }
    }

}

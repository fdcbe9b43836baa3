package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLformasPago;
import talnevo.com.android_xml.XMLnotas;
import talnevo.com.clases_simples.FormaPago;
import talnevo.com.clases_simples.Mesa;

import java.io.File;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen activity. It also receives scanner results and multi-spinner selections through the
 * two interfaces it implements.
 */
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener{

    private int currentItem;
    private Mesa m;
    private Mesa mesaDestino;
    private SharedPreferences prefs;
    private ProgressDialog progDialog_DesbloquearMesaTask;
    private ProgressDialog progDialog_OpcionesMesaTask;
    private Integer contadorDeIntentos;
    private final Context ctx;
    private Integer desbloquearMesa_procedencia;
    private final Integer limiteDeIntentos;
    private Integer opcionesMesaTask_procedencia;
    boolean dismiss;

    /**
     * Stores the requested table in the activity field m on the worker thread, and only then sends
     * the request, so m already holds that table when the reply comes back.
     */
    private class PedirMesaTask extends AsyncTask<Mesa, Object, String> {
        @Override
        protected String doInBackground(Mesa... params) {
            Log.i("HOME_ACTIVITY", "pedirMesaTask: doinback");

            m = params[0];

            return UtilsConsultasGlop.ordenGlop_PedirMesa(m);
        }
    }

    /**
     * Handles the server reply to a table operation on the UI thread. Its own field m hides the
     * activity's m, so every bare m inside this class, including in the anonymous listeners,
     * refers to the task's table.
     */
    public class OpcionesMesaTask extends AsyncTask<Mesa, Object, String> {
        private Mesa m;

        @Override
        protected void onPostExecute(String result) {
            //////////////////////RECIBE XML NORMALES/////////////////////
            final String rxml = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");
            if (rxml != null && !rxml.equals("")) {
                File f = new File(XMLnotas.SDnotasXML);
                if (f.exists()) {
                    f.delete();
                }
                boolean todoOk = SplashActivity.compruebaYcopia(rxml, XMLnotas.SDnotasXML);
                if (todoOk) {
                    Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
                }

            }

            refreshScreen();


            // A retry opens a new progress dialog, so the old one is dismissed first.
            if (progDialog_OpcionesMesaTask != null)
                progDialog_OpcionesMesaTask.dismiss();

            // A null result is treated as a connection error. An empty string means nothing was
            // received, and that case is retried.
            if (result == null) {
                Log.d("HOME_ACTIVITY", "onPostExecute: OpcionesMesaTask -> Muestra mensaje de error");
                muestraDialog();
                Log.e("HOME_ACTIVITY", "OpcionesMesaTask: " + this.m.getMesaEstado().getTicketActual() + ". ERROR CONEXION.");
            } else if (result.equals("")) {
                // Both counters are Integer and are unboxed here, so they must be set before the
                // first reply arrives. Each retry shows a fresh progress dialog and starts a new
                // task for the same table.
                if(contadorDeIntentos<limiteDeIntentos){
                    contadorDeIntentos++;
                    Log.i("HOME_ACTIVITY", "OpcionesMesaTask: " + this.m.getMesaEstado().getTicketActual() + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
                    final String msg = getResources().getString(R.string.progress_bar_intentando_conectar);
                    progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", msg, true, false);
                    progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);

                    new OpcionesMesaTask().executeOnExecutor(THREAD_POOL_EXECUTOR, this.m);
                }else{
                    Log.d("HOME_ACTIVITY", "onPostExecute: Muestra menasje de error");
                    muestraDialog();
                    Log.e("HOME_ACTIVITY", "OpcionesMesaTask: " + this.m.getMesaEstado().getTicketActual() + ". ERROR CONEXION.");
                }

            } else if (result.equals("[G_RESP=06]")) { // no tiene permiso para la operación que intenta hacer
                AlertDialog alerta = UtilsGlop.createAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
                alerta.setCancelable(false);
                alerta.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        final String msg = getResources().getString(R.string.progress_bar_intentando_conectar);
                        // The table is not unlocked while the current salon is "notas aparcadas"
                        // (case-insensitive). currentItem has to be a valid index into
                        // getSalones().
                        if (!getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas")) {

                            progDialog_DesbloquearMesaTask = ProgressDialog.show(ctx, "", msg, true, false);
                            // This m is the task's table, not the activity field.
                            new DesbloquearMesaTask().executeOnExecutor(DesbloquearMesaTask.THREAD_POOL_EXECUTOR, m);
                        }

                    }
                });
                alerta.show();
                alerta.getWindow().setGravity(Gravity.CENTER);
            } else if (result.equals("ko")) {
                muestraDialogoSalirAplicacionKO();
            } else if (result.equals("ERROR_PASANDO_HISTORICO")) {

                LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                // Reuses the comment picker as a message-only dialog. The text field, Cancel
                // button and separator are hidden, which leaves Aceptar as the only button.
                View view = layoutInflater.inflate(R.layout.picker_comentario_nuevo,
                        (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                alertDialogBuilder.setView(view);
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                alertDialog.getWindow().setGravity(Gravity.CENTER);
                final TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
                final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
                Button btnPickerAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
                Button btnPickerCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
                View separador = (View) view.findViewById(R.id.separador);
                separador.setVisibility(View.GONE);
                btnPickerCancelar.setVisibility(View.GONE);

                lblPicker.setText(getResources().getString(R.string.orden_no_cobrado_historico));
                txtPicker.setVisibility(View.GONE);

                btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();
                        final String msg = getResources().getString(R.string.progress_bar_intentando_conectar);
                        if (!getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas")) {

                            progDialog_DesbloquearMesaTask = ProgressDialog.show(ctx, "", msg, true, false);
                            new DesbloquearMesaTask().executeOnExecutor(DesbloquearMesaTask.THREAD_POOL_EXECUTOR, m);
                        }
                    }
                });


            } else {
                // Any real reply resets the retry count, so the next run of failures starts again
                // from 1.
                contadorDeIntentos = 1;
                // The origin decides the follow-up. Judging by the toasts, 0 is resend, 1 is
                // transfer, 2 is print, 3 is charge and 4 is delete. In every case a reply
                // containing G_RESP=10 shows the unlocked-by-another-terminal dialog instead.
                switch (opcionesMesaTask_procedencia) {
                    case 1:
                        if (result.contains("G_RESP=10")) {
                            Log.d("HOME_ACTIVITY", "onPostExecute: Muestra dialogo mesa desbloqueada desde otro terminal");
                            muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                        } else {
                            Toast t = Toast.makeText(ctx, R.string.quickaction_ticket_traspasado, Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                            // Unlocks the destination table of the transfer, not the source table.
                            desbloquearMesa_procedencia = 1;
                            desbloqueaMesa(mesaDestino);
                        }
                        break;

                    case 2:
                        if (result.contains("G_RESP=10")) {
                            muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                        } else {
                            Toast t = Toast.makeText(ctx, R.string.quickaction_ticket_imprimido, Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                            desbloquearMesa_procedencia = 1;
                            desbloqueaMesa(m);
                            // The table is unlocked before printing starts.
                            imprimirEnNaranjito();
                        }
                        break;
                    case 0:
                        if (result.contains("G_RESP=10")) {
                            muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                        } else {
                            Toast t = Toast.makeText(ctx, R.string.quickaction_ticket_reenviado, Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                            desbloquearMesa_procedencia = 1;
                            desbloqueaMesa(m);
                        }
                        break;
                    case 3:
                        if (result.contains("G_RESP=10")) {
                            muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                            break;
                        } else if (result.contains("https://") && !result.contains("ticketbai") && !result.contains("aeat.es")) {
                            // The break is inside the try. If building the dialog or the QR bitmap
                            // throws, execution falls through into case 4 and reports the ticket
                            // as deleted.
                            try {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
                                alertBuilder.setCancelable(false);
                                LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                                View vdialog = inflater.inflate(R.layout.layout_qr, null);
                                ImageView iqr = (ImageView) vdialog.findViewById(R.id.imQr);
                                ImageView icr = (ImageView) vdialog.findViewById(R.id.imCruz);
                                icr.setImageResource(R.drawable.cruz);
                                ImageView glop = (ImageView) vdialog.findViewById(R.id.imageView3);
                                glop.setImageResource(R.drawable.logo_glop_2017);

                                // The QR bitmap is 850 x 850 px.
                                Bitmap myBitmap = QRCode.from(result).withSize(850, 850).bitmap();
                                iqr.setImageBitmap(myBitmap);
                                alertBuilder.setView(vdialog);
                                iqr.setImageBitmap(myBitmap);
                                final AlertDialog alerta = alertBuilder.create();
                                alerta.show();
                                icr.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alerta.dismiss();

                                    }
                                });
                                timeOut(alerta);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (result.toLowerCase().contains("pago_qr_inactivo")) {


                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                            builder.setMessage("La pasarela de pago GlopPay esta desactivada. Porfavor acuda a Glop-configuracion-terminales y actívela.");

                            builder.setTitle("Error");



                            builder.setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }

                            });



                            AlertDialog dialog = builder.create();

                            dialog.show();
                        } else if (result.toLowerCase().contains("peticion_error")) {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
                            alertBuilder.setCancelable(false);
                            LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                            View vdialog = inflater.inflate(R.layout.layout_pago_error, null);
                            ImageView error = (ImageView) vdialog.findViewById(R.id.imError);

                            error.setImageResource(R.drawable.error);

                            alertBuilder.setView(vdialog);
                            final AlertDialog alerta = alertBuilder.create();
                            alerta.show();
                            // The error dialog closes itself after 2000 ms. It is not cancelable,
                            // so this timer is what dismisses it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        alerta.dismiss();

                                }
                            }, 2000);
                        } else {
                            try {
                                // Sleeps on the UI thread for 800 ms before showing the charged
                                // toast.
                                Thread.sleep(800);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                escribeLineaTxt("Metodo (OpcionesMesaTask " + e.getMessage());
                            }catch (Exception e) {
                                escribeLineaTxt("Metodo (OpcionesMesaTask " + e.getMessage());
                                e.printStackTrace();
                            }
                            Toast t = Toast.makeText(ctx, R.string.quickaction_ticket_cobrado, Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                            imprimirEnNaranjito();
                            refreshScreen();

                            // The tips dialog appears only when the "propinasActivas" preference
                            // is true. If the preference is unset, it counts as false.
                            if (prefs.getBoolean("propinasActivas",false)) {
                                LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
                                View view = layoutInflater.inflate(R.layout.dialog_propinas, (ViewGroup) findViewById(R.id.propinas));
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                                alertDialogBuilder.setView(view);
                                final AlertDialog alertDialog = alertDialogBuilder.create();
                                // Keeps the soft keyboard open so the amount can be typed straight
                                // away.
                                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                alertDialog.getWindow().setGravity(Gravity.CENTER);
                                final Spinner spinnerFormasPago = (Spinner) view.findViewById(R.id.spinnerFormasPago);
                                final EditText editTextCantidad = (EditText) view.findViewById(R.id.editTextCantidad);
                                final Button btnAceptarPropina = (Button) view.findViewById(R.id.button3);
                                final Button btnCancelarPropina = (Button) view.findViewById(R.id.button4);


                                // The spinner lists the same payment-method descriptions that
                                // getFormaPagoByDescripcion later looks up.
                                final CharSequence[] items = XMLformasPago.getDescripcionFormasPago(prefs);
                                final ArrayAdapter<CharSequence> adapterSpinnerzones = new ArrayAdapter<CharSequence>(ctx, android.R.layout.simple_spinner_item, items);
                                adapterSpinnerzones.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerFormasPago.setAdapter(adapterSpinnerzones);


                                btnCancelarPropina.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.cancel();
                                        alertDialog.dismiss();
                                    }
                                });
                                btnAceptarPropina.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String sitem = spinnerFormasPago.getSelectedItem().toString();
                                        String cantidad = editTextCantidad.getText().toString();
                                        // Se acepta coma o punto como separador decimal
                                        if (!cantidad.equals("") && Double.parseDouble(cantidad.replace(",", "."))>0) {
                                            JSONObject jsonObject = new JSONObject();
                                            FormaPago formaPago = XMLformasPago.getFormaPagoByDescripcion(sitem);
                                            try {
                                                jsonObject.put("fpago", "" + formaPago.getIdFormaPago());

                                                // The server gets the amount with a comma as the
                                                // decimal separator. For example, "2.5" is sent as
                                                // "2,5", "2,5" is sent unchanged, and "3" is sent as
                                                // "3,0".
                                                if (cantidad.contains(".")) {
                                                    jsonObject.put("importe", cantidad.replace(".", ","));
                                                } else if (cantidad.contains(",")) {
                                                    jsonObject.put("importe", cantidad);
                                                } else {
                                                    jsonObject.put("importe", cantidad + ",0");
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            String parametros = jsonObject.toString();

                                            // Sends order "32" with the payment method id and
                                            // amount as JSON.
                                            String respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("32", parametros, false);

                                            // Only "ko" (any case) counts as failure. In that case
                                            // the dialog stays open so the tip can be entered
                                            // again. Any other response closes it as a success.
                                            if (respuesta.equalsIgnoreCase("ko")) {
                                                Toast.makeText(ctx, "NO se ha podido añadir la propina.", Toast.LENGTH_LONG).show();

                                            } else {
                                                alertDialog.dismiss();
                                                Toast.makeText(ctx, "Se ha añadido la propina correctamente.", Toast.LENGTH_LONG).show();

                                            }
                                        }else{
                                            Toast.makeText(ctx, "Las propinas introducidas deben ser mayores a 0", Toast.LENGTH_LONG).show();
                                        }

                                    }

                                });
                                // The dialog cannot be cancelled from outside, so it closes only
                                // through its buttons.
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }
                            break;
                        }
                        // Sin break: continúa en el caso 4
                    case 4:
                        if (result.contains("G_RESP=10")) {
                            muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                        } else {
                            Toast t2 = Toast.makeText(ctx, R.string.quickaction_ticket_eliminado, Toast.LENGTH_SHORT);
                            t2.setGravity(Gravity.CENTER, 0, 0);
                            t2.show();
                            System.out.println("entro");
                            refreshScreen();
                        }
                        break;
                }
            }
        }

    }

}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Mesa;
import java.util.ArrayList;

import telnedex.gd2017.R;

import net.glxn.qrgen.android.QRCode;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener{


    /** Variables */
    private int i;
    private Mesa mesa, mesaDestino;
    private TB_Ticket ticket;
    private SharedPreferences prefs;
    /**
     * Retry counter for empty replies. Reset to 1 after any reply handled by the switch.
     */
    private int contadorDeIntentos = 1;
    private final Context ctx = this;

    private int desbloquearMesaTask_procedencia = 0; //LIBERAR_MESA = 0, LIBERAR_TICKET_TRASPASADO = 1

    /**
     * Kitchen groups whose lines are re-sent. Empty means every line of the ticket.
     */
    ArrayList<Integer> grCocinaReenvio = new ArrayList<Integer>();
    boolean pintarReenvioTodos = false;

    /**
     * Picks how the reply is handled: 0 print receipt / re-send, 1 transfer to another table, 2
     * print in kitchen, 3 charge, 4 delete ticket.
     */
    private int opcionesMesaTask_procedencia;
    /**
     * When true, a "[G_RESP=06]" reply means the ticket was not deleted rather than that
     * permission is missing.
     */
    private boolean opcionesMesaTask_ticketVacio;
    private ProgressDialog progDialog_OpcionesMesaTask;
    private ProgressDialog progDialog_DesbloquearMesaTask;
    /**
     * qr is set when a payment QR dialog is shown, and vieneDeCobro before returning home after a
     * charge.
     */
    boolean wifiOK, vieneDeCobro, dismiss, qr;



    /**
     * Opciones sobre el ticket de una mesa: reenvío, traspaso, impresión, cobro o eliminación.
     */
    public class OpcionesMesaTask extends AsyncTask<Mesa, Object, String> {
        /** Variables */
        private Mesa m;


        /**
         * Procesa la respuesta del servidor según la procedencia de la operación.
         *
         * @param respuesta respuesta del servidor
         */
        @Override
        protected void onPostExecute(String respuesta) {
            // Re-send highlighting applies only to procedure 0 with "resaltar_reenvio" on. It runs
            // before the reply is checked, so lines get marked whatever the server answered.
            if (opcionesMesaTask_procedencia == 0){
                if (prefs.getBoolean("resaltar_reenvio", false)) {
                    if (prefs.getBoolean("resaltar_reenvio", false) && pintarReenvioTodos) {
                        // An empty group list marks every ticket line. Otherwise only lines whose
                        // kitchen group is in the list are marked.
                        if (grCocinaReenvio.size() == 0) {
                            for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
                                ticket.getTickets_lin().get(i).setImpresionCocina("3");
                                ticket.getTickets_lin().get(i).setImporteModificado(1);
                            }
                        } else {
                            for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
                                for (int j = 0; j < grCocinaReenvio.size(); j++) {
                                    if (ticket.getTickets_lin().get(i).getIdGrupoCocina() == grCocinaReenvio.get(j).intValue()) {
                                        ticket.getTickets_lin().get(i).setImpresionCocina("3");
                                        ticket.getTickets_lin().get(i).setImporteModificado(1);
                                    }
                                }
                            }
                        }
                    }
                    // Runs whenever the preference is on, even when pintarReenvioTodos is false
                    // and no line was marked.
                    initializar();
                }
            }

            Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: Respuesta recibida: "+respuesta);

            try {
                // A reply like "[G_RESP=10]X" splits into "[G_RESP=10" and "X". X becomes the
                // modification date, and the reply shrinks back to "[G_RESP=10]". With nothing
                // after the "]", split drops the empty tail, partes[1] throws and the reply stays
                // unchanged. A null reply also throws here and stays null.
                String[] partes = respuesta.split("]");
                mesa.setFechaModificacion(partes[1]);
                ticket.setFechaModificacion(partes[1]);
                partes[0] = partes[0] + "]";
                respuesta = partes[0];
            }catch (Exception e ) {
                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: Error: "+e.getMessage());
            }

            //Se muestra aviso si no tiene WIFI
            if (!UtilsNetwork.isDeviceWifi(ctx) && !UtilsApp.isVersionDemo()) {
                Log.e("PantallaImag", "OpcionesMesaTask onPostExecute: NOOOOO TIENE WIFI");
                Toast toast = Toast.makeText(ctx, R.string.error_WIFI_opciones_mesa, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, -100);

                if (!prefs.getBoolean("modo_color", true))
                    toast.getView().setBackgroundColor(Color.RED);

                toast.show();
                wifiOK = false;
            } else {
                wifiOK = true;
                Log.e("MENU_ACTIVITY_IMAGENES", ".OpcionesMesaTask onPostExecute: TIENE WIFI");
                // A null progress dialog skips every reply branch, including the unlocks.
                if (progDialog_OpcionesMesaTask != null) {
                    progDialog_OpcionesMesaTask.dismiss();

                    if (respuesta == null) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: La respuesta es null");
                        muestraMnsError();
                        Log.e("MENU_ACTIVITY_IMAGENES", "OpcionesMesaTask: " + m.getMesaEstado().getTicketActual() + ". ERROR CONEXION.");
                    } else if (respuesta.equals("")) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: la respuesta está vacia");
                        // The retry runs only while the counter is below 1. It starts at 1, and
                        // this class only raises it here or resets it to 1.
                        if (contadorDeIntentos < 1) {
                            contadorDeIntentos++;
                            Log.e("MENU_ACTIVITY_IMAGENES", "OpcionesMesaTask: " + m.getMesaEstado().getTicketActual() + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
                            String progress_bar_type = getResources().getString(R.string.progress_bar_intentando_conectar);
                            // Not cancelable, so the user cannot dismiss it while the retry runs.
                            progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", progress_bar_type, true, false);
                            progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
                            new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, m);
                        } else
                            Log.e("MENU_ACTIVITY_IMAGENES", "OpcionesMesaTask: " + m.getMesaEstado().getTicketActual() + ". ERROR CONEXION.");
                    } else if (respuesta.equals("ko"))
                        muestraDialogoSalirAplicacionKO();
                    else if (respuesta.equals("[G_RESP=06]") && !opcionesMesaTask_ticketVacio) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: No tiene permiso");
                        Log.e("MENU_ACTIVITY_IMAGENES", "OpcionesMesaTask: " + m.getMesaEstado().getTicketActual() + ". NO tiene permisos.");
                        // On a transfer, both the destination and the source tables are unlocked.
                        // The two tasks run in parallel on the thread pool.
                        if (opcionesMesaTask_procedencia == 1) {
                            final AlertDialog aviso = UtilsGlop.createAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
                            aviso.setCancelable(false);
                            aviso.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dlg) {
                                    String progress_bar_type = getResources().getString(R.string.progress_bar_intentando_conectar);
                                    progDialog_DesbloquearMesaTask = ProgressDialog.show(ctx, "", progress_bar_type, true, false);
                                    // Both tasks assign the same progress dialog field, so only
                                    // the last dialog shown is reachable through it.
                                    new DesbloquearMesaTask().executeOnExecutor(DesbloquearMesaTask.THREAD_POOL_EXECUTOR, mesaDestino.getIdMesa());
                                    new DesbloquearMesaTask().executeOnExecutor(DesbloquearMesaTask.THREAD_POOL_EXECUTOR, m.getIdMesa());

                                }
                            });
                            aviso.show();
                            aviso.getWindow().setGravity(Gravity.CENTER);
                        } else {
                            final AlertDialog aviso = UtilsGlop.createAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
                            aviso.setCancelable(false);
                            aviso.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dlg) {
                                    String progress_bar_type = getResources().getString(R.string.progress_bar_intentando_conectar);
                                    progDialog_DesbloquearMesaTask = ProgressDialog.show(ctx, "", progress_bar_type, true, false);

                                    new DesbloquearMesaTask().executeOnExecutor(DesbloquearMesaTask.THREAD_POOL_EXECUTOR, m.getIdMesa());
                                }
                            });

                            aviso.show();
                            aviso.getWindow().setGravity(Gravity.CENTER);
                        }
                    }else if (respuesta.equals("ERROR_PASANDO_HISTORICO")) {
                        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                        // The comment picker layout is reused as a plain notice. Its text box,
                        // cancel button and separator are hidden below, leaving only accept.
                        View dialoglayout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setView(dialoglayout);
                        final AlertDialog alert = builder.create();
                        alert.show();
                        alert.getWindow().setGravity(Gravity.CENTER);

                        TextView lbl = (TextView) dialoglayout.findViewById(R.id.lblPicker);
                        final EditText edTxt = (EditText) dialoglayout.findViewById(R.id.txtPicker);
                        Button aceptar = (Button) dialoglayout.findViewById(R.id.btnPickerAceptar);
                        Button cancelar = (Button) dialoglayout.findViewById(R.id.btnPickerCancelar);
                        View separador = dialoglayout.findViewById(R.id.separador);
                        separador.setVisibility(View.GONE);
                        cancelar.setVisibility(View.GONE);
                        lbl.setText(getResources().getString(R.string.orden_no_cobrado_historico));

                        edTxt.setVisibility(View.GONE);
                        aceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                String progress_bar_type = getResources().getString(R.string.progress_bar_intentando_conectar);
                                progDialog_DesbloquearMesaTask = ProgressDialog.show(ctx, "", progress_bar_type, true, false);

                                // Accepting the notice is the only way this branch unlocks the
                                // table, because the dialog has no other button.
                                new DesbloquearMesaTask().executeOnExecutor(DesbloquearMesaTask.THREAD_POOL_EXECUTOR, m.getIdMesa());
                            }
                        });
                    } else {
                        // Any reply handled by the switch resets the retry counter to its starting
                        // value.
                        contadorDeIntentos = 1;
                        switch (opcionesMesaTask_procedencia) {
                            case 0: //IMPRIMIR JUSTIFICANTE TICKET
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: Dentro de imprimir justificante ticket");
                                if (respuesta.contains("[G_RESP=10]")) {
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: mostrando dialogo");
                                    muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                                } else {
                                    Toast toast = Toast.makeText(ctx, R.string.quickaction_ticket_reenviado, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                break;
                            case 1: //TRASPASAR A OTRA MESA
                                if (respuesta.contains("[G_RESP=10]")) {
                                    muestraDialogoMesaDesbloqueadaPorOtroTerminal(mesaDestino);
                                } else {
                                    Toast toast = Toast.makeText(ctx, R.string.quickaction_ticket_traspasado, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // Procedure 1 marks the unlock as freeing the destination
                                    // table after a transfer (LIBERAR_TICKET_TRASPASADO).
                                    desbloquearMesaTask_procedencia = 1;
                                    // Only the destination is unlocked here. The source table is
                                    // not unlocked in this branch.
                                    desbloqueaMesa(mesaDestino.getIdMesa());
                                }
                                break;
                            case 2: //IMPRIMIR EN COCINA
                                if (respuesta.contains("[G_RESP=10]")) {
                                    muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                                } else {
                                    Toast toast = Toast.makeText(ctx, R.string.quickaction_ticket_imprimido, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    desbloqueaMesa(m.getIdMesa());
                                }
                                break;
                            case 3: // MOVIENDO A COBRO
                                if (respuesta.contains("[G_RESP=10]")) {
                                    muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                                    // Return so a table unlocked by another terminal does not
                                    // reach the QR or delete handling.
                                    return;
                                }
                                // Only an https link that mentions neither "ticketbai" nor
                                // "aeat.es" is shown as a payment QR. Links that do mention them
                                // reach the final else and count as a completed charge.
                                if (respuesta.contains("https://") && !respuesta.contains("ticketbai") && !respuesta.contains("aeat.es")){
                                    try {
                                        // Marks that a payment QR is on screen. The field is set
                                        // to true here and is not cleared in this class.
                                        qr = true;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                        builder.setCancelable(false);

                                        LayoutInflater mInflater = LayoutInflater.from(MenuActivityImagenes.this);
                                        View vista = mInflater.inflate(R.layout.layout_qr, null);

                                        ImageView imQr = (ImageView) vista.findViewById(R.id.imQr);
                                        ImageView btnCerrar = (ImageView) vista.findViewById(R.id.imCruz);
                                        btnCerrar.setImageResource(R.drawable.cruz);

                                        ImageView logoGlop = (ImageView) vista.findViewById(R.id.imageView3);
                                        logoGlop.setImageResource(R.drawable.logo_glop_2017);

                                        // The QR encodes the whole trimmed reply, the payment
                                        // link, as an 850x850 bitmap.
                                        Bitmap myBitmap = QRCode.from(respuesta).withSize(850,850).bitmap();
                                        imQr.setImageBitmap(myBitmap);

                                        builder.setView(vista);
                                        imQr.setImageBitmap(myBitmap);

                                        final AlertDialog dialog = builder.create();
                                        dialog.show();
                                        btnCerrar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        timeOut(dialog);
                                        // Returning here keeps the shown QR from falling through
                                        // into the delete handling of case 4.
                                        return;
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } else if (respuesta.toLowerCase().contains("pago_qr_inactivo")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                    builder.setMessage("La pasarela de pago GlopPay esta desactivada. Porfavor acuda a Glop-configuracion-terminales y actívela.");
                                    builder.setTitle("Error");

                                    builder.setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }else if (respuesta.toLowerCase().contains("peticion_error")) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                    builder.setCancelable(false);

                                    LayoutInflater mInflater = LayoutInflater.from(MenuActivityImagenes.this);
                                    View vista = mInflater.inflate(R.layout.layout_pago_error, null);

                                    ImageView imError = (ImageView) vista.findViewById(R.id.imError);
                                    imError.setImageResource(R.drawable.error);

                                    builder.setView(vista);

                                    final AlertDialog dialog = builder.create();
                                    dialog.show();

                                    // The error dialog closes itself after 2000 ms, and the flow
                                    // continues into case 4 at once without waiting.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            dialog.dismiss();
                                        }}, 2000);
                                } else {
                                    Toast toast = Toast.makeText(ctx, R.string.quickaction_ticket_cobrado, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // Set before leaving so the home screen can tell it is coming
                                    // back from a charge.
                                    vieneDeCobro = true;
                                    returnToHomeActivity();
                                    return;
                                }
                                // sigue en el tratamiento de eliminación del ticket
                            case 4:
                                // Case 3 also falls through to here when the QR dialog throws,
                                // when the gateway is inactive, or after the error dialog. None of
                                // those responses match the delete checks, so the else branch
                                // shows "ticket deleted" and returns home.
                                if(respuesta.equals("[G_RESP=06]") && opcionesMesaTask_ticketVacio) {
                                    // Cleared so the next operation does not read "[G_RESP=06]" as
                                    // "empty ticket".
                                    opcionesMesaTask_ticketVacio = false;
                                    Toast toast = Toast.makeText(ctx, R.string.quickaction_ticket_no_eliminado, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // Procedure 0 tells the unlock task to simply free the table
                                    // (LIBERAR_MESA).
                                    desbloquearMesaTask_procedencia = 0;
                                    desbloqueaMesa(m.getIdMesa());
                                }else if(respuesta.contains("[G_RESP=10]"))
                                    muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                                else {
                                    // Cleared on every successful delete as well, so the flag
                                    // never outlives one operation.
                                    opcionesMesaTask_ticketVacio = false;
                                    Toast toast = Toast.makeText(ctx, R.string.quickaction_ticket_eliminado, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    returnToHomeActivity();
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import talnevo.com.clases_simples.Mesa;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

/**
 * This activity asks the service for a table and, depending on the reply, opens it free, opens it
 * occupied, offers to unlock it, or reports an error.
 */
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener{

    private final Context ctx;

    private ProgressDialog progDialog_PedirMesaTask;

    int peticionesMesaBloqueada;

    private boolean abriendo;

    /**
     * Counts requests for the current table. It is reset to 1 on any non-empty reply and compared
     * with limiteDeIntentos, so neither may be null when a reply arrives.
     */
    private Integer contadorDeIntentos;
    private final Integer limiteDeIntentos;

    private Mesa m;

    private SharedPreferences prefs;

    /**
     * This field is static, so it outlives any single instance. It selects order "31" over "01"
     * when a table is requested again after unlocking.
     */
    public static boolean vieneTraspaso = false;

    int veces;
    boolean dismiss;
    private ProgressDialog progDialog_OpcionesMesaTask;

    /**
     * Set to 0 right before desbloqueaMesa when the diner picker is cancelled.
     */
    private Integer desbloquearMesa_procedencia;


    /**
     * onPostExecute runs on the UI thread, which is why it can show dialogs and toasts directly.
     */
    private class PedirMesaYDesbloquearTask extends AsyncTask<Mesa, Object, String> {

        boolean desbloquea = false;

        @Override
        protected void onPostExecute(String respuesta) {
            escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Se ha recibido como respuesta por parte del servicio: [" + respuesta + "] -> Si la respuesta es vacía no habrá nada entre los corchetes");
            // Replies are analysed only when the result of ordenGlop_Conectar contains
            // "[G_RESP=00]". Otherwise the progress dialog is closed and a non-cancelable warning
            // is shown instead of any outcome.
            if(UtilsConsultasGlop.ordenGlop_Conectar().contains("[G_RESP=00]")){
                if(respuesta != null && !respuesta.equals("")) {
                    /* Se investiga si la respuesta viene con fecha*/
                    String[] partesXmlFecha = null;
                    try {
                        Log.d("HOME_ACTIVITY", "onPostExecute: Respuesta: " + respuesta);
                        // The reply is split into date and payload after passing through
                        // invierteString. Each resulting part is passed through invierteString
                        // again before it is stored or analysed.
                        respuesta = invierteString(respuesta);
                        // The separator depends on whether the processed reply contains "lmx":
                        // ";>" when it does, ";" otherwise.
                        if (respuesta.contains("lmx")) {
                            Log.d("HOME_ACTIVITY", "onPostExecute: Tiene xml en la respuesta");
                            partesXmlFecha = respuesta.split(";>");
                        }else {
                            Log.d("HOME_ACTIVITY", "onPostExecute: No tiene xml en la respuesta");
                            partesXmlFecha = respuesta.split(";");
                        }

                        // Only the first two parts are used: the first becomes the table's
                        // modification date, the second the reply. Any further parts are dropped.
                        // With no separator, the whole value is kept and no date is set.
                        if (partesXmlFecha.length > 1) {
                            m.setFechaModificacion(invierteString(partesXmlFecha[0]));
                            Log.d("HOME_ACTIVITY", "onPostExecute: Fecha añadida a la mesa: " + m.getFechaModificacion());
                            if (respuesta.contains("lmx")){
                                // Splitting on ";>" drops a '>' character, so one is appended back
                                // to the payload.
                                respuesta = invierteString(partesXmlFecha[1]).concat(">");
                            }else {
                                respuesta = invierteString(partesXmlFecha[1]);
                            }
                        } else {
                            respuesta = invierteString(respuesta);
                        }
                    } catch (Exception e) {
                        // On any failure while splitting, the first part alone becomes the reply,
                        // with '>' appended when it contains "xml".
                        escribeLineaTxt("Metodo (PedirMesaYDesbloquearTask " + e.getMessage());
                        Log.d("HOME_ACTIVITY", "onPostExecute: Error: " + e.getMessage());
                        if (partesXmlFecha[0].contains("xml"))
                            respuesta = invierteString(partesXmlFecha[0]).concat(">");
                        else respuesta = invierteString(partesXmlFecha[0]);

                    }
                    Log.d("HOME_ACTIVITY", "onPostExecute: Respuesta despues de split: " + respuesta);
                }

                //Si estaba mostrando el diálogo de progreso lo dejamos de mostrar
                if(progDialog_PedirMesaTask != null){
                    progDialog_PedirMesaTask.dismiss();
                /*
                 * Analizamos la respuesta: mesa bloqueada, libre u ocupada.
                 */
                    if(respuesta == null){
                        Log.d("HOME_ACTIVITY", "onPostExecute: PedirMesaTask -> Muestra mensaje de error");
                        muestraDialog();
                        Log.i("HOME_ACTIVITY", "pedirMesaTask: " + m.getNumeroMesa() + ". ERROR CONEXION.");
                    }else if(!respuesta.equals("")) { //Hemos obtenido respuesta por parte del servicio
                        // "ko" anywhere in the reply takes precedence over every status code. It
                        // is tested before the 11-character prefix is taken, so short "ko" replies
                        // are handled too.
                        if (respuesta.contains("ko")) {
                            muestraDialogoSalirAplicacionKO();
                        } else {
                            // Any non-empty reply resets the counter to 1, so the retry limit
                            // counts only consecutive empty replies.
                            contadorDeIntentos = 1; //Reseteamos el contador de intentos
                            // The reply must be at least 11 characters here, because substring(0,
                            // 11) throws on anything shorter. "[G_RESP=14]" and the other status
                            // codes are exactly 11 characters each.
                            String subCadena = respuesta.substring(0, 11);

                            if (subCadena.equals("[G_RESP=14]")) {
                                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. La mesa está bloqueada por otro terminal");
                                Log.d("HOME_ACTIVITY", "onPostExecute: Desbloqueo inactivo: " + prefs.getString("desbloqueo", "1"));
                                // Code 14 shows a fixed wait message and ends the attempt. No
                                // unlock is offered, whatever the "desbloqueo" preference says.
                                UtilsGlop.showAlertDialog(ctx, "Espere... Finalizando proceso de pago.");
                                // Both blocked outcomes that skip the unlock dialog clear
                                // abriendo. The path that shows the unlock dialog leaves abriendo
                                // unchanged.
                                abriendo = false;
                                peticionesMesaBloqueada = 1;

                                //Vemos si está habilitada la preferencia del desbloqueo de mesas:
                            } else if (subCadena.equals("[G_RESP=01]")) {
                                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. La respuesta recibida es mesaBloqueada");
                                // An unset "desbloqueo" preference reads as "1", so the unlock
                                // option is offered by default.
                                if (prefs.getString("desbloqueo", "1").equals("1")) {
                                    Log.d("HOME_ACTIVITY", "onPostExecute: Desbloqueo activo: " + prefs.getString("desbloqueo", "1"));

                            /* Se muestra el aviso de mesa bloqueada con la opción de desbloquearla */
                                    Context context = ctx;
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View layout;
                                    // modo_color defaults to true, which selects the "_claro"
                                    // layouts when the preference is unset.
                                    if (prefs.getBoolean("modo_color", true)) {
                                        layout = inflater.inflate(R.layout.picker_generico_2_botones_claro, (ViewGroup) findViewById(R.id.picker_generico_2_botones));
                                    } else {
                                        layout = inflater.inflate(R.layout.picker_generico_2_botones, (ViewGroup) findViewById(R.id.picker_generico_2_botones));
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                                    builder.setView(layout);

                                    final AlertDialog alertDialog = builder.create();

                                    alertDialog.show();

                                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                                    veces = 0;
                                    final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
                                    lblPicker.setText(R.string.aviso);

                                    final TextView lblContenido = (TextView) layout.findViewById(R.id.lblContenido);
                                    lblContenido.setText(R.string.ordenes_mesa_bloqueada);



                                    Button btAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
                                    Button btCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
                                    // The dialog's cancel button carries the unlock order. The
                                    // accept button only closes the dialog and leaves the table
                                    // blocked.
                                    btCancelar.setText(R.string.orden_desbloquear_mesa);

                                    btAceptar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });

                                    btCancelar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Unlocking is attempted only when nivelDelWifiActual
                                            // returns more than 1. At 1 or below, the dialog stays
                                            // open and a toast is shown instead.
                                            if (UtilsNetwork.nivelDelWifiActual() > 1) { //Si la wifi es correcta
                                                alertDialog.dismiss();

                                                desbloquea = true;
                                                //Se envía la orden de desbloquear la mesa
                                                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Envía la orden de desbloquear la mesa");
                                                // The unlock reply is only logged. The table is
                                                // requested again whatever that reply says, and the
                                                // second reply alone decides what opens.
                                                String result = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("10", String.valueOf(m.getIdMesa()), false);
                                                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Respuesta recibida de enviar el desbloqueo: [" + result + "] -> Si la respuesta es vacía no habrá nada en los corchetes");
                                                Log.d("HOME_ACTIVITY", "onClick: Result: " + result);

                                                //Se vuelve a enviar la orden de pedir mesa
                                                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Envía orden pedir mesa");
                                                // vieneTraspaso is static, so its value is shared by
                                                // every instance of this activity. When set, it
                                                // selects order "31" instead of "01" for the new
                                                // request.
                                                if (vieneTraspaso) {
                                                    result = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("31", String.valueOf(m.getIdMesa()), false);
                                                } else {
                                                    result = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("01", String.valueOf(m.getIdMesa()), false);
                                                }
                                                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Respuesta recibida de enviar el pedir mesa: [" + result + "] -> Si la respuesta es cavía no habrá nada en los corchetes");
                                                peticionesMesaBloqueada = 1;
                                                // This applies the same date and payload split used
                                                // for the first reply. A null or empty result skips
                                                // the split and reaches the substring below
                                                // unchanged.
                                                if (result != null && !result.equals("")) {
                                                    String[] partesXMLFECHA = null;
                                                    try {
                                                        Log.d("HOME_ACTIVITY", "onPostExecute: Respuesta: " + result);
                                                        result = invierteString(result);
                                                        if (result.contains("lmx")) {
                                                            Log.d("HOME_ACTIVITY", "onPostExecute: Tiene xml en la respuesta");
                                                            partesXMLFECHA = result.split(";>");
                                                        }else {
                                                            Log.d("HOME_ACTIVITY", "onPostExecute: No tiene xml en la respuesta");
                                                            partesXMLFECHA = result.split(";");
                                                        }

                                                        if (partesXMLFECHA.length > 1) {
                                                            m.setFechaModificacion(invierteString(partesXMLFECHA[0]));
                                                            Log.d("HOME_ACTIVITY", "onPostExecute: Fecha añadida a la mesa: " + m.getFechaModificacion());
                                                            if (result.contains("lmx")){
                                                                result = invierteString(partesXMLFECHA[1]).concat(">");
                                                            }else {
                                                                result = invierteString(partesXMLFECHA[1]);
                                                            }

                                                        } else {
                                                            result = invierteString(result);
                                                        }
                                                    } catch (Exception e) {
                                                        escribeLineaTxt("Metodo (PedirMesaYDesbloquearTask " + e.getMessage());
                                                        Log.d("HOME_ACTIVITY", "onPostExecute: Error: " + e.getMessage());
                                                        if (partesXMLFECHA[0].contains("xml"))
                                                            result = invierteString(partesXMLFECHA[0]).concat(">");
                                                        else
                                                            result = invierteString(partesXMLFECHA[0]);

                                                    }
                                                    Log.d("HOME_ACTIVITY", "onPostExecute: Respuesta despues de split: " + result);
                                                }

                                                veces = 0;
                                                // result must be non-null and at least 11 characters
                                                // here, or substring throws from inside the click
                                                // handler.
                                                String subCadenaDesbloqueo = result.substring(0, 11);
                                                if (subCadenaDesbloqueo.equals("[G_RESP=02]")) { //Mesa libre
                                                    escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. La respuesta después de pedir la mesa, despues de ser desbloqueada, es que la mesa está libre");
                                                    Log.d("HOME_ACTIVITY", "onPostExecute: Respuesta en mesa libre");
                                                    if (XMLsalones.getSalonById(getSalones(), m.getIdSalon()).isPedirComensales()) {
                                                        /* Además de ser la mesa Libre, el número de comensales debe poder no estar a 0.
                                                         * Por eso se pide el número de comensales (Picker_mesa_dialog)
                                                         */
                                                        escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Pregunta la cantidad de comensales en mesa");
                                                        Context context = ctx;
                                                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                        View layout;
                                                        if (prefs.getBoolean("modo_color", true)) {
                                                            layout = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
                                                        } else {
                                                            layout = inflater.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
                                                        }
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);


                                                        builder.setView(layout);
                                                        // The picker is not cancelable, so it closes only
                                                        // through its buttons. Accept opens the table and
                                                        // cancel calls desbloqueaMesa.
                                                        final AlertDialog dialogComensales = builder.setCancelable(false).create();
                                                        // The soft input mode is set before show, so the
                                                        // keyboard opens together with the picker.
                                                        dialogComensales.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                        dialogComensales.show();
                                                        dialogComensales.getWindow().setGravity(Gravity.CENTER);

                                                        final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
                                                        final EditText txtComensales = (EditText) layout.findViewById(R.id.txtPicker);
                                                        txtComensales.setText("1");
                                                        // With the text preselected, the first digit typed
                                                        // replaces the default "1".
                                                        txtComensales.setSelectAllOnFocus(true);
                                                        Button btAceptarComensales = (Button) layout.findViewById(R.id.btnPickerAceptar);
                                                        Button btCancelarComensales = (Button) layout.findViewById(R.id.btnPickerCancelar);

                                                        txtComensales.setFilters(new InputFilter[]{new NoDotInputFilter(ctx)});

                                                        lblPicker.setText(R.string.picker_comensales_numero);

                                                        // The +/- buttons are looked up and wired only when
                                                        // modo_color is true. In the other mode they are
                                                        // never touched.
                                                        if (prefs.getBoolean("modo_color", true)) {
                                                            ImageButton btMas = (ImageButton) layout.findViewById(R.id.btMas);
                                                            ImageButton btMenos = (ImageButton) layout.findViewById(R.id.btMenos);

                                                            btMas.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // Integer.valueOf parses the whole text, not the
                                                                    // digits kept by the check, so the text must be a
                                                                    // plain integer here.
                                                                    if (!txtComensales.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                                        int num = Integer.valueOf(txtComensales.getText().toString());
                                                                        num = num + 1;
                                                                        txtComensales.setText("" + num);
                                                                    } else
                                                                        txtComensales.setText("1");
                                                                }
                                                            });

                                                            btMenos.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (!txtComensales.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                                        int num = Integer.valueOf(txtComensales.getText().toString());
                                                                        // The minus button has no lower bound: from "1", two
                                                                        // presses give "-1". Accept rejects any value that
                                                                        // is not above 0.
                                                                        num = num - 1;
                                                                        txtComensales.setText("" + num);
                                                                    } else
                                                                        txtComensales.setText("0");
                                                                }
                                                            });
                                                        }


                                                        btAceptarComensales.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Text with no digits at all is ignored, and no
                                                                // message is shown.
                                                                if (!txtComensales.getText().toString().replaceAll("\\D+", "").equals("")) { //Si al quitar lo que no son dígitos queda vacío, no se ha introducido ningún número
                                                                    float num = 0.0f;
                                                                    // A parse failure leaves num at 0, so unparsable
                                                                    // text gets the same toast as zero.
                                                                    try {
                                                                        num = Float.valueOf(txtComensales.getText().toString());
                                                                    } catch (Exception e) {
                                                                    }
                                                                    if (num > 0.0f) {
                                                                        // The stored count keeps only the digits of the
                                                                        // text. For example, "3" parses to 3.0, passes the
                                                                        // check and is stored as "3".
                                                                        m.getMesaEstado().setComensales(txtComensales.getText().toString().replaceAll("\\D+", ""));

                                                                        escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Lanzando abrirMesaLibre");
                                                                        abrirMesaLibre(m);

                                                                        dialogComensales.dismiss();
                                                                    } else {
                                                                        Toast.makeText(UtilsApp.getContext(), "Introduzca un número de comensales superior a 0.", Toast.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                            }
                                                        });

                                                        btCancelarComensales.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Log.i("HOME_ACTIVITY", "Cancelaar desbloqueo: neeeec");
                                                                if (progDialog_OpcionesMesaTask != null) {
                                                                    progDialog_OpcionesMesaTask.dismiss();
                                                                }
                                                                // Leaving the picker without accepting calls
                                                                // desbloqueaMesa instead of opening the table.
                                                                // desbloquearMesa_procedencia is set to 0 before
                                                                // that call.
                                                                desbloquearMesa_procedencia = 0;
                                                                desbloqueaMesa(m);
                                                                dialogComensales.dismiss();
                                                            }
                                                        });
                                                        /* FIN MOSTRADO DEL PICKER PARA INTRODUCIR EL NUMERO DE COMENSALES*/
                                                    } else {
                                                        // Salons that do not ask for diners open the table
                                                        // straight away with "0" diners. getSalonById must
                                                        // find the table's salon, because its result is used
                                                        // directly.
                                                        m.getMesaEstado().setComensales("0");
                                                        escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Lanzando abrirMesaLibre");
                                                        abrirMesaLibre(m);
                                                    }
                                                } else if (subCadenaDesbloqueo.contains("ko")) {
                                                    // Here "ko" is looked for only in the first 11
                                                    // characters, not in the whole reply as it is for
                                                    // the first request.
                                                    muestraDialogoSalirAplicacionKO();
                                                } else if (subCadenaDesbloqueo.equals("[G_RESP=03]")) { //Mesa ocupada
                                                    escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. La respuesta después de pedir la mesa, despues de ser desbloqueada, es que la mesa está ocupada");
                                                    try {
                                                        Log.i("HOME_ACTIVITY", "PedirMesaDesbloqeuaTask: abrimos mesaocupada 2");
                                                        // This drops the 11-character status prefix and the
                                                        // final character. For a 20-character reply,
                                                        // characters 11 to 18 are passed on. Failures are
                                                        // only logged, so the table is not opened.
                                                        String resp = result.substring(11, result.length() - 1);
                                                        escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Lanzando método abrirMesaOcupada");
                                                        abrirMesaOcupada(m, resp);
                                                    } catch (Exception e) {
                                                        escribeLineaTxt("Metodo (PedirMesaYDesbloquearTask " + e.getMessage());
                                                        Log.e("HOME_ACTIVITY", "Error: " + e.toString());
                                                    }
                                                }
                                            } else {
                                                Toast toast = Toast.makeText(ctx, R.string.error_WIFI_desbloquear_mesa, Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, -100);

                                                // The red background is applied only when modo_color
                                                // is false. In light mode the toast keeps its
                                                // default look.
                                                if (!prefs.getBoolean("modo_color", true)) {
                                                    View view = toast.getView();
                                                    view.setBackgroundColor(Color.RED);
                                                }
                                                toast.show();
                                            }
                                        }
                                    });

                                /* FIN MOSTRADO DEL PICKER PARA DESBLOQUEAR MESA*/

                                } else { //No está habilitada la opción en las preferencias.
                                    escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. La mesa está bloqueada por otro terminal");
                                    Log.d("HOME_ACTIVITY", "onPostExecute: Desbloqueo inactivo: " + prefs.getString("desbloqueo", "1"));
                                    UtilsGlop.showAlertDialog(ctx, R.string.ordenes_mesa_bloqueada);
                                    //FIN ESTA MESABLOQUEADA
                                    abriendo = false;
                                    peticionesMesaBloqueada = 1;
                                }
                            }

                            // This is a second, independent check of the same 11-character prefix,
                            // not part of the chain above. The 14 and 01 codes never equal 02 or
                            // 03, so at most one of the two chains acts on a given reply.
                            String subCadena2= respuesta.substring(0, 11);

                            if (subCadena2.equals("[G_RESP=02]")) { //Mesa libre
                                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. La respuesta recibida es mesaLibre");
                                Log.d("HOME_ACTIVITY", "onPostExecute: Respuesta en mesa libre");
                                if (XMLsalones.getSalonById(getSalones(), m.getIdSalon()).isPedirComensales()) {
                                    /*
                                     * Además de ser la mesa Libre, el número de comensales debe poder no estar a 0.
                                     * Por eso se pide el número de comensales (Picker_mesa_dialog)
                                     */
                                    Context context = ctx;
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View layout;
                                    if (prefs.getBoolean("modo_color", true)) {
                                        layout = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
                                    } else {
                                        layout = inflater.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);


                                    builder.setView(layout);
                                    final AlertDialog alertDialog = builder.setCancelable(false).create();
                                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                    alertDialog.show();

                                    alertDialog.getWindow().setGravity(Gravity.CENTER);

                                    final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
                                    final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
                                    txtPicker.setText("1");
                                    txtPicker.setSelectAllOnFocus(true);
                                    Button btAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
                                    Button btCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

                                    txtPicker.setFilters(new InputFilter[]{new NoDotInputFilter(ctx)});

                                    lblPicker.setText(R.string.picker_comensales_numero);

                                    if (prefs.getBoolean("modo_color", true)) {
                                        ImageButton btMas = (ImageButton) layout.findViewById(R.id.btMas);
                                        ImageButton btMenos = (ImageButton) layout.findViewById(R.id.btMenos);

                                        btMas.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                    int num = Integer.valueOf(txtPicker.getText().toString());
                                                    num = num + 1;
                                                    txtPicker.setText("" + num);
                                                } else
                                                    txtPicker.setText("1");
                                            }
                                        });

                                        btMenos.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                    int num = Integer.valueOf(txtPicker.getText().toString());
                                                    num = num - 1;
                                                    txtPicker.setText("" + num);
                                                } else
                                                    txtPicker.setText("0");
                                            }
                                        });
                                    }


                                    btAceptar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            float num = 0.0f;
                                            String textoComensales = txtPicker.getText().toString();
                                            // Only blank text is rejected before parsing, so
                                            // non-blank text must parse as a float here.
                                            if (textoComensales.trim().equals("")) { //Si el EditText está vacío
                                                Toast.makeText(UtilsApp.getContext(), "Introduzca un número de comensales superior a 0.", Toast.LENGTH_LONG).show();
                                            } else {
                                                num = Float.valueOf(textoComensales);
                                                // Zero or negative counts, such as "0" from the
                                                // minus button, get the toast and keep the picker
                                                // open.
                                                if (num > 0.0f) {
                                                    m.getMesaEstado().setComensales(txtPicker.getText().toString().replaceAll("\\D+", ""));

                                                    escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Lanzando abrirMesaLibre");
                                                    abrirMesaLibre(m);

                                                    alertDialog.dismiss();
                                                } else {
                                                    Toast.makeText(UtilsApp.getContext(), "Introduzca un número de comensales superior a 0.", Toast.LENGTH_LONG).show();
                                                }
                                            }


                                        }
                                    });

                                    btCancelar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.i("HOME_ACTIVITY", "Cancelaar desbloqueo: neeeec");
                                            if (progDialog_OpcionesMesaTask != null) {
                                                progDialog_OpcionesMesaTask.dismiss();
                                            }
                                            desbloquearMesa_procedencia = 0;
                                            desbloqueaMesa(m);
                                            alertDialog.dismiss();
                                        }
                                    });
                                    /* FIN MOSTRADO DEL PICKER PARA INTRODUCIR EL NUMERO DE COMENSALES*/
                                } else {
                                    m.getMesaEstado().setComensales("0");
                                    escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Lanzando abrirMesaLibre");
                                    abrirMesaLibre(m);
                                }
                            } else if (subCadena2.contains("ko")) {
                                muestraDialogoSalirAplicacionKO();
                            } else if (subCadena2.equals("[G_RESP=03]")) { //Mesa ocupada
                                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. La respuesta recibida es mesaOcupada");
                                try {
                                    Log.i("HOME_ACTIVITY", "abrimos mesaocupada 3");
                                    // The trimming matches the occupied case after unlocking. A
                                    // failure in the substring or in abrirMesaOcupada is only
                                    // logged and leaves the table unopened.
                                    String resp = respuesta.substring(11, respuesta.length() - 1);
                                    escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Lanza método abrirMesaOcupada()");
                                    abrirMesaOcupada(m, resp);
                                } catch (Exception e) {
                                    escribeLineaTxt("Metodo (PedirMesaYDesbloquearTask " + e.getMessage());
                                    Log.e("HOME_ACTIVITY", "Error: " + e.toString());
                                }
                            }
                        }
                    } else {
                    /*
                     * Si no se ha recibido nada, se vuelve a pedir la mesa hasta alcanzar
                     * el límite de intentos; después se muestra el error de conexión.
                     */
                        if(contadorDeIntentos < limiteDeIntentos){
                            contadorDeIntentos++;
                            Log.i("HOME_ACTIVITY", "pedirMesaTask: " + m.getNumeroMesa() + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
                            pedirMesa(m);
                        }else {
                            Log.d("HOME_ACTIVITY", "onPostExecute: PedirMesaTask -> Muestra mensaje de error");
                            muestraDialog();
                            Log.e("HOME_ACTIVITY", "pedirMesaTask: " + m.getNumeroMesa() + ". ERROR CONEXION.");
                        }
                    }
                }
            }else {
                progDialog_PedirMesaTask.dismiss();
                AlertDialog aviso = UtilsGlop.createAlertDialog(ctx, R.string.aviso_Glop_caja_NO_abierta);
                aviso.setCancelable(false);
                aviso.show();
            }
        }
    }

}

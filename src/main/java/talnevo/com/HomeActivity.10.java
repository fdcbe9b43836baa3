package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Mesa;

import java.io.File;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler,MultiSpinner.MultiSpinnerListener {

    /**
     * Static, so its value is shared by every instance of the activity and outlives any one of
     * them.
     */
    public static boolean vieneTraspaso = false;
    private final Context ctx = this;
    /** hilo que se ejecutara generalmente en segundo plano **/
    Thread hilo;
    /** mesa con la que se trabaja actualmente **/
    private Mesa m;
    /** ticket con el que se trabaja actualmente **/
    private TB_Ticket ticket;
    /** String con el id interno del ticket usado en las ordenes de cobro parcial **/
    String ticketOrden27;
    /** predefencias persistentes **/
    private SharedPreferences prefs;
    /** Camara para el lector de codigos de barras **/
    private ZXingScannerView escaner;
    /** control para saber si se requiere buscar cliente o no **/
    private boolean buscarCliente;
    boolean dismiss, cobroParcial;
    String respuestaCerrar;
    boolean cancelado;

    /**
     * consulta cada segundo el estado del pago hasta recibir respuesta correcta o cancelarse;
     * al cerrarse el dialog muestra el resultado
     *
     * @param dialog
     */
    private void timeOut(final AlertDialog dialog) {
        // Both are reset on every call so that a success or cancel left over from a previous
        // payment does not end the new loop at once; the empty string also keeps equals() from
        // running on null.
        cancelado = false;
        respuestaCerrar = "";
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Polls once per second and stops only on "[G_RESP=00]" or when cancelado is set.
                // Any other answer, "[G_RESP=15]" included, keeps the loop polling; that answer is
                // acted on only if the dialog is dismissed some other way while it is the latest
                // one.
                while (!respuestaCerrar.equals("[G_RESP=00]") && !cancelado) {
                    if(cobroParcial){
                        respuestaCerrar = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("26", "" + ticketOrden27, false);
                    } else{
                        respuestaCerrar = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("30", "" + m.getMesaEstado().getTicketActual(), false);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        };
        // The listener is set before the thread starts, so the dismiss at the end of the loop
        // always reaches it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (respuestaCerrar.equals("[G_RESP=00]")) {
                    //pago correcto
                    cancelado = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setCancelable(false);
                    View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.layout_pago_exito, null);
                    builder.setView(view);
                    ImageView imExito = view.findViewById(R.id.imExito);
                    imExito.setImageResource(R.drawable.exito);
                    final AlertDialog exitoDialog = builder.create();
                    exitoDialog.show();
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            exitoDialog.dismiss();
                            desbloqueaMesa(m);
                            refreshScreen();
                        }
                    };
                    // The success image stays for 2 seconds. Only after that is the table unlocked
                    // and the screen refreshed.
                    handler.postDelayed(runnable, 2000);
                } else if (respuestaCerrar.equals("[G_RESP=15]")) {
                    //pago con error
                    respuestaCerrar = "ko";
                    cancelado = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setCancelable(false);
                    View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.layout_pago_error, null);
                    ImageView imExito = view.findViewById(R.id.imError);
                    imExito.setImageResource(R.drawable.error);
                    builder.setView(view);
                    final AlertDialog errorDialog = builder.create();
                    errorDialog.show();
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            errorDialog.dismiss();
                        }
                    };
                    handler.postDelayed(runnable, 2000);
                } else {
                    // cancelar ultima orden
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setMessage("Si cancela el QR está cancelando el proceso de pago y el usuario no podra finalizar el documento.");
                    builder.setTitle("Cancelar pago");
                    builder.setCancelable(false);
                    // Accepting stops the loop and sends the cancel order (29 with ticketOrden27
                    // for a partial charge, 28 with the ticket id otherwise), then unlocks the
                    // table. The server reply is only logged.
                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            respuestaCerrar = "ko";
                            cancelado = true;
                            Log.d("HOME_ACTIVITY", cobroParcial ?
                                    UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("29", "" + ticketOrden27, false) :
                                    UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("28", "" + ticket.getIdTicket(), false));
                            desbloqueaMesa(m);
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface confirmDialog, int which) {
                            // Re-shows the same waiting dialog. cancelado is still false, so the
                            // polling loop goes on, and this listener runs again on the next
                            // dismiss.
                            dialog.show();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        hilo = new Thread(runnable);
        hilo.start();
    }

    /**
     * aparece el dialog para introducir el numero de comensales
     */
    private void muestraDialogComensales() {
        LayoutInflater i = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vista;
        if (prefs.getBoolean("modo_color", true)) {
            vista = i.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
        } else {
            vista = i.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(vista);
        final AlertDialog a = builder.setCancelable(false).create();
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        a.show();
        a.getWindow().setGravity(Gravity.CENTER);
        TextView txt_picker = vista.findViewById(R.id.lblPicker);
        final EditText edit_picker = vista.findViewById(R.id.txtPicker);
        Button btn_aceptar = vista.findViewById(R.id.btnPickerAceptar);
        Button btn_cancelar = vista.findViewById(R.id.btnPickerCancelar);
        edit_picker.setFilters(new InputFilter[]{new NoDotInputFilter(ctx)});
        txt_picker.setText(R.string.picker_comensales_numero);
        // Order "10" with the table id is sent on opening and again on both accept and cancel, so
        // every way out of the dialog repeats it.
        UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("10", String.valueOf(m.getIdMesa()), false);
        String s = "";
        // A table coming from a transfer reads its ticket with order 31 instead of 01.
        if (vieneTraspaso) {
            s = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("31", "" + m.getIdMesa(), false);
        } else {
            s = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("01", "" + m.getIdMesa(), false);
        }
        // Drops the first 11 characters and the last one before parsing; a 20-character reply
        // leaves characters 11 to 18. A reply shorter than 12 characters throws
        // StringIndexOutOfBoundsException.
        s = s.substring(11, s.length() - 1);
        //extraemos el ticket y recogemos los comensales
        TB_Ticket ticket = XMLtickets.convertStringToTicket(s);
        edit_picker.setText(ticket.getComensales() + "");
        // The plus and minus buttons are wired only in the light layout. Text with no digit resets
        // the count to 1 (plus) or 0 (minus). Minus can go below zero, and accept then rejects the
        // value.
        if (prefs.getBoolean("modo_color", true)) {
            ImageButton btMas = vista.findViewById(R.id.btMas);
            ImageButton btMenos = vista.findViewById(R.id.btMenos);
            btMas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!edit_picker.getText().toString().replaceAll("\\D+", "").equals("")) {
                        int c = Integer.valueOf(edit_picker.getText().toString());
                        c++;
                        edit_picker.setText(c + "");
                    } else {
                        edit_picker.setText("1");
                    }
                }
            });
            btMenos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!edit_picker.getText().toString().replaceAll("\\D+", "").equals("")) {
                        int c = Integer.valueOf(edit_picker.getText().toString());
                        c--;
                        edit_picker.setText(c + "");
                    } else {
                        edit_picker.setText("0");
                    }
                }
            });
        }
        final AlertDialog dialog = a;
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or unparsable text lands in the catch and shows the same message as a
                    // count of zero or less.
                    if (Float.valueOf(edit_picker.getText().toString()) > 0) {
                        // Payload is "ticket,diners", for example ticket 57 with 4 diners gives
                        // "57,4".
                        UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("23", m.getMesaEstado().getTicketActual() + "," + edit_picker.getText(), false);
                        UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("10", String.valueOf(m.getIdMesa()), false);
                        dialog.dismiss();
                        Toast.makeText(UtilsApp.getContext(), "Comensales actualizados con éxito.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(UtilsApp.getContext(), "Introduzca un número de comensales superior a 0.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(UtilsApp.getContext(), "Introduzca un número de comensales superior a 0.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("10", String.valueOf(m.getIdMesa()), false);
                dialog.dismiss();
            }
        });
    }

    /**
     * si la BD de clientes no esta cargada avisa de ello; si lo esta, pide el cliente
     * a buscar por texto o por camara
     */
    public void cargarBDClientes() {
        // Set on entry, before the file check, so it holds whichever branch follows.
        buscarCliente = true;
        Log.d("HOME_ACTIVITY", "buscar: inicio del metodo buscar");
        // When file 31 is missing, the comment picker layout is reused as a warning with its text
        // field hidden. Accepting leads to mostrarAdvertenciaCargarBD().
        File FBD = new File(UtilsGlop.getPathByNumXml(31));
        if (!FBD.exists()) {
            LayoutInflater i = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View vista;
            if (prefs.getBoolean("modo_color", true)) {
                vista = i.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            } else {
                vista = i.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(vista);
            final AlertDialog a = builder.create();
            a.getWindow().setGravity(Gravity.CENTER);
            a.show();
            TextView titulo = vista.findViewById(R.id.lblPicker);
            final EditText txt = vista.findViewById(R.id.txtPicker);
            titulo.setText(getResources().getString(R.string.aviso_clientes_no_cargados));
            txt.setVisibility(View.GONE);
            Button btn_aceptar = vista.findViewById(R.id.btnPickerAceptar);
            Button btn_cancelar = vista.findViewById(R.id.btnPickerCancelar);
            btn_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a.dismiss();
                    mostrarAdvertenciaCargarBD();
                }
            });
            btn_cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a.dismiss();
                }
            });
        } else {
            LayoutInflater i = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View vista = i.inflate(R.layout.picker_cliente_camara, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(vista);
            final AlertDialog a = builder.create();
            a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            a.getWindow().setGravity(Gravity.CENTER);
            a.show();

            TextView titulo = vista.findViewById(R.id.lblPicker);
            titulo.setText(getResources().getString(R.string.picker_introduzca_cli));
            final EditText txt = vista.findViewById(R.id.txtPicker);

            Button btn_aceptar = vista.findViewById(R.id.btnPickerAceptar);
            Button btn_cancelar = vista.findViewById(R.id.btnPickerCancelar);

            ImageButton btnCamara = vista.findViewById(R.id.btnCamara);
            btnCamara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a.dismiss();
                    // Replaces the whole activity content with the scanner. Scan results come back
                    // to this activity as ResultHandler, so the handler is set before the camera
                    // starts.
                    escaner = new ZXingScannerView(HomeActivity.this);
                    setContentView(escaner);
                    escaner.setResultHandler(HomeActivity.this);
                    escaner.startCamera();
                }
            });

            btn_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String palabra = txt.getText().toString();
                    buscarCliente(palabra, false);
                    a.dismiss();
                }
            });
            btn_cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a.dismiss();
                }
            });
        }
    }

    /** concatena los textos y les aplica los estilos indicados **/
    private static CharSequence applyStyles(CharSequence[] texts, Object[] spans) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        openTags(sb, spans);
        for (CharSequence text : texts) {
            sb.append(text);
        }
        closeTags(sb, spans);
        return sb;
    }

    /**
     * Zero-length INCLUSIVE_EXCLUSIVE spans at 0 grow with every append that follows.
     */
    private static void openTags(Spannable text, Object[] spans) {
        for (Object span : spans) {
            text.setSpan(span, 0, 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Each span is re-set over the whole text as EXCLUSIVE_EXCLUSIVE so later appends are not
     * styled. On empty text the span is removed, because Android rejects a zero-length
     * EXCLUSIVE_EXCLUSIVE span.
     */
    private static void closeTags(Spannable text, Object[] spans) {
        int len = text.length();
        for (Object span : spans) {
            if (len > 0) {
                text.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                text.removeSpan(span);
            }
        }
    }

    /**
     * bold("Mesa ", "4") gives "Mesa 4" in bold from 0 to 6. A new StyleSpan is built on each call
     * because a span object can be attached only once per text.
     */
    public static CharSequence bold(CharSequence... texts) {
        return applyStyles(texts, new StyleSpan[]{new StyleSpan(Typeface.BOLD)});
    }
}

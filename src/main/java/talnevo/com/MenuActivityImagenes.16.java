package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONalergenos;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.android_xml.XMLformasPago;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Alergeno;
import talnevo.com.clases_simples.FormaPago;
import talnevo.com.clases_simples.Mesa;

import java.io.File;
import java.util.ArrayList;

import telnedex.gd2017.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {
    public boolean traspaso;
    int idArticuloResaltado;
    private Mesa mesa;

    /**
     * Warns that another terminal has released this table. Only the accept button calls
     * desbloqueaMesa, so mesa must be set by then; closing the dialog any other way skips that
     * call.
     */
    public void muestraDialogoMesaDesbloqueadaPorOtroTerminal() {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = new View(ctx);
        // modo_color defaults to true, which picks the light ("claro") layout; the same switch is
        // repeated in the other pickers below.
        if (prefs.getBoolean("modo_color", true)) {
            layout = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico));
        } else {
            layout = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();

        TextView lblPickerTitulo = (TextView) layout.findViewById(R.id.lblPickerTitulo);
        TextView lblContenido = (TextView) layout.findViewById(R.id.lblContenido);
        Button btnPickerAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
        lblPickerTitulo.setText("AVISO");
        lblPickerTitulo.setGravity(Gravity.CENTER);
        lblContenido.setText(R.string.texto_mesa_desbloqueada_otro_dispositivo);

        btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                desbloqueaMesa(mesa.getIdMesa());
            }
        });
        alertDialog.show();

    }

    boolean aparcando = false;
    private boolean aparcarPulsado = false;
    int aux = 0;
    private final Context ctx = MenuActivityImagenes.this;
    private boolean enviado = false;
    private int i;
    private boolean atras;
    private ArticuloTPV articuloTPVseleccionado;
    private int opcion;
    int lineaResaltada;
    private TB_Ticket ticket;
    boolean menuPulsado;
    boolean menuAparcado;
    boolean vieneDeMenu;
    private SharedPreferences prefs;
    private int opcXML;
    private ProgressDialog progDialog_OpcionesMesaTask;
    private ProgressDialog progDialog_readMesasEstadoTask;
    boolean vieneDeCobro;
    boolean dismiss;
    boolean qr;

    /**
     * Back parks the ticket at most once: enviado blocks a second aparcaWifi, and aparcando skips
     * it while a park is already running. aparcarPulsado is set first so that onStop does not send
     * the ticket again.
     */
    @Override
    public void onBackPressed() {
        aparcarPulsado = true;
        if (!enviado) {
            enviado = true;
            if (!aparcando)
                aparcaWifi();
        }
    }

    private ArrayList<ArticuloTPV> articulosTPV;

    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("MENU_ACTIVITY_IMAGENES", "onCreate: Clase creada");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla_imagenes2);

        UtilsApp.setContext(this);
        setUI();

        restoCosasOnCreate();

        pintaEstadoTicketLOG();

        // Arriving from the menu without parking it, and not through back, sends the ticket and
        // returns home at once. aparcarPulsado is raised so that the onStop that follows does not
        // send it a second time.
        if (vieneDeMenu && !menuAparcado && !atras) { // si venimos del menu y no hemos pulsado para acceder a otro (sin aparcar)
            aparcarPulsado = true;
            enviaTicket_vuelveHome();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Auto-park on Home only runs when neither the park button nor the eye button has already
        // handled leaving.
        if ((keyCode == KeyEvent.KEYCODE_HOME) && prefs.getBoolean("aparcarAutomatico", true)) {
            Log.d("MENU_ACTIVITY_IMAGENES", "onPause: Tiene aparcar automatico activado");
            if (!aparcarPulsado && !ojitoPulsado) {
                Log.d("MENU_ACTIVITY", "onPause: No se ha pulsado el botón de aparcar");
                aparcar();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean ojitoPulsado;
    boolean vieneDeOjito;
    int position;
    boolean directo;

    @Override
    protected void onStop() {

        Log.d("MENU_ACTIVITY_IMAGENES", "onStop: Se ha pausado: aparcando = " + aparcando +
                " - Botón ojito: " + ojitoPulsado +
                " - VieneDeOjito: " + vieneDeOjito +
                " - MenuPulsado: " + menuPulsado +
                " - MenuAparcado: " + menuAparcado +
                " - VieneMenu:" + vieneDeMenu +
                " - Atras: " + atras +
                " - Directo: " + directo);
        // The ticket is sent on stop only when no other path has already dealt with it: park
        // button, menu, eye button, back, direct print and line or table transfer each skip this.
        // The qr flag skips exactly one stop and is then cleared, so the next stop sends normally.
        if (!aparcarPulsado) {
            // This check reads aparcarAutomatico as a string equal to "1", while onKeyDown reads
            // the same key as a boolean.
            if (prefs.getString("aparcarAutomatico", "1").equals("1")) {
                if (!menuPulsado) {
                    if (!menuPulsado && !ojitoPulsado) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onStop: Menu no pulsado, ni ojito tampoco");
                        if (!atras && !directo)
                            if (!traspaso) {
                                Log.d("MENU_ACTIVITY_IMAGENES", "onStop: No se está traspasando");
                                if (!qr) {
                                    enviaTicket_vuelveHome();
                                } else
                                    qr = false;
                            } else {
                                Log.d("MENU_ACTIVITY_IMAGENES", "onStop: Se está traspasando una linea o la mesa");
                            }

                        else {
                            Log.d("MENU_ACTIVITY_IMAGENES", "onStop: Si se ha pulsado atrás en ojito, o es impresión directa, ya se encarga de aparcar otra zona de codigo");
                        }
                    } else {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onStop: Se ha pulsado en menú o en ojito, por lo que no tiene que aparcar nada");
                    }
                } else {
                    Log.d("MENU_ACTIVITY_IMAGENES", "onStop: No está activada la opción de aparcar automáticamente");
                }
            } else {
                Log.d("MENU_ACTIVITY_IMAGENES", "onStop: No está activada la opción de aparcar automáticamente");
            }
        }
        super.onStop();
    }

    /**
     * With no socket, or a closed one, only the progress dialog and Reconectask start here and the
     * pending action is not run. With a live socket, the action saved in opcion is replayed and
     * opcion is reset to 0 so it cannot run twice. Values with no case (for example 6 or 8) are
     * dropped.
     */
    public void reconectar() {
        // Short-circuit evaluation keeps isClosed from being called on a null client.
        if ((UtilsApp.getSocketServicio().getSocketClient() == null) ||
                ((UtilsApp.getSocketServicio().getSocketClient() != null) && (UtilsApp.getSocketServicio().getSocketClient().isClosed()))) {
            String progress_bar_intentando_conectar = getResources().getString(R.string.progress_bar_intentando_conectar);
            progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", progress_bar_intentando_conectar, true, false);
            progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
            new Reconectask().executeOnExecutor(Reconectask.THREAD_POOL_EXECUTOR);
        } else {
            switch (opcion) {
                case 1:
                    Log.d("MENU_ACTIVITY_IMAGENES", "reconectar: EnviaTicket_vuelveHome desde reconectar");
                    enviaTicket_vuelveHome();
                    enviado = true;
                    aparcando = false;
                    break;
                case 2:
                    Log.d("MENU_ACTIVITY_IMAGENES", "reconectar(): op 2: Entrando a ClickArticulos: Aux=" + aux);
                    onclickArticulos(aux);
                    break;
                case 3:
                    EliminarArt();
                    break;
                case 4:
                    Log.d("MENU_ACTIVITY_IMAGENES", "reconectar(): op 4: Entrando a ClickFamilias");
                    clickFamilias(aux);
                    break;
                case 5:
                    comentariosCocina();
                    break;
                case 7:
                    // opcXML must be set before pideXML starts, since the task is chosen by that
                    // value.
                    opcXML = 13;
                    Log.d("MENU_ACTIVITY_IMAGENES", "reconectar(): op 7: reconectar: Cambiando opcXML = 13 | Enviando pideXML");
                    new pideXML().executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);
                    comentariosCocina();
                    break;
                case 9:
                    comentariosCocina();
                    break;
            }
            opcion = 0;
            Log.d("MENU_ACTIVITY_IMAGENES", "reconectar: Cambiando opcion = 0 | Fin selección Switch");
        }
    }

    /**
     * The tip dialog appears only when tips are enabled and we arrive from a payment. vieneDeCobro
     * is cleared once the dialog is built, so it shows only once. Every exit (cancel, successful
     * tip, or no tip dialog) ends by refreshing table states.
     */
    public void returnToHomeActivity() {
        System.out.println("ESTOY AQUI " + vieneDeCobro);
        if (prefs.getBoolean("propinasActivas", false) && vieneDeCobro) {

            LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.dialog_propinas, (ViewGroup) findViewById(R.id.propinas));
            AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
            ab.setView(v);
            final AlertDialog ad = ab.create();
            // The keyboard is forced open because the amount field is the only input.
            ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            ad.getWindow().setGravity(Gravity.CENTER);
            final Spinner spinnerFormasPago = (Spinner) v.findViewById(R.id.spinnerFormasPago);
            final EditText editTextCantidad = (EditText) v.findViewById(R.id.editTextCantidad);
            Button btnAceptar = (Button) v.findViewById(R.id.button3);
            Button btnCancelar = (Button) v.findViewById(R.id.button4);

            CharSequence[] descripcion = XMLformasPago.getDescripcionFormasPago(prefs);
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, descripcion);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFormasPago.setAdapter(adapter);

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.cancel();
                    ad.dismiss();
                    String progress_bar_actualizando_estado_mesas = getResources().getString(R.string.progress_bar_actualizando_estado_mesas);
                    String progress_bar_espere = getResources().getString(R.string.progress_bar_espere);
                    progDialog_readMesasEstadoTask = ProgressDialog.show(ctx, progress_bar_actualizando_estado_mesas, progress_bar_espere, true, false);
                    progDialog_readMesasEstadoTask.getWindow().setGravity(Gravity.CENTER);
                    new ReadMesasEstadoTask().executeOnExecutor(ReadMesasEstadoTask.THREAD_POOL_EXECUTOR);
                }
            });

            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fpago = spinnerFormasPago.getSelectedItem().toString();
                    String importe = editTextCantidad.getText().toString();
                    // An empty or non-positive amount keeps the dialog open with a toast.
                    if (!importe.equals("") && (Double.parseDouble(importe) > 0)) {
                        JSONObject json = new JSONObject();
                        FormaPago f = XMLformasPago.getFormaPagoByDescripcion(fpago);
                        try {
                            json.put("fpago", "" + f.getIdFormaPago());
                            // The amount is sent with a comma decimal separator, for example
                            // "12.5" becomes "12,5" and "12" becomes "12,0".
                            if (importe.contains(".")) {
                                json.put("importe", importe.replace(".", ","));
                            } else if (importe.contains(",")) {
                                json.put("importe", importe);
                            } else
                                json.put("importe", importe + ",0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String datos_ticket = json.toString();
                        // Order "32" carries the tip; a "ko" reply (any case) leaves the dialog
                        // open for another try.
                        String respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("32", datos_ticket, false);
                        if (respuesta.equalsIgnoreCase("ko")) {
                            Toast.makeText(ctx, "NO se ha podido añadir la propina.", Toast.LENGTH_LONG).show();
                        } else {
                            ad.dismiss();
                            Toast.makeText(ctx, "Se ha añadido la propina correctamente.", Toast.LENGTH_LONG).show();

                            String progress_bar_actualizando_estado_mesas = getResources().getString(R.string.progress_bar_actualizando_estado_mesas);
                            String progress_bar_espere = getResources().getString(R.string.progress_bar_espere);
                            progDialog_readMesasEstadoTask = ProgressDialog.show(ctx, progress_bar_actualizando_estado_mesas, progress_bar_espere, true, false);
                            progDialog_readMesasEstadoTask.getWindow().setGravity(Gravity.CENTER);
                            new ReadMesasEstadoTask().executeOnExecutor(ReadMesasEstadoTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        Toast.makeText(ctx, "Las propinas introducidas deben ser mayores a 0", Toast.LENGTH_LONG).show();
                    }
                }
            });
            vieneDeCobro = false;
            // Not cancelable, so the dialog can only be left through Aceptar or Cancelar, both of
            // which go on to the table refresh.
            ad.setCancelable(false);
            ad.show();
        } else {
            String progress_bar_actualizando_estado_mesas = getResources().getString(R.string.progress_bar_actualizando_estado_mesas);
            String progress_bar_espere = getResources().getString(R.string.progress_bar_espere);
            progDialog_readMesasEstadoTask = ProgressDialog.show(ctx, progress_bar_actualizando_estado_mesas, progress_bar_espere, true, false);
            progDialog_readMesasEstadoTask.getWindow().setGravity(Gravity.CENTER);
            new ReadMesasEstadoTask().executeOnExecutor(ReadMesasEstadoTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Looks up the article of the highlighted ticket line; lineaResaltada must be a valid index
     * into the ticket lines.
     */
    private void detallesArt() {
        idArticuloResaltado = ticket.getTickets_lin().get(lineaResaltada).getIdArticulo();
        articuloTPVseleccionado = XMLarticulosTPV.getArticuloTpvXMLbyIDarticulo_Final(ticket.getTickets_lin().get(lineaResaltada).getIdArticulo());

        File fb = new File(UtilsGlop.SDcardPathTalneVo + "bdArticulos.txt");
        // Without bdArticulos.txt the search cannot run, so the user is warned instead, and
        // accepting leads to a second warning that offers to load the database.
        if (!fb.exists()) {
            // Aviso de base de datos no cargada
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v;
            if (prefs.getBoolean("modo_color", true)) {
                v = li.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            } else {
                v = li.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            }
            android.app.AlertDialog.Builder ab = new android.app.AlertDialog.Builder(this);
            ab.setView(v);
            final AlertDialog ad = ab.create();
            ad.getWindow().setGravity(Gravity.CENTER);
            ad.show();

            TextView lblPick = (TextView) v.findViewById(R.id.lblPicker);
            EditText editPick = (EditText) v.findViewById(R.id.txtPicker);
            lblPick.setText(getResources().getString(R.string.aviso_base_de_datos_no_cargada));
            editPick.setVisibility(View.GONE);

            Button btnAceptar = (Button) v.findViewById(R.id.btnPickerAceptar);
            Button btnCancelar = (Button) v.findViewById(R.id.btnPickerCancelar);

            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    mostrarAdvertenciaCargarBD();
                }
            });

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                }
            });
        } else
            buscar2(articuloTPVseleccionado.getDescripcion(), true, articuloTPVseleccionado);
    }

    private void mostrarAdvertenciaCargarBD() {
        //Mensaje de aviso
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        if (prefs.getBoolean("modo_color", true)) {
            v = li.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        } else {
            v = li.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        }
        android.app.AlertDialog.Builder ab = new android.app.AlertDialog.Builder(this);
        ab.setView(v);
        final AlertDialog ad = ab.create();
        ad.getWindow().setGravity(Gravity.CENTER);
        ad.show();

        TextView lblPick = (TextView) v.findViewById(R.id.lblPicker);
        EditText editPick = (EditText) v.findViewById(R.id.txtPicker);
        lblPick.setText(getResources().getString(R.string.aviso_base_de_datos_no_cargada2));
        editPick.setVisibility(View.GONE);

        Button btnAceptar = (Button) v.findViewById(R.id.btnPickerAceptar);
        Button btnCancelar = (Button) v.findViewById(R.id.btnPickerCancelar);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                // cargarBDLista is committed synchronously before parking, so the flag is already
                // stored when the screen is left.
                prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("cargarBDLista", true);
                ed.commit();

                // Same at-most-once parking guard as onBackPressed.
                if (!enviado) {
                    enviado = true;

                    if (!aparcando)
                        aparcaWifi();
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

    }

    /**
     * Shows the allergen icons of the article at position. Closing this dialog reopens b, so the
     * caller's dialog comes back. Any exception ends the method silently without showing anything.
     */
    private void mostrarAlergenos(final android.app.AlertDialog.Builder b) {
        try {
            TextView txt;

            // The article is looked up again by description, then replaced by the list entry with
            // the same id; the last match wins.
            articuloTPVseleccionado = XMLarticulosTPV.getArticuloByDescripcion(articulosTPV, articulosTPV.get(position).getDescripcion()); //Refresco el objeto articulo, para que los alergenos se chequeen correctamente a la hora de dibujarlos.
            for (int i=0;i<articulosTPV.size();i++){
                if (articulosTPV.get(i).getIdArticuloTPV() == articuloTPVseleccionado.getIdArticuloTPV()){
                    articuloTPVseleccionado = articulosTPV.get(i);
                }
            }
            ArrayList<Alergeno> alergenos = JSONalergenos.readAlergenos();

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    b.show();
                }
            });
            final LinearLayout linearLayout = new LinearLayout(UtilsApp.getContext());
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(params);

            linearLayout.setPadding(20, 20, 20, 20);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            final LinearLayout linearLayout2 = new LinearLayout(UtilsApp.getContext());
            linearLayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout2.setPadding(20, 20, 20, 20);
            linearLayout2.setGravity(Gravity.CENTER);

            final LinearLayout linearLayout3 = new LinearLayout(UtilsApp.getContext());
            linearLayout3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout3.setPadding(20, 20, 20, 20);
            linearLayout3.setGravity(Gravity.CENTER);

            for (int i = 0; i < articuloTPVseleccionado.getAlergenos().size(); i++) {
                for (int j = 0; j < alergenos.size(); j++) {
                    if (alergenos.get(j).getId() == articuloTPVseleccionado.getAlergenos().get(i)) {
                        final ImageView imagen = new ImageView(UtilsApp.getContext());
                        // Large and extra-large screens get 140 px minimum icons; smaller screens
                        // get 160.
                        if (tienePantallaGrande()) {
                            imagen.setMinimumHeight(140);
                            imagen.setMinimumWidth(140);
                        } else {
                            imagen.setMinimumHeight(160);
                            imagen.setMinimumWidth(160);
                        }
                        // Icons are read from imgAlergenos/<allergen id>.png under the app's
                        // storage folder.
                        Bitmap myBitmap = BitmapFactory.decodeFile(UtilsGlop.SDcardPathTalneVo + "imgAlergenos/" + articuloTPVseleccionado.getAlergenos().get(i) + ".png");
                        imagen.setImageBitmap(myBitmap);
                        // Rows are split by the article's allergen index against half the size of
                        // the full allergen list. With 14 allergens in the catalog, the article's
                        // first 7 go in the upper row and the rest in the lower one.
                        if (i < alergenos.size() / 2)
                            linearLayout2.addView(imagen);
                        else
                            linearLayout3.addView(imagen);
                    }
                }
            }
            txt = new TextView(UtilsApp.getContext());
            txt.setText(getResources().getString(R.string.alg) + " de " + articuloTPVseleccionado.getDescripcion());
            txt.setTextColor(getResources().getColor(R.color.black));
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(20);
            txt.setTypeface(null, Typeface.BOLD);

            linearLayout.addView(txt);
            linearLayout.addView(linearLayout2);
            linearLayout.addView(linearLayout3);

            builder.setView(linearLayout);
            builder.create().show();
        } catch (Exception ex) {

        }
    }

    /**
     * True only for the large and xlarge size classes; small, normal and undefined return false.
     */
    private boolean tienePantallaGrande() {
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        } else if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return true;
        }
        return false;
    }
}

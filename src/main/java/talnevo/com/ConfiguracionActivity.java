/*
 * Runs a settings screen on one ListView whose adapter is swapped between a top-level menu and
 * four submenus; configActual records which one is shown, and onItemClick maps each position to a
 * dialog. Most dialogs stage choices in local arrays or fields and write them to the preferences
 * file named by UtilsGlop.sharedPreferences only when a confirmation picker is accepted;
 * lanzaIntentConfiguracionActivity then restarts the screen at the top menu. onCreate must call
 * initialize before listeners, because the listeners attach to the list that initialize finds.
 * Reconectask reopens the PC link and, depending on the opcion field, starts CopyFotos or
 * returnToHomeActivity, which refreshes occupied tables and opens HomeActivity.
 */
package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLidiomas;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Idioma;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.sockets.SocketClient;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;
import telnedex.gd2017.R;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.content.Intent;
import talnevo.com.android_xml.XMLformasPago;
import java.io.File;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.AdapterView;
import talnevo.com.clases_simples.Configuracion;
import java.util.List;
import android.widget.LinearLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.ImageButton;
import talnevo.com.android_xml.JSONbusiness;
import android.util.Base64;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.JSONalergenos;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.XMLconfiguracion;
import talnevo.com.clases_simples.Alergeno;
import java.io.FileOutputStream;
import android.text.Html;
import android.os.Bundle;
import talnevo.com.android_xml.XMLFotos;
import talnevo.com.android_xml.XMLClientes;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.sockets.SocketServicioDroid;
import java.io.ByteArrayInputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Settings screen built from dialogs. Each dialog edits one or more SharedPreferences entries, and
 * most changes go through a confirmation dialog before they are written.
 *
 * Settings screen. Each dialog stores its choices in the shared preferences file named by
 * UtilsGlop.sharedPreferences, and most ask for confirmation in a second dialog first.
 *
 * Settings screen built on a single ListView. The top menu and its four submenus are shown by
 * swapping the list's adapter, and configActual records which one is on screen.
 *
 * Settings screen. Each option opens a checkbox dialog whose choice is written to
 * SharedPreferences only after a second confirmation dialog.
 *
 * This is the settings screen. Each option opens a dialog that writes one key in the preferences
 * file named by UtilsGlop.sharedPreferences. Most confirmations relaunch this activity so the list
 * reflects the saved value.
 *
 * Settings screen that opens three dialogs: display mode and images, version info, and a cache
 * reset that restarts from SplashActivity.
 */
public class ConfiguracionActivity extends Activity {
    /**
     * Log tag for some of the methods. Many log calls in this class spell the class name out as a
     * literal instead of using it.
     */
    private static final String TAG = "ConfiguracionActivity";
    /**
     * Value staged by muestraDialogAzulito. Tapping an option sets it to true or false, and the
     * confirm button of the follow-up picker writes it to azulito_activo. The field, not a local,
     * carries the choice into that later click.
     */
    private boolean azulitoActivo = false;
    private boolean conexionOK = false;
    private int contadorDeIntentos = 0;
    /**
     * The activity itself, used as the Context for inflaters, dialogs, toasts and intents. Because
     * it is the activity and not the application context, dialogs built with it attach to this
     * screen's window.
     */
    private final Context ctx = this;
    int formaPagoSeleccionada = 0;
    /**
     * Staged choice of muestraDialogoActivaItos. Its deactivate branch writes this value to
     * itos_activo when its confirmation is accepted. The activate branch sets it to true and
     * passes control to muestraDialogoConfiguracionItos, which writes true itself.
     */
    private boolean itosActivo = false;
    /**
     * Shared between muestraDialogActivarDispositivoGlobalPay and
     * muestraDialogConfiguracionGlobalPay. The first sets it from the tapped option. The second
     * writes it to globalpay_activo when its own confirmation is accepted, so the configuration
     * dialog depends on this field having been set first.
     */
    private boolean globalPayActivo = false;
    private final int limiteDeIntentos = 3;
    /**
     * Language list shared statically across instances. importaIdiomas fills it and
     * muestraCartaDigital reads it to build its spinner. It stays null if no import has succeeded
     * yet.
     */
    public static ArrayList<Idioma> idiomas;
    /**
     * Command string for the next image or menu transfer, for example "[GET_XML=26]". It is set
     * just before CopyFotos or CopyCarta runs, and each task resets it to "" after sending it.
     */
    String nameFile = "";
    /**
     * Size in bytes of the receive buffer in ServidorEnvioDisenyo. A datagram longer than this is
     * cut to fit the buffer, and the serialized hall is then read from the truncated bytes.
     */
    private static final int MAX_UDP_DATAGRAM_LEN = 40000;
    /**
     * Staged choice of muestraDialogNaranjito. Like azulitoActivo, it is set when an option is
     * tapped and written to naranjito_activo only by that dialog's confirm button.
     */
    private boolean naranjitoActivo = false;
	/**
	 * Progress dialogs for the image/menu download and the table-state refresh. The download one
	 * is also registered through UtilsApp.setdialog, so tasks and CopyFotos can cancel it later
	 * via UtilsApp.getDialog.
	 */
	private ProgressDialog	progDialog_CopyFilesTask,
							progDialog_readMesasEstadoTask;
    /**
     * Hall list read once, when the activity is constructed. muestraDisenyoSalones indexes it by
     * the tapped dialog position, and ReadMesasEstadoTask passes it to HomeActivity.
     */
    private final ArrayList<Salon> salones = XMLsalones.readSalonesXML();

	/**
	 * Handle on the preferences file named by UtilsGlop.sharedPreferences. initialize sets it
	 * first, and many dialogs reassign it to the same file before reading. Every dialog writes
	 * through it.
	 */
	private SharedPreferences prefs, editor;
    /**
     * Wi-Fi signal threshold. Wherever UtilsNetwork.nivelDelWifiActual() returns this value or
     * less, and the build is not the demo version, network actions are refused with a toast. A
     * level of 2 or more is accepted.
     */
    protected static final int nivelWIFI = 1;
    /**
     * Strings of the menu currently on screen. They are reloaded from a resource array each time
     * the top menu or a submenu is shown.
     */
    private String[] datos;
    private TextView cabecera;
    private ArrayAdapter<String> adaptador;
    private ListView listaOpciones;
    private FloatingActionButton btnAtras;
    private Empleado empleado;
    private ArrayList<Mesa> mesasOcupadas;
    /**
     * Timer for the hidden long press on the last menu row. Each ACTION_DOWN creates a fresh
     * Handler, and ACTION_UP clears everything posted to the current one.
     */
    private Handler handler;
    private AlertDialog dialogConfiguracionItos;
    private AlertDialog alertDialogRegistroAPP;
    private boolean wifiOK = true;
    /**
     * Set by the first accepted back press on the top menu, so that Reconectask is not started
     * twice. It is never reset in this class, so it stays true for the rest of this instance's
     * life.
     */
    private boolean pulsadoAtras = false;
    private ProgressDialog progDialog_LicenciaAPPTask;
    /**
     * Selects what Reconectask.onPostExecute does after a successful reconnect. 1 starts CopyFotos
     * for an image download, and 2 calls returnToHomeActivity. Any other value does nothing.
     */
    private int opcion;
    private TextView txtTituloGlop;
    private Button btnTituloConfiguracion;
    /**
     * Delay in milliseconds (5 seconds) before the posted runnable checks longClickDetected and
     * asks for the password.
     */
    private static final int LONG_CLICK_DURATION = 5000;
    /**
     * Set by the long-click listener only when the last list row is long-pressed, and cleared on
     * ACTION_UP. The delayed runnable reads it to decide whether to prompt.
     */
    boolean longClickDetected = false;
    /**
     * Which menu is on screen. "" is the top menu, and "general", "salon", "ticket" and "lineas"
     * are the submenus. onItemClick and onBackPressed branch on it.
     */
    private String configActual = "";

    /**
     * Shows a two-option list (activate/deactivate) for the string preference artPorTicket. The
     * choice is handed to the generic confirmation or cancellation dialog, which does the write.
     */
    private void artPorLinea() {
        CharSequence[] items = new CharSequence[2];
        items[0] = getResources().getString(R.string.actArtPorTicket);
        items[1] = getResources().getString(R.string.desArtPorTicket);

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle(R.string.picker_configuracion_auto);

        final SharedPreferences.Editor editor = prefs.edit();

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
        String val = prefs.getString("artPorTicket", "");
        // artPorTicket is read with "" as its default. An unset key matches neither branch, so the
        // list starts with index 0 (activate) highlighted.
        int seleccionado = 0;
        if (val.equals("Activar")) {
            seleccionado = 0;
        } else if (val.equals("Desactivar")) {
            seleccionado = 1;
        }

        // Tapping does not store anything directly. Index 0 opens muestraDialogoConfirmacion with
        // "Activar" and index 1 opens muestraDialogoCancelacion with "Desactivar"; each writes
        // artPorTicket and relaunches the activity only if its own accept button is pressed.
        builder.setSingleChoiceItems(items, seleccionado, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        muestraDialogoConfirmacion("artPorTicket", "Activar");
                        break;
                    case 1:
                        muestraDialogoCancelacion("artPorTicket", "Desactivar");
                        break;
                }
                // Nothing is put into this editor. The value is written only by the confirmation
                // dialog just opened, and this list closes at once.
                editor.commit();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the checked state for the five line states, in the order reclamado, recibido,
     * en_preparacion, para_servir, servido. The same index order is used by muestraRBEstados2 for
     * its labels and when saving.
     */
    private boolean[] cargaEstadosLinea() {
        boolean[] estados = new boolean[5];

        String estado;
        // A missing key reads as "Desactivar" and therefore stays false. Only the exact string
        // "Activar" sets an entry to true.
        estado = prefs.getString("reclamado", "Desactivar");
        if (estado.equals("Activar")) {
            estados[0] = true;
        }

        estado = prefs.getString("recibido", "Desactivar");
        if (estado.equals("Activar")) {
            estados[1] = true;
        }

        estado = prefs.getString("en_preparacion", "Desactivar");
        if (estado.equals("Activar")) {
            estados[2] = true;
        }

        estado = prefs.getString("para_servir", "Desactivar");
        if (estado.equals("Activar")) {
            estados[3] = true;
        }

        estado = prefs.getString("servido", "Desactivar");
        if (estado.equals("Activar")) {
            estados[4] = true;
        }

        return estados;
    }

    /**
     * Muestra el botón en pantallas grandes y muy grandes y lo oculta en las demás.
     *
     * @param view RadioButton que queremos mostrar o ocultar en pantallas pequeñas
     */
    private void deshabilitaBotonMovilesPequeños(RadioButton view) {
        // SCREENLAYOUT_SIZE_MASK isolates the size bits of screenLayout. LARGE and XLARGE show the
        // button, and every other size class, including SMALL, NORMAL and UNDEFINED, hides it with
        // GONE, so it takes no space.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            view.setVisibility(View.VISIBLE);
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the employee and occupied-table list passed by the caller. If the extras are missing
     * or the cast fails, the exception is only printed, and both fields stay null.
     * lanzaIntentConfiguracionActivity and the home and design intents then forward those nulls.
     */
    private void getDatosIntent() {
        try {
            empleado = (Empleado) getIntent().getExtras().getSerializable("empleado");
            // Unchecked cast. The extra is assumed to be an ArrayList of Mesa because every
            // launcher in this class puts exactly that under "mesasOcupadas".
            mesasOcupadas = (ArrayList<Mesa>) getIntent().getExtras().getSerializable(
                    "mesasOcupadas");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the static idiomas list. The demo build parses the local XML directly. Otherwise it
     * asks the PC for "[GET_XML=28]", busy-polls the shared last-read buffer until the reply
     * arrives, saves it to getPathByNumXml(28), and parses that file. If the request cannot be
     * sent, idiomas keeps its previous value.
     */
    public static void importaIdiomas() {
        if (UtilsApp.isVersionDemo()) {
            idiomas = XMLidiomas.readIdiomas();
        } else {
            if (SocketClient.getXmlSocket("[GET_XML=28]")) {
                Log.e("UtilsConsultaGlop", "Pedimos idioma");
                String ultimoLeido = "";
                String etiquetaActual = "";
                // Espera activa hasta que llegue el XML de idiomas
                for (int contador = 0; !etiquetaActual.equals("idioma") && contador < 50000000;
                     contador++) {
                    // Each pass reads the most recent socket text kept by UtilsApp. The loop stops
                    // when the tag is found or after 50,000,000 passes, and it spins on the
                    // calling thread the whole time.
                    ultimoLeido = UtilsApp.getUltimoLeido();

                    // substring(22, 28) takes six characters, which are compared with the
                    // six-letter tag "idioma". The length check keeps shorter messages from
                    // throwing.
                    if (ultimoLeido.length() >= 29) {
                        etiquetaActual = ultimoLeido.substring(22, 28);

                        Log.e("UtilsConsultaGlop",
                                "Salimos de articulostpv por IdFamilia. Iteración: " + etiquetaActual);
                    }
                }
                Log.e("UtilsConsultaGlop",
                        "Salimos de articulostpv por IdFamilia. Iteración: " + ultimoLeido);
                // The buffer is cleared so that the next request does not see this reply as its
                // own answer.
                UtilsApp.setUltimoLeido("");

                // Whatever text was read last is saved, including when the loop ended by
                // exhausting its count instead of by finding the tag.
                UtilsGlop.saveXMLinLocalSD(ultimoLeido, UtilsGlop.getPathByNumXml(28));
                idiomas = XMLidiomas.readIdiomas();
            }
        }
    }

    /**
     * Finds the views, loads the preferences and shows the top-level menu. listeners() must run
     * after this because it attaches to listaOpciones.
     */
    private void initialize() {
        btnTituloConfiguracion = (Button) findViewById(R.id.btnTop);
        btnTituloConfiguracion.setText(R.string.configuracion);
        txtTituloGlop = (TextView) findViewById(R.id.txtTituloGlopEmpleados);
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
        // activarConfigStock, toggled by the hidden password prompt, picks the top menu variant.
        // The stock variant has one extra row, which shifts the information entry from position 4
        // to position 5 in onItemClick.
        if (prefs.getBoolean("activarConfigStock", false)) {
            datos = ctx.getResources().getStringArray(R.array.NuevaConfig);
        } else {
            datos = ctx.getResources().getStringArray(R.array.NuevaConfigSinStock);
        }
        listaOpciones = (ListView) findViewById(R.id.listViewEmpleados);
        // Simple one-line rows. The adapter is replaced, not edited, whenever a submenu or the top
        // menu is shown.
        adaptador = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, datos);
        listaOpciones.setAdapter(adaptador);
        // INVISIBLE keeps the bottom button's space in the shared layout while hiding it.
        findViewById(R.id.btnBottom).setVisibility(View.INVISIBLE);
        cabecera = (TextView) findViewById(R.id.txtTituloEmpleados);
        cabecera.setText("Configuraciones");
        cabecera.setTextSize(18);
        cabecera.setTypeface(null, Typeface.BOLD);
        btnAtras = (FloatingActionButton) findViewById(R.id.btnAtras);
        btnAtras.setVisibility(View.VISIBLE);
        // The floating back button goes through onBackPressed, so it follows the same
        // submenu-or-reconnect logic as the hardware back key.
        btnAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Lets the user pick the menu language from idiomas and optionally request the menu images.
     * Accept stores the language id under "idioma". The receive button sends "[GET_XML=30]"
     * through CopyCarta while a non-cancellable progress dialog is shown.
     */
    private void muestraCartaDigital() {
        Log.i(TAG, "muestraCartaDigital()");

        // The import runs synchronously here. In the non-demo build this includes the busy wait in
        // importaIdiomas, so the dialog appears only after it returns.
        importaIdiomas();

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View pickerView =
                inflater.inflate(R.layout.picker_idioma_carta,
                        (ViewGroup) findViewById(R.id.picker_clean_memoria_cache));

        AlertDialog.Builder alertadorDeMemoria = new AlertDialog.Builder(ctx);
        alertadorDeMemoria.setView(pickerView);
        final AlertDialog alertDialogMemoriaCache = alertadorDeMemoria.create();
        alertDialogMemoriaCache.show();

        TextView lblTexto = (TextView) pickerView.findViewById(R.id.textView1);
        Button btnAceptar = (Button) pickerView.findViewById(R.id.btnPickerAceptar);
        final Spinner desplegable = (Spinner) pickerView.findViewById(R.id.desplegableIdioma);
        Button btnRecibir = (Button) pickerView.findViewById(R.id.btnRecibirImgCarta);
        // The demo build has no PC link, so the receive button and its label are removed.
        if (UtilsApp.isVersionDemo()) {
            btnRecibir.setVisibility(View.GONE);
            lblTexto.setVisibility(View.GONE);
        }

        ArrayAdapter adaptReader = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        adaptReader.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entries are formatted "id-description", for example "3-Desc". The accept handler relies
        // on the id coming before the first dash.
        for (int cont = 0; cont < idiomas.size(); cont++) {
            adaptReader.add(
                    idiomas.get(cont).getIdIdioma() + "-" + idiomas.get(cont).getDescripcion());
        }
        desplegable.setAdapter(adaptReader);
        try {
            // The stored id selects position id - 1. For example, "2" selects the second entry,
            // which assumes the ids are consecutive from 1 in list order. A missing key defaults
            // to "1", the first entry. IndexOutOfBoundsException falls back to position 0, and a
            // NullPointerException is ignored.
            int id = Integer.parseInt(prefs.getString("idioma", "1"));
            desplegable.setSelection(id - 1);
        } catch (IndexOutOfBoundsException e) {
            desplegable.setSelection(0);
        } catch (NullPointerException e) {
        }

        btnAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // StringTokenizer splits on "-" and the first token, trimmed, is the id. For
                // "3-Desc" the stored value is "3".
                String sIdIdioma = desplegable.getSelectedItem().toString();
                StringTokenizer st = new StringTokenizer(sIdIdioma, "-");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("idioma", st.nextToken().trim());
                editor.commit();
                alertDialogMemoriaCache.dismiss();
            }
        });

        btnRecibir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the transfer as a menu transfer before CopyCarta writes nameFile to the
                // client socket.
                UtilsApp.setEsCarta(true);
                nameFile = "[GET_XML=30]";
                String mensaje = getResources().getString(R.string.progress_bar_imagenes);
                progDialog_CopyFilesTask =
                        ProgressDialog.show(ctx, mensaje, "Este proceso puede tardar varios minutos en funci\u00c3\u00b3n de la cantidad y calidad de las im\u00c3\u00a1genes.", true, false);
                UtilsApp.setdialog(progDialog_CopyFilesTask);
                // This dialog does not close the progress dialog. It is registered with
                // UtilsApp.setdialog so code elsewhere can cancel it.
                new ConfiguracionActivity.CopyCarta().execute();
            }
        });
    }

    /**
     * Single-checkbox dialog for the boolean dejar_marcado. Accept opens a picker whose text
     * depends on the new state. Only that picker's accept writes the value and relaunches the
     * activity.
     */
    private void muestraDialogDejarMarcado() {

        CharSequence[] items = new CharSequence[1];
        items[0] = "Activar";

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle(R.string.dejar_marcado);

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
        // A one-element array, so the anonymous listeners can update the staged value while it
        // stays effectively final.
        final boolean[] checked = {prefs.getBoolean("dejar_marcado", false)}; //Opción dejada marcada

        builder.setMultiChoiceItems(items, checked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int quantity, boolean isChecked) {
                        checked[quantity] = isChecked;
                    }
                });

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final AlertDialog alertDialog;
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View pickerView;
                // modo_color true, the default, selects the light picker layout and false the dark
                // one. The same choice is repeated in every confirmation picker in this class.
                if (prefs.getBoolean("modo_color", true)) {
                    pickerView =
                            inflater.inflate(R.layout.picker_comentario_nuevo_claro,
                                    (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                } else {
                    pickerView =
                            inflater.inflate(R.layout.picker_comentario_nuevo,
                                    (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(pickerView);
                alertDialog = builder.create();
                alertDialog.show();

                TextView lblPicker = (TextView) pickerView.findViewById(R.id.lblPicker);
                EditText txtPicker = (EditText) pickerView.findViewById(R.id.txtPicker);
                final Button btnAceptar = (Button) pickerView.findViewById(R.id.btnPickerAceptar);
                Button btnCancelar = (Button) pickerView.findViewById(R.id.btnPickerCancelar);

                // Checked shows the "confirm change" text and unchecked the "cancel change" text.
                // Either way, accepting stores checked[0].
                if (checked[0]) {
                    lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
                } else {
                    lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
                }

                txtPicker.setVisibility(View.GONE);

                btnAceptar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // The dialog is dismissed before the write so it is not left attached when
                        // the relaunch finishes this activity.
                        prefs.edit().putBoolean("dejar_marcado", checked[0]).commit();
                        lanzaIntentConfiguracionActivity();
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
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Activate/deactivate list for the card-payment device behind globalpay_activo. Activating
     * asks for confirmation, saves true and opens muestraDialogConfiguracionGlobalPay for the port
     * and options. Deactivating asks for confirmation, saves false and relaunches.
     */
    public void muestraDialogActivarDispositivoGlobalPay() {

        CharSequence[] items = new CharSequence[2];

        items[0] = getResources().getString(R.string.texto_activar_globalPay);
        items[1] = getResources().getString(R.string.texto_desactivar_globalPay);

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle(R.string.titulo_dialogo_GlobalPay);

        globalPayActivo = prefs.getBoolean("globalpay_activo", false);
        // The stored flag picks the highlighted row: true highlights 0 (activate) and false,
        // including an unset key, highlights 1 (deactivate).
        int opcion = globalPayActivo ? 0 : 1;
        Log.d(TAG, "muestraDialogActivarDispositivoGlobalPay: globalPay: " + globalPayActivo +
                " opcion: " + opcion);

        builder.setSingleChoiceItems(items, opcion,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int item) {
                        // A new editor for each tap. Each confirm button below puts one boolean
                        // into it and commits.
                        final SharedPreferences.Editor editor = prefs.edit();
                        switch (item) {
                            case 0:
                                // Stored in the field, not a local, so
                                // muestraDialogConfiguracionGlobalPay can write the same value
                                // when its own confirmation is accepted.
                                globalPayActivo = true;
                                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);
                                View pickerView =
                                        inflater.inflate(R.layout.picker_comentario_nuevo,
                                                (ViewGroup) findViewById(
                                                        R.id.picker_comentario_nuevo));
                                AlertDialog.Builder builder =
                                        new AlertDialog.Builder(ctx);
                                builder.setView(pickerView);
                                final AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                                TextView lblPicker = (TextView) pickerView.findViewById(R.id.lblPicker);
                                final EditText txtPicker = (EditText) pickerView.findViewById(R.id.txtPicker);
                                final Button btnAceptar = (Button) pickerView.findViewById(R.id.btnPickerAceptar);
                                Button btnCancelar = (Button) pickerView.findViewById(R.id.btnPickerCancelar);

                                lblPicker.setText(getResources().getString(R.string.texto_confirmacion_itos));

                                txtPicker.setVisibility(View.GONE);

                                btnAceptar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Writing true here and opening the configuration dialog
                                        // means the device is marked active even if the port
                                        // dialog is later left without accepting. Only that
                                        // dialog's cancel path resets it to false.
                                        editor.putBoolean("globalpay_activo", globalPayActivo);
                                        editor.commit();
                                        alertDialog.dismiss();
                                        dialog.cancel();
                                        muestraDialogConfiguracionGlobalPay();
                                    }
                                });

                                btnCancelar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        dialog.cancel();
                                    }
                                });
                                break;
                            case 1:
                            default:
                                // Any index other than 0 falls through here and is treated as
                                // deactivate.
                                globalPayActivo = false;
                                LayoutInflater inflater1 = (LayoutInflater) ctx.getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);
                                View pickerView1 =
                                        inflater1.inflate(R.layout.picker_comentario_nuevo,
                                                (ViewGroup) findViewById(
                                                        R.id.picker_comentario_nuevo));
                                AlertDialog.Builder builder1 =
                                        new AlertDialog.Builder(ctx);
                                builder1.setView(pickerView1);
                                final AlertDialog alertDialog1 = builder1.create();
                                alertDialog1.show();

                                TextView lblPicker1 =
                                        (TextView) pickerView1.findViewById(R.id.lblPicker);
                                final EditText txtPicker1 =
                                        (EditText) pickerView1.findViewById(R.id.txtPicker);
                                final Button btnAceptar1 =
                                        (Button) pickerView1.findViewById(R.id.btnPickerAceptar);
                                Button btnCancelar1 =
                                        (Button) pickerView1.findViewById(R.id.btnPickerCancelar);

                                lblPicker1.setText(
                                        getResources().getString(R.string.texto_confirmacion_itos));

                                txtPicker1.setVisibility(View.GONE);

                                btnAceptar1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Saves false and relaunches without first dismissing the
                                        // pickers. The relaunch finishes this activity, which
                                        // takes its windows with it.
                                        editor.putBoolean("globalpay_activo", globalPayActivo);
                                        editor.commit();
                                        lanzaIntentConfiguracionActivity();
                                    }
                                });

                                btnCancelar1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog1.dismiss();
                                        dialog.cancel();
                                    }
                                });
                                break;
                        }
                    }
                });
        builder.create().show();
    }

	/**
	 * Activate/deactivate list for itos_activo. Activating and confirming opens
	 * muestraDialogoConfiguracionItos to collect the three identifiers. Deactivating and
	 * confirming stores false, blanks cliente_itos, tienda_itos and tpv_itos, and relaunches.
	 */
	public void muestraDialogoActivaItos() {
		final CharSequence[] opciones = {getResources().getString(R.string.texto_activar_itos), getResources().getString(R.string.texto_desactivar_itos)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.titulo_dialogo_itos);
		// The flag is read before prefs is reassigned to the same file, so both reads see the same
		// value. true highlights row 0 and false or unset highlights row 1.
		itosActivo = prefs.getBoolean("itos_activo", false);
		// Elegir opcion en funcion del valor de prefs
		int opcion = itosActivo ? 0 : 1;
		Log.d("ConfiguracionActivity", "muestraDialogoActivaItos: itos:" + itosActivo + " opcion: " + opcion);
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
		builder.setSingleChoiceItems(opciones, opcion, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				SharedPreferences.Editor editor;
				editor = prefs.edit();
				// Index 0 only stages true. The value is saved by muestraDialogoConfiguracionItos,
				// and only after its fields are filled and confirmed.
				if (item == 0) {
					itosActivo = true;
					LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout;
					if (prefs.getBoolean("modo_color", true)) {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setView(layout);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
					final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
					final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
					final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
					lblPicker.setText(getResources().getString(R.string.texto_confirmacion_itos));
					txtPicker.setVisibility(View.GONE);
					// Accept opens the identifier form but does not close this picker or the list,
					// so both stay behind the form.
					btnAceptar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							muestraDialogoConfiguracionItos();
						}
					});
					btnCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							dialog.cancel();
						}
					});
				} else {
					String device = Build.DEVICE;
					itosActivo = false;
					LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout;
					if (prefs.getBoolean("modo_color", true)) {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setView(layout);
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);

					final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
					final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
					final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
					lblPicker.setText(getResources().getString(R.string.texto_confirmacion_itos));
					txtPicker.setVisibility(View.GONE);
					btnAceptar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Guardar en prefs itos desactivado y borrar sus datos
							editor.putBoolean("itos_activo", itosActivo);
							// All three identifiers are blanked together with the flag, so a later
							// activation starts from empty fields.
							editor.putString("cliente_itos", "");
							editor.putString("tienda_itos", "");
							editor.putString("tpv_itos", "");
							editor.commit();
							lanzaIntentConfiguracionActivity();
						}
					});
					btnCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							dialog.cancel();
						}
					});
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * Port and option form for the card device. It fills defaults from preferences, writes the
	 * port as soon as accept is pressed with a non-empty port, and asks for confirmation before
	 * writing globalpay_activo, cobro_dividido and impresion_dispositivo. Cancelling the
	 * confirmation turns the device off and restores the earlier port.
	 */
	private void muestraDialogConfiguracionGlobalPay() {
		// diálogo para configurar GlobalPay
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layoutDialogo;
		// The form layout is inflated with the comment picker's container id as parent lookup.
		// When that view is absent the inflate has no parent, as in the other dialogs here.
		layoutDialogo = inflater.inflate(R.layout.dialogo_conf_globalpay, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(layoutDialogo);
		final AlertDialog globalPayDialog = builder.create();
		globalPayDialog.show();
		// Obtenemos las partes del dialogo
		final String device = obtenerNombreDeDispositivo();
		final EditText etPuerto = layoutDialogo.findViewById(R.id.edPuerto);
		final TextView txtNombreDispo = layoutDialogo.findViewById(R.id.txtNombreDispo);
		final TextView lblBotonAceptar = layoutDialogo.findViewById(R.id.lblBotonAceptar);
		final CheckBox cbDividido = layoutDialogo.findViewById(R.id.cbDividido);
		// The checkboxes start from the stored values. Split payment defaults to off and printing
		// on the device defaults to on.
		cbDividido.setChecked(prefs.getBoolean("cobro_dividido", false));
		final CheckBox cbImpresion = layoutDialogo.findViewById(R.id.cbImpresion);
		cbImpresion.setChecked(prefs.getBoolean("impresion_dispositivo", true));

		// Ponemos el nombre del posible disposito
		txtNombreDispo.setText(device);

		// Obtenemos el valor del puerto si existe y lo introducimos
		String puertoDispo = prefs.getString("puerto_GlobalPay", "");
		// An empty stored port means first setup. A default is then chosen from the device name:
		// one fixed port when the name contains the tested manufacturer string and the other port
		// otherwise. A stored port is shown unchanged.
		if (puertoDispo.equals("")) {
			if(device.contains("SUNMI")) {
				etPuerto.setText("2001");
			} else {
				etPuerto.setText("2011");
			}
		} else {
			etPuerto.setText(puertoDispo);
		}

		// Only turning split payment on shows the notice, and the checkbox stays checked whether
		// or not the notice is read. Turning it off shows nothing.
		cbDividido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					// Mostramos el aviso
					AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
					builder.setTitle("Aviso");
					builder.setMessage("Si activa el cobro de pagos divididos en tarjeta, tenga en cuenta que si desea realizar abonos de las transacciones, estos debe realizarlos desde la pantalla de ventas de Glop en utilidades-buscar doc.-abonar doc. y este abono se realizará en efectivo y no por las tarjetas donde se ha cobrado el documento de venta.");
					builder.setPositiveButton("Aceptar", null);
					builder.create().show();
				}
			}
		});

		// Le damos el click para configurar
		lblBotonAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Enviamos el puerto a las prefs
				if (!etPuerto.getText().toString().equals("")) {
					// Guardamos las prefs
					prefs.edit().putString("puerto_GlobalPay", etPuerto.getText().toString()).apply();
					prefs.edit().commit();
					// mostramos el diálogo de confirmación

					LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					// By now the typed port is already saved, before this confirmation. The cancel
					// button relies on puertoDispo, read when the form opened, to put the old
					// value back.
					View layout = inflater.inflate(R.layout.picker_comentario_nuevo,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					AlertDialog.Builder buildercomentario = new AlertDialog.Builder(ctx);
					buildercomentario.setView(layout);
					final AlertDialog alertDialog = buildercomentario.create();
					alertDialog.show();
					final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
					final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
					final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
					final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
					lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
					txtPicker.setVisibility(View.GONE);
					btnAceptar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// globalpay_activo comes from the shared field set in the activation
							// list. Each put uses its own editor and apply, so the three values
							// are queued independently.
							prefs.edit().putBoolean("globalpay_activo", globalPayActivo).apply();
							prefs.edit().putBoolean("cobro_dividido", cbDividido.isChecked()).apply();
							prefs.edit().putBoolean("impresion_dispositivo", cbImpresion.isChecked()).apply();
							Log.d("ConfiguracionActivity", "onClick: Guardado GlobalPay activo en prefs");
							prefs.edit().commit();
							alertDialog.dismiss();
							lanzaIntentConfiguracionActivity();
						}
					});
					btnCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel reverts the activation and the port but leaves cobro_dividido
							// and impresion_dispositivo as they were. It closes both the picker
							// and the form.
							prefs.edit().putBoolean("globalpay_activo", false).apply();
							Log.d("ConfiguracionActivity", "onClick: Guardado globalpay activo en prefs");
							prefs.edit().putString("puerto_GlobalPay", puertoDispo).apply();
							prefs.edit().commit();
							alertDialog.dismiss();
							globalPayDialog.dismiss();
						}
					});
				} else {
					// An empty port writes nothing and keeps the form open. The toast background
					// is set to red in both color modes here.
					Toast toast = Toast.makeText(getApplicationContext(), "Configuración incompleta", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.getView().setBackgroundColor(Color.RED);
					toast.show();
				}
			}
		});
	}

	/**
	 * Builds a readable device name. If MODEL already starts with MANUFACTURER (case-sensitive),
	 * only the model is used. For example, MANUFACTURER "abc" with MODEL "abc X1" gives "Abc X1",
	 * and with MODEL "Z9" gives "Abc Z9".
	 */
	public String obtenerNombreDeDispositivo() {
		String fabricante = Build.MANUFACTURER;
		String modelo = Build.MODEL;
		if (modelo.startsWith(fabricante)) {
			return primeraLetraMayuscula(modelo);
		} else {
			return primeraLetraMayuscula(fabricante) + " " + modelo;
		}
	}

	private String primeraLetraMayuscula(String str) {
		// Null or empty input returns "", so callers never receive null.
		if (str == null || str.length() == 0) {
			return "";
		}
		char primeraLetra = str.charAt(0);
		if (Character.isUpperCase(primeraLetra)) {
			return str;
		} else {
			// Only the first character changes. For example, "abc" becomes "Abc", and a string
			// that already starts in upper case is returned as is.
			return Character.toUpperCase(primeraLetra) + str.substring(1);
		}
	}

	/**
	 * Form for the three identifiers. All must be non-empty. They are stored at once, and a
	 * confirmation then decides whether itos_activo becomes true (and the screen relaunches) or
	 * false with the identifiers blanked.
	 */
	private void muestraDialogoConfiguracionItos() {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialogo_conf_itos, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		// Cogemos los elementos del diálogo
		final EditText etCliente = layout.findViewById(R.id.etCliente);
		final EditText etTienda = layout.findViewById(R.id.etTienda);
		final EditText etTpv = layout.findViewById(R.id.etTpv);
		final TextView btnAceptar = layout.findViewById(R.id.lblPickerAceptar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(layout);
		// The form's AlertDialog is not kept in a variable, so nothing in this method dismisses
		// it. It closes when the activity relaunches or through the usual back and outside-touch
		// handling.
		builder.create().show();
		// Le damos al click para pulsar el botón aceptar del diálogo de itos
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Preguntamos por si no están rellenos los datos
				if (!etCliente.getText().toString().equals("") && !etTienda.getText().toString().equals("") && !etTpv.getText().toString().equals("")) {
					// Guardamos el cliente tienda y tpv
					prefs.edit().putString("cliente_itos", etCliente.getText().toString()).apply();
					// The identifiers are written before the confirmation is shown, so they exist
					// in preferences even while the user is still deciding.
					prefs.edit().putString("tienda_itos", etTienda.getText().toString()).apply();
					prefs.edit().putString("tpv_itos", etTpv.getText().toString()).apply();
					prefs.edit().commit();
					View layout;
					LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					if (prefs.getBoolean("modo_color", true)) {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setView(layout);
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
					final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
					final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
					final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
					lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
					txtPicker.setVisibility(View.GONE);
					// Confirming sets the flag and relaunches, which finishes this activity
					// together with the form behind it.
					btnAceptar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// guardamos itos activo en el prefs
							prefs.edit().putBoolean("itos_activo", true).apply();
							Log.d("ConfiguracionActivity", "onClick: Guardado itos activo en prefs");
							prefs.edit().commit();
							alertDialog.dismiss();
							lanzaIntentConfiguracionActivity();
						}
					});
					// Cancelling forces the flag off and blanks all three identifiers that were
					// just saved, and closes only the picker, leaving the form open for another
					// attempt.
					btnCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// forzamos itos desactivado en prefs
							prefs.edit().putBoolean("itos_activo", false).apply();
							Log.d("ConfiguracionActivity", "onClick: Guardado itos activo en prefs");
							prefs.edit().putString("cliente_itos", "").apply();
							prefs.edit().putString("tienda_itos", "").apply();
							prefs.edit().putString("tpv_itos", "").apply();
							prefs.edit().commit();
							alertDialog.dismiss();
						}
					});
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "Configuración incompleta", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					// The red toast background is applied only in dark mode (modo_color false),
					// unlike the port form, which always uses red.
					if (!prefs.getBoolean("modo_color", true)) {
						toast.getView().setBackgroundColor(Color.RED);
					}
					toast.show();
				}
			}
		});
	}

	/**
	 * Single-checkbox dialog for "desbloqueo", stored as the string "1" or "0". The title says
	 * table or note depending on modo_comercio. Accept hands the new value to the generic
	 * confirmation or cancellation dialog.
	 */
	private void muestraDialogoActivarDesbloqueoMesa() {
		final CharSequence[] opciones = {getResources().getString(R.string.texto_desbloqueo)};
		AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
		// modo_comercio 0, the default, uses the table wording, and any other value uses the note
		// wording.
		if (prefs.getInt("modo_comercio", 0) == 0) {
			builder.setTitle(R.string.titulo_dialog_desbloquear_mesa);
		} else {
			builder.setTitle(R.string.titulo_dialog_desbloquear_nota);
		}
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
		// Elegir opcion en funcion del valor de prefs
		String opcionGuardada = prefs.getString("desbloqueo", "");
		final boolean checked[] = new boolean[1];
		// Only the exact string "1" counts as checked. An unset key reads "" and starts unchecked.
		if (opcionGuardada.equals("1")) {
			checked[0] = true;
		} else {
			checked[0] = false;
		}
		builder.setMultiChoiceItems(opciones, checked, new DialogInterface.OnMultiChoiceClickListener() {
			// indexSelected contains the index of item (of which checkbox checked)
			@Override
			public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
				checked[indexSelected] = isChecked;
			}
		});
		// Set the positive/yes button click listener
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			// Checked goes to the confirmation dialog with "1" and unchecked to the cancellation
			// dialog with "0". Neither writes until its own accept button is pressed.
			public void onClick(DialogInterface dialog, int which) {
				if (checked[0]) {
					muestraDialogoConfirmacion("desbloqueo", "1");
				} else {
					muestraDialogoCancelacion("desbloqueo", "0");
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		// Centrar el dialog si no, no se ve toda la informacion
		Window window = dialog.getWindow();
		// Centering is applied after show(), when the window exists. Centering keeps the whole
		// message visible.
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * Single-checkbox dialog for "aparcarAutomatico", stored as "1" or "0". The value is handed to
	 * the generic confirmation or cancellation dialog like the unlock option.
	 */
	private void muestraDialogoAparcarMesaSuspendido() {
		final CharSequence[] opciones = {getResources().getString(R.string.texto_aparcar_suspendido)};
		AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
		builder.setTitle(R.string.titulo_dialogo_aparcar_suspendido);
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
		// Elegir opcion en funcion del valor de prefs
		String opcionGuardada = prefs.getString("aparcarAutomatico", "0");
		final boolean checked[] = new boolean[1];
		// Both "1" and an explicit empty string start checked. An unset key reads the default "0"
		// and starts unchecked, so "" and "missing" behave differently here.
		if (opcionGuardada.equals("1")) {
			checked[0] = true;
		} else if (opcionGuardada.equals("")) {
			checked[0] = true;
		} else {
			checked[0] = false;
		}
		// Senalamos selecciones en funcion de la lectura de prefs y creamos el listener del multiplechoice
		builder.setMultiChoiceItems(opciones, checked, new DialogInterface.OnMultiChoiceClickListener() {
			// indexSelected contains the index of item (of which checkbox checked)
			@Override
			public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
				checked[indexSelected] = isChecked;
			}
		});
		// Set the positive/yes button click listener
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			// Pressing accept with the value unchanged still opens a picker and rewrites the same
			// value if accepted.
			public void onClick(DialogInterface dialog, int which) {
				if (checked[0]) {
					muestraDialogoConfirmacion("aparcarAutomatico", "1");
				} else {
					muestraDialogoCancelacion("aparcarAutomatico", "0");
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		// Centrar el dialog si no, no se ve toda la informacion
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * Shared confirmation used by many list dialogs. The light or dark picker shows the "confirm
	 * change" text with the text field hidden. Accept writes valor under preferencia with a
	 * synchronous commit and relaunches the activity. Cancel only closes the picker, leaving the
	 * preference as it was.
	 */
	private void muestraDialogoConfirmacion(final String preferencia, final String valor) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout;
		if (prefs.getBoolean("modo_color", true)) {
			layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		} else {
			layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		final TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);

		final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
		final Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
		final Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
		lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
		txtPicker.setVisibility(View.GONE);
		// commit() is used, not apply(), so the value is on disk before
		// lanzaIntentConfiguracionActivity starts the new instance, which rereads it.
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guardar en prefs el valor seleccionado
				prefs.edit().putString(preferencia, valor).commit();
				Log.d("ConfiguracionActivity", "onClick: Guardado en prefs: " + preferencia + " - " + valor);
				alertDialog.dismiss();
				lanzaIntentConfiguracionActivity();
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Parameterless variant that shows the "cancel change" text. Both of its buttons only dismiss
	 * the picker, so it never writes a preference.
	 */
	private void muestraDialogoCancelacion(){
				
		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = null;
		if(prefs.getBoolean("modo_color", true)){
			layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		
		// Creando ventana emergente	
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
		builder.setView(layout);
		// Mostrando ventana emergente
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
		final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
		
		lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
		txtPicker.setVisibility(View.GONE);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	
	/**
	 * Same as muestraDialogoConfirmacion(String, String) except that it shows the "cancel change"
	 * text. It is used when the chosen value turns an option off. Accept commits valor under
	 * preferencia and relaunches, and cancel leaves the preference untouched.
	 */
	private void muestraDialogoCancelacion(final String preferencia, final String valor){
		
		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = null;
		if(prefs.getBoolean("modo_color", true)){
			layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		
		// Creando ventana emergente	
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
		builder.setView(layout);
		// Mostrando ventana emergente
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
		final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
		
		lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
		txtPicker.setVisibility(View.GONE);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putString(preferencia, valor).commit();
				Log.d("ConfiguracionActivity", "onClick: Guardado en prefs: "+preferencia+" - "+valor);
				alertDialog.dismiss();
				lanzaIntentConfiguracionActivity();
			}
		});		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});		
	}
	
	/**
	 * Multi-choice list of payment methods. XMLformasPago supplies the labels and turns the stored
	 * "forma_pago" string into checked flags. On accept, the checked flags are turned back into a
	 * string and passed to the generic confirmation.
	 */
	private void muestraDialogoConfiguracionFormasPago() {
		String textoFormasPago = prefs.getString("forma_pago", "");
		Log.d("ConfiguracionActivity", "muestraDialogoConfiguracionFormasPago: "+textoFormasPago);
		final CharSequence[] itemsFP = XMLformasPago.getDescripcionFormasPago();
		// The checked array is aligned with itemsFP by index and is updated in place by the
		// listener below, so it always reflects the boxes on screen.
		final boolean[] checksFP = XMLformasPago.formasPagoActivas(itemsFP, textoFormasPago);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.titulo_dialog_conf_formas_pago);
	    prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		builder.setMultiChoiceItems(itemsFP, checksFP, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checksFP[which] = isChecked;					
			}
		});
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
                // The string is built from the flags when accept is pressed, so it matches what
                // was ticked. Nothing is stored unless the confirmation is accepted.
                muestraDialogoConfirmacion("forma_pago",XMLformasPago.getStringFormasPagoActivadas(checksFP));
                
                dialog.cancel();
			}
		}); 
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Parameterless confirmation showing the "confirm change" text. Both buttons only dismiss, so
	 * nothing is written.
	 */
	private void muestraDialogoConfirmacion(){
		
		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = null;
		if(prefs.getBoolean("modo_color", true)){
			layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		// Creando ventana emergente	
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
		builder.setView(layout);
		// Mostrando ventana emergente
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
		final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

		lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
		txtPicker.setVisibility(View.GONE);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	
	/**
	 * Confirmation shown after choosing "yes" for line states. Accept opens the five-state list
	 * from muestraRBEstados2 and sets "estados" to "Activar" straight away, before the individual
	 * states are confirmed.
	 */
	private void muestraDialogoConfirmacionEstados(){
		
		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = null;
		if(prefs.getBoolean("modo_color", true)){
			layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}else{
			layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		// Creando ventana emergente	
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
		builder.setView(layout);
		// Mostrando ventana emergente
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
		final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

		lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
		txtPicker.setVisibility(View.GONE);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state list is opened first and "estados" is committed right after, so it is
				// stored even if that list is later cancelled.
				muestraRBEstados2();
				prefs.edit().putString("estados", "Activar").commit();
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
	
	/**
	 * Two-checkbox dialog. Item 0 maps to the string mantenerGrupoCocina ("Activar"/"Desactivar"),
	 * and item 1 to the boolean resaltar_reenvio. The confirmation writes both but does not
	 * relaunch, so the menu stays where it is.
	 */
	private void muestraDialogoMantenerGrupoCocina() {
		
		final CharSequence[] items = new CharSequence[]{
				getResources().getString(R.string.texto_activar_dialogo_mantener_grupo_cocina),
				getResources().getString(R.string.texto_desactivar_mantener_grupo_cocina)
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.mantener_grupo_cocina);
		String mantenerGrupoCocina = prefs.getString("mantenerGrupoCocina", "");
		Boolean resaltarReenvio = prefs.getBoolean("resaltar_reenvio", false);
		// Index 0 is true only for the exact string "Activar". Index 1 reads the boolean,
		// defaulting to false.
		final boolean[] checked = new boolean[]{mantenerGrupoCocina.equals("Activar"),resaltarReenvio};
		builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;					
			}
		});
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = null;
				if(prefs.getBoolean("modo_color", true)){
					layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}else{
					layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}
				// Creando ventana emergente	
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
				builder.setView(layout);
				// Mostrando ventana emergente
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();

				final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
				final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

				lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
				txtPicker.setVisibility(View.GONE);
				
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Each value is committed through its own editor. Both are written on
						// every accept, whether or not they changed.
						prefs.edit().putBoolean("resaltar_reenvio", checked[1]).commit();
						if(checked[0]){
							prefs.edit().putString("mantenerGrupoCocina", "Activar").commit();
						}else{	
							prefs.edit().putString("mantenerGrupoCocina", "Desactivar").commit();
						}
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
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Lists every hall and opens the design screen for the tapped one, passing the employee and
	 * tables through, then finishes this activity.
	 */
	private void muestraDisenyoSalones() {
		CharSequence[] descripcionSalones = XMLsalones.getDescripcionSalonesTodos();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_seleccionar_salon);
		builder.setItems(descripcionSalones, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ctx, OpcionesSalonesDisenyoActivity.class);
                intent.putExtra("empleado", empleado);
                // The tapped position indexes the salones field. The description array and salones
                // must therefore list halls in the same order, or the id of a different hall is
                // sent.
                intent.putExtra("salonActual", salones.get(which).getIdSalon());
                intent.putExtra("mesasOcupadas", mesasOcupadas);
				startActivity(intent);
				overridePendingTransition(R.animator.zoom_enter, R.animator.trans_left);
				// finish() runs after startActivity, so back from the design screen does not
				// return here.
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Single-checkbox dialog for the boolean "Notificaciones". If the box is still checked and it
	 * was already on, the confirmation closes at once without saving. Unchecking always asks with
	 * the "cancel change" text, even when it was already off.
	 */
	private void muestraNotis() {
		
		final CharSequence[] items = new CharSequence[]{
				getResources().getString(R.string.mostrar_notis)
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.mostrar_notis);
		prefs.edit();
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		final Boolean checks = prefs.getBoolean("Notificaciones", false);
		final boolean[] checked = new boolean[]{checks};
		builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;					
			}
		});
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
					
                final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = null;
				if(prefs.getBoolean("modo_color", true)){
					layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}else{
					layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}
				// Creando ventana emergente	
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);		       
				builder.setView(layout);
				// Mostrando ventana emergente
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();

				final TextView lblPicker= (TextView) layout.findViewById(R.id.lblPicker);
				final EditText txtPicker= (EditText) layout.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

				// Trace: stored false, box ticked, gives confirm text. Stored true, box still
				// ticked, dismisses immediately. Box unticked, whatever was stored, gives cancel
				// text, and accepting writes false.
				if(checked[0]){
					if(!checks){
						lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
					} else {
						alertDialog.dismiss();
					}
				} else {
					lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
				}
				txtPicker.setVisibility(View.GONE);
				
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						prefs.edit().putBoolean("Notificaciones", checked[0]).commit();
						Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checked[0]);
					    lanzaIntentConfiguracionActivity();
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
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Single-choice list for "comAuto" with four values: "Ambos", "SoloArtExtra",
	 * "SoloComentarios" and "Ninguno", at indexes 0 to 3. The choice goes to the generic
	 * confirmation, which writes it and relaunches.
	 */
	private void muestraRBComentarios() {
		String soloComentarios = getResources().getString(R.string.soloComentarios);
		String soloArticulos = getResources().getString(R.string.soloArticulos);
		CharSequence[] items = {getResources().getString(R.string.ambos), soloArticulos, soloComentarios,getResources().getString(R.string.ninguno)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_configuracion_auto);
		final SharedPreferences.Editor ed = prefs.edit();
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		int checkedItem = 0;
		String comAuto = prefs.getString("comAuto", "");
		
		// An unset or unknown value matches no branch, so index 0 ("Ambos") is highlighted.
		if (comAuto.equals("Ambos")) {
			checkedItem = 0;
		} else if (comAuto.equals("SoloArtExtra")) {
			checkedItem = 1;
		} else if (comAuto.equals("SoloComentarios")) {
			checkedItem = 2;
		} else if (comAuto.equals("Ninguno")) {
			checkedItem = 3;
		}

		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
		
                // Every row, including the one already stored, opens the confirmation. Tapping the
                // current value and accepting rewrites the same string.
                switch (which) {
				case 0: 
					 muestraDialogoConfirmacion("comAuto","Ambos");
				break;
		
				case 1: 
					 muestraDialogoConfirmacion("comAuto","SoloArtExtra");
				break;
		
				case 2:  
					 muestraDialogoConfirmacion("comAuto","SoloComentarios");
				break;
					
				case 3:  
					 muestraDialogoConfirmacion("comAuto","Ninguno");
				break;

				default:
				break;
                }
                ed.commit();
                dialog.cancel();
                
			}
		};

		builder.setSingleChoiceItems(items, checkedItem, click);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Yes/no list for "estados". Yes opens muestraDialogoConfirmacionEstados, which leads to the
	 * five-state list. No opens the cancellation dialog with "Desactivar".
	 */
	private void muestraRBEstados() {
		
		CharSequence[] items = {getResources().getString(R.string.SI), getResources().getString(R.string.NO)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_configuracion_auto);
		final SharedPreferences.Editor ed = prefs.edit();
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		int checkedItem = 0;
		String estados = prefs.getString("estados", "");
		
		// "Activar" highlights yes. "Desactivar", unset or anything else highlights yes too,
		// except the exact "Desactivar", which highlights no.
		if (estados.equals("Activar")) {
			checkedItem = 0;
		} else if (estados.equals("Desactivar")) {
			checkedItem = 1;
		}

		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
		
                // Index 0 does not write "estados" directly. muestraDialogoConfirmacionEstados
                // commits it when its own accept is pressed.
                switch (which) {
				case 0: 
					 muestraDialogoConfirmacionEstados();
				break;
				
				case 1: 
					 muestraDialogoCancelacion("estados","Desactivar");
				break;

				default:
				break;
            }
                ed.commit();
                dialog.cancel();
			}
		};

		builder.setSingleChoiceItems(items, checkedItem, click);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Five-checkbox list of line states. It starts from cargaEstadosLinea and, on confirmation,
	 * writes each as "Activar" or "Desactivar" in one editor, then relaunches the screen.
	 */
	private void muestraRBEstados2() {
		CharSequence[] rbItems = { getResources().getString(R.string.reclamado),
				getResources().getString(R.string.recibido), getResources().getString(R.string.en_preparacion),
				getResources().getString(R.string.para_servir), getResources().getString(R.string.servido) };
		AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);

		choiceBuilder.setTitle(R.string.picker_configuracion_estados);

		prefs.edit();
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		String estado = prefs.getString("estados", "");
		estado.equals("Activar");
		estado.equals("Desactivar");
		
		// Index order here must match both the label array above and the save order below:
		// reclamado, recibido, en_preparacion, para_servir, servido.
		final boolean[] checked=cargaEstadosLinea();
		choiceBuilder.setMultiChoiceItems(rbItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		});
		choiceBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialogInterface, int id) {
				LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View mView;
				if (prefs.getBoolean("modo_color", true)) {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				} else {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}
				AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctx);
				alertDialogBuilderUserInput.setView(mView);

				final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
				alertDialog.show();
				final TextView lblPicker = (TextView) mView.findViewById(R.id.lblPicker);
				final EditText text = (EditText) mView.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) mView.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) mView.findViewById(R.id.btnPickerCancelar);
				lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
				text.setVisibility(View.GONE);
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// All five keys go into one editor and one commit, so either all are
						// written together or none.
						SharedPreferences.Editor editor = prefs.edit();
						if (checked[0])
							editor.putString("reclamado", "Activar");
						else
							editor.putString("reclamado", "Desactivar");
						if (checked[1])
							editor.putString("recibido", "Activar");
						else
							editor.putString("recibido", "Desactivar");
						if (checked[2])
							editor.putString("en_preparacion", "Activar");
						else
							editor.putString("en_preparacion", "Desactivar");
						if (checked[3])
							editor.putString("para_servir", "Activar");
						else
							editor.putString("para_servir", "Desactivar");
						if (checked[4])
							editor.putString("servido", "Activar");
						else editor.putString("servido", "Desactivar");


						editor.commit();
						alertDialog.dismiss();
						dialogInterface.cancel();
						// Relaunch after commit, so the new instance reads the saved states.
						lanzaIntentConfiguracionActivity();
					}
				});
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
						dialogInterface.cancel();
					}
				});

			}
		});
		AlertDialog alert = choiceBuilder.create();
		alert.show();
	}

	/**
	 * The UDP receive and its progress dialog live entirely in ServidorEnvioDisenyo.
	 */
	private void muestraRecibeDiseno() {
		new ServidorEnvioDisenyo().execute();
	}

	/**
	 * Three-checkbox dialog for customer options "Clientes", "ClientesAuto" and "masVendidos".
	 * Accepting the confirmation writes all three and, if the first is on, shows a notice and
	 * calls cargarBDClientes to make sure the customer data is present.
	 */
	private void muestreRecibeClientes() {
		CharSequence[] rbItems = { getResources().getString(R.string.asignar_cliente_doc),
				getResources().getString(R.string.asignar_cliente_auto), getResources().getString(R.string.mostrar_mas_vendidos) };
		AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);
		choiceBuilder.setTitle(getResources().getString(R.string.asignar_cliente_doc));
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		final Boolean auto = prefs.getBoolean("Clientes", false);
		final Boolean cliAuto = prefs.getBoolean("ClientesAuto", true);
		final Boolean masVendidos = prefs.getBoolean("masVendidos", false);
		// Defaults differ per key. Clientes and masVendidos start false, and ClientesAuto starts
		// true.
		final boolean[] checked = { auto, cliAuto, masVendidos };
		choiceBuilder.setMultiChoiceItems(rbItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
				// Any tap while item 2 is checked clears item 1. After a change, ClientesAuto
				// and masVendidos are therefore never saved as true together.
				if(checked[2]) { checked[1]=false; ((AlertDialog)dialog).getListView().setItemChecked(1, false); }
			}
		});
		choiceBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialogInterface, int id) {

				LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View mView;
				if (prefs.getBoolean("modo_color", true)) {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				} else {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}

				AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctx);
				alertDialogBuilderUserInput.setView(mView);

				final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
				alertDialog.show();
				final TextView lblPicker = (TextView) mView.findViewById(R.id.lblPicker);
				final EditText text = (EditText) mView.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) mView.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) mView.findViewById(R.id.btnPickerCancelar);

				// Trace with all three stored true and untouched: checked[0] and auto, checked[2]
				// and masVendidos, checked[1] and cliAuto all hold, so the picker is dismissed
				// with nothing saved. Ticking Clientes when it was off shows confirm. Leaving
				// Clientes off always shows cancel text.
				if(checked[0]) {
					if(!auto){
						lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
					} else if(checked[2]){
						if(!masVendidos){
							lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
						} else if (checked[1]){
							if (!cliAuto){
								lblPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
							}else{
								alertDialog.dismiss();
							}
						} else{
							lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
						}
					} else{
						lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
					}
				} else {
					lblPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));
				}
				text.setVisibility(View.GONE);
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
						// Three separate commits. They are written regardless of which branch
						// chose the picker text.
						prefs.edit().putBoolean("Clientes", checked[0]).commit();
						prefs.edit().putBoolean("ClientesAuto", checked[1]).commit();
						prefs.edit().putBoolean("masVendidos", checked[2]).commit();
						Log.i("ConfiguracionActivity", "onClick: guardado en sharedprefs: " + checked[0] + " " + checked[1] + " " + checked[2]);
						// Turning Clientes on also starts the customer data load. A dialog built
						// here shadows the picker variable, and the picker is already dismissed.
						if (checked[0]) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
							alertDialog.setTitle(getResources().getString(R.string.text_atencion));
							alertDialog.setMessage(getResources().getString(R.string.text_aviso_asignacion_clientes));
							alertDialog.setPositiveButton(R.string.aceptar, null);
							alertDialog.create().show();
							cargarBDClientes();
						}
					}
				});
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				dialogInterface.cancel();
			}
		});
		AlertDialog alert = choiceBuilder.create();
		alert.show();
	}

	/**
	 * Three-checkbox dialog for naranjito_activo, azulito_activo and itos_activo. Confirming
	 * writes all three without relaunching and, if the third is on, opens
	 * muestraDialogoConfiguracionItos to collect its identifiers.
	 */
	private void muestraConfigDispositivos() {
		CharSequence[] rbItems = { "SUNMI", "ZQ-M2", "Itos CM5" };
		AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);
		choiceBuilder.setTitle(getResources().getString(R.string.naranjito));
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		final Boolean naranjitoActivo = prefs.getBoolean("naranjito_activo", false);
		final Boolean azulitoActivo = prefs.getBoolean("azulito_activo", false);
		final Boolean itosActivo = prefs.getBoolean("itos_activo", false);
		// These final locals shadow the fields of the same names. The fields are not touched here.
		final boolean[] checked = { naranjitoActivo, azulitoActivo, itosActivo };
		choiceBuilder.setMultiChoiceItems(rbItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		});
		choiceBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialogInterface, int id) {

				LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View mView;
				if (prefs.getBoolean("modo_color", true)) {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				} else {
					mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo,
							(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				}

				AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ctx);
				alertDialogBuilderUserInput.setView(mView);

				final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
				alertDialog.show();
				final TextView lblPicker = (TextView) mView.findViewById(R.id.lblPicker);
				final EditText text = (EditText) mView.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) mView.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) mView.findViewById(R.id.btnPickerCancelar);
				lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
				text.setVisibility(View.GONE);
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
						// The three flags are independent, so more than one device can be stored
						// as active at the same time.
						prefs.edit().putBoolean("naranjito_activo", checked[0]).commit();
						prefs.edit().putBoolean("azulito_activo", checked[1]).commit();
						prefs.edit().putBoolean("itos_activo", checked[2]).commit();
						Log.i("ConfiguracionActivity", "onClick: guardado en sharedprefs: " + checked[0] + " " + checked[1] + " " + checked[2]);
						// The identifier form can still be cancelled, and its cancel path sets
						// itos_activo back to false.
						if(checked[2]){
							muestraDialogoConfiguracionItos();
						}
					}
				});
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				dialogInterface.cancel();
			}
		});
		AlertDialog alert = choiceBuilder.create();
		alert.show();
	}

	/**
	 * Makes sure the customer XML exists locally. If the file at getPathByNumXml(31) is missing,
	 * it explains this and offers a second warning before downloading. If it exists,
	 * RecibirClientes starts at once.
	 */
	public void cargarBDClientes() {
		Log.d("ConfiguracionActivity", "buscar: inicio del metodo buscar");
		// Only the file's presence is checked, not its contents or age.
		if (!new File(UtilsGlop.getPathByNumXml(31)).exists()) {
			LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View mView;
			if (prefs.getBoolean("modo_color", true)) {
				mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro,
						(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
			} else {
				mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo,
						(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
			}

			AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
			alertDialogBuilderUserInput.setView(mView);

			final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			alertDialog.show();

			TextView lblPicker = (TextView) mView.findViewById(R.id.lblPicker);
			final EditText text = (EditText) mView.findViewById(R.id.txtPicker);
			lblPicker.setText(getResources().getString(R.string.aviso_clientes_no_cargados));
			text.setVisibility(View.GONE);

			Button btnAceptar = (Button) mView.findViewById(R.id.btnPickerAceptar);
			Button btnCancelar = (Button) mView.findViewById(R.id.btnPickerCancelar);

			btnAceptar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
					mostrarAdvertenciaCargarBD();
				}
			});

			btnCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
					// Declining relaunches the screen. The Clientes flag already saved by the
					// caller stays on.
					lanzaIntentConfiguracionActivity();
				}
			});
		} else {
			// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queueing
			// behind them on the serial executor.
			new RecibirClientes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Second warning before the customer download. Accept starts RecibirClientes, and cancel only
	 * closes the picker.
	 */
	private void mostrarAdvertenciaCargarBD() {
		LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView;
		if (prefs.getBoolean("modo_color", true)) {
			mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo_claro,
					(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		} else {
			mView = layoutInflaterAndroid.inflate(R.layout.picker_comentario_nuevo,
					(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}

		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
		alertDialogBuilderUserInput.setView(mView);

		final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		alertDialog.show();
		TextView lblPicker = (TextView) mView.findViewById(R.id.lblPicker);
		final EditText text = (EditText) mView.findViewById(R.id.txtPicker);
		lblPicker.setText(getResources().getString(R.string.aviso_clientes_no_cargados2));
		text.setVisibility(View.GONE);
		Button btnAceptar = (Button) mView.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) mView.findViewById(R.id.btnPickerCancelar);

		btnAceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				// The picker is dismissed first, so RecibirClientes can show its own
				// non-cancellable progress dialog.
				new RecibirClientes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Restarts this screen so that lists and dialogs reread preferences. The employee and table
	 * list are forwarded, and finish() removes the current instance, so the new one opens at the
	 * top menu with configActual "".
	 */
	private void lanzaIntentConfiguracionActivity() {
		Intent i = new Intent(ctx, ConfiguracionActivity.class);
		i.putExtra("empleado", empleado);
		i.putExtra("mesasOcupadas", mesasOcupadas);
		startActivity(i);
		finish();
	}

	/**
	 * Option for "impLineasSeleccionadasNoImpresas". It is only reachable when
	 * "impLineasSeleccionadas" is "Activar"; otherwise an alert explains that manual line printing
	 * must be turned on first.
	 */
	private void impresionNoImpresion() {
		if (prefs.getString("impLineasSeleccionadas", "").equals("Activar")) {
			CharSequence[] rbItems = { "Activar impresi\u00f3n autom\u00e1tica art\u00edculos", "Desactivar impresi\u00f3n autom\u00e1tica art\u00edculos" };
			AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);
			choiceBuilder.setTitle(R.string.picker_configuracion_auto);
			final SharedPreferences.Editor editor = prefs.edit();
			prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
			String estado = prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar");
			// Missing key reads "Desactivar" and highlights index 1.
			int selection = 0;
			if (estado.equals("Activar"))
				selection = 0;
			else if (estado.equals("Desactivar"))
				selection = 1;
			choiceBuilder.setSingleChoiceItems(rbItems, selection, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						muestraDialogoConfirmacion("impLineasSeleccionadasNoImpresas", "Activar");
						break;
					case 1:
						muestraDialogoCancelacion("impLineasSeleccionadasNoImpresas", "Desactivar");
						break;
					}
					editor.commit();
					dialog.cancel();
				}
			});
			AlertDialog alert = choiceBuilder.create();
			alert.show();
		} else {

			AlertDialog alert = UtilsGlop.createAlertDialog(ctx,
					"Para activar esta configuraci\u00f3n debe activar previamente la impresi\u00f3n manual por l\u00edneas.");
			alert.show();
		}
	}

	/**
	 * Activate/deactivate list for "impLineasSeleccionadas". Choosing deactivate also writes
	 * "impLineasSeleccionadasNoImpresas" as "Desactivar", because that option depends on this one.
	 */
	private void noImpresion() {
		CharSequence[] rbItems = { getResources().getString(R.string.actNoImpresion), getResources().getString(R.string.desacNoImpresion) };
		AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);
		choiceBuilder.setTitle(R.string.picker_configuracion_auto);
		final SharedPreferences.Editor editor = prefs.edit();
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		String estado = prefs.getString("impLineasSeleccionadas", "");
		int selection = 0;
		if (estado.equals("Activar"))
			selection = 0;
		else if (estado.equals("Desactivar"))
			selection = 1;
		choiceBuilder.setSingleChoiceItems(rbItems, selection, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					muestraDialogoConfirmacion("impLineasSeleccionadas", "Activar");
					break;
				case 1:
					muestraDialogoCancelacion("impLineasSeleccionadas", "Desactivar");
					// This dependent write happens when the row is tapped, before the cancellation
					// picker is answered, so it stays "Desactivar" even if that picker is then
					// cancelled.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("impLineasSeleccionadasNoImpresas", "Desactivar");
					editor.commit();
					break;
				}
				editor.commit();
				dialog.cancel();
			}
		});
		AlertDialog alert = choiceBuilder.create();
		alert.show();
	}

	/**
	 * True only for LARGE and XLARGE screen size classes. muestraAlertDialogImagen uses it to
	 * allow or hide the image mode.
	 */
	private boolean tienePantallaGrande() {

		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return true;
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads the font asset each call and applies it to the title text.
	 */
	private void typeface_change() {
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/DroidSans.otf");
		txtTituloGlop.setTypeface(myTypeface);
	}

    ///////////////LISTENERS//////////////
    public void listeners(){

        // Hidden gesture: a long press on the last row marks longClickDetected, and the timer
        // started on touch-down calls pideContraseña if the flag is still set after
        // LONG_CLICK_DURATION. Because the flag is cleared on ACTION_UP, the finger must stay down
        // for the full 5 seconds.
        listaOpciones.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Solo el long click sobre el último elemento de la lista marca longClickDetected
                // y consume el evento; el temporizador del onTouch decide si se pide la contraseña
                final int lastPosition = parent.getCount() - 1;

                // The last index depends on the adapter currently shown, so the gesture works in
                // submenus as well as the top menu.
                if(position == lastPosition) {
                    longClickDetected = true;
                    return true;
                }
                return false;
            }
        });

        listaOpciones.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Every touch-down starts a new timer, including ordinary taps. Releasing
                    // cancels it before it fires.
                    case MotionEvent.ACTION_DOWN:
                        // Iniciar el timer cuando se presiona la pantalla
                        handler = new Handler();
                        // The runnable checks the flag at fire time, so a press that started
                        // elsewhere but became a long press on the last row still qualifies.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Si se mantiene pulsado el último elemento durante 5 segundos, se pide la contraseña
                                if (longClickDetected) {
                                    pideContraseña();
                                }
                            }
                        }, LONG_CLICK_DURATION); // 5 segundos
                        break;
                    case MotionEvent.ACTION_UP:
                        // Cancelar el timer cuando se suelta la pantalla
                        if (handler != null) {
                            // removeCallbacksAndMessages(null) drops every pending runnable on
                            // this handler, not just the last one.
                            handler.removeCallbacksAndMessages(null);
                        }
                        longClickDetected = false;
                        break;
                }
                // Devolver siempre false para permitir que el evento touch se resuelva automáticamente
                return false;
            }
        });

        //Al hacer click sobre el item...
        listaOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Position meaning depends on configActual. In the top menu, 0 to 3 open the general,
            // hall, ticket and line submenus, and 4 and 5 open dialogs. In a submenu the same
            // position opens that submenu's option. Positions with no branch for the current menu
            // do nothing.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Each case checks configActual. The same position opens a different dialog in
                // each menu, for example position 1 is the cache dialog in "general" and tips in
                // "ticket".
                switch (pos){
                    case 0:{
                        // Opening a submenu replaces the adapter, sets configActual and changes
                        // the header. onBackPressed reverses all three.
                        if(configActual.equals("")){
                            /////AJUSTES GENERALES/////
                            datos = ctx.getResources().getStringArray(R.array.Configuracion);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, datos);
                            listaOpciones.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            configActual = "general";
                            cabecera.setText("Ajustes generales");
                        }

                        else if(configActual.equals("general")){
                            //Conexión PC
                            muestraAlertDialogConexionPC();
                        }

                        else if (configActual.equals("salon")){
                            //Diseño
                            muestraDisenyoSalones();
                        }

                        else if(configActual.equals("ticket")){
                            //Recibo cliente
                            muestreRecibeClientes();
                        }

                        else if(configActual.equals("lineas")){
                            //Mostrar líneas con cantidad negativa
                            muestraDialogNegativos();
                        }
                    }
                    break;

                    case 1:{
                        if(configActual.equals("")){
                            /////AJUSTES SALÓN/////
                            if(prefs.getInt("modo_comercio",0) == 1) {
                                datos = ctx.getResources().getStringArray(R.array.AjustesSalonNotas);
                            }else{
                                datos = ctx.getResources().getStringArray(R.array.AjustesSalon);
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, datos);
                            listaOpciones.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            configActual = "salon";
                            cabecera.setText("Ajustes sal\u00f3n");
                        }

                        else if(configActual.equals("general")){
                            //Memoria cache
                            muestraAlertDialogMemoriaCache();
                        }

                        else if (configActual.equals("salon")) {
                            //Recibe diseño
                            muestraRecibeDiseno();
                        }

                        else if(configActual.equals("ticket")){
                            //Propinas
                            muestraDialogPropinas();
                        }

                        else if(configActual.equals("lineas")) {
                            //Permitir disminuir
                            permitirDisminuir();
                        }
                    }
                    break;

                    case 2:{
                        if(configActual.equals("")){
                            /////AJUSTES TICKET/////
                            datos = ctx.getResources().getStringArray(R.array.AjustesTicket);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, datos);
                            listaOpciones.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            configActual = "ticket";
                            cabecera.setText("Ajustes ticket");
                        }

                        else if(configActual.equals("general")){
                            //Imagen
                            muestraAlertDialogImagen();
                        }

                        else if (configActual.equals("salon")) {

                        }

                        else if(configActual.equals("ticket")){
                            //Desbloquear mesa
                            muestraDialogoActivarDesbloqueoMesa();
                        }

                        else if(configActual.equals("lineas")){
                            //Permitir disminuir líneas desde menú
                            permitirDisminuirMenu();
                        }
                    }
                    break;

                    case 3:{
                        if(configActual.equals("")){
                            // modo_comercio 0 selects the restaurant line list and any other value
                            // the notes list. The two differ in length, which is why later
                            // positions branch on modo_comercio again.
                            if(prefs.getInt("modo_comercio",0) == 0) {
                                /////AJUSTES LINEAS/////
                                datos = ctx.getResources().getStringArray(R.array.AjustesLineas);
                            }else{
                                /////AJUSTES LINEAS NOTAS/////
                                datos = ctx.getResources().getStringArray(R.array.AjustesLineasNotas);
                            }

                            cabecera.setText("Ajustes l\u00ednea");
                            // The line submenu contains section header rows. getView styles them
                            // bold and centered by matching their exact text, and every other row
                            // is reset to normal left alignment, since recycled views carry the
                            // previous style.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, datos){
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView textView = (TextView) view.findViewById(android.R.id.text1);

                                    // Header rows are ordinary adapter items, so they count in the
                                    // click positions below and can be tapped, doing whatever that
                                    // position maps to.
                                    if(textView.getText().toString().equals("Ajustes estados l\u00edneas") || textView.getText().toString().equals("Ajustes impresi\u00f3n")) {
                                        textView.setTypeface(null, Typeface.BOLD);
                                        textView.setGravity(Gravity.CENTER);
                                    } else {
                                        textView.setTypeface(null, Typeface.NORMAL);
                                        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                    }
                                    return view;
                                }
                            };
                            listaOpciones.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // configActual is set after the adapter so the next tap is read as a
                            // line-menu position.
                            configActual = "lineas";
                        }

                        else if(configActual.equals("general")){
                            muestraConfigDispositivos();
                        }

                        else if (configActual.equals("salon")) {

                        }

                        else if(configActual.equals("ticket")){
                            //Formas pago
                            muestraDialogoConfiguracionFormasPago();
                        }

                        else if(configActual.equals("lineas")){
                            //Mostrar líneas agrupadas
                            muestraDialogCantidadesAgrupadas();
                        }
                    }
                    break;

                    case 4:{
                        // With the stock menu variant, position 4 is the stock alert dialog and
                        // position 5 the information dialog. Without it, 4 is information and
                        // there is no fifth entry.
                        if(configActual.equals("")){
                            if (prefs.getBoolean("activarConfigStock",false)) {
                                muestraConfigAvisoStock();
                            } else {
                                muestraAlertDialogInformacion();
                            }
                        }

                        else if(configActual.equals("general")){
                            //Global pay
                            muestraDialogActivarDispositivoGlobalPay();
                        }

                        else if (configActual.equals("salon")) {

                        }

                        else if(configActual.equals("ticket")){
                            //Pago parcial
                            muestraConfigPagoParcial();
                        }

                        else if(configActual.equals("lineas")){
                            //Segundos líneas latido
                            muestraAlertDialogSegundos();
                        }
                    }
                    break;

                    case 5:{
                        if(configActual.equals("")){
                            muestraAlertDialogInformacion();
                        }

                        else if(configActual.equals("general")){
                            //Agnóstica
                            muestraDialogAgnostica();
                        }

                        else if (configActual.equals("salon")) {

                        }

                        else if(configActual.equals("ticket")){
                            //Aparcar mesa cuando termina suspendido
                            muestraDialogoAparcarMesaSuspendido();
                        }

                        else if(configActual.equals("lineas")){
                            // Line menu positions are shifted between modes. For example, comments
                            // are at 5 in restaurant mode, while notes mode shows the extras
                            // dialog there.
                            if(prefs.getInt("modo_comercio",0) == 0) {
                                muestraRBComentarios();
                            }else{
                                configuraExtrasNotas();
                            }
                        }
                    }
                    break;

                    case 6:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){
                                //DOJO
                                activarDOJO();
                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                // In restaurant mode this row is the extras dialog, stock or
                                // stockless variant depending on activarConfigStock. In notes mode
                                // it is the keep-marked option, which restaurant mode shows one
                                // row later.
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    if (prefs.getBoolean("activarConfigStock",false)) {
                                        configuraExtrasNotas();
                                    }else{
                                        configuraExtrasNotasSinStock();
                                    }
                                }else{
                                    muestraDialogDejarMarcado();
                                }
                            }
                        }
                    }
                    break;

                    case 7:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){
                                // The mobile payment option requires a specific companion app.
                                // Without it, only an explanatory dialog appears and nothing is
                                // stored.
                                if (isAppInstalled()) { activarPagoMovil(); }
                                else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
                                    builder.setTitle("\u00a1Atenci\u00f3n!");
                                    builder.setMessage("La APP Smartphone TPV no se encuentra instalada en su dispositivo, para poder activar esta opci\u00f3n, porfavor instale y configura la APP Smartphone TPV");
                                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                // In notes mode this position has no handler, because the
                                // keep-marked option was one row earlier.
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    muestraDialogDejarMarcado();
                                }
                            }
                        }
                    }
                    break;

                    case 8:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){
                                //HONEI
                                activarHONEI();
                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                // Same function in both modes at different positions: restaurant
                                // mode has the kitchen group option here and notifications two
                                // rows later, while notes mode has notifications here.
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    muestraDialogoMantenerGrupoCocina();
                                }else{
                                    muestraNotis();
                                }
                            }
                        }
                    }
                    break;

                    case 9:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){
                                ocultarActualizar();
                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                // Restaurant mode does nothing at this position. Notes mode opens
                                // the line-state option, which restaurant mode shows at position
                                // 11.
                                if(prefs.getInt("modo_comercio",0) == 0) {

                                }else{
                                    muestraRBEstados();
                                }
                            }
                        }
                    }
                    break;

                    case 10:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    muestraNotis();
                                }
                            }
                        }
                    }
                    break;

                    case 11:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                // Continuing the shift: restaurant mode line states at 11, print
                                // options at 13 and 14, articles-per-ticket at 15 and description
                                // at 16. Notes mode has them two rows earlier.
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    muestraRBEstados();
                                }else{
                                    noImpresion();
                                }
                            }
                        }
                    }
                    break;

                    case 12:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {

                                }else{
                                    impresionNoImpresion();
                                }
                            }
                        }
                    }
                    break;

                    case 13:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    noImpresion();
                                }else{
                                    artPorLinea();
                                }
                            }
                        }
                    }
                    break;

                    case 14:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    impresionNoImpresion();
                                }else{
                                    mostrarDescripcion();
                                }
                            }
                        }
                    }
                    break;

                    case 15:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                artPorLinea();
                            }
                        }
                    }
                    break;

                    case 16:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                mostrarDescripcion();
                            }
                        }
                    }
                    break;

                }
            }
        });
    }

    /**
     * Scans every installed package and compares names case-insensitively with one fixed package
     * id. Returns false when no match is found or the list is empty.
     */
    private boolean isAppInstalled() {
        PackageManager packageManager = ctx.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo.packageName.equalsIgnoreCase("com.oblarix.app")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two-checkbox dialog for the booleans dojo_activo and impresion_dojo_activo. Confirming
     * writes both and relaunches. Dialog text is "confirm change" only when something is being
     * turned on.
     */
    private void activarDOJO(){

        final CharSequence[] items = {"Activar dispositivo DOJO","Activar impresión en el dispositivo"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle("Activar dispositivo DOJO");

        prefs.edit();

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);

        Boolean dojoactivo = prefs.getBoolean("dojo_activo", false);
        Boolean impresionDojoActivo = prefs.getBoolean("impresion_dojo_activo", false);

        // Index 0 is the device flag and index 1 printing on the device. The listener writes into
        // this array by index.
        final boolean[] checkedItems = {dojoactivo, impresionDojoActivo};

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

                // Trace: device newly on gives confirm text. Device was on and printing newly on
                // gives confirm text. Device on with printing already on or now off gives cancel
                // text. Device off gives cancel text. Accepting writes both flags in every case.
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
                        // Each flag gets its own commit before the relaunch reads them back.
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

                dialogInterface.cancel();

            }
        });

        // Display the alert dialog on screen
        builder.create().show();

    }

    /**
     * Two-checkbox dialog for pago_movil_activo and division_oblarix_activo. After the flags are
     * confirmed, if the device is on and any of MID, TID or AC is empty, a registration form asks
     * for all three. Saving the form registers the terminal through SoftposAppLoader, and
     * cancelling it turns both flags off.
     */
    private void activarPagoMovil(){

        final CharSequence[] items = {"Activar dispositivo Pago Móvil","Activar pagos divididos"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle("Activar dispositivo Pago Móvil");

        prefs.edit();

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);


        Boolean pagomovilactivo = prefs.getBoolean("pago_movil_activo", false);
        Boolean divisionOblarixActivo = prefs.getBoolean("division_oblarix_activo", false);

        // Index 0 is the payment device flag and index 1 split payments. The confirm handler saves
        // them under those two keys.
        final boolean[] checkedItems = {pagomovilactivo, divisionOblarixActivo};

        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            // indexSelected contains the index of item (of which checkbox checked)
            @Override
            public void onClick(DialogInterface dialog, int indexSelected,
                                boolean isChecked) {

                checkedItems[indexSelected] = isChecked;

            }

        });

        String mid = prefs.getString("MID", "");
        String tid = prefs.getString("TID", "");
        String ac = prefs.getString("AC", "");

        // The "Editar Registro" button is offered when at least one of MID, TID or AC is stored,
        // so existing registration data can be changed without toggling the device.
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

                                // Only when all three fields are non-empty after trim. Otherwise a
                                // toast appears and the builder's button closes the form without
                                // saving.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("TID", tid); // Guardar ID Terminal
                                editor.putString("MID", mid); // Guardar ID Comercio
                                editor.putString("AC", ac);   // Guardar Código de Activación
                                editor.apply(); // Aplicar cambios de forma asíncrona

                                Toast.makeText(ConfiguracionActivity.this, "Datos guardados", Toast.LENGTH_SHORT).show();
                                // Reading back from prefs right after apply() sees the new values,
                                // because apply updates the in-memory map immediately and only
                                // defers the disk write.
                                PaymentDataRequest registerData = new PaymentDataRequest();
                                registerData.setTerminalId(prefs.getString("TID",""));
                                registerData.setActivationCode(prefs.getString("AC",""));
                                registerData.setMerchantId(prefs.getString("MID",""));

                                // Uses the application context so the loader does not hold on to
                                // this activity.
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

                lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
                txtPicker.setVisibility(View.GONE);
                btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // The flags are committed before the form is considered, so they are
                        // stored even if the form is later cancelled. The form's cancel then sets
                        // both back to false.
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
                                // Cancelling registration undoes both flags, so the device is
                                // never left on without credentials from this path.
                                prefs.edit().putBoolean("pago_movil_activo", false).commit();
                                prefs.edit().putBoolean("division_oblarix_activo", false).commit();
                            }
                        });
                        // The form appears only when the device flag is on and at least one
                        // credential is missing. If all three exist, nothing more is shown and the
                        // screen is not relaunched.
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
     * Single-checkbox dialog for agnostica_activo. Confirming an active state opens
     * muestraDialogConfiguracionAgnostica for the payment options. Confirming off only saves.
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

                // Already on and still ticked: the picker is dismissed and nothing is saved or
                // reopened. Unticked: cancel text, and accepting writes false.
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
                        // No relaunch here. The configuration dialog relaunches when its own
                        // confirmation is accepted.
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
     * Reuses the card-device form with the port field hidden. It shows the device name and the
     * split-payment and printing checkboxes, and saves those two options after a confirmation.
     * Cancelling turns agnostica_activo off and closes the form.
     */
    private void muestraDialogConfiguracionAgnostica(){
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same layout as muestraDialogConfiguracionGlobalPay, so the ids edPuerto, cbDividido and
        // cbImpresion resolve here too.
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
        cbImpresion.setChecked(prefs.getBoolean("impresion_dispositivo", true));

        String fabricanteAndroid = android.os.Build.MANUFACTURER + " " + Build.MODEL;
        // On devices whose manufacturer-plus-model string contains the tested model substring,
        // printing on the device is forced off immediately and its checkbox is hidden, so the
        // later save writes false.
        if (fabricanteAndroid.contains("CM5-X")){
            prefs.edit().putBoolean("impresion_dispositivo", false).apply();
            cbImpresion.setVisibility(View.GONE);
        }
        nombreDispositivo.setText(nombredispositivo); // Mostrar nombre del dispositivo
        // This integration takes no port, so the field is hidden and never read.
        puerto.setVisibility(View.GONE); // Ocultar cuadro de texto para el puerto del servicio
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

                // Saves the two checkbox states with apply and relaunches. agnostica_activo itself
                // was already written by the calling dialog.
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

                // Cancel writes agnostica_activo false and closes both the confirmation and the
                // form, leaving the checkbox options as they were.
                btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Limpiamos el dato si se deniega
                        prefs.edit().putBoolean("agnostica_activo", false).apply();

                        Log.d("ConfiguracionActivity", "onClick: Guardado agnostica activo en prefs");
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

    /**
     * Single-checkbox dialog for honei_activo, using the same pattern as the other on/off dialogs:
     * already on and still ticked closes without saving, and any other case asks and, on accept,
     * writes and relaunches.
     */
    private void activarHONEI() {

        final CharSequence[] opciones = {
                "Activar dispositivo HONEI"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Activar dispositivo HONEI");
        SharedPreferences.Editor editor = prefs.edit();
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        Boolean initChecked = prefs.getBoolean("honei_activo", false);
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
                // initChecked is the value when the dialog opened, so the comparison detects an
                // actual change from off to on.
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
                dialog.cancel();

            }
        });

        builder.create().show();
    }

    /**
     * Two-row single-choice list for "descripcion_mostrar". Row 0 stores "Activar" and row 1
     * "Desactivar", each through the generic confirmation or cancellation picker.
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
        int seleccion = 0;
        // Missing key defaults to "Desactivar" and highlights row 1. Any other stored value leaves
        // row 0 highlighted.
        if (initChecked.equals("Activar"))
            seleccion = 0;
        if (initChecked.equals("Desactivar"))
            seleccion = 1;

        builder.setSingleChoiceItems(opciones, seleccion, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indiceSeleccion) {
                switch (indiceSeleccion) {
                    case 0:
                        muestraDialogoConfirmacion("descripcion_mostrar", "Activar");
                        break;
                    case 1:
                        muestraDialogoCancelacion("descripcion_mostrar", "Desactivar");
                        break;
                }
                editor.commit();
                dialog.cancel();

            }
        });

        builder.create().show();
    }

    // Asks for the password that allows toggling real-time stock management
    private void pideContraseña() {
        // Reuses the table-number picker layout. The input is widened to the full width, masked as
        // a password, and the plus and minus buttons are hidden, since only text entry is needed.
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        final AlertDialog alertD = builder.create();
        // The soft keyboard is requested as the dialog opens so typing can start immediately.
        alertD.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertD.getWindow().setGravity(Gravity.CENTER);
        alertD.show();
        TextView lblPicker = (TextView) view.findViewById(R.id.lblPicker);
        final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);

        txtPicker.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // TYPE_TEXT_VARIATION_PASSWORD masks the characters as they are typed.
        txtPicker.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        Button btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
        Button btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
        lblPicker.setText("Introduzca la contraseña");
        ImageButton btMas = (ImageButton) view.findViewById(R.id.btMas);
        ImageButton btMenos = (ImageButton) view.findViewById(R.id.btMenos);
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
                // The typed text must equal a fixed string exactly, case-sensitively. Any other
                // input only shows a toast, and the dialog stays open for another try.
                if (txtPicker.getText().toString().equals("cafeconleche")) {
                    AlertDialog.Builder aviso = new AlertDialog.Builder(ConfiguracionActivity.this);
                    aviso.setTitle("¡Atención!");
                    aviso.setMessage("La gestión de stock en tiempo real puede consumir una cantidad considerable de recursos en sus dispositivos (TPV y dispositivo móvil Android)." +
                            "\nSi no está seguro de si sus dispositivos pueden soportar la gestión de stock en tiempo real, no active esta opción." +
                            " Puede incurrir en cierres de la aplicación de forma inesperada.");
                    aviso.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Accepting the warning flips activarConfigStock. The relaunch then
                            // shows the other top menu variant, with or without the stock alert
                            // row.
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
     * Single-checkbox dialog for ocultar_actualizar, following the same change-detection pattern
     * as the other on/off dialogs and relaunching after a confirmed write.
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
     * Single-checkbox dialog for permitirbajarmanu. Confirming on shows a data-consistency notice,
     * and its button relaunches. Confirming off relaunches directly.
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

                        // Both paths end in a relaunch: the notice from createAlertDialog calls
                        // lanzaIntentConfiguracionActivity when closed.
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
     * Single-checkbox dialog for permitirDisminuirAparcada, stored as a boolean and defaulting to
     * true when unset.
     */
    private void permitirDisminuir() {

        final CharSequence[] opciones = {"Permitir disminuir cantidad de una linea una vez aparcada."};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permitir disminuir cantidad de una linea una vez aparcada.");
        SharedPreferences.Editor editor = prefs.edit();
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        // Default true means an unset key shows ticked, and pressing accept with no change closes
        // without saving.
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
     * Numeric editor for "segundo_color_click", which is stored in milliseconds and shown in whole
     * seconds. Plus and minus adjust the number, and accept stores seconds times 1000 when the
     * result is not negative.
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
        txtPicker.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Integer division drops fractions: a stored 2500 shows as "2", and saving "2" stores
        // 2000. Unset shows "0".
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
                // If the field has no digits, plus starts at 1. Otherwise the whole text is parsed
                // and incremented, for example "4" becomes "5".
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
                    // Minus is not bounded here: "0" becomes "-1". Accept then rejects it, because
                    // -1 × 1000 = -1000 is negative.
                    txtPicker.setText("" + (valor - 1));
                } else {
                    txtPicker.setText("0");
                }
            }
        });
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtPicker.getText().toString().trim().isEmpty()) {
                    // An empty or blank field shows the same toast as a negative value and keeps
                    // the dialog open.
                    int segundos = Integer.valueOf(txtPicker.getText().toString()) * 1000;
                    // Zero passes this check, so 0 ms is a storable value.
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
     * One-button notice with a title and message. Pressing accept closes it and relaunches the
     * screen, which is how permitirDisminuirMenu finishes after enabling.
     */
    public void createAlertDialog(Context context, String titulo, String mensaje) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A bare View has no id, so findViewById on it returns null and the layout is inflated
        // with no parent.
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
                dialog.dismiss();
                // Relaunch happens only when the notice is closed with the button. Closing it by
                // other means leaves the screen as it is.
                lanzaIntentConfiguracionActivity();
            }
        });
        dialog.show();
    }

	/**
	 * Tip option for propinasActivas. It is available only when JSONbusiness reports that tips
	 * exist on the till; otherwise a toast explains they must be enabled there first. Uses the
	 * same on/off confirmation pattern as the other checkbox dialogs.
	 */
	private void muestraDialogPropinas() {
		 
		// The check reads business data through this context each time the option is opened.
		if (JSONbusiness.readHayPropina(this)) {
			CharSequence[] items = {"Activar propinas"};
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle("Activar propinas");
			 
			 prefs.edit();
			 prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
			 Boolean valorInicial = prefs.getBoolean("propinasActivas", false);
			 final boolean[] checked = {valorInicial};
			 builder.setMultiChoiceItems(items, checked, 
			            new DialogInterface.OnMultiChoiceClickListener() {
			        public void onClick(DialogInterface dialog, int indexSelected, 
			                boolean isChecked) {
			            checked[indexSelected] = isChecked;
			        }
			 });
			 builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int indexSelected) {
			        	
			    		LayoutInflater inflater = (LayoutInflater)ConfiguracionActivity.this.ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			        	View picker;
			        	if (prefs.getBoolean("modo_color", true))
			        		picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
			        	else
			        		picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
			        	
			            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
			            builder.setView(picker);
			            final AlertDialog alertDialog = builder.create();
			            alertDialog.show();
			            
			            TextView labelPicker = (TextView) picker.findViewById(R.id.lblPicker);
			            final EditText text = (EditText) picker.findViewById(R.id.txtPicker);
			            Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
			            Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);
			            
		            	// Ticked and already on: the picker is closed and nothing is saved. Ticked
		            	// and newly on: confirm text. Unticked: cancel text, and accepting writes
		            	// false.
		            	if (checked[0])
		            		if (!valorInicial)
		            			labelPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
		            		else
		            			alertDialog.dismiss();
		            	else
		            		labelPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));

			            text.setVisibility(View.GONE);
			            btnAceptar.setOnClickListener(new View.OnClickListener() {
			            	
			            	@Override
			                public void onClick(View picker) {
			    				alertDialog.dismiss();
			    				prefs.edit().putBoolean("propinasActivas", checked[0]).commit();
			    				Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checked[0]);
			    				lanzaIntentConfiguracionActivity();							
			            	}
			            });
			            
			            btnCancelar.setOnClickListener(new View.OnClickListener() {
			            	
			            	@Override
			            	public void onClick(View picker) { 
								alertDialog.dismiss();
			            	}
			            });

				 dialog.cancel();
			        }
			 });
			 
			 final AlertDialog menu = builder.create();
			 menu.show();

		} else {
			Toast.makeText(ctx, "Debe activar las propinas desde el TPV",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * On/off dialog for numerosNegativos (show lines with negative quantity). Unset reads true, so
	 * it starts ticked. The usual change-detection picker decides whether to save and relaunch.
	 */
	private void muestraDialogNegativos() {
		
		CharSequence[] items = {getResources().getString(R.string.numerosNegativos)};
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.numerosNegativos);
		
		 prefs.edit();
		 prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		 // Because the default is true, unticking is the only change that leads to a write from a
		 // fresh install.
		 Boolean valorInicial = prefs.getBoolean("numerosNegativos", true);
		 final boolean[] checked = {valorInicial};
		 builder.setMultiChoiceItems(items, checked, 
		            new DialogInterface.OnMultiChoiceClickListener() {
		        public void onClick(DialogInterface dialog, int indexSelected, 
		                boolean isChecked) {
		            checked[indexSelected] = isChecked;
		        }
		 });
		 builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int indexSelected) {
		        	
		    		LayoutInflater inflater = (LayoutInflater)ConfiguracionActivity.this.ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		        	
		        	View picker;
		        	if (prefs.getBoolean("modo_color", true))
		        		picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
		        	else
		        		picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
		        	
		            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
		            builder.setView(picker);
		            final AlertDialog alertDialog = builder.create();
		            alertDialog.show();
		            
		            TextView labelPicker = (TextView) picker.findViewById(R.id.lblPicker);
		            final EditText text = (EditText) picker.findViewById(R.id.txtPicker);
		            Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
		            Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);
		            
	            	if (checked[0])
	            		if (!valorInicial)
	            			labelPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
	            		else
	            			alertDialog.dismiss();
	            	else
	            		labelPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));

		            text.setVisibility(View.GONE);
		            btnAceptar.setOnClickListener(new View.OnClickListener() {
		            	
		            	@Override
		                public void onClick(View picker) {
		    				alertDialog.dismiss();
		    				prefs.edit().putBoolean("numerosNegativos", checked[0]).commit();
		    				Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checked[0]);
		    				lanzaIntentConfiguracionActivity();							
		            	}
		            });
		            
		            btnCancelar.setOnClickListener(new View.OnClickListener() {
		            	
		            	@Override
		            	public void onClick(View picker) { 
							alertDialog.dismiss();
		            	}
		            });

			 dialog.cancel();
		        }
		 });
		 
		 final AlertDialog menu = builder.create();
		 menu.show();
		
	}
	
	/**
	 * On/off dialog for cantidadesAgrupadas (show grouped quantities). Default true, with the same
	 * change-detection pattern and relaunch after a confirmed write.
	 */
	private void muestraDialogCantidadesAgrupadas() {
		CharSequence[] items = {getResources().getString(R.string.cantAgrupadas)};
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.cantAgrupadas);
		
		 prefs.edit();
		 prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		 // valorInicial is the value at open time, compared with the ticked state to pick confirm,
		 // cancel, or immediate dismissal.
		 Boolean valorInicial = prefs.getBoolean("cantidadesAgrupadas", true);
		 final boolean[] checked = {valorInicial};
		 builder.setMultiChoiceItems(items, checked, 
		            new DialogInterface.OnMultiChoiceClickListener() {
		        public void onClick(DialogInterface dialog, int indexSelected, 
		                boolean isChecked) {
		            checked[indexSelected] = isChecked;
		        }
		 });
		 builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int indexSelected) {
		        	
		    		LayoutInflater inflater = (LayoutInflater)ConfiguracionActivity.this.ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		        	
		        	View picker;
		        	if (prefs.getBoolean("modo_color", true))
		        		picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
		        	else
		        		picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) ConfiguracionActivity.this.findViewById(R.id.picker_comentario_nuevo));
		        	
		            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
		            builder.setView(picker);
		            final AlertDialog alertDialog = builder.create();
		            alertDialog.show();
		            
		            TextView labelPicker = (TextView) picker.findViewById(R.id.lblPicker);
		            final EditText text = (EditText) picker.findViewById(R.id.txtPicker);
		            Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
		            Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);
		            
	            	if (checked[0])
	            		if (!valorInicial)
	            			labelPicker.setText(getResources().getString(R.string.aviso_confirmar_cambio));
	            		else
	            			alertDialog.dismiss();
	            	else
	            		labelPicker.setText(getResources().getString(R.string.aviso_cancelar_cambio));

		            text.setVisibility(View.GONE);
		            btnAceptar.setOnClickListener(new View.OnClickListener() {
		            	
		            	@Override
		                public void onClick(View picker) {
		    				alertDialog.dismiss();
		    				prefs.edit().putBoolean("cantidadesAgrupadas", checked[0]).commit();
		    				Log.d("ConfiguracionActivity", "onClick: guardado en sharedprefs: "+checked[0]);
		    				lanzaIntentConfiguracionActivity();							
		            	}
		            });
		            
		            btnCancelar.setOnClickListener(new View.OnClickListener() {
		            	
		            	@Override
		            	public void onClick(View picker) { 
							alertDialog.dismiss();
		            	}
		            });

			 dialog.cancel();
		        }
		 });
		 
		 final AlertDialog menu = builder.create();
		 menu.show();
	}
	
	/**
	 * Single-checkbox dialog for pago_parcial. The picker always shows the "save change" text.
	 * Accepting writes the flag and, when turning it on, shows a limitation notice. The screen is
	 * not relaunched.
	 */
	private void muestraConfigPagoParcial() {
		// Read before prefs is reassigned to the same file, so it reflects the stored value.
		boolean activa = prefs.getBoolean("pago_parcial", false);
		CharSequence[] items = {"Activar pago parcial"};
		final boolean[] activas = {activa};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Activacón pago parcial de los documentos");
		
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		
		builder.setMultiChoiceItems(items, activas, new DialogInterface.OnMultiChoiceClickListener() {
			
			public void onClick(DialogInterface dialog, int boton_seleccionado, boolean checked) {
				activas[boton_seleccionado]=checked;
			}
		});
		
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int boton_seleccionado) {
				
				LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				
				View picker;
				if(prefs.getBoolean("modo_color", true))
					picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				else
					picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setView(picker);
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
				TextView lblPicker = (TextView) picker.findViewById(R.id.lblPicker);
				final EditText txtPicker = (EditText)picker.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);				
				
				lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
				txtPicker.setVisibility(View.GONE);
				
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						alertDialog.dismiss();
						prefs.edit().putBoolean("pago_parcial", activas[0]).commit();
						
						// The notice is shown only for an on state, including when it was already
						// on.
						if (activas[0])
							mensajeAdvertencia();
					}
				});
				
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

				dialog.cancel();
			}
		});
		
		final AlertDialog menu = builder.create();
		menu.show();
	}
	/**
	 * One-button notice: the cancel button is hidden and the text field removed, so accepting is
	 * the only way out other than back.
	 */
	private void mensajeAdvertencia(){
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View picker;
		if(prefs.getBoolean("modo_color", true))
			picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		else
			picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(picker);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
		TextView lblPicker = (TextView) picker.findViewById(R.id.lblPicker);
		final EditText txtPicker = (EditText)picker.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);	
		
		btnCancelar.setVisibility(View.GONE);
		lblPicker.setText("Tenga en cuenta que los pagos parciales no se ejecutan lanzando el cobro desde la pantalla de salones.");
		txtPicker.setVisibility(View.GONE);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Four-checkbox dialog for stock alerts: stock_min, sin_stock, venta_sin_stock and
	 * aviso_sonoro. Confirming writes all four and turns mostrar_stock on if either alert is on,
	 * because the extras dialog shows stock only when mostrar_stock is set.
	 */
	private void muestraConfigAvisoStock() {
		CharSequence[] items = {"Aviso de stock mínimo", "Aviso de artículo sin stock",
				"Permitir venta de artículo sin stock", "Activar aviso sonoro al mostrar advertencias de stocks"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Avisos de stock");
		
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		
		Boolean valorInicial = prefs.getBoolean("stock_min", false);
		Boolean valorInicial2 = prefs.getBoolean("sin_stock", false);
		// Selling without stock defaults to allowed (true), and the other three default to off.
		Boolean valorInicial3 = prefs.getBoolean("venta_sin_stock", true);
		Boolean valorInicial4 = prefs.getBoolean("aviso_sonoro", false);
		final boolean[] checked = {valorInicial,valorInicial2, valorInicial3, valorInicial4};
		builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
			
			public void onClick(DialogInterface dialog, int boton_seleccionado, boolean isChecked) {
				checked[boton_seleccionado] = isChecked;
			}
		});
		
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int boton_seleccionado) {
				LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				View picker;
				if(prefs.getBoolean("modo_color", true))
					picker=inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				else
					picker=inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setView(picker);
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
				TextView lblPicker = (TextView) picker.findViewById(R.id.lblPicker);
				final EditText txtPicker = (EditText)picker.findViewById(R.id.txtPicker);
				Button btnAceptar = (Button) picker.findViewById(R.id.btnPickerAceptar);
				Button btnCancelar = (Button) picker.findViewById(R.id.btnPickerCancelar);				
				
				lblPicker.setText(getResources().getString(R.string.aviso_guardar_cambio));
				txtPicker.setVisibility(View.GONE);
				
				btnAceptar.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						alertDialog.dismiss();
						// Each flag gets its own commit. Turning an alert off here does not turn
						// mostrar_stock off.
						prefs.edit().putBoolean("stock_min", checked[0]).commit();
						prefs.edit().putBoolean("sin_stock", checked[1]).commit();
						prefs.edit().putBoolean("venta_sin_stock", checked[2]).commit();
						prefs.edit().putBoolean("aviso_sonoro", checked[3]).commit();			
						
						//ponemos a cierto mostrar advertencias del nuevo pedido si el aviso de stocks esta activo
						if (checked[0] || checked[1]) {
							prefs.edit().putBoolean("mostrar_stock", true).commit();
						}					
					}
				});
				
				btnCancelar.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				
				dialog.cancel();
			}
		});
		
		final AlertDialog menu = builder.create();
		menu.show();
	}


    /**
     * Extras dialog for notes when stock is disabled: allergens, long description, featured images
     * and related articles. Confirming writes four booleans. If allergens are on, a background
     * task downloads the allergen data and writes its images.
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
        // The array has a fifth entry for which there is no label. Indexes 0 to 3 match the four
        // labels and are the only ones saved.
        boolean[] checked = new boolean[]{mostrarAlergenos, mostrarDescripcion, mostrarImagen, mostrarRelacionados, false};

         ad.setMultiChoiceItems(sequences, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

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
                        prefs.edit().putBoolean("mostrar_alergenos", checked[0]).commit();
                        prefs.edit().putBoolean("mostrar_descripcion", checked[1]).commit();
                        prefs.edit().putBoolean("mostrar_imagen", checked[2]).commit();
                        prefs.edit().putBoolean("mostrar_relacionados", checked[3]).commit();


                        // Runs on the thread pool, off the UI thread. It is started after the
                        // preferences are committed, and its result is not reported back to the
                        // screen.
                        if(checked[0]) new AsyncTask<Object, Object, Object>() { protected Object doInBackground(Object... params) {

                            // The request is answered through the shared service socket. A null or
                            // empty reply means nothing is changed on disk.
                            String xmlAlergenos = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=34]");

                            //Si tenemos el xml de alergenos bien cargado

                            if( xmlAlergenos!=null && !xmlAlergenos.equals("")){

                                //Eliminamos el archivo de la SDcard por si ya existía
                                File file = new File(JSONalergenos.SDalergenosJSON);
                                // The old file is deleted before the copy so that stale content
                                // never remains if the new copy is written.
                                if(file.exists()) file.delete();

                                //Lo copiamos a la SDcard
                                if(SplashActivity.compruebaYcopia(xmlAlergenos, JSONalergenos.SDalergenosJSON)) {
                                    Log.d("ConfiguracionActivity", "doInBackground: Terminado de guardar xml clientes automático");
                                }

                                // Images are written only after the allergen file has been saved,
                                // because guardarImagenes reads that file.
                                guardarImagenes();
                            }
                            return null;
                        }}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        Log.i("ConfiguracionActivity", "onClick: guardado en sharedprefs: " +checked[0] + " " + checked[1] + " "  + checked[2]);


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
     * Extras dialog for notes when stock is enabled. It adds "Mostrar stock" at index 1, which
     * cannot be unticked while stock_min or sin_stock is on. Confirming writes five booleans and
     * starts background downloads for allergens and stock as needed.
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
        // Index order here is the save order below: alergenos, stock, descripcion, imagen,
        // relacionados.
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
                        prefs.edit().putBoolean("mostrar_alergenos", checked[0]).commit();
                        prefs.edit().putBoolean("mostrar_stock", checked[1]).commit();
                        prefs.edit().putBoolean("mostrar_descripcion", checked[2]).commit();
                        prefs.edit().putBoolean("mostrar_imagen", checked[3]).commit();
                        prefs.edit().putBoolean("mostrar_relacionados", checked[4]).commit();

                        // The allergen and stock downloads are independent tasks on the thread
                        // pool, so they may run at the same time.
                        if(checked[0]) new AsyncTask<Object, Object, Object>() { protected Object doInBackground(Object... params) {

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
                            return null;
                        }}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        // Stock data is requested only when the stock extra is ticked. Like the
                        // allergen download, an empty reply leaves the existing file in place.
                        if(checked[1]) new AsyncTask<Object, Object, Object>() { protected Object doInBackground(Object... params) {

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

                            return null;
                        }}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        Log.i("ConfiguracionActivity", "onClick: guardado en sharedprefs: " +checked[0] + " " + checked[1] + " "  + checked[2]);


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
     * Writes each allergen's base64 image to imgAlergenos/<id>.png under the app's SD path.
     * Entries with an empty source are skipped, and a failure on one entry is printed and the loop
     * continues.
     */
    private void guardarImagenes() {

        // The folder is created if missing. mkdirs also creates any missing parent folders.
        File file = new File(UtilsGlop.SDcardPathTalneVo + "imgAlergenos");

        if (!file.exists())
            file.mkdirs();

        //Leemos los datos allí contenidos de forma que obtengo un vector de objetos con todos los alergenos
        ArrayList<Alergeno> alergenos = JSONalergenos.readAlergenos();

        //Recorremos el vector y guardamos las imagenes en la SDCard
        for (int i = 0; i < alergenos.size(); i++) {
            // getSrc() holds base64 text. An empty string means the entry has no image.
            if (!alergenos.get(i).getSrc().isEmpty()) {

                try {
                    // Base64.DEFAULT accepts line breaks in the input. Bytes are written
                    // unchanged, so the file is a PNG only if the source was one.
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
     * PC connection dialog. It shows the stored IP and read port, this device's IP and MAC, and
     * lets the user edit them through separate pickers. Accept writes the configuration XML,
     * disconnects, finishes this activity and restarts from SplashActivity with cargarBD set.
     */
    public void muestraAlertDialogConexionPC() {

        //Si el nivel del wifi es menor o igual que uno mostramos un aviso al usuario y no seguimos
        if(UtilsNetwork.nivelDelWifiActual() <= nivelWIFI && !UtilsApp.isVersionDemo()){

            // The dialog is not opened at all when the signal level is at or below nivelWIFI,
            // except in the demo build.
            Toast toast = Toast.makeText(ctx,"Necesitas estar conectado a una red WIFI para poder conectar con Glop", Toast.LENGTH_SHORT);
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

                    // The port field and its label stay hidden unless the box is ticked. The value
                    // is still saved on accept either way.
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
            // The XML configuration wins when present. Otherwise the last values kept in
            // preferences are used, with the port defaulting to "17281".
            if(conf != null){
                txtConfigracion_PC_direccion_IP.setText(conf.getDireccionIPHost());
                txtPuertoLectura.setText(""+conf.getPuertoLectura());
            }else{
                txtConfigracion_PC_direccion_IP.setText(prefs.getString("ipAux", ""));
                txtPuertoLectura.setText(prefs.getString("puertoLectura", "17281"));
            }

            //Ponemos la MAC y la IP de este dispositivo en su label correspondiente
            lblDireccionIP.setText(UtilsNetwork.getIpAddress_Local(ctx));
            // Shown so the user can register this device's addresses on the PC side.
            lblDireccionMac.setText(UtilsApp.getMacAddress(ctx));


            // Touching the IP field opens a warning picker with a phone-style keypad instead of
            // editing in place. Returning false lets the field still receive the touch.
            txtConfigracion_PC_direccion_IP.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.picker_campo_prohibido, (ViewGroup) findViewById(R.id.picker_campo_prohibido));
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setView(layout);

                        // setCancelable(false) means only its two buttons close this picker.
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
                        txtPicker.setText(prefs.getString("ipAux", ""));
                        txtPicker.setSelection(txtPicker.getText().length());


                        btnAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Copies the picker text into the IP field. Nothing is saved until
                                // the main dialog's accept.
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
                    return false;
                }
            });


            // Same guarded-edit picker for the port, prefilled from the last saved port.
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
                        txtPicker.setText(prefs.getString("puertoLectura", "17281"));
                        txtPicker.setSelection(txtPicker.getText().length());


                        btnAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                int puerto;

                                try {
                                    // Non-numeric text shows an error and puts "0" in the port
                                    // field. Numeric text is copied as parsed, so "0123" becomes
                                    // "123".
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

            // Restore copies the values stored under conf_direccionIP_host and conf_puerto_lectura
            // into the fields. They are not saved until accept.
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
                                  txtConfigracion_PC_direccion_IP.setText(prefs.getString("conf_direccionIP_host", ""));
                                  txtPuertoLectura.setText(prefs.getString("conf_puerto_lectura", ""));
                                alertDialog.dismiss();
                            }
                        });
                    }
                    return false;
                }
            });
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Configuracion newConf = new Configuracion();

                    // The IP text is saved as typed. The port is stripped of every non-digit
                    // before parsing, so "17 281" becomes 17281.
                    newConf.setDireccionIPHost(txtConfigracion_PC_direccion_IP.getText().toString());

                    //Eliminamos todos los caracteres que no sean numeros y convertimos de string a int
                    newConf.setPuertoLectura(Integer.parseInt((txtPuertoLectura.getText().toString()).replaceAll("\\D+","")));


                    //Guardamos los datos
                    if (!XMLconfiguracion.writeConfiguracionXML(newConf)) {
                        // If the XML cannot be written, the dialog stays open and nothing else
                        // changes.
                        Toast.makeText(ctx, R.string.error_guardar_configuracion, Toast.LENGTH_LONG).show();
                        return;
                    }

                    //Cerramos el diálogo y desconectamos el socket de la conexión anterior, para poder crear un nuevo socket con los datos nuevos
                    alertDialogConexionPC.dismiss();
                    // The old socket is closed so the splash screen can open a new one with the
                    // saved address.
                    UtilsConsultasGlop.disconnect();

                    //Terminamos esta actividad
                    ConfiguracionActivity.this.finish();


                    // The same values are copied into preferences, where this dialog falls back to
                    // them when no XML configuration exists.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("ipAux", txtConfigracion_PC_direccion_IP.getText().toString().trim()); // value to store
                    editor.putString("puertoLectura", txtPuertoLectura.getText().toString().trim()); // value to store
                    // El arranque carga los datos maestros del PC nuevo.
                    editor.putBoolean("cargarBD", true);
                    editor.commit();

                    prefs.edit().commit();

                    //En caso de que hubiese un empleado logueado le sacamos de la sesión
                    HomeActivity.empleado=null;

                    // Restarting from the splash screen reloads data from the new PC. The
                    // logged-in employee was cleared just before, so a new login is required.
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


	
	
	/**
	 * Display settings dialog covering the list mode (data only, images, or downloaded images),
	 * light or dark theme, hospitality or retail mode, note zone options and image downloads. Most
	 * values are written when accept is pressed. The label checkbox is saved immediately when
	 * clicked.
	 */
	public void muestraAlertDialogImagen() {
		File folderArt = new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos);
		File folderFam = new File(UtilsGlop.SDcardPathTalneVoImagenesFamilias);

		File folderArtOLD = new File(UtilsGlop.SDcardPathTalneVo +"OLDimagenesArt/");
		File folderFamOLD = new File(UtilsGlop.SDcardPathTalneVo +"OLDimagenesFam/");

		LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView;
		textEntryView = factory.inflate(R.layout.configuracion_imagen, (ViewGroup) findViewById(R.id.picker_clean_memoria_cache));

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(textEntryView);

		final AlertDialog alertDialogMemoriaCache = builder.create();
        alertDialogMemoriaCache.show();
		
		final Button btnAceptar;
		btnAceptar= (Button) textEntryView.findViewById(R.id.btnPickerAceptar);
		TextView lblPicker = (TextView) textEntryView.findViewById(R.id.lblPicker);

		final RadioButton radioSinImagenes;
		final RadioButton radioConImagenes;
		final RadioButton rbClaro;
		final RadioButton rbModoOscuro;
		final RadioButton rbModoHosteleria;
		final RadioButton rbModoComercio;
		final CheckBox cbTodasNotas;
		final TextView lblTitulo;
		final View divTitulo;
		final CheckBox zonasNotas;
        final TextView txtAviso;
		// radio0 is data only (selecModo 0), radio1 the image mode (selecModo 1, large screens
		// only) and radio2 the downloaded-image mode (mostrarImagenesMovil true).
		radioSinImagenes =(RadioButton) textEntryView.findViewById(R.id.radio0);
		radioConImagenes =(RadioButton) textEntryView.findViewById(R.id.radio1);
		rbClaro= (RadioButton) textEntryView.findViewById(R.id.rbModoClaro);
		rbModoOscuro=(RadioButton) textEntryView.findViewById(R.id.rbModoOscuro);
		rbModoHosteleria=(RadioButton) textEntryView.findViewById(R.id.rbModoHosteleria);
		rbModoComercio=(RadioButton) textEntryView.findViewById(R.id.rbModoComercio);
		cbTodasNotas=(CheckBox) textEntryView.findViewById(R.id.cbTodasNotas);
		// Title and divider references are looked up but not changed in the shown code.
		lblTitulo=(TextView) textEntryView.findViewById(R.id.textView9);
		divTitulo=(View) textEntryView.findViewById(R.id.view35);
		zonasNotas=(CheckBox) textEntryView.findViewById(R.id.cbZonaNotas);
        txtAviso = (TextView) textEntryView.findViewById(R.id.txtAviso);
		txtAviso.setText("");

		prefs = this.getSharedPreferences(UtilsGlop.sharedPreferences, 0);


		final CheckBox img;
		final CheckBox imgFamilias;
		final TextView aviso = txtAviso;
		final CheckBox mostrarEtiquetas;
		final RadioButton mostrarImg;
		final Boolean mostrarEtiquetasPref;
		img =(CheckBox) textEntryView.findViewById(R.id.txtImg);
		imgFamilias =(CheckBox) textEntryView.findViewById(R.id.txtImgFamilias);
		mostrarEtiquetas=(CheckBox) textEntryView.findViewById(R.id.CheckBox01);
		mostrarImg =(RadioButton) textEntryView.findViewById(R.id.radio2);
		// Defaults to true, so labels are shown unless turned off.
		mostrarEtiquetasPref = this.prefs.getBoolean("mostrarEtiquetas", true);

        //Compruebo tamaño de pantalla para saber si puede usar modo imagenes
        if (!tienePantallaGrande()) {
            // On small screens the image-mode radio is hidden from the start.
            radioConImagenes.setVisibility(View.GONE);
        }

		if(mostrarEtiquetasPref) {
			mostrarEtiquetas.setChecked(true);
		} else {
			mostrarEtiquetas.setChecked(false);
		}
		// cbTodasNotas reflects the key zonas_notas, and cbZonaNotas reflects mostrar_notas.
		// Accept writes them back to the same keys.
		if(this.prefs.getBoolean("zonas_notas", false)) {
			cbTodasNotas.setChecked(true);
		} else {
			cbTodasNotas.setChecked(false);
		}
		if(this.prefs.getBoolean("mostrar_notas", false)) {
			zonasNotas.setChecked(true);
		} else {
			zonasNotas.setChecked(false);
		}

		if (UtilsApp.isVersionDemo()) {
			img.setVisibility(View.INVISIBLE);
			imgFamilias.setVisibility(View.INVISIBLE);
		}

		// This checkbox saves at once on every click and reports completion, independent of the
		// dialog's accept button.
		mostrarEtiquetas.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences.Editor editor;
				editor = prefs.edit();
				if(mostrarEtiquetas.isChecked()==false) {
					editor.putBoolean("mostrarEtiquetas", false);
				} else {
					editor.putBoolean("mostrarEtiquetas", true);
				}
				editor.commit();
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Proceso finalizado");
                builder.setMessage("Proceso finalizado correctamente.");
                builder.setPositiveButton("Aceptar", null);
                builder.show();
			}
		});
		// Data-only mode hides the download and label options and clears the notice.
		radioSinImagenes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setVisibility(View.INVISIBLE);
				imgFamilias.setVisibility(View.INVISIBLE);
				mostrarEtiquetas.setVisibility(View.INVISIBLE);
                aviso.setText("");
			}
		});
		mostrarImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mostrarEtiquetas.setVisibility(View.VISIBLE);
				img.setVisibility(View.VISIBLE);
				imgFamilias.setVisibility(View.VISIBLE);
			}
		});
		// Large screens reveal the label option. The demo build shows a notice instead of the
		// download boxes. Small screens revert the radio choice to data only and show a toast.
		radioConImagenes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (tienePantallaGrande()) {
                    mostrarEtiquetas.setVisibility(View.VISIBLE);
                    if (UtilsApp.isVersionDemo()) {
                        aviso.setText(getResources().getString(R.string.aviso_cargar_img_demo));
                    } else {
                        img.setVisibility(View.VISIBLE);
                        imgFamilias.setVisibility(View.VISIBLE);
                    }
                } else {
                    radioConImagenes.setChecked(false);
                    radioSinImagenes.setChecked(true);
                    prefs.edit().putInt("selecModo", 0);
                    Toast toast;
                    toast = Toast.makeText(ctx, "El modo imágenes no se puede usar en dispositivos pequeños", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.show();
                }
			}
		});

		// Article and family downloads exclude each other: ticking one disables the other and asks
		// whether to load manually. Unticking re-enables the other and clears that manual flag.
		img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				aviso.setText("");
                if (img.isChecked()) {
                    imgFamilias.setEnabled(false);
                    muestraDialogCargarManual(true, aviso);
                    Log.e("ConfiguracionaActivity ", "imgArticulos");
                } else {
                    imgFamilias.setEnabled(true);
                    aviso.setText("");
                    UtilsApp.setCargarArticulos(false);
                }
			}
		});
		imgFamilias.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (imgFamilias.isChecked()) {
                    img.setEnabled(false);
                    muestraDialogCargarManual(false, aviso);
                    Log.e("ConfiguracionaActivity ", "imgfamilias");
                }   else {
                    img.setEnabled(true);
                    aviso.setText("");
                    UtilsApp.setCargarFamilias(false);
                }
			}
		});

		// Mode restore order: the downloaded-image flag wins. Otherwise selecModo 0 selects data
		// only and 1 the image mode. Any other value leaves no mode radio checked.
		if (prefs.getBoolean("mostrarImagenesMovil", false)) {
			mostrarImg.setChecked(true);
		} else {
			if (prefs.getInt("selecModo", 0)==0) {
				radioSinImagenes.setChecked(true);
			} else if (prefs.getInt("selecModo", 0)==1) {

				radioConImagenes.setChecked(true);
				
			}
		}
		

		// modo_color true, the default, means light theme.
		if (prefs.getBoolean("modo_color", true)) {
			rbClaro.setChecked(true);
			rbModoOscuro.setChecked(false);
		} else {
			rbClaro.setChecked(false);
			rbModoOscuro.setChecked(true);
		}

		// modo_comercio 1 means retail and any other value hospitality.
		if(prefs.getInt("modo_comercio", 0)==1) {
			rbModoComercio.setChecked(true);
			rbModoHosteleria.setChecked(false);
		} else {
			rbModoComercio.setChecked(false);
			rbModoHosteleria.setChecked(true);
		}

		
		final Boolean isCheckedR1;
		final Boolean isCheckedR2;
		final Boolean mostrarImg_isChecked;
		// Snapshot of the mode when the dialog opened. Accept compares against it to decide
		// whether the hall layouts must be reordered.
		isCheckedR1 = radioSinImagenes.isChecked();
		isCheckedR2 = radioConImagenes.isChecked();
		mostrarImg_isChecked = mostrarImg.isChecked();

		if(radioSinImagenes.isChecked()) {
			img.setVisibility(View.INVISIBLE);
			imgFamilias.setVisibility(View.INVISIBLE);
			mostrarEtiquetas.setVisibility(View.INVISIBLE);
		}
		if(radioConImagenes.isChecked() && !UtilsApp.isVersionDemo()) {
			img.setVisibility(View.VISIBLE);
			imgFamilias.setVisibility(View.VISIBLE);
			mostrarEtiquetas.setVisibility(View.VISIBLE);
        }
		if(mostrarImg_isChecked) {
			img.setVisibility(View.VISIBLE);
			imgFamilias.setVisibility(View.VISIBLE);
			mostrarEtiquetas.setVisibility(View.VISIBLE);
        }
		
		
		   // Long-pressing the picker title opens ImportarRapido. Returning false lets normal
		   // long-click handling continue.
		   lblPicker.setOnLongClickListener(new View.OnLongClickListener() {
	            public boolean onLongClick(View v) {
	            	Intent mainIntent = new Intent(ctx, ImportarRapido.class);
	    			startActivity(mainIntent);
	                return false;
	            }                
	        });
		   
	        final RadioButton rbComercio;
	        final RadioButton rbHosteleria;
	        rbComercio = rbModoComercio;
	        rbHosteleria = rbModoHosteleria;
			btnAceptar.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
		  			//Comprobación si tiene WIFI para actualizar
	    			if (UtilsNetwork.nivelDelWifiActual()<=nivelWIFI && !UtilsApp.isVersionDemo()) {
	    				// Without Wi-Fi (and not demo) nothing at all is saved, including the note
	    				// and theme options.
	    				Log.e("ConfiguracionActivity.btnPickerAceptar", "onclick: NOOO TIENE WIFI");
	    				Toast toast;
		    			toast = Toast.makeText(ctx, R.string.error_WIFI_configuracion_aceptar, Toast.LENGTH_LONG);
		    			toast.setGravity(Gravity.CENTER, 0, -100);	
		    			if (prefs.getBoolean("modo_color", true)==false) {
							toast.getView().setBackgroundColor(Color.RED);
						}
		    			  toast.show();
					} else {
						Log.e("ConfiguracionActivity.btnPickerAceptar", "onclick: TIENE WIFI");

	    			SharedPreferences.Editor editor;

	    			// Both note options are written on every accept, whichever mode is chosen.
	    			if (cbTodasNotas.isChecked()) {
	    				editor = prefs.edit();
	   				 	editor.putBoolean("zonas_notas", true);
	   			        editor.commit();	
					} else {
						editor = prefs.edit();
		   				 editor.putBoolean("zonas_notas", false);
		   			     editor.commit();	
					}
	    			if (zonasNotas.isChecked()) {
	    				editor = prefs.edit();
	   				 	editor.putBoolean("mostrar_notas", true);
	   			        editor.commit();	
					} else {
						editor = prefs.edit();
		   				 editor.putBoolean("mostrar_notas", false);
		   			     editor.commit();	
					}

                    //Comprobamos el modo selecionado para grabarlo
	    			if(radioSinImagenes.isChecked()) {//Modo solo datos
	    				// Data-only mode stores selecModo 0, clears the downloaded-image flag and
	    				// closes the dialog.
	    				editor = prefs.edit();
	   				 	editor.putInt("selecModo", 0);
						editor.putBoolean("mostrarImagenesMovil", false);
	   			        editor.commit();
	   			        alertDialogMemoriaCache.dismiss();

                        //Si antes estaba el modo imagenes, se reordenan las mesas en salones
                        if (!isCheckedR1 && isCheckedR2) {
                            // The opening snapshot shows image mode was active and data-only mode
                            // was not, so the layout is reflowed into the grid by ordenarSalones.
                            ordenarSalones();
                        }
   			        	
					} else if(radioConImagenes.isChecked()) {
	    				// Image mode stores 1 only on large screens and 0 otherwise.
	    				editor = prefs.edit();
	    			    if (tienePantallaGrande())
	    				    {editor.putInt("selecModo", 1);}
	    			    else
	    				    {editor.putInt("selecModo", 0);}
                            
                        //Si cambio de modo sin imagen a modo con imagenes tengo que ordenar mesas en salones
						if (isCheckedR2!=true) {
                            // Entering image mode from another mode also reflows the hall layouts.
                            ordenarSalones();
						}

						editor.putBoolean("mostrarImagenesMovil", false);
	   			        editor.commit();
						alertDialogMemoriaCache.dismiss();

						
					} else if(mostrarImg.isChecked()) {//Modo mostrar imagenes descargadas
						// Downloaded-image mode stores selecModo 0 with mostrarImagenesMovil true,
						// and does not dismiss the dialog in this branch.
						editor = prefs.edit();
	   				 	editor.putInt("selecModo", 0);
						editor.putBoolean("mostrarImagenesMovil", true);
	   			        editor.commit();
					}
					
					// Theme and shop mode are written in one final commit. If neither mode radio
					// is checked, modo_comercio keeps its old value.
					editor = prefs.edit();
					editor.putBoolean("modo_color", rbClaro.isChecked());

					if (rbComercio.isChecked()) {
						editor.putInt("modo_comercio", 1);
					} else if (rbHosteleria.isChecked()) {
						editor.putInt("modo_comercio", 0);
					}
					
					editor.commit();
					
					// The demo build stops here with a toast. No download and no relaunch.
					if (UtilsApp.isVersionDemo()) {
						Toast toast;
				    			toast = Toast.makeText(ctx, "Version Demo", Toast.LENGTH_SHORT);
				    			toast.setGravity(Gravity.CENTER, 0, -100);
				    	        toast.show(); 
					} else {
                        // opcion 1 makes Reconectask start CopyFotos after reconnecting.
                        opcion = 1;

                    // Article images use "[GET_XML=26]" and family images "[GET_XML=27]".
                    // UtilsApp.setesFamilia tells the rest of the app which kind is arriving.
                    if (img.isChecked()) {
                        Log.e("ConfiguracionActivity.btnPickerAceptar.setOnClickListener", "Fotos articulos");
                        UtilsApp.setesFamilia(false);
                        nameFile = "[GET_XML=26]";
                        String tituloProgreso = getResources().getString(R.string.progress_bar_imagenes);
                        progDialog_CopyFilesTask =ProgressDialog.show(ctx, tituloProgreso,
                                "Este proceso puede tardar varios minutos", true,false);
                        UtilsApp.setdialog(progDialog_CopyFilesTask);

                        Log.e("ConfiguracionActivity UtilsConsultaGlop","SALGO ELSE IF");
                        // The reconnect runs first. CopyFotos is launched from its onPostExecute
                        // only if the connection succeeds.
                        Reconectask reconecTask = new Reconectask();
                        reconecTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else if (imgFamilias.isChecked()) {
                        Log.e("ConfiguracionActivity.btnPickerAceptar.setOnClickListener", "Fotos Familias");
                        UtilsApp.setesFamilia(true);
                        nameFile = "[GET_XML=27]";
                        String tituloProgreso = getResources().getString(R.string.progress_bar_familias);
                        progDialog_CopyFilesTask = ProgressDialog.show(ctx, tituloProgreso,
                                "Este proceso puede tardar varios minutos", true, false);
                        UtilsApp.setdialog(progDialog_CopyFilesTask);

                        Log.e("ConfiguracionActivity UtilsConsultaGlop","SALGO ELSE IF");
                        Reconectask reconecTask = new Reconectask();
                        reconecTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // With no download requested the screen simply relaunches to show the new
                        // settings.
                        lanzaIntentConfiguracionActivity();
                    }

					}
        	}
			}
			});
	}

    /**
     * Lays out the tables of every stored hall in a grid, starting at (25, 25) with 150-pixel
     * steps and mesasPorFila tables per row, then writes the halls back. For 3 per row: (25,25),
     * (175,25), (325,25), then (25,175).
     */
    public void ordenarSalones() {
        Salon salon;
        ArrayList<Mesa> mesasEnSalon;
        ArrayList<Salon> salones;
        salones = XMLsalones.readSalonesDisenyoXML();
        int posicionX, posicionY;
        // paso counts the table's place in the current row, starting at 1.
        int paso;
        for (int i=0; i<salones.size(); i++) {
            // Each hall restarts at the top-left corner, with paso at 1 for the first table in the
            // row.
            posicionX = 25;
            posicionY = 25;
            paso = 1;
            salon = salones.get(i);
            mesasEnSalon = salon.getMesasEnSalon();
            for (int k=0; k<mesasEnSalon.size(); k++) {
                // The table that completes a row is placed, then Y moves down 150 and X returns to
                // 25. If mesasPorFila is 0 or negative, paso never matches and all tables stay on
                // one row.
                if (salon.getMesasPorFila()==paso) {
                    mesasEnSalon.get(k).setX(posicionX);
                    mesasEnSalon.get(k).setY(posicionY);
                    // Table size is set to 140×150 only when at least one row fills. A hall with
                    // fewer tables than mesasPorFila keeps its previous size.
                    salon.setMesaAlto(150);
                    salon.setMesaAncho(140);
                    posicionY+=150;
                    paso = 1;
                    posicionX = 25;
                } else {
                    mesasEnSalon.get(k).setX(posicionX);
                    mesasEnSalon.get(k).setY(posicionY);
                    // Within a row each table is 150 pixels right of the previous one.
                    posicionX+=150;
                    paso++;
                }
            }
            salon.setMesasEnSalon(mesasEnSalon);
            salones.set(i, salon);
        }
        // The whole list is written back at once, replacing the stored design file content.
        XMLsalones.writeSalonesDisenyoXML(salones, false);
    }

    /**
     * One-button information dialog, light or dark, with a title and HTML body filled from string
     * resources.
     */
    public void muestraAlertDialogInformacion() {
		LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView;
		if (prefs.getBoolean("modo_color", true)) {
			textEntryView = factory.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico));
		} else {
			textEntryView = factory.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		
		builder.setView(textEntryView);

		final AlertDialog alertDialog = builder.create();
        alertDialog.show();
		
		TextView lblPickerTitulo = (TextView) textEntryView.findViewById(R.id.lblPickerTitulo);
		TextView lblContenido = (TextView) textEntryView.findViewById(R.id.lblContenido);
		final Button btnAceptar = (Button) textEntryView.findViewById(R.id.btnPickerAceptar);
		
		// Both resources are format strings given the same fixed version literal. The body is
		// HTML, rendered by Html.fromHtml.
		lblPickerTitulo.setText(getResources().getString(R.string.picker_version, "7.1.4"));
		lblContenido.setText(Html.fromHtml(getResources().getString(R.string.info, "7.1.4")));
		lblPickerTitulo.setGravity(Gravity.CENTER);
		
		btnAceptar.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	alertDialog.dismiss();
            }
        });
	}

    /**
     * Cache reset dialog. If the checkbox is ticked and Wi-Fi is adequate (or demo), it sets
     * cargarBD, disconnects, finishes and starts SplashActivity so the master data is reloaded.
     * Unticked, it only closes.
     */
    public void muestraAlertDialogMemoriaCache() {
        LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView;
        textEntryView = factory.inflate(R.layout.picker_clean_memoria_cache, (ViewGroup) findViewById(R.id.picker_clean_memoria_cache));

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setView(textEntryView);

        final AlertDialog alertDialogMemoriaCache = builder.create();
        alertDialogMemoriaCache.show();

        TextView lblPickerTitulo = (TextView) textEntryView.findViewById(R.id.lblPicker);
        final Button btnAceptar = (Button) textEntryView.findViewById(R.id.btnPickerAceptar);
        // The checkbox's id in this layout is txtImgFamilias. It is the reload choice here, not a
        // family-images option.
        final CheckBox chkBox = (CheckBox) textEntryView.findViewById(R.id.txtImgFamilias);


        lblPickerTitulo.setText(getResources().getString(R.string.memoria_cache_picker_title, "7.1.4"));

        btnAceptar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //Comprobación si tiene WIFI para actualizar
                if (UtilsNetwork.nivelDelWifiActual()<=nivelWIFI && !UtilsApp.isVersionDemo()) {
                    Log.e("ConfiguracionActivity.muestraAlertDialogMemoriaCache().onclick", "onclick: NOOO TIENE WIFI");
                    Toast toast;
                    toast = Toast.makeText(ctx, R.string.error_WIFI_actualizar_bd, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    if (prefs.getBoolean("modo_color", true)==false) {
                        toast.getView().setBackgroundColor(Color.RED);
                    }
                    toast.show();
                } else {

                    Log.e("ConfiguracionActivity.muestraAlertDialogMemoriaCache().onclick", "onclick: TIENE WIFI");
                    // Without the tick nothing is stored and the dialog just closes.
                    if (chkBox.isChecked()) {
                        SharedPreferences.Editor editor;
                        alertDialogMemoriaCache.dismiss();

                        //Indicamos que al aceptar se carguen bd
                        editor = prefs.edit();
                        editor.putBoolean("cargarBD", true);
                        editor.commit();

                        // Disconnect comes before finish so the splash screen can connect from
                        // scratch.
                        UtilsConsultasGlop.disconnect();

                        finish();
                        Intent mainIntent = new Intent(ctx, SplashActivity.class);
                        startActivity(mainIntent);
                    } else {
                        alertDialogMemoriaCache.dismiss();

                    }
                }
            }
        });
    }
	/**
	 * Background copy of downloaded images through XMLFotos.traspasarImg, started by
	 * muestraDialogCopiarManual while a progress dialog shows.
	 */
	private class TransformarFotos extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread. Its return value is always null.
			XMLFotos.traspasarImg();
			return null;
		}
		/**
		 * Declared with a varargs parameter, so its signature differs from AsyncTask's
		 * onPostExecute(Object).
		 */
		protected void onPostExecute(Object... result) {
			UtilsApp.getDialog().cancel();
		}		
	}
	/**
	 * Activate/deactivate list for azulito_activo. The tapped option is staged in the
	 * azulitoActivo field, and the confirm button of the follow-up picker writes it and
	 * relaunches. Cancel closes both the picker and the list.
	 */
	public void muestraDialogAzulito()
    {
		String[] datosAzulito;
		String desactivadoLargo = getResources().getString(R.string.desactivarAzulito);
    	datosAzulito = new String[] { getResources().getString(R.string.activarAzulito), desactivadoLargo };
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_configuracion_azulito);
		// Read before prefs is reassigned, and true highlights row 0.
		azulitoActivo = prefs.getBoolean("azulito_activo", false);
		// Index 0 is "activate", index 1 is "deactivate"
		int seleccionado = azulitoActivo ? 0 : 1;
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences,MODE_PRIVATE);
		builder.setSingleChoiceItems(datosAzulito, seleccionado, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	final SharedPreferences.Editor editor = prefs.edit();
		    	if (item == 0) {
		    		azulitoActivo = true;
		    		LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		    		View eulaLayout;
					if(prefs.getBoolean("modo_color", true)) {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}				
		    		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		    		adb.setView(eulaLayout);
		    		final AlertDialog alertDialog = adb.create();	
					alertDialog.show();
						final TextView texto;
		    			final EditText input;
		    			Button btnconf;
		    			Button btncancel;
		    			texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
		    			input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
		    			btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
		    			btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);     			
		    			texto.setText(getResources().getString(R.string.aviso_confirmar_cambio));;
		    			input.setVisibility(View.GONE);
		    			btnconf.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {																		
								// The editor was created when the option was tapped, and only this
								// one boolean is put into it before committing.
								editor.putBoolean("azulito_activo", azulitoActivo);
								editor.commit();
								lanzaIntentConfiguracionActivity();
							}
		    			});
		    			btncancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss(); 
								dialog.cancel();
							}
		    			});	    			
		    	}else{
					String device = Build.DEVICE;
		    		azulitoActivo = false;
		    		LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		    		View eulaLayout;
	    			if(prefs.getBoolean("modo_color", true)) {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}
		    		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		    		adb.setView(eulaLayout);
		    		final AlertDialog alertDialog = adb.create();
		    		alertDialog.show();
					final TextView texto;
	    			final EditText input;
	    			Button btnconf;		    			
	    			Button btncancel;
	    			texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
	    			input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
	    			btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
	    			btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);    			
	    			texto.setText(getResources().getString(R.string.aviso_cancelar_cambio));
	    			input.setVisibility(View.GONE);
	    			btnconf.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							editor.putBoolean("azulito_activo", azulitoActivo);
							editor.commit();
							lanzaIntentConfiguracionActivity();																	
						}
	    			});
	    			btncancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							dialog.cancel();
						}
	    			});	    			
		    	}
		    }
		});
		builder.create().show();
    }
	/**
	 * Asks whether article (esArt true) or family images should be loaded manually. Manual sets
	 * the matching UtilsApp flag and shows a notice in aviso. Automatic leaves the flags alone and
	 * shows the Wi-Fi notice. Returns false in all cases.
	 */
	boolean muestraDialogCargarManual(final boolean esArt, final TextView aviso){
    	boolean sal = false;	    			
		LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View eulaLayout;
		if(prefs.getBoolean("modo_color", true)) {
			eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		} else {
			eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		adb.setView(eulaLayout);
		final AlertDialog alertDialog = adb.create();
		alertDialog.show();
		// Made non-cancellable after show, so one of the two buttons must be pressed.
		alertDialog.setCancelable(false);
			final TextView texto;
			final EditText input;
			Button btnconf;
			Button btncancel;
			texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
			input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
			btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
			btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);    			
			texto.setText(getResources().getString(R.string.aviso_cargar_fotos_manualmente));
			input.setVisibility(View.GONE);
			btnconf.setText(R.string.cargarManual);
			btncancel.setText(R.string.cargarAuto);
			// The manual flag is what CopyFotos and muestraDialogCopiarManual check after the
			// transfer to offer copying from a file.
			btnconf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();		
					if(esArt) {
						UtilsApp.setCargarArticulos(true);
						Log.e("setCargarArticulos", "true");
						aviso.setText(R.string.aviso_cargar_archivo_articulos_antes);
					}	
					else {
						UtilsApp.setCargarFamilias(true);
						Log.e("setCargarFamilias", "true");
						aviso.setText(R.string.aviso_cargar_archivo_familias_antes);
					}
				}
			});
			// The "cargarAuto" button only updates the notice. The download then goes over the
			// network when the settings dialog is accepted.
			btncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					Log.e("setCargarWIFI", "true");
					aviso.setText(R.string.aviso_cargar_archivo_WIFI);										
				}
			});		
		return sal;
	}
	
	/**
	 * Offered after a transfer when a manual flag is set. Accept checks for the article or family
	 * XML file and, if found, converts images in TransformarFotos under a progress dialog. Cancel
	 * disconnects. Always returns false.
	 */
	boolean muestraDialogCopiarManual(){
    	boolean sal = false;	    			
		LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		View eulaLayout;
		if(prefs.getBoolean("modo_color", true)) {
			eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		} else {
			eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		adb.setView(eulaLayout);
		final AlertDialog alertDialog = adb.create();	
		alertDialog.show();
		alertDialog.setCancelable(false);
			final TextView texto;
			final EditText input;
			Button btnconf;
			Button btncancel;
			texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
			input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
			btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
			btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);    			
			// The message reflects whichever manual flag is set, with articles taking precedence.
			if(UtilsApp.getCargarArticulos())  	texto.setText(getResources().getString(R.string.aviso_cargar_archivo_articulos));
			else 		 		 				texto.setText(getResources().getString(R.string.aviso_cargar_archivo_familias));
			input.setVisibility(View.GONE);
			btnconf.setText(R.string.aceptar);
			// Cancelling drops the connection, since no further transfer follows.
			btncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilsConsultasGlop.disconnect();
					alertDialog.dismiss();
				}
			});
			btnconf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					boolean cargado = false;
					if(UtilsApp.getCargarArticulos()){
						Log.e("getCargarArticulos", "TRUE");
						// Each flag is cleared before its file check, so a missing file still
						// resets the request.
						UtilsApp.setCargarArticulos(false);
						File archivo = new File(UtilsGlop.getPathByNumXml(26));
						if(archivo.exists ()){
							Log.e("getCargarARTICULOS", "FILE EXISTS TRUE");
							String	progressBarTitle;
							progressBarTitle = getResources().getString(R.string.progress_bar_imagenes);
							progDialog_CopyFilesTask = ProgressDialog.show(ctx, progressBarTitle,
									"Este proceso puede tardar varios minutos", true, false);
							UtilsApp.setdialog(progDialog_CopyFilesTask);
							// Both blocks can run if both flags were set, each replacing
							// progDialog_CopyFilesTask and starting its own task.
							new TransformarFotos().execute();
							cargado = true;
						}
					}
					if(UtilsApp.getCargarFamilias()){
						Log.e("getCargarFAMILIAS", "TRUE");
						File archivo = new File(UtilsGlop.getPathByNumXml(27));
						UtilsApp.setCargarFamilias(false);
						if(archivo.exists ()){
							Log.e("getCargarFAMILIAS", "FILE EXISTS TRUE");
							String	progressBarTitle;
							progressBarTitle = getResources().getString(R.string.progress_bar_familias);									
							progDialog_CopyFilesTask = ProgressDialog.show(ctx, progressBarTitle,
									"Este proceso puede tardar varios minutos", true, false);
							UtilsApp.setdialog(progDialog_CopyFilesTask);
							new TransformarFotos().execute();
							cargado = true;
						}
					}
					// Reached when neither flag was set or the matching XML file does not exist
					// at UtilsGlop.getPathByNumXml(26/27).
					if (!cargado) {
						Toast toast = Toast.makeText(ctx, "carga de fotos no realizada", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, -100);
						if(!prefs.getBoolean("modo_color", true)){									 
							toast.getView().setBackgroundColor(0xffff0000);
						}
						toast.show();
						UtilsConsultasGlop.disconnect();
					}									
				}
			});
		return sal;
	}
	
	/**
	 * Activate/deactivate list for naranjito_activo, with the same structure as
	 * muestraDialogAzulito: the choice is staged in the field and written by the confirm button,
	 * which relaunches.
	 */
	public void muestraDialogNaranjito()
    {
		String[] datosNaranjito;
		String desactivadoLargo = getResources().getString(R.string.desactivarNaranjito);
    	datosNaranjito = new String[] { getResources().getString(R.string.activarNaranjito), desactivadoLargo };
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.picker_configuracion_naranjito);
		naranjitoActivo = prefs.getBoolean("naranjito_activo", false);
		// Index 0 is "activate", index 1 is "deactivate"
		int seleccionado = naranjitoActivo ? 0 : 1;
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences,MODE_PRIVATE);
		builder.setSingleChoiceItems(datosNaranjito, seleccionado, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	final SharedPreferences.Editor editor = prefs.edit();
				if (item == 0) {
					naranjitoActivo = true;
					LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					View eulaLayout;
					if(prefs.getBoolean("modo_color", true)) {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}				
					AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
					adb.setView(eulaLayout);
					final AlertDialog alertDialog = adb.create();
					alertDialog.show();
						final TextView texto;
						final EditText input;
						Button btnconf;
						Button btncancel;
						texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
						input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
						btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
						btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);     			
						texto.setText(getResources().getString(R.string.aviso_confirmar_cambio));;
						input.setVisibility(View.GONE);
						btnconf.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The field carries the tapped choice into this later click.
								editor.putBoolean("naranjito_activo", naranjitoActivo);
								editor.commit();
								lanzaIntentConfiguracionActivity();

							}
						});
						btncancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss(); 
								dialog.cancel();
							}
						});
				} else{
					String device = Build.DEVICE;
					naranjitoActivo = false;
					LayoutInflater adbInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					View eulaLayout;
					if(prefs.getBoolean("modo_color", true)) {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					} else {
						eulaLayout = adbInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
					}
					AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
					adb.setView(eulaLayout);
					final AlertDialog alertDialog = adb.create();
					alertDialog.show();
					final TextView texto;
					final EditText input;
					Button btnconf;		    			
					Button btncancel;
					texto = (TextView) eulaLayout.findViewById(R.id.lblPicker);
					input = (EditText) eulaLayout.findViewById(R.id.txtPicker);
					btnconf = (Button) eulaLayout.findViewById(R.id.btnPickerAceptar);
					btncancel = (Button) eulaLayout.findViewById(R.id.btnPickerCancelar);    			
					texto.setText(getResources().getString(R.string.aviso_cancelar_cambio));
					input.setVisibility(View.GONE);
					btnconf.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							editor.putBoolean("naranjito_activo", naranjitoActivo);
							editor.commit();
							lanzaIntentConfiguracionActivity();																	
						}
					});
					btncancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							dialog.cancel();
						}
					});
				}
		    }
		});
		builder.create().show();
    }
	
	/**
	 * From a submenu, back returns to the top menu. From the top menu, the first press with enough
	 * Wi-Fi (or demo) reconnects and then returns home via Reconectask with opcion 2. Later
	 * presses only show a wait toast.
	 */
	@Override
	public void onBackPressed(){
		if(configActual.equals("")){
			Log.d("ConfiguracionActivity", "onBackPressed: Inicio del método atrás");
			// Guards against starting the reconnect task again on repeated back presses.
			if(!pulsadoAtras){
				Log.d("ConfiguracionActivity", "onBackPressed: No se había pulsado atrás antes");
				// Signal above nivelWIFI or the demo build is required. Otherwise a toast asks for
				// Wi-Fi and nothing else happens.
				if((UtilsNetwork.nivelDelWifiActual() > nivelWIFI) || UtilsApp.isVersionDemo()){					
					// Set before the task starts so a second press during the reconnect hits the
					// wait branch.
					pulsadoAtras = true;
					opcion = 2;
					Log.d("ConfiguracionActivity", "onBackPressed: Lanzando reconecTask con opcion = 2");
					// Reconectask.THREAD_POOL_EXECUTOR is AsyncTask's shared pool, reached through
					// the subclass.
					new Reconectask().executeOnExecutor(Reconectask.THREAD_POOL_EXECUTOR);
				} else {
					Log.e("ConfiguracionActivity.", "onBackPressed NOOO TIENE WIFI");
					Toast toast = Toast.makeText(ctx, R.string.error_WIFI_configuracion_volver, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, -100);
					if(!prefs.getBoolean("modo_color", true)){									 
						toast.getView().setBackgroundColor(0xffff0000);
					}
					toast.show();
				}
			}else{
				// Also shown if the reconnect failed, since pulsadoAtras is not reset in that
				// case.
				Log.e("ConfiguracionActivity.", "Se ha pulsado atrás anteriormente");
				Toast toast = Toast.makeText(ctx, "Realizando acciones. Espere por favor o reinicie la aplicación.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, -100);
				if(!prefs.getBoolean("modo_color", true)){									 
					toast.getView().setBackgroundColor(0xffff0000);
				}
				toast.show();
			}
		} else{
			// Rebuilds the same top menu variant that initialize chose, according to
			// activarConfigStock.
			if(prefs.getBoolean("activarConfigStock",false)){
				datos = ctx.getResources().getStringArray(R.array.NuevaConfig);
	    	} else {
	    		datos = ctx.getResources().getStringArray(R.array.NuevaConfigSinStock);
	    	}
			ArrayAdapter<String> adaptador =
					new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, datos);
	        listaOpciones.setAdapter(adaptador);
	        adaptador.notifyDataSetChanged();
			configActual = "";
			// Backgrounds are reset to white when returning to the top menu.
			findViewById(R.id.RelativeLayout1).setBackgroundColor(0xFFFFFFFF);
			listaOpciones.setBackgroundColor(0xFFFFFFFF);
			cabecera.setText("Configuraciones");
		}
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empleados);
        // Intent data first, then views, then listeners. listeners dereferences listaOpciones,
        // which initialize assigns.
        getDatosIntent();
        initialize();
        listeners();
    }
	/**
	 * Shows a non-cancellable progress dialog and refreshes the occupied tables in
	 * ReadMesasEstadoTask, which opens HomeActivity when done.
	 */
	public void returnToHomeActivity() {
		String	progressBarTitle,
				progressBarText;
		progressBarTitle = getResources().getString(R.string.progress_bar_actualizando_estado_mesas);
		progressBarText = getResources().getString(R.string.progress_bar_espere);
		try{
			// If showing fails the exception is only logged, and execution continues with whatever
			// progDialog_readMesasEstadoTask holds.
			progDialog_readMesasEstadoTask = ProgressDialog.show(ctx, progressBarTitle, progressBarText, true, false);
		} catch(Exception e){
			Log.e("ConfiguracionActivity", "returnToHomeActivity: Error: " + e.getMessage());
		}
		progDialog_readMesasEstadoTask.getWindow().setGravity(Gravity.CENTER);
		// The table refresh runs on the thread pool.
		new ReadMesasEstadoTask().executeOnExecutor(ReadMesasEstadoTask.THREAD_POOL_EXECUTOR);
	}
	
	// Waits for a hall design sent over UDP and offers to store it locally
	private class ServidorEnvioDisenyo extends AsyncTask<Object, Object, Object> {
		
		/**
		 * UDP port this device listens on for a hall design.
		 */
		final int SERVERPORT = 1234;
		String ip = "";
		Salon salon;
		ProgressDialog pr;
		
		private ServidorEnvioDisenyo() {
			// Created in the constructor, on the thread that builds the task, so onPreExecute can
			// configure and show it.
			pr = new ProgressDialog(ConfiguracionActivity.this);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("ServerDisenyo", "preExecute");
			pr.setTitle(getString(R.string.recibir_salon));
			pr.setMessage(getString(R.string.espera_salon));
			// Non-cancellable, so the dialog stays up for the whole receive wait, up to the socket
			// timeout.
			pr.setCancelable(false);
			pr.show();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// salon is null after a timeout, a read error or a rejected class, and the progress
			// dialog then simply closes with no message.
			if (salon == null) {
				pr.cancel();
				pr.dismiss();
				return;
			}
			AlertDialog.Builder al = new AlertDialog.Builder(ConfiguracionActivity.this);
			al.setTitle(getString(R.string.recibir_disenyo_titulo));
			// The sender's address text from InetAddress.toString() is shown so the user can judge
			// where the design came from.
			al.setMessage(getString(R.string.recibir_disenyo_salon) + " " + salon.getDescripcion() + ", de la IP " + ip + " ?");
			
			al.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pr.show();
					// Two separate reads: the loop scans list and replaces entries in aux, so the
					// list being scanned is not modified.
					ArrayList<Salon> list = XMLsalones.readSalonesDisenyoXML();
					ArrayList<Salon> aux = XMLsalones.readSalonesDisenyoXML();
					// Replace the stored hall that has the same id as the received one
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getIdSalon() == salon.getIdSalon()) {
							aux.set(i, salon);
						}
					}
					// Every stored hall whose id matches is replaced. If none matches, the
					// unchanged list is written back.
					XMLsalones.writeSalonesDisenyoXML(aux, false);
					pr.cancel();
					pr.dismiss();
				}
			});
			
			al.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// The waiting dialog is closed before asking. It is shown again only if the user
			// accepts.
			pr.cancel();
			pr.dismiss();
			al.setCancelable(false);
			AlertDialog aldialog = al.create();
			aldialog.show();
			
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			DatagramSocket s = null;
			try {
				// Binding fails with an exception if the port is already in use. It is caught
				// below and salon stays null.
				s = new DatagramSocket(SERVERPORT);
				// Waits at most 30 seconds. A timeout raises SocketTimeoutException, an
				// IOException, so the task ends with salon null.
				s.setSoTimeout(30000);
				byte[] b = new byte[MAX_UDP_DATAGRAM_LEN];
				DatagramPacket p = new DatagramPacket(b, b.length);
				// Blocks until one datagram arrives. Only this first datagram is read.
				s.receive(p);
				pr.setCancelable(false);
				// InetAddress.toString() gives "hostname/address", or "/address" when no host name
				// is known.
				ip = "" + p.getAddress();
				
				// Deserializes from the whole buffer. resolveClass rejects any class outside the
				// list in esClasePermitida before it is loaded, raising InvalidClassException.
				ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(b)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!esClasePermitida(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Clase no permitida");
						}
						return super.resolveClass(desc);
					}
				};
				// The cast throws ClassCastException if a permitted class other than Salon
				// arrives. That exception is not one of those caught below.
				salon = (Salon) is.readObject();
				
				// Acknowledge reception to the sender
				byte[] echo = "recibido".getBytes();
				// The acknowledgement is sent to the exact address and port the datagram came
				// from.
				DatagramPacket pack = new DatagramPacket(echo, echo.length, p.getAddress(), p.getPort());
				s.send(pack);
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Closes the socket on every path. Closing an already closed DatagramSocket has no
				// effect.
				if (s != null) s.close();
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d("ServerDisenyo", "Cancelado");
		}
		
		// Only the application's own classes and standard java.lang / java.util types are accepted
		private boolean esClasePermitida(String nombre) {
			// Class names for arrays start with one "[" per dimension. They are reduced to the
			// element type first.
			String n = nombre;
			if (n.startsWith("[")) {
				while (n.startsWith("[")) {
					n = n.substring(1);
				}
				// A single remaining character is a primitive element type, for example "[I"
				// becomes "I" and is accepted.
				if (n.length() == 1) {
					return true;
				}
				// Object arrays end as "L<name>;". For example, "[Ljava.lang.String;" becomes
				// "java.lang.String". Any other array form is rejected.
				if (n.startsWith("L") && n.endsWith(";")) {
					n = n.substring(1, n.length() - 1);
				} else {
					return false;
				}
			}
			// Accepted prefixes: the app's talnevo.com. package, java.lang. and java.util. For
			// example, "java.util.ArrayList" passes and "javax.foo.Bar" does not.
			return n.startsWith("talnevo.com.") || n.startsWith("java.lang.") || n.startsWith("java.util.");
		}
	}
	
	/**
	 * Downloads the customer XML over the service socket while a non-cancellable progress dialog
	 * is shown, then confirms success with a toast if the customer file exists.
	 */
	private class RecibirClientes extends AsyncTask<String, Object, String>{
		
		/**
		 * Created with the activity as context when the task object is constructed.
		 */
		ProgressDialog pr=new ProgressDialog(ConfiguracionActivity.this);
		
		@Override
		protected String doInBackground(String... params) {
			prefs.getString("ipAux", "192.168.1.1");
			prefs.getString("puertoLectura", "17281");
			String xmlClientes = "";
			Log.d("TCPClientes", "AsynkTaskejecutada");
			// The download happens only while Clientes is on. Otherwise the task finishes without
			// contacting the PC.
			if (prefs.getBoolean("Clientes", false)) {
				xmlClientes = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=33]");
				
				if (xmlClientes != null && !xmlClientes.equals("")) {
					// A null or empty reply is not saved, and the previous file, if any, is kept.
					if (compruebaYcopia(xmlClientes, XMLClientes.Path)) {
						Log.d("ConfiguracionActivity","doInBackground: Terminado de guardar xml clientes automático");
					}
				}
			}
			return null;
		}
		
		/**
		 * Saves the XML to path and always returns true. Any failure is left to
		 * UtilsGlop.saveXMLinLocalSD.
		 */
		public boolean compruebaYcopia(String xml, String path) {
			Log.i("ConfiguracionActivity", "Estamos dentro. compruebaYcopia()");
			Log.i("ConfiguracionActivity", "compruebaYcopia con éxito. " + path);
			UtilsGlop.saveXMLinLocalSD(xml, path);
			return true;
		}
		
		@Override
		protected void onPostExecute(String result) {
			pr.cancel();
			pr.dismiss();
			// Checks the file at getPathByNumXml(31), independently of the path used by the save
			// above.
			if (new File(UtilsGlop.getPathByNumXml(31)).exists()) {
				Toast.makeText(ConfiguracionActivity.this, getResources().getString(R.string.clientes_rec_exito), Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pr.setTitle(getResources().getString(R.string.cargar_cliente));
			pr.setMessage(getResources().getString(R.string.mensaje_carga_clientes));
			pr.setIndeterminate(false);
			pr.setMax(100);
			// Horizontal style with maximum 100, which onProgressUpdate sets by parsing the first
			// published value as an integer.
			pr.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pr.setCancelable(false);
			pr.show();
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			pr.setProgress(Integer.parseInt(values[0].toString()));
		}
	}

		/**
		 * Sends the image request held in nameFile over the service socket and waits for the
		 * answer, then, if a manual-load flag is set, closes the progress dialog and offers
		 * copying from a file.
		 */
		private class CopyFotos extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				Log.e("ConfiguracionActivity", "ENTRO BLOQUE ENVIAR");

				UtilsApp.setImagen(true);
				// Marks an image transfer in UtilsApp before the blocking request. The call
				// returns after the PC responds.
				UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta(nameFile, "", true).toString();
				Log.e("ConfiguracionActivity", "SALGO BLOQUE ENVIAR");

				// Cleared so the same request is not sent again by a later task.
				nameFile = "";
				if (UtilsApp.getCargarArticulos()) {
					Log.e("EN COPYFOTOS", "carga articulos");

				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Articles and families are checked separately. If both flags are set, the dialog
				// is cancelled and the copy offer opened twice.
				if (UtilsApp.getCargarArticulos()) {
					UtilsApp.getDialog().cancel();
					muestraDialogCopiarManual();
				}
				if (UtilsApp.getCargarFamilias()) {
					Log.e("GETCargarFamilias","true");
					UtilsApp.getDialog().cancel();
					muestraDialogCopiarManual();
				}
			}

		}

		/**
		 * Writes the menu request in nameFile to the client socket kept in UtilsApp, without
		 * waiting for a reply.
		 */
		private class CopyCarta extends AsyncTask<String, Object, String> {
			
			public CopyCarta() {
				
			}
			
			@Override
			protected String doInBackground(String... arg0) {
				Socket socket = null;
				socket = UtilsApp.getClientSocket();
				PrintWriter printWriter = null;
				try {
					// autoflush is true, so println sends the line immediately.
					printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// If the writer could not be created the request is skipped silently, but the flag
				// and nameFile are still updated.
				if (printWriter != null) {
					printWriter.println(nameFile);
				}
				UtilsApp.setImagen(true);
				// Reset after sending so the command is used once.
				nameFile = "";
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
			
		}
		
	/**
	 * Disconnects, and if the service socket exists and is closed (non-demo), rebuilds it from the
	 * saved configuration and reconnects. Then, according to opcion, starts the image download or
	 * returns home. On failure with the till open, it shows a connection error.
	 */
	public class Reconectask extends AsyncTask<Object,Object,Object>
	{
		String conectar;
		/**
		 * Starts true, so the demo build, a missing socket client or an open socket count as
		 * success.
		 */
		boolean conOK=true;

		public Reconectask() {
			super();
			conectar = "";
		}

		@Override
		protected Object doInBackground(Object... params) {
			Log.d("ConfiguracionActivity","ReconecTask: doInBackground: Inicio");
			// Always disconnects first. The checks below then see the closed state.
			UtilsConsultasGlop.disconnect();
			Log.d("ConfiguracionActivity","ReconecTask: doInBackground: Socket desconectado");
			if (!UtilsApp.isVersionDemo() && UtilsApp.getSocketServicio().getSocketClient()!= null){

				// Only a closed socket triggers the rebuild. An open one is left as is.
				if (UtilsApp.getSocketServicio().getSocketClient().isClosed()) {
					// Without Wi-Fi or a valid configuration no new socket is created, but the
					// connection attempt below still runs.
					if (UtilsNetwork.isDeviceWifi(ctx)) {
						Log.e("UtilsConsultaGlop",".CrearSockets() leemos datos conexion.");
						UtilsApp.setConfiguracion(XMLconfiguracion.getConfiguracionXML());
						if (UtilsApp.getConfiguracion() != null) {
							UtilsApp.setSocketServicio(new SocketServicioDroid(UtilsApp.getConfiguracion().getDireccionIPHost(), UtilsApp.getConfiguracion().getPuertoLectura()));
							Log.d("ConfiguracionActivity","doInBackground: Creado socket");
							Log.e("UtilsConsultaGlop","CrearSockets() Intentamos conectar.");
						} else {
							Log.e("SplashActivity","Configuración NO correcta.");
						}
					} else {
						Log.e("SplashActivity","Dispositivo NO conectado a wifi.");
					}
					try{
						// The result of ConectarConGlop overwrites whatever the try block set, so
						// it alone decides conOK. If ordenGlop_Conectar threw, it is called with
						// the empty string.
						conectar = UtilsConsultasGlop.ordenGlop_Conectar();
						conOK=true;
					}catch (Exception ex){conOK=false;}
					conOK = UtilsConsultasGlop.ConectarConGlop(conectar);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			Log.d("ConfiguracionActivity","ReconecTask: onPostExecute: Inicio");
			// On failure nothing proceeds: no download and no return home. The error dialog
			// appears only when UtilsApp reports the till as open.
			if (!conOK){
				if (UtilsApp.getCajaAbierta()) {
					AlertDialog alert = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion);
					alert.setCancelable(false);
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
					try {
						alert.show();
					}	catch (Exception e){
						Log.d("ConfiguracionActivity","onPostExecute: Error: " + e.getMessage());
					}

				}
			} else {
				// opcion 1 comes from the image dialog's accept and 2 from onBackPressed. Other
				// values do nothing.
				switch (opcion){
					case 1:
						Log.d("ConfiguracionActivity","ReconecTask: onPostExecute: Lanza CopyFotos()");
						new CopyFotos().executeOnExecutor(CopyFotos.THREAD_POOL_EXECUTOR);
						break;
					case 2:
						Log.d("ConfiguracionActivity","ReconecTask: onPostExecute: Lanza returnToHomeAcitivity()");
						returnToHomeActivity();
						break;
				}
			}
		}
	}
		
		/**
		 * Refreshes the occupied-table list off the UI thread, then opens HomeActivity with the
		 * employee, tables and halls, and finishes this activity.
		 */
		private class ReadMesasEstadoTask extends AsyncTask<Object,Object,Object> {
			
			public ReadMesasEstadoTask() {
				super();
			}
			
			@Override
			protected Object doInBackground(Object... o) {

				// The current list is passed in and the refreshed one replaces it. The field is
				// read later on the UI thread when building the intent.
				mesasOcupadas = XMLmesas.readMesas_OcupadasXML(mesasOcupadas);

				return null;
			}
			
			@Override
			protected void onPostExecute(Object o) {
				// The home screen opens only if the progress dialog was created. If its creation
				// failed, the task ends here and the user stays on this screen.
				if (progDialog_readMesasEstadoTask != null) {
					progDialog_readMesasEstadoTask.dismiss();

					Intent intent = new Intent(ctx, HomeActivity.class);
					intent.putExtra("empleado", empleado);
					intent.putExtra("mesasOcupadas", mesasOcupadas);
					intent.putExtra("salones", salones);
					startActivity(intent);
					overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
					finish();
				}
			}
			
		}
}

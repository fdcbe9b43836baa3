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

public class ConfiguracionActivity extends Activity {
    private static final String TAG = "ConfiguracionActivity";
    private boolean azulitoActivo = false;
    private boolean conexionOK = false;
    private int contadorDeIntentos = 0;
    private final Context ctx = this;
    int formaPagoSeleccionada = 0;
    private boolean itosActivo = false;
    private boolean globalPayActivo = false;
    private final int limiteDeIntentos = 3;
    public static ArrayList<Idioma> idiomas;
    String nameFile = "";
    private static final int MAX_UDP_DATAGRAM_LEN = 40000;
    private boolean naranjitoActivo = false;
    private ProgressDialog progDialog_CopyFilesTask = null;
    /**
     * Read once, when the activity object is created.
     */
    private final ArrayList<Salon> salones = XMLsalones.readSalonesXML();
    private SharedPreferences prefs;
    protected static final int nivelWIFI = 1;
    private SharedPreferences editor;
    private String[] datos;
    private TextView cabecera;
    private ArrayAdapter<String> adaptador;
    private ListView listaOpciones;
    private FloatingActionButton btnAtras;
    private Empleado empleado;
    private ArrayList<Mesa> mesasOcupadas;
    private Handler handler;
    private AlertDialog dialogConfiguracionItos;
    private AlertDialog alertDialogRegistroAPP;
    private boolean wifiOK = true;
    private boolean pulsadoAtras = false;
    private ProgressDialog progDialog_LicenciaAPPTask;
    private ProgressDialog progDialog_readMesasEstadoTask;
    private int opcion;
    private TextView txtTituloGlop;
    private Button btnTituloConfiguracion;
    private static final int LONG_CLICK_DURATION = 5000;
    boolean longClickDetected = false;
    private String configActual = "";

    private void artPorLinea() {
        CharSequence[] items = new CharSequence[2];
        items[0] = getResources().getString(R.string.actArtPorTicket);
        items[1] = getResources().getString(R.string.desArtPorTicket);

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle(R.string.picker_configuracion_auto);

        // The editor comes from prefs before the reload on the next line. The click handler itself
        // puts nothing into it, so its commit carries no change from this method.
        final SharedPreferences.Editor editor = prefs.edit();

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
        String val = prefs.getString("artPorTicket", "");
        // Any stored value other than "Desactivar", including the empty default, preselects the
        // first item.
        int seleccionado = 0;
        if (val.equals("Activar")) {
            seleccionado = 0;
        } else if (val.equals("Desactivar")) {
            seleccionado = 1;
        }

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
                editor.commit();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean[] cargaEstadosLinea() {
        // Index order is reclamado, recibido, en_preparacion, para_servir, servido. A missing key
        // counts as off.
        boolean[] estados = new boolean[5];

        String estado;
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
        // Only the large and xlarge size buckets keep the button. Small, normal and undefined
        // sizes hide it with GONE, so it takes no space.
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

    private void getDatosIntent() {
        try {
            // Both extras are read in one try block. A missing bundle or a wrong type leaves the
            // fields null and only prints the stack trace.
            empleado = (Empleado) getIntent().getExtras().getSerializable("empleado");
            mesasOcupadas = (ArrayList<Mesa>) getIntent().getExtras().getSerializable(
                    "mesasOcupadas");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the static language list. The demo version reads it locally. Otherwise it requests XML
     * 28 from the server and blocks the caller until the reply arrives or the poll limit is
     * reached.
     */
    public static void importaIdiomas() {
        if (UtilsApp.isVersionDemo()) {
            idiomas = XMLidiomas.readIdiomas();
        } else {
            // If the request is not sent, idiomas keeps whatever it held before, which is null if
            // nothing has loaded it yet.
            if (SocketClient.getXmlSocket("[GET_XML=28]")) {
                Log.e("UtilsConsultaGlop", "Pedimos idioma");
                String ultimoLeido = "";
                String etiquetaActual = "";
                // Espera activa hasta que llegue el XML de idiomas
                for (int contador = 0; !etiquetaActual.equals("idioma") && contador < 50000000;
                     contador++) {
                    ultimoLeido = UtilsApp.getUltimoLeido();

                    // substring(22, 28) needs at least 28 characters, and the check asks for 29.
                    // Shorter messages are skipped and the loop keeps polling.
                    if (ultimoLeido.length() >= 29) {
                        etiquetaActual = ultimoLeido.substring(22, 28);

                        Log.e("UtilsConsultaGlop",
                                "Salimos de articulostpv por IdFamilia. Iteración: " + etiquetaActual);
                    }
                }
                Log.e("UtilsConsultaGlop",
                        "Salimos de articulostpv por IdFamilia. Iteración: " + ultimoLeido);
                // Clears the shared buffer so the next request does not find this XML already
                // there.
                UtilsApp.setUltimoLeido("");

                // Saved under the path for XML number 28, the same number requested with
                // [GET_XML=28].
                UtilsGlop.saveXMLinLocalSD(ultimoLeido, UtilsGlop.getPathByNumXml(28));
                idiomas = XMLidiomas.readIdiomas();
            }
        }
    }

    private void initialize() {
        btnTituloConfiguracion = (Button) findViewById(R.id.btnTop);
        btnTituloConfiguracion.setText(R.string.configuracion);
        txtTituloGlop = (TextView) findViewById(R.id.txtTituloGlopEmpleados);
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
        // The stock option decides which list of settings is shown, and it is read once when the
        // screen is built.
        if (prefs.getBoolean("activarConfigStock", false)) {
            datos = ctx.getResources().getStringArray(R.array.NuevaConfig);
        } else {
            datos = ctx.getResources().getStringArray(R.array.NuevaConfigSinStock);
        }
        listaOpciones = (ListView) findViewById(R.id.listViewEmpleados);
        adaptador = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, datos);
        listaOpciones.setAdapter(adaptador);
        findViewById(R.id.btnBottom).setVisibility(View.INVISIBLE);
        cabecera = (TextView) findViewById(R.id.txtTituloEmpleados);
        cabecera.setText("Configuraciones");
        cabecera.setTextSize(18);
        cabecera.setTypeface(null, Typeface.BOLD);
        btnAtras = (FloatingActionButton) findViewById(R.id.btnAtras);
        btnAtras.setVisibility(View.VISIBLE);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the digital menu dialog. It lets the user choose the menu language and, outside the
     * demo version, request the menu images from the server.
     */
    private void muestraCartaDigital() {
        Log.i(TAG, "muestraCartaDigital()");

        // Called here so the spinner below is filled from a fresh language list. Outside the demo
        // version this waits on the server.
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
        if (UtilsApp.isVersionDemo()) {
            btnRecibir.setVisibility(View.GONE);
            lblTexto.setVisibility(View.GONE);
        }

        ArrayAdapter adaptReader = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        adaptReader.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int cont = 0; cont < idiomas.size(); cont++) {
            adaptReader.add(
                    idiomas.get(cont).getIdIdioma() + "-" + idiomas.get(cont).getDescripcion());
        }
        desplegable.setAdapter(adaptReader);
        try {
            // The stored language is a 1-based id, and the spinner index is id - 1. For example,
            // "3" selects the third entry, so this relies on languages being listed in id order
            // starting at 1. An IndexOutOfBoundsException falls back to the first entry.
            int id = Integer.parseInt(prefs.getString("idioma", "1"));
            desplegable.setSelection(id - 1);
        } catch (IndexOutOfBoundsException e) {
            desplegable.setSelection(0);
        } catch (NullPointerException e) {
        }

        btnAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Spinner entries have the form "id-descripcion", and only the first token before
                // '-' is stored. For example, "2-English" stores "2", and a dash inside the
                // description does not matter.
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
                UtilsApp.setEsCarta(true);
                // The command goes into the field before the task starts because doInBackground
                // reads it from there and then clears it.
                nameFile = "[GET_XML=30]";
                String mensaje = getResources().getString(R.string.progress_bar_imagenes);
                progDialog_CopyFilesTask =
                        ProgressDialog.show(ctx, mensaje, "Este proceso puede tardar varios minutos en funci\u00c3\u00b3n de la cantidad y calidad de las im\u00c3\u00a1genes.", true, false);
                UtilsApp.setdialog(progDialog_CopyFilesTask);
                new ConfiguracionActivity.CopyCarta().execute();
            }
        });
    }

    /**
     * Sends the pending nameFile command over the app's shared client socket. The reply is read
     * elsewhere, and setImagen(true) is raised only after the command has been written.
     */
    private class CopyCarta extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... arg0) {
            Socket socket = UtilsApp.getClientSocket();
            PrintWriter mensajero = null;
            try {
                // The second argument turns on autoflush, so println pushes the command out at
                // once instead of leaving it in the buffer.
                mensajero = new PrintWriter(
                        new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),
                        true);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mensajero.println(nameFile);
            UtilsApp.setImagen(true);
            nameFile = "";
            return null;
        }

        @Override
        protected void onPostExecute(String arg0) {
        }
    }

    /**
     * Lets the user toggle "dejar_marcado" and asks for a confirmation before saving it.
     */
    private void muestraDialogDejarMarcado() {

        CharSequence[] items = new CharSequence[1];
        items[0] = "Activar";

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle(R.string.dejar_marcado);

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
        // Wrapped in a one-element array so the listener below can change it. Index 0 is the only
        // item.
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
                // A missing modo_color counts as true and picks the light layout.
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

                // The warning text follows the pending choice, not the stored value.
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
                        // The choice is written only when the second dialog is accepted. Then the
                        // screen is relaunched so the new value takes effect.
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
     * Activates or deactivates GlobalPay after a confirmation dialog. Activating goes on to its
     * configuration, while deactivating reloads this screen.
     */
    public void muestraDialogActivarDispositivoGlobalPay() {

        CharSequence[] items = new CharSequence[2];

        items[0] = getResources().getString(R.string.texto_activar_globalPay);
        items[1] = getResources().getString(R.string.texto_desactivar_globalPay);

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);

        builder.setTitle(R.string.titulo_dialogo_GlobalPay);

        globalPayActivo = prefs.getBoolean("globalpay_activo", false);
        // Index 0 is the activate item and index 1 the deactivate item. This local shadows the
        // field of the same name.
        int opcion = globalPayActivo ? 0 : 1;
        Log.d(TAG, "muestraDialogActivarDispositivoGlobalPay: globalPay: " + globalPayActivo +
                " opcion: " + opcion);

        builder.setSingleChoiceItems(items, opcion,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int item) {
                        final SharedPreferences.Editor editor = prefs.edit();
                        switch (item) {
                            case 0:
                                // The field changes as soon as the item is tapped, but the
                                // preference is written only on accept. Cancelling leaves the
                                // field and the stored value out of step until the next call
                                // reloads it at the top.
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
                                        // Stores the new state before opening the GlobalPay
                                        // configuration dialog.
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
                            // Any index other than 0 is treated as deactivation.
                            default:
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
                                        editor.putBoolean("globalpay_activo", globalPayActivo);
                                        editor.commit();
                                        // Unlike the activate path, accepting here relaunches the
                                        // screen instead of only closing the dialogs.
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

}

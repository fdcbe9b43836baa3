package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.viewpagerindicator.TitlePageIndicator;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLnotas;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Cliente;
import talnevo.com.clases_simples.DataBaseHelper;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.MesaEstado;
import talnevo.com.clases_simples.Notificacion;
import talnevo.com.clases_simples.Salon;
import talnevo.com.clases_simples.Stock;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import talnevo.com.android_xml.XMLmesas;
import java.util.Locale;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_xml.JSONalergenos;
import talnevo.com.android_xml.JSONdatosExtra;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.clases_simples.Alergeno;
import talnevo.com.clases_simples.ArticuloRelacionado;
import talnevo.com.clases_simples.DatosExtraArticulos;
import java.io.File;
import android.widget.AdapterView;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.clases_compuestas.ArticuloFormato;
import java.util.HashSet;
import java.util.Set;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TabHost;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.JSONbusiness;
import talnevo.com.clases_simples.Almacen;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutionException;
import android.view.animation.AnimationUtils;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_xml.XMLformasPago;
import java.util.List;
import android.content.IntentFilter;
import com.example.usuario.pruebanaranjito3.TicketNaranjito;
import talnevo.com.android_xml.XMLgruposCocina;
import java.util.Calendar;
import android.text.Html;
import com.example.usuario.pruebanaranjito3.ControladorNaranjito;
import com.example.usuario.pruebanaranjito3.Licencia;
import talnevo.com.android_xml.XMLlicencia;
import talnevo.com.android_xml.XMLnaranjito;
import java.net.NetworkInterface;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import talnevo.com.android_xml.XMLtickets;
import android.view.Window;
import talnevo.com.android_xml.XMLClientes;
import talnevo.com.clases_simples.ArticuloAutomatico;
import talnevo.com.android_xml.XMLarticulosAutomaticos;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.os.NetworkOnMainThreadException;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import com.viewpagerindicator.TitleProvider;
import java.util.Scanner;
import talnevo.com.android_xml.JSONcobroParcial;
import android.graphics.Bitmap;
import android.widget.Spinner;
import talnevo.com.clases_simples.FormaPago;
import net.glxn.qrgen.android.QRCode;
import org.json.JSONException;
import org.json.JSONObject;
import java.text.DecimalFormat;
import com.bumptech.glide.Glide;

/**
 * Receives scanned codes from the ZXing view and selections from MultiSpinner.
 *
 * Activity that also takes scan results and multi-select callbacks; the filter dialog below passes
 * itself as the MultiSpinner listener when it first fills the spinners.
 *
 * Activity that receives barcode scan results and multi-spinner selections, and builds the
 * stock-by-warehouse dialog for the selected TPV article.
 *
 * Actividad para visualizar las mesas creadas en función del comercio
 * Puede ser restaurante, peluquería,...
 *
 * Actividad principal de la aplicación.
 *
 * Receives scan results through ZXingScannerView.ResultHandler and selections through
 * MultiSpinner.MultiSpinnerListener. The article search shows its results in dialogs that stop and
 * restart the scanner camera.
 *
 * This activity asks the service for a table and, depending on the reply, opens it free, opens it
 * occupied, offers to unlock it, or reports an error.
 *
 * Home screen activity. It also receives scanner results and multi-spinner selections through the
 * two interfaces it implements.
 *
 * This activity requests tables from the server and reacts to the reply code. It also receives
 * barcode scanner results and MultiSpinner selections.
 *
 * Main screen activity. It shows the salons as ViewPager pages under a TitlePageIndicator, opens
 * tables, receives clients and shows stock and media. It also handles barcode scan results and
 * MultiSpinner selections.
 */
@SuppressWarnings({"ALL", "ConstantConditions", "deprecation"})
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {

    /**
     * Base receiver for server broadcasts. Each subclass decides what Servir does with the
     * notification id it is given.
     *
     * This is a non-static inner class, so every receiver instance holds a reference to this
     * activity.
     */
    public abstract class ReceptorServer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the intent carries no "ACCION" extra, which then falls to the
            // default branch.
            int accion = intent.getIntExtra("ACCION", -1);
            Log.i(TAG, "Broadcast recibido, accion:" + accion);
            switch (accion) {
                // Action 1 is the only one handled. The "ID_NOTIFICACION" extra is passed on as
                // the id and may be null if the sender omitted it.
                case 1:
                    Log.i(TAG, "Lineas para servir.");
                    Servir(intent.getStringExtra(("ID_NOTIFICACION")));
                    break;
                default:
                    Log.wtf(TAG, "Esto no deberia estar ocurriendo");
                    break;
            }
        }

        protected abstract void Servir(String idTicket);
    }

    private static final String TAG = "HOME_ACTIVITY";
    /**
     * WiFi threshold. Actions go ahead only when the current level is strictly above this value,
     * so level 1 is still rejected.
     */
    private static final int nivelWIFI = 1;

    /** Camara para el lector de codigos de barras **/
    // variables para el escaneo
    private ZXingScannerView escaner;

    //Array de todos los salones
    /**
     * Cache filled on the first call to getSalones and reused afterwards.
     */
    private ArrayList<Salon> salones;
    private Salon salon;
    //SharedPreferences
    /** predefencias persistentes **/
    private SharedPreferences prefs;
    private ArrayList<Mesa> mesas;
    // Controles
    private Animation animClick;
    private ProgressDialog progDialog_conectando;
    private ProgressDialog progDialog_OpcionesMesaTask;
    //progress dialogs
    private ProgressDialog progDialog_PedirMesaTask;
    private ProgressDialog progDialog_refreshScreenTask;
    public static ProgressDialog progDialog_imprimeItos;

    private boolean abriendo = false;
    private ArrayList<Notificacion> Notificaciones;
    public int salonNoti = 0;
    private boolean conNotificacion = false;
    private final boolean conOK = false;
    /**
     * Counts requests for the current table. It is reset to 1 on any non-empty reply and compared
     * with limiteDeIntentos, so neither may be null when a reply arrives.
     *
     * Counts attempts in the current run of empty replies. It is compared with limiteDeIntentos
     * and put back to 1 on any non-empty reply.
     */
    private Integer contadorDeIntentos = 1;
    /**
     * Kept so that anonymous listeners and dialogs can refer to the activity without qualifying
     * this.
     *
     * This is the activity itself, used inside anonymous listeners where this refers to the
     * listener.
     *
     * This activity is the context for every inflater and dialog built here.
     */
    private final Context ctx = this;
    /*PARA DESBLOQUEO DE MESA GENERAL*/
    /**
     * Origin codes set just before launching a task or unlock, which tell the later step where it
     * was called from.
     *
     * Set to 0 right before desbloqueaMesa when the diner picker is cancelled.
     */
    private Integer desbloquearMesa_procedencia = 0;
    private boolean desconexion = true;
    int grCocina = 0;
    /**
     * clienteSeleccionado and posCli persist across the recursive calls to buscarCliente and carry
     * the mark from one list to the next.
     *
     * Marks that an entry of the current result list is chosen. The list is rendered with that
     * entry bolded and resolved only while this is true.
     */
    boolean clienteSeleccionado = false;
    private final Integer limiteDeIntentos = 1;
    private final int mesaFallada = 0;
    //Pertenece a la subdivision de las mesas por pestanhas
    //Creamos un array de mesas con el estado ocupado (ver XMLmesas.readMesas_OcupadasXML)
    private ArrayList<Mesa> mesasOcupadas = null;
    String metodoPago = null;
    int numeroUltimaMesaBloqueada = -1;
    int opcion = 0;
    private Integer opcionesMesaTask_procedencia = 0;
    /**
     * These origin codes are read in the task callbacks to choose a branch. They are boxed, so
     * each must be set before it is switched on.
     */
    private Integer pedirMesaTask_procedencia = 0;
    /**
     * peticionesMesaBloqueada counts consecutive 01 answers for the table in
     * numeroUltimaMesaBloqueada.
     */
    int peticionesMesaBloqueada = 1;
    int posicionSalonActual = 0;
    public static ProgressDialog progDialogCobro;
    private boolean primeraVez = false;
    String respuesta = null;
    private SlidingDrawer slidingDrawer = null;
    int veces = 0;
    int vez = 0;
    /** ticket con el que se trabaja actualmente **/
    private TB_Ticket ticket;
    private Mesa mesa;
    /** mesa con la que se trabaja actualmente **/
    private Mesa m;
    private Mesa mesaDestino;
    private ViewPager pager;
    private PagerAdapter pageAdapter;
    private ImageView btnHomeAbrirMesa;
    private ImageView btnHomeActualizar;
    private FloatingActionButton btnHomeAbrirMesa2;
    private FloatingActionButton btnHomeActualizar2;
    boolean salonComercios = false;
    private ImageView btnHomeNotificacion;
    int mesaActual;
    /**
     * Besides real salon ids, -1 means the first salon and -2 the last one, as resolved in
     * getTablaHashIdSalones.
     */
    int idSalonActual;
    int opcXML;
    //TitlePageIndicator es la clase que dibuja las pestanhas con los nombres de los salones
    //Este valor viene dado si se pulsa en una mesa concreta del listview de mesaslibres.
    //En numMesa guardamos el numero de esa mesa
    private String numMesa;
    private TitlePageIndicator titleIndicator;
    private TableLayout tableSlidingDrawer;
    private TextView txtSalonSlidingDrawer;
    private VideoView videoView;
    private TextView txtTituloGlop;
    private ImageView imageView;
    //Posiciones de los elementos que son vídeos
    /**
     * This list is static, so the video positions are shared by every instance of the activity.
     *
     * Static, so it is shared by every instance and outlives a recreated activity. It holds the
     * listImages positions that must be shown as video instead of image.
     */
    public static ArrayList<Integer> posVideo = new ArrayList<>();
    private LinearLayout changePage;
    private boolean sem = true;
    //variable ATPV que uso al hacer cliick en un articulo.
    /**
     * Must be set before mostrarStock runs. The tab and dismiss listeners read it later, outside
     * mostrarStock's try block.
     */
    private ArticuloTPV articuloTPVseleccionado;
    // Botón que arrastra notificaciones
    private Button slideButton;
    private MultiSpinner.MultiSpinnerListener listener = this;
    private String idTicket = "";
    /**
     * Background resources per table state, set by chooseTableImage before buttons are built.
     */
    private int idTableImageV, idTableImageA, idTableImageR, idTableImageN;
    private ArrayList<Uri> listImages;
    private DataBaseHelper dbHelper;
    /**
     * Set by mostrarStock: true when any entry after the header has a location other than "SIN
     * UBICACION".
     */
    private boolean hayUbi;
    /**
     * Set by mostrarStock from the article's formats: true when a format has a non-empty
     * complement description.
     */
    private boolean hayComp;
    private Cliente cliente;
    private String cobrarMesaTask_descripcion;
    private int currentItem;
    private boolean enProceso;
    private Integer pedirMesaTask_orden;
    private ReceptorServer receptorServer;
    /**
     * Page position to salon id, read by inflateDetalleSalon.
     *
     * Salon ids indexed by salon position, read with posicionSalonActual.
     */
    ArrayList<Integer> tablaHashIdSalones;
    float dX;
    float dY;
    int lastAction;
    /** hilo que se ejecutara generalmente en segundo plano **/
    Thread hilo;

    /**
     * While true, inflateMesasEnSalon does not save the table design.
     */
    boolean conexion_perdida = false;
    /**
     * dismiss is a one-shot flag shared by every dialog this task opens. A click handler sets it
     * to false just before its dialog closes. The next dismiss listener then skips its follow-up
     * (re-running a search, restarting the camera) and sets the flag back to true. A dialog closed
     * with the flag at true runs its follow-up. Any new button that opens a further dialog has to
     * clear the flag the same way, or the closing dialog's listener will also run its follow-up.
     */
    boolean dismiss = true;
    public static boolean lanzarRegistro = false;
    /**
     * Static, so the value outlives this activity instance.
     *
     * Static, so its value is shared by every instance of the activity and outlives any one of
     * them.
     *
     * This flag is static, so it is shared by every instance. It chooses order "31" over "01" when
     * the table's ticket is fetched.
     *
     * Static, so it keeps its value across activity instances until it is reset.
     *
     * This field is static, so it outlives any single instance. It selects order "31" over "01"
     * when a table is requested again after unlocking.
     */
    public static boolean vieneTraspaso = false;
    /**
     * Holds the last non-empty search text, saved when the related articles are opened. Closing a
     * list with an empty texto re-runs this search.
     */
    String textAnt = "";
    /**
     * When true, articuloTPVseleccionado is kept as it is instead of being resolved from the
     * chosen list entry.
     */
    boolean esFormato = false;
    TB_Ticket ticketNota;
    /**
     * For talla/color articles, each of these spinners needs at least one selected item before the
     * user switches tabs. An empty selection passes an empty list to the next filter, and its
     * get(0) throws.
     */
    MultiSpinner spColor, spAlmacen, spTalla, spComplementos;
    boolean filtroTalla = false, filtroColores = false, filtroComplemento = false, filtroAlmacen = false;
    /**
     * The filter the user touched first: "", "almacen", "talla", "color" or "complemento". That
     * spinner's own item list is never rebuilt. Its listener also restarts from the full stock
     * instead of narrowing the current one.
     */
    String primero = "";
    public static AdapterPagoParcial adapterParcial;
    private String noImprimir;
    String estado;
    boolean cobroParcial = false;
    double porcentaje_pago = 0, cantPago = 0;
    /**
     * posCli is the position chosen in a search-result list (accion true); posRelac is the one
     * chosen in a related list (accion false). Both are positions in com.
     */
    int posCli = 0, posRelac = 0;
    String respuestaCerrar = "";
    /** String con el id interno del ticket usado en las ordenes de cobro parcial **/
    String ticketOrden27;
    TB_Ticket ticket2 = null;
    boolean opc = false;
    /** control para saber si se requiere buscar cliente o no **/
    private boolean buscarCliente = false;
    private ProgressDialog progDialog_DesbloquearMesaTask;
    //pestañas
    /**
     * Static, so it outlives this activity instance. getDatosIntent only reads it from the intent
     * while it is still null.
     *
     * This field is static, so it is shared by every instance and passed on to
     * ConfiguracionActivity.
     */
    public static Empleado empleado;
    boolean cancelado = false;

    /**
     * Stock rows that pass the current filters. The four spinner listeners share it: each one
     * narrows it in place, and the dialog button hands whatever it holds to mostrarStock.
     */
    ArrayList<Stock> auxiliar;
    /**
     * Shows a numeric picker for a table number and, when the WiFi level allows, starts pideXML
     * with opcXML = 0 to load that table.
     */
    private void btnAbrirMesa() {
        escribeLineaTxt("Dentro de btnAbrirMesa. Inicio del método");


        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View picker = null;
        if (inflater != null) {
            // "modo_color" defaults to true, which selects the light layout. False selects the
            // dark one.
            if (prefs.getBoolean("modo_color", true)) {
                picker = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
            } else {
                picker = inflater.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
            }
        }
        AlertDialog.Builder popDialog = new AlertDialog.Builder(ctx);
        popDialog.setView(picker);

        final AlertDialog pd = popDialog.create();
        pd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        pd.getWindow().setGravity(Gravity.CENTER);
        pd.show();
        final EditText txtPicker = picker.findViewById(R.id.txtPicker);
        Button btnAceptar = picker.findViewById(R.id.btnPickerAceptar);
        Button btnCancel = picker.findViewById(R.id.btnPickerCancelar);

        txtPicker.setFilters(new InputFilter[]{new NoDotInputFilter(ctx)});

        // The plus and minus buttons are only wired in light mode.
        if (prefs.getBoolean("modo_color", true)) {
            ImageButton btnMas = (ImageButton) picker.findViewById(R.id.btMas);
            ImageButton btnMenos = (ImageButton) picker.findViewById(R.id.btMenos);
            btnMas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The emptiness check uses only the digits, but the parse reads the raw text.
                    if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                        int texto = Integer.valueOf(txtPicker.getText().toString());
                        texto = texto + 1;
                        txtPicker.setText("" + texto);
                    } else {
                        // With no digits, plus starts the count at 1 and minus sets it to 0.
                        txtPicker.setText("1");
                    }
                }
            });

            btnMenos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                        int texto = Integer.valueOf(txtPicker.getText().toString());
                        texto = texto - 1;
                        txtPicker.setText("" + texto);
                    } else {
                        txtPicker.setText("0");
                    }
                }
            });
        }
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checked on every press rather than when the dialog opens, so a signal that
                // changes while the picker is shown is taken into account.
                if (UtilsNetwork.nivelDelWifiActual() > nivelWIFI) {
                    // Keeps only the digits, so for example "Mesa 12" becomes "12".
                    numMesa = txtPicker.getText().toString().replaceAll("\\D+", "");
                    if (numMesa.matches(""))//Si el texto del picker está vacío
                    {
                        Toast toast1 = Toast.makeText(ctx, R.string.error_seleccionar_mesa, Toast.LENGTH_LONG);

                        toast1.setGravity(Gravity.CENTER, 0, -100);
                        // The red background is applied only in dark mode, matching the layout
                        // choice above.
                        if (!prefs.getBoolean("modo_color", true)) {
                            toast1.getView().setBackgroundColor(Color.RED);
                        }
                        toast1.show();
                        numMesa = txtPicker.getText().toString().replaceAll("\\D+", "");//No estoy seguro de esta línea, a lo mejor se puede borrar sin que influya en nada pero lo dejo por si las moscas
                    } else // Si el texto del picker tiene algo
                    {

                        // pideXML reads opcXML to decide what to request, so it must be set before
                        // the task starts.
                        opcXML = 0;//XML de mesas

                        pideXML tarea = new pideXML();
                        // Runs on the shared thread pool instead of the default serial executor,
                        // so this task is not queued behind other AsyncTasks.
                        tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        // The dialog closes only once a request has started. After an empty entry
                        // or weak WiFi it stays open so the user can retry.
                        pd.dismiss();
                    }
                } else {
                    Toast toast1 = Toast.makeText(ctx, R.string.error_WIFI_seleccionar_mesa, Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.CENTER, 0, -100);
                    if (!prefs.getBoolean("modo_color", true)) {
                        toast1.getView().setBackgroundColor(Color.RED);
                    }
                    toast1.show();
                }


            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.dismiss();
            }
        });
    }

    /**
     * Asks for an alias for a new note. Unlike the table picker there is no digit filtering, so
     * any text, including empty, is passed to abrirNotaNueva.
     */
    private void btnPedirAlias() {

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View picker = null;
        if (inflater != null) {
            if (prefs.getBoolean("modo_color", true)) {
                picker = inflater.inflate(R.layout.picker_nota_claro, (ViewGroup) findViewById(R.id.picker_mesa));
            } else {
                picker = inflater.inflate(R.layout.picker_nota, (ViewGroup) findViewById(R.id.picker_mesa));
            }
        }
        AlertDialog.Builder popDialog = new AlertDialog.Builder(ctx);
        popDialog.setView(picker);

        final AlertDialog pd = popDialog.create();
        pd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        pd.getWindow().setGravity(Gravity.CENTER);
        pd.show();
        final EditText txtPicker = picker.findViewById(R.id.txtPicker);
        Button btnAceptar = picker.findViewById(R.id.btnPickerAceptar);
        Button btnCancel = picker.findViewById(R.id.btnPickerCancelar);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (UtilsNetwork.nivelDelWifiActual() > nivelWIFI) {
                    abrirNotaNueva(txtPicker.getText().toString());

                } else {
                    Toast toast1 = Toast.makeText(ctx, R.string.error_WIFI_seleccionar_mesa, Toast.LENGTH_LONG);
                    toast1.setGravity(Gravity.CENTER, 0, -100);
                    if (!prefs.getBoolean("modo_color", true)) {
                        toast1.getView().setBackgroundColor(Color.RED);
                    }
                    toast1.show();
                }


            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.dismiss();
            }
        });
    }

    /**
     * All four table images are chosen from the same salon value, getIdMesa.
     */
    private void chooseTableImage(Salon salon) {
        this.idTableImageR = UtilsGlop.getTableImageBackgroundR(salon.getIdMesa());
        this.idTableImageV = UtilsGlop.getTableImageBackgroundV(salon.getIdMesa());
        this.idTableImageN = UtilsGlop.getTableImageBackgroundN(salon.getIdMesa());
        this.idTableImageA = UtilsGlop.getTableImageBackgroundA(salon.getIdMesa());
    }

    /**
     * Loads employee, occupied tables, current salon and salons from the launching intent. Any
     * exception in the outer block falls back to fetching occupied tables and reading salons from
     * XML.
     */
    private void getDatosIntent() {
        try {
            //Recibo el empleado identificado
            if (empleado == null)
                empleado = (Empleado) getIntent().getExtras().getSerializable("empleado");

            //Establezco como PreferenceSettings a Camarero el Integer del empleado
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            // Stores the employee id as text. If empleado is still null this line throws, which
            // skips the remaining intent reads and goes to the fallback.
            editor.putString("Camarero", String.valueOf(empleado.getIdEmpleado()));
            editor.apply(); //guarda el Shared Preference
            editor.commit();
            // Las notificaciones de servir de este camarero hacen referencia a TB_EMPLEADOS
            empleado.addToBd(dbHelper);

            //Las mesas ocupadas recibidas
            mesasOcupadas = (ArrayList<Mesa>) getIntent().getExtras().getSerializable("mesasOcupadas");
            // A missing or empty list is fetched again instead of being trusted as "no tables
            // occupied".
            if (mesasOcupadas == null || mesasOcupadas.size() == 0) {
                getMesasOcupadas();
            }
            //Reconozco el salón actual
            idSalonActual = getIntent().getIntExtra("idSalonActual", -1);

            //Y por último recibo los salones
            salones = (ArrayList<Salon>) getIntent().getExtras().getSerializable("salones");
            try {
                // Defaults to false when the extra is missing. A failure here is caught locally so
                // that the salons already read are kept.
                conexion_perdida = getIntent().getBooleanExtra("fallo_conexion", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            escribeLineaTxt("Metodo (getDatosIntent " + e.getMessage());
            getMesasOcupadas();
            salones = XMLsalones.readSalonesXML();
        }
        ArrayList<Salon> sa2 = new ArrayList<>();
        // In shop mode any loaded salons are discarded and replaced by a single "Principal" salon
        // with id 0.
        if (prefs.getInt("modo_comercio", 0) == 1) {
            Salon principal = new Salon();
            principal.setIdSalon(0);
            principal.setDescripcion("Principal");
            sa2.add(principal);
            salones = sa2;
        }

        // Adds a tab that shows parked notes as pseudo-tables. It always gets salon id 1, which
        // differs from the id 0 used for "Principal" in shop mode.
        if (prefs.getBoolean("mostrar_notas", false)) {
            //Añado un TAB muy especial al final :-)
            Salon tabNotas = new Salon();
            tabNotas.setDescripcion("Notas aparcadas");
            // In shop mode the tab goes into sa2 after "Principal". Otherwise it is appended to
            // the salons already loaded.
            if (prefs.getInt("modo_comercio", 0) == 1) {
                tabNotas.setIdSalon(1);

                ArrayList<TB_Ticket> notas = XMLnotas.readNotas();
                ArrayList<TB_Ticket> notas2 = new ArrayList<>();
                // "zonas_notas" defaults to true, which shows every note. When it is false, only
                // notes whose getIdCamareroCobro equals the current employee's id are kept.
                if (!prefs.getBoolean("zonas_notas", true)) {
                    for (int i = 0; i < notas.size(); i++) {
                        if (empleado.getIdEmpleado() == notas.get(i).getIdCamareroCobro()) {
                            notas2.add(notas.get(i));
                        }
                    }
                    notas.clear();
                    notas.addAll(notas2);
                }

                ArrayList<Mesa> m = new ArrayList<>();
                for (int i = 0; i < notas.size(); i++) {
                    Mesa mAux = new Mesa();
                    // The ticket id is used both as the table id and as the state key, so each
                    // note is opened as if it were a table.
                    mAux.setIdMesa(notas.get(i).getIdTicket() + "");
                    mAux.setMesaEstado(new MesaEstado(notas.get(i).getIdTicket() + ""));

                    String id = "0" + notas.get(i).getIdTicket();
                    // Takes the last two digits of the ticket id, for example 20345 gives "45".
                    // Ids below 10 get a leading zero.
                    String idNota = id.charAt(id.length() - 2) + "" + id.charAt(id.length() - 1);

                    // The label is the alias, a line break, and then those two digits.
                    mAux.setNumMesaDescr(notas.get(i).getAlias() + " \n" + idNota);

                    m.add(mAux);
                }
                tabNotas.setMesasEnSalon(m);

                sa2.add(tabNotas);
                salones = sa2;
            } else {
                tabNotas.setIdSalon(1);

                ArrayList<TB_Ticket> notas = XMLnotas.readNotas();
                ArrayList<TB_Ticket> notas2 = new ArrayList<>();
                // Same employee filter as in shop mode.
                if (!prefs.getBoolean("zonas_notas", true)) {
                    for (int i = 0; i < notas.size(); i++) {
                        if (empleado.getIdEmpleado() == notas.get(i).getIdCamareroCobro()) {
                            notas2.add(notas.get(i));
                        }
                    }
                    notas.clear();
                    notas.addAll(notas2);
                }


                ArrayList<Mesa> m = new ArrayList<>();
                for (int i = 0; i < notas.size(); i++) {
                    Mesa mAux = new Mesa();
                    mAux.setIdMesa(notas.get(i).getIdTicket() + "");
                    mAux.setMesaEstado(new MesaEstado(notas.get(i).getIdTicket() + ""));

                    String id = "0" + notas.get(i).getIdTicket();
                    // Same two-digit suffix as above, for example 7812 gives "12".
                    String idNota = id.charAt(id.length() - 2) + "" + id.charAt(id.length() - 1);

                    mAux.setNumMesaDescr(notas.get(i).getAlias() + " \n" + idNota);

                    m.add(mAux);
                }
                tabNotas.setMesasEnSalon(m);

                // Appended last, so the notes tab is always the final page.
                salones.add(tabNotas);
            }
        }
    }

    /**
     * Returns m, not the mesa field.
     */
    private Mesa getMesa() {
        return m;
    }

    private void inflateDetalleSalon() {

        // Pages are indexed by position; tablaHashIdSalones turns the position into the salon id.
        // It must hold an entry for every page.
        posicionSalonActual = this.pager.getCurrentItem();

        int position = tablaHashIdSalones.get(posicionSalonActual);

        salon = XMLsalones.getSalonById(getSalones(), position);

        // Only tables in state "O" are listed in the drawer.
        ArrayList<Mesa> mesas = XMLmesas.getMesasEnSalon(getMesasOcupadas(), position, "O");

        Log.d("HOME_ACTIVITY", "Inflando mesas detalle salon: mesas ocupadas:" + mesasOcupadas);

        txtSalonSlidingDrawer.setText(String.format(Locale.getDefault(), "%d: %s", salon.getIdSalon(), salon.getDescripcion()));

        if (prefs.getBoolean("modo_color", true))
            txtSalonSlidingDrawer.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
        else
            txtSalonSlidingDrawer.setTextColor(Color.WHITE);

        // Removes rows from the end down to index 2, so the first two rows of the table are kept.
        // Going backwards keeps the remaining indices valid while removing.
        for (int i = tableSlidingDrawer.getChildCount(); i >= 2; i--)
            tableSlidingDrawer.removeView(tableSlidingDrawer.getChildAt(i));

        for (Mesa m : mesas) {

            TableRow tableRow = new TableRow(ctx);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            tableRow.setLayoutParams(layoutParams);

            // Tables with a pending notification get an alarm icon before the number. The Mesa is
            // flagged here; this method never clears the flag.
            if (dbHelper.mesaTieneNotificacion(m.getIdMesa())) {

                LinearLayout ll = new LinearLayout(ctx);
                ImageView img = new ImageView(ctx);
                TextView tvNumMesa = new TextView(ctx);

                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setGravity(Gravity.CENTER);

                img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.alarm));
                img.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                img.setMaxWidth(15);

                tvNumMesa.setGravity(Gravity.CENTER);
                tvNumMesa.setPadding(0, 15, 0, 0);

                if (prefs.getBoolean("modo_color", true))
                    tvNumMesa.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                else
                    tvNumMesa.setTextColor(getResources().getColor(R.color.whiteFF));

                tvNumMesa.setTextSize(20);
                tvNumMesa.setText(String.format(Locale.getDefault(), "%d", m.getNumeroMesa()));
                // Each cell gets its own listener, so a tap anywhere in the row is handled.
                tvNumMesa.setOnClickListener(this.new MyButtonDetalleSalonListener());

                ll.addView(img);
                ll.addView(tvNumMesa);

                tableRow.addView(ll);

                m.setTieneNotificacion(true);
            } else {

                TextView tvNumMesa = new TextView(ctx);

                tvNumMesa.setGravity(Gravity.CENTER);
                tvNumMesa.setPadding(0, 15, 0, 0);
                if (prefs.getBoolean("modo_color", true))
                    tvNumMesa.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                else
                    tvNumMesa.setTextColor(getResources().getColor(R.color.whiteFF));
                tvNumMesa.setTextSize(20);
                tvNumMesa.setText(String.format(Locale.getDefault(), "%d", m.getNumeroMesa()));
                tvNumMesa.setOnClickListener(this.new MyButtonDetalleSalonListener());
                tableRow.addView(tvNumMesa);
            }

            TextView tvNumComensales = new TextView(ctx);
            if (prefs.getBoolean("modo_color", true))
                tvNumComensales.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            else
                tvNumComensales.setTextColor(getResources().getColor(R.color.whiteFF));
            tvNumComensales.setGravity(Gravity.CENTER);
            tvNumComensales.setPadding(0, 15, 0, 0);
            tvNumComensales.setTextSize(20);
            tvNumComensales.setText(String.format(Locale.getDefault(), "%d pers", m.getMesaEstado().getComensales()));
            Log.i("HOME_ACTIVITY", "Numero comensales: " + m.getMesaEstado().getComensales());
            Log.i("HOME_ACTIVITY", "mesa: " + m.getNumeroMesa() + " importe: " + m.getMesaEstado().getImporte());
            tvNumComensales.setOnClickListener(this.new MyButtonDetalleSalonListener());
            tableRow.addView(tvNumComensales);

            TextView tvImporte = new TextView(ctx);
            if (prefs.getBoolean("modo_color", true))
                tvImporte.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            else
                tvImporte.setTextColor(getResources().getColor(R.color.whiteFF));
            tvImporte.setGravity(Gravity.END);
            tvImporte.setPadding(0, 15, 50, 0);
            tvImporte.setTextSize(20);

            // Uses %s, so the amount appears as getImporte() renders it, followed by the euro
            // sign.
            tvImporte.setText(String.format(Locale.getDefault(), "%s €", m.getMesaEstado().getImporte()));
            tvImporte.setOnClickListener(this.new MyButtonDetalleSalonListener());
            tableRow.addView(tvImporte);
            tableSlidingDrawer.addView(tableRow);
        }
    }

    private ScrollView inflateMesasEnSalon(Salon s) {
        RelativeLayout tableLayout = new RelativeLayout(this);
        LinearLayout mainContent = new LinearLayout(this);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ArrayList<Mesa> mesas = XMLmesas.getMesasEnSalon(getMesasOcupadas(), s.getIdSalon(), "T");

        ArrayList<Salon> salonesDisenyo = XMLsalones.readSalonesDisenyoXML();

        int heightReal = 0;

        // Number of full rows, by integer division; 7 tables at 3 per row gives 2, and the +1
        // below covers the partial row. getMesasPorFila() must not be 0 here.
        int alto = mesas.size() / s.getMesasPorFila();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        heightReal = metrics.heightPixels;

        // Height needed for every row is (mesaAlto + 10) * (alto + 1); with mesaAlto 100 and alto
        // 2 that is 330. A taller screen keeps its own height minus 250; otherwise the area grows
        // to 330 so every row fits.
        if (heightReal > ((s.getMesaAlto() + 10) * (alto + 1)))
            heightReal -= 250;
        else
            heightReal = ((s.getMesaAlto() + 10) * (alto + 1));

        tableLayout.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightReal));

        Salon b = s;

        // Looks up the saved design with the same salon id; if several match, the last wins.
        // Without a match b stays as s.
        for (int i = 0; i < salonesDisenyo.size(); i++) {
            if (salonesDisenyo.get(i).getIdSalon() == b.getIdSalon())
                b = salonesDisenyo.get(i);
        }

        // Drops saved design entries whose table number is no longer among the current tables. It
        // only runs when the design has more entries than there are tables. The j-- stops the
        // element after a removed one from being skipped. When no design matched, b is s itself,
        // so this edits the caller's salon list.
        if (mesas.size() < b.getMesasEnSalon().size()) {
            for (int j = 0; j < b.getMesasEnSalon().size(); j++) {
                boolean existe = false;

                for (int i = 0; i < mesas.size(); i++) {
                    if (mesas.get(i).getNumeroMesa() == b.getMesasEnSalon().get(j).getNumeroMesa())
                        existe = true;
                }

                if (!existe) {
                    b.getMesasEnSalon().remove(b.getMesasEnSalon().get(j));
                    j--;
                }
            }
        }

        // Puts the pruned design back in place of the first entry with the same id.
        for (int i = 0; i < salonesDisenyo.size(); i++) {
            if (salonesDisenyo.get(i).getIdSalon() == b.getIdSalon()) {
                salonesDisenyo.set(i, b);
                break;
            }
        }

        // The pruned design is saved only while the connection is up, so a view built from stale
        // data does not overwrite the stored layout.
        if (!conexion_perdida)
            XMLsalones.writeSalonesDisenyoXML(salonesDisenyo, false);

        Log.d("HOME_ACTIVITY", "inflateMesasEnSalon(): mesas ocupadas:" + mesasOcupadas);

        TableRow.LayoutParams rl = new TableRow.LayoutParams(0);

        rl.height = b.getMesaAlto();
        rl.width = b.getMesaAncho();

        chooseTableImage(b);

        int aux1 = 25;
        int aux2 = 25;
        int aux3 = 35;
        int aux4 = 35;
        int fila = 1;
        for (int i = 0; i < mesas.size(); i++) {
            Mesa m = mesas.get(i);

            Button bn = new Button(this);

            // State L, O and X map to the V, R and N images; any other state uses the A image.
            if (m.getMesaEstado().getEstado().equals("L"))
                bn.setBackgroundResource(idTableImageV);
            else if (m.getMesaEstado().getEstado().equals("O"))
                bn.setBackgroundResource(idTableImageR);
            else if (m.getMesaEstado().getEstado().equals("X"))
                bn.setBackgroundResource(idTableImageN);
            else
                bn.setBackgroundResource(idTableImageA);

            bn.setLayoutParams(new ViewGroup.LayoutParams(100, 100));

            bn.setText(String.format(Locale.getDefault(), "%d", m.getNumeroMesa()));
            bn.setTextSize(20);
            bn.setShadowLayer(2, 3, 3, Color.parseColor("#C6CCBA"));

            bn.setOnClickListener(this.new MyButtonListener());
            bn.setOnLongClickListener(this.new MyButtonListener());

            // Adding with rl replaces the 100x100 params set above, so each button takes the
            // salon's mesaAncho by mesaAlto. The same rl object is shared by every button.
            tableLayout.addView(bn, rl);

            // With no saved design, tables are placed on a grid stepping 150 from (25,25),
            // wrapping after getMesasPorFila(). With 3 per row: (25,25), (175,25), (325,25), then
            // (25,175). The position is also stored in the Mesa.
            if (b.getMesasEnSalon().isEmpty()) {
                if (b.getMesasPorFila() == fila) {
                    bn.setX(aux1);
                    bn.setY(aux2);
                    mesas.get(i).setX(aux1);
                    mesas.get(i).setY(aux2);
                    aux2 += 150;
                    fila = 1;
                    aux1 = 25;
                } else {
                    bn.setX(aux1);
                    bn.setY(aux2);
                    mesas.get(i).setX(aux1);
                    mesas.get(i).setY(aux2);
                    aux1 += 150;
                    fila++;
                }
            } else {
                boolean coincide = false;

                for (int j = 0; j < b.getMesasEnSalon().size(); j++) {
                    if (b.getMesasEnSalon().get(j).getNumeroMesa() == mesas.get(i).getNumeroMesa()) {
                        bn.setX(b.getMesasEnSalon().get(j).getX());
                        bn.setY(b.getMesasEnSalon().get(j).getY());
                        coincide = true;
                    }
                }

                // Tables missing from the saved design are cascaded diagonally from (35,35) in
                // steps of 35, so they do not stack exactly.
                if (!coincide) {
                    bn.setX(aux3);
                    bn.setY(aux4);
                    aux3 += 35;
                    aux4 += 35;
                }
            }
        }

        // The background comes from the design's fondo when one was found.
        scrollView.setBackgroundResource(UtilsGlop.getBackground(b.getIdFondo()));
        mainContent.addView(tableLayout);

        // Linea inferior casi inutil
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainContent.addView(new LinearLayout(this));
        mainContent.addView(linearLayout);

        scrollView.addView(mainContent);

        return scrollView;
    }

    private ScrollView inflateMesasEnSalon2(Salon s) {

        int altoScroll, anchoScroll;
        int salir = 500;
        slidingDrawer.setVisibility(View.GONE);

        if (tienePantallaGrande()) {
            // Scroll size grows with table count. On a large screen, 12 tables give 12/5=2, so
            // 2*220+220 = 660 high and 660+2*100+500 = 1360 wide. On a small screen, 12/2=6 gives
            // 2580 and 2580+600+500 = 3680. A small screen with fewer than 2 tables gets height 0.
            altoScroll = (s.getMesasEnSalon().size() / 5) * 220 + 220;
            anchoScroll = altoScroll + (s.getMesasEnSalon().size() / 5) * 100 + salir;
        } else {
            altoScroll = (s.getMesasEnSalon().size() / 2) * 430;
            anchoScroll = altoScroll + (s.getMesasEnSalon().size() / 2) * 100 + salir;
        }
        String descr = s.getDescripcion();
        LinearLayout mainContent = new LinearLayout(this);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout tableLayout = new RelativeLayout(this);
        Salon b;

        // Salon id 0 is shown as the comercios screen with search and sale buttons instead of
        // tables.
        if (s.getIdSalon() != 0) {

            // The table area is square, taking anchoScroll for both sides.
            tableLayout.setLayoutParams(new TableRow.LayoutParams(anchoScroll, anchoScroll));

            ArrayList<Mesa> mesas = XMLmesas.getMesasEnSalon(getMesasOcupadas(), s.getIdSalon(), "T");
            ArrayList<Salon> salonesDisenyo = XMLsalones.readSalonesDisenyoXML();

            // This salon lays out its own table list rather than the tables read for the salon.
            if (s.getDescripcion().equalsIgnoreCase("notas aparcadas"))
                mesas = s.getMesasEnSalon();

            b = s;

            for (int i = 0; i < salonesDisenyo.size(); i++) {
                if (salonesDisenyo.get(i).getIdSalon() == b.getIdSalon()) {
                    b = salonesDisenyo.get(i);
                    // Keeps the incoming description on the design copy so the "notas aparcadas"
                    // checks below still match.
                    b.setDescripcion(descr);
                }
            }

            if (mesas.size() < b.getMesasEnSalon().size()) {
                for (int j = 0; j < b.getMesasEnSalon().size(); j++) {
                    boolean existe = false;

                    for (int i = 0; i < mesas.size(); i++) {
                        if (mesas.get(i).getNumeroMesa() == b.getMesasEnSalon().get(j).getNumeroMesa())
                            existe = true;
                    }

                    if (!existe) {
                        b.getMesasEnSalon().remove(b.getMesasEnSalon().get(j));
                        j--;
                    }
                }
            }

            // The pruned list is only updated in memory; unlike inflateMesasEnSalon, nothing is
            // written back here.
            for (int i = 0; i < salonesDisenyo.size(); i++) {
                if (salonesDisenyo.get(i).getIdSalon() == b.getIdSalon()) {
                    salonesDisenyo.set(i, b);
                    break;
                }
            }

            Log.d("HOME_ACTIVITY", "inflateMesasEnSalon(): mesas ocupadas:" + mesasOcupadas);

            TableRow.LayoutParams rl = new TableRow.LayoutParams(0);

            // For "notas aparcadas", tiles are 220 on large screens and 430 on small ones,
            // matching the per-row steps used for altoScroll. 07 is an octal literal equal to 7.
            if (b.getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                b.setIdMesa(07);
                b.setIdFondo(0);
                if (tienePantallaGrande()) {
                    b.setMesaAncho(220);
                    b.setMesaAlto(220);
                } else {
                    b.setMesaAncho(430);
                    b.setMesaAlto(430);
                }
            }

            rl.height = b.getMesaAlto();
            rl.width = b.getMesaAncho();

            chooseTableImage(b);

            int aux3 = 35;
            int aux4 = 35;
            int aux5 = 25;
            int fila = 1;
            int aux7 = 25;
            for (int i = 0; i < mesas.size(); i++) {
                Mesa m = mesas.get(i);

                Button bn = new Button(this);

                if (m.getMesaEstado().getEstado().equals("L"))
                    bn.setBackgroundResource(idTableImageV);
                else if (m.getMesaEstado().getEstado().equals("O"))
                    bn.setBackgroundResource(idTableImageR);
                else if (m.getMesaEstado().getEstado().equals("X"))
                    bn.setBackgroundResource(idTableImageN);
                else
                    bn.setBackgroundResource(idTableImageA);

                bn.setLayoutParams(new ViewGroup.LayoutParams(100, 100));

                bn.setText(String.format(Locale.getDefault(), "%d", m.getNumeroMesa()));

                // Declared inside the loop, so the += 30 below never accumulates across rows.
                int columna = 130;
                if (b.getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                    bn.setText(m.getNumMesaDescr());
                    bn.setGravity(Gravity.LEFT);
                    if (!tienePantallaGrande()) {
                        bn.setPadding(50, 60, 60, 0);
                        b.setMesasPorFila(2);
                        columna = 500;
                    } else {
                        bn.setPadding(20, 30, 30, 0);
                        b.setMesasPorFila(5);
                        columna = 200;
                    }
                }
                bn.setTextSize(20);
                bn.setShadowLayer(2, 3, 3, Color.parseColor("#C6CCBA"));

                bn.setOnClickListener(this.new MyButtonListener());
                bn.setOnLongClickListener(this.new MyButtonListener());

                tableLayout.addView(bn, rl);

                // Grid placement: x advances by columna, and at row end y advances by columna +
                // 30. For notes on a large screen (columna 200, 5 per row): x = 25, 225, 425, 625,
                // 825, then the next row starts at y = 255. Regular tables step 130 across and 160
                // down. Notes always use the grid and ignore saved positions.
                if (b.getMesasEnSalon().isEmpty() || b.getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                    if (b.getMesasPorFila() == fila) {
                        bn.setX(aux5);
                        bn.setY(aux7);
                        mesas.get(i).setX(aux5);
                        mesas.get(i).setY(aux7);
                        columna += 30;
                        aux7 += columna;
                        fila = 1;
                        aux5 = 25;
                    } else {
                        bn.setX(aux5);
                        bn.setY(aux7);
                        mesas.get(i).setX(aux5);
                        mesas.get(i).setY(aux7);

                        aux5 += columna;
                        fila++;
                    }
                } else {
                    boolean coincide = false;

                    for (int j = 0; j < b.getMesasEnSalon().size(); j++) {
                        if (!b.getDescripcion().equalsIgnoreCase("notas aparcadas"))
                            if (b.getMesasEnSalon().get(j).getNumeroMesa() == mesas.get(i).getNumeroMesa()) {
                                bn.setX(b.getMesasEnSalon().get(j).getX());
                                bn.setY(b.getMesasEnSalon().get(j).getY());
                                coincide = true;
                            }
                    }

                    if (!coincide) {
                        bn.setX(aux3);
                        bn.setY(aux4);
                        aux3 += 35;
                        aux4 += 35;
                    }
                }
            }

            // Notes force fondo 0.
            tableLayout.setBackgroundResource(UtilsGlop.getBackground(b.getIdFondo()));
        } else {
            mainContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            salonComercios = true;

            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = factory.inflate(R.layout.activity_home_comercios, null);

            // The comercios layout is added at a fixed 2000x2000.
            ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(2000, 2000);

            LinearLayout buscar = v.findViewById(R.id.btnBuscar);

            changePage = v.findViewById(R.id.btnVenta);

            // The sale button shows only when "mostrar_notas" is true; it defaults to hidden.
            if (!prefs.getBoolean("mostrar_notas", false))
                changePage.setVisibility(View.GONE);

            changePage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(getItem(1), true);
                }
            });

            buscar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buscar();
                }
            });

            ((ImageView) v.findViewById(R.id.imageBuscar)).setImageDrawable(getDrawable(R.drawable.producto_qr));
            ((ImageView) v.findViewById(R.id.imageVenta)).setImageDrawable(getDrawable(R.drawable.nueva_venta));

            tableLayout.addView(v, rl);
            b = s;
        }

        // In the comercios branch b is s, so the background comes from the salon passed in.
        scrollView.setBackgroundResource(UtilsGlop.getBackground(b.getIdFondo()));
        mainContent.addView(tableLayout);

        // Linea inferior casi inutil
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainContent.addView(new LinearLayout(this));
        mainContent.addView(linearLayout);

        scrollView.addView(mainContent);

        return scrollView;
    }

    public void buscar() {
        // This flag is cleared on every call, whichever dialog is shown afterwards.
        this.buscarCliente = false;
        AlertDialog av_comentario;
        File bdArticulos = new File(UtilsGlop.SDcardPathTalneVo + "bdArticulos.txt");
        // Without the local article file, a warning with a load option is shown instead of the
        // search dialog.
        if (!bdArticulos.exists()) {
            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout;
            // The light layout is the default when the preference has never been set.
            if (prefs.getBoolean("modo_color", true)) {
                layout = li.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            } else {
                layout = li.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            av_comentario = builder.create();
            av_comentario.getWindow().setGravity(Gravity.CENTER);
            av_comentario.show();
            TextView titulo = layout.findViewById(R.id.lblPicker);
            final EditText txtPicker = layout.findViewById(R.id.txtPicker);
            titulo.setText(getResources().getString(R.string.aviso_base_de_datos_no_cargada));
            txtPicker.setVisibility(View.GONE);
            Button btnPickerAceptar = layout.findViewById(R.id.btnPickerAceptar);
            Button btnPickerCancelar = layout.findViewById(R.id.btnPickerCancelar);
            btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    av_comentario.dismiss();
                    mostrarAdvertenciaCargarBDArticulos();
                }
            });
            btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    av_comentario.dismiss();
                }
            });
        } else {
            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = li.inflate(R.layout.picker_cliente_camara, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            av_comentario = builder.create();
            // The keyboard is forced open so the article code can be typed straight away.
            av_comentario.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            av_comentario.getWindow().setGravity(Gravity.CENTER);
            av_comentario.show();
            TextView titulo = layout.findViewById(R.id.lblPicker);
            titulo.setText(getResources().getString(R.string.picker_introduzca_art));
            final EditText txtPicker = layout.findViewById(R.id.txtPicker);
            Button btnPickerAceptar = layout.findViewById(R.id.btnPickerAceptar);
            Button btnPickerCancelar = layout.findViewById(R.id.btnPickerCancelar);
            ImageButton btnCamara = layout.findViewById(R.id.btnCamara);
            btnCamara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    av_comentario.dismiss();
                    escaner = new ZXingScannerView(HomeActivity.this);   // Programmatically initialize the scanner view
                    setContentView(escaner);                // Set the scanner view as the content view
                    // The result handler is set before the camera starts, so the first decoded
                    // code is delivered to this activity. The scanner replaces the whole content
                    // view.
                    escaner.setResultHandler(HomeActivity.this);
                    escaner.startCamera();          // Start camera
                }
            });
            btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String texto = txtPicker.getText().toString();
                    // A blank entry is replaced by fixed text, so this dialog never passes an
                    // empty search. An empty search with avanzada false is how
                    // mostrarArtRelacionados asks for related articles.
                    if (texto.trim().equalsIgnoreCase("")) texto = "busqueda vacia";
                    buscar2(texto, true, articuloTPVseleccionado);
                    av_comentario.dismiss();
                }
            });
            btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    av_comentario.dismiss();
                }
            });
        }
    }

    /**
     * Returns true for both the LARGE and the XLARGE size classes. The size bits are masked out of
     * screenLayout before comparing.
     */
    private boolean tienePantallaGrande() {
        boolean esAltaResolucion = false;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // on a large screen device ...
            esAltaResolucion = true;
        }

        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // on an extra large screen device ...
            esAltaResolucion = true;
        }
        return esAltaResolucion;
    }

    private void buscar2(String busqueda, boolean avanzada, ArticuloTPV articuloTPV) {
        // The serial executor is held by the PC listener (SocketServerAsyncTask) in live mode.
        new BuscarArticulos(busqueda, avanzada, articuloTPV).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Descarga del servidor los datos extra del artículo seleccionado y los guarda en el JSON local
    private void cargarExtras() {
        String xml = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=39]" + articuloTPVseleccionado.getIdArticuloTPV());
        if (xml != null && !xml.equals("")) {
            File extras = new File(JSONdatosExtra.SDextrasJSON);
            // The old file is removed only once the server has returned a non-empty reply. On a
            // null or empty reply the previous JSON stays on disk, and readDatosExtra then reads
            // that content.
            if (extras.exists()) {
                extras.delete();
            }
            if (SplashActivity.compruebaYcopia(xml, JSONdatosExtra.SDextrasJSON)) {
                Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes autom\u00e1tico");
            }
        }
    }

    private void addRelacionados() {
        // The extras must be downloaded first, so that readDatosExtra reads data for
        // articuloTPVseleccionado.
        cargarExtras();
        DatosExtraArticulos datosExtra = JSONdatosExtra.readDatosExtra();
        // Each related entry adds one article, looked up by id within its own family.
        for (int i = 0; i < datosExtra.getRelacionados().size(); i++) {
            ArticuloRelacionado relacionado = datosExtra.getRelacionados().get(i);
            // Both ids are parsed with Integer.parseInt, so a non-numeric family or article id
            // throws NumberFormatException and stops the loop.
            ArrayList<ArticuloTPV> articulosFamilia = XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(Integer.parseInt(relacionado.getIdFamilia()));
            articuloTPVseleccionado.addArtRelacionado(XMLarticulosTPV.getArticuloById(articulosFamilia,
                    Integer.parseInt(datosExtra.getRelacionados().get(i).getIdArticuloRel())));
        }
    }

    private void mostrarArtRelacionados() {
        buscar2("", false, articuloTPVseleccionado);
    }

    /**
     * Downloads the extra URLs for the selected article and shows them in a fullscreen swipe
     * dialog. The parent dialog is shown again on close.
     */
    private void mostrarImgRelacionadas(AlertDialog.Builder dialogPadre) {
        DatosExtraArticulos datosExtra = JSONdatosExtra.readDatosExtra();
        int numUrls = datosExtra.getUrls().size();
        String[] urls = new String[numUrls];
        for (int i = 0; i < numUrls; i++) {
            urls[i] = datosExtra.getUrls().get(i).getUrl();
        }
        // se vacía la carpeta de imágenes relacionadas antes de descargar las nuevas
        File carpeta = new File(UtilsGlop.SDcardPathTalneVo + "ImagenesRelacionadas");
        // If the folder does not exist, nothing is deleted. Emptying it first keeps images from
        // the previous article out of the new set.
        if (carpeta.isDirectory()) {
            String[] ficheros = carpeta.list();
            for (int i = 0; i < ficheros.length; i++) {
                new File(carpeta, ficheros[i]).delete();
            }
        }
        new DownloadImagesTask(new DownloadImagesTask.AsyncResponse() {
            @Override
            public void processFinish(ArrayList<Uri> output) {
                // The list is rebuilt on every completed download, dropping the previous set.
                listImages = new ArrayList<>();
                int numImagen = 1;
                for (int i = 0; i < output.size(); i++) {
                    // Only the count of downloaded images is used here; each image is reloaded
                    // from a file named after the article id plus a 1-based counter. For article
                    // 57 with three results that gives "57-1", "57-2" and "57-3", at positions 0
                    // to 2.
                    listImages.add(getImageFromFile(articuloTPVseleccionado.getIdArticuloTPV() + "-" + numImagen, i));
                    numImagen++;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx,
                        android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                // Closing this dialog calls show() again on the parent builder, which builds and
                // shows a new parent dialog each time.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogPadre.show();
                    }
                });
                View layout = ((LayoutInflater) UtilsApp.getContext().getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_art_relacionados, (ViewGroup) findViewById(R.id.picker_mesa));
                layout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout.setPadding(20, 20, 20, 20);
                TextView tvCabecera = layout.findViewById(R.id.tvCabecera);
                tvCabecera.setText(articuloTPVseleccionado.getDescripcion());
                SwipeImageAdapter adapter = new SwipeImageAdapter();
                ViewPager pager = layout.findViewById(R.id.isRelacionados);
                pager.setAdapter(adapter);
                pager.setCurrentItem(0);
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Pages whose index is in the shared posVideo list hold video. Scrolling
                        // onto one shows the video and starts it, and any other page hides it.
                        if (posVideo.contains(position)) {
                            videoView.setVisibility(View.VISIBLE);
                            videoView.start();
                        } else if (videoView != null) {
                            videoView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Selecting a page only changes visibility. Playback is started from
                        // onPageScrolled.
                        if (posVideo.contains(position)) {
                            videoView.setVisibility(View.VISIBLE);
                        } else if (videoView != null) {
                            videoView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                FloatingActionButton fabCerrar = layout.findViewById(R.id.fabCerrar);
                builder.setView(layout);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                fabCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss comes first so the dismiss listener reopens the parent dialog.
                        alertDialog.dismiss();
                        alertDialog.cancel();
                    }
                });
            }
        }, getApplicationContext(), getResources(), articuloTPVseleccionado).execute(urls);
    }

    private void mostrarAlergenos(AlertDialog.Builder dialogPadre) {
        // Any exception here is caught and ignored, so a failure shows no dialog at all.
        try {
            ArrayList<Alergeno> alergenos = JSONalergenos.readAlergenos();
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            // Dismissing the allergen dialog reopens the parent through its builder, the same way
            // the image dialog does.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogPadre.show();
                }
            });
            LinearLayout lytPrincipal = new LinearLayout(UtilsApp.getContext());
            lytPrincipal.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lytPrincipal.setPadding(20, 20, 20, 20);
            lytPrincipal.setGravity(Gravity.CENTER);
            lytPrincipal.setOrientation(LinearLayout.VERTICAL);
            LinearLayout lytFila1 = new LinearLayout(UtilsApp.getContext());
            lytFila1.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lytFila1.setPadding(20, 20, 20, 20);
            lytFila1.setGravity(Gravity.CENTER);
            LinearLayout lytFila2 = new LinearLayout(UtilsApp.getContext());
            lytFila2.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lytFila2.setPadding(20, 20, 20, 20);
            lytFila2.setGravity(Gravity.CENTER);
            for (int i = 0; i < articuloTPVseleccionado.getAlergenos().size(); i++) {
                // Only ids that also appear in the allergen catalogue get an image. An id missing
                // from the catalogue is skipped silently.
                for (int j = 0; j < alergenos.size(); j++) {
                    if (alergenos.get(j).getId() == articuloTPVseleccionado.getAlergenos().get(i).intValue()) {
                        ImageView imgAlergeno = new ImageView(UtilsApp.getContext());
                        // Large screens get 140 px images and all others get 160 px.
                        if (tienePantallaGrande()) {
                            imgAlergeno.setMinimumHeight(140);
                            imgAlergeno.setMinimumWidth(140);
                        } else {
                            imgAlergeno.setMinimumHeight(160);
                            imgAlergeno.setMinimumWidth(160);
                        }
                        // BitmapFactory.decodeFile returns null if the PNG is missing or
                        // unreadable, which leaves the image view empty.
                        imgAlergeno.setImageBitmap(BitmapFactory.decodeFile(UtilsGlop.SDcardPathTalneVo + "imgAlergenos/"
                                + String.valueOf(articuloTPVseleccionado.getAlergenos().get(i)) + ".png"));
                        // la primera mitad de alérgenos va en la primera fila y el resto en la segunda
                        if (i < articuloTPVseleccionado.getAlergenos().size() / 2) {
                            lytFila1.addView(imgAlergeno);
                        } else {
                            lytFila2.addView(imgAlergeno);
                        }
                    }
                }
            }
            TextView titulo = new TextView(UtilsApp.getContext());
            titulo.setText(getResources().getString(R.string.alg) + " de " + articuloTPVseleccionado.getDescripcion());
            titulo.setTextColor(getResources().getColor(R.color.black));
            titulo.setGravity(Gravity.CENTER);
            titulo.setTextSize(20.0F);
            titulo.setTypeface(null, Typeface.BOLD);
            lytPrincipal.addView(titulo);
            lytPrincipal.addView(lytFila1);
            lytPrincipal.addView(lytFila2);
            builder.setView(lytPrincipal);
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Builds and shows the advanced filter dialog for articuloTPVseleccionado. There are four
     * multi-select spinners (colour, size, warehouse, complement). Every selection change narrows
     * auxiliar and refills the other spinners with only the values that remain.
     */
    private void mostrarFiltro(final AlertDialog.Builder builder) {
        final ArrayList<ArticuloFormato> formatos = XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV());
        final ArrayList<String> tallas = new ArrayList<>();
        final ArrayList<String> colores = new ArrayList<>();
        final ArrayList<String> complementos = new ArrayList<>();
        final ArrayList<String> almacenes = getAlmacenesDescripcion();

        // Starts from the article's full stock, so pressing the button before filtering shows
        // everything.
        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
        for (int i = 0; i < formatos.size(); i++) {
            tallas.add(formatos.get(i).getDescripcionTalla());
            colores.add(formatos.get(i).getDescripcionColor());
            complementos.add(formatos.get(i).getDescripcionComplemento());
        }

        // A HashSet removes repeated descriptions but keeps no order. The lists come out in set
        // iteration order, not format order.
        Set<String> set = new HashSet<>(colores);
        colores.clear();
        colores.addAll(set);

        set = new HashSet<>(tallas);
        tallas.clear();
        tallas.addAll(set);

        set = new HashSet<>(complementos);
        complementos.clear();
        complementos.addAll(set);

        LayoutInflater factory = (LayoutInflater) UtilsApp.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(
                R.layout.filtro_avanzado,
                (ViewGroup) findViewById(R.id.picker_generico));

        textEntryView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AlertDialog.Builder botDialog = new AlertDialog.Builder(UtilsApp.getContext());
        botDialog.setView(textEntryView);
        Button bot = textEntryView.findViewById(R.id.button2);

        spColor = textEntryView.findViewById(R.id.spColor);
        spTalla = textEntryView.findViewById(R.id.spTalla);
        spAlmacen = textEntryView.findViewById(R.id.spAlmacen);
        spComplementos = textEntryView.findViewById(R.id.spComplemento);

        // When hayComp says the article has no complements, the spinner and its label are hidden.
        // The spinner is still filled below, and every listener still reads its selection.
        if (!hayComp(complementos)) {
            spComplementos.setVisibility(View.GONE);
            textEntryView.findViewById(R.id.textView12).setVisibility(View.GONE);
        }

        // Placeholders go in after deduplication, so they always sit at index 0 and never merge
        // with a real value.
        tallas.add(0, "TODAS");
        colores.add(0, "TODOS");
        complementos.add(0, "TODOS");
        almacenes.add(0, "TODOS");

        spColor.setItems(colores, "TODOS", this);
        spTalla.setItems(tallas, "TODAS", this);
        spAlmacen.setItems(almacenes, "TODOS", this);
        spComplementos.setItems(complementos, "TODOS", this);

        // Formats that still have stock after filtering. Each listener refills it, and it feeds
        // the lists used to repopulate the spinners.
        final ArrayList<ArticuloFormato> auxFormatos = new ArrayList<>();

        //-----------------LISTENERS--------------------
        spAlmacen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Nothing happens when no warehouse is selected. Unlike the other listeners, the
                // reset of primero is also skipped in that case.
                if (spAlmacen.getSelectedItems().size() > 0) {
                    ArrayList<String> sTallas = spTalla.getSelectedItems();
                    ArrayList<String> sColores = spColor.getSelectedItems();
                    ArrayList<String> sComplementos = spComplementos.getSelectedItems();
                    ArrayList<String> sAlmacen = spAlmacen.getSelectedItems();
                    // All four spinners are back at their placeholder or empty, so the
                    // first-filter marker is cleared. The next real selection then becomes the new
                    // first filter.
                    if ((spTalla.getSelectedItems().size() == 1 && spTalla.getSelectedItems().get(0).equals("TODAS") || spTalla.getSelectedItems().size() == 0) &&
                            (spAlmacen.getSelectedItems().size() == 1 && spAlmacen.getSelectedItems().get(0).equals("TODOS") || spAlmacen.getSelectedItems().size() == 0) &&
                            (spComplementos.getSelectedItems().size() == 1 && spComplementos.getSelectedItems().get(0).equals("TODOS") || spComplementos.getSelectedItems().size() == 0) &&
                            (spColor.getSelectedItems().size() == 1 && spColor.getSelectedItems().get(0).equals("TODOS") || spColor.getSelectedItems().size() == 0)) {
                        primero = "";
                    }
                    ArrayList<Stock> stock = new ArrayList<>();
                    // The placeholder alone, with no other filter active, means no restriction.
                    // The full stock is reloaded and the warehouse flag is dropped.
                    if (spAlmacen.getSelectedItems().size() == 1 && spAlmacen.getSelectedItems().get(0).equals("TODOS") && !filtroColores && !filtroTalla && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroAlmacen = false;
                    } else if (spAlmacen.getSelectedItems().size() == 0 && !filtroColores && !filtroTalla && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroAlmacen = false;

                    } else if (spAlmacen.getSelectedItems().size() > 0 && !spAlmacen.getSelectedItems().get(0).equals("TODOS")) {
                        filtroAlmacen = true;
                        if (primero.equals("")) {
                            primero = "almacen";
                        }
                    }
                    // As the first filter, warehouse always starts from the full stock rather than
                    // from what later filters left in auxiliar.
                    if (primero.equals("almacen")) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                    }
                    // The stock list is built before auxiliar is cleared, because filtraAlmacen
                    // reads from auxiliar. Results for each selected warehouse are appended, so
                    // several warehouses combine, while each spinner filters what the previous
                    // ones left.
                    for (int p = 0; p < spAlmacen.getSelectedItems().size(); p++) {
                        stock.addAll(filtraAlmacen(formatos, auxiliar, spAlmacen.getSelectedItems().get(p)));
                    }
                    auxiliar.clear();
                    auxiliar.addAll(stock);


                    auxFormatos.clear();
                    // Stock rows hold the format id as a string, so the numeric id is turned into
                    // a string for the match; for example id 12 matches "12". A format with
                    // several matching rows is added once per row, and the repeats are removed by
                    // the HashSet pass below.
                    for (int x = 0; x < formatos.size(); x++) {
                        for (int y = 1; y < auxiliar.size(); y++) {
                            if (auxiliar.get(y).getFormato() != null && auxiliar.get(y).getFormato().equals("" + formatos.get(x).getIdFormatoVenta())) {
                                auxFormatos.add(formatos.get(x));
                            }
                        }
                    }

                    tallas.clear();
                    colores.clear();
                    complementos.clear();
                    for (int i1 = 0; i1 < auxFormatos.size(); i1++) {
                        tallas.add(auxFormatos.get(i1).getDescripcionTalla());
                        colores.add(auxFormatos.get(i1).getDescripcionColor());
                        complementos.add(auxFormatos.get(i1).getDescripcionComplemento());
                    }
                    // The warehouse list is only restored to the full set when warehouse was the
                    // first filter.
                    if (primero.equals("almacen")) {
                        almacenes.clear();
                        almacenes.addAll(getAlmacenesDescripcion());
                        almacenes.add(0, "TODOS");
                    }
                    Set<String> set = new HashSet<>(colores);
                    colores.clear();
                    colores.addAll(set);

                    set = new HashSet<>(tallas);
                    tallas.clear();
                    tallas.addAll(set);

                    set = new HashSet<>(complementos);
                    complementos.clear();
                    complementos.addAll(set);
                    // The placeholders are added again after deduplication so they stay first.
                    tallas.add(0, "TODAS");
                    colores.add(0, "TODOS");
                    complementos.add(0, "TODOS");

                    // The spinner matching primero keeps its items. The others are refilled with
                    // the new lists, passing back their previous selections, which were read at
                    // the start of this handler before any refill.
                    if (primero.equals("talla")) {
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("color")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("complemento")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                    } else {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spTalla.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> sTallas = spTalla.getSelectedItems();
                ArrayList<String> sColores = spColor.getSelectedItems();
                ArrayList<String> sComplementos = spComplementos.getSelectedItems();
                if ((spTalla.getSelectedItems().size() == 1 && spTalla.getSelectedItems().get(0).equals("TODAS") || spTalla.getSelectedItems().size() == 0) &&
                        (spAlmacen.getSelectedItems().size() == 1 && spAlmacen.getSelectedItems().get(0).equals("TODOS") || spAlmacen.getSelectedItems().size() == 0) &&
                        (spComplementos.getSelectedItems().size() == 1 && spComplementos.getSelectedItems().get(0).equals("TODOS") || spComplementos.getSelectedItems().size() == 0) &&
                        (spColor.getSelectedItems().size() == 1 && spColor.getSelectedItems().get(0).equals("TODOS") || spColor.getSelectedItems().size() == 0)) {
                    primero = "";
                }

                // The reset of primero above runs even when no size is selected; the filtering
                // below only runs when at least one is.
                if (spTalla.getSelectedItems().size() > 0) {
                    ArrayList<Stock> stock = new ArrayList<>();
                    // Same rules as the warehouse listener. The placeholder with no other filter
                    // active reloads the full stock, and a real size marks the filter active and
                    // may make it the first filter.
                    if (spTalla.getSelectedItems().size() == 1 && spTalla.getSelectedItems().get(0).equals("TODAS") && !filtroColores && !filtroAlmacen && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroTalla = false;

                    } else if (spTalla.getSelectedItems().size() == 0 && !filtroColores && !filtroAlmacen && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroTalla = false;
                    } else if (spTalla.getSelectedItems().size() > 0 && !spTalla.getSelectedItems().get(0).equals("TODAS")) {
                        filtroTalla = true;
                        if (primero.equals("")) {
                            primero = "talla";
                        }
                    }
                    // As the first filter, size restarts from the full stock.
                    if (primero.equals("talla")) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                    }

                    // filtraTalla reads auxiliar, so the results are collected first and auxiliar
                    // is replaced afterwards.
                    for (int p = 0; p < spTalla.getSelectedItems().size(); p++) {
                        stock.addAll(filtraTalla(formatos, auxiliar, spTalla.getSelectedItems().get(p)));
                    }
                    auxiliar.clear();
                    auxiliar.addAll(stock);

                    auxFormatos.clear();
                    for (int x = 0; x < formatos.size(); x++) {
                        for (int y = 1; y < auxiliar.size(); y++) {
                            if (auxiliar.get(y).getFormato() != null && auxiliar.get(y).getFormato().equals("" + formatos.get(x).getIdFormatoVenta())) {
                                auxFormatos.add(formatos.get(x));
                            }
                        }
                    }

                    // The size list itself is never rebuilt here. Colours and complements are
                    // rebuilt unless that filter came first, so the first filter's choices stay
                    // complete.
                    if (!primero.equals("color")) {
                        colores.clear();
                    }
                    if (!primero.equals("complemento")) {
                        complementos.clear();
                    }

                    for (int i1 = 0; i1 < auxFormatos.size(); i1++) {

                        if (!primero.equals("color")) {
                            colores.add(auxFormatos.get(i1).getDescripcionColor());
                        }
                        if (!primero.equals("complemento")) {
                            complementos.add(auxFormatos.get(i1).getDescripcionComplemento());
                        }
                    }

                    // The warehouse list always goes back to the full set after a size, colour or
                    // complement change.
                    almacenes.clear();
                    almacenes.addAll(getAlmacenesDescripcion());
                    almacenes.add(0, "TODOS");

                    Set<String> set;
                    // Deduplication and the placeholder only apply to lists rebuilt above. A list
                    // kept as the first filter already holds its placeholder.
                    if (!primero.equals("color")) {
                        set = new HashSet<>(colores);
                        colores.clear();
                        colores.addAll(set);
                        colores.add(0, "TODOS");
                    }
                    if (!primero.equals("complemento")) {
                        set = new HashSet<>(complementos);
                        complementos.clear();
                        complementos.addAll(set);
                        complementos.add(0, "TODOS");
                    }

                    // Same refill rule as the warehouse listener: the first filter's spinner is
                    // left as it is.
                    if (primero.equals("talla")) {
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("color")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("complemento")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                    } else {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("COLORTAG", "spColor");

                ArrayList<String> sTallas = spTalla.getSelectedItems();
                ArrayList<String> sColores = spColor.getSelectedItems();
                ArrayList<String> sComplementos = spComplementos.getSelectedItems();
                if ((spTalla.getSelectedItems().size() == 1 && spTalla.getSelectedItems().get(0).equals("TODAS") || spTalla.getSelectedItems().size() == 0) &&
                        (spAlmacen.getSelectedItems().size() == 1 && spAlmacen.getSelectedItems().get(0).equals("TODOS") || spAlmacen.getSelectedItems().size() == 0) &&
                        (spComplementos.getSelectedItems().size() == 1 && spComplementos.getSelectedItems().get(0).equals("TODOS") || spComplementos.getSelectedItems().size() == 0) &&
                        (spColor.getSelectedItems().size() == 1 && spColor.getSelectedItems().get(0).equals("TODOS") || spColor.getSelectedItems().size() == 0)) {
                    primero = "";
                }

                if (spColor.getSelectedItems().size() > 0) {
                    // The placeholder with no other filter active reloads the full stock and drops
                    // the colour flag. A real colour marks the filter active and may make it the
                    // first filter.
                    if (spColor.getSelectedItems().size() == 1 && spColor.getSelectedItems().get(0).equals("TODOS") && !filtroTalla && !filtroAlmacen && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroColores = false;
                    } else if (spColor.getSelectedItems().size() == 0 && !filtroAlmacen && !filtroTalla && !filtroComplemento) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroColores = false;
                    } else if (spColor.getSelectedItems().size() > 0 && !spColor.getSelectedItems().get(0).equals("TODOS")) {
                        filtroColores = true;
                        if (primero.equals("")) {
                            primero = "color";
                        }
                    }
                    // As the first filter, colour restarts from the full stock.
                    if (primero.equals("color")) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                    }

                    // filtraColor reads auxiliar, so matches for each selected colour are gathered
                    // before auxiliar is replaced.
                    ArrayList<Stock> stock = new ArrayList<>();
                    for (int p = 0; p < spColor.getSelectedItems().size(); p++) {
                        stock.addAll(filtraColor(formatos, auxiliar, spColor.getSelectedItems().get(p)));
                    }
                    auxiliar.clear();
                    auxiliar.addAll(stock);

                    auxFormatos.clear();
                    for (int x = 0; x < formatos.size(); x++) {
                        for (int y = 1; y < auxiliar.size(); y++) {
                            if (auxiliar.get(y).getFormato() != null && auxiliar.get(y).getFormato().equals("" + formatos.get(x).getIdFormatoVenta())) {
                                auxFormatos.add(formatos.get(x));
                            }
                        }
                    }
                    // Colours are never rebuilt here. Sizes and complements are rebuilt unless one
                    // of them was the first filter.
                    if (!primero.equals("talla")) {
                        tallas.clear();
                    }
                    if (!primero.equals("complemento")) {
                        complementos.clear();
                    }
                    for (int i1 = 0; i1 < auxFormatos.size(); i1++) {
                        if (!primero.equals("talla")) {
                            tallas.add(auxFormatos.get(i1).getDescripcionTalla());
                        }
                        if (!primero.equals("complemento")) {
                            complementos.add(auxFormatos.get(i1).getDescripcionComplemento());
                        }
                    }

                    almacenes.clear();
                    almacenes.addAll(getAlmacenesDescripcion());
                    almacenes.add(0, "TODOS");

                    Set<String> set;
                    if (!primero.equals("talla")) {
                        set = new HashSet<>(tallas);
                        tallas.clear();
                        tallas.addAll(set);
                    }
                    if (!primero.equals("complemento")) {
                        set = new HashSet<>(complementos);
                        complementos.clear();
                        complementos.addAll(set);
                    }
                    // Placeholders are only added back to lists that were cleared and rebuilt in
                    // this pass, so a kept list does not get a second one.
                    if (!primero.equals("talla")) {
                        tallas.add(0, "TODAS");
                    }
                    if (!primero.equals("complemento")) {
                        complementos.add(0, "TODOS");
                    }

                    if (primero.equals("talla")) {
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("color")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("complemento")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                    } else {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spComplementos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> sTallas = spTalla.getSelectedItems();
                ArrayList<String> sColores = spColor.getSelectedItems();
                ArrayList<String> sComplementos = spComplementos.getSelectedItems();
                if ((spTalla.getSelectedItems().size() == 1 && spTalla.getSelectedItems().get(0).equals("TODAS") || spTalla.getSelectedItems().size() == 0) &&
                        (spAlmacen.getSelectedItems().size() == 1 && spAlmacen.getSelectedItems().get(0).equals("TODOS") || spAlmacen.getSelectedItems().size() == 0) &&
                        (spComplementos.getSelectedItems().size() == 1 && spComplementos.getSelectedItems().get(0).equals("TODOS") || spComplementos.getSelectedItems().size() == 0) &&
                        (spColor.getSelectedItems().size() == 1 && spColor.getSelectedItems().get(0).equals("TODOS") || spColor.getSelectedItems().size() == 0)) {
                    primero = "";
                }
                if (spComplementos.getSelectedItems().size() > 0) {
                    // The placeholder with no other filter active reloads the full stock and drops
                    // the complement flag. A real complement marks the filter active and may make
                    // it the first filter.
                    if (spComplementos.getSelectedItems().size() == 1 && spComplementos.getSelectedItems().get(0).equals("TODOS") && !filtroTalla && !filtroAlmacen && !filtroColores) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroComplemento = false;
                    } else if (spComplementos.getSelectedItems().size() == 0 && !filtroColores && !filtroTalla && !filtroAlmacen) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                        filtroComplemento = false;
                    } else if (spComplementos.getSelectedItems().size() > 0 && !spComplementos.getSelectedItems().get(0).equals("TODOS")) {
                        filtroComplemento = true;
                        if (primero.equals("")) {
                            primero = "complemento";
                        }
                    }
                    // As the first filter, complement restarts from the full stock.
                    if (primero.equals("complemento")) {
                        auxiliar = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                    }
                    // filtraComplemento reads auxiliar, so its results are collected before
                    // auxiliar is replaced.
                    ArrayList<Stock> stock = new ArrayList<>();
                    for (int p = 0; p < spComplementos.getSelectedItems().size(); p++) {
                        stock.addAll(filtraComplemento(formatos, auxiliar, spComplementos.getSelectedItems().get(p)));
                    }
                    auxiliar.clear();
                    auxiliar.addAll(stock);
                    auxFormatos.clear();
                    for (int x = 0; x < formatos.size(); x++) {
                        for (int y = 1; y < auxiliar.size(); y++) {
                            if (auxiliar.get(y).getFormato() != null && auxiliar.get(y).getFormato().equals("" + formatos.get(x).getIdFormatoVenta())) {
                                auxFormatos.add(formatos.get(x));
                            }
                        }
                    }

                    // Complements are never rebuilt here. Sizes and colours are rebuilt unless one
                    // of them was the first filter.
                    if (!primero.equals("talla")) {
                        tallas.clear();
                    }
                    if (!primero.equals("color")) {
                        colores.clear();
                    }

                    for (int i1 = 0; i1 < auxFormatos.size(); i1++) {

                        if (!primero.equals("talla")) {
                            tallas.add(auxFormatos.get(i1).getDescripcionTalla());
                        }
                        if (!primero.equals("color")) {
                            colores.add(auxFormatos.get(i1).getDescripcionColor());
                        }

                    }

                    almacenes.clear();
                    almacenes.addAll(getAlmacenesDescripcion());
                    almacenes.add(0, "TODOS");

                    Set<String> set;
                    // Deduplication and the placeholder only touch lists rebuilt in this pass.
                    if (!primero.equals("color")) {
                        set = new HashSet<>(colores);
                        colores.clear();
                        colores.addAll(set);
                        colores.add(0, "TODOS");
                    }
                    if (!primero.equals("talla")) {
                        set = new HashSet<>(tallas);
                        tallas.clear();
                        tallas.addAll(set);
                        tallas.add(0, "TODAS");
                    }


                    if (primero.equals("talla")) {
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("color")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    } else if (primero.equals("complemento")) {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                    } else {
                        spTalla.setItems(tallas, "TODAS", listener, sTallas);
                        spColor.setItems(colores, "TODOS", listener, sColores);
                        spComplementos.setItems(complementos, "TODOS", listener, sComplementos);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // auxiliar is read at click time, so the stock shown reflects the latest filter change,
        // not the state when the dialog opened.
        bot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarStock(auxiliar, builder);
            }
        });
        botDialog.show();
    }

    private ArrayList<Stock> filtraColor(ArrayList<ArticuloFormato> articulosFormato, ArrayList<Stock> stock, String color) {

        if (color.equals("TODOS")) return stock;
        ArrayList<Stock> array = new ArrayList<>();
        array.add(stock.get(0));

        for (int i = 1; i < stock.size(); i++) {
            for (int j = 0; j < articulosFormato.size(); j++) {
                if (stock.get(i).getFormato() != null
                        && stock.get(i).getFormato().equals("" + articulosFormato.get(j).getIdFormatoVenta())) {

                    if (articulosFormato.get(j).getDescripcionColor().equals(color)) array.add(stock.get(i));
                }
            }
        }
        return array;

    }

    private ArrayList<Stock> filtraTalla(ArrayList<ArticuloFormato> articulosFormato, ArrayList<Stock> stock, String talla) {

        if (talla.equals("TODAS")) return stock;
        ArrayList<Stock> arrayTalla = new ArrayList<>();

        arrayTalla.add(stock.get(0));

        for (int i = 1; i < stock.size(); i++) {
            for (int j = 0; j < articulosFormato.size(); j++) {
                ArticuloFormato articuloFormato = articulosFormato.get(j);
                Stock stock1 = stock.get(i);
                if (stock.get(i).getFormato() != null
                        && stock1.getFormato().equals("" + articuloFormato.getIdFormatoVenta())) {
                    if (articuloFormato.getDescripcionTalla().equals(talla)) arrayTalla.add(stock.get(i));
                }
            }
        }

        return arrayTalla;
    }

    /**
     * Same contract as filtraColor, matched on the complement description. An empty complement
     * only matches "".
     */
    private ArrayList<Stock> filtraComplemento(ArrayList<ArticuloFormato> articulosFormato, ArrayList<Stock> stock, String complemento) {

        if (complemento.equals("TODOS")) return stock;
        ArrayList<Stock> array = new ArrayList<>();

        array.add(stock.get(0));

        for (int i = 1; i < stock.size(); i++) {
            for (int j = 0; j < articulosFormato.size(); j++) {
                if (stock.get(i).getFormato() != null
                        && stock.get(i).getFormato().equals("" + articulosFormato.get(j).getIdFormatoVenta())) {

                    if (articulosFormato.get(j).getDescripcionComplemento().equals(complemento)) array.add(stock.get(i));
                }
            }
        }
        return array;


    }

    /**
     * Turns the warehouse description into an id, then keeps entries for that id. If no warehouse
     * has that description, the id stays 0. If several share it, the last one wins.
     */
    private ArrayList<Stock> filtraAlmacen(ArrayList<ArticuloFormato> articulosFormato, ArrayList<Stock> stock, String almacen) {
        if (almacen.equals("TODOS")) return stock;
        ArrayList<Stock> array = new ArrayList<>();
        ArrayList<Almacen> almacenes = getAlmacenes();

        array.add(stock.get(0));

        for (int i = 1; i < stock.size(); i++) {
            for (int j = 0; j < articulosFormato.size(); j++) {
                if (stock.get(i).getFormato() != null
                        && stock.get(i).getFormato().equals("" + articulosFormato.get(j).getIdFormatoVenta())) {

                    ArticuloFormato formato = articulosFormato.get(j);
                    int idAlmacen = 0;
                    // Looks up the warehouses again for every matching entry, so the id search
                    // runs once per stock/format match.
                    for (int a = 0; a < almacenes.size(); a++) {
                        if (almacenes.get(a).getDescripcion().equals(almacen)) idAlmacen = almacenes.get(a).getId();
                    }

                    if (stock.get(i).getIdAlmacen() == idAlmacen) array.add(stock.get(i));
                }
            }
        }
        return array;


    }

    /**
     * False for an empty list. True as soon as any string is non-empty.
     */
    private boolean hayComp(ArrayList<String> comp) {
        boolean hay = false;
        for (int i = 0; i < comp.size(); i++) {
            if (!comp.get(i).equals("")) {
                hay = true;
                break;
            }
        }
        return hay;
    }

    /**
     * Opens the warehouse stock dialog. Any exception while building it is only printed, and then
     * neither this dialog nor dPedido is shown.
     */
    private void mostrarStock(final ArrayList<Stock> stock, final AlertDialog.Builder dPedido) {
        try {
            LayoutInflater inflater = (LayoutInflater) UtilsApp.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            final View dialoglayout;

            clienteSeleccionado = true;
            dismiss = false;

            if(JSONbusiness.readIsBusiness())
                dialoglayout = inflater.inflate(R.layout.activity_almacenes_stock, (ViewGroup) findViewById(R.id.picker_generico));
            else
                dialoglayout = inflater.inflate(R.layout.activity_almacenes_stock_nobusiness, (ViewGroup) findViewById(R.id.picker_generico));

            dialoglayout.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            AlertDialog.Builder builder = new AlertDialog.Builder(UtilsApp.getContext());
            // Closing the stock dialog returns the user to the order dialog, but only for articles
            // without size/colour.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface arg0)
                {
                    if(!articuloTPVseleccionado.isTallaColor()){

                            dPedido.show();
                            clienteSeleccionado = true;
                    }
                }
            });
            builder.setView(dialoglayout);

            TabHost host = (TabHost)dialoglayout.findViewById(R.id.tbHost);
            // Required before addTab when the TabHost is taken from a layout instead of a
            // TabActivity.
            host.setup();
            //Tab 1
            TabHost.TabSpec spec = host.newTabSpec("mitab1");
            spec.setIndicator("Almacenes Locales");
            spec.setContent(R.id.tab1);
            host.addTab(spec);

            final boolean isBusiness = JSONbusiness.readIsBusiness();

            // The "Otros Almacenes" tab exists only in business mode, so the non-"mitab1" branch
            // of the listener can only run then.
            if(isBusiness) {
                //Tab 2
                TabHost.TabSpec spec2 = host.newTabSpec("mitab2");
                spec2.setIndicator("Otros Almacenes");
                spec2.setContent(R.id.tab2);
                host.addTab(spec2);
            }

            host.setCurrentTab(0);

            ArrayList<Stock> stockFiltrado = new ArrayList<>();
            final ArrayList<ArticuloFormato> formatos = XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV());

            if (articuloTPVseleccionado.isTallaColor()) {
                // Sorting the formats first makes the list follow format order, not the order of
                // the incoming stock.
                Collections.sort(formatos, new Comparator<ArticuloFormato>() {

                    @Override
                    public int compare(ArticuloFormato af, ArticuloFormato af1) {
                        return af.compareTo(af1);
                    }

                });

                for (int i = 0; i < formatos.size(); i++) {
                    for (int j = 0; j < stock.size(); j++) {
                        if (("" + formatos.get(i).getIdFormatoVenta()).equals(stock.get(j).getFormato()))
                            stockFiltrado.add(stock.get(j));
                    }
                }
                // Placeholder header at index 0 with warehouse 0. The filters, the hayUbi loop and
                // verificarStock all treat index 0 as a non-entry.
                Stock sto = new Stock();
                sto.setIdAlmacen(0);
                stockFiltrado.add(0, sto);
            } else stockFiltrado.addAll(stock);

            final View finalDialoglayout = dialoglayout;

            // Registered after the tabs are added and tab 0 is already current, so the first
            // display uses the stock argument. Only later tab switches reload from the server.
            host.setOnTabChangedListener(new TabHost.OnTabChangeListener()
            {
                @Override
                public void onTabChanged(String tabId)
                {
                    if(tabId.equals("mitab1"))
                    {
                        // In business mode the cloud load runs first and blocks this UI callback
                        // until it finishes. The local reload runs 4500 ms later on this same
                        // thread.
                        if (JSONbusiness.readIsBusiness())
                        {
                            cargarStockNube();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    cargarStock();

                                    ArrayList<Stock> stockFiltrado = new ArrayList<> ();
                                    if(articuloTPVseleccionado.isTallaColor()){
                                        ArrayList<Stock> stocke = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                                        ArrayList<Stock> stockFiltro = new ArrayList<>();
                                        ArrayList<Stock> stockFiltro2 = new ArrayList<>();
                                        ArrayList<Stock> stockFiltro3 = new ArrayList<>();

                                        // Filters run in a fixed chain: size, colour, complement,
                                        // warehouse. Each selected value re-filters the previous
                                        // stage's whole list and appends the result. Every call
                                        // keeps element 0 of its input, so two selected sizes put
                                        // that element in stockFiltro twice.
                                        for (int i = 0; i < spTalla.getSelectedItems().size(); i++) {
                                            stockFiltro.addAll(filtraTalla(formatos, stocke, spTalla.getSelectedItems().get(i)));
                                        }

                                        for (int i = 0; i < spColor.getSelectedItems().size(); i++) {
                                            stockFiltro2.addAll(filtraColor(formatos, stockFiltro, spColor.getSelectedItems().get(i)));
                                        }

                                        for (int i = 0; i < spComplementos.getSelectedItems().size(); i++) {
                                            stockFiltro3.addAll(filtraComplemento(formatos, stockFiltro2, spComplementos.getSelectedItems().get(i)));
                                        }

                                        for (int i = 0; i < spAlmacen.getSelectedItems().size(); i++) {
                                            stockFiltrado.addAll(filtraAlmacen(formatos, stockFiltro3, spAlmacen.getSelectedItems().get(i)));
                                        }
                                    }else{
                                        // Non-talla/color articles skip the spinner filters and
                                        // show the whole local stock file.
                                        stockFiltrado = JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV());
                                    }
                                    ((ListView) finalDialoglayout.findViewById(R.id.rvAlmacenesLocal))
                                            .setAdapter(new AdaptadorListaAlmacenes(HomeActivity.this,
                                                    stockFiltrado, XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV())));

                                }
                            }, 4500);
                        }
                        else
                        {
                            cargarStock();

                            ArrayList<Stock> stockFiltrado = new ArrayList<> ();
                            if(articuloTPVseleccionado.isTallaColor()){
                                ArrayList<Stock> stocke = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                                ArrayList<Stock> stockFiltro = new ArrayList<>();
                                ArrayList<Stock> stockFiltro2 = new ArrayList<>();
                                ArrayList<Stock> stockFiltro3 = new ArrayList<>();

                                for (int i = 0; i < spTalla.getSelectedItems().size(); i++) {
                                    stockFiltro.addAll(filtraTalla(formatos, stocke, spTalla.getSelectedItems().get(i)));
                                }

                                for (int i = 0; i < spColor.getSelectedItems().size(); i++) {
                                    stockFiltro2.addAll(filtraColor(formatos, stockFiltro, spColor.getSelectedItems().get(i)));
                                }

                                for (int i = 0; i < spComplementos.getSelectedItems().size(); i++) {
                                    stockFiltro3.addAll(filtraComplemento(formatos, stockFiltro2, spComplementos.getSelectedItems().get(i)));
                                }

                                for (int i = 0; i < spAlmacen.getSelectedItems().size(); i++) {
                                    stockFiltrado.addAll(filtraAlmacen(formatos, stockFiltro3, spAlmacen.getSelectedItems().get(i)));
                                }
                            }else{
                                stockFiltrado = JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV());
                            }
                            ((ListView) finalDialoglayout.findViewById(R.id.rvAlmacenesLocal))
                                    .setAdapter(new AdaptadorListaAlmacenes(HomeActivity.this,
                                            stockFiltrado, XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV())));
                        }
                    }else
                    {
                        if (isBusiness)
                        {
                            // cargarStockNube only ever returns true, so the failure alert below
                            // never runs.
                            if(cargarStockNube())
                            {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cargarStock();

                                        ArrayList<Stock> stockFiltrado = new ArrayList<> ();
                                        if(articuloTPVseleccionado.isTallaColor()) {
                                            ArrayList<Stock> stocke = JSONstockLocal.readStockTyC(articuloTPVseleccionado.getIdArticuloTPV());
                                            ArrayList<Stock> stockFiltro = new ArrayList<>();
                                            ArrayList<Stock> stockFiltro2 = new ArrayList<>();
                                            ArrayList<Stock> stockFiltro3 = new ArrayList<>();

                                            for (int i = 0; i < spTalla.getSelectedItems().size(); i++) {
                                                stockFiltro.addAll(filtraTalla(formatos, stocke, spTalla.getSelectedItems().get(i)));
                                            }

                                            for (int i = 0; i < spColor.getSelectedItems().size(); i++) {
                                                stockFiltro2.addAll(filtraColor(formatos, stockFiltro, spColor.getSelectedItems().get(i)));
                                            }

                                            for (int i = 0; i < spComplementos.getSelectedItems().size(); i++) {
                                                stockFiltro3.addAll(filtraComplemento(formatos, stockFiltro2, spComplementos.getSelectedItems().get(i)));
                                            }

                                            for (int i = 0; i < spAlmacen.getSelectedItems().size(); i++) {
                                                stockFiltrado.addAll(filtraAlmacen(formatos, stockFiltro3, spAlmacen.getSelectedItems().get(i)));
                                            }
                                        }else{
                                            stockFiltrado = JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV());
                                        }
                                        ((ListView)finalDialoglayout.findViewById(R.id.rvOtrosAlmacenes)).setAdapter(new AdaptadorListaAlmacenesNube
                                                (HomeActivity.this, stockFiltrado, XMLarticulosFormatos.readArticulosFormatosXML(articuloTPVseleccionado.getIdArticuloTPV())));

                                    }
                                }, 4500);
                            }
                            else
                            {
                                UtilsGlop.showAlertDialog(UtilsApp.getContext(),
                                        "Error", "No se ha podido cargar el stock de otros almacenes");
                            }
                        }
                    }
                }

            });


            hayUbi = false;
            // Starts at 1 to skip the header. A null location throws and is caught by the outer
            // catch.
            for (int i = 1; i < stockFiltrado.size(); i++)
            {
                Stock stockCopia = stockFiltrado.get(i);
                if (!stockCopia.getUbicacion().equals("SIN UBICACION")) hayUbi = true;

            }
            hayComp = false;
            for (int j = 0; j < formatos.size(); j++)
            {
                ArticuloFormato articuloFormato = formatos.get(j);
                if (!articuloFormato.getDescripcionComplemento().equals("")) hayComp = true;

            }
            ((ListView)dialoglayout.findViewById(R.id.rvAlmacenesLocal))
                    .setAdapter(new AdaptadorListaAlmacenes(HomeActivity.this, stockFiltrado, formatos));


            // The dialog is shown only when verificarStock allows it. Otherwise verificarStock has
            // already reopened dPedido.
            if(verificarStock(stockFiltrado.size(), isBusiness, dPedido)) builder.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The size includes the header, so 1 means no real entries. Size 1 outside business mode:
     * toast, reopen dPedido, return false. Size 1 in business mode: toast, but still show the
     * dialog so the other-warehouses tab can be checked.
     */
    private boolean verificarStock(int tamanioStock, boolean business, AlertDialog.Builder dPedido)
    {
        boolean mostrar;

        if(tamanioStock > 1)
        {
            mostrar = true;
        }
        else if(tamanioStock < 2 && !business)
        {
            Toast.makeText(UtilsApp.getContext(), "Sin stock disponible", Toast.LENGTH_LONG).show();
            dPedido.show();
            mostrar = false;
        }
        else
        {
            //otros almacenes
            Toast.makeText(UtilsApp.getContext(),
                    "Sin stock disponible en los almacenes locales, puede consultar el stock en otros almacenes", Toast.LENGTH_LONG)
                    .show();
            mostrar = true;
        }
        return mostrar;
    }

    /**
     * Synchronized because the delayed runnables can call it again while a reload is pending.
     * Request example: id 120 gives "[GET_XML=36]120".
     */
    private synchronized void cargarStock(){
        String nombre_rutaEnviar = "[GET_XML=" + "36" + "]" + articuloTPVseleccionado.getIdArticuloTPV();
        String xml = UtilsApp.getSocketServicio().obtieneXML(nombre_rutaEnviar);
        // A null or empty reply leaves the previous stock file in place. The old file is deleted
        // only when there is new content to write.
        if (xml != null && !xml.equals(""))
        {
            File file = new File(JSONstockLocal.SDstockLocal);
            if (file.exists()) {
                file.delete();
            }
            if (SplashActivity.compruebaYcopia(xml, JSONstockLocal.SDstockLocal))
                Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
        }
    }

    // Espera a que termine la carga del stock en la nube; siempre devuelve true
    private boolean cargarStockNube(){
        // get() blocks the calling thread until the task ends. The task's boolean result is
        // discarded.
        try{
            StockNube stockNube = new StockNube();
            stockNube.execute().get().booleanValue();
            return true;
        }catch(InterruptedException ie){
            ie.printStackTrace();
            return true;
        }catch(ExecutionException ee){
            ee.printStackTrace();
            return true;
        }catch (Throwable t) { return true; }
    }

    /**
     * Tries .jpg, .png, .gif, then .mp4, and the first existing file wins. Returns null if none
     * exists or the media folder is missing. Calling again for the same video position i adds i to
     * posVideo again.
     */
    public Uri getImageFromFile(String filename, int i) {
        ArrayList<String> extensiones = new ArrayList<>();
        extensiones.add(".jpg");
        extensiones.add(".png");
        extensiones.add(".gif");
        extensiones.add(".mp4");
        int j = 0;

        while (j < extensiones.size()) {
            File imagen = getImage("/" + filename + extensiones.get(j));
            if (imagen == null || !imagen.exists()) {
                j++;
                continue;
            }
            Uri uri = Uri.fromFile(imagen);
            if (extensiones.get(j).equals(".mp4")) {
                posVideo.add(i);
            }
            return uri;
        }
        return null;
    }

    /**
     * Returns null only when the root folder is missing. Otherwise it returns a File that may not
     * exist. Example: "/foto.jpg" gives root + "/ImagenesRelacionadas/foto.jpg".
     */
    public static File getImage(String imageName) {

        File mediaImage = null;
        try {
            String root = UtilsGlop.SDcardPathTalneVo ;
            File myDir = new File(root);

            if (!myDir.exists()) return null;

            String mImageName = "ImagenesRelacionadas" + imageName;
            mediaImage = new File(myDir.getPath() + "/" + mImageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaImage;
    }

    private ArrayList<Almacen> getAlmacenes()
    {
        return JSONalmacenes.readAlmacenes();
    }

    /**
     * Same order as readAlmacenes. These descriptions are what filtraAlmacen matches against.
     */
    private ArrayList<String> getAlmacenesDescripcion()
    {
        ArrayList<Almacen> almacenesADD = getAlmacenes();
        ArrayList<String> descripcionAlmacen = new ArrayList<>();

        for (int index = 0; index < almacenesADD.size(); index++)
        {
            descripcionAlmacen.add(almacenesADD.get(index).getDescripcion());
        }

        return descripcionAlmacen;
    }

    private void mostrarAdvertenciaCargarBDArticulos()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialoglayout;

        // The theme preference defaults to true, so the light layout is used when it has never
        // been set.
        if(prefs.getBoolean("modo_color", true))
            dialoglayout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        else dialoglayout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setView(dialoglayout);

        final AlertDialog alertDialog = builder.create();
        // The dialog comes from create() so its window can be centred before show().
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();

        TextView lblPicker = (TextView) dialoglayout.findViewById(R.id.lblPicker);
        EditText txtPicker = (EditText) dialoglayout.findViewById(R.id.txtPicker);

        lblPicker.setText(getResources().getString(R.string.aviso_base_de_datos_no_cargada2));
        txtPicker.setVisibility(View.GONE);

        Button btnAceptar = (Button) dialoglayout.findViewById(R.id.btnPickerAceptar);
        Button btnCancelar = (Button) dialoglayout.findViewById(R.id.btnPickerCancelar);

        btnAceptar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();

                // Rebinds the prefs field. The editor below writes to this instance.
                prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("cargarBDLista", true);
                editor.commit();

                // Reads back the value just committed, so this branch always runs after a
                // successful commit.
                if(prefs.getBoolean("cargarBDLista", false))
                {
                    // These flag changes are persisted only by the apply and commit below, which
                    // run after startActivity and finish have been called in this handler.
                    editor.putBoolean("cargarBDLista", false);
                    editor.putBoolean("cargarBD", true);

                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    startActivity(intent);
                    HomeActivity.this.finish();
                }

                editor.apply();
                editor.commit();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });
    }

   /**
     * Inicializa los parámetros necesarios para que la actividad funcione correctamente
     *
     */
    private void initialize() {
            // The salon id table is loaded first, and views are found before the pager is
            // positioned.
            tablaHashIdSalones = getTablaHashIdSalones();
            btnHomeAbrirMesa = findViewById(R.id.btnHomeAbrirMesa);
            btnHomeActualizar = findViewById(R.id.btnHomeActualizar);
            btnHomeNotificacion =  findViewById(R.id.btnHomeNotificacion);
            changePage= findViewById(R.id.btnVenta);
            // slidingDrawer is assigned further down. This works because the click can only happen
            // after initialize returns.
            btnHomeNotificacion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    slidingDrawer.open();
                }
            });
                txtTituloGlop = findViewById(R.id.txtTituloGlop);


            animClick  = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
            pageAdapter = new CustomPageAdapter(this);
            pager      = findViewById(R.id.viewpager);
            pager.setAdapter(pageAdapter);
            // When idSalonActual is -2, the pager goes to the position equal to the salon count,
            // one past the last salon index. Any other value uses posicionSalonActual.
            if (idSalonActual==-2){
                pager.setCurrentItem(getSalones().size());
            }else {
                pager.setCurrentItem(posicionSalonActual);
            }

            titleIndicator        = (TitlePageIndicator) findViewById(R.id.titulos);
            titleIndicator.setViewPager(pager);
            // The indicator follows posicionSalonActual in both branches above.
            titleIndicator.setCurrentItem(posicionSalonActual);
            titleIndicator.setTextColor(Color.BLACK);
            titleIndicator.setSelectedColor(Color.BLACK);
            slidingDrawer         = findViewById(R.id.SlidingDrawer);
            txtSalonSlidingDrawer = findViewById(R.id.txtSalonSlidingDrawer);
            tableSlidingDrawer    = findViewById(R.id.tableSlidingDrawer);
            prefs                 = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
            LinearLayout contentLayout=findViewById(R.id.contentLayout);
            TextView tvMesa=findViewById(R.id.tvMesa);
            TextView tvComensales=findViewById(R.id.tvComensales);
            TextView tvImporte=findViewById(R.id.tvImporte);
            slideButton = findViewById(R.id.slideButton);

            // Color mode is on unless modo_color is stored as false.
            if (prefs.getBoolean("modo_color", true)) {
                btnHomeAbrirMesa2= findViewById(R.id.btnHomeAbrirMesa);
                btnHomeActualizar2= findViewById(R.id.btnHomeActualizar);
                contentLayout.setBackground(getDrawable(R.color.white_transp));
                tvMesa.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                tvComensales.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                tvImporte.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                findViewById(R.id.sep1).setBackground(getDrawable(R.color.COLOR_VERDE_NEW));
                findViewById(R.id.sep2).setBackground(getDrawable(R.color.COLOR_VERDE_NEW));
                slideButton.setBackground(getDrawable(R.color.COLOR_VERDE_NEW));
                slideButton.setTextColor(Color.WHITE);
                LinearLayout relativeLayout =  findViewById(R.id.relativeLayout1);
                LinearLayout relativeLayout0 = findViewById(R.id.relativeLayout1);
                relativeLayout.setBackground(getDrawable(R.color.whiteFF));
                txtTituloGlop.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                relativeLayout0.setBackground(getDrawable(R.color.whiteFF));
                btnHomeAbrirMesa.setBackground(getDrawable(R.drawable.mas));
                btnHomeNotificacion.setImageDrawable(getDrawable(R.drawable.alarm));
                btnHomeNotificacion.setBackground(getDrawable(R.color.COLOR_VERDE_NEW));
            } else {
                txtTituloGlop.setShadowLayer( 1.0f, 2.0f, 2.0f, Color.parseColor("#333333"));
            }
    }

    /**
     * Returns the current page plus offset i. No clamping is done, so callers must keep the result
     * within the page range.
     */
    private int getItem(int i) {
        return pager.getCurrentItem() + i;
    }

    /**
     * Setea todos los listener a todos los objetos
     *
     */
    private void listeners (){
        try {
            btnHomeActualizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    Log.d("HOME_ACTIVITY", "btnHomeActualizar.onClick: Se ha pulsado en en botón");

                    // A WiFi level of 0 or 1 counts as no usable connection.
                    if (UtilsNetwork.nivelDelWifiActual() > nivelWIFI) {
                        Log.d("HOME_ACTIVITY", "btnHomeActualizar: onClick: Tiene WiFi. Lanzando método refreshScreen");

                        if (prefs.getBoolean("mostrar_notas", false)){
                            String mensajeObtenido = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");

                            // The stored notes file is replaced only when the reply is non-null
                            // and non-empty. Otherwise the old file is kept.
                            if (mensajeObtenido != null && !mensajeObtenido.equals("")) {
                                File ficheroXML = new File(XMLnotas.SDnotasXML);
                                // The old file is deleted before compruebaYcopia writes the new
                                // content.
                                if (ficheroXML.exists()) {
                                    ficheroXML.delete();
                                }

                                if (SplashActivity.compruebaYcopia(mensajeObtenido, XMLnotas.SDnotasXML)){
                                    Log.d("HOME_ACTIVITY","doInBackground: Terminado de guardar xml clientes automático");
                                }
                            }
                        }

                        // The screen is refreshed whether or not the notes were fetched.
                        refreshScreen();
                    } else {
                        Log.d("HOME_ACTIVITY", "btnHomeActualizar: onClick: No tiene WiFi. Mostrando mensaje");

                        Toast aviso = Toast.makeText(ctx, R.string.error_WIFI_actualizando_mesas, Toast.LENGTH_LONG);
                        aviso.setGravity(Gravity.CENTER, 0, -100);

                        // The red toast background is used only when color mode is off.
                        if (!prefs.getBoolean("modo_color", true))
                            aviso.getView().setBackgroundColor(Color.RED);

                        aviso.show();
                    }
                }
            });
            pager.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY,
                                           int oldScrollX, int oldScrollY) {
                    // pager.getCurrentItem() is used as an index into getSalones(), so pages must
                    // follow the salon list order. The drawer check ignores case, but the button
                    // check below matches "Principal" exactly.
                    if (getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas") || getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("principal")){
                        findViewById(R.id.SlidingDrawer).setVisibility(View.GONE);
                    }else{
                        findViewById(R.id.SlidingDrawer).setVisibility(View.VISIBLE);
                    }

                    // Only an exact "Principal" hides the refresh and open-table buttons. Other
                    // casings hide the drawer but keep the buttons.
                    if (getSalones().get(pager.getCurrentItem()).getDescripcion().equals("Principal")){
                        btnHomeActualizar.setVisibility(View.GONE);
                        btnHomeAbrirMesa.setVisibility(View.GONE);
                    }else {
                        // The "ocultar_actualizar" setting keeps the refresh button hidden.
                        btnHomeActualizar.setVisibility(prefs.getBoolean("ocultar_actualizar", false) ? View.GONE : View.VISIBLE);
                        btnHomeAbrirMesa.setVisibility(View.VISIBLE);
                    }

                }
            });

            btnHomeAbrirMesa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    if (UtilsNetwork.nivelDelWifiActual() > nivelWIFI) {
                        Log.d("HOME_ACTIVITY", "btnHomeAbrirMesa.onClick: Se ha pulsado en el botón");

                        // This match is case-sensitive. In parked notes the button asks for an
                        // alias instead of opening a table.
                        if (getSalones().get(pager.getCurrentItem()).getDescripcion().equals("Notas aparcadas")) {
                            btnPedirAlias();
                        } else {
                            // A table is opened only in commerce mode 0, which is also the
                            // default. Other modes do nothing here.
                            if (prefs.getInt("modo_comercio", 0) == 0)
                                btnAbrirMesa();
                        }
                    }else {
                        Toast aviso = Toast.makeText(ctx, R.string.error_WIFI_seleccionar_mesa, Toast.LENGTH_LONG);
                        aviso.setGravity(Gravity.CENTER, 0, -100);

                        if (!prefs.getBoolean("modo_color", true))
                            aviso.getView().setBackgroundColor(Color.RED);

                        aviso.show();
                    }
                }
            });
                       // The drawer contents are rebuilt on every open, so they show the data
                       // current at that moment.
                       slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                public void onDrawerOpened() {
                    inflateDetalleSalon();
                }
            });
        }catch (Exception e){
            escribeLineaTxt("Metodo (initialize) " +e.getMessage());
        }
    }

    //region CONTROLES TIPO DIALOG

    /**
     * Muestra un AlertDialog en pantalla con el error de conexión
     *
     */
    private void muestraDialog() {
        Log.i("muestraDialog", "errorconexion");
        AlertDialog aviso = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion);
        // Not cancelable, so the dialog closes only through its button.
        aviso.setCancelable(false);

        aviso.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    UtilsConsultasGlop.disconnect();
                } catch (NullPointerException e) {
                    Log.e("OnDismis", "Excepción cazada: " + e.getLocalizedMessage());
                    escribeLineaTxt("Metodo (muestraDialog " +e.getMessage());
                }catch (Exception e){
                    escribeLineaTxt("Metodo (muestraDialog " +e.getMessage());
                    e.printStackTrace();
                }
                // The activity closes only when the device is no longer on the same network. This
                // check runs even if disconnect threw.
                if(!esMismaRed()) {

                    finish();
                }
            }
        });
        aviso.getWindow().setGravity(Gravity.CENTER);
        aviso.show();
    }

    /**
     * Muestra un Diálogo en pantalla donde el usuario puede elegir entre varias opciones
     */
    private void muestraOpcionesMesa() {
        List<CharSequence> listItems = new ArrayList<>();

        listItems.add(getResources().getString(R.string.quickaction_printer));

        if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
            listItems.add(getResources().getString(R.string.quickaction_money));

            listItems.add(getResources().getString(R.string.quickaction_table));
            listItems.add("Modificar comensales");
        }
        // The send and erase entries are always present. The client entry appears only when
        // Clientes is enabled.
        listItems.add(getResources().getString(R.string.quickaction_send));

        listItems.add(getResources().getString(R.string.quickaction_erase));

        if (prefs.getBoolean("Clientes", false)) {
            listItems.add(getResources().getString(R.string.asignar_cliente));
        }

        final CharSequence[] items  = listItems.toArray(new CharSequence[listItems.size()]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.picker_seleccionar_opciones_mesa);
        builder.setCancelable(true);

        // The table is resolved once, when the dialog is built. It uses the salon id at
        // posicionSalonActual and mesaActual, not the current pager page.
        final Mesa mesaOpciones=XMLmesas.getMesaByNumeroMesa(getMesasOcupadas(), tablaHashIdSalones.get(posicionSalonActual), mesaActual);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                pedirMesaTask_procedencia = 1;
                // prefs is reloaded from the application context on each selection.
                prefs = UtilsApp.getContext().getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);

                // In the parked-notes salon the money, table and diners entries are left out, so
                // every pick after the first is shifted by one. Tapping item 1 there sets
                // pedirMesaTask_orden to 2, while item 0 stays 0.
                if (item>=1 && (getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas"))) {
                    pedirMesaTask_orden = item + 1;
                }else{
                    pedirMesaTask_orden = item;
                }

                // Each option starts with desconexion cleared.
                desconexion = false;

                if (((String)listItems.get(item)).equalsIgnoreCase("Traspasar mesa")){
                    // vieneTraspaso is static, so the flag is shared across instances. It is reset
                    // on every other choice so that an earlier transfer does not carry over.
                    vieneTraspaso = true;
                }else {
                    vieneTraspaso = false;

                }
               pedirMesaOrdenes(mesaOpciones);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        alert.getWindow().setGravity(Gravity.CENTER);
    }

    //endregion

    private int obtieneIDSalonPorIDMesa(int idMesaAlias) {
        // The first occupied table with this id wins. Returns -1 when no occupied table matches.
        for (Mesa mesa : getMesasOcupadas()) {
            if (mesa.getIdMesa() == idMesaAlias) {
                return mesa.getIdSalon();
            }
        }
        return -1;
    }

    private void ordenCobrarTicket(final Mesa mesaSeleccionada) {
        final CharSequence[] items;

        if ((items = XMLformasPago.getDescripcionFormasPago(prefs)) != null) {
            salon = getSalones().get(posicionSalonActual);

            // For parked notes, the note is requested with order "17" and idTicket before
            // charging. This uses the current pager page, whereas salon comes from
            // posicionSalonActual.
            if (getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")){ // Actualizando nota espera a coger ticket y modificar nota espera
                pedirNotaOcupada(mesaSeleccionada, UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false));
            }

            Mesa mesaCobro=new Mesa();

            if (mesaSeleccionada!=null){
                mesaCobro = mesaSeleccionada;

            }else{
                Cliente cli=new Cliente();
                ticket.getTipoDocumento();
                cli.setId(ticketNota.getIdCliente());
                mesaCobro.setCli(cli);
            }
            // When the salon has no document type, it takes the type held in XMLnotas.tipoDoc.
            if (salon.getTipoDocumento()==null) {
                salon.setTipoDocumento(XMLnotas.tipoDoc);
            }
            // A FACTURA salon needs a client before charging, and a client id of -1 or 0 counts as
            // no client. The type check is case-sensitive.
            if (salon.getTipoDocumento().equals("FACTURA") && (mesaCobro.getCli().getId()==-1 || mesaCobro.getCli().getId()==0)) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Aviso importante");
                alert.setMessage("La mesa seleccionada pertenece a un salón donde es obligatorio realizar documentos de venta FACTURAS. " +
                        "Para finalizarlo debe asignar un cliente. Recuerde que para que la factura sea legal el cliente debe disponer en su ficha de " +
                        "todos los datos fiscales (Nombre, Dirección, Cod. postal, Localidad, Provincia y NIF). \n" +
                        "¿Desea asignar el cliente ahora?");

                alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Accepting opens the client list so that a client can be assigned.
                        cargarBDClientes();
                    }
                });

                alert.setNegativeButton("Cancelar", null);

                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.picker_seleccionar_forma_pago);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        cobrarMesaTask_descripcion = (String) items[item];

                        final boolean Naranjito=prefs.getBoolean("naranjito_activo", false);
                        final boolean AzuLito=prefs.getBoolean("azulito_activo", false);
                        final boolean Itos=prefs.getBoolean("itos_activo", false);
                        final boolean Globalpay=prefs.getBoolean("globalpay_activo", false);
                        final boolean Agnostica=prefs.getBoolean("agnostica_activo", false);
                        metodoPago=XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getDescripcion();
                        XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).isDatafono();

                            // This path always charges the whole ticket, so cantPago is the full
                            // total of ticket.
                            cobroParcial = false;

                            cantPago = MenuActivityImagenes.calculaPrecioTotal(ticket);
                            String mensajeConexion = getResources().getString(R.string.progress_bar_intentando_conectar);

                            progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", mensajeConexion, true, false);
                            progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);

                            // Codes used in this class are 0 for unlocking, 1 for pedirMesaTask
                            // and 3 here.
                            opcionesMesaTask_procedencia = 3;
                            // Runs on the thread pool executor, so this task runs in parallel
                            // instead of waiting behind other AsyncTasks on the default serial
                            // queue.
                            new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesaSeleccionada);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the payment picker unlocks the table, except in the
                        // parked-notes salon.
                        if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")){
                        desbloquearMesa_procedencia = 0;
                        desbloqueaMesa(mesaSeleccionada);}
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                alert.getWindow().setGravity(Gravity.CENTER);
            }
            // This unlock runs as soon as the payment or invoice dialog has been shown, not after
            // the user picks an option. Tables in the parked-notes salon are not unlocked here.
            if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")){
                desbloqueaMesa(mesaSeleccionada);
            }
        } else {
            Toast aviso = Toast.makeText(ctx, R.string.aviso_ninguna_forma_pago, Toast.LENGTH_LONG);
            aviso.setGravity(Gravity.CENTER, 0, -100);

            if (!prefs.getBoolean("modo_color", true))
                aviso.getView().setBackgroundColor(Color.RED);

            aviso.show();
            if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")){
                desbloqueaMesa(mesaSeleccionada);
            }
        }

    }

    private void registrarReceptores()
    {
        Log.d("HOME_ACTIVITY", "registrarReceptores: Registra receptor para escuchar las notificaciones");

        //Comprobación de notificaciones
        try {
            receptorServer = new ReceptorServer() {
                @Override
                protected void Servir(String idNotificacion) {
                    Log.i("HOME_ACTIVITY", String.format("Servir: id noti: %s", idNotificacion));
                    // If no notification matches the id, nothing is shown and the notification
                    // button keeps its visibility.
                    Notificacion notificacion = dbHelper.getNotificacion(idNotificacion);
                    if (notificacion != null) {
                        Toast.makeText(ctx,
                                notificacion.getDescripcion(),
                                Toast.LENGTH_SHORT).show();
                        btnHomeNotificacion.setVisibility(View.VISIBLE);
                    }
                }
            };
            IntentFilter filtro = new IntentFilter("SERVIR");
            // Priority only orders delivery of ordered broadcasts. 999 is the highest value an app
            // receiver may use.
            filtro.setPriority(999);
            registerReceiver(receptorServer, filtro);
        } catch (Exception ex) {
            Log.d("HOME_ACTIVITY", "registrarReceptores: Error: " + ex.getMessage());
            escribeLineaTxt("Metodo (registrarReceptores " + ex.getMessage());
        }
    }

    private void pagoParcialArticulos(){

        LayoutInflater inflater = (LayoutInflater) UtilsApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.pago_aprcial_articulo, (ViewGroup) findViewById(R.id.picker_mesa));
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ListView lv = (ListView) dialogView.findViewById(R.id.list_articulos);
        final FloatingActionButton btPagar = (FloatingActionButton) dialogView.findViewById(R.id.btPagar);
        TextView tvMesa = (TextView) dialogView.findViewById(R.id.tvMesa);
        tvMesa.setText("Mesa: " + m.getNumeroMesa());
        // This static label is repointed to this dialog's total on every opening, and it restarts
        // at 0.00.
        MenuActivityImagenes.tvTotal = (TextView) dialogView.findViewById(R.id.tvTotal);
        MenuActivityImagenes.tvTotal.setText("Total selección: 0.00€");



        // The static adapter is replaced every time the dialog opens. The pay button reads the
        // static field, not a local, so it always sees the latest dialog's selections.
        adapterParcial = null;
        lv.setAdapter(adapterParcial = new AdapterPagoParcial(ctx, ticket.getTickets_lin()));

        // The fullscreen theme gives the line list the whole screen.
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.setView(dialogView);
        AlertDialog alertarDialog = dialog.create();

        alertarDialog.show();

        // The listener is attached after show(). It still runs on dismissal, because dismissal can
        // only happen after this point on the UI thread.
        alertarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reinicia las unidades a sus unidades originales para cuando vuelva a entra mantenga su estado original.
                for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
                    // Rows edited in the dialog keep reduced units after closing. This restores
                    // getUnidadesOriginales so that reopening starts from the full ticket.
                    ticket.getTickets_lin().get(i).setUnidades(ticket.getTickets_lin().get(i).getUnidadesOriginales());
                }
            }
        });

        btPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean algunoSeleccionado= false;
                boolean artExtraConPadreSeleccionado = true;
                boolean seleccionadosTodos = true;

                for (int i = 0; i < adapterParcial.seleccionados.size(); i++) {
                    if (adapterParcial.seleccionados.get(i)) {
                        algunoSeleccionado = true;
                    }
                }

                // A line whose getIdParentLin is not "0" is an extra. Its parent is found by
                // comparing getIdLinTicket, as text, with that id, and the parent must also be
                // selected. If no row carries that id, the extra passes.
                for (int i = 0; i < adapterParcial.seleccionados.size(); i++){
                    if (adapterParcial.seleccionados.get(i)) {
                        if (!adapterParcial.values.get(i).getIdParentLin().equals("0")) {
                            String idPadre = adapterParcial.values.get(i).getIdParentLin();
                            int j = 0;
                            while (j < adapterParcial.values.size()) {
                                if ((adapterParcial.values.get(j).getIdLinTicket() + "").equals(idPadre)) {

                                    if (!adapterParcial.seleccionados.get(j)) {
                                        artExtraConPadreSeleccionado = false;
                                    }
                                }
                                j++;
                            }
                        }
                    }
                }


                // This is true only when every row is selected and keeps all its original units.
                // Once one row fails, the flag stays false. An empty line list leaves it true, so
                // the "all selected" warning wins.
                for (int i = 0; i < adapterParcial.seleccionados.size(); i++) {
                    if (seleccionadosTodos) {
                        if (adapterParcial.seleccionados.get(i) && adapterParcial.values.get(i).getUnidades() == adapterParcial.values.get(i).getUnidadesOriginales()) {
                            seleccionadosTodos = true;
                        } else {
                            seleccionadosTodos = false;
                        }
                    }
                }

                // The order of the checks matters. A full selection is rejected first, then an
                // extra line without its parent, and only then is "any selected" tested.
                if (seleccionadosTodos) {

                    Toast.makeText(ctx, "Se han seleccionado todos los artículos del documento y no es posible realizar un pago parcial. Debe volver y realizar un pago completo.", Toast.LENGTH_LONG).show();

                } else if (!artExtraConPadreSeleccionado) {

                    Toast.makeText(ctx, "No se puede realizar el pago de un artículo extra si no se selecciona al menos una unidad de su artículo padre.", Toast.LENGTH_LONG).show();

                } else if (algunoSeleccionado) {
                    String msgEnvioOrden = getResources().getString(R.string.progress_bar_intentando_conectar);
                    try {
                        progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", msgEnvioOrden, true, false);
                        progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // cobroParcial and procedencia 3 mark this run of OpcionesMesaTask as a
                    // partial payment. Both must be set before the task starts.
                    cobroParcial = true;
                    opcionesMesaTask_procedencia = 3;
                    new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);
                } else {

                    Toast.makeText(ctx, "No hay nigún artículo seleccionado para el pago.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void reenviarGrupoCocina()
    {
        final CharSequence[] items = XMLgruposCocina.getDescripcionGrupoCocina();
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(R.string.picker_seleccionar_grupo_cocina);
        builder.setPositiveButton(R.string.cancelar, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                if (progDialog_OpcionesMesaTask != null) progDialog_OpcionesMesaTask.dismiss();
                dialog.cancel();
                // Fuera del salón de notas aparcadas se desbloquea la mesa
                if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas"))
                {
                    desbloqueaMesa(m);
                }
            }
        });
        // Without cancel, only the buttons or a list item can close the dialog, so the table is
        // never left locked by a stray tap.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.todos, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Procedencia 0 marks a resend to the kitchen. grCocina must be set before the
                // task starts.
                grCocina = 0; // TODOS los grupos de cocina
                opcionesMesaTask_procedencia = 0;
                new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, m);
                dialog.cancel();
            }
        });
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                // A list choice sends only that kitchen group. Item dialogs close themselves on a
                // click, so no cancel is needed here.
                grCocina = XMLgruposCocina.getGrupoCocinaByDescripcion(items[item].toString()).getIdGrupoCocina();
                opcionesMesaTask_procedencia = 0;
                new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, m);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getWindow().setGravity(Gravity.CENTER);
    }

    private void setMesa(Mesa mesa)
    {
        this.m = mesa;
        this.mesa = mesa;
    }

    private void traspasarMesa(final Mesa mesa){
        Log.d("MENU_ACTIVITY", "traspasarMesa: dentro del metodo");

        final Context mContext = ctx;
        final AlertDialog alertarDialog;
        View dialogView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (prefs.getBoolean("modo_color", true)) {
            dialogView = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
        } else {
            dialogView = inflater.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
        }


        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setView(dialogView);

        alertarDialog = dialog.create();
        // The keyboard is forced open so the table number can be typed at once.
        alertarDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The picker cannot be dismissed by back or by an outside tap. Only Aceptar or Cancelar
        // close it, and both paths end by unlocking or transferring.
        alertarDialog.setCancelable(false);
        alertarDialog.show();
        alertarDialog.getWindow().setGravity(Gravity.CENTER);

        TextView lblPicker = (TextView) dialogView.findViewById(R.id.lblPicker);
        lblPicker.setText(R.string.picker_traspasar_mesa_numero);

        final EditText txtPicker = (EditText) dialogView.findViewById(R.id.txtPicker);
        Button btnPickerAceptar = (Button) dialogView.findViewById(R.id.btnPickerAceptar);
        Button btnPickerCancelar = (Button) dialogView.findViewById(R.id.btnPickerCancelar);
        InputFilter inputFilter = new NoDotInputFilter(ctx);
        txtPicker.setFilters(new InputFilter[]{inputFilter});

        if (prefs.getBoolean("modo_color", true)) {

            final ImageButton btMas = (ImageButton) dialogView.findViewById(R.id.btMas);
            ImageButton btMenos = (ImageButton) dialogView.findViewById(R.id.btMenos);
            btMas.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    // If the field has no digits, "+" starts at 1 and "-" starts at 0.
                    if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                        int valor = Integer.valueOf(txtPicker.getText().toString());
                        txtPicker.setText((valor + 1) + "");
                    } else {
                        txtPicker.setText("1");
                    }
                }
            }));

            btMenos.setOnClickListener((new View.OnClickListener() {
                public void onClick(View v) {
                    if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                        int valor = Integer.valueOf(txtPicker.getText().toString());
                        txtPicker.setText((valor - 1) + "");
                    } else {
                        txtPicker.setText("0");
                    }
                }
            }));
        }

        btnPickerAceptar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Every non-digit is stripped. If nothing is left, the tap does nothing and the
                // picker stays open.
                final String numeroMesa = txtPicker.getText().toString().replaceAll("\\D+", "");
                if(!numeroMesa.equals(""))
                {
                    // Several salons can share one table number. No match is an error, one match
                    // is used directly, and more than one opens a salon chooser.
                    final ArrayList<Mesa> mesas = XMLmesas.getMesasByNumero(Integer.parseInt(numeroMesa));
                    if(mesas.size()==0)
                    {
                        UtilsGlop.showAlertDialog(mContext, R.string.aviso_picker_mesa_no_esta_en_salon);
                        // The procedence is set to 0 before each unlock so that
                        // DesbloquearMesaTask knows which path started it.
                        desbloquearMesa_procedencia = 0;
                        desbloqueaMesa(mesa);

                    } else if(mesas.size()==1)
                    {
                        mesaDestino = mesas.get(0);
                        // With a single match only the numbers are compared. In the salon chooser
                        // below, the number and the salon must both be equal to refuse the move.
                        if(mesa.getNumeroMesa() != mesaDestino.getNumeroMesa())
                        {
                            // opcXML 3 selects the branch of pideXML that runs the transfer to
                            // mesaDestino.
                            opcXML = 3;
                            new pideXML().executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);
                        } else
                        {
                            desbloquearMesa_procedencia = 0;
                            desbloqueaMesa(mesa);

                            Toast toast;
                            toast = Toast.makeText(ctx, R.string.aviso_traspasar_mesa_prohibido, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, -100);
                            if (!prefs.getBoolean("modo_color", true)) {
                                View view = toast.getView();
                                view.setBackgroundColor(Color.RED);
                            }
                            toast.show();


                        }
                    } else
                    {
                        CharSequence[] items = XMLmesas.getDescripcionSalones(mesas);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.picker_seleccionar_salon);
                        // Cancelling the salon chooser leaves the transfer unfinished, so the
                        // source table is unlocked.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                desbloquearMesa_procedencia = 0;
                                desbloqueaMesa(mesa);
                            }
                        });

                        builder.setItems(items, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int item)
                            {
                                mesaDestino = mesas.get(item);
                                if(mesa.getNumeroMesa() == mesaDestino.getNumeroMesa() && mesa.getIdSalon() == mesaDestino.getIdSalon())
                                {

                                    Toast toast;
                                    toast = Toast.makeText(ctx, R.string.aviso_traspasar_mesa_prohibido, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, -100);
                                    if (!prefs.getBoolean("modo_color", true)) {
                                        View view = toast.getView();
                                        view.setBackgroundColor(Color.RED);
                                    }
                                    toast.show();



                                    desbloquearMesa_procedencia = 0;
                                    desbloqueaMesa(mesa);

                                } else
                                {
                                    String respuestaOrdenPedirMesa = UtilsConsultasGlop.ordenGlop_PedirMesa(mesaDestino);
                                    // Any reply containing "ko" is a failure: the source table is
                                    // unlocked and the exit dialog is shown. An exact
                                    // "[G_RESP=01]" means the destination is already locked. Any
                                    // other reply continues the transfer.
                                    if(respuestaOrdenPedirMesa.contains("ko"))
                                    {
                                        UtilsGlop.showAlertDialog(ctx, R.string.orden_no_procesada_por_glop);
                                        desbloquearMesa_procedencia = 0;
                                        desbloqueaMesa(mesa);
                                        muestraDialogoSalirAplicacionKO();

                                    } else if(!respuestaOrdenPedirMesa.equals("[G_RESP=01]"))
                                    {
                                        String msgEnvioOrden = getResources().getString(R.string.progress_bar_intentando_conectar);
                                        progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", msgEnvioOrden, true, false);
                                        progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
                                        // Procedencia 1 marks the task as coming from a transfer.
                                        // It is run with the source table, while mesaDestino is
                                        // held in a field.
                                        opcionesMesaTask_procedencia = 1;
                                        new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);

                                    } else
                                    {
                                        UtilsGlop.showAlertDialog(ctx, R.string.ordenes_mesa_bloqueada);
                                        desbloquearMesa_procedencia = 0;
                                        desbloqueaMesa(mesa);
                                    }
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        alert.getWindow().setGravity(Gravity.CENTER);
                    }
                    // The picker closes after any outcome of a non-empty number, including while
                    // the salon chooser is still open.
                    alertarDialog.dismiss();
                }
            }
        });

        btnPickerCancelar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                alertarDialog.dismiss();
                desbloquearMesa_procedencia = 0;
                desbloqueaMesa(mesa);
            }
        });
    }

    public void actualizarYesperar() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Si el estado de la mesa ha cambiado durante el tiempo de espera mostramos un aviso.
                m = getMesa();
                if (!estado.equals(m.getMesaEstado().getEstado())) {
                    Toast toast;
                    toast = Toast.makeText(ctx, R.string.cambio_estado_mesa, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    if (!prefs.getBoolean("modo_color", true)) {
                        View view = toast.getView();
                        view.setBackgroundColor(Color.RED);
                    }
                    toast.show();
                }
                // Options open only for states "O" and "X", and only when naranjito_activo is
                // false.
                if (m.getMesaEstado().getEstado().equals("O") || m.getMesaEstado().getEstado().equals("X")) {
                    // Preferences are reloaded here so that a flag changed during the wait is
                    // seen.
                    prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
                    if (!prefs.getBoolean("naranjito_activo", false)) {
                        muestraOpcionesMesa();
                    }
                }
            }
        }, 1000);
    }

    public void actualizarYesperarNotas() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // For notes no state check is made. Only the naranjito flag can stop the options.
                if (!prefs.getBoolean("naranjito_activo", false)) {
                    muestraOpcionesMesa();
                }

            }
        }, 1000);
    }

    public static void anyadirInfoTicketDesdeTalneVo(TicketNaranjito t, TB_Ticket ticket, String metodoPago, Empleado empleado)
    {
        // Calendar.MONTH counts from 0.
        t.setFecha(ticket.getFecha().get(Calendar.DAY_OF_MONTH) + "/" + (ticket.getFecha().get(Calendar.MONTH) + 1) + "/" + ticket.getFecha().get(Calendar.YEAR));
        t.setHora(ticket.getFecha().get(Calendar.HOUR_OF_DAY) + ":" + String.format(Locale.getDefault(), "%02d", ticket.getFecha().get(Calendar.MINUTE)));
        t.setMesa(ticket.getIdMesa() + "");
        t.setMetodoPago(metodoPago);
        t.setEmpleado(empleado.getNombre());
    }

    /**
     * This behaves like desbloqueaMesa but without the "notas aparcadas" check, so it always
     * unlocks.
     */
    public void dsbloqueaMesa(Mesa mesa)
    {
        String msgDesbloqueoMesa = getResources().getString(R.string.progress_bar_intentando_conectar);
        progDialog_DesbloquearMesaTask = ProgressDialog.show(ctx, "", msgDesbloqueoMesa, true, false);
        progDialog_DesbloquearMesaTask.getWindow().setGravity(Gravity.CENTER);
        new DesbloquearMesaTask().executeOnExecutor(DesbloquearMesaTask.THREAD_POOL_EXECUTOR, mesa);
    }

    public ArrayList<Mesa> getMesasOcupadas()
    {
        // The list is cached, but a null or empty list is read again. If no table is occupied,
        // every call reads the XML again.
        if(mesasOcupadas==null || mesasOcupadas.size()==0)
        {
            // The inner assignment briefly holds every table, then the field is replaced by the
            // occupied subset.
            mesasOcupadas = XMLmesas.readMesas_OcupadasXML(mesasOcupadas = XMLmesas.readMesasXML());
        }
        return mesasOcupadas;
    }

    /**
     * Every unlock outside the notes salon shows a non-cancelable progress dialog, which
     * DesbloquearMesaTask is left to close.
     */
    public void desbloqueaMesa(Mesa mesa)
    {
        // Las mesas del salón de notas aparcadas no se desbloquean
        if(!getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas"))
        {
            String msgDesbloqueoMesa = getResources().getString(R.string.progress_bar_intentando_conectar);
            progDialog_DesbloquearMesaTask = ProgressDialog.show(ctx, "", msgDesbloqueoMesa, true, false);
            progDialog_DesbloquearMesaTask.getWindow().setGravity(Gravity.CENTER);
            new DesbloquearMesaTask().executeOnExecutor(DesbloquearMesaTask.THREAD_POOL_EXECUTOR, mesa);
        }
    }

    /**
     * Construye la lista de salones. En modo comercio se usa un único salón 'Principal'; en otro caso
     * se usan los salones leídos del xml con las mesas de su diseño.
     * Si está activado, se añade a la lista el salón de Notas aparcadas.
     *
     * @return la lista de salones con sus mesas.
     */
    public ArrayList<Salon> getSalones() {
        ArrayList<Salon> lista_salones = new ArrayList<>();

        // 'Principal' uses id 0 and the notes salon uses id 1. getTablaHashIdSalones and the
        // cleanup of cached salones rely on id 1 marking the notes salon.
        if (prefs.getInt("modo_comercio", 0) == 1) {
            Salon salon = new Salon();
            salon.setDescripcion("Principal");
            salon.setIdSalon(0);
            lista_salones.add(salon);
        }
        // salones is read from xml only on the first call and cached after that. The notes salon
        // is rebuilt from XMLnotas on every call, so parked notes stay current.
        if (salones == null) {
            salones = XMLsalones.readSalonesXML();
            ArrayList<Salon> salones_disenyo = XMLsalones.readSalonesDisenyoXML();
            int m_comercio = prefs.getInt("modo_comercio", 0);
            if (m_comercio == 1) {
                boolean mostrarNotas = prefs.getBoolean("mostrar_notas", false);
                if (mostrarNotas) {
                    Salon salon = new Salon();
                    salon.setDescripcion("Notas aparcadas");
                    salon.setIdSalon(1);
                    ArrayList<TB_Ticket> tbtickets2 = XMLnotas.readNotas();
                    ArrayList<TB_Ticket> tbtickets3 = new ArrayList<>();
                    boolean zonas_notas = prefs.getBoolean("zonas_notas", true);
                    // zonas_notas defaults to true. When it is false, only notes charged by the
                    // current empleado are kept, so the static empleado must be set before this
                    // runs.
                    if (!zonas_notas) {
                        //si la variable zonas notas está a false es porque está bloqueado, no se puede acceder a otras zonas
                        for (int i = 0; i < tbtickets2.size(); i++) {
                            if (empleado.getIdEmpleado() == tbtickets2.get(i).getIdCamareroCobro()) {
                                tbtickets3.add(tbtickets2.get(i));
                            }
                        }
                        tbtickets2.clear();
                        tbtickets2.addAll(tbtickets3);
                    }
                    ArrayList<Mesa> listamesas = new ArrayList<>();
                    for (int j = 0; j < tbtickets2.size(); j++) {
                        Mesa m = new Mesa();
                        m.setIdMesa(tbtickets2.get(j).getIdTicket() + "");
                        String cadena = "0" + tbtickets2.get(j).getIdTicket();
                        // Takes the last two characters of the ticket id as text, so id 20345
                        // shows "45" under the alias. Ids below 10 get a leading zero.
                        String letras = cadena.charAt(cadena.length() - 2) + "" + cadena.charAt(cadena.length() - 1);
                        m.setNumMesaDescr(tbtickets2.get(j).getAlias() + " \n" + letras);
                        m.setMesaEstado(new MesaEstado(tbtickets2.get(j).getIdTicket() + ""));
                        listamesas.add(m);
                    }
                    salon.setMesasEnSalon(listamesas);

                    lista_salones.add(salon);
                }
            } else {
                for (int i = 0; i < salones.size(); i++) {
                    // Design salons are matched by position, so both xml files must list the
                    // salons in the same order, and the design file needs at least as many
                    // entries.
                    salones.get(i).setMesasEnSalon(salones_disenyo.get(i).getMesasEnSalon());
                    lista_salones.add(salones.get(i));
                }
                boolean mostrarNotas = prefs.getBoolean("mostrar_notas", false);
                if (mostrarNotas) {
                    Salon salon = new Salon();
                    salon.setDescripcion("Notas aparcadas");
                    salon.setIdSalon(1);
                    ArrayList<TB_Ticket> tbtickets2 = XMLnotas.readNotas();
                    ArrayList<TB_Ticket> tbtickets3 = new ArrayList<>();
                    boolean zonas_notas = prefs.getBoolean("zonas_notas", true);
                    // Same per-empleado filter as in the modo comercio branch.
                    if (!zonas_notas) {
                        //si la variable zonas notas está a false es porque está bloqueado, no se puede acceder a otras zonas
                        for (int i = 0; i < tbtickets2.size(); i++) {
                            if (empleado.getIdEmpleado() == tbtickets2.get(i).getIdCamareroCobro()) {
                                tbtickets3.add(tbtickets2.get(i));
                            }
                        }
                        tbtickets2.clear();
                        tbtickets2.addAll(tbtickets3);
                    }
                    ArrayList<Mesa> listamesas = new ArrayList<>();
                    for (int j = 0; j < tbtickets2.size(); j++) {
                        Mesa m = new Mesa();
                        m.setIdMesa(tbtickets2.get(j).getIdTicket() + "");
                        m.setMesaEstado(new MesaEstado(tbtickets2.get(j).getIdTicket() + ""));
                        String cadena = "0" + tbtickets2.get(j).getIdTicket();
                        // Same two-character suffix rule as above.
                        String letras = cadena.charAt(cadena.length() - 2) + "" + cadena.charAt(cadena.length() - 1);
                        m.setNumMesaDescr(tbtickets2.get(j).getAlias() + " \n" + letras);
                        listamesas.add(m);
                    }
                    salon.setMesasEnSalon(listamesas);

                    lista_salones.add(salon);
                }
            }
            // From here on the cached list also holds 'Principal' and the notes salon, which is
            // why later calls strip a trailing id 1 entry.
            salones = lista_salones;
        } else {
            // In modo comercio with a cached list, only 'Principal' and the notes salon are
            // returned. The cached salones are not added again.
            if (prefs.getInt("modo_comercio", 0) == 1) {
                boolean mostrarNotas = prefs.getBoolean("mostrar_notas", false);
                if (mostrarNotas) {
                    Salon salon = new Salon();
                    salon.setDescripcion("Notas aparcadas");
                    salon.setIdSalon(1);
                    ArrayList<TB_Ticket> tbtickets2 = XMLnotas.readNotas();
                    ArrayList<TB_Ticket> tbtickets3 = new ArrayList<>();
                    boolean zonas_notas = prefs.getBoolean("zonas_notas", true);
                    if (!zonas_notas) {
                        //si la variable zonas notas está a false es porque está bloqueado, no se puede acceder a otras zonas
                        for (int i = 0; i < tbtickets2.size(); i++) {
                            if (empleado.getIdEmpleado() == tbtickets2.get(i).getIdCamareroCobro()) {
                                tbtickets3.add(tbtickets2.get(i));
                            }
                        }
                        tbtickets2.clear();
                        tbtickets2.addAll(tbtickets3);
                    }
                    ArrayList<Mesa> listamesas = new ArrayList<>();
                    for (int j = 0; j < tbtickets2.size(); j++) {
                        Mesa m = new Mesa();
                        m.setIdMesa(tbtickets2.get(j).getIdTicket() + "");
                        m.setMesaEstado(new MesaEstado(tbtickets2.get(j).getIdTicket() + ""));
                        String cadena = "0" + tbtickets2.get(j).getIdTicket();
                        String letras = cadena.charAt(cadena.length() - 2) + "" + cadena.charAt(cadena.length() - 1);
                        m.setNumMesaDescr(tbtickets2.get(j).getAlias() + " \n" + letras);
                        listamesas.add(m);
                    }
                    salon.setMesasEnSalon(listamesas);

                    lista_salones.add(salon);
                }
            } else {
                // On later calls the cached list still ends with the notes salon (id 1) from the
                // previous call. It is dropped here so the fresh one built below is not added
                // twice. A list holding a single salon is left as it is.
                if (salones.size() > 1 && salones.get(salones.size() - 1).getIdSalon() == 1) {
                    salones.remove(salones.size() - 1);
                }
                for (int i = 0; i < salones.size(); i++) {
                    lista_salones.add(salones.get(i));
                }
                boolean mostrarNotas = prefs.getBoolean("mostrar_notas", false);
                if (mostrarNotas) {
                    Salon salon = new Salon();
                    salon.setDescripcion("Notas aparcadas");
                    salon.setIdSalon(1);
                    ArrayList<TB_Ticket> tbtickets2 = XMLnotas.readNotas();
                    ArrayList<TB_Ticket> tbtickets3 = new ArrayList<>();
                    boolean zonas_notas = prefs.getBoolean("zonas_notas", true);
                    if (!zonas_notas) {
                        //si la variable zonas notas está a false es porque está bloqueado, no se puede acceder a otras zonas
                        for (int i = 0; i < tbtickets2.size(); i++) {
                            if (empleado.getIdEmpleado() == tbtickets2.get(i).getIdCamareroCobro()) {
                                tbtickets3.add(tbtickets2.get(i));
                            }
                        }
                        tbtickets2.clear();
                        tbtickets2.addAll(tbtickets3);
                    }
                    ArrayList<Mesa> listamesas = new ArrayList<>();
                    for (int j = 0; j < tbtickets2.size(); j++) {
                        Mesa m = new Mesa();
                        m.setIdMesa(tbtickets2.get(j).getIdTicket() + "");
                        m.setMesaEstado(new MesaEstado(tbtickets2.get(j).getIdTicket() + ""));
                        String cadena = "0" + tbtickets2.get(j).getIdTicket();
                        String letras = cadena.charAt(cadena.length() - 2) + "" + cadena.charAt(cadena.length() - 1);
                        m.setNumMesaDescr(tbtickets2.get(j).getAlias() + " \n" + letras);
                        listamesas.add(m);
                    }
                    salon.setMesasEnSalon(listamesas);

                    lista_salones.add(salon);
                }
            }
        }
        return lista_salones;
    }

    /**
     * Recupera la dirección MAC de la interfaz wlan0 del dispositivo.
     *
     * @return MAC ADRESS del dispositivo, o cadena vacía si no se puede obtener.
     */
    public static String getMacAdress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the first interface named wlan0, in any case, is used. If none exists, the
                // loop ends and "" is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is masked to 0..255 and printed without zero padding, so 0x0A
                    // becomes "a", and a MAC reads like "a:1b:c:..." rather than "0a:1b:0c:...".
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }
                // Drops the trailing ':' left by the loop. An empty hardware address yields "".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
        return "";
    }

    /**
     * Returns the salon ids in display order, so entry i is the id at tab position i. As a side
     * effect it sets posicionSalonActual from idSalonActual.
     */
    public ArrayList<Integer> getTablaHashIdSalones() {
        ArrayList<Integer> tabla = new ArrayList<>();
        int index = 0;
        for (Salon s : getSalones()) {
            tabla.add(s.getIdSalon());
            // -1 selects the first salon and -2 the last. Any other value is matched against the
            // salon ids.
            if (idSalonActual == -1) {
                posicionSalonActual = 0;
            } else if (idSalonActual == -2) {
                // Calling getSalones() here rebuilds the list and re-reads the notes file on each
                // pass.
                posicionSalonActual = getSalones().size() - 1;
            } else if (s.getIdSalon() == idSalonActual) {
                // When the match is the notes salon, the loop stops and posicionSalonActual keeps
                // its previous value. Its id is already in tabla, and the notes salon is added
                // last, so no id is lost.
                if (s.getDescripcion().equalsIgnoreCase("Notas aparcadas")) {
                    break;
                }
                posicionSalonActual = index;

            }
            index++;
        }
        return tabla;
    }

    /** 1 when a device prints the PC's ticket (Sunmi, ITOS, DOJO, ZQ-M2): the device flag of the PC's print and charge. */
    public static int dispositivo(SharedPreferences prefs) {
        return prefs.getBoolean("naranjito_activo", false) || prefs.getBoolean("itos_activo", false) || prefs.getBoolean("azulito_activo", false)
                || prefs.getBoolean("dojo_activo", false) && prefs.getBoolean("impresion_dojo_activo", false) ? 1 : 0;
    }

    public static void imprimirEnItos(Context ctx, String respuesta, Salon salon, TB_Ticket ticket, String metodoPago, Empleado empleado) {
        SharedPreferences prefs = ctx.getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        boolean itos = prefs.getBoolean("itos_activo", false);
        boolean dojo = prefs.getBoolean("dojo_activo", false) && prefs.getBoolean("impresion_dojo_activo", false);
        boolean azulito = prefs.getBoolean("azulito_activo", false);
        if (itos || dojo || azulito) {
            Licencia licencia = XMLlicencia.recogerLicencia(prefs);
            TicketNaranjito ticketNaranjito = XMLnaranjito.convertStringToTicket(respuesta);
            anyadirInfoTicketDesdeTalneVo(ticketNaranjito, ticket, metodoPago, empleado);
            try {
                if (itos)
                    new ControladorItos(ctx, prefs, salon.getTipoDocumento()).iniciarItos(licencia, ticketNaranjito, ctx, null);
            } catch (InterruptedException e) {
                Log.e("HOME_ACTIVITY", "imprimirEnItos: " + e.getMessage());
            }
            if (dojo)
                new ControladorItos(ctx, prefs, salon.getTipoDocumento(), true).iniciarDOJO(licencia, ticketNaranjito, ctx);
            if (azulito)
                new ControladorAzulito(ctx, salon.getTipoDocumento()).iniciarAzulito(licencia, ticketNaranjito);
        }
    }

    public static void imprimirEnNaranjito(Context ctx, String respuesta, Salon salon, TB_Ticket ticket, String metodoPago, Empleado empleado) {
        // Preferences are reloaded here so the naranjito_activo check sees the value currently
        // stored.
        SharedPreferences prefs = ctx.getSharedPreferences(UtilsGlop.sharedPreferences,
                Context.MODE_PRIVATE);
        //primer if
        Log.d("NARANJITO", "Entro en el if. Naranjito activo");
        if (prefs.getBoolean("naranjito_activo", false)) {
            //se recoge la clase licencia  y el ticket naranjito antes de añadir los campos al ticket, que serán atributos del mismo y se usarán a la hora de imprimir
            Licencia licencia = XMLlicencia.recogerLicencia(prefs);
            // The ticket is parsed from respuesta, which must already hold the answer to print
            // when this is called.
            TicketNaranjito ticketNaranjito = XMLnaranjito.convertStringToTicket(respuesta);
            anyadirInfoTicketDesdeTalneVo(ticketNaranjito, ticket, metodoPago, empleado);
            // The TicketBAI data of the charge, kept by ordenGlop_CobrarGlobalPay.
            ticketNaranjito.setUrlTbai(UtilsConsultasGlop.urlTbai);
            ticketNaranjito.setTextTbai(UtilsConsultasGlop.textoTbai);
            ControladorNaranjito controladorNaranjito;
            // The document type comes from the current salon, so salon must be set before
            // printing.
            String documento = salon.getTipoDocumento();
            //condicional que compruebe que se haya cargado el ticket
            if (ticketNaranjito.getImporteTotal() != 0) {
                Log.d("NARANJITO", "ticket recibido");
            } else {
                Log.d("NARANJITO", "ticket no recibido");
            }
            controladorNaranjito = new ControladorNaranjito(ctx, documento);
            controladorNaranjito.iniciarNaranjito(licencia, ticketNaranjito);
        }

    }

    public String invierteString(String palabra) {
        Log.d("HOME_ACTIVITY", "invierteString: " + palabra);
        String nvpalabra = "";
        // Walks from the last character to the first, so "mesa" becomes "asem". palabra must not
        // be null.
        for (int i = palabra.length(); i > 0; i--) {
            nvpalabra = nvpalabra.concat(String.valueOf(palabra.charAt(i - 1)));
        }
        Log.d("HOME_ACTIVITY", "invierteString: resultado de " + palabra + "\n " + nvpalabra);
        return nvpalabra;
    }

    /**
     * Muestra un picker_generico con la versión y la información de la aplicación.
     */
    public void muestraAlertDialogInformacion() {
        View vista = null;

        /** PARÁMETROS PARA GESTIONAR MOSTRAR EL PICKER_GENERICO*/
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // modo_color defaults to true, which selects the light layout.
        if (prefs.getBoolean("modo_color", true)) {
            vista = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico));
        } else {
            vista = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(vista);

        /** CREACIÓN DEL PICKER_GENÉRICO */
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();


        TextView titulo = (TextView) vista.findViewById(R.id.lblPickerTitulo);
        TextView contenido = (TextView) vista.findViewById(R.id.lblContenido);
        Button aceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);

        // "7.1.4" is passed as a format argument to both the title and the info text, so both must
        // change together.
        titulo.setText(getResources().getString(R.string.picker_version, "7.1.4"));
        // The info string holds HTML markup, hence Html.fromHtml.
        contenido.setText(Html.fromHtml(getResources().getString(R.string.info, "7.1.4")));
        titulo.setGravity(Gravity.CENTER);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    public void muestraAlertDialogInformacionDemo() {
        View vista = null;

        /** PARÁMETROS PARA GESTIONAR MOSTRAR EL PICKER_GENERICO*/
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (prefs.getBoolean("modo_color", true)) {
            vista = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico));
        } else {
            vista = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(vista);

        /** CREACIÓN DEL PICKER_GENÉRICO */
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        TextView titulo = (TextView) vista.findViewById(R.id.lblPickerTitulo);
        TextView contenido = (TextView) vista.findViewById(R.id.lblContenido);
        Button aceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);

        titulo.setText(R.string.picker_version_demostracion);
        // The demo text holds HTML markup as well.
        contenido.setText(Html.fromHtml(getResources().getString(R.string.info_demo)));
        titulo.setGravity(Gravity.CENTER);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Warns that another terminal unlocked the table. On Aceptar, the table in m is unlocked
     * again.
     */
    public void muestraDialogoMesaDesbloqueadaPorOtroTerminal() {
        Log.d("HOME_ACTIVITY", "muestraDialogoMesaDesbloqueadaPorOtroTerminal: Inicio del método");
        View vista = null;
        TextView titulo;
        TextView contenido;
        Button aceptar;

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contenedor = new View(ctx);

        if (prefs.getBoolean("modo_color", true)) {
            vista = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico));
        } else {
            vista = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(vista);

        final AlertDialog alertDialog = builder.create();


        titulo = (TextView) vista.findViewById(R.id.lblPickerTitulo);
        contenido = (TextView) vista.findViewById(R.id.lblContenido);
        aceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);

        titulo.setText("AVISO");
        titulo.setGravity(Gravity.CENTER);

        contenido.setText(R.string.texto_mesa_desbloqueada_otro_dispositivo);

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field m is read when Aceptar is pressed, not when the dialog is built, so it
                // must still hold the table to unlock at that moment.
                alertDialog.dismiss();
                //desbloqueamos la mesa otra vez
                desbloqueaMesa(m);
            }
        });

        alertDialog.show();

    }

    /**
     * Al detectar que se presiona el botón físico 'Atrás' se cierra el panel deslizante si está abierto,
     * se reinicia la actividad si está el escáner, o se cierran los diálogos de progreso abiertos.
     * Si no hay ninguno abierto se muestra el diálogo de 'Desea salir de la aplicación'.
     */
    @Override
    public void onBackPressed() {

        // Order matters. An open drawer is closed first, and an active scanner comes next. The
        // exit prompt appears only when all three progress dialogs are null.
        if (slidingDrawer.isOpened()) {
            slidingDrawer.close();
        } else if (escaner != null) {
            // Starting a new HomeActivity and finishing this one is how the scanner view is left.
            Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else if (progDialog_refreshScreenTask == null && progDialog_PedirMesaTask == null && progDialog_OpcionesMesaTask == null) {
            muestraDialogoSalirAplicacion();
        } else {
            try {
                // If one of these dialogs is null, the NullPointerException skips the dismissals
                // after it, and the catch shows the exit prompt instead.
                progDialog_PedirMesaTask.dismiss();
                progDialog_OpcionesMesaTask.dismiss();
                progDialog_refreshScreenTask.dismiss();
            } catch (NullPointerException e) {
                Log.e("HOME_ACTIVITY", "Cazada excepción del talnevo");
                escribeLineaTxt("Metodo (onBackPressed " + e.getMessage());
                muestraDialogoSalirAplicacion();
            } catch (Exception e) {
                escribeLineaTxt("Metodo (onBackPressed " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the orden_no_procesada_glop_ko message with only Aceptar visible. It always uses the
     * dark layout, whatever modo_color says. Aceptar disconnects and closes the activity.
     */
    private void muestraDialogoSalirAplicacionKO() {
        View vista = null;
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        TextView titulo;
        EditText campoTexto;
        Button btnAceptar;
        Button btnCancelar;

        /** PARÁMETROS PARA GESTIONAR EL DIÁLOGO */
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vista = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        builder = new AlertDialog.Builder(ctx);
        builder.setView(vista);

        /** CREACIÓN DEL PICKER */
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        titulo = (TextView) vista.findViewById(R.id.lblPicker);
        campoTexto = (EditText) vista.findViewById(R.id.txtPicker);
        btnAceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);
        btnCancelar = (Button) vista.findViewById(R.id.btnPickerCancelar);

        vista.findViewById(R.id.separador).setVisibility(View.GONE);
        btnCancelar.setVisibility(View.GONE);

        titulo.setText(getResources().getString(R.string.orden_no_procesada_glop_ko));
        campoTexto.setVisibility(View.GONE);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is closed before the activity finishes.
                UtilsConsultasGlop.disconnect();
                alertDialog.dismiss();
                HomeActivity.this.finish();
            }
        });
    }

    /**
     * Asks for confirmation before leaving. Aceptar disconnects and closes the activity, and
     * Cancelar only dismisses the dialog.
     */
    private void muestraDialogoSalirAplicacion() {
        View vista = null;
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        TextView titulo;
        EditText campoTexto;
        Button btnAceptar;
        Button btnCancelar;

        /** PARÁMETROS PARA GESTIONAR EL DIÁLOGO */
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (prefs.getBoolean("modo_color", true)) {
            vista = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        } else {
            vista = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        }
        builder = new AlertDialog.Builder(ctx);
        builder.setView(vista);

        /** CREACIÓN DEL PICKER */
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        titulo = (TextView) vista.findViewById(R.id.lblPicker);
        campoTexto = (EditText) vista.findViewById(R.id.txtPicker);
        btnAceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);
        btnCancelar = (Button) vista.findViewById(R.id.btnPickerCancelar);

        titulo.setText(getResources().getString(R.string.aviso_salir));
        // The comment layout is reused, and its text field is hidden because only a yes or no
        // answer is needed.
        campoTexto.setVisibility(View.GONE);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnect comes before finish, so the connection is closed when the activity
                // ends.
                UtilsConsultasGlop.disconnect();
                alertDialog.dismiss();
                HomeActivity.this.finish();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		// modo_color defaults to true, which selects the light layout.
		if (prefs.getBoolean("modo_color", true))
			setContentView(R.layout.home_claro);
		else
			setContentView(R.layout.home);

		UtilsApp.setContext(ctx);
		dbHelper = new DataBaseHelper(ctx);

		// getDatosIntent and initialize must run before the salon lookups below, which index
		// getSalones() with pager.getCurrentItem().
		getDatosIntent();
		initialize();

		// Si el nombre del salon es notas aparcadas o principal se oculta el
		// slidingdrawer de opciones
		if (getSalones().get(pager.getCurrentItem()).getDescripcion()
				.equalsIgnoreCase("notas aparcadas")
				|| getSalones().get(pager.getCurrentItem()).getDescripcion()
						.equalsIgnoreCase("principal"))
			findViewById(R.id.SlidingDrawer).setVisibility(View.GONE);

		// When idSalonActual is -2 and the WiFi level is above 1, the parked notes XML is reloaded
		// from the server before the refresh. Only a non-empty reply replaces the local file, and
		// the old file is deleted first.
		if (idSalonActual == -2 && UtilsNetwork.nivelDelWifiActual() > nivelWIFI) {
			Log.d("HOME_ACTIVITY",
					"btnHomeActualizar: onClick: Tiene WiFi. Lanzando método refreshScreen");

			if (prefs.getBoolean("mostrar_notas", false)) {
				String XML = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");
				if (XML != null && !XML.equals("")) {
					File f = new File(XMLnotas.SDnotasXML);
					if (f.exists())
						f.delete();

					if (SplashActivity.compruebaYcopia(XML, XMLnotas.SDnotasXML))
						Log.d("HOME_ACTIVITY",
								"doInBackground: Terminado de guardar xml clientes automático");
				}
			}
			refreshScreen();
		}
		refreshScreen();

		// Obtiene los salones
		ArrayList<Salon> listSalones = XMLsalones.readSalonesXML();

		// Salones sin tarifa asignada
		ArrayList<String> listSalonesSinTarifa = new ArrayList<>();
		boolean mandarAviso = false;

		// A salon counts as having no tariff when its tariff name is null or empty. The resulting
		// dialog only offers to exit, which finishes this activity.
		for (int a = 0; a < listSalones.size(); a++)
			if (listSalones.get(a).getNomTarifa() == null
					|| listSalones.get(a).getNomTarifa().equals("")) {
				mandarAviso = true;
				listSalonesSinTarifa.add(listSalones.get(a).getDescripcion());
			}

		if (mandarAviso) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(getResources().getString(R.string.error_salones_titu));

			String sSalones;

			if (listSalonesSinTarifa.size() == 1)
				sSalones = getResources().getString(R.string.error_salon);
			else
				sSalones = getResources().getString(R.string.error_salones);

			// Builds a readable list after the singular or plural prefix. For example, [A, B, C]
			// becomes " A, B y C", [A, B] becomes " A y B" and [A] becomes " A".
			for (int i = 0; i < listSalonesSinTarifa.size(); i++) {
				if (i == 0)
					sSalones += " "
							+ listSalonesSinTarifa.get(i);
				else if (i == (listSalonesSinTarifa.size() - 1))
					sSalones += " y "
							+ listSalonesSinTarifa.get(i);
				else
					sSalones += ", "
							+ listSalonesSinTarifa.get(i);
			}

			sSalones += getResources().getString(R.string.error_salones_msg);

			alert.setMessage(sSalones);

			alert.setPositiveButton(getResources().getString(R.string.salir),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});

			alert.create().show();
		}

		// This comparison is case-sensitive, unlike the "principal" check above.
		if (getSalones().get(pager.getCurrentItem()).getDescripcion()
				.equals("Principal")) {
			btnHomeActualizar.setVisibility(View.GONE);
			btnHomeAbrirMesa.setVisibility(View.GONE);
		} else {
			// The "ocultar_actualizar" setting keeps the refresh button hidden.
			btnHomeActualizar.setVisibility(prefs.getBoolean("ocultar_actualizar", false) ? View.GONE : View.VISIBLE);
			btnHomeAbrirMesa.setVisibility(View.VISIBLE);
		}

		listeners();

		txtTituloGlop.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A WiFi level above 1 is required to open the configuration through reconectar
				// option 5. The method returns false, so the long click is not reported as
				// consumed.
				if (UtilsNetwork.nivelDelWifiActual() > nivelWIFI) {
					opcion = 5;
					reconectar();
				} else {
					Toast t = Toast.makeText(ctx,
							R.string.error_seleccionar_configuracion,
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, -100);

					// In dark mode (modo_color false) the toast background is made red.
					if (!prefs.getBoolean("modo_color", true))
						t.getView().setBackgroundColor(Color.RED);

					t.show();
				}
				return false;
			}
		});

		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0);
		// This is set only after the refreshScreen calls above have run, so those calls take the
		// not-first-time branch. The next call, usually from onResume, takes the first-time branch
		// and always starts a RefreshScreenTask.
		primeraVez = true;

		// selecModo 0 fixes the screen to portrait; any other value fixes it to landscape.
		if (prefs.getInt("selecModo", 0) == 0)
			HomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			HomeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Tiempo de espera entre peticiones
		UtilsConsultasGlop.setTiempoEspera(20000000);

		SharedPreferences.Editor editor = prefs.edit();
		// The cargarBDLista flag is consumed here: it is cleared and cargarBD is set before
		// SplashActivity starts. finish() does not return, so the rest of onCreate still runs. The
		// edits are only written at the end of the method.
		if (prefs.getBoolean("cargarBDLista", false)) {
			Log.d("HOME_ACTIVITY", "onCreate: Tiene que ir a cargar bd");
			editor.putBoolean("cargarBDLista", false);
			editor.putBoolean("cargarBD", true);
			startActivity(new Intent(ctx, SplashActivity.class));
			finish();

			Log.i("HOME_ACTIVITY", "cargarBDLista false");
		} else {
			Log.i("HOME_ACTIVITY", "cargarBDLista true");
		}

		noImprimir = prefs.getString("impLineasSeleccionadas", "");

		// When notifications are enabled, receivers are registered here and the ServidorUDP
		// service is started. Otherwise registration is left to onResume.
		if (getSharedPreferences(UtilsGlop.sharedPreferences, 0).getBoolean("Notificaciones", false)) {
			registrarReceptores();
			Intent pruebaIntent = new Intent(getApplicationContext(),
					ServidorUDP.class);
			getApplicationContext().startService(pruebaIntent);
			conNotificacion = true;
		}
		// With GlobalPay and its printing on the device, the ticket print service listens too.
		if (getSharedPreferences(UtilsGlop.sharedPreferences, 0).getBoolean("globalpay_activo", false)
				&& getSharedPreferences(UtilsGlop.sharedPreferences, 0).getBoolean("impresion_dispositivo", true)) {
			// Servidor lo cierra cuando el dispositivo responde a cada impresión.
			progDialog_imprimeItos = new ProgressDialog(this);
			getApplicationContext().startService(new Intent(getApplicationContext(), Servidor.class));
		}
		editor.apply();
		editor.commit();

	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must be called from a thread that
	 * has one, such as the UI thread.
	 */
	public void timerDelayRemoveDialog(long time, final Dialog d) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Log.d("HOME_ACTIVITY",
						"run: Lanza finalizar el dialogo");
				d.cancel();
				d.dismiss();
			}
		}, time);
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that is not registered throws, so the exception is caught and
		// logged. This matters because onPause, onStop and onDestroy can all reach this point.
		if (conNotificacion) {
			try {
				unregisterReceiver(receptorServer);
			} catch (Exception e) {
				escribeLineaTxt("Metodo (onDestroy " + e.getMessage());
				Log.e("HOME_ACTIVITY",
						"onDestroy: Error: " + e.getMessage());
			}

		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (conNotificacion) {
			try {
				unregisterReceiver(receptorServer);
				receptorServer = null;
			} catch (Exception e) {
				escribeLineaTxt("Metodo (onPause " + e.getMessage());
				Log.e("HOME_ACTIVITY",
						"onPause: Error: " + e.getMessage());
			}

		}
		// The scanner exists only after it has been created, so the camera is stopped only in that
		// case.
		if (escaner != null)
			escaner.stopCamera();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (conNotificacion) {
			try {
				unregisterReceiver(receptorServer);
			} catch (Exception e) {
				escribeLineaTxt("Metodo (onStop " + e.getMessage());
				Log.e("HOME_ACTIVITY",
						"onStop: Error: " + e.getMessage());
			}
		} else {
			unregisterReceiver(receptorServer);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Notificaciones = new ArrayList<Notificacion>();
		Notificaciones.addAll(dbHelper.getNotificaciones());

		if (Notificaciones.size() > 0)
			btnHomeNotificacion.setVisibility(View.VISIBLE);
		if (!conNotificacion || receptorServer == null) {
			registrarReceptores();
		}
		// The table state is refreshed only when no occupied tables are cached. The list is then
		// filled whether or not there was WiFi.
		if (mesasOcupadas == null || mesasOcupadas.size() == 0) {

			if (UtilsNetwork.nivelDelWifiActual() > nivelWIFI) {
				Log.d("HOME_ACTIVITY",
						"onResume: Tiene WiFi. Lanzando método refreshScreen");
				refreshScreen();
			} else {
				Log.d("HOME_ACTIVITY",
						"onResume: No tiene WiFi. Mostrando mensaje informativo.");

				Toast t = Toast.makeText(ctx, R.string.error_WIFI_actualizando_mesas,
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, -100);

				if (!prefs.getBoolean("modo_color", true))
					t.getView().setBackgroundColor(Color.RED);

				t.show();
			}
			mesasOcupadas = getMesasOcupadas();
		}
	}

	public void pedirMesa(Mesa m) {
		escribeLineaTxt("Dentro de pedirMesa. Mostrando mensaje \" Abriendo cuenta...\"");
		String progressBar = getResources().getString(
				R.string.progress_bar_abriendo_cuenta);

		try {
			progDialog_PedirMesaTask = ProgressDialog.show(ctx, "", progressBar,
					true, false);
		} catch (Exception e) {
			escribeLineaTxt("Metodo (getDatosIntent " + e.getMessage());
			Log.e("HOME_ACTIVITY",
					"pedirMesa: Error: el dialogo ya se está mostrando");
		}

		progDialog_PedirMesaTask.getWindow().setGravity(Gravity.CENTER);

		escribeLineaTxt("Dentro de pedirMesa. Lanzando AsyncTAsk PedirMesaYDesbloquearTask");
		// The task runs on the shared thread pool, so several of these tasks can run at once.
		new PedirMesaYDesbloquearTask().executeOnExecutor(
				PedirMesaYDesbloquearTask.THREAD_POOL_EXECUTOR, m);
	}

	public void pedirMesaOrdenes(Mesa m) {
		String progressBar = getResources().getString(
				R.string.progress_bar_abriendo_cuenta);

		if (getSalones().get(pager.getCurrentItem()).getDescripcion()
				.equalsIgnoreCase("notas aparcadas")) {
			// In the "notas aparcadas" salon, m is ignored. The action comes from
			// pedirMesaTask_orden and acts on the mesa field: 0 opens options with procedencia 2,
			// 1 transfers, 2 resends to the kitchen, 3 deletes and 4 loads clients.
			// pedirMesaTask_orden must be non-null, because switching on a null Integer throws
			// NullPointerException.
			switch (pedirMesaTask_orden) {
				case 0:
					opcionesMesaTask_procedencia = 2;
					new OpcionesMesaTask().executeOnExecutor(
							OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);
					break;
				case 1:
					traspasarMesa(mesa);
					break;
				case 2:
					reenviarGrupoCocina();
					break;
				case 3:

					// Relee las notas aparcadas del servidor
					String XML = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");
					if (XML != null && !XML.equals("")) {
						File f = new File(XMLnotas.SDnotasXML);
						if (f.exists())
							f.delete();

						if (SplashActivity.compruebaYcopia(XML, XMLnotas.SDnotasXML))
							Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
					}

					// Deletion is refused when the note matching idTicket has its justificante
					// printed. If several notes match, the last one decides. idTicket must be
					// non-null here.
					boolean ticketLock = false;
					for (int i = 0; i < XMLnotas.readNotas().size(); i++) {
						if (idTicket.equals(XMLnotas.readNotas().get(i).getIdTicket() + ""))
							ticketLock = XMLnotas.readNotas().get(i).getJustiImpreso();
					}

					if (ticketLock) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle("Justificante ya impreso.");
						builder.setMessage("No se permite el borrado de documentos una vez el justificante ha sido impreso.");
						builder.setPositiveButton("Aceptar", null);
						builder.show();
					} else
						eliminarTicket();

					break;
				case 4:
					// The client list checks the ticket's partial payment: the note's ticket is asked by idTicket
					pedirNotaOcupada(mesa, UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false));
					ticket = ticketNota;
					cargarBDClientes();
					break;
			}
		} else {
			progDialog_PedirMesaTask = ProgressDialog.show(ctx, "", progressBar,
					true, false);
			progDialog_PedirMesaTask.getWindow().setGravity(Gravity.CENTER);
			new PedirMesaTask().executeOnExecutor(
					PedirMesaTask.THREAD_POOL_EXECUTOR, m);
		}
	}

	/**
	 * This reuses the comment picker layout with its text field hidden, turning it into a confirm
	 * dialog. Confirming runs OpcionesMesaTask with procedencia 4 on the mesa field.
	 */
	private void eliminarTicket() {
		Log.d("HOME_ACTIVITY",
				"reconectar: op 8: Lanzado reconectar: Mostrando dialogo para confirmar eliminación del ticket");
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v;

		if (prefs.getBoolean("modo_color", true))
			v = inflater.inflate(R.layout.picker_comentario_nuevo_claro,
					(ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		else
			v = inflater.inflate(R.layout.picker_comentario_nuevo,
					(ViewGroup) findViewById(R.id.picker_comentario_nuevo));

		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(ctx);
		dialogbuilder.setView(v);
		final AlertDialog alertdialog = dialogbuilder.create();

		alertdialog.getWindow().setGravity(Gravity.CENTER);

		alertdialog.show();

		TextView lblPicker = (TextView) v.findViewById(R.id.lblPicker);
		EditText txtPicker = (EditText) v.findViewById(R.id.txtPicker);
		Button btnAceptar = (Button) v.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) v.findViewById(R.id.btnPickerCancelar);

		lblPicker.setText(getResources().getString(R.string.aviso_eliminar_ticket));
		txtPicker.setVisibility(View.GONE);

		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("HOME_ACTIVITY",
						"reconectar(): op 8: btnPickerAceptar.onClick: Confirmado eliminar ticket");

				String progressBar = getResources().getString(
						R.string.progress_bar_intentando_conectar);
				progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", progressBar, true, false);
				progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);

				opcionesMesaTask_procedencia = 4;

				Log.d("HOME_ACTIVITY",
						"reconectar(): op8: btnPickerAceptar.onClick: Enviando OpcionesMesaTask(): opcionesMesaTask_procedencia = 4");

				new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);
				alertdialog.dismiss();
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertdialog.dismiss();
			}
		});
	}

	public void reconectar() {
		escribeLineaTxt("Dentro de reconectar. El socket no está cerrado ni es null");
		Log.i("HOME_ACTIVITY", "Reconectar: socket abierto");
		// opcion codes: 1 refreshes, 2 opens a table, 3 requests the current table, 4 shows table
		// options and 5 opens the configuration and finishes this activity.
		switch (opcion) {
			case 1:
				refreshScreen();
				break;
			case 2:
				escribeLineaTxt("dentro de reconectar. Opcion 2. Lanza método btnAbrirMesa()");
				btnAbrirMesa();
				break;
			case 3:
				escribeLineaTxt("Dentro de reconectar. Opcion 3. Lanza método pedirMesa()");
				pedirMesa(getMesa());
				break;
			case 4:
				// prefs is reloaded here. Options are shown only when naranjito_activo is false.
				if (!(prefs = getSharedPreferences(UtilsGlop.sharedPreferences, 0))
						.getBoolean("naranjito_activo", false))
					muestraOpcionesMesa();
				break;
			case 5:
				Intent in = new Intent(ctx, ConfiguracionActivity.class);
				in.putExtra("empleado", empleado);
				in.putExtra("mesasOcupadas", mesasOcupadas);
				startActivity(in);
				overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
				finish();
				break;
		}
	}

	// RefreshScreenTask=========================================================
	public void refreshScreen() {

		String progressBar = getResources().getString(
				R.string.progress_bar_actualizando_estado_mesas);

		String mensaje = getResources().getString(R.string.progress_bar_espere);

		// Only the first call after primeraVez is set always starts a task. Later calls start one
		// only while progDialog_refreshScreenTask is null, so a dialog reference that is still
		// held blocks further refreshes.
		if (!primeraVez) {
			Log.d("HOME_ACTIVITY", "refreshScreen: no es primera vez");
			if (progDialog_refreshScreenTask == null) {
				progDialog_refreshScreenTask = ProgressDialog.show(ctx,
						progressBar, mensaje, true, false);
				progDialog_refreshScreenTask.getWindow().setGravity(
						Gravity.CENTER);
				new RefreshScreenTask()
						.executeOnExecutor(RefreshScreenTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			primeraVez = false;
			progDialog_refreshScreenTask = ProgressDialog.show(ctx, progressBar,
					mensaje, true, false);
			progDialog_refreshScreenTask.getWindow().setGravity(Gravity.CENTER);
			Log.d("HOME_ACTIVITY", "refreshScreen: es priemra vez");
			new RefreshScreenTask()
					.executeOnExecutor(RefreshScreenTask.THREAD_POOL_EXECUTOR);
		}
	}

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
        // As PedirMesaTask: order 00, then "31" (a table coming from a transfer) or "01"; in demo,
        // the bundled answers.
        String s = UtilsConsultasGlop.ordenGlop_PedirMesa(m);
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

    /**
     * Searches the clients read from the XML file for palabra and lets the user assign one of them
     * to the current ticket. A client matches when the key, identifier or tarPuntos equals palabra
     * ignoring case, or when its toString contains palabra ignoring case. Results keep the order
     * of the file. With asig_auto, the first match is assigned without showing a list. With no
     * matches, only a "not found" dialog is shown. With the masVendidos preference, tapping a
     * client only marks it, and this method calls itself again to redraw the list.
     */
    private void buscarCliente(final String palabra, final boolean asig_auto) {
        ArrayList<Cliente> todos_Clientes = XMLClientes.readClientesXML();
        final ArrayList<String> nombresClientes = new ArrayList<>();
        final ArrayList<Cliente> clientesEncontrados = new ArrayList<>();

        try {
            for (int i = 0; i < todos_Clientes.size(); i++) {
                // Each client is tested with the exact-field comparison first, and the substring
                // test runs only when that fails. Because of this, a client is added at most once.
                // Any exception stops the loop, and the dialogs below use whatever was collected
                // up to that point.
                if (todos_Clientes.get(i).getClave().equalsIgnoreCase(palabra) || todos_Clientes.get(i).getIdentificador().equalsIgnoreCase(palabra) || todos_Clientes.get(i).getTarPuntos().equalsIgnoreCase(palabra)) {
                    nombresClientes.add(todos_Clientes.get(i).toString());
                    clientesEncontrados.add(todos_Clientes.get(i));
                } else {
                    // An empty palabra matches every client, since every string contains the empty
                    // string.
                    String aux = todos_Clientes.get(i).toString().toLowerCase();
                    if (aux.contains(palabra.toLowerCase())) {
                        nombresClientes.add(todos_Clientes.get(i).toString());
                        clientesEncontrados.add(todos_Clientes.get(i));
                    }
                }
            }

            // posCli is a position in the list built by an earlier call with the same palabra. The
            // list is rebuilt in the same order, so the index points at the same client only while
            // the client file is unchanged. The marked entry is shown in upper case.
            if(clienteSeleccionado) {
                for (int i = 0; i < nombresClientes.size(); i++) {
                    if(i == posCli) {
                       String aux = nombresClientes.get(i);
                       aux = aux.toUpperCase();
                       nombresClientes.set(i, aux);
                    }
                }
            }
        } catch (Exception e) {
            escribeLineaTxt("Metodo (buscarCliente "+e.getMessage());
            e.printStackTrace();
        }

        CharSequence[] charSequences = nombresClientes.toArray(new CharSequence[nombresClientes.size()]);

        // The marked entry is upper-cased above and also passed through bold. Both steps use the
        // same posCli index.
        if(clienteSeleccionado){
            for (int i = 0; i < charSequences.length; i++) {
                if (i == posCli) {
                    charSequences[i] = bold(charSequences[i]);
                }
            }
        }
        if (nombresClientes.size() > 0) {
            // The automatic path takes the first match in file order, even when several clients
            // match.
            if (asig_auto) {
                cliente = clientesEncontrados.get(0);

                Log.d("ClienteSelec",cliente.toString());
                opcionesMesaTask_procedencia = 5;
                // With a partial payment recorded, the discount is always set to "0" and only an
                // Aceptar button is offered. Without one, the picker lets Aceptar store "1" and
                // Cancelar store "0".
                if(ticket.getImportePagoParcial()>0.00) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("Se ha detectado un pago parcial.");
                    builder.setMessage("Se ha detectado un pago parcial en este ticket, se ha asignado el cliente pero no se han aplicado los descuentos. Para aplicar los decuentos acuda al TPV");
                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            cliente.setDescuento("0");
                            guardarDescuento(cliente);
                            // The salón is taken from the pager's current page and compared
                            // case-insensitively with "notas aparcadas". In this automatic path
                            // the ticket id comes from the table's current ticket, not from a
                            // fresh fetch.
                            if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", m.getMesaEstado().getTicketActual());
                                m.setCli(cliente);
                                desbloqueaMesa(m);
                                abrirMesa(m);
                            } else {
                                // In "notas aparcadas", idTicket must hold a decimal integer;
                                // otherwise Integer.parseInt throws NumberFormatException.
                                UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", Integer.parseInt(idTicket));

                                // In "notas aparcadas" the table object is replaced by a fresh
                                // Mesa that carries only the client. abrirNotaOcupada receives
                                // this new object, not the table selected before.
                                m = new Mesa();
                                m.setCli(cliente);

                                // The Handler is created on the thread running onClick, so the
                                // runnable runs there 500 ms later. It reads the field m at run
                                // time, so it opens whatever Mesa m holds by then. The Cancelar
                                // branches at 199, 342 and 530 send order "17" at once instead,
                                // with no delay.
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String resp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false);
                                        abrirNotaOcupada(m, resp);
                                    }
                                }, 500);
                            }
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }else {
                    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View layout;
                    if(prefs.getBoolean("modo_color",true)){
                        layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                    }else{
                        layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                    }

                    AlertDialog.Builder aBuilder = new AlertDialog.Builder(ctx);
                    aBuilder.setView(layout);
                    final AlertDialog adialog = aBuilder.create();
                    adialog.show();
                    TextView lblPicker = layout.findViewById(R.id.lblPicker);
                    final EditText txtPicker = layout.findViewById(R.id.txtPicker);
                    Button btnAceptar = layout.findViewById(R.id.btnPickerAceptar);
                    Button btnCancelar = layout.findViewById(R.id.btnPickerCancelar);

                    lblPicker.setText(getResources().getString(R.string.text_descuento_cli));
                    // The text field is hidden, so the picker works only as a yes/no choice about
                    // applying the client discount.
                    txtPicker.setVisibility(View.GONE);
                    btnAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The discount flag is set and stored before the order is sent, and
                            // the same "1" is sent with the client change.
                            cliente.setDescuento("1");
                            guardarDescuento(cliente);
                            if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "1", m.getMesaEstado().getTicketActual());
                                m.setCli(cliente);
                                desbloqueaMesa(m);
                                abrirMesa(m);
                            } else {
                                UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "1", Integer.parseInt(idTicket));

                                m = new Mesa();
                                m.setCli(cliente);

                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String resp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false);
                                        abrirNotaOcupada(m, resp);
                                    }
                                }, 500);

                            }
                            adialog.dismiss();
                        }
                    });
                    btnCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cliente.setDescuento("0");
                            guardarDescuento(cliente);
                            if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", m.getMesaEstado().getTicketActual());
                                m.setCli(cliente);
                                desbloqueaMesa(m);
                                abrirMesa(m);
                            } else {
                                UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", Integer.parseInt(idTicket));
                                m = new Mesa();
                                m.setCli(cliente);

                                String resp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false);
                                abrirNotaOcupada(m, resp);
                            }
                            adialog.dismiss();
                        }
                    });
                }
            } else {
                // This list is shown only when there is at least one match. The no-match case is
                // handled at 552.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.picker_cli_encontrados);
                // This cancel button only remains when masVendidos is off. With masVendidos on,
                // the builder's single negative button is replaced at 356 by the top-articles
                // button.
                builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                // In masVendidos mode, the positive button assigns the marked client, the negative
                // button lists that client's top articles, and the neutral button closes the list
                // and clears the mark.
                if(prefs.getBoolean("masVendidos",false)) {
                    builder.setPositiveButton(getResources().getString(R.string.asignar_cli), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Assigning requires a client marked by an earlier tap. Without one, a
                            // toast is shown and the search is run again, which reopens the list.
                            if(clienteSeleccionado) {
                               cliente = clientesEncontrados.get(posCli);
                               Log.d("ClienteSelec", cliente.toString());
                               opcionesMesaTask_procedencia = 5;
                               if(ticket.getImportePagoParcial()>0.00) {
                                   // Outside "notas aparcadas", the table's current ticket is
                                   // fetched first so ticket2 can supply the id used by the
                                   // buttons. Order "31" is sent when vieneTraspaso is set,
                                   // otherwise "01". In "notas aparcadas", ticket2 is not
                                   // refreshed and idTicket is used instead.
                                   if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                       String respuesta;
                                       if (vieneTraspaso)
                                           respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("31", "" + m.getIdMesa(), false);
                                       else
                                           respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("01", "" + m.getIdMesa(), false);
                                       System.out.println(respuesta + " RESPUESTA");
                                       // The first 11 characters and the last character are
                                       // dropped before the XML is parsed. For a 40-character
                                       // reply, characters 11 to 38 are kept (28 characters). A
                                       // reply shorter than 12 characters makes substring throw
                                       // StringIndexOutOfBoundsException.
                                       respuesta = respuesta.substring(11, respuesta.length() - 1);
                                       ticket2 = XMLtickets.convertStringToTicket(respuesta);

                                   }
                                   AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                   builder.setTitle("Se ha detectado un pago parcial.");
                                   builder.setMessage("Se ha detectado un pago parcial en este ticket, se ha asignado el cliente pero no se han aplicado los descuentos. Para aplicar los decuentos acuda al TPV");
                                   builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           cliente.setDescuento("0");
                                           guardarDescuento(cliente);
                                           if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                               UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", ticket2.getIdTicket());
                                               m.setCli(cliente);
                                               desbloqueaMesa(m);
                                               abrirMesa(m);
                                           } else {
                                               UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", Integer.parseInt(idTicket));

                                               m = new Mesa();
                                               m.setCli(cliente);

                                               final Handler handler = new Handler();
                                               handler.postDelayed(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       String resp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false);
                                                       abrirNotaOcupada(m, resp);
                                                   }
                                               }, 500);
                                           }
                                           dialog.dismiss();
                                       }
                                   });
                                   // The mark is cleared before the dialog opens, so the next
                                   // search starts with no client marked. posCli keeps its value
                                   // until the next tap.
                                   clienteSeleccionado = false;
                                   builder.show();
                               }else {
                                   LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                                   View layout;
                                   if(prefs.getBoolean("modo_color",true)){
                                       layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                                   }else{
                                       layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                                   }

                                   AlertDialog.Builder aBuilder = new AlertDialog.Builder(ctx);
                                   aBuilder.setView(layout);
                                   final AlertDialog adialog = aBuilder.create();
                                   adialog.show();
                                   TextView lblPicker = layout.findViewById(R.id.lblPicker);
                                   final EditText txtPicker = layout.findViewById(R.id.txtPicker);
                                   Button btnAceptar = layout.findViewById(R.id.btnPickerAceptar);
                                   Button btnCancelar = layout.findViewById(R.id.btnPickerCancelar);

                                   lblPicker.setText(getResources().getString(R.string.text_descuento_cli));
                                   txtPicker.setVisibility(View.GONE);
                                   // The ticket is fetched when the picker opens, before either
                                   // button is pressed. Both buttons then read whatever ticket2
                                   // holds at click time, and ticket2 is an instance field shared
                                   // by every path.
                                   if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                       String respuesta;
                                       if(vieneTraspaso)
                                            respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("31", ""+m.getIdMesa(), false);
                                       else
                                            respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("01", ""+m.getIdMesa(), false);
                                       System.out.println(respuesta+" RESPUESTA");
                                       respuesta = respuesta.substring(11, respuesta.length()-1);
                                       ticket2 = XMLtickets.convertStringToTicket(respuesta);
                                   }
                                   btnAceptar.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           cliente.setDescuento("1");
                                           guardarDescuento(cliente);
                                           if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                               UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "1", ticket2.getIdTicket());
                                               m.setCli(cliente);
                                               desbloqueaMesa(m);
                                               abrirMesa(m);
                                           } else {
                                               UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "1", Integer.parseInt(idTicket));

                                               m = new Mesa();
                                               m.setCli(cliente);

                                               final Handler handler = new Handler();
                                               handler.postDelayed(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       String resp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false);
                                                       abrirNotaOcupada(m, resp);
                                                   }
                                               }, 500);

                                           }
                                           adialog.dismiss();
                                       }
                                   });
                                   btnCancelar.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           cliente.setDescuento("0");
                                           guardarDescuento(cliente);
                                           if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                               UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", ticket2.getIdTicket());
                                               m.setCli(cliente);
                                               desbloqueaMesa(m);
                                               abrirMesa(m);
                                           } else {
                                               UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", Integer.parseInt(idTicket));
                                               m = new Mesa();
                                               m.setCli(cliente);

                                               String resp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false);
                                               abrirNotaOcupada(m, resp);
                                           }
                                           adialog.dismiss();
                                       }
                                   });
                                   clienteSeleccionado = false;
                               }
                            }else{
                                Toast.makeText(ctx,"Primero seleccione un cliente",Toast.LENGTH_SHORT).show();
                                buscarCliente(palabra,asig_auto);
                            }
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.ver_articulos), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder art_Builder = new AlertDialog.Builder(HomeActivity.this);
                            art_Builder.setTitle(getResources().getString(R.string.art_mas_vend));
                            art_Builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    buscarCliente(palabra,asig_auto);
                                }
                            });
                            // The dialog cannot be dismissed by back or outside taps. Its only
                            // button closes it and reopens the client list.
                            art_Builder.setCancelable(false);
                            ArrayList<CharSequence> lista_item_art = new ArrayList<>();
                            // The field cliente is replaced here whether or not a client is
                            // marked.
                            cliente = clientesEncontrados.get(posCli);
                            if(clienteSeleccionado) {
                                for (int i = 0; i < cliente.getTopArticulos().size(); i++) {
                                    lista_item_art.add(cliente.getTopArticulos().get(i).getDescripcionCocina());
                                }
                                CharSequence[] seq = lista_item_art.toArray(new CharSequence[lista_item_art.size()]);

                                if (seq.length != 0) {
                                    // Tapping an article has no action beyond the dialog closing
                                    // on item click.
                                    art_Builder.setItems(seq, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                } else {
                                    // With no top articles, a message is shown instead of an empty
                                    // list.
                                    art_Builder.setMessage("No se ha encontrado ningun articulo asignado al cliente");
                                }

                                AlertDialog alert = art_Builder.create();
                                alert.show();
                                Window window = alert.getWindow();
                                window.setGravity(Gravity.CENTER);
                            }else{
                                buscarCliente(palabra,asig_auto);
                                Toast.makeText(ctx,"Primero seleccione un cliente",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Clearing the mark means the next opening of the list shows no highlighted
                    // client.
                    builder.setNeutralButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            clienteSeleccionado = false;
                            dialog.cancel();
                        }
                    });
                }
                // The list can only be closed through its buttons or by tapping an item.
                builder.setCancelable(false);
                // Without masVendidos, tapping a client assigns it immediately. With masVendidos,
                // tapping only marks it.
                builder.setItems(charSequences, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        if(!prefs.getBoolean("masVendidos",false)) {
                            cliente = clientesEncontrados.get(position);
                            Log.d("ClienteSelec", cliente.toString());
                            opcionesMesaTask_procedencia = 5;
                            if (ticket.getImportePagoParcial() > 0.00) {
                                if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                    String respuesta;
                                    if (vieneTraspaso)
                                        respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("31", "" + m.getIdMesa(), false);
                                    else
                                        respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("01", "" + m.getIdMesa(), false);
                                    System.out.println(respuesta + " RESPUESTA");
                                    respuesta = respuesta.substring(11, respuesta.length() - 1);
                                    ticket2 = XMLtickets.convertStringToTicket(respuesta);

                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setTitle("Se ha detectado un pago parcial.");
                                builder.setMessage("Se ha detectado un pago parcial en este ticket, se ha asignado el cliente pero no se han aplicado los descuentos. Para aplicar los decuentos acuda al TPV");
                                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cliente.setDescuento("0");
                                        guardarDescuento(cliente);
                                        if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                            UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", ticket2.getIdTicket());
                                            m.setCli(cliente);
                                            desbloqueaMesa(m);
                                            abrirMesa(m);
                                        } else {
                                            UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", Integer.parseInt(idTicket));

                                            m = new Mesa();
                                            m.setCli(cliente);

                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String resp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false);
                                                    abrirNotaOcupada(m, resp);
                                                }
                                            }, 500);
                                        }
                                        dialog.dismiss();
                                    }
                                });

                                builder.show();

                            } else {
                                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                                View layout;
                                if (prefs.getBoolean("modo_color", true)) {
                                    layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                                } else {
                                    layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                                }

                                AlertDialog.Builder aBuilder = new AlertDialog.Builder(ctx);
                                aBuilder.setView(layout);
                                final AlertDialog adialog = aBuilder.create();
                                adialog.show();
                                TextView lblPicker = layout.findViewById(R.id.lblPicker);
                                final EditText txtPicker = layout.findViewById(R.id.txtPicker);
                                Button btnAceptar = layout.findViewById(R.id.btnPickerAceptar);
                                Button btnCancelar = layout.findViewById(R.id.btnPickerCancelar);

                                lblPicker.setText(getResources().getString(R.string.text_descuento_cli));
                                txtPicker.setVisibility(View.GONE);
                                if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                    String respuesta;
                                    if (vieneTraspaso)
                                        respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("31", "" + m.getIdMesa(), false);
                                    else
                                        respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("01", "" + m.getIdMesa(), false);
                                    System.out.println(respuesta + " RESPUESTA");
                                    respuesta = respuesta.substring(11, respuesta.length() - 1);
                                    ticket2 = XMLtickets.convertStringToTicket(respuesta);
                                }
                                btnAceptar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cliente.setDescuento("1");
                                        guardarDescuento(cliente);
                                        if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                            UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "1", ticket2.getIdTicket());
                                            m.setCli(cliente);
                                            desbloqueaMesa(m);
                                            abrirMesa(m);
                                        } else {
                                            UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "1", Integer.parseInt(idTicket));

                                            m = new Mesa();
                                            m.setCli(cliente);

                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String resp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false);
                                                    abrirNotaOcupada(m, resp);
                                                }
                                            }, 500);

                                        }
                                        adialog.dismiss();
                                    }
                                });
                                btnCancelar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cliente.setDescuento("0");
                                        guardarDescuento(cliente);
                                        if (!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                                            UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", ticket2.getIdTicket());
                                            m.setCli(cliente);
                                            desbloqueaMesa(m);
                                            abrirMesa(m);
                                        } else {
                                            UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), "0", Integer.parseInt(idTicket));
                                            m = new Mesa();
                                            m.setCli(cliente);

                                            String resp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idTicket, false);
                                            abrirNotaOcupada(m, resp);
                                        }
                                        adialog.dismiss();
                                    }
                                });
                            }
                        }else{
                            // En modo "masVendidos" pulsar un cliente solo lo marca y vuelve a mostrar la lista
                            posCli = position;
                            // The search is run again with the same palabra, so the rebuilt list
                            // shows the tapped entry at the same position, now highlighted.
                            clienteSeleccionado = true;
                            Toast.makeText(ctx,"Primero debe seleccionar un cliente",0).show();
                            buscarCliente(palabra,asig_auto);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // The window exists once the dialog is shown, and the dialog is then centred.
                Window window = alert.getWindow();
                window.setGravity(Gravity.CENTER);
            }
        } else {
            // No client matched, so only an acknowledgement is shown and no client is assigned.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.picker_cli_encontrados);
            builder.setMessage(R.string.picker_cli_no_encontrados);

            builder.setNegativeButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();

            alert.show();
            Window window = alert.getWindow();
            window.setGravity(Gravity.CENTER);
        }
    }

	@Override
	public void handleResult(com.google.zxing.Result rawResult) {
		// The preview is resumed first so the scanner keeps delivering codes while searching for
		// clients. An article scan then stops the camera right after.
		escaner.resumeCameraPreview(this);

		if (buscarCliente){
			buscarCliente(rawResult.getText(), prefs.getBoolean("ClientesAuto", true));
		}
		else{
			escaner.stopCamera();
			buscar2(rawResult.getText(), true, articuloTPVseleccionado);
		}
	}

	/**
	 * Only the first client with the same id is replaced. If none matches, the list is written
	 * back unchanged.
	 */
	private void guardarDescuento(Cliente cliente) {
		ArrayList<Cliente> clientes = XMLClientes.readClientesXML();
		for (int i = 0; i < clientes.size(); i++) {
			if (clientes.get(i).getId() == cliente.getId()) {
				clientes.set(i, cliente);
				break;
			}
		}
		XMLClientes.writeClientesXML(clientes);
	}

	private void mostrarAdvertenciaCargarBD() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View vista;
		if (prefs.getBoolean("modo_color", true)) {
			vista = li.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		} else {
			vista = li.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(vista);

		// Mostramos el cuadro de diálogo
		final AlertDialog ad = alertDialogBuilder.create();
		ad.getWindow().setGravity(Gravity.CENTER);
		ad.show();

		// Obtenemos las vistas del cuadro de diálogo
		TextView lblPicker = (TextView) vista.findViewById(R.id.lblPicker);
		EditText txtPicker = (EditText) vista.findViewById(R.id.txtPicker);
		// preparamos el cuadro de diálogo
		lblPicker.setText(getResources().getString(R.string.aviso_clientes_no_cargados2));

		// ocultamos el textbox
		txtPicker.setVisibility(View.GONE);

		// accedemos a los botones
		Button btnAceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);
		Button btnCancelar = (Button) vista.findViewById(R.id.btnPickerCancelar);

		btnAceptar.setOnClickListener(new View.OnClickListener() {
										  @Override
										  public void onClick(View v) {
											  ad.dismiss();
											  new RecibirClientes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										  }
									  }
		);

		btnCancelar.setOnClickListener(new View.OnClickListener() {
										   @Override
										   public void onClick(View v) {
											   ad.dismiss();
										   }
									   }
		);
	}

	public boolean esMismaRed() {
		// devuelve true si la IP local coincide con la guardada en "ipAux"
		String serverIp = UtilsNetwork.getIpAddress_Local(ctx);
		// The local IP must equal the stored "ipAux" string exactly.
		return serverIp.equals(prefs.getString("ipAux", ""));
	}

	private void escribeLineaTxt(String LineaTxt) {
		// A timestamp is prepended to every line. Logs are appended to one file per calendar day,
		// named from the dd-MM-yyyy date.
		LineaTxt = UtilsGlop.obtenerFechaYHoraActual().concat(LineaTxt);
		FileWriter fichero = null;
		try {
			Date loDate = Calendar.getInstance().getTime();
			String strDateFormat = "dd-MM-yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
			String fechaActual = sdf.format(loDate);

			String rutalog = UtilsGlop.SDcardPathTalneVo + "/logs/";
			File path = new File(rutalog);
			// The logs folder is created first because FileWriter does not create missing
			// directories.
			if (!path.exists()) {
				path.mkdirs();
			}

			String pathLog = UtilsGlop.SDcardPathTalneVo + "/logs/logsDroid " + fechaActual + ".txt";

			fichero = new FileWriter(pathLog, true);
			PrintWriter pw = new PrintWriter(fichero);


			pw.println(LineaTxt);
			pw.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fichero != null)
					fichero.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void abrirMesa(Mesa mesa) {

		// A table opens only when the Wi-Fi level is above 1. Otherwise a toast is shown, with a
		// red background only when modo_color is false.
		if (UtilsNetwork.nivelDelWifiActual() > nivelWIFI) {
			escribeLineaTxt("Dentro de abrirMesa() -> está conectado al wifi o es versión demo");
			Log.d("HOME_ACTIVITY", "abrirMesa: Abriendo mesa: " + mesa.getNumeroMesa() + " con ticket: " + mesa.getMesaEstado().getTicketActual());
			// The table becomes the selected one only when notes are not being shown.
			if (!prefs.getBoolean("mostrar_notas", false)) {
				setMesa(mesa); // se establece esta mesa como la seleccionada
			}


			// The origin code 2 and the opening flag are set before pedirMesa so they are already
			// in place when it runs.
			pedirMesaTask_procedencia = 2;
			abriendo = true;
			escribeLineaTxt("Lanza método pedirMesa: procedencia = 2");
			pedirMesa(mesa);


		} else {
			// Muestra el Toast
			Toast toast = Toast.makeText(ctx, R.string.error_WIFI_abrir_mesa, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, -100);
			if(!prefs.getBoolean("modo_color", true)) {
				View view = toast.getView();
				view.setBackgroundColor(Color.RED);
			}
			toast.show();

		}
	}

	private void abrirMesaLibre(Mesa mesa) {
		Log.d("HOME_ACTIVITY", "abrirMesaLibre: inicio del método");
		escribeLineaTxt("Dentro de abrirMesaLibre. Inicio del método");

		// This diner count drives both the ticket and the per-diner article units.
		int comensales = mesa.getMesaEstado().getComensales();

		TB_Ticket ticket = new TB_Ticket();
		ticket.setComensales(comensales);
		ticket.setFecha(Calendar.getInstance());
		ticket.setIdCamareroCobro(empleado.getIdEmpleado());
		ticket.setIdCliente(0);
		ticket.setIdMesa(mesa.getIdMesa());
		ticket.setIdSalon(mesa.getIdSalon());
		ticket.setIdTicket(-1);
		ticket.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
		// Order lines are marked "1" only when noImprimir is "Activar" and
		// impLineasSeleccionadasNoImpresas is "Desactivar", which is its default. Any other
		// combination gives "0".
		if(noImprimir.equals("Activar") &&
				prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Desactivar")) {
			ticket.setImprimeLineaPedido("1");
		}
		else {
			ticket.setImprimeLineaPedido("0");
		}
		// si tiene artículos automáticos para ese salón se los pasamos al ticket
		ArrayList<ArticuloAutomatico> arAu = XMLarticulosAutomaticos.getArticuloAutomaticoById(
				mesa.getIdSalon());
		for (ArticuloAutomatico a : arAu) {
			TB_Ticket_Lin lin = new TB_Ticket_Lin();
			lin.setDescripcion(a.getNombreArticulo());
			lin.setDescripcionCocina(a.getDescripcionCocina());
			lin.setIdArticulo(a.getIdArticulo());
			lin.setIdEmpleado(empleado.getIdEmpleado());
			lin.setIdFormato(a.getIdFormato());
			lin.setIdGrupoCocina(a.getIdGrupoCocina());
			lin.setIdLinTicket(-1);
			lin.setImporteModificado(0);
			lin.setImporteUd(a.getPrecio());
			lin.setImpresionCocina("0");
			lin.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
			lin.setIdParentLin("null");
			// Per-diner automatic articles take the diner count as units, but only when there is
			// at least one diner. For example, 4 diners give 4 units, while 0 diners fall back to
			// the article's fixed quantity.
			if (a.isPorComensal() && comensales >= 1) {
				lin.setUnidades(comensales);
			} else {
				lin.setUnidades(a.getCantidad());
			}

			ticket.add(lin);
		}


		// cerramos el diálogo y lanzamos el menú
		if (progDialog_PedirMesaTask != null) {
			progDialog_PedirMesaTask.dismiss();
		}
		escribeLineaTxt("Dentro de abrirMesaLibre. Lanza intent para abrir mesa libre");

		Intent intent = null;
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		// selecModo must be 0 or 1. The value is read from freshly loaded preferences, and any
		// other value leaves intent null before the putExtra calls.
		if (prefs.getInt("selecModo", 0) == 0) {
			intent = new Intent(ctx, MenuActivityImagenes.class);
		} else if (prefs.getInt("selecModo", 0) == 1) {
			intent = new Intent(ctx, MenuActivityImagenes.class);
		}
		intent.putExtra("ticket", ticket);
		intent.putExtra("empleado", empleado);
		intent.putExtra("mesa", mesa);
		// Notes mode depends on the description of the salon on the current pager page, compared
		// without case. This relies on the pager pages keeping the same order as getSalones().
		boolean esNota = (getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas"));
		intent.putExtra("modoNotas", esNota);
		Log.d("HOME_ACTIVITY", "UtilsConsultaGlop : Abriendo mesa número" + mesa.getNumeroMesa());
		intent.putExtra("mesasOcupadas", mesasOcupadas);
		// The extra key is spelled "conNotificacio" and must match exactly the key the receiving
		// activity reads.
		intent.putExtra("conNotificacio", conNotificacion);

		startActivity(intent);

		slidingDrawer.close();
		overridePendingTransition(R.animator.zoom_enter,
				R.animator.trans_left);
		// finish() comes after startActivity and the transition, so this screen does not stay on
		// the back stack. overridePendingTransition has to follow startActivity to apply to it.
		finish();
	}

	private void abrirNotaNueva(String alias) {
		Log.d("HOME_ACTIVITY", "abrirMesaLibre: inicio del método");
		escribeLineaTxt("Dentro de abrirMesaLibre. Inicio del método");

		TB_Ticket ticket = new TB_Ticket();
		ticket.setFecha(Calendar.getInstance());
		ticket.setIdCamareroCobro(empleado.getIdEmpleado());
		ticket.setIdCliente(0);
		ticket.setIdMesa(0);
		ticket.setIdSalon(0);
		ticket.setIdTicket(-1);
		ticket.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
		if(noImprimir.equals("Activar") &&
				prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Desactivar")) {
			ticket.setImprimeLineaPedido("1");
		}
		else {
			ticket.setImprimeLineaPedido("0");
		}
		// si hay artículos automáticos para el salón 1 se los pasamos al ticket
		ArrayList<ArticuloAutomatico> arAu = XMLarticulosAutomaticos.getArticuloAutomaticoById(1);
		for (ArticuloAutomatico a : arAu) {
			TB_Ticket_Lin lin = new TB_Ticket_Lin();
			lin.setDescripcion(a.getNombreArticulo());
			lin.setDescripcionCocina(a.getDescripcionCocina());
			lin.setIdArticulo(a.getIdArticulo());
			lin.setIdEmpleado(empleado.getIdEmpleado());
			lin.setIdFormato(a.getIdFormato());
			lin.setIdGrupoCocina(a.getIdGrupoCocina());
			lin.setIdLinTicket(-1);
			lin.setImporteModificado(0);
			lin.setImporteUd(a.getPrecio());
			lin.setImpresionCocina("0");
			lin.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
			lin.setIdParentLin("null");
			ticket.add(lin);
		}


		// cerramos el diálogo y lanzamos el menú
		if (progDialog_PedirMesaTask != null) {
			progDialog_PedirMesaTask.dismiss();
		}
		escribeLineaTxt("Dentro de abrirMesaLibre. Lanza intent para abrir mesa libre");


		Intent intent = null;
		// elegimos MenuActivity o MenuActivityImagenes según el modo seleccionado

		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		if (prefs.getInt("selecModo", 0) == 0) {
			intent = new Intent(ctx, MenuActivityImagenes.class);
		} else if (prefs.getInt("selecModo", 0) == 1) {
			intent = new Intent(ctx, MenuActivityImagenes.class);

		}
		ticket.setAlias(alias);
		intent.putExtra("ticket", ticket);
		intent.putExtra("empleado", empleado);
		boolean esNota = (getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas"));
		intent.putExtra("modoNotas", esNota);
		// The table passed is the field m, not a parameter, so it is whatever was selected last.
		intent.putExtra("mesa", m);
		intent.putExtra("mesasOcupadas", mesasOcupadas);
		intent.putExtra("conNotificacio", conNotificacion);

		startActivity(intent);
		slidingDrawer.close();
		overridePendingTransition(R.animator.zoom_enter,
				R.animator.trans_left);
		finish();

	}

	private void abrirNotaOcupada(Mesa mesa, String cadena) {
		escribeLineaTxt("Dentro de abrirMesaOcupada. Inicio del método");
		// extraemos el xml de la cadena recibida
		String[] splits = cadena.split("]");

		// G_RESP=13 means the note was charged or deleted elsewhere. The notes XML is fetched
		// again, the old file is deleted before the copy, and the screen is refreshed. G_RESP=11
		// means the note is locked, and only a warning is shown.
		if (cadena.contains("G_RESP=13")){
			UtilsGlop.showAlertDialog(UtilsApp.getContext(), "No se ha podido abrir la nota", "La nota ha sido cobrada o eliminada desde otro terminal");
			// volvemos a pedir el xml de notas y lo guardamos
			String xmlNotas = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");
			if (xmlNotas != null && !xmlNotas.equals("")) {
				File fichero = new File(XMLnotas.SDnotasXML);
				if (fichero.exists()) {
					fichero.delete();
				}
				if (SplashActivity.compruebaYcopia(xmlNotas, XMLnotas.SDnotasXML)) {
					Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
				}
			}
			refreshScreen();
		}
		else if (cadena.contains("G_RESP=11")){
			UtilsGlop.showAlertDialog(UtilsApp.getContext(), "AVISO", "La nota está bloqueada por otro terminal");
		}
		else {
			// The server reply is cut at every ']' and the XML is taken from the second piece. For
			// "[X]<xml>" that piece is "<xml>", so the XML itself must not contain ']' or it is
			// cut short.
			TB_Ticket ticket = XMLtickets.convertStringToTicket(splits[1]);
			escribeLineaTxt("Dentro de abrirMesaOcupada. ha convertido el xml a ticket");
			if(noImprimir.equals("Activar") &&
					prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Desactivar")) {
				ticket.setImprimeLineaPedido("1");
			}
			else {
				ticket.setImprimeLineaPedido("0");
			}


			escribeLineaTxt("Dentro de abrirMesaOcupada. Lanzando intent para abrir Mesa Ocupada");


			Intent intent = null;
			// elegimos MenuActivity o MenuActivityImagenes según el modo seleccionado

			prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
			if (prefs.getInt("selecModo", 0) == 0) {
				intent = new Intent(ctx, MenuActivityImagenes.class);
				Log.i("HOME_ACTIVITY", "->abrirMesaOcupada TEXTO OK");

			} else if (prefs.getInt("selecModo", 0) == 1) {
				intent = new Intent(ctx, MenuActivityImagenes.class);
				Log.i("HOME_ACTIVITY", "->abrirMesaOcupada IMAGEN OK");
			}
			// si la mesa tiene asociado algún cliente le asignamos idCliente y descuento al ticket
			if (mesa.getCli() != null) {
				try {
					// The client id is set before the discount is parsed. If the discount is not
					// an integer, the ticket keeps the client id with no discount, and the error
					// is only printed.
					ticket.setIdCliente(mesa.getCli().getId());
					ticket.setDescuento(Integer.parseInt(mesa.getCli().getDescuento()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			intent.putExtra("ticket", ticket);
			intent.putExtra("empleado", empleado);
			intent.putExtra("mesa", mesa);
			// Unlike the other openers, this intent carries no conNotificacio extra.
			boolean esNota = (getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas"));
			intent.putExtra("modoNotas", esNota);
			intent.putExtra("mesasOcupadas", mesasOcupadas);

			startActivity(intent);
			slidingDrawer.close();
			overridePendingTransition(R.animator.zoom_enter,
					R.animator.trans_left);
			finish();
		}

	}

	private void pedirNotaOcupada(Mesa mesa, String cadena) {
		escribeLineaTxt("Dentro de abrirMesaOcupada. Inicio del método");
		// extraemos el xml de la cadena recibida
		String[] splits = cadena.split("]");

		if (cadena.contains("G_RESP=13")){
			UtilsGlop.showAlertDialog(UtilsApp.getContext(), "No se ha podido abrir la nota", "La nota ha sido cobrada o eliminada desde otro terminal");
			// volvemos a pedir el xml de notas y lo guardamos
			String xmlNotas = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");
			if (xmlNotas != null && !xmlNotas.equals("")) {
				File fichero = new File(XMLnotas.SDnotasXML);
				if (fichero.exists()) {
					fichero.delete();
				}
				if (SplashActivity.compruebaYcopia(xmlNotas, XMLnotas.SDnotasXML)) {
					Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
				}
			}
			refreshScreen();
		}
		else if (cadena.contains("G_RESP=11")){
			UtilsGlop.showAlertDialog(UtilsApp.getContext(), "AVISO", "La nota está bloqueada por otro terminal");
		}
		else {
			// Unlike abrirNotaOcupada, this stores the ticket in ticketNota and opens no screen.
			// The print flag here depends only on noImprimir, not on
			// impLineasSeleccionadasNoImpresas.
			ticketNota = XMLtickets.convertStringToTicket(splits[1]);
			escribeLineaTxt("Dentro de abrirMesaOcupada. ha convertido el xml a ticket");
			if(noImprimir.equals("Activar")) {
				ticketNota.setImprimeLineaPedido("1");
			}
			else {
				ticketNota.setImprimeLineaPedido("0");
			}


			escribeLineaTxt("Dentro de abrirMesaOcupada. Lanzando intent para abrir Mesa Ocupada");
		}

	}

	private void abrirMesaOcupada(Mesa mesa, String ticket){
		escribeLineaTxt("Dentro de abrirMesaOcupada. Inicio del método");

		TB_Ticket tbTicket = XMLtickets.convertStringToTicket(ticket);

		escribeLineaTxt("Dentro de abrirMesaOcupada. ha convertido el xml a ticket");


		mesa.getMesaEstado().setComensales(Integer.toString(tbTicket.getComensales()));

		// A client id of 0 clears the table's client, so the block below is skipped and the ticket
		// keeps id 0.
		if (tbTicket.getIdCliente() == 0) {
			mesa.setCli(null);
		}

		// The order lines are flagged "1" only when noImprimir is "Activar" and
		// impLineasSeleccionadasNoImpresas is "Desactivar", which is also its default. Every other
		// case gives "0".
		if (noImprimir.equals("Activar")) {
			if(prefs.getString("impLineasSeleccionadasNoImpresas",
					"Desactivar").equals("Desactivar")){

				tbTicket.setImprimeLineaPedido("1");
			}else{
				tbTicket.setImprimeLineaPedido("0");
			}
		}else{
			tbTicket.setImprimeLineaPedido("0");
		}

		Log.i("HOME_ACTIVITY","AbrirMesaOcupada: COMENSALES tiket: "+tbTicket.getComensales()+" mesa.get: "+mesa.getMesaEstado().getComensales());


		Intent intent = null;

		escribeLineaTxt("Dentro de abrirMesaOcupada. Lanzando intent para abrir Mesa Ocupada");

		// Only selecModo 0 (text menu) and 1 (image menu) create an intent.
		prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
		if(prefs.getInt("selecModo", 0) == 0){
			intent = new Intent(ctx, MenuActivityImagenes.class);
			Log.i("HOME_ACTIVITY","->abrirMesaOcupada TEXTO OK");
		}else if(prefs.getInt("selecModo", 0) == 1){
			intent = new Intent(ctx, MenuActivityImagenes.class);
			Log.i("HOME_ACTIVITY","->abrirMesaOcupada IMAGEN OK");
		}

		if (mesa.getCli() != null) {
			// If the discount does not parse, the client id has already been set but the discount
			// keeps the value read from the XML.
			try{
				tbTicket.setIdCliente(mesa.getCli().getId());
				tbTicket.setDescuento(Integer.parseInt(mesa.getCli().getDescuento()));
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		intent.putExtra("ticket", tbTicket);
		intent.putExtra("empleado", empleado);
		intent.putExtra("mesa", mesa);

		// Case-insensitive comparison against the current salon's description.
		intent.putExtra("modoNotas", getSalones().get(pager.getCurrentItem()).getDescripcion()
				.equalsIgnoreCase("notas aparcadas"));

		Log.i("HOME_ACTIVITY","UtilsConsultaGlop: "+mesa.getMesaEstado().getTicketActual());
		intent.putExtra("mesasOcupadas", mesasOcupadas);
		startActivity(intent);

		slidingDrawer.close();

		overridePendingTransition(R.animator.zoom_enter, R.animator.trans_left);
		// Finishing the activity keeps it off the back stack once the menu opens.
		finish();
	}

	public class MyButtonListener implements View.OnClickListener, View.OnLongClickListener{


		@Override
		public void onClick(View arg0) {
			Log.d("HOME_ACTIVITY", "MyButtonListener: onClick: Se ha pulsado en la mesa: Inicio del método onClick");
			// A click that arrives while abriendo is true opens nothing and resets the flag to
			// false. The click after that one can open a table again.
			if(!abriendo){
				Log.d("HOME_ACTIVITY", "MyButtonListener: onClick: No se está abriendo ninguna mesa, pero ahora si que se está abriendo: cambiando abriendo a true");
				abriendo = true;
				if(!slidingDrawer.isOpened()){
					try{
						Mesa m;
						Button b = (Button) arg0;

						b.startAnimation(animClick);

						posicionSalonActual = pager.getCurrentItem();

						if (getSalones().get(pager.getCurrentItem()).getDescripcion()
								.equalsIgnoreCase("notas aparcadas")) {
							// A parked note has no table number, so it gets a blank Mesa instead
							// of a lookup.
							m = new Mesa();
						} else {
							// The button label must parse as an integer; otherwise the
							// NumberFormatException lands in the generic catch below.
							m = XMLmesas.getMesaByNumeroMesa(getMesasOcupadas(),
									tablaHashIdSalones.get(posicionSalonActual), Integer.parseInt(b.getText().toString()));
						}
						veces++;
						Log.d("HOME_ACTIVITY", "MyButtonListener: onClick: Se ha pulsado en la mesa, entrando en método abrirMesa() con la mesa " + m.getNumeroMesa());
						escribeLineaTxt("Se ha pulsado en la mesa, entrando en método abrirMesa() con la mesa " + m.getNumeroMesa());

						if (getSalones().get(pager.getCurrentItem()).getDescripcion()
								.equalsIgnoreCase("notas aparcadas")) {
							String[] notas = b.getText().toString().split(" ");

							String identificadorNota = notas[(notas.length - 1)];

							ArrayList<TB_Ticket> arrayTB_Nota = XMLnotas.readNotas();

							String idNota = "";
							for (int i = 0; i < arrayTB_Nota.size(); i++) {
								String ids = "" + arrayTB_Nota.get(i).getIdTicket();
								// The note is found by the last two characters of its ticket id.
								// They are compared with the last space-separated word of the
								// button label, so id 1234 matches a label ending in "34", and id 5
								// one ending in "05".
								String ident = ("0" + ids).substring(ids.length() - 1);
								if (ident.equals(identificadorNota.trim())) {
									idNota = ids;
									break;
								}
							}
							// If no note matches, idNota is still the empty string and is sent as
							// is.
							abrirNotaOcupada(m, UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("17", idNota, false));
						} else {
							abrirMesa(m);
						}
					}catch(NullPointerException npe){
						npe.printStackTrace();
						Log.e("HOME_ACTIVITY", "Cazado NullPointerException abrirMesa(m)");
						escribeLineaTxt("Metodo (MyButtonListener " + npe.getMessage());
					}catch (Exception e) {
						escribeLineaTxt("Metodo (MyButtonListener " + e.getMessage());
						e.printStackTrace();
					}
				}
			}else{
				Log.d("HOME_ACTIVITY", "MyButtonListener: onClick: Ya se está abriendo una mesa");
				abriendo = false;
			}
		}

		@Override
		public boolean onLongClick(View arg0) {

			boolean naranjito = prefs.getBoolean("naranjito_activo", false);
			boolean azulito = prefs.getBoolean("azulito_activo", false);
			boolean itos = prefs.getBoolean("itos_activo", false);
			boolean globalPay = prefs.getBoolean("globalpay_activo", false);
			boolean dojo = prefs.getBoolean("dojo_activo", false);
			boolean pagomovil = prefs.getBoolean("pago_movil_activo", false);

			boolean enviorec = prefs.getBoolean("agnostica_activo",false);
			boolean honei = prefs.getBoolean("honei_activo",false);

			// The table options open only when none of the payment-device flags is on and the
			// current salon is not "notas aparcadas".
			if(!azulito&&!naranjito&&!itos&&!globalPay&&!dojo&&!pagomovil&&!enviorec&&!honei&&!getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")){

				// Requires a wifi level above 1, unless the app is the demo version.
				if(UtilsNetwork.nivelDelWifiActual()>nivelWIFI || UtilsApp.isVersionDemo()){

					Log.e("onLongClick", "opc mesa ");
					desconexion = false;
					refreshScreen();

					if (!slidingDrawer.isOpened()) {

						Button b = (Button) arg0;
						b.startAnimation(animClick);

						Mesa m;
						posicionSalonActual = pager.getCurrentItem();

						// The table number is stored in fields so that actualizarYesperar can use
						// it later.
						mesaActual = Integer.parseInt(b.getText().toString());

						m = XMLmesas.getMesaByNumeroMesa(getMesasOcupadas(),
								tablaHashIdSalones.get(posicionSalonActual), mesaActual);

						Log.e("ESTADO MESA: ", m.getMesaEstado().getEstado());


						setMesa(m);

						// The state is captured before actualizarYesperar runs.
						estado = m.getMesaEstado().getEstado();

						actualizarYesperar();

					} else {
						if (UtilsApp.getCajaAbierta() == false) {
							Log.d("HOME_ACTIVITY", "onLongClick: Desde MyButtonListener -> muestra mensaje de error");
							muestraDialog();
						}
					}
				}else{
					Toast toast = Toast.makeText(ctx
							, R.string.error_WIFI_opciones_mesa
							, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, -100);
					// modo_color defaults to true, so the red background appears only when it is
					// explicitly false.
					if (!prefs.getBoolean("modo_color", true)) {
						toast.getView().setBackgroundColor(Color.RED);
					}
					toast.show();
				}

			}else if(!azulito&&!naranjito&&!itos&&!globalPay&&getSalones().get(pager.getCurrentItem()).getDescripcion().equalsIgnoreCase("notas aparcadas")){

				if(UtilsNetwork.nivelDelWifiActual()>nivelWIFI || UtilsApp.isVersionDemo()){

					String[] notas = ((Button)arg0).getText().toString().split(" ");

					String identificadorNota = "" + notas[(notas.length-1)];

					ArrayList<TB_Ticket> arrayTB_Nota = XMLnotas.readNotas();

					String idNota="";
					for(int i=0;i<arrayTB_Nota.size();i++){
						String ids=""+arrayTB_Nota.get(i).getIdTicket();
						// Same two-character match as in onClick. The matching id is also kept in
						// idTicket.
						String ident=("0"+ids).substring(ids.length()-1);
						if(ident.equals(identificadorNota.trim())){
							idNota=ids;
							idTicket=idNota;
							break;
						}
					}

					Log.e("onLongClick", "opc mesa ");
					desconexion = false;
					refreshScreen();

					if (!slidingDrawer.isOpened()) {

						Button b = (Button) arg0;
						b.startAnimation(animClick);

						posicionSalonActual = pager.getCurrentItem();

						actualizarYesperarNotas();
					} else {
						if (UtilsApp.getCajaAbierta() == false) {
							Log.d("HOME_ACTIVITY", "onLongClick: Desde MyButtonListener -> muestra mensaje de error");
							muestraDialog();
						}
					}
				}else{
					Toast toast = Toast.makeText(ctx
							, R.string.error_WIFI_opciones_mesa
							, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, -100);
					if (!prefs.getBoolean("modo_color", true)) {
						toast.getView().setBackgroundColor(Color.RED);
					}
					toast.show();
				}

			}else{

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Aviso");
				builder.setMessage("Con dispositivos de cobro activos, recuerde que las acciones sobre la mesa se deben de hacer desde su interior.");
				builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();

			}
			// Returning true consumes the long click, so no onClick follows when the finger lifts.
			return true;
		}

	}

	public class MyButtonDetalleSalonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Rows in the drawer react only while it is open. Table buttons act only while it is
			// closed.
			if (slidingDrawer.isOpened()) {
				try {
					TextView textviewMesa;
					// The number of a row with the bell sits inside the row's LinearLayout.
					View padre = (View) v.getParent();
					TableRow tableLayout = (TableRow) (padre instanceof TableRow ? padre : padre.getParent());

					/*
					Si el TableLayout al que hemos hecho click contiene un
					LinearLayout, el TextView que contiene el número de mesa será
					el segundo hijo del LinearLayout, la primera posición será el
					icono del muñeco de la campana. Si el TableLayout no contiene
					un LinearLayout pues directamente el TextView que contiene el
					número de mesa será el primer hijo.
					*/
					if (tableLayout.getChildAt(0) instanceof LinearLayout) {
						textviewMesa = (TextView) ((LinearLayout)
								tableLayout.getChildAt(0)).getChildAt(1);
						// The notification is deleted only for rows that show the bell icon.
						dbHelper.borrarNotificacionMesa(textviewMesa.getText().toString());
					} else {
						textviewMesa = (TextView) tableLayout.getChildAt(0);
					}

					posicionSalonActual = pager.getCurrentItem();
					Mesa mesa = XMLmesas.getMesaByNumeroMesa(getMesasOcupadas(),
							tablaHashIdSalones.get(posicionSalonActual),
							Integer.parseInt(textviewMesa.getText().toString()));

					Log.i("Abrir mesa", "desde sliwing");

					if (mesa.getTieneNotificacion()) {

						// commit writes the flag synchronously, before abrirMesa runs.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("conNotificacion", true);
						editor.commit();

						// Only the local Mesa object is cleared.
						mesa.setTieneNotificacion(false);
					}
					abrirMesa(mesa);
				}catch (Exception e) {
					Log.e("HOME_ACTIVITY","Exception campanita");
					escribeLineaTxt("Metodo (MyButtonDetalleSalonListener " + e.getMessage());
				}
			}
		}
	}

	// Buscar articulo
	/**
	 * The progress dialog is built with the task and shown in onPreExecute.
	 */
	private class BuscarArticulos extends AsyncTask<Void, Void, Void>{


		/**
		 * Holds the display text of every result and must not be null here. idsArticulos holds, at
		 * the same index, the family id used to find that article again, so both lists must keep
		 * the same length and order.
		 */
		ArrayList<String> com;
		/**
		 * The article passed back to buscar2 when a related list is rebuilt after a details dialog
		 * closes with an empty texto.
		 */
		ArticuloTPV viejo;
		/**
		 * The search text of this run. The dismiss listeners treat an empty texto as a
		 * related-list run and choose which search to re-run from it.
		 */
		String texto;
		// true -> desde artpadre y false -> artHijos
		/**
		 * When true, the list holds search results and posCli applies. When false, it holds the
		 * articles related to articuloTPVseleccionado and posRelac applies.
		 */
		boolean accion;
		ArticuloTPV articuloTPVseleccionadoViejo;

		String texto2;
		/**
		 * Compared against "busqueda vacia" when the list closes. It must be non-null by then,
		 * since equalsIgnoreCase is called on it.
		 */
		String textoAux;


		/**
		 * Built together with the task, so the task has to be created while the activity is alive;
		 * it is closed first thing in onPostExecute.
		 */
		ProgressDialog pd=new ProgressDialog(HomeActivity.this);

		ArrayList<Integer> idsArticulos=new ArrayList<>();

		public BuscarArticulos(String texto2,
							   boolean accion, ArticuloTPV articuloTPVseleccionadoViejo) {
			this.texto2 = texto2;

			this.accion = accion;
			this.articuloTPVseleccionadoViejo=articuloTPVseleccionadoViejo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("Cargando...");
			pd.show();
		}

        @Override
        protected Void doInBackground(Void... params) {

            com = new ArrayList<>();
            textoAux = texto2;

            // The text "busqueda vacia" (any case) is turned into an empty search. An empty text
            // is contained in every string, so every article then matches the filter below.
            if(textoAux.equalsIgnoreCase("busqueda vacia")){

                texto2 = "";

            }

            texto = texto2;

            idsArticulos = new ArrayList<>();
            ArrayList<ArticuloTPV> ArticulosTPVfiltrados = new ArrayList<>();
            // esFormato is an activity field. It is reset on every search because the loop below
            // tests it to stop early.
            esFormato =false;

            // The previous selection is kept because a barcode match below replaces
            // articuloTPVseleccionado.
            viejo = articuloTPVseleccionado;

            if (accion){

                try {
                    File fichero = new File(UtilsGlop.SDcardPathTalneVo+"bdArticulos.txt");
                    Scanner Scanner = new Scanner(fichero);

                    while (Scanner.hasNextLine()){
                        String linea = Scanner.nextLine();

                        // Each line must hold '¿' followed by an integer family id. For example,
                        // "Bebidas¿12" yields family 12. A non-numeric id throws
                        // NumberFormatException, which is not caught below.
                        int posicionBarraInclinada = linea.lastIndexOf('¿');

                        linea.substring(0,posicionBarraInclinada-1);
                        String idFamilia = linea.substring(posicionBarraInclinada+1);

                        idsArticulos.add(Integer.parseInt(idFamilia));
                        com.add(idFamilia);
                    }

                    Scanner.close();

                    //Para evitar que se repitan elementos
                    Set<String> conjunto = new HashSet<String>(com);
                    com.clear();
                    com.addAll(conjunto);

                    for (int i = 0; i < com.size(); i++) {
                        ArticulosTPVfiltrados.addAll(XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(Integer.parseInt(com.get(i))));
                    }
                    com.clear();
                    idsArticulos.clear();

                    for (int i = 0; i < ArticulosTPVfiltrados.size(); i++) {
                        ArticulosTPVfiltrados.get(i).setFormatos(XMLarticulosFormatos.readArticulosFormatosXML_Final(ArticulosTPVfiltrados.get(i).getIdArticuloTPV()));
                    }

                    for (int i = 0; i < ArticulosTPVfiltrados.size(); i++) {

                        ArticuloTPV articuloTPV = ArticulosTPVfiltrados.get(i);

                        for (int j = 0; j < articuloTPV.getFormatos().size(); j++) {

                            //Siempre eliminamos espacios vacios
                            if (articuloTPV.getFormatos().get(j).getCodigoBarrasFormato().trim().equalsIgnoreCase(texto.trim())) {

                                com.add(articuloTPV.getDescripcion() + " " +articuloTPV.getFormatos().get(j).getNombreFormatoVenta());
                                idsArticulos.add(articuloTPV.getIdFamiliaVenta());

                                articuloTPVseleccionado = articuloTPV;

                                esFormato = true;
                            }

                            // The first matching barcode selects that article and ends the whole
                            // search. Earlier description matches stay in com ahead of it.
                            if (esFormato){
                                break;
                            }
                        }

                        if (esFormato){
                            return null;
                        }

                        if ((ArticulosTPVfiltrados.get(i).getIdArticuloTPV() + "").toLowerCase().contains(texto.toLowerCase())
                                || (ArticulosTPVfiltrados.get(i).getCodigoBarrasLibre() + "").toLowerCase().contains(texto.toLowerCase())
                                || ArticulosTPVfiltrados.get(i).getDescripcion().toLowerCase().contains(texto.toLowerCase())) {

                            com.add(ArticulosTPVfiltrados.get(i).getDescripcion());
                            idsArticulos.add(ArticulosTPVfiltrados.get(i).getIdFamiliaVenta());
                        }
                    }

                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                }

            } else {

                // If articuloTPVseleccionadoViejo is set, it is restored before its related
                // articles are listed.
                if (articuloTPVseleccionadoViejo != null) {
                    articuloTPVseleccionado = articuloTPVseleccionadoViejo;
                }

                for (int i = 0; i < articuloTPVseleccionado.getArtRelacionados().size();i++){
                    com.add(articuloTPVseleccionado.getArtRelacionados().get(i).getDescripcion());
                    idsArticulos.add(articuloTPVseleccionado.getArtRelacionados().get(i).getIdFamiliaVenta());
                }
            }

            return null;
        }

        /**
         * Shows the outcome of the search: the result list with stock, details and cancel buttons
         * when anything was found, otherwise a one-button error dialog. All handlers below read
         * and write this task's fields and the activity's selection state, so one task instance
         * backs the whole chain of dialogs it opens.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The progress dialog is closed before anything else, on both the result and the
            // no-result path.
            pd.dismiss();

            // Entries keep the order of com, which is the order shown and the order that posCli
            // and posRelac index.
            CharSequence[] sequences = com.toArray(new CharSequence[com.size()]);
            // A single result counts as chosen without a tap: it is flagged selected and posCli is
            // set to 0, so the stock and details buttons work straight away. Only posCli is set,
            // so in a related list (accion false) the entry checked below is still the one at
            // posRelac.
            if (sequences.length == 1) {
                clienteSeleccionado = true;
                posCli = 0;
            }

            if (clienteSeleccionado) {
                for (int n = 0; n < sequences.length; n++) {
                    // The chosen index depends on the list type. Example: com = [A, B, C], accion
                    // true, posCli 1. Only B is bolded, it is looked up in the family
                    // idsArticulos.get(1), and addRelacionados() runs once.
                    if (n == (accion ? posCli : posRelac)) {
                        sequences[n] = bold(sequences[n]);
                        if (!esFormato) {
                            // The lookup matches on the entry text after bold() has been applied,
                            // so bold() must leave the characters unchanged. The article is
                            // searched only within the family stored at the same index n of
                            // idsArticulos.
                            ArticuloTPV artAux = XMLarticulosTPV.getArticuloByDescripcion(
                                    XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(idsArticulos.get(n)), sequences[n].toString());
                            articuloTPVseleccionado = artAux;
                        }
                        // Runs after articuloTPVseleccionado has been updated (unless esFormato is
                        // true), so it works on the newly chosen article.
                        addRelacionados();
                    }
                }
            }

            if (com.size() > 0) {
                // The camera stops while a dialog is on screen. The cancel button, the list's
                // dismiss listener and the error dialog's button restart it.
                if (escaner != null) {
                    escaner.stopCamera();
                }
                final AlertDialog.Builder alt_bld = new AlertDialog.Builder(HomeActivity.this);
                if (accion) {
                    alt_bld.setTitle(R.string.picker_art_encontrados);
                } else {
                    // In a related list the title reads the description of
                    // articuloTPVseleccionado, so it must already be set when accion is false.
                    alt_bld.setTitle("Artículos relacionados de " + articuloTPVseleccionado.getDescripcion());
                }

                // With none of the five extra-data preferences on, only a notice is shown and the
                // result list is not opened.
                if (!prefs.getBoolean("mostrar_stock", false) && !prefs.getBoolean("mostrar_alergenos", false)
                        && !prefs.getBoolean("mostrar_descripcion", false) && !prefs.getBoolean("mostrar_imagen", false)
                        && !prefs.getBoolean("mostrar_relacionados", false)) {
                    UtilsGlop.showAlertDialog(UtilsApp.getContext(),
                            "Aviso", "No tiene ningún dato extra de los artículos activado. Actívelo desde configuración, configurar datos extras de las notas");
                } else {
                    // The stock button is added only with mostrar_stock on. It needs a chosen
                    // entry; without one, a hint is shown and the same search is re-run so the
                    // list comes back.
                    if (prefs.getBoolean("mostrar_stock", false)) {
                        alt_bld.setPositiveButton(getResources().getString(R.string.consultar_stock), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleared before stock is loaded, so the next list built has no
                                // chosen entry.
                                if (clienteSeleccionado) {
                                    clienteSeleccionado = false;
                                    dialog.dismiss();
                                    // When JSONbusiness.readIsBusiness() is true,
                                    // cargarStockNube() starts first and the local stock is read
                                    // only after the delays below.
                                    if (JSONbusiness.readIsBusiness()) {
                                        cargarStockNube();
                                        // numHilos scales the first wait: 2000 * 2 = 4000 ms. With
                                        // the inner 500 ms, the stock view opens about 4500 ms
                                        // after the tap. The wait is fixed; nothing here checks
                                        // that cargarStockNube() has completed.
                                        int numHilos = 2;

                                        // A Handler created on the UI thread posts to the main
                                        // looper. cargarStock() and the dialogs therefore run on
                                        // the UI thread once the delays expire.
                                        Handler handler0 = new Handler();
                                        handler0.postDelayed(new Runnable() { public void run() {
                                            Handler handler0 = new Handler();
                                            handler0.postDelayed(new Runnable() { public void run() {
                                                // cargarStock() is called right before the stock is
                                                // read, in both paths; keep that order.
                                                cargarStock();
                                                // Articles with isTallaColor() go through
                                                // mostrarFiltro and get the list builder. Others
                                                // show the stock for their id directly.
                                                if (articuloTPVseleccionado.isTallaColor()) {
                                                    mostrarFiltro(alt_bld);
                                                } else {
                                                    mostrarStock(JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV()), alt_bld);
                                                }
                                            } }, 500);
                                        } }, 2000*numHilos);

                                    } else {
                                        // The same steps as the delayed path, without the wait.
                                        cargarStock();
                                        if (articuloTPVseleccionado.isTallaColor()) {
                                            mostrarFiltro(alt_bld);
                                        } else {
                                            mostrarStock(JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV()), alt_bld);
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.seleccione_art),
                                            Toast.LENGTH_SHORT).show();
                                    // The search is re-run with accion true, so the list reopens
                                    // as search results even if it was a related list.
                                    buscar2(texto, true, articuloTPVseleccionado);
                                }
                            }
                        });
                    }
                    // The details button is added when any of mostrar_alergenos,
                    // mostrar_descripcion, mostrar_imagen or mostrar_relacionados is on;
                    // mostrar_stock alone never adds it.
                    if (prefs.getBoolean("mostrar_alergenos", false) || prefs.getBoolean("mostrar_descripcion", false)
                            || prefs.getBoolean("mostrar_imagen", false) || prefs.getBoolean("mostrar_relacionados", false)) {
                        alt_bld.setNegativeButton(getResources().getString(R.string.detalles_art), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { // Detalles
                                clienteSeleccionado = true;
                                // Android closes the list dialog after this handler returns. With
                                // dismiss at false, the list's own dismiss listener skips its
                                // follow-up and only re-arms the flag, so the details dialog
                                // opened below is the one that decides what happens on the next
                                // close.
                                dismiss = false;
                                clienteSeleccionado = true;

                                if (clienteSeleccionado) {
                                    // cargarExtras() has to run before readDatosExtra(). The long
                                    // description is copied onto the article before any dialog
                                    // below reads getDescripcionLarga().
                                    cargarExtras();
                                    DatosExtraArticulos datosExtra = JSONdatosExtra.readDatosExtra();
                                    articuloTPVseleccionado.setDescripcionLarga(datosExtra.getDescAmpliada());

                                    // Selection is cleared here, so the list rebuilt after the
                                    // details dialog has no chosen entry. The exception is the
                                    // first branch below, whose dismiss listener sets it again
                                    // before re-running a non-empty search.
                                    clienteSeleccionado = false;

                                    // The branches below are tried in order and the first match
                                    // wins, so each preference combination lands in exactly one
                                    // branch. A narrower combination placed above a wider one
                                    // would hide it. Example: with mostrar_alergenos,
                                    // mostrar_stock and mostrar_relacionados on, this branch is
                                    // taken even if mostrar_imagen and mostrar_descripcion are
                                    // also on. An AlertDialog holds one positive, one negative and
                                    // one neutral button, so a branch offers at most three
                                    // actions.
                                    if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {

                                        // In this branch: neutral is alérgenos, negative is
                                        // imágenes (only with mostrar_imagen), positive is
                                        // relacionados (only when accion is true). The long
                                        // description is shown only with mostrar_descripcion on
                                        // and a non-empty text.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // dismiss at true means the details dialog was
                                                // closed without one of its buttons, so the list is
                                                // rebuilt. An empty texto rebuilds the related list
                                                // of viejo; otherwise the search for texto is
                                                // re-run. dismiss at false means a button opened
                                                // another view, so the flag is only re-armed.
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        // Only this branch marks the entry as chosen again
                                                        // before re-running the search.
                                                        clienteSeleccionado = true;
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (prefs.getBoolean("mostrar_descripcion", false)
                                                && articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // An article with no allergens gets a toast and the
                                                // details dialog again. show() on the builder
                                                // creates a fresh dialog with the same title,
                                                // message and buttons each time.
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    // Cleared after the click so the dismiss that
                                                    // follows only re-arms the flag instead of
                                                    // re-running the search.
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (prefs.getBoolean("mostrar_imagen", false)) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The image check uses freshly read extra data, not
                                                    // a field of the article.
                                                    DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                    if (e.getUrls().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarImgRelacionadas(alt_bld2);
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        if (accion) {
                                            alt_bld2.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        // textAnt is updated only from a non-empty texto, so
                                                        // it keeps the original search while related lists
                                                        // are browsed from a related list.
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_stock", false)) {
                                        // Reached with mostrar_alergenos and mostrar_stock on and
                                        // mostrar_relacionados off, so there is no relacionados
                                        // button. The description and images still depend on their
                                        // own preferences.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (prefs.getBoolean("mostrar_descripcion", false)
                                                && articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (prefs.getBoolean("mostrar_imagen", false)) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                    if (e.getUrls().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarImgRelacionadas(alt_bld2);
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {

                                        // Reached with mostrar_alergenos, mostrar_descripcion,
                                        // mostrar_imagen and mostrar_relacionados on and
                                        // mostrar_stock off, since stock would have matched an
                                        // earlier branch. mostrar_descripcion is part of the
                                        // condition, so it is not checked again for the message.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_imagen", false)) {

                                        // Same dialog as the branch above, for mostrar_alergenos,
                                        // mostrar_descripcion and mostrar_imagen with
                                        // mostrar_stock and mostrar_relacionados off.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {
                                        // Reached with mostrar_stock, mostrar_descripcion,
                                        // mostrar_imagen and mostrar_relacionados on.
                                        // mostrar_alergenos is off here because alérgenos plus
                                        // stock matched earlier, so there is no alérgenos button.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_imagen", false)) {

                                        // mostrar_stock, mostrar_descripcion and mostrar_imagen
                                        // with mostrar_alergenos and mostrar_relacionados off: the
                                        // description and the imágenes button only.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {

                                        // mostrar_alergenos, mostrar_imagen and
                                        // mostrar_relacionados with mostrar_stock and
                                        // mostrar_descripcion off, so there is no message. The
                                        // button slots differ from the branches above: positive is
                                        // alérgenos, neutral is imágenes, negative is
                                        // relacionados.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {
                                        // mostrar_stock, mostrar_imagen and mostrar_relacionados
                                        // with mostrar_alergenos and mostrar_descripcion off. The
                                        // buttons are laid out as in the branch above.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });
                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {

                                        // mostrar_alergenos, mostrar_descripcion and
                                        // mostrar_relacionados with mostrar_stock and
                                        // mostrar_imagen off.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });
                                        if (accion) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {

                                        // mostrar_stock, mostrar_descripcion and
                                        // mostrar_relacionados with mostrar_alergenos and
                                        // mostrar_imagen off: the description and the relacionados
                                        // button only.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        if (accion) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {
                                        // mostrar_imagen, mostrar_descripcion and
                                        // mostrar_relacionados with mostrar_alergenos and
                                        // mostrar_stock off.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });
                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_imagen", false)) {

                                        // mostrar_alergenos and mostrar_imagen only; there is no
                                        // message.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });
                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });
                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_imagen", false)) {

                                        // mostrar_stock and mostrar_imagen only. The buttons are
                                        // laid out as in the branch above.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });
                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)) {

                                        // mostrar_alergenos and mostrar_descripcion only.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }
                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });
                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)) {

                                        // mostrar_stock and mostrar_descripcion only. The dialog
                                        // has no buttons, so it closes only by being cancelled,
                                        // and its listener then re-runs the search.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }
                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)) {

                                        // mostrar_imagen and mostrar_descripcion only.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }
                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.show();

                                    } else {
                                        // Remaining combinations: a single preference, or
                                        // mostrar_relacionados together with one other preference
                                        // not caught above (for example mostrar_alergenos plus
                                        // mostrar_relacionados). One view is opened, picked in the
                                        // order alérgenos, imagen, relacionados. It is given
                                        // alt_bld, so returning from it shows the result list
                                        // instead of a details dialog.
                                        if (prefs.getBoolean("mostrar_alergenos", false)) {
                                            if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                Toast.makeText(UtilsApp.getContext(),
                                                        "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                // The result list is shown again from its own
                                                // builder, with the same entries and buttons.
                                                alt_bld.show();
                                                dismiss = false;
                                            } else {
                                                mostrarAlergenos(alt_bld);
                                                dismiss = false;
                                            }
                                        } else if (prefs.getBoolean("mostrar_imagen", false)) {
                                            DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                            if (e.getUrls().size() == 0) {
                                                Toast.makeText(UtilsApp.getContext(),
                                                        "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                alt_bld.show();
                                                dismiss = false;
                                            } else {
                                                mostrarImgRelacionadas(alt_bld);
                                                dismiss = false;
                                            }
                                        } else if (prefs.getBoolean("mostrar_relacionados", false)) {
                                            if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                Toast.makeText(UtilsApp.getContext(),
                                                        "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                alt_bld.show();
                                                dismiss = false;
                                            } else {
                                                mostrarArtRelacionados();
                                                dismiss = false;
                                            }
                                        }

                                        // mostrar_descripcion is checked apart from the chain
                                        // above. With mostrar_descripcion and mostrar_relacionados
                                        // both on, the related list and the description dialog are
                                        // both opened. An empty or null long description opens
                                        // nothing for this part.
                                        if (prefs.getBoolean("mostrar_descripcion", false)) {
                                            final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                            alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    if (dismiss) {
                                                        if (texto.equals("")) {
                                                            buscar2(texto, false, viejo);
                                                        } else {
                                                            buscar2(texto, true, articuloTPVseleccionado);
                                                        }
                                                    } else {
                                                        dismiss = true;
                                                    }
                                                }
                                            });

                                            alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                            if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                    && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                        + articuloTPVseleccionado.getDescripcionLarga());
                                                alt_bld2.show();
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.seleccione_art),
                                            Toast.LENGTH_SHORT).show();
                                    buscar2(texto, true, articuloTPVseleccionado);
                                }
                            }
                        });
                    }
                    // Runs on every way the result list closes, including button clicks, entry
                    // taps and cancel(). Which follow-up it runs depends on textoAux and on the
                    // dismiss flag left by whatever closed it.
                    alt_bld.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // A list shown for "busqueda vacia" (compared ignoring case) closes
                            // with no follow-up at all: no search is re-run and the camera is not
                            // restarted.
                            if (!textoAux.equalsIgnoreCase("busqueda vacia")) {
                                if (dismiss) {
                                    // When the list closes with an empty texto, the last saved
                                    // non-empty search in textAnt is re-run as search results,
                                    // with clienteSeleccionado set so an entry is drawn as chosen.
                                    if (texto.equals("")) {
                                        clienteSeleccionado = true;
                                        buscar2(textAnt, true, articuloTPVseleccionado);
                                    }

                                    // The camera restarts only when the list closed with the flag
                                    // at true, not when a handler passed control to another
                                    // dialog.
                                    if (escaner != null) {
                                        escaner.startCamera();
                                    }
                                } else {
                                    dismiss = true;
                                }
                            }
                        }
                    });
                    alt_bld.setNeutralButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            clienteSeleccionado = false;

                            if (escaner != null) {
                                escaner.startCamera();
                            }
                            // cancel() also fires the dismiss listener above. With an empty texto,
                            // cancelling therefore still re-runs the saved search in textAnt.
                            dialog.cancel();
                        }
                    });

                    // Tapping an entry closes the list. The tap stores the index for the current
                    // list type and rebuilds the same list through buscar2, which bolds that entry
                    // and resolves it as the chosen article.
                    alt_bld.setItems(sequences, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleared because tapping an entry closes the list and buscar2 opens a
                            // new one. The list's dismiss listener must therefore neither re-run
                            // textAnt nor restart the camera.
                            dismiss = false;
                            if (accion) {
                                posCli = which;
                            } else {
                                posRelac = which;
                            }
                            clienteSeleccionado = true;
                            // articuloTPVseleccionado is passed along; in a related list it is the
                            // article named in the title.
                            buscar2(texto, accion, articuloTPVseleccionado);
                        }
                    });
                    AlertDialog alert = alt_bld.create();
                    alert.show();
                    // Applied after show(), when the dialog window already exists.
                    alert.getWindow().setGravity(Gravity.CENTER);
                }
            } else {
                // sin resultados: se detiene la cámara mientras se muestra el aviso
                if (escaner != null) {
                    escaner.stopCamera();
                }

                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The empty View is only a lookup target. It has no id, so findViewById returns
                // null for picker_generico and the layout is inflated without a parent.
                View layout = new View(ctx);

                // modo_color defaults to true, which selects picker_generico_1_boton_claro.
                if (prefs.getBoolean("modo_color", true)) {
                    layout = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) layout.findViewById(R.id.picker_generico));
                } else {
                    layout = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) layout.findViewById(R.id.picker_generico));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(layout);
                final AlertDialog alertDialog = builder.create();

                // Both layouts must define lblPickerTitulo, lblContenido and btnPickerAceptar,
                // since the views are looked up in whichever one was inflated.
                TextView lblPickerTitulo = (TextView) layout.findViewById(R.id.lblPickerTitulo);
                TextView lblContenido = (TextView) layout.findViewById(R.id.lblContenido);
                Button btnPickerAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);

                lblPickerTitulo.setText("Error");
                lblPickerTitulo.setGravity(Gravity.CENTER);
                lblContenido.setText("No se ha encontrado ningún artículo que coincida con la búsqueda.");

                btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera is restarted before the dialog closes.
                        if (escaner != null) {
                            escaner.startCamera();
                        }
                        alertDialog.dismiss();
                        Log.e("UtilsGlop. createAlertDialog", "btnPickerAceptar");
                    }
                });

                alertDialog.show();
            }
        }

	}

	public void anyadirCamposAlTicketDesdeTalneVo(TicketNaranjito ticketNaranjito){

	}

	public void ignoreText(String s) {

	}

	@Override
	public void onItemsSelected(boolean[] selected) {

	}

    public class CustomPageAdapter extends PagerAdapter implements TitleProvider {

        private final Context context;


        public CustomPageAdapter(Context context){

            this.context = context;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            // This branch uses the shared salon field, which holds whichever salon was last built
            // or titled, not the page being destroyed. If the first cast throws
            // ClassCastException, the other view type is removed instead.
            if (salon.getIdSalon() != 0 && !salon.getDescripcion().equalsIgnoreCase("notas aparcadas")){
                try {
                    ((ViewPager) container).removeView((ScrollView) object);

                } catch (Exception e){

                    ((ViewPager) container).removeView((RelativeLayout)object);
                }

            } else {
                try {
                    ((ViewPager) container).removeView((RelativeLayout)object);

                } catch (Exception e){
                    ((ViewPager) container).removeView((ScrollView)object);

                }

            }
        }

        @Override
        public int getCount() {

            // The page count follows getSalones(), so it must stay in step with the list used in
            // instantiateItem and getTitle.
            return getSalones().size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            // Building any page closes the drawer.
            slidingDrawer.close();
            // Both views exist before the try, so a non-null view is still returned if building
            // the page throws.
            ScrollView vistaMesas = new ScrollView(context);
            ScrollView vistaSalones = new ScrollView(context);

            vistaMesas.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            vistaSalones.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            try {

                ArrayList<Salon> SalonesInicial = getSalones();

                // The salon is looked up by description. The loop below copies the mesas from the
                // entry with the same id.
                salon = XMLsalones.getSalonByDes(getSalones(), SalonesInicial.get(position).getDescripcion());

                for (int i=0; i<SalonesInicial.size();i++){

                    if (salon.getIdSalon() == SalonesInicial.get(i).getIdSalon()){

                        salon.setMesasEnSalon(SalonesInicial.get(i).getMesasEnSalon());
                    }
                }

                // A salon with id 0, or named "notas aparcadas" in any case, is built with
                // inflateMesasEnSalon2. All others use inflateMesasEnSalon.
                if (salon.getIdSalon() != 0 && !salon.getDescripcion().equalsIgnoreCase("notas aparcadas")){
                    vistaMesas = inflateMesasEnSalon(salon);
                    ((ViewPager) collection).addView(vistaMesas, 0);

                } else {
                    vistaSalones = inflateMesasEnSalon2(salon);
                    ((ViewPager) collection).addView(vistaSalones, 0);
                }

            } catch (NetworkOnMainThreadException e){


                escribeLineaTxt("Metodo (CustomPageAdapter " + e.getMessage());

                Log.e("HOME_ACTIVITY","excepcion cazada NetworkOnMainThreadException");

            } catch (Exception e){

                escribeLineaTxt("Metodo (CustomPageAdapter " + e.getMessage());
                e.printStackTrace();
            }

            // This test must match the one above so the returned object is the view that was
            // added. isViewFromObject relies on that identity.
            if (salon.getIdSalon() != 0 && !salon.getDescripcion().equalsIgnoreCase("notas aparcadas")){
                return vistaMesas;
            } else {
                return vistaSalones;
            }
        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {

            // Returning null means no pager state is saved, and restoreState ignores what it gets.
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

        @Override
        public String getTitle(int position) {

            ArrayList<Salon> SalonesInicial = getSalones();

            // getTitle also overwrites the shared salon field, so destroyItem and later checks can
            // see the salon of the last title asked for.
            salon = XMLsalones.getSalonByDes(getSalones(), SalonesInicial.get(position).getDescripcion());

            if (salon.getDescripcion().equalsIgnoreCase("notas aparcadas")){
                return salon.getDescripcion();
            } else
                return salon.getIdSalon() + ": " + salon.getDescripcion();
        }
    }

    private class StockNube extends AsyncTask<Void, Void, Boolean> {

        String respuesta;
        ProgressDialog prog;

        @Override
        protected void onPreExecute() {

            try {
                prog = new ProgressDialog(HomeActivity.this);

                prog.setMessage("Cargando stock");
                prog.setIndeterminate(false);
                prog.setCancelable(false);
                prog.cancel();
                prog.dismiss();

                prog.show();
            } catch (Exception e){

                Log.e("HOME_ACTIVITY","onPreExecute: Error: " + e.getMessage());
            }
            prog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                Boolean.valueOf(opc);

            } catch (Exception e) {
                Log.e("HOME_ACTIVITY","onPreExecute: Error: " + e.getMessage());
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // prog is null only if the dialog constructor threw. In that case the stock is never
            // requested.
            if (prog != null) {

                // The Handler is created in onPostExecute, so the socket request and cargarStock
                // run on the main thread 4000 ms later. For example, article id 125 sends
                // "[GET_XML=37]125".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        respuesta = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=37]"+articuloTPVseleccionado.getIdArticuloTPV());

                        cargarStock();
                        prog.cancel();
                    }
                }, 4000);
            }
        }
    }

    class AdaptadorListaAlmacenes extends ArrayAdapter {

        Activity context;
        ArrayList<Stock> stocks;
        ArrayList<Almacen> almacenes;
        ArrayList<ArticuloFormato> arrayFormatos;
        View item;
        int color_2;

        /**
         * The caller's stockArrayList is filtered in place and gets the header row, and the
         * adapter keeps this same list.
         */
        AdaptadorListaAlmacenes(Activity context, ArrayList<Stock> stockArrayList, ArrayList<ArticuloFormato> arrayFormatos) {

            super(context, R.layout.menu_list_view_lista_articulos_item, stockArrayList);

            this.context = context;
            Log.d("HOME_ACTIVITY", "AdaptadorListaArticulos: Creado");

            this.arrayFormatos = arrayFormatos;

            /*GUARDAMOS LOS ALMACENES EN UN ARRAY LOCAL*/
            this.almacenes = getAlmacenes();

            /*NO MOSTRAMOS AQUELLOS ALMACENES QUE SEAN DE TIPO 0*/
            ArrayList<Almacen> almacenesFiltrados = new ArrayList<>();

            // Almacenes whose tipo is "0" are removed. The list returned by getAlmacenes() is
            // cleared and refilled with the rest.
            for (int i = 0; i < almacenes.size(); i++) {

                if (!almacenes.get(i).getTipoAlmacen().equals("0")){
                    almacenesFiltrados.add(almacenes.get(i));
                }
            }

            almacenes.clear();
            almacenes.addAll(almacenesFiltrados);

            ArrayList<Stock> stocksFiltrados = new ArrayList<>();

            // A stock is kept only if its almacen survived the filter above.
            for (int i = 0; i < stockArrayList.size(); i++) {

                for (int j = 0; j < almacenes.size(); j++) {

                    if (stockArrayList.get(i).getIdAlmacen() == almacenes.get(j).getId()){

                        stocksFiltrados.add(stockArrayList.get(i));
                    }
                }
            }

            stockArrayList.clear();
            stockArrayList.addAll(stocksFiltrados);

            this.stocks = stockArrayList;

            /*Le añadimos una hilera con modo cabecera*/
            Stock stockCabecera = new Stock();

            stockCabecera.setIdAlmacen(0);

            // The header row uses almacen id 0 and always sits at index 0. getView draws any row
            // with id 0 as the header.
            stocks.add(0, stockCabecera);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();

            // A new view is inflated for every row and convertView is ignored. The layout depends
            // on talla/color and on hayComp.
            if (articuloTPVseleccionado.isTallaColor()){

                if (hayComp){
                    item = inflater.inflate(R.layout.menu_list_view_stock_almacen_tyc, null);
                }else {
                    item = inflater.inflate(R.layout.menu_list_stock_almacen_tyc_sin_complemento, null);
                }
            } else {
                item = inflater.inflate(R.layout.menu_list_view_lista_stock_almacen, null);
            }

            TextView txtAlmacen = (TextView) item.findViewById(R.id.txtAlmacen);

            // If no almacen matches, the name stays as the layout's default text. If several
            // match, the last one wins.
            for (int i = 0; i < almacenes.size(); i++){

                if (almacenes.get(i).getId() == stocks.get(position).getIdAlmacen()){

                    txtAlmacen.setText(almacenes.get(i).getDescripcion());
                }
            }

            TextView tvUbicacion = (TextView) item.findViewById(R.id.tvUbicacion);

            if (hayUbi){

                tvUbicacion.setVisibility(View.VISIBLE);
            }

            TextView tvStock = (TextView) item.findViewById(R.id.tvStock);

            // La hilera con almacen 0 es la cabecera
            if (stocks.get(position).getIdAlmacen() == 0){
                tvUbicacion.setText(getResources().getString(R.string.ubica));
                tvStock.setText(getResources().getString(R.string.stock));
                txtAlmacen.setText(getResources().getString(R.string.almacen));

                tvUbicacion.setTextColor(getResources().getColor(R.color.black));
                tvStock.setTextColor(getResources().getColor(R.color.black));
                txtAlmacen.setTextColor(getResources().getColor(R.color.black));

                if (articuloTPVseleccionado.isTallaColor()){

                    TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
                    tvTalla.setText(getResources().getString(R.string.talla));

                    TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
                    tvColor.setText(getResources().getString(R.string.color));

                    tvTalla.setTextColor(getResources().getColor(R.color.black));
                    tvColor.setTextColor(getResources().getColor(R.color.black));

                    if (hayComp){

                        TextView tvComposicion = (TextView) item.findViewById(R.id.tvComplemento);
                        tvComposicion.setText(getResources().getString(R.string.comp));
                        tvComposicion.setVisibility(View.VISIBLE);

                        tvComposicion.setTextColor(getResources().getColor(R.color.black));
                    }

                }

            } else {

                tvUbicacion.setText(stocks.get(position).getUbicacion());

                tvStock.setText(stocks.get(position).getStock() + "");

                tvUbicacion.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                tvStock.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                txtAlmacen.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

                if (articuloTPVseleccionado.isTallaColor()){

                    Stock stock = stocks.get(position);

                    // The talla, color and complemento texts come from the formato whose id equals
                    // the stock's formato.
                    ArticuloFormato formato = XMLarticulosFormatos.getFormatoByIdFormato(arrayFormatos, Integer.valueOf(stock.getFormato()));

                    TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
                    tvTalla.setText(formato.getDescripcionTalla());

                    TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
                    tvColor.setText(formato.getDescripcionColor());

                    tvTalla.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                    tvColor.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

                    if (hayComp){

                        TextView tvComposicion = (TextView) item.findViewById(R.id.tvComplemento);
                        tvComposicion.setText(formato.getDescripcionComplemento());
                        tvComposicion.setVisibility(View.VISIBLE);

                        tvComposicion.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

                    }
                }
            }

            return item;
        }
    }

    private class DesbloquearMesaTask extends AsyncTask<Mesa, Object, String> {

        private Mesa m;

        @Override
        protected String doInBackground(Mesa... params) {
            m = params[0];
            try {
                return UtilsConsultasGlop.ordenGlop_DesbloquearMesa(m.getIdMesa());
            } catch (Exception e){
                // Any exception becomes an empty answer, which leads to the retry path in
                // onPostExecute.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String s) {

            // If the dialog field is null, no outcome is handled, including retries.
            if(progDialog_DesbloquearMesaTask!=null){
                progDialog_DesbloquearMesaTask.dismiss();

                // A null answer is only logged. It does not retry and does not show a dialog.
                if(s == null){

                    Log.e("HOME_ACTIVITY", "DesbloquearMesaTask: " + m.getIdMesa() + ". ERROR CONEXION.");


                } else if(s != null && !s.equals("")){
                    // Any answer containing "ko" anywhere counts as a failure.
                    if(s.contains("ko")){

                        muestraDialogoSalirAplicacionKO();

                    } else {
                        //OK
                        contadorDeIntentos = 1;
                        // The screen is refreshed only when procedencia is 1.
                        // PedirMesaYDesbloquearTask sets it to 0, which skips the refresh.
                        if(desbloquearMesa_procedencia==1){
                            refreshScreen();
                        }
                    }

                } else {
                    //VACIO: se reintenta hasta el limite de intentos
                    if(contadorDeIntentos < limiteDeIntentos){
                        // For example, with the counter starting at 1 and a limit of 3, empty
                        // answers lead to two more calls before muestraDialog.
                        contadorDeIntentos++;
                        desbloqueaMesa(m);

                    } else {
                        Log.d("HOME_ACTIVITY", "onPostExecute: DesbloquearMesaTask ->  Muestra mensaje de error");
                        muestraDialog();
                    }
                }
            }
        }

    }

    /**
     * onPostExecute runs on the UI thread, which is why it can show dialogs and toasts directly.
     */
    private class PedirMesaYDesbloquearTask extends AsyncTask<Mesa, Object, String> {

        boolean desbloquea = false;

        @Override
        protected String doInBackground(Mesa... params) {

            escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Inicio de la tarea");

            Log.d("HOME_ACTIVITY", "PedirMesaYDesbloquearTask: doInBackground: Inicio");
            // desbloquea is false unless set before execute. This task writes the activity's m and
            // procedencia fields from the background thread.
            if(desbloquea){
                Log.d("HOME_ACTIVITY", "PedirMesaYDesbloquearTask: doInBackground: Envia orden desbloquear mesa");
                desbloquearMesa_procedencia = 0;//proviene de PedirMesaYDesbloquearTask(desbloquea)
                m = params[0];

                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. La mesa está bloqueada. Envía orden desbloquear mesa");

                return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("10", m.getIdMesa()+"", false);
            } else {
                Log.d("HOME_ACTIVITY", "PedirMesaYDesbloquearTask: doInBackground: Envia orden pedir Mesa");

                m = params[0];

                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Lanza orden pedir mesa con el el id de mesa "+m.getIdMesa()+" que es la mesa nº"+m.getNumeroMesa());

                // As PedirMesaTask: order 00, then "31" (vieneTraspaso) or "01"; in demo, the
                // bundled answers.
                return UtilsConsultasGlop.ordenGlop_PedirMesa(m);
            }

        }

        @Override
        protected void onPostExecute(String respuesta) {
            escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Se ha recibido como respuesta por parte del servicio: [" + respuesta + "] -> Si la respuesta es vacía no habrá nada entre los corchetes");
            // A [G_RESP=05] (no till) answer to the order 00 that ordenGlop_PedirMesa sends first
            // closes the progress dialog and shows a non-cancelable warning instead of any outcome.
            if(respuesta == null || !respuesta.contains("[G_RESP=05]")){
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
                                            if (UtilsNetwork.nivelDelWifiActual() > nivelWIFI) { //Si la wifi es correcta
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
                                                                abriendo = false;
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
                                            abriendo = false;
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

    /**
     * Runs one table action chosen by opcionesMesaTask_procedencia (0 to 4) and returns the server
     * reply. In the "notas aparcadas" salon the parked ticket idTicket is sent by socket order;
     * elsewhere the table's current ticket goes through UtilsConsultasGlop.
     *
     * Handles the server reply to a table operation on the UI thread. Its own field m hides the
     * activity's m, so every bare m inside this class, including in the anonymous listeners,
     * refers to the task's table.
     */
    public class OpcionesMesaTask extends AsyncTask<Mesa, Object, String> {
        private Mesa m;
        private OpcionesMesaTask() {
            // Read here, on the thread that builds the task, so doInBackground indexes
            // getSalones() without touching the pager.
            currentItem = pager.getCurrentItem();
        }

        @Override
        protected String doInBackground(Mesa... mesas) {
            m = mesas[0];
            prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
            // Unboxing an Integer, so opcionesMesaTask_procedencia must be set before execute or
            // this throws NullPointerException.
            switch (opcionesMesaTask_procedencia) {
                case 0:
                    if (getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas"))
                        return  UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("19", idTicket + "," + empleado.getIdEmpleado(), false);
                    else
                        return respuesta = UtilsConsultasGlop.ordenGlop_Reenviar(m.getMesaEstado().getTicketActual(), grCocina, m.getFechaModificacion(), m.getIdMesa());
                case 1:
                    Log.d("MENU_ACTIVITY", "doInBackground: mesa actual: " + m.getMesaEstado().getTicketActual() + " | " + mesaDestino.getMesaEstado().getTicketActual());
                    // A table without a ticket (0) takes the id of ticket before the transfer,
                    // e.g. ticket 57 is stored as "57".
                    if (m.getMesaEstado().getTicketActual() == 0)
                        m.getMesaEstado().setTicketActual(ticket.getIdTicket() + "");
                    return respuesta = UtilsConsultasGlop.ordenGlop_TraspasarMesa(m.getMesaEstado().getTicketActual(), m.getIdMesa(), mesaDestino.getIdMesa(), m.getIdSalon(), mesaDestino.getIdSalon(), m.getFechaModificacion());
                case 2:
                    // Read on every run, so a changed preference applies to the next action; false
                    // when unset.
                    boolean naranjito = prefs.getBoolean("naranjito_activo", false);
                    if (getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas"))
                        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("21", idTicket + "," + UtilsApp.getSocketServicio().getHostName(), false);

                    else
                        return respuesta = UtilsConsultasGlop.ordenGlop_Imprimir(m.getMesaEstado().getTicketActual(), m.getIdSalon(), naranjito ? 1 : 0, m.getFechaModificacion(), m.getIdMesa());

                case 3:
                    boolean naranjito2 = prefs.getBoolean("naranjito_activo", false);
                    metodoPago = XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getDescripcion();
                    if (cobroParcial) {
                        TB_Ticket t = new TB_Ticket();
                        t.setIdTicket(ticket.getIdTicket());
                        t.getTickets_lin().addAll(ticket.getTickets_lin());
                        t.setIdMesa(ticket.getIdMesa());
                        t.setIdSalon(ticket.getIdSalon());
                        String temp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("27" ,
                                ticket.getIdTicket() +
                                ";" + XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago()
                                + ";" + empleado.getIdEmpleado() + ";" +
                                JSONcobroParcial.createJson(t, XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago() + "",porcentaje_pago,cantPago, ctx), false);
                        // The reply is "status;ticket", e.g. "OK;123" sets ticketOrden27 to "123"
                        // and returns "OK".
                        String[] parts = temp.split(";");
                        try {
                            // With no ';' in the reply, parts[1] throws and ticketOrden27 keeps
                            // its earlier value.
                            ticketOrden27 = parts[1];
                        } catch (Exception a) {
                            // la respuesta puede no traer segundo campo
                        }
                        return parts[0];

                    } else if (getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                        // Gloppay payments always send order "25" with the table's current ticket,
                        // not idTicket.
                        if (XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).isGloppay())
                            return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("25", m.getMesaEstado().getTicketActual() + "", false);
                        else {
                            // With naranjito the order is sent without waiting for a reply, and
                            // its last field is always 1; otherwise it waits and the field is 0.
                            if (naranjito2) {
                                return UtilsApp.getSocketServicio().enviaOrden("22", idTicket + "," + XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago() + "," + cobrarMesaTask_descripcion + "," + empleado.getIdEmpleado() + "," + UtilsApp.getSocketServicio().getHostName() + "," + (naranjito2 ? 1 : 0), false);

                            } else
                                return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("22", idTicket + "," + XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago() + "," + cobrarMesaTask_descripcion + "," + empleado.getIdEmpleado() + "," + UtilsApp.getSocketServicio().getHostName() + "," + (naranjito2 ? 1 : 0), false);
                        }
                    } else {
                        if (XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).isGloppay())
                            return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("25", m.getMesaEstado().getTicketActual() + "", false);

                        else
                            return UtilsConsultasGlop.ordenGlop_Cobrar(m.getMesaEstado().getTicketActual(), XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago(), cobrarMesaTask_descripcion, empleado.getIdEmpleado(), m.getIdSalon(), naranjito2 ? 1 : 0, m.getFechaModificacion(), m.getIdMesa());
                          }

                case 4:
                    if (getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("20", idTicket + "," + empleado.getIdEmpleado(), false);
                    } else
                        return UtilsConsultasGlop.ordenGlop_Eliminar(m.getMesaEstado().getTicketActual(), empleado.getIdEmpleado(), 1, m.getFechaModificacion(), m.getIdMesa());

                // Returns the last stored respuesta. Cases 3 and 4 never store theirs, so this may
                // be null or an older reply.
                default:
                    return respuesta;
            }
        }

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
                            imprimirEnNaranjito(ctx, respuesta, salon, ticket, metodoPago, empleado);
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
                            imprimirEnNaranjito(ctx, respuesta, salon, ticket, metodoPago, empleado);
                            imprimirEnItos(ctx, respuesta, salon, ticket, metodoPago, empleado);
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
                        break;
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

    /**
     * Stores the requested table in the activity field m on the worker thread, and only then sends
     * the request, so m already holds that table when the reply comes back.
     *
     * ************************************************************************************************************************
     * POSTEXECUTE DEL PEDIRMESATASK
     * *************************************************************************************************************************
     */
    private class PedirMesaTask extends AsyncTask<Mesa, Object, String> {
        @Override
        protected String doInBackground(Mesa... params) {
            Log.i("HOME_ACTIVITY", "pedirMesaTask: doinback");

            m = params[0];

            return UtilsConsultasGlop.ordenGlop_PedirMesa(m);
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
                                            if (UtilsNetwork.nivelDelWifiActual() > nivelWIFI) {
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
                                                    double total = MenuActivityImagenes.calculaPrecioTotal(HomeActivity.this.ticket) - HomeActivity.this.ticket.getImportePagoParcial();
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

	
    /*************************************************************************************
     ****               TAREAS ASYNCTASK                                             *****
     *************************************************************************************/
    /**************************************************************************************/
    /** TAREA ASYNCTASK ->RefrescarPantallaTask. Actualiza la pantalla */
    /**************************************************************************************/
    private class RefreshScreenTask extends AsyncTask<Object, Object, Object>{

        @Override
        protected Object doInBackground(Object... params){
            // Both fields are written from the background thread and read only in onPostExecute,
            // after the task has finished.
            salones = XMLsalones.readSalonesXML();
            mesasOcupadas=XMLmesas.readMesas_OcupadasXML(getMesasOcupadas());
            return null;
        }

        @Override
        protected void onPostExecute(Object resultado){
            // Notifies the adapter that is still attached, before it is replaced further down.
            if (pageAdapter!=null){
                pageAdapter.notifyDataSetChanged();
            }
            // Nulled after dismissing so a later refresh never dismisses the same dialog twice.
            if (progDialog_refreshScreenTask != null){
                progDialog_refreshScreenTask.dismiss();
                progDialog_refreshScreenTask = null;
            }

            if (mesasOcupadas != null && salones != null){
                // A successful load resets the failure count, so the limit counts consecutive
                // failures only.
                contadorDeIntentos = 1;

                // Read from the old pager before the adapter is replaced, so the user stays on the
                // same salon.
                posicionSalonActual = pager.getCurrentItem();

                pageAdapter = new CustomPageAdapter(ctx);

                pager = (ViewPager) findViewById(R.id.viewpager);
                pager.setCurrentItem(posicionSalonActual);
                pager.setAdapter(pageAdapter);

                titleIndicator = (TitlePageIndicator) findViewById(R.id.titulos);
                titleIndicator.setCurrentItem(posicionSalonActual);
                titleIndicator.setViewPager(pager);

                Log.i("HOME_ACTIVITY", "Actualizamos salon:" + posicionSalonActual);
            }else{
                //Comprueba si se ha alcanzado el limite de intentos. Si no es asi, se sigue intentando.
                if (contadorDeIntentos < limiteDeIntentos){
                    contadorDeIntentos++;
                    Log.i("HOME_ACTIVITY", "RefreshScreenTask: SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
                }else{
                    Log.d("HOME_ACTIVITY", "onPostExecute: ResfreshScreenTask -> Muestra mensaje de error");
                    muestraDialog();
                    Log.e("HOME_ACTIVITY", "RefreshScreenTask: ERROR CONEXION.");
                }
            }
            // Runs on both success and failure.
            inflateDetalleSalon();
        }

    }

    /**************************************************************************************/
    /** TAREA ASYNCTASK ->Pide al servidor los datos de la mesa seleccionada                */

    public class pideXML extends AsyncTask<Object, Object, Object>{
        @Override
        protected Object doInBackground(Object... params){
            switch (opcXML){
                case 0:
                    try {
                        //En primer lugar tengo que mirar si la mesa ocupada que se ha pulsado está en xml o no.
                        // Cargos todas las mesas con una condición: que sea el número de mesa
                        mesas = XMLmesas.getMesasByNumero(Integer.parseInt(numMesa));
                        //Rellenamos las ocupadas (si las hay, si no se queda como estaba)
                        XMLmesas.readMesas_OcupadasXML(mesas);
                    }catch(Exception e){
                        escribeLineaTxt("Metodo (pideXML case 0 " + e.getMessage());
                    Log.e("HOME_ACTIVITY", "doInBackground: Error pidiendo xml mesa ocupada: " + e.getMessage());
                    }
                    break;
                case 3:
                    try{
                        // On an exception respuesta keeps its previous value, which onPostExecute
                        // then tests.
                        respuesta = UtilsConsultasGlop.ordenGlop_PedirMesa(mesaDestino);
                    } catch (Exception e){
                            escribeLineaTxt("Metodo (pideXML case 3 " + e.getMessage());
                        Log.e("HOME_ACTIVITY", "doInBackground: Error pidiendo xml mesa libre: " + e.getMessage());
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object resultado){
            try {
                switch (opcXML) {
                    case 0://Mesa Ocupada
                        //En el caso de que me devuelva un array cuyo tamaño es 0, quiere decir que el numero de mesa que ha
                        // picado el usuario, del listview, no está en ninguno de los salones, por lo tanto se avisa.
                        if (mesas.size() == 0) {
                            UtilsGlop.showAlertDialog(ctx, R.string.aviso_picker_mesa_no_esta_en_salon);

                        //si el tamaño es 1 quiere dedir que es la úncia que hau con ese número en todos los salones.
                        //Por ser único abre la mesa que devuelve
                        } else if (mesas.size() == 1) {
                            // This local shadows the field m, so opening a table here leaves the
                            // field unchanged.
                            Mesa m = mesas.get(0);

                            //Abre la mesa que se encuentra en el array
                            abrirMesa(m);

                            //De vuelta se encuentra que almenos hay un número de mesa idéntico en dos salones distintos.
                            //por lo tanto hay que pedir al usuario que seleccione de qué salón se trata
                        } else {
                            //guardamos los nombres de los salones a los que pertenecen esas mesas
                            CharSequence[] nombresSalones = XMLmesas.getDescripcionSalones(mesas);

                            AlertDialog.Builder alerta = new AlertDialog.Builder(HomeActivity.this);
                            alerta.setTitle(R.string.picker_seleccionar_salon);
                            alerta.setItems(nombresSalones, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogo, int indiceDescripcion) {
                                    // Relies on nombresSalones being in the same order as mesas,
                                    // so the tapped index selects the matching table.
                                    abrirMesa(mesas.get(indiceDescripcion));
                                }
                            });
                            AlertDialog dialog = alerta.create();
                            dialog.show();
                            // The window exists only after show(), so gravity is set afterwards.
                            dialog.getWindow().setGravity(Gravity.CENTER);
                        }
                        break;
                    case 3://Mira si la mesa está disponible
                        // "ko" leads to the exit dialog and "[G_RESP=01]" to the blocked-table
                        // path. Any other reply continues to the table options.
                        if (respuesta.equals("ko")) {
                            muestraDialogoSalirAplicacionKO();
                        }else{
                            if (!respuesta.equals("[G_RESP=01]")){
                                /*Cada vez que el usuario seleccione una mesa arranca esta tarea*/
                                String progBarMessage= HomeActivity.this.getResources().getString(R.string.progress_bar_intentando_conectar);
                                // Indeterminate and not cancelable. It stays on screen until
                                // OpcionesMesaTask dismisses it through this field.
                                progDialog_OpcionesMesaTask = ProgressDialog.show(HomeActivity.this.ctx, "", progBarMessage, true, false);
                                progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
                                // Tells OpcionesMesaTask that it was started from this path.
                                opcionesMesaTask_procedencia =1;
                                // The field m is passed, not mesaDestino.
                                new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, m);

                            }else {
                                UtilsGlop.showAlertDialog(ctx, R.string.ordenes_mesa_bloqueada);
                                // Tells desbloqueaMesa that it was started from this path.
                                desbloquearMesa_procedencia = 0;
                                desbloqueaMesa(m);
                            }

                        }
                        break;
                }
            }catch (Exception e) {
                escribeLineaTxt("Metodo (pide XMl onPostExecute " + e.getMessage());
                Log.d("HOME_ACTIVITY", "onPostExecute: Error: " + e.getMessage());
            }
        }
    }

    /**
     * Downloads the clients XML over the service socket and saves it to the XMLClientes path,
     * behind a non-cancelable progress dialog.
     */
    private class RecibirClientes extends AsyncTask<String, Object, String> {
        ProgressDialog pr = new ProgressDialog(HomeActivity.this);
        @Override
        protected String doInBackground(String... params) {

            String ipCache = prefs.getString("ipAux", "192.168.1.1");
            String puertoCache = prefs.getString("puertoLectura", "17281");
            Log.d("TCPClientes", "AsynkTaskejecutada");

            // Nothing is requested unless the "Clientes" preference is on. It is off by default.
            boolean deboRecibir = prefs.getBoolean("Clientes", false);

            //Si la recepción automática de clientes está activada envío la peticion
            //al servior para recibir el XML
            if (deboRecibir) {
                //Con TCP pedimos el archivo XML al servidor
                String xmlClientes= UtilsApp.getSocketServicio().obtieneXML("[GET_XML=33]");
                // A null or empty reply leaves the saved file untouched.
                if (xmlClientes != null && !xmlClientes.equals("")) {
                    //Guarda el XML en el dispositivo.
                    if (compruebaYcopia(xmlClientes, XMLClientes.Path)) {
                        Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
                    }
                }
            }
            return null;
        }

        /**
         * Este método se llama desde doInBackground. Guarda el XML que le pasamos en el String xml, en la ruta absoluta que le indiquemos.
         * @param xml contenido del XML
         * @param absPath ruta absoluta de destino
         * @return siempre true
         */
        public boolean compruebaYcopia(String xml, String absPath){
            Log.i("HOME_ACTIVITY", "Estamos dentro. compruebaYcopia()");
            Log.i("HOME_ACTIVITY", "compruebaYcopia con éxito. "+absPath);
            UtilsGlop.saveXMLinLocalSD(xml, absPath);
            return true;
        }

        @Override
        protected void onPostExecute(String xml) {
            // The success toast is shown whether or not a file was received.
            pr.cancel();
            pr.dismiss();
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.clientes_rec_exito),Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pr.setTitle(getResources().getString(R.string.cargar_cliente));
            pr.setMessage(getResources().getString(R.string.mensaje_carga_clientes));
            // Determinate horizontal bar from 0 to 100. onProgressUpdate expects args[0] to print
            // as an integer in that range.
            pr.setIndeterminate(false);
            pr.setMax(100);
            pr.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pr.setCancelable(false);
            pr.show();
        }

        @Override
        protected void onProgressUpdate(Object... args) {
            super.onProgressUpdate(args);
            pr.setProgress(Integer.parseInt(args[0].toString()));
        }

    }

    /***************************************************************************************/

    //AdaptadorListaAlmacenesNube muestra en un listView el stock de cada almacen de tipo "0" existente en la nube.
    class AdaptadorListaAlmacenesNube extends ArrayAdapter {
        Activity context;
        View item;

        ArrayList<Stock> stocks;
        ArrayList<ArticuloFormato> arrayFormatos;

        int color_2;

        ArrayList<Almacen> almacenes;
        /**
         * Keeps only warehouses of type "0" and the stock lines that belong to them. It then puts
         * a header line at position 0.
         */
        AdaptadorListaAlmacenesNube(Activity context, ArrayList<Stock> stocks, ArrayList<ArticuloFormato> arrayFormatos) {
            super(context, R.layout.menu_list_view_lista_articulos_item, stocks);
            this.context = context;

            Log.d("HOME_ACTIVITY", "AdaptadorListaArticulos: Creado");
            this.arrayFormatos = arrayFormatos;

            almacenes= getAlmacenes();

            //Siempre filtro
            ArrayList<Almacen> nuevoAlmacenes= new ArrayList<Almacen>();
            for (int i=0 ; i<almacenes.size() ; i++){
                if (almacenes.get(i).getTipoAlmacen().equals("0")){
                    nuevoAlmacenes.add(almacenes.get(i));
                }
            }

            // Clears and refills the list returned by getAlmacenes() itself, so the filter applies
            // to that list, not to a copy.
            almacenes.clear();
            almacenes.addAll(nuevoAlmacenes);

            //Una vez que tenemos la lista de almacenes del tipo "0" compacta, eliminamos de la lista de Stocks
            //aquellos articulos referentes a los almacenes que hemos eliminado del array de almacenes
            ArrayList<Stock> auxLineasStock= new ArrayList<Stock>();
            for (int i=0 ; i<stocks.size() ; i++){

                // A stock line is added once for each warehouse with its id. Duplicate warehouse
                // ids would therefore repeat the line.
                for ( int a=0; a<almacenes.size(); a++){
                    if (stocks.get(i).getIdAlmacen() == almacenes.get(a).getId()){
                        auxLineasStock.add(stocks.get(i));
                    }
                }
            }

            // Refilled in place because ArrayAdapter keeps a reference to the list passed to
            // super. The adapter's count therefore follows this list.
            stocks.clear();
            stocks.addAll(auxLineasStock);

            this.stocks = stocks;

            //Crea una linea stock cuyo idalmacen es 0, que sirve de cabecera
            Stock dummyStock= new Stock();
            dummyStock.setIdAlmacen(0);
            // Position 0 is always the header row. It is recognised by idAlmacen 0, so no real
            // warehouse may use id 0.
            stocks.add(0, dummyStock);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();

            //Seleccionamos el layout segun corresponda.
            //Si el artículo es tallaColor
            if (articuloTPVseleccionado.isTallaColor()) {
                if (hayComp) {
                    item = inflater.inflate(R.layout.menu_list_view_stock_almacen_tyc, null);
                } else {
                    item = inflater.inflate(R.layout.menu_list_stock_almacen_tyc_sin_complemento, null);
                }
            } else {
                item = inflater.inflate(R.layout.menu_list_view_lista_stock_almacen, null);
            }

            TextView tvNombreAlmacen = (TextView) item.findViewById(R.id.txtAlmacen);

            // For the header row no warehouse normally matches. The name is then set to the
            // "almacen" label below.
            for (int i=0 ; i<almacenes.size() ; i++){
                if (almacenes.get(i).getId()== stocks.get(position).getIdAlmacen()) {
                    tvNombreAlmacen.setText(almacenes.get(i).getDescripcion());
                }
            }

            //Aunque la ubicacion la dejo así, lo mismo me interesa controlar y separar los almacenesN de aquellos que no utilizan ubicacion
            TextView tvUbicacion = (TextView) item.findViewById(R.id.tvUbicacion);
            // The location column is only made visible here. Without hayUbi it keeps the layout's
            // own visibility.
            if (hayUbi){
                tvUbicacion.setVisibility(View.VISIBLE);
            }

            TextView tvStock = (TextView) item.findViewById(R.id.tvStock);

            //Si se trata de cero quiere decir que se trata de la linea a mostrar por encima, en la cual
            //se explica qué es cada cosa.
            if (stocks.get(position).getIdAlmacen() == 0) {
                tvUbicacion.setText(HomeActivity.this.getResources().getString(R.string.ubica));
                tvStock.setText(HomeActivity.this.getResources().getString(R.string.stock));
                tvNombreAlmacen.setText(HomeActivity.this.getResources().getString(R.string.almacen));

                //Y pongamos esa linea en negro
                tvUbicacion.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                tvStock.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                tvNombreAlmacen.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));


                if (articuloTPVseleccionado.isTallaColor()){
                    //Si el artículo es tallaColor pongo las etiquetas.
                    TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
                    tvTalla.setText(HomeActivity.this.getResources().getString(R.string.talla));

                    TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
                    tvColor.setText(HomeActivity.this.getResources().getString(R.string.color));

                    tvTalla.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                    tvColor.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));

                    //Y si hay complementos, pongo también el campo y la etiqueta
                    if (hayComp){
                        TextView tvComplemento = (TextView)item.findViewById(R.id.tvComplemento);
                        tvComplemento.setText(HomeActivity.this.getResources().getString(R.string.comp));
                        tvComplemento.setVisibility(View.VISIBLE);

                        tvComplemento.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                    }

                }
            }else{
                tvUbicacion.setText(stocks.get(position).getUbicacion());
                // Concatenation turns the numeric stock into text. A bare number passed to setText
                // would be taken as a resource id.
                tvStock.setText(""+stocks.get(position).getStock());

                //Y ahora pongamos todos los campos en color verde
                tvUbicacion.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));
                tvStock.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));
                tvNombreAlmacen.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));


                if (articuloTPVseleccionado.isTallaColor()){
                    //Si el artículo es tallaColor muestro talla y color del formato
                    ArticuloFormato articuloFormato = XMLarticulosFormatos.getFormatoByIdFormato(arrayFormatos, Integer.valueOf(stocks.get(position).getFormato()));
                    TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
                    tvTalla.setText(articuloFormato.getDescripcionTalla());

                    TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
                    tvColor.setText(articuloFormato.getDescripcionColor());

                    tvTalla.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));
                    tvColor.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));

                    //Y si hay complementos, pongo también el campo y la etiqueta
                    if (hayComp){
                        TextView tvComplemento = (TextView)item.findViewById(R.id.tvComplemento);
                        tvComplemento.setText(articuloFormato.getDescripcionComplemento());
                        tvComplemento.setVisibility(View.VISIBLE);

                        tvComplemento.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));
                    }
                }
            }

            return(item);
        }
    }

    /**
     * Pages over listImages. Positions listed in posVideo become VideoView pages and all others
     * become image pages.
     */
    private class SwipeImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return listImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View mView ;
            if(!posVideo.contains(position)){
                LayoutInflater mLayoutInflater = (LayoutInflater) UtilsApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = mLayoutInflater.inflate(R.layout.dialog_images, null);
                ImageView mImageView = (ImageView) mView.findViewById(R.id.imageView2);
                // Any URI whose text contains ".gif" is loaded through Glide so it animates. Other
                // images go straight to the ImageView.
                if(listImages.get(position).toString().contains(".gif")){
                    Glide.with(HomeActivity.this).load(listImages.get(position)).into(mImageView);
                }else{
                    mImageView.setImageURI(listImages.get(position));
                }
                
            }else{
                LayoutInflater mLayoutInflater = (LayoutInflater) UtilsApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = mLayoutInflater.inflate(R.layout.dialog_videos, null);
                VideoView mVideoView = (VideoView) mView.findViewById(R.id.videoView);
                // The field always points to the most recently built video page.
                videoView = (VideoView) mView.findViewById(R.id.videoView);
                mVideoView.setVideoURI(listImages.get(position));
            }
            // In the video branch videoView has just been set, so every video page starts hidden
            // (GONE).
            if(posVideo.contains(position) && videoView!= null){
                videoView.setVisibility(View.GONE);
            }
            // Inserted at index 0, so the newest page is first among the container's children.
            container.addView(mView, 0);
            return mView;
        }

        /**
         * Pages are not removed from the container when the pager destroys them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}

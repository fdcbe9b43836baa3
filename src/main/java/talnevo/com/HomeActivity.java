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

@SuppressWarnings("ALL")
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {

    /**
     * Base receiver for server broadcasts. Each subclass decides what Servir does with the
     * notification id it is given.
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

    private ZXingScannerView escaner;

    private ArrayList<Salon> salones;
    private Salon salon;
    private SharedPreferences prefs;
    private ArrayList<Mesa> mesas;
    private Animation animClick;
    private ProgressDialog progDialog_conectando;
    private ProgressDialog progDialog_OpcionesMesaTask;
    private ProgressDialog progDialog_PedirMesaTask;
    private ProgressDialog progDialog_refreshScreenTask;
    public static ProgressDialog progDialog_imprimeItos;

    private boolean abriendo = false;
    private ArrayList<Notificacion> Notificaciones;
    public int salonNoti = 0;
    private boolean conNotificacion = false;
    private final boolean conOK = false;
    private Integer contadorDeIntentos = 1;
    /**
     * Kept so that anonymous listeners and dialogs can refer to the activity without qualifying
     * this.
     */
    private final Context ctx = this;
    private Integer desbloquearMesa_procedencia = 0;
    private boolean desconexion = true;
    int grCocina = 0;
    boolean clienteSeleccionado = false;
    private final Integer limiteDeIntentos = 1;
    private final int mesaFallada = 0;
    private ArrayList<Mesa> mesasOcupadas = null;
    String metodoPago = null;
    int numeroUltimaMesaBloqueada = -1;
    int opcion = 0;
    private Integer opcionesMesaTask_procedencia = 0;
    private Integer pedirMesaTask_procedencia = 0;
    int peticionesMesaBloqueada = 1;
    int posicionSalonActual = 0;
    public static ProgressDialog progDialogCobro;
    private boolean primeraVez = false;
    String respuesta = null;
    private SlidingDrawer slidingDrawer = null;
    int veces = 0;
    int vez = 0;
    private TB_Ticket ticket;
    private Mesa mesa;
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
    int idSalonActual;
    int opcXML;
    private String numMesa;
    private TitlePageIndicator titleIndicator;
    private TableLayout tableSlidingDrawer;
    private TextView txtSalonSlidingDrawer;
    private VideoView videoView;
    private TextView txtTituloGlop;
    private ImageView imageView;
    public static ArrayList<Integer> posVideo = new ArrayList<>();
    private LinearLayout changePage;
    private boolean sem = true;
    private ArticuloTPV articuloTPVseleccionado;
    private Button slideButton;
    private MultiSpinner.MultiSpinnerListener listener = this;
    private String idTicket = "";
    private int idTableImageV, idTableImageA, idTableImageR, idTableImageN;
    private ArrayList<Uri> listImages;
    private DataBaseHelper dbHelper;
    private boolean hayUbi;
    private boolean hayComp;
    private Cliente cliente;
    private String cobrarMesaTask_descripcion;
    private int currentItem;
    private boolean enProceso;
    private Integer pedirMesaTask_orden;
    private ReceptorServer receptorServer;
    ArrayList<Integer> tablaHashIdSalones;
    float dX;
    float dY;
    int lastAction;
    Thread hilo;

    boolean conexion_perdida = false;
    boolean dismiss = true;
    public static boolean lanzarRegistro = false;
    public static boolean vieneTraspaso = false;
    String textAnt = "";
    boolean esFormato = false;
    TB_Ticket ticketNota;
    MultiSpinner spColor, spAlmacen, spTalla, spComplementos;
    boolean filtroTalla = false, filtroColores = false, filtroComplemento = false, filtroAlmacen = false;
    String primero = "";
    public static AdapterPagoParcial adapterParcial;
    private String noImprimir;
    String estado;
    boolean cobroParcial = false;
    double porcentaje_pago = 0, cantPago = 0;
    int posCli = 0, posRelac = 0;
    String respuestaCerrar = "";
    String ticketOrden27;
    TB_Ticket ticket2 = null;
    boolean opc = false;
    private boolean buscarCliente = false;
    private ProgressDialog progDialog_DesbloquearMesaTask;
    /**
     * Static, so it outlives this activity instance. getDatosIntent only reads it from the intent
     * while it is still null.
     */
    public static Empleado empleado;
    boolean cancelado = false;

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

                        pideXML tarea = (pideXML) new pideXML();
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

                    String id = notas.get(i).getIdTicket() + "";
                    // Takes the last two digits of the ticket id, for example 20345 gives "45".
                    // This assumes the id has at least two digits.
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

                    String id = notas.get(i).getIdTicket() + "";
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
}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import androidx.viewpager.widget.ViewPager;

import talnevo.com.GridViews.GridViewArticulo;
import talnevo.com.GridViews.GridViewFamilia;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.clases_simples.Stock;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements
        MultiSpinner.MultiSpinnerListener {

    private static final String TAG = "MENU_ACTIVITY_IMAGENES";
    public static AdapterPagoParcial adapterParcial;
    private static ArrayList<ArticuloFormato> formatosTPV;
    private final static int nivelWIFI = 1;
    private static double porcentaje;
    private static double porcentajeFijo;
    public static ArrayList<Integer> posVideo = new ArrayList<>();
    private AdaptadorListaArticulos adaptadorListaArticulos;
    ArrayAdapter<String> adapter;
    int argumento2;
    ArticuloFormato artFor;
    private ArticuloFormato articuloFormatoSeleccionado;
    private ArticuloTPV articuloTPVseleccionado;
    private ViewPager articulos;
    private ArrayList<ArticuloTPV> articulosCombi;
    private ArrayList<ArticuloTPV> articulosTPV;
    private boolean atras;
    int auxiliar;
    ArrayList<Stock> auxiliarStock;
    Bitmap bp;
    private ImageButton btnEnviarTicket;
    private ImageButton btnMenuListaArticulosZoom1;
    private ImageButton btnMenuOpciones1;
    private ImageButton btnMenuOpciones2;
    private ImageButton btnMenuOpciones3;
    private ImageButton btnMenuOpciones4;
    private ImageButton btnOpcionesMesa;
    ListView cabecera;
    private String cobrarMesaTask_descripcion;
    private ImageButton comentarios;
    boolean conNotificacio;
    int densidad;
    Dialog dialogCombinados;
    Dialog dialogCombinadosExtra;
    public AlertDialog dialogComentariosCocina;
    public AlertDialog dialogFormatos;
    public AlertDialog dialogFormatosCombinadoExtra;
    public AlertDialog dialogGruposCocina;
    boolean directo;
    Drawable drawable_2;
    private Empleado empleado;
    Boolean etiqueta;
    private FamiliaTPV familiaAuxiliar;
    private FamiliaTPV familiaTPVseleccionada;
    private ViewPager familias;
    private GridAdapterArticulo grAdapterArticulo;
    private GridAdapterFamilia grAdapterFamilia;
    private GridViewArticulo grViewArticulos;
    private GridViewFamilia grViewFamilia;
    private ImageButton grupoCocina;
    private boolean hayComp;
    private boolean hayUbi;
    Thread hilo;
    private int i;
    int idArticulo;
    int idArticuloResaltado;
    int idFamilia1;
    int idFormato;
    private ImageView imageView;
    String imprimirArtPorTicket;
    private int indexListaArticulos;
    private ImageButton ingredientesExtra;
    private ArrayList<Uri> listImages;
    private ListView listViewMenuListaArticulos;
    ListView listaArticulos;
    private String mensaje;
    private ScrollView menuScrollViewElementosMenu;
    private Mesa mesa;
    private Mesa mesaDestino;
    private ArrayList<Mesa> mesasOcupadas;
    CharSequence mnjFormateado;
    private boolean modoNotas;
    int numSumaAE;
    private int opcXML;
    private int opcion;
    private ImageButton operaciones;
    private ImageButton pasarMesa;
    float precio;
    private SharedPreferences prefs;
    private ProgressDialog prog;
    private ProgressDialog progDialog_DesbloquearMesaTask;
    private ProgressDialog progDialog_OpcionesMesaTask;
    private ProgressDialog progDialog_PedirMesaTask;
    private ProgressDialog progDialog_TraspasarLineaTask;
    private ProgressDialog progDialog_readMesasEstadoTask;
    private ProgressDialog progDialog_refreshScreenTask;
    private String respuesta;
    String ruta;
    String rutaArticulo;
    String rutaArticuloCombinado;
    String rutaFamilia;
    private Salon salon;
    boolean sePuede;
    public List selectedPositions;
    ArrayList<FamiliaTPV> superFamiliasTPV;
    private TableLayout tableLayout_AuxMesas;
    int tarifaSalonActual;
    private TB_Ticket ticket;
    String ticketOrden27;
    private int topListaArticulos;
    private float traspasarLineaTask_udsSeleccionadas;
    private float traspasarLineaTask_udsTotales;
    private ImageButton traspasoLinea;
    private TextView txtClientes;
    private TextView txtComent;
    private TextView txtGrupo;
    private TextView txtIng;
    private TextView txtMenuCodSalon;
    private TextView txtMenuGrupoCocina;
    private TextView txtMenuImporte;
    TextView txtMenuListViewArticulo;
    TextView txtMenuListViewGrupoCocina;
    TextView txtMenuListViewPrecio;
    TextView txtMenuListViewPrecioAcumulado;
    TextView txtMenuListViewUnidades;
    private TextView txtMenuNumMesa;
    private TextView txtOperaciones;
    private TextView txtPasar;
    private TextView txtTraspaso;
    float unidades;
    private VideoView videoView;
    private View vieListaArticulos;
    boolean ambos = false;
    int ancho = 60;
    int anchoCombi = 60;
    boolean aparcando = false;
    private int aparcarMesaTask_procedencia = 0;
    private boolean aparcarPulsado = false;
    final ArticuloFormato artFor1 = null;
    ArticuloFormato artForCombi = null;
    boolean articuloResaltado = false;
    private ArrayList<TB_Ticket_Lin_Comentario> articulosComentariosHilo = null;
    private ArrayList<TB_Ticket_Lin_Art_Extra> articulosExtraHilo = null;
    private ArrayList<ArticuloTPV> articulosTPVhilo = null;
    int aux = 0;
    String auxGC = "";
    int columnasCombi = 6;
    boolean conexionOK = false;
    int contador = 0;
    int contadorArticulos = 0;
    private int contadorDeIntentos = 1;
    /**
     * The activity itself serves as Context for dialogs, inflaters and intents.
     */
    private final Context ctx = this;
    private int desbloquearMesaTask_procedencia = 0;
    String descripcion1 = "";
    String descripcionCorta = "";
    private boolean enviado = false;
    /**
     * Field initializers run when the activity object is created, before onCreate. The families
     * and salons are read from XML at that point.
     */
    public ArrayList<FamiliaTPV> familiasTPV = XMLfamiliasTPV.readFamiliasTpvXML();
    private ArrayList<ArticuloFormato> formatosTPVhilo = null;
    GradientDrawable gd = new GradientDrawable();
    GradientDrawable gd1 = new GradientDrawable();
    int grCocina = 0;
    ArrayList<Integer> grCocinaReenvio = new ArrayList<>();
    boolean pintarReenvioTodos = false;
    int h = 1;
    private Handler handler = new Handler();
    int idArticulo1 = -1;
    int idFamilia = 1;
    int idFormato1 = -1;
    private int imprimirLineaTask_position = 0;
    private int imprimirLineaTask_procedencia = 0;
    private float imprimirLineaTask_unidades = 0.0F;
    int largo = 60;
    int largoCombi = 60;
    /**
     * The retry limit and the counter below both start at 1.
     */
    private final int limiteDeIntentos = 1;
    int lineaResaltada = 0;
    String[] listItems = new String[]{"exploring", "android", "list", "activities"};
    boolean mensMostrado = false;
    boolean menuAparcado = false;
    boolean menuPulsado = false;
    private boolean noConexion = false;
    boolean nulo = false;
    int numArticulos = 0;
    private boolean ojitoPulsado = false;
    private int opcionesMesaTask_procedencia = 0;
    private boolean opcionesMesaTask_ticketVacio = false;
    int pos = 0;
    int posicionSalonActual = 0;
    int position = 0;
    boolean primeraInvocacion = true;
    private ArrayList<Salon> salones = XMLsalones.readSalonesXML();
    private int segEspera = 60;
    private int segEspera2 = 20;
    private boolean terminado = false;
    int undOriginales = 0;
    int vecesAparcado = 0;
    boolean vieneDeCombinados = false;
    boolean vieneDeGrupoCombinado = false;
    boolean vieneDeMenu = false;
    boolean vieneDeOjito = false;
    int w = 1;
    boolean wifiOK = true;
    public boolean traspaso = false;
    int posCli = 0;
    int posRelac = 0;
    boolean clienteSeleccionado = false;
    boolean vieneDeCobro = false;
    boolean opc = false;
    boolean filtroTalla = false;
    boolean filtroColores = false;
    boolean filtroComplemento = false;
    boolean filtroAlmacen = false;
    String primero = "";

    /**
     * The activity is its own MultiSpinner listener.
     */
    private MultiSpinner.MultiSpinnerListener listener = this;

    boolean dismiss = true;
    boolean cobroParcial = false;
    double porcentaje_pago = 0.0;
    double cantPago = 0.0;
    String respuestaCerrar = "";
    boolean cancelado = false;
    boolean qr = false;

    /**
     * Crea un AlertDialog para reintentar el aparcar la mesa si no se dispone de WIFI
     */
    private void MuestraAlertDialogAparcar() {
        // Set before the dialog is built. Retry passes true to esperarAparcar, while the first
        // wait from aparcaWifi passes false.
        mensMostrado = true;
        View layout;
        if (prefs.getBoolean("modo_color", true)) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.picker_generico_2_botones_claro, (ViewGroup) findViewById(R.id.picker_generico_2_botones));
        } else {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.picker_generico_2_botones, (ViewGroup) findViewById(R.id.picker_generico_2_botones));
        }

        AlertDialog.Builder builderConfERR = new AlertDialog.Builder(ctx);
        builderConfERR.setView(layout);
        final AlertDialog alertDialogConfERR = builderConfERR.create();
        alertDialogConfERR.getWindow().setGravity(Gravity.CENTER);
        alertDialogConfERR.show();

        TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
        TextView lblContenido = (TextView) layout.findViewById(R.id.lblContenido);
        Button btnPickerAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
        Button btnPickerCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

        lblPicker.setText(R.string.error_WIFI_aparcar);
        lblContenido.setText(R.string.error_WIFI_aparcar_picker);
        btnPickerAceptar.setText(R.string.reintentar);
        btnPickerCancelar.setText(R.string.finTalneVo);

        // The dialog can't be dismissed by touch or back, so the user must choose retry or the
        // finish dialog.
        alertDialogConfERR.setCanceledOnTouchOutside(false);
        alertDialogConfERR.setCancelable(false);

        btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogConfERR.dismiss();
                esperarAparcar(mensMostrado, prog);
            }
        });

        btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogConfERR.dismiss();
                MuestraAlertDialogFinalizar();
            }
        });
    }

    /**
     * Crea un AlertDialog para avisar de que se terminará TalneVo si no se dispone de WIFI
     */
    private void MuestraAlertDialogFinalizar() {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout;
        if (prefs.getBoolean("modo_color", true)) {
            layout = inflater.inflate(R.layout.picker_generico_2_botones_claro, (ViewGroup) findViewById(R.id.picker_generico_2_botones));
        } else {
            layout = inflater.inflate(R.layout.picker_generico_2_botones, (ViewGroup) findViewById(R.id.picker_generico_2_botones));
        }

        AlertDialog.Builder builderFinalizar = new AlertDialog.Builder(ctx);
        builderFinalizar.setView(layout);
        final AlertDialog alertDialogFinalizar = builderFinalizar.create();
        alertDialogFinalizar.getWindow().setGravity(Gravity.CENTER);
        alertDialogFinalizar.show();

        TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
        TextView lblContenido = (TextView) layout.findViewById(R.id.lblContenido);
        Button btnPickerAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
        Button btnPickerCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

        lblPicker.setText(R.string.error_WIFI_aparcar);
        lblContenido.setText(R.string.error_WIFI_aparcar_picker_finalizar);
        btnPickerCancelar.setText(R.string.cancelar);
        btnPickerAceptar.setText(R.string.finTalneVo);

        alertDialogFinalizar.setCanceledOnTouchOutside(false);
        alertDialogFinalizar.setCancelable(false);

        btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogFinalizar.dismiss();
                // Cancel reopens the retry dialog, and the two dialogs call each other until the
                // user retries or quits.
                MuestraAlertDialogAparcar();
            }
        });

        btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The connection is closed before finish(). Unlike the exits below, this path
                // opens no HomeActivity.
                UtilsConsultasGlop.disconnect();
                finish();
            }
        });
    }

    /**
     * Avisa con vibración y sonido, cierra la conexión y muestra un aviso;
     * al cerrarlo vuelve a HomeActivity
     */
    private void SalirSinEnviar(int tipo) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(this.VIBRATOR_SERVICE);
        // Vibrates for 3000 ms, and the alert sound plays alongside it.
        vibrator.vibrate(3000);
        MediaPlayer mp = MediaPlayer.create(ctx, R.raw.alerta); // Invoco al bip
        mp.start();

        UtilsConsultasGlop.disconnect();// cerramos la conexión
        // Only type 1 sets a new message. Any other type shows whatever mnjFormateado last held.
        if (tipo == 1) {
            mensaje = String.format(ctx.getResources().getString(R.string.error_conexion2b));
            mnjFormateado = Html.fromHtml(mensaje);
        }
        AlertDialog dialog = UtilsGlop.createAlertDialog(ctx, mnjFormateado);
        dialog.setCancelable(false);
        // Going back to HomeActivity happens only when this dialog is dismissed. If show() fails
        // in the catch below, the error is only logged and the activity stays open.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss: Antes de ir a home activity");
                Intent intent = new Intent(ctx, HomeActivity.class);
                intent.putExtra("empleado", empleado);
                intent.putExtra("mesasOcupadas", mesasOcupadas);
                // mesa must be set, because its salon id is read here.
                intent.putExtra("idSalonActual", mesa.getIdSalon());
                intent.putExtra("salones", salones);
                startActivity(intent);
                overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
                finish();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "SalirSinEnviar: Error: " + e.getMessage());
        }
    }

    /**
     * Vuelve a HomeActivity sin avisar
     */
    private void SalirSinEnviarNiPitar() {
        // Same extras and transition as the dismiss path of SalirSinEnviar, but with no sound,
        // vibration or disconnect.
        Intent intent = new Intent(ctx, HomeActivity.class);
        intent.putExtra("empleado", empleado);
        intent.putExtra("mesasOcupadas", mesasOcupadas);
        intent.putExtra("idSalonActual", mesa.getIdSalon());
        intent.putExtra("salones", salones);
        startActivity(intent);
        overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
        finish();
    }

    private void aparcaWifi() {
        // The kitchen group preference is cleared before parking, so the next ticket doesn't
        // inherit it.
        prefs.edit().putString("grupococina", "").apply();
        String progress_bar_type = getResources().getString(R.string.progress_bar_aparcando_mesa);
        String progress_bar_mesg = getResources().getString(R.string.progress_bar_cerrando_cuenta);

        // The dialog is stored in prog because esperarAparcar receives it and the retry dialog
        // passes it on again.
        prog = new ProgressDialog(ctx);
        prog.setTitle(progress_bar_type);
        prog.setMessage(progress_bar_mesg);
        prog.setIndeterminate(false);
        prog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        prog.getWindow().setGravity(Gravity.CENTER);
        prog.show();
        prog.setCanceledOnTouchOutside(false);
        prog.setCancelable(false);
        // Set before the WIFI check, so both the direct and the waiting path run with the parking
        // flag on.
        aparcando = true;

        // sin WIFI suficiente se espera, salvo en la versión demo
        if (UtilsNetwork.nivelDelWifiActual() > nivelWIFI || UtilsApp.isVersionDemo()) {
            Log.e(TAG, "btnEnviarTicket.setOnClickListener TIENE WIFI");
            aparcar();
        } else {
            mensMostrado = false;
            esperarAparcar(mensMostrado, prog);
            Log.e(TAG, "btnEnviarTicket. ENVIA APARCA OTRA VEZ elseeee no TIENE WIFI");
        }
    }

    private void articulosExtra() {
        if (articuloResaltado) {
            // lineaResaltada must be a valid index into the ticket lines. A line with an id above
            // 0 already exists in BD and gets only a notice, no extras.
            if (ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() > 0) { // si ya es una línea existente en BD
                UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_art_extra);
            } else {// si es una línea que no está en BD
                // opcXML is set before the task starts so pideXML reads the value 10.
                opcXML = 10;
                Log.d(TAG, "articulosExtra: Cambia opcXML = 10 | Enviando pideXML");
                // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
                // instead of waiting on the serial executor.
                new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // If no line is highlighted, a toast is shown and nothing is requested.
            Toast toast = Toast.makeText(ctx, R.string.aviso_articulo_no_marcado_inferior, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Suma el importe de todas las líneas del ticket, redondeado a dos decimales
     */
    public static float calculaPrecioTotal(TB_Ticket ticket) {
        Log.d(TAG, "calculaPrecioTotal: Iicio del método");
        float precioConExtraMenu = 0;
        for (TB_Ticket_Lin ticket_lin : ticket.getTickets_lin()) {
            precioConExtraMenu += calculaPrecioTotalTB_Ticket_Lin(ticket_lin);
        }
        // The lines are already rounded, but adding floats can drift again (0.1f + 0.2f), so the
        // sum is rounded once more. An empty ticket gives 0.
        precioConExtraMenu = (float) (Math.rint(precioConExtraMenu * 100) / 100);
        return precioConExtraMenu;
    }

    /**
     * Metodo que calcula el precio de una linea
     * @param ticket_lin la linea t_ticket_lin
     * @return unidades por importe unitario si el precio es variable (-2000), si no el importe
     * base, redondeado a dos decimales
     */
    public static float calculaPrecioTotalTB_Ticket_Lin(TB_Ticket_Lin ticket_lin) {
        float precioConExtra = 0;
        if (ticket_lin.getDetalles().size() > 0) {
            for (TB_Ticket_Lin_Detalle detalle : ticket_lin.getDetalles()) {
                Log.d("MENU_ACTIVITY", "calculaPrecioTotalTB_Ticket_Lin detalle: "
                        + detalle.getImporte() + " " + detalle.getDescripcion() + " " + detalle.getUnidades());
                // los detalles solo se registran; su importe no se suma a la línea
                if (ticket_lin.getImporteBase() == -2000.0F) {
                    ticket_lin.getUnidades();
                    ticket_lin.getImporteUd();
                } else {
                    ticket_lin.getImporteBase();
                }
            }
        }
        Log.d("MENU_ACTIVITY", "calculaPrecioTotalTB_Ticket_Lin artículo: "
                + ticket_lin.getImporteUd() + " " + ticket_lin.getDescripcion() + " " + ticket_lin.getUnidades());
        // -2000 marks a variable-price line. Its amount is units times unit price, for example 3 ×
        // 1.25 = 3.75. Any other line uses its base amount as it is.
        if (ticket_lin.getImporteBase() == -2000.0F) { // precio variable
            precioConExtra += (ticket_lin.getUnidades() * ticket_lin.getImporteUd());
        } else {
            precioConExtra += ticket_lin.getImporteBase();
        }
        // Math.rint(x * 100) / 100 rounds to two decimals, for example 12.3456 → 1234.56 → 1235 →
        // 12.35. rint rounds an exact .5 to the even neighbour, not always up.
        precioConExtra = (float) (Math.rint(precioConExtra * 100) / 100);
        return precioConExtra;
    }

    /**
     * Rehace la descripción de la última línea del ticket: la primera parte de la descripción
     * de su primer detalle seguida de las descripciones de los demás detalles
     */
    private void cambiaNombreCombinadoExtra() {
        // The ticket must have at least one line and its last line at least one detail. Otherwise
        // the get calls throw IndexOutOfBoundsException.
        TB_Ticket_Lin ticket_lin = ticket.getTickets_lin().get(ticket.getTickets_lin().size() - 1);
        // Pattern.quote makes "+" a literal; unquoted it is a regex quantifier and split would
        // throw. Only the text before the first "+" is kept. A description with no "+" is kept
        // whole.
        String[] descripciones = ticket_lin.getDetalles().get(0).getDescripcion().split(Pattern.quote("+"));
        // The first detail is blanked before the loop so its own description is skipped and not
        // appended a second time.
        ticket_lin.getDetalles().get(0).setDescripcion("");
        String textoAlEmpezar = descripciones[0];
        Log.d(TAG, "cambiaNombreCombinadoExtra: Texto al empezar: " + textoAlEmpezar);
        for (TB_Ticket_Lin_Detalle detalle : ticket_lin.getDetalles()) {
            // Details with an empty description are skipped, so no empty " + " pieces appear.
            // Example: "Gin+Tonic" and "Lemon" give "Gin + Lemon".
            if (!detalle.getDescripcion().equals("")) {
                Log.d(TAG, "cambiaNombreCombinadoExtra: Descripcion del detalle:" + detalle.getDescripcion());
                textoAlEmpezar = textoAlEmpezar.concat(" + ").concat(detalle.getDescripcion());
                Log.d(TAG, "cambiaNombreCombinadoExtra: Resultado al concatenar: " + textoAlEmpezar);
            }
        }
        // The same text goes to the first detail and to the line, so both show the rebuilt name.
        ticket_lin.getDetalles().get(0).setDescripcion(textoAlEmpezar);
        ticket_lin.setDescripcion(textoAlEmpezar);
    }
}

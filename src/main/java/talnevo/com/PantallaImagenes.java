/*
 * Declares an Activity whose body consists only of fields: lists of ArticuloTPV, ArticuloFormato,
 * FamiliaTPV and Mesa, single selected entities, view and dialog handles, flags and counters. The
 * class overrides no Activity method, so it runs with Activity's own behaviour and its fields hold
 * only their initial values. Instance fields start at Java defaults unless given an initializer
 * here. The static porcentaje and porcentajeFijo are shared by every instance.
 */
package talnevo.com;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;

import java.util.ArrayList;

public class PantallaImagenes extends Activity {
    /**
     * Final and assigned null, so it stays null for the life of each instance.
     */
    final ArticuloFormato artFor1 = null;
    /**
     * Each instance creates its own two drawables when it is constructed.
     */
    GradientDrawable gd = new GradientDrawable();
    GradientDrawable gd1 = new GradientDrawable();
    private static final int nivelWIFI = 1;
    private static final String TAG = "PANTALLA_IMAGENES";
    /**
     * Static, so both values are shared by all instances and outlive any single one while the
     * process runs.
     */
    private static double porcentaje;
    private static double porcentajeFijo;
    int h = 1;
    boolean nulo = false;
    int posicionSalonActual = 0;
    int tarifaSalonActual = 0;
    int vecesAparcado = 0;
    boolean vieneDeCombinados = false;

    Drawable drawable;
    /**
     * Created during construction, so it is bound to the looper of the thread that constructs the
     * activity.
     */
    private Handler handler = new Handler();
    int auxiliar;

    private PagerAdapter pageAdapterFamilias, pageAdapterArticulos;

    private ViewPager familias, articulos;

    ArrayList<FamiliaTPV> superFamiliasTPV;
    private ArrayList<ArticuloTPV> articulosTPV;
    private ArrayList<ArticuloFormato> formatosTPV;
    /**
     * These four lists are explicitly null, not empty, until something assigns them.
     */
    private ArrayList<ArticuloTPV> articulosTPVhilo = null;
    private ArrayList<ArticuloFormato> formatosTPVhilo = null;
    private ArrayList<TB_Ticket_Lin_Comentario> articulosComentariosHilo = null;
    private ArrayList<TB_Ticket_Lin_Art_Extra> articulosExtraHilo = null;

    private ArrayList<Mesa> mesasOcupadas;

    private FamiliaTPV familiaTPVseleccionada;
    private FamiliaTPV familiaAuxiliar;
    private ArticuloTPV articuloTPVseleccionado;
    private ArticuloFormato articuloFormatoSeleccionado;

    private Empleado empleado;

    private TB_Ticket ticket;

    private ArrayList<ArticuloTPV> articulosCombi;

    private Salon salon;
    private Mesa mesa;
    private Mesa mesaDestino;

    private ImageButton operaciones;
    private ImageButton pasarMesa;
    private ImageButton grupoCocina;
    private ImageButton traspasoLinea;
    private TextView txtOperaciones;
    private TextView txtPasar;
    private TextView txtGrupo;
    private TextView txtTraspaso;
    private TextView txtComent;
    private TextView txtIng;

    private String respuesta;

    private String mensaje;

    private ListView listViewMenuListaArticulos;
    private ScrollView menuScrollViewElementosMenu;

    private ProgressDialog prog;
    /**
     * A fixed four-element array created anew for every instance.
     */
    String[] listItems = {"exploring", "android", "list", "activities"};
    Bitmap bp;
    String descripcionCorta = "";

    Dialog dialogCombinados;
    private ImageButton btnMenuListaArticulosZoom1;
    private ImageButton btnMenuOpciones1;
    private ImageButton btnMenuOpciones2;
    private ImageButton btnMenuOpciones3;
    private ImageButton btnMenuOpciones4;
    private ImageButton ingredientesExtra;
    private ImageButton comentarios;
    TextView txtMenuListViewArticulo;
    TextView txtMenuListViewUnidades;
    TextView txtMenuListViewPrecio;
    TextView txtMenuListViewPrecioAcumulado;
    private TextView txtMenuNumMesa;
    private TextView txtMenuCodSalon;
    private TextView txtMenuGrupoCocina;
    private TextView txtMenuImporte;

    private ImageButton btnOpcionesMesa;
    private ImageButton btnEnviarTicket;

    boolean aparcando = false;

    String imprimirArtPorTicket;

    private boolean opcionesMesaTask_ticketVacio = false;

    private TableLayout tableLayout_AuxMesas;
    private String cobrarMesaTask_descripcion;

    /**
     * idArticulo1 and idFormato1 start at -1, unlike the other int fields, which start at 0 or at
     * the value given.
     */
    int idArticulo1 = -1;
    int idFamilia1;
    float precio;
    int idFormato1 = -1;
    int undOriginales = 0;
    int numArticulos = 0;
    private int opcion;
    private int opcXML;
    int w = 1;


    private boolean enviado = false;
    String descripcion1 = "";
    float unidades;
    int contador = 0;

    private int segEspera = 60;
    private int segEspera2 = 20;
    /**
     * Both start at 1; limiteDeIntentos is final, so it stays 1.
     */
    private int contadorDeIntentos = 1;
    private final Integer limiteDeIntentos = 1;

    Boolean etiqueta;
    boolean primeraInvocacion = true;
    private boolean terminado = false;
    boolean articuloResaltado = false;
    String auxGC = "";
    int grCocina = 0;
    String ruta, rutaArticulo, rutaFamilia, rutaArticuloCombinado;
    boolean conNotificacio, directo;
    int numSumaAE;
    /**
     * Only idFamilia has an initializer; idArticulo and idFormato default to 0.
     */
    int idArticulo, idFamilia = 1, idFormato;
    int idArticuloResaltado;
    CharSequence mnjFormateado;
    int lineaResaltada = 0;
    int position = 0, pos = 0;
    int contadorArticulos = 0;
    int aux = 0;
    private float imprimirLineaTask_unidades = 0;
    private int imprimirLineaTask_position = 0;
    private float traspasarLineaTask_udsSeleccionadas;
    private float traspasarLineaTask_udsTotales;
    /**
     * Each procedencia field is initialized from the one declared before it, in declaration order,
     * so all four start at 0. They are separate references, so reassigning one later leaves the
     * others unchanged.
     */
    private Integer aparcarMesaTask_procedencia = 0;
    private Integer desbloquearMesaTask_procedencia = aparcarMesaTask_procedencia;
    private Integer imprimirLineaTask_procedencia = desbloquearMesaTask_procedencia;
    private Integer opcionesMesaTask_procedencia = imprimirLineaTask_procedencia;
    Boolean conexionOK = false;

    /**
     * Final reference to this activity as a Context, set during construction.
     */
    private final Context ctx = this;

    private ProgressDialog progDialog_refreshScreenTask;
    private ProgressDialog progDialog_readMesasEstadoTask;
    private ProgressDialog progDialog_OpcionesMesaTask;
    private ProgressDialog progDialog_PedirMesaTask;
    private ProgressDialog progDialog_DesbloquearMesaTask;
    private ProgressDialog progDialog_TraspasarLineaTask;

    Boolean mensMostrado = false;

    private boolean noConexion = false;

    boolean wifiOK = true;

    private SharedPreferences prefs;

    private int indexListaArticulos;

    private View vieListaArticulos;
    private int topListaArticulos;

    ListView listaArticulos;
    int ancho = 60, largo = 60;
    /**
     * Only ambos has an initializer; sePuede is false by default anyway.
     */
    boolean sePuede, ambos = false;
    ArticuloFormato artForCombi = null;

    ListView cabecera;

    ArrayAdapter<String> adapter;
    int argumento2;
    private int i;

}

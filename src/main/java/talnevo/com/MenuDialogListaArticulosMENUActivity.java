/*
 * Shows the dishes of one menu line of a ticket in a list and lets the user select them, change
 * their kitchen state, delete them or mark them for kitchen printing. When done, the user either
 * goes back to the menu selection screen or parks the line into the ticket. onCreate reads the
 * intent extras into fields with getDatosIntent, then initialize binds the views and builds a
 * fresh adapter over the line's dish list, and listeners wires the back button. The adapter's
 * getView attaches the handlers of the shared toolbar buttons, and each change refreshes the
 * screen by calling initialize again, which rebuilds the adapter. Parking, by button or by
 * auto-park in onPause, inserts the line at the head of the ticket and opens MenuActivityImagenes;
 * going back reopens SeleccionarMenuActivity with the same extras.
 */
package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLnotas;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import telnedex.gd2017.R;

public class MenuDialogListaArticulosMENUActivity extends Activity{

    private ListView listViewMenuListaArticulos;

    /**
     * Rebuilt by every call to initialize, so any count or handler captured inside it reflects the
     * dish list as it was at the last refresh.
     */
    private AdaptadorListaArticulos adaptadorListaArticulos;

    /**
     * Only read from the intent and forwarded to the next screen in volver and aparcar.
     */
    private ArrayList<Mesa> mesasOcupadas;

    private TextView txtMenuDialogCodSalon;
    private TextView txtMenuDialogCodMesa;
    private TextView txtMenuDialogImporte;

    private Empleado empleado;
    /**
     * The menu line being edited. Its dish list is the adapter's backing data, so changes made
     * through it show on the next refresh and travel back in the intents.
     */
    private TB_Ticket_Lin ticket_lin;

    private ImageButton btnPickerAparcar;
    private ImageButton btnPickerVolver;

    /**
     * The whole ticket. aparcar inserts ticket_lin into it, and the header shows its total, its
     * salon and, in notes mode, its id.
     */
    private TB_Ticket ticket;

    private Mesa mesa;

    /**
     * True when ticket_lin is not yet part of ticket. When false, aparcar removes the entry at
     * positionOriginal before inserting the edited line.
     */
    private  boolean esNueva;

    private final String TAG = "OJITO_DEL_MENU";

    /**
     * Set once the user parks or goes back, so the onPause that follows finish does not auto-park
     * again on the way out.
     */
    private boolean aparcarPulsado = false;
    private boolean atras = false;
    private final Context ctx = this;
    /**
     * Sent as the directo extra to MenuActivityImagenes; both parking paths set it to true before
     * calling aparcar.
     */
    private boolean directo = false;

    /**
     * Menu article id received from SeleccionarMenuActivity and handed back to it in volver; it
     * stays 0 when the extra is missing.
     */
    private int idArticuloMenu = 0;

    /**
     * Bulk delete button: initialize and each getView hide it, and its handler removes the first
     * checked dish after a confirmation dialog.
     */
    ImageButton btnEliminar;
    private FloatingActionButton btnVolver;
    private FloatingActionButton btnEnviar;
    private FloatingActionButton btnEliminar2;

    /**
     * When switched on, checks only the dishes whose impresoCocina is "0".
     */
    private Switch checkBoxNuevos;
    /**
     * When on at parking time, checked dishes get impresionCocina "2" instead of "1".
     */
    private Switch checkBoxMarcaImpreso;

    /**
     * Index of the highlighted row. It starts at the first row and becomes -1 when the highlighted
     * dish is removed. It is the target of the single-row delete and of preguntaDescripción.
     */
    int lineaResaltada = 0;

    /**
     * Chooses what reconectar does once the socket is open: 0 asks to delete the checked dishes
     * and 1 deletes the highlighted one. After reconectar runs, any value other than 1 is reset to
     * -1.
     */
    int opcion;
    /**
     * Position of the last row built by getView; aparcarInicial acts on that row.
     */
    int posGlobal;
    int idArticuloSeleccionado;
    /**
     * Number of menus chosen on the previous screen, only carried back to it by volver; starts at
     * 1 if the extra is missing.
     */
    private float numeroDeMenus = 1;

    private SharedPreferences prefs;

    LinearLayout lyBotonesEstado;
    LinearLayout lySeleccionarTodos;

    /**
     * Value of the estados preference; "Desactivar" hides the state button bar.
     */
    private String auto;
    /**
     * When true, the state buttons leave the dishes checked after changing their state.
     */
    private boolean dejarMarcado;

    /**
     * Salon tariff from the intent, only passed back in volver.
     */
    private int tarifaSalonActual;

    // Si es una nota será diferente:
    // del XML se saca el alias
    // y la mesa será el idTicket

    private boolean modoNotas;

    //Inicializa las variables con los datos del intent
    private void getDatosIntent() {
        // Each extra is read in its own try block, so one missing or wrongly typed value only logs
        // and leaves its field at its default while the rest still load. A missing Serializable
        // comes back as null, and the toString call in the log line then throws into the catch.
        try {
            ticket = (TB_Ticket) getIntent().getExtras().getSerializable("ticket");
            Log.d(TAG, "getDatosIntent: Datos cargados del ticket: " + ticket.toString());
        } catch (Exception e) {
            Log.d(TAG, "getDatosIntent: Error recibiendo datos de ticket ... " + e.getMessage());
        }

        try {
            empleado = (Empleado) getIntent().getExtras().getSerializable("empleado");
            Log.d(TAG, "getDatosIntent: Datos cargados de empleado: " + empleado.toString());
        } catch (Exception e) {
            Log.d(TAG, "getDatosIntent: Error recibiendo datos de empleado ... " + e.getMessage());
        }

        try {
            mesa = (Mesa) getIntent().getExtras().getSerializable("mesa");
            Log.d(TAG, "getDatosIntent: Datos cargados de mesa: " + mesa.toString());
        } catch (Exception e) {
            Log.d(TAG, "getDatosIntent: Error recibiendo datos de la mesa ... " + e.getMessage());
        }

        try {
            // Index of the original line inside ticket; stays 0 if the extra is absent.
            positionOriginal = getIntent().getExtras().getInt("position");
            Log.d(TAG, "getDatosIntent: Datos cargados de la posición: " + positionOriginal);
        } catch (Exception e) {
            Log.d(TAG, "getDatosIntent: Error recibiendo datos de la posición ... " + e.getMessage());
        }

        try {
            // Everything from the adapter onward reads ticket_lin's dish list, so the screen needs
            // this extra to be present.
            ticket_lin = (TB_Ticket_Lin) getIntent().getExtras().getSerializable("ticket_lin");
            Log.d(TAG, "getDatosIntent: Datos cargados de la linea del ticket: " + ticket_lin.toString());
        } catch (Exception e) {
            Log.d(TAG, "getDatosIntent: Error recibiendo datos de la linea del ticket ... " + e.getMessage());
        }

        try {
            // getBooleanExtra supplies true when the extra is missing, so a line is treated as new
            // by default.
            esNueva = getIntent().getBooleanExtra("esNueva", true);
            Log.d(TAG, "getDatosIntent: Datos cargados de si la mesa es nueva: " + esNueva);
        } catch (Exception e) {
            Log.d(TAG, "getDatosIntent: Error recibiendo datos de si es nueva ... " + e.getMessage());
        }

        try {
            idArticuloMenu = getIntent().getExtras().getInt("idArticuloMenu");
            Log.d(TAG, "getDatosIntent: Datos cargados del id del artículo menú: " + idArticuloMenu);
        } catch (Exception e) {
            Log.d(TAG, "getDatosIntent: Error recibiendo el id del artículo menú ... " + idArticuloMenu);
        }

        // "numeroDeMenus" llega como float desde SeleccionarMenuActivity.
        try {
            // Reading the value through Number accepts an integer box as well, e.g. an Integer 2
            // becomes 2.0f.
            numeroDeMenus = ((Number) getIntent().getExtras().get("numeroDeMenus")).floatValue();
            Log.d(TAG, "getDatosIntent: Datos cargados del número de menús seleccionados: " + numeroDeMenus);
        } catch (Exception e) {
            Log.d(TAG, "getDatosIntent: Error recibiendo el número de menús seleccionados ... " + e.getMessage());
        }

        try {
            // Unchecked cast; the list is only forwarded to later screens.
            mesasOcupadas = (ArrayList<Mesa>) getIntent().getExtras().getSerializable("mesasOcupadas");
            Log.d(TAG, "getDatosIntent: Datos cargados del listado de las mesas ocupadas: " + mesasOcupadas.toString());
        } catch (Exception e) {
            Log.d(TAG, "getDatosIntent: Error recibiendo el listado de las mesas ocupadas ... " + e.getMessage());
        }

        try {
            tarifaSalonActual = getIntent().getExtras().getInt("tarifaSalActual");
            Log.d(TAG, "getDatosIntent: Datos cargados de la tarifa actual del salón: " + tarifaSalonActual);
        } catch (Exception e) {
            Log.d(TAG, "getDatosIntent: Error recibiendo el la tarifa del salon ... " + e.getMessage());
        }

        try {
            // Failures are ignored and leave the field false.
            modoNotas = getIntent().getExtras().getBoolean("modoNotas");
        } catch (Exception e) { }

    }

    /**
     * Binds the views, fills the header, applies the preferences and creates a new adapter for the
     * list. It is called from onCreate and again by every refresh (actualizaListView and the
     * new-dishes switch). Because of that, everything here, including the preference reads, the
     * notes XML fetch and the light-theme restyling, runs again on each refresh.
     */
    private void initialize() {
        txtMenuDialogCodSalon = findViewById(R.id.txtMenuDialogCodSalon);
        // ticket must already be set by getDatosIntent, since its salon id is read here.
        txtMenuDialogCodSalon.setText(String.format(Locale.getDefault(), "%s %d", getResources().getString(R.string.generic_salon), ticket.getIdSalon()));

        txtMenuDialogCodMesa = findViewById(R.id.txtMenuDialogCodMesa);
        btnPickerVolver = findViewById(R.id.btnPickerVolver);
        btnPickerAparcar = findViewById(R.id.btnPickerAparcar);
        TextView textView = findViewById(R.id.textView);
        lyBotonesEstado = findViewById(R.id.LinearLayoutBotonesEstado);
        lySeleccionarTodos = findViewById(R.id.LinearLayoutBarraSeleccionarTodos);
        btnEliminar = findViewById(R.id.btnPickerEliminar);
        btnEliminar.setVisibility(View.GONE);

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        auto = prefs.getString("estados", "");
        // An empty or any other value keeps the state bar visible.
        if (auto.equals("Desactivar")) {
            lyBotonesEstado.setVisibility(View.GONE);
        }

        dejarMarcado = prefs.getBoolean("dejar_marcado", false);

        Switch checkBoxTodos = findViewById(R.id.checkBoxTodos);

        checkBoxNuevos = findViewById(R.id.checkBoxNuevos);
        checkBoxMarcaImpreso = findViewById(R.id.checkBoxMarcaImpreso);

        try {
            RelativeLayout footer = findViewById(R.id.linearMenuDialogFooter);
        } catch (Exception e) { }

        // Sé que está en modo notas el pedido
        if (!modoNotas) {
            // Outside notes mode the table number is shown, so mesa must have arrived in the
            // intent.
            txtMenuDialogCodMesa.setText(String.format(Locale.getDefault(), "%s %d", getResources().getString(R.string.generic_mesa), mesa.getNumeroMesa()));
        } else {
            // Shows only the last two digits of the ticket id, e.g. 1234 gives "34". Ids below 10
            // get a leading zero.
            String idTicketTexto = "0" + ticket.getIdTicket();
            String decenas = "" + idTicketTexto.charAt(idTicketTexto.length() - 2);
            String unidades = decenas + idTicketTexto.charAt(idTicketTexto.length() - 1);
            txtMenuDialogCodMesa.setText("Ticket: " + unidades);

            // Asks the server for the notes XML through the shared socket service. A null or empty
            // answer leaves whatever notes file is already on storage.
            String xmlNotas = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=40]");
            if (xmlNotas != null) {
                if (!xmlNotas.equals("")) {
                    // The old file is deleted before compruebaYcopia is given the new XML and its
                    // path.
                    File archivoNotas = new File(XMLnotas.SDnotasXML);
                    if (archivoNotas.exists()) archivoNotas.delete();
                    if (SplashActivity.compruebaYcopia(xmlNotas, XMLnotas.SDnotasXML))
                        Log.d(TAG, "doInBackground: Terminado de guardar xml clientes automático");
                }
            }

            // Scans every note for the one with this ticket's id. readNotas is called again on
            // each pass, and if several notes share the id, the last one's alias wins.
            String alias = "";
            for (int i = 0; i < XMLnotas.readNotas().size(); i++) {
                if(ticket.getIdTicket() == ((TB_Ticket) XMLnotas.readNotas().get(i)).getIdTicket()){
                    alias = ((TB_Ticket) XMLnotas.readNotas().get(i)).getAlias();
                }
            }
            // With no alias, the salon label is hidden instead of showing the salon number.
            if(alias.equalsIgnoreCase("")){
                txtMenuDialogCodSalon.setVisibility(View.GONE);
            }else{
                txtMenuDialogCodSalon.setText("Alias: "+alias);
            }

        }
        txtMenuDialogImporte = findViewById(R.id.txtMenuDialogImporte);
        // Shows the ticket total computed by MenuActivityImagenes.calculaPrecioTotal, followed by
        // the euro sign.
        txtMenuDialogImporte.setText(String.format("%s €", MenuActivityImagenes.calculaPrecioTotal(this.ticket)));

        listViewMenuListaArticulos = findViewById(R.id.listViewMenuDialogListaArticulos);
        // The adapter is created after the header views, because its getView uses fields bound
        // above such as lyBotonesEstado, lySeleccionarTodos and btnEliminar.
        adaptadorListaArticulos = new AdaptadorListaArticulos(this);
        listViewMenuListaArticulos.setAdapter(this.adaptadorListaArticulos);

        // Light color mode, the default when the preference is absent, restyles the labels,
        // switches, list and buttons with the light drawable and green text.
        if (prefs.getBoolean("modo_color", true)) {
            btnEnviar = findViewById(R.id.btnPickerAparcar);
            btnVolver = findViewById(R.id.btnPickerVolver);
            btnEliminar2 = findViewById(R.id.btnPickerEliminar);
            if (prefs.getBoolean("modo_color", true)) btnEliminar2.setVisibility(View.GONE);

            textView.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
            textView.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

            TextView textView2 = findViewById(R.id.textView2);
            TextView textView3 = findViewById(R.id.textView3);

            textView2.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
            textView2.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

            textView3.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
            textView3.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

            listViewMenuListaArticulos.setBackground(getDrawable(R.color.whiteFF));

            checkBoxTodos.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
            checkBoxNuevos.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
            checkBoxMarcaImpreso.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));

            txtMenuDialogCodSalon.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            txtMenuDialogCodMesa.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            txtMenuDialogImporte.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

            btnPickerVolver.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
            btnEliminar.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
            btnPickerAparcar.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_botones_claro));
        }

    }

    /**
     * Only the back button is wired here; the park, delete, select-all and state buttons get their
     * handlers from the adapter's getView.
     */
    private void listeners() {
        btnPickerVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.d(TAG, "onClick: Botón volver pulsado");
                volver();
            }
        });
    }

    /**
     * Marks atras so the pause caused by finish does not auto-park. It then reopens
     * SeleccionarMenuActivity with the current line, the ticket and the other extras this screen
     * was started with, so the edited line goes back without being added to the ticket.
     */
    private void volver() {
        atras = true;

        Intent intent = new Intent(ctx, SeleccionarMenuActivity.class);
        intent.putExtra("ticket_lin", MenuDialogListaArticulosMENUActivity.this.ticket_lin);
        intent.putExtra("mesa", mesa);
        intent.putExtra("empleado", empleado);
        intent.putExtra("modoNotas", modoNotas);
        intent.putExtra("ticket", MenuDialogListaArticulosMENUActivity.this.ticket);
        intent.putExtra("esNueva", MenuDialogListaArticulosMENUActivity.this.esNueva);
        intent.putExtra("idArticuloMenu", MenuDialogListaArticulosMENUActivity.this.idArticuloMenu);
        intent.putExtra("numeroDeMenus", MenuDialogListaArticulosMENUActivity.this.numeroDeMenus);
        intent.putExtra("mesasOcupadas", MenuDialogListaArticulosMENUActivity.this.mesasOcupadas);
        intent.putExtra("tarifaSalActual", MenuDialogListaArticulosMENUActivity.this.tarifaSalonActual);
        startActivity(intent);
        finish();
    }

    /**
     * Index in ticket of the line being edited, read from the position extra.
     */
    int positionOriginal;

    /**
     * Puts the edited line at index 0 of ticket, first removing the entry at positionOriginal when
     * the line was already there; e.g. editing the line at position 2 removes it and puts the new
     * version first. With no dishes, the ticket stays as it was and a red warning toast shows, but
     * the screen still moves on to MenuActivityImagenes with the ticket, table, employee and
     * directo flag.
     */
    private void aparcar() {
        SharedPreferences prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);

        if (ticket_lin.getArticulosMenu().size() > 0) {
            if (!MenuDialogListaArticulosMENUActivity.this.esNueva) {     // Si la línea no es nueva se quita la original
                MenuDialogListaArticulosMENUActivity.this.ticket.remove(positionOriginal);
            }
            MenuDialogListaArticulosMENUActivity.this.ticket.add(0, ticket_lin);
        } else {
            Toast toast = Toast.makeText(ctx, R.string.aviso_seleccionar_menu_vacio, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.getView().setBackgroundColor(Color.RED);
            toast.show();
        }

        Intent intent;
        if (prefs.getInt("selecModo", 0) != 0) {
            intent  = new Intent(ctx, MenuActivityImagenes.class);
        } else {
            intent  = new Intent(ctx, MenuActivityImagenes.class);
        }
        intent.putExtra("mesa", MenuDialogListaArticulosMENUActivity.this.mesa);
        intent.putExtra("modoNotas", modoNotas);
        intent.putExtra("ticket", MenuDialogListaArticulosMENUActivity.this.ticket);
        intent.putExtra("empleado", MenuDialogListaArticulosMENUActivity.this.empleado);
        intent.putExtra("mesasOcupadas", MenuDialogListaArticulosMENUActivity.this.mesasOcupadas);
        intent.putExtra("directo", MenuDialogListaArticulosMENUActivity.this.directo);
        // Both callers set aparcarPulsado before reaching here, so the onPause that finish
        // triggers does not park a second time.
        finish();
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is chosen before getDatosIntent and initialize run, since initialize finds
        // its views in it and uses the ticket and table read from the intent.
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: Inicio del método");

        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        if (prefs.getBoolean("modo_color", true)) {
            setContentView(R.layout.menu_dialog_lista_articulos_claro);
        } else {
            setContentView(R.layout.menu_dialog_lista_articulos);
        }

        getDatosIntent();
        initialize();
        listeners();
    }

    // Backbutton
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back behaves like the back button. Every key is reported as handled, so no key reaches
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            volver();
        }
        return true;
    }

    // Del Reclamado al servido
    class AdaptadorListaArticulos extends ArrayAdapter {

        /**
         * Kitchen state code of the row being drawn; the switch in getView handles -1, -5, 0, 1, 2
         * and 3.
         */
        int colorcito;
        /**
         * These three flags are only ever set to true in getView, so once any row sets one, it
         * holds for the rest of this adapter instance.
         */
        boolean activarEstados = false;
        boolean activarImpLineas = false;
        boolean normal = false;
        /**
         * Highlight drawable for the row being drawn, chosen together with colorLinea.
         */
        int back;
        /**
         * Dish count when the adapter was built; the state buttons loop up to this count.
         */
        int numeroLineas = ticket_lin.getArticulosMenu().size();
        int colorLinea;
        Activity context;

        AdaptadorListaArticulos(Activity context) {
            // The adapter is backed by the dish list itself, so removing a dish from ticket_lin
            // changes the adapter's data.
            super(context, R.layout.menu_list_view_lista_articulos_item_estados, ticket_lin.getArticulosMenu());
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
            String auto = prefs.getString("estados", "");
            // Records the last position drawn, which aparcarInicial uses.
            posGlobal = position;

            // A new row view is inflated on each call; convertView is not reused.
            View item = inflater.inflate(R.layout.menu_list_view_lista_articulos_item_estados, null);

            if (auto.equals("Activar"))
                activarEstados = true;

            final Switch checkBox = item.findViewById(R.id.checkBox);
            final Button btnMenuDelete = item.findViewById(R.id.btnMenuListViewDelete);

            // These are looked up on the activity, not in the row, so they are the shared state,
            // park and select-all controls; their listeners are replaced on each call.
            final Button btnReclamado = findViewById(R.id.btnReclamado);
            final Button btnRecibido = findViewById(R.id.btnRecibido);
            final Button btnEnPreparacion = findViewById(R.id.btnEnPreparación);
            final Button btnParaServir = findViewById(R.id.btnParaServir);
            final Button btnServido = findViewById(R.id.btnServido);
            btnPickerAparcar = findViewById(R.id.btnPickerAparcar);
            Switch checkBoxTodos = findViewById(R.id.checkBoxTodos);
            // Default look is the not-sent color and drawable, which the state or print status
            // below may override.
            colorLinea = R.color.COLOR_NO_ENVIADO;
            item.setBackgroundResource(R.color.COLOR_NO_ENVIADO);
            back = R.drawable.aa_menu_lista_articulos_art_seleccionado_no_enviado;
            btnEliminar.setVisibility(View.GONE);

            if (prefs.getBoolean("modo_color", true)) btnEliminar2.setVisibility(View.GONE);

            if (activarEstados) {
                // State codes other than those listed keep the not-sent defaults.
                colorcito = ticket_lin.getArticulosMenu().get(position).getEstado();
                switch (colorcito) {
                    case -1:          //Reclamado
                        colorLinea = R.color.COLOR_RECLAMADO;
                        item.setBackgroundResource(R.color.COLOR_RECLAMADO);
                        back = R.drawable.aa_menu_lista_articulos_art_seleccionado_reclamado;
                        break;
                    case -5:    //No enviado
                        colorLinea = R.color.COLOR_NO_ENVIADO;
                        item.setBackgroundResource(R.color.COLOR_NO_ENVIADO);
                        back = R.drawable.aa_menu_lista_articulos_art_seleccionado_no_enviado;
                        break;
                    case 0:    //Recibido
                        colorLinea = R.color.COLOR_RECIBIDO;
                        item.setBackgroundResource(R.color.COLOR_RECIBIDO);
                        back = R.drawable.aa_menu_lista_articulos_art_seleccionado_recibido;
                        break;
                    case 1:    //En preparación
                        colorLinea = R.color.COLOR_EN_PREPARACION;
                        item.setBackgroundResource(R.color.COLOR_EN_PREPARACION);
                        back = R.drawable.aa_menu_lista_articulos_art_seleccionado_enpreparacion;
                        break;
                    case 2:    //Para servir
                        colorLinea = R.color.COLOR_PARA_SERVIR;
                        item.setBackgroundResource(R.color.COLOR_PARA_SERVIR);
                        back = R.drawable.aa_menu_lista_articulos_art_seleccionado_para_servir;
                        break;
                    case 3:    //Servido
                        colorLinea = R.color.COLOR_SERVIDO;
                        item.setBackgroundResource(R.color.COLOR_SERVIDO);
                        back = R.drawable.aa_menu_lista_articulos_art_seleccionado_servido;
                        break;
                }
                // The highlighted row swaps its flat color for the matching highlight drawable.
                if(position == lineaResaltada)item.setBackgroundResource(back);
                btnMenuDelete.setVisibility(View.INVISIBLE);
                String reclamado = prefs.getString("reclamado", "");
                String recibido = prefs.getString("recibido", "");
                String enPreparacion = prefs.getString("en_preparacion", "");
                String paraServir = prefs.getString("para_servir", "");
                String servido = prefs.getString("servido", "");

                // Each state button can be hidden by its own preference set to "Desactivar".
                if (reclamado.equals("Desactivar")) {
                    btnReclamado.setVisibility(View.GONE);
                }
                if (recibido.equals("Desactivar")) {
                    btnRecibido.setVisibility(View.GONE);
                }
                if (enPreparacion.equals("Desactivar")) {
                    btnEnPreparacion.setVisibility(View.GONE);
                }
                if (paraServir.equals("Desactivar")) {
                    btnParaServir.setVisibility(View.GONE);
                }
                if (servido.equals("Desactivar")) {
                    btnServido.setVisibility(View.GONE);
                }

            } else {
                // Without states, the state bar is hidden and the row depends on whether the
                // ticket prints line orders. "0" gives the plain mode: no checkboxes, no
                // select-all bar, no bulk delete, and the per-row delete button stays visible. Any
                // other value keeps the checkboxes and hides the per-row delete.
                lyBotonesEstado.setVisibility(View.GONE);
                if (ticket.getImprimeLineaPedido().equals("0")) {
                    normal = true;
                    checkBox.setVisibility(View.INVISIBLE);
                    btnEliminar.setVisibility(View.GONE);

                    if (prefs.getBoolean("modo_color", true)) btnEliminar2.setVisibility(View.GONE);

                    lySeleccionarTodos.setVisibility(View.GONE);
                    if(position == lineaResaltada){
                        if(prefs.getBoolean("modo_color", true)) {
                            item.setBackground(getDrawable(R.drawable.aa_menu_lista_articulos_art_seleccionado_claro));
                        } else {
                            item.setBackgroundResource(R.drawable.aa_menu_lista_articulos_art_seleccionado_no_enviado);
                        }
                    }else{
                        btnMenuDelete.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    activarImpLineas = true;
                    btnMenuDelete.setVisibility(View.INVISIBLE);
                }
            }

            TextView txtUnidades = item.findViewById(R.id.txtMenuListViewUnidades);
            TextView txtArticulo = item.findViewById(R.id.txtMenuListViewArticulo);
            TextView txtPrecio = item.findViewById(R.id.txtMenuListViewPrecio);
            TextView txtPrecioAcumulado = item.findViewById(R.id.txtMenuListViewPrecioAcumulado);

            // The price columns are hidden; only units and description are shown for menu dishes.
            txtPrecioAcumulado.setVisibility(View.INVISIBLE);
            txtPrecio.setVisibility(View.INVISIBLE);

            txtArticulo.setText(String.format(" %s", ticket_lin.getArticulosMenu().get(position).getDescripcion()));

            // This runs after the state and highlight coloring, so a dish already printed gets the
            // printed color and a leading asterisk even on the highlighted row.
            if (ticket_lin.getArticulosMenu().get(position).getImpresoCocina().equals("1")) {
                txtArticulo.setText(String.format("* %s", ticket_lin.getArticulosMenu().get(position).getDescripcion()));
                colorLinea = R.color.COLOR_YA_IMPRESO;
                item.setBackgroundResource(R.color.COLOR_YA_IMPRESO);
                back = R.drawable.aa_menu_lista_articulos_art_seleccionado_ya_impreso;
            }

            // Turning the switch on checks only unprinted dishes ("0") and unchecks the rest;
            // turning it off unchecks all of them. It then rebuilds the screen through initialize.
            checkBoxNuevos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (int i = 0; i < ticket_lin.getArticulosMenu().size(); i++) {
                        if (isChecked && ticket_lin.getArticulosMenu().get(i).getImpresoCocina().equals("0")) {
                            ticket_lin.getArticulosMenu().get(i).setIsChecked(true);
                        } else {
                            ticket_lin.getArticulosMenu().get(i).setIsChecked(false);
                        }
                    }

                    initialize();
                }
            });

            txtUnidades.setBackgroundResource(colorLinea);
            txtArticulo.setBackgroundResource(colorLinea);
            // Black text for the not-sent, received and ready-to-serve states and for both
            // non-state modes; other states keep the layout's text color.
            if (ticket_lin.getArticulosMenu().get(position).getEstado() == -5 || ticket_lin.getArticulosMenu().get(position).getEstado() == 0 || ticket_lin.getArticulosMenu().get(position).getEstado() == 2 || normal || activarImpLineas) {
                txtUnidades.setTextColor(Color.BLACK);
                txtArticulo.setTextColor(Color.BLACK);
            }
            // In light mode, not-sent and received rows use green text instead.
            if ((ticket_lin.getArticulosMenu().get(position).getEstado() == -5 || ticket_lin.getArticulosMenu().get(position).getEstado() == 0) && prefs.getBoolean("modo_color", true)) {
                txtUnidades.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                txtArticulo.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                txtPrecio.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                txtPrecioAcumulado.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            }

            // Whole units print without decimals, e.g. 2.0 shows as "2", while 1.5 shows as "1.5".
            final float valor = (float) ticket_lin.getArticulosMenu().get(position).getUnidades();
            // The switch is restored before its listener is attached, so setting it here does not
            // write back to the dish.
            checkBox.setChecked(ticket_lin.getArticulosMenu().get(position).getIsChecked());
            int valorInt = (int) valor;
            if (valor == valorInt) {
                txtUnidades.setText(String.format(Locale.getDefault(), "%d", valorInt));
            } else {
                txtUnidades.setText(String.format("%s", valor));
            }

            txtUnidades.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Stores the check on the dish itself, so it survives the row being rebuilt.
                    ticket_lin.getArticulosMenu().get(position).setIsChecked(isChecked);
                }
            });

            btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View vista;
                    if (prefs.getBoolean("modo_color", true)) {
                        // The confirmation reuses the comment picker layout with its text field
                        // hidden.
                        vista = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                    } else {
                        vista = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                    }
                    AlertDialog.Builder alertaPrecio = new AlertDialog.Builder(ctx);
                    alertaPrecio.setView(vista);
                    final AlertDialog alertDialog = alertaPrecio.create();
                    alertDialog.show();

                    TextView lblEliminar = vista.findViewById(R.id.lblPicker);
                    final EditText txtEliminar = vista.findViewById(R.id.txtPicker);
                    Button btnAceptarEliminar = vista.findViewById(R.id.btnPickerAceptar);
                    Button btnCancelarEliminar = vista.findViewById(R.id.btnPickerCancelar);

                    lblEliminar.setText(getResources().getString(R.string.aviso_eliminar_lineas));
                    txtEliminar.setVisibility(View.GONE);

                    btnAceptarEliminar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the first checked dish is handled per confirmation, since the
                            // loop stops after one eliminar. If that dish was already sent, its
                            // removal waits for the server's reply.
                            for (int i = 0; i < ticket_lin.getArticulosMenu().size(); i++) {
                                if (ticket_lin.getArticulosMenu().get(i).getIsChecked()) {
                                    Log.e("i:", i + " tamaño: " + ticket_lin.getArticulosMenu().size());
                                    adaptadorListaArticulos.eliminar(i);
                                    break;
                                }

                            }
                            adaptadorListaArticulos.actualizaListView();
                            alertDialog.dismiss();
                        }
                    });
                    btnCancelarEliminar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                }
            });

            // Select-all checks or unchecks every dish, then refreshes.
            CompoundButton.OnCheckedChangeListener input = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (int i = 0; i < ticket_lin.getArticulosMenu().size(); i++) {
                        if(isChecked){
                            ticket_lin.getArticulosMenu().get(i).setIsChecked(true);
                        }else{
                            ticket_lin.getArticulosMenu().get(i).setIsChecked(false);
                        }

                    }
                    Log.i("Onchecked", "eejl");

                    actualizaListView();
                }
            };

            // Set on the shared switch after each row, so it replaces the previous listener.
            checkBoxTodos.setOnCheckedChangeListener(input);

            // ticket_lin gets "0". When the ticket prints line orders, checked dishes are queued
            // for the kitchen ("1", or "2" with the printed-mark switch), unchecked, cleared of
            // their printed flag and marked modified, while unchecked dishes get "0" and are
            // flagged printed; not-sent dishes (-5) become received (0). Otherwise dishes keep
            // their values. This listener exists only once a row has been drawn.
            btnPickerAparcar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    aparcarPulsado = true;
                    directo = true;

                    ticket_lin.setImpresionCocina("0");

                    if (ticket.getImprimeLineaPedido().equals("1")) {
                        for (int i = 0; i < ticket_lin.getArticulosMenu().size(); i++) {
                            if (ticket_lin.getArticulosMenu().get(i).getIsChecked()) {
                                if(checkBoxMarcaImpreso.isChecked()){
                                    ticket_lin.getArticulosMenu().get(i).setImpresionCocina("2");
                                }else{
                                    ticket_lin.getArticulosMenu().get(i).setImpresionCocina("1");
                                }
                                ticket_lin.getArticulosMenu().get(i).setIsChecked(false);
                                ticket_lin.getArticulosMenu().get(i).setImpresoCocina("");
                                ticket_lin.getArticulosMenu().get(i).setModificado(true);
                            } else {
                                ticket_lin.getArticulosMenu().get(i).setImpresionCocina("0");
                                ticket_lin.getArticulosMenu().get(i).setImpresoCocina("1");
                            }

                            if(ticket_lin.getArticulosMenu().get(i).getEstado() == -5) ticket_lin.getArticulosMenu().get(i).setEstado("0");
                        }
                    }

                    aparcar();
                }

            });

            // Each state button writes its code on every checked dish among the first
            // numeroLineas, marks it modified, and unchecks it unless dejarMarcado is on. If
            // select-all was on, turning it off fires its listener, which unchecks every dish in
            // either case.
            btnReclamado.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < numeroLineas; i++) {
                        if (ticket_lin.getArticulosMenu().get(i).getIsChecked()) {
                            ticket_lin.getArticulosMenu().get(i).setEstado("-1");
                            if (!dejarMarcado) ticket_lin.getArticulosMenu().get(i).setIsChecked(false);
                            ticket_lin.getArticulosMenu().get(i).setModificado(true);
                        }
                    }
                    if(checkBoxTodos.isChecked())checkBoxTodos.setChecked(false);
                    actualizaListView();

                }
            });

            // Same steps as the claimed button, with code 0 (received).
            btnRecibido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < numeroLineas; i++) {
                        if (ticket_lin.getArticulosMenu().get(i).getIsChecked()) {
                            ticket_lin.getArticulosMenu().get(i).setEstado("0");
                            if (!dejarMarcado) ticket_lin.getArticulosMenu().get(i).setIsChecked(false);
                            ticket_lin.getArticulosMenu().get(i).setModificado(true);

                        }
                    }
                    if(checkBoxTodos.isChecked())checkBoxTodos.setChecked(false);
                    actualizaListView();
                }
            });

            // Same steps, with code 1 (in preparation).
            btnEnPreparacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < numeroLineas; i++) {
                        if (ticket_lin.getArticulosMenu().get(i).getIsChecked()) {
                            ticket_lin.getArticulosMenu().get(i).setEstado("1");
                            if (!dejarMarcado) ticket_lin.getArticulosMenu().get(i).setIsChecked(false);
                            ticket_lin.getArticulosMenu().get(i).setModificado(true);

                        }
                    }
                    if(checkBoxTodos.isChecked())checkBoxTodos.setChecked(false);
                    actualizaListView();
                }
            });

            // Same steps, with code 2 (ready to serve).
            btnParaServir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < numeroLineas; i++) {
                        if (ticket_lin.getArticulosMenu().get(i).getIsChecked()) {
                            ticket_lin.getArticulosMenu().get(i).setEstado("2");
                            if (!dejarMarcado) ticket_lin.getArticulosMenu().get(i).setIsChecked(false);
                            ticket_lin.getArticulosMenu().get(i).setModificado(true);

                        }
                    }
                    if(checkBoxTodos.isChecked())checkBoxTodos.setChecked(false);
                    actualizaListView();
                }
            });

            // Same steps, with code 3 (served).
            btnServido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < numeroLineas; i++) {
                        if (ticket_lin.getArticulosMenu().get(i).getIsChecked()) {
                            ticket_lin.getArticulosMenu().get(i).setEstado("3");
                            if (!dejarMarcado) ticket_lin.getArticulosMenu().get(i).setIsChecked(false);
                            ticket_lin.getArticulosMenu().get(i).setModificado(true);

                        }
                    }
                    if(checkBoxTodos.isChecked())checkBoxTodos.setChecked(false);
                    actualizaListView();
                }
            });

            txtArticulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the description highlights this row and remembers its article id
                    // before refreshing.
                    lineaResaltada = position;
                    idArticuloSeleccionado = ticket_lin.getArticulosMenu().get(position).getIdArticulo();
                    actualizaListView();
                }
            });

            btnMenuDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap on a row highlights it; a second tap on the highlighted row
                    // deletes it.
                    if (lineaResaltada == position) {

                        adaptadorListaArticulos.eliminar(lineaResaltada);

                    } else {
                        lineaResaltada = position;
                        actualizaListView();
                    }
                }
            });

            return (item);
        }

        /**
         * A refresh rebuilds the screen state through initialize, which also creates a new
         * adapter.
         */
        void actualizaListView() {
            // Refrescamos los controles
            initialize();
        }

        /**
         * A dish with no server line id is removed at once through quita.
         */
        void eliminar(int i) {
            final TB_Ticket_Lin_Menu plato = ticket_lin.getArticulosMenu().get(i);
            // Un plato ya enviado (id de línea positivo) se anula en el PC y se quita cuando el PC
            // lo acepta, como hace la lista de líneas del ticket con una línea enviada.
            if (plato.getIdLinTicketMenu() > 0) {
                new AsyncTask<Object, Object, String>() {
                    @Override
                    protected String doInBackground(Object... nada) {
                        // Sends the cancel order with the dish's units and the employee, using the
                        // ticket's modification date, or the table's when the ticket has none.
                        return UtilsConsultasGlop.ordenGlop_AnularLinea(plato.getIdLinTicketMenu(), (float) plato.getUnidades(), empleado.getIdEmpleado(),
                                ticket.getFechaModificacion() == null ? mesa.getFechaModificacion() : ticket.getFechaModificacion(), ticket.getIdMesa());
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // Null, empty or any answer containing "ko" counts as a connection error.
                        // On success, the dish is found again with indexOf, because the list may
                        // have changed while the request ran.
                        if (s == null || s.equals("") || s.contains("ko")) UtilsGlop.showAlertDialog(ctx, R.string.error_conexion);
                        else if (s.equals("[G_RESP=06]")) UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
                        else quita(ticket_lin.getArticulosMenu().indexOf(plato));
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else quita(i);
        }

        /**
         * Removes the dish and keeps the highlight on the same dish. Removing the highlighted row
         * clears it to -1, and removing an earlier row shifts it down, e.g. highlight 3 becomes 2
         * after row 1 is removed.
         */
        private void quita(int i) {
            ticket_lin.getArticulosMenu().remove(i);
            if (lineaResaltada == i) lineaResaltada = -1; else if (lineaResaltada > i) lineaResaltada--;
            actualizaListView();
        }
    }

    /**
     * Auto-park used from onPause. It works like the park button, but only on the row at posGlobal
     * (the last row drawn) and without the printed-mark switch, then calls aparcar.
     */
    public void aparcarInicial() {

        aparcarPulsado = true;
        directo = true;
        ticket_lin.setImpresionCocina("0");
        boolean enviarCocina = false;

        if (ticket.getImprimeLineaPedido().equals("1")) {
            if (ticket_lin.getArticulosMenu().size()>0) {
                // Whether that single row is checked decides if it is queued for the kitchen.
                if (ticket_lin.getArticulosMenu().get(posGlobal).getIsChecked()) {
                    ticket_lin.getArticulosMenu().get(posGlobal).setImpresionCocina("1");
                    ticket_lin.getArticulosMenu().get(posGlobal).setIsChecked(false);
                    ticket_lin.getArticulosMenu().get(posGlobal).setImpresoCocina("");
                    ticket_lin.getArticulosMenu().get(posGlobal).setModificado(true);
                    enviarCocina = true;
                }
            }
        }

        // Con el menú vacío no hay línea que marcar; aparcar() ya avisa
        if (ticket_lin.getArticulosMenu().size() > 0) {
            // Unless the print branch above queued it for the kitchen, the row at posGlobal ends
            // with impresionCocina "0" and impresoCocina "1" here.
            if(ticket_lin.getArticulosMenu().get(posGlobal).getEstado() == -5) ticket_lin.getArticulosMenu().get(posGlobal).setEstado("0");
            if (!enviarCocina) {
                ticket_lin.getArticulosMenu().get(posGlobal).setImpresionCocina("0");
                ticket_lin.getArticulosMenu().get(posGlobal).setImpresoCocina("1");
            }
        }
        aparcar();
    }

    // Pausar
    @Override
    protected void onPause() {

        Log.d(TAG, "onPause: Inicio del método");
        // Auto-park is on only when the preference is stored as "1", as in the settings screen.
        if (prefs.getString("aparcarAutomatico", "0").equals("1")) {
            Log.d(TAG, "onPause: Tiene aparcar automático");
            // Skips when the user already parked or went back, since those paths set the flags
            // before finishing.
            if (!aparcarPulsado && !atras) {
                Log.d(TAG, "onPause: No ha sido pulsado aparcar ni atras");
                aparcarInicial();
            }
        }

        super.onPause();
    }

    /**
     * Lets the user type a free description for the highlighted dish and stores it on Accept. The
     * list is not refreshed here, so the new text shows on the next refresh. lineaResaltada must
     * point at an existing dish.
     */
    public void preguntaDescripción(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vista;
        if (prefs.getBoolean("modo_color", true)) {
            vista = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        } else {
            vista = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        }
        AlertDialog.Builder alertaPrecio = new AlertDialog.Builder(this);
        alertaPrecio.setView(vista);

        final AlertDialog alertDialog = alertaPrecio.create();
        // Keeps the soft keyboard open for typing.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alertDialog.show();

        TextView lblPicker = vista.findViewById(R.id.lblPicker);
        lblPicker.setText(this.getResources().getString(R.string.picker_descripcion_libre));

        final EditText txt = vista.findViewById(R.id.txtPicker);

        Button btnAceptar = vista.findViewById(R.id.btnPickerAceptar);
        final Button btnCancelar = vista.findViewById(R.id.btnPickerCancelar);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String descripcion = txt.getText().toString();
                ticket_lin.getArticulosMenu().get(lineaResaltada).setDescripcion(descripcion);
                alertDialog.dismiss();

            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the server connection off the main thread: it drops and recreates the sockets and,
     * only on Wi-Fi, gets the connect reply. onPostExecute checks that reply and either reports
     * the failure or calls reconectar again.
     */
    public class Reconectask extends AsyncTask<Object, Object, Object> {
        boolean conOK = false;
        String conectar = "";

        @Override
        protected Object doInBackground(Object... arg) {

            UtilsConsultasGlop.disconnect();

            UtilsConsultasGlop.CrearSockets();

            if (UtilsNetwork.isDeviceWifi(ctx)){
                conectar = UtilsConsultasGlop.ordenGlop_Conectar();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            // Off Wi-Fi, conectar stays empty and is still passed to ConectarConGlop.
            conOK = UtilsConsultasGlop.ConectarConGlop(conectar);

            if (!conOK){

                // With opcion 1, a failed reconnection still deletes the highlighted dish through
                // eliminar, which for a sent dish contacts the server again.
                if (MenuDialogListaArticulosMENUActivity.this.opcion != 1){
                    Toast toast = Toast.makeText(ctx, R.string.error_conexion_glop, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.getView().setBackgroundColor(Color.RED);
                    toast.show();
                } else {
                    adaptadorListaArticulos.eliminar(lineaResaltada);
                }

                if (MenuDialogListaArticulosMENUActivity.this.opcion != 1) opcion = -1;
            } else {
                // On success, reconectar runs again to carry out the pending opcion.
                reconectar();
            }
        }
    }

    /**
     * Runs the action chosen by opcion when the socket is open. A closed socket first starts
     * Reconectask, which calls back here after reconnecting.
     */
    public void reconectar() {

        if (UtilsApp.getSocketServicio().getSocketClient().isClosed()) {
            new MenuDialogListaArticulosMENUActivity.Reconectask().executeOnExecutor(MenuDialogListaArticulosMENUActivity.Reconectask.THREAD_POOL_EXECUTOR);
        } else {
            switch (opcion){
                case 0:

                    // Option 0 shows the same confirmation dialog as the bulk delete button.
                    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View vista;
                    if (prefs.getBoolean("modo_color", true)) {
                        vista = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                    } else {
                        vista = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
                    }
                    AlertDialog.Builder alertaPrecio = new AlertDialog.Builder(ctx);
                    alertaPrecio.setView(vista);
                    final AlertDialog alertDialog = alertaPrecio.create();
                    alertDialog.show();

                    TextView lblPicker = vista.findViewById(R.id.lblPicker);
                    final EditText txt = vista.findViewById(R.id.txtPicker);
                    Button btnAceptar = vista.findViewById(R.id.btnPickerAceptar);
                    Button btnCancelar = vista.findViewById(R.id.btnPickerCancelar);

                    lblPicker.setText(this.getResources().getString(R.string.aviso_eliminar_lineas));
                    txt.setVisibility(View.GONE);

                    btnAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 0; i < ticket_lin.getArticulosMenu().size(); i++) {
                                if (ticket_lin.getArticulosMenu().get(i).getIsChecked()) {
                                    Log.e("i:", i + " tamaño: " + ticket_lin.getArticulosMenu().size());
                                    adaptadorListaArticulos.eliminar(i);
                                    break;
                                }

                            }
                            adaptadorListaArticulos.actualizaListView();
                            alertDialog.dismiss();
                        }
                    });
                    btnCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    break;
                case 1:
                    adaptadorListaArticulos.eliminar(lineaResaltada);
                    break;
            }
            // Option 1 stays set for later calls; any other value is reset to -1.
            if (opcion != 1) opcion = -1;
        }
    }

}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.viewpagerindicator.TitlePageIndicator;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLformasPago;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLnotas;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Cliente;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

/**
 * Actividad para visualizar las mesas creadas en función del comercio
 * Puede ser restaurante, peluquería,...
 */
public class HomeActivity extends Activity implements MultiSpinner.MultiSpinnerListener, ZXingScannerView.ResultHandler {

    /**
     * This is the activity itself, used inside anonymous listeners where this refers to the
     * listener.
     */
    private final Context ctx            = this;

    private Mesa                mesa;
    private TB_Ticket           ticket;
    private Salon               salon;
    private Cliente             cliente;

    private SharedPreferences   prefs;

    // Controles
    private Animation           animClick;

    private ImageView           btnHomeAbrirMesa;
    private FloatingActionButton btnHomeAbrirMesa2;
    private Button              slideButton; // Botón que arrastra notificaciones

    private FloatingActionButton btnHomeActualizar2;
    private ImageView           btnHomeNotificacion;
    private ImageView           btnHomeActualizar;
    private LinearLayout changePage;

    private SlidingDrawer slidingDrawer;
    private TextView            txtSalonSlidingDrawer;
    private TableLayout         tableSlidingDrawer;

    private TextView            txtTituloGlop;
    private PagerAdapter        pageAdapter;
    private ViewPager           pager;
    private TitlePageIndicator  titleIndicator;

    /**
     * Origin codes set just before launching a task or unlock, which tell the later step where it
     * was called from.
     */
    private Integer                 desbloquearMesa_procedencia;
    private Integer                 opcionesMesaTask_procedencia;
    private Integer                 pedirMesaTask_procedencia;
    private Integer                 pedirMesaTask_orden;

    private boolean                 desconexion;
    private String                  cobrarMesaTask_descripcion;
    private ProgressDialog          progDialog_OpcionesMesaTask;
    /**
     * Static, so the value outlives this activity instance.
     */
    public static boolean vieneTraspaso = false;
    int mesaActual;
    int idSalonActual;
    int posicionSalonActual;
    String metodoPago;
    /**
     * Salon ids indexed by salon position, read with posicionSalonActual.
     */
    ArrayList<Integer> tablaHashIdSalones;
    double cantPago;

    private String idTicket;
    TB_Ticket ticketNota;
    boolean cobroParcial;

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
                    if (UtilsNetwork.nivelDelWifiActual() > 1) {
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
                        btnHomeActualizar.setVisibility(View.VISIBLE);
                        btnHomeAbrirMesa.setVisibility(View.VISIBLE);
                    }

                }
            });

            btnHomeAbrirMesa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    if (UtilsNetwork.nivelDelWifiActual() > 1) {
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

                            cantPago = MenuActivity.calculaPrecioTotal(ticket);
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
}

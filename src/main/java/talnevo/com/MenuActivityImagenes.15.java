package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import talnevo.com.GridViews.GridViewArticulo;
import talnevo.com.GridViews.GridViewFamilia;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLClientes;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Cliente;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * This screen edits a table's ticket through article and family grids, and handles parking,
 * sending and unlocking the table.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    boolean vieneDeMenu;
    boolean menuAparcado;
    boolean aparcando = false;

    //TextViews
    private TextView txtMenuImporte, txtMenuGrupoCocina, txtMenuNumMesa, txtMenuCodSalon;
    private TextView txtComent;
    private TextView txtClientes;
    private TextView txtGrupo;
    private TextView txtIng;

    //Botones
    private ImageButton btnOpcionesMesa, btnEnviarTicket, btnMenuListaArticulosZoom1, btnMenuOpciones1,
            btnMenuOpciones2, btnMenuOpciones3, btnMenuOpciones4;
    private ImageButton operaciones;
    private ImageButton pasarMesa;

    //Datos de la mesa actual
    private TB_Ticket ticket;
    private boolean atras;
    private boolean modoNotas;

    private GridViewArticulo grViewArticulos;
    private GridViewFamilia grViewFamilia;


    //Adaptador de la listView
    private AdaptadorListaArticulos adaptadorListaArticulos;
    private ListView listViewMenuListaArticulos;

    //ListaArticulos
    ListView listaArticulos, cabecera;

    //Salones & Mesas
    private ArrayList<Mesa> mesasOcupadas;
    private ArrayList<Salon> salones;

    //ProgressDialog
    private ProgressDialog progDialog_OpcionesMesaTask, progDialog_DesbloquearMesaTask, progDialog_refreshScreenTask;

    //asynctask
    private int opcionesMesaTask_procedencia;
    private int aparcarMesaTask_procedencia = 0;

    //Valores directo
    boolean directo;
    private SharedPreferences prefs;
    private boolean opcionesMesaTask_ticketVacio, enviado = false;
    private int desbloquearMesaTask_procedencia = 0;

    private Handler handler = new Handler();
    boolean wifiOK, dismiss;
    private int i, segEspera, segEspera2;
    /**
     * These are static, so the progress value is shared by every instance of this activity, not
     * kept per screen.
     */
    private static double porcentaje, porcentajeFijo;
    private final Context ctx = this;


    //Linea resaltada
    int lineaResaltada;

    /**
     * There are three paths. A ticket with lines is parked with procedencia 1 if it is new and 2
     * if it was modified. An empty ticket that already has an id is parked with procedencia 4. An
     * empty ticket without an id only unlocks the table.
     */
    public void enviaTicket_vuelveHome() {
        String mensaje;

        if (ticket.getTickets_lin().size() > 0) {
            // Both preferences must be "Activar". A missing preference counts as "Desactivar".
            if (prefs.getString("impLineasSeleccionadasNoImpresas", "Desactivar").equals("Activar") &&
                    prefs.getString("impLineasSeleccionadas", "Desactivar").equals("Activar")) {
                for (int i = 0; i < ticket.getTickets_lin().size(); i++) {

                    // Only lines with an id of 0 or more that are checked get the "(R) " prefix.
                    // The kitchen text is rebuilt from getDescripcion each time.
                    if (((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getIdLinTicket() >= 0 && ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getIsChecked()) {
                        System.out.println("HE ENTRADO AQUI DEBERIA DE ESTAR?");
                        ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).setDescripcionCocina("(R) " + ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getDescripcion());
                        ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).setUnidadesModificadas(true);
                    }
                }
            }

            mensaje = getResources().getString(R.string.progress_bar_cerrando_cuenta);
            // The closing dialog is created only once per instance. If showing it fails, the
            // failure is logged and parking still starts.
            if (progDialog_refreshScreenTask == null) {
                try {
                    progDialog_refreshScreenTask = ProgressDialog.show(ctx, "", mensaje, true, false);
                    progDialog_refreshScreenTask.getWindow().setGravity(Gravity.CENTER);
                } catch (Exception ex) {
                    Log.e("MENU_ACTIVITY_IMAGENES", "enviaTicket_vuelveHome: Error: " + ex.getMessage());
                }
            }


            if (ticket.esNuevo()) {
                aparcarMesaTask_procedencia = 1;
                Log.d("MENU_ACTIVITY_IMAGENES", "enviaTicket_vuelveHome: AparcarMesaTask: Desde enviaTicket_vuelveHome: procedencia 1");
                new aparcarMesaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ticket);
                Log.d("AparcarMesa", "Ticket nuevo");
            } else {
                aparcarMesaTask_procedencia = 2;
                // Only an existing ticket marks the table as opened at some point.
                setMesaAbiertaAlgunaVez();
                Log.d("MENU_ACTIVITY_IMAGENES", "enviaTicket_vuelveHome: AparcarMesaTask:  Desde enviaTicket_vuelveHome: procendencia 2");
                new aparcarMesaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ticket);
                Log.d("AparcarMesa", "Ticket modificado");
            }
            //Estamos dentro de una mesa que no tiene ningún articulo
        } else {

            if (ticket.getIdTicket() > 0) {
                mensaje = getResources().getString(R.string.progress_bar_intentando_conectar);
                progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", mensaje, true, false);
                progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);


                // Both procedencia fields hold 4, and the empty-ticket flag is set before the task
                // starts.
                opcionesMesaTask_procedencia = 4;
                aparcarMesaTask_procedencia = opcionesMesaTask_procedencia;
                opcionesMesaTask_ticketVacio = true;
                Log.d("MENU_ACTIVITY_IMAGENES", "enviaTicket_vuelveHome: AparcarMesaTask: ticket vacío");
                new aparcarMesaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ticket);
                Log.d("AparcarMesa", "Ticket vacio");
            } else {
                // With no ticket id there is nothing to park, so only the table lock is released,
                // with procedencia 0.
                desbloquearMesaTask_procedencia = 0;
                desbloqueaMesa(ticket.getIdMesa());
            }
        }
    }

    /**
     * Polls the Wi-Fi once a second until parking can go ahead or the wait runs out. In a short
     * wait there are 60 ticks of 1.66%, so the bar reaches 99.6% on the last tick. In a long wait
     * there are segEspera2 ticks of 5%, so 20 ticks reach 100%. The dialog is only shown for a
     * long wait.
     */
    public void esperarAparcar(boolean esperaLarga, final ProgressDialog pr) {
        segEspera = 60;
        wifiOK = false;
        i = 0;
        porcentajeFijo = 1.66;
        if (esperaLarga) {
            segEspera = segEspera2;
            porcentajeFijo = 5;
            pr.show();
        }
        Log.e(" porcentaje: " + Double.toString(porcentaje), " % fijo: " + Double.toString(porcentajeFijo));

        // Comprueba cada segundo el nivel de la wifi hasta poder aparcar o agotar la espera
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.e("cuenta", "Calls");
                i++;
                porcentaje = porcentaje + porcentajeFijo;
                if (pr != null) {
                    pr.setProgress((int) porcentaje);
                }
                Log.e("Segundos", Integer.toString(i) + " porcentaje: " + Double.toString(porcentaje) + " % fijo: " + Double.toString(porcentajeFijo));
                // The demo version always counts as having good Wi-Fi. Otherwise the signal level
                // must be above 1.
                if ((UtilsApp.isVersionDemo()) || (UtilsNetwork.nivelDelWifiActual() > 1)) {
                    wifiOK = true;
                    Log.e("cuenta", "WIFIOK");
                    // After a successful park the runnable is not posted again, which ends the
                    // loop.
                    aparcar();
                }
                if (!wifiOK) {
                    // The count only stops on equality, and i is already 1 on the first check, so
                    // segEspera must be 1 or more for the wait to end.
                    if (i == segEspera) {
                        pr.dismiss();
                        MuestraAlertDialogAparcar();
                        porcentaje = 0.0;
                    } else {
                        handler.postDelayed(this, 1000);
                        Log.e("PantallaImagenes", "esperarAparcar() handler.postdelayed");
                    }
                }
            }


        };
        // If this is called on the UI thread, the posted runnable cannot run before this method
        // returns. The reset of porcentaje below therefore happens before the first tick.
        handler.postDelayed(runnable, 1);
        porcentaje = 0.0;


    }

    /**
     * Shows a progress dialog, then unlocks the table on the thread pool, off the UI thread.
     */
    public void desbloqueaMesa(Integer idMesa) {
        String mensaje;
        mensaje = getResources().getString(R.string.progress_bar_intentando_conectar);
        progDialog_DesbloquearMesaTask = ProgressDialog.show(ctx, "", mensaje, true, false);
        progDialog_DesbloquearMesaTask.getWindow().setGravity(Gravity.CENTER);
        new DesbloquearMesaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, idMesa);
    }

    /**
     * The occupied tables are loaded once and cached. Later calls do not re-read the XML while the
     * field is non-null.
     */
    public ArrayList<Mesa> getMesasOcupadas() {
        if (mesasOcupadas == null) {
            ArrayList<Mesa> mesas = XMLmesas.readMesasXML();
            mesasOcupadas = XMLmesas.readMesas_OcupadasXML(mesas);
        }
        return mesasOcupadas;
    }

    /**
     * The rooms are cached in the same way after the first read.
     */
    public ArrayList<Salon> getSalones() {
        if (salones == null) {
            salones = XMLsalones.readSalonesXML();
        }
        return salones;
    }

    public void initializar() {

        // Sorting is only considered when mesasOcupadas was already loaded. This reads the field,
        // not getMesasOcupadas().
        if (mesasOcupadas != null) {
            Log.d("MENU_ACTIVITY_IMAGENES", "onCreate: Las mesas ocupadas no son null");
            // In notes mode compruebaPrimeraVezMesa is never called, because the ||
            // short-circuits.
            boolean isPrimeraVez = modoNotas || compruebaPrimeraVezMesa();

            if (isPrimeraVez) {
                Log.d("MENU_ACTIVITY_IMAGENES", "onCreate: Se ha comprobado que es la primera vez");
                if (!ticket.esNuevo()) {
                    // The ordered flag makes the sort run once per ticket. Coming back with atras
                    // skips it.
                    if (!ticket.getOrdenado() && !this.atras) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "onCreate: Ticket no ordenado, ordenando ticket");
                        ticket.ordenaVectorPantallaImagenes();
                        ticket.setOrdenado();
                        this.atras = false;
                    }
                }
            } else {
                Log.d("MENU_ACTIVITY_IMAGENES", "OnCreate: CompruebaPrimeraVez == false");
            }
        }

        listaArticulos = (ListView) findViewById(R.id.listViewMenuListaArticulos);

        // modo_color defaults to true, which is the light theme. False switches to the green
        // background.
        if (!prefs.getBoolean("modo_color", true)) {
            listaArticulos.setBackground(getDrawable(R.color.COLOR_VERDE_NEW));
        }

        btnOpcionesMesa = (ImageButton) findViewById(R.id.btnMenuBackToHome);
        btnEnviarTicket = (ImageButton) findViewById(R.id.btnMenuActualizar);
        btnMenuOpciones1 = (ImageButton) findViewById(R.id.btnMenuOpciones1);
        btnMenuOpciones2 = (ImageButton) findViewById(R.id.btnMenuOpciones2);
        btnMenuOpciones3 = (ImageButton) findViewById(R.id.btnMenuOpciones3);
        btnMenuOpciones4 = (ImageButton) findViewById(R.id.btnMenuOpciones4);

        if(modoNotas){
            findViewById(R.id.txtTraspasar).setVisibility(View.GONE);
        }

        btnMenuListaArticulosZoom1 = (ImageButton) findViewById(R.id.btnMenuListaArticulosZoom2);
        txtMenuCodSalon = (TextView) findViewById(R.id.txtMenuCodSalon);
        txtMenuNumMesa = (TextView) findViewById(R.id.txtMenuCodMesa);
        txtMenuImporte = (TextView) findViewById(R.id.txtMenuImporte);
        txtMenuGrupoCocina = (TextView) findViewById(R.id.txtGrupoCocina);
        txtClientes = (TextView) findViewById(R.id.textCliente);
        txtClientes.setText("");
        if (modoNotas) {
            txtMenuCodSalon.setVisibility(View.INVISIBLE);
            txtMenuNumMesa.setVisibility(View.INVISIBLE);
        }
        try {
            // The client label's visibility is only changed when the Clientes preference is on.
            // Any error reading clients leaves it as it was, with empty text.
            if (prefs.getBoolean("Clientes", false)) {
                Cliente cliente = XMLClientes.getClienteById(XMLClientes.readClientesXML(), ticket.getIdCliente());
                if (cliente != null) {
                    if (!cliente.getNombre().equals("") && cliente.getNombre() != null) {
                        txtClientes.setVisibility(View.VISIBLE);
                    } else {
                        txtClientes.setVisibility(View.GONE);
                    }
                } else {
                    txtClientes.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {

        }
        // This is the same view as listaArticulos, held in a second field.
        this.listViewMenuListaArticulos = (ListView) findViewById(R.id.listViewMenuListaArticulos);
        this.adaptadorListaArticulos = new AdaptadorListaArticulos(this);
        this.listViewMenuListaArticulos.setAdapter(adaptadorListaArticulos);

        // Any exception here also skips the automatic parking below, although the log only names
        // highlighting.
        try {
            adaptadorListaArticulos.resaltaUltimaLinea();

            // enviado limits aparcaWifi to one call per instance, and it is also skipped while
            // aparcando is true.
            if (directo && !atras) {
                Log.d("MENU_ACTIVITY_IMAGENES", "onCreate: Dentro de directo");
                if (!enviado) {
                    enviado = true;
                    if (!aparcando) {
                        aparcaWifi();
                    }
                }
            }

            // Coming from the menu parks straight away, unless the ticket is already parked or the
            // screen was reached going back.
            if (vieneDeMenu && !menuAparcado && !atras)
                aparcar();
        } catch (Exception ex) {
            Log.d("MENU_ACTIVITY_IMAGENES", "initializar: Error resaltando la última linea");
        }
        boolean fondo = true;
        try {
            fondo = prefs.getBoolean("modo_color", true);
        } catch (Exception ex) {
            fondo = true;
        }
        // The dark theme needs grViewFamilia, grViewArticulos, operaciones, pasarMesa and cabecera
        // to be assigned before initializar runs. This method does not set them.
        if (!fondo) {
            grViewFamilia.setBackground(this.getDrawable(R.color.COLOR_VERDE_NEW));
            grViewArticulos.setBackground(this.getDrawable(R.color.COLOR_VERDE_NEW));
            findViewById(R.id.divisor).setBackground(this.getDrawable(R.color.COLOR_VERDE_NEW));

            ConstraintLayout tabla = (ConstraintLayout) findViewById(R.id.tabla);
            txtMenuCodSalon.setTextColor(getResources().getColor(R.color.whiteFF));
            txtMenuNumMesa.setTextColor(getResources().getColor(R.color.whiteFF));
            txtMenuImporte.setTextColor(getResources().getColor(R.color.whiteFF));
            txtMenuGrupoCocina.setTextColor(getResources().getColor(R.color.whiteFF));
            txtClientes.setTextColor(getResources().getColor(R.color.whiteFF));
            operaciones.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            pasarMesa.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            tabla.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            cabecera.setBackgroundColor(getResources().getColor(R.color.gray33));



            TextView s2 = (TextView) findViewById(R.id.textView2);
            TextView s3 = (TextView) findViewById(R.id.textView3);
            TextView s4 = (TextView) findViewById(R.id.textView4);
            // These locals shadow the fields txtIng, txtGrupo, txtComent and txtClientes. The
            // local txtClientes is the idTxtOjo view, not textCliente, so the field has to be
            // reached later through this.txtClientes.
            TextView txtIng = (TextView) findViewById(R.id.txtIng);
            TextView txtGrupo = (TextView) findViewById(R.id.txtGrupo);
            TextView txtComent = (TextView) findViewById(R.id.idDescripcionCorta);
            TextView txtClientes = (TextView) findViewById(R.id.idTxtOjo);

            s2.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            s3.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            s4.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            txtIng.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            txtGrupo.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            txtComent.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            txtClientes.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

            s2.setTextColor(getResources().getColor(R.color.whiteFF));
            s3.setTextColor(getResources().getColor(R.color.whiteFF));
            s4.setTextColor(getResources().getColor(R.color.whiteFF));
            txtIng.setTextColor(getResources().getColor(R.color.whiteFF));
            txtGrupo.setTextColor(getResources().getColor(R.color.whiteFF));
            txtComent.setTextColor(getResources().getColor(R.color.whiteFF));
            txtClientes.setTextColor(getResources().getColor(R.color.whiteFF));

            this.txtClientes.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            listViewMenuListaArticulos.setBackground(this.getDrawable(R.color.COLOR_VERDE_NEW));
            LinearLayout botonera = (LinearLayout) findViewById(R.id.linearBotonera);
            botonera.setBackground(this.getDrawable(R.color.whiteFF));
            btnMenuOpciones1.setBackground(this.getDrawable(R.color.gray33));
            btnMenuOpciones2.setBackground(this.getDrawable(R.color.gray33));
            btnMenuOpciones3.setBackground(this.getDrawable(R.color.gray33));
            btnMenuOpciones4.setBackground(this.getDrawable(R.color.gray33));
            btnMenuListaArticulosZoom1.setBackground(this.getDrawable(R.color.gray33));
            operaciones.setBackground(this.getDrawable(R.color.gray33));
            pasarMesa.setBackground(this.getDrawable(R.color.gray33));
        }

        // A modo_comercio value of 1 hides the comment and extras views.
        if (prefs.getInt("modo_comercio", 0) == 1) {
            findViewById(R.id.txtComentarios).setVisibility(View.GONE);
            findViewById(R.id.txtArticulosExtra).setVisibility(View.GONE);
            findViewById(R.id.txtComent).setVisibility(View.GONE);
        }

    }

    public void muestraDialogComentariosCocina(final ArrayList<TB_Ticket_Lin_Comentario> comentariosCocina) {
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        View view = null;
        if (prefs.getBoolean("modo_color", true)) {
            view = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        } else {
            view = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Keeps the keyboard open while the comment dialog is shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        final EditText txtPicker = (EditText) view.findViewById(R.id.txtPicker);
        final Button btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
        final Button btnCancelar = (Button) view.findViewById(R.id.btnPickerCancelar);
        // La última posición indica si la línea tiene un comentario personalizado
        if (((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getComentariosCheckedItems(comentariosCocina)[comentariosCocina.size()]) {
            ArrayList<TB_Ticket_Lin_Comentario> listaComentariosTicket = new ArrayList();
            // If several custom comments exist, the last one is the one left in the picker.
            for (TB_Ticket_Lin_Comentario comentarioTicket : ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).getComentarios()) {
                if (comentarioTicket.getNombreGrupoComentario().equals(getResources().getString(R.string.personalizado))) {
                    txtPicker.setText(comentarioTicket.getComentario());
                }
            }
            // Puts the cursor after the existing text so typing appends to it.
            txtPicker.setSelection(txtPicker.getText().length());
        }
        // This snapshot is compared on Aceptar. Unchanged text leaves the line's comments
        // untouched.
        final String comentInicio = txtPicker.getText().toString();
        final AlertDialog alertDialog = dialog;
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lineaResaltada is read when the button is pressed, not when the dialog opened.
                if (!comentInicio.equals(txtPicker.getText().toString())) {

                    ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).removeComentario(getResources().getString(R.string.personalizado));

                    // Each line of text becomes its own custom comment after all old ones are
                    // removed. For example, "sin sal\npoco hecho" gives two comments. An emptied
                    // box still gives one empty comment, because splitting "" yields [""].
                    for (String coment : txtPicker.getText().toString().split("\n")) {
                        TB_Ticket_Lin_Comentario comentario = new TB_Ticket_Lin_Comentario();
                        comentario.setNombreGrupoComentario(getResources().getString(R.string.personalizado));
                        comentario.setComentario(coment);
                        // Each comment is tagged with this device's MAC address as its origin.
                        comentario.setInstalacionOrigen(UtilsNetwork.getMacAddress(MenuActivityImagenes.this));
                        ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).add(comentario);
                    }
                }
                alertDialog.dismiss();
            }
        });
        final AlertDialog alertDialog2 = dialog;
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog2.dismiss();
            }
        });
    }


    /**
     * After the user accepts, this table is unlocked through the same path as desbloqueaMesa.
     */
    public void muestraDialogoMesaDesbloqueadaPorOtroTerminal(final Mesa mesa) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService("layout_inflater");
        View v = new View(ctx);
        View view = null;
        if (prefs.getBoolean("modo_color", true)) {
            view = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico));
        } else {
            view = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        TextView popup_title = (TextView) view.findViewById(R.id.lblPickerTitulo);
        TextView contenidoPicker = (TextView) view.findViewById(R.id.lblContenido);
        Button btnAceptar = (Button) view.findViewById(R.id.btnPickerAceptar);
        popup_title.setText("AVISO");
        popup_title.setGravity(Gravity.CENTER);
        contenidoPicker.setText(R.string.texto_mesa_desbloqueada_otro_dispositivo);

        final AlertDialog alertDialog = dialog;
        final Mesa mesaActual = mesa;
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                desbloqueaMesa(mesaActual.getIdMesa());
            }
        });
        dialog.show();
    }

}

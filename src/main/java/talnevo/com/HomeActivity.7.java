package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.example.usuario.pruebanaranjito3.TicketNaranjito;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLgruposCocina;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.DataBaseHelper;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Notificacion;
import talnevo.com.clases_simples.Salon;
import java.util.ArrayList;
import java.util.Calendar;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

public class                HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener
{
    private final Context               ctx;
    private ReceptorServer              receptorServer;
    private SharedPreferences           prefs;
    private DataBaseHelper              dbHelper;
    private ImageView                   btnHomeNotificacion;
    private Mesa                        mesa;
    public static Empleado              empleado;

    public static AdapterPagoParcial    adapterParcial;

    private ViewPager                   pager;
    private ArrayList<Mesa>             mesas;
    private ArrayList<Mesa>             mesasOcupadas;
    private TB_Ticket                   ticket;


    int opcXML;
    private Mesa mesaDestino;
    private Mesa    m;
    private ProgressDialog progDialog_DesbloquearMesaTask;
    private Integer        desbloquearMesa_procedencia;
    private ProgressDialog progDialog_OpcionesMesaTask;
    private Integer        opcionesMesaTask_procedencia;
    String estado;
    private int currentItem;
    int grCocina;
    String metodoPago;
    boolean dismiss;
    boolean cobroParcial;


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

    /**
     * This is a non-static inner class, so every receiver instance holds a reference to this
     * activity.
     */
    public abstract class                           ReceptorServer extends BroadcastReceiver
    {
        protected abstract void Servir(String idNotificacion);

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing ACCION extra yields -1 and falls to the default branch. Only action 1 is
            // handled.
            int accion = intent.getIntExtra("ACCION", -1);
            Log.i("HOME_ACTIVITY", "Broadcast recibido, accion:" + accion);
            switch (accion)
            {
                case 1:
                    Log.i("HOME_ACTIVITY", "Lineas para servir.");
                    Servir(intent.getStringExtra("ID_NOTIFICACION"));
                    break;

                default:
                    Log.wtf("HOME_ACTIVITY", "Esto no deberia estar ocurriendo");
                    break;
            }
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
        MenuActivity.tvTotal = (TextView) dialogView.findViewById(R.id.tvTotal);
        MenuActivity.tvTotal.setText("Total selección: 0.00€");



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


    public void anyadirInfoTicketDesdeTalneVo(TicketNaranjito t)
    {
        // Calendar.MONTH counts from 0, and no field is zero-padded. So January is written as
        // month 0, and a minute of 5 appears as ":5", not ":05".
        t.setFecha(ticket.getFecha().get(Calendar.DAY_OF_MONTH) + "/" + ticket.getFecha().get(Calendar.MONTH) + "/" + ticket.getFecha().get(Calendar.YEAR));
        t.setHora(ticket.getFecha().get(Calendar.HOUR_OF_DAY) + ":" + ticket.getFecha().get(Calendar.MINUTE));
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
}

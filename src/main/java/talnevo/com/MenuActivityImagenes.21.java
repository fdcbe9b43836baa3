package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import java.util.ArrayList;
import java.util.List;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements
        MultiSpinner.MultiSpinnerListener {

    private int i;
    private Mesa mesa;
    private ArrayList<Mesa> mesasOcupadas;
    private TB_Ticket ticket;
    private ArrayList<ArticuloTPV> articulosTPV;
    private boolean modoNotas;
    private Empleado empleado;
    Thread hilo;
    public List selectedPositions;

    String ticketOrden27;

    int contador = 0;

    private final Context ctx = this;

    private ArrayList<Salon> salones;
    boolean dismiss;
    boolean cobroParcial;
    String respuestaCerrar;
    boolean cancelado;
    boolean qr;

    class GridAdapterCombinadoExtras extends BaseAdapter {

        private ArrayList<ArticuloTPV> articulosTPV;
        private Context context;

        public GridAdapterCombinadoExtras(ArrayList<ArticuloTPV> articulosTPV,
                                          Context context) {
            super();
            this.articulosTPV = articulosTPV;
            this.context = context;
            // Each new adapter replaces the activity-wide selection with an empty list, so all
            // earlier selections are dropped.
            MenuActivityImagenes.this.selectedPositions = new ArrayList();
        }

        @Override
        public int getCount() {
            return this.articulosTPV.size();
        }

        @Override
        public Object getItem(int i) {
            return articulosTPV.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {


            ArticuloTPV articulo = (ArticuloTPV) getItem(position);
            // A fresh view is built on every call instead of reusing convertView, so the highlight
            // always matches selectedPositions.
            GridItemCombinadoView gridItemCombinadoView = new GridItemCombinadoView(
                    context, articulo);

            gridItemCombinadoView.display(selectedPositions.contains(position));

            return gridItemCombinadoView;
        }

        public void elimina(int listposition) {
            for(int i=0; i<selectedPositions.size(); i++){
                // The list is raw, so its elements must be Integers for this cast, and they are
                // compared by value.
                if((int)selectedPositions.get(i) == listposition){
                    selectedPositions.remove(i);

                }
            }
        }

        /**
         * Same value test as elimina, returning on the first match.
         */
        private boolean estaPulsado(int listposition) {
            for(int i=0; i<selectedPositions.size(); i++){
                if((int)selectedPositions.get(i) == listposition){
                    return true;
                }
            }
            return false;
        }
    }

    private void timeOut(final AlertDialog dialog) {
        // Cleared so that a cancellation left from an earlier payment does not end the new loop at
        // once.
        cancelado = false;

        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread and polls until the answer is exactly "[G_RESP=00]" or
                // cancelado is set. Any other answer, "[G_RESP=15]" included, keeps polling.
                // respuestaCerrar must be non-null before timeOut is called, or equals throws.
                while (!MenuActivityImagenes.this.respuestaCerrar.equals("[G_RESP=00]") && !MenuActivityImagenes.this.cancelado) {
                    if (cobroParcial) {
                        respuestaCerrar = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("26", "" + ticketOrden27, false);
                    } else {
                        respuestaCerrar = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("30", "" + ticket.getIdTicket(), false);
                    }

                    // Esperar 1 segundo antes de continuar
                    try {
                        // Each order already blocks until its reply, so the gap between orders is
                        // at least one second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged. The loop ends solely on its two conditions.
                        e.printStackTrace();
                    }
                }
                // Dismissing hands control to the dismiss listener, which decides what to do from
                // the last respuestaCerrar.
                dialog.dismiss();
            }
        };

        // The listener is registered before the thread starts, so a fast answer that dismisses the
        // dialog still reaches it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (respuestaCerrar.equals("[G_RESP=00]")) {
                    // Cerrado con exito ticket
                    cancelado = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setCancelable(false);
                    LayoutInflater inflater = LayoutInflater.from(MenuActivityImagenes.this);
                    View v = inflater.inflate(R.layout.layout_pago_exito, null);
                    builder.setView(v);
                    ImageView im = (ImageView) v.findViewById(R.id.imExito);
                    im.setImageResource(R.drawable.exito);
                    final AlertDialog dialog2 = builder.create();
                    dialog2.show();
                    // The success image stays 2000 ms before the activity moves to HomeActivity
                    // and finishes.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // Reset so a later timeOut polls again instead of reading the
                                    // old success and exiting at once.
                                    respuestaCerrar = "ko";
                                    dialog2.dismiss();
                                    qr = true;
                                    UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("10",
                                            "" + mesa.getIdMesa(), false);
                                    Intent intent = new Intent(ctx, HomeActivity.class);
                                    intent.putExtra("empleado", empleado); // Datos importantes hay que pasarlos
                                    intent.putExtra("mesasOcupadas", mesasOcupadas);
                                    if (modoNotas) {
                                        // In notes mode, -2 is passed instead of the table's salon
                                        // id.
                                        intent.putExtra("idSalonActual", -2);
                                    } else {
                                        intent.putExtra("idSalonActual", mesa.getIdSalon());
                                    }
                                    intent.putExtra("salones", salones);
                                    startActivity(intent);
                                    overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
                                    finish();
                                }
                            },
                            2000);
                } else if (respuestaCerrar.equals("[G_RESP=15]")) {
                    // After an error the result is reset and shown for 2000 ms. The activity stays
                    // open.
                    respuestaCerrar = "ko";
                    qr = false;
                    // Cerrado con error
                    cancelado = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setCancelable(false);
                    LayoutInflater inflater = LayoutInflater.from(MenuActivityImagenes.this);
                    View v = inflater.inflate(R.layout.layout_pago_error, null);
                    ImageView im = (ImageView) v.findViewById(R.id.imError);
                    im.setImageResource(R.drawable.error);
                    builder.setView(v);
                    final AlertDialog dialog2 = builder.create();
                    dialog2.show();
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    dialog2.dismiss();
                                }
                            },
                            2000);
                } else {
                    // Reached when the QR dialog is closed while no final answer has arrived and
                    // the polling thread is still running.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setMessage("Si cancela el QR está cancelando el proceso de pago y el usuario no podra finalizar el documento.");
                    builder.setTitle("Cancelar pago");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With "ko" and cancelado set, the polling loop ends at its next
                            // check.
                            respuestaCerrar = "ko";
                            cancelado = true;
                            qr = false;
                            String respuesta;
                            // The cancel order follows the same split as the polling orders. 29
                            // goes with ticketOrden27 when cobroParcial is set, and 28 goes with
                            // the ticket id otherwise.
                            if (cobroParcial) {
                                respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("29", "" + ticketOrden27, false);

                            } else {
                                respuesta = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("28", "" + ticket.getIdTicket(), false);
                            }
                            Log.d("MENU_ACTIVITY_IMAGENES", respuesta);
                            contador = 0;
                        }
                    });
                    // Declining re-shows the same dialog. Polling never stopped, so a later answer
                    // can still dismiss it.
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // Vuelve a mostrar el dialogo del QR
                            dialog.show();
                        }
                    });

                    builder.create().show();
                }
            }
        });

        hilo = new Thread(run);
        hilo.start();

    }

    private void pintarArticulosGrid2() {
    }

    /**
     * Returns true for null, empty, "[G_RESP=06]", and any answer containing "G_RESP=10" unless
     * dejarEntrar is set. Every other answer counts as success, for example "[G_RESP=00]" returns
     * false.
     */
    public boolean esRespuestaError(String respuesta, boolean dejarEntrar) {

        if (respuesta == null) {

            return true;

        } else if (respuesta.equals("")) {

            return true;

        } else if (respuesta.equals("[G_RESP=06]")) {

            return true;

        } else if (respuesta.contains("G_RESP=10")) {
            if (dejarEntrar) {
                return false;
            } else {
                return true;
            }

        } else {

            return false;

        }
    }

    @Override
    public void onItemsSelected(boolean[] selected) {

    }


    /**
     * Reuses the comment picker layout with the text field, the cancel button and the separator
     * hidden, leaving only the title and accept.
     */
    private void muestraDialogoSalirAplicacionKO() {

// 1. Instantiate an AlertDialog.Builder with its constructor

        View dialogLayout = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.picker_comentario_nuevo, (ViewGroup) this.findViewById(R.id.picker_comentario_nuevo));
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setView(dialogLayout);

        final AlertDialog alertDialog = builder.create();
        // 3. Get the AlertDialog from create()
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        // Obtener elementos y onClick
        final TextView lblTitulo = (TextView) dialogLayout.findViewById(R.id.lblPicker);
        final EditText texto = (EditText) dialogLayout.findViewById(R.id.txtPicker);
        Button aceptar = (Button) dialogLayout.findViewById(R.id.btnPickerAceptar);
        Button cancelar = (Button) dialogLayout.findViewById(R.id.btnPickerCancelar);
        View separador = dialogLayout.findViewById(R.id.separador);

        separador.setVisibility(View.GONE);
        cancelar.setVisibility(View.GONE);
        lblTitulo.setText(this.getResources().getString(R.string.orden_no_procesada_glop_ko)); //cablear en el dialogo tanto el titulo como el mensaje de la clase que llama al dialogo
        texto.setVisibility(View.GONE);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting disconnects first and then closes the dialog and the activity.
                UtilsConsultasGlop.disconnect();
                alertDialog.dismiss();
                MenuActivityImagenes.this.finish();


            }
        });
    }

    public class AdaptadorListaArticulos extends ArrayAdapter {

        Activity context;
        View item; //Declaramos la View del item

        //Constructor con parámetros activity
        AdaptadorListaArticulos(Activity context) {

            // ticket must be set before construction. The list shows the ticket's own lines.
            super(context, R.layout.lista_articulos_blanco, ticket.getTickets_lin()); //Carga Lista
            this.context = context; // Asociamos context con la activity que lo infla
            // Records each line's current units as its original units, so later changes can be
            // compared with the amounts at load time.
            for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
                ((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).setUnidadesOriginales(((TB_Ticket_Lin) ticket.getTickets_lin().get(i)).getUnidades());
            }

        }
    }
}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_xml.XMLformasPago;
import talnevo.com.android_xml.XMLgruposCocina;
import talnevo.com.android_xml.XMLnotas;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {
    int grCocina = 0;
    int lineaResaltada;
    private int  i, opcionesMesaTask_procedencia;
    private Mesa mesa;
    private Salon salon;
    private TB_Ticket ticket;
    private String cobrarMesaTask_descripcion;
    private AdaptadorListaArticulos adaptadorListaArticulos;              //Adaptador de artículos para pasar al LV.
    boolean dismiss, cobroParcial;
    double cantPago;
    public static AdapterPagoParcial adapterParcial;
    private SharedPreferences prefs;
    private ProgressDialog progDialog_PedirMesaTask, progDialog_OpcionesMesaTask;
    private final Context ctx=this;
    int densidad;





    /*
        Muestra un AlertDialog.Builder con todos los grupos de cocina disponibles para que seleccionemos uno.
        El grupo elegido se asigna a la línea resaltada del ticket y se lanza OpcionesMesaTask.
     */
    private void ordenCambiarGrupoCocinaAntes() {

        Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Dentro del método ordenCambiarGrupoCocina()");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView title = new TextView(ctx);

        title.setText(R.string.picker_seleccionar_grupo_cocina);

        title.setPadding(10, 10, 10, 10);
        title.setBackgroundColor(Color.parseColor("#009933"));
        title.setTextSize(20);
        title.setTextColor(Color.WHITE);
        builder.setCustomTitle(title);


        // obtenemos la lista de descripciones de los grupos de cocina disponibles
        final String[] datos = XMLgruposCocina.getDescripcionGrupoCocinaArrayString();

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, datos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // Even and odd rows get alternating backgrounds so adjacent groups are easy to
                // tell apart.
                if (position % 2 == 0) {
                    // row #0, #2, #4 ... set event1 background
                    if (view != null) {
                      view.setBackgroundColor((MenuActivityImagenes.this.getResources()).getColor(R.color.whiteFF));
                    }
                } else {
                    // row #1, #3, #5 ... set event2 background
                    if (view != null) {
                        view.setBackgroundColor( (MenuActivityImagenes.this.getResources()).getColor(R.color.COLOR_PARA_SERVIR));
                    }
                }

                TextView textView2 = (TextView) view.findViewById(android.R.id.text1);
                textView2.setTextColor(Color.parseColor("#000000"));

                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metricas = new DisplayMetrics();
                display.getMetrics(metricas);

                // Si el ancho supera 1300 píxeles y la densidad es 2, el tamaño de la letra debe ser mayor.
                if (metricas.widthPixels > 1300 && densidad == 2) {
                    Log.d("MENU_ACTIVITY_IMAGENES", "getView: tamaño grande");
                    title.setTextSize(40);
                    textView2.setTextSize(35);
                    textView2.setPadding(10, 1, 1, 1);
                }
                else {
                    title.setTextSize(25);
                    textView2.setTextSize(20);
                    textView2.setPadding(5, 1, 1, 1);  // Espacio desde la izquierda hasta la letra
                }
                return view;
            }
        };

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The group is found again by its description, with which indexing datos, so the
                // chosen row maps to a group id. The same lookup runs twice, once for the line and
                // once for grCocina.
                ticket.getTickets_lin().get(lineaResaltada).setIdGrupoCocina(XMLgruposCocina.getGrupoCocinaByDescripcion(datos[which]).getIdGrupoCocina());
                grCocina = XMLgruposCocina.getGrupoCocinaByDescripcion(datos[which]).getIdGrupoCocina();
                // procedencia is set before the task starts so OpcionesMesaTask reads the value
                // for this path; 5 is used here and 3 by the charging paths.
                opcionesMesaTask_procedencia=5;
                // The task runs on the shared thread pool, so it may overlap other tasks. The
                // toast and list refresh below run at once, without waiting for it to finish.
                new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR,mesa);
                Log.d("cambiogr", lineaResaltada + ","+ grCocina);
                Toast toast = Toast.makeText(ctx, R.string.quickaction_linea_cambiada_grupo_cocina, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // modo_color defaults to true; only when it is turned off does the toast get a red
                // background.
                boolean modo_color=prefs.getBoolean("modo_color", true);
                if(!modo_color){
                    toast.getView().setBackgroundColor(Color.RED);
                }
                toast.show();
                adaptadorListaArticulos.actualizaListViewListaArticulos();  // forzamos una actualización del LV
            }
        });
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The dialog cannot be closed with the back key, so the Cancel button is the only way out
        // without choosing a group.
        builder.setCancelable(false);
        final AlertDialog al = builder.create();
        al.show();
        // Gravity is applied after show(), once the dialog window exists.
        al.getWindow().setGravity(Gravity.CENTER);
    }

    private void ordenCobrarTicket(final Mesa mesa)
    {
        CharSequence[] items = XMLformasPago.getDescripcionFormasPago(prefs);         //Obtenemos el array de las formas de pago
        // A null array means no payment methods are available; only a warning toast is shown and
        // nothing is charged.
        if (items != null) {
            // A null salon is replaced by an empty one so its document type can be read and
            // defaulted.
            if (salon == null) {
                salon = new Salon();
            }
            // A missing document type falls back to XMLnotas.tipoDoc, so the FACTURA check below
            // never runs against null.
            if(salon.getTipoDocumento()==null){
                salon.setTipoDocumento(XMLnotas.tipoDoc);
            }
            // In a FACTURA salon a ticket with idCliente -1 has no client assigned. The warning
            // stops the charge and no payment method list is shown. The comparison is
            // case-sensitive.
            if (salon.getTipoDocumento().equals("FACTURA") && (ticket.getIdCliente() == -1)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Aviso importante");
                alertDialog.setMessage("La mesa seleccionada pertenece a un salón donde es obligatorio realizar documentos de venta FACTURAS. Para finalizarlo debe asignar un cliente. Recuerde que para que la factura sea legal el cliente debe disponer en su ficha de todos los datos fiscales (Nombre, Dirección, Cod. postal, Localidad, Provincia y NIF).");
                alertDialog.setPositiveButton("Aceptar", null);
                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.picker_seleccionar_forma_pago);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        cobrarMesaTask_descripcion = (String) items[item];      //Devuelve la cadena que corresponde con el item seleccionado.
                        // cobro parcial

                        boolean pago_parcial=prefs.getBoolean("pago_parcial", false);

                        // The complete-or-partial question appears only when the pago_parcial
                        // preference is on and the ticket has no partial amount yet. Otherwise the
                        // full total is charged directly.
                        if (pago_parcial==true && ticket.getImportePagoParcial()==0)
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MenuActivityImagenes.this);
                            alertDialog.setTitle("Tipo de pago");
                            alertDialog.setMessage("¿Como desea realizar el pago?");
                            alertDialog.setPositiveButton("Completo", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String msg = getResources().getString(R.string.progress_bar_intentando_conectar); // mensaje de espera
                                    // The progress dialog is indeterminate and cannot be
                                    // cancelled, so it stays up until the task closes it.
                                    MenuActivityImagenes.this.progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", msg, true, false);
                                    MenuActivityImagenes.this.progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER); // centrar el dialogo flotante
                                    cobroParcial = false;
                                    // A complete payment charges the full ticket total from
                                    // calculaPrecioTotal.
                                    cantPago = calculaPrecioTotal(ticket);
                                    opcionesMesaTask_procedencia = 3;
                                    // The task receives the activity field mesa, not the mesa
                                    // parameter of ordenCobrarTicket, which shadows it inside this
                                    // method.
                                    new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, MenuActivityImagenes.this.mesa);
                                }
                            });
                            alertDialog.setNegativeButton("Parcial", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    pagoParcialArticulos();
                                }
                            });
                            // Showing Alert Message
                            alertDialog.create().show();
                        } else {
                            cobroParcial = false;
                            cantPago = calculaPrecioTotal(ticket);
                            String msg = getResources().getString(R.string.progress_bar_intentando_conectar); // mensaje de espera
                            progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", msg, true, false);
                            progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER); // centrar el dialogo flotante
                            opcionesMesaTask_procedencia = 3;
                            new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, MenuActivityImagenes.this.mesa);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {

            Toast toast = Toast.makeText(ctx, R.string.aviso_ninguna_forma_pago,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, -100);
            boolean modo_color = prefs.getBoolean("modo_color", true);
            if (!modo_color) {
                toast.getView().setBackgroundColor(Color.RED);
            }
            toast.show();
        }
    }

    /*
    Muestra a pantalla completa las líneas del ticket para seleccionar las que se pagan de forma parcial.
    Al pulsar el botón de pagar se valida la selección y se lanza OpcionesMesaTask con cobro parcial.
    Al cerrar el diálogo se restauran las unidades originales de todas las líneas.
     */
    private void pagoParcialArticulos() {
        LayoutInflater inflater = (LayoutInflater) UtilsApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pago_aprcial_articulo, (ViewGroup) findViewById(R.id.picker_mesa));
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        ListView listView = (ListView) layout.findViewById(R.id.list_articulos);
        FloatingActionButton pagar = (FloatingActionButton) layout.findViewById(R.id.btPagar);
        TextView textView = (TextView) layout.findViewById(R.id.tvMesa);
        textView.setText("Mesa: " + mesa.getNumeroMesa());
        // The shared MenuActivity.tvTotal is pointed at this dialog's label and reset to a zero
        // total each time the selector opens.
        MenuActivity.tvTotal = (TextView) layout.findViewById(R.id.tvTotal);
        MenuActivity.tvTotal.setText("Total selección: 0.00€");
        // adapterParcial is static and rebuilt on every opening, so other code reading it sees the
        // lines of the current ticket.
        adapterParcial=null;

        adapterParcial = new AdapterPagoParcial(ctx, ticket.getTickets_lin());
        listView.setAdapter(adapterParcial);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        builder.setView(layout);
        final AlertDialog pagoParcial = builder.create();
        pagoParcial.show();

        // Closing the dialog resets every line's units to getUnidadesOriginales(). Units changed
        // in the selector therefore never stay on the ticket after it closes, whether or not a
        // payment was started.
        pagoParcial.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                System.out.println("DISMISS BUENO BUENO");
                for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
                    ticket.getTickets_lin().get(i).setUnidades(ticket.getTickets_lin().get(i).getUnidadesOriginales());
                }
            }
        });

        pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean cobro = false;
                boolean extra_sin_padre = true;
                boolean todo_ticket = true;
                // cobro becomes true when at least one line is selected; the units chosen do not
                // matter here.
                for (int i = 0; i < adapterParcial.seleccionados.size(); i++) {
                    if (adapterParcial.seleccionados.get(i)) {
                        cobro = true;
                    }
                }
                // A selected line whose idParentLin is not "0" is an extra; its parent is the line
                // whose idLinTicket, as text, equals that value. If that parent is present but
                // unselected, the payment is refused.
                for (int i = 0; i < adapterParcial.seleccionados.size(); i++) {
                    if (adapterParcial.seleccionados.get(i)) {
                        if (!adapterParcial.values.get(i).getIdParentLin().equals("0")) {
                            String padre = adapterParcial.values.get(i).getIdParentLin();
                            for (int j = 0; j < adapterParcial.values.size(); j++) {
                                if((adapterParcial.values.get(j).getIdLinTicket() + "").equals(padre)) {
                                    if (adapterParcial.seleccionados.get(j)==(false)){
                                        extra_sin_padre = false;
                                    }
                                }
                            }
                        }
                    }
                }
                for (int i = 0; i < adapterParcial.seleccionados.size(); i++) {
                    if (todo_ticket==true){
                        if (!adapterParcial.seleccionados.get(i)){
                            todo_ticket = false;
                        }
                        else if (adapterParcial.seleccionados.get(i) && adapterParcial.values.get(i).getUnidades() == adapterParcial.values.get(i).getUnidadesOriginales()){
                            todo_ticket = true;
                        }
                        else {
                            todo_ticket = false;
                        }
                    }else {
                        break;
                    }
                }
                if (todo_ticket) {
                    Toast.makeText(ctx, "Se han seleccionado todos los artículos del documento y no es posible realizar un pago parcial. Debe volver y realizar un pago completo.", Toast.LENGTH_LONG).show();
                }else if (!extra_sin_padre){
                    Toast.makeText(ctx, "No se puede realizar el pago de un artículo extra si no se selecciona al menos una unidad de su artículo padre.", Toast.LENGTH_LONG).show();
                }else if (cobro) {

                    String msg = getResources().getString(R.string.progress_bar_intentando_conectar); // mensaje de espera
                    // If the progress dialog cannot be shown, the error is only printed and the
                    // partial charge is still launched.
                    try {
                        progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", msg, true, false);
                        progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER); // centrar el dialogo flotante
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The partial path marks cobroParcial but does not set cantPago here.
                    cobroParcial = true;
                    opcionesMesaTask_procedencia = 3;
                    new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);
                } else {
                    Toast.makeText(ctx, "No hay nigún artículo seleccionado para el pago.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }



    private void pedimosMesaYtraspasamosLineaAsociadas(Mesa mesa) {

        String msg = getResources().getString(R.string.progress_bar_intentando_conectar); // mensaje de espera
        // Both table-request methods share progDialog_PedirMesaTask, so showing a new one replaces
        // the reference to any previous one.
        progDialog_PedirMesaTask = ProgressDialog.show(ctx, "", msg, true, false);
        progDialog_PedirMesaTask.getWindow().setGravity(Gravity.CENTER); // centrar el dialogo flotante

        // The associated-tables variant runs PedirMesaTaskAsociadas instead of PedirMesaTask; the
        // progress setup is the same.
        new PedirMesaTaskAsociadas().executeOnExecutor(PedirMesaTaskAsociadas.THREAD_POOL_EXECUTOR, mesa);                                //Paso la mesa seleccionada al AsyncTask
    }

    private void pedimosMesaYtraspasamosLinea(Mesa mesa) {

        String msg = getResources().getString(R.string.progress_bar_intentando_conectar); // mensaje de espera
        progDialog_PedirMesaTask = ProgressDialog.show(ctx, "", msg, true, false);
        progDialog_PedirMesaTask.getWindow().setGravity(Gravity.CENTER); // centrar el dialogo flotante

        new PedirMesaTask().executeOnExecutor(PedirMesaTask.THREAD_POOL_EXECUTOR, mesa);                                //Paso la mesa seleccionada al AsyncTask
    }

    private void pintaEstadoTicketLOG() {


        // contDetalle is not reset per line, so detail numbers run on across the whole ticket. For
        // example, two lines with 2 and 3 details log details 0 to 4.
        int contLinea = 0, contDetalle = 0;

        for (TB_Ticket_Lin tb : ticket.getTickets_lin()) {

            Log.d("MENU_ACTIVITY_IMAGENES", "pintaEstadoTicketLOG: Linea: " + contLinea + " - " + tb.getDescripcion());
            contLinea++;
            for (TB_Ticket_Lin_Detalle detalle : tb.getDetalles()) {
                Log.d("MENU_ACTIVITY_IMAGENES", "pintaEstadoTicketLOG: Detalle: " + contDetalle + " - " + detalle.getDescripcion());
                contDetalle++;
            }

        }

    }
}

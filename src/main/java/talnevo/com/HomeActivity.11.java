package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_xml.XMLClientes;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.ArticuloAutomatico;
import talnevo.com.clases_simples.Cliente;
import talnevo.com.clases_simples.Mesa;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {
    /**
     * This flag is static, so it is shared by every instance. It chooses order "31" over "01" when
     * the table's ticket is fetched.
     */
    public static boolean vieneTraspaso = false;
    private final Context ctx;
    private SharedPreferences prefs;

    private String idTicket;
    private Mesa m;
    private TB_Ticket ticket;
    private ViewPager pager;
    /**
     * clienteSeleccionado and posCli persist across the recursive calls to buscarCliente and carry
     * the mark from one list to the next.
     */
    boolean clienteSeleccionado, dismiss;
    int posCli;
    private Integer opcionesMesaTask_procedencia;
    private Cliente cliente;
    TB_Ticket ticket2;
    private boolean buscarCliente;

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
                       String aux = (String) nombresClientes.get(i);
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
                                    // Every entry of getTopArticulos is cast to
                                    // ArticuloAutomatico. Any other type throws
                                    // ClassCastException.
                                    lista_item_art.add(((ArticuloAutomatico) cliente.getTopArticulos().get(i)).getDescripcionCocina());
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
                            Toast.makeText(ctx,"Primero debe seleccionar un cliente",0);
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
}

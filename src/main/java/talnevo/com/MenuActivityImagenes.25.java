package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosExtra;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Order-taking screen that shows articles as images. The chosen article and its sale formats
 * become lines of the current ticket, and the pideXML results drive which dialog or line comes
 * next.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    /**
     * Static, so the list is shared by every instance of this screen. null means the last format
     * request failed, and the cases below check for that.
     */
    private static ArrayList<ArticuloFormato> formatosTPV;

    ArticuloFormato artFor;
    private ArticuloFormato articuloFormatoSeleccionado;
    private TB_Ticket ticket;
    private boolean terminado;
    private SharedPreferences prefs;
    private final Context ctx = this;
    private ArrayList<ArticuloTPV> articulosCombi;
    String descripcion1 = "";

    /**
     * Combined description that gets longer as each part is joined with "+".
     */
    String rutaArticulo;
    /**
     * Name of the article being added as the next part of a combination.
     */
    String rutaArticuloCombinado;
    String ruta;
    /**
     * Id of the first article of a combination. It is -1 until one is chosen.
     */
    int idArticulo1 = -1;

    private ProgressDialog progDialog_OpcionesMesaTask;

    private int opcionesMesaTask_procedencia;
    private Mesa mesa;
    private ArrayList<Mesa> mesasOcupadas;
    /**
     * true until the first part of a combination (type other than 0) has created its ticket line
     * at index 0.
     */
    boolean primeraInvocacion;
    /**
     * Units passed as original units to every line built on this screen. The menu count dialog
     * sets it.
     */
    int undOriginales;
    boolean menuPulsado;
    private Empleado empleado;
    /** lineaResaltada hace referencia a la posición de articulo en el array ticket_lin que está resaltado*/
    int lineaResaltada;
    float unidades;
    float precio;

    private FamiliaTPV familiaTPVseleccionada;
    ArrayList<FamiliaTPV> superFamiliasTPV;
    int numArticulos;

    private int opcXML;
    private String respuesta;

    private ArticuloTPV articuloTPVseleccionado;
    ArticuloFormato artForCombi = null;
    private ArrayList<ArticuloTPV> articulosTPV;

    private ListView listViewMenuListaArticulos;

    private AdaptadorListaArticulos adaptadorListaArticulos;

    boolean articuloResaltado = false;

    int idArticuloResaltado;

    Dialog dialogCombinados;
    Dialog dialogCombinadosExtra;
    int aux = 0;
    boolean dismiss;

    /**
     * Pide XML's
     */
    class pideXML extends AsyncTask<Object, Object, Object> {
        String formatoEspecial;
        ArrayList<ArticuloTPV> artPrueba;
        ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;

        @Override
        protected Object doInBackground(Object... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Object values) {

            switch (opcXML) {
                case 1:
                    // noConexion is cleared after the toast so that the next result does not
                    // report the same connection failure again.
                    if(noConexion){
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 1: onPostExecute: NO TIENE WIFI");
                        Toast toast = Toast.makeText(ctx, R.string.error_WIFI_familias, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, -100);
                        toast.show();
                        noConexion = false;
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 1: onPostExecute: Fin case");
                    break;
                case 2:
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Inicio case");

                    if (noConexion) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: No tiene WIFI");
                        Toast toast = Toast.makeText(ctx, R.string.error_WIFI_articulos, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, -100);
                        if (!prefs.getBoolean("modo_color", true)) {
                            toast.getView().setBackgroundColor(Color.RED);
                        }
                        toast.show();
                        noConexion = false;
                    } else {
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Empieza con valor: "+articuloTPVseleccionado.getDescripcion());

                        try {
                            // A literal "null" text, a null field (caught as NullPointerException)
                            // and the demo version are all turned into "-1". "-1" means the
                            // formats come from formatosTPV and not from the article's own format
                            // id.
                            if (formatoEspecial.equals("null") || UtilsApp.isVersionDemo()) {
                                formatoEspecial = "-1";
                            }
                        } catch (NullPointerException e) {
                            formatoEspecial = "-1";
                        }

                        // formatosTPV decides the path. If it is null, only a log line is written.
                        // More than one format opens the format picker. Exactly one is handled
                        // inline. An empty list does nothing.
                        if (formatoEspecial.equals("-1") || UtilsApp.isVersionDemo()) {
                            if (formatosTPV == null) {

                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Petición de art_format.xml vía SOCKET: ERROR CONEXION. formatosTPV == null");

                            } else {
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Petición de art_format.xml vía SOCKET: OK. formatosTPV != null");
                                if (formatosTPV.size() > 1) {

                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op2: onPostExecute: Tiene más de 1 formato: Enviando pintarFormatos()");
                                    pintarFormatos(false, "");

                                } else {
                                    if (formatosTPV.size() > 0) {
                                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Tiene 1 formato");
                                        ArticuloFormato formulas = formatosTPV.get(0);
                                        artFor = formulas;

                                        // The format is checked in this order: menu first, then
                                        // primary combined, then anything else. A secondary
                                        // combined format falls through to the plain-article
                                        // branch.
                                        if (artFor.isEsMenu()) {
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: El formato es un menú");
                                            final Context mContext = ctx;
                                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                                            View layout;
                                            if (prefs.getBoolean("modo_color", true)) {
                                                layout = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
                                            } else {
                                                layout = inflater.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                            builder.setView(layout);
                                            final AlertDialog alertDialogPicker = builder.create();
                                            alertDialogPicker.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                            alertDialogPicker.getWindow().setGravity(Gravity.CENTER);
                                            final TextView lblPicker = (TextView) layout
                                                    .findViewById(R.id.lblPicker);
                                            final EditText txtPicker = (EditText) layout
                                                    .findViewById(R.id.txtPicker);
                                            Button btnPickerAceptar = (Button) layout
                                                    .findViewById(R.id.btnPickerAceptar);
                                            Button btnPickerCancelar = (Button) layout
                                                    .findViewById(R.id.btnPickerCancelar);

                                            // When the menu adds up its articles' prices, only one
                                            // menu can be ordered at a time. Aceptar rejects any
                                            // count above 1.
                                            final boolean maxunmenu = artFor.getSumaPrecioMenu();

                                            String num = "" + getResources().getString(R.string.picker_menus_numero);
                                            lblPicker.setText(num);
                                            // The count is pre-filled with the table's diner count
                                            // when that is above 0, and left empty otherwise.
                                            if (ticket.getComensales() > 0) {
                                                txtPicker.setText("" + ticket.getComensales());
                                            } else {
                                                txtPicker.setText("");
                                            }
                                            txtPicker.setSelection(txtPicker.getText().length());
                                            txtPicker.setFilters(new InputFilter[]{new NoDotInputFilter(ctx)});

                                            try {
                                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Mostrando dialogo cantidad de menú");
                                                alertDialogPicker.show();
                                                alertDialogPicker.setCanceledOnTouchOutside(false);
                                            } catch (Exception ex) {
                                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: Exception");
                                            }
                                            // The plus and minus buttons are looked up and wired
                                            // only when modo_color is true, which is when the
                                            // picker_mesa_claro layout was inflated.
                                            if (prefs.getBoolean("modo_color", true)) {
                                                ImageButton btPlus = (ImageButton) layout
                                                        .findViewById(R.id.btMas);
                                                ImageButton btMinus = (ImageButton) layout
                                                        .findViewById(R.id.btMenos);
                                                btPlus.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Text with no digits counts as empty. Plus then
                                                        // sets 1 and minus sets 0.
                                                        if (!txtPicker.getText().toString().replaceAll("\\D+","").equals("")) {
                                                            int num = Integer.valueOf(txtPicker.getText().toString()) + 1;
                                                            txtPicker.setText(num + "");
                                                        }else{
                                                            txtPicker.setText("1");
                                                        }
                                                    }
                                                });

                                                btMinus.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (!txtPicker.getText().toString().replaceAll("\\D+","").equals("")) {

                                                            int num = Integer.valueOf(txtPicker.getText().toString()) - 1;
                                                            txtPicker.setText(num + "");
                                                        } else {
                                                            txtPicker.setText("0");
                                                        }
                                                    }
                                                });
                                            }
                                            btnPickerAceptar.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: btnPickerAceptar.onClick: " + articuloTPVseleccionado.getDescripcion() + " - " + articuloTPVseleccionado.getIdArticuloTPV());
                                                    // Non-digit characters are stripped before the
                                                    // check. Empty or "0" does nothing and the dialog
                                                    // stays open. For example, "3" gives 3 menus.
                                                    String n = txtPicker.getText().toString().replaceAll("\\D+","");
                                                    if(!n.equals("") && !n.equals("0")) {
                                                        int aux = Integer.valueOf(txtPicker.getText().toString().trim());
                                                        if (maxunmenu && aux > 1) {
                                                            Toast.makeText(UtilsApp.getContext(), "Este menú dispone de la configuración de la suma de la tarifa de los articulos, por lo que solo puede introducir un menu simultanamente", Toast.LENGTH_LONG).show();
                                                        } else {
                                                            String descripcion = articuloTPVseleccionado.getDescripcion();
                                                            int cantidad = Integer.parseInt(txtPicker.getText().toString().replaceAll("\\D+", ""));
                                                            Log.d("PRUEBA", "onClick: " + txtPicker.getText());
                                                            Log.d("PRUEBA", "onClick2: " + cantidad);

                                                            // The chosen count is stored in undOriginales and
                                                            // passed to the line both as its units and as its
                                                            // original units.
                                                            undOriginales = cantidad;
                                                            float price;
                                                            TB_Ticket_Lin comida;
                                                            // A non-empty grupococina preference replaces the
                                                            // article's own kitchen group for every line built
                                                            // here. It must parse as an int.
                                                            String grupoCocina = prefs.getString("grupococina", "");
                                                            try {

                                                                // If the current salon has no tariff for this
                                                                // format, the price becomes 0 and a non-cancelable
                                                                // alert is shown, but the line is still built with
                                                                // that price.
                                                                price = artFor.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();

                                                            } catch (Exception ex) {
                                                                price = 0;
                                                                AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                                                alertDialog.setCancelable(false);
                                                                alertDialog.getWindow().setGravity(Gravity.CENTER);
                                                                alertDialog.show();
                                                                ex.printStackTrace();
                                                            }
                                                            if (!grupoCocina.equals("")) {
                                                                comida = new TB_Ticket_Lin(descripcion, articuloTPVseleccionado.getDescripcionCocina(), true, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), Integer.parseInt(grupoCocina), -1, price, false, UtilsNetwork.getMacAddress(ctx), cantidad, undOriginales, -5);
                                                            } else {
                                                                comida = new TB_Ticket_Lin(descripcion, articuloTPVseleccionado.getDescripcionCocina(), true, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), articuloTPVseleccionado.getIdGrupoCocina(), -1, price, false, UtilsNetwork.getMacAddress(ctx), cantidad, undOriginales, -5);
                                                            }
                                                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: btnPickerAceptar.onClick: Crea TB_Ticket_Lin");
                                                            comida.setSumaArtMenu(artFor.getSumaPrecioMenu());
                                                            comida.setTarifaMenuSumar(artFor.getTarifaMenuSumar());

                                                            // A menu that adds up its articles' prices is
                                                            // flagged with importe modificado = 1.
                                                            if (comida.getSumaArtMenu() == true) {
                                                                comida.setImporteModificado(1);
                                                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: btnPickerAceptar.onClick: .txtMenuListViewArticulo.setOnLongClick SetImportemodificado");
                                                            } else {
                                                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: btnPickerAceptar.onClick: No suma");
                                                            }
                                                            // The menu line is not added to this ticket. It is
                                                            // handed to SeleccionarMenuActivity together with
                                                            // the ticket, table and count, and this screen then
                                                            // finishes.
                                                            menuPulsado = true;
                                                            Intent i = new Intent(ctx, SeleccionarMenuActivity.class);

                                                            i.putExtra("ticket_lin", comida);
                                                            i.putExtra("mesa", mesa);
                                                            i.putExtra("empleado", empleado);
                                                            i.putExtra("ticket", ticket);
                                                            i.putExtra("idArticuloMenu", articuloTPVseleccionado.getIdArticuloTPV());
                                                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: btnPickerAceptar.onClick: enviando datos en el intent:" + articuloTPVseleccionado.getIdArticuloTPV() + " - " + articuloTPVseleccionado.getDescripcion() + " Ticket_Lin creada");
                                                            Log.d("PRUEBA", "onClick: unidades en el intent: " + cantidad);
                                                            i.putExtra("numeroDeMenus", cantidad);
                                                            i.putExtra("mesasOcupadas", mesasOcupadas);
                                                            i.putExtra("tarifaSalActual", tarifaSalonActual);
                                                            i.putExtra("familia", familiaTPVseleccionada.getIdFamiliaTPV());
                                                            startActivity(i);
                                                            artFor = null;
                                                            finish();
                                                        }
                                                    }
                                                }
                                            });

                                            btnPickerCancelar.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alertDialogPicker.dismiss();
                                                }
                                            });
                                        } else if (artFor.isEsCombinado() && !(artFor.isEsCombinado() && artFor.esSecundario())) {
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: El formato es combinado");
                                            //----con formatosTPV.size() == 1---------------------------------------------------------------------------------

                                            ruta = rutaArticulo;
                                            articulosTPV = getArticulosByIdFamilia(artFor.getIdGrupoVentaAsociado());

                                            if (articulosTPV == null) {
                                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Petición de readArticulosTpvXMLbyIDfamilia vía SOCKET: ERROR CONEXION.");

                                            } else {
                                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: articulosTPV != null");
                                                artForCombi = artFor;
                                                articulosCombi = getArticulosByIdFamilia(artFor.getIdGrupoVentaAsociado());

                                                idArticulo1 = articuloTPVseleccionado.getIdArticuloTPV();
                                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: " + artFor.getTipoCombinado());
                                                // Any combination type except 1 opens the
                                                // second-article picker. Type 1 adds the line at
                                                // once, using ruta as its description, and then
                                                // opens the extras picker.
                                                if (artFor.getTipoCombinado() != 1) {
                                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Enviando pintarComb()");
                                                    Log.d("PRUEBA", "onPostExecute: pintar comb 2");
                                                    pintarComb();
                                                }
                                                else {
                                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Enviando pintarCombExtras()");
                                                    Log.d("MENU_ACTIVITY_IMAGENES","pintarFormatos(): onItemClick: El tipo de combinado es 1");
                                                    Log.d("MENU_ACTIVITY_IMAGENES","pintarFormatos(): onItemClick: "+ruta);
                                                    Log.d("MENU_ACTIVITY_IMAGENES","pintarFormatos(): onItemClick: "+idArticulo1);
                                                    Log.d("MENU_ACTIVITY_IMAGENES","pintarFormatos(): onItemClick: "+empleado.getIdEmpleado());
                                                    Log.d("MENU_ACTIVITY_IMAGENES","pintarFormatos(): onItemClick: "+artFor.getIdFormatoVenta());
                                                    Log.d("MENU_ACTIVITY_IMAGENES","pintarFormatos(): onItemClick: "+artFor.getIdGrupoCocina());
                                                    Log.d("MENU_ACTIVITY_IMAGENES","pintarFormatos(): onItemClick: "+undOriginales);

                                                    float price;
                                                    final TB_Ticket_Lin comida;
                                                    String grupoCocina = prefs.getString("grupococina", "");
                                                    try {
                                                        price = artFor.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                                    } catch (Exception ex) {
                                                        price = 0;
                                                        AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                                        alertDialog.setCancelable(false);
                                                        alertDialog.getWindow().setGravity(Gravity.CENTER);
                                                        alertDialog.show();
                                                        ex.printStackTrace();
                                                    }
                                                    if (!grupoCocina.equals("")) {
                                                        // Combined lines of type 1 start with quantity 1 and
                                                        // use the format's kitchen group unless grupococina
                                                        // overrides it.
                                                        comida = new TB_Ticket_Lin(ruta, ruta, false, idArticulo1, empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), Integer.parseInt(grupoCocina), -1, price, false, false, UtilsNetwork.getMacAddress(ctx.getApplicationContext()), 1, undOriginales, "", -5);
                                                    } else {
                                                        comida = new TB_Ticket_Lin(ruta, ruta, false, idArticulo1, empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), artFor.getIdGrupoCocina(), -1, price, false, false, UtilsNetwork.getMacAddress(ctx.getApplicationContext()), 1, undOriginales, "", -5);
                                                    }
                                                    // ticket.add appends the line, so resaltaUltimaLinea
                                                    // highlights the line just added.
                                                    ticket.add(comida);

                                                    articuloResaltado = false;

                                                    // The description, price and quantity questions are
                                                    // asked only after the line exists and is
                                                    // highlighted, because they act on the highlighted
                                                    // line.
                                                    if (artFor.getPreguntaDescripcion()) {
                                                        adaptadorListaArticulos.preguntaDescripción();
                                                    }
                                                    if (artFor.getPreguntaPrecio()) {
                                                        adaptadorListaArticulos.preguntaPrecio();
                                                    }
                                                    if (artFor.getPreguntaCantidad()) {
                                                        adaptadorListaArticulos.preguntaCantidad();
                                                    }

                                                    Log.d("MENU_ACTIVITY_IMAGENES", "AdapterElementosMenuFormatos : onClick: Actualizando datos");
                                                    adaptadorListaArticulos.actualizaListViewListaArticulos();
                                                    adaptadorListaArticulos.resaltaUltimaLinea();
                                                    Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Artículo añadido a la lista: " + ruta + " " + idArticulo1 + "  " + artFor.getNombreFormatoVenta() + " €" + comida.getImporteUd());
                                                    pintarCombExtras();
                                                }
                                            }
                                        } else {
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: El formato No es combinado O el formato es combinado y es secundario");
                                            float price;
                                            TB_Ticket_Lin comida;
                                            String ticketDesc = articuloTPVseleccionado.getDescripcion();
                                            try {
                                                price = artFor.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                            } catch (Exception ex) {
                                                price = 0;
                                                AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                                alertDialog.setCancelable(false);
                                                alertDialog.getWindow().setGravity(Gravity.CENTER);
                                                alertDialog.show();
                                                ex.printStackTrace();
                                            }
                                            String grupoCocina = prefs.getString("grupococina", "");
                                            if (!grupoCocina.equals("")) {
                                                comida = new TB_Ticket_Lin(ticketDesc, articuloTPVseleccionado.getDescripcionCocina(), false, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), Integer.parseInt(grupoCocina), -1, price, false, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, "", -5);
                                            } else {
                                                comida = new TB_Ticket_Lin(ticketDesc, articuloTPVseleccionado.getDescripcionCocina(), false, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), artFor.getIdGrupoCocina(), -1, price, false, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, "", -5);
                                            }
                                            ticket.add(comida);
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Artículo añadido a la lista: " + articuloTPVseleccionado.getIdArticuloTPV() + " " + articuloTPVseleccionado.getDescripcion());

                                            articuloResaltado = false;
                                            adaptadorListaArticulos.actualizaListViewListaArticulos();
                                            adaptadorListaArticulos.resaltaUltimaLinea();
                                            Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio6");
                                            txtMenuImporte.setText(calculaPrecioTotal(ticket) + " €");
                                            if (artFor.isActivarArticulosExtra()) {
                                                muestraComentariosyArtAuto();
                                            }
                                            if (artFor.getPreguntaCantidad()) {
                                                adaptadorListaArticulos.preguntaCantidad();
                                            }
                                            if (artFor.getPreguntaDescripcion()) {
                                                // lineaResaltada must already point at the line
                                                // added above, or the wrong line gets the
                                                // description flag.
                                                ticket.getTickets_lin().get(lineaResaltada).setPreguntaDescripcion(true);
                                                adaptadorListaArticulos.preguntaDescripción();
                                            }
                                            if (artFor.getPreguntaPrecio()) {
                                                adaptadorListaArticulos.preguntaPrecio();
                                            }
                                            // A positive article count from the format sets
                                            // numSumaAE. Otherwise any earlier value is reset to
                                            // 0.
                                            if (artFor.getSumaArticulos() > 0) {
                                                numSumaAE = artFor.getSumaArticulos();
                                            } else if(numSumaAE != 0){
                                                numSumaAE = 0;
                                            }
                                            Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh12");
                                            refreshViewMenuActionBar();
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: El formato no es especial");
                            // The article's idformato must be a numeric string, or parseInt throws
                            // NumberFormatException.
                            int idFormato = Integer.parseInt(articuloTPVseleccionado.getIdformato());
                            int j = 0;
                            boolean encontrado = false;
                            // Al salir del bucle, j - 1 es la posición del formato encontrado
                            for (; j < formatosTPV.size() && !encontrado; j++) {
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: Tamaño forTPV: " + formatosTPV.size() + " idformato " + formatosTPV.get(j).getIdFormatoVenta() + " aux: " + aux);
                                if (formatosTPV.get(j).getIdFormatoVenta() == idFormato) {
                                    formatosTPV.get(j);
                                    encontrado = true;
                                }
                            }
                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: .onclickarticulos j: " + j + " tamaño formatos" + formatosTPV.size() + " CONTADOR: " + idFormato + "aux: " + aux);
                            ArticuloFormato formato = formatosTPV.get(j - 1);
                            if (formato.isEsCombinado()) {
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2onPostExecute: El formato es combinado");
                                ruta = rutaArticulo;
                                articulosTPV = getArticulosByIdFamilia(formato.getIdGrupoVentaAsociado());
                                if (articulosTPV == null) {
                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Petición de readArticulosTpvXMLbyIDfamilia vía SOCKET: ERROR CONEXION: articulosTPV == null");
                                } else {
                                    artForCombi = formato;
                                    articulosCombi = getArticulosByIdFamilia(formato.getIdGrupoVentaAsociado());
                                    idArticulo1 = articuloTPVseleccionado.getIdArticuloTPV();
                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Enviando pintarComb()");
                                    Log.d("PRUEBA", "onPostExecute: pintaComb 3");
                                    pintarComb();
                                }
                            } else {
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: El formato no es combinado");
                                String descripcion = articuloTPVseleccionado.getDescripcion();
                                // The format name is appended unless it equals the description,
                                // ignoring case. For example, "Coffee" with format "Large" becomes
                                // "Coffee (Large)", while "Coffee" with format "coffee" stays
                                // "Coffee".
                                String ticketDesc = !descripcion.equalsIgnoreCase(formato.getNombreFormatoVenta())
                                        ? descripcion.concat(" (" + formato.getNombreFormatoVenta() + ")") : descripcion;
                                float price;
                                try {
                                    // Only this path adds the format's suplemento to the tariff
                                    // price. For example, 2.50 + 0.30 = 2.80.
                                    price = formato.getTarifaByIdTarifa(tarifaSalonActual).getPrecio() + formato.getSuplemento();
                                } catch (Exception ex) {
                                    price = 0;
                                    AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                    alertDialog.setCancelable(false);
                                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                                    alertDialog.show();
                                    ex.printStackTrace();
                                }
                                String grupoCocina = prefs.getString("grupococina", "");
                                if (!grupoCocina.equals("")) {
                                    ticket.add(new TB_Ticket_Lin(ticketDesc, ticketDesc, false, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), formato.getIdFormatoVenta(), Integer.parseInt(grupoCocina), -1, price, false, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, "", -5));
                                } else {
                                    ticket.add(new TB_Ticket_Lin(ticketDesc, ticketDesc, false, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), formato.getIdFormatoVenta(), formato.getIdGrupoCocina(), -1, price, false, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, "", -5));
                                }
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Artículo añadido a la lista: " + articuloTPVseleccionado.getIdArticuloTPV() + " " + articuloTPVseleccionado.getDescripcion());
                                articuloResaltado = false;
                                adaptadorListaArticulos.actualizaListViewListaArticulos();
                                adaptadorListaArticulos.resaltaUltimaLinea();
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio7");
                                txtMenuImporte.setText(calculaPrecioTotal(ticket) + " €");
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh13");
                                refreshViewMenuActionBar();
                            }
                        }
                    }

                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Fin case");

                    break;
                case 3:

                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 3: onPostExecute: Fin case");

                    break;
                case 5:

                    // terminado is set whether or not the families arrived, so anything waiting on
                    // it stops waiting even after a failure.
                    if (superFamiliasTPV != null) {
                        numArticulos = superFamiliasTPV.size();
                    } else {
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 6: onPostExecute: No tiene WIFI");
                        Toast toast = Toast.makeText(ctx, R.string.error_WIFI_familias, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, -100);
                        if (!prefs.getBoolean("modo_color", true)) {
                            toast.getView().setBackgroundColor(Color.RED);
                        }
                        toast.show();
                    }
                    terminado = true;
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 5: onPostExecute: Fin case");

                    break;
                case 6:

                    // A reply of "[G_RESP=01]" means the table is locked, and only a warning is
                    // shown. Any other reply starts OpcionesMesaTask behind a progress dialog that
                    // cannot be cancelled, with procedencia set to 1. A null respuesta throws
                    // here.
                    if (!respuesta.equals("[G_RESP=01]")) {

                        String msg = getResources().getString(R.string.progress_bar_intentando_conectar);
                        progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", msg, true, false);
                        progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
                        opcionesMesaTask_procedencia = 1;
                        new OpcionesMesaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Mesa[]{mesa});
                    } else {
                        UtilsGlop.showAlertDialog(ctx, R.string.ordenes_mesa_bloqueada);
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 6: onPostExecute: Fin case");

                    break;
                case 7:
                    // The count is taken again from getArticulosByIdFamilia, not from artPrueba.
                    // terminado is set in both cases.
                    if (artPrueba != null) {
                        numArticulos = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV()).size();
                    }
                    terminado = true;
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 7: onPostExecute: Fin case");
                    break;
                case 9:
                    if (noConexion) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 9: onPostExecute: getArticulosComentariosByIdArticulo NOOO TIENE WIFI");
                        Toast toast = Toast.makeText(ctx, R.string.error_WIFI_comentarios_cocina, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, -100);
                        if (!prefs.getBoolean("modo_color", true)) {
                            toast.getView().setBackgroundColor(Color.RED);
                        }
                        toast.show();
                        noConexion = false;
                    } else {
                        muestraDialogoComentariosCocina();
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 9: onPostExecute: Fin case");

                    break;
                case 10:
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 10: onPostExecute: Inicia Case");

                    muestraArticulosExtra();
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 10: onPostExecute: Fin case");

                    break;
                case 13:
                    // The extras dialog opens only with a non-null list and no connection error.
                    // An empty list only shows a notice.
                    if (comentExtra != null && !noConexion) {
                        if (comentExtra.isEmpty()) {

                            Toast toast = Toast.makeText(ctx, R.string.aviso_articulo_sin_articulos_extra, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            final CharSequence[] items = XMLarticulosExtra.getArticuloExtrasFromIdArticulo(comentExtra);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            TextView title = new TextView(MenuActivityImagenes.this);
                            title.setText(R.string.quickaction_articulos_extra);
                            title.setPadding(10, 10, 10, 10);
                            title.setBackgroundColor(Color.parseColor("#009933"));
                            title.setTextSize(20);
                            title.setTextColor(Color.WHITE);
                            builder.setCustomTitle(title);
                            // Each item's checked state comes from the highlighted line's own
                            // extras, so lineaResaltada must still point at the line the extras
                            // belong to while this dialog is open.
                            builder.setMultiChoiceItems(items, ticket.getTickets_lin().get(lineaResaltada).getArtExtraCheckedItems(comentExtra), new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    if (isChecked) {
                                        // Extras are looked up by their display name, so two
                                        // extras with the same name cannot be told apart.
                                        TB_Ticket_Lin_Art_Extra ae = XMLarticulosExtra.getArticuloExtraByNombre(comentExtra, items[which].toString());
                                        ae.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
                                        ticket.getTickets_lin().get(lineaResaltada).add(0, ae);
                                        // A new line still has id -1. It gets a random id here so
                                        // that the extra's child line can point to it through
                                        // padre.
                                        if(ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() == -1){
                                            ticket.getTickets_lin().get(lineaResaltada).setIdLinTicket(UtilsGlop.generarNumeroAleatorio());
                                        }

                                        // Resetting the kitchen print flag to "0" after any change
                                        // marks the line for printing in the kitchen again.
                                        ticket.getTickets_lin().get(lineaResaltada).setImpresionCocina("0");
                                        int padre = Integer.parseInt(ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket()+"");
                                        TB_Ticket_Lin ti = new TB_Ticket_Lin("" + ae.getDescripcion(), "" + ae.getDescripcion(), false, ae.getIdArticuloExtra(), empleado.getIdEmpleado(), 0, 0, -1, ae.getPrecio(), false, true, UtilsNetwork.getIpAddress_Local(ctx), 1, undOriginales, padre+"", -5);
                                        // The extra becomes its own ticket line right below its
                                        // parent, at lineaResaltada + 1, with quantity 1 and the
                                        // extra's price.
                                        ticket.add(lineaResaltada+1, ti);
                                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 13: onPostExecute: setMultiChoiceItems.onClick: Artículo añadido a la lista: " + ti.getIdArticulo() + " " + ti.getDescripcion());
                                    } else {
                                        ticket.getTickets_lin().get(lineaResaltada).removeArticuloExtra(items[which].toString());
                                        ticket.getTickets_lin().get(lineaResaltada).setImpresionCocina("0");
                                        // Unticking removes the ticket line that
                                        // getIndexForDescripcion finds for the extra's name, as
                                        // well as the extra kept on the parent line.
                                        int pos = ticket.getIndexForDescripcion(items[which].toString());
                                        ticket.remove(pos);
                                    }
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onClick: refresh15");
                                    refreshViewMenuActionBar();
                                    adaptadorListaArticulos.actualizaListViewListaArticulos();
                                }
                            });
                            builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setGravity(Gravity.CENTER);
                            alertDialog.show();
                        }
                    } else {

                        Log.e("PantallaImagenes", "case 13 Petición de art_format.xml vía SOCKET: . ERROR CONEXION.");
                        Log.e("PantallaImagenes", "getArticulosExtraByIdArticulo NOOO TIENE WIFI");
                        Toast toast = Toast.makeText(ctx, R.string.error_WIFI_articulos_extra, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, -100);
                        if (!prefs.getBoolean("modo_color", true)) {
                            toast.getView().setBackgroundColor(Color.RED);
                        }
                        toast.show();
                        noConexion = false;
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 13: onPostExecute: Fin case");

                    break;
                case 15:
                    if (articulosTPV == null) {

                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 15: onPostExecute: Petición de readArticulosTPVXMLByIDFamilia vía SOCKET. ERROR DE CONEXION: articulosTPV == null");
                    } else {
                        // argumento2 must be a valid index into formatosTPV when this case runs.
                        artForCombi = formatosTPV.get(argumento2);
                        articulosCombi = getArticulosByIdFamilia(artForCombi.getIdGrupoVentaAsociado());

                        idArticulo1 = articuloTPVseleccionado.getIdArticuloTPV();
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 15: onPostExecute: Enviando pintarCombExtras()");
                        pintarCombExtras();
                        if (artForCombi.isActivarArticulosExtra()) {
                            muestraComentariosyArtAuto();
                        }
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 15: onPostExecute: Fin case");
                    break;
                case 16:
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Inicia case");

                    // With no formats, the combination dialog is closed and nothing is added.
                    // dialogCombinados must not be null here.
                    if (formatosTPV == null) {
                        dialogCombinados.dismiss();
                        Log.e("PantallaImagenes", "Petición de art_format.xml vía SOCKET: . ERROR CONEXION.");

                    } else {
                        if (artForCombi.getTipoCombinado() == 2 || formatosTPV.size() <= 1) {
                            ArticuloFormato form = formatosTPV.get(0);
                            if (artForCombi.getTipoCombinado() == 0) {

                                float price;
                                ruta = ruta.concat("+" + rutaArticuloCombinado);

                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: pone y 2");
                                try {
                                    price = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                } catch (Exception ex) {
                                    price = 0;
                                    AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                    alertDialog.setCancelable(false);
                                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                                    alertDialog.show();
                                    ex.printStackTrace();
                                }

                                // The combined line carries two detail entries. The first is the
                                // first article at the line's unit price. The second is the chosen
                                // article at the first format's suplemento. ticket.add(0, ...)
                                // puts the line at the top, which is why resaltaPrimeraLinea
                                // follows rather than resaltaUltimaLinea.
                                final TB_Ticket_Lin tid = new TB_Ticket_Lin(ruta, ruta, false, idArticulo1, empleado.getIdEmpleado(), artForCombi.getIdFormatoVenta(), artForCombi.getIdGrupoCocina(), -1, price, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, -5);
                                tid.add(new TB_Ticket_Lin_Detalle(tid.getDescripcion(),tid.getDescripcionCocina(),tid.getIdArticulo(),tid.getIdFormato(),-1,tid.getImporteUd(), UtilsNetwork.getMacAddress(ctx), 1));
                                tid.add(new TB_Ticket_Lin_Detalle(rutaArticuloCombinado,rutaArticuloCombinado,articuloTPVseleccionado.getIdArticuloTPV(),form.getIdFormatoVenta(),-1,form.getSuplemento(), UtilsNetwork.getMacAddress(ctx), 1));
                                Log.e("Ruta: "+ruta, " rartcom: "+rutaArticuloCombinado);

                                ticket.add(0, tid);
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Artículo añadido a la lista: Es combinado ruta:" + ruta + " combinado" + rutaArticuloCombinado);
                                articuloResaltado = false;
                                adaptadorListaArticulos.actualizaListViewListaArticulos();
                                adaptadorListaArticulos.resaltaPrimeraLinea();
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio8");
                                txtMenuImporte.setText(calculaPrecioTotal(ticket) + " €");
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh16");
                                refreshViewMenuActionBar();
                                // opcXML is switched before the next task starts so that its
                                // onPostExecute takes case 17 and closes dialogCombinados.
                                // Reordering these two steps would run case 16 again.
                                opcXML = 17;
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Cambiando a opcXML = 17");
                                new pideXML().executeOnExecutor(THREAD_POOL_EXECUTOR);
                            } else {
                                ruta = ruta.concat("+" + rutaArticuloCombinado);

                                float price;
                                TB_Ticket_Lin tid;
                                if (primeraInvocacion) {
                                    try {
                                        price = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                    } catch (Exception ex) {
                                        price = 0;
                                        AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                        alertDialog.setCancelable(false);
                                        alertDialog.getWindow().setGravity(Gravity.CENTER);
                                        alertDialog.show();
                                        ex.printStackTrace();
                                    }
                                    tid = new TB_Ticket_Lin(ruta, ruta, false, idArticulo1, empleado.getIdEmpleado(), artForCombi.getIdFormatoVenta(), artForCombi.getIdGrupoCocina(), -1, price, false,  UtilsNetwork.getMacAddress(ctx), 1, undOriginales, -5);
                                    ticket.add(0, tid);
                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: añadido al ticket");
                                    primeraInvocacion = false;
                                    tid.add(new TB_Ticket_Lin_Detalle(tid.getDescripcion(),tid.getDescripcionCocina(),tid.getIdArticulo(),tid.getIdFormato(),-1,tid.getImporteUd(),UtilsNetwork.getMacAddress(ctx), 1));
                                } else {
                                    tid = ticket.getTickets_lin().get(0);
                                }

                                // ruta grows on every call, so the line's description lists every
                                // part chosen so far, for example "A" becomes "A+B" and then
                                // "A+B+C". Parts after the first are added as details priced at 0.
                                tid.setDescripcion(ruta);
                                tid.add(new TB_Ticket_Lin_Detalle(rutaArticuloCombinado,rutaArticuloCombinado,articuloTPVseleccionado.getIdArticuloTPV(),form.getIdFormatoVenta(),-1,0, UtilsNetwork.getMacAddress(ctx),  1));

                                articuloResaltado = false;
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Actualizando datos del listado de artículos");
                                adaptadorListaArticulos.actualizaListViewListaArticulos();
                                adaptadorListaArticulos.resaltaPrimeraLinea();
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio9");
                                txtMenuImporte.setText(calculaPrecioTotal(ticket) + " €");
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh17");
                                refreshViewMenuActionBar();
                                articulosTPV = getArticulosByIdFamilia(artForCombi.getIdGrupoVentaAsociado());

                                if (articulosTPV == null) {
                                    Log.e("PantallaImagenes", "Petición de readArticulosTpvXMLbyIDfamilia vía SOCKET: . ERROR CONEXION.");
                                }else{
                                    System.out.println("ENTRO ULTIMO ELSE");
                                }
                            }
                        }else{
                            ruta = ruta.concat("+" + rutaArticuloCombinado);
                            Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: pone y");
                            Log.e("ruta: ", ruta);
                            // Only type 1 creates the line at this point. Other types reach the
                            // picker without a new ticket line.
                            if (artForCombi.getTipoCombinado() == 1) {
                                float price;
                                try {
                                    price = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                } catch (Exception ex) {
                                    price = 0;
                                    AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                    alertDialog.setCancelable(false);
                                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                                    alertDialog.show();
                                    ex.printStackTrace();
                                }
                                final TB_Ticket_Lin tid = new TB_Ticket_Lin(ruta, ruta, false, idArticulo1, empleado.getIdEmpleado(), artForCombi.getIdFormatoVenta(), artForCombi.getIdGrupoCocina(), -1, price, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, -5);
                                ticket.add(0, tid);
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Artículo añadido a la lista: " + artForCombi.getIdArticulo() + " " + artForCombi.getDescripcionCocina());
                            }
                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Enviando a pintar: Es tipo combinado != 2 | valor real: " + artForCombi.getTipoCombinado());
                            pintarFormatos(true, ruta);
                            // Both combination dialogs may be null at this point, so each is
                            // closed only if it exists.
                            if (dialogCombinados != null) {
                                dialogCombinados.dismiss();
                            }
                            if (dialogCombinadosExtra != null) {
                                dialogCombinadosExtra.dismiss();
                            }
                        }
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Fin case");
                    break;

                case 17:
                    if (articulosTPV == null) {

                        Log.e("PantallaImagenes", "Petición de readArticulosTpvXMLbyIDfamilia vía SOCKET: . ERROR CONEXION.");
                    } else {
                        // Reached through case 16, type 0. dialogCombinados must still exist here.
                        dialogCombinados.dismiss();
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 17: onPostExecute: Fin case");
                    break;
                case 22:

                    // Every format in the list runs one branch, and each pass overwrites both
                    // labels, so the last format decides what they show. Once a summing menu
                    // format is found, the line stays flagged, its units are forced to 1, and the
                    // shown price is the activity's precio field.
                    for (int i = 0; i < formatosTPV.size(); i++) {
                        if (formatosTPV.get(i).getSumaPrecioMenu() == true) {
                            ticket.getTickets_lin().get(position).setSumaArtMenu(true);
                            ticket.getTickets_lin().get(position).setTarifaMenuSumar(formatosTPV.get(i).getTarifaMenuSumar());

                            ticket.getTickets_lin().get(position).setUnidades(1);
                            Log.d("PRUEBA", "onPostExecute: unidades: "+ ticket.getTickets_lin().get(position).getUnidades());
                            txtMenuListViewUnidades.setText(""+ (double) ticket.getTickets_lin().get(position).getUnidades());
                            txtMenuListViewPrecioAcumulado.setText(precio+" €");
                        } else {
                            if (unidades == (int) unidades) {
                                txtMenuListViewUnidades.setText("" + (double) unidades);
                                Log.d("PRUEBA", "onPostExecute: unidades: " + unidades);
                            } else {
                                txtMenuListViewUnidades.setText("" + (double) unidades);
                                Log.d("PRUEBA", "onPostExecute: unidades: " + unidades);
                            }
                            txtMenuListViewPrecioAcumulado.setText(calculaPrecioTotalTB_Ticket_Lin(ticket.getTickets_lin().get(position))+" €");
                        }
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 22: onPostExecute: Fin case");

                    break;
                case 23:
                    Log.d("MENU_ACTIVITY_IMAGENES", "pidexml: op 23: onPostExecute: Inicio case");

                    if (formatosTPV == null) {

                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 23: onPostExecute: Petición de art_format.xml vía SOCKET: ERROR DE CONEXION: formatosTPV = null");
                        Toast toast = Toast.makeText(ctx, R.string.error_WIFI_formatos, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        if (!prefs.getBoolean("modo_color", true)) {
                            toast.getView().setBackgroundColor(Color.RED);
                        }
                        toast.show();
                    } else {
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 23: onPostExecute: Petición de art_format.xml vía SOCKET: formatosTPV = "+formatosTPV.size()+" pos 0:"+formatosTPV.get(0).getNombreFormatoVenta());

                        // The second article of the pair is priced at the first format's
                        // suplemento. The pair's own price comes from articuloFormatoSeleccionado,
                        // which must be set before this case runs. formatosTPV must not be empty.
                        ArticuloFormato form = formatosTPV.get(0);

                        ruta = ruta.concat("+" + rutaArticuloCombinado);

                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 23: onPostExecute: Tipo combinado = 0");

                        float price;
                        try {
                            price = articuloFormatoSeleccionado.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                        } catch (Exception ex) {
                            price = 0;
                            AlertDialog alertDialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                            alertDialog.setCancelable(false);
                            alertDialog.getWindow().setGravity(Gravity.CENTER);
                            alertDialog.show();
                            ex.printStackTrace();
                        }
                        final TB_Ticket_Lin tid = new TB_Ticket_Lin(ruta, ruta, false, idArticulo1, empleado.getIdEmpleado(), articuloFormatoSeleccionado.getIdFormatoVenta(), articuloFormatoSeleccionado.getIdGrupoCocina(), -1, price, false,  UtilsNetwork.getMacAddress(ctx), 1, undOriginales, -5);

                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: valores 2: \n"+
                                tid.getDescripcion()+"\n"+
                                tid.getDescripcionCocina()+"\n"+
                                tid.getIdArticulo()+"\n"+
                                tid.getIdFormato()+"\n"+
                                tid.getImporteUd());
                        tid.add(new TB_Ticket_Lin_Detalle(tid.getDescripcion(),tid.getDescripcionCocina(),tid.getIdArticulo(),tid.getIdFormato(),-1,tid.getImporteUd(), UtilsNetwork.getMacAddress(ctx), 1));
                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: valores 3: \n"+
                                rutaArticuloCombinado+"\n"+
                                articuloTPVseleccionado.getIdArticuloTPV()+"\n"+
                                form.getIdFormatoVenta()+"\n"+
                                form.getSuplemento());
                        tid.add(new TB_Ticket_Lin_Detalle(rutaArticuloCombinado,rutaArticuloCombinado,articuloTPVseleccionado.getIdArticuloTPV(),form.getIdFormatoVenta(),-1,form.getSuplemento(), UtilsNetwork.getMacAddress(ctx), 1));

                        // The combined line goes in at index 0, so it is highlighted with
                        // resaltaPrimeraLinea, and idArticuloResaltado follows the first article
                        // of the pair.
                        ticket.add(0, tid);
                        articuloResaltado = false;
                        Log.d("MENU_ACTIVITY_IMAGENES", "PideXML: onPostExecute: op 23: Actualizando datos en la lista de artículos pedidos");
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                        adaptadorListaArticulos.resaltaPrimeraLinea();
                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio5");
                        txtMenuImporte.setText(calculaPrecioTotal(ticket) + " €");
                        idArticuloResaltado = idArticulo1;
                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh11");
                        refreshViewMenuActionBar();
                        listViewMenuListaArticulos = (ListView) findViewById(R.id.menuListViewElementosMenu);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Id of the tariff used for every price lookup in getTarifaByIdTarifa.
     */
    int tarifaSalonActual;
    /**
     * Set when a request fails. Each case that checks it clears it after showing its warning.
     */
    private boolean noConexion;
    TextView txtMenuListViewUnidades;
    TextView txtMenuListViewPrecioAcumulado;
    /**
     * Index of the ticket line that case 22 updates. It must be valid when that case runs.
     */
    int position;
    /**
     * Index into formatosTPV of the format chosen for case 15.
     */
    int argumento2;
    /**
     * Number of articles to add up, copied from the last plain format added. 0 when the format has
     * none.
     */
    int numSumaAE;
    private TextView txtMenuImporte;
}

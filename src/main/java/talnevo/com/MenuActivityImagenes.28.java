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
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener{

    //INICIO VARIABLES private

    private SharedPreferences prefs;

    private Mesa mesa;
    private Empleado empleado;

    private TB_Ticket ticket;
    private FamiliaTPV familiaTPVseleccionada;
    private ArrayList<ArticuloTPV> articulosCombi;
    private ArticuloTPV articuloTPVseleccionado;
    private ArticuloFormato articuloFormatoSeleccionado;
    private ListView listViewMenuListaArticulos;

    /**
     * Static, so every instance of the activity shares it and it outlives finish(). Inside
     * pideXMLArticulo, the task's own formatosTPV field is read instead.
     */
    private static ArrayList<ArticuloFormato> formatosTPV;
    private ArrayList<Mesa> mesasOcupadas;
    private int opcXML;
    private TextView txtMenuImporte;

    private ProgressDialog progDialog_OpcionesMesaTask;

    private boolean terminado;

    private boolean noConexion;

    private int opcionesMesaTask_procedencia;

    private AdaptadorListaArticulos adaptadorListaArticulos;
    private ArrayList<ArticuloTPV> articulosTPV;
    /**
     * Final alias of the activity, so anonymous listeners and the task can pass it as a Context.
     */
    private final Context ctx = this;
    private String respuesta;
    // FIN VARIABLES private
    ArticuloFormato artFor;
    ArticuloFormato artForCombi = null;
    Dialog dialogCombinados;
    Dialog dialogCombinadosExtra;
    int idArticulo1 = -1;
    int idArticuloResaltado;
    TextView txtMenuListViewUnidades;//EL NUMERO
    TextView txtMenuListViewPrecioAcumulado;
    float precio;
    float unidades;
    boolean menuPulsado;
    boolean dismiss;
    int argumento2;
    int numSumaAE;
    String ruta;
    String rutaArticulo;
    String rutaArticuloCombinado;
    ArrayList<FamiliaTPV> superFamiliasTPV;
    int tarifaSalonActual;
    boolean articuloResaltado = false;
    int aux = 0;
    String descripcion1 = "";
    int lineaResaltada;
    int numArticulos;
    int position;
    boolean primeraInvocacion;
    int undOriginales;

    /**
     * Task whose onPostExecute updates the activity according to opcXML. doInBackground returns
     * null, so the result is never read, and every case works from fields. The fields formatosTPV
     * and articuloTPVseleccionado hide the activity's fields of the same name. Inside this class
     * those two names mean the task's own fields, while articuloFormatoSeleccionado, articulosTPV,
     * ticket and the rest are the activity's.
     */
    class pideXMLArticulo extends AsyncTask<Object, Object, Object> {
        ArrayList<ArticuloTPV> artPrueba;
        ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;
        String formatoEspecial;
        ArrayList<ArticuloFormato> formatosTPV;
        ArticuloTPV articuloTPVseleccionado;

        @Override
        protected Object doInBackground(Object... args) {
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The case is chosen by the activity's opcXML as it reads when onPostExecute runs, not
            // when the task was started. Changing opcXML while a task is pending changes which
            // case runs.
            switch (opcXML) {
                case 1:
                    if (noConexion) {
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
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Empieza con valor: " + articuloTPVseleccionado.getDescripcion());
                        // Si no hay formato especial se le da el valor "-1".
                        try {
                            // A null value (caught below) and the text "null" both become "-1",
                            // and the demo version always gets "-1". "-1" means the format is
                            // picked from the loaded list rather than looked up by idformato.
                            if (formatoEspecial.equals("null") || UtilsApp.isVersionDemo())
                                formatoEspecial = "-1";
                        } catch (NullPointerException e) {
                            formatoEspecial = "-1";
                        }

                        if (!formatoEspecial.equals("-1") && !UtilsApp.isVersionDemo()) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: El formato no es especial");
                            // Busca el formato del artículo pulsado por su idformato.
                            int idFormato = Integer.parseInt(articuloTPVseleccionado.getIdformato());
                            boolean encontrado = false;
                            int j = 0;
                            // Stops at the first format whose id matches. j is still incremented
                            // after the match, so the match sits at j - 1. If nothing matches, the
                            // loop ends with j equal to size, and j - 1 is then the last format.
                            while (j < formatosTPV.size() && !encontrado) {
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: Tamaño forTPV: " + formatosTPV.size() + " idformato " + formatosTPV.get(j).getIdFormatoVenta()+" aux: "+aux);
                                if (formatosTPV.get(j).getIdFormatoVenta() == idFormato) {
                                    formatosTPV.get(j);
                                    encontrado = true;
                                }
                                j++;
                            }
                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: .onclickarticulos j: " + (j) + " tamaño formatos" + formatosTPV.size() + " CONTADOR: " + idFormato+"aux: "+aux);
                            if (formatosTPV.get(j - 1).isEsCombinado()) {
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2onPostExecute: El formato es combinado");
                                ruta = rutaArticulo;
                                articulosTPV = getArticulosByIdFamilia(formatosTPV.get(j - 1).getIdGrupoVentaAsociado());
                                if (articulosTPV == null) {
                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Petición de readArticulosTpvXMLbyIDfamilia vía SOCKET: ERROR CONEXION: articulosTPV == null");
                                } else {
                                    artForCombi = formatosTPV.get(j - 1);
                                    articulosCombi = getArticulosByIdFamilia(formatosTPV.get(j - 1).getIdGrupoVentaAsociado());
                                    idArticulo1 = articuloTPVseleccionado.getIdArticuloTPV();
                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Enviando pintarComb()");
                                    Log.d("PRUEBA", "onPostExecute: pintaComb 3" );
                                    pintarComb();
                                }
                            } else {
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: El formato no es combinado");
                                String descripcion = articuloTPVseleccionado.getDescripcion();
                                // Adds the format name in brackets unless it equals the
                                // description ignoring case. "Café" with format "Doble" becomes
                                // "Café (Doble)", while format "café" adds nothing.
                                if (!descripcion.equalsIgnoreCase(formatosTPV.get(j - 1).getNombreFormatoVenta())) {
                                    descripcion = descripcion.concat(" (" + formatosTPV.get(j - 1).getNombreFormatoVenta() + ")");
                                }
                                float importe;
                                try {
                                    // Unit price is the salon tariff price plus the format
                                    // supplement, e.g. 2.50 + 0.30 = 2.80. Any failure of the
                                    // tariff lookup lands in the catch: an alert is shown and the
                                    // line is still added at price 0.
                                    importe = (formatosTPV.get(j - 1).getTarifaByIdTarifa(tarifaSalonActual).getPrecio()+formatosTPV.get(j-1).getSuplemento());
                                }
                                catch(Exception e){
                                    AlertDialog dialog = UtilsGlop.createAlertDialog(ctx,"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setGravity(Gravity.CENTER);
                                    dialog.show();
                                    e.printStackTrace();
                                    importe = 0;
                                }

                                // El grupo de cocina de las preferencias, si lo hay, sustituye al del formato.
                                String grupoCocina = prefs.getString("grupococina", "");
                                if (grupoCocina.equals("")) {
                                    ticket.add(new TB_Ticket_Lin(descripcion, descripcion, false, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), formatosTPV.get(j - 1).getIdFormatoVenta(), formatosTPV.get(j - 1).getIdGrupoCocina(), -1, importe, false, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, "", -5));
                                } else {
                                    // The preference must hold an integer here, or
                                    // Integer.parseInt throws.
                                    ticket.add(new TB_Ticket_Lin(descripcion, descripcion, false, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), formatosTPV.get(j - 1).getIdFormatoVenta(), Integer.parseInt(grupoCocina), -1, importe, false, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, "", -5));
                                }
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Artículo añadido a la lista: " + articuloTPVseleccionado.getIdArticuloTPV() + " " + articuloTPVseleccionado.getDescripcion());
                                articuloResaltado = false;
                                adaptadorListaArticulos.actualizaListViewListaArticulos();
                                adaptadorListaArticulos.resaltaUltimaLinea();
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio7");
                                // The total is recalculated from the whole ticket after each
                                // change, not incremented.
                                txtMenuImporte.setText(MenuActivityImagenes.calculaPrecioTotal(ticket) +" €");
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh13");
                                refreshViewMenuActionBar();
                            }
                        } else if (formatosTPV == null) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Petición de art_format.xml vía SOCKET: ERROR CONEXION. formatosTPV == null");
                        } else {
                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Petición de art_format.xml vía SOCKET: OK. formatosTPV != null");
                            // SI TIENE MÁS DE UN FORMATO
                            if (formatosTPV.size() > 1) {
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op2: onPostExecute: Tiene más de 1 formato: Enviando pintarFormatos()");
                                pintarFormatos(false, "");
                            }
                            else if (formatosTPV.size() > 0) {
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Tiene 1 formato");
                                artFor = formatosTPV.get(0);
                                if (artFor.isEsMenu()) {
                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: El formato es un menú");
                                    Context context = MenuActivityImagenes.this;
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    final View picker;
                                    if (prefs.getBoolean("modo_color", true)) {
                                        picker = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
                                    } else {
                                        picker = inflater.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setView(picker);
                                    AlertDialog pickerDialog = builder.create();
                                    pickerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                    pickerDialog.getWindow().setGravity(Gravity.CENTER);

                                    TextView lblPicker = picker.findViewById(R.id.lblPicker);
                                    final EditText txtPicker = picker.findViewById(R.id.txtPicker);
                                    Button btnPickerAceptar = picker.findViewById(R.id.btnPickerAceptar);
                                    Button btnPickerCancelar = picker.findViewById(R.id.btnPickerCancelar);
                                    final AlertDialog dialog = pickerDialog;
                                    // True when the format sums its articles' prices. The accept
                                    // button then allows only one menu at a time.
                                    final boolean maxunmenu = artFor.getSumaPrecioMenu();
                                    lblPicker.setText(R.string.picker_menus_numero);
                                    // The diner count preloads the number of menus. Zero or less
                                    // leaves the field empty.
                                    if(ticket.getComensales()>0){
                                        txtPicker.setText(""+ticket.getComensales());
                                    }else{
                                        txtPicker.setText("");
                                    }

                                    txtPicker.setSelection(txtPicker.getText().length());

                                    InputFilter[] FilterArray = new InputFilter[1];
                                    // setFilters replaces any filters the layout gave the field.
                                    FilterArray[0] = new NoDotInputFilter(ctx);
                                    txtPicker.setFilters(FilterArray);
                                    try {
                                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Mostrando dialogo cantidad de menú");
                                        dialog.show();
                                        dialog.setCanceledOnTouchOutside(false);
                                    } catch (Exception e) {
                                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: Exception");

                                    }

                                    // The plus and minus buttons are looked up and wired only with
                                    // the light layout.
                                    if (prefs.getBoolean("modo_color", true)) {
                                        ImageButton btPickerMas = picker.findViewById(R.id.btMas);
                                        ImageButton btPickerMenos = picker.findViewById(R.id.btMenos);
                                        btPickerMas.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // At least one digit must be present before parsing.
                                                // An empty field starts at 1 for plus and 0 for
                                                // minus. Minus has no lower bound, so it can write
                                                // "-1".
                                                if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                    int a = Integer.valueOf(txtPicker.getText().toString()) + 1;
                                                    txtPicker.setText("" + a);
                                                } else {
                                                    txtPicker.setText("1");
                                                }
                                            }
                                        });
                                        btPickerMenos.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                    int a = Integer.valueOf(txtPicker.getText().toString()) - 1;
                                                    txtPicker.setText("" + a);
                                                } else {
                                                    txtPicker.setText("0");
                                                }
                                            }
                                        });
                                    }

                                    btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: btnPickerAceptar.onClick: " + articuloTPVseleccionado.getDescripcion() + " - " + articuloTPVseleccionado.getIdArticuloTPV());
                                            // Only text with a digit that is not exactly "0" goes
                                            // on. Otherwise nothing happens and the dialog stays
                                            // open.
                                            if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("") && !txtPicker.getText().toString().replaceAll("\\D+", "").equals("0")) {
                                                // A summing menu takes one unit. Entering 2 or more
                                                // shows a toast and leaves the dialog open.
                                                if(maxunmenu && Integer.valueOf(txtPicker.getText().toString().trim())>1){
                                                    Toast.makeText(UtilsApp.getContext(), "Este menú dispone de la configuración de la suma de la tarifa de los articulos, por lo que solo puede introducir un menu simultanamente", Toast.LENGTH_LONG).show();
                                                }else {
                                                    String descripcion = articuloTPVseleccionado.getDescripcion();
                                                    // Non-digits are stripped, so a sign is dropped:
                                                    // "-3" gives 3 menus.
                                                    final int nombreDeMenus = Integer.parseInt(txtPicker.getText().toString().replaceAll("\\D+", ""));
                                                    Log.d("PRUEBA", "onClick: " + txtPicker.getText());
                                                    Log.d("PRUEBA", "onClick2: " + nombreDeMenus);
                                                    undOriginales = nombreDeMenus;
                                                    String grupoCocina = prefs.getString("grupococina", "");
                                                    // Stays 0 when the tariff lookup below fails.
                                                    float importe = 0;
                                                    TB_Ticket_Lin ticket_lin = null;
                                                    try {
                                                        importe = artFor.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                                    }catch(Exception e){
                                                        AlertDialog dialog = UtilsGlop.createAlertDialog(ctx,"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                                        dialog.setCancelable(false);
                                                        dialog.getWindow().setGravity(Gravity.CENTER);
                                                        dialog.show();
                                                        e.printStackTrace();
                                                    }
                                                    if (grupoCocina.equals("")) {
                                                        ticket_lin = new TB_Ticket_Lin(descripcion, articuloTPVseleccionado.getDescripcionCocina(), true, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), articuloTPVseleccionado.getIdGrupoCocina(), -1, importe, false, UtilsNetwork.getMacAddress(ctx), nombreDeMenus, undOriginales, -5);
                                                    } else {
                                                        ticket_lin = new TB_Ticket_Lin(descripcion, articuloTPVseleccionado.getDescripcionCocina(), true, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), Integer.parseInt(grupoCocina), -1, importe, false, UtilsNetwork.getMacAddress(ctx), nombreDeMenus, undOriginales, -5);
                                                    }
                                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: btnPickerAceptar.onClick: Crea TB_Ticket_Lin");
                                                    // La suma del precio de los artículos del menú depende de lo seleccionado en cada selector.
                                                    ticket_lin.setSumaArtMenu(artFor.getSumaPrecioMenu());
                                                    ticket_lin.setTarifaMenuSumar(artFor.getTarifaMenuSumar());

                                                    // A summing menu line starts flagged with importe
                                                    // modificado = 1.
                                                    if (ticket_lin.getSumaArtMenu()) {
                                                        ticket_lin.setImporteModificado(1);
                                                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: btnPickerAceptar.onClick: .txtMenuListViewArticulo.setOnLongClick SetImportemodificado");
                                                    } else {
                                                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: btnPickerAceptar.onClick: No suma");
                                                    }

                                                    final TB_Ticket_Lin finalTicket_lin = ticket_lin;

                                                    // The price prompt appears only when the format asks
                                                    // for a price and the menu does not sum its
                                                    // articles. Every path below ends by opening
                                                    // SeleccionarMenuActivity and finishing this
                                                    // activity.
                                                    if(artFor.getPreguntaPrecio()){
                                                        if(!finalTicket_lin.getSumaArtMenu()) {
                                                            Context context = ctx;
                                                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                            final View picker5;

                                                            if (prefs.getBoolean("modo_color", true)) {
                                                                picker5 = inflater.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
                                                            } else {
                                                                picker5 = inflater.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
                                                            }

                                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                            builder.setView(picker5);
                                                            final AlertDialog dialog2 = builder.create();
                                                            dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                                            dialog2.getWindow().setGravity(Gravity.CENTER);
                                                            dialog2.show();

                                                            TextView lblMesa = picker5.findViewById(R.id.lblPicker);
                                                            final EditText txtMesaPicker = picker5.findViewById(R.id.txtPicker);
                                                            // Sign and decimals are allowed, so a negative or
                                                            // fractional price can be typed.
                                                            txtMesaPicker.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                                            Button btnAceptarPicker = picker5.findViewById(R.id.btnPickerAceptar);
                                                            Button btnCancelarPicker = picker5.findViewById(R.id.btnPickerCancelar);

                                                            lblMesa.setText(R.string.picker_nuevo_precio_articulo);

                                                            Log.e("MenuActivity.precio", "onlongclick " + txtMesaPicker.getText().toString());

                                                            if (prefs.getBoolean("modo_color", true)) {
                                                                ImageButton btMas = picker5.findViewById(R.id.btMas);
                                                                ImageButton btMenos = picker5.findViewById(R.id.btMenos);

                                                                btMas.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (!txtMesaPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                                            // Steps by 1 as a double: "2.5" becomes "3.5". An
                                                                            // empty field becomes "1.0", or "0.0" for minus.
                                                                            double a = Double.valueOf(txtMesaPicker.getText().toString()) + 1;
                                                                            txtMesaPicker.setText("" + a);
                                                                        }else{
                                                                            txtMesaPicker.setText("1.0");
                                                                        }
                                                                    }
                                                                });

                                                                btMenos.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (!txtMesaPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                                            double a = Double.valueOf(txtMesaPicker.getText().toString()) - 1;
                                                                            txtMesaPicker.setText("" + a);
                                                                        }else{
                                                                            txtMesaPicker.setText("0.0");
                                                                        }
                                                                    }
                                                                });
                                                            }

                                                            btnAceptarPicker.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    // A price is applied only if the text has a digit.
                                                                    // With numerosNegativos off (default on), a negative
                                                                    // price is rejected with a toast. The code after
                                                                    // this check runs on every press, so the menu screen
                                                                    // opens either way. A blank or rejected price leaves
                                                                    // the tariff price on the line.
                                                                    if (!txtMesaPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                                                        float importeNuevo = Float.parseFloat(txtMesaPicker.getText().toString());
                                                                        if(prefs.getBoolean("numerosNegativos",true)) {
                                                                            finalTicket_lin.setImporteUd(importeNuevo);
                                                                            finalTicket_lin.setImporteModificado(1);
                                                                            finalTicket_lin.setImporteBase(-2000);

                                                                            dialog2.dismiss();
                                                                        }else if (!prefs.getBoolean("numerosNegativos",true)){
                                                                            if(importeNuevo<0){
                                                                                Toast.makeText(UtilsApp.getContext(), "Introduzca un precio igual o superior a 0", Toast.LENGTH_LONG).show();
                                                                            }else {
                                                                                finalTicket_lin.setImporteUd(importeNuevo);
                                                                                finalTicket_lin.setImporteModificado(1);
                                                                                finalTicket_lin.setImporteBase(-2000);

                                                                                dialog2.dismiss();
                                                                            }
                                                                        }
                                                                    }
                                                                    menuPulsado = true;
                                                                    // The new line travels on its own extra and is not
                                                                    // added to ticket here. The ticket, table, employee,
                                                                    // occupied tables, salon tariff and family id go
                                                                    // with it.
                                                                    Intent intent = new Intent(ctx, SeleccionarMenuActivity.class);
                                                                    intent.putExtra("ticket_lin", finalTicket_lin);
                                                                    intent.putExtra("mesa", mesa);
                                                                    intent.putExtra("empleado", empleado);
                                                                    intent.putExtra("ticket", ticket);
                                                                    intent.putExtra("idArticuloMenu", articuloTPVseleccionado.getIdArticuloTPV());
                                                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: btnPickerAceptar.onClick: enviando datos en el intent:" + articuloTPVseleccionado.getIdArticuloTPV() + " - " + articuloTPVseleccionado.getDescripcion() + " Ticket_Lin creada");
                                                                    Log.d("PRUEBA", "onClick: unidades en el intent: "+nombreDeMenus);
                                                                    intent.putExtra("numeroDeMenus", nombreDeMenus);
                                                                    intent.putExtra("mesasOcupadas", mesasOcupadas);
                                                                    intent.putExtra("tarifaSalActual",tarifaSalonActual);
                                                                    intent.putExtra("familia",familiaTPVseleccionada.getIdFamiliaTPV());
                                                                    startActivity(intent);
                                                                    // artFor is cleared once the menu screen is
                                                                    // launched, and this activity then finishes.
                                                                    artFor = null;
                                                                    MenuActivityImagenes.this.finish();
                                                                }
                                                            });

                                                            // Cancelling keeps the tariff price and still opens
                                                            // the menu screen.
                                                            btnCancelarPicker.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    dialog2.dismiss();
                                                                    menuPulsado = true;
                                                                    Intent intent = new Intent(ctx, SeleccionarMenuActivity.class);
                                                                    intent.putExtra("ticket_lin", finalTicket_lin);
                                                                    intent.putExtra("mesa", mesa);
                                                                    intent.putExtra("empleado", empleado);
                                                                    intent.putExtra("ticket", ticket);
                                                                    intent.putExtra("idArticuloMenu", articuloTPVseleccionado.getIdArticuloTPV());
                                                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: btnPickerAceptar.onClick: enviando datos en el intent:" + articuloTPVseleccionado.getIdArticuloTPV() + " - " + articuloTPVseleccionado.getDescripcion() + " Ticket_Lin creada");
                                                                    Log.d("PRUEBA", "onClick: unidades en el intent: "+nombreDeMenus);
                                                                    intent.putExtra("numeroDeMenus", nombreDeMenus);
                                                                    intent.putExtra("mesasOcupadas", mesasOcupadas);
                                                                    intent.putExtra("tarifaSalActual",tarifaSalonActual);
                                                                    intent.putExtra("familia",familiaTPVseleccionada.getIdFamiliaTPV());
                                                                    startActivity(intent);
                                                                    artFor = null;
                                                                    MenuActivityImagenes.this.finish();
                                                                }
                                                            });
                                                        }else {

                                                            menuPulsado = true;
                                                        Intent intent = new Intent(ctx, SeleccionarMenuActivity.class);
                                                        intent.putExtra("ticket_lin", ticket_lin);
                                                        intent.putExtra("mesa", mesa);
                                                        intent.putExtra("empleado", empleado);
                                                        intent.putExtra("ticket", ticket);
                                                        intent.putExtra("idArticuloMenu", articuloTPVseleccionado.getIdArticuloTPV());
                                                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: btnPickerAceptar.onClick: enviando datos en el intent:" + articuloTPVseleccionado.getIdArticuloTPV() + " - " + articuloTPVseleccionado.getDescripcion() + " Ticket_Lin creada");
                                                        Log.d("PRUEBA", "onClick: unidades en el intent: " + nombreDeMenus);
                                                        intent.putExtra("numeroDeMenus", nombreDeMenus);
                                                        intent.putExtra("mesasOcupadas", mesasOcupadas);
                                                        intent.putExtra("tarifaSalActual", tarifaSalonActual);
                                                        intent.putExtra("familia", familiaTPVseleccionada.getIdFamiliaTPV());
                                                        startActivity(intent);
                                                        artFor = null;
                                                        MenuActivityImagenes.this.finish();
                                                        }
                                                    }else{
                                                        menuPulsado = true;
                                                        Intent intent = new Intent(ctx, SeleccionarMenuActivity.class);
                                                        intent.putExtra("ticket_lin", ticket_lin);
                                                        intent.putExtra("mesa", mesa);
                                                        intent.putExtra("empleado", empleado);
                                                        intent.putExtra("ticket", ticket);
                                                        intent.putExtra("idArticuloMenu", articuloTPVseleccionado.getIdArticuloTPV());
                                                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: btnPickerAceptar.onClick: enviando datos en el intent:"+articuloTPVseleccionado.getIdArticuloTPV()+" - "+articuloTPVseleccionado.getDescripcion()+" Ticket_Lin creada" );
                                                        Log.d("PRUEBA", "onClick: unidades en el intent: "+nombreDeMenus);
                                                        intent.putExtra("numeroDeMenus", nombreDeMenus);
                                                        intent.putExtra("mesasOcupadas", mesasOcupadas);
                                                        intent.putExtra("tarifaSalActual",tarifaSalonActual);
                                                        intent.putExtra("familia",familiaTPVseleccionada.getIdFamiliaTPV());
                                                        startActivity(intent);
                                                        artFor = null;
                                                        MenuActivityImagenes.this.finish();
                                                    }
                                                }
                                            }
                                        }
                                    });

                                    // Cancel only closes the dialog. No line has been created at
                                    // this point.
                                    btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                // Combinado que no es secundario
                                else if (artFor.isEsCombinado() && (!artFor.isEsCombinado() || !artFor.esSecundario())) {
                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: El formato es combinado");

                                    // ruta starts as the first article's name. Later steps extend
                                    // it with "+" and each combined article.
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


                                        // Type 1 adds the first article's line at once, then opens
                                        // the extras picker. Other types go to pintarComb and add
                                        // nothing here.
                                        if (artFor.getTipoCombinado() == 1) {
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Enviando pintarCombExtras()");
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: " + "El tipo de combinado es 1");
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: " + ruta);
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: " + idArticulo1);
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: " + empleado.getIdEmpleado());
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: " + artFor.getIdFormatoVenta());
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: " + artFor.getIdGrupoCocina());
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: " + undOriginales);
                                            String grupoCocina = prefs.getString("grupococina", "");
                                            float importe;
                                            try {
                                                importe = artFor.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                            }catch(Exception e){
                                                AlertDialog dialog = UtilsGlop.createAlertDialog(ctx,"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                                dialog.setCancelable(false);
                                                dialog.getWindow().setGravity(Gravity.CENTER);
                                                dialog.show();
                                                e.printStackTrace();
                                                importe=0;
                                            }
                                            TB_Ticket_Lin son;
                                            if (!grupoCocina.equals("")) {
                                                // The line's description is ruta, which at this
                                                // point holds only the first article.
                                                son = new TB_Ticket_Lin((ruta), (ruta), false, (idArticulo1), empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), Integer.parseInt(grupoCocina), -1, importe, false, false,UtilsNetwork.getMacAddress(getApplicationContext()), 1, undOriginales, "", -5);
                                            } else {
                                                son = new TB_Ticket_Lin((ruta), (ruta), false, (idArticulo1), empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), artFor.getIdGrupoCocina(), -1, importe, false, false,UtilsNetwork.getMacAddress(getApplicationContext()), 1, undOriginales, "", -5);
                                            }
                                            ticket.add(son);
                                            articuloResaltado = false;
                                            // Prompts run in this order here: description, price,
                                            // quantity.
                                            if(artFor.getPreguntaDescripcion()){
                                                adaptadorListaArticulos.preguntaDescripción();
                                            }
                                            if(artFor.getPreguntaPrecio()){
                                                adaptadorListaArticulos.preguntaPrecio();
                                            }
                                            if(artFor.getPreguntaCantidad()){
                                                adaptadorListaArticulos.preguntaCantidad();
                                            }
                                            Log.d("MENU_ACTIVITY_IMAGENES", "AdapterElementosMenuFormatos : onClick: Actualizando datos");
                                            adaptadorListaArticulos.actualizaListViewListaArticulos();
                                            adaptadorListaArticulos.resaltaUltimaLinea();
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatos(): onItemClick: Artículo añadido a la lista: " + ruta + " " + idArticulo1 + "  " + artFor.getNombreFormatoVenta() + " €" + son.getImporteUd());
                                            pintarCombExtras();
                                        } else {
                                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Enviando pintarComb()");
                                            Log.d("PRUEBA", "onPostExecute: pintar comb 2" );
                                            pintarComb();
                                        }
                                    }
                                } else {
                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: El formato No es combinado O el formato es combinado y es secundario");
                                    String descripcion = articuloTPVseleccionado.getDescripcion();
                                    float importe;
                                    try {
                                        importe = artFor.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                    }catch(Exception e){
                                        AlertDialog dialog = UtilsGlop.createAlertDialog(ctx,"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                        dialog.setCancelable(false);
                                        dialog.getWindow().setGravity(Gravity.CENTER);
                                        dialog.show();
                                        e.printStackTrace();
                                        importe=0;
                                    }
                                    String grupoCocina = prefs.getString("grupococina", "");
                                    if (grupoCocina.equals("")) {
                                        ticket.add(new TB_Ticket_Lin((descripcion), articuloTPVseleccionado.getDescripcionCocina(), false, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), artFor.getIdGrupoCocina(), -1, importe, false, false,UtilsNetwork.getMacAddress(ctx), 1, undOriginales, "", -5));
                                    } else {
                                        ticket.add(new TB_Ticket_Lin((descripcion), articuloTPVseleccionado.getDescripcionCocina(), false, articuloTPVseleccionado.getIdArticuloTPV(), empleado.getIdEmpleado(), artFor.getIdFormatoVenta(), Integer.parseInt(grupoCocina), -1, importe, false, false,UtilsNetwork.getMacAddress(ctx), 1, undOriginales, "", -5));
                                    }
                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Artículo añadido a la lista: " + articuloTPVseleccionado.getIdArticuloTPV() + " " + articuloTPVseleccionado.getDescripcion());
                                    articuloResaltado = false;
                                    adaptadorListaArticulos.actualizaListViewListaArticulos();
                                    adaptadorListaArticulos.resaltaUltimaLinea();
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio6");
                                    txtMenuImporte.setText(MenuActivityImagenes.calculaPrecioTotal(ticket) + " €");
                                    // Extras and comments are shown before the quantity,
                                    // description and price prompts.
                                    if(artFor.isActivarArticulosExtra()) {
                                        muestraComentariosyArtAuto();
                                    }
                                    if(artFor.getPreguntaCantidad()){
                                        adaptadorListaArticulos.preguntaCantidad();
                                    }
                                    if(artFor.getPreguntaDescripcion()){
                                        ticket.getTickets_lin().get(lineaResaltada).setPreguntaDescripcion(true);
                                        adaptadorListaArticulos.preguntaDescripción();
                                    }
                                    if (artFor.getPreguntaPrecio()){
                                        adaptadorListaArticulos.preguntaPrecio();
                                    }
                                    // Takes the format's count when it is positive. Otherwise it
                                    // resets to 0, so a count from a previous article does not
                                    // carry over.
                                    if(artFor.getSumaArticulos()>0){
                                        numSumaAE = artFor.getSumaArticulos();
                                    }else{
                                        if(numSumaAE!=0)
                                            numSumaAE = 0;
                                    }
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh12");
                                    refreshViewMenuActionBar();
                                }
                            }
                        }
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: onPostExecute: Fin case");
                    break;
                case 3:
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 3: onPostExecute: Fin case");
                    break;
                case 5:
                    if (superFamiliasTPV != null) {
                        // A null list means the request failed. terminado is set in both outcomes,
                        // so it marks completion, not success.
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
                    // "[G_RESP=01]" is the reply that shows the blocked-table alert. Any other
                    // reply opens the table options task with origin 1.
                    if (!respuesta.equals("[G_RESP=01]")) {
                        String mensaje = getResources().getString(R.string.progress_bar_intentando_conectar);
                        progDialog_OpcionesMesaTask = ProgressDialog.show(ctx, "", mensaje, true, false);
                        progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
                        opcionesMesaTask_procedencia = 1;
                        new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, new Mesa[]{mesa});
                    } else {
                        UtilsGlop.showAlertDialog(ctx, R.string.ordenes_mesa_bloqueada);
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 6: onPostExecute: Fin case");
                    break;
                case 7:
                    // artPrueba only acts as a success flag. The count comes from a fresh
                    // getArticulosByIdFamilia call on the selected family. terminado is set either
                    // way.
                    if (artPrueba != null)
                        numArticulos = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV()).size();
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
                    // A null list and noConexion both count as no connection. noConexion is
                    // cleared, so the next request starts clean.
                    if (comentExtra == null || noConexion) {
                        Log.e("PantallaImagenes", "case 13 Petición de art_format.xml vía SOCKET: . ERROR CONEXION.");
                        Log.e("PantallaImagenes", "getArticulosExtraByIdArticulo NOOO TIENE WIFI");
                        Toast toast = Toast.makeText(ctx, R.string.error_WIFI_articulos_extra, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, -100);
                        if (!prefs.getBoolean("modo_color", true)) {
                            toast.getView().setBackgroundColor(Color.RED);
                        }
                        toast.show();
                        noConexion = false;
                    } else {
                        // An empty list only shows a notice, and no dialog opens.
                        if (comentExtra.isEmpty()) {
                            Toast toast = Toast.makeText(ctx, R.string.aviso_articulo_sin_articulos_extra, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            final CharSequence[] items = XMLarticulosExtra.getArticuloExtrasFromIdArticulo(comentExtra);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                            TextView view = new TextView(MenuActivityImagenes.this);
                            view.setText(R.string.quickaction_articulos_extra);
                            view.setPadding(10, 10, 10, 10);
                            view.setBackgroundColor(Color.parseColor("#009933"));
                            view.setTextSize(20);
                            view.setTextColor(Color.WHITE);
                            builder.setCustomTitle(view);

                            // Initial ticks come from the extras already on the highlighted line,
                            // so reopening the dialog shows them checked.
                            builder.setMultiChoiceItems(items, ticket.getTickets_lin().get(lineaResaltada).getArtExtraCheckedItems(comentExtra), new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int pos, boolean ischecked) {
                                    // Each tick or untick changes the ticket immediately. The
                                    // accept button only closes the dialog.
                                    if (ischecked) {
                                        TB_Ticket_Lin_Art_Extra articuloExtra = XMLarticulosExtra.getArticuloExtraByNombre(comentExtra, items[pos].toString());
                                        articuloExtra.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
                                        ticket.getTickets_lin().get(lineaResaltada).add(0, articuloExtra);
                                        // The parent gets an id before the child is built, because
                                        // the child stores the parent's id as text to link to it.
                                        if (ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() == -1) {
                                            ticket.getTickets_lin().get(lineaResaltada).setIdLinTicket(UtilsGlop.generarNumeroAleatorio());
                                        }
                                        // Any change of extras resets the line's kitchen print
                                        // status to "0".
                                        ticket.getTickets_lin().get(lineaResaltada).setImpresionCocina("0");
                                        TB_Ticket_Lin son = new TB_Ticket_Lin("" + articuloExtra.getDescripcion(), "" + articuloExtra.getDescripcion(), false, articuloExtra.getIdArticuloExtra(), empleado.getIdEmpleado(), 0, 0, -1, articuloExtra.getPrecio(), false, true, UtilsNetwork.getIpAddress_Local(ctx), 1, undOriginales, new Integer(ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket()).toString(), -5);
                                        // The extra's line goes right after its parent, so extras
                                        // are listed under their article.
                                        ticket.add(lineaResaltada + 1, son);
                                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 13: onPostExecute: setMultiChoiceItems.onClick: Artículo añadido a la lista: " + son.getIdArticulo() + " " + son.getDescripcion());
                                    } else {
                                        ticket.getTickets_lin().get(lineaResaltada).removeArticuloExtra(items[pos].toString());
                                        ticket.getTickets_lin().get(lineaResaltada).setImpresionCocina("0");
                                        // The ticket line to remove is found by the extra's
                                        // description.
                                        ticket.remove(ticket.getIndexForDescripcion(items[pos].toString()));
                                    }
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onClick: refresh15");
                                    refreshViewMenuActionBar();
                                    adaptadorListaArticulos.actualizaListViewListaArticulos();
                                }
                            });

                            builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.getWindow().setGravity(Gravity.CENTER);
                            dialog.show();
                        }
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 13: onPostExecute: Fin case");
                    break;
                case 15:
                    if (articulosTPV == null) {
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 15: onPostExecute: Petición de readArticulosTPVXMLByIDFamilia vía SOCKET. ERROR DE CONEXION: articulosTPV == null");
                    } else {
                        // argumento2 indexes the task's own formatosTPV and must be a valid
                        // position in it.
                        artForCombi = formatosTPV.get(argumento2);
                        articulosCombi = getArticulosByIdFamilia(artForCombi.getIdGrupoVentaAsociado());
                        idArticulo1 = articuloTPVseleccionado.getIdArticuloTPV();
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 15: onPostExecute: Enviando pintarCombExtras()");
                        pintarCombExtras();
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 15: onPostExecute: Fin case");
                    break;
                case 16:
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Inicia case");
                    if (formatosTPV == null) {
                        // With no formats, only the combination dialog is closed.
                        dialogCombinados.dismiss();
                        Log.e("PantallaImagenes", "Petición de art_format.xml vía SOCKET: . ERROR CONEXION.");
                    } else {
                        // Type 2, or any combined article with a single format, goes to the else
                        // branch, which builds the line here.
                        if (artForCombi.getTipoCombinado() != 2 && formatosTPV.size() > 1) {
                            // ruta "A" with rutaArticuloCombinado "B" gives "A+B".
                            ruta = ruta.concat("+" + rutaArticuloCombinado);
                            Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: pone y");
                            Log.e("ruta: ", ruta);
                            if (artForCombi.getTipoCombinado() == 1) {
                                float importe;
                                try {
                                    importe = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                }catch(Exception e){
                                    AlertDialog dialog = UtilsGlop.createAlertDialog(ctx,"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setGravity(Gravity.CENTER);
                                    dialog.show();
                                    e.printStackTrace();
                                    importe=0;
                                }
                                TB_Ticket_Lin son2 = new TB_Ticket_Lin((ruta), (ruta), false, (idArticulo1), empleado.getIdEmpleado(), artForCombi.getIdFormatoVenta(), artForCombi.getIdGrupoCocina(), -1, importe, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, -5);
                                // Combined lines go to the top of the ticket, which is why
                                // resaltaPrimeraLinea is used for them.
                                ticket.add(0, son2);
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Artículo añadido a la lista: " + artForCombi.getIdArticulo() + " " + artForCombi.getDescripcionCocina());
                            }
                            Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Enviando a pintar: Es tipo combinado != 2 | valor real: " + artForCombi.getTipoCombinado());
                            // The format picker receives the already extended ruta. Both
                            // combination dialogs close afterwards.
                            pintarFormatos(true, ruta);
                            if (dialogCombinados != null)
                                dialogCombinados.dismiss();
                            if (dialogCombinadosExtra != null)
                                dialogCombinadosExtra.dismiss();
                        } else {
                            // The list must hold at least one format here. Its first entry gives
                            // the second article's format and supplement.
                            ArticuloFormato formato = formatosTPV.get(0);
                            if (artForCombi.getTipoCombinado() == 0) {
                                ruta = ruta.concat("+" + rutaArticuloCombinado);
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: pone y 2");
                                float importe;
                                try {
                                    importe = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                }catch(Exception e){
                                    AlertDialog dialog = UtilsGlop.createAlertDialog(ctx,"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setGravity(Gravity.CENTER);
                                    dialog.show();
                                    e.printStackTrace();
                                    importe=0;
                                }
                                TB_Ticket_Lin son2 = new TB_Ticket_Lin((ruta), (ruta), false, (idArticulo1), empleado.getIdEmpleado(), artForCombi.getIdFormatoVenta(), artForCombi.getIdGrupoCocina(), -1, importe, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, -5);
                                // The first detail carries the combination price. The second
                                // carries only the combined article's format supplement.
                                son2.add(new TB_Ticket_Lin_Detalle(son2.getDescripcion(), son2.getDescripcionCocina(), son2.getIdArticulo(), son2.getIdFormato(), -1, son2.getImporteUd(), UtilsNetwork.getMacAddress(ctx), 1));
                                son2.add(new TB_Ticket_Lin_Detalle(rutaArticuloCombinado, rutaArticuloCombinado, articuloTPVseleccionado.getIdArticuloTPV(), formato.getIdFormatoVenta(), -1, formato.getSuplemento(), UtilsNetwork.getMacAddress(ctx), 1));
                                Log.e("Ruta: " + ruta, " rartcom: "+rutaArticuloCombinado);
                                ticket.add(0, son2);
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Artículo añadido a la lista: Es combinado ruta:" + ruta + " combinado" + rutaArticuloCombinado);
                                articuloResaltado = false;
                                adaptadorListaArticulos.actualizaListViewListaArticulos();
                                adaptadorListaArticulos.resaltaPrimeraLinea();
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio8");
                                txtMenuImporte.setText(MenuActivityImagenes.calculaPrecioTotal(ticket) + " €");
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh16");
                                refreshViewMenuActionBar();

                                // Set before the next task starts, because that task's
                                // onPostExecute dispatches on it.
                                opcXML = 17;
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Cambiando a opcXML = 17");
                                new pideXML().executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);

                            } else {
                                ruta = ruta.concat("+" + rutaArticuloCombinado);
                                TB_Ticket_Lin son2;
                                // Solo la primera vez se crea la línea; después se le añaden detalles.
                                if (primeraInvocacion) {
                                    float importe;
                                    try {
                                        importe = artForCombi.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                                    }catch(Exception e){
                                        AlertDialog dialog = UtilsGlop.createAlertDialog(ctx,"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                        dialog.setCancelable(false);
                                        dialog.getWindow().setGravity(Gravity.CENTER);
                                        dialog.show();
                                        e.printStackTrace();
                                        importe=0;
                                    }
                                    son2 = new TB_Ticket_Lin((ruta), (ruta), false, (idArticulo1), empleado.getIdEmpleado(), artForCombi.getIdFormatoVenta(), artForCombi.getIdGrupoCocina(), -1, importe, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, -5);
                                    ticket.add(0, son2);
                                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: añadido al ticket");
                                    // Cleared, so later calls add details to the same line instead
                                    // of creating another.
                                    primeraInvocacion = false;
                                    float importeUd = son2.getImporteUd();
                                    son2.add(new TB_Ticket_Lin_Detalle(son2.getDescripcion(), son2.getDescripcionCocina(), son2.getIdArticulo(), son2.getIdFormato(), -1, importeUd, UtilsNetwork.getMacAddress(ctx), 1));
                                } else {
                                    son2 = ticket.getTickets_lin().get(0);
                                }


                                // The description grows with each article: "A+B", then "A+B+C".
                                son2.setDescripcion(ruta);
                                // Further articles are added at price 0. Only the first detail
                                // carries the combination price.
                                son2.add(new TB_Ticket_Lin_Detalle(rutaArticuloCombinado, rutaArticuloCombinado, articuloTPVseleccionado.getIdArticuloTPV(), formato.getIdFormatoVenta(), -1, 0, UtilsNetwork.getMacAddress(ctx), 1));
                                articuloResaltado = false;
                                Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Actualizando datos del listado de artículos");
                                adaptadorListaArticulos.actualizaListViewListaArticulos();
                                adaptadorListaArticulos.resaltaPrimeraLinea();
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio9");
                                txtMenuImporte.setText(MenuActivityImagenes.calculaPrecioTotal(ticket) + " €");
                                Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh17");
                                refreshViewMenuActionBar();
                                articulosTPV = getArticulosByIdFamilia(artForCombi.getIdGrupoVentaAsociado());
                                if (articulosTPV == null) {
                                    Log.e("PantallaImagenes", "Petición de readArticulosTpvXMLbyIDfamilia vía SOCKET: . ERROR CONEXION.");
                                } else {
                                    System.out.println("ENTRO ULTIMO ELSE");
                                }
                            }
                        }
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: onPostExecute: Fin case");
                    break;
                case 17:
                    if (articulosTPV == null) {
                        Log.e("PantallaImagenes", "Petición de readArticulosTpvXMLbyIDfamilia vía SOCKET: . ERROR CONEXION.");
                    } else {
                        dialogCombinados.dismiss();
                    }
                    Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 17: onPostExecute: Fin case");
                    break;
                case 22:
                    for (int i = 0; i < formatosTPV.size(); i++) {
                        if (formatosTPV.get(i).getSumaPrecioMenu()) {
                            // Every summing format marks the same line at position. Its units are
                            // forced to 1.
                            ticket.getTickets_lin().get(position).setSumaArtMenu(true);
                            ticket.getTickets_lin().get(position).setTarifaMenuSumar(formatosTPV.get(i).getTarifaMenuSumar());
                            ticket.getTickets_lin().get(position).setUnidades(1);
                            Log.d("PRUEBA", "onPostExecute: unidades: "+ticket.getTickets_lin().get(position).getUnidades() );
                            // Units are shown as a double, so 1 shows as "1.0".
                            txtMenuListViewUnidades.setText("" + (double) ticket.getTickets_lin().get(position).getUnidades());
                            txtMenuListViewPrecioAcumulado.setText(precio + " €");
                        } else {
                            if(unidades == (int) unidades) {
                                txtMenuListViewUnidades.setText("" + (double) unidades);
                                Log.d("PRUEBA", "onPostExecute: unidades: "+unidades );
                            } else {
                                txtMenuListViewUnidades.setText("" + (double) unidades);
                                Log.d("PRUEBA", "onPostExecute: unidades: "+unidades );
                            }
                            txtMenuListViewPrecioAcumulado.setText("" + calculaPrecioTotalTB_Ticket_Lin(ticket.getTickets_lin().get(position)) + " €");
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
                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 23: onPostExecute: Petición de art_format.xml vía SOCKET: formatosTPV = " + formatosTPV.size() + " pos 0:" + formatosTPV.get(0).getNombreFormatoVenta());

                        ArticuloFormato formato = formatosTPV.get(0);
                        ruta = ruta.concat("+" + rutaArticuloCombinado);

                        Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 23: onPostExecute: Tipo combinado = 0");
                        float importe;
                        try{
                            // The price comes from the activity's articuloFormatoSeleccionado, not
                            // from the combined article's format.
                            importe = articuloFormatoSeleccionado.getTarifaByIdTarifa(tarifaSalonActual).getPrecio();
                        }catch(Exception e){
                            AlertDialog dialog = UtilsGlop.createAlertDialog(ctx,"No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                            dialog.setCancelable(false);
                            dialog.getWindow().setGravity(Gravity.CENTER);
                            dialog.show();
                            e.printStackTrace();
                            importe=0;
                        }
                        TB_Ticket_Lin son2 = new TB_Ticket_Lin((ruta), (ruta), false, (idArticulo1), empleado.getIdEmpleado(), articuloFormatoSeleccionado.getIdFormatoVenta(), articuloFormatoSeleccionado.getIdGrupoCocina(), -1, importe, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, -5);
                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: valores 2: \n" + son2.getDescripcion() + "\n" + son2.getDescripcionCocina() + "\n" + son2.getIdArticulo() + "\n" + son2.getIdFormato() + "\n" + son2.getImporteUd());
                        son2.add(new TB_Ticket_Lin_Detalle(son2.getDescripcion(), son2.getDescripcionCocina(), son2.getIdArticulo(), son2.getIdFormato(), -1, son2.getImporteUd(), UtilsNetwork.getMacAddress(ctx), 1));
                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: valores 3: \n" + rutaArticuloCombinado + "\n" + articuloTPVseleccionado.getIdArticuloTPV() + "\n" + formato.getIdFormatoVenta() + "\n" + formato.getSuplemento());
                        son2.add(new TB_Ticket_Lin_Detalle(rutaArticuloCombinado, rutaArticuloCombinado, articuloTPVseleccionado.getIdArticuloTPV(), formato.getIdFormatoVenta(), -1, formato.getSuplemento(), UtilsNetwork.getMacAddress(ctx), 1));
                        ticket.add(0, son2);

                        articuloResaltado = false;
                        Log.d("MENU_ACTIVITY_IMAGENES", "PideXML: onPostExecute: op 23: Actualizando datos en la lista de artículos pedidos");
                        adaptadorListaArticulos.actualizaListViewListaArticulos();
                        adaptadorListaArticulos.resaltaPrimeraLinea();
                        Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: cambiado precio5");
                        txtMenuImporte.setText(MenuActivityImagenes.calculaPrecioTotal(ticket) + " €");
                        // Keeps the highlighted id on the first article of the new combined line.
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

}

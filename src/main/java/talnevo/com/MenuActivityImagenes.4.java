package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import talnevo.com.GridViews.GridViewArticulo;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_xml.JSONbusiness;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.android_xml.XMLgruposCocina;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.FamiliaTPV;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Activity that shows superfamilies and articles as image grids, edits the ticket's diner count
 * and opens the kitchen-group dialogs. It also acts as the MultiSpinner listener.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {
    //Listas y Arrays de objetos. Toman los datos de los XML de la Clase XML
    private ArrayList<ArticuloTPV> articulosTPV;

    ArrayList<FamiliaTPV> superFamiliasTPV;

    private int opcXML;
    private int i;

    String rutaArticulo;
    String rutaArticuloCombinado;
    ArticuloFormato artForCombi = null;

    //Adaptadores
    private GridAdapterArticulo grAdapterArticulo;

    private GridViewArticulo grViewArticulos;

    private TB_Ticket ticket;

    private SharedPreferences prefs;
    /**
     * The Activity itself, kept as a final field so anonymous listeners can use it as a Context.
     */
    private final Context ctx = this;

    public AlertDialog dialogGruposCocina;

    boolean dismiss;

    /**
     * Handled as buckets 1 to 6 in the dialog sizing switches. Any other value leaves the inflated
     * layout's sizes untouched.
     */
    int densidad;

    /**
     * Non-cancellable dialog that edits the diner count and sends it to the server.
     */
    private void muestraDialogComensales() {
        LayoutInflater li;
        li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View vi;

        // A missing "modo_color" preference counts as true, so the light layout is the default.
        if (prefs.getBoolean("modo_color", true)){
            vi = li.inflate(R.layout.picker_mesa_claro, (ViewGroup) findViewById(R.id.picker_mesa));
        }
        else {
            vi = li.inflate(R.layout.picker_mesa, (ViewGroup) findViewById(R.id.picker_mesa));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(vi);
        // Not cancellable: back and outside taps do nothing, so only Aceptar or Cancelar closes
        // it.
        final AlertDialog alertDialog = builder.setCancelable(false).create();
        // Set before show() so the keyboard is already open when the dialog appears.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        final TextView lblPicker;
        final EditText txtPicker;

        final Button btnAceptar;
        final Button btnCancelar;

        lblPicker = (TextView) vi.findViewById(R.id.lblPicker);
        txtPicker = (EditText) vi.findViewById(R.id.txtPicker);
        btnAceptar = (Button) vi.findViewById(R.id.btnPickerAceptar);
        btnCancelar = (Button) vi.findViewById(R.id.btnPickerCancelar);

        lblPicker.setText(R.string.picker_comensales_numero);
        txtPicker.setText("" + ticket.getComensales());
        txtPicker.setFilters(new InputFilter[]
                {new NoDotInputFilter(ctx)});

        // The plus and minus buttons are wired only for the light layout. In the dark layout the
        // count is typed by hand.
        if (prefs.getBoolean("modo_color", true)) {
            ImageButton btMas;
            ImageButton btMenos;

            btMas = (ImageButton) vi.findViewById(R.id.btMas);
            btMenos = (ImageButton) vi.findViewById(R.id.btMenos);

            btMas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Text with no digit at all (including empty) restarts the count at 1.
                    // Otherwise the full text, not the stripped one, is parsed.
                    if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                        int aux = Integer.valueOf(txtPicker.getText().toString());
                        txtPicker.setText("" + (aux + 1));
                    } else {
                        txtPicker.setText("1");
                    }
                }
            });

            btMenos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty or digit-free text resets to 0. The minus button applies no lower
                    // bound, so repeated taps go below zero.
                    if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                        int aux = Integer.valueOf(txtPicker.getText().toString());
                        txtPicker.setText("" + (aux - 1));

                    } else {
                        txtPicker.setText("0");

                    }
                }
            });
        }


        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order "23" carries "idTicket,count" with the text exactly as typed, e.g. ticket
                // 57 with 4 diners sends "57,4".
                UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("23", ticket.getIdTicket() + "," + txtPicker.getText(), false);
                alertDialog.dismiss();
                Toast.makeText(UtilsApp.getContext(), "Comensales actualizados con éxito.", Toast.LENGTH_LONG).show();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }


    //Almacena el artículoTPV que esté seleccionado actualmente
    private ArticuloTPV articuloTPVseleccionado;
    String ruta;
    private FamiliaTPV familiaTPVseleccionada;
    private static ArrayList<ArticuloFormato> formatosTPV;


    //Método que se ejecuta al hacer click sobre el Grid de Artículos de Combinado
    private void onclickArtCombinados(int aux) {
        Log.d("MENU_ACTIVITY_IMAGENES","onclickArtCombinados: Inicio del método");

        //Hay que obtener la descripción del Artículo

        ArrayList<String> listaDescripcion = XMLarticulosTPV.getDescripcionArticulos(null, artForCombi.getIdGrupoVentaAsociado());

        for (int i = 0; i < listaDescripcion.size(); i++){
            Log.d("PRUEBA", "onclickArtCombinados: " + listaDescripcion.get(i));
        }

        // Throws if aux is outside the description list.
        rutaArticuloCombinado = listaDescripcion.get(aux);
        Log.d("MENU_ACTIVITY_IMAGENES", "onclickArtCombinados: RutaArtículoCombinado: "+ rutaArticuloCombinado);

        // A null list is logged as a socket connection error. In that case ruta and formatosTPV
        // keep their previous values.
        if (getArticulosByIdFamilia(artForCombi.getIdGrupoVentaAsociado()) == null) {
            Log.e("PantallaImagenes", "Petición de readArticulosTpvXMLbyIDfamilia vía SOCKET: . ERROR CONEXION.");
        } else {
            // aux is reused as an index into the filtered list, so both description lists must
            // share the same order. The value is trimmed because the lookup below matches by
            // description.
            rutaArticulo = XMLarticulosTPV.getDescripcionArticulos(getArticulosByIdFamilia(artForCombi.getIdGrupoVentaAsociado()), artForCombi.getIdGrupoVentaAsociado()).get(aux).toString().trim();
            Log.d("MENU_ACTIVITY_IMAGENES", "onclickArtCombinados: rutaArticulo: " + rutaArticulo);

            Log.d("MENU_ACTIVITY_IMAGENES", "onclickArtCombinados: Cambia valor articuloTPVSeleccionado");
            // This local i hides the field i.
            int i = (XMLarticulosTPV.getArticuloByDescripcion(getArticulosByIdFamilia(artForCombi.getIdGrupoVentaAsociado()), rutaArticulo)).getIdArticuloTPV();
            // Static, so it is shared by every instance of this Activity.
            formatosTPV = getArticulosFormato(i);

            //1: Si no tiene el texto Combinado en la ruta, lo añadimos
            if (!ruta.toLowerCase().contains(JSONbusiness.readtxtCombinado().toLowerCase())) {
                ruta = ruta.concat(" (" + JSONbusiness.readtxtCombinado() + ") + " + rutaArticulo);
            } else {
                ruta = ruta.concat("+" + rutaArticulo);
            }

            // Runs after ruta is updated, with the trimmed article description.
            pintarFormatosCombinados(rutaArticulo);

        }
    }

    /**
     * Selects the article at grid position aux of the selected family and requests its data in the
     * background.
     */
    private void onclickArticulos(final int aux) {
        Log.d("MENU_ACTIVITY_IMAGENES", "onclickArticulos: Dentro de ClickArticulos: Aux="+aux+" - FamiliaSeleccionada:"+familiaTPVseleccionada.getDescripcion());

        articulosTPV = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV());
        // aux must index the same order that the article grid shows. The description is trimmed to
        // match getArticuloByDescripcion.
        rutaArticulo = XMLarticulosTPV.getDescripcionArticulos(getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV()), familiaTPVseleccionada.getIdFamiliaTPV()).get(aux).toString().trim();
        Log.d("MENU_ACTIVITY_IMAGENES", "onclickArticulos: RutaArticulo despues de sacar los de la familia entera: "+rutaArticulo);

        Log.d("MENU_ACTIVITY_IMAGENES", "onclickArticulos: Lanza getArticulosByDescripcion");
        final ArticuloTPV articulo = XMLarticulosTPV.getArticuloByDescripcion(articulosTPV, rutaArticulo);
        articuloTPVseleccionado = XMLarticulosTPV.getArticuloByDescripcion(articulosTPV, rutaArticulo);

        // Set before the task starts so the mode is already 2 while the request runs.
        opcXML = 2;

        Log.d("MENU_ACTIVITY_IMAGENES", "onclickArticulos: Cambiado opcXML = 2: Enviando pideXML: DATOS: " + articulosTPV.size() + " - " + rutaArticulo + " - " + articulo.getDescripcion());
        pideXMLArticulo readArticuloFromFamiliaTPV = new pideXMLArticulo(articulo);
        // Runs on a thread pool instead of the UI thread.
        readArticuloFromFamiliaTPV.executeOnExecutor(pideXML.THREAD_POOL_EXECUTOR);
    }

    //RUTINA PARA EL GRID DE FAMILIAS VISIBLES
    private void onclickSuperfamilias(int aux) {
        // This local ruta hides the field ruta. aux is the position in the superfamily grid.
        final String ruta = (String) XMLfamiliasTPV.getDescripcionFamilias(superFamiliasTPV).get(aux);

        Log.e("PantallaImagenes", aux + " FAMILIA AUXILIAR");
        familiaTPVseleccionada = XMLfamiliasTPV.getFamiliaByDescripcion(superFamiliasTPV, ruta.toString().trim());
        articulosTPV = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV());
        // A new adapter replaces the article grid contents with the chosen family's articles.
        grAdapterArticulo = new GridAdapterArticulo(getApplicationContext(), articulosTPV, true);
        grViewArticulos.setAdapter(grAdapterArticulo);

    }


    /**
     * Non-cancellable dialog that lists the kitchen groups. List height and text sizes depend on
     * densidad and screen width.
     */
    private void ordenCambiarGrupoCocina(){
        Log.d("MENU_ACTIVITY_IMAGENES","ordenCambiarGrupoCocina: Dentro del método ordenCambiarGrupoCocina()");
        final AdaptadorGruposCocina adaptador;

        final View vi;
        vi = View.inflate(this, R.layout.dialog_articulos_extra, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView tvTitulo;
        ListView listAsignables;
        TextView tvBoton;
        ConstraintLayout constLista;
        LinearLayout linearBoton;

        tvTitulo = (TextView) vi.findViewById(R.id.tvTitulo);
        listAsignables = (ListView) vi.findViewById(R.id.listArticulos);
        constLista = (ConstraintLayout) vi.findViewById(R.id.constLista);
        linearBoton = (LinearLayout) vi.findViewById(R.id.linearBoton);
        tvBoton = (TextView) vi.findViewById(R.id.tvBoton);


        tvTitulo.setText(R.string.picker_seleccionar_grupo_cocina);
        ArrayList<String> ungrupoCocina = XMLgruposCocina.getDescripcionGrupoCocinaArrayListString();

        Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Grupos cocina leídos: " + ungrupoCocina.size());

        adaptador = new AdaptadorGruposCocina(this, ungrupoCocina);
        listAsignables.setAdapter(adaptador);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Width in physical pixels, not dp.
        float tamaño = outMetrics.widthPixels;

        // Only logs, with no layout effect.
        if (tamaño>1300 && densidad == 2){
            Log.d("MENU_ACTIVITY_IMAGENES", "getView: tamaño grande");
        }

        // With more than 8 groups the list box is fixed at 550 px and scrolls. Otherwise it is
        // count times row height: with densidad 2 and 5 groups that is 175 px at width 1080 and
        // 275 px above 1300. With densidad 3 and 6 groups it is 360 px above 1300.
        if (ungrupoCocina.size()>8){
            (constLista).getLayoutParams().height = 550;
        }else {
            switch (densidad) {
                case 2:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 2 | Tamaño"+tamaño);

                    if (tamaño>1300) {
                        (constLista).getLayoutParams().height = ungrupoCocina.size() * 55;
                    }else {
                        (constLista).getLayoutParams().height = ungrupoCocina.size() * 35;
                    }

                    break;

                case 1:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 1 | Tamaño"+tamaño);

                    break;

                case 3:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 3 | Tamaño"+tamaño);

                    if (tamaño>1300) {
                        (constLista).getLayoutParams().height = ungrupoCocina.size() * 60;
                    }else {
                        (constLista).getLayoutParams().height = ungrupoCocina.size() * 50;
                    }

                    break;

                case 4:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 4 | Tamaño"+tamaño);

                    break;

                case 5:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 5 | Tamaño"+tamaño);

                    break;

                case 6:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 6 | Tamaño"+tamaño);
                    break;

            }
        }


        // setTextSize(float) uses sp. Only densidad 2 and 3 change the sizes.
        switch (densidad) {
            case 2:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 2 | Tamaño"+tamaño);

                if (tamaño>1300) {
                    tvTitulo.setTextSize(40);
                    tvBoton.setTextSize(24);
                }else {
                    tvTitulo.setTextSize(30);
                    tvBoton.setTextSize(22);
                }

                break;

            case 1:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 1 | Tamaño"+tamaño);

                break;

            case 3:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 3 | Tamaño"+tamaño);

                if (tamaño>1300) {
                    tvTitulo.setTextSize(30);
                    tvBoton.setTextSize(24);
                }else {
                    tvTitulo.setTextSize(25);
                    tvBoton.setTextSize(20);
                }

                break;

            case 4:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 4 | Tamaño"+tamaño);

                break;

            case 5:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 5 | Tamaño"+tamaño);

                break;

            case 6:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 6 | Tamaño"+tamaño);

                break;

        }


        builder.setView(vi);
        final AlertDialog alert = builder.create();
        // Only a tap on linearBoton closes it.
        alert.setCancelable(false);

        linearBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });


        alert.getWindow().setGravity(Gravity.CENTER);
        alert.show();
        // Kept in a public field so the open dialog can be reached outside this method.
        dialogGruposCocina = alert;
    }


    /**
     * Same sizing rules as ordenCambiarGrupoCocina, but it uses dialog_lista_aceptar. Tapping the
     * title shows the list's measured size.
     */
    private void ordenCambiarGrupoCocinaAnteriorBueno(){
        Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Dentro del método ordenCambiarGrupoCocina()");

        final View vi;
        final ListView listaGrupoCocina;
        TextView tvTitulo;
        TextView tvBoton;
        ConstraintLayout constLista;
        LinearLayout linearBoton;

        vi = View.inflate(this, R.layout.dialog_lista_aceptar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        tvTitulo = (TextView) vi.findViewById(R.id.tvTitulo);
        listaGrupoCocina = (ListView) vi.findViewById(R.id.listArticulos);

        // Shows width and height in pixels as measured at tap time, once layout has run.
        tvTitulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ctx, listaGrupoCocina.getWidth() + "x" + listaGrupoCocina.getHeight(), Toast.LENGTH_LONG).show();
            }
        });

        constLista = (ConstraintLayout) vi.findViewById(R.id.constLista);
        linearBoton = (LinearLayout) vi.findViewById(R.id.linearBoton);
        tvBoton = (TextView) vi.findViewById(R.id.tvBoton);

        tvTitulo.setText(R.string.picker_seleccionar_grupo_cocina);
        ArrayList<String> ungrupoCocina = XMLgruposCocina.getDescripcionGrupoCocinaArrayListString();

        Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Grupos cocina leídos: " + ungrupoCocina.size());

        final AdaptadorGruposCocina adaptador = new AdaptadorGruposCocina(this, ungrupoCocina);
        listaGrupoCocina.setAdapter(adaptador);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float tamaño = outMetrics.widthPixels;

        if (tamaño>1300 && densidad == 2){
            Log.d("MENU_ACTIVITY_IMAGENES", "getView: tamaño grande");
        }

        // The same 550 px cap and per-row heights as in ordenCambiarGrupoCocina.
        if (ungrupoCocina.size()>8){
            (constLista).getLayoutParams().height = 550;
        }else {
            switch (densidad) {
                case 2:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 2 | Tamaño"+tamaño);

                    if (tamaño>1300) {
                        (constLista).getLayoutParams().height = ungrupoCocina.size() * 55;
                    }else {
                        (constLista).getLayoutParams().height = ungrupoCocina.size() * 35;
                    }

                    break;

                case 1:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 1 | Tamaño"+tamaño);

                    break;

                case 3:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 3 | Tamaño"+tamaño);

                    if (tamaño>1300) {
                        (constLista).getLayoutParams().height = ungrupoCocina.size() * 60;
                    }else {
                        (constLista).getLayoutParams().height = ungrupoCocina.size() * 50;
                    }

                    break;

                case 4:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 4 | Tamaño"+tamaño);

                    break;

                case 5:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 5 | Tamaño"+tamaño);

                    break;

                case 6:
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 6 | Tamaño"+tamaño);
                    break;

            }
        }


        switch (densidad) {
            case 2:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 2 | Tamaño"+tamaño);

                if (tamaño>1300) {
                    tvTitulo.setTextSize(40);
                    tvBoton.setTextSize(24);
                }else {
                    tvTitulo.setTextSize(30);
                    tvBoton.setTextSize(22);
                }

                break;

            case 1:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 1 | Tamaño"+tamaño);

                break;

            case 3:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 3 | Tamaño"+tamaño);

                if (tamaño>1300) {
                    tvTitulo.setTextSize(30);
                    tvBoton.setTextSize(24);
                }else {
                    tvTitulo.setTextSize(25);
                    tvBoton.setTextSize(20);
                }

                break;

            case 4:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 4 | Tamaño"+tamaño);

                break;

            case 5:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 5 | Tamaño"+tamaño);

                break;

            case 6:
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenCambiarGrupoCocina: Densidad 6 | Tamaño"+tamaño);

                break;

        }


        builder.setView(vi);
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);

        linearBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });


        alert.getWindow().setGravity(Gravity.CENTER);
        alert.show();
        dialogGruposCocina = alert;
    }

}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Shows families as a grid and lets the user add an extra format to a combined article, writing
 * the result into the current ticket.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener{

    int largo = 60;
    int ancho = 60;

    boolean dismiss;
    int undOriginales;
    int position;

    private SharedPreferences prefs;

    private int i;

    /**
     * Static, so every instance of this activity shares one format list, and the list outlives the
     * activity.
     */
    private static ArrayList<ArticuloFormato> formatosTPV;

    private ArticuloFormato articuloFormatoSeleccionado;
    private ArticuloTPV articuloTPVseleccionado;
    int idArticulo;
    int tarifaSalonActual;

    private AdaptadorListaArticulos adaptadorListaArticulos;

    int aux = 0;
    int contador = 0;

    private TB_Ticket ticket;
    private Empleado empleado;
    private final Context ctx = this;
    float precio;
    int densidad;

    Boolean etiqueta;
    String ruta;
    String rutaArticuloCombinado;
    public AlertDialog dialogFormatosCombinadoExtra;

    /**
     * Starts at -1. A line created by the format picker for an empty ticket takes this as its
     * article id.
     */
    int idArticulo1 = -1;



    /**
     * Lists the extra formats for the selected combined article. Tapping a row folds that format
     * into the ticket.
     */
    class AdaptadorListaFormatoExtra extends ArrayAdapter {

        Activity context;
        ArrayList<String> formatos;

        public AdaptadorListaFormatoExtra(Activity context, ArrayList<String> formatos) {

            super(context, R.layout.item_generico_lista, formatos);
            this.context = context;
            this.formatos = formatos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parentView) {

            View view;

            // A new row is inflated on every call and convertView is ignored, so each row gets its
            // own listener bound to its position.
            view = context.getLayoutInflater().inflate(R.layout.item_generico_lista, null);

            if (view != null) {
                //Pintar filas alternas
                if ((position % 2) == 0) {
                    view.setBackgroundColor(getResources().getColor(R.color.COLOR_PARA_SERVIR));
                }
                else {
                    view.setBackgroundColor(getResources().getColor(R.color.whiteFF));
                }

                TextView texto = view.findViewById(R.id.tvTexto);
                texto.setTextColor(getResources().getColor(R.color.black));
                texto.setText(formatos.get(position));

                //Tamaño del texto en funcion de la densidad y del ancho de pantalla.
                WindowManager wm = getWindowManager();
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // Despite the name, this is the screen width in pixels. 1300 px is the threshold
                // for the larger text sizes below.
                float logicalDensity= metrics.widthPixels;

                // A densidad outside 1..3 keeps the layout's own text size. Case 3 uses 20 on both
                // sides of the threshold.
                switch(densidad) {
                    case 3:
                        if (logicalDensity > 1300) {
                            texto.setTextSize(20);
                        }
                        else {
                            texto.setTextSize(20);
                        }
                        break;

                    case 2:
                        if (logicalDensity > 1300) {
                            texto.setTextSize(30f);
                        }
                        else {
                            texto.setTextSize(20);
                        }
                        break;

                    case 1:
                        if (logicalDensity > 1300) {
                            texto.setTextSize(25f);
                        }
                        else {
                            texto.setTextSize(15f);
                        }
                        break;
                }

                //Se pulsa un formato diferente:
                texto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Ya tiene el combinado seleccionado al articulo inicial combinado, ahora le combinamos los formatos (tallas, pulpa...)
                        idArticulo = articuloTPVseleccionado.getIdArticuloTPV();

                        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtras(): viewPager: onItemClick: Entro item -> " + XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(position));
                        articuloFormatoSeleccionado = XMLarticulosFormatos.getFormatoByDescripcion(formatosTPV, XMLarticulosFormatos.getDescripcionFormatosArticulos(formatosTPV, articuloTPVseleccionado.getIdArticuloTPV()).get(position));
                        Log.d("MENU_ACTIVITY_IMAGENES", "Tipo articulo " + articuloTPVseleccionado.getDescripcion());

                        articuloTPVseleccionado.getDescripcion();
                        articuloFormatoSeleccionado.getNombreFormatoVenta();
                        articuloTPVseleccionado.getDescripcionCocina();
                        articuloFormatoSeleccionado.getNombreFormatoVenta();

                        // Both strings are fields and grow on every tap. For example, ruta "Menu"
                        // and rutaArticuloCombinado "Zumo" become "Zumo (Grande)" and "Menu + Zumo
                        // (Grande)".
                        rutaArticuloCombinado += " (" + formatosTPV.get(position).getNombreFormatoVenta() + ")";
                        ruta = ruta.concat(" + " + rutaArticuloCombinado);
                        Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtra(): viewPager: onItemClick: " + formatosTPV.get(position).getNombreFormatoVenta() + " ruta: " + ruta + " rutaCombin " + rutaArticuloCombinado);
                        //Si el ticket esta vacio, añadimos el combinado + formato
                        TB_Ticket_Lin tb_ticket_lin;
                        // This local precio hides the activity field of the same name, so the
                        // field is not updated here.
                        float precio = 0;
                        // When the ticket has lines, the last line is the one extended. Otherwise
                        // a new line is built.
                        if (ticket.getTickets_lin().size( ) > 0) {
                            //Hay que modificar la ultima linea: añadir el componente y nuevo precio
                            tb_ticket_lin = ticket.getTickets_lin().get(ticket.getTickets_lin().size() - 1);
                            // With a supplement, the price is rebuilt from the hall tariff plus
                            // the supplement, e.g. 3.50 + 0.50 = 4.00. Without one, it is the last
                            // line's unit price plus a zero supplement.
                            if (articuloFormatoSeleccionado.getSuplemento() != 0) {
                                // The lookup throws if the format has no price for
                                // tarifaSalonActual. A non-cancelable dialog is then shown, precio
                                // stays 0, and the steps below still run.
                                try {
                                    precio = articuloFormatoSeleccionado.getTarifaByIdTarifa(tarifaSalonActual).getPrecio() + articuloFormatoSeleccionado.getSuplemento();
                                } catch (Exception e) {
                                    AlertDialog dialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setGravity(Gravity.CENTER);
                                    dialog.show();
                                    e.printStackTrace();
                                }
                            }
                            else {
                                Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick = 0: " + (tb_ticket_lin.getImporteUd() + articuloFormatoSeleccionado.getSuplemento()));
                                precio = tb_ticket_lin.getImporteUd() + articuloFormatoSeleccionado.getSuplemento();

                            }


                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtra(): viewPager:  onItemClick: tamaño del Ticket > 0 | precio = " + precio);

                        } else {
                            try {
                                precio = articuloFormatoSeleccionado.getTarifaByIdTarifa(tarifaSalonActual).getPrecio() + articuloFormatoSeleccionado.getSuplemento();
                            } catch( Exception e) {
                                AlertDialog dialog = UtilsGlop.createAlertDialog(ctx, "No existe tarifa seleccionada en el salón, por favor, asigne una en la configuración de los salones");
                                dialog.setCancelable(false);
                                dialog.getWindow().setGravity(Gravity.CENTER);
                                dialog.show();
                                e.printStackTrace();
                            }
                            Log.d("MENU_ACTIVITY_IMAGENES", "pintarFormatosExtra(): viewPager: onItemClick: tamaño del Ticket = 0 | precio = " + precio);
                            Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Añade linea :" + ruta + " " + precio);
                            // The new line uses ruta for both descriptions, idArticulo1 as the
                            // article, the selected format's ids and the computed precio.
                            tb_ticket_lin = new TB_Ticket_Lin(ruta, ruta, false, idArticulo1, empleado.getIdEmpleado(), articuloFormatoSeleccionado.getIdFormatoVenta(), articuloFormatoSeleccionado.getIdGrupoCocina(), -1, precio, false, UtilsNetwork.getMacAddress(ctx), 1, undOriginales, -5);
                        }

                        // The description is overwritten in both branches, so an existing last
                        // line also shows the full ruta.
                        tb_ticket_lin.setDescripcion(ruta);

                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Añade detalle linea: " + precio  + " " + tb_ticket_lin.getDescripcion() + " " + tb_ticket_lin.getIdArticulo());
                        // Detail slot 0 mirrors the line itself: its descriptions, article, format
                        // and current unit price.
                        tb_ticket_lin.reemplaza(0, new TB_Ticket_Lin_Detalle(tb_ticket_lin.getDescripcion(), tb_ticket_lin.getDescripcionCocina(), tb_ticket_lin.getIdArticulo(), tb_ticket_lin.getIdFormato(), -1, tb_ticket_lin.getImporteUd(), UtilsNetwork.getMacAddress(ctx), 1));



                        //Detalle con el formato combinado y su suplemento
                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Añade detalle linea: " + articuloFormatoSeleccionado.getSuplemento()  + " " + rutaArticuloCombinado + " " + articuloTPVseleccionado.getIdArticuloTPV());
                        // The second detail holds the chosen format, with only its supplement as
                        // its amount.
                        tb_ticket_lin.add(new TB_Ticket_Lin_Detalle(rutaArticuloCombinado, rutaArticuloCombinado, articuloTPVseleccionado.getIdArticuloTPV(), formatosTPV.get(position).getIdFormatoVenta(), -1, articuloFormatoSeleccionado.getSuplemento(), UtilsNetwork.getMacAddress(ctx), 1));
                        // When a line exists, it is replaced in place and the ticket keeps its
                        // line count. Otherwise the built line is added.
                        if (ticket.getTickets_lin().size() > 0) {
                            ticket.reemplaza(ticket.getTickets_lin().size() - 1, tb_ticket_lin);
                        }
                        else {
                            ticket.add(tb_ticket_lin);
                        }

                        Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Estado final del ticket");
                        // This is a debug dump of every line and detail. It does not change the
                        // ticket.
                        for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: Linea: " + i + " " + ticket.getTickets_lin().get(i).getDescripcion() + " " + ticket.getTickets_lin().get(i).getImporteUd() + " " + ticket.getTickets_lin().get(i).getUnidades());
                            if (ticket.getTickets_lin().get(i).getDetalles().size() > 0) {
                                for (TB_Ticket_Lin_Detalle d : ticket.getTickets_lin().get(i).getDetalles()) {
                                    Log.d("MENU_ACTIVITY_IMAGENES", "onItemClick: detalle en lin: " + i + " det:" + d.getDescripcion() + " " + d.getImporte());
                                }
                            }
                        }
                        // Closes the picker and redraws the article list after the ticket changed.
                        dialogFormatosCombinadoExtra.dismiss();
                        adaptadorListaArticulos.notifyDataSetChanged( );

                    }
                });

            }

            return view;
        }
    }





    /**
     * Grid of families. Each cell shows an image, a caption or both, depending on preferences and
     * etiqueta. Tapping a cell calls clickFamilias with its position.
     */
    class GridAdapterFamilia extends BaseAdapter {
        private FamiliaTPV familiaAuxiliar;
        private Context context;
        private SharedPreferences sp;
        private ArrayList<String> paths;

        public ArrayList<FamiliaTPV> familiasTPVGrid;

        private boolean addPath(String path) {
            return this.paths.add(path);
        }

        public GridAdapterFamilia(Context context, ArrayList<String> paths) {
            Log.d("MENU_ACTIVITY_IMAGENES", "CREADO");
            this.context = context;
            this.sp = PreferenceManager.getDefaultSharedPreferences(context);
            this.paths = paths;
            this.familiasTPVGrid = new ArrayList<>( );
        }

        public GridAdapterFamilia(Context context) {
            Log.d("MENU_ACTIVITY_IMAGENES", "CREADO");
            this.context = context;
            this.sp = PreferenceManager.getDefaultSharedPreferences(context);
            this.paths = new ArrayList<String>( );
            this.familiasTPVGrid = new ArrayList<>( );
        }

        /**
         * Shares the caller's list instead of copying it. getCount and getItem read it directly,
         * so later changes show after notifyDataSetChanged.
         */
        public GridAdapterFamilia (Context context, ArrayList<FamiliaTPV> familiasTPVGrid, GridView gridView) {
            Log.d("MENU_ACTIVITY_IMAGENES", "CREADO");
            this.context = context;
            this.sp = PreferenceManager.getDefaultSharedPreferences(context);
            this.paths = new ArrayList<String>( );
            this.familiasTPVGrid = familiasTPVGrid;
        }

        public GridAdapterFamilia (Context context, ArrayList<FamiliaTPV> familiasTPVGrid, boolean conOnclick) {
            Log.d("MENU_ACTIVITY_IMAGENES", "CREADO");
            this.context = context;
            this.sp = PreferenceManager.getDefaultSharedPreferences(context);
            this.paths = new ArrayList<String>( );
            this.familiasTPVGrid = familiasTPVGrid;
        }

        @Override
        public int getCount() {
            return this.familiasTPVGrid.size();
        }

        @Override
        public Object getItem(int position) {
            return this.familiasTPVGrid.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id. With hasStableIds false, the grid does not expect
            // ids to survive data changes.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        class ViewHolder {

            public TextView tvTitulo;
            public ImageView imagen;
            public LinearLayout linear;
            public RelativeLayout contLinea;

        }

        // Crea o reutiliza la vista de cada familia del grid
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View grid = convertView;

            // If the inflater service is unavailable, grid stays null, no binding is done, and
            // null is returned.
            if (convertView == null) {
                vh = new ViewHolder();

                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (li != null) {
                    grid = li.inflate(R.layout.item_generico_familia, parent, false);
                    vh.tvTitulo = (TextView) grid.findViewById(R.id.txtTitulo);
                    vh.imagen = (ImageView) grid.findViewById(R.id.imvFoto);
                    vh.contLinea = (RelativeLayout) grid.findViewById(R.id.contLinea);
                    vh.linear = (LinearLayout) grid.findViewById(R.id.linear);

                    grid.setTag(vh);
                }
            } else {
                vh = (ViewHolder) grid.getTag();
            }

            FamiliaTPV familiaAuxiliar = (FamiliaTPV) getItem(position);
            // contador only records the last position bound. Binding follows scrolling, not taps.
            contador = position;

            if (grid != null) {

                // mostrarImagenes defaults to true. Every branch sets the visibility of both title
                // and image, because a recycled cell may come from a different branch.
                if (prefs.getBoolean("mostrarImagenes", true)) {



                    // etiqueta is a Boolean. It must be set before the first bind, since a null
                    // value throws on unboxing.
                    if (etiqueta) {

                        if (familiaAuxiliar.getTieneImagen()) {
                            vh.tvTitulo.setVisibility(View.VISIBLE);
                            vh.tvTitulo.setText(familiaAuxiliar.getDescripcion());
                            vh.tvTitulo.setSingleLine(true);
                            // Heights are in pixels. This is 40 for a one-line caption under an
                            // image. A text-only cell gets largo + 40 (100 with the default 60),
                            // taking the space of image and caption.
                            vh.tvTitulo.setHeight(40);
                            vh.tvTitulo.setMaxHeight(40);
                            vh.tvTitulo.setGravity(Gravity.CENTER );
                            vh.imagen.setVisibility(View.VISIBLE);

                            // modo_color defaults to true. When it is false, the caption and cell
                            // turn dark gray with white text.
                            if (!prefs.getBoolean("modo_color", true)) {
                                vh.tvTitulo.setTextColor(Color.WHITE);
                                vh.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                vh.contLinea.setBackground(getDrawable(R.color.gray33));
                            }

                            vh.imagen.setImageBitmap(refactor(familiaAuxiliar.getImagenBP()));

                        } else {
                            vh.tvTitulo.setVisibility(View.VISIBLE);
                            vh.tvTitulo.setText(familiaAuxiliar.getDescripcion());
                            vh.tvTitulo.setMaxHeight(largo + 40);
                            vh.tvTitulo.setHeight(largo + 40);
                            vh.tvTitulo.setSingleLine(false);
                            vh.tvTitulo.setGravity(Gravity.CENTER );
                            vh.imagen.setVisibility(View.GONE);


                            if (!prefs.getBoolean("modo_color", true)) {
                                vh.tvTitulo.setTextColor(Color.WHITE);
                                vh.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                vh.contLinea.setBackground(getDrawable(R.color.gray33));
                                vh.linear.setBackground(getDrawable(R.color.gray33));
                            }

                        }
                    }

                    else {

                        if (familiaAuxiliar.getTieneImagen()) {
                            vh.tvTitulo.setVisibility(View.GONE);
                            vh.imagen.setVisibility(View.VISIBLE);

                            if (!prefs.getBoolean("modo_color", true)) {
                                vh.tvTitulo.setTextColor(Color.WHITE);
                                vh.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                vh.contLinea.setBackground(getDrawable(R.color.gray33));
                            }

                            vh.imagen.setImageBitmap(refactor(familiaAuxiliar.getImagenBP()));

                        } else {
                            vh.tvTitulo.setText(familiaAuxiliar.getDescripcion());
                            vh.tvTitulo.setVisibility(View.VISIBLE);
                            // Without captions, a text-only cell is ancho high (60 px by default),
                            // the same height as a scaled image.
                            vh.tvTitulo.setMaxHeight(ancho);
                            vh.tvTitulo.setHeight(ancho);
                            vh.tvTitulo.setGravity(Gravity.CENTER );

                            if (!prefs.getBoolean("modo_color", true)) {
                                vh.tvTitulo.setTextColor(Color.WHITE);
                                vh.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                vh.contLinea.setBackground(getDrawable(R.color.gray33));
                                vh.linear.setBackground(getDrawable(R.color.gray33));
                            }

                            vh.imagen.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // With images turned off, every family is drawn as text only, whatever
                    // getTieneImagen says.
                    vh.tvTitulo.setText(familiaAuxiliar.getDescripcion());
                    vh.tvTitulo.setVisibility(View.VISIBLE);
                    vh.tvTitulo.setMaxHeight(ancho);
                    vh.tvTitulo.setHeight(ancho);
                    vh.tvTitulo.setSingleLine(false);
                    vh.tvTitulo.setGravity(Gravity.CENTER );

                    if (!prefs.getBoolean("modo_color", true)) {
                        vh.tvTitulo.setTextColor(Color.WHITE);
                        vh.tvTitulo.setBackground(getDrawable(R.color.gray33));
                        vh.contLinea.setBackground(getDrawable(R.color.gray33));
                        vh.linear.setBackground(getDrawable(R.color.gray33));
                    }

                    vh.imagen.setVisibility(View.GONE);
                }

                // A new listener is set on each bind, so a recycled cell always reports the
                // position it currently shows.
                grid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aux = position;
                        Log.d("MENU_ACTIVITY_IMAGENES", "GridAdapterFamilia: getView: onClick: Familia pulsada: Enviando reconectar con Opción 4");

                        clickFamilias(aux);

                    }
                });
            }

            return grid;
        }

        // Escala la imagen al tamaño de la celda (ancho x largo)
        private Bitmap refactor(Bitmap imagenBP) {

            if (imagenBP != null) {
                // The locals below shadow the outer fields, hence the qualified access. height
                // holds ancho and width holds largo, and the scale factors follow that pairing.
                int height = MenuActivityImagenes.this.ancho;
                int width = MenuActivityImagenes.this.largo;

                int ancho = imagenBP.getWidth();
                int alto = imagenBP.getHeight();

                Matrix matrix = new Matrix( );
                matrix.postScale((float) height / ancho, (float) width / alto);
                return Bitmap.createBitmap(imagenBP, 0, 0, ancho, alto, matrix, true);
            }
            else {
                return null;
            }
        }




    }



}

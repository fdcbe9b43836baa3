package talnevo.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.android_xml.XMLcomentarios;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Almacen;
import talnevo.com.clases_simples.Stock;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    int densidad;

    Boolean etiqueta;
    private SharedPreferences prefs;

    /**
     * Target pixel size for grid item images; not scaled by densidad.
     */
    int anchoCombi = 60;
    int largoCombi = 60;

    //Para ver si tiene ubicaciones y complementos
    private boolean hayUbi;
    /**
     * hayUbi shows the location column; hayComp picks the stock layout with a complement column
     * and fills it.
     */
    private boolean hayComp;


    /**
     * The layout is chosen once, at construction, from mostrarImagenes (default true), etiqueta
     * and whether the article has an image. prefs and etiqueta must be set before an item is
     * built; a null etiqueta throws when unboxed.
     */
    class GridItemCombinadoView extends FrameLayout {
        ConstraintLayout fondo;
        TextView tvTitulo;
        ImageView imagen;
        private ArticuloTPV articulo;
        private final String TAG = "GridItemCombinadoView";

        public GridItemCombinadoView(@NonNull Context context, ArticuloTPV articulo) {
            super(context);
            this.articulo = articulo;

            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.item_generico_combinado_extra, this);
            tvTitulo = ((TextView) this.getRootView().findViewById(R.id.txtTitulo));
            imagen = ((ImageView) this.getRootView().findViewById(R.id.imvFoto));
            fondo = ((ConstraintLayout) this.getRootView().findViewById(R.id.lyGeneralItemComb));

            /*
            En el caso de tener activada la configuración de imágenes, saltaría por tanto a su configuración:
             */
            if(prefs.getBoolean("mostrarImagenes", true)){
                Log.d(TAG, "GridItemCombinadoView: Tiene imagenes activadas");

                //1º Su configuración implica a las etiquetas
                if(etiqueta){
                    Log.d(TAG, "GridItemCombinadoView: Tiene etiquetas activadas");

                    //1.1 El artículo(tpv) tiene una imagen
                    if(this.articulo.getTieneImagen()){
                        Log.d(TAG, "GridItemCombinadoView: El artículo tiene imagen para poder mostrar");
                        // A missing key counts as "Desactivar" (any case) and shows the kitchen
                        // description; any other value shows the full description.
                        if(prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")){
                            tvTitulo.setText(this.articulo.getDescripcionCocina());
                        }
                        else{
                            tvTitulo.setText(this.articulo.getDescripcion());
                        }

                        tvTitulo.setVisibility(VISIBLE);

                        // The label is fixed at 50 px on one line so the image below keeps its
                        // anchoCombi by largoCombi size.
                        tvTitulo.setMaxHeight(50);
                        tvTitulo.setHeight(50);

                        tvTitulo.setSingleLine(true);
                        tvTitulo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                        imagen.setVisibility(VISIBLE);
                        imagen.setImageBitmap(refactor(this.articulo));
                    }
                    else
                    {
                        Log.d(TAG, "GridItemCombinadoView: El artículo no tiene imagen para mostrar");

                        if(prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")){
                            tvTitulo.setText(this.articulo.getDescripcionCocina());
                        }
                        else{
                            tvTitulo.setText(this.articulo.getDescripcion());
                        }
                        tvTitulo.setVisibility(VISIBLE);
                        // Without an image the title takes the height of image plus label, e.g. 60
                        // + 50 = 110 px, so these items line up with labelled image items.
                        tvTitulo.setMaxHeight(largoCombi + 50);
                        tvTitulo.setHeight(largoCombi + 50);
                        tvTitulo.setSingleLine(false);
                        tvTitulo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                        imagen.setVisibility(GONE);
                    }
                }
                //1.2 Sin etiquetas
                else{
                    Log.d(TAG, "GridItemCombinadoView: Solo tiene imagenes activadas");

                    //1.2.1 Sin etiquetas. Primer caso. Tiene imagen
                    if(this.articulo.getTieneImagen()){
                        Log.d(TAG, "GridItemCombinadoView: El artículo tiene imagen para mostrar");

                        tvTitulo.setVisibility(GONE);
                        imagen.setVisibility(VISIBLE);
                        imagen.setImageBitmap(refactor(this.articulo));
                    }
                    //1.2.2 Sin etiquetas. Segundo caso. No tiene imagen
                    else{
                        Log.d(TAG, "GridItemCombinadoView: El artículo no tiene imagen para mostrar");

                        if(prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")){
                            tvTitulo.setText(this.articulo.getDescripcionCocina());
                        }
                        else{
                            tvTitulo.setText(this.articulo.getDescripcion());
                        }
                        tvTitulo.setVisibility(VISIBLE);
                        // Without labels, image items show only the 60 px picture, so text-only
                        // items use just largoCombi to match.
                        tvTitulo.setMaxHeight(largoCombi);
                        tvTitulo.setHeight(largoCombi);
                        tvTitulo.setSingleLine(false);
                        tvTitulo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                        imagen.setVisibility(GONE);
                    }
                }
            }
            //2º Su configuración no implica a las imágenes, pasando directamente a su proceso
            else{
                Log.d(TAG, "GridItemCombinadoView: Tiene etiquetas activadas");
                if(prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")){
                    tvTitulo.setText(this.articulo.getDescripcionCocina());
                }
                else{
                    tvTitulo.setText(this.articulo.getDescripcion());
                }
                tvTitulo.setVisibility(VISIBLE);
                tvTitulo.setMaxHeight(largoCombi);
                tvTitulo.setHeight(largoCombi);
                tvTitulo.setSingleLine(false);
                tvTitulo.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                imagen.setVisibility(GONE);
            }
        }

        /**
         * true applies padding 5 and text size 17 only when images are enabled; with images
         * disabled it changes nothing. false always resets padding to 0 and text size to 19.
         */
        public void display(boolean b){

            if(b){
                if(prefs.getBoolean("mostrarImagenes", true)){
                    if(articulo.getTieneImagen()){
                        imagen.setScaleType(ImageView.ScaleType.FIT_XY);
                        tvTitulo.setTextSize(17);
                        fondo.setPadding(5, 5, 5, 5);
                        // getHeight returns 0 until the image has been laid out, so before layout
                        // this cap reduces to the title's measured height.
                        fondo.setMaxHeight(imagen.getHeight() + tvTitulo.getMeasuredHeight());
                    }
                    else{
                        imagen.setScaleType(ImageView.ScaleType.FIT_XY);
                        tvTitulo.setTextSize(17);
                        fondo.setPadding(5, 5, 5, 5);
                    }
                }
            }
            else{
                fondo.setPadding(0, 0, 0, 0);
                tvTitulo.setTextSize(19);
                imagen.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        /**
         * Scales this item's article bitmap to exactly anchoCombi by largoCombi, ignoring aspect
         * ratio: a 120x240 image uses factors 0.5 and 0.25 and becomes 60x60. The parameter is
         * used only in the log line.
         */
        private Bitmap refactor(ArticuloTPV art){

            int nuevoAncho = anchoCombi;
            int nuevoAlto = largoCombi;
            Bitmap mapa = articulo.getImagenBP();

            int ancho = mapa.getWidth();
            int alto = mapa.getHeight();

            Matrix matrix = new Matrix();

            float scaleWidth = ((float) nuevoAncho)/ancho;
            float scaleHeight = ((float) nuevoAlto)/alto;

            matrix.postScale(scaleWidth, scaleHeight);

            // Filtering is on, so the scaled copy is smoothed rather than nearest-neighbour
            // sampled.
            Bitmap nuevoMapa = Bitmap.createBitmap(mapa,0,0,ancho,alto,matrix,true);
            Log.d(TAG, "Articulo" + art.getIdArticuloTPV() + "-" + art.getDescripcion() + ":WxH" + nuevoMapa.getWidth() + "x" + nuevoMapa.getHeight());
            return nuevoMapa;
        }
    }

    private TB_Ticket ticket;
    private ArticuloTPV articuloTPVseleccionado;
    private VideoView videoView;

    /**
     * Static, so shared by every instance; holds the listImages positions that are videos.
     */
    public static ArrayList<Integer> posVideo = new ArrayList<>();
    /**
     * Pager sources, indexed the same way as posVideo.
     */
    private ArrayList<Uri> listImages;

    class AdaptadorListaAlmacenesNube extends ArrayAdapter {

        Activity context;

        ArrayList<Stock> stocks;
        ArrayList<Almacen> almacenes;
        ArrayList<ArticuloFormato> arrayFormatos;
        View item;
        int color_2;

        AdaptadorListaAlmacenesNube(Activity context, ArrayList<Stock> stocks, ArrayList<ArticuloFormato> arrayFormatos) {
            super(context, R.layout.menu_list_view_lista_articulos_item, stocks);
            this.context = context;

            Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaArticulos: Creado");

            this.arrayFormatos = arrayFormatos;

            almacenes = getAlmacenes();
            ArrayList<Almacen> almacenesFiltrados = new ArrayList<>();

            for (int i = 0; i < almacenes.size(); i++) {
                if(almacenes.get(i).getTipoAlmacen().equals("0")){
                    almacenesFiltrados.add(almacenes.get(i));
                }
            }

            // The warehouse list is narrowed in place to type "0", and getView resolves names only
            // against this filtered list.
            almacenes.clear();
            almacenes.addAll(almacenesFiltrados);

            ArrayList<Stock> stocksFiltrados = new ArrayList<>();

            // A stock is kept only if its idAlmacen matches a warehouse of type "0"; it is added
            // once per matching warehouse, so duplicate warehouse ids give duplicate rows.
            for (int i = 0; i < stocks.size(); i++) {
                for (int j = 0; j < almacenes.size(); j++) {

                    if(stocks.get(i).getIdAlmacen() == almacenes.get(j).getId()){
                        stocksFiltrados.add(stocks.get(i));
                    }
                }
            }

            // The list passed in is the same object handed to the ArrayAdapter constructor, so it
            // is filtered in place rather than replaced; the adapter's count and items then
            // include the filtering and the header row added below.
            stocks.clear();
            stocks.addAll(stocksFiltrados);

            this.stocks = stocks;

            // Fila de cabecera
            Stock temp = new Stock();
            temp.setIdAlmacen(0);
            this.stocks.add(0, temp);
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

            // A fresh row is inflated on every call; the layout depends on talla/color and
            // hayComp, and the header row uses the same layout so its columns line up.
            LayoutInflater layoutInflater = context.getLayoutInflater();
            if (articuloTPVseleccionado.isTallaColor()) {
                if (hayComp) {
                    item = layoutInflater.inflate(R.layout.menu_list_view_stock_almacen_tyc, null);
                }
                else {
                    item = layoutInflater.inflate(R.layout.menu_list_stock_almacen_tyc_sin_complemento, null);
                }
            }
            else {
                item = layoutInflater.inflate(R.layout.menu_list_view_lista_stock_almacen, null);
            }

            TextView txtAlmacen = (TextView) item.findViewById(R.id.txtAlmacen);

            for (int i = 0; i < almacenes.size(); i++) {
                if(almacenes.get(i).getId() == stocks.get(position).getIdAlmacen()) {
                    txtAlmacen.setText(almacenes.get(i).getDescripcion());
                }
            }

            TextView tvUbicacion = (TextView) item.findViewById(R.id.tvUbicacion);

            if (hayUbi) {
                tvUbicacion.setVisibility(View.VISIBLE);
            }


            TextView tvStock = (TextView) item.findViewById(R.id.tvStock);

            if (stocks.get(position).getIdAlmacen() == 0) {
                tvUbicacion.setText(getResources().getString(R.string.ubica));
                tvStock.setText(getResources().getString(R.string.stock));
                txtAlmacen.setText(getResources().getString(R.string.almacen));


                tvUbicacion.setTextColor(getResources().getColor(R.color.black));
                tvStock.setTextColor(getResources().getColor(R.color.black));
                txtAlmacen.setTextColor(getResources().getColor(R.color.black));

                if (articuloTPVseleccionado.isTallaColor()) {

                    TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
                    tvTalla.setText(getResources().getString(R.string.talla));

                    TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
                    tvColor.setText(getResources().getString(R.string.color));

                    tvTalla.setTextColor(getResources().getColor(R.color.black));
                    tvColor.setTextColor(getResources().getColor(R.color.black));

                    if (hayComp) {
                        TextView tvComplemento = (TextView) item.findViewById(R.id.tvComplemento);
                        tvComplemento.setText(getResources().getString(R.string.comp));
                        tvComplemento.setVisibility(View.VISIBLE);
                        tvComplemento.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
            else {
                tvUbicacion.setText(stocks.get(position).getUbicacion());
                tvStock.setText(stocks.get(position).getStock() + "");

                tvUbicacion.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                tvStock.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                txtAlmacen.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

                if (articuloTPVseleccionado.isTallaColor()) {

                    // Each stock's format must exist in arrayFormatos, because its size, colour
                    // and complement descriptions are read straight from it.
                    ArticuloFormato formatodelStock = XMLarticulosFormatos.getFormatoByIdFormato(arrayFormatos, Integer.valueOf(stocks.get(position).getFormato()));

                    TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
                    tvTalla.setText(formatodelStock.getDescripcionTalla());

                    TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
                    tvColor.setText(formatodelStock.getDescripcionColor());

                    tvTalla.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                    tvColor.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

                    if (hayComp) {
                        TextView tvComplemento = (TextView) item.findViewById(R.id.tvComplemento);
                        tvComplemento.setText(formatodelStock.getDescripcionComplemento());
                        tvComplemento.setVisibility(View.VISIBLE);
                        tvComplemento.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                    }
                }
            }

            return (item);
        }
    }


    private class SwipeImageAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return listImages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int posicion) {

            LayoutInflater layoutInflater = (LayoutInflater) UtilsApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view;

            if(!posVideo.contains(posicion)){

                view = layoutInflater.inflate(R.layout.dialog_images, null);

                ImageView imageView = view.findViewById(R.id.imageView2);

                // Any URI whose text contains ".gif" goes through Glide so it can animate; all
                // others are decoded directly by the ImageView.
                if (listImages.get(posicion).toString().contains(".gif")) {
                    Glide.with(MenuActivityImagenes.this).load(listImages.get(posicion)).into(imageView);
                }
                else {
                    imageView.setImageURI(listImages.get(posicion));
                }
            }
            else{
                view = layoutInflater.inflate(R.layout.dialog_videos, null);

                // This field holds the most recently instantiated video page, which can be a
                // neighbouring page that ViewPager builds ahead of the visible one.
                videoView = view.findViewById(R.id.videoView);
                videoView.setVideoURI(listImages.get(posicion));
            }

            // Every video page is added with its VideoView hidden; image pages are never affected
            // because the condition requires a video position.
            if(posVideo.contains(posicion) && videoView != null){
                videoView.setVisibility(View.GONE);
            }

            // The inflated view is itself the page key returned to the pager, which is what
            // isViewFromObject compares against.
            container.addView(view, 0);
            return view;
        }

        /**
         * Overridden because PagerAdapter's default destroyItem throws
         * UnsupportedOperationException; this version leaves the page view in the container.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)  {

        }
    }

    /**
     * lineaResaltada indexes the ticket line that the comment checkboxes add to and remove from.
     */
    int idArticuloResaltado;
    int lineaResaltada;
    private int i;
    int position;


    class AdaptadorComentarioCocina extends ArrayAdapter {

        Activity context;
        ArrayList<String> comentariosCocina;
        boolean[] seleccionados;
        ArrayList<TB_Ticket_Lin_Comentario> coments;

        public AdaptadorComentarioCocina(Activity context, ArrayList<String> comentariosCocina) {
            super(context, R.layout.item_generico_articulo_extra, comentariosCocina);

            this.context = context;
            this.comentariosCocina = comentariosCocina;
            // One flag per comment, sized when the adapter is built; it does not grow if the list
            // changes later.
            this.seleccionados = new boolean[comentariosCocina.size()];
            for (int i = 0; i < this.comentariosCocina.size(); i++) {
                this.seleccionados[i] = false;
            }
            // Comments are loaded once for idArticuloResaltado, so that field must be set before
            // the adapter is created.
            coments = getArticulosComentariosByIdArticulo(idArticuloResaltado);

            Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorComentarioCocina: Adaptador creado");
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

            View item = context.getLayoutInflater().inflate(R.layout.item_generico_articulo_extra, null);

            if (null != item) {
                // Even rows use COLOR_PARA_SERVIR and odd rows white, so neighbouring comments are
                // easy to tell apart.
                if (position % 2 == 0) {
                    item.setBackgroundColor(getResources().getColor(R.color.COLOR_PARA_SERVIR));
                }
                else {
                    item.setBackgroundColor(getResources().getColor(R.color.whiteFF));
                }

                final CheckBox check = (CheckBox) item.findViewById(R.id.checkBoxItem);
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vista) {
                        if (check.isChecked()) {
                            seleccionados[position] = false;
                        }
                        else {
                            seleccionados[position] = true;
                        }
                        // Checking the item at the position returned by getComentariosItems opens
                        // the comment dialog instead of adding; checking any other adds the named
                        // comment to the highlighted ticket line, and unchecking removes it by
                        // name.
                        if (check.isChecked() && position == ticket.getTickets_lin().get(lineaResaltada).getComentariosItems(coments)) {
                            muestraDialogComentariosCocina(coments);
                        }
                        else if (check.isChecked() && position != ticket.getTickets_lin().get(lineaResaltada).getComentariosItems(coments)) {
                            TB_Ticket_Lin_Comentario c = XMLcomentarios.getComentarioByNombre(coments, comentariosCocina.get(position).toString());
                            // Each added comment is stamped with this device's MAC address as its
                            // origin installation.
                            c.setInstalacionOrigen(UtilsNetwork.getMacAddress(MenuActivityImagenes.this));
                            ticket.getTickets_lin().get(lineaResaltada).add(c);
                        }
                        else {
                            ticket.getTickets_lin().get(lineaResaltada).removeComentario(comentariosCocina.get(position).toString());
                        }
                    }
                });

                check.setText(comentariosCocina.get(position));

                Display display = getWindowManager().getDefaultDisplay();

                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                float ancho = outMetrics.widthPixels;

                // Only densities 2 and 3 change the text size, in sp: density 2 uses 30 above 1300
                // px of current screen width and 20 otherwise, density 3 always 20. Other values
                // keep the layout's size.
                switch (densidad) {
                    case 1:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorComentariosCocina: getView: Densidad 1 | Tamaño " + ancho);
                        break;
                    case 2:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorComentariosCocina: getView: Densidad 2 | Tamaño " + ancho);
                        if (ancho > 1300) {
                            check.setTextSize(30f);
                        }
                        else {
                            check.setTextSize(20f);
                        }

                        break;
                    case 3:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorComentariosCocina: getView: Densidad 3 | Tamaño " + ancho);

                        if (ancho > 1300) {
                            check.setTextSize(20f);
                        }
                        else {
                            check.setTextSize(20f);
                        }
                        break;
                    case 4:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorComentariosCocina: getView: Densidad 4 | Tamaño " + ancho);
                        break;
                    case 5:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorComentariosCocina: getView: Densidad 5 | Tamaño " + ancho);
                        break;
                    case 6:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorComentariosCocina: getView: Densidad 6 | Tamaño " + ancho);
                        break;
                    default:
                        break;
                }
            }
            return (item);
        }

    }
}

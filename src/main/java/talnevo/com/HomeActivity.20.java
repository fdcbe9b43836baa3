package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.viewpagerindicator.TitlePageIndicator;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLClientes;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.Almacen;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.clases_simples.Stock;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

/**
 * Main screen activity. It shows the salons as ViewPager pages under a TitlePageIndicator, opens
 * tables, receives clients and shows stock and media. It also handles barcode scan results and
 * MultiSpinner selections.
 */
@SuppressWarnings("deprecation")
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener{
    private final Context ctx;
	private Integer contadorDeIntentos;
	private Mesa m;
	private final Integer limiteDeIntentos;
    /**
     * Static, so it is shared by every instance and outlives a recreated activity. It holds the
     * listImages positions that must be shown as video instead of image.
     */
    public static ArrayList<Integer>posVideo=new ArrayList<Integer>();
    //Array de todos los salones
    private ArrayList<Salon> salones;
    //TitlePageIndicator es la clase que dibuja las pestanhas con los nombres de los salones

    //Este valor viene dado si se pulsa en una mesa concreta del listview de mesaslibres.
    //En numMesa guardamos el numero de esa mesa
    private String numMesa;

    private ArrayList <Uri> listImages;

    private VideoView videoView;
    //Pertenece a la subdivision de las mesas por pestanhas
    //Creamos un array de mesas con el estado ocupado (ver XMLmesas.readMesas_OcupadasXML)
    private ArrayList<Mesa> mesasOcupadas;

    private SharedPreferences prefs;
    String respuesta;
    private ProgressDialog progDialog_OpcionesMesaTask;
    private ProgressDialog progDialog_refreshScreenTask;

    private Mesa mesaDestino;

    int posicionSalonActual;

    private TitlePageIndicator titleIndicator;

    private ViewPager pager;
    private PagerAdapter pageAdapter;

    boolean dismiss;

    private Integer opcionesMesaTask_procedencia;
    private Integer desbloquearMesa_procedencia;
	
    private ArrayList<Mesa> mesas;
    int opcXML;
    private boolean hayUbi, hayComp;

    private ArticuloTPV articuloTPVseleccionado;
	
    /*************************************************************************************
     ****               TAREAS ASYNCTASK                                             *****
     *************************************************************************************/
    /**************************************************************************************/
    /** TAREA ASYNCTASK ->RefrescarPantallaTask. Actualiza la pantalla */
    /**************************************************************************************/
    private class RefreshScreenTask extends AsyncTask<Object, Object, Object>{

        @Override
        protected Object doInBackground(Object... params){
            // Both fields are written from the background thread and read only in onPostExecute,
            // after the task has finished.
            salones = XMLsalones.readSalonesXML();
            mesasOcupadas=XMLmesas.readMesas_OcupadasXML(getMesasOcupadas());
            return null;
        }

        @Override
        protected void onPostExecute(Object resultado){
            // Notifies the adapter that is still attached, before it is replaced further down.
            if (pageAdapter!=null){
                pageAdapter.notifyDataSetChanged();
            }
            // Nulled after dismissing so a later refresh never dismisses the same dialog twice.
            if (progDialog_refreshScreenTask != null){
                progDialog_refreshScreenTask.dismiss();
                progDialog_refreshScreenTask = null;
            }

            if (mesasOcupadas != null && salones != null){
                // A successful load resets the failure count, so the limit counts consecutive
                // failures only.
                contadorDeIntentos = 1;

                // Read from the old pager before the adapter is replaced, so the user stays on the
                // same salon.
                posicionSalonActual = pager.getCurrentItem();

                pageAdapter = new CustomPageAdapter(ctx);

                pager = (ViewPager) findViewById(R.id.viewpager);
                pager.setCurrentItem(posicionSalonActual);
                pager.setAdapter(pageAdapter);

                titleIndicator = (TitlePageIndicator) findViewById(R.id.titulos);
                titleIndicator.setCurrentItem(posicionSalonActual);
                titleIndicator.setViewPager(pager);

                Log.i("HOME_ACTIVITY", "Actualizamos salon:" + posicionSalonActual);
            }else{
                //Comprueba si se ha alcanzado el limite de intentos. Si no es asi, se sigue intentando.
                if (contadorDeIntentos < limiteDeIntentos){
                    contadorDeIntentos++;
                    Log.i("HOME_ACTIVITY", "RefreshScreenTask: SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
                }else{
                    Log.d("HOME_ACTIVITY", "onPostExecute: ResfreshScreenTask -> Muestra mensaje de error");
                    muestraDialog();
                    Log.e("HOME_ACTIVITY", "RefreshScreenTask: ERROR CONEXION.");
                }
            }
            // Runs on both success and failure.
            inflateDetalleSalon();
        }

    }
    /**************************************************************************************/
    /** TAREA ASYNCTASK ->Pide al servidor los datos de la mesa seleccionada                */

    public class pideXML extends AsyncTask<Object, Object, Object>{
        @Override
        protected Object doInBackground(Object... params){
            switch (opcXML){
                case 0:
                    try {
                        //En primer lugar tengo que mirar si la mesa ocupada que se ha pulsado está en xml o no.
                        // Cargos todas las mesas con una condición: que sea el número de mesa
                        mesas = XMLmesas.getMesasByNumero(Integer.parseInt(numMesa));
                        //Rellenamos las ocupadas (si las hay, si no se queda como estaba)
                        XMLmesas.readMesas_OcupadasXML(mesas);
                    }catch(Exception e){
                        escribeLineaTxt("Metodo (pideXML case 0 " + e.getMessage());
                    Log.e("HOME_ACTIVITY", "doInBackground: Error pidiendo xml mesa ocupada: " + e.getMessage());
                    }
                    break;
                case 3:
                    try{
                        // On an exception respuesta keeps its previous value, which onPostExecute
                        // then tests.
                        respuesta = UtilsConsultasGlop.ordenGlop_PedirMesa(mesaDestino);
                    } catch (Exception e){
                            escribeLineaTxt("Metodo (pideXML case 3 " + e.getMessage());
                        Log.e("HOME_ACTIVITY", "doInBackground: Error pidiendo xml mesa libre: " + e.getMessage());
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object resultado){
            try {
                switch (opcXML) {
                    case 0://Mesa Ocupada
                        //En el caso de que me devuelva un array cuyo tamaño es 0, quiere decir que el numero de mesa que ha
                        // picado el usuario, del listview, no está en ninguno de los salones, por lo tanto se avisa.
                        if (mesas.size() == 0) {
                            UtilsGlop.showAlertDialog(ctx, R.string.aviso_picker_mesa_no_esta_en_salon);

                        //si el tamaño es 1 quiere dedir que es la úncia que hau con ese número en todos los salones.
                        //Por ser único abre la mesa que devuelve
                        } else if (mesas.size() == 1) {
                            // This local shadows the field m, so opening a table here leaves the
                            // field unchanged.
                            Mesa m = mesas.get(0);

                            //Abre la mesa que se encuentra en el array
                            abrirMesa(m);

                            //De vuelta se encuentra que almenos hay un número de mesa idéntico en dos salones distintos.
                            //por lo tanto hay que pedir al usuario que seleccione de qué salón se trata
                        } else {
                            //guardamos los nombres de los salones a los que pertenecen esas mesas
                            CharSequence[] nombresSalones = XMLmesas.getDescripcionSalones(mesas);

                            AlertDialog.Builder alerta = new AlertDialog.Builder(HomeActivity.this);
                            alerta.setTitle(R.string.picker_seleccionar_salon);
                            alerta.setItems(nombresSalones, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogo, int indiceDescripcion) {
                                    // Relies on nombresSalones being in the same order as mesas,
                                    // so the tapped index selects the matching table.
                                    abrirMesa(mesas.get(indiceDescripcion));
                                }
                            });
                            AlertDialog dialog = alerta.create();
                            dialog.show();
                            // The window exists only after show(), so gravity is set afterwards.
                            dialog.getWindow().setGravity(Gravity.CENTER);
                        }
                        break;
                    case 3://Mira si la mesa está disponible
                        // "ko" leads to the exit dialog and "[G_RESP=01]" to the blocked-table
                        // path. Any other reply continues to the table options.
                        if (respuesta.equals("ko")) {
                            muestraDialogoSalirAplicacionKO();
                        }else{
                            if (!respuesta.equals("[G_RESP=01]")){
                                /*Cada vez que el usuario seleccione una mesa arranca esta tarea*/
                                String progBarMessage= HomeActivity.this.getResources().getString(R.string.progress_bar_intentando_conectar);
                                // Indeterminate and not cancelable. It stays on screen until
                                // OpcionesMesaTask dismisses it through this field.
                                progDialog_OpcionesMesaTask = ProgressDialog.show(HomeActivity.this.ctx, "", progBarMessage, true, false);
                                progDialog_OpcionesMesaTask.getWindow().setGravity(Gravity.CENTER);
                                // Tells OpcionesMesaTask that it was started from this path.
                                opcionesMesaTask_procedencia =1;
                                // The field m is passed, not mesaDestino.
                                new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, m);

                            }else {
                                UtilsGlop.showAlertDialog(ctx, R.string.ordenes_mesa_bloqueada);
                                // Tells desbloqueaMesa that it was started from this path.
                                desbloquearMesa_procedencia = 0;
                                desbloqueaMesa(m);
                            }

                        }
                        break;
                }
            }catch (Exception e) {
                escribeLineaTxt("Metodo (pide XMl onPostExecute " + e.getMessage());
                Log.d("HOME_ACTIVITY", "onPostExecute: Error: " + e.getMessage());
            }
        }
    }

    /**
     * Downloads the clients XML over the service socket and saves it to the XMLClientes path,
     * behind a non-cancelable progress dialog.
     */
    private class RecibirClientes extends AsyncTask<String, Object, String> {
        ProgressDialog pr = new ProgressDialog(HomeActivity.this);
        @Override
        protected String doInBackground(String... params) {

            String ipCache = prefs.getString("ipAux", "192.168.1.1");
            String puertoCache = prefs.getString("puertoLectura", "17281");
            Log.d("TCPClientes", "AsynkTaskejecutada");

            // Nothing is requested unless the "Clientes" preference is on. It is off by default.
            boolean deboRecibir = prefs.getBoolean("Clientes", false);

            //Si la recepción automática de clientes está activada envío la peticion
            //al servior para recibir el XML
            if (deboRecibir) {
                //Con TCP pedimos el archivo XML al servidor
                String xmlClientes= UtilsApp.getSocketServicio().obtieneXML("[GET_XML=33]");
                // A null or empty reply leaves the saved file untouched.
                if (xmlClientes != null && !xmlClientes.equals("")) {
                    //Guarda el XML en el dispositivo.
                    if (compruebaYcopia(xmlClientes, XMLClientes.Path)) {
                        Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes automático");
                    }
                }
            }
            return null;
        }

        /**
         * Este método se llama desde doInBackground. Guarda el XML que le pasamos en el String xml, en la ruta absoluta que le indiquemos.
         * @param xml contenido del XML
         * @param absPath ruta absoluta de destino
         * @return siempre true
         */
        public boolean compruebaYcopia(String xml, String absPath){
            Log.i("HOME_ACTIVITY", "Estamos dentro. compruebaYcopia()");
            Log.i("HOME_ACTIVITY", "compruebaYcopia con éxito. "+absPath);
            UtilsGlop.saveXMLinLocalSD(xml, absPath);
            return true;
        }

        @Override
        protected void onPostExecute(String xml) {
            // The success toast is shown whether or not a file was received.
            pr.cancel();
            pr.dismiss();
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.clientes_rec_exito),Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pr.setTitle(getResources().getString(R.string.cargar_cliente));
            pr.setMessage(getResources().getString(R.string.mensaje_carga_clientes));
            // Determinate horizontal bar from 0 to 100. onProgressUpdate expects args[0] to print
            // as an integer in that range.
            pr.setIndeterminate(false);
            pr.setMax(100);
            pr.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pr.setCancelable(false);
            pr.show();
        }

        @Override
        protected void onProgressUpdate(Object... args) {
            super.onProgressUpdate(args);
            pr.setProgress(Integer.parseInt(args[0].toString()));
        }

    }

    /***************************************************************************************/

    //AdaptadorListaAlmacenesNube muestra en un listView el stock de cada almacen de tipo "0" existente en la nube.
    class AdaptadorListaAlmacenesNube extends ArrayAdapter {
        Activity context;
        View item;

        ArrayList<Stock> stocks;
        ArrayList<ArticuloFormato> arrayFormatos;

        int color_2;

        ArrayList<Almacen> almacenes;
        /**
         * Keeps only warehouses of type "0" and the stock lines that belong to them. It then puts
         * a header line at position 0.
         */
        AdaptadorListaAlmacenesNube(Activity context, ArrayList<Stock> stocks, ArrayList<ArticuloFormato> arrayFormatos) {
            super(context, R.layout.menu_list_view_lista_articulos_item, stocks);
            this.context = context;

            Log.d("HOME_ACTIVITY", "AdaptadorListaArticulos: Creado");
            this.arrayFormatos = arrayFormatos;

            almacenes= getAlmacenes();

            //Siempre filtro
            ArrayList<Almacen> nuevoAlmacenes= new ArrayList<Almacen>();
            for (int i=0 ; i<almacenes.size() ; i++){
                if (almacenes.get(i).getTipoAlmacen().equals("0")){
                    nuevoAlmacenes.add(almacenes.get(i));
                }
            }

            // Clears and refills the list returned by getAlmacenes() itself, so the filter applies
            // to that list, not to a copy.
            almacenes.clear();
            almacenes.addAll(nuevoAlmacenes);

            //Una vez que tenemos la lista de almacenes del tipo "0" compacta, eliminamos de la lista de Stocks
            //aquellos articulos referentes a los almacenes que hemos eliminado del array de almacenes
            ArrayList<Stock> auxLineasStock= new ArrayList<Stock>();
            for (int i=0 ; i<stocks.size() ; i++){

                // A stock line is added once for each warehouse with its id. Duplicate warehouse
                // ids would therefore repeat the line.
                for ( int a=0; a<almacenes.size(); a++){
                    if (stocks.get(i).getIdAlmacen() == almacenes.get(a).getId()){
                        auxLineasStock.add(stocks.get(i));
                    }
                }
            }

            // Refilled in place because ArrayAdapter keeps a reference to the list passed to
            // super. The adapter's count therefore follows this list.
            stocks.clear();
            stocks.addAll(auxLineasStock);

            this.stocks = stocks;

            //Crea una linea stock cuyo idalmacen es 0, que sirve de cabecera
            Stock dummyStock= new Stock();
            dummyStock.setIdAlmacen(0);
            // Position 0 is always the header row. It is recognised by idAlmacen 0, so no real
            // warehouse may use id 0.
            stocks.add(0, dummyStock);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();

            //Seleccionamos el layout segun corresponda.
            //Si el artículo es tallaColor
            if (articuloTPVseleccionado.isTallaColor()) {
                if (hayComp) {
                    item = inflater.inflate(R.layout.menu_list_view_stock_almacen_tyc, null);
                } else {
                    item = inflater.inflate(R.layout.menu_list_stock_almacen_tyc_sin_complemento, null);
                }
            } else {
                item = inflater.inflate(R.layout.menu_list_view_lista_stock_almacen, null);
            }

            TextView tvNombreAlmacen = (TextView) item.findViewById(R.id.txtAlmacen);

            // For the header row no warehouse normally matches. The name is then set to the
            // "almacen" label below.
            for (int i=0 ; i<almacenes.size() ; i++){
                if (almacenes.get(i).getId()== stocks.get(position).getIdAlmacen()) {
                    tvNombreAlmacen.setText(almacenes.get(i).getDescripcion());
                }
            }

            //Aunque la ubicacion la dejo así, lo mismo me interesa controlar y separar los almacenesN de aquellos que no utilizan ubicacion
            TextView tvUbicacion = (TextView) item.findViewById(R.id.tvUbicacion);
            // The location column is only made visible here. Without hayUbi it keeps the layout's
            // own visibility.
            if (hayUbi){
                tvUbicacion.setVisibility(View.VISIBLE);
            }

            TextView tvStock = (TextView) item.findViewById(R.id.tvStock);

            //Si se trata de cero quiere decir que se trata de la linea a mostrar por encima, en la cual
            //se explica qué es cada cosa.
            if (stocks.get(position).getIdAlmacen() == 0) {
                tvUbicacion.setText(HomeActivity.this.getResources().getString(R.string.ubica));
                tvStock.setText(HomeActivity.this.getResources().getString(R.string.stock));
                tvNombreAlmacen.setText(HomeActivity.this.getResources().getString(R.string.almacen));

                //Y pongamos esa linea en negro
                tvUbicacion.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                tvStock.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                tvNombreAlmacen.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));


                if (articuloTPVseleccionado.isTallaColor()){
                    //Si el artículo es tallaColor pongo las etiquetas.
                    TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
                    tvTalla.setText(HomeActivity.this.getResources().getString(R.string.talla));

                    TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
                    tvColor.setText(HomeActivity.this.getResources().getString(R.string.color));

                    tvTalla.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                    tvColor.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));

                    //Y si hay complementos, pongo también el campo y la etiqueta
                    if (hayComp){
                        TextView tvComplemento = (TextView)item.findViewById(R.id.tvComplemento);
                        tvComplemento.setText(HomeActivity.this.getResources().getString(R.string.comp));
                        tvComplemento.setVisibility(View.VISIBLE);

                        tvComplemento.setTextColor(HomeActivity.this.getResources().getColor(R.color.black));
                    }

                }
            }else{
                tvUbicacion.setText(stocks.get(position).getUbicacion());
                // Concatenation turns the numeric stock into text. A bare number passed to setText
                // would be taken as a resource id.
                tvStock.setText(""+stocks.get(position).getStock());

                //Y ahora pongamos todos los campos en color verde
                tvUbicacion.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));
                tvStock.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));
                tvNombreAlmacen.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));


                if (articuloTPVseleccionado.isTallaColor()){
                    //Si el artículo es tallaColor muestro talla y color del formato
                    ArticuloFormato articuloFormato = XMLarticulosFormatos.getFormatoByIdFormato(arrayFormatos, Integer.valueOf(stocks.get(position).getFormato()));
                    TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
                    tvTalla.setText(articuloFormato.getDescripcionTalla());

                    TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
                    tvColor.setText(articuloFormato.getDescripcionColor());

                    tvTalla.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));
                    tvColor.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));

                    //Y si hay complementos, pongo también el campo y la etiqueta
                    if (hayComp){
                        TextView tvComplemento = (TextView)item.findViewById(R.id.tvComplemento);
                        tvComplemento.setText(articuloFormato.getDescripcionComplemento());
                        tvComplemento.setVisibility(View.VISIBLE);

                        tvComplemento.setTextColor(HomeActivity.this.getResources().getColor(R.color.COLOR_VERDE_NEW));
                    }
                }
            }

            return(item);
        }
    }

    /**
     * Pages over listImages. Positions listed in posVideo become VideoView pages and all others
     * become image pages.
     */
    private class SwipeImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return listImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View mView ;
            if(!posVideo.contains(position)){
                LayoutInflater mLayoutInflater = (LayoutInflater) UtilsApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = mLayoutInflater.inflate(R.layout.dialog_images, null);
                ImageView mImageView = (ImageView) mView.findViewById(R.id.imageView2);
                // Any URI whose text contains ".gif" is loaded through Glide so it animates. Other
                // images go straight to the ImageView.
                if(listImages.get(position).toString().contains(".gif")){
                    Glide.with(HomeActivity.this).load(listImages.get(position)).into(mImageView);
                }else{
                    mImageView.setImageURI(listImages.get(position));
                }
                
            }else{
                LayoutInflater mLayoutInflater = (LayoutInflater) UtilsApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = mLayoutInflater.inflate(R.layout.dialog_videos, null);
                VideoView mVideoView = (VideoView) mView.findViewById(R.id.videoView);
                // The field always points to the most recently built video page.
                videoView = (VideoView) mView.findViewById(R.id.videoView);
                mVideoView.setVideoURI(listImages.get(position));
            }
            // In the video branch videoView has just been set, so every video page starts hidden
            // (GONE).
            if(posVideo.contains(position) && videoView!= null){
                videoView.setVisibility(View.GONE);
            }
            // Inserted at index 0, so the newest page is first among the container's children.
            container.addView(mView, 0);
            return mView;
        }

        /**
         * Pages are not removed from the container when the pager destroys them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}

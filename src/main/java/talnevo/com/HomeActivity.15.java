package talnevo.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.viewpagerindicator.TitleProvider;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.Almacen;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.clases_simples.Stock;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler,
        MultiSpinner.MultiSpinnerListener {

    /**
     * Static, so it keeps its value across activity instances until it is reset.
     */
    public static boolean vieneTraspaso = false;

    private Salon salon;
    private ArrayList<Salon> salones;
    private ArrayList<Mesa> mesas;
    private Mesa m;
    private ArticuloTPV articuloTPVseleccionado;

    private boolean hayUbi;
    private boolean hayComp;

    /*PARA DESBLOQUEO DE MESA GENERAL*/
    private Integer desbloquearMesa_procedencia;
    private ProgressDialog progDialog_DesbloquearMesaTask;
    private Integer contadorDeIntentos;
    private final Integer limiteDeIntentos;
    private Mesa mesa;

    private SlidingDrawer slidingDrawer;

    boolean esFormato;


    public class CustomPageAdapter extends PagerAdapter implements TitleProvider {

        private final Context context;


        public CustomPageAdapter(Context context){

            this.context = context;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            // This branch uses the shared salon field, which holds whichever salon was last built
            // or titled, not the page being destroyed. If the first cast throws
            // ClassCastException, the other view type is removed instead.
            if (salon.getIdSalon() != 0 && !salon.getDescripcion().equalsIgnoreCase("notas aparcadas")){
                try {
                    ((ViewPager) container).removeView((ScrollView) object);

                } catch (Exception e){

                    ((ViewPager) container).removeView((RelativeLayout)object);
                }

            } else {
                try {
                    ((ViewPager) container).removeView((RelativeLayout)object);

                } catch (Exception e){
                    ((ViewPager) container).removeView((ScrollView)object);

                }

            }
        }

        @Override
        public int getCount() {

            // The page count follows getSalones(), so it must stay in step with the list used in
            // instantiateItem and getTitle.
            return getSalones().size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            // Building any page closes the drawer.
            slidingDrawer.close();
            // Both views exist before the try, so a non-null view is still returned if building
            // the page throws.
            ScrollView vistaMesas = new ScrollView(context);
            ScrollView vistaSalones = new ScrollView(context);

            vistaMesas.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            vistaSalones.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            try {

                ArrayList<Salon> SalonesInicial = getSalones();

                // The salon is looked up by description. The loop below copies the mesas from the
                // entry with the same id.
                salon = XMLsalones.getSalonByDes(getSalones(), SalonesInicial.get(position).getDescripcion());

                for (int i=0; i<SalonesInicial.size();i++){

                    if (salon.getIdSalon() == SalonesInicial.get(i).getIdSalon()){

                        salon.setMesasEnSalon(SalonesInicial.get(i).getMesasEnSalon());
                    }
                }

                // A salon with id 0, or named "notas aparcadas" in any case, is built with
                // inflateMesasEnSalon2. All others use inflateMesasEnSalon.
                if (salon.getIdSalon() != 0 && !salon.getDescripcion().equalsIgnoreCase("notas aparcadas")){
                    vistaMesas = inflateMesasEnSalon(salon);
                    ((ViewPager) collection).addView(vistaMesas, 0);

                } else {
                    vistaSalones = inflateMesasEnSalon2(salon);
                    ((ViewPager) collection).addView(vistaSalones, 0);
                }

            } catch (NetworkOnMainThreadException e){


                escribeLineaTxt("Metodo (CustomPageAdapter " + e.getMessage());

                Log.e("HOME_ACTIVITY","excepcion cazada NetworkOnMainThreadException");

            } catch (Exception e){

                escribeLineaTxt("Metodo (CustomPageAdapter " + e.getMessage());
                e.printStackTrace();
            }

            // This test must match the one above so the returned object is the view that was
            // added. isViewFromObject relies on that identity.
            if (salon.getIdSalon() != 0 && !salon.getDescripcion().equalsIgnoreCase("notas aparcadas")){
                return vistaMesas;
            } else {
                return vistaSalones;
            }
        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {

            // Returning null means no pager state is saved, and restoreState ignores what it gets.
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

        @Override
        public String getTitle(int position) {

            ArrayList<Salon> SalonesInicial = getSalones();

            // getTitle also overwrites the shared salon field, so destroyItem and later checks can
            // see the salon of the last title asked for.
            salon = XMLsalones.getSalonByDes(getSalones(), SalonesInicial.get(position).getDescripcion());

            if (salon.getDescripcion().equalsIgnoreCase("notas aparcadas")){
                return salon.getDescripcion();
            } else
                return salon.getIdSalon() + ": " + salon.getDescripcion();
        }
    }


    boolean dismiss;
    private class BuscarArticulos extends AsyncTask<Void, Void, Void>{

        String textoAux;
        boolean accion;// true -> desde artpadre y false -> artHijos
        ArticuloTPV viejo;
        ArticuloTPV articuloTPVseleccionadoViejo;
        ArrayList<Integer> idsArticulos = new ArrayList<>();
        String texto2;
        String texto;
        ArrayList<String> com;
        @Override
        protected Void doInBackground(Void... params) {

            com = new ArrayList<>();
            textoAux = texto2;

            // The text "busqueda vacia" (any case) is turned into an empty search. An empty text
            // is contained in every string, so every article then matches the filter below.
            if(textoAux.equalsIgnoreCase("busqueda vacia")){

                texto2 = "";

            }

            texto = texto2;

            idsArticulos = new ArrayList<>();
            ArrayList<ArticuloTPV> ArticulosTPVfiltrados = new ArrayList<>();
            // esFormato is an activity field. It is reset on every search because the loop below
            // tests it to stop early.
            esFormato =false;

            // The previous selection is kept because a barcode match below replaces
            // articuloTPVseleccionado.
            viejo = articuloTPVseleccionado;

            if (accion){

                try {
                    File fichero = new File(UtilsGlop.SDcardPathTalneVo+"bdArticulos.txt");
                    Scanner Scanner = new Scanner(fichero);

                    while (Scanner.hasNextLine()){
                        String linea = Scanner.nextLine();

                        // Each line must hold '¿' followed by an integer family id. For example,
                        // "Bebidas¿12" yields family 12. A non-numeric id throws
                        // NumberFormatException, which is not caught below.
                        int posicionBarraInclinada = linea.indexOf('¿');

                        linea.substring(0,posicionBarraInclinada-1);
                        String idFamilia = linea.substring(posicionBarraInclinada+1);

                        idsArticulos.add(Integer.parseInt(idFamilia));
                        com.add(idFamilia);
                    }

                    Scanner.close();

                    //Para evitar que se repitan elementos
                    Set<String> conjunto = new HashSet<String>(com);
                    com.clear();
                    com.addAll(conjunto);

                    for (int i = 0; i < com.size(); i++) {
                        ArticulosTPVfiltrados.addAll(XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(Integer.parseInt(com.get(i))));
                    }
                    com.clear();
                    idsArticulos.clear();

                    for (int i = 0; i < ArticulosTPVfiltrados.size(); i++) {
                        ArticulosTPVfiltrados.get(i).setFormatos(XMLarticulosFormatos.readArticulosFormatosXML_Final(ArticulosTPVfiltrados.get(i).getIdArticuloTPV()));
                    }

                    for (int i = 0; i < ArticulosTPVfiltrados.size(); i++) {

                        ArticuloTPV articuloTPV = ArticulosTPVfiltrados.get(i);

                        for (int j = 0; j < articuloTPV.getFormatos().size(); j++) {

                            //Siempre eliminamos espacios vacios
                            if (articuloTPV.getFormatos().get(j).getCodigoBarrasFormato().trim().equalsIgnoreCase(texto.trim())) {

                                com.add(articuloTPV.getDescripcion() + " " +articuloTPV.getFormatos().get(j).getNombreFormatoVenta());
                                idsArticulos.add(articuloTPV.getIdFamiliaVenta());

                                articuloTPVseleccionado = articuloTPV;

                                esFormato = true;
                            }

                            // The first matching barcode selects that article and ends the whole
                            // search. Earlier description matches stay in com ahead of it.
                            if (esFormato){
                                break;
                            }
                        }

                        if (esFormato){
                            return null;
                        }

                        if ((ArticulosTPVfiltrados.get(i).getIdArticuloTPV() + "").toLowerCase().contains(texto.toLowerCase())
                                || (ArticulosTPVfiltrados.get(i).getCodigoBarrasLibre() + "").toLowerCase().contains(texto.toLowerCase())
                                || ArticulosTPVfiltrados.get(i).getDescripcion().toLowerCase().contains(texto.toLowerCase())) {

                            com.add(ArticulosTPVfiltrados.get(i).getDescripcion());
                            idsArticulos.add(ArticulosTPVfiltrados.get(i).getIdFamiliaVenta());
                        }
                    }

                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                }

            } else {

                // If articuloTPVseleccionadoViejo is set, it is restored before its related
                // articles are listed.
                if (articuloTPVseleccionadoViejo != null) {
                    articuloTPVseleccionado = articuloTPVseleccionadoViejo;
                }

                for (int i = 0; i < articuloTPVseleccionado.getArtRelacionados().size();i++){
                    com.add(articuloTPVseleccionado.getArtRelacionados().get(i).getDescripcion());
                    idsArticulos.add(articuloTPVseleccionado.getArtRelacionados().get(i).getIdFamiliaVenta());
                }
            }

            return null;
        }
    }

    private class StockNube extends AsyncTask<Void, Void, Boolean> {

        String respuesta;
        ProgressDialog prog;

        @Override
        protected void onPreExecute() {

            try {
                prog = new ProgressDialog(HomeActivity.this);

                prog.setMessage("Cargando stock");
                prog.setIndeterminate(false);
                prog.setCancelable(false);
                prog.cancel();
                prog.dismiss();

                prog.show();
            } catch (Exception e){

                Log.e("HOME_ACTIVITY","onPreExecute: Error: " + e.getMessage());
            }
            prog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                Boolean.valueOf(opc);

            } catch (Exception e) {
                Log.e("HOME_ACTIVITY","onPreExecute: Error: " + e.getMessage());
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // prog is null only if the dialog constructor threw. In that case the stock is never
            // requested.
            if (prog != null) {

                // The Handler is created in onPostExecute, so the socket request and cargarStock
                // run on the main thread 4000 ms later. For example, article id 125 sends
                // "[GET_XML=37]125".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        respuesta = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=37]"+articuloTPVseleccionado.getIdArticuloTPV());

                        cargarStock();
                        prog.cancel();
                    }
                }, 4000);
            }
        }
    }


    class AdaptadorListaAlmacenes extends ArrayAdapter {

        Activity context;
        ArrayList<Stock> stocks;
        ArrayList<Almacen> almacenes;
        ArrayList<ArticuloFormato> arrayFormatos;
        View item;
        int color_2;

        /**
         * The caller's stockArrayList is filtered in place and gets the header row, and the
         * adapter keeps this same list.
         */
        AdaptadorListaAlmacenes(Activity context, ArrayList<Stock> stockArrayList, ArrayList<ArticuloFormato> arrayFormatos) {

            super(context, R.layout.menu_list_view_lista_articulos_item, stockArrayList);

            this.context = context;
            Log.d("HOME_ACTIVITY", "AdaptadorListaArticulos: Creado");

            this.arrayFormatos = arrayFormatos;

            /*GUARDAMOS LOS ALMACENES EN UN ARRAY LOCAL*/
            this.almacenes = getAlmacenes();

            /*NO MOSTRAMOS AQUELLOS ALMACENES QUE SEAN DE TIPO 0*/
            ArrayList<Almacen> almacenesFiltrados = new ArrayList<>();

            // Almacenes whose tipo is "0" are removed. The list returned by getAlmacenes() is
            // cleared and refilled with the rest.
            for (int i = 0; i < almacenes.size(); i++) {

                if (!almacenes.get(i).getTipoAlmacen().equals("0")){
                    almacenesFiltrados.add(almacenes.get(i));
                }
            }

            almacenes.clear();
            almacenes.addAll(almacenesFiltrados);

            ArrayList<Stock> stocksFiltrados = new ArrayList<>();

            // A stock is kept only if its almacen survived the filter above.
            for (int i = 0; i < stockArrayList.size(); i++) {

                for (int j = 0; j < almacenes.size(); j++) {

                    if (stockArrayList.get(i).getIdAlmacen() == almacenes.get(j).getId()){

                        stocksFiltrados.add(stockArrayList.get(i));
                    }
                }
            }

            stockArrayList.clear();
            stockArrayList.addAll(stocksFiltrados);

            this.stocks = stockArrayList;

            /*Le añadimos una hilera con modo cabecera*/
            Stock stockCabecera = new Stock();

            stockCabecera.setIdAlmacen(0);

            // The header row uses almacen id 0 and always sits at index 0. getView draws any row
            // with id 0 as the header.
            stocks.add(0, stockCabecera);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();

            // A new view is inflated for every row and convertView is ignored. The layout depends
            // on talla/color and on hayComp.
            if (articuloTPVseleccionado.isTallaColor()){

                if (hayComp){
                    item = inflater.inflate(R.layout.menu_list_view_stock_almacen_tyc, null);
                }else {
                    item = inflater.inflate(R.layout.menu_list_stock_almacen_tyc_sin_complemento, null);
                }
            } else {
                item = inflater.inflate(R.layout.menu_list_view_lista_stock_almacen, null);
            }

            TextView txtAlmacen = (TextView) item.findViewById(R.id.txtAlmacen);

            // If no almacen matches, the name stays as the layout's default text. If several
            // match, the last one wins.
            for (int i = 0; i < almacenes.size(); i++){

                if (almacenes.get(i).getId() == stocks.get(position).getIdAlmacen()){

                    txtAlmacen.setText(almacenes.get(i).getDescripcion());
                }
            }

            TextView tvUbicacion = (TextView) item.findViewById(R.id.tvUbicacion);

            if (hayUbi){

                tvUbicacion.setVisibility(View.VISIBLE);
            }

            TextView tvStock = (TextView) item.findViewById(R.id.tvStock);

            // La hilera con almacen 0 es la cabecera
            if (stocks.get(position).getIdAlmacen() == 0){
                tvUbicacion.setText(getResources().getString(R.string.ubica));
                tvStock.setText(getResources().getString(R.string.stock));
                txtAlmacen.setText(getResources().getString(R.string.almacen));

                tvUbicacion.setTextColor(getResources().getColor(R.color.black));
                tvStock.setTextColor(getResources().getColor(R.color.black));
                txtAlmacen.setTextColor(getResources().getColor(R.color.black));

                if (articuloTPVseleccionado.isTallaColor()){

                    TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
                    tvTalla.setText(getResources().getString(R.string.talla));

                    TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
                    tvColor.setText(getResources().getString(R.string.color));

                    tvTalla.setTextColor(getResources().getColor(R.color.black));
                    tvColor.setTextColor(getResources().getColor(R.color.black));

                    if (hayComp){

                        TextView tvComposicion = (TextView) item.findViewById(R.id.tvComplemento);
                        tvComposicion.setText(getResources().getString(R.string.comp));
                        tvComposicion.setVisibility(View.VISIBLE);

                        tvComposicion.setTextColor(getResources().getColor(R.color.black));
                    }

                }

            } else {

                tvUbicacion.setText(stocks.get(position).getUbicacion());

                tvStock.setText(stocks.get(position).getStock() + "");

                tvUbicacion.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                tvStock.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                txtAlmacen.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

                if (articuloTPVseleccionado.isTallaColor()){

                    Stock stock = stocks.get(position);

                    // The talla, color and complemento texts come from the formato whose id equals
                    // the stock's formato.
                    ArticuloFormato formato = XMLarticulosFormatos.getFormatoByIdFormato(arrayFormatos, stock.getFormato());

                    TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
                    tvTalla.setText(formato.getDescripcionTalla());

                    TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
                    tvColor.setText(formato.getDescripcionColor());

                    tvTalla.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                    tvColor.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

                    if (hayComp){

                        TextView tvComposicion = (TextView) item.findViewById(R.id.tvComplemento);
                        tvComposicion.setText(formato.getDescripcionComplemento());
                        tvComposicion.setVisibility(View.VISIBLE);

                        tvComposicion.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));

                    }
                }
            }

            return item;
        }
    }


    public abstract class ReceptorServer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int accion = intent.getIntExtra("ACCION", -1);
            Log.i("HOME_ACTIVITY", "Broadcast recibido, accion:" + accion);

            // Only ACCION 1 leads to Servir. A missing extra defaults to -1 and is just logged.
            if (accion != 1) {
                Log.wtf("HOME_ACTIVITY", "Esto no deberia estar ocurriendo");
            } else {
                Log.i("HOME_ACTIVITY", "Lineas para servir.");
                Servir(intent.getStringExtra("ID_NOTIFICACION"));
            }
        }

        protected abstract void Servir(String idNotificacion);
    }

    String respuesta;

    private class DesbloquearMesaTask extends AsyncTask<Mesa, Object, String> {

        private Mesa m;

        @Override
        protected String doInBackground(Mesa... params) {
            m = params[0];
            try {
                return UtilsConsultasGlop.ordenGlop_DesbloquearMesa(m.getIdMesa());
            } catch (Exception e){
                // Any exception becomes an empty answer, which leads to the retry path in
                // onPostExecute.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String s) {

            // If the dialog field is null, no outcome is handled, including retries.
            if(progDialog_DesbloquearMesaTask!=null){
                progDialog_DesbloquearMesaTask.dismiss();

                // A null answer is only logged. It does not retry and does not show a dialog.
                if(s == null){

                    Log.e("HOME_ACTIVITY", "DesbloquearMesaTask: " + m.getIdMesa() + ". ERROR CONEXION.");


                } else if(s != null && !s.equals("")){
                    // Any answer containing "ko" anywhere counts as a failure.
                    if(s.contains("ko")){

                        muestraDialogoSalirAplicacionKO();

                    } else {
                        //OK
                        contadorDeIntentos = 1;
                        // The screen is refreshed only when procedencia is 1.
                        // PedirMesaYDesbloquearTask sets it to 0, which skips the refresh.
                        if(desbloquearMesa_procedencia==1){
                            refreshScreen();
                        }
                    }

                } else {
                    //VACIO: se reintenta hasta el limite de intentos
                    if(contadorDeIntentos < limiteDeIntentos){
                        // For example, with the counter starting at 1 and a limit of 3, empty
                        // answers lead to two more calls before muestraDialog.
                        contadorDeIntentos++;
                        desbloqueaMesa(m);

                    } else {
                        Log.d("HOME_ACTIVITY", "onPostExecute: DesbloquearMesaTask ->  Muestra mensaje de error");
                        muestraDialog();
                    }
                }
            }
        }

    }

    boolean opc;
    private class PedirMesaYDesbloquearTask extends AsyncTask<Mesa, Object, String> {

        boolean desbloquea = false;

        @Override
        protected String doInBackground(Mesa... params) {

            escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Inicio de la tarea");

            Log.d("HOME_ACTIVITY", "PedirMesaYDesbloquearTask: doInBackground: Inicio");
            // desbloquea is false unless set before execute. This task writes the activity's m and
            // procedencia fields from the background thread.
            if(desbloquea){
                Log.d("HOME_ACTIVITY", "PedirMesaYDesbloquearTask: doInBackground: Envia orden desbloquear mesa");
                desbloquearMesa_procedencia = 0;//proviene de PedirMesaYDesbloquearTask(desbloquea)
                m = params[0];

                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. La mesa está bloqueada. Envía orden desbloquear mesa");

                return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("10", m.getIdMesa()+"", false);
            } else {
                Log.d("HOME_ACTIVITY", "PedirMesaYDesbloquearTask: doInBackground: Envia orden pedir Mesa");

                m = params[0];

                escribeLineaTxt("Dentro de PedirMesaYDesbloquearTask. Lanza orden pedir mesa con el el id de mesa "+m.getIdMesa()+" que es la mesa nº"+m.getNumeroMesa());

                // vieneTraspaso is static, so it is shared by all instances. It selects order "31"
                // instead of "01".
                if(vieneTraspaso == true){

                    return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("31", m.getIdMesa()+"", false);
                } else {

                    return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("01", m.getIdMesa()+"", false);
                }
            }

        }

    }
}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.JSONdatosExtra;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.Almacen;
import talnevo.com.clases_simples.ArticuloRelacionado;
import talnevo.com.clases_simples.DatosExtraArticulos;
import talnevo.com.clases_simples.Stock;
import talnevo.com.clases_simples.URLS;

import java.io.File;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    public static ArrayList<Integer> posVideo =new ArrayList<>();
    ArrayAdapter<String> adapter;
    private ArticuloTPV articuloTPVseleccionado;
    private boolean hayComp;
    private int i;
    private ArrayList<Uri> listImages;
    private VideoView videoView;
    private final Context ctx = this;
    boolean dismiss;


    private ArrayList<Stock> filtraColor(ArrayList<ArticuloFormato> formatoArrayList, ArrayList<Stock> stoks, String color) {
        if (color.equals("TODOS")) return stoks;
        ArrayList<Stock> salida = new ArrayList<>();
        salida.add(stoks.get(0));
        for (int i = 1; i < stoks.size(); i++) {
            for (int j = 0; j < formatoArrayList.size(); j++) {
                if (stoks.get(i).getFormato() != null) {
                    // Formats are matched by the id's text form, so a stock formato of "7" matches
                    // an idFormatoVenta of 7. A stock with a null formato is always dropped.
                    if (stoks.get(i).getFormato().equals("" + formatoArrayList.get(j).getIdFormatoVenta())) {
                        // A stock is added once for every format entry that matches it.
                        if (formatoArrayList.get(j).getDescripcionColor().equals(color))
                            salida.add(stoks.get(i));
                    }
                }
            }
        }
        return salida;

    }

    /**
     * Same rule as filtraColor, with "TODAS" as the keep-all value and matching on talla.
     */
    private ArrayList<Stock> filtraTalla(ArrayList<ArticuloFormato> formatoArrayList, ArrayList<Stock> stoks, String talla) {
        if (talla.equals("TODAS")) return stoks;
        ArrayList<Stock> salida = new ArrayList<>();
        salida.add(stoks.get(0));
        for (int i = 1; i < stoks.size(); i++) {
            for (int j = 0; j < formatoArrayList.size(); j++) {
                if (stoks.get(i).getFormato() != null)
                    if (stoks.get(i).getFormato().equals("" + formatoArrayList.get(j).getIdFormatoVenta())) {

                        if (formatoArrayList.get(j).getDescripcionTalla().equals(talla))
                            salida.add(stoks.get(i));

                    }
            }
        }
        return salida;

    }

    /**
     * Same rule as filtraColor, matching on complemento.
     */
    private ArrayList<Stock> filtraComplemento(ArrayList<ArticuloFormato> formatoArrayList, ArrayList<Stock> stoks, String complemento) {
        if (complemento.equals("TODOS")) return stoks;
        ArrayList<Stock> salida = new ArrayList<>();
        salida.add(stoks.get(0));
        for (int i = 1; i < stoks.size(); i++) {
            for (int j = 0; j < formatoArrayList.size(); j++) {
                if (stoks.get(i).getFormato() != null)
                    if (stoks.get(i).getFormato().equals("" + formatoArrayList.get(j).getIdFormatoVenta()))
                        if (formatoArrayList.get(j).getDescripcionComplemento().equals(complemento))
                            salida.add(stoks.get(i));
            }
        }
        return salida;

    }

    /**
     * Keeps stocks stored in the warehouse whose description equals almacen; entry 0 is always
     * kept.
     */
    private ArrayList<Stock> filtraAlmacen(ArrayList<ArticuloFormato> formatoArrayList, ArrayList<Stock> stoks, String almacen) {
        if (almacen.equals("TODOS")) return stoks;
        ArrayList<Stock> salida = new ArrayList<>();
        ArrayList<Almacen> almacenes = getAlmacenes();
        salida.add(stoks.get(0));
        for (int i = 1; i < stoks.size(); i++) {
            for (int j = 0; j < formatoArrayList.size(); j++) {
                if (stoks.get(i).getFormato() != null) {
                    if (stoks.get(i).getFormato().equals("" + formatoArrayList.get(j).getIdFormatoVenta())) {
                        // If no warehouse has that description the id stays 0, so only stocks with
                        // idAlmacen 0 pass. If several share it, the last one wins.
                        int idalmacen = 0;
                        for (int k = 0; k < almacenes.size(); k++) {
                            if (almacenes.get(k).getDescripcion().equals(almacen)) {
                                idalmacen = almacenes.get(k).getId();
                            }
                        }
                        if (stoks.get(i).getIdAlmacen() == idalmacen)
                            salida.add(stoks.get(i));
                    }
                }
            }
        }
        return salida;
    }

    /**
     * True as soon as one entry is non-empty; an empty list gives false.
     */
    private boolean hayComp(ArrayList<String> listaCompu) {

        for (int i = 0; i < listaCompu.size(); i++) {
            if (!listaCompu.get(i).equals("")) return true;
        }
        return false;
    }

    private ArrayList<Almacen> getAlmacenes() {
        return JSONalmacenes.readAlmacenes();
    }

    /**
     * Descriptions come back in the same order as getAlmacenes().
     */
    private ArrayList<String> getAlmacenesDescripcion() {
        ArrayList<Almacen> almacens = getAlmacenes();
        ArrayList<String> resultado = new ArrayList<>();
        for (int i = 0; i < almacens.size(); i++) {
            resultado.add(almacens.get(i).getDescripcion());
        }
        return resultado;
    }

    /**
     * Fetches the extras for the selected article and stores them in the file that JSONdatosExtra
     * reads.
     */
    private void cargarExtras() {
        String extras = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=39]" + articuloTPVseleccionado.getIdArticuloTPV());
        // Se genera el arch xml (para poder leer como fichero)
        if (extras != null && !extras.equals("")) {
            //Elimino si existe
            File extrasJson = new File(JSONdatosExtra.SDextrasJSON);
            // The old file is removed first so a failed copy cannot leave stale extras in place.
            if (extrasJson.exists()) {
                extrasJson.delete();
            }
            if (SplashActivity.compruebaYcopia(extras, JSONdatosExtra.SDextrasJSON))
                Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Terminado de guardar xml clientes autom\u00e1tico");
        }
    }

    /**
     * Reads the extras already on disk without fetching them again; relacionados ids must parse as
     * integers or parseInt throws.
     */
    private void mostrarArtRelacionados() {
        DatosExtraArticulos extras = JSONdatosExtra.readDatosExtra();
        for (int i = 0; i < extras.getRelacionados().size(); i++) {
            ArrayList<ArticuloTPV> articuloTPVArrayList = XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(Integer.parseInt(((ArticuloRelacionado) extras.getRelacionados().get(i)).getIdFamilia()));
            articuloTPVseleccionado.addArtRelacionado(XMLarticulosTPV.getArticuloById(articuloTPVArrayList, Integer.parseInt(((ArticuloRelacionado) extras.getRelacionados().get(i)).getIdArticuloRel())));
        }
        buscar2("", false,articuloTPVseleccionado);
    }

    private void mostrarImgRelacionadas(final AlertDialog.Builder builder) {

        //Montar las url de las imagenes y ejecutar el download
        DatosExtraArticulos extras = JSONdatosExtra.readDatosExtra();
        int nurls = extras.getUrls().size();
        String[] urls =new String[nurls];
        for (int j=0;j<nurls;j++) urls[j]=((URLS) extras.getUrls().get(j)).getUrl();

        // Clears the folder before downloading so getImageFromFile cannot pick up files left from
        // another article.
        File f = new File(UtilsGlop.SDcardPathTalneVo + "ImagenesRelacionadas");
        if (f.isDirectory())
            // Elimina todos files
            for (String file : f.list())
                new File(f, file).delete();

        DownloadImagesTask listener = new DownloadImagesTask(new DownloadImagesTask.AsyncResponse() {
            @Override
            public void processFinish(ArrayList<Uri> listImages) {
                MenuActivityImagenes.this.listImages = listImages;

                AlertDialog.Builder builderinside = new AlertDialog.Builder(ctx,android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                // Closing the fullscreen gallery reopens the dialog the caller passed in.
                builderinside.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        builder.show();
                    }
                });

                LayoutInflater layoutInflater = (LayoutInflater) UtilsApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewInflated = layoutInflater.inflate(R.layout.dialog_art_relacionados,
                        (ViewGroup) findViewById(R.id.picker_mesa));


                viewInflated.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                viewInflated.setPadding(20, 20, 20, 20);

                TextView tvCabecera = (TextView)viewInflated.findViewById(R.id.tvCabecera);
                tvCabecera.setText(articuloTPVseleccionado.getDescripcion());


                SwipeImageAdapter imageAdapterImagenes = new SwipeImageAdapter();
                final ViewPager viewPager = (ViewPager) viewInflated.findViewById(R.id.isRelacionados);
                viewPager.setAdapter(imageAdapterImagenes);
                viewPager.setCurrentItem(0);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Positions listed in posVideo are the ones getImageFromFile resolved to
                        // an .mp4 file.
                        if(posVideo.contains(position)) {
                            videoView.setVisibility(View.VISIBLE);
                            videoView.start();
                        }else{
                            //Oculta el video view
                            if (videoView!=null) {
                                videoView.setVisibility(View.GONE);
                            }
                        }


                    }

                    @Override
                    public void onPageSelected(int position) {
                        if(posVideo.contains(position)){
                            videoView.setVisibility(View.VISIBLE);
                        }else{
                            //Oculta el video view
                            if (videoView!=null) {
                                videoView.setVisibility(View.GONE);
                            }
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                final FloatingActionButton fab = (FloatingActionButton) viewInflated.findViewById(R.id.fabCerrar);

                builderinside.setView(viewInflated);

                final AlertDialog dialog = builderinside.create();
                dialog.show();

                // Dismissing also fires the listener above, which shows the outer dialog again.
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

            }
        }, getApplicationContext(), getResources(),articuloTPVseleccionado);
        listener.execute(urls);

    }

    /**
     * Extensions are tried in this order and the first existing file wins, so 12.jpg hides 12.mp4.
     * An .mp4 match records pos in posVideo. Returns null when no file exists.
     */
    public Uri getImageFromFile(String filename, int pos) {
        ArrayList<String> extensiones = new ArrayList<>();
        extensiones.add(".jpg");
        extensiones.add(".png");
        extensiones.add(".gif");
        extensiones.add(".mp4");
        Uri result = null;
        for (int i = 0; i < extensiones.size(); i++) {
            final File image = getImage("/" + filename + extensiones.get(i));
            if (image.exists()) {
                result = Uri.fromFile(image);
                if(extensiones.get(i).equals(".mp4")) posVideo.add(pos);
                break;
            }
        }
        return result;
    }

// Getting the image from the SD Card

    public static File getImage(String imagename) {

        File mediaImage = null;
        try {
            String root = UtilsGlop.SDcardPathTalneVo;
            File myDir = new File(root);
            if (!myDir.exists()) {
                return null;
            }
            String name = imagename;
            myDir = new File(myDir.getPath() + "/ImagenesRelacionadas");
            mediaImage = new File(myDir.getPath() + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaImage;
    }

    /**
     * Fetches the extras again before reading them, so the related articles come from the server's
     * current reply when it is non-empty.
     */
    private void addRelacionados(){
        cargarExtras();
        DatosExtraArticulos extras = JSONdatosExtra.readDatosExtra();
        for (int i = 0; i < extras.getRelacionados().size(); i++) {
            ArrayList<ArticuloTPV> articuloTPVArrayList = XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(Integer.parseInt(((ArticuloRelacionado) extras.getRelacionados().get(i)).getIdFamilia()));
            articuloTPVseleccionado.addArtRelacionado(XMLarticulosTPV.getArticuloById(articuloTPVArrayList, Integer.parseInt(((ArticuloRelacionado) extras.getRelacionados().get(i)).getIdArticuloRel())));
        }
    }

}

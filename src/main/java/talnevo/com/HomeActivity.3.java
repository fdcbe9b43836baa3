package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONalergenos;
import talnevo.com.android_xml.JSONdatosExtra;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.Alergeno;
import talnevo.com.clases_simples.ArticuloRelacionado;
import talnevo.com.clases_simples.DatosExtraArticulos;
import talnevo.com.clases_simples.URLS;

import java.io.File;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

/**
 * Receives scanned codes from the ZXing view and selections from MultiSpinner.
 */
public class HomeActivity extends Activity
        implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {
    /**
     * This list is static, so the video positions are shared by every instance of the activity.
     */
    public static ArrayList<Integer> posVideo = new ArrayList<>();
    private ArticuloTPV articuloTPVseleccionado; //variable ATPV que uso al hacer cliick en un articulo.
    private ZXingScannerView escaner;
    private ArrayList<Uri> listImages;
    private ViewPager pager;
    private SharedPreferences prefs;
    private VideoView videoView;
    private final Context ctx;
    private boolean buscarCliente;
    boolean dismiss;

    public void buscar() {
        // This flag is cleared on every call, whichever dialog is shown afterwards.
        this.buscarCliente = false;
        AlertDialog av_comentario;
        File bdArticulos = new File(UtilsGlop.SDcardPathTalneVo + "bdArticulos.txt");
        // Without the local article file, a warning with a load option is shown instead of the
        // search dialog.
        if (!bdArticulos.exists()) {
            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout;
            // The light layout is the default when the preference has never been set.
            if (prefs.getBoolean("modo_color", true)) {
                layout = li.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            } else {
                layout = li.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            av_comentario = builder.create();
            av_comentario.getWindow().setGravity(Gravity.CENTER);
            av_comentario.show();
            TextView titulo = layout.findViewById(R.id.lblPicker);
            final EditText txtPicker = layout.findViewById(R.id.txtPicker);
            titulo.setText(getResources().getString(R.string.aviso_base_de_datos_no_cargada));
            txtPicker.setVisibility(View.GONE);
            Button btnPickerAceptar = layout.findViewById(R.id.btnPickerAceptar);
            Button btnPickerCancelar = layout.findViewById(R.id.btnPickerCancelar);
            btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    av_comentario.dismiss();
                    mostrarAdvertenciaCargarBDArticulos();
                }
            });
            btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    av_comentario.dismiss();
                }
            });
        } else {
            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = li.inflate(R.layout.picker_cliente_camara, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            av_comentario = builder.create();
            // The keyboard is forced open so the article code can be typed straight away.
            av_comentario.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            av_comentario.getWindow().setGravity(Gravity.CENTER);
            av_comentario.show();
            TextView titulo = layout.findViewById(R.id.lblPicker);
            titulo.setText(getResources().getString(R.string.picker_introduzca_art));
            final EditText txtPicker = layout.findViewById(R.id.txtPicker);
            Button btnPickerAceptar = layout.findViewById(R.id.btnPickerAceptar);
            Button btnPickerCancelar = layout.findViewById(R.id.btnPickerCancelar);
            ImageButton btnCamara = layout.findViewById(R.id.btnCamara);
            btnCamara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    av_comentario.dismiss();
                    escaner = new ZXingScannerView(HomeActivity.this);   // Programmatically initialize the scanner view
                    setContentView(escaner);                // Set the scanner view as the content view
                    // The result handler is set before the camera starts, so the first decoded
                    // code is delivered to this activity. The scanner replaces the whole content
                    // view.
                    escaner.setResultHandler(HomeActivity.this);
                    escaner.startCamera();          // Start camera
                }
            });
            btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String texto = txtPicker.getText().toString();
                    // A blank entry is replaced by fixed text, so this dialog never passes an
                    // empty search. An empty search with avanzada false is how
                    // mostrarArtRelacionados asks for related articles.
                    if (texto.trim().equalsIgnoreCase("")) texto = "busqueda vacia";
                    buscar2(texto, true, articuloTPVseleccionado);
                    av_comentario.dismiss();
                }
            });
            btnPickerCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    av_comentario.dismiss();
                }
            });
        }
    }

    /**
     * Returns true for both the LARGE and the XLARGE size classes. The size bits are masked out of
     * screenLayout before comparing.
     */
    private boolean tienePantallaGrande() {
        boolean esAltaResolucion = false;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // on a large screen device ...
            esAltaResolucion = true;
        }

        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // on an extra large screen device ...
            esAltaResolucion = true;
        }
        return esAltaResolucion;
    }

    private void buscar2(String busqueda, boolean avanzada, ArticuloTPV articuloTPV) {
        new BuscarArticulos(busqueda, avanzada, articuloTPV).execute();
    }

    // Descarga del servidor los datos extra del artículo seleccionado y los guarda en el JSON local
    private void cargarExtras() {
        String xml = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=39]" + articuloTPVseleccionado.getIdArticuloTPV());
        if (xml != null && !xml.equals("")) {
            File extras = new File(JSONdatosExtra.SDextrasJSON);
            // The old file is removed only once the server has returned a non-empty reply. On a
            // null or empty reply the previous JSON stays on disk, and readDatosExtra then reads
            // that content.
            if (extras.exists()) {
                extras.delete();
            }
            if (SplashActivity.compruebaYcopia(xml, JSONdatosExtra.SDextrasJSON)) {
                Log.d("HOME_ACTIVITY", "doInBackground: Terminado de guardar xml clientes autom\u00e1tico");
            }
        }
    }

    private void addRelacionados() {
        // The extras must be downloaded first, so that readDatosExtra reads data for
        // articuloTPVseleccionado.
        cargarExtras();
        DatosExtraArticulos datosExtra = JSONdatosExtra.readDatosExtra();
        // Each related entry adds one article, looked up by id within its own family.
        for (int i = 0; i < datosExtra.getRelacionados().size(); i++) {
            ArticuloRelacionado relacionado = (ArticuloRelacionado) datosExtra.getRelacionados().get(i);
            // Both ids are parsed with Integer.parseInt, so a non-numeric family or article id
            // throws NumberFormatException and stops the loop.
            ArrayList<ArticuloTPV> articulosFamilia = XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(Integer.parseInt(relacionado.getIdFamilia()));
            articuloTPVseleccionado.addArtRelacionado(XMLarticulosTPV.getArticuloById(articulosFamilia,
                    Integer.parseInt(((ArticuloRelacionado) datosExtra.getRelacionados().get(i)).getIdArticuloRel())));
        }
    }

    private void mostrarArtRelacionados() {
        buscar2("", false, articuloTPVseleccionado);
    }

    /**
     * Downloads the extra URLs for the selected article and shows them in a fullscreen swipe
     * dialog. The parent dialog is shown again on close.
     */
    private void mostrarImgRelacionadas(AlertDialog.Builder dialogPadre) {
        DatosExtraArticulos datosExtra = JSONdatosExtra.readDatosExtra();
        int numUrls = datosExtra.getUrls().size();
        String[] urls = new String[numUrls];
        for (int i = 0; i < numUrls; i++) {
            urls[i] = ((URLS) datosExtra.getUrls().get(i)).getUrl();
        }
        // se vacía la carpeta de imágenes relacionadas antes de descargar las nuevas
        File carpeta = new File(UtilsGlop.SDcardPathTalneVo + "ImagenesRelacionadas");
        // If the folder does not exist, nothing is deleted. Emptying it first keeps images from
        // the previous article out of the new set.
        if (carpeta.isDirectory()) {
            String[] ficheros = carpeta.list();
            for (int i = 0; i < ficheros.length; i++) {
                new File(carpeta, ficheros[i]).delete();
            }
        }
        new DownloadImagesTask(new DownloadImagesTask.AsyncResponse() {
            @Override
            public void processFinish(ArrayList<Uri> output) {
                // The list is rebuilt on every completed download, dropping the previous set.
                listImages = new ArrayList<>();
                int numImagen = 1;
                for (int i = 0; i < output.size(); i++) {
                    // Only the count of downloaded images is used here; each image is reloaded
                    // from a file named after the article id plus a 1-based counter. For article
                    // 57 with three results that gives "57-1", "57-2" and "57-3", at positions 0
                    // to 2.
                    listImages.add(getImageFromFile(articuloTPVseleccionado.getIdArticuloTPV() + "-" + numImagen, i));
                    numImagen++;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx,
                        android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                // Closing this dialog calls show() again on the parent builder, which builds and
                // shows a new parent dialog each time.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogPadre.show();
                    }
                });
                View layout = ((LayoutInflater) UtilsApp.getContext().getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_art_relacionados, (ViewGroup) findViewById(R.id.picker_mesa));
                layout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout.setPadding(20, 20, 20, 20);
                TextView tvCabecera = layout.findViewById(R.id.tvCabecera);
                tvCabecera.setText(articuloTPVseleccionado.getDescripcion());
                SwipeImageAdapter adapter = new SwipeImageAdapter();
                ViewPager pager = layout.findViewById(R.id.isRelacionados);
                pager.setAdapter(adapter);
                pager.setCurrentItem(0);
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Pages whose index is in the shared posVideo list hold video. Scrolling
                        // onto one shows the video and starts it, and any other page hides it.
                        if (posVideo.contains(position)) {
                            videoView.setVisibility(View.VISIBLE);
                            videoView.start();
                        } else if (videoView != null) {
                            videoView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Selecting a page only changes visibility. Playback is started from
                        // onPageScrolled.
                        if (posVideo.contains(position)) {
                            videoView.setVisibility(View.VISIBLE);
                        } else if (videoView != null) {
                            videoView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                FloatingActionButton fabCerrar = layout.findViewById(R.id.fabCerrar);
                builder.setView(layout);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                fabCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss comes first so the dismiss listener reopens the parent dialog.
                        alertDialog.dismiss();
                        alertDialog.cancel();
                    }
                });
            }
        }, getApplicationContext(), getResources(), articuloTPVseleccionado).execute(urls);
    }

    private void mostrarAlergenos(AlertDialog.Builder dialogPadre) {
        // Any exception here is caught and ignored, so a failure shows no dialog at all.
        try {
            ArrayList<Alergeno> alergenos = JSONalergenos.readAlergenos();
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            // Dismissing the allergen dialog reopens the parent through its builder, the same way
            // the image dialog does.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogPadre.show();
                }
            });
            LinearLayout lytPrincipal = new LinearLayout(UtilsApp.getContext());
            lytPrincipal.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lytPrincipal.setPadding(20, 20, 20, 20);
            lytPrincipal.setGravity(Gravity.CENTER);
            lytPrincipal.setOrientation(LinearLayout.VERTICAL);
            LinearLayout lytFila1 = new LinearLayout(UtilsApp.getContext());
            lytFila1.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lytFila1.setPadding(20, 20, 20, 20);
            lytFila1.setGravity(Gravity.CENTER);
            LinearLayout lytFila2 = new LinearLayout(UtilsApp.getContext());
            lytFila2.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lytFila2.setPadding(20, 20, 20, 20);
            lytFila2.setGravity(Gravity.CENTER);
            for (int i = 0; i < articuloTPVseleccionado.getAlergenos().size(); i++) {
                // Only ids that also appear in the allergen catalogue get an image. An id missing
                // from the catalogue is skipped silently.
                for (int j = 0; j < alergenos.size(); j++) {
                    if (alergenos.get(j).getId() == ((Integer) articuloTPVseleccionado.getAlergenos().get(i)).intValue()) {
                        ImageView imgAlergeno = new ImageView(UtilsApp.getContext());
                        // Large screens get 140 px images and all others get 160 px.
                        if (tienePantallaGrande()) {
                            imgAlergeno.setMinimumHeight(140);
                            imgAlergeno.setMinimumWidth(140);
                        } else {
                            imgAlergeno.setMinimumHeight(160);
                            imgAlergeno.setMinimumWidth(160);
                        }
                        // BitmapFactory.decodeFile returns null if the PNG is missing or
                        // unreadable, which leaves the image view empty.
                        imgAlergeno.setImageBitmap(BitmapFactory.decodeFile(UtilsGlop.SDcardPathTalneVo + "imgAlergenos/"
                                + String.valueOf(articuloTPVseleccionado.getAlergenos().get(i)) + ".png"));
                        // la primera mitad de alérgenos va en la primera fila y el resto en la segunda
                        if (i < articuloTPVseleccionado.getAlergenos().size() / 2) {
                            lytFila1.addView(imgAlergeno);
                        } else {
                            lytFila2.addView(imgAlergeno);
                        }
                    }
                }
            }
            TextView titulo = new TextView(UtilsApp.getContext());
            titulo.setText(getResources().getString(R.string.alg) + " de " + articuloTPVseleccionado.getDescripcion());
            titulo.setTextColor(getResources().getColor(R.color.black));
            titulo.setGravity(Gravity.CENTER);
            titulo.setTextSize(20.0F);
            titulo.setTypeface(null, Typeface.BOLD);
            lytPrincipal.addView(titulo);
            lytPrincipal.addView(lytFila1);
            lytPrincipal.addView(lytFila2);
            builder.setView(lytPrincipal);
            builder.create().show();
        } catch (Exception e) {
        }
    }
}

/*
 * Downloads media files from URLs on a background thread into an "ImagenesRelacionadas" folder and
 * hands their file Uris back through AsyncResponse. The constructor clears the shared video
 * position lists; onPreExecute shows a progress dialog; doInBackground calls download_Image once
 * per accepted URL; onPostExecute dismisses the dialog and calls delegate.processFinish with the
 * list. download_Image names each file from the article's TPV id plus the running counter
 * contador, and records the list position of every video in HomeActivity.posVideo and
 * MenuActivityImagenes.posVideo.
 */
package talnevo.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_compuestas.ArticuloTPV;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

//Clase para descargar las imagenes
public class DownloadImagesTask extends AsyncTask<String, Void, ArrayList<Uri>> {

    //Creamos la interfaz para regresar el resultado
    public interface AsyncResponse {

        /**
         * Called from onPostExecute, which AsyncTask runs on the UI thread, so the implementation
         * can touch views directly.
         */
        void processFinish(ArrayList<Uri> output);
    }

    private final String TAG = "DownloadImagesTask";
    /**
     * Must be set before the task ends, since onPostExecute calls it without a null check.
     */
    public AsyncResponse delegate = null;
    private ProgressDialog dialog;
    private Context context;
    public Resources res;

    private ArticuloTPV articulo;
    /**
     * Numeric suffix shared by every download of this task, so successive files of the same
     * article get increasing names starting at 1.
     */
    private int contador;
    /**
     * Counts download_Image calls from 0, including failed ones, so it matches the index of that
     * call's entry in the returned list.
     */
    private int posicion;

    public DownloadImagesTask(AsyncResponse delegate, Context context, Resources res, ArticuloTPV articulo) {
        this.delegate = delegate;
        this.context = context;
        this.res = res;
        this.articulo = articulo;
        this.contador = 0;
        dialog = new ProgressDialog(UtilsApp.getContext());

        // Building a task clears the shared video position lists of both activities, and
        // download_Image then refills them from this task's videos.
        HomeActivity.posVideo.clear();
        MenuActivityImagenes.posVideo.clear();

    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Cargando imagenes. Por favor espere.");
        dialog.show();
    }

    @Override
    protected ArrayList<Uri> doInBackground(String... imagenesURL) {
        ArrayList<Uri> imagenes = new ArrayList<>();


        for (String urlImagen : imagenesURL) {

            Log.d("CONTROLACTIVITYOPTION", "doInBackground: la url no está descargada aún: " + urlImagen);
            // Only URLs with an http or https scheme and one of the four extensions are
            // downloaded; the rest are skipped without adding an entry, which also guarantees
            // download_Image finds a matching extension branch.
            if ((urlImagen.contains("http://") || urlImagen.contains("https://"))
                    && ((urlImagen.contains(".jpg") || urlImagen.contains(".png") || urlImagen.contains(".mp4") || urlImagen.contains(".gif")))) {
                Uri imagen = download_Image(urlImagen);
                if(imagen == null){
                    Log.d(TAG, "El valor de la imagen a descargar es null");
                    Log.d("CONTROLACTIVITYOPTION", "El valor de la imagen a descargar es null");
                }

                // A failed download is still added as null so later positions stay aligned with
                // the recorded video positions.
                imagenes.add(imagen);
                if (imagen != null) {
                    try {
                        // Opens and immediately closes the saved file through the content
                        // resolver; a FileNotFoundException here is only logged.
                        cerrar(this.context.getContentResolver().openInputStream(imagen));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("CONTROLACTIVITYOPTION", "doInBackground: " + imagenes.get(imagenes.size() - 1));
                // Cancellation is checked only after each download, so the current file always
                // finishes first.
                if (isCancelled()) {
                    break;
                }
            }
        }
        return imagenes;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> output) {
        // Guarded because the dialog may already be gone, for example if it was dismissed
        // elsewhere.
        if (dialog.isShowing()) dialog.dismiss();
        Log.d(TAG, "Terminado de descargar imagenes");
        Log.d("CONTROLACTIVITYOPTION", "Terminado de descargar imagenes");

        delegate.processFinish(output);
    }


    //Metodo para descargar imagenes
    private Uri download_Image(String url) {
        Log.d(TAG, "Descargando imagenes: download_Image()");
        // Taken before any I/O so the position advances even when the download fails.
        int posicionActual = posicion++;
        //Declaramos variables
        //Creación del fichero
        File file = null;
        //Stream de entrada vacia
        InputStream is = null;
        BufferedInputStream bis = null;
        //StreamWriter para escribir archivos
        FileOutputStream fos = null;

        //Memoria del buffer vacio
        ByteArrayOutputStream buf = null;
        //Memoria del buffer
        byte[] bytes = new byte[50];
        //Bytes leidos en cada lectura
        int len;

        //Uri del fichero creado
        Uri fileUrl = null;

        //Se prueba la carga de la URL
        try {
            URL url_loader = new URL(url);
            URLConnection urlConnection = url_loader.openConnection();
            urlConnection.connect();
            is = urlConnection.getInputStream();

            //Carga del archivo
            bis = new BufferedInputStream(is);

            //Ruta donde se guarda el archivo
            Environment.getExternalStorageDirectory();
            // mkdirs result is not checked; if the folder cannot be created the FileOutputStream
            // below throws and the method returns null.
            File dir = new File(UtilsGlop.SDcardPathTalneVo + "/" + "ImagenesRelacionadas");
            dir.mkdirs();

            //Imagenes de GIF
            if (url.contains(".gif")) {
                //creacion del nombre del archivo pasando en su nombre el ID del articulo TPV y el contador   (contador suma cuantos ficheros hay con el mismo nombre)
                if ((new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".mp4").exists()) || (new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".png").exists()) || (new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".jpg").exists())) {
                    contador++;
                }
                if (contador == 0) {
                    contador++;
                }

                file = new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".gif");

                contador++;
            }
            //Imagenes PNG
            else if (url.contains(".png")) {
                if ((new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".mp4").exists()) || (new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".gif").exists()) || (new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".jpg").exists())) {
                    contador++;
                }
                if (contador == 0) {
                    contador++;
                }

                file = new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".png");

                contador++;
            }
            //Imagenes JPG
            else if (url.contains(".jpg")) {
                if ((new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".mp4").exists()) || (new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".png").exists()) || (new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".gif").exists())) {
                    contador++;
                }
                if (contador == 0) {
                    contador++;
                }

                file = new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".jpg");

                contador++;
            }
            //Videos
            else if (url.contains(".mp4")) {
                if ((new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".gif").exists()) || (new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".png").exists()) || (new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".jpg").exists())) {
                    contador++;
                }
                if (contador == 0) {
                    contador++;
                }

                file = new File(dir.getAbsoluteFile(), articulo.getIdArticuloTPV() + "-" + contador + ".mp4");
                // posicionActual is the zero-based place of this video among the task's files: a
                // video saved second records 1 in both lists.
                HomeActivity.posVideo.add(posicionActual);
                MenuActivityImagenes.posVideo.add(posicionActual);

                contador++;
            }


            // The whole body is read in 50-byte chunks into memory before anything is written, so
            // a broken stream leaves no partial file.
            buf = new ByteArrayOutputStream(1024);
            while ((len = bis.read(bytes, 0, bytes.length)) != -1) {
                buf.write(bytes, 0, len);
            }


            fos = new FileOutputStream(file);
            fos.write(buf.toByteArray());

            // Set only after the write succeeds; any IOException leaves it null for the caller.
            fileUrl = Uri.fromFile(file);

            // The finally block closes these again through cerrar, which is harmless because
            // closing an already closed stream has no effect.
            fos.close();
            bis.close();
            is.close();

        } catch (IOException e) {
            Log.e("CONTROLACTIVITYOPTION", "Error getting the image from server : " + e.getMessage());
            Log.e("CONTROLACTIVITYOPTION", "Error getting the image from server : " + e.getMessage());
        } finally {
            cerrar(fos);
            cerrar(bis);
            cerrar(is);
        }

        return fileUrl;
    }

    /**
     * Null-tolerant close that ignores IOException, so cleanup in finally never masks the earlier
     * result.
     */
    private void cerrar(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

}

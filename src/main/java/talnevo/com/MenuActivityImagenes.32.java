package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLgruposCocina;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Mesa;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    private ArrayList<ArticuloTPV> articulosTPV;

    private SharedPreferences prefs;
    private TB_Ticket ticket;
    private Mesa mesa;
    boolean wifiOK;
    boolean dismiss;

    private ProgressDialog progDialog_PedirMesaTask;
    private ProgressDialog progDialog_TraspasarLineaTask;

    /**
     * Starts at 1. It is reset to 1 on every usable reply and compared against 1 before a retry.
     */
    private int contadorDeIntentos = 1;
    /**
     * This is bound at construction to the activity itself, so the tasks and dialogs use the
     * activity context, not the application context.
     */
    private final Context ctx = this;
    private boolean enviado = false;
    int grCocina = 0;
    private int i;
    int position;
    int densidad;
    int lineaResaltada;
    private int opcionesMesaTask_procedencia;
    private AdaptadorListaArticulos adaptadorListaArticulos;

    //Opciones para la imagen
    int largo = 60;
    int ancho = 60;

    public AlertDialog dialogGruposCocina;

    /**
     * ADAPTADOR IMAGENES ARTICULOS
     */

    class GridAdapterArticulo extends BaseAdapter {
        private AlertDialog dialogExtras;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Clearing the field after dismiss makes repeated calls harmless: the null check skips
         * them.
         */
        private void desactivaDialogExtras() {
            if (dialogExtras != null) {
                dialogExtras.dismiss();
                dialogExtras = null;
            }
        }

        /**
         * Scales to exactly ancho x largo (60 x 60) without keeping the aspect ratio. For example,
         * a 120 x 240 bitmap gets factors 0.5 and 0.25 and becomes 60 x 60, squashed vertically. A
         * null input returns null.
         */
        private Bitmap refactor(Bitmap b) {
            if (b != null) {
                int xTamanio = ancho;
                int yTamanio = largo;
                int width = b.getWidth();
                int height = b.getHeight();
                // calculate the scale
                float scaleWidth = ((float) xTamanio) / width;
                float scaleHeight = ((float) yTamanio) / height;
                // createa matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);

                // recreate the new Bitmap
                Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0,
                        width, height, matrix, true);
                return resizedBitmap;
            } else {
                return null;
            }
        }

        /**
         * Holder del GridAdapter
         */
        class ViewHolder {
            ImageView imagen;
            TextView tvTitulo;
            LinearLayout linearLayout;
            RelativeLayout clFondo;
        }

    }

    /**
     * ASYNCTASK PEDIR MESA ASOCIADAS
     */
    private class PedirMesaTaskAsociadas extends AsyncTask<Mesa, Object, String> {
        private Mesa mesaDestino;

        @Override
        protected String doInBackground(Mesa... mesa) {
            // Pedir Mesa
            String res = UtilsConsultasGlop.ordenGlop_PedirMesa(mesa[0]);
            // The target table is kept for onPostExecute, which runs on the UI thread and has no
            // other access to the argument. A call with no argument fails at mesa[0].
            mesaDestino = mesa[0];
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // The demo build skips the Wi-Fi check, so it reaches the reply handling even with no
            // network. Without Wi-Fi the reply is discarded and wifiOK is left false.
            if (UtilsNetwork.isDeviceWifi(ctx) || UtilsApp.isVersionDemo()) {
                wifiOK = true;
                Log.e("MenuActivity", "PedirMesaTaskAsociadas onPostExecute: TIENE WIFI");
                // The reply is handled only while the progress dialog field is set. With a null
                // dialog the result is dropped without any message.
                if (progDialog_PedirMesaTask != null) {
                    progDialog_PedirMesaTask.dismiss();
                    // Control de errores
                    if (result == null) {
                        muestraMnsError();
                        Log.e("MenuActivity", "TraspasarLineaTaskAsociadas: " + mesaDestino.getNumeroMesa() + ". ERROR CONEXION.");
                    } else {
                        // La mesa si coge envio la linea
                        if (result != null && !result.equals("")) {
                            // Control de errores con codigo KO
                            if (result.contains("ko")) {
                                muestraDialogoSalirAplicacionKO();
                            } else {
                                // A usable answer resets the retry count, so the next empty reply
                                // starts from the first attempt again.
                                contadorDeIntentos = 1;
                                // Only the exact reply "[G_RESP=01]" counts as a locked table. Any
                                // other non-empty reply without "ko" is taken as the table being
                                // free and starts the line transfer.
                                if (!result.equals("[G_RESP=01]")) {   // Mesa libre
                                    // Show a progress dialog to the user
                                    String intentandoConectar = getResources().getString(R.string.progress_bar_intentando_conectar);
                                    // The dialog is created before the task starts, so the field
                                    // already holds it when the task finishes.
                                    progDialog_TraspasarLineaTask = ProgressDialog.show(ctx, "", intentandoConectar, true, false);
                                    progDialog_TraspasarLineaTask.getWindow().setGravity(Gravity.CENTER);
                                    // The transfer runs on the shared thread pool instead of the
                                    // default serial executor, so it is not queued behind other
                                    // AsyncTasks of the app.
                                    new TraspasarLineaTaskLineasAsociadas().executeOnExecutor(MenuActivityImagenes.TraspasarLineaTask.THREAD_POOL_EXECUTOR, mesaDestino);

                                } else {    // Mensaje de error, mesa bloqueada.
                                    UtilsGlop.showAlertDialog(ctx, R.string.ordenes_mesa_bloqueada);
                                }
                            }
                        } else {
                            // An empty reply either asks again for the same table with a fresh
                            // progress dialog or, once the count is used up, shows the connection
                            // error. It never shows both.
                            if (contadorDeIntentos < 1) {
                                contadorDeIntentos++;
                                Log.e("MenuActivity", "TraspasarLineaTaskAsociadas: " + mesaDestino.getNumeroMesa() + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
                                // Show a progress dialog to the user
                                String intentandoConectar = getResources().getString(R.string.progress_bar_intentando_conectar);
                                progDialog_PedirMesaTask = ProgressDialog.show(ctx, "", intentandoConectar, true, false);
                                progDialog_PedirMesaTask.getWindow().setGravity(Gravity.CENTER);
                                new PedirMesaTaskAsociadas().execute(mesaDestino);
                            } else {
                                AlertDialog errorConexion = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion_glop);
                                // The dialog cannot be cancelled with back or an outside tap, so
                                // onDismiss runs only through its own buttons. That is where
                                // enviado is cleared.
                                errorConexion.setCancelable(false);
                                errorConexion.getWindow().setGravity(Gravity.CENTER);
                                errorConexion.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        enviado = false;
                                    }
                                });
                                errorConexion.show();
                                Log.e("MenuActivity", "TraspasarLineaTaskAsociadas: " + mesaDestino.getNumeroMesa() + ". ERROR CONEXION.");
                            }
                        }
                    }
                }
            } else {
                Log.e("MenuActivity", "PedirMesaTaskAsociadas onPostExecute: NOOO TIENE WIFI");
                Toast aviso = Toast.makeText(ctx, R.string.error_WIFI_abrir_mesa, Toast.LENGTH_LONG);
                aviso.setGravity(Gravity.CENTER, 0, -100);
                // The red background applies only when "modo_color" is stored as false. A missing
                // key reads as true and keeps the default toast look.
                if (!prefs.getBoolean("modo_color", true)) {
                    aviso.getView().setBackgroundColor(Color.RED);
                }
                aviso.show();
                wifiOK = false;
            }
        }
    }

    /**
     * ASYNCTASK PEDIR MESA
     */
    private class PedirMesaTask extends AsyncTask<Mesa, Object, String> {
        private Mesa mesaDestino;

        @Override
        protected String doInBackground(Mesa... mesa) {
            // Pedir Mesa
            String res = UtilsConsultasGlop.ordenGlop_PedirMesa(mesa[0]);
            mesaDestino = mesa[0];
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            if (UtilsNetwork.isDeviceWifi(ctx) || UtilsApp.isVersionDemo()) {
                wifiOK = true;
                Log.d("MENU_ACTIVITY_IMAGENES", "PedirMesaTask: onPostExecute: Tiene WIFI");
                if (progDialog_PedirMesaTask != null) {
                    progDialog_PedirMesaTask.dismiss();
                    // Control de errores
                    if (result == null) {
                        muestraMnsError();
                        Log.e("PantallaImagenes", "TraspasarLineaTask: " + mesaDestino.getNumeroMesa() + ". ERROR CONEXION.");
                    } else {
                        // La mesa si coge envio la linea
                        if (result != null && !result.equals("")) {
                            // Control de errores con codigo KO
                            if (result.contains("ko")) {
                                muestraDialogoSalirAplicacionKO();
                            } else {
                                contadorDeIntentos = 1;
                                if (!result.equals("[G_RESP=01]")) {   // Mesa libre
                                    // Show a progress dialog to the user
                                    String intentandoConectar = getResources().getString(R.string.progress_bar_intentando_conectar);
                                    progDialog_TraspasarLineaTask = ProgressDialog.show(ctx, "", intentandoConectar, true, false);
                                    progDialog_TraspasarLineaTask.getWindow().setGravity(Gravity.CENTER);
                                    new TraspasarLineaTask().executeOnExecutor(MenuActivityImagenes.TraspasarLineaTask.THREAD_POOL_EXECUTOR, mesaDestino);

                                } else {    // Mensaje de error, mesa bloqueada.
                                    UtilsGlop.showAlertDialog(ctx, R.string.ordenes_mesa_bloqueada);
                                }
                            }
                        } else {
                            if (contadorDeIntentos < 1) {
                                contadorDeIntentos++;
                                Log.e("PantallaImagenes", "TraspasarLineaTask: " + mesaDestino.getNumeroMesa() + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
                                // Show a progress dialog to the user
                                String intentandoConectar = getResources().getString(R.string.progress_bar_intentando_conectar);
                                progDialog_PedirMesaTask = ProgressDialog.show(ctx, "", intentandoConectar, true, false);
                                progDialog_PedirMesaTask.getWindow().setGravity(Gravity.CENTER);
                                // The retry goes through the thread pool, like the first request,
                                // so it does not wait on the serial queue.
                                new PedirMesaTask().executeOnExecutor(THREAD_POOL_EXECUTOR, mesaDestino);
                            } else {
                                AlertDialog errorConexion = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion_glop);
                                errorConexion.setCancelable(false);
                                errorConexion.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        enviado = false;
                                    }
                                });
                                errorConexion.getWindow().setGravity(Gravity.CENTER);
                                errorConexion.show();
                                Log.e("PantallaImagenes", "TraspasarLineaTask: " + mesaDestino.getNumeroMesa() + ". ERROR CONEXION.");
                            }
                        }
                    }
                }
            } else {
                Log.d("MENU_ACTIVITY_IMAGENES", "PedirMesaTask: onPostExecute: No tiene WIFI");
                Toast aviso = Toast.makeText(ctx, R.string.error_WIFI_abrir_mesa, Toast.LENGTH_LONG);
                aviso.setGravity(Gravity.CENTER, 0, -100);
                if (!prefs.getBoolean("modo_color", true)) {
                    aviso.getView().setBackgroundColor(Color.RED);
                }
                aviso.show();
                wifiOK = false;
            }
        }
    }

    /**
     * ADAPTADOR CAMBIO GRUPO COCINA
     * <p/>
     * Este ArrayAdapter recibe un ArrayList<String> con todos los Strings de descripción de los
     * GruposCocina posibles
     */

    class AdaptadorGruposCocina extends ArrayAdapter {

        Activity context;
        ArrayList<String> gruposCocina;
        boolean[] seleccionados;

        public AdaptadorGruposCocina(Activity context, ArrayList<String> gruposCocina) {
            // Le pasamos el layout del item y el ArrayList de recursos a mostrar
            super(context, R.layout.item_generico_articulo_checkbox, gruposCocina);
            this.context = context;
            this.gruposCocina = gruposCocina;
            // The array is sized from the list at construction. Items added to gruposCocina later
            // have no slot in it.
            this.seleccionados = new boolean[gruposCocina.size()];
            // Por defecto no los seleccionemos
            for (int i = 0; i < this.gruposCocina.size(); i++) {
                seleccionados[i] = false;
            }
            Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorGruposCocina: Adaptador grupos cocina creado");
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Inflamos el layout
            View item = context.getLayoutInflater().inflate(
                    R.layout.item_generico_articulo_checkbox, null);

            if (item != null) {
                // Even rows get the COLOR_PARA_SERVIR background and odd rows white, giving
                // alternating stripes (row 0 colored, row 1 white, and so on).
                if (position % 2 == 0) {
                    item.setBackgroundColor(getResources().getColor(R.color.COLOR_PARA_SERVIR));
                } else {
                    item.setBackgroundColor(getResources().getColor(R.color.whiteFF));
                }

                // prefs is reassigned on every getView. The activity field is shared, so other
                // code reading prefs sees this same instance afterwards.
                prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
                String activar = prefs.getString("mantenerGrupoCocina", "");
                CheckBox checkeador = (CheckBox) item.findViewById(R.id.checkBoxItem);

                // The checkbox appears only when "mantenerGrupoCocina" is exactly "Activar". A
                // missing key reads as "" and hides it.
                if (activar.equals("Activar")) {
                    checkeador.setVisibility(View.VISIBLE);
                } else {
                    checkeador.setVisibility(View.GONE);
                }

                checkeador.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox keeps the group id in "grupococina" as text for later lines
                        // instead of changing the current line. It is stored with apply(), so the
                        // write to disk is asynchronous.
                        grCocina = XMLgruposCocina.getGrupoCocinaByDescripcion(gruposCocina.get(position).toString()).getIdGrupoCocina();
                        prefs.edit().putString("grupococina", String.valueOf(grCocina)).apply();
                        dialogGruposCocina.dismiss();
                    }
                });

                TextView titulo = (TextView) item.findViewById(R.id.tvTitulo);
                titulo.setTextColor(getResources().getColor(R.color.black));
                titulo.setText(gruposCocina.get(position));
                //Obtenemos las medidas
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                float anchoPantalla = metrics.widthPixels;
                // Text size depends on the densidad bucket and on whether the screen is wider than
                // 1300 px. Bucket 3 uses 20 on both sides. Buckets 5 and 6 and any other value
                // keep the size from the layout.
                switch (densidad) {
                    case 1:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorGruposCocina: getView: Densidad 1 | Tamaño " + anchoPantalla);
                        if (anchoPantalla > 1300) {
                            titulo.setTextSize(25);
                        } else {
                            titulo.setTextSize(18);
                        }
                        break;
                    case 2:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorGruposCocina: getView: Densidad 2 | Tamaño " + anchoPantalla);
                        if (anchoPantalla > 1300) {
                            titulo.setTextSize(30);
                        } else {
                            titulo.setTextSize(20);
                        }
                        break;
                    case 3:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorGruposCocina: getView: Densidad 3 | Tamaño " + anchoPantalla);
                        if (anchoPantalla > 1300) {
                            titulo.setTextSize(20);
                        } else {
                            titulo.setTextSize(20);
                        }
                        break;
                    case 4:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorGruposCocina: getView: Densidad 4 | Tamaño " + anchoPantalla);
                        if (anchoPantalla > 1300) {
                            titulo.setTextSize(30);
                        } else {
                            titulo.setTextSize(20);
                        }
                        break;
                    case 5:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorGruposCocina: getView: Densidad 5 | Tamaño " + anchoPantalla);
                        break;
                    case 6:
                        Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorGruposCocina: getView: Densidad 6 | Tamaño " + anchoPantalla);
                        break;
                }

                titulo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Al pulsar, asignamos el nuevo grupo al TicketLin seleccionado y
                        // enviaremos por comando glop la linea con el nuevo grupo
                        if (ticket.getTickets_lin().size() > 0) {
                            try {
                                // Choosing a group here clears any group kept through the
                                // checkbox. The chosen group applies only to the highlighted line.
                                prefs.edit().putString("grupococina", "").apply();
                                ((TB_Ticket_Lin) ticket.getTickets_lin().get(lineaResaltada)).setIdGrupoCocina(XMLgruposCocina.getGrupoCocinaByDescripcion(gruposCocina.get(position).toString()).getIdGrupoCocina());
                                grCocina = XMLgruposCocina.getGrupoCocinaByDescripcion(gruposCocina.get(position).toString()).getIdGrupoCocina();
                                Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorGruposCocina: onClick: Cambiando grupo cocina: " + lineaResaltada + ", " + grCocina);
                                // Origin code 5 is assigned before the task is launched, so any
                                // read of the field from the task sees 5.
                                opcionesMesaTask_procedencia = 5;
                                Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorGruposCocina: onClick: Enviando OpcionesMesaTask: opcionesMesaTask_procedencia = 5");
                                new OpcionesMesaTask().executeOnExecutor(OpcionesMesaTask.THREAD_POOL_EXECUTOR, mesa);
                                Log.d("cambiogr", lineaResaltada + "," + grCocina);
                                Toast aviso = Toast.makeText(ctx, R.string.quickaction_linea_cambiada_grupo_cocina, Toast.LENGTH_LONG);
                                aviso.setGravity(Gravity.CENTER, 0, 0);
                                if (!prefs.getBoolean("modo_color", true)) {
                                    aviso.getView().setBackgroundColor(Color.RED);
                                }
                                aviso.show();
                                dialogGruposCocina.dismiss();
                                adaptadorListaArticulos.actualizaListViewListaArticulos();
                            } catch (Exception e) {
                                Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Error al asignar el grupo de cocina: " + e.getMessage());
                            }
                        } else {
                            Toast aviso = Toast.makeText(ctx, "No hay ningúna línea seleccionada", Toast.LENGTH_LONG);
                            aviso.setGravity(Gravity.CENTER, 0, 0);
                            if (!prefs.getBoolean("modo_color", true)) {
                                aviso.getView().setBackgroundColor(Color.RED);
                            }
                            aviso.show();
                        }

                    }
                });
            }

            return (item);
        }
    }

    /**
     * ADAPTADOR COMBINADO IMAGENES
     */
    class GridAdapterCombinado extends BaseAdapter {
        private Context context;
        private ArrayList<ArticuloTPV> articulosTPV;

        public GridAdapterCombinado(Context context, ArrayList<ArticuloTPV> articulosTPV) {
            this.context = context;
            this.articulosTPV = articulosTPV;
        }

        @Override
        public int getCount() {
            // The list must not be null. It is held by reference, so changes made to it elsewhere
            // show up at the next getCount.
            return articulosTPV.size();
        }

        @Override
        public Object getItem(int i) {
            return articulosTPV.get(i);
        }

    }

}

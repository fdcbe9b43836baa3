package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONbusiness;
import talnevo.com.android_xml.JSONdatosExtra;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.DatosExtraArticulos;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

/**
 * Receives scan results through ZXingScannerView.ResultHandler and selections through
 * MultiSpinner.MultiSpinnerListener. The article search shows its results in dialogs that stop and
 * restart the scanner camera.
 */
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {

    private final Context ctx = this;
    private SharedPreferences prefs;

    private ZXingScannerView escaner;

    /**
     * Marks that an entry of the current result list is chosen. The list is rendered with that
     * entry bolded and resolved only while this is true.
     */
    boolean clienteSeleccionado;
    /**
     * posCli is the position chosen in a search-result list (accion true); posRelac is the one
     * chosen in a related list (accion false). Both are positions in com.
     */
    int posCli;
    int posRelac;
    private ArticuloTPV articuloTPVseleccionado;
    /**
     * Holds the last non-empty search text, saved when the related articles are opened. Closing a
     * list with an empty texto re-runs this search.
     */
    String textAnt;
    /**
     * dismiss is a one-shot flag shared by every dialog this task opens. A click handler sets it
     * to false just before its dialog closes. The next dismiss listener then skips its follow-up
     * (re-running a search, restarting the camera) and sets the flag back to true. A dialog closed
     * with the flag at true runs its follow-up. Any new button that opens a further dialog has to
     * clear the flag the same way, or the closing dialog's listener will also run its follow-up.
     */
    boolean dismiss;

    /**
     * When true, articuloTPVseleccionado is kept as it is instead of being resolved from the
     * chosen list entry.
     */
    boolean esFormato;

    // Buscar articulo
    private class BuscarArticulos extends AsyncTask<Void, Void, Void> {

        /**
         * Compared against "busqueda vacia" when the list closes. It must be non-null by then,
         * since equalsIgnoreCase is called on it.
         */
        String textoAux;
        /**
         * The search text of this run. The dismiss listeners treat an empty texto as a
         * related-list run and choose which search to re-run from it.
         */
        String texto;
        /**
         * The article passed back to buscar2 when a related list is rebuilt after a details dialog
         * closes with an empty texto.
         */
        ArticuloTPV viejo;
        /**
         * When true, the list holds search results and posCli applies. When false, it holds the
         * articles related to articuloTPVseleccionado and posRelac applies.
         */
        boolean accion;
        /**
         * Built together with the task, so the task has to be created while the activity is alive;
         * it is closed first thing in onPostExecute.
         */
        ProgressDialog pd = new ProgressDialog(HomeActivity.this);

        /**
         * Holds the display text of every result and must not be null here. idsArticulos holds, at
         * the same index, the family id used to find that article again, so both lists must keep
         * the same length and order.
         */
        ArrayList<String> com;
        ArrayList<Integer> idsArticulos = new ArrayList<>();

        /**
         * Shows the outcome of the search: the result list with stock, details and cancel buttons
         * when anything was found, otherwise a one-button error dialog. All handlers below read
         * and write this task's fields and the activity's selection state, so one task instance
         * backs the whole chain of dialogs it opens.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The progress dialog is closed before anything else, on both the result and the
            // no-result path.
            pd.dismiss();

            // Entries keep the order of com, which is the order shown and the order that posCli
            // and posRelac index.
            CharSequence[] sequences = com.toArray(new CharSequence[com.size()]);
            // A single result counts as chosen without a tap: it is flagged selected and posCli is
            // set to 0, so the stock and details buttons work straight away. Only posCli is set,
            // so in a related list (accion false) the entry checked below is still the one at
            // posRelac.
            if (sequences.length == 1) {
                clienteSeleccionado = true;
                posCli = 0;
            }

            if (clienteSeleccionado) {
                for (int n = 0; n < sequences.length; n++) {
                    // The chosen index depends on the list type. Example: com = [A, B, C], accion
                    // true, posCli 1. Only B is bolded, it is looked up in the family
                    // idsArticulos.get(1), and addRelacionados() runs once.
                    if (n == (accion ? posCli : posRelac)) {
                        sequences[n] = bold(sequences[n]);
                        if (!esFormato) {
                            // The lookup matches on the entry text after bold() has been applied,
                            // so bold() must leave the characters unchanged. The article is
                            // searched only within the family stored at the same index n of
                            // idsArticulos.
                            ArticuloTPV artAux = XMLarticulosTPV.getArticuloByDescripcion(
                                    XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(idsArticulos.get(n)), sequences[n].toString());
                            articuloTPVseleccionado = artAux;
                        }
                        // Runs after articuloTPVseleccionado has been updated (unless esFormato is
                        // true), so it works on the newly chosen article.
                        addRelacionados();
                    }
                }
            }

            if (com.size() > 0) {
                // The camera stops while a dialog is on screen. The cancel button, the list's
                // dismiss listener and the error dialog's button restart it.
                if (escaner != null) {
                    escaner.stopCamera();
                }
                final AlertDialog.Builder alt_bld = new AlertDialog.Builder(HomeActivity.this);
                if (accion) {
                    alt_bld.setTitle(R.string.picker_art_encontrados);
                } else {
                    // In a related list the title reads the description of
                    // articuloTPVseleccionado, so it must already be set when accion is false.
                    alt_bld.setTitle("Artículos relacionados de " + articuloTPVseleccionado.getDescripcion());
                }

                // With none of the five extra-data preferences on, only a notice is shown and the
                // result list is not opened.
                if (!prefs.getBoolean("mostrar_stock", false) && !prefs.getBoolean("mostrar_alergenos", false)
                        && !prefs.getBoolean("mostrar_descripcion", false) && !prefs.getBoolean("mostrar_imagen", false)
                        && !prefs.getBoolean("mostrar_relacionados", false)) {
                    UtilsGlop.showAlertDialog(UtilsApp.getContext(),
                            "Aviso", "No tiene ningún dato extra de los artículos activado. Actívelo desde configuración, configurar datos extras de las notas");
                } else {
                    // The stock button is added only with mostrar_stock on. It needs a chosen
                    // entry; without one, a hint is shown and the same search is re-run so the
                    // list comes back.
                    if (prefs.getBoolean("mostrar_stock", false)) {
                        alt_bld.setPositiveButton(getResources().getString(R.string.consultar_stock), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleared before stock is loaded, so the next list built has no
                                // chosen entry.
                                if (clienteSeleccionado) {
                                    clienteSeleccionado = false;
                                    dialog.dismiss();
                                    // When JSONbusiness.readIsBusiness() is true,
                                    // cargarStockNube() starts first and the local stock is read
                                    // only after the delays below.
                                    if (JSONbusiness.readIsBusiness()) {
                                        cargarStockNube();
                                        // numHilos scales the first wait: 2000 * 2 = 4000 ms. With
                                        // the inner 500 ms, the stock view opens about 4500 ms
                                        // after the tap. The wait is fixed; nothing here checks
                                        // that cargarStockNube() has completed.
                                        int numHilos = 2;

                                        // A Handler created on the UI thread posts to the main
                                        // looper. cargarStock() and the dialogs therefore run on
                                        // the UI thread once the delays expire.
                                        Handler handler0 = new Handler();
                                        handler0.postDelayed(new Runnable() { public void run() {
                                            Handler handler0 = new Handler();
                                            handler0.postDelayed(new Runnable() { public void run() {
                                                // cargarStock() is called right before the stock is
                                                // read, in both paths; keep that order.
                                                cargarStock();
                                                // Articles with isTallaColor() go through
                                                // mostrarFiltro and get the list builder. Others
                                                // show the stock for their id directly.
                                                if (articuloTPVseleccionado.isTallaColor()) {
                                                    mostrarFiltro(alt_bld);
                                                } else {
                                                    mostrarStock(JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV()), alt_bld);
                                                }
                                            } }, 500);
                                        } }, 2000*numHilos);

                                    } else {
                                        // The same steps as the delayed path, without the wait.
                                        cargarStock();
                                        if (articuloTPVseleccionado.isTallaColor()) {
                                            mostrarFiltro(alt_bld);
                                        } else {
                                            mostrarStock(JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV()), alt_bld);
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.seleccione_art),
                                            Toast.LENGTH_SHORT).show();
                                    // The search is re-run with accion true, so the list reopens
                                    // as search results even if it was a related list.
                                    buscar2(texto, true, articuloTPVseleccionado);
                                }
                            }
                        });
                    }
                    // The details button is added when any of mostrar_alergenos,
                    // mostrar_descripcion, mostrar_imagen or mostrar_relacionados is on;
                    // mostrar_stock alone never adds it.
                    if (prefs.getBoolean("mostrar_alergenos", false) || prefs.getBoolean("mostrar_descripcion", false)
                            || prefs.getBoolean("mostrar_imagen", false) || prefs.getBoolean("mostrar_relacionados", false)) {
                        alt_bld.setNegativeButton(getResources().getString(R.string.detalles_art), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { // Detalles
                                clienteSeleccionado = true;
                                // Android closes the list dialog after this handler returns. With
                                // dismiss at false, the list's own dismiss listener skips its
                                // follow-up and only re-arms the flag, so the details dialog
                                // opened below is the one that decides what happens on the next
                                // close.
                                dismiss = false;
                                clienteSeleccionado = true;

                                if (clienteSeleccionado) {
                                    // cargarExtras() has to run before readDatosExtra(). The long
                                    // description is copied onto the article before any dialog
                                    // below reads getDescripcionLarga().
                                    cargarExtras();
                                    DatosExtraArticulos datosExtra = JSONdatosExtra.readDatosExtra();
                                    articuloTPVseleccionado.setDescripcionLarga(datosExtra.getDescAmpliada());

                                    // Selection is cleared here, so the list rebuilt after the
                                    // details dialog has no chosen entry. The exception is the
                                    // first branch below, whose dismiss listener sets it again
                                    // before re-running a non-empty search.
                                    clienteSeleccionado = false;

                                    // The branches below are tried in order and the first match
                                    // wins, so each preference combination lands in exactly one
                                    // branch. A narrower combination placed above a wider one
                                    // would hide it. Example: with mostrar_alergenos,
                                    // mostrar_stock and mostrar_relacionados on, this branch is
                                    // taken even if mostrar_imagen and mostrar_descripcion are
                                    // also on. An AlertDialog holds one positive, one negative and
                                    // one neutral button, so a branch offers at most three
                                    // actions.
                                    if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {

                                        // In this branch: neutral is alérgenos, negative is
                                        // imágenes (only with mostrar_imagen), positive is
                                        // relacionados (only when accion is true). The long
                                        // description is shown only with mostrar_descripcion on
                                        // and a non-empty text.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // dismiss at true means the details dialog was
                                                // closed without one of its buttons, so the list is
                                                // rebuilt. An empty texto rebuilds the related list
                                                // of viejo; otherwise the search for texto is
                                                // re-run. dismiss at false means a button opened
                                                // another view, so the flag is only re-armed.
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        // Only this branch marks the entry as chosen again
                                                        // before re-running the search.
                                                        clienteSeleccionado = true;
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (prefs.getBoolean("mostrar_descripcion", false)
                                                && articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // An article with no allergens gets a toast and the
                                                // details dialog again. show() on the builder
                                                // creates a fresh dialog with the same title,
                                                // message and buttons each time.
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    // Cleared after the click so the dismiss that
                                                    // follows only re-arms the flag instead of
                                                    // re-running the search.
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (prefs.getBoolean("mostrar_imagen", false)) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The image check uses freshly read extra data, not
                                                    // a field of the article.
                                                    DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                    if (e.getUrls().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarImgRelacionadas(alt_bld2);
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        if (accion) {
                                            alt_bld2.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        // textAnt is updated only from a non-empty texto, so
                                                        // it keeps the original search while related lists
                                                        // are browsed from a related list.
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_stock", false)) {
                                        // Reached with mostrar_alergenos and mostrar_stock on and
                                        // mostrar_relacionados off, so there is no relacionados
                                        // button. The description and images still depend on their
                                        // own preferences.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (prefs.getBoolean("mostrar_descripcion", false)
                                                && articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (prefs.getBoolean("mostrar_imagen", false)) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                    if (e.getUrls().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarImgRelacionadas(alt_bld2);
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {

                                        // Reached with mostrar_alergenos, mostrar_descripcion,
                                        // mostrar_imagen and mostrar_relacionados on and
                                        // mostrar_stock off, since stock would have matched an
                                        // earlier branch. mostrar_descripcion is part of the
                                        // condition, so it is not checked again for the message.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_imagen", false)) {

                                        // Same dialog as the branch above, for mostrar_alergenos,
                                        // mostrar_descripcion and mostrar_imagen with
                                        // mostrar_stock and mostrar_relacionados off.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {
                                        // Reached with mostrar_stock, mostrar_descripcion,
                                        // mostrar_imagen and mostrar_relacionados on.
                                        // mostrar_alergenos is off here because alérgenos plus
                                        // stock matched earlier, so there is no alérgenos button.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_imagen", false)) {

                                        // mostrar_stock, mostrar_descripcion and mostrar_imagen
                                        // with mostrar_alergenos and mostrar_relacionados off: the
                                        // description and the imágenes button only.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {

                                        // mostrar_alergenos, mostrar_imagen and
                                        // mostrar_relacionados with mostrar_stock and
                                        // mostrar_descripcion off, so there is no message. The
                                        // button slots differ from the branches above: positive is
                                        // alérgenos, neutral is imágenes, negative is
                                        // relacionados.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {
                                        // mostrar_stock, mostrar_imagen and mostrar_relacionados
                                        // with mostrar_alergenos and mostrar_descripcion off. The
                                        // buttons are laid out as in the branch above.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });
                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {

                                        // mostrar_alergenos, mostrar_descripcion and
                                        // mostrar_relacionados with mostrar_stock and
                                        // mostrar_imagen off.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });
                                        if (accion) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {

                                        // mostrar_stock, mostrar_descripcion and
                                        // mostrar_relacionados with mostrar_alergenos and
                                        // mostrar_imagen off: the description and the relacionados
                                        // button only.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        if (accion) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)
                                            && prefs.getBoolean("mostrar_relacionados", false)) {
                                        // mostrar_imagen, mostrar_descripcion and
                                        // mostrar_relacionados with mostrar_alergenos and
                                        // mostrar_stock off.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });
                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }

                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        if (accion) {
                                            alt_bld2.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                        Toast.makeText(UtilsApp.getContext(),
                                                                "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                        alt_bld2.show();
                                                        dismiss = false;
                                                    } else {
                                                        mostrarArtRelacionados();
                                                        if (!texto.equals("")) {
                                                            textAnt = texto;
                                                        }
                                                        dismiss = false;
                                                    }
                                                }
                                            });
                                        }

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_imagen", false)) {

                                        // mostrar_alergenos and mostrar_imagen only; there is no
                                        // message.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });
                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });
                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_imagen", false)) {

                                        // mostrar_stock and mostrar_imagen only. The buttons are
                                        // laid out as in the branch above.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });
                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_alergenos", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)) {

                                        // mostrar_alergenos and mostrar_descripcion only.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }
                                        alt_bld2.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarAlergenos(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });
                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_stock", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)) {

                                        // mostrar_stock and mostrar_descripcion only. The dialog
                                        // has no buttons, so it closes only by being cancelled,
                                        // and its listener then re-runs the search.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }
                                        alt_bld2.show();

                                    } else if (prefs.getBoolean("mostrar_imagen", false)
                                            && prefs.getBoolean("mostrar_descripcion", false)) {

                                        // mostrar_imagen and mostrar_descripcion only.
                                        final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                        alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                        alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (dismiss) {
                                                    if (texto.equals("")) {
                                                        buscar2(texto, false, viejo);
                                                    } else {
                                                        buscar2(texto, true, articuloTPVseleccionado);
                                                    }
                                                } else {
                                                    dismiss = true;
                                                }
                                            }
                                        });

                                        if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                            alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                    + articuloTPVseleccionado.getDescripcionLarga());
                                        }
                                        alt_bld2.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                                if (e.getUrls().size() == 0) {
                                                    Toast.makeText(UtilsApp.getContext(),
                                                            "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                    alt_bld2.show();
                                                    dismiss = false;
                                                } else {
                                                    mostrarImgRelacionadas(alt_bld2);
                                                    dismiss = false;
                                                }
                                            }
                                        });

                                        alt_bld2.show();

                                    } else {
                                        // Remaining combinations: a single preference, or
                                        // mostrar_relacionados together with one other preference
                                        // not caught above (for example mostrar_alergenos plus
                                        // mostrar_relacionados). One view is opened, picked in the
                                        // order alérgenos, imagen, relacionados. It is given
                                        // alt_bld, so returning from it shows the result list
                                        // instead of a details dialog.
                                        if (prefs.getBoolean("mostrar_alergenos", false)) {
                                            if (articuloTPVseleccionado.getAlergenos().size() == 0) {
                                                Toast.makeText(UtilsApp.getContext(),
                                                        "Artículo sin alérgenos asociados", Toast.LENGTH_LONG).show();
                                                // The result list is shown again from its own
                                                // builder, with the same entries and buttons.
                                                alt_bld.show();
                                                dismiss = false;
                                            } else {
                                                mostrarAlergenos(alt_bld);
                                                dismiss = false;
                                            }
                                        } else if (prefs.getBoolean("mostrar_imagen", false)) {
                                            DatosExtraArticulos e = JSONdatosExtra.readDatosExtra();
                                            if (e.getUrls().size() == 0) {
                                                Toast.makeText(UtilsApp.getContext(),
                                                        "Artículo sin imágenes relacionadas", Toast.LENGTH_LONG).show();
                                                alt_bld.show();
                                                dismiss = false;
                                            } else {
                                                mostrarImgRelacionadas(alt_bld);
                                                dismiss = false;
                                            }
                                        } else if (prefs.getBoolean("mostrar_relacionados", false)) {
                                            if (articuloTPVseleccionado.getArtRelacionados().size() == 0) {
                                                Toast.makeText(UtilsApp.getContext(),
                                                        "Artículo sin artículos relacionados", Toast.LENGTH_LONG).show();
                                                alt_bld.show();
                                                dismiss = false;
                                            } else {
                                                mostrarArtRelacionados();
                                                dismiss = false;
                                            }
                                        }

                                        // mostrar_descripcion is checked apart from the chain
                                        // above. With mostrar_descripcion and mostrar_relacionados
                                        // both on, the related list and the description dialog are
                                        // both opened. An empty or null long description opens
                                        // nothing for this part.
                                        if (prefs.getBoolean("mostrar_descripcion", false)) {
                                            final AlertDialog.Builder alt_bld2 = new AlertDialog.Builder(HomeActivity.this);

                                            alt_bld2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    if (dismiss) {
                                                        if (texto.equals("")) {
                                                            buscar2(texto, false, viejo);
                                                        } else {
                                                            buscar2(texto, true, articuloTPVseleccionado);
                                                        }
                                                    } else {
                                                        dismiss = true;
                                                    }
                                                }
                                            });

                                            alt_bld2.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());

                                            if (articuloTPVseleccionado.getDescripcionLarga() != null
                                                    && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                alt_bld2.setMessage(articuloTPVseleccionado.getDescripcion() + ": "
                                                        + articuloTPVseleccionado.getDescripcionLarga());
                                                alt_bld2.show();
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.seleccione_art),
                                            Toast.LENGTH_SHORT).show();
                                    buscar2(texto, true, articuloTPVseleccionado);
                                }
                            }
                        });
                    }
                    // Runs on every way the result list closes, including button clicks, entry
                    // taps and cancel(). Which follow-up it runs depends on textoAux and on the
                    // dismiss flag left by whatever closed it.
                    alt_bld.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // A list shown for "busqueda vacia" (compared ignoring case) closes
                            // with no follow-up at all: no search is re-run and the camera is not
                            // restarted.
                            if (!textoAux.equalsIgnoreCase("busqueda vacia")) {
                                if (dismiss) {
                                    // When the list closes with an empty texto, the last saved
                                    // non-empty search in textAnt is re-run as search results,
                                    // with clienteSeleccionado set so an entry is drawn as chosen.
                                    if (texto.equals("")) {
                                        clienteSeleccionado = true;
                                        buscar2(textAnt, true, articuloTPVseleccionado);
                                    }

                                    // The camera restarts only when the list closed with the flag
                                    // at true, not when a handler passed control to another
                                    // dialog.
                                    if (escaner != null) {
                                        escaner.startCamera();
                                    }
                                } else {
                                    dismiss = true;
                                }
                            }
                        }
                    });
                    alt_bld.setNeutralButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            clienteSeleccionado = false;

                            if (escaner != null) {
                                escaner.startCamera();
                            }
                            // cancel() also fires the dismiss listener above. With an empty texto,
                            // cancelling therefore still re-runs the saved search in textAnt.
                            dialog.cancel();
                        }
                    });

                    // Tapping an entry closes the list. The tap stores the index for the current
                    // list type and rebuilds the same list through buscar2, which bolds that entry
                    // and resolves it as the chosen article.
                    alt_bld.setItems(sequences, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleared because tapping an entry closes the list and buscar2 opens a
                            // new one. The list's dismiss listener must therefore neither re-run
                            // textAnt nor restart the camera.
                            dismiss = false;
                            if (accion) {
                                posCli = which;
                            } else {
                                posRelac = which;
                            }
                            clienteSeleccionado = true;
                            // articuloTPVseleccionado is passed along; in a related list it is the
                            // article named in the title.
                            buscar2(texto, accion, articuloTPVseleccionado);
                        }
                    });
                    AlertDialog alert = alt_bld.create();
                    alert.show();
                    // Applied after show(), when the dialog window already exists.
                    alert.getWindow().setGravity(Gravity.CENTER);
                }
            } else {
                // sin resultados: se detiene la cámara mientras se muestra el aviso
                if (escaner != null) {
                    escaner.stopCamera();
                }

                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The empty View is only a lookup target. It has no id, so findViewById returns
                // null for picker_generico and the layout is inflated without a parent.
                View layout = new View(ctx);

                // modo_color defaults to true, which selects picker_generico_1_boton_claro.
                if (prefs.getBoolean("modo_color", true)) {
                    layout = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) layout.findViewById(R.id.picker_generico));
                } else {
                    layout = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) layout.findViewById(R.id.picker_generico));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(layout);
                final AlertDialog alertDialog = builder.create();

                // Both layouts must define lblPickerTitulo, lblContenido and btnPickerAceptar,
                // since the views are looked up in whichever one was inflated.
                TextView lblPickerTitulo = (TextView) layout.findViewById(R.id.lblPickerTitulo);
                TextView lblContenido = (TextView) layout.findViewById(R.id.lblContenido);
                Button btnPickerAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);

                lblPickerTitulo.setText("Error");
                lblPickerTitulo.setGravity(Gravity.CENTER);
                lblContenido.setText("No se ha encontrado ningún artículo que coincida con la búsqueda.");

                btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera is restarted before the dialog closes.
                        if (escaner != null) {
                            escaner.startCamera();
                        }
                        alertDialog.dismiss();
                        Log.e("UtilsGlop. createAlertDialog", "btnPickerAceptar");
                    }
                });

                alertDialog.show();
            }
        }
    }

}

/*
 * Lets the user search a text file of articles on external storage, either by typed text or by a
 * barcode read with the camera, and lists the matching lines in a dialog. buscar first checks that
 * the file exists. If it is missing, two notice dialogs lead to setting preferences and restarting
 * through SplashActivity. Typed text and each scanned code both go to buscar2, which filters the
 * lines and builds the result dialog; tapping a row reruns the search with that row in bold. The
 * fields camaraActiva, escaner and dialogoResultados are shared by the lifecycle callbacks,
 * handleResult and the dismiss listener, which together decide when the camera preview resumes.
 */
package talnevo.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import talnevo.com.android_utils.UtilsGlop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

public class HomeActivityComercios extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private TextView tv;
    private LinearLayout btnBuscar;
    private ZXingScannerView escaner;
    /**
     * Becomes true when the camera button swaps the content view for the scanner; onResume and
     * onPause only touch the camera while it is true.
     */
    private boolean camaraActiva = false;
    Context ctx;
    private SharedPreferences prefs;
    /**
     * Set by tapping a row in the results dialog; while it is true the next rebuild bolds row
     * posCli, and the dialog's buttons reset it.
     */
    boolean clienteSeleccionado = false;
    /**
     * Index of the row to bold in the current match list; it is compared against each index inside
     * the loop, so an index past the end simply bolds nothing.
     */
    int posCli=0;
    /**
     * Most recently built results dialog; onResume, handleResult and its own dismiss listener
     * compare against it to decide whether to resume the camera preview.
     */
    private AlertDialog dialogoResultados;

    @Override
    protected void onResume() {
        super.onResume();
        if (camaraActiva && escaner != null) {
            // While the result list is open, its closing resumes the scanning.
            if (dialogoResultados == null || !dialogoResultados.isShowing()) {
                escaner.setResultHandler(this);
            }
            // The camera is restarted even while the result list is open; the handler is then
            // re-registered by resumeCameraPreview when that list closes.
            escaner.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the activity is in the background; onResume starts it again.
        if (camaraActiva && escaner != null) {
            escaner.stopCamera();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_comercios);


        getSupportActionBar().hide();

        setUI();

    }

    private void setUI() {

        tv = (TextView) findViewById(R.id.txtTituloGlop);
        btnBuscar = (LinearLayout) findViewById(R.id.btnBuscar);
        // prefs is read by buscar and mostrarAdvertenciaCargarBD to choose between the light and
        // dark dialog layouts.
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);


        ctx=this;

        listeners();
    }


    private void listeners() {

        // A long press on the title opens ConfiguracionActivity with a zoom transition and
        // finishes this screen, so going back does not return here.
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Intent intent = new Intent(getApplicationContext(), ConfiguracionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
                finish();
                return true;
            }
        });


        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                buscar();
            }
        });
    }


    /**
     * Checks for bdArticulos.txt under UtilsGlop.SDcardPathTalneVo before any search. When the
     * file is missing it shows a notice whose Aceptar leads to mostrarAdvertenciaCargarBD;
     * otherwise it shows an entry dialog offering typed search or the camera.
     */
    public void buscar() {

        File fXmlFile = new File(UtilsGlop.SDcardPathTalneVo+"bdArticulos.txt");

        if (!fXmlFile.exists()) {

            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = null;
            // modo_color defaults to true, so with no stored preference the light layout is used.
            if(prefs.getBoolean("modo_color", true)){
                layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            } else {
                layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);

            final AlertDialog mpicker = alert.create();

            mpicker.getWindow().setGravity(Gravity.CENTER);
            mpicker.show();

            TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
            final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);

            lblPicker.setText(getResources().getString(R.string.aviso_base_de_datos_no_cargada));
            // The notice reuses the comment picker layout, so its text field is hidden.
            txtPicker.setVisibility(View.GONE);

            Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
            Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mpicker.dismiss();
                    mostrarAdvertenciaCargarBD();

                }
            });

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mpicker.dismiss();
                }
            });


        } else {

            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.picker_cliente_camara, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(layout);

            final AlertDialog mpicker = alert.create();

            // Keeps the soft keyboard up so the article text can be typed straight away.
            mpicker.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

             mpicker.getWindow().setGravity(Gravity.CENTER);

            mpicker.show();


            TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);

            lblPicker.setText(getResources().getString(R.string.picker_introduzca_art));

            final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);
            Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
            Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);
            ImageButton btnCamara = (ImageButton) layout.findViewById(R.id.btnCamara);

            // Replaces the whole content view with the scanner; results then arrive in
            // handleResult rather than through this dialog, and from then on onPause and onResume
            // stop and restart the camera.
            btnCamara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mpicker.dismiss();

                    escaner = new ZXingScannerView(HomeActivityComercios.this);
                    setContentView(escaner);
                    escaner.setResultHandler(HomeActivityComercios.this);
                    escaner.startCamera();

                    camaraActiva = true;
                }
            });

            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An empty entry matches every line, because contains("") is true in buscar2.
                    String nomCli = txtPicker.getText().toString();

                    buscar2(nomCli);


                    mpicker.dismiss();
                }
            });

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mpicker.dismiss();
                }
            });
        }

    }

    /**
     * Wraps the joined text in a single bold span; for example, bold("ab", "c") returns "abc" with
     * one StyleSpan over 0..3.
     */
    public static CharSequence bold(CharSequence...text) {
        return applyStyles(text, new StyleSpan(Typeface.BOLD));
    }


    /**
     * Marks the start of each style, appends all the parts, then stretches each style over the
     * whole result.
     */
    private static CharSequence applyStyles(CharSequence[] text, Object...styles) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        openTags(builder, styles);
        for(CharSequence t : text)
            builder.append(t);
        closeTags(builder, styles);
        return builder;
    }

    /**
     * Attaches each style as a zero-width mark at position 0 before any text is appended.
     */
    private static void openTags(Spannable text, Object[] styles) {
        for (Object style: styles)
            text.setSpan(style, 0, 0, Spanned.SPAN_MARK_MARK);
    }

    /**
     * Moves each span to cover 0..len. With empty text the span is removed instead, since setSpan
     * rejects a zero-length SPAN_EXCLUSIVE_EXCLUSIVE span.
     */
    private static void closeTags(Spannable text, Object[] styles) {
        int len = text.length();
        for (Object style: styles)
            if (len > 0)
                text.setSpan(style, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                text.removeSpan(style);
    }


    /**
     * Reads the file line by line, keeps each line that contains busqueda ignoring case, and shows
     * the kept article texts in a non-cancelable dialog. It calls itself again from the row and
     * positive-button handlers to rebuild the list with the same search text.
     */
    private void buscar2(final String busqueda){

        ArrayList arraylistcli = new ArrayList();
        ArrayList listaIdArt = new ArrayList();

        try {

            File file = new File(UtilsGlop.SDcardPathTalneVo+"bdArticulos.txt");
            Scanner sc = new Scanner(file);

            String s;

            while (sc.hasNextLine()){

                s = sc.nextLine();

                // Matching is a case-insensitive substring test on the whole line, including the
                // part after the marker.
                if(s.toLowerCase().contains(busqueda.toLowerCase()) ) {

                    int posArroba = s.lastIndexOf('¿');
                    // Lines with no '¿', or with it at index 0, are skipped.
                    if (posArroba < 1) {
                        continue;
                    }

                    // The article text stops one character before the marker; for example,
                    // "Tornillo M3 ¿8412" gives posArroba 12 and art "Tornillo M3" without the
                    // trailing space.
                    String art = s.substring(0, posArroba-1);
                    String cod = s.substring(posArroba+1);

                    arraylistcli.add(art);
                } else{
                    Log.e("HomeActivityComercios", "buscar2: No encontrado " + s + " " + busqueda);
                }

            }


            sc.close();

        } catch (FileNotFoundException e) {
            // If the file has vanished since buscar checked it, the list stays empty and no dialog
            // appears.
            e.printStackTrace();
        }

        CharSequence[] cs = (CharSequence[]) arraylistcli.toArray(new CharSequence[arraylistcli.size()]);

        // A rebuild after a row tap bolds that row; for example, tapping the third row sets posCli
        // to 2, and the next dialog shows row 2 in bold.
        if (clienteSeleccionado) {
            for (int i = 0; i < cs.length; i++) {
                if (i == posCli) {
                    cs[i] = HomeActivityComercios.bold(cs[i]);
                }
            }
        }

       // With no matches nothing is shown, and handleResult relies on this to resume the preview
       // at once.
       if(arraylistcli.size()>0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

           builder.setTitle(R.string.picker_cli_encontrados);
           builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
               }
           });
           // Without a selected row the positive button warns and reopens the same search, because
           // pressing the button closes the dialog.
           builder.setPositiveButton(getResources().getString(R.string.asignar_cli), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dia, int which) {

                   if (clienteSeleccionado) {
                       clienteSeleccionado = false;
                   } else {
                       Toast.makeText(getApplicationContext(), "Primero seleccione un cliente", Toast.LENGTH_SHORT).show();
                       buscar2(busqueda);
                   }

               }
           });
           // This second setNegativeButton replaces the first one's label and listener, so the
           // negative button shows ver_articulos and only clears the selection.
           builder.setNegativeButton(getResources().getString(R.string.ver_articulos), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   clienteSeleccionado = false;

               }
           });
           builder.setNeutralButton(R.string.cancelar, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   clienteSeleccionado = false;
                   dialog.cancel();
               }
           });
           // Back presses and taps outside do not close the list; only the buttons or a row tap
           // do.
           builder.setCancelable(false);
           // Tapping a row closes this dialog and builds a new one with the row highlighted; the
           // selection lives in posCli and clienteSeleccionado, not in the dialog.
           builder.setItems(cs, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {

                   posCli = which;

                   clienteSeleccionado = true;

                   buscar2(busqueda);



               }
           });


           final AlertDialog dialog = builder.create();
           dialogoResultados = dialog;
           // A dialog already replaced by a later buscar2 call no longer equals dialogoResultados,
           // so closing it does not resume the preview while the replacement is open.
           dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(DialogInterface d) {
                   if (camaraActiva && escaner != null && dialogoResultados == d) {
                       escaner.resumeCameraPreview(HomeActivityComercios.this);
                   }
               }
           });
           dialog.show();
           dialog.getWindow().setGravity(Gravity.CENTER);


        }

   }

    /**
     * Second notice, shown after the first; its Aceptar sets the preferences that ask
     * SplashActivity to load the database and restarts through it.
     */
    private void mostrarAdvertenciaCargarBD() {

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = null;
        if(prefs.getBoolean("modo_color", true)){
            layout = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        } else {
            layout = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(layout);

        final AlertDialog mpicker = alert.create();

        mpicker.getWindow().setGravity(Gravity.CENTER);
        mpicker.show();

        TextView lblPicker = (TextView) layout.findViewById(R.id.lblPicker);
        final EditText txtPicker = (EditText) layout.findViewById(R.id.txtPicker);

        lblPicker.setText(getResources().getString(R.string.aviso_base_de_datos_no_cargada2));
        txtPicker.setVisibility(View.GONE);

        Button btnAceptar = (Button) layout.findViewById(R.id.btnPickerAceptar);
        Button btnCancelar = (Button) layout.findViewById(R.id.btnPickerCancelar);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mpicker.dismiss();

                prefs = getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // commit updates the in-memory values before returning, so the read-back below
                // sees true and the branch runs.
                editor.putBoolean("cargarBDLista", true);
                editor.commit();

                if(prefs.getBoolean("cargarBDLista", false)){
                    editor.putBoolean("cargarBDLista", false);
                    editor.putBoolean("cargarBD", true);

                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    startActivity(intent);

                    // finish does not stop this handler; the apply and commit below still store
                    // cargarBDLista false and cargarBD true.
                    finish();
                }

                editor.apply();
                editor.commit();

            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mpicker.dismiss();
            }
        });


    }


    @Override
    public void handleResult(Result result) {
        // The preview resumes once the result list closes, or at once when nothing is listed.
        // Every decoded text runs a new search.
        buscar2(result.getText());
        // dialogoResultados may hold an earlier dialog that is already closed, which counts the
        // same as having none.
        if (dialogoResultados == null || !dialogoResultados.isShowing()) {
            escaner.resumeCameraPreview(this);
        }

    }
}

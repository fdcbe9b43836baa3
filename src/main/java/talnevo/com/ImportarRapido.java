/*
 * Offers buttons that run the quick image import for articles or for families and then report the
 * outcome. Each photo button sets UtilsApp's family flag, calls XMLFotos.traspasarImg, and clears
 * the image flag with setImagen(false). It then shows a success dialog when the call returns true
 * and a file-not-found dialog when it returns false. Aceptar closes the screen.
 */
package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_xml.XMLFotos;

import telnedex.gd2017.R;

public class ImportarRapido extends Activity {

    private Button fotosArt;
    private Button fotosFam;

    private Button aceptar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.importar_rapido);


        iniciar();


    }

    private void iniciar() {

        fotosArt = (Button) findViewById(R.id.btnArt);
        fotosFam = (Button) findViewById(R.id.btnFam);

        aceptar = (Button ) findViewById(R.id.btnPickerAceptar);

        // Aceptar only finishes the activity; it does not wait for or undo any import.
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fotosArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // False selects the article run; the flag is set before the transfer is called.
                UtilsApp.setesFamilia(false);

                // The transfer runs synchronously on the UI thread inside this click handler, so
                // the result dialog appears only after it returns.
                Boolean b = XMLFotos.traspasarImg();

                UtilsApp.setImagen(false);

                if(b){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImportarRapido.this);
                    builder.setTitle("Proceso finalizado");
                    builder.setMessage("Proceso finalizado correctamente.");
                    builder.setPositiveButton("Aceptar", null);
                    builder.show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImportarRapido.this);
                    builder.setTitle("Proceso finalizado con errores");
                    builder.setMessage("No se ha encontrado el archivo de las imágenes de lo artículos.");
                    builder.setPositiveButton("Aceptar", null);
                    builder.show();
                }





            }
        });

        fotosFam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // True selects the family run; the remaining steps match the article button, with
                // only the error message differing.
                UtilsApp.setesFamilia(true);

                Boolean b = XMLFotos.traspasarImg();

                UtilsApp.setImagen(false);

                if(b){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImportarRapido.this);
                    builder.setTitle("Proceso finalizado");
                    builder.setMessage("Proceso finalizado correctamente.");
                    builder.setPositiveButton("Aceptar", null);
                    builder.show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImportarRapido.this);
                    builder.setTitle("Proceso finalizado con errores");
                    builder.setMessage("No se ha encontrado el archivo de las imágenes de las familias.");
                    builder.setPositiveButton("Aceptar", null);
                    builder.show();
                }


            }
        });
    }
}

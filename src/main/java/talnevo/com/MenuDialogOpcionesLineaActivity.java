/*
 * Shows the menu_dialog_opciones_linea layout as its whole content, with no handlers or state.
 */
package talnevo.com;

import android.app.Activity;
import android.os.Bundle;

import telnedex.gd2017.R;

public class MenuDialogOpcionesLineaActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_dialog_opciones_linea);
    }
}

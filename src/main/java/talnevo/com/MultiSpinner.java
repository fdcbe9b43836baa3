package talnevo.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Spinner that lets the user tick several of its items. A tap opens a dialog with a check box
 * per item; when the dialog is closed (OK or back) the spinner shows the ticked items, tells its
 * MultiSpinnerListener and then its OnItemSelectedListener.
 * The item equal to the "all" text (TODOS / TODAS, put first by the callers) stands for no filter:
 * it is the one ticked at the start, ticking it clears the others and ticking any other clears it.
 */
public class MultiSpinner extends Spinner {

    private ArrayList<String> elementos = new ArrayList<String>();
    private boolean[] seleccionados = new boolean[0];
    private String textoTodos;
    private MultiSpinnerListener listener;
    private ArrayAdapter<String> adaptador;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(elementos.toArray(new CharSequence[elementos.size()]), seleccionados,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        seleccionados[which] = isChecked;
                        if (!isChecked)
                            return;
                        boolean esTodos = elementos.get(which).equals(textoTodos);
                        for (int i = 0; i < elementos.size(); i++) {
                            if (i != which && (esTodos || elementos.get(i).equals(textoTodos)) && seleccionados[i]) {
                                seleccionados[i] = false;
                                ((AlertDialog) dialog).getListView().setItemChecked(i, false);
                            }
                        }
                    }
                });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                muestraSeleccion();
                if (listener != null)
                    listener.onItemsSelected(seleccionados);
                if (getOnItemSelectedListener() != null)
                    getOnItemSelectedListener().onItemSelected(MultiSpinner.this, getSelectedView(), 0, 0);
            }
        });
        builder.show();
        return true;
    }

    /**
     * Fills the spinner with a copy of items, leaving ticked only the item equal to allText.
     */
    public void setItems(ArrayList<String> items, String allText, MultiSpinnerListener listener) {
        ArrayList<String> marcados = new ArrayList<String>();
        marcados.add(allText);
        setItems(items, allText, listener, marcados);
    }

    /**
     * Fills the spinner with a copy of items, ticking those contained in selectedItems.
     */
    public void setItems(ArrayList<String> items, String allText, MultiSpinnerListener listener, ArrayList<String> selectedItems) {
        this.elementos = new ArrayList<String>(items);
        this.textoTodos = allText;
        this.listener = listener;
        seleccionados = new boolean[elementos.size()];
        for (int i = 0; i < elementos.size(); i++)
            seleccionados[i] = selectedItems.contains(elementos.get(i));
        muestraSeleccion();
    }

    /**
     * The ticked items, in list order.
     */
    public ArrayList<String> getSelectedItems() {
        ArrayList<String> lista = new ArrayList<String>();
        for (int i = 0; i < elementos.size(); i++)
            if (seleccionados[i])
                lista.add(elementos.get(i));
        return lista;
    }

    /**
     * Shows the ticked items separated by commas, or the "all" text when none or only that one is
     * ticked. The adapter is made once and then only its text changes, so refilling the spinner
     * does not count as a new selection.
     */
    private void muestraSeleccion() {
        ArrayList<String> lista = getSelectedItems();
        String texto;
        if (lista.isEmpty() || (lista.size() == 1 && lista.get(0).equals(textoTodos)))
            texto = textoTodos;
        else
            texto = TextUtils.join(", ", lista);
        if (adaptador == null) {
            ArrayList<String> unico = new ArrayList<String>();
            unico.add(texto);
            adaptador = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, unico);
            setAdapter(adaptador);
        } else {
            adaptador.clear();
            adaptador.add(texto);
        }
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }
}

/*
 * Renders the fixed header row of a list. Every position gets the same four column labels from the
 * cabecera layout, Uds., Articulo, Imp. and Total, and the array element at that position is not
 * read. The array only sets how many rows the adapter reports, through ArrayAdapter. The
 * "modo_color" shared preference (default true) controls colouring: when it is false, each label
 * and the row get the gray33 background.
 */
package talnevo.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import talnevo.com.android_utils.UtilsGlop;

import telnedex.gd2017.R;

public class AdapterCabecera extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;

    public AdapterCabecera(Context context, String[] values) {
        super(context,  R.id.cabecera, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Builds a fresh row on each call; pos is not read, so every row shows the same labels.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.cabecera, parent, false);
        TextView txtMenuListViewUnidades   = (TextView) rowView.findViewById(R.id.txtMenuListViewUnidades);
        TextView txtMenuListViewArticulo = (TextView) rowView.findViewById(R.id.txtMenuListViewArticulo);
        TextView txtMenuListViewPrecio = (TextView) rowView.findViewById(R.id.txtMenuListViewPrecio);
        TextView txtMenuListViewPrecioAcumulado  = (TextView) rowView.findViewById(R.id.txtMenuListViewPrecioAcumulado);

        txtMenuListViewUnidades.setText("Uds.");
        txtMenuListViewArticulo.setText("Articulo");
        txtMenuListViewPrecio.setText("Imp.");
        txtMenuListViewPrecioAcumulado.setText("Total");

        // Read on every getView call, so a change to the preference shows on the next redraw
        // without rebuilding the adapter.
        boolean color = getContext().getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE).getBoolean("modo_color", true);
        if (!color){
                txtMenuListViewUnidades.setBackgroundColor(getContext().getResources().getColor(R.color.gray33));
                txtMenuListViewArticulo.setBackgroundColor(getContext().getResources().getColor(R.color.gray33));
                txtMenuListViewPrecio.setBackgroundColor(getContext().getResources().getColor(R.color.gray33));
                txtMenuListViewPrecioAcumulado.setBackgroundColor(getContext().getResources().getColor(R.color.gray33));
                rowView.setBackgroundColor(getContext().getResources().getColor(R.color.gray33));
        }
         return rowView;
    }
}

/*
 * Shows each ticket line of a partial payment as a row with a switch, unit price, line total,
 * units and description, and keeps a parallel list of selection flags beside the lines. Toggling a
 * switch first checks whether the line is an extra of a fully selected parent, then stores the
 * flag and calls MenuActivityImagenes.CalcularTotal with this adapter. Checking a line with two or
 * more original units opens a dialog to choose how many units to charge. Otherwise, or once the
 * dialog is accepted, extra lines get a "(+)" prefix, are linked back to the extras stored on
 * their parent lines and menu items, and are selected when their parent is charged in full.
 */
package talnevo.com;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;

import java.text.DecimalFormat;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Raw ArrayAdapter: getCount comes from the list handed to the superclass, while getView reads the
 * copy in values, so both lists must keep the same size.
 */
public class AdapterPagoParcial extends ArrayAdapter {

    /**
     * Holds the same line objects as the caller's list, since addAll copies references, so the
     * units, descriptions and parent ids edited by the listeners are shared with the caller.
     */
    public ArrayList<TB_Ticket_Lin> values = new ArrayList<>();
    /**
     * One flag per entry of values at the same index; every flag starts false, and the list is
     * public so other code can read which lines are being charged.
     */
    public ArrayList<Boolean> seleccionados = new ArrayList<>();
    private final Context context;
    /**
     * Kept so the anonymous listeners, where this means the listener itself, can pass the adapter
     * to CalcularTotal.
     */
    AdapterPagoParcial adapterPagoParcial = this;

    public AdapterPagoParcial(Context context, ArrayList values) {
        super(context, R.layout.dialogpago_parcial, values);
        this.context = context;

        // Cleared and refilled so that values and seleccionados start with equal sizes; every
        // index lookup below assumes they match.
        this.values.clear();
        this.values.addAll(values);

        seleccionados.clear();
        for (int i = 0; i < this.values.size(); i++) {
            seleccionados.add(false);
        }
        adapterPagoParcial = this;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row gets fresh
        // views and a fresh listener bound to its own position.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.dialogpago_parcial, parent, false);

        final Switch switch_seleccion = (Switch) rowView.findViewById(R.id.switch_seleccion);
        final TextView tvUnidades = (TextView) rowView.findViewById(R.id.tvUnidades);
        final TextView tvDescripcion = (TextView) rowView.findViewById(R.id.tvDescripcion);
        final TextView tvPrecioUni = (TextView) rowView.findViewById(R.id.tvPrecioUni);
        final TextView tvPrecioLinea = (TextView) rowView.findViewById(R.id.tvPrecioLinea);

        // The unit price uses Java's default text for a double, for example 2.5 gives "2.5 €".
        tvPrecioUni.setText(values.get(position).getImporteUd() + " €");

        // The line total is the unit price times the current units, which the picker below may
        // have lowered, for example 2.5 × 3 = 7.5.
        double valorMultiplicado = values.get(position).getImporteUd() * values.get(position).getUnidades();
        // "#.##" keeps at most two decimals and drops trailing zeros, for example 3.999 becomes
        // "4".
        DecimalFormat format = new DecimalFormat("#.##");
        String valorRedondeado = format.format(valorMultiplicado);
        // The locale may format the decimal separator as a comma, so it is normalised to a dot.
        valorRedondeado = valorRedondeado.replace(',', '.');
        // A whole result gets ".0" added, for example 2 × 3 = 6 gives "6" and then "6.0 €".
        if (!valorRedondeado.contains(".")) {
            valorRedondeado = valorRedondeado + ".0";
        }
        tvPrecioLinea.setText(valorRedondeado + " €");
        tvUnidades.setText(values.get(position).getUnidades() + "");
        tvDescripcion.setText(values.get(position).getDescripcion());

        // The stored flag is applied before the listener is attached, so restoring the state here
        // does not fire onCheckedChanged.
        switch_seleccion.setChecked(seleccionados.get(position));

        switch_seleccion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // An extra line cannot be toggled while its fully selected parent line is selected
                int puedeMarcarODesmarcar = 1;

                // A toggle is blocked when some line i is this line's parent and is selected with
                // all of its original units. Line i counts as the parent when its id as text
                // equals this line's idParentLin, or when one of its menu items has that id.
                // Example: parent 15 is selected with 2 of 2 units, so an extra with idParentLin
                // "15" cannot change.
                for (int i = 0; i < values.size(); i++) {
                    if (("" + values.get(i).getIdLinTicket()).equals(values.get(position).getIdParentLin())) {
                        if (values.get(i).getUnidades() == values.get(i).getUnidadesOriginales()) {
                            if (seleccionados.get(i)) {
                                puedeMarcarODesmarcar = 0;
                            }
                        }
                    }
                    for (int y = 0; y < values.get(i).getArticulosMenu().size(); y++) {
                        if (("" + values.get(i).getArticulosMenu().get(y).getIdLinTicketMenu()).equals(values.get(position).getIdParentLin())) {
                            if (values.get(i).getUnidades() == values.get(i).getUnidadesOriginales()) {
                                if (seleccionados.get(i)) {
                                    puedeMarcarODesmarcar = 0;
                                }
                            }
                        }

                    }
                }

                // When the toggle is blocked, seleccionados keeps its old value and only the toast
                // reacts.
                if (puedeMarcarODesmarcar != 0) {
                    seleccionados.set(position, b);
                } else {
                    Toast.makeText(context, "Si ha seleccionado todas las unidades del artículo, no puede desmarcar sus artículos extra.", Toast.LENGTH_LONG).show();
                }

                // The total is recomputed at once with the flag just stored, before any unit
                // dialog opens.
                MenuActivityImagenes.CalcularTotal(adapterPagoParcial);

                // The picker opens only when checking a line with 2 or more original units.
                // Unchecks and single-unit lines go straight to the extras sync in the else
                // branch.
                if (b && !(values.get(position).getUnidadesOriginales() < 2)) {
                    // Ask how many units of the line should be charged
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ViewGroup linearLayout = (ViewGroup) rowView.findViewById(R.id.picker_mesa);

                    View dialoglayout = inflater.inflate(R.layout.picker_mesa_claro, linearLayout);

                    TextView lblPunto = (TextView) dialoglayout.findViewById(R.id.lblPicker);
                    lblPunto.setText("Introduzca las unidades que desea cobrar");
                    builder.setView(dialoglayout);
                    final AlertDialog alertDialog = builder.create();
                    // The keyboard is forced visible so the quantity can be typed at once.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    alertDialog.getWindow().setGravity(Gravity.CENTER);
                    alertDialog.show();

                    final EditText txtPicker = (EditText) dialoglayout.findViewById(R.id.txtPicker);

                    Button aceptar = (Button) dialoglayout.findViewById(R.id.btnPickerAceptar);
                    Button cancelar = (Button) dialoglayout.findViewById(R.id.btnPickerCancelar);
                    ImageButton btMas = (ImageButton) dialoglayout.findViewById(R.id.btMas);
                    ImageButton btMenos = (ImageButton) dialoglayout.findViewById(R.id.btMenos);
                    txtPicker.setFilters(new InputFilter[]{new NoDotInputFilter(context)});


                    btMas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Adds one only if the text holds at least one digit, then parses the
                            // whole text as an integer; an empty field becomes "1".
                            if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                int valor = Integer.valueOf(txtPicker.getText().toString()) + 1;
                                txtPicker.setText("" + valor);
                            } else {
                                txtPicker.setText("1");
                            }
                        }
                    });

                    btMenos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Has no lower bound, because zero or negative values are rejected
                            // later by the accept button; an empty field becomes "0".
                            if (!txtPicker.getText().toString().replaceAll("\\D+", "").equals("")) {
                                int valor = Integer.valueOf(txtPicker.getText().toString()) - 1;
                                txtPicker.setText("" + valor);
                            } else {
                                txtPicker.setText("0");
                            }
                        }
                    });

                    aceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Accept checks, in this order: empty text; unparsable text, which is
                            // treated as 0 after a toast so a second refusal toast usually
                            // follows; fractional or comma-containing input; more than the
                            // original units; and zero or less.
                            if (txtPicker.getText().toString().trim().equals("")) {
                                Toast.makeText(context, "Introduzca una cantidad superior a 0.", Toast.LENGTH_LONG).show();
                            } else {
                                float cantidad;
                                try {
                                    cantidad = Float.parseFloat(txtPicker.getText().toString());
                                } catch (Exception e) {
                                    cantidad = 0;
                                    Toast.makeText(context, "Introduzca una cantidad válida.", Toast.LENGTH_LONG).show();
                                }
                                // Example with 3 original units: "2" is accepted, "2.5" fails the
                                // % 1 test and "4" exceeds the original units.
                                if (cantidad % 1 == 0 && !txtPicker.getText().toString().trim().contains(",")) {
                                    if (cantidad > values.get(position).getUnidadesOriginales()) {
                                        Toast.makeText(context, "No se puede introducir una cantidad superior a la de la linea seleccionada.", Toast.LENGTH_LONG).show();
                                    } else if (cantidad <= 0) {
                                        Toast.makeText(context, "Introduzca una cantidad superior a 0.", Toast.LENGTH_LONG).show();
                                    } else {
                                        // Only the current units change; unidadesOriginales stays
                                        // as the upper bound for later edits.
                                        values.get(position).setUnidades(Float.parseFloat(txtPicker.getText().toString()));
                                        // Extras are lines whose description already holds "(+)",
                                        // or lines that are not menus and have a parent id above
                                        // 0. An empty parent id is first stored back as "0" so
                                        // that Integer.valueOf can parse it. A line whose parent
                                        // id still fails to parse is logged and left out.
                                        ArrayList<TB_Ticket_Lin> extras = new ArrayList<>();
                                        for (int i = 0; i < values.size(); i++) {
                                            try {
                                                if (values.get(i).getIdParentLin().equals("")) {
                                                    values.get(i).setIdParentLin("0");
                                                }
                                                boolean comprobacion = Integer.valueOf(values.get(i).getIdParentLin()) > 0;
                                                boolean comprobacion2 = true;
                                                if (values.get(i).isEsMenu()) {
                                                    comprobacion2 = false;
                                                }
                                                if (values.get(i).getDescripcion().contains("(+)") || (comprobacion2 && comprobacion)) {
                                                    extras.add(values.get(i));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Prefixes each collected extra with "(+) " once, and the
                                        // contains check stops it being added again on later
                                        // toggles; for example "Queso" becomes "(+) Queso".
                                        for (int i = 0; i < extras.size(); i++) {
                                            if (!extras.get(i).getDescripcion().contains("(+)")) {
                                                extras.get(i).setDescripcion("(+) " + extras.get(i).getDescripcion());
                                            }
                                        }
                                        // Links each extra stored on a line to its own ticket
                                        // line. The ticket line's lowercased description must
                                        // contain the stored extra's description, and its parent
                                        // id must equal the owning line's id. On a match, the
                                        // stored extra takes the line's units as cantidad and the
                                        // line's id. Containment is needed because of the prefix:
                                        // "(+) queso" contains "queso".
                                        for (int i = 0; i < values.size(); i++) {
                                            for (int y = 0; y < values.get(i).getArt_extras().size(); y++) {
                                                for (int c = 0; c < extras.size(); c++) {
                                                    String descripcion = values.get(i).getArt_extras().get(y).getDescripcion().toLowerCase();
                                                    if (extras.get(c).getDescripcion().toLowerCase().contains(descripcion) && extras.get(c).getIdParentLin().equals("" + values.get(i).getIdLinTicket())) {
                                                        values.get(i).getArt_extras().get(y).setCantidad(extras.get(c).getUnidades());

                                                        values.get(i).getArt_extras().get(y).setIdLinTicket(extras.get(c).getIdLinTicket());
                                                    }
                                                }
                                            }

                                            // Does the same linking for the extras of menu items,
                                            // whose parent id is the menu item's idLinTicketMenu
                                            // rather than the line id.
                                            for (int w = 0; w < values.get(i).getArticulosMenu().size(); w++) {
                                                for (int z = 0; z < values.get(i).getArticulosMenu().get(w).getArtExtras().size(); z++) {
                                                    for (int t = 0; t < extras.size(); t++) {
                                                        String descripcionExtra = values.get(i).getArticulosMenu().get(w).getArtExtras().get(z).getDescripcion().toLowerCase();
                                                        if (extras.get(t).getDescripcion().toLowerCase().contains(descripcionExtra) && extras.get(t).getIdParentLin().equals("" + values.get(i).getArticulosMenu().get(w).getIdLinTicketMenu())) {
                                                            values.get(i).getArticulosMenu().get(w).getArtExtras().get(z).setCantidad(extras.get(t).getUnidades());

                                                            values.get(i).getArticulosMenu().get(w).getArtExtras().get(z).setIdLinTicket(extras.get(t).getIdLinTicket());
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // When the whole line is charged, each linked extra is
                                        // found by ticket line id, gets its original units back
                                        // and is selected, so extras follow a fully charged
                                        // parent. That selection is also what makes the block
                                        // check above refuse to unselect them.
                                        if (values.get(position).getUnidadesOriginales() == values.get(position).getUnidades()) {
                                            for (int i = 0; i < values.get(position).getArt_extras().size(); i++) {
                                                for (int y = 0; y < values.size(); y++) {
                                                    if (values.get(position).getArt_extras().size() > 0 && values.get(y).getIdLinTicket() == values.get(position).getArt_extras().get(i).getIdLinTicket()) {
                                                        values.get(y).setUnidades(values.get(y).getUnidadesOriginales());
                                                        seleccionados.set(y, true);
                                                    }
                                                }
                                            }
                                            // Extras of menu items are matched by comparing ticket
                                            // line ids as text, and each match is selected.
                                            for (int i = 0; i < values.get(position).getArticulosMenu().size(); i++) {
                                                for (int y = 0; y < values.get(position).getArticulosMenu().get(i).getArtExtras().size(); y++) {
                                                    for (int t = 0; t < values.size(); t++) {
                                                        String idLinea = values.get(t).getIdLinTicket() + "";
                                                        String idExtra = values.get(position).getArticulosMenu().get(i).getArtExtras().get(y).getIdLinTicket() + "";
                                                        values.get(t).setUnidades(values.get(t).getUnidadesOriginales());
                                                        if (idLinea.equals(idExtra)) {
                                                            seleccionados.set(t, true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The list is redrawn so auto-selected extras show their
                                        // switches, and the total is recomputed with the chosen
                                        // units.
                                        notifyDataSetChanged();
                                        MenuActivityImagenes.CalcularTotal(adapterPagoParcial);
                                        alertDialog.dismiss();
                                        alertDialog.cancel();
                                    }
                                } else {
                                    Toast.makeText(context, "Solo se pueden introducir unidades enteras", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

                    cancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            alertDialog.cancel();
                            // Unchecking fires onCheckedChanged again with false, which runs the
                            // else branch. The flag is cleared unless blocked, the extras are
                            // resynced and the total is recomputed.
                            switch_seleccion.setChecked(false);
                        }
                    });
                } else {
                    // Does the same extras collection, prefixing and linking as after the picker,
                    // here on every uncheck and on checks of lines with fewer than two original
                    // units.
                    ArrayList<TB_Ticket_Lin> extras = new ArrayList<>();
                    for (int i = 0; i < values.size(); i++) {
                        try {
                            if (values.get(i).getIdParentLin().equals("")) {
                                values.get(i).setIdParentLin("0");
                            }
                            boolean comprobacion = Integer.valueOf(values.get(i).getIdParentLin()) > 0;
                            boolean comprobacion2 = true;
                            if (values.get(i).isEsMenu()) {
                                comprobacion2 = false;
                            }
                            if (values.get(i).getDescripcion().contains("(+)") || (comprobacion2 && comprobacion)) {
                                extras.add(values.get(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < extras.size(); i++) {
                        if (!extras.get(i).getDescripcion().contains("(+)")) {
                            extras.get(i).setDescripcion("(+) " + extras.get(i).getDescripcion());
                        }
                    }
                    for (int i = 0; i < values.size(); i++) {
                        for (int y = 0; y < values.get(i).getArt_extras().size(); y++) {
                            for (int c = 0; c < extras.size(); c++) {
                                String descripcion = values.get(i).getArt_extras().get(y).getDescripcion().toLowerCase();
                                if (extras.get(c).getDescripcion().toLowerCase().contains(descripcion) && extras.get(c).getIdParentLin().equals("" + values.get(i).getIdLinTicket())) {
                                    values.get(i).getArt_extras().get(y).setCantidad(extras.get(c).getUnidades());

                                    values.get(i).getArt_extras().get(y).setIdLinTicket(extras.get(c).getIdLinTicket());
                                }
                            }
                        }

                        for (int w = 0; w < values.get(i).getArticulosMenu().size(); w++) {
                            for (int z = 0; z < values.get(i).getArticulosMenu().get(w).getArtExtras().size(); z++) {
                                for (int t = 0; t < extras.size(); t++) {
                                    String descripcionExtra = values.get(i).getArticulosMenu().get(w).getArtExtras().get(z).getDescripcion().toLowerCase();
                                    if (extras.get(t).getDescripcion().toLowerCase().contains(descripcionExtra) && extras.get(t).getIdParentLin().equals("" + values.get(i).getArticulosMenu().get(w).getIdLinTicketMenu())) {
                                        values.get(i).getArticulosMenu().get(w).getArtExtras().get(z).setCantidad(extras.get(t).getUnidades());

                                        values.get(i).getArticulosMenu().get(w).getArtExtras().get(z).setIdLinTicket(extras.get(t).getIdLinTicket());
                                    }
                                }
                            }
                        }
                    }

                    // Extras are only auto-selected when checking; unchecking a parent leaves the
                    // flags of its extras as they are.
                    if (values.get(position).getUnidadesOriginales() == values.get(position).getUnidades() && b) {
                        for (int i = 0; i < values.get(position).getArt_extras().size(); i++) {
                            for (int y = 0; y < values.size(); y++) {
                                if (values.get(position).getArt_extras().size() > 0 && values.get(y).getIdLinTicket() == values.get(position).getArt_extras().get(i).getIdLinTicket()) {
                                    values.get(y).setUnidades(values.get(y).getUnidadesOriginales());
                                    seleccionados.set(y, true);
                                }
                            }
                        }
                        for (int i = 0; i < values.get(position).getArticulosMenu().size(); i++) {
                            for (int y = 0; y < values.get(position).getArticulosMenu().get(i).getArtExtras().size(); y++) {
                                for (int t = 0; t < values.size(); t++) {
                                    String idLinea = values.get(t).getIdLinTicket() + "";
                                    String idExtra = values.get(position).getArticulosMenu().get(i).getArtExtras().get(y).getIdLinTicket() + "";
                                    if (idLinea.equals(idExtra)) {
                                        seleccionados.set(t, true);
                                    }
                                }
                            }
                        }
                    }
                    // Redraws the list so flag changes made on other lines become visible, then
                    // recomputes the total.
                    notifyDataSetChanged();
                    MenuActivityImagenes.CalcularTotal(adapterPagoParcial);
                }
            }
        });

        return rowView;
    }
}

package talnevo.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_simples.DataBaseHelper;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import java.util.ArrayList;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

@SuppressWarnings("ConstantConditions")
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {

    private final Context	ctx;
    private DataBaseHelper dbHelper;
    /**
     * Background resources per table state, set by chooseTableImage before buttons are built.
     */
    private int idTableImageV;
    private int idTableImageR;
    private int idTableImageA;
    private int idTableImageN;

    private SharedPreferences prefs;

    private Salon salon;
    private Mesa mesa;
    private ArrayList<Mesa> mesasOcupadas;

    private ViewPager pager;
    private TextView txtSalonSlidingDrawer;
    private SlidingDrawer slidingDrawer;
    private TableLayout tableSlidingDrawer;
    private LinearLayout changePage;

    int posicionSalonActual;

    boolean salonComercios;
    /**
     * Page position to salon id, read by inflateDetalleSalon.
     */
    ArrayList<Integer> tablaHashIdSalones;

    /**
     * While true, inflateMesasEnSalon does not save the table design.
     */
    boolean conexion_perdida;

    private void inflateDetalleSalon() {

        // Pages are indexed by position; tablaHashIdSalones turns the position into the salon id.
        // It must hold an entry for every page.
        posicionSalonActual = this.pager.getCurrentItem();

        int position = tablaHashIdSalones.get(posicionSalonActual);

        salon = XMLsalones.getSalonById(getSalones(), position);

        // Only tables in state "O" are listed in the drawer.
        ArrayList<Mesa> mesas = XMLmesas.getMesasEnSalon(getMesasOcupadas(), position, "O");

        Log.d("HOME_ACTIVITY", "Inflando mesas detalle salon: mesas ocupadas:" + mesasOcupadas);

        txtSalonSlidingDrawer.setText(String.format(Locale.getDefault(), "%d: %s", salon.getIdSalon(), salon.getDescripcion()));

        if (prefs.getBoolean("modo_color", true))
            txtSalonSlidingDrawer.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
        else
            txtSalonSlidingDrawer.setTextColor(Color.WHITE);

        // Removes rows from the end down to index 2, so the first two rows of the table are kept.
        // Going backwards keeps the remaining indices valid while removing.
        for (int i = tableSlidingDrawer.getChildCount(); i >= 2; i--)
            tableSlidingDrawer.removeView(tableSlidingDrawer.getChildAt(i));

        for (Mesa m : mesas) {

            TableRow tableRow = new TableRow(ctx);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            tableRow.setLayoutParams(layoutParams);

            // Tables with a pending notification get an alarm icon before the number. The Mesa is
            // flagged here; this method never clears the flag.
            if (dbHelper.mesaTieneNotificacion(m.getIdMesa())) {

                LinearLayout ll = new LinearLayout(ctx);
                ImageView img = new ImageView(ctx);
                TextView tvNumMesa = new TextView(ctx);

                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setGravity(Gravity.CENTER);

                img.setImageDrawable(ctx.getResources().getDrawable(R.drawable.alarm));
                img.setBackgroundColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                img.setMaxWidth(15);

                tvNumMesa.setGravity(Gravity.CENTER);
                tvNumMesa.setPadding(0, 15, 0, 0);

                if (prefs.getBoolean("modo_color", true))
                    tvNumMesa.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                else
                    tvNumMesa.setTextColor(getResources().getColor(R.color.whiteFF));

                tvNumMesa.setTextSize(20);
                tvNumMesa.setText(String.format(Locale.getDefault(), "%d", m.getNumeroMesa()));
                // Each cell gets its own listener, so a tap anywhere in the row is handled.
                tvNumMesa.setOnClickListener(this.new MyButtonDetalleSalonListener());

                ll.addView(img);
                ll.addView(tvNumMesa);

                tableRow.addView(ll);

                m.setTieneNotificacion(true);
            } else {

                TextView tvNumMesa = new TextView(ctx);

                tvNumMesa.setGravity(Gravity.CENTER);
                tvNumMesa.setPadding(0, 15, 0, 0);
                if (prefs.getBoolean("modo_color", true))
                    tvNumMesa.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
                else
                    tvNumMesa.setTextColor(getResources().getColor(R.color.whiteFF));
                tvNumMesa.setTextSize(20);
                tvNumMesa.setText(String.format(Locale.getDefault(), "%d", m.getNumeroMesa()));
                tvNumMesa.setOnClickListener(this.new MyButtonDetalleSalonListener());
                tableRow.addView(tvNumMesa);
            }

            TextView tvNumComensales = new TextView(ctx);
            if (prefs.getBoolean("modo_color", true))
                tvNumComensales.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            else
                tvNumComensales.setTextColor(getResources().getColor(R.color.whiteFF));
            tvNumComensales.setGravity(Gravity.CENTER);
            tvNumComensales.setPadding(0, 15, 0, 0);
            tvNumComensales.setTextSize(20);
            tvNumComensales.setText(String.format(Locale.getDefault(), "%d pers", m.getMesaEstado().getComensales()));
            Log.i("HOME_ACTIVITY", "Numero comensales: " + m.getMesaEstado().getComensales());
            Log.i("HOME_ACTIVITY", "mesa: " + m.getNumeroMesa() + " importe: " + m.getMesaEstado().getImporte());
            tvNumComensales.setOnClickListener(this.new MyButtonDetalleSalonListener());
            tableRow.addView(tvNumComensales);

            TextView tvImporte = new TextView(ctx);
            if (prefs.getBoolean("modo_color", true))
                tvImporte.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
            else
                tvImporte.setTextColor(getResources().getColor(R.color.whiteFF));
            tvImporte.setGravity(Gravity.END);
            tvImporte.setPadding(0, 15, 50, 0);
            tvImporte.setTextSize(20);

            // Uses %s, so the amount appears as getImporte() renders it, followed by the euro
            // sign.
            tvImporte.setText(String.format(Locale.getDefault(), "%s €", m.getMesaEstado().getImporte()));
            tvImporte.setOnClickListener(this.new MyButtonDetalleSalonListener());
            tableRow.addView(tvImporte);
            tableSlidingDrawer.addView(tableRow);
        }
    }

    private ScrollView inflateMesasEnSalon(Salon s) {
        RelativeLayout tableLayout = new RelativeLayout(this);
        LinearLayout mainContent = new LinearLayout(this);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ArrayList<Mesa> mesas = XMLmesas.getMesasEnSalon(getMesasOcupadas(), s.getIdSalon(), "T");

        ArrayList<Salon> salonesDisenyo = XMLsalones.readSalonesDisenyoXML();

        int heightReal = 0;

        // Number of full rows, by integer division; 7 tables at 3 per row gives 2, and the +1
        // below covers the partial row. getMesasPorFila() must not be 0 here.
        int alto = mesas.size() / s.getMesasPorFila();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        heightReal = metrics.heightPixels;

        // Height needed for every row is (mesaAlto + 10) * (alto + 1); with mesaAlto 100 and alto
        // 2 that is 330. A taller screen keeps its own height minus 250; otherwise the area grows
        // to 330 so every row fits.
        if (heightReal > ((s.getMesaAlto() + 10) * (alto + 1)))
            heightReal -= 250;
        else
            heightReal = ((s.getMesaAlto() + 10) * (alto + 1));

        tableLayout.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightReal));

        Salon b = s;

        // Looks up the saved design with the same salon id; if several match, the last wins.
        // Without a match b stays as s.
        for (int i = 0; i < salonesDisenyo.size(); i++) {
            if (salonesDisenyo.get(i).getIdSalon() == b.getIdSalon())
                b = salonesDisenyo.get(i);
        }

        // Drops saved design entries whose table number is no longer among the current tables. It
        // only runs when the design has more entries than there are tables. The j-- stops the
        // element after a removed one from being skipped. When no design matched, b is s itself,
        // so this edits the caller's salon list.
        if (mesas.size() < b.getMesasEnSalon().size()) {
            for (int j = 0; j < b.getMesasEnSalon().size(); j++) {
                boolean existe = false;

                for (int i = 0; i < mesas.size(); i++) {
                    if (mesas.get(i).getNumeroMesa() == ((Mesa) b.getMesasEnSalon().get(j)).getNumeroMesa())
                        existe = true;
                }

                if (!existe) {
                    b.getMesasEnSalon().remove(b.getMesasEnSalon().get(j));
                    j--;
                }
            }
        }

        // Puts the pruned design back in place of the first entry with the same id.
        for (int i = 0; i < salonesDisenyo.size(); i++) {
            if (salonesDisenyo.get(i).getIdSalon() == b.getIdSalon()) {
                salonesDisenyo.set(i, b);
                break;
            }
        }

        // The pruned design is saved only while the connection is up, so a view built from stale
        // data does not overwrite the stored layout.
        if (!conexion_perdida)
            XMLsalones.writeSalonesDisenyoXML(salonesDisenyo, false);

        Log.d("HOME_ACTIVITY", "inflateMesasEnSalon(): mesas ocupadas:" + mesasOcupadas);

        TableRow.LayoutParams rl = new TableRow.LayoutParams(0);

        rl.height = b.getMesaAlto();
        rl.width = b.getMesaAncho();

        chooseTableImage(b);

        int aux1 = 25;
        int aux2 = 25;
        int aux3 = 35;
        int aux4 = 35;
        int fila = 1;
        for (int i = 0; i < mesas.size(); i++) {
            Mesa m = mesas.get(i);

            Button bn = new Button(this);

            // State L, O and X map to the V, R and N images; any other state uses the A image.
            if (m.getMesaEstado().getEstado().equals("L"))
                bn.setBackgroundResource(idTableImageV);
            else if (m.getMesaEstado().getEstado().equals("O"))
                bn.setBackgroundResource(idTableImageR);
            else if (m.getMesaEstado().getEstado().equals("X"))
                bn.setBackgroundResource(idTableImageN);
            else
                bn.setBackgroundResource(idTableImageA);

            bn.setLayoutParams(new ViewGroup.LayoutParams(100, 100));

            bn.setText(String.format(Locale.getDefault(), "%d", m.getNumeroMesa()));
            bn.setTextSize(20);
            bn.setShadowLayer(2, 3, 3, Color.parseColor("#C6CCBA"));

            bn.setOnClickListener(this.new MyButtonListener());
            bn.setOnLongClickListener(this.new MyButtonListener());

            // Adding with rl replaces the 100x100 params set above, so each button takes the
            // salon's mesaAncho by mesaAlto. The same rl object is shared by every button.
            tableLayout.addView(bn, rl);

            // With no saved design, tables are placed on a grid stepping 150 from (25,25),
            // wrapping after getMesasPorFila(). With 3 per row: (25,25), (175,25), (325,25), then
            // (25,175). The position is also stored in the Mesa.
            if (b.getMesasEnSalon().isEmpty()) {
                if (b.getMesasPorFila() == fila) {
                    bn.setX(aux1);
                    bn.setY(aux2);
                    mesas.get(i).setX(aux1);
                    mesas.get(i).setY(aux2);
                    aux2 += 150;
                    fila = 1;
                    aux1 = 25;
                } else {
                    bn.setX(aux1);
                    bn.setY(aux2);
                    mesas.get(i).setX(aux1);
                    mesas.get(i).setY(aux2);
                    aux1 += 150;
                    fila++;
                }
            } else {
                boolean coincide = false;

                for (int j = 0; j < b.getMesasEnSalon().size(); j++) {
                    if (((Mesa) b.getMesasEnSalon().get(j)).getNumeroMesa() == mesas.get(i).getNumeroMesa()) {
                        bn.setX(((Mesa) b.getMesasEnSalon().get(j)).getX());
                        bn.setY(((Mesa) b.getMesasEnSalon().get(j)).getY());
                        coincide = true;
                    }
                }

                // Tables missing from the saved design are cascaded diagonally from (35,35) in
                // steps of 35, so they do not stack exactly.
                if (!coincide) {
                    bn.setX(aux3);
                    bn.setY(aux4);
                    aux3 += 35;
                    aux4 += 35;
                }
            }
        }

        // The background comes from the design's fondo when one was found.
        scrollView.setBackgroundResource(UtilsGlop.getBackground(b.getIdFondo()));
        mainContent.addView(tableLayout);

        // Linea inferior casi inutil
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainContent.addView(new LinearLayout(this));
        mainContent.addView(linearLayout);

        scrollView.addView(mainContent);

        return scrollView;
    }

    private ScrollView inflateMesasEnSalon2(Salon s) {

        int altoScroll, anchoScroll;
        int salir = 500;
        slidingDrawer.setVisibility(View.GONE);

        if (tienePantallaGrande()) {
            // Scroll size grows with table count. On a large screen, 12 tables give 12/5=2, so
            // 2*220+220 = 660 high and 660+2*100+500 = 1360 wide. On a small screen, 12/2=6 gives
            // 2580 and 2580+600+500 = 3680. A small screen with fewer than 2 tables gets height 0.
            altoScroll = (s.getMesasEnSalon().size() / 5) * 220 + 220;
            anchoScroll = altoScroll + (s.getMesasEnSalon().size() / 5) * 100 + salir;
        } else {
            altoScroll = (s.getMesasEnSalon().size() / 2) * 430;
            anchoScroll = altoScroll + (s.getMesasEnSalon().size() / 2) * 100 + salir;
        }
        String descr = s.getDescripcion();
        LinearLayout mainContent = new LinearLayout(this);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout tableLayout = new RelativeLayout(this);
        Salon b;

        // Salon id 0 is shown as the comercios screen with search and sale buttons instead of
        // tables.
        if (s.getIdSalon() != 0) {

            // The table area is square, taking anchoScroll for both sides.
            tableLayout.setLayoutParams(new TableRow.LayoutParams(anchoScroll, anchoScroll));

            ArrayList<Mesa> mesas = XMLmesas.getMesasEnSalon(getMesasOcupadas(), s.getIdSalon(), "T");
            ArrayList<Salon> salonesDisenyo = XMLsalones.readSalonesDisenyoXML();

            // This salon lays out its own table list rather than the tables read for the salon.
            if (s.getDescripcion().equalsIgnoreCase("notas aparcadas"))
                mesas = s.getMesasEnSalon();

            b = s;

            for (int i = 0; i < salonesDisenyo.size(); i++) {
                if (salonesDisenyo.get(i).getIdSalon() == b.getIdSalon()) {
                    b = salonesDisenyo.get(i);
                    // Keeps the incoming description on the design copy so the "notas aparcadas"
                    // checks below still match.
                    b.setDescripcion(descr);
                }
            }

            if (mesas.size() < b.getMesasEnSalon().size()) {
                for (int j = 0; j < b.getMesasEnSalon().size(); j++) {
                    boolean existe = false;

                    for (int i = 0; i < mesas.size(); i++) {
                        if (mesas.get(i).getNumeroMesa() == ((Mesa) b.getMesasEnSalon().get(j)).getNumeroMesa())
                            existe = true;
                    }

                    if (!existe) {
                        b.getMesasEnSalon().remove(b.getMesasEnSalon().get(j));
                        j--;
                    }
                }
            }

            // The pruned list is only updated in memory; unlike inflateMesasEnSalon, nothing is
            // written back here.
            for (int i = 0; i < salonesDisenyo.size(); i++) {
                if (salonesDisenyo.get(i).getIdSalon() == b.getIdSalon()) {
                    salonesDisenyo.set(i, b);
                    break;
                }
            }

            Log.d("HOME_ACTIVITY", "inflateMesasEnSalon(): mesas ocupadas:" + mesasOcupadas);

            TableRow.LayoutParams rl = new TableRow.LayoutParams(0);

            // For "notas aparcadas", tiles are 220 on large screens and 430 on small ones,
            // matching the per-row steps used for altoScroll. 07 is an octal literal equal to 7.
            if (b.getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                b.setIdMesa(07);
                b.setIdFondo(0);
                if (tienePantallaGrande()) {
                    b.setMesaAncho(220);
                    b.setMesaAlto(220);
                } else {
                    b.setMesaAncho(430);
                    b.setMesaAlto(430);
                }
            }

            rl.height = b.getMesaAlto();
            rl.width = b.getMesaAncho();

            chooseTableImage(b);

            int aux3 = 35;
            int aux4 = 35;
            int aux5 = 25;
            int fila = 1;
            int aux7 = 25;
            for (int i = 0; i < mesas.size(); i++) {
                Mesa m = mesas.get(i);

                Button bn = new Button(this);

                if (m.getMesaEstado().getEstado().equals("L"))
                    bn.setBackgroundResource(idTableImageV);
                else if (m.getMesaEstado().getEstado().equals("O"))
                    bn.setBackgroundResource(idTableImageR);
                else if (m.getMesaEstado().getEstado().equals("X"))
                    bn.setBackgroundResource(idTableImageN);
                else
                    bn.setBackgroundResource(idTableImageA);

                bn.setLayoutParams(new ViewGroup.LayoutParams(100, 100));

                bn.setText(String.format(Locale.getDefault(), "%d", m.getNumeroMesa()));

                // Declared inside the loop, so the += 30 below never accumulates across rows.
                int columna = 130;
                if (b.getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                    bn.setText(m.getNumMesaDescr());
                    bn.setGravity(Gravity.LEFT);
                    if (!tienePantallaGrande()) {
                        bn.setPadding(50, 60, 60, 0);
                        b.setMesasPorFila(2);
                        columna = 500;
                    } else {
                        bn.setPadding(20, 30, 30, 0);
                        b.setMesasPorFila(5);
                        columna = 200;
                    }
                }
                bn.setTextSize(20);
                bn.setShadowLayer(2, 3, 3, Color.parseColor("#C6CCBA"));

                bn.setOnClickListener(this.new MyButtonListener());
                bn.setOnLongClickListener(this.new MyButtonListener());

                tableLayout.addView(bn, rl);

                // Grid placement: x advances by columna, and at row end y advances by columna +
                // 30. For notes on a large screen (columna 200, 5 per row): x = 25, 225, 425, 625,
                // 825, then the next row starts at y = 255. Regular tables step 130 across and 160
                // down. Notes always use the grid and ignore saved positions.
                if (b.getMesasEnSalon().isEmpty() || b.getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                    if (b.getMesasPorFila() == fila) {
                        bn.setX(aux5);
                        bn.setY(aux7);
                        mesas.get(i).setX(aux5);
                        mesas.get(i).setY(aux7);
                        columna += 30;
                        aux7 += columna;
                        fila = 1;
                        aux5 = 25;
                    } else {
                        bn.setX(aux5);
                        bn.setY(aux7);
                        mesas.get(i).setX(aux5);
                        mesas.get(i).setY(aux7);

                        aux5 += columna;
                        fila++;
                    }
                } else {
                    boolean coincide = false;

                    for (int j = 0; j < b.getMesasEnSalon().size(); j++) {
                        if (!b.getDescripcion().equalsIgnoreCase("notas aparcadas"))
                            if (((Mesa) b.getMesasEnSalon().get(j)).getNumeroMesa() == mesas.get(i).getNumeroMesa()) {
                                bn.setX(((Mesa) b.getMesasEnSalon().get(j)).getX());
                                bn.setY(((Mesa) b.getMesasEnSalon().get(j)).getY());
                                coincide = true;
                            }
                    }

                    if (!coincide) {
                        bn.setX(aux3);
                        bn.setY(aux4);
                        aux3 += 35;
                        aux4 += 35;
                    }
                }
            }

            // Notes force fondo 0.
            tableLayout.setBackgroundResource(UtilsGlop.getBackground(b.getIdFondo()));
        } else {
            mainContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            salonComercios = true;

            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = factory.inflate(R.layout.activity_home_comercios, null);

            // The comercios layout is added at a fixed 2000x2000.
            ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(2000, 2000);

            LinearLayout buscar = v.findViewById(R.id.btnBuscar);

            changePage = v.findViewById(R.id.btnVenta);

            // The sale button shows only when "mostrar_notas" is true; it defaults to hidden.
            if (!prefs.getBoolean("mostrar_notas", false))
                changePage.setVisibility(View.GONE);

            changePage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(getItem(1), true);
                }
            });

            buscar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buscar();
                }
            });

            ((ImageView) v.findViewById(R.id.imageBuscar)).setImageDrawable(getDrawable(R.drawable.producto_qr));
            ((ImageView) v.findViewById(R.id.imageVenta)).setImageDrawable(getDrawable(R.drawable.nueva_venta));

            tableLayout.addView(v, rl);
            b = s;
        }

        // In the comercios branch b is s, so the background comes from the salon passed in.
        scrollView.setBackgroundResource(UtilsGlop.getBackground(b.getIdFondo()));
        mainContent.addView(tableLayout);

        // Linea inferior casi inutil
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainContent.addView(new LinearLayout(this));
        mainContent.addView(linearLayout);

        scrollView.addView(mainContent);

        return scrollView;
    }
}

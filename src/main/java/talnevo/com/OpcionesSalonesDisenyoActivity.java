/*
 * Lets the user lay out the tables of one dining room. It draws each table as a draggable button,
 * resizes the tables, changes their image and the background, and sets how many tables go in each
 * row. onCreate reads the intent extras, merges the saved design positions into the current room
 * in readXML, binds views and listeners, and then inflateScrollView rebuilds the buttons. That
 * rebuild runs again after every change. The shared state is salon, which is one of the objects
 * inside the static salones list, the parallel lists mesasSalon and mesasBotones, the spacing
 * fields and two one-shot flags that force a grid layout. Ok, Cancel and Back reload data in the
 * background and reopen HomeActivity, while Send broadcasts the serialized room over UDP.
 */
package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import telnedex.gd2017.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OpcionesSalonesDisenyoActivity extends Activity {

    /**
     * Number of backgrounds that changeBackground cycles through (0 to 11); stepping past either
     * end wraps to the other.
     */
    public static final int N_FONDOS = 12;
    /**
     * Number of table image ids (0 to 6) cycled by changeTable; id 6 is also the value the notes
     * radio button forces.
     */
    public static final int N_MESAS = 7;

    /**
     * Grow buttons act only while the size is below this, so from 490 one step of 10 reaches 500
     * and further presses do nothing.
     */
    public static final int LIMITE = 500;
    /**
     * Pixel step for table size and for the matching grid spacing; shrink buttons act only while
     * the size is above 10, so from 20 the smallest reachable size is 10.
     */
    public static final int PASO = 10;

    private Button btnAltoMas, btnAltoMenos,
            btnAnchoMas, btnAnchoMenos,
            btnFondoAnt, btnFondoSig,
            btnMesaAnt, btnMesaSig,
            btnMesasMenos, btnMesasMas,
            btnOpcionesOk, btnOpcionesCancelar, btnEnviar;
    private TextView txtTituloGlop, txtNombreSalon;
    private RadioButton notas, mesas;
    private TableLayout tableLayout;
    private RelativeLayout relativeLayout1;
    private ViewGroup rootLayout;
    private HomeActivity hm;
    private Salon salon;
    /**
     * Records whether the chosen background counts as light; set in each case of changeBackground.
     */
    private boolean fondoClaro;
    /**
     * Room id taken from the intent; readXML uses it to pick salon from salones.
     */
    private int salonActual;
    private Empleado empleado;
    /**
     * mesasOcupadas holds every table with its state, from the intent or reloaded lazily;
     * mesasSalon holds only the tables of the current room with type "T".
     */
    private ArrayList<Mesa> mesasOcupadas, mesasSalon;
    /**
     * Rebuilt on every inflateScrollView, in the same order as mesasSalon, so an index in one list
     * refers to the same table in the other.
     */
    private ArrayList<Button> mesasBotones;
    /**
     * Drawable ids for the four table states, set by chooseTableImage from the room's image id;
     * mesaAnterior keeps the image id in use before notes mode (6) was chosen.
     */
    private int idTableImageR,
            idTableImageV,
            idTableImageA,
            idTableImageN,
            mesaAnterior;
    /**
     * Set only by returnToHomeActivity; the read task navigates away only when this is non-null.
     */
    private ProgressDialog progDialog_readMesasEstadoTask;
    /**
     * The two cambio flags make the next inflateScrollView ignore saved positions and lay tables
     * out in a grid; that method clears them at its end. wifiOK records the result of the last
     * WiFi check.
     */
    private boolean cambioMesasFila, cambioTamanyo, wifiOK = true, conexionOK;
    /**
     * Horizontal and vertical distance in pixels between neighbouring grid positions; 130 by
     * default, changed by the size buttons in steps of PASO.
     */
    public int distancia_inf, distancia_lat;
    private final Context ctx = this;

    /**
     * UDP port that EnviarDisenyo broadcasts to.
     */
    private int SERVERPORT = 1234;

    /**
     * Size of the receive buffer for the reply datagram.
     */
    private static final int MAX_UDP_DATAGRAM_LEN = 40000;

    /**
     * Static, so the list outlives this activity; readXML and ReadMesasEstadoTask replace it.
     */
    private static ArrayList<Salon> salones = new ArrayList<Salon>();

    private static final String TAG = "DiseñoSalones";
    View move;
    /**
     * Offset between the touch point and the dragged button's margins, recorded on ACTION_DOWN and
     * reused on every ACTION_MOVE.
     */
    private int xDelta;
    private int yDelta;

    /**
     * Reloads table states and rooms off the main thread, then hands them to HomeActivity and
     * closes this screen.
     */
    private class ReadMesasEstadoTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // The current list is passed in, and the returned list replaces the field.
            mesasOcupadas = XMLmesas.readMesas_OcupadasXML(mesasOcupadas);
            salones = XMLsalones.readSalonesXML();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog exists only when the task was started through returnToHomeActivity, so
            // this is the only case that navigates.
            if (progDialog_readMesasEstadoTask != null) {
                progDialog_readMesasEstadoTask.dismiss();
                Intent intent = new Intent(ctx, HomeActivity.class);
                intent.putExtra("empleado", empleado);
                intent.putExtra("mesasOcupadas", mesasOcupadas);
                intent.putExtra("salones", salones);
                startActivity(intent);
                overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
                // Finishing removes this screen from the back stack, so returning from
                // HomeActivity does not show a stale design.
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opciones_pantalla);

        rootLayout = (ViewGroup) findViewById(R.id.linearLayout);

        SharedPreferences sharedPreferences =
                getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        // Saved display mode: 0 locks portrait, any other value locks landscape.
        int selecModo = sharedPreferences.getInt("selecModo", 0);

        if (selecModo == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The order matters. getDatosIntent sets salonActual and mesasOcupadas, which readXML
        // needs to choose salon. initialize reads salon's tables, listeners needs the bound
        // buttons, and inflateScrollView needs all of these.
        getDatosIntent();
        readXML();
        initialize();
        listeners();
        inflateScrollView();

        UtilsGlop.showAlertDialog(ctx, ctx.getResources().getString(R.string.opciones_disenyo_salones), ctx.getResources().getString(R.string.disenyo_salones_informacion));

        // Image id 6 means notes mode, so the radio button is checked and the table image arrows
        // are disabled.
        if (salon.getIdMesa() == 6) {
            notas.setChecked(true);
            btnMesaAnt.setEnabled(false);
            btnMesaSig.setEnabled(false);
        }
    }

    /**
     * Any failure is only logged, which leaves empleado null, salonActual 0 and mesasOcupadas
     * null; getMesasOcupadas then reloads the table list from XML.
     */
    private void getDatosIntent() {
        try {
            empleado = (Empleado) getIntent().getExtras().getSerializable("empleado");
            salonActual = getIntent().getExtras().getInt("salonActual");
            mesasOcupadas = (ArrayList<Mesa>) getIntent().getExtras().getSerializable("mesasOcupadas");
        } catch (Exception e) {
            Log.e(TAG, "OpcionesPantallaActivity. Exception: " + e);
            e.printStackTrace();
        }
    }

    private void initialize() {

        btnAltoMenos = (Button) findViewById(R.id.btnAltoMenos);
        btnAltoMas = (Button) findViewById(R.id.btnAltoMas);

        btnAnchoMenos = (Button) findViewById(R.id.btnAnchoMenos);
        btnAnchoMas = (Button) findViewById(R.id.btnAnchoMas);

        btnFondoAnt = (Button) findViewById(R.id.btnFondoAnt);
        btnFondoSig = (Button) findViewById(R.id.btnFondoSig);

        btnMesaAnt = (Button) findViewById(R.id.btnMesaAnt);
        btnMesaSig = (Button) findViewById(R.id.btnMesaSig);

        btnMesasMenos = (Button) findViewById(R.id.btnMesasMenos);
        btnMesasMas = (Button) findViewById(R.id.btnMesasMas);

        btnOpcionesOk = (Button) findViewById(R.id.btnOpcionesOk);
        btnOpcionesCancelar = (Button) findViewById(R.id.btnOpcionesCancelar);
        btnEnviar = (Button) findViewById(R.id.btnEnviar);

        txtTituloGlop = (TextView) findViewById(R.id.txtTituloGlop);
        txtNombreSalon = (TextView) findViewById(R.id.txtNombreSalon);

        notas = (RadioButton) findViewById(R.id.radio1);
        mesas = (RadioButton) findViewById(R.id.radio0);

        cambioMesasFila = false;

        relativeLayout1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);

        distancia_inf = 130;
        distancia_lat = 130;
        // When the room has two or more tables, both spacings are taken from the X gap between the
        // first two; for example, tables at x 25 and x 155 give 130.
        mesasSalon = XMLmesas.getMesasEnSalon(getMesasOcupadas(), salon.getIdSalon(), "T");
        if (mesasSalon.size() > 1) {
            System.out.println(mesasSalon.get(1).getY());
            distancia_lat = mesasSalon.get(1).getX() - mesasSalon.get(0).getX();
            distancia_inf = mesasSalon.get(1).getX() - mesasSalon.get(0).getX();
        }

    }

    private void listeners() {
        mesas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the image saved when notes mode was chosen; mesaAnterior is 0 if notes
                // was never selected.
                salon.setIdMesa(mesaAnterior);
                changeTable();
                btnMesaAnt.setEnabled(true);
                btnMesaSig.setEnabled(true);
            }
        });

        notas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving only when not already 6 keeps a repeated notes click from overwriting the
                // remembered image with 6.
                if (salon.getIdMesa() != 6) mesaAnterior = salon.getIdMesa();
                salon.setIdMesa(6);
                inflateScrollView();
                btnMesaAnt.setEnabled(false);
                btnMesaSig.setEnabled(false);
            }
        });

        btnAltoMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, alto 130 becomes 120 and distancia_inf drops from 130 to 120, so
                // rows close up by the same step. cambioTamanyo makes the redraw use the grid
                // instead of the dragged positions.
                if (salon.getMesaAlto() > PASO) {
                    salon.setMesaAlto(salon.getMesaAlto() - PASO);
                    distancia_inf = distancia_inf - PASO;
                    cambioTamanyo = true;
                    inflateScrollView();
                }
            }
        });
        btnAltoMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (salon.getMesaAlto() < LIMITE) {
                    salon.setMesaAlto(salon.getMesaAlto() + PASO);
                    distancia_inf = distancia_inf + PASO;
                    cambioTamanyo = true;
                    inflateScrollView();
                }
            }
        });

        btnAnchoMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (salon.getMesaAncho() > PASO) {
                    salon.setMesaAncho(salon.getMesaAncho() - PASO);
                    distancia_lat = distancia_lat - PASO;
                    cambioTamanyo = true;
                    inflateScrollView();
                }
            }
        });
        btnAnchoMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Width works like height but changes the column spacing distancia_lat.
                if (salon.getMesaAncho() < LIMITE) {
                    salon.setMesaAncho(salon.getMesaAncho() + PASO);
                    distancia_lat = distancia_lat + PASO;
                    cambioTamanyo = true;
                    inflateScrollView();
                }
            }
        });

        btnFondoAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DiseñoSalones", "onClick: Salón actual: " + salon.getIdFondo());
                // This can reach -1; changeBackground wraps it to 11.
                salon.setIdFondo(salon.getIdFondo() - 1);
                Log.d("DiseñoSalones", "onClick: Salón actual después de pulsar en anterior: " + salon.getIdFondo());
                changeBackground();
            }
        });

        btnFondoSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DiseñoSalones", "onClick: Salón actual: " + salon.getIdFondo());
                salon.setIdFondo(salon.getIdFondo() + 1);
                Log.d("DiseñoSalones", "onClick: Salón actual después de pulsar en siguiente: " + salon.getIdFondo());
                changeBackground();
            }
        });

        btnMesaAnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id can reach -1 or 7 here; changeTable wraps these to 6 and 0.
                salon.setIdMesa(salon.getIdMesa() - 1);
                changeTable();
            }
        });

        btnMesaSig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salon.setIdMesa(salon.getIdMesa() + 1);
                changeTable();
            }
        });

        btnMesasMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one table per row is kept. Spacing is reset to 130, which matches the
                // 130-pixel height that inflateScrollView forces when cambioMesasFila is set.
                if (salon.getMesasPorFila() > 1) {
                    salon.setMesasPorFila(salon.getMesasPorFila() - 1);
                    cambioMesasFila = true;
                    distancia_inf = 130;
                    distancia_lat = 130;

                    inflateScrollView();
                }
            }
        });

        btnMesasMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper bound, so with more per row than tables every table ends up in the
                // first row.
                salon.setMesasPorFila(salon.getMesasPorFila() + 1);
                cambioMesasFila = true;
                distancia_inf = 130;
                distancia_lat = 130;

                inflateScrollView();
            }
        });

        btnOpcionesOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving requires WiFi unless this is a demo build; otherwise a toast is shown and
                // the screen stays open.
                if (!UtilsNetwork.isDeviceWifi(ctx) && !UtilsApp.isVersionDemo()) {
                    Log.e("DiseñoSalones", "OpcionesSalonDisenyoActivity.setOnLongClickListener: NOOO TIENE WIFI");
                    Toast toast = Toast.makeText(ctx, R.string.error_WIFI_modificar_mesa, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.show();
                    wifiOK = false;
                } else {
                    // Writes the whole salones list, whose entry for this room is the same object
                    // as salon, so drags and size changes are included.
                    XMLsalones.writeSalonesDisenyoXML(salones,false);
                    returnToHomeActivity();
                    wifiOK = true;
                }
            }
        });

        btnOpcionesCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UtilsNetwork.isDeviceWifi(ctx) && !UtilsApp.isVersionDemo()) {
                    Log.e("DiseñoSalones", "OpcionesSalonDisenyoActivity.setOnLongClickListener: NOOO TIENE WIFI");
                    Toast toast = Toast.makeText(ctx, R.string.error_WIFI_cancelar_modificar_mesa, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.show();
                    wifiOK = false;
                } else {
                    Log.e("DiseñoSalones", "OpcionesSalonDisenyoActivity.setOnLongClickListener: TIENE WIFI");
                    returnToHomeActivity();
                    wifiOK = true;
                }
            }
        });



        // Sends the room that is on screen now; nuevo is the same object as salon, so the task
        // serializes whatever state salon has when it runs.
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject array = new JSONObject();
                Salon nuevo = salon;
                try {
                    array.put("salonDisenyo",salon);

                    new EnviarDisenyo(nuevo).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Drags a table button. ACTION_DOWN stores the offset from its margins; ACTION_MOVE sets the
     * margins so the offset is kept. For example, a touch at rawX 300 on a button with leftMargin
     * 100 gives xDelta 200, and moving to 350 sets leftMargin 150.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            final int X = (int) motionEvent.getRawX();
            final int Y = (int) motionEvent.getRawY();
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    xDelta = X - lParams.leftMargin;
                    yDelta = Y - lParams.topMargin;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = X - xDelta;
                    layoutParams.topMargin = Y - yDelta;
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;

                    view.setLayoutParams(layoutParams);
            }
            // The position is copied back after every touch event, not only on ACTION_UP, so salon
            // holds the latest spot even if the gesture is interrupted.
            rootLayout.invalidate();
            // View.getX includes both the margin-based left edge and the translation set by setX.
            // The position goes into the entry at the same index in salon's table list, which
            // relies on that list running parallel to mesasBotones.
            for (int m = 0; m < mesasBotones.size(); m++) {
                if (view.getId() == mesasBotones.get(m).getId()) {

                    salon.getMesasEnSalon().get(m).setX((int) mesasBotones.get(m).getX());
                    salon.getMesasEnSalon().get(m).setY((int) mesasBotones.get(m).getY());

                }
            }
            return true;
        }
    };

    /**
     * Loads all rooms and the saved design rooms, then copies each design room's tables into the
     * room at the same index, so rooms are paired by position and the design list must be at least
     * as long. It then picks salon by id and gives it the current tables of type "T" with their
     * saved X/Y.
     */
    private void readXML() {
        salones = XMLsalones.readSalonesXML();
        ArrayList<Salon> salonesDisenyo = XMLsalones.readSalonesDisenyoXML();
        ArrayList<Mesa> mesasEnSalonAux = XMLmesas.getMesasEnSalon(getMesasOcupadas(), salonActual, "T");


        Salon sDisenyo = new Salon();
        for (int i = 0; i < salones.size(); i++) {
            salones.get(i).setMesasEnSalon(salonesDisenyo.get(i).getMesasEnSalon());
        }

        // salonActual must match a room id; when several match, the last one wins.
        for (Salon s : salones) {
            if (salonActual == s.getIdSalon()) {
                salon = s;
            }
        }
        salon.setMesasEnSalon(mesasEnSalonAux);

        // When no design room matches, sDisenyo stays the new empty Salon created above.
        for (int i = 0; i < salonesDisenyo.size(); i++) {
            if (salonesDisenyo.get(i).getIdSalon() == salon.getIdSalon()) {
                sDisenyo = salonesDisenyo.get(i);
            }
        }

        ArrayList<Mesa> mesasDisenyo = sDisenyo.getMesasEnSalon();

        // Tables are matched by number. For example, table 5 saved at (200, 340) in the design
        // gets those coordinates.
        for (int m = 0; m < mesasEnSalonAux.size(); m++) {
            for (int d = 0; d < mesasDisenyo.size(); d++) {
                if (mesasEnSalonAux.get(m).getNumeroMesa() == (mesasDisenyo.get(d).getNumeroMesa())) {
                    mesasEnSalonAux.get(m).setX(mesasDisenyo.get(d).getX());
                    mesasEnSalonAux.get(m).setY(mesasDisenyo.get(d).getY());
                }
            }
        }
    }

    /**
     * Reloads lazily when the list is null or empty, so a failed intent read still gives a usable
     * list.
     */
    public ArrayList<Mesa> getMesasOcupadas() {
        if ((mesasOcupadas == null) || (mesasOcupadas.size() == 0)) {
            mesasOcupadas = XMLmesas.readMesas_OcupadasXML(XMLmesas.readMesasXML());
        }
        return mesasOcupadas;
    }

    /**
     * Removes every table button and builds them again from mesasSalon, placing each one at its
     * saved position or on a grid.
     */
    private void inflateScrollView() {
        mesasBotones = new ArrayList<Button>();
        txtNombreSalon.setText(salon.getIdSalon() + ": " + salon.getDescripcion());

        RelativeLayout relativo = (RelativeLayout) findViewById(R.id.linearLayout);
        relativo.removeAllViews();
        mesasSalon = XMLmesas.getMesasEnSalon(getMesasOcupadas(), salon.getIdSalon(), "T");

        int alto, ancho;

        // After a change in tables per row the size is reset, so the width becomes 120 and the
        // height 130.
        if (!cambioMesasFila) {
            alto = salon.getMesaAlto();
            ancho = salon.getMesaAncho();
        } else {

            alto = 130;
            salon.setMesaAncho(alto - 10);
            salon.setMesaAlto(salon.getMesaAncho() + 10);
            ancho = salon.getMesaAncho();
        }

        chooseTableImage(salon);

        // x/y cascade tables with no saved position diagonally from (35, 35) in steps of 35. X/Y
        // are the grid origin at (25, 25), and f is the 1-based slot within the current row.
        int x = 35, y = 35, X, Y, f = 1;
        X = 25;
        Y = 25;

        Button btnMesa;
        Mesa mesaActual;
        RelativeLayout.LayoutParams params;
        for (int m = 0; m < mesasSalon.size(); m++) {
            mesaActual = mesasSalon.get(m);
            btnMesa = new Button(this);

            params = new RelativeLayout.LayoutParams(ancho, alto);
            btnMesa.setLayoutParams(params);
            btnMesa.setText(mesaActual.getNumeroMesa() + "");
            btnMesa.setTextSize(20);
            btnMesa.setShadowLayer(2, 3, 3, Color.parseColor("#C6CCBA"));

            btnMesa.setOnTouchListener(touchListener);

            // The state letter chooses the image: "L" uses V, "O" uses R, "X" uses N and any other
            // value uses A.
            if (mesaActual.getMesaEstado().getEstado().equals("L")) {
                btnMesa.setBackgroundResource(idTableImageV);
            } else if (mesaActual.getMesaEstado().getEstado().equals("O")) {
                btnMesa.setBackgroundResource(idTableImageR);
            } else if (mesaActual.getMesaEstado().getEstado().equals("X")) {
                btnMesa.setBackgroundResource(idTableImageN);
            } else {
                btnMesa.setBackgroundResource(idTableImageA);
            }

            mesasBotones.add(btnMesa);
            relativo.addView(btnMesa);


            // Saved positions are used only when the room has saved tables and no size or per-row
            // change is pending; otherwise the table goes on the grid.
            if ((salon.getMesasEnSalon().isEmpty() == false) && (cambioMesasFila == false) && (cambioTamanyo == false)) {
                boolean igual = false;
                for (int i = 0; i < salon.getMesasEnSalon().size(); i++) {
                    if (salon.getMesasEnSalon().get(i).getNumeroMesa() == mesasSalon.get(m).getNumeroMesa()) {
                        btnMesa.setX(salon.getMesasEnSalon().get(i).getX());
                        btnMesa.setY(salon.getMesasEnSalon().get(i).getY());
                        igual = true;
                    }
                }
                if (igual == false) {
                    btnMesa.setX(x);
                    btnMesa.setY(y);
                    x += 35;
                    y += 35;
                }
            } else {
                // With 3 per row and a spacing of 130, the tables go to (25,25), (155,25) and
                // (285,25). The third fills the row, so Y becomes 155, X resets to 25 and f to 1,
                // and the fourth goes to (25,155).
                if (salon.getMesasPorFila() == f) {
                    btnMesa.setX(X);
                    btnMesa.setY(Y);

                    mesasSalon.get(m).setX(X);
                    mesasSalon.get(m).setY(Y);

                    Y = Y + distancia_inf;
                    f = 1;
                    X = 25;
                } else {
                    btnMesa.setX(X);
                    btnMesa.setY(Y);

                    mesasSalon.get(m).setX(X);
                    mesasSalon.get(m).setY(Y);

                    X = X + distancia_lat;
                    f = f + 1;
                }

                // salon is one of the objects in salones, so this also makes mesasSalon salon's
                // table list, the list that the touch listener updates by index.
                for (int i = 0; i < salones.size(); i++) {
                    if (salon.getIdSalon() == salones.get(i).getIdSalon()) {
                        salones.get(i).setMesasEnSalon(mesasSalon);
                    }
                }
            }
        }

        // The table buttons sit inside relativeLayout1, so that layout becomes the whole content
        // view.
        setContentView(relativeLayout1);
        changeBackground();

        // The flags are cleared so the next redraw keeps the dragged positions again.
        cambioMesasFila = false;
        cambioTamanyo = false;
    }

    /**
     * The four drawable ids depend only on the room's image id, and inflateScrollView reads them
     * for each table state.
     */
    private void chooseTableImage(Salon salon) {
        idTableImageR = UtilsGlop.getTableImageBackgroundR(salon.getIdMesa());
        idTableImageV = UtilsGlop.getTableImageBackgroundV(salon.getIdMesa());
        idTableImageA = UtilsGlop.getTableImageBackgroundA(salon.getIdMesa());
        idTableImageN = UtilsGlop.getTableImageBackgroundN(salon.getIdMesa());
    }

    private void changeTable() {
        // Wraps the image id: -1 becomes 6 and 7 becomes 0.
        if (salon.getIdMesa() == -1) salon.setIdMesa(N_MESAS - 1);
        if (salon.getIdMesa() == N_MESAS) salon.setIdMesa(0);

        inflateScrollView();
    }

    /**
     * Wraps the background id, -1 to 11 and 12 to 0, then applies the matching colour or drawable
     * and records whether it counts as light.
     */
    private void changeBackground() {
        relativeLayout1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);

        if (salon.getIdFondo() == -1) salon.setIdFondo(N_FONDOS - 1);
        if (salon.getIdFondo() == N_FONDOS) salon.setIdFondo(0);

        switch (salon.getIdFondo()) {
            case 0:
                relativeLayout1.setBackgroundResource(R.color.COLOR_NO_ENVIADO);
                fondoClaro = true;
                break;
            case 1:
                relativeLayout1.setBackgroundResource(R.drawable.fondo_claro);
                fondoClaro = true;
                break;
            case 2:
                relativeLayout1.setBackgroundResource(R.drawable.fondo_gris);
                fondoClaro = false;
                break;
            case 3:
                relativeLayout1.setBackgroundResource(R.drawable.fondo_hierba);
                fondoClaro = false;
                break;
            case 4:
                relativeLayout1.setBackgroundResource(R.drawable.fondo_marron);
                fondoClaro = true;
                break;
            case 5:
                relativeLayout1.setBackgroundResource(R.drawable.fondo_metal);
                fondoClaro = true;
                break;
            case 6:
                relativeLayout1.setBackgroundResource(R.drawable.fondo_salon);
                fondoClaro = false;
                break;
            case 7:
                relativeLayout1.setBackgroundResource(R.drawable.fondo_parquet);
                fondoClaro = true;
                break;
            case 8:
                relativeLayout1.setBackgroundResource(R.color.COLOR_POWDERBLUE);
                fondoClaro = true;
                break;
            case 9:
                relativeLayout1.setBackgroundResource(R.color.COLOR_LIGHTGRAY);
                fondoClaro = true;
                break;
            case 10:
                relativeLayout1.setBackgroundResource(R.color.COLOR_GAINSBORO_1);
                fondoClaro = true;
                break;
            case 11:
                relativeLayout1.setBackgroundResource(R.color.COLOR_NEGRO);
                fondoClaro = false;
                break;
            default:
                break;
        }

        setContentView(relativeLayout1);
    }

    /**
     * Shows the design help text in a dialog that has only an accept button, which dismisses it.
     */
    public void muestraAlertDialogInformacionDemo() {
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View vPicker = layoutInflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));

        AlertDialog.Builder pickerDialog = new AlertDialog.Builder(ctx);
        pickerDialog.setView(vPicker);
        final AlertDialog pickerDialogGo = pickerDialog.create();
        pickerDialogGo.show();

        final TextView lblPicker = (TextView) vPicker.findViewById(R.id.lblPicker);
        final EditText txtPicker = (EditText) vPicker.findViewById(R.id.txtPicker);
        Button btnPickerAceptar = (Button) vPicker.findViewById(R.id.btnPickerAceptar);
        Button btnPickerCancelar = (Button) vPicker.findViewById(R.id.btnPickerCancelar);

        lblPicker.setText(getResources().getString(R.string.disenyo_salones_informacion));
        txtPicker.setVisibility(View.GONE);
        lblPicker.setGravity(Gravity.LEFT);
        btnPickerCancelar.setVisibility(View.GONE);

        btnPickerAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pickerDialogGo.dismiss();
            }
        });
    }

    /**
     * Al pulsar el botón ATRÁS se vuelve a la HomeActivity si hay WiFi
     */
    @Override
    public void onBackPressed() {


        // Unlike Ok and Cancel, Back has no demo exemption, so it needs WiFi in every build.
        if (UtilsNetwork.isDeviceWifi(ctx)) {
            wifiOK = true;
            returnToHomeActivity();
        } else {
            Log.e("DiseñoSalones", "OpcionesSalon..setOnLongClickListener: NOOO TIENE WIFI");
            Toast toast = Toast.makeText(ctx, R.string.error_WIFI_cancelar_modificar_mesa, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, -100);
            toast.show();
            wifiOK = false;
        }

    }

    /**
     * Shows a progress dialog that is indeterminate and cannot be cancelled, then runs the reload
     * task on the thread pool. That task's onPostExecute dismisses the dialog and opens
     * HomeActivity.
     */
    public void returnToHomeActivity() {
        String dialog_actionReadingLabel =
                getResources().getString(R.string.progress_bar_actualizando_estado_mesas);
        String dialog_waitLabel =
                getResources().getString(R.string.progress_bar_espere);
        progDialog_readMesasEstadoTask = ProgressDialog.show(
                ctx, dialog_actionReadingLabel, dialog_waitLabel, true, false);
        ReadMesasEstadoTask executeReadMesasEstadoTask = new ReadMesasEstadoTask();
        executeReadMesasEstadoTask.executeOnExecutor(ReadMesasEstadoTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Serializes the room with Java serialization and broadcasts it to port 1234 on
     * 255.255.255.255. It then waits up to 5 seconds for a reply containing "recibido" and reports
     * the outcome on the main thread.
     */
    private class EnviarDisenyo extends AsyncTask<Object, Object, Object> {

        Salon senvio;

        public EnviarDisenyo(Salon nuevo) {
            senvio = nuevo;
        }

        /**
         * Written in doInBackground and read in onPostExecute, which the framework runs after it;
         * 0 means no confirmation came back.
         */
        int numConex = 0;

        @Override
        protected Object doInBackground(Object... params) {

            DatagramSocket datagramSocket = null;
            try {
                boolean conectado = false;
                datagramSocket = new DatagramSocket();
                // Makes receive throw SocketTimeoutException after 5000 ms instead of blocking
                // forever.
                datagramSocket.setSoTimeout(5000);


                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(6400);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                // The room and everything it references must be serializable; otherwise an
                // IOException is thrown and caught below, and numConex stays 0.
                objectOutputStream.writeObject(senvio);
                byte[] sendData = byteArrayOutputStream.toByteArray();
                DatagramPacket sendPacket = new DatagramPacket(
                        sendData, sendData.length, InetAddress.getByName("255.255.255.255"), SERVERPORT);
                // Se envía hasta que algún equipo conteste "recibido"
                while (!conectado) {
                    // The first reply containing "recibido" counts one confirmation and ends the
                    // loop. The loop also ends when no reply arrives within the 5000 ms
                    // timeout, which is caught below, or when a reply lacks that word, so numConex
                    // ends at 1 or 0.
                    datagramSocket.send(sendPacket);
                    byte[] data = new byte[MAX_UDP_DATAGRAM_LEN];
                    DatagramPacket packetRec = new DatagramPacket(data, MAX_UDP_DATAGRAM_LEN);
                    datagramSocket.receive(packetRec);
                    // The whole 40000-byte buffer is decoded, including unused trailing bytes, but
                    // the contains check still finds the word wherever it appears.
                    String stringRec = new String(packetRec.getData());

                    if (stringRec.contains("recibido")) {
                        numConex++;
                        conectado = true;
                    } else {
                        break;
                    }
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            } finally {
                // The socket is closed on every path, including timeouts.
                if (datagramSocket != null)
                    datagramSocket.close();
                System.out.println("CLIENT FINISHED");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // With no confirmation an error dialog is shown; otherwise a short toast confirms that
            // the room was sent.
            if (numConex == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(getString(R.string.nadie_espera));
                builder.setTitle("Error");
                builder.setPositiveButton("Aceptar", null);
                builder.show();
            } else {
                Toast.makeText(OpcionesSalonesDisenyoActivity.this, R.string.salon_enviado, Toast.LENGTH_SHORT).show();
            }
        }
    }

}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import com.example.usuario.pruebanaranjito3.ControladorNaranjito;
import com.example.usuario.pruebanaranjito3.Licencia;
import com.example.usuario.pruebanaranjito3.TicketNaranjito;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLlicencia;
import talnevo.com.android_xml.XMLnaranjito;
import talnevo.com.android_xml.XMLnotas;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.MesaEstado;
import talnevo.com.clases_simples.Salon;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import telnedex.gd2017.R;

/**
 * Actividad principal de la aplicación.
 */
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {

    //progress dialogs
    private ProgressDialog progDialog_PedirMesaTask;
    private ProgressDialog progDialog_OpcionesMesaTask;
    private ProgressDialog progDialog_refreshScreenTask;

    //pestañas
    public static Empleado empleado;
    private Salon salon;
    /**
     * Cache filled on the first call to getSalones and reused afterwards.
     */
    private ArrayList<Salon> salones;

    private Mesa mesa;
    private Mesa m;

    private ZXingScannerView escaner;
    boolean dismiss;
    private SlidingDrawer slidingDrawer;
    private SharedPreferences prefs;
    /**
     * Besides real salon ids, -1 means the first salon and -2 the last one, as resolved in
     * getTablaHashIdSalones.
     */
    int idSalonActual;
    String respuesta;
    /**
     * This activity is the context for every inflater and dialog built here.
     */
    private final Context ctx = HomeActivity.this;
    int posicionSalonActual;


    /**
     * Construye la lista de salones. En modo comercio se usa un único salón 'Principal'; en otro caso
     * se usan los salones leídos del xml con las mesas de su diseño.
     * Si está activado, se añade a la lista el salón de Notas aparcadas.
     *
     * @return la lista de salones con sus mesas.
     */
    public ArrayList<Salon> getSalones() {
        ArrayList<Salon> lista_salones = new ArrayList<>();

        // 'Principal' uses id 0 and the notes salon uses id 1. getTablaHashIdSalones and the
        // cleanup of cached salones rely on id 1 marking the notes salon.
        if (prefs.getInt("modo_comercio", 0) == 1) {
            Salon salon = new Salon();
            salon.setDescripcion("Principal");
            salon.setIdSalon(0);
            lista_salones.add(salon);
        }
        // salones is read from xml only on the first call and cached after that. The notes salon
        // is rebuilt from XMLnotas on every call, so parked notes stay current.
        if (salones == null) {
            salones = XMLsalones.readSalonesXML();
            ArrayList<Salon> salones_disenyo = XMLsalones.readSalonesDisenyoXML();
            int m_comercio = prefs.getInt("modo_comercio", 0);
            if (m_comercio == 1) {
                boolean mostrarNotas = prefs.getBoolean("mostrar_notas", false);
                if (mostrarNotas) {
                    Salon salon = new Salon();
                    salon.setDescripcion("Notas aparcadas");
                    salon.setIdSalon(1);
                    ArrayList<TB_Ticket> tbtickets2 = XMLnotas.readNotas();
                    ArrayList<TB_Ticket> tbtickets3 = new ArrayList<>();
                    boolean zonas_notas = prefs.getBoolean("zonas_notas", true);
                    // zonas_notas defaults to true. When it is false, only notes charged by the
                    // current empleado are kept, so the static empleado must be set before this
                    // runs.
                    if (!zonas_notas) {
                        //si la variable zonas notas está a false es porque está bloqueado, no se puede acceder a otras zonas
                        for (int i = 0; i < tbtickets2.size(); i++) {
                            if (empleado.getIdEmpleado() == tbtickets2.get(i).getIdCamareroCobro()) {
                                tbtickets3.add(tbtickets2.get(i));
                            }
                        }
                        tbtickets2.clear();
                        tbtickets2.addAll(tbtickets3);
                    }
                    ArrayList<Mesa> listamesas = new ArrayList<>();
                    for (int j = 0; j < tbtickets2.size(); j++) {
                        Mesa m = new Mesa();
                        m.setIdMesa(tbtickets2.get(j).getIdTicket() + "");
                        String cadena = tbtickets2.get(j).getIdTicket() + "";
                        // Takes the last two characters of the ticket id as text, so id 20345
                        // shows "45" under the alias. The id must have at least two digits, or
                        // charAt throws.
                        String letras = cadena.charAt(cadena.length() - 2) + "" + cadena.charAt(cadena.length() - 1);
                        m.setNumMesaDescr(tbtickets2.get(j).getAlias() + " \n" + letras);
                        m.setMesaEstado(new MesaEstado(tbtickets2.get(j).getIdTicket() + ""));
                        listamesas.add(m);
                    }
                    salon.setMesasEnSalon(listamesas);

                    lista_salones.add(salon);
                }
            } else {
                for (int i = 0; i < salones.size(); i++) {
                    // Design salons are matched by position, so both xml files must list the
                    // salons in the same order, and the design file needs at least as many
                    // entries.
                    salones.get(i).setMesasEnSalon(salones_disenyo.get(i).getMesasEnSalon());
                    lista_salones.add(salones.get(i));
                }
                boolean mostrarNotas = prefs.getBoolean("mostrar_notas", false);
                if (mostrarNotas) {
                    Salon salon = new Salon();
                    salon.setDescripcion("Notas aparcadas");
                    salon.setIdSalon(1);
                    ArrayList<TB_Ticket> tbtickets2 = XMLnotas.readNotas();
                    ArrayList<TB_Ticket> tbtickets3 = new ArrayList<>();
                    boolean zonas_notas = prefs.getBoolean("zonas_notas", true);
                    // Same per-empleado filter as in the modo comercio branch.
                    if (!zonas_notas) {
                        //si la variable zonas notas está a false es porque está bloqueado, no se puede acceder a otras zonas
                        for (int i = 0; i < tbtickets2.size(); i++) {
                            if (empleado.getIdEmpleado() == tbtickets2.get(i).getIdCamareroCobro()) {
                                tbtickets3.add(tbtickets2.get(i));
                            }
                        }
                        tbtickets2.clear();
                        tbtickets2.addAll(tbtickets3);
                    }
                    ArrayList<Mesa> listamesas = new ArrayList<>();
                    for (int j = 0; j < tbtickets2.size(); j++) {
                        Mesa m = new Mesa();
                        m.setIdMesa(tbtickets2.get(j).getIdTicket() + "");
                        m.setMesaEstado(new MesaEstado(tbtickets2.get(j).getIdTicket() + ""));
                        String cadena = tbtickets2.get(j).getIdTicket() + "";
                        // Same two-character suffix rule as above: the ticket id needs at least
                        // two digits.
                        String letras = cadena.charAt(cadena.length() - 2) + "" + cadena.charAt(cadena.length() - 1);
                        m.setNumMesaDescr(tbtickets2.get(j).getAlias() + " \n" + letras);
                        listamesas.add(m);
                    }
                    salon.setMesasEnSalon(listamesas);

                    lista_salones.add(salon);
                }
            }
            // From here on the cached list also holds 'Principal' and the notes salon, which is
            // why later calls strip a trailing id 1 entry.
            salones = lista_salones;
        } else {
            // In modo comercio with a cached list, only 'Principal' and the notes salon are
            // returned. The cached salones are not added again.
            if (prefs.getInt("modo_comercio", 0) == 1) {
                boolean mostrarNotas = prefs.getBoolean("mostrar_notas", false);
                if (mostrarNotas) {
                    Salon salon = new Salon();
                    salon.setDescripcion("Notas aparcadas");
                    salon.setIdSalon(1);
                    ArrayList<TB_Ticket> tbtickets2 = XMLnotas.readNotas();
                    ArrayList<TB_Ticket> tbtickets3 = new ArrayList<>();
                    boolean zonas_notas = prefs.getBoolean("zonas_notas", true);
                    if (!zonas_notas) {
                        //si la variable zonas notas está a false es porque está bloqueado, no se puede acceder a otras zonas
                        for (int i = 0; i < tbtickets2.size(); i++) {
                            if (empleado.getIdEmpleado() == tbtickets2.get(i).getIdCamareroCobro()) {
                                tbtickets3.add(tbtickets2.get(i));
                            }
                        }
                        tbtickets2.clear();
                        tbtickets2.addAll(tbtickets3);
                    }
                    ArrayList<Mesa> listamesas = new ArrayList<>();
                    for (int j = 0; j < tbtickets2.size(); j++) {
                        Mesa m = new Mesa();
                        m.setIdMesa(tbtickets2.get(j).getIdTicket() + "");
                        m.setMesaEstado(new MesaEstado(tbtickets2.get(j).getIdTicket() + ""));
                        String cadena = tbtickets2.get(j).getIdTicket() + "";
                        String letras = cadena.charAt(cadena.length() - 2) + "" + cadena.charAt(cadena.length() - 1);
                        m.setNumMesaDescr(tbtickets2.get(j).getAlias() + " \n" + letras);
                        listamesas.add(m);
                    }
                    salon.setMesasEnSalon(listamesas);

                    lista_salones.add(salon);
                }
            } else {
                // On later calls the cached list still ends with the notes salon (id 1) from the
                // previous call. It is dropped here so the fresh one built below is not added
                // twice. A list holding a single salon is left as it is.
                if (salones.size() > 1 && salones.get(salones.size() - 1).getIdSalon() == 1) {
                    salones.remove(salones.size() - 1);
                }
                for (int i = 0; i < salones.size(); i++) {
                    lista_salones.add(salones.get(i));
                }
                boolean mostrarNotas = prefs.getBoolean("mostrar_notas", false);
                if (mostrarNotas) {
                    Salon salon = new Salon();
                    salon.setDescripcion("Notas aparcadas");
                    salon.setIdSalon(1);
                    ArrayList<TB_Ticket> tbtickets2 = XMLnotas.readNotas();
                    ArrayList<TB_Ticket> tbtickets3 = new ArrayList<>();
                    boolean zonas_notas = prefs.getBoolean("zonas_notas", true);
                    if (!zonas_notas) {
                        //si la variable zonas notas está a false es porque está bloqueado, no se puede acceder a otras zonas
                        for (int i = 0; i < tbtickets2.size(); i++) {
                            if (empleado.getIdEmpleado() == tbtickets2.get(i).getIdCamareroCobro()) {
                                tbtickets3.add(tbtickets2.get(i));
                            }
                        }
                        tbtickets2.clear();
                        tbtickets2.addAll(tbtickets3);
                    }
                    ArrayList<Mesa> listamesas = new ArrayList<>();
                    for (int j = 0; j < tbtickets2.size(); j++) {
                        Mesa m = new Mesa();
                        m.setIdMesa(tbtickets2.get(j).getIdTicket() + "");
                        m.setMesaEstado(new MesaEstado(tbtickets2.get(j).getIdTicket() + ""));
                        String cadena = tbtickets2.get(j).getIdTicket() + "";
                        String letras = cadena.charAt(cadena.length() - 2) + "" + cadena.charAt(cadena.length() - 1);
                        m.setNumMesaDescr(tbtickets2.get(j).getAlias() + " \n" + letras);
                        listamesas.add(m);
                    }
                    salon.setMesasEnSalon(listamesas);

                    lista_salones.add(salon);
                }
            }
        }
        return lista_salones;
    }


    /**
     * Recupera la dirección MAC de la interfaz wlan0 del dispositivo.
     *
     * @return MAC ADRESS del dispositivo, o cadena vacía si no se puede obtener.
     */
    public static String getMacAdress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the first interface named wlan0, in any case, is used. If none exists, the
                // loop ends and "" is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is masked to 0..255 and printed without zero padding, so 0x0A
                    // becomes "a", and a MAC reads like "a:1b:c:..." rather than "0a:1b:0c:...".
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }
                // Drops the trailing ':' left by the loop. An empty hardware address yields "".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
        return "";
    }


    /**
     * Returns the salon ids in display order, so entry i is the id at tab position i. As a side
     * effect it sets posicionSalonActual from idSalonActual.
     */
    public ArrayList<Integer> getTablaHashIdSalones() {
        ArrayList<Integer> tabla = new ArrayList<>();
        int index = 0;
        for (Salon s : getSalones()) {
            tabla.add(s.getIdSalon());
            // -1 selects the first salon and -2 the last. Any other value is matched against the
            // salon ids.
            if (idSalonActual == -1) {
                posicionSalonActual = 0;
            } else if (idSalonActual == -2) {
                // Calling getSalones() here rebuilds the list and re-reads the notes file on each
                // pass.
                posicionSalonActual = getSalones().size() - 1;
            } else if (s.getIdSalon() == idSalonActual) {
                // When the match is the notes salon, the loop stops and posicionSalonActual keeps
                // its previous value. Its id is already in tabla, and the notes salon is added
                // last, so no id is lost.
                if (s.getDescripcion().equalsIgnoreCase("Notas aparcadas")) {
                    break;
                }
                posicionSalonActual = index;

            }
            index++;
        }
        return tabla;
    }


    public void imprimirEnItos() {
        Licencia licencia = XMLlicencia.recogerLicencia(prefs);
        TicketNaranjito ticketNaranjito = new TicketNaranjito();
        anyadirCamposAlTicketDesdeTalneVo(ticketNaranjito);
    }


    public void imprimirEnNaranjito() {
        // Preferences are reloaded here so the naranjito_activo check sees the value currently
        // stored.
        prefs = getSharedPreferences(UtilsGlop.sharedPreferences,
                Context.MODE_PRIVATE);
        //primer if
        Log.d("NARANJITO", "Entro en el if. Naranjito activo");
        if (prefs.getBoolean("naranjito_activo", false)) {
            //se recoge la clase licencia  y el ticket naranjito antes de añadir los campos al ticket, que serán atributos del mismo y se usarán a la hora de imprimir
            Licencia licencia = XMLlicencia.recogerLicencia(prefs);
            // The ticket is parsed from respuesta, which must already hold the answer to print
            // when this is called.
            TicketNaranjito ticketNaranjito = XMLnaranjito.convertStringToTicket(respuesta);
            anyadirInfoTicketDesdeTalneVo(ticketNaranjito);
            ControladorNaranjito controladorNaranjito;
            // The document type comes from the current salon, so salon must be set before
            // printing.
            String documento = salon.getTipoDocumento();
            //condicional que compruebe que se haya cargado el ticket
            if (ticketNaranjito.getImporteTotal() != 0) {
                Log.d("NARANJITO", "ticket recibido");
            } else {
                Log.d("NARANJITO", "ticket no recibido");
            }
            controladorNaranjito = new ControladorNaranjito(ctx, documento);
            controladorNaranjito.iniciarNaranjito(licencia, ticketNaranjito);
        }

    }

    public String invierteString(String palabra) {
        Log.d("HOME_ACTIVITY", "invierteString: " + palabra);
        String nvpalabra = "";
        // Walks from the last character to the first, so "mesa" becomes "asem". palabra must not
        // be null.
        for (int i = palabra.length(); i > 0; i--) {
            nvpalabra = nvpalabra.concat(String.valueOf(palabra.charAt(i - 1)));
        }
        Log.d("HOME_ACTIVITY", "invierteString: resultado de " + palabra + "\n " + nvpalabra);
        return nvpalabra;
    }

    /**
     * Muestra un picker_generico con la versión y la información de la aplicación.
     */
    public void muestraAlertDialogInformacion() {
        View vista = null;

        /** PARÁMETROS PARA GESTIONAR MOSTRAR EL PICKER_GENERICO*/
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // modo_color defaults to true, which selects the light layout.
        if (prefs.getBoolean("modo_color", true)) {
            vista = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico));
        } else {
            vista = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(vista);

        /** CREACIÓN DEL PICKER_GENÉRICO */
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();


        TextView titulo = (TextView) vista.findViewById(R.id.lblPickerTitulo);
        TextView contenido = (TextView) vista.findViewById(R.id.lblContenido);
        Button aceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);

        // "7.1.4" is passed as a format argument to both the title and the info text, so both must
        // change together.
        titulo.setText(getResources().getString(R.string.picker_version, "7.1.4"));
        // The info string holds HTML markup, hence Html.fromHtml.
        contenido.setText(Html.fromHtml(getResources().getString(R.string.info, "7.1.4")));
        titulo.setGravity(Gravity.CENTER);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    public void muestraAlertDialogInformacionDemo() {
        View vista = null;

        /** PARÁMETROS PARA GESTIONAR MOSTRAR EL PICKER_GENERICO*/
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (prefs.getBoolean("modo_color", true)) {
            vista = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico));
        } else {
            vista = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(vista);

        /** CREACIÓN DEL PICKER_GENÉRICO */
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        TextView titulo = (TextView) vista.findViewById(R.id.lblPickerTitulo);
        TextView contenido = (TextView) vista.findViewById(R.id.lblContenido);
        Button aceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);

        titulo.setText(R.string.picker_version_demostracion);
        // The demo text holds HTML markup as well.
        contenido.setText(Html.fromHtml(getResources().getString(R.string.info_demo)));
        titulo.setGravity(Gravity.CENTER);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Warns that another terminal unlocked the table. On Aceptar, the table in m is unlocked
     * again.
     */
    public void muestraDialogoMesaDesbloqueadaPorOtroTerminal() {
        Log.d("HOME_ACTIVITY", "muestraDialogoMesaDesbloqueadaPorOtroTerminal: Inicio del método");
        View vista = null;
        TextView titulo;
        TextView contenido;
        Button aceptar;

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contenedor = new View(ctx);

        if (prefs.getBoolean("modo_color", true)) {
            vista = inflater.inflate(R.layout.picker_generico_1_boton_claro, (ViewGroup) findViewById(R.id.picker_generico));
        } else {
            vista = inflater.inflate(R.layout.picker_generico_1_boton, (ViewGroup) findViewById(R.id.picker_generico));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(vista);

        final AlertDialog alertDialog = builder.create();


        titulo = (TextView) vista.findViewById(R.id.lblPickerTitulo);
        contenido = (TextView) vista.findViewById(R.id.lblContenido);
        aceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);

        titulo.setText("AVISO");
        titulo.setGravity(Gravity.CENTER);

        contenido.setText(R.string.texto_mesa_desbloqueada_otro_dispositivo);

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field m is read when Aceptar is pressed, not when the dialog is built, so it
                // must still hold the table to unlock at that moment.
                alertDialog.dismiss();
                //desbloqueamos la mesa otra vez
                desbloqueaMesa(m);
            }
        });

        alertDialog.show();

    }

    /**
     * Al detectar que se presiona el botón físico 'Atrás' se cierra el panel deslizante si está abierto,
     * se reinicia la actividad si está el escáner, o se cierran los diálogos de progreso abiertos.
     * Si no hay ninguno abierto se muestra el diálogo de 'Desea salir de la aplicación'.
     */
    @Override
    public void onBackPressed() {

        // Order matters. An open drawer is closed first, and an active scanner comes next. The
        // exit prompt appears only when all three progress dialogs are null.
        if (slidingDrawer.isOpened()) {
            slidingDrawer.close();
        } else if (escaner != null) {
            // Starting a new HomeActivity and finishing this one is how the scanner view is left.
            Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else if (progDialog_refreshScreenTask == null && progDialog_PedirMesaTask == null && progDialog_OpcionesMesaTask == null) {
            muestraDialogoSalirAplicacion();
        } else {
            try {
                // If one of these dialogs is null, the NullPointerException skips the dismissals
                // after it, and the catch shows the exit prompt instead.
                progDialog_PedirMesaTask.dismiss();
                progDialog_OpcionesMesaTask.dismiss();
                progDialog_refreshScreenTask.dismiss();
            } catch (NullPointerException e) {
                Log.e("HOME_ACTIVITY", "Cazada excepción del talnevo");
                escribeLineaTxt("Metodo (onBackPressed " + e.getMessage());
                muestraDialogoSalirAplicacion();
            } catch (Exception e) {
                escribeLineaTxt("Metodo (onBackPressed " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the orden_no_procesada_glop_ko message with only Aceptar visible. It always uses the
     * dark layout, whatever modo_color says. Aceptar disconnects and closes the activity.
     */
    private void muestraDialogoSalirAplicacionKO() {
        View vista = null;
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        TextView titulo;
        EditText campoTexto;
        Button btnAceptar;
        Button btnCancelar;

        /** PARÁMETROS PARA GESTIONAR EL DIÁLOGO */
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vista = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        builder = new AlertDialog.Builder(ctx);
        builder.setView(vista);

        /** CREACIÓN DEL PICKER */
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        titulo = (TextView) vista.findViewById(R.id.lblPicker);
        campoTexto = (EditText) vista.findViewById(R.id.txtPicker);
        btnAceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);
        btnCancelar = (Button) vista.findViewById(R.id.btnPickerCancelar);

        vista.findViewById(R.id.separador).setVisibility(View.GONE);
        btnCancelar.setVisibility(View.GONE);

        titulo.setText(getResources().getString(R.string.orden_no_procesada_glop_ko));
        campoTexto.setVisibility(View.GONE);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is closed before the activity finishes.
                UtilsConsultasGlop.disconnect();
                alertDialog.dismiss();
                HomeActivity.this.finish();
            }
        });
    }

    /**
     * Asks for confirmation before leaving. Aceptar disconnects and closes the activity, and
     * Cancelar only dismisses the dialog.
     */
    private void muestraDialogoSalirAplicacion() {
        View vista = null;
        AlertDialog.Builder builder;
        AlertDialog alertDialog;
        TextView titulo;
        EditText campoTexto;
        Button btnAceptar;
        Button btnCancelar;

        /** PARÁMETROS PARA GESTIONAR EL DIÁLOGO */
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (prefs.getBoolean("modo_color", true)) {
            vista = inflater.inflate(R.layout.picker_comentario_nuevo_claro, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        } else {
            vista = inflater.inflate(R.layout.picker_comentario_nuevo, (ViewGroup) findViewById(R.id.picker_comentario_nuevo));
        }
        builder = new AlertDialog.Builder(ctx);
        builder.setView(vista);

        /** CREACIÓN DEL PICKER */
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        titulo = (TextView) vista.findViewById(R.id.lblPicker);
        campoTexto = (EditText) vista.findViewById(R.id.txtPicker);
        btnAceptar = (Button) vista.findViewById(R.id.btnPickerAceptar);
        btnCancelar = (Button) vista.findViewById(R.id.btnPickerCancelar);

        titulo.setText(getResources().getString(R.string.aviso_salir));
        // The comment layout is reused, and its text field is hidden because only a yes or no
        // answer is needed.
        campoTexto.setVisibility(View.GONE);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disconnect comes before finish, so the connection is closed when the activity
                // ends.
                UtilsConsultasGlop.disconnect();
                alertDialog.dismiss();
                HomeActivity.this.finish();
            }
        });
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}

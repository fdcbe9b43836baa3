package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import talnevo.com.clases_simples.Configuracion;

import java.util.List;

import telnedex.gd2017.R;

/**
 * Settings screen built on a single ListView. The top menu and its four submenus are shown by
 * swapping the list's adapter, and configActual records which one is on screen.
 */
public class ConfiguracionActivity extends Activity {
    private final Context ctx = this;
    private ListView listaOpciones;
    private String[] datos;
    private TextView cabecera;
    private SharedPreferences prefs;
    private String configActual;
    /**
     * Set only by a long click on the last row, cleared on every ACTION_UP, and read by the 5
     * second timer.
     */
    boolean longClickDetected;
    private Handler handler;

    ///////////////LISTENERS//////////////
    public void listeners(){

        listaOpciones.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Solo el long click sobre el último elemento de la lista marca longClickDetected
                // y consume el evento; el temporizador del onTouch decide si se pide la contraseña
                final int lastPosition = parent.getCount() - 1;

                // Only the last row of whichever list is showing arms the password gesture.
                // Returning true consumes the long click, so lifting the finger afterwards does
                // not also fire onItemClick for that row.
                if(position == lastPosition) {
                    longClickDetected = true;
                    return true;
                }
                return false;
            }
        });

        listaOpciones.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Iniciar el timer cuando se presiona la pantalla
                        handler = new Handler();
                        // The timer starts on every touch on any row. When it fires after 5000 ms
                        // it asks for the password only if the long click on the last row has
                        // already set the flag and the finger is still down. So the last row must
                        // be held for 5 seconds counted from the first touch.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Si se mantiene pulsado el último elemento durante 5 segundos, se pide la contraseña
                                if (longClickDetected) {
                                    pideContraseña();
                                }
                            }
                        }, 5000); // 5 segundos
                        break;
                    case MotionEvent.ACTION_UP:
                        // Cancelar el timer cuando se suelta la pantalla
                        if (handler != null) {
                            // Dropping the pending callbacks stops the password check from running
                            // once the finger is lifted. The flag is cleared as well, so the next
                            // touch needs its own long click on the last row.
                            handler.removeCallbacksAndMessages(null);
                        }
                        longClickDetected = false;
                        break;
                }
                // Devolver siempre false para permitir que el evento touch se resuelva automáticamente
                return false;
            }
        });

        //Al hacer click sobre el item...
        listaOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Each case is a row position, and what it does depends on configActual. The empty
                // string is the top menu, and "general", "salon", "ticket" and "lineas" are the
                // submenus loaded from their string arrays. Actions are bound to array order, so
                // inserting or moving an entry in one of those arrays shifts the action of every
                // later row. configActual must not be null when a click arrives, since every
                // branch calls equals on it.
                switch (pos){
                    case 0:{
                        if(configActual.equals("")){
                            /////AJUSTES GENERALES/////
                            datos = ctx.getResources().getStringArray(R.array.Configuracion);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, datos);
                            listaOpciones.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // configActual changes right after the new adapter is set, so the next
                            // tap on the same position runs the submenu action instead of opening
                            // this submenu again.
                            configActual = "general";
                            cabecera.setText("Ajustes generales");
                        }

                        else if(configActual.equals("general")){
                            //Conexión PC
                            muestraAlertDialogConexionPC();
                        }

                        else if (configActual.equals("salon")){
                            //Diseño
                            muestraDisenyoSalones();
                        }

                        else if(configActual.equals("ticket")){
                            //Recibo cliente
                            muestreRecibeClientes();
                        }

                        else if(configActual.equals("lineas")){
                            //Mostrar líneas con cantidad negativa
                            muestraDialogNegativos();
                        }
                    }
                    break;

                    case 1:{
                        if(configActual.equals("")){
                            /////AJUSTES SALÓN/////
                            if(prefs.getInt("modo_comercio",0) == 1) {
                                datos = ctx.getResources().getStringArray(R.array.AjustesSalonNotas);
                            }else{
                                datos = ctx.getResources().getStringArray(R.array.AjustesSalon);
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, datos);
                            listaOpciones.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            configActual = "salon";
                            cabecera.setText("Ajustes sal\u00f3n");
                        }

                        else if(configActual.equals("general")){
                            //Memoria cache
                            muestraAlertDialogMemoriaCache();
                        }

                        else if (configActual.equals("salon")) {
                            //Recibe diseño
                            muestraRecibeDiseno();
                        }

                        else if(configActual.equals("ticket")){
                            //Propinas
                            muestraDialogPropinas();
                        }

                        else if(configActual.equals("lineas")) {
                            //Permitir disminuir
                            permitirDisminuir();
                        }
                    }
                    break;

                    case 2:{
                        if(configActual.equals("")){
                            /////AJUSTES TICKET/////
                            datos = ctx.getResources().getStringArray(R.array.AjustesTicket);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, datos);
                            listaOpciones.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            configActual = "ticket";
                            cabecera.setText("Ajustes ticket");
                        }

                        else if(configActual.equals("general")){
                            //Imagen
                            muestraAlertDialogImagen();
                        }

                        else if (configActual.equals("salon")) {

                        }

                        else if(configActual.equals("ticket")){
                            //Desbloquear mesa
                            muestraDialogoActivarDesbloqueoMesa();
                        }

                        else if(configActual.equals("lineas")){
                            //Permitir disminuir líneas desde menú
                            permitirDisminuirMenu();
                        }
                    }
                    break;

                    case 3:{
                        if(configActual.equals("")){
                            if(prefs.getInt("modo_comercio",0) == 0) {
                                /////AJUSTES LINEAS/////
                                datos = ctx.getResources().getStringArray(R.array.AjustesLineas);
                            }else{
                                /////AJUSTES LINEAS NOTAS/////
                                datos = ctx.getResources().getStringArray(R.array.AjustesLineasNotas);
                            }

                            cabecera.setText("Ajustes l\u00ednea");
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, datos){
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView textView = (TextView) view.findViewById(android.R.id.text1);

                                    // Rows are styled by their exact displayed text, so changing
                                    // either of these two strings in the resources turns that row
                                    // back to the normal style.
                                    if(textView.getText().toString().equals("Ajustes estados l\u00edneas") || textView.getText().toString().equals("Ajustes impresi\u00f3n")) {
                                        textView.setTypeface(null, Typeface.BOLD);
                                        textView.setGravity(Gravity.CENTER);
                                    } else {
                                        textView.setTypeface(null, Typeface.NORMAL);
                                        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                    }
                                    return view;
                                }
                            };
                            listaOpciones.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            configActual = "lineas";
                        }

                        else if(configActual.equals("general")){
                            muestraConfigDispositivos();
                        }

                        else if (configActual.equals("salon")) {

                        }

                        else if(configActual.equals("ticket")){
                            //Formas pago
                            muestraDialogoConfiguracionFormasPago();
                        }

                        else if(configActual.equals("lineas")){
                            //Mostrar líneas agrupadas
                            muestraDialogCantidadesAgrupadas();
                        }
                    }
                    break;

                    case 4:{
                        if(configActual.equals("")){
                            // At the top level, position 4 depends on activarConfigStock. With it
                            // on, 4 opens the stock warning settings and 5 the information dialog.
                            // With it off, both 4 and 5 open the information dialog.
                            if (prefs.getBoolean("activarConfigStock",false)) {
                                muestraConfigAvisoStock();
                            } else {
                                muestraAlertDialogInformacion();
                            }
                        }

                        else if(configActual.equals("general")){
                            //Global pay
                            muestraDialogActivarDispositivoGlobalPay();
                        }

                        else if (configActual.equals("salon")) {

                        }

                        else if(configActual.equals("ticket")){
                            //Pago parcial
                            muestraConfigPagoParcial();
                        }

                        else if(configActual.equals("lineas")){
                            //Segundos líneas latido
                            muestraAlertDialogSegundos();
                        }
                    }
                    break;

                    case 5:{
                        if(configActual.equals("")){
                            muestraAlertDialogInformacion();
                        }

                        else if(configActual.equals("general")){
                            //Agnóstica
                            muestraDialogAgnostica();
                        }

                        else if (configActual.equals("salon")) {

                        }

                        else if(configActual.equals("ticket")){
                            //Aparcar mesa cuando termina suspendido
                            muestraDialogoAparcarMesaSuspendido();
                        }

                        else if(configActual.equals("lineas")){
                            // In the lines submenu the same action sits at different positions
                            // depending on modo_comercio, because 0 loads AjustesLineas and any
                            // other value loads AjustesLineasNotas. For example
                            // muestraDialogDejarMarcado is at 7 in mode 0 and at 6 otherwise, and
                            // muestraNotis at 10 versus 8.
                            if(prefs.getInt("modo_comercio",0) == 0) {
                                muestraRBComentarios();
                            }else{
                                configuraExtrasNotas();
                            }
                        }
                    }
                    break;

                    case 6:{
                        // At the top level, positions 6 and above do nothing.
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){
                                //DOJO
                                activarDOJO();
                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    if (prefs.getBoolean("activarConfigStock",false)) {
                                        configuraExtrasNotas();
                                    }else{
                                        configuraExtrasNotasSinStock();
                                    }
                                }else{
                                    muestraDialogDejarMarcado();
                                }
                            }
                        }
                    }
                    break;

                    case 7:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){
                                // activarPagoMovil runs only when isAppInstalled finds the
                                // package; otherwise a notice dialog is shown and nothing is
                                // activated.
                                if (isAppInstalled()) { activarPagoMovil(); }
                                else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracionActivity.this);
                                    builder.setTitle("\u00a1Atenci\u00f3n!");
                                    builder.setMessage("La APP Smartphone TPV no se encuentra instalada en su dispositivo, para poder activar esta opci\u00f3n, porfavor instale y configura la APP Smartphone TPV");
                                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    muestraDialogDejarMarcado();
                                }
                            }
                        }
                    }
                    break;

                    case 8:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){
                                //HONEI
                                activarHONEI();
                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    muestraDialogoMantenerGrupoCocina();
                                }else{
                                    muestraNotis();
                                }
                            }
                        }
                    }
                    break;

                    case 9:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){
                                ocultarActualizar();
                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                // In mode 0 this position, like 12, has no action, so tapping it
                                // does nothing; in the other mode the positions without action are
                                // 7 and 10.
                                if(prefs.getInt("modo_comercio",0) == 0) {

                                }else{
                                    muestraRBEstados();
                                }
                            }
                        }
                    }
                    break;

                    case 10:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    muestraNotis();
                                }
                            }
                        }
                    }
                    break;

                    case 11:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    muestraRBEstados();
                                }else{
                                    noImpresion();
                                }
                            }
                        }
                    }
                    break;

                    case 12:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {

                                }else{
                                    impresionNoImpresion();
                                }
                            }
                        }
                    }
                    break;

                    case 13:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    noImpresion();
                                }else{
                                    artPorLinea();
                                }
                            }
                        }
                    }
                    break;

                    case 14:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                if(prefs.getInt("modo_comercio",0) == 0) {
                                    impresionNoImpresion();
                                }else{
                                    mostrarDescripcion();
                                }
                            }
                        }
                    }
                    break;

                    case 15:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                // Positions 15 and 16 call their action without checking
                                // modo_comercio; in mode 0 they hold artPorLinea and
                                // mostrarDescripcion, which sit at 13 and 14 in the other mode.
                                artPorLinea();
                            }
                        }
                    }
                    break;

                    case 16:{
                        if(!configActual.equals("")){
                            if(configActual.equals("general")){

                            }else if (configActual.equals("salon")) {

                            }else if(configActual.equals("ticket")){

                            }else if(configActual.equals("lineas")){
                                mostrarDescripcion();
                            }
                        }
                    }
                    break;

                }
            }
        });
    }

    private boolean isAppInstalled() {
        PackageManager packageManager = ctx.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            // Package names are compared ignoring case, and the scan stops at the first match;
            // false only after every listed package has been checked.
            if (packageInfo.packageName.equalsIgnoreCase("com.oblarix.app")) {
                return true;
            }
        }
        return false;
    }

}

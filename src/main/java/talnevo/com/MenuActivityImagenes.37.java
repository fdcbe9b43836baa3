package talnevo.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;
import java.util.ArrayList;
import java.util.Calendar;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    private Empleado empleado;
    private Mesa mesa;
    private TB_Ticket ticket;
    private int i;

    private ProgressDialog progDialog_refreshScreenTask;
    private int contadorDeIntentos = 1;
    private final Context ctx = this;
    private boolean modoNotas;
    private AdaptadorListaArticulos adaptadorListaArticulos;


    boolean articuloResaltado = false;    // variable para indicar si se ha resaltado un artículo
    int lineaResaltada;
    int vecesAparcado;
    boolean dismiss;

    // Variables relativas a la lista de artículos
    private ListView listViewMenuListaArticulos;
    private View vieListaArticulos;
    private int indexListaArticulos;
    private int topListaArticulos;

    private int desbloquearMesaTask_procedencia = 0;
    private ProgressDialog progDialog_DesbloquearMesaTask;

    private int imprimirLineaTask_position = 0;
    private int imprimirLineaTask_procedencia = 0;
    private float imprimirLineaTask_unidades = 0;


    /**
     * Sends a print or annul order for one ticket line. After a successful annul, it removes the
     * line, its extras and any menu component lines from the list shown. The parameter is the line
     * id used for printing and logging.
     */
    private class Imprimir_AnularLineaTask extends AsyncTask<Integer, Object, String> {

        Integer idLinTicket;

        @Override
        protected String doInBackground(Integer... parametros) {
            idLinTicket = parametros[0];
            String resultado = null;
            // Origin 1 prints imprimirLineaTask_unidades units and origin 0 always prints one
            // unit. Origin 2 annuls that many units of the line at imprimirLineaTask_position. Any
            // other value leaves resultado null, which is reported as a connection error.
            switch (imprimirLineaTask_procedencia) {
                case 1:
                    resultado = UtilsConsultasGlop.ordenGlop_ImprimirLinea(idLinTicket, imprimirLineaTask_unidades);
                    break;
                case 0:
                    resultado = UtilsConsultasGlop.ordenGlop_ImprimirLinea(idLinTicket, 1);
                    break;
                case 2: // Anular Linea
                    // When the ticket has no modification date, "0" is sent in its place.
                    if (ticket.getFechaModificacion() != null)
                        resultado = UtilsConsultasGlop.ordenGlop_AnularLinea(ticket.getTickets_lin().get(imprimirLineaTask_position).getIdLinTicket(), imprimirLineaTask_unidades, empleado.getIdEmpleado(), ticket.getFechaModificacion(), ticket.getIdMesa());
                    else
                        resultado = UtilsConsultasGlop.ordenGlop_AnularLinea(ticket.getTickets_lin().get(imprimirLineaTask_position).getIdLinTicket(), imprimirLineaTask_unidades, empleado.getIdEmpleado(), "0", ticket.getIdMesa());
                    break;
            }
            return resultado;
        }

        @Override
        protected void onPostExecute(String resultado) {
            // The reply is handled only while the progress dialog field is set. If it is null, the
            // result is dropped silently, errors included.
            if (progDialog_refreshScreenTask != null) {
                progDialog_refreshScreenTask.dismiss();
                if (resultado == null) {
                    muestraMnsError();
                    Log.e("PantallaImagenes", "Imprimir_AnularLineaTask: " + idLinTicket + ". ERROR CONEXION.");
                } else if (resultado != null && !resultado.equals("")) {
                    // "ko" is matched anywhere in the reply and is tested before the G_RESP codes,
                    // so a reply containing both shows the exit dialog. [G_RESP=06] must be the
                    // whole reply, while [G_RESP=10] only has to appear in it.
                    if (resultado.contains("ko")) {
                        muestraDialogoSalirAplicacionKO();
                    } else if (resultado.equals("[G_RESP=06]")) {
                        UtilsGlop.showAlertDialog(ctx, R.string.aviso_no_permiso_operacion);
                        Log.e("PantallaImagenes", "Imprimir_AnularLineaTask: . NO tiene permisos.");
                    } else if (resultado.contains("[G_RESP=10]")) {
                        muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                        Log.e("MENU_ACTIVITY_IMAGENES", "Mesa desbloqueada desde otro terminal: " + resultado);
                    } else {
                        contadorDeIntentos = 1;
                        Toast toast = Toast.makeText(ctx, R.string.orden_modificacion_enviada, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        if (imprimirLineaTask_procedencia == 2) {
                            // Si el artículo es un menú, detectamos qué líneas se crean por los componentes del menú y los borraremos de la lista de artículos
                            if (ticket.getTickets_lin().get(imprimirLineaTask_position).isEsMenu()) {
                                TB_Ticket_Lin lin = ticket.getTickets_lin().get(imprimirLineaTask_position);
                                ArrayList<String> descripcionMenus = new ArrayList<String>();
                                for (int i = 0; i < lin.getArticulosMenu().size(); i++) {
                                    for (int j = 0; j < lin.getArticulosMenu().get(i).getArtExtras().size(); j++) {
                                        descripcionMenus.add(lin.getArticulosMenu().get(i).getArtExtras().get(j).getDescripcion());
                                    }
                                }


                                for (int i = 0; i < descripcionMenus.size(); i++) {
                                    for (int j = 0; j < ticket.getTickets_lin().size(); j++) {
                                        // This match trims both texts and ignores case, unlike the
                                        // exact "(+) " match used when parking.
                                        if (descripcionMenus.get(i).toUpperCase().trim().equalsIgnoreCase(ticket.getTickets_lin().get(j).getDescripcion().toUpperCase().trim())) {

                                            // Each removal shifts the later lines up, so j steps
                                            // back to test the same index again.
                                            // imprimirLineaTask_position also moves back one per
                                            // removed line. For example, position 5 with two
                                            // removed component lines becomes 3.
                                            ticket.getTickets_lin().remove(j);
                                            if (j > 0)
                                                j--;
                                            imprimirLineaTask_position--;
                                        }
                                    }
                                }
                            }
                            // Cuando recibid la respuesta correcta, borramos la línea de la lista de artículos
                            // Calculamos los extras que tiene la línea para borrarlos junto con la línea principal
                            int artExtras = ticket.getTickets_lin().get(imprimirLineaTask_position).getArt_extras().size();
                            ticket.getTickets_lin().remove(imprimirLineaTask_position);

                            // Eliminamos los extras si es que los tiene
                            if (artExtras > 0) {
                                // Once the main line is gone, its extras slide into the same
                                // index, so removing at imprimirLineaTask_position artExtras times
                                // deletes them in order. For example, position 4 with 2 extras
                                // removes the lines that were at 4, 5 and 6.
                                for (int i = 1; i <= artExtras; i++) {
                                    ticket.getTickets_lin().remove(imprimirLineaTask_position);
                                }
                            }

                            // borro el artículo resaltado y la línea resaltada al borrar la línea de la lista de artículos
                            articuloResaltado = false;
                            // This keeps lineaResaltada pointing at the same item after the list
                            // shifted, or clears it when the highlighted line itself was removed.
                            if (imprimirLineaTask_position == lineaResaltada) {
                                lineaResaltada = -1;
                            } else if (lineaResaltada > imprimirLineaTask_position) {
                                lineaResaltada -= 1;
                            }
                            // refresco el listView de artículos
                            indexListaArticulos = listViewMenuListaArticulos.getFirstVisiblePosition();
                            vieListaArticulos = listViewMenuListaArticulos.getChildAt(0);
                            topListaArticulos = (vieListaArticulos == null) ? 0 : vieListaArticulos.getTop();
                            adaptadorListaArticulos.actualizaListViewListaArticulos();
                            Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: refresh18");
                            refreshViewMenuActionBar();
                        }

                    }
                } else if (contadorDeIntentos < 1) {
                    contadorDeIntentos++;
                    Log.e("PantallaImagenes", "Imprimir_AnularLineaTask: " + idLinTicket + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
                    String texto = getResources().getString(R.string.progress_bar_intentando_conectar);
                    // The dialog is recreated before relaunching, because the new task's
                    // onPostExecute acts only while this field is non-null.
                    progDialog_refreshScreenTask = ProgressDialog.show(ctx, "", texto, true, false);
                    progDialog_refreshScreenTask.getWindow().setGravity(Gravity.CENTER);
                    new Imprimir_AnularLineaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, idLinTicket);
                } else {
                    muestraMnsError();
                    Log.e("PantallaImagenes", "Imprimir_AnularLineaTask: " + idLinTicket + ". ERROR CONEXION.");
                }
            }
        }
    }

    /**
     * Unlocks a table in the background. desbloquearMesaTask_procedencia decides what follows a
     * successful reply.
     */
    public class DesbloquearMesaTask extends AsyncTask<Integer, Object, String> {

        Integer idMesa;

        @Override
        protected String doInBackground(Integer... parametros) {
            idMesa = parametros[0];
            return UtilsConsultasGlop.ordenGlop_DesbloquearMesa(idMesa);
        }

        @Override
        protected void onPostExecute(String resultado) {
            if (progDialog_DesbloquearMesaTask != null) {
                progDialog_DesbloquearMesaTask.dismiss();
                // A null reply leaves through SalirSinEnviar(0) instead of showing an error
                // message.
                if (resultado == null) {
                    SalirSinEnviar(0);
                    Log.e("PantallaImagenes", "DesbloquearMesaTask: " + idMesa + ". ERROR CONEXION. Glop cerrado");
                } else if (resultado != null && !resultado.equals("")) {
                    if (resultado.contains("ko")) {
                        muestraDialogoSalirAplicacionKO();
                    } else {
                        contadorDeIntentos = 1;

                        // Origin 1 is reset to 0 before calling desbloqueaMesa, so the next
                        // success of this task takes the return-home path.
                        switch (desbloquearMesaTask_procedencia) {
                            case 0: returnToHomeActivity();
                                break;
                            case 1: // LLamar a la misma mesa a la que estaba asignada
                                desbloquearMesaTask_procedencia = 0;
                                desbloqueaMesa(mesa.getIdMesa());
                                break;
                        }
                    }
                } else if (contadorDeIntentos < 1) {
                    contadorDeIntentos++;
                    Log.e("PantallaImagenes", "DesbloquearMesaTask: " + idMesa + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
                    desbloqueaMesa(idMesa);
                } else {
                    SalirSinEnviar(0);
                    Log.e("PantallaImagenes", "DesbloquearMesaTask: " + idMesa + ". ERROR CONEXION.");
                }
            }
        }
    }

    // Indicamos desde donde se ha llamado a la tarea
    // 0 = Comprobación ticket en listView
    // 1 = Enviar cocina sin salir de la aplicación
    // 2 = Aparcar mesa con modificación desde el botón de guardar dentro de la opción modificar líneas ticket
    // 3 = Aparcar mesa. Salir de la aplicación
    // 4 = Eliminar ticket
    private int aparcarMesaTask_procedencia = 0;

    /**
     * Sends or deletes the ticket according to aparcarMesaTask_procedencia and returns home on any
     * successful reply.
     */
    private class aparcarMesaTask extends AsyncTask<TB_Ticket, Object, String> {

        /**
         * This field shadows the activity's ticket. Inside this task, ticket always means the one
         * passed to execute.
         */
        private TB_Ticket ticket;

        @Override
        protected String doInBackground(TB_Ticket... parametros) {
            Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Inicio del metodooooooooooooooooooooooooooooooooooooooooooooo: " + aparcarMesaTask_procedencia);
            String resultado = null;
            ticket = parametros[0];

            Log.i("AparcarMesaTask", "Veces aparcado: " + Integer.toString(vecesAparcado));

            // Realizamos los cambios para modificar las líneas del ticket con menus (borrar la línea de los articulos del menú)
            for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
                if (ticket.getTickets_lin().get(i).isEsMenu()) {
                    TB_Ticket_Lin lin = ticket.getTickets_lin().get(i);
                    ArrayList<String> descripcionMenus = new ArrayList<String>();
                    for (int j = 0; j < lin.getArticulosMenu().size(); j++) {
                        for (int k = 0; k < lin.getArticulosMenu().get(j).getArtExtras().size(); k++) {
                            descripcionMenus.add("(+) " + lin.getArticulosMenu().get(j).getArtExtras().get(k).getDescripcion());
                        }
                    }


                    for (int j = 0; j < descripcionMenus.size(); j++) {
                        for (int k = 0; k < ticket.getTickets_lin().size(); k++) {
                            // Component lines are recognised only by the exact text "(+) " plus
                            // the extra's description, with case and spacing included. k steps
                            // back after each removal because the later lines shift up.
                            if (descripcionMenus.get(j).equals(ticket.getTickets_lin().get(k).getDescripcion())) {
                                ticket.getTickets_lin().remove(k);
                                k--;
                            }
                        }
                    }
                }
            }


            // Only origins 1, 2 and 4 contact the server. Origins 0 and 3 fall to default and send
            // nothing, so resultado stays null. onPostExecute then treats that as a connection
            // error and calls SalirSinEnviar(0).
            switch (aparcarMesaTask_procedencia) {
                case 1: // Enviar cocina sin salir de la aplicación
                    Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Entra en el case 1");
                    // In notes mode the ticket is sent with no salon or table, both set to 0.
                    if (modoNotas) {
                        ticket.setIdSalon(0);
                        ticket.setIdMesa(0);
                    }
                    // With no modification date, notes mode stamps the text of
                    // Calendar.getInstance().toString(), while table mode copies the table's last
                    // modification date. Notes use order "16" and tables use "02".
                    if (ticket.getFechaModificacion() == null) {
                        if (modoNotas) {
                            ticket.setFechaModificacion(Calendar.getInstance().toString());
                            resultado = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("16", "" + XMLtickets.writeTicketXMLtoString(ticket), false);
                        } else {
                            // Introducimos la fecha de modificación coincidente con la última modificación de la mesa.
                            ticket.setFechaModificacion(mesa.getFechaModificacion());
                            resultado = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("02", "" + XMLtickets.writeTicketXMLtoString(ticket), false);
                        }
                    } else {
                        if (modoNotas)
                            resultado = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("16", XMLtickets.writeTicketXMLtoString(ticket), false);
                        else
                            resultado = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("02", XMLtickets.writeTicketXMLtoString(ticket), false);
                    }
                    break;


                case 2: // Aparcar mesa con modificación desde el botón de guardar dentro de la opción modificar líneas ticket
                    Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Entra en el case 2");
                    // Same date rule as origin 1, but notes use order "18" and tables use "03".
                    if (ticket.getFechaModificacion() == null) {
                        if (modoNotas) {
                            ticket.setFechaModificacion(Calendar.getInstance().toString());
                            resultado = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("18", "" + XMLtickets.writeTicketXMLtoString(ticket), false); // OJO CON ESTO
                        } else {
                            // Introducimos la fecha de modificación coincidente con la última modificación de la mesa.
                            ticket.setFechaModificacion(mesa.getFechaModificacion());
                            resultado = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("03", "" + XMLtickets.writeTicketXMLtoString(ticket), false);
                        }
                    } else {
                        if (modoNotas)
                            resultado = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("18", XMLtickets.writeTicketXMLtoString(ticket), false);
                        else
                            resultado = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("03", XMLtickets.writeTicketXMLtoString(ticket), false);
                    }
                    break;


                case 4: // Eliminar ticket; la respuesta se devuelve sin contar como aparcado
                    Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Entra aquí");
                    // In notes mode the delete sends the ticket id and employee id joined by a
                    // comma. Otherwise it sends the ticket's date, or the table's date when the
                    // ticket has none.
                    if (modoNotas) {
                        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("20", ticket.getIdTicket() + "," + empleado.getIdEmpleado(), false);
                    } else {
                        if (ticket.getFechaModificacion() != null)
                            return UtilsConsultasGlop.ordenGlop_Eliminar(ticket.getIdTicket(), empleado.getIdEmpleado(), 1, ticket.getFechaModificacion(), mesa.getIdMesa());
                        else
                            return UtilsConsultasGlop.ordenGlop_Eliminar(ticket.getIdTicket(), empleado.getIdEmpleado(), 1, mesa.getFechaModificacion(), mesa.getIdMesa());
                    }


                default:
                    Log.d("MENU_ACTIVITY_IMAGENES", "doInBackground: Entra en default");
                    break;
            }
            if (resultado != null)
                vecesAparcado++;

            return resultado;
        }

        @Override
        protected void onPostExecute(String resultado) {
            Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: REspuesta recibida = " + resultado);
            if (progDialog_refreshScreenTask != null) {
                progDialog_refreshScreenTask.dismiss();
                if (resultado == null) {
                    SalirSinEnviar(0);
                    Log.e("PantallaImagenes", "ordenGlop_AparcarMesa: " + ticket.getIdTicket() + ". ERROR CONEXION.");
                } else if (resultado != null && !resultado.equals("")) {
                    if (resultado.contains("ko")) {
                        muestraDialogoSalirAplicacionKO();
                    } else if (resultado.contains("G_RESP=10")) {
                        muestraDialogoMesaDesbloqueadaPorOtroTerminal();
                    } else {
                        if (aparcarMesaTask_procedencia != 4) {
                            contadorDeIntentos = 1;
                            Log.e("PantallaImagenes", "ordenGlop_AparcarMesa RESPUESTA" + resultado);
                            Toast toast = Toast.makeText(MenuActivityImagenes.this, R.string.envio_cocina_exito, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            returnToHomeActivity();
                        } else {
                            Toast toast = Toast.makeText(MenuActivityImagenes.this, R.string.quickaction_ticket_eliminado, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            returnToHomeActivity();
                        }
                    }
                } else if (contadorDeIntentos < 1) {
                    contadorDeIntentos++;
                    Log.e("PantallaImagenes", "ordenGlop_AparcarMesa: " + ticket.getIdTicket() + ". SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
                    String texto = getResources().getString(R.string.progress_bar_cerrando_cuenta);
                    // The dialog is recreated before relaunching, because the new task handles its
                    // reply only while this field is non-null.
                    progDialog_refreshScreenTask = ProgressDialog.show(ctx, "", texto, true, false);
                    progDialog_refreshScreenTask.getWindow().setGravity(Gravity.CENTER);
                    Log.d("MENU_ACTIVITY_IMAGENES", "onPostExecute: AparcarMesaTask desde aparcarMesaTask");
                    new aparcarMesaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ticket);
                } else {
                    SalirSinEnviar(0);
                    Log.e("PantallaImagenes", "ordenGlop_AparcarMesa: " + ticket.getIdTicket() + ". ERROR CONEXION.");
                }
            }
        }
    }
    //*************************************************** Fin AsyncTask  *************************************************//

}

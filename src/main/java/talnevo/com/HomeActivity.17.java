package talnevo.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import androidx.viewpager.widget.ViewPager;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONcobroParcial;
import talnevo.com.android_xml.XMLformasPago;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@SuppressWarnings("ConstantConditions")
public class HomeActivity extends Activity implements ZXingScannerView.ResultHandler, MultiSpinner.MultiSpinnerListener {

    public static Empleado empleado;
    private final Context ctx = this;
    private ViewPager pager;
    private SharedPreferences prefs;
    private Mesa m, mesaDestino;
    String respuesta;
    private TB_Ticket ticket;
    private Integer opcionesMesaTask_procedencia;
    private String idTicket;
    boolean cobroParcial;
    double cantPago,porcentaje_pago;

    private int currentItem;
    String ticketOrden27;
    private String cobrarMesaTask_descripcion;
    int grCocina;
    String metodoPago;
    /**
     * Runs one table action chosen by opcionesMesaTask_procedencia (0 to 4) and returns the server
     * reply. In the "notas aparcadas" salon the parked ticket idTicket is sent by socket order;
     * elsewhere the table's current ticket goes through UtilsConsultasGlop.
     */
    public class OpcionesMesaTask extends AsyncTask<Mesa, Object, String> {
        private Mesa m;
        private OpcionesMesaTask() {
            // Read here, on the thread that builds the task, so doInBackground indexes
            // getSalones() without touching the pager.
            currentItem = pager.getCurrentItem();
        }

        @Override
        protected String doInBackground(Mesa... mesas) {
            m = mesas[0];
            prefs = getSharedPreferences(UtilsGlop.sharedPreferences, MODE_PRIVATE);
            // Unboxing an Integer, so opcionesMesaTask_procedencia must be set before execute or
            // this throws NullPointerException.
            switch (opcionesMesaTask_procedencia) {
                case 0:
                    if (getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas"))
                        return  UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("19", idTicket + "," + empleado.getIdEmpleado(), false);
                    else
                        return respuesta = UtilsConsultasGlop.ordenGlop_Reenviar(m.getMesaEstado().getTicketActual(), grCocina, m.getFechaModificacion(), m.getIdMesa());
                case 1:
                    Log.d("MENU_ACTIVITY", "doInBackground: mesa actual: " + m.getMesaEstado().getTicketActual() + " | " + mesaDestino.getMesaEstado().getTicketActual());
                    // A table without a ticket (0) takes the id of ticket before the transfer,
                    // e.g. ticket 57 is stored as "57".
                    if (m.getMesaEstado().getTicketActual() == 0)
                        m.getMesaEstado().setTicketActual(ticket.getIdTicket() + "");
                    return respuesta = UtilsConsultasGlop.ordenGlop_TraspasarMesa(m.getMesaEstado().getTicketActual(), m.getIdMesa(), mesaDestino.getIdMesa(), m.getIdSalon(), mesaDestino.getIdSalon(), m.getFechaModificacion());
                case 2:
                    // Read on every run, so a changed preference applies to the next action; false
                    // when unset.
                    boolean naranjito = prefs.getBoolean("naranjito_activo", false);
                    if (getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas"))
                        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("21", idTicket + "," + UtilsApp.getSocketServicio().getHostName(), false);

                    else
                        return respuesta = UtilsConsultasGlop.ordenGlop_Imprimir(m.getMesaEstado().getTicketActual(), m.getIdSalon(), naranjito ? 1 : 0, m.getFechaModificacion(), m.getIdMesa());

                case 3:
                    boolean naranjito2 = prefs.getBoolean("naranjito_activo", false);
                    metodoPago = XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getDescripcion();
                    if (cobroParcial) {
                        TB_Ticket t = new TB_Ticket();
                        t.setIdTicket(ticket.getIdTicket());
                        t.getTickets_lin().addAll(ticket.getTickets_lin());
                        t.setIdMesa(ticket.getIdMesa());
                        t.setIdSalon(ticket.getIdSalon());
                        String temp = UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("27" ,
                                ticket.getIdTicket() +
                                ";" + XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago()
                                + ";" + empleado.getIdEmpleado() + ";" +
                                JSONcobroParcial.createJson(t, XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago() + "",porcentaje_pago,cantPago, ctx), false);
                        // The reply is "status;ticket", e.g. "OK;123" sets ticketOrden27 to "123"
                        // and returns "OK".
                        String[] parts = temp.split(";");
                        try {
                            // With no ';' in the reply, parts[1] throws and ticketOrden27 keeps
                            // its earlier value.
                            ticketOrden27 = parts[1];
                        } catch (Exception a) {
                            // la respuesta puede no traer segundo campo
                        }
                        return parts[0];

                    } else if (getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                        // Gloppay payments always send order "25" with the table's current ticket,
                        // not idTicket.
                        if (XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).isGloppay())
                            return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("25", m.getMesaEstado().getTicketActual() + "", false);
                        else {
                            // With naranjito the order is sent without waiting for a reply, and
                            // its last field is always 1; otherwise it waits and the field is 0.
                            if (naranjito2) {
                                return UtilsApp.getSocketServicio().enviaOrden("22", idTicket + "," + XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago() + "," + cobrarMesaTask_descripcion + "," + empleado.getIdEmpleado() + "," + UtilsApp.getSocketServicio().getHostName() + "," + (naranjito2 ? 1 : 0), false);

                            } else
                                return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("22", idTicket + "," + XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago() + "," + cobrarMesaTask_descripcion + "," + empleado.getIdEmpleado() + "," + UtilsApp.getSocketServicio().getHostName() + "," + (naranjito2 ? 1 : 0), false);
                        }
                    } else {
                        if (XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).isGloppay())
                            return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("25", m.getMesaEstado().getTicketActual() + "", false);

                        else
                            return UtilsConsultasGlop.ordenGlop_Cobrar(m.getMesaEstado().getTicketActual(), XMLformasPago.getFormaPagoByDescripcion(cobrarMesaTask_descripcion).getIdFormaPago(), cobrarMesaTask_descripcion, empleado.getIdEmpleado(), m.getIdSalon(), naranjito2 ? 1 : 0, m.getFechaModificacion(), m.getIdMesa());
                          }

                case 4:
                    if (getSalones().get(currentItem).getDescripcion().equalsIgnoreCase("notas aparcadas")) {
                        return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("20", idTicket + "," + empleado.getIdEmpleado(), false);
                    } else
                        return UtilsConsultasGlop.ordenGlop_Eliminar(m.getMesaEstado().getTicketActual(), empleado.getIdEmpleado(), 1, m.getFechaModificacion(), m.getIdMesa());

                // Returns the last stored respuesta. Cases 3 and 4 never store theirs, so this may
                // be null or an older reply.
                default:
                    return respuesta;
            }
        }
    }
}

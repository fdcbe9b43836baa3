/*
 * Holds a ticket's identifiers, amounts, dates and print flags together with an ordered list of
 * TB_Ticket_Lin lines. Callers change the lines through add, remove and reemplaza, or directly
 * through the live list that getTickets_lin returns. ordenaVectorBueno and
 * ordenaVectorPantallaImagenes regroup the list so that each line with extras sits next to the
 * lines whose ids follow its own, and then reverse it. Both methods, and invierteLista, put a new
 * list in the field, so a reference taken before the call keeps the old order. An id of -1 marks a
 * new ticket in esNuevo and a new line in tieneLinTicketsNuevas.
 */
package talnevo.com.clases_compuestas;

import android.util.Log;

import talnevo.com.android_utils.UtilsGlop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class TB_Ticket implements Serializable {

    /**
     * A fixed serialVersionUID keeps already serialized tickets readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * This is an instance field, not a static one. It is the log tag for most methods;
     * ordenaVectorPantallaImagenes and setFechaModificacion log under other tags.
     */
    private final String TAG = "TB_TICKET";
    /**
     * The "= 0" initialiser applies only to idMesa, but Java gives the other five ints 0 as well.
     */
    private int idTicket, comensales, idCliente, idCamareroCobro, idSalon, idMesa = 0;
    private double importePagoParcial, importe;
    private Calendar fecha;
    private double cantidadPorCobrar;
    private int idTerminal;
    private String instalacionOrigen;
    private String imprimeLineaPedido;
    private String ImprimeArticuloPorTicket;
    /**
     * Starts false, and only setOrdenado changes it, always to true. Neither sort method sets it,
     * so callers must call setOrdenado themselves.
     */
    private boolean ordenado = false;
    /**
     * Starts as an empty list, so add and remove work after the no-argument and id-only
     * constructors. The full constructor and setTickets_lin replace it with the caller's own list.
     */
    private ArrayList<TB_Ticket_Lin> tickets_lin = new ArrayList<>();

    private String fechaModificacion;

    private String alias = "";

    private String tipoDocumento;

    private boolean justiImpreso;



    /**
     * Stores the given line list itself, not a copy, so changes made through either reference show
     * in both. Fields that are not passed in, such as importe, descuento and
     * ImprimeArticuloPorTicket, keep their defaults.
     */
    public TB_Ticket(int comensales, Calendar fecha, int idCamareroCobro, int idCliente, int idMesa, int idSalon, int idTicket, String instalacionOrigen, String imprimeLineaPedido, ArrayList<TB_Ticket_Lin> tickets_lin) {
        this.comensales = comensales;
        this.fecha = fecha;
        this.idCamareroCobro = idCamareroCobro;
        this.idCliente = idCliente;
        this.idMesa = idMesa;
        this.idSalon = idSalon;
        this.idTicket = idTicket;
        this.instalacionOrigen = instalacionOrigen;
        this.tickets_lin = tickets_lin;
        this.imprimeLineaPedido = imprimeLineaPedido;
    }

    public TB_Ticket() {
    }

    public TB_Ticket(int idTicket) {
        this.idTicket = idTicket;
    }

    /**
     * Uses Integer.parseInt, so an empty or non-numeric string throws NumberFormatException.
     */
    public TB_Ticket(String idTicket) {
        this.idTicket = Integer.parseInt(idTicket);
    }

    /**
     * Returns a new list holding the same line objects whose parent-line string equals parentLin
     * exactly (case-sensitive), in list order.
     */
    private ArrayList<TB_Ticket_Lin> getArticulosExtra(String parentLin){
        ArrayList<TB_Ticket_Lin> lst_articulosExtra = new ArrayList<>();
        for (int i = 0; i<tickets_lin.size(); i++){
            if (tickets_lin.get(i).getIdParentLin().equals(parentLin)){
                lst_articulosExtra.add(tickets_lin.get(i));
            }
        }
        return lst_articulosExtra;
    }

    /**
     * j mirrors i from the end. For a size of 3, i = 0, 1, 2 reads indexes 2, 1, 0. The input list
     * is left unchanged.
     */
    private ArrayList<TB_Ticket_Lin> invertir(ArrayList<TB_Ticket_Lin> lista) {
        ArrayList<TB_Ticket_Lin> lista_invertida = new ArrayList<>();
        int j = lista.size();
        for (int i = 0; i < lista.size(); i++) {
            lista_invertida.add(lista.get(j - 1));
            j--;
        }
        return lista_invertida;
    }



    /**
     * The parameter shadows the field, so any list can be logged, each line by its zero-based
     * index and toString.
     */
    private void pintaEstado(ArrayList<TB_Ticket_Lin> tickets_lin){
        for (int i = 0; i<tickets_lin.size(); i++){
            Log.d(TAG, "pintaEstado: Linea: "+i+" - - - "+tickets_lin.get(i));
        }
    }

    /**
     * Later lines shift right. The index must lie in 0..size, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void add(int i, TB_Ticket_Lin linTicket) {
        tickets_lin.add(i, linTicket);
    }

    public boolean add(TB_Ticket_Lin line) {
        return tickets_lin.add(line);
    }

    /**
     * Matches on the article id and on the parent id compared, ignoring case, with the decimal
     * string of parentLin (7 matches "7"). It returns the units of the first match only, so
     * duplicate lines are not summed. It returns 0 when nothing matches.
     */
    public float cantidadArticuloExtra(int parentLin, int idArticulo) {
        Log.d(TAG, "cantidadArticuloExtra: inicio del metodo");
        for (TB_Ticket_Lin linTicket : tickets_lin) {
            if (linTicket.getIdArticulo() == idArticulo
                    && String.valueOf(parentLin).equalsIgnoreCase(linTicket.getIdParentLin())) {
                Log.i(TAG, "Cantidad extras:" + linTicket.getUnidades());
                return linTicket.getUnidades();
            }
        }

        return 0.0f;
    }

    /**
     * A ticket built with the no-argument constructor has id 0, so this stays false until
     * setIdTicket(-1) is called.
     */
    public boolean esNuevo() {
        return idTicket == -1;
    }

    public double getCantidadPorCobrar() {
        return cantidadPorCobrar;
    }

    public int getComensales() {
        return comensales;
    }

    public Calendar getFecha() {
        return fecha;
    }

    public String getFechaModificacion() {
        return fechaModificacion;
    }

    public int getIdCamareroCobro() {
        return idCamareroCobro;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public int getIdMesa() {
        return idMesa;
    }

    public int getIdSalon() {
        return idSalon;
    }

    public int getIdTicket() {
        return idTicket;
    }

    public String getImprimeArticuloPorTicket() {
        return ImprimeArticuloPorTicket;
    }

    public String getImprimeLineaPedido() {
        return imprimeLineaPedido;
    }

    /**
     * Each line's description is lowercased, passed through UtilsGlop.capitalizamosString and then
     * compared ignoring case. The result is the zero-based index of the first match, or -1. i
     * advances for every line.
     */
    public int getIndexForDescripcion(String descripcion) {
        int i = 0;
        for (TB_Ticket_Lin linTicket : tickets_lin) {
            if (UtilsGlop.capitalizamosString(linTicket.getDescripcion().toLowerCase()).equalsIgnoreCase(descripcion))
                return i;
            i+=1;
        }
        return -1;
    }

    private int descuento;

    public int getDescuento() {
        return descuento;
    }

    public void setDescuento(int descuento) {
        this.descuento = descuento;
    }

    public String getInstalacionOrigen() {
        return instalacionOrigen;
    }

    public boolean getOrdenado() {
        return ordenado;
    }

    /**
     * Returns the live list, not a copy, so caller changes alter the ticket. After a sort or
     * invierteLista, a list fetched earlier no longer belongs to this ticket.
     */
    public ArrayList<TB_Ticket_Lin> getTickets_lin() {
        return tickets_lin;
    }

    /**
     * Numbers lines from 1. Lines with a null or empty parent id log only their description. Child
     * lines also log the parent id, once under each of two tags.
     */
    public void imprimeLogEstadoTicket(){
        int i = 1;
        for (TB_Ticket_Lin linTicket : tickets_lin) {
            if (linTicket.getIdParentLin() == null || linTicket.getIdParentLin().equals("")){
                Log.d(TAG, "imprimeLogEstadoTicket: Linea: "+i+" : "+linTicket.getDescripcion());
            }else{
                Log.d("PRUEBA", "imprimeLogEstadoTicket: Linea: "+i+" : "+linTicket.getDescripcion()+" - "+linTicket.getIdParentLin());
                Log.d(TAG, "imprimeLogEstadoTicket: Linea: "+i+" : "+linTicket.getDescripcion()+" - "+linTicket.getIdParentLin());
            }
            i++;
        }
    }


    /**
     * Puts a reversed copy in the field. Any list held elsewhere keeps the original order.
     */
    public void invierteLista(){
        tickets_lin = invertir(tickets_lin);
    }


    /**
     * True unless some line has a positive id. Ids 0 and -1 both count as new, and an empty list
     * gives true. The loop does not stop at the first saved line, but the result is the same.
     */
    public boolean isTicketNuevo() {
        boolean nuevo = true;
        for (TB_Ticket_Lin ticketLin : this.getTickets_lin()) {
            if (ticketLin.getIdLinTicket() > 0) {
                nuevo = false;
            }
        }
        return nuevo;
    }

    /**
     * Linear search by line id (any line, not only parents). Returns the first match, or null if
     * no line has that id.
     */
    public TB_Ticket_Lin obtienePadre(int idLinTicket){

        for (int i = 0; i<tickets_lin.size(); i++){
            if (tickets_lin.get(i).getIdLinTicket() == idLinTicket){
                return tickets_lin.get(i);
            }
        }

        return null;

    }

    /**
     * Groups each line that has extras with its child lines, then reverses the whole list. Lines
     * are walked from last to first; each parent's extras are taken out and inserted again just
     * before the parent. The local list below is the same object as the field until the final reversal, so add()
     * and remove() on the field change it too.
     */
    public void ordenaVectorBueno() {

        Log.d(TAG, "ordenaVectorBueno: Dentro del metodo ordena vector");
        ArrayList<TB_Ticket_Lin> tickets_lin = getTickets_lin();
        Log.d(TAG, "ordenaVectorBueno: Estado del ticket antes de ordenar");
        int i = 1;
        for (TB_Ticket_Lin linTicket : tickets_lin) {
            Log.d(TAG, "ordenaVectorBueno: Linea: "+i+" | "+linTicket.getDescripcion());
            i = i+1;
        }

        ArrayList<Integer> lineasAremover = new ArrayList<>();
        // Parents are visited by index from last to first. Extras moved earlier in the list can be
        // visited again later as i2 falls; nothing happens to them unless they have extras of
        // their own.
        for (int i2 = tickets_lin.size() - 1; i2 >=0; i2--) {
            // The size of the parent's art_extras list decides how many following ids are claimed.
            // A parent with id 10 and 2 extras takes the lines with ids 11 and 12, wherever they
            // sit in the list.
            int num_extras = tickets_lin.get(i2).getArt_extras().size();

            Log.d(TAG, "ordenaVectorBueno: Linea "+i2+": " + tickets_lin.get(i2).getDescripcion() + ": Numero de extras:"  + num_extras);
            if(num_extras!=0) {
                int parentLin = tickets_lin.get(i2).getIdLinTicket();
                Log.d(TAG, "ordenaVectorBueno: Linea "+i2+": parentLin" + parentLin);
                Log.d(TAG, "ordenaVectorBueno: recorre toda lista");
                ArrayList<TB_Ticket_Lin> lineasExtra = new ArrayList<>();

                // Scanning from the last index down fills lineasAremover in descending order.
                // Removing the highest index first means the lower recorded indexes still point at
                // the same lines.
                for(int j=tickets_lin.size()-1;j>=0;j--){
                    Log.d(TAG, "ordenaVectorBueno: linea "+j+": "+tickets_lin.get(j).getDescripcion());
                    for (int k=1;k<=num_extras;k++){
                        int idLinHijo = tickets_lin.get(j).getIdLinTicket();
                        Log.d(TAG, "ordenaVectorBueno: idLinhijo: "+idLinHijo);
                        if(idLinHijo ==  parentLin + k){
                            Log.d(TAG, "ordenaVectorBueno: Articulo extra: " +tickets_lin.get(j).getDescripcion());
                            tickets_lin.get(j).setIsExtra(true);
                            // The extra is later inserted at the parent's index, which places it
                            // before the parent. The reversal at the end turns this into the parent
                            // followed by its extras.
                            lineasExtra.add(tickets_lin.get(j));
                            lineasAremover.add(j);
                        }
                    }
                }

                // Each removed line that lay before the parent shifts the parent down by one. With
                // the parent at 2 and extras at 1 and 0, posPadre becomes 0.
                int posPadre = i2;
                for(int w = 0;w<lineasAremover.size();w++){
                    if (lineasAremover.get(w) < i2) posPadre--;
                    remove(lineasAremover.get(w));
                }
                // Every extra goes in at the same posPadre, pushing earlier inserts right. The
                // block therefore ends up in ascending original-index order, directly before the
                // parent.
                for (TB_Ticket_Lin extra : lineasExtra) {
                    add(posPadre, extra);
                }
                lineasAremover.clear();
            }


        }

        Log.d(TAG, "ordenaVectorBueno: Antes de invertir la lista");
        for (int j = 0; j<getTickets_lin().size(); j++){
            Log.d(TAG, "ordenaVectorBueno: linea "+j+": "+getTickets_lin().get(j));
        }
        // Worked trace, where only A has extras: [A(id 10, 2 extras), B(11), C(12), D(13)] is [B,
        // C, A, D] before this line and [D, A, C, B] after it.
        this.tickets_lin = invertir(tickets_lin);
        i = 1;
        for (TB_Ticket_Lin linTicket : this.tickets_lin) {
            Log.d(TAG, "ordenaVectorBueno: Linea: "+i+" | "+linTicket.getDescripcion());
            i = i+1;
        }

    }


    /**
     * Runs the same grouping and reversal as ordenaVectorBueno with the same result. Only the log
     * tag and messages differ.
     */
    public void ordenaVectorPantallaImagenes(){
        Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: Dentro del metodo ordena vector");
        ArrayList<TB_Ticket_Lin> tickets_lin = getTickets_lin();
        Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: Estado del ticket antes de ordenar");
        int i = 1;
        for (TB_Ticket_Lin linTicket : tickets_lin) {
            Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: Linea: "+i+" | "+linTicket.getDescripcion());
            i = i+1;
        }

        ArrayList<Integer> lineasAremover = new ArrayList<>();
        for (int i2 = tickets_lin.size() - 1; i2 >=0; i2--) {
            int num_extras = tickets_lin.get(i2).getArt_extras().size();

            Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: Linea "+i2+": " + tickets_lin.get(i2).getDescripcion() + ": Numero de extras:"  + num_extras);
            if(num_extras!=0) {
                int parentLin = tickets_lin.get(i2).getIdLinTicket();
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: Linea "+i2+": parentLin" + parentLin);
                Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: recorre toda lista");
                ArrayList<TB_Ticket_Lin> lineasExtra = new ArrayList<>();

                for(int j=tickets_lin.size()-1;j>=0;j--){
                    Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: linea "+j+": "+tickets_lin.get(j).getDescripcion());
                    for (int k=1;k<=num_extras;k++){
                        int idLinHijo = tickets_lin.get(j).getIdLinTicket();
                        Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: idLinhijo: "+idLinHijo);
                        if(idLinHijo ==  parentLin + k){
                            Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: Articulo extra: " +tickets_lin.get(j).getDescripcion());
                            tickets_lin.get(j).setIsExtra(true);
                            lineasExtra.add(tickets_lin.get(j));
                            lineasAremover.add(j);
                        }
                    }
                }

                int posPadre = i2;
                for(int w = 0;w<lineasAremover.size();w++){
                    if (lineasAremover.get(w) < i2) posPadre--;
                    remove(lineasAremover.get(w));
                }
                for (TB_Ticket_Lin extra : lineasExtra) {
                    add(posPadre, extra);
                }
                lineasAremover.clear();
            }


        }

        Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: Antes de invertir la lista");
        for (int j = 0; j<getTickets_lin().size(); j++){
            Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: linea "+j+": "+getTickets_lin().get(j));
        }
        this.tickets_lin = invertir(tickets_lin);
        i = 1;
        for (TB_Ticket_Lin linTicket : this.tickets_lin) {
            Log.d("MENU_ACTIVITY_IMAGENES", "ordenaVectorBueno: Linea: "+i+" | "+linTicket.getDescripcion());
            i = i+1;
        }
    }


    /**
     * Removes and re-inserts at the same index, which swaps in the new line and drops the old one.
     * pos must be below size.
     */
    public void reemplaza(int pos, TB_Ticket_Lin linTicket) {
        tickets_lin.remove(pos);
        tickets_lin.add(pos, linTicket);
    }

    /**
     * Works by list index, not line id, and returns the removed line. An index out of range throws
     * IndexOutOfBoundsException.
     */
    public TB_Ticket_Lin remove(int idx) {
        return tickets_lin.remove(idx);
    }

    public void setCantidadPorCobrar(double cantidadPorCobrar) {
        this.cantidadPorCobrar = cantidadPorCobrar;
    }

    public void setComensales(int comensales) {
        this.comensales = comensales;
    }

    public void setFecha(Calendar fecha) {
        this.fecha = fecha;
    }

    /**
     * Keeps the part after the first semicolon: "a;b" and "a;b;c" both store "b". With "a;", split
     * drops the trailing empty string, so aux[1] throws and the catch stores the whole "a;". Null,
     * or a value with no semicolon, is stored as given.
     */
    public void setFechaModificacion(String fechaModificacion) {
        if (fechaModificacion != null && fechaModificacion.contains(";")){
            String[] aux = fechaModificacion.split(";");

            try {
                this.fechaModificacion = aux[1];
            }catch(Exception ex){
                Log.d("prueba", "setFechaModificaciooon: "+aux[0]);
                this.fechaModificacion = fechaModificacion;
            }
        } else {
            this.fechaModificacion = fechaModificacion;
        }
    }

    public void setIdCamareroCobro(int idCamareroCobro) {
        this.idCamareroCobro = idCamareroCobro;
    }

    public void setIdCliente(int idCliente) {
        this.idCliente = idCliente;
    }

    /**
     * An empty string maps to -1. Anything else goes through Integer.parseInt, which throws
     * NumberFormatException on non-numeric text.
     */
    public void setIdCliente(String idCliente) {
        if (idCliente.equals("")) {
            this.idCliente = -1;
        } else {
            this.idCliente = Integer.parseInt(idCliente);
        }
    }

    public void setIdMesa(int idMesa) {
        this.idMesa = idMesa;
    }

    public void setIdSalon(int idSalon) {
        this.idSalon = idSalon;
    }

    public void setIdTicket(int idTicket) {
        this.idTicket = idTicket;
    }

    public void setImprimeArticuloPorTicket(String imprimeArticuloPorTicket) {
        ImprimeArticuloPorTicket = imprimeArticuloPorTicket;
    }

    public void setImprimeLineaPedido(String imprimeLineaPedido) {
        this.imprimeLineaPedido = imprimeLineaPedido;
    }

    public void setInstalacionOrigen(String instalacionOrigen) {
        this.instalacionOrigen = instalacionOrigen;
    }

    public void setOrdenado() {
        ordenado = true;
    }

    /**
     * Stores the caller's list reference in place of the current lines.
     */
    public void setTickets_lin(ArrayList<TB_Ticket_Lin> tickets_lin) {
        this.tickets_lin = tickets_lin;
    }

    /**
     * True as soon as one line has id -1 or units that differ from its original units. An empty
     * list gives false. Unlike isTicketNuevo, an id of 0 does not count as new here.
     */
    public boolean tieneLinTicketsNuevas() {
        for (TB_Ticket_Lin ticketLin : this.getTickets_lin()) {
            if (ticketLin.getIdLinTicket() == -1 || ticketLin.getUnidades()!=ticketLin.getUnidadesOriginales()) {
                return true;
            }
        }
        return false;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public double getImportePagoParcial() {
        return importePagoParcial;
    }

    public void setImportePagoParcial(double importePagoParcial) {
        this.importePagoParcial = importePagoParcial;
    }

    public int getIdTerminal() {
        return idTerminal;
    }

    public void setIdTerminal(int idTerminal) {
        this.idTerminal = idTerminal;
    }

    public void setJustiImpreso(boolean impreso){
        this.justiImpreso = impreso;
    }

    public boolean getJustiImpreso(){
        return justiImpreso;
    }
}

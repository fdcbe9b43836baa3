/*
 * Holds one article line of a menu on a ticket: its kitchen data, units, price, state, a list of
 * extra articles and ten paired comment and group text slots. The two checked-items methods turn
 * the extras and comment slots into boolean arrays indexed like a caller's list of available
 * options, with one spare final entry. The matching remove methods take an option's text and clear
 * the extra or the slot it matches. Kitchen printing is tracked twice, as a boolean and as a
 * string code, and after construction each has its own setter. Instances are Serializable, so the
 * extras list and all slots travel with the object.
 */
package talnevo.com.clases_simples;

import android.util.Log;

import talnevo.com.android_utils.UtilsGlop;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * serialVersionUID is fixed at 1, so changing the fields means old serialized lines must still
 * read back or be dropped.
 */
public class TB_Ticket_Lin_Menu implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "TB_TICKET_LIN_MENU";

//lista artículos extra

    private ArrayList<TB_Ticket_Lin_Art_Extra> art_extras= new ArrayList<TB_Ticket_Lin_Art_Extra>();

    private int idArticulo;
    private String descripcion;
    private String descripcionCocina;
    private int idGrupoCocina;
    private int idLinTicketMenu;
    private boolean impresoCocina;
    private String impresionCocina;
    private double unidades;
    private float precio;
    private int formato;
    private int estado;

    /**
     * Comment slots 1 to 10 start as empty strings rather than null, so the equalsIgnoreCase
     * chains below can call methods on them without checks; slot n pairs with grupoN.
     */
    private String comentario1="";
    private String comentario2="";
    private String comentario3="";
    private String comentario4="";
    private String comentario5="";
    private String comentario6="";
    private String comentario7="";
    private String comentario8="";
    private String comentario9="";
    private String comentario10="";

    /**
     * Group for the comment in the same-numbered slot; the value "Personalizado", ignoring case,
     * marks a custom comment and drives the final entry of the comment checked array.
     */
    private String grupo1="";
    private String grupo2="";
    private String grupo3="";
    private String grupo4="";
    private String grupo5="";
    private String grupo6="";
    private String grupo7="";
    private String grupo8="";
    private String grupo9="";
    private String grupo10="";

    private int unidadesOriginales;
    private int grupoMenu;
    private boolean checkeado;
    private boolean modificado;

    /**
     * Leaves every number at zero and impresoCocina false, but sets impresionCocina to "0" so the
     * string code is never null even before a setter runs.
     */
    public TB_Ticket_Lin_Menu() {

        this.impresionCocina = "0";

    }

    /**
     * Units arrive as an int and are widened into the double field; impresionCocina is derived
     * from imprcocina as "1" for true and "0" for false, so the two start in agreement.
     */
    public TB_Ticket_Lin_Menu(String desc, String desccocina, int idarticulo, int idgrupococina, int idlinticketmenu, boolean imprcocina, int unidades, float pvp, int formato, int estado){

        this.descripcion=desc;
        this.descripcionCocina=desccocina;
        this.idArticulo=idarticulo;
        this.idGrupoCocina=idgrupococina;
        this.idLinTicketMenu=idlinticketmenu;
        this.impresoCocina=imprcocina;
        this.unidades=unidades;
        this.precio=pvp;
        this.formato=formato;
        this.estado=estado;

        if (imprcocina){
            this.impresionCocina = "1";
        }else{
            this.impresionCocina = "0";
        }

        this.checkeado = false;

    }

    /**
     * Builds flags parallel to lista: flag j is true when some extra on this line matches
     * lista[j]. Each selected extra's description is lowercased and passed through
     * UtilsGlop.capitalizamosString, then compared case-sensitively with the available
     * description. The array is one longer than lista, and this method never sets that last entry.
     */
    public boolean[] getArtExtraCheckedItems(ArrayList<TB_Ticket_Lin_Art_Extra> lista){

        //Getion de array con checked para la lista de extras del ARTICULO del menú

        int j = 0;
        // With lista null the array has a single false entry; with three available extras it has
        // four entries, indexes 0 to 2 for the extras.
        boolean checkedItems[] = new boolean[lista == null ? 1 : lista.size()+1];

        for(TB_Ticket_Lin_Art_Extra comentarioChecked : art_extras) {
            for(TB_Ticket_Lin_Art_Extra comentariosDispo: lista) {

                //Comprobamos si el artículo en la lista de artículos tiene algún artículo que coincida con el de la lista de artículos extras

                String nuevacomention= UtilsGlop.capitalizamosString(comentarioChecked.getDescripcion().toLowerCase());

                if(nuevacomention.equals(comentariosDispo.getDescripcion())){
                    checkedItems[j] = true;
                }

                // j follows the inner loop's position in lista, so it must be reset after each
                // selected extra to line the next pass up with index 0 again.
                j++;
            }

            //Volvemos a 0
            j = 0;
        }

        return checkedItems;
    }

    /**
     * Reads the slots of lineaMenu, not of this object, and returns flags indexed like lista with
     * one extra final entry for the custom option. For example, with lista holding "Sin sal" and
     * "Poco hecho" and lineaMenu having comentario2 "SIN SAL" with an empty group, the result is
     * true, false, false.
     */
    public boolean[] getComentariosCheckedItems(ArrayList<TB_Ticket_Lin_Comentario> lista, TB_Ticket_Lin_Menu lineaMenu){
        /*Rellenamos el array de comentarios para utilizarlo como checked*/

        boolean checkedItems[] = new boolean[lista == null ? 1 : lista.size()+1];   //El tamaño es (comentarios + 1) por si hay que añadir el caso de "Otro" (o "Personalizado")

        // Slots are tested in order 1 to 10. The first slot whose comment matches lista[i],
        // ignoring case, and whose group is not "Personalizado", sets flag i. Any slot whose
        // group is "Personalizado" sets the last flag.
        for(int i = 0; i < checkedItems.length - 1; i++) {  //Hemos de considerar el caso de "Otro"

            //Ponemos a true la casilla que se corresponda con el artículo de lista de menús (tiene en cuenta si es de tipo personalizado), el último es Otro/Personalizado
            //Ponemos a true ese último, es decir, el Otro/Personalizado

            if (!lineaMenu.getComentario1().equalsIgnoreCase(lista.get(i).getComentario()) || lineaMenu.getGrupo1().equalsIgnoreCase("Personalizado")) {
                if (!lineaMenu.getComentario2().equalsIgnoreCase(lista.get(i).getComentario()) || lineaMenu.getGrupo2().equalsIgnoreCase("Personalizado")) {
                    if (!lineaMenu.getComentario3().equalsIgnoreCase(lista.get(i).getComentario()) || lineaMenu.getGrupo3().equalsIgnoreCase("Personalizado")) {
                        if (!lineaMenu.getComentario4().equalsIgnoreCase(lista.get(i).getComentario()) || lineaMenu.getGrupo4().equalsIgnoreCase("Personalizado")) {
                            if (!lineaMenu.getComentario5().equalsIgnoreCase(lista.get(i).getComentario()) || lineaMenu.getGrupo5().equalsIgnoreCase("Personalizado")) {
                                if (!lineaMenu.getComentario6().equalsIgnoreCase(lista.get(i).getComentario()) || lineaMenu.getGrupo6().equalsIgnoreCase("Personalizado")) {
                                    if (!lineaMenu.getComentario7().equalsIgnoreCase(lista.get(i).getComentario()) || lineaMenu.getGrupo7().equalsIgnoreCase("Personalizado")) {
                                        if (!lineaMenu.getComentario8().equalsIgnoreCase(lista.get(i).getComentario()) || lineaMenu.getGrupo8().equalsIgnoreCase("Personalizado")) {
                                            if (!lineaMenu.getComentario9().equalsIgnoreCase(lista.get(i).getComentario()) || lineaMenu.getGrupo9().equalsIgnoreCase("Personalizado")) {
                                                if (!lineaMenu.getComentario10().equalsIgnoreCase(lista.get(i).getComentario()) || lineaMenu.getGrupo10().equalsIgnoreCase("Personalizado")) {
                                                } else{
                                                    checkedItems[i] = true;
                                                }
                                            } else {
                                                checkedItems[i] = true;
                                            }
                                        } else {
                                            checkedItems[i] = true;
                                        }
                                    } else {
                                        checkedItems[i] = true;
                                    }
                                } else {
                                    checkedItems[i] = true;
                                }
                            } else {
                                checkedItems[i] = true;
                            }
                        } else {
                            checkedItems[i] = true;
                        }
                    } else {
                        checkedItems[i] = true;
                    }
                } else {
                    checkedItems[i] = true;
                }
            } else {
                checkedItems[i] = true;
            }
        }

        // Runs separately from the matching loop, so the custom flag is set whenever any of the
        // ten groups is "Personalizado", even when lista is null and the matching loop has no
        // iterations.
        for (String grupo : new String[]{lineaMenu.getGrupo1(), lineaMenu.getGrupo2(), lineaMenu.getGrupo3(), lineaMenu.getGrupo4(), lineaMenu.getGrupo5(),
                lineaMenu.getGrupo6(), lineaMenu.getGrupo7(), lineaMenu.getGrupo8(), lineaMenu.getGrupo9(), lineaMenu.getGrupo10()}) {
            if (grupo.equalsIgnoreCase("Personalizado")) {
                checkedItems[checkedItems.length - 1] = true;
            }
        }

        return checkedItems;
    }

    /**
     * Writes each extra's index and description to the debug log, in list order.
     */
    public void muestraArticulosExtra(){
        for(int i=0;i<art_extras.size();i++){
            Log.d(TAG, "muestraArticulosExtra: "+ i + " - " +art_extras.get(i).getDescripcion());
        }

    }

    /**
     * The argument is expected in the displayed form "(+) " plus the description, compared in
     * upper case; for example an extra "Queso" is matched by "(+) queso". Only the first match is
     * removed, and the method returns right after remove, so the for-each loop never advances over
     * the changed list, which would otherwise throw ConcurrentModificationException.
     */
    public boolean removeArticuloExtra(String artextra){
        for(TB_Ticket_Lin_Art_Extra temp: art_extras){
            String prueba = "(+) "+temp.getDescripcion().toUpperCase();
            if(prueba.equals(artextra.toUpperCase())){
                Log.d(TAG, "removeArticuloExtra: Elimina extra: " + temp.getDescripcion());
                return art_extras.remove(temp);

            }
        }
        return false;
    }

    /**
     * Clears the first slot of lineaMenu whose comment text equals the argument, ignoring case,
     * emptying its group too; later slots with the same text stay. The result is false in every
     * path, whether or not a slot was cleared.
     */
    public boolean removeComentario(String comentario, TB_Ticket_Lin_Menu lineaMenu){

        // Both labels for the custom option are normalised to "Personalizado", so a slot holding
        // that text is found whichever label the caller passed; the match is on the comment text,
        // not on the group.
        if (comentario.equals("Otro...")||comentario.equals("Personalizado")){
            comentario = "Personalizado";
        }

        if (lineaMenu.getComentario1().equalsIgnoreCase(comentario)){
            lineaMenu.setComentario1("");
            lineaMenu.setGrupo1("");
        }else if (lineaMenu.getComentario2().equalsIgnoreCase(comentario)){
            lineaMenu.setComentario2("");
            lineaMenu.setGrupo2("");
        }else if (lineaMenu.getComentario3().equalsIgnoreCase(comentario)){
            lineaMenu.setComentario3("");
            lineaMenu.setGrupo3("");
        }else if (lineaMenu.getComentario4().equalsIgnoreCase(comentario)){
            lineaMenu.setComentario4("");
            lineaMenu.setGrupo4("");
        }else if (lineaMenu.getComentario5().equalsIgnoreCase(comentario)){
            lineaMenu.setComentario5("");
            lineaMenu.setGrupo5("");
        }else if (lineaMenu.getComentario6().equalsIgnoreCase(comentario)){
            lineaMenu.setComentario6("");
            lineaMenu.setGrupo6("");
        }else if (lineaMenu.getComentario7().equalsIgnoreCase(comentario)){
            lineaMenu.setComentario7("");
            lineaMenu.setGrupo7("");
        }else if (lineaMenu.getComentario8().equalsIgnoreCase(comentario)){
            lineaMenu.setComentario8("");
            lineaMenu.setGrupo8("");
        }else if (lineaMenu.getComentario9().equalsIgnoreCase(comentario)){
            lineaMenu.setComentario9("");
            lineaMenu.setGrupo9("");
        }else if(lineaMenu.getComentario10().equalsIgnoreCase(comentario)){
            lineaMenu.setComentario10("");
            lineaMenu.setGrupo10("");
        }

        return false;
    }


    /**
     * Appends one extra per call despite the setter-style name; duplicates are not checked.
     */
    public void setArtExtras(TB_Ticket_Lin_Art_Extra extras) {
        this.art_extras.add(extras);
    }

    /**
     * Inserts at posicion using ArrayList.add, so a position outside 0 to size throws
     * IndexOutOfBoundsException.
     */
    public void add(int posicion, TB_Ticket_Lin_Art_Extra item){
        art_extras.add(posicion, item);
    }

    /**
     * Returns the list held by this object itself, so callers that add or remove through it change
     * this line's extras directly.
     */
    public ArrayList<TB_Ticket_Lin_Art_Extra> getArtExtras() {
        return art_extras;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescripcionCocina() {
        return descripcionCocina;
    }

    public void setDescripcionCocina(String descripcionCocina) {
        this.descripcionCocina = descripcionCocina;
    }

    public int getIdArticulo() {
        return idArticulo;
    }

    public void setIdArticulo(int idArticulo) {
        this.idArticulo = idArticulo;
    }

    public int getIdGrupoCocina() {
        return idGrupoCocina;
    }

    public void setIdGrupoCocina(int idGrupoCocina) {
        this.idGrupoCocina = idGrupoCocina;
    }

    public int getIdLinTicketMenu() {
        return idLinTicketMenu;
    }

    public void setIdLinTicketMenu(int idLinTicketMenu) {
        this.idLinTicketMenu = idLinTicketMenu;
    }

    public boolean isImpresoCocina() {
        return impresoCocina;
    }
    /**
     * Reports the boolean as "1" or "0"; it can differ from getImpresionCocina, which returns the
     * separate string field that this object's setters change independently.
     */
    public String getImpresoCocina(){
        if (impresoCocina){
            return "1";
        }else{
            return "0";
        }
    }
    /**
     * Codes "1" and "2" both mean printed; the empty string and every other code mean not printed.
     * A null argument throws NullPointerException at the first equals call. impresionCocina is
     * left unchanged.
     */
    public void setImpresoCocina(String impcod) {

        if(!impcod.equals("")){
            if(impcod.equals("1") || impcod.equals("2")){
                this.impresoCocina = true;
            }else{
                this.impresoCocina = false;
            }
        }else{
            this.impresoCocina = false;
        }


    }

    public double getUnidades() {
        return unidades;
    }

    public void setUnidades(double unidades) {
        this.unidades = unidades;
    }

    public float getPrecio() {
        return precio;
    }

    public void setPrecio(float precio) {
        this.precio = precio;
    }


    public int getEstado() {
        return estado;
    }

    /**
     * Takes the state as text and parses it, so a non-numeric string such as "" throws
     * NumberFormatException and leaves the previous state.
     */
    public void setEstado(String impcod) {
        this.estado = Integer.parseInt(impcod);
    }

    public int getFormato() {
        return formato;
    }

    public void setFormato(int formato) {
        this.formato = formato;
    }

    public String getComentario1() {
        return comentario1;
    }

    public void setComentario1(String comentario1) {
        this.comentario1 = comentario1;
    }

    public String getComentario2() {
        return comentario2;
    }

    public void setComentario2(String comentario2) {
        this.comentario2 = comentario2;
    }

    public String getComentario3() {
        return comentario3;
    }

    public void setComentario3(String comentario3) {
        this.comentario3 = comentario3;
    }

    public String getComentario4() {
        return comentario4;
    }

    public void setComentario4(String comentario4) {
        this.comentario4 = comentario4;
    }

    public String getComentario5() {
        return comentario5;
    }

    public void setComentario5(String comentario5) {
        this.comentario5 = comentario5;
    }

    public String getComentario6() {
        return comentario6;
    }

    public void setComentario6(String comentario6) {
        this.comentario6 = comentario6;
    }

    public String getComentario7() {
        return comentario7;
    }

    public void setComentario7(String comentario7) {
        this.comentario7 = comentario7;
    }

    public String getComentario8() {
        return comentario8;
    }

    public void setComentario8(String comentario8) {
        this.comentario8 = comentario8;
    }

    public String getComentario9() {
        return comentario9;
    }

    public void setComentario9(String comentario9) {
        this.comentario9 = comentario9;
    }

    public String getComentario10() {
        return comentario10;
    }

    public void setComentario10(String comentario10) {
        this.comentario10 = comentario10;
    }

    public String getGrupo1() {
        return grupo1;
    }

    public void setGrupo1(String grupo1) {
        this.grupo1 = grupo1;
    }

    public String getGrupo2() {
        return grupo2;
    }

    public void setGrupo2(String grupo2) {
        this.grupo2 = grupo2;
    }

    public String getGrupo3() {
        return grupo3;
    }

    public void setGrupo3(String grupo3) {
        this.grupo3 = grupo3;
    }

    public String getGrupo4() {
        return grupo4;
    }

    public void setGrupo4(String grupo4) {
        this.grupo4 = grupo4;
    }

    public String getGrupo5() {
        return grupo5;
    }

    public void setGrupo5(String grupo5) {
        this.grupo5 = grupo5;
    }

    public String getGrupo6() {
        return grupo6;
    }

    public void setGrupo6(String grupo6) {
        this.grupo6 = grupo6;
    }

    public String getGrupo7() {
        return grupo7;
    }

    public void setGrupo7(String grupo7) {
        this.grupo7 = grupo7;
    }

    public String getGrupo8() {
        return grupo8;
    }

    public void setGrupo8(String grupo8) {
        this.grupo8 = grupo8;
    }

    public String getGrupo9() {
        return grupo9;
    }

    public void setGrupo9(String grupo9) {
        this.grupo9 = grupo9;
    }

    public String getGrupo10() {
        return grupo10;
    }

    public void setGrupo10(String grupo10) {
        this.grupo10 = grupo10;
    }

    public String getImpresionCocina() {
        return impresionCocina;
    }

    /**
     * An empty string is ignored and keeps the previous code, which is "0" after either
     * constructor unless set since; any other value, whatever its content, replaces it.
     */
    public void setImpresionCocina(String impresionCocina) {

        if (!impresionCocina.equals("")) {
            this.impresionCocina = impresionCocina;
        }
    }

    public int getGrupoMenu() {
        return grupoMenu;
    }

    public void setGrupoMenu(int grupoMenu) {
        this.grupoMenu = grupoMenu;
    }

    public boolean getIsChecked() {
        return checkeado;
    }

    public void setIsChecked(boolean check) {
        this.checkeado = check;
    }

    /**
     * Linear search by extra id returning the first matching index, or -1 when no extra has that
     * id, including when the list is empty.
     */
    public int posicionArticuloExtra(int idArticuloExtra) {
        for(int i=0;i<art_extras.size();i++){
            if(art_extras.get(i).getIdArticuloExtra() == idArticuloExtra){
                return i;
            }
        }
        return -1;
    }

    public boolean getModificado() {
        return modificado;
    }

    public void setModificado(boolean modificado) {
        this.modificado = modificado;
    }
}

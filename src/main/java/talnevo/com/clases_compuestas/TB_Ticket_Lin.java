/*
 * Holds one ticket line: its article, employee, format and kitchen-group ids, descriptions, unit
 * price, units, kitchen-print flag, tax figures and four lists of extras, menu articles, comments
 * and details. Constructors fill the scalar fields, and every constructor, including the empty
 * one, sets importeBase to -2000. The add, find, position and remove methods work on those lists
 * by linear search and act on the first match only. Getters return the lists themselves and
 * setters store the caller's list, so changes made through either side are shared. Several flags
 * leave as "0"/"1" strings, and getEsMenu/isEsMenu derive the menu state from articulosMenu rather
 * than from the esMenu field.
 */
package talnevo.com.clases_compuestas;

import android.util.Log;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Serializable, so when a line is serialized its four lists are written with it, and
 * serialVersionUID stays fixed at 1.
 */
public class TB_Ticket_Lin implements Serializable {

	private final String TAG = "TB_ticket_lin";

	private static final long serialVersionUID = 1L;
	/**
	 * idParentLin holds the parent article id as text; the extra constructor fills it with
	 * String.valueOf of an int id. impresionCocina holds "0" or "1" from the constructors, but
	 * setImpresionCocina accepts any non-empty text.
	 */
	private String descripcion, descripcionCocina, idParentLin, instalacionOrigen, impresionCocina;
	private int idArticulo, idEmpleado, idFormato, idLinTicket,
			idGrupoCocina, estado;
	//Importe por unidad
	private float importeUd;
	//Importe base. Por defecto sera -2000
	private float importeBase;
	/**
	 * The esMenu field is set only by constructors and setEsMenu, and it is read only by
	 * isMenuYNoOrdenado. The ordenado flag starts false, and setOrdenado is the only code that
	 * changes it.
	 */
	private boolean importeModificado, unidadesModificadas, esMenu, esExtra, checkeado, comYArtAuto, preguntaDescripcion, ordenado;
	//Si esta marcado, suma el importe del articulo al importe del menu
	private boolean sumaPrArt;
	/**
	 * importeAnterior is only stored and returned by this class; nothing here computes it.
	 */
	private float unidades, unidadesOriginales, importeAnterior;
	private int numExtrasMarcados, idLinTicketOriginal;
	/**
	 * The lists start empty so the add methods work on a freshly built line. The list-taking
	 * constructor and the set methods replace these lists with the caller's own objects, and a
	 * null passed there makes later add or lookup calls throw NullPointerException.
	 */
	private ArrayList<TB_Ticket_Lin_Art_Extra> art_extras = new ArrayList<TB_Ticket_Lin_Art_Extra>();
	private ArrayList<TB_Ticket_Lin_Menu> articulosMenu = new ArrayList<TB_Ticket_Lin_Menu>();
	private ArrayList<TB_Ticket_Lin_Comentario> comentarios = new ArrayList<TB_Ticket_Lin_Comentario>();
	private ArrayList<TB_Ticket_Lin_Detalle> detalles = new ArrayList<TB_Ticket_Lin_Detalle>();
	private boolean extraDeMenu = false;

	//VATS
	private double porcentajeIva, baseImponible, importeIva;
	private String tarifaMenuSumar;

    private String NoGComanda;

	public TB_Ticket_Lin(){
		importeBase = -2000.0f;
	}

	/**
	 * Constructor de una linea a partir de un articulo extra
	 * @param extra
	 */
	public TB_Ticket_Lin(TB_Ticket_Lin_Art_Extra extra) {
		// Turns an extra into a standalone line of one unit that uses the same text for the plain
		// and kitchen descriptions. The parent is the extra's article id as text, so an extra of
		// article 15 gives idParentLin "15"; idLinTicket, idEmpleado and idFormato keep their
		// default of 0.
		this.descripcion = extra.getDescripcion();
		this.descripcionCocina = extra.getDescripcion();
		this.esMenu = false;
		this.idArticulo = extra.getIdArticuloExtra();
		this.importeUd = extra.getPrecio();
		this.instalacionOrigen = extra.getInstalacionOrigen();
		this.unidades = 1.0f; this.unidadesOriginales = 1.0f;
		this.idParentLin = String.valueOf(extra.getIdArticulo());
		this.esExtra = true;
		impresionCocina = "0";
		importeBase = -2000.0f;
		Log.d(TAG, "TB_Ticket_Lin: Cantidad: " + unidades);
	}

	public TB_Ticket_Lin(String descripcion, String descripcionCocina, boolean esMenu, int idArticulo,  int idEmpleado, int idFormato,
						 int idGrupoCocina, int idLinTicket,
						 float importeUd, boolean importeModificado, String instalacionOrigen, float unidades, float unidadesOriginales,
						 int estado) {
		// idParentLin is not passed here and stays null.
		this.descripcion = descripcion;
		this.descripcionCocina = descripcionCocina;
		this.esMenu = esMenu;
		this.idArticulo = idArticulo; this.idEmpleado = idEmpleado;
		this.idFormato = idFormato; this.idGrupoCocina = idGrupoCocina; this.idLinTicket =
				idLinTicket;
		this.importeUd = importeUd; this.importeModificado = importeModificado;
		this.instalacionOrigen = instalacionOrigen;
		this.unidades = unidades; this.unidadesOriginales = unidadesOriginales;
		this.estado = estado;
		checkeado = false;
		numExtrasMarcados = 0;
		impresionCocina = "0";
		importeBase = -2000.0f;
	}

	/**
	 * Constructor de una linea cuando ya la tenemos en Tickets_Lin y estamos volviendo a constuir
	 * la linea
	 * @param descripcion
	 * @param descripcionCocina
	 * @param esMenu
	 * @param idArticulo
	 * @param idEmpleado
	 * @param idFormato
	 * @param idGrupoCocina
	 * @param idLinTicket
	 * @param importeUd
	 * @param importeModificado
	 * @param instalacionOrigen
	 * @param unidades
	 * @param unidadesOriginales
	 * @param idParentLin
	 * @param estado
	 */
	public TB_Ticket_Lin(String descripcion, String descripcionCocina, boolean esMenu, int idArticulo,  int idEmpleado, int idFormato,
						 int idGrupoCocina, int idLinTicket,
						 float importeUd, boolean importeModificado, String instalacionOrigen, float unidades, float unidadesOriginales, String
			idParentLin, int estado) {

		this.descripcion = descripcion; this.descripcionCocina = descripcionCocina; this.esMenu =
				esMenu; this.idArticulo = idArticulo;
		this.idEmpleado = idEmpleado;
		this.idFormato = idFormato; this.idGrupoCocina = idGrupoCocina; this.idLinTicket =
				idLinTicket;
		this.importeUd = importeUd; this.importeModificado = importeModificado;
		this.instalacionOrigen = instalacionOrigen;
		this.unidades = unidades; this.unidadesOriginales = unidadesOriginales; this.idParentLin = idParentLin; this.estado = estado;

		checkeado = false;
		impresionCocina = "0";
		importeBase = -2000.0f;
	}

	/**
	 * Constructor de una linea cuando ya la tenemos en Tickets_Lin y estamos volviendo a constuir
	 * la linea
	 * @param descripcion
	 * @param descripcionCocina
	 * @param esMenu
	 * @param idArticulo
	 * @param idEmpleado
	 * @param idFormato
	 * @param idGrupoCocina
	 * @param idLinTicket
	 * @param importeUd
	 * @param importeModificado
	 * @param instalacionOrigen
	 * @param unidades
	 * @param unidadesOriginales
	 * @param detalles
	 * @param comentarios
	 * @param art_extras
	 * @param estado
	 */
	public TB_Ticket_Lin(String descripcion, String descripcionCocina, boolean esMenu, int idArticulo,  int idEmpleado, int idFormato,
						 int idGrupoCocina, int idLinTicket,
						 float importeUd, boolean importeModificado, String instalacionOrigen, float unidades, float unidadesOriginales, ArrayList<TB_Ticket_Lin_Detalle>
			detalles, ArrayList<TB_Ticket_Lin_Comentario> comentarios, ArrayList<TB_Ticket_Lin_Art_Extra> art_extras, int estado) {

		// The three lists are adopted as given rather than copied, so the caller and this line
		// share them.
		this.descripcion = descripcion; this.descripcionCocina = descripcionCocina; this.esMenu =
				esMenu; this.idArticulo = idArticulo;
		this.idEmpleado = idEmpleado;
		this.idFormato = idFormato; this.idGrupoCocina = idGrupoCocina; this.idLinTicket =
				idLinTicket;
		this.importeUd = importeUd; this.importeModificado = importeModificado;
		this.instalacionOrigen = instalacionOrigen; this.unidades = unidades;
		this.unidadesOriginales = unidadesOriginales; this.detalles = detalles; this.comentarios =
				comentarios; this.art_extras = art_extras; this.estado = estado;

        checkeado = false;
		impresionCocina = "0";
		importeBase = -2000.0f;
	}

	public TB_Ticket_Lin(String descripcion, String descripcionCocina, boolean esMenu, int idArticulo,  int idEmpleado, int idFormato,
						 int idGrupoCocina, int idLinTicket, float importeUd, boolean importeModificado,
						 boolean imprimeCocina, String instalacionOrigen, float unidades, float unidadesOriginales, String idParentLin, int estado) {

		this.descripcion = descripcion;
		this.descripcionCocina = descripcionCocina;
		this.esMenu = esMenu;
		this.idArticulo = idArticulo; this.idEmpleado = idEmpleado;
		this.idFormato = idFormato;
		this.idGrupoCocina = idGrupoCocina; this.idLinTicket = idLinTicket;
		this.importeUd = importeUd; this.importeModificado = importeModificado;
		// The boolean becomes the string form used by impresionCocina: true gives "1", false gives
		// "0".
		if(imprimeCocina){
			this.impresionCocina = "1";
		} else {
			this.impresionCocina = "0";
		}
		this.instalacionOrigen = instalacionOrigen;
		this.unidades = unidades; this.unidadesOriginales = unidadesOriginales;
		this.idParentLin = idParentLin; this.estado = estado;
        checkeado = false;
		numExtrasMarcados = 0;
		importeBase = -2000f;

	}

	public TB_Ticket_Lin(String descripcion, String descripcionCocina, boolean esMenu, int idArticulo,  int idEmpleado, int idFormato,
						 int idGrupoCocina, int idLinTicket, float importeUd, boolean importeModificado,
						 boolean imprimeCocina, String instalacionOrigen, float unidades, float unidadesOriginales, String idParentLin, int estado, boolean esExtra) {

		this.descripcion = descripcion;
		this.descripcionCocina = descripcionCocina;
		this.esMenu = esMenu;
		this.idArticulo = idArticulo; this.idEmpleado = idEmpleado;
		this.idFormato = idFormato;
		this.idGrupoCocina = idGrupoCocina; this.idLinTicket = idLinTicket;
		this.importeUd = importeUd; this.importeModificado = importeModificado;
		if(imprimeCocina){
			this.impresionCocina = "1";
		} else {
			this.impresionCocina = "0";
		}
		this.instalacionOrigen = instalacionOrigen;
		this.unidades = unidades; this.unidadesOriginales = unidadesOriginales;
		this.idParentLin = idParentLin; this.estado = estado;
		checkeado = false;
		numExtrasMarcados = 0;
		// The only difference from the previous constructor is that esExtra is set here.
		this.esExtra = esExtra;
		importeBase = -2000f;

	}

	public void add(int location, TB_Ticket_Lin_Art_Extra object) {
		// location must lie between 0 and the current size, or ArrayList throws
		// IndexOutOfBoundsException; entries at and after it shift one place right.
		art_extras.add(location, object);
	}

	public void add(int location, TB_Ticket_Lin_Comentario object) {
		comentarios.add(location, object);
	}

	public void add(int location, TB_Ticket_Lin_Detalle object) {

		detalles.add(location, object);
	}

	public void add(int location, TB_Ticket_Lin_Menu object) {
		articulosMenu.add(location, object);
	}

	public boolean add(TB_Ticket_Lin_Art_Extra object) {
		// ArrayList.add always returns true, so callers can ignore the result.
		return art_extras.add(object);
	}

	public boolean add(TB_Ticket_Lin_Comentario object) {

		return comentarios.add(object);
	}

	public boolean add(TB_Ticket_Lin_Detalle object) {

		return detalles.add(object);
	}

	public boolean add(TB_Ticket_Lin_Menu object) {

		return articulosMenu.add(object);
	}

	public void eliminaLineasDetalles(ArrayList<TB_Ticket_Lin_Detalle> detallesAEliminar){

		// removeAll relies on TB_Ticket_Lin_Detalle.equals and drops every matching occurrence,
		// not just the first.
		detalles.removeAll(detallesAEliminar);

	}

	//El resultado depende del ultimo articulo del menu
	public boolean esMenuCompleto(){
		// An empty menu list returns false. Flags of "1","0","1" give true, because each element
		// overwrites the result.
		boolean esCompleto = false;

		for(TB_Ticket_Lin_Menu menu: articulosMenu){
			if(menu.getImpresoCocina().equals("1")){
				esCompleto = true;
			} else {
				esCompleto = false;
			}
		}

		return esCompleto;
	}


	public TB_Ticket_Lin_Menu findByIdArticulo(int idArticuloMenu){

		// Returns the first menu article with this id in list order, or null when there is none.
		TB_Ticket_Lin_Menu res = null;

		for(TB_Ticket_Lin_Menu artMenu: articulosMenu){
			if(artMenu.getIdArticulo() == idArticuloMenu){
				res = artMenu;
				break;
			}
		}

		return res;
	}

	public boolean[] getArtExtraCheckedItems(ArrayList<TB_Ticket_Lin_Art_Extra>
			art_extraModel) {

		// Only logs the current extras and has no effect on the result.
		for(int i = 0; i < art_extras.size(); i++){
			Log.d(TAG, "getArtExtraCheckedItems: Extras seleccionado en pos " + i + ": " +
                    "" + art_extras.get(i).getDescripcion());
		}

		// A null model gives a zero-length array. Java sets each slot to false, so only matches
		// are written below.
		boolean[] extras = new boolean[art_extraModel == null ? 0 : art_extraModel.size()];
		for (int a = 0; a < extras.length-1; a++) {
			extras[a] = false;
		}
		if(art_extraModel != null) {
			for (int i = 0; i < art_extraModel.size(); i++) {
				for (int j = 0; j < art_extras.size(); j++) {
					// Both descriptions are lower-cased, so "Queso" in the model matches "queso"
					// on the line. The break stops at the first hit for that model entry.
					if (art_extraModel.get(i).getDescripcion().toLowerCase().equals
							(art_extras.get(j).getDescripcion().toLowerCase())) {
						extras[i] = true;
						break;
					}
				}
			}
		}
		return extras;
	}

	public ArrayList<TB_Ticket_Lin_Art_Extra> getArt_extras() {
		return art_extras;
	}

	/**
	 * Splits same-id menu articles by kitchen group: this method returns the first one whose group
	 * is not -1, and the next method returns the first one whose group is -1.
	 */
	public TB_Ticket_Lin_Menu getArticuloConGrupoDeCocinaByIdArticulo(int idArticuloMenu){
		TB_Ticket_Lin_Menu res = null;

		for(TB_Ticket_Lin_Menu tb_ticket_lin_menu: articulosMenu){
			if(tb_ticket_lin_menu.getIdArticulo() == idArticuloMenu && tb_ticket_lin_menu
					.getIdGrupoCocina() != -1){
				res = tb_ticket_lin_menu;
				break;
			}
		}

		return res;
	}

	public TB_Ticket_Lin_Menu getArticuloSinGrupoDeCocinaByIdArticulo(int idArticuloMenu){
		TB_Ticket_Lin_Menu res = null;

		for(TB_Ticket_Lin_Menu tb_ticket_lin_menu: articulosMenu){
			if(tb_ticket_lin_menu.getIdArticulo() == idArticuloMenu && tb_ticket_lin_menu.getIdGrupoCocina() == -1){
				res = tb_ticket_lin_menu;
				break;
			}
		}

		return res;
	}

	public ArrayList<TB_Ticket_Lin_Menu> getArticulosMenu() {

		return articulosMenu;
	}

	/*
 *  Función para obtener el indice correspondiente a una descripción en un array de articulos
 *  de menu
 */
	public int getIndexForDescripcion(String desc){

		// pos counts the entries passed before a match, so it ends equal to the list size when
		// nothing matches.
		int pos = 0;


		for(TB_Ticket_Lin_Menu box: articulosMenu){
			// The stored description is lower-cased and passed through
			// UtilsGlop.capitalizamosString, then compared with desc ignoring case.
			if(UtilsGlop.capitalizamosString(box.getDescripcion().toLowerCase()).equalsIgnoreCase(desc)){
				break;
			}
			pos++;
		}

		//Devolvemos -1 si no se encuentra el item
		if(pos == articulosMenu.size()){
			// With three entries and no match, pos reaches 3 and becomes -1. An empty list gives
			// 0, which also becomes -1.
			pos = -1;
		}

		return pos;

	}




	public ArrayList<TB_Ticket_Lin_Menu> getArticulosMenuByIdArticulo(int idArticuloMenu){

		// Builds a new list with every menu article of this id, in order, and leaves it empty when
		// there is none.
		ArrayList<TB_Ticket_Lin_Menu> filteredList = new ArrayList<TB_Ticket_Lin_Menu>();

		for(TB_Ticket_Lin_Menu menu: articulosMenu){
			if(menu.getIdArticulo() == idArticuloMenu){
				filteredList.add(menu);
			}
		}

		return filteredList;
	}

	public TB_Ticket_Lin_Comentario getComentario(String comScrollCliente){
		TB_Ticket_Lin_Comentario comentarioRes = null;

		// "Otro.." (two dots) is searched for as "Personalizado". The search is an exact,
		// case-sensitive text match, and a null argument throws NullPointerException.
		if(comScrollCliente.equals("Otro..")){
			comScrollCliente = "Personalizado";
		}

		for(TB_Ticket_Lin_Comentario comentario: comentarios){

			if (comentario.getComentario().equals(comScrollCliente)){
				comentarioRes = comentario;
				break;
			}
		}

		return comentarioRes;
	}

	public ArrayList<TB_Ticket_Lin_Comentario> getComentarios(){

		return comentarios;
	}

	public boolean[] getComentariosCheckedItems(ArrayList<TB_Ticket_Lin_Comentario> comsModel){

		int comModelSize = 0;
		if(comsModel == null){
			comModelSize = 0;
		} else {
			comModelSize = comsModel.size();
		}
		//La ultima posicion corresponde al comentario personalizado
		boolean[] comentarios = new boolean[comModelSize+1];


		// The array has comModelSize+1 slots, so a model of 2 gives length 3 with the custom flag
		// at index 2. pos restarts at 0 for each line comment so that it tracks the model index,
		// and every model entry equal to the comment is marked.
		for(TB_Ticket_Lin_Comentario comEnLinea: this.comentarios){
			int pos = 0;
			// A comment in the custom group only sets the last slot, and continue skips the text
			// matching for it.
			if(UtilsGlop.capitalizamosString(comEnLinea.getNombreGrupoComentario().toLowerCase()).equals("Personalizado")){
				comentarios[comModelSize] = true;
				continue;
			}
			if(comsModel != null){
				for(TB_Ticket_Lin_Comentario comModel: comsModel){
					if(UtilsGlop.capitalizamosString(comEnLinea.getComentario().toLowerCase()).equals(comModel.getComentario())){
						comentarios[pos] = true;
					}
					pos = pos + 1;
				}
			}
		}



		return comentarios;
	}

	/**
	 * Funcion que devuelve el numero de comentarios para crear apra la linea
	 * del ticket;
	 * @param comsModel
	 * @return
	 */
	public int getComentariosItems(ArrayList<TB_Ticket_Lin_Comentario> comsModel){

		// Returns the model size, or 0 for null, without the extra custom slot that
		// getComentariosCheckedItems adds.
		int comModelSize = 0;
		if(comsModel == null){
			comModelSize = 0;
		} else {
			comModelSize = comsModel.size();
		}
		return comModelSize;
	}

	public boolean getComyArtAuto(){
		return comYArtAuto;
	}


	public String getDescripcion() {
		return descripcion;
	}

	public String getDescripcionCocina() {
		return descripcionCocina;
	}

	public ArrayList<TB_Ticket_Lin_Detalle> getDetalles(){
		return detalles;
	}

	public String getEsMenu() {
		
		// "1" whenever articulosMenu has entries, whatever the esMenu field holds, so setEsMenu
		// does not change this result.
		String esMenu = "0";
		if(!articulosMenu.isEmpty()){
			esMenu = "1";
		}
		
		return esMenu;
	}

	public int getEstado() {
		return estado;
	}

	public int getIdArticulo() {
		return idArticulo;
	}

	public int getIdEmpleado() {
		return idEmpleado;
	}

	public int getIdFormato() {
		return idFormato;
	}

	public int getIdGrupoCocina() {
		return idGrupoCocina;
	}

	public int getIdLinTicket() {
		return idLinTicket;
	}

	public int getIdLinTicketOriginal(){
		return idLinTicketOriginal;
	}

	public String getIdParentLin() {
		return idParentLin;
	}

	public String getImporteModificado(){
		// The boolean becomes "1" or "0" for callers that need the text form.
		String importeModif = "0";
		if (importeModificado){
			importeModif = "1";
		}
		return importeModif;
	}

	public float getImporteUd() {
		return importeUd;
	}

	public String getImpresionCocina() {
		return impresionCocina;
	}

	public String getInstalacionOrigen() {
		return instalacionOrigen;
	}

	public boolean getIsChecked(){
		return checkeado;
	}

	public boolean getIsExtra(){
		return esExtra;
	}

	public int getNumExtrasMarcados(){
		return numExtrasMarcados;
	}

	public boolean getPreguntaDescripcion(){
		return preguntaDescripcion;
	}

	public boolean getSumaArtMenu(){
		return sumaPrArt;
	}

	public float getUnidades() {
		return unidades;
	}

	public float getUnidadesOriginales() {
		return unidadesOriginales;
	}

	public ArrayList<TB_Ticket_Lin_Menu> invertir(ArrayList<TB_Ticket_Lin_Menu> datos){
		// Returns a new list in reverse order and leaves the input unchanged, so [A,B,C] gives
		// [C,B,A]. pos only counts iterations while invertPos walks down from the last index; a
		// null input throws NullPointerException.
		ArrayList<TB_Ticket_Lin_Menu> dataInverted = new ArrayList<TB_Ticket_Lin_Menu>();

		int invertPos = datos.size();

		for(int pos = 0; pos < datos.size(); pos ++){
			dataInverted.add(datos.get(invertPos-1));
			invertPos = invertPos-1;
		}

		return dataInverted;
	}


	public boolean isEsMenu() {
		boolean esMenu = false;
		if(!articulosMenu.isEmpty()){
			esMenu = true;
		}
		return esMenu;
	}

	public boolean isImporteModificado(){
		return importeModificado;
	}

	public boolean isMenuYNoOrdenado(){
		// Unlike isEsMenu, this reads the esMenu field set by constructors or setEsMenu, not the
		// menu list.
		return !ordenado && esMenu;
	}

	public int posicionArticuloExtra(int idExtra){

		// Returns the index of the first extra with this extra-article id, or -1.
		int pos = 0;
		for(TB_Ticket_Lin_Art_Extra art: art_extras){
			if(art.getIdArticuloExtra() == idExtra){
				return pos;
			}
			pos++;
		}

		return -1;
	}

	public int posicionArticuloExtra(String nombreExtra){
		int pos = 0;
		for(TB_Ticket_Lin_Art_Extra art: art_extras){
			// The name must carry the "(+) " prefix, so "(+) Queso" matches an extra described as
			// "Queso".
			if(("(+) " + art.getDescripcion()).equals(nombreExtra)){
				return pos;
			}
			pos++;
		}

		return -1;
	}

	public void reemplaza (int pos, TB_Ticket_Lin_Detalle tb_lin){

		// For a non-empty list, pos must be a valid index and the entry there is swapped in place.
		// For an empty list the detail is appended and pos is ignored.
		if(detalles.size() > 0){
			detalles.remove(pos);
			detalles.add(pos, tb_lin);
		} else {
			detalles.add(tb_lin);
		}
	}

	public TB_Ticket_Lin_Menu remove(int portion) {
		return articulosMenu.remove(portion);
	}

	public boolean remove(TB_Ticket_Lin_Menu object) {

		return articulosMenu.remove(object);
	}

	public void removeArticuloExtra(int pos){
		art_extras.remove(pos);

	}

	public boolean removeArticuloExtra(String comExtra){
		boolean result = false;
		for(TB_Ticket_Lin_Art_Extra art: art_extras){
			if(("(+) " + art.getDescripcion()).equals(comExtra)){
				// The break right after the removal keeps the for-each iterator from advancing
				// over the modified list, which would throw ConcurrentModificationException.
				result = art_extras.remove(art);
				break;
			}
		}

		return result;

	}

	public boolean removeByIdArticulo(int idArt){
		TB_Ticket_Lin_Menu artMenu = null;
		boolean result = false;

		for(TB_Ticket_Lin_Menu art: articulosMenu) {
			if (art.getIdArticulo() == idArt) {
				artMenu = art;
				// The break after removing the first match is needed for the same iterator reason;
				// later entries with the same id stay.
				result = articulosMenu.remove(artMenu);
				break;
			}
		}

		return result;
	}

	public boolean removeComentario(String comScrollCliente){

		// "Otro..." (three dots) or "Personalizado" first removes the first comment in the
		// "Personalizado" group. Returning from inside the loop ends the iteration right after the
		// removal.
		if(comScrollCliente.equals("Otro...") || comScrollCliente.equals("Personalizado")){
			for(TB_Ticket_Lin_Comentario com: comentarios){
				if(com.getNombreGrupoComentario().equals("Personalizado")){
					return comentarios.remove(com);
				}
			}
			//Si no hay comentario del grupo personalizado, se busca por el texto
			comScrollCliente = "Personalizado";
		}

		// Removes only the first comment with exactly this text and returns false when none
		// matches.
		for (TB_Ticket_Lin_Comentario com : comentarios) {
			if (com.getComentario().equals(comScrollCliente)) {
				return comentarios.remove(com);
			}
		}
		return false;
	}
	public void setArt_extras(ArrayList<TB_Ticket_Lin_Art_Extra> art_extras) {
		this.art_extras = art_extras;
	}

	public void setArticulosMenu(ArrayList<TB_Ticket_Lin_Menu> datos){

		articulosMenu = datos;

	}

	public void setComentarios(ArrayList<TB_Ticket_Lin_Comentario> comentarios){

		this.comentarios = comentarios;
	}

	public void setComyArtAuto(boolean comyArtAuto){
		comYArtAuto = comyArtAuto;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setDescripcionCocina(String descripcionCocina) {
		this.descripcionCocina = descripcionCocina;
	}

	public void setDetalles(ArrayList<TB_Ticket_Lin_Detalle> detalles){

		this.detalles = detalles;
	}

	public void setEsMenu(String esMenu) {
		// An empty string leaves the flag unchanged, "1" sets true and any other text sets false;
		// null throws NullPointerException.
		if(!esMenu.equals("")){
			this.esMenu = esMenu.equals("1") ? true : false;
		}
	}

	public void setEstado(String estado) {
		// Integer.parseInt throws NumberFormatException for empty or non-numeric text, and estado
		// then keeps its old value.
		this.estado = Integer.parseInt(estado);
	}

	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}

	public void setIdEmpleado(int idEmpleado) {
		this.idEmpleado = idEmpleado;
	}

	public void setIdFormato(int idFormato) {
		this.idFormato = idFormato;
	}

	public void setIdGrupoCocina(int idGrupoCocina) {
		this.idGrupoCocina = idGrupoCocina;
	}

	public void setIdGrupoCocina(String idGrupoCocina){

		try{
			// Empty text, non-numeric text and null all give -1, because the general catch also
			// traps the NullPointerException from equals. -1 is the same value the menu lookups
			// above test for.
			if(idGrupoCocina.equals("")){
				this.idGrupoCocina = -1;
			} else {
				this.idGrupoCocina = Integer.parseInt(idGrupoCocina);
			}
		} catch(Exception ex){
			this.idGrupoCocina = -1;
		}

	}

	public void setIdLinTicket(int idLinTicket) {
		this.idLinTicket = idLinTicket;
	}

	public void setIdLinTicketOriginal(int idLinOriginal){
		idLinTicketOriginal = idLinOriginal;
	}

	public void setIdParentLin(String idParentLin) {
		this.idParentLin = idParentLin;
	}

	public void setImporteModificado(int numeroEntero){

		// Only 1 counts as modified; 0, 2 or -1 all store false.
		importeModificado = numeroEntero == 1;

	}
	public void stImporteUd(float importeUd) {

		// Rounds to cents: 3.456 × 100 ≈ 345.6, Math.rint gives 346, and 346/100 = 3.46. Exact
		// halves go to the even whole number. setImporteUd stores the value unrounded.
		double importe =   Math.rint(importeUd*100)/100;

		this.importeUd = (float) importe;
	}

	public void setImpresionCocina(String impresionCocina) {

		// Empty text is ignored, so the "0" or "1" set by the constructor stays.
		if(!impresionCocina.equals("")){
			this.impresionCocina = impresionCocina;
		}
	}

	public void setInstalacionOrigen(String instalacionOrigen) {
		this.instalacionOrigen = instalacionOrigen;
	}

	public void setIsChecked(boolean checked){
		this.checkeado = checked;
	}

	public void setIsExtra(boolean isExtra){
		this.esExtra = isExtra;
	}

	public void setNumExtrasMarcados(int numExtrasMarcados){
		this.numExtrasMarcados = numExtrasMarcados;
	}

	public void setOrdenado(){
		// One-way: nothing in this class sets ordenado back to false.
		ordenado = true;
	}

	public void setPreguntaDescripcion(boolean pregunta){
		preguntaDescripcion = pregunta;
	}

	public void setSumaArtMenu(boolean sumaPrArt){
		this.sumaPrArt = sumaPrArt;
	}

	public void setUnidades(float unidades) {
		this.unidades = unidades;
	}

	public void setUnidadesOriginales(float unidadesOriginales) {
		this.unidadesOriginales = unidadesOriginales;
	}

	public void setImporteUd(float importeUd) {
		this.importeUd = importeUd;
	}

	public float getImporteBase() {
		return importeBase;
	}

	public void setImporteBase(float importeBase) {
		this.importeBase = importeBase;
	}

	public boolean isUnidadesModificadas() {
		return unidadesModificadas;
	}

	public void setUnidadesModificadas(boolean unidadesModificadas) {
		this.unidadesModificadas = unidadesModificadas;
	}

	public float getImporteAnterior() {
		return importeAnterior;
	}

	public void setImporteAnterior(float importeAnterior) {
		this.importeAnterior = importeAnterior;
	}

	public boolean isExtraDeMenu() {
		return extraDeMenu;
	}

	public void setExtraDeMenu(boolean extraDeMenu) {
		this.extraDeMenu = extraDeMenu;
	}

	public String getTarifaMenuSumar() {
		return tarifaMenuSumar;
	}

	public void setTarifaMenuSumar(String tarifaMenuSumar) {
		this.tarifaMenuSumar = tarifaMenuSumar;
	}

	public double getPorcentajeIva() {
		return porcentajeIva;
	}

	public void setPorcentajeIva(double porcentajeIva) {
		this.porcentajeIva = porcentajeIva;
	}

	public double getBaseImponible() {
		return baseImponible;
	}

	public void setBaseImponible(double baseImponible) {
		this.baseImponible = baseImponible;
	}

	public double getImporteIva() {
		return importeIva;
	}

	public void setImporteIva(double importeIva) {
		this.importeIva = importeIva;
	}

    public String getNoGComanda() {
        return NoGComanda;
    }

    public void setNoGComanda(String noGComanda) {
        NoGComanda = noGComanda;
    }

	@Override
	public String toString() {
		// Lists only identity, price and unit fields for logging; the four lists and tax figures
		// are left out.
		return "TB_Ticket_Lin{" +
				"descripcion='" + descripcion + '\'' +
				", idArticulo=" + idArticulo +
				", idFormato=" + idFormato +
				", idLinTicket=" + idLinTicket +
				", importeUd=" + importeUd +
				", idParentLin='" + idParentLin + '\'' +
				", unidades=" + unidades +
				", unidadesOriginales=" + unidadesOriginales +
				", sumaPrArt=" + sumaPrArt +
				'}';
	}
}

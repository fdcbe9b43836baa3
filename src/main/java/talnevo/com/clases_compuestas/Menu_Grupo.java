package talnevo.com.clases_compuestas;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One section of a menu, such as a course. It holds how many articles may be picked and the
 * candidate articles, both as ids and as full ArticuloTPV objects.
 */
public class Menu_Grupo implements Serializable {

	private static final long serialVersionUID = 1L;
	// descripción del grupo. Ej: Primer Plato
    private String descripcion;
    // numero de artículos seleccionables de este grupo
    private int cantidad;
    // lista que guardará los ID de los articulos que tenemos disponibles para esta selección
    private ArrayList<Integer> articulosMenu_Integer;
    // lista que guardará los los objetos de tipo articulo directamente, y no solo sus ideArticulo
    private ArrayList<ArticuloTPV> articulosMenu_artTPV;
    
    
    /**
     * Both lists stay null, so every add, contains, get and remove call throws until the setters
     * supply lists.
     */
    public Menu_Grupo() {
		
	}
    
	/**
	 * @param descripcion
	 * @param cantidad
	 */
	public Menu_Grupo(String descripcion, int cantidad) {
		// Both lists start empty, so all list methods are usable.
		super();
		this.descripcion = descripcion;
		this.cantidad = cantidad;
		this.articulosMenu_artTPV = new ArrayList<ArticuloTPV>();
		this.articulosMenu_Integer = new ArrayList<Integer>();
	}

	/**
	 * @param descripcion
	 * @param cantidad
	 * @param articulosMenu
	 */
	public Menu_Grupo(String descripcion, int cantidad,	ArrayList<Integer> articulosMenu) {
		// Only the id list is set. articulosMenu_artTPV stays null, so the ArticuloTPV methods
		// need setArticulos first.
		super();
		
		this.descripcion = descripcion;
		this.cantidad = cantidad;
		this.articulosMenu_Integer = articulosMenu;
	}

	/**
	 * Método para añadir un artículo a la lista de artículos de este grupo
	 * 
	 * @param index
	 * @param element
	 */
	public void addArticulosMenu_Integer(int index, Integer element) {
		this.articulosMenu_Integer.add(index, element);
	}
    
	/**
	 * Método para añadir un artículo a la lista de artículos de este grupo
	 * 
	 * @param e
	 * @return
	 */
	public boolean addArticulosMenu_Integer(Integer e) {
		return this.articulosMenu_Integer.add(e);
	}


	/**
	 * Método para añadir un artículo a la lista de artículos de este grupo
	 * 
	 * @param index
	 * @param element
	 */
	public void addArticulosMenu_artTPV(int index, ArticuloTPV element) {
		this.articulosMenu_artTPV.add(index, element);
	}
	
	
	
	/**
	 * Método para añadir un artículo a la lista de artículos de este grupo
	 * 
	 * @param e
	 * @return
	 */
	public boolean addArticulosMenu_artTPV(ArticuloTPV e) {
		return this.articulosMenu_artTPV.add(e);
	}
	
	/**
	 * Método para indicar si un articulo ya esta en la lista de seleccionables
	 * 
	 * @param o
	 * @return
	 */
	public boolean containsArticulosMenu_Integer(int o) {
		// The int is boxed to Integer, so the match is by numeric value.
		return this.articulosMenu_Integer.contains(o);
	}
	
	
	/**
	 * Método para indicar si un articulo ya esta en la lista de seleccionables
	 * 
	 * @param o
	 * @return
	 */
	public boolean containsArticulosMenu_artTPV(ArticuloTPV o) {
		// ArticuloTPV does not override equals, so only the same instance matches.
		return this.articulosMenu_artTPV.contains(o);
	}
	
	/**
	 * Método para devolver la lista de articulos tipo ArticuloTPV que hemos seleccionado
	 * 
	 * @return getArticulos
	 */
	public ArrayList<ArticuloTPV> getArticulos() {
		return articulosMenu_artTPV;
	}
	
	/**
	 * Método para obtener el ID del articulo que se encuentra en la sublista de este grupo
	 * 
	 * @param index
	 * @return
	 */
	public Integer getArticulosMenu_Integer(int index) {
		return this.articulosMenu_Integer.get(index);
	}
	
	/**
	 * Método para obtener la lista de ID de articulos que seleccionaremos
	 * 
	 * @return
	 */
	public ArrayList<Integer> getArticulosMenu() {
		return this.articulosMenu_Integer;
	}
	
	/**
	 * Método para convertir la lista de artículos en una lista de descripciones para mostrar
	 * en pantalla
	 * 
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getArticulosMenu_String() {
		// Each article adds two entries, its description followed by an empty string. Three
		// articles give six strings, with descriptions at positions 0, 2 and 4.
		ArrayList<String> l = new ArrayList<String>();
		
		for (ArticuloTPV artTPV : articulosMenu_artTPV) {			
			l.add(artTPV.getDescripcion());
			l.add("");
		}
		
		return l;
	}
	
	/**
	 * Método para obtener el articulo que se encuentra en la sublista de este grupo
	 * 
	 * @param index
	 * @return
	 */
	public ArticuloTPV getArticulosMenu_artTPV(int index) {
		return this.articulosMenu_artTPV.get(index);
	}
	
	

	/**
	 * Método getter
	 * 
	 * @return
	 */
	public int getCantidad() {
		return cantidad;
	}
	
	/**
	 * Método getter
	 * 
	 * @return
	 */
	public String getDescripcion() {
		return this.descripcion;
	}
	
	/**
	 * Método para eliminar una elemento de la lista de articulos
	 * 
	 * @param index
	 * @return
	 */
	public Integer removeArticulosMenu_Integer(int index) {
		// With an int argument this removes by position, not by value: removing 5 drops the sixth
		// entry, not the id 5.
		return this.articulosMenu_Integer.remove(index);
	}
	
	/**
	 * Método para eliminar un elemento de la lista de artículos, pero pasando un artículo como parámetro
	 * para indicar el elemento a eliminar
	 * 
	 * @param articulo
	 * @return
	 */
	public boolean removeArticulosMenu_Integer(ArticuloTPV articulo) {
		return this.articulosMenu_Integer.remove(Integer.valueOf(articulo.getIdArticuloTPV()));
	}
	
	/**
	 * Método para eliminar un elemento de la lista de articulos
	 * 
	 * @param index
	 * @return
	 */
	public ArticuloTPV removeArticulosMenu_artTPV(int index) {
		return this.articulosMenu_artTPV.remove(index);
	}
	
	/**
	 * Método para eliminar un elemento de la lista de artículos, pero pasando un artículo como parámetro
	 * para indicar el elemento a eliminar
	 * 
	 * @param articulo
	 * @return
	 */
	public boolean removeArticulosMenu_artTPV(ArticuloTPV articulo) {
		// Removes the first occurrence of that same instance.
		return this.articulosMenu_artTPV.remove(articulo);
	}

	/**
	 * Método setter de la lista de ArticuloTPV
	 * 
	 * @param articulos
	 */
	public void setArticulos(ArrayList<ArticuloTPV> articulos) {
		this.articulosMenu_artTPV = articulos;
	}
	
	/**
	 * Método setter de la lista de ID
	 * 
	 * @param articulos
	 */
	public void setArticulosMenu_Integer(ArrayList<Integer> articulos) {
		this.articulosMenu_Integer = articulos;
	}
	
	/**
	 * Método setter
	 * 
	 * @param cantidad
	 */
	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}
	
	/**
	 * Método setter
	 * 
	 * @param descripcion
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	
	
}

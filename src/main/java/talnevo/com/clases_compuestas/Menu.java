package talnevo.com.clases_compuestas;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A menu made of ordered groups, each saying how many articles must be chosen from it.
 */
public class Menu implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private int idMenu;
	
	private String tituloMenu;
	
	ArrayList<Menu_Grupo> grupos = new ArrayList<Menu_Grupo>();
	
	public Menu() {
		
	}
	
	
	public Menu(int idMenu, String tituloMenu) {
		super();
		this.idMenu = idMenu;
		this.tituloMenu = tituloMenu;
		
	}
	

    public Menu(int idMenu, String tituloMenu, ArrayList<Menu_Grupo> grupos) {
		super();
		ArrayList<Menu_Grupo> grupos_inits = new ArrayList<Menu_Grupo>();
		this.idMenu = idMenu;
		this.tituloMenu = tituloMenu;
		// The list passed in is kept by reference, not copied.
		this.grupos = grupos;
	}

    /**
     * Throws IndexOutOfBoundsException if index is greater than the current size.
     */
    public void add(int index, Menu_Grupo element) {
		grupos.add(index, element);
	}

	/**
	 * Método para añadir un elemento "Menu_Grupo" a la lista de "Menu_Grupo" del menu
	 * 
	 * @param element
	 * @return
	 */
	public boolean add(Menu_Grupo element) {
		return grupos.add(element);
	}

	/**
	 * Método para saber si un elemento "Menu_Grupo" está en la lista de "Menu_Grupo" del menu
	 * 
	 * @param object
	 * @return
	 */
	public boolean contains(Menu_Grupo object) {
		// Menu_Grupo does not override equals, so this matches the same instance only.
		return grupos.contains(object);
	}
	
	/**
	 * Método getter
	 * 
	 * @param index
	 * @return
	 */
	public Menu_Grupo get(int index) {
		return grupos.get(index);
	}
	
	/**
	 * Método getter
	 * 
	 * @return
	 */
	public ArrayList<Menu_Grupo> getGrupos() {
		return this.grupos;
	}
	
	/**
	 * Método getter
	 * 
	 * @return
	 */
	public int getIdMenu() {
		return this.idMenu;
	}
	
	/**
	 * Método para indicarnos cuantos tipo de artículos debemos seleccionar en total
	 * 
	 * @return
	 */
	public int getNumeroSeleccionables() {
		// Total number of choices across all groups. For example, groups with cantidad 1 and 2
		// give 3. An empty menu gives 0.
		int i = 0;
		for (Menu_Grupo mg : grupos) {
			i+=mg.getCantidad();
		}
		
		return i;
	}
	
	
	/**
	 * Método getter
	 * 
	 * @return
	 */
	public String getTituloMenu() {
		return this.tituloMenu;
	}

	/**
	 * Método para indicar si la lista de grupos esta vacia o tiene elemetos
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return grupos.isEmpty();
	}

	/**
	 * Método para eliminar un elemento de la lista
	 * 
	 * @param index
	 * @return
	 */
	public Menu_Grupo remove(int index) {
		return grupos.remove(index);
	}

	/**
	 * Método para eliminar un elemento de la lista passando un objeto Menu_Grupo como parámetro
	 * 
	 * @param menu_grupo
	 * @return
	 */
	public boolean remove(Menu_Grupo menu_grupo) {	
		return grupos.remove(menu_grupo);
	}
	
	/**
	 * Método setter
	 * 
	 * asigna todos los grupos a la vez
	 * 
	 * @param 
	 */
	public void setGrupos(ArrayList<Menu_Grupo> grupos) {
		// Stored by reference. A null list makes every other list method here throw.
		this.grupos = grupos;
	}

	/**
	 * Método Setter
	 * 
	 * @param 
	 */
	public void setIdMenu(int idMenu) {
		this.idMenu = idMenu;
	}

	/**
	 * Método Setter
	 * 
	 * @param 
	 */
	public void setTituloMenu(String tituloMenu) {
		this.tituloMenu = tituloMenu;
	}

	/**
	 * Método para obtener el tamaño de la lista de grupos de menú
	 * 
	 * @return
	 */
	public int size() {		
		return grupos.size();
	}
	
	
}

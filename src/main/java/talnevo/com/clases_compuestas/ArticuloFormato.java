package talnevo.com.clases_compuestas;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.Tarifa;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ArticuloFormato implements Serializable, Comparable {
	/**
	 * A fixed id keeps already serialised instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	// variable para saber si es un artículo combinado del tipo pizza o ensalada u otro tipo de combinado 
	private boolean esCombinado;
	// variable para saber si es un articulo secundario para los combinados de tipo pizza o ensalada, etc..
	private boolean esSecundario;
	// variable para saber si es un formato de tipo menu(es el que realmente se venderá como menú)
	private boolean esMenu;
	// variable de tipo int que guarda el idArticulo de esta clase
	private int idArticulo;
	// variable de tipo int que guarda el identificador del formato
	private int idFormatoVenta;
	// variable de tipo String que guarda la descripción del formato
	private String nombreFormatoVenta;
	// variable de tipo int que guarda el tipo de combinado que se quiere generar 
	private int tipoCombinado;
	// variable de tipo int que almacena el identificador del grupo de cocina al que se imputa ventas
	private int idGrupoCocina;
	// variable de tipo String que almacena la descripción que ocupará el artículo en el impreso de la COMANDA
	private String descripcionCocina;
	// variable de tipo float para añadir un suplemento a este formato
	private float suplemento;
	// si preguntamos la cantidad al insertar este articulo en un ticket
	private boolean pregCant;
	// variable de tipo boolean para saber si preguntaremos la descripción a la hora de insertar este artículo en un ticket
	private boolean pregDes;
	// si preguntamos el precio al insertar este articulo en un ticket es porque viene a cero en todas las tarifas y necesitamos reflejar su precio 
	private boolean pregPrecio;
	// guardamos aquí si debemos o no mostrar el icono de comentarios presente en los formatos de venta 
	private boolean activarComentarios;
	// si añadiremos un desplegable encima de este artículo para poder añadir otros artículos para crear extras
	private boolean activarArticulosExtra;
	// si el precio del descuento por menú vendrá de diseñar el menu en el apartado de "Menus"
	private boolean sumaPrecioMenu;
	// si habrá un seleccionador de artículos en el caso de que seleccionemos este artículo al venderlo 
	private int sumaArt;
	// código de barras del formato
	private String codigoBarrasFormato;
	// Variable que guarda la descripción del formato
	private String descripcionComplemento;
	// Variable para agrupar por color las tallas
	private String descripcionColor;
	// Variable para agrupar por talla las tallas
	private String descripcionTalla;
	// Variable que guarda el IDGrupoVenta asociado 
	private int idGrupoVentaAsociado;

	/**
	 * Stored exactly as received, with no parsing or empty-string handling.
	 */
	private String tarifaMenuSumar;

	//almacenaremos todas las tarifas que tenga este formato
	private ArrayList<Tarifa> tarifas = new ArrayList<Tarifa>();
	
	public ArticuloFormato() {}

	
	public ArticuloFormato(int idArticulo) {
		this.idArticulo = idArticulo;
	}
	
	/**
	 * A null or empty id leaves idArticulo at 0. Non-numeric text throws a NumberFormatException.
	 */
	public ArticuloFormato(String idArticulo) {
		if (idArticulo != null && !idArticulo.equals("")) {
			this.idArticulo = Integer.parseInt(idArticulo);
		}
	}
	
	/**
	 * método para añadir una tarifa nueva a la lista de tarifas de este artículo
	 * 
	 * @param idTarifa
	 * @param precio
	 */
	public void addTarifa(int idTarifa, String precio) {
		Tarifa t;
		if (precio != null) {
			if (precio.equals("0") || precio.equals("")) {
				t = new Tarifa(idTarifa, 0f);
			} else {
				t = new Tarifa(idTarifa, UtilsGlop.stringToFloat(precio));
			}			
		} else {
			t = new Tarifa(idTarifa, 0f);
		}
		this.tarifas.add(t);
	}

	public boolean esSecundario() {
		return esSecundario;
	}	

	/**
	 * Método para llamar a getDescripcionCocina
	 * 
	 * @return
	 */
	public String getDescripcionCocina() {
		return descripcionCocina;
	}
	
	/**
	 * Método para llamar a idArticulo
	 * 
	 * @return
	 */
	public int getIdArticulo() {
		return idArticulo;
	}
	
	/**
	 * Método para llamar a idFormatoVenta
	 * 
	 * @return
	 */
	public int getIdFormatoVenta() {
		return idFormatoVenta;
	}
	
	/**
	 * Método para llamar a getIdGrupoCocina
	 * 
	 * @return
	 */
	public int getIdGrupoCocina() {
		return idGrupoCocina;
	}
	
	/**
	 * Método para obtener el idGrupoVenta al que se asocia
	 * 
	 * @return
	 */
	public int getIdGrupoVentaAsociado() {
		return this.idGrupoVentaAsociado;
	}
	
	/**
	 * Método para llamar a getNombreFormatoVenta
	 * 
	 * @return
	 */
	public String getNombreFormatoVenta() {
		return nombreFormatoVenta;
	}
	
	/**
	 * Método para llamar a getPreguntaCantidad
	 * 
	 * @return
	 */
	public boolean getPreguntaCantidad() {
		return this.pregCant;
	}
	
	/**
	 * Método para llamar a getPreguntaDescripcion
	 * 
	 * @return
	 */
	public boolean getPreguntaDescripcion() {
		return this.pregDes;
	}
	
	/**
	 * Método para llamar a getPreguntaPrecio
	 * 
	 * @return
	 */
	public boolean getPreguntaPrecio() {
		return this.pregPrecio;
	}
	
	/**
	 * Método para llamar a sumaArticulos
	 * 
	 * @return
	 */
	public int getSumaArticulos() {
		return this.sumaArt;
	}
	
	/**
	 * Método para llamar a sumaPrecioMenu
	 * 
	 * @return
	 */
	public boolean getSumaPrecioMenu() {
		return this.sumaPrecioMenu;
	}
	
	/**
	 * Método para llamar a getSuplemento
	 * 
	 * @return
	 */
	public float getSuplemento() {
		return suplemento;
	}
	
	/**
	 * Método para obtener una tarifa en concreto con el id de tarifa
	 * 
	 * @param idTarifa
	 * @return
	 */
	public Tarifa getTarifaByIdTarifa(int idTarifa) {
		// Walks the whole list and keeps the last match, so with duplicate idTarifa the most
		// recently added one wins. Returns null when no tarifa has that id, and callers must
		// handle that.
		Tarifa tarifa = null;
		for (Tarifa t : this.tarifas) {
			if (idTarifa == t.getIdTarifa()) {
				tarifa = t;
			}
		}
		return tarifa;		
	}
	
	/**
	 * Método para llamar a tarifas
	 * 
	 * @return
	 */
	public ArrayList<Tarifa> getTarifas() {
		// Returns the live list, so changes made by the caller change this format's prices.
		return tarifas;
	}
	
	/**
	 * Método para llamar a tipoCombinado
	 * 
	 * @return
	 */
	public int getTipoCombinado() {
		return tipoCombinado;
	}
	
	/**
	 * Método para llamar a activarArticulosExtra
	 * 
	 * @return
	 */
	public boolean isActivarArticulosExtra() {
		return this.activarArticulosExtra;
	}

	/**
	 * Método para llamar a activarComentarios
	 * 
	 * @return
	 */
	public boolean isActivarComentarios() {
		return this.activarComentarios;
	}
	
	/**
	 * Método para saber si el formato es de tipo combinado
	 * 
	 * @return
	 */
	public boolean isEsCombinado() {
		return esCombinado;
	}

	/**
	 * Método para saber si el formato es de tipo menú
	 * 
	 * @return
	 */
	public boolean isEsMenu() {
		return esMenu;
	}

	/**
	 * Método para setEsActivarArticulosExtra
	 * 
	 * @param activarArticulosExtra
	 */
	public void setActivarArticulosExtra(String activarArticulosExtra) {
		// An empty string keeps the previous value, and any text other than "1" sets false. A null
		// argument throws a NullPointerException. setActivarComentarios, setEsCombinado, setEsMenu
		// and setEsSecundario follow the same rule.
		if (!activarArticulosExtra.equals("")) {
			this.activarArticulosExtra = activarArticulosExtra.equals("1") ? true : false;
		}
	}
	
	/**
	 * Método para setActivarComentarios
	 * 
	 * @param activarComentarios
	 */
	public void setActivarComentarios(String activarComentarios) {
		if (!activarComentarios.equals("")) {
			this.activarComentarios = activarComentarios.equals("1") ? true : false;
		}
	}
	
	/**
	 * Método para setDescripcionCocina
	 * 
	 * @param descripcionCocina
	 */
	public void setDescripcionCocina(String descripcionCocina) {
		this.descripcionCocina = descripcionCocina;
	}

	/**
	 * Método para setEsCombinado
	 * 
	 * @param esCombinado
	 */
	public void setEsCombinado(String esCombinado) {
		if (!esCombinado.equals("")) {
			this.esCombinado = esCombinado.equals("1") ? true : false;
		}
	}

	/**
	 * Método para setEsMenu
	 * 
	 * @param esMenu
	 */
	public void setEsMenu(String esMenu) {
		if (!esMenu.equals("")) {
			this.esMenu = esMenu.equals("1") ? true : false;
		}
	}

	/**
	 * Método para setEsSecundario
	 * 
	 * @param esSecundario
	 */
	public void setEsSecundario(String esSecundario) {
		if (!esSecundario.equals("")) {
			this.esSecundario = esSecundario.equals("1") ? true : false;
		}
	}

	/**
	 * Método para setIdArticulo
	 * 
	 * @param idArticulo
	 */
	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}

	/**
	 * Método para setIdFormatoVenta
	 * 
	 * @param idFormatoVenta
	 */
	public void setIdFormatoVenta(String idFormatoVenta) {
		// An empty string keeps the previous id. Non-numeric text throws a NumberFormatException.
		// setIdGrupoCocina, setIdGrupoVentaAsociado and setTipoCombinado behave the same way.
		if (!idFormatoVenta.equals("")) {
			this.idFormatoVenta = Integer.parseInt(idFormatoVenta);
		}
	}

	/**
	 * Método para setIdGrupoCocina
	 * 
	 * @param idGrupoCocina
	 */
	public void setIdGrupoCocina(String idGrupoCocina) {
		if (!idGrupoCocina.equals("")) {
			this.idGrupoCocina = Integer.parseInt(idGrupoCocina);
		}
	}

	/**
	 * Método para indicar el idGrupoVenta al que se asocia.
	 * 
	 * @param idGrupoVentaAsociado
	 */
	public void setIdGrupoVentaAsociado(String idGrupoVentaAsociado) {
		if (!idGrupoVentaAsociado.equals("")) {
			this.idGrupoVentaAsociado = Integer.parseInt(idGrupoVentaAsociado);
		}
	}

	/**
	 * Método para setNombreFormatoVenta
	 * 
	 * @param nombreFormatoVenta
	 */
	public void setNombreFormatoVenta(String nombreFormatoVenta) {
		this.nombreFormatoVenta = nombreFormatoVenta;
	}

	/**
	 * Método para setPreguntaCantidad
	 * 
	 * @param preguntaCantidad
	 */
	public void setPreguntaCantidad(String preguntaCantidad) {
		// Any non-empty value other than "0" counts as true. An empty string resets the flag to
		// false instead of keeping the previous value.
		if (!preguntaCantidad.equals("") && !preguntaCantidad.equals("0")) {
			this.pregCant =  true;
		} else {
			this.pregCant =  false;
		}
	}
	
	/**
	 * Método para setPreguntaDescripcion
	 * 
	 * @param preguntaDescripcion
	 */
	public void setPreguntaDescripcion(String preguntaDescripcion) {
		if (!preguntaDescripcion.equals("") && !preguntaDescripcion.equals("0")) {
			this.pregDes =  true;
		} else {
			this.pregDes =  false;
		}
	}
	
	/**
	 * Método para setPreguntaPrecio
	 * 
	 * @param pregPrecio
	 */
	public void setPreguntaPrecio(String pregPrecio) {
		if (!pregPrecio.equals("") && !pregPrecio.equals("0")) {
			this.pregPrecio =  true;
		} else {
			this.pregPrecio =  false;
		}
	}
	
	/**
	 * Método para saber si tendremos combo con artículos
	 * 
	 * @param sumaArticulos
	 */
	public void setSumaArticulosExtra(String sumaArticulos) {
		// An empty string is taken as 0 before parsing. null or non-numeric text still throws.
		this.sumaArt = Integer.parseInt(sumaArticulos.equals("") ? "0" : sumaArticulos);
	}
	
	/**
	 * Método para saber si el menú de este formato recoje el precio del listado géneral de MENÚS,
	 * podemos internarnos en esos menús y modificar sus costes al cliente 
	 * 
	 * @param sumaPrecioMenu
	 */
	public void setSumaPrecioMenu(String sumaPrecioMenu) {
		// Only the exact text "0" gives false. An empty string or any other value, including "",
		// gives true. This differs from the other flag setters.
		if (sumaPrecioMenu.equals("0")) {
			this.sumaPrecioMenu = false;			
		} else {
			this.sumaPrecioMenu = true;
		}
		
	}
	
	/**
	 * Método para setSuplemento
	 * 
	 * @param suplemento
	 */
	public void setSuplemento(float suplemento) {
		this.suplemento = suplemento;
	}

	/**
	 * Método para setTarifas
	 * 
	 * @param tarifas
	 */
	public void setTarifas(ArrayList<Tarifa> tarifas) {
		// Keeps the caller's list as is. Later changes to it are seen here, and null makes
		// addTarifa and getTarifaByIdTarifa throw.
		this.tarifas = tarifas;
	}

	/**
	 * Método para setTipoCombinado
	 * 
	 * @param tipoCombinado
	 */
	public void setTipoCombinado(String tipoCombinado) {
		if (!tipoCombinado.equals("")) {
			this.tipoCombinado = Integer.parseInt(tipoCombinado);
		}
	}
	
	
	

	/**
	 * Método para getDescripcionTalla
	 * 
	 * @return
	 */
	public String getDescripcionTalla() {
		return descripcionTalla;
	}

	
	/**
	 * Método para setDescripcionTalla
	 * 
	 * @param descripcionTalla
	 */
	public void setDescripcionTalla(String descripcionTalla) {
		this.descripcionTalla = descripcionTalla;
	}

	
	/**
	 * Método para getDescripcionColor
	 * 
	 * @return
	 */
	public String getDescripcionColor() {
		return descripcionColor;
	}

	
	/**
	 * Método para setDescripcionColor
	 * 
	 * @param descripcionColor
	 */
	public void setDescripcionColor(String descripcionColor) {
		this.descripcionColor = descripcionColor;
	}

	
	/**
	 * Método para getDescripcionComplemento
	 * 
	 * @return
	 */
	public String getDescripcionComplemento() {
		return descripcionComplemento;
	}
	
	/**
	 * Método para setDescripcionComplemento
	 * 
	 * @param descripcionComplemento
	 */
	public void setDescripcionComplemento(String descripcionComplemento) {
		this.descripcionComplemento = descripcionComplemento;
	}	
	
	/**
	 * Método para getCodigoBarrasFormato
	 * 
	 * @return
	 */
	public String getCodigoBarrasFormato() {
		return this.codigoBarrasFormato;
	}	
	
	/**
	 * Método para setCodigoBarrasFormato
	 * 
	 * @param codigoBarrasFormato
	 */
	public void setCodigoBarrasFormato(String codigoBarrasFormato) {
		this.codigoBarrasFormato = codigoBarrasFormato;
	}	
	
	@Override
	public String toString() {
		// Prints only some of the fields. Prices, flags and talla/color are left out.
		return "ArticuloFormato{"
				
				+ "esCombinado=" + esCombinado 				
				+ ", esSecundario=" + esSecundario 				
				+ ", esMenu=" + esMenu 				
				+ ", idArticulo=" + idArticulo 				
				+ ", idFormatoVenta=" + idFormatoVenta 				
				+ ", nombreFormatoVenta='" + nombreFormatoVenta + "'"
				+ ", tipoCombinado="	+ tipoCombinado 				
				+ ", suplemento="	+ suplemento 				
				+ "}";
	}
	
	@Override
	public int compareTo(Object obj) {
		ArticuloFormato af = (ArticuloFormato)obj;
		// Sorts by descripcionTalla first and uses descripcionColor only on a tie. Both fields
		// must be non-null on both objects, or String.compareTo throws a NullPointerException.
		// Passing anything other than an ArticuloFormato throws a ClassCastException.
		int respuesta = this.descripcionTalla.compareTo(af.getDescripcionTalla());
		if (respuesta!=0) {
			return respuesta;
		} else {
			return this.descripcionColor.compareTo(af.getDescripcionColor());
		}
		
	}

	public String getTarifaMenuSumar() {
		return tarifaMenuSumar;
	}

	public void setTarifaMenuSumar(String tarifaMenuSumar) {
		this.tarifaMenuSumar = tarifaMenuSumar;
	}
}

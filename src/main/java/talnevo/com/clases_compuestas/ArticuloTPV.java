package talnevo.com.clases_compuestas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * An article as sold at the point of sale, with its sales formats, selectable comments, allergen
 * codes, related articles and an optional image read from storage.
 */
public class ArticuloTPV implements Serializable {
	private static final long serialVersionUID = 1L;
	// descripción del artículo
	private String descripcion;
	// descripción extendida del artículo general
	private String descripcionLarga;
	// descripción para la cocina del artículo
	private String descripcionCocina;
	private String codigoFormato;
	// Código de Barras para formatos
	private String codigoBarrasLibre;
	// lista de comentarios añadidos manualmente y que son seleccionables a la hora de la venta
	private ArrayList<TB_Ticket_Lin_Comentario> comentarios = new ArrayList<TB_Ticket_Lin_Comentario>();
	// lista de codigos de alergenos que lleva asociado este artículo
	private ArrayList<Integer> alergenos = new ArrayList<Integer>();
	// lista de codigos de artículos relacionados que lleva asociado este artículo
	private ArrayList<ArticuloTPV> artRelacionados = new ArrayList<ArticuloTPV>();
	//lista con todos los formatos de venta que puede tener un tipo de artículo general y que se discrimina por tarifas
	private ArrayList<ArticuloFormato> formatos = new ArrayList<ArticuloFormato>();
	// identificador con el que se guardan los datos en la tabla del servidor
	private int idArticuloTPV;
	// identificador de la familia
	private int idFamiliaVenta;
	// identificador del grupo de cocina
	private int idGrupoCocina;
	// variable que guarda el identificador del formato
	private String idformato;
	// Objeto para guardar la imagen bit a bit y asi poder verla desde un control ImageView
	private transient Bitmap imagenBP;
	// Objeto para guardar la imagen tal y como la tenemos guardada en la SDCard
	private File imagenFile;
	// variable de control que servirá para discernir si trabajamos con tabla simple o con doble tabla por talla y color
	private boolean tallaColor;
	
	
	private final String TAG = "ArticuloTPV";
	
	/**
	 * Does not load any image. imagenBP stays null until setImagenBP is called.
	 */
	public ArticuloTPV() {
						
	}

	/**
	 * The image is loaded after the id is assigned, because the file name is derived from it.
	 */
	public ArticuloTPV(int idArticuloTPV) {
		super();
		this.idArticuloTPV= idArticuloTPV;
		
		// cargamos la imagen del artículo si la tiene, no nos debemos preocupar si no la tiene porque estaremos viendo
		// el icono de imagen por defecto
		cargaImagen();
	}
	
	public ArticuloTPV(String idArticuloTPV) {
		super();
		// A null or non-numeric id throws a NumberFormatException before any image is loaded.
		this.idArticuloTPV = Integer.parseInt(idArticuloTPV);
		// cargamos la imagen del artículo si la tiene, no nos debemos preocupar si no la tiene porque estaremos viendo
		// el icono de imagen por defecto
		cargaImagen();
	}

	/**
	 * Looks for "<idArticuloTPV>.jpg" in UtilsGlop.SDcardPathTalneVoImagenesArticulos, so id 42
	 * maps to 42.jpg. If the file is missing, both image fields stay null. If decodeFile cannot
	 * decode the file it returns null, leaving imagenFile set while imagenBP is null.
	 */
	private void cargaImagen() {
		File imagen = new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos, this.idArticuloTPV + ".jpg");
		
		if (imagen.exists()) {
			// creamos un Bitmap con la imagen del producto
			imagenFile = imagen;
			imagenBP = BitmapFactory.decodeFile(imagen.getAbsolutePath());
		}
		
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (this.imagenFile != null) {
			this.imagenBP = BitmapFactory.decodeFile(this.imagenFile.getAbsolutePath());
		}
	}
	
	
	public boolean[] getComentariosCheckedItems(ArrayList<TB_Ticket_Lin_Comentario> comentarios) {
		// marcamos la casilla del comentario que ya lleve comentario
		boolean[] checkedItems = new boolean[comentarios.size()];
		int i = 0;
		for (TB_Ticket_Lin_Comentario c : comentarios) {	
			for (int z = 0 ; z < this.comentarios.size(); z++) {
				
				if (UtilsGlop.capitalizamosString(c.getNombreGrupoComentario().toLowerCase())
						.equals("Personalizado")) {
					// Comments in group "Personalizado" always mark the last slot of the array,
					// which has one position per comment passed in.
					checkedItems[comentarios.size() - 1] = true;
				
				} else {
					
					if (UtilsGlop.capitalizamosString(c.getComentario().toLowerCase())
							.equals(this.comentarios.get(z).getComentario())) {
						
						checkedItems[i] = true;
					}
				}
			}		
			i++;
		}
		return checkedItems;	
	}
	
	
	/**
	 * A null list counts as zero items.
	 */
	public int getComentariosItems(ArrayList<TB_Ticket_Lin_Comentario> comentarios) {
		if (comentarios == null) {
			return 0;
		} else {
			return comentarios.size();
		}		
	}

	/***
	 * @return idformato
	 */
	public String getIdformato() {
		return idformato;
	}
	/***
	 * @param idformato the idformato to set
	 */
	public void setIdformato(String idformato) {
		this.idformato =  idformato;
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
	 * método getter
	 * 
	 * @return descripcionCocina
	 */
	public String getDescripcionCocina() {
		return this.descripcionCocina;
	}
	
	/**
	 * Método getter
	 * 
	 * @return
	 */
	public ArrayList<ArticuloFormato> getFormatos() {
		return this.formatos;
	}
	/**
	 * Método getter
	 * 
	 * @return
	 */
	public int getIdArticuloTPV() {
		return this.idArticuloTPV;
	}
	
	
	/**
	 * Método getter
	 * 
	 * @return
	 */
	public int getIdFamiliaVenta() {
		return this.idFamiliaVenta;
	}
	
	
	
	/**
	 * Método para poder utilizar desde la capa de negocio
	 * 
	 * @return
	 */
	public String getIdFormato() {
		return this.idformato;
	}

	/**
	 * Método getter
	 * 
	 * @return
	 */
	public int getIdGrupoCocina() {
		return idGrupoCocina;
	}
	
	
	/**
	 * Método getter
	 * 
	 * @return
	 */
	public Bitmap getImagenBP() {
		return this.imagenBP;
	}
	
	/**
	 * Método getter
	 * 
	 * @return
	 */
	public boolean getTieneImagen() {
		// Checks the decoded bitmap, not the file, so a file that failed to decode counts as
		// having no image.
		if (this.imagenBP != null) {
			return true;
		} else {
			return false;
		}		
	}
	
	
	/**
	 * método para borrar el comentario personalizado que esta con una cadena vacia y no ha sido 
	 * guardada en el formato del artículo
	 * 
	 * @param comentario
	 */
	public boolean removeComentario(String comentario) {
		
		// aqui obtenemos el elemento de la lista de comentarios para borrarlo porque
		// no queremos guardarlo para el formato en cuestión o porque tengo comentario personalizado
		// vacio y no nos interesa guardarlo
		TB_Ticket_Lin_Comentario c;
		
		// Only "Otro..." and "Personalizado" trigger a removal, and any other text returns false.
		// Only the first comment in group "Personalizado" is removed.
		if (comentario.equals("Otro...") || comentario.equals("Personalizado")) {
			
			for (TB_Ticket_Lin_Comentario com : this.comentarios) {
				if (com.getNombreGrupoComentario().equals("Personalizado")) {
					c = com;
					// Returning straight after remove means the for-each iterator is never
					// advanced over the changed list, which would otherwise throw a
					// ConcurrentModificationException.
					return this.comentarios.remove(c);
				}
			}			
		}
		return false;
	}

	/**
	 * Método setter
	 * 
	 * @return
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}	
	/**
	 * @param String descripcionCocina
	 */
	public void setDescripcionCocina(String descripcionCocina) {
		this.descripcionCocina = descripcionCocina;
	}
	
	/**
	 * Método setter
	 * 
	 * @return
	 */
	public void setFormatos(ArrayList<ArticuloFormato> formatos) {
		// Keeps the caller's list. A null list makes toString throw, because it calls
		// formatos.size().
		this.formatos = formatos;
	}
	
	/**
	 * Método setter
	 * 
	 * @param idArticuloTPV
	 */
	public void setIdArticuloTPV(int idArticuloTPV) {
		this.idArticuloTPV = idArticuloTPV;
	}
	/**
	 * Método setter
	 * 
	 * @param idFamiliaVenta
	 */
	public void setIdFamiliaVenta(String idFamiliaVenta) {
		// A null or empty value keeps the previous family id and only writes a debug log line.
		if (idFamiliaVenta != null && !idFamiliaVenta.equals("") ) {
			this.idFamiliaVenta = Integer.parseInt(idFamiliaVenta);
		} else {
			Log.d(TAG, "setIdFamiliaVenta: El parámetro recibido es null o está vacío");
		}
	}
	
	/**
	 * Writes the same field as setIdformato. getIdFormato and getIdformato both read it.
	 */
	public void setIdFormato(String idformato) {	
		this.idformato = idformato;
	}
	
	/**
	 * Método setter
	 * 
	 * @param idGrupoCocina
	 */
	public void setIdGrupoCocina(String idGrupoCocina) {
		// Same rule as setIdFamiliaVenta: a null or empty value keeps the previous kitchen group.
		if (idGrupoCocina != null && !idGrupoCocina.equals("")) {
			this.idGrupoCocina = Integer.parseInt(idGrupoCocina);
		} else {
			Log.d(TAG, "setIdGrupoCocina: El parámetro es null o está vacío");
		}
	}
	
	
	/**
	 * @param imagenBP the imagenBP to set
	 */
	public void setImagenBP(Bitmap imagenBP) {
		this.imagenBP = imagenBP;
	}

	/**
	 * @return the alergenos
	 */
	public ArrayList<Integer> getAlergenos() {
		return alergenos;
	}

	/**
	 * @param alergenos the alergenos to set
	 */
	public void setAlergenos(ArrayList<Integer> alergenos) {
		this.alergenos = alergenos;
	}

	/**
	 * método getter para getDescripcionLarga
	 * 
	 * @return
	 */
	public String getDescripcionLarga() {
		return descripcionLarga;
	}

	/**
	 * Método setter para setDescripcionLarga
	 * 	Almacena la descripción larga del artículo
	 * 
	 * @param descripcionLarga the descripcionLarga to set
	 */
	public void setDescripcionLarga(String descripcionLarga) {
		this.descripcionLarga = descripcionLarga;
	}

	/**
	 * Método getter para getArtRelacionados
	 * 
	 * @return the artRelacionados
	 */
	public ArrayList<ArticuloTPV> getArtRelacionados() {
		return artRelacionados;
	}

	/**
	 * Método setter para la lista de artículos relacionados con este
	 * 
	 * @param artRelacionados
	 */
	public void setArtRelacionados(ArrayList<ArticuloTPV> artRelacionados) {
		this.artRelacionados = artRelacionados;
	}

	/**
	 * Método getter para getCodigoFormato
	 * 
	 * @return the codigoFormato
	 */
	public String getCodigoFormato() {
		return codigoFormato;
	}

	/**
	 * Método setter para setCodigoFormato
	 * 
	 * @param codigoFormato the codigoFormato to set
	 */
	public void setCodigoFormato(String codigoFormato) {
		this.codigoFormato = codigoFormato;
	}

	/**
	 * Método getter para getCodigoBarrasLibre
	 * 	Devuelve el código de barras libre del artículo
	 * 
	 * @return the getCodigoBarrasLibre
	 */
	public String getCodigoBarrasLibre() {
		return codigoBarrasLibre;
	}

	/**
	 * Método setter para setCodigoBarrasLibre
	 * 	Asigna un código de barras específico al artículo
	 * 
	 * @param codigoBarrasLibre the getCodigoBarrasLibre to set
	 */
	public void setCodigoBarrasLibre(String codigoBarrasLibre) {
		this.codigoBarrasLibre = codigoBarrasLibre;
	}

	/**
	 * Método para añadir un artículo a la lista de artículos relacionados con éste
	 * 
	 * @param artRelacionado
	 */
	public void addArtRelacionado(ArticuloTPV artRelacionado) {
		// No duplicate check. The same article can appear several times.
		this.artRelacionados.add(artRelacionado);
	}
	
	/**
	 * Método getter para la variable tallaColor
	 * 
	 * @return
	 */
	public boolean isTallaColor() {
		return this.tallaColor;
	}
	
	/**
	 * Método setter para la variable tallaColor
	 * 
	 * @param tallaColor
	 */
	public void setTallaColor(boolean tallaColor) {
		
		this.tallaColor = tallaColor;
		
	}
	

	@Override
	public String toString() {
		// Lists are shown only by size.
		return "ArticuloTPV{"
				+ "comentarios=" + comentarios.size()
				+ ", descripcion='" + descripcion + "'"
				+ ", descripcionCocina='" + descripcionCocina + "'"
				+ ", formatos=" + formatos.size()
				+ ", idArticuloTPV=" + idArticuloTPV
				+ ", idFamiliaVenta=" + idFamiliaVenta
				+ ", idGrupoCocina=" + idGrupoCocina
				+ ", idformato='" + idformato + "'"
				+ ", imagenBP=" + imagenBP
				+ ", imagenFile=" + imagenFile
				+ "}";
	
	
	}

}

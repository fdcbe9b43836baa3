package talnevo.com.clases_simples;

/**
 * An allergen from the allergens file (32). src is its icon as a Base64 PNG; the icon is saved as
 * imgAlergenos/<id>.png.
 */
public class Alergeno {

	private int id;
	private String descripcion;
	private String src;

	public Alergeno() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}

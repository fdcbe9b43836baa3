package talnevo.com.clases_simples;

/**
 * A warehouse from the warehouses file (33). tipoAlmacen is the text of its "AML" key; "0" marks
 * a warehouse that is left out of the stock counts.
 */
public class Almacen {

	private int id;
	private String descripcion;
	private String tipoAlmacen;

	public Almacen() {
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

	public String getTipoAlmacen() {
		return tipoAlmacen;
	}

	public void setTipoAlmacen(String tipoAlmacen) {
		this.tipoAlmacen = tipoAlmacen;
	}
}

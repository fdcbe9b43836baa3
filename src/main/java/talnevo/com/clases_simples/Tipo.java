package talnevo.com.clases_simples;

/**
 * One of the two extra article types (tipo1, tipo2) of the extra data file (37). Values are kept
 * as text exactly as given.
 */
public class Tipo {

	private String codigo;
	private String descripcion;
	private String label;

	public Tipo() {
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}

package talnevo.com.clases_simples;

import android.util.Log;

import java.io.Serializable;

public class Mesa implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * x and y start at 0, so a table with no stored position sits at the origin.
	 */
	private int idMesa, idSalon, numeroMesa, x = 0, y = 0;
	private MesaEstado mesaEstado;
	private boolean notificacion, algunaVezAbierta;
	private Cliente c;
	private String numMesaDescr, fechaModificacion;
	
	// constructor vacio
	public Mesa() {
	}
	
	// constructor que recibe el idMesa
	public Mesa(int idMesa) {
		this.idMesa = idMesa;
		/* crear la mesaEstado asociada a la mesa */
		mesaEstado = new MesaEstado(idMesa); // crea una mesa con estado libre y referido a la mesa idMesa
		algunaVezAbierta = false;
	}

	
	// constructor que recibe el idMesa como un string
	public Mesa(String idMesa) {
		// An empty id leaves idMesa at 0. The state gets 0 too, since MesaEstado skips empty
		// strings the same way.
		if (!idMesa.equals(""))
			this.idMesa = Integer.parseInt(idMesa);
		/* crear la mesaEstado asociada a la mesa */
		mesaEstado = new MesaEstado(idMesa); // crea una mesa con estado libre y referido a la mesa idMesa
		algunaVezAbierta = false;
	}

    // inserta la mesa solo si no existe ya una con el mismo id
    public void addToDb(DataBaseHelper db) {
        // Inserts only when no row has this id, so calling it again for the same table adds
        // nothing. Every value is an int, so none needs quoting.
        db.getBaseDatos().ejecutaQuery("INSERT INTO TB_MESAS(ID,ID_SALON,NUMERO) SELECT "+String.valueOf(this.idMesa)+", "+this.idSalon+" , "+this.numeroMesa+" WHERE NOT EXISTS(SELECT 1 FROM TB_MESAS WHERE id = "+String.valueOf(this.idMesa)+");");
    }

	public String getFechaModificacion() {
		return fechaModificacion;
	}

	public int getIdMesa() {
		return idMesa;
	}

	public int getIdSalon() {
		return idSalon;
	}

	public MesaEstado getMesaEstado() {
		return mesaEstado;
	}

	public int getNumeroMesa() {
		return numeroMesa;
	}

	public boolean getTieneNotificacion() {
		return notificacion;
	}

	public boolean isAlgunaVezAbierta() {
		return algunaVezAbierta;
	}

	public void setAlgunaVezAbierta() {
		this.algunaVezAbierta = true;
	}

	// Métodos getter and setter de la x y la y.
	public int getX() {
		return this.x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return this.y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setFechaModificacion(String fechaModificacion) {
		Log.d("prueba", "setFechaModificacion: " + fechaModificacion);
		// For "a;b" the stored value is "b". For "a;" split drops the trailing empty part, so
		// index 1 throws and is caught, and the old value stays. Null throws NullPointerException.
		if (fechaModificacion.contains(";")) {
			String[] vFecha = fechaModificacion.split(";");
			try {
				this.fechaModificacion = vFecha[1];
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("prueba", "setFechaModificacion: " + vFecha[0]);
			}
		} else
			this.fechaModificacion = fechaModificacion;
	}
	
	public void setIdMesa(String idMesa) {
	    if (!idMesa.equals(""))
		this.idMesa = Integer.parseInt(idMesa);
	}
	
	public void setIdSalon(String idSalon) {
	    // Null and empty both keep the current salon id.
	    if (idSalon==null) return;
        if (!idSalon.equals(""))
            this.idSalon = Integer.parseInt(idSalon);
	}
	
	public void setMesaEstado(MesaEstado mesaEstado) {
		this.mesaEstado = mesaEstado;
	}
	
	public void setNumeroMesa(String numeroMesa) {
		if (!numeroMesa.equals(""))
			this.numeroMesa = Integer.parseInt(numeroMesa);
	}
	
	public void setTieneNotificacion(boolean tieneNotificacion) {
		this.notificacion = tieneNotificacion;
	}

	public Cliente getCli() {
		return c;
	}

	public void setCli(Cliente c) {
		this.c = c;
	}

	public String getNumMesaDescr() {
		return numMesaDescr;
	}

	public void setNumMesaDescr(String numMesaDescr) {
		this.numMesaDescr = numMesaDescr;
	}
}

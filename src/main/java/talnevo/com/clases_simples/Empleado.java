/*
 * Serializable employee with an ID, name and key that can insert itself into TB_EMPLEADOS through
 * a DataBaseHelper.
 */
package talnevo.com.clases_simples;

import java.io.Serializable;

public class Empleado implements Serializable {

    private static final long serialVersionUID = 1L;
    private int idEmpleado;
    private String nombre;
    private String clave;


    public Empleado() {
    }

    public Empleado(int idEmpleado, String nombre, String clave) {
        this.idEmpleado = idEmpleado;
        this.nombre = nombre;
        this.clave = clave;
    }

    /**
     * A non-numeric string throws NumberFormatException; name and key stay null.
     */
    public Empleado(String idEmpleado) {
        this.idEmpleado = Integer.parseInt(idEmpleado);
    }


    /**
     * Writes only ID and NOMBRE, and only when no employee with this ID exists, so repeating the
     * call or changing the name leaves the stored row as it was; the key is never stored. A null
     * name becomes SQL NULL, and a name a'b is written as 'a''b'.
     */
    public void addToBd(DataBaseHelper dataBaseHelper) {
        // Comillas simples duplicadas para el literal SQL
        String nombreSql = this.nombre != null ? "'" + this.nombre.replace("'", "''") + "'" : "NULL";
        String query = "INSERT INTO TB_EMPLEADOS(ID,NOMBRE)" +
                " SELECT " + String.valueOf(idEmpleado) + ", " + nombreSql + " WHERE NOT EXISTS(SELECT 1 FROM TB_EMPLEADOS WHERE ID = " + String.valueOf(idEmpleado) + ");";
        dataBaseHelper.getBaseDatos().ejecutaQuery(query);
    }

    public String getClave() {
        return clave;
    }

    public int getIdEmpleado() {
        return idEmpleado;
    }

    public String getNombre() {
        return nombre;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public void setIdEmpleado(int idEmpleado) {
        this.idEmpleado = idEmpleado;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}

/*
 * Wraps one SQLite database, opened through a BaseDatos instance in the constructor, and offers
 * single-purpose reads and writes over employees, tickets, ticket lines, tables, rooms, kitchen
 * groups, notifications, partial payments and stored button positions. Most read methods run one
 * query, copy the first row or every row into a String, number, Date or model object, close the
 * cursor, and fall back to a default such as "Barra", "Nadie", "-1", -1, 0 or null when nothing
 * matches. localizarArticulo instead returns its open cursor to the caller. Writes go through
 * getWritableDatabase or getDb with execSQL or delete.
 */
package talnevo.com.clases_simples;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DataBaseHelper {

    private final String TAG = "DataBaseHelper";
    private Context context;
    private Cursor cursorTickets, cursorLineas;
    private final String[] CAMPOS_LINEA = {"ID", "ALIAS", "ID_TICKET", "ID_ARTICULO",
            "ID_GRUPO_COCINA", "ID_EMPLEADO", "UNIDADES", "ESTADO_SONADO", "RECLAMADO", "ANULADA",
            "HORA_ANULADA", "HORA_LLEGADA", "TIEMPO_PREPARACION", "TIEMPO_SERVIR", "TIEMPO_SERVIDO",
            "LINEA_MENU", "COLOR_MENU", "BASE", "ESTADO", "ESTADO_ANTERIOR",
            "TIEMPO_LLEGADA", "TIEMPO_PREPARACION_DIFERENCIA", "TIEMPO_SERVIR_DIFERENCIA", "TIEMPO_SERVIDO_DIFERENCIA", "TIEMPO_RECLAMADO",
            "ORDEN", "COLOR_TICKET"};
    private final String[] CAMPOS_TICKET = {"ID","NUMERO", "NOMBRE", "ID_MESA", "ID_EMPLEADO"
            , "SERVIDO", "ESTADO_SONADO", "HORA_LLEGADA", "COLOR"
    };
    /**
     * Single handle shared by every method, so all queries here go to the same database created in
     * the constructor.
     */
    private BaseDatos baseDatos;

    /**
     * Opens the "bd_talnevo" database through BaseDatos with version 7.
     */
    public DataBaseHelper(Context contexto) {
        this.context = contexto;
        baseDatos = new BaseDatos(this.context, "bd_talnevo", null, 7);
    }

    /**
     * The argument is matched against TB_MESAS.NUMERO, the table's number, not its ID; every
     * notification of any table with that number is deleted, and an unknown number deletes
     * nothing.
     */
    public void borrarNotificacionMesa(String idMesa) {
        baseDatos.getWritableDatabase().execSQL("DELETE FROM TB_NOTIFICACIONES WHERE ID_MESA IN ( SELECT ID FROM TB_MESAS WHERE TB_MESAS.NUMERO = ?)", new Object[]{idMesa});
    }

    /**
     * Deletes only the payment row whose primary key equals idLinea.
     */
    public void eliminaPagoRealizadoLinea(int idLinea) {
        baseDatos.getWritableDatabase().execSQL("delete from TB_PAGOS_REALIZADOS where ID = " + idLinea);
    }

    /**
     * Deletes every payment row of this ticket number, whatever its ABONADO value.
     */
    public void eliminaPagosRealizados(int numTicket) {
        baseDatos.getWritableDatabase().execSQL("delete from TB_PAGOS_REALIZADOS where NUM_TICKET = " + numTicket);
    }

    public BaseDatos getBaseDatos() {
        return baseDatos;
    }

    /**
     * Returns the employee's NOMBRE, or null when no employee has that ID.
     */
    public String getCamareroConID(int idCamarero) {
        String descripcion = null;
        String[] columns = {"NOMBRE"};
        SQLiteDatabase db = baseDatos.getDb();
        Cursor cursor = db.query("TB_EMPLEADOS",
                columns,
                "ID=?",
                new String[]{String.valueOf(idCamarero)},
                null,
                null,
                null);
        if (cursor.moveToFirst()) descripcion = cursor.getString(0);
        cursor.close();
        return descripcion;
    }

    /**
     * The inner join returns no row when the line does not exist or its ID_EMPLEADO matches no
     * employee, and either case keeps "Nadie".
     */
    public String getCamareroLinea(int idLinea) {
        String nombre = "Nadie";
        String query = "SELECT TB_EMPLEADOS.NOMBRE FROM TB_EMPLEADOS " +
                "INNER JOIN TB_TICKETS_LIN ON TB_EMPLEADOS.ID" +
                " = TB_TICKETS_LIN.ID_EMPLEADO" +
                " WHERE TB_TICKETS_LIN.ID = ?";

        Cursor cursor = baseDatos.getDb().rawQuery(query, new String[]{String.valueOf(idLinea)});

        if (cursor.moveToFirst()) {
            nombre = cursor.getString(0);
        }

        cursor.close();
        return nombre;
    }

    /**
     * Same lookup as getCamareroLinea, but through the ticket's own ID_EMPLEADO.
     */
    public String getCamareroTicket(int idTicket) {
        String nombre = "Nadie";
        String query = "SELECT TB_EMPLEADOS.NOMBRE " +
                "FROM TB_EMPLEADOS " +
                "INNER JOIN TB_TICKETS ON " +
                "TB_EMPLEADOS.ID = TB_TICKETS.ID_EMPLEADO" +
                " WHERE TB_TICKETS.ID = ?";

        Cursor cursor = baseDatos.getDb().rawQuery(query, new String[]{String.valueOf(idTicket)});

        if (cursor.moveToFirst()) {
            nombre = cursor.getString(0);
        }

        cursor.close();

        return nombre;
    }

    public Date getFechaNotificacion(int idMesa) {
        SQLiteDatabase db = baseDatos.getDb();
        Date fecha = null;
        // ORDER BY fecha desc picks the newest entry only while dates are stored as yyyy-MM-dd
        // HH:mm:ss text, because that pattern sorts chronologically as a string.
        Cursor c = db.rawQuery(String.format(Locale.getDefault(), "select fecha from tb_notificaciones where id_mesa= %d ORDER BY fecha desc LIMIT 1", idMesa), null);
        if (c.moveToFirst()) {
            String fechaTxt = c.getString(0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A NULL date or text in another pattern leaves the result null, as does a table with
            // no notification.
            if (fechaTxt != null)
                try {
                    fecha = sdf.parse(fechaTxt);
                } catch (ParseException ignored) {
                }
        }
        c.close();
        return fecha;
    }

    public ArrayList<GrupoCocina> getGruposCocina() {
        GrupoCocina obj;
        ArrayList<GrupoCocina> lista = new ArrayList<>();
        SQLiteDatabase db = baseDatos.getDb();
        Cursor c = db.query("TB_GRUPOS_COCINA", new String[]{"ID", "DESCRIPCION", "ORDEN"}, null, null, null, null, null, null);
        // No ORDER BY, so groups come in whatever order SQLite returns; an empty table gives an
        // empty list.
        if (c.moveToFirst())
            do {
                obj = new GrupoCocina();
                // ID and ORDEN are fetched as text and parsed, so a NULL in either makes parseInt
                // throw NumberFormatException.
                obj.setIdGrupoCocina(Integer.parseInt(c.getString(0)));
                obj.setDescripcion(c.getString(1));
                obj.setOrden(Integer.parseInt(c.getString(2)));
                lista.add(obj);
            }
            while (c.moveToNext());
        c.close();
        return lista;
    }

    public int getIdPagoRealizado(int numTicket) {
        int idPago = -1;
        // Only payments with ABONADO = 0 count; without ORDER BY, which of several matching rows
        // comes first is left to SQLite, and none gives -1.
        Cursor c = this.baseDatos.getDb().rawQuery("select ID from TB_PAGOS_REALIZADOS where NUM_TICKET = " + numTicket + " " +
                "AND ABONADO = 0 limit 1", null);
        if (c.moveToFirst())
            idPago = c.getInt(c.getColumnIndex("ID"));
        c.close();
        return idPago;
    }

    /**
     * Obtiene el id del salon por el id del ticket
     *
     * @param idTicket Id del ticket
     * @return Devuelve el id del salon de la mesa del ticket, o -1 si el ticket no tiene mesa (barra)
     */
    public String getIdSalonTicket(int idTicket) {

        // Kept as text because ID_SALON is read with getString; a ticket with no table, or an
        // ID_MESA matching no table, returns no row and keeps it.
        String idSalon = "-1";
        String query = "SELECT ID_SALON FROM TB_MESAS " +
                "inner join TB_TICKETS on TB_TICKETS.ID_MESA = TB_MESAS.ID " +
                "where TB_TICKETS.id = ?";

        Cursor cursor = baseDatos.getDb().rawQuery(query, new String[]{String.valueOf(idTicket)});

        if (cursor.moveToFirst()) {
            idSalon = cursor.getString(0);
        }

        cursor.close();
        return idSalon;
    }

    public String getLastIdNotificacion() {
        // MAX(ID)+1 is the next ID above the highest, e.g. IDs 3 and 7 give "8"; on an empty table
        // MAX is NULL, getString returns null, and the return line turns that into "0".
        String query = "SELECT MAX(ID)+1 FROM TB_NOTIFICACIONES";
        String valorReturn = "0";

        Cursor cursor = baseDatos.getDb().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            valorReturn = cursor.getString(0);
        }
        cursor.close();
        return valorReturn != null ? valorReturn : "0";
    }

    public String getMesa(String idMesa) {
        String descripcion = "Barra";
        String query = "SELECT NUMERO" +
                " FROM TB_MESAS" +
                "  WHERE ID = ?";

        // An unknown ID keeps the "Barra" default.
        Cursor cursor = baseDatos.getDb().rawQuery(query, new String[]{idMesa});

        if (cursor.moveToFirst())
            descripcion = cursor.getString(0);

        cursor.close();
        return descripcion;
    }

    public String getMesaTicket(int idTicket) {
        // Builds "number-initials-digits": table "12" in room "Salon Principal" for ticket 345
        // gives "12-SP-45"; with no table or room row the result is "Barra-45".
        StringBuilder descripcion = new StringBuilder("Barra");
        String query = "SELECT TB_MESAS.NUMERO," +
                "TB_SALONES.NOMBRE" +
                " FROM TB_MESAS" +
                " INNER JOIN TB_TICKETS ON TB_TICKETS.ID_MESA" +
                " = TB_MESAS.ID" +
                " INNER JOIN TB_SALONES ON TB_SALONES.ID" +
                " =TB_MESAS.ID_SALON" +
                " WHERE TB_TICKETS.ID = ?";

        Cursor cursor = baseDatos.getDb().rawQuery(query, new String[]{String.valueOf(idTicket)});

        if (cursor.moveToFirst()) {
            // Runs of two to four spaces collapse to one before splitting, so each word keeps a
            // first letter for the initials.
            String[] palabras = cursor.getString(1).replaceAll("   ", " ").replaceAll("  ", " ").split(" ");
            descripcion = new StringBuilder(cursor.getString(0) + "-");
            for (String palabra : palabras) descripcion.append(palabra.substring(0, 1));
        }
        // Takes the last two digits of idTicket, or the whole number when it has fewer.
        descripcion.append("-").append(String.valueOf(idTicket).substring(Math.max(0, String.valueOf(idTicket).length() - 2)));
        cursor.close();
        return descripcion.toString();
    }

    public Notificacion getNotificacion(String idNotificacion) {
        Notificacion notificacion = null;
        String query = "SELECT * " +
                "FROM TB_NOTIFICACIONES" +
                "  WHERE ID = ?";

        Cursor cursor = baseDatos.getDb().rawQuery(query, new String[]{idNotificacion});

        if (cursor.moveToFirst()) {

            notificacion = new Notificacion();
            // Columns are found by name, so the mapping does not depend on column order; ID, TIPO,
            // ID_EMPLEADO and ID_MESA are parsed from text and a NULL in any of them throws
            // NumberFormatException.
            notificacion.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID"))));
            notificacion.setDescripcion(cursor.getString(cursor.getColumnIndex("DESCRIPCION")));
            notificacion.setTipo(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TIPO"))));
            notificacion.setIdCamarero(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID_EMPLEADO"))));
            notificacion.setIdMesa(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID_MESA"))));
            notificacion.setFecha(cursor.getString(cursor.getColumnIndex("FECHA")));

        }

        cursor.close();
        return notificacion;

    }

    public ArrayList<Notificacion> getNotificaciones() {
        ArrayList<Notificacion> lista = new ArrayList<>();

        String query = "SELECT * " +
                "FROM TB_NOTIFICACIONES";

        Cursor cursor = baseDatos.getDb().rawQuery(query, null);

        // The cursor starts before the first row, so moveToNext also visits the first one; an
        // empty table yields an empty list.
        while (cursor.moveToNext()) {

            Notificacion notificacion = new Notificacion();
            notificacion.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID"))));
            notificacion.setDescripcion(cursor.getString(cursor.getColumnIndex("DESCRIPCION")));
            notificacion.setTipo(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TIPO"))));
            notificacion.setIdCamarero(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID_EMPLEADO"))));
            notificacion.setIdMesa(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID_MESA"))));
            notificacion.setFecha(cursor.getString(cursor.getColumnIndex("FECHA")));

            lista.add(notificacion);
        }

        cursor.close();

        return lista;
    }

    public String getSalon(String idSalon) {
        String descripcion = "Barra";
        String query = "SELECT TB_SALONES.NOMBRE" +
                " FROM TB_SALONES" +
                "  WHERE ID = ?";

        // An unknown room ID keeps "Barra".
        Cursor cursor = baseDatos.getDb().rawQuery(query, new String[]{idSalon});

        if (cursor.moveToFirst())
            descripcion = cursor.getString(0);

        cursor.close();
        return descripcion;
    }

    public ArrayList<Salon> getSalones() {
        Salon obj;
        ArrayList<Salon> lista = new ArrayList<>();
        SQLiteDatabase db = baseDatos.getDb();
        // One Salon per row in the order SQLite returns; a NULL ID would make parseInt throw.
        Cursor c = db.query("TB_SALONES", new String[]{"ID", "NOMBRE"}, null, null, null, null, null, null);
        if (c.moveToFirst())
            do {
                obj = new Salon();
                obj.setIdSalon(Integer.parseInt(c.getString(0)));
                obj.setDescripcion(c.getString(1));
                lista.add(obj);
            }
            while (c.moveToNext());
        c.close();
        return lista;
    }

    public void guardaPagoRealizado(int numTicket, int idEmpleado, double importe) {
        // The null first value lets SQLite assign the ID, and ABONADO starts at 0; the positional
        // VALUES list needs the table to have exactly these five columns in this order. The double
        // is concatenated as Java prints it, e.g. 12.5 as 12.5 and ten million as 1.0E7.
        this.getBaseDatos().getWritableDatabase().execSQL("INSERT INTO TB_PAGOS_REALIZADOS VALUES (null," +
                numTicket + ", " + idEmpleado + ", " + importe + ",0)");
    }

    public void limpiarDatos() {
        this.getBaseDatos().limpiarDatosBd();
    }

    /**
     * Returns one row per ticket holding the article, with ticket ID, summed CANTIDAD,
     * DESCRIPCION, MESA and SALON; the caller must close the cursor. The left joins keep tickets
     * with no table, whose MESA and SALON come back NULL. Lines count only while ESTADO is below 2
     * and ANULADA differs from the text true.
     */
    public Cursor localizarArticulo(int idArticuloLocalizar) {
        String query = "SELECT TB_TICKETS_LIN.ID_TICKET as ID," +
                "SUM(TB_TICKETS_LIN.UNIDADES) as CANTIDAD," +
                "TB_ARTICULOS.DESCRIPCION," +
                "TB_MESAS.NUMERO as MESA," +
                "TB_SALONES.NOMBRE as SALON" +
                " FROM TB_TICKETS_LIN\n" +
                " INNER JOIN TB_ARTICULOS on TB_ARTICULOS.ID" +
                " = TB_TICKETS_LIN.ID_ARTICULO INNER JOIN TB_TICKETS" +
                " on TB_TICKETS.ID = TB_TICKETS_LIN.ID_TICKET" +
                "  left JOIN TB_MESAS on TB_TICKETS.ID_MESA" +
                " = TB_MESAS.ID" +
                "  left JOIN TB_SALONES on TB_SALONES.ID = TB_MESAS.ID_SALON" +
                "  WHERE TB_TICKETS_LIN.ID_ARTICULO = ? AND TB_TICKETS_LIN.ESTADO < ? AND TB_TICKETS_LIN.ANULADA" +
                " <> ? GROUP BY TB_TICKETS_LIN.ID_TICKET";

        return this.baseDatos.getDb().rawQuery(query, new String[]{String.valueOf(idArticuloLocalizar),
                "2", "true"});
    }

    public boolean mesaTieneNotificacion(int idMesa) {
        boolean tieneNotificacion = false;

        String query = "SELECT ID" +
                " FROM TB_NOTIFICACIONES" +
                "  WHERE ID_MESA = ?";

        // Here the argument is the table ID, unlike borrarNotificacionMesa, which takes the table
        // number.
        Cursor cursor = baseDatos.getDb().rawQuery(query, new String[]{String.valueOf(idMesa)});

        if (cursor.moveToFirst())
            tieneNotificacion = true;


        cursor.close();
        return tieneNotificacion;
    }

    public double obtieneLaCantidadCobrada(int idLinea) {
        double cantidad = 0;
        // Reads the amount only while ABONADO is 0, so a missing or flagged row gives 0.
        Cursor c = this.baseDatos.getDb().rawQuery("select ID,IMPORTE_PARCIAL from TB_PAGOS_REALIZADOS " +
                "where ID = " + idLinea + " AND ABONADO = 0 limit 1", null);
        if (c.moveToFirst())
            cantidad = c.getDouble(c.getColumnIndex("IMPORTE_PARCIAL"));
        c.close();
        return cantidad;
    }

    public boolean quedanTicketsAbonar(int numTicket) {
        // Only existence is checked, whatever ABONADO holds; the selected columns are never read.
        Cursor c = baseDatos.getDb().rawQuery("select ID,IMPORTE_PARCIAL from "
                + "TB_PAGOS_REALIZADOS where NUM_TICKET = " + numTicket + " limit 1", null);
        if (c.moveToFirst()) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    public void setLineaPagoAbonada(int idLinea) {
        // Once flagged, getIdPagoRealizado and obtieneLaCantidadCobrada skip the row, while
        // quedanTicketsAbonar still counts it.
        this.getBaseDatos().getWritableDatabase().execSQL("UPDATE TB_PAGOS_REALIZADOS SET ABONADO = 1 WHERE ID = " + idLinea);
    }

    //GESTOR DE MESAS

    public int devuelvePosicionXDelBoton(int idBoton) {
        // The loop keeps the last row's value, so with duplicate ID_BOTON rows the final one wins;
        // no row, or any exception in the query, returns 0.
        int positionX = 0;

        try {
            String[] columns = {"POSICION_X"};
            String selection = "ID_BOTON=?";
            String[] selectionArgs = {String.valueOf(idBoton)};

            Cursor cursor = baseDatos.getDb().query("TB_POSICION_MESAS",
                    columns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                do {
                    positionX = cursor.getInt(0);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "devuelvePosicionXDelBoton: Error: " + e.getMessage());
        }

        Log.d(TAG, "devuelvePosicionXDelBoton: Devolviendo posicion X: " + positionX);

        return positionX;

    }

    public int devuelvePosicionYDelBoton(int idBoton) {
        // Same lookup as the X version, reading POSICION_Y with the same 0 default and
        // last-row-wins rule.
        int positionY = 0;

        try {
            String[] columns = {"POSICION_Y"};
            String selection = "ID_BOTON=?";
            String[] selectionArgs = {String.valueOf(idBoton)};

            Cursor cursor = baseDatos.getDb().query("TB_POSICION_MESAS",
                    columns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                do {
                    positionY = cursor.getInt(0);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "devuelvePosicionYDelBoton: Error: " + e.getMessage());
        }

        Log.d(TAG, "devuelvePosicionYDelBoton: Devolviendo posicion Y: " + positionY);

        return positionY;
    }

    public int devuelvePosicionZDelBoton(int idBoton) {
        Log.d(TAG, "devuelvePosicionZDelBoton: Id a buscar: " + idBoton);
        // Same lookup again for POSICION_Z.
        int positionZ = 0;

        try {
            String[] columns = {"POSICION_Z"};
            String selection = "ID_BOTON=?";
            String[] selectionArgs = {String.valueOf(idBoton)};

            Cursor cursor = baseDatos.getDb().query("TB_POSICION_MESAS",
                    columns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                do {
                    positionZ = cursor.getInt(0);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "devuelvePosicionZDelBoton: Error: " + e.getMessage());
        }

        Log.d(TAG, "devuelvePosicionZDelBoton: Devolviendo posicion Z: " + positionZ);

        return positionZ;
    }

    public void borrarInformacionPunto(int idBoton){
        String selection = "ID_BOTON=?";
        String[] selectionArgs = {String.valueOf(idBoton)};
        // Removes every stored position of this button, after which the three lookups return 0.
        baseDatos.getDb().delete("TB_POSICION_MESAS",
                selection,
                selectionArgs);
    }

    public void insertaEnInformacionPunto(int idBoton, float positionX, float positionY, float positionZ){
        // NOT EXISTS makes the SELECT produce no row when the button already has a position, so OR
        // REPLACE never overwrites and the old values stay; call borrarInformacionPunto first to
        // move a button. Floats are concatenated as Java prints them, e.g. 12.5f as 12.5.
        String insertQuery = "INSERT OR REPLACE INTO TB_POSICION_MESAS"
                + "(ID_BOTON"
                + ",POSICION_X"
                + ",POSICION_Y"
                + ",POSICION_Z ) "
                + "SELECT  " + idBoton + ", " + positionX + ", " + positionY + ", " + positionZ
                + " WHERE NOT EXISTS(SELECT 1 FROM TB_POSICION_MESAS" +
                " WHERE ID_BOTON = " + String.valueOf(idBoton) + ");";

        baseDatos.getDb().execSQL(insertQuery);
    }

}

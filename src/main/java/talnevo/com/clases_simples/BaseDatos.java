/*
 * Creates and manages a local SQLite database through Android's SQLiteOpenHelper. The constructor
 * opens a writable connection at once and keeps it in db, which the query and clearing methods
 * share. Opening that connection runs onCreate on first use or onUpgrade on a version change, then
 * onOpen. onCreate builds the tables, a trigger and a button position table, and onOpen turns
 * foreign keys on. Table and column names for payments and positions are public constants for
 * callers.
 */
package talnevo.com.clases_simples;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class BaseDatos extends SQLiteOpenHelper {

    private static final String TAG = "BASE_DATOS";

    // SQLs
    private static final String sqlEmpleados =
            "CREATE TABLE IF NOT EXISTS TB_EMPLEADOS(" +
                    "ID INTEGER PRIMARY KEY,"+
                    "NOMBRE TEXT"+
                    ")";

    /**
     * With foreign keys on, deleting a salon deletes its tables.
     */
    private static final String sqlMesas =
            "CREATE TABLE IF NOT EXISTS TB_MESAS(" +
                    "ID INTEGER PRIMARY KEY,"+
                    "ID_SALON INTEGER" +
                    " REFERENCES TB_SALONES(ID)"+
                    " ON DELETE CASCADE,"+
                    "NUMERO INTEGER"+
                    ")";

    /**
     * ID_MESA defaults to NULL, so SET DEFAULT clears it when its table row is deleted. No IF NOT
     * EXISTS here, so this CREATE fails if TB_TICKETS already exists; onUpgrade drops it first.
     */
    private static final String sqlTickets =
            "CREATE TABLE TB_TICKETS(" +
                    "ID INTEGER PRIMARY KEY,"+
                    "NUMERO INTEGER," +
                    "NOMBRE TEXT,"+
                    "ID_MESA INTEGER DEFAULT NULL REFERENCES TB_MESAS(ID)"+
                    " ON DELETE SET DEFAULT,"+
                    "ID_EMPLEADO INTEGER DEFAULT null REFERENCES TB_EMPLEADOS(ID)"+
                    " ON DELETE SET NULL,"+
                    "SERVIDO NUMERIC,"+
                    "ESTADO_SONADO INTEGER,"+
                    "HORA_LLEGADA NUMERIC,"+
                    "COBRADO BOOLEAN DEFAULT 'false',"+
                    "COLOR TEXT"+
                    ")";

    /**
     * Because the default is NULL, deleting a kitchen group sets the article's group to NULL.
     */
    private static final String sqlArticulos =
            " CREATE TABLE IF NOT EXISTS TB_ARTICULOS(" +
                    "ID INTEGER PRIMARY KEY,"+
                    "DESCRIPCION TEXT," +
                    "DESCRIPCION_COCINA TEXT,"+
                    "ID_GRUPO_COCINA INTEGER DEFAULT NULL REFERENCES TB_GRUPOS_COCINA(ID) "+
                    "ON DELETE SET DEFAULT"+
                    ")";

    private static final String sqlGruposCocina =
            " CREATE TABLE IF NOT EXISTS TB_GRUPOS_COCINA(" +
                    "ID INTEGER PRIMARY KEY,"+
                    "DESCRIPCION TEXT," +
                    "ORDEN INTEGER"+
                    ")";

    private static final String sqlSalones =
            " CREATE TABLE IF NOT EXISTS TB_SALONES("+
                    "ID INTEGER PRIMARY KEY,"+
                    "NOMBRE TEXT"+
                    ")";

    /**
     * Deleting a ticket deletes its lines. An article that any line references cannot be deleted,
     * because of RESTRICT. Deleting a group or employee clears that column on the line.
     * ESTADO_ANTERIOR starts at 0 until the trigger writes it.
     */
    private static final String sqlLineasTicket =
            "CREATE TABLE IF NOT EXISTS TB_TICKETS_LIN(" +
                    "ID INTEGER PRIMARY KEY," +
                    "ID_TICKET INTEGER" +
                    " REFERENCES TB_TICKETS(ID)" +
                    " ON DELETE CASCADE," +
                    "ID_ARTICULO INTEGER" +
                    " REFERENCES TB_ARTICULOS(ID)" +
                    " ON DELETE RESTRICT," +
                    "ID_GRUPO_COCINA INTEGER DEFAULT null" +
                    " REFERENCES TB_GRUPOS_COCINA(ID) ON DELETE SET DEFAULT," +
                    "ID_EMPLEADO INTEGER" +
                    " REFERENCES TB_EMPLEADOS(ID) " +
                    "ON DELETE SET NULL," +
                    "UNIDADES INTEGER," +
                    "ALIAS TEXT," +
                    "ESTADO_SONADO INTEGER," +
                    "RECLAMADO INTEGER," +
                    "ANULADA TEXT," +
                    "HORA_ANULADA NUMERIC," +
                    "ANULADA_ARCHIVADA TEXT," +
                    "COLOR_TICKET TEXT," +
                    "HORA_LLEGADA NUMERIC," +
                    "TIEMPO_PREPARACION NUMERIC," +
                    "TIEMPO_SERVIR NUMERIC," +
                    "TIEMPO_SERVIDO NUMERIC," +
                    "LINEA_MENU INTEGER," +
                    "COLOR_MENU TEXT," +
                    "ESTADO INTEGER," +
                    "ESTADO_ANTERIOR INTEGER DEFAULT 0," +
                    "BASE NUMERIC," +
                    "TIEMPO_LLEGADA NUMERIC," +
                    "TIEMPO_PREPARACION_DIFERENCIA NUMERIC," +
                    "TIEMPO_SERVIR_DIFERENCIA NUMERIC," +
                    "TIEMPO_SERVIDO_DIFERENCIA NUMERIC," +
                    "TIEMPO_RECLAMADO NUMERIC," +
                    "ORDEN NUMERIC" +
                    ")";

    /**
     * Extras are deleted with their ticket line. Each (ID_GLOP, ES_COMENTARIO) pair may appear
     * only once; SQLite does not count rows with NULL in either column as duplicates. Like
     * TB_TICKETS, it has no IF NOT EXISTS.
     */
    private static final String sqlArtExtra =
            "CREATE TABLE TB_COM_ART_EXTRA(" +
                    "ID INTEGER PRIMARY KEY," +
                    "UNIDADES INTEGER," +
                    "DESCRIPCION TEXT," +
                    "ID_GLOP INTEGER," +
                    "ES_COMENTARIO BOOLEAN," +
                    "ID_LIN_TICKET INTEGER REFERENCES TB_TICKETS_LIN(ID) ON DELETE CASCADE, " +
                    "UNIQUE (ID_GLOP, ES_COMENTARIO) " +
                    ") ";

    // Guarda el estado previo de la linea cada vez que cambia su estado
    private static final String triggerEstadoAnterior =
            "create trigger if not exists TR_ESTADO_ANTERIOR after update OF ESTADO ON TB_TICKETS_LIN " +
                    "WHEN old.ESTADO != new.ESTADO " +
                        "BEGIN " +
                            "UPDATE TB_TICKETS_LIN SET ESTADO_ANTERIOR = old.estado where ID = new.ID; " +
                    "END;";

    /**
     * FECHA takes the insert time when not given; deleting a table or employee deletes its
     * notifications.
     */
    private static final String sqlNotificaciones =
            " CREATE TABLE IF NOT EXISTS TB_NOTIFICACIONES(" +
                    "ID INTEGER PRIMARY KEY,"+
                    "DESCRIPCION TEXT," +
                    "TIPO INTEGER," +
                    "FECHA DATETIME DEFAULT CURRENT_TIMESTAMP," +
                    "ID_MESA INTEGER" +
                    " REFERENCES TB_MESAS(ID)" +
                    " ON DELETE CASCADE," +
                    "ID_EMPLEADO INTEGER" +
                    " REFERENCES TB_EMPLEADOS(ID)" +
                    " ON DELETE CASCADE"+
                    ")";

    // Pagos Realizados
    private static final String sqlPagosRealizados =
            " CREATE TABLE IF NOT EXISTS " + BaseDatos.tablePagosRealizados + "(" +
                    BaseDatos.IDPagos + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    BaseDatos.numTicketPagos+ " INTEGER," +
                    BaseDatos.numMesaPagos+ " INTEGER," +
                    BaseDatos.importePagos + " DECIMAL," +
                    BaseDatos.abonado + " INTEGER" +
                    ")";

    /**
     * These are compile-time constants, so sqlPagosRealizados, declared above, can already use
     * them. Its ID is AUTOINCREMENT, so deleted ids are not reused.
     */
    public static final String tablePagosRealizados = "TB_PAGOS_REALIZADOS";
    public static final String IDPagos = "ID";
    public static final String numTicketPagos = "NUM_TICKET";
    public static final String numMesaPagos = "NUM_MESA";
    public static final String importePagos = "IMPORTE_PARCIAL";
    public static final String abonado = "ABONADO";

    /**
     * Set once in the constructor; only ejecutaQuery checks it for null before use.
     */
    private SQLiteDatabase db;

    public BaseDatos(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Opening here means schema creation or upgrade runs during construction, and any failure
        // there is thrown out of the constructor.
        crearBd();
    }

    private void crearBd() {
        db = this.getWritableDatabase();
    }

    /**
     * Logs and does nothing when db is null. Any SQL error is printed and swallowed, so callers
     * get no sign that the statement failed.
     */
    public void ejecutaQuery(String query) {
        try {
            if (db != null) {
                db.execSQL(query);
            } else {
                Log.d(TAG, "ejecutaQuery: No se puede ejecutar: db is null");
            }
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void limpiarBd() {
        db.execSQL("");
    }

    public void limpiarDatosBd() {
        // The DELETEs run in one transaction. Deleting employees nulls their tickets and lines and
        // cascades to notifications. Deleting salons cascades to tables, then to notifications,
        // and sets ticket ID_MESA to NULL. If any ticket line still references an article,
        // RESTRICT makes the last DELETE fail; the whole clear is rolled back and the error is only
        // logged.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM TB_EMPLEADOS");
            db.execSQL("DELETE FROM TB_SALONES");
            db.execSQL("DELETE FROM TB_GRUPOS_COCINA");
            db.execSQL("DELETE FROM TB_ARTICULOS");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "limpiarDatosBd: Error: " + e.getMessage());
        } finally {
            // endTransaction sits in finally so the transaction always closes; it commits only if
            // setTransactionSuccessful was reached after all four DELETEs.
            db.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlGruposCocina);
        db.execSQL(sqlArticulos);
        db.execSQL(sqlSalones);
        db.execSQL(sqlMesas);
        db.execSQL(sqlEmpleados);
        db.execSQL(sqlTickets);
        db.execSQL(sqlLineasTicket);
        db.execSQL(sqlArtExtra);
        // The trigger is defined on TB_TICKETS_LIN, so it must be created after sqlLineasTicket.
        db.execSQL(triggerEstadoAnterior);
        db.execSQL(sqlNotificaciones);
        db.execSQL(sqlPagosRealizados);

        // ID_BOTON is UNIQUE, so each button has at most one position row, and a plain insert of
        // an existing id fails. The literal name matches botonPosicionEntry.TABLE_NAME.
        db.execSQL("CREATE TABLE IF NOT EXISTS TB_POSICION_MESAS (" +
                botonPosicionEntry.ID_BOTON + " INTEGER NOT NULL," +
                botonPosicionEntry.POSICION_X + " FLOAT NOT NULL," +
                botonPosicionEntry.POSICION_Y + " FLOAT NOT NULL," +
                botonPosicionEntry.POSICION_Z + " FLOAT NOT NULL," +
                "UNIQUE (" + botonPosicionEntry.ID_BOTON + ")" +
                ")");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * Ignores both version numbers: it drops the listed tables and the trigger, then rebuilds, so
     * their rows are lost. TB_PAGOS_REALIZADOS and TB_POSICION_MESAS are not dropped and keep
     * their rows; their IF NOT EXISTS lets onCreate pass over them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS TB_TICKETS");
        db.execSQL("DROP TABLE IF EXISTS TB_TICKETS_LIN");
        db.execSQL("DROP TABLE IF EXISTS TB_EMPLEADOS");
        db.execSQL("DROP TABLE IF EXISTS TB_MESAS");
        db.execSQL("DROP TABLE IF EXISTS TB_SALONES");
        db.execSQL("DROP TABLE IF EXISTS TB_GRUPOS_COCINA");
        db.execSQL("DROP TABLE IF EXISTS TB_ARTICULOS");
        db.execSQL("DROP TABLE IF EXISTS TB_COM_ART_EXTRA");
        db.execSQL("DROP TABLE IF EXISTS TB_NOTIFICACIONES");
        db.execSQL("DROP TRIGGER IF EXISTS TR_ESTADO_ANTERIOR");
        onCreate(db);
    }

    /**
     * Names the position table and its columns, used by onCreate's CREATE statement and open to
     * callers building queries.
     */
    public static abstract class botonPosicionEntry implements BaseColumns {
        public static final String TABLE_NAME = "TB_POSICION_MESAS";
        public static final String ID_BOTON = "ID_BOTON";
        public static final String POSICION_X = "POSICION_X";
        public static final String POSICION_Y = "POSICION_Y";
        public static final String POSICION_Z = "POSICION_Z";
    }
}

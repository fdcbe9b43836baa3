/*
 * Builds a notification record through its setters. notificar then stores the record in
 * TB_NOTIFICACIONES, posts an Android status-bar notification, vibrates and sends a "SERVIR"
 * broadcast. The id read from the database helper at the start is reused as the row ID, as the
 * notification tag and as the broadcast extra, which ties those three together.
 */
package talnevo.com.clases_simples;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import telnedex.gd2017.R;

public class Notificacion {
    /* Atributos */
    private String Descripcion;
    private Date Fecha;
    private int Id;
    private int IdCamarero;
    private int IdMesa;
    private int Tipo;
    /**
     * The type value for which notificar adds the articles-to-serve title.
     */
    public final static int TIPO_SERVIR = 1;

    /* Metodos */
    /* Getters */
    public String getDescripcion() {
        return Descripcion;
    }

    public Date getFecha() {
        return Fecha;
    }

    public int getId() {
        return Id;
    }

    public int getIdCamarero() {
        return IdCamarero;
    }

    public int getIdMesa() {
        return IdMesa;
    }

    public int getTipo() {
        return Tipo;
    }

    /**
     * Save the notification to the database, vibrate and broadcast it to the app
     */
    public void notificar(Context context, DataBaseHelper baseDatos) {
        // guardar id
        String idNotificacion = baseDatos.getLastIdNotificacion();
        // guardar elemento basedatos
        String descripcionSql = getDescripcion() == null ? null : getDescripcion().replace("'", "''");
        // Single quotes in the description are doubled before it goes into the SQL string literal.
        // Type, table and waiter are ints and are written without quotes.
        baseDatos.getBaseDatos().ejecutaQuery("INSERT INTO TB_NOTIFICACIONES" +
                "(ID,DESCRIPCION,TIPO,ID_MESA,ID_EMPLEADO) VALUES (" + idNotificacion + ", '" +
                descripcionSql + "' , " + getTipo() + ", " + getIdMesa() + ", " +
                getIdCamarero() + ");");
        // crear notificacion
        Uri sonidoNotificacion = RingtoneManager.getActualDefaultRingtoneUri(context
                .getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo_glop)
                        .setSound(sonidoNotificacion)
                        .setContentText(getDescripcion());
        // Only TIPO_SERVIR gets a title; other types show just the description text.
        if (getTipo() == TIPO_SERVIR)
            mBuilder.setContentTitle("¡Articulos para servir!");
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null. In that case posting is skipped, but the vibration and
        // the broadcast still run.
        if (mNotificationManager != null) {
            // The id string is the tag and the type is the numeric id, so a later notify with the
            // same pair replaces the earlier notification.
            mNotificationManager.notify(idNotificacion, getTipo(), mBuilder.build());
        }
        // vibrar
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern starts at once and gives four 500 ms pulses separated by 50 ms pauses;
        // repeat index -1 plays it only once.
        long[] patron = new long[]{0, 500, 50, 500, 50, 500, 50, 500};

        if (v != null) {
            v.vibrate(patron, -1);
        }
        // avisar por broadcast
        Intent intentmio = new Intent("SERVIR");
        intentmio.putExtra("ACCION", 1);
        intentmio.putExtra("ID_NOTIFICACION", idNotificacion);
        context.sendBroadcast(intentmio);
    }

    /* Setters */
    public void setDescripcion(String Descripcion) {
        this.Descripcion = Descripcion;
    }

    public void setFecha(String fecha) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());

        try {
            // Expects year-month-day followed by 24-hour time with seconds, in the device's
            // default locale. Text that fails to parse leaves Fecha null.
            this.Fecha = simpleDateFormat.parse(fecha);
        } catch (ParseException e) {
            this.Fecha = null;
            e.printStackTrace();
        }
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public void setIdCamarero(int IdCamarero) {
        this.IdCamarero = IdCamarero;
    }

    public void setIdMesa(int IdMesa) {
        this.IdMesa = IdMesa;
    }

    public void setTipo(int Tipo) {
        this.Tipo = Tipo;
    }
}

/*
 * Serializable product family carrying a description, three flags and an optional picture found by
 * its ID. The ID constructors look for <id>.jpg in UtilsGlop.SDcardPathTalneVoImagenesFamilias
 * and, if the file exists, keep both the File and a decoded Bitmap. The Bitmap is transient, so
 * readObject decodes it again from the stored File after deserialization.
 */
package talnevo.com.clases_simples;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import talnevo.com.android_utils.UtilsGlop;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class FamiliaTPV implements Serializable {

    private static final long serialVersionUID = 1L;
    private String descripcion;
    /**
     * All three flags start false; only es_superFamilia says so explicitly.
     */
    private boolean es_menu, es_personalizado, es_superFamilia = false;
    private int idFamiliaTPV;
    private transient Bitmap imagenBP;
    private File imagenFile;

    private final String TAG = "FamiliaTPV";

    /**
     * Skips cargaImagen, so an instance built this way has no picture even after setIdFamiliaTPV.
     */
    public FamiliaTPV() {
        super();

    }

    public FamiliaTPV(int idFamiliaTPV) {
        this.idFamiliaTPV = idFamiliaTPV;
        cargaImagen();
    }

    public FamiliaTPV(String idFamiliaTPV) {
        this.idFamiliaTPV = Integer.parseInt(idFamiliaTPV);
        cargaImagen();
    }

    /**
     * A missing file leaves both image fields null; decodeFile returning null for an unreadable
     * file also makes getTieneImagen false.
     */
    private void cargaImagen() {
        File file = new File(UtilsGlop.SDcardPathTalneVoImagenesFamilias, idFamiliaTPV + ".jpg");
        if (file.exists()) {
            this.imagenFile = file;
            this.imagenBP = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Must run first so imagenFile is restored before it is checked.
        in.defaultReadObject();
        if (this.imagenFile != null) {
            this.imagenBP = BitmapFactory.decodeFile(this.imagenFile.getAbsolutePath());
        }
    }

    public String getDescripcion() {
        return descripcion;
    }

    public boolean getEs_personalizado() {
        return this.es_personalizado;
    }

    public int getIdFamiliaTPV() {
        return idFamiliaTPV;
    }

    public Bitmap getImagenBP() {
        return imagenBP;
    }

    public boolean getTieneImagen() {
        return this.imagenBP != null;
    }

    public boolean isEs_superFamilia() {
        return es_superFamilia;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * "1" sets true, any other non-empty text sets false, and null or empty only logs, keeping the
     * current value: "0" gives false, "" changes nothing.
     */
    public void setEs_menu(String es_menu) {
        if (es_menu != null && !es_menu.equals(""))
            this.es_menu = es_menu.equals("1");
        else Log.d(TAG, "setEs_menu: El parámetro es vacío o es null");
    }

    public void setEs_personalizado(String es_personalizado) {
        if (es_personalizado != null && !es_personalizado.equals(""))
            this.es_personalizado = es_personalizado.equals("1");
        else Log.d(TAG, "setEs_personalizado: El parámetro es vacío o es null");
    }

    public void setEs_superFamilia(String es_superFamilia) {
        if (es_superFamilia != null && !es_superFamilia.equals(""))
            this.es_superFamilia = es_superFamilia.equals("1");
        else Log.d(TAG, "setEs_superFamilia: El parámetro es vacío o es null");
    }

    /**
     * Does not reload the picture, which stays tied to the ID given at construction.
     */
    public void setIdFamiliaTPV(int idFamiliaTPV) {
        this.idFamiliaTPV = idFamiliaTPV;
    }
}

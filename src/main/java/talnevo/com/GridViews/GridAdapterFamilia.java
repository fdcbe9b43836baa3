/*
 * Adapts a list of family strings into grid cells built from item_generico_familia, following the
 * BaseAdapter contract. The list lives in a static field, so each constructor replaces the list
 * seen by all instances and by the static getFamiliaPorID lookup, and the most recently built
 * adapter decides what that lookup returns. getCount and getItem read that same list, so it must
 * be non-null. getView inflates a cell once, caches its child views in a ViewHolder tag, and
 * reuses that holder when the grid recycles the view.
 */
package talnevo.com.GridViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talnevo.com.clases_simples.FamiliaTPV;

import java.util.ArrayList;

import telnedex.gd2017.R;

public class GridAdapterFamilia extends BaseAdapter {
    private final String TAG = "GridAdapterFamilia";


    private Context context;
    /**
     * Static and shared: every constructor reassigns it, either to a fresh empty list or to the
     * caller's own list reference, so later edits the caller makes to that list show up here.
     */
    public static ArrayList<String> familiasTPV;
    private ArrayList<String> paths;
    private FamiliaTPV familiaAuxiliar;
    private SharedPreferences sp;
    private GridView tablaArticulos;




    public GridAdapterFamilia(Context context) {
        Log.d(TAG, "CREADO");
        this.context = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        paths = new ArrayList<String>();
        familiasTPV = new ArrayList<String>();
    }

    public GridAdapterFamilia(Context context, ArrayList<String> paths){
        Log.d(TAG, "CREADO");
        this.context = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.paths = paths;
        familiasTPV = new ArrayList<String>();
    }

    /**
     * Adopts the caller's list as the shared static list and keeps the grid reference, while paths
     * starts empty.
     */
    public GridAdapterFamilia(Context context, ArrayList<String> familiasTPV, GridView tablaArticulos){
        Log.d(TAG, "CREADO");
        this.context = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.paths = new ArrayList<String>();
        this.familiasTPV = familiasTPV;
        this.tablaArticulos = tablaArticulos;
    }

    public GridAdapterFamilia(Context context, ArrayList<String> familiasTPV, boolean esCarta){
        Log.d(TAG, "CREADO");
        this.context = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.paths = new ArrayList<String>();
        this.familiasTPV = familiasTPV;
    }

    /**
     * Returns the item count when it exceeds 3 and -1 otherwise; for example 5 families give 5,
     * while 3 give -1.
     */
    private int columnaDelUltimoItem(){
        int ultimoItem = familiasTPV.size();

        if(ultimoItem > 3)
            return ultimoItem;
        else
            return -1;
    }


    private boolean addFamilia(String familia) {
        return familiasTPV.add(familia);
    }

    private boolean addPath(String item) {
        return paths.add(item);
    }

    @Override
    public int getCount() {
        return familiasTPV.size();
    }

    @Override
    public Object getItem(int position) {
        return familiasTPV.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, which is why hasStableIds reports false: an item's id changes
        // whenever the list is reordered.
        return position;
    }

    /**
     * Views of the layout file 'item_generico_familia.xml'.
     */
    public static class ViewHolder {
        public RelativeLayout contLinea;
        public TextView tvTitulo;
        public ImageView imagen;

    }

    private Bitmap refactor(FamiliaTPV familia){
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();

        View view = convertView;

        // A null convertView means no recycled cell is available, so the layout is inflated and
        // its holder is attached as the tag; if the inflater service is unavailable, view stays
        // null and null is returned.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.item_generico_familia, parent, false);

                viewHolder.tvTitulo = (TextView) view.findViewById(R.id.txtTitulo);
                viewHolder.imagen = (ImageView) view.findViewById(R.id.imvFoto);
                viewHolder.contLinea = (RelativeLayout) view.findViewById(R.id.contLinea);

                /**
                 * Añadimos el viewHolder como tag del View 'view'
                 */
                view.setTag(viewHolder);
            }
        } else {
            // Recycled views were tagged when first inflated, so the cached holder is reused
            // instead of searching the view tree again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

    String item = (String) getItem(position);

    if (view != null) {
        // Añadimos el onClick listeners de cada 'View'
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    return view;
    }







    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returns null for any id of 0 or below, otherwise the entry at that index of the shared list,
     * which throws if id is not below its size.
     */
    public static String getFamiliaPorID(int id){
        String familia = null;
        if(id > 0){
            familia = familiasTPV.get(id);
        }
        return familia;
    }

}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONalmacenes;
import talnevo.com.android_xml.JSONbusiness;
import talnevo.com.android_xml.JSONdatosExtra;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.DatosExtraArticulos;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.Stock;
import java.util.ArrayList;

import telnedex.gd2017.R;

/**
 * Shows the current family's content as a grid of cells. When the selected family is a
 * superfamily, the cells are families; otherwise they are articles. A tap adds an article or opens
 * a subfamily, and a long press offers stock and extra article data according to the preferences.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

    int aux = 0;
    boolean clienteSeleccionado;
    Boolean etiqueta;
    /**
     * Holds the position of the cell bound most recently. That follows the scroll and rebind
     * order, not the user's selection.
     */
    int contadorArticulos = 0;
    /**
     * When this is null or not a superfamily, the grid binds ArticuloTPV items; otherwise it binds
     * FamiliaTPV items.
     */
    private FamiliaTPV familiaTPVseleccionada = null;
    /**
     * This selection is shared by the click handler, the long-press dialogs and the delayed stock
     * runnable; each of them overwrites it.
     */
    private ArticuloTPV articuloTPVseleccionado = null;
    private ArrayList<ArticuloTPV> articulosTPV;
    private SharedPreferences prefs;
    /**
     * This is the base title height in pixels for cells without a picture. Cells with the label on
     * and no picture use largo + 40, which is 100.
     */
    int largo = 60;
    private int i;
    private ViewPager articulos;

    /**
     * This adapter keeps its own article list, separate from the activity's field. The long-press
     * lookup uses GridAdapterArticulo.this.articulosTPV, which is this one.
     */
    class GridAdapterArticulo extends BaseAdapter {

        private Context context;
        private ArrayList<ArticuloTPV> articulosTPV;

        /**
         * Caches the four view lookups of a cell. It is stored as the inflated view's tag and read
         * back when a view is recycled.
         */
        class ViewHolder {
            RelativeLayout clFondo;
            ImageView imagen;
            LinearLayout linearLayout;
            TextView tvTitulo;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh holder is replaced by the tag when recycling. When no inflater is available,
            // convertView stays null and the binding below is skipped.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater1 != null) {
                    convertView = inflater1.inflate(R.layout.item_generico_articulo, parent, false);
                    holder.tvTitulo = (TextView) convertView.findViewById(R.id.txtTitulo);
                    holder.imagen = (ImageView) convertView.findViewById(R.id.imvFoto);
                    holder.clFondo = (RelativeLayout) convertView.findViewById(R.id.lyGeneralItem);
                    holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear2);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (convertView != null) {

                // Preferences are read on every bind, so changes show up the next time cells are
                // rebound.
                boolean imagenes = prefs.getBoolean("mostrarImagenes", true);


                // The family branch routes taps to onclickSuperfamilias. The article branch below
                // runs stock checks before adding to the sale.
                if (familiaTPVseleccionada != null && familiaTPVseleccionada.isEs_superFamilia()) {
                    final FamiliaTPV d = (FamiliaTPV) getItem(position, true);
                    contadorArticulos = position;

                    if (imagenes) {
                        // etiqueta is a Boolean and is unboxed here, so it must be set before the
                        // grid is bound; null throws.
                        if (etiqueta) {
                            if (d.getTieneImagen()) {
                                holder.tvTitulo.setVisibility(View.VISIBLE);
                                holder.tvTitulo.setText(d.getDescripcion());
                                holder.tvTitulo.setSingleLine(true);
                                holder.tvTitulo.setHeight(40);
                                holder.tvTitulo.setGravity(Gravity.CENTER);

                                // modo_color defaults to true. Only when it is false is the cell
                                // switched to white text on gray33 backgrounds.
                                if (!prefs.getBoolean("modo_color", true)) {
                                    holder.tvTitulo.setTextColor(Color.WHITE);
                                    holder.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                    holder.clFondo.setBackground(getDrawable(R.color.gray33));
                                    holder.linearLayout.setBackground(getDrawable(R.color.gray33));
                                }

                                holder.imagen.setVisibility(View.VISIBLE);
                                final Bitmap img = d.getImagenBP();
                                // The bitmap goes through refactor before it is displayed.
                                holder.imagen.setImageBitmap(refactor(img));
                            } else {
                                holder.tvTitulo.setVisibility(View.VISIBLE);
                                holder.tvTitulo.setText(d.getDescripcion());
                                holder.tvTitulo.setSingleLine(false);
                                // Without a picture the title may wrap, so height and max height
                                // both get the extra 40 px.
                                holder.tvTitulo.setHeight(largo + 40);
                                holder.tvTitulo.setMaxHeight(largo + 40);
                                holder.tvTitulo.setGravity(Gravity.CENTER);

                                if (!prefs.getBoolean("modo_color", true)) {
                                    holder.tvTitulo.setTextColor(Color.WHITE);
                                    holder.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                    holder.clFondo.setBackground(getDrawable(R.color.gray33));
                                    holder.linearLayout.setBackground(getDrawable(R.color.gray33));
                                }

                                holder.imagen.setVisibility(View.GONE);
                            }
                        } else {
                            // With the label off, a cell with a picture hides its title entirely.
                            if (d.getTieneImagen()) {
                                holder.tvTitulo.setVisibility(View.GONE);
                                holder.imagen.setVisibility(View.VISIBLE);


                                final Bitmap img = d.getImagenBP();
                                holder.imagen.setImageBitmap(refactor(img));

                                if (!prefs.getBoolean("modo_color", true)) {
                                    holder.tvTitulo.setTextColor(Color.WHITE);
                                    holder.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                    holder.clFondo.setBackground(getDrawable(R.color.gray33));
                                    holder.linearLayout.setBackground(getDrawable(R.color.gray33));
                                }

                            } else {
                                holder.tvTitulo.setVisibility(View.VISIBLE);
                                holder.tvTitulo.setText(d.getDescripcion());
                                holder.tvTitulo.setSingleLine(false);
                                holder.tvTitulo.setHeight(largo);
                                holder.tvTitulo.setMaxHeight(largo);
                                holder.tvTitulo.setGravity(Gravity.CENTER);

                                if (!prefs.getBoolean("modo_color", true)) {
                                    holder.tvTitulo.setTextColor(Color.WHITE);
                                    holder.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                    holder.clFondo.setBackground(getDrawable(R.color.gray33));
                                    holder.linearLayout.setBackground(getDrawable(R.color.gray33));
                                }

                                holder.imagen.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.tvTitulo.setVisibility(View.VISIBLE);
                        holder.tvTitulo.setText(d.getDescripcion());
                        holder.tvTitulo.setSingleLine(false);
                        holder.tvTitulo.setHeight(largo);
                        holder.tvTitulo.setGravity(Gravity.CENTER);

                        if (!prefs.getBoolean("modo_color", true)) {
                            holder.tvTitulo.setTextColor(Color.WHITE);
                            holder.tvTitulo.setBackground(getDrawable(R.color.gray33));
                            holder.clFondo.setBackground(getDrawable(R.color.gray33));
                            holder.linearLayout.setBackground(getDrawable(R.color.gray33));
                        }

                        holder.imagen.setVisibility(View.GONE);
                    }
                    // Listeners are installed again on every bind, so a recycled view always acts
                    // on the position it currently shows.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("MENU_ACTIVITY_IMAGENES", "onClick: Enviado a mostrar artículos de la subfamilia");
                            onclickSuperfamilias(position);
                        }
                    });
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View V) {
                            try {
                                // The article is looked up again by the description of the
                                // adapter's own list at this position, not taken by index. The
                                // result then becomes the shared selection used by every dialog
                                // button below.
                                articuloTPVseleccionado = XMLarticulosTPV.getArticuloByDescripcion(GridAdapterArticulo.this.articulosTPV, GridAdapterArticulo.this.articulosTPV.get(position).getDescripcion());
                                AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
                                builder.setTitle(R.string.picker_art_encontrados);
                                // With all five extra-data flags off, only a notice is shown and
                                // no dialog is built, but the long press still counts as handled.
                                if (!prefs.getBoolean("mostrar_stock", false) && !prefs.getBoolean("mostrar_alergenos", false) && !prefs.getBoolean("mostrar_descripcion", false) && !prefs.getBoolean("mostrar_imagen", false) && !prefs.getBoolean("mostrar_relacionados", false)) {
                                    UtilsGlop.showAlertDialog(UtilsApp.getContext(), "Aviso", "No tiene ningún dato extra de los artículos activado. Actívelo desde la configuración de TalneVo, en el apartado configurar datos extras de las notas");
                                } else {


                                    if (prefs.getBoolean("mostrar_stock", false)) {
                                        // The stock button exists only when mostrar_stock is on.
                                        // The details button below exists only when at least one
                                        // of the other four flags is on, so the first-level dialog
                                        // holds zero to two buttons.
                                        builder.setPositiveButton(getResources().getString(R.string.consultar_stock), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // In business mode, cargarStockNube runs first. The
                                                // local reload and the stock dialog are then
                                                // postponed by 4500 ms on a Handler of the current
                                                // thread. Otherwise they run immediately.
                                                if (JSONbusiness.readIsBusiness()) {
                                                    cargarStockNube();
                                                    Handler mHandler = new Handler();
                                                    // The delayed runnable reads articuloTPVseleccionado
                                                    // when it fires, not when it was scheduled. A click
                                                    // or long click on another cell within those 4500 ms
                                                    // changes which article's stock is shown.
                                                    mHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            cargarStock();

                                                            // Size/colour articles go to the filter view first.
                                                            // Other articles go straight to the stock list for
                                                            // their id. In both cases the long-click builder is
                                                            // passed along for reuse.
                                                            if (articuloTPVseleccionado.isTallaColor()) {
                                                                mostrarFiltro(builder);
                                                            } else {
                                                                mostrarStock(JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV()), builder);
                                                            }

                                                        }
                                                    }, 4500);
                                                } else {
                                                    cargarStock();
                                                    if (articuloTPVseleccionado.isTallaColor()) {
                                                        mostrarFiltro(builder);
                                                    } else {
                                                        mostrarStock(JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV()), builder);
                                                    }
                                                }


                                            }
                                        });
                                    }
                                    // The stock flag is not part of this test, so stock alone
                                    // never adds a details button, even though several
                                    // combinations below include it.
                                    if (prefs.getBoolean("mostrar_alergenos", false) || prefs.getBoolean("mostrar_descripcion", false) || prefs.getBoolean("mostrar_imagen", false) || prefs.getBoolean("mostrar_relacionados", false)) {
                                        builder.setNegativeButton(getResources().getString(R.string.detalles_art), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The extras are reloaded on every tap of this
                                                // button. The selected article's long description is
                                                // then overwritten with whatever readDatosExtra
                                                // returns, so the value seen by the dialogs below
                                                // always comes from this reload.
                                                clienteSeleccionado = true;
                                                cargarExtras();
                                                DatosExtraArticulos das2 = JSONdatosExtra.readDatosExtra();


                                                // The dialogs below test getDescripcionLarga for
                                                // null and for empty, so both cases are handled here
                                                // without a check.
                                                articuloTPVseleccionado.setDescripcionLarga(das2.getDescAmpliada());


                                                // salir pasa a false en las opciones cuyo dialogo no muestra la descripcion ampliada
                                                boolean salir = true;
                                                // This chain stops at the first match, so the more
                                                // specific flag combinations must stay above the
                                                // shorter ones that contain them. For example, with
                                                // alergenos, descripcion, imagen and relacionados on
                                                // and stock off, the branch at 284 matches. If the
                                                // alergenos+imagen branch at 443 came first, it
                                                // would catch that case, show no description message
                                                // and no related-articles button, and set salir to
                                                // false.
                                                if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (prefs.getBoolean("mostrar_descripcion", false) && articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    if (prefs.getBoolean("mostrar_imagen", false)) {
                                                        dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                mostrarImgRelacionadas(dialogoDetalles);
                                                            }
                                                        });
                                                    }
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_stock", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (prefs.getBoolean("mostrar_descripcion", false) && articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    if (prefs.getBoolean("mostrar_imagen", false)) {
                                                        dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                mostrarImgRelacionadas(dialogoDetalles);
                                                            }
                                                        });
                                                    }
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_imagen", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_imagen", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                    // This dialog has no message slot filled, so salir
                                                    // goes false. That lets the block after the chain
                                                    // show the long description in a separate dialog
                                                    // when mostrar_descripcion is on.
                                                    salir = false;
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                    salir = false;
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_imagen", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                    salir = false;
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_imagen", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                    salir = false;
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }

                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_descripcion", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else {
                                                    if (prefs.getBoolean("mostrar_alergenos", false)) {
                                                        mostrarAlergenos(builder);
                                                    } else {
                                                        if (prefs.getBoolean("mostrar_imagen", false)) {
                                                            mostrarImgRelacionadas(builder);
                                                        } else {
                                                            if (prefs.getBoolean("mostrar_relacionados", false)) mostrarArtRelacionados();
                                                        }
                                                    }
                                                    // Set to false because the fallback never shows the
                                                    // long description itself.
                                                    salir = false;
                                                }
                                                // This is a follow-up dialog for the combinations
                                                // that did not already put the long description in
                                                // their message. When a null or empty long
                                                // description is given, nothing is shown here,
                                                // because show() sits inside the non-empty check.
                                                // This dialog can open on top of one that was opened
                                                // just above.
                                                if (prefs.getBoolean("mostrar_descripcion", false)) {
                                                    if (!salir) {
                                                        AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                        dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                        if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                            dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                            dialogoDetalles.show();
                                                        }

                                                    }
                                                }
                                            }
                                        });
                                    }

                                    // Only the first-level dialog is shown here. Every button
                                    // handler above runs later, when tapped, and reads the
                                    // preferences again at that moment.
                                    builder.show();

                                }
                                // Returning true consumes the long press, so lifting the finger
                                // does not also fire the normal click listener. This applies even
                                // when only the notice about disabled extras was shown.
                                return true;
                            } catch (Exception ex) {
                                // Returning false leaves the long press unconsumed. On release,
                                // the normal click also runs: in this branch that opens the
                                // subfamily.
                                ex.printStackTrace();
                                return false;
                            }
                        }
                    });
                } else {
                    // Article mode: titles follow descripcion_mostrar, and a tap runs the stock
                    // checks before adding the article.
                    final ArticuloTPV d = (ArticuloTPV) getItem(position);
                    contadorArticulos = position;
                    if (imagenes) {
                        if (etiqueta) {
                            if (d.getTieneImagen()) {
                                holder.tvTitulo.setVisibility(View.VISIBLE);
                                // The default is "Desactivar", compared ignoring case. That value
                                // shows the kitchen description; any other value shows the normal
                                // description.
                                if (prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")) {
                                    holder.tvTitulo.setText(d.getDescripcionCocina());
                                } else {
                                    holder.tvTitulo.setText(d.getDescripcion());
                                }
                                holder.tvTitulo.setSingleLine(true);
                                holder.tvTitulo.setHeight(40);
                                holder.tvTitulo.setGravity(Gravity.CENTER);

                                if (!prefs.getBoolean("modo_color", true)) {
                                    holder.tvTitulo.setTextColor(Color.WHITE);
                                    holder.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                    holder.clFondo.setBackground(getDrawable(R.color.gray33));
                                    holder.linearLayout.setBackground(getDrawable(R.color.gray33));
                                }

                                holder.imagen.setVisibility(View.VISIBLE);
                                final Bitmap img = d.getImagenBP();
                                holder.imagen.setImageBitmap(refactor(img));
                            } else {
                                holder.tvTitulo.setVisibility(View.VISIBLE);
                                if (prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")) {
                                    holder.tvTitulo.setText(d.getDescripcionCocina());
                                } else {
                                    holder.tvTitulo.setText(d.getDescripcion());
                                }
                                holder.tvTitulo.setSingleLine(false);
                                // Without a picture and with the label on, the title gets largo +
                                // 40 px so it can wrap.
                                holder.tvTitulo.setHeight(largo + 40);
                                holder.tvTitulo.setGravity(Gravity.CENTER);

                                if (!prefs.getBoolean("modo_color", true)) {
                                    holder.tvTitulo.setTextColor(Color.WHITE);
                                    holder.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                    holder.clFondo.setBackground(getDrawable(R.color.gray33));
                                    holder.linearLayout.setBackground(getDrawable(R.color.gray33));
                                }

                                holder.imagen.setVisibility(View.GONE);
                            }

                        } else {
                            if (d.getTieneImagen()) {
                                holder.tvTitulo.setVisibility(View.GONE);
                                holder.imagen.setVisibility(View.VISIBLE);


                                final Bitmap img = d.getImagenBP();
                                holder.imagen.setImageBitmap(refactor(img));

                                if (!prefs.getBoolean("modo_color", true)) {
                                    holder.tvTitulo.setTextColor(Color.WHITE);
                                    holder.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                    holder.clFondo.setBackground(getDrawable(R.color.gray33));
                                    holder.linearLayout.setBackground(getDrawable(R.color.gray33));
                                }

                            } else {
                                holder.tvTitulo.setVisibility(View.VISIBLE);
                                if (prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")) {
                                    holder.tvTitulo.setText(d.getDescripcionCocina());
                                } else {
                                    holder.tvTitulo.setText(d.getDescripcion());
                                }
                                holder.tvTitulo.setSingleLine(false);
                                holder.tvTitulo.setHeight(largo);
                                holder.tvTitulo.setGravity(Gravity.CENTER);

                                if (!prefs.getBoolean("modo_color", true)) {
                                    holder.tvTitulo.setTextColor(Color.WHITE);
                                    holder.tvTitulo.setBackground(getDrawable(R.color.gray33));
                                    holder.clFondo.setBackground(getDrawable(R.color.gray33));
                                    holder.linearLayout.setBackground(getDrawable(R.color.gray33));
                                }


                                holder.imagen.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.tvTitulo.setVisibility(View.VISIBLE);
                        if (prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")) {
                            holder.tvTitulo.setText(d.getDescripcionCocina());
                        } else {
                            holder.tvTitulo.setText(d.getDescripcion());
                        }
                        holder.tvTitulo.setSingleLine(false);
                        holder.tvTitulo.setHeight(largo);
                        holder.tvTitulo.setGravity(Gravity.CENTER);

                        if (!prefs.getBoolean("modo_color", true)) {
                            holder.tvTitulo.setTextColor(Color.WHITE);
                            holder.tvTitulo.setBackground(getDrawable(R.color.gray33));
                            holder.clFondo.setBackground(getDrawable(R.color.gray33));
                            holder.linearLayout.setBackground(getDrawable(R.color.gray33));
                        }


                        holder.imagen.setVisibility(View.GONE);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The selection is stored before the stock checks, so it changes even
                            // when the sale is then blocked.
                            articuloTPVseleccionado = d;

                            boolean continuar = true;

                            // Size/colour articles skip every stock check here and always proceed
                            // to onclickArticulos.
                            if (!articuloTPVseleccionado.isTallaColor()) {
                                // If cargarStock reports false, the checks are skipped and the
                                // article is still added.
                                if (cargarStock()) {
                                    ArrayList<Stock> tmpStock = JSONstockLocal.readStockSinStock(articuloTPVseleccionado.getIdArticuloTPV());
                                    Stock st = null;
                                    double stock = 0;
                                    double stockMinimo = 0;


                                    // Folds the stock rows into one figure. Rows whose warehouse
                                    // has type "0" are skipped. If the running total is below the
                                    // row's stock, the total is replaced by that row's stock minus
                                    // its stock_v; otherwise only the row's stock_v is subtracted.
                                    // For example, rows (stock 10, stock_v 2) then (stock 5,
                                    // stock_v 1) give 0 < 10, so the total becomes 8; then 8 is
                                    // not below 5, so it becomes 8 - 1 = 7. The result depends on
                                    // row order.
                                    for (int i = 0; i < tmpStock.size(); i++) {
                                        // Each row's warehouse is looked up by id, and the
                                        // comparison is on its type string against "0".
                                        if (!JSONalmacenes.readAlmacenesById(tmpStock.get(i).getIdAlmacen()).getTipoAlmacen().equals("0")) {
                                            if (stock < tmpStock.get(i).getStock())
                                                stock = tmpStock.get(i).getStock() - tmpStock.get(i).getStock_v();
                                            else
                                                stock -= tmpStock.get(i).getStock_v();
                                            // stockMinimo is the largest stockMin among the
                                            // counted rows, not their sum. For example, minimums 3
                                            // and 5 give 5.
                                            if (stockMinimo < tmpStock.get(i).getStockMin())
                                                stockMinimo = tmpStock.get(i).getStockMin();
                                            // st ends as the last counted row. It is only tested
                                            // for null below, meaning no row passed the warehouse
                                            // filter.
                                            st = tmpStock.get(i);
                                        }

                                    }


                                    // When no row passed the warehouse filter, or the list is
                                    // empty, no warning is shown and continuar stays true, so the
                                    // article is added with no stock check at all.
                                    if (st != null) {

                                        if (prefs.getBoolean("stock_min", false)) {
                                            // Stock at or below zero does not trigger this
                                            // warning; only 0 < stock <= stockMinimo does. For
                                            // example, stock 2 with minimum 5 warns, but stock 0
                                            // with minimum 5 does not.
                                            if (stock <= stockMinimo && stock > 0) {
                                                UtilsGlop.showAlertDialog(UtilsApp.getContext(), "Stock mínimo", "El stock de este artículo se encuentro por debajo del stock mínimo");
                                                if (prefs.getBoolean("aviso_sonoro", false)) {
                                                    MediaPlayer mp = MediaPlayer.create(MenuActivityImagenes.this, R.raw.alerta);
                                                    mp.start();
                                                }
                                            }
                                        }


                                        // This warns but lets the sale continue. It requires
                                        // venta_sin_stock to be true, so when selling without
                                        // stock is forbidden, only the blocking message below
                                        // appears, never both.
                                        if (prefs.getBoolean("sin_stock", false)) {
                                            if (stock <= 0) {

                                                if (prefs.getBoolean("venta_sin_stock", true)) {

                                                    UtilsGlop.showAlertDialog(UtilsApp.getContext(), "Sin stock", "El artículo seleccionado no dispone de " +
                                                            "stock en estos momentos");
                                                    if (prefs.getBoolean("aviso_sonoro", false)) {
                                                        MediaPlayer mp = MediaPlayer.create(MenuActivityImagenes.this, R.raw.alerta);
                                                        mp.start();
                                                    }
                                                }
                                            }
                                        }
                                        // This blocks the sale regardless of sin_stock. It is
                                        // written as !(stock > 0), so it blocks at zero, below
                                        // zero, and also when the fold produced NaN, which stock
                                        // <= 0 above would let through.
                                        if (!prefs.getBoolean("venta_sin_stock", true)) {
                                            if (!(stock > 0)) {
                                                UtilsGlop.showAlertDialog(UtilsApp.getContext(), "Sin stock", "El artículo seleccionado no puede ser añadido a la venta ya que no dispone de " +
                                                        "stock");
                                                // This is the only place that stops onclickArticulos
                                                // from running. The warnings above only inform.
                                                continuar = false;
                                                if (prefs.getBoolean("aviso_sonoro", false)) {
                                                    MediaPlayer mp = MediaPlayer.create(MenuActivityImagenes.this, R.raw.alerta);
                                                    mp.start();
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            // notifyDataSetChanged runs before onclickArticulos, and aux keeps the
                            // clicked position for it.
                            if (continuar) {
                                notifyDataSetChanged();
                                aux = position;
                                onclickArticulos(aux);
                            }
                        }
                    });
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View V) {
                            try {
                                // The article is looked up by description from the adapter's own
                                // list, as in the family branch. It replaces the selection that a
                                // previous click may have set.
                                articuloTPVseleccionado = XMLarticulosTPV.getArticuloByDescripcion(GridAdapterArticulo.this.articulosTPV, GridAdapterArticulo.this.articulosTPV.get(position).getDescripcion());
                                AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
                                builder.setTitle(R.string.picker_art_encontrados);
                                // With all five extra-data flags off, only the notice is shown,
                                // and the long press is still consumed.
                                if (!prefs.getBoolean("mostrar_stock", false) && !prefs.getBoolean("mostrar_alergenos", false) && !prefs.getBoolean("mostrar_descripcion", false) && !prefs.getBoolean("mostrar_imagen", false) && !prefs.getBoolean("mostrar_relacionados", false)) {
                                    UtilsGlop.showAlertDialog(UtilsApp.getContext(), "Aviso", "No tiene ningún dato extra de los artículos activado. Actívelo desde la configuración de TalneVo, en el apartado configurar datos extras de las notas");
                                } else {


                                    if (prefs.getBoolean("mostrar_stock", false)) {
                                        // Same stock flow as in the family branch: business mode
                                        // waits 4500 ms after cargarStockNube, and otherwise the
                                        // stock is shown at once.
                                        builder.setPositiveButton(getResources().getString(R.string.consultar_stock), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (JSONbusiness.readIsBusiness()) {
                                                    cargarStockNube();
                                                    Handler mHandler = new Handler();
                                                    // Reads the selected article when it fires, 4500 ms
                                                    // later, so a selection made in between is the one
                                                    // shown.
                                                    mHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            cargarStock();

                                                            if (articuloTPVseleccionado.isTallaColor()) {
                                                                mostrarFiltro(builder);
                                                            } else {
                                                                mostrarStock(JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV()), builder);
                                                            }

                                                        }
                                                    }, 4500);
                                                } else {
                                                    cargarStock();
                                                    if (articuloTPVseleccionado.isTallaColor()) {
                                                        mostrarFiltro(builder);
                                                    } else {
                                                        mostrarStock(JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV()), builder);
                                                    }
                                                }

                                            }
                                        });
                                    }


                                    if (prefs.getBoolean("mostrar_alergenos", false) || prefs.getBoolean("mostrar_descripcion", false) || prefs.getBoolean("mostrar_imagen", false) || prefs.getBoolean("mostrar_relacionados", false)) {
                                        builder.setNegativeButton(getResources().getString(R.string.detalles_art), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The extras are reloaded and the long description
                                                // is replaced before any details dialog is built.
                                                clienteSeleccionado = true;
                                                cargarExtras();
                                                DatosExtraArticulos das2 = JSONdatosExtra.readDatosExtra();


                                                articuloTPVseleccionado.setDescripcionLarga(das2.getDescAmpliada());


                                                // salir pasa a false en las opciones cuyo dialogo no muestra la descripcion ampliada
                                                boolean salir = true;
                                                // First-match chain, identical in order to the
                                                // family branch. Keep the combinations with more
                                                // flags above the ones they contain.
                                                if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (prefs.getBoolean("mostrar_descripcion", false) && articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    if (prefs.getBoolean("mostrar_imagen", false)) {
                                                        dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                mostrarImgRelacionadas(dialogoDetalles);
                                                            }
                                                        });
                                                    }
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_stock", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (prefs.getBoolean("mostrar_descripcion", false) && articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }

                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    if (prefs.getBoolean("mostrar_imagen", false)) {
                                                        dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                mostrarImgRelacionadas(dialogoDetalles);
                                                            }
                                                        });
                                                    }
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_imagen", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_imagen", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                    // No message in this dialog, so the description can
                                                    // follow in its own dialog below.
                                                    salir = false;
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                    salir = false;
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_descripcion", false) && prefs.getBoolean("mostrar_relacionados", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarArtRelacionados();
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_imagen", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                    salir = false;
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_imagen", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    dialogoDetalles.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                    salir = false;
                                                } else if (prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarAlergenos(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }

                                                    dialogoDetalles.show();
                                                } else if (prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_descripcion", false)) {
                                                    final AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                    dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                    if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                        dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                    }
                                                    dialogoDetalles.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mostrarImgRelacionadas(dialogoDetalles);
                                                        }
                                                    });
                                                    dialogoDetalles.show();
                                                } else {
                                                    if (prefs.getBoolean("mostrar_alergenos", false)) {
                                                        mostrarAlergenos(builder);
                                                    } else {
                                                        if (prefs.getBoolean("mostrar_imagen", false)) {
                                                            mostrarImgRelacionadas(builder);
                                                        } else {
                                                            if (prefs.getBoolean("mostrar_relacionados", false)) mostrarArtRelacionados();
                                                        }

                                                    }
                                                    salir = false;
                                                }
                                                // Shown only for branches that left salir false, and
                                                // only when the long description is non-empty.
                                                if (prefs.getBoolean("mostrar_descripcion", false)) {
                                                    if (!salir) {
                                                        AlertDialog.Builder dialogoDetalles = new AlertDialog.Builder(MenuActivityImagenes.this);
                                                        dialogoDetalles.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
                                                        if (articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
                                                            dialogoDetalles.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
                                                            dialogoDetalles.show();
                                                        }

                                                    }
                                                }
                                            }
                                        });
                                    }

                                    // The first-level dialog is shown here. Changes to the
                                    // preferences between this point and a button tap affect which
                                    // details dialog appears.
                                    builder.show();

                                }
                                return true;
                            } catch (Exception ex) {
                                // Returning false leaves the long press unconsumed. On release,
                                // the normal click also runs: in this branch that is the
                                // stock-checked add to sale.
                                ex.printStackTrace();
                                return false;
                            }
                        }
                    });
                }
            }

            return convertView;
        }

    }


}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONbusiness;
import talnevo.com.android_xml.JSONdatosExtra;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.DatosExtraArticulos;
import java.util.ArrayList;

import telnedex.gd2017.R;

// This file holds one section of the MenuActivityImagenes class. The section covers the
// combined-article grid adapter: it builds each cell, handles clicks, and opens the
// extra-data dialogs (stock, allergens, description, image and related articles).
// Members of the class used here but declared in other sections:
//   private void onclickArtCombinados(int i)
//   private void mostrarAlergenos(AlertDialog.Builder builder2)
//   private void mostrarStock(ArrayList<Stock> list, AlertDialog.Builder builder)
//   private synchronized boolean cargarStock()
//   private boolean cargarStockNube()
//   private void mostrarFiltro(AlertDialog.Builder builder)
//   private void cargarExtras()
//   private void mostrarArtRelacionados()
//   private void mostrarImgRelacionadas(AlertDialog.Builder builder)
//   public Object getItem(int i)
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {
	private ViewPager articulos;
	private ArrayList<ArticuloTPV> articulosTPV;
	int contador = 0;
	private SharedPreferences prefs;
	Dialog dialogCombinados;
	int contadorArticulos = 0;
	private ArticuloTPV articuloTPVseleccionado;
	Boolean etiqueta;
	/**
	 * This is the target size in pixels of combined-article images; largoCombi also sets the
	 * height of text-only cells.
	 */
	int largoCombi = 60;
	int anchoCombi = 60;
	boolean clienteSeleccionado;
	boolean dismiss;
	/**
	 * Grid adapter for the combined-article dialog. It builds each cell from the preferences, and
	 * wires a tap to select the article and a long press to open the extra-data dialogs.
	 */
	class GridAdapterCombinado extends BaseAdapter {
		/**
		 * This list hides the activity's list of the same name, and the long-press lookup uses
		 * this adapter's list.
		 */
		private ArrayList<ArticuloTPV> articulosTPV;
		private Context context;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (inflater != null) {
					convertView = inflater.inflate(R.layout.item_generico_combinado, parent, false);
					holder.tvTitulo = convertView.findViewById(R.id.txtTitulo);
					holder.imagen = (ImageView) convertView.findViewById(R.id.imvFoto);
					holder.campo = convertView.findViewById(R.id.lyGeneralItemComb);
					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This holds the position of the cell built most recently, which after scrolling need
			// not be the cell the user touches.
			contadorArticulos = position;
			final ArticuloTPV aTPV = (ArticuloTPV) this.getItem(position);
			// With images turned off, every cell is text only, at largoCombi height.
			if(prefs.getBoolean("mostrarImagenes", true)){
				Log.d("MENU_ACTIVITY_IMAGENES", "GridAdapterCombinado: getView: Tiene imagenes activas");
				// etiqueta is a Boolean compared with true, so it is unboxed here and must not be
				// null.
				if(etiqueta == true){
					Log.d("MENU_ACTIVITY_IMAGENES", "GridAdapterCombinado: getView: Tiene además etiqueta activa");
					// Cells are recycled, so each branch sets visibility, text and height
					// explicitly to undo whatever the previous article left on the reused view.
					if (aTPV.getTieneImagen()) {
						holder.tvTitulo.setVisibility(View.VISIBLE);
						// With the default "Desactivar" (matched ignoring case) the kitchen
						// description is shown; any other value shows the full description.
						if(prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")){
							holder.tvTitulo.setText(aTPV.getDescripcionCocina());
						}else{
							holder.tvTitulo.setText(aTPV.getDescripcion());
						}
						// A single 40 px line sits under the image as a label.
						holder.tvTitulo.setSingleLine(true);
						holder.tvTitulo.setHeight(40);
						holder.tvTitulo.setMaxHeight(40);
						holder.tvTitulo.setGravity(Gravity.CENTER);
						holder.imagen.setVisibility(View.VISIBLE);
						holder.imagen.setImageBitmap(refactor(aTPV.getImagenBP()));
					} else {
						holder.tvTitulo.setVisibility(View.VISIBLE);
						if(prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")){
							holder.tvTitulo.setText(aTPV.getDescripcionCocina());
						}else{
							holder.tvTitulo.setText(aTPV.getDescripcion());
						}
						holder.tvTitulo.setSingleLine(false);
						// With no image, the title takes the image height plus the 40 px label
						// strip; with the default largoCombi of 60 that is 100 px.
						holder.tvTitulo.setMaxHeight(largoCombi+40);
						holder.tvTitulo.setHeight(largoCombi+40);
						holder.tvTitulo.setGravity(Gravity.CENTER);
						holder.imagen.setVisibility(View.GONE);
					}
				} else {
					if (aTPV.getTieneImagen()) {
						// Without labels, an image cell shows only the picture.
						holder.tvTitulo.setVisibility(View.GONE);
						holder.imagen.setVisibility(View.VISIBLE);
						holder.imagen.setImageBitmap(refactor(aTPV.getImagenBP()));
					} else {
						if(prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")){
							holder.tvTitulo.setText(aTPV.getDescripcionCocina());
						}else{
							holder.tvTitulo.setText(aTPV.getDescripcion());
						}
						holder.tvTitulo.setVisibility(View.VISIBLE);
						holder.tvTitulo.setMaxHeight(largoCombi);
						holder.tvTitulo.setHeight(largoCombi);
						holder.tvTitulo.setGravity(Gravity.CENTER);
						holder.imagen.setVisibility(View.GONE);
					}
				}
			}
			else{
				if(prefs.getString("descripcion_mostrar", "Desactivar").equalsIgnoreCase("Desactivar")){
					holder.tvTitulo.setText(aTPV.getDescripcionCocina());
				}else{
					holder.tvTitulo.setText(aTPV.getDescripcion());
				}
				holder.tvTitulo.setVisibility(View.VISIBLE);
				holder.tvTitulo.setMaxHeight(largoCombi);
				holder.tvTitulo.setHeight(largoCombi);
				holder.tvTitulo.setSingleLine(false);
				holder.tvTitulo.setGravity(Gravity.CENTER);
				holder.imagen.setVisibility(View.GONE);
			}
			// The listeners capture this call's position and article. They are replaced on every
			// bind, so a recycled view never keeps an earlier article's handlers.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("MENU_ACTIVITY_IMAGENES", "GridAdapterCombinado: onClick: Artículo combinado seleccionado: " + aTPV.getDescripcion() + " " + contador);
					// The combined dialog is closed before the selection is handled.
					dialogCombinados.dismiss();
					onclickArtCombinados(position);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					try {
						// The selected article is looked up by description, so articles sharing a
						// description resolve to whatever getArticuloByDescripcion returns for it.
						// The result is kept in the activity field, and the stock and details
						// dialogs read it later.
						articuloTPVseleccionado = XMLarticulosTPV.getArticuloByDescripcion(articulosTPV, articulosTPV.get(position).getDescripcion());

						// we create a dialogAlert
						final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
						builder.setTitle(R.string.picker_art_encontrados);
						// if at least one kind of extra article data is enabled
						if(prefs.getBoolean("mostrar_stock", false) || prefs.getBoolean("mostrar_alergenos", false)
								|| prefs.getBoolean("mostrar_descripcion", false) || prefs.getBoolean("mostrar_imagen", false)
								|| prefs.getBoolean("mostrar_relacionados", false)){
							// Stock goes on the positive button, and the other four kinds of extra
							// data share the negative details button.
							if(prefs.getBoolean("mostrar_stock", false)){
								builder.setPositiveButton(getResources().getString(R.string.consultar_stock), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(JSONbusiness.readIsBusiness()){
											cargarStockNube();
											// The 4500 ms delay is a fixed wait after
											// cargarStockNube; nothing here checks that it has
											// finished before the local stock is read. The Handler
											// posts to the looper of the thread handling the
											// click.
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													cargarStock();
													// Articles with size and colour go through the
													// filter dialog instead of the direct stock list.
													if(articuloTPVseleccionado.isTallaColor()){
														mostrarFiltro(builder);
													}
													else {
														mostrarStock(JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV()), builder);
													}
												}
											},4500);

										}else{ //LOCAL

											cargarStock();
											if(articuloTPVseleccionado.isTallaColor()){
												mostrarFiltro(builder);
											}
											else {
												mostrarStock(JSONstockLocal.readStock(articuloTPVseleccionado.getIdArticuloTPV()), builder);
											}

										}
									}
								});
							}
							if(prefs.getBoolean("mostrar_alergenos", false) || prefs.getBoolean("mostrar_descripcion", false) ||
								prefs.getBoolean("mostrar_imagen", false) || prefs.getBoolean("mostrar_relacionados", false)) {
								builder.setNegativeButton(getResources().getString(R.string.detalles_art), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										boolean abrirDetalles = true;
										clienteSeleccionado = true;
										// Extras are loaded before readDatosExtra, so the long
										// description copied onto the selected article comes from
										// that load.
										cargarExtras();
										// Get all extra data
										final DatosExtraArticulos datosExtraArticulo = JSONdatosExtra.readDatosExtra();
										articuloTPVseleccionado.setDescripcionLarga(datosExtraArticulo.getDescAmpliada());
										// The checks run top to bottom and the first match wins,
										// so every combination of flags has to come before any of
										// its subsets. For example, alergenos+stock+relacionados
										// is tested before alergenos+stock, which would otherwise
										// take it.
										if(prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_stock", false)
												&& prefs.getBoolean("mostrar_relacionados", false)){
											// Each branch declares its own builder, which hides
											// the one from the long press. The button listeners in
											// that branch capture this inner builder.
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(prefs.getBoolean("mostrar_descripcion", false)){
												if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
													builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											}
											// An AlertDialog has only three button slots
											// (positive, negative and neutral), and setting a slot
											// again replaces the earlier button. That is why each
											// option in a branch is given a different slot.
											builder.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarAlergenos(builder);
												}
											});
											if(prefs.getBoolean("mostrar_imagen", false)) {
												builder.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														mostrarImgRelacionadas(builder);
													}
												});
											}
											builder.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarArtRelacionados();
												}
											});
											builder.show();
										}else if(prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_stock", false)) {
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(prefs.getBoolean("mostrar_descripcion", false)){
												if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
													builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											}
											builder.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarAlergenos(builder);
												}
											});
											if(prefs.getBoolean("mostrar_imagen", false)) {
												builder.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														mostrarImgRelacionadas(builder);
													}
												});
											}
											builder.show();
										} else if(prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false)
												&& prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_relacionados", false)) {
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											// Descripcion is required by this branch's condition,
											// so the long description is added without checking
											// its flag again.
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											builder.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarAlergenos(builder);
												}
											});
											builder.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarImgRelacionadas(builder);
												}
											});
											builder.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarArtRelacionados();
												}
											});
											builder.show();
										} else if(prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false)
												&& prefs.getBoolean("mostrar_imagen", false)) {
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											builder.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarAlergenos(builder);
												}
											});
											builder.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarImgRelacionadas(builder);
												}
											});
											builder.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarArtRelacionados();
												}
											});
											builder.show();
										} else if(prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false)
												&& prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_relacionados", false)) {
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											builder.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarImgRelacionadas(builder);
												}
											});
											builder.setPositiveButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarArtRelacionados();
												}
											});
											builder.show();
										} else if(prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false)
												&& prefs.getBoolean("mostrar_imagen", false)) {
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											builder.setNegativeButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarImgRelacionadas(builder);
												}
											});
											builder.show();
										} else if(prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_imagen", false)
												&& prefs.getBoolean("mostrar_relacionados", false)) {
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											builder.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarAlergenos(builder);
												}
											});
											builder.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarImgRelacionadas(builder);
												}
											});
											builder.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarArtRelacionados();
												}
											});
											abrirDetalles = false;
										} else if(prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_imagen", false)
												&& prefs.getBoolean("mostrar_relacionados", false)) {
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											builder.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarAlergenos(builder);
												}
											});
											builder.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarImgRelacionadas(builder);
												}
											});
											builder.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarArtRelacionados();
												}
											});
											abrirDetalles = false;
										} else if(prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false)
												&& prefs.getBoolean("mostrar_relacionados", false)) {
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											builder.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarAlergenos(builder);
												}
											});
											builder.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarArtRelacionados();
												}
											});
											builder.show();
										} else if(prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false)
												&& prefs.getBoolean("mostrar_relacionados", false)) {
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											builder.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarArtRelacionados();
												}
											});
											builder.show();
										} else if(prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_descripcion", false)
												&& prefs.getBoolean("mostrar_relacionados", false)) {
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											builder.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarImgRelacionadas(builder);
												}
											});
											builder.setNegativeButton(getResources().getString(R.string.art_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarArtRelacionados();
												}
											});
											builder.show();
										} else if(prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_imagen", false)){
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											builder.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarAlergenos(builder);
												}
											});
											builder.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarImgRelacionadas(builder);
												}
											});
											abrirDetalles = false;
										} else if(prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_imagen", false)){
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											builder.setPositiveButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarAlergenos(builder);
												}
											});
											builder.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarImgRelacionadas(builder);
												}
											});
											abrirDetalles = false;
										} else if(prefs.getBoolean("mostrar_alergenos", false) && prefs.getBoolean("mostrar_descripcion", false)){
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											builder.setNeutralButton(getResources().getString(R.string.alg), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarAlergenos(builder);
												}
											});
											builder.show();
										} else if(prefs.getBoolean("mostrar_stock", false) && prefs.getBoolean("mostrar_descripcion", false)){
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											builder.show();
										} else if(prefs.getBoolean("mostrar_imagen", false) && prefs.getBoolean("mostrar_descripcion", false)){
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals(""))
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
											builder.setNeutralButton(getResources().getString(R.string.img_relac), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mostrarImgRelacionadas(builder);
												}
											});
											builder.show();
										} else {
											if (prefs.getBoolean("mostrar_alergenos", false)) {
												mostrarAlergenos(builder);
											} else if (prefs.getBoolean("mostrar_imagen", false)) {
												mostrarImgRelacionadas(builder);
											} else if (prefs.getBoolean("mostrar_relacionados", false)) {
												mostrarArtRelacionados();
											}
											abrirDetalles = false;
										}
										// When the branch taken showed no details dialog, the long
										// description still gets a dialog of its own, but only if
										// it is non-null and non-empty.
										if(prefs.getBoolean("mostrar_descripcion", false) && !abrirDetalles){
											final AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
											builder.setTitle("Detalles de " + articuloTPVseleccionado.getDescripcion());
											if(articuloTPVseleccionado.getDescripcionLarga() != null && !articuloTPVseleccionado.getDescripcionLarga().equals("")) {
												builder.setMessage(articuloTPVseleccionado.getDescripcion() + ": " + articuloTPVseleccionado.getDescripcionLarga());
												builder.show();
											}
										}
									}
								});
							}
							builder.show();
						}
						else {
							// None of the five extra-data flags is on, so only a notice is shown.
							UtilsGlop.showAlertDialog(UtilsApp.getContext(), "Aviso",
									"No tiene ningún dato extra de los artículos activado. Actívelo desde la configuración de TalneVo, en el apartado configurar datos extras de las notas");
						}
					} catch (Exception e){
						e.printStackTrace();
						// Returning false leaves the long press unconsumed, so the platform also
						// delivers the normal click on release. That closes the combined dialog
						// and selects the article.
						return false;
					}
					// Returning true consumes the long press, so the normal click does not also
					// fire.
					return true;
				}

			});

			return convertView;
		}

		class ViewHolder{
			TextView tvTitulo;
			ImageView imagen;
			ConstraintLayout campo;
		}

		@Override
		public long getItemId(int indice) {
			// The id is simply the position in the list.
			return (long) indice;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		/**
		 * This scales the bitmap to exactly anchoCombi by largoCombi without keeping the aspect
		 * ratio. A 120x80 image gives factors 0.5 and 0.75 and comes out 60x60. The bitmap must be
		 * non-null with non-zero width and height.
		 */
		private Bitmap refactor(Bitmap bm){
			int newWidth = anchoCombi;
			int newHeight = largoCombi;

			// Obtenemos el ancho y alto de la imagen
			int width = bm.getWidth();
			int height = bm.getHeight();

			// Calculamos el escalado de la imagen destino
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			// Para poder manipular la imagen
			// debemos crear una matriz

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// Aplicamos la matriz a la imagen original
			Bitmap imagenFinal = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			Log.d("MENU_ACTIVITY_IMAGENES", imagenFinal.getWidth() + "WxH" + imagenFinal.getHeight());
			return imagenFinal;
		}

	}
	/**
	 * This is built with a layout but no text view id, so ArrayAdapter needs item_generico_lista
	 * to be a single TextView, and it shows each string's toString.
	 */
	class AdaptadorListaFormatos extends ArrayAdapter {
		Activity context;
		ArrayList<String> formatos;
		public AdaptadorListaFormatos(Activity context, ArrayList<String> formatos) {
			super(context, R.layout.item_generico_lista, formatos);
			this.context = context;
			this.formatos = formatos;
		}
	}
}

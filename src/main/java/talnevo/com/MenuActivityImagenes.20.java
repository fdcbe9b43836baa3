package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.JSONbusiness;
import talnevo.com.android_xml.JSONdatosExtra;
import talnevo.com.android_xml.JSONstockLocal;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_simples.DatosExtraArticulos;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Scanner;

import telnedex.gd2017.R;

/**
 * Activity that shows article search results and related articles in dialogs. Each pick rebuilds
 * and reshows the list dialog through buscar2.
 */
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {

	private ViewPager articulos;
	private SharedPreferences prefs;
	private ArticuloTPV articuloTPVseleccionado;
	private int i;


	/**
	 * True once the user has picked an entry in the current list, or the list had a single entry.
	 * The stock button reads it and clears it.
	 */
	boolean clienteSeleccionado;
	/**
	 * When false, the next dismissal of a detail dialog does not reopen the list, and the flag
	 * goes back to true. Detail buttons set it to false because their own action closes the
	 * dialog.
	 */
	boolean dismiss;
	/**
	 * Index picked in the search results list.
	 */
	int posCli;
	/**
	 * Index picked in the related-articles list. It is kept apart from posCli so each list keeps
	 * its own selection.
	 */
	int posRelac;

	// accion == true: busca artículos por texto; accion == false: lista los relacionados del artículo
	private void buscar2(String texto, boolean accion, ArticuloTPV articuloTPVseleccionado) {
		// list holds the descriptions and list1 holds the sales family id at the same index. Both
		// must stay index-aligned, because the selection is looked up again by family and
		// description.
		ArrayList<String> list = new ArrayList<>();
		ArrayList<Integer> list1 = new ArrayList<>();
		ArrayList<ArticuloTPV> list2 = new ArrayList<>();
		// The article selected before this call. Detail dialogs opened from the related list
		// reopen that list for this article, not for whatever got selected in between.
		ArticuloTPV viejo = this.articuloTPVseleccionado;
		if (accion) {
			try {
				File file = new File(UtilsGlop.SDcardPathTalneVo + "bdArticulos.txt");
				Scanner scanner = new Scanner(file);
				while (scanner.hasNextLine()) {
					String linea = scanner.nextLine();
					// el id de familia va tras el carácter 191 de cada línea
					int separador = linea.indexOf(191);
					linea.substring(0, separador - 1);
					String idFamilia = linea.substring(separador + 1);
					// Only FileNotFoundException is caught below, so a non-numeric family id ends
					// the call with NumberFormatException.
					list1.add(Integer.valueOf(Integer.parseInt(idFamilia)));
					list.add(idFamilia);
				}
				scanner.close();
				// Removes duplicate family ids so each family file is read once. The HashSet does
				// not keep the order of the lines.
				HashSet<String> set = new HashSet<>(list);
				list.clear();
				list.addAll(set);
				for (int i = 0; i < list.size(); i++) {
					list2.addAll(XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(Integer.parseInt(list.get(i))));
				}
				// The lists are emptied here and reused for the matches, so index i again pairs a
				// description with its family.
				list.clear();
				list1.clear();
				for (int i = 0; i < list2.size(); i++) {
					// Formats must be loaded before the barcode loop below, which reads them.
					list2.get(i).setFormatos(XMLarticulosFormatos.readArticulosFormatosXML_Final(list2.get(i).getIdArticuloTPV()));
				}
				for (int i = 0; i < list2.size(); i++) {
					ArticuloTPV tpv = list2.get(i);
					// A format barcode must match the whole text, ignoring case and surrounding
					// spaces. An article is added once for each format that matches, and once more
					// if the text test below also passes.
					for (int j = 0; j < tpv.getFormatos().size(); j++) {
						if (((ArticuloFormato) tpv.getFormatos().get(j)).getCodigoBarrasFormato().trim()
								.equalsIgnoreCase(texto.trim())) {
							list.add(tpv.getDescripcion());
							list1.add(Integer.valueOf(tpv.getIdFamiliaVenta()));
						}
					}
					// Substring match, ignoring case, on the id, the free barcode or the
					// description. For example, text "12" matches id 312. An empty text matches
					// every article.
					if (("" + tpv.getIdArticuloTPV()).toLowerCase().contains(texto.toLowerCase())
							|| ("" + tpv.getCodigoBarrasLibre()).toLowerCase().contains(texto.toLowerCase())
							|| tpv.getDescripcion().toLowerCase().contains(texto.toLowerCase())) {
						list.add(tpv.getDescripcion());
						list1.add(Integer.valueOf(tpv.getIdFamiliaVenta()));
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			// A null argument keeps the current selection, so this.articuloTPVseleccionado must
			// already be set when listing related articles.
			if (articuloTPVseleccionado != null) {
				this.articuloTPVseleccionado = articuloTPVseleccionado;
			}
			for (int i = 0; i < this.articuloTPVseleccionado.getArtRelacionados().size(); i++) {
				list.add(((ArticuloTPV) this.articuloTPVseleccionado.getArtRelacionados().get(i)).getDescripcion());
				list1.add(Integer.valueOf(((ArticuloTPV) this.articuloTPVseleccionado.getArtRelacionados().get(i))
						.getIdFamiliaVenta()));
			}
		}
		// A single result counts as already chosen at index 0.
		CharSequence[] sequences = list.toArray(new CharSequence[list.size()]);
		if (sequences.length == 1) {
			clienteSeleccionado = true;
			posCli = 0;
		}
		if (clienteSeleccionado) {
			// marca en negrita el elemento elegido y lo toma como artículo seleccionado
			for (int i = 0; i < sequences.length; i++) {
				// posCli applies to search results and posRelac to the related list.
				if (i == (accion ? posCli : posRelac)) {
					sequences[i] = HomeActivity.bold(sequences[i]);
					// The selection is read again from its family XML by description, and its
					// related articles are then added.
					this.articuloTPVseleccionado = XMLarticulosTPV.getArticuloByDescripcion(
							XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(list1.get(i)), sequences[i].toString());
					addRelacionados();
				}
			}
		}
		// With no matches no dialog opens at all.
		if (list.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (accion) {
				builder.setTitle(R.string.picker_art_encontrados);
			} else {
				// The related-list title uses the current selection, which was set from the
				// argument above.
				builder.setTitle("Art\u00edculos relacionados de " + this.articuloTPVseleccionado.getDescripcion());
			}
			// With all five detail options off, a warning is shown instead of the list.
			if (!prefs.getBoolean("mostrar_stock", false) && !prefs.getBoolean("mostrar_alergenos", false)
					&& !prefs.getBoolean("mostrar_descripcion", false) && !prefs.getBoolean("mostrar_imagen", false)
					&& !prefs.getBoolean("mostrar_relacionados", false)) {
				UtilsGlop.showAlertDialog(UtilsApp.getContext(), "Aviso",
						"No tiene ning\u00fan dato extra de los art\u00edculos activado. Act\u00edvelo desde la configuraci\u00f3n de TalneVo, en el apartado configurar datos extras de las notas");
			} else {
				if (prefs.getBoolean("mostrar_stock", false)) {
					builder.setPositiveButton(getResources().getString(R.string.consultar_stock),
							(dialog, which) -> {
								// Stock needs a chosen entry. Without one, a toast asks for a
								// choice and the search list is shown again.
								if (clienteSeleccionado) {
									clienteSeleccionado = false;
									// In business mode cloud stock is loaded first. The local read
									// then waits a fixed 4500 ms no matter when the cloud load
									// ends.
									if (JSONbusiness.readIsBusiness()) {
										cargarStockNube();
										// el stock local se lee tras un retardo fijo
										new Handler().postDelayed(() -> {
											cargarStock();
											// This runs after the delay, so it uses whatever
											// article is selected at that moment. Size/colour
											// articles go through the filter, others straight to
											// the stock view.
											if (this.articuloTPVseleccionado.isTallaColor()) {
												mostrarFiltro(builder);
											} else {
												mostrarStock(JSONstockLocal.readStock(this.articuloTPVseleccionado.getIdArticuloTPV()),
														builder);
											}
										}, 4500L);
									} else {
										cargarStock();
										if (this.articuloTPVseleccionado.isTallaColor()) {
											mostrarFiltro(builder);
										} else {
											mostrarStock(JSONstockLocal.readStock(this.articuloTPVseleccionado.getIdArticuloTPV()),
													builder);
										}
									}
								} else {
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.seleccione_art), Toast.LENGTH_SHORT).show();
									buscar2(texto, true, this.articuloTPVseleccionado);
								}
							});
				}
				if (prefs.getBoolean("mostrar_alergenos", false) || prefs.getBoolean("mostrar_descripcion", false)
						|| prefs.getBoolean("mostrar_imagen", false) || prefs.getBoolean("mostrar_relacionados", false)) {
					// The details button exists if any of the four detail options is on. Stock
					// alone does not add it.
					builder.setNegativeButton(getResources().getString(R.string.detalles_art),
							(dialog, which) -> {
								// 0: la descripción no va en los diálogos de detalle y se muestra aparte
								int descripcionIncluida = 1;
								// Forcing this flag to true means the check below always passes
								// and then clears it, so details open even when no entry was
								// picked.
								clienteSeleccionado = true;
								// Extras must be loaded before they are read, and the long
								// description is copied onto the selected article.
								cargarExtras();
								DatosExtraArticulos datosExtra = JSONdatosExtra.readDatosExtra();
								this.articuloTPVseleccionado.setDescripcionLarga(datosExtra.getDescAmpliada());
								if (clienteSeleccionado) {
									clienteSeleccionado = false;
									// The else-if chain takes the first match, so wider
									// combinations must come before narrower ones. For example,
									// with all five options on, this first branch wins.
									if (prefs.getBoolean("mostrar_alergenos", false)
											&& prefs.getBoolean("mostrar_stock", false)
											&& prefs.getBoolean("mostrar_relacionados", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										// An empty text marks the related list, which is reopened
										// for viejo. Any other text reruns the search.
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										// Here the description option is tested on its own,
										// because this branch's condition does not include it.
										if (prefs.getBoolean("mostrar_descripcion", false)
												&& this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										builder1.setNeutralButton(getResources().getString(R.string.alg),
												(dialogDetalle, boton) -> {
													mostrarAlergenos(builder1);
													dismiss = false;
												});
										if (prefs.getBoolean("mostrar_imagen", false)) {
											builder1.setNegativeButton(getResources().getString(R.string.img_relac),
													(dialogDetalle, boton) -> {
														mostrarImgRelacionadas(builder1);
														dismiss = false;
													});
										}
										// The related-articles button is only offered from search
										// results, not when the related list is already shown.
										if (accion) {
											builder1.setPositiveButton(getResources().getString(R.string.art_relac),
													(dialogDetalle, boton) -> {
														mostrarArtRelacionados();
														dismiss = false;
													});
										}
										builder1.show();
									} else if (prefs.getBoolean("mostrar_alergenos", false)
											&& prefs.getBoolean("mostrar_stock", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										if (prefs.getBoolean("mostrar_descripcion", false)
												&& this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										builder1.setNeutralButton(getResources().getString(R.string.alg),
												(dialogDetalle, boton) -> {
													mostrarAlergenos(builder1);
													dismiss = false;
												});
										if (prefs.getBoolean("mostrar_imagen", false)) {
											builder1.setNegativeButton(getResources().getString(R.string.img_relac),
													(dialogDetalle, boton) -> {
														mostrarImgRelacionadas(builder1);
														dismiss = false;
													});
										}
										builder1.show();
									} else if (prefs.getBoolean("mostrar_alergenos", false)
											&& prefs.getBoolean("mostrar_descripcion", false)
											&& prefs.getBoolean("mostrar_imagen", false)
											&& prefs.getBoolean("mostrar_relacionados", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										// This branch requires mostrar_descripcion, so only a
										// non-empty long description is checked.
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										builder1.setNeutralButton(getResources().getString(R.string.alg),
												(dialogDetalle, boton) -> {
													mostrarAlergenos(builder1);
													dismiss = false;
												});
										builder1.setNegativeButton(getResources().getString(R.string.img_relac),
												(dialogDetalle, boton) -> {
													mostrarImgRelacionadas(builder1);
													dismiss = false;
												});
										if (accion) {
											builder1.setPositiveButton(getResources().getString(R.string.art_relac),
													(dialogDetalle, boton) -> {
														mostrarArtRelacionados();
														dismiss = false;
													});
										}
										builder1.show();
									} else if (prefs.getBoolean("mostrar_alergenos", false)
											&& prefs.getBoolean("mostrar_descripcion", false)
											&& prefs.getBoolean("mostrar_imagen", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										builder1.setNeutralButton(getResources().getString(R.string.alg),
												(dialogDetalle, boton) -> {
													mostrarAlergenos(builder1);
													dismiss = false;
												});
										builder1.setNegativeButton(getResources().getString(R.string.img_relac),
												(dialogDetalle, boton) -> {
													mostrarImgRelacionadas(builder1);
													dismiss = false;
												});
										if (accion) {
											builder1.setPositiveButton(getResources().getString(R.string.art_relac),
													(dialogDetalle, boton) -> {
														mostrarArtRelacionados();
														dismiss = false;
													});
										}
										builder1.show();
									} else if (prefs.getBoolean("mostrar_stock", false)
											&& prefs.getBoolean("mostrar_descripcion", false)
											&& prefs.getBoolean("mostrar_imagen", false)
											&& prefs.getBoolean("mostrar_relacionados", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										builder1.setNegativeButton(getResources().getString(R.string.img_relac),
												(dialogDetalle, boton) -> {
													mostrarImgRelacionadas(builder1);
													dismiss = false;
												});
										if (accion) {
											builder1.setPositiveButton(getResources().getString(R.string.art_relac),
													(dialogDetalle, boton) -> {
														mostrarArtRelacionados();
														dismiss = false;
													});
										}
										builder1.show();
									} else if (prefs.getBoolean("mostrar_stock", false)
											&& prefs.getBoolean("mostrar_descripcion", false)
											&& prefs.getBoolean("mostrar_imagen", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										builder1.setNegativeButton(getResources().getString(R.string.img_relac),
												(dialogDetalle, boton) -> {
													mostrarImgRelacionadas(builder1);
													dismiss = false;
												});
										builder1.show();
									} else if (prefs.getBoolean("mostrar_alergenos", false)
											&& prefs.getBoolean("mostrar_imagen", false)
											&& prefs.getBoolean("mostrar_relacionados", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										// With no message in this dialog, buttons take other
										// slots: allergens positive, images neutral, related
										// negative.
										builder1.setPositiveButton(getResources().getString(R.string.alg),
												(dialogDetalle, boton) -> {
													mostrarAlergenos(builder1);
													dismiss = false;
												});
										builder1.setNeutralButton(getResources().getString(R.string.img_relac),
												(dialogDetalle, boton) -> {
													mostrarImgRelacionadas(builder1);
													dismiss = false;
												});
										if (accion) {
											builder1.setNegativeButton(getResources().getString(R.string.art_relac),
													(dialogDetalle, boton) -> {
														mostrarArtRelacionados();
														dismiss = false;
													});
										}
										builder1.show();
										// The description is not part of this dialog, so it is
										// shown in its own dialog after the chain.
										descripcionIncluida = 0;
									} else if (prefs.getBoolean("mostrar_stock", false)
											&& prefs.getBoolean("mostrar_imagen", false)
											&& prefs.getBoolean("mostrar_relacionados", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										builder1.setPositiveButton(getResources().getString(R.string.alg),
												(dialogDetalle, boton) -> {
													mostrarAlergenos(builder1);
													dismiss = false;
												});
										builder1.setNeutralButton(getResources().getString(R.string.img_relac),
												(dialogDetalle, boton) -> {
													mostrarImgRelacionadas(builder1);
													dismiss = false;
												});
										if (accion) {
											builder1.setNegativeButton(getResources().getString(R.string.art_relac),
													(dialogDetalle, boton) -> {
														mostrarArtRelacionados();
														dismiss = false;
													});
										}
										builder1.show();
										// Same as above: the description is shown separately after
										// the chain.
										descripcionIncluida = 0;
									} else if (prefs.getBoolean("mostrar_alergenos", false)
											&& prefs.getBoolean("mostrar_descripcion", false)
											&& prefs.getBoolean("mostrar_relacionados", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										builder1.setNeutralButton(getResources().getString(R.string.alg),
												(dialogDetalle, boton) -> {
													mostrarAlergenos(builder1);
													dismiss = false;
												});
										if (accion) {
											builder1.setNegativeButton(getResources().getString(R.string.art_relac),
													(dialogDetalle, boton) -> {
														mostrarArtRelacionados();
														dismiss = false;
													});
										}
										builder1.show();
									} else if (prefs.getBoolean("mostrar_stock", false)
											&& prefs.getBoolean("mostrar_descripcion", false)
											&& prefs.getBoolean("mostrar_relacionados", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										// Without accion this dialog has only a title and the
										// optional message.
										if (accion) {
											builder1.setNegativeButton(getResources().getString(R.string.art_relac),
													(dialogDetalle, boton) -> {
														mostrarArtRelacionados();
														dismiss = false;
													});
										}
										builder1.show();
									} else if (prefs.getBoolean("mostrar_imagen", false)
											&& prefs.getBoolean("mostrar_descripcion", false)
											&& prefs.getBoolean("mostrar_relacionados", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										builder1.setNeutralButton(getResources().getString(R.string.img_relac),
												(dialogDetalle, boton) -> {
													mostrarImgRelacionadas(builder1);
													dismiss = false;
												});
										if (accion) {
											builder1.setNegativeButton(getResources().getString(R.string.art_relac),
													(dialogDetalle, boton) -> {
														mostrarArtRelacionados();
														dismiss = false;
													});
										}
										builder1.show();
									} else if (prefs.getBoolean("mostrar_alergenos", false)
											&& prefs.getBoolean("mostrar_imagen", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										builder1.setPositiveButton(getResources().getString(R.string.alg),
												(dialogDetalle, boton) -> {
													mostrarAlergenos(builder1);
													dismiss = false;
												});
										builder1.setNeutralButton(getResources().getString(R.string.img_relac),
												(dialogDetalle, boton) -> {
													mostrarImgRelacionadas(builder1);
													dismiss = false;
												});
										builder1.show();
										// No message here, so the description goes in its own
										// dialog after the chain.
										descripcionIncluida = 0;
									} else if (prefs.getBoolean("mostrar_stock", false)
											&& prefs.getBoolean("mostrar_imagen", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										builder1.setPositiveButton(getResources().getString(R.string.alg),
												(dialogDetalle, boton) -> {
													mostrarAlergenos(builder1);
													dismiss = false;
												});
										builder1.setNeutralButton(getResources().getString(R.string.img_relac),
												(dialogDetalle, boton) -> {
													mostrarImgRelacionadas(builder1);
													dismiss = false;
												});
										builder1.show();
										// No message here, so the description goes in its own
										// dialog after the chain.
										descripcionIncluida = 0;
									} else if (prefs.getBoolean("mostrar_alergenos", false)
											&& prefs.getBoolean("mostrar_descripcion", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										builder1.setNeutralButton(getResources().getString(R.string.alg),
												(dialogDetalle, boton) -> {
													mostrarAlergenos(builder1);
													dismiss = false;
												});
										builder1.show();
									} else if (prefs.getBoolean("mostrar_stock", false)
											&& prefs.getBoolean("mostrar_descripcion", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										// Only stock and description: the dialog has no buttons,
										// and stock stays on the list dialog.
										builder1.show();
									} else if (prefs.getBoolean("mostrar_imagen", false)
											&& prefs.getBoolean("mostrar_descripcion", false)) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
										}
										builder1.setNeutralButton(getResources().getString(R.string.img_relac),
												(dialogDetalle, boton) -> {
													mostrarImgRelacionadas(builder1);
													dismiss = false;
												});
										builder1.show();
									} else {
										// With a single detail option, its view opens from the
										// list builder. Priority is allergens, then images, then
										// related.
										if (prefs.getBoolean("mostrar_alergenos", false)) {
											mostrarAlergenos(builder);
											dismiss = false;
										} else if (prefs.getBoolean("mostrar_imagen", false)) {
											mostrarImgRelacionadas(builder);
											dismiss = false;
										} else if (prefs.getBoolean("mostrar_relacionados", false)) {
											mostrarArtRelacionados();
											dismiss = false;
										}
										// Any description is shown in its own dialog below.
										descripcionIncluida = 0;
									}
									// Runs after the chain only for branches that set
									// descripcionIncluida to 0. The dialog is shown only when the
									// long description is not empty.
									if (prefs.getBoolean("mostrar_descripcion", false) && descripcionIncluida == 0) {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(MenuActivityImagenes.this);
										builder1.setOnDismissListener(dialogDetalle -> {
											if (dismiss) {
												if (texto.equals("")) {
													buscar2(texto, false, viejo);
												} else {
													buscar2(texto, true, this.articuloTPVseleccionado);
												}
											} else {
												dismiss = true;
											}
										});
										builder1.setTitle("Detalles de " + this.articuloTPVseleccionado.getDescripcion());
										if (this.articuloTPVseleccionado.getDescripcionLarga() != null
												&& !this.articuloTPVseleccionado.getDescripcionLarga().equals("")) {
											builder1.setMessage(this.articuloTPVseleccionado.getDescripcion() + ": "
													+ this.articuloTPVseleccionado.getDescripcionLarga());
											builder1.show();
										}
									}
								} else {
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.seleccione_art), Toast.LENGTH_SHORT).show();
									buscar2(texto, true, this.articuloTPVseleccionado);
								}
							});
				}
				// Cancelling clears the selection, so stock and details need a new pick.
				builder.setNeutralButton(R.string.cancelar, (dialog, which) -> {
					clienteSeleccionado = false;
					dialog.cancel();
				});
				// A tap stores the position for the current mode and rebuilds the list with that
				// entry in bold.
				builder.setItems(sequences, (dialog, posicion) -> {
					if (accion) {
						posCli = posicion;
					} else {
						posRelac = posicion;
					}
					clienteSeleccionado = true;
					buscar2(texto, accion, this.articuloTPVseleccionado);
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				// The window exists only after show(), so gravity is set afterwards.
				alertDialog.getWindow().setGravity(Gravity.CENTER);
			}
		}
	}
}

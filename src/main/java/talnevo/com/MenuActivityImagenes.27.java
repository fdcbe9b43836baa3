package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosExtra;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {
	// ATRIBUTOS ------------------------------------------------------------
	// Variables de clase
	private final Context ctx = this; // Creo una variable contexto para usar en las Toast,...
	/**
	 * Families are read when the activity object is created, before onCreate runs.
	 */
	public ArrayList<FamiliaTPV> familiasTPV = XMLfamiliasTPV.readFamiliasTpvXML();
	ArrayList<FamiliaTPV> superFamiliasTPV; //creo arrayList para el caso de estar en una superFamilia.
	private FamiliaTPV familiaTPVseleccionada;
	private ArticuloTPV articuloTPVseleccionado;
	// Para pintar el formato si el artículo es uno de esta índole.
	private static ArrayList<ArticuloFormato> formatosTPV;
	private ArrayList<ArticuloTPV> articulosTPV;
	private ArticuloFormato articuloFormatoSeleccionado;
	private int opcXML; //Para saber que AsyncTask tengo que llamar a continuación.
	
	private String respuesta;
	
	private AdaptadorListaArticulos adaptadorListaArticulos;
	private TB_Ticket ticket; //Nos servirá para almacenar los artículos que se vayan seleccionando.

	private Mesa mesaDestino;

	private Empleado empleado;

	int idFamilia1;
	private int i;
	private boolean noConexion;
		
	private boolean terminado; 
	private SharedPreferences prefs;
	int undOriginales;
	int idArticuloResaltado;
	int lineaResaltada;
	int numArticulos;
	int auxiliar; //Lo uso para controlar si ha se ha escrito algún artículo extra en la maniobra de pedir articulos ayudas de cocina y que luego no lo reste en la línea.
	int position;
	int numSumaAE; //Para el caso de las líneas tachadas & que se generan a partir del artículo con artículos
	// que se ha marcado y que no deberán ser sumadas a la hora de visualizar el importe total.
	//		Usando el importe de la primera & y este número de líneas a partir de ésta no serán sumadas//

	class pideXML extends AsyncTask<Object, Object, Object> {
		
		ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;

		// Muestra el diálogo de selección múltiple de artículos extra para la línea resaltada del ticket.
		private void muestraArticulosExtraAnterior() {
			// A null result or the noConexion flag both lead to the connection error branch. An
			// empty result only shows a notice.
			if (comentExtra != null && !noConexion) {
				if (comentExtra.isEmpty()) {
					Toast toast = Toast.makeText(ctx, R.string.aviso_articulo_sin_articulos_extra, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Número de extras ya marcados: desplazamiento donde insertar las nuevas líneas extra.
					auxiliar = ticket.getTickets_lin().get(lineaResaltada).getNumExtrasMarcados();
					final CharSequence[] items = XMLarticulosExtra.getArticuloExtrasFromIdArticulo(comentExtra);
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					TextView titulo = new TextView(ctx);
					titulo.setText(R.string.picker_seleccionar_grupo_cocina);
					titulo.setPadding(10, 10, 10, 10);
					titulo.setBackgroundColor(Color.parseColor("#009933"));
					titulo.setTextSize(20.0F);
					titulo.setTextColor(Color.WHITE);
					builder.setCustomTitle(titulo);
					builder.setTitle(R.string.quickaction_articulos_extra);
					// The checked boxes come from the extras already stored on the highlighted
					// line.
					builder.setMultiChoiceItems(items,
							ticket.getTickets_lin().get(lineaResaltada).getArtExtraCheckedItems(comentExtra),
							new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							if (isChecked) {
								TB_Ticket_Lin_Art_Extra articuloExtraByNombre = XMLarticulosExtra.getArticuloExtraByNombre(comentExtra,
										items[which].toString());
								articuloExtraByNombre.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(ctx));
								// Puts the extra at the start of the highlighted line's own list
								// of extras.
								ticket.getTickets_lin().get(lineaResaltada).add(0, articuloExtraByNombre);
								// A value of -1 means the line has no id yet. It needs one before
								// the extra line is built, because that line stores the parent's
								// id as text.
								if (ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket() == -1) {
									ticket.getTickets_lin().get(lineaResaltada).setIdLinTicket(UtilsGlop.generarNumeroAleatorio());
								}
								ticket.getTickets_lin().get(lineaResaltada).setImpresionCocina("0");
								TB_Ticket_Lin lin = new TB_Ticket_Lin("(+) " + articuloExtraByNombre.getDescripcion(),
										"" + articuloExtraByNombre.getDescripcion(), false,
										articuloExtraByNombre.getIdArticuloExtra(),
										empleado.getIdEmpleado(), 0, 0, -1,
										articuloExtraByNombre.getPrecio(), false, true,
										UtilsNetwork.getIpAddress_Local(ctx), 1.0F,
										undOriginales,
										String.valueOf(ticket.getTickets_lin().get(lineaResaltada).getIdLinTicket()),
										-5);
								lin.setIsExtra(true);
								lin.setImpresionCocina("0");
								ticket.add(lineaResaltada + auxiliar, lin);
								Log.d("MENU_ACTIVITY_IMAGENES",
										"pideXML: op 10: onPostExecute(): setMultiChoiceItems.onClick: Art\u00edculo a\u00f1adido a la lista: "
										+ lin.getIdArticulo() + " " + lin.getDescripcion());
								auxiliar++;
								ticket.getTickets_lin().get(lineaResaltada).setImpresionCocina("0");
							} else {
								// Removal finds the line by its exact text, so this "(+) " prefix
								// must stay the same as the one used when the extra line is built
								// above.
								String descripcionExtra = "(+) " + items[which].toString();
								ticket.getTickets_lin().get(lineaResaltada).removeArticuloExtra(descripcionExtra);
								ticket.remove(ticket.getIndexForDescripcion(descripcionExtra));
								auxiliar--;
							}
							Log.d("MENU_ACTIVITY_IMAGENES", "onClick: refresh14");
							refreshViewMenuActionBar();
							adaptadorListaArticulos.actualizaListViewListaArticulos();
						}
					});
					builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							if (numSumaAE > 0) {
								// The marked count and the zeroed amounts are only written when
								// numSumaAE > 0.
								ticket.getTickets_lin().get(lineaResaltada).setNumExtrasMarcados(auxiliar);
								// Las líneas que siguen a la resaltada no suman en el importe total.
								for (int desplazamiento = 1; desplazamiento <= numSumaAE
										&& lineaResaltada + desplazamiento < ticket.getTickets_lin().size(); desplazamiento++) {
									ticket.getTickets_lin().get(lineaResaltada + desplazamiento).setImporteUd(0.0F);
								}
							}
						}
					});
					AlertDialog dialog = builder.create();
					dialog.getWindow().setGravity(Gravity.CENTER);
					dialog.show();
				}
			} else {
				Log.d("MENU_ACTIVITY_IMAGENES",
						"pideXML: op 10: onPostExecute: Petici\u00f3n de art_format.xml v\u00eda SOCKET: ERROR DE CONEXION");
				Log.e("MenuActivity", "Petici\u00f3n de art_format.xml v\u00eda SOCKET: . ERROR CONEXION.");
				Toast toast = Toast.makeText(ctx, R.string.error_WIFI_articulos_extra, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, -100);
				// The red background is used only when modo_color is set to false. The default is
				// true.
				if (!prefs.getBoolean("modo_color", true)) {
					toast.getView().setBackgroundColor(Color.RED);
				}
				toast.show();
				// Clears the flag once the error has been shown, so the next request does not
				// report the same failure again.
				noConexion = false;
			}
		}
	} //Fin asyncTask pideXML

	/**
	 * Does one background fetch chosen by opcXML. Results go into the task's fields or into the
	 * activity's fields.
	 */
	class pideXMLArticulo extends AsyncTask<Object, Object, Object> {

		ArrayList<ArticuloTPV> artPrueba;
		ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;
		ArrayList<TB_Ticket_Lin_Comentario> coments;
		String formatoEspecial;
		ArrayList<ArticuloFormato> formatosTPV;
		ArticuloTPV articuloTPVseleccionado;

		// Utilizo este constructor para poder invocar el asyncTask con argumentos. En este caso el artículo seleccionado.
		public pideXMLArticulo(ArticuloTPV articuloTPVseleccionado) {
			this.articuloTPVseleccionado = articuloTPVseleccionado;
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Cases 1 and 8 overwrite opcXML. The new value (3 or 5 for a super family, 1 or 7
			// otherwise) decides which step comes next.
			switch (opcXML) {
			case 1:
				if (familiaTPVseleccionada.isEs_superFamilia()) {
					opcXML = 3;
					Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 1: doInBackground: Cambiando opcXML = 3 | es superFamilias");
					superFamiliasTPV = XMLfamiliasTPV.readSuperFamiliasTpvXMLbyID_Final(familiaTPVseleccionada.getIdFamiliaTPV());
					// A null result is treated as lost connection. In the branch below, a null
					// article list leaves numArticulos as it was and does not set noConexion.
					if (superFamiliasTPV != null) {
						numArticulos = superFamiliasTPV.size();
					} else {
						noConexion = true;
					}
				} else {
					opcXML = 1;
					Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 1: doInBackground: Cambiando opcXML = 1 | no es superFamilia ");
					artPrueba = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV());
					if (artPrueba != null) {
						numArticulos = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV()).size();
					}
				}
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 1: doInBackground: Fin case");
				break;

			case 2:
				try {
					// This formatosTPV is the task's own field, which hides the activity's static
					// one. Only case 2 also updates the static one on the next line.
					formatosTPV = getArticulosFormato(articuloTPVseleccionado.getIdArticuloTPV());
					
					MenuActivityImagenes.formatosTPV = getArticulosFormato(articuloTPVseleccionado.getIdArticuloTPV());
					formatoEspecial = articuloTPVseleccionado.getIdformato();

					Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: doInBackground: articuloSeleccionado"
							+ articuloTPVseleccionado.getDescripcion()
							+ " - " + articuloTPVseleccionado.getIdArticuloTPV());
				} catch(RuntimeException e){
					Log.e("MENU_ACTIVITY_IMAGENES", "doInBackground: ");
					noConexion = true;	
				}
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: doInBackground: Fin case");
				break;

			case 6:
				respuesta = UtilsConsultasGlop.ordenGlop_PedirMesa(mesaDestino);
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 6: doInBackground: Fin case");
				break;

			case 8:
				// Takes the family whose description comes first, so it expects at least one
				// family to be loaded.
				familiaTPVseleccionada = XMLfamiliasTPV.getFamiliaByDescripcion(familiasTPV, XMLfamiliasTPV.getDescripcionFamilias(familiasTPV).get(0).toString());

				if (familiaTPVseleccionada.isEs_superFamilia()) {
					opcXML = 5;
					Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 8: doInBackground: Cambiando opcXML = 5");
					superFamiliasTPV = XMLfamiliasTPV.readSuperFamiliasTpvXMLbyID_Final(familiaTPVseleccionada.getIdFamiliaTPV());	
				} else {
					opcXML = 7;
					Log.d("MENU_ACTIVITY_IMAGENES", "pide xml:op 8: doInBackground: ");
					artPrueba = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV());
					// terminado is set only when the first family is not a super family.
					terminado = true;
				}
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 8: doInBackground: Fin case");
				break;

			case 9:
				coments = getArticulosComentariosByIdArticulo(idArticuloResaltado);
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 9: doInBackground: Fin case");
				break;

			case 10:
				// Cleared first so that, if the fetch throws, no list from an earlier request is
				// left behind.
				comentExtra=null;
				
				comentExtra = getArticulosExtraByIdArticulo(idArticuloResaltado);
				
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 10: doInBackground: Fin case");
				break;

			case 13:
				comentExtra = getArticulosExtraByIdArticulo(idArticuloResaltado);
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 13: doInBackground: Fin case");
				break;

			// OPCIONES PARA VENTANA SELECCION DE ARTICULOS FORMATO ------------------------
			case 15:
				articulosTPV = getArticulosByIdFamilia(articuloFormatoSeleccionado.getIdGrupoVentaAsociado());
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 15: doInBackground: Fin case");
				break;

			case 16:
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: doInBackground: Inicia case: "
						+ articuloTPVseleccionado.getDescripcion());
				formatosTPV = getArticulosFormato(articuloTPVseleccionado.getIdArticuloTPV());
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: doInBackground: Fin case");
				break;

			case 17:
				articulosTPV = getArticulosByIdFamilia(idFamilia1);
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 17: doInBackground: Fin case");
				break;

			case 22:
				// Formatos del artículo de la línea del ticket indicada por position.
				formatosTPV = getArticulosFormato(ticket.getTickets_lin().get(position).getIdArticulo());
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 22: doInBackground: Fin case");
				break;

			case 23:
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 23: doInBackground: Inicio case: formatosTPV = "
						+ formatosTPV.size());
				formatosTPV = getArticulosFormato(articuloTPVseleccionado.getIdArticuloTPV());
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 23: doInBackground: Fin case: formatosTPV = "
						+ formatosTPV.size());
				break;
				
			default:
				break;
			}
			return null;
		}
	} //Fin asyncTask pideXMLArticulo

}

package talnevo.com;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import java.util.ArrayList;

public class MenuActivityImagenes extends Activity implements
		MultiSpinner.MultiSpinnerListener {
	private ArrayList<ArticuloTPV> articulosTPV;
	private String respuesta;
	int idFamilia1;
	int idArticuloResaltado;
	ArrayList<FamiliaTPV> superFamiliasTPV;
	
	int position;
	int numArticulos;
	
	private int opcXML;
	
	private TB_Ticket ticket;
	/**
	 * Static, so every instance of this activity shares the formats list and each query in cases
	 * 2, 16, 22 and 23 overwrites it.
	 */
	private static ArrayList<ArticuloFormato> formatosTPV;
	private FamiliaTPV familiaTPVseleccionada;
	private ArticuloTPV articuloTPVseleccionado;
	private ArticuloFormato articuloFormatoSeleccionado;
	private Mesa mesaDestino;
	
	private boolean noConexion;
	
	private boolean terminado;
	
	/**
	 * Read once when the activity is constructed, before onCreate.
	 */
	public ArrayList<FamiliaTPV> familiasTPV = XMLfamiliasTPV.readFamiliasTpvXML();
	
	
	// ASYNCTASK GENERAL - PIDE INFORMACIÓN A XML
	class pideXML extends AsyncTask<Object, Object, Object> {

		ArrayList<ArticuloTPV> artPrueba;
		ArrayList<TB_Ticket_Lin_Art_Extra> comentExtra;
		ArrayList<TB_Ticket_Lin_Comentario> coments;
		String formatoEspecial;
		
		// Consulta información
		@Override
		protected Object doInBackground(Object... codeToken) {

			// Codes not listed fall through the switch and do nothing.
			switch (opcXML) {
			case 1: // CAPTURA FAMILIAS_TPV
				
				// Recojo las superfamilias a partir de la familiaTPV (superfamilia) seleccionada
				// si es que existen (si la familiaTPV es una superFamilia)
				// Recojo los articulos y precio de esta familia normal
				if(familiaTPVseleccionada.isEs_superFamilia()){	// Traigo las superfamilias
					// opcXML is rewritten on the background thread, so after this case it holds 3
					// or 1 to show which branch ran, not the request code 1.
					opcXML = 3;
					Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 1: doInBackground: Cambiando opcXML = 3 | es superFamilias");
					superFamiliasTPV = XMLfamiliasTPV.readSuperFamiliasTpvXMLbyID_Final(familiaTPVseleccionada.getIdFamiliaTPV());
					if (superFamiliasTPV != null)
						numArticulos = superFamiliasTPV.size();
					else{
						noConexion = true;
					}
				}
				else{								// Traigo los articulos
					opcXML = 1;
					Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 1: doInBackground: Cambiando opcXML = 1 | no es superFamilia ");
					artPrueba = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV());
					// If the article query returns null, numArticulos keeps its previous value and
					// noConexion stays unchanged, unlike the superfamily branch.
					if(artPrueba != null)
						
						numArticulos = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV()).size();
				}
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 1: doInBackground: Fin case");
				break;
			
			case 2: // Captura FORMATOS POR ARTICULO
				try {
					formatosTPV= getArticulosFormato(articuloTPVseleccionado.getIdArticuloTPV());
					formatoEspecial = articuloTPVseleccionado.getIdformato(); // Vemos si tiene un formato específico
																				// de los de glop_grupo_venta
					Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: doInBackground: articuloSeleccionado"
									+ articuloTPVseleccionado.getDescripcion() + " - " +articuloTPVseleccionado.getIdArticuloTPV());

				} catch (RuntimeException e) { // Hay excepción --> no hay red
					Log.e("MENU_ACTIVITY_IMAGENES", "doInBackground: ");
					noConexion = true;

				}
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 2: doInBackground: Fin case");
				break;
								
			case 6: // Pide estado mesa
				respuesta = UtilsConsultasGlop.ordenGlop_PedirMesa(mesaDestino);
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 6: doInBackground: Fin case");
				break;

			case 8: // Captura ARTICULOS después de seleccionar SupraFamilia
				// Se toma la primera familia de la lista
				familiaTPVseleccionada = XMLfamiliasTPV.getFamiliaByDescripcion(familiasTPV, XMLfamiliasTPV
						.getDescripcionFamilias(familiasTPV).get(0).toString());
				if (familiaTPVseleccionada.isEs_superFamilia()) {// Si es
																	// superFamilia,
																	// se ponen
																	// las
																	// supras...
					opcXML = 5;
					Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 8: doInBackground: Cambiando opcXML = 5");
					superFamiliasTPV = XMLfamiliasTPV.readSuperFamiliasTpvXMLbyID_Final(familiaTPVseleccionada
							.getIdFamiliaTPV());
				} else {
					opcXML = 7; // Opc 7 es pedir los artículos
					Log.d("MENU_ACTIVITY_IMAGENES", "pide xml:op 8: doInBackground: ");
					artPrueba = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV());
					// terminado is set only when the first family is not a superfamily.
					terminado = true;
				}
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 8: doInBackground: Fin case");
				break;
				
			case 9: // Obtiene los comentarios de un articulo
				coments = getArticulosComentariosByIdArticulo(idArticuloResaltado);
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 9: doInBackground: Fin case");
				break;
			case 10: // Obtiene los extras de un articulo
				// Cleared first so that comentExtra stays null if the query throws.
				comentExtra = null;
				comentExtra = getArticulosExtraByIdArticulo(idArticuloResaltado);
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 10: doInBackground: Fin case");
				break;
			case 13: // pide extras para mostrar el popup
				comentExtra = getArticulosExtraByIdArticulo(idArticuloResaltado);
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 13: doInBackground: Fin case");
				break;
			case 15: // Pide articulos para los formatos
				articulosTPV = getArticulosByIdFamilia(articuloFormatoSeleccionado.getIdGrupoVentaAsociado());
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 15: doInBackground: Fin case");
				break;
			case 16: // Pide formatos para la notificacion de FORMATOS...
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: doInBackground: Inicia case: " + articuloTPVseleccionado.getDescripcion());
				formatosTPV= getArticulosFormato(articuloTPVseleccionado.getIdArticuloTPV());
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 16: doInBackground: Fin case");
				break;
				
			case 17: // Pide articulos de la familia idFamilia1
				articulosTPV = getArticulosByIdFamilia(idFamilia1);
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 17: doInBackground: Fin case");
				break;
			
				
			// Pide los formatos del articulo de la linea de ticket en "position"
			case 22:
				// position must be a valid index into the ticket lines, or get() throws.
				formatosTPV= getArticulosFormato(ticket.getTickets_lin().get(position).getIdArticulo());
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 22: doInBackground: Fin case");
				break;
			case 23:
				// formatosTPV must already be non-null from an earlier format query, or this log
				// line throws before the new query runs.
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 23: doInBackground: Inicio case: formatosTPV = "+formatosTPV.size());
				
				formatosTPV= getArticulosFormato(articuloTPVseleccionado.getIdArticuloTPV());
				
				Log.d("MENU_ACTIVITY_IMAGENES", "pideXML: op 23: doInBackground: Fin case: formatosTPV = "+formatosTPV.size());
				break;		
			
			}
			// Always null; results are passed back through the outer fields.
			return null;
		}
	}

}

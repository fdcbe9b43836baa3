package talnevo.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLarticulosExtra;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.android_xml.XMLcomentarios;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Comentario;
import talnevo.com.clases_simples.TB_Ticket_Lin_Detalle;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Screen for choosing families and articles by image for the ticket of a table; the ticket, table,
 * employee and flags arrive as intent extras.
 */
@SuppressWarnings("deprecation")
public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener{

	boolean aparcando=false;
	    
	 private final Context ctx = this; 
	    
	 private ArrayList<Salon> salones;
	 
	 ArticuloFormato artForCombi = null;
	 
	 private boolean atras;
	 
	 boolean directo;
	 
	 /**
	  * Read when the activity object is built, before onCreate, so the family list is ready before
	  * any intent data is read.
	  */
	 public ArrayList<FamiliaTPV> familiasTPV = XMLfamiliasTPV.readFamiliasTpvXML();
	 
	 ArrayList<FamiliaTPV> superFamiliasTPV;
	 
	 private ArrayList<ArticuloTPV> articulosTPV;
	 
	 private ArrayList<TB_Ticket_Lin_Comentario> articulosComentariosHilo=null;
	 
	 private ArrayList<TB_Ticket_Lin_Art_Extra> articulosExtraHilo=null;
	 
	 private ArrayList<ArticuloTPV> articulosTPVhilo=null;
	 
	 private ArrayList<ArticuloFormato> formatosTPVhilo=null;
	      
	 private FamiliaTPV familiaTPVseleccionada;
	 
	 private FamiliaTPV familiaAuxiliar;
	 
	 private ArticuloTPV articuloTPVseleccionado;
	 
	 boolean vieneDeOjito;
	 
	 boolean vieneDeMenu;
	 
	 private boolean modoNotas;
	 
	 boolean menuAparcado;
	 
	 private Mesa mesa;
	 
	 int tarifaSalonActual;
	 
	 private Empleado empleado;
	 
	 private boolean enviado=false;
	 
	 private boolean noConexion;
	 
	 private ArrayList<Mesa> mesasOcupadas;
	private SharedPreferences prefs;
	private TB_Ticket ticket;
	/**
	 * Position in the family description list used by chooseFamiliasImage.
	 */
	int contador=0;
	/**
	 * Position in the article description list, also used for the super family list and the
	 * combined group list.
	 */
	int contadorArticulos=0;
	Bitmap bp;

	/**
	 * True when the last image choice hit a NullPointerException, such as a missing image file.
	 */
	boolean nulo;
	private int i;

	private int contadorDeIntentos=1;
	boolean conNotificacio;

	private void chooseArticulosCombinadosImage(){
		try{
		int idGrupoVentaAsociado=artForCombi.getIdGrupoVentaAsociado();
		articulosTPV=this.getArticulosByIdFamilia(idGrupoVentaAsociado);
		Log.d("MENU_ACTIVITY_IMAGENES", "chooseArticulosCombinadosImage: Lanza getArticulosByDescripcion");
		// The description at contadorArticulos comes from a second read of the same group; only
		// NullPointerException is caught, so an out-of-range counter is not turned into nulo.
		articuloTPVseleccionado=XMLarticulosTPV.getArticuloByDescripcion(articulosTPV,(String) XMLarticulosTPV.getDescripcionArticulos(getArticulosByIdFamilia(idGrupoVentaAsociado),idGrupoVentaAsociado).get(this.contadorArticulos));
		Log.d("MENU_ACTIVITY_IMAGENES", "chooseArticulosCombinadosImage: Cambia valor articuloTPVSeleccionado");
		// Article images are named by article id, for example 42.jpg.
		File imgFile = new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos, articuloTPVseleccionado.getIdArticuloTPV()+".jpg");
		// decodeFile returns null when the file is missing or cannot be decoded, so getHeight
		// throws and the catch sets nulo.
		bp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		bp.getHeight();
		 refactorArt2();
		 	nulo=false;
		}catch (NullPointerException e){
			nulo=true;
		}
	}

	private void chooseArticulosImage() {
		try{
		int idFamiliaTPV=familiaTPVseleccionada.getIdFamiliaTPV();
		articulosTPV=this.getArticulosByIdFamilia(idFamiliaTPV);
		Log.d("MENU_ACTIVITY_IMAGENES", "chooseArticulosImage: Lanza getArticulosByDescripcion");
		articuloTPVseleccionado=XMLarticulosTPV.getArticuloByDescripcion(articulosTPV,(String) XMLarticulosTPV.getDescripcionArticulos(getArticulosByIdFamilia(idFamiliaTPV),idFamiliaTPV).get(this.contadorArticulos));
		Log.d("MENU_ACTIVITY_IMAGENES", "chooseArticulosImage: Cambia valor articuloTPVSeleccionado");				
		File imgFile = new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos, articuloTPVseleccionado.getIdArticuloTPV()+".jpg");
		bp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		bp.getHeight();
		 refactorArt();
		 	nulo=false;
		}catch (NullPointerException e){
			nulo=true;
		}
	}

	private void chooseArticulosImage2() {
		try{
		int idFamiliaTPV=familiaTPVseleccionada.getIdFamiliaTPV();
		Log.d("MENU_ACTIVITY_IMAGENES", "chooseArticulosImage: Cambia valor articuloTPVSeleccionado");				
		Log.d("MENU_ACTIVITY_IMAGENES", "chooseArticulosImage2: Lanza getArticulosByDescripcion");
		
		// Uses the articulosTPV already loaded and leaves articuloTPVseleccionado unchanged.
		File imgFile = new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos, XMLarticulosTPV.getArticuloByDescripcion(articulosTPV,(String) XMLarticulosTPV.getDescripcionArticulos(getArticulosByIdFamilia(idFamiliaTPV),idFamiliaTPV).get(this.contadorArticulos)).getIdArticuloTPV()+".jpg");
		bp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		bp.getHeight();
		 refactorArt();
		 	nulo=false;
		}catch (NullPointerException e){
			nulo=true;
		}
	}

	private void chooseFamiliasImage() {
		try{
			familiaAuxiliar=XMLfamiliasTPV.getFamiliaByDescripcion(familiasTPV, (String) XMLfamiliasTPV.getDescripcionFamilias(familiasTPV).get(this.contador));
			// Family images are named by family id, in a separate folder from article images.
			File imgFile = new File(UtilsGlop.SDcardPathTalneVoImagenesFamilias, familiaAuxiliar .getIdFamiliaTPV()+".jpg");
			bp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			bp.getHeight();
			 refactor();
			 	nulo=false;
			}catch (NullPointerException e){
				nulo=true;
			}
	}
	
		private void chooseSuperFamiliasImage() {
			try{
				// Walks the super family list with contadorArticulos, not contador.
				familiaAuxiliar=XMLfamiliasTPV.getFamiliaByDescripcion(superFamiliasTPV, (String) XMLfamiliasTPV.getDescripcionFamilias(superFamiliasTPV).get(this.contadorArticulos));
				File imgFile = new File(UtilsGlop.SDcardPathTalneVoImagenesFamilias, familiaAuxiliar .getIdFamiliaTPV()+".jpg");
				bp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				bp.getHeight();
				 refactorArt();
				}catch (NullPointerException e){
					nulo=true;
				}
		}
	 
	private void compruebaAparcaDirecto() {
			// enviado is set first, so parking runs at most once for this screen, and not at all
			// while aparcando is set.
			if (directo&&!enviado) {
				enviado=true;
				if(!aparcando){
					
					aparcaWifi();
				}
				
			}
		}

	/**
	 * Returns true only if the table with the same id in mesasOcupadas has been opened before; a
	 * table missing from the list gives false.
	 */
	private boolean compruebaPrimeraVezMesa() {
		boolean retorno = false;
		Log.d("MENU_ACTIVITY_IMAGENES", "compruebaPrimeraVezMesa: dentro del método, comprueba si se ha abierto alguna vez");
		for (Mesa m : mesasOcupadas) {
			if (m.getIdMesa()==mesa.getIdMesa()) {
				if(m.isAlgunaVezAbierta()){
					Log.d("MENU_ACTIVITY_IMAGENES", "compruebaPrimeraVezMesa: La mesa ha sido abierta alguna vez");
					retorno=true;
					break;
				}

			}
		}
		Log.d("MENU_ACTIVITY_IMAGENES", "compruebaPrimeraVezMesa: Devuelve "+retorno);
		return retorno;
	}
	
	private void compruebaSiTieneNotificacionAlInicio(){
		// A missing key counts as true, so the article list opens unless the flag has been stored
		// as false.
		if (prefs.getBoolean("conNotificacion", true)) {
			this.conNotificacio=false;

			// Cambia valor del sharedPrefs y guarda
			SharedPreferences.Editor mEdit1= prefs.edit();
			// Cleared before leaving so the next start of this screen does not redirect again.
			mEdit1.putBoolean("conNotificacion", false);
			mEdit1.apply();
			mEdit1.commit();
			
			Intent intent = new Intent(ctx, MenuDialogListaArticulosActivity.class);
			intent.putExtra("ticket", this.ticket);
			intent.putExtra("mesa", this.mesa);
			intent.putExtra("empleado", this.empleado);	
			intent.putExtra("mesasOcupadas", mesasOcupadas);
			startActivity(intent);
			// This screen closes; the ticket, table and list are passed on to the article list.
			finish();
		}
	}
	
	/**
	 * Rebuilds the name of the first ticket line from its details: the first detail keeps only the
	 * text before its first plus sign and the others are appended.
	 */
	private void cambiaNombreCombinadoExtraAnterior() {
		String texto="";
		
		TB_Ticket_Lin tb_Ticket_Lin = ticket.getTickets_lin().get(0);
		// Pattern.quote is needed because a bare plus sign is a regex quantifier. Example:
		// "Menu+Water" gives "Menu".
		String[] txtDesc=tb_Ticket_Lin.getDetalles().get(0).getDescripcion().split(Pattern.quote("+"));
		// Emptied so the loop below skips the first detail, and other details with empty text are
		// skipped too. Example: details "Menu+Water" and "Bread" give "Menu + Bread".
		tb_Ticket_Lin.getDetalles().get(0).setDescripcion("");
		texto=txtDesc[0];

		Log.d("MENU_ACTIVITY_IMAGENES", "cambiaNombreCombinadoExtra: Texto al empezar: "+texto);
		
		for (TB_Ticket_Lin_Detalle tb_Ticket_Lin_Detalle : tb_Ticket_Lin.getDetalles()) {
			if (!tb_Ticket_Lin_Detalle.getDescripcion().equals("")) {
				Log.d("MENU_ACTIVITY_IMAGENES", "cambiaNombreCombinadoExtra: Descripcion del detalle:"+tb_Ticket_Lin_Detalle.getDescripcion());
				texto=texto.concat(" + ").concat(tb_Ticket_Lin_Detalle.getDescripcion());
				Log.d("MENU_ACTIVITY_IMAGENES", "cambiaNombreCombinadoExtra: Resultado al concatenar: "+texto);
			}
		}
		
		tb_Ticket_Lin.getDetalles().get(0).setDescripcion(texto);
		tb_Ticket_Lin.setDescripcion(texto);
	}
	
	/**
	 * Selects the article at contadorArticulos in the associated group without loading its image.
	 */
	private void chooseArticulosCombinadosImage(boolean siguiente) {
		int idGrupoVentaAsociado=artForCombi.getIdGrupoVentaAsociado();
		articulosTPV=this.getArticulosByIdFamilia(idGrupoVentaAsociado);
		Log.d("MENU_ACTIVITY_IMAGENES", "chooseArticulosCombinadosImage: Lanza getArticulosByDescripcion");
		articuloTPVseleccionado=XMLarticulosTPV.getArticuloByDescripcion(articulosTPV,(String) XMLarticulosTPV.getDescripcionArticulos(getArticulosByIdFamilia(idGrupoVentaAsociado),idGrupoVentaAsociado).get(this.contadorArticulos));

	}

	/**
	 * Only the last ticket line is searched; an empty line list makes the index -1 and throws.
	 */
	private void eliminaArtCombExtra(ArticuloTPV tb_ticket_Lin) {
		ArrayList<TB_Ticket_Lin_Detalle> borrarDetalles=new ArrayList<>();
		TB_Ticket_Lin lastLin = ticket.getTickets_lin().get(ticket.getTickets_lin().size()-1);
		
		for (TB_Ticket_Lin_Detalle tb_Ticket_Lin_Detalle : lastLin.getDetalles()) {
			if (tb_Ticket_Lin_Detalle.getIdArticulo()==tb_ticket_Lin.getIdArticuloTPV()) {
				Log.d("MENU_ACTIVITY_IMAGENES", "eliminaArtCombExtra: La linea de detalle existe");
				// Collected first and removed after the loop, because removing while iterating the
				// list would throw ConcurrentModificationException.
				borrarDetalles.add(tb_Ticket_Lin_Detalle);
			}
		}
		
		Log.d("MENU_ACTIVITY_IMAGENES", "eliminaArtCombExtra: Enviando a eliminar lineas");
		lastLin.eliminaLineasDetalles(borrarDetalles);
	}

	/**
	 * At most two reads: after a first null the counter goes from 1 to 2 and the thread waits one
	 * second; a second null sets noConexion, disconnects and returns null.
	 */
	private ArrayList<ArticuloTPV> getArticulosByIdFamilia(final int idFamiliaTPV){
		
		articulosTPVhilo=null;
		while (articulosTPVhilo==null) {
			articulosTPVhilo=XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(idFamiliaTPV);

			if(articulosTPVhilo==null){
				Log.e("MENU_ACTIVITY_IMAGENES", "articulosTPVhilo: es NULO. Contador: "+contadorDeIntentos);
				if (contadorDeIntentos>1) {
					UtilsConsultasGlop.disconnect();
					Log.e("MENU_ACTIVITY_IMAGENES", "while getFAMILIA i:"+i);
					noConexion = true;
					break;
				}
				contadorDeIntentos++;
				// Espera activa de un segundo antes de reintentar
				long tiempo1 = System.currentTimeMillis();
				long tiempo2 = System.currentTimeMillis();
				while(tiempo2 -tiempo1<1000){  
					 tiempo2 = System.currentTimeMillis();
				 }
			}

		}
		// Reset so every lookup starts with the same two-read budget.
		contadorDeIntentos=1;
		
		return articulosTPVhilo;
	}


	/**
	 * Same two-read retry, but it does not disconnect on failure.
	 */
	private ArrayList<TB_Ticket_Lin_Comentario> getArticulosComentariosByIdArticulo(final int idArticuloTPV){
		
		articulosComentariosHilo=null;
		while (articulosComentariosHilo==null) {
			articulosComentariosHilo=XMLcomentarios.readComentariosXML(idArticuloTPV);

			if(articulosComentariosHilo==null){
				Log.e("MENU_ACTIVITY_IMAGENES", "articulosComentariosHilo: es NULO. Contador: "+contadorDeIntentos);
				if (contadorDeIntentos>1) {
					noConexion = true;
					break;
				}
				contadorDeIntentos++;

				long tiempo1 = System.currentTimeMillis();
				long tiempo2 = System.currentTimeMillis();
				while(tiempo2 -tiempo1<1000){  
					 tiempo2 = System.currentTimeMillis();
				 }
			}

		}
		contadorDeIntentos=1;
		return articulosComentariosHilo;
	}

	 private ArrayList<TB_Ticket_Lin_Art_Extra> getArticulosExtraByIdArticulo(final int idArticuloTPV){
		 
		 UtilsNetwork.isDeviceWifi(ctx);

		 articulosExtraHilo=null;
		 while (articulosExtraHilo==null) {
			 articulosExtraHilo=XMLarticulosExtra.readArticuloExtrasXML(idArticuloTPV);

			 if(articulosExtraHilo==null){
				 Log.e("MENU_ACTIVITY_IMAGENES", "articulosExtraHilo: es NULO. Contador: "+contadorDeIntentos);
				 if (contadorDeIntentos>1) {
					 UtilsConsultasGlop.disconnect();
					 noConexion = true;
					 break;
				 }
				 contadorDeIntentos++;

				 long tiempo1 = System.currentTimeMillis();
				 long tiempo2 = System.currentTimeMillis();
				 while(tiempo2 -tiempo1<1000){  
					 tiempo2 = System.currentTimeMillis();
				 }
			 }

		 }
		 contadorDeIntentos=1;
		 return articulosExtraHilo;
			
		}

	 /**
	  * Same two-read retry as the other lookups; null means noConexion is set.
	  */
	 private ArrayList<ArticuloFormato> getArticulosFormato(final int idArticuloTPV){
			
			formatosTPVhilo=null;
			while (formatosTPVhilo==null) {
				formatosTPVhilo=XMLarticulosFormatos.readArticulosFormatosXML(idArticuloTPV);

					if(formatosTPVhilo==null){
						Log.e("MENU_ACTIVITY_IMAGENES", "formatosTPVhilo: es NULO. Contador: "+contadorDeIntentos);
						if (contadorDeIntentos>1) {
							noConexion = true;
							UtilsConsultasGlop.disconnect();
							break;
						}
						contadorDeIntentos++;

						long tiempo1 = System.currentTimeMillis();
						long tiempo2 = System.currentTimeMillis();
						while(tiempo2 -tiempo1<1000){  
							tiempo2 = System.currentTimeMillis();
						}
					}
			}
			contadorDeIntentos=1;
			return formatosTPVhilo;
		}

	@SuppressWarnings("unchecked")
	private void getDatosIntent() {
		try {
		ticket = (TB_Ticket) getIntent().getExtras().getSerializable("ticket");
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de Ticket cargado...");
		} catch (Exception e) {Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Error obteniendo el ticket");}
		
		try {
		empleado = (Empleado) getIntent().getExtras().getSerializable("empleado");
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de Empleado cargado...");
		} catch (Exception e) {Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Error obteniendo el empleado");}
		
		try {
		mesa = (Mesa) getIntent().getExtras().getSerializable("mesa");
		// Depends on the ticket block above; if the ticket is null this throws after mesa is set,
		// so the table is kept but the log is skipped.
		if (mesa.getFechaModificacion()!=null) {
			ticket.setFechaModificacion(mesa.getFechaModificacion());
		}
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de Mesa "+mesa.getNumeroMesa()+" cargado..."+mesa.isAlgunaVezAbierta());
		} catch (Exception e) {Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Error obteniendo la mesa");}
		
		try {
		mesasOcupadas = (ArrayList<Mesa>) getIntent().getExtras().getSerializable("mesasOcupadas");
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de Mesas ocupadas cargado...");
		} catch (Exception e) {Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Error obteniendo las mesas ocupadas");}
		
		try {
			// Falls back to tariff 1 when the hall or its tariff cannot be found.
			tarifaSalonActual = XMLsalones.getSalonById(salones, ticket.getIdSalon()).getIdTarifa();
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de TarifaSalon cargado...");
		} catch (Exception e) {Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Error obteniendo la tarifa actual del salón"); tarifaSalonActual = 1;}
		
		try {
		// A missing Boolean extra is null, and unboxing it throws into the catch, so the field
		// stays false.
		atras = (Boolean) getIntent().getExtras().getSerializable("atras");
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Dato de valor atrás cargado... "+atras);
		} catch (Exception e) {Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Error obteniendo el estado de atrás");}
		
		try {
		directo = (Boolean) getIntent().getExtras().getSerializable("directo");
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de Directo cargado... "+directo);
		} catch (Exception e) {Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Error obteniendo el estado de directo");}
		
		try {
		this.vieneDeOjito = (Boolean) getIntent().getExtras().getSerializable("ojito");
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de ojito cargado..."+vieneDeOjito);
		} catch (Exception e) {Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Error obteniendo el estado de ojito");}
		
		try {
		this.vieneDeMenu= (Boolean) getIntent().getExtras().getSerializable("vieneDeMenu");
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de vieneDeMenu cargado... "+vieneDeMenu);
		} catch (Exception e) {Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Error obteniendo el esado de vieneDeMenu");}
		
		try {
		menuAparcado= (Boolean) getIntent().getExtras().getSerializable("menuAparcado");
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de menuAparcado cargado... "+menuAparcado);
		} catch (Exception e) {Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Error obteniendo el estado de menuAparcado");}
		
		// El valor de modoNotas puede no venir en el intent; en ese caso se ignora
		try {
		modoNotas= (Boolean) getIntent().getExtras().getSerializable("modoNotas");
			} catch (Exception e) {}
		
		Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Accediendo a getMesasOcupadas()");
		getMesasOcupadas();
		try{
			// getInt returns 0 when the extra is absent, and 0 means no family is preselected.
			int idFamilia=this.getIntent().getExtras().getInt("familia");
			if (idFamilia!=0) {
				Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: "+familiasTPV.size()+" "+idFamilia);
				familiaTPVseleccionada=XMLfamiliasTPV.getFamiliaById(this.familiasTPV, idFamilia);
				Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de FamiliaSeleccionada cargado... familia cargada:"+familiaTPVseleccionada.getDescripcion());
			}
			}catch(IndexOutOfBoundsException e ){
				for (int j = 0; j < superFamiliasTPV.size(); j++) {
					Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: "+superFamiliasTPV.get(j).getDescripcion()+" "+superFamiliasTPV.get(j).getIdFamiliaTPV());
				}

				// When the id lookup throws IndexOutOfBoundsException, the same number is used as
				// a position in superFamiliasTPV.
				int idFamilia=this.getIntent().getExtras().getInt("familia");
				familiaTPVseleccionada=superFamiliasTPV.get(idFamilia);
				Log.d("MENU_ACTIVITY_IMAGENES", "getDatosIntent: Datos de FamiliaSeleccionada cargado... familia cargada:"+familiaTPVseleccionada.getDescripcion());
			}
	}

}

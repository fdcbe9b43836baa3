package talnevo.com.sockets;

import android.content.SharedPreferences;
import android.util.Log;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLFotos;
import talnevo.com.android_xml.XMLidiomas;
import talnevo.com.android_xml.XMLlicencia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Representa la conexión con el servicio.
 */
public class SocketServicioDroid {


	private static final String TAG = "SOCKET_CLIENT_SERVICIO";

	private String hostName;
	private int puerto;
	private Socket socketClient;
	private PrintWriter writeStream;
	private BufferedReader readStream;
	private static final String ORDEN = "[ORD=%s]%s";

	public static int SIZE_BUFFER = 1024*1024;
	private String textoCompleto;
	boolean cargarFotosManual = false;
	String ordenGlobal = "";

	public SocketServicioDroid(String hostName, int puerto) {
		this.hostName = hostName;
		this.puerto = puerto;
		creaSocket();
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPortNumber() {
		return puerto;
	}

	public void setPortNumber(int puerto) {
		this.puerto = puerto;
	}

	public int creaSocket() {

		//Intenta crear el socket con la ip y puerto recibido
		try {
			Log.d(TAG,"creaSocket: Creando socket con IP: "+this.hostName +" puerto: "+this.puerto);
			socketClient = new Socket(this.hostName, this.puerto);
		} catch (IOException e) {
			Log.e(TAG, "creaSocket: Error creando socket: " + e.getMessage());
			e.printStackTrace();
			escribeLineaTxt("Metodo crear socket "+e.getMessage());
			return 1;
		}catch (Exception e){

			escribeLineaTxt("Metodo crear socket "+e.getMessage());
			return 1;

		}

		//Intenta asociar al socket el canal para escribir
		try {
			writeStream = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					socketClient.getOutputStream()), SIZE_BUFFER), true);
		} catch (IOException e) {
			Log.e(TAG, "creaSocket: Error creando stream para escribir: " + e.getMessage());
			e.printStackTrace();
			escribeLineaTxt("Metodo crear socket "+e.getMessage());
			return 2;
		}catch (Exception e) {

			escribeLineaTxt("Metodo crear socket 2"+e.getMessage());
		}

		//Intenta asociar el chanel para leer.
		try {
			this.readStream = new BufferedReader(new InputStreamReader(
					socketClient.getInputStream()));
		} catch (IOException e) {
			Log.e(TAG, "creaSocket: Error creando stream para leer: " + e.getMessage());
			e.printStackTrace();
			escribeLineaTxt("Metodo crear socket "+e.getMessage());
			return 3;
		}catch (Exception e) {

			escribeLineaTxt("Metodo crear socket 3 "+e.getMessage());
		}
		Log.d(TAG,"creaSocket: Creado socket con ip: "+this.hostName +" en puerto: "+this.puerto);
		return 0;
	}


	public void cierraSocket() {

		//cierra conexión,
		try {
			if (socketClient!=null) {
				this.socketClient.close();
				this.socketClient = null;
			}
			if (this.writeStream != null) {
				this.writeStream.close();
				this.writeStream = null;
			}
			if (readStream!=null) { 
				this.readStream.close();
				this.readStream = null;
			}

		} catch (IOException e) {
			escribeLineaTxt("Metodo cierraSocket "+e.getMessage());
			e.printStackTrace();
		}catch (Exception e){

			escribeLineaTxt("Metodo cierraSocket "+e.getMessage());
		}


	}

	/**
	 * Construye un nuevo socket que se conectará con el servidor.
	 * Devuelve: 
	 * 			0 : Socket creado correctamente. 
	 * 			1 : Error creando el socket. 
	 * 			2 : Error creando el stream para escribir
	 * 			3 : Error creando el stream para leer
	 * @return
	 */
	private int creaSocket(String iP, int puerto) {


		//Intenta crear un nuevo socket para conectar con iP y puerto especificados
		try {
			socketClient = new Socket(iP, puerto);
		} catch (IOException e) {
			Log.e(TAG, "creaSocket: Error creando socket: " + e.getMessage());
			e.printStackTrace();
			return 1;
		}

		//Intenta crear el chanel para escribir
		try {
			writeStream = new PrintWriter(socketClient.getOutputStream(), true);
		} catch (IOException e) {
			Log.e(TAG, "creaSocket: Error creando stream para escribir: " + e.getMessage());
			e.printStackTrace();
			return 2;
		}

		//Intenta crear el chanel para leer
		try {
			readStream = new BufferedReader(new InputStreamReader(
					socketClient.getInputStream()));
		} catch (IOException e) {
			Log.e(TAG, "creaSocket: Error creando stream para leer: " + e.getMessage());
			e.printStackTrace();
			return 3;
		}

		return 0;

	}



	public boolean esfinLinea(String leido) {

		Log.d(TAG, "esfinLinea: Recibido: " + leido);
		boolean retornoCarro;
		try {
			retornoCarro = leido.charAt(leido.length()-2) == '\r';
		} catch (Exception e) {

			Log.d(TAG, "esfinLinea: ");
			retornoCarro = false;
		}
		try {
			return leido.charAt(leido.length()-1) == '\n';
		} catch (Exception e) {

			Log.d(TAG, "esfinLinea: ");
		}
		return retornoCarro;
	}

	/**
	 * Lee la respuesta del servidor y devuelve un String con el documento XML.
	 * @return
	 */
	public String leeRespuestaServicio(){


		try {
			escribeLineaTxt("Dentro del método leeRespuesta. Inicia el método");
			//Lee la respuesta procedente del servidor, esperando como mucho el número de intentos configurado
			Log.d(TAG, "leeRespuestaServicio: Inicio del método para leer respuesta del servidor");
			textoCompleto = null;
			String leido;


			//Comprueba que el soket y el stream para leer estén correctamente creados y abiertos
			if (socketClient!=null) {
				if (readStream!=null) {

					StringBuilder textoleido = new StringBuilder();

					//Mientras se hayan hecho menos intentos que el delay mandado

					int i = 0;
					try {
						while (i<UtilsConsultasGlop.getTiempoEspera()) {
							Log.d(TAG, "leeRespuestaServicio: vuelta: "+i+" de "+UtilsConsultasGlop.getTiempoEspera());
							i++;
							escribeLineaTxt("Dentro del método leeRespuesta. Antes de leer la respuesta");


							//intenta leer una linea de los canales de red
							leido = readStream.readLine();				

							if (leido!=null) {
								escribeLineaTxt("Dentro del método leeRespuesta. Respuesta leida: "+leido);
								Log.d(TAG, "leeRespuestaServicio: leemos línea: Leída: "+leido);
								Log.d(TAG, "leeRespuestaServicio: Concatena la linea a lo existente: "+textoleido.append(leido).toString());

								//Concatena la linea recibida desde el servidor, si es la primera creamos el elemento textoCompleto
								if (textoCompleto==null) {
									textoCompleto = leido;
								}else {
									textoCompleto +=leido;
								}
								cargarFotosManual = UtilsApp.getCargarFamilias() || UtilsApp.getCargarArticulos();
								if (textoCompleto.contains("<B31>")) {
									//SOLO BLOQUEAR COGER LICENCIA (no cargar imagenes)
									return textoCompleto;
								}

								if(!ordenGlobal.equals("[GET_XML=31]")) {

									//SOLO BLOQUEAR SI ES B17 O B18
									if (textoCompleto.contains("B17") || textoCompleto.contains("B18")) {
										Log.d(SocketServicioDroid.TAG, "leeRespuestaServicio: Entra a cargar imágenes");
										String respuestaSinUltimo = "";
										try {
											respuestaSinUltimo = textoCompleto.substring(0, textoCompleto.length() - 1);
										} catch (Exception e) {
											Log.d(SocketServicioDroid.TAG, "leeRespuestaServicio: Error obteniendo la respuesta partida");
											escribeLineaTxt("Metodo leeRespuestaServicio " + e.getMessage());
										} //Elimina el salto de linea

										if (UtilsApp.getImagenes()) {
											if (UtilsApp.esCarta) {
												UtilsGlop.saveXMLinLocalSD(textoCompleto.substring(0, textoCompleto.length() - 1), UtilsGlop.getPathByNumXml(30));
												XMLidiomas.traspasarImg();
												UtilsApp.setEsCarta(false);
											} else {

												//Ponemos la imagen en la ruta local para mostrarla de inmediato.
												if (!UtilsApp.getesFamilia()) {
													UtilsGlop.saveXMLinLocalSD(textoCompleto.substring(0, textoCompleto.length() - 1), UtilsGlop.getPathByNumXml(26));
												} else if (UtilsApp.getesFamilia()) {
													UtilsGlop.saveXMLinLocalSD(textoCompleto.substring(0, textoCompleto.length() - 1), UtilsGlop.getPathByNumXml(27));
												}
												XMLFotos.traspasarImg();
											}
											UtilsApp.setImagen(false);
											//cerramos progressdialog
											UtilsApp.getDialog().dismiss();
										}

										//Reiniciamos valores del socket para ejecutar el siguiente (cargarFotosManual)
										textoCompleto = "";
										cargarFotosManual = false;

										if (respuestaSinUltimo.equals("[G_RESP=04]")) {
											Log.e("SocketServerAsyncTask", "Tarea cancelada: Glop se ha cerrado.");
										}


									} else {
										Log.d(SocketServicioDroid.TAG, "leeRespuestaServicio: No entro a cargar imagenes");
									}
								}

								//Solo se procesa la primera linea recibida
								break;
							}


						}

					} catch (Exception e) {

						Log.e(TAG, "leeRespuestaServicio: Error leyendo desde el reader: " + e.getMessage());
						e.printStackTrace();
						escribeLineaTxt("Metodo leeRespuestaServicio 2 "+e.getMessage());
					}
				} else
					Log.d(TAG, "leeRespuestaServicio: El reader es null, no se ha podido leer la respuesta");
			} else
				Log.d(TAG, "leeRespuestaServicio: El socket client es null, no se ha podido leer la respuesta");

			Log.d(TAG, "leeRespuestaServicio: Devuelve como texto completo: "+textoCompleto);
			escribeLineaTxt("Dentro del método leeRespuesta. Finaliza el método. Devuelve como respuesta: "+textoCompleto);



			return textoCompleto;
		}catch (Exception e){

			escribeLineaTxt("Metodo crear socket 3"+e.getMessage());
			return "";
		}
	}


	public Socket getSocketClient() {
		return socketClient;
	}


	public String obtieneXML(String orden){

		try {
			Log.d(TAG, "obtieneXML: Inicio del método");

			//Obtenenemos el path de la memoria interna donde se encuentran los datos anteriormente pedidos al servidor
			UtilsApp.getContext();
			File f = new File(UtilsGlop.SDcardPathTalneVoCachePeticiones + orden);

			//Si se encuentra el archivo con los datos, lo leemos y lo devolvemos a través de UtilsApp.getUltimoLeido
			if (f.isFile()) {
				Log.d(TAG, "obtieneXML: El archivo se encuentra en memória");
				try {
					Log.d(TAG, "obtieneXML: Ultimo leido antes de actualizar: "+UtilsApp.getUltimoLeido());
					UtilsApp.setUltimoLeido(UtilsGlop.readFileAsString(UtilsGlop.SDcardPathTalneVoCachePeticiones + orden));
					Log.d(TAG, "obtieneXML: Actualizado ultimo leido a :"+UtilsApp.getUltimoLeido());
					Log.i(TAG, "getXmlSocket: XML leido de memoria interna: " + orden + " guardado: " + UtilsApp.getUltimoLeido());
					return UtilsApp.getUltimoLeido();
				} catch (IOException e) {
					escribeLineaTxt("Metodo obtieneXML "+e.getMessage());
					Log.e(TAG, "getXmlSocket: Error leyendo archivo XML ", e);
					return null;
				}
				//En caso de que no se encuentre el archivo
			} else  {
				Log.d(TAG, "obtieneXML: Enviando orden: "+orden);
				//Envia la orden recibida al servidor y devuelve la respuesta
				return enviaOrdenEsperaRespuesta(orden, hostName, true);
			}
		}catch (Exception e){

			escribeLineaTxt("Metodo obtieneXML 2 "+e.getMessage());
		}

		return "";
	}

	public String obtieneLicencia(boolean licencia, SharedPreferences sharedPreferences){
		if(licencia){
			String xml = "<B31>;FiscalName S.L.;ComercialName SL;C/ Santo grial 1;12345;almería;987654321;B12345678";
			XMLlicencia.convertStringToLicencia(xml, sharedPreferences);
			return xml;
		}
		Log.i(TAG, "Pedimos licencia.");
		String respuesta = obtieneXML("[GET_XML=31]");
		int i = 0;
		Log.i(TAG, "");
		String cabecera = respuesta;
		while (!cabecera.contains("B31") && i <50000000){
			cabecera = respuesta.split(";")[0];
			i++;
		}
		Log.i(TAG, "respuesta: "+respuesta+" licencia");
		Log.i(TAG, "Salimos de licencia. Iteración: "+i+". Leído: "+respuesta);
		//Eliminamos el último XML leído guardado en la última ejecución de get_xml del servicio.
		UtilsApp.setUltimoLeido("");
		XMLlicencia.convertStringToLicencia(respuesta, sharedPreferences);
		return respuesta;
	}

	

	/**
	 * Envía la orden recibida al servidor. Esta orden se conforma con el formato: 
	 * --> [ORD=XX]params
	 * Devuelve siempre "1"; no espera respuesta del servidor.
	 * @param orden
	 * @param params
	 * @return
	 */
	public synchronized String enviaOrden(String orden, String params, boolean ordenYaFormateada) {


		String respuesta = "1";
		try{
			ordenGlobal = orden;
			cierraSocket();
			creaSocket();

			escribeLineaTxt("Dentro del método EnviaOrden. Inicia el método");
			String aEnviar = orden;
			if (!ordenYaFormateada) {
				//Obtenemos la orden a enviar con el formato esperado por el servicio
				aEnviar = String.format(ORDEN, orden,params);
			}

			//Comprueba que el socket y el canal para escribir están correctamente creados
			if (socketClient != null) {
				escribeLineaTxt("Dentro del método EnviaOrden. El socket no es null");
				if (!socketClient.isClosed()) {
					escribeLineaTxt("Dentro del método EnviaOrden. El socket está conectado");
					if (writeStream != null) {
						Log.d(TAG, "enviaOrden: Orden: " + aEnviar);
						//Realiza el print de la orden en el servidor
						escribeLineaTxt("Dentro del método EnviaOrden. Antes de hacer el print de la orden (enviarla)");
						escribeLineaTxt("Dentro del método EnviaOrden. Enviando: "+aEnviar);
						writeStream.println(aEnviar);
						escribeLineaTxt("Dentro del método EnviaOrden. Después de hacer el print de la orden (ya enviada)");
					} else {
						//Si el canal está a null, cerramos el socket
						cierraSocket();
						Log.d(TAG, "ennviaOrden: El canal para escribir es null");
					}
					cierraSocket();
					notifyAll();
					return respuesta;
				} else //Si el socket no está conectado...
					Log.d(TAG, "ennviaOrden: El socket no es null, pero no está conectado, no se ha enviado la orden: " + aEnviar);
			} else //Si el socket es null...
				Log.e(TAG, "ennviaOrden: El socket es null, no se puede enviar la orden: " + aEnviar);
			cierraSocket();
			return respuesta;

		}catch (Exception e){

			escribeLineaTxt("Metodo (Envia Orden) "+e.getMessage());
		}finally {

			return respuesta;
		}

	}

	public synchronized String enviaOrdenEsperaRespuesta(String orden, String params, boolean ordenYaFormateada) {


		String respuesta = "";
		try{

			cierraSocket();
			creaSocket();

			escribeLineaTxt("Dentro del método EnviaOrden. Inicia el método");
			String aEnviar = orden;
			if (!ordenYaFormateada) {
				//Obtenemos la orden a enviar con el formato esperado por el servicio
				aEnviar = String.format(ORDEN, orden,params);
			}

			//Comprueba que el socket y el canal para escribir están correctamente creados
			if (socketClient != null) {
				escribeLineaTxt("Dentro del método EnviaOrden. El socket no es null");
				if (!socketClient.isClosed()) {
					escribeLineaTxt("Dentro del método EnviaOrden. El socket está conectado");
					if (writeStream != null) {
						Log.d(TAG, "enviaOrden: Orden: " + aEnviar);
						//Realiza el print de la orden en el servidor
						escribeLineaTxt("Dentro del método EnviaOrden. Antes de hacer el print de la orden (enviarla)");
						escribeLineaTxt("Dentro del método EnviaOrden. Enviando: "+aEnviar);
						writeStream.println(aEnviar);
						escribeLineaTxt("Dentro del método EnviaOrden. Después de hacer el print de la orden (ya enviada)");
					} else {
						//Si el canal está a null, cerramos el socket
						cierraSocket();
						Log.d(TAG, "ennviaOrden: El canal para escribir es null");
					}
					escribeLineaTxt("Dentro del método EnviaOrden. Esperando respuesta por parte del servicio");
					respuesta = leeRespuestaServicio();
					cierraSocket();
					notifyAll();
					return respuesta;
				} else //Si el socket no está conectado...
					Log.d(TAG, "ennviaOrden: El socket no es null, pero no está conectado, no se ha enviado la orden: " + aEnviar);
			} else //Si el socket es null...
				Log.e(TAG, "ennviaOrden: El socket es null, no se puede enviar la orden: " + aEnviar);
			cierraSocket();
			return respuesta;

		}catch (Exception e){

			escribeLineaTxt("Metodo (Envia orden espera respuesta) "+e.getMessage());
		}finally {

			return respuesta;
		}

	}

	/**
	 * Escribe el texto que recibe en una línea del archivo de logs que pone la fecha en el momento que se llama para llevar un control
	 * La ruta del archivo es SDcardPathTalneVo/logs/logsDroid dd-MM-yyyy.txt
	 * @param texto
	 */
	public static void escribeLineaTxt(String texto){
		texto = UtilsGlop.obtenerFechaYHoraActual().concat(texto);
		FileWriter fichero = null;
		PrintWriter pw = null;
		try
		{
			//creamos el nombre del doc con la fecha
			Date date = Calendar.getInstance().getTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			String strDate = dateFormat.format(date);
			File folder = new File(UtilsGlop.SDcardPathTalneVo + "/logs/");
			if (!folder.exists()){
				folder.mkdirs();
			}
			fichero = new FileWriter(UtilsGlop.SDcardPathTalneVo+"/logs/logsDroid " +strDate+".txt",true);
			pw = new PrintWriter(fichero);
			pw.println(texto);
			pw.flush(); //Guardamos cada linea por separado.
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try
			{
				if (null != fichero) {
					fichero.close();
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


}

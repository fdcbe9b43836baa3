package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLClientes;
import talnevo.com.android_xml.XMLFotos;
import talnevo.com.android_xml.XMLconfiguracion;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.sockets.SocketServicioDroid;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class ConfiguracionActivity extends Activity {

	private Empleado empleado;
	private ArrayList<Mesa> mesasOcupadas;
	private int opcion;
	private SharedPreferences prefs;
	private ProgressDialog progDialog_readMesasEstadoTask;
	private final Context ctx;
	String nameFile;
	private final ArrayList<Salon> salones;
	
	// Waits for a hall design sent over UDP and offers to store it locally
	private class ServidorEnvioDisenyo extends AsyncTask<Object, Object, Object> {
		
		final int SERVERPORT = 1234;
		String ip = "";
		Salon salon;
		ProgressDialog pr;
		
		private ServidorEnvioDisenyo() {
			pr = new ProgressDialog(ConfiguracionActivity.this);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("ServerDisenyo", "preExecute");
			pr.setTitle(getString(R.string.recibir_salon));
			pr.setMessage(getString(R.string.espera_salon));
			pr.setCancelable(false);
			pr.show();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (salon == null) {
				pr.cancel();
				pr.dismiss();
				return;
			}
			AlertDialog.Builder al = new AlertDialog.Builder(ConfiguracionActivity.this);
			al.setTitle(getString(R.string.recibir_disenyo_titulo));
			al.setMessage(getString(R.string.recibir_disenyo_salon) + " " + salon.getDescripcion() + ", de la IP " + ip + " ?");
			
			al.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pr.show();
					ArrayList<Salon> list = XMLsalones.readSalonesDisenyoXML();
					ArrayList<Salon> aux = XMLsalones.readSalonesDisenyoXML();
					// Replace the stored hall that has the same id as the received one
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getIdSalon() == salon.getIdSalon()) {
							aux.set(i, salon);
						}
					}
					XMLsalones.writeSalonesDisenyoXML(aux, false);
					pr.cancel();
					pr.dismiss();
				}
			});
			
			al.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			pr.cancel();
			pr.dismiss();
			al.setCancelable(false);
			AlertDialog aldialog = al.create();
			aldialog.show();
			
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			try {
				DatagramSocket s = new DatagramSocket(SERVERPORT);
				byte[] b = new byte[40000];
				DatagramPacket p = new DatagramPacket(b, b.length);
				s.receive(p);
				pr.setCancelable(false);
				ip = "" + p.getAddress();
				
				ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(b)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!esClasePermitida(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Clase no permitida");
						}
						return super.resolveClass(desc);
					}
				};
				salon = (Salon) is.readObject();
				
				// Acknowledge reception to the sender
				byte[] echo = "recibido".getBytes();
				DatagramPacket pack = new DatagramPacket(echo, echo.length, p.getAddress(), p.getPort());
				s.send(pack);
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d("ServerDisenyo", "Cancelado");
		}
		
		// Only the application's own classes and standard java.lang / java.util types are accepted
		private boolean esClasePermitida(String nombre) {
			String n = nombre;
			if (n.startsWith("[")) {
				while (n.startsWith("[")) {
					n = n.substring(1);
				}
				if (n.length() == 1) {
					return true;
				}
				if (n.startsWith("L") && n.endsWith(";")) {
					n = n.substring(1, n.length() - 1);
				} else {
					return false;
				}
			}
			return n.startsWith("talnevo.com.") || n.startsWith("java.lang.") || n.startsWith("java.util.");
		}
	}
	
	private class RecibirClientes extends AsyncTask<String, Object, String>{
		
		ProgressDialog pr=new ProgressDialog(ConfiguracionActivity.this);
		
		@Override
		protected String doInBackground(String... params) {
			prefs.getString("ipAux", "192.168.1.1");
			prefs.getString("puertoLectura", "17281");
			String xmlClientes = "";
			Log.d("TCPClientes", "AsynkTaskejecutada");
			if (prefs.getBoolean("Clientes", false)) {
				xmlClientes = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=33]");
				
				if (xmlClientes != null && !xmlClientes.equals("")) {
					if (compruebaYcopia(xmlClientes, XMLClientes.Path)) {
						Log.d("ConfiguracionActivity","doInBackground: Terminado de guardar xml clientes automático");
					}
				}
			}
			return null;
		}
		
		public boolean compruebaYcopia(String xml, String path) {
			Log.i("ConfiguracionActivity", "Estamos dentro. compruebaYcopia()");
			Log.i("ConfiguracionActivity", "compruebaYcopia con éxito. " + path);
			UtilsGlop.saveXMLinLocalSD(xml, path);
			return true;
		}
		
		@Override
		protected void onPostExecute(String result) {
			pr.cancel();
			pr.dismiss();
			if (new File(UtilsGlop.getPathByNumXml(31)).exists()) {
				Toast.makeText(ConfiguracionActivity.this, getResources().getString(R.string.clientes_rec_exito), Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pr.setTitle(getResources().getString(R.string.cargar_cliente));
			pr.setMessage(getResources().getString(R.string.mensaje_carga_clientes));
			pr.setIndeterminate(false);
			pr.setMax(100);
			pr.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pr.setCancelable(false);
			pr.show();
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			pr.setProgress(Integer.parseInt(values[0].toString()));
		}
	}
		
		private class TransformarFotos extends AsyncTask<Object,Object,Object> {
			
			@Override
			protected Object doInBackground(Object... arg0) {
				XMLFotos.traspasarImg();
				return null;
			}
			
			protected void onPostExecute(Object... param) {
				UtilsApp.getDialog().cancel();
 			}
			
		}

		private class CopyFotos extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				Log.e("ConfiguracionActivity", "ENTRO BLOQUE ENVIAR");

				UtilsApp.setImagen(true);
				UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta(nameFile, "", true).toString();
				Log.e("ConfiguracionActivity", "SALGO BLOQUE ENVIAR");

				nameFile = "";
				if (UtilsApp.getCargarArticulos()) {
					Log.e("EN COPYFOTOS", "carga articulos");

				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (UtilsApp.getCargarArticulos()) {
					UtilsApp.getDialog().cancel();
					muestraDialogCopiarManual();
				}
				if (UtilsApp.getCargarFamilias()) {
					Log.e("GETCargarFamilias","true");
					UtilsApp.getDialog().cancel();
					muestraDialogCopiarManual();
				}
			}

		}

		private class CopyCarta extends AsyncTask<String, Object, String> {
			
			public CopyCarta() {
				
			}
			
			@Override
			protected String doInBackground(String... arg0) {
				Socket socket = null;
				socket = UtilsApp.getClientSocket();
				PrintWriter printWriter = null;
				try {
					printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (printWriter != null) {
					printWriter.println(nameFile);
				}
				UtilsApp.setImagen(true);
				nameFile = "";
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
			
		}
		
	public class Reconectask extends AsyncTask<Object,Object,Object>
	{
		String conectar;
		boolean conOK=true;

		public Reconectask() {
			super();
			conectar = "";
		}

		@Override
		protected Object doInBackground(Object... params) {
			Log.d("ConfiguracionActivity","ReconecTask: doInBackground: Inicio");
			UtilsConsultasGlop.disconnect();
			Log.d("ConfiguracionActivity","ReconecTask: doInBackground: Socket desconectado");
			if (UtilsApp.getSocketServicio().getSocketClient()!= null){

				if (UtilsApp.getSocketServicio().getSocketClient().isClosed()) {
					if (UtilsNetwork.isDeviceWifi(ctx)) {
						Log.e("UtilsConsultaGlop",".CrearSockets() leemos datos conexion.");
						UtilsApp.setConfiguracion(XMLconfiguracion.getConfiguracionXML());
						if (UtilsApp.getConfiguracion() != null) {
							UtilsApp.setSocketServicio(new SocketServicioDroid(UtilsApp.getConfiguracion().getDireccionIPHost(), UtilsApp.getConfiguracion().getPuertoLectura()));
							Log.d("ConfiguracionActivity","doInBackground: Creado socket");
							Log.e("UtilsConsultaGlop","CrearSockets() Intentamos conectar.");
						} else {
							Log.e("SplashActivity","Configuración NO correcta.");
						}
					} else {
						Log.e("SplashActivity","Dispositivo NO conectado a wifi.");
					}
					try{
						conectar = UtilsConsultasGlop.ordenGlop_Conectar();
						conOK=true;
					}catch (Exception ex){conOK=false;}
					conOK = UtilsConsultasGlop.ConectarConGlop(conectar);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			Log.d("ConfiguracionActivity","ReconecTask: onPostExecute: Inicio");
			if (!conOK){
				if (UtilsApp.getCajaAbierta()) {
					AlertDialog alert = UtilsGlop.createAlertDialog(ctx, R.string.error_conexion);
					alert.setCancelable(false);
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
					try {
						alert.show();
					}	catch (Exception e){
						Log.d("ConfiguracionActivity","onPostExecute: Error: " + e.getMessage());
					}

				}
			} else {
				switch (opcion){
					case 1:
						Log.d("ConfiguracionActivity","ReconecTask: onPostExecute: Lanza CopyFotos()");
						new CopyFotos().executeOnExecutor(CopyFotos.THREAD_POOL_EXECUTOR);
						break;
					case 2:
						Log.d("ConfiguracionActivity","ReconecTask: onPostExecute: Lanza returnToHomeAcitivity()");
						returnToHomeActivity();
						break;
				}
			}
		}
	}
		
		private class ReadMesasEstadoTask extends AsyncTask<Object,Object,Object> {
			
			public ReadMesasEstadoTask() {
				super();
			}
			
			@Override
			protected Object doInBackground(Object... o) {

				mesasOcupadas = XMLmesas.readMesas_OcupadasXML(mesasOcupadas);

				return null;
			}
			
			@Override
			protected void onPostExecute(Object o) {
				if (progDialog_readMesasEstadoTask != null) {
					progDialog_readMesasEstadoTask.dismiss();

					Intent intent = new Intent(ctx, HomeActivity.class);
					intent.putExtra("empleado", empleado);
					intent.putExtra("mesasOcupadas", mesasOcupadas);
					intent.putExtra("salones", salones);
					startActivity(intent);
					overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
					finish();
				}
			}
			
		}

}

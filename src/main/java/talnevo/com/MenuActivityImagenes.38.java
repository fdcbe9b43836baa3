package talnevo.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLClientes;
import talnevo.com.android_xml.XMLarticulosFormatos;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Almacen;
import talnevo.com.clases_simples.Cliente;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.clases_simples.Stock;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener
{

	private ProgressDialog progDialog_readMesasEstadoTask;
	private ProgressDialog progDialog_OpcionesMesaTask;
	private ProgressDialog prog;
	private SharedPreferences prefs;

	boolean aparcando = false;

	private int opcion;
	int aux = 0;
	private int i;

	private final Context ctx = this;
	
	private int contadorDeIntentos = 1;

	private boolean enviado = false;

	/*DATOS MESA*/
	private Mesa mesa;
	private ArrayList<Mesa> mesasOcupadas;
	boolean dismiss,opc,wifiOK;
	private ArrayList <Salon> salones;
	private Empleado empleado;
	private boolean modoNotas;

	private int opcXML;
	private String respuesta;
	private TB_Ticket ticket;
	private ArticuloTPV articuloTPVseleccionado;

	public class Reconectask extends AsyncTask<Object,Object,Object>
	{
		String conectar = "";
		boolean conOK;
		@Override
		protected Object doInBackground(Object... params)
		{
			UtilsConsultasGlop.disconnect();
			UtilsConsultasGlop.CrearSockets();
			if(UtilsNetwork.isDeviceWifi(ctx))
			{
				conectar = UtilsConsultasGlop.ordenGlop_Conectar();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result)
		{
			// A false result from ConectarConGlop resumes the action picked by opcion, and a true
			// result calls reconectar() instead.
			conOK = UtilsConsultasGlop.ConectarConGlop(conectar);

			if(progDialog_OpcionesMesaTask != null)
			{
				progDialog_OpcionesMesaTask.dismiss();
			}
			if(!conOK)
			{
				// opcion picks the pending action: 1 sends the ticket and goes home, 2 articles, 3
				// deletion, 4 families, 5 kitchen comments and 7 requests the XML. Any other value
				// does nothing.
				switch (opcion)
				{
				case 1:
					Log.d("MENU_ACTIVITY_IMAGENES","onPostExecute: EnviaTicket_vuelveHome desde reconecTask");
					// enviado and aparcando are cleared only after enviaTicket_vuelveHome has been
					// called.
					enviaTicket_vuelveHome(); enviado = false;
					aparcando=false;
					break;

				case 2:
					onclickArticulos(aux);
					break;
				case 3:
					EliminarArt();
					break;
				case 4:
					Log.d("MENU_ACTIVITY_IMAGENES","Reconectask: op 4: onPostExecute: Entrando a ClickFamilias()");
					clickFamilias(aux);
					break;
				case 5:
					comentariosCocina();
					break;
				case 7:
					// opcXML is set to 13 before the task is started.
					opcXML = 13; 
					Log.d("MENU_ACTIVITY_IMAGENES",
							"Reconectask: op 7: onPostExecute: Cambiando opcXML = 13 | Enviando pideXML");
					// THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting
					// behind other AsyncTasks on the default serial executor.
					new pideXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					break;

				default:
					break;
				}
			}
			else
			{
				reconectar();
			}
		}
	}

	public class ReadMesasEstadoTask extends AsyncTask<Object,Object,Object>
	{

		@Override
		protected Object doInBackground(Object... params)
		{
			// The wait time is raised to 20000000 only for this read and set back to 2000000 right
			// after it.
			UtilsConsultasGlop.setTiempoEspera(20000000);
			mesasOcupadas = XMLmesas.readMesas_OcupadasXML(getMesasOcupadas());
			UtilsConsultasGlop.setTiempoEspera(2000000);
			return null;
		}
		@Override
		protected void onPostExecute(Object result) 
		{	
			if(UtilsNetwork.isDeviceWifi(ctx) || UtilsApp.isVersionDemo())
			{
				wifiOK = true;
				Log.e("MENU_ACTIVITY_IMAGENES", "ReadMesasEstadoTask onPostExecute: TIENE WIFI");
				// Everything below, including the move to HomeActivity, runs only when this
				// progress dialog exists.
				if (progDialog_readMesasEstadoTask != null)
				{
					progDialog_readMesasEstadoTask.dismiss();

					if (mesasOcupadas == null)
						if (contadorDeIntentos < 1)
						{
							contadorDeIntentos++;
							Log.e("MENU_ACTIVITY_IMAGENES",
									"RefreshScreenTask: SIN RECIBIR NADA. Intentos: " + contadorDeIntentos);
							returnToHomeActivity();
						}
						else
						{
							SalirSinEnviar(1);
							Log.e("MENU_ACTIVITY_IMAGENES", "RefreshScreenTask: ERROR CONEXION.");
						}
					else
					{
						contadorDeIntentos = 1;
						Log.d("MENU_ACTIVITY_IMAGENES","onDismiss: Antes de ir a home activity");
						for (int i = 0; i < mesasOcupadas.size(); i++)
						{
							Log.d("MENU_ACTIVITY_IMAGENES","onDismiss: mesa " + mesasOcupadas.get(i).getNumeroMesa() + " abierta: " + mesasOcupadas.get(i).isAlgunaVezAbierta());
						}
						// Any exception while reading clients or sending the client change is
						// swallowed, so the move to HomeActivity still happens.
						try
						{
							if(prefs.getBoolean("Clientes",false)==true) {
								//IDCLIENTE
								ArrayList<Cliente> ArrayClientes = XMLClientes.readClientesXML();
								Cliente cliente = XMLClientes.getClienteById(ArrayClientes, ticket.getIdCliente());
								//ENVIA AL SERVIDOR CLIENTE SELECCIONADO EN LA MESA
								if (cliente != null) {
									UtilsConsultasGlop.ordenGlop_CambiarCliente(cliente.getId(), cliente.getDescuento(), ticket.getIdTicket());
								}
							}
						}catch(Exception e) {}
						
						Intent intent = new Intent(ctx, HomeActivity.class);
						
						intent.putExtra("empleado", empleado);
						intent.putExtra("mesasOcupadas", mesasOcupadas);
						if (modoNotas)
						{
							// In notes mode the salon id is -2 and mesa is not read.
							intent.putExtra("idSalonActual", -2);
						}
						else
						{
							intent.putExtra("idSalonActual", mesa.getIdSalon());
						}
						intent.putExtra("salones", salones);
						startActivity(intent); 
						overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
						// finish() after startActivity takes this screen off the back stack.
						finish();
					}
				}
			}
			else
			{
				Log.e("MENU_ACTIVITY_IMAGENES", "ReadMesasEstadoTask onPostExecute: NOOO TIENE WIFI");
				Toast toast = Toast.makeText(ctx,R.string.error_WIFI_actualizando_mesas, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, -100);
				// The red background is used only when modo_color is false, and that preference
				// defaults to true.
				if (!prefs.getBoolean("modo_color", true))
				{
					toast.getView().setBackgroundColor(Color.RED);
				}
				toast.show();
				wifiOK = false;				
			}

		}
	}

	////////////////////////////////////////////////////////
	// CLASE DE ADAPTADOR PARA RELLENAR LA LISTVIEW DE ALMACENES ////
	class AdaptadorListaAlmacenes extends ArrayAdapter<Stock>
	{
		// Propiedades
		int color_2;
		Activity context;
		ArrayList<Almacen> almacenes;
		ArrayList<Stock> stocks;
		ArrayList<ArticuloFormato> arrayFormatos;
		View item;

		// Constructor del adaptador
		AdaptadorListaAlmacenes(Activity context,ArrayList<Stock> stocks,ArrayList<ArticuloFormato> arrayFormatos)
		{
			super(context, R.layout.menu_list_view_lista_articulos_item, stocks);
			this.context = context;
			Log.d("MENU_ACTIVITY_IMAGENES", "AdaptadorListaArticulos: Creado");
			this.arrayFormatos = arrayFormatos;
			// The filter below changes the list returned by getAlmacenes() in place through clear
			// and addAll.
			this.almacenes = getAlmacenes();

			//QUEDARME SOLO CON LOS ALMACENES CUYO TIPOALMACEN SEA DIFERENTE DE 0
			ArrayList<Almacen> almacenesAux = new ArrayList<Almacen>();
			for (int i = 0; i < almacenes.size(); i++)
				if (!almacenes.get(i).getTipoAlmacen().equals("0"))
					almacenesAux.add(almacenes.get(i));
			
			almacenes.clear();
			almacenes.addAll(almacenesAux);
			
			ArrayList<Stock> auxStocks = new ArrayList<Stock>();
			for (int i = 0; i < stocks.size(); i++)
			{
				for (int j = 0; j < almacenes.size(); j++)
				{
					// A stock is added once for every almacen whose id matches, so duplicate
					// almacen ids make duplicate rows.
					if (stocks.get(i).getIdAlmacen() == almacenes.get(j).getId())
					{
						auxStocks.add(stocks.get(i));
					}
						
				}
					
			}
			// stocks is the same list that was passed to super, so clearing and refilling it
			// changes what the adapter shows. The caller's list is changed too.
			stocks.clear();
			stocks.addAll(auxStocks);
			this.stocks = stocks;
			Stock s = new Stock();
			s.setIdAlmacen(0);
			// The blank Stock with idAlmacen 0 at position 0 is the header row, and getView treats
			// any stock with idAlmacen 0 as a header.
			this.stocks.add(0, s);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			
			// Articles with tallas/colores use their own layout, and hayComp picks the variant
			// that has the complemento column.
			if (articuloTPVseleccionado.isTallaColor())
			{
				if (hayComp)
					item = inflater.inflate(R.layout.menu_list_view_stock_almacen_tyc, null);
				else
					item = inflater.inflate(R.layout.menu_list_stock_almacen_tyc_sin_complemento, null);
			}
			else
				item = inflater.inflate(R.layout.menu_list_view_lista_stock_almacen, null);

			TextView tvNombreAlmacen = (TextView) item.findViewById(R.id.txtAlmacen);
			// Ponemos el nombre del almacen correspondiente a partir de la id
			for (int i = 0; i < almacenes.size(); i++)
			{
				if (almacenes.get(i).getId() == stocks.get(position).getIdAlmacen())
				{
					tvNombreAlmacen.setText(almacenes.get(i).getDescripcion());
				}
			}
			TextView tvUbicacion = (TextView) item.findViewById(R.id.tvUbicacion);
			// The location column is made visible only when hayUbi is set. Otherwise it keeps the
			// visibility from the layout.
			if (hayUbi)
			{
				tvUbicacion.setVisibility(View.VISIBLE);
			}
			TextView tvStockDisponible = (TextView) item.findViewById(R.id.tvStock);
			// Si el idalmacen sea 0, significa que estamos con las cabeceras de la listview
			if (stocks.get(position).getIdAlmacen() == 0)
			{
				tvUbicacion.setText(getResources().getString(R.string.ubica));
				tvStockDisponible.setText(getResources().getString(R.string.stock));
				tvNombreAlmacen.setText(getResources().getString(R.string.almacen));

				tvUbicacion.setTextColor(getResources().getColor(R.color.black));
				tvStockDisponible.setTextColor(getResources().getColor(R.color.black));
				tvNombreAlmacen.setTextColor(getResources().getColor(R.color.black));
				// Si esta definido Tallas/colores ponemos las Cabeceras
				if (articuloTPVseleccionado.isTallaColor())
				{
					TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
					tvTalla.setText(getResources().getString(R.string.talla));
					TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
					tvColor.setText(getResources().getString(R.string.color));
					tvTalla.setTextColor(getResources().getColor(R.color.black));
					tvColor.setTextColor(getResources().getColor(R.color.black));
					if (hayComp)
					{
						TextView tvComplemento = (TextView) item.findViewById(R.id.tvComplemento);
						tvComplemento.setText(getResources().getString(R.string.comp));
						tvComplemento.setVisibility(View.VISIBLE);
						tvComplemento.setTextColor(getResources().getColor(R.color.black));
					}
				}
			}
			else
			{
				tvUbicacion.setText(stocks.get(position).getUbicacion());
				tvStockDisponible.setText(stocks.get(position).getStock() + "");
				tvUbicacion.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
				tvStockDisponible.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
				tvNombreAlmacen.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
				
				// Si esta definido Tallas/colores anidamos los ArrayList de formatos para mostrar las tallas y colores
				if (articuloTPVseleccionado.isTallaColor())
				{
					// Talla, color and complemento come from the entry in arrayFormatos whose id
					// matches the stock's formato.
					ArticuloFormato formato = XMLarticulosFormatos.getFormatoByIdFormato(arrayFormatos,Integer.valueOf(stocks.get(position).getFormato()));
					TextView tvTalla = (TextView) item.findViewById(R.id.tvTalla);
					tvTalla.setText(formato.getDescripcionTalla());
					TextView tvColor = (TextView) item.findViewById(R.id.tvColor);
					tvColor.setText(formato.getDescripcionColor());
					tvTalla.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
					tvColor.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
					if (hayComp)
					{
						TextView tvComplemento = (TextView) item.findViewById(R.id.tvComplemento);
						tvComplemento.setText(formato.getDescripcionComplemento());
						tvComplemento.setVisibility(View.VISIBLE);
						tvComplemento.setTextColor(getResources().getColor(R.color.COLOR_VERDE_NEW));
					}
				}
			}
			return item;
		}

	}

	private boolean hayUbi,hayComp;

	private class StockNube extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * These fields hide the activity's respuesta and prog, so assigning them here leaves the
		 * activity's fields untouched.
		 */
		String respuesta;
		ProgressDialog prog;

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try 
			{
				if (opc) 
				{
				}
			} 
			catch (Exception e) {
				Log.e("MENU_ACTIVITY_IMAGENES", "onPreExecute: Error: " + e.getMessage());
				e.printStackTrace();
			}
			// This always reports success, and onPostExecute does not check the value.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (prog != null) {
				// This Handler is created on the UI thread in onPostExecute, so after 4000 ms the
				// socket request and cargarStock run on that thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The request is "[GET_XML=37]" followed by the selected article's TPV id.
						respuesta = UtilsApp.getSocketServicio().obtieneXML("[GET_XML=37]"+articuloTPVseleccionado.getIdArticuloTPV());
						cargarStock();
						prog.cancel();
					}
				}, 4000);
			}
		}

		@Override
		protected void onPreExecute() {

			try
			{
				prog = new ProgressDialog(MenuActivityImagenes.this);
				prog.setMessage("Cargando stock");
				prog.setIndeterminate(false);
				// The back key cannot close the dialog; it closes only through prog.cancel() in
				// the delayed runnable.
				prog.setCancelable(false);
				prog.cancel();
				prog.dismiss();
				prog.show();
			}
			catch (Exception e) 
			{
				Log.e("MENU_ACTIVITY_IMAGENES", "onPreExecute: Error: " + e.getMessage());
			}
			prog.setCanceledOnTouchOutside(false);
		}
	}
}

package talnevo.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import talnevo.com.GridViews.GridViewArticulo;
import talnevo.com.GridViews.GridViewFamilia;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLClientes;
import talnevo.com.android_xml.XMLfamiliasTPV;
import talnevo.com.android_xml.XMLgruposCocina;
import talnevo.com.android_xml.XMLsalones;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Cliente;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import java.util.ArrayList;

import telnedex.gd2017.R;

public class MenuActivityImagenes extends Activity implements MultiSpinner.MultiSpinnerListener {
    private ProgressDialog progDialog_OpcionesMesaTask;
    private int opcionesMesaTask_procedencia;

    //Variables TPV-Táctil
    private int i;
    private FamiliaTPV familiaTPVseleccionada;
    public ArrayList<FamiliaTPV> familiasTPV = XMLfamiliasTPV.readFamiliasTpvXML();
    private ArrayList<ArticuloTPV> articulosTPV;
    private GridViewFamilia grViewFamilia;
    private GridViewArticulo grViewArticulos;
    private GridAdapterFamilia grAdapterFamilia;

    private final Context ctx = this;

    private Salon salon;
    String auxGC = "";

    private Mesa mesa;
    private ArrayList<Mesa> mesasOcupadas;
    private TB_Ticket ticket;
    private TextView txtMenuNumMesa;
    private TextView txtMenuCodSalon;
    private TextView txtMenuImporte;
    private TextView txtClientes;
    private TextView txtMenuGrupoCocina;
    private String mensaje;

    String imprimirArtPorTicket;
    private boolean modoNotas = false;

    //Nuevas variables glop
    CharSequence mnjFormateado;
    private SharedPreferences prefs;
    GradientDrawable gd = new GradientDrawable();
    GradientDrawable gd1 = new GradientDrawable();
    Boolean etiqueta;
    ListView cabecera;

    int grCocina = 0;
    ArrayList<Integer> grCocinaReenvio = new ArrayList<Integer>();
    boolean pintarReenvioTodos = false;

    Bitmap bp;
    Drawable drawable_2;
    int ancho = 60, largo = 60, anchoCombi = 60, largoCombi = 60;

    int densidad;

    private void refactor() {
        int ANCHO = ancho;
        int ALTO = largo;
        int anchoOriginal= bp.getWidth();
        int altoOriginal= bp.getHeight();
        Matrix matrix = new Matrix();
        // Scales each axis on its own to exactly ancho x largo, so aspect ratio is not kept: a
        // 120x80 bitmap going to 60x60 gets factors 0.5 and 0.75.
        matrix.postScale((float) ANCHO / anchoOriginal, (float) ALTO / altoOriginal);
        // Filtering is on for smoother scaling. bp must be set before this is called, and every
        // refactor method overwrites the shared drawable_2.
        Bitmap bp1 = Bitmap.createBitmap(bp, 0,0, anchoOriginal, altoOriginal, matrix, true);
        drawable_2= new BitmapDrawable(getResources(),bp1);

    }

    private void refreshViewMenuActionBar() {
        //Rellena la información del salón actual
        salon = XMLsalones.getSalonById(getSalones(), ticket.getIdSalon());
        if (salon != null) txtMenuCodSalon.setText(salon.getDescripcion());

        //Rellena la infromación del número de la mesa actual
        if (!modoNotas) {
            String m = getResources().getString(R.string.generic_mesa);
            String resultado = m + " " + mesa.getNumeroMesa();
            txtMenuNumMesa.setText(resultado);
        }

        //Rellena la información del préico del carrito
        Log.d("MENU_ACTIVITY_IMAGENES", "refreshViewMenuActionBar: cambiado precio1: " + MenuActivityImagenes.calculaPrecioTotal(ticket) + " €");
        txtMenuImporte.setText(MenuActivityImagenes.calculaPrecioTotal(ticket) + " \u20AC");

        txtMenuGrupoCocina.setText("Grupo de cocina: "+auxGC);

        // Any exception while reading clients is swallowed. Salon, table, price and cooking group
        // are already filled in by then.
        try {
            // Off by default. The ticket's client wins, then the table's client. With neither, the
            // text is cleared but visibility is left as it was.
            if (prefs.getBoolean("Clientes", false)) {//Muestra el nombre del cliente.
                Cliente aux = XMLClientes.getClienteById(XMLClientes.readClientesXML(), ticket.getIdCliente());
                if (aux != null) {
                    txtClientes.setText(aux.getNombre());
                    txtClientes.setVisibility(View.VISIBLE);
                } else {
                    if (mesa.getCli() != null) {
                        txtClientes.setText(mesa.getCli().getNombre());
                        txtClientes.setVisibility(View.VISIBLE);
                    } else txtClientes.setText("");
                }
            }
        } catch (Exception e) {
        }
    }

    private void setMesaAbiertaAlgunaVez() {
        Log.d("MENU_ACTIVITY_IMAGENES", "setMesaAbiertaAlgunaVez: Empieza el método");
        if (mesasOcupadas != null) {
            Log.d("MENU_ACTIVITY_IMAGENES", "setMesaAbiertaAlgunaVez: Lista mesasOcupadas llena");
            for (Mesa x : mesasOcupadas) {
                // Matches by table number, and every match marks both the list entry and the
                // current table. A null list does nothing.
                if (x.getNumeroMesa() == mesa.getNumeroMesa()) {
                    Log.d("MENU_ACTIVITY_IMAGENES", "setMesaAbiertaAlgunaVez: el número de mesa de la \"mesa\" y de \"x\" es el mismo: " + x.getNumeroMesa());
                    x.setAlgunaVezAbierta();
                    mesa.setAlgunaVezAbierta();
                    Log.d("MENU_ACTIVITY_IMAGENES", "setMesaAbiertaAlgunaVez: Asignado mesa abierta alguna vez a " + x.getNumeroMesa() + " | " + mesa.getNumeroMesa() + " :: Realmente " + x.isAlgunaVezAbierta() + " | " + mesa.isAlgunaVezAbierta());
                }
            }
        }
        Log.d("MENU_ACTIVITY_IMAGENES", "setMesaAbiertaAlgunaVez: fin del método");
    }


    /**
     * Ajustes para la interfaz del tpv de imagenes
     */

    private void setUI() {
        Log.d("MENU_ACTIVITY_IMAGENES", "setUI: Obtiene los datos del intent");
        getDatosIntent();

        // prefs must be set here before refreshViewMenuActionBar runs at the end of setUI, because
        // that method reads the Clientes flag from it.
        prefs = this.getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
        etiqueta = prefs.getBoolean("mostrarEtiquetas", true);
        Log.d("MENU_ACTIVITY_IMAGENES", "setUI: Obtiene la densidad de la pantalla");
        densidad();
        // Pestaña Familias
        grViewFamilia = (GridViewFamilia) findViewById(R.id.grViewFamilias);
        grAdapterFamilia = new GridAdapterFamilia(getApplicationContext(), familiasTPV, true);
        grViewFamilia.setAlturaItem(150);
        grViewFamilia.setTotalFamilias(grAdapterFamilia.getCount());
        grViewFamilia.setColumnWidth(45);
        grViewFamilia.setHorizontalSpacing(5);
        grViewFamilia.setVerticalSpacing(5);
        grViewFamilia.setNumColumns(5);
        grViewFamilia.setAdapter(grAdapterFamilia);

        // Pestaña Artículos
        grViewArticulos = (GridViewArticulo) findViewById(R.id.grViewArticulos);
        grViewArticulos.setHorizontalSpacing(5);
        grViewArticulos.setVerticalSpacing(5);
        grViewArticulos.setAlturaItem(150);
        grViewArticulos.setColumnWidth(40);
        grViewArticulos.setNumColumns(6);
        if (familiaTPVseleccionada != null) {
            articulosTPV = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV());
            grViewArticulos.setAdapter(new GridAdapterArticulo(getApplicationContext(), articulosTPV, false));
        } else {
            // With no family chosen, the first family description is used, so familiasTPV needs at
            // least one entry.
            familiaTPVseleccionada = XMLfamiliasTPV.getFamiliaByDescripcion(familiasTPV, (String) XMLfamiliasTPV.getDescripcionFamilias(familiasTPV).get(0));
            articulosTPV = getArticulosByIdFamilia(familiaTPVseleccionada.getIdFamiliaTPV());
            grViewArticulos.setAdapter(new GridAdapterArticulo(getApplicationContext(), articulosTPV, false));
        }


        //Cabecera en la pestaña del lateral de las opciones de TPV
        String cartas[] = {"Android"};
        cabecera = (ListView) findViewById(R.id.cabecera);
        AdapterCabecera adapCabecera = new AdapterCabecera(this, cartas);
        cabecera.setAdapter(adapCabecera);

        // Both backgrounds are white with a 1px green border. Only gd has rounded corners.
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(5);
        gd.setStroke(1, Color.parseColor("#009933"));

        gd1.setColor(Color.WHITE);
        gd1.setStroke(1, Color.parseColor("#009933"));


        initializar();
        listeners();

        Log.d("MENU_ACTIVITY_IMAGENES", "setUI: refresh1");
        refreshViewMenuActionBar();
    }//setUI


    private void reenviarGrupoCocina(){
    	
    	final CharSequence[] items = XMLgruposCocina.getDescripcionGrupoCocina();
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivityImagenes.this);
	
    	builder.setTitle(R.string.picker_seleccionar_grupo_cocina);
    	// This button is labelled cancel. It also closes the progress dialog if one exists.
    	builder.setPositiveButton(R.string.cancelar, new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog,int which) {

    			if (progDialog_OpcionesMesaTask != null) progDialog_OpcionesMesaTask.dismiss();
    			dialog.cancel();
    		}
    	});
    	
    	// Back and outside taps don't close the dialog, so one of the buttons or items must be
    	// chosen.
    	builder.setCancelable(false);
    	
    	builder.setNegativeButton(R.string.todos, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Zero stands for all groups, and nothing is added to grCocinaReenvio.
				grCocina = 0;
				opcionesMesaTask_procedencia= 0;
				pintarReenvioTodos = true;
				new OpcionesMesaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mesa);
				
				dialog.cancel();
				
			}
		});
    	
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The chosen group is appended each time, so picking the same group twice adds it
                // twice.
                grCocina = XMLgruposCocina.getGrupoCocinaByDescripcion(items[item].toString()).getIdGrupoCocina();
                opcionesMesaTask_procedencia = 0;//Cero es igual a todos
                grCocinaReenvio.add(grCocina);
                pintarReenvioTodos = true;
                // Runs on the thread pool, in parallel with other AsyncTasks rather than queued
                // behind them.
                new MenuActivityImagenes.OpcionesMesaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mesa);
            }
        });
	
    	AlertDialog alert = builder.create();
    	alert.show();
    	alert.getWindow().setGravity(Gravity.CENTER);
    	
    }

    boolean dismiss;
//-----------------------------------------------------------------------------------------------------------------------------
    private void refactorArt() {
        int ANCHO = ancho;
        int ALTO = largo;
        
        // Shrinks the target by 10% with integer division: 60 becomes 60 - 600/100 = 54, and 65
        // becomes 65 - 650/100 = 59.
        ANCHO = ancho  - (ancho * 10 / 100);
        ALTO = largo - (largo * 10 / 100);
        
        int anchoOriginal= bp.getWidth();
        int altoOriginal= bp.getHeight();
        Matrix matrix = new Matrix();

        matrix.postScale((float) ANCHO / anchoOriginal, (float) ALTO / altoOriginal);
        Bitmap bp1 = Bitmap.createBitmap(bp, 0,0, anchoOriginal, altoOriginal, matrix, true);
        drawable_2= new BitmapDrawable(getResources(),bp1);
        
    }
    
    
    private void refactorArt2() {
        int ANCHO = anchoCombi;
        int ALTO = largoCombi;
        
        // The output is always 150x150, whatever anchoCombi and largoCombi hold.
        ANCHO = 150;
		ALTO = 150;
		Log.d("MENU_ACTIVITY_IMAGENES", "refactorArt2: Ancho = " + anchoCombi + " | Alto = " + largoCombi);
        int anchoOriginal= bp.getWidth();
        int altoOriginal= bp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) ANCHO / anchoOriginal, (float) ALTO / altoOriginal);
        Bitmap bp1 = Bitmap.createBitmap(bp, 0,0, anchoOriginal, altoOriginal, matrix, true);
        drawable_2= new BitmapDrawable(getResources(),bp1);
    }
    
    private void restoCosasOnCreate() {
        Log.d("MENU_ACTIVITY_IMAGENES", "restoCosasOnCreate: Inicio cosas onCreate");

        //Text alert mensaje de conexión
        if (!modoNotas){
            // Formatting happens twice: getString fills in "7.1.4", then String.format fills in
            // the table number. This is skipped in notes mode, where the table is not used.
            mensaje = String.format(ctx.getResources().getString(R.string.error_conexion2a, "7.1.4"), String.valueOf(mesa.getNumeroMesa()));
            // Lets the markup in the resource text render as styled text.
            mnjFormateado = Html.fromHtml(mensaje);
        }

        UtilsConsultasGlop.setTiempoEspera(20000000);


        compruebaAparcaDirecto();
        if (prefs != null) {

            imprimirArtPorTicket = prefs.getString("artPorTicket", "");

            // Exact, case-sensitive match. A missing preference reads as "" and sets "0".
            if (imprimirArtPorTicket.equals("Activar")) {
                ticket.setImprimeArticuloPorTicket("1");
            } else {
                ticket.setImprimeArticuloPorTicket("0");
            }

        }
        compruebaSiTieneNotificacionAlInicio();
    }

}

package talnevo.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import backoffice.BackOffice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_utils.UtilsNetwork;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.MesaEstado;
import talnevo.com.sockets.SocketServicioDroid;
import talnevo.com.clases_compuestas.TB_Ticket;

/** Opens a table's order screen the way HomeActivity.abrirMesaLibre / abrirMesaOcupada do, after SplashActivity copied the demo data. */
class MesaDePrueba {

	Empleado empleado;
	ArrayList<Mesa> mesasOcupadas;

	MesaDePrueba(int selecModo) {
		UtilsApp.setVersionDemo(true);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		RuntimeEnvironment.getApplication().getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE)
				.edit().putInt("selecModo", selecModo).commit();
		// The start and the order screen send some orders straight to the PC through the socket service,
		// also in demo (warehouses, park, stock, diners, tips): here the PC is the back-office stand-in on loopback.
		para();
		try {
			pc = new BackOffice(new File("src/main/res"), 0);
			UtilsApp.setSocketServicio(new SocketServicioDroid("127.0.0.1", pc.arranca(0)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Intent aLogin = shadowOf(talnevo.com.android_xml.DatosDemo.arranca()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		ArrayList<Empleado> empleados = (ArrayList<Empleado>) aLogin.getSerializableExtra("empleados");
		empleado = empleados.get(0);
		mesasOcupadas = XMLmesas.readMesas_OcupadasXML(XMLmesas.readMesasXML());
	}

	static BackOffice pc;

	static void para() {
		UtilsApp.setVersionDemo(true);
		if (pc != null) pc.para();
		pc = null;
	}

	/** Live mode: 21_configuracion.xml names the back-office stand-in (on datosPC's files) as the PC, and the app starts from SplashActivity. */
	MesaDePrueba(File datosPC) throws Exception {
		// The demo start first: it points the readers' paths (fixed when their classes load) at this test's folder.
		talnevo.com.android_xml.DatosDemo.arranca();
		Context app = RuntimeEnvironment.getApplication();
		int puertoTerminal = talnevo.com.android_xml.DatosDemo.enWifi();
		para();
		pc = new BackOffice(datosPC, puertoTerminal);
		talnevo.com.clases_simples.Configuracion conf = new talnevo.com.clases_simples.Configuracion();
		conf.setDireccionIPHost("127.0.0.1");
		conf.setPuertoLectura(pc.arranca(0));
		conf.setPuertoEscritura(puertoTerminal);
		new File(UtilsGlop.SDcardPathTalneVo).mkdirs();
		new File(UtilsGlop.getPathByNumXml(4)).delete();   // so the start loads the PC's master data
		talnevo.com.android_xml.XMLconfiguracion.writeConfiguracionXML(conf);
		UtilsApp.setVersionDemo(false);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		app.getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE).edit().putInt("selecModo", 1).commit();
		Intent aLogin = shadowOf(talnevo.com.android_xml.DatosDemo.inicia()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		ArrayList<Empleado> empleados = (ArrayList<Empleado>) aLogin.getSerializableExtra("empleados");
		empleado = empleados.get(0);
		mesasOcupadas = XMLmesas.readMesas_OcupadasXML(XMLmesas.readMesasXML());
	}


	/** The table as the home screen holds it: with its state when it is occupied. */
	Mesa mesa(int idMesa) {
		for (Mesa m : mesasOcupadas) {
			if (m.getIdMesa() == idMesa && m.getMesaEstado() != null) return m;
		}
		for (Mesa m : XMLmesas.readMesasXML()) {
			if (m.getIdMesa() == idMesa) {
				if (m.getMesaEstado() == null) m.setMesaEstado(new MesaEstado(idMesa));
				return m;
			}
		}
		return null;
	}

	/** abrirMesaLibre: a new ticket for a free table. */
	Intent intentMesaLibre(int idMesa) {
		Mesa mesa = mesa(idMesa);
		TB_Ticket ticket = new TB_Ticket();
		ticket.setComensales(mesa.getMesaEstado().getComensales());
		ticket.setFecha(Calendar.getInstance());
		ticket.setIdCamareroCobro(empleado.getIdEmpleado());
		ticket.setIdCliente(0);
		ticket.setIdMesa(mesa.getIdMesa());
		ticket.setIdSalon(mesa.getIdSalon());
		ticket.setIdTicket(-1);
		ticket.setInstalacionOrigen(UtilsNetwork.getIpAddress_Local(RuntimeEnvironment.getApplication()));
		ticket.setImprimeLineaPedido("0");
		return intent(ticket, mesa, true);
	}

	/** abrirMesaOcupada: the ticket the demo reply of ordenGlop_PedirMesa carries. */
	Intent intentMesaOcupada(int idMesa) {
		Mesa mesa = mesa(idMesa);
		String resp = UtilsConsultasGlop.ordenGlop_PedirMesa(mesa);
		TB_Ticket ticket = XMLtickets.convertStringToTicket(resp.substring(11, resp.length() - 1));
		mesa.getMesaEstado().setComensales(Integer.toString(ticket.getComensales()));
		ticket.setImprimeLineaPedido("0");
		return intent(ticket, mesa, false);
	}

	private Intent intent(TB_Ticket ticket, Mesa mesa, boolean conNotificacio) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivityImagenes.class);
		intent.putExtra("ticket", ticket);
		intent.putExtra("empleado", empleado);
		intent.putExtra("mesa", mesa);
		intent.putExtra("modoNotas", false);
		intent.putExtra("mesasOcupadas", mesasOcupadas);
		if (conNotificacio) intent.putExtra("conNotificacio", false);
		return intent;
	}

	static MenuActivityImagenes abre(Intent intent) {
		ActivityController<MenuActivityImagenes> c = Robolectric.buildActivity(MenuActivityImagenes.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}
}

package talnevo.com.android_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;


import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOffice;
import talnevo.com.ConfiguracionActivity;
import talnevo.com.EmpleadoActivity;
import talnevo.com.SplashActivity;
import talnevo.com.android_xml.XMLarticulosTPV;
import talnevo.com.android_xml.XMLconfiguracion;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Configuracion;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import telnedex.gd2017.R;

/** Live mode (behind the licence check, set by the test) against the back-office stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeLiveTest {

	/**
	 * Null in tests that do not call arrancaEnVivo, hence the check in tearDown.
	 */
	private BackOffice pc;
	private Intent aLogin;

	/** Starts the stand-in with the given data, points 21_configuracion.xml at it and starts the app live. */
	private void arrancaEnVivo(File datos) throws Exception {
		// Las rutas que las clases XML guardan al cargarse (la carpeta de datos cambia en cada prueba).
		talnevo.com.android_xml.DatosDemo.rutas();
		// Primero como Android la arranca (demo), para que los datos de la demo queden en esta carpeta.
		UtilsApp.setVersionDemo(true);
		talnevo.com.android_xml.DatosDemo.inicia();
		int puertoTerminal = talnevo.com.android_xml.DatosDemo.enWifi();
		pc = new BackOffice(datos, puertoTerminal);
		Configuracion conf = new Configuracion();
		conf.setDireccionIPHost("127.0.0.1");
		conf.setPuertoLectura(pc.arranca(0));
		conf.setPuertoEscritura(puertoTerminal);
		new File(UtilsGlop.SDcardPathTalneVo).mkdirs();
		// Removes the file for XML number 4 left by the demo start before the live start.
		new File(UtilsGlop.getPathByNumXml(4)).delete();
		XMLconfiguracion.writeConfiguracionXML(conf);
		UtilsApp.setVersionDemo(false);
		aLogin = shadowOf(talnevo.com.android_xml.DatosDemo.inicia()).getNextStartedActivity();
	}

	@After
	public void tearDown() throws Exception {
		// Demo mode is restored first, so the next test begins from the demo start like
		// arrancaEnVivo expects.
		UtilsApp.setVersionDemo(true);
		if (pc != null) pc.para();
		if (UtilsApp.getServerSocket() != null) UtilsApp.getServerSocket().close();
		if (UtilsApp.getClientSocket() != null) UtilsApp.getClientSocket().close();
		// Como antes del arranque en vivo: sin servicio ni canal con el PC.
		UtilsApp.setSocketServicio(null);
		UtilsApp.setClientSocket(null);
		UtilsApp.setServerSocket(null);
		UtilsApp.setConfiguracion(null);
	}

	private static String envia(String orden, String params) {
		return UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta(orden, params, false);
	}

	private static TB_Ticket ticketDe(String respuesta) {
		assertTrue(respuesta, respuesta.startsWith("[G_RESP=03]"));
		// substring(11) skips the 11 characters of "[G_RESP=03]", and the text after the last ';'
		// is dropped before parsing.
		return XMLtickets.convertStringToTicket(respuesta.substring(11, respuesta.lastIndexOf(';')));
	}

	@Test
	public void primerArranqueSinPCAvisaYLlevaALaConexionPC() throws Exception {
		talnevo.com.android_xml.DatosDemo.rutas();
		talnevo.com.android_xml.DatosDemo.enWifi();
		// Null stands for a fresh process with no PC channel yet.
		UtilsApp.setSocketServicio(null);   // a new process: no PC set yet
		UtilsApp.setVersionDemo(false);
		Intent siguiente = shadowOf(talnevo.com.android_xml.DatosDemo.inicia()).getNextStartedActivity();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_conexion), ShadowToast.getTextOfLatestToast());
		ConfiguracionActivity ajustes = Robolectric.buildActivity(ConfiguracionActivity.class, siguiente).setup().get();
		ListView opciones = ajustes.findViewById(R.id.listViewEmpleados);
		// The first option is clicked twice and the looper idled, after which the latest dialog is
		// the PC connection one.
		shadowOf(opciones).performItemClick(0);
		shadowOf(opciones).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog conexion = ShadowDialog.getLatestDialog();
		((EditText) conexion.findViewById(R.id.txtConfigracion_PC_direccion_IP)).setText("127.0.0.1");
		conexion.findViewById(R.id.btnPickerAceptar).performClick();
		// Accepting the address restarts the splash.
		assertEquals(SplashActivity.class.getName(), shadowOf(ajustes).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sinPCConDatosAnterioresAvisaYMuestraLosEmpleados() throws Exception {
		talnevo.com.android_xml.DatosDemo.arranca();
		Configuracion conf = new Configuracion();
		conf.setDireccionIPHost("127.0.0.1");
		// Nothing listens on this port, so the live start fails to connect and falls back to the
		// earlier data.
		conf.setPuertoLectura(talnevo.com.android_xml.DatosDemo.enWifi());   // nothing listens there
		XMLconfiguracion.writeConfiguracionXML(conf);
		UtilsApp.setVersionDemo(false);
		aLogin = shadowOf(talnevo.com.android_xml.DatosDemo.inicia()).getNextStartedActivity();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_conexion), ShadowToast.getTextOfLatestToast());
		ListView empleados = Robolectric.buildActivity(EmpleadoActivity.class, aLogin).setup().get().findViewById(R.id.listViewEmpleados);
		// The three employees come from the data left by the earlier demo start.
		assertEquals(3, empleados.getAdapter().getCount());
	}

	/** The till closed at the PC ([G_RESP=05]) is still a connected PC: its occupied tables and employees go to the login. */
	@Test
	public void cajaCerradaEnElPCMuestraSusEmpleados() throws Exception {
		// PC data with the till marked closed (ABIERTA 0) and one employee name replaced, which
		// the login shows at position 2.
		arrancaEnVivo(talnevo.com.MenuActivityImagenesTest.datosPC("raw/caja.xml", "ABIERTA=\"1\"", "ABIERTA=\"0\"", "raw/empleados.xml", "MARTA", "PEPE"));
		assertTrue(aLogin.hasExtra("mesasOcupadas"));
		ListView empleados = Robolectric.buildActivity(EmpleadoActivity.class, aLogin).setup().get().findViewById(R.id.listViewEmpleados);
		assertEquals("Pepe", ((Empleado) empleados.getAdapter().getItem(2)).getNombre());
	}

	@Test
	public void abreMesaLibreOcupadaYBloqueada() throws Exception {
		arrancaEnVivo(new File("src/main/res"));
		// Table 5 is free ([G_RESP=02]); table 4 is occupied, answering [G_RESP=03] with ticket
		// 1305 of 5 lines.
		assertEquals("[G_RESP=02]", UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(5)));
		TB_Ticket ocupada = ticketDe(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(4)));
		assertEquals(1305, ocupada.getIdTicket());
		assertEquals(5, ocupada.getTickets_lin().size());

		// Otro terminal (otra dirección de loopback) bloquea la mesa 6.
		try (Socket otro = new Socket(InetAddress.getLoopbackAddress(), UtilsApp.getConfiguracion().getPuertoLectura(),
				InetAddress.getByName("127.0.0.2"), 0)) {
			new PrintWriter(otro.getOutputStream(), true).println("[ORD=01]6");
			new BufferedReader(new InputStreamReader(otro.getInputStream())).readLine();
		}
		assertEquals("[G_RESP=01]", UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(6)));
	}

	@Test
	public void ticketEnviadoSeDevuelveAlAbrirLaMesa() throws Exception {
		arrancaEnVivo(new File("src/main/res"));
		TB_Ticket ticket = ticketDe(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(4)));
		TB_Ticket_Lin cafe = new TB_Ticket_Lin();
		cafe.setDescripcion("CAFÉ (SOLO)");
		cafe.setDescripcionCocina("CAFÉ (SOLO)");
		cafe.setIdArticulo(104);
		cafe.setIdEmpleado(1);
		cafe.setIdFormato(3);
		cafe.setIdGrupoCocina(1);
		// Id -1 marks a line not yet known to the PC.
		cafe.setIdLinTicket(-1);
		cafe.setUnidades(2);
		cafe.setImporteUd(1.3f);
		cafe.setImpresionCocina("0");
		cafe.setInstalacionOrigen("0");
		cafe.setEstado("0");
		cafe.setIdParentLin("");
		ticket.getTickets_lin().add(cafe);
		ticket.setImprimeLineaPedido("0");
		ticket.setImprimeArticuloPorTicket("0");
		// The PC accepts the ticket, so reopening table 4 gives its 5 lines plus the coffee, 6 in
		// all.
		assertEquals("[G_RESP=00]", envia("03", XMLtickets.writeTicketXMLtoString(ticket)));

		TB_Ticket vuelta = ticketDe(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(4)));
		assertEquals(6, vuelta.getTickets_lin().size());
	}

	@Test
	public void cobroLiberaLaMesaYDaNumeroDeDocumento() throws Exception {
		arrancaEnVivo(new File("src/main/res"));
		// Charging ticket 1305 returns document number "1" and frees table 4.
		String doc = UtilsConsultasGlop.ordenGlop_Cobrar(1305, 1, "Contado", 1, 1, 0, "0", 4);
		assertEquals("1", doc);
		assertEquals("[G_RESP=02]", UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(4)));

		// Cobro por enlace: pendiente hasta que el cliente paga.
		assertTrue(envia("25", "1309").startsWith("https://"));
		assertEquals("[G_RESP=15]", envia("30", "1309"));
		assertTrue(pc.pagaEnlace("1309"));
		assertEquals("[G_RESP=00]", envia("30", "1309"));
		assertEquals("[G_RESP=02]", UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(7)));
	}

	@Test
	public void traspasaMesaYLinea() throws Exception {
		arrancaEnVivo(new File("src/main/res"));
		// Moves ticket 1305 from table 4 to table 5, leaving 4 free.
		assertEquals("[G_RESP=00]", UtilsConsultasGlop.ordenGlop_TraspasarMesa(1305, 4, 5, 1, 1, "0"));
		assertEquals("[G_RESP=02]", UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(4)));
		assertEquals(1305, ticketDe(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(5))).getIdTicket());

		// Una unidad de la línea 1 (2 cañas) a la mesa libre 6.
		assertEquals("[G_RESP=00]", UtilsConsultasGlop.ordenGlop_TraspasarLinea(1305, 1, 6, 1, 1, 1f, 2f, "0", 5));
		assertEquals(1f, ticketDe(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(6))).getTickets_lin().get(0).getUnidades(), 0.001f);
	}

	@Test
	public void anulaLineaYCambiaGrupoDeCocina() throws Exception {
		arrancaEnVivo(new File("src/main/res"));
		assertEquals("[G_RESP=00]", UtilsConsultasGlop.ordenGlop_AnularLinea(2, 1f, 1, "0", 4));
		assertEquals("[G_RESP=00]", UtilsConsultasGlop.ordenGlop_CambiarGrupoCocina(3, 4, "0", 4));
		TB_Ticket ticket = ticketDe(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(4)));
		assertEquals(4, ticket.getTickets_lin().size());
		for (TB_Ticket_Lin l : ticket.getTickets_lin()) {
			if (l.getIdLinTicket() == 3) assertEquals(4, l.getIdGrupoCocina());
		}
	}

	@Test
	public void documentoDeCatalogo() throws Exception {
		arrancaEnVivo(new File("src/main/res"));
		String xml = UtilsConsultasGlop.ordenGlop_ArticulosTpvByIdFamilia(1);
		// Family 1's catalogue document holds 5 articles.
		assertEquals(5, XMLarticulosTPV.convertStringToArticulosTpv(xml).size());
	}

	@Test
	public void peticionesRechazadas() throws Exception {
		arrancaEnVivo(new File("src/main/res"));
		// An unknown table gives "ko", deleting a line id that does not exist gives [G_RESP=06],
		// and ticket 1305 remains on table 4.
		assertEquals("ko", UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(999)));
		assertEquals("[G_RESP=06]", UtilsConsultasGlop.ordenGlop_Eliminar(1305, 99, 1, "0", 4));
		assertEquals(1305, ticketDe(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(4))).getIdTicket());
	}
}

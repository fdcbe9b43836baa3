/*
 * Robolectric tests for the ticket XML code. They read tickets that the demo data serves by id,
 * and check that writing a ticket back for the PC puts out only the lines marked as changed. They
 * also read parked notes from a file the test writes itself. Before each test, DatosDemo.arranca
 * loads the demo data, and after each test demo mode is switched back on, because the writing
 * tests switch it off.
 */
package talnevo.com.android_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;

/** Los tickets (respuesta [G_RESP=03] y envío al PC) y las notas aparcadas. */
@RunWith(RobolectricTestRunner.class)
public class XMLticketsTest {

	@Before
	public void setUp() {
		DatosDemo.arranca();
	}

	@After
	public void tearDown() {
		// Switching demo mode back on here still happens when a test fails before its own reset,
		// so a failed test cannot leave the next test running outside demo mode.
		UtilsApp.setVersionDemo(true);
	}

	/**
	 * The first line of the ticket whose article id matches, or null. The tests dereference the
	 * result directly, so a missing article shows up as a NullPointerException.
	 */
	private static TB_Ticket_Lin lineaDeArticulo(TB_Ticket ticket, int idArticulo) {
		for (TB_Ticket_Lin lin : ticket.getTickets_lin()) {
			if (lin.getIdArticulo() == idArticulo) return lin;
		}
		return null;
	}

	@Test
	public void leeUnTicketConMenuYComentario() {
		// Demo ticket 1309 is expected at table 7 with 2 diners and 4 lines: a menu, water, and a
		// line that has one comment.
		TB_Ticket ticket = XMLtickets.convertStringToTicket(UtilsGlop.getXMLtoString(1309));
		assertEquals(1309, ticket.getIdTicket());
		assertEquals(2, ticket.getComensales());
		assertEquals(7, ticket.getIdMesa());
		assertEquals(4, ticket.getTickets_lin().size());
		TB_Ticket_Lin menu = lineaDeArticulo(ticket, 501);
		assertTrue(menu.isEsMenu());
		assertEquals(3, menu.getArticulosMenu().size());
		assertEquals("ENSALADA MIXTA", menu.getArticulosMenu().get(0).getDescripcion().toUpperCase());
		TB_Ticket_Lin agua = lineaDeArticulo(ticket, 103);
		// The water line holds 2 units at 1.5 each, compared as floats with a tolerance of 0.001.
		assertEquals(2f, agua.getUnidades(), 0.001f);
		assertEquals(1.5f, agua.getImporteUd(), 0.001f);
		assertEquals(1, lineaDeArticulo(ticket, 104).getComentarios().size());
	}

	@Test
	public void leeUnTicketCortado() throws InterruptedException {
		String xml = UtilsGlop.getXMLtoString(1305);
		TB_Ticket[] leido = new TB_Ticket[1];
		// Cut short just after a line's opening "<".
		Thread hilo = new Thread(() -> leido[0] = XMLtickets.convertStringToTicket(xml.substring(0, xml.indexOf("<TL") + 1)));
		hilo.setDaemon(true);
		hilo.start();
		hilo.join(20000);
		assertEquals(1305, leido[0] == null ? 0 : leido[0].getIdTicket());
	}

	@Test
	public void escribeSoloLasLineasCambiadas() {
		// Los tickets se envían al PC solo fuera de la demo; el ticket llega del PC en ese modo.
		UtilsApp.setVersionDemo(false);
		TB_Ticket ticket = XMLtickets.convertStringToTicket(UtilsGlop.getXMLtoString(1305));
		TB_Ticket_Lin lin = lineaDeArticulo(ticket, 201);
		lin.setUnidades(3);
		lin.setUnidadesModificadas(true);
		ticket.setImprimeLineaPedido("0");
		ticket.setImprimeArticuloPorTicket("0");

		String xml = XMLtickets.writeTicketXMLtoString(ticket);
		UtilsApp.setVersionDemo(true);
		// The whole written ticket has to come out on a single line, with no newline anywhere in
		// it.
		assertFalse(xml.contains("\n"));
		assertTrue(xml.contains(" IT=\"1305\""));
		assertTrue(xml.contains(" CO=\"2\""));
		// The line changed, and the extra's own line, which always goes with its parent.
		assertEquals(2, xml.split("<AI>", -1).length - 1);
		assertTrue(xml.contains(" IA=\"201\""));
		// The units are written in Java float form, so 3 becomes "3.0".
		assertTrue(xml.contains(" U=\"3.0\""));
		assertTrue(xml.contains(" UNM=\"1\""));
	}

	@Test
	public void elExtraDeUnPlatoDeMenuVuelveDelPCconUnSoloPrefijo() {
		UtilsApp.setVersionDemo(false);
		// The PC keeps the extra as the terminal sent it (D=" (+) QUESO") and sends it back.
		TB_Ticket ticket = XMLtickets.convertStringToTicket(UtilsGlop.getXMLtoString(1309).replace("IL=\"11\" IC=\"1\" U=\"1\" E=\"0\"/>",
				"IL=\"11\" IC=\"1\" U=\"1\" E=\"0\"><AM><EAM CA=\"1\" D=\" (+) QUESO\" IA=\"601\" IO=\"0\" P=\"1,00\"/></AM></MI>"));
		TB_Ticket_Lin_Menu ensalada = lineaDeArticulo(ticket, 501).getArticulosMenu().get(0);
		assertEquals("(+) QUESO", ensalada.getArtExtras().get(0).getDescripcion());
		// Only a dish marked as modified is written, so the dish is marked here for the extra to
		// reach the output.
		ensalada.setModificado(true);
		ticket.setImprimeLineaPedido("0");
		ticket.setImprimeArticuloPorTicket("0");
		String xml = XMLtickets.writeTicketXMLtoString(ticket);
		UtilsApp.setVersionDemo(true);
		// The message argument prints the whole XML when the check fails.
		assertTrue(xml, xml.contains(" D=\"(+) QUESO\""));
	}

	@Test
	public void leeLasNotasAparcadas() throws IOException {
		try (FileWriter w = new FileWriter(XMLnotas.SDnotasXML)) {
			w.write("<B7><N27 ITI=\"5530\" EMP=\"2\" ITO=\"12,50\" ALI=\"Juan\" JIMP=\"1\" FSOF=\"F\"/>"
					+ "<N27 ITI=\"5531\" EMP=\"\" ITO=\"3\" ALI=\"\" JIMP=\"0\" FSOF=\"T\"/></B7>");
		}
		ArrayList<TB_Ticket> notas = XMLnotas.readNotas();
		assertEquals(2, notas.size());
		assertEquals(5530, notas.get(0).getIdTicket());
		assertEquals(2, notas.get(0).getIdCamareroCobro());
		assertEquals(12.5, notas.get(0).getImporte(), 0.001);
		assertEquals("Juan", notas.get(0).getAlias());
		assertTrue(notas.get(0).getJustiImpreso());
		assertEquals(1, notas.get(1).getIdCamareroCobro());
		// tipoDoc is a static field that is checked after readNotas has run.
		assertEquals("FACTURA SIMPLIFICADA", XMLnotas.tipoDoc);
	}
}

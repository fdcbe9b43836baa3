/*
 * Tests how the app reads the PC's JSON documents (allergens, warehouses, local stock and article
 * extras) and how it builds the partial-payment JSON from demo tickets. setUp starts the demo app
 * through DatosDemo.arranca, so every reader's static path points into this test's data folder.
 * Each JSON test writes its document with SplashActivity.compruebaYcopia to the path the reader
 * class holds, then reads it back. The payment tests put an AdapterPagoParcial over a ticket's
 * lines in the static MenuActivityImagenes.adapterParcial and tick entries in its seleccionados
 * list. They then call JSONcobroParcial.createJson and check the parsed result, and tearDown
 * clears the static adapter.
 */
package talnevo.com.android_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talnevo.com.AdapterPagoParcial;
import talnevo.com.MenuActivityImagenes;
import talnevo.com.SplashActivity;
import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.DatosExtraArticulos;
import talnevo.com.clases_simples.Stock;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;

/** Los documentos JSON del PC (alérgenos, almacenes, stock, datos extra) y el cobro parcial que se envía. */
@RunWith(RobolectricTestRunner.class)
public class JSONdatosTest {

	@Before
	public void setUp() {
		// Must run before each test, because the reader classes keep their paths in static fields,
		// which would otherwise still point at an earlier test's data folder.
		DatosDemo.arranca();
	}

	@After
	public void tearDown() {
		// The adapter is static, so without this the lines ticked by one payment test would still
		// be there in the next test.
		MenuActivityImagenes.adapterParcial = null;
	}

	@Test
	public void alergenosYAlmacenes() {
		// The first allergen's ID is a JSON number and the second's is the string "7"; finding
		// "Lactosa" by id 7 shows both forms are read, and a missing id (3) gives null rather than
		// an exception.
		SplashActivity.compruebaYcopia("[{\"DESCRIPCION\":\"Gluten\",\"ID\":1,\"SRC\":\"g.png\"},"
				+ "{\"DESCRIPCION\":\"Lactosa\",\"ID\":\"7\",\"SRC\":\"l.png\"}]", JSONalergenos.SDalergenosJSON);
		assertEquals(2, JSONalergenos.readAlergenos().size());
		assertEquals("Lactosa", JSONalergenos.readAlergenosById(7).getDescripcion());
		assertNull(JSONalergenos.readAlergenosById(3));

		SplashActivity.compruebaYcopia("[{\"DESCRIPCION\":\"Tienda\",\"ID\":1,\"AML\":\"1\"},"
				+ "{\"DESCRIPCION\":\"Central\",\"ID\":2,\"AML\":\"0\"}]", JSONalmacenes.SDalmacenesJSON);
		assertEquals(2, JSONalmacenes.readAlmacenes().size());
		assertEquals("0", JSONalmacenes.readAlmacenesById(2).getTipoAlmacen());
	}

	@Test
	public void stockPorAlmacenYPorFormato() {
		// Stock for one article: a per-warehouse array plus a "Formatos" array with its own
		// per-warehouse stock; quantities use a decimal comma ("1,5"), and some fields are empty
		// strings.
		SplashActivity.compruebaYcopia("{\"stock_almacenes\":["
				+ "{\"id_almacen\":1,\"stock\":\"3\",\"stock_minimo\":\"1\",\"stock_reposicion\":\"0\",\"ubicacion\":\"A1\",\"stock_v\":\"1,5\"},"
				+ "{\"id_almacen\":2,\"stock\":\"0\",\"stock_minimo\":\"0\",\"stock_reposicion\":\"0\",\"ubicacion\":\"\",\"stock_v\":\"\"}],"
				+ "\"Formatos\":[{\"Formato\":\"ROJO-M\",\"stock_almacenes\":["
				+ "{\"id_almacen\":1,\"stock\":\"2\",\"stock_minimo\":\"\",\"stock_reposicion\":\"\",\"ubicacion\":\"B\",\"stock_v\":\"0,5\"}]}]}",
				JSONstockLocal.SDstockLocal);
		ArrayList<Stock> stock = JSONstockLocal.readStock(101);
		assertEquals(2, stock.size());
		// The warehouse-1 entry comes back at index 1 although it is first in the file, so the
		// list order is not the file order.
		assertEquals(1, stock.get(1).getIdAlmacen());
		assertEquals(3.0, stock.get(1).getStock(), 0.001);
		assertEquals(1.5, stock.get(1).getStock_v(), 0.001);
		// Warehouse 2, with stock "0", is still counted here, giving the same two entries as
		// readStock.
		assertEquals(2, JSONstockLocal.readStockSinStock(101).size());
		ArrayList<Stock> tyc = JSONstockLocal.readStockTyC(101);
		// Two entries although the document holds a single format line; the format's entry is at
		// index 1, and its "0,5" is read as 0.5.
		assertEquals(2, tyc.size());
		assertEquals("ROJO-M", tyc.get(1).getFormato());
		assertEquals(0.5, tyc.get(1).getStock_v(), 0.001);
	}

	@Test
	public void datosExtraDeUnArticulo() {
		// Only the extended description, the first related article and the first URL are checked;
		// the two type blocks are just part of a complete document.
		SplashActivity.compruebaYcopia("{\"descAmpliada\":\"Caña de cerveza\","
				+ "\"relacionados\":[{\"idArticuloRel\":\"102\",\"orden\":\"1\",\"idFamilia\":\"1\"}],"
				+ "\"urls\":[{\"url\":\"http://127.0.0.1/a\",\"orden\":\"1\"}],"
				+ "\"tipo1\":{\"codigo\":\"C1\",\"descripcion\":\"Talla\",\"label\":\"T\"},"
				+ "\"tipo2\":{\"codigo\":\"C2\",\"descripcion\":\"Color\",\"label\":\"C\"}}", JSONdatosExtra.SDextrasJSON);
		DatosExtraArticulos datos = JSONdatosExtra.readDatosExtra();
		assertEquals("Caña de cerveza", datos.getDescAmpliada());
		assertEquals("102", datos.getRelacionados().get(0).getIdArticuloRel());
		assertEquals("http://127.0.0.1/a", datos.getUrls().get(0).getUrl());
	}

	@Test
	public void cobroParcialDeLasLineasMarcadas() throws Exception {
		TB_Ticket ticket = XMLtickets.convertStringToTicket(UtilsGlop.getXMLtoString(1309));
		// seleccionados is indexed like getTickets_lin, so this test ticks list positions, not
		// line ids.
		MenuActivityImagenes.adapterParcial = new AdapterPagoParcial(UtilsApp.getContext(), ticket.getTickets_lin());
		// Both positions start at -1; if the demo ticket lacks article 103 or 501, the set calls
		// below fail with an index error.
		int agua = -1;
		int menu = -1;
		for (int i = 0; i < ticket.getTickets_lin().size(); i++) {
			if (ticket.getTickets_lin().get(i).getIdArticulo() == 103) agua = i;
			if (ticket.getTickets_lin().get(i).getIdArticulo() == 501) menu = i;
		}
		MenuActivityImagenes.adapterParcial.seleccionados.set(agua, true);
		MenuActivityImagenes.adapterParcial.seleccionados.set(menu, true);

		String json = JSONcobroParcial.createJson(ticket, "2", 0, 0, UtilsApp.getContext());
		JSONObject pago = (JSONObject) ((JSONArray) new JSONParser().parse(json)).get(0);
		assertEquals("1309", pago.get("id_ticket"));
		assertEquals("1", pago.get("payment_type"));
		// The amount is a string with two decimals and a dot, as in "16.50", not a number.
		assertEquals("16.50", ((JSONObject) pago.get("payments")).get("payment_1_amount"));
		JSONArray lineas = (JSONArray) pago.get("ticket_lines");
		assertEquals(2, lineas.size());
		// The test does not rely on the order of ticket_lines, so it picks the menu line by its
		// id_item.
		JSONObject lineaMenu = (JSONObject) ("501".equals(((JSONObject) lineas.get(0)).get("id_item")) ? lineas.get(0) : lineas.get(1));
		assertEquals(3, ((JSONArray) lineaMenu.get("detail")).size());

		// By-amount variant: the 7.5 passed as the fourth argument comes out as "7.50".
		String importe = JSONcobroParcial.createJsonImporte(ticket, "1", 0, 7.5, UtilsApp.getContext());
		JSONObject porImporte = (JSONObject) ((JSONArray) new JSONParser().parse(importe)).get(0);
		assertEquals("2", porImporte.get("payment_type"));
		assertEquals("7.50", ((JSONObject) porImporte.get("payments")).get("payment_1_amount"));
	}

	/** Nothing ticked, or only an extra line: the payload still parses, with no ticket lines. */
	@Test
	public void cobroParcialSinLineasNormalesMarcadas() throws Exception {
		// With no ids the helper ticks nothing, and ticking only line id 5 also gives an empty
		// ticket_lines array.
		assertEquals(0, ((JSONArray) cobroParcial(ticket(1305)).get("ticket_lines")).size());
		assertEquals(0, ((JSONArray) cobroParcial(ticket(1305), 5).get("ticket_lines")).size());
	}

	/** Quotes and backslashes in descriptions (a line's and a menu dish's) reach the PC as they are. */
	@Test
	public void cobroParcialConComillasEnLasDescripciones() throws Exception {
		JSONArray lineas = (JSONArray) cobroParcial(ticket(1309, "D=\"AGUA MINERAL\"", "D=\"AGUA &quot;FRÍA&quot;\"",
				"D=\"(M) FLAN CASERO\"", "D=\"(M) FLAN \\ NATA\""), 1, 2).get("ticket_lines");
		assertEquals("Agua \"fría\"", ((JSONObject) lineas.get(0)).get("description_item"));
		assertEquals("Flan \\ nata", ((JSONObject) ((JSONArray) ((JSONObject) lineas.get(1)).get("detail")).get(2)).get("description_item"));
	}

	/** An extra of the burger with no ticked extra line of its own is not sent with the cheese line's id. */
	@Test
	public void cobroParcialConUnExtraSinSuLinea() throws Exception {
		// String.replace changes every "<TX>" in the ticket, so the BACON extra (article 602) is
		// added to each line that has that element.
		TB_Ticket ticket = ticket(1305, "<TX>", "<TX><XI CA=\"1\" D=\"BACON\" IA=\"602\" IO=\"0\" P=\"1,00\"/>");
		// Both extras hold the id of the ticked "(+) QUESO" line (5), so the id check at the start keeps both.
		for (TB_Ticket_Lin lin : ticket.getTickets_lin())
			for (TB_Ticket_Lin_Art_Extra extra : lin.getArt_extras()) extra.setIdLinTicket(5);
		JSONArray lineas = (JSONArray) cobroParcial(ticket, 4, 5).get("ticket_lines");
		JSONArray extras = (JSONArray) ((JSONObject) lineas.get(0)).get("detail");
		assertEquals(1, extras.size());
		assertEquals("Queso", ((JSONObject) extras.get(0)).get("description_item"));
	}

	/** Menu dishes with extras, only the salad's extra line ticked: the hake's nested detail comes out empty. */
	@Test
	public void cobroParcialConUnExtraDeMenuSinSuLinea() throws Exception {
		// The first two pairs add a QUESO extra to dish 11 and an ALIOLI extra to dish 12. The
		// last pair adds a "(+) QUESO" line with IL 14 and PL="11", the value of the first dish's
		// IL.
		TB_Ticket ticket = ticket(1309,
				"IL=\"11\" IC=\"1\" U=\"1\" E=\"0\"/>", "IL=\"11\" IC=\"1\" U=\"1\" E=\"0\"/><EAM CA=\"1\" D=\"QUESO\" IA=\"601\" IO=\"0\" P=\"1,00\"/>",
				"IL=\"12\" IC=\"1\" U=\"1\" E=\"0\"/>", "IL=\"12\" IC=\"1\" U=\"1\" E=\"0\"/><EAM CA=\"1\" D=\"ALIOLI\" IA=\"603\" IO=\"0\" P=\"0,50\"/>",
				"</TI>", "<AI><TL D=\"(+) QUESO\" DC=\"QUESO\" IA=\"601\" IE=\"2\" IF=\"0\" IG=\"0\" IL=\"14\" IU=\"1,00\" IB=\"1,00\" IMPIVA=\"0,09\" "
						+ "PORCIVA=\"10\" BIMPONIBLE=\"0,91\" NUG=\"0\" IC=\"1\" IO=\"0\" PL=\"11\" U=\"1\" UO=\"1\" E=\"0\"/></AI></TI>");
		JSONArray lineas = (JSONArray) cobroParcial(ticket, 1, 14).get("ticket_lines");
		JSONArray platos = (JSONArray) ((JSONObject) lineas.get(0)).get("detail");
		assertEquals(3, platos.size());
		assertEquals("14", ((JSONObject) ((JSONArray) ((JSONObject) platos.get(0)).get("detail")).get(0)).get("id_lin_ticket"));
		// The second dish's alioli has no ticked line, so its nested detail stays empty.
		assertEquals(0, ((JSONArray) ((JSONObject) platos.get(1)).get("detail")).size());

		// The menu and the water, without the dish's extra line: the dish's extra is dropped.
		ticket = ticket(1309, "IL=\"11\" IC=\"1\" U=\"1\" E=\"0\"/>", "IL=\"11\" IC=\"1\" U=\"1\" E=\"0\"/><EAM CA=\"1\" D=\"QUESO\" IA=\"601\" IO=\"0\" P=\"1,00\"/>");
		lineas = (JSONArray) cobroParcial(ticket, 1, 2).get("ticket_lines");
		// Only the menu and the water are sent; the dish extra, whose line is not ticked, gets no
		// entry of its own.
		assertEquals(2, lineas.size());
	}

	/** A demo ticket as the PC sends it, with each pair of texts {from, to} replaced in its XML. */
	private static TB_Ticket ticket(int id, String... deA) throws Exception {
		String xml = UtilsGlop.getXMLtoString(id);
		// The texts are taken in pairs in order, so a later pair sees what earlier pairs produced;
		// an odd count fails at deA[i + 1].
		for (int i = 0; i < deA.length; i += 2) xml = xml.replace(deA[i], deA[i + 1]);
		return XMLtickets.convertStringToTicket(xml);
	}

	/** The partial payment, parsed, of the ticket's lines with these line ids ticked in the dialog's adapter. */
	private static JSONObject cobroParcial(TB_Ticket ticket, int... lineas) throws Exception {
		MenuActivityImagenes.adapterParcial = new AdapterPagoParcial(UtilsApp.getContext(), ticket.getTickets_lin());
		// Lines are matched by getIdLinTicket, but the position i is what gets ticked; ids not in
		// the ticket tick nothing.
		for (int i = 0; i < ticket.getTickets_lin().size(); i++)
			for (int linea : lineas)
				if (ticket.getTickets_lin().get(i).getIdLinTicket() == linea) MenuActivityImagenes.adapterParcial.seleccionados.set(i, true);
		// Same arguments as the main payment test, so only the ticked lines differ between
		// callers.
		String json = JSONcobroParcial.createJson(ticket, "2", 0, 0, UtilsApp.getContext());
		return (JSONObject) ((JSONArray) new JSONParser().parse(json)).get(0);
	}
}

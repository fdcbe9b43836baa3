/*
 * Tests the master data files that demo startup copies from res/raw, read through their XML
 * classes: salons and their layout, menus, tables, employees, families, articles and formats,
 * extras, comments, payment forms, kitchen groups, automatic articles, languages and photos. setUp
 * starts the demo app, so each class's static Path points into this test's data folder, and tests
 * that write or delete a file there do not affect the others. Two tests feed truncated XML and run
 * the read through enOtroHilo, so a read that never returns fails after 20 s instead of hanging
 * the run. Tests that turn demo mode off rely on tearDown to turn it back on.
 */
package talnevo.com.android_xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_compuestas.ArticuloFormato;
import talnevo.com.clases_compuestas.ArticuloTPV;
import talnevo.com.clases_compuestas.Menu;
import talnevo.com.clases_compuestas.Menu_Grupo;
import talnevo.com.clases_simples.ArticuloAutomatico;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.FamiliaTPV;
import talnevo.com.clases_simples.GrupoCocina;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.Salon;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;

/** Los ficheros de datos maestros de la app (demo de res/raw) leídos por sus clases XML. */
@RunWith(RobolectricTestRunner.class)
public class XMLcatalogoTest {

	@Before
	public void setUp() {
		DatosDemo.arranca();
	}

	@After
	public void tearDown() {
		// sinFicheroDeArticulosAutomaticosNoHayNingunoParaElSalon leaves demo mode off, and an
		// assert failing between the switches in articulosAutomaticosIdiomasYFotos would do the
		// same.
		UtilsApp.setVersionDemo(true);
	}

	@Test
	public void salonesConSuDisenyoYEnLaBaseDeDatos() {
		ArrayList<Salon> salones = XMLsalones.readSalonesXML();
		assertEquals(2, salones.size());
		Salon terraza = XMLsalones.getSalonById(salones, 2);
		assertEquals(2, terraza.getIdTarifa());
		assertFalse(terraza.isPedirComensales());
		assertEquals(4, terraza.getMesasPorFila());
		assertEquals(110, terraza.getMesaAlto());
	}

	@Test
	public void disenyoDeSalonSeGuardaYSeLee() {
		// The file is read twice, so original stays unchanged and can be written back after the
		// edited copy is saved.
		ArrayList<Salon> original = XMLsalones.readSalonesDisenyoXML();
		ArrayList<Salon> disenyo = XMLsalones.readSalonesDisenyoXML();
		Salon comedor = XMLsalones.getSalonById(disenyo, 1);
		comedor.setMesasPorFila(3);
		comedor.getMesasEnSalon().get(2).setX(300);
		comedor.getMesasEnSalon().get(2).setY(420);
		XMLsalones.writeSalonesDisenyoXML(disenyo, false);

		ArrayList<Salon> leido = XMLsalones.readSalonesDisenyoXML();
		// The original layout is restored before the asserts run, so a failing assert does not
		// leave the edited file behind.
		XMLsalones.writeSalonesDisenyoXML(original, false);
		assertEquals(2, leido.size());
		Salon comedorLeido = XMLsalones.getSalonById(leido, 1);
		assertEquals(3, comedorLeido.getMesasPorFila());
		// Saving keeps all nine tables in order: the one at index 2 is still table number 3, now
		// at (300, 420).
		assertEquals(9, comedorLeido.getMesasEnSalon().size());
		assertEquals(3, comedorLeido.getMesasEnSalon().get(2).getNumeroMesa());
		assertEquals(300, comedorLeido.getMesasEnSalon().get(2).getX());
		assertEquals(420, comedorLeido.getMesasEnSalon().get(2).getY());
		// The second salon's six tables are written back untouched.
		assertEquals(6, XMLsalones.getSalonById(leido, 2).getMesasEnSalon().size());
	}

	@Test
	public void menuConSusGruposYPlatos() {
		Menu menu = XMLmenu.getMenuById(501);
		assertEquals(3, menu.getGrupos().size());
		Menu_Grupo segundos = menu.get(1);
		assertEquals("SEGUNDOS", segundos.getDescripcion());
		assertEquals(1, segundos.getCantidad());
		assertEquals(2, segundos.getArticulos().size());
		assertEquals(302, segundos.getArticulos().get(0).getIdArticuloTPV());

		// Each N3 element becomes one article, and its IA goes into getArticulosMenu in the same
		// order, so Sopa (41) is at index 1.
		Menu_Grupo delPC = XMLmenu.convertStringToMenuGrupo(new Menu_Grupo("PRIMEROS", 1),
				"<?xml version=\"1.0\"?><B3><N3 IA=\"40\" DA=\"Ensalada\" DC=\"ENSALADA\" IG=\"1\"/><N3 IA=\"41\" DA=\"Sopa\" DC=\"SOPA\" IG=\"1\"/></B3>");
		assertEquals(2, delPC.getArticulos().size());
		assertEquals(41, (int) delPC.getArticulosMenu().get(1));
		assertEquals("Sopa", delPC.getArticulos().get(1).getDescripcion());
		// Removing the first article also drops its id from the id list, which moves 41 to index
		// 0.
		assertTrue(delPC.removeArticulosMenu_Integer(delPC.getArticulos().get(0)));
		assertEquals(41, (int) delPC.getArticulosMenu().get(0));
	}

	@Test
	public void mesasYMesasOcupadas() {
		ArrayList<Mesa> mesas = XMLmesas.readMesasXML();
		assertEquals(15, mesas.size());
		// readMesas_OcupadasXML takes the table list and returns it with each table's state; the
		// result replaces mesas.
		mesas = XMLmesas.readMesas_OcupadasXML(mesas);
		Mesa cuatro = XMLmesas.getMesaById(mesas, 1, 4);
		assertEquals("O", cuatro.getMesaEstado().getEstado());
		assertEquals(1305, cuatro.getMesaEstado().getTicketActual());
		assertEquals(41.6f, cuatro.getMesaEstado().getImporte(), 0.001f);
		assertEquals("X", XMLmesas.getMesaById(mesas, 1, 9).getMesaEstado().getEstado());
		assertEquals("L", XMLmesas.getMesaById(mesas, 1, 5).getMesaEstado().getEstado());
	}

	@Test
	public void empleadosYComprobacionDeClave() {
		ArrayList<Empleado> empleados = XMLempleados.readEmpleadosXML();
		assertEquals(3, empleados.size());
		Empleado luis = XMLempleados.getEmpleadoById(empleados, 2);
		// The stored key accepts "1234" but rejects a swap of two digits and the prefix "123".
		assertTrue(UtilsGlop.descifraClaveEmpleados("1234", luis.getClave()));
		assertFalse(UtilsGlop.descifraClaveEmpleados("1243", luis.getClave()));
		assertFalse(UtilsGlop.descifraClaveEmpleados("123", luis.getClave()));
		assertTrue(UtilsGlop.descifraClaveEmpleados("", XMLempleados.getEmpleadoById(empleados, 1).getClave()));
	}

	@Test
	public void familiasArticulosYFormatos() {
		ArrayList<FamiliaTPV> familias = XMLfamiliasTPV.readFamiliasTpvXML();
		assertEquals(6, familias.size());
		String menus = XMLfamiliasTPV.getFamiliaById(familias, 5).getDescripcion();
		// Looking a family up by its own description returns the same id (5).
		assertEquals(5, XMLfamiliasTPV.getFamiliaByDescripcion(familias, menus).getIdFamiliaTPV());

		ArrayList<ArticuloTPV> bebidas = XMLarticulosTPV.readArticulosTpvXMLbyIDfamilia(1);
		assertEquals(5, bebidas.size());
		assertEquals(104, XMLarticulosTPV.readArticuloTpvXMLbyIDarticulo(104).getIdArticuloTPV());

		ArrayList<ArticuloFormato> formatos = XMLarticulosFormatos.readArticulosFormatosXML(104);
		assertEquals(3, formatos.size());
		ArticuloFormato cortado = XMLarticulosFormatos.getFormatoByIdFormato(formatos, 4);
		// Format 4 has one price per tariff: 1.40 for tariff 1 and 1.60 for tariff 2.
		assertEquals(1.40f, cortado.getTarifaByIdTarifa(1).getPrecio(), 0.001f);
		assertEquals(1.60f, cortado.getTarifaByIdTarifa(2).getPrecio(), 0.001f);
		assertTrue(cortado.isActivarComentarios());
	}

	@Test
	public void respuestaCortadaDelPCDaLosArticulosLeidos() throws Exception {
		// The trailing "<N2" is an unclosed element; the parser still returns the one complete
		// article.
		ArrayList<ArticuloTPV> articulos = enOtroHilo(() -> XMLarticulosTPV.convertStringToArticulosTpv(
				"<?xml version=\"1.0\"?><B2><N2 ID=\"15\" D=\"CAÑA\" DC=\"CAÑA\" FV=\"1\" IG=\"1\" FF=\"1\" TYC=\"0\""
				+ " CBL=\"\" ALG=\"\" DLA=\"\"/><N2"));
		assertEquals(1, articulos.size());
		assertEquals(15, articulos.get(0).getIdArticuloTPV());
	}

	@Test
	public void ficheroDeEmpleadosCortadoDaLosEmpleadosLeidos() throws Exception {
		// Overwrites the employees file in this test's folder with a truncated document; the name
		// "ANA" comes back as "Ana".
		try (FileWriter fichero = new FileWriter(XMLempleados.Path)) {
			fichero.write("<?xml version=\"1.0\"?><B4><N4 ID=\"1\" N=\"ANA\" PS=\"[]\"/><N4");
		}
		ArrayList<Empleado> empleados = enOtroHilo(XMLempleados::readEmpleadosXML);
		assertEquals(1, empleados.size());
		assertEquals("Ana", empleados.get(0).getNombre());
	}

	/** Una lectura que no acaba deja la prueba en rojo a los 20 s en vez de colgarla. */
	private static <T> T enOtroHilo(Callable<T> lectura) throws Exception {
		// An exception thrown by the read reaches the caller wrapped in an ExecutionException, and
		// a read that runs too long ends in a TimeoutException.
		FutureTask<T> tarea = new FutureTask<>(lectura);
		Thread hilo = new Thread(tarea);
		// As a daemon, a read that never ends does not keep the test JVM alive after the timeout.
		hilo.setDaemon(true);
		hilo.start();
		return tarea.get(20, TimeUnit.SECONDS);
	}

	@Test
	public void formatosDeLaRespuestaDelPC() {
		// Decimal commas are read as decimals: T1 "2,50" and T2 "3" give the prices of tariffs 1
		// and 2, and SL "0,5" gives a supplement of 0.5.
		ArrayList<ArticuloFormato> formatos = XMLarticulosFormatos.convertStringToArticulosFormato(
				"<?xml version=\"1.0\"?><B1><N1 IA=\"15\" FN=\"1\" NF=\"CAÑA\" CB=\"0\" SE=\"0\" SL=\"0,5\" CT=\"\" GS=\"\""
				+ " T1=\"2,50\" T2=\"3\" AC=\"1\" AX=\"0\" EM=\"0\" SPM=\"1\" TMS=\"\" IG=\"2\" CA=\"0\" DL=\"0\" PA=\"0\" NE=\"0\"/></B1>");
		assertEquals(1, formatos.size());
		ArticuloFormato f = formatos.get(0);
		assertEquals(15, f.getIdArticulo());
		assertEquals(2.5f, f.getTarifaByIdTarifa(1).getPrecio(), 0.001f);
		assertEquals(3f, f.getTarifaByIdTarifa(2).getPrecio(), 0.001f);
		assertEquals(0.5f, f.getSuplemento(), 0.001f);
		assertEquals(2, f.getIdGrupoCocina());
		assertTrue(f.getSumaPrecioMenu());
	}

	@Test
	public void extrasYComentariosDeUnArticulo() {
		ArrayList<TB_Ticket_Lin_Art_Extra> extras = XMLarticulosExtra.readArticuloExtrasXML(303);
		CharSequence[] nombres = XMLarticulosExtra.getArticuloExtrasFromIdArticulo(extras);
		assertEquals(2, nombres.length);
		assertEquals(1.20f, XMLarticulosExtra.getArticuloExtraByNombre(extras, nombres[1].toString()).getPrecio(), 0.001f);
		assertEquals(4, XMLcomentarios.readComentariosXML(303).size());
		assertEquals(3, XMLcomentarios.readComentariosXML(301).size());
	}

	@Test
	public void formasDePagoYGruposDeCocina() {
		CharSequence[] formas = XMLformasPago.getDescripcionFormasPago();
		assertArrayEquals(new CharSequence[]{"Contado", "Tarjeta", "Invitación"}, formas);
		// The active flags follow the file order of the forms, not the order of the text, and the
		// string rebuilt from them uses file order too.
		boolean[] activas = XMLformasPago.formasPagoActivas(formas, "Invitación,Contado");
		assertArrayEquals(new boolean[]{true, false, true}, activas);
		assertEquals("Contado,Invitación", XMLformasPago.getStringFormasPagoActivadas(activas));
		// Without the file (not sent by the PC) there is no payment form, and no crash.
		assertTrue(new File(XMLformasPago.Path).delete());
		assertEquals(0, XMLformasPago.getDescripcionFormasPago().length);
		assertEquals(null, XMLformasPago.getFormaPagoById(1));

		ArrayList<GrupoCocina> grupos = XMLgruposCocina.readGrupoCocinaXML();
		assertEquals(4, grupos.size());
		assertEquals(3, XMLgruposCocina.getGrupoCocinaById(grupos, 3).getOrden());
		// Group id 3 sits at position 2 in the kitchen-group list.
		assertEquals(2, XMLgruposCocina.getPositionDescripcionGrupoCocina(3));
	}

	@Test
	public void articulosAutomaticosIdiomasYFotos() {
		// In demo mode the list is empty; with demo off the same file gives one article, and demo
		// mode is turned back on at once.
		assertTrue(XMLarticulosAutomaticos.readArticuloAutomaticoXML().isEmpty());
		UtilsApp.setVersionDemo(false);
		ArrayList<ArticuloAutomatico> automaticos = XMLarticulosAutomaticos.readArticuloAutomaticoXML();
		UtilsApp.setVersionDemo(true);
		assertEquals(1, automaticos.size());
		assertEquals(0.8f, automaticos.get(0).getPrecio(), 0.001f);
		assertTrue(automaticos.get(0).isPorComensal());

		assertEquals(3, XMLidiomas.readIdiomas().size());

		// Copies data file 26 to the data folder before the images are moved; afterwards 101.jpg
		// must exist and have content.
		UtilsGlop.copyXmlToSD(26);
		UtilsApp.setesFamilia(false);
		assertTrue(XMLFotos.traspasarImg());
		assertTrue(new File(UtilsGlop.SDcardPathTalneVoImagenesArticulos, "101.jpg").length() > 0);
	}

	@Test
	public void sinFicheroDeArticulosAutomaticosNoHayNingunoParaElSalon() {
		// The result of delete is not checked, so the test holds whether or not the file was
		// there.
		new File(XMLarticulosAutomaticos.Path).delete();
		UtilsApp.setVersionDemo(false);
		assertTrue(XMLarticulosAutomaticos.getArticuloAutomaticoById(1).isEmpty());
	}
}

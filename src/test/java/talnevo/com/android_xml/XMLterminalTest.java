/*
 * Tests the terminal's own files: the connection configuration and the client list are each
 * written and read back, and the demo licence is read from the shared preferences. setUp starts
 * the demo app before each test, so the write tests use this test's own data folder.
 */
package talnevo.com.android_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.clases_simples.ArticuloAutomatico;
import talnevo.com.clases_simples.Cliente;
import talnevo.com.clases_simples.Configuracion;

/** Los ficheros propios del terminal: la conexión con el PC (21), los clientes (31) y la licencia. */
@RunWith(RobolectricTestRunner.class)
public class XMLterminalTest {

	@Before
	public void setUp() {
		DatosDemo.arranca();
	}

	@Test
	public void configuracionSeEscribeYSeLee() {
		Configuracion conf = new Configuracion();
		conf.setDireccionIPHost("127.0.0.1");
		// A port set before writing must come back unchanged, together with the host address.
		conf.setPuertoLectura(17281);
		XMLconfiguracion.writeConfiguracionXML(conf);

		Configuracion leida = XMLconfiguracion.getConfiguracionXML();
		assertEquals("127.0.0.1", leida.getDireccionIPHost());
		assertEquals(17281, leida.getPuertoLectura());
	}

	@Test
	public void clientesSeEscribenYSeLeenConSusArticulos() {
		Cliente ana = new Cliente(3, "Ana");
		ana.setApellidos("Ruiz");
		ana.setDescuento("5");
		ArticuloAutomatico cana = new ArticuloAutomatico();
		// The article id is set as the text "101" and read back below as the number 101.
		cana.setIdArticulo("101");
		cana.setCantidad(2f);
		cana.setDescripcionCocina("CAÑA");
		ana.getTopArticulos().add(cana);
		Cliente luis = new Cliente(4, "Luis");
		ArrayList<Cliente> clientes = new ArrayList<>();
		clientes.add(ana);
		clientes.add(luis);
		XMLClientes.writeClientesXML(clientes);

		ArrayList<Cliente> leidos = XMLClientes.readClientesXML();
		assertEquals(2, leidos.size());
		Cliente leida = XMLClientes.getClienteById(leidos, 3);
		assertEquals("Ruiz", leida.getApellidos());
		assertEquals("5", leida.getDescuento());
		assertEquals(1, leida.getTopArticulos().size());
		assertEquals(101, leida.getTopArticulos().get(0).getIdArticulo());
		assertEquals(2f, leida.getTopArticulos().get(0).getCantidad(), 0.001f);
		// Luis was written with no discount or articles; he comes back with discount "0" and an
		// empty article list.
		assertEquals("0", XMLClientes.getClienteById(leidos, 4).getDescuento());
		assertTrue(XMLClientes.getClienteById(leidos, 4).getTopArticulos().isEmpty());
	}

	@Test
	public void licenciaDeLaDemoQuedaEnLasPreferencias() {
		assertTrue(XMLlicencia.recogerLicencia(UtilsGlop.prefs).getNomComercial().length() > 0);
		// The licence CIF must match the "lic_cif" value kept in the preferences.
		assertEquals(UtilsGlop.prefs.getString("lic_cif", ""), XMLlicencia.recogerLicencia(UtilsGlop.prefs).getCif());
	}
}

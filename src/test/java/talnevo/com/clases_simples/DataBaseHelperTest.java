package talnevo.com.clases_simples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_xml.DatosDemo;
import talnevo.com.android_xml.XMLempleados;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLsalones;

/** La base de datos local: salones, mesas y empleados que dejan las lecturas, y los avisos de "servir". */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	private DataBaseHelper db;

	@Before
	public void setUp() {
		DatosDemo.arranca();
		// Las lecturas guardan cada salón, mesa y empleado con su addToDb/addToBd; aquí sobre la
		// base de datos de este test (las clases XML guardan el contexto del test que las cargó).
		db = new DataBaseHelper(UtilsApp.getContext());
		for (Salon salon : XMLsalones.readSalonesXML()) salon.addToDb(db);
		for (Mesa mesa : XMLmesas.readMesasXML()) mesa.addToDb(db);
		for (Empleado empleado : XMLempleados.readEmpleadosXML()) empleado.addToBd(db);
	}

	private void avisa(int idMesa, int idCamarero) {
		Notificacion n = new Notificacion();
		n.setTipo(Notificacion.TIPO_SERVIR);
		n.setIdMesa(idMesa);
		n.setIdCamarero(idCamarero);
		n.setDescripcion("¡La mesa " + db.getMesa("" + idMesa) + " del salón " + db.getSalon("1") + " tiene artículos para servir!");
		n.notificar(UtilsApp.getContext(), db);
	}

	@Test
	public void nombresDeSalonYMesa() {
		assertEquals("Comedor", db.getSalon("1"));
		assertEquals("Barra", db.getSalon("9"));
		assertEquals("22", db.getMesa("22"));
		assertEquals("Barra", db.getMesa("99"));
	}

	@Test
	public void avisosDeServirSeGuardanSeListanYSeBorran() {
		avisa(4, 2);
		avisa(7, 2);
		ArrayList<Notificacion> avisos = db.getNotificaciones();
		assertEquals(2, avisos.size());
		Notificacion segundo = db.getNotificacion("1");
		assertEquals(7, segundo.getIdMesa());
		assertEquals("¡La mesa 7 del salón Comedor tiene artículos para servir!", segundo.getDescripcion());
		assertTrue(db.mesaTieneNotificacion(4));
		assertEquals("SERVIR", shadowOf((Application) UtilsApp.getContext()).getBroadcastIntents().get(1).getAction());
		assertEquals("1", shadowOf((Application) UtilsApp.getContext()).getBroadcastIntents().get(1).getStringExtra("ID_NOTIFICACION"));

		db.borrarNotificacionMesa("4");
		assertFalse(db.mesaTieneNotificacion(4));
		assertTrue(db.mesaTieneNotificacion(7));
	}
}

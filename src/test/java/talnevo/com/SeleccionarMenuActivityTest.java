/*
 * Tests the menu dish picker, SeleccionarMenuActivity, under Robolectric. Each test starts from
 * the demo data in arranca and builds a menu line for article 501 with intentMenuNuevo. Helpers
 * drive the screen: they wait for the groups to load, click a dish by its flat position, lay out
 * the chosen list to reach a row, or wait for a dialog. The counter text "(chosen/total)" is the
 * main check. The enVivo tests switch to live mode against a BackOffice on loopback, and
 * vuelveADemo undoes that after every test, so the pc field is set only by enVivo.
 */
package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import backoffice.BackOffice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLconfiguracion;
import talnevo.com.android_xml.XMLempleados;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Configuracion;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.TB_Ticket_Lin_Art_Extra;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;
import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class SeleccionarMenuActivityTest {

	/**
	 * Set fresh before each test by arranca; the tests build intents from these fields and may add
	 * lines to ticket.
	 */
	private Empleado empleado;
	private Mesa mesa;
	private TB_Ticket ticket;
	/**
	 * Only the live tests create it; otherwise it stays null, which vuelveADemo checks.
	 */
	private BackOffice pc;

	@Before
	public void arranca() {
		SplashActivity splash = talnevo.com.android_xml.DatosDemo.inicia();
		// Drains the activities the splash start queued, so later getNextStartedActivity checks
		// see only what the picker starts.
		while (shadowOf(splash).getNextStartedActivity() != null) { }
		empleado = XMLempleados.readEmpleadosXML().get(0);
		// The seventh table of the demo list, the same one the dish list tests use.
		mesa = XMLmesas.readMesasXML().get(6);
		ticket = XMLtickets.convertStringToTicket(UtilsGlop.getXMLtoString(1309));
	}

	/** La línea nueva de un menú tal como la monta MenuActivityImagenes al pulsar el menú 501. */
	private Intent intentMenuNuevo(int menus) {
		// The line's units and numeroDeMenus both take the menu count; the tests expect a total of
		// 3 dishes for one menu and 6 for two.
		TB_Ticket_Lin linea = new TB_Ticket_Lin("MENÚ DEL DÍA", "MENÚ DEL DÍA", true, 501, empleado.getIdEmpleado(), 1,
				0, -1, 13.5f, false, "", menus, menus, -5);
		Intent i = new Intent(UtilsApp.getContext(), SeleccionarMenuActivity.class);
		i.putExtra("ticket_lin", linea);
		i.putExtra("mesa", mesa);
		i.putExtra("empleado", empleado);
		i.putExtra("ticket", ticket);
		i.putExtra("idArticuloMenu", 501);
		i.putExtra("numeroDeMenus", menus);
		i.putExtra("mesasOcupadas", new ArrayList<Mesa>());
		i.putExtra("tarifaSalActual", 1);
		i.putExtra("familia", 5);
		return i;
	}

	private static void espera(SeleccionarMenuActivity a) {
		// The menu groups fill in after setup, so each round runs the main looper and sleeps 20
		// ms, for up to 100 rounds, and one last run flushes what the load posted.
		for (int n = 0; n < 100 && (a.getExpandableListView().getAdapter() == null || a.getExpandableListView().getAdapter().getCount() == 0); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pulsaPlato(SeleccionarMenuActivity a, int grupo, int plato) {
		ExpandableListView lista = a.getExpandableListView();
		lista.expandGroup(grupo);
		shadowOf(Looper.getMainLooper()).idle();
		// Measuring and laying out at 480×2000 creates the row views that the click needs.
		lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 2000);
		// Converts group and child to a flat position among the visible headers and rows. For
		// example, with only group 1 expanded, its second dish sits at 3 (header 0, header 1, dish
		// 0 at 2, dish 1 at 3). Subtracting the first visible position then gives the child view's
		// index.
		int flat = lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(grupo, plato));
		lista.performItemClick(lista.getChildAt(flat - lista.getFirstVisiblePosition()), flat, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View fila(SeleccionarMenuActivity a, int n) {
		ListView lista = a.findViewById(R.id.listViewMenuListaArticulos);
		// The chosen list has no row views until it is measured and laid out; 1000 pixels holds
		// the few rows these tests add.
		lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 1000);
		return lista.getChildAt(n);
	}

	private static void esperaDialogo() {
		// Tests call ShadowAlertDialog.reset after dismissing a dialog, so this wait does not
		// return at once on the old one.
		for (int n = 0; n < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
	}

	@Test
	public void eligePlatosConLimitePorGrupo() {
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, intentMenuNuevo(1)).setup().get();
		espera(a);
		TextView cantidad = a.findViewById(R.id.txtSeleccionarMenuCantidad);
		ListView elegidos = a.findViewById(R.id.listViewMenuListaArticulos);

		// With one menu, each group takes one dish: after a pick, group 0 collapses and the next
		// group opens.
		pulsaPlato(a, 0, 0);
		assertEquals("(1/3)", cantidad.getText().toString());
		assertFalse(a.getExpandableListView().isGroupExpanded(0));
		assertTrue(a.getExpandableListView().isGroupExpanded(1));

		pulsaPlato(a, 1, 1);
		pulsaPlato(a, 2, 0);
		assertEquals("(3/3)", cantidad.getText().toString());
		assertEquals(3, elegidos.getAdapter().getCount());

		// Group 2 already has its dish, so a second pick there is refused with a dialog and the
		// counter stays at 3 of 3.
		pulsaPlato(a, 2, 1);
		assertEquals("(3/3)", cantidad.getText().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void listaDePlatosSumaYBorra() {
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, intentMenuNuevo(2)).setup().get();
		espera(a);
		TextView cantidad = a.findViewById(R.id.txtSeleccionarMenuCantidad);
		ListView elegidos = a.findViewById(R.id.listViewMenuListaArticulos);
		pulsaPlato(a, 0, 0);

		// Tapping the units adds one unit to the row, so 1 + 1 gives 2 of 6 for two menus; the
		// delete then removes both units at once.
		fila(a, 0).findViewById(R.id.txtMenuListViewUnidades).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(2/6)", cantidad.getText().toString());

		fila(a, 0).findViewById(R.id.btnMenuListViewDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(0/6)", cantidad.getText().toString());
		assertEquals(0, elegidos.getAdapter().getCount());
	}

	/** La línea del menú lleva un extra suyo: borrar un plato no borra el plato que le sigue. */
	@Test
	public void borraPlatoConExtraEnLaLinea() {
		// The extra belongs to the menu line itself, not to a dish. Deleting the selected first
		// dish must leave exactly the other dish, counted as 1 of 3.
		Intent i = intentMenuNuevo(1);
		((TB_Ticket_Lin) i.getSerializableExtra("ticket_lin")).add(new TB_Ticket_Lin_Art_Extra(501, "Queso", 601, "", 1f));
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, i).setup().get();
		espera(a);
		pulsaPlato(a, 0, 0);
		pulsaPlato(a, 1, 0);
		fila(a, 0).findViewById(R.id.txtMenuListViewArticulo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fila(a, 0).findViewById(R.id.btnMenuListViewDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) a.findViewById(R.id.listViewMenuListaArticulos)).getAdapter().getCount());
		assertEquals("(1/3)", ((TextView) a.findViewById(R.id.txtSeleccionarMenuCantidad)).getText().toString());
	}

	/** Menú ya elegido y aún no enviado, abierto de nuevo desde la comanda: +1 sobre su plato. */
	@Test
	public void menuNoEnviadoSumaUnaUnidad() {
		Intent i = intentMenuNuevo(2);
		// The line already holds one unit of dish 201 and is added to the ticket; esNueva false
		// with the last position makes the picker edit this line instead of adding a new one.
		TB_Ticket_Lin linea = (TB_Ticket_Lin) i.getSerializableExtra("ticket_lin");
		linea.getArticulosMenu().add(new TB_Ticket_Lin_Menu("Ensalada mixta", "ENSALADA MIXTA", 201, 2, -1, false, 1, 0f, 1, -5));
		ticket.add(linea);
		i.putExtra("esNueva", false);
		i.putExtra("position", ticket.getTickets_lin().size() - 1);
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, i).setup().get();
		espera(a);
		fila(a, 0).findViewById(R.id.txtMenuListViewUnidades).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(2/6)", ((TextView) a.findViewById(R.id.txtSeleccionarMenuCantidad)).getText().toString());
	}

	/** Menú ya elegido, abierto de nuevo: sus platos se dibujan antes de que acabe la carga del menú y el plato sigue marcado. */
	@Test
	public void menuAbiertoMarcaSuPlatoAunqueSeDibujeAntes() {
		Intent i = intentMenuNuevo(1);
		TB_Ticket_Lin linea = (TB_Ticket_Lin) i.getSerializableExtra("ticket_lin");
		linea.getArticulosMenu().add(new TB_Ticket_Lin_Menu("Ensalada mixta", "ENSALADA MIXTA", 201, 2, -1, false, 1, 0f, 1, -5));
		ticket.add(linea);
		i.putExtra("esNueva", false);
		i.putExtra("position", ticket.getTickets_lin().size() - 1);
		// The same as setup but without the visible step, so fila lays out the chosen list while
		// the menu is still loading; after the wait, group 0's first dish must still show x1.
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, i).create().start().postCreate(null).resume().get();
		fila(a, 0);
		espera(a);
		assertEquals("x1", ((Map<?, ?>) a.getExpandableListView().getExpandableListAdapter().getChild(0, 0)).get("cantidad"));
	}

	@Test
	public void grupoDeCocinaComentariosYExtrasDelPlato() {
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, intentMenuNuevo(1)).setup().get();
		espera(a);
		pulsaPlato(a, 0, 0);
		fila(a, 0).findViewById(R.id.txtMenuListViewArticulo).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		a.findViewById(R.id.btnComentariosCocina).performClick();
		esperaDialogo();
		AlertDialog comentarios = ShadowAlertDialog.getLatestAlertDialog();
		// The first kitchen comment offered for the selected dish is expected to be SIN VINAGRE;
		// the reset clears this dialog so the next checks read the kitchen group dialog.
		assertEquals("SIN VINAGRE", comentarios.getListView().getAdapter().getItem(0).toString().toUpperCase());
		comentarios.dismiss();
		ShadowAlertDialog.reset();

		a.findViewById(R.id.btnSeleccionarMenuGrupoCocina).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog grupos = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(grupos.getListView().getAdapter().getCount() > 0);
		grupos.dismiss();
		ShadowAlertDialog.reset();

		pulsaPlato(a, 1, 1);
		fila(a, 0).findViewById(R.id.txtMenuListViewArticulo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btnArtExtra).performClick();
		esperaDialogo();
		assertEquals("QUESO", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString().toUpperCase());
	}

	/** Marcar un extra en un plato de dos menús: la línea del extra lleva los dos menús. */
	@Test
	public void extraDelPlatoLlevaLosMenus() {
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, intentMenuNuevo(2)).setup().get();
		espera(a);
		pulsaPlato(a, 1, 1);
		fila(a, 0).findViewById(R.id.txtMenuListViewArticulo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btnArtExtra).performClick();
		esperaDialogo();
		ListView extras = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Ticks the first extra (Queso) on a dish of two menus; Continue returns the ticket, whose
		// "(+) Queso" line must carry 2 original units, one per menu.
		extras.performItemClick(extras.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btnSeleccionarMenuContinuar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TB_Ticket t = (TB_Ticket) shadowOf(a).getNextStartedActivity().getSerializableExtra("ticket");
		TB_Ticket_Lin extra = t.getTickets_lin().get(t.getIndexForDescripcion("(+) Queso"));
		assertEquals(2f, extra.getUnidadesOriginales(), 0f);
	}

	@Test
	public void continuaYAparcaAlPausar() {
		// The line count before the picker runs; the continued ticket must have one more line,
		// holding the single chosen dish.
		int lineas = ticket.getTickets_lin().size();
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, intentMenuNuevo(1)).setup().get();
		espera(a);
		pulsaPlato(a, 0, 0);
		a.findViewById(R.id.btnSeleccionarMenuContinuar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent vuelta = shadowOf(a).getNextStartedActivity();
		assertEquals(MenuActivityImagenes.class.getName(), vuelta.getComponent().getClassName());
		assertTrue(vuelta.getBooleanExtra("vieneDeMenu", false));
		TB_Ticket t = (TB_Ticket) vuelta.getSerializableExtra("ticket");
		assertEquals(lineas + 1, t.getTickets_lin().size());
		assertEquals(1, t.getTickets_lin().get(lineas).getArticulosMenu().size());

		SeleccionarMenuActivity b = Robolectric.buildActivity(SeleccionarMenuActivity.class, intentMenuNuevo(1)).setup().get();
		espera(b);
		pulsaPlato(b, 0, 0);
		// The back key also returns to the order screen, and only one activity may be started.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(MenuActivityImagenes.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(b).getNextStartedActivity());

		// With automatic parking set to "1", pausing the picker starts the order screen; the
		// finally block removes the setting even when the assertion fails.
		UtilsGlop.prefs.edit().putString("aparcarAutomatico", "1").commit();
		try {
			ActivityController<SeleccionarMenuActivity> c = Robolectric.buildActivity(SeleccionarMenuActivity.class, intentMenuNuevo(1)).setup();
			espera(c.get());
			c.pause();
			assertEquals(MenuActivityImagenes.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		} finally {
			UtilsGlop.prefs.edit().remove("aparcarAutomatico").commit();
		}
	}

	/** Modo real (solo la prueba lo activa) contra el back office de prueba en 127.0.0.1. */
	private void enVivo() throws Exception {
		enVivo(new File("src/main/res"));
	}

	/** Modo real contra el back office de prueba con los datos de la carpeta dada. */
	private void enVivo(File datos) throws Exception {
		talnevo.com.android_xml.DatosDemo.rutas();
		Configuracion conf = new Configuracion();
		conf.setPuertoEscritura(talnevo.com.android_xml.DatosDemo.enWifi());
		pc = new BackOffice(datos, conf.getPuertoEscritura());
		conf.setDireccionIPHost("127.0.0.1");
		conf.setPuertoLectura(pc.arranca(0));
		// Deleting this XML makes the splash load the master data from the PC instead of a local
		// copy.
		new File(UtilsGlop.getPathByNumXml(4)).delete();
		XMLconfiguracion.writeConfiguracionXML(conf);
		UtilsApp.setVersionDemo(false);
		SplashActivity splash = talnevo.com.android_xml.DatosDemo.inicia();
		while (shadowOf(splash).getNextStartedActivity() != null) { }
	}

	@After
	public void vuelveADemo() throws Exception {
		UtilsApp.setVersionDemo(true);
		if (pc != null) pc.para();
		if (UtilsApp.getServerSocket() != null) UtilsApp.getServerSocket().close();
		if (UtilsApp.getClientSocket() != null) UtilsApp.getClientSocket().close();
	}

	/** En vivo: el PC no tiene stock del plato y no se vende sin stock: se avisa y no se añade. */
	@Test
	public void enVivoRechazaPlatoSinStock() throws Exception {
		enVivo();
		pc.cuentaStock(201, 0);
		UtilsGlop.prefs.edit().putBoolean("sin_stock", true).putBoolean("venta_sin_stock", false).commit();
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, intentMenuNuevo(1)).setup().get();
		espera(a);
		TextView cantidad = a.findViewById(R.id.txtSeleccionarMenuCantidad);

		// The first dish of group 0 is refused with a dialog and the counter stays at 0; the
		// second dish is accepted.
		pulsaPlato(a, 0, 0);
		assertEquals("(0/3)", cantidad.getText().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		pulsaPlato(a, 0, 1);
		assertEquals("(1/3)", cantidad.getText().toString());
	}

	/** En vivo: lo que deja elegir cada grupo del menú viene del PC (raw/grup_menu.xml): dos primeros. */
	@Test
	public void enVivoGrupoDelMenuDejaElegirDos() throws Exception {
		enVivo(MenuActivityImagenesTest.datosPC("raw/grup_menu.xml", "D=\"PRIMEROS\" EL=\"1\"", "D=\"PRIMEROS\" EL=\"2\""));
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, intentMenuNuevo(1)).setup().get();
		espera(a);
		pulsaPlato(a, 0, 0);
		assertEquals("(1/4)", ((TextView) a.findViewById(R.id.txtSeleccionarMenuCantidad)).getText().toString());
		assertTrue(a.getExpandableListView().isGroupExpanded(0));
	}

	/** En vivo: el PC deja de contestar al pedir los extras del plato: se avisa, sin que la tarea se caiga. */
	@Test
	public void enVivoExtrasSinRespuestaAvisa() throws Exception {
		enVivo();
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, intentMenuNuevo(1)).setup().get();
		espera(a);
		pulsaPlato(a, 1, 1);
		fila(a, 0).findViewById(R.id.txtMenuListViewArticulo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pc.para();
		a.findViewById(R.id.btnArtExtra).performClick();
		String aviso = a.getString(R.string.error_WIFI_articulos_extra);
		for (int n = 0; n < 400 && !ShadowToast.showedToast(aviso); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(ShadowToast.showedToast(aviso));
	}

	/**
	 * En vivo: menú que suma sus platos; al salir con la tecla atrás, los formatos del menú no están guardados
	 * en el terminal y el PC ya no contesta: vuelve al pedido sin fallar.
	 */
	@Test
	public void enVivoSalirSinFormatosDelMenuVuelveAlPedido() throws Exception {
		enVivo();
		Intent i = intentMenuNuevo(1);
		TB_Ticket_Lin linea = (TB_Ticket_Lin) i.getSerializableExtra("ticket_lin");
		// A menu that adds its dishes to the price, with tariff "1", needs the menu's formats when
		// the screen is left.
		linea.setSumaArtMenu(true);
		linea.setTarifaMenuSumar("1");
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, i).setup().get();
		espera(a);
		pulsaPlato(a, 0, 0);
		new File(UtilsGlop.SDcardPathTalneVoCachePeticiones + "[GET_XML=01]501").delete();
		pc.para();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (int n = 0; n < 200 && !a.isFinishing(); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(a.isFinishing());
	}

	/** En vivo: borrar un plato ya enviado de un menú lo anula en el PC. */
	@Test
	public void enVivoAnulaPlatoEnviado() throws Exception {
		enVivo();
		String r = UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(7));
		assertTrue(r, r.contains("<MI D=\"(M) ENSALADA MIXTA\""));
		// The ticket XML is taken from index 11 up to the last ';' of the reply, and pos then
		// finds the ticket's first line for menu article 501.
		TB_Ticket enviado = XMLtickets.convertStringToTicket(r.substring(11, r.lastIndexOf(';')));
		int pos = 0;
		while (enviado.getTickets_lin().get(pos).getIdArticulo() != 501) pos++;
		Intent i = intentMenuNuevo(1);
		// The sent ticket and its menu line replace the new ones, and the picker edits that line
		// in place at pos.
		i.putExtra("ticket", enviado);
		i.putExtra("ticket_lin", enviado.getTickets_lin().get(pos));
		i.putExtra("esNueva", false);
		i.putExtra("position", pos);
		SeleccionarMenuActivity a = Robolectric.buildActivity(SeleccionarMenuActivity.class, i).setup().get();
		espera(a);
		fila(a, 0).findViewById(R.id.txtMenuListViewArticulo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fila(a, 0).findViewById(R.id.btnMenuListViewDelete).performClick();
		// The cancellation reaches the PC over the socket, so each round asks for table 7 again,
		// for up to 100 rounds, until the dish is gone.
		for (int n = 0; n < 100 && UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(7)).contains("ENSALADA MIXTA"); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		r = UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(7));
		assertFalse(r, r.contains("ENSALADA MIXTA"));
		// Only the deleted dish goes: the other sent dish stays on the PC and moves up to the
		// first row.
		assertTrue(r, r.contains("<MI D=\"(M) MERLUZA A LA PLANCHA\""));
		assertEquals("Merluza a la plancha", ((TextView) fila(a, 0).findViewById(R.id.txtMenuListViewArticulo)).getText().toString());
	}
}

package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLempleados;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_compuestas.TB_Ticket_Lin;
import talnevo.com.clases_simples.Empleado;
import talnevo.com.clases_simples.Mesa;
import talnevo.com.clases_simples.TB_Ticket_Lin_Menu;
import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogListaArticulosMENUActivityTest {

	@Test
	public void listaDelMenuBorraYVuelve() {
		SplashActivity splash = talnevo.com.android_xml.DatosDemo.inicia();
		// Empties the queue of activities the splash start left behind, so the next read returns
		// only what the screen under test starts.
		while (shadowOf(splash).getNextStartedActivity() != null) { }
		Empleado empleado = XMLempleados.readEmpleadosXML().get(0);
		// The ticket is parsed from the XML that UtilsGlop returns for that number, and its
		// order-line print flag is set to "0" before it is passed on, as MesaDePrueba also does
		// for the order screen.
		TB_Ticket ticket = XMLtickets.convertStringToTicket(UtilsGlop.getXMLtoString(1309));
		ticket.setImprimeLineaPedido("0");
		// A new line for menu article 501 with two units, matching numeroDeMenus below; with two
		// menus the dish counter's total is 6, as the final check expects.
		TB_Ticket_Lin linea = new TB_Ticket_Lin("MENÚ DEL DÍA", "MENÚ DEL DÍA", true, 501, empleado.getIdEmpleado(), 1,
				0, -1, 13.5f, false, "", 2, 2, -5);
		Intent i = new Intent(UtilsApp.getContext(), SeleccionarMenuActivity.class);
		i.putExtra("ticket_lin", linea);
		i.putExtra("mesa", XMLmesas.readMesasXML().get(6));
		i.putExtra("empleado", empleado);
		i.putExtra("ticket", ticket);
		i.putExtra("idArticuloMenu", 501);
		i.putExtra("numeroDeMenus", 2);
		i.putExtra("mesasOcupadas", new ArrayList<Mesa>());
		i.putExtra("tarifaSalActual", 1);
		SeleccionarMenuActivity menu = Robolectric.buildActivity(SeleccionarMenuActivity.class, i).setup().get();
		ExpandableListView platos = menu.getExpandableListView();
		// The menu's groups fill in after setup, so each round runs the main looper and sleeps 20
		// ms, for up to 100 rounds (about 2 s), until the adapter has groups.
		for (int n = 0; n < 100 && (platos.getAdapter() == null || platos.getAdapter().getCount() == 0); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		platos.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// With group 0 expanded, flat position 0 is its header and position 1 its first dish; the
		// list must be measured and laid out first, or getChildAt returns null.
		mide(platos).performItemClick(platos.getChildAt(1), 1, 0);
		menu.findViewById(R.id.btnOjito).performClick();
		Intent alOjito = shadowOf(menu).getNextStartedActivity();
		assertEquals(MenuDialogListaArticulosMENUActivity.class.getName(), alOjito.getComponent().getClassName());

		// Pausing this instance must start nothing, unlike SeleccionarMenuActivity, which starts
		// the order screen on pause when automatic parking is set.
		ActivityController<MenuDialogListaArticulosMENUActivity> sinAparcar = Robolectric.buildActivity(MenuDialogListaArticulosMENUActivity.class, alOjito).setup();
		sinAparcar.pause();
		assertNull(shadowOf(sinAparcar.get()).getNextStartedActivity());
		sinAparcar.resume();
		// A second, fresh instance built from the same intent is the one used for the deletion.
		MenuDialogListaArticulosMENUActivity lista = Robolectric.buildActivity(MenuDialogListaArticulosMENUActivity.class, alOjito).setup().get();
		ListView filas = lista.findViewById(R.id.listViewMenuDialogListaArticulos);
		assertEquals(1, filas.getAdapter().getCount());
		// Deleting the only row must leave an empty adapter; the looper run lets the list update
		// first.
		mide(filas).getChildAt(0).findViewById(R.id.btnMenuListViewDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) lista.findViewById(R.id.listViewMenuDialogListaArticulos)).getAdapter().getCount());

		lista.findViewById(R.id.btnPickerVolver).performClick();
		Intent deVuelta = shadowOf(lista).getNextStartedActivity();
		assertEquals(SeleccionarMenuActivity.class.getName(), deVuelta.getComponent().getClassName());
		// The returned intent carries the edited line, so once its groups have loaded the rebuilt
		// menu screen must show 0 of 6 dishes.
		SeleccionarMenuActivity otraVez = Robolectric.buildActivity(SeleccionarMenuActivity.class, deVuelta).setup().get();
		for (int n = 0; n < 100 && (otraVez.getExpandableListView().getAdapter() == null || otraVez.getExpandableListView().getAdapter().getCount() == 0); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(0/6)", ((TextView) otraVez.findViewById(R.id.txtSeleccionarMenuCantidad)).getText().toString());
	}

	/** Live: a dish already sent, deleted from its menu's dish list (order screen, menu line, dish choice, list), is cancelled on the PC. */
	@Test
	public void enVivoAnulaPlatoEnviado() throws Exception {
		try {
			MenuActivityImagenes comanda = MesaDePrueba.abre(new MesaDePrueba(new java.io.File("src/main/res")).intentMesaOcupada(7));
			ListView lineas = comanda.findViewById(R.id.listViewMenuListaArticulos);
			// Two taps on the article text of the last order line lead to the menu screen, which
			// is then built from the started intent.
			for (int n = 0; n < 2; n++) MenuActivityImagenesTest.celda(lineas, lineas.getAdapter().getCount() - 1).findViewById(R.id.txtMenuListViewArticulo).performClick();
			SeleccionarMenuActivity menu = Robolectric.buildActivity(SeleccionarMenuActivity.class, shadowOf(comanda).getNextStartedActivity()).setup().get();
			MenuActivityImagenesTest.espera(() -> menu.getExpandableListView().getAdapter() != null && menu.getExpandableListView().getAdapter().getCount() > 0);
			menu.findViewById(R.id.btnOjito).performClick();
			MenuDialogListaArticulosMENUActivity lista = Robolectric.buildActivity(MenuDialogListaArticulosMENUActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
			ListView filas = lista.findViewById(R.id.listViewMenuDialogListaArticulos);
			// The PC lists menu dishes with the "(M) " prefix in upper case, so the first row's
			// description is put in that form to search the PC's reply.
			String plato = "(M) " + ((TB_Ticket_Lin_Menu) filas.getAdapter().getItem(0)).getDescripcion().toUpperCase();
			assertTrue(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(7)).contains(plato));
			// Delete is tapped twice, each time on whatever is the first row after a fresh layout.
			for (int n = 0; n < 2; n++) mide((ListView) lista.findViewById(R.id.listViewMenuDialogListaArticulos)).getChildAt(0).findViewById(R.id.btnMenuListViewDelete).performClick();
			// The cancellation reaches the PC over the socket, so the test waits until the reply
			// for table 7 no longer names the dish.
			MenuActivityImagenesTest.espera(() -> !UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(7)).contains(plato));
			assertFalse(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(7)).contains(plato));
			assertEquals(2, ((ListView) lista.findViewById(R.id.listViewMenuDialogListaArticulos)).getAdapter().getCount());
		} finally {
			MesaDePrueba.para();
		}
	}

	/**
	 * Lays a view out at 480×1500 pixels so that a list creates row views for getChildAt and
	 * findViewById.
	 */
	private static <T extends View> T mide(T v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 1500);
		return v;
	}
}

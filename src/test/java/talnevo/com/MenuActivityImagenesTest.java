package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityImagenesTest {

	@After
	public void paraElPC() {
		MesaDePrueba.para();
	}

	static void espera(BooleanSupplier hecho) {
		for (int i = 0; i < 400 && !hecho.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(25); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View celda(ListView l, int pos) {
		return l.getAdapter().getView(pos, null, l);
	}

	static View celda(GridView g, int pos) {
		return g.getAdapter().getView(pos, null, g);
	}

	static ListView lineas(MenuActivityImagenes a) {
		return a.findViewById(R.id.listViewMenuListaArticulos);
	}

	static String textoLinea(MenuActivityImagenes a, int pos) {
		View fila = celda(lineas(a), pos);
		return ((TextView) fila.findViewById(R.id.txtMenuListViewArticulo)).getText() + " | "
				+ ((TextView) fila.findViewById(R.id.txtMenuListViewPrecio)).getText();
	}

	/** The cell of grid g whose caption is titulo. */
	static View celda(GridView g, String titulo) {
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View c = celda(g, i);
			if (((TextView) c.findViewById(R.id.txtTitulo)).getText().toString().equalsIgnoreCase(titulo)) return c;
		}
		throw new AssertionError("no cell " + titulo);
	}

	/** Taps a family, then one of its articles. */
	static void pulsaArticulo(MenuActivityImagenes a, String familia, String articulo) {
		celda((GridView) a.findViewById(R.id.grViewFamilias), familia).performClick();
		celda((GridView) a.findViewById(R.id.grViewArticulos), articulo).performClick();
	}

	@Test
	public void abreMesaLibreYOcupada() {
		MesaDePrueba casa = new MesaDePrueba(0);
		for (int modo = 0; modo <= 1; modo++) {
			org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(talnevo.com.android_utils.UtilsGlop.sharedPreferences, 0)
					.edit().putInt("selecModo", modo).commit();
			MenuActivityImagenes libre = MesaDePrueba.abre(casa.intentMesaLibre(1));
			assertEquals(null, shadowOf(libre).getNextStartedActivity());
			assertTrue(((GridView) libre.findViewById(R.id.grViewFamilias)).getAdapter().getCount() > 0);
			assertEquals(0, lineas(libre).getAdapter().getCount());
			MenuActivityImagenes ocupada = MesaDePrueba.abre(casa.intentMesaOcupada(4));
			assertTrue(lineas(ocupada).getAdapter().getCount() > 0);
		}
	}

	@Test
	public void familiasMuestranSusArticulos() {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaLibre(1));
		celda((GridView) a.findViewById(R.id.grViewFamilias), "Postres").performClick();
		GridView arts = a.findViewById(R.id.grViewArticulos);
		assertEquals(2, arts.getAdapter().getCount());
		celda(arts, "Flan casero");
		celda(arts, "Tarta de queso");
	}

	@Test
	public void anyadeArticuloConFormatoYTarifaDelSalon() {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaLibre(10));
		pulsaArticulo(a, "Bebidas", "Caña");
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog formatos = ShadowAlertDialog.getLatestAlertDialog();
		ListView lista = formatos.findViewById(R.id.listArticulos);
		assertEquals(2, lista.getAdapter().getCount());
		celda(lista, 1).findViewById(R.id.tvTexto).performClick();
		espera(() -> lineas(a).getAdapter().getCount() == 1);
		assertEquals("Caña (Jarra) | 3.8 €", textoLinea(a, 0));
	}

	static Intent siguiente(MenuActivityImagenes a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static AlertDialog dialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Adds an article with a single format to the ticket of a fresh free table. */
	static MenuActivityImagenes conLinea(String familia, String articulo) {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaLibre(1));
		pulsaArticulo(a, familia, articulo);
		espera(() -> lineas(a).getAdapter().getCount() == 1);
		assertEquals(1, lineas(a).getAdapter().getCount());
		return a;
	}

	@Test
	public void menuPasaASeleccionarMenu() {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaLibre(1));
		pulsaArticulo(a, "Menús", "Menú del día");
		espera(() -> dialogo() != null && dialogo().findViewById(R.id.txtPicker) != null);
		((TextView) dialogo().findViewById(R.id.txtPicker)).setText("2");
		dialogo().findViewById(R.id.btnPickerAceptar).performClick();
		espera(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = siguiente(a);
		assertEquals(SeleccionarMenuActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(501, i.getIntExtra("idArticuloMenu", 0));
		assertEquals(2f, ((Number) i.getExtras().get("numeroDeMenus")).floatValue(), 0f);
		assertNotNull(i.getSerializableExtra("ticket_lin"));
		assertEquals(5, i.getIntExtra("familia", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void editaLineaSumaYBorra() {
		MenuActivityImagenes a = conLinea("Bebidas", "Agua mineral");
		celda(lineas(a), 0).findViewById(R.id.txtMenuListViewUnidades).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2.0", ((TextView) celda(lineas(a), 0).findViewById(R.id.txtMenuListViewUnidades)).getText().toString());
		assertEquals("3.0 €", ((TextView) a.findViewById(R.id.txtMenuImporte)).getText().toString());
		celda(lineas(a), 0).findViewById(R.id.btnMenuListViewDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lineas(a).getAdapter().getCount());
	}

	@Test
	public void comentariosDeCocina() {
		MenuActivityImagenes a = conLinea("Entrantes", "Ensalada mixta");
		a.findViewById(R.id.btnMenuOpciones1).performClick();
		espera(() -> dialogo() != null && dialogo().findViewById(R.id.listArticulos) != null);
		ListView lista = dialogo().findViewById(R.id.listArticulos);
		assertTrue(lista.getAdapter().getCount() > 0);
		celda(lista, 0).findViewById(R.id.checkBoxItem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lineaDelTicket(a, 0).getComentarios().size());
	}

	@Test
	public void articulosExtra() {
		MenuActivityImagenes a = conLinea("Postres", "Flan casero");
		a.findViewById(R.id.btnMenuOpciones2).performClick();
		espera(() -> dialogo() != null && dialogo().findViewById(R.id.listArticulos) != null);
		ListView lista = dialogo().findViewById(R.id.listArticulos);
		celda(lista, 0).findViewById(R.id.checkBoxItem).performClick();
		dialogo().findViewById(R.id.linearBoton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lineas(a).getAdapter().getCount());
		assertTrue(textoLinea(a, 1), textoLinea(a, 1).contains("Nata") || textoLinea(a, 1).contains("NATA"));
	}

	@Test
	public void verListaCompleta() {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaOcupada(4));
		a.findViewById(R.id.btnMenuListaArticulosZoom2).performClick();
		Intent i = siguiente(a);
		assertEquals(MenuDialogListaArticulosActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(4, ((talnevo.com.clases_simples.Mesa) i.getSerializableExtra("mesa")).getIdMesa());
		assertEquals(4, ((talnevo.com.clases_compuestas.TB_Ticket) i.getSerializableExtra("ticket")).getTickets_lin().size());
		assertEquals(1, i.getIntExtra("tarifaSalActual", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aparcaYVuelveACasa() {
		MenuActivityImagenes a = conLinea("Bebidas", "Agua mineral");
		a.findViewById(R.id.btnMenuActualizar).performClick();
		espera(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = siguiente(a);
		assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
		assertNotNull(i.getSerializableExtra("empleado"));
		assertNotNull(i.getSerializableExtra("mesasOcupadas"));
	}

	static talnevo.com.clases_compuestas.TB_Ticket_Lin lineaDelTicket(MenuActivityImagenes a, int pos) {
		return (talnevo.com.clases_compuestas.TB_Ticket_Lin) lineas(a).getAdapter().getItem(pos);
	}

	@Test
	public void opcionesDeMesaImprime() {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaOcupada(4));
		a.findViewById(R.id.btnMenuBackToHome).performClick();
		ShadowAlertDialog opciones = shadowOf(dialogo());
		assertEquals(6, opciones.getItems().length);
		opciones.clickOnItem(0);
		espera(() -> ShadowToast.showedToast(a.getString(R.string.quickaction_ticket_imprimido)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.quickaction_ticket_imprimido)));
	}

	@Test
	public void cobraLaMesaEntera() {
		MesaDePrueba casa = new MesaDePrueba(1);
		// The payment methods enabled in settings (ConfiguracionActivity writes "forma_pago").
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(talnevo.com.android_utils.UtilsGlop.sharedPreferences, 0)
				.edit().putString("forma_pago", talnevo.com.android_xml.XMLformasPago.getDescripcionFormasPago()[0].toString()).commit();
		MenuActivityImagenes a = MesaDePrueba.abre(casa.intentMesaOcupada(4));
		a.findViewById(R.id.btnMenuBackToHome).performClick();
		shadowOf(dialogo()).clickOnItem(1);
		AlertDialog formas = dialogo();
		assertTrue(shadowOf(formas).getItems().length > 0);
		shadowOf(formas).clickOnItem(0);
		espera(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.quickaction_ticket_cobrado)));
		assertEquals(HomeActivity.class.getName(), siguiente(a).getComponent().getClassName());
	}

	/** Back from the menu-choice screen without parking: the ticket is sent, then home. */
	@Test
	public void vueltaDelMenuEnviaYVuelveACasa() {
		MesaDePrueba casa = new MesaDePrueba(1);
		Intent desdeMenu = casa.intentMesaLibre(1);
		talnevo.com.clases_compuestas.TB_Ticket t = (talnevo.com.clases_compuestas.TB_Ticket) desdeMenu.getSerializableExtra("ticket");
		talnevo.com.clases_compuestas.TB_Ticket_Lin l = new talnevo.com.clases_compuestas.TB_Ticket_Lin();
		l.setDescripcion("Agua mineral");
		l.setDescripcionCocina("Agua mineral");
		l.setIdArticulo(103);
		l.setUnidades(1);
		l.setImporteUd(1.5f);
		l.setIdLinTicket(-1);
		l.setIdParentLin("null");
		l.setInstalacionOrigen("");
		l.setImpresionCocina("0");
		t.add(l);
		desdeMenu.putExtra("ticket", t);
		desdeMenu.putExtra("vieneDeMenu", true);
		desdeMenu.putExtra("menuAparcado", false);
		MenuActivityImagenes a = MesaDePrueba.abre(desdeMenu);
		espera(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), siguiente(a).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast(a.getString(R.string.envio_cocina_exito)));
	}

	/** Only a table opened from its notification goes straight to the full line list. */
	@Test
	public void notificacionAbreLaListaCompleta() {
		MesaDePrueba casa = new MesaDePrueba(1);
		MenuActivityImagenes normal = MesaDePrueba.abre(casa.intentMesaOcupada(4));
		assertEquals(null, siguiente(normal));
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(talnevo.com.android_utils.UtilsGlop.sharedPreferences, 0)
				.edit().putBoolean("conNotificacion", true).commit();
		MenuActivityImagenes notificada = MesaDePrueba.abre(casa.intentMesaOcupada(4));
		assertEquals(MenuDialogListaArticulosActivity.class.getName(), siguiente(notificada).getComponent().getClassName());
	}

	static void conWifi() {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-50);
		shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	static void rellenaPicker(String texto) {
		AlertDialog d = dialogo();
		((TextView) d.findViewById(R.id.txtPicker)).setText(texto);
		d.findViewById(R.id.btnPickerAceptar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cambiaGrupoDeCocina() {
		conWifi();
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaOcupada(4));
		celda(lineas(a), 0).findViewById(R.id.txtMenuListViewArticulo).performClick();
		a.findViewById(R.id.btnMenuOpciones3).performClick();
		ListView grupos = dialogo().findViewById(R.id.listArticulos);
		assertTrue(grupos.getAdapter().getCount() > 1);
		celda(grupos, 1).findViewById(R.id.tvTitulo).performClick();
		espera(() -> ShadowToast.showedToast(a.getString(R.string.quickaction_linea_cambiada_grupo_cocina)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.quickaction_linea_cambiada_grupo_cocina)));
		assertEquals(2, lineaDelTicket(a, 0).getIdGrupoCocina());
	}

	/** A parked note (abrirNotaNueva): no table, and its options hide table transfer and diners. */
	@Test
	public void abreUnaNota() {
		Intent nota = new MesaDePrueba(1).intentMesaOcupada(4);
		talnevo.com.clases_compuestas.TB_Ticket t = (talnevo.com.clases_compuestas.TB_Ticket) nota.getSerializableExtra("ticket");
		t.setIdMesa(0);
		t.setIdSalon(0);
		t.setAlias("Barra");
		nota.putExtra("ticket", t);
		nota.putExtra("modoNotas", true);
		MenuActivityImagenes a = MesaDePrueba.abre(nota);
		assertEquals(4, lineas(a).getAdapter().getCount());
		a.findViewById(R.id.btnMenuBackToHome).performClick();
		assertEquals(4, shadowOf(dialogo()).getItems().length);
	}
}

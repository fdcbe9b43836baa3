/*
 * Robolectric tests of the order screen MenuActivityImagenes. Each test builds an intent for a
 * free or occupied table through MesaDePrueba, either on demo data (an int argument) or on the
 * PC's data from a folder, and opens the screen with MesaDePrueba.abre. It then clicks on cells
 * obtained from the adapters and waits with espera while background work runs. The checks cover
 * ticket lines, the newest alert dialog, toasts and the next started activity. Shared preferences
 * written before opening the screen switch features on. datosPC builds patched copies of the
 * resource data for the live tests.
 */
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

	/**
	 * Polls hecho before each round, then idles the main looper and sleeps 25 ms, so background
	 * threads get time and their posted results get run. It stops at the first true or after 400
	 * rounds, about 10 s of sleep. One last idle always runs, even when hecho was true at once. It
	 * never fails by itself, so callers assert the condition afterwards.
	 */
	static void espera(BooleanSupplier hecho) {
		for (int i = 0; i < 400 && !hecho.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(25); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asks the adapter for a new row with no view to recycle, not the row on screen. Tests
	 * therefore call celda again after each change, instead of keeping an old row.
	 */
	static View celda(ListView l, int pos) {
		return l.getAdapter().getView(pos, null, l);
	}

	static View celda(GridView g, int pos) {
		return g.getAdapter().getView(pos, null, g);
	}

	static ListView lineas(MenuActivityImagenes a) {
		return a.findViewById(R.id.listViewMenuListaArticulos);
	}

	/**
	 * Joins a ticket line's article and price texts, for example "Caña (Jarra) | 3.8 €".
	 */
	static String textoLinea(MenuActivityImagenes a, int pos) {
		View fila = celda(lineas(a), pos);
		return ((TextView) fila.findViewById(R.id.txtMenuListViewArticulo)).getText() + " | "
				+ ((TextView) fila.findViewById(R.id.txtMenuListViewPrecio)).getText();
	}

	/** The cell of grid g whose caption is titulo. */
	static View celda(GridView g, String titulo) {
		// Scans every cell and compares captions ignoring case, so "Postres" also matches
		// "POSTRES". The first match wins. If nothing matches, it throws AssertionError naming the
		// caption, which fails the test.
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View c = celda(g, i);
			if (((TextView) c.findViewById(R.id.txtTitulo)).getText().toString().equalsIgnoreCase(titulo)) return c;
		}
		throw new AssertionError("no cell " + titulo);
	}

	/** Taps a family, then one of its articles. */
	static void pulsaArticulo(MenuActivityImagenes a, String familia, String articulo) {
		celda((GridView) a.findViewById(R.id.grViewFamilias), familia).performClick();
		// The article grid is looked up only after the family tap, since that tap is what fills it
		// with the family's articles.
		celda((GridView) a.findViewById(R.id.grViewArticulos), articulo).performClick();
	}

	@Test
	public void abreMesaLibreYOcupada() {
		MesaDePrueba casa = new MesaDePrueba(0);
		// Runs the same checks with "selecModo" at 0 and at 1. The commit writes it before abre
		// builds the screen. A free table must start no other activity, must show families and
		// must have no lines. Occupied table 4 must have lines.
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
		// Postres has exactly two articles. The two celda calls below check their captions,
		// throwing if either is absent.
		assertEquals(2, arts.getAdapter().getCount());
		celda(arts, "Flan casero");
		celda(arts, "Tarta de queso");
	}

	@Test
	public void anyadeArticuloConFormatoYTarifaDelSalon() {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaLibre(10));
		pulsaArticulo(a, "Bebidas", "Caña");
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Caña has two formats, so the tap opens a format dialog instead of adding a line at once.
		AlertDialog formatos = ShadowAlertDialog.getLatestAlertDialog();
		ListView lista = formatos.findViewById(R.id.listArticulos);
		assertEquals(2, lista.getAdapter().getCount());
		// Clicking the text of the second format row picks it; the single line it adds must read
		// "Caña (Jarra) | 3.8 €".
		celda(lista, 1).findViewById(R.id.tvTexto).performClick();
		espera(() -> lineas(a).getAdapter().getCount() == 1);
		assertEquals("Caña (Jarra) | 3.8 €", textoLinea(a, 0));
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call gives the next one or
	 * null. espera conditions use peekNextStartedActivity, which leaves the intent in place.
	 */
	static Intent siguiente(MenuActivityImagenes a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Newest alert dialog shown in this test, or null before any. A dismissed dialog can still be
	 * returned, so tests wait for a view inside it when they need a new dialog.
	 */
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

	/** In demo and live mode (the PC's own catalogue), a menu asks how many, then opens the dish choice. */
	@Test
	public void menuPasaASeleccionarMenu() throws Exception {
		for (int vivo = 0; vivo <= 1; vivo++) {
			// Without this reset, the second round would find the first round's picker as the
			// newest dialog, and espera would end at once on a stale dialog.
			ShadowAlertDialog.reset();
			MenuActivityImagenes a = MesaDePrueba.abre((vivo == 0 ? new MesaDePrueba(1) : new MesaDePrueba(new java.io.File("src/main/res"))).intentMesaLibre(1));
			pulsaArticulo(a, "Menús", "Menú del día");
			espera(() -> dialogo() != null && dialogo().findViewById(R.id.txtPicker) != null);
			((TextView) dialogo().findViewById(R.id.txtPicker)).setText("2");
			dialogo().findViewById(R.id.btnPickerAceptar).performClick();
			espera(() -> shadowOf(a).peekNextStartedActivity() != null);
			Intent i = siguiente(a);
			assertEquals(SeleccionarMenuActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(501, i.getIntExtra("idArticuloMenu", 0));
			// The extra is read through Number, so the check passes whatever numeric type it was
			// stored with. Typing "2" must give 2 menus.
			assertEquals(2f, ((Number) i.getExtras().get("numeroDeMenus")).floatValue(), 0f);
			assertNotNull(i.getSerializableExtra("ticket_lin"));
			assertEquals(5, i.getIntExtra("familia", 0));
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void editaLineaSumaYBorra() {
		MenuActivityImagenes a = conLinea("Bebidas", "Agua mineral");
		// Tapping the units adds one: Agua mineral at 1.5 € goes from 1 to 2.0 units, and the
		// screen total becomes 3.0 €. The delete button then removes the only line.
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
		// Ticking the first kitchen comment must add it to the line's TB_Ticket_Lin, read from the
		// adapter, not from the row's view.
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
		// Ticking an extra does not add it. Pressing linearBoton does, as a second line after the
		// flan, with either casing of its name accepted.
		dialogo().findViewById(R.id.linearBoton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lineas(a).getAdapter().getCount());
		assertTrue(textoLinea(a, 1), textoLinea(a, 1).contains("Nata") || textoLinea(a, 1).contains("NATA"));
	}

	@Test
	public void verListaCompleta() {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaOcupada(4));
		// The zoom button hands over table 4, its 5-line ticket and the current rate 1, and closes
		// this screen.
		a.findViewById(R.id.btnMenuListaArticulosZoom2).performClick();
		Intent i = siguiente(a);
		assertEquals(MenuDialogListaArticulosActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(4, ((talnevo.com.clases_simples.Mesa) i.getSerializableExtra("mesa")).getIdMesa());
		assertEquals(5, ((talnevo.com.clases_compuestas.TB_Ticket) i.getSerializableExtra("ticket")).getTickets_lin().size());
		assertEquals(1, i.getIntExtra("tarifaSalActual", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aparcaYVuelveACasa() {
		MenuActivityImagenes a = conLinea("Bebidas", "Agua mineral");
		// The update button goes back to HomeActivity with the employee and the occupied tables as
		// extras.
		a.findViewById(R.id.btnMenuActualizar).performClick();
		espera(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = siguiente(a);
		assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
		assertNotNull(i.getSerializableExtra("empleado"));
		assertNotNull(i.getSerializableExtra("mesasOcupadas"));
	}

	/**
	 * Adapter items are the ticket's TB_Ticket_Lin objects; any other item type would end in a
	 * ClassCastException here.
	 */
	static talnevo.com.clases_compuestas.TB_Ticket_Lin lineaDelTicket(MenuActivityImagenes a, int pos) {
		return (talnevo.com.clases_compuestas.TB_Ticket_Lin) lineas(a).getAdapter().getItem(pos);
	}

	@Test
	public void opcionesDeMesaImprime() {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaOcupada(4));
		a.findViewById(R.id.btnMenuBackToHome).performClick();
		ShadowAlertDialog opciones = shadowOf(dialogo());
		// An occupied table offers 6 options. A note (abreUnaNota) offers 4. Item 0 prints, which
		// is confirmed by the printed toast.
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
		// Item 1 of the table options is the charge. The payment list is non-empty only because
		// "forma_pago" holds the first method's description.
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
		// This line is built as the menu-choice screen would return it. It is added to the free
		// table's ticket, and putExtra replaces the "ticket" extra with the changed ticket.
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
		// With vieneDeMenu true and menuAparcado false, opening the screen must send the ticket at
		// once, toast envio_cocina_exito and start HomeActivity.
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
		// The same table is opened twice. Only after "conNotificacion" is stored does opening
		// start the full line list.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(talnevo.com.android_utils.UtilsGlop.sharedPreferences, 0)
				.edit().putBoolean("conNotificacion", true).commit();
		MenuActivityImagenes notificada = MesaDePrueba.abre(casa.intentMesaOcupada(4));
		assertEquals(MenuDialogListaArticulosActivity.class.getName(), siguiente(notificada).getComponent().getClassName());
	}

	/**
	 * Gives the WifiManager a connection info with a signal of -50 dBm, so code reading it finds a
	 * value instead of none.
	 */
	static void conWifi() {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-50);
		shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	/**
	 * Acts on the newest dialog, so the picker must be the last dialog shown. It types the value,
	 * accepts and runs the resulting main-looper work.
	 */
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
		// The line's name is tapped before the option button, as in every line test here, so the
		// option acts on that line. Picking the second kitchen group must set the line's
		// idGrupoCocina to 2.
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
		// Clearing the table and salon and setting an alias, with modoNotas, opens the ticket as a
		// note. It keeps its 5 lines, but the options list shrinks from 6 items to 4.
		t.setIdMesa(0);
		t.setIdSalon(0);
		t.setAlias("Barra");
		nota.putExtra("ticket", t);
		nota.putExtra("modoNotas", true);
		MenuActivityImagenes a = MesaDePrueba.abre(nota);
		assertEquals(5, lineas(a).getAdapter().getCount());
		a.findViewById(R.id.btnMenuBackToHome).performClick();
		assertEquals(4, shadowOf(dialogo()).getItems().length);
	}

	/** A line with extras moves whole (no units asked) to the table typed, with its extras' lines and no other. */
	@Test
	public void traspasaLineaConExtras() {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaOcupada(4));
		celda(lineas(a), 0).findViewById(R.id.txtMenuListViewArticulo).performClick();
		a.findViewById(R.id.btnMenuOpciones4).performClick();
		rellenaPicker("2");
		espera(() -> ShadowToast.showedToast(a.getString(R.string.quickaction_linea_traspasada)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.quickaction_linea_traspasada)));
		// The PC's reply to order "01" for table 2 must hold the moved burger and its "(+) QUESO"
		// extra line. It must not hold ENTRECOT, which stays on table 4.
		String mesa2 = talnevo.com.android_utils.UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("01", "2", false);
		assertTrue(mesa2, mesa2.contains("HAMBURGUESA COMPLETA") && mesa2.contains("(+) QUESO") && !mesa2.contains("ENTRECOT"));
	}

	/** A menu line moves whole with its dishes, each dish also sent on its own: the PC keeps them on the table typed. */
	@Test
	public void traspasaLineaDeMenu() {
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(1).intentMesaOcupada(7));
		// The last line of table 7 is its menu. Moving it to table 2 must bring the menu and its
		// FLAN CASERO dish along.
		celda(lineas(a), lineas(a).getAdapter().getCount() - 1).findViewById(R.id.txtMenuListViewArticulo).performClick();
		a.findViewById(R.id.btnMenuOpciones4).performClick();
		rellenaPicker("2");
		espera(() -> ShadowToast.showedToast(a.getString(R.string.quickaction_linea_traspasada)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.quickaction_linea_traspasada)));
		String mesa2 = talnevo.com.android_utils.UtilsApp.getSocketServicio().enviaOrdenEsperaRespuesta("01", "2", false);
		assertTrue(mesa2, mesa2.contains("MENÚ DEL DÍA") && mesa2.contains("FLAN CASERO"));
	}

	/**
	 * Sets every key given to true in one commit; with no keys it commits nothing new.
	 */
	static void prefs(String... claves) {
		android.content.SharedPreferences.Editor e = org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences(talnevo.com.android_utils.UtilsGlop.sharedPreferences, 0).edit();
		for (String c : claves) e.putBoolean(c, true);
		e.commit();
	}

	/** Long press on an article (not the family's first): its stock from the PC, then its details, allergens and related articles, each titled with it. */
	@Test
	public void detallesDelArticulo() {
		MesaDePrueba casa = new MesaDePrueba(1);
		prefs("mostrar_stock", "mostrar_alergenos", "mostrar_descripcion", "mostrar_relacionados");
		MenuActivityImagenes a = MesaDePrueba.abre(casa.intentMesaLibre(1));
		celda((GridView) a.findViewById(R.id.grViewFamilias), "Postres").performClick();
		// A long press opens the article's info dialog. Each later step reads the newest dialog,
		// so the click order decides which one is used: stock, then details, then allergens, then
		// related articles, each shown with the article's name.
		celda((GridView) a.findViewById(R.id.grViewArticulos), "Tarta de queso").performLongClick();
		AlertDialog info = dialogo();
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView almacenes = dialogo().findViewById(R.id.rvAlmacenesLocal);
		View fila = celda(almacenes, almacenes.getAdapter().getCount() - 1);
		// The last stock row must be the central warehouse with 20.0 units.
		assertEquals("Almacén central 20.0", ((TextView) fila.findViewById(R.id.txtAlmacen)).getText() + " " + ((TextView) fila.findViewById(R.id.tvStock)).getText());
		dialogo().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		dialogo().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog detalles = dialogo();
		assertEquals("Tarta de queso: TARTA DE QUESO", shadowOf(detalles).getMessage().toString());
		detalles.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.LinearLayout alergenos = (android.widget.LinearLayout) shadowOf(dialogo()).getView();
		assertEquals("Alérgenos de Tarta de queso", ((TextView) alergenos.getChildAt(0)).getText().toString());
		dialogo().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		detalles = dialogo();
		detalles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Artículos relacionados de Tarta de queso [Flan casero]", shadowOf(dialogo()).getTitle() + " " + java.util.Arrays.toString(shadowOf(dialogo()).getItems()));
	}

	/** Live: an article at or below its minimum stock on the PC (raw/stock.xml) warns when it is tapped. */
	@Test
	public void enVivoAvisoDeStockMinimo() throws Exception {
		// Article 401's minimum stock is raised from 0 to 20 with its stock at 20. With
		// "stock_min" on, 20 at a minimum of 20 counts as at the minimum and must warn. Tarta de
		// queso must add without any dialog.
		MesaDePrueba casa = new MesaDePrueba(datosPC("raw/stock.xml", "IA=\"401\" ALMACEN=\"1\" STOCK=\"20\" STOCK_MINIMO=\"0\"", "IA=\"401\" ALMACEN=\"1\" STOCK=\"20\" STOCK_MINIMO=\"20\""));
		prefs("stock_min");
		MenuActivityImagenes a = MesaDePrueba.abre(casa.intentMesaLibre(1));
		pulsaArticulo(a, "Postres", "Tarta de queso");
		assertEquals(null, dialogo());
		pulsaArticulo(a, "Postres", "Flan casero");
		assertEquals("Stock mínimo", ((TextView) dialogo().findViewById(R.id.lblPickerTitulo)).getText().toString());
	}

	/** Live, fresh start: an article the PC keeps stock of is added on a tap (the start brought the PC's warehouses). */
	@Test
	public void enVivoAnyadeArticuloConStock() throws Exception {
		// Unpatched resource data; the single Flan casero tap must add one line at 4.0 €.
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(new java.io.File("src/main/res")).intentMesaLibre(1));
		pulsaArticulo(a, "Postres", "Flan casero");
		espera(() -> lineas(a).getAdapter().getCount() == 1);
		assertEquals("Flan casero (Normal) | 4.0 €", textoLinea(a, 0));
	}

	/** Live: a sent line cut to 1 of its 2 units and deleted: on reopening the table, the PC's total follows the unit left. */
	@Test
	public void enVivoAnulaParteDeUnaLinea() throws Exception {
		MesaDePrueba casa = new MesaDePrueba(new java.io.File("src/main/res"));
		MenuActivityImagenes a = MesaDePrueba.abre(casa.intentMesaOcupada(4));
		// Table 4 starts at 41.6 €. After the caña line, shown at 1.8 €, is cut to 1 unit and
		// deleted, the reopened table must total 39.8 €, that is 41.6 − 1.8.
		assertEquals("41.6 €", ((TextView) a.findViewById(R.id.txtMenuImporte)).getText().toString());
		int cana = lineas(a).getAdapter().getCount() - 1;
		assertEquals("Caña (caña) | 1.8 €", textoLinea(a, cana));
		celda(lineas(a), cana).findViewById(R.id.txtMenuListViewArticulo).performClick();
		// A long press on the units opens the picker that sets how many units the change covers.
		celda(lineas(a), cana).findViewById(R.id.txtMenuListViewUnidades).performLongClick();
		rellenaPicker("1");
		celda(lineas(a), cana).findViewById(R.id.btnMenuListViewDelete).performClick();
		espera(() -> ShadowToast.showedToast(a.getString(R.string.orden_modificacion_enviada)));
		MenuActivityImagenes otra = MesaDePrueba.abre(casa.intentMesaOcupada(4));
		assertEquals("39.8 €", ((TextView) otra.findViewById(R.id.txtMenuImporte)).getText().toString());
	}

	/** Long press on a line's name, with the article list loaded: the local search finds its article. */
	@Test
	public void buscaEnLaListaLocal() {
		MesaDePrueba casa = new MesaDePrueba(1);
		prefs("mostrar_stock");
		// Loads the whole article list before opening, so the long press on a line's name has a
		// local list to search. It must find only Hamburguesa completa.
		new talnevo.com.android_utils.UtilsConsultasGlop().cargarTodaBD(null);
		MenuActivityImagenes a = MesaDePrueba.abre(casa.intentMesaOcupada(4));
		celda(lineas(a), 0).findViewById(R.id.txtMenuListViewArticulo).performClick();
		celda(lineas(a), 0).findViewById(R.id.txtMenuListViewArticulo).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.picker_art_encontrados), shadowOf(dialogo()).getTitle().toString());
		assertEquals("[Hamburguesa completa]", java.util.Arrays.toString(shadowOf(dialogo()).getItems()));
	}

	/** Partial charge of the lines ticked (order 27), then the tip (order 32) before going home. */
	@Test
	public void cobroParcialYPropina() {
		MesaDePrueba casa = new MesaDePrueba(1);
		prefs("pago_parcial", "propinasActivas");
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(talnevo.com.android_utils.UtilsGlop.sharedPreferences, 0)
				.edit().putString("forma_pago", "Contado").commit();
		MenuActivityImagenes a = MesaDePrueba.abre(casa.intentMesaOcupada(4));
		a.findViewById(R.id.btnMenuBackToHome).performClick();
		// Item 1 opens the charge and item 0 picks Contado, the only method stored. The negative
		// button then opens the partial charge of chosen lines.
		shadowOf(dialogo()).clickOnItem(1);
		shadowOf(dialogo()).clickOnItem(0);
		dialogo().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog parcial = dialogo();
		ListView lista = parcial.findViewById(R.id.list_articulos);
		((android.widget.Switch) celda(lista, 2).findViewById(R.id.switch_seleccion)).setChecked(true);
		assertEquals("Total selección: 18.50€", ((TextView) parcial.findViewById(R.id.tvTotal)).getText().toString());
		parcial.findViewById(R.id.btPagar).performClick();
		espera(() -> dialogo() != null && dialogo().findViewById(R.id.editTextCantidad) != null);
		((TextView) dialogo().findViewById(R.id.editTextCantidad)).setText("1,5");
		dialogo().findViewById(R.id.button3).performClick();
		espera(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.showedToast("Se ha añadido la propina correctamente."));
		assertEquals(HomeActivity.class.getName(), siguiente(a).getComponent().getClassName());
	}

	/** Live: a payment-link method charges by link (order 25): its QR is shown and polled until the PC has it paid. */
	@Test
	public void enVivoCobroPorEnlaceConQR() throws Exception {
		// The PC's payment methods, with "Tarjeta" as a payment link (SPY="1").
		java.io.File datos = datosPC("raw/fpago.xml", "D=\"Tarjeta\" SPY=\"0\"", "D=\"Tarjeta\" SPY=\"1\"");
		MesaDePrueba casa = new MesaDePrueba(datos);
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(talnevo.com.android_utils.UtilsGlop.sharedPreferences, 0)
				.edit().putString("forma_pago", "Contado,Tarjeta").commit();
		MenuActivityImagenes a = MesaDePrueba.abre(casa.intentMesaOcupada(4));
		a.findViewById(R.id.btnMenuBackToHome).performClick();
		// The first click opens the charge and the second picks Tarjeta, the second method stored.
		// Its patched SPY="1" makes it a payment link shown as a QR.
		shadowOf(dialogo()).clickOnItem(1);
		shadowOf(dialogo()).clickOnItem(1);
		espera(() -> dialogo() != null && dialogo().findViewById(R.id.imQr) != null);
		assertNotNull(dialogo().findViewById(R.id.imQr));
		// Ticket 1305 is table 4's. Marking its link paid must turn the QR dialog into the success
		// view. Idling 2 s more of looper time then lets the screen start HomeActivity.
		assertTrue(MesaDePrueba.pc.pagaEnlace("1305"));
		espera(() -> dialogo() != null && dialogo().findViewById(R.id.imExito) != null);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(HomeActivity.class.getName(), siguiente(a).getComponent().getClassName());
	}

	/** A copy of the app's demo data for the PC, with text replaced in the files named: {file, from, to}... */
	public static java.io.File datosPC(String... ficheroDeA) throws Exception {
		java.io.File datos = java.nio.file.Files.createTempDirectory("pc").toFile();
		for (String dir : new String[]{"raw", "xml"}) {
			new java.io.File(datos, dir).mkdirs();
			// Copies every file from src/main/res/raw and src/main/res/xml into a fresh temporary
			// folder, so patches never touch the real resources.
			for (java.io.File f : new java.io.File("src/main/res", dir).listFiles())
				java.nio.file.Files.copy(f.toPath(), new java.io.File(datos, dir + "/" + f.getName()).toPath());
		}
		for (int i = 0; i < ficheroDeA.length; i += 3) {
			java.nio.file.Path f = new java.io.File(datos, ficheroDeA[i]).toPath();
			java.nio.file.Files.write(f, new String(java.nio.file.Files.readAllBytes(f), "UTF-8").replace(ficheroDeA[i + 1], ficheroDeA[i + 2]).getBytes("UTF-8"));
		}
		return datos;
	}

	/** The PC's data with "Flan casero" as a size-and-colour article (TYC="1"): size S red and size M blue. */
	static java.io.File datosConTallas() throws Exception {
		// The second triple replaces the start of article 401's NORMAL format row with a whole
		// GRANDE row (size M, blue). That is followed by the same start of the NORMAL row, now
		// with size S and red. The original row's remaining attributes then close that second row.
		return datosPC("raw/art_tpv.xml", "DC=\"FLAN CASERO\" FV=\"4\" IG=\"4\" FF=\"1\" TYC=\"0\"", "DC=\"FLAN CASERO\" FV=\"4\" IG=\"4\" FF=\"1\" TYC=\"1\"",
				"raw/art_format.xml", "<N1 IA=\"401\" FN=\"1\" NF=\"NORMAL\" CB=\"0\" SE=\"0\" SL=\"0\" CT=\"\" GS=\"\" DTA=\"\" DCO=\"\"",
				"<N1 IA=\"401\" FN=\"2\" NF=\"GRANDE\" CB=\"0\" SE=\"0\" SL=\"0\" CT=\"\" GS=\"\" DTA=\"M\" DCO=\"AZUL\" DCOM=\"\" T1=\"5,00\" T2=\"5,50\" AC=\"0\" AX=\"1\" EM=\"0\" SPM=\"0\" PC=\"0\" TMS=\"\" IG=\"4\" CA=\"0\" DL=\"0\" PA=\"0\" NE=\"0\" CBF=\"\"/>"
						+ "<N1 IA=\"401\" FN=\"1\" NF=\"NORMAL\" CB=\"0\" SE=\"0\" SL=\"0\" CT=\"\" GS=\"\" DTA=\"S\" DCO=\"ROJO\"");
	}

	/** In the stock filter dialog f, ticks the size talla and shows the stock filtered: the sizes of its rows. */
	static String filtraPorTalla(android.app.Dialog f, String talla) {
		// Opens the size choice, ticks the size by its index among the items and confirms. button2
		// then shows the filtered stock. If the size is missing, indexOf gives -1 and the click
		// fails. In enVivoStockFiltradoPorTalla the result is [Talla, M]: a first row whose size
		// cell reads Talla, then one row for M.
		f.findViewById(R.id.spTalla).performClick();
		AlertDialog marcar = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(marcar).clickOnItem(java.util.Arrays.asList(shadowOf(marcar).getItems()).indexOf(talla));
		marcar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		f.findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView stock = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rvAlmacenesLocal);
		java.util.List<String> tallas = new java.util.ArrayList<>();
		for (int i = 0; i < stock.getAdapter().getCount(); i++) tallas.add(((TextView) celda(stock, i).findViewById(R.id.tvTalla)).getText().toString());
		return tallas.toString();
	}

	/** Live: a size-and-colour article's stock goes through the filter; ticking a size keeps only its formats. */
	@Test
	public void enVivoStockFiltradoPorTalla() throws Exception {
		MesaDePrueba casa = new MesaDePrueba(datosConTallas());
		prefs("mostrar_stock");
		MenuActivityImagenes a = MesaDePrueba.abre(casa.intentMesaLibre(1));
		celda((GridView) a.findViewById(R.id.grViewFamilias), "Postres").performClick();
		celda((GridView) a.findViewById(R.id.grViewArticulos), "Flan casero").performLongClick();
		dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Talla, M]", filtraPorTalla(dialogo(), "M"));
	}

	/** Live: the images the PC links to an article are downloaded (HTTP on this machine) and shown from its details. */
	@Test
	public void enVivoImagenesRelacionadas() throws Exception {
		java.io.ByteArrayOutputStream gif = new java.io.ByteArrayOutputStream();
		// An 8x8 GIF is written in memory, so the downloaded file's size can be compared with it
		// byte for byte.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gif);
		// Port 0 lets the system pick a free port, which is read back to build the image link for
		// article 401.
		com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/flan.gif", h -> { h.sendResponseHeaders(200, gif.size()); h.getResponseBody().write(gif.toByteArray()); h.close(); });
		web.start();
		try {
			MesaDePrueba casa = new MesaDePrueba(new java.io.File("src/main/res"));
			MesaDePrueba.pc.enlazaImagen(401, "http://127.0.0.1:" + web.getAddress().getPort() + "/flan.gif");
			prefs("mostrar_imagen");
			MenuActivityImagenes a = MesaDePrueba.abre(casa.intentMesaLibre(1));
			celda((GridView) a.findViewById(R.id.grViewFamilias), "Postres").performClick();
			celda((GridView) a.findViewById(R.id.grViewArticulos), "Flan casero").performLongClick();
			// The info dialog's negative button opens the details, whose pager must hold one
			// image. The download folder must hold exactly one file of the GIF's size.
			dialogo().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			espera(() -> dialogo() != null && dialogo().findViewById(R.id.isRelacionados) != null);
			androidx.viewpager.widget.ViewPager imagenes = dialogo().findViewById(R.id.isRelacionados);
			assertEquals(1, imagenes.getAdapter().getCount());
			java.io.File[] bajadas = new java.io.File(talnevo.com.android_utils.UtilsGlop.SDcardPathTalneVo + "ImagenesRelacionadas").listFiles();
			assertEquals(1, bajadas.length);
			assertEquals(gif.size(), bajadas[0].length());
		} finally {
			// The server is stopped in finally, so it does not outlive a failed assertion.
			web.stop(0);
		}
	}

	/** Live: a super-family (SU="1") shows its sub-families from the PC (GET_XML=24), also as the first family on opening; a sub-family shows its articles. */
	@Test
	public void enVivoSubfamilias() throws Exception {
		// BEBIDAS becomes a super-family (SU="1"), a new family 7 AGUAS is added with FP="1", and
		// AGUA MINERAL moves from family 1 to family 7.
		java.io.File datos = datosPC("raw/fam_tpv.xml", "<N5 ID=\"1\" D=\"BEBIDAS\" EP=\"0\" EM=\"0\" SU=\"0\"/>",
				"<N5 ID=\"1\" D=\"BEBIDAS\" EP=\"0\" EM=\"0\" SU=\"1\"/><N5 ID=\"7\" D=\"AGUAS\" EP=\"0\" EM=\"0\" SU=\"0\" FP=\"1\"/>",
				"raw/art_tpv.xml", "DC=\"AGUA MINERAL\" FV=\"1\"", "DC=\"AGUA MINERAL\" FV=\"7\"");
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(datos).intentMesaLibre(1));
		GridView grid = a.findViewById(R.id.grViewArticulos);
		// Right after opening, the article grid must already show Aguas, since the first family on
		// opening is the super-family.
		celda(grid, "Aguas");
		celda((GridView) a.findViewById(R.id.grViewFamilias), "Postres").performClick();
		celda((GridView) a.findViewById(R.id.grViewFamilias), "Bebidas").performClick();
		// Going to Postres and back to Bebidas must show only its one sub-family. Tapping Aguas
		// must show only its one article.
		assertEquals(1, grid.getAdapter().getCount());
		celda(grid, "Aguas").performClick();
		assertEquals(1, grid.getAdapter().getCount());
		celda(grid, "Agua mineral");
	}

	/** Live: a combined article (CB="1") offers the articles of its associated family; the one picked joins its line. */
	@Test
	public void enVivoArticuloCombinado() throws Exception {
		// The new article 701 and its format are spliced in just before the closing tags </B2> and
		// </B1>. The format is marked combined (CB="1") with GS="4".
		java.io.File datos = datosPC("raw/art_tpv.xml", "</B2>", "<N2 ID=\"701\" D=\"CAFÉ CON POSTRE\" DC=\"CAFÉ CON POSTRE\" FV=\"1\" IG=\"1\" FF=\"1\" TYC=\"0\" CBL=\"\" ALG=\"\" DLA=\"\"/></B2>",
				"raw/art_format.xml", "</B1>", "<N1 IA=\"701\" FN=\"1\" NF=\"NORMAL\" CB=\"1\" SE=\"0\" SL=\"0\" CT=\"0\" GS=\"4\" DTA=\"\" DCO=\"\" DCOM=\"\" T1=\"5,00\" T2=\"5,50\" AC=\"0\" AX=\"0\" EM=\"0\" SPM=\"0\" PC=\"0\" TMS=\"\" IG=\"1\" CA=\"0\" DL=\"0\" PA=\"0\" NE=\"0\" CBF=\"\"/></B1>");
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(datos).intentMesaLibre(1));
		pulsaArticulo(a, "Bebidas", "Café con postre");
		espera(() -> dialogo() != null && dialogo().findViewById(R.id.listCombinados) != null);
		GridView combinados = dialogo().findViewById(R.id.listCombinados);
		assertEquals(2, combinados.getAdapter().getCount());
		celda(combinados, "Flan casero").performClick();
		espera(() -> lineas(a).getAdapter().getCount() == 1);
		// The picked article joins the line's text after "Y". The 5.0 € matches the 5,00 written
		// as T1 in the added format.
		assertEquals("Café con postre (Combinado)  Y  Flan casero | 5.0 €", textoLinea(a, 0));
	}

	/** Live: a combined article whose extras join its line (CT="1"): an extra's format with a supplement prices the line. */
	@Test
	public void enVivoCombinadoConExtras() throws Exception {
		java.io.File datos = datosPC("raw/art_tpv.xml", "</B2>", "<N2 ID=\"701\" D=\"GINEBRA\" DC=\"GINEBRA\" FV=\"1\" IG=\"1\" TYC=\"0\" CBL=\"\" ALG=\"\" DLA=\"\"/></B2>",
				"raw/art_format.xml", "</B1>", "<N1 IA=\"701\" FN=\"1\" NF=\"NORMAL\" CB=\"1\" SE=\"0\" SL=\"0\" CT=\"1\" GS=\"1\" DTA=\"\" DCO=\"\" DCOM=\"\" T1=\"6,00\" T2=\"6,50\" AC=\"0\" AX=\"0\" EM=\"0\" SPM=\"0\" PC=\"0\" TMS=\"\" IG=\"1\" CA=\"0\" DL=\"0\" PA=\"0\" NE=\"0\" CBF=\"\"/></B1>",
				"raw/art_format.xml", "<N1 IA=\"102\" FN=\"1\" NF=\"NORMAL\" CB=\"0\" SE=\"0\" SL=\"0\"", "<N1 IA=\"102\" FN=\"1\" NF=\"NORMAL\" CB=\"0\" SE=\"0\" SL=\"1,30\"");
		MenuActivityImagenes a = MesaDePrueba.abre(new MesaDePrueba(datos).intentMesaLibre(1));
		pulsaArticulo(a, "Bebidas", "Ginebra");
		espera(() -> dialogo() != null && dialogo().findViewById(R.id.listCombinados) != null);
		GridView extras = dialogo().findViewById(R.id.listCombinados);
		// performItemClick calls the grid's item listener with the position given. The fixed 3
		// must be Refresco's place among the extras.
		extras.performItemClick(celda(extras, "Refresco"), 3, 0);
		ListView formatos = dialogo().findViewById(R.id.listArticulos);
		// Picking the first format of the extra must finish the line as "Ginebra  Y  Refresco
		// (Normal)" at 3.5 €.
		celda(formatos, 0).findViewById(R.id.tvTexto).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ginebra  Y  Refresco (Normal) | 3.5 €", textoLinea(a, 0));
	}
}

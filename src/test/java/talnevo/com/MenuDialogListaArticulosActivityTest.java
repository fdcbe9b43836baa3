/*
 * Robolectric tests that open MenuDialogListaArticulosActivity with an Intent carrying a ticket, a
 * table, an employee, occupied tables, a tariff and a notes flag, then click its views and check
 * what it shows or starts. The ticket comes from one of three sources: demo data after the splash,
 * a BackOffice server started inside the test, or the MenuActivityImagenesTest helpers. Static
 * UtilsApp flags and sockets are shared with other tests, so each one that changes them restores
 * them in a finally block. The fila helper lays out the list so its row views can be clicked.
 */
package talnevo.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import java.io.File;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import backoffice.BackOffice;
import talnevo.com.android_utils.UtilsConsultasGlop;
import talnevo.com.android_xml.XMLconfiguracion;
import talnevo.com.clases_simples.Configuracion;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talnevo.com.android_utils.UtilsApp;
import talnevo.com.android_utils.UtilsGlop;
import talnevo.com.android_xml.XMLempleados;
import talnevo.com.android_xml.XMLmesas;
import talnevo.com.android_xml.XMLtickets;
import talnevo.com.clases_compuestas.TB_Ticket;
import talnevo.com.clases_simples.Mesa;
import telnedex.gd2017.R;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogListaArticulosActivityTest {

	@Test
	public void estadoDeLineasMarcadasYAparcar() {
		SplashActivity splash = talnevo.com.android_xml.DatosDemo.inicia();
		// The empty loop takes every activity the splash queued, so the later
		// getNextStartedActivity call on the dialog sees only intents the dialog itself started.
		while (shadowOf(splash).getNextStartedActivity() != null) { }
		TB_Ticket ticket = XMLtickets.convertStringToTicket(UtilsGlop.getXMLtoString(1309));
		// The flag is set before putExtra so the copy placed in the Intent carries it.
		ticket.setImprimeLineaPedido("0");
		Intent i = new Intent(UtilsApp.getContext(), MenuDialogListaArticulosActivity.class);
		i.putExtra("ticket", ticket);
		i.putExtra("mesa", XMLmesas.readMesasXML().get(6));
		i.putExtra("empleado", XMLempleados.readEmpleadosXML().get(0));
		i.putExtra("mesasOcupadas", new ArrayList<Mesa>());
		i.putExtra("tarifaSalActual", 1);
		i.putExtra("modoNotas", false);
		// setup() runs the activity through create, start and resume, so its views exist before
		// findViewById is called.
		MenuDialogListaArticulosActivity a = Robolectric.buildActivity(MenuDialogListaArticulosActivity.class, i).setup().get();
		ListView filas = a.findViewById(R.id.listViewMenuDialogListaArticulos);
		// The check only requires at least one row per ticket line, so extra rows still pass.
		assertTrue(filas.getAdapter().getCount() >= ticket.getTickets_lin().size());

		((Switch) a.findViewById(R.id.checkBoxTodos)).setChecked(true);
		// With the select-all switch on, both buttons act on every line, and idling the main
		// looper runs any work they posted before the next Intent is read.
		a.findViewById(R.id.btnParaServir).performClick();
		a.findViewById(R.id.btnPickerAparcar).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent vuelta = shadowOf(a).getNextStartedActivity();
		assertEquals(MenuActivityImagenes.class.getName(), vuelta.getComponent().getClassName());
		assertEquals(Boolean.TRUE, vuelta.getSerializableExtra("ojito"));
		TB_Ticket aparcado = (TB_Ticket) vuelta.getSerializableExtra("ticket");
		// The parked ticket is read from the returned Intent, not from the local ticket, so this
		// checks what the activity hands on.
		assertEquals(2, aparcado.getTickets_lin().get(0).getEstado());
	}

	/** En vivo contra el back office de prueba (127.0.0.1): cambiar el precio de una línea enviada con decimales (fila y total lo siguen) y anularla. */
	@Test
	public void anulaLineaEnviadaYCambiaPrecioEnVivo() throws Exception {
		talnevo.com.android_xml.DatosDemo.rutas();
		// The port returned here becomes the BackOffice terminal port and the configuration's
		// write port.
		int puertoTerminal = talnevo.com.android_xml.DatosDemo.enWifi();
		BackOffice pc = new BackOffice(new File("src/main/res"), puertoTerminal);
		try {
			Configuracion conf = new Configuracion();
			conf.setDireccionIPHost("127.0.0.1");
			// The port returned by arranca becomes the read port, so the configuration points at
			// the server started just above.
			conf.setPuertoLectura(pc.arranca(0));
			conf.setPuertoEscritura(puertoTerminal);
			// The old configuration file is deleted and the directory is created, so
			// writeConfiguracionXML writes fresh settings that the splash then loads.
			new File(UtilsGlop.getPathByNumXml(4)).delete();
			new File(UtilsGlop.SDcardPathTalneVo).mkdirs();
			XMLconfiguracion.writeConfiguracionXML(conf);
			// Demo mode stays off only inside the try and is set back to true in finally, even
			// when an assertion fails.
			UtilsApp.setVersionDemo(false);
			SplashActivity splash = talnevo.com.android_xml.DatosDemo.inicia();
			while (shadowOf(splash).getNextStartedActivity() != null) { }
			String r = UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(7));
			// The ticket XML is the reply without its first 11 characters and without everything
			// from the last ';' onward.
			TB_Ticket ticket = XMLtickets.convertStringToTicket(r.substring(11, r.lastIndexOf(';')));
			ticket.setImprimeLineaPedido("0");
			Intent i = new Intent(RuntimeEnvironment.getApplication(), MenuDialogListaArticulosActivity.class);
			i.putExtra("ticket", ticket);
			i.putExtra("mesa", new Mesa(7));
			i.putExtra("empleado", XMLempleados.readEmpleadosXML().get(0));
			i.putExtra("mesasOcupadas", new ArrayList<Mesa>());
			i.putExtra("tarifaSalActual", 1);
			i.putExtra("modoNotas", false);
			MenuDialogListaArticulosActivity a = Robolectric.buildActivity(MenuDialogListaArticulosActivity.class, i).setup().get();

			// A click selects row 1, then a long press on its price opens the price dialog.
			fila(a, 1).findViewById(R.id.txtMenuListViewArticulo).performClick();
			fila(a, 1).findViewById(R.id.txtMenuListViewPrecio).performLongClick();
			Dialog precio = ShadowDialog.getLatestDialog();
			// Characters are appended one at a time, as separate key presses would be.
			for (char tecla : "12.90".toCharArray()) ((EditText) precio.findViewById(R.id.txtPicker)).append(String.valueOf(tecla));
			precio.findViewById(R.id.btnPickerAceptar).performClick();
			assertEquals(12.9f, ticket.getTickets_lin().get(1).getImporteUd(), 0.001f);
			// Both texts are joined into one string, so a single assertion checks the row total
			// and the ticket total together.
			assertEquals("12.9 € | 32.60 €", ((TextView) fila(a, 1).findViewById(R.id.txtMenuListViewPrecioAcumulado)).getText() + " | " + ((TextView) a.findViewById(R.id.txtMenuDialogImporte)).getText());
			// The marker holds the line's id, and finding it in the server reply shows the line
			// had already been sent.
			String enviada = "IL=\"" + ticket.getTickets_lin().get(1).getIdLinTicket() + "\"";
			assertTrue(r.contains(enviada));
			((Switch) fila(a, 1).findViewById(R.id.checkBox)).setChecked(true);
			a.findViewById(R.id.btnPickerEliminar).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btnPickerAceptar).performClick();
			// Polls the server up to 100 times with 20 ms pauses, about two seconds in all, and
			// stops early once the line is gone.
			for (int n = 0; n < 100 && UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(7)).contains(enviada); n++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertFalse(UtilsConsultasGlop.ordenGlop_PedirMesa(new Mesa(7)).contains(enviada));

		} finally {
			UtilsApp.setVersionDemo(true);
			// Stops the server and closes the static sockets so that later tests do not reuse
			// them.
			pc.para();
			if (UtilsApp.getServerSocket() != null) UtilsApp.getServerSocket().close();
			if (UtilsApp.getClientSocket() != null) UtilsApp.getClientSocket().close();
		}
	}

	/** A line not yet sent whose article takes no free description: its long-pressed name gives the red toast, and the list stays. */
	@Test
	public void descripcionLibreNoAdmitida() {
		MenuActivityImagenes m = MenuActivityImagenesTest.conLinea("Bebidas", "Agua mineral");
		m.findViewById(R.id.btnMenuListaArticulosZoom2).performClick();
		// The zoom button click queues the Intent that siguiente returns, and that Intent opens
		// the dialog.
		MenuDialogListaArticulosActivity a = Robolectric.buildActivity(MenuDialogListaArticulosActivity.class, MenuActivityImagenesTest.siguiente(m)).setup().get();
		fila(a, 0).findViewById(R.id.txtMenuListViewArticulo).performLongClick();
		assertEquals(a.getString(R.string.error_art_no_descripcion_libre), ShadowToast.getTextOfLatestToast());
		// The toast view's background is a ColorDrawable, so its colour can be compared with
		// Color.RED.
		assertEquals(Color.RED, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
		assertFalse(a.isFinishing());
	}

	/** A price with decimals and the plus button: the price goes up by one. */
	@Test
	public void precioConDecimalesYBotonMas() {
		MenuActivityImagenes m = MenuActivityImagenesTest.conLinea("Bebidas", "Agua mineral");
		m.findViewById(R.id.btnMenuListaArticulosZoom2).performClick();
		MenuDialogListaArticulosActivity a = Robolectric.buildActivity(MenuDialogListaArticulosActivity.class, MenuActivityImagenesTest.siguiente(m)).setup().get();
		// Price editing is turned on only after the activity is built, and finally sets it back to
		// "0".
		UtilsApp.setPuedeModificarPrecio("1");
		try {
			fila(a, 0).findViewById(R.id.txtMenuListViewArticulo).performClick();
			fila(a, 0).findViewById(R.id.txtMenuListViewPrecio).performLongClick();
			Dialog precio = ShadowDialog.getLatestDialog();
			EditText importe = precio.findViewById(R.id.txtPicker);
			importe.setText("1.50");
			precio.findViewById(R.id.btMas).performClick();
			// "1.50" plus one gives 2.5, which the field shows without the trailing zero.
			assertEquals("2.5", importe.getText().toString());
		} finally {
			UtilsApp.setPuedeModificarPrecio("0");
		}
	}

	/**
	 * Row views do not exist until the ListView has been measured and laid out, so it is given a
	 * fixed 480 by 1500 size first. getChildAt counts from the first visible row and returns null
	 * when n is past the rows that fit.
	 */
	private static View fila(MenuDialogListaArticulosActivity a, int n) {
		ListView lista = a.findViewById(R.id.listViewMenuDialogListaArticulos);
		lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 1500);
		return lista.getChildAt(n);
	}
}

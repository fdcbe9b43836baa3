/*
 * Checks that ControladorNaranjito prints a ticket through the Sunmi inner-printer AIDL service.
 * ImpresoraSunmi implements that service, and Robolectric hands it over when the controller binds.
 * It collects everything printed in papel, and the text printed while centred in centrado. The
 * tests build one fixed licence and ticket in imprimirTicket, idle the main looper so the
 * connection is delivered, and then wait on terminado. The second test sets sinPapel, so every
 * print call reports an error through the callback instead of printing.
 */
package com.example.usuario.pruebanaranjito3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

@RunWith(RobolectricTestRunner.class)
public class ControladorNaranjitoTest {

	/**
	 * The Sunmi inner-printer service: the paper it prints, and what it printed centred. Without
	 * paper it prints nothing and raises the error through the callback.
	 */
	static class ImpresoraSunmi extends IWoyouService.Stub {
		/**
		 * Every text the service was asked to print, in order; printColumnsText adds its columns
		 * as Arrays.toString.
		 */
		final StringBuilder papel = new StringBuilder();
		final StringBuilder centrado = new StringBuilder();
		/**
		 * Released once a text starting with GRACIAS arrives, whether or not there was paper, so
		 * both tests can wait for the end of the ticket.
		 */
		final CountDownLatch terminado = new CountDownLatch(1);
		/**
		 * Last value given to setAlignment; printerInit resets it to 0, and 1 means centred.
		 */
		int alineacion;
		boolean sinPapel;

		private void imprimir(String texto, ICallback c) throws RemoteException {
			// Without paper nothing is kept, and error code -1 goes to the callback.
			if (sinPapel) {
				c.onRaiseException(-1, "sin papel");
			} else {
				papel.append(texto);
				if (alineacion == 1) {
					centrado.append(texto);
				}
			}
			if (texto.startsWith("GRACIAS")) {
				terminado.countDown();
			}
		}

		@Override public void printerInit(ICallback c) { alineacion = 0; }
		@Override public void printerSelfChecking(ICallback c) { }
		@Override public void getPrintedLength(ICallback c) { }
		@Override public String getServiceVersion() { return "1.0.0"; }
		@Override public void lineWrap(int n, ICallback c) throws RemoteException { for (int i = 0; i < n; i++) imprimir("\n", c); }
		@Override public void sendRAWData(byte[] datos, ICallback c) { }
		@Override public void setAlignment(int a, ICallback c) { alineacion = a; }
		@Override public void setFontSize(float tamanyo, ICallback c) { }
		@Override public void printTextWithFont(String t, String f, float tamanyo, ICallback c) throws RemoteException { imprimir(t, c); }
		@Override public void printText(String t, ICallback c) throws RemoteException { imprimir(t, c); }
		@Override public void printColumnsText(String[] t, int[] an, int[] al, ICallback c) throws RemoteException { imprimir(Arrays.toString(t), c); }
		@Override public void printBitmap(Bitmap b, ICallback c) { }
		@Override public void printBarCode(String d, int s, int h, int w, int p, ICallback c) throws RemoteException { imprimir(d, c); }
		@Override public void printQRCode(String d, int m, int e, ICallback c) throws RemoteException { imprimir(d, c); }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ImpresoraSunmi impresora = new ImpresoraSunmi();

	/** As HomeActivity.imprimirEnNaranjito does, on a ticket of table 4; true if bound. */
	private boolean imprimirTicket() {
		// Any bindService to this component receives impresora as the bound binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService"), impresora);
		Licencia licencia = new Licencia("Bar Pepe S.L.", "Bar Pepe", "C/ Mayor 1", "46001", "Valencia",
				"960000000", "b12345678");
		ArrayList<TicketNaranjito_Lin> lineas = new ArrayList<>();
		lineas.add(new TicketNaranjito_Lin(2, "Caña", 1.5, 3.0));
		ArrayList<TicketNaranjito_Imp> impuestos = new ArrayList<>();
		impuestos.add(new TicketNaranjito_Imp(10, 2.73, 0.27));
		// The table number 4 comes back on the paper as Mesa 4, and the waiter's name after Le
		// atendió.
		TicketNaranjito ticket = new TicketNaranjito("1", "17/12/2026", "13:05", "1", "1305", "4",
				lineas, impuestos, "contado", 3.0, 3.0, "Ana");

		// True means the bind request was accepted; printing only starts once the connection is
		// delivered on the main looper.
		return new ControladorNaranjito(app, "FACTURA SIMPLIFICADA").iniciarNaranjito(licencia, ticket);
	}

	@Test
	public void imprimeElTicketEnLaImpresoraSunmi() throws Exception {
		assertTrue(imprimirTicket());
		// The controller also starts a service, here with an empty package and action.
		Intent servicio = shadowOf(app).getNextStartedService();
		assertEquals("", servicio.getPackage());
		assertEquals("", servicio.getAction());
		// Runs the main looper so the pending service connection is delivered and printing starts.
		shadowOf(Looper.getMainLooper()).idle();

		// Waits up to 5 seconds for the GRACIAS line before reading what was printed.
		assertTrue(impresora.terminado.await(5, TimeUnit.SECONDS));
		String papel = impresora.papel.toString();
		// The centred header is the business name, a blank line, the company name, the address,
		// the postcode with the city in upper case, the phone, and the tax id in upper case
		// (b12345678 becomes B12345678).
		assertTrue(impresora.centrado.toString().startsWith(
				"Bar Pepe\n\nBar Pepe S.L.\nC/ Mayor 1\n46001 VALENCIA\n960000000\nB12345678\n"));
		assertTrue(papel, papel.contains("\nJustif. Factura Simplificada\n17/12/2026 13:05 Mesa 4\n"));
		// The column header is followed by the line's quantity 2 and the article Caña.
		assertTrue(papel, papel.contains("Und   Articulo             Total\n2    Caña"));
		assertTrue(papel, papel.contains("Le atendió Ana\nGRACIAS POR SU VISITA"));
	}

	@Test
	public void errorDeLaImpresoraNoCierraLaApp() throws Exception {
		// Every print call now reports -1 through the callback; the test checks that the app goes
		// on and the paper stays empty.
		impresora.sinPapel = true;
		assertTrue(imprimirTicket());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(impresora.terminado.await(5, TimeUnit.SECONDS));
		// A second idle runs any work posted to the main thread after the error.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", impresora.papel.toString());
	}
}

/*
 * Tests the lateral-key and printer paths that go through bound AIDL services. Two Stub subclasses
 * play the device's processes, DispositivoCalmefen binds them to their actions, and after init and
 * an idle of the main looper the SDK helpers CsLateralKey and ServiceUtilIOPrint call into them.
 * The services record what arrives, so each test checks both the SDK's answers and the state on
 * the service side.
 */
package com.calmefen.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.IInterface;
import android.os.Looper;

import com.calmefen.sdk.hardware.CsLateralKey;
import com.calmefen.sdk.utils.ServiceUtilIOPrint;
import com.mediatek.settings.service.VolumeButtonManager;
import com.ralvetia.printraw.PrintIOInterface;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiciosAidlTest {

	/** The side-key settings service of the device (another process): the app each key opens. */
	static class ServicioTeclas extends VolumeButtonManager.Stub {
		/**
		 * Only these packages can be assigned; any other package makes the setter return false and
		 * leaves teclas unchanged.
		 */
		final List<String> apps = Arrays.asList("telnedex.gd2017", "com.android.camera");
		final Map<String, String> teclas = new LinkedHashMap<>();

		@Override
		public boolean setUpButtonPressed(String paquete, String tecla) {
			// Up and down assignments share one map, keyed by "arriba" or "abajo" plus the key
			// name, e.g. "arriba F1".
			return asignar("arriba " + tecla, paquete);
		}

		@Override
		public boolean setDownButtonPressed(String paquete, String tecla) {
			return asignar("abajo " + tecla, paquete);
		}

		private boolean asignar(String tecla, String paquete) {
			if (!apps.contains(paquete)) {
				return false;
			}
			teclas.put(tecla, paquete);
			return true;
		}

		@Override
		public List<String> getAppList() {
			return apps;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			return null;
		}
	}

	/** The printer's raw IO service (another process): power, and the bytes sent to the printer. */
	static class ServicioPrintIO extends PrintIOInterface.Stub {
		boolean encendida;
		final ByteArrayOutputStream recibido = new ByteArrayOutputStream();

		@Override
		public boolean powerOn(boolean encender) {
			encendida = encender;
			return true;
		}

		/** Answers an ESC/POS real-time status request (DLE EOT n) with "online, no error". */
		@Override
		public byte[] transmit(byte[] datos, int longitud) {
			// While the printer is powered off, nothing is recorded and an empty reply is
			// returned.
			if (!encendida) {
				return new byte[0];
			}
			recibido.write(datos, 0, longitud);
			// Only a three-byte buffer starting 0x10 0x04 gets the one-byte reply; any other
			// buffer is still recorded but gets an empty reply.
			boolean estado = longitud == 3 && datos[0] == 0x10 && datos[1] == 0x04;
			return estado ? new byte[]{0x12} : new byte[0];
		}

		@Override
		public boolean getPowerState() {
			return encendida;
		}

		@Override
		public void transmitNew(byte[] datos, int longitud) {
			// transmitNew has no reply, and it records bytes only while the printer is powered on.
			if (encendida) {
				recibido.write(datos, 0, longitud);
			}
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			return null;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ServicioTeclas teclas = new ServicioTeclas();
	private final ServicioPrintIO printIO = new ServicioPrintIO();

	@After
	public void desligar() {
		CalmefenAPI.unbind(app);
	}

	@Test
	public void teclasLateralesPorElServicio() throws Exception {
		DispositivoCalmefen.preparar(app, teclas, printIO);
		CalmefenAPI.init(app);
		// The binding is delivered through the main looper, so the looper is idled before the
		// helpers are used.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(teclas.apps, CsLateralKey.getAvailableAppList());
		assertTrue(CsLateralKey.setUpButtonBehavior("telnedex.gd2017", "F1"));
		assertFalse(CsLateralKey.setDownButtonBehavior("com.no.instalada", "F2"));
		// The rejected down-key call added no entry, so only the up assignment is in the map.
		assertEquals("{arriba F1=telnedex.gd2017}", teclas.teclas.toString());

		// After unbind the helpers no longer reach the service: the setter returns false and the
		// app list comes back empty rather than null.
		CalmefenAPI.unbind(app);
		assertFalse(CsLateralKey.setDownButtonBehavior("com.android.camera", "F2"));
		assertTrue(CsLateralKey.getAvailableAppList().isEmpty());
	}

	@Test
	public void impresoraPorElServicioIO() throws Exception {
		DispositivoCalmefen.preparar(app, teclas, printIO);
		CalmefenAPI.init(app);
		shadowOf(Looper.getMainLooper()).idle();

		PrintIOInterface io = ServiceUtilIOPrint.getiMyAidlInterface();
		assertFalse(io.getPowerState());
		assertTrue(io.powerOn(true));
		assertTrue(io.getPowerState());
		// A status request sent through transact gets back exactly the reply built by
		// ServicioPrintIO.transmit.
		assertArrayEquals(new byte[]{0x12}, io.transmit(new byte[]{0x10, 0x04, 0x01}, 3));
		io.transmitNew(new byte[]{'H', 'o', 'l', 'a', 0x0A}, 5);
		// Bytes from transmit and from transmitNew end up in recibido one after the other, in call
		// order.
		assertArrayEquals(new byte[]{0x10, 0x04, 0x01, 'H', 'o', 'l', 'a', 0x0A}, printIO.recibido.toByteArray());
	}
}

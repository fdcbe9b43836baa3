/*
 * Tests UsbPrinterPort against Robolectric's shadow UsbManager. impresora builds a fake printer
 * device with one printer-class interface and two bulk endpoints. The tests register it with
 * permission granted, then check how the port names, opens, writes to and watches it. The first
 * test reads back what the port sent out of the shadow connection, which it takes from the port's
 * private connection field.
 */
package com.cydalin.port;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UsbPrinterPortTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);

	/** A USB printer: interface 0 with a bulk IN endpoint (0) and a bulk OUT endpoint (1). */
	private static UsbDevice impresora(String nombre, int vendedor, int producto) {
		// Interface 0 of class USB_CLASS_PRINTER; the trailing 1 and 2 fill the subclass and
		// protocol slots of the platform's UsbInterface constructor.
		UsbInterface interfaz = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
		// Address 0x81 has the direction bit 0x80 set, so it is the IN endpoint, and 0x01 is OUT;
		// both move 64-byte bulk packets.
		interfaz.setEndpoints(new Parcelable[]{
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration configuracion = new UsbConfiguration(1, null, 0, 0);
		configuracion.setInterfaces(new Parcelable[]{interfaz});
		return new UsbDevice.Builder(nombre, vendedor, producto, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[]{configuracion}, null, false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String paquete) {
						// An empty serial is enough here; the tests never read it.
						return "";
					}
				});
	}

	@Test
	public void abreYEscribeEnLaImpresora() throws Exception {
		// The true argument grants permission for the device, so open can reach it without asking
		// the user.
		shadowOf(usb).addOrUpdateUsbDevice(impresora("/dev/bus/usb/001/002", 0x0525, 0xA702), true);
		UsbPrinterPort puerto = new UsbPrinterPort(app, 0);
		// The name holds the product id, then the vendor id, in lower-case hex without leading
		// zeros, followed by USB and the index: 0xA702 and 0x0525 give [a702-525]USB0.
		assertArrayEquals(new String[]{"[a702-525]USB0"}, puerto.getDeviceNames(true));

		assertEquals(0, puerto.open());
		byte[] ticket = "Mesa 4\n".getBytes("US-ASCII");
		assertEquals(ticket.length, puerto.write(ticket));
		// One byte longer than the ticket, because the bytes read back start with a zero byte
		// before the text, as the next assert expects.
		byte[] recibido = new byte[ticket.length + 1];
		UsbDeviceConnection conexion = ReflectionHelpers.getField(puerto, "connection");
		shadowOf(conexion).readOutgoingData(recibido);
		assertArrayEquals("\0Mesa 4\n".getBytes("US-ASCII"), recibido);
		puerto.close();
	}

	@Test
	public void sinImpresoraONoPreparada() {
		UsbDevice otra = impresora("/dev/bus/usb/001/003", 0x1234, 0x0001);
		shadowOf(usb).addOrUpdateUsbDevice(otra, true);
		// The two-argument constructor does not find a device with vendor 0x1234 and product
		// 0x0001 and returns -1; passing 0x0001 and 0x1234 explicitly lets open find it and return
		// 0.
		assertEquals(-1, new UsbPrinterPort(app, 0).open());
		assertEquals(0, new UsbPrinterPort(app, 0, 0x0001, 0x1234).open());

		UsbDevice impresora = impresora("/dev/bus/usb/001/004", 0x0483, 0x5740);
		shadowOf(usb).addOrUpdateUsbDevice(impresora, true);
		UsbPrinterPort puerto = new UsbPrinterPort(app, 0);
		assertEquals(0, puerto.open());
		// Ready (0) while the device is attached, and -1 once the shadow manager no longer lists
		// it.
		assertEquals(0, puerto.isDeviceReady());
		shadowOf(usb).removeUsbDevice(impresora);
		assertEquals(-1, puerto.isDeviceReady());
	}
}

/*
 * Drives a USB printer through the Android USB host API as a PrinterPort. findDevices scans
 * attached devices against either a caller-given vendor/product pair or a built-in ID table,
 * selects the match whose position equals deviceIndex, and records whether that device needs a
 * one-byte handshake before each write. open runs that scan, waits for user permission if needed,
 * then claims interface 0 and picks its endpoints. After that, write and read move data with bulk
 * transfers. The manager and the selected device are static, so every instance shares them, and a
 * rescan with a non-negative index or a close clears the selection.
 */
package com.cydalin.port;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UsbPrinterPort implements PrinterPort {

	private static String logTag = "USB";	//NON-NLS

	/**
	 * Static, so shared by every instance and by the static requestPermissionAndWait; the last
	 * findDevices or close call on any instance decides their value.
	 */
	static UsbManager usbManager;
	static UsbDevice usbDevice;
	
	private UsbInterface usbInterface = null;
	private UsbEndpoint readEndpoint = null;
	private UsbEndpoint writeEndpoint = null;
	private UsbDeviceConnection connection = null;
	/**
	 * Timeout in milliseconds for each bulkTransfer in write, including the handshake byte; read
	 * uses its own fixed poll timeout instead.
	 */
	private int timeout = 5000;
	/**
	 * When productId or vendorId is non-zero, findDevices accepts only devices with exactly this
	 * pair and skips its built-in ID table.
	 */
	private int productId=0;
	private int vendorId=0;
	@SuppressWarnings("unused")
	private PendingIntent permissionIntent = null;
	private int deviceIndex = 0;
	/**
	 * Set by setOption type 0; when true, write sends one byte per transfer instead of 16 KiB
	 * chunks.
	 */
	private boolean byteMode = false;
	private Context context = null;
	@SuppressWarnings("unused")
	private OutputStream outputStream = null;
	@SuppressWarnings("unused")
	private InputStream inputStream = null;
	/**
	 * Filled only by a findDevices(-1) scan, one lower-case hex "productId-vendorId" string per
	 * match in match order; getDeviceNames reads it by index.
	 */
	private  ArrayList deviceNames = new ArrayList();
	/**
	 * True when the selected device needs a single zero byte sent before each write; findDevices
	 * sets it per match.
	 */
	private boolean needsHandshake=false;
	
	
	/**
	 * 
	 * @param context
	 *            The context used to access the USB service
	 * @param deviceIndex
	 *            The index of the device you will use
	 */
	public UsbPrinterPort(Context context, int deviceIndex) {
		initContext(context, deviceIndex);

	}
	/**
	 * 
	 * @param context
	 *            The context used to access the USB service
	 * @param deviceIndex
	 *            The index of the device you will use
	 * @param timeout 
	 *            The default timeout for one time write
	 */
	public UsbPrinterPort(Context context, int deviceIndex, int timeout) {
		this.timeout = timeout;
		initContext(context, deviceIndex);

	}

	/**
	 * 
	 * @param context
	 *            The context used to access the USB service
	 * @param deviceIndex
	 *            The index of the device you will use
	 * @param ProductId, VendorId - filter by these.  
	 */
	
	
	public UsbPrinterPort(Context context, int deviceIndex, int ProductId, int VendorId) {
		this.productId=ProductId;
		this.vendorId=VendorId;
		initContext(context, deviceIndex);

	}
	
	
	
	/**
	 * 
	 * @param context
	 *            The context used to access the USB service
	 * @param deviceIndex
	 *            The index of the device you will use
	 * @param timeout 
	 *            The default timeout for one time write
	 * @param ProductId, VendorId - filter by these.  
	 */
	
	public UsbPrinterPort(Context context, int deviceIndex, int timeout, int ProductId, int VendorId) {
		this.timeout = timeout;
		this.productId=ProductId;
		this.vendorId=VendorId;
		initContext(context, deviceIndex);

	}

	/**
	 * With deviceIndex >= 0 it selects that match and returns deviceIndex, otherwise it returns
	 * the number of matches; -1 asks for a full scan that also requests permissions and fills
	 * deviceNames. Returns -5 without a context and -1 if the USB service lookup throws.
	 */
	private int findDevices(int deviceIndex) {
		if (context == null) {
			return -5;
		}
		try {
			usbManager = (UsbManager) context
					.getSystemService(Context.USB_SERVICE);
		} catch (Exception e) {
			Log.v(logTag, e.getMessage());
			return -1; // failed
		}
		// An indexed scan drops any previous selection and releases its claimed interface, so open
		// always works on a fresh selection; a -1 scan leaves both untouched.
		if (deviceIndex >= 0 && usbDevice != null && usbDevice != null) {
			if (connection != null) {
				connection.releaseInterface(usbInterface);
				connection.close();
				connection = null;
			}
			usbDevice = null;
		}
		boolean found=false;
		// The loop overwrites needsHandshake for each match, so it is restored after a -1 scan;
		// listing devices then does not change the setting of a device already opened.
		boolean savedHandshake = needsHandshake;
		int number = 0;
		deviceNames.clear();
		for (UsbDevice devIterator : usbManager.getDeviceList().values()) {
			Log.v(logTag, "Device:VID="+devIterator.getVendorId()+",PID="+devIterator.getProductId()+","+devIterator.getDeviceId()
			+","+ devIterator.getDeviceName()+","+devIterator.getDeviceClass()+","+devIterator.getDeviceSubclass()+","+devIterator.getDeviceProtocol());
			// Filter mode: either id being non-zero makes this exact pair the only accepted
			// device, and such a device never gets the handshake byte.
			if(this.vendorId!=0 || this.productId!=0){
				if(devIterator.getVendorId() == this.vendorId && devIterator.getProductId() == this.productId){
					found=true;
					needsHandshake=false;
				}
				
			}else{
			// Built-in table: each entry fixes vendor and product ids, most also class, subclass
			// and protocol, and sets whether writes need the handshake byte.
			if (devIterator.getVendorId() == 0x1CBE
					&& devIterator.getProductId() == 0x0003
					&& devIterator.getDeviceClass() == 0xFF
					&& devIterator.getDeviceSubclass() == 0x00
					&& devIterator.getDeviceProtocol() == 0x00) {
				found=true;
				needsHandshake=false;
			}
			
			
			if (devIterator.getVendorId() == 0x0525
					&& devIterator.getProductId() == 0xA702
					&& devIterator.getDeviceClass() == 0
					&& devIterator.getDeviceSubclass() == 0
					&& devIterator.getDeviceProtocol() == 0) {

				found=true;
				needsHandshake=true;
			}

			else if ((devIterator.getVendorId() == 0x0583
					&& devIterator.getProductId() == 0x5740
					&& devIterator.getDeviceClass() == 0
					&& devIterator.getDeviceSubclass() == 0
					&& devIterator.getDeviceProtocol() == 0)
					|| (devIterator.getVendorId() == 0x0483
							&& devIterator.getProductId() == 0x5740
							&& devIterator.getDeviceClass() == 0
							&& devIterator.getDeviceSubclass() == 0
							&& devIterator.getDeviceProtocol() == 0)) {
				found=true;
				needsHandshake = false;
			}

			else if ((devIterator.getVendorId() == 0x0583
					&& devIterator.getProductId() == 0x5740
					&& devIterator.getDeviceClass() == 0
					&& devIterator.getDeviceSubclass() == 0
					&& devIterator.getDeviceProtocol() == 0)
					|| (devIterator.getVendorId() == 0x10C4
							&& devIterator.getProductId() == 0x0000
							&& devIterator.getDeviceClass() == 0
							&& devIterator.getDeviceSubclass() == 0
							&& devIterator.getDeviceProtocol() == 0)) {

				found=true;
				needsHandshake=true;
			}

			else if (
			(devIterator.getVendorId() == 0x0471
					&& devIterator.getProductId() == 0x0055
					&& devIterator.getDeviceClass() == 0
					&& devIterator.getDeviceSubclass() == 0
					&& devIterator.getDeviceProtocol() == 0)
					|| (devIterator.getVendorId() == 0x28E9
							&& devIterator.getProductId() == 0x5812
							&& devIterator.getDeviceClass() == 0
							&& devIterator.getDeviceSubclass() == 0
							&& devIterator.getDeviceProtocol() == 0)
					|| (devIterator.getVendorId() == 0x1FC9
							&& devIterator.getProductId() == 0x2055
					)
					|| (devIterator.getVendorId() == 0x2776
							&& devIterator.getProductId() == 0x0265
					)

			) {

				found=true;
				needsHandshake=false;
			}
			}
			// number counts matches only, so deviceIndex picks the n-th matching device in the
			// manager's list order, not the n-th attached device.
			if (found) {
				// Returning here leaves needsHandshake at this device's value, which write then
				// uses; permission is only requested here, and open does the waiting.
				if (deviceIndex == number) {
					usbDevice = devIterator;
					if (!usbManager.hasPermission(devIterator)) {
						usbManager.requestPermission(usbDevice, permissionIntent);
						Log.v(logTag, "requestPermission");
					}
					return number;
				}
				// In the case of checking the number of USB port
				else if (deviceIndex == -1) {
					if (!usbManager.hasPermission(devIterator))
						usbManager.requestPermission(devIterator,
								permissionIntent);
					

					// Records the id pair for getDeviceNames, e.g. product 0x12 with vendor 0xab
					// gives "12-ab".
					deviceNames.add(String.format("%x-%x",devIterator.getProductId(), devIterator.getVendorId()));
				}
				number++;
			}

			// Reset per device so one match is never carried into the next iteration.
			found=false;
		}
		if (deviceIndex == -1)
			needsHandshake = savedHandshake;
		// Reached for -1 scans or when deviceIndex was never hit; the value is then the match
		// count, which is at most deviceIndex.
		return number;
	}


	/**
	 * Stores the context even when null, so later open and findDevices return -5 rather than
	 * failing here; the permission PendingIntent is built only for a non-null context.
	 */
	private void initContext(Context context, int deviceIndex) {
		if (context == null) {
			Log.e(logTag, "context is null");
		}

		this.context = context;
		this.deviceIndex = deviceIndex;

		if (context != null)
			permissionIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("com.google.android.DemoKit.action.USB_PERMISSION"), 0);
	}


	/**
	 * Blocks the caller for up to 11 seconds on PermissionWaitTask and returns true only when it
	 * yields 1; a timeout, interruption or task failure leaves the result at 0 and returns false.
	 */
	static boolean requestPermissionAndWait() {

		int i = 0;

		ExecutorService executor = Executors.newFixedThreadPool(2);
		Future<?> future = executor.submit(new PermissionWaitTask());

		try {
			long timev = 11000;
			// a result of 1 means the permission was granted
			i = (Integer) future.get(timev, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		// Runs on every path, so after a timeout the waiting task is interrupted and the pool
		// takes no more work.
		future.cancel(true);

		executor.shutdown();
		boolean retorno2=true;
		if(i==1)
			return retorno2;
		else
			return false;

	}

	
		/**
		 * Returns 0 when no device is selected, -1 when open has not set up the interface,
		 * endpoint and connection, otherwise the number of bytes the device accepted.
		 */
		@Override
	public int write(byte[] writeBuffer) {
			int totalLengthSent = 0;
		if(usbDevice!=null){

		
		
			
		
		if (usbInterface == null) {
			Log.e(logTag, "intf is null");
			return -1;
		}

		if (writeEndpoint == null) {
			Log.e(logTag, "endpoint is null");
			return -1;
		}
	
		if (connection == null) {
			Log.e(logTag, "connection is null");
			return -1;
		}
		
		// The result of the handshake byte is ignored and it is not counted in the returned total.
		if (needsHandshake){
			byte[] dummy={0};
			connection.bulkTransfer(writeEndpoint, dummy, 1, timeout);
		}	
		int lengthSent;
		
		
		// In byte mode a transfer returning 0 just moves on to the next byte, while a negative
		// result stops and returns what was sent so far.
		if (byteMode) {
			
			for (int currentIndex = 0; currentIndex < writeBuffer.length; currentIndex++) {
				byte[] tinyBuffer = new byte[1];
				tinyBuffer[0] = writeBuffer[currentIndex];
				lengthSent = connection.bulkTransfer(
						writeEndpoint, tinyBuffer, 1, timeout);
				if (lengthSent > 0)
					totalLengthSent += lengthSent;
				if (lengthSent < 0)
					return totalLengthSent;
			}
		} else {

			// Larger buffers go out in 16 KiB chunks, e.g. 40000 bytes become transfers of 16384,
			// 16384 and 7232.
			int MAX_USB_WRITE=16*1024;

			int writeLength = writeBuffer.length;

			byte[] bContents = new byte[MAX_USB_WRITE];
			while (writeLength > 0) {
				int lengthToSend = writeLength;
				if (lengthToSend > MAX_USB_WRITE)
					lengthToSend = MAX_USB_WRITE;

				// Copies from totalLengthSent, so after a short transfer the next chunk starts at
				// the first unsent byte.
				System.arraycopy(writeBuffer, totalLengthSent, bContents, 0,
						lengthToSend);

				lengthSent = connection.bulkTransfer(
						writeEndpoint, bContents, lengthToSend, timeout);
				if (lengthSent > 0)
					totalLengthSent += lengthSent;
				// A zero or negative result ends the loop and the partial total is returned
				// without a retry.
				if (lengthSent <= 0)
					break;
				writeLength -= lengthSent;
			}
		}
		return totalLengthSent;
		}else{
			return 0;
		}
	}


	/**
	 * Fills readBuffer from offset 0 by polling. Returns the byte count, 0 with no device
	 * selected, or -1 before open.
	 */
	@Override
	public int read(byte[] readBuffer, int readValue, int waitMillis) {
		
		// A request larger than the buffer is clamped so the copy below stays inside readBuffer,
		// e.g. readValue 100 with a 64-byte buffer reads at most 64.
		if(readBuffer.length < readValue)
		{
			Log.e(logTag, String.format("the Read buffer is Out of Bound[%d < %d]", readBuffer.length, readValue));
			readValue = readBuffer.length;
		}
			
		if(usbDevice!=null){
		
		int totalLengthRead=0;
		int lengthRead;
		
		if (usbInterface == null) {
			Log.e(logTag, "Read,intf is null");
			return -1;
		}
		if (readEndpoint == null) {
			Log.e(logTag, "Read,endpoint is null");
			return -1;
		}
		if (connection == null) {
			Log.e(logTag, "connection is null");
			return -1;
		}
		
		long startTime = System.currentTimeMillis();
		long now = System.currentTimeMillis();
		
		byte[] bContents = new byte[readValue];
		boolean haveData = false;
		// keep reading past the wait time while data is still arriving
		while (totalLengthRead < readValue
				&& (now - startTime <= waitMillis || haveData)) {
			// Each poll asks only for the remaining bytes. Example: with waitMillis 100 and data
			// still coming, polling goes beyond 100 ms, and the first empty poll after that point
			// ends the read.
			int lengthToRead = readValue - totalLengthRead;

			// Fixed 50 ms per poll plus the 20 ms pause below, so waitMillis is checked only
			// between polls and can be overrun by up to one poll and pause.
			lengthRead = connection.bulkTransfer(readEndpoint, bContents, lengthToRead, 50);
			if(lengthRead > 0){
				for(int currentIndex = 0; currentIndex < lengthRead; currentIndex++)
				{
					readBuffer[totalLengthRead + currentIndex] = bContents[currentIndex];
				}
			
				totalLengthRead += lengthRead;
				haveData = true;
			}
			else{
				haveData=false;
			}
			now = System.currentTimeMillis();
			
			
			try{
				Thread.currentThread().sleep(20);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
				
		}

		return totalLengthRead;
		}else{
			return 0;
		}
		
	}

	/**
	 * Only type 0 is handled: byteMode becomes true for "true" in any letter case and false for
	 * anything else, including null.
	 */
	@Override
	public void setOption(int type, String value) {
		if(type==0) {
			byteMode = Boolean.valueOf(value);
			return;
		}
		
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	/**
	 * Runs a -1 scan, which also requests permission for each match, and returns null when nothing
	 * matches. Position i is the deviceIndex that reaches that device; with getAddress the id pair
	 * is prefixed, e.g. "[12-ab]USB0".
	 */
	@Override
	public String[] getDeviceNames(boolean getAddress) {

		int number = findDevices(-1);
		String[] names = null;
		if (number > 0) {
			names = new String[number];

			for (int i = 0; i < number; i++) {
				if (getAddress) {
					names[i] = String.format("[%s]USB%d",deviceNames.get(i), i);
				} else {
					names[i] = String.format("USB%d", i);
				}
			}
		}
		return names;
	}

	/**
	 * Returns 0 on success, -5 without a context, -4 when permission is still missing after
	 * waiting, and -1 for any other failure.
	 */
	@Override
	public int open() {
		if (context == null)
			return -5;
		int number = findDevices(deviceIndex);
		// findDevices returns deviceIndex only after selecting that match. When the match count
		// merely equals the index (e.g. index 2 with two matches) this check passes, and the
		// usbDevice null check below catches it.
		if (number != deviceIndex)
			return -1;
		if (usbDevice == null)
			return -1;
		
		if (!usbManager.hasPermission(usbDevice)) {
			if (!requestPermissionAndWait()) {
				return -4;
			}
		}
		// Permission is checked again after the wait, so open fails with -4 unless the manager
		// reports it granted.
		if (!usbManager.hasPermission(usbDevice))
			return -4;

		// Always uses interface 0, with endpoint 1 as the write endpoint and endpoint 0 as the
		// read endpoint.
		usbInterface = usbDevice.getInterface(0);
		if (usbInterface == null) {
			Log.e(logTag, "intf is null");
			return -1;
		}
		
		writeEndpoint = usbInterface.getEndpoint(1);
		if (writeEndpoint == null) {
			Log.e(logTag, "endpoint1 is null");
			return -1;
		}

		readEndpoint = usbInterface.getEndpoint(0);
		if (readEndpoint == null) {
			Log.e(logTag, "endpoint0 is null");
			return -1;
		}
		connection = usbManager.openDevice(usbDevice);
		if (connection == null) {
			Log.e(logTag, "connection is null");
			return -1;
		}		
		
		// force=true lets the claim detach a kernel driver bound to the interface; on failure the
		// connection is closed so a later open starts from scratch.
		if (!connection.claimInterface(usbInterface, true)) {
			Log.e(logTag, "claimInterface failed");
			connection.close();
			connection = null;
			return -1;
		}
		
		return 0;
	}

	/**
	 * Releases the interface and closes the connection if one was opened. Clearing the shared
	 * usbDevice makes write and read on any instance return 0 until a new open succeeds.
	 */
	@Override
	public void close() {
		if (connection != null) {
			connection.releaseInterface(usbInterface);
			connection.close();
			usbDevice = null;
		}

	}

	@Override
	public int getStatus() {
		return 0;
	}
	/**
	 * Rescans on every call, which also re-requests any missing permission. Returns 0 when a
	 * device is selected and the match at deviceIndex is still present, otherwise -1.
	 */
	@Override
	public int isDeviceReady() {
		if (usbDevice != null) {
			int number = findDevices(-1);
			// findDevices(-1) returns the match count and restores needsHandshake; e.g.
			// deviceIndex 1 needs at least two matches to report ready.
			if(number > this.deviceIndex)
				return 0;
		}
		return -1;
	}
}

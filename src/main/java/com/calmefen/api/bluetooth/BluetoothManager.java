package com.calmefen.api.bluetooth;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.utils.SingletonUtil;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class BluetoothManager {

	private static final String TAG = BluetoothManager.class.getSimpleName();

	/**
	 * The instance is built once during class initialization. After that the constructor's guard
	 * makes any further construction throw.
	 */
	private static volatile BluetoothManager instance = SingletonUtil.getInstance(BluetoothManager.class, BluetoothManager::new);

	private BluetoothManager() {
		if (instance != null) {
			throw new RuntimeException("Please use getInstance() method to get the single instance.");
		}
	}

	public static BluetoothManager getInstance() {
		return instance;
	}


	/**
	 * This method is used to enable the bluetooth.
	 *
	 * @return true if the bluetooth is successfully enabled.
	 * @throws CalmeFenException check exceptions.
	 */
	public boolean enableBluetooth() throws CalmeFenException {
		return CalmeFenManagerApi.getService().enableBluetooth();
	}


	/**
	 * This method is used to disable the bluetooth.
	 *
	 * @return true if the bluetooth is successfully disabled.
	 * @throws CalmeFenException check exceptions.
	 */
	public boolean disableBluetooth() throws CalmeFenException {
		return CalmeFenManagerApi.getService().disableBluetooth();
	}


	/**
	 * This method is used to retrieve the list of paired Bluetooth devices.
	 *
	 * @return A CompletableFuture containing a list of strings representing the paired device information.
	 * If no paired devices are found, the future completes exceptionally.
	 * <p>
	 * Exceptions:
	 * The returned CompletableFuture might encapsulate a CalmeFenException within a CompletionException in case of errors:
	 * CalmeFenException: If no paired devices are found or an error occurs while trying to retrieve the device list.
	 */
	public CompletableFuture<List<String>> getDevicePairList() {
		// supplyAsync with no executor runs the blocking service call on the common ForkJoinPool.
		return CompletableFuture.supplyAsync(
				() -> {
					try {
						List<String> list = CalmeFenManagerApi.getService().getDevicePairList();
						// This CompletionException is not a CalmeFenException, so the catch below
						// lets it through. Callers therefore see the no-paired-devices code.
						if (list.isEmpty())
							throw new CompletionException(new CalmeFenException(ErrorCode.BLUETOOTH_NO_PAIRED_DEVICES));
						return list;
					} catch (CalmeFenException e) {
						// Every service error, including an uninitialized service, is reported
						// under this one code. The original exception is dropped.
						throw new CompletionException(new CalmeFenException(ErrorCode.BLUETOOTH_LIST_RETRIEVAL_FAILED));
					}
				}
		);
	}


	/**
	 * This method is used to retrieve the list of nearby unpaired Bluetooth devices.
	 *
	 * @return A CompletableFuture containing a list of strings representing the unpaired device information.
	 * If no unpaired devices are found nearby, the list might be empty.
	 * <p>
	 * Exceptions:
	 * The returned CompletableFuture might encapsulate a CalmeFenException within a CompletionException in case of errors:
	 * CalmeFenException: If an error occurs while trying to retrieve the device list.
	 */
	public CompletableFuture<List<String>> getDeviceUnPairList() {
		return CompletableFuture.supplyAsync
				(
						() -> {
							try {
								return CalmeFenManagerApi.getService().getDeviceUnPairList();
							} catch (CalmeFenException e) {
								throw new CompletionException(new CalmeFenException(ErrorCode.BLUETOOTH_LIST_RETRIEVAL_FAILED));
							}
						}
				);
	}


	/**
	 * This method attempts to establish a connection with a Bluetooth device
	 * based on its index.
	 *
	 * @param index The index of the Bluetooth device to connect to.
	 * @return A CompletableFuture containing true when the connection is established.
	 * A negative index or a failed connection completes the future exceptionally.
	 * <p>
	 * Exceptions:
	 * The returned CompletableFuture might encapsulate a CalmeFenException within a CompletionException in case of errors:
	 * CalmeFenException: If the index is negative or an error occurs during the connection attempt.
	 */
	public CompletableFuture<Boolean> connectToBluetooth(int index) {
		return CompletableFuture.supplyAsync
				(
						() -> {
							try {
								// A negative index fails the future without ever calling the
								// service.
								if (index < 0)
									throw new CompletionException(new CalmeFenException(ErrorCode.BLUETOOTH_ADAPTER_NOT_AVAILABLE));
								boolean connected = CalmeFenManagerApi.getService().connectToBluetooth(index);
								// A false result completes the future exceptionally, so a future
								// that completes normally always holds true.
								if (!connected)
									throw new CompletionException(new CalmeFenException(ErrorCode.BLUETOOTH_LIST_RETRIEVAL_FAILED));
								return connected;
							} catch (CalmeFenException e) {
								// Service errors during connection are reported with the same code
								// as a refused connection.
								throw new CompletionException(new CalmeFenException(ErrorCode.BLUETOOTH_LIST_RETRIEVAL_FAILED));
							}
						}
				);
	}

}

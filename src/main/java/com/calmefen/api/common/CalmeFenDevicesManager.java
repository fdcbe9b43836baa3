/*
 * Gives callers one static way to reach each of the twelve feature managers, from SIM and device
 * info to Bluetooth and keystore, without building any of them. Every getter has the same two
 * steps, so the order is fixed: the base service check runs first, and only then is the manager's
 * shared instance fetched. The class holds no state of its own. Any manager it returns still
 * depends on CalmeFenManagerApi.init having supplied the service.
 */
package com.calmefen.api.common;

import com.calmefen.api.bluetooth.BluetoothManager;
import com.calmefen.api.device.DeviceInfoManager;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.location.LocationManager;
import com.calmefen.api.network.apn.ApnManager;
import com.calmefen.api.network.data.NetworkManager;
import com.calmefen.api.security.core.SecurityCoreManager;
import com.calmefen.api.security.keystore.KeystoreManager;
import com.calmefen.api.sim.SimManager;
import com.calmefen.api.system.core.SystemManager;
import com.calmefen.api.system.misc.MiscellaneousManager;
import com.calmefen.api.system.update.UpdateManager;
import com.calmefen.api.ui.display.DisplayManager;
import com.calmefen.api.utils.ValidationUtils;

/**
 * Static entry point to the feature managers. Each getter runs ValidationUtils.checkBaseService
 * first. A failure there surfaces as CalmeFenException and no manager is returned.
 */
public class CalmeFenDevicesManager {

	public static SimManager getSimManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return SimManager.getInstance();
	}

	public static DeviceInfoManager getDeviceInfoManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return DeviceInfoManager.getInstance();
	}

	public static DisplayManager getDisplayManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return DisplayManager.getInstance();
	}

	public static SystemManager getSystemManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return SystemManager.getInstance();
	}

	public static MiscellaneousManager getMiscellaneousManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return MiscellaneousManager.getInstance();
	}

	public static NetworkManager getNetworkManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return NetworkManager.getInstance();
	}

	public static UpdateManager getUpdateManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return UpdateManager.getInstance();
	}

	public static LocationManager getLocationManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return LocationManager.getInstance();
	}

	public static ApnManager getApnManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return ApnManager.getInstance();
	}

	public static SecurityCoreManager getSecurityCoreManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return SecurityCoreManager.getInstance();
	}

	/**
	 * The BluetoothManager instance already exists, built through SingletonUtil when that class
	 * loads. Its calls still go through CalmeFenManagerApi.getService. So before init,
	 * enableBluetooth throws UNINITIALIZED_ERROR directly, while the list methods turn it into
	 * BLUETOOTH_LIST_RETRIEVAL_FAILED inside their futures.
	 */
	public static BluetoothManager getBluetoothManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return BluetoothManager.getInstance();
	}

	public static KeystoreManager getKeystoreManager() throws CalmeFenException {
		ValidationUtils.checkBaseService();
		return KeystoreManager.getInstance();
	}

	/**
	 * Throwing here, not just keeping the constructor private, stops even reflective
	 * instantiation, so the class can only be used through its static getters.
	 */
	private CalmeFenDevicesManager() {
		throw new AssertionError("No instances.");
	}

}

package com.calmefen.api.common;

import android.content.Context;
import android.os.BatteryManager;

import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.utils.MobiLog;
import com.calmefen.api.utils.SingletonUtil;
import com.calmefen.common.service.CalmeFenManager;

public class CalmeFenManagerApi {

	private static final String TAG = CalmeFenManagerApi.class.getSimpleName();

	private CalmeFenManagerApi() {
		if (instance != null) {
			throw new RuntimeException("Please use getInstance() method to get the single instance.");
		}
	}

	/**
	 * The instance is built when the class is initialized. getInstance is private, so callers use
	 * only the static methods.
	 */
	private static volatile CalmeFenManagerApi instance = SingletonUtil.getInstance(CalmeFenManagerApi.class, CalmeFenManagerApi::new);

	private static CalmeFenManager mCalmeFenManager;
	private static BatteryManager mBatteryManager;

	private static CalmeFenManagerApi getInstance() {
		return instance;
	}

	/**
	 * Returns the CalmeFenManager obtained in init().
	 *
	 * @return the CalmeFenManager service
	 * @throws CalmeFenException Thrown if init() has not been called
	 */
	public static CalmeFenManager getService() throws CalmeFenException {
		// This stays null until init runs and becomes null again after deInit.
		if (mCalmeFenManager == null) {
			throw new CalmeFenException(ErrorCode.UNINITIALIZED_ERROR);
		}
		return mCalmeFenManager;
	}

	public static BatteryManager getBatteryService() throws CalmeFenException {
		if (mBatteryManager == null) {
			throw new CalmeFenException(ErrorCode.UNINITIALIZED_ERROR);
		}
		return mBatteryManager;
	}

	/**
	 * Gets the CalmeFenManager instance from the system service.
	 *
	 * @throws CalmeFenException Thrown if the services are already initialized
	 */
	public static void init(Context context) throws CalmeFenException {
		// Init is rejected only when both services are set. If either is null, init may run again
		// and replaces both.
		if (mCalmeFenManager != null && mBatteryManager != null) {
			throw new CalmeFenException(ErrorCode.INIT_ERROR);
		}
		MobiLog.info(TAG, "start init");
		// The cast throws ClassCastException if "calmefen_common" resolves to another type. A null
		// result makes getService fail later with UNINITIALIZED_ERROR.
		mCalmeFenManager = (CalmeFenManager) context.getSystemService("calmefen_common");
		mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
	}

	/**
	 * Clearing both fields lets init be called again.
	 */
	public static void deInit() {
		MobiLog.info(TAG, "start deInit");
		mCalmeFenManager = null;
		mBatteryManager = null;
	}

}

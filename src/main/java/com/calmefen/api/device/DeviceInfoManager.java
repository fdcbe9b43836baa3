/*
 * Gathers device information off the caller's thread: one outer task starts three concurrent inner
 * tasks that fetch SIM data, read local build and battery properties, and query the system
 * service, and the last two write straight into one shared builder. Once all three finish, values
 * from the SIM bundle are copied into the builder and the built DeviceInfo is returned. Each
 * failure is logged and rethrown wrapped in a CompletionException. The class is a singleton
 * created at class initialization and reached through getInstance.
 */
package com.calmefen.api.device;

import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.utils.MobiLog;
import com.calmefen.api.utils.SingletonUtil;
import com.calmefen.common.service.CalmeFenManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class DeviceInfoManager {
    private static final String TAG = "DeviceInfoManager";
    private static final String UNKNOWN = "unknown";
    /**
     * Created through SingletonUtil with the private constructor as its factory.
     */
    private static volatile DeviceInfoManager instance = SingletonUtil.getInstance(DeviceInfoManager.class, DeviceInfoManager::new);

    private DeviceInfoManager() {
        // During the first construction this static field still holds its default null, so the
        // guard passes; any later construction, such as one made by reflection, throws.
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    public static DeviceInfoManager getInstance() {
        return instance;
    }

    /**
     * Completes with a filled DeviceInfo, or exceptionally with a CompletionException wrapping a
     * CalmeFenException with DEVICE_INFO_BUILD_ERROR. The inner tasks' more specific codes reach
     * only the log.
     */
    public CompletableFuture<DeviceInfo> getDeviceInformation() {
        // No executor is passed, so this task and the three inner tasks all run on the common
        // ForkJoinPool.
        return CompletableFuture.supplyAsync(() -> {
            try {
                MobiLog.d(TAG, "Start getDeviceInformationAsync");
                DeviceInfoBuilder builder = new DeviceInfoBuilder();
                // Fetched once and shared by the SIM task and the service task.
                CalmeFenManager service = CalmeFenManagerApi.getService();

                // Asynchronous tasks
                CompletableFuture<Bundle> simInfoFuture = CompletableFuture.supplyAsync(() -> {
                    try {
                        return service.getSimInfo();
                    } catch (Exception e) {
                        MobiLog.e(TAG, "Error in simInfoFuture: " + e.getMessage());
                        throw new CompletionException(new CalmeFenException(ErrorCode.SIM_INFO_RETRIEVAL_ERROR));
                    }
                });

                CompletableFuture<Void> localPropertiesFuture = CompletableFuture.runAsync(() -> {
                    try {
                        // Runs at the same time as the service task on the same builder; the two
                        // tasks set separate fields. If getBatteryLevel throws, the exception is
                        // mapped to LOCAL_PROPERTIES_ACCESS_ERROR.
                        builder.setAndroidVersion(getAndroidVersion())
                                .setBuildNumber(getBuildNumber())
                                .setModel(getModel())
                                .setBatteryLevel(getBatteryLevel());
                    } catch (Exception e) {
                        MobiLog.e(TAG, "Error in localPropertiesFuture: " + e.getMessage());
                        throw new CompletionException(new CalmeFenException(ErrorCode.LOCAL_PROPERTIES_ACCESS_ERROR));
                    }
                });

                CompletableFuture<Void> serviceInfoFuture = CompletableFuture.runAsync(() -> {
                    try {
                        // These calls run in order, so if one of them throws, the setters after it
                        // in the chain never run.
                        builder.setApiVersion(service.getApiVersion())
                                .setSerialNumber(service.getSerialNumber())
                                .setKernelVersion(service.getKernelVersion())
                                .setBasebandVersion(service.getBasebandVersion())
                                .setCustomBuildVersion(service.getCustomBuildVersion())
                                .setUpTime(service.getUpTime())
                                .setWifiMacAddress(service.getWifiMacAddress())
                                .setBluetoothAddress(service.getBluetoothAddress())
                                .setIpAddress(service.getIpAddress())
                                .setScannerHardwareExist(service.getScannerEx());
                    } catch (Exception e) {
                        MobiLog.e(TAG, "Error in serviceInfoFuture: " + e.getMessage());
                        throw new CompletionException(new CalmeFenException(ErrorCode.SYSTEM_SERVICE_ACCESS_ERROR));
                    }
                });

                try {
                    // allOf completes only after all three futures have finished, and join throws
                    // a CompletionException if any of them failed. The catch below then replaces
                    // that failure with DEVICE_INFO_BUILD_ERROR.
                    CompletableFuture.allOf(simInfoFuture, localPropertiesFuture, serviceInfoFuture).join();
                    // The future has already completed, so get returns at once without blocking.
                    Bundle simInfo = simInfoFuture.get();
                    // Bundle.getInt returns 0 when the key is missing, and getString returns null.
                    builder.setSimCount(simInfo.getInt("sim_count"))
                            .setSim1Imei(simInfo.getString("sim1_imei"))
                            .setSim2Imei(simInfo.getString("sim2_imei"))
                            .setSim1Imsi(simInfo.getString("sim1_imsi"))
                            .setSim2Imsi(simInfo.getString("sim2_imsi"));
                } catch (Exception e) {
                    MobiLog.e(TAG, "Error while combining results: " + e.getMessage());
                    throw new CompletionException(new CalmeFenException(ErrorCode.DEVICE_INFO_BUILD_ERROR));
                }

                return builder.build();

            } catch (Exception e) {
                // The exception thrown by the combining step is caught here too and replaced by a
                // new one with the same code, so that failure is logged twice.
                MobiLog.e(TAG, "Fatal error in getDeviceInformationAsync: " + e.getMessage());
                throw new CompletionException(new CalmeFenException(ErrorCode.DEVICE_INFO_BUILD_ERROR));
            }
        });
    }

    private String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getBuildNumber() {
        return Build.DISPLAY;
    }

    private String getModel() {
        return Build.MODEL;
    }

    private String getBatteryLevel() throws CalmeFenException {
        // The capacity property is an integer percentage, so a reading of 87 becomes the string
        // "87%".
        return CalmeFenManagerApi.getBatteryService().getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%";
    }
}

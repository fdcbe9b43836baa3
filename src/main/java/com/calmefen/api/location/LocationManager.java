package com.calmefen.api.location;

import android.os.Bundle;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.utils.MobiLog;
import com.calmefen.api.utils.SingletonUtil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * LocationManager provides access to location services and related functionality.
 *
 * <p>This class is a singleton that provides methods to interact with location services,
 * including enabling/disabling location, retrieving location data, address lookup,
 * and managing location modes.</p>
 *
 * <p>Example usage:
 * <pre>
 * CompletableFuture<Bundle> future = LocationManager.getInstance().getLocation(true);
 * future.thenAccept(bundle -> {
 *     // Use location data
 * }).exceptionally(ex -> {
 *     // Handle error
 *     return null;
 * });
 * </pre>
 */
public class LocationManager {
    private static final String TAG = "LocationManager";

    // Private static instance.
    private static volatile LocationManager instance = SingletonUtil.getInstance(LocationManager.class,
            LocationManager::new);

    /** Location mode indicating location services are disabled. */
    public static final int LOCATION_MODE_OFF = 0;
    /** Location mode using only device sensors. */
    public static final int LOCATION_MODE_SENSORS_ONLY = 1;
    /** Location mode for battery saving. */
    public static final int LOCATION_MODE_BATTERY_SAVING = 2;
    /** High accuracy location mode. */
    public static final int LOCATION_MODE_HIGH_ACCURACY = 3;

    /**
     * A construction that runs while the static field is still null passes. Once it holds an
     * instance, every further construction throws, for example one made by reflection.
     */
    private LocationManager() {
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    /**
     * Gets the singleton instance of LocationManager.
     *
     * @return The singleton instance
     */
    public static LocationManager getInstance() {
        return instance;
    }

    /**
     * Enables device location services.
     *
     * @throws CalmeFenException if the operation fails
     */
    public void enableLocation() throws CalmeFenException {
        CalmeFenManagerApi.getService().enableLocation();
    }

    /**
     * Disables device location services.
     *
     * @throws CalmeFenException if the operation fails
     */
    public void disableLocation() throws CalmeFenException {
        CalmeFenManagerApi.getService().disableLocation();
    }

    /**
     * Retrieves the current location data asynchronously.
     *
     * @param activeLocation Whether to actively request new location data
     * @return CompletableFuture that will complete with:
     *         - Bundle containing location data on success
     *         - CompletionException wrapping a CalmeFenException on failure, with error code
     *           LOCATION_POOR_GNSS_SIGNAL if the location bundle is empty, or
     *           LOCATION_GET_ERROR if the service call fails
     * @throws CalmeFenException if the operation fails
     */
    public CompletableFuture<Bundle> getLocation(boolean activeLocation) throws CalmeFenException {
        // Failures are not thrown from this method. The service lookup and call run on the common
        // ForkJoinPool, and every failure completes the returned future exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // A null bundle is not tested for. Calling isEmpty on it raises
                // NullPointerException, which the catch below does not handle, so the future fails
                // with that and carries no error code.
                Bundle result = CalmeFenManagerApi.getService().getLocation(activeLocation);
                // This success line is logged before the emptiness check, so it also appears when
                // the call ends with the poor-signal error.
                MobiLog.i(TAG, String.format("Location retrieved successfully - Active request: %b", activeLocation));
                if (result.isEmpty()) {
                    MobiLog.e(TAG, "Location bundle is empty - Poor GNSS signal");
                    // This is wrapped in CompletionException so the CalmeFenException catch below
                    // does not intercept it and replace the poor-signal code. supplyAsync passes a
                    // CompletionException through without wrapping it again.
                    throw new CompletionException(new CalmeFenException(ErrorCode.LOCATION_POOR_GNSS_SIGNAL));
                }
                return result;
            } catch (CalmeFenException e) {
                MobiLog.e(TAG, String.format("Failed to get location (Active: %b): %s", activeLocation, e.getMessage()));
                // The service's own error code is replaced by LOCATION_GET_ERROR, and the caught
                // exception is not attached as cause. Only its message survives, in the log.
                throw new CompletionException(new CalmeFenException(ErrorCode.LOCATION_GET_ERROR));
            }
        });
    }

    /**
     * Retrieves the address for current location asynchronously.
     *
     * @param activeLocation Whether to actively request a new location
     * @return CompletableFuture that will complete with:
     *         - Address string on success
     *         - CompletionException wrapping a CalmeFenException on failure, with error code
     *           LOCATION_NETWORK_UNAVAILABLE if no address was returned,
     *           LOCATION_ADDRESS_NOT_FOUND if the address is empty, or
     *           LOCATION_GET_ERROR if the service call fails
     * @throws CalmeFenException if the operation fails
     */
    public CompletableFuture<String> getAddress(boolean activeLocation) throws CalmeFenException {
        return CompletableFuture.supplyAsync(() -> {
            try {
                String result = CalmeFenManagerApi.getService().getAddress(activeLocation);

                // Null and empty mean different failures. Null maps to network unavailable, empty
                // to address not found. The null test must come first or isEmpty would throw.
                if (result == null) {
                    MobiLog.e(TAG, "Network unavailable for geocoding");
                    throw new CompletionException(new CalmeFenException(ErrorCode.LOCATION_NETWORK_UNAVAILABLE));
                }

                if (result.isEmpty()) {
                    MobiLog.e(TAG, "Address string is empty");
                    throw new CompletionException(new CalmeFenException(ErrorCode.LOCATION_ADDRESS_NOT_FOUND));
                }

                return result;
            } catch (CalmeFenException e) {
                MobiLog.e(TAG, String.format("Failed to get address (Active: %b): %s", activeLocation, e.getMessage()));
                throw new CompletionException(new CalmeFenException(ErrorCode.LOCATION_GET_ERROR));
            }
        });
    }

    /**
     * Sets the location service mode.
     *
     * @param mode One of:
     *             - LOCATION_MODE_OFF
     *             - LOCATION_MODE_SENSORS_ONLY
     *             - LOCATION_MODE_BATTERY_SAVING
     *             - LOCATION_MODE_HIGH_ACCURACY
     * @throws CalmeFenException if the operation fails
     */
    public void setLocationMode(int mode) throws CalmeFenException {
        // The mode is passed on unchecked. Only the four LOCATION_MODE_ constants, 0 to 3, are
        // defined here.
        CalmeFenManagerApi.getService().setLocationMode(mode);
    }

    /**
     * Gets the currently configured location service mode.
     * @see #setLocationMode(int)
     *
     * @return The current mode
     * @throws CalmeFenException if the operation fails
     */
    public int getCurrentLocationMode() throws CalmeFenException {
        return CalmeFenManagerApi.getService().getCurrentLocationMode();
    }
}

package com.calmefen.api.sim;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.utils.MobiLog;
import com.calmefen.api.utils.SingletonUtil;

import java.util.List;

/**
 * Manager for SIM-related operations.
 * Provides methods for SIM radio control, carrier information, and signal strength monitoring.
 */
public class SimManager {
    private static final String TAG = "SimManager";
    /**
     * Highest accepted index, so the valid slots are 0 and 1.
     */
    private static final int MAX_SIM_SLOT = 1; // 0-based index for dual SIM support
    private static volatile SimManager instance =
            SingletonUtil.getInstance(SimManager.class, SimManager::new);

    private SimManager() {
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    public static SimManager getInstance() {
        return instance;
    }

    /**
     * Controls the SIM card's radio state in the specified slot.
     * @param slotIndex The SIM slot index (0-based)
     * @param state true to enable radio, false to disable
     * @return Operation result message
     * @throws CalmeFenException if operation fails
     */
    public String simRadioSwitch(int slotIndex, boolean state) throws CalmeFenException {
        // Runs before the try block, so an invalid slot is thrown without the failure log below.
        validateSlotIndex(slotIndex);
        try {
            String result = CalmeFenManagerApi.getService().simRadioSwitch(slotIndex, state);
            // A null or empty reply is reported as SIM_NOT_INSERTED, even for the radio switch.
            validateResponse(result);
            MobiLog.i(TAG, String.format("SIM radio switch success - Slot: %d, State: %b", 
                slotIndex, state));
            return result;
        } catch (CalmeFenException e) {
            MobiLog.e(TAG, String.format("SIM radio switch failed - Slot: %d, State: %b, Error: %s",
                slotIndex, state, e.getMessage()));
            throw e;
        }
    }

    /**
     * Retrieves a list of SIM card carrier names.
     * @return List of SIM carrier names
     * @throws CalmeFenException if operation fails or no SIM cards are inserted
     */
    public List<String> getSimNameList() throws CalmeFenException {
        try {
            List<String> result = CalmeFenManagerApi.getService().getSimNameList();
            // A null list and an empty list are treated alike. The resulting exception is logged
            // by the catch below before being rethrown.
            if (result == null || result.isEmpty()) {
                throw new CalmeFenException(ErrorCode.SIM_NOT_INSERTED);
            }
            MobiLog.i(TAG, "Retrieved SIM carrier names: " + result);
            return result;
        } catch (CalmeFenException e) {
            MobiLog.e(TAG, "Failed to get SIM carrier names: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Retrieves the carrier name of the currently selected SIM card.
     * @return Current SIM carrier name
     * @throws CalmeFenException if operation fails
     */
    public String getCurrentSimName() throws CalmeFenException {
        try {
            String result = CalmeFenManagerApi.getService().getCurrentSimName();
            validateResponse(result);
            MobiLog.i(TAG, "Retrieved current SIM carrier: " + result);
            return result;
        } catch (CalmeFenException e) {
            MobiLog.e(TAG, "Failed to get current SIM carrier: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Retrieves the signal strength information for the specified SIM slot.
     * @param slotIndex The SIM slot index (0-based)
     * @return Signal strength information
     * @throws CalmeFenException if operation fails
     */
    public String getSignalStrength(int slotIndex) throws CalmeFenException {
        validateSlotIndex(slotIndex);
        try {
            String result = CalmeFenManagerApi.getService().getSignalStrength(slotIndex);
            validateResponse(result);
            MobiLog.i(TAG, String.format("Retrieved signal strength for slot %d: %s", 
                slotIndex, result));
            return result;
        } catch (CalmeFenException e) {
            MobiLog.e(TAG, String.format("Failed to get signal strength for slot %d: %s",
                slotIndex, e.getMessage()));
            throw e;
        }
    }

    /**
     * The bound is inclusive: -1 and 2 are rejected, while 0 and 1 pass.
     */
    private void validateSlotIndex(int slotIndex) throws CalmeFenException {
        MobiLog.d(TAG, "Validating slot index: " + slotIndex);
        if (slotIndex < 0 || slotIndex > MAX_SIM_SLOT) {
            throw new CalmeFenException(ErrorCode.INVALID_SIM_SLOT);
        }
    }

    /**
     * Shared by all string replies. Any non-empty text, whitespace included, is accepted.
     */
    private void validateResponse(String response) throws CalmeFenException {
        MobiLog.d(TAG, "Validating response: " + response);

        if (response == null || response.isEmpty()) {
            throw new CalmeFenException(ErrorCode.SIM_NOT_INSERTED);
        }
    }
}

package com.calmefen.api.system.misc;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;
import com.calmefen.api.utils.MobiLog;
import com.calmefen.api.utils.SingletonUtil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * Miscellaneous functions management implementation for CalmeFen device
 */
public class MiscellaneousManager {
    private static final String TAG = "MiscellaneousManager";

    /**
     * Same pattern as the other managers: the instance is created once at class load, and the
     * constructor throws if it is called again.
     */
    private static volatile MiscellaneousManager instance = SingletonUtil.getInstance(MiscellaneousManager.class, MiscellaneousManager::new);


    private MiscellaneousManager() {
        if (instance != null) {
            throw new RuntimeException("Please use getInstance() method to get the single instance.");
        }
    }

    public static MiscellaneousManager getInstance() {
        return instance;
    }

    /**
     * Capture Device Screenshot
     */
    public void screenShot() throws CalmeFenException {
        MobiLog.d(TAG, "screenShot");
        CalmeFenManagerApi.getService().screenShot();
    }

    /**
     * Clean SD Card Storage
     */
    public void cleanSdCardStorage() throws CalmeFenException {
        MobiLog.d(TAG, "cleanSdCardStorage");
        CalmeFenManagerApi.getService().cleanSdCardStorage();
    }

    /**
     * Click on the screen with specified coordinates
     */
    public void touch(float x, float y) throws CalmeFenException {
        MobiLog.d(TAG, "touch");
        CalmeFenManagerApi.getService().touch(x, y);
    }

    /**
     * Long Click on The Screen Of Specified Coordinates.
     */
    public void touchLong(float x, float y) throws CalmeFenException {
        MobiLog.d(TAG, "touchLong");
        CalmeFenManagerApi.getService().touchLong(x, y);
    }

    /**
     * Slide the screen from specified coordinates to another coordinates
     */
    public void swipe(float startX, float startY, float endX, float endY, int duration) throws CalmeFenException {
        MobiLog.d(TAG, "swipe");
        CalmeFenManagerApi.getService().swipe(startX, startY, endX, endY, duration);
    }

    /**
     * Click the specified button
     */
    public void clickButton(int button) throws CalmeFenException {
        MobiLog.d(TAG, "clickButton");
        CalmeFenManagerApi.getService().clickButton(button);
    }

    /**
     * Enables USB use for the given function.
     */
    public void enableUseUsbFor(String string) throws CalmeFenException {
        MobiLog.d(TAG, "enableUseUsbFor");
        CalmeFenManagerApi.getService().enableUseUsbFor(string);
    }

    /**
     * Disables USB use for the given function.
     */
    public void disableUseUsbFor(String string) throws CalmeFenException {
        MobiLog.d(TAG, "disableUseUsbFor");
        CalmeFenManagerApi.getService().disableUseUsbFor(string);
    }


    /**
     * Get supported device system language
     *
     * @return The array of languages
     * @throws CalmeFenException If an error occurs retrieving the language list
     */
    public String[] getLanguageList() throws CalmeFenException {
        // The try also catches the exception thrown for a null or empty list, so that case and a
        // service failure both log and end as SYSTEM_INFO_LIST_RETRIEVAL_ERROR.
        try {
            String[] languages = CalmeFenManagerApi.getService().getLanguageList();
            if (languages == null || languages.length == 0) {
                throw new CalmeFenException(ErrorCode.SYSTEM_INFO_LIST_RETRIEVAL_ERROR);
            }
            return languages;
        } catch (Exception e) {
            MobiLog.e(TAG, "Error retrieving language list: " + e.getMessage());
            throw new CalmeFenException(ErrorCode.SYSTEM_INFO_LIST_RETRIEVAL_ERROR);
        }
    }

    /**
     * Switch device system language
     *
     * @param language The language tag to switch to
     * @throws CalmeFenException If the language is invalid or switching fails
     */
    public void setSystemLanguage(String language) throws CalmeFenException {
        // Null and whitespace-only tags are rejected as OBJECT_IS_NULL before the format check.
        if (language == null || language.trim().isEmpty()) {
            MobiLog.e(TAG, "Language tag is null or empty");
            throw new CalmeFenException(ErrorCode.OBJECT_IS_NULL);
        }

        // The tag needs a 2–3 letter language plus any number of 2-letter or 4–8-letter subtags.
        // "en", "zh-CN" and "zh-Hant-TW" pass; "en_US" and "es-419" fail.
        if (!language.matches("^[a-zA-Z]{2,3}(-[a-zA-Z]{4,8}|-[a-zA-Z]{2})*$")) {
            MobiLog.e(TAG, "Invalid language tag format: " + language);
            throw new CalmeFenException(ErrorCode.INVALID_LANGUAGE_TAG);
        }

        // Any service failure becomes LANGUAGE_SETTING_FAILED, and its cause appears only in the
        // log.
        try {
            CalmeFenManagerApi.getService().setSystemLanguage(language);
        } catch (Exception e) {
            MobiLog.e(TAG, "Failed to set system language: " + e.getMessage());
            throw new CalmeFenException(ErrorCode.LANGUAGE_SETTING_FAILED);
        }
    }

    /**
     * Send an AT command
     *
     * @param command The AT command to send
     * @return A future that completes exceptionally if the command cannot be sent
     */
    public CompletableFuture<Void> sendAtCommand(String command) throws CalmeFenException {
        // Runs on the common pool and returns at once. The command is passed through unchecked,
        // and failures show only when the future is joined.
        return CompletableFuture.supplyAsync(() -> {
            try {
                MobiLog.d(TAG, "sendAtCommand: " + command);
                CalmeFenManagerApi.getService().sendAtCommand(command);
                // A Void future needs a value, so null marks success.
                return null;
            } catch (CalmeFenException e) {
                // The error is wrapped so that join() raises CompletionException with the
                // CalmeFenException as its cause.
                throw new CompletionException(e);
            }
        });
    }




}

package com.calmefen.api.utils;

import com.calmefen.api.common.CalmeFenManagerApi;
import com.calmefen.api.exception.ErrorCode;
import com.calmefen.api.exception.CalmeFenException;

/**
 * Utility class for performing common validations across the application.
 */
public class ValidationUtils {

    // The internal storage path format the system expects
    private static final String DATA_PATH = "data/media/0";
    private static final String TAG = "ServiceStateChecker";
    // Common internal storage paths to detect and convert
    private static final String[] STORAGE_PATHS = {
            "storage/emulated/0",
            "sdcard",
            "storage/self/primary",
            "storage/sdcard0"
    };

    /**
     * Validates and normalizes a file path.
     * This will accept various path formats and convert them to the required format.
     *
     * @param path The file path to validate and convert
     * @return The normalized path, or an empty string if the path cannot be normalized to a valid format
     */
    public static String validateAndConvertPath(String path) {
        // An empty string is the only rejection signal; callers must test for it.
        if (path == null || path.trim().isEmpty()) {
            MobiLog.w(TAG, "Invalid path: null or empty");
            return "";
        }

        // Normalize path: replace backslashes, collapse duplicate slashes
        String normalizedPath = path.trim()
                .replace('\\', '/')
                .replaceAll("/+", "/");

        // Drop the leading slash
        if (normalizedPath.startsWith("/")) {
            // Dropping the slash lets STORAGE_PATHS match; "/sdcard//DCIM\a.jpg" becomes
            // "sdcard/DCIM/a.jpg".
            normalizedPath = normalizedPath.substring(1);
        }

        // Prevent path traversal or redundant self references
        if (normalizedPath.contains("..") || normalizedPath.contains("./")) {
            // This also rejects any segment ending in a dot before a slash, such as "dir./x".
            MobiLog.e(TAG, "Invalid path: contains illegal directory reference");
            return "";
        }

        // If already in desired format, return as is
        if (normalizedPath.contains(DATA_PATH)) {
            // contains, not startsWith: DATA_PATH anywhere in the path passes unchanged.
            return normalizedPath;
        }

        // Try to detect and replace known storage paths
        boolean validPathFound = false;
        for (String storagePath : STORAGE_PATHS) {
            // A slash must follow the prefix, so "sdcard" alone or "sdcardX/a" fails. Example:
            // "sdcard/DCIM/a.jpg" becomes "data/media/0/DCIM/a.jpg".
            if (normalizedPath.matches("^" + storagePath + "/.*")) {
                normalizedPath = normalizedPath.replaceFirst(storagePath, DATA_PATH);
                MobiLog.d(TAG, "Path converted: " + path + " -> " + normalizedPath);
                validPathFound = true;
                break;
            }
        }

        if (!validPathFound) {
            MobiLog.w(TAG, "Invalid path: must start with valid storage path");
            return "";
        }

        return normalizedPath;
    }

    public static void checkBaseService() throws CalmeFenException {
        // A CalmeFenException from getService propagates; the success line is logged only when it
        // returns.
        CalmeFenManagerApi.getService();
        MobiLog.d(TAG, "checkBaseService success");
    }

    /**
     * Checks if an object is not null and throws an exception with the given error code if it is.
     *
     * @param object      The object to check
     * @param errorCode The errorCode for the exception
     * @throws CalmeFenException if the object is null
     */
    public static void checkNotNull(Object object, ErrorCode errorCode) throws CalmeFenException {
        if (object == null) {
            throw new CalmeFenException(errorCode);
        }
    }

    /**
     * Checks if an object is not null and throws an exception with a default error code if it is.
     *
     * @param object The object to check
     * @throws CalmeFenException if the object is null
     */
    public static void checkNotNull(Object object) throws CalmeFenException {
        checkNotNull(object, ErrorCode.OBJECT_IS_NULL);
    }
}

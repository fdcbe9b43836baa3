package com.calmefen.api.exception;

/**
 * Checked exception of the CalmeFen SDK. The message names the error code and its text, for
 * example "UNINITIALIZED_ERROR: SDK not initialized: call CalmefenAPI.init first".
 */
public class CalmeFenException extends Exception {

    public CalmeFenException(ErrorCode errorCode) {
        super(errorCode.name() + ": " + errorCode.getMessage());
    }
}

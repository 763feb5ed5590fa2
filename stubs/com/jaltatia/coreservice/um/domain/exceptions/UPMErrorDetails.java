/*
 * Stand-in for the UPM server's error details (com.jaltatia.coreservice.um.domain.exceptions), which no registry
 * serves: an error code (UPM_nnnn) and its message.
 */
package com.jaltatia.coreservice.um.domain.exceptions;

public class UPMErrorDetails {

    private final String errorCode;
    private final String errorMessage;

    public UPMErrorDetails(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMessage;
    }
}

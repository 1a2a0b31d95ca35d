// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.common;

/** The outcome of a connection attempt; 0 is success. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int statusCode;
    private final String errorMessage;

    public ConnectionResult(int statusCode, String errorMessage) {
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + ", message=" + errorMessage + "}";
    }
}

/*
 * Stand-in for Google Play services' token service (play-services-auth is not in the build): the
 * failure that google-api-client-android 1.23.0 wraps in GooglePlayServicesAvailabilityIOException.
 */
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Google Play services is missing or out of date; the status code says which.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}

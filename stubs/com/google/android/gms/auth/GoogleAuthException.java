/*
 * Stand-in for Google Play services' token service (play-services-auth is not in the build): the
 * failure that google-api-client-android 1.23.0 wraps in GoogleAuthIOException.
 */
package com.google.android.gms.auth;

/**
 * A token could not be given for the requested account.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}

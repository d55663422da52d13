/*
 * Stand-in for Google Play services' token service (play-services-auth is not in the build): the
 * failure that google-api-client-android 1.23.0 wraps in UserRecoverableAuthIOException.
 */
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * A token failure the user can mend through the screen that getIntent() starts.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}

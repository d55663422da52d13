/*
 * Stand-in for Google Play services' token service (play-services-auth is not in the build): the
 * two calls google-api-client-android 1.23.0 makes from GoogleAccountCredential. Tokens name their
 * account, so the Calendar stand-in server (com.google.calendar.standin.CalendarServer) can tell
 * who sent a request.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

/**
 * Gives OAuth tokens for the Google accounts the device's AccountManager holds.
 */
public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /** Every token starts with this; the rest is the account name. */
    public static final String TOKEN_PREFIX = "standin-";

    private GoogleAuthUtil() {
    }

    /**
     * A token for accountName, which must be a "com.google" account on the device. The scope is
     * not checked.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return TOKEN_PREFIX + accountName;
            }
        }
        throw new GoogleAuthException("Unknown Google account: " + accountName);
    }

    /**
     * Tokens are not cached, so there is nothing to forget.
     */
    public static void invalidateToken(Context context, String token) {
    }
}

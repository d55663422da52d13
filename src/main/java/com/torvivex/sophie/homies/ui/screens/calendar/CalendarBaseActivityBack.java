package com.torvivex.sophie.homies.ui.screens.calendar;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.CalendarScopes;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

import java.util.Arrays;
import java.util.List;

/**
 * Base for the back-arrow screens that write to Google Calendar. It makes sure the credential has
 * a Google account (saved name, permission, account picker) before the subclass's request runs.
 * The account name is shared with the other calendar screens through the default preferences.
 */
public abstract class CalendarBaseActivityBack extends BaseActivityBack {
    /**
     * Same key as in CalendarBaseActivity, so an account picked on one calendar screen is used by
     * the other.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Subclass request codes must differ from these, or this class takes their results;
     * REQUEST_AUTHORIZATION is visible so a subclass can start the authorisation screen with it.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    protected static final int REQUEST_AUTHORIZATION = 1001;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    private static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    /**
     * Created in onCreate, so it exists before any subclass calls attemptToMakeRequest.
     */
    protected GoogleAccountCredential credential;
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only built here; showing and hiding it is left to the subclass.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Guardando datos en google ...");
        // Read and write scope: these screens create and delete events.
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(CalendarScopes.CALENDAR))
                .setBackOff(new ExponentialBackOff());
    }

    /**
     * Runs the calendar request of the screen.
     */
    protected abstract void makeRequest();

    /**
     * Calls makeRequest once the credential has an account. Without one it takes the saved name;
     * if there is none (or that account is gone) it asks for the accounts permission, or opens the
     * account picker, and comes back here with the answer.
     */
    protected void attemptToMakeRequest() {
        if (credential.getSelectedAccountName() == null) {
            String accountName = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(PREF_ACCOUNT_NAME, null);
            if (accountName != null) {
                credential.setSelectedAccountName(accountName);
            }
        }

        // Checked again: a saved name that matches no account on the device leaves the credential
        // without one.
        if (credential.getSelectedAccountName() != null) {
            makeRequest();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_PERMISSION_GET_ACCOUNTS);
        } else {
            // The chosen account arrives in onActivityResult.
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        }
    }

    /**
     * The dialog's result comes back with REQUEST_GOOGLE_PLAY_SERVICES, which onActivityResult
     * passes to super.
     */
    protected void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode) {
        GoogleApiAvailability.getInstance()
                .getErrorDialog(this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES).show();
    }

    /**
     * Called when the accounts permission is refused; by default it only tells the user.
     */
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        BaseConfig.alertView(this, "Permiso denegado", "Sin acceso a las cuentas no podemos usar Google Calendar.").show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_GET_ACCOUNTS) {
            // An interrupted request returns empty arrays and counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                attemptToMakeRequest();
            } else {
                onPermissionsDenied(requestCode, Arrays.asList(permissions));
            }
        }
    }

    /**
     * The chosen account is saved for every calendar screen; after the authorisation screen the
     * request is tried again. Other request codes are left to the subclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled picker ends the attempt with no retry and no message.
                if (resultCode == RESULT_OK && data != null
                        && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString(PREF_ACCOUNT_NAME, accountName).apply();
                    credential.setSelectedAccountName(accountName);
                    attemptToMakeRequest();
                }
                break;
            case REQUEST_AUTHORIZATION:
                // Refused authorisation ends the attempt with nothing shown.
                if (resultCode == RESULT_OK) {
                    attemptToMakeRequest();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}

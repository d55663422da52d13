/*
 * Deletes one event from the user's primary Google Calendar on a background thread and shows a
 * progress dialog while it runs. The constructor builds the Calendar client from the account
 * credential and stores the callbacks. Execution then follows the AsyncTask order: onPreExecute,
 * doInBackground, then either onPostExecute or onCancelled. Success goes to the success callback
 * and failure to the failure listener, and only one of the two is called.
 */
package com.torvivex.sophie.homies.helpers;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.calendar.Calendar;
import com.torvivex.sophie.homies.services.OnSuccessCallback;

import java.io.IOException;

public class DeleteRequestTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = DeleteRequestTask.class.getSimpleName();

    private Calendar mService = null;
    private Exception mLastError = null;
    private ProgressDialog mProgress;
    private String eventId;
    private OnSuccessCallback response;
    private OnFailureListener listener;

    /**
     * The dialog and both callbacks are used on the UI thread without null checks, so each must be
     * non-null. id is the Calendar event id to delete.
     */
    public DeleteRequestTask(GoogleAccountCredential credential, ProgressDialog progress,
                             OnFailureListener listener, OnSuccessCallback response, String id) {

        this.mProgress = progress;
        this.listener = listener;
        this.response = response;
        this.eventId = id;

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        mService = new Calendar.Builder(
                transport, jsonFactory, credential)
                .setApplicationName("Google Calendar API Android Quickstart")
                .setRootUrl(BaseConfig.calendarRootUrl)
                .build();
    }

    /**
     * Any exception, including an IOException from the request, is kept in mLastError. The task
     * then cancels itself, so AsyncTask calls onCancelled instead of onPostExecute.
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {
            deleteEvent();
        } catch (Exception e) {
            mLastError = e;
            cancel(true);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        this.mProgress.show();
    }

    @Override
    protected void onPostExecute(Void empty) {
        this.mProgress.hide();
        response.onSuccess(null);
    }

    /**
     * Runs both when the task cancels itself after an error and when something outside cancels it.
     * An outside cancel leaves no stored error, so a generic exception is reported instead.
     */
    @Override
    protected void onCancelled() {
        this.mProgress.hide();
        if (mLastError != null) {
            listener.onFailure(mLastError);
        } else {
            listener.onFailure(new Exception("Petición cancelada"));
        }
    }

    /**
     * The call blocks until the server answers and throws on an HTTP error, which doInBackground
     * turns into a cancel.
     */
    private void deleteEvent() throws IOException {
        String calendarId = "primary";
        mService.events().delete(calendarId, eventId)
                .execute();
        Log.d(TAG, "Event deleted");
    }
}

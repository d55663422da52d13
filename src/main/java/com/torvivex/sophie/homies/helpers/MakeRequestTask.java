/*
 * Loads events from the primary Google Calendar between two times on a background thread and turns
 * each one into an EventApp. The constructor builds the Calendar client. onPreExecute then shows
 * the progress dialog, and doInBackground runs the API request. Success goes to the response
 * callback; an empty result, an exception or a cancellation goes to the failure listener. The
 * dialog is hidden in each of these paths.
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
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;
import com.torvivex.sophie.homies.components.EventType;
import com.torvivex.sophie.homies.models.EventApp;
import com.torvivex.sophie.homies.models.EventAppFood;
import com.torvivex.sophie.homies.services.OnSuccessCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MakeRequestTask extends AsyncTask<Void, Void, List<EventApp>> {
    private static final String TAG = MakeRequestTask.class.getSimpleName();
    private Calendar mService = null;
    private Exception mLastError = null;
    private ProgressDialog mProgress;
    private DateTime min;
    private DateTime max;
    private OnFailureListener listener;
    private OnSuccessCallback<List<EventApp>> response;


    /**
     * The last two arguments come in the order max, then min. The client uses the root URL from
     * BaseConfig rather than a default.
     */
    public MakeRequestTask(GoogleAccountCredential credential, ProgressDialog progress, OnFailureListener listener, OnSuccessCallback<List<EventApp>> response, DateTime max, DateTime min) {
        this.mProgress = progress;
        this.listener = listener;
        this.response = response;
        this.max = max;
        this.min = min;
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        mService = new Calendar.Builder(
                transport, jsonFactory, credential)
                .setApplicationName("Google Calendar API Android Quickstart")
                .setRootUrl(BaseConfig.calendarRootUrl)
                .build();
    }

    /**
     * Background task to call Google Calendar API.
     * @param params no parameters needed for this task.
     */
    @Override
    protected List<EventApp> doInBackground(Void... params) {
        try {
            return getDataFromApi();
        } catch (Exception e) {
            mLastError = e;
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and
            // onCancelled reports the exception stored just above.
            cancel(true);
            return null;
        }
    }

    /**
     * Fetch the events between min and max from the primary calendar.
     * @return List of events found in the range.
     * @throws IOException
     */
    private List<EventApp> getDataFromApi() throws IOException {
        DateTime now = new DateTime(System.currentTimeMillis());
        List<EventApp> eventsApp = new ArrayList<>();

        // setSingleEvents(true) expands recurring events into separate instances. The Calendar API
        // needs this to order by startTime.
        Events events = mService.events().list("primary")
                .setTimeMin(min)
                .setTimeMax(max)
                .setOrderBy("startTime")
                .setSingleEvents(true)
                .execute();
        List<Event> items = events.getItems();

        for (Event event : items) {
            DateTime start = event.getStart().getDateTime();
            String stringDate;
            if (start == null) {
                // All-day events don't have start times, so just use
                // the start date.
                start = event.getStart().getDate();
                // The date is midnight UTC; it is read as midnight here, so it keeps its day.
                Date date = new Date(start.getValue() - TimeZone.getDefault().getOffset(start.getValue()));
                stringDate = DateHelper.dateToStringNoTime(date);
            } else {
                // Timed events keep their time of day, so they are formatted with the time
                // included.
                Date date = new Date(start.getValue());
                stringDate = DateHelper.dateToString(date);
            }
            Event.ExtendedProperties ext = event.getExtendedProperties();
            EventApp eventApp;
            // Events carrying a private TYPE property take their type from it; the rest are
            // treated as social.
            if(ext != null && ext.getPrivate() != null && ext.getPrivate().get("TYPE") != null){
                Map<String, String> values = event.getExtendedProperties().getPrivate();
                String typeString = values.get("TYPE");
                EventType eventType = EventType.getTypeFromTitle(typeString);

                if(eventType != EventType.FOOD){
                    eventApp = new EventApp(values.get("ID"),stringDate, event.getSummary(), eventType, event.getCreator().getDisplayName(), event.getDescription());
                }else{
                    eventApp = new EventAppFood(event.getId(), stringDate, event.getSummary(), eventType, event.getCreator().getDisplayName(), event.getDescription());
                }
            }else{
                eventApp = new EventApp(event.getId(), stringDate, event.getSummary(), EventType.SOCIAL,
                        event.getCreator().getDisplayName(), event.getDescription());
            }
            eventsApp.add(eventApp);
        }
        return eventsApp;
    }

    @Override
    protected void onPreExecute() {
        mProgress.show();
    }

    @Override
    protected void onPostExecute(List<EventApp> output) {
         mProgress.hide();
        // An empty list counts as a failure, just like null. The listener gets an exception, and
        // the success callback is not called.
        if (output == null || output.size() == 0) {
            Log.d(TAG, "No hemos encontrado datos");
            listener.onFailure(new Exception("No hemos encontrado datos"));
        } else {
            response.onSuccess(output);
        }
    }

    @Override
    protected void onCancelled() {
        // A stored API error is passed on as it is. Without one, a generic cancellation exception
        // is reported.
        mProgress.hide();
        if (mLastError != null) {
           listener.onFailure(mLastError);
        } else {
            listener.onFailure(new Exception("Petici\u00f3n cancelada"));
        }
    }

}

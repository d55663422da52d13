/*
 * Turns an app object into a Google Calendar event and inserts it into the user's primary calendar
 * on a background thread. The constructor first adapts the object by its runtime type: a task or a
 * planned meal becomes an all-day event, and any other EventApp becomes a timed social event, each
 * tagged with a TYPE private property. The constructor then builds the Calendar client. When
 * executed, the task shows the progress dialog, adds a ten-minute popup reminder and inserts the
 * event, then reports through the success callback or, after any exception, through the failure
 * listener.
 */
package com.torvivex.sophie.homies.helpers;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventReminder;
import com.torvivex.sophie.homies.models.EventApp;
import com.torvivex.sophie.homies.models.EventAppFood;
import com.torvivex.sophie.homies.models.HomTask;
import com.torvivex.sophie.homies.models.Recipe;
import com.torvivex.sophie.homies.services.OnSuccessCallback;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EditRequestTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = EditRequestTask.class.getSimpleName();

    private Calendar mService = null;
    private Exception mLastError = null;
    private ProgressDialog mProgress;
    private Event event;
    private OnSuccessCallback response;
    private OnFailureListener listener;

    /**
     * The dialog and both callbacks are used on the UI thread without null checks, so each must be
     * non-null.
     */
    public EditRequestTask(GoogleAccountCredential credential, ProgressDialog progress,
                           OnFailureListener listener, OnSuccessCallback response, Object event) {

        this.mProgress = progress;
        this.listener = listener;
        this.response = response;

        // The checks run in order. Anything that is neither a HomTask nor an EventAppFood is cast
        // to EventApp, so any other type throws ClassCastException here.
        if(event instanceof HomTask) adaptHomTask((HomTask) event);
        else if(event instanceof EventAppFood) adaptPlanFoodTask((EventAppFood) event);
        else adaptAppEvent((EventApp) event);

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        mService = new Calendar.Builder(
                transport, jsonFactory, credential)
                .setApplicationName("Google Calendar API Android Quickstart")
                .setRootUrl(BaseConfig.calendarRootUrl)
                .build();
    }

    /**
     * On failure the exception is stored and the task cancels itself, so onCancelled runs and the
     * success callback is skipped.
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {
            saveEvent();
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
     * An outside cancel leaves mLastError null, so a generic exception is reported instead.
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
     * Builds an all-day event. Its end is the next date, since an all-day end is exclusive, and
     * the TYPE property "[TAREA]" matches the tag that EventType.getTypeFromTitle reads.
     */
    private void adaptHomTask(HomTask homTask){
        event = new Event()
                .setSummary(homTask.getName())
                .setDescription("APP HOMIES. Tarea de " + homTask.getPoints() + " puntos.");

        // stringForGoogleCalendar turns dd/MM/yyyy text into yyyy-MM-dd, which DateTime parses as
        // a date-only value. For "5/3/2024" the start is 2024-03-05 and the end computed below is
        // 2024-03-06.
        DateTime startDate = new DateTime(DateHelper.stringForGoogleCalendar(homTask.getDate()));
        EventDateTime start = new EventDateTime()
                .setDate(startDate);
        event.setStart(start);
        event.setEnd(new EventDateTime().setDate(new DateTime(true, startDate.getValue() + 24 * 60 * 60 * 1000L, 0)));

        Map<String,String> properties = new HashMap<>();
        properties.put("ID", homTask.getUid());
        properties.put("TYPE", "[TAREA]");
        event.setExtendedProperties(new Event.ExtendedProperties().setPrivate(properties));
    }

    /**
     * Builds an all-day meal event dated the same way as adaptHomTask. Its description adds the
     * recipe's ingredients and description when present, and it stores only the "[MENU]" TYPE tag,
     * with no ID property.
     */
    private void adaptPlanFoodTask(EventAppFood recipeEventApp){
        event = new Event()
                .setSummary(recipeEventApp.getName());

        String description = "App HOMIES. Comida planificada \n\n";
        Recipe recipe = recipeEventApp.getRecipe();
        // A null recipe or null parts are skipped, which leaves only the header line. Each part
        // that is present is followed by a blank line.
        if(recipe != null){
            if(recipe.getIngredients() != null) description += recipe.getIngredients() + "\n\n";
            if(recipe.getDescription() != null) description += recipe.getDescription() + "\n\n";
        }

        event.setDescription(description);

        DateTime startDate = new DateTime(DateHelper.stringForGoogleCalendar(recipeEventApp.getDate()));
        EventDateTime start = new EventDateTime()
                .setDate(startDate);
        event.setStart(start);
        event.setEnd(new EventDateTime().setDate(new DateTime(true, startDate.getValue() + 24 * 60 * 60 * 1000L, 0)));

        Map<String,String> properties = new HashMap<>();
        properties.put("TYPE", "[MENU]");
        event.setExtendedProperties(new Event.ExtendedProperties().setPrivate(properties));
    }

    /**
     * Builds a timed event. Its summary gets the "[SOCIAL]" prefix, which
     * EventType.getTypeFromTitle reads back as SOCIAL. The event id is set to the app uid, which
     * is also stored in the ID property.
     */
    private void adaptAppEvent(EventApp eventApp){
        event = new Event()
                .setSummary("[SOCIAL]" + eventApp.getName())
                .setDescription("APP HOMIES. " + eventApp.getDescription());
        event.setId(eventApp.getUid());

        // DateTime parses this text as RFC 3339, so the date must be in that form and not in the
        // slash patterns DateHelper uses for stored text.
        DateTime startDate = new DateTime(eventApp.getDate());
        EventDateTime start = new EventDateTime()
                .setDateTime(startDate);
        event.setStart(start);
        // Start and end share one EventDateTime, so the event has zero length.
        event.setEnd(start);

        Map<String,String> properties = new HashMap<>();
        properties.put("ID", eventApp.getUid());
        properties.put("TYPE", "[SOCIAL]");
        event.setExtendedProperties(new Event.ExtendedProperties().setPrivate(properties));
    }

    /**
     * Default reminders are turned off and replaced with a single popup ten minutes before the
     * start.
     */
    private void saveEvent() throws IOException {
        EventReminder[] reminderOverrides = new EventReminder[] {
                new EventReminder().setMethod("popup").setMinutes(10)
        };
        Event.Reminders reminders = new Event.Reminders()
                .setUseDefault(false)
                .setOverrides(Arrays.asList(reminderOverrides));
        event.setReminders(reminders);

        String calendarId = "primary";

        // events().insert creates a new event, and the copy returned by the server replaces the
        // field.
        event = mService.events().insert(calendarId, event).execute();
    }
}

/*
 * Shows a month calendar with the selected day's events listed below it, fetching read-only Google
 * Calendar events for a window around the displayed month. onCreate sets the window from today and
 * asks for a request. makeRequest then runs MakeRequestTask; its success replaces the shared
 * events list, builds the list and the calendar on the first result only, and marks days that have
 * events. Selecting a day filters events into eventsFiltered for the adapter, and paging to a
 * month at the window's edge moves the window and fetches again. Tapping a listed event opens
 * CreateRecipeForToday for it.
 */
package com.torvivex.sophie.homies.ui.screens.calendar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.CalendarScopes;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.EventsAdapter;
import com.torvivex.sophie.homies.components.EventType;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.DateHelper;
import com.torvivex.sophie.homies.helpers.EventComparator;
import com.torvivex.sophie.homies.helpers.EventDecorator;
import com.torvivex.sophie.homies.helpers.MakeRequestTask;
import com.torvivex.sophie.homies.helpers.OnChangedElement;
import com.torvivex.sophie.homies.helpers.OnClickedElement;
import com.torvivex.sophie.homies.models.EventApp;
import com.torvivex.sophie.homies.models.EventAppFood;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class CalendarActivity extends CalendarBaseActivity implements OnClickedElement {
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Read-only calendar scope, requested by the OAuth2 credential built in onCreate.
     */
    private static final String[] SCOPES = {CalendarScopes.CALENDAR_READONLY};
    private MaterialCalendarView calendar;
    private ProgressDialog progressDialog;
    private TextView title;
    private EventsAdapter adapter;
    /**
     * All events from the last successful fetch; each result replaces the whole list.
     */
    private List<EventApp> events = new ArrayList<>();
    /**
     * The selected day's events, plus a placeholder food entry when needed; the adapter shows this
     * list and the name-change callback edits it by position.
     */
    private List<EventApp> eventsFiltered = new ArrayList<>();
    /**
     * Day whose events are listed; it starts at today and changes on each calendar selection.
     */
    private CalendarDay daySelected = CalendarDay.today();
    /**
     * First day of the month two months before the reference month; the lower edge of the fetch
     * window.
     */
    private CalendarDay minDate;
    /**
     * First day of the month two months after the reference month; the upper edge of the fetch
     * window.
     */
    private CalendarDay maxDate;


    private int positionSelected = -1;

    @Override
    protected void initSelectedItem() {
        navView.setCheckedItem(R.id.menu_calendar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);


        super.initMenu(this);
        setUpActionBar("Calendario");

        CalendarDay today = CalendarDay.today();
        title = (TextView) findViewById(R.id.today);
        title.setText(DateHelper.getStringFromDate(today));

        // Handed to MakeRequestTask in makeRequest, so it must exist before the first request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Guardando datos en google ...");
        // Initialize credentials and service object.
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        // The window must be set before the request, because makeRequest reads minDate and maxDate
        // to build its time bounds.
        updatingDates(daySelected);
        attemptToMakeRequest();

    }

    private void initRecyclerView() {
        final RecyclerView recycler = (RecyclerView) findViewById(R.id.events);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        // Built with the current filtered list. The callback writes an edited name back into
        // eventsFiltered at the same position, which stays aligned because setList always receives
        // the list that filteringEvents has just stored there.
        adapter = new EventsAdapter(filteringEvents(), new OnChangedElement() {
            @Override
            public void onChangedElement(int position, String value) {
                eventsFiltered.get(position).setName(value);
            }
        }, this);
        recycler.setAdapter(adapter);
    }

    /**
     * Rebuilds eventsFiltered from events, keeping those whose date string falls on daySelected.
     * If none of the kept events is of type FOOD, an empty EventAppFood for daySelected is added,
     * so every day offers a food entry to plan. The result is then sorted with EventComparator.
     * With no events at all, the list holds only the placeholder.
     */
    private List<EventApp> filteringEvents() {
        // A new list rather than clear(), so the list the adapter already holds is left untouched
        // until setList hands it the new one.
        eventsFiltered = new ArrayList<>();
        boolean foodIsPresent = false;
        for (EventApp event : events) {
            CalendarDay day = CalendarDay.from(DateHelper.stringToDate(event.getDate()));
            if (DateHelper.isSameDay(day, this.daySelected)) {
                eventsFiltered.add(event);
                if (event.getType() == EventType.FOOD)
                    foodIsPresent = true;
            }
        }
        if (!foodIsPresent) {
            EventAppFood empty = new EventAppFood(DateHelper.getStringFromDate(this.daySelected), this.daySelected);
            eventsFiltered.add(empty);
        }

        Collections.sort(eventsFiltered, new EventComparator());
        return eventsFiltered;
    }

    /**
     * Wires the calendar widget. It is called once, from the first successful fetch and after
     * initRecyclerView, because the date listener uses adapter.
     */
    private void initCalendar() {
        calendar = (MaterialCalendarView) findViewById(R.id.calendar);
        calendar.setArrowColor(ContextCompat.getColor(this, R.color.colorAccent));
        calendar.setSelectedDate(this.daySelected);
        calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                title.setText(DateHelper.getStringFromDate(date));
                daySelected = date;
                // The refilter runs after daySelected is updated, because filteringEvents reads
                // that field.
                adapter.setList(filteringEvents());

            }


        });

        calendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Compares month numbers only. Reaching a month at or past maxDate's month, or at
                // or before minDate's month, recentres the window on that month and fetches again;
                // months strictly between them keep the loaded events.
                if (date.getMonth() >= maxDate.getMonth()) {
                    updatingDates(date);
                    attemptToMakeRequest();
                }
                else if (date.getMonth() <= minDate.getMonth()){
                    updatingDates(date);
                    attemptToMakeRequest();
                }
            }
        });
    }

    /**
     * Collects the distinct days of all loaded events into a set and adds a decorator in the
     * accent color for those days.
     */
    private void setCalendarDecoration() {

        HashSet<CalendarDay> eventsDates = new HashSet<>();
        for (EventApp ev : events) {
            eventsDates.add(CalendarDay.from(ev.getDateFormated()));

        }
        calendar.addDecorator(new EventDecorator(ContextCompat.getColor(this, R.color.colorAccent), eventsDates));

    }

    /**
     * Sets maxDate to the first of the month two after date, with months counted 0 to 11. For
     * example, month 10 gives 12, which wraps to month 0 of the next year.
     */
    private void updatingMax(CalendarDay date){
        int yearUntil = date.getYear();
        int monthUntil = date.getMonth();
        monthUntil += 2;
        if (monthUntil > 11){
            monthUntil -= 12;
            yearUntil ++;
        }
        this.maxDate = CalendarDay.from(yearUntil, monthUntil, 1);

    }
    /**
     * Sets minDate to the first of the month two before date, then sets maxDate through
     * updatingMax. For example, month 1 gives -1, which wraps to month 11 of the previous year,
     * and the max becomes month 3 of the same year.
     */
    private void updatingDates(CalendarDay date) {
        int year = date.getYear();
        int month = date.getMonth();

        month -= 2;
        if (month < 0) {
            month += 12;
            year --;
        }
        this.minDate = CalendarDay.from(year, month, 1);
        updatingMax(date);

    }

    @Override
    protected void makeRequest() {
        new MakeRequestTask(
                credential, progressDialog, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Play Services problems show the availability dialog with the status
                        // code. Any exception that is neither this nor a consent problem shows an
                        // alert with its message.
                        if (e instanceof GooglePlayServicesAvailabilityIOException) {
                            showGooglePlayServicesAvailabilityErrorDialog(
                                    ((GooglePlayServicesAvailabilityIOException) e)
                                            .getConnectionStatusCode());
                        } else if (e instanceof UserRecoverableAuthIOException) {
                            // Starts the account consent screen; the result comes back with
                            // REQUEST_AUTHORIZATION.
                            startActivityForResult(
                                    ((UserRecoverableAuthIOException) e).getIntent(),
                                    REQUEST_AUTHORIZATION);
                        } else {
                            BaseConfig.alertView(CalendarActivity.this, "Error",
                                    "The following error occurred:\n" + e.getMessage()).show();
                        }
                    }
                },
                new OnSuccessCallback<List<EventApp>>() {
                    @Override
                    public void onSuccess(List<EventApp> result) {
                        events = result;
                        // adapter is null only before the first success, so the views are built
                        // once; later results only refresh the list for the same selected day.
                        if (adapter == null) {
                            initRecyclerView();
                            initCalendar();
                        } else
                            adapter.setList(filteringEvents());

                        // Runs on every success so that days from newly loaded events are marked.
                        setCalendarDecoration();
                    }
                },
                new DateTime(this.maxDate.getDate().getTime()),
                new DateTime(this.minDate.getDate().getTime())

        ).execute();
    }

    /**
     * Opens CreateRecipeForToday with the clicked element under "EVENT" and request code 199; that
     * screen reads the extra as an EventAppFood.
     */
    @Override
    public void onClicked(int position, Object element) {
        EventApp ev = (EventApp) element;
        Intent intent = new Intent(this, CreateRecipeForToday.class);
        intent.putExtra("EVENT", ev);
        startActivityForResult(intent, 199);
    }
}

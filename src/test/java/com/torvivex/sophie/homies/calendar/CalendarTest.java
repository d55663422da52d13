/*
 * Runs the calendar features of the app end to end against a calendar server reached through the
 * Google Calendar API client, seeding and reading events directly with client() and put(). setUp
 * fixes the default time zone, moves every request task onto one counted background thread,
 * creates a fresh family and registers a Google account on the shadow device. Each test opens
 * screens with Robolectric, drives them with clicks and callbacks, then calls awaitTasks before
 * reading the RecyclerView rows or querying the server with onServer. Helpers that walk the view
 * tree or read private members by reflection let assertions reach single day cells and the
 * activity's fetched list.
 */
package com.torvivex.sophie.homies.calendar;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.torvivex.sophie.homies.AppTestSupport;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.components.EventType;
import com.torvivex.sophie.homies.helpers.DateHelper;
import com.torvivex.sophie.homies.helpers.MakeRequestTask;
import com.torvivex.sophie.homies.models.EventApp;
import com.torvivex.sophie.homies.models.EventAppFood;
import com.torvivex.sophie.homies.models.HomTask;
import com.torvivex.sophie.homies.models.Recipe;
import com.torvivex.sophie.homies.services.RecipeRepository;
import com.torvivex.sophie.homies.services.TaskRepository;
import com.torvivex.sophie.homies.ui.screens.calendar.CalendarActivity;
import com.torvivex.sophie.homies.ui.screens.calendar.CalendarDetailActivity;
import com.torvivex.sophie.homies.ui.screens.calendar.CreateRecipeForToday;
import com.torvivex.sophie.homies.ui.screens.tasks.CreateTaskActivity;
import com.torvivex.sophie.homies.ui.screens.tasks.TasksActivity;
import com.torvivex.sophie.homies.ui.screens.home_private.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static com.torvivex.sophie.homies.AppTestSupport.alertTitle;
import static com.torvivex.sophie.homies.AppTestSupport.follow;
import static com.torvivex.sophie.homies.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar jobs through their screens and request tasks, then the rules and error paths they
 * rest on; with the Calendar stand-in server and a Google account on the device. Each test uses
 * its own account, so its own calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarTest {
    /**
     * Context for the account manager, shared preferences, credentials and progress dialogs;
     * Robolectric builds a new application for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made anew in setUp and used both by the screens (through the picker or saved preferences)
     * and by client(), so the app reads the same calendar the test seeded.
     */
    private String account;
    private CalendarDay today;
    /**
     * Always in today's month and never equal to today: day 1, or day 2 when today is the 1st, so
     * it is visible without paging the month view.
     */
    private CalendarDay otherDay;

    /**
     * Count of tasks handed to the pool that have not finished; awaitTasks treats zero as "nothing
     * in flight".
     */
    private final AtomicInteger running = new AtomicInteger();
    /**
     * One thread, so request tasks run one at a time in the order they were started.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    /**
     * The JVM-wide default zone as it was before the test, put back in tearDown so the change does
     * not leak into other test classes.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // The app's own zone, so all-day events fall on the same day on any machine.
        zone = TimeZone.getDefault();
        // anAllDayEventKeepsItsDayWestOfGreenwich changes the zone again inside its own test;
        // tearDown still restores the saved one.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        // The request tasks run on a counted background thread, so the test knows when they end.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            // Incremented on the calling thread before the hand-off, so the count is already
            // nonzero when execute() returns and awaitTasks cannot see zero in the gap before the
            // pool starts the task.
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    command.run();
                } finally {
                    // In finally, so a task that throws still lowers the count; otherwise
                    // awaitTasks would wait out its full timeout and fail.
                    running.decrementAndGet();
                }
            });
        });
        AppTestSupport.useCalendarServer();
        // The nanoTime suffix gives each test a family name of its own, so data saved by earlier
        // tests is not mixed in.
        AppTestSupport.family("Calendario" + System.nanoTime(), "Ana", "Luis");
        account = AppTestSupport.email("cuenta");
        // "com.google" is the account type GoogleAccountCredential looks accounts up by, so
        // setSelectedAccountName can later find this one.
        shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        today = CalendarDay.today();
        // Another day of the same month.
        otherDay = CalendarDay.from(today.getYear(), today.getMonth(), today.getDay() == 1 ? 2 : 1);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // shutdownNow interrupts a task still running, so the worker thread does not outlive the
        // test.
        pool.shutdownNow();
    }

    @Test
    public void calendarFromDrawerAsksAccountThenShowsMonthFiltersDaysAndRefetchesAtEdge() throws Exception {
        put(allDay(today, "[MENU]Paella", "[MENU]", null));
        put(timed(today, 18, "Cumpleaños de Eva", null));
        put(allDay(otherDay, "[TAREA]Sacar la basura", "[TAREA]", "t1"));
        // farDay is day 10 three months ahead; day 10 exists in every month, so setting it never
        // rolls over into the following month.
        java.util.Calendar far = java.util.Calendar.getInstance();
        far.add(java.util.Calendar.MONTH, 3);
        far.set(java.util.Calendar.DAY_OF_MONTH, 10);
        CalendarDay farDay = CalendarDay.from(far);
        put(allDay(farDay, "Excursión", "[SOCIAL]", "s1"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppTestSupport.idle();
        NavigationView nav = home.findViewById(R.id.navview);
        // Fires the drawer's item listener just as a tap on the menu entry would.
        nav.getMenu().performIdentifierAction(R.id.menu_calendar, 0);
        // getNextStartedActivity consumes the intent; the calendar screen is then built from that
        // same intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), next.getComponent().getClassName());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, next).setup().get();
        AppTestSupport.idle();

        // First time: the accounts permission, then the account picker.
        ShadowActivity shadow = shadowOf(calendar);
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself: the grant is recorded on the
        // shadow application and the result is then delivered by hand.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        calendar.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The activity tells the picker's result apart by this request code.
        assertEquals(1000, picker.requestCode);
        // Delivers onActivityResult with the chosen account under the standard key, which starts
        // the month fetch.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        awaitTasks();

        // Today already has a meal, so its row comes first and no empty meal row is added.
        assertEquals(List.of("Paella", "Cumpleaños de Eva"), rows(calendar));
        MaterialCalendarView view = calendar.findViewById(R.id.calendar);
        // isMarked looks for a DotSpan on the day cell's text, which is how the month view marks a
        // day with events.
        assertTrue(isMarked(view, today));
        assertTrue(isMarked(view, otherDay));

        tapDay(view, otherDay);
        // "Ninguno" is the empty meal row placed first on a day with no meal.
        assertEquals(List.of("Ninguno", "Sacar la basura"), rows(calendar));

        // Two months on is the window's edge: the window moves and the far event is fetched.
        view.goToNext();
        // Three pages forward reach farDay's month; awaitTasks then waits for the refetch those
        // page changes start.
        view.goToNext();
        view.goToNext();
        awaitTasks();
        tapDay(view, farDay);
        assertEquals(List.of("Ninguno", "Excursión"), rows(calendar));
    }

    @Test
    public void planningAMealCreatesItOnTheServerAndReplacesTheDaysMeal() throws Exception {
        // Only otherDay has an event, so today shows nothing but the empty meal row.
        put(allDay(otherDay, "[TAREA]Regar", "[TAREA]", "t2"));
        // The ingredients of this saved recipe are what the check on the event description looks
        // for.
        saveRecipe("Lentejas", "lentejas, chorizo", "Cocer 40 minutos");
        CalendarActivity calendar = openCalendar();
        assertEquals(List.of("Ninguno"), rows(calendar));

        // Row 0 is today's meal row; its editable button opens CreateRecipeForToday.
        CreateRecipeForToday plan = edit(calendar, 0);
        EditText name = plan.findViewById(R.id.value_name);
        // With an empty name the click sets an error on the field and the screen stays open.
        plan.findViewById(R.id.create).performClick();
        assertEquals(plan.getString(R.string.error_name_mandatory), String.valueOf(name.getError()));
        name.setText("Lentejas con arroz");
        ((Switch) plan.findViewById(R.id.wantRecipe)).setChecked(true);
        // Lets the main looper process the switch change before create is clicked.
        frames();
        plan.findViewById(R.id.create).performClick();
        // The first wait covers the insert started by the form; the second, after follow, covers
        // the fetch started when the calendar screen is rebuilt.
        awaitTasks();
        calendar = follow(plan, CalendarActivity.class);
        awaitTasks();
        assertEquals(List.of("Lentejas con arroz"), rows(calendar));
        // The only event today, which the size check further down confirms.
        Event meal = onServer(today).get(0);
        assertEquals("[MENU]", meal.getExtendedProperties().getPrivate().get("TYPE"));
        // An all-day meal ends one day after it starts: 24 * 3600 * 1000 = 86,400,000 ms.
        assertEquals(meal.getStart().getDate().getValue() + 24 * 3600 * 1000L, meal.getEnd().getDate().getValue());
        // The saved recipe's ingredients reach the event description.
        assertTrue(meal.getDescription().contains("lentejas, chorizo"));

        // Planning the day again replaces its meal.
        plan = edit(calendar, 0);
        // The form opens filled in with the day's current meal.
        assertEquals("Lentejas con arroz", plan.<EditText>findViewById(R.id.value_name).getText().toString());
        plan.<EditText>findViewById(R.id.value_name).setText("Cocido");
        // The toolbar confirm action saves through the same path as the create button.
        plan.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        awaitTasks();
        calendar = follow(plan, CalendarActivity.class);
        awaitTasks();
        assertEquals(List.of("Cocido"), rows(calendar));
        // Still one event today: the earlier meal was replaced rather than joined by a second one.
        assertEquals(1, onServer(today).size());
    }

    @Test
    public void eventDetailShowsTheEventAndDeletesItAfterConfirmation() throws Exception {
        put(allDay(today, "[MENU]Paella", "[MENU]", null));
        // Kept so the date shown on the detail screen can be compared with its start instant.
        Event birthday = put(timed(today, 18, "Cumpleaños de Eva", null));
        CalendarActivity calendar = openCalendar();
        // Row 1 is the timed birthday; row 0 is the meal.
        rowView(calendar, 1).performClick();
        CalendarDetailActivity detail = follow(calendar, CalendarDetailActivity.class);

        assertEquals(DateHelper.dateToString(new Date(birthday.getStart().getDateTime().getValue())),
                text(detail, R.id.value_date));
        assertEquals(account, text(detail, R.id.value_createdBy));
        // An event with no description shows this fallback text.
        assertEquals("Sin descripción", text(detail, R.id.value_description));
        ImageView icon = detail.findViewById(R.id.expense_icon);
        // An event with no app TYPE property shows the social icon, matching the SOCIAL type given
        // to untyped events in eventTypeAndIdComeFromTheTypeProperty.
        assertEquals(R.drawable.ic_social, shadowOf(icon.getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.fab).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Está seguro?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the confirm handler, which starts the delete task; awaitTasks then waits for
        // that task.
        AppTestSupport.idle();
        awaitTasks();
        calendar = follow(detail, CalendarActivity.class);
        awaitTasks();
        assertEquals(List.of("Paella"), rows(calendar));
        // Only the meal is left on the server.
        assertEquals(1, onServer(today).size());
    }

    @Test
    public void creatingATaskAddsItsAllDayTaskEventToTheCalendar() throws Exception {
        // The saved account name lets task creation reach the calendar without the permission and
        // picker steps.
        chosenBefore();
        CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
        create.<EditText>findViewById(R.id.value_name).setText("Limpiar el baño");
        create.<EditText>findViewById(R.id.value_points).setText("20");
        create.findViewById(R.id.value_date).performClick();
        AppTestSupport.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based here as in CalendarDay, so otherDay's month can be passed unchanged.
        picker.updateDate(otherDay.getYear(), otherDay.getMonth(), otherDay.getDay());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        create.findViewById(R.id.create).performClick();
        // The screen moves on to TasksActivity only after the insert, so the wait comes before
        // follow.
        awaitTasks();
        follow(create, TasksActivity.class);

        Event event = onServer(otherDay).get(0);
        assertEquals("Limpiar el baño", event.getSummary());
        // A task is stored as an all-day event: its start has a date and no date-time.
        assertNotNull(event.getStart().getDate());
        assertEquals(event.getStart().getDate().getValue() + 24 * 3600 * 1000L, event.getEnd().getDate().getValue());
        assertEquals("[TAREA]", event.getExtendedProperties().getPrivate().get("TYPE"));
        // The event's private ID is the uid of the single stored task with this name, which is how
        // the calendar row leads back to the task.
        assertEquals(List.of(event.getExtendedProperties().getPrivate().get("ID")), taskUids("Limpiar el baño"));
        CalendarActivity calendar = openCalendar();
        tapDay(calendar.findViewById(R.id.calendar), otherDay);
        assertEquals(List.of("Ninguno", "Limpiar el baño"), rows(calendar));
        rowView(calendar, 1).performClick();
        // Tapping a task row starts an activity carrying the task's uid as the "ID" extra.
        assertEquals(taskUids("Limpiar el baño").get(0),
                shadowOf(calendar).getNextStartedActivity().getStringExtra("ID"));
    }

    @Test
    public void fetchWindowAndDayDatesWrapAcrossYearEnds() throws Exception {
        // Today's event lies far outside both windows below, so it must not appear in either list.
        put(allDay(today, "Hoy", "[SOCIAL]", "h"));
        // One day on each side of several month boundaries, so each end of the window can be
        // checked.
        for (String day : new String[]{"2040-09-30", "2040-10-01", "2041-01-31", "2041-02-01", "2041-02-28", "2041-03-01"}) {
            put(allDay(day, day, "[SOCIAL]", day));
        }
        CalendarActivity calendar = openCalendar();
        MaterialCalendarView view = calendar.findViewById(R.id.calendar);
        // CalendarDay months are 0-based: 11 is December.
        view.setCurrentDate(CalendarDay.from(2040, 11, 1));
        awaitTasks();
        // With December shown, the window runs from the first of October to the end of January;
        // the last day of September and the first of February are left out.
        assertEquals(List.of("2040-10-01", "2041-01-31"), fetched(calendar));
        view.setCurrentDate(CalendarDay.from(2041, 0, 1));
        awaitTasks();
        // With January shown, the window ends at the end of February, so the 28th is included and
        // the first of March is not.
        assertEquals(List.of("2041-01-31", "2041-02-01", "2041-02-28"), fetched(calendar));

        // The day a meal is planned for, and a task's date, as the calendar server takes them.
        assertEquals("2040-12-31", DateHelper.getStringFromDateParseable(CalendarDay.from(2040, 11, 31)));
        // getStringFromDateParseable writes yyyy-MM-dd and adds one to the 0-based month, so month
        // 0 becomes "01".
        assertEquals("2041-01-01", DateHelper.getStringFromDateParseable(CalendarDay.from(2041, 0, 1)));
        // stringForGoogleCalendar turns dd/MM/yyyy into yyyy-MM-dd.
        assertEquals("2040-12-31", DateHelper.stringForGoogleCalendar("31/12/2040"));
        assertEquals(" · 1 Enero 2041 ·", DateHelper.getStringFromDate(CalendarDay.from(2041, 0, 1)));
    }

    @Test
    public void dayListPutsTheMealFirstAndAddsAnEmptyMealRowOnlyToDaysWithoutOne() throws Exception {
        put(timed(today, 9, "Dentista", "[CITA]"));
        put(allDay(today, "[SOCIAL]Cine", "[SOCIAL]", "s3"));
        put(allDay(today, "[TAREA]Barrer", "[TAREA]", "t3"));
        CalendarActivity calendar = openCalendar();
        // The meal slot comes first, then the timed appointment, then the task, then the social
        // event, in the order the day list is expected to produce.
        assertEquals(List.of("Ninguno", "Dentista", "Barrer", "Cine"), rows(calendar));
        // The time column shows the start as HH:mm.
        assertEquals("09:00", ((TextView) rowView(calendar, 1).findViewById(R.id.time)).getText().toString());

        put(allDay(today, "[MENU]Sopa", "[MENU]", null));
        // Reopening fetches again, so the new meal takes the first row and the empty meal row is
        // gone.
        calendar = openCalendar();
        assertEquals(List.of("Sopa", "Dentista", "Barrer", "Cine"), rows(calendar));
        tapDay(calendar.findViewById(R.id.calendar), otherDay);
        // otherDay has no events, so it shows only the empty meal row.
        assertEquals(List.of("Ninguno"), rows(calendar));
    }

    @Test
    public void eventTypeAndIdComeFromTheTypeProperty() throws Exception {
        // A FOOD event is given an ID here too; the expected map shows its uid is the server's
        // event id instead.
        String menu = put(allDay(today, "[MENU]Paella", "[MENU]", "no-usado")).getId();
        put(allDay(today, "[TAREA]Barrer", "[TAREA]", "t4"));
        put(allDay(today, "Cine", "[SOCIAL]", "s4"));
        put(allDay(today, "Dentista", "[CITA]", "c4"));
        String plain = put(timed(today, 20, "Cumpleaños", null)).getId();
        // Only shared properties, or private ones that are not the app's: social events.
        String shared = put(allDay(today, "Compartido", null, null).setExtendedProperties(
                new Event.ExtendedProperties().setShared(Map.of("TYPE", "[TAREA]")))).getId();
        // A private map with none of the app's keys is also treated as social and keeps the
        // server's event id.
        String other = put(allDay(today, "Ajeno", null, null).setExtendedProperties(
                new Event.ExtendedProperties().setPrivate(Map.of("everyoneDeclinedDismissed", "-1")))).getId();
        // Only the account name matters here; the task is run directly rather than from a screen.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app, Collections.singletonList("x"))
                .setSelectedAccountName(account);
        List<EventApp> found = new ArrayList<>();
        long start = today.getDate().getTime();
        // The error callback fails the test and the result callback collects the events; the end
        // of the day is passed before its start.
        new MakeRequestTask(credential, new ProgressDialog(app), e -> { throw new AssertionError(e); }, found::addAll,
                new DateTime(start + 24 * 3600 * 1000L), new DateTime(start)).execute();
        awaitTasks();

        // A TreeMap sorted by name gives a stable string whatever order the events come back in.
        Map<String, String> seen = new java.util.TreeMap<>();
        for (EventApp e : found) seen.put(e.getName(), e.getType() + " " + e.getUid() + " " + (e instanceof EventAppFood));
        // The private TYPE decides the type; TASK, EVENT and SOCIAL with an app type take their
        // uid from the private ID, while FOOD and untyped events take the server's id; only FOOD
        // is an EventAppFood, and the "[MENU]" and "[TAREA]" title prefixes are stripped from the
        // names.
        assertEquals("{Ajeno=SOCIAL " + other + " false, Barrer=TASK t4 false, Cine=SOCIAL s4 false, "
                + "Compartido=SOCIAL " + shared + " false, Cumpleaños=SOCIAL " + plain + " false, "
                + "Dentista=EVENT c4 false, Paella=FOOD " + menu + " true}", seen.toString());
    }

    @Test
    public void anAllDayEventKeepsItsDayWestOfGreenwich() throws Exception {
        // A zone behind UTC, where midnight UTC of a date is still the previous evening locally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
        put(allDay("2030-06-15", "Mudanza", "[SOCIAL]", "m"));
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app, Collections.singletonList("x"))
                .setSelectedAccountName(account);
        List<EventApp> found = new ArrayList<>();
        // Month 5 is June in the 0-based CalendarDay.
        long start = CalendarDay.from(2030, 5, 15).getDate().getTime();
        new MakeRequestTask(credential, new ProgressDialog(app), e -> { throw new AssertionError(e); }, found::addAll,
                new DateTime(start + 24 * 3600 * 1000L), new DateTime(start)).execute();
        awaitTasks();
        // The all-day event keeps its own day in yyyy/MM/dd instead of sliding to the previous
        // evening.
        assertEquals("2030/06/15", found.get(0).getDate());
    }

    @Test
    public void serverErrorsEndInTheScreensOwnAlerts() throws Exception {
        // calendarRootUrl is static and read by every later request, so it is restored in finally
        // even if an assertion fails.
        String root = BaseConfig.calendarRootUrl;
        try {
            // The extra path makes the calendar's first request fail, which ends in the screen's
            // "Error" alert.
            BaseConfig.calendarRootUrl = root + "nada/";
            openCalendar();
            assertEquals("Error", alertTitle());

            BaseConfig.calendarRootUrl = root;
            openCalendar();
            // A reachable server with an empty calendar ends in the no-data message instead.
            assertTrue(alertMessage().endsWith("No hemos encontrado datos"));

            // The event was deleted elsewhere meanwhile.
            EventApp gone = new EventApp("borrado", "2030/01/01", "Cena", EventType.SOCIAL, account, "");
            // The event id does not exist on the server, so the delete request fails.
            CalendarDetailActivity detail = Robolectric.buildActivity(CalendarDetailActivity.class,
                    new Intent(app, CalendarDetailActivity.class).putExtra("event", gone)).setup().get();
            detail.findViewById(R.id.fab).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.idle();
            awaitTasks();
            assertEquals("Error encontrado", alertTitle());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.idle();
            // Accepting the error alert closes the detail screen.
            assertTrue(detail.isFinishing());

            BaseConfig.calendarRootUrl = root + "nada/";
            CreateRecipeForToday plan = Robolectric.buildActivity(CreateRecipeForToday.class,
                    new Intent(app, CreateRecipeForToday.class).putExtra("EVENT", new EventAppFood("hoy", today))).setup().get();
            AppTestSupport.idle();
            plan.<EditText>findViewById(R.id.value_name).setText("Tortilla");
            plan.findViewById(R.id.create).performClick();
            awaitTasks();
            assertEquals("Error encontrado", alertTitle());
            // A failed save starts no next screen, so the form stays where it is.
            assertNull(shadowOf(plan).getNextStartedActivity());
        } finally {
            BaseConfig.calendarRootUrl = root;
        }
    }

    @Test
    public void aRefusedAccountsPermissionIsToldOnTheCalendarAndStillSavesTheTask() throws Exception {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // The calendar screen asks for the accounts permission on creation with no saved account;
        // refusing it shows the denial alert.
        refuseAccountsPermission(calendar);
        assertEquals("Permiso denegado", alertTitle());

        CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
        create.<EditText>findViewById(R.id.value_name).setText("Tender la ropa");
        create.<EditText>findViewById(R.id.value_points).setText("5");
        // The date is typed straight into the field rather than picked, using the form's "d / M /
        // yyyy" text.
        create.<EditText>findViewById(R.id.value_date).setText("1 / 1 / 2031");
        create.findViewById(R.id.create).performClick();
        AppTestSupport.idle();
        // Task creation asks for the permission too; the task is still saved and the screen moves
        // on after the refusal.
        refuseAccountsPermission(create);
        follow(create, TasksActivity.class);
        assertEquals(1, taskUids("Tender la ropa").size());
        // Nothing reached the calendar, since no account was ever chosen.
        assertEquals(0, client().events().list("primary").execute().getItems().size());
    }

    // ---- helpers ----

    private static void refuseAccountsPermission(Activity activity) {
        // Every refusal here expects the last request to be for GET_ACCOUNTS.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppTestSupport.idle();
    }

    private static String alertMessage() {
        // String.valueOf gives "null" for an alert with no message instead of throwing.
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** The names of the events the calendar fetched last, in start order. */
    @SuppressWarnings("unchecked")
    private static List<String> fetched(CalendarActivity calendar) throws Exception {
        // Reads the activity's private events list by reflection; renaming that field or changing
        // its element type breaks this helper.
        Field events = CalendarActivity.class.getDeclaredField("events");
        events.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (EventApp event : (List<EventApp>) events.get(calendar)) names.add(event.getName());
        return names;
    }

    /** The account as saved when it was chosen on an earlier visit to the calendar. */
    private void chosenBefore() {
        // commit writes synchronously, so the "accountName" key is there before the activity reads
        // it on creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("accountName", account).commit();
    }

    private CalendarActivity openCalendar() throws InterruptedException {
        chosenBefore();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // setup runs the lifecycle, which starts the fetch; the wait lets its result reach the
        // list.
        awaitTasks();
        return calendar;
    }

    private static CreateRecipeForToday edit(CalendarActivity calendar, int row) {
        // The editable button inside the row, not the row itself, opens the meal form.
        rowView(calendar, row).findViewById(R.id.editable).performClick();
        CreateRecipeForToday plan = follow(calendar, CreateRecipeForToday.class);
        AppTestSupport.idle();
        return plan;
    }

    /** Lets the main looper run its frames, so views are laid out. */
    private static void frames() {
        // Advances the main looper clock by 50 ms so posted layout passes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static View rowView(CalendarActivity calendar, int row) {
        frames();
        // getChildAt counts laid-out children, so the index matches the list position only while
        // every row fits on the screen size set by the class qualifiers.
        return ((RecyclerView) calendar.findViewById(R.id.events)).getChildAt(row);
    }

    private void saveRecipe(String name, String ingredients, String description) {
        // The null callback means the test does not wait for a result beyond the idle that
        // follows.
        RecipeRepository.getInstance().saveNewRecipe(new Recipe(null, name, "1/1/2026", ingredients, description, false), null);
        AppTestSupport.idle();
    }

    private List<String> taskUids(String name) {
        List<String> uids = new ArrayList<>();
        // The callback fills the list during the idle below; before it the list is empty.
        TaskRepository.getInstance().getTasks(result -> {
            for (HomTask task : result.getResponse()) if (task.getName().equals(name)) uids.add(task.getUid());
        });
        AppTestSupport.idle();
        return uids;
    }

    /** The events of the account's calendar that start on the day. */
    private List<Event> onServer(CalendarDay day) throws Exception {
        long start = day.getDate().getTime();
        // From local midnight of the day to one day later, so events that start on that day are
        // returned.
        return client().events().list("primary").setTimeMin(new DateTime(start))
                .setTimeMax(new DateTime(start + 24 * 3600 * 1000L)).execute().getItems();
    }

    /** Waits until the request tasks have run and what they posted has run. */
    private void awaitTasks() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets main-thread work start any new tasks before the count is read.
            AppTestSupport.idle();
            if (running.get() == 0) {
                // Checked twice, because idling can run posted results that start further tasks.
                AppTestSupport.idle();
                if (running.get() == 0) return;
            }
            // Gives the worker thread time to progress; after 15 s in all the wait fails.
            Thread.sleep(20);
        }
        throw new AssertionError("calendar request still running");
    }

    /** The titles of the calendar's rows, in order. */
    private static List<String> rows(CalendarActivity calendar) {
        RecyclerView list = calendar.findViewById(R.id.events);
        frames();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child row is read through its title view; rows without R.id.title would throw
            // here.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static List<View> dayViews(View view, CalendarDay day, List<View> found) throws Exception {
        // Day cells are matched by class simple name and read through their getDate method by
        // reflection; only visible cells count, so a day shown on a hidden page is not picked.
        if (view.getClass().getSimpleName().equals("DayView") && view.getVisibility() == View.VISIBLE) {
            Method getDate = view.getClass().getDeclaredMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(view))) found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first over the whole tree, so matches are found in child order.
                dayViews(((ViewGroup) view).getChildAt(i), day, found);
            }
        }
        return found;
    }

    private static void tapDay(MaterialCalendarView calendar, CalendarDay day) throws Exception {
        // get(0) throws when the day is not on the page shown.
        dayViews(calendar, day, new ArrayList<>()).get(0).performClick();
        AppTestSupport.idle();
    }

    private static boolean isMarked(MaterialCalendarView calendar, CalendarDay day) throws Exception {
        TextView dayView = (TextView) dayViews(calendar, day, new ArrayList<>()).get(0);
        CharSequence text = dayView.getText();
        // A DotSpan on the cell's text is the month view's marker for a day with events.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0;
    }

    private Calendar client() {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app,
                Collections.singletonList("https://www.googleapis.com/auth/calendar"));
        // Built anew on each call, so a change to calendarRootUrl applies to the next request.
        credential.setSelectedAccountName(account);
        return new Calendar.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(BaseConfig.calendarRootUrl).setApplicationName("test").build();
    }

    private Event put(Event event) throws Exception {
        // Returns the server's copy, which carries the event id the tests compare with.
        return client().events().insert("primary", event).execute();
    }

    private static Event allDay(CalendarDay day, String summary, String type, String id) {
        // Written as yyyy-MM-dd, adding one to CalendarDay's 0-based month.
        return allDay(String.format("%04d-%02d-%02d", day.getYear(), day.getMonth() + 1, day.getDay()), summary, type, id);
    }

    private static Event allDay(String date, String summary, String type, String id) {
        DateTime start = new DateTime(date);
        Event event = new Event().setSummary(summary).setStart(new EventDateTime().setDate(start))
                .setEnd(new EventDateTime().setDate(new DateTime(true, start.getValue() + 24 * 3600 * 1000L, 0)));
        return typed(event, type, id);
    }

    /** Gives the event the app's private TYPE (and ID) properties; a null type gives none. */
    private static Event typed(Event event, String type, String id) {
        // A null type leaves the event with no extended properties at all.
        if (type == null) return event;
        Map<String, String> properties = new HashMap<>();
        properties.put("TYPE", type);
        if (id != null) properties.put("ID", id);
        return event.setExtendedProperties(new Event.ExtendedProperties().setPrivate(properties));
    }

    private static Event timed(CalendarDay day, int hour, String summary, String type) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(day.getDate());
        // The start is the given hour in the default zone on that day.
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        EventDateTime start = new EventDateTime().setDateTime(new DateTime(c.getTime()));
        // Start and end are the same instant, so the event has no length.
        return typed(new Event().setSummary(summary).setStart(start).setEnd(start), type, null);
    }
}

/*
 * Robolectric tests for the task screens, TaskRepository and the points a member earns when a task
 * is completed. The create flow has a calendar step: addGoogleAccount registers an account on the
 * shadow AccountManager, and answerCalendar plays the system's part. It grants or refuses
 * GET_ACCOUNTS, answers the account chooser, then waits while a ProgressDialog is showing. Screens
 * are chained through intents popped from shadows, and dialogs are reached through
 * ShadowDialog.getLatestDialog. BaseConfig.calendarRootUrl is a static field that one test
 * overwrites. The @After method calls useCalendarServer after every test.
 */
package com.torvivex.sophie.homies.tasks;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvivex.sophie.homies.AppTestSupport;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.TaskAdapter;
import com.torvivex.sophie.homies.adapters.viewholders.ItemTaskViewHolder;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.models.HomTask;
import com.torvivex.sophie.homies.services.TaskRepository;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.screens.tasks.CreateTaskActivity;
import com.torvivex.sophie.homies.ui.screens.tasks.EditTaskActivity;
import com.torvivex.sophie.homies.ui.screens.tasks.TaskDetailActivity;
import com.torvivex.sophie.homies.ui.screens.tasks.TasksActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.torvivex.sophie.homies.AppTestSupport.idle;
import static com.torvivex.sophie.homies.AppTestSupport.layout;
import static com.torvivex.sophie.homies.AppTestSupport.row;
import static com.torvivex.sophie.homies.AppTestSupport.rows;
import static com.torvivex.sophie.homies.AppTestSupport.score;
import static com.torvivex.sophie.homies.AppTestSupport.swipe;
import static com.torvivex.sophie.homies.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GUIDE job 10: tasks listed, created (with their calendar event), assigned, edited and completed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TasksTest {
    /**
     * The same account name is registered on the AccountManager and returned by the chooser in
     * answerCalendar, so the picked account is one the manager knows.
     */
    private static final String GOOGLE_ACCOUNT = "familia.homies@gmail.com";
    /** Each row as "name date points". */
    private static final int[] NAME_DATE_AND_POINTS = {R.id.item_text, R.id.item_date, R.id.task_points};

    /**
     * Runs after every test, including one that sets BaseConfig.calendarRootUrl to an unreachable
     * address. Being static, that field would otherwise stay set for later tests in the same run.
     */
    @After
    public void restoreCalendarSetting() throws Exception {
        AppTestSupport.useCalendarServer();
    }

    @Test
    public void tasksAreCreatedAssignedEditedAndCompleted() throws Exception {
        AppTestSupport.useCalendarServer();
        AppTestSupport.family("Tareas" + AppTestSupport.email("f"), "Ana", "Luis");
        // The uid is read right after family, while the first member is signed in. It is later
        // expected as the assignee chosen as "Yo".
        String ana = UserRepository.getInstance().getUserUid();
        addGoogleAccount();
        // A task dated before today, worth 5 points and assigned to nobody. It is saved before the
        // list is built.
        save(new HomTask(null, "15/1/2020", "Basura", 5, null));
        TasksActivity tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
        idle();

        // Empty fields are all marked and nothing is saved.
        CreateTaskActivity empty = openCreate(tasks);
        // All three fields are left empty, so each one must show its own error at once.
        empty.findViewById(R.id.create).performClick();
        idle();
        assertEquals("El nombre es obligatorio", error(empty, R.id.value_name));
        assertEquals("La puntuación es obligatoria", error(empty, R.id.value_points));
        assertEquals("La fecha es obligatoria", error(empty, R.id.value_date));
        // Only the task saved earlier is stored. The rejected form added nothing.
        assertEquals(1, tasks().size());

        CreateTaskActivity create = openCreate(tasks);
        ((EditText) create.findViewById(R.id.value_name)).setText("Fregar");
        ((EditText) create.findViewById(R.id.value_points)).setText("10");
        // pickDate fills the date through the dialog, the same way a user would set it.
        pickDate(create, 2030, Calendar.JUNE, 1);
        create.findViewById(R.id.create).performClick();
        // The create click may ask for the account permission and the chooser. answerCalendar
        // answers both and waits for the request to end.
        answerCalendar(create);
        assertEquals("Tarea creada con éxito", ShadowToast.getTextOfLatestToast());

        // The new list shows both; the late one in the error colour with half its points.
        tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
        idle();
        RecyclerView rows = tasks.findViewById(R.id.rw_list);
        // Basura's date has passed, so it shows its late total: 5 points halved and rounded up
        // gives 3. Fregar is not due yet and keeps its 10.
        assertEquals(Arrays.asList("Basura 15/1/2020 3", "Fregar 1/6/2030 10"), rows(rows, NAME_DATE_AND_POINTS));
        int error = ContextCompat.getColor(tasks, R.color.colorError);
        assertEquals(error, ((TextView) row(rows, 0).findViewById(R.id.task_points)).getCurrentTextColor());
        // Only the late row uses the error colour.
        assertFalse(error == ((TextView) row(rows, 1).findViewById(R.id.task_points)).getCurrentTextColor());

        // Assign Basura to Luis from the list, then open its detail and give it to me.
        row(rows, 0).findViewById(R.id.btn_asign).performClick();
        idle();
        // The assign dialog opened from the row's button is answered with Luis.
        assign("Luis");
        // Clicking the row itself opens the detail rather than the assign dialog.
        row(rows, 0).performClick();
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                shadowOf(tasks).getNextStartedActivity()).setup().get();
        idle();
        // The text shows the late total and then the raw value in brackets: 3 from an original 5.
        assertEquals("3  puntos (originlamente 5)", text(detail, R.id.value_points));
        assertEquals("Luis", text(detail, R.id.value_user));
        // A long press on the avatar opens the same assign dialog from the detail.
        detail.findViewById(R.id.profile_image).performLongClick();
        idle();
        // The dialog lists the signed-in member as "Yo", which here is Ana.
        assign("Yo");
        assertEquals("Yo", text(detail, R.id.value_user));

        // Edit it: name, points and date change, the assignee stays.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        EditTaskActivity edit = Robolectric.buildActivity(EditTaskActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The edit form shows the stored points (5), not the late total (3).
        assertEquals("5", ((EditText) edit.findViewById(R.id.value_points)).getText().toString());
        ((EditText) edit.findViewById(R.id.value_name)).setText("Sacar la basura");
        ((EditText) edit.findViewById(R.id.value_points)).setText("8");
        // The new date is also in the past, so the task stays late after the edit.
        pickDate(edit, 2019, Calendar.DECEMBER, 24);
        // The edit here is confirmed through the action_confirm menu item.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        idle();
        assertEquals("Tarea editada con éxito", ShadowToast.getTextOfLatestToast());
        // Basura was saved first and is still first, so get(0) returns the edited task.
        HomTask edited = tasks().get(0);
        // The assignee is still Ana's uid, so saving the edit did not reset it.
        assertEquals(Arrays.asList("Sacar la basura", 8, "24/12/2019", ana),
                Arrays.asList(edited.getName(), edited.getPoints(), edited.getDate(), edited.getUserAssigned()));

        // Swipe it away: after the confirmation my score grows by its late total, 4.
        tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
        idle();
        // The list is looked up again on the new activity. The earlier reference belongs to the
        // previous instance.
        rows = tasks.findViewById(R.id.rw_list);
        // swipe returns the confirmation dialog, and its positive button completes the task.
        swipe(rows, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("Fregar 1/6/2030 10"), rows(rows, NAME_DATE_AND_POINTS));
        // 8 late points halved give 4. Ana ends with exactly 4, so she had no points before in
        // this family.
        assertEquals(4, score(ana));
        // Only Fregar remains stored after the swipe completes Basura.
        assertEquals(1, tasks().size());
    }

    @Test
    public void earlyAcceptAssignsNobodyAndLateAvatarsSkipReusedRows() {
        List<String> emails = AppTestSupport.family("Filas" + AppTestSupport.email("f"), "Ana", "Luis");
        // Signing in as each member in turn yields both uids, and the test ends signed in as Ana
        // again.
        String ana = UserRepository.getInstance().getUserUid();
        AppTestSupport.signIn(emails.get(1));
        String luis = UserRepository.getInstance().getUserUid();
        AppTestSupport.signIn(emails.get(0));
        save(new HomTask(null, "1/1/2030", "Tender", 2, null));
        TasksActivity tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
        idle();

        // Accept is tapped before the members have loaded.
        RecyclerView rows = tasks.findViewById(R.id.rw_list);
        // The assign button is clicked with no idle() afterwards, so the member list has not
        // loaded when the dialog is accepted.
        row(rows, 0).findViewById(R.id.btn_asign).performClick();
        // The dialog is shown through the FragmentManager. Running the pending transactions makes
        // it the latest dialog before it is looked up.
        tasks.getFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting before the members arrive leaves the task unassigned.
        assertNull(tasks().get(0).getUserAssigned());

        // A row bound to Luis's task is reused for mine before Luis's avatar arrives.
        TaskAdapter adapter = new TaskAdapter(Arrays.asList(new HomTask("l", "1/1/2030", "A", 1, luis),
                new HomTask("a", "1/1/2030", "B", 1, ana)));
        // One holder is created against the list as its parent with view type 0, then bound to
        // both tasks in turn.
        ItemTaskViewHolder holder = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(holder, 0);
        // The second bind happens before any idle(), so the avatar load started for Luis's task is
        // still pending when the holder is reused for Ana's.
        adapter.onBindViewHolder(holder, 1);
        // idle() lets the pending avatar load finish after the holder has been reused.
        idle();
        holder.profile.performClick();
        // The tap reports "Yo", so the holder reflects its last binding (Ana's task) and not the
        // late answer for Luis.
        assertEquals("Yo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTasksDueBeforeTodayAreLateAndGiveHalfTheirPointsRoundedUp() {
        // "d/M/yyyy" matches the unpadded date form the tasks store.
        SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy");
        // Today and yesterday come from the clock, so the result does not depend on the day the
        // test runs.
        Calendar day = Calendar.getInstance();
        HomTask today = new HomTask(null, format.format(day.getTime()), "Hoy", 5, null);
        day.add(Calendar.DAY_OF_MONTH, -1);
        HomTask yesterday = new HomTask(null, format.format(day.getTime()), "Ayer", 5, null);
        HomTask lateEven = new HomTask(null, "1/1/2000", "Antigua", 8, null);
        // The date cannot be parsed in that form.
        HomTask unreadable = new HomTask(null, "mañana", "Sin fecha", 7, null);

        // Only dates strictly before today are late. Today and the unparseable date are not.
        assertEquals(Arrays.asList(false, true, true, false), Arrays.asList(today.isTooLate(),
                yesterday.isTooLate(), lateEven.isTooLate(), unreadable.isTooLate()));
        // Each late total is half the points rounded up: 5 gives 3 and 8 gives 4. Tasks that are
        // not late, including the unparseable one, keep their full points (5 and 7).
        assertEquals(Arrays.asList(5, 3, 4, 7), Arrays.asList(today.getTotalPoints(),
                yesterday.getTotalPoints(), lateEven.getTotalPoints(), unreadable.getTotalPoints()));
    }

    @Test
    public void completingATaskAddsItsTotalToTheAssigneeOnly() {
        List<String> emails = AppTestSupport.family("Puntos" + AppTestSupport.email("f"), "Ana", "Luis");
        String ana = UserRepository.getInstance().getUserUid();
        AppTestSupport.signIn(emails.get(1));
        String luis = UserRepository.getInstance().getUserUid();
        // Called while Luis is signed in, so the 6 points go to Luis.
        UserRepository.getInstance().updatePoints(6, null);
        idle();
        AppTestSupport.signIn(emails.get(0));
        // Ana is given 20 points so that the final check can show her total stays unchanged.
        UserRepository.getInstance().updatePoints(20, null);
        // Both tasks are assigned to Luis, and one of them is late.
        save(new HomTask(null, "3/3/2003", "Planchar", 7, luis));
        save(new HomTask(null, "3/3/2033", "Cocinar", 9, luis));

        // Planchar was saved first, so get(0) is that late task.
        TaskRepository.getInstance().markTaskAsDone(tasks().get(0), null);
        idle();
        // Planchar's 7 points are late and halve to 4: 6 + 4 = 10.
        assertEquals(10, score(luis));
        // Planchar is gone, so get(0) is now Cocinar.
        TaskRepository.getInstance().markTaskAsDone(tasks().get(0), null);
        idle();
        // Cocinar is not late and adds its full 9: 10 + 9 = 19.
        assertEquals(19, score(luis));
        // Ana is the one signed in, yet her points stay at 20, so only the assignee is credited.
        assertEquals(20, score(ana));
        // Completing a task removes it from the repository.
        assertTrue(tasks().isEmpty());
    }

    @Test
    public void aTaskIsKeptAndListedWhateverTheCalendarAnswers() throws Exception {
        AppTestSupport.useCalendarServer();
        AppTestSupport.family("Calendario" + AppTestSupport.email("f"), "Ana", "Luis");
        addGoogleAccount();
        TasksActivity tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
        idle();

        // The account permission is refused: the task is kept and the list opens.
        CreateTaskActivity refused = fill(openCreate(tasks), "Regar");
        // Creating the task makes the screen ask for GET_ACCOUNTS. The request is answered by hand
        // below.
        refused.findViewById(R.id.create).performClick();
        idle();
        // The permission request is answered as refused, using the request code the screen sent.
        refused.onRequestPermissionsResult(shadowOf(refused).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(refused.isFinishing());
        // After the refusal, the screen finishes and opens the task list.
        assertEquals(TasksActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // The calendar server cannot be reached: an alert tells it and the task is kept.
        BaseConfig.calendarRootUrl = "http://127.0.0.1:9/";
        // At this point BaseConfig.calendarRootUrl points to a local port with nothing listening,
        // so the calendar request fails.
        CreateTaskActivity unreachable = fill(openCreate(tasks), "Barrer");
        unreachable.findViewById(R.id.create).performClick();
        // answerCalendar grants the permission, answers the chooser, and waits until the progress
        // dialog gives way to the error.
        answerCalendar(unreachable);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // A failed request leaves an alert titled "Error" on the screen.
        assertEquals("Error", shadowOf(alert).getTitle().toString());

        RecyclerView rows = Robolectric.buildActivity(TasksActivity.class).setup().get().findViewById(R.id.rw_list);
        idle();
        // Both tasks are stored, whether the permission was refused or the server failed. Each
        // shows its full 4 points, since its date is in the future.
        assertEquals(Arrays.asList("Regar 3/3/2031 4", "Barrer 3/3/2031 4"), rows(rows, NAME_DATE_AND_POINTS));
    }

    @Test
    public void tasksOpenAfterARestartAndACompletedOneAnswersFailed() {
        // The first member's email lets restart sign the same member back in.
        String email = AppTestSupport.family("Reinicio" + AppTestSupport.email("f"), "Ana", "Luis").get(0);
        save(new HomTask(null, "3/3/2033", "Regar", 5, null));
        // The stored uid is kept so the detail can be opened by its "ID" extra after each restart.
        String id = tasks().get(0).getUid();
        AppTestSupport.restart(email);
        // The list is opened after a restart and still shows the task saved before it.
        assertEquals(Arrays.asList("Regar"), rows(AppTestSupport.open(TasksActivity.class)));
        AppTestSupport.restart(email);
        // The detail is opened from an intent that carries only the task's uid.
        TaskDetailActivity detail = AppTestSupport.open(TaskDetailActivity.class, new Intent().putExtra("ID", id));
        assertEquals("Regar", text(detail, R.id.value_name));

        // A task removed meanwhile, e.g. opened from its calendar event, closes its screen.
        TaskRepository.getInstance().removeTask(id);
        // Once the task is removed, opening its detail by the same uid ends at once.
        assertTrue(AppTestSupport.open(TaskDetailActivity.class, new Intent().putExtra("ID", id)).isFinishing());
    }

    @Test
    public void pointsBeyondAnIntAreRefusedAndEditWaitsForTheTask() {
        AppTestSupport.family("Puntos" + AppTestSupport.email("f"), "Ana", "Luis");
        save(new HomTask(null, "1/6/2030", "Regar", 5, null));
        CreateTaskActivity create = fill(Robolectric.buildActivity(CreateTaskActivity.class).setup().get(), "Barrer");
        ((EditText) create.findViewById(R.id.value_points)).setText("99999999999");
        // Eleven digits are beyond the int maximum of 2147483647, so the points cannot be parsed.
        create.findViewById(R.id.create).performClick();
        idle();
        // The rejection appears as an error on the points field.
        assertEquals("La puntuación no es válida", error(create, R.id.value_points));

        // The edit action does nothing until the task has loaded.
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("ID", tasks().get(0).getUid())).create().start().resume().get();
        // Without setup() and idle(), the task has not loaded yet, so this action starts nothing.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // No intent was queued, which shows the edit action was ignored.
        assertNull(shadowOf(detail).getNextStartedActivity());
        idle();
        // After idle() the task has loaded, and the same action opens the edit screen.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        EditTaskActivity edit = Robolectric.buildActivity(EditTaskActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.value_points)).setText("99999999999");
        edit.findViewById(R.id.create).performClick();
        idle();
        assertEquals("La puntuación no es válida", error(edit, R.id.value_points));
        // The edit save was rejected too, so the stored points stay at 5.
        assertEquals(5, tasks().get(0).getPoints());
    }

    /**
     * Clicks the list's FAB and checks the intent targets the create screen. It builds that screen
     * and calls idle() before returning it.
     */
    private static CreateTaskActivity openCreate(TasksActivity tasks) {
        tasks.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(tasks).getNextStartedActivity();
        assertEquals(CreateTaskActivity.class.getName(), intent.getComponent().getClassName());
        CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class, intent).setup().get();
        idle();
        return create;
    }

    /**
     * Fills a valid form: the given name, 4 points and a date in the future. Rows created this way
     * show 4 points because they are not late.
     */
    private static CreateTaskActivity fill(CreateTaskActivity create, String name) {
        ((EditText) create.findViewById(R.id.value_name)).setText(name);
        ((EditText) create.findViewById(R.id.value_points)).setText("4");
        pickDate(create, 2031, Calendar.MARCH, 3);
        return create;
    }

    /**
     * Opens the date dialog by clicking the field, sets the date and confirms it. The month is
     * zero-based, as the Calendar constants passed by callers are.
     */
    private static void pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.value_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The account type "com.google" is the one the account chooser in the create flow lists.
     */
    private static void addGoogleAccount() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
    }

    /** Answers the account permission and picker as the system would; waits for the request. */
    private static void answerCalendar(CreateTaskActivity screen) throws InterruptedException {
        // idle() first lets the create click request the permission or start the chooser.
        idle();
        ShadowActivity shadow = shadowOf(screen);
        // The permission is answered only if one was requested. It is granted on the shadow
        // application before the result is delivered.
        if (shadow.getLastRequestedPermission() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
            screen.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
        }
        ShadowActivity.IntentForResult started;
        // Drains every intent started for a result. Only the account chooser is answered.
        // String.valueOf turns a null action into "null" so endsWith cannot throw.
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            if (String.valueOf(started.intent.getAction()).endsWith("CHOOSE_ACCOUNT")) {
                shadow.receiveResult(started.intent, Activity.RESULT_OK,
                        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE_ACCOUNT));
            }
        }
        // The request shows a progress dialog until it ends the screen or shows its error.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !screen.isFinishing(); i++) {
            // The wait ends when the progress dialog is gone or the screen is finishing, or after
            // 500 rounds of 20 ms (about 10 seconds).
            Thread.sleep(20);
            idle();
        }
    }

    /** Picks the member by the name the dialog shows and confirms. */
    private static void assign(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner members = dialog.findViewById(R.id.sp_types);
        // Each row view is built from the adapter to read the shown name. If no row matches, the
        // selection is left unchanged. If several match, the last one wins.
        for (int i = 0; i < members.getCount(); i++) {
            View member = members.getAdapter().getView(i, null, members);
            if (name.equals(((TextView) member.findViewById(R.id.tv_type)).getText().toString())) {
                members.setSelection(i);
            }
        }
        // layout(members) runs before the positive button is clicked, so the dialog's handler is
        // the one that reads the chosen member.
        layout(members);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Saves with no callback and calls idle() so the task is stored before the next step.
     */
    private static void save(HomTask task) {
        TaskRepository.getInstance().saveNewTask(task, null);
        idle();
    }

    /**
     * The list is filled by a callback. idle() runs before the list is returned, and if the
     * callback has not run it comes back empty.
     */
    private static List<HomTask> tasks() {
        List<HomTask> found = new ArrayList<>();
        TaskRepository.getInstance().getTasks(result -> found.addAll(result.getResponse()));
        idle();
        return found;
    }

    private static String error(Activity screen, int id) {
        // String.valueOf turns a missing error into the text "null", so a field with no error
        // fails the string comparison instead of throwing.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }
}

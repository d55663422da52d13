package com.torvivex.sophie.homies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.calendar.standin.CalendarServer;
import com.google.firebase.auth.FirebaseAuth;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Family;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.FirebaseRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.UserRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test data made through the app's own repositories, as its screens make it. The stand-ins keep
 * their data for the whole test process, so every test makes its own users and family. Then the
 * screen steps and reads the area tests share.
 */
public final class AppTestSupport {
    /**
     * The one password every test user gets, which lets signIn and restart work from the e-mail
     * alone.
     */
    public static final String PASSWORD = "secreto1";
    private static final AtomicInteger COUNTER = new AtomicInteger();
    /**
     * Null until the first useCalendarServer call. Later calls reuse the same server.
     */
    private static String calendarRootUrl;

    private AppTestSupport() {
    }

    /** Runs what the stand-ins and the screens posted to the main looper. */
    public static void idle() {
        // The repositories answer through the main looper, so every step that waits on one is
        // followed by idle().
        shadowOf(getMainLooper()).idle();
    }

    /** A fresh e-mail address for this test process. */
    public static String email(String name) {
        return name.toLowerCase() + COUNTER.incrementAndGet() + "@homies.test";
    }

    /** Signs out whoever is in, then signs up a new user as RegisterActivity does; he stays signed in. */
    public static String signUp(String email, String name, int image) {
        signOut();
        // The result is ignored. The uid is read only after idle() has run the registration.
        FirebaseRepository.getInstance().registerUser(email, PASSWORD, name, image, IGNORE);
        idle();
        return UserRepository.getInstance().getUserUid();
    }

    public static void signIn(String email) {
        // Signing out first means the login starts with no session left from an earlier user.
        signOut();
        FirebaseRepository.getInstance().loginUser(email, PASSWORD, IGNORE);
        idle();
    }

    /** As the app finds him when started anew: still signed in, every repository empty. */
    public static void restart(String email) {
        signOut();
        // Goes through FirebaseAuth directly rather than FirebaseRepository, so only the auth
        // session comes back.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        idle();
    }

    public static void signOut() {
        // The repository sign-out runs only when a session exists.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseRepository.getInstance().signOut();
        }
    }

    /**
     * Signs up one user per name, the first creating the family and inviting the others, who join
     * it as FamilyCreatedActivity does; the first user is signed in at the end.
     *
     * @return the users' e-mails, in the order of the names
     */
    public static List<String> family(String familyName, String... names) {
        List<String> emails = new ArrayList<>();
        // All addresses are made up front so the first user can invite everyone else before they
        // sign up.
        for (String name : names) emails.add(email(name));
        // Images are numbered from 1: the first user gets 1, the second 2, and so on.
        signUp(emails.get(0), names[0], 1);
        // The family starts with only its creator. The others are added by saveOnFamily below.
        List<String> members = new ArrayList<>(Collections.singletonList(UserRepository.getInstance().getUserUid()));
        FamilyRepository.getInstance().saveNewFamily(new Family(familyName, members, null), IGNORE);
        idle();
        // Runs after idle(), so the uid read is the new family's. subList(1, size) invites
        // everyone but the creator, and with one name it is empty.
        FamilyRepository.getInstance().getFamilyUid(result -> FamilyRepository.getInstance()
                .addInvitationsToFamily(emails.subList(1, emails.size()), result.getResponse(), IGNORE));
        idle();
        for (int i = 1; i < names.length; i++) {
            final String email = emails.get(i);
            // signUp signs out the user before, so each join happens as the new member.
            signUp(email, names[i], i + 1);
            // Looked up by e-mail and family name, as the join screen does. The invitation made
            // above must already be stored.
            FamilyRepository.getInstance().isInvitedToFamily(email, familyName, new OnResultCallback<BaseResponse<Family>>() {
                @Override
                public void onSuccess(BaseResponse<Family> family) {
                    FamilyRepository.getInstance().saveOnFamily(family.getResponse(), email, IGNORE);
                }

                @Override
                public void onFailed(BaseResponse<Family> result) {
                    // Thrown inside the callback while idle() runs, so it fails the calling test.
                    throw new AssertionError("not invited: " + email);
                }
            });
            idle();
        }
        // Ends with a full login of the creator, so the repositories hold his data.
        signIn(emails.get(0));
        return emails;
    }

    /** Starts the Calendar stand-in once for the process and points the app's setting at it. */
    public static void useCalendarServer() throws Exception {
        if (calendarRootUrl == null) calendarRootUrl = new CalendarServer().start();
        // Set on every call, since a test may have changed the setting after the server started.
        BaseConfig.calendarRootUrl = calendarRootUrl;
    }

    /** The user's stored score. */
    public static int score(String uid) {
        // The value stays -1 if no answer has arrived by idle().
        int[] score = {-1};
        UserRepository.getInstance().getOtherUserData(uid, result -> score[0] = result.getResponse().getScore());
        idle();
        return score[0];
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume. idle() then delivers the loads the screen
        // started.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen the app started last, after checking it is of the given type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Robolectric removes the intent it returns, so the next call sees the next screen
        // started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Opened with the started intent itself, so its extras reach the new screen.
        return open(type, next);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The drawable resource the ImageView shows. */
    public static int imageOf(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** The title of the dialog shown last, an AlertDialog. */
    public static String alertTitle() {
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    /** Lays the screen out at the qualifier's size (360 x 640 dp at xhdpi) so rows exist. */
    public static void layout(View view) {
        // 720 x 1280 px is 360 x 640 dp at xhdpi's 2 px per dp.
        int width = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        view.getRootView().measure(width, View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.getRootView().layout(0, 0, 720, 1280);
    }

    public static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    public static View row(RecyclerView rows, int position) {
        // A RecyclerView binds rows only when laid out. Without this the view holder lookup finds
        // nothing.
        layout(rows);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row of the screen's list (R.id.rw_list). */
    public static View row(Activity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.rw_list), position);
    }

    /** Each row shown, as the texts of the views with these ids separated by spaces. */
    public static List<String> rows(RecyclerView rows, int... ids) {
        layout(rows);
        List<String> texts = new ArrayList<>();
        // Counts only the children laid out, that is, the rows that fit in 1280 px.
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            for (int id : ids) row.add(text(rows.getChildAt(i), id));
            texts.add(String.join(" ", row));
        }
        return texts;
    }

    /** The item_text of each item of the screen's list (R.id.rw_list), by adapter position. */
    public static List<String> rows(Activity screen) {
        layout(screen);
        RecyclerView list = screen.findViewById(R.id.rw_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(screen, i), R.id.item_text));
        return names;
    }

    /** The callback of the list's ItemTouchHelper. */
    public static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback is held only in ItemTouchHelper's private field, so reflection
                // reads it.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no swipe helper on the list");
    }

    /** Swipes the row left as ItemTouchHelper would and returns the confirmation. */
    public static AlertDialog swipe(RecyclerView rows, int position) throws Exception {
        layout(rows);
        // Calls the callback directly with LEFT; no touch gesture is played.
        swipeCallback(rows).onSwiped(rows.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** An OnResultCallback that records the status of every answer, through either method. */
    public static OnResultCallback<BaseResponse> statuses(List<BaseResponse.Status> answers) {
        return new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                answers.add(result.getStatus());
            }

            @Override
            public void onFailed(BaseResponse result) {
                answers.add(result.getStatus());
            }
        };
    }

    @SuppressWarnings("rawtypes")
    private static final OnResultCallback IGNORE = new OnResultCallback() {
        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onFailed(Object result) {
        }
    };
}

/*
 * Screen steps and direct database reads used by the accounts tests. The steps act on a
 * Robolectric activity and, except for type, call idle() afterwards so work queued by the action
 * runs before the caller asserts. Database reads all go through read, which registers a
 * single-value listener, idles until it runs and returns what it captured.
 */
package com.torvivex.sophie.homies.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.torvivex.sophie.homies.models.Family;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.FirebaseRepository;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.torvivex.sophie.homies.AppTestSupport.idle;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Screen steps and database reads shared by the accounts tests only. */
final class AccountScreens {
    private AccountScreens() {
    }

    /** A family name no other test uses (families are looked up by name). */
    static String freshFamily(String name) {
        // The nanoTime suffix makes, e.g., "Kilo" into "Kilo-" followed by the current nanosecond
        // count.
        return name + "-" + System.nanoTime();
    }

    /** The class name of the next screen started, or null. */
    static String nextScreen(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the screen
        // started after it, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Sets the text without idling.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks the visible view showing exactly this text (buttons wired with android:onClick). */
    static void clickText(Activity activity, String text) {
        // Depth-first from the decor view; the first visible match wins, and no match fails the
        // test.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) fail("no view shows " + text);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // A view that is not visible hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so a styled CharSequence still matches the plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Every visible text under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty texts are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static Dialog latestDialog() {
        // The latest dialog from any screen; tests compare instances to tell whether a new one
        // appeared.
        return ShadowDialog.getLatestDialog();
    }

    static void pressOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String currentUid() {
        // Throws NullPointerException when nobody is signed in.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Invites the e-mails to the signed-in user's family, as InviteActivity does. */
    static void invite(String... emails) {
        // The family id from getFamilyUid is passed on to addInvitationsToFamily; the idle runs
        // both the lookup and the chained write.
        FamilyRepository.getInstance().getFamilyUid(uid -> FamilyRepository.getInstance()
                .addInvitationsToFamily(new ArrayList<>(Arrays.asList(emails)), uid.getResponse(), null));
        idle();
    }

    /** The stored user record. */
    static User storedUser(String uid) {
        // Null when no record exists under users for this id.
        return read(FirebaseRepository.getInstance().getDatabaseReference().child("users").child(uid), User.class);
    }

    static Family storedFamilyById(String familyUid) {
        return read(FirebaseRepository.getInstance().getDatabaseReference().child("families").child(familyUid), Family.class);
    }

    /** The stored family with this name (the last one, if several share it). */
    static Family storedFamily(String name) {
        // A null type makes read collect Family children instead of reading one node.
        return read(FirebaseRepository.getInstance().getDatabaseReference().child("families")
                .orderByChild("name").equalTo(name), null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(Query query, Class<T> type) {
        // A one-element array lets the anonymous listener hand its result out, since captured
        // locals must be effectively final.
        final Object[] found = new Object[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (type != null) {
                    found[0] = snapshot.getValue(type);
                    return;
                }
                // Each matching child overwrites the last, so the last one in snapshot order is
                // returned, or null if none match.
                for (DataSnapshot child : snapshot.getChildren()) {
                    Family family = child.getValue(Family.class);
                    // The family id is set from the child's key.
                    family.setFamilyUid(child.getKey());
                    found[0] = family;
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Rethrows the database error so the read fails the test.
                throw error.toException();
            }
        });
        // Without this idle the listener would not yet have run and null would be returned.
        idle();
        return (T) found[0];
    }
}

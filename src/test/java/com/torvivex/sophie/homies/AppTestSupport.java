package com.torvivex.sophie.homies;

import com.google.calendar.standin.CalendarServer;
import com.google.firebase.auth.FirebaseAuth;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Family;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.FirebaseRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.UserRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test data made through the app's own repositories, as its screens make it. The stand-ins keep
 * their data for the whole test process, so every test makes its own users and family.
 */
public final class AppTestSupport {
    public static final String PASSWORD = "secreto1";
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static String calendarRootUrl;

    private AppTestSupport() {
    }

    /** Runs what the stand-ins and the screens posted to the main looper. */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** A fresh e-mail address for this test process. */
    public static String email(String name) {
        return name.toLowerCase() + COUNTER.incrementAndGet() + "@homies.test";
    }

    /** Signs out whoever is in, then signs up a new user as RegisterActivity does; he stays signed in. */
    public static String signUp(String email, String name, int image) {
        signOut();
        FirebaseRepository.getInstance().registerUser(email, PASSWORD, name, image, IGNORE);
        idle();
        return UserRepository.getInstance().getUserUid();
    }

    public static void signIn(String email) {
        signOut();
        FirebaseRepository.getInstance().loginUser(email, PASSWORD, IGNORE);
        idle();
    }

    public static void signOut() {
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
        for (String name : names) emails.add(email(name));
        signUp(emails.get(0), names[0], 1);
        List<String> members = new ArrayList<>(Collections.singletonList(UserRepository.getInstance().getUserUid()));
        FamilyRepository.getInstance().saveNewFamily(new Family(familyName, members, null), IGNORE);
        idle();
        FamilyRepository.getInstance().getFamilyUid(result -> FamilyRepository.getInstance()
                .addInvitationsToFamily(emails.subList(1, emails.size()), result.getResponse(), IGNORE));
        idle();
        for (int i = 1; i < names.length; i++) {
            final String email = emails.get(i);
            signUp(email, names[i], i + 1);
            FamilyRepository.getInstance().isInvitedToFamily(email, familyName, new OnResultCallback<BaseResponse<Family>>() {
                @Override
                public void onSuccess(BaseResponse<Family> family) {
                    FamilyRepository.getInstance().saveOnFamily(family.getResponse(), email, IGNORE);
                }

                @Override
                public void onFailed(BaseResponse<Family> result) {
                    throw new AssertionError("not invited: " + email);
                }
            });
            idle();
        }
        signIn(emails.get(0));
        return emails;
    }

    /** Starts the Calendar stand-in once for the process and points the app's setting at it. */
    public static void useCalendarServer() throws Exception {
        if (calendarRootUrl == null) calendarRootUrl = new CalendarServer().start();
        BaseConfig.calendarRootUrl = calendarRootUrl;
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

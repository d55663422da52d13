/*
 * Stand-in for Firebase Authentication: a plain sign-in service with its accounts (e-mail,
 * password, uid) in memory for the process, not the real client. Results come as
 * play-services Tasks completed later on the main Looper, never inside the call.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Signs users up, in and out. E-mails are compared without case, as the real service does.
 */
public class FirebaseAuth {

    private static final AuthResult RESULT = new AuthResult() { };

    private static FirebaseAuth sInstance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /**
     * Fails for an empty or already used e-mail; on success the new user is signed in.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = key(email);
        if (key.trim().isEmpty()) return failed("The email address is empty.");
        if (users.containsKey(key)) return failed("The email address is already in use by another account.");
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email);
        users.put(key, user);
        passwords.put(key, password);
        currentUser = user;
        return succeeded(RESULT);
    }

    /**
     * Fails for an unknown e-mail or a wrong password; on success the user is signed in.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = key(email);
        if (!users.containsKey(key)) return failed("There is no user record corresponding to this identifier.");
        if (!passwords.get(key).equals(password)) return failed("The password is invalid.");
        currentUser = users.get(key);
        return succeeded(RESULT);
    }

    /**
     * No mail is sent; the Task succeeds when an account has the e-mail and fails otherwise.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(key(email))) return failed("There is no user record corresponding to this identifier.");
        return succeeded(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * @return the signed-in user, or null when signed out
     */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    private static String key(String email) {
        return email == null ? "" : email.toLowerCase();
    }

    private static <T> Task<T> succeeded(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    private static <T> Task<T> failed(String message) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        final Exception exception = new Exception(message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setException(exception);
            }
        });
        return source.getTask();
    }
}

package com.torvivex.sophie.homies.services;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.User;

/**
 * Singleton class which provides authentication and database access related to Firebase DDBB
 */
public class FirebaseRepository {
    private static final String TAG = FirebaseRepository.class.getSimpleName();

    //Class Variables
    private static FirebaseRepository sFirebaseRepository;
    //Firebase Authentication
    private FirebaseAuth auth;
    //DDBB
    private FirebaseDatabase homiesDataBase;
    private DatabaseReference databaseReference;

    /**
     * Constructor set the persistence to the Data base automatically, so data is on local storage when there isn't internet connection
     */
    private FirebaseRepository() {
        // setPersistenceEnabled must run before any other use of the database instance, or it
        // throws. Doing it here, when the singleton is first created, keeps it first. With it on,
        // reads and writes are kept in local storage while offline.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        homiesDataBase = FirebaseDatabase.getInstance();
        databaseReference = homiesDataBase.getReference();
    }

    /**
     * If singleton object doesn't exist, creates and returns it
     *
     * @return singleton object
     */
    public static FirebaseRepository getInstance() {
        // Lazy creation with no synchronization.
        if (sFirebaseRepository == null) {
            sFirebaseRepository = new FirebaseRepository();
        }
        return sFirebaseRepository;
    }

    /**
     * @return the general Firebase Database
     */
    public FirebaseDatabase getHomiesDataBase() {
        return homiesDataBase;
    }

    /**
     * @return the root reference of the Database
     */
    public DatabaseReference getDatabaseReference() {
        return databaseReference;
    }

    /**
     * Create a new user with email and password
     *
     * @param email    future user email
     * @param password future user password
     * @param callback call to get callback with the results
     */
    public void registerUser(String email, String password, final String name, final int defaultImg, final OnResultCallback<BaseResponse> callback) {

        auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Success or failure is reported once the profile save is over.
                    //After user registered, save the user data
                    UserRepository.getInstance().saveNewUser(new User(email, name, defaultImg), callback);
                } else {
                    Log.e(TAG, "Error found creating user" + task.getException());
                    callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                }
            }
        });
    }

    /**
     * Login the user using email and password thru Firebase Auth
     *
     * @param email    the email to find in DDBB
     * @param password the password of the user
     */
    public void loginUser(String email, String password, final OnResultCallback<BaseResponse> onResultCallback) {
        auth = FirebaseAuth.getInstance();

        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    if (onResultCallback != null) {
                        onResultCallback.onSuccess(new BaseResponse(BaseResponse.Status.OK_NO_ERRORS));
                        //Refresh current/loging user immediately
                        UserRepository.getInstance().getUser(null, true);
                    }

                } else {
                    if (onResultCallback != null) {
                        Log.e(TAG, "Error found loging user" + task.getException());
                        onResultCallback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                    }


                }
            }
        });
    }

    /**
     * Sends a reset mail through Firebase Auth.
     */
    public void forgotPassword(String email, final OnResultCallback<BaseResponse> onResultCallback) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // The callback is required; it is not null-checked.
                            onResultCallback.onSuccess(new BaseResponse(BaseResponse.Status.OK_NO_ERRORS));
                            Log.d(TAG, "Email sent.");
                        } else {
                            onResultCallback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                        }
                    }
                });
    }

    /**
     * Logout user from the app, and remove data from Repository
     */
    public void signOut() {
        FirebaseAuth fAuth = FirebaseAuth.getInstance();
        fAuth.signOut();
        Log.d(TAG, "Sign out");
        //Clean local data in repository
        UserRepository.getInstance().cleanData();
        ExpensesRepository.getInstance().cleanData();
        ListRepository.getInstance().cleanData();
        RecipeRepository.getInstance().cleanData();
        RewardRepository.getInstance().cleanData();
        TaskRepository.getInstance().cleanData();
    }
}

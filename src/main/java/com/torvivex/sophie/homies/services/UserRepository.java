/*
 * Keeps the signed-in user's profile for the app and reads and writes records under the users node
 * of the Realtime Database. A single lazily built instance caches the auth uid, the users
 * reference and the last loaded User. Reads go through getUser, which loads the record once and
 * then serves the cache; the write methods update the database first and change the cache only
 * when the write succeeds. cleanData drops the instance, so the next getInstance starts with empty
 * caches, and it also clears FamilyRepository.
 */
package com.torvivex.sophie.homies.services;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.User;

import java.util.Objects;

public class UserRepository {
    private static UserRepository sUserRepository;
    private static final String TAG = UserRepository.class.getSimpleName();

    /**
     * Last profile read or saved for the current uid; getUser serves it until a forced refresh or
     * cleanData.
     */
    private User user;
    private String userUid;
    private DatabaseReference dbUsers;

    private UserRepository(){}

    public static UserRepository getInstance(){
        if(sUserRepository == null){
            sUserRepository = new UserRepository();
        }
        return sUserRepository;
    }


    /**
     * Needs a signed-in Firebase user. The uid is read once and kept until cleanData drops this
     * instance, so a different sign-in needs cleanData first.
     */
    public String getUserUid(){
        if(this.userUid == null){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            this.userUid = user.getUid();
        }
        return this.userUid;
    }

    public DatabaseReference getDbUsers(){
        if(dbUsers == null) dbUsers = FirebaseRepository.getInstance().getDatabaseReference().child("users");
        return dbUsers;
    }


    //Get current user
    public void getUser(final OnSuccessCallback<BaseResponse<User>> callback, Boolean forceRefresh){
        // With a cached user and no forced refresh the callback runs at once, inside this call;
        // otherwise the answer comes later from a database read.
        if(this.user != null && !forceRefresh){
            if(callback != null){
                callback.onSuccess(new BaseResponse<User>(BaseResponse.Status.OK_NO_ERRORS,this.user));
            }
        } else {
            getCurrentUserData(callback);
        }
    }

    public void getOtherUserData(final String uid, final OnSuccessCallback<BaseResponse<User>> callback){
        Log.d(TAG,"Making request to get Other User Data " + uid);
        // For the caller's own uid the answer comes from getUser. The record is cloned so that the
        // display name "Yo" never reaches the cached user.
        if(Objects.equals(uid, getUserUid())){
            //Get our User Data
            getUser(new OnSuccessCallback<BaseResponse<User>>() {
                @Override
                public void onSuccess(BaseResponse<User> result) {
                    User myself = result.getResponse().clone();
                    myself.setUserID(getUserUid());
                    myself.setName("Yo");
                    Log.d(TAG,"This is myself");
                    if(callback != null){
                        callback.onSuccess(new BaseResponse<User>(BaseResponse.Status.OK_NO_ERRORS,myself));
                    }
                }
            }, false);
        } else {
            //Get Other User data
            DatabaseReference dbOtherUser = getDbUsers().child(uid);

            // Single read of users/<uid>; no listener stays attached after the first answer.
            ValueEventListener eventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User userFound;
                    // A uid with no record gives null here, and setUserID then throws inside the
                    // try, so a missing user gets the FAILED response.
                    userFound = dataSnapshot.getValue(User.class);
                    try {
                        userFound.setUserID(uid);
                        Log.d(TAG,"User data recovery, check email here: " + userFound.getEmail());
                        if(callback != null){
                            callback.onSuccess(new BaseResponse<User>(BaseResponse.Status.OK_NO_ERRORS,userFound));
                        }
                    } catch (Exception e){
                        Log.e(TAG,"Error, we can't find user with that uid ¿?" + e.getMessage());
                        if(callback != null){
                            callback.onSuccess(new BaseResponse<User>(BaseResponse.Status.FAILED,userFound));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "Error!", databaseError.toException());
                    if(callback != null){
                        callback.onSuccess(new BaseResponse<User>(BaseResponse.Status.FAILED));
                    }
                }
            };
            dbOtherUser.addListenerForSingleValueEvent(eventListener);
        }

    }

    /**
     * Loads users/<currentUid> and stores the result in the user field before it is checked, so a
     * missing record leaves the cache null.
     */
    private void getCurrentUserData(final OnSuccessCallback<BaseResponse<User>> callback){
        Log.d(TAG,"Making request to get User Data");
        DatabaseReference dbCurrentUser = this.getDbUsers().child(this.getUserUid());

        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A uid with no record gives null here, and the getEmail call below then throws.
                user = dataSnapshot.getValue(User.class);
                Log.d(TAG,"Uid " + userUid);
                try {
                    Log.d(TAG,"User data recovery, check email here: " + user.getEmail());
                    if(callback != null){
                        callback.onSuccess(new BaseResponse<User>(BaseResponse.Status.OK_NO_ERRORS,UserRepository.this.user));
                    }
                } catch (Exception e){
                    // On this path the callback is never called. Both repositories are cleared and
                    // the user is signed out.
                    Log.e(TAG,"Error, we don't have an email ¿?");
                    cleanData();
                    FirebaseRepository.getInstance().signOut();
                    FamilyRepository.getInstance().cleanData();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only logged; the callback is not called when the read is cancelled.
                Log.e(TAG, "Error!", databaseError.toException());
            }
        };
        dbCurrentUser.addListenerForSingleValueEvent(eventListener);
    }

    /**
     * Package-private; it is also reached from getCurrentUserData when the stored profile is
     * missing.
     */
    void cleanData(){
        sUserRepository = null;
        FamilyRepository.getInstance().cleanData();
    }

    //Save the User under the current uid
    public void saveNewUser(final User user, final OnResultCallback<BaseResponse> response){
        // Writes the whole object at users/<currentUid> and replaces every stored field, including
        // score, balance and family.
        DatabaseReference newUser = this.getDbUsers().child(getUserUid());

        newUser.setValue(user)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Write was successful!
                            if(response != null){
                                // The callback runs before the cache is replaced, so a getUser
                                // call made inside it still gets the previous user.
                                response.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                            }
                            UserRepository.this.user = user;
                            Log.d(TAG,"User saved");
                        } else {
                            // Write failed
                            if(response != null){
                                response.onFailed(new BaseResponse<>(BaseResponse.Status.FAILED));
                            }
                            Log.e(TAG,"Error saving user" + task.getException());
                        }
                    }
                });
    }

    public void saveUser(final User user, final OnResultCallback<BaseResponse> response){

        // When equals reports a match with the cached user, nothing is written and the call
        // succeeds at once.
        if(user.equals(this.user)){
            if(response != null){
                response.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
            }
            return;
        }

        // Uses the cached or freshly loaded record as the base, so the fields the argument does
        // not carry are never blanked by the full overwrite in saveNewUser.
        getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> result) {
                // Only name and default image are taken from the argument; all other fields keep
                // their stored values.
                // They are set on a copy, so the cached user changes only once the save succeeds.
                User globalUser = result.getResponse().clone();
                globalUser.setName(user.getName());
                globalUser.setDefaultImg(user.getDefaultImg());

                UserRepository.this.saveNewUser(globalUser, new OnResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        if(response != null){
                            response.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                        }
                        Log.d(TAG,"Current user saved");
                    }

                    @Override
                    public void onFailed(BaseResponse result) {
                        if(response != null){
                            response.onFailed(new BaseResponse<>(BaseResponse.Status.FAILED));
                        }
                        Log.d(TAG,"Error found on save current user");
                    }
                });
            }
        }, false);

    }

    //Points
    public void updatePoints(final int points, final OnSuccessCallback<BaseResponse> response){
        // Writes only the score field of the current user. A failure is reported through onSuccess
        // with FAILED, not through an error callback.
        DatabaseReference dbScore = this.getDbUsers().child(getUserUid()).child("score");
        dbScore.setValue(points).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Assumes the profile has already been loaded through getUser, because the
                    // cached user is updated in place.
                    user.setScoreByInt(points);
                    if(response != null){
                        response.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                    }
                } else if(response != null){
                    response.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED));
                }
            }
        });
    }

    /**
     * Sets the absolute score of any user by key. TaskRepository.markTaskAsDone passes the stored
     * score plus the task's total points, so a score of 10 and a task worth 5 writes 15.
     */
    public void updatePointsGeneral(final int points, final String key, final OnSuccessCallback<BaseResponse> response){
        DatabaseReference dbScore = this.getDbUsers().child(key).child("score");
        dbScore.setValue(points).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The cache is touched only when the key is the signed-in user's own uid;
                    // other users' scores exist only in the database.
                    if(Objects.equals(getUserUid(), key)){
                        user.setScoreByInt(points);
                    }
                    if(response != null){
                        response.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                    }
                } else if(response != null){
                    response.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED));
                }
            }
        });
    }

    //Saving the new balance
    public void updateBalance(final long balance, final String key , final OnSuccessCallback<BaseResponse> response){
        // Stores a long under users/<key>/balance; as with the score, the cache follows only for
        // the current uid.
        DatabaseReference dbBalance = this.getDbUsers().child(key).child("balance");
        dbBalance.setValue(balance).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Logged before the outcome is known, so this line also appears for writes that
                // failed.
                Log.d(TAG,"Change balance from user" + key + " to value " + balance);
                if (task.isSuccessful()) {
                    if(Objects.equals(getUserUid(), key)){
                        user.setBalance(balance);
                    }
                    if(response != null){
                        response.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                    }
                } else if(response != null){
                    response.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED));
                }
            }
        });
    }

    //We update the Family of the current User
    public void updateCurrentUserFamily(final String familyId, final OnResultCallback<BaseResponse> callback){

        // Only the family field is written, so the rest of the stored profile is untouched.
        DatabaseReference updatedUser = this.getDbUsers().child(getUserUid()).child("family");

        updatedUser.setValue(familyId)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Write was successful!
                            user.setFamily(familyId);
                            Log.d(TAG,"User updated");
                            if(callback != null){
                                callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                            }
                        } else {
                            // Write failed
                            if(callback != null){
                                callback.onFailed(new BaseResponse<>(BaseResponse.Status.FAILED));
                            }
                            Log.e(TAG, "Error updating user" + task.getException());
                        }
                    }
                });
    }

    //Check if there is not an user connected to another family
    public void isUserFree(String email, final OnResultCallback<Boolean> callback){
        // Exact match on the stored email field. Case and spacing must match what was saved.
        Query query = getDbUsers().orderByChild("email").equalTo(email);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no record the email is free, so true is answered. Each matching record
                // answers on its own, so two records with that email call the callback twice.
                if (dataSnapshot.getChildrenCount() > 0) {
                    // User exists, get user
                    for (DataSnapshot userSnapshot: dataSnapshot.getChildren()) {
                        User foundUser = userSnapshot.getValue(User.class);
                        // A record whose family field is set answers false. For example, a match
                        // with family set to a family key gives false, while a match with no
                        // family gives true.
                        if(foundUser.getFamily() != null) {
                            Log.d(TAG, "User has family");
                            callback.onSuccess(false);
                        } else {
                            callback.onSuccess(true);
                        }
                    }
                } else {
                    // User doesn't exist
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cancellation reaches onFailed with null instead of a Boolean.
                callback.onFailed(null);
                Log.e(TAG, "find email address:onCancelled", databaseError.toException());
            }
        });
    }
}

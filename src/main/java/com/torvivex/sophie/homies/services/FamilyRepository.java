package com.torvivex.sophie.homies.services;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Family;
import com.torvivex.sophie.homies.models.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Singleton class which provides family data related to Firebase DDBB
 */
public class FamilyRepository {
    /**
     * Log tag taken from the class name.
     */
    private static final String TAG = FamilyRepository.class.getSimpleName();

    //Class Variables
    private static FamilyRepository sFamilyRepository;
    //Firebase
    private DatabaseReference dbFamilies;
    //DDBB values
    private Family family;
    /**
     * Replaced with a fresh list on every getFamilyMembers reply, so it always holds the latest
     * members read rather than a running total.
     */
    private List<String> familyMembers = new ArrayList<>();
    /**
     * Doubles as a cache: getFamilyInvited only reads the database while this list is empty or
     * belongs to another family, and the add and remove methods edit it in place before writing
     * it back.
     */
    private List<String> familyInvited = new ArrayList<>();
    /**
     * Family key whose invited list familyInvited holds.
     */
    private String familyInvitedUid;
    //Users
    private String familyUid;

    private FamilyRepository() {
    }

    /**
     * If singleton object doesn't exist, creates and returns it
     *
     * @return singleton object
     */
    public static FamilyRepository getInstance() {
        // Lazy creation with no synchronization, so the first call is meant to come from a single
        // thread.
        if (sFamilyRepository == null) {
            sFamilyRepository = new FamilyRepository();
        }
        return sFamilyRepository;
    }

    /**
     * Make a query to database to get the Family Uid (Family Key) of the user
     *
     * @param callback Callback to return the result
     */
    public void getFamilyUid(final OnSuccessCallback<BaseResponse<String>> callback) {
        // The key is cached after the first lookup. saveNewFamily and saveOnFamily also set it, so
        // later calls return their key without querying the user.
        if (familyUid == null) {
            UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
                @Override
                public void onSuccess(BaseResponse<User> response) {
                    familyUid = response.getResponse().getFamily();
                    //Getting the familyUid by callback
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<String>(BaseResponse.Status.OK_NO_ERRORS, familyUid));
                    }
                }
            }, false);
        } else {
            if (callback != null) {
                callback.onSuccess(new BaseResponse<String>(BaseResponse.Status.OK_NO_ERRORS, familyUid));
            }
        }
    }

    /**
     * Runs read once the family uid has answered, for a read whose family reference was still
     * null. A user without a family has nothing to read, so it is not run then.
     */
    public void whenFamilyKnown(final Runnable read) {
        getFamilyUid(new OnSuccessCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> result) {
                if (result.getResponse() != null) {
                    read.run();
                }
            }
        });
    }

    /**
     * If {@link Family} doesn't exist, get the {@link Family} from Database, when exists, returns the object
     *
     * @param response Callback to be informed once the query is over
     */
    public void getFamily(final OnSuccessCallback<BaseResponse<Family>> response) {
        // A cached family is answered at once, inside this call. Otherwise the answer comes later
        // from a database listener.
        if (family == null) {
            //Firebase Listener to get the family
            getCurrentFamilyData(response);
        } else {
            response.onSuccess(new BaseResponse<Family>(BaseResponse.Status.OK_NO_ERRORS, family));
        }
    }

    /**
     * If the families reference doesn't exist, retrieve it from the Database and return it, when exists, returns the object.
     *
     * @return the families reference of the Firebase Database
     */
    public DatabaseReference getDbFamilies() {
        if (dbFamilies == null) {
            // All family reads and writes go through the "families" node under the database root.
            dbFamilies = FirebaseRepository.getInstance().getDatabaseReference().child("families");
        }
        return dbFamilies;
    }

    /**
     * Query the database to check the users ID of the family
     *
     * @param familyUid Family Uid Key
     * @param response  Callback to be informed once the query is over
     */
    public void getFamilyMembers(final String familyUid, final OnResultCallback<BaseResponse<List<String>>> response) {
        //Getting the users of the family members
        DatabaseReference dbFamily = getDbFamilies().child(familyUid).child("members");
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A new list is made for each reply so results from another call are not appended
                // to.
                familyMembers = new ArrayList<>();
                // Get Users data
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Each child is read as a String, so members are stored as a list of user ids.
                    familyMembers.add(postSnapshot.getValue(String.class));
                }
                Log.d(TAG, "Family members found: " + familyMembers.size());
                if (response != null) {
                    response.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, familyMembers));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error!", databaseError.toException());
                if (response != null) {
                    response.onFailed(new BaseResponse<List<String>>(BaseResponse.Status.FAILED));
                }
            }
        };
        // A single value event reads once, and the listener is then removed.
        dbFamily.addListenerForSingleValueEvent(eventListener);
    }

    /**
     * Get the list of all the users of the one Family from Firebase
     *
     * @param callback Listener to get callback with the results
     */
    public void getAllFamilyMembers(final OnResultCallback<BaseResponse<List<User>>> callback) {

        // Collects the profiles as the asynchronous replies arrive, in whatever order they come
        // back.
        final List<User> users = new ArrayList<>();
        getFamilyUid(new OnSuccessCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> result) {
                getFamilyMembers(result.getResponse(), new OnResultCallback<BaseResponse<List<String>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<String>> result) {
                        // Captured up front so the last reply can be recognised.
                        final int size = result.getResponse().size();
                        // Counts profile replies of this pass only.
                        final int[] counter = {0};
                        // A family with no members has no profile to wait for.
                        if (size == 0) {
                            callback.onSuccess(new BaseResponse<List<User>>(BaseResponse.Status.OK_NO_ERRORS, users));
                        }

                        //Getting each user profile
                        for (String uid : result.getResponse()) {
                            UserRepository.getInstance().getOtherUserData(uid, new OnSuccessCallback<BaseResponse<User>>() {
                                @Override
                                public void onSuccess(BaseResponse<User> result) {

                                    // Failed replies are counted too, so one missing profile does
                                    // not hold back the result.
                                    counter[0]++;
                                    if (result.getStatus() == BaseResponse.Status.OK_NO_ERRORS) {
                                        users.add(result.getResponse());
                                    }
                                    //Until last iteration don't return the list
                                    if (counter[0] >= size) {
                                        // Fires when the count reaches the member total. For
                                        // example, with 3 ids it fires after the third reply.
                                        // Users whose reply was not OK are left out, so the list
                                        // can be shorter than the total.
                                        callback.onSuccess(new BaseResponse<List<User>>(BaseResponse.Status.OK_NO_ERRORS, users));
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(BaseResponse<List<String>> result) {
                        Log.d(TAG, "Failed getting family members");
                        if (callback != null) {
                            callback.onFailed(new BaseResponse<List<User>>(BaseResponse.Status.FAILED, null));
                        }
                    }
                });
            }
        });
    }

    /**
     * Query the database to check the invited to the family
     *
     * @param familyUid Family Uid Key
     * @param response  Callback with the result
     */
    public void getFamilyInvited(String familyUid, final OnResultCallback<BaseResponse<List<String>>> response) {
        //Getting the invited of the family
        DatabaseReference dbFamily = getDbFamilies().child(familyUid).child("invited");
        // While the cache holds this family's non-empty list, it is returned without reading.
        if (familyInvited.isEmpty() || !familyUid.equals(familyInvitedUid)) {
            familyInvited = new ArrayList<>();
            familyInvitedUid = familyUid;
            ValueEventListener eventListener = new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Get Users data
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        familyInvited.add(postSnapshot.getValue(String.class));
                    }
                    Log.d(TAG, "Family invited found: " + familyInvited.size());
                    // The callback is not null-checked here, so callers must pass one.
                    response.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, familyInvited));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "Error!", databaseError.toException());
                    response.onFailed(new BaseResponse<List<String>>(BaseResponse.Status.FAILED));
                }
            };
            dbFamily.addListenerForSingleValueEvent(eventListener);
        } else {
            response.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, familyInvited));
        }
    }

    /**
     * Persists family on the Firebase DDBB
     *
     * @param family Family to be persisted
     */
    public void saveNewFamily(final Family family, final OnResultCallback<BaseResponse> callback) {
        //Creating a new family
        DatabaseReference newFamily = getDbFamilies().push();
        //reference the familyUid
        familyUid = newFamily.getKey();
        // Writes the whole Family under the freshly pushed key. Only after that succeeds is the
        // current user pointed at the key.
        newFamily.setValue(family).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Family saved");
                    //Update current user
                    UserRepository.getInstance().updateCurrentUserFamily(familyUid, new OnResultCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse result) {
                            if (callback != null) {
                                callback.onSuccess(new BaseResponse(BaseResponse.Status.OK_NO_ERRORS));
                                // The family is cached only once the user update has succeeded and
                                // a callback was given.
                                FamilyRepository.this.family = family;
                            }
                        }

                        @Override
                        public void onFailed(BaseResponse result) {
                            if (callback != null) {
                                callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                            }
                        }
                    });
                } else {
                    Log.e(TAG, "Error saving family" + task.getException());
                    if (callback != null) {
                        callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                    }
                }
            }
        });
    }

    /**
     * Adds the current user as member of the family, removes the invitation and updates the user's family
     *
     * @param family
     * @param email
     * @param callback
     */
    public void saveOnFamily(final Family family, final String email, final OnResultCallback<BaseResponse> callback) {

        Log.d(TAG, "Saving user on family...");
        //reference the family
        this.familyUid = family.getFamilyUid();
        String userUId = UserRepository.getInstance().getUserUid();

        //Add current user id to family
        addUserToFamily(userUId,familyUid, new OnResultCallback<BaseResponse>() {
            // Steps run in order: add the member, remove the invitation, then update the user.
            // Each step starts only after the one before it succeeds, and a failure stops the
            // chain.
            @Override
            public void onSuccess(BaseResponse result) {
                Log.d(TAG, "User Saved as member");

                //If was an invitation, we remove family from current users invitated
                removeInvitationToFamily(email, familyUid, new OnResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        //Update the user with familyUid key
                        UserRepository.getInstance().updateCurrentUserFamily(familyUid, new OnResultCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                Log.d(TAG, "User's family saved");
                                // The callback is not null-checked on this path.
                                callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, result.getResponse()));
                            }

                            @Override
                            public void onFailed(BaseResponse result) {
                                Log.e(TAG, "User can't be saved as user's family");
                                if (callback != null) {
                                    callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(BaseResponse result) {
                        Log.e(TAG, "User can't be removed from invited");
                        if (callback != null) {
                            callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                        }
                    }
                });
            }

            @Override
            public void onFailed(BaseResponse result) {
                Log.e(TAG, "User can't be saved as member");
                if (callback != null) {
                    callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                }
            }
        });
    }

    /**
     * Add user to family and update DDBB
     * @param userid
     * @param callback
     */
    public void addUserToFamily(final String userid,final String familyUid, final OnResultCallback<BaseResponse> callback) {

        getFamilyMembers(familyUid,new OnResultCallback<BaseResponse<List<String>>>() {
            @Override
            public void onSuccess(BaseResponse<List<String>> result) {
                //Adding the user to family members
                familyMembers = result.getResponse();
                // The id is appended even if it is already present. The whole list is then written
                // back with setValue, replacing the stored members.
                familyMembers.add(userid);

                //Updating the family on firebase
                getDbFamilies().child(familyUid).child("members").setValue(familyMembers).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Users invited saved into family");
                            if (callback != null) {
                                callback.onSuccess(new BaseResponse(BaseResponse.Status.OK_NO_ERRORS));
                            }
                        } else {
                            Log.e(TAG, "Error saving users invited into family"+task.getException());
                            if (callback != null) {
                                callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(BaseResponse<List<String>> result) {
                // The callback is not null-checked here, so it must not be null.
                callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                Log.e(TAG,"Error retrieving members to family people");
            }
        });
    }

    /**
     * Persists the invitations to Firebase
     *
     * @param emails   People invited as Emails
     * @param familyUid
     * @param callback
     */
    public void addInvitationsToFamily(final List<String> emails, String familyUid, final OnResultCallback<BaseResponse> callback) {

        getFamilyInvited(familyUid, new OnResultCallback<BaseResponse<List<String>>>() {
            @Override
            public void onSuccess(BaseResponse<List<String>> result) {
                //Adding the emails to family invited
                familyInvited = result.getResponse();
                // The emails are appended to the loaded or cached list without removing
                // duplicates. The full list is then written back.
                familyInvited.addAll(emails);

                //Updating the family on firebase
                getDbFamilies().child(familyUid).child("invited").setValue(familyInvited).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Users invited saved into family");
                            if (callback != null) {
                                callback.onSuccess(new BaseResponse(BaseResponse.Status.OK_NO_ERRORS));
                            }
                        } else {
                            Log.e(TAG, "Error saving users invited into family"+task.getException());
                            if (callback != null) {
                                callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(BaseResponse<List<String>> result) {
                callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                Log.e(TAG,"Error retrieving invited to family people");
            }
        });
    }

    /**
     * Removes the email passed as a parameter from family's invitations
     * @param email
     * @param familyKey
     */
    public void removeInvitationToFamily(final String email, final String familyKey, final OnResultCallback<BaseResponse> callback) {
            getFamilyInvited(familyKey,new OnResultCallback<BaseResponse<List<String>>>() {
                @Override
                public void onSuccess(BaseResponse<List<String>> result) {
                    // Walks the cached field rather than the result list. The first match is
                    // removed and written; an email not listed has nothing to remove and succeeds.
                    for (int i = 0; i < familyInvited.size(); i++) {
                        if (Objects.equals(familyInvited.get(i), email)) {
                            familyInvited.remove(i);
                            getDbFamilies().child(familyKey).child("invited").setValue(familyInvited).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "Update user invited, now invitated people are" + familyInvited.size());

                                        if (callback != null) {
                                            callback.onSuccess(new BaseResponse(BaseResponse.Status.OK_NO_ERRORS));
                                        }
                                    } else {
                                        Log.e(TAG, "Update user invited" + task.getException());
                                        if (callback != null) {
                                            callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                                        }
                                    }
                                }
                            });
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse(BaseResponse.Status.OK_NO_ERRORS));
                    }
                }

                @Override
                public void onFailed(BaseResponse<List<String>> result) {
                    if (callback != null) {
                        callback.onFailed(new BaseResponse(BaseResponse.Status.FAILED));
                    }
                }
            });
    }

    /**
     * Firebase call to find out if an invitation to a family exists
     *
     * @param email      email to find
     * @param familyName Name of the family
     * @param callback   call to get the results
     */
    public void isInvitedToFamily(final String email, String familyName, final OnResultCallback<BaseResponse<Family>> callback) {
        Log.d(TAG, "Making query to check if user is invited to family");
        // Exact match on the name, so several families can come back and each is checked in turn.
        Query query = getDbFamilies().orderByChild("name").equalTo(familyName);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Family family;
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Log.d(TAG, "We found a family");
                    family = snapshot.getValue(Family.class);
                    //Save key on the object
                    family.setFamilyUid(snapshot.getKey());

                    // Emails are compared exactly, so case and spacing must match.
                    for (String invitedEmail : family.getInvited()) {
                        if (Objects.equals(invitedEmail, email)) {
                            Log.d(TAG, "Yes, you have and invitation to this family");
                            callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, family));
                            // Answers with the first family found that lists the email, and stops
                            // looking.
                            return;
                        }
                    }
                }
                Log.d(TAG, "Finishing looping and user not found");
                // The failure response carries whatever family is currently cached.
                callback.onFailed(new BaseResponse<>(BaseResponse.Status.FAILED, FamilyRepository.this.family));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Finding an error retrieving families with that name", databaseError.toException());
                callback.onFailed(new BaseResponse<Family>(BaseResponse.Status.FAILED));
            }
        });
    }

    /**
     * Private method to get the family of current user logged on
     *
     * @param response Response class to set when the query is over
     */
    private void getCurrentFamilyData(final OnSuccessCallback<BaseResponse<Family>> response) {
        //Firebase Listener to do the query
        getFamilyUid(new OnSuccessCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> familyid) {
                //Getting the members of the family and the invitations
                DatabaseReference dbFamily = getDbFamilies().child(familyid.getResponse());
                ValueEventListener eventListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cache the family and return it
                        family = dataSnapshot.getValue(Family.class);
                        response.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, family));

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e(TAG, "Error!", databaseError.toException());
                    }
                };
                dbFamily.addListenerForSingleValueEvent(eventListener);
            }
        });
    }

    public void cleanData() {
        // Only drops the singleton reference. The next getInstance builds a new object with empty
        // caches and no cached key.
        sFamilyRepository = null;
    }
}

/*
 * Reads and writes the current family's lists in the Firebase Realtime Database under
 * lists/<family uid>, and reports results through OnSuccessCallback or OnResultCallback wrapping a
 * BaseResponse status. Every operation goes through getDbList, which resolves the family node
 * lazily via FamilyRepository. The two readers queue themselves on whenFamilyKnown and retry while
 * the node is unresolved, whereas the remove, save, edit and refresh methods call child or push on
 * it directly, so they expect it to be resolved already. getLists keeps the fetched lists in the
 * instance, getFirstElement chains getLists and getList, and cleanData drops the singleton so the
 * next getInstance starts with no reference and no cache.
 */
package com.torvivex.sophie.homies.services;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.UserList;

import java.util.ArrayList;
import java.util.List;

public class ListRepository {
    private final static String TAG = ListRepository.class.getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call and cleared by cleanData.
     */
    private static ListRepository sListRepository = null;
    /**
     * Node for this family; stays null until the family uid callback in getDbList assigns it.
     */
    private DatabaseReference dbList;
    /**
     * Lists from the last getLists read. Null means nothing has been read on this instance; a
     * non-null value is handed back as it is unless a refresh is forced.
     */
    private List<UserList> userLists;

    private ListRepository() {
    }

    public static ListRepository getInstance() {
        if (sListRepository == null) {
            sListRepository = new ListRepository();
        }
        return sListRepository;
    }

    /**
     * Returns null until the family uid callback has run once; if getFamilyUid answers
     * asynchronously, the first call returns null and only a later call sees the reference (the
     * reads below then wait for it and call again).
     */
    public DatabaseReference getDbList() {
        if (dbList == null) {
            // Each call made while the reference is still null asks FamilyRepository again.
            FamilyRepository.getInstance().getFamilyUid(new OnSuccessCallback<BaseResponse<String>>() {
                @Override
                public void onSuccess(BaseResponse<String> result) {
                    // Path is lists/<family uid>, so every list read or written here is scoped to
                    // the current family.
                    // A user without a family has no lists node yet, so the reference stays null.
                    if (result.getResponse() != null) {
                        dbList = FirebaseRepository.getInstance().getDatabaseReference().child("lists").child(result.getResponse());
                    }
                    Log.d(TAG, "Response " + String.valueOf(dbList));
                }
            });
        }
        return dbList;
    }

    /**
     * Answers from the cache when userLists is non-null and forceRefresh is false; otherwise it
     * does a one-time read of the whole family node and fills a fresh list. For example, a first
     * call with false reads, and a second call with false returns the same list object without
     * touching the database.
     */
    public void getLists(final OnSuccessCallback<BaseResponse<List<UserList>>> callback, Boolean forceRefresh) {
        if (userLists == null || forceRefresh) {
            DatabaseReference dbLists = getDbList();
            // Until the family uid has answered there is no reference: read again once it has,
            // before any cache is made.
            if (dbLists == null) {
                FamilyRepository.getInstance().whenFamilyKnown(new Runnable() {
                    @Override
                    public void run() {
                        getLists(callback, forceRefresh);
                    }
                });
                return;
            }
            // The cache is replaced before the read starts, so a non-forced call made while the
            // read is still running takes the else branch and receives this same list, empty or
            // partly filled.
            userLists = new ArrayList<>();
            ValueEventListener eventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    //List data recovery
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        UserList element = postSnapshot.getValue(UserList.class);
                        // The id comes from the child key (for example the push key made in
                        // saveNewList) and is copied onto the object so removeList, getList and
                        // refreshList can address the node later.
                        element .setListId(postSnapshot.getKey());
                        userLists.add(element);
                    }

                    Log.d(TAG, "Lists found: " + userLists.size());

                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, userLists));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e(TAG, "Error!", databaseError.toException());
                    if (callback != null) {
                        // A cancelled read still goes to onSuccess, with FAILED and the empty list
                        // created above. The cache then stays non-null, so later non-forced calls
                        // get that empty list with OK_NO_ERRORS.
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED, userLists));
                    }
                }
            };

            dbLists.addListenerForSingleValueEvent(eventListener);
        } else {
            if (callback != null) {
                callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, userLists));
            }
        }
    }

    /**
     * Deletes the list node with no completion listener, so the outcome is not reported. The
     * userLists cache is not changed, so a later getLists needs forceRefresh to see the removal.
     */
    public void removeList(String key) {
        DatabaseReference dbList = getDbList().child(key);
        dbList.removeValue();
    }

    public void getList(String id, final OnSuccessCallback<BaseResponse<UserList>> callback) {
        // Until the family uid has answered there is no reference: read again once it has.
        if (getDbList() == null) {
            FamilyRepository.getInstance().whenFamilyKnown(new Runnable() {
                @Override
                public void run() {
                    getList(id, callback);
                }
            });
            return;
        }
        DatabaseReference dbList = getDbList().child(id);

        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //List data recovery
                UserList list = dataSnapshot.getValue(UserList.class);

                // For an id with no node, getValue gives null, so setListId throws and the catch
                // answers FAILED with a new empty UserList instead of a null response.
                try {
                    list.setListId(dataSnapshot.getKey());
                    //Prove with any data from the list
                    Log.d(TAG, "List data recovery, check name: " + list.getName());

                    //Everything was fine, prepare to return list with data
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, list));
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Error, we don't understand the list");

                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED, new UserList()));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error!", databaseError.toException());
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED, new UserList()));
                }
            }
        };

        dbList.addListenerForSingleValueEvent(eventListener);
    }

    public void saveNewList(UserList list, final OnResultCallback<BaseResponse> callback) {
        // push() makes a new unique child key on the client. The key is not passed back and the
        // cache is not updated, so the new list shows up only after a getLists with forceRefresh.
        DatabaseReference newList = getDbList().push();
        newList.setValue(list).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                //Check if the write was successful or not
                if (task.isSuccessful()) {
                    Log.d(TAG, "List saved");
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                    }
                } else {
                    Log.e(TAG, "Error saving list" + task.getException());
                    if (callback != null) {
                        callback.onFailed(new BaseResponse<>(BaseResponse.Status.FAILED));
                    }
                }
            }
        });
    }

    /**
     * Writes name, then type, in sequence; the second write starts whether or not the first
     * succeeded, and the edit succeeds only if both did.
     */
    public void editList(final UserList list, final String id, final OnResultCallback<BaseResponse> callback) {
        // Only the name and type children are written; the items stored under the list are left as
        // they are.
        getDbList().child(id).child("name").setValue(list.getName()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull final Task<Void> nameTask) {
                Log.d(TAG, "List name saved");
                getDbList().child(id).child("type").setValue(list.getType()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(TAG, "List type saved");
                        if (callback != null) {
                            if (nameTask.isSuccessful() && task.isSuccessful()) {
                                callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                            } else {
                                callback.onFailed(new BaseResponse<>(BaseResponse.Status.FAILED));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the checked and pending items of the list; the callback is notified once per write.
     */
    public void refreshList(UserList userList, final OnResultCallback<BaseResponse> callback) {

        // Each child is replaced by the given items. The two writes start together without waiting
        // for each other, so one refresh can give a caller one onSuccess and one onFailed, in
        // either order.
        getDbList().child(userList.getListId()).child("checkedItems").setValue(userList.getCheckedItems()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Refreshing list");
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                    }
                } else {
                    Log.e(TAG, String.format("Error Refreshing list %s", task.getException()));
                    if (callback != null) {
                        callback.onFailed(new BaseResponse<>(BaseResponse.Status.FAILED));
                    }
                }
            }
        });
        getDbList().child(userList.getListId()).child("pendingItems").setValue(userList.getPendingItems()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                //Check if the write was successful or not
                if (task.isSuccessful()) {
                    Log.d(TAG, "Refreshing list");
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                    }
                } else {
                    Log.e(TAG, "Error Refreshing list" + task.getException());
                    if (callback != null) {
                        callback.onFailed(new BaseResponse<>(BaseResponse.Status.FAILED));
                    }
                }
            }
        });

    }


    /**
     * Uses getLists without forcing a refresh, takes the first entry of the returned list, then
     * reads that list again by id through getList so the caller receives the node as it is now.
     */
    public void getFirstElement(final OnResultCallback<BaseResponse<UserList>> callback) {
        ListRepository.getInstance().getLists(new OnSuccessCallback<BaseResponse<List<UserList>>>() {
            @Override
            public void onSuccess(BaseResponse<List<UserList>> result) {
                // No lists in the family, or a cancelled read that left the cache empty, gives
                // size 0 and ends in onFailed with OK_MINOR_FAILS.
                if (result.getResponse().size() > 0) {
                    // A FAILED getList is passed on to onFailed with a null response.
                    ListRepository.getInstance().getList(result.getResponse().get(0).getListId(), new OnSuccessCallback<BaseResponse<UserList>>() {
                        @Override
                        public void onSuccess(BaseResponse<UserList> result) {
                            if (callback != null) {
                                if (result.getStatus() == BaseResponse.Status.OK_NO_ERRORS) {
                                    callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, result.getResponse()));
                                } else {
                                    callback.onFailed(new BaseResponse<>(BaseResponse.Status.FAILED, null));
                                }
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onFailed(new BaseResponse<>(BaseResponse.Status.OK_MINOR_FAILS, null));
                    }
                }

            }
        }, false);
    }


    /**
     * Clears only the static reference. dbList and userLists belong to the old instance, so the
     * next getInstance starts unresolved and uncached, while code still holding the old instance
     * keeps its state.
     */
    public void cleanData() {
        sListRepository = null;
    }
}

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
import com.torvivex.sophie.homies.models.HomTask;
import com.torvivex.sophie.homies.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton repository for the "tasks" subtree of the database, scoped to the current family's
 * uid; every path is built from getDbTask().
 */
public class TaskRepository {
    private static TaskRepository sTaskRepository;
    private static final String TAG = TaskRepository.class.getSimpleName();

    private DatabaseReference dbTask;

    //Constructor
    private TaskRepository(){}

    /**
     * Lazy singleton with no synchronization; cleanData() drops the instance so the next call
     * builds a fresh one.
     */
    public static TaskRepository getInstance(){
        if (sTaskRepository == null){
            sTaskRepository = new TaskRepository();
        }
        return sTaskRepository;
    }

    public DatabaseReference getDbTask(){
        // The family uid lookup is asynchronous, so the first call can still return null here
        // (the reads below then wait for it and call again); dbTask is set only when the callback
        // fires, and later calls then return the cached path.
        if(dbTask== null)
            FamilyRepository.getInstance().getFamilyUid(new OnSuccessCallback<BaseResponse<String>>(){
                @Override
                public void onSuccess(BaseResponse<String> result) {
                    // Path is tasks/<familyUid>; all tasks of one family live as children of that
                    // node.
                    // A user without a family has no tasks node yet, so the reference stays null.
                    if(result.getResponse() != null){
                        dbTask = FirebaseRepository.getInstance().getDatabaseReference().child("tasks").child(result.getResponse());
                    }
                    Log.d(TAG,"Response " + dbTask);
                }
            });
        return dbTask;
    }

    /**
     * Reads every task of the family once and delivers them in child order; an empty node yields
     * an empty list with status OK.
     */
    public void getTasks(final OnSuccessCallback<BaseResponse<List<HomTask>>> callback){
        DatabaseReference dbTask = getDbTask();
        // Until the family uid has answered there is no reference: read again once it has.
        if(dbTask == null){
            FamilyRepository.getInstance().whenFamilyKnown(new Runnable(){
                @Override
                public void run() {
                    getTasks(callback);
                }
            });
            return;
        }

        final List<HomTask> tasks = new ArrayList<>();
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                    for(DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        HomTask element = postSnapshot.getValue(HomTask.class);
                        // The database key is not stored inside the task value, so the uid is
                        // copied from the snapshot key for later child(uid) lookups.
                        element.setUid(postSnapshot.getKey());
                        tasks.add(element);
                    }
                    Log.d(TAG,"Tasks Lists found: " + tasks.size());
                // On onCancelled the callback gets FAILED with the empty list.
                if(callback != null){
                    callback.onSuccess(new BaseResponse<List<HomTask>>(BaseResponse.Status.OK_NO_ERRORS,tasks));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error!", databaseError.toException());
                if(callback != null){
                    callback.onSuccess(new BaseResponse<List<HomTask>>(BaseResponse.Status.FAILED, tasks));
                }
            }
        };

        dbTask.addListenerForSingleValueEvent(eventListener);

    }

    /**
     * Single read of one task by key; a missing key gives a null value from getValue, which is
     * answered with FAILED and no task.
     */
    public void getTask(String uid, final OnSuccessCallback<BaseResponse<HomTask>> callback){
        // Until the family uid has answered there is no reference: read again once it has.
        if(getDbTask() == null){
            FamilyRepository.getInstance().whenFamilyKnown(new Runnable(){
                @Override
                public void run() {
                    getTask(uid, callback);
                }
            });
            return;
        }
        DatabaseReference dbTasks = getDbTask().child(uid);

        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HomTask task = dataSnapshot.getValue(HomTask.class);
                // The task was already completed or removed.
                if(task == null){
                    if(callback != null){
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED, task));
                    }
                    return;
                }
                task.setUid(dataSnapshot.getKey());
                Log.d(TAG,"Task found: " + task.getName());
                if(callback != null){
                    callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS,task));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error!", databaseError.toException());
                if(callback != null){
                    callback.onSuccess(new BaseResponse<HomTask>(BaseResponse.Status.FAILED, null));
                }
            }
        };
        dbTasks.addListenerForSingleValueEvent(eventListener);
    }

    /**
     * Adds the task's points to the assigned user's current score, then deletes the task; removal
     * waits for the score write so points are not lost when the task disappears first.
     */
    public void markTaskAsDone(HomTask task, OnSuccessCallback callback){
        final DatabaseReference dbTask = getDbTask().child(task.getUid());

        UserRepository.getInstance().getOtherUserData(task.getUserAssigned(), new OnSuccessCallback<BaseResponse<User>>(){
            @Override
            public void onSuccess(BaseResponse<User> result) {
                int userPoints = result.getResponse().getScore();
                // Example: task total points 5 and stored score 12 give a new score of 17. This is
                // read-then-write, so two completions for the same user at once can overwrite each
                // other.
                int newValue = task.getTotalPoints() + userPoints;
                UserRepository.getInstance().updatePointsGeneral(newValue, task.getUserAssigned(), new OnSuccessCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        // A failed score write keeps the task, so its points can still be given.
                        if(result.getStatus() != BaseResponse.Status.OK_NO_ERRORS) return;
                        dbTask.removeValue();
                        if(callback != null){
                            callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                        }
                    }
                });
            }
        });


    }

    /**
     * Deletes without waiting for or reporting the result.
     */
    public void removeTask(String key){
        DatabaseReference dbTaskToBeRemoved = getDbTask().child(key);
        dbTaskToBeRemoved.removeValue();
    }

    public void assignTask(String id, String userUid, final OnSuccessCallback<BaseResponse> callback){
        // Only the userAssigned field is overwritten; the callback runs whether or not the write
        // succeeded, with its outcome as the status, and callback must not be null.
        getDbTask().child(id).child("userAssigned").setValue(userUid).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                callback.onSuccess(new BaseResponse<>(task.isSuccessful() ? BaseResponse.Status.OK_NO_ERRORS : BaseResponse.Status.FAILED));
            }
        });
    }


    //Add new tasks
    public void saveNewTask(final HomTask task, final OnResultCallback<BaseResponse<String>> callback) {
        // push() creates a new unique key locally before the write, so the key can be returned
        // even if the write later fails.
        DatabaseReference newTask = getDbTask().push();
        final String key = newTask.getKey();
        newTask.setValue(task)
                .addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Write was successful!
                            Log.d(TAG,"Task saved");
                            if(callback != null){
                                callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, key));
                            }
                        } else {
                            // Write failed
                            Log.e(TAG,"Error saving task" + task.getException());
                            if(callback != null){
                                callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED, key));
                            }
                        }
                    }
                });

    }

    public void editTask(final HomTask task, final String id, final OnResultCallback<BaseResponse> callback){
        final DatabaseReference oldTask = getDbTask().child(id);
        // Fields are written one after another, each started from the previous completion; only
        // name, points and date change, and OK is reported only when all three writes succeeded.
        oldTask.child("name").setValue(task.getName()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> nameItem) {
                oldTask.child("points").setValue(task.getPoints()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> pointsItem) {
                        oldTask.child("date").setValue(task.getDate()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(callback != null){
                                    if(nameItem.isSuccessful() && pointsItem.isSuccessful() && task.isSuccessful()){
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
        });
    }

    /**
     * Drops only the singleton; the cached family path is discarded with it, so a family change
     * needs this call.
     */
    public void cleanData(){
        sTaskRepository = null;
    }
}

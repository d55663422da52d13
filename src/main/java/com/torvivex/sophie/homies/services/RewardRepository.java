/*
 * Keeps the family's rewards under rewards/<family uid> in the Firebase Realtime Database.
 * getDbRewards asks FamilyRepository for the uid, getRewards waits through whenFamilyKnown and
 * retries while the node is missing, and the remove, save and edit methods use the resolved
 * reference directly. Rewards are read once per call without caching, and every reported outcome,
 * failures included, reaches onSuccess with a BaseResponse status.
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
import com.torvivex.sophie.homies.models.Reward;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for the family's rewards node.
 */
public class RewardRepository {
    private final static String TAG = RewardRepository.class.getSimpleName();
    private static RewardRepository sRewardRepository = null;
    /**
     * Null until the family uid callback in getDbRewards assigns the rewards/<uid> node.
     */
    private DatabaseReference dbRewards;

    private RewardRepository() {
    }

    public static RewardRepository getInstance() {
        if (sRewardRepository == null) {
            sRewardRepository = new RewardRepository();
        }
        return sRewardRepository;
    }

    /**
     * Returns null until the family uid callback has run; getRewards then waits for it and calls
     * again.
     */
    public DatabaseReference getDbRewards() {
        // Each call made while the reference is still null asks FamilyRepository again.
        if (dbRewards == null) {
            FamilyRepository.getInstance().getFamilyUid(new OnSuccessCallback<BaseResponse<String>>() {
                @Override
                public void onSuccess(BaseResponse<String> result) {
                    // Path is rewards/<family uid>.
                    // A user without a family has no rewards node yet, so the reference stays null.
                    if (result.getResponse() != null) {
                        dbRewards = FirebaseRepository.getInstance().getDatabaseReference().child("rewards").child(result.getResponse());
                    }
                    Log.d(TAG, "Response " + String.valueOf(dbRewards));
                }
            });
        }
        return dbRewards;
    }

    /**
     * One-time read of every child; each Reward gets its id from the child key, which is the id
     * removeReward and editReward take.
     */
    public void getRewards(final OnSuccessCallback<BaseResponse<List<Reward>>> callback) {
        DatabaseReference dbRewards = getDbRewards();
        // Until the family uid has answered there is no reference: read again once it has.
        if (dbRewards == null) {
            FamilyRepository.getInstance().whenFamilyKnown(new Runnable() {
                @Override
                public void run() {
                    getRewards(callback);
                }
            });
            return;
        }
        // Made fresh on every call; on a cancelled read it is still empty when sent with FAILED.
        final List<Reward> rewards = new ArrayList<>();

        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //List data recovery
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Reward element = postSnapshot.getValue(Reward.class);
                    element.setId(postSnapshot.getKey());
                    rewards.add(element);
                }

                Log.d(TAG, "Rewards Lists found: " + rewards.size());

                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, rewards));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error!", databaseError.toException());
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<List<Reward>>(BaseResponse.Status.FAILED, rewards));
                }
            }
        };

        dbRewards.addListenerForSingleValueEvent(eventListener);
    }

    /**
     * Deletes the node with no completion listener, so the outcome is not reported.
     */
    public void removeReward(String key) {
        DatabaseReference dbRewardToDelete = getDbRewards().child(key);
        dbRewardToDelete.removeValue();
    }

    public void saveNewReward(Reward reward, final OnResultCallback<BaseResponse> callback) {
        // The new key from push() is not returned, so the new reward's id is known only after a
        // later getRewards.
        DatabaseReference newReward = getDbRewards().push();

        newReward.setValue(reward).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                //Check if the write was successful or not
                if (task.isSuccessful()) {
                    Log.d(TAG, "Reward saved");
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                    }
                } else {
                    Log.e(TAG, "Error saving reward" + task.getException());
                    if (callback != null) {
                        // Failure goes to onSuccess too, with FAILED; OnResultCallback.onFailed is
                        // not used in this class.
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED));
                    }
                }
            }
        });
    }

    public void editReward(final Reward reward, final String id, final OnResultCallback<BaseResponse> callback) {
        // Writes name, points and color one after another, each started from the previous write's
        // completion whether that write succeeded or not; other children of the reward are left
        // untouched.
        getDbRewards().child(id).child("name").setValue(reward.getName()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> nameTask) {
                Log.d(TAG, "Reward name saved");
                getDbRewards().child(id).child("points").setValue(reward.getPoints()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> pointsTask) {
                        Log.d(TAG, "Reward points saved");
                        getDbRewards().child(id).child("color").setValue(reward.getColor()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Log.d(TAG, "Reward color saved");
                                if (callback != null) {
                                    // OK only when all three writes succeeded.
                                    boolean saved = nameTask.isSuccessful() && pointsTask.isSuccessful() && task.isSuccessful();
                                    callback.onSuccess(new BaseResponse<>(saved ? BaseResponse.Status.OK_NO_ERRORS : BaseResponse.Status.FAILED));
                                }
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Clears only the static reference; the next getInstance builds an instance whose rewards node
     * is unresolved again.
     */
    public void cleanData() {
        sRewardRepository = null;
    }
}

/*
 * Reads and writes the family's recipes in the Firebase Realtime Database under recipes/<family
 * uid>. getDbRecipes resolves that node lazily through FamilyRepository; the two readers retry
 * through whenFamilyKnown while it is unresolved, whereas the favorite, remove, save and edit
 * methods use the reference directly and expect it to exist. Nothing is cached: each read builds a
 * new list from a one-time snapshot. Every reported outcome, failures included, reaches the caller
 * through onSuccess, so the BaseResponse status is what tells success from failure; onFailed is
 * never called here.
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
import com.torvivex.sophie.homies.models.Recipe;

import java.util.ArrayList;
import java.util.List;

public class RecipeRepository {
    private final static String TAG = RecipeRepository.class.getSimpleName();
    /**
     * Shared instance, built lazily by getInstance and dropped by cleanData.
     */
    private static RecipeRepository sRecipeRepository = null;
    /**
     * Null until the family uid callback in getDbRecipes assigns the recipes/<uid> node.
     */
    private DatabaseReference dbRecipes;

    private RecipeRepository() {
    }

    public static RecipeRepository getInstance() {
        if (sRecipeRepository == null) {
            sRecipeRepository = new RecipeRepository();
        }
        return sRecipeRepository;
    }

    /**
     * Null until the family uid has arrived; the reads below then wait for it and call again.
     */
    public DatabaseReference getDbRecipes() {
        // Each call made while the reference is still null asks FamilyRepository again.
        if (dbRecipes == null) {
            FamilyRepository.getInstance().getFamilyUid(new OnSuccessCallback<BaseResponse<String>>() {
                @Override
                public void onSuccess(BaseResponse<String> result) {
                    // Path is recipes/<family uid>.
                    // A user without a family has no recipes node yet, so the reference stays null.
                    if (result.getResponse() != null) {
                        dbRecipes = FirebaseRepository.getInstance().getDatabaseReference().child("recipes").child(result.getResponse());
                    }
                    Log.d(TAG, "Response " + String.valueOf(dbRecipes));
                }
            });
        }

        return dbRecipes;
    }

    /**
     * Reads every child of the family node once and maps each one to a Recipe whose uid is the
     * child key. For example, children k1 and k2 give a two-element list in snapshot order, with
     * uids k1 and k2.
     */
    public void getRecipes(final OnSuccessCallback<BaseResponse<List<Recipe>>> callback) {
        DatabaseReference dbRecipes = getDbRecipes();
        // Until the family uid has answered there is no reference: read again once it has.
        if (dbRecipes == null) {
            FamilyRepository.getInstance().whenFamilyKnown(new Runnable() {
                @Override
                public void run() {
                    getRecipes(callback);
                }
            });
            return;
        }
        // Made fresh on every call and final so the listener can fill it; on a cancelled read it
        // is still empty when sent with FAILED.
        final List<Recipe> recipes = new ArrayList<>();

        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //List data recovery
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Recipe element = postSnapshot.getValue(Recipe.class);
                    element.setUid(postSnapshot.getKey());
                    recipes.add(element);
                }

                Log.d(TAG, "Recipes Lists found: " + recipes.size());

                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, recipes));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error!", databaseError.toException());
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<List<Recipe>>(BaseResponse.Status.FAILED, recipes));
                }
            }
        };

        dbRecipes.addListenerForSingleValueEvent(eventListener);
    }

    /**
     * Same read as getRecipes, but the filter runs on the client: the whole node is downloaded and
     * only recipes whose favorite flag is set are kept. For example, flags true, false, true give
     * a list of two recipes.
     */
    public void getOnlyFavoriteRecipes(final OnSuccessCallback<BaseResponse<List<Recipe>>> callback) {
        DatabaseReference dbRecipes = getDbRecipes();
        // Until the family uid has answered there is no reference: read again once it has.
        if (dbRecipes == null) {
            FamilyRepository.getInstance().whenFamilyKnown(new Runnable() {
                @Override
                public void run() {
                    getOnlyFavoriteRecipes(callback);
                }
            });
            return;
        }
        final List<Recipe> recipes = new ArrayList<>();

        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //List data recovery
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Recipe element = postSnapshot.getValue(Recipe.class);
                    element.setUid(postSnapshot.getKey());
                    if (element.getFavorite()) {
                        recipes.add(element);
                    }                }

                Log.d(TAG, "Recipes Lists found: " + recipes.size());

                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, recipes));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error!", databaseError.toException());
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<List<Recipe>>(BaseResponse.Status.FAILED, recipes));
                }
            }
        };

        dbRecipes.addListenerForSingleValueEvent(eventListener);
    }

    public void markRecipeAsFavorite(Recipe recipe, final OnSuccessCallback<BaseResponse> callback) {
        // Only the favorite flag is written.
        getDbRecipes().child(recipe.getUid()).child("favorite").setValue(Boolean.TRUE).addOnCompleteListener(new OnCompleteListener<Void>() {
            // Completion is reported as OK_NO_ERRORS or FAILED, both through onSuccess.
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(task.isSuccessful() ? BaseResponse.Status.OK_NO_ERRORS : BaseResponse.Status.FAILED));
                }
            }
        });
    }

    /**
     * Mirror of markRecipeAsFavorite, writing false to the same favorite child.
     */
    public void markRecipeAsNotFavorite(Recipe recipe, final OnSuccessCallback<BaseResponse> callback) {
        getDbRecipes().child(recipe.getUid()).child("favorite").setValue(Boolean.FALSE).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(task.isSuccessful() ? BaseResponse.Status.OK_NO_ERRORS : BaseResponse.Status.FAILED));
                }
            }
        });
    }

    /**
     * Deletes the node with no completion listener, so the caller learns nothing about the
     * outcome.
     */
    public void removeRecipe(String key) {
        DatabaseReference dbRecipesToBeRemoved = getDbRecipes().child(key);
        dbRecipesToBeRemoved.removeValue();
    }

    public void saveNewRecipe(Recipe recipe, final OnResultCallback<BaseResponse<String>> callback) {
        // push() creates the key on the client before anything is written, so the key is known
        // here and is returned to the caller whether the write succeeds or fails.
        DatabaseReference newRecipe = getDbRecipes().push();
        final String key = newRecipe.getKey();

        newRecipe.setValue(recipe).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                //Check if the write was successful or not
                if (task.isSuccessful()) {
                    Log.d(TAG, "Task saved");
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, key));
                    }
                } else {
                    Log.e(TAG, "Error saving task" + task.getException());
                    if (callback != null) {
                        // Failure also goes to onSuccess, carrying FAILED and the key that was not
                        // stored.
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED, key));
                    }
                }
            }
        });
    }

    public void editRecipe(Recipe recipe, String id, final OnResultCallback<BaseResponse> callback) {
        // setValue replaces the whole node at id with the given recipe, so children missing from
        // the recipe object are removed; an id with no node gets a new node there.
        DatabaseReference oldRecipe = getDbRecipes().child(id);
        oldRecipe.setValue(recipe).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                //Check if the write was successful or not
                if (task.isSuccessful()) {
                    Log.d(TAG, "Task saved");
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                    }
                } else {
                    Log.e(TAG, "Error saving task" + task.getException());
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED));
                    }
                }
            }
        });
    }

    /**
     * Clears only the static reference; the next getInstance builds an instance whose recipes node
     * is unresolved again.
     */
    public void cleanData() {
        sRecipeRepository = null;
    }
}

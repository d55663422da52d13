/*
 * Shows the list of recipes beside the navigation menu and routes to creation, deletion and
 * filtering. setUpList fetches all recipes once. Only inside that callback are the adapter, the
 * floating create button and the left-swipe delete handler set up. Later, refreshView and
 * getOnlyFavorites reuse the same adapter and replace its list with either all recipes or just the
 * favourites. Request code 199 ties the create screen to onActivityResult, which reloads the full
 * list when a recipe was saved.
 */
package com.torvivex.sophie.homies.ui.screens.recipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.RecipeAdapter;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Recipe;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.RecipeRepository;
import com.torvivex.sophie.homies.ui.BaseActivity;

import java.util.List;

public class RecipeCatalogActivity extends BaseActivity {

    private static final String TAG = RecipeCatalogActivity.class.getSimpleName();
    /**
     * Created in the first load callback and kept afterwards; refreshView, getOnlyFavorites and
     * the swipe handler all read or swap its list rather than building a new adapter.
     */
    private RecipeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_catalog);
        initMenu(this);
        setUpActionBar("Recetario");
        setUpList();
        // loading and container are not declared here, so they come from BaseActivity; container
        // is the same RecyclerView that setUpList configures.
        loading = findViewById(R.id.progressBar);
        container = findViewById(R.id.rw_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recipes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_all:
                refreshView();
                break;
            case R.id.action_only_favorite:
                getOnlyFavorites();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void initSelectedItem() {
        navView.setCheckedItem(R.id.menu_recipes);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 199 is the request code that setUpFloatingButton passes to startActivityForResult;
        // results for any other code are ignored.
        if (requestCode == 199) {
            if (resultCode == RESULT_OK) {
                refreshView();
            }
            if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "Edition or creation was failed or cancelled");
            }
        }
    }

    private void setUpList() {
        //Obtenemos recyclerView
        RecyclerView recyclerView = findViewById(R.id.rw_list);
        //Definimos un tipo de lista layout para nuestro reyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        RecipeRepository.getInstance().getRecipes(new OnSuccessCallback<BaseResponse<List<Recipe>>>() {
            @Override
            public void onSuccess(BaseResponse<List<Recipe>> response) {
                adapter = new RecipeAdapter(response.getResponse());
                recyclerView.setAdapter(adapter);
                stopLoading();
                setUpFloatingButton();
                // Drag flags are 0, so rows cannot be reordered, and the only swipe that reaches
                // onSwiped is a leftward one.
                ItemTouchHelper.SimpleCallback itemTouchHelper = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {
                        // Returning false means a move is never accepted.
                        return false;
                    }

                    @Override
                    public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                        if (direction == ItemTouchHelper.LEFT) {
                            // The swipe only opens a confirmation dialog; the recipe is deleted
                            // only when the user presses the positive button.
                            BaseConfig.alertCancelableView(RecipeCatalogActivity.this,
                                    "¿Está seguro?",
                                    "Está acción borrará la receta seleccionada")
                                    .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The position is read when the user confirms, so it
                                            // gives the row's current index in the adapter, and
                                            // the uid sent to the repository belongs to the swiped
                                            // row.
                                            Recipe item = adapter.getList().get(viewHolder.getAdapterPosition());
                                            RecipeRepository.getInstance().removeRecipe(item.getUid());
                                            // Removing the row locally updates the list at once;
                                            // refreshView then reloads it from the repository so
                                            // the adapter matches the stored data.
                                            adapter.removeItem(viewHolder.getAdapterPosition());
                                            refreshView();
                                        }
                                    }).show();
                        }

                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    }
                };
                new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(recyclerView);
            }
        });
    }

    /**
     * Called only from the first load callback, so the create screen can be opened only once the
     * list and its adapter exist.
     */
    private void setUpFloatingButton() {
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecipeCatalogActivity.this, CreateRecipeActivity.class);
                startActivityForResult(intent, 199);
            }
        });
    }

    private void refreshView() {
        RecipeRepository.getInstance().getRecipes(new OnSuccessCallback<BaseResponse<List<Recipe>>>() {
            @Override
            public void onSuccess(BaseResponse<List<Recipe>> response) {
                // Always loads every recipe, so after a create or a delete an active favourites
                // filter no longer applies.
                adapter.setList(response.getResponse());
            }
        });
    }

    private void getOnlyFavorites() {
            RecipeRepository.getInstance().getOnlyFavoriteRecipes(new OnSuccessCallback<BaseResponse<List<Recipe>>>() {
                @Override
                public void onSuccess(BaseResponse<List<Recipe>> result) {
                    adapter.setList(result.getResponse());
                }
            });
    }


}

/*
 * Shows one recipe, passed as the "RECIPE" extra, inside a collapsing toolbar layout, with an edit
 * action and a favourite toggle. The edit action opens EditRecipeActivity with request code 199.
 * onActivityResult takes the edited recipe back and redraws the text through setData. The floating
 * button's icon reflects the recipe's favourite mark, and each tap asks the repository to flip
 * that mark. The local mark and the icon change only when the response status is OK_NO_ERRORS.
 */
package com.torvivex.sophie.homies.ui.screens.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Recipe;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.RecipeRepository;
import com.torvivex.sophie.homies.ui.BaseActivityBack;
import com.torvivex.sophie.homies.ui.screens.tasks.CreateTaskActivity;

public class RecipeDetailActivity extends BaseActivityBack {

    private static final String TAG = CreateTaskActivity.class.getSimpleName();
    /**
     * Starts as an empty Recipe but is replaced in onCreate by the intent extra, and again by each
     * successful edit; the favourite click handler reads this field at click time, so it always
     * acts on the latest copy.
     */
    Recipe recipe = new Recipe();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_detail);
        recipe = (Recipe) getIntent().getSerializableExtra("RECIPE");
        setUpActionBar(recipe.getName());
        setData();
        setUpFloatingButton();
    }


    @Override
    protected void setUpActionBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_edit:
                Intent intent = new Intent(this, EditRecipeActivity.class);
                intent.putExtra("RECIPE", recipe);
                // The recipe object is serialized into the extra, so the edit screen works on its
                // own copy, and changes come back only through onActivityResult.
                startActivityForResult(intent, 199);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 199) {
            if (resultCode == RESULT_OK) {
                // Only the RESULT_OK branch reads data; with RESULT_CANCELED the intent can be
                // null.
                recipe = (Recipe) data.getSerializableExtra("RECIPE");
                setData();
            }
            if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "Edition was failed or cancelled");
            }
        }
    }

    private void setData() {
        TextView ingredients = findViewById(R.id.value_ingredients);
        ingredients.setText(recipe.getIngredients());
        TextView date = findViewById(R.id.value_date);
        // The date is shown as stored; recipes made by CreateRecipeActivity hold the date-only
        // string from DateHelper.
        date.setText("Creada el " + recipe.getCreationDate());
        TextView desc = findViewById(R.id.value_description);
        desc.setText(recipe.getDescription());
    }

    private void setUpFloatingButton() {
        FloatingActionButton fab = findViewById(R.id.fab);
        // The icon is changed here only for a favourite; otherwise the icon set in the layout
        // stays.
        if (recipe.getFavorite()) {
            fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_favorite));
        }
        switchFavoriteOrNot(fab);

    }

    private void switchFavoriteOrNot(final FloatingActionButton fab) {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on the current local mark: a favourite is unmarked, any other
                // recipe is marked.
                if (recipe.getFavorite()) {
                    RecipeRepository.getInstance().markRecipeAsNotFavorite(recipe,
                            new OnSuccessCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse result) {
                                    // A status other than OK_NO_ERRORS leaves both the mark and
                                    // the icon untouched, so they keep matching the last confirmed
                                    // state and the next tap tries the same change again.
                                    if (result.getStatus() != BaseResponse.Status.OK_NO_ERRORS) return;
                                    recipe.setFavorite(false);
                                    fab.setImageDrawable(ContextCompat.getDrawable(RecipeDetailActivity.this,
                                            R.drawable.ic_not_favorite));
                                }
                            });
                } else {
                    RecipeRepository.getInstance().markRecipeAsFavorite(recipe,
                            new OnSuccessCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse result) {
                                    if (result.getStatus() != BaseResponse.Status.OK_NO_ERRORS) return;
                                    recipe.setFavorite(true);
                                    fab.setImageDrawable(ContextCompat.getDrawable(RecipeDetailActivity.this,
                                            R.drawable.ic_favorite));
                                }
                            });
                }
            }
        });
    }

}

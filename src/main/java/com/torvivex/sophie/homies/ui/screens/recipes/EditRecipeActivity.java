/*
 * Edits an existing recipe that arrives as the serializable "RECIPE" extra, reusing the create
 * layout with the button relabelled. setUpValues fills the three fields from that recipe. Both the
 * button and the confirm menu item run isValid and then updateRecipe. updateRecipe replaces the
 * held recipe with one built from the fields and sends it to the repository under its uid. On
 * success the edited recipe goes back under "RECIPE" with RESULT_OK; on failure a toast appears
 * and the screen stays open.
 */
package com.torvivex.sophie.homies.ui.screens.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Recipe;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.RecipeRepository;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

public class EditRecipeActivity extends BaseActivityBack implements View.OnClickListener {

    private static final String TAG = EditRecipeActivity.class.getSimpleName();
    /**
     * Set in onCreate from the intent extra and replaced by the edited copy in updateRecipe;
     * setUpValues and constructRecipe dereference it, so this screen needs the extra to be
     * present.
     */
    private Recipe recipe;
    private EditText name;
    private EditText ingredients;
    private EditText description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_create);
        recipe = (Recipe) getIntent().getSerializableExtra("RECIPE");
        setUpActionBar("Modificar receta");
        // Must run after the recipe has been read from the intent, since it copies that recipe's
        // values into the fields.
        setUpValues();
        Button button = findViewById(R.id.create);
        button.setText("Modificar");
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create:
                if (isValid()) {
                    updateRecipe();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Going back this way sets no result, so the caller receives RESULT_CANCELED and
                // keeps its current data.
                onBackPressed();
                break;
            case R.id.action_confirm:
                if (isValid()) {
                    updateRecipe();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void updateRecipe() {
        // The field is reassigned before the call so the success callback returns the edited
        // values; after a failure it still holds the edited copy, whose uid, date and favourite
        // mark came from the original, so a retry sends the same record.
        recipe = constructRecipe();
            RecipeRepository.getInstance().editRecipe(recipe,
                    recipe.getUid(),
                    new OnResultCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse result) {
                            Intent returnIntent = new Intent();
                            // The detail screen reads this extra in its onActivityResult to redraw
                            // itself with the new values.
                            returnIntent.putExtra("RECIPE", recipe);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }

                        @Override
                        public void onFailed(BaseResponse result) {
                            Log.e(TAG, "Ha habido errores al crear la tarea");
                            Toast.makeText(EditRecipeActivity.this,
                                    "Oh, no. Ha habido un error intentando crear la tarea. Por favor, ínténtalo más tarde",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
    }

    private Recipe constructRecipe() {
        // These local lookups return the same views that setUpValues stored in the fields of the
        // same names.
        EditText ingredients = findViewById(R.id.value_ingredients);
        EditText description = findViewById(R.id.value_description);
        // The uid, the creation date and the favorite mark are kept so the edit targets the same
        // record without losing them.
        return new Recipe(recipe.getUid(),
                String.valueOf(name.getText()),
                recipe.getCreationDate(),
                String.valueOf(ingredients.getText()),
                String.valueOf(description.getText()),
                recipe.getFavorite());
    }

    /**
     * Binds the three inputs and fills them from the received recipe, so the form opens showing
     * the current values.
     */
    private void setUpValues() {
        ingredients = findViewById(R.id.value_ingredients);
        ingredients.setText(recipe.getIngredients());
        description = findViewById(R.id.value_description);
        description.setText(recipe.getDescription());
        name = findViewById(R.id.value_name);
        name.setText(recipe.getName());
    }

    private boolean isValid() {
        boolean valid = true;
        if (TextUtils.isEmpty(name.getText())) {
            name.setError("El nombre es obligatorio");
            valid = false;
        }
        return valid;
    }


}

/*
 * Lets the user enter a new recipe and saves it through the recipe repository, returning RESULT_OK
 * to the screen that opened it. A click on the create button runs isValid first, and only a
 * non-empty name lets createRecipe run. createRecipe builds the Recipe from the three text fields
 * and today's date, then waits for the repository callback. On failure the screen stays open with
 * the typed values and shows a long toast, so the user can try again.
 */
package com.torvivex.sophie.homies.ui.screens.recipes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.DateHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Recipe;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.RecipeRepository;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

import java.util.Date;

public class CreateRecipeActivity extends BaseActivityBack implements View.OnClickListener {

    private static final String TAG = CreateRecipeActivity.class.getSimpleName();
    /**
     * Kept as a field because both isValid and constructRecipe read it; the other two inputs are
     * looked up only when the recipe is built.
     */
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_create);
        setUpActionBar("Crear nueva receta");
        name = findViewById(R.id.value_name);
        View button = findViewById(R.id.create);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create:
                // When the name is empty nothing is sent; the error marker that isValid set on the
                // field is all the user sees.
                if (isValid()) {
                    createRecipe();
                }
                break;
        }
    }

    private void createRecipe() {
            RecipeRepository.getInstance().saveNewRecipe(constructRecipe(),
                    new OnResultCallback<BaseResponse<String>>() {
                        @Override
                        public void onSuccess(BaseResponse<String> result) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("SAVED", "Expense saved");
                            // setResult must come before finish so the caller receives RESULT_OK;
                            // the catalog screen reacts to that code by reloading its list.
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }

                        @Override
                        public void onFailed(BaseResponse result) {
                            Log.e(TAG, "Ha habido errores al crear la tarea");
                            Toast.makeText(CreateRecipeActivity.this,
                                    "Oh, no. Ha habido un error intentando crear la tarea. Por favor, ínténtalo más tarde",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
    }

    private Recipe constructRecipe() {
        EditText ingredients = findViewById(R.id.value_ingredients);
        EditText description = findViewById(R.id.value_description);

        // The uid is left null and the favourite mark false because the recipe does not exist yet;
        // the creation date is today's, formatted by DateHelper without a time part.
        return new Recipe(null,
                String.valueOf(name.getText()),
                DateHelper.dateToStringNoTime(new Date()),
                String.valueOf(ingredients.getText()),
                String.valueOf(description.getText()),
                false);
    }

    private boolean isValid() {
        boolean valid = true;
        // TextUtils.isEmpty is true for null or zero-length text only, so a name made only of
        // spaces passes the check.
        if (TextUtils.isEmpty(name.getText())) {
            name.setError("El nombre es obligatorio");
            valid = false;
        }
        return valid;
    }
}

/*
 * Lets the user name the meal planned for a day, optionally attach a recipe, and save it to Google
 * Calendar. onCreate takes the EventAppFood from the "EVENT" extra, normalises its date, and sets
 * up the name field, the recipe switch and the spinner fed by RecipeRepository. Confirming from
 * the toolbar or the button validates the name, copies the name and chosen recipe into the event,
 * and asks for a request. makeRequest deletes the existing calendar entry first when the event
 * already had a name, then creates the event with EditRequestTask. Success returns to a new
 * CalendarActivity.
 */
package com.torvivex.sophie.homies.ui.screens.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.SpinnerRecipesAdapter;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.DeleteRequestTask;
import com.torvivex.sophie.homies.helpers.EditRequestTask;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.EventApp;
import com.torvivex.sophie.homies.models.EventAppFood;
import com.torvivex.sophie.homies.models.Recipe;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.RecipeRepository;

import java.util.List;

public class CreateRecipeForToday extends CalendarBaseActivityBack implements View.OnClickListener, OnFailureListener {
    private static final String TAG = CreateRecipeForToday.class.getSimpleName();
    /**
     * The event being edited; set by checkingIfEventIsEmpty and changed in place by constructItem.
     */
    private EventAppFood event;
    /**
     * True when the incoming event already had a name, meaning it exists in the calendar and must
     * be deleted before the new one is created.
     */
    private boolean toUpdate = false;
    private EditText name;
    private Spinner spTypes;
    /**
     * Recipes from the last repository response; spinner positions index into this list.
     */
    private List<Recipe> recipesList;
    /**
     * Recipe names parallel to recipesList, used by getPosition.
     */
    private String[] recipes;
    /**
     * Recipe chosen in the spinner. It is cleared when the switch is turned off, and constructItem
     * then leaves the event's recipe unchanged.
     */
    private Recipe recipeSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_recipe_create);

        EventAppFood e = (EventAppFood) getIntent().getSerializableExtra("EVENT");
        spTypes = (Spinner) findViewById(R.id.sp_types);
        // Must run before startInputName and the info text, because both read event.
        checkingIfEventIsEmpty(e);
        startInputName();
        startSwitch();
        startSpinner();
        View button = findViewById(R.id.create);
        button.setOnClickListener(this);

        TextView info = (TextView) findViewById(R.id.info);
        info.setText(getString(R.string.label_plan_recipe) + " " + event.getDate());
        setUpActionBar(getString(R.string.activity_title_plan_food));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;

    }


    /**
     * An update is a delete followed by a create: the delete's success chains into
     * doCreateRequest, so a failed delete goes to onFailure and nothing is created. New events
     * skip the delete.
     */
    @Override
    protected void makeRequest() {
        if (toUpdate) {
            new DeleteRequestTask(
                    credential, progressDialog, this, new OnSuccessCallback() {
                @Override
                public void onSuccess(Object result) {
                    progressDialog.dismiss();
                    doCreateRequest();
                }
            },
                    event.getUid()).execute();
        } else {
            doCreateRequest();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both branches fall through to super; the confirm action saves only when isValid passes.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;

            case R.id.action_confirm:
                if (isValid())
                    confirmEdition();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create:
                if (isValid())
                    confirmEdition();
                break;
        }
    }

    /**
     * Play Services and consent problems go to their recovery flows, with REQUEST_AUTHORIZATION
     * for consent. Any other error shows an alert whose Ok goes back.
     */
    @Override
    public void onFailure(@NonNull Exception e) {
        if (e instanceof GooglePlayServicesAvailabilityIOException) {
            showGooglePlayServicesAvailabilityErrorDialog(
                    ((GooglePlayServicesAvailabilityIOException) e)
                            .getConnectionStatusCode());
        } else if (e instanceof UserRecoverableAuthIOException) {
            startActivityForResult(
                    ((UserRecoverableAuthIOException) e).getIntent(),
                    REQUEST_AUTHORIZATION);
        } else {
            BaseConfig.alertView(this, "Error encontrado", "Ha habido un error al editar el menú. Por favor, prueba más tarde")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            }).show();

        }
    }

    private void startInputName() {
        name = (EditText) findViewById(R.id.value_name);
        // Makes the field focusable on first touch and returns false, so the touch is still
        // handled normally.
        name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);

                return false;
            }
        });

        // A non-null name marks an event that is already stored, which switches makeRequest to
        // delete-then-create.
        if(event.getName() != null){
            toUpdate = true;
            name.setText(event.getName());
        }
    }


    private void confirmEdition() {
        constructItem();
        attemptToMakeRequest();
    }

    /**
     * Writes the field text into event, and the recipe too if one is chosen; the returned value is
     * that same object.
     */
    private EventApp constructItem() {
        String text = String.valueOf(this.name.getText());
        event.setName(text);

        if (recipeSelected != null)
            event.setRecipe(recipeSelected);

        return event;
    }

    /**
     * Only a non-empty name is required; when it is missing, the field shows the mandatory-name
     * error.
     */
    private boolean isValid() {

        boolean isValid = true;
        if (TextUtils.isEmpty(this.name.getText())) {
            name.setError(getString(R.string.error_name_mandatory));
            isValid = false;
        }

        return isValid;
    }

    private void doCreateRequest() {
        // Clearing the uid means the event sent carries no id, including the one just deleted on
        // the update path.
        event.setUid(null);
        new EditRequestTask(
                credential, progressDialog, this, new OnSuccessCallback<List<EventApp>>() {
            @Override
            public void onSuccess(List<EventApp> result) {
                progressDialog.dismiss();
                Intent intent = new Intent(CreateRecipeForToday.this, CalendarActivity.class);
                startActivity(intent);
                finish();
            }
        }, this.event).execute();
    }

    /**
     * Uses the parseable date when present; otherwise turns slashes in the display date into
     * dashes, so "a/b/c" becomes "a-b-c". The normalised event becomes the screen's event.
     */
    private void checkingIfEventIsEmpty(EventAppFood e) {
        if (e.getParseableDate() != null)
            e.setDate(e.getParseableDate());
        else {
            String date = e.getDate().replace("/", "-");
            e.setDate(date);
        }
        event = e;

    }

    /**
     * Fetches recipes asynchronously, rebuilds recipesList and the parallel name array, then fills
     * the spinner. It is called from onCreate and again each time the switch is turned on.
     */
    private void startSpinner() {
        RecipeRepository.getInstance().getRecipes(new OnSuccessCallback<BaseResponse<List<Recipe>>>() {
            @Override
            public void onSuccess(BaseResponse<List<Recipe>> result) {
                recipesList = result.getResponse();
                recipes = new String[recipesList.size()];
                for (int i = 0; i < recipesList.size(); i++) {
                    recipes[i] = recipesList.get(i).getName();
                }
                inflateSpiner(recipesList);
            }
        });
    }

    private void inflateSpiner(List<Recipe> recipes) {
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SpinnerRecipesAdapter adapter = new SpinnerRecipesAdapter(this, inflator, recipes);
        spTypes.setAdapter(adapter);
        spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes recipesList, which matches the adapter built from that same
                // list.
                recipeSelected = recipesList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Reselects the recipe whose name matches recipeSelected, if there is one.
        int posicion = getPosition();
        if (posicion >= 0)
            spTypes.setSelection(getPosition());

    }

    /**
     * Returns the first index whose name equals recipeSelected's name, or -1 when nothing is
     * selected or no name matches.
     */
    private int getPosition() {
        for (int i = 0; i < recipes.length; i++) {
            if (recipeSelected != null && recipes[i].equals(recipeSelected.getName())) {
                return i;
            }

        }
        return -1;
    }

    /**
     * Turning the switch on shows the spinner and reloads recipes; turning it off hides the
     * spinner and drops the selection.
     */
    private void startSwitch() {
        Switch wantRecipe = (Switch) findViewById(R.id.wantRecipe);
        wantRecipe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    spTypes.setVisibility(View.VISIBLE);
                    startSpinner();
                } else {
                    recipeSelected = null;
                    spTypes.setVisibility(View.GONE);
                }
            }
        });

    }
}

/*
 * Collects a name, a whole-number total, an expense type and a payer, then saves them as a new
 * expense split across the family. onCreate wires the create button and starts loading the family
 * members. When the members arrive, the name array is built and both spinners are set up, and
 * their listeners keep type and selected in step with the user's choice. Both the create button
 * and the confirm menu item validate the fields and then call confirmEdition, which builds the
 * Expense and hands it to the repository with the member list. The caller gets RESULT_OK with a
 * SAVED extra, or RESULT_CANCELED, and the screen closes either way; a failed member load also
 * closes it as cancelled.
 */
package com.torvivex.sophie.homies.ui.screens.expenses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.SpinnerAdapter;
import com.torvivex.sophie.homies.adapters.SpinnerUserAdapter;
import com.torvivex.sophie.homies.components.ExpenseType;
import com.torvivex.sophie.homies.helpers.DateHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Expense;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.ExpensesRepository;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateExpenseActivity extends BaseActivityBack implements View.OnClickListener {

    private EditText name, total;
    private List<User> userMembers = new ArrayList<>();
    /**
     * Member names in the same order as userMembers, so one spinner position indexes both. It is
     * null until the members load.
     */
    private String[] familyMembers;
    /**
     * Starts as HOME and changes only when the type spinner reports a selection.
     */
    private ExpenseType type = ExpenseType.HOME;
    private String[] typeStrings = ExpenseType.getNames();
    /**
     * Name of the type last picked in the type spinner. getPosition looks it up to restore that
     * row when the spinner is built.
     */
    private String defaultSpinner;
    /**
     * The chosen payer, set only by the payer spinner listener. confirmEdition does nothing while
     * it is null.
     */
    private User selected;

    private static final String TAG = CreateExpenseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_create);
        name = findViewById(R.id.value_name);
        total = findViewById(R.id.value_total);
        View button = findViewById(R.id.create);
        button.setOnClickListener(this);
        setUpActionBar("Nuevo gasto");

        getFamilyMembers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The base handler is still called after either case, and its return value becomes this
        // method's result.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_confirm:
                // The confirm menu item and the create button take the same validate-then-save
                // path.
                if (isValid()) {
                    confirmEdition();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create:
                if (isValid()) {
                    confirmEdition();
                }
        }
    }

    private void confirmEdition() {
        // Ignored until the members have loaded and the payer spinner has picked one.
        if (selected == null) return;
        Expense item = constructItem();
        // The member list goes with the item, so the repository receives everyone the total is
        // split between.
        ExpensesRepository.getInstance().saveNewExpense(item, userMembers, new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                Intent returnIntent = new Intent();
                // The caller can tell a saved expense by RESULT_OK together with this extra.
                returnIntent.putExtra("SAVED", "Expense saved");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onFailed(BaseResponse result) {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }

    private Expense constructItem() {
        String nameValue = String.valueOf(name.getText());
        String totalValue = String.valueOf(total.getText());

        // Integer division truncates: a total of 100 over 3 members gives 33 each, and the
        // remaining 1 is not assigned. A payer is selected, so the members have loaded.
        long eachPart = Long.parseLong(totalValue) / familyMembers.length;

        // isValid has checked that the total is a whole number that fits a long. selected is set
        // only by the payer spinner listener.
        return new Expense(null, nameValue, DateHelper.dateToStringNoTime(new Date()), eachPart, Long.parseLong(totalValue), selected.getUserID(), selected.getName(),  type, false);
    }

    /**
     * Every field is checked before returning, so all invalid fields show their errors at once.
     * For example, an empty name and a total of "12.5" are both marked, the total as not valid
     * because Long.parseLong rejects the decimal point.
     */
    private boolean isValid() {
        boolean valid = true;
        if (TextUtils.isEmpty(name.getText())) {
            name.setError("El nombre es obligatorio");
            valid = false;
        }
        if (TextUtils.isEmpty(total.getText())) {
            total.setError("El coste total del gasto es obligatorio");
            valid = false;
        } else {
            try {
                // Parsed here only to validate; constructItem parses the same text again.
                Long.parseLong(String.valueOf(total.getText()));
            } catch (NumberFormatException e) {
                total.setError("El coste total del gasto no es válido");
                valid = false;
            }
        }
        return valid;
    }

    private void getFamilyMembers() {
        FamilyRepository.getInstance().getAllFamilyMembers(new OnResultCallback<BaseResponse<List<User>>>() {
            @Override
            public void onSuccess(BaseResponse<List<User>> result) {
                userMembers = result.getResponse();
                // Names are copied in list order, keeping the index match with userMembers that
                // the payer spinner relies on.
                familyMembers = new String[userMembers.size()];

                for (int i = 0; i < userMembers.size(); i++) {
                    familyMembers[i] = userMembers.get(i).getName();
                }
                // The type spinner is set up before the payer spinner; each reads only its own
                // fields.
                setUpSpinner();
                setUpUserSpinner();
            }

            @Override
            public void onFailed(BaseResponse<List<User>> result) {
                Log.d("AssignDialog", "Algo ha fallado al obtener los miembros de la familia");
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }

    private void setUpUserSpinner() {
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SpinnerUserAdapter adapter = new SpinnerUserAdapter(this, inflator, userMembers);
        Spinner spTypes = findViewById(R.id.sp_types_payer);
        spTypes.setAdapter(adapter);
        spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // The adapter is built over userMembers, so the spinner position indexes the list
                // directly.
                selected = userMembers.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        // On first setup selected is still null, so this returns -1 and no explicit selection is
        // made.
        int position = getMemberPosition();
        if (position >= 0) {
            spTypes.setSelection(getMemberPosition());
        }
    }

    private void setUpSpinner() {
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SpinnerAdapter adapter = new SpinnerAdapter(this, inflator, typeStrings, true);
        Spinner spTypes = findViewById(R.id.sp_types);
        spTypes.setAdapter(adapter);
        spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // Maps the shown name back to the enum and keeps the name for getPosition.
                type = ExpenseType.getType(typeStrings[position]);
                defaultSpinner = typeStrings[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        int position = getPosition();
        if (position >= 0) {
            spTypes.setSelection(getPosition());
        }
    }

    /**
     * Matches by display name rather than id, so if two members share a name the first one wins.
     */
    private int getMemberPosition() {
        for (int i = 0; i < familyMembers.length; i++) {
            if (selected != null && familyMembers[i].equals(selected.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 when defaultSpinner is null or not among the type names, as before any selection.
     */
    private int getPosition() {
        for (int i = 0; i < typeStrings.length; i++) {
            if (typeStrings[i].equals(defaultSpinner)) {
                return i;
            }
        }
        return -1;
    }
}

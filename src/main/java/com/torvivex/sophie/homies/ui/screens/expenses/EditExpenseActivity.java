/*
 * Loads an existing expense by the id in the EXPENSE_ID extra, fills the creation form with it,
 * and saves the changes. onCreate starts two asynchronous requests, one for the expense and one
 * for the family members, and either may finish first. Whichever handler runs second finds the
 * other's data in place, so the fields, type and payer end up taken from the stored expense.
 * Saving builds a new Expense from the form and passes it to the repository with the loaded
 * expense and the member list. The caller gets RESULT_OK with a SAVED extra, or RESULT_CANCELED,
 * and the screen closes; a missing expense or a failed member load also closes it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.SpinnerAdapter;
import com.torvivex.sophie.homies.adapters.SpinnerUserAdapter;
import com.torvivex.sophie.homies.components.ExpenseType;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Expense;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.ExpensesRepository;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EditExpenseActivity extends BaseActivityBack implements View.OnClickListener {

    private EditText name, total;
    /**
     * The stored expense, null until getExpenseData receives it. confirmEdition waits for it, and
     * constructItem reads its date and archived mark.
     */
    private Expense expense;
    private List<User> userMembers = new ArrayList<>();
    private String[] familyMembers;
    private ExpenseType type = ExpenseType.HOME;
    private String[] typeStrings = ExpenseType.getNames();
    private String defaultSpinner;
    /**
     * Set first by setData from the stored payer id, then by the payer spinner listener.
     */
    private User selected;
    /**
     * Hidden only once the expense has loaded.
     */
    private View loading;


    private static final String TAG = EditExpenseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the creation layout; only the button label changes.
        setContentView(R.layout.activity_expense_create);
        name = findViewById(R.id.value_name);
        total = findViewById(R.id.value_total);
        loading = findViewById(R.id.progressBar);

        Button button = findViewById(R.id.create);
        button.setText("Modificar");
        button.setOnClickListener(this);


        String id = getIntent().getStringExtra("EXPENSE_ID");


        // The expense and member requests race; when the expense arrives first, setData runs again
        // once the members are in, so the payer is picked from them.
        getExpenseData(id);
        setUpActionBar("Editar gasto");

        // If members load before the expense, both spinners are built again once it arrives, so
        // they move to the stored type and payer.
        getFamilyMembers();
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
                super.onBackPressed();
                break;
            case R.id.action_confirm:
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
        // Ignored until the expense and the members have loaded and a payer is selected.
        if (selected == null || expense == null) return;
        Expense item = constructItem();
        // The stored expense is passed alongside the edited copy, so the repository has both the
        // old and the new values.
        ExpensesRepository.getInstance().editExpense(item, expense, userMembers, new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                Intent returnIntent = new Intent();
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

        // Same split as creation: truncated to a whole number per member.
        long eachPart = Long.parseLong(totalValue) / familyMembers.length;

        // The id is null, as the original is passed along separately; its date and archived mark
        // are kept.
        return new Expense(null, nameValue, expense.getDate(), eachPart, Long.parseLong(totalValue), selected.getUserID(), selected.getName(),  type, expense.getIsArchived());
    }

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
                familyMembers = new String[userMembers.size()];

                for (int i = 0; i < userMembers.size(); i++) {
                    familyMembers[i] = userMembers.get(i).getName();
                }
                // setData runs before the spinners are built, so getPosition and getMemberPosition
                // find the stored type and payer.
                if (expense != null) setData();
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
                // The adapter is built over userMembers, so the position indexes the list
                // directly.
                selected = userMembers.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        // After setData, selected holds the stored payer, so this finds that payer's row by name.
        // It returns -1 if no member matched the stored id.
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
                type = ExpenseType.getType(typeStrings[position]);
                defaultSpinner = typeStrings[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        // defaultSpinner holds the stored type name after setData, so the spinner opens on it. It
        // returns -1 if that name is not among the types.
        int position = getPosition();
        if (position >= 0) {
            spTypes.setSelection(getPosition());
        }
    }

    private int getMemberPosition() {
        for (int i = 0; i < familyMembers.length; i++) {
            if (selected != null && familyMembers[i].equals(selected.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns -1 while defaultSpinner is null or unknown.
     */
    private int getPosition() {
        for (int i = 0; i < typeStrings.length; i++) {
            if (typeStrings[i].equals(defaultSpinner)) {
                return i;
            }
        }
        return -1;
    }

    private void getExpenseData(String uid) {
        // An expense that can't be read, because it no longer exists or the read was cancelled,
        // closes the screen.
        ExpensesRepository.getInstance().getExpense(uid, new OnSuccessCallback<BaseResponse<Expense>>() {
            @Override
            public void onSuccess(BaseResponse<Expense> result) {
                expense = result.getResponse();
                // A reply without an expense closes the screen before any field is touched.
                if (expense == null) {
                    finish();
                    return;
                }
                setData();
                // If the members have not arrived yet, the spinners are left for getFamilyMembers
                // to build.
                if (familyMembers != null) {
                    setUpSpinner();
                    setUpUserSpinner();
                }
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies the stored expense into the form. The total is shown as its decimal text, so a total
     * of 250 appears as "250" and passes isValid unchanged.
     */
    private void setData() {
        name.setText(expense.getName());
        total.setText(String.valueOf(expense.getTotal()));
        // The enum and the name are both set, so the type is right even if the spinner is never
        // touched, and the spinner can find its row.
        type = ExpenseType.getType(expense.getType());
        defaultSpinner = expense.getType();
        // The payer is matched by id using Objects.equals, which also treats two null ids as
        // equal. If several members match, the last one wins; if none match, selected keeps its
        // previous value.
        for (User member : userMembers) {
            if (Objects.equals(member.getUserID(), expense.getUserPayed())) {
                selected = member;
            }
        }
    }
}

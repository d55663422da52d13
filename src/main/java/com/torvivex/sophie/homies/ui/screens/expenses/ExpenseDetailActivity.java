/*
 * Shows and manages one stored expense. onCreate reads the id and starts an asynchronous load.
 * When the repository answers, the result goes into the shared expense field, and setData,
 * setUpActionBar and setUpButtons build the screen from it before the spinner is hidden. A
 * successful edit result and each archive toggle go back through getExpenseData, so the views and
 * the button handlers are rebuilt from the newest stored copy. Deleting asks for confirmation,
 * then either finishes the screen or hides the spinner and shows the repository's message.
 */
package com.torvivex.sophie.homies.ui.screens.expenses;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.components.ExpenseType;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.ExpenseHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Expense;
import com.torvivex.sophie.homies.services.ExpensesRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

import java.util.Objects;

/**
 * Shows one expense loaded by the id in the "EXPENSE_ID" extra. It can be edited, archived or
 * unarchived, and deleted after a confirmation, which reverts the family balances.
 */
public class ExpenseDetailActivity extends BaseActivityBack {

    private static final String TAG = ExpenseDetailActivity.class.getSimpleName();

    /**
     * Taken from the intent extra. It is used for every reload and handed to the edit screen,
     * which loads the expense itself.
     */
    private String id;
    /**
     * Null until the first load answers, and replaced by each reload. setUpActionBar, setData and
     * both button handlers read it, so they must not run before the load has filled it in.
     */
    private Expense expense;
    /**
     * Hidden once an expense has loaded, and shown again only while a delete is in progress.
     */
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_detail);

        id = getIntent().getStringExtra("EXPENSE_ID");
        loading = findViewById(R.id.progressBar);
        // The buttons get no listeners until this answer arrives, so archive and delete can't act
        // on a null expense.
        getExpenseData();
    }

    /**
     * Overridden to put the title on the collapsing toolbar and show the icon for the expense's
     * type; expense must be loaded.
     */
    @Override
    protected void setUpActionBar(String title) {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is set by the setSupportActionBar call just above, so it is not null
        // here.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setTitle(title);

        ImageView icon = findViewById(R.id.expense_icon);
        // Reads the loaded expense. This method is reached only from setData, after the null check
        // in getExpenseData.
        Drawable drawable = ExpenseType.getIconForListType(this, expense.getTypeAsEnum());
        icon.setImageDrawable(drawable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_edit:
                // The edit screen loads the expense itself from this id.
                Intent intent = new Intent(this, EditExpenseActivity.class);
                intent.putExtra("EXPENSE_ID", id);
                // 199 is matched in onActivityResult below. Only RESULT_OK leads to a reload.
                startActivityForResult(intent, 199);
                break;
        }
        // The home button is handled by the base class, which goes back.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 199) {
            if (resultCode == RESULT_OK) {
                // The reload runs setData and setUpButtons again. setOnClickListener replaces the
                // old listeners, so handlers don't pile up.
                getExpenseData();
            }
            if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "Edition was failed or cancelled");
            }
        }
    }

    private void getExpenseData() {
        ExpensesRepository.getInstance().getExpense(id, new OnSuccessCallback<BaseResponse<Expense>>() {
            @Override
            public void onSuccess(BaseResponse<Expense> result) {
                expense = result.getResponse();
                // An expense that no longer exists, e.g. removed by another member, closes the
                // screen.
                if (expense == null) {
                    finish();
                    return;
                }
                // setData runs first because it writes the archive button's label, and
                // setUpButtons only attaches the click handler.
                setData();
                setUpButtons();
                // On later reloads the spinner is already gone, so this changes nothing.
                loading.setVisibility(View.GONE);
            }
        });
    }

    private void setData() {
        setUpActionBar(expense.getName());

        TextView date = findViewById(R.id.value_date);
        date.setText(expense.getDate());

        TextView type = findViewById(R.id.value_type);
        type.setText(expense.getType());

        // Same rule as the expense list: the text depends on whether the current user paid.
        TextView total = findViewById(R.id.value_total);
        // Objects.equals does not fail on a null payer. A null payer with a signed-in user falls
        // to the "other paid" text.
        if (Objects.equals(expense.getUserPayed(), UserRepository.getInstance().getUserUid())) {
            total.setText(ExpenseHelper.getHowMuchIPayText(expense.getTotal()));
        } else {
            total.setText(ExpenseHelper.getHowMuchOtherPay(expense.getTotal(), expense.getUserName()));
        }

        TextView eachPart = findViewById(R.id.value_each_part);
        eachPart.setText(ExpenseHelper.getEachPartText(expense.getEachPart()));

        TextView archived = findViewById(R.id.value_archived);
        Button archive = findViewById(R.id.bt_archive);
        // The status and the button show opposite words: an archived expense reads "Archivado" and
        // its button offers "Desarchivar".
        if (expense.getIsArchived()) {
            archived.setText("Archivado");
            archive.setText("Desarchivar");
        } else {
            archived.setText("Pendiente");
            archive.setText("Archivar");
        }
    }

    /**
     * Wired only once the expense is loaded, since both buttons act on it.
     */
    private void setUpButtons() {
        // The same button whose label setData has just set. Its action is chosen from the flag at
        // click time, not at wiring time.
        Button archive = findViewById(R.id.bt_archive);
        archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Archiving only changes the flag; the balances stay as they are.
                OnSuccessCallback<BaseResponse> callback = new OnSuccessCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        getExpenseData();
                    }
                };
                // expense is the latest copy loaded, so each tap flips the flag shown on screen;
                // for example, a pending expense is archived, reloaded, and its button then reads
                // "Desarchivar".
                if (expense.getIsArchived()) {
                    ExpensesRepository.getInstance().unArchiveExpense(expense, callback);
                } else {
                    ExpensesRepository.getInstance().archiveExpense(expense, callback);
                }
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button is given an action. Dismissing the dialog leaves the
                // expense untouched.
                BaseConfig.alertCancelableView(ExpenseDetailActivity.this, "¿Está seguro?", "Está acción borrará el gasto seleccionado y devolverá las cuentas a como estaban antes de él. No podrá recuperarse")
                        .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface value, int whichButton) {
                        // Shown while the remove request runs. Only the failure branch hides it
                        // again.
                        loading.setVisibility(View.VISIBLE);
                        ExpensesRepository.getInstance().removeExpense(expense, new OnResultCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // The list screen reloads in onResume, so the removed expense and
                                // the changed balance show up there.
                                finish();
                            }

                            @Override
                            public void onFailed(String result) {
                                loading.setVisibility(View.GONE);
                                BaseConfig.alertView(ExpenseDetailActivity.this, "Error encontrado", result).show();
                            }
                        });
                    }
                }).show();
            }
        });
    }
}

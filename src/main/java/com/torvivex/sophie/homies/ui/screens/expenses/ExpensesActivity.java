/*
 * Lists the family's expenses under the current user's balance. onCreate only wires the views: the
 * balance link, the list's layout manager and the create button. The data comes from refreshView,
 * which runs on each onResume, after a create returns RESULT_OK, and after the accounts are
 * settled. refreshView starts two independent requests, one for the balance and one for the list.
 * The showArchived flag picks which repository query loadExpenses uses. The adapter is created by
 * the first list answer and refilled by later ones.
 */
package com.torvivex.sophie.homies.ui.screens.expenses;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.ExpenseAdapter;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.ExpenseHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Expense;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.ExpensesRepository;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.BaseActivity;

import java.util.List;

/**
 * Lists the family expenses with the user's balance on top. The options menu switches between
 * pending expenses and all of them (archived included) and settles the accounts; the button opens
 * the create screen.
 */
public class ExpensesActivity extends BaseActivity {

    private static final String TAG = ExpensesActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    /**
     * Null until the first list answer arrives. After that it is reused, so the RecyclerView keeps
     * the same adapter.
     */
    private ExpenseAdapter adapter;
    /**
     * False shows only the pending (not archived) expenses; every reload keeps the chosen filter.
     */
    private boolean showArchived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expenses);
        initMenu(this);
        setUpActionBar("Gastos");

        setUpBalance();
        // Must run before any list answer arrives, since loadExpenses' callback sets the adapter
        // on recyclerView. onResume comes after onCreate, so this order holds.
        setUpList();
        setUpFloatingButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail screen is started from the adapter without a result, so archive and delete
        // made there show up when this screen comes back.
        refreshView();
    }

    @Override
    protected void initSelectedItem() {
        // Marks the economy entry in the drawer as the current screen.
        navView.setCheckedItem(R.id.menu_economy);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expenses, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_pending:
                // Switching the filter reloads only the list. The balance does not depend on it.
                showArchived = false;
                loadExpenses();
                break;
            case R.id.action_all_expenses:
                showArchived = true;
                loadExpenses();
                break;
            case R.id.action_clean:
                cleanAccounts();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 199 comes from the create button. A cancelled or failed create only logs.
        if (requestCode == 199) {
            if (resultCode == RESULT_OK) {
                refreshView();
            }
            if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "Creation was failed or cancelled");
            }
        }
    }

    private void setUpBalance() {
        TextView balance = findViewById(R.id.balance);
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result, so returning from it triggers only onResume's refresh.
                Intent intent = new Intent(ExpensesActivity.this, BalanceActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setUpList() {
        recyclerView = findViewById(R.id.rw_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setUpFloatingButton() {
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExpensesActivity.this, CreateExpenseActivity.class);
                startActivityForResult(intent, 199);
            }
        });
    }

    private void refreshView() {
        // The two answers can arrive in either order, since each callback writes only its own
        // view.
        loadBalance();
        loadExpenses();
    }

    private void loadBalance() {
        final TextView currentBalance = findViewById(R.id.balance);
        // Forced refresh, since creating, deleting or settling expenses changes the stored balance.
        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> result) {
                int balance = result.getResponse().getBalance();
                currentBalance.setText(ExpenseHelper.getMyBalanceText(balance));
            }
        }, true);
    }

    private void loadExpenses() {
        // One callback serves both queries, so pending and all expenses render the same way.
        OnSuccessCallback<BaseResponse<List<Expense>>> callback = new OnSuccessCallback<BaseResponse<List<Expense>>>() {
            @Override
            public void onSuccess(BaseResponse<List<Expense>> response) {
                // The first answer creates the adapter; later ones replace its list.
                if (adapter == null) {
                    // Created with the first answer. It needs recyclerView from setUpList, which
                    // onCreate ran before onResume.
                    adapter = new ExpenseAdapter(response.getResponse());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setList(response.getResponse());
                }
            }
        };
        // true selects getAllExpenses, which includes archived expenses; false selects
        // getExpenses, the pending ones.
        if (showArchived) {
            ExpensesRepository.getInstance().getAllExpenses(callback);
        } else {
            ExpensesRepository.getInstance().getExpenses(callback);
        }
    }

    private void cleanAccounts() {
        // Only the balances are reset; the expenses themselves stay as they are.
        BaseConfig.alertCancelableView(this, "¿Está seguro?",
                "Está acción dejará a cero las cuentas de todos los miembros de la familia.")
                .setPositiveButton("Saldar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After a settlement both the balance and the list are fetched again
                        // through refreshView.
                        ExpensesRepository.getInstance().cleanAll(new OnSuccessCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                refreshView();
                            }
                        });
                    }
                }).show();
    }
}

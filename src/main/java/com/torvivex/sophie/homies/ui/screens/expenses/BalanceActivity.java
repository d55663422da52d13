/*
 * Shows every family member in a scrolling list under a collapsing title bar. onCreate lays out
 * the screen and starts an asynchronous request for the members. On success the returned list
 * becomes the list's data and the progress view is hidden. On failure the progress view is hidden
 * and an alert is shown whose button leaves the screen. members is set only in the success
 * callback, which is the only caller of initRecyclerView.
 */
package com.torvivex.sophie.homies.ui.screens.expenses;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.BalanceAdapter;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.ui.BaseActivityBack;
import com.torvivex.sophie.homies.ui.screens.tasks.CreateTaskActivity;

import java.util.List;

public class BalanceActivity extends BaseActivityBack {

    private static final String TAG = CreateTaskActivity.class.getSimpleName();

    /**
     * Set from the repository's reply and read by initRecyclerView as the adapter's data.
     */
    private List<User> members;
    protected View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        setUpActionBar("Cuentas familiares");
        getUsers();
        // Both callbacks of the member request hide this progress view, whichever of them runs.
        loading = findViewById(R.id.progressBar);


    }

    /**
     * The toolbar becomes the support action bar with a back arrow. The title goes on the
     * collapsing layout rather than on the bar itself.
     */
    @Override
    protected void setUpActionBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setTitle(title);
    }

    private void getUsers() {
        FamilyRepository.getInstance().getAllFamilyMembers(new OnResultCallback<BaseResponse<List<User>>>() {
            @Override
            public void onSuccess(BaseResponse<List<User>> result) {
                members = result.getResponse();
                initRecyclerView();
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(BaseResponse<List<User>> result) {
                loading.setVisibility(View.GONE);
                // The alert's only button goes back, so a failed load always ends by leaving the
                // screen.
                BaseConfig.alertView(BalanceActivity.this,"Hemos encontrado un error", "No conseguimos acceder a las cuentas familiares en este momento. Por favor prueba más tarde").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }).show();
            }
        });
    }

    /**
     * Builds a vertical list over members. Each successful load calls this once, and each call
     * sets a new adapter.
     */
    private void initRecyclerView() {
        RecyclerView recycler = findViewById(R.id.rw_balance_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        BalanceAdapter adapter = new BalanceAdapter(members);
        recycler.setAdapter(adapter);
    }
}

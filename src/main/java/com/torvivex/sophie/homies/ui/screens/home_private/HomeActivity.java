/*
 * Builds the home screen, which shows the user's balance, a summary of the first list's pending
 * items, and shortcuts to the expenses, calendar and tasks screens. onCreate wires the section
 * clicks and starts the asynchronous loads, and onResume repeats the list and balance loads.
 * setUpList asks ListRepository for the first list. On success it shows the list section with a
 * ListSummaryAdapter and hides the empty message; on failure noListFound does the reverse. The
 * balance is read from the user returned by UserRepository and formatted by ExpenseHelper.
 */
package com.torvivex.sophie.homies.ui.screens.home_private;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.ListSummaryAdapter;
import com.torvivex.sophie.homies.helpers.ExpenseHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.models.UserList;
import com.torvivex.sophie.homies.services.ListRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.BaseActivity;
import com.torvivex.sophie.homies.ui.screens.calendar.CalendarActivity;
import com.torvivex.sophie.homies.ui.screens.expenses.ExpensesActivity;
import com.torvivex.sophie.homies.ui.screens.lists.ListSelectedActivity;
import com.torvivex.sophie.homies.ui.screens.tasks.TasksActivity;

/**
 * Home activity
 */

public class HomeActivity extends BaseActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_private);
        initMenu(this);
        setUpActionBar(null);

        // Opens the content at its top: fullScroll(FOCUS_UP) jumps there and smoothScrollTo(0,0)
        // also targets the origin.
        ScrollView mainScrollView = (ScrollView)findViewById(R.id.mainScroll);
        mainScrollView.fullScroll(ScrollView.FOCUS_UP);
        mainScrollView.smoothScrollTo(0,0);

        // setUpSections also loads the balance once, so on first launch the balance is fetched
        // here and again in onResume.
        setUpSections();
        setUpList();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The list and the balance are fetched again on every resume so the summary reflects
        // changes made in the list and expense screens; on first launch this runs a second time
        // right after onCreate.
        setUpList();
        setUpEconomySection();
    }

    @Override
    protected void initSelectedItem() {
        // Keeps the navigation view's checked entry on the home item while this screen is shown.
        navView.setCheckedItem(R.id.menu_home);
    }

    @Override
    public void onBackPressed(){
        // Back sends the whole task to the background instead of finishing this activity, so it
        // stays alive and the app is not closed from the home screen.
        moveTaskToBack(true);
    }

    private void setUpSections(){
        /**  Section Economy  */
        View sectionEconomy = findViewById(R.id.section_economy);
        sectionEconomy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ExpensesActivity.class);
                startActivity(intent);
            }
        });

        // Fills the balance text right away; the click listener above does not depend on it.
        setUpEconomySection();

        /**  Section Calendar  */
        View sectionCalendar = findViewById(R.id.section_calendar);
        sectionCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, CalendarActivity.class);
                startActivity(intent);
            }
        });

        /**  Section Tasks  */
        View sectionTask = findViewById(R.id.section_task);
        sectionTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, TasksActivity.class);
                startActivity(intent);
            }
        });
    }

    /**  Set up list  */
    private void setUpList(){
        // The result arrives through a callback, so every view change below happens only when the
        // repository answers, not during setUpList itself.
        ListRepository.getInstance().getFirstElement(new OnResultCallback<BaseResponse<UserList>>() {
            @Override
            public void onSuccess(BaseResponse<UserList> result) {
                // Declared final so the click listener below can read the id and name from the
                // same list that was loaded.
                final UserList list = result.getResponse();
                RecyclerView recyclerView = (RecyclerView)findViewById(R.id.rw_list);
                LinearLayoutManager layoutManager = new LinearLayoutManager(HomeActivity.this);
                recyclerView.setLayoutManager(layoutManager);

                View section = findViewById(R.id.listSection);
                // Made visible again here because an earlier failed load may have hidden it
                // through noListFound.
                section.setVisibility(View.VISIBLE);
                section.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeActivity.this, ListSelectedActivity.class);
                        // These extra keys are the ones ListSelectedActivity reads to load and
                        // title the list.
                        intent.putExtra("ID_LIST",list.getListId());
                        intent.putExtra("NAME",list.getName());
                        startActivity(intent);
                    }
                });

                // Only pending items are passed, so checked items never appear in the home
                // summary.
                ListSummaryAdapter adapter = new ListSummaryAdapter(list.getPendingItems(), list.getName(),list.getListId());
                recyclerView.setAdapter(adapter);

                findViewById(R.id.listEmpty).setVisibility(View.GONE);
            }

            @Override
            public void onFailed(BaseResponse<UserList> result) {
                // Any failure, including having no list at all, ends in the empty-list state.
                noListFound();
            }
        });

    }

    private void noListFound(){
        findViewById(R.id.listEmpty).setVisibility(View.VISIBLE);
        findViewById(R.id.listSection).setVisibility(View.GONE);
    }

    private void setUpEconomySection(){
        // Looked up before the request and kept final so the callback can write into it when the
        // user arrives.
        final TextView currentBalance = (TextView)findViewById(R.id.balance);
        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> result) {
                // The balance is an int; ExpenseHelper turns it into the displayed text.
                int balance = result.getResponse().getBalance();
                currentBalance.setText(ExpenseHelper.getMyBalanceText(balance));
            }
        },true);
    }



}

/*
 * Shows every list of the user in a RecyclerView, lets a new list be created from a dialog, and
 * deletes a list after a left swipe and a confirmation. setUpList fetches the lists with a
 * progress bar showing. Only when they arrive does it create the adapter, the floating button and
 * the swipe handler, so all three depend on that first response. After a deletion, or when the
 * create dialog reports through onDialogConfirmed, refreshView fetches the lists again and
 * replaces the adapter's contents.
 */
package com.torvivex.sophie.homies.ui.screens.lists;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.ListCatalogAdapter;
import com.torvivex.sophie.homies.components.EditListDialog;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.OnDialogConfirmed;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.UserList;
import com.torvivex.sophie.homies.services.ListRepository;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.ui.BaseActivity;

import java.util.List;

/**
 * Activity that displays a catalog of lists, enables add and delete functionalities
 */

public class ListCatalogActivity extends BaseActivity implements OnDialogConfirmed<UserList> {

    private static final String TAG = ListCatalogActivity.class.getSimpleName();
    /**
     * Set only in the first fetch's callback; refreshView and the swipe handler read it.
     */
    private ListCatalogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_catalog);
        // The inherited loading view is assigned before setUpList, which shows and hides it.
        loading = findViewById(R.id.progressBar);

        initMenu(this);
        setUpActionBar("Listas");
        setUpList();
    }

    @Override
    protected void initSelectedItem() {
        navView.setCheckedItem(R.id.menu_lists);
    }

    @Override
    public void onDialogConfirmed(UserList item) {
        // The confirmed item is not used; the whole catalog is fetched again instead.
        refreshView();
    }

    /** Set up the list with recycler view */
    private void setUpList(){
        final RecyclerView recyclerView = (RecyclerView)findViewById(R.id.rw_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        loading.setVisibility(View.VISIBLE);
        ListRepository.getInstance().getLists(new OnSuccessCallback<BaseResponse<List<UserList>>>() {
            @Override
            public void onSuccess(BaseResponse<List<UserList>> response) {
                loading.setVisibility(View.GONE);
                adapter  = new ListCatalogAdapter(response.getResponse());
                recyclerView.setAdapter(adapter);

                // The button is wired only after the adapter exists, so a list created through it
                // can be reloaded into that adapter.
                setUpFloatingButton();

                // Zero drag directions and only LEFT as swipe direction: rows cannot be reordered,
                // only swiped left.
                ItemTouchHelper.SimpleCallback itemTouchHelper = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        // Returning false refuses every move, which matches the zero drag flags.
                        return false;
                    }

                    // Left empty so the default drawing, which shifts the row by dX, does not run
                    // and the row stays in place while swiped.
                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    }

                    @Override
                    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
                        if (direction==ItemTouchHelper.LEFT){
                            BaseConfig.alertCancelableView(ListCatalogActivity.this,
                                    "¿Está seguro?", "Está acción borrará la lista seleccionada")
                                    .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The position is read when Borrar is pressed, and the
                                            // item is taken from the adapter's own list.
                                            UserList item = adapter.getList().get(viewHolder.getAdapterPosition());
                                            // No callback is passed; the row is removed locally at
                                            // once, and refreshView then reloads what the
                                            // repository holds.
                                            ListRepository.getInstance().removeList(item.getListId());
                                            adapter.removeItem(viewHolder.getAdapterPosition());
                                            refreshView();
                                        }
                                    }).show();

                        }
                    }

                };


                ItemTouchHelper itemTouchHelperAction = new ItemTouchHelper(itemTouchHelper);
                itemTouchHelperAction.attachToRecyclerView(recyclerView);

            }
        },true);

    }

    /**
     * Set up the floating button to enable "create list" dialog
     */
    private void setUpFloatingButton(){
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new EditListDialog();
                // The "newList" tag names the dialog fragment in the fragment manager.
                newFragment.show(getFragmentManager(), "newList");
            }
        });

    }

    /**
     * Update lists shown in the screen after some change made in order to catch the changes
     */
    private void refreshView()
    {
        ListRepository.getInstance().getLists(new OnSuccessCallback<BaseResponse<List<UserList>>>() {
            @Override
            public void onSuccess(BaseResponse<List<UserList>> response) {
                // Replacing the data inside the existing adapter keeps the swipe helper attached
                // to the same RecyclerView.
                adapter.setList(response.getResponse());
            }
        },true);

    }
}

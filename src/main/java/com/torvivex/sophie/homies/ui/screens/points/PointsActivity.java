/*
 * Shows the user's rewards in a list. setUpList loads the user, then the rewards, and only then
 * builds the RewardAdapter from the rewards and the user's score and wires the add button and
 * swipe-to-delete. The adapter hands back a string that becomes the title of the action_points
 * menu item. A left swipe asks for confirmation before deleting the reward both in
 * RewardRepository and in the adapter. onDialogConfirmed reloads the reward list into the existing
 * adapter.
 */
package com.torvivex.sophie.homies.ui.screens.points;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.RewardAdapter;
import com.torvivex.sophie.homies.components.EditRewardDialog;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.OnDialogConfirmed;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Reward;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.RewardRepository;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

import java.util.List;

public class PointsActivity extends BaseActivityBack implements OnDialogConfirmed<Reward> {
    private static final String TAG = PointsActivity.class.getSimpleName();
    /**
     * Null until both fetches in setUpList have succeeded. The swipe handler is attached only
     * after it is set, while refreshView relies on it already existing.
     */
    private RewardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);
        setUpActionBar("Recompensas");
        setUpList();
    }

    @Override
    public void onDialogConfirmed(Reward item) {
        refreshView();
    }

    private void setUpList() {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rw_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The nested callbacks fix the order: rewards are requested only after the user arrives,
        // because the adapter is built with that user's score.
        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(final BaseResponse<User> result) {
                RewardRepository.getInstance().getRewards(new OnSuccessCallback<BaseResponse<List<Reward>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<Reward>> response) {
                        adapter = new RewardAdapter(response.getResponse(), result.getResponse().getScore(),new OnSuccessCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // The string the adapter reports replaces the title of the points
                                // item in the action bar menu.
                                MenuItem item = menu.findItem(R.id.action_points);
                                item.setTitle(result);
                            }
                        });
                        recyclerView.setAdapter(adapter);
                        // These run here rather than in onCreate, so the add button and swiping
                        // become active only once the list and its adapter exist.
                        setUpFloatingButton();
                        setActionToRemoveReward(recyclerView);
                    }
                });
            }
        }, false);


    }

    private void setActionToRemoveReward(final RecyclerView recyclerView) {
        // The 0 enables no drag directions, and LEFT is the only swipe direction.
        ItemTouchHelper.SimpleCallback itemTouchHelper = new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(
                    final RecyclerView recyclerView,
                    RecyclerView.ViewHolder viewHolder,
                    RecyclerView.ViewHolder target) {
                // Returning false rejects any move; with no drag directions enabled, none is
                // started anyway.
                return false;
            }

            @Override
            public void onSwiped(
                    final RecyclerView.ViewHolder viewHolder,
                    final int direction) {
                // Given the LEFT-only swipe flags, every swipe that reaches onSwiped takes this
                // branch.
                if (direction == ItemTouchHelper.LEFT) {
                    BaseConfig.alertCancelableView(PointsActivity.this, "¿Está seguro?", "Está acción borrará la recompensa seleccionada")
                            .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position is read when "Borrar" is tapped, not at swipe
                                    // time. The reward is deleted remotely by its id, then removed
                                    // from the adapter at that same position.
                                    Reward item = adapter.getList().get(viewHolder.getAdapterPosition());
                                    RewardRepository.getInstance().removeReward(item.getId());
                                    adapter.removeItem(viewHolder.getAdapterPosition());
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Rebinds the rows, so a swiped row that was kept is restored.
                                    adapter.notifyDataSetChanged();
                                }
                            }).show();
                }
            }

            // Left empty without calling super, so the default drawing that moves the row with the
            // finger is skipped and the row stays in place while it is swiped.
            @Override
            public void onChildDraw(
                    Canvas c,
                    RecyclerView recyclerView,
                    RecyclerView.ViewHolder viewHolder,
                    float dX, float dY,
                    int actionState,
                    boolean isCurrentlyActive) {
            }
        };
        ItemTouchHelper itemTouchHelperAction = new ItemTouchHelper(itemTouchHelper);
        itemTouchHelperAction.attachToRecyclerView(recyclerView);
    }

    private void setUpFloatingButton() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new EditRewardDialog();
                newFragment.show(getFragmentManager(), "newList");
            }
        });
    }

    /**
     * Fetches the rewards again and passes the list to the existing adapter. The score the adapter
     * was built with is not fetched again here.
     */
    private void refreshView() {
        RewardRepository.getInstance().getRewards(new OnSuccessCallback<BaseResponse<List<Reward>>>() {
            @Override
            public void onSuccess(BaseResponse<List<Reward>> response) {
                adapter.setList(response.getResponse());
            }
        });
    }
}

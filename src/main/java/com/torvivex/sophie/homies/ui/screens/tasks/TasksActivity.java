/*
 * Shows the household task list and handles swipe-to-complete or swipe-to-delete. The first load
 * from TaskRepository creates the TaskAdapter. Only after that load does it attach the add button,
 * which opens CreateTaskActivity, and the swipe-left handler. A swipe asks for confirmation: a
 * task with an assigned user is marked as done, and one without a user is removed. In both cases
 * the row is dropped from the adapter and the list is reloaded. The adapter is shared by the swipe
 * handler and refreshView, and both rely on it existing, which the order of setup ensures.
 */
package com.torvivex.sophie.homies.ui.screens.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.TaskAdapter;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.OnDialogConfirmed;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.HomTask;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.TaskRepository;
import com.torvivex.sophie.homies.ui.BaseActivity;

import java.util.List;

public class TasksActivity extends BaseActivity implements OnDialogConfirmed<String> {

    private static final String TAG = TasksActivity.class.getSimpleName();

    /**
     * Created in the first load's callback; refreshView later only replaces its list.
     */
    private TaskAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tasks);
        initMenu(this);
        setUpActionBar("Tareas del hogar");

        setUpList();
    }

    @Override
    protected void initSelectedItem() {
        // Highlights the tasks entry in the inherited navigation view.
        navView.setCheckedItem(R.id.menu_tasks);
    }


    @Override
    public void onDialogConfirmed(String element) {
        refreshView();
    }

    private void setUpList() {

        RecyclerView recyclerView = findViewById(R.id.rw_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // The add button and the swipe handler are attached only once data arrives, so neither can
        // act before the adapter exists.
        TaskRepository.getInstance().getTasks(new OnSuccessCallback<BaseResponse<List<HomTask>>>() {
            @Override
            public void onSuccess(BaseResponse<List<HomTask>> response) {
                adapter = new TaskAdapter(response.getResponse());
                recyclerView.setAdapter(adapter);
                setUpFloatingButton();
                actionToRemove(recyclerView);
            }
        });
    }

    private void actionToRemove(final RecyclerView recyclerView) {

        // Drag flags of 0 disable reordering; only left swipes are accepted.
        ItemTouchHelper.SimpleCallback itemTouchHelper = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                if(direction == ItemTouchHelper.LEFT) {

                    // The task object is captured here, and its row is found again with indexOf
                    // when the user confirms.
                    final HomTask item = adapter.getList().get(viewHolder.getAdapterPosition());
                    // Rebinds the rows when the alert closes, so a swiped row that was kept is
                    // restored.
                    DialogInterface.OnDismissListener restore = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            adapter.notifyDataSetChanged();
                        }
                    };

                    // Assigned tasks are completed, which awards points according to the message,
                    // while unassigned ones are deleted outright.
                    if(item.getUserAssigned() != null) {
                        BaseConfig.alertCancelableView(TasksActivity.this,"¿Está seguro?"
                                ,"Está acción marcará la tarea seleccionada como hecha." +
                                " Los puntos se asignarán al usuario correspondiente.")
                                .setPositiveButton("¡Completada!", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        TaskRepository.getInstance().markTaskAsDone(item, new OnSuccessCallback() {
                                            @Override
                                            public void onSuccess(Object data) {
                                                // The row is removed only after the repository
                                                // reports success.
                                                adapter.removeItem(adapter.getList().indexOf(item));
                                                refreshView();
                                            }
                                        });
                                    }
                                }).setOnDismissListener(restore).show();
                    } else {

                        BaseConfig.alertCancelableView(TasksActivity.this,"¿Está seguro?"
                                ,"Está acción borrará la tarea seleccionada. " +
                                "Los puntos no se asignarán a nadie.")
                                .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // removeTask takes no callback here, so the row is removed
                                        // and the list reloaded straight away, without waiting for
                                        // the result.
                                        TaskRepository.getInstance().removeTask(item.getUid());
                                        adapter.removeItem(adapter.getList().indexOf(item));
                                        refreshView();
                                    }
                                }).setOnDismissListener(restore).show();
                    }
                }
            }


            // An empty override skips the default swipe drawing, so the row is not visibly moved
            // while it is swiped.
            @Override
            public void onChildDraw(Canvas c,
                                    RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder,
                                    float dX,
                                    float dY,
                                    int actionState,
                                    boolean isCurrentlyActive) {
            }
        };

        ItemTouchHelper itemTouchHelperAction = new ItemTouchHelper(itemTouchHelper);
        itemTouchHelperAction.attachToRecyclerView(recyclerView);
    }

    private void setUpFloatingButton() {

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TasksActivity.this,CreateTaskActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches all tasks again and swaps them into the existing adapter; it needs the adapter
     * created by setUpList.
     */
    private void refreshView() {
        TaskRepository.getInstance().getTasks(new OnSuccessCallback<BaseResponse<List<HomTask>>>() {
            @Override
            public void onSuccess(BaseResponse<List<HomTask>> response) {
                adapter.setList(response.getResponse());
            }
        });
    }
}

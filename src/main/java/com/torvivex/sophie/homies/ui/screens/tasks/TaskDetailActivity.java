/*
 * Shows one task, loaded by the "ID" extra, and lets the user edit it or reassign it. When getTask
 * returns, the screen titles the collapsing toolbar and fills in name, date and points, marking
 * them in red if the task is late. If a user is assigned, it fetches that user and shows their
 * name and avatar. The edit menu passes the task's fields to EditTaskActivity. Long-pressing the
 * avatar opens AssignDialog, and its confirmation stores the chosen user and reloads the user
 * view. The task field is null until the load finishes, so handlers that read it depend on that
 * order.
 */
package com.torvivex.sophie.homies.ui.screens.tasks;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.components.AssignDialog;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.helpers.OnDialogConfirmed;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.HomTask;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.TaskRepository;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

public class TaskDetailActivity extends BaseActivityBack  implements View.OnLongClickListener,OnDialogConfirmed<String> {

    private static final String TAG = CreateTaskActivity.class.getSimpleName();

    /**
     * Null until getTaskData's callback assigns it, and then null again if the task no longer
     * exists.
     */
    HomTask task;
    User user;
    View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_detail);

        final String id = getIntent().getStringExtra("ID");
        getIntent().getStringExtra("NAME");

        getTaskData(id);
        // getTaskData's callback hides this view, so it must be assigned before that callback
        // runs.
        loading = findViewById(R.id.progressBar);
    }

    @Override
    protected void setUpActionBar(String title) {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title goes on the collapsing toolbar; it is set once the task's name is known.
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                super.onBackPressed();
                break;

            case R.id.action_edit:
                // Ignored until getTask has returned the task.
                if (task == null) break;
                Intent intent = new Intent(this,EditTaskActivity.class);
                // The extras keys must match the ones EditTaskActivity reads in onCreate.
                intent.putExtra("TASK_ID",task.getUid());
                intent.putExtra("TASK_NAME",task.getName());
                intent.putExtra("TASK_DATE",task.getDate());
                intent.putExtra("TASK_POINTS",task.getPoints());
                startActivityForResult(intent,199);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onLongClick(View view) {
        // This listener is attached to the avatar only after a user has loaded, which means task
        // is already set here.
        DialogFragment newFragment = new AssignDialog();

        Bundle bundle = new Bundle();
        // The dialog receives the task's id under "ID".
        bundle.putString("ID",task.getUid());

        newFragment.setArguments(bundle);
        newFragment.show(getFragmentManager(), "assignTask");
        return true;
    }

    @Override
    public void onDialogConfirmed(String element) {
        // The confirmed value is stored as the task's assigned user and then used to look that
        // user up.
        findViewById(R.id.asign).setVisibility(View.VISIBLE);
        task.setUserAssigned(element);
        getUserAssigned();
    }

    private void getUserAssigned() {
        UserRepository.getInstance().getOtherUserData(task.getUserAssigned(), new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> response) {
                user = response.getResponse();
                TextView text = findViewById(R.id.value_user);
                text.setText(user.getName());
                ImageView image = findViewById(R.id.profile_image);
                // ImageHelper maps the user's default image number to a drawable resource id.
                int idResource = ImageHelper.getImageFromNumber(user.getDefaultImg());
                image.setImageResource(idResource);
                // Long-press reassignment is wired up here, once an assigned user is shown.
                image.setOnLongClickListener(TaskDetailActivity.this);
                findViewById(R.id.asign).setVisibility(View.VISIBLE);
            }
        });
    }

    private void checkingDate(TextView points, TextView date) {
        // For a late task the text shows the total points and appends the base points; with a
        // total of 8 and base points of 10 it reads "8  puntos (originlamente 10)", in the error
        // colour.
        if(task.isTooLate()) {
            points.setTextColor(ContextCompat.getColor(this,R.color.colorError));
            points.setText(points.getText()+" (originlamente "+task.getPoints()+")");
            date.setTextColor(ContextCompat.getColor(this,R.color.colorError));
        }
    }

    private void getTaskData(String id) {
        TaskRepository.getInstance().getTask(id, new OnSuccessCallback<BaseResponse<HomTask>>() {
            @Override
            public void onSuccess(BaseResponse<HomTask> response) {
                task = response.getResponse();
                // A task that no longer exists, e.g. completed while its calendar event stays,
                // closes the screen.
                if (task == null) {
                    finish();
                    return;
                }
                setUpActionBar(task.getName());
                setData();
                loading.setVisibility(View.GONE);
            }
        });
    }

    private void setData() {

        TextView name = findViewById(R.id.value_name);
        name.setText(task.getName());
        TextView date = findViewById(R.id.value_date);
        date.setText(task.getDate());
        TextView points = findViewById(R.id.value_points);
        // getTotalPoints is shown here, while checkingDate appends getPoints as the original
        // value.
        points.setText(String.valueOf(task.getTotalPoints())+ "  puntos");
        checkingDate(points,date);

        // With no assigned user, no lookup runs and the asign view is left as the layout set it.
        if(task.getUserAssigned() != null) {
            getUserAssigned();
        }
    }
}

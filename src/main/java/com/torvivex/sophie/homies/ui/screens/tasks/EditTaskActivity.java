/*
 * Edits an existing task, reusing the create-task layout. onCreate fills the fields from the
 * TASK_ID, TASK_NAME, TASK_POINTS and TASK_DATE extras. confirmEdition validates the fields,
 * builds a new HomTask from them and sends it to TaskRepository.editTask together with the stored
 * uid. The form's button and the confirm menu item both call confirmEdition. The progress bar
 * stays visible from the moment the request is sent until either callback hides it.
 */
package com.torvivex.sophie.homies.ui.screens.tasks;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.components.DatePickerFragment;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.HomTask;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.TaskRepository;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

public class EditTaskActivity extends BaseActivityBack implements View.OnClickListener {

    private static final String TAG = EditTaskActivity.class.getSimpleName();

    private EditText date;
    private EditText name;
    private EditText points;

    private View progressBar;

    /**
     * Taken from the TASK_ID extra and passed separately to editTask, because the HomTask built
     * for the edit has a null id.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_create);

        setUpActionBar("Editar tarea");

        Button bt = findViewById(R.id.create);
        // The button's own listener calls confirmEdition directly and replaces the activity-wide
        // onClick for this view.
        bt.setText("Modificar");
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmEdition();
            }
        });

        uid = getIntent().getStringExtra("TASK_ID");

        progressBar = findViewById(R.id.progressBar);

        name = findViewById(R.id.value_name);
        name.setText( getIntent().getStringExtra("TASK_NAME"));
        points = findViewById(R.id.value_points);
        // If the extra is missing, the points field shows 1.
        points.setText(String.valueOf(getIntent().getIntExtra("TASK_POINTS",1)));
        date = findViewById(R.id.value_date);
        // The date is shown exactly as stored, without the spaces the picker inserts.
        date.setText(getIntent().getStringExtra("TASK_DATE"));
        date.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like the Back key.
            case android.R.id.home:
                super.onBackPressed();
                break;

            case R.id.action_confirm:
                confirmEdition();
                break;
        }
        // super is still called after the item is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setUpActionBar(String toolbarTitle) {

        Toolbar appbar = findViewById(R.id.appbar);
        setSupportActionBar(appbar);

        // A null title leaves the action bar's existing title in place.
        if (toolbarTitle != null) {
            getSupportActionBar().setTitle(toolbarTitle);
        }

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.value_date:
                showDatePickerDialog();
                break;

            case R.id.create:
                confirmEdition();
                break;
        }
    }

    /**
     * Runs only when all three fields are valid; the progress bar is hidden once the edit ends.
     */
    private void confirmEdition() {

        if(isValid()) {

            progressBar.setVisibility(View.VISIBLE);

            final String pointsString = String.valueOf(points.getText());

            // The same space removal as in task creation, so edited and new dates are stored in
            // the same form.
            final String dateDef = String.valueOf(date.getText()).replace(" ","");

            // The id stays null in the body; editTask identifies the target task by the uid
            // argument instead.
            HomTask task = new HomTask(null,dateDef,String.valueOf(name.getText()),Integer.valueOf(pointsString),null);

            TaskRepository.getInstance().editTask(task, uid, new OnResultCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(EditTaskActivity.this,"Tarea editada con éxito",Toast.LENGTH_SHORT).show();
                    Intent intent  = new Intent(EditTaskActivity.this,TasksActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onFailed(BaseResponse response) {
                    progressBar.setVisibility(View.GONE);
                    Log.e(TAG,"Ha habido errores al crear la tarea");
                    Toast.makeText(EditTaskActivity.this,"Oh, no. Ha habido un error intentando crear la tarea. Por favor, ínténtalo más tarde", Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    protected void showDatePickerDialog() {

        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                // DatePicker months are zero-based, hence the +1.
                final String selectedDate = day + " / " + (month + 1) + " / " + year;
                date.setText(selectedDate);
            }
        });

        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Every field is checked even after one fails; points must parse as an int, so "3.5" or
     * "99999999999" is rejected.
     */
    private boolean isValid() {

        boolean isvalid =true;

        if(TextUtils.isEmpty(date.getText())) {
            date.setError("La fecha es obligatoria");
            isvalid = false;
        }
        if(TextUtils.isEmpty(name.getText())) {
            name.setError("El nombre es obligatorio");
            isvalid = false;
        }
        if(TextUtils.isEmpty(points.getText())) {
            points.setError("La puntuación es obligatoria");
            isvalid = false;
        } else {
            try {
                Integer.valueOf(String.valueOf(points.getText()));
            } catch (NumberFormatException e) {
                points.setError("La puntuación no es válida");
                isvalid = false;
            }
        }

        return isvalid;
    }
}

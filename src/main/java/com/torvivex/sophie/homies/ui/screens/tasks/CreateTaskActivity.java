/*
 * Creates a household task from a name, points and date form, then runs a calendar request for it.
 * createEvent validates the fields and builds a HomTask without an id. It saves the task through
 * TaskRepository, writes the returned id onto the task, and then calls the inherited
 * attemptToMakeRequest. makeRequest, the base-class hook overridden here, passes that same task to
 * EditRequestTask. When that request succeeds, the screen opens the task list and closes itself.
 * The task field is the state these steps share, so it must be saved and given its id before the
 * request runs.
 */
package com.torvivex.sophie.homies.ui.screens.tasks;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.components.DatePickerFragment;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.EditRequestTask;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.EventApp;
import com.torvivex.sophie.homies.models.HomTask;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.TaskRepository;
import com.torvivex.sophie.homies.ui.screens.calendar.CalendarBaseActivityBack;

import java.util.List;

public class CreateTaskActivity extends CalendarBaseActivityBack implements View.OnClickListener {

    private static final String TAG = CreateTaskActivity.class.getSimpleName();

    /**
     * Set by createEvent and given its id by the save callback; makeRequest reads it, so it must
     * be assigned before any request runs.
     */
    private HomTask task;

    private EditText name;
    private EditText points;
    private EditText date;
    private String newId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_create);

        setUpActionBar("Crear nueva tarea");

        name = findViewById(R.id.value_name);
        points = findViewById(R.id.value_points);
        date = findViewById(R.id.value_date);
        // Taps on the date field and on the create button both reach onClick below, which tells
        // them apart by view id.
        date.setOnClickListener(this);

        View button = findViewById(R.id.create);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.value_date:
                showDatePickerDialog();
                break;

            case R.id.create:
                // isValid marks every failing field with its own error, and nothing is saved
                // unless all three pass.
                if(isValid()) {
                    createEvent();
                }
                break;
        }
    }

    @Override
    protected void makeRequest() {
        // credential and progressDialog come from the base class. Failures split three ways: a
        // Play Services availability problem shows the inherited availability dialog, an auth
        // problem launches the intent it carries under REQUEST_AUTHORIZATION, and any other error
        // is shown in an alert with its message.
        new EditRequestTask(credential, progressDialog,
                new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e instanceof GooglePlayServicesAvailabilityIOException) {
                            showGooglePlayServicesAvailabilityErrorDialog(
                                    ((GooglePlayServicesAvailabilityIOException) e)
                                            .getConnectionStatusCode());
                        } else if (e instanceof UserRecoverableAuthIOException) {
                            startActivityForResult(
                                    ((UserRecoverableAuthIOException) e).getIntent(),
                                    REQUEST_AUTHORIZATION);
                        } else {
                            BaseConfig.alertView(CreateTaskActivity.this,"Error","Ha ocurrido el siguiente error :\n" +e.getMessage()).show();
                        }
                    }
                }, new OnSuccessCallback<List<EventApp>>() {
            @Override
            public void onSuccess(List<EventApp> data) {
                // Finishing after opening the list means Back does not return to the filled-in
                // form.
                Intent intent = new Intent(CreateTaskActivity.this,TasksActivity.class);
                startActivity(intent);
                finish();
            }
        }, task).execute();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // When permissions are denied, the user goes straight to the task list and this screen
        // closes.
        Intent intent = new Intent(this, TasksActivity.class);
        startActivity(intent);
        finish();
    }

    protected void showDatePickerDialog() {

        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                // DatePicker months are zero-based, so January arrives as 0; day 5 of January
                // becomes "5 / 1 / " followed by the year.
                final String selectedDate = day + " / " + (month + 1) + " / " + year;
                date.setText(selectedDate);
            }
        });

        newFragment.show(getFragmentManager(), "datePicker");
    }

    private void createEvent() {

        final String pointsString = String.valueOf(points.getText());

        // Removing every space turns the picker text "5 / 1 / year" into "5/1/year" before it is
        // stored.
        final String dateDef = String.valueOf(date.getText()).replace(" ","");

        // isValid has checked that points is a whole number that fits an int.
        task = new HomTask(null,dateDef,String.valueOf(name.getText()),Integer.valueOf(pointsString),null);

        // The save is asynchronous; the success response's payload is used as the new task's id.
        TaskRepository.getInstance().saveNewTask(task, new OnResultCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                task.setUid(response.getResponse());
                Toast.makeText(CreateTaskActivity.this,"Tarea creada con éxito",Toast.LENGTH_SHORT).show();
                // This runs only after setUid, so the calendar step always sees a task that
                // already has its id.
                attemptToMakeRequest();
            }

            @Override
            public void onFailed(BaseResponse response) {
                Log.e(TAG,"Ha habido errores al crear la tarea");
                Toast.makeText(CreateTaskActivity.this,
                        "Oh, no. Ha habido un error intentando crear la tarea. Por favor, ínténtalo más tarde",
                        Toast.LENGTH_LONG).show();
            }
        });


    }

    private boolean isValid() {

        // All three checks run even after one fails, so each bad field shows its own error at
        // once.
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
                // Integer.valueOf rejects text such as "3.5" or "99999999999", which is too large
                // for an int, but it accepts "-5".
                Integer.valueOf(String.valueOf(points.getText()));
            } catch (NumberFormatException e) {
                points.setError("La puntuación no es válida");
                isvalid = false;
            }
        }

        return isvalid;
    }
}

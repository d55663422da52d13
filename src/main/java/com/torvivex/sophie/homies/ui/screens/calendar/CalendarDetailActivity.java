/*
 * Shows one calendar event received under the "event" extra and lets the user delete it. onCreate
 * reads the event, fills the header and fields, and wires the floating button. The button's
 * confirmation dialog shows the loading view and asks for a request. makeRequest then runs
 * DeleteRequestTask with the event uid: success returns to a new CalendarActivity and closes this
 * screen, and errors go to onFailure.
 */
package com.torvivex.sophie.homies.ui.screens.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.components.EventType;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.DeleteRequestTask;
import com.torvivex.sophie.homies.models.EventApp;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.ui.screens.tasks.CreateTaskActivity;

public class CalendarDetailActivity extends CalendarBaseActivityBack implements OnFailureListener {
    private static final String TAG = CreateTaskActivity.class.getSimpleName();
    /**
     * Set in onCreate before setData, which reads it for every field and, through setUpActionBar,
     * for the icon.
     */
    EventApp event;
    /**
     * Progress bar that is shown when deletion starts and hidden on success.
     */
    View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_detail);
        // The extra is required, because setData dereferences event straight away.
        event = (EventApp) getIntent().getSerializableExtra("event");
        loading = findViewById(R.id.progressBar);
        setData();
        setUpFloatingButton();


    }

    /**
     * Replaces the base toolbar setup with the collapsing layout's title and an icon for the
     * event's type from EventType, so event must already be set.
     */
    @Override
    protected void setUpActionBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setTitle(title);

        ImageView icon = (ImageView) findViewById(R.id.expense_icon);
        Drawable drawable = EventType.getIconForEventTypeLightTheme(this, event.getType());
        icon.setImageDrawable(drawable);
    }

    @Override
    protected void makeRequest() {
        // Deletes by uid; this activity itself serves as the failure listener.
        new DeleteRequestTask(
                credential, progressDialog, this, new OnSuccessCallback() {
            @Override
            public void onSuccess(Object result) {
                // Dismisses both progress indicators, starts CalendarActivity anew, whose onCreate
                // requests events again, and finishes this screen.
                progressDialog.dismiss();
                loading.setVisibility(View.GONE);
                Intent intent = new Intent(CalendarDetailActivity.this, CalendarActivity.class);
                startActivity(intent);
                finish();
            }
        },
                event.getUid()).execute();
    }

    /**
     * Play Services and consent problems go to their recovery flows, with REQUEST_AUTHORIZATION for
     * consent. Any other error shows an alert whose Ok dismisses progress and leaves the screen.
     */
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
            // String.valueOf makes a null message log as "null".
            Log.d("ERROR", String.valueOf(e.getMessage()));
            BaseConfig.alertView(this, "Error encontrado", "Ha habido un error al borrar el evento. Por favor, prueba más tarde")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    onBackPressed();
                }
            }).show();

        }
    }

    /**
     * Fills the toolbar title, date and author from the event. A null or empty description is
     * replaced by a placeholder in the disabled color.
     */
    private void setData() {
        setUpActionBar(event.getName());
        TextView date = (TextView) findViewById(R.id.value_date);
        date.setText(event.getDate());

        TextView createdBy = (TextView) findViewById(R.id.value_createdBy);
        createdBy.setText(event.getCreatedBy());

        TextView description = (TextView) findViewById(R.id.value_description);
        if (event.getDescription() != null && event.getDescription().length() > 0)
            description.setText(event.getDescription());
        else {
            description.setText("Sin descripción");
            description.setTextColor(ContextCompat.getColor(this, R.color.colorDisable));

        }
    }

    /**
     * Deletion goes through a cancelable confirmation; only the "Borrar" button shows the loading
     * view and asks for the request.
     */
    private void setUpFloatingButton() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseConfig.alertCancelableView(CalendarDetailActivity.this, "¿Está seguro?", "Está acción borrará el evento seleccionado. No podrá recuperarse")
                        .setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface value, int whichButton) {
                        loading.setVisibility(View.VISIBLE);
                        attemptToMakeRequest();
                    }
                }).show();
            }
        });
    }
}

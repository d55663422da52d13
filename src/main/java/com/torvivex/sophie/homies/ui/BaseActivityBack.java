/*
 * Base class for screens whose toolbar shows a back arrow that acts like the system back button,
 * plus a points item showing the user's score. setUpActionBar expects the layout to be set and
 * installs the toolbar before styling it. onCreateOptionsMenu inflates the menu and retitles the
 * points item once the user's score arrives, and the points action later reads that title back.
 */
package com.torvivex.sophie.homies.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.screens.points.PointsActivity;

/**
 * Silences Android lint's check for activity classes not declared in the manifest.
 */
@SuppressLint("Registered")
public class BaseActivityBack extends AppCompatActivity {
    protected static final String TAG = BaseActivityBack.class.getSimpleName();
    protected Menu menu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The back arrow set in setUpActionBar arrives as the home item and is handled as a
            // back press.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_points:
                // Matches by runtime simple name; on PointsActivity the score held in the item
                // title is shown in a dialog instead of relaunching.
                if(!getClass().getSimpleName().equals("PointsActivity")) {
                    Intent intent = new Intent(this, PointsActivity.class);
                    startActivity(intent);
                }else{
                    BaseConfig.alertView(this,"Tus puntos", "Actualmente tienes " + item.getTitle() + " puntos. Pincha sobre cualquier recompensa para canjearlos.").show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Añadimos los menús a la toolbar
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Stored so the asynchronous callback can reach the points item; that callback assumes the
        // response holds a user.
        this.menu = menu;

        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> result) {
                String points = String.valueOf(result.getResponse().getScore());
                BaseActivityBack.this.menu.findItem(R.id.action_points).setTitle(points);
            }
        }, false);

        return true;
    }

    protected void hideKeyboard(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    protected void setUpActionBar(String title) {
        // Establecemos la toolbar para la Activity
        Toolbar appbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(appbar);

        // A null title leaves the toolbar title unchanged.
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }

        // Mostramos el icono de volver atrás con el boton HOME
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}

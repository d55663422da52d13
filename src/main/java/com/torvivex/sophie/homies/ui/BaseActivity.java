/*
 * Base class for screens with a navigation drawer and a points counter in the toolbar;
 * setUpActionBar and initMenu expect the layout to be set already, and startLoading/stopLoading
 * toggle subclass-supplied views. initMenu binds the drawer and nav view, fills the drawer header
 * from the current user and family, and wires each drawer entry to a screen launch. Once the
 * drawer exists, onResume repeats the header load and the checked-entry reset. onCreateOptionsMenu
 * inflates the toolbar menu and later retitles the points item with the user's score, which the
 * points action reads back. A user with no family, or whose family lookup returns no data, is sent
 * to family creation and this screen finishes.
 */
package com.torvivex.sophie.homies.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Family;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.FirebaseRepository;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.screens.calendar.CalendarActivity;
import com.torvivex.sophie.homies.ui.screens.expenses.ExpensesActivity;
import com.torvivex.sophie.homies.ui.screens.home_private.HomeActivity;
import com.torvivex.sophie.homies.ui.screens.home_public.MainActivity;
import com.torvivex.sophie.homies.ui.screens.lists.ListCatalogActivity;
import com.torvivex.sophie.homies.ui.screens.points.PointsActivity;
import com.torvivex.sophie.homies.ui.screens.profile.ProfileActivity;
import com.torvivex.sophie.homies.ui.screens.recipes.RecipeCatalogActivity;
import com.torvivex.sophie.homies.ui.screens.register.FamilyCreatedActivity;
import com.torvivex.sophie.homies.ui.screens.tasks.TasksActivity;

/**
 * Silences Android lint's check for activity classes not declared in the manifest.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * Built from BaseActivity.class, so every subclass logs under this same tag.
     */
    protected static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Both stay null until initMenu runs; the home button and onResume test them, so screens
     * without a drawer still work.
     */
    protected DrawerLayout drawerLayout;
    protected NavigationView navView;

    /**
     * Kept so the asynchronous score callback started in onCreateOptionsMenu can find the points
     * item after that method has returned.
     */
    protected Menu menu;
    /**
     * Assigned by subclasses; loading must be non-null before startLoading or stopLoading runs,
     * while container is optional.
     */
    protected View loading;
    protected View container;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button shows the hamburger icon set in setUpActionBar; it opens
            // the drawer, or does nothing if initMenu never ran.
            case android.R.id.home:
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;

            case R.id.action_points:
                // Compares the runtime class name, so on a subclass named PointsActivity a dialog
                // is shown instead of launching the same screen again.
                if(!getClass().getSimpleName().equals("PointsActivity")) {
                    Intent intent = new Intent(this, PointsActivity.class);
                    startActivity(intent);
                }else{
                    // The title holds the score once the onCreateOptionsMenu callback has run;
                    // before that it is whatever title menu_main gives the item.
                    BaseConfig.alertView(this,"Tus puntos", "Actualmente tienes " + item.getTitle() + " puntos. Pincha sobre cualquier recompensa para canjearlos.").show();
                }
                break;
        }
        // Handled cases still reach the superclass, and its return value is passed on.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with the load in initMenu, this second header load is why initFamilyName checks
        // isFinishing before redirecting.
        if (navView != null) {
            initSelectedItem();

            View headerLayout = navView.getHeaderView(0);
            initMenuHeader(headerLayout);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Añadimos los menús a la toolbar
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;

        // Assumes the response holds a user; its score is written as text into the points item's
        // title.
        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> result) {
                String points = String.valueOf(result.getResponse().getScore());
                BaseActivity.this.menu.findItem(R.id.action_points).setTitle(points);
            }
        }, false);

        // Returning true makes the inflated menu visible.
        return true;
    }

    protected void hideKeyboard(){
        // Changes the window's soft-input state instead of dismissing the keyboard through
        // InputMethodManager.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Must run after the content view is set, because it looks up drawer_layout and navview in it.
     */
    protected void initMenu(Context context) {
        // Inicializamos el menú lateral
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navView = (NavigationView) findViewById(R.id.navview);

        // Obtenemos la vista del cabezero
        View headerLayout = navView.getHeaderView(0);
        initMenuHeader(headerLayout);

        initMenuOptions(context);
        // Runs only after navView is assigned, since initSelectedItem dereferences it.
        initSelectedItem();
    }

    /**
     * Always checks the home entry; because the drawer listener skips launching the checked entry,
     * a subclass can override this to mark its own entry instead.
     */
    protected void initSelectedItem() {
        // Establecemos la opcion que tiene que aparecer por defecto
        navView.setCheckedItem(R.id.menu_home);
    }


    protected void setUpActionBar(String title) {
        // Establecemos la toolbar para la Activity
        Toolbar appbar = (Toolbar) findViewById(R.id.appbar);
        // getSupportActionBar below relies on this call having installed the toolbar.
        setSupportActionBar(appbar);

        // A null title leaves the current toolbar title unchanged.
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }

        // Mostramos el icono de menú lateral con el boton HOME
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_hamburguer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void startLoading() {
        // Only shows the loading view; content is not hidden here.
        loading.setVisibility(View.VISIBLE);
    }

    protected void stopLoading() {
        loading.setVisibility(View.GONE);
        // When container is unset, only the loading view is hidden.
        if(container!=null){
            container.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The header view is captured by the callback, which fills in name, family and picture once
     * the user arrives.
     */
    private void initMenuHeader(View headerLayout) {
        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> user) {
                TextView name = (TextView) headerLayout.findViewById(R.id.tv_username);
                name.setText(user.getResponse().getName());
                initFamilyName(user.getResponse(), headerLayout);
                initProfilePicture(user.getResponse(), headerLayout);
            }
        }, false);
    }

    private void initProfilePicture(User user, View headerLayout){
        // Maps the user's stored default image number to a drawable resource through ImageHelper.
        int idResource = ImageHelper.getImageFromNumber(user.getDefaultImg());

        ImageView img = (ImageView) headerLayout.findViewById(R.id.profile_image);
        img.setImageResource(idResource);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without animation makes the drawer already closed if the user comes back
                // to this screen.
                drawerLayout.closeDrawer(GravityCompat.START, false);
                Intent intent = new Intent(BaseActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initFamilyName(User user, View headerLayout){
        // A user without a family cannot use the drawer screens, so this screen is replaced by
        // family creation. The create-time and first-resume header loads both get here; only the
        // first one opens it.
        if(user.getFamily() == null) {
            Log.e(TAG, "We don't have a family, you have to create one");
            if (isFinishing()) return;
            Intent intent = new Intent(this, FamilyCreatedActivity.class);
            startActivity(intent);
            finish();
        }else{
            Log.d(TAG, "You have a family, it's" + user.getFamily());
            // The user has a family reference, so the family record is fetched and its name
            // written into the header.
            FamilyRepository.getInstance().getFamily(new OnSuccessCallback<BaseResponse<Family>>() {
                @Override
                public void onSuccess(BaseResponse<Family> result) {
                    if(result.getResponse() != null){
                        Log.d(TAG, "You have family data, you can start");
                        TextView family = (TextView) headerLayout.findViewById(R.id.tv_family);
                        family.setText(result.getResponse().getName());
                    }else if(!isFinishing()){
                        Log.e(TAG, "You have family, but we have no data? Wrong. We send you back");
                        Intent intent = new Intent(BaseActivity.this, FamilyCreatedActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Each screen entry closes the drawer at once, then starts its target only when that entry is
     * not the checked one, leaving this activity on the back stack.
     */
    private void initMenuOptions(final Context context) {
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_home:
                        drawerLayout.closeDrawer(GravityCompat.START, false);
                        if (!menuItem.isChecked()) {
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.menu_calendar:
                        drawerLayout.closeDrawer(GravityCompat.START, false);
                        if (!menuItem.isChecked()) {
                            Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.menu_lists:
                        drawerLayout.closeDrawer(GravityCompat.START, false);
                        if (!menuItem.isChecked()) {
                            Intent intent = new Intent(getApplicationContext(), ListCatalogActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.menu_tasks:
                        drawerLayout.closeDrawer(GravityCompat.START, false);
                        if (!menuItem.isChecked()) {
                            Intent intent = new Intent(getApplicationContext(), TasksActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.menu_recipes:
                        drawerLayout.closeDrawer(GravityCompat.START, false);
                        if (!menuItem.isChecked()) {
                            Intent intent = new Intent(getApplicationContext(), RecipeCatalogActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.menu_economy:
                        drawerLayout.closeDrawer(GravityCompat.START, false);
                        if (!menuItem.isChecked()) {
                            Intent intent = new Intent(getApplicationContext(), ExpensesActivity.class);
                            startActivity(intent);
                        }
                        break;
                    // This screen finishes after starting the public main screen, so pressing back
                    // does not return to it.
                    case R.id.menu_sign_out:
                        FirebaseRepository.getInstance().signOut();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                        break;
                }
                // Returning true accepts the selection so NavigationView shows the tapped entry as
                // checked; onResume puts the check back through initSelectedItem.
                return true;
            }
        });
    }
}

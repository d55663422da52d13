/*
 * Edits the current user's name and default avatar, starting from the USER_NAME and USER_IMG
 * extras that ProfileActivity puts in the intent. Left and right arrows step currentImage between
 * ImageHelper.MIN_DEFAULT_IMAGE and MAX_DEFAULT_IMAGE, and each arrow is hidden at its end. The
 * confirm menu item copies the edited name and currentImage into the User and saves it through
 * UserRepository.saveUser. The activity then finishes with RESULT_OK on success or RESULT_CANCELED
 * on failure, which ProfileActivity reads for request 199.
 */
package com.torvivex.sophie.homies.ui.screens.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

public class EditProfile extends BaseActivityBack {
    private static final String TAG = EditProfile.class.getSimpleName();

    private View progressBar;
    /**
     * Built fresh in onCreate from the extras alone, so it carries only the name and image that
     * this screen sets.
     */
    private User user;
    /**
     * The initial 1 is always replaced in onCreate, by USER_IMG or by 0 when that extra is
     * missing.
     */
    private int currentImage = 1;
    private EditText name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        progressBar = findViewById(R.id.progressBar);
        setUpActionBar("Editar perfil");
        user = new User();
        user.setName(getIntent().getStringExtra("USER_NAME"));
        currentImage = getIntent().getIntExtra("USER_IMG", 0);
        user.setDefaultImg(currentImage);
        displayData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Up navigation goes straight to the inherited back handling instead of saving.
            case android.R.id.home:
                super.onBackPressed();
                break;

            case R.id.action_confirm:
                confirmEdition();
                break;
        }
        // Reached for every item, including right after confirmEdition has started its
        // asynchronous save.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void setUpActionBar(String title) {
        Toolbar appbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(appbar);

        // A null title keeps whatever title the toolbar already has.
        if (title != null)
            getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void displayData() {
        name = (EditText) findViewById(R.id.name);
        name.setText(user.getName());

        setProfileImage();
        startProfileImageCarousel();
    }

    private void setProfileImage() {
        int idResource;
        // A value of 0, which is the default when USER_IMG is missing, skips the lookup and leaves
        // the image from the layout in place.
        if (user.getDefaultImg() > 0) {
            idResource = ImageHelper.getImageFromNumber(user.getDefaultImg());
            ImageView img = (ImageView) findViewById(R.id.iv_profile);
            img.setImageResource(idResource);
        }
    }

    private void confirmEdition() {
        // The bar is never hidden again here, because both save outcomes finish the activity.
        progressBar.setVisibility(View.VISIBLE);
        user.setName(name.getText().toString());
        user.setDefaultImg(currentImage);
        UserRepository.getInstance().saveUser(user, new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                // The SAVED extra only carries a message; ProfileActivity acts on the result code
                // alone.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("SAVED","User saved");
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }

            @Override
            public void onFailed(BaseResponse result) {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED,returnIntent);
                finish();
            }
        });
    }

    /**
     * Image
     */
    private void startProfileImageCarousel() {
        final View next = findViewById(R.id.iv_right_arrow);
        final View prev = findViewById(R.id.iv_left_arrow);
        final ImageView img = (ImageView) findViewById(R.id.iv_profile);
        // An avatar already at an end hides that end's arrow from the start.
        if (currentImage <= ImageHelper.MIN_DEFAULT_IMAGE)
            prev.setVisibility(View.GONE);
        if (currentImage >= ImageHelper.MAX_DEFAULT_IMAGE)
            next.setVisibility(View.GONE);

        // Both handlers share the same two arrow views and ImageView, so each one can show again
        // the arrow that the other one hid.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextImage(next, prev, img);
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPreviousImage(next, prev, img);
            }
        });
    }

    private void loadPreviousImage(View next, View prev, ImageView img) {
        // Stepping back always makes "next" possible again. "prev" is hidden at the minimum, also
        // when the screen opens there, so the index cannot go below it through the UI.
        next.setVisibility(View.VISIBLE);
        currentImage--;
        img.setImageResource(ImageHelper.getImageFromNumber(currentImage));
        if (currentImage <= ImageHelper.MIN_DEFAULT_IMAGE)
            prev.setVisibility(View.GONE);
    }

    /**
     * Mirror of loadPreviousImage. For example, starting at MAX_DEFAULT_IMAGE - 1, one tap shows
     * prev, reaches MAX_DEFAULT_IMAGE and hides next, so the UI cannot step past the maximum.
     */
    private void loadNextImage(View next, View prev, ImageView img) {
        prev.setVisibility(View.VISIBLE);
        currentImage++;
        img.setImageResource(ImageHelper.getImageFromNumber(currentImage));
        if (currentImage >= ImageHelper.MAX_DEFAULT_IMAGE)
            next.setVisibility(View.GONE);
    }

}

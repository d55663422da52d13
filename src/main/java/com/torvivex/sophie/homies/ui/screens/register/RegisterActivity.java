/*
 * Sign-up form that sends email, password, name and a chosen avatar number to
 * `FirebaseRepository.registerUser`. The avatar number lives in `currentImage` and is changed only
 * by the left and right arrows of the image carousel. On success the flow moves to
 * `FamilyCreatedActivity` and this screen finishes. Debug builds add a long-press shortcut that
 * fills in the form.
 */
package com.torvivex.sophie.homies.ui.screens.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.services.FirebaseRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.ui.BaseActivity;
import com.torvivex.sophie.homies.ui.screens.login.LoginActivity;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private TextInputEditText emailField;
    private TextInputEditText passwordField;
    private TextInputEditText nameField;
    /**
     * Avatar index sent with the registration. It starts at 5, and the arrow handlers step it by
     * one and hide an arrow once `ImageHelper`'s limit is reached.
     */
    private int currentImage = 5;
    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        progressbar = findViewById(R.id.progressBar);

        Button button = findViewById(R.id.bt_next_form);
        button.setOnClickListener(this);

        // The listener is registered before the fields are looked up below. That works because it
        // reads them only on long-press, after `onCreate` has assigned them.
        if (BaseConfig.isDebug) {
            generateDummyData();
        }

        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.pass);
        nameField = findViewById(R.id.name);

        startProfileImageCarousel();
    }

    @Override
    public void onClick(View v) {
        // The bar stays visible until a callback hides it; both callbacks do so.
        progressbar.setVisibility(View.VISIBLE);

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String name = nameField.getText().toString();

        // `currentImage` is read at click time, so the avatar showing when the button is pressed
        // is the one registered.
        FirebaseRepository.getInstance().registerUser(email, password, name, currentImage,
                new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                Toast.makeText(getApplicationContext(), "Registrado", Toast.LENGTH_SHORT).show();
                progressbar.setVisibility(View.GONE);

                Intent intent = new Intent(RegisterActivity.this, FamilyCreatedActivity.class);
                startActivity(intent);

                finish(); //We finish activity
            }

            @Override
            public void onFailed(BaseResponse result) {
                // Every failure shows this same message, whatever the repository reported.
                Toast.makeText(getApplicationContext(), "Usuario ya registrado", Toast.LENGTH_SHORT).show();
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Login opens on top without finishing, so Back from login returns to this form.
     */
    public void goToLogin(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Only called when `BaseConfig.isDebug` is set. A long-press on the profile image fills all
     * three fields at once.
     */
    private void generateDummyData() {
        ImageView logo = findViewById(R.id.iv_profile);
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                emailField.setText("test.user@mail.example");
                passwordField.setText("PASSWORD_PLACEHOLDER");
                nameField.setText("Tester");

                return true;
            }
        });
    }

    private void startProfileImageCarousel() {
        final View next = findViewById(R.id.iv_right_arrow);
        final View prev = findViewById(R.id.iv_left_arrow);

        final ImageView img = findViewById(R.id.iv_profile);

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

    /**
     * Showing `next` first undoes any earlier hiding at the top limit. The index is checked only
     * after the decrement, so the arrow hides on the step that reaches `MIN_DEFAULT_IMAGE`.
     */
    private void loadPreviousImage(View next, View prev, ImageView img) {
        next.setVisibility(View.VISIBLE);
        currentImage--;
        img.setImageResource(ImageHelper.getImageFromNumber(currentImage));

        if (currentImage <= ImageHelper.MIN_DEFAULT_IMAGE) {
            prev.setVisibility(View.GONE);
        }
    }

    /**
     * The mirror of `loadPreviousImage`. For example, from 5 a click shows image 6, and hides
     * `next` if 6 is at or above `MAX_DEFAULT_IMAGE`.
     */
    private void loadNextImage(View next, View prev, ImageView img) {
        prev.setVisibility(View.VISIBLE);
        currentImage++;
        img.setImageResource(ImageHelper.getImageFromNumber(currentImage));

        if (currentImage >= ImageHelper.MAX_DEFAULT_IMAGE) {
            next.setVisibility(View.GONE);
        }
    }
}

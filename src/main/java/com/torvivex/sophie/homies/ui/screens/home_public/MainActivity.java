package com.torvivex.sophie.homies.ui.screens.home_public;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.ui.BaseActivity;
import com.torvivex.sophie.homies.ui.screens.home_private.HomeActivity;
import com.torvivex.sophie.homies.ui.screens.login.LoginActivity;
import com.torvivex.sophie.homies.ui.screens.register.RegisterActivity;

/**
 * Public start screen: a signed-in user goes straight to HomeActivity; otherwise it offers login
 * and sign-up. Like LoginActivity and RegisterActivity it has no toolbar and no drawer.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With a session, the call to finish() and return come before setContentView, so this
        // screen never inflates its layout.
        super.onCreate(savedInstanceState);

        // With an active session the public screen is skipped and taken off the back stack.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
    }

    /**
     * Click handler of the login button. This screen is not finished, so Back from login returns
     * here.
     */
    public void goToLogin(View view) {
        // As a click handler it keeps a public signature taking one View. The start screen stays
        // under login on the back stack.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Click handler of the sign-up button.
     */
    public void goToRegister(View view) {
        // Started like login, without finishing this screen.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }
}

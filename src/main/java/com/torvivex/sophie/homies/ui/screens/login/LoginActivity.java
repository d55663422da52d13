/*
 * Runs the login screen. The check button reads the email and password fields and sends them to
 * FirebaseRepository.loginUser, with the progress bar shown until the callback arrives; success
 * moves on to HomeActivity. A separate view opens RecoveryPasswordDialog, and onDialogConfirmed
 * sends its string to FirebaseRepository.forgotPassword and shows the outcome in an alert. When
 * BaseConfig.isDebug is set, a long press on the logo fills both fields with fixed values.
 */
package com.torvivex.sophie.homies.ui.screens.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.components.RecoveryPasswordDialog;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.helpers.OnDialogConfirmed;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.services.FirebaseRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.ui.BaseActivity;
import com.torvivex.sophie.homies.ui.screens.home_private.HomeActivity;
import com.torvivex.sophie.homies.ui.screens.register.RegisterActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener, OnDialogConfirmed<String> {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Shown when a login attempt starts and hidden on each way that attempt ends: empty input,
     * success and failure.
     */
    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.progressbar = (ProgressBar) findViewById(R.id.progressBar);

        // The login button is the only view given this activity as its click listener, so onClick
        // below handles nothing but login.
        Button btn = (Button) findViewById(R.id.bt_check_login);
        btn.setOnClickListener(this);

        // Only in debug builds of the config does the logo get the long-press handler that
        // prefills the form.
        if (BaseConfig.isDebug) {
            generateDummyData();
        }

        // The fragment tag "recoveryPass" is the name the dialog is registered under in the
        // fragment manager.
        View passwordRemember = this.findViewById(R.id.requestPass);
        passwordRemember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecoveryPasswordDialog newFragment = new RecoveryPasswordDialog();
                newFragment.show(getFragmentManager(), "recoveryPass");
            }
        });
    }

    @Override
    public void onDialogConfirmed(String item) {
        // The confirmed string goes unchanged to forgotPassword as the address to reset. Success
        // and failure each show an alert, and neither touches the login form or its progress bar.
        FirebaseRepository.getInstance().forgotPassword(item, new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                BaseConfig.alertView(LoginActivity.this, "E-email enviado", "Hemos enviado un e-mail a tu dirección de correo electrónico con las instrucciones para recuperar tu contraseña.").show();
            }

            @Override
            public void onFailed(BaseResponse result) {
                BaseConfig.alertView(LoginActivity.this, "Error encontrado", "No conseguimos encontrar la dirección. Prueba más tarde").show();
            }
        });
    }

    /**
     * Public with a single View parameter, which is the signature Android requires for a method
     * named in a layout's android:onClick attribute.
     */
    public void goToRegister(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Shown before validation, so the empty-input branch below has to hide it again before
        // returning.
        this.progressbar.setVisibility(View.VISIBLE);

        final TextInputEditText usernameField = (TextInputEditText) findViewById(R.id.email);
        final TextInputEditText passwordField = (TextInputEditText) findViewById(R.id.pass);

        String email = String.valueOf(usernameField.getText());
        String password = passwordField.getText().toString();

        // Both fields get an error when either one is empty. For example, with an email filled in
        // and an empty password, the email field still shows "Email inválido".
        if (email.isEmpty() || password.isEmpty()) {
            progressbar.setVisibility(View.GONE);
            usernameField.setError("Email inválido");
            passwordField.setError("Password inválida");
            return;
        }

         FirebaseRepository.getInstance().loginUser(email, password, new OnResultCallback<BaseResponse>() {
             @Override
             public void onSuccess(BaseResponse result) {
                 progressbar.setVisibility(View.GONE);
                 Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                 startActivity(intent);
                 // finish() drops the login screen from the back stack, so pressing Back in
                 // HomeActivity does not return here.
                 finish();
             }

             @Override
             public void onFailed(BaseResponse result) {
                 // The same generic toast is shown whatever the failed result holds.
                 progressbar.setVisibility(View.GONE);
                 Toast.makeText(LoginActivity.this, "Oh, oh, ha ocurrido un error", Toast.LENGTH_SHORT).show();
             }
         });
    }

    /**
     * DebugMode
     */
    private void generateDummyData() {

        ImageView logo = (ImageView) findViewById(R.id.iv_logo);
        // Returning true marks the long press as handled; the fields are overwritten each time it
        // fires.
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextInputEditText usernameField = (TextInputEditText) findViewById(R.id.email);
                TextInputEditText passwordField = (TextInputEditText) findViewById(R.id.pass);
                usernameField.setText("demo.user@mail.example");
                passwordField.setText("PASSWORD_PLACEHOLDER");
                return true;
            }
        });
    }

}

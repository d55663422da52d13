/*
 * Runs the family step after sign-up, where the user either creates a new family or joins one they
 * were invited to. Two panels in one layout, the create form and the join form, are swapped by
 * `displayCreateForm` and `displayFamilyAlreadyCreated`. `saveFamily` stores a family whose only
 * member is the current user and then opens `InviteActivity`. `includeMe` chains three async
 * calls: load the user, check the invitation by email and family name, then add the user to that
 * family and open `HomeActivity`. Pressing Back signs the user out before leaving.
 */
package com.torvivex.sophie.homies.ui.screens.register;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Family;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.FirebaseRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.BaseActivity;
import com.torvivex.sophie.homies.ui.screens.home_private.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class FamilyCreatedActivity extends BaseActivity {
    private static final String TAG = FamilyCreatedActivity.class.getSimpleName();
    /**
     * Made visible when `includeMe` starts its lookup; each final callback of that chain hides it
     * again.
     */
    public View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_created);

        // The create button only swaps panels; saving happens from `bt_next`.
        View view = findViewById(R.id.bt_create_family);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayCreateForm();
            }
        });
        final View addToFamily = findViewById(R.id.bt_add_to_family);
        addToFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFamilyAlreadyCreated(v);
            }
        });

        // `bt_next` sits in the create panel, so `saveFamily` reads that panel's name field.
        final View invite = findViewById(R.id.bt_next);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFamily();
            }
        });
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Starts three nested async calls, each launched from the previous callback. `getUser` takes
     * only a success callback, so if it never succeeds the later steps never run.
     */
    public void includeMe(View view) {
        // Reads `family_name` from the join panel, which is a different field from
        // `et_family_name` in the create form.
        final EditText et = findViewById(R.id.family_name);
        final String familyName = String.valueOf(et.getText());
        Log.d(TAG, "Looking for family..." + familyName);
        progressBar.setVisibility(View.VISIBLE);

        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> result) {
                // The user's email is the key for the invitation check and for joining, so both
                // later calls use this same value.
                final String email = result.getResponse().getEmail();
                FamilyRepository.getInstance().isInvitedToFamily(email, familyName,
                        new OnResultCallback<BaseResponse<Family>>() {
                    @Override
                    public void onSuccess(BaseResponse<Family> family) {
                        Log.d(TAG, "Family found");
                        // Passes the family object returned by the invitation check, not the typed
                        // name, so the join targets the record that was matched.
                        FamilyRepository.getInstance().saveOnFamily(family.getResponse(), email,
                                new OnResultCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(FamilyCreatedActivity.this,
                                        "Bienvenido", Toast.LENGTH_SHORT).show();
                                Log.d(TAG, "Family saved");
                                Intent intent = new Intent(FamilyCreatedActivity.this, HomeActivity.class);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so Back from
                                // `HomeActivity` does not return to the family step.
                                finish();
                            }

                            @Override
                            public void onFailed(BaseResponse result) {
                                progressBar.setVisibility(View.GONE);
                                BaseConfig.alertView(FamilyCreatedActivity.this, "\u00a1No conseguimos a\u00f1adirte!",
                                        "La familia existe, y has sido invitado, pero algo en " +
                                                "nuestros servidores est\u00e1 fallando. Estamos trabajando para solucionarlo.").show();
                            }
                        });
                    }

                    @Override
                    public void onFailed(BaseResponse<Family> result) {
                        progressBar.setVisibility(View.GONE);
                        BaseConfig.alertView(FamilyCreatedActivity.this, "\u00a1No hemos encontrado la familia!",
                                "Lo sentimos mucho. No encontramos la familia que indicas, o no has sido" +
                                        " invitado a ella. Prueba con otra o crea tu propia familia.").show();
                    }
                });
            }
        }, false);
    }

    @Override
    public void onBackPressed() {
        // Sign-out runs before the default Back handling, so the previous screen opens with no
        // signed-in user.
        FirebaseRepository.getInstance().signOut();
        super.onBackPressed();
    }

    /**
     * Hides the create form and shows the join form; the view argument is not used.
     */
    public void displayFamilyAlreadyCreated(View view) {
        findViewById(R.id.form_create_family).setVisibility(View.GONE);
        findViewById(R.id.add_to_family).setVisibility(View.VISIBLE);
    }

    private void displayCreateForm() {
        findViewById(R.id.form_create_family).setVisibility(View.VISIBLE);
        findViewById(R.id.add_to_family).setVisibility(View.GONE);
    }

    /**
     * Builds and stores a new family from the create form, then moves on to inviting people on
     * success.
     */
    private void saveFamily() {
        final EditText familyName = findViewById(R.id.et_family_name);

        List<String> members = new ArrayList<>();
        // The creator's uid is the first and only member when the family is created; invited users
        // join later through `includeMe`.
        members.add(UserRepository.getInstance().getUserUid());

        // An empty name field becomes an empty string, because `getText` is converted with
        // `String.valueOf`.
        Family family = new Family(String.valueOf(familyName.getText()), members, null);
        FamilyRepository.getInstance().saveNewFamily(family, new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                Toast.makeText(FamilyCreatedActivity.this,
                        "Familia creada", Toast.LENGTH_SHORT).show();

                // On success the user goes straight to `InviteActivity`; finishing keeps Back from
                // reopening this form.
                Intent intent = new Intent(FamilyCreatedActivity.this, InviteActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(BaseResponse result) {
                // On failure the user stays on this screen and the form keeps its text, so
                // pressing the button again retries.
                BaseConfig.alertView(FamilyCreatedActivity.this, "Error encontrado", "No hemos podido crear familia. Por favor, prueba m\u00e1s tarde").show();
                Log.e(TAG, "We failed saving family");
            }
        });
    }
}

/*
 * Collects email addresses as removable tags and saves them as invitations to the current user's
 * family. `addPeople` checks each typed address before adding it as a tag. `invitePeople` sends
 * the whole tag list, together with the family read from the user record, to `FamilyRepository`. A
 * dialog then reports the result. Every path that leaves the screen, including Back, opens
 * `HomeActivity` and finishes this one.
 */
package com.torvivex.sophie.homies.ui.screens.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.BaseActivity;
import com.torvivex.sophie.homies.ui.screens.home_private.HomeActivity;

import java.util.List;
import java.util.Objects;

public class InviteActivity extends BaseActivity {
    private static final String TAG = InviteActivity.class.getSimpleName();
    /**
     * Holds the pending invitations; its tag list is the only store of addresses until
     * `invitePeople` sends them.
     */
    TagContainerLayout mTagContainerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_invite);
        mTagContainerLayout = (TagContainerLayout) findViewById(R.id.tags);
        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Tapping a tag removes it, which is the only way to undo an address that was
                // added.
                mTagContainerLayout.removeTag(position);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }

        });
        // `loading` is not declared in this class, so it is a field inherited from `BaseActivity`.
        // It is set here before `startLoading` or `stopLoading` can be called.
        loading = findViewById(R.id.progressBar);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * With no tags, nothing happens and no message is shown; otherwise the family id comes from a
     * fresh user lookup rather than from earlier screens.
     */
    public void invitePeople(View view) {
        final List<String> tagsList = mTagContainerLayout.getTags();

        if (tagsList != null && !tagsList.isEmpty()) {
            startLoading();
            UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
                @Override
                public void onSuccess(BaseResponse<User> result) {
                    // `tagsList` is the list taken when the button was pressed; tags changed while
                    // the request runs are not included.
                    FamilyRepository.getInstance().addInvitationsToFamily(tagsList,
                            result.getResponse().getFamily(), new OnResultCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse result) {
                            stopLoading();
                            AlertDialog.Builder dialog = BaseConfig.alertView(InviteActivity.this,
                                    "\u00a1Invitaciones guardadas!",
                                    "Hemos guardado las invitaciones. Dile a tus compa\u00f1eros el nombre" +
                                            " de tu familia y p\u00eddeleles que se registren en la app para unirse");
                            // The dialog button, not the save result itself, moves the user on to
                            // `HomeActivity`.
                            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(InviteActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            dialog.show();
                        }

                        @Override
                        public void onFailed(BaseResponse result) {
                            stopLoading();
                            AlertDialog.Builder dialog = BaseConfig.alertView(InviteActivity.this,
                                    "Error!", "No conseguimos enviar tus invitaciones. \u00bfQuieres probar m\u00e1s tarde?");
                            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(InviteActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            // "Volver" only closes the dialog, leaving the tags in place so the
                            // user can retry.
                            dialog.setNegativeButton("Volver", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            dialog.show();
                            Log.e(TAG, "We can't invite people! Don't know why");
                        }
                    });
                }
            }, false);
        }
    }

    /**
     * The check runs inside the `getUser` callback because the user's own email is needed. The tag
     * is therefore added only after that lookup succeeds.
     */
    public void addPeople(View view) {
        final EditText et = findViewById(R.id.invite_email);
        final String email = String.valueOf(et.getText());
        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> result) {
                // There are three reasons to reject an address: it is the user's own, it is empty,
                // or it is already a tag. For example, with tags ["a@x"], typing "a@x" fails
                // `isAlreadyInvited`, and the alert is shown.
                if (Objects.equals(email, result.getResponse().getEmail()) ||
                        (email == null || email.isEmpty()) ||
                        isAlreadyInvited(email)) {
                    Log.d(TAG, "Error user already invited, or current user or empty");
                    // Empty input is dropped without a message. The user's own address and
                    // duplicates both get the same "already invited" alert.
                    if (email != null && !email.isEmpty()) {
                        BaseConfig.alertView(InviteActivity.this, "\u00a1No puede ser!", "Este usuario ya est\u00e1 invitado").show();
                    }
                } else {
                    mTagContainerLayout.addTag(email);
                }
            }
        }, false);
    }

    /**
     * Linear scan with exact, case-sensitive `String` equality, so "A@x" and "a@x" count as
     * different addresses.
     */
    private boolean isAlreadyInvited(String email) {
        boolean exists = false;
        List<String> tags = mTagContainerLayout.getTags();
        for (String tag : tags) {
            if (Objects.equals(tag, email)) {
                exists = true;
                break;
            }
        }
        return exists;
    }
}

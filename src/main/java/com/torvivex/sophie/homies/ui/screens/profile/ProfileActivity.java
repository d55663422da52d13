/*
 * Shows the user's profile. loadUser fetches the user, then displayData fills in name, email and
 * score, sets the avatar and starts three independent requests for the family name, the member
 * list and the invited names. The edit menu item opens EditProfile for request 199 with the
 * current name and image; a RESULT_OK answer makes updateUser fetch the user again and refresh
 * name, avatar and members. The floating button opens InviteActivity. The user field is shared by
 * all of these and stays null until the first fetch returns.
 */
package com.torvivex.sophie.homies.ui.screens.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.UserFamilyAdapter;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Family;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.BaseActivityBack;
import com.torvivex.sophie.homies.ui.screens.register.InviteActivity;

import java.util.List;

public class ProfileActivity extends BaseActivityBack {
    private static final String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Hidden when a user result arrives; nothing in this class shows it again.
     */
    private View progressBar;
    private User user;
    /**
     * Replaced by setRecycler each time the member list loads.
     */
    private UserFamilyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        progressBar = findViewById(R.id.progressBar);
        setUpActionBar("Mi perfil");
        setUpFloatingButton();
        loadUser();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:
                // Ignored until loadUser has returned the user.
                if (user == null) break;
                Intent intent = new Intent(this, EditProfile.class);
                intent.putExtra("USER_NAME", user.getName());
                intent.putExtra("USER_IMG", user.getDefaultImg());
                // The request code 199 has to match the check in onActivityResult.
                startActivityForResult(intent, 199);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 199) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK triggers a refresh; a cancelled or failed edit leaves the shown
                // data as it is.
                updateUser();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "Edition was failed or cancelled");
            }
        }
    }

    private void loadUser() {
        // The two user fetches differ only in this flag: false here and true in updateUser.
        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> result) {
                progressBar.setVisibility(View.GONE);
                user = result.getResponse();
                displayData();
            }
        }, false);
    }

    private void updateUser() {
        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
            @Override
            public void onSuccess(BaseResponse<User> result) {
                progressBar.setVisibility(View.GONE);
                user = result.getResponse();
                // Email, score, family name and invited list are not redrawn; EditProfile changes
                // only the name and image.
                TextView name = (TextView) findViewById(R.id.tv_name);
                name.setText(user.getName());
                setProfileImage();
                getFamilyMembers();
            }
        }, true);
    }


    private void displayData() {
        TextView name = (TextView) findViewById(R.id.tv_name);
        name.setText(user.getName());

        TextView email = (TextView) findViewById(R.id.tv_email);
        email.setText(user.getEmail());

        TextView points = (TextView) findViewById(R.id.tv_points);
        points.setText(String.valueOf(user.getScore()));

        setProfileImage();
        getFamily();
        getFamilyMembers();
        // The user's family value is passed as the uid for the invited lookup, while the other two
        // family requests take no argument.
        getFamilyInvited(user.getFamily());
    }

    private void setProfileImage() {
        // Unlike EditProfile, there is no check for 0 here; the value goes to ImageHelper as it
        // is.
        int idResource = ImageHelper.getImageFromNumber(user.getDefaultImg());
        ImageView img = (ImageView) findViewById(R.id.iv_profile);
        img.setImageResource(idResource);
    }

    private void getFamily() {
        FamilyRepository.getInstance().getFamily(new OnSuccessCallback<BaseResponse<Family>>() {
            @Override
            public void onSuccess(BaseResponse<Family> result) {
                TextView family = (TextView) findViewById(R.id.tv_family_name);
                // Adds the prefix "Familia " to the fetched family name.
                family.setText("Familia " + result.getResponse().getName());
            }
        });
    }

    private void getFamilyMembers() {
        FamilyRepository.getInstance().getAllFamilyMembers(new OnResultCallback<BaseResponse<List<User>>>() {
            @Override
            public void onSuccess(BaseResponse<List<User>> result) {
                setRecycler(result.getResponse());
            }

            @Override
            public void onFailed(BaseResponse<List<User>> result) {
                Log.e(TAG, "No users found");
            }
        });
    }

    private void getFamilyInvited(String uid) {
        FamilyRepository.getInstance().getFamilyInvited(uid, new OnResultCallback<BaseResponse<List<String>>>() {
            @Override
            public void onSuccess(BaseResponse<List<String>> result) {
                TextView invitedList = (TextView) findViewById(R.id.tv_list_invited);
                String names = "";
                // Each element adds a space, the element and a comma. For example, ["x","y"]
                // builds " x, y,", and the trim below turns it into " x, y" while keeping the
                // leading space.
                for (String element : result.getResponse())
                    names += " " + element + ",";

                // An empty list leaves names as "", and the length check skips the trim.
                if (names.length() > 0 && names.charAt(names.length() - 1) == ',')
                    names = names.substring(0, names.length() - 1);

                invitedList.setText(names);
            }

            // On failure the invited text view keeps whatever text it already shows.
            @Override
            public void onFailed(BaseResponse<List<String>> result) {
            }
        });
    }

    private void setRecycler(List<User> users) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.members);
        // Members scroll horizontally. A new layout manager and adapter are made on each call, so
        // a refresh from updateUser replaces the list instead of updating it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserFamilyAdapter(users);
        recyclerView.setAdapter(adapter);
    }

    private void setUpFloatingButton() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, InviteActivity.class);
                startActivity(intent);
            }
        });
    }
}

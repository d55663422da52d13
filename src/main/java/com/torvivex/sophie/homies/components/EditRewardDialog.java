/*
 * Builds a dialog for creating or editing a reward, with a name, a point value and a colour picked
 * from ImageHelper's list. When arguments are present they fill in the fields and change the
 * title. An "ID" argument makes confirm edit that reward instead of saving a new one. On confirm
 * the points are parsed and the current user is fetched. Then a Reward carrying the selected
 * colour's hex code goes to the reward repository, and the host activity is told of the result.
 */
package com.torvivex.sophie.homies.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.SpinnerColorAdapter;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.helpers.OnDialogConfirmed;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Color;
import com.torvivex.sophie.homies.models.Reward;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.RewardRepository;
import com.torvivex.sophie.homies.services.UserRepository;

import java.util.List;

public class EditRewardDialog extends DialogFragment {
    private OnDialogConfirmed<Reward> listener;
    private List<Color> colors;
    private String id;
    private String defaultSpinner;
    private String color;

    public EditRewardDialog() {
        // The colour list is loaded once, at construction, and its order sets the spinner
        // positions.
        colors = ImageHelper.getColors();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity does not implement OnDialogConfirmed.
        listener = (OnDialogConfirmed) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_reward, null);

        // Must come before setUpSpinner, so defaultSpinner is set before the first selection is
        // worked out.
        setPreviousData(view);
        setUpSpinner(view);

        // Copied into a final local so the click callback can read it. Inside onClick, the
        // parameter named id is the button id and hides this field.
        final String previousId = id;

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                // Add action buttons
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        EditText etName = (EditText) ((AlertDialog) dialog).findViewById(R.id.et_reward_name);
                        EditText etPuntos = (EditText) ((AlertDialog) dialog).findViewById(R.id.et_reward_points);
                        final String name = String.valueOf(etName.getText());
                        // Empty or non-numeric points are told to the user, and nothing is saved.
                        final int points;
                        try {
                            // Integer.parseInt accepts only an optional sign and decimal digits.
                            // "12" gives 12, while "1.5", " 3" or a value beyond the int range all
                            // throw.
                            points = Integer.parseInt(String.valueOf(etPuntos.getText()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), "La puntuación no es válida", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Name and points are fixed as finals before this asynchronous call; the
                        // Reward is built only after the user fetch succeeds.
                        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
                            @Override
                            public void onSuccess(BaseResponse<User> result) {
                                // color holds the hex code of the last selected entry, and stays
                                // null if no selection event has fired.
                                Reward item = new Reward(null, name, points, color);
                                if (previousId != null) {
                                    editReward(item, previousId);
                                } else {
                                    saveNewReward(item);
                                }
                            }
                        }, false);


                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditRewardDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    private void setPreviousData(View view) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.id = bundle.getString("ID", null);
            String rewardName = bundle.getString("NAME", null);
            // Points arrive as a string argument and go straight into the field, so they are
            // parsed only on confirm.
            String points = bundle.getString("POINTS", null);
            defaultSpinner = bundle.getString("COLOR", null);

            EditText et = (EditText) view.findViewById(R.id.et_reward_points);
            et.setText(points);
            et = (EditText) view.findViewById(R.id.et_reward_name);
            et.setText(rewardName);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            tv.setText("Modificar recompensa");
        }
    }

    private void setUpSpinner(View view) {
        LayoutInflater inflator = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SpinnerColorAdapter adapter = new SpinnerColorAdapter(getActivity(), inflator, colors);
        Spinner spTypes = ((Spinner) view.findViewById(R.id.sp_types));
        spTypes.setAdapter(adapter);
        spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View vies, int position, long id) {
                // Stores the hex string rather than the Color object; the positions match colors
                // because the adapter is built from that list.
                color = colors.get(position).getHex();
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        int position = getPosition();
        if (position >= 0) {
            spTypes.setSelection(getPosition());
        }
    }

    private int getPosition() {
        int result = -1;
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).equals(defaultSpinner)) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void saveNewReward(final Reward item) {
        RewardRepository.getInstance().saveNewReward(item, new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                // Every success callback for a new reward notifies the host, whatever status it
                // carries.
                listener.onDialogConfirmed(item);
            }

            @Override
            public void onFailed(BaseResponse result) {

            }
        });
    }

    private void editReward(final Reward item, String id) {
        RewardRepository.getInstance().editReward(item, id, new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                // Edits notify the host only when the status is OK_NO_ERRORS.
                if (result.getStatus() != BaseResponse.Status.OK_NO_ERRORS) return;
                listener.onDialogConfirmed(item);
            }

            @Override
            public void onFailed(BaseResponse result) {

            }
        });
    }
}

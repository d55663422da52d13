/*
 * Shows a dialog where the user picks a family member for a task; on confirm it asks the task
 * repository to assign the task to that member. On creation the dialog reads the task id from its
 * arguments, then fetches the members asynchronously. The spinner is filled only when that fetch
 * succeeds, and choosing an entry stores the chosen user. The host activity must implement
 * OnDialogConfirmed: it is cast on creation and later called with the member's id once the
 * assignment returns an OK status.
 */
package com.torvivex.sophie.homies.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.SpinnerUserAdapter;
import com.torvivex.sophie.homies.helpers.OnDialogConfirmed;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.TaskRepository;

import java.util.ArrayList;
import java.util.List;

public class AssignDialog extends DialogFragment {
    private OnDialogConfirmed<String> listener;
    private String uid;
    /**
     * Holds the names in the same order as userMembers. The fetch callback fills it, and it is
     * used to find a default spinner position.
     */
    private String[] familyMembers;
    private List<User> userMembers = new ArrayList<>();
    private String defaultSpinner;
    /**
     * Set by the spinner's selection listener; the positive button reads its user id as the
     * assignee.
     */
    private User selected;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity does not implement OnDialogConfirmed.
        listener = (OnDialogConfirmed) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_assign, null);

        // Must run before the positive button can fire, because that click sends uid as the task
        // to assign; uid stays null when there is no "ID" argument.
        setPreviousData();



        // The result can arrive after the dialog is built. The view is final, so the callback can
        // fill the spinner inside the layout that was already inflated.
        FamilyRepository.getInstance().getAllFamilyMembers(new OnResultCallback<BaseResponse<List<User>>>() {
            @Override
            public void onSuccess(BaseResponse<List<User>> result) {
                userMembers = result.getResponse();
                familyMembers = new String[userMembers.size()];
                for (int i = 0; i < userMembers.size(); i++) {
                    familyMembers[i] = userMembers.get(i).getName();
                }
                setUpSpinner(view);
            }

            @Override
            public void onFailed(BaseResponse<List<User>> result) {
                Log.d("AssignDialog", "Algo ha fallado al obtener los miembros de la familia");
                // If the members fail to load, the dialog is closed, since there would be nothing
                // to choose from.
                getDialog().cancel();
            }
        });


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                // Add action buttons
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Assigns to the selected member; if the members have not loaded, selected
                        // is still null and nothing is assigned.
                        if (selected == null) return;
                        TaskRepository.getInstance().assignTask(uid, selected.getUserID(), new OnSuccessCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                // Any status other than OK_NO_ERRORS stops here, so the host is
                                // told only about completed assignments.
                                if (result.getStatus() != BaseResponse.Status.OK_NO_ERRORS) return;
                                listener.onDialogConfirmed(selected.getUserID());
                            }
                        });
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AssignDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    private void setPreviousData() {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            uid = bundle.getString("ID", null);
        }

    }

    private void setUpSpinner(View view) {
        LayoutInflater inflator = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SpinnerUserAdapter adapter = new SpinnerUserAdapter(getActivity(), inflator, userMembers);
        Spinner spTypes = ((Spinner) view.findViewById(R.id.sp_types));
        spTypes.setAdapter(adapter);
        spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View vies, int position, long id) {
                // The positions match userMembers, because the adapter is built from that same
                // list.
                selected = userMembers.get(position);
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

    /**
     * Linear search for the first name equal to defaultSpinner, returning -1 when none matches.
     * For example, names ["a", "b"] with default "b" give 1. A null default never matches and
     * gives -1.
     */
    private int getPosition() {
        int result = -1;
        for (int i = 0; i < familyMembers.length; i++) {
            if (familyMembers[i].equals(defaultSpinner)) {
                result = i;
                break;
            }
        }
        return result;
    }
}

/*
 * Builds a dialog for creating or renaming a list, with a name and a type chosen from ListType.
 * When arguments are present they fill in the name, preselect the type and switch the title to
 * edit mode. An "ID" argument makes confirm edit that list instead of creating a new one. On
 * confirm it fetches the current user, then builds a UserList with today's date and the selected
 * type and sends it to the list repository. The host activity hears of it only through the
 * repository's success callback.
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

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.SpinnerAdapter;
import com.torvivex.sophie.homies.helpers.OnDialogConfirmed;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.models.UserList;
import com.torvivex.sophie.homies.services.ListRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditListDialog extends DialogFragment {
    private String[] typeStrings;
    private OnDialogConfirmed<UserList> listener;
    private String id;
    private String defaultSpinner;
    private ListType type;

    /**
     * FOOD is the type used when no spinner selection ever fires. The spinner shows the names in
     * the order ListType.getNames returns them.
     */
    public EditListDialog(){
        type = ListType.FOOD;
        typeStrings = ListType.getNames();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity does not implement OnDialogConfirmed.
        listener = (OnDialogConfirmed) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_list_catalog, null);

        // Must run before setUpSpinner, because it sets defaultSpinner, which the spinner uses for
        // its first selection.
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
                        EditText et = (EditText) ((AlertDialog) dialog).findViewById(R.id.et_list_name);
                        final String name = String.valueOf(et.getText());

                        UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
                            @Override
                            public void onSuccess(BaseResponse<User> result) {
                                // Built inside the user callback, so nothing is saved until that
                                // fetch succeeds; type is whatever was selected at that moment.
                                final UserList item = new UserList(null, name, generateDate(), type);
                                if (previousId != null) {
                                    editList(item, previousId);
                                } else {
                                    saveNewList(item);
                                }
                            }
                        }, false);


                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditListDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    private void setPreviousData(View view) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Missing keys give null. A bundle without "ID" still fills in the fields and changes
            // the title, but confirm then saves a new list.
            this.id = bundle.getString("ID", null);
            String listName = bundle.getString("NAME", null);
            defaultSpinner = bundle.getString("TYPE", null);

            EditText et = (EditText) view.findViewById(R.id.et_list_name);
            et.setText(listName);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            tv.setText("Modificar lista");
        }
    }


    private String generateDate() {
        // Uses the default locale and time zone. For example, the fifth day of the third month
        // gives "05/03/" followed by the four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date today = Calendar.getInstance().getTime();
        return dateFormat.format(today);
    }

    private void setUpSpinner(View view) {
        LayoutInflater inflator = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), inflator, typeStrings, false);
        Spinner spTypes = ((Spinner) view.findViewById(R.id.sp_types));
        spTypes.setAdapter(adapter);
        spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View vies, int position, long id) {
                // Maps the shown name back to its enum value; the positions line up with
                // typeStrings because the adapter is built from that array.
                type = ListType.getType(typeStrings[position]);
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The type is preselected only when its name appears in typeStrings; otherwise the spinner
        // keeps its default.
        int position = getPosition();
        if (position >= 0) {
            spTypes.setSelection(getPosition());
        }
    }

    /**
     * Returns the index of the first name equal to defaultSpinner, or -1. A null default never
     * matches.
     */
    private int getPosition() {
        int result = -1;
        for (int i = 0; i < typeStrings.length; i++) {
            if (typeStrings[i].equals(defaultSpinner)) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void saveNewList(final UserList item) {
        ListRepository.getInstance().saveNewList(item, new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                // The host receives the locally built item, not data from the response.
                listener.onDialogConfirmed(item);
            }

            @Override
            public void onFailed(BaseResponse result) {

            }
        });
    }

    private void editList(final UserList item, String id) {
        ListRepository.getInstance().editList(item, id, new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                // As with saving, the host receives the item built in this dialog.
                listener.onDialogConfirmed(item);
            }

            @Override
            public void onFailed(BaseResponse result) {

            }
        });
    }
}

package com.torvivex.sophie.homies.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.OnDialogConfirmed;

/**
 * Dialog that asks for the e-mail address whose password should be recovered and hands it to the
 * hosting activity.
 */
public class RecoveryPasswordDialog extends DialogFragment {
    /**
     * Set anew in every onCreateDialog, so it points at the current activity after recreation.
     */
    private OnDialogConfirmed<String> listener;

    /**
     * Fragments are recreated through this public no-argument constructor, so it must stay.
     */
    public RecoveryPasswordDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The hosting activity must implement OnDialogConfirmed, or this cast throws
        // ClassCastException.
        listener = (OnDialogConfirmed) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_recovery_password, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setTitle("Recuperar contraseña")
                .setMessage("Introduce tu e-mail y te enviaremos las instrucciones")
                .setView(view)
                // Add action buttons
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Read at the moment of the press, so the text is whatever the field holds
                        // then, even if nothing was typed.
                        EditText et = (EditText) view.findViewById(R.id.et_recovery_email);
                        // The address is passed as typed; the host decides what to do with it.
                        listener.onDialogConfirmed(String.valueOf(et.getText()));
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling sends nothing to the listener.
                        RecoveryPasswordDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }
}

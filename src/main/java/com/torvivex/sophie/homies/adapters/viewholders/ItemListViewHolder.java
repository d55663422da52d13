/*
 * Gives a list row inline editing. Tapping the text swaps it for an edit field filled with the
 * same text. The row swaps back either when the field loses focus or when the keyboard's done
 * action is pressed. The checkbox is disabled for the whole edit. The listeners are installed once
 * in the constructor, so they stay with the holder while it is rebound.
 */
package com.torvivex.sophie.homies.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;

public class ItemListViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public EditText editText;
    public CheckBox checkBox;

    public ItemListViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.item_text);
        editText = (EditText) itemView.findViewById(R.id.item_edit_text);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

        // Must follow the lookups above, because it calls setters on text and editText and would
        // fail if those fields were still null.
        switchEditAndText();
    }

    private void switchEditAndText() {
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setVisibility(View.GONE);
                editText.setText(text.getText());
                editText.setVisibility(View.VISIBLE);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                checkBox.setEnabled(false);
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus discards the edit: the typed text is not copied back, and only the
                // done action below commits it.
                if (!hasFocus) {
                    editText.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    checkBox.setEnabled(true);

                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returning true marks the done action as handled; any other action returns
                    // false and is left to the default handling.
                    text.setText(String.valueOf(editText.getText()));
                    editText.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    checkBox.setEnabled(true);
                    return true;
                }
                return false;
            }
        });
    }
}

/*
 * Caches the text, edit field, checkbox and container of a summary list row. Unlike the editable
 * list row holder, it installs no listeners, so the holder itself never switches between the text
 * and the edit field.
 */
package com.torvivex.sophie.homies.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;

public class ItemSummaryListViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public EditText editText;
    public CheckBox checkBox;
    public View container;

    public ItemSummaryListViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.item_text);
        editText = (EditText) itemView.findViewById(R.id.item_edit_text);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        container = itemView.findViewById(R.id.container);
    }
}

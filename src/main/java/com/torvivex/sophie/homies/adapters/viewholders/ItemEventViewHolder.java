/*
 * Holds the views of one event row and offers three setters that change its look: a greyed-out
 * disabled state, the visibility of an edit marker and whether a time is shown. Each setter
 * changes only the views it names, so a recycled row keeps any state an earlier bind left on the
 * others.
 */
package com.torvivex.sophie.homies.adapters.viewholders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;

public class ItemEventViewHolder extends RecyclerView.ViewHolder {
    public TextView time;
    public TextView title;
    public ImageView iconType;
    public View row;
    public View editable;

    public ItemEventViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        iconType = (ImageView) itemView.findViewById(R.id.event_icon);
        row = itemView.findViewById(R.id.row);
        editable = itemView.findViewById(R.id.editable);

    }

    /**
     * Disabling overwrites the title with a fixed placeholder text. Enabling restores only the
     * colours, so the caller must set the title text again after re-enabling a row.
     */
    public void isDisabled(Context ctx, boolean disable) {
        if (disable) {
            title.setTextColor(ContextCompat.getColor(ctx, R.color.colorDisable));
            title.setText("Ninguno");
            iconType.setColorFilter(ContextCompat.getColor(ctx, R.color.colorDisable));
        } else {
            title.setTextColor(ContextCompat.getColor(ctx, R.color.colorFontDefault));
            iconType.setColorFilter(null);
        }
    }

    public void isEditable(boolean edit) {
        title.setVisibility(View.VISIBLE);
        if (edit) {
            editable.setVisibility(View.VISIBLE);
        } else {
            editable.setVisibility(View.GONE);
        }
    }

    public void hasTime(boolean time) {
        if (time) {
            this.time.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared before the view is hidden, so a recycled row cannot show a stale
            // time if it is made visible later without new text.
            this.time.setText("");
            this.time.setVisibility(View.GONE);
        }
    }
}

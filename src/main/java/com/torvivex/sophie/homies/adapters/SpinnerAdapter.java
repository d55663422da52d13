/*
 * Supplies spinner rows from an array of type names, each row showing the name and an icon looked
 * up from that name. A constructor flag picks whether the name is resolved through ListType or
 * ExpenseType. getItem returns null and getItemId returns 0, so callers must use the selected
 * position to index their own array.
 */
package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.components.ExpenseType;
import com.torvivex.sophie.homies.components.ListType;

public class SpinnerAdapter extends android.widget.BaseAdapter {

    private String[] list;
    private LayoutInflater inflater;
    private Context ctx;
    private boolean useExpenseImages;

    public SpinnerAdapter(Context ctx, LayoutInflater inflater, String[] list, boolean useExpenseImages) {
        this.inflater = inflater;
        this.list = list;
        this.ctx = ctx;
        this.useExpenseImages = useExpenseImages;
    }

    @Override
    public int getCount() {
        // The array length is the row count, so the array must not be null.
        return list.length;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as is; inflation happens only when none is offered, and
        // text and icon are then overwritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_spinner, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tv_type);
        tv.setText(list[position]);

        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_type);
        // The displayed name is mapped back to an enum with getType, and that enum picks the
        // drawable, so each string must be one the chosen enum recognises.
        if (!useExpenseImages) {
            ListType type = ListType.getType(list[position]);
            iv.setImageDrawable(ListType.getIconForListType(ctx, type));
        } else {
            ExpenseType type = ExpenseType.getType(list[position]);
            iv.setImageDrawable(ExpenseType.getIconForListType(ctx, type));
        }

        return convertView;
    }

}

package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.models.Color;

import java.util.List;

/**
 * Spinner adapter listing the reward colours by name, each with a swatch tinted in that colour.
 * The list is held by reference, so outside changes show only when the spinner redraws.
 */
public class SpinnerColorAdapter extends android.widget.BaseAdapter {

    /**
     * The list is not copied, so adding or removing colours outside changes what getCount and
     * getView see.
     */
    private List<Color> list;
    private LayoutInflater inflater;
    private Context ctx;

    public SpinnerColorAdapter(Context ctx, LayoutInflater inflater, List<Color> list) {
        this.inflater = inflater;
        this.list = list;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * getItem returns null and getItemId returns 0, so the selected colour must be read as
     * list.get(position).
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Both views are set on every call, so a recycled row never keeps the previous colour's name
     * or tint.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions run from 0 to getCount() - 1, so this index is always inside the list.
        Color item = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_spinner, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tv_type);
        tv.setText(item.getName());

        // parseColor throws IllegalArgumentException for text it cannot read, such as a hex
        // without the leading '#', so every Color in the list needs a valid hex.
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_type);

        // The app's Color holds only the hex text; android.graphics.Color turns it into the tint.
        iv.setColorFilter(android.graphics.Color.parseColor(item.getHex()));


        return convertView;
    }
}

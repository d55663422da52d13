package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.models.Recipe;

import java.util.List;

/**
 * Spinner adapter listing recipes by name with the recipe icon. The list is held by reference, so
 * outside changes show only when the spinner redraws.
 */
public class SpinnerRecipesAdapter extends android.widget.BaseAdapter {

    private List<Recipe> list;
    private LayoutInflater inflater;
    private Context ctx;

    public SpinnerRecipesAdapter(Context ctx, LayoutInflater inflater, List<Recipe> list) {
        this.inflater = inflater;
        this.list = list;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * getItem returns null and getItemId returns 0, so the selected recipe must be read as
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
     * Only the name depends on the recipe; every row gets the same icon, set again on each call so
     * a recycled row matches.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Recipe item = list.get(position);

        // A row is inflated only when there is none to recycle; the parent supplies layout params,
        // but the row is not attached to it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_spinner, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tv_type);
        tv.setText(item.getName());

        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_type);
        iv.setImageResource(R.drawable.ic_recipes_dark);


        return convertView;
    }
}

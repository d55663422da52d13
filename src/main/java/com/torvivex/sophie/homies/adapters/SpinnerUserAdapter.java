/*
 * Supplies spinner rows for a list of users, each showing the user's name and an avatar chosen by
 * ImageHelper from the user's default image number. getItem returns null and getItemId returns 0,
 * so the selected position is the only link back to a User in the caller's list.
 */
package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.models.User;

import java.util.List;

public class SpinnerUserAdapter extends android.widget.BaseAdapter {

    private List<User> list;
    private LayoutInflater inflater;
    private Context ctx;

    public SpinnerUserAdapter(Context ctx, LayoutInflater inflater, List<User> list) {
        this.inflater = inflater;
        this.list = list;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        // The row count follows the list's current size, so the list passed in is read live rather
        // than copied here.
        return list.size();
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
        User item = list.get(position);

        // A recycled row view is reused; inflation happens only when none is offered, and name and
        // image are always overwritten.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_user_spinner, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tv_type);
        tv.setText(item.getName());

        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_type);

        // The user's default image number is converted into a drawable resource id for the avatar.
        int idResource = ImageHelper.getImageFromNumber(item.getDefaultImg());
        iv.setImageResource(idResource);


        return convertView;
    }
}

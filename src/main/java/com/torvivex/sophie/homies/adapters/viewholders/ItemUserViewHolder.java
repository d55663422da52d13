/*
 * Finds a member row's name text and profile image once by id. The boolean flag starts false on
 * each new holder, because the constructor never sets it.
 */
package com.torvivex.sophie.homies.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;

public class ItemUserViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public ImageView profileImage;
    public boolean isConfirmed;

    public ItemUserViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.item_name);
        profileImage = (ImageView) itemView.findViewById(R.id.item_profile);
    }
}

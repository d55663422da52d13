/*
 * Caches the name text, the balance text and the avatar image of one list row, found once by
 * resource id so that an adapter can rebind a recycled row without searching its views again.
 */
package com.torvivex.sophie.homies.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;

public class ItemBalanceViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public TextView balance;
    public ImageView avatar;

    public ItemBalanceViewHolder(View itemView) {
        super(itemView);

        name = (TextView) itemView.findViewById(R.id.item_text);
        balance = (TextView) itemView.findViewById(R.id.item_subtitle);
        avatar = (ImageView) itemView.findViewById(R.id.iv_icon_list);

    }
}

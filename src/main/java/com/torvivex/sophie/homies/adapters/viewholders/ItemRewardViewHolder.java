/*
 * Holds the name, points text, icon and container views of one reward row, each found once by id.
 * The points field reuses the generic subtitle id that the balance and expense rows also use.
 */
package com.torvivex.sophie.homies.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;

public class ItemRewardViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public TextView points;
    public ImageView icon;
    public View container;

    public ItemRewardViewHolder(View itemView) {
        super(itemView);

        name = (TextView) itemView.findViewById(R.id.item_text);
        points = (TextView) itemView.findViewById(R.id.item_subtitle);
        icon = (ImageView) itemView.findViewById(R.id.iv_icon_list);
        container = itemView.findViewById(R.id.container);
    }
}

/*
 * Keeps the views of one task row, found once by id: name, points, date, a profile image, the
 * container and an action button. Binding a recycled row then only sets values on these views.
 */
package com.torvivex.sophie.homies.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;

public class ItemTaskViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public TextView points;
    public TextView date;
    public ImageView profile;
    public View container;
    public View button;

    public ItemTaskViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.item_text);
        points = (TextView) itemView.findViewById(R.id.task_points);
        date = (TextView) itemView.findViewById(R.id.item_date);
        profile = (ImageView) itemView.findViewById(R.id.iv_profile);
        container = itemView.findViewById(R.id.container_list);
        button = itemView.findViewById(R.id.btn_asign);
    }
}

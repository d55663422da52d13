package com.torvivex.sophie.homies.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;

/**
 * Holds the views of one row of the list catalog: name, creation date and type icon.
 */
public class ItemListCatalogViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public TextView date;
    public ImageView icon;
    public View container;

    /**
     * The views are looked up once per row, so binding needs no search; if the row layout lacks
     * one of these ids, that field stays null.
     */
    public ItemListCatalogViewHolder(View itemView) {
        super(itemView);

        text = (TextView) itemView.findViewById(R.id.item_text);
        date = (TextView) itemView.findViewById(R.id.item_date);
        icon = (ImageView) itemView.findViewById(R.id.iv_icon_list);
        // The container takes the row's click and long click.
        container = itemView.findViewById(R.id.container_list);
    }
}

package com.torvivex.sophie.homies.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;

/**
 * Holds the views of one recipe row: name, creation date and the favourite star.
 */
public class ItemRecipeViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public TextView date;
    public View container;
    public ImageView favorite;

    /**
     * The views are found once, when the row is created; each id must be in the row layout, or its
     * field stays null.
     */
    public ItemRecipeViewHolder(View itemView) {
        super(itemView);

        text = (TextView) itemView.findViewById(R.id.item_text);
        date = (TextView) itemView.findViewById(R.id.item_date);
        // The container takes the row click; the star takes its own click.
        container = itemView.findViewById(R.id.container_list);
        favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
    }
}

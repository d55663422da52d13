/*
 * Looks up the views of one expense row once: description, date, total, icon, a balance value with
 * its title, and the container around them. An adapter can then bind data without searching the
 * view tree again.
 */
package com.torvivex.sophie.homies.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;

public class ItemExpenseViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public TextView date;
    public TextView total;
    public ImageView icon;
    public TextView balance;
    public TextView balanceTitle;
    public View container;

    public ItemExpenseViewHolder(View itemView) {
        super(itemView);

        text = (TextView) itemView.findViewById(R.id.item_text);
        date = (TextView) itemView.findViewById(R.id.item_date);
        // The total is read from the view with the generic subtitle id, the same id that the
        // balance row uses for its balance.
        total = (TextView) itemView.findViewById(R.id.item_subtitle);
        icon = (ImageView) itemView.findViewById(R.id.iv_icon_list);
        balance = (TextView) itemView.findViewById(R.id.item_balance);
        balanceTitle = (TextView) itemView.findViewById(R.id.paymentTitle);
        container = itemView.findViewById(R.id.container_list);
    }
}

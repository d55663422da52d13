/*
 * Shows a read-only preview of one list's item strings, with each checkbox forced unticked and
 * unclickable. Every row opens the same parent list in ListSelectedActivity, using the parent id
 * and name given to the constructor rather than anything from the row.
 */
package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.viewholders.ItemSummaryListViewHolder;
import com.torvivex.sophie.homies.ui.screens.lists.ListSelectedActivity;

import java.util.List;

public class ListSummaryAdapter extends BaseAdapter<String, ItemSummaryListViewHolder> {

    private Context context;
    private ItemSummaryListViewHolder itemListViewHolder;
    private String parentId;
    private String parentName;

    public ListSummaryAdapter(List<String> list, String parentName, String parentId) {
        super(list);
        this.parentName = parentName;
        this.parentId = parentId;
    }

    @Override
    public ItemSummaryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflates the same layout as ListAdapter, so ItemSummaryListViewHolder must find
        // container, text and checkBox in it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
        itemListViewHolder = new ItemSummaryListViewHolder(view);

        return itemListViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemSummaryListViewHolder holder, final int position) {

        final String item = getList().get(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ListSelectedActivity.class);
                intent.putExtra("ID_LIST", parentId);
                intent.putExtra("NAME", parentName);
                context.startActivity(intent);
            }
        });
        holder.text.setText(item);
        holder.checkBox.setChecked(false);
        // Turning off checkbox clicks keeps taps from toggling it, so the preview never changes
        // state.
        holder.checkBox.setClickable(false);
    }


    @Override
    public int getItemCount() {
        return  getList().size();
    }

}

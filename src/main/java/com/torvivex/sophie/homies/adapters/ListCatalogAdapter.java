/*
 * Lists the user's saved lists with name, creation date and type icon. A tap opens
 * ListSelectedActivity with the list id and name. A long press opens EditListDialog with id, name
 * and type in its arguments. These three values are copied into final locals at bind time, so both
 * listeners use the values of the item bound to that row.
 */
package com.torvivex.sophie.homies.adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.viewholders.ItemListCatalogViewHolder;
import com.torvivex.sophie.homies.components.EditListDialog;
import com.torvivex.sophie.homies.components.ListType;
import com.torvivex.sophie.homies.models.UserList;
import com.torvivex.sophie.homies.ui.screens.lists.ListSelectedActivity;

import java.util.List;

public class ListCatalogAdapter extends BaseAdapter<UserList, ItemListCatalogViewHolder> {

    private Context context;
    private ItemListCatalogViewHolder itemListCatalogViewHolder;

    public ListCatalogAdapter(List<UserList> list){
        super(list);
    }
    @Override
    public ItemListCatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_catalog, parent, false);
        itemListCatalogViewHolder = new ItemListCatalogViewHolder(view);
        return itemListCatalogViewHolder;

    }

    @Override
    public void onBindViewHolder(ItemListCatalogViewHolder holder, int position) {

        final UserList item = getList().get(position);
        holder.text.setText(item.getName());
        // The date is shown as the model returns it, behind a fixed label prefix.
        final String creationDate = "Creada el " + item.getCreationDate();
        holder.date.setText(creationDate);
        holder.icon.setImageDrawable(ListType.getIconForListType(context, item.getTypeAsEnum()));

        final String idList = item.getListId();
        final String name = item.getName();
        final String type = item.getType();
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ListSelectedActivity.class);
                intent.putExtra("ID_LIST", idList);
                intent.putExtra("NAME", name);
               context.startActivity(intent);
            }
        });

        //Add long on click...
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // EditListDialog is held as the framework DialogFragment and shown through
                // getFragmentManager, so it must extend android.app.DialogFragment rather than the
                // support class.
                DialogFragment newFragment = new EditListDialog();
                Bundle args = new Bundle();
                args.putString("ID", idList);
                args.putString("NAME", name);
                args.putString("TYPE", type);
                newFragment.setArguments(args);
                // The cast requires the parent's context to be an Activity; any other Context type
                // throws ClassCastException here.
                newFragment.show(((Activity)context).getFragmentManager(), "editList");
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }
}

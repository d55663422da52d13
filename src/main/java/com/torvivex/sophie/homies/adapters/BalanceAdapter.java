/*
 * Renders one row per User, showing name, balance text and avatar, on top of the list handling in
 * BaseAdapter. Rows are inflated from item_balance. The row whose name ExpenseHelper.isMe accepts
 * gets bold text and ExpenseHelper's own-balance wording; every other row gets the general balance
 * wording in normal weight.
 */
package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.viewholders.ItemBalanceViewHolder;
import com.torvivex.sophie.homies.helpers.ExpenseHelper;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.models.User;

import java.util.List;

public class BalanceAdapter extends BaseAdapter<User, ItemBalanceViewHolder>{

    private Context context;
    private ItemBalanceViewHolder itemBalanceViewHolder;

    public BalanceAdapter(List<User> list){
        super(list);
    }

    @Override
    public ItemBalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_balance, parent, false);
        itemBalanceViewHolder = new ItemBalanceViewHolder(view);
        return itemBalanceViewHolder;

    }

    @Override
    public void onBindViewHolder(ItemBalanceViewHolder holder, int position){

        final User item = getList().get(position);
        holder.name.setText(item.getName());
        // Holders are recycled, so both branches must set text and typeface. Without that, a row
        // reused after showing the current user would keep the bold styling.
        if (ExpenseHelper.isMe(item.getName())){
            holder.balance.setText(ExpenseHelper.getMyBalanceText(item.getBalance()));
            holder.name.setTypeface(holder.name.getTypeface(), Typeface.BOLD);
            holder.balance.setTypeface(holder.name.getTypeface(), Typeface.BOLD);
        } else {
            holder.balance.setText(ExpenseHelper.getBalanceText(item.getBalance()));
            holder.name.setTypeface(Typeface.create(holder.name.getTypeface(), Typeface.NORMAL));
            holder.balance.setTypeface(holder.name.getTypeface(), Typeface.NORMAL);
        }
        // The avatar comes from the user's default image number, which ImageHelper maps to a
        // drawable resource.
        holder.avatar.setImageResource(ImageHelper.getImageFromNumber(item.getDefaultImg()));
    }

    @Override
    public int getItemCount(){
        return getList().size();
    }

}

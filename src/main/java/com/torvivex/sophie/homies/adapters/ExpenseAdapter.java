/*
 * Shows one row per Expense with name, date, category icon, total and the user's share, and opens
 * ExpenseDetailActivity on tap. The wording and color of the share depend on whether the signed-in
 * user, as reported by UserRepository, is the one who paid. The payer sees getTotalTheyOweMeText
 * in the accent color under the borrow label. Everyone else sees their share with currency in the
 * light error color under the owe label.
 */
package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.viewholders.ItemExpenseViewHolder;
import com.torvivex.sophie.homies.components.ExpenseType;
import com.torvivex.sophie.homies.helpers.ExpenseHelper;
import com.torvivex.sophie.homies.models.Expense;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.screens.expenses.ExpenseDetailActivity;

import java.util.List;
import java.util.Objects;

public class ExpenseAdapter extends BaseAdapter<Expense, ItemExpenseViewHolder> {

    private Context context;
    private ItemExpenseViewHolder itemExpenseViewHolder;

    public ExpenseAdapter(List<Expense> list){
        super(list);
    }
    @Override
    public ItemExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_expense, parent, false);
        itemExpenseViewHolder = new ItemExpenseViewHolder(view);
        return itemExpenseViewHolder;

    }

    @Override
    public void onBindViewHolder(ItemExpenseViewHolder holder, int position) {

        final Expense item = getList().get(position);
        holder.text.setText(item.getName());
        holder.date.setText(item.getDate());
        // This raw value is overwritten in both branches below.
        holder.balance.setText(String.valueOf(item.getEachPart()));
        holder.icon.setImageDrawable(ExpenseType.getIconForListType(context, item.getTypeAsEnum()));

        // Objects.equals does not throw when either uid is null. Two null uids count as a match
        // and show the payer view.
        if (Objects.equals(item.getUserPayed(), UserRepository.getInstance().getUserUid())){
            holder.total.setText(ExpenseHelper.getHowMuchIPayText(item.getTotal()));
            holder.balance.setText(ExpenseHelper.getTotalTheyOweMeText(item.getTotal(), item.getEachPart()));
            // Color is set in both branches because a recycled holder would otherwise keep the
            // previous row's color.
            holder.balance.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.balanceTitle.setText(R.string.label_expense_you_borrow);
        } else {
            holder.total.setText(ExpenseHelper.getHowMuchOtherPay(item.getTotal(), item.getUserName()));
            holder.balance.setText(ExpenseHelper.getTextWithCurrency(item.getEachPart()));
            holder.balance.setTextColor(ContextCompat.getColor(context, R.color.colorErrorLight));
            holder.balanceTitle.setText(R.string.label_expense_you_owe);
        }


        //Set on click
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ExpenseDetailActivity.class);
                // Only the uid travels in the intent under EXPENSE_ID; no copy of the bound model
                // is passed.
                intent.putExtra("EXPENSE_ID", item.getUid());
                context.startActivity(intent);
            }
        });

        //Dim archived expenses
        if (item.getIsArchived()){
            holder.container.setAlpha((float) 0.7);
        } else {
            // Alpha must be reset for active items because a recycled holder may have been dimmed
            // by an archived one.
            holder.container.setAlpha((float) 1);
        }
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }


}

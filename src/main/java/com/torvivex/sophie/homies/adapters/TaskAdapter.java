/*
 * Lists household tasks with their name, date and points, and shows overdue ones in the error
 * color. A row tap opens TaskDetailActivity with the task's id and name. An unassigned task shows
 * a button that opens AssignDialog. An assigned task hides the button and shows the assignee's
 * avatar, loaded through UserRepository on every bind, and a long press on that avatar opens the
 * same dialog for reassignment. The context comes from the parent in onCreateViewHolder and is
 * cast to Activity to show dialogs.
 */
package com.torvivex.sophie.homies.adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.viewholders.ItemTaskViewHolder;
import com.torvivex.sophie.homies.components.AssignDialog;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.HomTask;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.screens.tasks.TaskDetailActivity;

import java.util.List;

public class TaskAdapter extends BaseAdapter<HomTask, ItemTaskViewHolder> {

    private Context context;
    private ItemTaskViewHolder itemTaskViewHolder;


    public TaskAdapter(List<HomTask> list) {
        super(list);
    }

    @Override
    public ItemTaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Captured from the parent on each onCreateViewHolder; the click handlers and the color
        // lookups in adaptView depend on it.
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_task, viewGroup, false);
        itemTaskViewHolder = new ItemTaskViewHolder(itemView);
        return itemTaskViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemTaskViewHolder holder, int position) {
        final HomTask item = getList().get(position);
        holder.name.setText(item.getName());
        holder.date.setText(item.getDate());
        // Written here and then overwritten by adaptView when the task is overdue.
        holder.points.setText(String.valueOf(item.getPoints()));
        adaptView(holder, item);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TaskDetailActivity.class);
                intent.putExtra("ID", item.getUid());
                intent.putExtra("NAME", item.getName());
                context.startActivity(intent);
            }
        });

        // The avatar's tag names the task this row shows now, for the avatar reply below.
        holder.profile.setTag(item);
        if (item.getUserAssigned() != null) {
            holder.button.setVisibility(View.GONE);
            holder.profile.setVisibility(View.VISIBLE);
            // The avatar is fetched asynchronously for every bind. If the holder is recycled
            // before the reply arrives, the row's tag no longer holds this task and the reply is
            // dropped.
            UserRepository.getInstance().getOtherUserData(item.getUserAssigned(), new OnSuccessCallback<BaseResponse<User>>() {
                @Override
                public void onSuccess(final BaseResponse<User> result) {
                    // An identity comparison, so a different task object bound to this holder
                    // counts as stale even if it holds equal data.
                    if (holder.profile.getTag() != item) return;
                    int idResource = ImageHelper.getImageFromNumber(result.getResponse().getDefaultImg());
                    holder.profile.setImageResource(idResource);
                    holder.profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows the assignee's name from this reply as a short toast.
                            Toast.makeText(context, result.getResponse().getName(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            // Set synchronously, so the reassign action works before the avatar reply arrives.
            holder.profile.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogFragment newFragment = new AssignDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", item.getUid());
                    newFragment.setArguments(bundle);
                    newFragment.show(((Activity) context).getFragmentManager(), "assignTask");
                    return true;
                }
            });
        } else {
            holder.button.setVisibility(View.VISIBLE);
            // The dialog receives only the task id, under "ID".
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment newFragment = new AssignDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", item.getUid());
                    newFragment.setArguments(bundle);
                    newFragment.show(((Activity) context).getFragmentManager(), "assignTask");
                }
            });
            // The avatar is hidden, but listeners from an earlier binding of this holder remain
            // attached to it.
            holder.profile.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    private void adaptView(ItemTaskViewHolder holder, HomTask item) {
        // An overdue task shows getTotalPoints in place of getPoints, and both points and date
        // take colorError.
        if (item.isTooLate()) {
            int half = item.getTotalPoints();
            holder.points.setText(String.valueOf(half));
            holder.points.setTextColor(ContextCompat.getColor(context, R.color.colorError));
            holder.date.setTextColor(ContextCompat.getColor(context, R.color.colorError));
        } else {
            holder.points.setTextColor(ContextCompat.getColor(context, R.color.colorFontDefault));
            holder.date.setTextColor(ContextCompat.getColor(context, R.color.colorFontDefault));
        }
    }

}

/*
 * Binds EventApp rows with title, type icon and an optional time, and opens a detail screen when a
 * row is tapped. Food entries are recognized either by the EventAppFood subclass or by FOOD type.
 * They are shown as editable rows whose edit control reports position and item through the
 * OnClickedElement callback. Task rows open TaskDetailActivity with uid and name; all other rows,
 * food included, open CalendarDetailActivity with the whole event as an extra.
 */
package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.viewholders.ItemEventViewHolder;
import com.torvivex.sophie.homies.components.EventType;
import com.torvivex.sophie.homies.helpers.DateHelper;
import com.torvivex.sophie.homies.helpers.OnChangedElement;
import com.torvivex.sophie.homies.helpers.OnClickedElement;
import com.torvivex.sophie.homies.models.EventApp;
import com.torvivex.sophie.homies.models.EventAppFood;
import com.torvivex.sophie.homies.ui.screens.calendar.CalendarDetailActivity;
import com.torvivex.sophie.homies.ui.screens.tasks.TaskDetailActivity;

import java.util.List;

public class EventsAdapter extends BaseAdapter<EventApp, ItemEventViewHolder> {
    private Context context;
    private ItemEventViewHolder eventViewHolder;
    private OnChangedElement listener;
    private OnClickedElement clickListener;

    public EventsAdapter(List<EventApp> list, OnChangedElement listener, OnClickedElement clickListener) {
        super(list);
        this.listener = listener;
        this.clickListener = clickListener;
    }

    @Override
    public ItemEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_event, parent, false);
        eventViewHolder = new ItemEventViewHolder(view);
        return eventViewHolder;

    }

    @Override
    public void onBindViewHolder(ItemEventViewHolder holder, final int position) {
        final EventApp item = getList().get(position);

        // A food entry with no name is still listed but drawn disabled. Its icon is always the
        // FOOD icon, whatever getType returns.
        if (item instanceof EventAppFood || item.getType() == EventType.FOOD) {
            if (item.getName() != null) {
                holder.isDisabled(context, false);
                holder.title.setText(item.getName());
            } else {
                holder.isDisabled(context, true);
            }
            holder.iconType.setImageDrawable(EventType.getIconForEventType(context, EventType.FOOD));
            holder.isEditable(true);
            // Time and editable state are set in both branches on every bind, so a recycled holder
            // never keeps the state of its previous item.
            holder.hasTime(false);
            holder.editable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onClicked(position, item);
                }
            });
        } else {
            holder.hasTime(false);
            holder.isDisabled(context, false);
            holder.isEditable(false);
            holder.title.setText(item.getName());
            holder.iconType.setImageDrawable(EventType.getIconForEventType(context, item.getType()));
            // A time is shown only for EVENT items whose raw date string contains ':'. Every other
            // item keeps the hasTime(false) set just above.
            if (item.getType() == EventType.EVENT && item.getDate().contains(":")) {
                holder.time.setText(DateHelper.getTime(item.getDateFormated()));
                holder.hasTime(true);
            }
        }

        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getType() == EventType.TASK) {
                    Intent intent = new Intent(context, TaskDetailActivity.class);
                    intent.putExtra("ID", item.getUid());
                    intent.putExtra("NAME", item.getName());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, CalendarDetailActivity.class);
                    // Passing the whole event through putExtra requires EventApp to be
                    // Serializable or Parcelable.
                    intent.putExtra("event", item);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }


}

/*
 * Displays each user of a list as a row with the user's name and an avatar that ImageHelper picks
 * from the user's default image number. The rows get no click or long-press handling.
 */
package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.viewholders.ItemUserViewHolder;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.models.User;

import java.util.List;

public class UserFamilyAdapter extends BaseAdapter<User, ItemUserViewHolder> {

    private Context context;
    private ItemUserViewHolder userViewHolder;


    public UserFamilyAdapter(List<User> list) {
        super(list);
    }

    @Override
    public ItemUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Taken from the parent so the inflater uses the list's own context.
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_user, viewGroup, false);
        userViewHolder = new ItemUserViewHolder(itemView);
        return userViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemUserViewHolder holder, int position) {
        // Rows are indexed into getList, and getItemCount uses that list's size, so the same list
        // drives both.
        final User item = getList().get(position);

        holder.name.setText(item.getName());

        // The default image number is converted into a drawable resource id; every bind sets it
        // again, so recycled holders never show a previous user's avatar.
        int idResource = ImageHelper.getImageFromNumber(item.getDefaultImg());
        holder.profileImage.setImageResource(idResource);
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }
}

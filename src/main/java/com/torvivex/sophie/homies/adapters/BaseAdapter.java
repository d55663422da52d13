/*
 * Generic RecyclerView adapter base that owns the backing list and pairs each list change with the
 * matching notify call, so the view animates or refreshes. Subclasses read rows through getList
 * and supply the inflating and binding themselves.
 */
package com.torvivex.sophie.homies.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> list = new ArrayList<>();

    public BaseAdapter(List<T> list) {
        // The given list is stored by reference, so code that changes it directly must notify the
        // adapter itself.
        this.list = list;
    }

    public void addItem(T object) {
        insertItem(object, list.size());
    }

    public void insertItem(T object, int index) {
        list.add(index, object);
        notifyItemInserted(index);
    }

    public void addItems(List<T> items) {
        // Null or empty input is ignored and sends no notification.
        if (items != null && !items.isEmpty()) {
            int startPosition = list.size();
            list.addAll(items);
            notifyItemRangeInserted(startPosition, items.size());
        }
    }

    public void removeItem(int index) {
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void clearList(){
        list.clear();
        notifyDataSetChanged();
    }

    public void clearListAnimated(){
        // The size is read before clearing because it is the length of the removed range; after
        // clear it would be 0.
        int itemSize = list.size();
        list.clear();
        notifyItemRangeRemoved(0, itemSize);
    }

    public List<T> getList(){
        return list;
    }

    public void setList(List<T> newlist){
        list.clear();
        this.addItems(newlist);
        this.notifyDataSetChanged();
    }

    public void setListAnimated(List<T> newList){
        this.clearListAnimated();
        this.addItems(newList);
    }

}

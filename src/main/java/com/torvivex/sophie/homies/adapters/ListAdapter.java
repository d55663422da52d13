/*
 * Shows strings as checkbox rows that can be edited in place and ticked off. Each adapter instance
 * serves one kind of row, chosen by itemType: checked rows are drawn struck through and ticked,
 * unchecked rows are drawn unticked. Ticking a row removes it here and hands the string to the
 * OnCheckedElement callback. The IME done action writes the edited text back into the list and
 * reports position and text through OnChangedElement. An item inserted at index 0 is remembered so
 * that its next bind performs a click on its text.
 */
package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.IntDef;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.viewholders.ItemListViewHolder;
import com.torvivex.sophie.homies.helpers.OnChangedElement;
import com.torvivex.sophie.homies.helpers.OnCheckedElement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ListAdapter extends BaseAdapter<String, ItemListViewHolder> {

    public static final int TYPE_NOT_CHECKED = 0;
    public static final int TYPE_CHECKED = 1;
    public static final int TYPE_BOTH = 2;

    /**
     * IntDef with SOURCE retention lets lint check that only these three constants are passed as
     * an item type, at no runtime cost.
     */
    @IntDef({TYPE_CHECKED, TYPE_NOT_CHECKED, TYPE_BOTH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType{}

    private Context context;
    private ItemListViewHolder itemListViewHolder;
    private @ItemType int itemType;
    private OnChangedElement listener;
    private OnCheckedElement<String> callback;
    /**
     * Position of a freshly inserted row whose text should be clicked on its next bind; null when
     * none is pending.
     */
    private Integer newItem;

    public ListAdapter(List<String> list, @ItemType int itemType, OnCheckedElement<String> callback, OnChangedElement listener) {
        super(list);
        this.callback = callback;
        this.itemType = itemType;
        this.listener = listener;
    }

    @Override
    public ItemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
        itemListViewHolder = new ItemListViewHolder(view);

        return itemListViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemListViewHolder holder, final int position) {

        final String item = getList().get(position);

        holder.text.setText(item);

        final EditText editText = holder.editText;
        // The listener is replaced on every bind, so the position it captures belongs to the item
        // this holder currently shows.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String textEdited = String.valueOf(editText.getText());
                    ListAdapter.this.getList().set(position, textEdited);
                    listener.onChangedElement(position, textEdited);
                    Log.d("ListAdapter", "Press done! Text has changed to: " + textEdited);
                    // A full refresh redraws the row from the updated list. The keyboard is then
                    // hidden through the window token of the edited view.
                    notifyDataSetChanged();
                    InputMethodManager inputManager = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    // Returning true consumes the done action; any other action falls through to
                    // default handling.
                    handled = true;
                }
                return handled;
            }
        });

        if(itemType == TYPE_CHECKED){
            // The strike-through flag is OR-ed into the existing paint flags so the other flags
            // survive.
            holder.text.setPaintFlags(holder.text.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
            holder.checkBox.setChecked(true);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeItem(position);
                    notifyDataSetChanged();
                    callback.onCheckedElement(item);
                }
            });
        }

        if (itemType == TYPE_NOT_CHECKED){
            holder.checkBox.setChecked(false);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeItem(position);
                    notifyDataSetChanged();
                    callback.onCheckedElement(item);
                }
            });
        }

        // The pending marker is cleared before the click, so the click fires once rather than on
        // every later bind of that position.
        if (newItem != null && newItem == position) {
            newItem = null;
            holder.text.performClick();
        }
    }


    @Override
    public int getItemCount() {
        return  getList().size();
    }

    @Override
    public void addItem(String item) {
        // Appended rows are never opened for editing, even when they land at index 0 of an empty
        // list; only the blank row inserted at the top is.
        getList().add(item);
        notifyDataSetChanged();
    }

    @Override
    public void insertItem(String item, int index) {
        getList().add(index, item);
        // Only an insert at index 0 sets the marker; inserts elsewhere just refresh.
        if(index == 0){
            newItem = index;
        }
        notifyDataSetChanged();
    }
}

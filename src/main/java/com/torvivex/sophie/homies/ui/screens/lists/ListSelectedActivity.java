package com.torvivex.sophie.homies.ui.screens.lists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.ListAdapter;
import com.torvivex.sophie.homies.helpers.OnChangedElement;
import com.torvivex.sophie.homies.helpers.OnCheckedElement;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.UserList;
import com.torvivex.sophie.homies.services.ListRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.ui.BaseActivityBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Selected list activity
 * Displays a recycler view of the selected list and with the capacity to change elements'
 * checked state.
 * The view or elements can also be edited
 */
public class ListSelectedActivity extends BaseActivityBack {

    private static final String TAG = ListSelectedActivity.class.getSimpleName();
    private ListAdapter adapterChecked;
    private ListAdapter adapterNotChecked;
    private UserList userList;

    /**
     * Both lists start empty so the fields are never null before the first load.
     */
    private List<String> itemsChecked  = new ArrayList<>();
    private List<String> itemsNotChecked = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_selected);

        Intent intent = getIntent();
        setUpActionBar(intent.getStringExtra("NAME"));
        getLists(intent.getStringExtra("ID_LIST"));

        setClearButton();
        setAddElement();

    }

    /** Set the add element button, which inserts an empty element at the top of the pending list */
    private void setAddElement(){
        View addElement = findViewById(R.id.add_item);
        addElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until getLists has loaded the list and built the adapters.
                if (adapterNotChecked == null) return;
                // An empty string is placed at index 0 as a new pending item for the user to fill
                // in, and the list is saved at once.
                adapterNotChecked.insertItem("",0);
                itemsNotChecked = adapterNotChecked.getList();
                refreshList();
            }
        });
    }

    /** Set the button to clean the list */
    private void setClearButton(){
        Button bt = (Button)findViewById(R.id.bt_clean);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until getLists has loaded the list and built the adapters.
                if (adapterChecked == null) return;
                // Clearing drops every checked item; pending items stay and the result is saved.
                itemsChecked = new ArrayList<>();
                adapterChecked.clearList();

                refreshList();
            }
        });

    }

    /**
     * Get the lists
     * @param id of the list that wants to be retrieved
     */
    private void getLists(String id){
        ListRepository.getInstance().getList(id, new OnSuccessCallback<BaseResponse<UserList>>() {
            @Override
            public void onSuccess(BaseResponse<UserList> result) {
                userList= result.getResponse();
                // The id from the intent is written back onto the loaded list, so later saves go
                // to the same list.
                userList.setListId(id);

                itemsChecked=userList.getCheckedItems();
                itemsNotChecked = userList.getPendingItems();

                // A null or empty list is replaced with a new ArrayList so the adapters and later
                // set calls always get a list object.
                if(itemsChecked ==null || itemsChecked.size()<=0){
                    itemsChecked = new ArrayList<>();
                }

                if(itemsNotChecked ==null || itemsNotChecked.size()<=0){
                    itemsNotChecked = new ArrayList<>();
                }

                // Both adapters are created only here, after the load, so the add and clear
                // buttons do nothing until this request has returned.
                displayListChecked();
                displayListNoChecked();
            }
        });
    }

    /**
     * Display the recycler view with the elements checked
     */
    private void displayListChecked(){
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.rw_list_checked);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        OnChangedElement listener = new OnChangedElement() {
            @Override
            public void onChangedElement(int position, String element) {
                // An edit in the checked list is written straight into itemsChecked at the given
                // position before saving.
                itemsChecked.set(position,element);
                refreshList();
            }
        };

        // TYPE_CHECKED marks this adapter as the checked list, and TYPE_NOT_CHECKED below marks the
        // pending one; checking an item here moves it to the pending list.
        adapterChecked  = new ListAdapter(itemsChecked,ListAdapter.TYPE_CHECKED, new OnCheckedElement<String>() {
            @Override
            public void onCheckedElement(String item) {
                adapterNotChecked.addItem(item);
                adapterNotChecked.notifyDataSetChanged();
                itemsNotChecked = adapterNotChecked.getList();
                // Both fields are re-read from the adapters so the saved lists match what is shown
                // after the move.
                itemsChecked = adapterChecked.getList();
                refreshList();
            }
        },listener);
        recyclerView.setAdapter(adapterChecked);

    }

    /**
     * Display the not checked elements from the list
     */
    private void displayListNoChecked(){
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.rw_list_no_checked);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        OnChangedElement listener = new OnChangedElement() {
            @Override
            public void onChangedElement(int position, String element) {
                // An edit in the pending list is taken from the adapter's list instead of using
                // the position and element passed in.
                itemsNotChecked= adapterNotChecked.getList();
                refreshList();
            }
        };

        adapterNotChecked  = new ListAdapter(itemsNotChecked,ListAdapter.TYPE_NOT_CHECKED, new OnCheckedElement<String>() {
            @Override
            public void onCheckedElement(String item) {
                adapterChecked.addItem(item);
                adapterChecked.notifyDataSetChanged();

                itemsNotChecked = adapterNotChecked.getList();
                itemsChecked = adapterChecked.getList();
                refreshList();
            }
        },listener);

        recyclerView.setAdapter(adapterNotChecked);

    }

    /**
     * Refresh the list with the updated elements in the adapter
     */
    private void refreshList(){
        // The whole list is saved after every change, with the latest checked and pending items; a
        // failure is only logged.
        userList.setCheckedItems(itemsChecked);
        userList.setPendingItems(itemsNotChecked);
        ListRepository.getInstance().refreshList(userList, new OnResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                Log.d(TAG,"List saved");
            }

            @Override
            public void onFailed(BaseResponse result) {
                Log.e(TAG,"ERROR found refreshing list");
            }
        });
    }


}

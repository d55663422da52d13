/*
 * Firebase maps the node through the public getters and setters: the type travels as its label
 * string, converted by ListType in getType and setType, while getTypeAsEnum and getListId are
 * excluded so neither the enum nor the key is written. The item lists are handed out as held, so
 * editing a returned list changes this object.
 */
package com.torvivex.sophie.homies.models;

import com.google.firebase.database.Exclude;
import com.torvivex.sophie.homies.components.ListType;

import java.util.ArrayList;
import java.util.List;

/**
 * Shopping or to-do list; the type is stored as its label (e.g. "Comida") and the item lists start
 * empty. The list id is the database key and is not stored inside the node.
 */
public class UserList {

    private String listId;

    private String name;

    private String creationDate;

    private ListType type;

    private List<String> checkedItems = new ArrayList<>();

    private List<String> pendingItems = new ArrayList<>();

    public UserList() {
    }

    public UserList(String listId, String name, String creationDate, ListType type) {
        this.listId = listId;
        this.name = name;
        this.creationDate = creationDate;
        this.type = type;
    }

    @Exclude
    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * A null type gives null without calling getStringType.
     */
    public String getType() {
        return type == null ? null : ListType.getStringType(type);
    }

    public void setType(String type) {
        this.type = ListType.getType(type);
    }

    /**
     * Kept out of the node, so only the label from getType is stored for the type.
     */
    @Exclude
    public ListType getTypeAsEnum() {
        return type;
    }

    public List<String> getCheckedItems() {
        return checkedItems;
    }

    /**
     * The given list is kept as is, not copied.
     */
    public void setCheckedItems(List<String> checkedItems) {
        this.checkedItems = checkedItems;
    }

    public List<String> getPendingItems() {
        return pendingItems;
    }

    public void setPendingItems(List<String> pendingItems) {
        this.pendingItems = pendingItems;
    }
}

/*
 * Expense record holding names, a date, a per-person part, a total, the paying user and an
 * archived flag. Firebase sees the type only as a string: getType and setType convert through
 * ExpenseType, and the enum getter is excluded.
 */
package com.torvivex.sophie.homies.models;

import com.google.firebase.database.Exclude;
import com.torvivex.sophie.homies.components.ExpenseType;

public class Expense {

    private String uid;

    private String name;

    private String date;

    /**
     * eachPart and total are longs. The int constructor widens its arguments into them.
     */
    private long eachPart;

    private long total;

    private String userName;

    private String userPayed;

    private ExpenseType type;

    /**
     * This is a Boolean object, so it can be null when the value was never set.
     */
    private Boolean isArchived;

    public Expense() {
    }

    public Expense(String uid,String name, String date, long eachPart, long total, String userPayed, String userName, ExpenseType type, Boolean isArchived) {
        this.uid = uid;
        this.name = name;
        this.date = date;
        this.eachPart = eachPart;
        this.total = total;
        this.userPayed = userPayed;
        this.userName = userName;
        this.type = type;
        this.isArchived = isArchived;
    }

    /**
     * uid, name, userName and isArchived stay null with this constructor.
     */
    public Expense(String date, int eachPart, int total, String userPayed, ExpenseType type) {
        this.date = date;
        this.eachPart = eachPart;
        this.total = total;
        this.userPayed = userPayed;
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getEachPart() {
        return eachPart;
    }

    public void setEachPart(long eachPart) {
        this.eachPart = eachPart;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPayed() {
        return userPayed;
    }

    public void setUserPayed(String userPayed) {
        this.userPayed = userPayed;
    }

    /**
     * A null type gives null instead of calling ExpenseType.getStringType.
     */
    public String getType() {
        return type == null ? null : ExpenseType.getStringType(type);
    }

    public void setType(String type) {
        this.type = ExpenseType.getType(type);
    }

    /**
     * Exclude keeps Firebase from writing a second property for the enum form of the type.
     */
    @Exclude
    public ExpenseType getTypeAsEnum() {
        return type;
    }

    public void setTypeAsEnum(ExpenseType type) {
        this.type = type;
    }

    public Boolean getIsArchived() {
        return isArchived;
    }

    public void setIsArchived(Boolean archived) {
        isArchived = archived;
    }
}

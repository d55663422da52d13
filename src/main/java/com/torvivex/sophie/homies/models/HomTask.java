package com.torvivex.sophie.homies.models;

import com.google.firebase.database.Exclude;
import com.torvivex.sophie.homies.helpers.DateHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Household task; the date is stored as "d/M/yyyy" and userAssigned is null while nobody has the
 * task. The uid is the database key and is not stored inside the node.
 */
public class HomTask {

    private String uid;

    private String date;

    private String name;

    private int points;

    private String userAssigned;

    public HomTask() {
    }

    /**
     * The uid stays only in the object; the database writes the other four fields.
     */
    public HomTask(String uid, String date, String name, int points, String userAssigned) {
        this.uid = uid;
        this.date = date;
        this.name = name;
        this.points = points;
        this.userAssigned = userAssigned;
    }

    @Exclude
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getUserAssigned() {
        return userAssigned;
    }

    public void setUserAssigned(String userAssigned) {
        this.userAssigned = userAssigned;
    }

    /**
     * True when the date is before today; a task due today is not late, and a date that does not
     * parse is never late.
     */
    @Exclude
    public boolean isTooLate() {
        // A null result means the stored text did not parse.
        Date dueDate = DateHelper.stringToDateFromBBDD(date);
        if (dueDate == null) {
            return false;
        }
        // Cut to the start of today, so only dates before today count, whatever the time is now.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return dueDate.before(today.getTime());
    }

    /**
     * Points earned on completion: a late task gives half, rounded up, so 5 gives 3.
     */
    @Exclude
    public int getTotalPoints() {
        // Integer halving: 4 gives 2, 1 gives 1, 0 gives 0.
        return isTooLate() ? (points + 1) / 2 : points;
    }
}

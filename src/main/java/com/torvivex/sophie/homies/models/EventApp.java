/*
 * Serializable calendar event model with an id, a date string, a tag-stripped name, a type, a
 * creator and a description. Ordering compares types only.
 */
package com.torvivex.sophie.homies.models;

import android.support.annotation.NonNull;

import com.torvivex.sophie.homies.components.EventType;
import com.torvivex.sophie.homies.helpers.DateHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.Serializable;
import java.util.Date;

public class EventApp implements Comparable<EventApp>, Serializable {

    public String uid;
    public String date;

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

    /**
     * Parses the stored date string through DateHelper. The setter below rebuilds the string
     * through CalendarDay.
     */
    public Date getDateFormated() {
        return DateHelper.stringToDate(date);
    }

    public void setDateFormated(Date dateFormated) {
        this.date = DateHelper.getStringFromDate(CalendarDay.from(dateFormated));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = cleanName(name);
    }

    /**
     * EventAppFood declares its own private parseableDate, which hides this field inside that
     * subclass.
     */
    String parseableDate;

    public String name;

    public EventType type;

    public String createdBy;

    public String description;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public EventApp() {
    }

    /**
     * Name, createdBy and description stay null here.
     */
    public EventApp(String uid, String date, EventType type) {
        this.uid = uid;
        this.date = date;
        this.type = type;
    }

    public EventApp(String uid, String date, String name, EventType type, String createdBy, String description) {
        this.uid = uid;
        this.date = date;
        this.name = cleanName(name);
        this.type = type;
        this.createdBy = createdBy;
        this.description = description;
    }

    /**
     * Description stays null, and the date is formatted with DateHelper.dateToString.
     */
    public EventApp(String uid, Date date, String name, EventType type, String createdBy) {
        this.uid = uid;
        this.date = DateHelper.dateToString(date);
        this.name = cleanName(name);
        this.type = type;
        this.createdBy = createdBy;
    }

    /**
     * Equal types compare as 0. Across FOOD, EVENT, TASK and SOCIAL the order is FOOD, EVENT,
     * TASK, SOCIAL. For example, TASK against SOCIAL gives -1 and TASK against EVENT gives 1.
     * Dates play no part.
     */
    @Override
    public int compareTo(@NonNull EventApp o) {
        int result = 0;
        if(o.getType() == this.type) return result;

        if(o.getType() == EventType.FOOD) return 1;
        switch (this.getType()){
            case FOOD: result = -1;
            break;
            case TASK:
                if(o.getType() == EventType.SOCIAL) result = -1;
                else result = 1;
            break;
            case SOCIAL: result = 1;
            break;
            case EVENT: result = -1;
            break;
        }

        return result;
    }

    /**
     * Removes the [MENU], [TAREA] and [SOCIAL] tags wherever they appear. The name must be
     * non-null, because replace is called on it.
     */
    private String cleanName(String oldName){
        return oldName.replace("[MENU]","").replace("[TAREA]","").replace("[SOCIAL]","");
    }
}

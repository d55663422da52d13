/*
 * Food event that adds an optional Recipe and a day string built from a CalendarDay by DateHelper.
 * It always has type FOOD when created from a day.
 */
package com.torvivex.sophie.homies.models;

import com.torvivex.sophie.homies.components.EventType;
import com.torvivex.sophie.homies.helpers.DateHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;

public class EventAppFood extends EventApp {

    /**
     * This field hides the superclass field of the same name, and every getter and setter here
     * uses this copy.
     */
    private String parseableDate;
    private Recipe recipe;

    public EventAppFood() {
        super();
    }

    /**
     * The uid is null and the name is left unset. Only the date, the FOOD type and the parseable
     * day are filled in.
     */
    public EventAppFood(String date, CalendarDay day) {
        super(null, date, EventType.FOOD);
        this.parseableDate = DateHelper.getStringFromDateParseable(day);
    }

    public EventAppFood(String date, CalendarDay day, Recipe recipe) {
        super(null, date, EventType.FOOD);
        this.parseableDate = DateHelper.getStringFromDateParseable(day);
        this.recipe = recipe;
    }

    /**
     * Used for calendar-loaded food events. recipe and parseableDate stay null.
     */
    public EventAppFood(String uid, String date, String name, EventType type, String createdBy, String description) {
        super(uid, date, name, type, createdBy, description);
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe receta) {
        this.recipe = receta;
    }

    public String  getParseableDate() {
        return parseableDate;
    }

    public void setParseableDate(String date) {
        this.parseableDate = date;
    }

    public String getParseableDateReformated(){
        return DateHelper.swipeFormat(parseableDate);
    }
}

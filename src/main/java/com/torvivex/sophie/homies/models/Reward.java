package com.torvivex.sophie.homies.models;

import com.google.firebase.database.Exclude;

/**
 * Reward node; color is a "#rrggbb" hex. The id is the database key and is not stored inside the
 * node.
 */
public class Reward {

    private String id;

    private String name;

    private int points;

    private String color;

    public Reward() {
    }

    public Reward(String id, String name, int points, String color) {
        this.id = id;
        this.name = name;
        this.points = points;
        this.color = color;
    }

    /**
     * Excluded so the id is not written inside the node; it is filled in from the key after
     * reading.
     */
    @Exclude
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getColor() {
        return color;
    }

    /**
     * The value is stored as given, with no format check.
     */
    public void setColor(String color) {
        this.color = color;
    }
}

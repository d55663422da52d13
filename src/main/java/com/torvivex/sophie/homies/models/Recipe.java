package com.torvivex.sophie.homies.models;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

/**
 * Recipe node; creationDate is "yyyy/MM/dd". Serializable so it can travel as an Intent extra.
 * The uid is the database key and is not stored inside the node.
 */
public class Recipe implements Serializable {

    /**
     * Kept in the object, so it travels in an Intent extra even though the database never stores
     * it.
     */
    private String uid;

    private String name;

    private String creationDate;

    private String ingredients;

    private String description;

    /**
     * Starts false, so a node without the child reads back as not favourite.
     */
    private Boolean favorite = false;

    public Recipe() {
    }

    /**
     * Takes a primitive, so a recipe built here always has a non-null favorite.
     */
    public Recipe(String uid, String name, String creationDate, String ingredients, String description, boolean favorite) {
        this.uid = uid;
        this.name = name;
        this.creationDate = creationDate;
        this.ingredients = ingredients;
        this.description = description;
        this.favorite = favorite;
    }

    @Exclude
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

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    /**
     * Accepts null, which getFavorite then returns; unboxing that into a boolean throws
     * NullPointerException.
     */
    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }
}

/*
 * Defines the kinds of shared list and converts each constant to and from its Spanish label and
 * its icon, the same way the expense categories do. "Comida", "Viajes", "Hogar" and "Ocio" are
 * also expense labels, so the same text maps to a different enum depending on which class reads
 * it. Unmatched labels and the default branches fall back to FOOD, apart from the icon fallback.
 */
package com.torvivex.sophie.homies.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.torvivex.sophie.homies.R;

public enum ListType {

    FOOD, GIFTS, TRAVEL, HOME, LEISURE, SHOPPING;

    private static final String TYPE_FOOD = "Comida";
    private static final String TYPE_GIFT = "Regalos";
    private static final String TYPE_TRAVEL = "Viajes";
    private static final String TYPE_HOME = "Hogar";
    private static final String TYPE_LEISURE = "Ocio";
    private static final String TYPE_SHOPPING = "Compras";

    /**
     * The order matches the enum declaration, so index i names values()[i]. A new array is built
     * on each call.
     */
    public static String[] getNames() {
        return new String[]{TYPE_FOOD, TYPE_GIFT, TYPE_TRAVEL, TYPE_HOME, TYPE_LEISURE, TYPE_SHOPPING};
    }

    /**
     * Matching is exact and case-sensitive. "Compras" gives SHOPPING, while unknown text such as
     * "Varios" gives FOOD instead of failing. A null label throws NullPointerException.
     */
    public static ListType getType(String type){
        ListType listType;
        switch (type){
            case TYPE_FOOD:
                listType = ListType.FOOD;
                break;
            case TYPE_GIFT:
                listType = ListType.GIFTS;
                break;
            case TYPE_HOME:
                listType = ListType.HOME;
                break;
            case TYPE_LEISURE:
                listType = ListType.LEISURE;
                break;
            case TYPE_TRAVEL:
                listType = ListType.TRAVEL;
                break;
            case TYPE_SHOPPING:
                listType = ListType.SHOPPING;
                break;
            default:
                listType = ListType.FOOD;
                break;
        }
        return listType;
    }

    /**
     * Icons come from two resource folders: FOOD, GIFTS, TRAVEL and HOME use drawable, while
     * LEISURE and SHOPPING use mipmap. SHOPPING shares ic_list with the default branch.
     */
    public static Drawable getIconForListType(Context ctx, ListType type) {
        Drawable icon;
        switch (type) {
            case FOOD:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_groceries);
                break;
            case GIFTS:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_gift);
                break;
            case TRAVEL:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_travel);
                break;
            case HOME:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_home);
                break;
            case LEISURE:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_leisure);
                break;
            case SHOPPING:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_list);
                break;
            default:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_list);
                break;
        }
        return icon;
    }

    /**
     * This is the inverse of getType for every constant: each case returns the label that getType
     * maps back to the same value.
     */
    public static String getStringType(ListType type){
        String typeString;
        switch (type) {
            case FOOD:
                typeString = TYPE_FOOD;
                break;
            case GIFTS:
                typeString = TYPE_GIFT;
                break;
            case TRAVEL:
                typeString = TYPE_TRAVEL;
                break;
            case HOME:
                typeString = TYPE_HOME;
                break;
            case LEISURE:
                typeString = TYPE_LEISURE;
                break;
            case SHOPPING:
                typeString = TYPE_SHOPPING;
                break;
            default:
                typeString = TYPE_FOOD;
                break;
        }
        return typeString;
    }
}

/*
 * Defines the expense categories and converts each constant to and from its Spanish display label
 * and its icon. getNames supplies the list of labels, and getType turns a chosen label back into a
 * constant. getStringType goes the other way, so a label kept as text round-trips to the same
 * constant. Unmatched labels and the default branches fall back to OTHER, except in the icon
 * switch, whose fallback is the generic list icon.
 */
package com.torvivex.sophie.homies.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.torvivex.sophie.homies.R;

public enum ExpenseType {

    BILLS, HOME, TRANSPORT, FOOD, TRAVEL, LEISURE, OTHER;

    /**
     * getType matches these labels exactly with String.equals, so editing one changes which stored
     * text maps to its constant.
     */
    private static final String TYPE_BILLS = "Facturas de la casa";
    private static final String TYPE_HOME = "Hogar";
    private static final String TYPE_TRANSPORT = "Transporte";
    private static final String TYPE_FOOD = "Comida";
    private static final String TYPE_TRAVEL = "Viajes";
    private static final String TYPE_LEISURE = "Ocio";
    private static final String TYPE_OTHER = "Varios";

    /**
     * The array follows the enum declaration order, so index i names values()[i]. A fresh array is
     * built on each call, so a caller that changes it affects no other caller.
     */
    public static String[] getNames() {
        return new String[]{TYPE_BILLS, TYPE_HOME, TYPE_TRANSPORT, TYPE_FOOD, TYPE_TRAVEL, TYPE_LEISURE, TYPE_OTHER};
    }

    /**
     * Any text that is not exactly one of the seven labels yields OTHER, including text that
     * differs only in case or spacing: "comida" gives OTHER while "Comida" gives FOOD. A null
     * label throws NullPointerException from the string switch.
     */
    public static ExpenseType getType(String type){
        ExpenseType expenseType;
        switch (type){
            case TYPE_BILLS:
                expenseType = ExpenseType.BILLS;
                break;
            case TYPE_HOME:
                expenseType = ExpenseType.HOME;
                break;
            case TYPE_TRANSPORT:
                expenseType = ExpenseType.TRANSPORT;
                break;
            case TYPE_FOOD:
                expenseType = ExpenseType.FOOD;
                break;
            case TYPE_TRAVEL:
                expenseType = ExpenseType.TRAVEL;
                break;
            case TYPE_LEISURE:
                expenseType = ExpenseType.LEISURE;
                break;
            case TYPE_OTHER:
                expenseType = ExpenseType.OTHER;
                break;
            default:
                expenseType = ExpenseType.OTHER;
                break;
        }
        return expenseType;
    }

    /**
     * Uses the mipmap expense icons. Every constant has its own case, so the ic_list default is
     * never reached, and a null type throws at the switch before reaching it.
     */
    public static Drawable getIconForListType(Context ctx, ExpenseType type) {
        Drawable icon;
        switch (type) {
            case BILLS:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_exp_bills);
                break;
            case HOME:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_exp_house);
                break;
            case TRANSPORT:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_exp_transport);
                break;
            case FOOD:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_exp_food);
                break;
            case TRAVEL:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_exp_travel);
                break;
            case LEISURE:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_exp_leisure);
                break;
            case OTHER:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_exp_general);
                break;
            default:
                icon = ContextCompat.getDrawable(ctx, R.mipmap.ic_list);
                break;
        }
        return icon;
    }

    /**
     * For every constant t, getType(getStringType(t)) returns t, because each case returns the
     * label that getType maps back to that same constant.
     */
    public static String getStringType(ExpenseType type){
        String typeString;
        switch (type) {
            case BILLS:
                typeString = TYPE_BILLS;
                break;
            case HOME:
                typeString = TYPE_HOME;
                break;
            case TRANSPORT:
                typeString = TYPE_TRANSPORT;
                break;
            case FOOD:
                typeString = TYPE_FOOD;
                break;
            case TRAVEL:
                typeString = TYPE_TRAVEL;
                break;
            case LEISURE:
                typeString = TYPE_LEISURE;
                break;
            case OTHER:
                typeString = TYPE_OTHER;
                break;
            default:
                typeString = TYPE_OTHER;
                break;
        }
        return typeString;
    }
}

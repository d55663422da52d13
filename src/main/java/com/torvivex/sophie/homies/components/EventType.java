/*
 * Classifies calendar events into four kinds and maps each kind to an icon drawable. One method
 * picks from the dark icon set and the other from the plain set. The kind can also be read back
 * from an event title by its bracketed tag, such as the "[SOCIAL]" prefix that
 * EditRequestTask.adaptAppEvent puts on its summaries.
 */
package com.torvivex.sophie.homies.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.torvivex.sophie.homies.R;

public enum EventType {

    FOOD, TASK, SOCIAL, EVENT;

    /**
     * Switching on a null type throws NullPointerException. None of the four constants reaches the
     * default branch, which repeats the EVENT icon.
     */
    public static Drawable getIconForEventType(Context ctx, EventType type) {
        Drawable icon;
        switch (type) {
            case FOOD:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_recipes_dark);
                break;
            case TASK:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_task_dark);
                break;
            case SOCIAL:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_social_dark);
                break;
            case EVENT:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_calendar_dark);
                break;
            default:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_calendar_dark);
                break;
        }
        return icon;
    }

    public static Drawable getIconForEventTypeLightTheme(Context ctx, EventType type) {
        Drawable icon;
        switch (type) {
            case FOOD:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_recipes);
                break;
            case TASK:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_task);
                break;
            case SOCIAL:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_social);
                break;
            case EVENT:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_calendar);
                break;
            default:
                icon = ContextCompat.getDrawable(ctx, R.drawable.ic_calendar);
                break;
        }
        return icon;
    }

    /**
     * Tags are checked in a fixed order, [MENU], [TAREA], [SOCIAL], so a title holding several
     * takes the first match: "[TAREA][MENU] Cena" gives FOOD. Matching is case-sensitive and can
     * occur anywhere in the title. A title with no tag gives EVENT, and a null title throws
     * NullPointerException.
     */
    public static EventType getTypeFromTitle(String title){
        return title.contains("[MENU]") ? FOOD : title.contains("[TAREA]") ?
                TASK : title.contains("[SOCIAL]") ? SOCIAL : EVENT;
    }
}

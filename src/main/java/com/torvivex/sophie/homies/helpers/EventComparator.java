/*
 * Orders EventApp values by delegating to EventApp.compareTo, so sorts follow its natural order.
 */
package com.torvivex.sophie.homies.helpers;

import com.torvivex.sophie.homies.models.EventApp;

import java.util.Comparator;

public class EventComparator implements Comparator<EventApp> {

    @Override
    public int compare(EventApp c1, EventApp c2) {
        return c1.compareTo(c2);
    }
}

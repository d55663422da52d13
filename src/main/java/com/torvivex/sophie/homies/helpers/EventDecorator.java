/*
 * MaterialCalendarView asks shouldDecorate about each day and calls decorate on the matches; here
 * a match is membership in the held collection, which is kept by reference and read on every
 * check, and decorate adds a dot of radius 5.
 */
package com.torvivex.sophie.homies.helpers;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;

/**
 * Marks the given days of the calendar with a dot of the given colour.
 */
public class EventDecorator implements DayViewDecorator {

    private final int color;
    private final Collection<CalendarDay> dates;

    public EventDecorator(int color, Collection<CalendarDay> dates) {
        this.color = color;
        this.dates = dates;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Lookup goes through CalendarDay equality, so a HashSet makes each check a hash lookup
        // while a List scans every date.
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, color));
    }
}

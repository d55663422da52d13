/*
 * Callback carrying the new value of a checked element, typed by T.
 */
package com.torvivex.sophie.homies.helpers;

public interface OnCheckedElement<T> {
    void onCheckedElement(T newValue);
}

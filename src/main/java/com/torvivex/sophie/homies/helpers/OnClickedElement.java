/*
 * Callback carrying the clicked position and its associated object.
 */
package com.torvivex.sophie.homies.helpers;

public interface OnClickedElement {
    void onClicked(int pos, Object object);
}

/*
 * Callback giving an element's position and the new name it received.
 */
package com.torvivex.sophie.homies.helpers;

public interface OnChangedElement {
    void onChangedElement(int pos, String newName);
}

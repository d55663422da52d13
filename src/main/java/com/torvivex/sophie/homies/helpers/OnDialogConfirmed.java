/*
 * Callback delivering a confirmed dialog's response, typed by T.
 */
package com.torvivex.sophie.homies.helpers;

public interface OnDialogConfirmed <T>{
    void onDialogConfirmed(T response);
}

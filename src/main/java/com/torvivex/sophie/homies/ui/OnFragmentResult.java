package com.torvivex.sophie.homies.ui;

/**
 * T is the type of value a fragment hands back to its activity.
 */
public interface OnFragmentResult<T> {

    /**
     * Se ejecuta al obtener un resultado desde un Fragment
     */
    void onResult(T result);

}

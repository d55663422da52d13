package com.torvivex.sophie.homies.services;

/**
 * Callback for modify operations
 * @param <T> a BaseResponse of a specific type, generally void
 */
public interface OnResultCallback<T> {
    /**
     * Called for failures where the operation reports them this way.
     */
    void onFailed(T result);
    void onSuccess(T result);
}

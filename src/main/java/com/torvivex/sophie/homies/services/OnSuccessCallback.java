package com.torvivex.sophie.homies.services;

/**
 * Callback for recovery operations
 * @param <T> a BaseResponse of a specific type
 */
public interface OnSuccessCallback<T> {
    /**
     * Only answer path for reads; errors arrive here too.
     */
    void onSuccess(T result);
}

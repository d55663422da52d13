package com.torvivex.sophie.homies.models;

/**
 * Result of a repository call: a status and, for some calls, a payload that may be null.
 */
public class BaseResponse<T> {

    /**
     * Two success levels and one failure; the payload can be null with any of them, so check it
     * separately from the status.
     */
    public enum Status {
        OK_NO_ERRORS, OK_MINOR_FAILS, FAILED
    }

    private final Status status;

    private final T response;

    /**
     * Leaves the payload null.
     */
    public BaseResponse(Status status) {
        this(status, null);
    }

    public BaseResponse(Status status, T response) {
        this.status = status;
        this.response = response;
    }

    public T getResponse() {
        return response;
    }

    public Status getStatus() {
        return status;
    }
}

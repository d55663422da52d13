/*
 * Stand-in for Firebase Realtime Database's DatabaseError. The in-memory database never cancels a
 * listener, so nothing makes one; it exists for ValueEventListener.onCancelled.
 */
package com.google.firebase.database;

/**
 * Why a listener was cancelled.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /**
     * @return the error as an exception, for logging
     */
    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}

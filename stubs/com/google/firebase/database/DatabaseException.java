/*
 * Stand-in for Firebase Realtime Database's DatabaseException: thrown by the in-memory database
 * when a value can't be converted, and given by DatabaseError.toException().
 */
package com.google.firebase.database;

/**
 * Unchecked error of the database.
 */
public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Stand-in for Firebase Realtime Database's ValueEventListener: the callback of the in-memory
 * database, always called on the main thread.
 */
package com.google.firebase.database;

/**
 * Receives the data at a location, once or after every change.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    /**
     * Never called here, unlike Firebase on a denied read.
     */
    void onCancelled(DatabaseError databaseError);
}

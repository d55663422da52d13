/*
 * Stand-in for Firebase Authentication's FirebaseUser: an account of the in-memory FirebaseAuth
 * stand-in, not the real client.
 */
package com.google.firebase.auth;

/**
 * A signed-up user: its uid and e-mail.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}

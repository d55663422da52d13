/*
 * Stand-in for Firebase Authentication's AuthResult: the result of a sign-in or sign-up with the
 * in-memory FirebaseAuth stand-in. The app reads nothing from it.
 */
package com.google.firebase.auth;

/**
 * The outcome of a successful sign-in or sign-up.
 */
public interface AuthResult {
}

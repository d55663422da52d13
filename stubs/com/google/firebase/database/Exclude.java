/*
 * Stand-in for Firebase Realtime Database's @Exclude: marks a getter, setter or field that the
 * in-memory database's bean mapping must skip.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Leaves the marked member out of reading and writing beans.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}

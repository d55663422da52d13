package com.torvivex.sophie.homies.helpers;

import android.app.AlertDialog;
import android.content.Context;

import com.google.api.services.calendar.Calendar;

/**
 * App-wide settings and the alert builders shared by the screens.
 */
public class BaseConfig {

    /**
     * Enables the demo-credential shortcuts on login and sign-up; off in normal builds.
     */
    public static boolean isDebug = false;

    /**
     * Root URL of the Google Calendar service used by the request tasks; a run may point it at
     * another server.
     */
    public static String calendarRootUrl = Calendar.DEFAULT_ROOT_URL;

    /**
     * Builder with title, message and an "Aceptar" button that only closes the alert; a caller
     * that sets its own positive button replaces it.
     */
    public static AlertDialog.Builder alertView(Context ctx, String title, String message) {
        // The builder is returned without being shown, so callers can add buttons or listeners
        // before show(); the null listener makes the button only dismiss.
        return new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Aceptar", null);
    }

    /**
     * Same as alertView, but cancelable and with a "Cancelar" button that only closes the alert.
     */
    public static AlertDialog.Builder alertCancelableView(Context ctx, String title, String message) {
        // Keeps the "Aceptar" button from alertView, so the alert has both buttons.
        return alertView(ctx, title, message)
                .setCancelable(true)
                .setNegativeButton("Cancelar", null);
    }
}

package com.talsafen.sfly.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Two-button dialogs for the update flow.
 */
public class Dialogs {

    /**
     * Shows a dialog with a title, a message and two buttons; a null listener only closes it.
     */
    public static void Confirm(Activity activity, int title, int message, int positive,
                               DialogInterface.OnClickListener positiveListener, int negative,
                               DialogInterface.OnClickListener negativeListener) {
        // The ids are resolved through activity.getText, so each must be a valid string resource.
        Confirm(activity, activity.getText(title), activity.getText(message), activity.getText(positive),
                positiveListener, activity.getText(negative), negativeListener);
    }

    public static void Confirm(Activity activity, CharSequence title, CharSequence message, CharSequence positive,
                               DialogInterface.OnClickListener positiveListener, CharSequence negative,
                               DialogInterface.OnClickListener negativeListener) {
        // Buttons set on the builder dismiss the dialog after their listener runs.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show();
    }

    /**
     * Shows a two-button dialog whose buttons run the given listeners and leave the dialog open;
     * the caller dismisses the returned dialog itself.
     */
    public static AlertDialog UploadCnfirmContext(Activity activity, CharSequence title, CharSequence message,
                                                  CharSequence positive, View.OnClickListener positiveListener,
                                                  CharSequence negative, View.OnClickListener negativeListener) {
        // The builder gets null listeners; the View listeners set below replace the buttons' click
        // handling, so a click no longer dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, null)
                .show();
        // getButton returns the buttons only after show(); before that it returns null.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        return dialog;
    }
}

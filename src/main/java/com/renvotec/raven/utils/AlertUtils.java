/*
 * Both builders show the dialog at once and return nothing, so a caller has no handle to close it
 * later; the Cancel label is looked up through PrefManager on every call.
 */
package com.renvotec.raven.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.renvotec.raven.constants.Constants;
import com.renvotec.raven.managers.PrefManager;

/**
 * Confirmation dialogs with a Cancel button that only closes them, labelled in the chosen language.
 */
public class AlertUtils {

    /**
     * Both labels are read from PrefManager's language values by key, and onYes runs only for the
     * Yes button.
     */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(PrefManager.getInstance().getLanguageValue(Constants.KEY_Yes), onYes)
                .setNegativeButton(PrefManager.getInstance().getLanguageValue(Constants.KEY_Cancel), null)
                .show();
    }

    /**
     * The one option is labelled with item.
     */
    public static void showOptionsAlert(Context context, String title, String message, String item, DialogInterface.OnClickListener onItem) {
        // Unlike showAlert, the positive label is the caller's item text as given, with no
        // language lookup.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(item, onItem)
                .setNegativeButton(PrefManager.getInstance().getLanguageValue(Constants.KEY_Cancel), null)
                .show();
    }
}

package com.renvotec.raven.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * A progress dialog. Requests create their own instance through showProgress; screens that show
 * and hide one around their own work share getInstance().
 */
public class AlertHelper {

    private static AlertHelper mInstance;
    private AlertDialog dialog;

    private AlertHelper() {
    }

    public AlertHelper(Activity activity, boolean show) {
        show(activity, show);
    }

    public static synchronized AlertHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AlertHelper();
        }
        return mInstance;
    }

    /**
     * With show false nothing appears, and dismissProgress does nothing.
     */
    public static AlertHelper showProgress(Activity activity, boolean show) {
        return new AlertHelper(activity, show);
    }

    public void show(Activity activity, boolean show) {
        if (!show) {
            return;
        }
        hide();
        dialog = new AlertDialog.Builder(activity)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void dismissProgress() {
        hide();
    }
}

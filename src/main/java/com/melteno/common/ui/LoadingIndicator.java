/*
 * Keeps at most one progress dialog in a static field: showing always dismisses the previous
 * dialog first, and dismiss clears the field.
 */
package com.melteno.common.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import com.melteno.common.R;

/**
 * One progress dialog ("please wait") shown over the game while a purchase runs.
 */
@SuppressWarnings("deprecation")
public final class LoadingIndicator {
    /**
     * Holds the dialog, and through it the activity, while shown; dismiss releases both.
     */
    private static ProgressDialog sDialog;

    private LoadingIndicator() {
    }

    public static void showProgress(Activity activity, boolean cancelable) {
        dismiss();
        // A missing or finishing activity gets no dialog, but the old one has still been
        // dismissed.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sDialog = new ProgressDialog(activity);
        sDialog.setMessage(activity.getString(R.string.ui_progress_waiting));
        // cancelable governs both the back key and touches outside the dialog.
        sDialog.setCancelable(cancelable);
        sDialog.setCanceledOnTouchOutside(cancelable);
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }
}

/*
 * A click listener that cancels the dialog it was built with, for a dialog belonging to
 * MainActivity.
 */
package com.talravex;

import android.app.Dialog;
import android.view.View;

final class MainDialogCancelListener implements View.OnClickListener {
    final MainActivity activity;
    private final Dialog dialog;

    MainDialogCancelListener(MainActivity mainActivity, Dialog dialog) {
        super();
        activity = mainActivity;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        dialog.cancel();
    }
}

package com.talravex;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog and does nothing else.
 */
final class MainDialogCancelListener implements View.OnClickListener {
    final MainActivity activity;
    private final Dialog dialog;

    MainDialogCancelListener(MainActivity mainActivity, Dialog dialog1) {
        super();
        activity = mainActivity;
        dialog = dialog1;
    }

    public final void onClick(View v) {
        dialog.cancel();
    }
}

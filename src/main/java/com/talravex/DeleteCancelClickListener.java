/*
 * Closes the dialog passed in when its view is clicked. cancel() also runs any cancel listener set
 * on that dialog. The activity is kept but not read here.
 */
package com.talravex;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog and leaves every task as it was.
 */
final class DeleteCancelClickListener implements View.OnClickListener {
    final DingActivity activity;
    private final Dialog dialog;

    DeleteCancelClickListener(DingActivity dingActivity, Dialog dialog) {
        super();
        activity = dingActivity;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        dialog.cancel();
    }
}

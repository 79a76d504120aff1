/*
 * Cancel button of MainActivity's quit dialog (dialog 2). It cancels that dialog and the activity
 * keeps running.
 */
package com.talravex;

import android.app.Dialog;
import android.view.View;

final class QuitCancelClickListener
  implements View.OnClickListener
{
  final MainActivity activity;
  private final Dialog dialog;

  QuitCancelClickListener(MainActivity activity, Dialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v)
  {
    // Only dismisses the dialog. cancel() also runs any cancel listener attached to it.
    this.dialog.cancel();
  }
}

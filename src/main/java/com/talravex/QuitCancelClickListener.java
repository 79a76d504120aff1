package com.talravex;

import android.app.Dialog;
import android.view.View;

final class QuitCancelClickListener
  implements View.OnClickListener
{
  final MainActivity activity;
  private final Dialog dialog;

  QuitCancelClickListener(MainActivity paramMainActivity, Dialog paramDialog)
  {
    this.activity = paramMainActivity;
    this.dialog = paramDialog;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Only dismisses the dialog. cancel() also runs any cancel listener attached to it.
    this.dialog.cancel();
  }
}

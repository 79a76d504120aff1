package com.talravex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MarketOpenClickListener
  implements View.OnClickListener
{
  final MainActivity activity;
  private final Dialog dialog;

  MarketOpenClickListener(MainActivity paramMainActivity, Dialog paramDialog)
  {
    this.activity = paramMainActivity;
    this.dialog = paramDialog;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.dialog.cancel();
    // Same store link as MarketRateClickListener, but without recording the click. A null
    // popPackageName ends the link in "null".
    Uri localUri = Uri.parse("market://details?id=" + this.activity.popPackageName);
    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
    try {
      this.activity.startActivity(localIntent);
    } catch (ActivityNotFoundException localActivityNotFoundException) {
    }
  }
}

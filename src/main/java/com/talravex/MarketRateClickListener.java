package com.talravex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MarketRateClickListener
  implements View.OnClickListener
{
  final MainActivity activity;
  private final Dialog dialog;

  MarketRateClickListener(MainActivity paramMainActivity, Dialog paramDialog)
  {
    this.activity = paramMainActivity;
    this.dialog = paramDialog;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Runs recordPopClick with popPackageName before the dialog is cancelled, so the click is
    // handled even though this activity then leaves for the store.
    MainActivity.recordPopClick(this.activity, this.activity.popPackageName);
    this.dialog.cancel();
    Uri localUri = Uri.parse("market://details?id=" + this.activity.popPackageName);
    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
    try {
      this.activity.startActivity(localIntent);
    } catch (ActivityNotFoundException localActivityNotFoundException) {
    }
  }
}

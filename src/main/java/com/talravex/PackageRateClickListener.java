package com.talravex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class PackageRateClickListener
  implements View.OnClickListener
{
  final MainActivity activity;
  private final Dialog dialog;

  PackageRateClickListener(MainActivity paramMainActivity, Dialog paramDialog)
  {
    this.activity = paramMainActivity;
    this.dialog = paramDialog;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.dialog.cancel();
    // Opens this app's own store page, unlike the listeners using popPackageName. With nothing
    // to handle market: links, the tap does nothing.
    Uri localUri = Uri.parse("market://details?id=" + this.activity.getPackageName());
    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
    try {
      this.activity.startActivity(localIntent);
    } catch (ActivityNotFoundException localActivityNotFoundException) {
    }
  }
}

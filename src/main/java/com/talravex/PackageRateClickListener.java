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

  PackageRateClickListener(MainActivity activity, Dialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v)
  {
    this.dialog.cancel();
    // Opens this app's own store page, unlike the listeners using popPackageName. With nothing
    // to handle market: links, the tap does nothing.
    Uri uri = Uri.parse("market://details?id=" + this.activity.getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      this.activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
    }
  }
}

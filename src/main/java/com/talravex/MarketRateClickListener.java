/*
 * Same flow as the plain market-opening listener, but it first passes the activity and
 * popPackageName to MainActivity.recordPopClick, then closes the dialog and opens that package's
 * store page.
 */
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

  MarketRateClickListener(MainActivity activity, Dialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v)
  {
    // This runs before the store launch, so the click is recorded even when no app can open the
    // link.
    MainActivity.recordPopClick(this.activity, this.activity.popPackageName);
    this.dialog.cancel();
    Uri uri = Uri.parse("market://details?id=" + this.activity.popPackageName);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    try {
      this.activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
    }
  }
}

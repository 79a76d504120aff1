/*
 * Handles a tap on a dialog button by closing the dialog and opening the store details page for
 * the activity's popPackageName through a market: URI.
 */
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

  MarketOpenClickListener(MainActivity activity, Dialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v)
  {
    this.dialog.cancel();
    Uri uri = Uri.parse("market://details?id=" + this.activity.popPackageName);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // If no installed app handles market: links, the exception is swallowed and the tap only
    // closes the dialog.
    try {
      this.activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
    }
  }
}

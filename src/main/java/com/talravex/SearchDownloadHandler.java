/*
 * Shows the outcome of a search download on the UI thread. SearchDownloadTask sends what 2 when a
 * file was queued and what 1 when it failed, with the file name under "NAME"; any other code is
 * ignored.
 */
package com.talravex;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class SearchDownloadHandler extends Handler
{
  final SearchActivity activity;
  
  SearchDownloadHandler(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  public final void handleMessage(Message message)
  {
    String str = message.getData().getString("NAME");
    Toast toast;
    switch (message.what)
    {
    default: 
      return;
    case 2: 
      toast = Toast.makeText(activity.getApplicationContext(), 
        str + this.activity.getString(R.string.add_download), Toast.LENGTH_LONG);
      toast.show();
      break;
    case 1:
      toast = Toast.makeText(activity.getApplicationContext(), 
        str + this.activity.getString(R.string.download_failed), Toast.LENGTH_LONG);
      toast.show();
      break;
    }
  }
}

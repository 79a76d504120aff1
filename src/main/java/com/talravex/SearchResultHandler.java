/*
 * Runs on the UI thread after each search page load. It dismisses the progress dialog, then either
 * shows the stored error message and clears hasError, or refreshes the result list and updates a
 * search counter kept in preferences. That counter drives a one-time rating prompt.
 */
package com.talravex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class SearchResultHandler extends Handler
{
  final SearchActivity activity;
  
  SearchResultHandler(SearchActivity activity)
  {
    this.activity = activity;
  }
  
  public final void handleMessage(Message message)
  {
    if (this.activity.progressDialog != null) {
      try
      {
    	activity.progressDialog.dismiss();
      }
      catch (Exception e)
      {
    	  
      }
    }
    // hasError is cleared after it is shown, so the next message counts as a success unless the
    // loader sets the flag again.
    if (this.activity.hasError)
    {
      Toast.makeText(this.activity, this.activity.errorMessage,Toast.LENGTH_LONG).show();
      this.activity.hasError = false;
    }
    else{
    	
	    try
	    {
		    try
		    {
		      this.activity.adapter.notifyDataSetChanged();
		    }
		    catch (Exception e)
		    {
		    	Toast.makeText(this.activity, this.activity.getString(R.string.search_data_falied), Toast.LENGTH_LONG)
	            .show();
		    	Toast.makeText(this.activity, this.activity.getString(R.string.search_data_falied), Toast.LENGTH_LONG)
	            .show();
		    	return;
		    }
	    	try
		    {
		    	activity.prefs = activity.getSharedPreferences("com.talravex.searchcount", Context.MODE_PRIVATE);
				// For example, a stored 5 gives no prompt and writes 6; the next search reads 6,
				// prompts, and writes 7, so the prompt appears once.
				activity.searchCount = activity.prefs.getInt("com.talravex.searchcount", 0);
			    SharedPreferences.Editor editor;
			    // ask for a rating once, after the sixth search
			    if (activity.searchCount == 6) {
			      
					new AlertDialog.Builder(activity)
								.setTitle("Rate it")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage(this.activity.getString(R.string.rate_massage))
								.setPositiveButton("Rate",new RateClickListener(this))
								.setNegativeButton("Cancel",new CancelClickListener(this)).create().show();
			    }
				
			    // Counting stops at 18, so the stored value never goes past that.
			    if (activity.searchCount<18) {
				      editor = this.activity.prefs.edit();
				      editor.putInt("com.talravex.searchcount", activity.searchCount+1);
				      editor.commit();
			    }		    	
			    
		    }
		    catch (Exception ee)
		    {
		      
		    }
	    }
	    catch (Throwable t)
	    {
	    	Toast.makeText(this.activity, this.activity.getString(R.string.search_data_falied), Toast.LENGTH_LONG)
            .show();
	    	// After the toast, the throwable is rethrown so it still propagates.
	    	throw t;
	    }
    }
  }
}

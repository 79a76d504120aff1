/*
 * Positive-button handler for the rating prompt: opens the store page for this app's own package
 * name. If no installed app handles the market scheme, the ActivityNotFoundException is swallowed
 * and the click has no effect.
 */
package com.talravex;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateClickListener implements DialogInterface.OnClickListener {
	 final SearchResultHandler handler;
	 
	 RateClickListener(SearchResultHandler searchResultHandler) {
	   this.handler = searchResultHandler;
	 }
	 
	 public final void onClick(DialogInterface dialog, int id)
	 {
	        Uri uri = Uri.parse("market://details?id=" + this.handler.activity.getPackageName());
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        try {
	            this.handler.activity.startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	        }
	 }
	}

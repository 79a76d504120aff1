/*
 * Negative-button handler for the rating prompt that SearchResultHandler shows; clicking it only
 * cancels the dialog.
 */
package com.talravex;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	  final SearchResultHandler handler;
	  
	  CancelClickListener(SearchResultHandler searchResultHandler) {
	    this.handler = searchResultHandler;
	  }
	  
	  public final void onClick(DialogInterface dialog, int id)
	  {
	    dialog.cancel();
	  }
	}

/*
 * Search button handler. It sets the activity's forceSearch flag and then runs search(), which
 * reads the search box itself.
 */
package com.talravex;

import android.view.View;
import android.widget.EditText;

final class SearchClickListener implements View.OnClickListener {
	 final SearchActivity activity;
	 EditText searchBox;
	 String keyword;
	  
	 public SearchClickListener(SearchActivity activity,EditText searchBox,String keyword) {
	   this.activity = activity;
	   this.searchBox=searchBox;
	   this.keyword=keyword;
	 }
	  
	 public final void onClick(View v)
	 {
	    // The flag is set before search() runs, so everything started by that search sees it.
	    activity.forceSearch = true;
	    activity.search();
	 }
}

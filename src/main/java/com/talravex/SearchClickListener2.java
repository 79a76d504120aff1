package com.talravex;

import android.view.View;
import android.widget.EditText;

final class SearchClickListener2 implements View.OnClickListener {
	 final SearchActivity activity;
	 EditText searchBox;
	 String keyword;
	  
	 public SearchClickListener2(SearchActivity activity,EditText searchBox,String keyword) {
	   this.activity = activity;
	   this.searchBox=searchBox;
	   this.keyword=keyword;
	 }
	  
	 public final void onClick(View v)
	 {
	    activity.forceSearch = true;
	    activity.search();
	 }
}

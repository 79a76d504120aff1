/*
 * Persists the headset-control switch: each toggle sets the shared PlayerState.headsetMode flag
 * and writes the same value under "status" in the com.talravex.headsetControl preferences.
 */
package com.talravex;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.talravex.downloader.PlayerState;

final class HeadsetToggleListener implements CompoundButton.OnCheckedChangeListener {
	final SetActivity activity;
	  
	  HeadsetToggleListener(SetActivity activity) {
	    this.activity = activity;
	  }
	  
	  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	  {
		  activity.prefs = activity.getSharedPreferences("com.talravex.headsetControl", Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = activity.prefs.edit();
	    if (isChecked) {
	    	PlayerState.headsetMode = true;	  
	    }
	    else {
	    	PlayerState.headsetMode = false;
	    }
	    editor.putBoolean("status", PlayerState.headsetMode);
	    // commit writes synchronously, so the stored value matches the flag before the callback
	    // returns.
	    editor.commit();
	  }
	}

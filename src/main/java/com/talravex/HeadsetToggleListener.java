package com.talravex;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.talravex.downloader.HeadsetSettings;

final class HeadsetToggleListener implements CompoundButton.OnCheckedChangeListener {
	final SetActivity activity;
	  
	  HeadsetToggleListener(SetActivity activity) {
	    this.activity = activity;
	  }
	  
	  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	  {
		  activity.prefs = activity.getSharedPreferences("com.talravex.headsetControl", 0);
		  SharedPreferences.Editor editor = activity.prefs.edit();
	    if (isChecked) {
	    	HeadsetSettings.headsetMode = true;	  
	    }
	    else {
	    	HeadsetSettings.headsetMode = false;
	    }
	    editor.putBoolean("status", HeadsetSettings.headsetMode);
	    editor.commit();
	  }
	}

/*
 * Shows one checkbox as the whole screen, bound to a boolean in the "com.talravex.headsetControl"
 * preferences. HeadsetToggleListener writes changes made by the user.
 */
package com.talravex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

/**
 * Settings: headset control on or off, kept in the "status" preference.
 */
public class SetActivity extends Activity {
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckBox headsetBox = new CheckBox(this);
		headsetBox.setText("Headset control");
		// MODE_PRIVATE limits the file to this app. The same file name must be used wherever the
		// setting is read.
		prefs = getSharedPreferences("com.talravex.headsetControl", Context.MODE_PRIVATE);
		// Checked before the listener is set, so showing the setting does not write it
		headsetBox.setChecked(prefs.getBoolean("status", true));
		// A missing "status" reads as true, so headset control starts on.
		headsetBox.setOnCheckedChangeListener(new HeadsetToggleListener(this));
		setContentView(headsetBox);
	}
}

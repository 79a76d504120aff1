/*
 * Updates the play screen from messages keyed by what. Message 1 sets the lyric text and scrolls
 * back to the top. Message 2 shows the decoded cover bitmap, or the default picture when the cover
 * string is the literal "null". Other values are ignored.
 */
package com.talravex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talravex.downloader.FileUtils;

final class PlayMessageHandler extends Handler {
	
	private final PlayActivity activity;

	/**
	 * Construct the object
	 * 
	 * @param activity The activity instance
	 */
	PlayMessageHandler(PlayActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Override the handle message method
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		// The lyric is read for every message but is used only by case 1.
		String lyric = bundle.getString("lyric");
		switch (msg.what) {
		case 1:
			activity.lyricText.setText(lyric);
			activity.lyricScroll.scrollTo(0, 0);
			break;
		case 2:
			try {
				String cover = bundle.getString("cover");
				// If the bundle has no "cover" key, cover is null and the call throws; the empty
				// catch then leaves the current image as it is.
				if (!cover.equals("null")) {
					Bitmap bm = FileUtils.decodeBitmap(cover);
					activity.coverImage.setImageBitmap(bm);
				} else {
					activity.coverImage.setImageResource(R.drawable.play_pic);
				}
			} catch (Exception e) {
				// do nothing
			}
			break;
        }
    }

}

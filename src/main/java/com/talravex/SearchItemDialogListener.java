/*
 * Acts on the Download/Preview choice for the row stored in selectedIndex, reading the activity's
 * parallel lists of titles, singers, albums, lyricUrls and urls. Preview (id 1) passes the row to
 * OnlinePlayActivity in a Bundle; Download (id 0) starts a SearchDownloadTask thread. Either way
 * the dialog is cancelled afterwards.
 */
package com.talravex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

final class SearchItemDialogListener implements DialogInterface.OnClickListener {
	final SearchItemClickListener listener;
	SearchItemDialogListener(SearchItemClickListener itemClickListener) {
		this.listener = itemClickListener;
	}

	public final void onClick(DialogInterface dialog, int id) {
		int clickedIndex=this.listener.activity.selectedIndex;
		switch (id) {
		default: 
			break;
		case 1:
			try {
		        
	            Intent intent = new Intent();
	            intent.setClass(this.listener.activity,OnlinePlayActivity.class);
	            Bundle bundle=new Bundle();
	            // These are the keys OnlinePlayActivity receives; downloadUrl carries the urls
	            // entry as stored, the same value that SearchDownloadTask appends to the site
	            // address.
	            bundle.putString("songname", this.listener.activity.titles.get(clickedIndex));
	            bundle.putString("singer", this.listener.activity.singers.get(clickedIndex));
	            bundle.putString("album", this.listener.activity.albums.get(clickedIndex));
	            bundle.putString("lyricUrl", this.listener.activity.lyricUrls.get(clickedIndex));
	            bundle.putString("downloadUrl", this.listener.activity.urls.get(clickedIndex));
	          
	            intent.putExtras(bundle);
	            
	            this.listener.activity.startActivity(intent);
	          }
	          catch (Exception e)
	          {
	              // Lists shorter than selectedIndex throw on lookup, and then only this toast is
	              // shown.
	              Toast.makeText(this.listener.activity, "Address can not get the song, please choose other search results or search again", 
	              Toast.LENGTH_SHORT).show();
	          }
	    	break;
		case 0:
			try {
	            // The toast is shown before the task runs; the real outcome arrives later through
	            // downloadHandler.
	            Toast.makeText(this.listener.activity, "(" + this.listener.activity.titles.get(clickedIndex) + ")" + " has been added to the download list", 
	            Toast.LENGTH_SHORT).show();
	            Thread t=new Thread(new SearchDownloadTask(this.listener.activity,this.listener.activity.titles.get(clickedIndex),this.listener.activity.albums.get(clickedIndex),
	            		this.listener.activity.singers.get(clickedIndex),this.listener.activity.urls.get(clickedIndex),this.listener.activity.lyricUrls.get(clickedIndex)));
	            t.start();
	          }
	          catch (Exception e)
	          {
	              Toast.makeText(this.listener.activity, "Address can not get the song, please choose other search results or search again",
	              Toast.LENGTH_SHORT).show();
	          }
			break;
		}
		dialog.cancel();
	}
}

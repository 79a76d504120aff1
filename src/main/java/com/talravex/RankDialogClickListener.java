/*
 * Handles the two-item choice dialog for a chart row: item 0 queues a download on a new thread,
 * and item 1 opens OnlinePlayActivity for playback. The row comes from the activity's listIndex
 * and indexes parallel titles, albums, singers, downloadUrls and lyricUrls arrays, so these must
 * line up.
 */
package com.talravex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

final class RankDialogClickListener implements DialogInterface.OnClickListener {
	
	  final RankItemClickListener holder;
	  
	  RankDialogClickListener(RankItemClickListener listener) {
	    this.holder = listener;
	  }
	  
	  public final void onClick(DialogInterface dialog, int id)
	  {
	    int clickedIndex = holder.activity.listIndex;
	    switch (id)
	    {
	    default: 
	    	break;
	    case 0:
	    	try {
		        
	            // The queued toast appears before the download thread runs; a later failure is
	            // reported separately by RankDownloadTask.
	            Toast.makeText(holder.activity, "(" + holder.activity.titles[clickedIndex] + ") has been added to the download list", 
	            Toast.LENGTH_SHORT).show();
	            // Network work runs off the UI thread; RankDownloadTask resolves the real file
	            // link and enqueues it.
	            Thread t=new Thread(new RankDownloadTask(holder.activity,holder.activity.titles[clickedIndex],
	            		holder.activity.albums[clickedIndex],holder.activity.singers[clickedIndex],
	            		holder.activity.downloadUrls[clickedIndex],holder.activity.lyricUrls[clickedIndex]));
	            t.start();
	          }
	          catch (Exception e)
	          {
	        	  
	          }
	    	break;
	    case 1:
	    	try {
		        
	            Intent intent = new Intent();
	            intent.setClass(holder.activity,OnlinePlayActivity.class);
	            Bundle bundle=new Bundle();
	            bundle.putString("songname", holder.activity.titles[clickedIndex]);
	            bundle.putString("singer", holder.activity.singers[clickedIndex]);
	            bundle.putString("album", holder.activity.albums[clickedIndex]);
	            bundle.putString("lyricUrl", holder.activity.lyricUrls[clickedIndex]);
	            bundle.putString("downloadUrl", holder.activity.downloadUrls[clickedIndex]);
	          
	            intent.putExtras(bundle);
	            
	            holder.activity.startActivity(intent);
	          }
	          catch (Exception e)
	          {
	              // Any failure while building or starting the play intent ends here, such as an
	              // index past the end of the arrays.
	              Toast.makeText(holder.activity, "Address can not get the song, please choose other search results or search again", 
	              Toast.LENGTH_SHORT).show();
	          }
	    	break;
	    }
	    // This runs for every id, so the dialog closes whatever was picked.
	    dialog.cancel();
	  }
	}

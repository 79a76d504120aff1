/*
 * Streams one song and shows its lyric. onCreate binds DService, reads the song extras and scrapes
 * a download page for the direct audio link. It checks that link with an HTTP status request, then
 * hands it to the VideoView and scrapes the lyric page into the text view. onStop pauses playback
 * and saves the position; onResume seeks back to it and restarts. onDestroy unbinds the service
 * with the same connection that onCreate bound.
 */
package com.talravex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.adwhirl.AdWhirlLayout;
import com.talravex.downloader.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Streams a song from the web and shows its lyric.
 */
public class OnlinePlayActivity extends Activity{
	
	DService downloadService;
	/**
	 * Song downloadUrl
	 */
	String downloadUrl;
	/**
	 * Song name
	 */
	String songName;
	/**
	 * Singer name
	 */
	String singer;
	/**
	 * Lyric download url
	 */
	private String lyricUrl;
	/**
	 * Video play controller
	 */
	MediaController mediaController;
	/**
	 * Song name text view
	 */
	private TextView songNameView;
	/**
	 * Lyric display text view
	 */
	private TextView lyricView;
	/**
	 * Video player
	 */
	private VideoView videoView;
	private ScrollView lyricScroll; 
	/**
	 * Buffer currently played position
	 */
	private int position = 0;
	ProgressBar progressBar = null;
	private Button downloadButton = null;
	private View.OnClickListener downloadListener = null;
	/**
	 * The same instance must reach both bindService and unbindService, so it is created once per
	 * activity.
	 */
	private ServiceConnection serviceConnection = new PlayServiceConnection(this);
	/**
	 * On creating this activity connect to the download service and start playing
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(this, DService.class);
		// Bound through the application context, and unbound from it in onDestroy.
		this.getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		
		setContentView(R.layout.onlineplay);

	    AdWhirlLayout adWhirlLayout;
	    RelativeLayout.LayoutParams adWhirlLayoutParams;
	    adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_SDK_KEY");   
	    adWhirlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    ((LinearLayout) this.findViewById(R.id.gmADTopLayout)).addView(adWhirlLayout, adWhirlLayoutParams);
	    
		Bundle bundle = this.getIntent().getExtras();
		this.songName = bundle.getString("songname");
		this.singer = bundle.getString("singer");
		
		songNameView  = (TextView)this.findViewById(R.id.txtSongName);
		lyricScroll = (ScrollView)this.findViewById(R.id.scrollLyric);
		lyricView = (TextView)this.findViewById(R.id.txtLyric);
		progressBar = (ProgressBar)this.findViewById(R.id.progress_bar_online);
		downloadButton = (Button)this.findViewById(R.id.btn_download);
        
		songNameView.setText(songName);
        downloadUrl = bundle.getString("downloadUrl");
        lyricUrl = bundle.getString("lyricUrl");
        
        downloadListener =  new OnlineDownloadClickListener(this);
		downloadButton.setOnClickListener(downloadListener);
		
		videoView = (VideoView)findViewById(R.id.videoview);
		mediaController = new MediaController(this);
		
		// Any failure while fetching, parsing or connecting lands in the catch below. That hides
		// the progress bar and shows the failedLoad dialog instead of playing.
		try {
			//Begin online play logic
			
			// Find the mp3 link in the download page
			String downloadPage = FileUtils.fetchUrl("http://mp3.sogou.com/" + downloadUrl);
			int startIndex = downloadPage.indexOf("class=\"dlinfo\"");
			// Both markers must exist, or indexOf returns -1 and the substring offsets would be
			// wrong; throwing routes this case to the shared failure dialog.
			if(startIndex < 0 || downloadPage.indexOf("<a href=", startIndex) < 0) throw new IOException("no download link");
			// The offset of 9 skips the 8 characters of <a href= plus the opening quote. For <a
			// href="x.mp3">, temps starts at x.mp3">.
			String temps = downloadPage.substring(downloadPage.indexOf("<a href=", startIndex) + 9);
			// The link ends at the next quote: x.mp3"> gives x.mp3. If there is no quote, endIndex
			// is -1, substring throws and the catch reports the failure.
			int endIndex = temps.indexOf("\"");
			downloadUrl = temps.substring(0, endIndex);
			
			URL url = new URL(downloadUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			 // The connection only checks the response code. It gives up after 5 seconds, and that
			 // timeout also goes to the catch.
			 urlConn.setConnectTimeout(5 * 1000);
			 urlConn.connect();

			if(urlConn.getResponseCode() != HttpURLConnection.HTTP_OK){
				progressBar.setVisibility(View.INVISIBLE);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setMessage(getString(R.string.failedLoad)).setPositiveButton("OK", null);
				final AlertDialog dialog = dialogBuilder.create();
				dialog.show();
				urlConn.disconnect();
			}
			else{
				// The VideoView opens its own stream, so this check connection is closed before
				// the URI is handed over.
				urlConn.disconnect();
				
				videoView.setVideoURI(Uri.parse(downloadUrl));
				videoView.setMediaController(mediaController);
				videoView.requestFocus();
				
				if(!"".equals(lyricUrl)){
					try{
						//Get lyric
						String lurl = "http://mp3.sogou.com/" + lyricUrl;
						String lyric = FileUtils.fetchUrl(lurl);
						// The lyric is the text between the first <br> after the lyrbox marker and
						// the following </div>. The leading <br> is kept and becomes a newline.
						startIndex = lyric.indexOf("class=\"lyrbox\"");
						temps = lyric.substring(startIndex);
						startIndex = temps.indexOf("<br>");
						endIndex = temps.indexOf("</div>");
						lyric = temps.substring(startIndex, endIndex);
						// Double breaks are replaced first so a blank line collapses to one
						// newline. a<br><br>b becomes a\nb rather than a\n\nb.
						lyric = lyric.replace("<br><br>", "\n");
						lyric = lyric.replace("<br>", "\n");
						lyricView.setText(lyric);
					}
			        catch (Exception e){
			        }
				}
			}
		} catch (Exception e) {
			progressBar.setVisibility(View.INVISIBLE);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(getString(R.string.failedLoad)).setPositiveButton("OK", null);
			final AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		}
        // These listeners are registered whatever the outcome above, including after a failed
        // load.
        videoView.setOnPreparedListener(new PreparedListener(this));
        videoView.setOnCompletionListener(new CompletionListener(this));
        mediaController.setOnTouchListener(new TouchBlockListener(this));
       
	}
	/**
	 * Finish the activity and unbind the download service when it is destroyed
	 */
	@Override
	protected void onDestroy(){
        this.finish();
        // The unbind goes through the application context because the bind in onCreate used it.
        this.getApplicationContext().unbindService(serviceConnection);
        super.onDestroy();
	}
	/**
	 * Resume playing from the buffered position
	 */
	@Override
	protected void onResume(){
		super.onResume();
	    // On the first resume position is still 0, so playback starts at the beginning. After
	    // onStop it holds the saved offset in milliseconds.
	    videoView.seekTo(position);
        videoView.start();
        videoView.showContextMenu();
	}
	/**
	 * Pause playing and buffer the current position
	 */
	@Override
	protected void onStop(){
		super.onStop();
	    videoView.pause();
	    // The position is read after pausing, so the next onResume continues from where playback
	    // stopped.
	    position=videoView.getCurrentPosition();
	}
}

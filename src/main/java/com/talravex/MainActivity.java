/*
 * Builds the home list from LABELS, starts QuitAdFetchThread and sends MainHandler message 1 five
 * seconds later. QuitAdFetchThread fills the quit fields on this activity. onCreateDialog reads
 * them when a dialog is first built; Activity caches managed dialogs per id, so a later fetch does
 * not change a dialog already built. Each dialog button gets a listener holding this activity and
 * that dialog. recordPopClick keeps a per-package click count in the popadt table of DownloaderDB.
 */
package com.talravex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.talravex.downloader.DownloadDatabaseHelper;

/**
 * The home screen: a list of the sections, the quit dialog (back key) and the promotion dialog
 * (dialog 1, shown by MainHandler). Both dialogs show the quit ad that QuitAdFetchThread fetches.
 */
public class MainActivity extends Activity {
	/**
	 * The screens the list rows open, in row order (MainItemClickListener)
	 */
	static final Class<?>[] SECTIONS = { MusicMainActivity.class, SearchActivity.class,
			ChartsActivity.class, DingActivity.class, SetActivity.class };
	/**
	 * The labels line up one-to-one with SECTIONS. A label added here without a matching class
	 * would make MainItemClickListener index past SECTIONS.
	 */
	private static final String[] LABELS = { "Music", "Search", "Charts", "Downloads", "Settings" };
	/**
	 * The package the dialogs' store links open
	 */
	String popPackageName;
	/**
	 * The quit ad's app package, image file name and image address. They stay null until
	 * QuitAdFetchThread sets them.
	 */
	String quitAppName;
	String quitFileName;
	String quitImageUrl;
	/**
	 * Message 1 is sent to this handler from onCreate, five seconds after the screen is built.
	 */
	private Handler handler = new MainHandler(this);

	/**
	 * Count a click on the promoted package in the popadt table
	 */
	static void recordPopClick(MainActivity activity, String packageName) {
		// The helper is opened on the same database name the download code uses, so popadt lives
		// beside download_queue.
		DownloadDatabaseHelper helper = new DownloadDatabaseHelper(activity, "DownloaderDB");
		SQLiteDatabase database = helper.getWritableDatabase();
		// The first click adds the package's row, then every click adds one to popnum.
		database.execSQL("INSERT INTO popadt (packagename, popnum) SELECT ?, 0"
				+ " WHERE NOT EXISTS (SELECT _id FROM popadt WHERE packagename = ?)",
				new Object[] { packageName, packageName });
		// Together with the insert above, counts run like this: first click inserts (pkg, 0) and
		// raises it to 1; the second click skips the insert and raises it to 2.
		database.execSQL("UPDATE popadt SET popnum = popnum + 1 WHERE packagename = ?",
				new Object[] { packageName });
		// Closing the helper closes the database opened above. A new helper is made for every
		// click.
		helper.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ListView listView = (ListView) findViewById(R.id.mainList);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				LABELS));
		listView.setOnItemClickListener(new MainItemClickListener(this));
		// The fetch runs off the UI thread and writes the quit fields directly on this activity.
		new QuitAdFetchThread(this).start();
		// The promotion comes a few seconds later, once QuitAdFetchThread has had time to name
		// the app.
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	/**
	 * The back key asks before quitting
	 */
	@Override
	public void onBackPressed() {
		// showDialog(2) replaces the default back behaviour, so the activity only ends through the
		// dialog's Quit button.
		showDialog(2);
	}

	/**
	 * Dialog 1 promotes the quit ad's app; dialog 2 confirms quitting and offers to rate this app
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both dialogs share one layout. Only the title, the OK button's text and the listeners
		// differ.
		View view = LayoutInflater.from(this).inflate(R.layout.main_dialog, null);
		ImageView adImage = (ImageView) view.findViewById(R.id.adImage);
		Button okButton = (Button) view.findViewById(R.id.btnOk);
		View cancelButton = view.findViewById(R.id.btnCancel);
		// A missing image (not fetched yet) gives null, which shows nothing.
		adImage.setImageDrawable(Drawable.createFromPath(Environment
				.getExternalStorageDirectory().getPath() + "/download/" + quitFileName));
		// The store listeners read popPackageName, so it is copied here from the quit ad at the
		// moment each dialog is built.
		popPackageName = quitAppName;
		Dialog dialog;
		// Any id other than 1 builds the quit dialog, not only 2.
		if (id == 1) {
			dialog = new Dialog(this);
			dialog.setTitle("Recommended");
			dialog.setContentView(view);
			adImage.setOnClickListener(new MarketOpenClickListener(this, dialog));
			okButton.setText("Download");
			okButton.setOnClickListener(new MarketRateClickListener(this, dialog));
			cancelButton.setOnClickListener(new MainDialogCancelListener(this, dialog));
		} else {
			// The AlertDialog's own positive button quits. The layout's OK and cancel buttons
			// inside its view get separate listeners below.
			dialog = new AlertDialog.Builder(this).setTitle("Quit").setView(view)
					.setPositiveButton("Quit", new QuitDialogClickListener(this)).create();
			okButton.setText("Rate it");
			okButton.setOnClickListener(new PackageRateClickListener(this, dialog));
			cancelButton.setOnClickListener(new QuitCancelClickListener(this, dialog));
		}
		return dialog;
	}
}

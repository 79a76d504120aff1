/*
 * Shows the download queue and lets the user act on its items; all of them read and change the
 * static DownloadTaskMap.tasks map that DService also uses. onCreate binds DService and then calls
 * loadQueueFromDb before refreshList, so rows saved in download_queue are in the map before the
 * list is built. While the activity is resumed, a receiver rebuilds the list on each DService
 * broadcast. The selectedId field chooses which task the option dialog and removeTask act on.
 */
package com.talravex;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.talravex.downloader.DownloadDatabase;
import com.talravex.downloader.DownloadTask;
import com.talravex.downloader.DownloadTaskMap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

public class DingActivity extends Activity {
	private ListView listView = null;
	private DownServiceReceiver receiver;
	int selectedId = 0;
	DService boundService;
	private ServiceConnection connection = new DownloadServiceConnection(this);

	/**
	 * Rebuilds the adapter from the map's current keys on each call, so the list shows the map as
	 * it is at that moment.
	 */
	final void refreshList() {

		if (DownloadTaskMap.tasks.size() > 0) {
			Set<Integer> set = DownloadTaskMap.tasks.keySet();
			ArrayList<Integer> downloadlist = new ArrayList<Integer>();
			// Each id is read back from its task, not taken from the key.
			for (Object key : set) {
				downloadlist.add(DownloadTaskMap.tasks.get(key).getId());
			}
			if (downloadlist.size() > 0) {
				listView.setAdapter(new DownloadAdapter(this, downloadlist));
				listView.setOnItemClickListener(new QueueItemClickListener(
						this));
			}

		} else {
			// An empty map gets an adapter with a null list and keeps any item click listener set
			// earlier.
			listView.setAdapter(new DownloadAdapter(this, null));
		}

	}

	/**
	 * Adds a task to the map for each download_queue row whose id is not in the map yet; an
	 * existing entry is kept as it is. The columns follow DService's insert: 0 id, 1 name, 2 path,
	 * 3 URL, 4 comma-joined range positions, 5 downloaded size, 6 total size, 7 status.
	 */
	private void loadQueueFromDb() {
		DownloadDatabase helper = new DownloadDatabase(this);
		helper.open();
		Cursor cursor = helper.query("SELECT * FROM download_queue ");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				if (DownloadTaskMap.tasks.get(cursor.getInt(0)) == null) {
					DownloadTask task = new DownloadTask();
					task.setId(cursor.getInt(0));
					// A malformed URL is only logged, and the task is still added with no URL set.
					try {
						task.setUrl(new URL(cursor.getString(3)));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					task.setFileName(cursor.getString(1));
					task.setFilePath(cursor.getString(2));
					task.setTotalSize(cursor.getLong(6));
					task.setDownloadedSize(cursor.getLong(5));
					String val = "0";
					// With 512 bytes downloaded of 2048, the percent is 512*100/2048 = 25. A total
					// of 0, which DService stores at insert, keeps the percent at 0 and avoids
					// dividing by zero.
					if (cursor.getLong(6) != 0) {
						val = String.valueOf(cursor.getLong(5) * 100
								/ cursor.getLong(6));
					}
					task.setPercent(Integer.valueOf(val));
					// Five slots, one per range in DService's five-range split; the positions are
					// parsed from the joined string in order.
					long[] r = new long[5];
					String[] rr = cursor.getString(4).split(",");
					for (int j = 0; j < rr.length; j++) {
						r[j] = Long.valueOf(rr[j]);
					}
					task.setRangePositions(r);
					// Status values match DService: 1 started, 2 paused, 3 failed.
					task.setStatus(cursor.getInt(7));
					DownloadTaskMap.tasks.put(task.getId(), task);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		helper.close();

	}

	/**
	 * Removes the task from the in-memory queue and deletes the selected
	 * task's row from the database.
	 */
	void removeTask(int id) {
		DownloadTaskMap.tasks.remove(Integer.valueOf(id));
		DownloadDatabase helper = new DownloadDatabase(this);
		helper.open();
		helper.executeStatement("DELETE FROM download_queue WHERE  _queueid="
				+ selectedId);
		helper.close();
	}

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
	 *            null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manage);
		RelativeLayout.LayoutParams mAdsLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this,
				"YOUR_ADWHIRL_SDK_KEY"); // 初始化AdWhirlLayout
		LinearLayout ll = (LinearLayout) findViewById(R.id.gmADTopLayout);
		ll.addView(adWhirlLayout, mAdsLayoutParams);

		Intent intent = new Intent(this, DService.class);
		Context context = getApplicationContext();
		// The binding is made on the application context; onDestroy unbinds it there.
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		// Initialize ListView
		listView = (ListView) findViewById(R.id.lv_downloadList);
		// Any exception while loading or listing is swallowed, which leaves the list unfilled.
		try {
			loadQueueFromDb();
			refreshList();
		} catch (Exception e) {
		}

	}

	/**
	 * This method will be called when a dialog is going to be created and is
	 * only called if/when the dialog is requested.
	 * 
	 * @param id
	 *            The id of the dialog.
	 * @return Returns an new instance of the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LinearLayout dialogLayout = null;
		LayoutInflater mLayoutInflater = null;
		// Dialog 1 is the option menu for the selected task, and dialog 2 asks to confirm a
		// delete.
		switch (id) {
		case 1:
			mLayoutInflater = LayoutInflater.from(this);
			dialogLayout = (LinearLayout) mLayoutInflater.inflate(
					R.layout.dialog_menu, null);
			dialog = new Dialog(this, R.style.download_manage_dialog);
			GridView gv = (GridView) dialogLayout
					.findViewById(R.id.gv_menulist);
			// With no task selected, the grid gets no adapter and the dialog opens empty.
			if (selectedId != 0) {
				int[] imageIds, titleIds, actionIds;
				// A started task offers pause, pause all and delete (actions 0, 1, 4). A failed
				// task offers restart, delete and research (2, 4, 5). Any other status offers
				// start, start all and delete (2, 3, 4).
				if (DownloadTaskMap.tasks.get(selectedId).getStatus() == 1) {
					imageIds = new int[] { R.drawable.ic_pause,
							R.drawable.ic_pauseall, R.drawable.ic_delete };
					titleIds = new int[] { R.string.dialog_menu_pause,
							R.string.dialog_menu_pauseall,
							R.string.dialog_menu_delete };
					actionIds = new int[] { 0, 1, 4 };
				} else if (DownloadTaskMap.tasks.get(selectedId).getStatus() == 3) {

					imageIds = new int[] { R.drawable.d_start,
							R.drawable.ic_delete, R.drawable.ic_research };
					titleIds = new int[] { R.string.dialog_menu_restart,
							R.string.dialog_menu_delete,
							R.string.dialog_menu_research };
					actionIds = new int[] { 2, 4, 5 };
				} else {
					imageIds = new int[] { R.drawable.d_start,
							R.drawable.d_startall, R.drawable.ic_delete };
					titleIds = new int[] { R.string.dialog_menu_start,
							R.string.dialog_menu_startall,
							R.string.dialog_menu_delete };
					actionIds = new int[] { 2, 3, 4 };
				}
				gv.setAdapter(new ManageOptionAdapter(this, imageIds, titleIds,
						actionIds));
				gv.setOnItemClickListener(new ManageOptionClickListener(this,
						dialog));

			}

			dialog.setContentView(dialogLayout);
			break;
		case 2:
			mLayoutInflater = LayoutInflater.from(this);
			dialogLayout = (LinearLayout) mLayoutInflater.inflate(
					R.layout.dialog_delete, null);

			dialog = new Dialog(this, R.style.download_task_dialog);
			ImageButton btnCancel = (ImageButton) dialogLayout
					.findViewById(R.id.btn_cancel);
			ImageButton btnOK = (ImageButton) dialogLayout
					.findViewById(R.id.btn_ok);

			CheckBox cb = (CheckBox) dialogLayout
					.findViewById(R.id.cb_deleteFile);

			btnCancel.setOnClickListener(new DeleteCancelClickListener(this, dialog));
			// The checkbox goes to the OK listener, which reads from it whether the file is
			// deleted as well.
			btnOK.setOnClickListener(new DeleteClickListener(this, cb, dialog));
			dialog.setContentView(dialogLayout);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create and add new menu items.
		menu.add(Menu.NONE, R.id.menuHome, 1, "Home").setIcon(
				R.drawable.ic_menu_home);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Opens MainActivity and closes this screen.
		case R.id.menuHome:
			Intent i = new Intent();
			i.setClass(DingActivity.this, MainActivity.class);
			startActivity(i);
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {

		// If registration failed in onResume, there is no receiver to unregister; the platform
		// then throws, and the empty catch lets onPause finish.
		try {
			unregisterReceiver(receiver);
		} catch (Exception er) {

		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unbindService(connection);
		super.onDestroy();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Drops the managed dialog so the activity does not keep it. A later request goes through
		// onCreateDialog again and builds the options from the selected task's current status.
		removeDialog(id);
	}

	/**
	 * Registers the list-refresh receiver while resumed.
	 */

	@Override
	protected void onResume() {

		// Each resume registers a new receiver for FILTER, and onPause unregisters it, so list
		// refreshes only arrive while the activity is visible.
		try {
			IntentFilter filter = new IntentFilter(DingActivity.FILTER);
			receiver = new DownServiceReceiver(this);
			registerReceiver(receiver, filter);
		} catch (Exception e) {
			e.getStackTrace();
		}

		super.onResume();
	}

	/**
	 * Broadcast action that DService sends whenever its queue changes.
	 */
	public static final String FILTER = "DownloadManageShowList";

	/**
	 * Refreshes the download list when the service broadcasts a change.
	 */
	public static class DownServiceReceiver extends BroadcastReceiver {
		final DingActivity activity;

		public DownServiceReceiver(DingActivity activity) {
			this.activity = activity;
		}

		/**
		 * Rebuilds the list on each broadcast without reading the intent's extras; exceptions are
		 * swallowed so a failed refresh does not stop the receiver.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				activity.refreshList();

			} catch (Exception e) {
				e.getStackTrace();
			}
		}

	}
}

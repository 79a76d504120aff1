package com.talravex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.talravex.downloader.DownloadDatabase;
import com.talravex.downloader.DownloadQueue;
import com.talravex.downloader.DownloadTask;
import com.talravex.downloader.DownloadTaskMap;
import com.talravex.downloader.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bound service that runs downloads. Each download is split into NUM_DOWNLOADER byte ranges
 * fetched by a thread pool. A monitor loop polls the shared task in DownloadTaskMap every 2
 * seconds and reacts to status changes made on other threads.
 */
public class DService extends Service {

	private String prefix = "co";
	private Binder binder = new DownloadBinder(this);
	/**
	 * Only the finished-download path in runDownload awaits this latch, and it does so before
	 * returning.
	 */
	CountDownLatch downloadLatch = new CountDownLatch(NUM_DOWNLOADER);
	NotificationManager notificationManager;
	/**
	 * UI线程下载结果信息
	 */
	private Handler uiHandler = new DownloadResultHandler(this);

	/**
	 * 下载进度处理器
	 */

	private Handler progressHandler = new NotificationHandler(this);

	private void broadcastDownloadList() {
		final Intent intent = new Intent(DingActivity.FILTER);
		intent.putExtra(DService.DATA_MESSAGE, "downloading");
		this.sendBroadcast(intent);
	}

	private void sendProgressMessage(int id, int what, int percent,
			Notification notification) {
		Message msg = Message.obtain(progressHandler, what, percent, id,
				notification);
		progressHandler.sendMessage(msg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Joins values with commas and leaves no trailing separator. For example, {0, 512, 1024}
	 * becomes "0,512,1024", and an empty array gives "".
	 */
	static String joinLongs(long[] words) {
		String format = "";
		for (int i = 0; i < words.length; i++) {
			if (i != words.length - 1) {
				format = format + words[i] + ",";
			} else {
				format = format + words[i];
			}
		}
		return format;
	}

	/**
	 * Doubles single quotes so the value can sit inside an SQL string literal.
	 */
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Starts tasks whose status is 0 until three downloads are active. The copy passed to enqueue
	 * carries only id, name, path and url. Ranges, downloaded count and status are not copied.
	 */
	private void startQueuedTasks() {
		for (Object key : DownloadTaskMap.tasks.keySet()) {
			// This is the same limit of 3 concurrent downloads that enqueue checks.
			if (DownloadQueue.items.size() >= 3) {
				break;
			}
			DownloadTask task;
			if (DownloadTaskMap.tasks.get(key).getStatus() == 0) {

				task = new DownloadTask();
				task.setId(DownloadTaskMap.tasks.get(key).getId());
				task.setFileName(DownloadTaskMap.tasks.get(key).getFileName());
				task.setFilePath(DownloadTaskMap.tasks.get(key).getFilePath());
				task.setUrl(DownloadTaskMap.tasks.get(key).getUrl());
				enqueue(task);
			}
		}
	}

	/**
	 * Keeps an existing map entry for the id and inserts a database row only when none exists for
	 * it. A thread starts only if fewer than 3 downloads are active and the task is unfinished.
	 * Its id then takes a slot in DownloadQueue.items and the task is marked started before the
	 * thread runs, so the next check already counts it. Otherwise the task waits for
	 * startQueuedTasks.
	 */
	public final void enqueue(DownloadTask task) {
		if (DownloadTaskMap.tasks.get(task.getId()) == null) {
			DownloadTaskMap.tasks.put(task.getId(), task);
		}
		DownloadDatabase helper = new DownloadDatabase(this);
		helper.open();
		Cursor cursor = helper
				.query("SELECT * FROM download_queue WHERE _queueid="
						+ task.getId());
		if (cursor.getCount() == 0) {
			// Column order is id, name, path, url, ranges, downloaded, total, status, info. Total
			// starts at 0. loadQueueFromDb reads these columns by index, so the two must stay in
			// step.
			helper.execSql("insert into download_queue values('" + task.getId()
					+ "','" + escapeSql(task.getFileName()) + "','" + escapeSql(task.getFilePath()) + "','"
					+ escapeSql(task.getUrl()) + "','" + joinLongs(task.getRangePositions())
					+ "','" + task.getDownloadedSize() + "',0,"+Queue_START+",'"+escapeSql(task.getExtension())+"')");
		}
		cursor.close();
		helper.close();
		if (DownloadQueue.items.size() < 3 && !task.isFinished()) {
			DownloadQueue.items.add(Integer.valueOf(task.getId()));
			DownloadTaskMap.tasks.get(task.getId()).setStatus(Queue_START);
			new DownloadThread(this, task).start();
		}
	}

	public final static String DATA_MESSAGE = "downloadserver";
	private static final int Queue_START = 1;
	private static final int Queue_PAUSE = 2;// for stop single item
	private static final int Queue_REMOVE = 4;// for delete item
	private static final int Queue_FAILED = 3;

	/**
	 * Runs on the calling thread and blocks until the task is paused, completed, removed or out of
	 * retries. enqueue has added the id to DownloadQueue.items. Each of those four exits, a task
	 * that leaves the map, and a failure to connect or open the file remove it again.
	 */
	public final void runDownload(final DownloadTask task) {
		// Thread pool that downloads the segments
		ExecutorService executor = Executors.newFixedThreadPool(NUM_DOWNLOADER);
		URL url = task.getUrl();

		// 获取下载文件名称
		String title = task.getFileName();
		Notification notification = new Notification(
				android.R.drawable.stat_sys_download, title,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.download_notify_item);
		notification.contentView.setProgressBar(R.id.progress_download, 100,
				0, false);
		notification.contentView.setTextViewText(R.id.txt_filename, title);
		Context context = getApplicationContext();
		Intent i = new Intent(this, DingActivity.class);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent drPendingIntent = PendingIntent.getActivity(context, 0,
				i, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = drPendingIntent;

		try {
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(5000);
			// 接收服务器返回的文件大小就是所要下载文件的大小
			long fileSize = conn.getContentLength();
			// 取小数点前的值

			long blockSize = fileSize / NUM_DOWNLOADER;
			// With fileSize 1003, blockSize is 200 and numRemainder is 3. The ranges are [0,201],
			// [202,403], [404,605], [606,806] and [807,1007], and the last upper is clamped to
			// 1003.
			long numRemainder = fileSize % NUM_DOWNLOADER;

			FileUtils.ensureParentDir(task.getFilePath());
			RandomAccessFile rfile = new RandomAccessFile(task.getFilePath(), "rw");
			// 为每个线层池分配下载开始和结束的位置
			long lower = 0;
			DownloadQueue.notifiedTaskId = task.getId();
			DownloadTaskMap.tasks.get(task.getId()).setTotalSize(fileSize);
			// progressHandler shows what 3 as progress (here 0%), 4 as finished and 6 as an error.
			sendProgressMessage(task.getId(), 3, 0, notification);
			broadcastDownloadList();
			for (int range = 0; range < NUM_DOWNLOADER; range++) {
				long upper = lower + blockSize;
				if (numRemainder > 0) {
					upper++;
					numRemainder--;
				}
				if (upper > fileSize) {
					upper = fileSize;
				}
				executor.execute(new RangeDownloadRunnable(this, task, rfile,
						lower, upper, fileSize, range));
				lower = upper + 1;
			}
			// All five ranges are handed over: the pool's threads end once they are done.
			executor.shutdown();
			// 如果移除了这条下载记录就结束当次下载操作

			long lastDownloaded = 0;
			long lastCheckTime = System.currentTimeMillis();
			// Status is re-read on every pass. A pause, completion or removal set on the shared
			// task therefore takes effect within about 2 seconds. The loop also ends if the entry
			// leaves the map.
			while (DownloadTaskMap.tasks.get(task.getId()) != null) {
				try {
					switch (DownloadTaskMap.tasks.get(task.getId()).getStatus()) {
					// The pause is stored in the database, and the download's slot in
					// DownloadQueue.items is freed. No queued task is started here.
					case Queue_PAUSE:
						DownloadDatabase helper = new DownloadDatabase(this);
						helper.open();
						helper.executeStatement("UPDATE download_queue SET  downstatus="
								+ Queue_PAUSE + " WHERE  _queueid="
								+ task.getId());
						helper.close();
						notificationManager.cancel(task.getId());
						broadcastDownloadList();
						DownloadQueue.items.remove(Integer.valueOf(task.getId()));

						return;
					case Queue_FAILED:
						helper = new DownloadDatabase(this);
						helper.open();
						helper.executeStatement("UPDATE download_queue SET  downstatus="
								+ Queue_FAILED + " WHERE  _queueid="
								+ task.getId());
						helper.close();

						sendProgressMessage(task.getId(), 6, 100,
								notification);
						broadcastDownloadList();
						DownloadQueue.items.remove(Integer.valueOf(task.getId()));
						startQueuedTasks();
						return;
					case Queue_REMOVE:
						// Delete downloaded file
						if (DownloadTaskMap.tasks.get(task.getId()).isCancelled()) {
							FileUtils.deleteFile(DownloadTaskMap.tasks.get(
									task.getId()).getFilePath());
						}
						DownloadTaskMap.tasks.remove(task.getId());
						helper = new DownloadDatabase(this);
						helper.open();
						helper.executeStatement("DELETE FROM download_queue WHERE  _queueid="
								+ task.getId());
						helper.close();

						notificationManager.cancel(task.getId());
						broadcastDownloadList();
						DownloadQueue.items.remove(Integer.valueOf(task.getId()));
						startQueuedTasks();
						return;
					}

					// The label lets the break skip the progress update for this pass.
					checkProgress: if (DownloadTaskMap.tasks.get(task.getId())
							.getDownloadedSize() < fileSize) {
						// Check every 2 seconds, update downloaded percent
						long elapsed = System.currentTimeMillis()
								- lastCheckTime;
						lastCheckTime = System.currentTimeMillis();
						// Skips the update when no new bytes arrived and the last update was under
						// 2 seconds ago.
						if (DownloadTaskMap.tasks.get(task.getId())
								.getDownloadedSize()
								- lastDownloaded <= 0
								&& System.currentTimeMillis()
										- DownloadQueue.lastNotifyTime <= 2000l) {// 如果与上次下载相等且上次更新时间少于2秒，就继续
							break checkProgress;
						}
						// calculate downloaded speed per second
						long speed = (DownloadTaskMap.tasks
								.get(task.getId()).getDownloadedSize()
								- lastDownloaded)
								* 1000
								/ 1024
								/ elapsed;
						String speedInfo = speed + "k/s";
						// Values above 1024 k/s are shown in m/s rounded to 2 decimals, so 1536
						// k/s is shown as 1.5m/s.
						if (speed > 1024) {
							BigDecimal bg = new BigDecimal(speed / 1024.0f);
							float f1 = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							speedInfo = f1 + "m/s";
						}
						DownloadTaskMap.tasks.get(task.getId()).setSpeed(
								speedInfo);
						lastDownloaded = DownloadTaskMap.tasks.get(
								task.getId()).getDownloadedSize();
						// calculate percent
						long value = DownloadTaskMap.tasks
								.get(task.getId()).getDownloadedSize()
								* 100 / fileSize;
						DownloadTaskMap.tasks.get(task.getId()).setPercent(
								(int) value);
						// Only the task in DownloadQueue.notifiedTaskId updates the notification, and
						// at most once per 2 seconds.
						if (System.currentTimeMillis()
								- DownloadQueue.lastNotifyTime > 2000L
								&& DownloadQueue.notifiedTaskId == task.getId()) {

							sendProgressMessage(task.getId(), 3,
									(int) value, notification);
							broadcastDownloadList();
						}
					} else {
						// Reached when downloaded is not below fileSize. Only once the finished ranges
						// reach NUM_DOWNLOADER (each finished range adds one) is the ".tmp" file
						// renamed, and the database row and the map entry removed. The UI is then
						// notified with what 2.
						if (DownloadTaskMap.tasks.get(task.getId())
								.getFinishedRanges() >= NUM_DOWNLOADER) {

							FileUtils.renameTmpFile(DownloadTaskMap.tasks.get(
									task.getId()).getFilePath());
							// The scan-file broadcast for the renamed file asks the media scanner to
							// add it, so the new file enters the media library. (Media-mounted is the
							// system's own broadcast, refused to apps since Android 4.4.)
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.fromFile(new File(task.getFilePath().replaceAll(
											"\\.tmp$", "")))));
							DownloadDatabase helper = new DownloadDatabase(this);
							helper.open();
							helper.execSql("DELETE FROM  download_queue WHERE _queueid="
									+ task.getId());
							helper.close();

							DownloadQueue.items.remove(Integer.valueOf(task.getId()));

							sendProgressMessage(task.getId(), 4,
									100, notification);
							Message msg = new Message();
							msg.what = 2;
							Bundle bundle = new Bundle();
							// The name is read here because the entry is removed a few lines
							// below.
							bundle.putString("NAME",
									DownloadTaskMap.tasks.get(
											task.getId()).getFileName());
							msg.setData(bundle);
							uiHandler.sendMessage(msg);
							DownloadTaskMap.tasks.remove(task.getId());
							broadcastDownloadList();
							startQueuedTasks();
							try {
								downloadLatch.await();
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
							return;
						}

					}
				} catch (Exception e1) {
					// An exception in one pass is only logged, and the loop sleeps and tries
					// again.
					e1.printStackTrace();
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// The entry left the map before a pass saw its status (a paused task deleted at once).
			DownloadQueue.items.remove(Integer.valueOf(task.getId()));
		} catch (IOException e) {
			// Failure to connect or open the file frees the task's slot, marks the task with status 3
			// and sends what 1 to the UI. If those steps throw, the catch repeats them.
			DownloadQueue.items.remove(Integer.valueOf(task.getId()));
			try {
				e.printStackTrace();

				sendProgressMessage(task.getId(), 6, 100,
						notification);
				DownloadTaskMap.tasks.get(task.getId()).setStatus(Queue_FAILED);

				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("NAME", DownloadTaskMap.tasks.get(task.getId())
						.getFileName());
				msg.setData(bundle);
				broadcastDownloadList();
				uiHandler.sendMessage(msg);
				startQueuedTasks();
			} catch (Exception e1) {
				e.printStackTrace();
				sendProgressMessage(task.getId(), 6, 100,
						notification);
				DownloadTaskMap.tasks.get(task.getId()).setStatus(Queue_FAILED);

				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("NAME", DownloadTaskMap.tasks.get(task.getId())
						.getFileName());
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
				broadcastDownloadList();
				startQueuedTasks();
			}
		}
	}

	/**
	 * Byte ranges per download; also the pool size and the latch count.
	 */
	private static final int NUM_DOWNLOADER = 5;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public boolean onUnbind(Intent intent) {

		for (Map.Entry<Integer, DownloadTask> task : DownloadTaskMap.tasks
				.entrySet()) {
			DownloadTask downloadTask = task.getValue();
			if (!downloadTask.isFinished()) {
				notificationManager.cancel(downloadTask.getId());
			}
		}
		return super.onUnbind(intent);
	}

}

/*
 * Downloads one byte range of a task into a RandomAccessFile shared with the other ranges. It
 * resumes from the saved range position, sends an HTTP Range request and writes each buffer at its
 * own offset while holding the file's lock. About every two seconds it adds its new bytes to the
 * task's shared downloaded size and records its position, and the first range also saves progress
 * to the database. Task state is read from DownloadTaskMap.tasks on each pass, so other code stops
 * the thread by changing or removing that entry. A range that reads to its end counts down the
 * service's downloadLatch.
 */
package com.talravex;

import com.talravex.downloader.DownloadDatabase;
import com.talravex.downloader.DownloadTask;
import com.talravex.downloader.DownloadTaskMap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

final class RangeDownloadRunnable implements Runnable {
    /**
     * Last byte of the range, sent as the inclusive upper bound of the Range header.
     */
    private long end;
    private RandomAccessFile file;
    /**
     * First byte to request. run may move it forward to the saved position.
     */
    private long position;
   /**
    * Only the id and URL are read from this object. Status and progress go through the entry found
    * in DownloadTaskMap.tasks by that id.
    */
   private DownloadTask task;
    /**
     * Index of this range in the task's range positions array.
     */
    private int threadIndex;
    /**
     * Length of the whole file, used as the cap on the shared total and as the completion check.
     */
    private long totalLength;
    final DService service;

    RangeDownloadRunnable(
            DService downloadService,
            DownloadTask indexTask,
            RandomAccessFile targetFile,
            long start,
            long rangeEnd,
            long length,
            int index) {
        super();
        service = downloadService;
        position = start;
        end = rangeEnd;
        totalLength = length;
        file = targetFile;
        task = indexTask;
        threadIndex = index;
    }

    @Override
    public final void run() {
        // resume from the saved position of this range if it is further along
        if(DownloadTaskMap.tasks.get(task.getId()).getRangePositions()[threadIndex] > position) {
            position = DownloadTaskMap.tasks.get(task.getId()).getRangePositions()[threadIndex];
        }
        // start is the write offset and advances by each read. For range 0 to 999 with a saved
        // position of 400, the request is bytes=400-999 and the first write lands at 400.
        long start = position;
        byte[] buffer = new byte[8192];
        try {
            HttpURLConnection connection = (HttpURLConnection)task.getUrl().openConnection();
            // Only the connect timeout is set here.
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Range", "bytes=" + position + "-" + end);
            // 200 means the server ignored the Range and sends the whole file from byte 0, which
            // fits only a range that starts there. Any other range then fails with status 3.
            if((connection.getResponseCode() == HttpURLConnection.HTTP_OK && position == 0) || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
                long lastTime = System.currentTimeMillis();
                long lastTimeBytes = 0;
                int updateCount = 0;
                for(;true;) {
                    int len = stream.read(buffer);
                    if(len == -1) {
                        break;
                    }
                    // If the task is removed from the map, this thread stops at once without
                    // counting down downloadLatch.
                    if(DownloadTaskMap.tasks.get( task.getId()) == null) {
                        connection.disconnect();
                        return;
                    }

                    try {
                        switch (DownloadTaskMap.tasks.get(task.getId()).getStatus()) {
                            // Status 2, 3 or 4 also ends the thread early and leaves downloadLatch
                            // untouched.
                            case 2:
                            case 3:
                            case 4:
                                connection.disconnect();
                                return;
                            default:
                                // Seek and write stay together under the lock because every range
                                // thread moves the same file pointer.
                                synchronized (file) {
                                    file.seek(start);
                                    file.write(buffer, 0, len);
                                    start += (long)len;
                                    lastTimeBytes += (long)len;
                                }
                                break;
                        }

                        // progress is published at most every two seconds
                        if(System.currentTimeMillis() - lastTime <= 2000) {
                            continue;
                        }
                        // Once the shared total has passed the full length, the loop ends, and the
                        // bytes still held in lastTimeBytes are added below.
                        if(DownloadTaskMap.tasks.get(task.getId()).getDownloadedSize() > totalLength) {
                            break;
                        }
                        synchronized (file) {
                            // Adds only the bytes since the last update, which are then reset, so
                            // no bytes are counted twice.
                            DownloadTaskMap.tasks.get(task.getId()).setDownloadedSize(DownloadTaskMap.tasks.get(task.getId()).getDownloadedSize() + lastTimeBytes);
                        }
                        lastTimeBytes = 0;
                        lastTime = System.currentTimeMillis();

                        // Saves this range's next write offset, which run reads back at its start
                        // on a later run.
                        long[] poss = DownloadTaskMap.tasks.get(task.getId()).getRangePositions();
                        poss[threadIndex] = start;
                        DownloadTaskMap.tasks.get(task.getId()).setRangePositions(poss);
                        ++updateCount;
                        // only the first range thread stores the progress, every second update
                        if(threadIndex == 0 && updateCount >= 2) {
                            DownloadDatabase database = new DownloadDatabase(service);
                            database.open();
                            // Writes the joined positions, the downloaded size, the file length
                            // and status 1 to the row whose _queueid is the task id. Because this
                            // happens every second update, it runs roughly every four seconds.
                            database.execSql("UPDATE download_queue SET  downpos='" + DService.joinLongs(poss)
                                    + "',downsize='"
                                    + DownloadTaskMap.tasks.get(task.getId()).getDownloadedSize()
                                    + "', filelen=" + totalLength + ",downstatus=1 WHERE  _queueid=" + task.getId());
                            database.close();
                            updateCount = 0;
                        }
                    } catch(Exception e) {
                        // A failure while writing or saving sets status 3, and the next read then
                        // sees status 3 and returns.
                        if(DownloadTaskMap.tasks.get( task.getId()) != null) {
                            DownloadTaskMap.tasks.get(task.getId()).setStatus(3);
                        }
                    }
                }

                // The five range threads add to one shared total, so each addition holds the file lock.
                synchronized (file) {
                    DownloadTaskMap.tasks.get(task.getId()).setDownloadedSize(DownloadTaskMap.tasks.get(task.getId()).getDownloadedSize() + lastTimeBytes);
                }
                stream.close();
                // The file is closed only when the shared total equals totalLength, so ranges that
                // finish earlier leave it open for the rest.
                if(DownloadTaskMap.tasks.get(task.getId()).getDownloadedSize() == totalLength) {
                    file.close();
                }

                connection.disconnect();
                // A range that ends while the task is at status 3 still counts down the latch but
                // is not added to the finished ranges.
                if(DownloadTaskMap.tasks.get(task.getId()).getStatus() != 3) {
                    synchronized (file) {
                        DownloadTaskMap.tasks.get(task.getId()).setFinishedRanges(DownloadTaskMap.tasks.get(task.getId()).getFinishedRanges() + 1);
                    }
                }

                // Only a range that reads to the end of its stream, or stops at the length cap,
                // counts down downloadLatch.
                service.downloadLatch.countDown();
            }
            else {
                // The latch is not counted down on this path either.
                DownloadTaskMap.tasks.get(task.getId()).setStatus(3);
            }
        }catch(IOException e) {
            // An I/O error sets status 3. The inner catch covers the case where the task has
            // already left the map.
            try {
                DownloadTaskMap.tasks.get(task.getId()).setStatus(3);
                e.printStackTrace();
            }
            catch(Exception ignored) {
            }
        }
    }
}

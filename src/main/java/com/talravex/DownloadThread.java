/*
 * Runs DService.runDownload for one task on its own thread. Any exception is printed and ends the
 * thread without reaching the code that started it.
 */
package com.talravex;

import com.talravex.downloader.DownloadTask;

final class DownloadThread extends Thread {
    private final DownloadTask task;
    final DService service;

    DownloadThread(DService downloadService, DownloadTask downloadTask) {
        super();
        service = downloadService;
        task = downloadTask;
    }

    public final void run() {
        try {
            service.runDownload(task);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}

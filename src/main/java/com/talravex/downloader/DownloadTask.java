/*
 * Holds the mutable state of one download: source URL, target file name, path and extension,
 * sizes, percent, speed text, status, retry count, and per-range write offsets, five by default.
 * It does no I/O and no synchronization; its members are plain getters and setters, plus a cancel
 * flag that other code reads through isCancelled.
 */
package com.talravex.downloader;

import java.net.URL;

public final class DownloadTask
{
  private int id;
  private boolean cancelled = false;
  /**
   * Count of ranges that have completed; setFinishedRanges replaces it rather than incrementing,
   * so the caller does the counting.
   */
  private int finishedRanges = 0;
  private boolean resumed = false;
  private String speedText = "";
  private boolean finished = false;
  /**
   * Next write offset of each of the five ranges. setRangePositions stores the given array
   * itself, and getRangePositions hands out that same array, so changes on either side are shared.
   */
  private long[] rangePositions = new long[5];
  private String statusMessage = "";
  private String paused = "";
  private int retryTimes = 0;
  private long downloadedSize = 0L;
  private int threadIndex = 0;
  private String fileName;
  /**
   * Speed is display text such as the default "0k/s", not a number, so nothing here can compute
   * with it.
   */
  private String speed = "0k/s";
  private String filePath;
  private long totalSize = 0L;
  private URL url;
  private int status = 0;
  /**
   * Stored as given; nothing here derives it from downloadedSize and totalSize, so callers must
   * keep the three consistent.
   */
  private int percent = 0;
  private String extension;

  public final int getId()
  {
    return this.id;
  }

  public final void setId(int paramInt)
  {
    this.id = paramInt;
  }

  public final void setDownloadedSize(long paramLong)
  {
    this.downloadedSize = paramLong;
  }

  public final void setFileName(String paramString)
  {
    this.fileName = paramString;
  }

  public final void setUrl(URL paramURL)
  {
    this.url = paramURL;
  }

  public final void setRangePositions(long[] paramArrayOfLong)
  {
    this.rangePositions = paramArrayOfLong;
  }

  public final String getFileName()
  {
    return this.fileName;
  }

  public final void setThreadIndex(int paramInt)
  {
    this.threadIndex = paramInt;
  }

  public final void setTotalSize(long paramLong)
  {
    this.totalSize = paramLong;
  }

  public final long getTotalSize()
  {
    return this.totalSize;
  }

  public final void setFilePath(String paramString)
  {
    this.filePath = paramString;
  }

  public final String getFilePath()
  {
    return this.filePath;
  }

  public final void setFinishedRanges(int paramInt)
  {
    this.finishedRanges = paramInt;
  }

  public final int getFinishedRanges()
  {
    return this.finishedRanges;
  }

  public final void setStatusMessage(String paramString)
  {
    this.statusMessage = paramString;
  }

  public final URL getUrl()
  {
    return this.url;
  }

  public final void setRetryTimes(int paramInt)
  {
    this.retryTimes = paramInt;
  }

  public final void setSpeed(String paramString)
  {
    this.speed = paramString;
  }

  public final long getDownloadedSize()
  {
    return this.downloadedSize;
  }

  public final boolean isFinished()
  {
    return this.finished;
  }

  public final boolean isCancelled()
  {
    return this.cancelled;
  }

  /**
   * Only sets the flag, and nothing here clears it; stopping the transfer is up to code that polls
   * isCancelled.
   */
  public final void cancel()
  {
    this.cancelled = true;
  }

  public final int getThreadIndex()
  {
    return this.threadIndex;
  }

  public final String getStatusMessage()
  {
    return this.statusMessage;
  }

  /**
   * Returns the live array, not a copy: writing an element changes this task's state directly.
   */
  public final long[] getRangePositions()
  {
    return this.rangePositions;
  }

  public final String getSpeed()
  {
    return this.speed;
  }

  public final int getRetryTimes()
  {
    return this.retryTimes;
  }

  public final int getStatus()
  {
    return this.status;
  }

  public final void setStatus(int paramInt)
  {
    this.status = paramInt;
  }

  public final void setPercent(int paramInt)
  {
    this.percent = paramInt;
  }

  public final int getPercent()
  {
    return this.percent;
  }

  public final void setExtension(String paramString)
  {
    this.extension = paramString;
  }

  public final String getExtension()
  {
    return this.extension;
  }
}

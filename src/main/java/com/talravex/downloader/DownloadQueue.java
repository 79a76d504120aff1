/*
 * Static tables and shared state for the downloader: extension lists grouping files by kind (apk,
 * archive, audio, video, image, document), six chart titles with matching page file names, and
 * public mutable notification fields and an items list.
 */
package com.talravex.downloader;

import java.util.ArrayList;

public final class DownloadQueue
{
  public static final String[] chartNames;
  public static final String[] chartFileNames;
  public static final String[] videoExtensions;
  public static final String[] imageExtensions;
  public static final String[] documentExtensions;
  public static final String[] apkExtensions = { ".apk" };
  public static final String[] archiveExtensions = { ".kmz", ".package", ".rar", ".zip", ".7z" };
  public static final String[] audioExtensions = { ".mp3", ".m3u", ".m4a", ".mid", ".ogg", ".ra", ".ram", ".rm", ".wav", ".wma" };
  /**
   * Time NotificationHandler last handled a message; starts when this class is first loaded.
   */
  public static long lastNotifyTime = System.currentTimeMillis();
  public static int notifiedTaskId = 0;
  /**
   * One list shared by every user of this class, with no synchronization.
   */
  public static final ArrayList<Integer> items = new ArrayList<Integer>();

  static
  {
    // chartNames and chartFileNames are index-aligned: entry 0 of each, the first title and
    // enpop_1.html, belong together, so both arrays must change in step.
    chartNames = new String[] { "European and American Pop Chart", "Japan and South Korea Pop Chart", "American Billboard Chart", "UK Singles Chart", "Japan Public Trust Chart", "Chinese Pop Chart" };
    chartFileNames = new String[] { "enpop_1.html", "jkpop_1.html", "webbillboardp_1.html", "ukp_1.html", "oriconp_1.html", "chinesep_1.html" };
    videoExtensions = new String[] { ".3gp", ".avi", ".mov", ".mp4", ".mpeg", ".mpg", ".asf", ".wmv", ".m2ts", ".webm", ".flv", ".mkv" };
    imageExtensions = new String[] { ".bmp", ".dwg", ".gif", ".jpg", ".png", ".psd", ".tif" };
    documentExtensions = new String[] { ".doc", ".lit", ".mdb", ".pdf", ".pps", ".ppt", ".rtf", ".srt", ".txt", ".wps", ".xls", ".epub" };
  }
}

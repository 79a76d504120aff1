/*
 * Process-wide registry of download tasks keyed by their integer id.
 */
package com.talravex.downloader;

import java.util.HashMap;
import java.util.Map;

public final class DownloadTaskMap
{
  public static Map<Integer, DownloadTask> tasks = new HashMap<Integer, DownloadTask>();
}

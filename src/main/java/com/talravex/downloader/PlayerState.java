/*
 * Static playback flags and the current song list, shared by every class in the process, with no
 * instances. Values last until the process ends, and nothing here resets them.
 */
package com.talravex.downloader;

public final class PlayerState
{
  /**
   * Process-wide playback state in static fields. songIndex must stay below songIds.length,
   * because PlayService indexes songIds with it.
   */
  public static String[] songTitles = null;
  /**
   * songIds and songTitles stay null until a list is assigned, so readers must check for null
   * before use.
   */
  public static int[] songIds = null;
  public static int songIndex = 0;
  public static Boolean repeatAll = Boolean.valueOf(true);
  public static Boolean paused = Boolean.valueOf(false);
  public static int seekPosition = 0;
  public static Boolean resumePending = Boolean.valueOf(false);
  public static int lastPosition = 0;
  public static Boolean headsetMode = Boolean.valueOf(false);
  public static Boolean skipped = Boolean.valueOf(false);
  public static Boolean autoNext = Boolean.valueOf(true);
  public static Boolean shuffle = Boolean.valueOf(false);
  /**
   * Used as an ORDER BY clause, so the default lists the highest _id first.
   * SortChoiceClickListener replaces it with a dialog choice.
   */
  public static String sortOrder = "_id DESC";
  public static Boolean repeatOne = Boolean.valueOf(false);
  public static String fileSuffix = ".v2";
  // id of the song playing
  public static int playingId = 0;
  // 0 none, 1 playing, 2 paused
  public static int playState = 0;
  /**
   * The Boolean fields are boxed objects, so comparing them with == compares references, not
   * values.
   */
  public static Boolean inCall = Boolean.valueOf(false);
  public static Boolean opSent = Boolean.valueOf(false);
  public static Boolean playLocked = Boolean.valueOf(false);
}

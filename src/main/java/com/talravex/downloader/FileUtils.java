/*
 * Static helpers for the player and downloader: time formatting, HTTP text fetching,
 * collision-free file names and queue ids, byte-limited truncation, and file housekeeping.
 * nextSong, previousSong and getAudioInfo read and move the shared PlayerState playlist position,
 * so songIds and songIndex must be set first. generateQueueId rejects ids held by either the
 * database or DownloadTaskMap.
 */
package com.talravex.downloader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileUtils
{
  public static String appId = "m.gtunesplayer";

  public static String formatDuration(int paramInt)
  {
    // Milliseconds to mm:ss: 3725000 gives 3725 seconds and 62 minutes, shown as "02:05" because
    // minutes wrap at 60 and hours are dropped.
    int i = paramInt / 1000;
    int j = i / 60;
    String str = String.format("%02d:%02d", new Object[] { Integer.valueOf(j % 60), Integer.valueOf(i % 60) });
    return str;
  }

  public static String fetchUrl(String paramString)
    throws IOException
  {
    HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(paramString).openConnection();
    localHttpURLConnection.setConnectTimeout(5000);
    byte[] arrayOfByte = readBytes(localHttpURLConnection.getInputStream());
    String str = new String(arrayOfByte, "gb2312");
    // Decodes as gb2312 first and keeps that text only when it contains "=gb2312", as in a charset
    // declaration; otherwise the same bytes are decoded again as UTF-8.
    if (str.indexOf("=gb2312") < 0)
      str = new String(arrayOfByte, "UTF-8");
    localHttpURLConnection.disconnect();
    return str;
  }

  // Adds "(n)" to the name until neither the file nor its ".tmp" counterpart exists.
  public static String uniqueFileName(String paramString1, String paramString2, String paramString3, int paramInt)
  {
    // Arguments are directory prefix, base name, extension and first counter; the result has
    // neither directory nor extension, so base song, extension .mp3 and counter 0, with song.mp3
    // present, yields "song(1)".
    String str1 = paramString2;
    int i = paramInt;
    while (true)
    {
      String str2;
      String str3;
      if (i != 0)
      {
        str3 = paramString1 + paramString2 + "(" + i + ")" + paramString3;
        str2 = paramString2 + "(" + i + ")";
      }
      else
      {
        str3 = paramString1 + paramString2 + paramString3;
        str2 = str1;
      }
      File localFile1 = new File(str3);
      File localFile2 = new File(str3 + ".tmp");
      if ((!localFile1.exists()) && (!localFile2.exists()))
        return str2;
      i++;
    }
  }

  /**
   * Wraps from the last index to 0. Shuffle may pick the current song again. Does nothing when
   * repeat-one is on, and a null songIds is caught and ignored.
   */
  public static void nextSong()
  {
    try
    {
      if (!PlayerState.repeatOne.booleanValue())
      {
        if (PlayerState.shuffle.booleanValue())
          PlayerState.songIndex = ((int)(Math.random() * PlayerState.songIds.length));
        else if (PlayerState.songIndex == -1 + PlayerState.songIds.length)
          PlayerState.songIndex = 0;
        else if (PlayerState.songIndex < -1 + PlayerState.songIds.length)
          PlayerState.songIndex = (1 + PlayerState.songIndex);
      }
    }
    catch (Exception localException)
    {
    }
  }

  public static boolean isNetworkAvailable(Context paramContext)
  {
    ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (localConnectivityManager == null)
      return false;
    NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
    if (localNetworkInfo == null)
      return false;
    return localNetworkInfo.isConnected();
  }

  private static byte[] readBytes(InputStream paramInputStream)
    throws IOException
  {
    // Reads to end of stream in 1 KB chunks and closes the input stream too, so the caller must
    // not reuse it.
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    byte[] arrayOfByte = new byte[1024];
    while (true)
    {
      int i = paramInputStream.read(arrayOfByte);
      if (i == -1)
        break;
      localByteArrayOutputStream.write(arrayOfByte, 0, i);
    }
    localByteArrayOutputStream.close();
    paramInputStream.close();
    return localByteArrayOutputStream.toByteArray();
  }

  public static int generateQueueId(Context paramContext)
  {
    int i;
    int j;
    DownloadDatabase localDownloadDatabase;
    Cursor localCursor;
    do
    {
      // Random id from 1 to 100000000, retried while the download_queue table or the in-memory
      // task map already has it, opening and closing the database on every attempt.
      i = 1 + (int)(100000000.0D * Math.random());
      localDownloadDatabase = new DownloadDatabase(paramContext);
      localDownloadDatabase.open();
      localCursor = localDownloadDatabase.query("SELECT * FROM download_queue WHERE _queueid=" + i);
      j = localCursor.getCount();
      localCursor.close();
      localDownloadDatabase.close();
    }
    while ((DownloadTaskMap.tasks.get(Integer.valueOf(i)) != null) || (j != 0));
    return i;
  }

  // Cuts the string after 24 counted bytes of its UTF-16 form (low bytes always, high bytes when non-zero).
  public static String truncateToBytes(String paramString)
    throws UnsupportedEncodingException
  {
    // The Unicode charset writes a two-byte byte-order mark first, which is why counting starts at
    // index 2 and the result decodes back with the same charset.
    byte[] arrayOfByte = paramString.getBytes("Unicode");
    int i = 2;
    int j = 0;
    while ((i < arrayOfByte.length) && (j < 24))
    {
      if (i % 2 == 1)
      {
        j++;
        i++;
        continue;
      }
      if (arrayOfByte[i] != 0)
        j++;
      i++;
    }
    // An odd stop means half a character was reached: a non-zero high byte drops it, otherwise it
    // is kept whole. For 23 ASCII letters then a CJK character, its high byte makes the count 24
    // at index 49, so i falls back to 48 and 23 letters remain.
    if (i % 2 == 1)
    {
      if (arrayOfByte[(i - 1)] != 0)
        --i;
      else
        ++i;
    }
    return new String(arrayOfByte, 0, i, "Unicode");
  }

  public static void previousSong()
  {
    // Mirrors nextSong with a wrap from 0 to the last index, but without a catch, so exceptions
    // from a missing playlist reach the caller; repeat-one leaves the index unchanged.
    if (!PlayerState.repeatOne.booleanValue())
    {
      if (PlayerState.shuffle.booleanValue())
      {
        PlayerState.songIndex = ((int)(Math.random() * PlayerState.songIds.length));
        return;
      }
      if (PlayerState.songIndex == 0)
      {
        PlayerState.songIndex = (-1 + PlayerState.songIds.length);
        return;
      }
      if (PlayerState.songIndex > 0)
      {
        PlayerState.songIndex = (-1 + PlayerState.songIndex);
        return;
      }
    }
  }

  public static void ensureParentDir(String paramString)
  {
    new File(new File(paramString).getParent()).mkdirs();
  }

  public static String[] getAudioInfo(Context paramContext)
  {
    String[] arrayOfString1 = new String[6];
    arrayOfString1[0] = "title";
    arrayOfString1[1] = "duration";
    arrayOfString1[2] = "artist";
    arrayOfString1[3] = "album";
    arrayOfString1[4] = "_display_name";
    arrayOfString1[5] = "_data";
    String[] arrayOfString2 = new String[1];
    // Looks up the current playlist entry, songIds[songIndex], by its media-store _id.
    arrayOfString2[0] = (PlayerState.songIds[PlayerState.songIndex]+"");
    Cursor localCursor = paramContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOfString1, "_id=?", arrayOfString2, null);
    localCursor.moveToFirst();
    // Takes the _data path from its last slash up to its last dot, slash included:
    // /sdcard/Music/song.mp3 gives /song, returned as /song.png in slot 2 after the title and
    // artist.
    String str1 = localCursor.getString(5).substring(localCursor.getString(5).lastIndexOf("/"), localCursor.getString(5).lastIndexOf("."));
    String[] arrayOfString = new String[3];
    arrayOfString[0] = localCursor.getString(0);
    arrayOfString[1] = localCursor.getString(2);
    arrayOfString[2] = (str1 + ".png");
    localCursor.close();
    return arrayOfString;
  }

  public static void deleteFile(String paramString)
  {
    new File(paramString).delete();
  }

  public static void renameTmpFile(String paramString)
  {
    File localFile1 = new File(paramString);
    // Acts only on an existing path ending in .tmp, renaming song.mp3.tmp to song.mp3 by cutting
    // the last .tmp.
    if ((localFile1.exists()) && (paramString.substring(-4 + paramString.length()).equals(".tmp")))
    {
      String str = paramString.substring(0, paramString.lastIndexOf(".tmp"));
      File localFile2 = new File(str);
      localFile1.renameTo(localFile2);
    }
  }

  public static Bitmap decodeBitmap(String paramString)
  {
    Bitmap localObject;
    try
    {
      FileInputStream localFileInputStream = new FileInputStream(paramString);
      // Returns null when opening or closing the file fails; BitmapFactory also gives null for
      // data it can't decode.
      localObject = BitmapFactory.decodeStream(localFileInputStream);
      localFileInputStream.close();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      localObject = null;
    }
    return localObject;
  }
}

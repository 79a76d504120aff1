/*
 * Thin wrapper over one SQLite database named DownloaderDB, created through
 * DownloadDatabaseHelper. Call open before any other method and close when done; each SQL method
 * prints and swallows errors instead of throwing.
 */
package com.talravex.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DownloadDatabase
{
  private Context context = null;
  private SQLiteDatabase database = null;
  private DownloadDatabaseHelper helper = null;

  public DownloadDatabase(Context paramContext)
  {
    this.context = paramContext;
  }

  public final void open()
  {
    this.helper = new DownloadDatabaseHelper(this.context, "DownloaderDB");
    // Opening runs the helper's onCreate when the database file is new, so both tables exist
    // before any query.
    this.database = this.helper.getWritableDatabase();
  }

  public final void execSql(String paramString)
  {
    try
    {
      this.database.execSQL(paramString);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final void close()
  {
    this.helper.close();
  }

  public final void executeStatement(String paramString)
  {
    try
    {
      this.database.execSQL(paramString);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final Cursor query(String paramString)
  {
    try
    {
      Cursor localCursor = this.database.rawQuery(paramString, null);
      return localCursor;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Null on any failure, so callers must check before reading the cursor.
    return null;
  }
}

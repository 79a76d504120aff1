/*
 * Defines the downloader database schema at version 1: a download_queue table holding each queued
 * file's name, path, URL, positions, sizes, status and type, and a popadt table counting entries
 * per package name. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the
 * version rises.
 */
package com.talravex.downloader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDatabaseHelper extends SQLiteOpenHelper
{
  private final String createDownloadQueueSql = "CREATE TABLE download_queue (_queueid INTEGER PRIMARY KEY, filename VARCHAR, filepath VARCHAR,downurl VARCHAR,downpos VARCHAR,downsize LONG,filelen LONG,downstatus INTEGER,filetype VARCHAR);";
  private final String createPopAdtSql = "CREATE TABLE popadt(_id INTEGER PRIMARY KEY, packagename VARCHAR, popnum INTEGER);";
  private Context context = null;

  public DownloadDatabaseHelper(Context paramContext, String paramString)
  {
    super(paramContext, paramString, null, 1);
    this.context = paramContext;
  }

  @Override
  public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase.execSQL("CREATE TABLE download_queue (_queueid INTEGER PRIMARY KEY, filename VARCHAR, filepath VARCHAR,downurl VARCHAR,downpos VARCHAR,downsize LONG,filelen LONG,downstatus INTEGER,filetype VARCHAR);");
    paramSQLiteDatabase.execSQL("CREATE TABLE popadt(_id INTEGER PRIMARY KEY, packagename VARCHAR, popnum INTEGER);");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // Upgrading drops both tables and rebuilds them empty, so every stored download row and popadt
    // count is lost.
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS 'download_queue';");
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS 'popadt';");
    onCreate(paramSQLiteDatabase);
  }
}

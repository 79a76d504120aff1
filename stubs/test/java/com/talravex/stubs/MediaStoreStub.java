// Stands in for the phone's media library, the content provider of authority "media"
// (android.provider.MediaStore), which Robolectric does not provide with playlists. It keeps
// audio media, playlists and playlist members in an in-memory SQLite database, one per provider
// instance (a fresh library for each test). URIs served:
//   content://media/external/audio/media[/#]                  audio rows
//   content://media/external/audio/playlists[/#]              playlists
//   content://media/external/audio/playlists/#/members[/#]    members of playlist #; queries see
//       each member joined back to its audio row (title, artist, album, duration, _data, ...)
// Projections may hold SQL expressions such as "count(*)".
package com.talravex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class MediaStoreStub extends ContentProvider {
	private static final int AUDIO = 1, PLAYLISTS = 2, MEMBERS = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// odd codes name one row (the URI ends with its _id)
		MATCHER.addURI("media", "external/audio/media", AUDIO * 2);
		MATCHER.addURI("media", "external/audio/media/#", AUDIO * 2 + 1);
		MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS * 2);
		MATCHER.addURI("media", "external/audio/playlists/#", PLAYLISTS * 2 + 1);
		MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS * 2);
		MATCHER.addURI("media", "external/audio/playlists/#/members/#", MEMBERS * 2 + 1);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				// Audio rows hold only these columns, so a projection, selection or sort naming
				// another column of the phone's library, such as is_music or mime_type, fails
				// here.
				d.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " duration INTEGER, artist TEXT, album TEXT, _display_name TEXT, _data TEXT)");
				d.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
				d.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)");
				d.execSQL("CREATE VIEW members_view AS SELECT m._id AS _id, m.audio_id AS audio_id,"
						+ " m.playlist_id AS playlist_id, m.play_order AS play_order, a.title AS title,"
						+ " a.duration AS duration, a.artist AS artist, a.album AS album,"
						+ " a._display_name AS _display_name, a._data AS _data"
						+ " FROM members m JOIN audio a ON a._id = m.audio_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int from, int to) {
			}
		}.getWritableDatabase();
		return true;
	}

	/** The table a URI names, and the condition it adds to the caller's selection. */
	private String[] target(Uri uri, boolean forQuery) {
		int code = MATCHER.match(uri);
		if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
		java.util.List<String> seg = uri.getPathSegments();
		String table, where = null;
		switch (code / 2) {
		case AUDIO: table = "audio"; break;
		case PLAYLISTS: table = "playlists"; break;
		default:
			table = forQuery ? "members_view" : "members";
			where = "playlist_id=" + Long.parseLong(seg.get(3));
		}
		if (code % 2 == 1) {
			String id = "_id=" + Long.parseLong(seg.get(seg.size() - 1));
			where = where == null ? id : where + " AND " + id;
		}
		return new String[] { table, where };
	}

	private static String and(String a, String b) {
		if (TextUtils.isEmpty(a)) return b;
		if (TextUtils.isEmpty(b)) return a;
		return "(" + a + ") AND (" + b + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String[] t = target(uri, true);
		Cursor c = db.query(t[0], projection, and(t[1], selection), args, null, null, sort);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] t = target(uri, false);
		ContentValues v = new ContentValues(values);
		if (t[0].equals("members")) v.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
		long id = db.insert(t[0], null, v);
		if (id < 0) return null;
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String[] t = target(uri, false);
		int n = db.update(t[0], values, and(t[1], selection), args);
		changed(uri);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String[] t = target(uri, false);
		int n = db.delete(t[0], and(t[1], selection), args);
		// as on the phone, members of deleted songs or playlists go with them
		db.execSQL("DELETE FROM members WHERE audio_id NOT IN (SELECT _id FROM audio)"
				+ " OR playlist_id NOT IN (SELECT _id FROM playlists)");
		changed(uri);
		return n;
	}

	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given, where the phone's MediaStore gives its audio and playlist URIs
		// one.
		return null;
	}
}

// Stands in for the phone around the app (the host's part of a run; no project logic): mounted
// external storage holding a few songs, the media library listing them and able to play them, a
// network whose HTTP goes to the music-site stand-in, the download service ready for binding, and
// the system delivering started-service intents to the one running service instance.
package com.talravex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import com.talravex.DService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

public final class Host {
	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private static int startId;
	private static MediaStoreStub media;

	private Host() {
	}

	/**
	 * Prepares the phone for one test: storage mounted, the catalog's "local" songs written to
	 * <external>/Music/<title>.mp3 and listed in the media library (a MediaStoreStub), media info
	 * for each of them and for every reachable site mp3, the site stand-in as HTTP proxy, a
	 * connected network, and DService's binder handed to bindService.
	 */
	public static void setUp() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		running.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (media != null) media.shutdown(); // the last test's library
		media = Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		for (MusicSite.Song s : MusicSite.songs()) {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(s.durationMs, 0);
			if (s.hasMp3()) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.mp3Url()), info);
			if (!s.local()) continue;
			File f = new File(music, s.title + ".mp3");
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(s.mp3());
			}
			ContentValues v = new ContentValues();
			v.put("title", s.title);
			v.put("artist", s.singer);
			v.put("album", s.album);
			v.put("duration", s.durationMs);
			v.put("_display_name", f.getName());
			v.put("_data", f.getPath());
			Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), info);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), info);
		}
		int port = MusicSite.start();
		MusicSite.requests().clear();
		MusicSite.ignoreRange = MusicSite.held = false;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
		ServiceController<DService> d = Robolectric.buildService(DService.class).create();
		running.put(DService.class.getName(), d);
		// onBind gets null here, whereas Android hands onBind the intent passed to bindService;
		// the service is only created here, not started.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DService.class),
				d.get().onBind(null));
	}

	/**
	 * Hands every recorded started-service intent, oldest first, to its service (named by the
	 * intent's component, else resolved from the manifest): created on the first intent, the same
	 * instance's onStartCommand for later ones, created anew after it stopped itself. Returns how
	 * many intents were delivered.
	 */
	@SuppressWarnings("unchecked")
	public static int deliverServices() {
		Application app = RuntimeEnvironment.getApplication();
		int delivered = 0;
		// Started-service intents wait in the shadow's queue until a test calls this, while on the
		// phone the system delivers them itself.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
			ResolveInfo ri = name == null ? app.getPackageManager().resolveService(intent, 0) : null;
			if (ri != null) name = ri.serviceInfo.name;
			if (name == null) {
				System.err.println("Host: no service answers " + intent);
				continue;
			}
			ServiceController<? extends Service> c = running.get(name);
			// A service that stopped itself is destroyed only here, when its next intent arrives;
			// Android destroys it once it has stopped and no client is bound.
			if (c != null && shadowOf(c.get()).isStoppedBySelf()) {
				c.destroy();
				c = null;
			}
			try {
				if (c == null) {
					c = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
					running.put(name, c);
				} else {
					c.withIntent(intent);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			c.startCommand(0, ++startId);
			delivered++;
		}
		return delivered;
	}

	/** The running instance of a service (DService from setUp, or one deliverServices created), or null. */
	public static <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> c = running.get(type.getName());
		return c == null ? null : type.cast(c.get());
	}
}

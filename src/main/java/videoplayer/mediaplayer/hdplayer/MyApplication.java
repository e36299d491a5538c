/*
 * Application object that, on start, installs the shared thumbnail loader once and loads the theme
 * colours from default preferences into static fields that other screens read, such as for dialog
 * backgrounds. It also exposes itself through a static instance. On termination it stops the
 * active server connection, if any, closing its sockets and waiting for its thread.
 */
package videoplayer.mediaplayer.hdplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.media.helpers.MediaUtils;

import server.ServerConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

import thumbnail.ThumbnailCache;
import thumbnail.ThumbnailConfig;
import thumbnail.ThumbnailLoader;

import connection.ConnectionManager;

public class MyApplication extends Application {

	static {
		Color.parseColor("#FFBDBDBD");
	}

	/**
	 * Defaults used until onCreate replaces them with saved values. When no value is saved,
	 * onCreate falls back to the app_bg colour, not to these defaults.
	 */
	public static int primaryColor = Color.parseColor("#ff000000");
	public static int secondaryColor = Color.BLUE;
	public static int whiteColor = Color.WHITE;
	public static MyApplication instance;
	public static SharedPreferences preferences;
	public boolean isReady = false;
	public long lastSleepTime = Long.MAX_VALUE;
	public static final String sleepIntentAction = "videoplayer.mediaplayer.hdplayer.SleepIntent";
	public static Calendar sleepCalendar = null;
	public static boolean sleepTimerSet = false;
	public ArrayList<String> pendingPaths;
	public float progress = -1;
	public boolean isLocked = false;
	public boolean isMuted = false;
	public ConnectionManager connectionManager;

	@Override public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	public void onCreate() {
		super.onCreate();
		// A failure is only printed. If setConfig or the preference read throws, the colours keep
		// their defaults and instance stays null.
		try {
			setConfig();

			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			primaryColor = preferences.getInt(getString(R.string.key_primarycolor), getResources().getColor(R.color.app_bg));
			secondaryColor = preferences.getInt(getString(R.string.key_secondarycolor), getResources().getColor(R.color.app_bg));

			instance = this;
			AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void setConfig() {
		ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder(this);
		builder.useMemoryCache = true;
		builder.imgWidth = 480;
		builder.imgHeight = 320;
		builder.memoryCacheSize = 300;
		builder.maxDiskWidth = 480;
		builder.maxDiskHeight = 320;
		builder.diskCache = null;
		builder.validSpan = MediaUtils.artSpan;
		builder.threadPoolSize = 10;
		ThumbnailConfig config = builder.build();
		ThumbnailCache thumbnailCache = ThumbnailCache.getInstance();
		// Only the first configuration is taken
		synchronized(thumbnailCache) {
			// Locking the shared cache makes the null check and both assignments one step, so two
			// callers cannot each install a loader.
			if(thumbnailCache.config == null) {
				thumbnailCache.loader = new ThumbnailLoader(config);
				thumbnailCache.config = config;
			}
		}
	}

	@Override public void onTerminate() {
		super.onTerminate();
		if(connectionManager != null) {
			ServerConnection activeServer = ConnectionManager.activeConnection;
			if(activeServer != null) {
				// Stops the server: closes its socket and every client connection, then waits for its thread
				try {
					ServerConnection.closeQuietly(activeServer.serverSocket);
					ServerConnection.ConnectionRunner runner = (ServerConnection.ConnectionRunner) activeServer.runner;
					// Loops over a copy of the client list, so changes to the live list while
					// clients close do not disturb the loop.
					for(ServerConnection.ClientHandler client : new ArrayList<>(runner.clients)) {
						ServerConnection.closeQuietly(client.inputStream);
						ServerConnection.closeQuietly(client.clientSocket);
					}
					Thread thread = activeServer.thread;
					if(thread != null) {
						// join has no timeout, so termination blocks until the server thread ends.
						thread.join();
					}
				} catch(Exception e) {
					ServerConnection.logger.log(Level.SEVERE, "Could not stop all connections", e);
				}
				// Cleared even when stopping failed, because the catch only logs.
				ConnectionManager.activeConnection = null;
			}
		}
	}
}

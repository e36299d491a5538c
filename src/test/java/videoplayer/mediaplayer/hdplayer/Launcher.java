/*
 * Runs the whole app inside Robolectric for hands-on inspection, with no assertions. It writes
 * four placeholder media files, registers their metadata with the shadow retriever and player, and
 * indexes them through MediaStoreProvider. It then fakes the grants, mounted storage, Wi-Fi and
 * service binding a device would supply. The chosen activity is built from its intent, and the
 * main looper is advanced in 100 ms steps. After each step, started services get onStartCommand on
 * the same cached instances that answered binds. Finally the decor view is drawn to a bitmap and
 * saved as PNG.
 */
package videoplayer.mediaplayer.hdplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import mediastore.MediaStoreProvider;
import org.junit.Test;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;
import videoplayer.mediaplayer.hdplayer.video.services.VideoPlaybackServiceJTN;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the program in its host, as a phone would: the media store, a few media files and the
 * storage permissions a user grants, then the launcher activity (or -Dlaunch.activity=class, with
 * -Dlaunch.action and -Dlaunch.data for its intent),
 * its main looper run for -Dlaunch.seconds, and a screenshot in target/launch.png.
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        // A null artist marks a video: media() then records a 1280x720 video track instead of
        // artist and album.
        media(new File(root, "Movies/Holiday.mp4"), "Holiday", null, null, 95000);
        media(new File(root, "DCIM/Camera/Clip.mp4"), "Clip", null, null, 12000);
        media(new File(root, "Music/First Song.mp3"), "First Song", "The Band", "Album One", 180000);
        media(new File(root, "Music/Second Song.mp3"), "Second Song", "The Band", "Album One", 200000);
        // The provider must be registered before scan, which indexes the files written above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        MediaStoreProvider.scan(app);
        // the player knows the indexed files by their content URIs too
        for (Uri table : List.of(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            // The projection order fixes the columns: index 0 is _id, index 1 is duration in
            // milliseconds.
            try (Cursor c = app.getContentResolver().query(table, new String[]{"_id", "duration"}, null, null, null)) {
                while (c.moveToNext()) {
                    // Each row's content URI gets the same duration as its file path, with no
                    // preparation delay, so the shadow player can prepare songs and videos opened
                    // by URI.
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ContentUris.withAppendedId(table, c.getLong(0)).toString()),
                            new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
                }
            }
        }
        // Grants every storage and media permission at once, whichever ones the app checks on this
        // SDK level.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_AUDIO", Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // Maps the app's uid to its package, so checks made by uid, such as the app-op mode below,
        // resolve to this app.
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        // all-files access follows the MANAGE_EXTERNAL_STORAGE grant, as on a phone
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);

        // the phone is on Wi-Fi
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Marks the active network as Wi-Fi, so code reading its capabilities sees a Wi-Fi
        // transport.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // the system binds the app's bound services and runs those it starts; as on a phone, unbinding sends no disconnect
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Each service is created once through service(); its onBind binder is registered, so a
        // bindService with an intent for that class connects to that instance.
        for (Class<? extends Service> c : List.of(MusicPlayServiceJTN.class, VideoPlaybackServiceJTN.class)) {
            Intent bind = new Intent().setClass(app, c);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, c), service(c).onBind(bind));
        }

        String name = System.getProperty("launch.activity");
        // Without -Dlaunch.activity the manifest's launcher activity is used; it must declare one,
        // or the intent is null.
        Intent intent = name == null || name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // Action and data apply to either kind of intent, the launcher one or the one naming a
        // class.
        if (System.getProperty("launch.action") != null) intent.setAction(System.getProperty("launch.action"));
        if (System.getProperty("launch.data") != null) intent.setData(Uri.parse(System.getProperty("launch.data")));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Default 3 seconds gives 30 steps; each advances the looper's clock 100 ms and sleeps 20
        // ms of real time so background threads can post results.
        long seconds = Long.getLong("launch.seconds", 3);
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Drains every service start queued during the step. Each one goes to the cached
            // instance, created now if no bind made it. startId is pre-incremented, so ids run 1,
            // 2, 3 across the run.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                service(c).onStartCommand(started, 0, ++startId);
            }
        }
        View v = activity.getWindow().getDecorView();
        // The decor view may not have been laid out; Math.max keeps each side at least 1, since
        // createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // -Dlaunch.png overrides the output path; a relative path resolves against the working
        // directory.
        File out = new File(System.getProperty("launch.png", "target/launch.png"));
        try (FileOutputStream o = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Started " + cls.getName() + "; screenshot: " + out.getAbsolutePath());
    }

    /**
     * Shared by the bind setup and the start loop, so a service bound at setup and later started
     * is the same object.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    private int startId;

    private Service service(Class<? extends Service> c) {
        // create() runs onCreate only; binding and starting are done by the callers.
        return services.computeIfAbsent(c, k -> Robolectric.buildService(c).create().get());
    }

    /** Creates a media file and tells the host's retriever and player what it holds, as a device would know. */
    private static void media(File f, String title, String artist, String album, int durationMs) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            // The 1024 zero bytes are not real media; everything the app reads about the file
            // comes from the shadow metadata keyed by its absolute path.
            o.write(new byte[1024]);
        }
        String p = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        } else {
            // Video files get no artist or album, only the video flag and a 1280x720 size.
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(f).toString()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }
}

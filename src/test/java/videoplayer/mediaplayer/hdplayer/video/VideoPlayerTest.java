/*
 * Starts VideoPlayerActivityJTN the way the lists do, through MediaFileUtils.playVideos and the
 * intent it starts, then advances the main looper clock to play files through. Every file reports
 * a length of 60,000 ms to ShadowMediaPlayer. Idling past 60 s therefore ends a video, and the
 * player or VideoPlaybackServiceJTN moves to the next one. Resume positions live in the
 * "localpref" preferences under the path plus "prog". The background, popup, capture and subtitle
 * tests hand work to services, the metadata shadow and background tasks, then poll with short
 * sleeps until results arrive.
 */
package videoplayer.mediaplayer.hdplayer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.browser.MediaFileUtils;
import app.folders.VideoQueueFragment;
import app.thumbnail.VideoCaptureManager;
import mediastore.MediaStoreProvider;
import subtitles.SubtitleDialog;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.MediaFiles;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;
import videoplayer.mediaplayer.hdplayer.video.services.VideoFlotServiceJTN;
import videoplayer.mediaplayer.hdplayer.video.services.VideoPlaybackServiceJTN;

/**
 * Playing videos as the lists start them: full screen in order, resumed, in the queue's order, in the
 * background, in the popup, with zoom, frame capture and subtitle download.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Every file the device plays here lasts one minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs everything that falls due. A 60,000 ms
        // file therefore ends within one idle of 61,000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the list the way every video list does, and builds the activity it asks for. */
    private ActivityController<VideoPlayerActivityJTN> play(ArrayList<String> paths, int index) {
        // playVideos only starts an activity through the application; the player is then built by
        // hand from that intent.
        MediaFileUtils.playVideos(app, paths, index);
        idle(50);
        // A null here means playVideos started nothing, and the assertion names that case.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no player started", intent);
        assertEquals(VideoPlayerActivityJTN.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoPlayerActivityJTN> controller = Robolectric.buildActivity(VideoPlayerActivityJTN.class, intent).setup();
        // Lets the player prepare and start before the caller checks it.
        idle(100);
        return controller;
    }

    @Test
    public void playsTheListInOrderFromTheChosenVideo() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("a.mp4"), MediaFiles.video("b.mp4"), MediaFiles.video("c.mp4")));
        VideoPlayerActivityJTN player = play(paths, 1).get();

        // Index 1 picks b.mp4. Once the list is handed over, the application's pendingPaths is
        // back to null.
        assertEquals(paths.get(1), player.currentPath);
        assertTrue(player.videoView.isPlaying());
        assertEquals(null, MyApplication.instance.pendingPaths);

        // 61 s passes the 60 s length of b.mp4, so the player moves to index 2.
        idle(61_000);
        assertEquals(2, player.currentIndex);
        assertEquals(paths.get(2), player.currentPath);
        assertTrue(player.videoView.isPlaying());

        // c.mp4 is the last entry, so its end finishes the activity instead of wrapping.
        idle(61_000);
        assertTrue("the list ended, the player closes", player.isFinishing());
    }

    @Test
    public void savedPositionIsResumedAndStartOverGoesBackToTheBeginning() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("resume.mp4")));
        ActivityController<VideoPlayerActivityJTN> first = play(paths, 0);
        // After 20 s of playback, destroying the activity stores the position. The 19,000 to
        // 21,000 window allows for where the last position update fell.
        idle(20_000);
        first.pause().stop().destroy();
        long saved = app.getSharedPreferences("localpref", Context.MODE_PRIVATE).getLong(paths.get(0) + "prog", 0);
        assertTrue("position saved: " + saved, saved >= 19_000 && saved <= 21_000);

        // The second run with the same path reads the stored position, starts there and shows the
        // resume prompt.
        VideoPlayerActivityJTN player = play(paths, 0).get();
        assertTrue("resumed at " + player.videoView.getCurrentPosition(), player.videoView.getCurrentPosition() >= saved);

        // The prompt offers to start over.
        assertNotNull(ShadowDialog.getLatestDialog());
        // resume_restart goes back to the start, so after 400 ms the position is under one second.
        ShadowDialog.getLatestDialog().findViewById(R.id.resume_restart).performClick();
        idle(400);
        assertTrue("restarted at " + player.videoView.getCurrentPosition(), player.videoView.getCurrentPosition() < 1_000);
    }

    @Test
    public void aVideoPlayedToTheEndStartsFromTheBeginningNextTime() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("end.mp4")));
        // A stored position of 30,000 ms makes the player start halfway, so 31 s later the 60 s
        // file has ended.
        app.getSharedPreferences("localpref", Context.MODE_PRIVATE).edit().putLong(paths.get(0) + "prog", 30_000).commit();
        VideoPlayerActivityJTN player = play(paths, 0).get();
        idle(31_000);
        assertTrue(player.isFinishing());
        // The default of -1 separates a missing key from the stored 0 that marks a video played to
        // the end.
        assertEquals(0, app.getSharedPreferences("localpref", Context.MODE_PRIVATE).getLong(paths.get(0) + "prog", -1));
    }

    @Test
    public void aRowDraggedInTheQueueChangesWhatPlaysNext() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("q1.mp4"), MediaFiles.video("q2.mp4"), MediaFiles.video("q3.mp4")));
        VideoPlayerActivityJTN player = play(paths, 0).get();
        // The queue button shows VideoQueueFragment under the tag "queue".
        player.findViewById(R.id.btn_queue).performClick();
        idle(100);
        VideoQueueFragment queue = (VideoQueueFragment) player.getSupportFragmentManager().findFragmentByTag("queue");
        assertNotNull(queue);

        // Drag the last row up to second place, then let the first video end.
        queue.adapter.onRowMoved(2, 1);
        // Moving row 2 to row 1 edits the player's own playlist, giving q1, q3, q2.
        assertEquals(Arrays.asList(paths.get(0), paths.get(2), paths.get(1)), player.playlist);
        // q1 ends after 60 s, and the next video played is q3, so the move reached the playback
        // order.
        idle(61_000);
        assertEquals(paths.get(2), player.currentPath);
    }

    @Test
    public void aFileThatCannotBePlayedIsReportedAndTheListGoesOn() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("bad.mp4"), MediaFiles.video("good.mp4")));
        // The device refuses the first file, whichever way it is handed over.
        ShadowMediaPlayer.addException(DataSource.toDataSource(paths.get(0)), new IOException("unsupported"));
        // The exception is registered for both the plain path and the file URI, so it fires
        // whichever setDataSource form the player uses.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(new File(paths.get(0))), null), new IOException("unsupported"));
        VideoPlayerActivityJTN player = play(paths, 0).get();
        // The failed file leaves the player stopped without closing it, and next then plays
        // good.mp4.
        assertFalse(player.videoView.isPlaying());
        player.findViewById(R.id.btn_next).performClick();
        idle(100);
        assertEquals(paths.get(1), player.currentPath);
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void backgroundPlayContinuesInTheServiceAndTheNowPlayingBarBringsItBack() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("bg1.mp4"), MediaFiles.video("bg2.mp4")));
        VideoPlayerActivityJTN player = play(paths, 0).get();
        // 10 s played leaves 50 s of bg1.mp4.
        idle(10_000);

        VideoPlaybackServiceJTN service = background(player);
        // Handing playback to the service finishes the activity and sets
        // MyApplication.instance.isReady.
        assertTrue(player.isFinishing());
        assertTrue(MyApplication.instance.isReady);
        assertEquals(paths.get(0), service.currentPath);
        assertTrue(service.playing);

        // The service goes on to the next video of the list.
        idle(65_000);
        // Over the 65 s, bg1 ended after 50 s and bg2 has played about 15 s.
        assertEquals(paths.get(1), service.currentPath);
        assertTrue(service.playing);

        // The now-playing bar opens the player with no extras; it continues where the service was.
        VideoPlayerActivityJTN back = Robolectric.buildActivity(VideoPlayerActivityJTN.class,
                new Intent(app, VideoPlayerActivityJTN.class)).setup().get();
        // With no extras the player takes its list and position from the service, which clears
        // isReady. bg2 is then at about 15 s, above the 10,000 ms checked.
        idle(100);
        assertFalse(MyApplication.instance.isReady);
        assertEquals(paths.get(1), back.currentPath);
        assertTrue("continued at " + back.videoView.getCurrentPosition(), back.videoView.getCurrentPosition() >= 10_000);
        assertTrue(back.videoView.isPlaying());
    }

    /** Sends the player to the background, as its menu does, to a new playback service. */
    private VideoPlaybackServiceJTN background(VideoPlayerActivityJTN player) {
        // A fresh service is created and its binder registered for its component, so the bind made
        // by the background action reaches this instance.
        VideoPlaybackServiceJTN service = Robolectric.buildService(VideoPlaybackServiceJTN.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoPlaybackServiceJTN.class),
                service.onBind(new Intent()));
        // onMoreItem is the menu's entry point; the background item hands playback to the bound
        // service.
        player.onMoreItem(R.id.action_vp_background);
        idle(100);
        return service;
    }

    @Test
    public void backgroundPlayRepeatsTheLastVideoWithRepeatOne() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("rep1.mp4"), MediaFiles.video("rep2.mp4")));
        VideoPlayerActivityJTN player = play(paths, 1).get();
        // repeatMode is set to 1, the value this test treats as repeat one, before the hand-over
        // to the service.
        player.repeatMode = 1;
        VideoPlaybackServiceJTN service = background(player);
        idle(65_000);
        // rep2 is the last entry. After 65 s it has ended and restarted, so it is still current
        // and playing.
        assertEquals(paths.get(1), service.currentPath);
        assertTrue(service.isPlayerActive());
        assertTrue(service.playing);
    }

    @Test
    public void backgroundShufflePlaysEachVideoOnceThenNextDoesNothing() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("sh1.mp4"), MediaFiles.video("sh2.mp4"), MediaFiles.video("sh3.mp4")));
        VideoPlayerActivityJTN player = play(paths, 0).get();
        player.shuffle = true;
        VideoPlaybackServiceJTN service = background(player);
        // The set starts with the video the service picked first.
        HashSet<String> played = new HashSet<>(Arrays.asList(service.currentPath));
        Intent next = new Intent(app, VideoPlaybackServiceJTN.class).setAction("action_next");
        for (int i = 0; i < 2; i++) {
            // Each next command gets a new start id, 2 and then 3, as the system would number
            // them.
            service.onStartCommand(next, 0, i + 2);
            idle(100);
            played.add(service.currentPath);
        }
        assertEquals(new HashSet<>(paths), played);
        // all three have played and repeat is off
        String last = service.currentPath;
        // A fourth next, after all three have played with repeat off, must leave the current video
        // unchanged.
        service.onStartCommand(next, 0, 4);
        idle(100);
        assertEquals(last, service.currentPath);
    }

    @Test
    public void backgroundPlayOpensAFileUriThroughTheMediaDataSourceSetting() throws Exception {
        String path = MediaFiles.video("uri.mp4");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_using_mediadatasource), true).commit();
        VideoPlaybackServiceJTN service = Robolectric.buildService(VideoPlaybackServiceJTN.class).create().get();
        service.playPath(Uri.fromFile(new File(path)).toString());
        idle(100);
        assertTrue(service.isPlayerActive());
    }

    @Test
    public void popupPlaysTheListAndItsExpandButtonContinuesFullScreen() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("pop1.mp4"), MediaFiles.video("pop2.mp4")));
        // Overlay permission is granted so playInPopup starts the popup service; startCommand(0,
        // 1) delivers that intent to it.
        ShadowSettings.setCanDrawOverlays(true);
        MediaFileUtils.playInPopup(app, new ArrayList<>(paths), 0);
        Intent start = shadowOf(app).getNextStartedService();
        VideoFlotServiceJTN popup = Robolectric.buildService(VideoFlotServiceJTN.class, start).create().startCommand(0, 1).get();
        idle(100);
        assertEquals(paths.get(0), popup.videoView.videoPath);
        assertTrue(popup.videoView.isPlaying());
        // 15 s of popup playback before expanding.
        idle(15_000);

        // The expand button starts the full-screen player at the popup's position. The check of
        // 14,000 against 15 s of play leaves one second of slack.
        popup.rootView.findViewById(R.id.player_overlay_expnd).performClick();
        idle(50);
        Intent intent = shadowOf(app).getNextStartedActivity();
        VideoPlayerActivityJTN player = Robolectric.buildActivity(VideoPlayerActivityJTN.class, intent).setup().get();
        idle(100);
        assertEquals(paths.get(0), player.currentPath);
        assertTrue("continued at " + player.videoView.getCurrentPosition(), player.videoView.getCurrentPosition() >= 14_000);
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void captureSavesTheFrameOnScreenAsAPicture() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("capture.mp4")));
        VideoPlayerActivityJTN player = play(paths, 0).get();
        idle(5_000);
        player.findViewById(R.id.btn_play).performClick();
        assertFalse(player.videoView.isPlaying());
        // The video position is in ms, while the retriever's frame times are in microseconds, so
        // 5,000 ms becomes 5,000,000.
        long at = player.videoView.getCurrentPosition() * 1000L;
        ShadowMediaMetadataRetriever.addFrame(paths.get(0), at, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));

        player.onMoreItem(R.id.action_vp_capture);
        // Polls up to 50 times, 20 ms of real time each, until saved finds the picture.
        for (int i = 0; i < 50 && !saved(); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertTrue(saved());
    }

    @Test
    public void pinchingTheVideoZoomsIt() throws Exception {
        VideoPlayerActivityJTN player = play(new ArrayList<>(Arrays.asList(MediaFiles.video("zoom.mp4"))), 0).get();
        View frame = player.findViewById(R.id.zoom_frame);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 500));
        // ACTION_POINTER_DOWN with index 1 shifted into the action adds the second finger at x
        // 700.
        frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 700));
        // Each step moves each finger 30 px outward, so after ten steps they are at 200 and 1000.
        // That is 800 px apart against 200 at the start, a fourfold spread.
        for (int i = 1; i <= 10; i++) frame.dispatchTouchEvent(touch(t + i * 10, MotionEvent.ACTION_MOVE, 500 - i * 30, 700 + i * 30));
        frame.dispatchTouchEvent(touch(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 1000));
        frame.dispatchTouchEvent(touch(t + 130, MotionEvent.ACTION_UP, 200));
        assertTrue("scale " + player.videoView.getScaleX(), player.videoView.getScaleX() > 1.5f);
    }

    /** A touch with one finger per x, all on the same line. */
    private static MotionEvent touch(long time, int action, float... xs) {
        // Pointer ids run 0, 1 and so on, matching the index in xs; every finger sits at y 600.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 600;
        }
        // After the pointers: no meta or button state, precision 1 on both axes, device 0, no edge
        // flags, touchscreen source and no flags.
        return MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void aSubtitleFoundBySearchIsDownloadedForTheVideo() throws Exception {
        String path = MediaFiles.video("My Movie.mp4");
        File folder = new File(Environment.getExternalStorageDirectory(), "Subtitles");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "My Movie.srt"))) {
            out.write("1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes("UTF-8"));
        }
        // The phone is on Wi-Fi.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Reports Wi-Fi transport in the capabilities of the active network.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        VideoPlayerActivityJTN player = play(new ArrayList<>(Arrays.asList(path)), 0).get();

        // The subtitle item shows SubtitleDialog under the tag "subtitle".
        player.onMoreItem(R.id.action_vp_subdownload);
        idle(100);
        SubtitleDialog dialog = (SubtitleDialog) player.getSupportFragmentManager().findFragmentByTag("subtitle");
        // btn_ok starts the search. With My Movie.srt placed under Subtitles, the loop waits up to
        // one second for exactly one result.
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        for (int i = 0; i < 50 && dialog.adapter.getItemCount() == 0; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(1, dialog.adapter.getItemCount());
        RecyclerView results = dialog.getView().findViewById(R.id.rv);
        // The list must be measured and laid out before getChildAt(0) returns a row to click.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 1000);
        results.getChildAt(0).performClick();
        // The copy is named after the video file with "_dwn.srt" appended, inside the subtitle
        // folder.
        File saved = new File(Environment.getExternalStorageDirectory(), "subtitle/My Movie.mp4_dwn.srt");
        // the file appears when the copy starts; the toast follows when it has finished
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            // Up to 100 rounds of 20 ms, two seconds of real time.
            Thread.sleep(20);
            idle(10);
        }
        assertTrue(saved.exists());
        assertEquals(player.getString(R.string.subtle_downlded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCaptureThatCannotBeSavedIsNotAddedToThePictures() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("nosave.mp4")));
        VideoPlayerActivityJTN player = play(paths, 0).get();
        player.findViewById(R.id.btn_play).performClick();
        // a file stands where the pictures folder would go, so the picture cannot be written
        File folder = new File(Environment.getExternalStorageDirectory(), "video player hd/image capture");
        folder.getParentFile().mkdirs();
        // A plain file now stands at the folder's path, so the folder cannot be created.
        folder.createNewFile();
        ShadowMediaMetadataRetriever.addFrame(paths.get(0), player.videoView.getCurrentPosition() * 1000L,
                Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        player.onMoreItem(R.id.action_vp_capture);
        List<BackgroundTask> tasks = VideoCaptureManager.instance.tasks;
        // The capture runs as the last task in VideoCaptureManager.instance.tasks, so the list
        // must already hold it. The loop waits until that task's status is FINISHED.
        for (int i = 0; i < 50 && tasks.get(tasks.size() - 1).status != BackgroundTask.FINISHED; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(BackgroundTask.FINISHED, tasks.get(tasks.size() - 1).status);
        // When the save fails, no picture record may appear in the media images table.
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    private static boolean saved() {
        // list returns null when the folder does not exist. Success means exactly one .png inside
        // it.
        String[] files = new File(Environment.getExternalStorageDirectory(), "video player hd/image capture").list();
        return files != null && files.length == 1 && files[0].endsWith(".png");
    }
}

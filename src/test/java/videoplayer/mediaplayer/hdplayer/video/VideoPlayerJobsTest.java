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
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.browser.MediaFileUtils;
import mediastore.MediaStoreProvider;
import app.folders.VideoQueueFragment;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;
import videoplayer.mediaplayer.hdplayer.video.services.VideoPlaybackServiceJTN;

/** Playing videos full screen as the lists start it: in order, resumed, and in the queue's order. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Every file the device plays here lasts one minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private static String video(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256]);
        }
        return file.getAbsolutePath();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the list the way every video list does, and builds the activity it asks for. */
    private ActivityController<VideoPlayerActivityJTN> play(ArrayList<String> paths, int index) {
        MediaFileUtils.playVideos(app, paths, index);
        idle(50);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no player started", intent);
        assertEquals(VideoPlayerActivityJTN.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoPlayerActivityJTN> controller = Robolectric.buildActivity(VideoPlayerActivityJTN.class, intent).setup();
        idle(100);
        return controller;
    }

    @Test
    public void playsTheListInOrderFromTheChosenVideo() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(video("a.mp4"), video("b.mp4"), video("c.mp4")));
        VideoPlayerActivityJTN player = play(paths, 1).get();

        assertEquals(paths.get(1), player.currentPath);
        assertTrue(player.videoView.isPlaying());
        assertEquals(null, MyApplication.instance.pendingPaths);

        idle(61_000);
        assertEquals(2, player.currentIndex);
        assertEquals(paths.get(2), player.currentPath);
        assertTrue(player.videoView.isPlaying());

        idle(61_000);
        assertTrue("the list ended, the player closes", player.isFinishing());
    }

    @Test
    public void savedPositionIsResumedAndStartOverGoesBackToTheBeginning() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(video("resume.mp4")));
        ActivityController<VideoPlayerActivityJTN> first = play(paths, 0);
        idle(20_000);
        first.pause().stop().destroy();
        long saved = app.getSharedPreferences("localpref", Context.MODE_PRIVATE).getLong(paths.get(0) + "prog", 0);
        assertTrue("position saved: " + saved, saved >= 19_000 && saved <= 21_000);

        VideoPlayerActivityJTN player = play(paths, 0).get();
        assertTrue("resumed at " + player.videoView.getCurrentPosition(), player.videoView.getCurrentPosition() >= saved);

        // The prompt offers to start over.
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.resume_restart).performClick();
        idle(400);
        assertTrue("restarted at " + player.videoView.getCurrentPosition(), player.videoView.getCurrentPosition() < 1_000);
    }

    @Test
    public void aVideoPlayedToTheEndStartsFromTheBeginningNextTime() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(video("end.mp4")));
        app.getSharedPreferences("localpref", Context.MODE_PRIVATE).edit().putLong(paths.get(0) + "prog", 30_000).commit();
        VideoPlayerActivityJTN player = play(paths, 0).get();
        idle(31_000);
        assertTrue(player.isFinishing());
        assertEquals(0, app.getSharedPreferences("localpref", Context.MODE_PRIVATE).getLong(paths.get(0) + "prog", -1));
    }

    @Test
    public void aRowDraggedInTheQueueChangesWhatPlaysNext() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(video("q1.mp4"), video("q2.mp4"), video("q3.mp4")));
        VideoPlayerActivityJTN player = play(paths, 0).get();
        player.findViewById(R.id.btn_queue).performClick();
        idle(100);
        VideoQueueFragment queue = (VideoQueueFragment) player.getSupportFragmentManager().findFragmentByTag("queue");
        assertNotNull(queue);

        // Drag the last row up to second place, then let the first video end.
        queue.adapter.onRowMoved(2, 1);
        assertEquals(Arrays.asList(paths.get(0), paths.get(2), paths.get(1)), player.playlist);
        idle(61_000);
        assertEquals(paths.get(2), player.currentPath);
    }

    @Test
    public void aFileThatCannotBePlayedIsReportedAndTheListGoesOn() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(video("bad.mp4"), video("good.mp4")));
        // The device refuses the first file, whichever way it is handed over.
        ShadowMediaPlayer.addException(DataSource.toDataSource(paths.get(0)), new IOException("unsupported"));
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(new File(paths.get(0))), null), new IOException("unsupported"));
        VideoPlayerActivityJTN player = play(paths, 0).get();
        assertFalse(player.videoView.isPlaying());
        player.findViewById(R.id.btn_next).performClick();
        idle(100);
        assertEquals(paths.get(1), player.currentPath);
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void backgroundPlayContinuesInTheServiceAndTheNowPlayingBarBringsItBack() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(video("bg1.mp4"), video("bg2.mp4")));
        ServiceController<VideoPlaybackServiceJTN> service = Robolectric.buildService(VideoPlaybackServiceJTN.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoPlaybackServiceJTN.class),
                service.get().onBind(new Intent()));
        VideoPlayerActivityJTN player = play(paths, 0).get();
        idle(10_000);

        player.onMoreItem(R.id.action_vp_background);
        idle(100);
        assertTrue(player.isFinishing());
        assertTrue(MyApplication.instance.isReady);
        assertEquals(paths.get(0), service.get().currentPath);
        assertTrue(service.get().playing);
        idle(10_000);

        // The now-playing bar opens the player with no extras; it continues where the service was.
        VideoPlayerActivityJTN back = Robolectric.buildActivity(VideoPlayerActivityJTN.class,
                new Intent(app, VideoPlayerActivityJTN.class)).setup().get();
        idle(100);
        assertFalse(MyApplication.instance.isReady);
        assertEquals(paths.get(0), back.currentPath);
        assertTrue("continued at " + back.videoView.getCurrentPosition(), back.videoView.getCurrentPosition() >= 19_000);
        assertTrue(back.videoView.isPlaying());
    }
}

/*
 * Plays a queue of three videos, opens the player's queue dialog and drives ItemMoveCallback
 * directly to drag the playing row to the end. It then checks that the playlist order, the
 * adapter's selected position and the activity's current index all follow the moved row. The
 * shadow player reports a 60-second length, so idling past that finishes the clip and shows what
 * happens at the end of the queue.
 */
package app.folders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.browser.MediaFileUtils;
import touch.ItemMoveCallback;
import videoplayer.mediaplayer.hdplayer.MediaFiles;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;

/** Dragging rows of the player's queue dialog by their handle. */
@RunWith(RobolectricTestRunner.class)
public class VideoQueueDragTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every data source reports a 60,000 ms duration and a prepare delay of 0, so the clip
        // prepares at once and the 61-second idle later runs past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock, so posted and delayed tasks run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void thePlayingRowDraggedDownKeepsPlayingAndTheListGoesOnFromItsNewPlace() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(MediaFiles.video("d1.mp4"), MediaFiles.video("d2.mp4"), MediaFiles.video("d3.mp4")));
        MediaFileUtils.playVideos(app, paths, 0);
        idle(50);
        // playVideos launches the player through an intent; the intent is captured here and the
        // activity is built from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        VideoPlayerActivityJTN player = Robolectric.buildActivity(VideoPlayerActivityJTN.class, intent).setup().get();
        idle(100);
        player.findViewById(R.id.btn_queue).performClick();
        idle(100);
        VideoQueueFragment queue = (VideoQueueFragment) player.getSupportFragmentManager().findFragmentByTag("queue");
        assertNotNull(queue);
        RecyclerView list = queue.getView().findViewById(R.id.recycler_view_ordr);
        list.measure(0, 0);
        // Measured and laid out so that view holders exist for adapter positions 0 to 2.
        list.layout(0, 0, 480, 800);

        // The handle drags the playing first row down one place at a time, as the touch helper
        // reports each step.
        ItemMoveCallback callback = new ItemMoveCallback(queue.adapter);
        RecyclerView.ViewHolder playing = list.findViewHolderForAdapterPosition(0);
        callback.onMove(list, playing, list.findViewHolderForAdapterPosition(1));
        // The same holder moves 0→1 and then 1→2: [d1,d2,d3] becomes [d2,d1,d3] and then
        // [d2,d3,d1].
        callback.onMove(list, playing, list.findViewHolderForAdapterPosition(2));

        assertEquals(Arrays.asList(paths.get(1), paths.get(2), paths.get(0)), player.playlist);
        assertEquals(2, queue.adapter.selectedPosition);
        assertEquals(2, player.currentIndex);
        assertEquals(paths.get(0), player.currentPath);
        // The dragged video was the last one now: when it ends, the list is done.
        idle(61_000);
        // 61,000 ms passes the 60,000 ms duration, so completion fires at index 2 with no next
        // item, and the activity finishes.
        assertEquals(true, player.isFinishing());
    }
}

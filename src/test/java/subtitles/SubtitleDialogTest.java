package subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.media.helpers.MediaUtils;
import tasks.BackgroundTask;
import videoplayer.mediaplayer.hdplayer.R;

/** Searching subtitles for a video and downloading one, from the subtitle folder on storage. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleDialogTest {

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void waitFor(BackgroundTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 250 && task.status != BackgroundTask.FINISHED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(BackgroundTask.FINISHED, task.status);
    }

    @Test
    public void searchByVideoFindsMatchingLanguageAndDownloadCopiesIt() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        String subtitle = "1\n00:00:01,000 --> 00:00:02,000\nHello\n";
        write(new File(storage, "Subtitles/My.Film.en.srt"), subtitle);
        write(new File(storage, "Subtitles/My.Film.fr.srt"), "1\n00:00:01,000 --> 00:00:02,000\nBonjour\n");
        write(new File(storage, "Subtitles/Other.srt"), subtitle);
        File video = new File(storage, "Movies/My Film.mp4");
        write(video, "");

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        SubtitleDialog.mediaPath = video.getAbsolutePath();
        SubtitleDialog dialog = new SubtitleDialog();
        dialog.show(activity.getSupportFragmentManager(), "subtitles");
        shadowOf(Looper.getMainLooper()).idle();

        dialog.getView().findViewById(R.id.btn_ok).performClick();
        waitFor(dialog.searchTask);
        assertNotNull(dialog.adapter.subtitles);
        assertEquals(1, dialog.adapter.subtitles.size());
        assertEquals("My.Film.en.srt", dialog.adapter.subtitles.get(0).getFileName());

        SubtitleDialog.startDownload(dialog, dialog.adapter.subtitles.get(0), SubtitleDialog.mediaPath);
        waitFor(dialog.downloadTask);

        // the player finds the downloaded file beside the app's other subtitles
        String found = MediaUtils.findSubtitleFile(video.getAbsolutePath());
        assertEquals(new File(storage, "subtitle/My Film.mp4_dwn.srt").getAbsolutePath(), found);
        assertEquals(subtitle, new String(Files.readAllBytes(new File(found).toPath()), StandardCharsets.UTF_8));
    }
}

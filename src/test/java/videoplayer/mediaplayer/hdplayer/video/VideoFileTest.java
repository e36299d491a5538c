/*
 * Drives the delete and rename dialogs of MediaFileUtils from a bare AppCompatActivity, with
 * MediaStoreProvider registered and all-files access granted in setUp. Each test creates files
 * through MediaFiles.video, lets the dialog appear with one pass of the main looper, presses its
 * positive button and then checks the files on disk. Deletion is polled with settle, because its
 * result arrives from a background thread. Renaming is checked after a single idle.
 */
package videoplayer.mediaplayer.hdplayer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.browser.MediaFileUtils;
import mediastore.MediaStoreProvider;
import videoplayer.mediaplayer.hdplayer.MediaFiles;
import videoplayer.mediaplayer.hdplayer.R;

/** Deleting and renaming a video from its menu, as the video lists call MediaFileUtils. */
@RunWith(RobolectricTestRunner.class)
public class VideoFileTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // The user has granted all-files access, as the host does for the app.
        Application app = RuntimeEnvironment.getApplication();
        // Gives the shadow environment an external directory named sdcard before any file is
        // created.
        ShadowEnvironment.addExternalDir("sdcard");
        // Registers the provider under its authority, so content resolver calls made during delete
        // and rename reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // The uid is mapped to the package just above, so this app-op entry matches the caller's
        // uid and package pair.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The tests treat the returned path as a file that already exists, since they assert its
     * existence before acting on it.
     */
    private static File video(String name) throws Exception {
        return new File(MediaFiles.video(name));
    }

    /**
     * Casts the latest shown dialog, so a dialog of another kind here would throw
     * ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void settle() throws InterruptedException {
        // The delete runs on a background thread and reports back on the main thread.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of 20 ms give the background delete about one second of real time. The
            // main looper is drained after each sleep so the delete's reply runs.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deleteAsksThenRemovesTheFiles() throws Exception {
        File a = video("del_a.mp4");
        File b = video("del_b.mp4");
        MediaFileUtils.confirmDeleteFiles(activity, new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())));
        // Lets the confirmation dialog appear. The file still exists afterwards, which shows
        // nothing is deleted before the user confirms.
        ShadowLooper.idleMainLooper();
        assertTrue(a.exists());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(a.exists());
        assertFalse(b.exists());
    }

    @Test
    public void renameKeepsTheExtensionAndReportsTheNewPath() throws Exception {
        File file = video("old name.mp4");
        AtomicReference<String> renamed = new AtomicReference<>();
        MediaFileUtils.showRenameDialog(activity, file.getPath(), renamed::set);
        ShadowLooper.idleMainLooper();
        EditText input = dialog().findViewById(R.id.playlist_name);
        // The field starts with the name minus its extension: "old name" for "old name.mp4".
        // Typing "new name" must give "new name.mp4" in the same folder, and its absolute path
        // goes to the callback.
        assertEquals("old name", input.getText().toString());
        input.setText("new name");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        File target = new File(file.getParent(), "new name.mp4");
        assertTrue(target.exists());
        assertFalse(file.exists());
        assertEquals(target.getAbsolutePath(), renamed.get());
    }

    @Test
    public void anEmptyNameRenamesNothing() throws Exception {
        File file = video("keep.mp4");
        AtomicReference<String> renamed = new AtomicReference<>();
        MediaFileUtils.showRenameDialog(activity, file.getPath(), renamed::set);
        ShadowLooper.idleMainLooper();
        ((EditText) dialog().findViewById(R.id.playlist_name)).setText("");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty name must leave the file alone and create no bare ".mp4". It must also never
        // call the callback, so the reference stays null.
        ShadowLooper.idleMainLooper();
        assertTrue(file.exists());
        assertFalse(new File(file.getParent(), ".mp4").exists());
        assertEquals(null, renamed.get());
    }

    @Test
    public void aFileGoneMeanwhileDoesNotStopTheDelete() throws Exception {
        File gone = video("gone.mp4");
        File kept = video("there.mp4");
        MediaFileUtils.confirmDeleteFiles(activity, new ArrayList<>(Arrays.asList(gone.getPath(), kept.getPath())));
        ShadowLooper.idleMainLooper();
        // The file vanishes after the dialog is shown but before the user confirms, and the delete
        // must still remove the other file.
        assertTrue(gone.delete());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(kept.exists());
    }
}

/*
 * Walks the library screens of MainActivity and VideoSearchActivityJTN over a small fake storage
 * tree. setUp writes two Movies videos, one Movies song, one camera clip and one Music song, and
 * registers their metadata with the shadow retriever. It then scans them into MediaStoreProvider,
 * grants storage access and binds both playback services to instances it creates. Each test
 * launches activities through launch, which records their controllers for tearDown. It then uses
 * row to lay out and click RecyclerView rows, settle to let background loads land, and the
 * adapters' public lists to check what is shown.
 */
package videoplayer.mediaplayer.hdplayer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.browser.MediaFileUtils;
import app.browser.SortPreferences;
import app.folders.FolderBrowserFragment;
import app.folders.FolderListFragment;
import app.folders.VideoListFragment;
import app.folders.FolderVideoListFragment;
import app.model.FileItem;
import app.model.Label;
import app.model.MediaRecord;
import app.player.adapter.MediaBrowserAdapter;
import app.player.adapter.VideoListAdapter;
import mediastore.MediaStoreProvider;
import util.ColorUtils;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;
import videoplayer.mediaplayer.hdplayer.video.activity.VideoSearchActivityJTN;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;
import videoplayer.mediaplayer.hdplayer.video.fragment.VideoSearchFragmentJTN;
import videoplayer.mediaplayer.hdplayer.video.services.VideoPlaybackServiceJTN;

/** The video library as a user browses it from the main screen: folders, a folder's videos, recent, files, search. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {
    private Application app;
    private File root;
    /**
     * Controllers of every activity started through launch, plus the restored search activity;
     * tearDown ends those still alive.
     */
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The program keeps the storage path of its first start in a constant, as a phone's never
        // changes; the host gives each test a new one, so every test here uses that first path.
        root = new File(MediaFileUtils.externalStoragePath);
        // Points the shadow external storage at the root the program stored, so the test files and
        // the program see one tree.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // root is shared by every test, so files an earlier test added are removed, such as
        // Movies/New Song.mp3. Left in place, that song would make the browser's exact three-name
        // sort check see four names.
        for (String dir : List.of("Movies", "DCIM", "Music")) delete(new File(root, dir));
        media(new File(root, "Movies/Holiday.mp4"), null);
        media(new File(root, "Movies/Alpha.mp4"), null);
        // Backdates Holiday.mp4 by 86,400,000 ms, one full day. Oldest-first order then puts it
        // before Alpha.mp4 by a day, rather than by the few milliseconds between the two writes.
        new File(root, "Movies/Holiday.mp4").setLastModified(System.currentTimeMillis() - 86_400_000L);
        // Passing an artist marks a file as a song. Music then holds only songs, which is why the
        // folder tab must not list it.
        media(new File(root, "Movies/Score.mp3"), "The Band");
        media(new File(root, "DCIM/Camera/Clip.mp4"), null);
        media(new File(root, "Music/First Song.mp3"), "The Band");
        // Scanning comes after every file is written and the provider is registered, so the index
        // holds all five files.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        MediaStoreProvider.scan(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        // The app op is recorded for the app's uid and package, the pair mapped to each other just
        // above.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Each service is created here and its binder registered for its component. Binds the
        // activities make to either service are then answered with that instance's binder.
        for (Class<? extends Service> c : List.of(MusicPlayServiceJTN.class, VideoPlaybackServiceJTN.class)) {
            Intent bind = new Intent().setClass(app, c);
            Service s = Robolectric.buildService(c).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, c), s.onBind(bind));
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Activities already destroyed are skipped. The others go through pause, stop and
            // destroy, so none keeps running into the next test.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children go first, because a directory that still has entries cannot be deleted.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    private static void media(File f, String artist) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            // The content is 1024 zero bytes; duration and kind are registered for this path with
            // the shadow retriever below.
            o.write(new byte[1024]);
        }
        String p = f.getAbsolutePath();
        // Every file lasts 60,000 ms. With an artist the file gets only that tag; without one it
        // is registered as a 1280 by 720 video.
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        } else {
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        }
    }

    /** Lets the background loads finish and the main thread draw their results. */
    private static void settle() throws InterruptedException {
        // Each of 40 rounds sleeps 15 ms of real time and advances the main looper by 20 ms: about
        // 600 ms of real time and 800 ms of looper time in all.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private <T extends android.app.Activity> T launch(Class<T> cls, Intent intent) throws InterruptedException {
        // setup runs create, start and resume. The intent may be null, as it is for MainActivity.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        settle();
        return c.get();
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static View row(RecyclerView rv, int position) {
        // Without a measure and layout pass no view holders exist.
        // findViewHolderForAdapterPosition would then return null, and reading itemView would
        // throw.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ArrayList<String> paths(ArrayList<MediaWrapperJTN> videos) {
        ArrayList<String> out = new ArrayList<>();
        for (MediaWrapperJTN v : videos) out.add(v.path);
        return out;
    }

    private String path(String rel) {
        return new File(root, rel).getAbsolutePath();
    }

    /** Opens the folder tab, then the Movies folder, as a user taps them. */
    private FolderVideoListFragment openMovies(MainActivity a) throws InterruptedException {
        // Position 0 is excluded because the row there opens the recently added list, as
        // recentlyAddedListsTheNewVideos shows. If Movies is not found the position stays -1 and
        // fails the same check.
        FolderListFragment folders = (FolderListFragment) shown(a);
        int position = -1;
        for (int i = 0; i < folders.adapter.items.size(); i++) {
            if (path("Movies").equals(folders.adapter.items.get(i).getPath())) position = i;
        }
        assertTrue("Movies listed", position > 0);
        row(folders.recyclerView, position).performClick();
        settle();
        return (FolderVideoListFragment) shown(a);
    }

    private static PopupMenu rowMenu(View row, int buttonId) {
        // Clicking the row's menu button shows a popup, which the shadow then returns as the
        // latest one.
        row.findViewById(buttonId).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void pick(PopupMenu popup, int itemId) {
        // Calls the popup's item listener directly with the menu item, as a tap on that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void folderTabListsTheFoldersHoldingVideos() throws Exception {
        MainActivity a = launch(MainActivity.class, null);
        FolderListFragment folders = (FolderListFragment) shown(a);
        ArrayList<String> listed = new ArrayList<>();
        for (MediaRecord r : folders.adapter.items) listed.add(r.getPath());
        assertTrue(listed.toString(), listed.contains(path("Movies")));
        assertTrue(listed.toString(), listed.contains(path("DCIM/Camera")));
        // Music holds only songs, so it must be absent.
        assertTrue(listed.toString(), !listed.contains(path("Music")));
        // The headline view of the Movies row shows the folder's last path segment, "Movies".
        TextView title = row(folders.recyclerView, listed.indexOf(path("Movies"))).findViewById(R.id.ad_headline);
        assertEquals("Movies", title.getText().toString());
    }

    @Test
    public void folderVideosSortFieldsAndMultiSelect() throws Exception {
        MainActivity a = launch(MainActivity.class, null);
        // Holiday.mp4 is one day older, so the default oldest-first order gives Holiday then
        // Alpha. Sorting by title ascending reverses that.
        FolderVideoListFragment list = openMovies(a);
        // oldest first, the list's default order
        assertEquals(List.of(path("Movies/Holiday.mp4"), path("Movies/Alpha.mp4")), paths(list.adapter.videos));

        // sort by title, ascending
        shadowOf(a).clickMenuItem(R.id.action_sort_by);
        // The title and ascending radio buttons are checked, then ok applies them.
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.sort_title)).setChecked(true);
        ((RadioButton) sort.findViewById(R.id.sort_asnd)).setChecked(true);
        sort.findViewById(R.id.ok).performClick();
        settle();
        assertEquals(List.of(path("Movies/Alpha.mp4"), path("Movies/Holiday.mp4")), paths(list.adapter.videos));

        // show the date field too
        shadowOf(a).clickMenuItem(R.id.action_fields);
        // Item 0 of the fields dialog toggles the date field. Item 1 toggles size, which starts
        // visible, so the first pass of the loop hides it and the second shows it again.
        AlertDialog fields = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = fields.getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        fields.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(View.VISIBLE, row(list.recyclerView, 0).findViewById(R.id.ml_item_date).getVisibility());

        // hide the size field, then show it again
        for (int visibility : new int[]{View.INVISIBLE, View.VISIBLE}) {
            shadowOf(a).clickMenuItem(R.id.action_fields);
            fields = (AlertDialog) ShadowDialog.getLatestDialog();
            choices = fields.getListView();
            choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
            fields.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(visibility, row(list.recyclerView, 0).findViewById(R.id.ml_item_size).getVisibility());
        }

        // select both videos and share them together
        row(list.recyclerView, 0).performLongClick();
        // The long click starts selection with row 0 and the plain click adds row 1, so the title
        // reads "2 " plus the selected string.
        row(list.recyclerView, 1).performClick();
        assertNotNull(list.actionMode);
        assertEquals("2 " + a.getString(R.string.selected), list.actionMode.getTitle().toString());
        Menu modeMenu = list.actionMode.getMenu();
        // Sharing the selection starts a chooser whose wrapped intent is ACTION_SEND_MULTIPLE,
        // carrying both videos as streams.
        list.actionCallback.onActionItemClicked(list.actionMode, modeMenu.findItem(R.id.action_share));
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void recentlyAddedListsTheNewVideos() throws Exception {
        MainActivity a = launch(MainActivity.class, null);
        FolderListFragment folders = (FolderListFragment) shown(a);
        // Row 0 of the folder tab opens the recently added list.
        row(folders.recyclerView, 0).performClick();
        settle();
        VideoListFragment recent = (VideoListFragment) shown(a);
        ArrayList<String> listed = paths(recent.adapter.videos);
        assertTrue(listed.toString(), listed.containsAll(List.of(path("Movies/Holiday.mp4"),
                path("Movies/Alpha.mp4"), path("DCIM/Camera/Clip.mp4"))));
        // Exactly three entries: the two Movies videos and the camera clip, with both songs left
        // out.
        assertEquals(3, listed.size());
    }

    @Test
    public void fileBrowserOpensFoldersSortsAndOffersMenusByType() throws Exception {
        MainActivity a = launch(MainActivity.class, null);
        // Switching the bottom navigation shows the file browser in the same container.
        a.bottomNavigation.setSelectedItemId(R.id.navigation_folder_browser);
        settle();
        FolderBrowserFragment browser = (FolderBrowserFragment) shown(a);
        int movies = indexOf(browser, "Movies");
        // A folder row has its own menu button, whose popup offers folder details.
        PopupMenu folderMenu = rowMenu(row(browser.recyclerView, movies), R.id.img_menu_dir);
        assertNotNull(folderMenu.getMenu().findItem(R.id.action_fldr_brwsr_fldr_details));

        row(browser.recyclerView, movies).performClick();
        settle();
        ArrayList<String> names = new ArrayList<>();
        for (FileItem f : browser.adapter.items) names.add(f.file.getName());
        assertTrue(names.toString(), names.containsAll(List.of("Holiday.mp4", "Alpha.mp4", "Score.mp3")));

        shadowOf(a).clickMenuItem(R.id.action_sort_by_folder_browser);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.sort_title)).setChecked(true);
        ((RadioButton) sort.findViewById(R.id.sort_dsnd)).setChecked(true);
        // Title descending orders the three Movies entries as Score.mp3, Holiday.mp4, Alpha.mp4.
        // That puts the song at row 0 and Holiday at row 1 for the menu checks below.
        sort.findViewById(R.id.ok).performClick();
        settle();
        names.clear();
        for (FileItem f : browser.adapter.items) names.add(f.file.getName());
        assertEquals(List.of("Score.mp3", "Holiday.mp4", "Alpha.mp4"), names);

        // Video and audio rows use different menu buttons, each with its own actions.
        PopupMenu videoMenu = rowMenu(row(browser.recyclerView, 1), R.id.img_menu_brwsr_vid_list);
        assertNotNull(videoMenu.getMenu().findItem(R.id.action_fldr_brwsr_video_details));
        PopupMenu audioMenu = rowMenu(row(browser.recyclerView, 0), R.id.img_menu_brwsr_audio_list);
        assertNotNull(audioMenu.getMenu().findItem(R.id.action_fldr_brwsr_audio_play));
    }

    @Test
    public void toolbarSearchFiltersVideosByQuery() throws Exception {
        MainActivity a = launch(MainActivity.class, null);
        openMovies(a);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // the user taps the search icon in the toolbar
        toolbar.getMenu().findItem(R.id.action_search).getActionView()
                .findViewById(androidx.appcompat.R.id.search_button).performClick();
        // The search icon starts VideoSearchActivityJTN instead of expanding in place, so the test
        // builds that activity from the started intent.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoSearchActivityJTN.class.getName(), intent.getComponent().getClassName());

        VideoSearchActivityJTN search = launch(VideoSearchActivityJTN.class, intent);
        Toolbar bar = search.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.search).getActionView()).setQuery("holi", false);
        settle();
        VideoSearchFragmentJTN results = (VideoSearchFragmentJTN)
                search.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // The lower-case query "holi" must match Holiday.mp4 only, so matching ignores case and
        // Alpha.mp4 is filtered out.
        assertEquals(List.of(path("Movies/Holiday.mp4")), paths(results.adapter.videos));
    }

    /** Opens the file browser tab, then its Movies folder. */
    private FolderBrowserFragment browseMovies(MainActivity a) throws InterruptedException {
        a.bottomNavigation.setSelectedItemId(R.id.navigation_folder_browser);
        settle();
        FolderBrowserFragment browser = (FolderBrowserFragment) shown(a);
        row(browser.recyclerView, indexOf(browser, "Movies")).performClick();
        settle();
        return browser;
    }

    private static int indexOf(FolderBrowserFragment browser, String name) {
        // Fails the test with the missing name rather than returning -1.
        for (int i = 0; i < browser.adapter.items.size(); i++) {
            if (browser.adapter.items.get(i).file.getName().equals(name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aRowReusedForAnotherVideoKeepsThatVideosLength() throws Exception {
        MainActivity a = launch(MainActivity.class, null);
        FolderVideoListFragment list = openMovies(a);
        VideoListAdapter adapter = list.adapter;
        VideoListAdapter.VideoViewHolder holder = (VideoListAdapter.VideoViewHolder)
                list.recyclerView.getChildViewHolder(row(list.recyclerView, 0));
        // The first video's length is still being read when its row is given to the second
        // video, whose length (five seconds) is known.
        adapter.metadataCache.clear();
        // metadataCache was cleared, so this bind must read the first video's length in the
        // background.
        adapter.onBindViewHolder(holder, 0);
        // Entries are keyed by the path's hashCode. The second video gets a known five-second
        // length.
        adapter.metadataCache.put(adapter.videos.get(1).path.hashCode(), new Label("5000", "640", "360"));
        // After the swap, position 0 holds the second video, so the rebind shows 5000 at once. The
        // first video's late result must not replace it.
        Collections.swap(adapter.videos, 0, 1);
        adapter.onBindViewHolder(holder, 0);
        settle();
        // The expected text comes from ColorUtils.formatDuration(5000), not from the 60,000 ms
        // registered in media.
        assertEquals(ColorUtils.formatDuration(5000), holder.durationView.getText().toString());

        // the same in the file browser
        FolderBrowserFragment browser = browseMovies(a);
        int holiday = indexOf(browser, "Holiday.mp4"), alpha = indexOf(browser, "Alpha.mp4");
        MediaBrowserAdapter.VideoHolder row = (MediaBrowserAdapter.VideoHolder)
                browser.recyclerView.getChildViewHolder(row(browser.recyclerView, holiday));
        browser.adapter.metadataCache.clear();
        // The same sequence in MediaBrowserAdapter: bind the holder to Holiday with an empty
        // cache, then rebind it to Alpha, whose length is cached.
        browser.adapter.onBindViewHolder(row, holiday);
        browser.adapter.metadataCache.put(path("Movies/Alpha.mp4").hashCode(), new Label("5000", "640", "360"));
        browser.adapter.onBindViewHolder(row, alpha);
        settle();
        assertEquals(ColorUtils.formatDuration(5000), row.duration.getText().toString());
    }

    @Test
    public void songMenuOfAFileTheMediaStoreDoesNotKnowDoesNotCrash() throws Exception {
        // Written after setUp scanned, so MediaStoreProvider has no record of this song.
        media(new File(root, "Movies/New Song.mp3"), "The Band");
        MainActivity a = launch(MainActivity.class, null);
        FolderBrowserFragment browser = browseMovies(a);
        int song = indexOf(browser, "New Song.mp3");
        // Setting the song as ringtone and then playing it must both complete for a file the index
        // lacks. Playing leaves the adapter's current position at the song's row.
        pick(rowMenu(row(browser.recyclerView, song), R.id.img_menu_brwsr_audio_list), R.id.action_fldr_brwsr_audio_setring);
        pick(rowMenu(row(browser.recyclerView, song), R.id.img_menu_brwsr_audio_list), R.id.action_fldr_brwsr_audio_play);
        settle();
        assertEquals(song, browser.adapter.currentPosition);
    }

    @Test
    public void searchRestoredAfterTheAppWasClosedFindsVideos() throws Exception {
        Intent intent = new Intent(app, VideoSearchActivityJTN.class);
        ActivityController<VideoSearchActivityJTN> first = Robolectric.buildActivity(VideoSearchActivityJTN.class, intent).setup();
        settle();
        Bundle state = new Bundle();
        // The first activity saves its state and is fully destroyed. It is not added to
        // controllers, since tearDown would have nothing left to do with it.
        first.saveInstanceState(state).pause().stop().destroy();

        // The second activity starts from that saved state, as after the app was closed.
        ActivityController<VideoSearchActivityJTN> again = Robolectric.buildActivity(VideoSearchActivityJTN.class, intent).setup(state);
        controllers.add(again);
        settle();
        Toolbar bar = again.get().findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.search).getActionView()).setQuery("holi", false);
        settle();
        VideoSearchFragmentJTN results = (VideoSearchFragmentJTN)
                again.get().getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        assertEquals(List.of(path("Movies/Holiday.mp4")), paths(results.adapter.videos));
    }

    @Test
    public void shareAndDetailsOfAVideo() throws Exception {
        MainActivity a = launch(MainActivity.class, null);
        FolderVideoListFragment list = openMovies(a);
        // Path of the video in row 0, used to check the share URI and the details title.
        String first = list.adapter.videos.get(0).path;

        pick(rowMenu(row(list.recyclerView, 0), R.id.item_more), R.id.action_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's provider authority, not a file path, and its
        // path ends with the video's file name.
        assertEquals("content", stream.getScheme());
        assertEquals("videoplayer.mediaplayer.hdplayer.provider", stream.getAuthority());
        assertTrue(stream.toString(), stream.getPath().endsWith(new File(first).getName()));

        pick(rowMenu(row(list.recyclerView, 0), R.id.item_more), R.id.action_details);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(new File(first).getName(), ((TextView) info.findViewById(R.id.vdo_info_nw_title)).getText().toString());
        // media registered width 1280 and height 720, and the resolution text is expected to
        // contain "720x1280".
        assertTrue(((TextView) info.findViewById(R.id.vdo_info_nw_resolution)).getText().toString().contains("720x1280"));

        // The list changed while the menu was open: the action fails and says so.
        PopupMenu stale = rowMenu(row(list.recyclerView, 0), R.id.item_more);
        // Clearing the list after the menu opened leaves the chosen position pointing at nothing,
        // so picking details shows the try-again toast.
        list.adapter.videos.clear();
        pick(stale, R.id.action_details);
        assertEquals(a.getString(R.string.tryagain), ShadowToast.getTextOfLatestToast());
    }
}

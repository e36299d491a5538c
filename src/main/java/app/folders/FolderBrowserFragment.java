/*
 * Shows a browsable list of folders and media files under device storage, starting from the last
 * opened folder and saving each newly opened one in shared preferences. Navigation from taps or
 * the path bar's onFolderOpened updates currentDir and the scanner's directory, then reloadFiles
 * starts a FolderLoadTask. That task lists the folder in the background, counts the media in each
 * subfolder, sorts by the stored sort order, and returns storage roots, then folders, then media
 * files. The result becomes the adapter's items, gets duration, width and height from the media
 * store, and the saved scroll position is restored. Taps play video or audio with the folder as
 * the queue, a long press opens an action mode over the selection, and event bus messages trigger
 * reloads or recoloring; the scanner's fields are shared state that each scan rewrites and that
 * polls its cancelled flag.
 */
package app.folders;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.browser.BrowserSortClickListener;
import app.browser.CloseDialogListener;
import app.browser.FileBrowserModel;
import app.browser.MediaFileUtils;
import app.browser.SortComparator;
import app.browser.SortPreferences;
import app.billing.FileUtils;
import app.billing.RecyclerItemClickSupport;
import app.media.filter.FileExtensions;
import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import app.model.FileGroups;
import app.model.FileItem;
import app.model.Label;
import app.model.Point;
import app.player.adapter.MediaBrowserAdapter;
import app.ui.fragments.BaseFragment;
import app.thumbnail.ImageLoader;
import tasks.BackgroundTask;
import util.ColorUtils;
import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;
import videoplayer.mediaplayer.hdplayer.video.widget.FolderPath;

/**
 * Fragment that owns the folder list, the path bar and the background loader; all navigation ends
 * in reloadFiles, which rebuilds the adapter's items from currentDir.
 */
public class FolderBrowserFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public MediaBrowserAdapter adapter;

    /**
     * Breadcrumb bar whose listener drives most folder changes; its mode field decides how the
     * back key behaves.
     */
    public FolderPath pathBar;

    /**
     * Holds the directory to scan plus the lists, counters and cancelled flag that FolderLoadTask
     * fills and reads; only one instance exists per fragment, so every task shares it.
     */
    public FileBrowserModel scanner;
    /**
     * Non-null only while the selection action mode is shown; taps then toggle selection instead
     * of opening items.
     */
    public ActionMode actionMode;

    public SharedPreferences prefs;

    /**
     * Absolute path of the folder being listed; compared against opened folders so that reopening
     * the same one skips a reload.
     */
    public String currentDir;
    /**
     * Upper bound for the path bar; the back key never climbs above it.
     */
    public String rootDir;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * Most recently started loader; older tasks are only flagged as cancelled and are not kept.
     */
    public FolderLoadTask loadTask;

    /**
     * When true, the loader shows the swipe-refresh spinner; folder taps clear it so that
     * navigation loads without the spinner.
     */
    public boolean resetScroll = true;

    /**
     * Row index (x) and pixel offset (y) to scroll to after the next load; null makes
     * onPostExecute scroll to the top.
     */
    public Point scrollState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the adapter, currentDir and the loaded items across
        // configuration changes, which is why onViewCreated can skip reloading once data is
        // loaded.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // The folder last opened is persisted in this private preference file under the key
        // "vsavedDir".
        prefs = getContext().getSharedPreferences("localpref", Context.MODE_PRIVATE);

        // The adapter starts with no items; FolderLoadTask assigns its items list later.
        adapter = new MediaBrowserAdapter(getContext(), null);
        String vsavedDir = prefs.getString("vsavedDir", null);
        // A saved folder is only reused while it still exists on disk, so a deleted folder falls
        // back to the root below.
        if (vsavedDir != null && new File(vsavedDir).exists()) currentDir = vsavedDir;

        // root dir is the external storage if mounted, the file system root otherwise
        rootDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/";
        if (currentDir == null) {
            currentDir = rootDir;
        }

        // The scanner is created once here, and later navigation only swaps its directory field.
        scanner = new FileBrowserModel(new File(currentDir), getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.jtn_mnu_folder_browser, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list, path bar, click handlers, swipe refresh and back-key handling; loading
        // itself is started from onViewCreated.
        View rootView = inflater.inflate(R.layout.jtnlt_fragment_video_folder_browser, container, false);
        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        pathBar = rootView.findViewById(R.id.pathbar);
        // The path bar's root is fixed first so that updateCurrentPath can show currentDir
        // relative to it.
        pathBar.openFolderWithEntry(pathBar.rootFolder = new File(rootDir), null);
        pathBar.updateCurrentPath(currentDir);
        // The path bar reports every folder it opens here, together with the scroll state to
        // restore after loading.
        pathBar.listener = new FolderPath.FolderListener() {

            @Override
            public void onFolderOpened(File file, Point currentScrollState) {
                // A callback arriving after the fragment has detached from its activity is
                // ignored.
                if (getActivity() == null) return;

                scrollState = currentScrollState;
                String ext = FileUtils.getFileExtension(file.getName());
                long lastModified = file.lastModified();

                // Only existing directories are handled; reopening currentDir keeps the list as it
                // is and does not reload or persist anything.
                if (file.exists() && file.isDirectory()) {
                    if (file.getAbsolutePath().equals(currentDir)) {
                        file.getAbsolutePath();
                    } else {
                        if (file.exists() && file.isDirectory()) {
                            currentDir = file.getAbsolutePath();
                            scanner.directory = file;
                        }
                        // Persisting before the reload means onCreate reopens this folder next
                        // time, even if the load is interrupted.
                        prefs.edit().putString("vsavedDir", file.getAbsolutePath()).apply();
                        reloadFiles();
                    }
                }
            }
        };

        // Single taps either toggle selection while the action mode is active, or open the tapped
        // entry according to its type.
        RecyclerItemClickSupport.of(recyclerView).onItemClickListener =
                new RecyclerItemClickSupport.OnItemClickListener() {

                    @Override
                    public void onItemClick(RecyclerView parent, int position, View view) {
                        try {
                            if (adapter != null) {
                                if (actionMode != null) adapter.toggleSelection(position);
                                else {

                                    FileItem fileItem = adapter.items.get(position);
                                    // The key is prefixed with a dot because the extension sets
                                    // hold dotted forms, as the scan's "." + ext lookups show.
                                    String ext = "." + fileItem.key;

                                    if(fileItem.file.isDirectory()) {
                                        // Clearing resetScroll suppresses the refresh spinner for
                                        // tap navigation; swipe refresh sets it back to true.
                                        resetScroll = false;
                                        navigateTo(fileItem);
                                    } else if (FileExtensions.videoExtensions.contains(ext)) {
                                        // Playback is posted to the main looper so that it runs
                                        // after the current click dispatch finishes.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity().isFinishing()) {
                                                    return;
                                                }
                                                try {
                                                    // every file of the current folder, folders left out
                                                    ArrayList<MediaWrapperJTN> mediaList = new ArrayList<>();
                                                    // Only unselected items are queued: folders and storage
                                                    // roots are built with selected true, so they are left
                                                    // out; the start index falls back to 0 when the tapped
                                                    // file is not in the list.
                                                    for (int i = 0; i < adapter.items.size(); i++) {
                                                        FileItem item = adapter.items.get(i);
                                                        if (!item.selected) {
                                                            mediaList.add(new MediaWrapperJTN(item.getPath()));
                                                        }
                                                    }
                                                    ArrayList<String> paths = MediaFileUtils.toPathList(mediaList);

                                                    // The queue starts at the tapped file; for example,
                                                    // with paths a.mp4, b.mp4, c.mp4 and a tap on c.mp4,
                                                    // startPosition is 2.
                                                    int startPosition = paths.indexOf(fileItem.file.getAbsolutePath());

                                                    MediaFileUtils.playVideos(getContext(), paths, startPosition >= 0 ? startPosition : 0);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    } else if (FileExtensions.audioExtensions.contains(ext)) {

                                        // Track ids are looked up for the single tapped file and
                                        // for its whole parent folder; mediaIds[0] is the tapped
                                        // track.
                                        long mediaIds[] = MusicUtils.getTrackIds(getContext(), new String[]{fileItem.file.getPath()});
                                        long[] listIds = MusicUtils.getTrackIdsInFolder(getContext(), new String[]{ fileItem.file.getParentFile().getPath()});
                                        int listIndex=0;
                                        // The loop finds where the tapped track sits in the
                                        // folder's list; it keeps the last match and stays at 0
                                        // when none is found, so playback then starts from the
                                        // first track.
                                        for(int z=0;z<listIds.length;z++){
                                            if(listIds[z]==mediaIds[0]){
                                                listIndex=z;
                                            }
                                        }

                                        // The last argument is passed as false to
                                        // MusicUtils.playAll together with the folder's ids and
                                        // start index.
                                        MusicUtils.playAll(getContext(), listIds, listIndex, false);

                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

        // A long press starts the action mode and selects the pressed row; while a mode is already
        // open, it returns false and leaves the event unhandled.
        RecyclerItemClickSupport.of(recyclerView).onItemLongClickListener =
                new RecyclerItemClickSupport.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(RecyclerView parent, int position, View view) {
                        if (actionMode != null) {
                            return false;
                        }
                        // The mode must exist before toggleSelection, because the tap handler
                        // checks actionMode to decide between selecting and opening.
                        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
                        if (adapter != null) {
                            adapter.toggleSelection(position);
                        }
                        MediaUtils.tintActionModeBar(getActivity());
                        return true;
                    }
                };

        /**
         * Swipe to refresh
         */
        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh shows the spinner and reloads the current folder without
                // changing currentDir.
                resetScroll = true;
                reloadFiles();
            }
        });

        // The root view must hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is handled, so the matching key-up does not trigger a
                // second step up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionMode == null) {
                        // Back in edit mode (2) shows the path bar again; in normal mode (1) it climbs one folder while
                        // the current folder lies deeper than the root.
                        if (pathBar.mode == 2) {
                            pathBar.showNormalMode();
                        } else if (pathBar.mode == 1) {
                            String rel = pathBar.currentFolder.getAbsolutePath();

                            // Path depth is compared by counting "/" segments: with root
                            // /storage/emulated/0 (4 segments, including the leading empty one)
                            // and the current folder /storage/emulated/0/Movies (5), canGoUp is
                            // true and the parent opens.
                            int relLength = rel.split("/").length;
                            int rootLength = pathBar.rootFolder.getAbsolutePath().split("/").length;

                            boolean canGoUp = false;

                            if (relLength == rootLength) {
                                // is the same level, check if the string is not the same as root? then allow
                                canGoUp = !(rel.equals(pathBar.rootFolder.getAbsolutePath()));
                            } else {
                                // if its not the same level, check if it is deeper then we allow
                                canGoUp = relLength > rootLength;
                            }

                            // If climbing is not allowed, the path bar jumps back to its root
                            // instead.
                            if (canGoUp) {
                                pathBar.openPath(pathBar.currentFolder.getParent());
                            } else {
                                // Returning false at the root lets the back key pass on to other
                                // handlers, such as the activity's own back handling.
                                if (pathBar.currentFolder.equals(pathBar.rootFolder)) {
                                    return false;
                                }
                                pathBar.openFolder(pathBar.rootFolder);
                            }
                        }
                    }

                    // Back is consumed whenever the fragment handled it, including while the
                    // action mode is open.
                    return true;
                }

                return false;
            }
        });

        // The path bar is tinted 20 percent darker than the app's primary color; onMessageEvent
        // repeats this when the theme changes.
        int color = MyApplication.primaryColor;
        pathBar.setBackgroundColor(ColorUtils.darkerShade(color, 0.20d));

        return rootView;
    }

    /**
     * Opens the given folder directly, without the path bar.
     *
     * @param fileItem
     */
    public void openFolder(FileItem fileItem) {

        // Missing files and non-directories are ignored, and so is currentDir itself, which avoids
        // a reload of the same folder.
        if (!fileItem.file.exists()) return;

        if (fileItem.file.isDirectory()) {
            if (fileItem.file.getAbsolutePath().equals(currentDir)) {
                return;
            }

            File tmpFile = fileItem.file;
            if (tmpFile.exists() && tmpFile.isDirectory()) {
                currentDir = tmpFile.getAbsolutePath();
                scanner.directory = tmpFile;
            }
            // Stores the item's own path as the folder to reopen on the next start.
            prefs.edit().putString("vsavedDir", fileItem.getPath()).apply();

            reloadFiles();
        }
    }

    /**
     * Opens a folder that was tapped in the list, going through the path bar when one exists so
     * that its breadcrumbs stay in step.
     */
    public void navigateTo(FileItem fileItem) {

        // with a path bar, the path bar loads the folder and keeps the current scroll state
        if(pathBar != null) {
            Point scrollState = null;
            try {
                // Records the first visible row and its top offset below the padding; for example,
                // row 12 with its top at 10 px and a padding of 16 px gives Point(12, -6).
                int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                View v = recyclerView.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
                scrollState = new Point(index, top);
            } catch (Exception e) { e.printStackTrace(); }
            // The path bar opens the folder and reports back through onFolderOpened, which
            // performs the actual reload.
            pathBar.openFolderWithEntry(fileItem.file, scrollState);
        } else {
            // we don't have a path bar set? then load it directly.
            openFolder(fileItem);
        }
    }


    /**
     * Background loader that turns the scanner's directory into one flat list of FileItems; it
     * returns null when the scan is cancelled part-way.
     */
    public class FolderLoadTask extends BackgroundTask<Void, Void, ArrayList<FileItem>> {

        @Override
        public void onPreExecute() {
            // The spinner only shows when resetScroll is set, so tap navigation loads silently.
            if (swipeRefresh != null && resetScroll) {
                swipeRefresh.setRefreshing(true);
            }
        }

        @Override
        public ArrayList<FileItem> doInBackground(Void... voids) {
            FileBrowserModel scanner = FolderBrowserFragment.this.scanner;
            if (!scanner.cancelled) {
                scanner.fileCount = 0;
                // listFiles returns null for unreadable folders; fileCount then stays 0, and the
                // else branch below offers the storage roots instead.
                scanner.files = scanner.directory.listFiles();
                if (scanner.files != null) {
                    scanner.fileCount = scanner.files.length;
                }
                scanner.folders = new ArrayList<>(scanner.fileCount);
                scanner.videoFiles = new ArrayList<>(scanner.fileCount);
                // The lists are recreated for every run, so a task always starts from empty lists
                // and never appends to a previous result.
                scanner.storageRoots = new ArrayList<>(3);
            }

            FileGroups groups = null;
            if (!scanner.cancelled) {
                // The labeled block lets a cancellation break out of both the file loop and the
                // sorting, leaving groups null.
                scan: {
                    File[] files = scanner.files;
                    if (files != null) {
                        for (File file : files) {
                            // Cancellation is checked before each entry, so cancelLoad stops a
                            // large scan between files.
                            if (scanner.cancelled) {
                                break scan;
                            }
                            // The counters are reset for every entry; media files are therefore
                            // built with zero folder and media counts.
                            scanner.empty = true;
                            scanner.folderCount = 0;
                            scanner.mediaCount = 0;
                            // .nomedia markers and hidden entries are skipped both here and when
                            // counting a subfolder's children.
                            if (!file.getName().equalsIgnoreCase(".nomedia")) {
                                if (!file.isHidden()) {
                                    if (file.isDirectory()) {
                                        // count the visible sub folders and media files
                                        File[] children = file.listFiles();
                                        // Only direct children are counted: subfolders add to
                                        // folderCount, and files whose lower-cased dotted
                                        // extension is in mediaExtensions add to mediaCount; a
                                        // folder with neither is marked empty.
                                        if (children != null) {
                                            for (File child : children) {
                                                if (!child.getName().equalsIgnoreCase(".nomedia") && !child.isHidden()) {
                                                    if (child.isDirectory()) {
                                                        scanner.folderCount++;
                                                        scanner.empty = false;
                                                    } else {
                                                        String ext = FileUtils.getFileExtension(child.getName());
                                                        if (ext != null && ext.length() > 0
                                                                && FileExtensions.mediaExtensions.contains("." + ext.toLowerCase())) {
                                                            scanner.mediaCount++;
                                                            scanner.empty = false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // An entry whose path equals the scanner's rootPath is
                                        // listed as a storage root, which is never marked empty
                                        // and goes ahead of the folders.
                                        if (file.getAbsolutePath().equals(scanner.rootPath)) {
                                            scanner.storageRoots.add(new FileItem(file, scanner.defaultIcon, true, false, scanner.folderCount, scanner.mediaCount));
                                        } else {
                                            scanner.folders.add(new FileItem(file, scanner.folderIcon, true, scanner.empty, scanner.folderCount, scanner.mediaCount));
                                        }
                                    } else {
                                        String ext = FileUtils.getFileExtension(file.getName());
                                        // Only files with a known media extension are listed;
                                        // others, including files without an extension, are
                                        // dropped.
                                        if (ext != null && ext.length() > 0
                                                && FileExtensions.mediaExtensions.contains("." + ext.toLowerCase())) {
                                            scanner.videoFiles.add(new FileItem(file, scanner.videoThumbnail, false, false, scanner.folderCount, scanner.mediaCount));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // the folder can't be listed, offer the storage roots instead
                        try {
                            File file = new File(scanner.rootPath);
                            scanner.storageRoots.add(new FileItem(file, scanner.defaultIcon, true, false, scanner.folderCount, scanner.mediaCount));
                            // The secondary storage path starts from the SECONDARY_STORAGE
                            // environment variable and, on API 23 and later, is replaced by the
                            // first removable external cache directory.
                            String secondaryStorage = System.getenv("SECONDARY_STORAGE");
                            if (Build.VERSION.SDK_INT >= 23) {
                                for (File cacheDir : scanner.context.getExternalCacheDirs()) {
                                    if (Environment.isExternalStorageRemovable(cacheDir)) {
                                        // Everything before "/Android" is kept, so
                                        // /storage/card/Android/data/app/cache becomes
                                        // /storage/card.
                                        secondaryStorage = cacheDir.getPath().split("/Android")[0];
                                        break;
                                    }
                                }
                            }
                            // If no path was found, new File(null) throws, and the catch keeps
                            // only the primary root that was added above.
                            File sdCard = new File(secondaryStorage);
                            scanner.storageRoots.add(new FileItem(sdCard, scanner.defaultIcon, true, false, -1, -1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Reads the same sort setting that showSortDialog presents; the codes map to
                    // title, date, size or extension, each ascending or descending, as the
                    // dialog's radio buttons show.
                    int sortOrder = SortPreferences.getSortOrder(scanner.context, 6);
                    if (!scanner.cancelled) {
                        // Storage roots always use their natural ordering, whatever the sort
                        // setting.
                        Collections.sort(scanner.storageRoots);
                        SortComparator folderComparator;
                        // Folders and files share the same codes, except 1008 and 1009, which pass
                        // 2 to folders but 0 to files.
                        switch (sortOrder) {
                            case 100:
                                folderComparator = new SortComparator(true, 2);
                                break;
                            case 101:
                                folderComparator = new SortComparator(false, 2);
                                break;
                            case 102:
                                folderComparator = new SortComparator(true, 1);
                                break;
                            case 103:
                                folderComparator = new SortComparator(false, 1);
                                break;
                            case 1006:
                                folderComparator = new SortComparator(true, 3);
                                break;
                            case 1007:
                                folderComparator = new SortComparator(false, 3);
                                break;
                            case 1008:
                                folderComparator = new SortComparator(true, 2);
                                break;
                            case 1009:
                                folderComparator = new SortComparator(false, 2);
                                break;
                            default:
                                folderComparator = null;
                                break;
                        }
                        // An unknown code leaves the comparator null, and Collections.sort then
                        // falls back to the elements' natural ordering.
                        Collections.sort(scanner.folders, folderComparator);
                        SortComparator fileComparator;
                        switch (sortOrder) {
                            case 100:
                                fileComparator = new SortComparator(true, 2);
                                break;
                            case 101:
                                fileComparator = new SortComparator(false, 2);
                                break;
                            case 102:
                                fileComparator = new SortComparator(true, 1);
                                break;
                            case 103:
                                fileComparator = new SortComparator(false, 1);
                                break;
                            case 1006:
                                fileComparator = new SortComparator(true, 3);
                                break;
                            case 1007:
                                fileComparator = new SortComparator(false, 3);
                                break;
                            case 1008:
                                fileComparator = new SortComparator(true, 0);
                                break;
                            case 1009:
                                fileComparator = new SortComparator(false, 0);
                                break;
                            default:
                                fileComparator = null;
                                break;
                        }
                        Collections.sort(scanner.videoFiles, fileComparator);
                    }
                    if (!scanner.cancelled) {
                        groups = new FileGroups();
                        groups.primaryList = scanner.folders;
                        groups.secondaryList = scanner.videoFiles;
                        groups.tertiaryList = scanner.storageRoots;
                    }
                }
            }

            // the scan was cancelled
            if (groups == null) {
                return null;
            }

            // The list order is storage roots, then folders, then media files.
            ArrayList<FileItem> allItems = new ArrayList<>();
            allItems.addAll(groups.tertiaryList);
            allItems.addAll(groups.primaryList);
            allItems.addAll(groups.secondaryList);

            return allItems;
        }


        @Override
        public void onPostExecute(ArrayList<FileItem> result) {

            // A superseded or cancelled task drops its result, so only the latest reloadFiles call
            // updates the list.
            if (cancelled) return;

            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);

            if (adapter != null) {
                // The adapter's items are replaced even when the result is null.
                adapter.items = result;

                if (result != null) {
                    try {
                        ArrayList<String> paths = new ArrayList<String>();
                        for (FileItem item : result) {
                            // Uses the same selected filter as the playback queue, so only those
                            // entries are looked up in the media store.
                            if (!item.selected) {
                                paths.add(item.getPath());
                            }
                        }
                        if (paths.size() >= 1) {

                            int pathCount = paths.size();
                            String pathArray[] = new String[pathCount];
                            paths.toArray(pathArray);

                            if (pathCount >= 1) {

                                // Builds one placeholder per path; for example, three paths give
                                // "_data IN (?,?,?)", bound to pathArray in that order.
                                String selection =  MediaStore.Video.Media.DATA + " IN (" +
                                        TextUtils.join(",", Collections.nCopies(pathCount, "?")) + ")";

                                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                                // Width and height are requested by column name next to the data
                                // and duration constants.
                                String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, "width", "height"};

                                Cursor cursor = adapter.context.getContentResolver().query(uri, projection, "" + selection, pathArray, null);


                                if (cursor != null) {

                                    if (cursor.moveToFirst()) {

                                        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                                        int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                                        int heightIndex = cursor.getColumnIndex("height");
                                        int widthIndex = cursor.getColumnIndex("width");

                                        do {

                                            String videoPath = cursor.getString(dataIndex);
                                            int pathHash = videoPath.hashCode();

                                            String duration = cursor.getString(durationIndex);
                                            String height = cursor.getString(heightIndex);
                                            String width = cursor.getString(widthIndex);


                                            // Rows are cached only when duration, width and height
                                            // are all present; the cache key is the path's String
                                            // hashCode, so the adapter must look rows up with the
                                            // same key.
                                            if (adapter.metadataCache != null && duration != null && height != null && width != null) {

                                                adapter.metadataCache.put(pathHash, new Label(duration, width, height));
                                            }

                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // The whole list is redrawn, because items were replaced wholesale rather than
                // changed row by row.
                adapter.notifyDataSetChanged();

                // restore the last scroll position as well?
                if (scrollState != null) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollState.x, scrollState.y);
                } else {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }

                // Marks the data as loaded so that onViewCreated, after a view is recreated on the
                // retained instance, does not scan again.
                dataLoaded = true;
            }
        }
    }

    /**
     * A finished task needs no cancel and keeps its reference.
     */
    public final void cancelLoad() {
        // Flags both the scanner, to stop its loop, and the task, so that its onPostExecute is
        // ignored.
        if (loadTask != null && loadTask.status != BackgroundTask.FINISHED) {
            scanner.cancelled = true;
            loadTask.cancelled = true;
            loadTask = null;
        }
    }

    /**
     * Starts a fresh scan of scanner.directory; any task still running is flagged so that its
     * result is discarded.
     */
    public final void reloadFiles(){
        if (loadTask != null && loadTask.status != BackgroundTask.FINISHED) {
            loadTask.cancelled = true;
        }
        loadTask = new FolderLoadTask();
        // The shared flag must be cleared, or the new task would see an earlier cancelLoad and
        // return null at once.
        scanner.cancelled = false;
        loadTask.execute((Void[]) null);
    }

    @Override
    public void onDestroyView() {

        // Pending thumbnail loads are dropped with the view, and any running scan is cancelled.
        if (adapter != null) ImageLoader.getInstance().clearQueue();

        cancelLoad();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        if (adapter != null) ImageLoader.getInstance().clearQueue();

        cancelLoad();

        // Posts "fldr_brwsr_clsd" on the event bus for other subscribers once the fragment is
        // finally destroyed.
        EventBus.getDefault().post("fldr_brwsr_clsd");
        super.onDestroy();
    }

    /**
     * Drives the selection action mode: it inflates the action menu, runs the chosen action on the
     * selected paths, and clears the selection when the mode ends.
     */
    public final ActionMode.Callback actionCallback = new ActionMode.Callback() {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.jtn_mnu_action_mod_v_folder, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            // The action runs 500 ms after the click; it checks first that the activity is not
            // finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        String paths[] = adapter.getSelectedPaths();
                        // Expands the selected paths into media entries before the menu action
                        // runs on them; 6 is passed through to MediaFileUtils.getMediaFilesInPaths
                        // unchanged.
                        ArrayList<MediaWrapperJTN> mediaList = MediaFileUtils.getMediaFilesInPaths(null, getContext(), paths, 6, true);

                        // The mode is finished both from the action's callback and right after the
                        // call; the mode != null checks guard each finish call.
                        MediaFileUtils.handleMenuAction(getContext(), mediaList, item.getItemId(), new MediaFileUtils.ActionCallback() {
                            @Override
                            public void onAction() {
                                if(mode != null) mode.finish();
                            }
                        });

                        if(mode != null) mode.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode first makes later taps open items again instead of toggling
            // them.
            actionMode = null;

            // remove selection from adapter
            if (adapter != null) {
                // Each selected position is notified so that its row is redrawn as unselected
                // before the selection is cleared.
                int increment=0;
                if(adapter.selectedItems != null) {
                    while (increment < adapter.selectedItems.size()) {
                        adapter.notifyItemChanged(adapter.selectedItems.keyAt(increment));
                        increment++;
                    }
                }
                adapter.selectedItems.clear();
            }

        }
    };

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the sort entry is handled; every other item returns false and stays unhandled here.
        switch (item.getItemId()) {

            case R.id.action_sort_by_folder_browser:
                showSortDialog();
                return true;

        }
        return false;
    }

    /**
     * Shows the sort dialog, pre-checking the radio buttons that match the stored code; the OK
     * listener reads both radio groups and saves the choice.
     */
    private void showSortDialog() {
        final SortPreferences sortPreferences = new SortPreferences();
        final Context thisActivity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        final LayoutInflater inflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.jtnlt_sort_dialog_folder_browser, null);
        dialogView.setBackgroundColor(MyApplication.secondaryColor);
        builder.setView(dialogView);

        final RadioButton titleRd = dialogView.findViewById(R.id.sort_title);
        final RadioButton sizeRd = dialogView.findViewById(R.id.sort_size);
        final RadioButton extensionRd = dialogView.findViewById(R.id.sort_extension);
        final RadioButton dateRd = dialogView.findViewById(R.id.sort_date);
        final RadioButton ascendingRd = dialogView.findViewById(R.id.sort_asnd);
        final RadioButton descendingRd = dialogView.findViewById(R.id.sort_dsnd);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView ok = dialogView.findViewById(R.id.ok);
        final RadioGroup methodRadioGroup = dialogView.findViewById(R.id.sort_method);
        final RadioGroup typeRadioGroup = dialogView.findViewById(R.id.sort_type);
        // An unknown stored code leaves every radio button unchecked.
        int sortOrder = SortPreferences.getSortOrder(thisActivity, 6);
        switch (sortOrder) {
            case 100:
                titleRd.setChecked(true);
                ascendingRd.setChecked(true);
                break;
            case 101:
                titleRd.setChecked(true);
                descendingRd.setChecked(true);
                break;
            case 102:
                dateRd.setChecked(true);
                ascendingRd.setChecked(true);
                break;
            case 103:
                dateRd.setChecked(true);
                descendingRd.setChecked(true);
                break;
            case 1006:
                sizeRd.setChecked(true);
                ascendingRd.setChecked(true);
                break;
            case 1007:
                sizeRd.setChecked(true);
                descendingRd.setChecked(true);
                break;
            case 1008:
                extensionRd.setChecked(true);
                ascendingRd.setChecked(true);
                break;
            case 1009:
                extensionRd.setChecked(true);
                descendingRd.setChecked(true);
                break;
        }

        final AlertDialog sortDialog = builder.create();
        sortDialog.show();

        // The listeners are attached after show(); cancel and OK both receive the shared
        // SortPreferences and the dialog.
        cancel.setOnClickListener(new CloseDialogListener(sortPreferences, sortDialog));
        ok.setOnClickListener(new BrowserSortClickListener(sortPreferences, methodRadioGroup, typeRadioGroup, thisActivity, sortDialog));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Remembers whether the action mode was open, so that onViewCreated can reopen it after
        // recreation.
        outState.putBoolean("actnmd", actionMode != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads only when nothing is loaded yet; a retained fragment keeps its items across a
        // recreated view.
        if (!dataLoaded) {
            reloadFiles();
        }
        if(savedInstanceState != null && savedInstanceState.getBoolean("actnmd", false)) {
            // Reopens the action mode with the same callback and tint as a long press; the
            // adapter's selection is left as it was.
            actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(actionCallback);
            MediaUtils.tintActionModeBar(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the action bar title each time the fragment resumes.
        String title = getResources().getString(R.string.explorer);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * A message was posted to the event bus to dispatch the message.
     * @param message  The String message posted to the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (message != null) {
            // A theme change recolors the path bar before the readiness check, so it is applied
            // even while a load is running.
            if (message.equals("thmclr")) {
                int color = MyApplication.primaryColor;
                pathBar.setBackgroundColor(ColorUtils.darkerShade(color, 0.20d));
            }
            // Reload messages are ignored unless MediaUtils.isReadyState accepts the current load
            // task.
            if (!MediaUtils.isReadyState(loadTask)) return;

            // Deleting or renaming a file, or changing the sort order, rescans the current folder.
            if (message.equals("filedel") || message.equals("fileren")) {
                reloadFiles();
            }
            if (message.equals("fldrsrtordchng")) {
                reloadFiles();
            }
        }
    }
}

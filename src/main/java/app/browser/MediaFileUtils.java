/*
 * Finds video files and folders, shows dialogs for deleting, renaming and inspecting them, and
 * starts playback. Listings come either from walking the file system or from MediaStore queries.
 * Walks start from primary storage and from mount points read out of /proc/mounts, are filtered by
 * MediaFileFilter under the show-hidden preference, and are sorted by a code from SortPreferences.
 * Playback goes to a cast queue, a floating-window service or the player activity, with the path
 * list handed over through MyApplication.instance.pendingPaths. A bound playback service is
 * tracked in static state: bindPlaybackService records each connection, its wrapper sets or clears
 * playbackService, and unbindPlaybackService needs the ServiceBinding that the bind returned.
 */
package app.browser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import analytics.Analytics;
import actionmenu.ActionMenuHelper;
import cast.CastMediaHelper;
import util.ColorUtils;
import fileops.DeleteOperation;
import fileops.FileOperationExecutor;
import app.dialog.InputDialog;
import fileops.RenameOperation;
import app.billing.FileUtils;
import app.media.filter.MediaFileFilter;
import app.media.helpers.MediaUtils;
import app.media.helpers.MusicUtils;
import thumbnail.ThumbnailCache;
import app.model.MediaRecord;
import permissions.PermissionUtils;
import requests.DeleteRequest;
import requests.RenameRequest;
import app.storage.saf.DelegatingStorageAccess;
import tasks.BackgroundTask;

import com.admob.ads.FFmpegMeta;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.activity.MainActivity;
import videoplayer.mediaplayer.hdplayer.video.activity.VideoPlayerActivityJTN;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;
import videoplayer.mediaplayer.hdplayer.video.services.VideoFlotServiceJTN;
import videoplayer.mediaplayer.hdplayer.video.services.VideoPlaybackServiceJTN;


public class MediaFileUtils {

    /**
     * Both storage walks always put this root first in their scan list, before any mount point
     * read from /proc/mounts.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Keyed by the ContextWrapper created in bindPlaybackService. An entry exists only while that
     * binding is live, and an empty map means no binding remains.
     */
    public static final HashMap<Context, ServiceConnectionWrapper> serviceConnections = new HashMap<>();
    /**
     * File system types from /proc/mounts that qualify a mount for scanning. A mount also
     * qualifies through removableMountPrefixes.
     */
    public static final List<String> validFsTypes = Arrays.asList("vfat", "exfat", "sdcardfs", "fuse", "ntfs",
            "fat32", "ext3", "ext4", "esdfs");
    /**
     * Mounts with a type in this list are never added to a scan list, whatever their path.
     */
    public static final List<String> ignoredFsTypes = Arrays.asList("tmpfs");
    /**
     * A mount point matched against these prefixes qualifies even when its file system type is not
     * in validFsTypes.
     */
    public static final String[] removableMountPrefixes = {"/mnt", "/Removable", "/storage"};
    /**
     * A mount point matched against these is skipped before the device and type checks run.
     */
    public static final String[] excludedMountPaths = {"/mnt/secure", "/mnt/shell", "/mnt/asec", "/mnt/obb", "/mnt/media_rw/extSdCard",
            "/mnt/media_rw/sdcard", "/storage/emulated"};
    /**
     * Only mount lines whose device field matches one of these are considered at all.
     */
    public static final String[] storageDevicePrefixes = {"/dev/block/vold", "/dev/fuse", "/mnt/media_rw"};

    /**
     * Undoes one bindPlaybackService call. A null binding, or one whose connection was already
     * removed, does nothing, so calling it twice is harmless.
     */
    public static void unbindPlaybackService(ServiceBinding serviceBinding) {
        if (serviceBinding == null) return;
        ContextWrapper contextWrapper = serviceBinding.contextWrapper;
        ServiceConnectionWrapper wrapper = serviceConnections.remove(contextWrapper);
        if (wrapper == null) return;
        contextWrapper.unbindService(wrapper);
        // The shared service reference is dropped only when no binding is left, because other
        // screens may still be bound through their own entries.
        if (serviceConnections.isEmpty()) playbackService = null;
    }

    /**
     * Binds through a ContextWrapper on the parent activity when this activity is embedded,
     * otherwise on the activity itself. Returns null when binding fails, and nothing is recorded
     * then. On success the caller must keep the returned ServiceBinding in order to unbind later.
     */
    public static ServiceBinding bindPlaybackService(Activity context, ServiceConnection serviceConnection) {
        Activity parentActivity = context.getParent();
        if (parentActivity == null) {
            parentActivity = context;
        }
        ContextWrapper contextWrapper = new ContextWrapper(parentActivity);
        // The service is started before binding because bindService below passes flags 0, without
        // BIND_AUTO_CREATE, so the bind alone does not create the service. Starting it also keeps
        // it running after an unbind.
        contextWrapper.startService(new Intent(contextWrapper, VideoPlaybackServiceJTN.class));
        ServiceConnectionWrapper wrapper = new ServiceConnectionWrapper(serviceConnection);
        if (!contextWrapper.bindService(new Intent().setClass(contextWrapper, VideoPlaybackServiceJTN.class), wrapper, 0)) {
            return null;
        }
        // Recorded only after a successful bind, so unbindPlaybackService never unbinds a
        // connection the system refused.
        serviceConnections.put(contextWrapper, wrapper);
        return new ServiceBinding(contextWrapper);
    }

    /**
     * Set by any ServiceConnectionWrapper when the service connects. Cleared on disconnect or when
     * the last binding is removed. setupOverlay reads it.
     */
    public static VideoPlaybackServiceJTN playbackService = null;

    /**
     * Wraps a caller's ServiceConnection so that the shared playbackService field follows the
     * binding state. The caller's own callbacks still run.
     */
    public static class ServiceConnectionWrapper implements ServiceConnection {

        public final ServiceConnection delegate;

        public ServiceConnectionWrapper(ServiceConnection connection) {
            delegate = connection;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to VideoPlaybackServiceJTN.LocalBinder, so this wrapper works
            // only with that in-process service. The field is set before the delegate runs, so the
            // delegate can already use it.
            playbackService = ((VideoPlaybackServiceJTN.LocalBinder) service).getService();
            if (delegate != null) delegate.onServiceConnected(className, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The delegate is told first, while playbackService is still set. Then the field is
            // cleared and the mini player overlay, if one was set up, is hidden.
            if (delegate != null) delegate.onServiceDisconnected(className);
            playbackService = null;
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handle returned by bindPlaybackService. Its contextWrapper is the key under which the
     * connection is stored in serviceConnections.
     */
    public static class ServiceBinding {
        public final ContextWrapper contextWrapper;

        public ServiceBinding(ContextWrapper context) {
            contextWrapper = context;
        }
    }


    /**
     * Any scheme that contains "http" after lowercasing counts. So "HTTP" and "https" give true,
     * while "rtsp", "file" or a missing scheme give false. An exception is logged and gives false.
     */
    public static boolean isNetworkUri(final Uri uri) {
        try {
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme != null) {
                    scheme = scheme.toLowerCase();
                    return scheme.contains("http") || scheme.contains("https");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the show-hidden-videos preference through the application context and gives false when
     * it was never set. The scan methods below read the same key directly.
     */
    public static boolean isShowHiddenFiles(Context context) {
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        return sharedPref.getBoolean(applicationContext.getString(R.string.pref_show_hidenvid), false);
    }


    /**
     * Asks for confirmation, then deletes the given paths. Null or empty lists do nothing. When
     * the permission check fails, only a permission request is made and no dialog appears, so the
     * user has to start the delete again afterwards.
     */
    public static void confirmDeleteFiles(final Context context, final ArrayList<String> paths) {
        // on Android 11+ all-files access is required
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
            PermissionUtils.requestStoragePermission(context, false, null);
            return;
        }
        if (paths == null) return;
        if (paths.size() == 0) return;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.delete));
        String content = "";
        try{
            // If building or formatting the message throws, the dialog still opens, with an empty
            // message.
            content = String.format(context.getString(R.string.delete_desc), buildDeleteMessage(context, paths));
        }catch (Exception e){
            e.printStackTrace();
        }
        alert.setMessage(content);
        alert.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // File objects are built only when OK is pressed, from the list the listener
                // captured.
                final ArrayList<File> relFiles = new ArrayList<>();
                for (String p : paths) {
                    File file = new File(p);
                    relFiles.add(file);
                }
                // Deletion runs off the UI thread. The analytics event is logged in onPostExecute,
                // once the background work has returned.
                new BackgroundTask() {
                    @Override
                    public Object doInBackground(Object[] params) {
                        FileOperationExecutor storage = new FileOperationExecutor(context, new DelegatingStorageAccess(context));
                        // DeleteRequest gets the first file plus the whole list. The list is never
                        // empty here, because empty input returned before the dialog was built.
                        storage.execute(new DeleteOperation(context), new DeleteRequest(relFiles.get(0), relFiles));
                        return null;
                    }

                    @Override
                    public void onPostExecute(Object o) {
                        Analytics.getInstance().logEvent("filedel");
                    }
                }.execute(null);
            }
        });
        alert.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.show();

    }

    /**
     * Builds the list part of the delete prompt. With more than one path it starts with a count of
     * all paths, such as "(3 " plus the files string and ")". Then comes one line per path that
     * still exists, numbered by its position in the input. Example: a.mp4, a missing b.mp4 and
     * c.mp4 give the count, then "1.a.mp4" and "3.c.mp4", so a missing file leaves a gap in the
     * numbering. Null or empty input gives null.
     */
    public static String buildDeleteMessage(Context context, ArrayList<String> paths) {
        if (paths == null) return null;
        int count = paths.size();
        if (count < 1) return null;
        StringBuilder builder = new StringBuilder();
        if (count > 1) {
            builder.append("(").append(count).append(" ").append(context.getString(R.string.files)).append(")");
        }
        for (int i = 0; i < count; i++) {
            File file = new File(paths.get(i));
            if (!file.exists()) continue;

            // The separator comes before each entry, so with a single path the text begins with a
            // line break.
            builder.append(System.getProperty("line.separator"));
            String name = file.getName();
            builder.append(i + 1).append(".").append(name);
        }
        return builder.toString();
    }

    /**
     * Shows a rename dialog prefilled with the current name minus its extension. The context must
     * be an Activity, since its layout inflater is taken through a cast. On API 30 and above
     * without all-files access it only requests the permission.
     */
    public static void showRenameDialog(final Context context, final String filePath, final InputDialog.RenameCallback renameCallback) {
        // on Android 11+ all-files access is required
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
            PermissionUtils.requestStoragePermission(context, false, null);

            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final String oldName = FileUtils.getFileName(filePath);
        final String ext = FileUtils.getFileExtension(oldName);

        alert.setTitle(context.getString(R.string.rename));
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();

        View playListView = layoutInflater.inflate(R.layout.jtnlt_edit_text, null);
        final EditText input = playListView.findViewById(R.id.playlist_name);
        String filename = oldName;
        // Example: for "clip.mp4" with extension "mp4" the field shows "clip", and the extension
        // is added back when OK is pressed.
        if (ext != null) filename = filename.substring(0, filename.lastIndexOf("."));
        input.setText(filename);
        alert.setView(playListView);
        alert.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                File file = new File(filePath);
                // The extension is re-appended only to a name, so an empty entry stays empty and
                // renames nothing.
                if (ext != null && value.length() > 0) value += "." + ext;
                // The target stays in the same folder. Example: entering "movie" for
                // /videos/clip.mp4 gives /videos/movie.mp4.
                File newFile = new File(file.getParent(), value);
                // An existing target only shows a toast, so nothing is overwritten.
                if (newFile.exists()) {
                    Toast.makeText(context, R.string.already_avail, Toast.LENGTH_SHORT).show();
                } else if (value.length() > 0) {
                    // The rename runs synchronously on the UI thread. The callback then gets the
                    // new absolute path computed here, not a path reported back by the rename
                    // operation.
                    FileOperationExecutor storage = new FileOperationExecutor(context, new DelegatingStorageAccess(context));
                    storage.execute(new RenameOperation(context), new RenameRequest(file, value));
                    if (renameCallback != null) {
                        renameCallback.onRenamed(newFile.getAbsolutePath());
                    }
                    Analytics.getInstance().logEvent("fileren");
                }
            }
        });
        alert.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //   Canceled.
            }
        });
        alert.show();
    }


    /**
     * Dispatches a bulk action on the selected media. A null context or list does nothing. An
     * empty list calls the callback and shows a no-tracks toast. Delete and play do not call the
     * callback, popup and share call it right after starting, and unknown action ids do nothing.
     */
    public static void handleMenuAction(Context context, ArrayList<MediaWrapperJTN> media, int actionId, ActionCallback callback) {
        if (context == null) return;
        if (media == null) return;
        if (media.size() < 1) {
            callback.onAction();
            Toast.makeText(context, context.getString(R.string.notracks), Toast.LENGTH_SHORT).show();
            return;
        }
        if (actionId == R.id.action_delete) {
            // The list is non-empty at this point, so toPathList returns the paths in selection
            // order and never null.
            confirmDeleteFiles(context, toPathList(media));
        } else if (actionId == R.id.action_play) {
            // Plain play always starts at the first selected item.
            playVideos(context, toPathList(media), 0);
        } else if (actionId == R.id.action_popup_all) {
            // Builds the same path list that toPathList would give, then opens the popup player at
            // the first item.
            ArrayList<String> paths = new ArrayList<>();
            for (MediaWrapperJTN m : media) {
                paths.add(m.path);
            }
            playInPopup(context, paths, 0);
            callback.onAction();
        } else if (actionId == R.id.action_share) {
            shareVideos(context, media);
            callback.onAction();
        }
    }


    /**
     * Shows an info dialog. For a folder it lists the name and the absolute path; for a file it
     * lists the name, duration, resolution and path. Any failure is logged and no dialog is shown.
     */
    public static void showFileInfo(final Context context, final MediaWrapperJTN media) {
        try {
            File file = new File(media.path);
            if (file.isDirectory()) {
                String information[] = {context.getString(R.string.title),
                        context.getString(R.string.location)};

                StringBuilder stringBuilder = new StringBuilder();

                try {
                    stringBuilder.append(information[0]).append(" : ");
                    stringBuilder.append(System.getProperty("line.separator")).append(file.getName());
                    stringBuilder.append(System.getProperty("line.separator"));
                    stringBuilder.append(System.getProperty("line.separator")).append(information[1]).append(" : ");
                    stringBuilder.append(System.getProperty("line.separator")).append(file.getAbsolutePath());


                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.jtnlt_layout_audio_info, null);

                    view.setBackgroundColor(ColorUtils.adjustColor(MyApplication.primaryColor, 0.2d));

                    builder.setView(view);

                    TextView title, time, cancel;

                    title = view.findViewById(R.id.audio_info_nw_title);
                    time = view.findViewById(R.id.audio_info);
                    cancel = view.findViewById(R.id.audio_info_nw_cancel);

                    title.setText(file.getName());
                    time.setText(stringBuilder.toString());

                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    //Title , Path
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // If the "duration" metadata is missing or not a number, Long.parseLong throws.
                // The catch below logs it and no dialog appears.
                FFmpegMeta ffmpegMeta = new FFmpegMeta();
                try {
                    ffmpegMeta.setDataSource(file.getAbsolutePath());
                    long duration = Long.parseLong(ffmpegMeta.extractMeta("duration"));
                    String resolution_ = ffmpegMeta.extractMeta("video_height") + "x" + ffmpegMeta.extractMeta("video_width");

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.jtnlt_layout_video_info, null);

                    view.setBackgroundColor(ColorUtils.adjustColor(MyApplication.primaryColor, 0.2d));

                    builder.setView(view);

                    TextView title, size, time, location, cancel;

                    title = view.findViewById(R.id.vdo_info_nw_title);
                    time = view.findViewById(R.id.vdo_info_nw_duration);
                    size = view.findViewById(R.id.vdo_info_nw_resolution);
                    location = view.findViewById(R.id.vdo_info_nw_path);
                    cancel = view.findViewById(R.id.vdo_info_nw_cancel);

                    title.setText(file.getName());
                    // The duration is shown as the raw extracted number, with no time formatting.
                    time.setText(context.getString(R.string.duration) + " : " + duration);
                    size.setText(context.getString(R.string.resolu) + " : " + resolution_);

                    location.setText(context.getString(R.string.location) + " : " + file.getPath());

                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    //Title , Path
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


    /**
     * Shows folder details taken only from the MediaRecord: name, video count, formatted total
     * size and path. Nothing is read from disk here. A null record does nothing.
     */
    public static void showFolderInfo(Context context, MediaRecord media) {
        if (media == null) {
            return;
        }
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.jtnlt_layout_folder_info, null);

            view.setBackgroundColor(ColorUtils.adjustColor(MyApplication.primaryColor, 0.2d));
            builder.setView(view);

            TextView title, size, count, location, cancel;

            title = view.findViewById(R.id.fldr_info_nw_title);
            count = view.findViewById(R.id.fldr_info_nw_count);
            size = view.findViewById(R.id.fldr_info_nw_size);
            location = view.findViewById(R.id.fldr_info_nw_path);
            cancel = view.findViewById(R.id.fldr_info_nw_cancel);

            title.setText(media.getFileName());

            count.setText(context.getString(R.string.count) + " : " + media.getCount() + " " + context.getString(R.string.video));
            size.setText(context.getString(R.string.size) + " : " + FileUtils.formatFileSize(media.getFileSize()));
            location.setText(context.getString(R.string.location) + " : " + media.getPath());

            final AlertDialog dialog = builder.create();
            dialog.show();

            //Title , Path
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


    /**
     * Walks storage to build one MediaRecord per folder that directly holds files accepted by
     * MediaFileFilter. Each record carries a file count, total size, newest modified time and a
     * flag for files changed in the last three days. showhiddenfolder only switches the filter
     * mode between "excludecomon" and "lock". The show-hidden preference separately controls
     * .nomedia handling and the filter's hidden flag. task.cancelled is checked throughout, and
     * the method returns null once it is set.
     */
    public static ArrayList<MediaRecord> scanFolders(BackgroundTask task, Context context, boolean showhiddenfolder) {
        Context ctx = context.getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean show_hidden = sharedPref.getBoolean(ctx.getString(R.string.pref_show_hidenvid), false);

        ArrayList<MediaRecord> mediaRecords;
        ArrayList<String> scanList = new ArrayList<>();
        scanList.add(externalStoragePath);

        // These two status folders are added as explicit roots only when hidden files are off.
        if (!show_hidden) {
            String WhatsApp_status = Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses";
            scanList.add(WhatsApp_status);
            String WhatsApp11_status = Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
            scanList.add(WhatsApp11_status);
        }

        BufferedReader bufferedReader = null;
        try {
            // Each line holds the device, mount point, file system type and options, separated by
            // spaces. Only the first three fields are used.
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            // spaces in mount points are written as \040
            Pattern compile = Pattern.compile("\\\\040");
            while (true) {
                String line = bufferedReader.readLine();
                String typeStr = null;
                if (line == null) {
                    break;
                }
                StringTokenizer stringTokenizer = new StringTokenizer(line, " ");
                String token = stringTokenizer.nextToken();
                String input = stringTokenizer.nextToken();
                // Example: a mount point written as "/storage/My\040Card" becomes "/storage/My
                // Card", so it matches the real directory name.
                input = compile.matcher(input).replaceAll(" ");
                // A line with only two fields leaves typeStr null. No list contains null, so such
                // a mount can qualify only through removableMountPrefixes.
                if (stringTokenizer.hasMoreTokens()) {
                    typeStr = stringTokenizer.nextToken();
                }
                if (task.cancelled)
                    return null;
                // Mounts already in the list, and tmpfs mounts, fall through this empty branch and
                // are not added.
                if (scanList.contains(input) || ignoredFsTypes.contains(typeStr)) {
                } else {
                    if (ColorUtils.startsWithAny(excludedMountPaths, input)) continue;
                    if (!ColorUtils.startsWithAny(storageDevicePrefixes, token)) continue;
                    boolean flag = validFsTypes.contains(typeStr);
                    boolean prefix = ColorUtils.startsWithAny(removableMountPrefixes, input);
                    if (flag || prefix) {
                        scanList.add(input);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed whether parsing finished or threw. A read failure just keeps
            // the roots gathered so far.
            SortPreferences.closeQuietly(bufferedReader);
        }
        // Depth-first walk with an explicit stack rather than recursion. Roots that do not exist
        // are dropped here.
        Stack<File> stack = new Stack<>();
        for (String path : scanList) {
            File root = new File(path);
            if (root.exists()) {
                stack.add(root);
            }
        }
        String ex = "excludecomon";
        if (showhiddenfolder) ex = "lock";
        MediaFileFilter mediaFileFilter = new MediaFileFilter(ex, show_hidden);
        HashMap<String, MediaRecord> mapList = new HashMap<>();
        // Cutoff in epoch milliseconds. A file modified after it marks its folder as new.
        long date_difference = getMillisDaysAgo(3);
        while (!stack.isEmpty()) {
            if (task.cancelled)
                return null;
            File workFile = stack.pop();
            String workPath = workFile.getAbsolutePath();
            // The kernel's virtual trees are never walked, even if a root or a link leads into
            // them.
            if (workPath.startsWith("/proc/")
                    || workPath.startsWith("/sys/")
                    || workPath.startsWith("/dev/"))
                continue;

            try {
                // The canonical path is used for the .nomedia check. If resolving it fails, the
                // absolute path is kept.
                workPath = workFile.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!show_hidden) {
                // With hidden files off, a folder holding .nomedia is skipped along with its whole
                // subtree. The exception is a path containing the media segment tested here, which
                // keeps the status roots added above scanned.
                File nomedia = new File(workPath + "/.nomedia");
                if (nomedia.exists() && !workPath.contains("WhatsApp/Media"))
                    continue;
            }
            try {
                // listFiles gives null for unreadable or vanished folders, and those are skipped.
                File[] workFiles = workFile.listFiles();
                if (workFiles != null) {
                    for (File file : workFiles) {
                        if (task.cancelled)
                            return null;
                        if (mediaFileFilter.accept(file)) {
                            if (file.isFile()) {
                                // Records are keyed by parent path, so files of one folder merge.
                                // Example: in /v, a 100-byte file changed yesterday and a 200-byte
                                // file changed ten days ago give count 2, size 300, the newer time
                                // as newDate, and new set to true.
                                String folder_path = file.getParent();
                                if (!mapList.containsKey(folder_path)) {
                                    mapList.put(folder_path, new MediaRecord(folder_path, 1, file.lastModified() > date_difference, file.lastModified(), file.length()));
                                } else {
                                    MediaRecord folderRecord = mapList.get(folder_path);

                                    if (folderRecord.getNewDate() < file.lastModified()) {
                                        folderRecord.setNewDate(file.lastModified());
                                    }
                                    // Once a folder is marked new it stays new, whatever order its
                                    // files come in.
                                    if (!folderRecord.isNew()) {
                                        folderRecord.setNew(file.lastModified() > date_difference);
                                    }
                                    folderRecord.incrementCount();
                                    folderRecord.addSize(file.length());
                                }
                            } else if (file.isDirectory()) {
                                stack.push(file);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // The default code 4 is passed to SortPreferences.getSortOrder; only the 100–105 results change
        // the order here, and others keep map order.
        int sort_order = SortPreferences.getSortOrder(context, 4);

        // HashMap order is unspecified, so an unknown sort code leaves the records in an arbitrary
        // order.
        mediaRecords = new ArrayList<>(mapList.values());

        // sort codes: 100/101 name, 102/103 date, 104/105 video count
        Collections.sort(mediaRecords, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                MediaRecord f1 = (MediaRecord) o1;
                MediaRecord f2 = (MediaRecord) o2;
                switch (sort_order) {
                    case 100:
                        return f1.getFileName().compareToIgnoreCase(f2.getFileName());
                    case 101:
                        return f2.getFileName().compareToIgnoreCase(f1.getFileName());
                    case 102:
                        return f1.getNewDate().compareTo(f2.getNewDate());
                    case 103:
                        return f2.getNewDate().compareTo(f1.getNewDate());
                    case 104:
                        return f1.getCount() - f2.getCount();
                    case 105:
                        return f2.getCount() - f1.getCount();
                    default:
                        return 0;
                }

            }
        });

        return mediaRecords;
    }


    /**
     * Returns epoch milliseconds for the same clock time daysCount calendar days ago, in the
     * default time zone. Example: 3 gives now minus three days. A negative count gives a future
     * time.
     */
    public static long getMillisDaysAgo(int daysCount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysCount);
        return calendar.getTime().getTime();
    }

    /**
     * Lists one MediaRecord per MediaStore video bucket, in case-insensitive bucket name order.
     * The path is the parent folder of the first row's file, the date is that row's DATE_TAKEN,
     * and the size is 0. The count comes from a second query per bucket. Returns null if the task
     * is cancelled.
     */
    public static ArrayList<MediaRecord> getVideoFolders(Context context, BackgroundTask task) {
        ArrayList<MediaRecord> mediaRecords = new ArrayList<>();

        String[] proj = {
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA
        };

        Cursor cur = MusicUtils.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj,
                null, null,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " COLLATE NOCASE "
        );

        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int bucketColumn = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                    int dateTakenColumn = cur.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                    int dataColumn = cur.getColumnIndex(MediaStore.Video.Media.DATA);
                    int bucketIDColumn = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

                    ArrayList<Integer> bucketIDs = new ArrayList<>();
                    // A continue inside this do-while still runs the moveToNext condition, so
                    // skipped rows still advance the cursor.
                    do {
                        if (task.cancelled)
                            return null;

                        String bucketDisplayName = cur.getString(bucketColumn);
                        Long date_taken = cur.getLong(dateTakenColumn);
                        String filePath = cur.getString(dataColumn);
                        int bucketId = cur.getInt(bucketIDColumn);
                        // The bucket id is recorded before the name check, so a bucket with an
                        // empty name is skipped for all of its rows.
                        if (bucketIDs.contains(bucketId)) {
                            continue;
                        } else {
                            bucketIDs.add(bucketId);
                        }
                        if (bucketDisplayName == null || bucketDisplayName.length() <= 0) continue;
                        int video_count = 0;
                        String parent = null;
                        try {
                            parent = new File(filePath).getParent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // bucketId is an int, so it can be concatenated into the selection
                            // without quoting.
                            String selection = MediaStore.Video.Media.BUCKET_ID + " = " + bucketId;
                            Cursor bucketCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
                            if (bucketCursor != null) {
                                video_count = bucketCursor.getCount();
                                bucketCursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each bucket costs two extra queries, one for the count and one for the
                        // recent check.
                        boolean newItem = hasRecentVideos(context, bucketId);

                        mediaRecords.add(new MediaRecord(parent, video_count, newItem, date_taken, 0L));
                    } while (cur.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return mediaRecords;
    }


    /**
     * Plays the list from position. Null or empty lists do nothing. For a MainActivity with a
     * connected cast session, a cast queue is loaded in a posted runnable and the method returns.
     * Otherwise any ready music is closed, and then either the floating service starts when
     * isMuted is set, or the player activity opens after 30 ms. Exceptions are logged.
     */
    public static void playVideos(final Context context, final ArrayList<String> paths, final int position) {
        if (paths == null) return;
        try {
            if (paths.size() < 1) return;
            MusicUtils.prepareForVideo();
            if (context instanceof MainActivity) {
                final ActionMenuHelper menuHelper = ((MainActivity) context).actionMenuHelper;
                if (menuHelper != null && menuHelper.isCastConnected()) {
                    final MyApplication app = MyApplication.instance;
                    if (app.connectionManager == null) {
                        app.connectionManager = new CastMediaHelper();
                    }
                    final CastMediaHelper manager = (CastMediaHelper) app.connectionManager;

                    // Posted to the current thread's looper, and skipped if the activity is
                    // finishing by the time it runs.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (((MainActivity) context).isFinishing()) {
                                return;
                            }

                            int size = paths.size();
                            // very long lists are cast as the current item only
                            if (size > 400) {
                                MediaQueueItem[] mediaQueueItems = new MediaQueueItem[1];
                                String path = paths.get(position);
                                MediaInfo castInfo = CastMediaHelper.buildCastMediaInfo(manager.getMediaInfo(context, path), path, true, true);

                                MediaQueueItem item = new MediaQueueItem.Builder(castInfo)
                                        .setAutoplay(true)
                                        .setPreloadTime(20.0)
                                        .build();
                                mediaQueueItems[0] = item;
                                menuHelper.getCastPlayer().loadQueue(mediaQueueItems, 0, 0, 0L, null, false);
                            } else {
                                MediaQueueItem[] mediaQueueItems = new MediaQueueItem[size];
                                for (int i = 0; i < size; i++) {
                                    String path = paths.get(i);
                                    MediaInfo castInfo = CastMediaHelper.buildCastMediaInfo(manager.getMediaInfo(context, path), path, true, false);

                                    MediaQueueItem item = new MediaQueueItem.Builder(castInfo)
                                            .setAutoplay(true)
                                            .setPreloadTime(20.0)
                                            .build();
                                    mediaQueueItems[i] = item;
                                }
                                menuHelper.getCastPlayer().loadQueue(mediaQueueItems, position, 0, 0L, null, false);
                            }

                            // The cast dialog is dismissed once the queue is loaded, and failures
                            // in dismissing are ignored.
                            if (MusicUtils.castDialog != null) {
                                try {
                                    MusicUtils.castDialog.dismissDialog(false);
                                } catch (Exception e) {
                                }
                            }

                        }
                    });
                    return;
                }
            }
            final MyApplication app = MyApplication.instance;
            // The flag is cleared and the close-service event is posted before any video route
            // starts.
            if (app.isReady) {
                app.isReady = false;
                MediaUtils.postEvent("video.player.music.action_closeservice");
            }
            if (app.isMuted) {
                Intent activityIntent = new Intent(context, VideoFlotServiceJTN.class);
                activityIntent.setAction("com.musicplayer.player.mp3player.white.ACTION_START");
                // The path list goes through app.pendingPaths, not the intent. The intent carries
                // only "key_vidtme" set to 0 and "currentpos".
                app.pendingPaths = paths;
                activityIntent.putExtra("key_vidtme", 0);
                activityIntent.putExtra("currentpos", position);
                context.startService(activityIntent);
            } else {
                // pendingPaths is assigned inside the delayed runnable, just before the launch.
                // FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start the player.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        app.pendingPaths = paths;
                        bundle.putInt("currentpos", position);
                        Intent activityIntent = new Intent();
                        activityIntent.setClass(context, VideoPlayerActivityJTN.class);
                        activityIntent.putExtras(bundle);
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(activityIntent);
                    }
                }, 30);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets the saved position under the key path plus "prog" to 0. The percentage key is left
     * unchanged. A null preferences object or null path does nothing.
     */
    public static void clearProgress(String filePath, SharedPreferences pref_saved_progress, boolean commitNow) {
        if (pref_saved_progress == null) {
            return;
        }
        if (filePath != null) {
            SharedPreferences.Editor editor = pref_saved_progress.edit();
            editor.putLong(filePath + "prog", 0);
            // When commitNow is true the write is committed synchronously; otherwise it is applied
            // asynchronously.
            if (commitNow) {
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }


    /**
     * Saves progress only when the position is more than 5000 in and more than 10000 before the
     * end, and clears it otherwise. Example: current 60000 of 600000 leaves 540000, so "prog100"
     * gets 10 and "prog" gets 60000. Current 3000, or 60000 of 65000, clears instead. A current of
     * -1 or a null path writes nothing.
     */
    public static void saveProgress(String filePath, long current, long total, SharedPreferences pref_saved_progress, boolean commitNow) {
        if (pref_saved_progress == null) {
            return;
        }
        if (filePath != null && current != -1) {
            long left = total - current;
            if (current > 5000 && left > 0 && left > 10000) {
                SharedPreferences.Editor editor = pref_saved_progress.edit();
                // This line runs only when total exceeds current by more than 10000, so total is
                // positive here. The percentage is truncated toward zero.
                int prog = (int) (((float) current / total) * 100);
                editor.putInt(filePath + "prog100", prog);
                editor.putLong(filePath + "prog", current);
                if (commitNow) {
                    editor.commit();
                } else {
                    editor.apply();
                }
            } else {
                clearProgress(filePath, pref_saved_progress, commitNow);
            }
        }
    }


    /**
     * Collects each item's path in order. Null or empty input gives null.
     */
    public static ArrayList<String> toPathList(ArrayList<MediaWrapperJTN> media) {
        ArrayList<String> paths = new ArrayList<>();
        if (media == null) return null;
        if (media.size() < 1) return null;
        for (MediaWrapperJTN m : media) {
            paths.add(m.path);
        }
        return paths;
    }

    public static void shareVideos(Context context, ArrayList<MediaWrapperJTN> media) {
        if (media.size() < 1) return;
        ArrayList<Uri> uris = new ArrayList<>();
        for (MediaWrapperJTN m : media) {
            try {
                File file = new File(m.path);
                if (file.exists()) {
                    Uri uri = FileProvider.getUriForFile(context, "videoplayer.mediaplayer.hdplayer.provider", file);
                    uris.add(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        String share_link_string = context.getString(R.string.share_app_sub);
        String appPackageName = context.getPackageName();
        intent.putExtra(Intent.EXTRA_SUBJECT, share_link_string + " https://play.google.com/store/apps/details?id=" + appPackageName);
        intent.putExtra(Intent.EXTRA_TEXT, share_link_string + " https://play.google.com/store/apps/details?id=" + appPackageName);
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Lets the receiving app read the content URIs that are shared.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send)));
    }


    /**
     * Starts the floating player when overlay drawing is allowed. Otherwise it shows a dialog
     * whose OK button opens the overlay permission settings, which requires the context to be an
     * Activity. An empty list does nothing.
     */
    public static void playInPopup(final Context context, final ArrayList<String> paths, final int position) {
        if (paths.size() < 1) return;
        if (MediaUtils.canDrawOverlays(context)) {
            try {
                Intent serviceIntent = new Intent(context, VideoFlotServiceJTN.class);
                serviceIntent.setAction("com.musicplayer.player.mp3player.white.ACTION_START");
                // Same hand-off as in playVideos: paths go on the application object, and the
                // start index goes in the intent.
                MyApplication.instance.pendingPaths = paths;
                serviceIntent.putExtra("key_vidtme", 0);
                serviceIntent.putExtra("currentpos", position);
                context.startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // ask for the overlay permission first
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.jtnlt_layout_popup_permission, null);

            view.setBackgroundColor(ColorUtils.adjustColor(MyApplication.primaryColor, 0.2d));
            builder.setView(view);

            TextView cancel = view.findViewById(R.id.pl_nw_cancel);
            TextView ok = view.findViewById(R.id.pl_nw_ok);

            final AlertDialog dialog = builder.create();
            dialog.show();

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent settingsIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                            Uri.parse("package:" + context.getPackageName()));
                    ((Activity) context).startActivity(settingsIntent);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }


    /**
     * Lets handleMenuAction tell its caller that an action was started, or that there was nothing
     * to act on.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * The last view given to setupOverlay. A service disconnect hides it.
     */
    public static View overlayView;

    /**
     * Always stores the view. It fills the mini player only when music is ready and the service is
     * bound, and otherwise leaves the view as it was.
     */
    public static void setupOverlay(View view) {
        overlayView = view;
        if (MyApplication.instance.isReady && playbackService != null) {
            overlayView.setVisibility(View.VISIBLE);
            TextView title = overlayView.findViewById(androidx.media.R.id.title);
            TextView artist = overlayView.findViewById(R.id.artist);
            ImageView pp = overlayView.findViewById(R.id.menu_playpause);
            pp.setOnClickListener(new PlayerStopClickListener());
            ImageView cancel = overlayView.findViewById(R.id.menu_close);
            cancel.setOnClickListener(new PlayerHideClickListener());

            title.setText(playbackService.getCurrentTitle());

            boolean playing = false;
            if (playbackService != null) {
                try {
                    // The read of the playing flag is guarded, and false is kept if it throws.
                    playing = playbackService.playing;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            pp.setImageResource(playing ? R.drawable.vec_pause : R.drawable.vec_play);
            ImageView cover = overlayView.findViewById(R.id.cover);
            artist.setText("");

            // A cover is shown only when the thumbnail cache already holds a disk file for this
            // file URI. Otherwise the image view is left untouched.
            Uri uri = Uri.fromFile(new File(playbackService.currentPath));

            if (ThumbnailCache.getInstance().getDiskCache().get(uri.toString()).exists()) {
                ThumbnailCache.getInstance().displayImage(uri.toString(), cover, MediaUtils.thumbnailOptions);
            }
        }
    }


    /**
     * Reads the DATA column for the URI. Gives null when the cursor is null or empty. Gives
     * uri.toString() when the query or the column lookup throws.
     */
    public static String getFilePathFromUri(Context context, Uri uri, String selection, String[] selectionArgs) {
        String filePath = null;
        Cursor cursor = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
            filePath = uri.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }


    /**
     * True when the bucket has a video added in the last three days. DATE_ADDED is in seconds, so
     * the cutoff is now minus 259200 seconds, measured in fixed days rather than the calendar days
     * of getMillisDaysAgo.
     */
    public static boolean hasRecentVideos(Context context, int buketID) {
        try {
            long days_ago = System.currentTimeMillis() / 1000 - 3 * 24 * 60 * 60;
            String selection = MediaStore.Video.Media.BUCKET_ID + " = " + buketID + "  AND " + MediaStore.Video.Media.DATE_ADDED + " > " + days_ago;
            Cursor busketCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
            if (busketCursor != null) {
                int cnt = busketCursor.getCount();
                busketCursor.close();
                if (cnt > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Orders by last-modified time, newest first, despite its name.
     */
    public static class MediaNameComparator implements Comparator<MediaWrapperJTN> {
        public int compare(MediaWrapperJTN media1, MediaWrapperJTN media2) {
            return (media2.getLastModified()).compareTo(media1.getLastModified());
        }
    }



    /**
     * Entries that pass the filter are listed, folders given by path are recursed into when
     * includeSubfolders is set, and plain file paths are checked directly. The sort is case-insensitive.
     */
    public static ArrayList<String> listMediaPaths(Context context, String[] folders, boolean includeSubfolders, boolean sort) {
        // Each recursive call reads the preference again and builds a new filter. Results of a
        // subfolder are sorted there and then again with the whole list.
        ArrayList<String> videopaths = new ArrayList<>();
        Context ctx = context.getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean show_hidden = sharedPref.getBoolean(ctx.getString(R.string.pref_show_hidenvid), false);
        MediaFileFilter mediaFileFilter = new MediaFileFilter("excludecomon", show_hidden);
        for (String path_string : folders) {
            File path = new File(path_string);
            if (path.exists()) {
                if (path.isDirectory()) {
                    File[] file_lists = path.listFiles();
                    if (file_lists != null) {
                        for (File lst : file_lists) {
                            if (mediaFileFilter.accept(lst)) {
                                try {
                                    if (!lst.exists()) {
                                        continue;
                                    }
                                    if (includeSubfolders && lst.isDirectory()) {
                                        videopaths.addAll(listMediaPaths(context, new String[]{lst.getAbsolutePath()}, includeSubfolders, sort));
                                    } else if (lst.isFile()) {
                                        videopaths.add(lst.getPath());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    if (mediaFileFilter.accept(path)) {
                        if (path.isFile()) {
                            videopaths.add(path.getPath());
                        }
                    }
                }
            }
        }


        if (sort && videopaths.size() > 1) {
            Collections.sort(videopaths, new Comparator() {
                public int compare(final Object object1, final Object object2) {
                    final String s1 = (String) object1;
                    final String s2 = (String) object2;
                    if (s1 != null && s2 != null) {
                        return s1.compareToIgnoreCase(s2);
                    }
                    // If either string is null the two compare as equal, so null entries do not
                    // throw.
                    return 0;
                }
            });
        }
        return videopaths;
    }


    /**
     * Finds accepted files modified in the last seven days across primary storage and the
     * qualifying mounts, newest first. Compared with scanFolders, it does not decode \040 in mount
     * points, adds no status roots, and skips every .nomedia folder when hidden files are off.
     * Returns null if cancelled.
     */
    public static ArrayList<MediaWrapperJTN> getMediaFilesOnStorage(BackgroundTask task, Context context) {
        ArrayList<MediaWrapperJTN> mediaWrappers = new ArrayList<>();
        ArrayList<String> scanList = new ArrayList<>();
        scanList.add(externalStoragePath);

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                StringTokenizer stringTokenizer = new StringTokenizer(line, " ");
                String token = stringTokenizer.nextToken();
                String input = stringTokenizer.nextToken();
                String typeStr = stringTokenizer.nextToken();
                if (task.cancelled)
                    return null;
                if (scanList.contains(input) || ignoredFsTypes.contains(typeStr)) {
                } else {
                    if (ColorUtils.startsWithAny(excludedMountPaths, input)) continue;
                    if (!ColorUtils.startsWithAny(storageDevicePrefixes, token)) continue;
                    boolean flag = validFsTypes.contains(typeStr);
                    boolean prefix = ColorUtils.startsWithAny(removableMountPrefixes, input);
                    if (flag || prefix) {
                        // An entry that ColorUtils.indexOfEntry finds for this mount point's last
                        // path name is removed first, so the later mount takes its place.
                        int i = ColorUtils.indexOfEntry(scanList, FileUtils.getFileName(input));
                        if (i > -1) {
                            scanList.remove(i);
                        }
                        scanList.add(input);
                    }
                }
            }
        } catch (IOException ex) {
        } finally {
            SortPreferences.closeQuietly(bufferedReader);
        }

        Stack<File> stack = new Stack<>();
        for (String path : scanList) {
            File root = new File(path);
            if (root.exists()) {
                stack.add(root);
            }
        }

        Context ctx = context.getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean show_hidden = sharedPref.getBoolean(ctx.getString(R.string.pref_show_hidenvid), false);

        MediaFileFilter mediaFileFilter = new MediaFileFilter("excludecomon", show_hidden);
        long date_difference = getMillisDaysAgo(7);

        while (!stack.isEmpty()) {
            if (task.cancelled)
                return null;
            File workFile = stack.pop();
            String workPath = workFile.getAbsolutePath();
            if (workPath.startsWith("/proc/")
                    || workPath.startsWith("/sys/")
                    || workPath.startsWith("/dev/"))
                continue;

            try {
                workPath = workFile.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!show_hidden) {
                File nomedia = new File(workPath + "/.nomedia");
                if (nomedia.exists()){
                    continue;
                }

            }
            try {
                String[] workFiles = workFile.list();
                if (workFiles != null) {
                    for (String str : workFiles) {
                        if (task.cancelled)
                            return null;
                        // Children are built from the canonical parent path, so entries reached
                        // through a link get resolved paths.
                        File file = new File(workPath, str);
                        if (mediaFileFilter.accept(file)) {
                            // Files older than the seven-day cutoff are dropped. Folders are
                            // walked whatever their age.
                            if (file.isFile() && file.lastModified() > date_difference) {
                                mediaWrappers.add(new MediaWrapperJTN(file.getAbsolutePath()));
                            } else if (file.isDirectory()) {
                                stack.push(file);
                            }
                        }
                    }
                }
            } catch (Exception e2) {
            }
        }
        Collections.sort(mediaWrappers, new MediaFileUtils.MediaNameComparator());
        return mediaWrappers;
    }


    /**
     * Queries MediaStore for videos whose DATE_ADDED, in seconds, falls within the last seven
     * days, newest first. It keeps rows whose file passes the filter and is a regular file.
     * Returns null if cancelled.
     */
    public static ArrayList<MediaWrapperJTN> getRecentVideos(BackgroundTask task, Context context) {
        String[] proj = {
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA
        };

        Cursor cur = MusicUtils.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj,
                MediaStore.Video.Media.DATE_ADDED + ">" + (System.currentTimeMillis() / 1000 - 7 * 24 * 60 * 60),
                null,
                MediaStore.Video.Media.DATE_ADDED + " DESC"
        );
        ArrayList<MediaWrapperJTN> wrappers = new ArrayList<>();
        Context ctx = context.getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean show_hidden = sharedPref.getBoolean(ctx.getString(R.string.pref_show_hidenvid), false);
        MediaFileFilter mediaFileFilter = new MediaFileFilter("excludecomon", show_hidden);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int dataColumn = cur.getColumnIndex(MediaStore.Video.Media.DATA);

                    do {
                        if (task.cancelled)
                            return null;

                        String filePath = cur.getString(dataColumn);
                        // The continue still runs moveToNext, so rows without a path are skipped
                        // and the loop goes on.
                        if (filePath == null || filePath.length() <= 0) continue;
                        File file = new File(filePath);
                        if (mediaFileFilter.accept(file)) {
                            if (file.isFile()) {
                                wrappers.add(new MediaWrapperJTN(file.getAbsolutePath()));
                            }
                        }

                    } while (cur.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return wrappers;

    }


    public static ArrayList<MediaWrapperJTN> getMediaFilesInFolders(BackgroundTask task, Context context, String[] folders, final int sortT, boolean includeSubfolders) {
        ArrayList<MediaWrapperJTN> mediaList = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri External = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String Projection[] = {MediaStore.Video.Media.DATA};
            StringBuilder condition = new StringBuilder();
            // Example: folders "/v/a" and "/v/b" give DATA LIKE '/v/a/%' OR DATA LIKE '/v/b/%'.
            // appendEscapedSQLString wraps each folder in single quotes and doubles any quote
            // inside it.
            for (int i = 0; i < folders.length; i++) {
                condition.append(MediaStore.Video.Media.DATA).append(" LIKE ");
                DatabaseUtils.appendEscapedSQLString(condition, folders[i]);
                // drop the closing quote to append the wildcard suffix
                condition.deleteCharAt(condition.length() - 1);
                condition.append("/%'");
                if (folders.length > 1 && i < folders.length - 1) {
                    condition.append(" OR ");
                }
            }
            cursor = context.getContentResolver().query(External, Projection, condition.toString(), null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    int idColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    // The loop is driven by the row count with a manual moveToNext, so every row
                    // is visited once.
                    for (int i = 0; i < count; i++) {
                        if (task.cancelled)
                            return null;
                        String path = cursor.getString(idColumn);
                        // With subfolders, any row under a folder is kept. Without them, the
                        // file's parent must equal a folder string exactly. Example: /v/a/x.mp4 is
                        // kept for "/v/a", but /v/a/sub/y.mp4 is dropped.
                        if (includeSubfolders) {
                            mediaList.add(new MediaWrapperJTN(path));
                        } else {
                            File file = new File(path);
                            for (String folder : folders) {
                                if (folder != null) {
                                    String parent_path = file.getParentFile().getAbsolutePath();
                                    if (folder.equals(parent_path)) {
                                        mediaList.add(new MediaWrapperJTN(path));
                                    }
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            // Collections.sort is stable, so a code outside 106 to 113 keeps the MediaStore row
            // order.
            int sort_order = SortPreferences.getSortOrder(context, sortT);
            // sort codes: 106/107 title, 108/109 date, 110/111 size, 112/113 path
            Collections.sort(mediaList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    MediaWrapperJTN f1 = (MediaWrapperJTN) o1;
                    MediaWrapperJTN f2 = (MediaWrapperJTN) o2;
                    switch (sort_order) {
                        case 106:
                            return f1.title.compareToIgnoreCase(f2.title);
                        case 107:
                            return f2.title.compareToIgnoreCase(f1.title);
                        case 108:
                            return f1.getLastModified().compareTo(f2.getLastModified());
                        case 109:
                            return f2.getLastModified().compareTo(f1.getLastModified());
                        case 110:
                            return f1.getSize().compareTo(f2.getSize());
                        case 111:
                            return f2.getSize().compareTo(f1.getSize());
                        case 112:
                            return f1.path.compareToIgnoreCase(f2.path);
                        case 113:
                            return f2.path.compareToIgnoreCase(f1.path);
                        default:
                            return 0;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // also closes the cursor when a cancel or a failure ends the row loop early
            if (cursor != null) cursor.close();
        }
        return mediaList;
    }


    /**
     * Lists accepted files directly inside the folders, recursing into subfolders when
     * includeSubfolders is set, and checks plain file paths directly. A null task is allowed.
     * Returns null for null folders or when cancelled. The result is sorted by the SortPreferences
     * code.
     */
    public static ArrayList<MediaWrapperJTN> getMediaFilesInPaths(final BackgroundTask task, final Context context, final String[] folders, final int sortT, final boolean includeSubfolders) {
        if (folders == null) return null;
        ArrayList<MediaWrapperJTN> mediaWrappers = new ArrayList<>();
        try {

            Context ctx = context.getApplicationContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
            boolean show_hidden = sharedPref.getBoolean(ctx.getString(R.string.pref_show_hidenvid), false);
            MediaFileFilter mediaFileFilter = new MediaFileFilter("excludecomon", show_hidden);
            for (String path_string : folders) {
                if (task != null && task.cancelled) return null;
                File path = new File(path_string);
                if (path.exists()) {
                    if (path.isDirectory()) {
                        File[] file_lists = path.listFiles();
                        if (file_lists != null) {
                            for (File lst : file_lists) {
                                if (task != null && task.cancelled) return null;
                                if (mediaFileFilter.accept(lst)) {
                                    try {
                                        if (!lst.exists()) {
                                            continue;
                                        }
                                        if (includeSubfolders && lst.isDirectory()) {
                                            // Each level sorts its own part, and the sort at this
                                            // level then orders the merged list.
                                            mediaWrappers.addAll(getMediaFilesInPaths(task, context, new String[]{lst.getAbsolutePath()}, sortT, includeSubfolders));
                                        } else if (lst.isFile()) {
                                            mediaWrappers.add(new MediaWrapperJTN(lst.getPath()));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        if (mediaFileFilter.accept(path)) {
                            if (path.isFile()) {
                                mediaWrappers.add(new MediaWrapperJTN(path.getPath()));
                            }
                        }
                    }
                }
            }

            // Folder codes 100 to 103 are accepted as well, so a folder sort choice also orders
            // its files. Other codes keep the listing order, since the sort is stable.
            int sort_order = SortPreferences.getSortOrder(context, sortT);
            // sort codes: 100/101 and 106/107 title, 102/103 and 108/109 date, 110/111 size, 112/113 path
            Collections.sort(mediaWrappers, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    MediaWrapperJTN f1 = (MediaWrapperJTN) o1;
                    MediaWrapperJTN f2 = (MediaWrapperJTN) o2;
                    switch (sort_order) {
                        case 100:
                        case 106:
                            return f1.title.compareToIgnoreCase(f2.title);
                        case 101:
                        case 107:
                            return f2.title.compareToIgnoreCase(f1.title);
                        case 102:
                        case 108:
                            return f1.getLastModified().compareTo(f2.getLastModified());
                        case 103:
                        case 109:
                            return f2.getLastModified().compareTo(f1.getLastModified());
                        case 110:
                            return f1.getSize().compareTo(f2.getSize());
                        case 111:
                            return f2.getSize().compareTo(f1.getSize());
                        case 112:
                            return f1.path.compareToIgnoreCase(f2.path);
                        case 113:
                            return f2.path.compareToIgnoreCase(f1.path);
                        default:
                            return 0;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaWrappers;
    }

    /**
     * Maps a numeric string to one of four tiers. Above 25000 gives 25000000, above 10000 gives
     * 10000000, above 5000 gives 5000000, and anything else gives 1000000. Example: "8000" gives
     * 5000000 and "30000" gives 25000000. A null string, one shorter than two characters, or one
     * that cannot be parsed gives 1000000.
     */
    public static long parseSizeLimit(String sizeLimit) {
        long sizeLimitLong = 1000000;
        if (sizeLimit != null && sizeLimit.length() > 1) {
            try {
                long sizeLimitLong_ = Long.parseLong(sizeLimit);
                if (sizeLimitLong_ > 25000) {
                    sizeLimitLong = 25000000;
                } else if (sizeLimitLong_ > 10000) {
                    sizeLimitLong = 10000000;
                } else if (sizeLimitLong_ > 5000) {
                    sizeLimitLong = 5000000;
                } else {
                    sizeLimitLong = 1000000;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sizeLimitLong;
    }


}

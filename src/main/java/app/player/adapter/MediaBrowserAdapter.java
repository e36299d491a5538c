/*
 * Shows a mixed list of FileItem rows in a RecyclerView as folder, video or audio rows, choosing
 * each row's type from the item's flag and extension and binding it through one of three holders.
 * Video rows get a thumbnail from the disk cache or the image loader, a saved playback progress
 * from shared preferences, and a duration and resolution that a MetadataLoadTask reads once and
 * keeps in metadataCache. Each row's menu button carries its position as a tag. A click stores
 * that position in currentPosition, which the popup actions and helper methods then read to find
 * their item. Selection is tracked apart from the items, by position in selectedItems, and is
 * drawn as the row view's selected state.
 */
package app.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.admob.ads.FFmpegMeta;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.browser.MediaFileUtils;
import app.billing.FileUtils;
import app.dialog.InputDialog;
import thumbnail.ThumbnailCache;
import app.media.filter.FileExtensions;
import app.media.helpers.MusicUtils;
import app.thumbnail.ImageLoader;
import app.model.FileItem;
import app.model.Label;
import tasks.BackgroundTask;
import util.ColorUtils;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;

public class MediaBrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {

    /**
     * These three values name the row layouts; getItemViewType returns only these, and
     * onCreateViewHolder, onBindViewHolder and showPopupMenu switch on them.
     */
    private static final int TYPE_FOLDER = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int TYPE_AUDIO_LIST = 4;

    /**
     * Keys are adapter positions into items, not paths, so they point at whatever item sits at
     * that position.
     */
    public final SparseBooleanArray selectedItems;
    public final Context context;
    /**
     * Set once at construction; a video row shows its new tag when the item's lastModified is
     * greater than this value, so the cut-off stays fixed for the adapter's lifetime.
     */
    public final long newTagThreshold;
    public final SharedPreferences prefs;
    /**
     * Keyed by the hash of the file path; MetadataLoadTask writes entries in doInBackground and
     * onBindViewHolder reads them. Once an entry exists, later binds of that path reuse it instead
     * of starting a new task.
     */
    public Map<Integer, Label> metadataCache = new ConcurrentHashMap<>();
    public ArrayList<FileItem> items;

    /**
     * Position of the row whose menu was opened last; showPopupMenu sets it and every menu action
     * and helper reads it, so those run correctly only after a menu has been shown.
     */
    public int currentPosition = 0;

    // -------------------------------------------------------------------------
    // Constructor
    public MediaBrowserAdapter(Context context, ArrayList<FileItem> data) {
        this.context = context;
        items = data;
        newTagThreshold = MediaFileUtils.getMillisDaysAgo(3);
        selectedItems = new SparseBooleanArray();
        prefs = context.getSharedPreferences("localpref", Context.MODE_PRIVATE);

    }

    // -------------------------------------------------------------------------
    // Selection Methods
    public void toggleSelection(final int position) {
        // A deselected position is removed rather than set to false, so selectedItems.size()
        // equals the number of selected rows, which getSelectedPaths relies on to size its array.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Rebinds only this row, so onBindViewHolder redraws its selected state.
        notifyItemChanged(position);
    }

    /**
     * Returns null when items is null. Otherwise it returns one path per selected position in
     * ascending position order, because SparseBooleanArray keeps its keys sorted: selecting 4 and
     * then 1 gives the paths of items 1 and 4. If a stored position is outside items, the
     * exception is printed and the array comes back with the remaining slots null.
     */
    public String[] getSelectedPaths() {
        String[] paths = null;
        try {
            if (items != null && selectedItems != null) {
                paths = new String[selectedItems.size()];
                for (int i = 0; i < selectedItems.size(); i++) {
                    int pos = selectedItems.keyAt(i);
                    paths[i] = items.get(pos).getPath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    // -------------------------------------------------------------------------
    // List Methods
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        FileItem item = items.get(position);
        // An item whose selected flag is set is drawn as a folder row, whatever its extension.
        if (item.selected) {
            return TYPE_FOLDER;
        }
        // key gets a leading dot before lookup, so a key of "mp4" is checked as ".mp4" against
        // both extension sets.
        String ext = '.' + item.key;
        if (FileExtensions.videoExtensions.contains(ext)) {
            return TYPE_VIDEO;
        } else if (FileExtensions.audioExtensions.contains(ext)) {
            return TYPE_AUDIO_LIST;
        }
        // A key found in neither set also falls back to a folder row.
        return TYPE_FOLDER;
    }

    // -------------------------------------------------------------------------
    // Bind Methods
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileItem item = items.get(position);
        // Applies the selection state to the row view for every row type, before the type-specific
        // binding.
        if (selectedItems != null)
            holder.itemView.setSelected(selectedItems.get(position));
        switch (holder.getItemViewType()) {
            case TYPE_VIDEO:
                VideoHolder videoHolder = (VideoHolder) holder;
                // The disk cache is keyed by the file's URI string; when it has no existing file
                // for that key, the image loader is asked with the plain path instead.
                File file = ThumbnailCache.getInstance().getDiskCache().get(Uri.fromFile(item.file).toString());
                if (file == null || !file.exists()) {
                    ImageLoader.getInstance().load(context, item.getPath(), videoHolder.thumbnail);
                } else
                    ThumbnailCache.getInstance().load(Uri.fromFile(item.file).toString(), videoHolder.thumbnail);

                videoHolder.title.setText(item.getName());
                videoHolder.size.setText(FileUtils.formatFileSize(item.file.length()));

                try {
                    // A load still running for the video this row showed before is cancelled, so
                    // its late result does not overwrite this video's values.
                    if (videoHolder.duration.getTag() instanceof MetadataLoadTask)
                        ((MetadataLoadTask) videoHolder.duration.getTag()).cancelled = true;
                    // This must be computed the same way as the key in
                    // MetadataLoadTask.doInBackground, from the same path string, or cached
                    // entries would never be found.
                    int key = item.getPath().hashCode();
                    Label data = metadataCache.get(key);
                    if (data != null) {
                        // A load that found no duration is cached with null fields; it shows as
                        // 0:00 with no resolution rather than keeping the previous bind's text.
                        long duration = data.getPrimaryLong();
                        videoHolder.duration.setText(ColorUtils.formatDuration(duration));
                        String result = data.getSecondaryText() + data.getTertiary();
                        videoHolder.resolution.setText(result);
                    } else {
                        // A placeholder shows until the task finishes. The task is stored as the
                        // duration view's tag so that the next bind of this holder can find it and
                        // cancel it.
                        videoHolder.duration.setText("0:00");
                        MetadataLoadTask task = new MetadataLoadTask(videoHolder.duration, videoHolder.resolution);
                        videoHolder.duration.setTag(task);
                        task.execute(new String[]{item.getPath()});
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                videoHolder.newTag.setVisibility(
                        item.lastModified > newTagThreshold ? View.VISIBLE : View.INVISIBLE
                );

                // The subtle icon is hidden on every bind.
                videoHolder.subtleIcon.setVisibility(View.GONE);

                // Progress is read under the path followed by "prog100". Values 0 and 1 hide the
                // bar, so a stored 45 shows the bar at 45 and an unplayed file shows no bar.
                int progressValue = prefs.getInt(item.getPath() + "prog100", 0);
                if (progressValue > 1) {
                    videoHolder.progress.setProgress(progressValue);
                    videoHolder.progress.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.progress.setVisibility(View.INVISIBLE);
                }
                videoHolder.menuButton.setOnClickListener(this);
                // This tag is the position that showPopupMenu later reads back into
                // currentPosition.
                videoHolder.menuButton.setTag(position);
                break;
            case TYPE_AUDIO_LIST:
                TrackHolder trackHolder = (TrackHolder) holder;
                trackHolder.menuButton.setOnClickListener(this);
                trackHolder.title.setText(item.getName());
                trackHolder.menuButton.setTag(position);
                break;
            case TYPE_FOLDER:
                FolderHolder dirHolder = (FolderHolder) holder;
                dirHolder.title.setText(item.getName());
                // For the folder text, index gives the first figure and count minus index the
                // second. For example, count 10 and index 3 show 3 and 7 in the mixed string.
                int countVideo = item.count;
                int countDir = item.index;
                // hidden takes precedence over both counts. Every branch checks count for null, so
                // a folder layout without that view still binds its title and menu.
                if (dirHolder.count != null && item.hidden) {
                    dirHolder.count.setText(context.getString(R.string.notracks));
                } else if (dirHolder.count != null && countDir > 0 && countVideo > 0) {
                    dirHolder.count.setText(String.format(context.getString(R.string.num_folder_file), countDir, countVideo - countDir));
                } else if (dirHolder.count != null && countDir > 0) {
                    dirHolder.count.setText(String.format(context.getString(R.string.num_folder), countDir));
                } else if (dirHolder.count != null && countVideo > 0) {
                    dirHolder.count.setText(String.format(context.getString(R.string.num_file), countVideo));
                }
                dirHolder.menuButton.setOnClickListener(this);
                dirHolder.menuButton.setTag(position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // Only the three row types are handled; any other value returns a null holder, and
        // getItemViewType never produces one.
        switch (viewType) {
            case TYPE_AUDIO_LIST:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_brwsr_item_track, parent, false);
                holder = new TrackHolder(view);
                break;
            case TYPE_VIDEO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_brwsr_video_list, parent, false);
                holder = new VideoHolder(view);
                break;
            case TYPE_FOLDER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_brwsr_video_folder, parent, false);
                holder = new FolderHolder(view);
                break;
        }
        return holder;
    }


    // -------------------------------------------------------------------------
    // Menu Helper
    public final void showDetails() {
        // Builds a fresh wrapper from the path of the item at currentPosition each time, instead
        // of keeping one per row.
        MediaWrapperJTN mediaWrapper = new MediaWrapperJTN(items.get(currentPosition).getPath());
        MediaFileUtils.showFileInfo(context, mediaWrapper);
    }

    public final void playInPopup() {
        ArrayList<String> lst = new ArrayList<>();
        lst.add(items.get(currentPosition).getPath());
        // The list holds only this path, and playback starts at its index 0.
        MediaFileUtils.playInPopup(context, lst, 0);
    }

    public final void renameItem() {
        String filePath = items.get(currentPosition).getPath();
        // The callback treats newName as the file's new path and replaces the item's File with it.
        // A null result leaves the item and the row unchanged.
        MediaFileUtils.showRenameDialog(context, filePath, new InputDialog.RenameCallback() {
            @Override
            public void onRenamed(String newName) {
                if (newName != null) {
                    items.get(currentPosition).file = new File(newName);
                    notifyItemChanged(currentPosition);
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    // Menu Methods
    @Override
    public void onClick(View view) {
        // Each row layout has its own menu button id, so the id of the clicked view selects the
        // menu for that row type.
        switch (view.getId()) {
            case R.id.img_menu_brwsr_audio_list:
                showPopupMenu(view, TYPE_AUDIO_LIST);
                break;
            case R.id.img_menu_brwsr_vid_list:
                showPopupMenu(view, TYPE_VIDEO);
                break;
            case R.id.img_menu_dir:
                showPopupMenu(view, TYPE_FOLDER);
                break;
        }
    }

    public final void showPopupMenu(View view, int type) {
        // The tag is the position set in onBindViewHolder. Storing it before the menu shows lets
        // onMenuItemClick find the item.
        currentPosition = (int) view.getTag();
        PopupMenu popup = new PopupMenu(context, view);
        // The adapter itself handles the items of every popup it opens.
        popup.setOnMenuItemClickListener(this);
        int menuRes;
        switch (type) {
            case TYPE_VIDEO:
                menuRes = R.menu.jtn_mnu_fldr_brwsr_video;
                break;
            case TYPE_AUDIO_LIST:
                menuRes = R.menu.jtn_mnu_fldr_brwsr_audio;
                break;
            case TYPE_FOLDER:
                menuRes = R.menu.jtn_mnu_fldr_brwsr_folder;
                break;
            default:
                menuRes = 2;
        }
        popup.inflate(menuRes);
        popup.show();
    }


    // -------------------------------------------------------------------------
    // Popup Menu Interface
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        long[] audioIds;
        long trackId;
        String[] params;
        // Ids from the video, audio and folder menus meet in one switch, so video and folder
        // entries share the renameItem, playInPopup and showDetails helpers.
        switch (item.getItemId()) {
            case R.id.action_fldr_brwsr_video_rename:
                renameItem();
                break;
            case R.id.action_fldr_brwsr_video_popup:
                playInPopup();
                break;
            case R.id.action_fldr_brwsr_video_details:
                showDetails();
                break;

            //region Item Menu -> Audio
            case R.id.action_fldr_brwsr_audio_play:
                // Posted to a Handler on the calling thread's looper, so the work runs after this
                // click returns and reads currentPosition at that time.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        String[] params = {items.get(currentPosition).getPath()};
                        long[] audioIds = MusicUtils.getTrackIds(context, params);
                        // The play queue is made of the track ids found for the file's parent
                        // folder, with the clicked track chosen as the start index below.
                        String path = items.get(currentPosition).file.getParentFile().getPath();
                        long[] trackList = MusicUtils.getTrackIdsInFolder(context, new String[]{path});
                        int viewPosition = 0;
                        // No break is used, so if the id appears more than once the last match
                        // wins; when there is no match, or the file has no track id, playback
                        // starts at index 0.
                        for (int i = 0; i < trackList.length; i++) {
                            if (audioIds.length > 0 && trackList[i] == audioIds[0]) {
                                viewPosition = i;
                            }
                        }
                        MusicUtils.playAll(context, trackList, viewPosition, false);
                    }
                });
                break;
            case R.id.action_fldr_brwsr_audio_details:
                // The path is turned into a single track id before showing details; sharing below
                // does the same and wraps the id in a one-element array.
                trackId = MusicUtils.getTrackIdForPath(items.get(currentPosition).getPath(), context);
                MusicUtils.showDetails(context, trackId);
                break;
            case R.id.action_fldr_brwsr_audio_share:
                trackId = MusicUtils.getTrackIdForPath(items.get(currentPosition).getPath(), context);
                MusicUtils.shareTracks(context, new long[]{trackId}, false);
                break;
            case R.id.action_fldr_brwsr_audio_setring:
                params = new String[]{items.get(currentPosition).getPath()};
                audioIds = MusicUtils.getTrackIds(context, params);
                // A file the media store does not know has no track id and nothing to set.
                if (audioIds.length > 0)
                    MusicUtils.setRingtone(context, audioIds[0]);
                break;
            case R.id.action_fldr_brwsr_audio_delete:
                params = new String[]{items.get(currentPosition).getPath()};
                audioIds = MusicUtils.getTrackIds(context, params);
                // context must be an Activity for this action, or the cast throws.
                MusicUtils.deleteTracks((Activity) context, audioIds);
                break;
            //endregion

            //region Item Menu -> Folder
            case R.id.action_fldr_brwsr_fldr_popup_all:
                playInPopup();
                break;
            case R.id.action_fldr_brwsr_fldr_details:
                showDetails();
                break;
            case R.id.action_fldr_brwsr_fldr_rename:
                renameItem();
                break;
            case R.id.action_fldr_brwsr_fldr_delete:
                params = new String[]{items.get(currentPosition).getPath()};
                // Gathers the media files under the folder path. A null result ends the handler,
                // and an empty one only shows a toast instead of asking for deletion.
                ArrayList<MediaWrapperJTN> mediaFiles = MediaFileUtils.getMediaFilesInPaths(null, context, params, 6, true);
                if (context == null || mediaFiles == null) return false;
                if (mediaFiles.size() < 1) {
                    Toast.makeText(context, context.getString(R.string.notracks), Toast.LENGTH_SHORT).show();
                    break;
                }
                MediaFileUtils.confirmDeleteFiles(context, MediaFileUtils.toPathList(mediaFiles));
                break;
            //endregion
        }
        // Returns false for every item, whether handled or not.
        return false;
    }


    // -------------------------------------------------------------------------
    // Object Classes
    public static class VideoHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView size;
        public final TextView duration;
        public final TextView resolution;
        public final ImageView thumbnail;
        public final ImageView menuButton;
        public final ImageView newTag;
        public final ImageView subtleIcon;
        public final ProgressBar progress;


        /**
         * Looks up all row views once per inflated row, so binds do no view lookups.
         */
        public VideoHolder(View view) {
            super(view);
            title = itemView.findViewById(R.id.ml_item_title);
            size = itemView.findViewById(R.id.ml_item_size);
            duration = itemView.findViewById(R.id.txt_duration);
            thumbnail = itemView.findViewById(R.id.ml_item_thumbnail);
            resolution = itemView.findViewById(R.id.ml_item_resolution);
            menuButton = itemView.findViewById(R.id.img_menu_brwsr_vid_list);

            newTag = itemView.findViewById(R.id.new_tag);
            subtleIcon = itemView.findViewById(R.id.img_subtle);
            progress = itemView.findViewById(R.id.ml_item_progress);
        }
    }

    public class MetadataLoadTask extends BackgroundTask {
        /**
         * Weak references let the views of a destroyed row be collected while the task runs; a
         * cleared reference skips only that view.
         */
        public final WeakReference<TextView> durationViewRef;
        public final WeakReference<TextView> detailsViewRef;

        public MetadataLoadTask(TextView durationView, TextView resolutionView) {
            durationViewRef = new WeakReference<>(durationView);
            detailsViewRef = new WeakReference<>(resolutionView);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // params is the one-element path array that onBindViewHolder passes to execute.
            String filePath = ((String[]) params)[0];
            int cacheKey;
            try {
                cacheKey = filePath.hashCode();
            } catch (Exception e) {
                e.printStackTrace();
                // If hashing fails, the result is cached under -1.
                cacheKey = -1;
            }
            String duration = null;
            String resHeight = null;
            String resWidth = null;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                resHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                resWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fall back to FFmpeg when the platform retriever yields no duration
            if (duration == null || duration.equals("0")) {
                try {

                    FFmpegMeta meta = new FFmpegMeta();
                    meta.setDataSource(filePath);
                    duration = meta.extractMeta("duration");
                    resHeight = meta.extractMeta("video_height");
                    resWidth = meta.extractMeta("video_width");
                    meta.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The Label is built and cached even when both probes fail and its fields stay null.
            // This happens before the cancelled check in onPostExecute, so a cancelled task still
            // fills the cache for later binds.
            Label data = new Label(duration, resWidth, resHeight);
            if (MediaBrowserAdapter.this.metadataCache != null)
                MediaBrowserAdapter.this.metadataCache.put(cacheKey, data);
            return data;
        }

        @Override
        public void onPostExecute(Object param) {
            Label data = (Label) param;
            try {
                // Returning early leaves the views to the newer bind, while the cached entry from
                // doInBackground remains.
                if (cancelled || data == null) return;
                if (durationViewRef != null) {
                    TextView durationView = durationViewRef.get();
                    if (durationView != null) {
                        // A row rebound to a different item has cancelled this task in its bind.
                        durationView.setText(ColorUtils.formatDuration(data.getPrimaryLong()));
                    }
                }
                if (detailsViewRef != null) {
                    TextView detailsView = detailsViewRef.get();
                    if (detailsView != null) {
                        // Joins the same two Label parts the bind uses for the resolution text, so
                        // cached and fresh results read alike.
                        String detailsText = data.getSecondaryText() + data.getTertiary();
                        detailsView.setText(detailsText);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only title and menuButton are kept as fields, because those are all that onBindViewHolder
     * sets for an audio row.
     */
    public static class TrackHolder extends RecyclerView.ViewHolder {
        public final ImageView menuButton;
        public final TextView title;

        public TrackHolder(View view) {
            super(view);
            ImageView thumbBg = itemView.findViewById(R.id.img_thumb_background);
            title = itemView.findViewById(R.id.ad_headline);
            TextView artist = itemView.findViewById(R.id.txt_subtitle);
            TextView duration = itemView.findViewById(R.id.txt_dur);
            ImageView thumb = itemView.findViewById(R.id.img_thumb);
            menuButton = itemView.findViewById(R.id.img_menu_brwsr_audio_list);
            ImageView playIndicator = itemView.findViewById(R.id.indi_play);
        }
    }

    /**
     * count may be null when the layout lacks that view, which is why every folder branch in the
     * bind checks it.
     */
    public class FolderHolder extends RecyclerView.ViewHolder {
        public final ImageView menuButton;
        public final TextView title;
        public final TextView count;

        public FolderHolder(View view) {
            super(view);
            title = itemView.findViewById(R.id.ad_headline);
            count = itemView.findViewById(R.id.txt_count);
            menuButton = itemView.findViewById(R.id.img_menu_dir);
            ImageView thumbnail = itemView.findViewById(R.id.ml_item_thumbnail);
        }
    }

}

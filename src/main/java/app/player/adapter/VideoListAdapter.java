/*
 * Lists videos in a RecyclerView with multi-selection by position, show/hide options read from
 * shared preferences, and a duration and resolution for each video taken from a cache keyed by the
 * hash code of its path. setVideos fills that cache with one MediaStore query for the whole list.
 * onBindViewHolder reads the cache and, on a miss, starts a MetadataTask that reads the file
 * itself, writes the cache and fills the row's views later. Each bind tags the duration view with
 * its task, so rebinding the row to another video cancels the old task. Preferences are read in
 * the constructor, and rows reflect a later loadPreferences only once the adapter is refreshed.
 */
package app.player.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.admob.ads.FFmpegMeta;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.billing.FileUtils;
import app.browser.MediaFileUtils;
import app.thumbnail.ImageLoader;
import app.model.Label;
import tasks.BackgroundTask;
import thumbnail.ThumbnailCache;
import util.ColorUtils;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;

public class VideoListAdapter extends RecyclerView.Adapter {
    public final Context context;
    public ArrayList<MediaWrapperJTN> videos = null;
    public boolean showDate;
    public boolean showSize;
    public boolean showLength;
    public boolean showResolution;
    public boolean showExtension;
    public boolean showProgress;
    /**
     * A concurrent map because background MetadataTasks write it while binding reads it. Entries
     * are never removed, and paths whose hash codes collide share one entry.
     */
    public Map<Integer, Label> metadataCache = new ConcurrentHashMap<>();
    /**
     * Computed once at construction by MediaFileUtils.getMillisDaysAgo(3), so the cutoff stays
     * fixed for the adapter's life.
     */
    public final long newTagThreshold;
    /**
     * Keys are adapter positions, not videos, so a selection refers to whatever item sits at that
     * index.
     */
    public final SparseBooleanArray selectedItems;

    public final SharedPreferences localPrefs;
    public final SharedPreferences defaultPrefs;

    /**
     * The list passed here is not stored. videos stays null, and getItemCount returns 0, until
     * setVideos is called.
     */
    public VideoListAdapter(Context context, final ArrayList<MediaWrapperJTN> videos) {
        this.context = context;
        newTagThreshold = MediaFileUtils.getMillisDaysAgo(3);
        selectedItems = new SparseBooleanArray();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        localPrefs = context.getSharedPreferences("localpref", Context.MODE_PRIVATE);
        loadPreferences();
    }

    public void clearSelection() {
        // Each selected row is notified before the set is cleared, because afterwards there would
        // be no positions left to refresh.
        if (selectedItems != null) {
            for (int j = 0; j < selectedItems.size(); j++) {
                int pos = selectedItems.keyAt(j);
                notifyItemChanged(pos);
            }
        }
        selectedItems.clear();
    }

    public void loadPreferences() {
        showDate = defaultPrefs.getBoolean("filed_date", false);
        showSize = defaultPrefs.getBoolean("filed_size", true);
        showLength = defaultPrefs.getBoolean("filed_length", true);
        showResolution = defaultPrefs.getBoolean("filed_resolution", true);
        showExtension = defaultPrefs.getBoolean("video_extension", false);
        // Progress bars show only when both the bar option and resume-time saving are on, and each
        // defaults to true. None of these reads refreshes rows, so a caller that changes them must
        // notify the adapter.
        showProgress = defaultPrefs.getBoolean("progress_bar", true) && defaultPrefs.getBoolean("save_resume_time", true);
    }

    @NonNull
    public ArrayList<MediaWrapperJTN> getSelectedVideos() {
        ArrayList<MediaWrapperJTN> items = new ArrayList<>();
        try {
            // Videos come out in ascending position order, the order in which SparseBooleanArray
            // keeps its keys. If a position lies past the end of the list, the exception is caught
            // and the videos gathered so far are returned.
            if (videos != null && selectedItems != null) {
                for (int j = 0; j < selectedItems.size(); j++) {
                    int pos = selectedItems.keyAt(j);
                    items.add(videos.get(pos));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void selectAll(boolean value) {
        if (value) {
            // Selecting all marks every current position from 0 to getItemCount()-1. In both cases
            // the whole list is rebound, so every row's selected state updates.
            for (int j = 0; j < getItemCount(); j++) {
                selectedItems.put(j, true);
            }
        } else {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView sizeView;
        public final TextView dateView;
        public final TextView durationView;
        public final TextView resolutionView;
        public final ImageView thumbnailView;
        public final ImageView moreButton;
        public final ImageView newTagView;
        public final ImageView subtleImageView;
        public final ProgressBar progressBar;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.ml_item_title);
            sizeView = itemView.findViewById(R.id.ml_item_size);
            durationView = itemView.findViewById(R.id.txt_duration);
            dateView = itemView.findViewById(R.id.ml_item_date);
            resolutionView = itemView.findViewById(R.id.ml_item_resolution);
            thumbnailView = itemView.findViewById(R.id.ml_item_thumbnail);
            moreButton = itemView.findViewById(R.id.item_more);
            newTagView = itemView.findViewById(R.id.new_tag);
            subtleImageView = itemView.findViewById(R.id.img_subtle);
            progressBar = itemView.findViewById(R.id.ml_item_progress);
        }
    }

    public void setVideos(ArrayList<MediaWrapperJTN> videos) {
        this.videos = videos;

        if (this.videos != null) {
            try {
                // Paths are copied in list order to serve as the query's bind arguments.
                String[] arr = new String[this.videos.size()];

                for (int j = 0; j < arr.length; j++) {
                    arr[j] = this.videos.get(j).path;
                }
                if (arr.length >= 1) {
                    // The selection has one placeholder per path: three videos give DATA IN
                    // (?,?,?), with each ? bound to the matching entry of arr, so paths are never
                    // spliced into the SQL text.
                    String selection = MediaStore.Video.Media.DATA + " IN (" + TextUtils.join(",", Collections.nCopies(arr.length, "?")) + ")";
                    String orderBy = null;
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                    String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
                    Cursor cursorPaths = context.getContentResolver().query(uri, projection, selection + "", arr, orderBy);

                    if (cursorPaths != null) {
                        if (cursorPaths.moveToFirst()) {
                            int columnData = cursorPaths.getColumnIndex(MediaStore.Video.Media.DATA);
                            int columnDuration = cursorPaths.getColumnIndex(MediaStore.Video.Media.DURATION);
                            int columnHeight = cursorPaths.getColumnIndex(MediaStore.Video.Media.HEIGHT);
                            int columnWidth = cursorPaths.getColumnIndex(MediaStore.Video.Media.WIDTH);
                            do {
                                // The key is the hash code of the returned path, the same key
                                // onBindViewHolder and MetadataTask use for that path.
                                int key = cursorPaths.getString(columnData).hashCode();
                                String duration = cursorPaths.getString(columnDuration);
                                String height = cursorPaths.getString(columnHeight);
                                String width = cursorPaths.getString(columnWidth);
                                // A row missing its duration, width or height is not cached, so
                                // that video falls back to a MetadataTask when it is bound.
                                if (metadataCache != null && duration != null && height != null && width != null) {
                                    metadataCache.put(key, new Label(duration, width, height));
                                }
                            } while (cursorPaths.moveToNext());
                        }
                        cursorPaths.close();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A failure in the query is only logged. The list is still swapped in and the rows
        // rebuilt, and uncached videos are then loaded row by row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (videos != null)
            return videos.size();

        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.jtnlt_row_video_list, parent, false);
        return new VideoViewHolder(v);
    }

    public void clearImageCache() {
        ImageLoader.getInstance().clearCache();
    }

    /**
     * Flips the selection of one position and returns the new state, where true means now
     * selected. Only that row is rebound.
     */
    public boolean toggleSelection(int pos) {
        boolean result;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            result = false;
        } else {
            selectedItems.put(pos, true);
            result = true;
        }
        notifyItemChanged(pos);
        return result;
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        // The row's index is taken from the holder's binding position. The same index is used for
        // the selection lookup and for the menu listener.
        int pos = holder.getBindingAdapterPosition();
        MediaWrapperJTN mw = videos.get(pos);
        if (!showExtension) {
            String name = mw.fileName;
            // A missing file name is derived from the last segment of the URI and stored back on
            // the video, so later binds reuse it.
            if (name == null) {
                if (mw.uri != null) {
                    name = mw.uri.getLastPathSegment();
                    mw.fileName = name;
                }
            }
            if (name != null) {
                try {
                    // Cuts at the last dot, so "clip.v1.mp4" shows as "clip.v1". For a name
                    // without a dot, lastIndexOf returns -1 and substring throws; the catch logs
                    // it and the full name is shown.
                    name = name.substring(0, name.lastIndexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            holder.titleView.setText(name);
        } else {
            holder.titleView.setText(mw.title);
        }
        if (selectedItems != null) {
            boolean isChecked = selectedItems.get(pos, false);
            holder.itemView.setSelected(isChecked);
        }
        try {
            // A load still running for the video this row showed before is cancelled, so its
            // late result does not overwrite this video's values.
            if (holder.durationView.getTag() instanceof MetadataTask)
                ((MetadataTask) holder.durationView.getTag()).cancelled = true;
            int key = mw.path.hashCode();
            Label meta = metadataCache.get(key);
            if (meta != null) {

                // primary holds the duration in milliseconds as a string; a load that found none
                // cached null, which shows as 0:00 with no resolution.
                long duration = meta.getPrimaryLong();
                String dur = ColorUtils.formatDuration(duration);
                holder.durationView.setText(dur);

                String resolution = meta.getSecondaryText();
                resolution = resolution + meta.getTertiary();
                holder.resolutionView.setText(resolution);
            } else {

                // On a miss the row shows 0:00 until the task finishes. The task is stored in the
                // duration view's tag, so the next bind of this holder can cancel it as described
                // above.
                holder.durationView.setText("0:00");
                MetadataTask task = new MetadataTask(holder.durationView, holder.resolutionView);
                holder.durationView.setTag(task);
                task.execute(new String[]{mw.path});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hidden duration is INVISIBLE and keeps its space in the row, while a hidden resolution
        // is GONE and gives up its space.
        if (showLength == true) {
            holder.durationView.setVisibility(View.VISIBLE);
        } else {
            holder.durationView.setVisibility(View.INVISIBLE);
        }


        if (showResolution == true) {
            holder.resolutionView.setVisibility(View.VISIBLE);
        } else {
            holder.resolutionView.setVisibility(View.GONE);
        }
        // The thumbnail cache is looked up by the string form of mw.uri, so every bound video
        // needs a uri. With no cached file on disk, the loader works from mw.path instead.
        File file = ThumbnailCache.getInstance().getCachedFiles().get(mw.uri.toString());
        if (file != null && file.exists()) {
            ThumbnailCache.getInstance().displayThumbnail(mw.uri.toString(), holder.thumbnailView);
        } else {
            ImageLoader.getInstance().loadThumbnail(context, mw.path, holder.thumbnailView);
        }

        if (showDate == true) {
            holder.dateView.setVisibility(View.VISIBLE);
            // The last-modified time is shown as day-month-year with a four-digit year, using a
            // formatter created on each bind.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            String date = format.format(mw.getLastModified());
            if (date != null) {
                holder.dateView.setText(date);
            }
        } else {
            holder.dateView.setVisibility(View.INVISIBLE);
        }
        if (showSize) {
            String s = FileUtils.formatFileSize(mw.getSize());
            holder.sizeView.setText(s);
            holder.sizeView.setVisibility(View.VISIBLE);
        } else {
            holder.sizeView.setVisibility(View.INVISIBLE);
        }


        // Videos changed after the threshold get the "new" tag
        boolean isNew = mw.getLastModified() > newTagThreshold;
        holder.newTagView.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);


        holder.subtleImageView.setVisibility(View.GONE);

        // The menu listener and the button's tag both capture the position from this bind.
        holder.moreButton.setOnClickListener(new VideoMenuOpener(this, pos));
        holder.moreButton.setTag(pos);

        // Saved progress is read from the local preferences under the path plus "prog100". Values
        // of 0 and 1 hide the bar, and a value such as 37 sets the bar to 37. The showProgress
        // check below runs last, so it hides the bar whatever value was saved.
        String key = mw.path + "prog100";
        int progress = localPrefs.getInt(key, 0);
        if (progress > 1) {
            holder.progressBar.setProgress(progress);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        if (!showProgress) {
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * A task for loading media informations, like duration and resolution
     */
    public class MetadataTask extends BackgroundTask {
        /**
         * Weak references let the row views be collected while a load runs, so a task does not
         * keep a recycled or destroyed row alive.
         */
        public final WeakReference<TextView> durationRef;
        public final WeakReference<TextView> resolutionRef;

        public MetadataTask(TextView duration, TextView resolution) {
            durationRef = new WeakReference<>(duration);
            resolutionRef = new WeakReference<>(resolution);
        }

        @Override
        public Object doInBackground(Object[] arr) {
            // The single argument is the path, passed as a one-element String array by
            // onBindViewHolder. The key is its hash code, the same key the cache lookup in binding
            // uses.
            String path = ((String[]) arr)[0];
            int key = -1;
            try {
                key = path.hashCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // MediaMetadataRetriever is tried first. Any failure is logged and leaves the three
            // values null.
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            String duration = null;
            String width = null;
            String height = null;
            try {
                metaRetriever.setDataSource(path);
                duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                metaRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing duration, or one of "0", triggers a second read through FFmpegMeta, whose
            // results replace all three values once its reads succeed.
            if (duration == null || duration.equals("0")) {
                try {
                    FFmpegMeta ffmeta = new FFmpegMeta();
                    ffmeta.setDataSource(path);
                    duration = ffmeta.extractMeta("duration");
                    height = ffmeta.extractMeta("video_height");
                    width = ffmeta.extractMeta("video_width");
                    ffmeta.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            // The cache write happens whether or not the task was cancelled, so a row rebound
            // before the load finished still finds the result on its next bind.
            Label label = new Label(duration, width, height);
            if (metadataCache != null)
                metadataCache.put(key, label);
            return label;
        }

        @Override
        public void onPostExecute(Object o) {
            Label label = (Label) o;

            try {
                // The views are held through weak references. A view that has been collected is
                // skipped, and a row rebound to another video has cancelled this task.
                if (!cancelled && label != null) {

                    if (durationRef != null) {
                        TextView v = durationRef.get();
                        if (v != null) {
                            // Uses the same formatting as the cache-hit path in onBindViewHolder,
                            // so a late result looks the same as a cached one.
                            String dur = ColorUtils.formatDuration(label.getPrimaryLong());
                            v.setText(dur);
                        }
                    }
                    if (resolutionRef != null) {
                        TextView v = resolutionRef.get();
                        if (v != null) {
                            String resolution = label.getSecondaryText();
                            resolution = resolution + label.getTertiary();
                            v.setText(resolution);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

}

/*
 * Feeds a RecyclerView with folder rows preceded by a single header row, and runs folder actions
 * chosen from a popup menu. setItems puts the header record at index 0, getItemViewType treats
 * position 0 as the header, and onCreateViewHolder and onBindViewHolder build and fill the
 * matching holder. Each folder row's menu button carries its position as a tag. onClick copies
 * that tag into selectedPosition, and onMenuItemClick and the rename callback use it to pick the
 * folder, so an action works on the row whose menu was opened last.
 */
package app.player.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.FileUtils;
import app.browser.MediaFileUtils;
import app.dialog.InputDialog;
import app.model.MediaRecord;
import util.ColorUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import videoplayer.mediaplayer.hdplayer.MyApplication;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Both view-type values are constant expressions, so they can serve as case labels in the
     * switches below.
     */
    private final int VIEW_TYPE_HEADER = 2;
    private final int VIEW_TYPE_ITEM = 1;
    public final Context context;
    public ArrayList<MediaRecord> items;
    public final ArrayList<Integer> selectedIds;
    /**
     * Tint set on each thumbnail every time a row is bound; it replaces the accent-based filter
     * set when the holder was created.
     */
    public int tintColor;
    public SharedPreferences prefs;
    /**
     * Row index of the folder whose popup menu was opened; onClick sets it, and onMenuItemClick
     * and the rename callback read it.
     */
    public int selectedPosition = 0;
    public int accentColor = MyApplication.primaryColor;

    public FolderAdapter(Context context, ArrayList<MediaRecord> items, ArrayList<Integer> selectedIds) {
        this.context = context;
        // getItemCount reports 0 while items is null, so the list shows nothing until setItems
        // supplies data.
        this.items = null;
        this.selectedIds = selectedIds;
        tintColor = MyApplication.secondaryColor;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Upper-cases the first letter of each run of ASCII letters and lower-cases the rest of that
     * run, leaving other characters untouched; for example "my VIDEOS_x1" becomes "My Videos_X1".
     */
    public final String capitalizeWords(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(str);
        while (matcher.find()) {
            matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }
        return matcher.appendTail(stringBuffer).toString();
    }

    /**
     * The header record is inserted into the caller's own list at index 0, and only when that list
     * is non-empty; an empty or null list is stored without a header, and getItemCount then
     * reports 0.
     */
    public void setItems(ArrayList<MediaRecord> items) {
        if(items != null && items.size() > 0)
            items.add(0, new MediaRecord(context.getResources().getString(R.string.recently_added), VIEW_TYPE_HEADER));
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MediaRecord selModel = items.get(position);
        // Selection is looked up by adapter position, so selectedIds holds positions counted with
        // the header at 0.
        if(selectedIds != null)
            holder.itemView.setSelected(selectedIds.contains(position));
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEADER:
                ((RecentViewHolder) holder).thumbnail.setColorFilter(tintColor);
                break;
            case VIEW_TYPE_ITEM:
                try {
                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                    videoViewHolder.title.setText(capitalizeWords(selModel.getFileName()));
                    // A count or size of zero or less clears the text instead of showing a number.
                    if(selModel.getCount() > 0)
                        videoViewHolder.countText.setText(selModel.getCount() + " " + context.getString(R.string.video));
                    else
                        videoViewHolder.countText.setText("");
                    if(selModel.getFileSize() > 0)
                        videoViewHolder.sizeText.setText(FileUtils.formatFileSize(selModel.getFileSize()));
                    else
                        videoViewHolder.sizeText.setText("");
                    videoViewHolder.thumbnail.setColorFilter(tintColor);
                    videoViewHolder.newBadge.setVisibility(selModel.isNew() ? View.VISIBLE : View.INVISIBLE);
                    // The adapter itself handles the click, and the tag tells onClick which row
                    // the button belongs to.
                    videoViewHolder.menuButton.setOnClickListener(this);
                    videoViewHolder.menuButton.setTag(position);
                    // Paths of three or more characters are shown without their first character;
                    // for example "/Movies" is shown as "Movies".
                    if(selModel.getPath() != null && selModel.getPath().length() > 2)
                        videoViewHolder.path.setText(selModel.getPath().substring(1));
                } catch (Exception e) {
                    // A failure partway through leaves the rest of this row's views as they were.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on any view other than the folder menu button are ignored.
        switch (view.getId()) {
            case R.id.img_menu:
                // The position must be stored before the menu opens, because the menu callback has
                // no other way to know which row it belongs to.
                selectedPosition = (int) view.getTag();
                final PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.inflate(R.menu.jtn_mnu_all_folder);
                popupMenu.show();
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View videoView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.jtnlt_row_video_allfolder, viewGroup, false);
                return new VideoViewHolder(videoView);
            case VIEW_TYPE_HEADER:
                View recentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.jtnlt_row_recent_vid, viewGroup, false);
                return new RecentViewHolder(recentView);
        }
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            ArrayList<MediaWrapperJTN> filesInFolder;
            if(item.getItemId() == R.id.action_rename) {
                // The rename callback stores the new name as the record's path and refreshes only
                // that row, reading selectedPosition at the moment the callback runs.
                MediaFileUtils.showRenameDialog(context, items.get(selectedPosition).getPath(), new InputDialog.RenameCallback() {
                    @Override
                    public void onRenamed(String newName) {
                        items.get(selectedPosition).setPath(newName);
                        notifyItemChanged(selectedPosition);
                    }
                });
                // Only rename returns true; details, the file actions and any caught error all
                // fall through to return false.
                return true;
            } else if(item.getItemId() == R.id.action_details) {
                MediaFileUtils.showFolderInfo(context, items.get(selectedPosition));
            } else {
                // The remaining actions first collect the media files under the folder's path. An
                // empty result shows the notracks toast, and a null result does nothing.
                filesInFolder = MediaFileUtils.getMediaFilesInPaths(null, context, new String[]{items.get(selectedPosition).getPath()}, 5, false);
                int itemId = item.getItemId();
                if(context != null && filesInFolder != null) {
                    if(filesInFolder.size() < 1) {
                        Toast.makeText(context, context.getString(R.string.notracks), Toast.LENGTH_SHORT).show();
                    } else {
                        switch (itemId) {
                            case R.id.action_delete:
                                MediaFileUtils.confirmDeleteFiles(context, MediaFileUtils.toPathList(filesInFolder));
                                break;
                            case R.id.action_play:
                                // Play and popup playback both start at index 0, the first file
                                // found; popup playback builds its path list by hand from each
                                // file's path field.
                                MediaFileUtils.playVideos(context, MediaFileUtils.toPathList(filesInFolder), 0);
                                break;
                            case R.id.action_popup_all: {
                                ArrayList<String> paths = new ArrayList<>();
                                for (MediaWrapperJTN media : filesInFolder) {
                                    paths.add(media.path);
                                }
                                MediaFileUtils.playInPopup(context, paths, 0);
                                break;
                            }
                            case R.id.action_share:
                                MediaFileUtils.shareVideos(context, filesInFolder);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An error from any action is printed and swallowed, and the item is then reported as
            // not handled.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, which matches setItems placing the header record first
        // whenever the list is non-empty.
        switch(position) {
            case 0:
                return VIEW_TYPE_HEADER;
            default:
                return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Declared as an inner (non-static) class so its constructor can read the adapter's
     * accentColor, prefs and context.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public final TextView title, sizeText, countText, path;
        public final ImageView newBadge, menuButton, thumbnail;

        public VideoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.ad_headline);
            path = itemView.findViewById(R.id.txt_path);
            countText = itemView.findViewById(R.id.txt_count);
            sizeText = itemView.findViewById(R.id.txt_size);
            newBadge = itemView.findViewById(R.id.img_new);
            menuButton = itemView.findViewById(R.id.img_menu);
            thumbnail = itemView.findViewById(R.id.ml_item_thumbnail);
            // onBindViewHolder replaces this accent-based tint with tintColor each time the row is
            // bound.
            thumbnail.setColorFilter(ColorUtils.adjustColor(accentColor, .25));
            // The dark-colour preference defaults to true, so the text turns white unless the
            // preference is set to false.
            if(prefs.getBoolean(context.getString(R.string.key_colorisdark), true)) {
                title.setTextColor(context.getResources().getColor(R.color.white));
                path.setTextColor(context.getResources().getColor(R.color.white));
                countText.setTextColor(context.getResources().getColor(R.color.white));
                sizeText.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;

        public RecentViewHolder(View itemView) {
            super(itemView);
            TextView title = itemView.findViewById(R.id.ad_headline);
            thumbnail = itemView.findViewById(R.id.ml_item_thumbnail);
            thumbnail.setColorFilter(ColorUtils.adjustColor(accentColor, .25));
            // Applies the same dark-colour rule as the folder rows, but only to the header title.
            if(prefs.getBoolean(context.getString(R.string.key_colorisdark), true))
                title.setTextColor(context.getResources().getColor(R.color.white));
        }
    }
}

/*
 * Runs the context-menu action chosen for one video of a VideoListAdapter: details, rename, share,
 * popup play or delete. Each action works on adapter.videos at a position fixed when the listener
 * was created. Rename puts a new wrapper for the returned path into the list and rebinds that row.
 * Any exception during an action is printed and reported with a short try-again toast, and the
 * click is never reported as consumed.
 */
package app.player.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.ArrayList;

import app.browser.MediaFileUtils;
import app.dialog.InputDialog;

import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.video.custom.MediaWrapperJTN;

/**
 * Handles context-menu actions for one video, where path holds the video's path.
 */
public class VideoMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final VideoListAdapter adapter;
    /**
     * Captured when the menu opens and used as is, so it must still index the same video in
     * adapter.videos when an item is clicked.
     */
    public final int position;

    public VideoMenuItemListener(VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        try {
            // Built before the switch because popup play and delete both take a list of paths;
            // here it holds only this video's path.
            ArrayList<String> fileList = new ArrayList<>();
            fileList.add(adapter.videos.get(position).path);
            String filePath;
            switch (item.getItemId()) {
                case R.id.action_details:
                    MediaFileUtils.showFileInfo(adapter.context,
                            adapter.videos.get(position));
                    break;
                case R.id.action_rename:
                    filePath = adapter.videos.get(position).path;
                    MediaFileUtils.showRenameDialog(adapter.context,
                            filePath, new InputDialog.RenameCallback() {
                        @Override
                        public void onRenamed(String newPath) {
                            if (newPath != null) {
                                MediaWrapperJTN updatedVideo = new MediaWrapperJTN(newPath);
                                // The list entry is replaced with a wrapper built from the new
                                // path, and then only that row rebinds.
                                adapter.videos.set(position, updatedVideo);
                                adapter.notifyItemChanged(position);
                            }
                        }
                    });
                    break;
                case R.id.action_share:
                    ArrayList<MediaWrapperJTN> list = new ArrayList<>();
                    list.add(adapter.videos.get(position));
                    MediaFileUtils.shareVideos(adapter.context, list);
                    break;
                case R.id.action_popup:
                    MediaFileUtils.playInPopup(adapter.context, fileList, 0);
                    break;
                case R.id.multi_delete:
                    MediaFileUtils.confirmDeleteFiles(adapter.context, fileList);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(adapter.context, R.string.tryagain, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}

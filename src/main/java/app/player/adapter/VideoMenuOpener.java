/*
 * Opens the video context menu for one VideoListAdapter row when the clicked view is tapped,
 * passing the row's position to a new VideoMenuItemListener that runs the chosen action.
 */
package app.player.adapter;

import android.view.View;
import android.widget.PopupMenu;

import videoplayer.mediaplayer.hdplayer.R;

public class VideoMenuOpener implements View.OnClickListener {
    public final VideoListAdapter adapter;
    public final int position;

    public VideoMenuOpener(VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Each click creates a new menu and listener, anchored to the view that was clicked.
        PopupMenu menu = new PopupMenu(adapter.context, view);
        menu.setOnMenuItemClickListener(new VideoMenuItemListener(adapter, position));
        menu.inflate(R.menu.jtn_mnu_video_context_list);
        menu.show();
    }
}

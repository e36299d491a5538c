/*
 * Turns a popup-menu choice into one MusicUtils call on the fixed ids array given at construction,
 * with the fragment's current activity as the context. Play is posted to a Handler; the queue,
 * share and delete actions run at once.
 */
package app.ui.fragments;

import android.os.Handler;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import app.media.helpers.MusicUtils;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

/**
 * The menu of an album or artist row; every action works on the row's track ids.
 */
public class AlbumMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final Fragment fragment;
    public final long[] ids;

    public AlbumMenuItemListener(Fragment fragment, long[] ids) {
        this.fragment = fragment;
        this.ids = ids;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // new Handler() binds to this thread's looper, so the run below is a later message rather
        // than part of this click.
        if (id == R.id.action_play) {
            // Playback starts after the menu has closed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    MusicUtils.playAll(fragment.getActivity(), ids, 0, false);
                }
            });
        } else if (id == R.id.action_playnext) {
            // The two queue items differ only in the service constant passed as the enqueue
            // action: NEXT here, LAST below.
            MusicUtils.addToQueue(fragment.getActivity(), ids, MusicPlayServiceJTN.NEXT);
        } else if (id == R.id.action_addtoqueue) {
            MusicUtils.addToQueue(fragment.getActivity(), ids, MusicPlayServiceJTN.LAST);
        } else if (id == R.id.action_share) {
            MusicUtils.shareTracks(fragment.getActivity(), ids, false);
        } else if (id == R.id.action_delete) {
            MusicUtils.deleteTracks(fragment.getActivity(), ids);
        }
        // Returning true marks the click as handled for every item, including an id that none of
        // the branches match.
        return true;
    }
}

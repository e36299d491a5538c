/*
 * Opens a popup menu of track actions for one item of a TrackListHost and runs the chosen action
 * on that track. The position is fixed when the listener is built. The track id is read from
 * host.items only when a menu item is clicked, so it reflects whatever item sits at that position
 * at that moment. Every action is passed to MusicUtils with the host's activity as context.
 */
package app.library.adapters;

import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.media.helpers.MusicUtils;
import models.TrackItem;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

/**
 * Click listener for each item menu opener in adapter.
 */
public class TrackMenuClickListener implements View.OnClickListener {
    public final int position;
    public final TrackListHost host;

    public TrackMenuClickListener(TrackListHost host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The menu is anchored to the tapped view and uses the host's activity for its context.
        PopupMenu menu = new PopupMenu(host.activity, view);
        menu.inflate(R.menu.jtn_mnu_context_music_track);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Requires the item at this position to be a TrackItem; any other type throws
                // ClassCastException on the cast.
                long[] selectedId = new long[]{((TrackItem) host.items.get(position)).id};
                switch (item.getItemId()) {
                    case R.id.action_play: {
                        // Play and add-all-to-queue are posted to a Handler on the calling
                        // thread's looper, so they run after the click handling returns. The other
                        // actions run at once.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                MusicUtils.playAll(host.activity, selectedId, 0, false);
                            }
                        });
                        break;
                    }
                    case R.id.action_addtoqueue_all: {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // LAST appends to the queue end; NEXT below inserts next.
                                MusicUtils.addToQueue(host.activity, selectedId, MusicPlayServiceJTN.LAST);
                            }
                        });
                        break;
                    }
                    case R.id.action_playnext: {
                        // NEXT inserts the track to play next, while LAST, used for add-to-queue,
                        // appends it.
                        MusicUtils.addToQueue(host.activity, selectedId, MusicPlayServiceJTN.NEXT);
                        break;
                    }
                    case R.id.action_addtoqueue: {
                        MusicUtils.addToQueue(host.activity, selectedId, MusicPlayServiceJTN.LAST);
                        break;
                    }
                    case R.id.action_delete: {
                        MusicUtils.deleteTracks(host.activity, selectedId);
                        break;
                    }
                    case R.id.action_details: {
                        MusicUtils.showDetails(host.activity, selectedId[0]);
                        break;
                    }
                    case R.id.action_share: {
                        MusicUtils.shareTracks(host.activity, selectedId, false);
                        break;
                    }
                    case R.id.action_setring: {
                        MusicUtils.setRingtone(host.activity, selectedId[0]);
                        break;
                    }
                    case R.id.action_search:
                        MusicUtils.searchTrack(host.activity, selectedId[0], 103);
                        break;

                    // Unknown items fall through to return true, so every menu click counts as
                    // handled.
                    default:
                        break;
                }
                return true;
            }
        });
        menu.show();
    }
}

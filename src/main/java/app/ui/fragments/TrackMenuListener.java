/*
 * Handles the per-track popup menu from MusicDetailsFragment and carries the fragment, the row's
 * track id, its position and the adapter's cursor. Play and add-all are posted to a Handler as
 * PlayTrackRunnable and AddAllToQueueRunnable, which read these fields back from this listener.
 * The other actions run at once on a one-element id array or on the single id. Every click,
 * matched or not, is reported as handled.
 */
package app.ui.fragments;

import android.database.Cursor;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.media.helpers.MusicUtils;
import videoplayer.mediaplayer.hdplayer.R;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

public class TrackMenuListener implements PopupMenu.OnMenuItemClickListener
{
    public final MusicDetailsFragment fragment;
    public final long trackId;
    public final int position;
    /**
     * The fragment's track cursor, which add-all reads to collect every track id in the list.
     */
    public final Cursor cursor;

    public TrackMenuListener(MusicDetailsFragment fragment, final long trackId, int position, Cursor cursor)
    {
        this.fragment = fragment;
        this.trackId = trackId;
        this.position = position;
        this.cursor = cursor;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_play:
            {

                // Posting defers playback until after the menu callback returns.
                Handler handler = new Handler();
                handler.post(new PlayTrackRunnable(this));

                break;
            }

            case R.id.action_addtoqueue: {
                long[] ids = new long[] {trackId};
                // Queue mode LAST appends to the end; NEXT below inserts as next, matching the menu
                // labels.
                MusicUtils.addToQueue(fragment.getContext(), ids, MusicPlayServiceJTN.LAST);
                break;
            }
            case R.id.action_addtoqueue_all:
            {
                // Queues every track in the cursor, not just this one, after the menu callback
                // returns.
                Handler handler = new Handler();
                handler.post(new AddAllToQueueRunnable(this));
                break;
            }
            case R.id.action_playnext:
            {
                long[] ids = new long[] {trackId};
                MusicUtils.addToQueue(fragment.getContext(), ids, MusicPlayServiceJTN.NEXT);
                break;
            }

            case R.id.action_setring: {
                MusicUtils.setRingtone(fragment.getContext(), trackId);

                break;
            }
            case R.id.action_share: {
                long[] ids = new long[] {trackId};
                MusicUtils.shareTracks(fragment.getContext(), ids, false);

                break;
            }
            case R.id.action_delete: {
                long[] ids = new long[] {trackId};
                MusicUtils.deleteTracks(fragment.getActivity(), ids);
                break;
            }
            case R.id.action_details: {
                MusicUtils.showDetails(fragment.getContext(), trackId);
                break;
            }
            case R.id.action_search: {
                MusicUtils.searchTrack(fragment.getActivity(), trackId, 103);
                break;
            }
        }

        return true;
    }
}

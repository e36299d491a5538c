/*
 * Queues every track id in the listener's cursor at the end of the play queue, using the
 * listener's fragment for context; TrackMenuListener posts it for the add-all menu item.
 */
package app.ui.fragments;

import android.content.Context;

import app.media.helpers.MusicUtils;
import videoplayer.mediaplayer.hdplayer.audio.service.MusicPlayServiceJTN;

public class AddAllToQueueRunnable implements Runnable
{

    public final TrackMenuListener listener;

    public AddAllToQueueRunnable(TrackMenuListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run() {

        Context context = listener.fragment.getContext();
        long[] ids    = MusicUtils.getTrackIds(listener.cursor);
        MusicUtils.addToQueue(context, ids, MusicPlayServiceJTN.LAST);
    }
}

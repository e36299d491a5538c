/*
 * Plays only the listener's track, as a one-element list starting at index 0, using the fragment's
 * context.
 */
package app.ui.fragments;

import app.media.helpers.MusicUtils;

public class PlayTrackRunnable implements Runnable
{

    public final TrackMenuListener listener;

    public PlayTrackRunnable(TrackMenuListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run() {

        MusicUtils.playAll(listener.fragment.getContext(), new long[] {listener.trackId}, 0, false);
    }
}

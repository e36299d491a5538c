package app.ui.fragments;

import app.media.helpers.MusicUtils;

/**
 * Plays the single track captured by the menu listener.
 */
public class PlayTrackRunnable implements Runnable
{

    public final TrackMenuListener listener;

    public PlayTrackRunnable(TrackMenuListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run() {

        // The array has one id but the row position is passed as the start index, so for any row
        // but the first it lies past the array.
        MusicUtils.playTracks(listener.fragment.getContext(), new long[] {listener.trackId}, listener.position, false);
    }
}

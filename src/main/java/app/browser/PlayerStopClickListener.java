package app.browser;

import android.view.View;

import videoplayer.mediaplayer.hdplayer.video.services.VideoPlaybackServiceJTN;

public class PlayerStopClickListener implements View.OnClickListener
{

    // ====================================================================== //
    // ====================================================================== //

    @Override public void onClick(View view)
    {
        // Does nothing when no playback service is set; the mini bar button toggles play and pause,
        // errors are only printed.
        VideoPlaybackServiceJTN service = MediaFileUtils.playbackService;
        if (service != null)
        {
            try
            {
                service.togglePlayPause();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Hides the player through the shared playback service and removes the overlay view from layout;
 * both static MediaFileUtils fields must be set first.
 */
package app.browser;

import android.view.View;

public class PlayerHideClickListener implements View.OnClickListener
{

    // ====================================================================== //
    // ====================================================================== //

    @Override public void onClick(View view)
    {
        MediaFileUtils.playbackService.hidePlayer(true);
        MediaFileUtils.overlayView.setVisibility(View.GONE);
    }
}

/*
 * After the default onHidden handling, sets a hidden FloatingActionButton to View.INVISIBLE, so it
 * keeps occupying its layout space.
 */
package app.billing;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import videoplayer.mediaplayer.hdplayer.support.ScrollAwareFABBehavior;

public class FabVisibilityListener extends FloatingActionButton.OnVisibilityChangedListener {

    public FabVisibilityListener(ScrollAwareFABBehavior scrollAwareFABBehavior) {
    }

    @Override
    public void onHidden(FloatingActionButton fab) {
        super.onHidden(fab);
        // Keep the hidden FAB invisible
        fab.setVisibility(View.INVISIBLE);
    }
}

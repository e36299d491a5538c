// Stand-in for Google Cast: the cast button of a menu. It shows only while a device is on the network, which never happens.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /**
     * This does nothing, unlike the Cast SDK, which ties the menu's route button to the cast
     * framework.
     */
    public static void setUpMediaRouteButton(Context context, Menu menu) {
    }
}

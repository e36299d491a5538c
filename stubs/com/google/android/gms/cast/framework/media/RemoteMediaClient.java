// Stand-in for Google Cast: the player of a cast device; with no device, a queue load goes nowhere.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.api.Result;

import org.json.JSONObject;

public class RemoteMediaClient {

    /** Loads a queue on the device; there is no device, so nothing plays. */
    public void loadQueue(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData, boolean append) {
    }

    public interface MediaChannelResult extends Result {
    }
}

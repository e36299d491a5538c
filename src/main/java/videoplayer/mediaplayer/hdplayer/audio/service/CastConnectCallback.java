/*
 * Handles the result of a remote media request. It marks the owning service as connected to a cast
 * device and notifies listeners, then checks the status. On success it seeks the service to the
 * start and plays again unless the service was paused. On failure it clears the flag, logs the
 * status and notifies again.
 */
package videoplayer.mediaplayer.hdplayer.audio.service;

import android.util.Log;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.Objects;

public class CastConnectCallback implements ResultCallback {

    public final MusicPlayServiceJTN.CastConnectionListener connectionListener;

    public CastConnectCallback(final MusicPlayServiceJTN.CastConnectionListener cl) {
        connectionListener = cl;
    }

    @Override
    public void onResult(Result result) {
        // This cast expects a RemoteMediaClient.MediaChannelResult; any other Result type throws
        // ClassCastException here, before any state changes.
        final Result mediaResult = (RemoteMediaClient.MediaChannelResult) result;
        final MusicPlayServiceJTN svc = connectionListener.service;

        // Listeners are told about the connection before the status is checked. On failure
        // castConnected is set back to false, the status is logged and they are told again.
        svc.notifyChange("com.android.music.castupdateconnected");
        connectionListener.service.castConnected = true;

        if (mediaResult.getStatus().isSuccess()) {
            connectionListener.service.seekTo(0);
            if (!connectionListener.service.paused) {
                connectionListener.service.play();
            }
        } else {
            connectionListener.service.castConnected = false;
            Log.w("CastConnectCallback", "Cast connection failed: " + Objects.toString(mediaResult.getStatus()));
            svc.notifyChange("com.android.music.castupdateconnected");
        }
    }
}

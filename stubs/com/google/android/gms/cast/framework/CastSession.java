// Stand-in for Google Cast: a session with a cast device (none is ever made).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final RemoteMediaClient client = new RemoteMediaClient();

    CastSession() {
    }

    public boolean isConnected() {
        // This is always false, unlike the Cast SDK's session, which reports whether it is linked
        // to a device.
        return false;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return client;
    }
}

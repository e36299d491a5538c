// Stand-in for Google Cast: the session manager; no session is ever started, so its listeners never hear of one.
package com.google.android.gms.cast.framework;

public class SessionManager {
    SessionManager() {
    }

    /**
     * The listener is not kept, unlike the Cast SDK, which calls it on every session change.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
    }

    /** The connected session: there is none. */
    public CastSession getCurrentCastSession() {
        return null;
    }
}

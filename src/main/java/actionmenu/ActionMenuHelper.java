package actionmenu;

import android.app.Activity;
import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The cast button of the main menu and the cast session behind it. Listeners hear when a
 * session starts (onConnected) and when it ends (onTerminateRequested).
 */
public class ActionMenuHelper implements SessionManagerListener<CastSession> {
    public final List<ActionMenuListener> listeners = new ArrayList<>();
    public final CastContext castContext;
    /**
     * Null while no session exists. The session callbacks below set and clear it, and
     * isCastConnected and getCastPlayer read it.
     */
    public CastSession castSession;

    public ActionMenuHelper(CastContext castContext) {
        this.castContext = castContext;
        // Picks up a session that is already running, so a screen opened mid-cast reports
        // connected before any callback arrives.
        castSession = castContext.getSessionManager().getCurrentCastSession();
    }

    /** The helper for this activity, or null where the device has no cast framework. */
    public static ActionMenuHelper attach(Activity activity) {
        try {
            CastContext castContext = CastContext.getSharedInstance(activity.getApplicationContext());
            ActionMenuHelper helper = new ActionMenuHelper(castContext);
            // Registered only after the helper is fully built, so a callback never reaches a
            // half-made helper.
            castContext.getSessionManager().addSessionManagerListener(helper, CastSession.class);
            return helper;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void addListener(ActionMenuListener listener) {
        // A listener added twice is kept once, so each event reaches it only once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Adds the cast button to the menu. */
    public void populateMenu(Activity activity, Menu menu) {
        CastButtonFactory.setUpMediaRouteButton(activity.getApplicationContext(), menu);
    }

    public boolean isCastConnected() {
        return castSession != null && castSession.isConnected();
    }

    /** The player of the connected device, or null. */
    public RemoteMediaClient getCastPlayer() {
        return castSession == null ? null : castSession.getRemoteMediaClient();
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        castSession = session;
        // Iterates a copy, so a listener may add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (ActionMenuListener listener : new ArrayList<>(listeners)) listener.onConnected();
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        // A resumed session counts as connected, the same as a new one.
        castSession = session;
        for (ActionMenuListener listener : new ArrayList<>(listeners)) listener.onConnected();
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
        // Cleared before notifying, so listeners that ask isCastConnected already see false.
        castSession = null;
        for (ActionMenuListener listener : new ArrayList<>(listeners)) listener.onTerminateRequested();
    }

    public interface ActionMenuListener {
        /** The cast session ended: what served it can stop. */
        void onTerminateRequested();

        /** A cast session started. */
        void onConnected();
    }
}

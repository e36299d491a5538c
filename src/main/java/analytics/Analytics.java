package analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * The app's event bus. Screens register here and receive the posted events (such as "thmclr",
 * "filedel" or "fileren") in their {@code @Subscribe} methods; everything goes through
 * {@link EventBus#getDefault()}, the same bus some classes use directly.
 */
public class Analytics {
    private static Analytics instance;

    /**
     * Synchronized so that two threads asking at once still share one instance.
     */
    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /** Registers once; a class without {@code @Subscribe} methods is simply not registered. */
    public void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        // Checked first because EventBus throws when the same subscriber registers twice.
        if (bus.isRegistered(subscriber)) return;
        try {
            // For a class with no @Subscribe methods the bus throws EventBusException, which is
            // swallowed below.
            bus.register(subscriber);
        } catch (EventBusException e) {
            // no @Subscribe methods: nothing to deliver to this class
        }
    }

    public void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        // A subscriber that was never registered is skipped.
        if (bus.isRegistered(subscriber)) bus.unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public void logEvent(String event) {
        // Logging is only a post of the string, so every String subscriber receives event names
        // too.
        post(event);
    }

    public void trackScreen(String screen) {
        // Screen names also go out as plain strings and reach the same String subscribers.
        post(screen);
    }
}

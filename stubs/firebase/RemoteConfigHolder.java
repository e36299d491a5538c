// Stand-in for the default FirebaseApp: holds the app's components (here only remote config).
package firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import remoteconfig.RemoteConfigProvider;

public class RemoteConfigHolder {
    private static RemoteConfigHolder instance;

    /** The components of the app, by type. */
    public final Map<Class<?>, Object> components = new HashMap<>();
    public final Context context;
    private boolean deleted;

    private RemoteConfigHolder(Context context) {
        this.context = context;
        components.put(RemoteConfigProvider.class, new RemoteConfigProvider(context));
    }

    /** The default app, made for the running application on first use. */
    public static synchronized RemoteConfigHolder getInstance() {
        // FirebaseApp.getInstance throws when the default app was never initialized; this stub
        // creates it instead.
        if (instance == null) instance = new RemoteConfigHolder(currentApplication());
        return instance;
    }

    /** Throws when the app was deleted. */
    public void ensureActive() {
        if (deleted) throw new IllegalStateException("FirebaseApp was deleted");
    }

    // The library finds the application the way its start-up provider would be handed it.
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process", e);
        }
    }
}

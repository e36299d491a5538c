// Stand-in for Firebase Remote Config's component: hands out the default config.
package remoteconfig;

import android.content.Context;

public class RemoteConfigProvider {
    private final Context context;
    private RemoteConfig defaultConfig;

    public RemoteConfigProvider(Context context) {
        this.context = context;
    }

    public synchronized RemoteConfig getDefault() {
        if (defaultConfig == null) defaultConfig = new RemoteConfig(context);
        return defaultConfig;
    }
}

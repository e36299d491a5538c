// Stand-in for Firebase Remote Config's settings task: applies settings to a config; with no server, they change nothing.
package remoteconfig;

import java.util.concurrent.Callable;

public class ConfigFetchTask implements Callable<Void> {
    public ConfigFetchTask(RemoteConfig config, ConfigSettings settings, int kind) {
    }

    @Override
    public Void call() {
        // Does nothing, while Firebase stores the settings.
        return null;
    }
}

// Stand-in for Firebase Remote Config's settings task: applies settings to a config.
package remoteconfig;

import java.util.concurrent.Callable;

public class ConfigFetchTask implements Callable<Void> {
    private final RemoteConfig config;
    private final ConfigSettings settings;

    public ConfigFetchTask(RemoteConfig config, ConfigSettings settings, int kind) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.settings = settings;
        return null;
    }
}

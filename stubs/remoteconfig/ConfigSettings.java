// Stand-in for Firebase Remote Config's settings (fetch timeout and interval).
package remoteconfig;

public class ConfigSettings {
    public final long fetchTimeoutSeconds;
    public final long minimumFetchIntervalSeconds;

    public ConfigSettings(ConfigSettingsBuilder builder, Object unused) {
        fetchTimeoutSeconds = builder.fetchTimeoutSeconds;
        minimumFetchIntervalSeconds = builder.minimumFetchIntervalSeconds;
    }

    public static class ConfigSettingsBuilder {
        public long fetchTimeoutSeconds = 60;
        public long minimumFetchIntervalSeconds = 12 * 60 * 60;
    }
}

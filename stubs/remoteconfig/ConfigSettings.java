// Stand-in for Firebase Remote Config's settings (fetch timeout and interval): with no server, they change nothing.
package remoteconfig;

public class ConfigSettings {
    public ConfigSettings(ConfigSettingsBuilder builder, Object unused) {
    }

    public static class ConfigSettingsBuilder {
    }
}

// Stand-in for the reporting SDK's settings (not served): the configuration in force, read by the
// SDK's parts.
package io.tpa.tpalib;

public class Settings {

    private static TpaConfig config;

    static void init(TpaConfig tpaConfig) {
        config = tpaConfig;
    }

    public static boolean isDebug() {
        return config != null && config.isDebug();
    }

    public static String getServerUrl() {
        return config.getServerUrl();
    }

    public static String getProjectUuid() {
        return config.getProjectUuid();
    }
}

/*
 * Holds the app's single running TrojanConfig and builds the paths of the files kept in dataDir.
 * Each path is built anew at every call, so it follows dataDir once dataDir has been set.
 */
package app.config;

import java.io.File;

import rocket.service.superv.TrojanConfig;

/**
 * The running config and the files under the app's data folder, set by IgniterApplication.
 */
public class ConfigDefaults {
    public static String dataDir = "";
    /**
     * Final and shared by the whole app, so it is changed in place rather than replaced.
     */
    public static final TrojanConfig config = new TrojanConfig();

    public static String caCertPath() {
        return new File(dataDir, "cacert.pem").getPath();
    }

    public static String configPath() {
        return new File(dataDir, "config.json").getPath();
    }

    public static String configListPath() {
        return new File(dataDir, "config_list.json").getPath();
    }

    public static String exemptAppListPath() {
        return new File(dataDir, "exempt_apps.txt").getPath();
    }
}

package appmain;

import java.io.File;

/**
 * Launcher-wide settings.
 */
public class Config {
    /**
     * The host the app talks to unless a valid som.host setting replaces it.
     */
    public static String defaultHost = "https://www.vendor-host.example";

    /**
     * The name of the command server that answers the browser.
     */
    public static String serverName = "browser-listener";

    /**
     * The file in the data folder where a command server's port is written; stale once a server
     * starts.
     */
    public static File getPortFile() {
        return FileLocator.instance().resolve("command-server", ".port");
    }
}

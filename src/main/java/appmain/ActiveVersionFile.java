/*
 * Reads and clears a small version file resolved through FileLocator under "som".
 * readActiveVersion returns its trimmed text only while the file is fresh (modified at most 3000
 * ms ago), and null if it is missing, stale or unreadable. clearActiveVersion deletes the file and
 * then waits out that same 3000 ms window.
 */
package appmain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * App logic around the active-version file.
 */
public class ActiveVersionFile {
    public static String readActiveVersion() {
        File file = activeVersionFile();
        if (!file.exists()) {
            return null;
        }
        try {
            long lastModifiedMs = file.lastModified();
            // For example, a file modified 2500 ms ago is read, while one modified 3500 ms ago
            // yields null.
            if ((System.currentTimeMillis() - lastModifiedMs) > 3000L) {
                // Active-version is only valid if modified in last few seconds.
                return null;
            }
            return readFile(file);
        } catch (Exception e) {
            Log.error("Failed to get active version", e);
            return null;
        }
    }

    public static boolean clearActiveVersion() {
        File f = activeVersionFile();
        if (!f.exists()) {
            return true;
        }
        if (!f.delete()) {
            return false;
        }
        // Sleeps the same 3000 ms used as the freshness limit in readActiveVersion.
        Threads.sleep(3000L);
        return true;
    }

    private static String readFile(File file) throws IOException {
        byte[] data;
        try (FileInputStream is = new FileInputStream(file)) {
            // Sizes the buffer from the channel, then loops until every byte is filled.
            data = new byte[(int) is.getChannel().size()];
            for (int bytesRead = 0; bytesRead < data.length;
                    bytesRead += is.read(data, bytesRead, data.length - bytesRead)) {}
        }
        if (data.length == 0) {
            return "";
        }
        return new String(data).trim();
    }

    private static File activeVersionFile() {
        return FileLocator.instance().resolve("som", "");
    }
}

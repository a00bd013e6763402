package appmain;

import java.io.File;

public class TempDir {
    private static String baseDir;

    // Uses the given dir plus a partner id subdirectory as the temp dir.
    public static void setBaseDir(String dir) {
        baseDir = dir;
        // This ensures exactly one separator between parts, e.g. "/tmp" with partner "p1" gives
        // "/tmp/p1/".
        if (!baseDir.endsWith(File.separator)) {
            baseDir += File.separator;
        }
        baseDir += PartnerId.getPartnerId() + File.separator;
    }

    public static String getTempDir() {
        if (PartnerId.getPartnerId() == null) {
            // Without a partner id, fall back to the system temp dir.
            return System.getProperty("java.io.tmpdir") + File.separator;
        }

        // The base dir is computed once and then reused for later calls.
        if (baseDir == null) {
            setBaseDir(System.getProperty("java.io.tmpdir"));
        }
        File dir = new File(baseDir);

        // Make sure the dir exists.
        if (!dir.exists()) {
            // mkdir creates only the last directory level, so the parent must already exist.
            if (!dir.mkdir()) {
                throw new RuntimeException("Failed to make tmp dir: " + dir);
            }
        }

        return baseDir;
    }
}

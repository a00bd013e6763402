/*
 * Holds one process-wide locator, set by init from an AppDataDir, and maps file names to paths in
 * that folder; init must run before instance().
 */
package appmain;

import java.io.File;

/**
 * Finds the launcher's files in its data folder.
 */
public class FileLocator {
    private static FileLocator instance;
    private final AppDataDir dataDir;

    FileLocator(AppDataDir dataDir) {
        this.dataDir = dataDir;
    }

    public static void init(AppDataDir dataDir) {
        instance = new FileLocator(dataDir);
    }

    public static FileLocator instance() {
        // Throwing here, instead of returning null, shows a missed init at its first use.
        if (instance == null) {
            throw new IllegalStateException("No data folder set.");
        }
        return instance;
    }

    public static AppDataDir getDataDir() {
        return instance().dataDir;
    }

    public File rootDir() {
        return dataDir.getRootDir();
    }

    public File resolve(String name, String suffix) {
        return dataDir.fileWithSuffix(name, suffix);
    }
}

package appmain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The app's versions: each in its own folder, versions/&lt;version&gt;, under the data folder or
 * the install folder; the current one named in the data folder's current-version file.
 */
public class AppVersion {
    /**
     * A current version that is held by no folder: the next start fetches a real one.
     */
    public static final String PLACEHOLDER_VERSION = "0.0.0";

    private static final String VERSIONS = "versions";

    public static boolean hasCurrentVersion() {
        try {
            currentVersion();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Throws when no version is current, or when the current one's folder is gone.
     */
    public static String currentVersion() {
        File file = currentVersionFile();
        String version;
        try {
            version = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new IllegalStateException("No current version: " + file, e);
        }
        if (!version.equals(PLACEHOLDER_VERSION) && !versionFolder(FileLocator.instance().rootDir(), version).isDirectory()) {
            throw new IllegalStateException("The current version has no folder: " + version);
        }
        return version;
    }

    public static void setCurrent(String version) throws IOException {
        Files.write(currentVersionFile().toPath(), version.getBytes(StandardCharsets.UTF_8));
        Log.info("Current version is now: " + version);
    }

    /**
     * The newest version held in folder, or null when it holds none.
     */
    public static String versionOf(File folder) {
        String[] names = new File(folder, VERSIONS).list();
        String newest = null;
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d+(\\.\\d+)*") && versionFolder(folder, name).isDirectory()
                    && (newest == null || compareVersions(name, newest) > 0)) {
                newest = name;
            }
        }
        return newest;
    }

    /**
     * The version's folder under root, made when missing.
     */
    public static File installVersion(File root, String version) throws IOException {
        File dir = versionFolder(root, version);
        if (!dir.isDirectory()) {
            Files.createDirectories(dir.toPath());
        }
        return dir;
    }

    public static File versionDir(String version) {
        try {
            return installVersion(FileLocator.instance().rootDir(), version);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to make the folder for version: " + version, e);
        }
    }

    /**
     * Compares dotted numbers part by part; a missing part counts as 0, so 1.2 equals 1.2.0.
     */
    public static int compareVersions(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            long x = i < as.length ? Long.parseLong(as[i]) : 0;
            long y = i < bs.length ? Long.parseLong(bs[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The version's jars, in name order, in a list the caller may change.
     */
    public static List<File> listJars(String version) {
        File[] files = versionDir(version).listFiles(new JarFileFilter());
        List<File> jars = new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
        Collections.sort(jars);
        return jars;
    }

    /**
     * Tells the app which jars were loaded, in the system property som.loaded.jars.
     */
    public static void markVersionLoaded(String jars) {
        System.setProperty("som.loaded.jars", jars);
    }

    /**
     * The Implementation-Version of the jar that holds the class; "unknown" outside a jar.
     */
    public static String jarVersion(Class c) {
        Package p = c.getPackage();
        String version = p == null ? null : p.getImplementationVersion();
        return version == null ? "unknown" : version;
    }

    /**
     * Downloads url into folder under the URL's file name, telling the listener the percent done.
     */
    public static File downloadFile(String url, File folder, ProgressListener listener) throws IOException {
        URLConnection connection = HttpDownloader.connect(url);
        long length = connection.getContentLengthLong();
        File target = new File(folder, new File(new URL(url).getPath()).getName());
        Files.createDirectories(folder.toPath());
        Log.info("Downloading " + url + " to " + target);
        try (CountingInputStream in = new CountingInputStream(connection.getInputStream());
                OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
                if (length > 0) {
                    listener.onProgress((int) (in.getBytesRead() * 100 / length));
                }
            }
        }
        listener.onProgress(100);
        return target;
    }

    /**
     * Reads the version descriptor at url, a properties file: version=&lt;version&gt; and
     * jars=&lt;jar&gt;,&lt;jar&gt;,... (relative to url). Null when that version is current.
     */
    public static Named fetchUpdate(String url) throws IOException {
        Properties descriptor = new Properties();
        try (InputStream in = HttpDownloader.openStream(url)) {
            descriptor.load(in);
        }
        String version = descriptor.getProperty("version");
        if (version == null) {
            throw new IOException("No version in descriptor: " + url);
        }
        if (hasCurrentVersion() && currentVersion().equals(version)) {
            Log.info("Already on the server's version: " + version);
            return null;
        }
        List<String> jars = new ArrayList<String>();
        for (String jar : descriptor.getProperty("jars", "").split(",")) {
            if (!jar.trim().isEmpty()) {
                jars.add(new URL(new URL(url), jar.trim()).toString());
            }
        }
        return new NamedValues(version, jars, url, false);
    }

    /**
     * Downloads each jar of the update into its version folder, each jar's progress a share of the
     * whole.
     */
    public static void applyUpdate(Named update, ProgressListener listener) throws IOException {
        List jars = update.getValues();
        File dir = versionDir(update.getName());
        for (int i = 0; i < jars.size(); i++) {
            downloadFile((String) jars.get(i), dir, new ProgressScaler(i * 100, jars.size() * 100, listener));
        }
    }

    private static File versionFolder(File root, String version) {
        return new File(new File(root, VERSIONS), version);
    }

    private static File currentVersionFile() {
        return FileLocator.instance().resolve("current-version", "");
    }
}

/*
 * Starts the app or its tray companion. It normalises the launch argument, takes an optional run
 * lock, loads layered properties and may pull extra properties from a request URL. It then
 * verifies partner info and either hands the request to an already running instance or loads a
 * version's jars and starts the configured main class. Downloads and updates run as UpdateTasks
 * through runUpdateAndWait, which shows UpdateWindow on the event thread and blocks the main
 * thread until the task signals success. Static state (properties, appMode, args, runLock,
 * loadedVersion) is filled by main and read by the helpers and the task classes.
 */
package appmain;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.net.ssl.SSLContext;

public class Launcher {
    /**
     * When true, loadJars stops after the update step and adds no version jars to the class path.
     */
    public static boolean devMode = false;
    /**
     * Either app or tray. It prefixes every key read through getAppProperty.
     */
    private static String appMode;
    static Properties properties;
    /**
     * The arguments as normalised in main, before an empty array is replaced. handleUpdateFailure
     * relaunches with args[0].
     */
    private static String[] args;
    private static RunLock runLock;
    /**
     * Set by the static block when the IPv6 marker file exists on Windows. It keeps
     * handleUpdateFailure from relaunching a second time.
     */
    private static boolean ipv6Workaround = false;
    /**
     * Errors from the static block, which runs before main. main logs them after startup setup.
     */
    private static Exception sunECError = null;
    private static Exception tlsError = null;
    private static Exception dnsCacheError = null;
    /**
     * The version whose jars loadJars picked. startWithRetry deletes that version's folder when
     * loading fails.
     */
    private static String loadedVersion = null;
    /**
     * Limits loadProxySelector to one attempt per process, including across the startWithRetry
     * retry.
     */
    private static boolean proxyLoaded = false;

    public static void main(String[] args) {
        if (SomLauncher.isMacLauncher() && Flags.isSet()) {
            return;
        }

        if (Platform.isWindows() && args.length > 0 && args[0].contains(".exe")) {
            String arg = args[0].split("\\.exe(\\W|$)", 2)[1].trim();
            if (arg.startsWith("\"")) {
                arg = arg.substring(1);
            }
            args = new String[] {arg.trim()};
        }

        if (Platform.isWindows() && args.length > 0 && args[0].contains("://")) {
            args[0] = args[0].replace("\"", "");
        }

        Launcher.args = args;
        appMode = "app";
        if (args.length > 0 && args[0].equalsIgnoreCase("tray")) {
            appMode = "tray";
        }
        Log.log(appMode);

        // Properties are not loaded yet, so rl comes only from the argument. The lock name
        // includes it, so only launches with the same rl exclude each other, and the second one
        // exits with the run-lock code.
        if (args.length > 0) {
            String rl = getParam(args[0], ParamKey.rl);

            if (rl != null) {
                String runLockId = "screen_recorder_launcher_lock_" + rl;
                runLock = new RunLock(runLockId);

                if (!runLock.tryAcquire()) {
                    Log.info("Another process has run lock so going away (run lock: " + runLockId + ")");
                    System.exit(ExitCode.runLock.ordinal());
                    return;
                }
            }
        }

        // Must run after the run-lock check and before any getAppProperty call, which would fail
        // while properties is null.
        properties = loadProperties();
        // From here on args[0] always exists. An empty string matches no parameter, so only
        // property overrides apply.
        if (args.length == 0) {
            args = new String[] {""};
        }
        // pc from the argument (or its property override) replaces the configured proxycheck.url.
        // The result is exported as a system property.
        String proxyCheckUrl = getParamOrDefault(args[0], ParamKey.pc, getAppProperty("proxycheck.url"));
        if (proxyCheckUrl != null) {
            System.setProperty("som.proxycheck.url", proxyCheckUrl);
        }
        WindowLayers.install(properties, new AlwaysOnTopListener());

        if (args.length > 0) {
            int schemeEnd = args[0].indexOf("://");
            int queryStart = args[0].indexOf("?");
            if (schemeEnd != -1 && queryStart != -1) {
                String hostPath = args[0].substring(schemeEnd + 3, queryStart);

                if (hostPath.length() > 0 && !hostPath.startsWith("ScreenRecorder")) {
                    try {
                        fetchRequestProps(args[0].substring(schemeEnd + 3));
                    }
                    catch (Throwable e)
                    {
                        Log.warn("Failed request args.");
                        System.exit(ExitCode.requestFail.ordinal());
                        return;
                    }
                }
            }
        }
        // Stored in properties so that the login and start classes receive them.
        properties.put("app.arg", args[0]);
        properties.put("app.args", Arrays.toString(args));

        // Partner info is first built from properties, which a fetched request may have filled.
        // Otherwise it comes from the jh and p parameters and is then written back into
        // properties.
        PartnerInfo partnerInfo = new PartnerInfo(properties);
        if (args.length > 0 && partnerInfo.getId() == null) {
            String jarHost = getParam(args[0], ParamKey.jh);
            String partner = getParam(args[0], ParamKey.p);
            partnerInfo = new PartnerInfo(jarHost, partner);
            if (partnerInfo.getId() != null) {
                partnerInfo.apply(properties);
            }
        }

        if (partnerInfo.getId() == null) {
            Log.warn("Failed to find partner info.");
            System.exit(ExitCode.partnerFail.ordinal());
            return;
        }
        PartnerId.setPartnerId(partnerInfo.getId());

        if (!partnerInfo.isVerified()) {
            Log.warn("Failed to verify partner.");
            System.exit(ExitCode.partnerFail.ordinal());
            return;
        }
        // Must come before any use of FileLocator.instance(), such as jar downloads and
        // syncExeVersion.
        FileLocator.init(AppDataDir.openDefault());
        Analytics.start(appMode, HtmlPaneUtils.mapOf("partner", partnerInfo.getId()));

        if (sunECError == null) {
            Log.info("Successfully registered SunEC");
        } else {
            Log.log("WARNING - Failed to register SunEC.", sunECError);
        }
        if (tlsError != null) {
            Log.log("WARNING - Failed to setup TLSv1.2 context.", tlsError);
        }
        if (dnsCacheError != null) {
            Log.log("WARNING - Failed to disable DNS caching in java.", dnsCacheError);
        }

        Log.info("Running with args: " + Arrays.toString(args));
        Log.info("som.exe.path=\"" + System.getProperty("som.exe.path") + "\"");
        Log.info("som.appdata.path=\"" + System.getProperty("som.appdata.path") + "\"");

        // validateDefaultHost returns false once it accepts a host, so the chain stops at the
        // first accepted source, checked in the order user property, somhost, som.host. The log
        // line runs only when none was accepted and Config.defaultHost keeps its value.
        if (
            validateDefaultHost("User Properties \"" + appMode + ".som.host\"", getAppProperty("som.host")) &&
            validateDefaultHost("System Properties \"somhost\"", System.getProperty("somhost")) &&
            validateDefaultHost("System Properties \"som.host\"", System.getProperty("som.host"))
        ) {
            Log.info("Starting up with default host: " + Config.defaultHost);
        }

        try {
            // A running tray reports its version through the active-version file. With no current
            // version, the expected value becomes the text <NEW INSTALL>, so a running tray is
            // asked to stop unless it recorded that same text.
            String activeVersion = ActiveVersionFile.readActiveVersion();
            if (activeVersion != null) {
                String expectedVersion = "<NEW INSTALL>";
                if (AppVersion.hasCurrentVersion()) {
                    expectedVersion = AppVersion.currentVersion();
                } else {
                    Log.info("No current version found so if tray is running we'll kill it.");
                }

                if (!activeVersion.equals(expectedVersion)) {
                    Log.log("Tray is running version that doesn't match what we want so trying to kill it before we continue (want: \"%s\", running: \"%s\")", expectedVersion, activeVersion);
                    if (!ActiveVersionFile.clearActiveVersion()) {
                        Log.warn("Failed to kill the tray so we'll continue and probably just tell it to run.");
                    }
                } else {
                    Log.log("Tray is running version that MATCHES what we want so we can continue (want: \"%s\", running: \"%s\")", expectedVersion, activeVersion);
                }
            }
        } catch (Throwable e) {
            // Failures here are only logged, and startup continues.
            Log.log("Failed to check what version tray is running.", e);
        }

        // If the handoff to a running instance succeeds, this process exits. Setting
        // som-force-launch skips the handoff and always starts locally.
        if (System.getProperty("som-force-launch") == null && AppCommandHandler.send(appMode, args)) {
            System.exit(ExitCode.success.ordinal());
        }

        // With al=true in app mode, a CommandServer answers browser callbacks through
        // BrowserRequestHandler and publishes its port under the server name.
        if (args.length > 0 && appMode.equals("app") && getParamOrDefault(args[0], ParamKey.al, "false").equalsIgnoreCase("true")) {
            Log.info("Starting app listener for browser callback...");
            new CommandServer(Config.serverName, new int[] {0}, new BrowserRequestHandler()).publishPort(Config.serverName);
        }

        // The process exits if startup still fails after startWithRetry's single retry.
        MainClass mc = startWithRetry(args);
        AppCommandHandler.start(appMode, mc);
    }

    /**
     * Returns true to mean keep looking, both for a null host and for any rejected one. Only an
     * https URL ending in the required domain is stored in Config.defaultHost, and then false is
     * returned.
     */
    private static boolean validateDefaultHost(String source, String host) {
        if (host == null) {
            return true;
        }

        if (!host.startsWith("https://")) {
            Log.warn("Rejecting default host from " + source + " since it doesn't start with https://");
            return true;
        }
        if (!host.endsWith("vendor-host.example")) {
            Log.warn("Rejecting default host from " + source + " since it doesn't end with vendor-host.example");
            return true;
        }
        Log.info("Starting up with default host from " + source + ": " + host);
        Config.defaultHost = host;
        return false;
    }

    /**
     * Layers the properties so later sources override earlier keys: bundled
     * app_default.properties, then bundled app.properties, then som.properties in the user's home
     * if present. The empty check runs before the user file, so that file alone cannot satisfy it.
     * Any read failure also exits with the properties-fail code.
     */
    private static Properties loadProperties() {
        Properties props = new Properties();
        try {
            loadPropertiesStream(props, Launcher.class.getResourceAsStream("/app_default.properties"));
            loadPropertiesStream(props, Launcher.class.getResourceAsStream("/app.properties"));
            if (props.isEmpty()) {
                throw new IllegalStateException("Failed to find any app properties!");
            }
            loadPropertiesFile(props,
                new File(System.getProperty("user.home") + File.separator + "som.properties"));
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(ExitCode.propertiesFail.ordinal());
            return props;
        }
        return props;
    }

    private static void loadPropertiesFile(Properties props, File fil) throws IOException {
        if (!fil.exists()) {
            return;
        }
        loadPropertiesStream(props, new FileInputStream(fil));
    }

    /**
     * A null stream, as getResourceAsStream gives for a missing resource, is skipped. The stream
     * is closed even when parsing fails.
     */
    private static void loadPropertiesStream(Properties props, InputStream is) throws IOException {
        if (is == null) {
            return;
        }

        try {
            props.load(is);
        } finally {
            is.close();
        }
    }

    /**
     * Keys are namespaced by mode, so in tray mode getAppProperty("startClass") reads
     * tray.startClass. properties must already be loaded.
     */
    static String getAppProperty(String key) {
        return properties.getProperty(appMode + "." + key);
    }

    /**
     * Needs a public no-argument constructor. Errors are rethrown unchecked with the original as
     * cause, so a ClassNotFoundException still leads startWithRetry into its delete-and-retry
     * path.
     */
    private static MainClass createMainClass(String className) {
        try {
            return (MainClass)Class.forName(className).newInstance();
        }
        catch (Exception e) {
            Log.log("Failed to create new MainClass: " + className, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Retries once, and only for load errors: a LoadException, or a ClassNotFoundException either
     * directly or as the immediate cause. The loaded version's folder is deleted first, so the
     * second loadAndStart cannot reuse those files. Any other error, or a second failure, exits
     * with the unknown-error code.
     */
    private static MainClass startWithRetry(String[] args) {
        try {
            return loadAndStart(args);
        }
        catch (Throwable t) {
            if (t instanceof LoadException || t instanceof ClassNotFoundException || t.getCause() instanceof ClassNotFoundException) {
                if (loadedVersion != null) {
                    if (deleteCurrentVersion(t)) {
                        try {
                            Log.info("Deleted loaded version so trying to download again for version: " + loadedVersion);
                            return loadAndStart(args);
                        }
                        catch (Throwable t2) {
                            Log.log("After delete still failing to load.", t2);
                        }
                    } else {
                        Log.warn("Not trying to load again since we failed to delete current version.");
                    }
                } else {
                    Log.warn("No version marked as loaded so can't try re-downloading.");
                }
            }
            Log.log("Failed to start " + Launcher.appMode, t);
            System.exit(ExitCode.unknownError.ordinal());
        }
        return null;
    }

    /**
     * Returns whether the folder was deleted. A false result skips the retry.
     */
    private static boolean deleteCurrentVersion(Throwable t) {
        File versionDir = AppVersion.versionDir(loadedVersion);
        Log.log("Failed to use current version folder so trying to delete: " + versionDir, t);
        try {
            FileUtil.delete(versionDir);
            return true;
        }
        catch (Exception e) {
            Log.log("Failed to delete folder for current version that couldn't load correctly: " + versionDir, e);
            return false;
        }
    }

    /**
     * The proxy selector and jars go on the class path before the login and start classes are
     * looked up by name, so classes from those jars can be found.
     */
    private static MainClass loadAndStart(String[] args) throws IOException, InterruptedException, InvocationTargetException {
        loadProxySelector();
        loadJars();

        String loginClass = getAppProperty("loginClass");
        if (loginClass != null) {
            try {
                // The login class must have a static login(Properties) method. It runs before the
                // start class is created.
                Class.forName(loginClass).getDeclaredMethod("login", Properties.class).invoke(null, properties);
            }
            catch (Exception e) {
                Log.log("Failed to run login with class: " + loginClass, e);
                throw new RuntimeException(e);
            }
        }

        MainClass mc = createMainClass(getAppProperty("startClass"));
        mc.start(args, properties);
        return mc;
    }

    /**
     * Picks the version to run and makes sure its files are in the user's root dir. Returns null
     * when the user's current version is the placeholder, which makes loadJars run an update. A
     * bundled install-dir version is copied over and made current when the user has none or it is
     * newer; for example, user 1.2 with install dir 1.3 copies 1.3. Otherwise the user's version,
     * possibly null, is returned.
     */
    static String syncExeVersion() throws IOException {
        String userVersion = null;
        try {
            userVersion = AppVersion.currentVersion();
        } catch (Exception e) {
            Log.info("No current version for user.");
        }
        if (userVersion != null && userVersion.equals(AppVersion.PLACEHOLDER_VERSION)) {
            return null;
        }
        String exeVersion = AppVersion.versionOf(new File(SomLauncher.getInstallDir()));
        if (exeVersion == null) {
            return userVersion;
        }
        if (userVersion == null || AppVersion.compareVersions(exeVersion, userVersion) > 0) {
            Log.info("Copying exe version: (user: " + userVersion + " exe: " + exeVersion + ")");
            File exeDir = AppVersion.installVersion(new File(SomLauncher.getInstallDir()), exeVersion);
            File userDir = AppVersion.installVersion(FileLocator.instance().rootDir(), exeVersion);
            final Path tgt = userDir.toPath();
            final Path src = exeDir.toPath();
            Files.walkFileTree(src, new DirectoryCopier(tgt, src));

            AppVersion.setCurrent(exeVersion);
            return exeVersion;
        }
        return userVersion;
    }

    /**
     * Runs the task on a worker thread behind the update window and blocks the caller until it
     * reports success. invokeAndWait returns once the window is shown and the thread started, so
     * the task may already be done. The emptiness check under the lock catches that case, because
     * UpdateRunner adds to the set under the same lock. On failure nothing is added and the caller
     * keeps waiting until the window's close handler ends the process.
     */
    private static void runUpdateAndWait(UpdateTask checker) throws InterruptedException, InvocationTargetException {
        final Set<Boolean> doneSet = new HashSet<>();
        EventQueue.invokeAndWait(new UpdateStarter(checker, doneSet));

        synchronized (doneSet) {
            if (doneSet.isEmpty()) {
                Log.info("=== Waiting for update thread to start...");
                doneSet.wait();
                Log.info("=== Waiting for update thread to done.");
            } else {
                Log.info("=== Update thread already finished so no waiting");
            }
        }
    }

    private static void updateOnStart() throws InterruptedException, InvocationTargetException {
        String versionCheckUrl = getAppProperty("version.check.url");
        if (versionCheckUrl == null) {
            throw new RuntimeException("Can't updateonstart without a url to check version.");
        }

        runUpdateAndWait(new UpdateCheck(versionCheckUrl));
    }

    /**
     * Called by tasks when they fail. If HttpDownloader reports IPv6 trouble and the workaround is
     * not yet active, it writes the marker file, releases the run lock so the new process can take
     * it, relaunches with the same argument and exits. The next start then sees the marker and
     * prefers IPv4. Otherwise, or if that attempt throws, the window shows the failure text with
     * the error code.
     */
    static void handleUpdateFailure(UpdateWindow window, String error) {
        if (HttpDownloader.isIpv6Broken() && !ipv6Workaround) {
            Log.info("Found IPV6 issue!!!");
            try {
                Log.info("Marking IPV6 issue found.");
                markIpv6Broken();
                if (runLock != null) {
                    Log.info("Releasing lock after IPV6 issue found.");
                    runLock.release();
                }
                Log.info("Relaunching after IPV6 issue found.");
                SomLauncher.launchApp(args[0]);
                System.exit(ExitCode.restarting.ordinal());
                return;
            } catch (Throwable t) {
                Log.log("Failed to setup bad ipv6 and relaunch!", t);
            }
        }
        window.showError(
            getAppProperty("updateonstart.failed.msg") + " (error: " + error + ")",
            getAppProperty("updateonstart.failed.button")
        );
    }

    /**
     * Jars named in the launch URL take precedence over versioned jars. Otherwise the install-dir
     * copy is synced, and an update runs when there is no usable version or updateonstart is true.
     * Syncing runs again afterwards because the update may have changed the current version.
     */
    private static void loadJars() throws IOException, InterruptedException, InvocationTargetException {
        if (loadInstallDirJars()) {
            return;
        }

        String version = syncExeVersion();
        String updateOnStart = getAppProperty("updateonstart");
        if (version == null || (updateOnStart != null && updateOnStart.equalsIgnoreCase("true"))) {
            updateOnStart();
        }

        if (devMode) {
            Log.info("NOT LOADING JARS SINCE RUNNING IN DEV");
            return;
        }

        version = syncExeVersion();
        if (version == null) {
            throw new RuntimeException("No current version for app found!");
        }

        Log.info("Loading version: " + version);
        // Set before the jars are checked, so a bad jar lets startWithRetry delete this version.
        loadedVersion = version;
        List<File> jars = AppVersion.listJars(version);
        // Keeps only tray jars in tray mode and only non-tray jars otherwise, matching tray
        // case-insensitively in the file name. For example, TrayUi.jar loads only in tray mode.
        for (Iterator<File> i = jars.iterator(); i.hasNext();) {
            File f = i.next();
            boolean isTray = f.getName().toLowerCase().contains("tray");

            if (appMode.equals("tray")) {
                if (!isTray) {
                    i.remove();
                }
            } else {
                if (isTray) {
                    i.remove();
                }
            }
        }
        // Every jar is checked before any is added, so a corrupt file fails with LoadException
        // before the class path changes for this version.
        for (File jar : jars) {
            if (!isValidZip(jar)) {
                throw new LoadException("Jar file doesn't look like valid zip so failing to load: " + jar);
            }
        }
        for (File jar : jars) {
            try {
                Log.info("Loading jar: " + jar);
                ClassPathAppender.addFileToClassPath(jar);
            } catch (Exception e) {
                throw new LoadException("Failed to load jar file: " + jar, e);
            }
        }
    }

    /**
     * Opening a ZipFile reads the archive's central directory, so truncated or non-zip files fail
     * here. Close errors are ignored.
     */
    private static boolean isValidZip(File file) {
        ZipFile zf = null;
        try {
            zf = new ZipFile(file);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (zf != null) {
                    zf.close();
                    zf = null;
                }
            } catch (IOException e) {}
        }
    }

    /**
     * Used when the argument has both jh, taken as the jar host, and jl, a comma-separated list of
     * jar names. Names found in the install dir are added from there. The rest are downloaded into
     * the app root by JarDownloader and added from it, so jl=a.jar,b.jar with only a.jar installed
     * downloads just b.jar. A true result makes loadJars skip versioned jars.
     */
    private static boolean loadInstallDirJars() throws InterruptedException, InvocationTargetException {
        if (args == null || args.length == 0) {
            return false;
        }

        String arg = args[0];
        String jarHost = getParam(arg, ParamKey.jh);
        String jars = getParam(arg, ParamKey.jl);
        if (jarHost == null || jars == null) {
            return false;
        }

        String[] jarNames = jars.split(",");
        List<String> notLoaded = new ArrayList<String>(Arrays.asList(jarNames));
        for (String jarName : jarNames) {
            File installDirFile = new File(SomLauncher.getInstallDir() + File.separator + jarName);
            if (installDirFile.exists()) {
                try {
                    Log.info("Loading jar from the install dir: " + installDirFile);
                    ClassPathAppender.addFileToClassPath(installDirFile);
                    notLoaded.remove(jarName);
                } catch (Exception e) {
                    // These are RuntimeExceptions, and loadedVersion stays null on this path, so
                    // startWithRetry exits instead of retrying.
                    throw new RuntimeException("Failed to load jar file: " + installDirFile, e);
                }
            }
        }

        String[] needDownload = notLoaded.toArray(new String[0]);
        downloadJars(jarHost, needDownload);

        for (String jarName : needDownload) {
            File jar = FileLocator.instance().resolve(jarName, "");
            try {
                Log.info("Loading jar: " + jar);
                ClassPathAppender.addFileToClassPath(jar);
            } catch (Exception e) {
                throw new RuntimeException("Failed to load jar file: " + jar, e);
            }
        }

        // Passes the raw jl list text, not a version name.
        AppVersion.markVersionLoaded(jars);
        return true;
    }

    private static String getParam(String s, ParamKey key) {
        return getParamOrDefault(s, key, null);
    }

    private static String getParamOrDefault(String s, ParamKey key, String def) {
        if (Launcher.properties != null) {
            String value = Launcher.properties.getProperty("som.*.app.param." + key.name());
            if (value != null) {
                if (key == ParamKey.jh) {
                    value = value.startsWith("http") ? value : "http://" + value;
                }
                return value;
            }
        }

        // a key counts only where a parameter starts, so "url=" is no "rl="
        int pos = s.indexOf("?" + key + "=");
        if (pos == -1) {
            pos = s.indexOf("&" + key + "=");
        }
        if (pos == -1) {
            return def;
        }
        pos += (key + "=").length() + 1;
        int pos2 = s.indexOf("&", pos);

        // The value runs to the next & or to the end, and is URL-decoded.
        String value = HtmlPaneUtils.urlDecode((pos2 > 0) ? s.substring(pos, pos2) : s.substring(pos));
        if (key == ParamKey.jh) {
            value = value.startsWith("http") ? value : "http://" + value;
        }

        return value;
    }

    private static void downloadJars(String jarHost, String... whatJars)
            throws InterruptedException, InvocationTargetException {
        runUpdateAndWait(new JarDownloader(whatJars, jarHost));
    }

    /**
     * Adds the optional proxy-selector.jar from the install dir, with rhino-1.7.14.jar added
     * before it when present. proxyLoaded is set before the existence check, so this runs once per
     * process even across the retry. Load errors are only logged, so startup goes on without these
     * jars.
     */
    private static void loadProxySelector() {
        if (proxyLoaded) {
            return;
        }
        proxyLoaded = true;
        File proxyJar = new File(SomLauncher.getInstallDir() + File.separator + "proxy-selector.jar");
        if (!proxyJar.exists()) {
            return;
        }

        File rhinoJar = new File(SomLauncher.getInstallDir() + File.separator + "rhino-1.7.14.jar");
        if (rhinoJar.exists()) {
            try {
                Log.info("Loading rhino-1.7.14 jar: " + rhinoJar);
                ClassPathAppender.addFileToClassPath(rhinoJar);
            } catch (Exception e) {
                Log.log("Failed to load rhino-1.7.14 jar.", e);
            }
        }

        try {
            Log.info("Loading proxy selector jar: " + proxyJar);
            ClassPathAppender.addFileToClassPath(proxyJar);
        } catch (Exception e) {
            Log.log("Failed to load proxy selector jar.", e);
        }
    }

    private static void fetchRequestProps(String url)
            throws InterruptedException, InvocationTargetException {
        if (url.startsWith("s/")) {
            url = "https://" + url.substring(2);
        } else if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        runUpdateAndWait(new RequestLoader(url));
    }

    /**
     * Kept in the temp dir so it outlasts this process and is seen by the static block of the next
     * launch.
     */
    private static File ipv6MarkerFile() {
        return new File(System.getProperty("java.io.tmpdir") + File.separator + "som_ipv6_no_work.tmp");
    }

    private static void markIpv6Broken() throws IOException {
        File marker = ipv6MarkerFile();
        Log.info("Marking bad IPV6 by touching file: " + marker.getPath());
        FileOutputStream fos = new FileOutputStream(marker);
        // Only the file's existence is checked, so its content is irrelevant.
        fos.write(1);
        fos.close();
    }

    private static boolean isIpv6Broken() {
        return ipv6MarkerFile().exists();
    }

    static UpdateWindow updateWindow;

    static {
        // The static block runs at class load, before main. Failures are stored in fields for main
        // to log.
        setVersionProperty();
        // Applies only on Windows, and only when an earlier run left the marker.
        if (Platform.isWindows() && isIpv6Broken()) {
            System.setProperty("java.net.preferIPv4Stack", "true");
            ipv6Workaround = true;
        }
        try {
            // A TTL of 0 stops the JVM from caching successful DNS lookups.
            Security.setProperty("networkaddress.cache.ttl" , "0");
        } catch (Exception e) {
            dnsCacheError = e;
        }
        try {
            // SunEC is loaded by reflection, so a JVM without it only records the error.
            Security.addProvider((Provider)Class.forName("sun.security.ec.SunEC", true, HttpDownloader.class.getClassLoader()).newInstance());
        } catch (Exception e) {
            sunECError = e;
        }

        System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2");
        try {
            // Null arguments make the default SSL context use default key managers, trust managers
            // and randomness, with TLSv1.2.
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, null, null);
            SSLContext.setDefault(sc);
        } catch (Exception e) {
            tlsError = e;
        }
    }

    private static void setVersionProperty() {
        System.setProperty("som.appmain.jar.version", AppVersion.jarVersion(Launcher.class));
    }
}

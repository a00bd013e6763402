/*
 * Finds the executable and app data folder from system properties and starts the application as a
 * separate process. Paths arrive in properties with the marker -!SPACE!- in place of each space.
 * Developer mode is fixed once, from the class path, when the class loads. In that mode getExeFile
 * checks the configured path and may swap between two known install layouts, and launchApp starts
 * a JVM built from the running one's settings instead of the executable. The argument list for
 * that JVM is built on the first such launch and then reused.
 */
package appmain;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

public class SomLauncher {
    private static final String SCREENCAST_APP_PATH = System.getProperty("user.home") + "/Applications/Capturely v2.0.app";
    private static final String LAUNCHER_APP_PATH = System.getProperty("user.home") + "/Applications/Screen Recorder Launcher.app";
    /**
     * Developer mode means the class path holds idea_rt.jar or a development build output folder,
     * written with either slash style. The value never changes after class loading.
     */
    private static final boolean runningInIdea = System.getProperty("java.class.path").contains("idea_rt.jar");
    private static final boolean runningFromDevTree = System.getProperty("java.class.path").contains("/SOM-App/out/production/CapturelyApp") || System.getProperty("java.class.path").contains("\\SOM-App\\out\\production\\CapturelyApp");
    private static final boolean developerMode = runningInIdea || runningFromDevTree;
    /**
     * Raw list shared by every developer launch, holding the java command, the JVM options and the
     * class path but no main class or arguments. Each call appends those to its own copy.
     */
    private static ArrayList launchArgsCache = null;

    public static String getInstallDir() {
        return getInstallDirOrDefault(null);
    }

    /**
     * Uses the executable's parent folder with a trailing separator. If that folder does not
     * exist, the given default is returned unchanged; getInstallDir passes null as that default.
     * getExeFile throws when som.exe.path is unset.
     */
    public static String getInstallDirOrDefault(String defaultDir) {
        String installDir = getExeFile().getParent();
        if (!installDir.endsWith(File.separator)) {
            installDir = installDir + File.separator;
        }

        if (!(new File(installDir)).exists()) {
            installDir = defaultDir;
        }

        return installDir;
    }

    public static String getAppDataPath() {
        String property = System.getProperty("som.appdata.path");
        // A missing property and the value error, in any case, both mean no path. A path that does
        // not exist on disk also yields null.
        if (property != null && !property.equalsIgnoreCase("error")) {
            String appDataPath = property.replace("-!SPACE!-", " ");
            if (!(new File(appDataPath)).exists()) {
                appDataPath = null;
            }

            return appDataPath;
        } else {
            return null;
        }
    }

    public static boolean isMacLauncher() {
        return System.getProperty("som.mac.launcher") != null;
    }

    /**
     * Developer mode launches from the running JVM. Otherwise the executable is resolved first, so
     * a bad som.exe.path throws before the platform check. Windows runs the quoted executable with
     * the arguments appended, in the executable's own folder. Any platform other than Windows and
     * macOS throws.
     */
    public static ProcessRunner launchApp(String args) throws IOException {
        ProcessRunner runner = null;
        if (developerMode) {
            runner = launchFromIde(true, args);
        } else {
            File exeFile = getExeFile();
            String command;
            if (Platform.isWindows()) {
                command = ProcessRunner.quoteArg(exeFile.getPath()) + " " + args;
                runner = new ProcessRunner(command, new File(exeFile.getParent()), false);
            } else {
                String appBundle;
                if (!Platform.isMac()) {
                    throw new IllegalStateException("No way to launch app for platform: " + Platform.getPlatformName());
                }

                // On macOS the bundle path comes from som.mac.app with the inner tray bundle
                // segment cut out. The -n flag of open starts a new instance even if one is
                // already running, and everything after --args is passed to it.
                String openCommand = "open -n -a ";
                command = System.getProperty("som.mac.app");
                appBundle = command.replace("/Contents/app/SOMTray.app/Contents/..", "");
                openCommand = openCommand + ProcessRunner.quoteArg(appBundle) + " --args " + args;
                runner = new ProcessRunner(openCommand, new File(exeFile.getParent()), false);
            }
        }

        return runner;
    }

    public static File getExeFile() {
        String exePath = System.getProperty("som.exe.path");
        if (exePath == null) {
            throw new IllegalStateException("No som.exe.path set in system properties!");
        } else {
            exePath = exePath.replace("-!SPACE!-", " ");
            File file = new File(exePath);
            String firstPath;
            Path path;
            // In developer mode on macOS, the path must end, ignoring case, in one of two layout
            // tails. If the folder holding it is missing, the tail is swapped for the other one,
            // and the swap is logged. If the folder still does not exist after both checks, the
            // configuration is reported as wrong.
            if (Platform.isMac() && isDeveloperMode()) {
                firstPath = "Contents/SOM/XXXNOEXE";
                String secondPath = "Contents/app/XXXNOEXE";
                String lowerPath = file.toString().toLowerCase();
                boolean unexpectedPath = true;
                if (lowerPath.endsWith(firstPath.toLowerCase())) {
                    unexpectedPath = false;
                }

                if (lowerPath.endsWith(secondPath.toLowerCase())) {
                    unexpectedPath = false;
                }

                if (unexpectedPath) {
                    throw new IllegalStateException("SOM Developer IDE Run Configuration \"som.exe.path\" is not correct.  It is expected to end in \"" + firstPath + "\" or \"" + secondPath + "\".  som.exe.path is " + exePath);
                }

                // path is used only for the existence tests, resolved three levels up to the
                // bundle. The returned file is rebuilt by replacing the tail in the original
                // string.
                path = file.toPath();
                if (!Files.exists(path.getParent()) && path.endsWith(firstPath)) {
                    path = path.resolve("../../../" + secondPath).normalize();
                    file = new File(exePath.replace(firstPath, secondPath));
                    Log.print("SOM Developer environment detected and converted \"" + firstPath + "\" to \"" + secondPath + "\".");
                }

                if (!Files.exists(path.getParent()) && path.endsWith(secondPath)) {
                    path = path.resolve("../../../" + firstPath).normalize();
                    file = new File(exePath.replace(secondPath, firstPath));
                    Log.print("SOM Developer environment detected and converted \"" + secondPath + "\" to \"" + firstPath + "\".");
                }

                if (!Files.exists(path.getParent())) {
                    throw new IllegalStateException("SOM Developer IDE Run Configuration \"som.exe.path\" doesn't exist: " + exePath + ".  Maybe you need to install the local SOM application bundle?  (Like:  https://capturely.example/download )");
                }
            }

            // On Windows in developer mode, a missing executable whose path ends, ignoring case
            // and with slashes unified, in one install location is moved to the other location
            // under the same drive root. A path that still does not exist throws.
            if (Platform.isWindows() && isDeveloperMode()) {
                firstPath = "Program Files (x86)/Capturely/v2/Capturely.exe";
                String secondPath = "Program Files/Capturely/v2_JRE14/Capturely.exe";
                path = file.toPath();
                if (!Files.exists(path) && path.toString().toLowerCase().replace("\\", "/").endsWith(firstPath.toLowerCase())) {
                    path = Paths.get(path.getRoot().toString(), secondPath).normalize();
                    file = path.toFile();
                    Log.print("SOM Developer environment detected and converted \"" + firstPath + "\" to \"" + secondPath + "\".");
                }

                if (!Files.exists(path) && path.toString().toLowerCase().replace("\\", "/").endsWith(secondPath.toLowerCase())) {
                    path = Paths.get(path.getRoot().toString(), firstPath).normalize();
                    file = path.toFile();
                    Log.print("SOM Developer environment detected and converted \"" + secondPath + "\" to \"" + firstPath + "\".");
                }

                if (!Files.exists(path)) {
                    throw new IllegalStateException("SOM Developer IDE Run Configuration \"som.exe.path\" doesn't exist: " + path + ".  Maybe you need to install the local SOM application?  (Like:  https://capturely.example/download )");
                }
            }

            String secondPath;
            if (Platform.isWindows() && isDeveloperMode()) {
                firstPath = "Program Files (x86)/Capturely/v2/Capturely.exe";
                secondPath = "Program Files/Capturely/v2_JRE14/Capturely.exe";
                path = file.toPath();
                if (!Files.exists(path) && path.toString().toLowerCase().replace("\\", "/").endsWith(firstPath.toLowerCase())) {
                    path = Paths.get(path.getRoot().toString(), secondPath).normalize();
                    file = path.toFile();
                    Log.print("SOM Developer environment detected and converted \"" + firstPath + "\" to \"" + secondPath + "\".");
                }

                if (!Files.exists(path) && path.toString().toLowerCase().replace("\\", "/").endsWith(secondPath.toLowerCase())) {
                    path = Paths.get(path.getRoot().toString(), firstPath).normalize();
                    file = path.toFile();
                    Log.print("SOM Developer environment detected and converted \"" + secondPath + "\" to \"" + firstPath + "\".");
                }

                if (!Files.exists(path)) {
                    throw new IllegalStateException("SOM Developer IDE Run Configuration \"som.exe.path\" doesn't exist: " + path + ".  Maybe you need to install the local SOM application?  (Like:  https://capturely.example/download )");
                }
            }

            if (Platform.isWindows() && isDeveloperMode()) {
                firstPath = "Program Files (x86)/Capturely/v2/Capturely.exe";
                secondPath = "Program Files/Capturely/v2_JRE14/Capturely.exe";
                path = file.toPath();
                if (!Files.exists(path) && path.toString().toLowerCase().replace("\\", "/").endsWith(firstPath.toLowerCase())) {
                    path = Paths.get(path.getRoot().toString(), secondPath).normalize();
                    file = path.toFile();
                    Log.print("SOM Developer environment detected and converted \"" + firstPath + "\" to \"" + secondPath + "\".");
                }

                if (!Files.exists(path) && path.toString().toLowerCase().replace("\\", "/").endsWith(secondPath.toLowerCase())) {
                    path = Paths.get(path.getRoot().toString(), firstPath).normalize();
                    file = path.toFile();
                    Log.print("SOM Developer environment detected and converted \"" + secondPath + "\" to \"" + firstPath + "\".");
                }

                if (!Files.exists(path)) {
                    throw new IllegalStateException("SOM Developer IDE Run Configuration \"som.exe.path\" doesn't exist: " + path + ".  Maybe you need to install the local SOM application?  (Like:  https://capturely.example/download )");
                }
            }

            return file;
        }
    }

    /**
     * The app flag only changes the log text. The first call captures this JVM's java binary, a
     * marker property, an optional debug agent, the JVM options and the class path, and later
     * calls reuse them.
     */
    private static ProcessRunner launchFromIde(boolean app, String args) throws IOException {
        Log.printf("Asked to launch the %s.  Detected that IntelliJ is running this code, so the launching will not be done from the SOM installation directory but instead from the IDE location.", app ? "app" : "tray");
        if (null == launchArgsCache) {
            //Only calculate this static list once.  All the work below is redundant after the first.
            launchArgsCache = new ArrayList();
            Path javaHome = Paths.get(System.getProperty("java.home"));
            String javaRelativePath = "bin" + File.separator + "java";
            Path javaBinary = javaHome.resolve(javaRelativePath);
            String javaCommand = javaBinary.toString();
            if (Platform.isMac()) {
                javaCommand = javaCommand.replace(" ", "\\ ");
            }

            launchArgsCache.add(javaCommand);
            launchArgsCache.add("-Dsom.debug.launchedFromIde=true");
            // Setting som.debug.remote to true, in any case, makes the child wait for a debugger
            // on port 5005 before running.
            String remoteDebug = System.getProperty("som.debug.remote", "false");
            if (remoteDebug.equalsIgnoreCase("true")) {
                String debugAgent = "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=5005";
                Log.printf("Launching with remote debug enabled via:  %s%n    Remote process will be suspended until IntelliJ Remote Debug Run Configuration is launched, which will respect break points currently set in the source code listing.", debugAgent);
                launchArgsCache.add(debugAgent);
            }

            // This JVM's options are copied except for -agentlib, -javaagent and file encoding
            // flags. The child therefore does not load the parent's agents again, and the debug
            // agent added above is its only -agentlib option.
            for (String inputArgument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
                boolean skip = false;
                if (inputArgument.startsWith("-agentlib:")) {
                    skip = true;
                }

                if (!skip && inputArgument.startsWith("-javaagent:")) {
                    skip = true;
                }

                if (!skip && inputArgument.startsWith("-Dfile.encoding")) {
                    skip = true;
                }

                if (!skip) {
                    launchArgsCache.add(inputArgument);
                }
            }

            String classPath = System.getProperty("java.class.path");
            launchArgsCache.add("-classpath");
            launchArgsCache.add(classPath);
        }

        // Each launch copies the cached list and appends the main class and, when non-empty, the
        // whole args string as a single element, so spaces in it do not split it into several
        // elements here.
        ArrayList commandList = new ArrayList(launchArgsCache);
        commandList.add("ScreencastOMatic");
        if (null != args && !args.isEmpty()) {
            commandList.add(args);
        }

        String[] command = (String[])commandList.toArray(new String[0]);
        return new ProcessRunner(command, null, null);
    }

    public static boolean isDeveloperMode() {
        return developerMode;
    }
}

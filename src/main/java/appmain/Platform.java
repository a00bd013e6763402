/*
 * Reads os.arch, os.name, os.version and java.version once when the class loads and keeps them in
 * static flags. Those flags answer the OS and architecture checks. On Windows, getOsVersion and
 * getOsProductName also look up the registry ProductName through RegistryQuery.cachedQueryValue.
 * When that value contains "Windows 10", it overrides the JVM-reported version and name.
 * getPlatformName combines the flags into one of five short names.
 */
package appmain;

/**
 * Generic platform code.
 */
@SuppressWarnings("WeakerAccess")
public class Platform {
    private static String arch = System.getProperty("os.arch").toLowerCase();
    private static String osName = System.getProperty("os.name").toLowerCase();
    private static String osVersion = System.getProperty("os.version");
    private static boolean windows = osName.contains("win");
    private static boolean mac = osName.startsWith("mac os x") || osName.contains("macos");
    /**
     * Anything that is not Windows or Mac counts as Linux, including other Unix systems.
     */
    private static boolean linux = !windows && !mac;
    @SuppressWarnings("SpellCheckingInspection")
    private static boolean java8 = System.getProperty("java.version").startsWith("1.8");
    @SuppressWarnings("SpellCheckingInspection")
    private static boolean java7 = System.getProperty("java.version").startsWith("1.7");
    @SuppressWarnings("SpellCheckingInspection")
    private static boolean java6 = System.getProperty("java.version").startsWith("1.6");
    @SuppressWarnings("SpellCheckingInspection")
    private static boolean java5 = System.getProperty("java.version").startsWith("1.5");

    public static boolean isWindows() {
        return windows;
    }

    public static boolean isMac() {
        return mac;
    }

    /**
     * Checks for the possiblity that windows xp is being used.
     */
    public static boolean isWindowsXp() {
        // Windows XP reports a 5.x version, such as 5.1. Any version starting with "5" matches,
        // which is why this only flags a possibility.
        return isWindows() && getOsVersion().startsWith("5");
    }

    /**
     * Based on the os.arch property reported by the JVM.
     */
    public static boolean is64Bit() {
        // Matches values such as "amd64" and "x86_64".
        return arch.contains("64");
    }

    public static boolean isPowerPc() {
        return arch.equals("ppc");
    }

    /**
     * Gets the OS version, reporting 10.0 when the Windows product name is Windows 10.
     */
    public static String getOsVersion() {
        String productName = readWindowsProductName();
        if (productName != null) {
            if (productName.contains("Windows 10")) {
                return "10.0";
            }
        }
        return osVersion;
    }

    public static String getOsProductName() {
        String productName = readWindowsProductName();
        if (productName != null && productName.contains("Windows 10")) {
            return productName;
        }

        return System.getProperty("os.name");
    }

    private static String readWindowsProductName() {
        if (!isWindows()) {
            return null;
        }
        try {
            // A registry failure is logged and returns null, so callers fall back to the JVM
            // system properties.
            return RegistryQuery.cachedQueryValue(
                    "HKEY_LOCAL_MACHINE\\",
                    "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "ProductName");
        } catch (Exception e) {
            Log.error("Failed to get windows product name", e);
            return null;
        }
    }

    public static String getPlatformName() {
        if (isMac()) {
            return isPowerPc() ? "macppc" : "mac";
        } else if (isWindows()) {
            return "win";
        }
        // Reached for every non-Mac, non-Windows system, split by the os.arch 64-bit check.
        return is64Bit() ? "linux64" : "linux";
    }
}

package appmain;

/**
 * Flags the Mac launcher passes as system properties.
 */
public class Flags {
    /**
     * True when the Mac launcher set som.flag, asking this launcher to do nothing.
     */
    public static boolean isSet() {
        return System.getProperty("som.flag") != null;
    }
}

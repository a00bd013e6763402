package appmain;

/**
 * The browsers BrowserLauncher can open a URL in; DEFAULT is the system's.
 */
public enum Browser {
    DEFAULT,
    SAFARI,
    FIREFOX,
    CHROME,
    IE,
    EDGE
}

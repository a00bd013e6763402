package appmain;

/**
 * Texts added for screen readers.
 */
class AccessibilityText {
    /**
     * Said after a web link's text.
     */
    static String linkSuffix() {
        return "(opens in browser)";
    }
}

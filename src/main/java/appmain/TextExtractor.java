package appmain;

/**
 * Turns document text into readable text.
 */
class TextExtractor {
    /**
     * Runs of white space become one space, and the ends are trimmed.
     */
    static String extractText(String text) {
        return text.replaceAll("\\s+", " ").trim();
    }
}

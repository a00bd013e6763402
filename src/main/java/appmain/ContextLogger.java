/*
 * Formats messages for Log, adding an optional prefix and a chained, space-separated list of
 * key:value pairs in parentheses. For example, new ContextLogger("dl").addContext("id",
 * 5).addContext("n", "x").log("start") logs "dl: start (id:5 n:x)". The no-argument constructor
 * leaves the prefix empty, so the text starts with a space.
 */
package appmain;

/**
 * Logger that includes context in the format of key value pairs.
 */
public class ContextLogger {
    private String prefix = "";
    private String context = "";

    public ContextLogger() {
    }

    public ContextLogger(String prefix) {
        this.prefix = prefix + ":";
    }

    public ContextLogger addContext(String key, Object value) {
        // Adds a separating space only between pairs, never before the first one.
        if (context.length() > 0) {
            context += " ";
        }
        context += key + ":" + value;
        return this;
    }

    public void log(Object message) {
        Log.info(contextText(message.toString()));
    }

    public void logFormat(String message, Object... params) {
        // Drop a trailing %n.
        if (message.endsWith("%n")) {
            message = message.substring(0, message.length() - 2);
        }
        log(String.format(message, params));
    }

    public void error(Throwable e) {
        error("", e);
    }

    public void error(String message, Throwable e) {
        Log.error(contextText(message), e);
    }

    /**
     * Logs the message with its context.
     */
    public void withContext(String message) {
        log(message);
    }

    private String contextText(String message) {
        if (context != null && !context.isEmpty()) {
            return prefix + " " + message + " (" + context + ")";
        } else {
            return prefix + " " + message;
        }
    }
}

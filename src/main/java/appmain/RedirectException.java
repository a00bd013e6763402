package appmain;

/**
 * Thrown by a request handler to send the request elsewhere.
 */
public class RedirectException extends RuntimeException {
    public final String location;

    public RedirectException(String location) {
        super("Redirect to: " + location);
        this.location = location;
    }
}

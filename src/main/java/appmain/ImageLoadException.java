package appmain;

/**
 * An image that could not be read.
 */
public class ImageLoadException extends RuntimeException {
    public ImageLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}

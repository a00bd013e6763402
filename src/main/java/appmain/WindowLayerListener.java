package appmain;

/**
 * Told when a window should drop below other windows, or come back on top.
 */
public interface WindowLayerListener {
    void lowerWindow();

    void raiseWindow();
}

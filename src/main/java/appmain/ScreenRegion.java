package appmain;

import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

/**
 * A rectangle in screen coordinates on the screen of a graphics configuration.
 */
public class ScreenRegion {
    public final GraphicsConfiguration graphicsConfiguration;
    public final Rectangle bounds;

    public ScreenRegion(GraphicsConfiguration graphicsConfiguration, Rectangle bounds) {
        this.graphicsConfiguration = graphicsConfiguration;
        this.bounds = bounds;
    }
}

/*
 * Wraps an image's width and height in a Dimension, read without an observer.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Image;

public class DimensionUtil {
    public static Dimension getSize(Image image) {
        return new Dimension(image.getWidth(null), image.getHeight(null));
    }
}

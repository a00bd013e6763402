/*
 * Keeps a shadow rendered at a pixel scale and presents it at logical size: getGraphics multiplies
 * drawing by scale, while draw, getWidth and getHeight divide by it. For example, a 60-pixel-wide
 * image at scale 2 reports width 30 and is drawn at half its pixel size.
 */
package appmain;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * A rendered shadow: pixels at a scale, drawn at its logical size.
 */
public class ShadowImage implements ImageSourceApi {
    private final BufferedImage image;
    private final float scale;

    public ShadowImage(BufferedImage image, float scale) {
        this.image = image;
        this.scale = scale;
    }

    public BufferedImage getImage() {
        return image;
    }

    /**
     * Draws into the shadow in logical units.
     */
    public Graphics2D getGraphics() {
        Graphics2D g = image.createGraphics();
        g.scale(scale, scale);
        return g;
    }

    @Override
    public void draw(Graphics2D graphics2D) {
        graphics2D.drawImage(image, AffineTransform.getScaleInstance(1 / scale, 1 / scale), null);
    }

    @Override
    public int getWidth() {
        // The result is rounded to the nearest whole number, so 31 pixels at scale 2 gives
        // Math.round(15.5f), which is 16.
        return Math.round(image.getWidth() / scale);
    }

    @Override
    public int getHeight() {
        return Math.round(image.getHeight() / scale);
    }

    @Override
    public float getScale() {
        return scale;
    }
}

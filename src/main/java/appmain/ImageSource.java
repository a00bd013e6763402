/*
 * Adapts a plain AWT Image to the ImageSourceApi drawing contract, drawing it at the origin at a
 * fixed scale of 1.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;

public class ImageSource implements ImageSourceApi {
    Image image;
    Dimension size;

    public ImageSource(Image image) {
        this.image = image;
    }

    @Override
    public void draw(Graphics2D graphics2D) {
        graphics2D.drawImage(this.getImage(), 0, 0, null);
    }

    /**
     * Width and height share one size lookup, made on first use and then cached, so a later change
     * of image keeps the old size.
     */
    @Override
    public int getWidth() {
        if (this.size == null) {
            this.size = DimensionUtil.getSize(this.getImage());
        }
        return this.size.width;
    }

    @Override
    public int getHeight() {
        if (this.size == null) {
            this.size = DimensionUtil.getSize(this.getImage());
        }
        return this.size.height;
    }

    @Override
    public float getScale() {
        return 1.0f;
    }

    public Image getImage() {
        return this.image;
    }
}

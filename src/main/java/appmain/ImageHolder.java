package appmain;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * An image's size and its live int pixels, read as ARGB, with the scale it was rendered at.
 */
public class ImageHolder {
    public int width;
    public int height;
    public int[] pixels;
    public float scale = 1;

    /**
     * An int RGB or ARGB image shares its own pixel buffer; any other is first redrawn into ARGB.
     */
    public static ImageHolder fromImage(BufferedImage image) {
        boolean intBacked = ImageUtils.isIntArgbImage(image) || image.getType() == BufferedImage.TYPE_INT_RGB;
        if (!intBacked) {
            BufferedImage argb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = argb.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            image = argb;
        }
        ImageHolder holder = new ImageHolder();
        holder.width = image.getWidth();
        holder.height = image.getHeight();
        holder.pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        return holder;
    }
}

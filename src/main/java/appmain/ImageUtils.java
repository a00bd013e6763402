/*
 * Static helpers for building, copying, loading, rendering and shadowing AWT images. Raw int pixel
 * arrays become BufferedImages through the two create methods, and cloneImage uses them to make
 * independent copies. Resource and stream loading goes through ImageIO with the first reader for a
 * suffix. renderToImage turns any ImageSourceApi into an ImageHolder, reusing an existing image
 * when the scale is 1, and applyShadow cuts the source out of a drop shadow.
 */
package appmain;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class ImageUtils {
    /**
     * The caller's array is wrapped without copying, so pixels written to the image land in the
     * array. The default model packs non-premultiplied alpha, red, green and blue into each int.
     * The array must hold at least width times height entries.
     */
    public static BufferedImage createArgbImage(int[] array, Dimension size) {
        ColorModel colorModel = ColorModel.getRGBdefault();
        DataBufferInt dataBufferInt = new DataBufferInt(array, array.length);
        WritableRaster writableRaster = Raster.createWritableRaster(colorModel.createCompatibleSampleModel(size.width, size.height), dataBufferInt, null);
        return new BufferedImage(colorModel, writableRaster, false, null);
    }

    public static BufferedImage createRgbImage(int[] array, Dimension size) {
        // The three masks pick out the red, green and blue bytes and no alpha mask is given, so
        // the top byte of each int is ignored and every pixel is opaque.
        DirectColorModel directColorModel = new DirectColorModel(32, 16711680, 65280, 255);
        DataBufferInt dataBufferInt = new DataBufferInt(array, array.length);
        WritableRaster writableRaster = Raster.createWritableRaster(directColorModel.createCompatibleSampleModel(size.width, size.height), dataBufferInt, null);
        return new BufferedImage(directColorModel, writableRaster, false, null);
    }

    public static ImageHolder renderToImage(ImageSourceApi imageSourceApi, boolean scaled) {
        // The source's own scale is capped by the screen scale, so a source at 2 on a 1.5 screen
        // renders at 1.5. When the result is exactly 1, an ImageSource already holding a
        // BufferedImage, or a ShadowImage, is wrapped directly with no redraw.
        float scale = Math.min(imageSourceApi.getScale(), DisplayUtil.getScreenScale());
        if (imageSourceApi instanceof ImageSource && scale == 1.0f) {
            Image image = ((ImageSource) imageSourceApi).getImage();
            if (image instanceof BufferedImage) {
                return wrapImage((BufferedImage) image);
            }
        } else if (imageSourceApi instanceof ShadowImage && scale == 1.0f) {
            return wrapImage(((ShadowImage) imageSourceApi).getImage());
        }
        int width;
        int height;
        // Scaled sizes round to the nearest pixel: a width of 101 at scale 1.5 gives 151.5, plus
        // 0.5, truncated to 152. Unscaled output keeps the source's size, yet the holder still
        // records the capped scale. A zero size makes the BufferedImage constructor throw.
        if (scaled) {
            width = (int) (imageSourceApi.getWidth() * scale + 0.5);
            height = (int) (imageSourceApi.getHeight() * scale + 0.5);
        } else {
            width = imageSourceApi.getWidth();
            height = imageSourceApi.getHeight();
        }
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = bufferedImage.createGraphics();
        if (scaled) {
            graphics.scale(scale, scale);
        }
        imageSourceApi.draw(graphics);
        graphics.dispose();
        ImageHolder holder = wrapImage(bufferedImage);
        holder.scale = scale;
        return holder;
    }

    public static ImageHolder wrapImage(BufferedImage bufferedImage) {
        return ImageHolder.fromImage(bufferedImage);
    }

    public static BufferedImage copyImage(BufferedImage bufferedImage) {
        return cloneImage(bufferedImage, false);
    }

    /**
     * A null image returns null. With redraw, the copy keeps the source's type, which the
     * BufferedImage constructor rejects for TYPE_CUSTOM. Without redraw, int ARGB and int RGB
     * images get a copy of the holder's pixel array, wrapped in a new image that shares no pixel
     * storage with the original.
     */
    public static BufferedImage cloneImage(BufferedImage bufferedImage, boolean redraw) {
        if (bufferedImage == null) {
            return null;
        }
        if (redraw) {
            BufferedImage copy = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), bufferedImage.getType());
            Graphics2D graphics = copy.createGraphics();
            graphics.drawImage(bufferedImage, 0, 0, null);
            graphics.dispose();
            return copy;
        }
        if (isIntArgbImage(bufferedImage)) {
            int[] pixels = wrapImage(bufferedImage).pixels;
            int[] array = new int[pixels.length];
            System.arraycopy(pixels, 0, array, 0, pixels.length);
            return createArgbImage(array, new Dimension(bufferedImage.getWidth(), bufferedImage.getHeight()));
        }
        if (bufferedImage.getType() == BufferedImage.TYPE_INT_RGB) {
            // The pixels are copied here too.
            int[] pixels = wrapImage(bufferedImage).pixels.clone();
            return createRgbImage(pixels, new Dimension(bufferedImage.getWidth(), bufferedImage.getHeight()));
        }
        // Any other type is redrawn into TYPE_INT_ARGB, the type isIntArgbImage accepts.
        BufferedImage copy = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(bufferedImage, 0, 0, null);
        return copy;
    }

    /**
     * Resource paths resolve relative to this class's package unless they start with a slash.
     * Every failure, including a missing resource, ends up as an ImageLoadException. A null stream
     * fails in readImage and again in the close call, and the outer catch wraps whichever
     * exception escapes.
     */
    public static BufferedImage loadImage(String type, String resourcePath) {
        try {
            InputStream resourceAsStream = ImageUtils.class.getResourceAsStream(resourcePath);
            try {
                return readImage(type, resourceAsStream);
            } finally {
                resourceAsStream.close();
            }
        } catch (Exception ex) {
            throw new ImageLoadException("Failed to read " + type + " from resource: " + resourcePath, ex);
        }
    }

    public static Dimension loadDimension(String type, String resourcePath) {
        try {
            InputStream resourceAsStream = ImageUtils.class.getResourceAsStream(resourcePath);
            // The SVG branch is chosen by the path's extension, not by type. Its runtime errors
            // are printed, rethrown and then wrapped like any other failure.
            if (resourcePath != null && resourcePath.toLowerCase().endsWith(".svg")) {
                try {
                    return new SVGImage(resourceAsStream).getSize();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    throw ex;
                } finally {
                    resourceAsStream.close();
                }
            }
            try {
                return readDimension(type, resourceAsStream);
            } finally {
                resourceAsStream.close();
            }
        } catch (Exception ex2) {
            throw new ImageLoadException("Failed to read " + type + " from resource: " + resourcePath, ex2);
        }
    }

    public static Dimension readDimension(String type, InputStream inputStream) {
        try {
            // Turning off the ImageIO cache keeps stream reading in memory rather than in a
            // temporary file. Only the first reader for the suffix is tried, and only image index
            // 0 is measured, through getWidth and getHeight, with no call to read.
            ImageIO.setUseCache(false);
            Iterator<ImageReader> imageReadersBySuffix = ImageIO.getImageReadersBySuffix(type);
            if (!imageReadersBySuffix.hasNext()) {
                throw new IllegalStateException("No readers found for type " + type);
            }
            ImageReader imageReader = imageReadersBySuffix.next();
            imageReader.setInput(ImageIO.createImageInputStream(inputStream));
            int width = imageReader.getWidth(0);
            int height = imageReader.getHeight(0);
            return new Dimension(width, height);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Failed to read " + type + " from stream.", ex);
        }
    }

    public static BufferedImage readImage(String type, InputStream inputStream) {
        try {
            ImageIO.setUseCache(false);
            Iterator<ImageReader> imageReadersBySuffix = ImageIO.getImageReadersBySuffix(type);
            if (!imageReadersBySuffix.hasNext()) {
                throw new IllegalStateException("No readers found for type " + type);
            }
            ImageReader imageReader = imageReadersBySuffix.next();
            imageReader.setInput(ImageIO.createImageInputStream(inputStream));
            // The decoded first image is redrawn into one created by the default screen
            // configuration with the same transparency. In a headless environment that screen
            // lookup throws, and the catch reports it as an IllegalArgumentException.
            return toCompatibleImage(imageReader.read(0));
        } catch (Exception ex) {
            throw new IllegalArgumentException("Failed to read " + type + " from stream.", ex);
        }
    }

    private static BufferedImage toCompatibleImage(BufferedImage bufferedImage) {
        BufferedImage compatibleImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(bufferedImage.getWidth(), bufferedImage.getHeight(), bufferedImage.getTransparency());
        Graphics2D graphics = compatibleImage.createGraphics();
        graphics.drawImage(bufferedImage, 0, 0, null);
        graphics.dispose();
        return compatibleImage;
    }

    public static Dimension paddedSize(int width, int height, int padding) {
        // Four paddings are added to each dimension, so 100 by 50 with a padding of 3 gives 112 by
        // 62.
        return new Dimension(width + 4 * padding, height + 4 * padding);
    }

    public static Point offsetPoint(Point point, int size) {
        // Moves the point up and left by half the size, using integer division: the point (10, 10)
        // with a size of 5 becomes (8, 8).
        return new Point(point.x - size / 2, point.y - size / 2);
    }

    public static ShadowImage applyShadow(Image image, int size) {
        return applyShadow(new ImageSource(image), size);
    }

    public static ShadowImage applyShadow(ImageSourceApi imageSourceApi, int size) {
        // The shadow uses half the size as its radius, at 0.9 opacity, in black. Drawing the
        // source again with DstOut, shifted by half the size, multiplies the shadow's alpha by one
        // minus the source's alpha. The shadow is therefore cleared wherever the source is opaque,
        // leaving only the shadow around it.
        ShadowImage shadowImage = new DropShadow(size / 2, 0.9f, Color.BLACK).createShadow(imageSourceApi);
        Graphics2D graphics = shadowImage.getGraphics();
        graphics.setComposite(AlphaComposite.DstOut);
        graphics.translate(size / 2, size / 2);
        imageSourceApi.draw(graphics);
        return shadowImage;
    }

    public static boolean isIntArgbImage(BufferedImage bufferedImage) {
        // Only the exact TYPE_INT_ARGB type counts; premultiplied ARGB does not.
        return bufferedImage.getType() == BufferedImage.TYPE_INT_ARGB;
    }
}

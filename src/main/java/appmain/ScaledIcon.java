/*
 * Wraps an icon so that, on a screen whose scale differs from the default screen's, it is drawn at
 * the default scale into a reused bitmap and then resampled to the target; otherwise the delegate
 * paints directly. Sizes are reported in the delegate's logical units.
 */
package appmain;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

class ScaledIcon implements Icon {

  BufferedImage scaledImage = null;
  Icon delegate;
  /**
   * Horizontal scale of the default screen, read once when the icon is created, such as 1.5 on a
   * display scaled to 150 percent.
   */
  double scale = GraphicsEnvironment.getLocalGraphicsEnvironment()
  .getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX();

  ScaledIcon(Icon delegate) {
    this.delegate = delegate;
    // Rounded to the nearest pixel: a 13 by 13 icon at scale 1.5 gives (int)(19.5 + .5), a 20 by
    // 20 bitmap.
    scaledImage = new BufferedImage(
        (int)(delegate.getIconWidth() * scale + .5),
        (int)(delegate.getIconHeight() * scale + .5),
        BufferedImage.TYPE_INT_ARGB);
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Go through the bitmap only on a display whose scale differs from the default one
    GraphicsConfiguration gc = c == null ? null : c.getGraphicsConfiguration();
    GraphicsDevice device = gc == null ? null : gc.getDevice();
    // A null component or device also takes the direct path.
    if (device == null || device.getDefaultConfiguration().getDefaultTransform().getScaleX() == scale)
      delegate.paintIcon(c, g, x, y);
    else {
      // Draw the icon into the bitmap
      Graphics2D gr = scaledImage.createGraphics();
      // Clears to transparent first, because the bitmap is reused and would otherwise keep the
      // previous drawing.
      gr.setComposite(AlphaComposite.Clear);
      gr.fillRect(0, 0, scaledImage.getWidth(), scaledImage.getHeight());
      gr.setComposite(AlphaComposite.SrcOver);
      // Makes the delegate's logical-size drawing fill the whole bitmap.
      gr.scale(scale, scale);
      delegate.paintIcon(c, gr, 0, 0);
      gr.dispose();

      // Now paint the bitmap to the desired destination
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      // Shrinks or stretches the bitmap into the icon's logical width and height.
      g.drawImage(scaledImage,
          x, y, x + getIconWidth(), y + getIconHeight(),
          0, 0, scaledImage.getWidth(), scaledImage.getHeight(), null);
    }
  }

  public int getIconWidth() { return delegate.getIconWidth(); }

  public int getIconHeight() { return delegate.getIconHeight(); }
}

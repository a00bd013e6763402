package appmain;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeSupport;

/**
 * This class can be used to generate drop shadow images.
 *
 */
public class DropShadow {
   /** The shadow size */
   private int size = 5;

   /** The shadow opacity */
   private float opacity = 0.5f;

   /** The shadow color */
   private Color color = Color.BLACK;

   /** The property change support */
   private PropertyChangeSupport changeSupport;

   public DropShadow() {
      this(5, 0.5f, Color.BLACK);
   }

   /**
    * Creates a new img shadow with the specified values.
    *
    * @param size the shadow size
    * @param opacity the shadow opacity
    * @param color the shadow color
    */
   public DropShadow(int size, float opacity, Color color) {
      changeSupport = new PropertyChangeSupport(this);

      setSize(size);
      setOpacity(opacity);
      setColor(color);
   }

   /**
    * Sets the shadow color.
    *
    * @param color the new color
    */
   public void setColor(Color color) {
      // A null color is ignored and the previous color is kept.
      if (color != null) {
         Color oldColor = this.color;
         this.color = color;
         changeSupport.firePropertyChange("shadow_color", oldColor, this.color); //$NON-NLS-1$
      }
   }

   /**
    * Sets the shadow opacity. This is a value between 0 and 1, were 0 is
    * completely transparent and 1 is completely opaque.
    *
    * @param opacity the new opacity
    */
   public void setOpacity(float opacity) {
      float oldOpacity = this.opacity;

      if (opacity < 0) {
         this.opacity = 0;
      } else {
         if (opacity > 1) {
            this.opacity = 1;
         } else {
            this.opacity = opacity;
         }
      }

      changeSupport.firePropertyChange("shadow_opacity", oldOpacity, this.opacity); //$NON-NLS-1$
   }

   /**
    * Sets the shadow size. This is the blur radius in pixels. The value should
    * be nonnegative.
    *
    * @param size the new size
    */
   public void setSize(int size) {
      int oldSize = this.size;

      if (size < 0) {
         this.size = 0;
      } else {
         this.size = size;
      }

      changeSupport.firePropertyChange("shadow_size", oldSize, this.size); //$NON-NLS-1$
   }

   /**
    * Creates a new shadow image.
    *
    * @param imgSrc the image for which a shadow should be created.
    * @return the shadow image.
    */
   public ShadowImage createShadow(ImageSourceApi imgSrc) {
      ImageHolder src = ImageUtils.renderToImage(imgSrc, true);
      // Blur width in image pixels, scaled and rounded. Size 5 at scale 2 gives d = 10 and border
      // = 20, so the shadow is 20 pixels wider and taller.
      final int d = (int) (size * src.scale + 0.5);
      final int border = d * 2;
      int width = src.width + border;
      int height = src.height + border;

      int left = border / 2;
      int right = border - left;

      int yStop = height - right;

      int shadowRgb = color.getRGB() & 0x00FFFFFF;
      int shadowAlpha = (color.getRGB() >> 24) & 0xff;

      int READ_ROW = width * right;

      int[] buffer = new int[border];

      BufferedImage shadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      int[] dataBuffer = ImageUtils.wrapImage(shadow).pixels;

      float sum2 = 1.0f / border;
      float sum1 = opacity * shadowAlpha / 255f / border;

      // Turns a running sum of border alphas into their average. Sums reach at most 255 * border,
      // which fits the 256 * border entries.
      int[] tableX = new int[256 * border];
      for (int i = 0; i < tableX.length; i++) {
         tableX[i] = (int) (i * sum2);
      }

      // Same average, also scaled by opacity and the color's alpha. With border 10, opacity 0.5
      // and an opaque color, a full sum of 2550 becomes alpha 127.
      int[] tableY = new int[256 * border];
      for (int i = 0; i < tableY.length; i++) {
         tableY[i] = (int) (i * sum1);
      }

      // Horizontal pass: extract the image alpha and store the result in the
      // image shadow
      int sum = 0;
      int hSum = 0;

      for (int y = 0, shadowsIdx = left * width, stride = 0; y < src.height; y++, stride += src.width) {
         for (int i = 0; i < border; i++) {
            buffer[i] = 0;
         }
         int bufferIndex = 0;
         hSum = 0;

         for (int x = 0; x < src.width; x++) {
            // The value is written before this pixel is added, so output column k averages source
            // columns k-border to k-1.
            sum = tableX[hSum];
            dataBuffer[shadowsIdx++] = sum << 24;
            hSum -= buffer[bufferIndex];

            // add the alpha of the next source pixel
            int sourceValue = src.pixels[stride + x] >>> 24;
            hSum += sourceValue;
            buffer[bufferIndex] = sourceValue;
            if (++bufferIndex >= border) bufferIndex -= border;
         }

         for (int x = 0; x < border; x++) {
            sum = tableX[hSum];
            dataBuffer[shadowsIdx++] = sum << 24;
            hSum -= buffer[bufferIndex];
            if (++bufferIndex >= border) bufferIndex -= border;
         }
      }

      // Vertical pass: blur the shadow and set the shadow color.
      for (int x = 0; x < width; x++) {
         hSum = 0;
         int bufferIndex = 0;

         while (bufferIndex < left) {
            buffer[bufferIndex++] = 0;
         }

         // After left zeros, the first right rows of the column are preloaded, so the window
         // starts centred on row 0.
         for (int i = 0, readIdx = x; i < right; i++, readIdx += width) {
            int sourceValue = dataBuffer[readIdx] >>> 24;
            buffer[bufferIndex++] = sourceValue;
            hSum += sourceValue;
         }

         int shadowsIdx = x;
         bufferIndex = 0;

         for (int y = 0; y < yStop; y++, shadowsIdx += width) {
            // Writing in place works because the row read is always below the row written. The
            // ring buffer keeps the old values of rows already overwritten.
            dataBuffer[shadowsIdx] = (tableY[hSum] << 24) | shadowRgb;

            hSum -= buffer[bufferIndex];

            // add the alpha of the pixel further down the column
            int pixelSum = dataBuffer[shadowsIdx + READ_ROW] >>> 24;
            hSum += pixelSum;
            buffer[bufferIndex] = pixelSum;
            if (++bufferIndex >= border) bufferIndex -= border;
         }

         // The last right rows read nothing further, since that would run past the image. The
         // window only drains.
         for (int y = yStop; y < height; y++, shadowsIdx += width) {
            dataBuffer[shadowsIdx] = (tableY[hSum] << 24) | shadowRgb;

            hSum -= buffer[bufferIndex];
            if (++bufferIndex >= border) bufferIndex -= border;
         }
      }

      return new ShadowImage(shadow, src.scale);
   }

}

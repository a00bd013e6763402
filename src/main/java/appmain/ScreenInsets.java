/*
 * Returns screen insets for a configuration: from the toolkit when no cache mapper is set,
 * otherwise from the mapper.
 */
package appmain;

import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Toolkit;

public class ScreenInsets {

   private static KeyMapper insetsCache;

   public static Insets getScreenInsets2(GraphicsConfiguration config) {
      if (insetsCache == null) return Toolkit.getDefaultToolkit().getScreenInsets(config);

      return (Insets) insetsCache.map(config);
   }
}

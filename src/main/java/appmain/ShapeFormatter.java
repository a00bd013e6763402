/*
 * Builds short text forms of AWT geometry for logs.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Formats awt/java shapes
 *
 */
public class ShapeFormatter {

   public static String formatRectangle(Rectangle2D bounds) {
      // Rectangle values are doubles, so a 3 by 4 rectangle at 1,2 prints as (x:1.0, y:2.0, w:3.0,
      // h:4.0).
      return "(x:" + bounds.getX() + ", y:" + bounds.getY() + ", w:" + bounds.getWidth() + ", h:" + bounds.getHeight() + ")";
   }

   public static String formatPoint2D(Point2D point2D) {
      return "(" + point2D.getX() + "," + point2D.getY() + ")";
   }

   public static String formatPoint(Point point) {
      return "(" + point.x + "," + point.y + ")";
   }

   public static String formatDimension(Dimension dimension) {
      // A 800 by 600 dimension prints as (800x600).
      return "(" + dimension.width + "x" + dimension.height + ")";
   }
}

package appmain;

import java.awt.GraphicsConfiguration;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Registry of UI coordinate spaces.
 *
 */
public enum CoordinateSpace {
  VIRTUAL,

  TRANSFORMED,

  NATIVE;

  /**
   * Converts a point in the default display space to user space, unless the platform makes them the same.
   */
  public static Point2D toUserSpace(GraphicsConfiguration gc, Point2D raw) {
    // Where NATIVE and VIRTUAL coincide, a copy is returned. Either way the result is never raw
    // itself.
    if (NATIVE.isCompatibleWith(VIRTUAL))
      return (Point2D)raw.clone();
    return deviceToUserSpace(gc, raw);
  }
  /**
   * Converts a point in the default display space to user space, using the inverse of the configuration's
   * default transform.
   */
  public static Point2D deviceToUserSpace(GraphicsConfiguration gc, Point2D raw) {
    // At scale 2, device point (200, 100) becomes user point (100, 50).
    AffineTransform tx = gc.getDefaultTransform();
    try {
      tx = tx.createInverse();
      return tx.transform(raw, null);
    } catch (NoninvertibleTransformException ex) {
      // A transform with zero scale cannot be inverted. It is reported unchecked, with the bounds
      // and the transform.
      throw new RuntimeException(gc.getBounds() + ", " + tx, ex);
    }
  }

  /**
   * Converts a point in user space to the default display space, unless the platform makes them the same.
   */
  public static Point2D toDeviceSpace(GraphicsConfiguration gc, Point2D raw) {
    if (NATIVE.isCompatibleWith(VIRTUAL))
      return (Point2D)raw.clone();
    return userToDeviceSpace(gc, raw);
  }

  /**
   * Converts a point in user space to the default display space, using the configuration's default
   * transform.
   */
  public static Point2D userToDeviceSpace(GraphicsConfiguration gc, Point2D raw) {
    AffineTransform tx = gc.getDefaultTransform();
    // At scale 2, user point (100, 50) becomes device point (200, 100).
    return tx.transform(raw, null);
  }

  /**
   * Whether this space coincides with the given one on the current platform.
   */
  public boolean isCompatibleWith(CoordinateSpace other) {
    // The relation is symmetric. On Mac, VIRTUAL pairs with NATIVE; elsewhere, TRANSFORMED pairs
    // with NATIVE. VIRTUAL and TRANSFORMED never pair with each other.
    if (other == this)
      return true;
    if (Platform.isMac()) {
      if (this == VIRTUAL && other == NATIVE)
        return true;
      if (this == NATIVE && other == VIRTUAL)
        return true;
    } else {
      if (this == TRANSFORMED && other == NATIVE)
        return true;
      if (this == NATIVE && other == TRANSFORMED)
        return true;
    }

    return false;
  }
}

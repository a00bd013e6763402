/*
 * Rendering hint key accepting only Boolean values, distinguished by its integer id.
 */
package appmain;

import java.awt.RenderingHints;

class BooleanHintKey extends RenderingHints.Key {
  BooleanHintKey(int id) {
    super(id);
  }
  public boolean isCompatibleValue(Object val) {
    return val instanceof Boolean;
  }
}

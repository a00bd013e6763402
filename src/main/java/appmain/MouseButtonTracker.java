/*
 * Keeps UiBootstrap.pressedButtons in step with the mouse: a press adds its button number, a
 * release removes it, other events are ignored.
 */
package appmain;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

class MouseButtonTracker implements AWTEventListener {
  public void eventDispatched(AWTEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      UiBootstrap.pressedButtons.add(((MouseEvent)e).getButton());
    } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
      UiBootstrap.pressedButtons.remove(((MouseEvent)e).getButton());
    }
  }
}

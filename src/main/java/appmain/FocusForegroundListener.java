/*
 * Sets appInForeground from focus events that cross the application boundary: gained gives true,
 * lost gives false.
 */
package appmain;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;

class FocusForegroundListener implements AWTEventListener {
  public void eventDispatched(AWTEvent e) {
    FocusEvent fe = (FocusEvent)e;
    // A null opposite component means the other side lies outside this application.
    if (fe.getOppositeComponent() != null)
      return;
    UiBootstrap.putProperty("appInForeground", fe.getID() == FocusEvent.FOCUS_GAINED);
  }
}

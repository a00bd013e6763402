/*
 * Records in the shared appInForeground property whether the application is frontmost, as reported
 * by desktop foreground events.
 */
package appmain;

import java.awt.desktop.AppForegroundEvent;
import java.awt.desktop.AppForegroundListener;

class AppForegroundHandler implements AppForegroundListener {
  public void appRaisedToForeground(AppForegroundEvent e) {
    UiBootstrap.putProperty("appInForeground", true);
  }
  public void appMovedToBackground(AppForegroundEvent e) {
    UiBootstrap.putProperty("appInForeground", false);
  }
}

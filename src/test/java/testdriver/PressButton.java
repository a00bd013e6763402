// Runs the launcher and, as a user would, reads the update window's message once it shows a
// button, then presses that button.
package testdriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import appmain.Launcher;

public class PressButton {
    public static void main(String[] args) {
        // Polls every 100 ms, up to 300 times (about 30 seconds), for a showing window that
        // contains a showing button.
        Thread presser = new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                for (Window w : Window.getWindows()) {
                    JButton button = find(w, JButton.class);
                    // Only the first button found depth-first in each window is checked.
                    if (w.isShowing() && button != null && button.isShowing()) {
                        JTextPane pane = find(w, JTextPane.class);
                        try {
                            System.out.println("WINDOW: " + pane.getDocument().getText(0, pane.getDocument().getLength()).trim());
                        } catch (BadLocationException e) {
                            throw new IllegalStateException(e);
                        }
                        // The click is queued on the event dispatch thread, and the poller then
                        // stops after this single press.
                        SwingUtilities.invokeLater(button::doClick);
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Interruption ends polling without pressing anything.
                    return;
                }
            }
        });
        // As a daemon, the poller never keeps the JVM alive once the launcher's other threads
        // finish.
        presser.setDaemon(true);
        presser.start();
        Launcher.main(args);
    }

    /**
     * Depth-first search: returns c itself if it matches, else the first match among its
     * descendants in child order, else null.
     */
    public static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

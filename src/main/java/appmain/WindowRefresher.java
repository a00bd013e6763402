/*
 * Performs one refresh, immediate or deferred: rechecks the window's auto-dispose flag, lets the
 * watcher dispose and reshow it, logs failures, and in every case queues the listener's
 * re-attachment with invokeLater.
 */
package appmain;

import java.awt.Window;

import javax.swing.SwingUtilities;

class WindowRefresher implements Runnable {
	Window window;

	final WindowWatcher listener;

	WindowRefresher(WindowWatcher listener, Window window) {
		this.listener = listener;
		this.window = window;
	}

	public void run() {
		try {
			if (WindowWatcher.isAutoDispose(window)) {
				listener.reshowWindow(window);
			}
		} catch (Throwable e) {
			Log.log(e);
			return;
		} finally {
			SwingUtilities.invokeLater(new ListenerReattacher(this));
		}
	}
}

/*
 * Watches AWT events to refresh windows whose graphics configuration changes. install adds one
 * instance as a global listener for mouse and window events; a window event on a RootPaneContainer
 * window adds it once as that window's graphicsConfiguration listener, marked by the registeredGCL
 * client property. On a change the window's component tree is invalidated, and when
 * Platform.isWindows() holds and the root pane's autoDisposeWindow is TRUE, the listener is
 * detached and a WindowRefresher disposes and reshows the window, either at once or, while a mouse
 * button is held, by default at the next release.
 */
package appmain;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.RootPaneContainer;

public class WindowWatcher implements AWTEventListener, PropertyChangeListener {

	public static void install() {
		WindowWatcher listener = new WindowWatcher();
		Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * Set by any press and cleared by any release, so with two buttons held the first release
	 * clears it.
	 */
	boolean mouseDown = false;

	List pendingActions = Collections.synchronizedList(new LinkedList());

	public void eventDispatched(AWTEvent event) {
		if (event instanceof WindowEvent) {
			WindowEvent windowEvent = (WindowEvent) event;
			registerGCListener(windowEvent.getWindow());
		} else if (event instanceof MouseEvent) {
			if (event.getID() == MouseEvent.MOUSE_PRESSED) {
				mouseDown = true;
			} else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
				mouseDown = false;
				// run the work that was deferred while the mouse button was held
				Runnable[] actions;
				// Copy and clear under the list's lock, then run outside it, so an action queued
				// meanwhile is kept for the next release.
				synchronized (pendingActions) {
					actions = (Runnable[]) pendingActions.toArray(new Runnable[0]);
					pendingActions.clear();
				}
				for (int i = 0; i < actions.length; i++) {
					actions[i].run();
				}
			}
		}
	}

	void reshowWindow(Window window) {
		boolean wasVisible = window.isVisible();
		try {
			// dispose releases the window's native resources and showing it again recreates them
			// if it was visible; the log lines in finally run even if that throws.
			window.dispose();
			if (wasVisible) {
				window.setVisible(true);
			}
		} finally {
			if (wasVisible) {
				Log.log("GraphicsConfigurationListener: disposed and showed " + window);
			} else {
				Log.log("GraphicsConfigurationListener: disposed " + window);
			}
			Log.log("GraphicsConfigurationListener: current GC " + window.getGraphicsConfiguration());
		}
	}

	private void registerGCListener(Window window) {
		if (window instanceof RootPaneContainer) {
			RootPaneContainer container = (RootPaneContainer) window;
			if (container.getRootPane().getClientProperty("registeredGCL") == null) {
				container.getRootPane().putClientProperty("registeredGCL", Boolean.TRUE);
				window.addPropertyChangeListener("graphicsConfiguration", this);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent ev) {
		Window window = (Window) ev.getSource();
		invalidateTree(window);
		if (Platform.isWindows() && isAutoDispose(window)) {
			// ListenerReattacher adds it back after the refresh, so further changes on this window
			// go unhandled until then.
			window.removePropertyChangeListener("graphicsConfiguration", this);
			Log.log("GraphicsConfigurationListener: identified " + ev);
			Runnable runnable = new WindowRefresher(this, window);
			if (mouseDown && isAutoDisposeAfterRelease(window)) {
				pendingActions.add(runnable);
			} else {
				runnable.run();
			}
		}
	}

	public static boolean isAutoDispose(Window window) {
		if (window instanceof RootPaneContainer) {
			Object value = ((RootPaneContainer) window).getRootPane().getClientProperty("autoDisposeWindow");
			if (value == null) {
				value = Boolean.FALSE;
			}
			return Boolean.TRUE.equals(value);
		}
		return false;
	}

	/**
	 * Unlike autoDisposeWindow, an unset value counts as TRUE, so waiting for the mouse release is
	 * the default.
	 */
	private boolean isAutoDisposeAfterRelease(Window window) {
		if (window instanceof RootPaneContainer) {
			Object value = ((RootPaneContainer) window).getRootPane()
					.getClientProperty("autoDisposeWindowAfterMouseRelease");
			if (value == null) {
				value = Boolean.TRUE;
			}
			return Boolean.TRUE.equals(value);
		}
		return false;
	}

	private void invalidateTree(Component window) {
		window.invalidate();
		if (window instanceof Container) {
			Component[] children = ((Container) window).getComponents();
			for (int i = 0; i < children.length; i++) {
				invalidateTree(children[i]);
			}
		}
	}
}

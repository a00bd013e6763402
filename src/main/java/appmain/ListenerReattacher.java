/*
 * Restores the watcher as the window's graphicsConfiguration listener once a refresh has finished.
 */
package appmain;

class ListenerReattacher implements Runnable {

	final WindowRefresher task;

	ListenerReattacher(WindowRefresher task) {
		this.task = task;
	}

	public void run() {
		task.window.addPropertyChangeListener("graphicsConfiguration", task.listener);
	}
}

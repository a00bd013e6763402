/*
 * Background body of an update. It runs the task; on success it closes the window on the event
 * thread and wakes the main thread waiting in Launcher.runUpdateAndWait. On a false result the
 * task has already handled its error, so it returns without signalling. An exception shows the
 * generic error message, with the exception's message or text in place of ERROR.
 */
package appmain;

import java.awt.EventQueue;

class UpdateRunner implements Runnable {
    final UpdateWindow window;
    final UpdateStarter starter;

    UpdateRunner(UpdateStarter starter, UpdateWindow window) {
        this.starter = starter;
        this.window = window;
    }

    @Override
    public void run() {
        try {
            Log.info("=== starting update.");
            boolean success = starter.updater.execute(window);
            if (!success) {
                return;
            }

            Log.info("=== update done so closing window.");
            EventQueue.invokeLater(new WindowCloser(this));

            Log.info("=== notifying main thread they can continue.");
            // The entry is added under the same lock the waiter holds while it checks for
            // emptiness, so a finish before the wait is still seen.
            synchronized (starter.doneSet) {
                starter.doneSet.add(true);
                starter.doneSet.notifyAll();
            }
        }
        catch (Exception e) {
            Log.log("Failed to update jars!", e);

            String msg = Launcher.getAppProperty("updateonstart.error.msg");
            msg = msg.replace("ERROR", e.getMessage() != null ? e.getMessage() : e.toString());
            window.showError(msg, Launcher.getAppProperty("updateonstart.error.button"));
        }
    }
}

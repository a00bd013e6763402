/*
 * Closes the update window on the event thread and clears Launcher.updateWindow, so layer changes
 * stop touching it.
 */
package appmain;

class WindowCloser implements Runnable {
    final UpdateRunner runner;
    WindowCloser(UpdateRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        runner.window.close();
        Launcher.updateWindow = null;
    }
}

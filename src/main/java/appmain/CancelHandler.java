/*
 * Runs when the update window is closed: it interrupts the update thread, gives it a second to
 * react, then ends the process with the update-cancel exit code.
 */
package appmain;

class CancelHandler implements Runnable {
    final Thread updateThread;
    final UpdateStarter starter;

    CancelHandler(UpdateStarter starter, Thread updateThread) {
        this.starter = starter;
        this.updateThread = updateThread;
    }

    @Override
    public void run() {
        Log.info("=== Closing update jar window so we are either cancelling or there was an error.");
        updateThread.interrupt();
        Threads.sleep(1000L);

        System.exit(ExitCode.updateCancel.ordinal());
    }
}

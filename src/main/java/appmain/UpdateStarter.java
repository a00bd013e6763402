/*
 * Runs on the event thread to build and show the update window, then starts the worker thread that
 * executes the task. The window is published in Launcher.updateWindow so layering changes can
 * reach it, and closing it runs CancelHandler. Any setup failure ends the process with the
 * update-fail code.
 */
package appmain;

import java.util.Set;

class UpdateStarter implements Runnable {
    final UpdateTask updater;
    final Set<Boolean> doneSet;

    UpdateStarter(UpdateTask updater, Set<Boolean> doneSet) {
        this.updater = updater;
        this.doneSet = doneSet;
    }

    @Override
    public void run() {
        try {
            // setup and launch window
            UiBootstrap.installLookAndFeel();
            UpdateWindow updateWindow = new UpdateWindow(Launcher.getAppProperty("updateonstart.starting.msg"), true);
            Launcher.updateWindow = updateWindow;
            Thread updateThread = new Thread(new UpdateRunner(this, updateWindow));

            updateWindow.setOnClose(new CancelHandler(this, updateThread));
            updateWindow.setTitle(Launcher.getAppProperty("updateonstart.title"));

            String logo = Launcher.getAppProperty("updateonstart.icon");
            if (logo != null) {
                updateWindow.setIconImage(ImageUtils.loadImage("png", "/" + logo));
            }

            updateWindow.display();
            // The worker starts only after the window is displayed, so the task's progress and
            // error calls go to a shown window.
            updateThread.start();
        } catch (Exception e) {
            Log.log("Failed while starting update!", e);
            System.exit(ExitCode.updateFail.ordinal());
        }
    }
}

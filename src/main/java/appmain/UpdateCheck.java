/*
 * Asks the version URL for an update and installs it, falling back to the local version when the
 * check fails. A failed check is only logged. The task fails only if, in addition, syncing the
 * install-dir copy leaves no current version. When an update arrives, it is downloaded with
 * progress shown and then made the current version.
 */
package appmain;

import java.io.IOException;

class UpdateCheck implements UpdateTask {
    final String versionUrl;

    UpdateCheck(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    @Override
    public boolean execute(UpdateWindow window) throws IOException, InterruptedException {
        Log.info("Checking for new jars from url: "+versionUrl);
        Named update = null;
        try {
            update = AppVersion.fetchUpdate(versionUrl);
        } catch (Exception e) {
            Log.log("Failed to check for new version.", e);
        }

        // Reached both when fetchUpdate threw and when it returned null. In either case a local
        // version is enough to continue.
        if (update == null) {
            String userVersion = null;
            try {
                userVersion = Launcher.syncExeVersion();
            } catch (Exception e) {
                Log.log("Failed to get curent version.", e);
            }
            if (userVersion == null) {
                Launcher.handleUpdateFailure(window, "noversion");
                return false;
            }
        }

        if (update != null) {
            AppVersion.applyUpdate(update, new DownloadProgressListener(this, window));
            AppVersion.setCurrent(update.getName());
        }
        return true;
    }

}

/*
 * Shows UpdateCheck's download progress in the update window.
 */
package appmain;

class DownloadProgressListener implements ProgressListener {
    final UpdateWindow window;
    final UpdateCheck check;

    DownloadProgressListener(UpdateCheck check, UpdateWindow window) {
        this.check = check;
        this.window = window;
    }

    @Override
    public void onProgress(int percent) {
        // Below 100 the template's PERCENT placeholder gets the number. At 100 only the bar moves,
        // and the last message stays.
        if (percent < 100) {
            window.setMessage(
                Launcher.getAppProperty("updateonstart.downloading.msg").replace("PERCENT", String.valueOf(percent))
            );
        }
        window.setProgress(percent);
    }
}

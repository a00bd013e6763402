/*
 * Turns one jar's 0–100 progress into a percentage of the whole batch and shows it in the update
 * window.
 */
package appmain;

class JarProgressListener implements ProgressListener {
    int lastPercent;
    final int offset;
    final int total;
    final UpdateWindow window;
    final JarDownloader downloader;

    JarProgressListener(JarDownloader downloader, int offset, int total, UpdateWindow window) {
        this.downloader = downloader;
        this.offset = offset;
        this.total = total;
        this.window = window;
        this.lastPercent = -1;
    }

    @Override
    public void onProgress(int percent) {
        // Example: offset 100, total 300 and the file at 50% give (150 * 100) / 300 = 50 overall.
        percent = ((offset + percent) * 100) / total;
        // Many file updates map to the same overall percent, so repeats are dropped. Because
        // lastPercent starts at -1, the first call always shows.
        if (lastPercent == percent) {
            return;
        }
        lastPercent = percent;
        if (percent < 100) {
            window.setMessage(
                Launcher.getAppProperty("updateonstart.downloading.msg").replace("PERCENT", String.valueOf(percent))
            );
        }
        window.setProgress(percent);
    }
}

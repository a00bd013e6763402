/*
 * Downloads each named jar from the base host into the app root directory, one after another, and
 * reports overall progress. Each file gets its own slice of 100 points out of 100 per file, so the
 * third of four jars reports from 200 to 300 out of 400.
 */
package appmain;

class JarDownloader implements UpdateTask {
    final String[] urls;
    final String baseUrl;

    JarDownloader(String[] urls, String baseUrl) {
        this.urls = urls;
        this.baseUrl = baseUrl;
    }

    @Override
    public boolean execute(UpdateWindow window) {
        try {
            int max = urls.length * 100;
            int offset = 0;
            for (String url: urls) {
                AppVersion.downloadFile(baseUrl + "/" + url, FileLocator.instance().rootDir(),
                    new JarProgressListener(this, offset, max, window));
                offset += 100;
            }
            return true;
        } catch (Exception e) {
            Log.log("Failed while downloading jars.", e);
            Launcher.handleUpdateFailure(window, "updatejars");
            return false;
        }
    }
}

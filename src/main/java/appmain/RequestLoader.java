/*
 * Fetches a properties document from the request URL into Launcher's shared properties,
 * overwriting any keys it repeats, before the partner lookup reads them.
 */
package appmain;

import java.io.InputStream;

class RequestLoader implements UpdateTask {
    final String url;

    RequestLoader(String url) {
        this.url = url;
    }

    @Override
    public boolean execute(UpdateWindow window) {
        try (InputStream is = HttpDownloader.openStream(url)) {
            Launcher.properties.load(is);

            String fail = Launcher.properties.getProperty("fail");
            // A fail key in the reply is shown as the error text. Returning false leaves the main
            // thread waiting until the window is closed.
            if (fail != null) {
                Log.warn("Request reported failure: " + fail);
                window.showError(fail, Launcher.getAppProperty("updateonstart.failed.button"));
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.log("Failed while requesting args.", e);
            Launcher.handleUpdateFailure(window, "requestProps");
            return false;
        }
    }
}

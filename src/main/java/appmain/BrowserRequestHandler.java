/*
 * Answers callback requests from the browser and can hold the reply open while a recording is
 * active. In the query string, wr names a recording and hold gives a number of seconds. The reply
 * is ok unless that recording is marked done, through a system property, before or during the
 * hold.
 */
package appmain;

import java.util.Map;

class BrowserRequestHandler implements CommandHandler {
    @Override
    public CommandResult handle(String req) {
        Log.info("Received request from browser: " + req);

        // Without a query the request is always answered ok.
        if (req.contains("?")) {
            String[]temp = req.split("\\?", 2);
            Map<String, String> data = HtmlPaneUtils.parseQuery(temp[1]);

            String id = data.get("wr");
            if (!isRecordingInProgress(id)) {
                return CommandResult.error;
            }

            if (data.containsKey("hold")) {
                // The check runs once per second, so hold=5 returns ok about five seconds after
                // arrival unless the recording ends first.
                int hold = Integer.valueOf(data.get("hold"));
                long unix = System.currentTimeMillis() / 1000L;

                while (System.currentTimeMillis() / 1000L < unix + hold) {
                    Threads.sleep(1000L);

                    if (!isRecordingInProgress(id)) {
                        return CommandResult.error;
                    }
                }
                Log.info("Done holding for request from browser: " + req);
            }
        }
        return CommandResult.ok;
    }

    private boolean isRecordingInProgress(String id) {
        // A missing id counts as in progress, so requests without wr never fail here.
        boolean result =
            id == null ||
            System.getProperty("som-recording-done-" + id) == null;

        if (!result) {
            Log.info("Recording done so reporting that its not ok for id: " + id);
        }
        return result;
    }
}

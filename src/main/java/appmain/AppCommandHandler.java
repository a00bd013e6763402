package appmain;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Hands a second launch's arguments to the launcher of the same mode that is already running: that
 * one runs a CommandServer and publishes its port, and passes each forwarded set to its app.
 */
public class AppCommandHandler implements CommandHandler {
    private static final String APP_NAME = "args";
    final MainClass mainClass;

    AppCommandHandler(MainClass mainClass) {
        this.mainClass = mainClass;
    }

    /**
     * True when a running launcher of the mode took the arguments.
     */
    public static boolean send(String appMode, String[] args) {
        String url = CommandServer.getServerUrl(eventName(appMode), APP_NAME);
        if (url == null) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + encode(args)).openConnection();
            int code = connection.getResponseCode();
            connection.disconnect();
            Log.info("Running launcher answered " + code + " at: " + url);
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.info("No running launcher at: " + url + " (" + e + ")");
            return false;
        }
    }

    /**
     * Makes this launcher the one that takes later launches' arguments.
     */
    public static void start(String appMode, MainClass mc) {
        CommandServer server = new CommandServer(new AppCommandHandler(mc));
        // the arguments come URL-encoded
        server.decodeUrls = true;
        server.publishPort(eventName(appMode));
    }

    @Override
    public CommandResult handle(String command) {
        if (!command.startsWith(APP_NAME + "/")) {
            return CommandResult.error;
        }
        String[] args = command.substring(APP_NAME.length() + 1).split("\n", -1);
        Log.info("Got arguments from another launch: " + String.join(" ", args));
        mainClass.start(args, Launcher.properties);
        return CommandResult.ok;
    }

    private static String eventName(String appMode) {
        return "launcher-" + appMode;
    }

    private static String encode(String[] args) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.join("\n", args), "UTF-8");
    }
}

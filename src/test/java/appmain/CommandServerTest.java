/*
 * Starts real command servers and reaches them over HTTP on 127.0.0.1. The first test checks how
 * request paths reach the handler and how results map to status codes, and that ok_and_done shuts
 * the server down. The second checks the browser listener's hold and its 404 after a recording is
 * done. The third sends arguments from a second launch to a running handler, and to a mode with a
 * stale or missing port. Each test gets a fresh temporary folder from the rule, so the settings
 * files it writes stay separate from other tests.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The loopback command server, the browser listener on it, and the hand-over of a second
 * launch's arguments.
 */
public class CommandServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.useDataDir(tmp.getRoot());
    }

    static HttpURLConnection get(CommandServer server, String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
    }

    @Test
    public void eachPathGoesToTheHandlerAndOkAndDoneStopsTheServer() throws Exception {
        List<String> seen = new ArrayList<String>();
        CommandServer server = new CommandServer(command -> {
            seen.add(command);
            // The handler takes the text after the last slash as the result name, so "app/ok"
            // gives CommandResult.ok and "app/error" gives CommandResult.error.
            return CommandResult.valueOf(command.replaceAll(".*/", ""));
        });
        // The leading "unique-7/" segment is not passed to the handler: the assertion below shows
        // it received "app/ok".
        HttpURLConnection ok = get(server, "unique-7/app/ok");
        assertEquals(200, ok.getResponseCode());
        assertEquals("image/jpeg", ok.getContentType());
        assertTrue(ok.getInputStream().readAllBytes().length > 0);
        assertEquals(404, get(server, "app/error").getResponseCode());
        // favicon.ico is missing from the handler's list, so it gets a 404 without reaching the
        // handler.
        assertEquals(404, get(server, "favicon.ico").getResponseCode());
        // The path reaches the handler still percent-encoded, as "app%20x/ok".
        assertEquals(200, get(server, "app%20x/ok").getResponseCode());
        assertEquals(200, get(server, "app/ok_and_done").getResponseCode());
        assertEquals(List.of("app/ok", "app/error", "app%20x/ok", "app/ok_and_done"), seen);
        // Polls for up to 50 × 100 ms (5 s), because the 200 response can arrive before the server
        // finishes stopping.
        for (int i = 0; i < 50 && server.serverSocket != null; i++) {
            Thread.sleep(100);
        }
        assertNull(server.serverSocket);

        // Publishing under a name lets getServerUrl build the URL from the stored port. A name
        // that was never published returns null.
        server.publishPort("test");
        assertEquals("http://127.0.0.1:" + server.getPort() + "/app", CommandServer.getServerUrl("test", "app"));
        assertNull(CommandServer.getServerUrl("unpublished", "app"));
    }

    @Test
    public void theBrowserListenerHoldsAndAnswers404OnceTheRecordingIsDone() throws Exception {
        CommandServer server = new CommandServer(Config.serverName, new int[] {0}, new BrowserRequestHandler());
        String id = "rec" + System.nanoTime();
        long start = System.currentTimeMillis();
        assertEquals(200, get(server, "app?wr=" + id + "&hold=1").getResponseCode());
        // hold=1 keeps the response open for at least a second before the 200 arrives.
        assertTrue(System.currentTimeMillis() - start >= 1000);

        // This system property marks the recording id as done, so the next request for the same id
        // gets a 404.
        System.setProperty("som-recording-done-" + id, "true");
        assertEquals(404, get(server, "app?wr=" + id).getResponseCode());
        server.stopServer();
    }

    @Test
    public void argumentsReachTheRunningAppAndAStalePortMeansNone() throws Exception {
        List<String> got = new ArrayList<String>();
        AppCommandHandler.start("test-mode", (args, properties) -> got.add(String.join("|", args)));
        assertTrue(AppCommandHandler.send("test-mode", new String[] {"som://x?a=b c&d=e", "two"}));
        assertEquals(List.of("som://x?a=b c&d=e|two"), got);

        int free;
        // Binding port 0 and then closing the socket gives a port that nothing is listening on.
        // Saving it under stale-mode-cs makes send for stale-mode fail to connect and return
        // false.
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        NamedProperties.forName("stale-mode-cs").put("port", free).save(true);
        assertFalse(AppCommandHandler.send("stale-mode", new String[] {"x"}));
        assertFalse(AppCommandHandler.send("never-started", new String[] {"x"}));
    }
}

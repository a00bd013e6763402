/*
 * Opens http and https connections with fixed timeouts and rejects any reply but 200. A socket
 * error that looks like a route failure, on a host that resolves to an IPv6 address, sets a shared
 * volatile flag that isIpv6Broken reports. The flag is only ever set, never cleared.
 */
package appmain;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens http and https URLs, and notes when a failure shows the IPv6 route is broken.
 */
public class HttpDownloader {
    private static volatile boolean ipv6Broken = false;

    public static InputStream openStream(String url) throws IOException {
        return connect(url).getInputStream();
    }

    /**
     * Connects and checks the reply is 200 OK.
     */
    static URLConnection connect(String url) throws IOException {
        URL u = new URL(url);
        // Other schemes, such as file or ftp, are refused before openConnection, so the cast to
        // HttpURLConnection below holds.
        if (!u.getProtocol().equals("http") && !u.getProtocol().equals("https")) {
            throw new IOException("Not an http or https url: " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        // Waits 30 s to connect and 60 s between reads.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Got " + code + " from: " + url);
            }
        } catch (SocketException e) {
            if (isRouteFailure(e) && InetAddress.getByName(u.getHost()) instanceof Inet6Address) {
                Log.warn("IPv6 route to " + u.getHost() + " is broken: " + e);
                ipv6Broken = true;
            }
            throw e;
        }
        return connection;
    }

    private static boolean isRouteFailure(SocketException e) {
        // valueOf turns a null message into "null", which does not match, so a message-less
        // exception counts only if it is a NoRouteToHostException.
        return e instanceof NoRouteToHostException || String.valueOf(e.getMessage()).contains("unreachable");
    }

    public static boolean isIpv6Broken() {
        return ipv6Broken;
    }
}

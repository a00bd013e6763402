// Stand-in for the app's login class (the app is not rebuilt here): it notes that login ran.
package stubapp;

import java.util.Properties;

public class StubLogin {
    static boolean loggedIn;

    public static void login(Properties properties) {
        loggedIn = true;
        System.out.println("STUB login: partner=" + properties.getProperty("partner"));
    }
}

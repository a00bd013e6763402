/*
 * Sets a static flag that App later prints to show login ran.
 */
package testapp;

import java.util.Properties;

public class Login {
    static boolean loggedIn;

    public static void login(Properties properties) {
        loggedIn = true;
    }
}

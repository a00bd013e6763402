// The app that launcher tests put into jars: says what it got and where it was loaded from.
package testapp;

import java.util.Arrays;
import java.util.Properties;

import appmain.MainClass;

public class App implements MainClass {
    @Override
    public void start(String[] args, Properties properties) {
        boolean trayLoaded;
        try {
            Class.forName("testapp.Tray");
            trayLoaded = true;
        } catch (ClassNotFoundException e) {
            trayLoaded = false;
        }
        System.out.println("STARTED app args=" + Arrays.toString(args) + " partner=" + properties.getProperty("partner")
            + " login=" + Login.loggedIn + " tray=" + trayLoaded
            + " from=" + App.class.getProtectionDomain().getCodeSource().getLocation().getPath());
    }
}

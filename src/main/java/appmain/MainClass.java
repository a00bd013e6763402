package appmain;

import java.util.Properties;

/**
 * The type of the app's start class: started with the launch arguments and the settings, and again
 * for each later launch handed over to this one.
 */
public interface MainClass {
    void start(String[] args, Properties properties);
}

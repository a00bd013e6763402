// Stand-in for the tray app the launcher starts in tray mode (not rebuilt here): it says which
// one it is and what arguments and partner it got.
package stubapp;

import java.util.Arrays;
import java.util.Properties;

import appmain.MainClass;

public class StubTray implements MainClass {
    @Override
    public void start(String[] args, Properties properties) {
        System.out.println("STUB tray started: args=" + Arrays.toString(args)
            + " partner=" + properties.getProperty("partner"));
    }
}

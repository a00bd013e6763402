// Stand-in for the app the launcher starts (a whole program, not rebuilt here): it says which
// one it is and what arguments and partner it got.
package stubapp;

import java.util.Arrays;
import java.util.Properties;

import appmain.MainClass;

public class StubApp implements MainClass {
    @Override
    public void start(String[] args, Properties properties) {
        System.out.println("STUB app started: args=" + Arrays.toString(args)
            + " partner=" + properties.getProperty("partner") + " loggedIn=" + StubLogin.loggedIn);
    }
}

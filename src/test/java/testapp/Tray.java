/*
 * Prints the arguments and partner property it is started with; App reports only whether this
 * class loads.
 */
package testapp;

import java.util.Arrays;
import java.util.Properties;

import appmain.MainClass;

public class Tray implements MainClass {
    @Override
    public void start(String[] args, Properties properties) {
        System.out.println("STARTED tray args=" + Arrays.toString(args) + " partner=" + properties.getProperty("partner"));
    }
}

package appmain;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * The system class loader the launcher starts with (-Djava.system.class.loader): it loads the
 * class path itself, so the launcher and the jars that ClassPathAppender adds share one loader.
 */
public class LauncherClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    public LauncherClassLoader(ClassLoader parent) {
        super(classPath(), ClassLoader.getPlatformClassLoader());
    }

    private static URL[] classPath() {
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            try {
                urls.add(new File(entry).toURI().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Bad class path entry: " + entry, e);
            }
        }
        return urls.toArray(new URL[0]);
    }
}

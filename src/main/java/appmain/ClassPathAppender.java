/*
 * Appends a jar or directory URL to the system class loader at runtime by calling URLClassLoader's
 * protected addURL through reflection. addFileToClassPath first streams the file through
 * ZipValidator and appends it only if that call does not throw. In developer mode it returns
 * without doing either step.
 */
package appmain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class ClassPathAppender {

    private static final Class[] URL_PARAM_TYPES = new Class[] {URL.class};

    public static void addFileToClassPath(File file) throws IOException {
    	if(SomLauncher.isDeveloperMode())
    		return;
    	
    	try (FileInputStream in = new FileInputStream(file))
    	{
    		ZipValidator.validate(in);
    	}
    	    	
    	addUrlToSystemClassLoader(file.toURI().toURL());
    }

    public static void addUrlToSystemClassLoader(URL url) throws IOException {
		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
        // The system loader must be a URLClassLoader. Otherwise this cast throws
        // ClassCastException, which sits outside the try and so is not turned into an IOException.
        URLClassLoader sysLoader = (URLClassLoader) systemClassLoader;
        Class sysClass = URLClassLoader.class;
        
        try {
            Method method = sysClass.getDeclaredMethod(
                "addURL", URL_PARAM_TYPES);
            // addURL is protected, so its accessibility must be lifted before invoke can call it.
            method.setAccessible(true);
            method.invoke(sysLoader, url);
        } catch (Throwable t) {
        	t.printStackTrace();
            throw new IOException("Error, could not add URL to system classloader");
        }                                            
    }
}

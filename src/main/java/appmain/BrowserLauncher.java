/*
 * Opens a URL either in a specific browser or in the system default, and finds out which of a
 * fixed set of browsers are installed. On Windows, discovery reads the subkeys under the
 * StartMenuInternet registry key and stores the open command of each recognized one. On Mac, it
 * asks osascript for each application's bundle id and stores the application name when an id comes
 * back. The results are cached in the shared browserPaths map on the first listing, and the
 * Windows and Mac launch helpers read that map through getBrowserPath. openUrl tries the chosen
 * browser first, then falls back to rundll32, java.awt.Desktop through reflection, a Mac
 * file-manager class, or probing Linux commands.
 */
package appmain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserLauncher
{

	/**
	 * Linux fallback candidates, tried in this order; the first one that `which` finds receives
	 * the URL.
	 */
	static final String[] linuxBrowsers = {"google-chrome",
                                "firefox", 
                                "opera",
                                "konqueror", 
                                "epiphany", 
                                "seamonkey", 
                                "galeon",
                                "kazehakase",
                                 "mozilla"};


	/**
	 * Maps Browser to a Windows command line or a Mac application name. It stays null until the
	 * first listing and is not rebuilt afterwards, so browsers installed later are not seen while
	 * the process runs.
	 */
	static Map browserPaths;
	/**
	 * Used by the one-argument openUrl; DEFAULT skips the browser-specific attempt and goes
	 * straight to the system launchers.
	 */
	static Browser preferredBrowser = Browser.DEFAULT;

	public static List listBrowsers() throws IOException
	{
		if ( Platform.isWindows() )
			return listWindowsBrowsers();

		if ( Platform.isMac() )
			return listMacBrowsers();
		
		// Platforms other than Windows and Mac get null rather than an empty list.
		return null;
	}

	private static List listMacBrowsers() throws IOException
	{
		if(browserPaths == null){
			browserPaths = new HashMap();
			
			registerBrowser("Safari", Browser.SAFARI);
			registerBrowser("Firefox", Browser.FIREFOX);
			registerBrowser("Google Chrome", Browser.CHROME);
		}
		// Returns a fresh list of the keys, so changes the caller makes to it do not reach the
		// cache.
		return new ArrayList(browserPaths.keySet());
	}
	
	private static void registerBrowser(String appName, Browser appEnum) throws IOException
	{
		// A browser counts as installed only when osascript prints a non-empty id. The id is then
		// discarded and the application name is stored, because `open -a` takes the name.
		String bundleId=findMacBundleId(appName);
		if(bundleId != null)
			browserPaths.put(appEnum, appName);		
	}
	
	private static String findMacBundleId(String appName) throws IOException
	{
		String[] cmd={
		        "osascript",
		        "-e",
		        "id of application \""+appName+"\""
		    };		
		Process process=Runtime.getRuntime().exec(cmd);
		BufferedReader reader=new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Only the first line of standard output is read, and the process exit status is not
		// checked.
		String result=reader.readLine();
		if(result == null)
			return null;
		
		result=result.trim();
		if(result.length()  == 0 || result.contains("error"))
			return null;
		return result;
	}

	private static List listWindowsBrowsers() throws IOException
	{
		if(browserPaths==null){
			String key="SOFTWARE\\Clients\\StartMenuInternet";
			
			List<String> browserNames = RegistryQuery.listSubKeys("HKEY_LOCAL_MACHINE\\", key);
			System.out.println("Found browsers subkeys in StartMenuInternet: "+browserNames);
			
			browserPaths=new HashMap();
			for(String browserName:  browserNames)
			{
				// The default (empty-named) value of the shell\open\command subkey holds the
				// launch command line.
				String browserPath = RegistryQuery.queryValue("HKEY_LOCAL_MACHINE\\", "SOFTWARE\\Clients\\StartMenuInternet\\"+browserName+"\\shell\\open\\command", "");

				// Names are matched on a lowercased prefix, except the last branch, which matches
				// anywhere in the name. A later subkey that matches the same branch overwrites the
				// earlier entry.
				if(browserName.toLowerCase().startsWith("firefox"))
				{
					browserPaths.put(Browser.FIREFOX, browserPath);
				}else if(browserName.toLowerCase().startsWith("google"))
				{
					browserPaths.put(Browser.CHROME, browserPath);
				}else if(browserName.toLowerCase().startsWith("iexplore"))
				{
					browserPaths.put(Browser.IE, browserPath);
				}else if(browserName.toLowerCase().contains("edge"))
				{
					browserPaths.put(Browser.EDGE, browserPath);
				}
				else
					Log.log("Ignoring browser that isn't what we want: "+browserName);
			}	
		}
		return new ArrayList(browserPaths.keySet());
	}

	public static boolean openUrl(String url)
	{
		return openUrl(preferredBrowser, url);
	}
	
	public static boolean openUrl(Browser browser, String url)
	{
		Log.log("openUrl: "+browser+ " url: "+url);
		
		boolean rc=false;
		if(browser != Browser.DEFAULT){
			
			try {
				if(Platform.isWindows())
					rc = openWithPath(browser, url);
				else if(Platform.isMac())
					rc = openWithBundleId(browser, url);
			} catch (Exception e) {
				Log.error(e);
			}
			// Falls through to the system launchers only when the specific attempt returned false
			// or threw.
			if(rc == true)
				return rc;
			
			Log.log("Failed to open using browser so using the default one.");
		} 
		
		// On XP, success is reported as soon as rundll32 starts, and the later launchers are
		// skipped.
		if ( Platform.isWindowsXp() ) {
			try {
				Log.log( "Using rundll32 to launch since we're on XP." );
				Runtime.getRuntime().exec( "rundll32 url.dll, FileProtocolHandler " + url );
				return true;
			} catch ( Exception e ) {
				Log.error( e );
			}
		}

		try {
			// Reflection keeps this class usable where java.awt.Desktop is absent. Any exception,
			// including an unsupported browse action, drops into the platform fallbacks.
			Class<?> d = Class.forName( "java.awt.Desktop" );
			d.getDeclaredMethod( "browse", URI.class ).invoke( d.getDeclaredMethod( "getDesktop" ).invoke( null ), URI.create( url ) );
		} catch ( Exception ignore ) { // library not available or failed
			try {
				if ( Platform.isMac() )
					Class.forName( "com.apple.eio.FileManager" ).getDeclaredMethod( "openURL", String.class ).invoke( null, url );
				else if ( Platform.isWindows() )
					Runtime.getRuntime().exec( "rundll32 url.dll, FileProtocolHandler " + url );
				else {					
					boolean succeed=false;
					for(String linuxBrowser: linuxBrowsers){
						
						// Once one candidate is found, the remaining names are skipped, although
						// the loop still iterates over them.
						if(succeed==false){
							succeed=Runtime.getRuntime().exec(new String[]{ "which", linuxBrowser }).waitFor() == 0;
							if ( succeed )
								Runtime.getRuntime().exec( new String[]{ linuxBrowser, url } );
						}
					}	
					// Throwing routes into the catch below, which logs the candidate list and
					// returns false.
					if(succeed==false)	
						throw new Exception(Arrays.toString(linuxBrowsers));					
				}
			} catch ( Exception ex ) {
				Log.error(ex);
				return false;
			}
		}
		// True means a launch process was started, not that a page actually loaded.
		return true;
	}
	
	private static boolean openWithPath(Browser browser, String url) throws IOException
	{
		String path=getBrowserPath(browser);
		if(path==null)
			return false;
		
		Log.log("Using open with path: "+path);
		String[] cmd={
		        path,
		        url
		    };		    
		// The process is not awaited; true is returned as soon as exec starts it.
		Runtime.getRuntime().exec(cmd);
		
		return true;
	}
	
	private static boolean openWithBundleId(Browser browser, String url) throws IOException
	{
		String id=getBrowserPath(browser);
		if(id==null)
			return false;
		
		Log.log("Using open with id: "+id);
		String[] cmd={
		        "open",
		        "-a",
		        id,
		        url
		    };		    
		    
		Runtime.getRuntime().exec(cmd);
		
		return true;
	}

	private static String getBrowserPath(Browser browser) throws IOException
	{
		// Fills the cache on first use, so the open helpers work even when nobody has called
		// listBrowsers yet.
		if(browserPaths==null)
			listBrowsers();		
		return (String) browserPaths.get(browser);		
	}

}

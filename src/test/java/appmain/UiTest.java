/*
 * Swing tests of the update window and of UiBootstrap, run in this JVM, plus one check in a
 * headless child JVM. They change shared static state (Launcher.updateWindow, Launcher.properties,
 * Launcher's private appMode, UiBootstrap's listeners and dirtyRegionFilters) and restore it in
 * finally blocks so that later tests start clean. Each effect is checked after sync, which waits
 * until work queued earlier on the event thread has run.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The update window's layer and its error, and UiBootstrap's shared properties and
 * repaint filters.
 */
public class UiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * invokeAndWait on an empty task returns only after every event queued before it has been
     * handled.
     */
    static void sync() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    @Test
    public void theUpdateWindowStaysOnTopOnlyWhileTheAppIsInTheForeground() throws Exception {
        // An empty Properties and a fresh AlwaysOnTopListener are installed before the window is
        // built on the event thread.
        WindowLayers.install(new Properties(), new AlwaysOnTopListener());
        List<UpdateWindow> made = new ArrayList<UpdateWindow>();
        SwingUtilities.invokeAndWait(() -> made.add(new UpdateWindow("Checking...", true)));
        UpdateWindow window = made.get(0);
        // Set so the window is reachable through the launcher's static field, and cleared in
        // finally so the reference does not outlive the test.
        Launcher.updateWindow = window;
        try {
            UiBootstrap.putProperty("appInForeground", true);
            sync();
            assertTrue(window.frame.isAlwaysOnTop());
            // The window is expected to be marked always on top while the app is in the
            // foreground, even though it has not been displayed yet.
            assertFalse(window.isVisible());

            UiBootstrap.putProperty("appInForeground", false);
            sync();
            assertFalse(window.frame.isAlwaysOnTop());
            UiBootstrap.putProperty("appInForeground", true);
            sync();
            // Once the flag was cleared while the window was hidden, bringing the app back to the
            // foreground is expected not to set it again.
            assertFalse("a hidden window is not raised", window.frame.isAlwaysOnTop());

            // After display, a background-to-foreground change is expected to mark the window
            // always on top again.
            window.display();
            sync();
            UiBootstrap.putProperty("appInForeground", false);
            UiBootstrap.putProperty("appInForeground", true);
            sync();
            assertTrue(window.frame.isAlwaysOnTop());
        } finally {
            Launcher.updateWindow = null;
            window.close();
        }
    }

    @Test
    public void aChangedPropertyFiresOnceAndAFilterSkipsTheRepaint() throws Exception {
        List<Object> seen = new ArrayList<Object>();
        // Records each change as name=value, so a repeat event would show up as a second entry.
        UiBootstrap.addPropertyChangeListener(evt -> seen.add(evt.getPropertyName() + "=" + evt.getNewValue()));
        UiBootstrap.putProperty("uiTest", Boolean.TRUE);
        // Putting the same value again is expected to fire nothing, which leaves exactly one
        // recorded change.
        UiBootstrap.putProperty("uiTest", Boolean.TRUE);
        assertEquals(List.of("uiTest=true"), seen);

        JLabel label = new JLabel("x");
        // Matches only this label, so the filter drops any dirty region reported for it.
        RegionChecker skipLabels = (c, x, y, w, h) -> c == label;
        UiBootstrap.dirtyRegionFilters.add(skipLabels);
        try {
            SwingUtilities.invokeAndWait(() -> {
                RepaintManager manager = RepaintManager.currentManager(label);
                manager.addDirtyRegion(label, 0, 0, 5, 5);
                // Holds only while the current RepaintManager consults
                // UiBootstrap.dirtyRegionFilters, so the label's region is never recorded.
                assertTrue(manager.getDirtyRegion(label).isEmpty());
            });
        } finally {
            // The filter list is static and shared, so the filter has to be removed even when the
            // assertion fails.
            UiBootstrap.dirtyRegionFilters.remove(skipLabels);
        }
    }

    @Test
    public void anUpdateErrorWithoutAMessageStillShowsTheErrorAndItsButton() throws Exception {
        // appMode is private and static, so it is set through reflection and its old value is
        // restored in finally together with Launcher.properties.
        Field mode = Launcher.class.getDeclaredField("appMode");
        mode.setAccessible(true);
        Object oldMode = mode.get(null);
        Properties oldProperties = Launcher.properties;
        mode.set(null, "app");
        Launcher.properties = new Properties();
        // Loads the bundled default settings that the update window's error text is drawn from in
        // app mode.
        Launcher.properties.load(Launcher.class.getResourceAsStream("/app_default.properties"));
        List<UpdateWindow> made = new ArrayList<UpdateWindow>();
        SwingUtilities.invokeAndWait(() -> made.add(new UpdateWindow("Checking...", true)));
        UpdateWindow window = made.get(0);
        try {
            // A task that fails at once with an exception that has no message.
            UpdateTask interrupted = w -> {
                throw new InterruptedException();
            };
            // run is called directly on the test thread, and sync then lets the window updates it
            // queued take effect.
            new UpdateRunner(new UpdateStarter(interrupted, new HashSet<Boolean>()), window).run();
            sync();
            assertTrue(window.button.isVisible());
            String message = window.messagePane.getDocument().getText(0, window.messagePane.getDocument().getLength());
            // Even without a message, the error text is expected to name the exception class and
            // the window to show its button.
            assertTrue(message, message.contains("The update failed: java.lang.InterruptedException"));
        } finally {
            mode.set(null, oldMode);
            Launcher.properties = oldProperties;
            window.close();
        }
    }

    @Test
    public void uiBootstrapLoadsWithoutADesktop() throws Exception {
        File source = new File(tmp.getRoot(), "Headless.java");
        // A single-file Java program that only loads appmain.UiBootstrap and prints LOADED.
        TestSupport.write(source, "public class Headless { public static void main(String[] a) throws Exception {"
            + " Class.forName(\"appmain.UiBootstrap\"); System.out.println(\"LOADED\"); } }");
        // A source file passed as the main class makes java compile and run it, with the launcher
        // classes on the class path and AWT headless.
        TestSupport.LauncherProcess run = new TestSupport.LauncherProcess(tmp.getRoot(), tmp.getRoot(),
            List.of("-Djava.awt.headless=true"), source.getPath(), TestSupport.CLASSES.toString());
        // Exit code 0 plus LOADED means the class loaded and initialized in a JVM that has no
        // display.
        assertEquals(run.output.toString(), 0, run.exitCode());
        assertTrue(run.output.toString(), run.output.toString().contains("LOADED"));
    }
}

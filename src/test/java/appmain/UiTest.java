package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The update window's layer (J14) and UiBootstrap's shared properties and repaint filters (U10).
 */
public class UiTest {
    static void sync() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    @Test
    public void theUpdateWindowStaysOnTopOnlyWhileTheAppIsInTheForeground() throws Exception {
        WindowLayers.install(new Properties(), new AlwaysOnTopListener());
        List<UpdateWindow> made = new ArrayList<UpdateWindow>();
        SwingUtilities.invokeAndWait(() -> made.add(new UpdateWindow("Checking...", true)));
        UpdateWindow window = made.get(0);
        Launcher.updateWindow = window;
        try {
            UiBootstrap.putProperty("appInForeground", true);
            sync();
            assertTrue(window.frame.isAlwaysOnTop());
            assertFalse(window.isVisible());

            UiBootstrap.putProperty("appInForeground", false);
            sync();
            assertFalse(window.frame.isAlwaysOnTop());
            UiBootstrap.putProperty("appInForeground", true);
            sync();
            assertFalse("a hidden window is not raised", window.frame.isAlwaysOnTop());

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
        UiBootstrap.addPropertyChangeListener(evt -> seen.add(evt.getPropertyName() + "=" + evt.getNewValue()));
        UiBootstrap.putProperty("uiTest", Boolean.TRUE);
        UiBootstrap.putProperty("uiTest", Boolean.TRUE);
        assertEquals(List.of("uiTest=true"), seen);

        JLabel label = new JLabel("x");
        RegionChecker skipLabels = (c, x, y, w, h) -> c == label;
        UiBootstrap.dirtyRegionFilters.add(skipLabels);
        try {
            SwingUtilities.invokeAndWait(() -> {
                RepaintManager manager = RepaintManager.currentManager(label);
                manager.addDirtyRegion(label, 0, 0, 5, 5);
                assertTrue(manager.getDirtyRegion(label).isEmpty());
            });
        } finally {
            UiBootstrap.dirtyRegionFilters.remove(skipLabels);
        }
    }
}

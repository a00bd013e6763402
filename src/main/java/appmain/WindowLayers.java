package appmain;

import java.util.Properties;

/**
 * Keeps a window on top while the app is in the foreground: it follows UiBootstrap's
 * appInForeground property.
 */
public class WindowLayers {
    public static void install(Properties properties, WindowLayerListener listener) {
        UiBootstrap.addPropertyChangeListener(evt -> {
            if (!"appInForeground".equals(evt.getPropertyName())) {
                return;
            }
            if (Boolean.TRUE.equals(evt.getNewValue())) {
                listener.raiseWindow();
            } else {
                listener.lowerWindow();
            }
        });
    }
}

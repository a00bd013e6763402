package appmain;

import java.awt.GraphicsEnvironment;

public class DisplayUtil {
    /**
     * The default screen's scale, e.g. 1.5 at 150%; 1 without a screen.
     */
    public static float getScreenScale() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1;
        }
        return (float) GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX();
    }
}

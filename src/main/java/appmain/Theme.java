package appmain;

import java.awt.Color;

/**
 * Colors the launcher's components share.
 */
public class Theme {
    public static Color focusColor = new Color(0x3B, 0x7B, 0xDF);
}

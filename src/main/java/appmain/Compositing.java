package appmain;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;

public class Compositing {
    /**
     * Multiplies the alpha already in force by alpha, so opacity composes down a tree.
     */
    public static void setAlpha(Graphics2D g, float alpha) {
        Composite current = g.getComposite();
        if (current instanceof AlphaComposite && ((AlphaComposite) current).getRule() == AlphaComposite.SRC_OVER) {
            alpha *= ((AlphaComposite) current).getAlpha();
        }
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
    }
}

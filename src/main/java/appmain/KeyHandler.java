/*
 * Lets a focused link be activated from the keyboard: Enter or Space makes the owning link fire an
 * ACTIVATED hyperlink event that carries the key event.
 */
package appmain;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.HyperlinkEvent;

/**
 * Activates a focused link on Enter or Space.
 */
class KeyHandler extends KeyAdapter {
    final HyperlinkComponent owner;

    KeyHandler(HyperlinkComponent owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
            owner.fireHyperlink(e, HyperlinkEvent.EventType.ACTIVATED);
        }
    }
}

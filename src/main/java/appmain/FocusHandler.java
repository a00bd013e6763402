package appmain;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.HyperlinkEvent;

/**
 * Repaints a link's focus ring and reports focus as the pointer entering or leaving the link, so a
 * focused link shows its title as a hovered one does.
 */
class FocusHandler implements FocusListener {
    final HyperlinkComponent owner;

    FocusHandler(HyperlinkComponent owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.repaint();
        owner.fireHyperlink(new PointerEnterEvent(owner), HyperlinkEvent.EventType.ENTERED);
    }

    @Override
    public void focusLost(FocusEvent e) {
        owner.repaint();
        owner.fireHyperlink(new PointerExitEvent(owner), HyperlinkEvent.EventType.EXITED);
    }
}

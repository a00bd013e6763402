package appmain;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A pane's mouse handler that ignores the pointer entering and leaving.
 */
abstract class BasePanelHandler implements MouseListener {
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}

/*
 * Hides the shared link-title popup when the pointer leaves the component this listener is added
 * to.
 */
package appmain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseExitListener extends MouseAdapter {


    final LinkClickHandler owner;

    MouseExitListener(LinkClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // No popup handler may be installed, so there is nothing to hide then.
        if (HtmlPaneUtils.eventHandler != null) {
            HtmlPaneUtils.eventHandler.hide();
        }
    }

}

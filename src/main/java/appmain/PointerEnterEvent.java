package appmain;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A synthetic pointer enter: a link got the keyboard focus.
 */
public class PointerEnterEvent extends MouseEvent {
    public PointerEnterEvent(Component source) {
        super(source, MOUSE_ENTERED, System.currentTimeMillis(), 0, 0, 0, 0, false);
    }
}

package appmain;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A synthetic pointer exit: a link lost the keyboard focus.
 */
public class PointerExitEvent extends MouseEvent {
    public PointerExitEvent(Component source) {
        super(source, MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false);
    }
}

package appmain;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Tracks which link is hovered, active or pressed, shows its title as a popup, and opens or
 * toggles links on activation.
 */
class LinkClickHandler extends BasePanelHandler implements MouseListener, HyperlinkListener {
    JTextPane pane;

    /**
     * Link element entered through a synthetic pointer enter event.
     */
    Element activeElement;

    /**
     * This is the element that was pressed. Used to find actual link click, and for method
     * {@link #mouseReleased(MouseEvent)}.
     */
    Element pressedElement;

    /**
     * Link element the mouse pointer is currently over.
     */
    Element hoveredElement;

    Point pressPoint;

    LinkClickHandler(JTextPane pane) {
        this.pane = pane;
        // Leaving the pane hides the popup, whichever link was last hovered or active.
        MouseListener outListener = new MouseExitListener(this);
        pane.addMouseListener(outListener);
    }

    /*
     * Shows the link's title as a popup when its element is hovered or active and the pane is
     * showing; otherwise hides the popup.
     */
    private void updatePopup(HyperlinkEvent ev) {
        if (HtmlPaneUtils.eventHandler == null) return;

        Element element = ev.getSourceElement();
        // The popup stays up while either the real pointer or a synthetic enter event still holds
        // this element.
        boolean showPopup = (element == hoveredElement || element == activeElement);
        showPopup = showPopup && pane.isShowing();
        if (showPopup) {

            AttributeSet elementAttrSet = element.getAttributes();
            // <i>attr</i> set of the enclosing anchor tag.
            AttributeSet attr = (AttributeSet) elementAttrSet.getAttribute(HTML.Tag.A);

            String text = (String) attr.getAttribute(HTML.Attribute.TITLE);

            if (text != null) {
                Rectangle bounds = computeBounds(element);
                if (bounds != null) {
                    ScreenRegion rgn = new ScreenRegion(pane.getGraphicsConfiguration(), bounds);
                    HtmlPaneUtils.eventHandler.show(text, rgn);
                }
            }
        } else {
            HtmlPaneUtils.eventHandler.hide();
        }
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent ev) {
        // Synthetic pointer events are tested before event types, so they change only
        // activeElement and never hoveredElement.
        if (ev.getInputEvent() instanceof PointerEnterEvent) {
            activeElement = ev.getSourceElement();
            updatePopup(ev);
        } else if (ev.getInputEvent() instanceof PointerExitEvent) {
            activeElement = null;
            updatePopup(ev);
        } else if (ev.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            hoveredElement = ev.getSourceElement();
            updatePopup(ev);
        } else if (ev.getEventType() == HyperlinkEvent.EventType.EXITED) {
            // Clear only if this is the recorded element, so an EXITED for an older link cannot
            // drop a newer hover.
            if (hoveredElement == ev.getSourceElement()) {
                hoveredElement = null;
            }
            updatePopup(ev);
        } else if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // Activation clears both states, so updatePopup hides the popup before the link is
            // followed.
            if (hoveredElement == ev.getSourceElement()) {
                hoveredElement = null;
            }
            if (activeElement == ev.getSourceElement()) {
                activeElement = null;
            }
            updatePopup(ev);

            // Descriptions starting with http open in a browser. "label:name" with exactly one
            // colon toggles that element model. Anything else is ignored.
            String url = ev.getDescription();
            String[] ss = url.split(":");
            if (url.startsWith("http")) {
                try {
                    BrowserLauncher.openUrl(ev.getDescription());
                } catch (Exception e) {
                    Log.warn("Failed to launch url: " + ev.getDescription());
                }
            } else if (ss[0].equals("label") && ss.length == 2) {
                HtmlPaneUtils.toggleElementModel(ss[1], (HTMLDocument) ev.getSourceElement().getDocument());
            }
        }
    }

    private Rectangle computeBounds(Element element) {
        Rectangle result;
        try {
            int start = element.getStartOffset();
            int end = element.getEndOffset();
            // Pane screen origin plus the start offset's view position; width runs to the end
            // offset's x, height is the start line's. E.g. pane at (100,200), start (10,5,h14),
            // end x 60 gives (110,205,50,14).
            Rectangle bounds1 = (Rectangle) pane.modelToView2D(start);
            Rectangle bounds2 = (Rectangle) pane.modelToView2D(end);

            Point pos = pane.getLocationOnScreen();
            result = new Rectangle(pos.x + bounds1.x,
                    pos.y + bounds1.y,
                    bounds2.x - bounds1.x,
                    bounds1.height);
        } catch (Exception e) {
            // Any failure yields null, and the caller then shows no popup.
            Log.error("Failed to find location for element.", e);
            result = null;
        }
        return result;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        // The link under the pointer at press time, compared on release to detect a move within
        // the same link.
        pressedElement = hoveredElement;
        pressPoint = mouseEvent.getPoint();
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        if (pressPoint == null) {
            /* no press was recorded */
            return;
        }

        // Equal points mean a normal click follows. Only a moved press and release on the same
        // link needs a forwarded mouseClicked.
        if (mouseEvent.getPoint().equals(pressPoint)) {
            /* mouse not moved, a regular click follows ...*/
        } else if (hoveredElement == null) {
            /* No link selected */
        } else if (hoveredElement != pressedElement) {
            /* is a link but not the \"pressed\" one */
        } else {
            /* Hack to fire over the mouse pressed event. Because no mouseClick will be generated because
        	   mouse has changed its state */
            for (MouseListener l : mouseEvent.getComponent().getMouseListeners()) {
                // This handler's own mouseClicked is empty, so only the other listeners get the
                // forwarded click.
                if (l instanceof LinkClickHandler) {
                    // ignore ourself
                } else {
                    l.mouseClicked(mouseEvent);
                }
            }
        }
        // Reset so that a release without a new press returns early.
        pressedElement = null;
        pressPoint = null;
    }

}

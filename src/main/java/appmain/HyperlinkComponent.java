/*
 * Stands in a text pane for one link element as a focusable component that hands all mouse input
 * back to the pane. Its fireHyperlink method delivers HyperlinkEvents to the listeners registered
 * on the pane. It paints only a focus outline, and it builds its accessibility description once,
 * from the link's description or from the element's text.
 */
package appmain;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

public class HyperlinkComponent extends JComponent implements Accessible {
    KeyListener keyListener = new KeyHandler(this);
    String url;
    String description;
    JTextPane textPane;
    Element element;
    FocusListener focusListener = new FocusHandler(this);

    HyperlinkComponent(JTextPane textPane, String url, String description, Element element) {
        this.textPane = textPane;
        this.url = url;
        this.description = description;
        this.element = element;
        this.addKeyListener(this.keyListener);
        // Without focusability, the key and focus handlers added around this line would never
        // receive events.
        this.setFocusable(true);
        this.addFocusListener(this.focusListener);
        this.addPropertyChangeListener(new AccessibleStateTracker(this));
    }

    /**
     * A malformed url leaves the URL null, but the raw string is still passed as the event's
     * description. Each listener on the pane gets its own event with this component as its source.
     * The input event is consumed only after every listener has returned.
     */
    protected void fireHyperlink(InputEvent inputEvent, HyperlinkEvent.EventType eventType) {
        URL url = null;
        try {
            url = new URL(this.url);
        } catch (MalformedURLException e) {
            // not a valid URL; the event is fired with a null URL
        }
        HyperlinkListener[] hyperlinkListeners = this.textPane.getHyperlinkListeners();
        for (HyperlinkListener hyperlinkListener : hyperlinkListeners) {
            hyperlinkListener.hyperlinkUpdate(new HyperlinkEvent(this, eventType, url, this.url, this.element, inputEvent));
        }
        inputEvent.consume();
    }

    /**
     * This override does not call super, so mouse listeners on this component are never notified.
     * Each event is converted to the pane's coordinates and redispatched, so the pane's own mouse
     * handling sees it.
     */
    @Override
    protected void processMouseEvent(MouseEvent mouseEvent) {
        MouseEvent convertMouseEvent = SwingUtilities.convertMouseEvent(mouseEvent.getComponent(), mouseEvent, this.textPane);
        this.textPane.dispatchEvent(convertMouseEvent);
    }

    /**
     * Motion events take the same conversion path, so hovering and dragging over the link also
     * reach the pane.
     */
    @Override
    protected void processMouseMotionEvent(MouseEvent mouseEvent) {
        this.processMouseEvent(mouseEvent);
    }

    /**
     * The outline is drawn one pixel short of the width and height so its right and bottom edges
     * stay inside the bounds. Drawing on a copy of the Graphics keeps the colour change out of
     * later painting.
     */
    @Override
    protected void paintComponent(Graphics graphics) {
        if (this.isFocusOwner()) {
            Graphics2D graphics2D = (Graphics2D) graphics.create();
            graphics2D.setColor(Theme.focusColor);
            graphics2D.drawRoundRect(0, 0, this.getWidth() - 1, this.getHeight() - 1, 2, 2);
            graphics2D.dispose();
        }
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        if (this.accessibleContext == null) {
            this.accessibleContext = new HyperlinkAccessibleContext(this);
            String text = this.description;
            if (this.description == null || this.description.length() == 0) {
                try {
                    text = TextExtractor.extractText(this.textPane.getDocument().getText(this.element.getStartOffset(), this.element.getEndOffset() - this.element.getStartOffset()));
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
            boolean isWebLink = this.url != null && (this.url.startsWith("https://") || this.url.startsWith("http://"));
            if (text != null && text.length() > 0 && isWebLink) {
                String suffix = AccessibilityText.linkSuffix();
                if (suffix != null) {
                    text = text + " " + suffix;
                }
            }
            this.accessibleContext.setAccessibleDescription(text);
        }
        return this.accessibleContext;
    }
}

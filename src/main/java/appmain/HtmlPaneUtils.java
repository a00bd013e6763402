package appmain;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.geom.Rectangle2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * HTML panes whose links work by mouse, keyboard and screen reader, and the string helpers around
 * links and queries.
 */
public class HtmlPaneUtils {
    /**
     * Shows a link's title while it is hovered or focused; null means no popups.
     */
    public static PopupListener eventHandler;

    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * "a=1&b=x%20y" gives {a=1, b=x y}; a key without '=' maps to "".
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq == -1 ? pair : pair.substring(0, eq);
            String value = eq == -1 ? "" : pair.substring(eq + 1);
            result.put(urlDecode(key), urlDecode(value));
        }
        return result;
    }

    /**
     * A modifiable map from alternating keys and values, each turned into a String.
     */
    public static Map mapOf(Object... keysAndValues) {
        Map result = new LinkedHashMap();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            result.put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
        }
        return result;
    }

    /**
     * Toggles the form control named name, as a "label:name" link asks.
     */
    public static void toggleElementModel(String name, HTMLDocument document) {
        ElementIterator it = new ElementIterator(document);
        for (Element element = it.first(); element != null; element = it.next()) {
            AttributeSet attributes = element.getAttributes();
            Object model = attributes.getAttribute(StyleConstants.ModelAttribute);
            if (name.equals(attributes.getAttribute(HTML.Attribute.NAME)) && model instanceof ButtonModel) {
                ButtonModel buttonModel = (ButtonModel) model;
                buttonModel.setSelected(!buttonModel.isSelected());
                return;
            }
        }
    }

    /**
     * Shows html in the pane with working links: http links open in a browser, "label:NAME" links
     * toggle the check box NAME, and each link can be reached with Tab, activated with Enter or
     * Space, and read by a screen reader.
     */
    public static void setHtml(JTextPane pane, String html) {
        if (!hasLinkHandler(pane)) {
            LinkClickHandler handler = new LinkClickHandler(pane);
            pane.addHyperlinkListener(handler);
            pane.addMouseListener(handler);
            pane.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    placeLinks(pane);
                }
            });
            // Tab moves on from the pane to its links instead of being typed into it.
            pane.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
            pane.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
        }
        pane.setContentType("text/html");
        pane.setEditable(false);
        for (Component c : pane.getComponents()) {
            if (c instanceof HyperlinkComponent) {
                pane.remove(c);
            }
        }
        pane.setText(html);
        ElementIterator it = new ElementIterator(pane.getDocument());
        for (Element element = it.first(); element != null; element = it.next()) {
            AttributeSet link = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
            if (element.isLeaf() && link != null && link.getAttribute(HTML.Attribute.HREF) != null) {
                pane.add(new HyperlinkComponent(pane, (String) link.getAttribute(HTML.Attribute.HREF),
                    (String) link.getAttribute(HTML.Attribute.TITLE), element));
            }
        }
        // placed once the new text is laid out
        SwingUtilities.invokeLater(() -> placeLinks(pane));
    }

    private static boolean hasLinkHandler(JTextPane pane) {
        for (HyperlinkListener listener : pane.getHyperlinkListeners()) {
            if (listener instanceof LinkClickHandler) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays each link component over its link's text.
     */
    static void placeLinks(JTextPane pane) {
        for (Component c : pane.getComponents()) {
            if (!(c instanceof HyperlinkComponent)) {
                continue;
            }
            Element element = ((HyperlinkComponent) c).element;
            try {
                // null until the pane is laid out; placed again once it has a size
                Rectangle2D start = pane.modelToView2D(element.getStartOffset());
                Rectangle2D end = pane.modelToView2D(element.getEndOffset());
                if (start != null && end != null) {
                    c.setBounds(start.createUnion(end).getBounds());
                }
            } catch (BadLocationException e) {
                Log.error("Failed to place link.", e);
            }
        }
    }
}

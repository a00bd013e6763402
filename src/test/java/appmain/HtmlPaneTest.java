/*
 * Builds a frame whose HTML pane holds two links: a web link with a title, and a label:agree link
 * tied to the checkbox named agree. Setup collects both HyperlinkComponent children in document
 * order and installs a popup listener that records each show and hide. The tests cover keyboard
 * access, title popups on hover and on focus, hover tracking and click handling, and accessible
 * names. Every component change runs through SwingUtilities.invokeAndWait, so each assertion sees
 * its result.
 */
package appmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.accessibility.AccessibleRole;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testdriver.PressButton;

/**
 * HTML panes with links: a web link and a label link that toggles a check box.
 */
public class HtmlPaneTest {
    JFrame frame;
    JTextPane pane;
    HyperlinkComponent web;
    HyperlinkComponent label;
    List<String> popups = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Records each popup as "show <message> <width>" or "hide", so tests can check the order
        // of events and whether a region was computed. tearDown sets this back to null.
        HtmlPaneUtils.eventHandler = new PopupListener() {
            public void show(String message, ScreenRegion location) {
                popups.add("show " + message + " " + location.bounds.width);
            }
            public void hide() {
                popups.add("hide");
            }
        };
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            pane = new JTextPane();
            HtmlPaneUtils.setHtml(pane, "<html><body><a href='http://x.example/page' title='Opens x'>web site</a> then "
                + "<input type='checkbox' name='agree'> <a href='label:agree'>I  agree</a></body></html>");
            frame.add(pane);
            frame.setSize(400, 150);
            frame.setVisible(true);
        });
        // This empty task runs only after the events queued by the first task, so the link
        // components exist and have been laid out before the scan below.
        SwingUtilities.invokeAndWait(() -> {
        });
        List<HyperlinkComponent> links = new ArrayList<HyperlinkComponent>();
        for (Component c : pane.getComponents()) {
            if (c instanceof HyperlinkComponent) {
                links.add((HyperlinkComponent) c);
            }
        }
        // Links are found in document order: the web link comes first and the label link second,
        // and the test below checks that the web link is also further left.
        assertEquals(2, links.size());
        web = links.get(0);
        label = links.get(1);
        // Drops any popups recorded while the frame was being shown, so each test starts from an
        // empty list.
        popups.clear();
    }

    @After
    public void tearDown() throws Exception {
        HtmlPaneUtils.eventHandler = null;
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    static void press(Component c, int key) throws Exception {
        // Sends only KEY_PRESSED, with no typed or released event, so the links must act on the
        // press.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    public void linksAreReachedWithTabAndActivatedWithEnterOrSpace() throws Exception {
        // Tab must stay a forward traversal key on the pane, so focus can move out of the text and
        // on to the first link.
        assertTrue(pane.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS)
            .contains(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0)));
        assertSame(web, frame.getFocusTraversalPolicy().getComponentAfter(frame, pane));
        assertTrue(web.getWidth() > 0 && web.getX() < label.getX());

        // The BROWSER_LOG environment variable must name a file that receives each opened URL on
        // its own line. The file is deleted first, so the wait below sees only what this press
        // writes.
        File log = new File(System.getenv("BROWSER_LOG"));
        log.delete();
        press(web, KeyEvent.VK_ENTER);
        for (int i = 0; i < 50 && !log.exists(); i++) {
            Thread.sleep(100);
        }
        assertEquals("http://x.example/page\n", new String(Files.readAllBytes(log.toPath())));

        JCheckBox agree = PressButton.find(pane, JCheckBox.class);
        assertFalse(agree.isSelected());
        // The label link toggles its checkbox on both keys: space selects it and Enter then clears
        // it.
        press(label, KeyEvent.VK_SPACE);
        assertTrue(agree.isSelected());
        press(label, KeyEvent.VK_ENTER);
        assertFalse(agree.isSelected());
    }

    void fire(HyperlinkEvent.EventType type, HyperlinkComponent link) throws Exception {
        // Fires the event through the pane with the link's url and element, so the hyperlink
        // listeners handle it as they would a mouse hover.
        SwingUtilities.invokeAndWait(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, type, null, link.url, link.element)));
    }

    @Test
    public void aLinksTitleShowsOnHoverAndOnFocus() throws Exception {
        fire(HyperlinkEvent.EventType.ENTERED, web);
        assertEquals(1, popups.size());
        // The link's title becomes the popup message. A width other than 0 shows that a screen
        // region was worked out from the link's position.
        assertTrue(popups.get(0), popups.get(0).startsWith("show Opens x ") && !popups.get(0).endsWith(" 0"));
        fire(HyperlinkEvent.EventType.EXITED, web);
        assertEquals("hide", popups.get(1));

        // Calls the link's focus listener directly instead of moving real focus, so the result
        // does not depend on the window system granting focus.
        SwingUtilities.invokeAndWait(() -> web.focusListener.focusGained(new FocusEvent(web, FocusEvent.FOCUS_GAINED)));
        assertTrue(popups.get(2).startsWith("show Opens x"));
        SwingUtilities.invokeAndWait(() -> web.focusListener.focusLost(new FocusEvent(web, FocusEvent.FOCUS_LOST)));
        assertEquals("hide", popups.get(3));
    }

    @Test
    public void anExitForAnOlderLinkKeepsTheNewerHoverAndAMovedPressOnOneLinkStillClicks() throws Exception {
        // Takes the pane's last hyperlink listener, which the cast expects to be the
        // LinkClickHandler.
        LinkClickHandler handler = (LinkClickHandler) pane.getHyperlinkListeners()[pane.getHyperlinkListeners().length - 1];
        fire(HyperlinkEvent.EventType.ENTERED, web);
        fire(HyperlinkEvent.EventType.ENTERED, label);
        // An exit for web arrives after label was entered, and label stays hovered: only an exit
        // for the element currently hovered clears it.
        fire(HyperlinkEvent.EventType.EXITED, web);
        assertSame(label.element, handler.hoveredElement);

        List<MouseEvent> clicks = new ArrayList<MouseEvent>();
        pane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                clicks.add(e);
            }
        });
        // A press at x 5 and a release at x 9 on the same link still count as one click. The
        // unmoved pair below adds none through these direct calls, so the count stays at 1.
        handler.mousePressed(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        handler.mouseReleased(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, 0, 9, 5, 1, false));
        assertEquals(1, clicks.size());
        handler.mousePressed(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        handler.mouseReleased(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
        assertEquals(1, clicks.size());
    }

    @Test
    public void screenReadersReadTheDescriptionOrTheLinkText() {
        assertEquals(AccessibleRole.HYPERLINK, web.getAccessibleContext().getAccessibleRole());
        // A web link's description is its title followed by " (opens in browser)". The label link
        // has no title, so its text is used, with the double space collapsed to one.
        assertEquals("Opens x (opens in browser)", web.getAccessibleContext().getAccessibleDescription());
        assertEquals("I agree", label.getAccessibleContext().getAccessibleDescription());
    }
}

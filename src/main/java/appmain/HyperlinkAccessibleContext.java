package appmain;

import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;

/**
 * What a screen reader reads of a link: the hyperlink role and the link's description.
 */
class HyperlinkAccessibleContext extends JComponent.AccessibleJComponent {
    HyperlinkAccessibleContext(HyperlinkComponent link) {
        link.super();
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.HYPERLINK;
    }
}

/*
 * Declares a single yes-or-no check on a component and four ints named x, y, w and h.
 */
package appmain;

import javax.swing.JComponent;

public interface RegionChecker {
	boolean accepts(JComponent c, int x, int y, int w, int h);
}

package appmain;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * A repaint manager which forwards repaint requests as normal, except it consults a list of
 * predicates to determine if a particular invalidate is necessary.
 */
class FilteringRepaintManager extends RepaintManager {
  public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
    // Iterates over a copy of the filter list. The first filter that accepts the region suppresses
    // the repaint.
    RegionChecker[] arr = (RegionChecker[])UiBootstrap.dirtyRegionFilters.toArray(new RegionChecker[0]);
    for (RegionChecker r : arr) {
      if (r.accepts(c, x, y, w, h)) {
        // Skip the repaint
        return;
      }
    }
    super.addDirtyRegion(c, x, y, w, h);
  }
}

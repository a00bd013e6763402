package appmain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Fires accessible state change notifications for a component, batched onto the event dispatch thread.
 *
 */
public class AccessibleStateTracker implements PropertyChangeListener {

  /**
   * Constructs a tracker for the given component.  Disregards changes of the given states and of some
   * common states.
   */
  public AccessibleStateTracker(JComponent comp, AccessibleState... disregardStates) {
    component = comp;
    // Later changes are measured against this snapshot.
    lastStates = comp.getAccessibleContext().getAccessibleStateSet();
    // disregardStates may be empty. The fixed states below never fire, whatever is passed.
    ignoredStates = new HashSet(Arrays.asList(disregardStates));
    ignoredStates.add(AccessibleState.ENABLED);
    ignoredStates.add(AccessibleState.FOCUSED);
    ignoredStates.add(AccessibleState.OPAQUE);
    ignoredStates.add(AccessibleState.FOCUSABLE);
    ignoredStates.add(AccessibleState.VISIBLE);
    ignoredStates.add(AccessibleState.SHOWING);
  }

  /**
   * Records the property change.  Only the properties being tracked should be linked, because this method
   * interprets any change as a nominee for firing a state changed notification.  Thread-safe.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    schedule();
  }

  /**
   * Schedules the firing of state change notifications.
   */
  public void schedule() {
    // Any thread may call this. Calls made before the refresher runs collapse into one pass, and
    // the later queued runs find pending false.
    synchronized (this) {
      pending = true;
    }
    SwingUtilities.invokeLater(refresher);
  }

  /**
   * True means the refresher will fire change notifications.  False means it will not bother.
   */
  boolean pending = false;
  /**
   * Fires the change notifications.
   */
  Runnable refresher = new StateNotifier(this);

  JComponent component;
  AccessibleStateSet lastStates;
  Collection ignoredStates;

  // The states present in exactly one of the two sets
  Collection symmetricDifference(AccessibleStateSet before, AccessibleStateSet after) {
    // For example, before {A, B} and after {B, C} give {A, C}.
    Collection accessibleStates = new HashSet();
    for (AccessibleState state : before.toArray()) {
      if (!after.contains(state))
        accessibleStates.add(state);
    }
    for (AccessibleState state : after.toArray()) {
      if (!before.contains(state))
        accessibleStates.add(state);
    }
    return accessibleStates;
  }
}

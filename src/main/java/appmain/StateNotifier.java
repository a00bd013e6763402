/*
 * Compares the tracked component's current accessible states with the last recorded set and fires
 * a state-change event for each differing state not ignored.
 */
package appmain;

import java.util.Collection;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

class StateNotifier implements Runnable {
    StateNotifier(AccessibleStateTracker parent) {
      this.owner = parent;
    }
    final AccessibleStateTracker owner;
    public void run() {
      // Repeated schedule() calls queue several runs; only the first finds pending set, so the
      // rest return without work.
      synchronized (owner) {
        if (!owner.pending)
          return;
        owner.pending = false;
      }
      AccessibleStateSet newStates = owner.component.getAccessibleContext().getAccessibleStateSet();
      try {
        for (AccessibleState state : (Collection<AccessibleState>)owner.symmetricDifference(owner.lastStates, newStates)) {
          if (owner.ignoredStates.contains(state))
            continue;
          // Added states fire old null and new state; removed states fire the reverse.
          AccessibleState oldState = owner.lastStates.contains(state) ? state : null;
          AccessibleState newState = newStates.contains(state) ? state : null;
          owner.component.getAccessibleContext().firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY, oldState, newState);
        }
      } finally {
        // Kept in finally so a throwing listener still advances the baseline.
        owner.lastStates = newStates;
      }
    }
  }

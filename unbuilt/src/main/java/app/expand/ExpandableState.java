package app.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** Data holder class responsible for saving and restoring expanded state of an Expandable. */
public final class ExpandableState {
  private final View view;
  private boolean expanded = false;
  private int expandedComponentIdHint = 0;

  public ExpandableState(ExpandHost view) {
    // The host must be a View, or this cast throws ClassCastException.
    this.view = (View) view;
  }

  /** Returns true if the Expandable is in the expanded state. */
  public boolean isExpanded() {
    return expanded;
  }

  /** Returns a hint to know which component is responsible for the expanded state. */
  public int getExpandedComponentId() {
    return expandedComponentIdHint;
  }

  /** Saves the expanded state of an Expandable instance to a bundle and returns it. */
  public Bundle saveState() {
    Bundle state = new Bundle();
    // These keys must match the ones read in restoreState.
    state.putBoolean("expanded", expanded);
    state.putInt("expandedComponentIdHint", expandedComponentIdHint);
    return state;
  }

  /** Restores the expanded state of an instance from a bundle. */
  public void restoreState(Bundle savedState) {
    // Missing keys restore as collapsed with id 0.
    expanded = savedState.getBoolean("expanded", false);
    expandedComponentIdHint = savedState.getInt("expandedComponentIdHint", 0);

    if (expanded) {
      // Notify dependent views of the restored expanded state.
      ViewParent parentView = view.getParent();
      // Only a CoordinatorLayout parent is told, so that views depending on this one react to the
      // restored expansion.
      if (parentView instanceof CoordinatorLayout) {
        ((CoordinatorLayout) parentView).dispatchDependentViewsChanged(view);
      }
    }
  }
}

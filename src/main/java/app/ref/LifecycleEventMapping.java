/*
 * Lookup table from Lifecycle.Event ordinals to switch case numbers; only ON_DESTROY maps to 1,
 * and every other event reads 0.
 */
package app.ref;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventMapping {
  public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

  static {
    int[] mapping = new int[Lifecycle.Event.values().length];
    mapping[Lifecycle.Event.ON_DESTROY.ordinal()] = 1;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event = mapping;
  }
}

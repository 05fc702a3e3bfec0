package ui.controls;

/**
 * Listener a TabContainer keeps for its tab strip; the strip casts it to the container's own
 * callback type.
 */
public interface TabListener {
}

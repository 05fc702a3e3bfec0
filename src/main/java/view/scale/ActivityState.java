/*
 * Contract for an object whose active flag can be set and queried.
 */
package view.scale;

public interface ActivityState {

	void setActive(boolean active);

	boolean isActive();
}

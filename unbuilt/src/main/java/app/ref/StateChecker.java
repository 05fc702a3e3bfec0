/*
 * Reports whether its TaskActionHandler is enabled by asking TaskActionHandler.checkEnabled on
 * every call.
 */
package app.ref;

public final class StateChecker {
    final TaskActionHandler owner;

    StateChecker(TaskActionHandler owner) {
        this.owner = owner;
    }

    public final boolean isEnabled() {
        return TaskActionHandler.checkEnabled(owner);
    }
}

/*
 * Node subclass holding one StateValue, fixed in the constructor and returned by getState.
 */
package app.json.read;

public final class StateHolder extends Node {
    private final StateValue state;
    public StateHolder(StateValue state) {
        this.state = state;
    }
    public StateValue getState() {
        return state;
    }
}

/*
 * Node subclass that stores one ValueDataP2 at construction and returns it unchanged.
 */
package app.json.read;

public final class ValueHolderP2 extends Node {

    private final ValueDataP2 value;

    public ValueHolderP2(ValueDataP2 value) {
        this.value = value;
    }

    public final ValueDataP2 getValue() {
        return value;
    }
}

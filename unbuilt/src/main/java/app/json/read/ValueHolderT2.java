/*
 * Node subclass that stores one ValueDataT2 at construction and returns it unchanged.
 */
package app.json.read;

public final class ValueHolderT2 extends Node {

    private final ValueDataT2 value;

    public ValueHolderT2(ValueDataT2 value) {
        this.value = value;
    }

    public final ValueDataT2 getValue() {
        return value;
    }
}

/*
 * Node subclass that stores one ValueDataQ2 at construction and returns it unchanged.
 */
package app.json.read;

public final class ValueHolderQ2 extends Node {

    private final ValueDataQ2 value;

    public ValueHolderQ2(ValueDataQ2 value) {
        this.value = value;
    }

    public final ValueDataQ2 getValue() {
        return value;
    }
}

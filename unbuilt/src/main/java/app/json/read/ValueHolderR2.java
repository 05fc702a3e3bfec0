/*
 * Node subclass that stores one ValueDataR2 at construction and returns it unchanged.
 */
package app.json.read;

public final class ValueHolderR2 extends Node {

    private final ValueDataR2 value;

    public ValueHolderR2(ValueDataR2 value) {
        this.value = value;
    }

    public final ValueDataR2 getValue() {
        return value;
    }
}

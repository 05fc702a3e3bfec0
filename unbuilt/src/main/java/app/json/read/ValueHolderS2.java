/*
 * Node subclass that stores one ValueDataS2 at construction and returns it unchanged.
 */
package app.json.read;

public final class ValueHolderS2 extends Node {

    private final ValueDataS2 value;

    public ValueHolderS2(ValueDataS2 value) {
        this.value = value;
    }

    public final ValueDataS2 getValue() {
        return value;
    }
}

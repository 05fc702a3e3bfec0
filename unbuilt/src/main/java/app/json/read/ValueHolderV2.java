/*
 * Node subclass that stores one ValueDataV2 at construction and returns it unchanged.
 */
package app.json.read;

public final class ValueHolderV2 extends Node {

    private final ValueDataV2 value;

    public ValueHolderV2(ValueDataV2 value) {
        this.value = value;
    }

    public final ValueDataV2 getValue() {
        return value;
    }
}

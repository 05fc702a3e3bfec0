/*
 * Node subclass that stores one ValueDataU2 at construction and returns it unchanged.
 */
package app.json.read;

public final class ValueHolderU2 extends Node {

    private final ValueDataU2 value;

    public ValueHolderU2(ValueDataU2 value) {
        this.value = value;
    }

    public final ValueDataU2 getValue() {
        return value;
    }
}

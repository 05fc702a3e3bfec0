/*
 * ValueBase subclass that keeps one ValueDataC from its constructor and returns it from getValue.
 */
package app.json.read;

public final class ValueHolderC extends ValueBase {
    private final ValueDataC value;
    public ValueHolderC(ValueDataC value) {
        this.value = value;
    }
    public ValueDataC getValue() {
        return value;
    }
}

/*
 * ValueBase subclass that keeps one ValueObject from its constructor and returns it from getValue.
 */
package app.json.read;

public final class ValueHolderA extends ValueBase {
    private final ValueObject value;
    public ValueHolderA(ValueObject value) {
        this.value = value;
    }
    public ValueObject getValue() {
        return value;
    }
}

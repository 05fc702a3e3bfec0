/*
 * ValueBase subclass that keeps one ValueDataB from its constructor and returns it from getValue.
 */
package app.json.read;

public final class ValueHolderB extends ValueBase {
    private final ValueDataB value;
    public ValueHolderB(ValueDataB value) {
        this.value = value;
    }
    public ValueDataB getValue() {
        return value;
    }
}

/*
 * Keeps one ValueDataX4 from the constructor; ValueSourceY4.resolve reaches it through getValue.
 */
package app.json.read;

public final class ValueHolderX4 extends ValueSourceY4 {

    private final ValueDataX4 value;

    public ValueHolderX4(ValueDataX4 value) {
        this.value = value;
    }

    public final ValueDataX4 getValue() {
        return value;
    }
}

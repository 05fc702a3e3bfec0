/*
 * Keeps one ValueDataM7 from the constructor; ValueSourceO7.resolve reaches it through getValue.
 */
package app.json.read;

public final class ValueHolderM7 extends ValueSourceO7 {

    private final ValueDataM7 value;

    public ValueHolderM7(ValueDataM7 value) {
        this.value = value;
    }

    public final ValueDataM7 getValue() {
        return value;
    }
}

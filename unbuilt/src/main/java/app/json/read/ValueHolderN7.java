/*
 * Keeps one ValueDataN7 from the constructor; ValueSourceO7.resolve reaches it through getValue.
 */
package app.json.read;

public final class ValueHolderN7 extends ValueSourceO7 {

    private final ValueDataN7 value;

    public ValueHolderN7(ValueDataN7 value) {
        this.value = value;
    }

    public final ValueDataN7 getValue() {
        return value;
    }
}

/*
 * Keeps one ValueDataW4 from the constructor; ValueSourceY4.resolve reaches it through getValue.
 */
package app.json.read;

public final class ValueHolderW4 extends ValueSourceY4 {

    private final ValueDataW4 value;

    public ValueHolderW4(ValueDataW4 value) {
        this.value = value;
    }

    public final ValueDataW4 getValue() {
        return value;
    }
}

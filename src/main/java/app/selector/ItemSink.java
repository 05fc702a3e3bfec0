/*
 * Receives a value together with its text label, the same pair that ChipGroup.addItem takes.
 */
package app.selector;

public interface ItemSink {
    void put2(Object value, String label);
}

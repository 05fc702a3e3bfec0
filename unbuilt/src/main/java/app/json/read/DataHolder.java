/*
 * Node subclass holding one DataValue, set at construction and returned as is.
 */
package app.json.read;

public final class DataHolder extends Node {
    private final DataValue data;
    public DataHolder(DataValue data) {
        this.data = data;
    }
    public DataValue getData() {
        return data;
    }
}

/*
 * ItemBase subclass that stores one OptionValue at construction and hands it back unchanged.
 */
package app.json.read;

public final class OptionHolder extends ItemBase {
    private final OptionValue option;
    public OptionHolder(OptionValue option) {
        this.option = option;
    }
    public OptionValue getOption() {
        return option;
    }
}

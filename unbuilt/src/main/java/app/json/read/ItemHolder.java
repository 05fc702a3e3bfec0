/*
 * ItemBase subclass carrying one ItemValue, fixed at construction and returned unchanged.
 */
package app.json.read;

public final class ItemHolder extends ItemBase {
    private final ItemValue item;
    public ItemHolder(ItemValue item) {
        this.item = item;
    }
    public ItemValue getItem() {
        return item;
    }
}
